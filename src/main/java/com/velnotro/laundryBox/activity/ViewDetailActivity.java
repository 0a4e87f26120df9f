/*
 * Shows the line items and totals of one booking received as a JSON string in the "showItems"
 * intent extra, without any network request. onCreate parses that string once:
 * BookingMst.ServiceCharge sets serviceCharge, and each BookingDtl entry becomes a CartProduct in
 * cardProductList. allTotal then adds the line totals and the service charge into the grand-total
 * label. CartProductAdapter renders the same list, choosing Arabic or default names by the current
 * LocaleHelper language.
 */
package com.velnotro.laundryBox.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.method.Method;
import com.velnotro.laundryBox.model.CartProduct;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewDetailActivity extends ActionBarActivity {

    private static String TAG = ViewDetailActivity.class.getSimpleName();
    AlertDialogManager alert = new AlertDialogManager();
    Toolbar mToolbar;
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    ConnectionDetector cd;
    private ProgressDialog pDialog;
    RecyclerView.Adapter mAdapter;
    private List<CartProduct> cardProductList = new ArrayList<>();
    private SessionManager session;
    private SQLiteDatabaseHandler db;
    private DataStore dataStorePref;
    TextView service_charge, all_total;
    String showItems;
    /**
     * Both values stay at the float default of 0 unless set. So a booking with no ServiceCharge
     * adds nothing to the total.
     */
    float grandTotal, serviceCharge;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper before any resources load, so strings and
        // layouts resolve in the chosen language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(ViewDetailActivity.this);
        setContentView(R.layout.view_detail_activity);

        db = new SQLiteDatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        cd = new ConnectionDetector(ViewDetailActivity.this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        pDialog.setCancelable(false);
        dataStorePref = new DataStore(getApplicationContext());


        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.order_details));


        Intent intent = getIntent();
        showItems = intent.getStringExtra("showItems");

        service_charge = (TextView) findViewById(R.id.service_charge);
        all_total = (TextView) findViewById(R.id.all_total);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_add_to_cart);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter shares cardProductList by reference; rows added during parsing appear after
        // the notifyDataSetChanged call below.
        mAdapter = new CartProductAdapter(this, cardProductList);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        try {

            // The whole parse sits in one try block. A JSONException, for example a missing
            // ItemQty, stops parsing at that point but keeps the items already added, and allTotal
            // still runs on them.
            JSONObject jsonObject1 = new JSONObject(Method.replaceNull(showItems));

            if (jsonObject1.has("BookingMst") && !jsonObject1.isNull("BookingMst")) {

                JSONObject jsonObject = jsonObject1.getJSONObject("BookingMst");

                if (jsonObject.has("ServiceCharge") && !jsonObject.isNull("ServiceCharge")) {

                    // An empty ServiceCharge string is mapped to 0 because Float.parseFloat("")
                    // would throw NumberFormatException, which this try block does not catch.
                    if (jsonObject.getString("ServiceCharge").equals(""))
                        serviceCharge = 0;
                    else
                        serviceCharge = Float.parseFloat(jsonObject.getString("ServiceCharge"));

                    // The service-charge label is only set when the key is present and not null;
                    // otherwise it keeps its layout text.
                    service_charge.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", serviceCharge));

                }

            }
            if (jsonObject1.has("BookingDtl") && !jsonObject1.isNull("BookingDtl")) {

                JSONArray jsonArray = jsonObject1.getJSONArray("BookingDtl");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    CartProduct product = new CartProduct();

                    // The untranslated Service value is stored as the item type, while the next
                    // line picks the display alternative.
                    String itemServiceType = object.getString("Service");

                    // optString returns "" both for a missing key and an empty value. So either
                    // case falls back to the default Service text, and likewise ItemName for the
                    // item name below.
                    String service = object.optString("ArabicServiceName").equals("")
                            ? object.getString("Service") : object.getString("ArabicServiceName");

                    String arabicItem = object.optString("ArabicItemName").equals("")
                            ? object.getString("ItemName") : object.getString("ArabicItemName");

                    String itemName = object.getString("ItemName");
                    int itemQty = object.getInt("ItemQty");
                    // ItemRate and Amount are read with getString and parsed, which accepts both
                    // numeric and quoted numbers in the JSON. The line total comes from Amount and
                    // is not recomputed from rate times quantity.
                    float itemRate = Float.parseFloat(object.getString("ItemRate"));
                    float itemTotalRate = Float.parseFloat(object.getString("Amount"));


                    product.setCart_item_type(itemServiceType);
                    product.setCart_item_arabic_type(service);
                    product.setCart_item_name(itemName);
                    product.setCart_item_arabic_name(arabicItem);
                    product.setCart_item_qty(itemQty);
                    product.setCart_item_price(itemRate);
                    product.setCart_item_total_price(itemTotalRate);

                    cardProductList.add(product);

                }

                // The adapter is notified once after all rows are added, not per item.
                mAdapter.notifyDataSetChanged();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        allTotal();

    }

    /*
    *Calculate All Item Total
    */
    private void allTotal() {

        // The line totals are collected and summed by Method.ListUtil.sum, then the service charge
        // is added. For example, items of 1.500 and 2.250 with a 0.500 charge show "OMR 4.250".
        List<Float> price = new ArrayList<>();
        for (CartProduct ct : cardProductList) {
            price.add(ct.getCart_item_total_price());
        }

        grandTotal = Method.ListUtil.sum(price);

        grandTotal = grandTotal  + serviceCharge;

        all_total.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", grandTotal));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The Up arrow behaves like Back.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Product Adapter Cart
     */

    public class CartProductAdapter extends RecyclerView.Adapter<CartProductAdapter.ViewHolder> {

        /**
         * This is the activity's cardProductList itself, so it must not be replaced after
         * construction.
         */
        private List<CartProduct> cartProductsItems;
        private Context context;

        public CartProductAdapter(Context context, List<CartProduct> cartProductsItems) {
            this.context = context;
            this.cartProductsItems = cartProductsItems;
        }

        @Override
        public CartProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_to_cart, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CartProductAdapter.ViewHolder holder, int position) {

            final CartProduct item = cartProductsItems.get(position);

            // linearFirst is hidden on every bind, so that part of row_add_to_cart never shows on
            // this screen.
            holder.linearFirst.setVisibility(View.GONE);

            // Only the language code "ar" selects the Arabic type and name; any other language
            // uses the default fields.
            if (LocaleHelper.getLanguage(context).equals("ar")) {
                holder.cart_item_type.setText(item.getCart_item_arabic_type());
                holder.cart_item_name.setText(item.getCart_item_arabic_name());
            } else {
                holder.cart_item_type.setText(item.getCart_item_type());
                holder.cart_item_name.setText(item.getCart_item_name());
            }

            // This shows the unit rate and quantity. For example, a rate of 1.5 with quantity 3
            // reads "OMR 1.500 * 3".
            holder.cart_item_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", item.getCart_item_price()) + " * " + item.getCart_item_qty());


            float total_price = item.getCart_item_total_price();
            holder.cart_item_total_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", total_price));

        }

        @Override
        public int getItemCount() {
            return cartProductsItems.size();
        }


        /**
         * The holder caches the row's four text views and the hidden linearFirst container.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView cart_item_name, cart_item_type, cart_item_price, cart_item_total_price;
            LinearLayout linearFirst;

            public ViewHolder(View itemView) {
                super(itemView);
                cart_item_name = (TextView) itemView.findViewById(R.id.cart_item_name);
                cart_item_type = (TextView) itemView.findViewById(R.id.cart_item_type);
                cart_item_price = (TextView) itemView.findViewById(R.id.cart_item_price);
                cart_item_total_price = (TextView) itemView.findViewById(R.id.cart_item_total_price);
                linearFirst = (LinearLayout) itemView.findViewById(R.id.linearFirst);

            }
        }

    }

}
