/*
 * Applies order events that arrive as MQTT payloads. It reads each JSON message for gcm_action and
 * an order uid, raises a notification, updates the local order store through OrmDaoSingleton, and
 * opens OrderDetailListActivity for the uid. The constructor must run before processMessage
 * because it fills the context and the notification manager. Both are static, so constructing
 * another instance replaces them for every existing instance too.
 */
package com.tellalin.fe.mqtt;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.tellalin.fe.activity.OrderDetailListActivity;
import com.tellalin.fe.notification.NotificationManager;
import com.tellalin.fe.orm.ObjectConverterUtils;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.orm.model.OrderDetail;
import com.tellalin.fe.retrofit.response.model.Object_Response_Order_Detail;

import java.util.List;

import org.json.JSONObject;

public class MQTTArrivedMsgProcessor {

    private static final String TAG = "TellalinMQTT";
    private static NotificationManager tellalinNotificationManager;
    public static final String GCM_assigned = "assigned";
    public static final String GCM_cancelled = "cancelled";
    public static final String GCM_ndr = "ndr";
    public static final String GCM_reassigned = "reassigned";
    private static Context context;

    public MQTTArrivedMsgProcessor(Context appContext) {
        context = appContext;
        tellalinNotificationManager = NotificationManager.getInstance();
    }

    /**
     * Updates by replacement: the stored row is read, its status set to gcmAction, and it is
     * copied into a new OrderDetail with the new notification id. The copy is saved only if
     * deleting the old row by uid returned true; otherwise nothing is saved. Example:
     * {"gcm_action":"ndr","uid":"B7"} stores B7 again with status ndr.
     */
    private void handle(String gcmAction, String uid,int nid)throws Exception{
        OrderDetail orderDetail = OrmDaoSingleton.getInstance().getOrderDetailByUid(uid);
        orderDetail.setStatus(gcmAction);
        OrderDetail orderDetailNew=new OrderDetail();
        ObjectConverterUtils.assignValue(orderDetail, orderDetailNew);
        orderDetailNew.notificationId=nid;
        if(OrmDaoSingleton.getInstance().deleteOrderDetailbyUid(orderDetail.getUid())) {
            OrmDaoSingleton.getInstance().saveOrUpdateOrderDetails(orderDetailNew);
        }
    }

