package com.ibm.micro.client.mqttv3;

/**
 * Thrown by an MqttClientPersistence when it cannot store or read its data.
 */
public class MqttPersistenceException extends MqttException {
	private static final long serialVersionUID = 300;

	public MqttPersistenceException(org.eclipse.paho.client.mqttv3.MqttException pahoEx) {
		super(pahoEx);
	}

	public MqttPersistenceException(int reasonCode) {
		super(reasonCode);
	}

	public MqttPersistenceException(Throwable cause) {
		super(cause);
	}
}
