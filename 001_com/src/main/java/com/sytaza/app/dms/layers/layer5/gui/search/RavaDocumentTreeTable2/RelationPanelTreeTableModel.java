/*
 * Tree-table model for relation views that narrows which link attributes may be edited. A cell
 * counts as editable only when the parent model allows it and its data name is permitted:
 * non-custom names must appear in the editable-basics parameter, and custom_ names must appear in
 * a cached allowed list for the link's type. Edits to link columns are written into the node's
 * link data and announced through fireRelationUpdated. replaceChild re-adds matching children
 * under a new document key through update and drops the old nodes that allowRemoval accepts, while
 * removeChild drops every child matching a document and link key pair.
 */
package com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.Vector;

public class RelationPanelTreeTableModel extends RavaRavaDataDataTreeTableModel {

    private Application app;
    /**
     * Read once in the constructor from a UI parameter and matched by case-insensitive substring
     * in isEditableBasicData; null means no basic attribute is editable.
     */
    private String editableBasics;   //editable link basic attributes

    public RelationPanelTreeTableModel(Object rootNode, Application app, boolean editable) {
	this(rootNode, app, editable, false);
    }
    public RelationPanelTreeTableModel(Object rootNode, Application app, boolean editable, boolean editableLinks) {
	super(rootNode, app, editable, editableLinks);
	// Inherited flag, set before the editable-basics lookup so the parent treats this model as a
	// relation display.
	isRelationDisplay = true;
	this.app = app;
	editableBasics = app.uif.getParameter("EDITABLE_LINK_ATTRIBUTE_BASIC_DATAS", DMSConstants.SEARCH_GUI_NAME[1]);
    }

    /**
     * String columns always report true so the text area can still open; when the real check
     * fails, text-area editing is switched off instead, giving a read-only view.
     */
    public boolean isCellEditable(Object node, int column) {
	Class c = getColumnClass(column);
	int classKey = getLinkClassKey(node);
	String dataName = getColumnName(column);
	boolean reallyEditable = super.isCellEditable(node, column) && isAllowedData(classKey, dataName);
	if (RavaStringData.class.isAssignableFrom(c)) {
	    if (!reallyEditable) {
		// make text area not editable.
		setAllowTextAreaEditing(false);
	    }
	    return true;
	}
	return reallyEditable;
    }
    public boolean isAllowedData(int classKey, String dataName) {
	try {
	    // Link columns carry this prefix, and the parameter and cache entries use the bare name,
	    // so it is stripped first.
	    if (dataName.startsWith("SeaCri_LinkObj.")) {
		dataName = dataName.substring("SeaCri_LinkObj.".length());
	    }
	    // Case-insensitive: both "Custom_X" and "custom_x" take the cached-list path.
	    if (!dataName.toLowerCase().startsWith("custom_")) {
		return isEditableBasicData(dataName);
	    }
	    // Two lookups: link class key to type key, then type key to the array of allowed custom
	    // names.
	    Integer typeKey = (Integer)app.cache.get("RelationHandler_TypeClass", new Integer(classKey));
	    String s[] = (String[])app.cache.get("RelationHandler_AllowedData", typeKey);
	    // No cached list for the type means no custom attribute is editable.
	    if (s != null) {
		for (int x = 0; x < s.length; x++) {
		    if (s[x].equalsIgnoreCase(dataName)) {
			return true;
		    }
		}
		return false;
	    }
	    else {
		return false;
	    }
	}
	catch (Exception ex) {
	    ex.printStackTrace();
	    return false;
	}
    }

    public boolean isEditableBasicData(String name) {
	if (name == null || editableBasics == null) {
	    return false;
	}
	// Substring test, not a list match: with editableBasics "Title,Remark", the name "title"
	// matches, and so does "itl".
	return editableBasics.toLowerCase().indexOf(name.toLowerCase()) >= 0;
    }

    public void setValueAt(Object value, Object node, int column) {
	String colName = getColumnName(column);
	RavaNode tempNode = (RavaNode)node;
	// Only link columns are written; any other column is ignored apart from the log line.
	if (tempNode != null && colName.startsWith("SeaCri_LinkObj.")) {
	    colName = colName.substring("SeaCri_LinkObj.".length());
	    // The value is converted into RavaData named after the stripped column and added to the
	    // node's link data before listeners are told.
	    tempNode.getData().addLinkData(RavaData.objectToRavaData(value, colName));
	    fireRelationUpdated(this, tempNode.getData());
	    log("AFTER SET " + tempNode.getData().dump() + "\n\n");
	}
	else {
	    log("Node was null or column is not link column");
	}
    }

    public boolean replaceChild(int newKey, int oldKey, int linkKey) {
	RavaNode[] children = ((RavaNode)rootNode).getChildArray();
	Vector removees = new Vector();
	for (int x = 0; x < children.length; x++) {
	    try {
		// A child matches only when both its document key and its link document key agree.
		if (children[x].getDocKey() == oldKey && children[x].getLinkDocKey() == linkKey) {
		    // Identity keys are stripped from the link data and oldDocKey is set to linkKey, so
		    // update attaches it to newKey at position x.
		    RavaRavaDataData link = children[x].getData().getLink().copy();
		    link.remove("SeaCri_DocKey");
		    link.remove("SeaCri_DocId");
		    link.remove("DocKey");
		    link.remove("DocId");
		    link.add(new RavaIntegerData("oldDocKey", linkKey));
		    log("Updating with index " + x);
		    update(new int[] {newKey}, false, true, link, x, false, false, false);
		    if (!allowRemoval(children[x])) {
			log("Can't remove object " + children[x].getDocID());
		    }
		    else {
			removees.add(children[x]);
		    }
		}
	    }
	    catch (Exception e) {
		if (DMSConstants.debug) {
		    e.printStackTrace();
		}
	    }
	    RavaNode[] rn = new RavaNode[removees.size()];
	    for (int y = 0; y < removees.size(); y++) { //remove possibly old updated objects
		rn[y] = (RavaNode) removees.get(y);
	    }
	    removeNodes(rn);
	}
	// Returns true whether or not any child matched.
	return true;
    }
    public boolean replaceChild(RavaRavaDataData replacer, int childKey, int linkKey) {
	// The replacer must hold a RavaIntegerData under "DocKey"; otherwise the cast or call throws
	// to the caller.
	int newKey = ((RavaIntegerData)replacer.get("DocKey")).getIntValue();
	return replaceChild(newKey, childKey, linkKey);
    }

    public void removeChild(RavaRavaDataData rrdd) {
	RavaNode[] children = ((RavaNode)rootNode).getChildArray();
	// Both keys arrive as string data and are parsed; a non-numeric value throws
	// NumberFormatException before anything is removed.
	int dockey = Integer.parseInt(((RavaStringData)rrdd.get("dockey")).getSearchValue());
	int linkDockey = Integer.parseInt(((RavaStringData)rrdd.get("link.dockey")).getSearchValue());
	Vector removees = new Vector();
	for (int x = 0; x < children.length; x++) {
	    if (children[x].getDocKey() == dockey && children[x].getLinkDocKey() == linkDockey) {
		removees.add(children[x]);
	    }
	}
	RavaNode[] rn = new RavaNode[removees.size()];
	for (int y = 0; y < removees.size(); y++) { //remove possibly old updated objects
	    rn[y] = (RavaNode) removees.get(y);
	}
	removeNodes(rn);
    }

    private void log(String s) {
	if (DMSConstants.debug) {
	    System.out.println("[RelationPanelTreeTableModel] " + s);
	}
    }


}
