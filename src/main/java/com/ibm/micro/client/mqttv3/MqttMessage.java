/*
 * Wraps a Paho MqttMessage and delegates payload, QoS, retained, duplicate and toString calls to
 * it, so this package's API can expose a message type of its own.
 */
package com.ibm.micro.client.mqttv3;

/*
 * Contract & container object for message as it needs to be transmitted to/from destinations.
 */
public class MqttMessage
{
    /**
     * Replaced through setPahoMsg. Afterwards every accessor works on the new Paho message.
     */
    protected org.eclipse.paho.client.mqttv3.MqttMessage pahoMsg = null;

    public MqttMessage() {
    	pahoMsg = new org.eclipse.paho.client.mqttv3.MqttMessage();
    }

    public MqttMessage(byte[] payload) {
    	pahoMsg = new org.eclipse.paho.client.mqttv3.MqttMessage(payload);
    }

    public byte[] getPayload() {
        return pahoMsg.getPayload();
    }

    public void clearPayload() {
    	pahoMsg.clearPayload();
    }

    public void setPayload(byte[] payload) {
    	pahoMsg.setPayload(payload);
    }

    public boolean isRetained() {
        return pahoMsg.isRetained();
    }

    public void setRetained(boolean retained) {
    	pahoMsg.setRetained(retained);
    }

    public int getQos() {
        return pahoMsg.getQos();
    }

    public void setQos(int qos) {
    	pahoMsg.setQos(qos);
    }

    public String toString() {
    	return pahoMsg.toString();
    }
    
    public boolean isDuplicate() {
    	return pahoMsg.isDuplicate();
    }

	protected org.eclipse.paho.client.mqttv3.MqttMessage getPahoMsg() {
		return pahoMsg; 
	}

	protected void setPahoMsg(org.eclipse.paho.client.mqttv3.MqttMessage pahoMsg) {
		this.pahoMsg = pahoMsg; 
	}
}
