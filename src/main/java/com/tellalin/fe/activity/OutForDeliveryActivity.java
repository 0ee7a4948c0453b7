/*
 * Shows one order on its way to the customer and lets the courier confirm the delivery. onCreate
 * binds the labels and the confirm button, then handleCommon loads the order named by the intent's
 * uid from OrmDaoSingleton, fills the labels and installs the click listeners; onNewIntent reruns
 * handleCommon against the new intent. An "after_amount" extra equal to "yes" (any case) switches
 * to a mode where the received amount is shown, can be edited and is confirmed here; otherwise
 * online orders are confirmed here and every other payment type is passed to
 * ConfirmDeliveryActivity. A confirmed delivery sets the order's status to delivered, queues a
 * "delivered" entry, starts GPSRequestLocationService and returns to OrderDetailListActivity.
 */
package com.tellalin.fe.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tellalin.fe.R;
import com.tellalin.fe.activity.customcomponent.LoggedInAbstractActivity;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.orm.QueueSingleton;
import com.tellalin.fe.orm.model.OrderAssignDeliveryAddress;
import com.tellalin.fe.orm.model.OrderAssignPickupAddress;
import com.tellalin.fe.orm.model.OrderDetail;
import com.tellalin.fe.services.gps.GPSRequestLocationService;

public class OutForDeliveryActivity extends LoggedInAbstractActivity {

    /**
     * Reloaded from OrmDaoSingleton on every handleCommon call; the dialog listeners read and
     * write this field, so they act on the order loaded last.
     */
    public OrderDetail orderDetail;
    /**
     * Order key from the intent's "uid" extra, used for the lookup and for the queue entry.
     */
    public String uid;
    TextView tv_store_name;
    TextView tv_store_address;
    TextView tv_client_name;
    TextView tv_client_address;
    TextView tv_order_id;
    TextView tv_order_value;
    TextView tv_purchase_value;
    TextView tv_payment_type;
    private TextView confirm;
    /**
     * Both refer to this activity; the anonymous listeners use them where "this" would mean the
     * listener itself.
     */
    private Activity curr_activity = this;
    private Context curr_context = this;

