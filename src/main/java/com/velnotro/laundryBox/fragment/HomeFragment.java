package com.velnotro.laundryBox.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.activity.NewSubCategoryActivity;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.method.Method;
import com.velnotro.laundryBox.model.MainCategory;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;
import com.velnotro.laundryBox.recycleview.RecyclerItemClickListener;
import com.velnotro.laundryBox.volley.AppController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private static String TAG = HomeFragment.class.getSimpleName();

    //Error / no data message
    TextView volly_error;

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

    private ArrayList<MainCategory> itemsArrayList = new ArrayList<MainCategory>();
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    MainCategoryAdapter mAdapter;

    /**
     * Takes no arguments, so the fragment needs no Bundle and can be recreated through the empty
     * constructor below.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // SQLite database handler
        db = new SQLiteDatabaseHandler(getActivity());
        // Session Manager
        session = new SessionManager(getActivity());
        // Connection detector class
        cd = new ConnectionDetector(getActivity());
        // Progress Dialog
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getString(R.string.please_wait_loading));
        // Not cancelable, so the user cannot dismiss it. It stays up until hidepDialog is called
        // from a response or error path, or when the view goes.
        pDialog.setCancelable(false);

        //shared preferences
        dataStorePref = new DataStore(getActivity());

        //Error / no data message
        volly_error = (TextView) view.findViewById(R.id.volly_errors);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_by_main_category_list);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MainCategoryAdapter(getActivity(), itemsArrayList);
        // Turns off the list's own nested scrolling so it moves together with its scrolling
        // parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        //manage click of recyclerview item
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Check if user is connected to Internet
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(getActivity(), getString(R.string.connection_error),
                            getString(R.string.connection_error_msg), false);

                } else {
                    // Internet connection is present
                    String pId = ((TextView) view.findViewById(R.id.item_id)).getText().toString();
                    String pEnglishTitle = itemsArrayList.get(position).getItem_title(); // item_title shows the Arabic one in Arabic
                    String pArabicTitle = ((TextView) view.findViewById(R.id.item_arabic_title)).getText().toString();

                    Log.d(TAG, pId);
                    Log.d(TAG, pEnglishTitle);
                    Log.d(TAG, pArabicTitle);

                    // The extra keys "mainItemId", "mainItemName" and "mainItemArabicName" are
                    // what NewSubCategoryActivity receives. Renaming them here breaks that
                    // hand-off.
                    Intent intent = new Intent(getActivity(), NewSubCategoryActivity.class);
                    intent.putExtra("mainItemId", pId);
                    intent.putExtra("mainItemName", pEnglishTitle);
                    intent.putExtra("mainItemArabicName", pArabicTitle);
                    startActivity(intent);
                }
            }
        }));

        //Volley Json Request using JsonObjectRequest
        makeJsonDropAllList();

        return view;
    }

    // The screen's request and progress dialog go with its view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppController.getInstance().getRequestQueue().cancelAll(this);
        hidepDialog();
    }

    /*------------------------Start showing and hiding Progress Dailog ------------------------------ */
    // method for showing progress dialog
    private void showpDialog() {
        // The guard keeps repeated calls from showing the dialog twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    // method for hiding progress dialog
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
    /*------------------------End showing and hiding Progress Dailog ------------------------------ */

    //====================================GET DROP CATEGORY SERVER DATA START=====================================================//
    // Creating volley request obj
    private void makeJsonDropAllList() {
        // Cleared before the request so that whatever is read back from the preferences afterwards
        // comes from this response. InfoFragment's share action also reads this stored value.
        dataStorePref.removeDropResponse();
        showpDialog();
        JsonObjectRequest movieReq = new JsonObjectRequest("https://laundry-service.example/LaundryWebserviceTest/WebService/DropDown",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both an empty object ({} has length 0) and a null response count as no
                        // data and only show a toast, so the list keeps its previous contents.
                        if (response != null && response.length() > 0) {
                            //Print Response
                            Log.d(TAG, response.toString());
                            //hide progress dialog
                            hidepDialog();
                            //Set Data in Shared Preferences
                            dataStorePref.setDropResponse(response.toString());
                            //make json main category list to show in first home fragment
                            makeJsonMainCategoryList();
                        } else {
                            //hide progress dialog
                            hidepDialog();
                            Toast.makeText(getActivity(), getString(R.string.not_data_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //hide progress dialog
                hidepDialog();
                // handleVolleyError calls hidepDialog again. That is harmless because hidepDialog
                // checks isShowing first.
                handleVolleyError(error);
            }
        });

        //30 s timeout, no retries
        movieReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue, tagged with this screen for onDestroyView
        AppController.getInstance().getRequestQueue().add(movieReq.setTag(this));
    }

    /**
     * Rebuilds the list from the stored response. A "Data" array with no entries shows the no-data
     * message instead of rows.
     */
    private void makeJsonMainCategoryList() {
        //get response from prefs
        String responseStr = Method.replaceNull(dataStorePref.getDropResponse());

        if (responseStr != null && responseStr.length() > 0) {
            try {
                //clear array list contain data
                itemsArrayList.clear();

                JSONObject reader = new JSONObject(responseStr);
                if (reader.has("Data") && !reader.isNull("Data")) {
                    JSONArray jsonArray = reader.getJSONArray("Data");
                    if (jsonArray.length() > 0) {
                        //visible volly_error gone when data get from server
                        volly_error.setVisibility(View.GONE);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            MainCategory category = new MainCategory();

                            //get Main Category id
                            if (object.has("Id") && !object.isNull("Id")) {
                                category.setItem_id(object.getString("Id"));
                            }
                            //get Main Category image
                            if (object.has("Imagepath") && !object.isNull("Imagepath")) {
                                category.setItem_image(object.getString("Imagepath"));
                            }
                            //get Main Category name
                            if (object.has("CategoryName") && !object.isNull("CategoryName")) {
                                category.setItem_title(object.getString("CategoryName"));
                            }

                            //get Main Category description
                            if (object.has("Description") && !object.isNull("Description")) {
                                category.setItem_description(object.getString("Description"));
                            }

                            //get Main Category arabic name
                            if (object.optString("CategoryNameArabic").equals("")) {
                                category.setItem_arabic_title(object.getString("CategoryName"));
                            } else {
                                category.setItem_arabic_title(object.getString("CategoryNameArabic"));
                            }

                            //get Main Category arabic description
                            if (object.optString("DescriptionArabic").equals("")) {
                                category.setItem_arabic_description(object.getString("Description"));
                            } else {
                                category.setItem_arabic_description(object.getString("DescriptionArabic"));
                            }

                            itemsArrayList.add(category);
                        }
                    } else {
                        //set volly error visible
                        volly_error.setVisibility(View.VISIBLE);
                        volly_error.setText(getString(R.string.not_data_found));
                    }
                    //notify recyclerview adapter if item in recycler view is update or add
                    mAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    //====================================GET DROP CATEGORY SERVER DATA END=====================================================//

    // Method to handle Errors
    private void handleVolleyError(VolleyError error) {
        // Timeout and no-connection errors share one message. Every branch hides the dialog, so no
        // error type leaves it on screen.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_timeout), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_auth_failure), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ServerError) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_auth_failure), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof NetworkError) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ParseError) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_parser), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else {
            // Errors that match none of the types above show their raw message in the toast.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            //======Show Volley Error=====
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    /**
     * The adapter keeps a reference to the fragment's itemsArrayList rather than a copy. Any
     * change to that list must be followed by a notify call.
     */
    private class MainCategoryAdapter extends RecyclerView.Adapter<MainCategoryAdapter.ViewHolder> {

        Context context;
        ArrayList<MainCategory> items;

        public MainCategoryAdapter(Context context, ArrayList<MainCategory> itemsArrayList) {
            this.context = context;
            this.items = itemsArrayList;
        }

        @Override
        public MainCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_main_category, viewGroup, false);
            return new MainCategoryAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MainCategoryAdapter.ViewHolder viewHolder, int position) {

            final MainCategory category = items.get(position);

            //for load image
            Glide.with(context).load(category.getItem_image())
                    .error(R.drawable.default_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter().into(viewHolder.item_image);

            //set Main category id
            viewHolder.item_id.setText(category.getItem_id());

            //For arabic or english title and description
            if (LocaleHelper.getLanguage(context).equals("ar")) {
                //set Main category arabic title and description
                viewHolder.item_title.setText(category.getItem_arabic_title());
                viewHolder.item_description.setText(category.getItem_arabic_description());
            } else {
                //set Main category english title and description
                viewHolder.item_title.setText(category.getItem_title());
                viewHolder.item_description.setText(category.getItem_description());
            }

            //set Main category arabic name
            viewHolder.item_arabic_title.setText(category.getItem_arabic_title());

            // For convert arrow in Arabic Language
            if (LocaleHelper.getLanguage(getActivity()).equals("ar")) {
                // Mirrors the row arrow for the right-to-left layout. Rows bound while the
                // language is not "ar" keep their rotation as it is.
                viewHolder.imageA.setRotation(180);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * item_id and item_arabic_title hold data for the click handler in addition to being
         * display fields.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            //Main Category Data Find By Id
            ImageView item_image, imageA;
            TextView item_id, item_title, item_arabic_title, item_description;

            public ViewHolder(View itemView) {
                super(itemView);

                //Main Category Data From Recycle View
                item_image = (ImageView) itemView.findViewById(R.id.item_image);
                imageA = (ImageView) itemView.findViewById(R.id.imageA);
                item_id = (TextView) itemView.findViewById(R.id.item_id);
                item_title = (TextView) itemView.findViewById(R.id.item_title);
                item_arabic_title = (TextView) itemView.findViewById(R.id.item_arabic_title);
                item_description = (TextView) itemView.findViewById(R.id.item_description);
            }
        }
    }
}
