/*
 * Shows a courier's active orders as a list, with header counts of active orders and of orders
 * finished today, and raises bottom popups for orders that still need acknowledging. Launch extras
 * (gcm_receive, uid, source) are read in onCreate and onNewIntent into flags that init consults on
 * every onResume to decide which popup to open first. The dialogs shown are tracked in dialogList
 * so onPause and onResume can dismiss them before init rebuilds them from the local store.
 * Accepting a popup saves the order through OrmDaoSingleton and refreshes the list. The refresh
 * menu item runs syncAll, which merges the server's order list into local storage before
 * redrawing.
 */
package com.tellalin.fe.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellalin.fe.R;
import com.tellalin.fe.activity.customcomponent.LoggedInAbstractActivity;
import com.tellalin.fe.activity.customcomponent.ui_ToastMessage;
import com.tellalin.fe.adapters.OrderListAdapter;
import com.tellalin.fe.notification.NotificationManager;
import com.tellalin.fe.orm.ObjectConverterUtils;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.orm.QueueSingleton;
import com.tellalin.fe.orm.model.Address;
import com.tellalin.fe.orm.model.OrderAssignDeliveryAddress;
import com.tellalin.fe.orm.model.OrderAssignPickupAddress;
import com.tellalin.fe.orm.model.OrderDetail;
import com.tellalin.fe.preference.PreferenceManager;
import com.tellalin.fe.retrofit.api.ApiClient;
import com.tellalin.fe.retrofit.response.model.Object_Response_Order_Detail;
import com.tellalin.fe.retrofit.response.model.SyncOrderResponse;
import com.tellalin.fe.retrofit.response.model.VersionDetail;
import com.tellalin.fe.services.gps.GPSRequestLocationService;
import com.tellalin.fe.utils.CommonUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Screen reached once logged in; the drawer, Drawer field, obj_api and
 * initLoggedInAbstractActivity come from LoggedInAbstractActivity.
 */
public class OrderDetailListActivity extends LoggedInAbstractActivity {

    /**
     * Shared by syncAll for the "Loading" message; shown before the request and dismissed in both
     * callbacks.
     */
    private ProgressDialog obj_progress_dialog;

    /**
     * Active orders last loaded by prepareOrderListView; the item click listener indexes into this
     * same list by position, so it must match the adapter's contents.
     */
    private List<OrderDetail> orderDetailList;
    private List<OrderDetail> finishedOrdersList;
    ListView list_orders;
    /**
     * Rebuilt on each prepareOrderListView call over the freshly loaded list rather than updated
     * in place.
     */
    private OrderListAdapter pendingRequestAdapter;
    /**
     * Uid of the order in the most recently built popup.
     */
    String orderId;

    TextView tv_order_id, tv_store_name, tv_store_address, tv_client_name,
            tv_client_address, tv_order_value, payment_type, tv_title, tv_purchase_value, tv_buttonText;

    /**
     * Uid from the launch intent; when the gcm_receive extra was "true", init opens this order's
     * popup first and skips it in the unaccepted-order loop.
     */
    String uid = null;
    int flag = 0;
    ui_ToastMessage obj_toast = ui_ToastMessage.getInstance();
    private TextView active_orders, finished_orders;
    double latitude = 0, longitude = 0;

    private Activity curr_activity = this;
    private Context curr_context = this;
    TextView login_time_text, title;
    private Dialog dialog;
    private Intent gpsRequestIntent;
    TextView msg, msg1, msg2;
    ImageView compass;
    // boolean that manages exit from HomeScreen
    private boolean backPressedToExitOnce = false;

    /**
     * Every popup built here is added before it is shown, so clearPopup can dismiss all of them at
     * once.
     */
    private List<Dialog> dialogList = new ArrayList<>();
    /**
     * Intent extra keys read by commonIntentHandle; INTENT_KEY_UID is also used when opening a
     * status screen from the list.
     */
    public static final String INTENT_KEY_GCM_RECEIVE = "gcm_receive";
    public static final String INTENT_KEY_SOURCE = "source";
    public static final String INTENT_KEY_UID = "uid";

