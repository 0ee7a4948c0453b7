/*
 * Gson reads the body's data key into a list of order details.
 */
package com.tellalin.fe.retrofit.response.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SyncOrderResponse {

    @Expose
    public List<Object_Response_Order_Detail> data;
}
