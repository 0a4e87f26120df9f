/*
 * Shows the order cart kept in the local SQLite handler, lets the user change quantities or delete
 * rows, and leads on to delivery details. onCreate reads the service charge from the cached drop
 * response, then allCartData fills the shared cardProductList from the database and sums
 * grandTotal. The adapter edits rows through the same database and calls allCartData again, so the
 * list and footer are always rebuilt from stored rows. Tapping next checks connectivity, the
 * minimum pickup charge, login and, for "boxWithCharge", the wallet balance in SingleTon. It then
 * opens a Customer/Driver dialog that starts FillUpDetailsActivity. A login started here returns
 * with code 101 and triggers a wallet balance fetch.
 */
package com.velnotro.laundryBox.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.SingleTon;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.LoginActivity;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.method.Method;
import com.velnotro.laundryBox.model.CartProduct;
import com.velnotro.laundryBox.model.Items;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;
import com.velnotro.laundryBox.volley.AppController;
import com.yarolegovich.lovelydialog.LovelySaveStateHandler;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddItemsActivity extends ActionBarActivity implements OnClickListener {
	// Log tag
	private static String TAG = AddItemsActivity.class.getSimpleName();
	AlertDialogManager alert = new AlertDialogManager();
	ConnectionDetector cd;

	private ProgressDialog pDialog;
	Toolbar mToolbar;
	Button cart_next;
	TextView service_charge, all_total, volly_error;
	FrameLayout layout_cart_next;
	RecyclerView.Adapter mAdapter;
	RecyclerView mRecyclerView;
	RecyclerView.LayoutManager mLayoutManager;
	/**
	 * This one list instance is handed to CartProductAdapter, and allCartData clears and refills
	 * it in place, so the adapter always sees the current rows without being recreated.
	 */
	private List<CartProduct> cardProductList = new ArrayList<>();
	private SQLiteDatabaseHandler db;
	private SessionManager session;
	Context context = this;

	/**
	 * getServiceCharge is parsed from the cached response and copied into serviceCharge, which is
	 * only displayed. grandTotal is the sum of stored item totals without the service charge; it
	 * drives the minimum and wallet checks and is passed on as an extra. getBalance and
	 * rewardPoint come from the balance web call.
	 */
	float getServiceCharge, getBalance, rewardPoint, serviceCharge, grandTotal;
	/**
	 * addEdit is set to "add" in onCreate and only forwarded. selectType comes from the launching
	 * intent, and onClick calls equals on it once the user is logged in, so callers must supply
	 * it.
	 */
	String addEdit, selectType;
	private DataStore dataStorePref;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with the saved language so resources load in that language before
		// any view is inflated.
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleHelper.onAttach(this);
		setContentView(R.layout.add_items_activity);
		db = new SQLiteDatabaseHandler(getApplicationContext());
		session = new SessionManager(getApplicationContext());
		cd = new ConnectionDetector(AddItemsActivity.this);
		// The progress dialog cannot be cancelled by the user; it is shown only while the wallet
		// balance request runs.
		pDialog = new ProgressDialog(AddItemsActivity.this);
		pDialog.setMessage(getString(R.string.please_wait_loading));
		pDialog.setCancelable(false);
		dataStorePref = new DataStore(getApplicationContext());
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.my_orders));
		addEdit = "add";
		selectType = getIntent().getStringExtra("selectType");
		layout_cart_next = (FrameLayout) findViewById(R.id.layout_cart_next);
		service_charge = (TextView) findViewById(R.id.service_charge);
		all_total = (TextView) findViewById(R.id.all_total);
		volly_error = (TextView) findViewById(R.id.volly_errors);
		cart_next = (Button) findViewById(R.id.cart_next);
		// For Arabic the arrow drawable is placed on the left of the next button instead of the
		// layout default.
		if (LocaleHelper.getLanguage(AddItemsActivity.this).equals("ar")) {
			cart_next.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_white, 0, 0, 0);
		}
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_add_to_cart);
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(AddItemsActivity.this);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mAdapter = new CartProductAdapter(AddItemsActivity.this, cardProductList);
		mRecyclerView.setNestedScrollingEnabled(false);
		mRecyclerView.setAdapter(mAdapter);
		// Must run before the cart is shown, because allCartData copies getServiceCharge; this
		// method calls allCartData itself when it finishes.
		makeJsonGetServiceCharge();
		cart_next.setOnClickListener(this);
	}

	private void makeJsonGetServiceCharge() {
		/* Service Charge Section */
		String getResponse = Method.replaceNull(dataStorePref.getDropResponse());
		if (getResponse != null && getResponse.length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(getResponse);
				if (jsonObj.has("Company") && !jsonObj.isNull("Company")) {
					JSONObject jsonCompany = jsonObj.getJSONObject("Company");
					if (jsonCompany.has("ServiceCharge") && !jsonCompany.isNull("ServiceCharge")) {
						if (jsonCompany.getString("ServiceCharge").equals("")) {
							getServiceCharge = 0;
						} else {
							getServiceCharge = Float.parseFloat(jsonCompany.getString("ServiceCharge"));
						}
					}
				}
			} catch (JSONException | NullPointerException | NumberFormatException e) {
				e.printStackTrace();
			}
		}
		allCartData();
	}

	/**
	 * Rebuilds the visible cart from the database on every call: it shows the empty message and
	 * hides the next bar when no rows exist, otherwise it refills the list and refreshes the
	 * adapter.
	 */
	private void allCartData() {
		cardProductList.clear();
		List<Items> allItemsClothes = db.getAllItemsClothes();
		if (allItemsClothes.isEmpty()) {
			layout_cart_next.setVisibility(View.GONE);
			volly_error.setVisibility(View.VISIBLE);
			volly_error.setText(getString(R.string.no_item_in_order));
		} else {
			layout_cart_next.setVisibility(View.VISIBLE);
			volly_error.setVisibility(View.GONE);
			for (Items tt : allItemsClothes) {
				CartProduct feedItem = new CartProduct(
						tt.getItem_generateCode(), tt.getItem_main_id(), tt.getItem_main_name(), tt.getItem_main_arabic_name(),
						tt.getItem_type(), tt.getItem_arabic_type(),
						tt.getItem_code(), tt.getItem_name(), tt.getItem_arabic_name(),
						tt.getItem_qty(), tt.getItem_price(), tt.getItem_total_price());
				cardProductList.add(feedItem);
			}
			mAdapter.notifyDataSetChanged();
		}
		// The footer uses each row's stored total price, not price times quantity. For example,
		// stored totals 1.500 and 2.250 give grandTotal 3.750, shown as "OMR 3.750".
		List<Float> itemPrice = new ArrayList<>();
		for (Items tt : allItemsClothes) {
			itemPrice.add(tt.getItem_total_price());
		}
		serviceCharge = getServiceCharge;
		grandTotal = Method.ListUtil.sum(itemPrice);
		// Formatting with Locale.ENGLISH keeps Western digits and a dot decimal separator even
		// when the app runs in Arabic.
		service_charge.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", serviceCharge));
		all_total.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", grandTotal));
	}

	@Override
	public void onClick(View v) {
		// The checks run in a fixed order: connectivity, then minimum charge, then login, then
		// wallet (only for "boxWithCharge"), and only then the delivery dialog.
		int i = v.getId();
		if (i == R.id.cart_next) {
			if (!cd.isConnectingToInternet()) {
				alert.showAlertDialog(AddItemsActivity.this, getString(R.string.connection_error),
						getString(R.string.connection_error_msg), false);
			} else {
				/* Minimum Charge Section */
				double minimumPickupCharge = 0;
				// This read has no replaceNull wrapper, so the null and length test is what guards
				// the parse.
				String getDropResponse = dataStorePref.getDropResponse();
				if (getDropResponse != null && getDropResponse.length() > 0) {
					try {
						JSONObject jsonObject = new JSONObject(getDropResponse);
						if (jsonObject.has("Company") && !jsonObject.isNull("Company")) {
							JSONObject jsonCompany = jsonObject.getJSONObject("Company");
							if (jsonCompany.has("Minimum_Pickup_Charges") && !jsonCompany.isNull("Minimum_Pickup_Charges")) {
								// If the value is absent or not numeric, minimumPickupCharge stays
								// 0 and the minimum check always passes.
								minimumPickupCharge = jsonCompany.getDouble("Minimum_Pickup_Charges");
							}
						}
					} catch (JSONException | NullPointerException | NumberFormatException e) {
						e.printStackTrace();
					}
				}
				// Example: grandTotal 2.0 against a minimum of 3.0 shows the message with "3.0"
				// and stops here.
				if (grandTotal < minimumPickupCharge) {
					Toast.makeText(AddItemsActivity.this, getString(R.string.min_amount_check) + " " + minimumPickupCharge, Toast.LENGTH_SHORT).show();
				} else {
					if (!session.isLoggedIn()) {
						Intent in = new Intent(AddItemsActivity.this, LoginActivity.class);
						// Request code 101 is matched in onActivityResult. A successful login only
						// fetches the balance, so the user taps next again to continue.
						startActivityForResult(in, 101);
					} else {
						if (selectType.equals("boxWithCharge")) {
							/* wallet Section */
							float wallet_balance = SingleTon.getInstance().getBalance();
							if (grandTotal > wallet_balance) {
								Toast.makeText(AddItemsActivity.this, getString(R.string.wallet_condition) + " "
										+ String.format(Locale.ENGLISH, "%.3f", wallet_balance), Toast.LENGTH_SHORT).show();
							} else {
								dialogCustomerDriver();
							}
						} else {
							dialogCustomerDriver();
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a non-cancellable dialog; only the Cancel text closes it. Save with a radio choice
	 * starts FillUpDetailsActivity with the delivery type, addEdit, grandTotal and selectType.
	 */
	private void dialogCustomerDriver() {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_customer_driver);
		dialog.setCancelable(false);
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_confirm_title);
		// From Lollipop on, the layout's own title view is shown; older versions use the window
		// title and hide that view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			dialogTitle.setVisibility(View.VISIBLE);
		} else {
			dialog.setTitle(getString(R.string.select_delivery_type));
			dialogTitle.setVisibility(View.GONE);
		}

		RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_confirm);
		final RadioButton radio1 = (RadioButton) dialog.findViewById(R.id.radio1);
		final RadioButton radio2 = (RadioButton) dialog.findViewById(R.id.radio2);

		TextView textCancel = (TextView) dialog.findViewById(R.id.text_cancel);
		TextView textSave = (TextView) dialog.findViewById(R.id.text_save);

		textCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		textSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (radio1.isChecked()) {
					Intent dialogEdit = new Intent(AddItemsActivity.this, FillUpDetailsActivity.class);
					dialogEdit.putExtra("deliveryType", "Customer");
					dialogEdit.putExtra("addEdit", addEdit);
					// grandTotal travels as String.valueOf(float), so 3.75f becomes "3.75" and not
					// the three-decimal text shown on screen.
					dialogEdit.putExtra("grandTotal", String.valueOf(grandTotal));
					dialogEdit.putExtra("selectType", selectType);
					startActivity(dialogEdit);
				} else if (radio2.isChecked()) {
					Intent dialogEdit = new Intent(AddItemsActivity.this, FillUpDetailsActivity.class);
					dialogEdit.putExtra("deliveryType", "Driver");
					dialogEdit.putExtra("addEdit", addEdit);
					dialogEdit.putExtra("grandTotal", String.valueOf(grandTotal));
					dialogEdit.putExtra("selectType", selectType);
					startActivity(dialogEdit);
				} else {
					Toast.makeText(context, getString(R.string.select_delivery_type), Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Method to show Progress bar
	 */
	private void showpDialog() {
		// The isShowing guards make repeated show or hide calls harmless. The error path hides the
		// dialog both in the listener and again in handleVolleyError.
		if (!pDialog.isShowing()) {
			pDialog.show();
		}
	}

	/**
	 * Method to hide Progress bar
	 */
	private void hidepDialog() {
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	/**
	 * Posts the user id from the local user details as custId and reads Balance and Reward from
	 * the JSON reply. An empty string is stored as 0, and "12.500" becomes 12.5. Both values go
	 * into SingleTon for the wallet check in onClick.
	 */
	private void getWalletBalance() {
		HashMap<String, String> user = db.getUserDetails();
		final String clientUserId = user.get("userId");

		// Tag used to cancel the request
		String tag_string_req = "req_wallet_balance";
		showpDialog();

		StringRequest strReq = new StringRequest(Request.Method.POST, "https://laundry.example/LaundryWebserviceTest/WebService/GetBalance",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						hidepDialog();
						try {
							JSONObject jObj = new JSONObject(response);
							// get balance
							String balance = jObj.getString("Balance");
							String reward = jObj.getString("Reward");
							if(balance.equals("")){
								getBalance = 0;
							}else {
								getBalance = Float.parseFloat(balance);
							}
							if(reward.equals("")){
								rewardPoint = 0;
							}else {
								rewardPoint = Float.parseFloat(reward);
							}

							SingleTon.getInstance().setBalance(getBalance);
							SingleTon.getInstance().setRewardPoint(rewardPoint);
						} catch (JSONException | NumberFormatException e) {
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
				params.put("custId", clientUserId);
				return params;
			}
		};

		// Timeout is 30000 ms with 0 retries and backoff 1.0, so the POST is sent once and waits
		// up to 30 seconds.
		strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}

	private void handleVolleyError(VolleyError error) {
		// NoConnectionError is a subclass of NetworkError in Volley, so it has to be tested before
		// NetworkError to get the timeout message. ServerError reuses the auth failure text.
		if (error instanceof TimeoutError || error instanceof NoConnectionError) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.error_timeout), Toast.LENGTH_SHORT).show();
			hidepDialog();
		} else if (error instanceof AuthFailureError) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.error_auth_failure), Toast.LENGTH_SHORT).show();
			hidepDialog();
		} else if (error instanceof ServerError) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.error_auth_failure), Toast.LENGTH_SHORT).show();
			hidepDialog();
		} else if (error instanceof NetworkError) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.error_network), Toast.LENGTH_SHORT).show();
			hidepDialog();
		} else if (error instanceof ParseError) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.error_parser), Toast.LENGTH_SHORT).show();
			hidepDialog();
		} else {
			// Any other error type is logged under TAG and its raw message is shown.
			VolleyLog.d(TAG, "Error: " + error.getMessage());
			Toast.makeText(getApplicationContext(),
					error.getMessage(), Toast.LENGTH_SHORT).show();
			hidepDialog();
		}
	}

	/**
	 * Binds each CartProduct to a row with Arabic or default names. Plus and minus write the new
	 * quantity and total back through the database handler under the same generate code, and
	 * delete removes the row by that code. Each change ends in allCartData, so the footer and list
	 * come from the database again.
	 */
	public class CartProductAdapter extends RecyclerView.Adapter<CartProductAdapter.ViewHolder> {

		/**
		 * Serves as the key under which LovelySaveStateHandler saves and restores the delete
		 * dialog's state.
		 */
		private static final int ID_STANDARD_DIALOG = R.id.text_delete;
		private LovelySaveStateHandler saveStateHandler;
		private List<CartProduct> cartProductsItems;
		private Context context;

		{
			saveStateHandler = new LovelySaveStateHandler();
		}

		public CartProductAdapter(Context context, List<CartProduct> cartProductsItems) {
			this.context = context;
			// Keeps the reference it is given, not a copy, so the activity's refills of that list
			// are what this adapter shows.
			this.cartProductsItems = cartProductsItems;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.row_add_to_cart, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position) {
			final CartProduct cartProduct_List = cartProductsItems.get(position);
			if (LocaleHelper.getLanguage(context).equals("ar")) {
				holder.cart_item_type.setText(cartProduct_List.getCart_item_arabic_type());
				holder.cart_item_name.setText(cartProduct_List.getCart_item_arabic_name());
			} else {
				holder.cart_item_type.setText(cartProduct_List.getCart_item_type());
				holder.cart_item_name.setText(cartProduct_List.getCart_item_name());
			}
			holder.cart_product_count.setText(String.valueOf(cartProduct_List.getCart_item_qty()));

			holder.cart_item_price.setText("OMR " + String.format(Locale.ENGLISH,
					"%.3f", cartProduct_List.getCart_item_price()) + " * " + cartProduct_List.getCart_item_qty());
			// The row total is recomputed here as price times quantity, for example 0.750 * 4 =
			// 3.000, while the footer sums stored totals.
			final float getTotalPrice = (cartProduct_List.getCart_item_price()) * (cartProduct_List.getCart_item_qty());
			holder.cart_item_total_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", getTotalPrice));

			// minteger is reset from the model on every bind. It is the holder's last known
			// quantity, used by the button guards below.
			holder.minteger = cartProduct_List.getCart_item_qty();
			holder.cal_max.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.minteger > 0) {
						// The next quantity is read from the displayed count rather than minteger.
						// For example, "3" becomes 4.
						holder.minteger = Integer.parseInt(holder.cart_product_count.getText().toString().trim()) + 1;
						holder.cart_product_count.setText("" + holder.minteger);
						holder.cart_item_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f",
								cartProduct_List.getCart_item_price()) + " * " + holder.minteger);
						float getTotalPrice = (cartProduct_List.getCart_item_price()) * (holder.minteger);
						holder.cart_item_total_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", getTotalPrice));
						// Persists the new quantity with the recomputed total under the same
						// generate code. allCartData then reloads the list and footer from
						// whatever the database holds.
						db.addAllItemsClothes(new Items(cartProduct_List.getCart_item_generateCode(), cartProduct_List.getCart_item_main_id(),
								cartProduct_List.getCart_item_main_name(), cartProduct_List.getCart_item_main_arabic_name(),
								cartProduct_List.getCart_item_type(),
								cartProduct_List.getCart_item_arabic_type(),
								cartProduct_List.getCart_item_code(),
								cartProduct_List.getCart_item_name(),
								cartProduct_List.getCart_item_arabic_name(),
								holder.minteger, cartProduct_List.getCart_item_price(), getTotalPrice));
						allCartData();
					}
				}
			});

			holder.cal_min.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Minus only acts above 1, so it never takes a row below quantity 1. For
					// example, 2 becomes 1, and at 1 nothing happens; the delete text is the way
					// to remove a row.
					if (holder.minteger > 1) {
						holder.minteger = Integer.parseInt(holder.cart_product_count.getText().toString().trim()) - 1;
						holder.cart_product_count.setText("" + holder.minteger);
						holder.cart_item_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f",
								cartProduct_List.getCart_item_price()) + " * " + holder.minteger);
						float getTotalPrice = (cartProduct_List.getCart_item_price()) * (holder.minteger);
						holder.cart_item_total_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", getTotalPrice));
						db.addAllItemsClothes(new Items(cartProduct_List.getCart_item_generateCode(), cartProduct_List.getCart_item_main_id(),
								cartProduct_List.getCart_item_main_name(), cartProduct_List.getCart_item_main_arabic_name(),
								cartProduct_List.getCart_item_type(),
								cartProduct_List.getCart_item_arabic_type(),
								cartProduct_List.getCart_item_code(),
								cartProduct_List.getCart_item_name(),
								cartProduct_List.getCart_item_arabic_name(),
								holder.minteger, cartProduct_List.getCart_item_price(), getTotalPrice));
						allCartData();
					}
				}
			});

			holder.text_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showStandardDialog();
				}

				private void showStandardDialog() {
					new LovelyStandardDialog(context)
							.setTopColorRes(R.color.indigo)
							.setButtonsColorRes(R.color.darkDeepOrange)
							.setIcon(R.drawable.ic_delete_forever)
							.setTitle(R.string.item_title)
							.setInstanceStateHandler(ID_STANDARD_DIALOG, saveStateHandler)
							.setMessage(R.string.delete_message_des)
							.setPositiveButton(android.R.string.ok, new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Only the generate code is passed, so that code alone
									// identifies the stored row to delete.
									db.deleteOneItemsClothes(new Items(cartProduct_List.getCart_item_generateCode()));
									// The row is dropped from the list at the position captured at
									// bind time and the adapter is told. allCartData then clears
									// and reloads the same list from the database.
									cartProductsItems.remove(position);
									notifyItemRemoved(position);
									notifyItemRangeChanged(position, cartProductsItems.size());
									allCartData();
								}
							})
							.setNegativeButton(android.R.string.no, null)
							.show();
				}
			});

		}

		@Override
		public int getItemCount() {
			return cartProductsItems.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			/**
			 * Quantity shown in this row; it is compared against 0 and 1 before each plus or
			 * minus.
			 */
			int minteger;
			public TextView cart_item_name, cart_item_type, cart_item_price, cart_item_total_price, text_delete,
					cal_min, cal_max, cart_product_count;

			public ViewHolder(View itemView) {
				super(itemView);
				cart_item_name = (TextView) itemView.findViewById(R.id.cart_item_name);
				cart_item_type = (TextView) itemView.findViewById(R.id.cart_item_type);
				cart_item_price = (TextView) itemView.findViewById(R.id.cart_item_price);
				cart_item_total_price = (TextView) itemView.findViewById(R.id.cart_item_total_price);
				text_delete = (TextView) itemView.findViewById(R.id.text_delete);
				cal_min = (TextView) itemView.findViewById(R.id.cal_min);
				cal_max = (TextView) itemView.findViewById(R.id.cal_max);
				cart_product_count = (TextView) itemView.findViewById(R.id.cart_product_count);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 is the login request from onClick. If login finishes without a result intent, data
		// is null and the NullPointerException from getStringExtra is caught, so no balance is
		// fetched.
		if (requestCode == 101) {
			try {
				if (data.getStringExtra("loginSuccess") != null) {
					// Fetching the balance right after login fills SingleTon before the user taps
					// next again and reaches the wallet check.
					getWalletBalance();
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home arrow behaves like the back button.
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
