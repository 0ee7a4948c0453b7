/*
 * Shows a logged-in user's finished orders grouped by day, newest first, together with the
 * navigation drawer actions. init loads the inactive orders and sorts them. It then builds
 * finalList and a parallel int array that tells HistoryAdapter which rows are day headers; tapping
 * an order row opens FinishedOrderDetailActivity with that order's uid. The drawer handler and the
 * back button send the user to OrderDetailListActivity or ActivityGoOnline, depending on the state
 * in the stored login details. Going offline and signing out are refused while active orders
 * exist.
 */
package com.tellalin.fe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tellalin.fe.R;
import com.tellalin.fe.activity.customcomponent.LoggedInAbstractActivity;
import com.tellalin.fe.adapters.HistoryAdapter;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.orm.model.OrderDetail;
import com.tellalin.fe.preference.PreferenceManager;
import com.tellalin.fe.utils.CommonUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class AccountHistoryActivity extends LoggedInAbstractActivity {
    /**
     * Both fields refer to this activity, so that anonymous listeners can reach it where this
     * would mean the listener.
     */
    private Context curr_context = this;
    private Activity curr_activity = this;
    private HistoryAdapter pendingRequestAdapter;
    private List<OrderDetail> orderDetailList;
    private List<OrderDetail> finalList = new ArrayList<OrderDetail>();
    TextView default_msg;
    ListView list_orders;
    String active,name;
    /**
     * Set in init from the count of active orders; any non-zero value blocks going offline and
     * signing out in customOnTouch.
     */
    int active_orders = 0;
    double latitude = 0.0, longitude = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_history);
        initLoggedInAbstractActivity();

        default_msg = (TextView)findViewById(R.id.msg);
        active = getIntent().getStringExtra("active");
        init();
        makeDrawer(curr_activity,"Account History");
    }
    @Override
    public boolean customOnTouch(View child,MotionEvent motionEvent,RecyclerView recyclerView
            ,GestureDetector mGestureDetector){
        // A tap counts only when the gesture detector reports one on a drawer row; true consumes
        // the touch. Rows other than 1, 3 and 4 only close the drawer.
        if (child != null && mGestureDetector.onTouchEvent(motionEvent)) {
            Drawer.closeDrawers();
            if (recyclerView.getChildAdapterPosition(child) == 1) {
                try {
                    // The login details are turned into JSON with Gson so that data.state can be
                    // read. Any exception, including a missing key, is only logged, and the user
                    // stays on this screen.
                    JSONObject loginjson = new JSONObject((new Gson()).
                            toJson(PreferenceManager.getLoginDetails()));
                    if(loginjson.getJSONObject("data").getString("state").equalsIgnoreCase("active")) {
                        Intent intent_home = new Intent(curr_context,OrderDetailListActivity.class);
                        startActivity(intent_home);
                        finish();
                    }
                    else {
                        Intent intent_order = new Intent(curr_context, ActivityGoOnline.class);
                        startActivity(intent_order);
                        finish();
                    }
                } catch (final Throwable e) {
                    Log.e("My App", "Could not parse malformed JSON: \"\"");
                }
            } else if (recyclerView.getChildAdapterPosition(child) == 2) {
            } else if (recyclerView.getChildAdapterPosition(child) == 3) {
                if(active_orders != 0) {
                    Toast.makeText(curr_context,"You cannot go offline when you are busy !!",Toast.LENGTH_LONG).show();
                } else {
                    // Reads state directly from the login object; only the exact string "active"
                    // counts as online.
                    if(!PreferenceManager.getLoginDetails().data.state.equals("active")) {
                        Toast.makeText(curr_context,"You are already offline !!",Toast.LENGTH_LONG).show();
                    } else {
                        CommonUtils.goOffline(curr_context,curr_activity);
                        stopServices();
                    }
                }
            } else if (recyclerView.getChildAdapterPosition(child) == 4) {
                if(active_orders != 0) {
                    Toast.makeText(curr_context,"You cannot logout when you are busy !!",Toast.LENGTH_LONG).show();
                }
                else {
                    CommonUtils.signOut(curr_context,curr_activity,latitude,longitude);
                    stopServices();
                }
            }
            return true;
        }
        return false;
    }



    private void init() {
        list_orders = (ListView)curr_activity.findViewById(R.id.list_orders);
        // Finished orders come from the inactive order details, while active orders are counted
        // separately below.
        orderDetailList = OrmDaoSingleton.getInstance().getAllInactiveOrderDetail();
        // Holds one entry per row of finalList: 0 for an order row, the group size for a header
        // row. Each order adds at most two rows, a header and itself.
        final int[] arr = new int[2 * orderDetailList.size() + 1];
        active_orders = OrmDaoSingleton.getInstance().getActiveOrderDetails().size();
        // date_created is parsed as epoch milliseconds, so a non-numeric value throws
        // NumberFormatException inside onCreate. The sort is ascending and the reverse below makes
        // it newest first: 100, 300, 200 sort to 100, 200, 300 and then become 300, 200, 100.
        Collections.sort(orderDetailList, new Comparator<OrderDetail>() {
            @Override
            public int compare(OrderDetail order1, OrderDetail order2) {
                Date d1 = new Date(Long.parseLong(order1.getDate_created()));
                Date d2 = new Date(Long.parseLong(order2.getDate_created()));
                return d1.compareTo(d2);
            }
        });
        Collections.reverse(orderDetailList);
        // With no orders only the message is shown; no adapter or click listener is set.
        if(orderDetailList.size() == 0) {
            default_msg.setText("You have no finished orders :(");
        }
        else {
            default_msg.setText("");
            // d2 starts at the newest order's time, so that order's own iteration stays in the
            // first group.
            Date d1, d2 = new Date(Long.parseLong(orderDetailList.get(0).getDate_created()));
            int last = 0, orders = 0, j = 0;
            // The newest order doubles as the first header. At i = 0 it is added again as an order
            // row, because its day equals d2's and isAnotherDay returns false.
            finalList.add(orderDetailList.get(0));
            // This sets notificationId on the OrderDetail object itself, which is also the object
            // of the first order row.
            finalList.get(finalList.size() - 1).setNotificationId(1);
            arr[j] = 1;
            // arr marks header rows with 1 (later overwritten with their group size) and order rows with 0
            for (int i = 0; i < orderDetailList.size(); i++) {
                d1 = new Date(Long.parseLong(orderDetailList.get(i).getDate_created()));
                // Going newest first, an order on another day than the previous one starts a new
                // group, with this order as its header and then again as its first row. Example:
                // orders at 18:00, 09:00 and 20:00 (previous day) give finalList = [18:00 header,
                // 18:00, 09:00, 20:00 header, 20:00] and arr = [2, 0, 0, 1, 0], with j = 4.
                if (isAnotherDay(d1,d2)) {
                    // Before a new header starts, the previous group's order count is written into
                    // its header slot.
                    arr[last] = orders;
                    finalList.add(orderDetailList.get(i));

                    arr[++j] = 1;
                    last = j;
                    orders = 0;
                    finalList.add(orderDetailList.get(i));
                    arr[++j] = 0;
                    ++orders;
                    // The new group's header begins with a count of 1, for the order just added
                    // after it.
                    arr[last] = orders;
                    d2 = d1;
                    continue;
                }
                else {
                    d2 = d1;
                    finalList.add(orderDetailList.get(i));
                    arr[++j] = 0;
                    ++orders;
                    // The header count is refreshed after every order, so the last group is
                    // correct when the loop ends without another day change.
                    arr[last] = orders;
                }
            }
            // arr is sized for the worst case and its tail stays 0, so j + 1 is passed as the
            // number of rows actually filled.
            pendingRequestAdapter = new HistoryAdapter(curr_context, finalList, arr, j+1);
            if (list_orders != null) {
                list_orders.setAdapter(pendingRequestAdapter);
            }
            list_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position,
                                        long id) {
                    if (finalList.get(position) != null) {
                        // Only order rows, marked 0, open details; header rows hold an OrderDetail
                        // too but do nothing. finish() removes this screen from the back stack.
                        if(arr[position] == 0) {
                            Intent intent_details = new Intent(curr_activity, FinishedOrderDetailActivity.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putString("uid", finalList.get(position).getUid());
                            intent_details.putExtras(mBundle);
                            startActivity(intent_details);
                            finish();
                        }
                    }
                }
            });
            list_orders.invalidate();
        }
    }

    /**
     * True when d1 falls on another calendar day than d2 in Asia/Calcutta time; the time of day is
     * ignored.
     */
    public static boolean isAnotherDay(Date d1, Date d2){
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // Days are split at midnight in that zone, so 23:30 and 00:15 there count as different
        // days although they are 45 minutes apart.
        f.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        return ((f.format(d1).compareTo(f.format(d2))) != 0);
    }

    protected void onDestroy(){
        super.onDestroy();
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Hides the refresh action of the shared main menu on this screen.
        menu.findItem(R.id.action_refresh).setVisible(false);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.support:
                String phNo = "5550100100 ";
                // ACTION_CALL dials immediately instead of opening the dialer, and it needs the
                // CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phNo));
                startActivity(intent);
                break;
        }

        // Every item, including support, also goes on to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        // Back first closes an open drawer. Otherwise it starts the home screen chosen by login
        // state without calling finish(), so this activity stays on the back stack.
        if (Drawer.isDrawerOpen(Gravity.START)) {
            Drawer.closeDrawer(Gravity.LEFT);
        }
        else {
            try {
                JSONObject loginjson = new JSONObject((new Gson()).
                        toJson(PreferenceManager.getLoginDetails()));
                if(loginjson.getJSONObject("data").getString("state").equalsIgnoreCase("active")) startActivity(new Intent(this,OrderDetailListActivity.class));
                else startActivity(new Intent(this,ActivityGoOnline.class));
            } catch (final Throwable e) {
                Log.e("My App", "Could not parse malformed JSON: \"\"");
            }
        }
    }

}
