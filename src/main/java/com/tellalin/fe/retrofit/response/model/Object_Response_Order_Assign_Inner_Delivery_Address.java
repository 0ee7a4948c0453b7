/*
 * Gson model for a delivery address: a nested Address plus a name.
 */
package com.tellalin.fe.retrofit.response.model;

import com.google.gson.annotations.Expose;

public class Object_Response_Order_Assign_Inner_Delivery_Address {

    @Expose
    public Address address;
    @Expose
    public String name;
}
