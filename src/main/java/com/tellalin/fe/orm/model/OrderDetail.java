/*
 * Persists one order in the order_detail table through ActiveAndroid, holding most values as text
 * and the pickup and delivery addresses as links to their own rows. The getters and setters only
 * wrap the public fields, so reading or writing either way has the same effect. Deleting a linked
 * address row removes the orders that point to it, because both link columns cascade on delete.
 */
package com.tellalin.fe.orm.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "order_detail")
public class OrderDetail  extends Model {
    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * Stored under the column nid, so queries must use that name rather than the field name.
     */
    @Column(name = "nid")
    public int notificationId;
    @Column(name = "amount_received")
    public String amount_received;

    @Column(name = "date_created")
    public String date_created;

    @Column(name = "distance")
    public String distance;

    @Column(name = "state")
    public String state;
    /**
     * Returns the same field as isAccepted() below; both return the stored string, not a boolean.
     */
    public String  getIsAccepted() {
        return isAccepted;
    }
    /**
     * This annotation applies to the field after the blank line. Acceptance is kept as the text
     * "false" until it is set, so compare strings rather than expect a boolean.
     */
    @Column(name = "isAccepted")

    public String isAccepted = "false";
    @Column(name = "scheduled_time")
    public String scheduled_time;
    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }


    @Column(name = "status")
    public String status;

    @Column(name = "uid")
    public String uid;

    @Column(name = "time_taken")
    public String time_taken;

    /**
     * The column is named remark, in the singular, while the field and its accessors use remarks.
     */
    @Column(name = "remark")
    public String remarks;

    public OrderAssignDeliveryAddress getDelivery_address() {
        return delivery_address;
    }

    public void setDelivery_address(OrderAssignDeliveryAddress delivery_address) {
        this.delivery_address = delivery_address;
    }

    /**
     * ActiveAndroid stores this link as the id of the referenced delivery address row, and the
     * cascade deletes this order when that row is deleted.
     */
    @Column(name = "delivery_address",onDelete = Column.ForeignKeyAction.CASCADE)
    public OrderAssignDeliveryAddress delivery_address;

    public String getLast_updated() {
        return last_updated;
    }

    public void setLast_updated(String last_updated) {
        this.last_updated = last_updated;
    }

    /**
     * last_updated is free text, like date_created and scheduled_time; nothing here parses or
     * checks its format.
     */
    @Column(name = "last_updated")
    public String last_updated;


    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    @Column(name = "comments")
    public String comments;

    public String getMerchant_order_id() {
        return merchant_order_id;
    }

    public void setMerchant_order_id(String merchant_order_id) {
        this.merchant_order_id = merchant_order_id;
    }

    @Column(name = "merchant_order_id")
    public String merchant_order_id;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Column(name = "signature")
    public String signature;

    public String getDate_created() {
        return date_created;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public String getAmount_received() {
        return amount_received;
    }

    public void setAmount_received(String amount_received) {
        this.amount_received = amount_received;
    }

    public OrderAssignPickupAddress getPickup_address() {
        return pickup_address;
    }

    public void setPickup_address(OrderAssignPickupAddress pickup_address) {
        this.pickup_address = pickup_address;
    }

    /**
     * Uses the same link scheme as the delivery address: the column holds the pickup row's id, and
     * removing that pickup row removes this order.
     */
    @Column(name = "pickup_address",onDelete = Column.ForeignKeyAction.CASCADE)
    public OrderAssignPickupAddress  pickup_address;

    public String getScheduled_time() {
        return scheduled_time;
    }

    public void setScheduled_time(String scheduled_time) {
        this.scheduled_time = scheduled_time;
    }

    public String getTime_taken() {
        return time_taken;
    }

    public void setTime_taken(String time_taken) {
        this.time_taken = time_taken;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    @Column(name = "payment_type")
    public String payment_type;

    public String getPurchase_amount() {
        return purchase_amount;
    }

    public void setPurchase_amount(String purchase_amount) {
        this.purchase_amount = purchase_amount;
    }

    @Column(name = "purchase_amount")
    public String purchase_amount;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Column(name = "value")
    public String value;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Despite the boolean-style name, this returns the stored string, which is "false" by default.
     */
    public String isAccepted() {
        return isAccepted;
    }

    public void setIsAccepted(String isAccepted) {
        this.isAccepted = isAccepted;
    }


}
