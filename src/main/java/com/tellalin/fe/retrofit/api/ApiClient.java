/*
 * Creates the Retrofit service for the field-executive back end and hands it out through one
 * shared ApiClient. Each getApi call builds a fresh RestAdapter and replaces sTripMDServices. The
 * no-argument form sends no auth headers and uses ten-second timeouts, while the Activity and
 * Context forms add the stored auth headers to every request. Those header values come from
 * PreferenceManager, so it must be initialised, with headers saved, before authenticated calls
 * run. The endpoint comes from a system property, with a built-in default.
 */
package com.tellalin.fe.retrofit.api;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.tellalin.fe.preference.PreferenceManager;
import com.tellalin.fe.retrofit.response.model.HeaderDetail;
import com.tellalin.fe.retrofit.response.model.Object_Response_Login_User_Detail;
import com.tellalin.fe.retrofit.response.model.Object_Response_Order_Assign;
import com.tellalin.fe.retrofit.response.model.SyncOrderResponse;
import com.tellalin.fe.retrofit.response.model.VersionDetail;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public class ApiClient {

    /**
     * Created on first use by getInstance under the class lock, so concurrent first calls still
     * share one instance.
     */
    private static ApiClient uniqInstance;
    /**
     * Setting the tellalin.api.url system property before an ApiClient is created changes the base
     * URL, because the property is read once per instance.
     */
    private final String URL = System.getProperty("tellalin.api.url", "https://api.delivery.example/");

    private TripMD_Interface sTripMDServices;

    /**
     * Returns the shared ApiClient instance, creating it on first use.
     */
    public synchronized static ApiClient getInstance() {
        if (uniqInstance == null) {
            uniqInstance = new ApiClient();
        }

        return uniqInstance;
    }

    /**
     * Builds a service with no request interceptor, so no auth headers are sent, and both read and
     * connect time out after ten seconds. If building throws, the exception is dropped and
     * sTripMDServices keeps its previous value.
     */
    private void buildServices() {

        try {

            OkHttpClient client = new OkHttpClient();
            client.setReadTimeout(10, TimeUnit.SECONDS);
            client.setConnectTimeout(10, TimeUnit.SECONDS);
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setLogLevel(RestAdapter.LogLevel.NONE).setClient(new OkClient(
                            client)).setEndpoint(URL).build();
            sTripMDServices = restAdapter.create(TripMD_Interface.class);
        } catch (Exception ex) {

        }
    }

    /**
     * Adds the auth headers to every request through an interceptor and uses an OkClient with
     * default settings, so the ten-second timeouts above do not apply.
     */
    private void buildServices(final Activity activity) {

        try {

            RequestInterceptor requestInterceptor = new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {

                    // Headers are read from preferences on each request rather than once at build
                    // time, so headers saved later apply to the next call without a rebuild.
                    HeaderDetail headerDetail = PreferenceManager.getHeaders();
                    // The four header names must match what the server expects. With nothing
                    // saved, getHeaders gives an empty HeaderDetail rather than null.
                    request.addHeader("access-token",headerDetail.getAccess_token());
                    request.addHeader("client",headerDetail.getClient());
                    request.addHeader("token-type",headerDetail.getToken_type());
                    request.addHeader("uid", headerDetail.getUid());
                }
            };
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setClient(new OkClient()).setRequestInterceptor(requestInterceptor)
                    .setEndpoint(URL).build();
            sTripMDServices = restAdapter.create(TripMD_Interface.class);
        } catch (Exception ex){}
    }

    private void buildServices(final Context context) {

        try {

            RequestInterceptor requestInterceptor = new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {

                    HeaderDetail headerDetail = PreferenceManager.getHeaders();
                    request.addHeader("access-token",headerDetail.getAccess_token());
                    request.addHeader("client",headerDetail.getClient());
                    request.addHeader("token-type",headerDetail.getToken_type());
                    request.addHeader("uid", headerDetail.getUid());
                }
            };
            // Differs from the Activity variant only in passing an explicit Gson converter built
            // with default settings.
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setConverter(new GsonConverter(new Gson()))
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setClient(new OkClient()).setRequestInterceptor(requestInterceptor)
                    .setEndpoint(URL).build();
            sTripMDServices = restAdapter.create(TripMD_Interface.class);
        } catch (Exception ex){}
    }

    /**
     * Rebuilds the unauthenticated service on every call. This replaces the service for later
     * callers, but not for callers already holding one from another getApi form.
     */
    public synchronized TripMD_Interface getApi() {
        if (uniqInstance == null) {
            ApiClient.getInstance();
        }
        uniqInstance.buildServices();
        return sTripMDServices;
    }

    /**
     * Rebuilds the header-injecting service on each call. It shares the instance lock with the
     * other getApi forms, so two threads cannot interleave a build and its return.
     */
    public synchronized TripMD_Interface getApi(Activity act) {
        if (uniqInstance == null) {
            ApiClient.getInstance();
        }
        uniqInstance.buildServices(act);
        return sTripMDServices;
    }

    public synchronized TripMD_Interface getApi(Context context) {
        if (uniqInstance == null) {
            ApiClient.getInstance();
        }
        uniqInstance.buildServices(context);
        return sTripMDServices;
    }

    /**
     * In Retrofit 1, methods that take a Callback run asynchronously and return void. Methods with
     * a return type block the calling thread and return the parsed body, so they must not run on
     * Android's main thread.
     */
    public interface TripMD_Interface {
        /**
         * FormUrlEncoded puts email and password in the request body, while position and time
         * still travel as query parameters.
         */
        @FormUrlEncoded
        @POST("/fe_auth/sign_in")
        void postLoginAuth
                (
                        @Query("lat") String lat,
                        @Query("long") String longt,
                        @Query("accuracy") String accuracy,
                        @Field("email") String email,
                        @Field("password") String password,
                        @Query("time") String isotime,
                        Callback<Object_Response_Login_User_Detail> callback_user);


        @DELETE("/fe_auth/sign_out")
        void signout
                (
                        @Query("fe_id") String id,
                        @Query("lat") String lat,
                        @Query("long") String longitude,
                        @Query("accuracy") String accuracy,
                        @Query("time") String isotime,
                        Callback<Object_Response_Login_User_Detail> callback);


        /**
         * Reports a new online state together with the current position; the response is parsed
         * into the same type as a login.
         */
        @PUT("/api/v1/field_executives/locations/update_state")
        void GoOnline(
                @Query("fe_id")    String id,
                @Query("lat")      String lat,
                @Query("long")     String longitude,
                @Query("accuracy") String accuracy,
                @Query("state")    String state,
                @Query("time")     String time,
                Callback<Object_Response_Login_User_Detail> callback);

        /**
         * A blocking call that returns the body as a generic Object. Its parameters put time
         * before accuracy, unlike the other position calls here.
         */
        @PUT("/api/v1/field_executives/locations/update_location")
        Object pushLocation
                (@Query("fe_id") String id,
                 @Query("lat") String lat,
                 @Query("long") String longitude,
                 @Query("time") String time,
                 @Query("accuracy") String accuracy);


        @GET("/api/v1/field_executives/orders/pending")
        void getAllOrderToSync(

                @Query("fe_id") String feId,

                Callback<SyncOrderResponse> callback
        );

        /**
         * A blocking call for completed orders; currentWeek is sent as true or false in the query
         * string.
         */
        @GET("/api/v1/field_executives/orders/completed")
        SyncOrderResponse syncFinished(

                @Query("fe_id") String feId,

                @Query("current_week") Boolean currentWeek
        );

        /**
         * Sends the app version with the executive id and delivers the server's VersionDetail to
         * the callback.
         */
        @GET("/api/v1/field_executives/locations/version")
        void getVersion(

                @Query("fe_id") String feId,

                @Query("version") String version,

                Callback<VersionDetail> callback
        );

        /**
         * The order status calls below put the order uid into the path in place of {uid}; each one
         * blocks and returns the updated order response.
         */
        @PUT("/api/v1/field_executives/orders/{uid}/pick")
        Object_Response_Order_Assign sendPicked
                (
                        @Query("fe_id") String id,
                        @Query("lat") String lat,
                        @Query("long") String longitude,
                        @Query("accuracy") String accuracy,
                        @Path("uid") String uId,
                        @Query("time") String time,
                        @Query("purchase_amount") String amount
                );

        @PUT("/api/v1/field_executives/orders/{uid}/ofp")
        Object_Response_Order_Assign sendOutForPickUp
                (
                        @Query("fe_id") String id,
                        @Query("lat") String lat,
                        @Query("long") String longitude,
                        @Query("accuracy") String accuracy,
                        @Query("time") String time,
                        @Path("uid") String uId
                );

        /**
         * Delivery also sends remarks and the amount received, and its parameter order differs
         * from the other status calls, so match arguments by position with care.
         */
        @PUT("/api/v1/field_executives/orders/{uid}/deliver")
        Object_Response_Order_Assign sendDelivered
                (
                        @Query("fe_id") String id,
                        @Query("lat") String lat,
                        @Query("long") String longitude,
                        @Query("accuracy") String accuracy,
                        @Path("uid") String uid,
                        @Query("remarks") String Remarks,
                        @Query("time") String time,
                        @Query("amount_received") String amount
                );

        @PUT("/api/v1/field_executives/orders/{uid}/reach_customer")
        Object_Response_Order_Assign sendReachedCustomer
                (
                        @Query("fe_id") String id,
                        @Query("lat") String lat,
                        @Query("long") String longitude,
                        @Query("accuracy") String accuracy,
                        @Query("time") String time,
                        @Path("uid") String uid
                );

        @PUT("/api/v1/field_executives/orders/{uid}/reach_merchant")
        Object_Response_Order_Assign sendReachedMerchant
                (
                        @Query("fe_id") String id,
                        @Query("lat") String lat,
                        @Query("long") String longitude,
                        @Query("accuracy") String accuracy,
                        @Query("time") String time,
                        @Path("uid") String uid
                );

        @PUT("/api/v1/field_executives/orders/{uid}/return_to_merchant")
        Object_Response_Order_Assign sendReturnToMerchant
                (
                        @Query("fe_id") String id,
                        @Query("lat") String lat,
                        @Query("long") String longitude,
                        @Query("accuracy") String accuracy,
                        @Query("time") String time,
                        @Path("uid") String uid
                );



    }
}
