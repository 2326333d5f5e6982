/*
 * Holds the four string cells of one row in the error table, read and written by ErrorTableModel
 * through the numbered getters and setters; the shorter constructors fill columns from the left
 * and leave the rest null.
 */
package com.sytaza.app.dms.layers.layer5.gui.error;

public class ErrorTableData{

	private String col_0;
	private String col_1;
	private String col_2;
	private String col_3;

	public ErrorTableData() {}

	public ErrorTableData(String colVal0) {
		col_0 = colVal0;
	}

	public ErrorTableData(String colVal0, String colVal1) {
		col_0 = colVal0;
		col_1 = colVal1;
	}

	public ErrorTableData(String colVal0, String colVal1, String colVal2) {
		col_0 = colVal0;
		col_1 = colVal1;
		col_2 = colVal2;
	}

	/**
	 * ErrorReminder passes date, time, message and code in that order.
	 */
	public ErrorTableData(String colVal0, String colVal1, String colVal2, String colVal3) {
		col_0 = colVal0;
		col_1 = colVal1;
		col_2 = colVal2;
		col_3 = colVal3;
	}

	public String getCol_0() {
		return col_0;
	}

	public String getCol_1() {
		return col_1;
	}

	public String getCol_2() {
		return col_2;
	}

	public String getCol_3() {
		return col_3;
	}

	public void setCol_0(String colData_0) {
		col_0 = colData_0;
	}

	public void setCol_1(String colData_1) {
		col_1 = colData_1;
	}

	public void setCol_2(String colData_2) {
		col_2 = colData_2;
	}

	public void setCol_3(String colData_3) {
		col_3 = colData_3;
	}
}
