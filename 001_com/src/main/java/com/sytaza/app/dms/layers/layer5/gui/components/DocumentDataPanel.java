/*
 * Builds a panel of search-criterion rows (label, an optional cleaner, and an editor) from search
 * fields loaded for a bookmark and type path, and reports the entered values as parallel column
 * and criteria arrays. setBookmarkName loads the base fields from the search module, drops the
 * type-description and Custom_ fields, and keeps them as fieldsOriginal. makeVisible then rebuilds
 * the rows, reusing existing criterion objects by column name. Each criterion's action events come
 * back to doUpdateIfNeeded, which asks the search module for extra fields based on the current
 * custom values, merges them in through updatePanel, and rebuilds and repeats until the field list
 * stops changing. Most public entry points do nothing while alive is false.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.layers.interlayer.CustomSearchField;
import com.sytaza.app.dms.layers.interlayer.CustomValue;
import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.dms.layers.layer5.control.components.TypeEvent;
import com.sytaza.app.dms.layers.layer5.control.search.SearchController;
import com.sytaza.app.dms.layers.layer5.control.search.SearchCriteriaProvider;
import com.sytaza.app.dms.layers.layer5.gui.search.ColumnSelectionListener;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.gui.RavaTableLayout;
import com.sytaza.util.gui.RavaVerticalPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * <p>Description: This class shows criterias and allows user to edit them.</p>
 *
 * Panel with search criterias.
 */
public class DocumentDataPanel extends RavaVerticalPanel implements SearchCriteriaProvider, ColumnSelectionListener,ActionListener {

	/**
	 * The fields on display: the base fields plus any added ones. After makeVisible, criterias[i]
	 * belongs to fields[i], and getColumns, getCriterias and clear index criterias by this array's
	 * length.
	 */
	protected SearchField[] fields;
	/**
	 * The base fields from the last load, without added fields; updatePanel merges newly added
	 * fields onto this list.
	 */
	protected SearchField[] fieldsOriginal;

	protected DocumentDataCriteria[] criterias;

	protected Application app;

	protected RavaTableLayout rtl, rtlSecondary;

	/**
	 * Set by typeChanged and passed to the search module when setBookmarkName loads fields.
	 */
	protected String[] typePath;

	/**
	 * Mode number. Mode 1 adds a cleaner column and is the only mode in which setBookmarkName
	 * loads fields. makeVisible enables rows in mode 2 and disables them in mode 14.
	 */
	protected int event;

	protected String bookmarkName;

	protected boolean debug=false;

	/**
	 * Set when typeChanged receives null. While it is set, setBookmarkName in mode 1 empties the
	 * panel instead of loading fields.
	 */
	protected boolean wasnull=false;

	/**
	 * Blocks doUpdateIfNeeded while clear() resets each criterion one by one.
	 */
	protected boolean clearing=false;

	/**
	 * Maps a UI name to a value, or to an Object[] when several values were set. It is filled by
	 * setCriteria and shared with every criterion.
	 */
	protected Hashtable selectedValues;

	/**
	 * Shared by every panel instance. It holds the search objects for types 6 and 7, stored under
	 * both the cache UI name and the UI name, and each field is fetched only once.
	 */
	public static Hashtable globalValues;//cache

	/**
	 * Per-panel search objects for type 5 fields, keyed by cache UI name and fetched again each
	 * time a new criterion is created.
	 */
	public Hashtable values;

	protected ActionListener listener;

	protected RavaVerticalPanel rvpSecondary;
	public boolean allString=false;

	public boolean alive;

	/**
	 * Creates new DocumentDataPanel
	 *
	 * @param app Application
	 * @param event int
	 */
	public DocumentDataPanel(Application app,int event) {
		this(app, event, true);
	}

