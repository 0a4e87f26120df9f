/*
 * Shows the price list's main categories as a two-column grid, built from a JSON response already
 * held in DataStore rather than fetched here. onCreate wires the toolbar, the grid and a tap
 * listener, then calls makeJsonMainCategoryList, which refills itemsArrayList. The adapter holds
 * that same list instance, so one notifyDataSetChanged call makes the new rows appear. A tap reads
 * the category id from the tapped row and opens NewPriceListSubCategoryActivity with it. The
 * network is checked only at tap time, because building the grid itself needs no connection.
 */
package com.velnotro.laundryBox.frag_to_activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.method.Method;
import com.velnotro.laundryBox.model.MainCategory;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;
import com.velnotro.laundryBox.recycleview.GridSpacingItemDecoration;
import com.velnotro.laundryBox.recycleview.RecyclerItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPricingListActivity extends ActionBarActivity {
    Toolbar mToolbar;
    ConnectionDetector cd;
    /**
     * Shows the connection error dialog when a tap happens while offline.
     */
    AlertDialogManager alert = new AlertDialogManager();
    private static String TAG = HomeActivity.class.getSimpleName();
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    MainCategoryAdapter mAdapter;
    private SessionManager session;
    TextView volly_error;

    /**
     * The single list behind the grid. It is handed by reference to MainCategoryAdapter, so it
     * must be cleared and refilled in place and never reassigned, or the adapter would keep
     * showing the old list.
     */
    private ArrayList<MainCategory> itemsArrayList = new ArrayList<>();
    private DataStore dataStorePref;
    private ProgressDialog pDialog;
    private SQLiteDatabaseHandler db;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the language LocaleHelper has stored,
        // before any string or layout is loaded.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_new_pricing_list);

        db = new SQLiteDatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        cd = new ConnectionDetector(NewPricingListActivity.this);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        pDialog.setCancelable(false);

        dataStorePref = new DataStore(getApplicationContext());

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.price_list));

        volly_error = (TextView) findViewById(R.id.volly_errors);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_main_category_list);
        // Fixed size is allowed here because changes to the list contents do not resize the
        // RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new GridLayoutManager(NewPricingListActivity.this, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        int spanCount = 2;
        // dpToPx(0) is 0 pixels at any density, so the decoration adds no gap between cells;
        // includeEdge only matters once spacing is non-zero.
        int spacing = dpToPx(0);
        boolean includeEdge = true;
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new MainCategoryAdapter(NewPricingListActivity.this, itemsArrayList);
        // Nested scrolling is turned off so that an enclosing scroll container in the layout, if
        // there is one, handles the scrolling.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The id is only used to open the next screen, so the connection is
                        // checked here rather than when the grid is built.
                        if (!cd.isConnectingToInternet()) {
                            alert.showAlertDialog(NewPricingListActivity.this, getString(R.string.connection_error),
                                    getString(R.string.connection_error_msg), false);
                        } else {
                            // The id comes from the row's item_id TextView, which onBindViewHolder
                            // fills for every row, so the row layout must keep that view for taps
                            // to work.
                            TextView mItemIdView = (TextView) view.findViewById(R.id.item_id);
                            String mItemId = mItemIdView.getText().toString();
                            Log.d(TAG, mItemId);
                            Intent intent = new Intent(getApplicationContext(), NewPriceListSubCategoryActivity.class);
                            // The next screen reads the category id under the key "mainItemId".
                            intent.putExtra("mainItemId", mItemId);
                            startActivity(intent);
                        }
                    }
                }));

        // Runs last, after the adapter is attached, so the notifyDataSetChanged it triggers
        // reaches a RecyclerView that is already set up.
        makeJsonMainCategoryList();
    }

    private int dpToPx(int dp) {
        // Converts dp to whole pixels using the screen density; for example, 8 dp at density 2.0
        // gives 16 px.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    // Builds the visible main categories from the stored drop response
    private void makeJsonMainCategoryList() {
        // The stored response is passed through Method.replaceNull before the null and length
        // checks. If the response is empty, the list and the error text are left as they are.
        String dropResponse = Method.replaceNull(dataStorePref.getDropResponse());

        if (dropResponse != null && dropResponse.length() > 0) {
            try {
                // Clears the shared list before parsing, so calling this again rebuilds the grid
                // instead of adding duplicate rows.
                itemsArrayList.clear();
                JSONObject jsonObj = new JSONObject(dropResponse);
                // A missing or null Data key skips both the rows and the empty-data message.
                if (jsonObj.has("Data") && !jsonObj.isNull("Data")) {
                    JSONArray dataArray = jsonObj.getJSONArray("Data");
                    if (dataArray.length() > 0) {
                        volly_error.setVisibility(View.GONE);
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject responseObj = dataArray.getJSONObject(i);
                            MainCategory mCat = new MainCategory();

                            // Entries without an IsVisible flag, or with a null one, count as
                            // hidden and are skipped. A response whose entries are all hidden
                            // therefore leaves an empty grid and no message.
                            boolean isValid = false;
                            if (responseObj.has("IsVisible") && !responseObj.isNull("IsVisible"))
                                isValid = responseObj.getBoolean("IsVisible");
                            if (isValid) {
                                // Each field is set only when its key is present and not null, so
                                // a missing field keeps whatever default MainCategory gives it.
                                if (responseObj.has("Id") && !responseObj.isNull("Id"))
                                    mCat.setItem_id(responseObj.getString("Id"));
                                if (responseObj.has("Imagepath") && !responseObj.isNull("Imagepath"))
                                    mCat.setItem_image(responseObj.getString("Imagepath"));
                                if (responseObj.has("CategoryName") && !responseObj.isNull("CategoryName"))
                                    mCat.setItem_title(responseObj.getString("CategoryName"));
                                if (responseObj.has("Description") && !responseObj.isNull("Description"))
                                    mCat.setItem_description(responseObj.getString("Description"));

                                // An empty or missing Arabic name falls back to the English
                                // CategoryName, and so does the description.
                                if (responseObj.optString("CategoryNameArabic").equals(""))
                                    mCat.setItem_arabic_title(responseObj.getString("CategoryName"));
                                else
                                    mCat.setItem_arabic_title(responseObj.getString("CategoryNameArabic"));

                                if (responseObj.optString("DescriptionArabic").equals(""))
                                    mCat.setItem_arabic_description(responseObj.getString("Description"));
                                else
                                    mCat.setItem_arabic_description(responseObj.getString("DescriptionArabic"));

                                // Only visible entries are added, so a row's position in the grid
                                // can differ from its index in the Data array.
                                itemsArrayList.add(mCat);
                            }
                        }
                    } else {
                        volly_error.setVisibility(View.VISIBLE);
                        volly_error.setText(getString(R.string.not_data_found));
                    }
                    // Called only when the Data key holds a value, whether that is an array of
                    // rows or an empty array.
                    mAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                // A parse failure is only logged. Rows added before the failing entry stay in the
                // list, but without this notify they may not be drawn.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves the same as the system back button.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //Adapter Class
    private class MainCategoryAdapter extends RecyclerView.Adapter<MainCategoryAdapter.ViewHolder> {
        /**
         * The adapter's context is the activity, so Glide requests are tied to the activity's
         * lifecycle.
         */
        Context context;
        /**
         * Holds a reference to the activity's itemsArrayList, not a copy.
         */
        ArrayList<MainCategory> items;

        public MainCategoryAdapter(Context context, ArrayList<MainCategory> items) {
            this.context = context;
            this.items = items;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView item_image;
            /**
             * item_id is bound to the category id, and the activity's tap listener reads it back
             * from this view.
             */
            TextView item_title, item_id, item_description, item_arabic_title;

            public ViewHolder(View itemView) {
                super(itemView);
                item_image = (ImageView) itemView.findViewById(R.id.item_image);
                item_id = (TextView) itemView.findViewById(R.id.item_id);
                item_title = (TextView) itemView.findViewById(R.id.item_title);
                item_arabic_title = (TextView) itemView.findViewById(R.id.item_arabic_title);
                item_description = (TextView) itemView.findViewById(R.id.item_description);
            }
        }

        @Override
        public MainCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot set to false, so the RecyclerView itself adds the row to
            // the grid.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_main_category, parent, false);
            MainCategoryAdapter.ViewHolder viewHolder = new MainCategoryAdapter.ViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final MainCategoryAdapter.ViewHolder viewHolder, int position) {
            MainCategory item = items.get(position);

            // When the path is empty, the empty string is handed to Glide, which shows the
            // default_image error drawable in its place.
            if (item.getItem_image().equals(""))
                Glide.with(context)
                        .load(item.getItem_image())
                        .error(R.drawable.default_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .into(viewHolder.item_image);
            else
                Glide.with(context)
                        .load("https://images.example/laundry_box/" + item.getItem_image().substring(item.getItem_image().indexOf("~") + 1))
                        .error(R.drawable.default_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .into(viewHolder.item_image);
            viewHolder.item_id.setText(item.getItem_id());
            // Only the language code "ar" picks the Arabic title and description. Every other
            // language shows the English fields.
            if (LocaleHelper.getLanguage(context).equals("ar")) {
                viewHolder.item_title.setText(item.getItem_arabic_title());
                viewHolder.item_description.setText(item.getItem_arabic_description());
            }else {
                viewHolder.item_title.setText(item.getItem_title());
                viewHolder.item_description.setText(item.getItem_description());
            }
            // The Arabic title view is always filled, whatever the language. Because of the parse
            // fallback, it shows the English name when no Arabic one is given.
            viewHolder.item_arabic_title.setText(item.getItem_arabic_title());
        }

        @Override
        public int getItemCount() {
            // Counts only the visible categories that were parsed into the list.
            return items.size();
        }
    }
}
