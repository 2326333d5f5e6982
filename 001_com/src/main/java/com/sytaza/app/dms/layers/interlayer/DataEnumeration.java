/*
 * Lets one side push items with addData while another reads them through the Enumeration
 * interface, both backed by the same EnumerationBuffer. stop pushes a final null item and makes
 * every later addData return false.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.util.threads.EnumerationBuffer;
import com.sytaza.util.threads.Stoppable;

import java.io.Serializable;
import java.util.Enumeration;

public class DataEnumeration implements Serializable,Enumeration,Stoppable {
	protected DataObject header;
	private Enumeration enume;
	private EnumerationBuffer enumb;
	
	private boolean stopped=false;
	
	public DataEnumeration(DataObject header) {
		this.header=header;
		enumb=new EnumerationBuffer();
		enume=enumb;
	}
	public DataEnumeration() {
	}
	
	public boolean addData(Object data) {
		if (stopped) return false;
		enumb.addData(data);
		return true;
	}
	public boolean hasMoreElements() {
		return enume.hasMoreElements();
	}

	public Object nextElement() {
		return enume.nextElement();
	}
	
	/**
	 * Always -2: the number of elements is not known.
	 */
	public int getSize() {
		return -2;
	}

	/**
	 * The null is added before the flag is set because addData rejects data once stopped is true;
	 * in the reverse order the final null would never reach the buffer.
	 */
	public void stop() {
		addData(null);
		stopped=true;
	}
}
