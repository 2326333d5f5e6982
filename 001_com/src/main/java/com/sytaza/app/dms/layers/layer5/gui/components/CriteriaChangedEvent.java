/*
 * Carries a criteria value, an integer type and an event code drawn from the three EVENT_
 * constants.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.DMSConstants;

import java.util.EventObject;

public class CriteriaChangedEvent extends EventObject {
	private Object value;
	private int type;
	private int event;
	public static int EVENT_DATA_CHANGED = 0;
	public static int EVENT_INTIAL_VALUE = 1;
	public static int EVENT_EDITOR_FINISHED = 2;
	
	/**
	 * Leaves value null and both type and event at 0, and 0 is EVENT_DATA_CHANGED.
	 */
	public CriteriaChangedEvent(Object source) {
		super(source);
	}
	
	public CriteriaChangedEvent(Object source, Object value, int type, int event) {
		this(source);
		this.value = value;
		this.type = type;
		this.event = event;
	}
	
	public Object getValue() {
		return this.value;
	}
	
	public int getType() {
		return this.type;
	}
	
	public int getEvent() {
		return this.event;
	}
	
	/**
	 * Turns the event code into text through DMSConstants.getEvent.
	 */
	public String toString() {
		return "CriteriaChangedEvent: " + source + " value: " + value + " event: " + DMSConstants.getEvent(event) + " type: " + type;
	}
}
