package com.tellalin.fe.retrofit.response.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Object_Response_Login_Inner_User_Detail {

    /**
     * The JSON key "id" is read into id_; a value above 0 means a signed-in field executive.
     */
    @Expose
    @SerializedName("id")
    public int id_;
    @Expose
    public String name;
    @Expose
    public String employee_code;
    /**
     * "active" while online, "inactive" while offline.
     */
    @Expose
    public String state;
    @Expose
    public String status;
    @Expose
    public String support_number;
    /**
     * Minutes already spent active, as a number in text.
     */
    @Expose
    public String active_hours;

    public int getId_() {
        return id_;
    }
}
