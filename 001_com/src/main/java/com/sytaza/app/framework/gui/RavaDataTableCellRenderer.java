/*
 * Renders each cell of a RavaDataTable through one shared RendererRavaLabel, colouring it by row
 * state and by comparison with the row's DIFF record. getTableCellRendererComponent stores the
 * cell's row and model column and takes the text from the value's search value. It then calls
 * updateRendererComponent, which sets the colours and calls getDiffComponent; that method paints
 * red, green or yellow marks and returns the older (left) value when it differs. When the column
 * is listed in the diff's cols_to_include, the text becomes "left=>right". Search highlighting is
 * then applied as HTML, and the label's paint draws a small corner triangle from the table's
 * per-cell flags.
 */
package com.sytaza.app.framework.gui;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.RavaBackground;
import com.sytaza.util.gui.RavaDataRenderer;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.text.StringTools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import solrivex.util.Log;

public class RavaDataTableCellRenderer extends DefaultTableCellRenderer {

	/**
	 * When true, each render sets the shared label to centre alignment.
	 */
	private boolean centered;

	/**
	 * Both the render path and the label's paint query this table, so it must be set before any
	 * cell is drawn.
	 */
	private RavaDataTable rdt;

    /**
     * Default foreground (black) and background (white) for unselected rows that are not checked
     * out.
     */
    private static Color dcF = new Color(0,0,0);
    private static Color dcB = new Color(255,255,255);

    /**
     * Foreground and grey background for unselected rows that are checked out.
     */
    private static Color cFCheck = new Color(000, 000, 000);
    private static Color cBCheck = new Color(225, 225, 225);

    /**
     * Selection backgrounds: the Check variants apply to checked-out rows, and the Virtual (green)
     * variants apply when the table is in relation view.
     */
    private static Color sBCheck = new Color(165, 165, 255);
    private static Color sBCheckVirtual = new Color(165, 255, 165);
    private static Color sB = new Color(205, 205, 255);
    private static Color sBVirtual = new Color(205, 255, 205);
    /**
     * Grey foreground for rows that carry SeaCri_LastRev while neither revision flag reads true.
     */
    private static Color nLR = new Color(120, 120, 120);

	public RavaDataTableCellRenderer(boolean centered) {
		this(centered, null);
	}

	public RavaDataTableCellRenderer(boolean centered, RavaDataTable rdt) {
		this.centered = centered;
		this.rdt = rdt;
	}

	/**
	 * Records the column so the label's paint can query flags for it.
	 */
	public String getString(Object value, int col) {
		this.col = col;
		return getString(value);
	}

	public String getString(Object value) {
    	RavaData rd = (RavaData) value;
    	String sValue = null;
    	if (rd != null) {
        	sValue = rd.getSearchValue();
    	}
    	return sValue;
	}

