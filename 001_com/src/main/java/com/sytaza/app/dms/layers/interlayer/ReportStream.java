package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.util.threads.EnumerationBuffer;
import com.sytaza.util.threads.RMIEnumerationBuffer;

import java.rmi.RemoteException;

/**
 * RMI Stream for transfering report to the client
 */
public class ReportStream extends RMIEnumerationBuffer {

	private EnumerationBuffer buf;

	/**
	 * Creates new ReportStream from given EnumerationBuffer
	 * 
	 * @throws RemoteException
	 */
	public ReportStream(EnumerationBuffer b) throws RemoteException {
		super(b);
		// Keeps its own reference so add writes into the same buffer the superclass streams from.
		this.buf = b;
	}

	/**
	 * add new element to the buffer
	 */
	public boolean add(Object o) {
		// Passes the buffer's addData result through unchanged.
		return this.buf.addData(o);
	}
}
