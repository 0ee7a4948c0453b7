/*
 * A singleton Runnable whose thread sends queued status logs to the server and pings the current
 * location. Each pass of run reads the latest fix and calls sendToServer. That method waits for
 * connectivity, then posts each log that has location data through the API call matching its
 * status, and handleResponse saves the returned order and dequeues the logs it has superseded.
 * After a pass returns true, the thread sleeps PUSH_INTERVAL and then pushes the location if it is
 * online. A false return, after a 401, ends the loop. init must supply the context before the
 * thread runs, and startPushingLocation needs stored login details. wakeUpSync cuts a sleep short.
 */
package com.tellalin.fe.sync;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.tellalin.fe.gps.GPSFetcherSingleton;
import com.tellalin.fe.orm.ObjectConverterUtils;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.orm.QueueSingleton;
import com.tellalin.fe.orm.model.OrderDetail;
import com.tellalin.fe.preference.PreferenceManager;
import com.tellalin.fe.retrofit.api.ApiClient;
import com.tellalin.fe.retrofit.response.model.Object_Response_Order_Assign;
import com.tellalin.fe.utils.CommonUtils;

import java.util.List;

import retrofit.RetrofitError;

public class ServerUpdatePusher implements Runnable {

    /**
     * Checked at the top of each pass of run, so setting it lets the current pass, including any
     * sleep, finish first.
     */
    private boolean isStopThread = false;
    private boolean isNetworkRunning = false;
    /**
     * Set only by init, and used for every API call, connectivity check, Toast and logout.
     */
    private static Context appContext;
    private static ServerUpdatePusher _singleInstance;
    private static boolean isInitialized = false;
    private ApiClient apiClient = ApiClient.getInstance();
    private Thread runningThread = new Thread(this);
    /**
     * The sleep between passes in milliseconds, 50000 ms = 50 s.
     */
    public static final long PUSH_INTERVAL = 50000l;
    private GPSFetcherSingleton gpsFetcherSingleton;
    Location location;
    private double latitude;
    private double longitude;
    private double accuracy;

    public static String topicLocation ;
    /**
     * Set to "none" whenever no fix is available, and never reset when a fix returns.
     */
    private String type;

    private ServerUpdatePusher() {
        runningThread.setPriority(Thread.MAX_PRIORITY);
        gpsFetcherSingleton = GPSFetcherSingleton.getInstance();
    }

    /**
     * Created lazily. The second null check inside the lock makes callers that race on the first
     * call share one instance.
     */
    public static ServerUpdatePusher getInstance() {
        if (_singleInstance == null) {
            synchronized (ServerUpdatePusher.class) {
                if (_singleInstance == null) {
                    _singleInstance = new ServerUpdatePusher();
                }
            }
        }
        return _singleInstance;
    }

    /**
     * Must run before the thread's first pass, since sendToServer passes appContext to
     * CommonUtils.wwwAvailable and to the API.
     */
    public static void init(Context applicationContext) {
        appContext = applicationContext;
        isInitialized = true;
    }

    public static boolean isInitialized() {
        return isInitialized;
    }


