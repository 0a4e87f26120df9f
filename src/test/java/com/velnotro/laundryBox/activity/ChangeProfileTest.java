/*
 * Robolectric tests of the Change profile screen, which is reached by signing in, opening settings
 * and tapping the account tile. One test renames the user and follows the new name into the local
 * database and the settings greeting. Another presses update after each kind of bad input in turn:
 * no name, no old password, a too-short new password and a wrong old password. A correct change
 * then signs the user out. The last test checks that the initials ignore a leading space.
 */
package com.velnotro.laundryBox.activity;

import static com.velnotro.laundryBox.frag_to_activity.SettingsActivityTest.main;
import static com.velnotro.laundryBox.frag_to_activity.SettingsActivityTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.android.material.textfield.TextInputLayout;
import com.velnotro.laundryBox.LaundryTestBase;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.frag_to_activity.SettingsActivity;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Change profile, from the settings tile: the name and the password. */
public class ChangeProfileTest extends LaundryTestBase {

    /** Signs in and opens Change profile from the settings tile, once GetName has answered. */
    private static ChangeProfile changeProfile() throws Exception {
        signIn(MOBILE, PASSWORD);
        SettingsActivity settings = openSettings(main().get());
        tap(settings, R.id.relative_account);
        final ChangeProfile profile = next(settings, ChangeProfile.class);
        // A non-empty name field shows the user's name has loaded, so the form is never read or
        // edited before its data arrives.
        idleUntil(() -> text(profile, R.id.full_name).length() > 0);
        return profile;
    }

    /**
     * Calling toString on a null error throws, so reading a layout that shows no error fails the
     * test instead of returning text.
     */
    private static String error(ChangeProfile profile, int layout) {
        return ((TextInputLayout) profile.findViewById(layout)).getError().toString();
    }

    @Test
    public void aNewNameIsSavedAndSettingsGreetsTheUserByIt() throws Exception {
        final ChangeProfile profile = changeProfile();
        assertEquals("Salim Al Harthy", text(profile, R.id.full_name));
        // The initials come from the name above: S from Salim and A from Al.
        assertEquals("SA", text(profile, R.id.text_letter));

        type(profile, R.id.full_name, "Salim Al Busaidi");
        tap(profile, R.id.update_button);
        // Saving finishes the screen, so finishing marks the update as done.
        idleUntil(profile::isFinishing);
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Salim Al Busaidi", new SQLiteDatabaseHandler(profile).getUserDetails().get("name"));
        // The greeting keeps the space before its comma exactly as settings shows it.
        assertEquals("Welcome , Salim Al Busaidi", text(openSettings(next(profile, MainActivity.class)), R.id.txt_username));
    }

    @Test
    public void thePasswordChangesOnlyPastTheChecksAndTheRightOldPassword() throws Exception {
        final ChangeProfile profile = changeProfile();
        type(profile, R.id.full_name, "");
        tap(profile, R.id.update_button);
        assertEquals("Enter your full name", error(profile, R.id.inputLayoutName));

        type(profile, R.id.full_name, "Salim Al Harthy");
        type(profile, R.id.new_password, "fresh99");
        tap(profile, R.id.update_button);
        assertEquals("Enter your old password", error(profile, R.id.inputLayoutOldPass));

        type(profile, R.id.old_password, PASSWORD);
        type(profile, R.id.new_password, "abc");
        tap(profile, R.id.update_button);
        assertEquals("The password must have 4 to 12 characters", error(profile, R.id.inputLayoutNewPass));
        // None of the three refusals above raises a toast; each only sets an error on its own
        // field.
        assertNull(ShadowToast.getLatestToast());

        type(profile, R.id.old_password, "wrong1");
        type(profile, R.id.new_password, "fresh99");
        tap(profile, R.id.update_button);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Profile update failed", ShadowToast.getTextOfLatestToast());
        // A wrong old password is refused by a toast that comes later, unlike the field checks,
        // and the screen stays open for another try.
        assertFalse(profile.isFinishing());

        type(profile, R.id.old_password, PASSWORD);
        tap(profile, R.id.update_button);
        idleUntil(profile::isFinishing);
        assertEquals("Password changed. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(profile).isLoggedIn());
        // After a password change, MainActivity is started with a settingsFrag extra whose value
        // is its own key.
        assertEquals("settingsFrag", next(profile, MainActivity.class).getIntent().getStringExtra("settingsFrag"));
        // Signing in with the new password now succeeds.
        assertEquals("loginSuccess", signIn(MOBILE, "fresh99").getStringExtra("loginSuccess"));
    }

    @Test
    public void aNameSavedWithALeadingSpaceShowsItsInitialsNextTime() throws Exception {
        final ChangeProfile profile = changeProfile();
        type(profile, R.id.full_name, " Salim Al Busaidi");
        tap(profile, R.id.update_button);
        idleUntil(profile::isFinishing);
        // The second changeProfile call signs in again and reopens the screen, so the initials
        // come from the saved name.
        assertEquals("SA", text(changeProfile(), R.id.text_letter));
    }
}
