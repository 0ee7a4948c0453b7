package com.tellalin.fe.mqtt;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.tellalin.fe.TestHost;
import com.tellalin.fe.activity.ActivityGoOnline;
import com.tellalin.fe.orm.OrmDaoSingleton;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void orderMessagesOnTheClientIdTopicAreProcessedAndPublishesReachTheBroker() throws Exception {
        TestHost.open(ActivityGoOnline.class, new Intent());
        final MqttClient peer = new MqttClient(TestHost.startBroker(), "peer", new MemoryPersistence());
        peer.connect();
        final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        peer.subscribe("fe/echo", (topic, message) -> received.add(new String(message.getPayload())));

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
        assertEquals("false", OrmDaoSingleton.getInstance().getOrderDetailByUid("ORD2001").isAccepted);

        TellalinMQTT.getInstance().publishMessage("fe/echo", "on my way");
        TestHost.await(() -> "on my way".equals(received.poll()));
        peer.disconnect();
    }
}
