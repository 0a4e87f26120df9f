package com.velnotro.laundryBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velnotro.laundryBox.login_register.LoginActivity;
import com.velnotro.laundryBox.volley.AppController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.LaundryWebService;

/**
 * Runs each test against a fresh web-service stand-in on port 443, which the test JVM's hosts file
 * points the app's host names at. Its http side takes a free port, not 80: the app sends nothing in
 * cleartext, and a request that did would fail its test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LaundryTestBase {

    /** The seeded customer of the stand-in's data. */
    public static final String MOBILE = "91234567", PASSWORD = "secret12";

    private LaundryWebService webService;

    @Before
    public void startWebService() throws Exception {
        webService = LaundryWebService.start(0, 443);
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

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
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
        final int toasts = ShadowToast.shownToastCount();
        type(login, R.id.mobile_no, mobile);
        type(login, R.id.password, password);
        tap(login, R.id.login_button);
        // Signed in, or refused with the server's message
        idleUntil(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return shadowOf(login).getResultIntent();
    }

    /** Signs in through the LoginActivity that the caller started for a result, and hands the result back. */
    public static void signInFor(Activity caller) throws Exception {
        Intent request = shadowOf(caller).peekNextStartedActivityForResult().intent;
        final LoginActivity login = next(caller, LoginActivity.class);
        type(login, R.id.mobile_no, MOBILE);
        type(login, R.id.password, PASSWORD);
        tap(login, R.id.login_button);
        idleUntil(login::isFinishing);
        shadowOf(caller).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /** A finger's tap (down, then up) on the view, given to the row or screen that holds it. */
    public static void touch(ViewGroup holder, View view) {
        Rect r = boundsIn(holder, view);
        long t = SystemClock.uptimeMillis();
        holder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        holder.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
    }

    /** A finger that lands on the view and drags the list up, which the list takes over as a scroll. */
    public static void scroll(ViewGroup list, View view) {
        Rect r = boundsIn(list, view);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, r.centerX(), r.centerY() - 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, r.centerX(), r.centerY() - 300, 0));
    }

    private static Rect boundsIn(ViewGroup holder, View view) {
        Rect r = new Rect();
        view.getDrawingRect(r);
        holder.offsetDescendantRectToMyCoords(view, r);
        return r;
    }

    /** The connection error, shown in a dialog of the screen. */
    public static void assertConnectionAlert() {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", alert != null && alert.isShowing());
        assertEquals(alert.getContext().getString(R.string.connection_error) + "\n" + alert.getContext().getString(R.string.connection_error_msg),
                ((TextView) alert.findViewById(R.id.alertTitle)).getText() + "\n" + ((TextView) alert.findViewById(android.R.id.message)).getText());
    }

    /** The row at the position, after laying the list out on a tall screen. */
    public static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.requestLayout(); // as the next frame would, for updates the list posted
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 9000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Sends a form straight to the web-service stand-in, as another device or the company would. */
    public static void post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
