/*
 * Wraps a Paho delivery token behind the IBM-style MqttDeliveryToken interface. Each call is
 * forwarded to the wrapped token, and Paho exceptions are rethrown as their IBM counterparts.
 * getMessage keeps one MsgPahoExtension and repoints it at the token's current Paho message on
 * each call. The package-visible dtok field is also the key TokenStore uses to find this wrapper.
 */
package com.ibm.micro.client.mqttv3.internal;

import com.ibm.micro.client.mqttv3.MqttDeliveryToken;
import com.ibm.micro.client.mqttv3.MqttException;
import com.ibm.micro.client.mqttv3.MqttMessage;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

public class MqttDeliveryTokenImpl implements MqttDeliveryToken {

     IMqttDeliveryToken dtok = null;
     MsgPahoExtension message = null;
  
    public MqttDeliveryTokenImpl(IMqttDeliveryToken delTok) {
        dtok = delTok;
    }

    public void waitForCompletion(long timeout) throws MqttException {
        try{
            dtok.waitForCompletion(timeout);
        }catch(org.eclipse.paho.client.mqttv3.MqttSecurityException me){
            throw new com.ibm.micro.client.mqttv3.MqttSecurityException(me);
        }catch(org.eclipse.paho.client.mqttv3.MqttException me){
            throw new MqttException(me);
        }
    }
    
    public void waitForCompletion() throws MqttException {
        waitForCompletion(-1L);
    }
    
    public MqttMessage getMessage() throws MqttException{
        try {
            // A null Paho message clears the cached wrapper, so a later non-null message gets a
            // fresh MsgPahoExtension.
            if(dtok.getMessage() == null) {
                message = null;
            }else if (message == null){
                message = new MsgPahoExtension(dtok.getMessage());
            }else{
                message.setPahoMsg(dtok.getMessage());
            }
            
        } catch (org.eclipse.paho.client.mqttv3.MqttException me) {
            throw new MqttException(me);
        }
        
        return message;
    }

    
    public boolean isComplete() {
        return dtok.isComplete();
    }
    
    public int getMessageId(){
         // The cast to the concrete Paho class reaches internalTok and throws ClassCastException
         // for any other IMqttDeliveryToken implementation.
         return ((org.eclipse.paho.client.mqttv3.MqttDeliveryToken) dtok).internalTok.getMessageID();
    }

}
