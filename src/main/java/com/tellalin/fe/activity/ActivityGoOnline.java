/*
 * Shows the offline home screen and takes the user online. When the launching intent carries
 * "first" set to "true", it asks the server whether the installed version name is accepted; if it
 * is not, a dialog sends the user to the store listing and closes this screen. Tapping the
 * go-online button checks connectivity and sends the current GPS fix with state "active". On
 * success it marks the stored login details "active" and calls syncDataWithServer, which copies
 * the server's orders into the local database and then opens the order list. The progress dialog
 * pd spans both network calls and is dismissed by the failure callbacks, the null-body branch and
 * the end of the sync.
 */
package com.tellalin.fe.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tellalin.fe.R;
import com.tellalin.fe.activity.customcomponent.LoggedInAbstractActivity;
import com.tellalin.fe.activity.customcomponent.ui_ToastMessage;
import com.tellalin.fe.gps.GPSFetcherSingleton;
import com.tellalin.fe.orm.ObjectConverterUtils;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.orm.model.OrderDetail;
import com.tellalin.fe.preference.PreferenceManager;
import com.tellalin.fe.retrofit.api.ApiClient;
import com.tellalin.fe.retrofit.response.model.Object_Response_Login_User_Detail;
import com.tellalin.fe.retrofit.response.model.Object_Response_Order_Detail;
import com.tellalin.fe.retrofit.response.model.SyncOrderResponse;
import com.tellalin.fe.retrofit.response.model.VersionDetail;
import com.tellalin.fe.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivityGoOnline extends LoggedInAbstractActivity {

    /**
     * Both hold this activity, so the anonymous callbacks and listeners can pass it without
     * writing ActivityGoOnline.this.
     */
    private final Activity curr_activity = this;
    private final Context curr_context = this;
    /**
     * Built at the end of onCreate. goOnline only runs from a button click after that, so pd
     * exists by the time it is shown.
     */
    ProgressDialog pd;
    ui_ToastMessage obj_toast = ui_ToastMessage.getInstance();
    ApiClient obj_api = ApiClient.getInstance();
    // gps
    double longitude = 0.0;
    /**
     * Both start at 0.0 and are what the drawer's sign-out entry passes to CommonUtils.signOut.
     */
    double latitude = 0.0;
    private TextView feNameView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_online);
        initLoggedInAbstractActivity();
        // Must run before the greeting below reads name.
        setName();

        feNameView = (TextView) findViewById(R.id.name);
        feNameView.setText("Hello " + this.name);
        makeDrawer(curr_activity, "Active Orders");

        // The version check runs only for a "first" extra equal to "true", ignoring case. A
        // missing extra or any other value skips it.
        if (getIntent().hasExtra("first")) {
            if (getIntent().getStringExtra("first").equalsIgnoreCase("true")) {
                try {
                    // Reads the versionName of this installed package. If the package lookup
                    // throws NameNotFoundException, the catch below prints it and the check is
                    // skipped.
                    String currentApiVersion = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;

                    obj_api.getApi().getVersion(CommonUtils.getFeID(), currentApiVersion, new Callback<VersionDetail>() {
                        @Override
                        public void success(VersionDetail versionDetail, Response response) {
                            // The reply can arrive after the screen has started finishing, and
                            // building a dialog on a finishing activity must be avoided.
                            if (!ActivityGoOnline.this.isFinishing()) {
                                // A false status means the server rejects this version. A true
                                // status leaves the screen as it is.
                                if (!versionDetail.getStatus()) {
                                    new AlertDialog.Builder(ActivityGoOnline.this)
                                            .setTitle("Update Alert")
                                            .setMessage("Please update to the latest version of the App")
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://market.android.com/search?q=pname:com.tellalin.fe"));
                                                    startActivity(goToMarket);
                                                    // Finishing after launching the store means the user
                                                    // does not land back on this screen on return.
                                                    ActivityGoOnline.this.finish();
                                                }
                                            }).show();
                                }
                            }
                        }

                        // A failed version check is ignored, so a network error never blocks going
                        // online.
                        @Override
                        public void failure(RetrofitError retrofitError) {
                        }
                    });
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        RelativeLayout btn = (RelativeLayout) findViewById(R.id.go_online);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOnline();
            }
        });

        // Created here but shown only inside goOnline. It stays open across the go-online call and
        // the following sync.
        pd = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
    }

    @Override
    public void setName() {
        // Serializes the stored login details back to JSON and reads data.name and
        // data.employee_code. For example {"data":{"name":"Ravi","employee_code":"E7"}} sets name
        // "Ravi" and employeeCode "E7". A missing key throws JSONException, which is printed. Any
        // field not reached keeps its previous value.
        String login_details = new Gson().toJson(PreferenceManager.getLoginDetails());
        try {
            JSONObject data = new JSONObject(login_details).getJSONObject("data");
            name = data.getString("name");
            employeeCode = data.getString("employee_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean customOnTouch(View child, MotionEvent motionEvent, RecyclerView recyclerView, GestureDetector mGestureDetector) {

        // Acts only when a drawer row was hit and the gesture detector consumed the event. It then
        // returns true. Position 1 does nothing because this is the current screen. Position 2
        // opens history with active "no". Position 3 only toasts. Position 4 signs out.
        if (child != null && mGestureDetector.onTouchEvent(motionEvent)) {
            Drawer.closeDrawers();

            if (recyclerView.getChildAdapterPosition(child) == 1) {
                // nothing to do for this entry
            } else if (recyclerView.getChildAdapterPosition(child) == 2) {
                Intent intent = new Intent(curr_context, HistoryTabActivity.class);
                intent.putExtra("active", "no");
                startActivity(intent);
                finish();
            } else if (recyclerView.getChildAdapterPosition(child) == 3) {
                Toast.makeText(curr_context, "You are already offline !!", Toast.LENGTH_LONG).show();
            } else if (recyclerView.getChildAdapterPosition(child) == 4) {
                CommonUtils.signOut(curr_context, curr_activity, latitude, longitude);
            }
            return true;
        }
        return false;
    }

    private void syncDataWithServer() {
        // Downloads every order the server has for this FE id. It then always navigates to the
        // order list on success, even when no orders came back.
        ApiClient.getInstance()
                .getApi(getApplicationContext())
                .getAllOrderToSync(CommonUtils.getFeID(), new Callback<SyncOrderResponse>() {
                    OrmDaoSingleton singleton = OrmDaoSingleton.getInstance();

                    @Override
                    public void success(SyncOrderResponse syncOrderResponse, Response response) {
                        // A null data list skips the copy loop but still falls through to the
                        // navigation below.
                        if (syncOrderResponse.data != null) {
                            for (Object_Response_Order_Detail each : syncOrderResponse.data) {
                                OrderDetail orderDetailRest = new OrderDetail();
                                try {
                                    // Each response order is copied into a fresh OrderDetail and
                                    // stored through updateOrCreateOrder with false. An exception
                                    // on one order is logged and the loop continues with the next.
                                    ObjectConverterUtils.assignValue(each, orderDetailRest);
                                    CommonUtils.updateOrCreateOrder(orderDetailRest, false);
                                } catch (Exception e) {
                                    Log.e("PICKING_FE_APP--", "" + e.getMessage());
                                }

                            }
                        }
                        // The list screen receives first=true. finish() removes this offline
                        // screen from the back stack.
                        Intent intent = new Intent(curr_context, OrderDetailListActivity.class);
                        intent.putExtra("first", "true");
                        startActivity(intent);
                        finish();
                        pd.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        pd.dismiss();
                        // On failure the user stays here, and can tap go online again to retry the
                        // whole sequence.
                        Toast.makeText(getApplicationContext(), "Sync failed! Check Internet Connection !!  " + retrofitError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void goOnline() {
        // With no connection, only a toast is shown and the progress dialog is never opened.
        if (!CommonUtils.isActiveToInternet(curr_context)) {
            Toast.makeText(curr_context, "Please connect to the internet", Toast.LENGTH_LONG).show();
        } else {
            pd.setMessage("Loading. Please wait...");
            pd.show();
            // Set after show(), so back presses cannot close the dialog while the requests run.
            pd.setCancelable(false);

            // The latitude, longitude and accuracy of the singleton's current location are each
            // sent as strings.
            String lat = String.valueOf(GPSFetcherSingleton.getInstance().getLocation().getLatitude());
            String _long = String.valueOf(GPSFetcherSingleton.getInstance().getLocation().getLongitude());
            String acc = String.valueOf(GPSFetcherSingleton.getInstance().getLocation().getAccuracy());
            // Sends state "active" and the current epoch milliseconds as a string, for example
            // "1700000000000".
            obj_api.getApi(curr_context).GoOnline(CommonUtils.getFeID(), lat, _long, acc, "active", String.valueOf(System.currentTimeMillis()),
                    new Callback<Object_Response_Login_User_Detail>() {
                        @Override
                        public void success(Object_Response_Login_User_Detail object_response_login_user_detail, Response response) {
                            if (object_response_login_user_detail != null) {
                                try {
                                    // change state in profile
                                    JSONObject obj = new JSONObject(new Gson().toJson(PreferenceManager.getLoginDetails()));
                                    // The stored object is round-tripped through Gson and
                                    // JSONObject so that only data.state is changed to "active".
                                    // It is then converted back for saving.
                                    obj.getJSONObject("data").put("state", "active");
                                    try {
                                        // The timestamp is saved before the updated login details.
                                        // A failure in either save is printed and does not stop
                                        // the sync below.
                                        PreferenceManager.saveCurrentTimeInMillis();
                                        PreferenceManager.saveLoginDetails(new Gson().fromJson(obj.toString(), Object_Response_Login_User_Detail.class));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    syncDataWithServer();
                                } catch (Throwable t) {
                                }
                            } else {
                                // A null response body closes the progress dialog and shows a toast.
                                pd.dismiss();
                                obj_toast.makeToast(curr_activity, "No response from the server");
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            // The Retrofit error message is shown as is, then the dialog is closed
                            // so the button can be used again.
                            obj_toast.makeToast(curr_activity, retrofitError.getMessage());
                            pd.dismiss();
                        }
                    });
        }
    }
}
