package com.sytaza.app.dms.layers.layer5.control.treetable.listeners;

import com.sytaza.util.gui.RavaAction;

import java.util.EventListener;

/**
 * This interface defines method by which listener objects can be notified 
 * of Action events occuring with respect to treetable. These events stand for
 * copy paste and delete objects acitons.   
 * 
 *
 */
public interface TreeTableActionListener extends EventListener{
	
	/**
	 * This method is invoked by the listening object in case of 
	 * user performing the copy, past and cut action on the treetable.
	 * @param tta Current action as a <code>RavaAction</code> object.
	 */
	public void actionPerformed(RavaAction tta);
	
}
