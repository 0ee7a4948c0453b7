/*
 * Lets the user confirm that an order has been returned to its pickup store. commonIntentHandle
 * loads the order named by the "uid" extra, and the confirm button carries that order as its view
 * tag. initLayoutField binds the text views that onResume fills through setValueInLayoutField.
 * Confirming sets status "returned_to_merchant", saves the order, queues its uid and status on
 * QueueSingleton, starts GPSRequestLocationService, opens the order list and finishes. onNewIntent
 * swaps in the order of a redelivered intent, and the following onResume redraws the fields.
 */
package com.tellalin.fe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tellalin.fe.R;
import com.tellalin.fe.activity.customcomponent.LoggedInAbstractActivity;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.orm.QueueSingleton;
import com.tellalin.fe.orm.model.OrderDetail;
import com.tellalin.fe.services.gps.GPSRequestLocationService;

public class ReturnToMerchantActivity extends LoggedInAbstractActivity {
    /**
     * Both alias this activity; they are used for makeDrawer, the drawer's intents and the toasts.
     */
    private Context curr_context = this;
    private Activity curr_activity = this;
    private String uid;
    /**
     * Null until a uid is loaded; stays at its earlier value when a later intent carries no uid.
     */
    public OrderDetail orderDetail;
    private Intent intentToGPSService;
    private Intent intentToOrderListActivity;
    private TextView tv_order_id;
    private TextView tv_store_name;
    private TextView tv_store_address;
    private TextView tv_order_value;
    private TextView tv_item_detail;
    private TextView confirmOrderBtn;
    private TextView tv_purchase_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_to_merchant);

        initLoggedInAbstractActivity();

        // Runs before the button is wired, so the tag below can come from the loaded order.
        commonIntentHandle();

        // Once the return is confirmed, the GPS service is started to
        // request the location
        intentToGPSService = new Intent(getApplicationContext(), GPSRequestLocationService.class);
        // Both intents are built once here and started as they are by the confirm click.
        intentToOrderListActivity = new Intent(getApplicationContext(), OrderDetailListActivity.class);

        confirmOrderBtn = (TextView) findViewById(R.id.acceptconfirm);

        // With no order the button gets no tag, and its clicks do nothing.
        if (orderDetail != null) {
            confirmOrderBtn.setTag(orderDetail);
        }

        confirmOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click acts on whatever order is in the tag, which onNewIntent can replace.
                if (v.getTag() != null && v.getTag() instanceof OrderDetail) {
                    OrderDetail orderDetail = (OrderDetail) v.getTag();
                    orderDetail.status = "returned_to_merchant";
                    // Status is set before the save so the stored record holds it; the same status
                    // is then queued under the order's own uid.
                    OrmDaoSingleton.getInstance().saveOrUpdateOrderDetails(orderDetail);
                    QueueSingleton.getInstance().enqueueEntry(orderDetail.getUid(), "returned_to_merchant");

                    startService(intentToGPSService);
                    startActivity(intentToOrderListActivity);
                    // Finishing keeps this screen out of the back stack behind the order list.
                    finish();
                }
            }
        });

        // Views are bound here, before onResume, because setValueInLayoutField writes to them.
        initLayoutField();

        makeDrawer(curr_activity, "Return" );
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Needed because commonIntentHandle reads getIntent(); without it the extras of the first
        // intent would be read again.
        setIntent(intent);
        commonIntentHandle();
        // The confirm button acts on the order of the new intent, or on none when it was not found.
        confirmOrderBtn.setTag(orderDetail);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Fields are filled on every resume, which the platform runs after onNewIntent, so a
        // redelivered order shows without recreating the screen.
        setValueInLayoutField();
    }

    /**
     * With no order, the views keep their layout text. Null pickup parts are skipped one by one: a
     * pickup_address whose address is null still sets the store name but leaves the address view
     * unchanged.
     */
    private void setValueInLayoutField() {
        if (orderDetail != null) {
            tv_order_id.setText(orderDetail.uid);
            if (orderDetail.pickup_address != null) {
                tv_store_name.setText(orderDetail.pickup_address.name);
            }
            if (orderDetail.pickup_address != null && orderDetail.pickup_address.address != null) {
                tv_store_address.setText(orderDetail.pickup_address.address.address_line_1);
            }
            // The same value goes to both the order and purchase views, and item detail is always
            // the fixed text "NA".
            tv_order_value.setText(orderDetail.value);
            tv_purchase_value.setText(orderDetail.value);
            tv_item_detail.setText("NA");
        }
    }

    private void initLayoutField() {
        tv_order_id = (TextView) findViewById(R.id.tv_order_id);
        tv_store_name = (TextView) findViewById(R.id.tv_store_name);
        tv_store_address = (TextView) findViewById(R.id.tv_store_address);
        tv_order_value = (TextView) findViewById(R.id.tv_order_value);
        tv_purchase_value = (TextView) findViewById(R.id.tv_purchase_value);
        tv_item_detail = (TextView) findViewById(R.id.tv_item_detail);
    }

    /**
     * A missing extra makes uid null; the lookup is then skipped and orderDetail keeps its
     * previous value.
     */
    private void commonIntentHandle()
    {   //getting the intent and initialising the uid or value
        if(getIntent() != null)
        {
            uid = getIntent().getStringExtra("uid");
        }

        if(uid != null) {
            orderDetail = OrmDaoSingleton.getInstance().getOrderDetailByUid(uid);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Hides refresh from the shared main menu; returning true keeps the menu shown.
        menu.findItem(R.id.action_refresh).setVisible(false);

        return true;
    }

    @Override
    public boolean customOnTouch(View child, MotionEvent motionEvent, RecyclerView recyclerView , GestureDetector mGestureDetector ) {
        // A recognized tap on a drawer row closes the drawer and acts by adapter position. Row 1
        // opens the order list unanimated, 2 opens history with "active" = "yes", and 3 and 4 only
        // show a toast. Any recognized tap returns true; otherwise false.
        if(child != null && mGestureDetector.onTouchEvent(motionEvent)) {
            Drawer.closeDrawers();
            if(recyclerView.getChildAdapterPosition(child) == 1){
                Intent intent = new Intent(curr_context,OrderDetailListActivity.class);
                this.startActivity(intent);
                this.overridePendingTransition(0, 0);
                finish();
            }
            else if(recyclerView.getChildAdapterPosition(child) == 2){

                Intent intent = new Intent(curr_context,HistoryTabActivity.class);
                intent.putExtra("active","yes");
                startActivity(intent);
                finish();
            }
            else if(recyclerView.getChildAdapterPosition(child) == 3){
                Toast.makeText(curr_context, "You cannot go offline when you are busy !!", Toast.LENGTH_LONG).show();
            }
            else if(recyclerView.getChildAdapterPosition(child) == 4){
                Toast.makeText(curr_context,"You cannot logout when you are busy !!",Toast.LENGTH_LONG).show();
            }
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise it opens the order list.
        if (Drawer.isDrawerOpen(Gravity.START)) {
            Drawer.closeDrawer(Gravity.LEFT);
        }
        else {
            startActivity(new Intent(this, OrderDetailListActivity.class));
        }
    }
}