    /**
     * Rebuilds the screen for the order named by the current intent. It needs confirm and the
     * label fields bound first, as onCreate does, because it calls setText on them at once. The
     * intent must carry a "uid" extra, and the looked-up order is used without a null check, so
     * the uid has to match a stored order.
     */
    private void handleCommon() {

        uid = getIntent().getExtras().getString("uid");
        orderDetail = OrmDaoSingleton.getInstance().getOrderDetailByUid(uid);
        OrderAssignDeliveryAddress deliveryAddress = orderDetail.getDelivery_address();
        OrderAssignPickupAddress pickupAddress = orderDetail.getPickup_address();
        tv_purchase_value = (TextView)findViewById(R.id.tv_purchase_value);


        // after_amount mode: the label shows the stored amount_received, e.g. " 450" for "450",
        // and tapping the label lets the courier change it.
        if(getIntent().getStringExtra("after_amount")!=null && getIntent().getStringExtra("after_amount").equalsIgnoreCase("yes")){
            confirm.setText("CONFIRM DELIVERY");
            tv_purchase_value.setText(" "+ orderDetail.amount_received);

            /* Used to prompt for amount */
            tv_purchase_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a new dialog; the second setInputType call replaces the
                    // first, so the keyboard is numeric.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(curr_context,AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("UPDATE AMOUNT");

                    final EditText input = new EditText(curr_context);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input.setGravity(Gravity.CENTER_HORIZONTAL);
                    input.setTextColor(Color.parseColor("#000000"));
                    builder.setView(input);

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The input is stored as typed, so an empty OK stores "" and the label
                            // shows a single space; the order is saved right away, before delivery
                            // is confirmed.
                            String m_Text = input.getText().toString();
                            tv_purchase_value.setText(" " + m_Text);
                            orderDetail.setAmount_received(m_Text);

                            //SAVE HERE
                            OrmDaoSingleton.getInstance().saveOrUpdateOrderDetails(orderDetail);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes the dialog and leaves the order untouched.
                            dialog.cancel();
                        }
                    });

                    builder.show();}
            });

        }
        else{
            // Both branches set the same caption, so outside after_amount mode the button text
            // does not depend on the payment type.
            if (orderDetail.getPayment_type().equalsIgnoreCase("online")) {
                confirm.setText("CONFIRM DELIVERY");

            } else {
                confirm.setText("CONFIRM DELIVERY");
            }

            // Outside after_amount mode the purchase label reads " 0 " and no listener is set on
            // it here.
            tv_purchase_value.setText(" 0 ");
        }

        // Nested address fields are read without null checks, so both addresses and their address
        // objects must be present.
        tv_store_name.setText(pickupAddress.name);
        tv_store_address.setText(pickupAddress.address.address_line_1);
        tv_client_address.setText(deliveryAddress.address.address_line_1);
        tv_client_name.setText(deliveryAddress.name);
        tv_payment_type.setText(orderDetail.getPayment_type());
        tv_order_id.setText(orderDetail.getMerchant_order_id());

        // Order value is shown only for COD orders with an amount_received: e.g. amount_received
        // "450" shows " 450  ", or in after_amount mode the "orig_amt" extra, say " 500 " (" null
        // " if the extra is absent). Online orders and COD orders with no amount show " 0  ".
        if (orderDetail.getPayment_type().equalsIgnoreCase("COD")) {
            if (orderDetail.getAmount_received() != null) {
                if(getIntent().getStringExtra("after_amount")!=null && getIntent().getStringExtra("after_amount").equalsIgnoreCase("yes"))
                    tv_order_value.setText(" " + getIntent().getStringExtra("orig_amt")+ " " );
                else
                    tv_order_value.setText(" " + orderDetail.getAmount_received()+ "  ");
            } else {
                tv_order_value.setText(" 0  ");
            }
        } else {
            tv_order_value.setText(" 0  ");
        }

        // The confirm listener is replaced on each handleCommon call, so it follows the mode of
        // the latest intent.
        if(getIntent().getStringExtra("after_amount")!=null && getIntent().getStringExtra("after_amount").equalsIgnoreCase("yes")){
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Yes completes the delivery; No reaches the empty BUTTON_NEGATIVE case and
                    // only closes the dialog.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:


                            // Takes amount_received from the label without the display's leading
                            // space. For example, " 250" is stored as "250".
                            orderDetail.setStatus("delivered");
                            // The queue entry is made first, then the order record is rewritten
                            // with deleteAndThenSave rather than updated in place.
                            QueueSingleton.getInstance().enqueueEntry(uid,"delivered");
                            orderDetail.setAmount_received("" + tv_purchase_value.getText().toString().trim());
                            OrmDaoSingleton.getInstance().deleteAndThenSave(orderDetail);

                            // Only after the save is the location service started and the order
                            // list opened; finish drops this screen from the back stack.
                            startService(new Intent(getApplicationContext(), GPSRequestLocationService.class));
                            Intent intentActivity = new Intent(getApplicationContext(), OrderDetailListActivity.class);
                            Toast.makeText(curr_context, "YOUR DELIVERY WAS SUCCESSFUL", Toast.LENGTH_LONG).show();
                            OutForDeliveryActivity.this.startActivity(intentActivity);
                            OutForDeliveryActivity.this.finish();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(curr_context);
                    builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
            });
        }
        else{

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The payment type is read at click time: online orders are confirmed here,
                    // and any other type, COD included, is handed to ConfirmDeliveryActivity.
                    if (orderDetail.getPayment_type().equalsIgnoreCase("online")) {

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only Yes is handled, so No just closes the dialog. Unlike the
                                // after_amount path, amount_received stays as stored and the order
                                // is saved before the queue entry is made.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        orderDetail.setStatus("delivered");
                                        OrmDaoSingleton.getInstance().deleteAndThenSave(orderDetail);
                                        QueueSingleton.getInstance().enqueueEntry(uid,"delivered");

                                        startService(new Intent(getApplicationContext(), GPSRequestLocationService.class));
                                        Intent intentActivity = new Intent(getApplicationContext(), OrderDetailListActivity.class);
                                        Toast.makeText(curr_context, "YOUR DELIVERY WAS SUCCESSFUL", Toast.LENGTH_LONG).show();
                                        OutForDeliveryActivity.this.startActivity(intentActivity);
                                        OutForDeliveryActivity.this.finish();
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(curr_context);
                        builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();

                    } else {
                        // Only the uid is passed on; this screen then finishes.
                        Intent intent = new Intent(curr_activity, ConfirmDeliveryActivity.class);
                        intent.putExtra("uid", uid);
                        OutForDeliveryActivity.this.startActivity(intent);
                        OutForDeliveryActivity.this.finish();
                    }
                }

            });

        }
    }

    /**
     * Every view must be bound before handleCommon, which writes to them straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_for_delivery);
        initLoggedInAbstractActivity();


        confirm = (TextView)findViewById(R.id.acceptconfirm);

        tv_order_id = (TextView)findViewById(R.id.tv_order_id);
        tv_store_name = (TextView)findViewById(R.id.tv_store_name);
        tv_store_address = (TextView)findViewById(R.id.tv_store_address);
        tv_client_name = (TextView)findViewById(R.id.tv_client_name);
        tv_client_address = (TextView)findViewById(R.id.tv_client_address);
        tv_order_value =  (TextView)findViewById(R.id.tv_order_value);
        tv_purchase_value = (TextView)findViewById(R.id.tv_purchase_value);
        tv_payment_type = (TextView)findViewById(R.id.tv_payment_type);

        handleCommon();

        }

    /**
     * setIntent must precede handleCommon so that getIntent returns this intent and its uid and
     * after_amount extras, not those of the first launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        handleCommon();
    }

    /**
     * Each time the screen returns to the foreground, init rebinds the labels and the drawer is
     * rebuilt with the title "Delivery".
     */
    @Override
    protected void onResume() {
        super.onResume();
        init();
        makeDrawer(curr_activity,"Delivery");
    }


    /**
     * Returns true only when a drawer row was hit and the gesture detector accepted the event,
     * closing the drawer first. Row 1 opens the order list with no transition and row 2 opens the
     * history with "active" set to "yes", both finishing this screen; rows 3 and 4 only show a
     * toast refusing to go offline or log out during a job. Any other row is consumed but does
     * nothing.
     */
    @Override
    public boolean customOnTouch(View childView, MotionEvent motionEvent, RecyclerView recyclerView, GestureDetector mGestureDetector) {
        boolean on_drawer_touch_handled = false;

        if(childView!=null && mGestureDetector.onTouchEvent(motionEvent)){
            on_drawer_touch_handled = true;
            Drawer.closeDrawers();


            if(recyclerView.getChildAdapterPosition(childView) == 1){                         //INCOMING_ORDERS

                Intent intent = new Intent(curr_context, OrderDetailListActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
            else if(recyclerView.getChildAdapterPosition(childView) == 2){                         //ORDER_HISTORY
                Intent intent = new Intent(curr_context, HistoryTabActivity.class);
                intent.putExtra("active","yes");
                startActivity(intent);
                finish();
            }
            else if(recyclerView.getChildAdapterPosition(childView) == 3){
                Toast.makeText(curr_context,"You cannot go offline when you are busy !!",Toast.LENGTH_LONG).show();
            }
            else if(recyclerView.getChildAdapterPosition(childView) == 4){
                Toast.makeText(curr_context,"You cannot logout when you are busy !!",Toast.LENGTH_LONG).show();
            }
        }
        return on_drawer_touch_handled;
    }
    /**
     * Looks the labels up again; an exception is logged under PICKING_FE_APP instead of being
     * thrown. confirm, tv_order_id and tv_payment_type are not rebound here.
     */
    private void init() {

        try {
            tv_client_address = (TextView) findViewById(R.id.tv_client_address);
            tv_client_name = (TextView) findViewById(R.id.tv_client_name);
            tv_store_address = (TextView) findViewById(R.id.tv_store_address);
            tv_store_name = (TextView) findViewById(R.id.tv_store_name);
            tv_order_value = (TextView) findViewById(R.id.tv_order_value);
            tv_purchase_value = (TextView) findViewById(R.id.tv_purchase_value);
        }
        catch(Exception e){
            Log.e("PICKING_FE_APP",e.getMessage());
        }
    }

    /**
     * Closes an open drawer first; otherwise it opens the order list without calling super or
     * finish, so this screen stays on the back stack.
     */
    @Override
    public void onBackPressed() {
        if(Drawer.isDrawerOpen(Gravity.START)){
            Drawer.closeDrawer(Gravity.LEFT);
        }
        else{
            startActivity(new Intent(this, OrderDetailListActivity.class));
        }
    }

    /**
     * Uses the shared main menu but hides its refresh action on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_refresh);
        item.setVisible(false);
        return true;
    }
}
