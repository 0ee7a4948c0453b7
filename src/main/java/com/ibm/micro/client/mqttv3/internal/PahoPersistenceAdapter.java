/*
 * Adapts an IBM-style persistence store to Paho's MqttClientPersistence interface so that the Paho
 * client can use it. Each method forwards to the wrapped store and rethrows its persistence
 * exception as Paho's, passing on the reason code and cause. put and get rebuild a record in the
 * other API's MqttPersistentData type from the header and payload byte ranges, in opposite
 * directions, under the same key.
 */
package com.ibm.micro.client.mqttv3.internal;

import java.util.Enumeration;

import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttPersistable;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class PahoPersistenceAdapter implements MqttClientPersistence {

    /**
     * The store that every call is forwarded to. It is set only by the constructor.
     */
    com.ibm.micro.client.mqttv3.MqttClientPersistence ibmPersist = null;
    
    
    public PahoPersistenceAdapter(com.ibm.micro.client.mqttv3.MqttClientPersistence persist){
        ibmPersist = persist;
    }
    
    public void open(String clientId, String serverURI)
            throws MqttPersistenceException {
        try {
           ibmPersist.open(clientId, serverURI);
        } catch (com.ibm.micro.client.mqttv3.MqttPersistenceException e) {
           // Only the reason code and the cause carry over; the IBM exception object itself is not
           // kept as the cause.
           throw new MqttPersistenceException(e.getReasonCode(), e.getCause());
        }
        
    }

    public void close() throws MqttPersistenceException {
        try{
            ibmPersist.close();
        }catch(com.ibm.micro.client.mqttv3.MqttPersistenceException e){
            throw new MqttPersistenceException(e.getReasonCode(), e.getCause());
        }
        
    }

    public void put(String key, MqttPersistable persistable)
            throws MqttPersistenceException {
        try{
           // The header and payload arrays go across with their offsets and lengths as they stand,
           // so only the marked ranges describe the record.
           com.ibm.micro.client.mqttv3.MqttPersistable ibmP = new MqttPersistentData(key, persistable.getHeaderBytes(), persistable.getHeaderOffset(), 
                    persistable.getHeaderLength(), persistable.getPayloadBytes(), persistable.getPayloadOffset(), 
                    persistable.getPayloadLength());
           ibmPersist.put(key, ibmP);
        }catch(com.ibm.micro.client.mqttv3.MqttPersistenceException e){
            throw new MqttPersistenceException(e.getReasonCode(), e.getCause());
        }
    }

    public MqttPersistable get(String key) throws MqttPersistenceException {
        try{
            com.ibm.micro.client.mqttv3.MqttPersistable p =  ibmPersist.get(key);
            // The IBM record is rewrapped as Paho's MqttPersistentData under the requested key,
            // using the same array, offset and length triples.
            return new org.eclipse.paho.client.mqttv3.internal.MqttPersistentData(key,p.getHeaderBytes(), p.getHeaderOffset(), 
                p.getHeaderLength(), p.getPayloadBytes(), p.getPayloadOffset(), 
                p.getPayloadLength());
        }catch(com.ibm.micro.client.mqttv3.MqttPersistenceException e){
            throw new MqttPersistenceException(e.getReasonCode(), e.getCause());
        }
     }

    public void remove(String key) throws MqttPersistenceException {
        try{
            ibmPersist.remove(key);
        }catch(com.ibm.micro.client.mqttv3.MqttPersistenceException e){
            throw new MqttPersistenceException(e.getReasonCode(), e.getCause());
        }
    }

    /**
     * The wrapped store's raw Enumeration is returned unchanged, which is why the unchecked
     * warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    public Enumeration keys() throws MqttPersistenceException {
        try{
            return ibmPersist.keys();
        }catch(com.ibm.micro.client.mqttv3.MqttPersistenceException e){
            throw new MqttPersistenceException(e.getReasonCode(), e.getCause());
        }
    }
    
    public void clear() throws MqttPersistenceException {
        try{
            ibmPersist.clear();
        }catch(com.ibm.micro.client.mqttv3.MqttPersistenceException e){
            throw new MqttPersistenceException(e.getReasonCode(), e.getCause());
        }
    }
    
    public boolean containsKey(String key) throws MqttPersistenceException {
        try{
            return ibmPersist.containsKey(key);
        }catch(com.ibm.micro.client.mqttv3.MqttPersistenceException e){
            throw new MqttPersistenceException(e.getReasonCode(), e.getCause());
        }
    }

}
