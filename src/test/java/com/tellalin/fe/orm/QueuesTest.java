/*
 * Checks the status log queue and the location queue. Status logs are queued per uid and status,
 * and start unsent with no location. Saving a location into a log moves it from the "location not
 * set" set to the "has location but not sent" one. Locations are handed out once each by peek, and
 * dequeue removes one by id and reports whether it did.
 */
package com.tellalin.fe.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tellalin.fe.orm.model.Location;
import com.tellalin.fe.orm.model.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The status log queue and the location queue on the ActiveAndroid stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QueuesTest {

    @Test
    public void statusLogsQueueUntilDequeued() {
        QueueSingleton queue = QueueSingleton.getInstance();
        queue.enqueueEntry("ORD1", "out_for_pickup");
        queue.enqueueEntry("ORD1", "reached_merchant");
        queue.enqueueEntry("ORD2", "out_for_pickup");
        // Three logs queued, none sent and none with a location.
        assertEquals(3, queue.peekAllNotSent().size());
        assertEquals(3, queue.peekAllLocationNotSet().size());
        // This returns false while ORD1 has queued logs and true once both are removed, as the
        // last assert shows.
        assertFalse(queue.isAnyUpdateInQueueNotSentByUid("ORD1"));
        assertNull(queue.peekHaveLocationDataButNotSent());

        Log stamped = queue.getAllLogByUid("ORD2").get(0);
        stamped.latitude = "12.97";
        stamped.longitude = "77.59";
        // Saving the stamped log drops the not-set count from 3 to 2 and makes ORD2 the log with
        // location data awaiting sending.
        queue.saveOrUpdateLog(stamped);
        assertEquals(2, queue.peekAllLocationNotSet().size());
        assertEquals("ORD2", queue.peekHaveLocationDataButNotSent().uid);

        // Dequeues by uid and status together, leaving ORD1's "reached_merchant" log first.
        queue.dequeueEntry("ORD1", "out_for_pickup");
        assertEquals("reached_merchant", queue.getAllLogByUid("ORD1").get(0).status);
        assertTrue(queue.deleteLog(queue.getAllLogByUid("ORD1").get(0)));
        assertTrue(queue.isAnyUpdateInQueueNotSentByUid("ORD1"));
    }

    @Test
    public void eachPeekedLocationIsMarkedSentThenDequeued() {
        LocationUpdateQueue queue = LocationUpdateQueue.getInstance();
        queue.enQueueLocation(new Location(12.97, 77.59, 5, 1000L));
        queue.enQueueLocation(new Location(12.98, 77.60, 5, 2000L));

        Location first = queue.peekQueueLocation();
        // Each peek hands out a different location, so two peeks drain the queue and a third
        // returns null.
        Location second = queue.peekQueueLocation();
        assertNull(queue.peekQueueLocation());
        assertNotEquals(first.getId(), second.getId());
        assertEquals(12.97, first.lat, 0);
        assertEquals(2000L, second.time);
        assertTrue(queue.dequeue(first.getId()));
        // A second dequeue of the same id finds nothing and returns false.
        assertFalse(queue.dequeue(first.getId()));
    }
}
