package com.sytaza.app.dms.layers.layer5.gui.components;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

/**
 * Takes a criterion dragged from the search panel ("name=value") and moves it to the place of the
 * criterion or panel this listener stands for.
 */
public class CriteriaDropTargetListener extends DropTargetAdapter
{
	private ObjectDataPanel odp;
	private String location;

	public CriteriaDropTargetListener(ObjectDataPanel odp, String location)
	{
		this.odp = odp;
		this.location = location;
	}

	public void drop(DropTargetDropEvent e)
	{
		drop(e, odp, location);
	}

	static void drop(DropTargetDropEvent e, ObjectDataPanel odp, String location)
	{
		try
		{
			if (!e.isDataFlavorSupported(DataFlavor.stringFlavor))
			{
				e.rejectDrop();
				return;
			}
			e.acceptDrop(DnDConstants.ACTION_MOVE);
			String name = (String) e.getTransferable().getTransferData(DataFlavor.stringFlavor);
			odp.updateLocation(name, location);
			e.dropComplete(true);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			e.dropComplete(false);
		}
	}
}
