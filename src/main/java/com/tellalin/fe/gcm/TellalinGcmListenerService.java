/*
 * Handles push messages. When the pf_init preference is true, it reads each message's JSON payload
 * for gcm_action and an order uid, raises a notification, creates or updates local order rows
 * through OrmDaoSingleton or CommonUtils, and opens OrderDetailListActivity for that uid. onCreate
 * must run before any message arrives, because it sets the notification manager that
 * processMessage uses. dispatchToActivity is public and static and reads the stored status to fill
 * the source extra.
 */
package com.tellalin.fe.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.tellalin.fe.activity.OrderDetailListActivity;
import com.tellalin.fe.notification.NotificationManager;
import com.tellalin.fe.orm.ObjectConverterUtils;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.orm.QueueSingleton;
import com.tellalin.fe.orm.model.OrderDetail;
import com.tellalin.fe.retrofit.response.model.Object_Response_Order_Detail;
import com.tellalin.fe.utils.CommonUtils;

import java.util.List;

import org.json.JSONObject;

public class TellalinGcmListenerService extends GcmListenerService {

	private static final String TAG = "TellalinGcm";
	private NotificationManager tellalinNotificationManager;
	/**
	 * These are the four gcm_action values the branches recognise, compared case-insensitively
	 * after trimming; they also become the order status and the source extra.
	 */
	public static final String GCM_assigned="assigned";
	public static final String GCM_cancelled="cancelled";
	public static final String GCM_ndr="ndr";
	public static final String GCM_reassigned="reassigned";

	/**
	 * Looks up the stored order for uid and maps its trimmed status, ignoring case, onto the
	 * source extra; any other status falls back to assigned. If the lookup returns null, getStatus
	 * throws and no activity is started.
	 */
	public static void dispatchToActivity(String uid, Context	activity){		
		OrderDetail orderDetail=OrmDaoSingleton.getInstance().getOrderDetailByUid(uid);
		Bundle bundle = new Bundle();
		bundle.clear();
		bundle.putCharSequence("gcm_receive", "true");
		bundle.putCharSequence("uid", uid);
		if (orderDetail.getStatus().trim().equalsIgnoreCase(GCM_assigned)) {
			bundle.putCharSequence("source",GCM_assigned);
		} else if (orderDetail.getStatus().trim().equalsIgnoreCase(GCM_cancelled)) {
			bundle.putCharSequence("source",GCM_cancelled);
		} else if (orderDetail.getStatus().trim().equalsIgnoreCase(GCM_ndr)) {
			bundle.putCharSequence("source",GCM_ndr);
		} else if (orderDetail.getStatus().trim().equalsIgnoreCase(GCM_reassigned)) {
			bundle.putCharSequence("source",GCM_reassigned);
		} else {
			bundle.putCharSequence("source",GCM_assigned);	
		}
		
		Intent intent= new Intent(activity,OrderDetailListActivity.class);
		// Needed because the context passed in can be the application context, and starting an
		// activity from outside an activity requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		tellalinNotificationManager=NotificationManager.getInstance();
	}
	
	/**
	 * Reads the stored row, sets its status to gcmAction, copies it into a fresh OrderDetail with
	 * the new notification id, and passes the copy to CommonUtils.updateOrCreateOrder; a missing
	 * row throws, and processMessage's catch logs it.
	 */
	private void handle(String gcmAction, String uid,int nid)throws Exception{		
		OrderDetail orderDetail=OrmDaoSingleton.getInstance().getOrderDetailByUid(uid);
		orderDetail.setStatus(gcmAction);
		OrderDetail orderDetailNew=new OrderDetail();
		ObjectConverterUtils.assignValue(orderDetail, orderDetailNew);		
		orderDetailNew.notificationId=nid;
		CommonUtils.updateOrCreateOrder(orderDetailNew, true);
	}

	
	@Override
	public void onMessageReceived(String from, Bundle data) {
		
		  // Messages are dropped silently until pf_init, which defaults to false, is set.
		  boolean init = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("pf_init", false);
		  if(init) {
		
		String message = data.getString("message");
		processMessage(message);
		  }
	}

