/*
 * Shows a long toast that appends a delivered message's text to a fixed notice, using the context
 * given at construction.
 */
package com.tellalin.fe.mqtt;

import android.content.Context;
import android.widget.Toast;

public class MQTTDeliveredMsgProcessor {

	private Context context;
	
	public MQTTDeliveredMsgProcessor(Context context){
		this.context=context;
	}
	
	public void processMessage(String message){
		
		Toast.makeText(context, "message is delivered"+message, Toast.LENGTH_LONG).show();

	}
}
