/*
 * A plain bean for the four sign-in headers. The test host fills it from the uid, access-token,
 * client and token-type response headers and saves it. LoggedInAbstractActivity passes uid and
 * access_token to the MQTT client's init.
 */
package com.tellalin.fe.retrofit.response.model;

import com.google.gson.annotations.Expose;

/**
 * The auth headers the sign-in reply carries; every authenticated request sends them back.
 */
public class HeaderDetail {

    @Expose
    public String uid;
    @Expose
    public String access_token;
    @Expose
    public String client;
    @Expose
    public String token_type;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }
}
