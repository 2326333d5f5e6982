/*
 * Event that carries only its source, passed to RavaTreeTableLockEventListener's lock and unlock
 * callbacks.
 */
package com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2;

import java.util.EventObject;

public class RavaTreeTableLockEvent extends EventObject{

	public RavaTreeTableLockEvent(Object source){
		super(source);
	}
}
