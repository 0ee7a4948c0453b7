/*
 * Reads and writes OrderDetail rows through ActiveAndroid from one shared instance whose public
 * methods are mostly synchronized. Most queries clear the model cache first so results come from
 * the database. Orders with status delivered, cancelled, returned_to_merchant or reassigned count
 * as inactive, and the week-split queries divide those at Monday 00:00 of the current week.
 * deleteAndThenSave replaces an order by deleting it by uid and saving a copy, nesting
 * saveOrUpdateOrderDetails inside its own transaction.
 */
package com.tellalin.fe.orm;

import android.support.annotation.NonNull;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.tellalin.fe.orm.model.OrderDetail;

import java.util.Calendar;
import java.util.List;

public class OrmDaoSingleton {

	private OrmDaoSingleton() {
	}

	public static final String TAG = "TELLALIN_FE_APP";

	private static OrmDaoSingleton _singleObject;

	public static OrmDaoSingleton getInstance() {
		synchronized (OrmDaoSingleton.class) {
			if (_singleObject == null) {
				_singleObject = new OrmDaoSingleton();
			}
		}
		return _singleObject;
	}

	public synchronized long saveOrUpdateOrderDetails(
			@NonNull OrderDetail orderDetails) {

		// A null argument saves nothing and returns -1.
		if (orderDetails == null) {
			ActiveAndroid.endTransaction();
			ActiveAndroid.clearCache();
			return -1;
		}
		try {
			ActiveAndroid.beginTransaction();

			// Each address row is saved before the row that refers to it. A null pickup_address,
			// delivery_address or inner address throws here, which is logged and gives -1.
			orderDetails.pickup_address.address.save();
			orderDetails.pickup_address.save();
			orderDetails.delivery_address.address.save();
			orderDetails.delivery_address.save();
			orderDetails.save();

			// This is reached only if every save succeeded. Otherwise endTransaction rolls all of
			// them back, the exception is logged and -1 is returned.
			ActiveAndroid.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
			return -1;
		} finally {
			ActiveAndroid.endTransaction();
			ActiveAndroid.clearCache();
		}

		// After a committed save, getId holds the row id.
		return orderDetails.getId();
	}

