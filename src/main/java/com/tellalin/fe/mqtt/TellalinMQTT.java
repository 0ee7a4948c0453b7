/*
 * Holds one process-wide MQTT client and the two background threads that drive it. init() stores
 * the context, client id and credentials in static fields; getInstance() then creates the
 * singleton, start() builds the client and both handler threads, and connect() posts one request
 * to the connection thread. That thread polls connectivity, then calls the client's connect with
 * options built here. Client callbacks and action results return as Bundles to MQTTHandler on the
 * callback thread, which shows toasts or hands arrived text to the arrived-message processor. The
 * notDisconnected flag keeps a second connect from being queued, and stop() and destroy() undo
 * start() and init().
 */
package com.tellalin.fe.mqtt;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.tellalin.fe.utils.CommonUtils;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

public final class TellalinMQTT {
	
	/**
	 * Static so that init() can set them before the singleton exists; the constructor reads
	 * context when it builds the processors.
	 */
	private static Context context;
	private static String clientId;
	
	/**
	 * isInitialized is set by init() and cleared by destroy(). isStarted is set by start() and
	 * cleared by stop(), and connect, reconnect, disconnect, publish and subscribe throw
	 * IllegalStateException while it is false.
	 */
	private static boolean isInitialized;
	private static boolean isStarted;
	
	/**
	 * Handler on the callback thread; it is passed to MqttCallbackProcessor and to every
	 * ActionListener created here, so all results are handled off the caller's thread.
	 */
	private Handler mqttCallbackHandler;
	private HandlerThread mqttcallbackhandlerThread;
	private Looper mqttCallbackhandlerThreadLooper;
	
	/**
	 * Thread whose handler runs the blocking connectivity wait and the connect call, so callers of
	 * connect() return at once.
	 */
	private HandlerThread mqttConnHandlerThread;
	private Looper mqttConnhandlerThreadLooper;
	private Handler mqttConnHandler;
	
	private MqttCallbackProcessor mqttCallbackProcessor;
	private MQTTArrivedMsgProcessor arrivedMsgProcessor;
	private MQTTDeliveredMsgProcessor deliveredMsgProcessor;
	
	/**
	 * Created lazily by getInstance(); destroy() drops it, so the first getInstance() after a new
	 * init() builds a fresh one.
	 */
	private  static TellalinMQTT _singleInstance;
	
	/**
	 * True from the moment connect() queues a request until disconnect() or stop() clears it;
	 * connect() does nothing while it is true.
	 */
	private boolean notDisconnected=false;
	
	public static  String willMessage = "NO COTROL PCKT";
	public static  String willtopic ;
	
	private MqttAndroidClient client;
	private String clientHandle;
	
	public static final String  server="mqtt.broker.example";
	/**
	 * Read from the system property tellalin.mqtt.uri when the instance is built, falling back to
	 * plain tcp to the server constant on port 1883.
	 */
	private String serverURI=System.getProperty("tellalin.mqtt.uri", "tcp://"+server+":1883");
	
	public static final String port="1883";
	
	public static  String userName;
	public static String password;
	public static final boolean ssl=false;
	
	/**
	 * Settings used by getConnectionOption() and by publish and subscribe: a persistent session, a
	 * 10-second keep-alive, a connection timeout of 1000 (Paho counts it in seconds) and QoS 1,
	 * at-least-once delivery.
	 */
	public static final boolean cleanSession =false;
	public static final int keepAlive =10;
	public static final int timeout =1000;
	public static final int qos =1;
	public static final boolean retained =false;
	
	/**
	 * Reads the static context, so it must run after init(); getInstance() enforces that.
	 */
	private TellalinMQTT(){
		arrivedMsgProcessor= new MQTTArrivedMsgProcessor(context);
		deliveredMsgProcessor=new MQTTDeliveredMsgProcessor(context);
	}
	
	public static boolean isInitialized(){
		return isInitialized;
	}
	
	public static String getclientId(){
		return clientId;
	}
	
