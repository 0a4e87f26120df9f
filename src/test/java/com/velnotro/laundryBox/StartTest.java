/*
 * Follows the app from its start. SplashLaundry hands over to MainActivity, which fills the banner
 * pager and caches the DropDown response in DataStore. Backing out of the splash must keep its
 * delayed hand-over from starting anything, and closing MainActivity must stop the banner
 * rotation, which is read through its page field.
 */
package com.velnotro.laundryBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends LaundryTestBase {

    @Test
    public void splashHandsOverToMainActivityWithBannersAndTheCachedDropDown() throws Exception {
        final SplashLaundry splash = Robolectric.buildActivity(SplashLaundry.class).setup().get();
        idleUntil(() -> splash.isFinishing());
        final MainActivity main = next(splash, MainActivity.class);
        final ViewPager pager = main.findViewById(R.id.pager);
        // The banners and the DropDown response arrive separately through Volley, so the wait
        // covers both before either is read.
        idleUntil(() -> pager.getAdapter().getCount() > 0 && new DataStore(main).getDropResponse().length() > 0);
        JSONObject drop = new JSONObject(new DataStore(main).getDropResponse());
        assertTrue(drop.getJSONArray("Data").length() > 0);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void backingOutOfTheSplashBeforeItsDelayOpensNothing() throws Exception {
        ActivityController<SplashLaundry> splash = Robolectric.buildActivity(SplashLaundry.class).create().start().resume();
        splash.get().onBackPressed();
        // The splash is destroyed before its delay can run out.
        splash.pause().stop().destroy();
        Thread.sleep(3500);
        // Runs whatever the main looper has due after the splash's delay; a hand-over still
        // pending would show up as a started activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void theBannersStopTurningOnceTheMainScreenIsClosed() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        idleUntil(() -> ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount() > 0);
        controller.pause().stop().destroy();
        // Runs what destroying left on the looper before the page is read, so only a later turn
        // could change it.
        shadowOf(Looper.getMainLooper()).idle();
        int page = main.page; // the next banner, moved on every three seconds
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, main.page);
    }
}