    /**
     * The loop runs until isStopThread is set. An InterruptedException from either sleep skips the
     * rest of the pass and starts a new pass at once, and any other exception is logged and the
     * loop keeps going.
     */
    @Override
    public void run() {
        while (!isStopThread) {

            try {

                location = gpsFetcherSingleton.getLocation();
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    accuracy = location.getAccuracy();
                } else {
                    // The same "-0.9" value GPSRequestLocationService writes into logs when it has
                    // no fix. Here it is sent as the pinged location.
                    longitude = latitude = accuracy = -0.9d;
                    type = "none";
                }

                // sendToServer also returns true when nothing is pending, so an idle loop pings
                // about once every 50 s.
                if (sendToServer()) {
                    Thread.sleep(PUSH_INTERVAL);
                    // Pings only when wwwAvailable returns CONNECTIVITY_AVAILABLE, the same check
                    // sendToServer waits on.
                    if (CommonUtils.wwwAvailable(appContext) == CommonUtils.CONNECTIVITY_AVAILABLE) {
                        try {
                            apiClient.getApi(appContext).pushLocation(CommonUtils.getFeID()
                                    , String.valueOf(latitude)
                                    , String.valueOf(longitude)
                                    , String.valueOf(System.currentTimeMillis())
                                    , String.valueOf(accuracy)
                            );
                        } catch (RetrofitError er) {
                            Toast.makeText(appContext, "RetrofitError" + er.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // sendToServer returns false only after a 401 has logged the user out, so the
                    // loop ends.
                    isStopThread = true;
                }
            } catch (InterruptedException interex) {
                // woken up early by wakeUpSync
            } catch (Exception e) {
                Log.e("PICKING_FE_APP", "error" + e.getMessage());
            }
        }
    }


    /**
     * Interrupts only while the thread is in TIMED_WAITING, meaning in the 50 s sleep or a 2 s
     * connectivity wait. Interrupting a network call could abort it, and this check avoids that.
     * Once a stop has been asked for, nothing is interrupted.
     */
    public void wakeUpSync() {
        if (!isStopThread && runningThread.getState().equals(Thread.State.TIMED_WAITING)) {
            runningThread.interrupt();
        }
    }

    /**
     * Any state other than NEW or TERMINATED counts as started, including blocked and waiting.
     */
    public boolean isStarted() {
        return !(runningThread.getState().equals(Thread.State.NEW) || runningThread.getState().equals(Thread.State.TERMINATED));
    }

    public void startPushingLocation() {
        // The topic is "location_update", a single backslash, then the logged-in employee code. It
        // needs stored login details, or the dereference fails.
        topicLocation = "location_update\\" + PreferenceManager.getLoginDetails().data.employee_code;
        // A Thread cannot be started twice, so a terminated one is replaced. A thread that is
        // still alive keeps running, and a stop asked of it is called off.
        if (runningThread.getState().equals(Thread.State.NEW)) {
            runningThread.start();
        } else if (runningThread.getState().equals(Thread.State.TERMINATED)) {
            runningThread = new Thread(this);
            runningThread.setPriority(Thread.MAX_PRIORITY);
            runningThread.start();
        }
        isStopThread = false;
    }


    /**
     * A null body does nothing, so the log stays queued and the next peek picks it up again.
     */
    private void handleResponse(Object_Response_Order_Assign body, String status) {
        if (body != null) {

            // A rejection that still carries HTTP 200 is turned into an IllegalAccessError, which
            // sendToServer catches and answers by deleting the log.
            if (body.getMessage().equalsIgnoreCase("Not a valid Order")
                    && body.status == false
                    && body.getStatus_code() == 200
                    && body.data.uid == null) {
                throw new IllegalAccessError("illegal ");
            }

            OrderDetail orderDetail = new OrderDetail();
            Log.d("PICKING_FE_APP", body.toString());

            try {
                // The server's copy replaces the stored order, but the purchase and received
                // amounts already stored locally take precedence whenever they are non-null.
                ObjectConverterUtils.assignValue(body.getData(), orderDetail);
                OrderDetail old_orderDetail = OrmDaoSingleton.getInstance().getOrderDetailByUid(body.getData().uid);
                if (old_orderDetail.amount_received != null) {
                    orderDetail.amount_received = old_orderDetail.amount_received;
                }
                if (old_orderDetail.purchase_amount != null) {
                    orderDetail.purchase_amount = old_orderDetail.purchase_amount;
                }
                orderDetail.setIsAccepted("true");
                // The new record is saved only if deleting the old one reports success.
                if (OrmDaoSingleton.getInstance().deleteOrderDetailbyUid(orderDetail.getUid())) {
                    OrmDaoSingleton.getInstance().saveOrUpdateOrderDetails(orderDetail);
                }
                //Based on the data sent to server some status update would be replaced
                List<com.tellalin.fe.orm.model.Log> pendingLogList = QueueSingleton.getInstance().getAllLogByUid(old_orderDetail.getUid());
                // Each pending log for this order whose status priority is at or below the
                // server's current status is dequeued. For example, if the server reports the same
                // status that was just sent, the sent log matches and is removed.
                for (int i = 0; i < pendingLogList.size(); i++) {
                    if (CommonUtils.getPriority(pendingLogList.get(i).status) <= CommonUtils.getPriority(body.data.status)) {
                        QueueSingleton.getInstance().dequeueEntry(old_orderDetail.getUid(), pendingLogList.get(i).status);
                    }
                }
            } catch (Exception e) {
                // On any failure while updating locally, the log for this uid and status is still
                // dequeued. Otherwise the next peek in sendToServer would send it again.
                Log.e("PICKING_FE_APP--", "" + e.getMessage());
                QueueSingleton.getInstance().dequeueEntry(body.data.uid, status);
            }
        }
    }

    /**
     * Returns true, to keep the loop running, in every case except a 401. If nothing is pending it
     * returns true at once, without checking connectivity.
     */
    private boolean sendToServer() throws InterruptedException {
        boolean isRetry = true;
        com.tellalin.fe.orm.model.Log log = QueueSingleton.getInstance().peekHaveLocationDataButNotSent();
        if (log != null) {
            // Polls every 2 s until connectivity returns. An interrupt from wakeUpSync ends the
            // wait and reaches run's catch.
            if (CommonUtils.wwwAvailable(appContext) != CommonUtils.CONNECTIVITY_AVAILABLE) {
                do {
                    Thread.sleep(2000);
                } while (CommonUtils.wwwAvailable(appContext) != CommonUtils.CONNECTIVITY_AVAILABLE);
            }
            // Peeks again on each turn, because every log that is handled gets dequeued or
            // deleted. The loop ends when none are left or when a break ends the pass.
            while (true) {
                log = QueueSingleton.getInstance().peekHaveLocationDataButNotSent();
                if (log == null) {
                    break;
                }
                try {
                    // Statuses are matched ignoring case. Only these six values lead to a server
                    // call.
                    if (log.status.equalsIgnoreCase("out_for_pickup")) {
                        Object_Response_Order_Assign body = apiClient.getApi(appContext).sendOutForPickUp(CommonUtils.getFeID()
                                , log.latitude
                                , log.longitude
                                , log.accuracy
                                , log.time
                                , log.uid);
                        handleResponse(body, "out_for_pickup");
                    } else if (log.status.equalsIgnoreCase("reached_merchant")) {
                        Object_Response_Order_Assign body = apiClient.getApi(appContext).sendReachedMerchant(CommonUtils.getFeID()
                                , log.latitude
                                , log.longitude
                                , log.accuracy
                                , log.time
                                , log.uid);
                        handleResponse(body, "reached_merchant");
                    } else if (log.status.equalsIgnoreCase("out_for_delivery")) {
                        // The out_for_delivery and delivered calls read the stored order for its
                        // purchase amount, or remarks and received amount, and pass uid before
                        // time, unlike the other calls.
                        OrderDetail orderDetail = OrmDaoSingleton.getInstance().getOrderDetailByUid(log.uid);
                        Object_Response_Order_Assign body = apiClient.getApi(appContext).sendPicked(CommonUtils.getFeID()
                                , log.latitude
                                , log.longitude
                                , log.accuracy
                                , log.uid
                                , log.time
                                , orderDetail.getPurchase_amount());
                        handleResponse(body, "out_for_delivery");
                    } else if (log.status.equalsIgnoreCase("reached_customer")) {
                        Object_Response_Order_Assign body = apiClient.getApi(appContext).sendReachedCustomer(CommonUtils.getFeID()
                                , log.latitude
                                , log.longitude
                                , log.accuracy
                                , log.time
                                , log.uid);

                        handleResponse(body, "reached_customer");
                    } else if (log.status.equalsIgnoreCase("delivered")) {
                        OrderDetail orderDetail = OrmDaoSingleton.getInstance().getOrderDetailByUid(log.uid);
                        Object_Response_Order_Assign body = apiClient.getApi(appContext).sendDelivered(CommonUtils.getFeID()
                                , log.latitude
                                , log.longitude
                                , log.accuracy
                                , log.uid
                                , orderDetail.getRemarks()
                                , log.time
                                , orderDetail.getAmount_received());

                        handleResponse(body, "delivered");
                    } else if (log.status.equalsIgnoreCase("returned_to_merchant")) {
                        Object_Response_Order_Assign body = apiClient.getApi(appContext).sendReturnToMerchant(CommonUtils.getFeID()
                                , log.latitude
                                , log.longitude
                                , log.accuracy
                                , log.time
                                , log.uid);
                        handleResponse(body, "returned_to_merchant");
                    }

                } catch (IllegalAccessError illegalaccess) {
                    // Covers the "Not a valid Order" rejection that handleResponse throws. The log
                    // is dropped and the loop moves on to the next one.
                    QueueSingleton.getInstance().deleteLog(log);
                    isRetry = true;
                } catch (RetrofitError er) {
                    isRetry = true;
                    // A network failure keeps the log and ends the pass, so it is sent again on a
                    // later pass.
                    if (er.getKind() == RetrofitError.Kind.NETWORK) {
                        isRetry = true;
                        break;
                    } else if (er.getResponse() != null && er.getResponse().getStatus() == 401) {
                        isRetry = false;
                        CommonUtils.logout(appContext);
                        break;
                    } else if (er.getResponse() != null && (er.getResponse().getStatus() >= 400 && er.getResponse().getStatus() <= 499)) {
                        QueueSingleton.getInstance().deleteLog(log);
                        isRetry = true;
                        Log.e("PICKING_FE_APP", "" + er.getMessage());
                    } else {
                        // Other failures, server errors among them, keep the log and end the
                        // pass, to retry after the sleep.
                        Log.e("PICKING_FE_APP", "" + er.getMessage());
                        isRetry = true;
                        break;
                    }
                } catch (Exception e) {
                    // Unexpected exceptions keep the log and end the pass, to retry after the
                    // sleep.
                    Log.e("PICKING_FE_APP", "" + e.getMessage());
                    isRetry = true;
                    break;
                }
            }
        }
        return isRetry;
    }

    /**
     * This only sets the flag. The thread exits after its current pass, which may include a sleep
     * of up to 50 s that wakeUpSync will no longer cut short.
     */
    public void stopPushingLocation() {
        this.isStopThread = true;
    }
}
