/*
 * Holds, without copying, the two byte-array slices a persistence store is given: header bytes
 * with their offset and length, and payload bytes with theirs. Each getter returns exactly what
 * the constructor received, so a store that reads the slices later sees any change the caller has
 * made to those arrays since.
 */
package com.ibm.micro.client.mqttv3.internal;

import com.ibm.micro.client.mqttv3.MqttPersistable;

/**
 * A record handed to an MqttClientPersistence: the slices of header and payload it must keep.
 */
public class MqttPersistentData implements MqttPersistable {

	private byte[] header;
	private int hOffset;
	private int hLength;
	private byte[] payload;
	private int pOffset;
	private int pLength;

	public MqttPersistentData(String key, byte[] header, int hOffset, int hLength,
			byte[] payload, int pOffset, int pLength) {
		this.header = header;
		this.hOffset = hOffset;
		this.hLength = hLength;
		this.payload = payload;
		this.pOffset = pOffset;
		this.pLength = pLength;
	}

	public byte[] getHeaderBytes() {
		return header;
	}

	public int getHeaderOffset() {
		return hOffset;
	}

	public int getHeaderLength() {
		return hLength;
	}

	public byte[] getPayloadBytes() {
		return payload;
	}

	public int getPayloadOffset() {
		return pOffset;
	}

	public int getPayloadLength() {
		return pLength;
	}
}
