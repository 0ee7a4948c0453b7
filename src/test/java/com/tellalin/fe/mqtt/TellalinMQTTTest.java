package com.tellalin.fe.mqtt;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.tellalin.fe.TestHost;
import com.tellalin.fe.activity.ActivityGoOnline;
import com.tellalin.fe.activity.OrderDetailListActivity;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.retrofit.api.ApiClient;
import com.tellalin.fe.utils.CommonUtils;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The MQTT client the signed-in session starts, against a broker on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class TellalinMQTTTest {

    @Before
    public void host() throws Exception {
        TestHost.newProcess();
        System.setProperty("tellalin.mqtt.uri", TestHost.startBroker());
        TestHost.signIn("asha@tellalin.example", "asha123");
    }

    /** Publishes ORD2001's assignment on Asha's id topic until the app has stored it. */
    private static void assignUntilStored(final MqttClient peer) throws Exception {
        JsonObject message = new JsonObject();
        message.addProperty("gcm_action", "assigned");
        message.addProperty("order", TestHost.backend.order("ORD2001").toString());
        final byte[] payload = message.toString().getBytes();
        TestHost.await(() -> {
            // The client subscribes once it has connected; until then a message finds no one.
            peer.publish("2", payload, 1, false);
            Thread.sleep(200);
            return OrmDaoSingleton.getInstance().getOrderDetailByUid("ORD2001") != null;
        });
    }

    @Test
    public void orderMessagesOnTheClientIdTopicAreProcessedAndPublishesReachTheBroker() throws Exception {
        TestHost.open(ActivityGoOnline.class, new Intent());
        final MqttClient peer = new MqttClient(TestHost.startBroker(), "peer", new MemoryPersistence());
        peer.connect();
        final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        peer.subscribe("fe/echo", (topic, message) -> received.add(new String(message.getPayload())));

        assignUntilStored(peer);
        assertEquals("false", OrmDaoSingleton.getInstance().getOrderDetailByUid("ORD2001").isAccepted);

        TellalinMQTT.getInstance().publishMessage("fe/echo", "on my way");
        TestHost.await(() -> "on my way".equals(received.poll()));
        peer.disconnect();
    }

    @Test
    public void afterASignOutTheNextExecutiveListensOnTheirOwnIdTopic() throws Exception {
        TestHost.signIn("ravi@tellalin.example", "ravi123");
        // Ravi's one accepted order is delivered, so the order list lets him log out.
        ApiClient.getInstance().getApi(RuntimeEnvironment.getApplication())
                .sendDelivered("1", "0", "0", "5", "ORD1002", "", "0", "450");
        OrderDetailListActivity list = TestHost.open(OrderDetailListActivity.class, new Intent());
        assertEquals("1", TellalinMQTT.getclientId());
        TestHost.tapDrawerRow(list, 4);
        TestHost.await(() -> TestHost.nextStarted(list) != null);

        TestHost.signIn("asha@tellalin.example", "asha123");
        TestHost.open(ActivityGoOnline.class, new Intent());
        assertEquals(CommonUtils.getFeID(), TellalinMQTT.getclientId());
        final MqttClient peer = new MqttClient(TestHost.startBroker(), "peer", new MemoryPersistence());
        peer.connect();
        assignUntilStored(peer);
        peer.disconnect();
    }
}
