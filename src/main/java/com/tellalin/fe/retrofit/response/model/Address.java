/*
 * Plain Gson data holder for an address record, where every field, coordinates and timestamps
 * included, is kept as a String and marked with @Expose so that Gson can read and write it.
 */
package com.tellalin.fe.retrofit.response.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Address {

    @Expose
    @SerializedName("id")
    public String id_;
    @Expose
    public String phone_number;
    @Expose
    public String pincode;
    @Expose
    public String city;
    @Expose
    public String address_line_2;
    @Expose
    public String address_line_1;
    @Expose
    public String owner_id;
    @Expose
    public String owner_type;
    @Expose
    public String lat;
    /**
     * The JSON key "long" is a Java keyword and cannot be a field name, so this annotation maps
     * that key onto the field.
     */
    @Expose
    @SerializedName("long")
    public String _long;
    @Expose
    public String updated_at;
    @Expose
    public String created_at;

}
