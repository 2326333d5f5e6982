/*
 * Pairs a RavaData record with an event name; toString dumps the whole record, or returns an empty
 * string when there is none.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.util.RavaData;

public class CriteriaEvent {
	
	private RavaData rd;
	private String event;
	
	public CriteriaEvent(RavaData rd, String event) {
		this.rd = rd;
		this.event = event;
	}
	
	public RavaData getRavaData()
	{
		return this.rd;
	}
	
	public String getEvent()
	{
		return this.event;
	}
	
	public String toString() {
		if (rd != null) {
			return rd.dumpAllToString();
		}
		return "";
	}
	
}