	/**
	 * Returns the value unchanged, ignoring the column.
	 */
	public RavaData getRavaData(Object value, int col) {
		return (RavaData) value;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// Any failure while rendering is printed and yields null instead of propagating to Swing.
		try {
			return getTableCellRendererComponentE(table, value, isSelected,
					hasFocus, row, column);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Component getTableCellRendererComponentE(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) throws Exception {

		// Stored in fields because the shared label's paint reads them. Using the model column
		// index keeps the lookups right after the user reorders columns.
		this.row = row;
		this.col = table.convertColumnIndexToModel(column);
		String rightValue = getString(value, col);
		String finalValue = rightValue;
		String leftValue = null;
		String colName = table.getColumnName(column);

		String prefix = null;
		RavaDataRenderer.Mapping m = null;
		// A column without a mapping is only logged, and rendering goes on without a prefix.
		try {
			m = RavaDataRenderer.getMapping(colName);
		} catch (Exception e) {
			Log.log("JavaUI", 10, "No mapping for " + colName);
		}
		if (value != null && m != null && m.needsPrefix()) {
			prefix = m.getPrefix();
		}

		// rl is one label reused for every cell, so image, opacity and prefix are reset on each
		// call to avoid carrying over from the previous cell.
		if (centered) {
			rl.setHorizontalAlignment(SwingConstants.CENTER);
		}
		rl.setImage(null);
		rl.setOpaque(true);
		rl.setPrefix(prefix);
		
		RavaRavaDataData rowData = rdt.getRRDD(row);
		if (isSelected && hasFocus) {
			Log.log("JavaUI", 10, "Rendered Selected Row: " + row + " , table column: " + column + " , col name: " + colName + " , right value: " + rightValue);
		}
		// Sets the cell colours and returns the diff's left value when the cell differs, otherwise
		// null.
		Object o = updateRendererComponent(isSelected, hasFocus, row, col, rl, rowData, rdt, table, colName);
		
		if (o != null) {
			leftValue = getString(o);
		}

		if (leftValue != null) {
			// Renames the column so it matches the diff's key, e.g. "SeaCri_LinkObj.Title" becomes
			// "Link.Title".
			if (colName.startsWith("SeaCri_LinkObj")) {
				colName = colName.replaceFirst("(SeaCri_LinkObj)", "Link");
			}
			if (rowData != null && rowData.get("DIFF") != null && ((RavaRavaDataData) rowData.get("DIFF")).get(colName) != null) {
				
				RavaRavaDataData diff = (RavaRavaDataData) rowData.get("DIFF");
				
				// Strips known prefixes to get the bare name that cols_to_include lists, e.g.
				// "Link.SeaCri_Title" lowercases to "link.seacri_title" and loses its first 12
				// characters to give "title".
				String name = colName.toLowerCase();
				if (name.startsWith("seacri_")) {
					name = name.substring(7);
				}
				if (name.startsWith("custom_")) {
					name = name.substring(7);
				}
				if (name.startsWith("link.seacri_")) {
					name = name.substring(12);
				}
				if (name.startsWith("link.custom_")) {
					name = name.substring(12);
				}
				
				// column_map is split at its first dot into a base id and a revision name, which
				// replace the tokens "docid" and "docrev". E.g. map "PartNo.Rev" turns
				// "docid,title" into "partno,title". A map without a dot throws, and the outer
				// catch then returns null.
				String colsToInclude = diff.getAttribute("cols_to_include");
				if(colsToInclude != null) {
					colsToInclude = colsToInclude.toLowerCase();
					String colMap = diff.getAttribute("column_map");
					if(colMap != null) {
						String baseObjectId = colMap.substring(0,colMap.indexOf("."));
						String baseObjectRev = colMap.substring(colMap.indexOf(".")+1);
						if(colsToInclude.contains("docid")) {
							colsToInclude = colsToInclude.replace("docid", baseObjectId.toLowerCase());
						}
						if(colsToInclude.contains("docrev")) {
							colsToInclude = colsToInclude.replace("docrev", baseObjectRev.toLowerCase());
						}
					}
				}
				
				// For included columns the text shows the change, e.g. left "A" and right "B" give
				// "A=>B". A blank right side shows only the old value.
				if(diffValid(colsToInclude, name)) {
					if(rightValue != null && rightValue.length() > 0) {
						finalValue = leftValue + "=>" + rightValue;
					} else {
						finalValue = leftValue;
					}
				} else {
					finalValue = rightValue;
				}
			}
		}
		rl.changeText(finalValue);
		// The greedy class matches any character, so everything up to the last '=' is dropped,
		// e.g. "Type=pdf" becomes "pdf" after the prefix. A null value gives an empty image name.
		rl.setImage(value!=null?(prefix!=null?prefix:"")+value.toString().replaceFirst("[\\d | \\D]*=", ""):"");
        
		// Rows marked NO_PERM_ROW turn red, which overrides the foreground chosen earlier.
		if (rowData != null && rowData.get("NO_PERM_ROW") != null) {
            rl.setForeground(Color.RED);
		}

		updateBorder();

		// With a non-blank trimmed highlight, the label text is replaced by the HTML that siege
		// builds from the current text and the yellow font tags. The nowrap div keeps that HTML on
		// one line.
		String highlight = rdt.getHighLightText();

		if(highlight != null) {
			highlight = highlight.trim();
			if(highlight.length() > 0) {
				String sieged = StringTools.siege(rl.getText(), highlight,
			                                      "<font bgcolor='#FFFF66'>", "</font>",
        			                              true);

			        if(sieged != null) {
        			    rl.changeText("<html><div style='white-space:nowrap;'>" + sieged + "</div></html>");
				}
			}
		}

		return rl;
	}

	public Object updateTableCellRendererComponent(boolean isSelected, boolean hasFocus, int row, int column, JComponent jc) {
		return null;
	}

	/**
	 * Ignores column and table and passes the column name on to the shorter overload.
	 */
	public static Object updateRendererComponent(boolean isSelected, boolean hasFocus, int row, int column, Component jc, RavaRavaDataData rrdd, RavaDataTable rdtt, JTable table, String name) {
		return updateRendererComponent(isSelected, hasFocus, row, name, jc, rrdd, rdtt);
	}

    public static Object updateRendererComponent(boolean isSelected, boolean hasFocus, int row, String name, Component jc, RavaRavaDataData rrdd, RavaDataTable rdtt) {
        // Clears any half-paint left on the reused component by a previous cell.
        if (RavaBackground.class.isAssignableFrom(jc.getClass())) {
            RavaBackground rb = (RavaBackground) jc;
            rb.setHalfPaint(null);
        }
		boolean checkedOut = false;
		// A row counts as checked out when CheckOutBy, or SeaCri_CheckOutBy if that is absent, has
		// a non-null search value.
		if (rrdd != null) {
            RavaData rdCO = rrdd.get("CheckOutBy");
			if (rdCO == null) {
				rdCO = rrdd.get("SeaCri_CheckOutBy");
			}
            checkedOut = (rdCO != null && rdCO.getSearchValue() != null);
        }

        Color cB = dcB;
        // Inaccurate or limbo rows get a red foreground unless they are checked out, which
        // replaces it with the check colour.
        Color cF = (rrdd != null && (rrdd.getBooleanAttribute("inaccurate",false) || 
			   rrdd.getBooleanAttribute("limbo",false))) ? colorInaccurate : dcF;
        Color sBtmp = rdtt.isRelationView() ? sBVirtual : sB;
        if (checkedOut) {
            cB = cBCheck;
            cF = cFCheck;
            sBtmp = rdtt.isRelationView() ? sBCheckVirtual : sBCheck;
        }
        if (!isSelected) {
            jc.setBackground(cB);
            jc.setForeground(cF);
        } else {
            jc.setBackground(sBtmp);
            jc.setForeground(cF);
        }
        // Taken together the clauses require SeaCri_LastRev to be present and not true, with
        // LastRev absent or not true.
        if ( (rrdd == null || rrdd.get("LastRev") == null || !DMSConstants.stringToBoolean(rrdd.get("LastRev").toString())) &&
            (rrdd == null || rrdd.get("SeaCri_LastRev") == null || !DMSConstants.stringToBoolean(rrdd.get("SeaCri_LastRev").toString())) &&
            rrdd != null && rrdd.get("SeaCri_LastRev") != null) {
            jc.setForeground(nLR);
        }
		// Without a column name no diff is looked up.
		if (name == null) {
			return null;
		}
		return getDiffComponent(name, rrdd, jc);
	}

	/**
	 * Matches by substring, so name "title" is also accepted by "subtitle,rev". The token
	 * "--all--" accepts every column, and a null list accepts none.
	 */
	private static boolean diffValid(String colsToInclude, String name) {
		if ((colsToInclude==null) || !(colsToInclude.indexOf(name)>=0 || colsToInclude.equals("--all--"))) {
			return false;
		}
		return true;
	}

	/**
	 * Compares the row's value for the column with the same column in its DIFF record and marks
	 * the component accordingly. The return value is the left (older) value when it is shown as
	 * different, otherwise null. Any exception also yields null.
	 */
	private static Object getDiffComponent(String name,
				RavaRavaDataData rrdd, Component jc) {
		try {
			RavaRavaDataData rrddDiff = (RavaRavaDataData) rrdd.get("DIFF");
			// "SeaCri_LinkObj" has 14 characters, so "SeaCri_LinkObj.Name" becomes "Link.Name".
			if (name.startsWith("SeaCri_LinkObj")) {
				name = "Link"+name.substring(14);
			}
			if (rrddDiff == null) {
				return null;
			}

			String colsToInclude = rrddDiff.getAttribute("cols_to_include");
			if(colsToInclude != null) {
				colsToInclude = colsToInclude.toLowerCase();
			}
			String colMap = rrddDiff.getAttribute("column_map");
			String leftName = null;
			// When the column name contains the mapped id or revision name, the left side is read
			// from the diff's SeaCri_DocId or SeaCri_DocRev instead of from the same column.
			if(colMap != null) {
				String baseObjectId = colMap.substring(0,colMap.indexOf("."));
				String baseObjectRev = colMap.substring(colMap.indexOf(".")+1);
				if(baseObjectId != null && colsToInclude.contains("docid")) {
					colsToInclude = colsToInclude.replace("docid", baseObjectId.toLowerCase());
					if(name.toLowerCase().contains(baseObjectId.toLowerCase())) {
						leftName = "SeaCri_DocId";
					}
				}
				if(baseObjectRev != null && colsToInclude.contains("docrev")) {
					colsToInclude = colsToInclude.replace("docrev", baseObjectRev.toLowerCase());
					if(name.toLowerCase().contains(baseObjectRev.toLowerCase())) {
						leftName = "SeaCri_DocRev";
					}
				}
			}

			//Get the true name for search in colsToInclude
			String lowName = name.toLowerCase();

			if (lowName.startsWith("seacri_")) {
				lowName = lowName.substring(7);
			}
			if (lowName.startsWith("custom_")) {
				lowName = lowName.substring(7);
			}
			if (lowName.startsWith("link.seacri_")) {
				lowName = lowName.substring(12);
			}
			if (lowName.startsWith("link.custom_")) {
				lowName = lowName.substring(12);
			}
			
			// fuzzyGet on both records lets names such as "Link.Title" resolve in both records.
			RavaData right = rrdd.fuzzyGet(name);
			RavaData left = null;
			if(leftName != null) {
				RavaData tmpLeft = rrddDiff.fuzzyGet(leftName);
				left =  new RavaStringData(name,tmpLeft != null ? tmpLeft.getSearchValue() : null);
			} else {
				left = rrddDiff.fuzzyGet(name);
			}
			
			// A whole-row DIFF_MODE of REMOVED or ADDED colours the cell red or green and returns
			// before any per-cell comparison; a RavaBackground gets a thin half-paint of height 2.
			RavaData mode = rrdd.get("DIFF_MODE");
			if (mode != null) {
				String s = mode.getSearchValue();
				if (RavaBackground.class.isAssignableFrom(jc.getClass())) {
					RavaBackground rb = (RavaBackground) jc;
					if (s.equals("REMOVED")) {
						rb.setHalfPaint(colorRed);
						rb.setHalfHeight(2);
						return left;
					} else if (s.equals("ADDED")) {
						rb.setHalfPaint(colorGreen);
						rb.setHalfHeight(2);
						return left;
					}
				} else {
					if (s.equals("REMOVED")) {
						jc.setBackground(colorRed);
						return left;
					} else if (s.equals("ADDED")) {
						jc.setBackground(colorGreen);
						return left;
					}
				}
			}
			// Empty values count as missing, so an empty left and a filled right read as an
			// addition.
			if (left != null && left.isEmpty()) {
				left = null;
			}
			if (right != null && right.isEmpty()) {
				right = null;
			}
			
			// On a RavaBackground: left only is red (removed), right only is green (added), and
			// two differing values are yellow, each with half-height 8. The mark appears only for
			// columns that diffValid accepts, but left is returned either way.
			if (RavaBackground.class.isAssignableFrom(jc.getClass())) {
				RavaBackground rb = (RavaBackground) jc;
				if (left != null && right == null) {
					if(diffValid(colsToInclude,lowName)) {
						rb.setHalfPaint(colorRed);
						rb.setHalfHeight(8);
					}
					return left;
				} else if (left == null && right != null) {
					if(diffValid(colsToInclude,lowName)) {
						rb.setHalfPaint(colorGreen);
						rb.setHalfHeight(8);
					}
					return left;
				} else if (left == null && right == null) {
					rb.setHalfPaint(null);
					return null;
				} else {
					if (left.equalsAbout(right)) {
						rb.setHalfPaint(null);
						return null;
					} else {
						if(diffValid(colsToInclude,lowName)) {
							rb.setHalfPaint(colorYellow);
							rb.setHalfHeight(8);
						}
						return left;
					}
				}
	
			} else {
				// On other components the background is set without consulting cols_to_include,
				// and a left-only value returns null, so no "=>" text follows.
				if (left != null && right == null) {
					jc.setBackground(colorRed);
					return null;
				} else if (left == null && right != null) {
					jc.setBackground(colorGreen);
					return left;
				} else {
					if (left.equalsAbout(right)) {
						return null;
					} else {
						jc.setBackground(colorYellow);
						return left;
					}
				}
			}

		} catch (Exception e) {
			return null;
		}
	}

    /**
     * Public diff colours for removed, added and changed cells; colorInaccurate is the foreground
     * for inaccurate or limbo rows.
     */
    public static Color colorRed = new Color(250,150,150);
    public static Color colorGreen = new Color(50,250,50);
    public static Color colorYellow = new Color(250,250,50);
    public static Color colorInaccurate = new Color(255,0,0);

    private static void log(String s) {
    	// Prints only when DMSConstants.debug is set.
    	if (DMSConstants.debug) {
    		System.out.println("[RavaDataTableCellRenderer] " + s);
    	}
    }

    /**
     * The cell currently being rendered; both are written before the label is returned, so paint
     * sees the matching cell.
     */
    public int row;
    public int col;

    private void updateBorder() {
    }

    /**
     * After normal painting, draws a 4-pixel triangle in the top-left corner. Yellow marks a
     * function cell in relation display, and green for editable cells is drawn over it.
     * Non-editable cells get blue for a where-used token or pink for another token, again over any
     * yellow.
     */
    private class RendererRavaLabel extends RavaLabel {

        public RendererRavaLabel(String s) {
            super(s);
        }

        public void paint(Graphics g) {
            super.paint(g);

            boolean rd = rdt.isRelationDisplay();
            int[] x = {0, 4, 0};
            int[] y = {0, 0, 4};
            Polygon p = new Polygon(x, y, 3);

            if (rd && rdt.isFunction(row, col)) {
                g.setColor(Color.YELLOW);
                g.fillPolygon(p);
            }

            if (rdt.isEditable(row, col)) {
                g.setColor(Color.GREEN);
                g.fillPolygon(p);
            } else {
                if (rdt.isWhereUsedDisplay() &&
                        rdt.shouldDrawToken(row, col)) {
                    g.setColor(Color.BLUE);
                    g.fillPolygon(p);
                } else {
                    if (rdt.shouldDrawToken(row, col)) {
                            g.setColor(Color.PINK);
                            g.fillPolygon(p);
                    }
                }
            }
        }

    }

    /**
     * The single instance returned for every cell; its initial text "-x-" is replaced on each
     * render.
     */
    RendererRavaLabel rl = new RendererRavaLabel("-x-");

}