    /**
     * An unmatched status adds no source extra. A missing row makes getStatus throw, and the
     * caller's catch logs it.
     */
    private void dispatchToActivity(String uid, Context activity) {
        OrderDetail orderDetail = OrmDaoSingleton.getInstance().getOrderDetailByUid(uid);
        Bundle bundle = new Bundle();
        bundle.clear();
        bundle.putCharSequence("gcm_receive", "true");
        bundle.putCharSequence("uid", uid);
        if (orderDetail.getStatus().trim().equalsIgnoreCase(GCM_assigned)) {
            bundle.putCharSequence("source", GCM_assigned);
        } else if (orderDetail.getStatus().trim().equalsIgnoreCase(GCM_cancelled)) {
            bundle.putCharSequence("source", GCM_cancelled);
        } else if (orderDetail.getStatus().trim().equalsIgnoreCase(GCM_ndr)) {
            bundle.putCharSequence("source", GCM_ndr);
        } else if (orderDetail.getStatus().trim().equalsIgnoreCase(GCM_reassigned)) {
            bundle.putCharSequence("source", GCM_reassigned);
        }

        Intent intent = new Intent(activity, OrderDetailListActivity.class);
        // Required because the context need not be an Activity, and starting an activity from
        // another context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public void processMessage(String message) {
        try {
            JSONObject JO = new JSONObject(message);
            String gcm_action = JO.optString("gcm_action");

            Intent notificationIntent = new Intent(context, OrderDetailListActivity.class);
            // Request code 0 and an intent without extras: tapping any of these notifications
            // opens the list screen with no order selected.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            String uid="";
            String order = null;
            // Only assigned carries the uid inside a nested order JSON; other actions read a
            // top-level uid.
            if(gcm_action.equalsIgnoreCase(GCM_assigned)) {
                order = JO.optString("order");
                uid=new JSONObject(order).getString("uid");
            }else{
                uid=JO.optString("uid");
            }

            if (gcm_action != null && gcm_action.trim().equalsIgnoreCase(GCM_assigned)) {
                Object_Response_Order_Detail obj_order_detail = new Gson().fromJson(order, Object_Response_Order_Detail.class);
                // The status is set from gcm_action, overriding any status in the order JSON,
                // before it is copied into the stored row.
                obj_order_detail.status=gcm_action;
                uid=obj_order_detail.uid;
                boolean isAssignedAndUnaccepted=false;
                // Checks unaccepted, inactive and active local orders in that order. A match in
                // any of them leaves the store untouched and shows no notification, so an order is
                // saved and notified only when its uid is in none of these lists.
                List<OrderDetail> unAcceptedOrderDetailList=OrmDaoSingleton.getInstance().getUnAcceptedOrderDetail();
                for(OrderDetail each:unAcceptedOrderDetailList){
                    if(uid != null && uid.equalsIgnoreCase(each.uid)){
                        isAssignedAndUnaccepted=true;
                        break;
                    }
                }
                if(!isAssignedAndUnaccepted){
                    List<OrderDetail> inactiveOrderDetailList=OrmDaoSingleton.getInstance().getAllInactiveOrderDetail();
                    for(OrderDetail each:inactiveOrderDetailList){
                        if(uid != null && uid.equalsIgnoreCase(each.uid)){
                            isAssignedAndUnaccepted=true;
                            break;
                        }
                    }
                }
                if(!isAssignedAndUnaccepted){
                    List<OrderDetail> activeOrderDetailsList=OrmDaoSingleton.getInstance().getActiveOrderDetails();
                    for(OrderDetail each:activeOrderDetailsList){
                        if(uid != null && uid.equalsIgnoreCase(each.uid)){
                            isAssignedAndUnaccepted=true;
                            break;
                        }
                    }
                }
                // Unknown uid: raise a New Order notification and save the converted order with
                // its notification id.
                if(!isAssignedAndUnaccepted){
                    OrderDetail orderDetailNew=new OrderDetail();
                    String notification_message="New Order '"+uid+"'";
                    int notification_id=tellalinNotificationManager.showNotification(notification_message, pendingIntent);
                    orderDetailNew.notificationId = notification_id;
                    ObjectConverterUtils.assignValue(obj_order_detail, orderDetailNew);
                    OrmDaoSingleton.getInstance().saveOrUpdateOrderDetails(orderDetailNew);
                }
            } else if (gcm_action != null && gcm_action.trim().equalsIgnoreCase(GCM_cancelled)) {
                // Cancelled, ndr and reassigned each notify with their own text and then replace
                // the stored row through handle.
                String notification_message="Order Cancelled '"+uid+"'";
                int notification_id=tellalinNotificationManager.showNotification(notification_message, pendingIntent);
                handle(gcm_action, uid, notification_id);
            } else if (gcm_action != null && gcm_action.trim().equalsIgnoreCase(GCM_ndr)) {
                String notification_message="Return order '"+uid+"'";
                int notification_id=tellalinNotificationManager.showNotification(notification_message, pendingIntent);
                handle(gcm_action, uid, notification_id);
            } else if (gcm_action != null && gcm_action.trim().equalsIgnoreCase(GCM_reassigned)) {
                String notification_message="Reassigned Order '"+uid+"'";
                int notification_id=tellalinNotificationManager.showNotification(notification_message, pendingIntent);
                handle(gcm_action, uid, notification_id);
            }

            // Runs for any action with a non-empty uid, including an assigned order already held
            // locally.
            if((uid!=null && !uid.equalsIgnoreCase("")))
                dispatchToActivity(uid, context);
        } catch (Throwable t) {
            // Any failure drops the message after logging; the concatenation turns a null
            // exception message into the text null.
            Log.e("PICKING_FE_APP", t.getMessage()+"");
        }
    }
}
