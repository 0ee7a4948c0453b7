/*
 * Gson sets the four exposed fields from the reply body; data stays null when the body carries no
 * order.
 */
package com.tellalin.fe.retrofit.response.model;

import com.google.gson.annotations.Expose;

/**
 * Reply to an order status call: the updated order, or status false with a message.
 */
public class Object_Response_Order_Assign {

    @Expose
    public boolean status;
    @Expose
    public int status_code;
    @Expose
    public String message;
    @Expose
    public Object_Response_Order_Detail data;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }

    public Object_Response_Order_Detail getData() {
        return data;
    }

    @Override
    public String toString() {
        // Shows only the order's uid and status from data, and prints null for both when data is
        // null, so logging a failed reply does not throw.
        return "Object_Response_Order_Assign{status=" + status + ", status_code=" + status_code
                + ", message=" + message + ", uid=" + (data == null ? null : data.uid)
                + ", order_status=" + (data == null ? null : data.status) + "}";
    }
}