	/**
	 * All four arguments must be non-null and non-empty, or IllegalArgumentException is thrown. A
	 * later call overwrites the stored values, but an existing instance keeps processors built
	 * with the earlier context.
	 */
	public final static void init(Context c,String cId,String user,String pass){
		if(c==null||cId==null||cId.equals("")|| user==null||user.equals("")|| pass==null||pass.equals("")){
			throw new IllegalArgumentException("none of the parameter of TellalinMQTT.init() can be null");
		}
		
		context=c;
		clientId=cId;
		willtopic=clientId;
		userName=user;
		password=pass;
		isInitialized=true;

	    Toast.makeText(context, "TellalinMQTT.init()", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Needs start() to have run first, as client is only assigned there.
	 */
	public final synchronized boolean isConnected() {
		return client.isConnected();
	}
	
	/**
	 * Clears the static configuration and drops the singleton, but does not quit the threads or
	 * release the client; stop() does that.
	 */
	public final void destroy(){
		Toast.makeText(context, "TellalinMQTT.destroy()", Toast.LENGTH_LONG).show();
		// Callers check isInitialized() before getInstance(), so nothing reaches the cleared context.
		isInitialized=false;
		_singleInstance=null;
		context=null;
		clientId=null;
		userName=null;
		password=null;
	}
	
	public final void stop(){
		
		Toast.makeText(context, "TellalinMQTT.stop()", Toast.LENGTH_LONG).show();
		// The pending flag is cleared, so a later start() and connect() connect afresh, and the
		// client's service binding and receiver are released, so its callbacks stop here. Callers
		// disconnect it first.
		notDisconnected=false;
		client.unregisterResources();
		
		// Quitting each looper ends its thread and drops any messages still queued, such as a
		// pending connection request.
		mqttCallbackhandlerThreadLooper.quit();
		mqttcallbackhandlerThread=null;
		mqttCallbackHandler=null;
		
		mqttConnhandlerThreadLooper.quit();
		mqttConnHandlerThread=null;
		mqttConnHandler=null;
		
		isStarted=false;
	}
	
	/**
	 * Each call creates a new client and two new threads, so each start() pairs with one stop().
	 */
	public final void start(){
		
		mqttcallbackhandlerThread=new HandlerThread("MQTTCALLBACK_HANDLER_THREAD",Process.THREAD_PRIORITY_FOREGROUND);
		mqttcallbackhandlerThread.start();
		
		// getLooper() blocks until the thread's looper is ready, so the handler can be built right
		// away.
		mqttCallbackhandlerThreadLooper=mqttcallbackhandlerThread.getLooper();
		mqttCallbackHandler = new MQTTHandler(mqttCallbackhandlerThreadLooper);
		// The URI followed directly by the client id; for example, a URI ending in :1883 and id
		// dev1 give a handle ending in :1883dev1.
		clientHandle = serverURI + clientId;
		
		client = new MqttAndroidClient(context, serverURI, clientId);
        mqttCallbackProcessor=new MqttCallbackProcessor(mqttCallbackHandler, clientHandle, context);
		// The callback is registered before isStarted is set. Since connect() refuses to run until
		// then, it is in place for the first connection.
		client.setCallback(mqttCallbackProcessor);
		
		mqttConnHandlerThread=new HandlerThread("MQTTCONN_HANDLER_THREAD",Process.THREAD_PRIORITY_FOREGROUND);
		mqttConnHandlerThread.start();
		
		mqttConnhandlerThreadLooper=mqttConnHandlerThread.getLooper();
		mqttConnHandler = new ConnectionCreateHandler(mqttConnhandlerThreadLooper);
		
		
		isStarted=true;
		
	}
	
	public boolean isStarted(){
		return isStarted;
	}
	
	/**
	 * Synchronized on the class so concurrent first calls create one instance.
	 */
	public static synchronized TellalinMQTT getInstance(){
		
		if(!isInitialized){
			throw new IllegalStateException("TellalinMQTT.init() should be called before looking for instance");
		}
		
		if(_singleInstance==null){
			_singleInstance=new TellalinMQTT();
		}
		
		return _singleInstance;
	}

	public boolean isNotDisconnected() {
		return notDisconnected;
	}

	/**
	 * Lets callers reset the guard so that the next connect() queues a request again.
	 */
	public void setIsNotDisconnected(boolean notDisconnected) {
		this.notDisconnected = notDisconnected;
	}
	/**
	 * Queues a connection request unless one is already pending or established.
	 */
	public synchronized void connect(){
		Toast.makeText(context, "TellalinMQTT.connect()", Toast.LENGTH_LONG).show();
		if(!isStarted){
			throw new IllegalStateException("start the MQTT by calling TellalinMQTT.start() before try to use it");
		}
		
		if(clientId==null){
			throw new IllegalArgumentException("clientId can't be null");
		}
		// The flag is set when the request is queued, not when the connection succeeds. After a
		// failed attempt, further connect() calls are ignored until disconnect() or stop() clears
		// it.
		if(!notDisconnected){
			// An empty message is enough, because ConnectionCreateHandler ignores its contents.
			mqttConnHandler.sendMessage(mqttConnHandler.obtainMessage());
			notDisconnected=true;
		}
	}

	/**
	 * disconnect() clears the pending flag, so the following connect() always queues a fresh
	 * request; both methods lock this instance, and the lock is reentrant.
	 */
	public synchronized void reconnect(){
		Toast.makeText(context, "TellalinMQTT.reconnect()", Toast.LENGTH_LONG).show();
		if(!isStarted){
			throw new IllegalStateException("start the MQTT by calling TellalinMQTT.start() before try to use it");
		}
		
		disconnect();
		connect();
	}
	/**
	 * Disconnects only if currently connected; falls back to a forcible disconnect on error.
	 */
	public synchronized void disconnect(){
		Toast.makeText(context, "TellalinMQTT.disconnect()", Toast.LENGTH_LONG).show();
		if(!isStarted){
			throw new IllegalStateException("start the MQTT by calling TellalinMQTT.start() before try to use it");
		}
		
		try {
			
			// Only a connected client is disconnected, and every path below ends with the flag
			// false.
			if(client.isConnected()){
			client.disconnect();
			}
			notDisconnected=false;
		} catch (MqttException e) {
			
			try {
				client.disconnectForcibly();
				notDisconnected=false;
			} catch (Exception e1) {
				// The Android client has no forcible disconnect; the request is dropped all the same.
				Log.e("PICKING_FE_APP", "" + e1.getMessage());
				notDisconnected=false;
			}
		}
	}

	/**
	 * The text is sent as default-charset bytes with QoS 1 and is not retained. The result reaches
	 * the callback handler through an ActionListener carrying message then topic, and client
	 * exceptions are swallowed.
	 */
	public synchronized void publishMessage(String topic, String message) {
		Toast.makeText(context, "TellalinMQTT.publishMessage("+topic+message+")", Toast.LENGTH_LONG).show();
		if(!isStarted){
			throw new IllegalStateException("start the MQTT by calling TellalinMQTT.start() before try to use it");
		}
		
		 try {
			
			  String[] args = new String[2];
			  args[0] = message;
			  args[1] = topic;
			  
			  
			  client.publish(topic, message.getBytes(), qos, retained, null,
			          new ActionListener(mqttCallbackHandler, ActionListener.Action.PUBLISH, clientHandle, args));
			  
		} catch (MqttSecurityException e) {
		} catch (MqttException e) {
		}
	     
	}

	public synchronized void subscribeTopic(String topic){
		Toast.makeText(context, "TellalinMQTT.subscribeTopic("+topic+")", Toast.LENGTH_LONG).show();
		if(!isStarted){
			throw new IllegalStateException("start the MQTT by calling TellalinMQTT.start() before try to use it");
		}
		
		try {
			String[] topics = new String[1];
		    topics[0] = topic;
		    
		    // Unlike publishMessage(), subscribing is skipped outright when the client is not
		    // connected, and no result message is sent.
		    if(client.isConnected()){
			  client.subscribe(topic, qos, null, new ActionListener(mqttCallbackHandler,ActionListener.Action.SUBSCRIBE, clientHandle, topics));
		    }
		    
		} catch (MqttSecurityException e) {
		} catch (MqttException e) {
		}
		    
		    
	}
	 /**
	  * The parameters shadow the static credentials, and password must be non-null because
	  * toCharArray is called on it.
	  */
	 public MqttConnectOptions getConnectionOption(String userName, String password) {
		    MqttConnectOptions conOpt = new MqttConnectOptions();
		    conOpt.setCleanSession(cleanSession);
		    conOpt.setConnectionTimeout(timeout);
		    conOpt.setKeepAliveInterval(keepAlive);
		    conOpt.setUserName(userName);
		    conOpt.setPassword(password.toCharArray());
		    
		    return conOpt;
		  }

	/**
	 * Inner class, so it reads the outer instance's context and processors. It dispatches on
	 * RESPONSE_SOURCE_TYPE: action results go to handleSuccess or handleFailure, and handler
	 * results go to the processors.
	 */
	class MQTTHandler extends Handler{

		public static final String RESPONSE_SOURCE_HANDLER = "RESPONSE_SOURCE_HANDLER";
		public static final String RESPONSE_SOURCE_ACTION = "RESPONSE_SOURCE_ACTION";
		public static final String RESPONSE_SOURCE_UNKNOWN = "UNKNOWN";
		public static final String RESPONSE_SOURCE_TYPE = "RESPONSE_SOURCE";
		
		public static final String ACTION_REQUEST_TYPE = "ACTION_REQUEST_TYPE";
		public static final String ACTION_REQUEST_TOPIC = "ACTION_REQUEST_TOPIC";
		public static final String ACTION_REQUEST_PUBLISH = "PUB";
		public static final String ACTION_REQUEST_SUBSCRIBE = "SUB";
		public static final String ACTION_REQUEST_CONNECT = "CON";
		public static final String ACTION_REQUEST_DISCONNECT = "DIS";
		public static final String ACTION_REQUEST_MSG = "ACTION_REQUEST_MSG";
		public static final String ACTION_REQUEST_NONE = "NONE";
		
		public static final String ACTION_RESPONSE_TYPE = "ACTION_RESPONSE_TYPE";
		public static final String ACTION_RESPONSE_SUCCESS = "SUCCESS";
		public static final String ACTION_RESPONSE_FAILURE = "FAILURE";
		
		public static final String HANDLER_RESPONSE_TYPE = "HANDLER_RESPONSE_TYPE";
		public static final String HANDLER_RESPONSE_MSG_ARRIVE = "HANDLER_RESPONSE_MSG_ARRIVE";
		public static final String HANDLER_RESPONSE_MSG_ARRIVE_TOPIC = "HANDLER_RESPONSE_MSG_ARRIVE_TOPIC";
		public static final String HANDLER_RESPONSE_MSG_ARRIVE_MESSAGE = "HANDLER_RESPONSE_MSG_ARRIVE_MESSAGE";
		public static final String HANDLER_RESPONSE_MSG_DELIVERED = "HANDLER_RESPONSE_MSG_DELIVERED";
		public static final String HANDLER_RESPONSE_MSG_DELIVERED_MESSAGE = "HANDLER_RESPONSE_MSG_DELIVERED_MESSAGE";
		public static final String HANDLER_RESPONSE_MSG_NONE = "HANDLER_RESPONSE_MSG_NONE";
		
		public static final String CLIENT_HANDLER_ID = "CLIENT_HANDLER_ID";
		
		
		public MQTTHandler(Looper looper) {
			super(looper);
		}

		//runs in the mqtt callback handler thread
		@Override
		public void handleMessage(Message msg) {
			
			Bundle bundle = msg.getData();
			// A missing source falls back to UNKNOWN, which matches neither branch, so the bundle
			// is only cleared.
			String source = bundle.getString(RESPONSE_SOURCE_TYPE,RESPONSE_SOURCE_UNKNOWN);
			
			if (source.equals(RESPONSE_SOURCE_ACTION)) {
				// A missing result type counts as failure.
				String actionResponse = bundle
						.getString(ACTION_RESPONSE_TYPE,ACTION_RESPONSE_FAILURE);
				
				if(actionResponse.equals(ACTION_RESPONSE_SUCCESS)) {  
					handleSuccess(msg);
				} else {
					handleFailure(msg);
				}
			} else if (source.equals(RESPONSE_SOURCE_HANDLER)) {
				String handlerResponse =  bundle.getString(HANDLER_RESPONSE_TYPE,HANDLER_RESPONSE_MSG_NONE);
				
				if(handlerResponse.equals(HANDLER_RESPONSE_MSG_ARRIVE)) {
					// Only the message text is passed on; the topic stored by
					// MqttCallbackProcessor is not read here.
					arrivedMsgProcessor.processMessage(bundle.getString(HANDLER_RESPONSE_MSG_ARRIVE_MESSAGE));
				} else if(handlerResponse.equals(HANDLER_RESPONSE_MSG_DELIVERED)) {
				}
			}	   
			
			msg.getData().clear();
		}
		

		/**
		 * Shows a toast naming the client handle and the failed request type.
		 * @param msg
		 */
		private void handleFailure(Message msg) {
			
	    	Bundle bundle = msg.getData();

	    	// A missing request type shows as NONE, and a missing client handle shows as null.
	    	String requestType = bundle.getString(ACTION_REQUEST_TYPE,ACTION_REQUEST_NONE);
	        
	        String clientHandler = bundle.getString(CLIENT_HANDLER_ID);
			
			Toast.makeText(context, "FAILED: " +clientHandler+"was requested to "+requestType, Toast.LENGTH_LONG).show();
			
		}

		/**
		 * Shows a toast naming the client handle and the successful request type.
		 * @param msg
		 * */
		private void handleSuccess(Message msg) {
			
	    	Bundle bundle = msg.getData();

	    	String requestType = bundle.getString(ACTION_REQUEST_TYPE,ACTION_REQUEST_NONE);
	        
	        
	        String clientHandler = bundle.getString(CLIENT_HANDLER_ID);
			
			
			Toast.makeText(context, "SUCCESS: " +clientHandler+"was requested to "+requestType, Toast.LENGTH_LONG).show();
	}
		
	}
		/**
		 * Runs on mqttConnHandlerThread; waits for connectivity, then issues the connect request.
		 */
		class ConnectionCreateHandler extends Handler{

			public ConnectionCreateHandler(Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(Message msg) {

				// Loops until one connect call has been issued or an error ends the attempt; each
				// status that is not ready sleeps, then polls again.
				boolean connectionRequestProcessed=false;
				
				while(!connectionRequestProcessed){
				
				   try {
					   
					   int status=CommonUtils.wwwAvailable(context);
					
					   // Waits are 20 s with no connectivity, 2 s while it is being set up and 30
					   // s when the network lacks internet access. A status outside these four
					   // constants matches no branch, and the loop polls again at once.
					   if(status==CommonUtils.NO_CONNECTIVITY){
						   Log.e("PICKING_FE_APP", "NO_CONNECTIVITY");
						   Thread.sleep(20000);
					       continue;
					   }else if(status==CommonUtils.CONNECTIVITY_IN_PROCESS){
						   Log.e("PICKING_FE_APP", "CONNECTIVITY_IN_PROCESS");
					       Thread.sleep(2000);
					       continue;
					   }else if(status==CommonUtils.NOT_CONNECTED_TO_WWW){
						   Log.e("PICKING_FE_APP", "NOT_CONNECTED_TO_WWW");
					       Thread.sleep(30000);
					       continue;
					   }else if(status==CommonUtils.CONNECTIVITY_AVAILABLE){
					       // The connect call is asynchronous; its outcome reaches the callback
					       // handler through the ActionListener, not this loop.
					       client.connect(getConnectionOption(userName,password), null, new ActionListener(mqttCallbackHandler, ActionListener.Action.CONNECT, clientHandle));
					       connectionRequestProcessed=true;
					   }
					
				}  catch (MqttException e) {
					
					// Client, unexpected and timeout errors call reconnect(), which clears the
					// pending flag and queues a new request behind this one on the same thread.
					// Other MQTT errors end the attempt with the flag still set.
					if(e.getReasonCode()==MqttException.REASON_CODE_CLIENT_EXCEPTION||e.getReasonCode()==MqttException.REASON_CODE_UNEXPECTED_ERROR||e.getReasonCode()==MqttException.REASON_CODE_CLIENT_TIMEOUT){
						
						Log.e("PICKING_FE_APP", e.getMessage());
						connectionRequestProcessed=true;
						//if exception reconnect
						TellalinMQTT.this.reconnect();
					}else{
						Log.e("PICKING_FE_APP", e.getMessage());
						connectionRequestProcessed=true;
					}
				} catch (InterruptedException e) {
					// An interrupt during a sleep ends the attempt with a reconnect, as does any
					// other exception or error below.
					Log.e("PICKING_FE_APP", e.getMessage());
					connectionRequestProcessed=true;
                    //if exception reconnect
					TellalinMQTT.this.reconnect();
				}catch (Exception e) {
					Log.e("PICKING_FE_APP", e.getMessage());
					connectionRequestProcessed=true;
                    //if exception reconnect
					TellalinMQTT.this.reconnect();
				}
			
				catch (Throwable e) {
					Log.e("PICKING_FE_APP", e.getMessage());
					connectionRequestProcessed=true;
                    //if exception reconnect
					TellalinMQTT.this.reconnect();
				}
				
			}
				
	
		}
		}
}
