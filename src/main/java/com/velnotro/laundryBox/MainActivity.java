/*
 * Builds the app's home screen: a rotating banner pager, a grid of navigation tiles whose
 * visibility depends on login state, and a wallet balance shown once the user is signed in.
 * onCreate starts two independent network loads (banner images and the drop-down/company data,
 * which then chains into the terms text), and onResume refreshes the balance, which in turn asks
 * the server whether this account was signed in elsewhere and logs out if so. All requests go
 * through the shared Volley queue with a 30-second timeout and no retries, and they share one
 * blocking progress dialog. Values parsed from responses are kept in fields, in SingleTon and in
 * DataStore preferences, and the booking dialogs later read them back. Firebase registration and
 * push broadcasts arrive through a local receiver that is registered only while the activity is
 * resumed.
 */
package com.velnotro.laundryBox;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velnotro.laundryBox.activity.FillUpDetailsActivity;
import com.velnotro.laundryBox.activity.TopUpActivity;
import com.velnotro.laundryBox.activity.TransactionActivity;
import com.velnotro.laundryBox.activity.ChangeProfile;
import com.velnotro.laundryBox.frag_to_activity.HistoryActivity;
import com.velnotro.laundryBox.frag_to_activity.HomeActivity;
import com.velnotro.laundryBox.frag_to_activity.InfoActivity;
import com.velnotro.laundryBox.frag_to_activity.NewPricingListActivity;
import com.velnotro.laundryBox.frag_to_activity.SettingsActivity;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.LoginActivity;
import com.velnotro.laundryBox.login_register.RegisterActivity;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.method.Method;
import com.velnotro.laundryBox.model.Banner;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;
import com.velnotro.laundryBox.notification.NotificationUtils;
import com.velnotro.laundryBox.volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every tile; onClick routes on the view id, so a new tile
 * needs both a setOnClickListener call in onCreate and a case in the switch.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static String TAG = MainActivity.class.getSimpleName();

    FrameLayout frame_layout;
    LinearLayout linear_settings, linear_profile, linear_wallet, linear_box, linear_pricelist,
            linear_history, linear_delivery, linear_information, linear_sign_in, linear_register;
    TextView wallet_balance;


    //for multiple banners
    ViewPager viewPager;
    PagerAdapter bAdapter;
    /**
     * Element count of the last banner array response; RemindTask treats it as the number of pages
     * to cycle through, and it stays 0 until the banner request succeeds.
     */
    int jsonLengh;
    CircleIndicator mIndicator;
    Timer timer;
    /**
     * Index of the next page the auto-scroll timer will show; it is only read and written on the
     * UI thread, inside the runnable that RemindTask posts.
     */
    int page = 0;

    AlertDialogManager alert = new AlertDialogManager();
    ConnectionDetector cd;
    private ProgressDialog pDialog;

    List<Banner> bannerList = new ArrayList<>();

    private SessionManager session;
    private SQLiteDatabaseHandler db;

    String webViewText, regTokenId;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * grandTotal is passed as a string extra to FillUpDetailsActivity, getBalance and rewardPoint
     * are filled from the GetBalance response, and getServiceCharge is parsed from the cached
     * drop-down response.
     */
    float grandTotal = 0, getBalance, rewardPoint, getServiceCharge;


    /**
     * Preference store that caches the raw drop-down response between makeJsonDropAllList and
     * makeJsonGetServiceCharge; logoutUser wipes it.
     */
    private DataStore dataStorePref;
    /**
     * Set by the first back press and cleared 2000 ms later by a delayed runnable, so only a
     * second press inside that window leaves the app.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here makes resources and strings resolve in the saved app
        // language before any view is inflated.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the saved locale to the activity itself as well, before setContentView inflates
        // the layout.
        LocaleHelper.onAttach(MainActivity.this);
        setContentView(R.layout.activity_main);

        db = new SQLiteDatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        cd = new ConnectionDetector(MainActivity.this);

        pDialog = new ProgressDialog(MainActivity.this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        pDialog.setCancelable(false);

        dataStorePref = new DataStore(getApplicationContext());

        // These extras let other screens return here and be forwarded straight on to History or
        // Settings; only the first non-null one is acted on, and the home screen is still built
        // underneath the opened activity.
        String intentHistory = getIntent().getStringExtra("historyFrag");
        String intentSettings = getIntent().getStringExtra("settingsFrag");
        String intentChangeLanguage = getIntent().getStringExtra("changeLanguage");


        if (intentHistory != null) {
            Intent intent = new Intent(getApplicationContext(), HistoryActivity.class);
            startActivity(intent);

        } else if (intentSettings != null) {
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(intent);

        } else if (intentChangeLanguage != null) {

            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(intent);
        }

        //for multiple banners
        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter keeps a reference to bannerList itself, so items that makeJsonBannerList
        // adds later show up after notifyDataSetChanged, without building a new adapter.
        bAdapter = new BannerViewPagerAdapter(MainActivity.this, bannerList);
        viewPager.setAdapter(bAdapter);

        mIndicator = (CircleIndicator) findViewById(R.id.indicator);
        // The indicator is bound while the list is still empty; makeJsonBannerList recreates its
        // dots once the real banner count is known.
        mIndicator.setViewPager(viewPager);

        frame_layout = (FrameLayout) findViewById(R.id.frame_layout);
        linear_settings = (LinearLayout) findViewById(R.id.linear_settings);
        linear_profile = (LinearLayout) findViewById(R.id.linear_profile);
        linear_wallet = (LinearLayout) findViewById(R.id.linear_wallet);
        wallet_balance = (TextView) findViewById(R.id.wallet_balance);
        linear_box = (LinearLayout) findViewById(R.id.linear_box);
        linear_pricelist = (LinearLayout) findViewById(R.id.linear_pricelist);
        linear_history = (LinearLayout) findViewById(R.id.linear_history);
        linear_delivery = (LinearLayout) findViewById(R.id.linear_delivery);
        linear_information = (LinearLayout) findViewById(R.id.linear_information);

        linear_sign_in = (LinearLayout) findViewById(R.id.linear_sign_in);
        linear_register = (LinearLayout) findViewById(R.id.linear_register);


        // Both branches hide the profile tile; logged-out users get sign-in and register tiles,
        // and logged-in users get the wallet tile, whose text getWalletBalance fills in later.
        if (!session.isLoggedIn()) {

            linear_profile.setVisibility(View.GONE);
            linear_wallet.setVisibility(View.GONE);
            linear_sign_in.setVisibility(View.VISIBLE);
            linear_register.setVisibility(View.VISIBLE);

        } else {

            linear_profile.setVisibility(View.GONE);
            linear_wallet.setVisibility(View.VISIBLE);
            linear_sign_in.setVisibility(View.GONE);
            linear_register.setVisibility(View.GONE);
        }

        linear_settings.setOnClickListener(this);
        linear_profile.setOnClickListener(this);
        linear_wallet.setOnClickListener(this);
        linear_box.setOnClickListener(this);
        linear_pricelist.setOnClickListener(this);
        linear_history.setOnClickListener(this);
        linear_delivery.setOnClickListener(this);
        linear_information.setOnClickListener(this);

        linear_sign_in.setOnClickListener(this);
        linear_register.setOnClickListener(this);

        // The background drawable follows the app language rather than the view's layout
        // direction, so Arabic gets its own drawable.
        if (LocaleHelper.getLanguage(getApplicationContext()).equals("ar")) {

            frame_layout.setBackgroundResource(R.drawable.main_category_background);

        } else {

            frame_layout.setBackgroundResource(R.drawable.home_background);
        }


        // One receiver handles both local actions; onResume registers it under two separate
        // filters, and the single unregister in onPause removes both registrations.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // When registration completes, the device joins the "global" topic and the
                    // stored token is read again into regTokenId, which checkOtherLogin sends as
                    // DeviceToken.
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    displayFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    Log.e(TAG, "message: " + message);

                }

            }
        };

        // Loads whatever token is already stored, so regTokenId is set before the first balance
        // and other-device check whenever registration happened in an earlier run.
        displayFirebaseRegId();

        // The banner and drop-down requests run in parallel and share one progress dialog;
        // whichever finishes first hides it, even if the other is still loading.
        makeJsonBannerList();
        makeJsonDropAllList();

        // Starts the auto-scroll at one page every 3 seconds; it runs from creation until
        // onDestroy cancels the timer.
        pageSwitcher(3);
    }


    private void displayFirebaseRegId() {

        // Reads the Firebase token from the "ah_firebase" preferences under "regId"; a null or
        // empty value only produces a log line, and regTokenId stays null in the null case.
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
        super.onResume();

        // registering the receiver for new notification
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // Registration happens in onResume and unregistration in onPause, so broadcasts sent while
        // another screen is in front are not delivered to this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        //to clear multiple notification
        NotificationUtils.clearNotifications(getApplicationContext());

        // Running the balance fetch on every resume also refreshes it after returning from top-up,
        // transactions or login, and every successful fetch is followed by the other-device check.
        if (session.isLoggedIn()) {

            getWalletBalance();
        }

    }

    @Override
    protected void onPause() {

        // Must mirror the registration in onResume; the receiver is an anonymous inner class, so
        // leaving it registered would keep the activity reachable.
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mRegistrationBroadcastReceiver);

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Cancelling the timer ends its background thread, so RemindTask stops posting page
        // changes to a destroyed activity; pageSwitcher in onCreate is what makes timer non-null
        // here.
        timer.cancel();

        super.onDestroy();
    }


    /**
     * Both helpers check isShowing first, so overlapping requests can call them without stacking
     * dialogs or dismissing one that is not shown.
     */
    private void showpDialog() {

        if (!pDialog.isShowing()) pDialog.show();
    }

    private void hidepDialog() {

        if (pDialog.isShowing()) pDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data is null when the started activity finishes without setting a result, for example on
        // back; the resulting NullPointerException is caught and logged instead of crashing.
        try {

            // 101 is the code used when the box tile sends a logged-out user to LoginActivity, and
            // 102 the code used by the terms dialog for TopUpActivity; either returns a marker
            // extra that triggers a balance refresh.
            if (requestCode == 101) {

                String message = data.getStringExtra("loginSuccess");

                if (message != null) {

                    getWalletBalance();
                }

            } else if (requestCode == 102) {

                String message = data.getStringExtra("goBack");

                if (message != null) {

                    getWalletBalance();
                }
            }

        } catch (NullPointerException e) {
            // Only the stack trace is printed; no result handling happens for that return.
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {

        // Tiles that open server-backed screens first check connectivity and show a blocking alert
        // instead of navigating when offline; settings, profile, wallet, sign-in and register open
        // without that check.
        int id = v.getId();

        switch (id) {

            case R.id.linear_settings:

                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);

                break;

            case R.id.linear_profile:

                Intent intent2 = new Intent(getApplicationContext(), ChangeProfile.class);
                startActivity(intent2);

                break;

            case R.id.linear_wallet:

                Intent intent3 = new Intent(getApplicationContext(), TransactionActivity.class);
                startActivity(intent3);

                break;

            case R.id.linear_box:

                if (!cd.isConnectingToInternet()) {

                    alert.showAlertDialog(MainActivity.this,
                            getString(R.string.connection_error),
                            getString(R.string.connection_error_msg), false);

                } else {

                    if (!session.isLoggedIn()) {

                        Intent intent4 = new Intent(getApplicationContext(), LoginActivity.class);
                        // Started for result with code 101, so onActivityResult can load the
                        // balance as soon as login reports success.
                        startActivityForResult(intent4, 101);

                    } else {

                        // For a logged-in user the box tile does nothing further than this toast.
                        Toast.makeText(getApplicationContext(), getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            case R.id.linear_pricelist:

                if (!cd.isConnectingToInternet()) {

                    alert.showAlertDialog(MainActivity.this,
                            getString(R.string.connection_error),
                            getString(R.string.connection_error_msg), false);

                } else {

                    Intent intent4 = new Intent(getApplicationContext(), NewPricingListActivity.class);
                    startActivity(intent4);
                }

                break;

            case R.id.linear_history:

                if (!cd.isConnectingToInternet()) {

                    alert.showAlertDialog(MainActivity.this,
                            getString(R.string.connection_error),
                            getString(R.string.connection_error_msg), false);

                } else {

                    Intent intent4 = new Intent(getApplicationContext(), HistoryActivity.class);
                    startActivity(intent4);
                }

                break;

            case R.id.linear_delivery:

                if (!cd.isConnectingToInternet()) {

                    alert.showAlertDialog(MainActivity.this,
                            getString(R.string.connection_error),
                            getString(R.string.connection_error_msg), false);

                } else {

                    Intent intent4 = new Intent(getApplicationContext(), HomeActivity.class);
                    // HomeActivity reads selectType; this tile sends "normal", while the count
                    // dialog sends "boxWithCharge".
                    intent4.putExtra("selectType", "normal");
                    startActivity(intent4);
                }

                break;

            case R.id.linear_information:

                if (!cd.isConnectingToInternet()) {

                    alert.showAlertDialog(MainActivity.this,
                            getString(R.string.connection_error),
                            getString(R.string.connection_error_msg), false);

                } else {

                    Intent intent4 = new Intent(getApplicationContext(), InfoActivity.class);
                    startActivity(intent4);
                }

                break;

            // Sign-in here uses plain startActivity, unlike the box tile, so the balance is loaded
            // by onResume when the user returns rather than through onActivityResult.
            case R.id.linear_sign_in:

                Intent intent5 = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent5);

                break;

            case R.id.linear_register:

                Intent intent6 = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(intent6);

                break;

            default:
                break;
        }
    }


    /**
     * The period is given in seconds and converted to milliseconds, e.g. 3 becomes 3000 ms; the
     * initial delay of 0 makes the first tick run at once.
     */
    public void pageSwitcher(int seconds) {
        timer = new Timer();
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000);
    }

    /**
     * TimerTask runs on the Timer's background thread, so each tick hands its ViewPager work to
     * the UI thread via runOnUiThread.
     */
    class RemindTask extends TimerTask {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // With jsonLengh = 3 the ticks show pages 0, 1 and 2, the fourth tick only
                    // resets page to 0 (the pager stays on 2), and the fifth shows page 0 again;
                    // while jsonLengh is 0 every tick just keeps page at 0.
                    if (page == jsonLengh) {

                        page = 0;

                    } else if (page < jsonLengh) {

                        // Post-increment shows the current index first and then advances it for
                        // the next tick.
                        viewPager.setCurrentItem(page++);
                    }
                }
            });
        }
    }


