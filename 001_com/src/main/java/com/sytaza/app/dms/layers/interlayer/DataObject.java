/*
 * Represents a row of columns or the header row that names them. A header is its own header, and
 * data rows point to a shared header whose column names drive the name lookups. Rows compare by
 * source plus up to three key columns. join merges another row from the same header sequence, or a
 * single labelled value, into this one, keeping the highest SheetNo and gathering multi-valued
 * columns into arrays. Static helpers convert raw column objects to String, int, long, Integer,
 * Date or UserInfo.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.util.text.StringTools;

import java.io.Serializable;
import java.util.Date;

public class DataObject implements Serializable {
	protected DataObject header;
	protected Object cols[] = null;
	/**
	 * Index of the main key column; setCol mirrors writes to this column into key.
	 */
	protected int keyCol = -1;
	public int keyCol2 = -1;
	public int keyCol3 = -1;
	protected Object key = null;
	/**
	 * A header takes the next value of the static counter seq, and its data rows copy it, so join
	 * only merges rows built from the same header.
	 */
	protected int sequence;
	protected static int seq = 0;
	protected int indent;
	public String source;
	
	public transient boolean locked = false;

	/**
	 * One array of search fields per column, allocated on first use by addCSF.
	 */
	protected CustomSearchField[][] csfaa = null; 
	
	/**
	 * Header form: the row is its own header, and its cols later hold the column names used by
	 * indexOfColumn.
	 */
	public DataObject(int numberOfCols, int keyCol) {
		header = this;
		this.keyCol = keyCol;
		cols = new Object[numberOfCols];
		sequence = seq++;
	}
	/**
	 * Data rows copy the width and all key indexes from the header. With a null header, cols stays
	 * null, so getCol returns null and size returns -1.
	 */
	public DataObject(DataObject header) {
		this.header = header;
		if (header!=null) {
			cols = new Object[header.cols.length];
			this.keyCol = header.keyCol;
			this.keyCol2 = header.keyCol2;
			this.keyCol3 = header.keyCol3;
			sequence = header.sequence;
		} 
	}

	/**
	 * Fills keyCol2 if it is unset, otherwise keyCol3 if it is unset, otherwise does nothing. For
	 * example, calls with 4 and then 7 give keyCol2=4 and keyCol3=7.
	 */
	public void setSecondKeyCol(int keyCol2) {
		if (this.keyCol2 < 0) {
			this.keyCol2 = keyCol2;
		} else if (keyCol3 < 0) {
			this.keyCol3 = keyCol2;
		}
	}
	public void setThirdKeyCol(int keyCol3) {
		this.keyCol3 = keyCol3;
	}

	public DataObject getHeader() {
		return header;
	}

	/**
	 * If o is not exactly a DataObject, o.equals(this) decides. Otherwise the sources must both be
	 * null or be equal, and then the key columns are compared using this row's indexes. keyCol2
	 * and keyCol3 are checked only when they are 0 or more.
	 */
	public boolean equals(Object o) {
		if (o==null) return false;
		if (o.getClass()!= DataObject.class)
			return o.equals(this);
		
		if ((source==null && ((DataObject)o).source==null) || (
				source != null && ((DataObject)o).source !=null
				&& source.equals(((DataObject)o).source)))
			;
		else
			return false;
			
		Object kc=((DataObject)o).getCol(keyCol);
		if ( kc != null &&
				kc.equals(getCol(keyCol)) ) {
			if (this.keyCol2 >= 0) {
				kc=((DataObject)o).getCol(keyCol2);
				if (this.getCol(keyCol2)==null) return false;
				if ( kc != null && kc.equals(this.getCol(keyCol2))) {
					if (this.keyCol3 >= 0) {
						kc=((DataObject)o).getCol(keyCol3);
						if (kc != null && kc.equals(this.getCol(keyCol3)))
							;
						else
							return false;
					}
				}
				else
					return false;
			}
		} 
		else {
			return false;
		}
	
		return true;
	}

	public void join(DataObject o) {
		join(o,null,null);
	}

	public void join(String label, Object value) {
		join(null,label,value);
	}

	/**
	 * Returns early without header names, or when the other row has a different sequence. A label
	 * is accepted only if it is FolderChilds, FolderID, Privileges, SheetNo or starts with
	 * Custom_.
	 */
	private void join(DataObject o, String label, Object value) {
		if (header==null || header.cols==null) return;
		if (o!=null && sequence != o.sequence) {
			return;
		}

		if (label!=null) {
			boolean metaLabel="FolderChilds".equalsIgnoreCase(label) || "FolderID".equalsIgnoreCase(label)
				|| "Privileges".equalsIgnoreCase(label) || "SheetNo".equalsIgnoreCase(label) || label.startsWith("Custom_");
			if (metaLabel==false) return;
		}
		
		// With no label every column is visited; otherwise only the column whose header name
		// matches the label, ignoring case.
		for (int i=0;i<header.cols.length;i++) {
			String h=header.cols[i]+"";
			if (label == null || label.equalsIgnoreCase(h)) {
				int key=DMSConstants.getField(h);
				
				// When joining a row, both SheetNo values are parsed as int and the larger is kept
				// as a string, e.g. "2" and "5" give "5".
				if (o!=null && "SheetNo".equalsIgnoreCase(h)) {
					// Keep the highest SheetNo
					Object a=getCol(i);
					Object b=o.getCol(i);
					if (a==null) {
						if (b!=null)
							setCol(i,b+"");
					} else {
						if (b!=null) {
							int ia=Integer.parseInt(a+"");
							int ib=Integer.parseInt(b+"");
							if (ia<ib)
								setCol(i,b+"");
						}
					}
				} else if (	"FolderChilds".equalsIgnoreCase(h) || "FolderID".equalsIgnoreCase(h)
						 || "LinkTypeTo".equalsIgnoreCase(h) || "LinkTo".equalsIgnoreCase(h)
						 || "LinkTypeFrom".equalsIgnoreCase(h) || "LinkFrom".equalsIgnoreCase(h)
						 || "Privileges".equalsIgnoreCase(h) || h.startsWith("Custom_") || key < 0) {
					Object a=getCol(i);
					Object b=value;
					if (o!=null)
						b=o.getCol(i);
					// A null incoming value leaves the column unchanged, and an empty column
					// simply takes it. For a labelled value, b is appended to a. For a joined row,
					// the order is reversed, e.g. a="X" and b="Y" give {"Y","X"}.
					if (b!=null) {
						if (a==null) {
							setCol(i,b);
						} else {
							if (label!=null)
								setCol(i,append(a,b));
							else
								setCol(i,append(b,a));
						}
					}
				}
				
			}
		}
	}
	/**
	 * If a is an array that already holds b, the same array is returned. Otherwise a copy is made,
	 * one slot longer, ending in b. A scalar a equal to b gives {a}; otherwise {a,b}. For example,
	 * {"1","2"} with "3" gives {"1","2","3"}.
	 */
	private Object[] append(Object a,Object b) {
		if (a.getClass().isArray()) {
			Object[] oa=(Object[])a;
			for (int i=0;i<oa.length;i++) {
				if (oa[i].equals(b))
					return oa;
			}
			Object[] ret=new Object[oa.length+1];
			System.arraycopy(oa,0,ret,0,oa.length);
			ret[oa.length]=b;
			return ret;
		}
		if (a.equals(b)) {
			return new Object[] {a};
		}
		return new Object[] {a,b};
	}
	/**
	 * Returns the first header name matching case-insensitively. A -1 result passes through getCol
	 * and setCol as a no-op.
	 */
	public int indexOfColumn(String name) {
		if (name==null || header==null || header.cols==null) return -1;
		for (int i=0;i<header.cols.length;i++) {
			if (name.equalsIgnoreCase(header.cols[i].toString())) return i;
		}
		return -1;
	}
	/**
	 * Same as indexOfColumn, but matching uses StringTools.fuzzyEquals.
	 */
	public int fuzzyIndexOfColumn(String name) {
		if (name==null || header==null || header.cols==null) return -1;
		for (int i=0;i<header.cols.length;i++) {
			if (StringTools.fuzzyEquals(name,header.cols[i].toString())) return i;
		}
		return -1;
	}
	public Object fuzzyGet(String name) {
		return getCol(fuzzyIndexOfColumn(name));
	}
	
	public Object getCol(String name) {
		return getCol(indexOfColumn(name));
	}

	public Object getCol(int col) {
		if (col<0 || cols==null || col >= cols.length) return null;
		return cols[col];
	}

	public static String getStringCol(Object obj) {
		if (obj==null) return null;
		if (String.class.isAssignableFrom(obj.getClass())) return (String)obj;
		return obj.toString();
	}
	public static UserInfo getUserCol(Object obj) {
		if (obj==null) return null;
		if (UserInfo.class.isAssignableFrom(obj.getClass())) return (UserInfo)obj;
		// Any value that is not a UserInfo is parsed as an int id, so non-numeric text throws
		// NumberFormatException.
		return new UserInfo(Integer.parseInt(obj.toString()));
	}
	/**
	 * The default applies only to null. A non-numeric value still throws from Integer.parseInt.
	 */
	public static int getIntCol(Object obj,int def) {
		if (obj==null) return def;
		return getIntCol(obj);
	}
	/**
	 * obj must be non-null here, because getClass is called on it first.
	 */
	public static int getIntCol(Object obj) {
		if (Integer.class.isAssignableFrom(obj.getClass())) return ((Integer)obj).intValue();
		return Integer.parseInt(obj.toString());
	}
	public static long getLongCol(Object obj,long def) {
		if (obj==null) return def;
		return getLongCol(obj);
	}
	public static long getLongCol(Object obj) {
		if (Long.class.isAssignableFrom(obj.getClass())) return ((Long)obj).longValue();
		return Long.parseLong(obj.toString());
	}
	public static Integer getIntegerCol(Object obj) {
		if (Integer.class.isAssignableFrom(obj.getClass())) return (Integer)obj;
		return new Integer(obj.toString());
	}
	
	public static Date getDateCol(Object obj) throws Exception {
		if (Date.class.isAssignableFrom(obj.getClass())) return (Date)obj;
		return DMSConstants.stringToDate(obj.toString());
	}
	/**
	 * Shrinks only this object's cols, shifting later columns left; for example {a,b,c} with col 1
	 * returns b and leaves {a,c}. The header, keyCol and csfaa are not changed.
	 */
	public Object removeCol(int col) {
		if (col<0 || cols==null || col >= cols.length) return null;
		Object ret=cols[col];
		Object[] olds=cols;
		cols=new Object[olds.length-1];
		System.arraycopy(olds,0,cols,0,col); 
		System.arraycopy(olds,col+1,cols,col,cols.length-col); 
		return ret;
	}


	public void setCol(String name, Object obj) {
		setCol(indexOfColumn(name),obj);
	}

	public CustomSearchField[] getCSF(int col) {
		if (col<0 || csfaa==null || col >= csfaa.length) return null;
		return csfaa[col];
	}

	/**
	 * col must be from 0 to cols.length-1, since no range check is made. Each call copies the
	 * column's array into one a slot longer.
	 */
	public void addCSF(int col, CustomSearchField csf) {		
		if (csfaa==null)
			csfaa=new CustomSearchField[cols.length][];
		if (csfaa[col]==null) {
			csfaa[col]=new CustomSearchField[1];
			csfaa[col][0]=csf;
		} else {
			int oLen=csfaa[col].length;
			CustomSearchField[] csfa=csfaa[col];
			csfaa[col]=new CustomSearchField[oLen+1];
			System.arraycopy(csfa,0,csfaa[col],0,oLen);
			csfaa[col][oLen]=csf;
		}
	}
	/**
	 * Indexes outside the row are ignored.
	 */
	public void setCol(int col, Object obj) {
		if (col<0 || cols==null || col >= cols.length) return;
		cols[col] = obj;
		if (col==keyCol) key=obj;
	}
	
	public void setIndent(int indent) {
		this.indent=indent;
	}
	public int getIndent() {
		return indent;
	}

	public int size() {
		if (cols!=null)
			return cols.length;
		return -1;
	}
	/**
	 * Header rows print as [a][b] and data rows as (a)(b), which shows at a glance which kind a
	 * row is.
	 */
	public String toString() {
		String ret="";
		if (cols==null) return ret;
		if (header==this) {
			for (int i=0;i<cols.length;i++)
				ret+="["+cols[i]+"]";
		} else {
			for (int i=0;i<cols.length;i++)
				ret+="("+cols[i]+")";
		}
		return ret;
	}
	
}
