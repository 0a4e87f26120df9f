/*
 * Tests SettingsFragment inside a plain AppCompatActivity, where host() commits it synchronously
 * into android.R.id.content. opens() taps a row and checks the class of the next started activity.
 * A guest sees the account, address and sign-out rows gone and signs in from the name row; a
 * signed-in user sees the name and the profile and address rows, and signs out after confirming.
 * Both sign-in and sign-out finish the host and start MainActivity with an extra named
 * "settingsFrag" that also has that value.
 */
package com.velnotro.laundryBox.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velnotro.laundryBox.LaundryTestBase;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.activity.AboutUsActivity;
import com.velnotro.laundryBox.activity.ChangeLanguageActivity;
import com.velnotro.laundryBox.activity.ChangeProfile;
import com.velnotro.laundryBox.activity.MultipleAddressActivity;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** SettingsFragment, which no screen of the app hosts, in a plain activity. */
public class SettingsFragmentTest extends LaundryTestBase {

    private static AppCompatActivity host() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow makes the fragment's views available before host() returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, SettingsFragment.newInstance()).commitNow();
        return host;
    }

    private static void opens(AppCompatActivity host, int row, Class<?> screen) {
        tap(host, row);
        // Each call consumes one started intent and throws NullPointerException if the tap started
        // nothing.
        assertEquals(screen.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGuestSeesTheGuestRowsAndSignsInFromTheNameRow() throws Exception {
        AppCompatActivity host = host();
        assertEquals("Welcome, Guest", text(host, R.id.txt_username));
        for (int id : new int[]{R.id.card_account, R.id.card_address, R.id.btn_signOut})
            assertEquals(View.GONE, host.findViewById(id).getVisibility());
        opens(host, R.id.relative_language, ChangeLanguageActivity.class);
        opens(host, R.id.relative_about, AboutUsActivity.class);

        tap(host, R.id.relative_username);
        signInFor(host);
        assertTrue(host.isFinishing());
        // The extra's key and value are both "settingsFrag".
        assertEquals("settingsFrag", next(host, MainActivity.class).getIntent().getStringExtra("settingsFrag"));
    }

    @Test
    public void signedInItShowsTheNameAndRowsAndSignsOutAfterAsking() throws Exception {
        signIn(MOBILE, PASSWORD);
        AppCompatActivity host = host();
        // Unlike the guest greeting, the signed-in row shows the name alone, without a welcome.
        assertEquals("Salim Al Harthy", text(host, R.id.txt_username));
        opens(host, R.id.relative_account, ChangeProfile.class);
        opens(host, R.id.relative_address, MultipleAddressActivity.class);

        tap(host, R.id.btn_signOut);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(host::isFinishing);
        assertFalse(new SessionManager(host).isLoggedIn());
        // Signing out must also clear the user row in the local database, not only the session
        // flag.
        assertTrue(new SQLiteDatabaseHandler(host).getUserDetails().isEmpty());
        assertEquals("settingsFrag", next(host, MainActivity.class).getIntent().getStringExtra("settingsFrag"));
    }
}
