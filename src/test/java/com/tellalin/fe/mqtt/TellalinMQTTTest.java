/*
 * Exercises the app's MQTT client against a Moquette broker on loopback, on a free port chosen per
 * test. The broker URI goes into the "tellalin.mqtt.uri" system property before sign-in, so the
 * client that the session starts uses it. A peer MqttClient publishes assignments on the
 * executive's id topic and listens on "fe/echo" for the app's publishes. The tests cover delivery,
 * a stop and restart, a retry after a failed first connect, and a change of id topic when a
 * different executive signs in.
 */
package com.tellalin.fe.mqtt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.tellalin.fe.TestHost;
import com.tellalin.fe.activity.ActivityGoOnline;
import com.tellalin.fe.activity.OrderDetailListActivity;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.retrofit.api.ApiClient;
import com.tellalin.fe.utils.CommonUtils;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.moquette.broker.Server;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The MQTT client the signed-in session starts, against a broker on loopback of each test's own,
 * so that no connection left from another test reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class TellalinMQTTTest {

    /**
     * Port, URI and broker are set per test; the broker stays null until brokerAndPeer starts it.
     */
    private int port;
    private String uri;
    private Server broker;

    @Before
    public void host() throws Exception {
        TestHost.newProcess();
        port = TestHost.freePort();
        uri = "tcp://127.0.0.1:" + port;
        // Set before sign-in so the client the session starts connects to this test's broker.
        System.setProperty("tellalin.mqtt.uri", uri);
        TestHost.signIn("asha@tellalin.example", "asha123");
    }

    @After
    public void stopBroker() {
        // A test that never started a broker leaves nothing to stop.
        if (broker != null) {
            broker.stopServer();
        }
    }

    /** Starts this test's broker and connects the peer to it. */
    private MqttClient brokerAndPeer() throws Exception {
        // The broker must be listening before the peer connects to it.
        broker = TestHost.broker(port);
        return TestHost.peer(uri);
    }

    /** Publishes ORD2001's assignment on Asha's id topic until the app has stored it. */
    private static void assignUntilStored(final MqttClient peer) throws Exception {
        JsonObject message = new JsonObject();
        message.addProperty("gcm_action", "assigned");
        message.addProperty("order", TestHost.backend.order("ORD2001").toString());
        final byte[] payload = message.toString().getBytes();
        // Tries for up to 20000 ms; each attempt publishes at QoS 1, not retained, waits 200 ms,
        // then checks whether the order is stored.
        TestHost.await(20000, () -> {
            // The client subscribes once it has connected; until then a message finds no one.
            peer.publish("2", payload, 1, false);
            Thread.sleep(200);
            return OrmDaoSingleton.getInstance().getOrderDetailByUid("ORD2001") != null;
        });
    }

    @Test
    public void orderMessagesOnTheClientIdTopicAreProcessedAndPublishesReachTheBroker() throws Exception {
        final MqttClient peer = brokerAndPeer();
        TestHost.open(ActivityGoOnline.class, new Intent());
        final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        peer.subscribe("fe/echo", (topic, message) -> received.add(new String(message.getPayload())));

        assignUntilStored(peer);
        assertEquals("false", OrmDaoSingleton.getInstance().getOrderDetailByUid("ORD2001").isAccepted);

        TellalinMQTT.getInstance().publishMessage("fe/echo", "on my way");
        // poll() returns null until the echo arrives, so the await keeps retrying until the text
        // matches.
        TestHost.await(() -> "on my way".equals(received.poll()));
        peer.disconnect();
    }

    @Test
    public void aClientStoppedAndStartedAgainConnectsAfresh() throws Exception {
        MqttClient peer = brokerAndPeer();
        TestHost.open(ActivityGoOnline.class, new Intent());
        assignUntilStored(peer);
        // Removing the stored order lets the next assignUntilStored detect a delivery over the
        // restarted client.
        OrmDaoSingleton.getInstance().deleteOrderDetailbyUid("ORD2001");

        // Stop, start and then connect, in that order, for the client to subscribe afresh.
        TellalinMQTT.getInstance().stop();
        TellalinMQTT.getInstance().start();
        TellalinMQTT.getInstance().connect();
        assignUntilStored(peer);
        peer.disconnect();
    }

    @Test
    public void aClientStartedWhileTheBrokerIsDownConnectsOnceItIsUp() throws Exception {
        TestHost.open(ActivityGoOnline.class, new Intent());
        // The toast reports the failed connect to this URI, which proves the first attempt ran
        // while no broker listened.
        TestHost.await(() -> ShadowToast.showedToast("FAILED: " + uri + "2was requested to CON"));

        MqttClient peer = brokerAndPeer();
        // Advances the main looper by the retry delay, so the posted reconnect runs now that the
        // broker is up.
        shadowOf(Looper.getMainLooper()).idleFor(ActionListener.CONNECT_RETRY_DELAY, TimeUnit.MILLISECONDS);
        assignUntilStored(peer);
        peer.disconnect();
    }

    @Test
    public void afterASignOutTheNextExecutiveListensOnTheirOwnIdTopic() throws Exception {
        final MqttClient peer = brokerAndPeer();
        TestHost.signIn("ravi@tellalin.example", "ravi123");
        // Ravi's one accepted order is delivered, so the order list lets him log out.
        ApiClient.getInstance().getApi(RuntimeEnvironment.getApplication())
                .sendDelivered("1", "0", "0", "5", "ORD1002", "", "0", "450");
        OrderDetailListActivity list = TestHost.open(OrderDetailListActivity.class, new Intent());
        // Ravi's session uses client id "1", which is also the topic the client listens on.
        assertEquals("1", TellalinMQTT.getclientId());
        // Drawer row 4 signs him out; the await waits for the screen that the sign-out starts.
        TestHost.tapDrawerRow(list, 4);
        TestHost.await(() -> TestHost.nextStarted(list) != null);

        TestHost.signIn("asha@tellalin.example", "asha123");
        TestHost.open(ActivityGoOnline.class, new Intent());
        // After Asha signs in again, the id follows her FE id, and assignments on topic "2" reach
        // her again.
        assertEquals(CommonUtils.getFeID(), TellalinMQTT.getclientId());
        assignUntilStored(peer);
        peer.disconnect();
    }
}
