/*
 * Shows a read-only summary of one finished order. The uid comes from the intent extras, and the
 * order is loaded from the local database. Its merchant order id, purchase amount, value, payment
 * type, and the names and first address lines of its pickup and delivery addresses are copied into
 * text views. The toolbar's up arrow and the back key both lead to HistoryTabActivity.
 */
package com.tellalin.fe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.tellalin.fe.R;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.orm.model.OrderAssignDeliveryAddress;
import com.tellalin.fe.orm.model.OrderAssignPickupAddress;
import com.tellalin.fe.orm.model.OrderDetail;

public class FinishedOrderDetailActivity extends AppCompatActivity {
    /**
     * Text views bound in onCreate and filled once from the loaded order.
     */
    TextView order_id, tv_purchase_value, order_id2, tv_order_amt, payment_type;
    TextView tv_client_address, tv_store_address, tv_client_name, tv_store_name;
    TextView item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finished_order_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The default title is hidden and the custom toolbar_title view shows "Order Detail"
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView toolBartitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolBartitle.setText("Order Detail");

        tv_purchase_value = (TextView) findViewById(R.id.paid_by_cash);
        order_id2 = (TextView) findViewById(R.id.order_id_text);
        tv_order_amt = (TextView) findViewById(R.id.tv_order_amount);
        payment_type = (TextView) findViewById(R.id.payment_type_text);
        tv_client_address = (TextView) findViewById(R.id.client_address);
        tv_store_address = (TextView) findViewById(R.id.address_line2);
        tv_client_name = (TextView) findViewById(R.id.client_name);
        tv_store_name = (TextView) findViewById(R.id.address_line_1);

        Bundle objectBundle = getIntent().getExtras();
        // The order is found by the "uid" extra set by the screen that launched this one.
        String uid = objectBundle.getString("uid");

        OrderDetail ord = OrmDaoSingleton.getInstance().getOrderDetailByUid(uid);
        order_id2.setText(ord.getMerchant_order_id());
        tv_purchase_value.setText(ord.getPurchase_amount());
        tv_order_amt.setText(ord.getValue());
        payment_type.setText(ord.getPayment_type());

        OrderAssignPickupAddress orderAssignPickupAddress = ord.getPickup_address();
        OrderAssignDeliveryAddress orderAssignDeliveryAddress = ord.getDelivery_address();

        // The store side shows the pickup address, and the client side shows the delivery address.
        // Only address_line_1 of each is displayed.
        tv_store_address.setText(orderAssignPickupAddress.address.address_line_1);
        tv_client_address.setText(orderAssignDeliveryAddress.address.address_line_1);
        tv_store_name.setText(orderAssignPickupAddress.name);
        tv_client_name.setText(orderAssignDeliveryAddress.name);

        // Up starts history and finishes this screen, so it is not left on the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FinishedOrderDetailActivity.this, HistoryTabActivity.class);
                startActivity(intent);
                finish();

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        // The shared main menu is reused with its refresh action hidden, since this view has
        // nothing to reload.
        MenuItem item = menu.findItem(R.id.action_refresh);
        item.setVisible(false);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Unlike the up arrow, back opens history without finishing this screen.
        startActivity(new Intent(this , HistoryTabActivity.class));
    }

}
