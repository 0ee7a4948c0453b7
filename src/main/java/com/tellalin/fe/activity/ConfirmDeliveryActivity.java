/*
 * Confirms delivery of one order, identified by the "uid" intent extra. The order is loaded from
 * the local database in onCreate and again in onNewIntent, and its stored amount received is shown
 * as the input hint. On confirm with a non-empty amount, it marks the order "delivered", queues
 * that change, and replaces the local record with the new amount. It then starts the GPS service
 * and opens the order list, passing the original and entered amounts. The drawer blocks going
 * offline or logging out from this screen.
 */
package com.tellalin.fe.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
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

public class ConfirmDeliveryActivity extends LoggedInAbstractActivity {
    /**
     * Read from the "uid" extra by setUid. It keys both the database lookup and the queue entry.
     */
    String uid;
    EditText amount;
    OrderDetail orderDetail;
    TextView textView;
    private Context curr_context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_delivery);
        initLoggedInAbstractActivity();

        amount = (EditText) findViewById(R.id.amount);
        textView = (TextView) findViewById(R.id.confirm_delivery);
        setUid();
        // The order is looked up here, and again with the uid of a new intent in onNewIntent.
        orderDetail = OrmDaoSingleton.getInstance().getOrderDetailByUid(uid);
        // A stored amount is shown through CommonUtils.convertToInt. A null amount shows a hint of
        // "0".
        if (orderDetail.amount_received != null)
            amount.setHint(CommonUtils.convertToInt(orderDetail.amount_received));
        else
            amount.setHint("0");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked. The hint is not text, so leaving the field blank is
                // rejected, while any typed text is accepted.
                if (amount.getText().length() > 0) {

                    Bundle bundle=new Bundle();
                    // Captured before setAmount_received below overwrites the stored value, so the
                    // next screen gets both the old and the new amount.
                    bundle.putString("orig_amt",orderDetail.getAmount_received());
                    orderDetail.setStatus("delivered");
                    // enqueue entry
                    QueueSingleton
                            .getInstance()
                            .enqueueEntry(uid, "delivered");
                    orderDetail.setAmount_received(amount.getText().toString());
                    // delete order detail and save it
                    OrmDaoSingleton
                            .getInstance()
                            .deleteAndThenSave(orderDetail);
                    // start the gps service
                    startService(new Intent(getApplicationContext(), GPSRequestLocationService.class));
                    final Intent intentActivity = new Intent(getApplicationContext(), OrderDetailListActivity.class);

                    bundle.putString("after_amount","yes");
                    bundle.putString("uid",uid);
                    bundle.putString("amount",amount.getText().toString());
                    // Extras passed on: orig_amt, after_amount "yes", uid and the entered amount.
                    intentActivity.putExtras(bundle);
                    Toast.makeText(curr_context, "YOUR DELIVERY WAS SUCCESSFUL", Toast.LENGTH_LONG).show();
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
        // setUid reads getIntent(), so the new intent must be installed first for the lookup below
        // to use its uid.
        setIntent(intent);
        setUid();
        orderDetail = OrmDaoSingleton.getInstance().getOrderDetailByUid(uid);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so this screen is not finished; the order list is
        // started on top of it.
        startActivity(new Intent(this, OrderDetailListActivity.class));
    }


    @Override
    public boolean customOnTouch(View child, MotionEvent motionEvent, RecyclerView recyclerView, GestureDetector mGestureDetector) {
        // Position 1 opens the order list without a transition animation. Position 2 opens history
        // with active "yes". Positions 3 and 4 refuse to go offline or log out while an order is
        // in progress.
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
