/*
 * Keeps a queue of status log rows per order uid in an ActiveAndroid table. enqueueEntry adds a
 * row stamped with the current time. The peek methods read rows whose isSent is the string false,
 * some also filtered by whether lati and longi hold values. The dequeue and delete methods remove
 * rows by uid and status. Only some methods are synchronized or clear the model cache afterwards.
 */
package com.tellalin.fe.orm;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.tellalin.fe.orm.model.Log;

import java.util.List;

public class QueueSingleton {

	private QueueSingleton() {

	}

	private static QueueSingleton _singleObject;

	public static QueueSingleton getInstance() {
		synchronized (QueueSingleton.class) {
			if (_singleObject == null) {
				_singleObject = new QueueSingleton();
			}
		}
		return _singleObject;
	}

	/**
	 * Returns false when the delete throws; the error message is logged.
	 */
	public synchronized boolean deleteLog(Log log) {
		try {
			log.delete();
			ActiveAndroid.clearCache();
		} catch (Exception e) {
			android.util.Log.e("PICKING_FE_APP", e.getMessage());
			return false;
		}
		return true;
	}

	public synchronized void saveOrUpdateLog(Log log) {

		log.save();
	}

	/**
	 * Removes every row matching both uid and status, not only the oldest.
	 */
	public void dequeueEntry(String orderId, String status) {
		new Delete().from(Log.class)
				.where("uid = ? AND status = ?", orderId, status).execute();
		ActiveAndroid.clearCache();
	}
	
	public void dequeueAllLogsByUid(String orderId){
		new Delete().from(Log.class)
		.where("uid = ? ", orderId).execute();
		ActiveAndroid.clearCache();
	}
	
	/**
	 * Uses the same exact-status filter as dequeueEntry but does not clear the cache.
	 */
	public void dequeueAllEntryPriorToStatus(String orderId, String status){
		new Delete().from(Log.class)
		.where("uid = ? AND status = ?", orderId, status).execute();
	}
	
	public List<Log> getAllLogByUid(String uid){
		List<Log> result = new Select().from(Log.class)
				.where("uid = ?", uid).execute();
		return result;
	}

	public synchronized void enqueueEntry(String orderDetailId, String status) {
		Log newlog = new Log();
		newlog.status = status;
		newlog.uid = orderDetailId;
		newlog.latitude = "";
		newlog.longitude = "";
		// The time is stored as epoch milliseconds in decimal text.
		newlog.time = String.valueOf(System.currentTimeMillis());
		newlog.save();
		ActiveAndroid.clearCache();
	}

	public synchronized List<Log> peekAllNotSent() {
		List<Log> result = new Select().from(Log.class)
				.where("isSent = ?", "false").execute();
		return result;
	}
	
	public synchronized List<Log> peekAllHaveLocationDataButNotSent() {
		List<Log> result = new Select().from(Log.class)
				.where("isSent = ? AND (lati is NOT NULL AND lati != '') AND (longi is NOT NULL AND longi != '')", "false").execute();
		return result;
	}
	
	/**
	 * Same filter as the list version, returning only the first match or null.
	 */
	public synchronized Log peekHaveLocationDataButNotSent() {
		Log result = new Select().from(Log.class)
				.where("isSent = ? AND (lati is NOT NULL AND lati != '') AND (longi is NOT NULL AND longi != '')", "false").executeSingle();
		return result;
	}
	
	public synchronized List<Log> peekAllLocationNotSet(){
		List<Log> result = new Select().from(Log.class).where("isSent = ? AND (lati is null OR lati = '') AND (longi is null OR longi = '')", "false").execute();
		return result;
	}
	
	/**
	 * Returns true when the uid has no unsent row and false when at least one exists.
	 */
	public synchronized boolean isAnyUpdateInQueueNotSentByUid(String uid){
		Log result = new Select().from(Log.class).where("isSent = ? AND uid = ?", "false" , uid).executeSingle();
		return (result == null);
	}
	
	public synchronized void deleteAllLogs(){
		ActiveAndroid.clearCache();
		new Delete().from(Log.class).execute();
	}
}
