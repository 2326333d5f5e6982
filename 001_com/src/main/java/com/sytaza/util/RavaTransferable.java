/*
 * Wraps any object for AWT data transfer, such as clipboard copy and paste, advertising only
 * DATA_FLAVOR.
 */
package com.sytaza.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;

public class RavaTransferable implements Transferable, Serializable {

	private Object data;
	
	public static final DataFlavor DATA_FLAVOR = new DataFlavor(RavaTransferable.class, "Auric clipboard Data");

	public static final DataFlavor STRING_FLAVOR = new DataFlavor(String.class, "String data");

	private final static DataFlavor[] MY_DATA_FLAVORS = { DATA_FLAVOR };

	public RavaTransferable(Object data) { 
		this.data = data; 
	}

	private void log(String s) {
		System.out.println("[RavaTransferable] "+s);
	}
	
	public DataFlavor[] getTransferDataFlavors() {
		return MY_DATA_FLAVORS;
	}

	/**
	 * Accepts any flavor whose representation class is RavaTransferable or a supertype of it, such
	 * as Object.
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return (flavor.getRepresentationClass().isAssignableFrom(getClass()));
	}

	/**
	 * Returns the wrapped object for every flavor, without checking which one was asked for.
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		return data;
	}
}