	public DocumentDataPanel(Application app, int event, boolean alive) {

		rvpSecondary = new RavaVerticalPanel();

		this.event = event;
		this.alive = alive;

		selectedValues = new Hashtable();
		if (this.values==null) {
			this.values = new Hashtable();
		}

		if (globalValues==null) {
			globalValues = new Hashtable();
		}

		fields = new SearchField[0];
		fieldsOriginal = fields;

		criterias = new DocumentDataCriteria[0];

		// Mode 1 uses three columns per row (label, cleaner, editor), which matches the three
		// components makeVisible adds. Other modes use two columns.
		if (event==1) {
			rtl = new RavaTableLayout(this,3,0,5);
			rtlSecondary = new RavaTableLayout(rvpSecondary,3,0,5);
			rtl.setResizeableCol(0,0);
			rtlSecondary.setResizeableCol(0,0);
			rtl.setResizeableCol(1,0);
			rtlSecondary.setResizeableCol(1,0);
			rtl.setResizeableCol(2,1);
			rtlSecondary.setResizeableCol(2,1);
		} else {
			rtl = new RavaTableLayout(this,2,0,5);
			rtlSecondary = new RavaTableLayout(rvpSecondary,2,5,5);
			rtl.setResizeableCol(0,0);
			rtlSecondary.setResizeableCol(0,0);
			rtl.setResizeableCol(1,1);
			rtlSecondary.setResizeableCol(1,1);
		}
		setLayout(rtl);
		rvpSecondary.setLayout(rtlSecondary);

		this.app = app;

		switch (event) {
			default: {

			}
		}

	}


	/**
	 * Holds the rows of fields whose isPrimary() is true; all other rows go on this panel itself.
	 */
	public JComponent getSecondaryPanel() {
		if (event==1) {
			rvpSecondary.setMinimumSize(new Dimension(20,20));
		}
		return rvpSecondary;
	}