    /**
     * True only while an incoming intent carried gcm_receive equal to "true"; cleared again once
     * its popup is accepted.
     */
    private boolean isFromGCM = false;
    /**
     * At most one of these four is true after setSource; showReturnPopup's accept handler clears
     * them all together.
     */
    private boolean isAssigned = false;
    private boolean isNDR = false;
    private boolean isReassigned = false;
    private boolean isCancelled = false;

    /**
     * Runs the update check only when the launch intent carries "first" set to "true"
     * (case-insensitive). It sends the courier id and the installed versionName to getVersion; a
     * false status opens a store search and finishes the activity, while a failed request or a
     * missing package entry is ignored.
     */
    private void versionChecking(){
        if (getIntent().hasExtra("first") && getIntent().getStringExtra("first").equalsIgnoreCase("true") ) {
            try {
                PackageInfo packageInfo = getApplicationContext()
                        .getPackageManager()
                        .getPackageInfo(getApplicationContext().getPackageName(), 0);

                String currentApiVersion = packageInfo.versionName;

                obj_api.getApi().getVersion(
                        CommonUtils.getFeID(),
                        currentApiVersion,
                        new Callback<VersionDetail>() {
                            @Override
                            public void success(VersionDetail response, Response response2) {
                                // isFinishing guards against attaching a dialog to an activity
                                // that is already closing, since the response arrives
                                // asynchronously.
                                if (!isFinishing() && !response.getStatus()) {
                                    new AlertDialog.Builder(OrderDetailListActivity.this)
                                            .setTitle("Update Alert")
                                            .setMessage("Please update to the latest version of the App")
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                // do something when the button is clicked
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    // finish follows startActivity so pressing back from
                                                    // the store does not return to an app the server
                                                    // rejected.
                                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                                            .setData(Uri.parse("http://market.android.com/search?q=pname:com.tellalin.fe"));
                                                    startActivity(goToMarket);
                                                    finish();

                                                }
                                            }).show();

                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        }
                );
            }catch (PackageManager.NameNotFoundException e1) {

            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initLoggedInAbstractActivity and the findViewById calls
        // below, which all look up views in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list_top);

        initLoggedInAbstractActivity();
        versionChecking();
        obj_progress_dialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
        obj_toast = ui_ToastMessage.getInstance();
        obj_api = ApiClient.getInstance();

        /*
        gps handle
         */
        login_time_text = (TextView) findViewById(R.id.time_elapsed);
        // Built once here and started by showPopup's accept handler after an order is taken.
        gpsRequestIntent = new Intent(getApplicationContext(), GPSRequestLocationService.class);
        msg = (TextView) findViewById(R.id.msg);
        msg1 = (TextView) findViewById(R.id.tv_waiting_order);
        msg2 = (TextView) findViewById(R.id.msg2);
        compass = (ImageView) findViewById(R.id.compass);
        // Reads the launch extras now so the flags are in place when onResume calls init.
        commonIntentHandle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Elapsed minutes since the saved login time plus the stored active time, with integer
        // division truncating. Example: logged in 600000 ms ago with active time "5" gives (600000
        // + 5*60000)/60000 = 15, shown as "15 mins". Both saved values must parse as longs or
        // parseLong throws.
        long login_time = Long.parseLong(PreferenceManager.getSavedCurrentTimeInMillis());
        long current_time = System.currentTimeMillis();
        String diff = String.valueOf((current_time - login_time + Long.parseLong(CommonUtils.getActiveTime()) * 1000 * 60) / (1000 * 60));
        login_time_text = (TextView) findViewById(R.id.time_elapsed);
        login_time_text.setText(diff + " mins");

        try {
            PackageInfo packageInfo = getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0);

            String currentApiVersion = packageInfo.versionName;

            // Unlike versionChecking, this check runs on every resume, and its dialog is not
            // cancelable, so the only way out is the update button.
            obj_api.getApi().getVersion(
                    CommonUtils.getFeID(),
                    currentApiVersion,
                    new Callback<VersionDetail>() {
                        @Override
                        public void success(VersionDetail response, Response response2) {
                            if (!isFinishing() && !response.getStatus()) {
                                flag = 1;
                                new AlertDialog.Builder(OrderDetailListActivity.this)
                                        .setTitle("Update Alert")
                                        .setMessage("Please update to the latest version of the App")
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            // do something when the button is clicked
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                                        .setData(Uri.parse("http://market.android.com/search?q=pname:com.tellalin.fe"));
                                                startActivity(goToMarket);
                                                finish();

                                            }
                                        }).setCancelable(false).show();

                            }
                        }
                        @Override
                        public void failure(RetrofitError error) {

                        }
                    }
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Dismisses the previous popups before init reopens them for every unaccepted order;
        // without this, each resume would stack another copy of each popup.
        clearPopup();