	/**
	 * The old row is removed first, and the data is copied into a new instance so it saves as a
	 * fresh row. Both run in one transaction: a copy or save error is logged, the old row stays
	 * and -1 is returned.
	 */
	public long deleteAndThenSave(OrderDetail orderDetails) {
		OrderDetail details = new OrderDetail();
		long id = -1;
		ActiveAndroid.beginTransaction();
		try {
			// The delete reports failure only through a return value, which is ignored here, so
			// the copy and save still run.
			getInstance().deleteOrderDetailbyUid(orderDetails.uid);
			ObjectConverterUtils.assignValue(orderDetails, details);
			id = getInstance().saveOrUpdateOrderDetails(details);
			if (id != -1) {
				ActiveAndroid.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		} finally {
			ActiveAndroid.endTransaction();
		}

		return id;
	}

	/**
	 * Returns the first row with that uid, or null when none matches.
	 */
	public synchronized OrderDetail getOrderDetailByUid(String orderUid) {
		ActiveAndroid.clearCache();
		OrderDetail result = new Select().from(OrderDetail.class).where("uid = ?", orderUid).executeSingle();
		return result;
	}

	/**
	 * Returns true even when no row matched; false only when the delete throws.
	 */
	public synchronized boolean deleteOrderDetailbyUid(String orderUid) {
		ActiveAndroid.clearCache();
		try {
			new Delete().from(OrderDetail.class).where("uid = ?", orderUid)
					.executeSingle();
		} catch(Exception e) {
			return false;
		}
		return true;
	}

	public synchronized void deleteAllInactiveOrders() {
		ActiveAndroid.clearCache();
		List<OrderDetail> list = new Select()
				.from(OrderDetail.class)
				.where("status = ? OR status = ? OR status = ? OR status = ?",
						"delivered",
						"cancelled",
						"returned_to_merchant",
						"reassigned").execute();
		// The inactive set is read first, then rows are deleted one at a time by uid.
		for (OrderDetail each : list) {
			new Delete().from(OrderDetail.class)
					.where("uid = ?", each.getUid()).executeSingle();
		}
	}
	
	public synchronized void deleteAllOrders() {
		ActiveAndroid.clearCache();
		new Delete().from(OrderDetail.class).execute();
	}

	/**
	 * Accepted orders whose status is none of the four inactive values; isAccepted is matched
	 * against the string true.
	 */
	public synchronized List<OrderDetail> getActiveOrderDetails() {
		ActiveAndroid.clearCache();
		List<OrderDetail> orderDetails = new Select()
				.from(OrderDetail.class)
				.where("isAccepted = ? AND status != ? AND status != ? AND status != ? AND status!= ?",
						"true",
						"cancelled",
						"reassigned",
						"returned_to_merchant",
						"delivered")
				.execute();
		return orderDetails;
	}

	/**
	 * Orders whose isAccepted equals the string false, whatever their status.
	 */
	public synchronized List<OrderDetail> getUnAcceptedOrderDetail() {
		ActiveAndroid.clearCache();
		List<OrderDetail> orderDetails = new Select()
				.from(OrderDetail.class)
				.where("isAccepted = ?",
						"false").execute();
		return orderDetails;
	}

	public synchronized List<OrderDetail> getAllInactiveOrderDetail() {
		ActiveAndroid.clearCache();
		List<OrderDetail> orderDetails = new Select()
				.from(OrderDetail.class)
				.where("status = ? OR status = ? OR status = ? OR status = ?",
						"delivered",
						"cancelled",
						"returned_to_merchant",
						"reassigned").execute();
		return orderDetails;
	}
	
	public synchronized List<OrderDetail> getAllInactiveOrderDetailExceptCurrentWeek(){
		ActiveAndroid.clearCache();
		// The boundary is Monday 00:00:00 of the current week, with milliseconds left at the
		// current value. The week starts on Monday in every locale, so a Sunday belongs to the week
		// that began six days before.
		Calendar cal = Calendar.getInstance();
		// For example, on a Wednesday at 10:15 the boundary is the Monday two days earlier at
		// 00:00:00.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
	  	cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
	  	cal.set(Calendar.HOUR_OF_DAY,0);
	  	cal.set(Calendar.MINUTE,0);
	  	cal.set(Calendar.SECOND,0);
		// date_created is compared with the boundary written as decimal milliseconds; only rows
		// strictly before it are returned.
		List<OrderDetail> orderDetails = new Select()
					.from(OrderDetail.class)
					.where("(status = ? OR status = ? OR status = ? OR status = ? ) AND date_created < ? ",
							"delivered",
							"cancelled",
							"returned_to_merchant",
							"reassigned",
							String.valueOf(cal.getTimeInMillis())).execute();
		
		return orderDetails;
	}
	
	public synchronized List<OrderDetail> getAllInactiveOrderDetailOfCurrentWeek(){
		ActiveAndroid.clearCache();
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
	  	cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
	  	cal.set(Calendar.HOUR_OF_DAY,0);
	  	cal.set(Calendar.MINUTE,0);
	  	cal.set(Calendar.SECOND,0);
		// Uses the same boundary with >=, so together with the method above it splits the inactive
		// orders that have a date_created into two disjoint lists.
		List<OrderDetail> orderDetails = new Select()
					.from(OrderDetail.class)
					.where("(status = ? OR status = ? OR status = ? OR status = ? ) AND date_created >= ? ",
							"delivered",
							"cancelled",
							"returned_to_merchant",
							"reassigned",
							String.valueOf(cal.getTimeInMillis())).execute();
		
		return orderDetails;
	}
	

}
