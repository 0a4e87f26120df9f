/*
 * Shows the box-type choice screen, with a private and a commercial option. The private card's
 * title and description come from a cached JSON response held in DataStore, read once in onCreate
 * by makeBox; absent or null keys leave the layout's own text. The private button opens
 * SecondBoxActivity only when ConnectionDetector reports connectivity and otherwise shows an
 * alert, while the commercial button only shows a coming-soon toast.
 */
package com.velnotro.laundryBox.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import at.markushi.ui.CircleButton;

import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.method.Method;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstBoxActivity extends AppCompatActivity implements View.OnClickListener {

    TextView private_title, private_description, commercial_title, commercial_description;
    CircleButton private_button, commercial_button;
    Toolbar mToolbar;
    AlertDialogManager alert = new AlertDialogManager();
    ConnectionDetector cd;
    private ProgressDialog pDialog;
    private static String TAG = FirstBoxActivity.class.getSimpleName();
    private SQLiteDatabaseHandler db;
    private SessionManager session;
    private DataStore dataStorePref;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Replaces the base context with the one LocaleHelper.onAttach returns, before any
        // resources are loaded.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_first_box);

        db = new SQLiteDatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        cd = new ConnectionDetector(this);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        pDialog.setCancelable(false);

        dataStorePref = new DataStore(getApplicationContext());

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.box_type));

        private_title = findViewById(R.id.private_title);
        private_description = findViewById(R.id.private_description);
        commercial_title = findViewById(R.id.commercial_title);
        commercial_description = findViewById(R.id.commercial_description);
        private_button = findViewById(R.id.private_button);
        commercial_button = findViewById(R.id.commercial_button);
        private_button.setOnClickListener(this);
        commercial_button.setOnClickListener(this);

        // Runs after the views are bound, because makeBox writes into private_title and
        // private_description.
        makeBox();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.private_button:
                // Without a connection the user stays here and sees an alert; no activity is
                // started.
                if (!cd.isConnectingToInternet()) {
                    alert.showAlertDialog(FirstBoxActivity.this, getString(R.string.connection_error), getString(R.string.connection_error_msg), false);
                } else {
                    Intent startNextScreen = new Intent(getApplicationContext(), SecondBoxActivity.class);
                    startActivity(startNextScreen);
                }
                break;
            case R.id.commercial_button:
                Toast.makeText(getApplicationContext(), getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void makeBox() {
        // The cached response is read from DataStore; this screen does not fetch it.
        String dropResponse = Method.replaceNull(dataStorePref.getDropResponse());
        // An empty cache skips parsing, so the layout's default texts remain.
        if (dropResponse != null && dropResponse.length() > 0) {
            try {
                JSONObject jsonObj = new JSONObject(dropResponse);
                // Each key is applied only when present and not JSON null, so one missing field
                // does not block the other.
                if (jsonObj.has("Box_Title") && !jsonObj.isNull("Box_Title")) {
                    String box_title = jsonObj.getString("Box_Title");
                    private_title.setText(box_title);
                }
                if (jsonObj.has("Box_Desc") && !jsonObj.isNull("Box_Desc")) {
                    String box_desc = jsonObj.getString("Box_Desc");
                    private_description.setText(box_desc);
                }
            } catch (final JSONException | NullPointerException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    // ToolBar back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like Back and returns to the previous screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
