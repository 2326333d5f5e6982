package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.DataAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.DataAdminListener;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * This admin handles adding, removing, and modifying user defined data. 
 */
public class DataAdmin {

	public static final int NO_ERROR=0;
	public static final int DATA_EXISTS=1;
	public static final int DATA_DOES_NOT_EXIST=2;
	public static final int EXECUTE_UPDATE_FAILED=3;
	public static final int GET_NEXT_KEY_FAILED=4;
	public static final int INVALID_DATA_NAME=6;
	public static final int DATA_IS_IN_USE=7;
	public static final int PERMISSION_DENIED=10;
	public static final int DATA_VALUES_IN_USE=11;
	public static final int PERMISSION_EDIT_ATTRIBUTES=12;
	public static final int PERMISSION_EDIT_VALUES=13;
	public static final int DATA_ASSIGNED_TO_DOCUMENT=14;
	
	protected AdminController adminCtl;
	protected Hashtable hashByName;
	protected Vector vectDatas;
	protected Vector vectDeleted;
	protected Vector listeners;
	protected int errno;
	
	private Application application;

	/**
	 * One data definition held in memory. The current attribute values sit beside a copy of the
	 * values last loaded or committed, and isModified compares the two. The action records a
	 * pending create or delete.
	 */
	protected class DataDef { 
		
		public static final int ACTION_NONE=0;
		public static final int ACTION_CREATE=1;
		public static final int ACTION_DELETE=2;
		
		private int action;
		private int dataKey;
		private String dataLabel;
		private String dataType;
		private String dataFormat;
		private String dataValues;
		private String dataDefault;
		private String tbName;
		private boolean visible;
		private boolean required;
		private boolean searchable;
		private boolean restricted;
		private String viewGroups;
		private String editGroups;
		private Hashtable extraDatas;
		private boolean primary;
		private boolean multiselect;
		private boolean sorted;

		private String origDataLabel;
		private String origDataType;
		private String origDataFormat;
		private String origDataValues;
		private String origDataDefault;
		private String origTBName;
		private boolean origVisible;
		private boolean origRequired;
		private boolean origSearchable;
		private boolean origRestricted;
		private String origViewGroups;
		private String origEditGroups;
		private Hashtable origExtraDatas;
		private boolean origPrimary;
		private boolean origMultiselect;
		private boolean origSorted;

		private Vector dataValueModifications;
		private String[] prevModification;
		
		/**
		 * A new, uncommitted data: key -1, type "String", visible and searchable, everything else
		 * empty or false.
		 */
		public DataDef(int action,String dataLabel,String identifier) {
			this(action,-1,dataLabel,"String","","","",identifier,
					true,false,true,false,"","",false,false,false);
		}

		public DataDef(int action,int dataKey,String dataLabel,String dataType,String dataFormat,String dataValues,String dataDefault,String tbName, 
				boolean visible,boolean required,boolean searchable,boolean restricted,String viewGroups,String editGroups,boolean primary,
				boolean multiselect,boolean sorted) {
			this.action=action;
			this.dataKey=dataKey;
			this.dataLabel=dataLabel;
			this.dataType=dataType;
			this.dataFormat=dataFormat;
			this.dataValues=dataValues;
			this.dataDefault=dataDefault;
			this.tbName=tbName;
			this.visible=visible;
			this.required=required;
			this.searchable=searchable;
			this.restricted=restricted;
			this.viewGroups=viewGroups;
			this.editGroups=editGroups;
			this.extraDatas=new Hashtable();
			this.primary=primary;
			this.multiselect=multiselect;
			this.sorted=sorted;

			this.origDataLabel=dataLabel;
			this.origDataType=dataType;
			this.origDataFormat=dataFormat;
			this.origDataValues=dataValues;
			this.origDataDefault=dataDefault;
			this.origTBName=tbName;
			this.origVisible=visible;
			this.origRequired=required;
			this.origSearchable=searchable;
			this.origRestricted=restricted;
			this.origViewGroups=viewGroups;
			this.origEditGroups=editGroups;
			this.origExtraDatas=new Hashtable();
			this.origPrimary=primary;
			this.origMultiselect=multiselect;
			this.origSorted=sorted;

			this.dataValueModifications=new Vector();
		}

		public int getKey() { return dataKey; }
		public String getLabel() { return dataLabel; }
		public String getType() { return dataType; }
		public String getFormat() { return dataFormat; }
		public String getValues() { return dataValues; }
		public String getDefault() { return dataDefault; }
		public String getTBName() { return tbName; }
		public boolean getVisible() { return visible; }
		public boolean getRequired() { return required; }
		public boolean getSearchable() { return searchable; }
		public boolean getRestricted() { return restricted; }
		public String getViewGroups() { return viewGroups; }
		public String getEditGroups() { return editGroups; }
		public boolean getPrimary() { return primary; }
		public boolean getMultiselect() { return multiselect; }
		public boolean getSorted() { return sorted; }

		public void setLabel(String dataLabel) { this.dataLabel=dataLabel; }
		public void setType(String dataType) { this.dataType=dataType; }
		public void setFormat(String dataFormat) { this.dataFormat=dataFormat; }
		public void setValues(String dataValues) { this.dataValues=dataValues; }
		/**
		 * Folds chained renames into one. For example, ["a","b"] followed by ["b","c"] becomes a
		 * single ["a","c"] by overwriting the stored array's new value in place. Only the most
		 * recent entry is compared, so ["a","b"], ["x","y"], ["b","c"] stays as three entries.
		 * Each array needs at least two elements, and the stored new value must be non-null.
		 */
		public void modifyValue(String[] modification) { 
			if (prevModification!=null && dataValueModifications.size()>0 && prevModification[1].equals(modification[0])) {
				prevModification[1]=modification[1];
			} else {
				dataValueModifications.add(modification); 
				prevModification=modification;
			}
		}
		public void setDefault(String dataDefault) { this.dataDefault=dataDefault; }
		public void setTBName(String tbName) { this.tbName=tbName; }
		public void setVisible(boolean visible) { this.visible=visible; }
		public void setRequired(boolean required) { this.required=required; }
		public void setSearchable(boolean searchable) { this.searchable=searchable; }
		public void setRestricted(boolean restricted) { this.restricted=restricted; }
		public void setViewGroups(String viewGroups) { this.viewGroups=viewGroups; }
		public void setEditGroups(String editGroups) { this.editGroups=editGroups; }
		public void setPrimary(boolean primary) { this.primary=primary; }
		public void setMultiselect(boolean multiselect) { this.multiselect=multiselect; }
		public void setSorted(boolean sorted) { this.sorted=sorted; }

		/**
		 * With origData set, the label is also added to a separate vector in origExtraDatas.
		 * Loaded associations therefore start out equal on both sides and do not count as
		 * modifications.
		 */
		public void addExtraData(String dataValue,String dataLabel,boolean origData) {
			Vector datas=(Vector)extraDatas.get(dataValue);
			if (datas==null) {
				datas=new Vector();
				extraDatas.put(dataValue,datas);
			}
			datas.add(dataLabel);
			if (origData) {
				datas=(Vector)origExtraDatas.get(dataValue);
				if (datas==null) {
					datas=new Vector();
					origExtraDatas.put(dataValue,datas);
				}
				datas.add(dataLabel);
			}
		}
		/**
		 * Clears and refills the existing vector in place instead of replacing it. An empty list
		 * leaves an empty vector under dataValue rather than removing the key.
		 */
		public void setExtraDatas(String dataValue,Vector extraDatas) {
			Vector datas=(Vector)this.extraDatas.get(dataValue);
			if (datas==null) {
				datas=new Vector();
				this.extraDatas.put(dataValue,datas);
			} else {
				datas.removeAllElements();
			}
			datas.addAll(extraDatas);
		}
		/**
		 * Returns a copy, so callers cannot change the stored list. An unknown value gives an
		 * empty vector, never null.
		 */
		public Vector getExtraDatas(String dataValue) {
			Vector datas=(Vector)extraDatas.get(dataValue);
			return (datas!=null)?new Vector(datas):new Vector();
		}

