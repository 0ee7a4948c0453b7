/*
 * Keeps one logged order event as text in the order_detail_log table. The latitude and longitude
 * fields map to the lati and longi columns, the sent flag starts as the string "false", and the
 * position fields start empty rather than null.
 */
package com.tellalin.fe.orm.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "order_detail_log")
public class Log extends Model{
    @Column(name = "isSent")
    public String isSent = "false";

    @Column(name = "lati")
    public String latitude = "";

    @Column(name = "longi")
    public String longitude = "";

    @Column(name = "accuracy")
    public String accuracy = "";

    @Column(name = "status")
    public String status;

    @Column(name = "uid")
    public String uid;

    @Column(name = "time")
    public String time = "";

}
