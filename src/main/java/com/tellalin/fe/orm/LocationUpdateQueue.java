package com.tellalin.fe.orm;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.tellalin.fe.orm.model.Location;

public class LocationUpdateQueue {
	
	private static LocationUpdateQueue _singleInstance;
	
	public synchronized static LocationUpdateQueue getInstance(){
		if(_singleInstance == null){
			_singleInstance = new LocationUpdateQueue();
		}
		return _singleInstance;
	}
	
	
	private LocationUpdateQueue() {
	}
	
	
	// add a location update to the queue
	public synchronized boolean enQueueLocation(Location location){
		location.save();
		return true;
	}
	
	// obtain an unsent location and mark it as sent, or null when none is stored
	public synchronized Location peekQueueLocation(){
		// The row is marked sent before it is returned, so the next call picks a different unsent
		// location.
		Location location = new Select().from(Location.class).where("isSent=?", 0).executeSingle();
		if (location != null) {
			location.isSent = 1;
			location.save();
		}
		return location;
	}
	
	// deletion from queue
	public synchronized boolean dequeue(long mId){
		Location deleted = new Delete().from(Location.class).where("Id=?", mId).executeSingle();
		return (deleted != null) ? true : false;
	}
	
	/**
	 * Currently does nothing.
	 */
	public synchronized void markNotSent(){
		
	}

}