		/**
		 * Keys are turned into strings and each vector is copied through getExtraDatas.
		 */
		public Hashtable getExtraDatasHash() {
			Hashtable ret=new Hashtable();
			Enumeration enume=extraDatas.keys();
			while(enume.hasMoreElements()) {
				String key=""+ enume.nextElement();
				ret.put(key,getExtraDatas(key));
			}
			return ret;
		}
		/**
		 * Hashtable's copy constructor copies only the map, so the vectors inside stay the
		 * caller's objects.
		 */
		public void setExtraDatasHash(Hashtable datas) {
			this.extraDatas = new Hashtable(datas);
		}

		public boolean isCreated() { return (action==ACTION_CREATE); }
		public boolean isDeleted() { return (action==ACTION_DELETE); }
		/**
		 * Only the def's own attributes are compared here. A null current value never counts as a
		 * change. Extra datas and recorded value renames are checked separately.
		 */
		public boolean isModified() {
			if (action!=ACTION_NONE) return true;
			if (dataLabel!=null && !dataLabel.equals(origDataLabel)) return true;
			if (dataType!=null && !dataType.equals(origDataType)) return true;
			if (dataFormat!=null && !dataFormat.equals(origDataFormat)) return true;
			if (dataValues!=null && !dataValues.equals(origDataValues)) return true;
			if (dataDefault!=null && !dataDefault.equals(origDataDefault)) return true;
			if (tbName!=null && !tbName.equals(origTBName)) return true;
			if (viewGroups!=null && !viewGroups.equals(origViewGroups)) return true;
			if (editGroups!=null && !editGroups.equals(origEditGroups)) return true;
			return (visible!=origVisible || 
					searchable!=origSearchable || 
					restricted!=origRestricted || 
					required!=origRequired || 
					primary!=origPrimary || 
					multiselect!=origMultiselect || 
					sorted!=origSorted);
		}
		/**
		 * Renames recorded on a data that is still being created are never applied to documents.
		 */
		public boolean isDataValuesModified() {
			return (action!=ACTION_CREATE && dataValueModifications.size()>0);
		}
		/**
		 * Hashtable equality compares the keys and the Vector contents. A key whose vector was
		 * emptied still counts as different from a map without that key.
		 */
		public boolean isExtraDatasModified() {
			return (!extraDatas.equals(origExtraDatas));
		}

		/**
		 * Draws a fresh key from sequence 11 on every call. Because the action stays ACTION_CREATE
		 * until postcommit, a retried commit allocates another key. The key is stored before the
		 * insert, so it stays set even if the insert fails.
		 */
		public boolean create() { 
			// 11 is the DataDef key sequence
			dataKey = adminCtl.getNextSequenceValue(11);
			if (dataKey==-1) {
				errno = GET_NEXT_KEY_FAILED;
				return false;
			}
			return createData(dataKey,dataLabel,dataType,dataFormat,dataValues,dataDefault,tbName,visible,searchable,required,restricted,viewGroups,editGroups,primary,multiselect,sorted);
		}
		public boolean delete() {
			return deleteData(dataKey);
		}
		public boolean modify() {
			return modifyData(dataKey,dataLabel,dataType,dataFormat,dataValues,dataDefault,tbName,visible,searchable,required,restricted,viewGroups,editGroups,primary,multiselect,sorted);
		}

		public boolean modifyDataValues() {
			for(int i=0;i<dataValueModifications.size();i++) {
				String[] modification=(String[])dataValueModifications.get(i);
				if (!setDocumentDatas(dataKey,modification)) return false;
			}
			return true;
		}
		/**
		 * When any associations were loaded or committed before, all ValueData rows for this key
		 * are deleted and every current association is re-inserted. Labels no longer in hashByName
		 * are skipped silently. An extra data that is created later in the same commit loop still
		 * has key -1 when it is read here.
		 */
		public boolean modifyExtraDatas() {
			if (origExtraDatas.size()>0) {
				if (!deleteDataValues(dataKey)) return false;
			}
			if (extraDatas.size()>0) {
				Iterator i=extraDatas.entrySet().iterator();
				while(i.hasNext()) {
					Map.Entry e=(Map.Entry)i.next();
					String dataValue=(String)e.getKey();
					Vector extraDatas=(Vector)e.getValue();
					for(int dn=0;dn<extraDatas.size();dn++) {
						String extraDataLabel=(String)extraDatas.elementAt(dn);
						DataDef extraData=(DataDef)hashByName.get(extraDataLabel);
						if (extraData!=null) {
							if (!addDataValue(dataKey,dataValue,extraData.getKey())) return false;
						}
					}
				}
			}
			return true;
		}
		/**
		 * Makes the current state the new baseline and clears the action, so a later commit
		 * neither creates this data again nor repeats its value renames.
		 */
		public void postcommit() {
			action = ACTION_NONE;
			origDataLabel=dataLabel;
			origDataType=dataType;
			origDataFormat=dataFormat;
			origDataValues=dataValues;
			origDataDefault=dataDefault;
			origTBName=tbName;
			origVisible=visible;
			origRequired=required;
			origSearchable=searchable;
			origRestricted=restricted;
			origViewGroups=viewGroups;
			origEditGroups=editGroups;
			origExtraDatas=getExtraDatasHash();
			origPrimary=primary;
			origMultiselect=multiselect;
			origSorted=sorted;
			dataValueModifications.clear();
		}
		/**
		 * Discards every uncommitted change, including the pending create or delete action and
		 * recorded renames.
		 */
		public void restoreOriginal() {
			action = ACTION_NONE;
			dataLabel=origDataLabel;
			dataType=origDataType;
			dataFormat=origDataFormat;
			dataValues=origDataValues;
			dataDefault=origDataDefault;
			tbName=origTBName;
			visible=origVisible;
			required=origRequired;
			searchable=origSearchable;
			restricted=origRestricted;
			viewGroups=origViewGroups;
			editGroups=origEditGroups;
			extraDatas=new Hashtable(origExtraDatas);
			primary=origPrimary;
			multiselect=origMultiselect;
			sorted=origSorted;
			dataValueModifications.clear();
		}

		public String toString() {
			return dataLabel + " " + dataType + " " + dataFormat + " " + dataValues + "  " + tbName + " "
					+ viewGroups + " " + editGroups + (visible ? " vibile " : "") + (required ? " required " : "")
					+ (searchable ? " searchable " : "") + (restricted ? " restricted " : "") + (primary ? " primary " : "")
					+ (multiselect ? " multiselect " : "") + (sorted ? " sorted " : "");				
		}
	}
	
