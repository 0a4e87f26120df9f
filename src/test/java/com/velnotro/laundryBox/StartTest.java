package com.velnotro.laundryBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends LaundryTestBase {

    @Test
    public void splashHandsOverToMainActivityWithBannersAndTheCachedDropDown() throws Exception {
        final SplashLaundry splash = Robolectric.buildActivity(SplashLaundry.class).setup().get();
        idleUntil(() -> splash.isFinishing());
        final MainActivity main = next(splash, MainActivity.class);
        final ViewPager pager = main.findViewById(R.id.pager);
        idleUntil(() -> pager.getAdapter().getCount() > 0 && new DataStore(main).getDropResponse().length() > 0);
        JSONObject drop = new JSONObject(new DataStore(main).getDropResponse());
        assertTrue(drop.getJSONArray("Data").length() > 0);
        assertEquals(2, pager.getAdapter().getCount());
    }
}
