/*
 * Settings screen with entries for profile, account, addresses, items, language and about, plus a
 * sign-out button. When the view is created, SessionManager's login flag decides the layout.
 * Guests see a guest label, and the profile, account, address and sign-out views are hidden. A
 * logged-in user sees the name stored in the SQLite handler. All taps go through one onClick
 * switch that checks connectivity before the entries that need it. After a successful login
 * result, or after sign-out, a fresh MainActivity is started with a settingsFrag extra and this
 * task's activities are finished, so every screen is rebuilt with the new login state.
 */
package com.velnotro.laundryBox.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.activity.AboutUsActivity;
import com.velnotro.laundryBox.activity.ChangeLanguageActivity;
import com.velnotro.laundryBox.activity.ChangeProfile;
import com.velnotro.laundryBox.activity.MultipleAddressActivity;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.LoginActivity;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;

import java.util.HashMap;

/**
 * One onClick serves all seven click targets, which are told apart by view id.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
    private static String TAG = SettingsFragment.class.getSimpleName();

    private SQLiteDatabaseHandler db;
    private SessionManager session;
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    TextView txt_username, profile_title, address_title;
    AppCompatButton btn_signOut;
    RelativeLayout relative_username, relative_account, relative_address,
            relative_items, relative_language, relative_about;
    /**
     * Six images that are turned 180 degrees when the app language is Arabic.
     */
    ImageView imageF, imageA, imageB, imageC, imageD, imageE;
    CardView card_account, card_address;
    private DataStore dataStorePref;
    private ProgressDialog pDialog;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        db = new SQLiteDatabaseHandler(getActivity());
        session = new SessionManager(getActivity());
        cd = new ConnectionDetector(getActivity());

        // Progress dialog
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getString(R.string.please_wait_loading));
        pDialog.setCancelable(false);

        dataStorePref = new DataStore(getActivity());

        // User name
        txt_username = (TextView) view.findViewById(R.id.txt_username);
        // Profile Title
        profile_title = (TextView) view.findViewById(R.id.profile_title);
        // Card Account
        card_account = (CardView) view.findViewById(R.id.card_account);
        // Address Title
        address_title = (TextView) view.findViewById(R.id.address_title);
        // Card Address
        card_address = (CardView) view.findViewById(R.id.card_address);
        // Image
        imageF = (ImageView) view.findViewById(R.id.imageF);
        imageA = (ImageView) view.findViewById(R.id.imageA);
        imageB = (ImageView) view.findViewById(R.id.imageB);
        imageC = (ImageView) view.findViewById(R.id.imageC);
        imageD = (ImageView) view.findViewById(R.id.imageD);
        imageE = (ImageView) view.findViewById(R.id.imageE);

        relative_username = (RelativeLayout) view.findViewById(R.id.relative_username);
        relative_account = (RelativeLayout) view.findViewById(R.id.relative_account);
        relative_address = (RelativeLayout) view.findViewById(R.id.relative_address);
        relative_items = (RelativeLayout) view.findViewById(R.id.relative_items);
        relative_language = (RelativeLayout) view.findViewById(R.id.relative_language);
        relative_about = (RelativeLayout) view.findViewById(R.id.relative_about);

        // Sign Out Button
        btn_signOut = (AppCompatButton) view.findViewById(R.id.btn_signOut);

        // Visibility is decided only once, when the view is created. A change in login state shows
        // up only after the restart that settingsFrag performs.
        if (!session.isLoggedIn()) {

            // Set Username
            txt_username.setText(getString(R.string.as_guest));
            // Profile Title
            profile_title.setVisibility(View.GONE);
            // Card Account
            card_account.setVisibility(View.GONE);
            // Address Title
            address_title.setVisibility(View.GONE);
            // Card Address
            card_address.setVisibility(View.GONE);
            // Sign Out Button Gone
            btn_signOut.setVisibility(View.GONE);

        } else {
            // Hashmap to load data from the Sqlite database
            HashMap<String, String> user = db.getUserDetails();

            // Set Username
            txt_username.setText(user.get("name"));
            // Profile Title
            profile_title.setVisibility(View.VISIBLE);
            // Card Account
            card_account.setVisibility(View.VISIBLE);
            // Address Title
            address_title.setVisibility(View.VISIBLE);
            // Card Address
            card_address.setVisibility(View.VISIBLE);
            // Sign Out Button Visible
            btn_signOut.setVisibility(View.VISIBLE);

        }

        //ClickListener
        relative_username.setOnClickListener(this);
        relative_account.setOnClickListener(this);
        relative_address.setOnClickListener(this);
        relative_items.setOnClickListener(this);
        relative_language.setOnClickListener(this);
        relative_about.setOnClickListener(this);
        btn_signOut.setOnClickListener(this);

        //Images Rotate 180 for Arabic Language
        if (LocaleHelper.getLanguage(getActivity()).equals("ar")) {
            imageF.setRotation(180);
            imageA.setRotation(180);
            imageB.setRotation(180);
            imageC.setRotation(180);
            imageD.setRotation(180);
            imageE.setRotation(180);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_username:
                // Each entry except language and about shows the connection alert instead of
                // acting when there is no internet.
                if (!cd.isConnectingToInternet()) {
                    alert.showAlertDialog(getActivity(), getString(R.string.connection_error),
                            getString(R.string.connection_error_msg), false);
                } else {
                    // Once online, a tap on the name opens login only for guests. For a logged-in
                    // user it does nothing.
                    if (!session.isLoggedIn()) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // Request code 101 is what onActivityResult checks to recognise the login
                        // result.
                        startActivityForResult(intent, 101);
                    }
                }
                break;

            // This entry and the address entry sit in cards hidden for guests, so in practice only
            // a logged-in user reaches them.
            case R.id.relative_account:
                if (!cd.isConnectingToInternet()) {
                    alert.showAlertDialog(getActivity(), getString(R.string.connection_error),
                            getString(R.string.connection_error_msg), false);
                } else {
                    Intent intent = new Intent(getActivity(), ChangeProfile.class);
                    startActivity(intent);
                }
                break;

            case R.id.relative_address:
                if (!cd.isConnectingToInternet()) {
                    alert.showAlertDialog(getActivity(), getString(R.string.connection_error),
                            getString(R.string.connection_error_msg), false);
                } else {
                    Intent intent_address = new Intent(getActivity(), MultipleAddressActivity.class);
                    startActivity(intent_address);
                }
                break;

            case R.id.relative_items:
                if (!cd.isConnectingToInternet()) {
                    alert.showAlertDialog(getActivity(), getString(R.string.connection_error),
                            getString(R.string.connection_error_msg), false);
                } else {
                    // The items entry only shows a toast with the items label.
                    Toast.makeText(getActivity(), getString(R.string.my_items), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.relative_language:
                Intent intent_app_language = new Intent(getActivity(), ChangeLanguageActivity.class);
                startActivity(intent_app_language);
                break;

            case R.id.relative_about:
                Intent intent_about = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent_about);
                break;

            // Sign-out asks for confirmation first. Only the positive button logs out, and the
            // negative one just closes the dialog.
            case R.id.btn_signOut:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setMessage(R.string.sign_out_msg);

                alertDialogBuilder.setPositiveButton(getString(R.string.sign_out),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logoutUser();
                            }
                        });
                alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                // This local alert shadows the AlertDialogManager field of the same name inside
                // this case.
                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            // Needs request code 101 and a non-null loginSuccess extra. If the login screen
            // returns no data intent, the null access throws, the exception is caught below, and
            // nothing is restarted.
            if (requestCode == 101 && data.getStringExtra("loginSuccess") != null) {
                settingsFrag();
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Turns off the session flag, deletes the stored user and item rows, and clears DataStore
     * preferences, all before the restart, so the rebuilt screens start in guest state.
     */
    private void logoutUser() {
        session.setLogin(false);

        db.deleteUsers();
        db.deleteAllItems();

        dataStorePref.clearData();

        settingsFrag();
    }

    /**
     * Starts MainActivity with the settingsFrag extra and then closes the current activities, so
     * that no stale screen showing the old login state stays on the back stack.
     */
    private void settingsFrag() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("settingsFrag", "settingsFrag");
        startActivity(intent);
        getActivity().finish();
        // finishAffinity also finishes the activities below this one in the task that share its
        // affinity, not just the current activity.
        getActivity().finishAffinity();
    }
}
