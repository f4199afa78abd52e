/*
 * Holds a pushed message's type, receiver and timestamp as plain fields with accessors.
 */
package com.melsator.txapp.model;

/**
 * Header of a pushed message: the message type, the receiver id(s) and the send time in ms.
 */
public class sc_header {

	private int type;
	/**
	 * One string even when it names several receivers; splitting it is left to whoever reads it.
	 */
	private String receiver;
	private long timestamp;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
