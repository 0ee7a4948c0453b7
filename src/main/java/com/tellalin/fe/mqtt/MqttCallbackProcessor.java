/*
 * Receives the Paho client's callbacks and turns arrivals and deliveries into Android handler
 * messages for the callback thread. Each arrived or delivered message is packed into a Bundle,
 * tagged as a handler-sourced response, with its kind and payload stored under MQTTHandler's keys.
 * The Bundle is then sent to the handler given at construction. A lost connection is not
 * forwarded: it shows a toast and, when the shared TellalinMQTT has been initialized and started,
 * asks it to reconnect.
 */
package com.tellalin.fe.mqtt;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttCallbackProcessor implements MqttCallback {

	private Handler handler;
	private String clientHandle;
	private Context context;
	
	public MqttCallbackProcessor(Handler handler,String  clientHandle,Context context){
		this.handler=handler;
		this.clientHandle=clientHandle;
		this.context=context;
	}
	
    @Override
    public void connectionLost(Throwable cause) {
    	Toast.makeText(context, "connection lost", Toast.LENGTH_LONG).show();
    	// Both checks come first because getInstance() throws before init() or after destroy(),
    	// and reconnect() throws once stop() has run.
    	if(TellalinMQTT.isInitialized()&&TellalinMQTT.getInstance().isStarted())
    	TellalinMQTT.getInstance().reconnect();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
    	  Message msg=handler.obtainMessage();
    	  Bundle bundle=new Bundle();
    	  bundle.putString(TellalinMQTT.MQTTHandler.RESPONSE_SOURCE_TYPE, TellalinMQTT.MQTTHandler.RESPONSE_SOURCE_HANDLER);
    	  bundle.putString(TellalinMQTT.MQTTHandler.HANDLER_RESPONSE_TYPE, TellalinMQTT.MQTTHandler.HANDLER_RESPONSE_MSG_ARRIVE);
    	  bundle.putString(TellalinMQTT.MQTTHandler.HANDLER_RESPONSE_MSG_ARRIVE_TOPIC,topic);
    	  // The payload bytes are decoded with the platform default charset, as is the delivered
    	  // payload below.
    	  bundle.putString(TellalinMQTT.MQTTHandler.HANDLER_RESPONSE_MSG_ARRIVE_MESSAGE,new String(message.getPayload()));
    	  msg.setData(bundle);
    	  handler.sendMessage(msg);
    	  
    }

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		// If the token's message cannot be read, the exception is swallowed and no delivered
		// notice is sent for that token.
		try {
    	  Message msg=handler.obtainMessage();
    	  Bundle bundle=new Bundle();
    	  bundle.putString(TellalinMQTT.MQTTHandler.RESPONSE_SOURCE_TYPE, TellalinMQTT.MQTTHandler.RESPONSE_SOURCE_HANDLER);
    	  bundle.putString(TellalinMQTT.MQTTHandler.HANDLER_RESPONSE_TYPE, TellalinMQTT.MQTTHandler.HANDLER_RESPONSE_MSG_DELIVERED);
    	  bundle.putString(TellalinMQTT.MQTTHandler.HANDLER_RESPONSE_MSG_DELIVERED_MESSAGE,new String(token.getMessage().getPayload()));
    	  msg.setData(bundle);
    	  handler.sendMessage(msg);
		}catch(MqttException mqttE){}
		
		
	}

  

}
