/*
 * Holds MQTT connection settings by delegating every getter and setter to a wrapped Paho
 * MqttConnectOptions, which MqttClient.connect reads directly through the pahoCO field. The only
 * state kept outside Paho is the will topic object.
 */
package com.ibm.micro.client.mqttv3;

import com.ibm.micro.client.mqttv3.internal.MsgPahoExtension;

import java.util.Properties;

import javax.net.SocketFactory;

public class MqttConnectOptions
{
	public static final int keepConnectionTimeoutDefault = 30;
	public static final int keepAliveIntervalDefault = 60;
	public static final boolean cleanSessionDefault = true;
	
	// the wrapped PAHO options hold all settings
	protected org.eclipse.paho.client.mqttv3.MqttConnectOptions pahoCO =
		new org.eclipse.paho.client.mqttv3.MqttConnectOptions();

	private MqttTopic willDestination = null;

	/**
	 * Since nothing is set here, all defaults are those of a new Paho options object.
	 */
	public MqttConnectOptions() {
		// takes the same defaults as the PAHO ones
	}  

	public char[] getPassword() {
		return pahoCO.getPassword();
	}
	
	public void setPassword(char[] password) {
		pahoCO.setPassword(password);
	}
	
	public String getUserName() {
		return pahoCO.getUserName();
	}
	
	public void setUserName(String userName) {
		pahoCO.setUserName(userName);
	}
	
	/**
	 * The topic must be non-null, because its name is read to build the Paho will.
	 */
	public void setWill(MqttTopic topic, byte[] payload, int qos, boolean retained) {
		this.willDestination = topic;	// must save as the PAHO property is String
	
		pahoCO.setWill(topic.getName(), payload, qos, retained);
	}
	
	public int getKeepAliveInterval() {
		return pahoCO.getKeepAliveInterval();
	}
	
	public void setKeepAliveInterval(int keepAliveInterval) {
		pahoCO.setKeepAliveInterval(keepAliveInterval);
	}
	
	public int getConnectionTimeout() {
		return pahoCO.getConnectionTimeout();
	}
	
	public void setConnectionTimeout(int connectionTimeout) {
		pahoCO.setConnectionTimeout(connectionTimeout);
	}
	
	public SocketFactory getSocketFactory() {
		return pahoCO.getSocketFactory();
	}
	
	public void setSocketFactory(SocketFactory socketFactory) {
		pahoCO.setSocketFactory(socketFactory);
	}
	
	public MqttTopic getWillDestination() {
		return willDestination;
	}

	/**
	 * Each call builds a new wrapper around Paho's will message, or returns null when no will is
	 * set.
	 */
	public MqttMessage getWillMessage() {
		org.eclipse.paho.client.mqttv3.MqttMessage pahoMsg = pahoCO.getWillMessage();
		return (pahoMsg == null)? null: new MsgPahoExtension(pahoMsg);
	}
	
	public Properties getSSLProperties() {
		return pahoCO.getSSLProperties();
	}
	
	public void setSSLProperties(Properties props) {
		pahoCO.setSSLProperties(props);
	}

	public boolean isCleanSession() {
		return pahoCO.isCleanSession();
	}

	public void setCleanSession(boolean cleanSession) {
		pahoCO.setCleanSession(cleanSession);
	}
}
