/*
 * Calls MyFirebaseMessagingService's callbacks directly under Robolectric, with a MainActivity
 * running. One test follows a new token into the "ah_firebase" preferences and through sign-in. It
 * then signs the same account in with another token and expects the next MainActivity start to be
 * turned away. The other test sends a data message and a notification message. It checks the toast
 * each one shows, the two notifications they leave, and that the notification area is cleared when
 * MainActivity resumes.
 */
package com.velnotro.laundryBox.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.velnotro.laundryBox.LaundryTestBase;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.login_register.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Firebase's calls, made as Firebase makes them: its servers can't be had here. */
public class MyFirebaseMessagingServiceTest extends LaundryTestBase {

    /**
     * Built and created once per test instance; JUnit 4 makes a new instance for each test method,
     * so no service state carries over between tests.
     */
    private final MyFirebaseMessagingService service =
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    @Test
    public void theNewTokenIsSentAtSignInSoAnotherDeviceSigningInSignsThisOneOut() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        service.onNewToken("phone-one"); // MainActivity's receiver subscribes to "global"
        // Runs what the call queued on the main looper before the stored token is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("phone-one", service.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));
        signIn(MOBILE, PASSWORD);
        // another phone, one whose token has not come yet
        post("https://laundry-service.example/LaundryWebserviceTest/WebService/Login",
                "MobileNo=" + MOBILE + "&Password=" + PASSWORD + "&DeviceToken=asd");

        // The service now holds "asd" as this account's token, so this device's token no longer
        // matches it. The asserts expect the new activity to finish, show the other-device toast
        // and leave the session signed out.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> main.isFinishing());
        assertEquals(main.getString(R.string.logged_other_device), ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(main).isLoggedIn());
    }

    @Test
    public void aPushMessageShowsOnTheOpenScreenAndInTheNotificationArea() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        service.onMessageReceived(new RemoteMessage.Builder("laundry@fcm.googleapis.com")
                .addData("message", "Your laundry is ready").build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your laundry is ready", ShadowToast.getTextOfLatestToast());
        Bundle notification = new Bundle();
        // A bundle with "gcm.n.e" set to "1" is read by RemoteMessage as a notification message,
        // and its body is taken from "gcm.n.body".
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.n.body", "Pickup at 5 pm");
        service.onMessageReceived(new RemoteMessage(notification));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pickup at 5 pm", ShadowToast.getTextOfLatestToast());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each message leaves one notification, and tapping the first must open MainActivity.
        assertEquals(2, shadowOf(manager).size());
        assertEquals(MainActivity.class.getName(), shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent)
                .getSavedIntent().getComponent().getClassName());

        // Pausing and resuming MainActivity must clear every notification.
        main.pause().resume();
        assertEquals(0, shadowOf(manager).size());
    }
}
