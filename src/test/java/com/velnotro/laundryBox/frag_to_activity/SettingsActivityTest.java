/*
 * Drives the settings screen reached from MainActivity through guest, offline, signed-in, redeem
 * and language flows, checking visible views, started activities, toasts and stored state. main()
 * builds MainActivity and waits until its drop-down cache is filled and, when a session exists,
 * until the wallet text begins with "OMR", so each test starts after those loads settle.
 * openSettings then taps the settings tile and returns the SettingsActivity it started. Tests that
 * need a user call signIn before main(), because main() reads the session only once, at setup.
 * Several tests check that work done on one screen shows up on screens built or resumed afterward.
 */
package com.velnotro.laundryBox.frag_to_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.LaundryTestBase;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.activity.AboutUsActivity;
import com.velnotro.laundryBox.activity.ChangeLanguageActivity;
import com.velnotro.laundryBox.activity.RedeemActivity;
import com.velnotro.laundryBox.login_register.LoginActivity;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.model.NewItems;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tile of the main screen and the jobs that start there. */
public class SettingsActivityTest extends LaundryTestBase {

    /** MainActivity once its drop-down is cached and, signed in, the wallet balance is in. */
    public static ActivityController<MainActivity> main() throws Exception {
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The session is read once here, so the wait condition below stays fixed even if the
        // session changes while waiting.
        final boolean signedIn = new SessionManager(main.get()).isLoggedIn();
        // For a guest the wallet clause is skipped and only the drop-down cache must be non-empty;
        // for a signed-in user both conditions must hold.
        idleUntil(() -> new DataStore(main.get()).getDropResponse().length() > 0
                && (!signedIn || text(main.get(), R.id.wallet_balance).startsWith("OMR")));
        return main;
    }

