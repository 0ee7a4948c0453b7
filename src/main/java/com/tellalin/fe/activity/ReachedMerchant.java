/*
 * Shows one order and lets the user confirm arrival at its pickup store, identified by the "uid"
 * intent extra. onCreate reads the uid through setUid, loads the OrderDetail via OrmDaoSingleton,
 * fills store and client fields from the pickup and delivery addresses, and wires a
 * coordinate-based map button for the store, an address-based one for the client, and a confirm
 * button. A confirmed Yes marks the order "reached_merchant", saves it, queues uid and status on
 * QueueSingleton, starts GPSRequestLocationService and hands the uid to OutForPickupActivity
 * before finishing. The drawer rows and the Back key lead to the order list or history.
 */
package com.tellalin.fe.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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

public class ReachedMerchant extends LoggedInAbstractActivity
{
    /**
     * Loaded once in onCreate and updated in place when arrival is confirmed.
     */
    OrderDetail orderDetail;
    OrderAssignDeliveryAddress orderAssignDeliveryAddress;
    /**
     * Key from the "uid" extra, shared by the lookup, the queue entry and the extra passed on to
     * OutForPickupActivity.
     */
    String uid;
    TextView tv_purchase_value;
    TextView tv_order_id;
    TextView tv_store_name;
    TextView tv_store_address;
    TextView tv_client_name;
    TextView tv_client_address;
    TextView tv_order_value;
    TextView tv_payment_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reached_merchant);
        initLoggedInAbstractActivity();

        TextView confirmBtn = (TextView)findViewById(R.id.confirm_pickup);

        tv_purchase_value = (TextView)findViewById(R.id.tv_purchase_value);
        tv_order_id = (TextView)findViewById(R.id.tv_order_id);
        tv_store_name = (TextView)findViewById(R.id.tv_store_name);
        tv_store_address = (TextView)findViewById(R.id.tv_store_address);
        tv_client_name = (TextView)findViewById(R.id.tv_client_name);
        tv_client_address = (TextView)findViewById(R.id.tv_client_address);
        tv_order_value = (TextView)findViewById(R.id.tv_order_value);
        tv_purchase_value = (TextView)findViewById(R.id.tv_purchase_value);
        tv_payment_type = (TextView)findViewById(R.id.tv_payment_type);
        
        // Must run before the lookup below, which uses uid as its key.
        setUid();

        orderDetail = OrmDaoSingleton.getInstance().getOrderDetailByUid(uid);
        orderAssignDeliveryAddress = orderDetail.getDelivery_address();
        // A local here; the pickup map listener captures it, so it must stay effectively final.
        OrderAssignPickupAddress orderAssignPickupAddress = orderDetail.getPickup_address();

        //Setting the address values
        tv_store_name.setText(orderAssignPickupAddress.name);
        tv_store_address.setText(orderAssignPickupAddress.address.address_line_1);
        // Client line reads "address_line_1, city", e.g. "12 Main St, Springfield".
        tv_client_address.setText(orderAssignDeliveryAddress.address.address_line_1 + ", " + orderAssignDeliveryAddress.address.city);
        tv_client_name.setText(orderAssignDeliveryAddress.name);
        tv_order_id.setText(orderDetail.getMerchant_order_id());

        ImageView navigator = (ImageView)findViewById(R.id.nav);
        // Destination is the store's lat and _long strings joined by a comma, e.g. "12.97" and
        // "77.59" give daddr=12.97,77.59.
        navigator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lat=orderAssignPickupAddress.address.lat;
                String Long=orderAssignPickupAddress.address._long;
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("http://maps.google.com/maps?f=d&daddr="+lat+","+Long));
                // Sends the intent straight to the Google Maps activity instead of a system
                // chooser.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        });

        // The client address is fixed when onCreate runs and captured by the nav2 listener below.
        String address=orderAssignDeliveryAddress.address.address_line_1 + ", " + orderAssignDeliveryAddress.address.city;
        ImageView navigatorCustomer = (ImageView)findViewById(R.id.nav2);
        navigatorCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.encode escapes spaces and commas, so "12 Main St, Springfield" travels as
                // "12%20Main%20St%2C%20Springfield".
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://maps.google.com/maps?f=d&daddr="+ Uri.encode(address)));
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        });

        // The tap only opens a Yes/No dialog; the order changes on Yes alone.
        confirmBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //show confirmation thing here.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // which is BUTTON_POSITIVE for Yes and BUTTON_NEGATIVE for No; No does
                        // nothing beyond closing the dialog.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                orderDetail.setStatus("reached_merchant");
                                // The save comes after setStatus, so the stored record holds
                                // "reached_merchant", matching the queued entry below.
                                OrmDaoSingleton.getInstance().deleteAndThenSave(orderDetail);
                                QueueSingleton.getInstance().enqueueEntry(uid,"reached_merchant");
                                startService(new Intent(getApplicationContext(),GPSRequestLocationService.class));
                                // OutForPickupActivity reads the same uid from the "uid" key of
                                // this Bundle.
                                final Intent intentActivity = new Intent(getApplicationContext(), OutForPickupActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("uid",uid);
                                intentActivity.putExtras(bundle);
                                startActivity(intentActivity);

                                // Finishing drops this screen from the back stack once arrival is
                                // recorded.
                                finish();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(ReachedMerchant.this);
                builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });
    }

    /**
     * getStringExtra gives null when the intent has no "uid" extra.
     */
    private void setUid()
    {
        uid = getIntent().getStringExtra("uid");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes uid only; the loaded order, views and listeners stay as set in onCreate.
        setUid();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The drawer is rebuilt with this title on each resume.
        makeDrawer(this,"Reached Merchant");
    }

    @Override
    public boolean customOnTouch(View child, MotionEvent motionEvent, RecyclerView recyclerView , GestureDetector mGestureDetector ) {
        // A row counts only when the detector reports a tap; then the drawer closes and the
        // adapter position picks the action. The event is consumed even when the position matches
        // no branch.
        if(child != null && mGestureDetector.onTouchEvent(motionEvent)) {
            Drawer.closeDrawers();
            // Row 1 goes to the order list without a transition animation.
            if(recyclerView.getChildAdapterPosition(child) == 1){
                Intent intent = new Intent(this,OrderDetailListActivity.class);
                this.startActivity(intent);
                this.overridePendingTransition(0, 0);
                finish();
            }
            else if(recyclerView.getChildAdapterPosition(child) == 2){

                // Row 2 goes to history with "active" = "yes" and finishes this screen.
                Intent intent = new Intent(this,HistoryTabActivity.class);
                intent.putExtra("active","yes");
                startActivity(intent);
                finish();
            }
            else if(recyclerView.getChildAdapterPosition(child) == 3){
                // Rows 3 and 4 refuse with a toast; this screen stays open.
                Toast.makeText(this,"You cannot go offline when you are busy !!", Toast.LENGTH_LONG).show();
            }
            else if(recyclerView.getChildAdapterPosition(child) == 4){
                Toast.makeText(this,"You cannot logout when you are busy !!",Toast.LENGTH_LONG).show();
            }
            return true;
        }

        // Not a tap on a row, so the touch is passed on.
        return false;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Refresh is hidden on this screen; the rest of the main menu stays.
        menu.findItem(R.id.action_refresh).setVisible(false);

        return true;
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise Back opens the order list and finishes this
        // screen.
        if (Drawer.isDrawerOpen(Gravity.START)) {
            Drawer.closeDrawer(Gravity.LEFT);
        }
        else {
            startActivity(new Intent(this, OrderDetailListActivity.class));
            finish();
        }
    }
}
