/*
 * Drives the wrapper client end to end against TestHost's loopback broker, with an in-memory store
 * in the caller's place. Callbacks run on the client's own threads and feed blocking queues. The
 * test thread polls those queues with timeouts, so a missing event fails instead of hanging. It
 * covers connect, a QoS 1 round trip through a wildcard subscription, what the store holds while a
 * message is in flight, unsubscribe and disconnect, and that publishing to a wildcard topic is
 * refused.
 */
package com.ibm.micro.client.mqttv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tellalin.fe.TestHost;

import org.junit.Test;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The MQTT v3 client API over Paho, against a broker on loopback.
 */
public class MqttClientTest {

    /** A caller's store: records what the client keeps in it. */
    static class MemoryStore implements MqttClientPersistence {
        /**
         * puts keeps every key ever put, even after remove, so the test can see that a record was
         * written though data is empty again by then.
         */
        final Hashtable<String, MqttPersistable> data = new Hashtable<String, MqttPersistable>();
        final BlockingQueue<String> puts = new LinkedBlockingQueue<String>();
        String openedFor;

        public void open(String clientId, String serverURI) {
            openedFor = clientId;
        }

        public void close() {
        }

        public void put(String key, MqttPersistable persistable) {
            data.put(key, persistable);
            puts.add(key);
        }

        public MqttPersistable get(String key) {
            return data.get(key);
        }

        public void remove(String key) {
            data.remove(key);
        }

        public Enumeration keys() {
            return data.keys();
        }

        public void clear() {
            data.clear();
        }

        public boolean containsKey(String key) {
            return data.containsKey(key);
        }
    }

    @Test
    public void publishesSubscribesAndReportsThroughTheCallback() throws Exception {
        MemoryStore store = new MemoryStore();
        MqttClient client = new MqttClient(TestHost.startBroker(), "api-test", store);
        // The constructor opens the store with the client id before any connect.
        assertEquals("api-test", store.openedFor);
        final BlockingQueue<String> arrived = new LinkedBlockingQueue<String>();
        final BlockingQueue<MqttDeliveryToken> delivered = new LinkedBlockingQueue<MqttDeliveryToken>();
        client.setCallback(new MqttCallback() {
            public void connectionLost(Throwable cause) {
            }

            public void deliveryComplete(MqttDeliveryToken token) {
                delivered.add(token);
            }

            public void messageArrived(MqttTopic topic, MqttMessage message) {
                arrived.add(topic.getName() + "=" + new String(message.getPayload()));
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setUserName(TestHost.PEER);
        options.setPassword(TestHost.PEER.toCharArray());
        client.connect(options);
        assertTrue(client.isConnected());

        client.subscribe("orders/+");
        // QoS 1 to a topic that the client's own subscription matches, so the same client both
        // sends and receives the message.
        MqttDeliveryToken token = client.getTopic("orders/7").publish("assigned".getBytes(), 1, false);
        assertEquals("orders/7=assigned", arrived.poll(10, TimeUnit.SECONDS));
        MqttDeliveryToken completed = delivered.poll(10, TimeUnit.SECONDS);
        assertEquals(token.getMessageId(), completed.getMessageId());
        assertTrue(completed.isComplete());
        // Checked only after delivery completed: a record was put for the QoS 1 message, and it is
        // gone again once the broker acknowledged it.
        assertTrue(store.puts.poll(1, TimeUnit.SECONDS) != null);
        assertTrue(store.data.isEmpty());

        client.unsubscribe("orders/+");
        // Waiting for completion means the broker has taken the message, so 500 ms with nothing
        // arriving afterwards is taken as proof the unsubscribe worked.
        client.getTopic("orders/7").publish("again".getBytes(), 1, false).waitForCompletion(10000);
        assertNull(arrived.poll(500, TimeUnit.MILLISECONDS));
        client.disconnect(1000);
        assertFalse(client.isConnected());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aWildcardTopicCannotBePublishedTo() throws Exception {
        // The exception comes from getTopic, before any connect.
        new MqttClient(TestHost.startBroker(), "wildcard", null).getTopic("orders/#");
    }
}