    public static SettingsActivity openSettings(MainActivity main) {
        tap(main, R.id.linear_settings);
        return next(main, SettingsActivity.class);
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both give false; a missing id throws
     * NullPointerException.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aGuestSeesTheGuestRowsAndAboutAndSignsIn() throws Exception {
        SettingsActivity settings = openSettings(main().get());
        assertEquals("Welcome, Guest", text(settings, R.id.txt_username));
        // Each of these five rows must be hidden for a guest.
        for (int id : new int[]{R.id.linear_reward_wallet, R.id.card_redeem, R.id.card_account, R.id.card_address, R.id.btn_signOut})
            assertFalse(shown(settings, id));
        tap(settings, R.id.relative_about);
        assertTrue(text(next(settings, AboutUsActivity.class), R.id.about_us).startsWith("We collect your laundry"));

        tap(settings, R.id.btn_signIn);
        // Signing in from settings must finish settings and start a new MainActivity, whose wallet
        // then shows the balance of the signed-in account.
        signInFor(settings);
        assertTrue(settings.isFinishing());
        final MainActivity main = next(settings, MainActivity.class);
        idleUntil(() -> text(main, R.id.wallet_balance).equals("OMR 9.100"));
        assertFalse(shown(main, R.id.linear_sign_in));
    }

    @Test
    public void offlineSignInOnlyTellsOfTheMissingConnection() throws Exception {
        SettingsActivity settings = openSettings(main().get());
        // With no active network the sign-in tap must start nothing and only show the connection
        // alert.
        shadowOf(settings.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(settings, R.id.btn_signIn);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertConnectionAlert();
    }

    @Test
    public void signedInItShowsTheUserAndSignOutAsksThenClearsEverything() throws Exception {
        signIn(MOBILE, PASSWORD);
        SettingsActivity settings = openSettings(main().get());
        // The signed-in greeting has a space before the comma, unlike the guest text.
        assertEquals("Welcome , Salim Al Harthy", text(settings, R.id.txt_username));
        assertEquals("0.825", text(settings, R.id.txt_rewardPoint));
        assertEquals("OMR 9.100", text(settings, R.id.txt_walletBalance));
        assertTrue(shown(settings, R.id.card_redeem) && shown(settings, R.id.card_account) && shown(settings, R.id.card_address));
        assertFalse(shown(settings, R.id.btn_signIn));

        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(settings);
        // One row is put in the new-items table so the sign-out can be seen to empty it.
        db.addAllNewItemsClothes(new NewItems("1Wash101"));
        tap(settings, R.id.btn_signOut);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tap(settings, R.id.btn_signOut);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, every store is checked: the session flag, the user row, the new-items
        // table, and the drop-down cache, which becomes the empty string.
        idleUntil(settings::isFinishing);
        assertEquals("Signed out", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(settings).isLoggedIn());
        assertTrue(db.getUserDetails().isEmpty() && db.getAllNewItemsClothes().isEmpty());
        assertEquals("", new DataStore(settings).getDropResponse());
        MainActivity main = next(settings, MainActivity.class);
        assertTrue(shown(main, R.id.linear_sign_in));
        assertEquals("Welcome, Guest", text(next(main, SettingsActivity.class), R.id.txt_username));
    }

    @Test
    public void redeemedPointsGoIntoTheWalletThatSettingsAndMainThenShow() throws Exception {
        signIn(MOBILE, PASSWORD);
        MainActivity main = main().get();
        tap(main, R.id.linear_settings);
        // Built through a controller from MainActivity's started intent, not with next(), so the
        // test can stop and later restart this same settings instance.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        tap(settings.get(), R.id.relative_redeem);
        final RedeemActivity redeem = next(settings.get(), RedeemActivity.class);
        // Settings is paused and stopped while redeem is in front, as when it is covered, so the
        // restart below goes through the same lifecycle.
        settings.pause().stop();
        assertEquals("0.825", text(redeem, R.id.reward_points));
        tap(redeem, R.id.redeem_button);
        idleUntil(redeem::isFinishing);
        // Worked numbers: the 0.825 points move into the wallet, 9.100 + 0.825 = 9.925, and the
        // points drop to 0.000.
        assertEquals("OMR 0.825 added to your wallet", ShadowToast.getTextOfLatestToast());

        // The restarted instance must show the new values, not the ones it showed when it was
        // created.
        settings.restart().start().resume();
        assertEquals("0.000", text(settings.get(), R.id.txt_rewardPoint));
        assertEquals("OMR 9.925", text(settings.get(), R.id.txt_walletBalance));
        // A MainActivity built afterward must show the same new balance.
        assertEquals("OMR 9.925", text(main().get(), R.id.wallet_balance));
    }

    /**
     * Opens the language screen, checks that the requested radio button is not already chosen,
     * selects it and saves. Saving must finish the language screen and start MainActivity; the
     * SettingsActivity that this MainActivity starts in turn is returned, so the caller gets a new
     * instance built under the new language.
     */
    private static SettingsActivity chooseLanguage(SettingsActivity settings, int radio) {
        tap(settings, R.id.relative_language);
        ChangeLanguageActivity language = next(settings, ChangeLanguageActivity.class);
        assertFalse(((RadioButton) language.findViewById(radio)).isChecked());
        ((RadioButton) language.findViewById(radio)).setChecked(true);
        tap(language, R.id.save_button);
        assertTrue(language.isFinishing());
        return next(next(language, MainActivity.class), SettingsActivity.class);
    }

    @Test
    public void arabicTurnsTheAppArabicAndRightToLeftAndEnglishTurnsItBack() throws Exception {
        MainActivity main = main().get();
        // After Arabic is saved, the title, the guest greeting and the layout direction of the new
        // settings screen must all change.
        SettingsActivity settings = chooseLanguage(openSettings(main), R.id.radio_arabic);
        assertEquals("الإعدادات", settings.getSupportActionBar().getTitle());
        assertEquals("مرحباً، أيها الضيف", text(settings, R.id.txt_username));
        assertEquals(View.LAYOUT_DIRECTION_RTL, settings.getWindow().getDecorView().getLayoutDirection());

        // The original main instance, created before the switch, opens the delivery screen, and
        // its category grid must show Arabic text.
        tap(main, R.id.linear_delivery);
        RecyclerView grid = next(main, HomeActivity.class).findViewById(R.id.recyclerView_by_main_category_list);
        // The grid is measured and laid out at a fixed 1080 by 1920 so the RecyclerView binds its
        // first row; otherwise findViewHolderForAdapterPosition(0) could return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("ملابس", ((TextView) first.findViewById(R.id.item_title)).getText().toString());
        assertEquals("قمصان وبناطيل وملابس يومية", ((TextView) first.findViewById(R.id.item_description)).getText().toString());

        // Switching back from the Arabic settings screen must restore the English title and
        // left-to-right layout.
        settings = chooseLanguage(settings, R.id.radio_english);
        assertEquals("Settings", settings.getSupportActionBar().getTitle());
        assertEquals(View.LAYOUT_DIRECTION_LTR, settings.getWindow().getDecorView().getLayoutDirection());
    }
}
