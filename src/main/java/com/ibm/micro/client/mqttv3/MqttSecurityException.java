/*
 * Carries security failures from Paho, such as a rejected connect, as this package's exception
 * type.
 */
package com.ibm.micro.client.mqttv3;

public class MqttSecurityException extends MqttException  {
	private static final long serialVersionUID = 300;

	public MqttSecurityException(org.eclipse.paho.client.mqttv3.MqttException pahoEx) {
		super(pahoEx);
	}
	
	public MqttSecurityException(int reasonCode) {
		super(reasonCode);
	}
	
	public MqttSecurityException(Throwable cause) {
		super(cause);
	}
}
