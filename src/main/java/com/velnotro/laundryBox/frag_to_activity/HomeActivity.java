/*
 * Shows the visible main laundry categories in a two-column grid built from a cached JSON
 * response, and opens the subcategory screen for a tapped category. onCreate sets up the toolbar,
 * grid and adapter, reads the stored push token, then parses the cached response into
 * itemsArrayList, which the adapter holds by reference. When that response has a non-null Data
 * field, the screen also posts the user's mobile number and token to the server, and a Status of 2
 * in the reply logs the user out. One local broadcast receiver is registered in onResume and
 * removed in onPause. On token registration it subscribes to the "global" topic, and on a push
 * message it toasts the message.
 */
package com.velnotro.laundryBox.frag_to_activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.activity.NewSubCategoryActivity;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.method.Method;
import com.velnotro.laundryBox.model.MainCategory;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;
import com.velnotro.laundryBox.notification.NotificationUtils;
import com.velnotro.laundryBox.recycleview.GridSpacingItemDecoration;
import com.velnotro.laundryBox.recycleview.RecyclerItemClickListener;
import com.velnotro.laundryBox.volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends ActionBarActivity {
    private static String TAG = HomeActivity.class.getSimpleName();
    ConnectionDetector cd;
    private SessionManager session;
    private DataStore dataStorePref;
    AlertDialogManager alert = new AlertDialogManager();
    Toolbar mToolbar;
    private ProgressDialog pDialog;
    TextView volly_error;
    /**
     * regTokenId stays null until displayFirebaseRegId finds a stored token, and checkOtherLogin
     * sends it later; selectType comes from the launching intent and is passed on unchanged to
     * each subcategory screen.
     */
    String regTokenId, selectType;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private SQLiteDatabaseHandler db;
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    MainCategoryAdapter mAdapter;
    /**
     * The adapter holds this same list instance, so clearing and refilling it here followed by
     * notifyDataSetChanged is how the grid updates; click positions also index into it.
     */
    private ArrayList<MainCategory> itemsArrayList = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context applies the saved locale before any resources are resolved, so
        // strings and layouts load in the chosen language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_home);

        // These helpers must exist before makeJsonMainCategoryList runs at the end of onCreate,
        // because it reads dataStorePref and its session check reads db.
        db = new SQLiteDatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        cd = new ConnectionDetector(HomeActivity.this);
        pDialog = new ProgressDialog(HomeActivity.this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        // A non-cancelable dialog cannot be dismissed by the back key, so only hidepDialog closes
        // it.
        pDialog.setCancelable(false);
        dataStorePref = new DataStore(getApplicationContext());

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.booking));

        selectType = getIntent().getStringExtra("selectType");

        volly_error = (TextView) findViewById(R.id.volly_errors);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_main_category_list);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(HomeActivity.this, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        int spanCount = 2; // 2 columns
        // dpToPx(0) yields 0 pixels, so the decoration adds no gap between the two columns.
        int spacing = dpToPx(0);
        boolean includeEdge = true;
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new MainCategoryAdapter(HomeActivity.this, itemsArrayList);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);
        // The click listener reads the id and Arabic title from the tapped row's views, which
        // onBindViewHolder filled. It reads the English title from the model at the same position.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // When offline, an alert is shown and no screen is opened.
                if (!cd.isConnectingToInternet()) {
                    alert.showAlertDialog(HomeActivity.this, getString(R.string.connection_error), getString(R.string.connection_error_msg), false);
                    return;
                }
                String item_id = ((TextView) view.findViewById(R.id.item_id)).getText().toString();
                String item_title = itemsArrayList.get(position).getItem_title(); // item_title shows the Arabic one in Arabic
                String item_arabic_title = ((TextView) view.findViewById(R.id.item_arabic_title)).getText().toString();
                Log.d(TAG, item_id);
                Log.d(TAG, item_title);
                Log.d(TAG, item_arabic_title);
                Intent gotosub = new Intent(getApplicationContext(), NewSubCategoryActivity.class);
                gotosub.putExtra("mainItemId", item_id);
                gotosub.putExtra("mainItemName", item_title);
                gotosub.putExtra("mainItemArabicName", item_arabic_title);
                gotosub.putExtra("selectType", selectType);
                startActivity(gotosub);
            }
        }));

        // A single receiver handles both actions; onResume registers it once for each action.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("registrationComplete")) {
                    // now subscribe to `global` topic to receive app wide
                    // notifications
                    FirebaseMessaging.getInstance().subscribeToTopic(
                            "global");
                    // The token is read again once registration completes, so regTokenId is
                    // current for any later request.
                    displayFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    Log.e(TAG, "message: " + message);
                }
            }
        };
        // The token is read before parsing because checkOtherLogin, started from inside
        // makeJsonMainCategoryList, sends regTokenId.
        displayFirebaseRegId();
        makeJsonMainCategoryList();

    }

    /**
     * applyDimension multiplies by the screen density and Math.round rounds half up. For example,
     * 3 dp at density 1.5 gives 4.5, which returns 5 pixels.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Reads "regId" from the "ah_firebase" preferences, or null when none is stored, into
     * regTokenId; the method only logs whether a token exists.
     */
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        regTokenId = pref.getString("regId", null);
        Log.e(TAG, "Firebase reg id: " + regTokenId);
        if (!TextUtils.isEmpty(regTokenId)) {
            Log.e(TAG, "Firebase Reg Id: " + regTokenId);
        } else {
            Log.e(TAG, "Firebase Reg Id is not received yet!");
        }
    }

    @Override
    protected void onResume() {
        // The receiver is registered twice, once for each filter; unregisterReceiver in onPause
        // removes both registrations at once.
        super.onResume();
        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        // register new push message receiver
        // by doing this, the activity will be notified each time a new message
        // arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause means broadcasts that arrive while the screen is
        // paused are neither toasted nor logged.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * The isShowing guard keeps repeated calls from showing the dialog again.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Builds the grid from the cached response without a network call; an empty or absent cache
     * leaves the list untouched and skips the session check.
     */
    private void makeJsonMainCategoryList() {
        String myResponse = dataStorePref.getDropResponse();
        myResponse = Method.replaceNull(myResponse);
        if (myResponse != null && myResponse.length() > 0) {
            try {
                // Clearing first means a repeated call replaces the list instead of appending
                // duplicates.
                itemsArrayList.clear();
                JSONObject jObj=new JSONObject(myResponse);
                // When Data is missing or null, the adapter is not notified and checkOtherLogin
                // does not run.
                if (jObj.has("Data") && !jObj.isNull("Data")) {
                    JSONArray jArray = jObj.getJSONArray("Data");
                    // The not-found message appears only for an empty array; a non-empty array
                    // hides it even if no entry turns out to be visible.
                    if (jArray.length() > 0) {
                        volly_error.setVisibility(View.GONE);
                        for (int j = 0; j < jArray.length(); j++) {
                            JSONObject jObject = jArray.getJSONObject(j);
                            MainCategory category = new MainCategory();
                            // Entries whose IsVisible is missing, null or false are skipped. For
                            // three entries with true, false and missing, only the first becomes a
                            // category.
                            if (jObject.has("IsVisible") && !jObject.isNull("IsVisible")) {
                                Boolean IsVisible = jObject.getBoolean("IsVisible");
                                if (IsVisible) {
                                    // Each field is set only when it is present and non-null; an
                                    // absent field leaves that property as MainCategory created
                                    // it.
                                    if (jObject.has("Id") && !jObject.isNull("Id")) {
                                        category.setItem_id(jObject.getString("Id"));
                                    }
                                    if (jObject.has("Imagepath") && !jObject.isNull("Imagepath")) {
                                        category.setItem_image(jObject.getString("Imagepath"));
                                    }
                                    if (jObject.has("CategoryName") && !jObject.isNull("CategoryName")) {
                                        category.setItem_title(jObject.getString("CategoryName"));
                                    }
                                    if (jObject.has("Description") && !jObject.isNull("Description")) {
                                        category.setItem_description(jObject.getString("Description"));
                                    }
                                    // An empty or missing Arabic name falls back to the English one.
                                    if (jObject.optString("CategoryNameArabic").equals("")) {
                                        category.setItem_arabic_title(jObject.getString("CategoryName"));
                                    } else {
                                        category.setItem_arabic_title(jObject.getString("CategoryNameArabic"));
                                    }
                                    // An empty or missing Arabic description falls back to the
                                    // English description in the same way.
                                    if (jObject.optString("DescriptionArabic").equals("")) {
                                        category.setItem_arabic_description(jObject.getString("Description"));
                                    } else {
                                        category.setItem_arabic_description(jObject.getString("DescriptionArabic"));
                                    }
                                    // Only visible entries are added, so list positions match grid
                                    // positions but not indexes in the JSON array.
                                    itemsArrayList.add(category);
                                }
                            }
                        }
                    } else {
                        volly_error.setVisibility(View.VISIBLE);
                        volly_error.setText(getString(R.string.not_data_found));
                    }
                    // This one notification covers both branches, so a previously filled grid
                    // empties when the array is empty.
                    mAdapter.notifyDataSetChanged();
                    checkOtherLogin();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the stored mobile number and push token as form parameters. A reply with Status 2 logs
     * the user out with the logged-in-elsewhere toast, and any other status is ignored.
     */
    private void checkOtherLogin() {
        HashMap<String, String> user = db.getUserDetails();
        // The mobile number comes from the local user table. It is final so the anonymous request
        // class can read it when building its parameters.
        final String mobile = user.get("mobile");
        StringRequest searchRequest = new StringRequest(Request.Method.POST, "https://api.example/LaundryWebserviceTest/WebService/Home",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            int status = jObj.getInt("Status");
                            // Msg is read and discarded, but getString throws when it is absent,
                            // so such a reply goes to the catch even with Status 2 and no logout
                            // happens.
                            jObj.getString("Msg");
                            if (status == 2) {
                                logoutUser();
                                Toast.makeText(getApplicationContext(), getString(R.string.logged_other_device), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure toasts the raw exception message.
                            Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network, timeout and server failures are turned into toasts by
                // handleVolleyError.
                handleVolleyError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("MobileNo", mobile);
                if (regTokenId != null) {
                    params.put("DeviceToken", regTokenId);
                } else {
                    params.put("DeviceToken", "asd");
                }
                return params;
            }
        };
        // Timeout 30 * 1000 = 30000 ms, with 0 retries, so the request is sent once.
        searchRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes on the app-wide queue, and Volley delivers its callbacks on the main
        // thread, which lets them show toasts and start activities.
        AppController.getInstance().addToRequestQueue(searchRequest, "req_logout");
    }

    /**
     * The order of checks matters: in Volley, NoConnectionError is a subclass of NetworkError.
     * Testing it first gives it the timeout message rather than the network one. Every branch also
     * dismisses the progress dialog if it is showing.
     */
    private void handleVolleyError(VolleyError error) {
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_timeout), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_auth_failure), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ServerError) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_auth_failure), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof NetworkError) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ParseError) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_parser), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else {
            // Error types not matched above are only logged, with no toast.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            hidepDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like the back key.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the login flag, the user and item tables and the preference store, and then opens
     * MainActivity. finishAffinity closes every activity of this task, so the back key cannot
     * return to signed-in screens.
     */
    private void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();
        db.deleteAllItems();
        dataStorePref.clearData();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
        finishAffinity();
    }

    /**
     * Binds each MainCategory to a row_main_category view; its items field is the activity's own
     * list, so changes made there show after a notify call.
     */
    private class MainCategoryAdapter extends RecyclerView.Adapter<MainCategoryAdapter.ViewHolder> {
        Context context;
        ArrayList<MainCategory> items;

        public MainCategoryAdapter(Context context, ArrayList<MainCategory> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public MainCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_main_category, parent, false);
            return new MainCategoryAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MainCategoryAdapter.ViewHolder holder, int position) {
            // Positions come from the shared list, so binding assumes it was not changed without a
            // notify call.
            final MainCategory category = items.get(position);
            final String imge = category.getItem_image();
            // An empty path skips the link below.
            if (imge.equals("")) {
                Glide.with(context)
                        .load(category.getItem_image())
                        .error(R.drawable.default_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .into(holder.item_image);
            } else {
                // the stored path has the form "<prefix>~<relative path>", or is the relative path alone
                String imge_link = "https://api.example/laundry_box/" + imge.substring(imge.indexOf("~") + 1);
                // The index after the first "~" cuts off the prefix. For "x~/img/a.png", indexOf
                // gives 1 and substring(2) yields "/img/a.png". Without a "~", indexOf returns -1
                // and substring(0) keeps the whole path. In both branches, default_image is shown
                // if loading fails.
                Glide.with(context)
                        .load(imge_link)
                        .error(R.drawable.default_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .into(holder.item_image);
            }
            // The id is put into a row view because the click listener reads it back from there.
            holder.item_id.setText(category.getItem_id());
            // Under Arabic the Arabic fields are shown; parsing already filled them from the
            // English ones when empty or missing.
            if (LocaleHelper.getLanguage(context).equals("ar")) {
                holder.item_title.setText(category.getItem_arabic_title());
                holder.item_description.setText(category.getItem_arabic_description());
            } else {
                holder.item_title.setText(category.getItem_title());
                holder.item_description.setText(category.getItem_description());
            }
            // The Arabic title is written whatever the language, because the click listener reads
            // it from this view to pass on.
            holder.item_arabic_title.setText(category.getItem_arabic_title());

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the row's view lookups, done once per inflated row rather than on every bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView item_image;
            TextView item_id, item_title, item_arabic_title, item_description;

            public ViewHolder(View itemView) {
                super(itemView);
                item_image = (ImageView) itemView.findViewById(R.id.item_image);
                item_id = (TextView) itemView.findViewById(R.id.item_id);
                item_title = (TextView) itemView.findViewById(R.id.item_title);
                item_arabic_title = (TextView) itemView.findViewById(R.id.item_arabic_title);
                item_description = (TextView) itemView.findViewById(R.id.item_description);
            }
        }
    }
}
