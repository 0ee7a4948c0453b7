/*
 * Offers a blocking MQTT client API on top of the Paho asynchronous client. Each connect,
 * disconnect, subscribe and unsubscribe call starts the matching MqttAsyncClient action, waits for
 * it to complete, and rethrows Paho exceptions as this package's own types. One inner Callback is
 * registered with the async client at construction and forwards its events to whatever
 * MqttCallback the caller sets. Delivery tokens live in one TokenStore, shared with every
 * MqttTopic this client hands out, and the store is cleared or checked on each connect depending
 * on the clean-session option.
 */
package com.ibm.micro.client.mqttv3;

import com.ibm.micro.client.mqttv3.internal.DestinationProvider;
import com.ibm.micro.client.mqttv3.internal.MqttDeliveryTokenImpl;
import com.ibm.micro.client.mqttv3.internal.MsgPahoExtension;
import com.ibm.micro.client.mqttv3.internal.PahoPersistenceAdapter;
import com.ibm.micro.client.mqttv3.internal.TokenStore;

import java.util.Hashtable;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.logging.Logger;
import org.eclipse.paho.client.mqttv3.logging.LoggerFactory;
import org.eclipse.paho.client.mqttv3.util.Debug;

public class MqttClient implements DestinationProvider {
	static Class mqttClientClass;	// MUST appear before "className" initializer!
	/** @see LoggerFactory */
    static final String className = ((mqttClientClass != null)
    		? mqttClientClass
    		: (mqttClientClass = loadClass("com.ibm.micro.client.mqttv3.MqttClient")))
    	.getName();
    
    public static final String IBMMQTT_CLIENT_MSG_CAT = "com.ibm.micro.client.mqttv3.internal.nls.logcat"; //$NON-NLS-1$    
    
	protected MqttAsyncClient aClient = null;
	protected Hashtable topics = new Hashtable();
	/**
	 * Shared with every MqttTopic made by getTopic and with the Callback. Both sides lock on this
	 * object while they look up, add or remove a token wrapper.
	 */
	protected TokenStore tokens = new TokenStore();	// local store
	protected boolean cleansess;					// scope (life) of the above
	/**
	 * Created in init before the async client, so it can be registered right away. setCallback
	 * later changes only its callme field and never registers it again.
	 */
	protected Callback internalCB = null;
	public Logger log = LoggerFactory.getLogger(IBMMQTT_CLIENT_MSG_CAT, className);
    
	/**
	 * Adapts Paho callback events to this package's MqttCallback. Paho tokens and messages are
	 * wrapped in the local types before being handed on.
	 */
	protected class Callback implements org.eclipse.paho.client.mqttv3.MqttCallback {
		private final MqttClient client = MqttClient.this;
		
		/**
		 * While this is null, all three events are dropped silently.
		 */
		protected com.ibm.micro.client.mqttv3.MqttCallback callme = null;

		@Override
		public void connectionLost(Throwable cause) {
            if (callme!= null)
                callme.connectionLost(cause);
		}
		
		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
			TokenStore tokens = client.tokens;
			MqttDeliveryTokenImpl tok;
			// A publish and its completion can race, so whichever side reaches the store second
			// must find the first side's wrapper. If a wrapper exists it is taken out and reused;
			// otherwise a new one is stored for MqttTopic.publish to pick up. Either way, both
			// sides return the same wrapper object.
			synchronized (tokens) {
				tok = client.tokens.get(token);
				if (tok != null)
					client.tokens.remove(tok);
				else
					client.tokens.add(tok = new MqttDeliveryTokenImpl(token));
			}
			if (callme != null) callme.deliveryComplete(tok);
		}

