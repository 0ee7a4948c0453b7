package com.ibm.micro.client.mqttv3;

/**
 * Thrown when an MQTT operation fails; carries the reason code of the Paho exception it wraps.
 */
public class MqttException extends Exception {
	private static final long serialVersionUID = 300;

	private int reasonCode;
	private Throwable cause;

	public MqttException(org.eclipse.paho.client.mqttv3.MqttException pahoEx) {
		super(pahoEx.getMessage());
		this.reasonCode = pahoEx.getReasonCode();
		this.cause = pahoEx.getCause();
	}

	public MqttException(int reasonCode) {
		super(new org.eclipse.paho.client.mqttv3.MqttException(reasonCode).getMessage());
		this.reasonCode = reasonCode;
	}

	/**
	 * A plain cause has the reason code of an unexpected client error.
	 */
	public MqttException(Throwable cause) {
		super(cause == null ? null : cause.getMessage());
		this.reasonCode = org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_CLIENT_EXCEPTION;
		this.cause = cause;
	}

	public int getReasonCode() {
		return reasonCode;
	}

	public Throwable getCause() {
		return cause;
	}
}
