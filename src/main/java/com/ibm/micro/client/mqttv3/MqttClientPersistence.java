package com.ibm.micro.client.mqttv3;

import java.util.Enumeration;

/**
 * A store for the messages in flight, supplied by the caller of MqttClient.
 */
public interface MqttClientPersistence {

	void open(String clientId, String serverURI) throws MqttPersistenceException;

	void close() throws MqttPersistenceException;

	void put(String key, MqttPersistable persistable) throws MqttPersistenceException;

	MqttPersistable get(String key) throws MqttPersistenceException;

	void remove(String key) throws MqttPersistenceException;

	Enumeration keys() throws MqttPersistenceException;

	void clear() throws MqttPersistenceException;

	boolean containsKey(String key) throws MqttPersistenceException;
}
