package com.velnotro.laundryBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.velnotro.laundryBox.login_register.LoginActivity;
import com.velnotro.laundryBox.volley.AppController;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import webservice.LaundryWebService;

/**
 * Runs each test against a fresh web-service stand-in on ports 80 and 443, which the test JVM's
 * hosts file points the app's host names at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LaundryTestBase {

    /** The seeded customer of the stand-in's data. */
    public static final String MOBILE = "91234567", PASSWORD = "secret12";

    private LaundryWebService webService;

    @Before
    public void startWebService() throws Exception {
        webService = LaundryWebService.start(80, 443);
    }

    @After
    public void stopWebService() {
        AppController.getInstance().getRequestQueue().stop();
        webService.stop();
    }

    /** Runs the main looper, where Volley delivers its responses, until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }

    /** Signs in through LoginActivity, as a user does, and returns its result. */
    public static Intent signIn(String mobile, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mobile_no, mobile);
        type(login, R.id.password, password);
        tap(login, R.id.login_button);
        idleUntil(() -> login.isFinishing() || shadowOf(login).getResultIntent() != null
                || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        return shadowOf(login).getResultIntent();
    }

    /** Lays a list out on a phone-sized screen and returns the view of row i. */
    public static View row(androidx.recyclerview.widget.RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Taps row i of a list as a finger does: down and up at its centre. */
    public static void tapRow(androidx.recyclerview.widget.RecyclerView list, int i) {
        View v = row(list, i);
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }
}
