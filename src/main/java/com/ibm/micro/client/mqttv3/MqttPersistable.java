package com.ibm.micro.client.mqttv3;

/**
 * One stored record: a header and a payload, each a slice of a byte array.
 */
public interface MqttPersistable {

	byte[] getHeaderBytes() throws MqttPersistenceException;

	int getHeaderOffset() throws MqttPersistenceException;

	int getHeaderLength() throws MqttPersistenceException;

	byte[] getPayloadBytes() throws MqttPersistenceException;

	int getPayloadOffset() throws MqttPersistenceException;

	int getPayloadLength() throws MqttPersistenceException;
}
