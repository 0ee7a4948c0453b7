package com.ibm.micro.client.mqttv3;

/**
 * Tracks the delivery of one published message.
 */
public interface MqttDeliveryToken {

	void waitForCompletion() throws MqttException;

	void waitForCompletion(long timeout) throws MqttException;

	MqttMessage getMessage() throws MqttException;

	boolean isComplete();

	int getMessageId();
}
