/*
 * Shows the searchable custom fields chosen for a bookmark, loaded from the Layer4 search module
 * for the current type path.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.app.dms.layers.layer5.control.components.TypeEvent;
import com.sytaza.app.dms.layers.layer5.gui.components.DocumentDataPanel;
import com.sytaza.app.dms.layers.layer5.loader.Application;

/**
*	Extends the DocumentDataPanel by loading the searchable custom fields selected for a bookmark
*	from the Layer4.
**/

public class CustomCriteriaPanel extends DocumentDataPanel {

	public CustomCriteriaPanel(Application app) {
		super(app, 1);
	}

	/**
	 * A null name or a failed load clears the fields, and the panel is made visible in either
	 * case.
	 */
	public void setBookmarkName(String bookmarkName) {
		if(bookmarkName == null) {
			fields = null;
		} else {
			try {
				fields = app.layer.layer4.getSearchModule().getSelectedSearchableCustomFields(app.session,bookmarkName,typePath,1);
				fields = fields;
			} catch (Exception e) {
				fields = null;
			}
		}
		this.bookmarkName = bookmarkName;
		makeVisible();
	}

	public void typeChanged(TypeEvent te) {
		// A null event stores any pending conditions before the components are removed and the
		// panel is redrawn empty.
		if(te == null) {
			if(criterias != null) {
				storeConditions();
			}
			removeAll();
			revalidate();
			repaint();
			return;
		}
		super.typeChanged(te);
	}
}