        init();
    }

    /**
     * Bottom popup for a newly assigned order. It cannot be cancelled by back or an outside touch,
     * so accepting is the only way to close it. The order and the dialog are stored as tags on the
     * accept layout, and the click handler reads both back from the clicked view.
     */
    private void showPopup(OrderDetail orderDetail) {
        dialog = new Dialog(curr_context, R.style.DialogSlideAnim);
        dialog.setContentView(R.layout.activity_order_popup);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.accept_order_layout);
        linearLayout.setTag(R.id.TAG_ORDER_DETAILS, orderDetail);
        linearLayout.setTag(R.id.TAG_DIALOG_BOX, dialog);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TELLALIN_FE_APP", v.getId() + "clicked");
                if (v.getTag(R.id.TAG_ORDER_DETAILS) != null && v.getTag(R.id.TAG_ORDER_DETAILS) instanceof OrderDetail) {
                    OrderDetail acceptedOrderDetail = (OrderDetail) v.getTag(R.id.TAG_ORDER_DETAILS);
                    try {
                        // Accepting moves an "assigned" order straight to "out_for_pickup" before
                        // saving, and queues that status in QueueSingleton so a later sync can
                        // report it. It then starts GPS tracking, redraws the list and clears the
                        // waiting text.
                        acceptedOrderDetail.setIsAccepted("true");
                        //save as out_for_pickup instead of assigned
                        if (acceptedOrderDetail.status.equalsIgnoreCase("assigned")) {
                            acceptedOrderDetail.setStatus("out_for_pickup");
                        }

                        OrmDaoSingleton.getInstance().saveOrUpdateOrderDetails(acceptedOrderDetail);
                        QueueSingleton.getInstance().enqueueEntry(acceptedOrderDetail.uid, acceptedOrderDetail.status);

                        startService(gpsRequestIntent);
                        prepareOrderListView();
                        list_orders.invalidate();
                        msg.setText("");
                        msg1.setText("");
                        msg2.setText("");
                        compass.setImageResource(0);
                        // Only isFromGCM is cleared here; uid and the source flags remain until a
                        // new intent or a return-popup accept resets them.
                        isFromGCM = false;
                        NotificationManager.getInstance().disappearNotification(acceptedOrderDetail.notificationId);
                        if (v.getTag(R.id.TAG_DIALOG_BOX) != null && v.getTag(R.id.TAG_DIALOG_BOX) instanceof Dialog) {
                            ((Dialog) v.getTag(R.id.TAG_DIALOG_BOX)).dismiss();
                        }
                    } catch (Exception e) {
                        // On any exception thrown above, the dialog stays open, because the
                        // dismiss step is inside the same try block.
                        Log.i("TELLALIN_FE_APP", "ObjectConverterUtils.assignValue is failed " + e.getMessage());
                    }

                }
            }
        });

        tv_order_id = (TextView) dialog.findViewById(R.id.tv_order_id);
        tv_store_name = (TextView) dialog.findViewById(R.id.tv_store_name);
        tv_store_address = (TextView) dialog.findViewById(R.id.tv_store_address);
        tv_client_name = (TextView) dialog.findViewById(R.id.tv_client_name);
        tv_client_address = (TextView) dialog.findViewById(R.id.tv_client_address);
        tv_order_value = (TextView) dialog.findViewById(R.id.tv_order_value);
        payment_type = (TextView) dialog.findViewById(R.id.tv_payment_type);

        OrderAssignDeliveryAddress obj_response_delivery_address = orderDetail.getDelivery_address();
        OrderAssignPickupAddress obj_response_pickup_address = orderDetail.getPickup_address();
        Address address = obj_response_pickup_address.address;

        tv_store_name.setText(obj_response_pickup_address.name);
        tv_store_address.setText(address.address_line_1);
        tv_client_address.setText(obj_response_delivery_address.address.address_line_1);
        tv_client_name.setText(obj_response_delivery_address.name);
        orderId = orderDetail.getUid();
        // Any payment type other than "ONLINE" is labelled COD. An online order shows 0 to
        // collect, while a COD order shows getValue, for example "450".
        if(orderDetail.getPayment_type().equalsIgnoreCase("ONLINE")){
            payment_type.setText("ONLINE");
            tv_order_value.setText("0");
        }
        else{
            payment_type.setText("COD");
            tv_order_value.setText(orderDetail.getValue());
        }

        // Registered before show so clearPopup can dismiss it even if the activity pauses while it
        // is open.
        dialogList.add(dialog);
        dialog.show();
    }

    /**
     * Popup for orders that were reassigned, cancelled or marked ndr, or that have any other
     * non-assigned status. Its accept handler only marks the order accepted and saves it; it does
     * not change the status or queue a log. It then clears uid and every source flag, so the next
     * init does not reopen a popup from the old intent.
     */
    private void showReturnPopup(OrderDetail orderDetail) {
        dialog = new Dialog(curr_context, R.style.DialogSlideAnim);
        dialog.setContentView(R.layout.return_to_merchant_popup);
        title = (TextView) dialog.findViewById(R.id.popup_title);
        // The title follows the order's own status. For any other status the layout's own title
        // stays.
        if ("reassigned".equalsIgnoreCase(orderDetail.status)) {
            title.setText("ORDER REASSIGNED");
        } else if ("cancelled".equalsIgnoreCase(orderDetail.status)) {
            title.setText("ORDER CANCELLED");
        } else if ("ndr".equalsIgnoreCase(orderDetail.status)) {
            title.setText("RETURN AT");
        }

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.accept_order_layout);
        linearLayout.setTag(R.id.TAG_ORDER_DETAILS, orderDetail);
        linearLayout.setTag(R.id.TAG_DIALOG_BOX, dialog);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TELLALIN_FE_APP", v.getId() + "clicked");
                if (v.getTag(R.id.TAG_ORDER_DETAILS) != null && v.getTag(R.id.TAG_ORDER_DETAILS) instanceof OrderDetail) {
                    OrderDetail acceptedOrderDetail = (OrderDetail) v.getTag(R.id.TAG_ORDER_DETAILS);
                    try {
                        acceptedOrderDetail.setIsAccepted("true");
                        OrmDaoSingleton.getInstance().saveOrUpdateOrderDetails(acceptedOrderDetail);
                        prepareOrderListView();
                        list_orders.invalidate();
                        msg.setText("");
                        msg1.setText("");
                        msg2.setText("");
                        compass.setImageResource(0);
                        isReassigned = isNDR = isAssigned = isCancelled = isFromGCM = false;
                        uid = null;
                        NotificationManager.getInstance().disappearNotification(acceptedOrderDetail.notificationId);
                        if (v.getTag(R.id.TAG_DIALOG_BOX) != null && v.getTag(R.id.TAG_DIALOG_BOX) instanceof Dialog) {
                            ((Dialog) v.getTag(R.id.TAG_DIALOG_BOX)).dismiss();
                        }
                    } catch (Exception e) {
                        Toast.makeText(curr_context,"yo dude",Toast.LENGTH_LONG).show();
                        Log.i("TELLALIN_FE_APP", "ObjectConverterUtils.assignValue is failed " + e.getMessage());
                    }

                }
            }
        });

        tv_order_id = (TextView) dialog.findViewById(R.id.tv_order_id);
        tv_title = (TextView) dialog.findViewById(R.id.title);
        tv_store_name = (TextView) dialog.findViewById(R.id.tv_store_name);
        tv_store_address = (TextView) dialog.findViewById(R.id.tv_store_address);
        tv_client_name = (TextView) dialog.findViewById(R.id.tv_client_name);
        tv_client_address = (TextView) dialog.findViewById(R.id.tv_client_address);
        tv_order_value = (TextView) dialog.findViewById(R.id.tv_order_value);
        tv_purchase_value = (TextView) dialog.findViewById(R.id.tv_purchase_value);
        tv_buttonText = (TextView) dialog.findViewById(R.id.accept_order);

        OrderAssignDeliveryAddress obj_response_delivery_address = orderDetail.getDelivery_address();
        OrderAssignPickupAddress obj_response_pickup_address = orderDetail.getPickup_address();
        Address address = obj_response_pickup_address.address;

        tv_store_name.setText(obj_response_pickup_address.name);
        tv_store_address.setText(address.address_line_1);
        // The header shows the raw status in upper case, for example "ndr" becomes "NDR".
        tv_title.setText(orderDetail.status.toUpperCase());
        // Only cancelled and reassigned orders relabel the button to "Okay"; an ndr order keeps
        // the layout's label.
        if (orderDetail.status.equalsIgnoreCase("cancelled") || orderDetail.status.equalsIgnoreCase("reassigned")) {
            tv_buttonText.setText("Okay");
        }

        orderId = orderDetail.getUid();
        // For online orders, both the purchase and order values show 0; otherwise both show
        // getValue.
        if(orderDetail.getPayment_type().equalsIgnoreCase("ONLINE")){
            tv_purchase_value.setText("0");
            tv_order_value.setText("0");
        }
        else{
            tv_purchase_value.setText(orderDetail.getValue());
            tv_order_value.setText(orderDetail.getValue());
        }

        dialogList.add(dialog);
        dialog.show();
    }

    /**
     * Reloads active orders from the store, binds them to a new adapter, and fills the two header
     * counters. Other methods read orderDetailList after this call to choose between the order
     * list and the waiting message.
     */
    private void prepareOrderListView() {
        int count = 0;
        orderDetailList = OrmDaoSingleton.getInstance().getActiveOrderDetails();
        for (OrderDetail orderDetail : orderDetailList) {
            // Counts loaded rows whose uid is not blank and whose status is Delivered, Cancelled
            // or Returned to merchant, case-insensitively. These are subtracted from the adapter
            // count for the header. Example: 5 rows with 2 cancelled shows "2" finished-like rows
            // removed, giving 3.
            if (orderDetail.getUid() != null && orderDetail.getUid().trim().length() > 0
                    && (orderDetail.getStatus().equalsIgnoreCase("Delivered")
                    || orderDetail.getStatus().equalsIgnoreCase("Cancelled")
                    ||orderDetail.getStatus().equalsIgnoreCase("Returned to merchant"))) {
                count++;
            }
        }

        pendingRequestAdapter = new OrderListAdapter(curr_context, orderDetailList);

        if (list_orders != null) {
            list_orders.setAdapter(pendingRequestAdapter);
        }
        active_orders = (TextView) findViewById(R.id.active_orders);
        active_orders.setText(list_orders.getAdapter().getCount()-count + ""); // Count of orders displayed out of total orders should exclude deactivated orders
        // Finished today means inactive orders whose date_created, parsed as epoch milliseconds,
        // falls on the current calendar day in the Asia/Calcutta time zone.
        finishedOrdersList = OrmDaoSingleton.getInstance().getAllInactiveOrderDetail();
        finished_orders = (TextView) findViewById(R.id.finished_orders);
        long epoch = System.currentTimeMillis();
        Date d2 = new Date(epoch);
        DateFormat df;
        int finishedOrdersCount = 0;
        for (OrderDetail orderDetail : finishedOrdersList) {
            Date d1 = new Date(Long.parseLong(orderDetail.getDate_created()));
            df = new SimpleDateFormat("yyyy-MM-dd");
            df.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
            // Both dates are formatted as yyyy-MM-dd in the same zone, so equal strings mean the
            // same day. Example: an order created at 20:00 UTC, which is 01:30 IST the next day,
            // counts toward that next IST day.
            if (df.format(d1).compareTo(df.format(d2)) == 0) {
                finishedOrdersCount++;
            }
        }
        finished_orders.setText(String.valueOf(finishedOrdersCount));

        // A tapped row opens the screen chosen by getActivityAsperStatus, passing the order uid
        // under INTENT_KEY_UID, and finishes this activity. Rows whose status maps to null do
        // nothing.
        list_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                if (orderDetailList.get(position) != null && orderDetailList.get(position).getStatus() != null) {
                    Class toActivityClass = getActivityAsperStatus(orderDetailList.get(position).getStatus());

                    if (toActivityClass != null) {
                        Intent intent = new Intent(curr_activity, toActivityClass);
                        Bundle bundle = new Bundle();
                        bundle.putString(INTENT_KEY_UID, orderDetailList.get(position).getUid());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                }
            }

        });

        list_orders.invalidate();
    }

    /**
     * A String switch compares with equals, so matching is case-sensitive here, unlike the
     * equalsIgnoreCase checks elsewhere. Any status not listed, such as "assigned" or "delivered",
     * returns null.
     */
    private Class getActivityAsperStatus(String status) {
        Class activityClass;
        switch (status) {
            case "out_for_pickup":
                activityClass = ReachedMerchant.class;
                break;
            case "reached_merchant":
                activityClass = OutForPickupActivity.class;
                break;
            case "out_for_delivery":
                activityClass = ReachedCustomer.class;
                break;
            case "reached_customer":
                activityClass = OutForDeliveryActivity.class;
                break;
            case "ndr":
                activityClass = ReturnToMerchantActivity.class;
                break;
            default:
                activityClass = null;
                break;
        }
        return activityClass;
    }

    /**
     * Called from each onResume after clearPopup. It rebinds views, redraws the list, then opens
     * popups: first the intent's order, then every other unaccepted order. Any exception ends the
     * method without a message, leaving later popups unshown.
     */
    private void init() {
        try {

            list_orders = (ListView) curr_activity.findViewById(R.id.list_orders);
            msg = (TextView) findViewById(R.id.msg);
            msg1 = (TextView) findViewById(R.id.tv_waiting_order);
            msg2 = (TextView) findViewById(R.id.msg2);
            compass = (ImageView) findViewById(R.id.compass);

            prepareOrderListView();
            // An empty active list switches the header area to the waiting message and compass
            // image; a non-empty list blanks them.
            if (orderDetailList.size() >= 1) {
                msg.setText("");
                msg1.setText("");
                msg2.setText("");
                compass.setImageResource(0);
            } else {
                msg.setText("We will send you a notification when");
                msg1.setText("Looking for new orders");
                msg2.setText("a new order is available");
                compass.setImageResource(R.drawable.orders_waiting);
            }

            // For an order from an incoming intent, the checks run in the order NDR, assigned,
            // cancelled, reassigned. Only an assigned source gets the accept popup; the other
            // three get the return popup.
            if (isFromGCM) {
                OrderDetail orderDetail = OrmDaoSingleton.getInstance().getOrderDetailByUid(uid);
                if (isNDR) {
                    showReturnPopup(orderDetail);
                } else if (isAssigned) {
                    showPopup(orderDetail);
                } else if (isCancelled) {
                    showReturnPopup(orderDetail);
                } else if (isReassigned) {
                    showReturnPopup(orderDetail);
                }
            }
            // check for unaccepted Order
            List<OrderDetail> unAcceptedOrderDetailList = OrmDaoSingleton.getInstance().getUnAcceptedOrderDetail();
            for (OrderDetail each : unAcceptedOrderDetailList) {
                // Skips the order already shown above so it does not get a second popup; without
                // isFromGCM, every unaccepted order gets one.
                if (uid != null && uid.equalsIgnoreCase(each.uid) && isFromGCM) {
                    continue;
                } else {
                    // Status picks the popup: "assigned" gets the accept popup, and any other
                    // status gets the return popup.
                    if (each.status.equalsIgnoreCase("assigned")) {
                        showPopup(each);
                    } else {
                        showReturnPopup(each);
                    }
                }

            }
        } catch (Exception ex) {

        }
    }

    /**
     * Dismisses and forgets every tracked popup; called before popups are rebuilt and when the
     * activity pauses.
     */
    private void clearPopup() {
        if (dialogList != null) {
            for (Dialog dialog : dialogList) {
                dialog.dismiss();
            }
            dialogList.clear();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Popups are closed while paused and rebuilt by init on the next onResume, so no dialog
        // window outlives the visible activity.
        clearPopup();
    }

    @Override
    public boolean customOnTouch(View child, MotionEvent ev, RecyclerView mRecyclerView, GestureDetector mGestureDetector) {
        boolean handled = false;
        if (child != null && mGestureDetector.onTouchEvent(ev)) {
            Drawer.closeDrawers();
            if (mRecyclerView.getChildAdapterPosition(child) == 2) {
                Intent i = new Intent(curr_context, HistoryTabActivity.class);
                i.putExtra("active", "yes");
                startActivity(i);
                finish();
            } else if (mRecyclerView.getChildAdapterPosition(child) == 3) {
                if(!active_orders.getText().toString().equalsIgnoreCase("0")){
                    Toast.makeText(curr_context, "You cannot go offline when you are busy !!", Toast.LENGTH_LONG).show();
                }else{
                    CommonUtils.goOffline(curr_context, curr_activity);
                    // Going offline also stops the background services, which sign-out does not do
                    // here.
                    stopServices();

                }
            } else if (mRecyclerView.getChildAdapterPosition(child) == 4) {
                if(!active_orders.getText().toString().equalsIgnoreCase("0")){
                    Toast.makeText(curr_context, "You cannot logout when you are busy !!", Toast.LENGTH_LONG).show();
                }else{
                    CommonUtils.signOut(curr_context, curr_activity, latitude, longitude);

                }
            }


            handled = true;
        }
        return handled;
    }

    private void setSource(String sourceName) {
        // All four flags are cleared first, so at most one is true afterwards. An unrecognised
        // source leaves all four false, and init then shows no popup for the intent's order.
        // "Reassigned to him" counts as a fresh assignment.
        isReassigned = isCancelled = isAssigned = isNDR = false;
        if (sourceName.equalsIgnoreCase("assigned")) {
            isAssigned = true;
        } else if (sourceName.equalsIgnoreCase("cancelled")) {
            isCancelled = true;
        } else if (sourceName.equalsIgnoreCase("reassigned")) {
            isReassigned = true;
        } else if (sourceName.equalsIgnoreCase("ndr")) {
            isNDR = true;
        } else if (sourceName.equalsIgnoreCase("Reassigned to him")) {
            isAssigned = true;
        }
    }

    /**
     * Each value is overwritten only when its extra is present, so a new intent without a uid
     * keeps the previous uid and source flags.
     */
    private void commonIntentHandle() {
        if (getIntent().getStringExtra(INTENT_KEY_GCM_RECEIVE) != null) {
            // Any value other than "true", ignoring case, turns isFromGCM off.
            isFromGCM = getIntent().getStringExtra(INTENT_KEY_GCM_RECEIVE).equalsIgnoreCase("true");
        }
        if (getIntent().getStringExtra(INTENT_KEY_UID) != null) {
            uid = getIntent().getStringExtra(INTENT_KEY_UID);
        }
        if (getIntent().getStringExtra(INTENT_KEY_SOURCE) != null) {
            setSource(getIntent().getStringExtra(INTENT_KEY_SOURCE));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);// must store the new intent, otherwise getIntent() will return the old one
        // Android calls onResume after onNewIntent, so init runs with the flags set here.
        commonIntentHandle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Refreshes local orders from the server. Every active order is first marked with comments
     * "false". The server list then rewrites each order it contains with comments "true", and any
     * active order still marked "false" and missing from the server list is set to delivered.
     */
    private void syncAll() {
        obj_progress_dialog.setMessage("Loading. Please wait...");
        obj_progress_dialog.show();

        final OrmDaoSingleton singleton = OrmDaoSingleton.getInstance();
        List<OrderDetail> pendingOrders = singleton.getActiveOrderDetails();
        for (OrderDetail each : pendingOrders) {
            // comments is used here as a seen-by-server marker, not as text.
            each.setComments("false");
            singleton.saveOrUpdateOrderDetails(each);
        }
        ApiClient.getInstance().getApi(getApplicationContext()).getAllOrderToSync(CommonUtils.getFeID(), new Callback<SyncOrderResponse>() {
            final OrmDaoSingleton singleton = OrmDaoSingleton.getInstance();

            @Override
            public void success(SyncOrderResponse syncOrderResponse, Response response) {
                // Every order the server lists stays active here, even one that fails to convert
                // or store.
                List<String> serverUids = new ArrayList<String>();
                for (Object_Response_Order_Detail each : syncOrderResponse.data) {
                    serverUids.add(each.uid);
                    OrderDetail orderDetailRest = new OrderDetail();
                    try {
                        ObjectConverterUtils.assignValue(each, orderDetailRest);
                        // The accepted flag comes from CommonUtils.setOrderAccepted, based on the
                        // server status and whether this screen was opened from a notification.
                        orderDetailRest.setIsAccepted(CommonUtils.setOrderAccepted(orderDetailRest.status, isFromGCM));
                        orderDetailRest.setComments("true");

                        List<com.tellalin.fe.orm.model.Log> pendingLogs = QueueSingleton.getInstance().getAllLogByUid(orderDetailRest.getUid());
                        for (int i = 0; i < pendingLogs.size(); i++) {

                            // A queued local status is dropped when its priority is at or below
                            // the server's current status, meaning the server has already reached
                            // that step. Queued steps beyond the server's status stay queued.
                            if (CommonUtils.getPriority(pendingLogs.get(i).status)
                                    <= CommonUtils.getPriority(orderDetailRest.getStatus())) {
                                QueueSingleton.getInstance().dequeueEntry(orderDetailRest.uid, pendingLogs.get(i).status);
                            }
                        }

                       // A conversion or storage failure is only logged, and the loop continues
                       // with the next server order.
                       CommonUtils.updateOrCreateOrder(orderDetailRest, isFromGCM);
                    } catch (Exception e) {
                        Log.e("PICKING_FE_APP--", e.getMessage() + "");
                    }
                }
                // orders not confirmed by the server are marked delivered
                List<OrderDetail> activeOrderDetails = singleton.getActiveOrderDetails();
                for (OrderDetail each : activeOrderDetails) {
                    if (each.comments.equalsIgnoreCase("false") && !serverUids.contains(each.uid)) {
                        each.setStatus("delivered");
                        // deleteAndThenSave is used rather than saveOrUpdateOrderDetails; the
                        // status becomes "delivered".
                        singleton.deleteAndThenSave(each);
                    }
                }

                // The popups and list are rebuilt on the UI thread, using the same rules as init,
                // because Android views may only be touched there.
                OrderDetailListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        List<OrderDetail> unAcceptedOrderDetailList = OrmDaoSingleton.getInstance().getUnAcceptedOrderDetail();
                        for (OrderDetail each : unAcceptedOrderDetailList) {
                            if (uid != null && uid.equalsIgnoreCase(each.uid) && isFromGCM) {
                                continue;

                            } else {
                                if (each.status.equalsIgnoreCase("assigned")) {
                                    showPopup(each);
                                } else {
                                    showReturnPopup(each);
                                }
                            }

                        }
                        prepareOrderListView();
                        if (orderDetailList.size() >= 1) {
                            msg.setText("");
                            msg1.setText("");
                            msg2.setText("");
                            compass.setImageResource(0);
                        } else {
                            msg.setText("We will send you a notification when");
                            msg1.setText("Looking for new orders");
                            msg2.setText("a new order is available");
                            compass.setImageResource(R.drawable.orders_waiting);
                        }

                    }
                });
                obj_progress_dialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(getApplicationContext(),"Sync was failed!",Toast.LENGTH_LONG).show();
                obj_progress_dialog.dismiss();
                // A 401 response logs the courier out; any other failure, including one with no
                // response, shows a connectivity message.
                if(error.getResponse() != null && error.getResponse().getStatus() == 401) {
                    CommonUtils.logout(curr_context);
                }
                else {
                    Toast.makeText(OrderDetailListActivity.this,"Sync Failed, check Internet",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // manages back press
    @Override
    public void onBackPressed() {
        // An open drawer consumes the first back press.
        if (Drawer.isDrawerOpen(Gravity.START)) {
            Drawer.closeDrawer(Gravity.LEFT);
            return;
        }
        // The first press arms the exit and shows a hint; a second press within 2000 ms passes to
        // the default back handling, and otherwise the handler disarms it.
        if (!backPressedToExitOnce)

        {
            backPressedToExitOnce = true;
            Toast.makeText(curr_context, "Press again to exit", Toast.LENGTH_LONG).show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedToExitOnce = false;
                }
            }, 2000);
        } else {
            super.onBackPressed();
        }
}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates R.menu.main, which supplies the refresh and support items handled below.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Returns at once; syncAll reports its own outcome through the progress dialog and
                // toasts.
                syncAll();

                return true;
            case R.id.support:
                String phNo = "5550100000 ";
                // ACTION_CALL dials directly instead of opening the dialer, which Android allows
                // only when the app holds the CALL_PHONE permission.
                Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phNo));
                startActivity(in);
                // falls through to the default handling

            default:
                return super.onOptionsItemSelected(item);
        }

    }


}
