/*
 * Gson model for one order as the server returns it, holding its uid, amounts, payment type,
 * status, timestamps and nested pickup and delivery addresses. Each field except isAccepted is
 * marked with @Expose, and most values arrive as strings.
 */
package com.tellalin.fe.retrofit.response.model;

import com.google.gson.annotations.Expose;

public class Object_Response_Order_Detail {
    @Expose
    public String uid;
    @Expose
    public String signature;
    @Expose
    public String value;
    @Expose
    public String payment_type;
    @Expose
    public String comments;
    @Expose
    public Object_Response_Order_Assign_Inner_Pickup_address pickup_address;
    @Expose
    public String last_updated;
    @Expose
    public String purchase_amount;
    @Expose
    public String amount_received;
    @Expose
    public String merchant_order_id;
    @Expose
    public String scheduled_time;
    @Expose
    public Object_Response_Order_Assign_Inner_Delivery_Address delivery_address;
    @Expose
    public String distance;
    @Expose
    public String status;
    @Expose
    public String date_created;


    public boolean isAccepted = false;
}
