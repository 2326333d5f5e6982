package com.sytaza.app.dms.layers.layer5.gui.components;

import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

/**
 * A criterion dropped on the trash can of a criterion is taken off the search panel.
 */
public class TrashCanDropTargetListener extends DropTargetAdapter
{
	private ObjectDataPanel odp;

	public TrashCanDropTargetListener(ObjectDataCriteria odc, ObjectDataPanel odp)
	{
		this.odp = odp;
	}

	public void drop(DropTargetDropEvent e)
	{
		CriteriaDropTargetListener.drop(e, odp, null);
	}
}
