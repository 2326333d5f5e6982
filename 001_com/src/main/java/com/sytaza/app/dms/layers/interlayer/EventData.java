/*
 * Serializable record of an event raised by a user: names, keys and a trigger stack handle. The
 * progress key is transient, so a deserialized copy reads it as 0.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

public class EventData  implements Serializable{
	public TriggerStackHandle tsh;
	public String eventName;
	public String userName;
	public int eventKey;
	public int userKey;
	private transient int progressKey;

	public EventData(String eventName,String userName,int eventKey,int userKey) {
		this.eventName = eventName;
		this.userName = userName;
		this.eventKey = eventKey;
		this.userKey = userKey;
	}

	public void setProgressKey(int key) {
		progressKey = key;
	}

	public int getProgressKey() {
		return progressKey;
	}
}