	/**
	 * Creates a new data admin and loads the data definitions and their extra datas.
	 * @param adminCtl the admin controller to use.
	 */
	@SuppressWarnings("deprecation")
	public DataAdmin(AdminController adminCtl,Vector listeners, Application application) {
		// The listener vector is the caller's object, and add/removeDataAdminListener change it
		// for the caller too.
		this.setAdminController(adminCtl);
		this.hashByName = new Hashtable();
		this.vectDatas = new Vector();
		this.vectDeleted = new Vector();
		this.listeners = listeners;
		this.errno = NO_ERROR;
		this.application = application;
		// Columns are read by position, so this order must match the SELECT in getDataDefs. Column
		// 0 must come back as an Integer.
		DataObject[] records = getDataDefs();
		for(int i=0;i<records.length;i++) {
			int col=0;
			int dataKey = ((Integer)records[i].getCol(col++)).intValue();
			String dataLabel = (String)records[i].getCol(col++);
			String dataType = (String)records[i].getCol(col++);
			String dataFormat=(String)records[i].getCol(col++);
			String dataValues = (String)records[i].getCol(col++);
			String dataDefault = (String)records[i].getCol(col++);
			String tbName = (String)records[i].getCol(col++);
			boolean visible=SQLStringFilter.getBoolean(records[i].getCol(col++));
			boolean required=SQLStringFilter.getBoolean(records[i].getCol(col++));
			boolean searchable=SQLStringFilter.getBoolean(records[i].getCol(col++));
			boolean restricted=SQLStringFilter.getBoolean(records[i].getCol(col++));
			String viewGroups = (String)records[i].getCol(col++);
			String editGroups = (String)records[i].getCol(col++);
			boolean primary=SQLStringFilter.getBoolean(records[i].getCol(col++));
			boolean multiselect=SQLStringFilter.getBoolean(records[i].getCol(col++));
			boolean sorted=SQLStringFilter.getBoolean(records[i].getCol(col++));
			
			// Only these string columns are turned from null into "". Label, type and format can
			// stay null.
			if (dataValues==null) dataValues="";
			if (dataDefault==null) dataDefault="";
			if (tbName==null) tbName="";
			if (viewGroups==null) viewGroups="";
			if (editGroups==null) editGroups="";
			
			DataDef data = new DataDef(DataDef.ACTION_NONE,dataKey,dataLabel,dataType,dataFormat,dataValues,dataDefault,tbName, 
					visible,required,searchable,restricted,viewGroups,editGroups,primary,multiselect,sorted);
			// hashByName and vectDatas always hold the same DataDef objects. The hash is keyed by
			// the current label, and the vector keeps load and creation order.
			hashByName.put(dataLabel,data);
			vectDatas.add(data);
		}
		// Left outer joins give null labels for ValueData rows whose DataDef rows are missing.
		// Such rows are skipped.
		records = getValueDatas();
		for(int i=0;i<records.length;i++) {
			int col=0;
			String dataLabel = (String)records[i].getCol(col++);
			String dataValue = (String)records[i].getCol(col++);
			String extraDataLabel = (String)records[i].getCol(col++);
			if (dataLabel!=null && dataValue!=null && extraDataLabel!=null) {
				// This goes through the value-edit permission check, so without that permission no
				// associations are loaded. Passing true records them as original.
				addDataToData(dataLabel,dataValue,extraDataLabel,true);
			}
		}
	}

	/**
	 * Sets the admin controller to use.
	 * @param adminCtl the admin controller to use.
	 */
	protected void setAdminController(AdminController adminCtl) { 
		this.adminCtl=adminCtl; 
	}

	/**
	 * Creates a data.<br>
	 * The admin must have {@link #PERMISSION_EDIT_ATTRIBUTES} to perform this action.
	 * @param source the source firing the event.
	 * @param dataLabel the label of the data.
	 * @param identifier the identifier for the data.
	 * @return true if the data was created, false if not.
	 * @see com.sytaza.app.dms.layers.layer5.admin.logic.event.DataAdminEvent
	 */
	public boolean createData(Object source,String dataLabel,String identifier) {
		// The permission check ignores the data name, so null is passed.
		errno=NO_ERROR;
		// check permission
		if (!checkPermission(null,PERMISSION_EDIT_ATTRIBUTES)) {
			errno=PERMISSION_DENIED;
			return false;
		}
		// check if identifier already exists
		if (tbNameExists(identifier)) {
			System.out.println("[DataAdmin] TBName "+identifier+" exists");
			errno = DATA_EXISTS;
			return false;
		}
		// check if data label already exists
		if (hashByName.get(dataLabel)!=null) {
			System.out.println("[DataAdmin] Data label "+dataLabel+" exists");
			errno = DATA_EXISTS;
			return false;
		}
		// create the data def (doesn't exist in the DB yet)
		DataDef data = new DataDef(DataDef.ACTION_CREATE,dataLabel,identifier);
		hashByName.put(dataLabel,data);
		vectDatas.add(data);
		// fire "data added" event
		fireDataAdminEvent(new DataAdminEvent(source,DataAdminEvent.DATA_ADDED,dataLabel));
		return true;
	}

	/**
	 * Removes a data definition.<br>
	 * The admin must have {@link #PERMISSION_EDIT_ATTRIBUTES} to perform this action.
	 * @param source the source firing the event.
	 * @param dataLabel the label of the data to remove.
	 * @return true if the data was removed, false if not.
	 * @see com.sytaza.app.dms.layers.layer5.admin.logic.event.DataAdminEvent
	 */
	public boolean removeData(Object source,String dataLabel) {
		// check permission
		if (!checkPermission(dataLabel,PERMISSION_EDIT_ATTRIBUTES)) {
			errno=PERMISSION_DENIED;
			return false;
		}
		// make sure data ID exists
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		// is the data in use by any document?
		if (adminCtl.isDataInUse(dataLabel)) {
			errno = DATA_IS_IN_USE;
			return false;
		}
		// is the data assigned to an object?
		if (adminCtl.isDataAssignedToObject(dataLabel)) {
			errno = DATA_ASSIGNED_TO_DOCUMENT;
			return false;
		}
		// remove from internal structures (if it exists in the DB, it won't after the next commit)
		hashByName.remove(dataLabel);
		vectDatas.remove(data);
		// A data created and removed before any commit is simply dropped. Only data that exists in
		// the database is queued for deletion.
		if (!data.isCreated()) vectDeleted.add(data);
		// fire "data removed" event
		fireDataAdminEvent(new DataAdminEvent(source,DataAdminEvent.DATA_REMOVED,dataLabel));
		return true;
	}
	
	/**
	 * Associates a data with the data values of another.<br>
	 * The admin must have {@link #PERMISSION_EDIT_VALUES} to perform this action.
	 * @param dataLabel the label of the data the data will be associated with.
	 * @param dataValue the value of the primary data used to access <code>extraDataLabel</code>.
	 * @param extraDataLabel the label of the data to associate with <code>dataLabel</code>.
	 * @param origData whether to store in the original list as well.
	 * @return true if the data value is added, false if not.
	 */
	protected boolean addDataToData(String dataLabel,String dataValue,String extraDataLabel,boolean origData) {
		// check permission
		if (!checkPermission(dataLabel,PERMISSION_EDIT_VALUES)) {
			errno=PERMISSION_DENIED;
			return false;
		}
		// make sure data ID exists
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		// add the extra data to the data structure
		data.addExtraData(dataValue,extraDataLabel,origData);
		return true;
	}
	
	/**
	 * Returns a list of the names of the available data definitions.
	 * @return a list of the names of the available data definitions.
	 */
	public Vector getDataLabels() {
		Vector dataNames = new Vector();
		for(int i=0;i<vectDatas.size();i++) dataNames.add(((DataDef)vectDatas.elementAt(i)).getLabel());
		return dataNames;
	}

	/**
	 * Returns the number of data definitions.
	 * @return the number of data definitions.
	 */
	public int getNumberOfDatas() {
		return vectDatas.size();
	}

	/**
	 * Returns the label of the data at the given index.
	 * @param index the index of the data.
	 * @return the label of the data at the given index.
	 */
	public String getDataLabel(int index) {
		return ((DataDef)vectDatas.elementAt(index)).getLabel();
	}

