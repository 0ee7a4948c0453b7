/*
 * Stores one position fix (coordinates, accuracy and time) as a row of the location table, with an
 * integer sent flag that starts at 0.
 */
package com.tellalin.fe.orm.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "location")
public class Location  extends Model{
    @Column(name = "lat")
    public double lat;

    @Column(name = "lng")
    public double lng;

    @Column(name = "accuracy")
    public double accuracy;

    @Column(name = "time")
    public long time;

    @Column(name = "isSent")
    public int isSent = 0;

    /**
     * ActiveAndroid creates the rows it loads through this no-argument constructor.
     */
    public Location() {}

    public Location(double lat, double lng, double accuracy, long time){
        this.lat = lat;
        this.lng = lng;
        this.accuracy = accuracy;
        this.time = time;
    }

}
