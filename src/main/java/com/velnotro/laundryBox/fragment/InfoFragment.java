/*
 * Builds the information menu: five rows each open a screen or a share sheet, and every click goes
 * through the one onClick switch keyed on the row's view id. The share row needs no network call;
 * it reads the dropdown response that HomeFragment saved in DataStore with setDropResponse, pulls
 * the company's dynamic message from it and hands that to the system share chooser. The progress
 * dialog and the connection detector are set up in onCreateView, so onClick relies on that having
 * run first.
 */
package com.velnotro.laundryBox.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.activity.AboutUsActivity;
import com.velnotro.laundryBox.activity.ContactDetailsActivity;
import com.velnotro.laundryBox.activity.ShowLocationActivity;
import com.velnotro.laundryBox.activity.TermsOfService;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends Fragment implements View.OnClickListener{
    private static String TAG = InfoFragment.class.getSimpleName();

    //Image View
    ImageView imageA,imageB,imageC,imageD;

    //Relative Layout
    RelativeLayout relative_about_us,relative_contact_detail,relative_location,relative_termsofsevice,relative_share;

    // Session Manager Class
    private SessionManager session;

    // SQLite database handler
    private SQLiteDatabaseHandler db;

    // Connection detector class
    ConnectionDetector cd;

    // Progress Dialog
    private ProgressDialog pDialog;

    // Alert Dialog Manager
    AlertDialogManager alert = new AlertDialogManager();

    //shared preferences
    private DataStore dataStorePref;

    public static InfoFragment newInstance() {
        InfoFragment fragment = new InfoFragment();
        return fragment;
    }

    public InfoFragment() {
    }

    /**
     * Builds every helper that onClick uses, so a click can only come after this has run. In
     * Arabic it also flips the row arrows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        // SQLite database handler
        db = new SQLiteDatabaseHandler(getActivity());
        // Session Manager
        session = new SessionManager(getActivity());
        // Connection detector class
        cd = new ConnectionDetector(getActivity());
        // Progress Dialog
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getString(R.string.please_wait_loading));
        // Not cancelable, so the user cannot dismiss it; in this fragment only hidepDialog closes
        // it.
        pDialog.setCancelable(false);

        //shared preferences
        dataStorePref = new DataStore(getActivity());

        //Image View
        imageA = (ImageView)view.findViewById(R.id.imageA);
        imageB = (ImageView)view.findViewById(R.id.imageB);
        imageC = (ImageView)view.findViewById(R.id.imageC);
        imageD = (ImageView)view.findViewById(R.id.imageD);

        //Relative Layout
        relative_about_us = (RelativeLayout)view.findViewById(R.id.relative_about_us);
        relative_contact_detail = (RelativeLayout)view.findViewById(R.id.relative_contact_detail);
        relative_location = (RelativeLayout)view.findViewById(R.id.relative_location);
        relative_termsofsevice = (RelativeLayout)view.findViewById(R.id.relative_termsofsevice);
        relative_share = (RelativeLayout)view.findViewById(R.id.relative_share);

        // The five rows share this fragment as their listener, and onClick tells them apart by
        // view id.
        relative_about_us.setOnClickListener(this);
        relative_contact_detail.setOnClickListener(this);
        relative_location.setOnClickListener(this);
        relative_termsofsevice.setOnClickListener(this);
        relative_share.setOnClickListener(this);

        // For convert arrow in Arabic Language
        if (LocaleHelper.getLanguage(getActivity()).equals("ar")) {
            imageA.setRotation(180);
            imageB.setRotation(180);
            imageC.setRotation(180);
            imageD.setRotation(180);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Each case starts its own screen. Only terms of service checks the connection first, and
        // only share runs code in this fragment.
        switch (v.getId()){
            case R.id.relative_about_us:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.relative_contact_detail:
                startActivity(new Intent(getActivity(), ContactDetailsActivity.class));
                break;
            case R.id.relative_location:
                startActivity(new Intent(getActivity(), ShowLocationActivity.class));
                break;
            // With no connection an alert is shown and the user stays on this screen. With a
            // connection the terms screen opens.
            case R.id.relative_termsofsevice:
                /**
                 *  Terms Of Service Web View if Internet connection is present
                 **/
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(getActivity(), getString(R.string.connection_error),
                            getString(R.string.connection_error_msg), false);

                } else {
                    // Internet connection is present
                    startActivity(new Intent(getActivity(), TermsOfService.class));
                }
                break;
            // Builds the share text from the cached dropdown response instead of calling the
            // server.
            case R.id.relative_share:
                makeJsonGetCompanyKM();
                break;
        }
    }

    //Share Dynamic Message
    private void makeJsonGetCompanyKM() {
        showpDialog();

        //get response from prefs
        String responseStr = dataStorePref.getDropResponse();
        // When nothing is stored, for example before HomeFragment's dropdown request has
        // succeeded, the dialog is only hidden and no share sheet opens. The dialog is dismissed
        // on every path, before parsing starts.
        if (responseStr != null && responseStr.length() > 0) {
            hidepDialog();
            try {
                JSONObject reader = new JSONObject(responseStr);
                // If "Company" or its "DynamicMsg" is missing or null, the method ends quietly and
                // the user gets no message.
                if (reader.has("Company") && !reader.isNull("Company")) {

                    JSONObject object = reader.getJSONObject("Company");

                    //get company information dynamic message
                    if (object.has("DynamicMsg") && !object.isNull("DynamicMsg")) {
                        String dynamicMessage = object.getString("DynamicMsg");
                        //pass dynamicMessage for sharing
                        shareUrl(dynamicMessage);
                    }
                }
            } catch (JSONException e) {
                // A malformed cached response is only logged, and nothing is shared.
                e.printStackTrace();
            }
        } else {
            hidepDialog();
        }
    }

    //Share dynamic message with the Play Store link
    private void shareUrl(String dynamicMessage) {
        // Builds a plain-text send intent, with the app name as subject and the message plus store
        // link as body.
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // The message and link are split by a newline. For example, the message "Clean clothes
            // fast" becomes "Clean clothes fast\n" followed by the store link.
            String app_details = dynamicMessage + "\n";
            app_details = app_details + "https://play.google.com/store/apps/details?id=com.velnotro.laundry&hl=en";
            sendIntent.putExtra(Intent.EXTRA_TEXT, app_details);
            // The chooser makes the system always show a picker. Any exception here, such as no
            // app able to take the intent, is caught and only logged.
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_to)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*------------------------Start showing and hiding Progress Dailog ------------------------------ */
    // method for showing progress dialog
    private void showpDialog() {
        // The isShowing guard lets this be called again without showing a second dialog.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    // method for hiding progress dialog
    private void hidepDialog() {
        // The guard makes hiding a no-op when the dialog is already closed, so both branches above
        // can call it freely.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
    /*------------------------End showing and hiding Progress Dailog ------------------------------ */
}
