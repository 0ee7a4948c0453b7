/*
 * Maps one row of the address table through ActiveAndroid and keeps every value as text, including
 * coordinates and timestamps. The delivery and pickup address rows point to these rows.
 */
package com.tellalin.fe.orm.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "address")
public class Address extends Model {
    @Column(name = "address_line_1")
    public String address_line_1;
    @Column(name = "address_line_2")
    public String address_line_2;
    @Column(name = "city")
    public String city;
    @Column(name = "created_at")
    public String created_at;
    /**
     * id_ is a separate text column, apart from the row id that the Model base class manages.
     */
    @Column(name = "id_")
    public String id_;
    @Column(name = "lat")
    public String lat;
    @Column(name = "_long")
    public String _long;
    @Column(name = "owner_id")
    public String owner_id;
    @Column(name = "owner_type")
    public String owner_type;
    @Column(name = "phone_number")
    public String phone_number;
    @Column(name = "pincode")
    public String pincode;
    @Column(name = "updated_at")
    public String updated_at;
}
