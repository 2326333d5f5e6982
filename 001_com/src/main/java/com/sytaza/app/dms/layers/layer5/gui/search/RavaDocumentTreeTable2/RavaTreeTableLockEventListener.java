/*
 * Callbacks for tree-table row locking, with one method for each change, locked and unlocked, each
 * receiving a RavaTreeTableLockEvent.
 */
package com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2;

import java.util.EventListener;

public interface RavaTreeTableLockEventListener extends EventListener{
	
	public void treeTableRowLocked(RavaTreeTableLockEvent event);
	public void treeTableRowUnLocked(RavaTreeTableLockEvent event);

}
