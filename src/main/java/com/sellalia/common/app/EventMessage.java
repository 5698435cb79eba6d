/*
 * A plain message that carries an int type and a text; the setters only assign the public fields.
 */
package com.sellalia.common.app;

/**
 * EventBus消息
 */
public class EventMessage {
	public int type;
	public String message;

	public void setType(int type) {
		this.type = type;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
