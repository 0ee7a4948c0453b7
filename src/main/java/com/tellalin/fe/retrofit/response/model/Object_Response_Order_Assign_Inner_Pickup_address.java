/*
 * Gson model for a pickup address: a nested Address, a name and a creation time held as a long.
 */
package com.tellalin.fe.retrofit.response.model;

import com.google.gson.annotations.Expose;

public class Object_Response_Order_Assign_Inner_Pickup_address {

    @Expose
    public Address address;
    @Expose
    public long date_created;
    @Expose
    public String name;

}