//==================================================================================================

    private void makeJsonBannerList() {

        showpDialog();

        JsonArrayRequest ordersRequest = new JsonArrayRequest("https://laundry-service.example/LaundryWebserviceTest/WebService/OfferImage",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG, response.toString());

                        // The count is taken from the raw response before parsing, so it equals
                        // the number of banner entries only if every element parses.
                        jsonLengh = response.length();

                        hidepDialog();

                        // The response is turned into a string, passed through Method.replaceNull
                        // and parsed again, so the loop below reads the cleaned text rather than
                        // the original array.
                        String jsonResponse = Method.replaceNull(response.toString());

                        try {

                            JSONArray array = new JSONArray(jsonResponse);

                            for (int i = 0; i < array.length(); i++) {

                                JSONObject jsonObject = array.getJSONObject(i);

                                Banner banner = new Banner();

                                // An entry with a missing or JSON-null Path is still added as a
                                // Banner, just without an image set, so a fully parsed response
                                // gives one list item per array element.
                                if (jsonObject.has("Path") && !jsonObject.isNull("Path")) {

                                    banner.setBanner_image(jsonObject.getString("Path"));
                                }

                                // bannerList is never cleared here; the request runs once per
                                // onCreate, so items accumulate only across repeated calls.
                                bannerList.add(banner);
                            }

                        } catch (final JSONException e) {

                            e.printStackTrace();

                            Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        // notifyDataSetChanged and the indicator rebuild run even after a
                        // JSONException, so the pager shows whatever banners were added before the
                        // failure.
                        bAdapter.notifyDataSetChanged();

                        // Recreates one dot per banner and selects the first, because the dots
                        // created at setViewPager time were for an empty list.
                        mIndicator.createIndicators(bannerList.size(), 0);

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                hidepDialog();
                handleVolleyError(error);
            }

        });

        // Adding request to request queue
        ordersRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy above sets a 30000 ms timeout with 0 retries, so one timeout goes
        // straight to handleVolleyError; the same policy is used for every request in this class.
        AppController.getInstance().addToRequestQueue(ordersRequest);
    }


    /**
     * Inner, non-static class so it can use LAYOUT_INFLATER_SERVICE; it reads the list it was
     * given directly, so getCount follows bannerList as it grows.
     */
    public class BannerViewPagerAdapter extends PagerAdapter {

        private Context context;
        private List<Banner> bannersItems;
        private LayoutInflater inflater;
        /**
         * Taken from AppController at construction, although images are loaded with Glide in
         * instantiateItem.
         */
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();

        public BannerViewPagerAdapter(Context context, List<Banner> bannersItems) {

            this.context = context;
            this.bannersItems = bannersItems;
        }

        @Override
        public int getCount() {

            return bannersItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {

            // instantiateItem returns the inflated row root, and both this method and destroyItem
            // cast that object to LinearLayout, so the root of row_banner must stay a
            // LinearLayout.
            return view == ((LinearLayout) obj);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Declare Variables
            ImageView image;

            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            final View itemView = inflater.inflate(R.layout.row_banner, container, false);

            // Locate the ImageView in row_banner.xml
            image = (ImageView) itemView.findViewById(R.id.banner_image);

            // An empty path is passed to Glide unchanged, with default_image as the error
            // drawable; any other path is trimmed and appended to the server's base folder below.
            if (bannersItems.get(position).getBanner_image().equals("")) {

                Glide.with(context).load(bannersItems.get(position).getBanner_image())
                        .error(R.drawable.default_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .into(image);

            } else {

                // the stored path has the form "<prefix>~<relative path>", or is the relative path alone
                String splits = bannersItems.get(position).getBanner_image().substring(bannersItems.get(position).getBanner_image().indexOf("~") + 1);

                // indexOf returns -1 when there is no '~', so substring(0) keeps the whole path;
                // for example "x~img/b1.jpg" becomes "img/b1.jpg". Both branches cache on disk and
                // use default_image as the error drawable.
                Glide.with(context).load("https://laundry-service.example/laundry_box/" + splits)
                        .error(R.drawable.default_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .into(image);

            }

            // Add row_banner.xml to ViewPager
            ((ViewPager) container).addView(itemView);

            return itemView;
        }

        /**
         * Removes the same view that instantiateItem added, so the pager can recycle pages as the
         * user swipes.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Remove row_banner.xml from ViewPager
            ((ViewPager) container).removeView((LinearLayout) object);

        }
    }

//=======================================USER_BALANCE===========================================

    private void getWalletBalance() {

        // The customer id comes from the locally stored user row; it is captured here and sent as
        // the custId form field by getParams.
        String clientUserId = db.getUserDetails().get("userId");

        StringRequest testRequest = new StringRequest(Request.Method.POST,
                "https://laundry-service.example/LaundryWebserviceTest/WebService/GetBalance", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    // getString throws JSONException if either key is missing; that is caught
                    // below, and the wallet text and SingleTon are then left unchanged.
                    String balanceValue = jsonObject.getString("Balance");
                    String rewardPointValue = jsonObject.getString("Reward");

                    // An empty string counts as zero; any other non-numeric text throws
                    // NumberFormatException, which shares the catch with JSON errors.
                    if (balanceValue.equals("")) {

                        getBalance = 0;

                    } else {

                        getBalance = Float.parseFloat(balanceValue);
                    }

                    if (rewardPointValue.equals("")) {

                        rewardPoint = 0;

                    } else {

                        rewardPoint = Float.parseFloat(rewardPointValue);
                    }

                    // Stores the parsed values in SingleTon so other screens can read the latest
                    // balance and reward points without refetching.
                    SingleTon.getInstance().setBalance(getBalance);
                    SingleTon.getInstance().setRewardPoint(rewardPoint);

                    // Locale.ENGLISH keeps Latin digits and a dot separator even when the app runs
                    // in Arabic; for example "5.25" parses to 5.25 and displays as "OMR 5.250".
                    wallet_balance.setText("OMR " + String.format(Locale.ENGLISH,
                            "%.3f", getBalance));

                    // Repeats the logged-in tile layout from onCreate, so the tiles switch right
                    // after a login that happened while this activity was already open.
                    linear_profile.setVisibility(View.GONE);
                    linear_wallet.setVisibility(View.VISIBLE);
                    linear_sign_in.setVisibility(View.GONE);
                    linear_register.setVisibility(View.GONE);

                    // The other-device check runs only after a successful balance parse, so a
                    // failed balance request or parse skips it.
                    checkOtherLogin();

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();

                    Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                handleVolleyError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("custId", clientUserId);

                return params;
            }
        };

        // Adding request to request queue
        testRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets the queue identify this request by name, here "req_wallet_balance".
        AppController.getInstance().addToRequestQueue(testRequest, "req_wallet_balance");
    }

//=====================================================LOGOUT from OTHER DEVICE==================================

    private void checkOtherLogin() {

        // The server identifies the account by the stored mobile number and compares it with the
        // DeviceToken sent below.
        String clientMobileNo = db.getUserDetails().get("mobile");

        StringRequest testRequest = new StringRequest(Request.Method.POST,
                "https://laundry-service.example/LaundryWebserviceTest/WebService/Home", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    int status = jsonObject.getInt("Status");
                    String message = jsonObject.getString("Msg");

                    // Status 2 means the account is active on another device; any other status,
                    // and the Msg value, are ignored here.
                    if (status == 2) {

                        logoutUser();

                        Toast.makeText(getApplicationContext(), getString(R.string.logged_other_device), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                handleVolleyError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("MobileNo", clientMobileNo);

                // When no Firebase token has been stored yet, a fixed literal is sent instead, so
                // DeviceToken always carries a value.
                if (regTokenId != null) {

                    params.put("DeviceToken", regTokenId);

                } else {

                    params.put("DeviceToken", "asd");
                }

                return params;
            }
        };

        // Adding request to request queue
        testRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(testRequest, "req_logout");
    }

    private void makeJsonDropAllList() {

        // Clearing the cached response first means makeJsonGetServiceCharge sees either this run's
        // data or nothing, since a failed or empty response leaves no cache entry.
        dataStorePref.removeDropResponse();

        showpDialog();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                "https://laundry-service.example/LaundryWebserviceTest/WebService/DropDown", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // Only a non-empty object is cached; an empty one shows the not-found toast
                // instead.
                if (response != null && response.length() > 0) {

                    Log.d(TAG, response.toString());

                    hidepDialog();

                    // The whole response is cached as a string so makeJsonGetServiceCharge can
                    // read Company.ServiceCharge later without another request.
                    dataStorePref.setDropResponse(response.toString());


                    try {

                        // A missing Company object or message key throws JSONException, which is
                        // only logged; the pickup and booking messages then keep their earlier
                        // SingleTon values.
                        JSONObject jsonObject = response.getJSONObject("Company");

                        SingleTon.getInstance().setRuleMsg(jsonObject.getString("PickupMsg"));
                        SingleTon.getInstance().setBookingMsg(jsonObject.getString("BookingMsg"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    hidepDialog();

                    Toast.makeText(getApplicationContext(), getString(R.string.not_data_found), Toast.LENGTH_SHORT).show();
                }

                // The terms request is chained after the drop-down response is handled, whether or
                // not it had data, but it is not started from the error listener.
                getTermsCondition();

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                hidepDialog();

                handleVolleyError(error);

            }
        });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_drop_all_list");
    }

    //--------------------------------Terms and Condition-----------------------------------------------------

    private void getTermsCondition() {

        // Shows the shared dialog again, since the drop-down handler has just hidden it before
        // starting this request.
        showpDialog();

        StringRequest testRequest = new StringRequest(Request.Method.POST,
                "https://laundry-service.example/LaundryWebserviceTest/WebService/GetTermsAndCondition", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hidepDialog();

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    String data = jsonObject.getString("Data");

                    // Wraps the server's HTML fragment in a full document with justified text; the
                    // result is kept in webViewText for dialogTermsCondition to load into its
                    // WebView.
                    String startString = "<html><body style=\"text-align:justify;\">";
                    String endString = "</body></html>";

                    webViewText = startString + data;
                    webViewText += endString;


                } catch (JSONException e) {
                    e.printStackTrace();

                    Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                hidepDialog();

                handleVolleyError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                // Sends the current app language code, so the terms text comes back in the
                // language the UI is shown in.
                params.put("Language", LocaleHelper.getLanguage(getApplicationContext()));

                Log.d(TAG, params.toString());
                return params;
            }
        };

        // Adding request to request queue
        testRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(testRequest, "req_terms_of_service");
    }

    /**
     * First step of the box booking flow: option 1 opens HomeActivity to pick items with a charge,
     * and option 2 clears the local item table and continues to the delivery-type dialog through
     * makeJsonGetServiceCharge.
     */
    private void dialogCount() {

        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.dialog_count);
        dialog.setCancelable(false);

        TextView dialog_confirm_title = (TextView) dialog.findViewById(R.id.dialog_confirm_title);

        // From Lollipop on, the layout's own title view is shown; older versions use the dialog
        // window title and hide the layout's view so the title does not appear twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            dialog_confirm_title.setVisibility(View.VISIBLE);

        } else {

            dialog.setTitle(getString(R.string.select_count_by));
            dialog_confirm_title.setVisibility(View.GONE);
        }

        RadioGroup radio_confirm = (RadioGroup) dialog.findViewById(R.id.radio_confirm);
        final RadioButton radio1 = (RadioButton) dialog.findViewById(R.id.radio1);
        final RadioButton radio2 = (RadioButton) dialog.findViewById(R.id.radio2);
        TextView text_cancel = (TextView) dialog.findViewById(R.id.text_cancel);
        TextView text_save = (TextView) dialog.findViewById(R.id.text_save);

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        text_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Save does nothing but show a toast until a radio button is checked, and the
                // dialog cannot be cancelled from outside, so only cancel or a valid save closes
                // it.
                if (radio1.isChecked()) {

                    dialog.dismiss();

                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);

                    intent.putExtra("selectType", "boxWithCharge");
                    startActivity(intent);

                } else if (radio2.isChecked()) {

                    dialog.dismiss();

                    // Clears any items left in the local table so the without-charge booking
                    // starts empty.
                    db.deleteAllItems();

                    makeJsonGetServiceCharge();

                } else {

                    Toast.makeText(getApplicationContext(), getString(R.string.select_count_by), Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    private void makeJsonGetServiceCharge() {

        // Reads the response cached by makeJsonDropAllList; if that request failed, no cached
        // value is stored and the parse below is skipped.
        String drop = Method.replaceNull(dataStorePref.getDropResponse());

        if (drop != null && drop.length() > 0) {

            try {

                JSONObject jsonObject = new JSONObject(drop);

                if (jsonObject.has("Company") && !jsonObject.isNull("Company")) {

                    JSONObject object = jsonObject.getJSONObject("Company");

                    // When Company or ServiceCharge is missing, getServiceCharge keeps its
                    // previous value, which starts at 0; an empty string sets it to 0, and
                    // unparsable text is caught and logged.
                    if (object.has("ServiceCharge") && !object.isNull("ServiceCharge")) {

                        String serviceCharge = object.getString("ServiceCharge");

                        if (serviceCharge.equals("")) {

                            getServiceCharge = 0;

                        } else {

                            getServiceCharge = Float.parseFloat(serviceCharge);
                        }
                    }
                }

            } catch (JSONException | NullPointerException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The delivery dialog opens whatever the parse outcome, so the booking flow continues even
        // without a service charge.
        dialogCustomerDriver();
    }

    /**
     * Second step of the without-charge flow: both options open FillUpDetailsActivity in add mode
     * with selectType "boxWithoutCharge", differing only in the deliveryType extra, "Customer" or
     * "Driver".
     */
    private void dialogCustomerDriver() {

        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.dialog_customer_driver);
        dialog.setCancelable(false);

        TextView dialog_confirm_title = (TextView) dialog.findViewById(R.id.dialog_confirm_title);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            dialog_confirm_title.setVisibility(View.VISIBLE);

        } else {

            dialog.setTitle(getString(R.string.select_delivery_type));
            dialog_confirm_title.setVisibility(View.GONE);
        }

        RadioGroup radio_confirm = (RadioGroup) dialog.findViewById(R.id.radio_confirm);
        final RadioButton radio1 = (RadioButton) dialog.findViewById(R.id.radio1);
        final RadioButton radio2 = (RadioButton) dialog.findViewById(R.id.radio2);
        TextView text_cancel = (TextView) dialog.findViewById(R.id.text_cancel);
        TextView text_save = (TextView) dialog.findViewById(R.id.text_save);

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        text_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (radio1.isChecked()) {

                    dialog.dismiss();

                    Intent intent = new Intent(MainActivity.this, FillUpDetailsActivity.class);
                    intent.putExtra("deliveryType", "Customer");
                    intent.putExtra("addEdit", "add");
                    // The float is sent as a string, so a total of 0 arrives as "0.0".
                    intent.putExtra("grandTotal", String.valueOf(grandTotal));

                    intent.putExtra("selectType", "boxWithoutCharge");
                    startActivity(intent);

                } else if (radio2.isChecked()) {

                    dialog.dismiss();

                    Intent intent = new Intent(MainActivity.this, FillUpDetailsActivity.class);
                    intent.putExtra("deliveryType", "Driver");
                    intent.putExtra("addEdit", "add");
                    intent.putExtra("grandTotal", String.valueOf(grandTotal));

                    intent.putExtra("selectType", "boxWithoutCharge");
                    startActivity(intent);

                } else {

                    Toast.makeText(getApplicationContext(), getString(R.string.select_delivery_type), Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * Shows the terms HTML built by getTermsCondition; save opens TopUpActivity for result 102
     * only once the checkbox is ticked, and onActivityResult then refreshes the balance.
     */
    private void dialogTermsCondition(final String webViewText) {

        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.dialog_terms_condition);
        dialog.setCancelable(false);

        TextView dialog_confirm_title = (TextView) dialog.findViewById(R.id.dialog_confirm_title);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            dialog_confirm_title.setVisibility(View.VISIBLE);

        } else {

            dialog.setTitle(getString(R.string.terms_of_service));
            dialog_confirm_title.setVisibility(View.GONE);
        }

        WebView webView = (WebView) dialog.findViewById(R.id.webView);
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkBox);
        TextView terms_condition = (TextView) dialog.findViewById(R.id.terms_condition);
        TextView text_cancel = (TextView) dialog.findViewById(R.id.text_cancel);
        TextView text_save = (TextView) dialog.findViewById(R.id.text_save);

        // Script execution is turned off before the server's HTML is loaded, so the terms are
        // rendered as static content.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.loadData(webViewText, "text/html; charset-8", "utf-8");

        // The string resource is parsed as HTML so any markup in it is styled rather than shown as
        // raw tags.
        terms_condition.setText(Html.fromHtml(getString(R.string.terms_conditions)));

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });


        text_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without the checkbox ticked, save leaves the dialog open and shows a long toast
                // asking the user to accept.
                if (checkBox.isChecked()) {

                    dialog.dismiss();

                    Intent intent = new Intent(getApplicationContext(), TopUpActivity.class);
                    startActivityForResult(intent, 102);


                } else {

                    Toast.makeText(getApplicationContext(), getString(R.string.select_tc), Toast.LENGTH_LONG).show();
                }

            }
        });

        dialog.show();
    }


    /**
     * Maps each Volley error type to a toast and always hides the progress dialog; error types not
     * listed are only logged.
     */
    private void handleVolleyError(VolleyError error) {

        // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested before
        // the NetworkError branch to get the timeout message; ServerError shows the same text as
        // AuthFailureError.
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

            VolleyLog.d(TAG, "Error: " + error.getMessage());

            hidepDialog();
        }
    }

    @Override
    public void onBackPressed() {

        // On the second press within the window, finishAffinity closes every activity in this
        // task, not only this one.
        if (doubleBackToExitPressedOnce) {

            super.onBackPressed();

            //this will clear all activities in the backstack
            this.finishAffinity();

            return;
        }

        // The first press only arms the flag and shows the hint, so it does not leave the screen.
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.touch_again_to_exit), Toast.LENGTH_SHORT).show();

        // The Handler is bound to the main thread's looper, so the flag is reset on the same
        // thread that reads it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    //=========================================USER--------LOGOUT===================================

    private void logoutUser() {

        // Session flag, stored user row, local items and cached preferences are all cleared before
        // the restart, so the new MainActivity builds the logged-out tile layout and skips the
        // balance fetch.
        session.setLogin(false);
        db.deleteUsers();
        db.deleteAllItems();
        dataStorePref.clearData();

        // Starts a fresh home screen before finishing, so the user lands on the signed-out state
        // rather than leaving the app.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);

        // finishAffinity then closes any other activities in the task, so back cannot return to
        // screens that still assume a logged-in user.
        finish();

        //this will clear all activities in the backstack
        this.finishAffinity();
    }
}
