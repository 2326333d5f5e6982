package com.sytaza.app.dms.layers.layer5.control.treetable.models;

import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.RavaDataRenderer;

import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Iterator;

import solrivex.util.Log;

/**
 * Carries copies of the dragged rows, their text forms, and a screenshot of the first row.
 */
public class TreeTableTransferable implements Transferable {
	public static DataFlavor RAVADATA_FLAVOR = new DataFlavor(RavaData.class, "RavaData");
	public static DataFlavor RAVADATA_STRING = new DataFlavor(RavaStringData.class, "RavaDataString");
	public static DataFlavor SCREEN_CAPTURE = new DataFlavor(BufferedImage.class, "BufferedImage");
	private final RavaRavaDataData[] rrddData;
	private final String cellData;
	private final String stringData;
	private TreeTableWrapper wrapper;
	private final BufferedImage image;
	private static Robot ROBOT;
	static{
		try {
			// Robot creation fails in headless setups, which leaves ROBOT null so no screenshot is
			// taken.
			ROBOT = new Robot();
		} catch (Exception e) {
			Log.e("JavaUI", 10, "Unable to create awt Robot", e);
		}
	}
	
	public TreeTableTransferable(RavaRavaDataData[] rrdd, String colName, TreeTableWrapper wrapper, boolean headerColumn) {
		this.wrapper = wrapper;
		// A null row array gives an empty array and empty strings. Text and cell values come only
		// from the first row.
		rrddData = new RavaRavaDataData[rrdd != null ? rrdd.length : 0];
		for(int x=0;x<rrddData.length;x++) {
			rrddData[x] = rrdd[x].copy();
		}		
		if(rrdd != null) {
			stringData = getRRDDString();
			cellData = headerColumn ? getText(wrapper.getHeaderConfiguration(true), rrdd[0]) : wrapper.getRenderedValue(rrdd[0].get(colName));
		}
		else {
			stringData = "";
			cellData = "";
		}
		// This captures column 1 of the row whose index createTransferable stored in table_row.
		image = ROBOT != null && rrdd != null ? ROBOT.createScreenCapture(wrapper.getCellRect(Integer.parseInt(rrdd[0].getAttribute("table_row")), 1, true)) : null;
	}

	/**
	 * Returns an array of DataFlavor objects indicating the flavors the data can be provided in.  The array should be ordered according to preference for providing the data (from most richly descriptive to least descriptive).
	 * @return an array of data flavors in which this data can be transferred
	 */
	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { RAVADATA_FLAVOR, RAVADATA_STRING, SCREEN_CAPTURE, DataFlavor.stringFlavor };
	}

	/**
	 * Returns whether or not the specified data flavor is supported for this object.
	 * @param flavor the requested flavor for the data
	 * @return boolean indicating whether or not the data flavor is supported
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// A flavor counts as supported only when its value was actually produced. For example, a
		// missing screenshot leaves SCREEN_CAPTURE unsupported.
		boolean ret = 
				(flavor.equals(RAVADATA_FLAVOR) && rrddData != null) || 
				(flavor.equals(RAVADATA_STRING) && stringData != null) ||
				(flavor.equals(SCREEN_CAPTURE) && image != null) || 
				(flavor.equals(DataFlavor.stringFlavor) && cellData != null);
		return ret;
	}

	/**
	 * Returns an object which represents the data to be transferred.  The class of the object returned is defined by the representation class of the flavor.
	 * @param flavor the requested flavor for the data
	 * @see DataFlavor#getRepresentationClass
	 * @exception IOException if the data is no longer available in the requested flavor.
	 * @exception UnsupportedFlavorException if the requested data flavor is not supported.
	 * @return The selected Element
	 */
	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (flavor.equals(RAVADATA_FLAVOR))
			return rrddData;
		else if(flavor.equals(RAVADATA_STRING))
			return stringData;
		else if(flavor.equals(SCREEN_CAPTURE))
			return image;
		else if(flavor.equals(DataFlavor.stringFlavor)) {
			return cellData;
		}
			
		throw new UnsupportedFlavorException(flavor);
	}

	
	private String getRRDDString() {
		StringBuilder ret = new StringBuilder();
		for(RavaRavaDataData rrdd : rrddData) {
			// Dot lists are joined with no separator, and only the ends are trimmed.
			ret.append(rrdd.getDotList());
		}
		return ret.toString().trim();
	}


	/**
	 * Renders each configured field in order, each followed by its separator attribute, which
	 * defaults to a space. A differing DIFF value is appended after "=>". For example, name "A",
	 * rev "1" and DIFF rev "2" give "A 1=>2".
	 */
	public static String getText(RavaRavaDataData conf, RavaRavaDataData rowData) {
		StringBuilder sb = new StringBuilder();
		Iterator<RavaData> iter = conf.iterator();
		while(iter.hasNext()) {
			RavaData rd = iter.next();
			if(rd != null && rd.getName() != null) {
				try {
					sb.append(RavaDataRenderer.getRenderedString(rowData.fuzzyGet(rd.getName()), false));
					if(rowData.get("DIFF")!=null && ((RavaRavaDataData)rowData.get("DIFF")).get(rd.getName())!=null) {
						RavaData rdDiff = ((RavaRavaDataData)rowData.get("DIFF")).get(rd.getName());
						if(rdDiff!=null && !rdDiff.equals(rowData.get(rd.getName()))) {
								sb.append("=>").append(rdDiff.getSearchValue());	
						}
					}
					// A field that throws keeps whatever it already appended but gets no
					// separator.
					sb.append(rd.getAttribute("separator", " "));
				}catch(Exception e) {
					// skip entries that cannot be rendered for this row
				}
			}
		}
		return sb.toString().trim();
	}
}
