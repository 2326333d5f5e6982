/*
 * Lets tree table rows be dragged out but accepts nothing, because every import check returns
 * false. No application is passed to the parent.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.models;

import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class WhereUsedPanelTransferHandler extends TreeTableTransferHandler {
	
	private TreeTableWrapper wuttw;
	
	public WhereUsedPanelTransferHandler(TreeTableWrapper ttw) {
		super(ttw, null);
	}
	
	@Override
	public boolean canImport(TransferSupport support) {
		return false;
	}
	
	@Override
	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
		return false;
	}
	
	@Override
	public boolean importData(TransferSupport support) {
		return false;
	}
	
	@Override
	protected Transferable createTransferable(JComponent c) {
		String columnName = ttw.getSelectedColumnName();
		// Unlike the parent, the header test ignores the column index, and rows go out without
		// their attributes or children being stripped.
		boolean headerColumn = columnName.equalsIgnoreCase(ttw.getColumnName(0, false));
		return new TreeTableTransferable(ttw.getSelectedRows(), ttw.getSelectedColumnName(), ttw, headerColumn);
	}	
}
