package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.util.threads.RMIEnumerationInterface;
import com.sytaza.util.threads.Stoppable;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Enumeration;

/**
 * Serializable enumeration wrapping a remote RMIEnumerationInterface.
 * 
 */

@SuppressWarnings("rawtypes")
public class RMIDataEnumeration extends DataEnumeration
implements Serializable, Enumeration, Stoppable  {
	
	/** Enumeration of the data
	 * 
	 */
	protected RMIEnumerationInterface enume;
	

	/**
	 * Constructor
	 */
	public RMIDataEnumeration(RMIEnumerationInterface p_enume) {
		try{
			enume = p_enume;
		}catch(Exception e){System.out.println(""+e);} 
	}

	/**
	 * Tests if this enumeration contains more elements.
	 * 
	 * @return <code>true</code> if the remote enumeration has at least one more
	 *         element; <code>false</code> otherwise or on error.
	 */
	@Override
	public boolean hasMoreElements() {
		try{
			// Any failure reports the end of the enumeration, so an error cannot be told apart
			// from having no more data.
			return enume.hasMoreElements();
		}catch(Exception e){return false;}
	}

	/**
	 * Returns the next element of this enumeration.
	 * 
	 * @return the next element, or <code>null</code> on error.
	 */
	@Override
	public Object nextElement() {
		try{
			// Returns null on failure, so a null element cannot be told apart from an error.
			return enume.nextElement();
		}catch(Exception e){return null;}
	}

	/**
	 * Returns the size of the enumeration
	 * 
	 * @return int Number of elements in the enumeration, -1 on remote error
	 */
	@Override
	public int getSize() {
		try{
		// -1 marks a remote error and must not be used as a count.
		return enume.getSize();
		}catch(RemoteException re){return -1;}
	}
	
	/**
	 * Stop the remote enumeration
	 */
	@Override
	public void stop(){
		// A failed stop is ignored, and the caller gets no signal.
		try{enume.stop();}catch(RemoteException re){return;}
		
	}
}
