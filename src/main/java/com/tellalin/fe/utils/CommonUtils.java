/*
 * Static helpers for the field app: network checks, a form-encoded HTTP POST, order status ranking
 * and acceptance flags, reads from the stored login details, and flows that end a session. The
 * login-detail helpers turn the stored object into JSON with Gson and then read or edit its "data"
 * object; edits are parsed back with Gson and saved. The sign-out and go-offline flows first check
 * connectivity with isActiveToInternet and show a blocking progress dialog. They then send the GPS
 * singleton's location through the Retrofit API and, in the callback, clear local state or move to
 * another screen.
 */
package com.tellalin.fe.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tellalin.fe.activity.ActivityGoOnline;
import com.tellalin.fe.activity.LoginActivity;
import com.tellalin.fe.activity.customcomponent.ui_ToastMessage;
import com.tellalin.fe.gps.GPSFetcherSingleton;
import com.tellalin.fe.orm.ObjectConverterUtils;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.orm.QueueSingleton;
import com.tellalin.fe.orm.model.OrderDetail;
import com.tellalin.fe.preference.PreferenceManager;
import com.tellalin.fe.retrofit.api.ApiClient;
import com.tellalin.fe.retrofit.response.model.Object_Response_Login_User_Detail;
import com.tellalin.fe.sync.ServerUpdatePusher;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommonUtils {

    /**
     * Bit flags that wwwAvailable combines with OR. A result of 3 means an earlier network was
     * still connecting when a later one was found connected. A result of 4 replaces every other
     * bit when the reachability check fails.
     */
    public static final int NO_CONNECTIVITY = 0;
    public static final int CONNECTIVITY_AVAILABLE = 1;
    public static final int CONNECTIVITY_IN_PROCESS = 2;
    public static final int NOT_CONNECTED_TO_WWW = 4;

    /**
     * Cached by wwwAvailable on its first call and reused afterwards, so the context passed first
     * decides which service instance is kept.
     */
    private static ConnectivityManager connectivity;

    /**
     * Singletons fetched once at class initialisation and used later from the Retrofit callbacks.
     */
    static ApiClient obj_api = ApiClient.getInstance();
    static ui_ToastMessage obj_toast = ui_ToastMessage.getInstance();
    public static double tStart = 0;

    /**
     * Returns true when any network reports the CONNECTED detailed state. Every other state leaves
     * the result unchanged, so one connected network among several is enough. A null manager or a
     * null network list gives false.
     */
    public static boolean isActiveToInternet(Context appContext) {
        boolean toReturn = false;
        ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    switch (info[i].getDetailedState()) {
                        case SCANNING:
                            toReturn |= false;
                            break;
                        case OBTAINING_IPADDR:
                            toReturn |= false;
                            break;
                        case IDLE:
                            toReturn |= false;
                            break;
                        case FAILED:
                            toReturn |= false;
                            break;
                        case BLOCKED:
                            toReturn |= false;
                            break;
                        case AUTHENTICATING:
                            toReturn |= false;
                            break;
                        case CONNECTING:
                            toReturn |= false;
                            break;
                        case DISCONNECTING:
                            toReturn |= false;
                            break;
                        case CONNECTED:
                            toReturn |= true;
                            break;
                        case DISCONNECTED:
                            toReturn |= false;
                            break;
                        default:
                            break;
                    }
                    toReturn |= false;
                }
            }
        }
        return toReturn;
    }

    /**
     * Scans the networks in order and ORs in CONNECTIVITY_IN_PROCESS for scanning, obtaining an
     * address, authenticating or connecting. XOR with NO_CONNECTIVITY, which is zero, leaves the
     * value unchanged. The XOR with CONNECTIVITY_AVAILABLE only ever sets that bit, because the
     * loop exits right after it. For example, networks [CONNECTING, CONNECTED] give 2 and then 3.
     */
    public static int wwwAvailable(Context appContext) {
        int connectivityStatus = NO_CONNECTIVITY;
        if (connectivity == null) {
            connectivity = (ConnectivityManager) appContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
        }
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    switch (info[i].getDetailedState()) {
                        case SCANNING:
                            connectivityStatus |= CONNECTIVITY_IN_PROCESS;
                            break;
                        case OBTAINING_IPADDR:
                            connectivityStatus |= CONNECTIVITY_IN_PROCESS;
                            break;
                        case IDLE:
                            connectivityStatus ^= NO_CONNECTIVITY;
                            break;
                        case FAILED:
                            connectivityStatus ^= NO_CONNECTIVITY;
                            break;
                        case BLOCKED:
                            connectivityStatus ^= NO_CONNECTIVITY;
                            break;
                        case AUTHENTICATING:
                            connectivityStatus |= CONNECTIVITY_IN_PROCESS;
                            break;
                        case CONNECTING:
                            connectivityStatus |= CONNECTIVITY_IN_PROCESS;
                            break;
                        case DISCONNECTING:
                            connectivityStatus ^= NO_CONNECTIVITY;
                            break;
                        case CONNECTED:
                            connectivityStatus ^= CONNECTIVITY_AVAILABLE;
                            break;
                        case DISCONNECTED:
                            connectivityStatus ^= NO_CONNECTIVITY;
                            break;
                        default:
                            connectivityStatus ^= NO_CONNECTIVITY;
                            break;
                    }
                    if ((connectivityStatus & CONNECTIVITY_AVAILABLE) == CONNECTIVITY_AVAILABLE) {
                        break;
                    }
                }
            }
            // A HEAD request is sent only when a network is connected; if it fails, the result
            // becomes NOT_CONNECTED_TO_WWW (4) and the other bits are dropped. This network I/O
            // runs on the calling thread and can wait up to the timeouts.
            if ((connectivityStatus & CONNECTIVITY_AVAILABLE) == CONNECTIVITY_AVAILABLE) {
                boolean isConnectedToWWW = false;
                try {
                    // The target comes from a system property with a fixed default. A malformed
                    // value surfaces as an unchecked RuntimeException rather than as a status.
                    URL url = new URL(System.getProperty("tellalin.ping.url", "https://google.com/"));
                    // 3000 ms is used as both the connect timeout and the read timeout.
                    isConnectedToWWW = ping(url.toString(), 3000);
                } catch (IOException ioe) {
                    throw new RuntimeException(ioe);
                }
                if (!isConnectedToWWW) {
                    connectivityStatus = NOT_CONNECTED_TO_WWW;
                }
            }
        }
        return connectivityStatus;
    }

    /**
     * Any response code from 200 through 399 counts as reachable, so redirects count. Timeouts,
     * other I/O errors and a malformed url give false, since MalformedURLException is an
     * IOException. HEAD asks for headers only, with no body.
     */
    public static boolean ping(String url, int timeout) {
        boolean reachable = false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("HEAD");
            int responseCode = connection.getResponseCode();
            reachable = (200 <= responseCode && responseCode <= 399);
        } catch (IOException ioe) {
        }
        return reachable;
    }

    /**
     * Unlike isActiveToInternet, this checks the coarse State rather than the DetailedState, and
     * it returns on the first CONNECTED network.
     */
    public static boolean isConnectingToInternet(Context appContext) {
        ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Parses the input as a float and rounds half up: "2.5" gives "3", "-2.5" gives "-2" and
     * "7.49" gives "7". Non-numeric input throws NumberFormatException.
     */
    public static String convertToInt(String data) {
        return String.valueOf(Math.round(Float.parseFloat(data)));
    }

    /**
     * Ranks a status by its place in the pickup-to-delivery flow, from 1 for assigned to 9 for
     * cancelled; for example, "out_for_delivery" gives 4. The match is exact and case-sensitive.
     * Any other string, reassigned included, gives -1, and a null status throws
     * NullPointerException from the string switch.
     */
    public static int getPriority(String status) {
        int priority;
        switch (status) {
            case TellalinConstant.ORDER_STATUS_ASSIGNED:
                priority = 1;
                break;
            case TellalinConstant.ORDER_STATUS_OUT_FOR_PICKUP:
                priority = 2;
                break;
            case TellalinConstant.ORDER_STATUS_REACHED_MERCHANT:
                priority = 3;
                break;
            case TellalinConstant.ORDER_STATUS_OUT_FOR_DELIVERY:
                priority = 4;
                break;
            case TellalinConstant.ORDER_STATUS_REACHED_CUSTOMER:
                priority = 5;
                break;
            case TellalinConstant.ORDER_STATUS_DELIVERED:
                priority = 6;
                break;
            case TellalinConstant.ORDER_STATUS_NDR:
                priority = 7;
                break;
            case TellalinConstant.ORDER_STATUS_RETURNED_TO_MERCHANT:
                priority = 8;
                break;
            case TellalinConstant.ORDER_STATUS_CANCELLED:
                priority = 9;
                break;
            default:
                priority = -1;
        }
        return priority;

    }

    /**
     * Issue a POST request to the server.
     *
     * @param endpoint POST address.
     * @param params   request parameters.
     * @throws IOException propagated from POST.
     */
    public static void post(String endpoint, Map<String, String> params)
            throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        // Each entry is URL-encoded in UTF-8 as key=value and joined in the map's iteration order,
        // with '&' only between pairs. For example, {a=1, b=x y} gives "a=1&b=x+y", and an empty
        // map gives an empty body.
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v(TAG, "Posting to " + url);
        // The byte count set below must match what is written, since fixed-length streaming mode
        // declares that length up front.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            Log.e("URL", "> " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            // Only exactly 200 counts as success; any other code, 201 or 204 included, becomes an
            // IOException. The finally block disconnects in every case, this throw included.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Read once at class initialisation from a system property, with a fixed default.
     */
    public final static String SERVER_URL = System.getProperty("tellalin.devices.url", "http://api.courier.example/api/v1/devices");

    public static final String TAG = "AndroidHive GCM";

    /**
     * When offline, this only shows a toast. Otherwise it shows a non-cancelable dialog that only
     * the callbacks dismiss, and sends sign-out with the getFeID value, the current location and a
     * millisecond timestamp.
     */
    @Deprecated
    public static void signOut(final Context context, final Activity activity,
                               double latitude, double longitude) {
        if (!isActiveToInternet(context)) {
            Toast.makeText(context, "Please connect to the internet",
                    Toast.LENGTH_LONG).show();
        } else {
            final ProgressDialog pdLogout = new ProgressDialog(context,
                    ProgressDialog.THEME_HOLO_LIGHT);
            pdLogout.setMessage("Logging out...");
            pdLogout.setCancelable(false);
            pdLogout.show();

            String lat = String.valueOf(GPSFetcherSingleton.getInstance().getLocation().getLatitude());
            String _long = String.valueOf(GPSFetcherSingleton.getInstance().getLocation().getLongitude());
            String acc = String.valueOf(GPSFetcherSingleton.getInstance().getLocation().getAccuracy());

            obj_api.getApi(context).signout(getFeID(), lat, _long, acc, String.valueOf(System.currentTimeMillis()),
                    new retrofit.Callback<Object_Response_Login_User_Detail>() {

                        @Override
                        public void success(
                                Object_Response_Login_User_Detail object_response_login_user_detail,
                                Response response) {
                            if (object_response_login_user_detail != null) {
                                try {
                                    // Clears the preferences, then re-reads the login details,
                                    // sets data.status to checked_out and saves them back. Errors
                                    // in this block are swallowed, so the cleanup below still
                                    // runs.
                                    PreferenceManager.clearSharedPreferences();

                                    JSONObject obj = new JSONObject(new Gson().toJson(PreferenceManager.getLoginDetails()));
                                    JSONObject dataObj = obj.getJSONObject("data");
                                    dataObj.put("status", "checked_out");
                                    try {
                                        Object_Response_Login_User_Detail orderDetail = new Gson().fromJson(obj.toString(), Object_Response_Login_User_Detail.class);
                                        PreferenceManager.saveLoginDetails(orderDetail);
                                    } catch (Exception e) {

                                    }
                                } catch (Throwable e) {
                                }


                            } else {
                                obj_toast
                                        .makeToast(activity,
                                                "No response from the server");
                            }

                            // Runs on any successful callback, even with a null body. It stops
                            // location pushing, deletes the queued logs and all stored orders,
                            // then opens the login screen with CLEAR_TOP and SINGLE_TOP and
                            // finishes the calling activity.
                            ServerUpdatePusher.getInstance().stopPushingLocation();
                            QueueSingleton.getInstance().deleteAllLogs();
                            OrmDaoSingleton.getInstance().deleteAllOrders();
                            pdLogout.dismiss();
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(intent);
                            activity.finish();
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            // On a network or HTTP failure the user is still sent to login and
                            // location pushing stops, but the queued logs, orders and preferences
                            // are kept.
                            ServerUpdatePusher.getInstance().stopPushingLocation();
                            pdLogout.dismiss();
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(intent);
                            activity.finish();
                        }
                    });
        }
    }

    /**
     * Serialises the stored login details with Gson and reads data.id as a string. Any failure,
     * such as absent login details or a missing key, returns "-1", and callers pass that value
     * straight to the API.
     */
    public static String getFeID() {
        try {
            JSONObject obj = new JSONObject(new Gson().toJson(PreferenceManager.getLoginDetails()));
            JSONObject dataObj = obj.getJSONObject("data");
            return dataObj.getString("id");
        } catch (Throwable e) {
            return "-1";
        }
    }

    /**
     * Same lookup as getFeID, but for data.support_number, with "-1" on any failure.
     */
    public static String getSupportNumber() {
        try {
            JSONObject obj = new JSONObject(new Gson().toJson(PreferenceManager.getLoginDetails()));
            JSONObject dataObj = obj.getJSONObject("data");
            return dataObj.getString("support_number");
        } catch (Throwable e) {
            return "-1";
        }
    }

    /**
     * Same lookup as getFeID, but for data.active_hours, with "-1" on any failure.
     */
    public static String getActiveTime() {
        try {
            JSONObject obj = new JSONObject(new Gson().toJson(PreferenceManager.getLoginDetails()));
            JSONObject dataObj = obj.getJSONObject("data");
            return dataObj.getString("active_hours");
        } catch (Throwable e) {
            return "-1";
        }
    }

    /**
     * Performs sign-out locally without calling the server: it clears preferences, marks
     * data.status as checked_out and starts the login screen. NEW_TASK with CLEAR_TASK lets a
     * non-activity context start it and drops the existing back stack. Unlike signOut, it leaves
     * location pushing, logs and orders untouched.
     */
    public static void logout(Context appContext) {
        try {
            PreferenceManager.clearSharedPreferences();

            JSONObject obj = new JSONObject(new Gson().toJson(PreferenceManager.getLoginDetails()));
            JSONObject dataObj = obj.getJSONObject("data");
            dataObj.put("status", "checked_out");
            try {
                Object_Response_Login_User_Detail orderDetail = new Gson().fromJson(obj.toString(), Object_Response_Login_User_Detail.class);
                PreferenceManager.saveLoginDetails(orderDetail);
            } catch (Exception e) {

            }

            Intent intent = new Intent(appContext, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appContext.startActivity(intent);
        } catch (Exception e) {
            e.getMessage();
            // An exception here skips the navigation, and only its message is logged.
            Log.e("", e.getMessage());
        }
    }

    /**
     * Reports the user as "inactive" through the GoOnline endpoint with the current location. On a
     * non-null response it stores data.state as inactive, opens ActivityGoOnline and finishes the
     * caller. On failure it shows the error message as a toast and stays on the current screen.
     */
    public static void goOffline(final Context context, final Activity activity) {
        if (!isActiveToInternet(context)) {
            Toast.makeText(context, "Please connect to the internet",
                    Toast.LENGTH_LONG).show();
        } else {
            final ProgressDialog pd = new ProgressDialog(context,
                    ProgressDialog.THEME_HOLO_LIGHT);
            pd.setMessage("Loading. Please wait...");
            pd.setCancelable(false);
            pd.show();

            String lat = String.valueOf(GPSFetcherSingleton.getInstance().getLocation().getLatitude());
            String _long = String.valueOf(GPSFetcherSingleton.getInstance().getLocation().getLongitude());
            String acc = String.valueOf(GPSFetcherSingleton.getInstance().getLocation().getAccuracy());

            obj_api.getApi(context).GoOnline(getFeID(), lat, _long, acc, "inactive",
                    String.valueOf(System.currentTimeMillis()),
                    new retrofit.Callback<Object_Response_Login_User_Detail>() {

                        @Override
                        public void success(
                                Object_Response_Login_User_Detail object_response_login_user_detail,
                                Response response) {
                            if (object_response_login_user_detail != null) {
                                try {

                                    final String loginResponse = new Gson().toJson(PreferenceManager.getLoginDetails());
                                    JSONObject obj = new JSONObject(loginResponse);
                                    JSONObject dataObj = obj.getJSONObject("data");
                                    // This edits the "state" key, which is separate from the
                                    // "status" key that sign-out sets to checked_out.
                                    dataObj.put("state", "inactive");

                                    try {
                                        Object_Response_Login_User_Detail orderDetail = new Gson().fromJson(obj.toString(), Object_Response_Login_User_Detail.class);
                                        PreferenceManager.saveLoginDetails(orderDetail);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Navigation sits inside the outer try, so an error in reading
                                    // the stored login details skips it silently; the dialog is
                                    // still dismissed below.
                                    Intent intent = new Intent(context, ActivityGoOnline.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    context.startActivity(intent);
                                    activity.finish();
                                } catch (Throwable e) {
                                }

                            } else {
                                obj_toast
                                        .makeToast(activity,
                                                "No response from the server");
                            }

                            pd.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            obj_toast.makeToast(activity, retrofitError.getMessage());
                            pd.dismiss();
                        }
                    });

        }
    }

    /**
     * Merges an incoming order into the local store by uid. For a known uid, the stored isAccepted
     * value is first copied onto the incoming data. Then ObjectConverterUtils.assignValue is
     * applied to the incoming and stored records, and the stored record is deleted and saved
     * again. For a new uid, the flag comes from setOrderAccepted. Exceptions are only logged.
     */
    public static void updateOrCreateOrder(OrderDetail orderData, boolean fromGCM) {
        try {

            if (OrmDaoSingleton.getInstance().getOrderDetailByUid(orderData.uid) != null) {
                OrderDetail newOrderData = OrmDaoSingleton.getInstance().getOrderDetailByUid(orderData.uid);

                orderData.setIsAccepted(newOrderData.getIsAccepted());

                ObjectConverterUtils.assignValue(orderData, newOrderData);
                OrmDaoSingleton.getInstance().deleteAndThenSave(newOrderData);
            } else {
                orderData.setIsAccepted(setOrderAccepted(orderData.getStatus(), fromGCM));
                OrmDaoSingleton.getInstance().saveOrUpdateOrderDetails(orderData);
            }

        } catch (Exception e) {
            Log.e(TellalinConstant.TAG + "--", "" + e.getMessage());
        }
    }

    /**
     * Returns the acceptance flag as a string. A push (fromGCM), or an assigned or reassigned
     * status matched ignoring case, gives "false". The cancelled/ndr branch is reached only when
     * fromGCM is false, so it ends in "true", as do all other statuses. Examples: ("delivered",
     * false) gives "true", ("ASSIGNED", false) gives "false" and ("cancelled", true) gives
     * "false".
     */
    public static String setOrderAccepted(String status, boolean fromGCM) {
        if (status.equalsIgnoreCase(TellalinConstant.ORDER_STATUS_ASSIGNED) ||
                status.equalsIgnoreCase(TellalinConstant.ORDER_STATUS_REASSIGNED) || fromGCM) {
            return "false";
        } else if (status.equalsIgnoreCase(TellalinConstant.ORDER_STATUS_CANCELLED) ||
                status.equalsIgnoreCase(TellalinConstant.ORDER_STATUS_NDR)) {
            if (fromGCM) return "false";
        }
        return "true";
    }
}
