/*
 * Robolectric tests of the information screens reached from the main screen's information tile:
 * about us, contact details, location, terms of service and share. The info helper supplies the
 * InfoActivity each test starts from. The terms helper returns the HTML handed to the terms
 * WebView after checking how it was loaded. Further tests cover the terms in Arabic, leaving the
 * terms screen before they arrive, and going offline, where only the terms are refused.
 */
package com.velnotro.laundryBox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.LaundryTestBase;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.frag_to_activity.InfoActivity;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.volley.AppController;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class InfoScreensTest extends LaundryTestBase {

    /**
     * Google Play link that the share message ends with, after a newline.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.velnotro.laundry&hl=en";

    /** MainActivity, once it has cached the DropDown, and its information tile tapped. */
    static InfoActivity info() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> new DataStore(main).getDropResponse().length() > 0);
        tap(main, R.id.linear_information);
        return next(main, InfoActivity.class);
    }

    private static String terms(TermsOfService terms) throws Exception {
        final WebView web = terms.findViewById(R.id.webView);
        // The page is read only once loadData has given the WebView some content.
        idleUntil(() -> shadowOf(web).getLastLoadData() != null);
        assertFalse("the page runs no script", web.getSettings().getJavaScriptEnabled());
        assertEquals("text/html; charset=utf-8", shadowOf(web).getLastLoadData().mimeType); // Arabic needs the charset
        return shadowOf(web).getLastLoadData().data;
    }

    @Test
    public void aboutUsShowsTheCompanysDetails() throws Exception {
        InfoActivity info = info();
        tap(info, R.id.relative_about_us);
        AboutUsActivity about = next(info, AboutUsActivity.class);
        // The about text is checked only by its opening words.
        assertTrue(text(about, R.id.about_us).startsWith("We collect your laundry from your door"));
    }

    @Test
    public void contactDetailsShowTheCompanysNamePhoneEmailAndAddress() throws Exception {
        InfoActivity info = info();
        tap(info, R.id.relative_contact_detail);
        ContactDetailsActivity contact = next(info, ContactDetailsActivity.class);
        assertEquals("Laundry Service", text(contact, R.id.company_name));
        assertEquals("+968 2400 1234", text(contact, R.id.company_phone));
        assertEquals("care@laundry-service.example", text(contact, R.id.company_email));
        assertEquals("Way 3021, Al Khuwair, Muscat, Oman", text(contact, R.id.company_address));
    }

    @Test
    public void locationOpensWithTheShopsPlaceForTheMap() throws Exception {
        InfoActivity info = info();
        tap(info, R.id.relative_location);
        ShowLocationActivity location = next(info, ShowLocationActivity.class);
        assertEquals(location.getString(R.string.location), location.getSupportActionBar().getTitle());
        assertNotNull(location.getSupportFragmentManager().findFragmentById(R.id.map));
        // The name and coordinates are read from the screen's fields; the coordinates are compared
        // as doubles within 1e-9.
        assertEquals("Laundry Service", location.name);
        assertEquals(23.588, location.latitude_value, 1e-9);
        assertEquals(58.3829, location.longitude_value, 1e-9);

        DataStore store = new DataStore(info); // the company's coordinates not set
        // Blanking the X value in the cached response checks that the location screen still opens
        // with the company's name when a coordinate is empty.
        store.setDropResponse(store.getDropResponse().replace("\"X\":\"23.5880\"", "\"X\":\"\""));
        tap(info, R.id.relative_location);
        assertEquals("Laundry Service", next(info, ShowLocationActivity.class).name);
    }

    @Test
    public void termsOfServiceShowTheTermsInTheAppsLanguage() throws Exception {
        InfoActivity info = info();
        tap(info, R.id.relative_termsofsevice);
        String english = terms(next(info, TermsOfService.class));
        assertTrue(english, english.startsWith("<html><body style=\"text-align:justify;\"><h3>Terms and conditions</h3>"));

        // The language is switched on the application, and a new TermsOfService is built directly
        // so it loads the terms under that locale.
        LocaleHelper.setLocale(RuntimeEnvironment.getApplication(), "ar");
        String arabic = terms(Robolectric.buildActivity(TermsOfService.class).setup().get());
        // The check looks for a heading in Arabic script inside an h3, written here as Unicode
        // escapes.
        assertTrue(arabic, arabic.contains("<h3>\u0627\u0644\u0634\u0631\u0648\u0637 \u0648\u0627\u0644\u0623\u062d\u0643\u0627\u0645</h3>"));
    }

    @Test
    public void leavingTheTermsBeforeTheyArriveEndsTheirRequestAndItsDialog() throws Exception {
        // A listener on the shared request queue sets this when any request finishes, so the test
        // can tell the terms request has ended.
        final AtomicBoolean ended = new AtomicBoolean();
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> ended.set(true));
        // Only create is run, so the dialog shown while loading is captured before the screen is
        // destroyed.
        ActivityController<TermsOfService> terms = Robolectric.buildActivity(TermsOfService.class).create();
        Dialog wait = ShadowDialog.getLatestDialog();
        terms.destroy();
        // Destroying the screen must dismiss the wait dialog and end the request without the page
        // ever reaching the WebView.
        assertFalse(wait.isShowing());
        idleUntil(ended::get);
        assertNull(shadowOf((WebView) terms.get().findViewById(R.id.webView)).getLastLoadData());
    }

    @Test
    public void shareOffersTheCompanysMessageWithTheStoreLink() throws Exception {
        InfoActivity info = info();
        tap(info, R.id.relative_share);
        // Share starts a chooser titled with share_to that wraps a plain ACTION_SEND intent.
        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(info.getString(R.string.share_to), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Book a laundry pickup and delivery from your phone.\n" + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void offlineTheTermsAloneAreRefusedWithAConnectionMessage() throws Exception {
        InfoActivity info = info();
        shadowOf(info.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(info, R.id.relative_termsofsevice);
        // Without a network, the terms start nothing and raise the connection alert, but About us
        // still opens.
        assertNull(shadowOf(info).getNextStartedActivity());
        assertConnectionAlert();
        tap(info, R.id.relative_about_us);
        next(info, AboutUsActivity.class);
    }
}
