/*
 * Shows this week's finished orders as a list grouped by day, and rebuilds it each time the page
 * becomes visible. When the page is visible and attached, setUserVisibleHint starts an ApiHit
 * task. That task shows a progress dialog, fetches finished orders from the server on a background
 * thread, saves each one locally and then calls init. init reads the current week's inactive
 * orders back from the local store and sorts them newest first. It then builds finalList and a
 * parallel int array marking day headers and order rows, and hands both to HistoryAdapter, where
 * tapping an order row opens its detail screen.
 */
package com.tellalin.fe.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalin.fe.R;
import com.tellalin.fe.activity.FinishedOrderDetailActivity;
import com.tellalin.fe.adapters.HistoryAdapter;
import com.tellalin.fe.orm.ObjectConverterUtils;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.orm.model.OrderDetail;
import com.tellalin.fe.retrofit.api.ApiClient;
import com.tellalin.fe.retrofit.response.model.Object_Response_Order_Detail;
import com.tellalin.fe.retrofit.response.model.SyncOrderResponse;
import com.tellalin.fe.utils.CommonUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit.RetrofitError;

public class CurrentWeekOrdersFragment extends Fragment {
    /**
     * Replaced on every init; the old instance is notified before it is swapped for a new one.
     */
    HistoryAdapter pendingRequestAdapter;
    ListView list_orders;
    private List<OrderDetail> orderDetailList;
    /**
     * Display rows: one header row per day plus one row per order, where a header holds the same
     * OrderDetail as the order just below it; cleared at the start of each init so refreshes do
     * not stack rows.
     */
    private List<OrderDetail> finalList = new ArrayList<OrderDetail>();

    /**
     * Created in onPreExecute and dismissed in onPostExecute on both the success and the failure
     * path.
     */
    ProgressDialog pd;
    TextView default_msg;
    /**
     * Set just before each ApiHit starts, because doInBackground reads it.
     */
    ApiClient apiClient;


    // Compares the calendar day (Asia/Calcutta); true when date1 falls on another day than date2
    public static boolean isAnotherDay(Date date1,Date date2)
    {
        // A new formatter is built per call, and the two yyyy-MM-dd strings are equal exactly when
        // both instants fall on the same Asia/Calcutta date.
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        // Orders come newest first, so a date other than the previous order's is an earlier day.
        return f.format(date1).compareTo(f.format(date2)) != 0;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_history, container, false);

