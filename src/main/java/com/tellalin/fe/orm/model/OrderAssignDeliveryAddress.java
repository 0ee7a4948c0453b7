/*
 * Names a delivery address and links it to an Address row; deleting that Address row also deletes
 * this row through the cascading foreign key.
 */
package com.tellalin.fe.orm.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "order_assign__delivery_Addr")
public class OrderAssignDeliveryAddress extends Model {

    @Column(name = "name")
    public String name;

    @Column(name = "address", onDelete = Column.ForeignKeyAction.CASCADE)
    public Address address;
}
