/*
 * Shows one row of a RavaTableModel as caption, value and "..." button triples, one triple per
 * chosen column, laid out by a three-column RavaTableLayout. columnsChanged picks the shown
 * columns by matching names against the model column names read at construction, and records the
 * model column for each match. Selecting a row, directly or by key, fills the value labels from
 * the model and notifies the single ActionListener, except while setSelectedItem runs. Each button
 * opens a RavaListFrame over one model column.
 */
package com.sytaza.util.gui;

import com.sytaza.util.model.RavaTableListModel;
import com.sytaza.util.model.RavaTableModel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class RavaTableSelect extends JPanel
{
	private ActionListener actionListener;
	/**
	 * Read once in the constructor; later changes to the model's columns are not picked up.
	 */
	public String[] allCols;
	private RavaTableLayout rtl;
	private RavaVerticalPanel rvp;
	/**
	 * Caption labels; rla, rba and columnIndex share this indexing by position in columnsChanged's
	 * argument, with null slots for names that matched nothing.
	 */
	private JLabel[] rla1; 
	private JLabel[] rla;
	private RavaButton[] rba;
	/**
	 * Model column for each position, -1 when the name matched nothing.
	 */
	private int[] columnIndex;
	private RavaTableModel rtm;
	private int selectedRow = -1;
	private RavaTableSelect rts;
	/**
	 * While true, actionPerformed does not notify the listener.
	 */
	private boolean working = false;

	public RavaTableSelect(RavaTableModel rtm)
	{
		super();
		this.rtm = rtm;
		rts = this;
		rvp = new RavaVerticalPanel();
		// Three columns match the caption, value and button added per shown column; only the value
		// column takes spare width.
		rtl = new RavaTableLayout(rvp, 3, 5, 5);
		rtl.setResizeableCol(0, 0);
		rtl.setResizeableCol(1, 1);
		rtl.setResizeableCol(2, 0);
		rvp.setLayout(rtl);

		int cols = rtm.getColumnCount();
		allCols = new String[cols];
		rla1 = new JLabel[cols];
		rla = new JLabel[cols];
		rba = new RavaButton[cols];
		columnIndex = new int[cols];
		for(int i = 0; i < cols; i++)
		{
			allCols[i] = rtm.getColumnName(i);
		}
		setLayout (new GridLayout(1, 1));
		add(rvp, BorderLayout.CENTER);
	}
	
	/**
	 * Other methods read these arrays and rtm without null checks, so they throw
	 * NullPointerException once free has run.
	 */
	public void free()
	{
		allCols = null;
		rtl.removeAll();
		rvp.removeAll();
		for(int i = 0; i < rla.length; i++)
		{
			rla1[i] = null;
			rla[i] = null;
			rba[i] = null;
			columnIndex[i] = -1;
		}
		rla1 = null;
		rla = null;
		rba = null;
		rtm = null;
	}

	public void columnsChanged(Object[] cols)
	{
		rtl.removeAll();
		rvp.removeAll();
		// Arrays are only replaced on a length change; reused slots are reset below.
		if (rla1.length != cols.length) rla1 = new JLabel[cols.length];
		if (rla.length != cols.length) rla = new JLabel[cols.length];
		if (rba.length != cols.length) rba = new RavaButton[cols.length];
		if (columnIndex.length != cols.length) columnIndex = new int[cols.length];
		for(int i = 0; i < cols.length; i++)
		{
			String s;
			if (cols[i] instanceof String) s = (String)cols[i];
			else if (cols[i] != null) s = cols[i].toString();
			else s = null;

			rla1[i] = null;
			rla[i] = null;
			rba[i] = null;
			columnIndex[i] = -1;
			for(int j = 0; j < allCols.length; j++)
			{
				if (s != null && s.equals(allCols[j]))
				{
					// Adding caption, value and button in this order puts each matched column on
					// its own layout row.
					rla1[i] = new RavaLabel("SeaCri_" + allCols[j]);
					rvp.add(rla1[i]);
					rla[i] = new JLabel("");
					rvp.add(rla[i]);
		
					final int column = j;
					final String col = allCols[j];
					rba[i] = new RavaButton("...")
						{
							public void actionPerformed(ActionEvent ae)
							{
								new RavaListFrame(new RavaTableListModel(RavaTableSelect.this.rtm, column), col, RavaTableSelect.this.rts);
							}
						};
					rvp.add(rba[i]);
					columnIndex[i] = j;
				}
			}
		}
		// Refills the value labels for the current row under the new column set and notifies the
		// listener.
		setSelectedRow(getSelectedRow());
		this.revalidate();
		this.repaint();
	}

	public void setTableSelectedIndex(int row)
	{
		setSelectedRow(row);
	}

	public void setSelectedItem(Object o)
	{
		working = true;
		// Null gives an empty key array, so the loop selects nothing and the previous row stays
		// selected.
		if (o == null) setSelectedKeys(new Object[0], true);
		else if (!o.getClass().isArray()) setSelectedKeys(new Object[]{o}, true);
		else setSelectedKeys((Object[])o, true);
		working = false;
	}

	public void setSelectedKeys(Object[] oa)
	{
		
	}

	// Selects the row of each key, falling back to a string comparison if no exact match is found
	private void setSelectedKeys(Object[] keys, boolean stringCompare)
	{
		for(int j = 0; j < keys.length; j++)
		{
			// Each key replaces the selection, so with several keys the last one wins; a negative
			// row sets every value label's text to null.
			int row = rtm.getRow(keys[j], false);
			if (row < 0 && stringCompare)
			{
				row = rtm.getRow(keys[j], true);
				setSelectedRow(row);
			}
			else setSelectedRow(row);
		}
	}

	private void setSelectedRow(int row)
	{
		selectedRow = row;
		for(int i = 0; i < rla.length; i++)
		{
			if(rla[i] != null)
			{
				Object o = null;
				// columnIndex turns a display position into the model column to read.
				if (row >= 0) o = rtm.getValueAt(row, columnIndex[i]);
				rla[i].setText(o == null ? null : o.toString());
			}
		}
		actionPerformed();
		this.revalidate();
		this.repaint();
	}

	private void setItems(Object[][] oaaTmp, Object oKey, int cols, int counter)
	{
	}

	private void actionPerformed()
	{
		if (working) return;
		// The listener receives a null event.
		if (actionListener != null) actionListener.actionPerformed(null);
	}

	private class MyActionListener implements ActionListener
	{
		public MyActionListener(int col)
		{
		}

		public void actionPerformed(ActionEvent e)
		{

		}
	}

	public void setActionListener(ActionListener actionListener)
	{
		this.actionListener = actionListener;
	}

	public int getSelectedRow()
	{
		return selectedRow;
	}

	public Object getSelectedItem()
	{
		if (selectedRow < 0) return null;
		return rtm.getKey(selectedRow);
	}

	public Object[] getSelectedKeys()
	{
		// Always one element, holding null when no row is selected.
		return new Object[]{getSelectedItem()};
	}

	private void log(String s)
	{
		System.out.println("[RavaTableSelect] " + s);
	}

	public void setEnabled(boolean b)
	{
		for(int i = 0; i < rla.length; i++)
		{
			// rla and rba slots are filled together in columnsChanged, so checking rla also covers
			// rba.
			if(rla[i] != null) rba[i].setEnabled(b);
		}	
	}

	public void deriveFont(int f)
	{
		for(int i = 0; i < rla.length; i++)
		{
			if(rla[i] != null)
			{
				// Font.deriveFont with an int changes the style, so f is a style such as
				// Font.BOLD.
				rla1[i].setFont(rla1[i].getFont().deriveFont(f));
				rla[i].setFont(rla[i].getFont().deriveFont(f));
			}
		}	
	}
}
