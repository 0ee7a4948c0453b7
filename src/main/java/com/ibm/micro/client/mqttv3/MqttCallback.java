package com.ibm.micro.client.mqttv3;

/**
 * Receives the events of an MqttClient.
 */
public interface MqttCallback {

	void connectionLost(Throwable cause);

	void deliveryComplete(MqttDeliveryToken token);

	void messageArrived(MqttTopic topic, MqttMessage message) throws Exception;
}
