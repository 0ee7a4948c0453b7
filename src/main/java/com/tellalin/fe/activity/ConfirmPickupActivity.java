/*
 * Confirms pickup of one order, identified by the "uid" intent extra. The order is loaded from the
 * local database once in onCreate, and its stored purchase amount is shown as the input hint. On
 * confirm with a non-empty amount, it queues and sets the status "out_for_delivery" and replaces
 * the local record with the entered purchase amount. It then starts the GPS service and opens
 * ReachedCustomer with the original and entered amounts. Back goes to history, and the drawer
 * blocks going offline or logging out.
 */
package com.tellalin.fe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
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
import com.tellalin.fe.orm.model.OrderDetail;
import com.tellalin.fe.services.gps.GPSRequestLocationService;
import com.tellalin.fe.utils.CommonUtils;

public class ConfirmPickupActivity extends LoggedInAbstractActivity {
    private Activity curr_activity = this;
    private Context curr_context = this;
    private EditText amount;
    /**
     * Read from the "uid" extra by setUid and used for the lookup, the queue entry and the extras
     * passed on.
     */
    private String uid;
    OrderDetail orderDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pickup);
        initLoggedInAbstractActivity();

        amount = (EditText) findViewById(R.id.amount);
        TextView textView = (TextView) findViewById(R.id.confirm_pickup);
        setUid();
        // Loaded only here. The click handler below edits and saves this same instance.
        orderDetail = OrmDaoSingleton.getInstance().getOrderDetailByUid(uid);
        // A stored purchase amount is shown through CommonUtils.convertToInt. A null amount shows
        // a hint of "0".
        if (orderDetail.purchase_amount != null)
            amount.setHint(CommonUtils.convertToInt(orderDetail.purchase_amount));
        else
            amount.setHint("0");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked. An empty field leaves the order untouched and shows a
                // toast.
                if (amount.getText().length() > 0) {
                    Bundle bundle=new Bundle();
                    // Taken before setPurchase_amount overwrites it, so ReachedCustomer receives
                    // the amount before and after the edit.
                    bundle.putString("orig_amt",orderDetail.getPurchase_amount());
                    // The queue gets the uid and status as plain strings, so enqueuing before the
                    // object's status changes records the same status.
                    QueueSingleton.getInstance().enqueueEntry(uid, "out_for_delivery");
                    orderDetail.setStatus("out_for_delivery");
                    orderDetail.setPurchase_amount(amount.getText().toString());
                    // Saves the object with its new status and purchase amount in place of the
                    // stored record.
                    OrmDaoSingleton.getInstance().deleteAndThenSave(orderDetail);
                    // start the gps service
                    startService(new Intent(getApplicationContext(), GPSRequestLocationService.class));
                    // After pickup the flow continues to ReachedCustomer rather than back to a
                    // list. It gets orig_amt, after_amount "yes", uid and the entered amount.
                    final Intent intentActivity = new Intent(getApplicationContext(), ReachedCustomer.class);
                    bundle.putString("after_amount", "yes");
                    bundle.putString("uid",uid);
                    bundle.putString("amount",amount.getText().toString());
                    intentActivity.putExtras(bundle);
                    Toast.makeText(curr_context, "PICKUP CONFIRMED", Toast.LENGTH_LONG).show();
                    startActivity(intentActivity);
                    finish();
                } else
                    Toast.makeText(curr_context, "Please enter valid amount", Toast.LENGTH_LONG).show();
            }
        });

    }

    private void setUid() {
        this.uid = getIntent().getStringExtra("uid");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setUid();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so this screen stays; history is opened on top of
        // it.
        startActivity(new Intent(this, HistoryTabActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_confirm_pickup, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is reported as handled but does nothing.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean customOnTouch(View child, MotionEvent motionEvent, RecyclerView recyclerView, GestureDetector mGestureDetector) {
        // Position 1 opens the order list without a transition animation. Position 2 opens history
        // with active "yes". Positions 3 and 4 refuse going offline or logging out while busy.
        if (child != null && mGestureDetector.onTouchEvent(motionEvent)) {
            Drawer.closeDrawers();

            if (recyclerView.getChildAdapterPosition(child) == 1) {
                Intent intent = new Intent(curr_context, OrderDetailListActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            } else if (recyclerView.getChildAdapterPosition(child) == 2) {
                Intent intent = new Intent(curr_context, HistoryTabActivity.class);
                intent.putExtra("active","yes");
                startActivity(intent);
                finish();
            } else if (recyclerView.getChildAdapterPosition(child) == 3) {
                Toast.makeText(curr_context, "You cannot go offline when you are busy !!", Toast.LENGTH_LONG).show();
            } else if (recyclerView.getChildAdapterPosition(child) == 4) {
                Toast.makeText(curr_context, "You cannot logout when you are busy !!", Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return false;
    }
}