        list_orders = (ListView) rootView.findViewById(R.id.list_orders);
        default_msg = (TextView) rootView.findViewById(R.id.msg);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager marks its first page visible before attaching it; the fetch starts here then.
        setUserVisibleHint(getUserVisibleHint());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs on every visibility change, so showing the page again starts a new fetch and
        // rebuild; isAdded keeps a hint that arrives before attachment from reaching getActivity
        // or the views.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded()) {
            apiClient = ApiClient.getInstance();
            ApiHit apiHit = new ApiHit();
            apiHit.execute();
        }
    }

    private void init() {
        finalList.clear();
        // Reads only the local store, so the list shows what onPostExecute just saved together
        // with anything stored earlier.
        orderDetailList = OrmDaoSingleton.getInstance().getAllInactiveOrderDetailOfCurrentWeek();
        // Header rows hold the number of orders in their group, order rows hold 0. Each order adds
        // at most two rows, a header and itself.
        final int[] arr = new int[2 * orderDetailList.size() + 1];


        // date_created is parsed as epoch milliseconds, and a non-numeric value throws
        // NumberFormatException out of the sort; sorting ascending and then reversing leaves the
        // newest order at index 0.
        Collections.sort(orderDetailList,new Comparator<OrderDetail>() {
            public int compare(OrderDetail c1, OrderDetail c2) {
                Date d1 = new Date(Long.parseLong(c1.getDate_created()));
                Date d2 = new Date(Long.parseLong(c2.getDate_created()));
                return d1.compareTo(d2);
            }});

        Collections.reverse(orderDetailList);
        // With an empty list the method stops here, before index 0 is read below.
        if (orderDetailList.size() == 0) {
            default_msg.setText("You have no finished orders :(");
            return;
        } else {
            default_msg.setText("");
        }




        Date d1,d2;
        int last=0;
        int count =0;
        int j=0;
        // The newest order opens the first day: it is added once as the header row, with
        // notification id 1, and the loop adds it again as an order row because at i = 0 d1 equals
        // d2.
        d2 =new Date(Long.parseLong(orderDetailList.get(0).getDate_created()));
        finalList.add(orderDetailList.get(0));
        finalList.get(finalList.size()-1).setNotificationId(1);
        arr[j]=1;
        for (int i =0;i<orderDetailList.size();i++)
        {
            d1 = new Date(Long.parseLong(orderDetailList.get(i).getDate_created()));

            // A new group starts whenever an order falls on another day than the previous
            // order. Example: Mon 18:00, Mon 09:00, then Sun 08:00 gives the rows header, 18:00,
            // 09:00, header, 08:00, with arr = [2,0,0,1,0] and j = 4.
            if(!isAnotherDay(d1,d2))
            {
                finalList.add(orderDetailList.get(i));
                arr[++j]=0;
                count++;
            }
            else
            {
                // Closes the previous group by writing its count into that group's header slot,
                // then puts a header for the new day at j and adds the same order again as the
                // day's first order row.
                arr[last]=count;
                finalList.add(orderDetailList.get(i));
                arr[++j]=1;
                last=j;
                count=0;

                finalList.add(orderDetailList.get(i));
                arr[++j]=0;
                count++;
            }

            // Rewritten on every pass so the current header always holds its running count,
            // including the last group, which no later day change closes.
            arr[last]=count;
            d2 = d1;
        }



        if(pendingRequestAdapter!=null)
                pendingRequestAdapter.notifyDataSetChanged();
                // j + 1 is the row count, headers included, and it stays within arr.
                pendingRequestAdapter = new HistoryAdapter(getActivity(), finalList,arr,j+1);

                if (list_orders != null)
                    list_orders.setAdapter(pendingRequestAdapter);


                list_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                        // A header slot holds a count of at least 1, so only order rows, which
                        // hold 0, open the detail screen, with the order's uid as the only extra.
                        if (finalList.get(pos) != null && arr[pos] == 0) {
                            Intent i = new Intent(getActivity(), FinishedOrderDetailActivity.class);
                            Bundle b = new Bundle();
                            b.putString("uid", finalList.get(pos).getUid());
                            i.putExtras(b);
                            startActivity(i);
                            // The host activity is finished once the detail screen has been
                            // started.
                            getActivity().finish();

                        }

                    }
                });


        list_orders.invalidate();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the support item is handled, by starting a phone call to a fixed number; the return
        // value always comes from the superclass.
        switch (item.getItemId()) {
            case R.id.support:
                String phNo = "5550100100 ";
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phNo));
                startActivity(intent);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    public class ApiHit extends AsyncTask<String, Void, SyncOrderResponse> {
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            pd.setMessage("Getting Order Data");
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected SyncOrderResponse doInBackground(String... strings) {
            SyncOrderResponse syncOrderResponse = null;
            try {
                // Passes CommonUtils.getFeID() and true; any RetrofitError is swallowed and leaves
                // the result null.
                syncOrderResponse = apiClient.getApi(getActivity()).syncFinished(CommonUtils.getFeID(), true);
            } catch (RetrofitError error) {

            }
            return syncOrderResponse;

        }


        @Override
        protected void onPostExecute(SyncOrderResponse syncOrderResponse) {
            OrmDaoSingleton.getInstance();
            // A null result from any RetrofitError is shown as the no-connection message, and init
            // is not run, so the list keeps its previous rows.
            if (syncOrderResponse == null) {
                pd.dismiss();
                default_msg.setText("NO INTERNET CONNECTION");

            } else {
                // Each record is copied into a new OrderDetail and saved with updateOrCreateOrder;
                // an exception on one record skips only that record.
                for (Object_Response_Order_Detail each : syncOrderResponse.data) {
                    try {
                        OrderDetail orderDetailNew = new OrderDetail();
                        ObjectConverterUtils.assignValue(each, orderDetailNew);
                        CommonUtils.updateOrCreateOrder(orderDetailNew, false);

                    } catch (Exception e) {
                    }

                }


                pd.dismiss();
                // Runs after every record has been saved, so the rebuilt list includes them.
                init();
            }


        }
    }


}
