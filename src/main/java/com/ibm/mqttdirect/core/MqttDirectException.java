package com.ibm.mqttdirect.core;

/**
 * Custom Exception.
 *
 */
public class MqttDirectException extends Exception {
	protected long msgId;
    protected Object[] inserts;
    protected Throwable linkt;

	private static final long serialVersionUID = 162070405749389581L;

	
    /**
     * Create an empty MqttDirectException
     */
    public MqttDirectException() {
        super();
    	msgId = 0;
        inserts = null;
        linkt = null;
    }

	/**
     * Create a MQTT Direct Client Exception.
     * @param theMsgId the MsgId of the reason
     * @param theInserts messages that correspond to the reason code
     */
    public MqttDirectException( long theMsgId, Object[] theInserts ) {
        super();
    	msgId   = theMsgId;
        inserts = theInserts;
        linkt = null;
    }

    /**
     * Create a MQTT Direct Client Exception.
     * @param theMsgId the MsgId of the reason
     * @param theInserts messages that correspond to the reason code
     * @param cause the underlying cause of the exception.
     */
    public MqttDirectException( long theMsgId, Object[] theInserts, Throwable cause ) {
        super();
    	msgId   = theMsgId;
        inserts = theInserts;
        linkt = cause;
    }

    /**
     * Create a MQTT Direct Client Exception.
     * @param reason the reason message
     * @param theCause the underlying cause of the exception.
     */
    public MqttDirectException( String reason, Throwable theCause  ) {
        // This constructor leaves msgId at 0 and inserts null.
        super(reason);
        linkt = theCause;
    }
    
    /**
	 * @return the cause
	 */
	public Throwable getCause() {
		 return linkt;
	}

	/**
	 * @return the inserts
	 */
	public Object[] getInserts() {
		return inserts;
	}

	/**
	 * @return the msgId
	 */
	public long getMsgId() {
		return msgId;
	}

}
