/*
 * Lets RavaDataTableCellRenderer query the table for each cell it draws. getRRDD supplies the row
 * data used for colouring and diffs, and the boolean flags choose the colour of the corner
 * triangle.
 */
package com.sytaza.app.framework.gui;

import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.HighLightedTextProvider;

public interface RavaDataTable extends HighLightedTextProvider {
	public void setWidth(int col, int width);

	public boolean isWhereUsedDisplay();

	public boolean isRelationView();

	public String getColumnNameForIndex(int i);

	public boolean isRelationDisplay();

	public RavaRavaDataData getRRDD(int row);

	public String getPrefixForColumn(int col);

	public String getBaselineClass(int col);

	/**
	 * Takes row and column as model indices, as the renderer passes them.
	 */
	public boolean isMissingMandatory(int row, int col);

	public boolean isFunction(int row, int col);

	public boolean isEditable(int row, int col);

	public boolean shouldDrawToken(int row, int col);
}
