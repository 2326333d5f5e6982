/*
 * Supplies a one-column Swing table that lists the document type paths linked to a single name.
 * The kind of link (class, trigger sequence, data or identifier) is fixed by the mode passed at
 * construction. setTypes asks the AdminController for the paths and replaces the rows, and views
 * read them through the standard TableModel methods.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import javax.swing.table.AbstractTableModel;

/**
 * Very simple implementation of a model for automatic document type path
 * table. The model provides the following data for specified `classes,'
 * `sequences' or `datas`:
 * <ul>
 * <li> all the types they are in
 * </ul>
 */
public class TypesTableModel extends AbstractTableModel
{
	/* ----------------------------------------------------------------------
	 * constants
	 * ---------------------------------------------------------------------- */
	public static final int TYPES_FOR_CLASS = 0;
	public static final int TYPES_FOR_SEQUENCES = 1;
	public static final int TYPES_FOR_DATAS = 2;
	public static final int TYPES_FOR_IDENTIFIERS = 3;

	/* ----------------------------------------------------------------------
	 * Data
	 * ---------------------------------------------------------------------- */
	private String rows[] = null;

	/* ----------------------------------------------------------------------
	 * Admin stuff
	 * ---------------------------------------------------------------------- */
	private AdminController controller;
	/**
	 * One of the TYPES_FOR_* modes; any other value makes setTypes show no rows.
	 */
	private int type;

	/* ----------------------------------------------------------------------
	 * Constructor
	 * ---------------------------------------------------------------------- */
	public TypesTableModel(AdminController controller, int type)
	{
		this.controller = controller;
		this.type = type;
	}

	/* ----------------------------------------------------------------------
	 * Setup
	 * ---------------------------------------------------------------------- */
	public void setTypes(String name)
	{
		String types[];
		switch (type)
		{
			case TYPES_FOR_CLASS:
				types = controller.getTypePathsForClass(name);
				break;
			case TYPES_FOR_SEQUENCES:
				types = controller.getTypePathsForTriggerSequence(name);
				break;
			case TYPES_FOR_DATAS:
				types = controller.getTypePathsForData(name);
				break;
			case TYPES_FOR_IDENTIFIERS:
				types = controller.getTypePathsForIdentifiers(name);
				break;
			default:
				types = null;
				break;
		}
		// A null answer or an unknown mode becomes an empty array, so rows is non-null after the
		// first call; fireTableDataChanged then makes attached views re-read every row.
		if (types != null)
			rows = types;
		else
			rows = new String[0];
		fireTableDataChanged();
	}

	/* ----------------------------------------------------------------------
	 * TableModel implementation - body
	 * ---------------------------------------------------------------------- */
	public int getRowCount()
	{
		// Before the first setTypes call rows is null and the table is empty.
		return rows != null ? rows.length : 0;
	}

	public int getColumnCount()
	{
		return 1;
	}

	public String getColumnName(int col)
	{
		return "Types";
	}

	public Object getValueAt(int row, int col)
	{
		// The column is ignored because there is only one; row must be below getRowCount.
		return rows != null ? (Object) rows[row] : null;
	}
}
