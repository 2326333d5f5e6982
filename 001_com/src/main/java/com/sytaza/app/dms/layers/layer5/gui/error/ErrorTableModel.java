/*
 * Table model that shows a Vector of ErrorTableData objects, one per row, with four string columns
 * and header names supplied by the caller.
 */
package com.sytaza.app.dms.layers.layer5.gui.error;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ErrorTableModel extends AbstractTableModel {

	public static final int COL_0 = 0;
	public static final int COL_1 =	1;
	public static final int COL_2 =	2;
	public static final int COL_3 =	3;

	public String[] colNames;
	public Class[] colTypes = new Class[] {String.class, String.class, String.class, String.class};

	/**
	 * Held by reference, so changes to the caller's vector show up in the row count.
	 */
	Vector tableDataVector;

	public ErrorTableModel(Vector wsDataVector, String[] columnHeaders){
		tableDataVector = wsDataVector;

		// Headers are copied into a new array, so later changes to the caller's array do not
		// rename columns; the header count sets the column count.
		colNames = new String[columnHeaders.length];
		for (int i = 0 ; i < columnHeaders.length ; i++){
			colNames[i] = columnHeaders[i];
		}
	}

	public int getColumnCount(){
		return colNames.length;
	}

	public int getRowCount(){
		return tableDataVector.size();
	}
	/**
	 * Cells are not editable through the table, since AbstractTableModel reports them read-only by
	 * default, so only code calls this; an unknown column is ignored.
	 */
	public void setValueAt(Object value, int row, int col){
		ErrorTableData tableData = (ErrorTableData)tableDataVector.elementAt(row);
		switch (col){
			case 0: tableData.setCol_0((String)value); break;
			case 1: tableData.setCol_1((String)value); break;
			case 2: tableData.setCol_2((String)value); break;
			case 3: tableData.setCol_3((String)value); break;
		  }
	}

	public String getColumnName(int col) {
		return colNames[col];
	}

	public Class getColumnClass(int col) {
		return colTypes[col];
	}

	public Object getValueAt(int row, int col){
		ErrorTableData tableData = (ErrorTableData)tableDataVector.elementAt(row);

		  switch(col){
		    case COL_0:
		    	return tableData.getCol_0();
		    case COL_1:
		    	return tableData.getCol_1();
		    case COL_2:
		    	    	return tableData.getCol_2();
		    case COL_3:
		    	return tableData.getCol_3();
		  }

		  // Columns outside 0 to 3 read as an empty string.
		  return new String();
	}
}
