/*
 * Queues status logs, stamps them with a location through GPSRequestLocationService, and lets
 * ServerUpdatePusher send them to the test backend. Opening ActivityGoOnline starts the pusher.
 * Each pass sends the unsent logs and updates the stored order. The executive's location is pushed
 * after the pusher's interval. An error status or an unreadable reply keeps the log and ends the
 * pass, and a 401 signs the executive out and stops the pusher.
 */
package com.tellalin.fe.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.tellalin.fe.TestHost;
import com.tellalin.fe.activity.ActivityGoOnline;
import com.tellalin.fe.activity.LoginActivity;
import com.tellalin.fe.gps.GPSFetcherSingleton;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.orm.QueueSingleton;
import com.tellalin.fe.orm.model.Log;
import com.tellalin.fe.orm.model.OrderDetail;
import com.tellalin.fe.preference.PreferenceManager;
import com.tellalin.fe.services.gps.GPSRequestLocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Queued status logs stamped with the location, then sent by the pusher the signed-in session
 * starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerUpdatePusherTest {

    private final QueueSingleton queue = QueueSingleton.getInstance();

    @Before
    public void host() throws Exception {
        TestHost.newProcess();
        TestHost.signIn("asha@tellalin.example", "asha123");
    }

    private Log stampedLog(final String uid) throws Exception {
        // Starting the service stamps every log lacking a location; the await ends once none is
        // left, and the first log for the uid is returned.
        Robolectric.buildService(GPSRequestLocationService.class).create().startCommand(0, 1);
        TestHost.await(() -> queue.peekAllLocationNotSet().isEmpty());
        return queue.getAllLogByUid(uid).get(0);
    }

    @Test
    public void withoutAFixLogsAreStampedNoFix() throws Exception {
        queue.enqueueEntry("ORD2002", "reached_customer");
        // A null location means no fix, so logs get "-0.9" for latitude, longitude and accuracy.
        GPSFetcherSingleton.getInstance().onLocationChanged(null);
        Log log = stampedLog("ORD2002");
        assertEquals("-0.9", log.latitude);
        assertEquals("-0.9", log.longitude);
        assertEquals("-0.9", log.accuracy);
    }

    @Test
    public void stampedLogsReachTheServerThenTheLocationIsPushedAfterTheSleep() throws Exception {
        // Start time, against which the backend's last_location time is later compared.
        long start = System.currentTimeMillis();
        OrderDetail order = TestHost.order("ORD2002", "reached_merchant", "true");
        order.purchase_amount = "300";
        order.amount_received = "250";
        OrmDaoSingleton.getInstance().saveOrUpdateOrderDetails(order);
        queue.enqueueEntry("ORD2002", "out_for_delivery");
        queue.enqueueEntry("ORD2002", "reached_merchant");
        queue.enqueueEntry("ORD1001", "out_for_pickup");
        // One stampedLog call stamps all three queued logs, since it waits until no log lacks a
        // location.
        assertEquals(String.valueOf(TestHost.LATITUDE), stampedLog("ORD2002").latitude);

        TestHost.open(ActivityGoOnline.class, new Intent());
        // The queue is already empty when the open returns, so the first pass has sent every log.
        assertTrue(queue.peekAllNotSent().isEmpty());
        JsonObject picked = TestHost.backend.order("ORD2002");
        assertEquals("out_for_delivery", picked.get("status").getAsString());
        assertEquals("300", picked.get("purchase_amount").getAsString());
        assertEquals("assigned", TestHost.backend.order("ORD1001").get("status").getAsString());
        OrderDetail stored = OrmDaoSingleton.getInstance().getOrderDetailByUid("ORD2002");
        assertEquals("out_for_delivery", stored.status);
        assertEquals("250", stored.amount_received);

        // Waits up to 60000 ms for a last_location time at least PUSH_INTERVAL after the start,
        // which shows the location push after the sleep.
        TestHost.await(60000, () -> Long.parseLong(TestHost.backend.executive("2")
                .getAsJsonObject("last_location").get("time").getAsString()) >= start + ServerUpdatePusher.PUSH_INTERVAL);
        assertEquals(String.valueOf(TestHost.LATITUDE), TestHost.backend.executive("2")
                .getAsJsonObject("last_location").get("lat").getAsString());
    }

    @Test
    public void aServerErrorOrAnUnreadableReplyKeepsTheLogAndEndsThePass() throws Exception {
        TestHost.open(ActivityGoOnline.class, new Intent());
        TestHost.ReplyingServer server = new TestHost.ReplyingServer(503);
        // API calls go to a server that answers 503, set after the pusher has started.
        TestHost.apiAt(server.url());
        queue.enqueueEntry("ORD2002", "reached_customer");
        stampedLog("ORD2002");
        TestHost.await(() -> server.requests.size() == 1);
        // One more second with still one request shows that the pass ended after the error without
        // retrying; the log stays queued.
        Thread.sleep(1000);
        assertEquals(1, server.requests.size());
        assertEquals(1, queue.peekAllNotSent().size());

        server.status = 200;
        // A 200 reply with a body that is not JSON counts as a failure too: one more request is
        // made and the log stays queued.
        server.body = "Service restarting";
        stampedLog("ORD2002");
        TestHost.await(() -> server.requests.size() == 2);
        Thread.sleep(1000);
        assertEquals(2, server.requests.size());
        assertEquals(1, queue.peekAllNotSent().size());
    }

    @Test
    public void pushingStartedAgainWhileThePusherSleepsAfterAStopGoesOn() throws Exception {
        TestHost.open(ActivityGoOnline.class, new Intent());
        ServerUpdatePusher.getInstance().stopPushingLocation();
        // Opened again while the stopped pusher still sleeps, pushing must carry on and send the
        // log queued next.
        TestHost.open(ActivityGoOnline.class, new Intent());
        queue.enqueueEntry("ORD2002", "reached_customer");
        Robolectric.buildService(GPSRequestLocationService.class).create().startCommand(0, 1);
        TestHost.await(() -> queue.peekAllNotSent().isEmpty());
        assertEquals("reached_customer", TestHost.backend.order("ORD2002").get("status").getAsString());
    }

    @Test
    public void a401SignsTheExecutiveOut() throws Exception {
        // The backend is reset before anything is sent, so the send below draws the 401 this test
        // is about.
        TestHost.backend.reset();
        queue.enqueueEntry("ORD2002", "reached_customer");
        stampedLog("ORD2002");
        Robolectric.buildActivity(ActivityGoOnline.class).setup();
        // One-element array so the lambda can keep the intent it found.
        final Intent[] next = new Intent[1];
        TestHost.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(PreferenceManager.isAutoLogin());
        // The pusher is awaited rather than checked at once, since it may stop only after the
        // login screen has started.
        TestHost.await(() -> !ServerUpdatePusher.getInstance().isStarted());
    }
}