		@Override
		public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message)
			throws Exception
		{
			if (callme != null) 
				callme.messageArrived(client.getTopic(topic), new MsgPahoExtension(message));
		}
	}
    
    /**
     * Wraps the checked ClassNotFoundException in an Error, so this can be called from a static
     * field initializer.
     */
    static Class loadClass(String name) {
    	try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
    }
    
	public MqttClient(String serverURI, String clientId)	// propogate MqttException
		throws MqttException
	{
		// With no persistence given, messages are persisted to files through Paho's default file
		// persistence.
		this.init(serverURI, clientId, new org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence());
	}
	
	public MqttClient(String serverURI, String clientId, MqttClientPersistence persistence)	// propogate MqttException
		throws MqttException
	{
		org.eclipse.paho.client.mqttv3.MqttClientPersistence persist = null;
		// A null persistence is passed to Paho as null rather than being wrapped in an adapter.
		if (persistence != null)
			persist = new PahoPersistenceAdapter(persistence);
		this.init(serverURI, clientId, persist);
	}
    
	private void init(String serverURI, String clientId, 
			org.eclipse.paho.client.mqttv3.MqttClientPersistence persist)
		throws MqttException
	{
		try {
		    // Set before the first log call, so every entry from this client is tagged with its
		    // id.
		    log.setResourceName(clientId);
		    
		    log.fine(className, "init", "101", new Object[] {clientId, serverURI, persist});
		    
			this.internalCB = new Callback();
			this.aClient = new MqttAsyncClient(serverURI, clientId, persist);
			// Registered immediately, so no event can arrive before the callback is in place.
			this.aClient.setCallback(this.internalCB);
		} catch (org.eclipse.paho.client.mqttv3.MqttException me) {
			log.fine(className, "init", "2", new Object[] {me});
			throw new MqttException(me);
		}
		log.fine(className, "init", "3");
	}
	
	public void connect()	// propogate MqttException
		throws MqttSecurityException, MqttException
	{
		connect(new MqttConnectOptions());	// pass it a newly constructed object (above default construction values)
	}

	public void connect(MqttConnectOptions options)	// propogate MqttException
		throws MqttSecurityException, MqttException
	{
		try {
			// A clean session discards all token wrappers left from an earlier session. Otherwise
			// the pending Paho tokens are run through the store before reconnecting, and the
			// returned array is not used.
			cleansess = options.isCleanSession();
			if (cleansess)
				tokens.clear();
			else
				getPendingDeliveryTokens();
			aClient.connect(options.pahoCO).waitForCompletion();
		} catch (org.eclipse.paho.client.mqttv3.MqttSecurityException me) {
			throw new MqttSecurityException(me);
		} catch (org.eclipse.paho.client.mqttv3.MqttException me) {
			throw new MqttException(me);
		}
	}
	
	public void disconnect()	// propogate MqttException
		throws MqttException
	{
		// Allows 30000 ms for in-flight work to finish before disconnecting.
		disconnect(30000);
	}
	
	public void disconnect(long quiesceTimeout)
		throws MqttException
	{
		try {
			aClient.disconnect(quiesceTimeout).waitForCompletion();
		} catch (org.eclipse.paho.client.mqttv3.MqttException me) {
			throw new MqttException(me);
		}
	}
	
	public boolean isConnected() {
		return aClient.isConnected();
	}
	
	public String getClientId() {
		return aClient.getClientId();
	}
	
	public String getServerURI() {
		return aClient.getServerURI();
	}
	
	public MqttTopic getTopic(String topic) {
	    // Wildcards are rejected because the returned topic is used for publishing, which needs a
	    // concrete name. For example, "a/+" throws IllegalArgumentException.
	    if ( (topic.indexOf('#') != -1) || (topic.indexOf('+') != -1) )
	        throw new IllegalArgumentException();
	    
	    MqttTopic result = (MqttTopic)topics.get(topic);
	    // One MqttTopic is cached per name, so repeated calls with the same string return the same
	    // object.
	    if (result == null) {
	        result = new MqttTopic(topic, aClient, tokens);
	        topics.put(topic,result);
	    }
	    return result;
	}
	
	public void subscribe(String topicFilter)
	throws MqttException, MqttSecurityException
	{
		// Subscribing without a QoS uses QoS 1 for every filter.
		subscribe(new String[] 	{topicFilter}, 
				  new int[] 	{1});
	}
	
    public void subscribe(String[] topicFilters)
	throws MqttException, MqttSecurityException 
    {
    	int[] qos = new int[topicFilters.length];
    	for (int i=0; i < qos.length; i++) qos[i] = 1;
    	subscribe(topicFilters, qos);
    }
    
    public void subscribe(String topicFilter, int qos)
	throws MqttException, MqttSecurityException 
	{
		subscribe(new String[]	{topicFilter}, 
				  new int[]		{qos});
	}
        
    public void subscribe(String[] topicFilters, int[] qos)
	throws MqttException, MqttSecurityException 
	{
		try {
			// The arrays are passed as they are, and Paho pairs each filter with the QoS at the
			// same index.
			aClient.subscribe(topicFilters, qos).waitForCompletion();
		} catch (org.eclipse.paho.client.mqttv3.MqttSecurityException me) {
			throw new MqttSecurityException(me);
		} catch (org.eclipse.paho.client.mqttv3.MqttException me) {
			throw new MqttException(me);
		}
	}
    
	public void unsubscribe(String topicFilter)
	throws MqttException
	{
		unsubscribe(new String[] { topicFilter });
	}        
	
    public void unsubscribe(String[] topicFilters)
	throws MqttException 
    {
		try {
			aClient.unsubscribe(topicFilters).waitForCompletion();
		} catch (org.eclipse.paho.client.mqttv3.MqttSecurityException me) {
			throw new MqttSecurityException(me);
		} catch (org.eclipse.paho.client.mqttv3.MqttException me) {
			throw new MqttException(me);
		}
    }

	public void setCallback(MqttCallback callback) {
		this.internalCB.callme = callback;
	}
	
    
    /**
     * Joins the user.name system property and the current time in milliseconds with a dot. A user
     * "app" at millisecond 1000 gets "app.1000".
     */
    public static String generateClientId() {
    	return new StringBuffer()
    		.append(System.getProperty("user.name"))
    		.append(".")
    		.append(System.currentTimeMillis())
    		.toString();
    }
    
    public Debug getDebug() {
    	return aClient.getDebug();
    }

    public MqttDeliveryToken[] getPendingDeliveryTokens() {    
    	// The Paho tokens are cast to the concrete Paho token class and mapped through the shared
    	// store to this package's delivery tokens.
    	org.eclipse.paho.client.mqttv3.MqttDeliveryToken[] pahoDelToks = (org.eclipse.paho.client.mqttv3.MqttDeliveryToken[])
    			aClient.getPendingDeliveryTokens();
    	return tokens.getPendingDeliveryTokens(pahoDelToks);
    }
}
