/*
 * Checks MainActivity against the seeded customer's session: the wallet balance and reward points
 * fetched after signing in, the forced sign-out when the same account signs in under another
 * device token, and the two-press exit on Back. Tests that need a session sign in through
 * LoginActivity first, so the stored session and the web service already hold that state when
 * MainActivity is built.
 */
package com.velnotro.laundryBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velnotro.laundryBox.login_register.SessionManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainSignedInTest extends LaundryTestBase {

    private MainActivity signedInMain() throws Exception {
        // The sign-in result is ignored; only the session it leaves behind matters to the
        // MainActivity built next.
        signIn(MOBILE, PASSWORD);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void signedInMainShowsTheWalletBalanceAndHidesSignInAndRegister() throws Exception {
        final MainActivity main = signedInMain();
        final TextView balance = main.findViewById(R.id.wallet_balance);
        // The balance arrives in a Volley response, so the text stays empty until the main looper
        // delivers it.
        idleUntil(() -> balance.getText().length() > 0);
        assertEquals("OMR 9.100", balance.getText().toString());
        assertEquals(9.1f, SingleTon.getInstance().getBalance(), 0.0001f);
        assertEquals(0.825f, SingleTon.getInstance().getRewardPoint(), 0.0001f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_wallet).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linear_sign_in).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linear_register).getVisibility());
    }

    @Test
    public void signingInOnAnotherDeviceSignsThisOneOut() throws Exception {
        signIn(MOBILE, PASSWORD);
        // A second login of the same account with a different device token leaves this device's
        // session out of date on the server.
        post("https://laundry-service.example/LaundryWebserviceTest/WebService/Login",
                "MobileNo=" + MOBILE + "&Password=" + PASSWORD + "&DeviceToken=other-phone");

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity learns of the other device's sign-in and finishes itself.
        idleUntil(() -> main.isFinishing());
        assertEquals(main.getString(R.string.logged_other_device), ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(main).isLoggedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertEquals(main.getString(R.string.touch_again_to_exit), ShadowToast.getTextOfLatestToast());
        // Moves the main looper's clock past the two-second window, so the first press no longer
        // counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse("a press after two seconds only warns again", main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
