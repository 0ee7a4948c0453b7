/*
 * Adapts a list of orders for a history list that mixes date header rows with order rows. The int
 * array copied in the constructor runs parallel to the list. A non-zero entry turns that position
 * into a header showing that count and the formatted creation date of the order at the same
 * position. A zero entry gives an order row with store name, value, merchant order id and a status
 * coloured by its value. Each call to getView inflates a new view instead of reusing the one
 * passed in.
 */
package com.tellalin.fe.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellalin.fe.R;
import com.tellalin.fe.orm.model.OrderAssignPickupAddress;
import com.tellalin.fe.orm.model.OrderDetail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class HistoryAdapter extends BaseAdapter {

    Context mContext;
    List<OrderDetail> mPickRequestList;
    LayoutInflater mLayoutInflater;

    /**
     * Kept as a field but reset to grey on every order row, so no colour carries over from the
     * previous row.
     */
    String statusColor;

    private TextView orderIDTextView;
    private TextView storeNameTextView;
    private TextView orderValueTextView;
    private TextView orderStatus;
    private static final int TYPE_SEPARATOR = 0;
    private static final int TYPE_ITEM = 1;

    private TextView orderDate;
    private TextView total;
    /**
     * Arr[i] is the delivery count to show if row i is a date header, and 0 otherwise. It has one
     * entry per row.
     */
    int[] Arr;

    public static class ViewHolder {
        public TextView textView;
    }

    /**
     * getView reads Arr[i] for every position, so SIZE must be at least the list size. Because of
     * the copy, later changes to arr do not affect this adapter.
     */
    public HistoryAdapter(Context context, List<OrderDetail> pickRequestList, int[] arr, int SIZE) {
        mContext = context;
        mPickRequestList = pickRequestList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copies the first SIZE entries. arr must hold at least SIZE values.
        Arr = new int[SIZE];
        for (int i = 0; i < SIZE; i++)
            Arr[i] = arr[i];
    }

    /**
     * The list is held by reference, so this empties the caller's list too.
     */
    public void clear() {
        mPickRequestList.clear();
    }

    @Override
    public int getCount() {
        return mPickRequestList.size();
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two row kinds, separator and item.
        return 2;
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
        // Header rows also take an OrderDetail from the list. Its getDate_created supplies the
        // header's date.
        final OrderDetail orderDetail = (OrderDetail) this.getItem(i);

        // A non-zero count marks a date header row
        int rowType;
        if (Arr[i] != 0)
            rowType = TYPE_SEPARATOR;
        else
            rowType = TYPE_ITEM;

        HistoryAdapter.ViewHolder holder = new HistoryAdapter.ViewHolder();

        switch (rowType) {
            case TYPE_ITEM:
                // Passing a null parent means the layout root's own layout params are not applied
                // against the list.
                view = mLayoutInflater.inflate(R.layout.history_list_item, null);

                storeNameTextView = (TextView) view.findViewById(R.id.tv_store_name);
                orderValueTextView = (TextView) view.findViewById(R.id.tv_item_value);
                orderIDTextView = (TextView) view.findViewById(R.id.orderID);
                orderStatus = (TextView) view.findViewById(R.id.tv_order_status);
                OrderAssignPickupAddress pickupAddress = orderDetail.getPickup_address();



                orderValueTextView.setText(" " + orderDetail.getValue());
                storeNameTextView.setText(pickupAddress.name);
                orderIDTextView.setText("Order ID " + orderDetail.getMerchant_order_id());

                // statusColor is a field. A status matching none of the four below is drawn grey.
                String status = orderDetail.status;
                // Matching ignores case, so "Delivered" gives green and "RETURNED_TO_MERCHANT"
                // gives red. status must be non-null, or equalsIgnoreCase throws.
                statusColor = "#808080";
                if (status.equalsIgnoreCase("delivered")){
                    statusColor = "#00ca60";
                }
                if (status.equalsIgnoreCase("cancelled")){
                    statusColor = "#e65243";
                }
                if (status.equalsIgnoreCase("reassigned")){
                    statusColor = "#ffa500";
                }
                if (status.equalsIgnoreCase("returned_to_merchant")){
                    statusColor = "#ce0f0f";
                }


                orderStatus.setTextColor(Color.parseColor(statusColor));
                // For example, "returned_to_merchant" is shown as "RETURNED TO MERCHANT".
                orderStatus.setText(orderDetail.status.toUpperCase().replace('_',' '));
                break;

            case TYPE_SEPARATOR:
                view = mLayoutInflater.inflate(R.layout.history_header, null);

                orderDate = (TextView) view.findViewById(R.id.date);
                total = (TextView) view.findViewById(R.id.total);

                // date_created is read as epoch milliseconds in text form. Text that is not
                // numeric throws NumberFormatException.
                Date d = new Date(Long.parseLong(orderDetail.getDate_created()));
                // The unquoted double-quote characters are printed literally around the result,
                // and '' prints one apostrophe before the two-digit year. substring below removes
                // the outer quote characters.
                SimpleDateFormat df = new SimpleDateFormat("\"EEE, MMM d, ''yy\"");
                // A fixed zone makes the header's day the same on every device, whatever its local
                // zone.
                df.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));

                String reportDate = df.format(d);
                orderDate.setText(reportDate.substring(1, reportDate.length() - 1));
                // For example, Arr[i] = 3 shows "3 Deliveries".
                total.setText(Arr[i] + " Deliveries");
                break;
        }

        view.setTag(holder);
        return view;
    }
}
