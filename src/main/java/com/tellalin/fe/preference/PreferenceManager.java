/*
 * Keeps login details, request headers and a saved timestamp in one private SharedPreferences
 * file, storing the objects as Gson JSON strings. init must run first with a context, because
 * every other method uses the static appSP it sets. Readers return an empty object or a default
 * value when an entry is absent, instead of null. Writes use commit, so the write is done before
 * the method returns.
 */
package com.tellalin.fe.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.tellalin.fe.retrofit.response.model.HeaderDetail;
import com.tellalin.fe.retrofit.response.model.Object_Response_Login_User_Detail;

public class PreferenceManager {
    public static final String KEY_APP_SP = "login_credentials_sp";
    private static final String KEY_TIME = "current_time";
    private static SharedPreferences appSP;
    private static Context context;
    private static final String KEY_LOGIN_CREDETIALS = "login_credentials";
    private static final String KEY_HEADER_DETAILS = "header_details";

    public static void init(Context appContext) {
        PreferenceManager.context = appContext;
        PreferenceManager.appSP = context.getSharedPreferences(KEY_APP_SP
                , Context.MODE_PRIVATE);
    }

    /**
     * clears all the SP.
     */
    public static void clearSharedPreferences() throws IllegalStateException {
        // Only this method checks that init ran; the others use appSP directly.
        if (context == null) {
            throw new IllegalStateException("context not initialized");
        }
        // clear followed by commit removes every key in this file: login, headers and time alike.
        synchronized (PreferenceManager.class) {
            appSP.edit().clear().commit();
        }
    }

    public static boolean isAutoLogin() {

        boolean isLoggedIn = false;

        String loginJson = appSP.getString(KEY_LOGIN_CREDETIALS, null);

        Gson gson = new Gson();

        // Gson returns null for a null string, so with no saved login obj_login is null and the
        // method returns false.
        Object_Response_Login_User_Detail obj_login = gson.fromJson(loginJson, Object_Response_Login_User_Detail.class);

        // A login counts only if its data carries an id above zero; an id of 0 means not logged
        // in.
        if(obj_login != null && obj_login.getData() != null && obj_login.getData().getId_() > 0)  {
            isLoggedIn = true;
        }

        return isLoggedIn;
    }
    public static Object_Response_Login_User_Detail getLoginDetails() {

        String str = appSP.getString(KEY_LOGIN_CREDETIALS, null);

        Gson gson = new Gson();

        Object_Response_Login_User_Detail detail = gson.fromJson(str, Object_Response_Login_User_Detail.class);

        // When no login is saved, a fresh empty object is returned, so callers need no null check.
        if (detail == null) {
            return new Object_Response_Login_User_Detail();
        }
        return detail;
    }
    public static void saveLoginDetails(Object_Response_Login_User_Detail loginDetails) throws IllegalArgumentException {

        if (loginDetails == null) {
            throw new IllegalArgumentException("HeaderDetail is null, can't be saved");
        }

        Gson gson = new Gson();
        String loginDetailsStr = gson.toJson(loginDetails);

        appSP.edit().putString(KEY_LOGIN_CREDETIALS, loginDetailsStr).commit();
    }
    public static HeaderDetail getHeaders() {

        String headerJson = appSP.getString(KEY_HEADER_DETAILS, null);

        Gson gson = new Gson();

        HeaderDetail detail = gson.fromJson(headerJson, HeaderDetail.class);

        if (detail == null) {
            return new HeaderDetail();
        }
        return detail;
    }
    public static void saveHeaders(HeaderDetail headerDetail) {

        if (headerDetail == null) {
            throw new IllegalArgumentException("HeaderDetail is null, can't be saved");
        }

        Gson gson = new Gson();
        String headerDetailsStr = gson.toJson(headerDetail);

        appSP.edit().putString(KEY_HEADER_DETAILS, headerDetailsStr).commit();
    }
    public static void saveCurrentTimeInMillis() {
        String currentTime = String.valueOf(System.currentTimeMillis());
        appSP.edit().putString(KEY_TIME, currentTime).commit();
    }
    public static String getSavedCurrentTimeInMillis() {

        // If no time was ever saved, or the file was cleared, the current time is returned
        // instead, so callers get a millisecond count either way.
        return appSP.getString(KEY_TIME, String.valueOf(System.currentTimeMillis()));
    }


}
