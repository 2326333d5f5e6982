/*
 * Gives a document data panel whose field list depends on the event code it was built with and on
 * the current type path. setBookmarkName loads fields from the layer-4 search module for search
 * panels, or from the document module for new and view panels, and then refreshes through
 * inherited methods. typeChanged records the path that those lookups use, and a null type empties
 * the panel.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.layers.interlayer.CustomSearchField;
import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.components.TypeEvent;
import com.sytaza.app.dms.layers.layer5.loader.Application;

import java.awt.event.ActionEvent;
import java.util.Vector;

/**
 * Rozdil oproti datapanelu:
 *	podporuje typePath
 */

public class CustomDataPanel extends DocumentDataPanel {
	
	public CustomDataPanel(Application app, int event) {
		this(app, event, true);
	}
	
	public CustomDataPanel(Application app, int event, boolean enabled) {
		super(app, event, enabled);
		if (debug) System.out.println("[CustomDataPanel] init(" + app +"," + event + ")");
	}
	
	/**
	 * SearchField[] fields se zde nastavuji ruznym zpusobem podle eventu
	 */
	public void setBookmarkName(String searchName) {
		if (debug) System.out.println("[CustomDataPanel] setBookmarkName(" + searchName +")");
		this.bookmarkName = searchName;
		
		if (!alive) {
			return;
		}
		
		// Codes 1, 2 and 14 are the ones logged as search, new and view; any other code leaves
		// fields as they were.
		switch (event) {
		case 1:
			if (debug) System.out.println("[CustomDataPanel] EVENT_SEARCH");
			// A null name or a failed lookup empties fields but keeps fieldsOriginal from the last
			// successful search.
			if (searchName == null) {
				fields = null;
			} else {
				try {
					fields = LocalLayer5.layer4.getSearchModule().getSelectedSearchableCustomFields(app.session, searchName, typePath, event);
					fieldsOriginal = fields;
				} catch (Exception e) {
					System.err.println("[CustomDataPanel] setBookmarkName(" + searchName + ") search field lookup failed: " + e);
					fields = null;
				}
			}
			break;
		case 2:
			if (debug) System.out.println("[CustomDataPanel] EVENT_NEW");
			try {
				// Here the name is a document key, so "123" loads document 123; a non-numeric name
				// or a field that is not a CustomSearchField ends in the catch with fields null
				// and fieldsOriginal unchanged.
				int docKey = Integer.parseInt(searchName);
				fields = LocalLayer5.layer4.getDocumentModule().getCustomFields(app.session, docKey, typePath);
				Vector vec = new Vector();
				// fieldsOriginal keeps only the fields flagged fromType, in the same order, while
				// fields keeps them all.
				for(int i = 0; i < fields.length; i++) {
					if (((CustomSearchField) fields[i]).fromType) {
						vec.add(fields[i]);
					}
				}
				fieldsOriginal = new SearchField[vec.size()];
				for(int i = 0; i < fieldsOriginal.length; i++) {
					fieldsOriginal[i] = (SearchField) vec.elementAt(i);
				}
			} catch (Exception e) {
				fields = null;
			}
			
			break;
		case 14:
			if (debug) System.out.println("[CustomDataPanel] EVENT_VIEW");
			try {
				int docKey = Integer.parseInt(searchName);
				fields = LocalLayer5.layer4.getDocumentModule().getCustomFields(app.session, docKey, typePath);
				Vector vec = new Vector();
				for(int i = 0; i < fields.length; i++) {
					if (((CustomSearchField) fields[i]).fromType) {
						vec.add(fields[i]);
					}
				}
				fieldsOriginal = new SearchField[vec.size()];
				for(int i = 0; i < fieldsOriginal.length; i++) {
					fieldsOriginal[i] = (SearchField) vec.elementAt(i);
				}
			} catch (Exception e) {
				fields = null;
			}
			
			break;
		default: break; 
		}
		
		this.bookmarkName = searchName;
		// Runs for every event code, even when fields was just set to null.
		makeVisible();
		actionPerformed(new ActionEvent("",0,""));
	}
	
	public void columnsChanged() {
		super.columnsChanged();
	}
	
	public void typeChanged(String[] typepath) {
		if (debug) System.out.println("[CustomDataPanel] typeChanged(" + typepath +")");
		if (typepath == null) {
			// The cast selects the TypeEvent overload, since a bare null would match both
			// overloads; typePath keeps its old value in this case.
			typeChanged((TypeEvent) null);
		} else {
			// Stored before the super call so that later setBookmarkName lookups use this path.
			typePath = typepath;
			super.typeChanged(new TypeEvent(typepath, null));
		}
	}
	
	public void typeChanged(TypeEvent te) {
		if (debug) System.out.println("[CustomDataPanel] typeChanged2(" + te +")");
		// A null event removes all child components, then revalidate and repaint lay out and
		// redraw the empty panel.
		if (te == null) {
			removeAll();
			revalidate();
			repaint();
			return;
		}
		super.typeChanged(te);
	}
}