	/**
	 * Adds the prefix "Custom_" unless the name already starts with "custom_" in any case. Keys
	 * are matched ignoring case. A second value for the same key turns the stored value into an
	 * array, for example "red" then "blue" gives {"red","blue"}. Returns true only when an
	 * existing key matched; a new key is still stored.
	 */
	public boolean setCriteria(String criteriaUIName, Object criteriaValue) {
		Enumeration enume = selectedValues.keys();
		if (criteriaUIName==null) {
			return false;
		}

		if (!criteriaUIName.toLowerCase().startsWith("custom_")) {
			criteriaUIName="Custom_"+criteriaUIName;
		}

		boolean ret = false;

		while (enume.hasMoreElements()) {
			String tmp = enume.nextElement().toString();

			if (tmp.equalsIgnoreCase(criteriaUIName)) {
				Object o = selectedValues.get(tmp);
				if (o!=null) {
					Object[] oa=null;
					if (o.getClass().isArray()) {
						Object[] oaOld = (Object[])o;
						oa= new Object[oaOld.length+1];
						System.arraycopy(oaOld,0,oa,0,oaOld.length);
					} else {
						oa=new Object[2];
						oa[0]=o;
					}
					oa[oa.length-1]=criteriaValue;
					criteriaValue=oa;
				}
				selectedValues.put(tmp,criteriaValue);
				ret=true;
			}
		}

		if (!ret) {
			selectedValues.put(criteriaUIName,criteriaValue);
		}

		return ret;
	}


public void setBookmarkName(String name) {

	if ( !alive )
		return;

	// Selections survive only when the same name, ignoring case, is set again.
	if (bookmarkName==null || name==null || !bookmarkName.equalsIgnoreCase(name)) {
		selectedValues.clear();
	}

	bookmarkName = name;

	switch (event) {
	case 1:
		{
			if (bookmarkName==null) {
				fields = null;
				selectedValues.clear();
			} else {
				try {
				if (!wasnull) {
					fields = null;
					if (debug) System.out.println("[DocDataPanel] getSelectedSearchableBasicFields");
					fields=app.layer.layer4.getSearchModule().getSelectedSearchableBasicFields(app.session,bookmarkName,typePath);
					// Removing an element shifts the rest left, so i-- checks the same index
					// again. For [A, SeaCri_TypeDescr, Custom_X, B], the loop removes index 1,
					// then the same index once more, which leaves [A, B].
					for (int i=0;i<fields.length;i++) {
						if (fields[i].getUiName().equalsIgnoreCase("SeaCri_TypeDescr")) {
							SearchField[] sfa = new SearchField[fields.length-1];
							System.arraycopy(fields,0,sfa,0,i);
							System.arraycopy(fields,i+1,sfa,i,fields.length-i-1);
							fields = sfa;
							i--;
						} else {
							if (fields[i].getUiName().startsWith("Custom_")) {
								SearchField[] sfa = new SearchField[fields.length-1];
								System.arraycopy(fields,0,sfa,0,i);
								System.arraycopy(fields,i+1,sfa,i,fields.length-i-1);
								fields = sfa;
								i--;
							}
						}
					}
					fieldsOriginal = fields;
				} else {
					fields=null;
				}
				} catch (Exception e) {e.printStackTrace();fields=null;}
			}
			makeVisible();

			break;
		}
	default:
		{
			break;
		}
	}

	// The event has an empty command, so updatePanel appends any added fields at the end.
	this.actionPerformed(new ActionEvent("",0,""));

} //set name


synchronized public void idleMakeVisible() {
	makeVisible();
}


synchronized public void makeVisible() {
// removeAll also frees each criterion before the rebuild starts.
removeAll();

if ( !alive )
	return;

// Listeners are detached while rows are rebuilt and reattached at the end, so building the rows
// cannot call doUpdateIfNeeded midway.
for (int i=0;(this.criterias != null) && (i<this.criterias.length);i++) {
	try {
		if (this.criterias[i]!=null) {
			this.criterias[i].setActionListener(null);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}

if (this.fields==null) {
	this.criterias=null;
	revalidate();
	repaint();
	if(rvpSecondary != null){		
		rvpSecondary.revalidate();
		rvpSecondary.repaint();
	}
} else {
	DocumentDataCriteria[] old = criterias;
	criterias = new DocumentDataCriteria[fields.length];

	for (int i=0;i<this.fields.length;i++) {
		try {

		int oldi=0;
		// Looks for an old criterion whose column matches this field's UI name, ignoring case.
		// Nulling the slot it takes means two fields with the same name each get a different old
		// instance.
		while ((old!=null) && (oldi<old.length) && ((old[oldi]==null) || (!old[oldi].getColumn().equalsIgnoreCase(fields[i].getUiName())))) {
			oldi++;
		}

		if ((old!=null) && (oldi<old.length)) {
			this.criterias[i] = old[oldi];
			old[oldi] = null;
		} else {
			if ((fields[i]!=null) && (CustomSearchField.class.isAssignableFrom(fields[i].getClass())) && (fields[i].getUiName()!=null)) {
				if ((fields[i].getSearchType()==7 || fields[i].getSearchType()==6) && (globalValues.get(fields[i].getCacheUiName())==null)) {
					SearchField[] csfa=app.layer.layer4.getSearchModule().getSearchFields(app.session,new String[] {fields[i].getUiName()},null,this.event);
					if (debug) log("Adding '"+fields[i].getCacheUiName()+"' to cache");
					globalValues.put(fields[i].getCacheUiName(),csfa[0].getSearchObjects());
					globalValues.put(fields[i].getUiName(),csfa[0].getSearchObjects());
				} else {
					if (fields[i].getSearchType()==5) {
						SearchField[] csfa=app.layer.layer4.getSearchModule().getSearchFields(app.session,new String[] {fields[i].getUiName()},null,this.event);
						values.put(fields[i].getCacheUiName(),csfa[0].getSearchObjects());
					}
				}
			}
			// New criteria share the selectedValues, values and globalValues maps with this panel.
			this.criterias[i] = new DocumentDataCriteria(fields[i],selectedValues,values,globalValues,this.event,this.app,this.allString);
		}

		JComponent l,c=null;
		l=this.criterias[i].getLabel();
		if (this.event==1) {
			c=this.criterias[i].getCleaner();
		}

		JComponent e = this.criterias[i].getEditor();
		boolean visible = true;
		if (criterias[i].field!=null) {
			// A hidden custom field gets no row but keeps its criterion, so it still counts in
			// getColumns, getCriterias and getCustomValues.
			if ((CustomSearchField.class.isAssignableFrom(criterias[i].field.getClass()))&&(((CustomSearchField)criterias[i].field).isHidden())) {
				visible=false;
			} else {
				if ((rvpSecondary != null) && (criterias[i].field.isPrimary())){
					rvpSecondary.add(l);
					if (this.event==1) {
						rvpSecondary.add(c);
					}
					rvpSecondary.add(e);
				}else{
					add(l);
					if (this.event==1) {
						add(c);
					}
					add(e);
				}
				switch (this.event) {
				case 2: {
					l.setEnabled(true);
					e.setEnabled(true);
					break;
				}
				case 14: {
					l.setEnabled(false);
					e.setEnabled(false);
					break;
				}
				default: {

				}
				}
			}
		}

		}catch (Exception e){e.printStackTrace();}
	}

	revalidate();
	repaint();
	if(rvpSecondary != null){		
		rvpSecondary.revalidate();
		rvpSecondary.repaint();
	}
	// Listeners are attached only after every row exists.
	for (int i=0;(this.fields != null) && (i<this.fields.length);i++) {
		try {
			this.criterias[i].setActionListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

} //make visible

/**
 * Clears both layouts and both panels, then frees each criterion. Each step catches its own
 * exceptions, so one failure does not stop the rest.
 */
public synchronized void removeAll() {
	try {
		if (debug) System.out.println("[DocumentDataPanel] removeAll");
		this.rtl.removeAll();
		this.rtlSecondary.removeAll();
		super.removeAll();
		rvpSecondary.removeAll();
	} catch (Exception e) {
		System.out.println("info: RemoveAll throws "+e);
		e.printStackTrace();
	}
		try {
			for (int i=0;(criterias!=null) && (i<this.criterias.length);i++) {
				if (this.criterias[i]!=null)
					try {this.criterias[i].free();} catch (Exception e2) {System.out.println("info: RemoveAll #"+i+" throws "+e2);e2.printStackTrace();}
			}
		} catch (Exception e) {
			System.out.println("info: RemoveAll criterias throws "+e);
			e.printStackTrace();
		}
}


public void clearSelections() {
	selectedValues.clear();
}

/**
 * While clearing is set, the events each criterion fires are ignored. One event with a null
 * command is sent at the end, so added fields are merged once and appended.
 */
public void clear() {
	clearing=true;
	this.selectedValues.clear();
	if (this.fields==null) {
		clearing=false;
		return;
	} else {
		for (int i=0;i<fields.length;i++) {
			long l = System.currentTimeMillis();
			criterias[i].clear();
			if (this.debug) System.out.println("[DocumentDataPanel] "+fields[i].getUiName()+" cleared in "+(System.currentTimeMillis()-l)+"ms");
		}
	}
	clearing=false;
	actionPerformed(new ActionEvent(this,0,null));
}

/**
 * An array-valued criterion repeats its column once per element, so the result lines up with
 * getCriterias. For example, column X with {"a","b"} gives columns [X, X] and criteria ["a","b"].
 * Returns null if an exception occurs.
 */
public String[] getColumns() {
	try {
		Vector vecL = new Vector();
		if (this.fields==null) {
			return new String[0];
		} else {
			for (int i=0;i<fields.length;i++) {
				Object o = this.criterias[i].getCriteria();
				if ((o!=null) && (o.getClass().isArray())) {
					Object[] oa = (Object[])o;
					for (int j=0;j<oa.length;j++) {
						vecL.add(criterias[i].getColumn());
						if (debug) System.out.println("[Column] oa["+j+"] '"+criterias[i].getColumn()+"'");
					}
				} else {
					vecL.add(criterias[i].getColumn());
					if (debug) System.out.println("[Column] '"+criterias[i].getColumn()+"' "+criterias[i].getColumn().getClass());
				}
			}
		}
		String[] retL = new String[vecL.size()];
		for (int i=0;i<retL.length;i++) {
			retL[i]=""+vecL.elementAt(i);
		}
		return retL;
	} catch (Exception e) {
		if (debug) e.printStackTrace();
		return null;
	}
}

/**
 * Every value is turned into a String, and a null criterion becomes "*", so both arrays have the
 * same length. Returns null when not alive or when an exception occurs.
 */
public Object[] getCriterias() {
	if ( !alive )
		return null;

	try {
		Vector vecC = new Vector();
		if (this.fields==null) {
			return new Object[0];
		} else {
			for (int i=0;i<this.fields.length;i++) {
				Object o = this.criterias[i].getCriteria();
				if (o==null)  o="*";
				if (o.getClass().isArray()) {
					Object[] oa = (Object[])o;
					for (int j=0;j<oa.length;j++) {
						vecC.add(oa[j]);
						if (debug) System.out.println("[Criteria] oa["+j+"] '"+oa[j]+"'");
					}
				} else {
					vecC.add(o);
					if (debug) System.out.println("[Criteria] '"+o+"' "+o.getClass());
				}
			}
		}
		Object[] retC = new Object[vecC.size()];
		for (int i=0;i<retC.length;i++) {
			retC[i]=""+vecC.elementAt(i);
		}
		return retC;
	} catch (Exception e) {
		if (debug) e.printStackTrace();
		return null;
	}
}

/**
 * After storing the names and values, reloads the fields for the same bookmark.
 */
public void storeFields(String[] names,String[] values) {

	if ( !alive )
		return;

	try {
		app.layer.layer4.getSearchModule().storeSearchConditions(app.session,this.bookmarkName,names,values);
	} catch (Exception e) {e.printStackTrace();}
	this.setBookmarkName(this.bookmarkName);
}

public void typeChanged(TypeEvent te) {

	if ( !alive )
		return;

	switch(this.event) {
	default:{
	if (te!=null) {
		this.typePath=te.getTypePath();
		this.wasnull=false;
		this.setBookmarkName(this.bookmarkName);
	} else {
		// A null event only sets the flag; the fields are not reloaded until the next call to
		// setBookmarkName.
		this.wasnull = true;
	}
	}
	}
} // type changed

public void storeConditions(Object[] crit)  {

	if ( !alive )
		return;

	// saa[0] is stored as the names and saa[1] as the values.
	String[][] saa = SearchController.getSearchCriterias(this.getColumns(),crit);
	try {
		app.layer.layer4.getSearchModule().storeSearchConditions(this.app.session,this.bookmarkName,saa[0],saa[1]);
	} catch (Exception e) {
		e.printStackTrace();
	}
} // store conditions

/**
 * Changes the bookmark without calling setBookmarkName, so the panel is neither reloaded nor
 * cleared.
 */
public void storeConditions(String bookmarkName) {
	this.bookmarkName = bookmarkName;
	this.storeConditions();
}

public void storeConditions()  {
	this.storeConditions(getCriterias());
}

/**
 * Turns the panel alive and reloads the current bookmark from scratch. All reuse of old criteria
 * is lost because criterias is set to null.
 */
public void reconstruct() {
	if (debug) {
		System.out.println("-------------------------");
		System.out.println("- r e c o n s t r u c t -");
		System.out.println("-------------------------");
	}

	alive = true;

	wasnull = false;
	fields = null;
	criterias = null;
	rtl.removeAll();
	rtlSecondary.removeAll();
	this.columnsChanged();
}

public void columnsChanged() {
	if ( alive )
		setBookmarkName(this.bookmarkName);
}

public String getName() {
	return bookmarkName;
}

public void setActionListener(ActionListener listener) {
	this.listener = listener;
}

public static void log(String s) {
	System.out.println("[DDP] "+s);
}

/**
 * Compares UI names position by position with case-sensitive equals. Both arrays must be non-null.
 */
private static boolean eq (SearchField[] sfa1, SearchField[] sfa2, boolean debug) {
	boolean are=true;
	if (sfa1.length==sfa2.length) {
		if (debug) log("fields length match, testing elements");
		for (int i=0;i<sfa1.length;i++) {
			if (!sfa1[i].getUiName().equals(sfa2[i].getUiName())) {
				if (debug) log("fields mismatch");
				are = false;
				break;
			}
		}
		if (are && debug) log("fields match");
	} else {
		if (debug) log("fields length mismatch ("+sfa1.length+"!="+sfa2.length+")");
		are=false;
	}
	return are;
}

public void actionPerformed(ActionEvent e) {
	doUpdateIfNeeded(e);
}

public void doUpdateIfNeeded(ActionEvent e) {
	if ( !alive )
		return;

	if ( clearing )
		return;

	// Only a null event reaches the outer listener; events that are not null are handled here.
	if (e==null) {
		if (listener!=null) {
			listener.actionPerformed(e);
		}
		return;
	}

	try {

	if (fields==null) {
		fields = new SearchField[0];
	}
	SearchField[] fieldsOld = fields;
	// The added fields depend on the custom values currently entered, so picking a value can bring
	// in further fields.
	SearchField[] fieldsNew = app.layer.layer4.getSearchModule().getAddedFields(app.session,getCustomValues(),event);
	if (debug) log("new field count: "+(fieldsNew!=null?""+fieldsNew.length:null));
	updatePanel(e,fieldsNew);

	// If the merge changed the names, the panel is rebuilt and the same event is processed again.
	// This repeats until a pass leaves the field names unchanged.
	if (!eq(this.fields,fieldsOld,debug)) {
		if (debug) log("fields were changed in updatePanel");
		makeVisible();
		if (e!=null) {
			doUpdateIfNeeded(e);
		}
	} else {
		if (debug) log("fields were NOT changed in updatePanel");
	}

	} catch (Exception ex) {ex.printStackTrace();}

}

/**
 * Keeps the current order, drops fields that are no longer in the original-plus-new list, and
 * inserts the added ones after the field named by the action command, or at the end when there is
 * no command. For example, with fields [A, B, N1], original [A, B], new [N2] and command "A", the
 * result is [A, N2, B].
 */
public void updatePanel(ActionEvent e,SearchField[] newFields) {
try {

	if ( !alive )
		return;

	if (newFields!=null) {

		int olen = 0;
		if (fieldsOriginal!=null) {
			olen = fieldsOriginal.length;
		}
		SearchField[] tmp=new SearchField[olen+newFields.length];
		//copy elements to new array
		System.arraycopy(fieldsOriginal,0,tmp,0,fieldsOriginal.length);
		System.arraycopy(newFields,0,tmp,fieldsOriginal.length,newFields.length);
		//construct vectors for easier manipulation
		Vector sftmp,sfold,sfnew,sfdel,sfadd;
		sftmp=new Vector();
		sfold=new Vector();
		sfnew=new Vector();
		sfdel=new Vector();
		sfadd=new Vector();
		for (int i=0;i<fields.length;i++) {
			sftmp.add(fields[i]);
		}
		for (int i=0;i<fields.length;i++) {
			sfold.add(fields[i]);
		}
		for (int i=0;i<tmp.length;i++) {
			sfnew.add(tmp[i]);
		}
		// find which elements were deleted
		for (int i=0;i<sfold.size();i++) {
			// Membership is tested with Vector.contains, which compares with SearchField.equals.
			if (!sfnew.contains(sfold.elementAt(i))) {
				sfdel.add(sfold.elementAt(i));
			}
		}
		// find which elements were added
		for (int i=0;i<sfnew.size();i++) {
			if (!sfold.contains(sfnew.elementAt(i))) {
				sfadd.add(sfnew.elementAt(i));
			}
		}
		// remove deleted fields
		for (int i=0;i<sfdel.size();i++) {
			sftmp.remove(sfdel.elementAt(i));
		}

		String uiname = (e==null)?null:e.getActionCommand();
		if ((uiname==null) || (uiname.equals(""))) {
			// add rest to the end
			for (int i=0;i<sfadd.size();i++) {
				sftmp.add(sfadd.elementAt(i));
			}
		} else {
			// find the position
			int ix;
			for (ix=0;ix<sftmp.size();ix++) {
				if (((SearchField)sftmp.elementAt(ix)).getUiName().equalsIgnoreCase(uiname)) {
					break;
				}
			}
			// add from that position
			if (ix==sftmp.size()) ix--;
			for (int i=0;i<sfadd.size();i++) {
				sftmp.add(ix+i+1,sfadd.elementAt(i));
			}
		}

		tmp = new SearchField[sftmp.size()];
		for (int i=0;i<sftmp.size();i++) {
			tmp[i]=(SearchField)sftmp.elementAt(i);
		}
		fields = tmp;
		for (int i=0;i<fields.length;i++) {
			if (debug) System.out.println("Field["+i+"]: '"+fields[i].getUiName()+"'");
		}
		if (debug) System.out.println("Make visible");

	}
} catch (Exception e2) {e2.printStackTrace();}
}

/**
 * Gathers the CustomValue entries from every criterion, flattening arrays and skipping null, empty
 * and "*" entries. Returns null when no fields are loaded.
 */
private CustomValue[] getCustomValues() {
	if (fields==null) {
		return null;
	}
	Vector vec = new Vector();
	Object o,oa[];
	for (int i=0;i<fields.length;i++) {
		if (criterias[i]!=null) {
			o = criterias[i].getCriteria();
			oa = null;
			if ((o!=null) && (o.getClass().isArray())) {
				oa = (Object[])o;
			} else {
				oa = new Object[]{o};
			}
			for (int j=0;j<oa.length;j++) {
				if ((oa[j]!=null) && (CustomValue.class.isAssignableFrom(oa[j].getClass())) &&
				(oa[j].toString().length()!=0) && (!oa[j].toString().equals("*"))) {
					vec.add(oa[j]);
				}
			}
		}
	}
	CustomValue[] cva = new CustomValue[vec.size()];
	for (int i=0;i<cva.length;i++) {
		cva[i]=(CustomValue)vec.elementAt(i);
		if (debug) System.out.println("Selected fields #"+i+": '"+cva[i]+"'");
	}
	return cva;
}

public boolean isAnd() {
	return true;
}

} //class
