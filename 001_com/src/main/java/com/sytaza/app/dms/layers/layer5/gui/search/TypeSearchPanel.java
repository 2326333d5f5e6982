/*
 * Search-criterion panel for picking a document type in a tree or list editor. The constructor
 * asks the search module for the type fields of the bookmark name and event key, and builds an
 * editor for the first field. If that lookup fails or finds nothing, jt stays null and the panel
 * stays empty. The selected type path, joined into one string, is the single criterion under the
 * type column. setName loads the bookmarked type for a new bookmark name.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.components.DataObject;
import com.sytaza.app.dms.layers.layer5.control.components.TypeEvent;
import com.sytaza.app.dms.layers.layer5.control.components.TypeListener;
import com.sytaza.app.dms.layers.layer5.control.search.SearchCriteriaProvider;
import com.sytaza.app.dms.layers.layer5.control.search.TypeProvider;
import com.sytaza.app.dms.layers.layer5.gui.components.TypeDataComponent;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.algorithms.DotList;

import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JPanel;

public class TypeSearchPanel extends JPanel implements SearchCriteriaProvider,  TypeProvider {


	/**
	 * Bookmark name used for lookups; it starts as "TypeTree" and is replaced by setName and
	 * storeConditions.
	 */
	protected String name = "TypeTree";
	protected Application app;
    protected Vector listeners;
	protected TypeDataComponent jt;
	protected int eventKey;

	public TypeSearchPanel(TypeListener tl, Application application) {
		// Uses an event key of 1.
		this(tl, application, 1);
	}

	public TypeSearchPanel(TypeListener tl, Application application, int eventKey) {
	    setOpaque(false);
		app=application;
		this.eventKey=eventKey;
        listeners=new Vector();
        setLayout(new GridLayout(1,1));
		SearchField[] sa=null;
        try {
            try {
                LocalLayer5 layer=app.layer;
                sa=LocalLayer5.layer4.getSearchModule().getSelectedSearchableTypeFields(app.session, name, eventKey);
            } catch (Exception e){
    			System.err.println("TypePanel error: "+e.getMessage());
    			e.printStackTrace();
    		}
            // Returning here also skips addTypeListener, so tl is not registered when there is no
            // editor.
            if (sa==null || sa.length==0) {
    		    return;
    		}
    		DataObject dobj=new DataObject(sa[0]);
    		boolean useTree=true;
    		String sUseTree=app.uif.getParameter("use_tree");
    		// The tree is used unless the "use_tree" parameter is exactly "false".
    		if (sUseTree!=null && sUseTree.equals("false")) useTree=false;
    		jt=new TypeDataComponent(dobj, eventKey, useTree);
    		super.add(jt.getEditor());
    	} catch (Exception e) {
			System.err.println("TypePanel error: "+e.getMessage());
			e.printStackTrace();
        }
		addTypeListener(tl);
    }
    
    public void setBookmarkName(String s) {
        setName(s);
    }
    
    /*
     * Sets a new TypeDescr selection to TypeTree
     */
    public boolean setTypePath(String[] saTypePath, boolean scroll, boolean forceEvent) {
		return jt.setTypePath(saTypePath, scroll, forceEvent);
    }
    /*
     * Sets a new TypeDescr selection to TypeTree
     */
	public void setSelected(String name) {
	    if (name==null) return;
	    String[] typePath=DotList.listToArray(name);
		System.out.println("[TypeSearchPanel] setType="+name);
		// Scrolls to the selection without forcing an event.
		setTypePath(typePath, true, false);
	}

	public void setName(String name) {
	    this.name=name;
	    try {
            // This local 1 hides the field, so the lookup uses key 1 whatever key the constructor
            // got.
            int eventKey=1;
            LocalLayer5 layer=app.layer;
            SearchField[] sfa=LocalLayer5.layer4.getSearchModule().getSelectedSearchableTypeFields(app.session, name, eventKey);
			// The first field's bookmarked value becomes the type path; any error is logged, and
			// the selection stays unchanged.
			String[] dl=DotList.listToArray(""+sfa[0].getBookmarked());
			TypeEvent te=new TypeEvent(dl, null);
			jt.setTypeEvent(te);
	    } catch (Exception e) {
	        app.layer.logError(e.getMessage());
	    }
	}

	/**
	 * Criteria are not stored, so storeConditions(String) only changes the name.
	 */
	public void storeConditions(Object[] crit) {
		//nothing
	}
	
	public void storeConditions(String name) {
	    this.name=name;
	    storeConditions();
	}
	
	public void storeConditions() {
		storeConditions(getCriterias());
	}
	
	public TypeEvent getTypeEvent() {
	    return jt.getTypeEvent();
	}
	
	public String getType() {
		try {
	    	return DotList.arrayToList(jt.getTypeEvent().getTypePath());
		} catch (Exception e) {
			System.err.println(e.getMessage());
			if (jt==null) System.err.println("Tree not constructed");
			else System.err.println("Tree not selected");
		}
		// Returned when no editor exists or nothing is selected.
		return "TypeDescr";
	}

	public void addTypeListener(TypeListener listener) {
        if (jt==null) return;
		jt.addTypeListener(listener);
	}
	
	public void removeTypeListener(TypeListener listener) {
	    if (jt==null) return;
		jt.removeTypeListener(listener);
	}
	
	public void clear() {
	}

	public String[] getColumns() {
		if (jt==null) return new String[0];
		// The same entry serves as the criterion when nothing is selected.
		return new String[] { DMSConstants.SEARCH_GUI_NAME[17] };
	}

	public Object[] getCriterias() {
		// Empty when there is no editor, matching getColumns so both arrays keep the same length.
		if (jt==null) return new String[0];
	    TypeEvent te=jt.getTypeEvent();
		if (te==null) return new String[]{ DMSConstants.SEARCH_GUI_NAME[17] };
		return new String[]{ DotList.arrayToList(te.getTypePath()) };
	}
	
	public void setEnabled(boolean b) {
		jt.setEnabled(b);
	}
	
	public void typeChanged(TypeEvent te) {
	}

	
	public boolean isAnd() {
		return true;
	}

	public void scrollTreeToSelected() {
		jt.scrollTreeToSelected();
	}

}