	private void processMessage(String message) {
		try {
				JSONObject JO= new JSONObject(message);
				String gcm_action = JO.optString("gcm_action");
				Context c = getApplicationContext();

				Intent notificationIntent = new Intent(c, OrderDetailListActivity.class);
				// Request code 0 and an intent without extras, so tapping any notification raised
				// here opens the list screen with no order selected.
				PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, notificationIntent, 0);
				String uid="";
				String order = null;
				// For assigned, the uid sits inside the nested order JSON; for every other action
				// it is a top-level field, e.g. {"gcm_action":"cancelled","uid":"A1"} yields uid
				// A1.
				if(gcm_action.equalsIgnoreCase(GCM_assigned)) {
					order = JO.optString("order");
					uid=new JSONObject(order).getString("uid");
				}else{
					uid=JO.optString("uid");
				}

				if (gcm_action != null && gcm_action.trim().equalsIgnoreCase(GCM_assigned)) {
					Object_Response_Order_Detail obj_order_detail = new Gson().fromJson(order, Object_Response_Order_Detail.class);
					uid=obj_order_detail.uid;
					boolean isAssignedAndUnaccepted=false;
					// Checks the uid against local lists in this order: unaccepted, inactive,
					// active; the first match ends the search. An unaccepted match only clears
					// queued logs for the uid and an active match changes nothing. Only the
					// inactive case and the no-match case raise a notification and store the
					// order.
					List<OrderDetail> unAcceptedOrderDetailList=OrmDaoSingleton.getInstance().getUnAcceptedOrderDetail();
					for(OrderDetail each:unAcceptedOrderDetailList){
						if(uid != null && uid.equalsIgnoreCase(each.uid)){
							isAssignedAndUnaccepted =true;
							QueueSingleton.getInstance().dequeueAllLogsByUid(uid);
							break;
						}
					}
					if(!isAssignedAndUnaccepted){
						List<OrderDetail> inactiveOrderDetailList=OrmDaoSingleton.getInstance().getAllInactiveOrderDetail();
						for(OrderDetail each:inactiveOrderDetailList){
							if(uid != null && uid.equalsIgnoreCase(each.uid)){
								isAssignedAndUnaccepted =true;

								OrderDetail orderDetailNew=new OrderDetail();
								String notification_message="New Order '"+uid+"'";
								QueueSingleton.getInstance().dequeueAllLogsByUid(uid);
								//Order exists locally as inactive: replace the old one with the newly assigned one.
								int notification_id = tellalinNotificationManager.showNotification(notification_message, pendingIntent);
								orderDetailNew.notificationId = notification_id;
								ObjectConverterUtils.assignValue(obj_order_detail, orderDetailNew);
								OrmDaoSingleton.getInstance().deleteAndThenSave(orderDetailNew);
								break;
							}
						}
					}
					if(!isAssignedAndUnaccepted){
						List<OrderDetail> activeOrderDetailsList=OrmDaoSingleton.getInstance().getActiveOrderDetails();
						for(OrderDetail each:activeOrderDetailsList){
							if(uid != null && uid.equalsIgnoreCase(each.uid)){
								isAssignedAndUnaccepted =true;
								break;
							}
						}
					}
					// No local copy exists, so notify and save the order as received.
					if(!isAssignedAndUnaccepted){
						OrderDetail orderDetailNew=new OrderDetail();
						String notification_message="New Order '"+uid+"'";
						int notification_id=tellalinNotificationManager.showNotification(notification_message, pendingIntent);
						orderDetailNew.notificationId = notification_id;
						ObjectConverterUtils.assignValue(obj_order_detail, orderDetailNew);
						OrmDaoSingleton.getInstance().saveOrUpdateOrderDetails(orderDetailNew);
					}
				} else if (gcm_action != null && gcm_action.trim().equalsIgnoreCase(GCM_cancelled)) {
					// Cancelled, ndr and reassigned share one path: notify with an action-specific
					// text, then record the new status through handle. For uid A1 a cancel shows
					// Order Cancelled 'A1' and stores status cancelled.
					String notification_message="Order Cancelled '"+uid+"'";
					int notification_id=tellalinNotificationManager.showNotification(notification_message, pendingIntent);
					handle(gcm_action, uid, notification_id);
				} else if (gcm_action != null && gcm_action.trim().equalsIgnoreCase(GCM_ndr)) {
					String notification_message="Return order '"+uid+"'";
					int notification_id=tellalinNotificationManager.showNotification(notification_message, pendingIntent);
					handle(gcm_action, uid, notification_id);
				} else if (gcm_action != null	&& gcm_action.trim().equalsIgnoreCase(GCM_reassigned)) {
					String notification_message="Reassigned Order '"+uid+"'";
					int notification_id=tellalinNotificationManager.showNotification(notification_message, pendingIntent);
					handle(gcm_action, uid, notification_id);
				}

				// Runs for any action with a non-empty uid, including an assigned order already
				// held locally, so the screen opens even when no notification was shown.
				if((uid!=null && !uid.equalsIgnoreCase("")))
					dispatchToActivity(uid, c);

		} catch (Throwable t) {
			// Any failure, from malformed JSON to a missing order row, ends here and the message
			// is dropped; the concatenation turns a null exception message into the text null.
			Log.e("PICKING_FE_APP", t.getMessage()+"");
		}
}
}
