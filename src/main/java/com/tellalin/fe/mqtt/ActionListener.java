/*
 * Reports the outcome of an asynchronous MQTT client action back to a Handler. Each listener is
 * created for one Action along with the handler, a client handle and that action's arguments. On
 * success or failure it posts a Bundle naming the source, SUCCESS or FAILURE, a three-letter
 * request code and, for subscribe and publish, the topic and message. Some results also drive the
 * client: a successful connect subscribes to the topic named by the client id, a failed connect is
 * retried after a delay, and a failed subscribe is retried straight away.
 */
package com.tellalin.fe.mqtt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Listens for the completion of an action
 */
class ActionListener implements
		IMqttActionListener {

	/**
	 * Selects which request code and follow-up step onSuccess and onFailure use.
	 */
	enum Action {
		CONNECT, DISCONNECT, SUBSCRIBE, PUBLISH
	};

	/** Milliseconds between a failed connect and the next attempt. */
	static final long CONNECT_RETRY_DELAY = 5000;

	private Action action;
	/**
	 * Positional: PUBLISH reads args[0] as the topic and args[1] as the message, and SUBSCRIBE
	 * reads args[0]; with fewer arguments those methods throw ArrayIndexOutOfBoundsException.
	 */
	private String[] args;
	private Handler handler;
	private String clientHandle;
	
	/**
	 * Keeps the varargs array as passed; when no extra arguments are given it is empty, not null.
	 */
	public ActionListener(Handler handler, Action action,
			String clientHandle, String... args) {		
		this.handler = handler;
		this.action = action;
		this.clientHandle = clientHandle;
		this.args = args;
	}

	/**
	 * The action associated with this listener has been successful.
	 * 
	 * @param asyncActionToken
	 *            This argument is not used
	 */
	@Override
	public void onSuccess(IMqttToken asyncActionToken) {
		// Each case posts one message; only CONNECT also starts further client work.
		switch (action) {
		case CONNECT:
			connect();
			break;
		case DISCONNECT:
			disconnect();
			break;
		case SUBSCRIBE:
			subscribe();
			break;
		case PUBLISH:
			publish();
			break;
		}

	}

	private void publish(){
		// obtainMessage ties the message to this handler, so sendMessage delivers the bundle on
		// the handler's thread rather than the caller's.
		Message message=handler.obtainMessage();
		Bundle bundle= new Bundle();
		bundle.putString("RESPONSE_SOURCE",
				"RESPONSE_SOURCE_ACTION");

		bundle.putString("ACTION_RESPONSE_TYPE",
				"SUCCESS");


		bundle.putString("ACTION_REQUEST_TYPE",
				"PUB");

		bundle.putString("ACTION_REQUEST_TOPIC",args[0]);

		bundle.putString("ACTION_REQUEST_MSG", args[1]);

		bundle.putString("CLIENT_HANDLER_ID",
				clientHandle);
		// Every bundle sets RESPONSE_SOURCE to RESPONSE_SOURCE_ACTION, and the result is carried
		// only in ACTION_RESPONSE_TYPE.
		message.setData(bundle);
		handler.sendMessage(message);
	}
	
	private void subscribe(){
		Message message=handler.obtainMessage();
		Bundle bundle= new Bundle();
		bundle.putString("RESPONSE_SOURCE",
				"RESPONSE_SOURCE_ACTION");

		bundle.putString("ACTION_RESPONSE_TYPE","SUCCESS");

		bundle.putString("ACTION_REQUEST_TYPE",
				"SUB");

		bundle.putString("ACTION_REQUEST_TOPIC",args[0]);


		bundle.putString("CLIENT_HANDLER_ID",
				clientHandle);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	private void disconnect() {
		Message message=handler.obtainMessage();
		Bundle bundle= new Bundle();
		bundle.putString("RESPONSE_SOURCE",
				"RESPONSE_SOURCE_ACTION");

		bundle.putString("ACTION_RESPONSE_TYPE","SUCCESS");

		bundle.putString("ACTION_REQUEST_TYPE",
				"DIS");


		bundle.putString("CLIENT_HANDLER_ID",
				clientHandle);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	private void connect() {
		Message message=handler.obtainMessage();
		Bundle bundle= new Bundle();
		bundle.putString("RESPONSE_SOURCE",
				"RESPONSE_SOURCE_ACTION");

		bundle.putString("ACTION_RESPONSE_TYPE","SUCCESS");

		bundle.putString("ACTION_REQUEST_TYPE",
				"CON");


		bundle.putString("CLIENT_HANDLER_ID",
				clientHandle);
		message.setData(bundle);
		handler.sendMessage(message);
		// The success bundle is sent first; the client then subscribes to the topic equal to its
		// own client id, but only while it is still started.
		if(TellalinMQTT.getInstance().isStarted())
			TellalinMQTT.getInstance().subscribeTopic(TellalinMQTT.getclientId());
	}



	/**
	 * The action associated with this listener has failed.
	 * 
	 * @param token
	 *            This argument is not used
	 * @param exception
	 *            The exception which indicates why the action failed
	 */
	@Override
	public void onFailure(IMqttToken token, Throwable exception) {
		
		// Mirrors onSuccess with the same request codes, so a receiver tells the two apart only by
		// ACTION_RESPONSE_TYPE.
		switch (action) {
		case CONNECT:
			connect(exception);
			break;
		case DISCONNECT:
			disconnect(exception);
			break;
		case SUBSCRIBE:
			subscribe(exception);
			break;
		case PUBLISH:
			publish(exception);
			break;
		}
	}

	private void publish(Throwable exception) {
		Message message=handler.obtainMessage();
		Bundle bundle= new Bundle();
		bundle.putString("RESPONSE_SOURCE",
				"RESPONSE_SOURCE_ACTION");

		bundle.putString("ACTION_RESPONSE_TYPE",
				"FAILURE");


		bundle.putString("ACTION_REQUEST_TYPE",
				"PUB");

		bundle.putString("ACTION_REQUEST_TOPIC",args[0]);

		bundle.putString("ACTION_REQUEST_MSG", args[1]);

		bundle.putString("CLIENT_HANDLER_ID",
				clientHandle);
		message.setData(bundle);
		handler.sendMessage(message);
		
	}
	
	private void subscribe(Throwable exception) {
		Message message=handler.obtainMessage();
		Bundle bundle= new Bundle();
		bundle.putString("RESPONSE_SOURCE",
				"RESPONSE_SOURCE_ACTION");

		bundle.putString("ACTION_RESPONSE_TYPE","FAILURE");

		bundle.putString("ACTION_REQUEST_TYPE",
				"SUB");


		bundle.putString("ACTION_REQUEST_TOPIC",args[0]);

		bundle.putString("CLIENT_HANDLER_ID",
				clientHandle);
		message.setData(bundle);
		handler.sendMessage(message);
		// Resubscribes with no delay whenever the client is started and connected, always to the
		// client-id topic whatever args[0] held, so each further subscribe failure triggers
		// another attempt at once.
		if(TellalinMQTT.getInstance().isStarted()  && TellalinMQTT.getInstance().isConnected())
			TellalinMQTT.getInstance().subscribeTopic(TellalinMQTT.getclientId());
	}

	private void disconnect(Throwable exception) {
		Message message=handler.obtainMessage();
		Bundle bundle= new Bundle();
		bundle.putString("RESPONSE_SOURCE",
				"RESPONSE_SOURCE_ACTION");

		bundle.putString("ACTION_RESPONSE_TYPE","FAILURE");

		bundle.putString("ACTION_REQUEST_TYPE",
				"DIS");


		bundle.putString("CLIENT_HANDLER_ID",
				clientHandle);
		message.setData(bundle);
		// A failed disconnect is only reported; nothing is retried.
		handler.sendMessage(message);
	}

	private void connect(Throwable exception) {
		Message message=handler.obtainMessage();
		Bundle bundle= new Bundle();
		bundle.putString("RESPONSE_SOURCE",
				"RESPONSE_SOURCE_ACTION");

		bundle.putString("ACTION_RESPONSE_TYPE","FAILURE");

		bundle.putString("ACTION_REQUEST_TYPE",
				"CON");


		bundle.putString("CLIENT_HANDLER_ID",
				clientHandle);
		message.setData(bundle);
		handler.sendMessage(message);
		// A failed connect is retried after CONNECT_RETRY_DELAY while the client is initialized and
		// started. isInitialized is checked first so getInstance is not reached before setup. The
		// request is no longer pending, so connect() queues the retry; stop() drops a waiting one.
		if(TellalinMQTT.isInitialized() &&TellalinMQTT.getInstance().isStarted()) {
			TellalinMQTT.getInstance().setIsNotDisconnected(false);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(TellalinMQTT.isInitialized() &&TellalinMQTT.getInstance().isStarted())
						TellalinMQTT.getInstance().connect();
				}
			}, CONNECT_RETRY_DELAY);
		}
	}
		
}
