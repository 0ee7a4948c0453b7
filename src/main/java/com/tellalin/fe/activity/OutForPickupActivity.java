/*
 * Shows one order waiting at the store and lets the courier confirm the pickup. onCreate binds the
 * views and calls commonHandle, which loads the order by the intent's uid, fills the labels and
 * wires the confirm button; onNewIntent reruns it for a new intent. When the "after_amount" extra
 * is "yes", the purchase amount comes from the "amount" extra, is saved at once, can be edited,
 * and the pickup is completed here. Otherwise online orders are completed here and COD orders move
 * on to ConfirmPickupActivity. A completed pickup sets and queues the status out_for_delivery,
 * starts GPSRequestLocationService and opens ReachedCustomer with the uid.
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

public class OutForPickupActivity extends LoggedInAbstractActivity {

  /**
   * Reloaded on every commonHandle call; the listeners below change and save this instance.
   */
  public OrderDetail orderDetail;
  TextView tv_store_name;
  TextView tv_store_address;
  TextView tv_client_name;
  TextView tv_client_address;
  TextView tv_order_id;
  TextView tv_order_value;
  TextView tv_purchase_value;
  TextView tv_payment_type ;
  /**
   * Key of the order shown, taken from the "uid" extra and forwarded to the next screen.
   */
  String uid;
  double latitude=0.0, longitude = 0.0;
  /**
   * Both refer to this activity, for use inside the anonymous listeners.
   */
  private Activity curr_activity = this;
  private TextView confirm;
  private Context curr_context = this;

  /**
   * setIntent must come before commonHandle, otherwise getIntent would still return the first
   * launch intent and its old extras.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    commonHandle();

  }

  /**
   * Needs confirm and the labels bound first, as onCreate does, and an intent carrying "uid"; the
   * looked-up order and its addresses are used without null checks.
   */
  private void commonHandle() {
        uid = getIntent().getExtras().getString("uid");
        orderDetail = OrmDaoSingleton.getInstance().getOrderDetailByUid(uid);
        OrderAssignDeliveryAddress deliveryAddress = orderDetail.getDelivery_address();
        OrderAssignPickupAddress pickupAddress = orderDetail.getPickup_address();


        // after_amount mode: the label shows the "amount" extra, e.g. " 300", and that value is
        // persisted right away, before the courier confirms.
        if(getIntent().getStringExtra("after_amount")!=null && getIntent().getStringExtra("after_amount").equalsIgnoreCase("yes")){
            confirm.setText("CONFIRM PICKUP");
            tv_purchase_value.setText(" "+getIntent().getStringExtra("amount"));
            // The saved value leaves out the display's leading space. For example, an extra of
            // "300" is stored as "300", and a missing extra becomes "null".
            orderDetail.setPurchase_amount(tv_purchase_value.getText().toString().trim());
            OrmDaoSingleton.getInstance().saveOrUpdateOrderDetails(orderDetail);
            // Each tap opens a new input dialog; the last setInputType call wins, so the keyboard
            // is numeric.
            tv_purchase_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(curr_context,AlertDialog.THEME_HOLO_LIGHT);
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
                            // The input is stored as typed, without the leading space the label
                            // adds, and saved at once; Cancel leaves the order untouched.
                            String m_Text = input.getText().toString();
                            tv_purchase_value.setText(" "+m_Text);
                            orderDetail.setPurchase_amount(m_Text);
                            //SAVE HERE
                            OrmDaoSingleton.getInstance().saveOrUpdateOrderDetails(orderDetail);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.show();}
            });
        }
        else{
            // Both branches give the same caption; outside after_amount mode the purchase label
            // reads " 0 ".
            if (orderDetail.getPayment_type().equalsIgnoreCase("online")) {
                confirm.setText("CONFIRM PICKUP");
            } else {
                confirm.setText("CONFIRM PICKUP");
            }
            tv_purchase_value.setText(" 0 ");
        }

        // Nested address fields are read directly, so both addresses must carry an address object.
        tv_store_name.setText(pickupAddress.name);
        tv_store_address.setText(pickupAddress.address.address_line_1);
        tv_client_address.setText(deliveryAddress.address.address_line_1);
        tv_client_name.setText(deliveryAddress.name);
        tv_order_id.setText(orderDetail.getMerchant_order_id());
        tv_payment_type.setText(orderDetail.getPayment_type());

        // Order value: a COD order with a purchase_amount shows it, e.g. " 300  ", or the
        // "orig_amt" extra in after_amount mode (" null " if that extra is absent); every other
        // case shows " 0  ".
        if (orderDetail.getPayment_type().equalsIgnoreCase("COD")) {
            if (orderDetail.getPurchase_amount() != null) {
                if(getIntent().getStringExtra("after_amount")!=null && getIntent().getStringExtra("after_amount").equalsIgnoreCase("yes"))
                    tv_order_value.setText(" " + getIntent().getStringExtra("orig_amt")+ " ");
                else
                    tv_order_value.setText(" " + orderDetail.getPurchase_amount()+ "  ");
            }

            else {
                tv_order_value.setText(" 0  ");
            }

        } else {
            tv_order_value.setText(" 0  ");
        }


        // The confirm listener is replaced on each call, so it follows the mode of the latest
        // intent.
        if(getIntent().getStringExtra("after_amount")!=null && getIntent().getStringExtra("after_amount").equalsIgnoreCase("yes")){

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes completes the pickup; No reaches the empty BUTTON_NEGATIVE case
                            // and only closes the dialog.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:


                                    // The queue entry comes first; the order is then updated and
                                    // rewritten with deleteAndThenSave.
                                    QueueSingleton.getInstance().enqueueEntry(uid,"out_for_delivery");
                                    orderDetail.setStatus("out_for_delivery");
                                    // Here the label text is stored without trimming, so " 300"
                                    // keeps its leading space, unlike the value saved in
                                    // commonHandle.
                                    orderDetail.setPurchase_amount("" + tv_purchase_value.getText().toString());
                                    OrmDaoSingleton.getInstance().deleteAndThenSave(orderDetail);
                                    startService(new Intent(getApplicationContext(), GPSRequestLocationService.class));
                                    // ReachedCustomer receives the uid in a bundle; finish drops
                                    // this screen from the back stack.
                                    Intent intentActivity = new Intent(getApplicationContext(), ReachedCustomer.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("uid",uid);
                                    intentActivity.putExtras(bundle);
                                    Toast.makeText(curr_context,"PICKUP CONFIRMED",Toast.LENGTH_LONG).show();
                                    startActivity(intentActivity);
                                    OutForPickupActivity.this.finish();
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
                    // The payment type is read at click time: online completes here, COD goes to
                    // ConfirmPickupActivity, and any other type makes the button do nothing.
                    if (orderDetail.getPayment_type().equalsIgnoreCase("online")) {

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only Yes is handled. This path saves with
                                // saveOrUpdateOrderDetails before queueing, keeps the stored
                                // purchase amount and shows no toast.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        orderDetail.setStatus("out_for_delivery");
                                        OrmDaoSingleton.getInstance().saveOrUpdateOrderDetails(orderDetail);

                                        QueueSingleton.getInstance().enqueueEntry(uid,"out_for_delivery");
                                        startService(new Intent(getApplicationContext(), GPSRequestLocationService.class));
                                        Intent intentActivity = new Intent(getApplicationContext(), ReachedCustomer.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("uid",uid);
                                        intentActivity.putExtras(bundle);
                                        OutForPickupActivity.this.startActivity(intentActivity);
                                        OutForPickupActivity.this.finish();
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(curr_context);
                        builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                    } else if (orderDetail.getPayment_type().equalsIgnoreCase("COD")) {
                        // Only the uid is passed on; this screen then finishes.
                        Intent intent = new Intent(getApplicationContext(), ConfirmPickupActivity.class);
                        intent.putExtra("uid", uid);

                        OutForPickupActivity.this.startActivity(intent);
                        OutForPickupActivity.this.finish();
                    }


                }

            });

        }

  }

  /**
   * confirm and every label are bound before commonHandle, which writes to them immediately.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_out_for_pickup);
      initLoggedInAbstractActivity();

      confirm = (TextView)findViewById(R.id.confirm_pickup);
      tv_purchase_value = (TextView)findViewById(R.id.tv_purchase_value);
      tv_order_id = (TextView)findViewById(R.id.tv_order_id);
      tv_store_name = (TextView)findViewById(R.id.tv_store_name);
      tv_store_address = (TextView)findViewById(R.id.tv_store_address);
      tv_client_name = (TextView)findViewById(R.id.tv_client_name);
      tv_client_address = (TextView)findViewById(R.id.tv_client_address);
      tv_order_value =  (TextView)findViewById(R.id.tv_order_value);
      tv_purchase_value = (TextView)findViewById(R.id.tv_purchase_value);
      tv_payment_type =(TextView)findViewById(R.id.tv_payment_type);
      commonHandle();
  }

    /**
     * Rebuilds the drawer titled "Pickup" whenever the screen returns to the foreground; the
     * labels are not rebound here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        makeDrawer(curr_activity,"Pickup");
    }

    /**
     * Returns true only when a drawer row was hit and the gesture detector accepted the event,
     * after closing the drawer. Row 1 opens the order list without a transition and row 2 the
     * history with "active" set to "yes", both finishing this screen; rows 3 and 4 only show a
     * toast refusing to go offline or log out. Other rows are consumed without action.
     */
    @Override
    public boolean customOnTouch(View childView, MotionEvent motionEvent, RecyclerView recyclerView, GestureDetector mGestureDetector) {
        boolean on_drawer_touch_handled = false;

        if(childView!=null && mGestureDetector.onTouchEvent(motionEvent)){
            on_drawer_touch_handled = true;
            Drawer.closeDrawers();


            if(recyclerView.getChildAdapterPosition(childView) == 1){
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
     * Hides the refresh action from the shared main menu.
     */
    @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    MenuItem item = menu.findItem(R.id.action_refresh);
    item.setVisible(false);
    return true;
  }

  /**
   * Closes an open drawer; otherwise it starts the order list without calling super or finish,
   * leaving this screen on the back stack.
   */
  @Override
  public void onBackPressed() {
      if(Drawer.isDrawerOpen(Gravity.START)){
          Drawer.closeDrawer(Gravity.LEFT);
      }else{
          startActivity(new Intent(this, OrderDetailListActivity.class));
      }
  }

}
