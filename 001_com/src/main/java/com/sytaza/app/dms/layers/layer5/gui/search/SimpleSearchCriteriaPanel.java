/*
 * Single text field that turns typed text into search criteria by matching it against the cached
 * values of each searchable field. On construction it collects field names from the search module:
 * custom field UI names first, then column names. Each caret move clears the criteria and, for
 * text of three or more characters, adds one string criterion per cache match, named after the
 * field. Pressing Enter starts a search in the active workspace.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.dms.layers.interlayer.SearchableField;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.components.TypeEvent;
import com.sytaza.app.dms.layers.layer5.control.search.SearchCriteriaProvider;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.RavaDataRenderer;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class SimpleSearchCriteriaPanel extends RavaPanel implements CaretListener, ActionListener, SearchCriteriaProvider {
	
	private MainFrame mf;
	RavaTextField rtf;
	private Vector v=new Vector();
	RavaRavaDataData findResult=new RavaRavaDataData("findResult");
	RavaRavaDataData criteria=new RavaRavaDataData("criteria");
	
	public SimpleSearchCriteriaPanel(MainFrame mf) {
		super();
		this.mf=mf;
		rtf=new RavaTextField("");
		rtf.addCaretListener(this);
		rtf.addActionListener(this);
		add(rtf);
		initFields();
		// Same names are accepted so one field can contribute several matched values.
		criteria.setAcceptSameName(true);
	}

	public void actionPerformed(ActionEvent ae) {
		log("action");
		mf.getWorkSpace(mf.getActiveWorkspaceName()).startSearch();
	}

	public boolean isAnd() {
		return false;
	}
	
	public String[] getColumns() {
		// The two arrays are parallel: index 0 holds field names and index 1 the matched values.
		return criteria.getSearchCriteria()[0];
	}

	public Object[] getCriterias() {
		return criteria.getSearchCriteria()[1];
	}

	public void clear() {
		rtf.clear();
		criteria.clear();
	}

	public void typeChanged(TypeEvent te) {
	}
	
	public void caretUpdate(CaretEvent ce) {
		log("event: "+ce);
		String value=rtf.getText();
		criteria.clear();
		// Under three characters, no cached value is looked up, so no criterion is left.
		if (value==null || value.length()<3) return;
		// collect cached values matching the typed text for every searchable field
		for (int i=0; i<v.size(); i++) {
			// Reused for each field, so it is cleared to keep matches from carrying over.
			findResult.clear();
			try {
				String field=(String) v.elementAt(i);
				RavaDataRenderer.Mapping m=RavaDataRenderer.getMapping(field);
				if (m!=null) {
					RavaRavaDataData rrddCache=m.getRRDDCache();
					if (rrddCache!=null) {
						// Each match's name becomes the criterion value.
						rrddCache.find(value, findResult);
						for (int j=0; j<findResult.size(); j++) {
							RavaStringData rsd=new RavaStringData(field, findResult.get(j).getName());
							criteria.add(rsd);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		log(criteria.dump());
		
	}

	private void initFields() {
		try {
			LocalLayer5 layer=mf.getApplication().layer;
			SearchField[] sfa=LocalLayer5.layer4.getSearchModule().getAllowedSearchableCustomFields(mf.getApplication().session);
			for (int i=0; i<sfa.length; i++) {
				log("sf#"+i+": "+sfa[i]);
				v.add(sfa[i].getUiName());
			}
			layer=mf.getApplication().layer;
			SearchableField[] fields=LocalLayer5.layer4.getSearchModule().getSearchableColumns(mf.getApplication().session);
			// A null column list is tolerated; since one try block covers both lookups, an error
			// in the first also skips the columns.
			for (int i=0; fields!=null && i<fields.length; i++) {
				log("f#"+i+": "+fields[i]);
				v.add(fields[i].columnName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
