package com.ibm.micro.client.mqttv3.internal;

import com.ibm.micro.client.mqttv3.MqttTopic;

/**
 * Hands out the topic object for a topic name.
 */
public interface DestinationProvider {

	MqttTopic getTopic(String topic);
}