	/**
	 * Returns the data names in an array.
	 * @return the data names in an array.
	 */
	public String[] getDataNameArray() {
		String[] array = new String[vectDatas.size()];
		for(int i=0;i<vectDatas.size();i++) array[i]=getDataLabel(i);
		return array;
	}

	/**
	 * Returns the data keys in an array.
	 * @return the data keys in an array.
	 */
	public int[] getDataKeyArray() {
		int[] array = new int[vectDatas.size()];
		// Data not yet committed contribute key -1.
		for(int i=0;i<vectDatas.size();i++) array[i]=((DataDef)vectDatas.get(i)).dataKey;
		return array;
	}

	/**
	 * Returns the index of the data in the list of data.
	 * @param dataLabel the label of the data to return the index of.
	 * @return the index of the data in the list.
	 */
	public int getIndexOf(String dataLabel) {
		// errno is only set on failure and is not reset when the data is found.
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return -1;
		}
		return vectDatas.indexOf(data);
	}
	
	/**
	 * Returns the data ID of the given data.
	 * @param dataLabel the label of the data to return the ID of.
	 * @return the data ID of the given data.
	 */
	public int getDataKey(String dataLabel) {
		errno = NO_ERROR;
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return -1;
		}
		return data.getKey();
	}

	/**
	 * Returns the type of the given data.
	 * @param dataLabel the label of the data.
	 * @return the type of data.
	 */
	public String getType(String dataLabel) {
		errno = NO_ERROR;
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return null;
		}
		return data.getType();
	}

	/**
	 * Returns the format for the given data.
	 * @param dataLabel the name of the data to return the format for.
	 * @return the format for the given data.
	 */
	public String getFormat(String dataLabel) {
		errno = NO_ERROR;
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return null;
		}
		return data.getFormat();
	}
	
	/**
	 * Returns the possible values of the given data.
	 * @param dataLabel the label of the data.
	 * @return the possible values of the given data.
	 */
	public String getValues(String dataLabel) {
		errno = NO_ERROR;
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return null;
		}
		return data.getValues();
	}
	
	/**
	 * Returns the default value of the given data.
	 * @param dataLabel the label of the data.
	 * @return the default value of the given data.
	 */
	public String getDefault(String dataLabel) {
		errno = NO_ERROR;
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return null;
		}
		return data.getDefault();
	}
	
	/**
	 * Returns the identifier for the given data.
	 * @param dataLabel the label of the data.
	 * @return the identifier for the given data.
	 */
	public String getTBName(String dataLabel) {
		errno = NO_ERROR;
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return null;
		}
		return data.getTBName();
	}
	
	/**
	 * Checks whether TBName is already in use by another non-deleted data.
	 * @param str the identifier to check.
	 * @return true if TBName is already in use by another non-deleted data, false if not.
	 */
	public boolean tbNameExists(String str) {
		Enumeration enume = hashByName.elements();
		while(enume.hasMoreElements()) {
			DataDef data = (DataDef)enume.nextElement();
			if (data!=null && 
					data.getTBName()!=null && 
					data.getTBName().equals(str)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether the given data name already exists.
	 * @param name the data name to check.
	 * @return true if the data name exists, false if not.
	 */
	public boolean dataNameExists(String name) {
		return hashByName.get(name)!=null;
	}

	/**
	 * Returns whether the data is visible in window data panels or not.
	 * @param dataLabel the label of the data.
	 * @return whether the data is visible in window data panels or not.
	 */
	public boolean getVisible(String dataLabel) {
		errno = NO_ERROR;
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		return data.getVisible();
	}

	/**
	 * Returns whether the data is required or not.
	 * @param dataLabel the label of the data.
	 * @return whether the data is required or not.
	 */
	public boolean getRequired(String dataLabel) {
		errno = NO_ERROR;
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		return data.getRequired();
	}

	/**
	 * Returns whether the data is searchable in simple search mode or not.
	 * @param dataLabel the label of the data.
	 * @return whether the data is searchable in simple search mode or not.
	 */
	public boolean getSearchable(String dataLabel) {
		errno = NO_ERROR;
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		return data.getSearchable();
	}

	/**
	 * Returns whether the data is restricted to certain user groups or not.
	 * @return whether the data is restricted to certain user groups or not.
	 */
	public boolean getRestricted(String dataLabel) {
		errno = NO_ERROR;
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		return data.getRestricted();
	}

	/**
	 * Returns a comma seperated list of user group IDs that can view the data.
	 * @return a comma seperated list of user group IDs that can view the data.
	 */
	public String getViewGroups(String dataLabel) {
		errno = NO_ERROR;
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return null;
		}
		return data.getViewGroups();
	}

	/**
	 * Returns a comma seperated list of user group IDs that can edit the data.
	 * @param dataLabel the label of the data.
	 * @return a comma seperated list of user group IDs that can edit the data.
	 */
	public String getEditGroups(String dataLabel) {
		errno = NO_ERROR;
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return null;
		}
		return data.getEditGroups();
	}

	/**
	 * Returns the extra data labels associated with the data if the data contains the value <code>dataValue</code>.
	 * @param dataLabel the name of the data to obtain the associated extra datas from.
	 * @param dataValue the data value contained by <code>dataLabel</code> used to access <code>extraDataLabel</code>.
	 * @return the extra data labels associated with the data if the data contains the value <code>dataValue</code>.
	 */
	public Vector getExtraDatas(String dataLabel,String dataValue) {
		errno = NO_ERROR;
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return null;
		}
		return data.getExtraDatas(dataValue);
	}

	/**
	 * returns true if the data is the primary descriptor for its class.
	 * @param dataLabel the label of the data to check it.
	 * @return true if the data is the primary descriptor for its class.
	 */
	public boolean getPrimary(String dataLabel) {
		errno = NO_ERROR;
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		return data.getPrimary();
	}
	
	/**
	 * Returns true if the combobox is multiselectable.
	 * @param dataLabel the name of the data to check multiselect.
	 * @return true if the combobox is multiselectable, false if not.
	 */		
	public boolean getMultiselect(String dataLabel) {
		errno = NO_ERROR;
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		return data.getMultiselect();
	}

	/**
	 * returns true if the data is sorted.
	 * @param dataLabel the label of the data to check it.
	 * @return true if the data is sorted.
	 */
	public boolean getSorted(String dataLabel) {
		errno = NO_ERROR;
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		return data.getSorted();
	}

	/**
	 * Returns the extra datas as a hash table where the keys are the data values, and the values are vectors of the labels of the associated datas.
	 * @param dataLabel the label of the data to return the extra datas hash values.
	 * @return the extra datas as a hash table, or null if the data does not exist.
	 */
	public Hashtable getExtraDatasHash(String dataLabel) {
		errno = NO_ERROR;
		DataDef def = (DataDef)hashByName.get(dataLabel);
		if (def==null) {
			errno = DATA_DOES_NOT_EXIST;
			return null;
		}
		return def.getExtraDatasHash();
	}

	/**
	 * Sets the data label of the given data.<br> 
	 * The admin must have {@link #PERMISSION_EDIT_ATTRIBUTES} to perform this action.
	 * @param source the source firing the event.
	 * @param dataLabel the old data label.
	 * @param newLabel the new data label.
	 * @return true if the data label change succeeded, false if not.
	 */
	public boolean setLabel(Object source, String dataLabel, String newLabel) {
		// Passing the same label returns true before any permission check. A null newLabel throws.
		errno = NO_ERROR;
		// has it changed?
		if (newLabel.equals(dataLabel)) return true;
		// check permission
		if (!checkPermission(dataLabel,PERMISSION_EDIT_ATTRIBUTES)) {
			errno=PERMISSION_DENIED;
			return false;
		}
		// reject empty names
		if (newLabel.trim().equals("")) {
			errno = INVALID_DATA_NAME;
			return false;
		}
		// make sure data ID exists
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		// check that the new data name does not already exist
		if (hashByName.get(newLabel)!=null) {
			errno = DATA_EXISTS;
			return false;
		}
		// change the label
		data.setLabel(newLabel);
		hashByName.remove(dataLabel);
		hashByName.put(newLabel,data);
		// fire "data changed" event
		fireDataAdminEvent(new DataAdminEvent(source,DataAdminEvent.DATA_CHANGED,dataLabel,newLabel));
		return true;
	}
	
	/**
	 * Sets the type of the given data.<br> 
	 * The admin must have {@link #PERMISSION_EDIT_ATTRIBUTES} to perform this action.
	 * @param source the source firing the event.
	 * @param dataLabel the label of the data.
	 * @param dataType the new type of data.
	 * @return true if the data type change succeeded, false if not.
	 */
	public boolean setType(Object source, String dataLabel, String dataType) {
		errno = NO_ERROR;
		// check permission
		if (!checkPermission(dataLabel,PERMISSION_EDIT_ATTRIBUTES)) {
			errno = PERMISSION_DENIED;
			return false;
		}
		// if the data currently has values, ask whether to change it anyway
		if (adminCtl.hasDataValues(dataLabel) && 
				!application.messages.askQuestion("AdmMsg_DataValuesUsedChangeAnyway",false)) {
			errno = DATA_VALUES_IN_USE;
			return false;
		}
		// make sure data label exists
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		// change the type
		data.setType(dataType);
		return true;
	}
	
	/**
	 * Sets the format for the given data.<br>
	 * The admin must have {@link #PERMISSION_EDIT_ATTRIBUTES} to perform this action.
	 * @param source the source firing the event.
	 * @param dataLabel the label of the data.
	 * @param dataFormat the format of the data.
	 * @return true if the data format change succeeded, false if not.
	 */
	public boolean setFormat(Object source,String dataLabel,String dataFormat) {
		errno = NO_ERROR;
		// check permission
		if (!checkPermission(dataLabel,PERMISSION_EDIT_ATTRIBUTES)) {
			errno = PERMISSION_DENIED;
			return false;
		}
		// make sure data name exists
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		// change the format
		data.setFormat(dataFormat);
		return true;
	}
	
	/**
	 * Sets the possible values of the given data.<br>
	 * The admin must have {@link #PERMISSION_EDIT_VALUES} to perform this action.
	 * @param source the source firing the event.
	 * @param dataLabel the label of the data.
	 * @param dataValues the data values of the data.
	 * @return true if the data values change succeeded, false if not.
	 */
	public boolean setValues(Object source,String dataLabel,String dataValues) {
		errno = NO_ERROR;
		// check permission
		if (!checkPermission(dataLabel,PERMISSION_EDIT_VALUES)) {
			errno = PERMISSION_DENIED;
			return false;
		}
		// make sure data ID exists
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		// change the values
		data.setValues(dataValues);
		return true;
	}
	
	/**
	 * Modifies values for the given attribute definition.<br>
	 * The admin must have {@link #PERMISSION_EDIT_VALUES} to perform this action.
	 * @param source the source firing the event.
	 * @param dataLabel the label of the data.
	 * @param modification the modification to make (modification[0] is the old value, modification[1] is the new value).
	 * @return true if the data values modification succeeded, false if not.
	 */
	public boolean modifyValue(Object source,String dataLabel,String[] modification) {
		// Unlike setValues, which only replaces the value list, a modification here is applied at
		// commit to every document holding the old value.
		errno = NO_ERROR;
		// check permission
		if (!checkPermission(dataLabel,PERMISSION_EDIT_VALUES)) {
			errno = PERMISSION_DENIED;
			return false;
		}
		// make sure data ID exists
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		// change the value
		data.modifyValue(modification);
		return true;
	}
	
	/**
	 * Sets the default value of the given data.<br>
	 * The admin must have {@link #PERMISSION_EDIT_ATTRIBUTES} to perform this action.
	 * @param source the source firing the event.
	 * @param dataLabel the label of the data.
	 * @param dataDefault the default value of the data.
	 * @return true if the data's default value change succeeded, false if not.
	 */
	public boolean setDefault(Object source,String dataLabel,String dataDefault) {
		errno = NO_ERROR;
		// check permission
		if (!checkPermission(dataLabel,PERMISSION_EDIT_ATTRIBUTES)) {
			errno = PERMISSION_DENIED;
			return false;
		}
		// make sure data name exists
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		// change the default
		data.setDefault(dataDefault);
		return true;
	}

	/**
	 * Sets the identifier (TBName) for the given data.<br>
	 * The admin must have {@link #PERMISSION_EDIT_ATTRIBUTES} to perform this action.
	 * @param source the source firing the event.
	 * @param dataLabel the label of the data.
	 * @param tbName the identifier for the data.
	 * @return true if the (TBName) identifier change succeeded, false if not.
	 */
	public boolean setTBName(Object source,String dataLabel,String tbName) {
		errno = NO_ERROR;
		// check permission
		if (!checkPermission(dataLabel,PERMISSION_EDIT_ATTRIBUTES)) {
			errno = PERMISSION_DENIED;
			return false;
		}
		// make sure data name exists
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		// change the TBName
		data.setTBName(tbName);
		return true;
	}
	
	/**
	 * Sets whether the given data should be visible or not.<br>
	 * The admin must have {@link #PERMISSION_EDIT_ATTRIBUTES} to perform this action.
	 * @param source the source firing the event.
	 * @param dataLabel the label of the data.
	 * @param visible if true, the data is visible in window data panels, if false it is hidden.
	 * @return true if the visible change succeeded, false if not.
	 */
	public boolean setVisible(Object source,String dataLabel,boolean visible) {
		errno = NO_ERROR;
		// check permission
		if (!checkPermission(dataLabel,PERMISSION_EDIT_ATTRIBUTES)) {
			errno = PERMISSION_DENIED;
			return false;
		}
		// make sure data name exists
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		// change the visible value
		data.setVisible(visible);
		return true;
	}
	
	/**
	 * Sets whether the given data requires a value or not.<br>
	 * The admin must have {@link #PERMISSION_EDIT_ATTRIBUTES} to perform this action.
	 * @param source the source firing the event.
	 * @param dataLabel the label of the data.
	 * @param required if true, the data is required, if false it is not.
	 * @return true if the required change succeeded, false if not.
	 */
	public boolean setRequired(Object source,String dataLabel,boolean required) {
		errno = NO_ERROR;
		// check permission
		if (!checkPermission(dataLabel,PERMISSION_EDIT_ATTRIBUTES)) {
			errno = PERMISSION_DENIED;
			return false;
		}
		// make sure data name exists
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		// change the required value
		data.setRequired(required);
		return true;
	}
	
	/**
	 * Sets whether the given data should be searchable in simple search mode or not.<br>
	 * The admin must have {@link #PERMISSION_EDIT_ATTRIBUTES} to perform this action.
	 * @param source the source firing the event.
	 * @param dataLabel the label of the data.
	 * @param searchable if true, the data is searchable in simple search mode, otherwise it is not.
	 * @return true if the searchable change succeeded, otherwise false.
	 */
	public boolean setSearchable(Object source,String dataLabel,boolean searchable) {
		errno = NO_ERROR;
		// check permission
		if (!checkPermission(dataLabel,PERMISSION_EDIT_ATTRIBUTES)) {
			errno = PERMISSION_DENIED;
			return false;
		}
		// make sure data name exists
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		// change the searchable value
		data.setSearchable(searchable);
		return true;
	}
	
	/**
	 * Sets whether the data is restricted to view groups or not.<br>
	 * The admin must have {@link #PERMISSION_EDIT_ATTRIBUTES} to perform this action.
	 * @param source the source firing the event.
	 * @param dataLabel the label of the data.
	 * @param restricted if true, the data is restricted to view groups.
	 * @return true if the restricted change succeeded, otherwise false.
	 */
	public boolean setRestricted(Object source,String dataLabel,boolean restricted) {
		errno = NO_ERROR;
		// check permission
		if (!checkPermission(dataLabel,PERMISSION_EDIT_ATTRIBUTES)) {
			errno = PERMISSION_DENIED;
			return false;
		}
		// make sure data name exists
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		// change the restricted value
		data.setRestricted(restricted);
		return true;
	}
	
	/**
	 * Sets user groups that can view this data.<br>
	 * The admin must have {@link #PERMISSION_EDIT_ATTRIBUTES} to perform this action.
	 * @param source the source firing the event.
	 * @param dataLabel the label of the data.
	 * @param viewGroups the comma seperated list of user group IDs that can view the data.
	 * @return true if the "viewGroups" change succeeded, otherwise false.
	 */
	public boolean setViewGroups(Object source,String dataLabel,String viewGroups) {
		errno = NO_ERROR;
		// check permission
		if (!checkPermission(dataLabel,PERMISSION_EDIT_ATTRIBUTES)) {
			errno = PERMISSION_DENIED;
			return false;
		}
		// make sure data name exists
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		// change the viewGroups
		data.setViewGroups(viewGroups);
		return true;
	}

	/**
	 * Sets user groups that can edit this data.<br>
	 * The admin must have {@link #PERMISSION_EDIT_ATTRIBUTES} to perform this action.
	 * @param source the source firing the event.
	 * @param dataLabel the label of the data.
	 * @param editGroups the comma seperated list of user group IDs that can edit the data.
	 * @return true if the "editGroups" change succeeded, otherwise false.
	 */
	public boolean setEditGroups(Object source,String dataLabel,String editGroups) {
		errno = NO_ERROR;
		// check permission
		if (!checkPermission(dataLabel,PERMISSION_EDIT_ATTRIBUTES)) {
			errno = PERMISSION_DENIED;
			return false;
		}
		// make sure data name exists
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		// change the editGroups
		data.setEditGroups(editGroups);
		return true;
	}
	
	/**
	 * Sets the extra data labels associated with the data if the data contains the value <code>dataValue</code>.<br>
	 * The admin must have {@link #PERMISSION_EDIT_VALUES} to perform this action.
	 * @param dataLabel the name of the data to assign the extra datas to.
	 * @param dataValue the data value contained by <code>dataLabel</code> used to access <code>extraDataLabel</code>.
	 * @param extraDatas the extra data labels to assign to the data.
	 * @return true if the data value is added, false if not.
	 */
	public boolean setExtraDatas(String dataLabel,String dataValue,Vector extraDatas) {
		errno = NO_ERROR;
		// check permission
		if (!checkPermission(dataLabel,PERMISSION_EDIT_VALUES)) {
			errno = PERMISSION_DENIED;
			return false;
		}
		// make sure data ID exists
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		// change the values
		data.setExtraDatas(dataValue,extraDatas);
		return true;
	}
	
	/**
	 * Sets the extra datas as a hash table where the keys are the data values, and the values are vectors of the labels of the associated datas.<br>
	 * The admin must have {@link #PERMISSION_EDIT_VALUES} to perform this action.
	 * @param dataLabel the label of the data to set the extra datas for.
	 * @param datas the hashtable containing the data values and the associated extra data labels.
	 * @return true if the data is set, false if not.
	 */
	public boolean setExtraDatasHash(String dataLabel,Hashtable datas) {
		errno = NO_ERROR;
		// check permission
		if (!checkPermission(dataLabel,PERMISSION_EDIT_VALUES)) {
			errno = PERMISSION_DENIED;
			return false;
		}
		// make sure data ID exists
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		data.setExtraDatasHash(datas);
		return true;
	}
	
	/**
	 * Sets whether the data is the primary descriptor for its class.<br>
	 * The admin must have {@link #PERMISSION_EDIT_ATTRIBUTES} to perform this action.
	 * @param source the source firing the event.
	 * @param dataLabel the label of the data.
	 * @param primary true if the data is the primary descriptor for its class.
	 * @return true if the primary value set succeeded, otherwise false.
	 */
	public boolean setPrimary(Object source,String dataLabel,boolean primary) {
		errno = NO_ERROR;
		// check permission
		if (!checkPermission(dataLabel,PERMISSION_EDIT_ATTRIBUTES)) {
			errno = PERMISSION_DENIED;
			return false;
		}
		// make sure data name exists
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		// change the primary value
		data.setPrimary(primary);
		return true;
	}
	
	/**
	 * Sets whether the data is sorted or not.<br>
	 * The admin must have {@link #PERMISSION_EDIT_ATTRIBUTES} to perform this action.
	 * @param source the source firing the event.
	 * @param dataLabel the label of the data.
	 * @param sorted if true the data is sorted.
	 * @return true if the sorted change succeeded, otherwise false.
	 */
	public boolean setSorted(Object source,String dataLabel,boolean sorted) {
		errno = NO_ERROR;
		// check permission
		if (!checkPermission(dataLabel,PERMISSION_EDIT_ATTRIBUTES)) {
			errno = PERMISSION_DENIED;
			return false;
		}
		// make sure data name exists
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		// change the sorted value
		data.setSorted(sorted);
		return true;
	}

	/**
	 * Sets whether the combobox is multiple select or not.<br>
	 * The admin must have {@link #PERMISSION_EDIT_ATTRIBUTES} to perform this action.
	 * @param source the source firing the event.
	 * @param dataLabel the label of the data to set.
	 * @param multiselect if true the data is multiselect, otherwise not.
	 * @return true if the multiselect change succeeded, otherwise false.
	 */
	public boolean setMultiselect(Object source,String dataLabel,boolean multiselect) {
		errno = NO_ERROR;
		// check permission
		if (!checkPermission(dataLabel,PERMISSION_EDIT_ATTRIBUTES)) {
			errno = PERMISSION_DENIED;
			return false;
		}
		// make sure data name exists
		DataDef data = (DataDef)hashByName.get(dataLabel);
		if (data==null) {
			errno = DATA_DOES_NOT_EXIST;
			return false;
		}
		// change the multiselect value
		data.setMultiselect(multiselect);
		return true;
	}
	
	/**
	 * Returns the label itself when no data has that label.
	 */
	public String toString(String label) {
		DataDef data = (DataDef)hashByName.get(label);
		if (data != null) {
			return data.toString();
		}
		return label;
	}

	/**
	 * Returns the label of the data with the given key.
	 * @param dataKey the key of the data.
	 * @return the label of the data, or null if no data has the key.
	 */
	public String getDataName(int dataKey) {
		// Linear scan over vectDatas. Uncommitted data all have key -1, so getDataName(-1) returns
		// the first of them.
		Iterator<DataDef> iter = vectDatas.iterator();
		while(iter.hasNext()) {
			DataDef dd = iter.next();
			if (dd.dataKey==dataKey) return dd.dataLabel;
		}
		return null;
	}

	/* 
	 * Returns whether the data is modified or not.
	 * @return whether the data is modified or not.
	 */
	public boolean isModified() {
		errno = NO_ERROR;
		// A pending deletion alone marks the admin as modified.
		if (vectDeleted.size()>0) return true;
		for(int i=0;i<vectDatas.size();i++) {
			DataDef data = (DataDef)vectDatas.elementAt(i);
			if ((data.isModified() || 
					 data.isDataValuesModified() || 
					 data.isExtraDatasModified()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Commits changes to data definitions to the database.<br>
	 * For all the data changed, delete then create/modify, and if all successful,
	 * then data values and extra datas.
	 * @return true if all operations succeeded, otherwise false.
	 */
	public boolean commit() {
		errno = NO_ERROR;
		// Nothing is written when no def has changed and nothing is queued for deletion.
		if (!isModified()) return true;
		// first delete all the data marked for deletion
		for(int i=0;i<vectDeleted.size();i++) {
			DataDef data = (DataDef)vectDeleted.elementAt(i);
			if (!data.delete()) return false;
		}
		// Stops at the first failing step, and the remaining datas are not touched. Because
		// postcommit is not run, every def keeps its action and its originals, so the next commit
		// repeats the pending steps.
		for(int i=0;i<vectDatas.size();i++) {
			DataDef data = (DataDef)vectDatas.elementAt(i);
			if (data.isCreated()) {
				if (!data.create()) return false;
			} else if (data.isModified()) {
				if (!data.modify()) return false;
			}
			// Value renames and extra-data rewrites run after the def row is written. For a
			// created data, this is after create() has assigned its key.
			if (data.isDataValuesModified() && !data.modifyDataValues()) return false;
			if (data.isExtraDatasModified() && !data.modifyExtraDatas()) return false;
		}
		return true;	
	}

	/**
	 * Makes all created data as original and removes all data that has been deleted.
	 */
	public void postcommit() {
		// Call only after commit returned true. Clearing vectDeleted keeps those rows from being
		// deleted again.
		errno = NO_ERROR;
		vectDeleted.removeAllElements();
		for(int i=0;i<vectDatas.size();i++) {
			DataDef data = (DataDef)vectDatas.elementAt(i);
			data.postcommit();
		}
	}

	/**
	 * Resets the last error; uncommitted changes are kept.
	 */
	public void rollback() {
		// Only clears errno. Pending changes in the defs and vectDeleted stay and are still
		// committed by the next commit.
		errno = NO_ERROR;
	}
	
	/**
	 * Adds a data admin listener.
	 * @param listener the data admin listener.
	 */
	public void addDataAdminListener(DataAdminListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Removes a data admin listener.
	 * @param listener the data admin listener.
	 */
	public void removeDataAdminListener(DataAdminListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Fires a data admin event.
	 * @param event the data admin event.
	 */
	private void fireDataAdminEvent(DataAdminEvent event) {
		for(int i=0;i<listeners.size();i++) {
			DataAdminListener listener = (DataAdminListener)listeners.elementAt(i);
			// The event type numbers used by this class are 1 added, 2 removed and 3 changed. Any
			// other type reaches no listener method.
			switch(event.getType()) {
				case DataAdminEvent.DATA_ADDED: listener.dataAdded(event); break;
				case DataAdminEvent.DATA_REMOVED: listener.dataRemoved(event); break;
				case DataAdminEvent.DATA_CHANGED: listener.dataChanged(event); break;
			}
		}
	}
	
	/**
	 * Returns a DataAdmin error.<br> 
	 * This value will be valid after a method has been invoked on DataAdmin and it returned false.
	 * @return a DataAdmin error.
	 */
	public int getLastError() {
		return errno;
	}
	
	protected DataObject[] getDataDefs() {
		return adminCtl.executeQuery("SELECT DataKey,DataLabel,DataType,DataFormat,DataValues,DataDefault,TBName,Visible,Required,Searchable,Restricted,ViewGroups,EditGroups,IsPrimary,Multiselect,Sorted FROM DataDef");
	}
	
	protected DataObject[] getValueDatas() {
		// Result columns are the owning data's label, the value and the associated data's label.
		// The constructor reads them in that order.
		return adminCtl.executeQuery("SELECT d1.DataLabel,DataValue,d2.DataLabel FROM ValueData " + DMSConstants.DB_LEFT_OUTER_JOIN +
				" DataDef d1 ON d1.DataKey=ValueData.DataKey " + DMSConstants.DB_LEFT_OUTER_JOIN +
				" DataDef d2 ON d2.DataKey=ValueData.DataAdd");
	}
	
	protected boolean createData(int dataKey,String dataLabel,String dataType,String dataFormat,String dataValues,String dataDefault,String tbName,boolean visible,boolean searchable,boolean required,boolean restricted,String viewGroups,String editGroups,boolean primary,boolean multiselect,boolean sorted) {
		// The flag order here is visible, searchable, required. This differs from the DataDef
		// constructor's visible, required, searchable order, so callers must pass the flags in
		// this method's order.
		String stmt = "INSERT INTO DataDef(DataKey,DataLabel,DataType,DataFormat,DataValues,DataDefault,TBName,Visible,Searchable,Required,Restricted,ViewGroups,EditGroups,IsPrimary,Multiselect,Sorted) VALUES(" + SQLStringFilter.getString(dataKey) + "," + SQLStringFilter.getString(dataLabel) + "," + SQLStringFilter.getString(dataType)  + "," + SQLStringFilter.getString(dataFormat) + "," + SQLStringFilter.getString(dataValues)  + "," + SQLStringFilter.getString(dataDefault)  + "," + SQLStringFilter.getString(tbName) + "," + SQLStringFilter.getString(visible) + "," + SQLStringFilter.getString(searchable) + "," + SQLStringFilter.getString(required) + "," + SQLStringFilter.getString(restricted) + "," + SQLStringFilter.getString(viewGroups) + "," + SQLStringFilter.getString(editGroups) + "," + SQLStringFilter.getString(primary) + "," + SQLStringFilter.getString(multiselect) + "," + SQLStringFilter.getString(sorted) + ")";
		if (!adminCtl.executeUpdate(stmt)) {
			errno = EXECUTE_UPDATE_FAILED;
			return false;
		}
		return true;
	}
	
	protected boolean modifyData(int dataKey,String dataLabel,String dataType,String dataFormat,String dataValues,String dataDefault,String tbName,boolean visible,boolean searchable,boolean required,boolean restricted,String viewGroups,String editGroups,boolean primary,boolean multiselect,boolean sorted) {
		// Uses the same visible, searchable, required parameter order as createData. The row is
		// matched only by DataKey, so a label change is written as an ordinary column update.
		String stmt = "UPDATE DataDef SET DataLabel=" + SQLStringFilter.getString(dataLabel) + ",DataType=" + SQLStringFilter.getString(dataType) + ",DataFormat=" + SQLStringFilter.getString(dataFormat) + ",DataValues=" + SQLStringFilter.getString(dataValues) + ",DataDefault=" + SQLStringFilter.getString(dataDefault) + ",TBName=" + SQLStringFilter.getString(tbName) + ",Visible=" + SQLStringFilter.getString(visible) + ",Searchable=" + SQLStringFilter.getString(searchable) + ",Required=" + SQLStringFilter.getString(required) + ",Restricted=" + SQLStringFilter.getString(restricted) + ",ViewGroups=" + SQLStringFilter.getString(viewGroups) + ",EditGroups=" + SQLStringFilter.getString(editGroups) + ",IsPrimary=" + SQLStringFilter.getString(primary) + ",Multiselect=" + SQLStringFilter.getString(multiselect) + ",Sorted=" + SQLStringFilter.getString(sorted) + " WHERE DataKey=" + SQLStringFilter.getString(dataKey);
		if (!adminCtl.executeUpdate(stmt)) {
			errno = EXECUTE_UPDATE_FAILED;
			return false;
		}
		return true;
	}

	protected boolean deleteData(int key) {
		String stmt = "DELETE FROM DataDef WHERE DataKey=" + SQLStringFilter.getString(key);
		if (!adminCtl.executeUpdate(stmt)) {
			errno = EXECUTE_UPDATE_FAILED;
			return false;
		}
		// The result of removing the ValueData rows is ignored. Only a failure of the DataDef
		// delete fails this method.
		stmt = "DELETE FROM ValueData WHERE DataKey=" + SQLStringFilter.getString(key);
		adminCtl.executeUpdate(stmt);
		return true;
	}
	
	protected boolean setDocumentDatas(int key,String[] modification) {
		// Rewrites the stored string in every document row for this key that equals the old value.
		// The comparison operator comes from DMSConstants.SQL_STRING_EQUALS.
		String stmt = "UPDATE DocCustomString SET StringValue=" + SQLStringFilter.getString(modification[1]) + " WHERE CustomKey=" + SQLStringFilter.getString(key) + " AND StringValue" + DMSConstants.SQL_STRING_EQUALS + SQLStringFilter.getString(modification[0]);
		if (!adminCtl.executeUpdate(stmt,true)) {
			errno = EXECUTE_UPDATE_FAILED;
			return false;
		}
		return true;
	}

	protected boolean deleteDataValues(int key) {
		// Removes every association row of this data, for all values.
		String stmt = "DELETE FROM ValueData WHERE DataKey=" + SQLStringFilter.getString(key);
		if (!adminCtl.executeUpdate(stmt)) {
			errno = EXECUTE_UPDATE_FAILED;
			return false;
		}
		return true;
	}
	
	protected boolean addDataValue(int key,String value,int extraKey) {
		String stmt = "INSERT INTO ValueData(DataKey,DataValue,DataAdd) VALUES(" + SQLStringFilter.getString(key) + "," + SQLStringFilter.getString(value) + "," + SQLStringFilter.getString(extraKey) + ")";
		if (!adminCtl.executeUpdate(stmt)) {
			errno = EXECUTE_UPDATE_FAILED;
			return false;
		}
		return true;
	}
	
	/**
	 * dataName is not used. Attribute edits need an admin session, and value edits need an admin
	 * session checked against "LIST". Any other permission type or any exception gives false.
	 */
	protected boolean checkPermission(String dataName,int permissionType) {
		try {
			switch(permissionType) {
				// does the administrator have permission to edit data attributes
				case PERMISSION_EDIT_ATTRIBUTES: {
					return application.layer.layer4.verifyAdminSession(application.session);
				}
				// does the administrator have permission to edit data values
				case PERMISSION_EDIT_VALUES: {
					return application.layer.layer4.verifyAdminSession(application.session,"LIST");
				}
			}
			return false;
		}catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public RavaRavaDataData dumpDatas(Object[] dataLabels) {
		RavaRavaDataData ret = new RavaRavaDataData("Datas");
		// With null, every data is dumped, sorted by label. Restricted, ViewGroups and EditGroups
		// are not included in the dump.
		if (dataLabels==null) {
			ArrayList<DataDef> al = new ArrayList<DataDef>(vectDatas);
			Collections.sort(al,new DataNameComparator());
			dataLabels = new String[al.size()];
			for(int x=0;x<al.size();x++) { 
				dataLabels[x]=al.get(x).dataLabel;
			}
		}
		for(int x=0;dataLabels!=null && x<dataLabels.length;x++) {
			String label = (String)dataLabels[x];
			RavaRavaDataData data = new RavaRavaDataData();
			data.add(new RavaStringData("DataLabel",label));
			data.add(new RavaStringData("DataType",getType(label)));
			data.add(new RavaStringData("DataFormat",getFormat(label)));
			data.add(new RavaStringData("DefaultValue",getDefault(label)));
			data.add(new RavaStringData("TBName",getTBName(label)));
			data.add(new RavaBooleanData("Searchable",getSearchable(label)));
			data.add(new RavaBooleanData("Visible",getVisible(label)));
			data.add(new RavaBooleanData("Required",getRequired(label)));
			data.add(new RavaBooleanData("Multiselect",getMultiselect(label)));
			data.add(new RavaBooleanData("PrimaryData",getPrimary(label)));
			data.add(new RavaBooleanData("Sorted",getSorted(label)));
			data.add(new RavaStringData("Values",getValues(label)));
			RavaRavaDataData extras = new RavaRavaDataData("ExtraDatas");
			Hashtable ht = getExtraDatasHash(label);
			Enumeration enume = ht.keys();
			while(enume.hasMoreElements()) {
				String key=(String)enume.nextElement();
				RavaRavaDataData extra = new RavaRavaDataData(key);
				Vector v = (Vector)ht.get(key);
				Enumeration e = v.elements();
				while(e.hasMoreElements()) {
					String val=(String)e.nextElement();
					extra.add(new RavaStringData(val,val));
				}
				extras.add(extra);
			}
			data.add(extras);
			ret.add(data);
		}
		return ret;
	}
	
	/**
	 * Each setter checks permission on its own and its result is ignored, so a paste can apply
	 * partly. setType may prompt the user. Label and TBName are not copied.
	 */
	public void pasteData(RavaRavaDataData cd, String dataLabel) {
		setType(this,dataLabel,((RavaStringData)cd.get("DataType")).getSearchValue());
		setFormat(this,dataLabel,((RavaStringData)cd.get("DataFormat")).getSearchValue(""));
		setDefault(this,dataLabel,((RavaStringData)cd.get("DefaultValue")).getSearchValue(""));
		setSearchable(this,dataLabel,((RavaBooleanData)cd.get("Searchable")).getValue(false));
		setVisible(this,dataLabel,((RavaBooleanData)cd.get("Visible")).getValue(false));
		setRequired(this,dataLabel,((RavaBooleanData)cd.get("Required")).getValue(false));
		setMultiselect(this,dataLabel,((RavaBooleanData)cd.get("Multiselect")).getValue(false));
		setPrimary(this,dataLabel,((RavaBooleanData)cd.get("PrimaryData")).getValue(false));
		setSorted(this,dataLabel,((RavaBooleanData)cd.get("Sorted")).getValue(false));
		setValues(this,dataLabel,((RavaStringData)cd.get("Values")).getSearchValue(""));
		RavaRavaDataData extras = (RavaRavaDataData)cd.get("ExtraDatas");
		Iterator iter = extras.getRavaRavaDataDataNames();
		while(iter.hasNext()) {
			String key=(String)iter.next();
			RavaRavaDataData values = (RavaRavaDataData)extras.get(key);
			for(int x=0;x<values.size();x++) {
				String s = ((RavaStringData)values.get(x)).getName();
				// Passing false keeps these associations out of the originals, so they mark the
				// data modified and are written by the next commit.
				addDataToData(dataLabel,key,s,false);
			}
		}		
	}
	
	/**
	 * Orders datas by label with String.compareTo, which is case-sensitive. Non-null defs must
	 * have non-null labels.
	 */
	private class DataNameComparator implements Comparator<DataDef> {
		public DataNameComparator() {
		}
		@Override
		public int compare(DataAdmin.DataDef t1, DataAdmin.DataDef t2) {
			if (t1==null && t2==null) return 0;
			if (t1==null) return -1;
			if (t2==null) return -2;
			return (t1.dataLabel.compareTo(t2.dataLabel));
		}
	}
}
