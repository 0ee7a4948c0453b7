/*
 * Adapts a list of orders for a list of current orders, inflating a new row for every position.
 * Each row is filled from the OrderDetail and its pickup address: store name, first address line,
 * value, payment type, status, merchant order id and a remaining-time text. Any exception while
 * building a row is logged, and the row is returned filled only as far as it got.
 */
package com.tellalin.fe.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellalin.fe.R;
import com.tellalin.fe.orm.model.OrderAssignPickupAddress;
import com.tellalin.fe.orm.model.OrderDetail;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

    Context mContext;
    List<OrderDetail> mPickRequestList;
    LayoutInflater mLayoutInflater;
    /**
     * These fields are reassigned on every getView call, so they only ever point at the views of
     * the last row built.
     */
    private TextView paymentTypeTextView;

    private TextView storeNameTextView;
    private ImageButton imageButton;
    private TextView orderValueTextView;
    private TextView orderRemainingTimeTextView;
    private TextView storeAddressTextView;
    private TextView orderStatusTextView;
    private TextView orderIDTextView;

    /**
     * The list is kept by reference, so getCount and getItem always read the caller's current
     * list.
     */
    public OrderListAdapter(Context context, List<OrderDetail> pickRequestList) {
        mContext = context;
        mPickRequestList = pickRequestList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mPickRequestList.size();
    }

    @Override
    public Object getItem(int i) {
        return mPickRequestList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A missing pickup address, address or status throws inside this block. That row then
        // stays partly filled instead of crashing the list.
        try {
            view = mLayoutInflater.inflate(R.layout.order_list_item, null);

            storeNameTextView = (TextView) view.findViewById(R.id.tv_store_name);
            imageButton = (ImageButton) view.findViewById(R.id.tv_call_number);
            orderValueTextView = (TextView) view.findViewById(R.id.tv_order_value);
            orderRemainingTimeTextView = (TextView) view.findViewById(R.id.time);
            storeAddressTextView = (TextView) view.findViewById(R.id.tv_store_address);
            orderStatusTextView = (TextView) view.findViewById(R.id.tv_order_status);

            paymentTypeTextView = (TextView) view.findViewById(R.id.payment_type);
            orderIDTextView = (TextView) view.findViewById(R.id.time);

            OrderDetail orderDetail = (OrderDetail) this.getItem(i);
            OrderAssignPickupAddress pickupAddress = orderDetail.getPickup_address();

            orderRemainingTimeTextView.setText(getOrderRemainingTime());

            // For example, "out_for_pickup" is shown as "OUT FOR PICKUP".
            orderStatusTextView.setText(orderDetail.getStatus().toUpperCase().replace('_',' '));
            storeAddressTextView.setText(pickupAddress.address.address_line_1);
            orderValueTextView.setText(orderDetail.getValue());
            storeNameTextView.setText(pickupAddress.name);
            paymentTypeTextView.setText(orderDetail.getPayment_type());
            orderIDTextView.setText(orderDetail.getMerchant_order_id());

        }catch (Exception e){
            Log.e("PICKING_FE_APP", e.getMessage());
        }

        // Returns the newly inflated row, or the view passed in if inflation itself threw.
        return view;
    }

    private String getOrderRemainingTime(){
        // Fixed placeholder text; the remaining time is not calculated
        return "45 mins left";
    }
}
