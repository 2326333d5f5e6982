/*
 * Label showing a data item's name, placed before its RDEditor.
 */
package com.sytaza.util.gui.rrdd;

import com.sytaza.util.RavaData;
import com.sytaza.util.gui.RavaLabel;

public class RDLabel extends RavaLabel {

	public RDLabel(RavaData rd) {
		super(rd.getName());
	}
	
}
