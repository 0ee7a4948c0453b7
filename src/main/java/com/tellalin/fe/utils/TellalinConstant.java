/*
 * Holds string constants shared across the app: order status values, an active-user marker, intent
 * and storage keys, a log tag and registration flags. The private constructor prevents instances.
 */
package com.tellalin.fe.utils;

public final class TellalinConstant {

    //Status of order
    public final static String ORDER_STATUS_ASSIGNED = "assigned";
    /**
     * Reassigned has no rank in CommonUtils.getPriority, which gives it -1, but setOrderAccepted
     * treats it like assigned.
     */
    public final static String ORDER_STATUS_REASSIGNED = "reassigned";
    public final static String ORDER_STATUS_OUT_FOR_PICKUP = "out_for_pickup";
    public final static String ORDER_STATUS_REACHED_MERCHANT = "reached_merchant";
    public final static String ORDER_STATUS_OUT_FOR_DELIVERY = "out_for_delivery";
    public final static String ORDER_STATUS_REACHED_CUSTOMER = "reached_customer";
    public final static String ORDER_STATUS_CANCELLED = "cancelled";
    public final static String ORDER_STATUS_RETURNED_TO_MERCHANT = "returned_to_merchant";
    public final static String ORDER_STATUS_DELIVERED = "delivered";
    public final static String ORDER_STATUS_NDR = "ndr";
    public final static String USER_ACTIVE = "active";

    public static final String INTENT_KEY_UID = "uid";

    public final static String KEY_LOGIN_DETAILS = "login_credentials";
    public final static String KEY_HEADER_DETAILS = "header_details";
    public final static String KEY_TIME = "current_time";

    public static final String TAG = "PICKING_FE_APP";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    private TellalinConstant() {
    }
}
