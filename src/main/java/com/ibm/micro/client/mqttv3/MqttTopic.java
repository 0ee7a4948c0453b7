/*
 * Represents a single non-wildcard topic name bound to one async client and its shared delivery
 * token store. Publishing sends the message through Paho, matches the Paho token with any wrapper
 * made by the client's delivery callback, then blocks until the message has been sent.
 */
package com.ibm.micro.client.mqttv3;

import com.ibm.micro.client.mqttv3.internal.MqttDeliveryTokenImpl;
import com.ibm.micro.client.mqttv3.internal.MsgPahoExtension;
import com.ibm.micro.client.mqttv3.internal.TokenStore;

import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;

/*
* Contract & container object for destination as it needs to be used
* to publish and subscribe.
*/
public class MqttTopic {
    private IMqttAsyncClient aClient;
    private TokenStore tokens;
    // MQTT topic name as String
    private String name;
    
    
    /**
     * Built by MqttClient.getTopic, which passes in its own async client and token store.
     */
    MqttTopic(String name, IMqttAsyncClient aClient, TokenStore tokens) {
    	this.aClient = aClient;
    	this.name = name;
    	this.tokens = tokens;
    }
    
    public MqttDeliveryToken publish(byte[] payload, int qos, boolean retained)
        throws MqttException, MqttPersistenceException
    {
    	MqttMessage message = new MqttMessage(payload);
        message.setQos(qos);
        message.setRetained(retained);
        return publish(message);
    }

    public MqttDeliveryToken publish(MqttMessage message)
        throws MqttException, MqttPersistenceException
    {
    	// The caller's Paho message is wrapped again here, not copied into a new message.
    	MsgPahoExtension pMsg = new MsgPahoExtension(message.pahoMsg);
    	
    	try {
			org.eclipse.paho.client.mqttv3.MqttDeliveryToken pahoTok =
				(org.eclipse.paho.client.mqttv3.MqttDeliveryToken)
					aClient.publish(getName(), pMsg.getPahoMsg());

			MqttDeliveryTokenImpl tok;
			// Uses the same lock and lookup-or-add step as the client's deliveryComplete, so if
			// delivery finished first, the wrapper it stored is removed and returned here.
			synchronized (tokens) {
				tok = tokens.get(pahoTok);
				if (tok != null)
					tokens.remove(tok);
				else
					tokens.add(tok = new MqttDeliveryTokenImpl(pahoTok));
			}
			
			// Returns once the message is sent, not when delivery completes. Completion is
			// reported later through the callback.
			pahoTok.internalTok.waitUntilSent();	// return when "sent" to server
			return tok;				
    	} catch (org.eclipse.paho.client.mqttv3.MqttPersistenceException me) {
    		throw new MqttPersistenceException(me);
    	} catch (org.eclipse.paho.client.mqttv3.MqttException me) {
    		throw new MqttException(me);
    	}
    }

    public String getName() {
        return name;
    }
    
    // ensures name and toString match
    public String toString() {
        return getName();
    }
}
