/*
 * Shows one labelled combo box per column and keeps them in step, so that picking a value in any
 * box selects a key of the given map and every box then shows that key's value for its column. The
 * constructor sorts the map's keys, fills the table oaa with one MyVal per column and key, and
 * builds each box from a sorted copy of its column. Each box's listener maps the chosen value back
 * to keys through setSelectedKeys(Object,int), which then drives all boxes through
 * setSelectedKeys(Object[]). The handling flag keeps those programmatic selections from feeding
 * back, and once free() has cleared alive, the selection and layout calls return at once.
 */
package com.sytaza.util.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class RavaMultiSelect extends RavaVerticalPanel {
	/**
	 * Keys in sorted order, stored as text; index j here matches slot j of every column in oaa.
	 */
	private Object[] oaKeys=null;
	private Object[] oaSelectedKeys=new Object[0];
	private RavaComboBox[] rcba=null;
	/**
	 * oaa[col][row] holds one MyVal per column and key, in the same order as oaKeys; the boxes get
	 * sorted copies, so this alignment is kept for the reverse lookup.
	 */
	private Object[][] oaa=null;
	private HashMap hm=null;
	/**
	 * Set while selections are pushed into the boxes, so the action events this causes don't start
	 * another key lookup.
	 */
	private boolean handling=false;
	private RavaTableLayout rtl;
	public String[] allCols;
	public ActionListener actionListener;
	public boolean alive=true;

	public RavaMultiSelect(Object[] cols, HashMap hm) {
		this.hm=hm;

		allCols=new String[cols.length];
		for (int i=0; i<cols.length; i++) {
			if (cols[i]!=null) {
				if (cols[i] instanceof String) {
					allCols[i]=(String) cols[i];
				}
				else {
					allCols[i]=cols[i].toString();
				}
			}
			else {
				allCols[i]="";
			}
		}

		rtl=new RavaTableLayout(this,2,5,5);
		rtl.setResizeableCol(0,0);
		setLayout(rtl);
		// Each map value must be an array with at least cols.length entries, one per column, or
		// setItems indexes past its end.
		oaa=new Object[cols.length][hm.size()];


//		Setup oaKeys
		TreeMap tm=new TreeMap(hm);

		int count=0;
		oaKeys=new Object[hm.size()];
		// The TreeMap yields the keys in natural order, so they must be mutually comparable; e.g.
		// keys "b" and "a" give oaKeys {"a","b"}.
		for (Iterator keys=tm.keySet().iterator(); keys.hasNext(); ) {
			Object oKey=keys.next();
			if (oKey instanceof String) {
				oaKeys[count]=(String) oKey;
			}
			else {
				if (oKey!=null) {
					oaKeys[count]=oKey.toString();
				}
				else {
					oaKeys[count]="";
				}
			}
			setItems(oaa, oKey, cols.length, count);
			count++;
		}
		rcba=new RavaComboBox[cols.length];

		for (int i=0; i<cols.length; i++) {
			add(new RavaLabel("SeaCri_"+allCols[i]));
			// Sorts a copy, case-insensitively by shown text through MyVal.compareTo, and leaves
			// oaa in key order.
			Object[] oaSorted=new Object[oaa[i].length];
			System.arraycopy(oaa[i],0,oaSorted,0,oaa[i].length);
			Arrays.sort(oaSorted);
			rcba[i]=new RavaComboBox("SeaCri_"+allCols[i],oaSorted);
			rcba[i].addActionListener(new MyActionListener(i));
			add(rcba[i]);
		}
	}

	public void columnsChanged(Object[] cols) {
		if (!alive) return;
		// The layout's own record is cleared before the children. Only the combos whose names
		// appear in cols are added back, in the order of cols, and names not found in allCols are
		// skipped.
		rtl.removeAll();
		removeAll();

	    for (int i=0; i<cols.length; i++) {
	        for (int j=0; j<allCols.length; j++) {
	            String s;
	            if (cols[i] instanceof String) {
	                s=(String) cols[i];
	            }
	            else if (cols[i]!=null) {
	                s=cols[i].toString();
	            }
	            else {
	                s=null;
	            }

	            if (s!=null && s.equals(allCols[j])) {
					add(new RavaLabel("SeaCri_"+allCols[j]));
					add(rcba[j]);
	            }
	        }
	    }

		revalidate();
		repaint();
	}

	/**
	 * Pairs a key with one column's value. It shows the value, but equality goes by the key's
	 * text, so equal-looking values of different keys stay distinct. Ordering goes by the shown
	 * text, ignoring case.
	 */
	private class MyVal implements Comparable {
		private Object key;
		private Object val;

		public MyVal(Object key, Object val) {
			this.key=key;
			this.val=val;
		}

		public String toString() {
			return (val==null?"":val.toString());
		}

		public boolean equals(Object o) {
			if (o==null) return false;
			if (MyVal.class.isAssignableFrom(o.getClass())) {
				if (((MyVal) o).key.toString().equals(this.key.toString())) {
					return true;
				}
				else {
					return false;
				}
			}
			else {
				return false;
			}
		}

		public int compareTo(Object o) {
			return toString().toLowerCase().compareTo(o.toString().toLowerCase());
		}

		public void free() {
			key=null;
			val=null;
		}
	}

	/**
	 * Fills slot counter of every column with the values for oKey. An array value is split by
	 * column; otherwise values are copied from any stored key whose text equals oKey's, ignoring
	 * case. Slots with no match stay null.
	 */
	private void setItems(Object[][] oaaTmp, Object oKey, int cols, int counter) {
		if (!alive) return;
		Object o=hm.get(oKey);
		if (o!=null && o.getClass().isArray()) {
			Object[] oa=(Object[]) o;
			for (int i=0; i<cols; i++) {
				oaaTmp[i][counter]=new MyVal(oKey,oa[i]);
			}
		}
		else {
			for (int j=0; j<oaKeys.length; j++) {
				String s;
				if (oaKeys[j] instanceof String) {
					s=(String) oaKeys[j];
				}
				else if (oaKeys[j]!=null) {
					s=oaKeys[j].toString();
				}
				else {
					s=null;
				}
				if (s!=null && s.equalsIgnoreCase(""+oKey)) {
					for (int i=0; i<cols; i++) {
						oaaTmp[i][counter]=new MyVal(oKey,oaa[i][j]);
					}
				}
			}
		}
	}

	public void setSelectedItem(Object o) {
		if (!alive) return;
		if (o==null) {
			setSelectedKeys(new Object[0]);
		}
		else if (!o.getClass().isArray()) {
			setSelectedKeys(new Object[]{o});
		}
		else {
			setSelectedKeys((Object[]) o);
		}
	}

	public void setSelectedKeys(Object[] keys) {
		if (!alive) return;
		handling=true;
		// One slot per selected key in each column. With exactly one key each box gets that single
		// value; with zero or several keys it gets the column's whole array.
		Object[][] oaaTmp=new Object[oaa.length][keys.length];
		this.oaSelectedKeys=new Object[keys.length];
		for (int i=0; i<keys.length; i++) {
			oaSelectedKeys[i]=keys[i];
			setItems(oaaTmp, keys[i], oaa.length, i);
		}

		for (int i=0; i<oaa.length; i++) {
			if (oaaTmp[i].length==1) {
				rcba[i].setSelectedItem(oaaTmp[i][0]);
			}
			else {
				rcba[i].setSelectedItem(oaaTmp[i]);
			}
			rcba[i].revalidate();
			rcba[i].repaint();
		}
		handling=false;
	}

	/**
	 * Maps a box's selection back to keys by finding, in that column, the MyVal equal to each
	 * selected value. A value with no match leaves a null key.
	 */
	private void setSelectedKeys(Object o, int col) {
		if (!alive) return;
		Object[] oa;
		if (o==null) {
			oa=new Object[0];
		}
		else if (!o.getClass().isArray()) {
			oa=new Object[]{o};
		}
		else {
			oa=(Object[]) o;
		}


		Object[] keys=new Object[oa.length];
		for (int i=0; i<oa.length; i++) {
			for (int j=0; j<oaa[col].length; j++) {
				if (oaa[col][j].equals(oa[i])) {
					keys[i]=oaKeys[j];
					break;
				}
			}
		}

		setSelectedKeys(keys);
	}

	public Object getSelectedItem() {
		return getSelectedKeys();
	}

	/**
	 * Returns a copy, so callers can't change the stored selection through it.
	 */
	public Object[] getSelectedKeys() {
		Object[] ret=new Object[oaSelectedKeys.length];
		System.arraycopy(oaSelectedKeys,0,ret,0,ret.length);
		return ret;
	}

	private class MyActionListener implements ActionListener {
		private int col;

		public MyActionListener(int col) {
			this.col=col;
		}

		public void actionPerformed(ActionEvent e) {
			if (!alive) return;
			// Only changes not made by setSelectedKeys are mapped back to keys; the outer
			// actionListener is told in both cases.
			if (!handling) {
				Object o=rcba[col].getSelectedItem();
				setSelectedKeys(o,col);
			}

			if (actionListener!=null) {
				actionListener.actionPerformed(e);
			}
		}
	}

	public void setEnabled(boolean b) {
		for (int i=0; rcba!=null && i<rcba.length; i++) {
			rcba[i].setEnabled(b);
		}
	}

	public void free() {
		alive=false;
		handling=true;
		oaKeys=null;
		oaSelectedKeys=null;
		for (int i=0; rcba!=null && i<rcba.length; i++) {
			rcba[i].free();
		}
		rcba=null;
		oaa=null;
		// This clears the very map passed to the constructor, since only its reference was kept.
		hm.clear();
		hm=null;
		rtl=null;
		allCols=null;
		handling=false;
	}
}
