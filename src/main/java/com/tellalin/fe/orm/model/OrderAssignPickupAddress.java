/*
 * Holds a named pickup address with its demand center and a numeric creation time, linked to an
 * Address row whose deletion cascades to this row.
 */
package com.tellalin.fe.orm.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "order_assign_pickup_address")
public class OrderAssignPickupAddress extends Model {

    @Column(name = "date_created")
    public long date_created;

    @Column(name = "demand_center")
    public String demand_center;

    @Column(name = "name")
    public String name;

    @Column(name = "address", onDelete = Column.ForeignKeyAction.CASCADE)
    public Address address;
}
