/*
 * Maps each Paho delivery token to the MqttDeliveryTokenImpl that wraps it, so the same wrapper
 * comes back for the same Paho token. Every method locks on the activeTokens table.
 * getPendingDeliveryTokens rebuilds the table from a list of pending Paho tokens. It reuses
 * wrappers that are already known, creates new ones for the rest, and drops entries that are not
 * in the list.
 */
package com.ibm.micro.client.mqttv3.internal;

import com.ibm.micro.client.mqttv3.MqttDeliveryToken;

import java.util.Hashtable;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

public class TokenStore {
    
    protected Hashtable activeTokens;
    
    public TokenStore(){
        activeTokens = new Hashtable();
    }
    
    public void clear(){
        synchronized (activeTokens) {
            activeTokens.clear();
        }
        
    }
    
    public void add(MqttDeliveryTokenImpl tok){
        synchronized (activeTokens) {
            // Keyed by the wrapped Paho token, so adding a second wrapper for the same Paho token
            // replaces the first one.
            activeTokens.put(tok.dtok, tok);
        }
        
    }
    
    public void remove(MqttDeliveryTokenImpl tok){
        synchronized (activeTokens) {
            activeTokens.remove(tok.dtok);
        }
    }
    
    
    public MqttDeliveryTokenImpl get(IMqttDeliveryToken tok){
        
        MqttDeliveryTokenImpl impl = null;
        synchronized (activeTokens) {
            if (activeTokens.containsKey(tok)) {
                
                impl = (MqttDeliveryTokenImpl) activeTokens.get(tok);
            } 
        }
        return impl;
    }

    public MqttDeliveryToken[] getPendingDeliveryTokens(org.eclipse.paho.client.mqttv3.MqttDeliveryToken[] pahoToks) {
        synchronized(activeTokens){
            Hashtable newTokens = new Hashtable();
            MqttDeliveryToken[] mqDelToks = new MqttDeliveryTokenImpl[pahoToks.length];
            
            for(int i = 0 ; i < pahoToks.length ; i++){
                // get takes the activeTokens lock again; Java monitors are reentrant, so the
                // nested lock does not block.
                MqttDeliveryTokenImpl ibmTok = get(pahoToks[i]);
                if(ibmTok != null){
                    newTokens.put(pahoToks[i], ibmTok);
                    mqDelToks[i] = ibmTok;
                }else{
                    MqttDeliveryTokenImpl iTok = new MqttDeliveryTokenImpl(pahoToks[i]);
                    newTokens.put(pahoToks[i], iTok);
                    mqDelToks[i] = iTok;
                }
            }
            // Tokens that are absent from pahoToks are dropped here, because the new table holds
            // only this call's entries.
            activeTokens = newTokens;
        
            return mqDelToks;
        }
    }
}
