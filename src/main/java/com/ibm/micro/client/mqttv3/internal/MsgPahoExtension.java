/*
 * Lets an IBM-style MqttMessage carry a Paho message. The message is stored in the inherited
 * pahoMsg field, so one wrapper can be repointed rather than recreated.
 */
package com.ibm.micro.client.mqttv3.internal;

import com.ibm.micro.client.mqttv3.MqttMessage;

public class MsgPahoExtension extends MqttMessage {

    public MsgPahoExtension(org.eclipse.paho.client.mqttv3.MqttMessage pahoMsg){
        this.pahoMsg = pahoMsg;
    }
    
    public org.eclipse.paho.client.mqttv3.MqttMessage getPahoMsg() {
        return pahoMsg;
    }

    public void setPahoMsg(org.eclipse.paho.client.mqttv3.MqttMessage pahoMsg) {
        this.pahoMsg = pahoMsg;
    }

}
