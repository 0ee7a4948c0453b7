/*
 * Wrapper for a login response, which holds the inner user detail under the JSON key "data" and
 * offers a plain getter and setter for it.
 */
package com.tellalin.fe.retrofit.response.model;

import com.google.gson.annotations.Expose;

public class Object_Response_Login_User_Detail {

    /**
     * Starts as an empty inner object rather than null, so callers that read data before anything
     * is assigned still get an object.
     */
    @Expose
    public Object_Response_Login_Inner_User_Detail data = new Object_Response_Login_Inner_User_Detail();

    public Object_Response_Login_Inner_User_Detail getData() {
        return data;
    }

    public void setData(Object_Response_Login_Inner_User_Detail data) {
        this.data = data;
    }
}
