/*
 * Keeps an in-memory list of volume rows and a name-keyed index to them, records edits as pending
 * changes inside each inner VolDef, and writes them as SQL through the AdminController on commit.
 * The constructor loads every row. Creating, renaming and deleting fire listener events, while the
 * other setters only change fields. Callers run commit and then postcommit to make the current
 * values the new originals, or run rollback to return to the originals. Most methods reset the
 * shared errno field first and set a code on failure, which getLastError reads back.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.VolumeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.VolumeAdminListener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

/**
 * Keeps the volume definitions (VolDef) in memory, tracks pending
 * changes to them and writes these changes to the database on commit.
 */ 
public class VolumeAdmin {
	public static final int NO_ERROR				=0;
	public static final int VOLUME_EXISTS			=1;
	public static final int VOLUME_DOES_NOT_EXIST	=2;
	public static final int EXECUTE_UPDATE_FAILED	=3;
	public static final int GET_NEXT_KEY_FAILED		=4;
	public static final int INVALID_ACTION_CODE		=5;
	public static final int INVALID_VOLUME_NAME		=6;
	public static final int VOLUME_IS_IN_USE		=7;
	private AdminController admin;
	/**
	 * Maps each volume name to the same VolDef object held in volumes; create, rename, delete and
	 * rollback must update both so they stay in step.
	 */
	private Hashtable index;
	private Vector volumes;
	/**
	 * Volumes removed since the last postcommit that already have a database row; commit turns
	 * each into a DELETE statement.
	 */
	private Vector deleted;
	private int errno;
	/**
	 * The same vector the constructor received, so listeners added or removed here are seen by the
	 * caller that passed it in.
	 */
	private Vector listeners;
	
	/**
	 * Loads the existing volumes from the database.
	 */
	public VolumeAdmin(AdminController admin,Vector listeners)
	{
		this.admin = admin;
		index = new Hashtable();
		volumes = new Vector();
		deleted = new Vector();
		this.listeners = listeners;
		errno = NO_ERROR;

		// Load existing volumes from the database.
		DataObject [] data = admin.executeQuery(
			"SELECT VolKey,VolName,VolDescr,VTypeDef.VTypeDescr,VolUserID," +
			"VolPasswd FROM VolDef " + DMSConstants.DB_LEFT_OUTER_JOIN +
			" VTypeDef ON VTypeDef.VTypeKey=VolDef.VTypeKey");
		for (int i=0 ; i<data.length ; i++) {
			// The column order matches the SELECT above, and column 0 must come back as an Integer
			// or the cast throws; VTypeDescr can be null when the join finds no type row.
			int volKey = ((Integer)data[i].getCol(0)).intValue();
			String volName = ((String)data[i].getCol(1));
			String volDescr = ((String)data[i].getCol(2));
			String volTypeDescr = ((String)data[i].getCol(3));
			String volUserID = ((String)data[i].getCol(4));
			String volPassword = ((String)data[i].getCol(5));
			// Loaded rows start as ACTION_NONE with originals equal to their current values, so
			// they count as unmodified until edited.
			VolDef volume = new VolDef(VolDef.ACTION_NONE,volKey,volName,volDescr,volTypeDescr,volUserID,volPassword);
			volumes.add(volume);
			// If two rows share a name, the index keeps the later one while both stay in the list.
			index.put(volName,volume);
		}
	}
	
	/**
	 * Create a new volume.
	 */
	public boolean createVolume(Object source,String volName)
	{
		errno = NO_ERROR;
		// Names are matched exactly and case-sensitively as Hashtable keys, and a null name throws
		// NullPointerException.
		if (index.get(volName) != null) {
			errno = VOLUME_EXISTS;
			return false;
		}
		// Key -1 marks the volume as not yet inserted, and commit replaces it from the sequence;
		// new volumes default to type FSrv and empty strings for the other fields.
		VolDef volume = new VolDef(VolDef.ACTION_CREATE,-1,volName,"","FSrv","","");
		volumes.add(volume);
		index.put(volName,volume);
		// Event type 1: volume added.
		fireVolumeAdminEvent(new VolumeAdminEvent(source,VolumeAdminEvent.VOLUME_ADDED,volName));
		return true;
	}

	/**
	 * Set the name of a volume.
	 */
	public boolean setName(Object source,String volName,String newName)
	{
		errno = NO_ERROR;
		// Check if the new name equals the old name.
		if (newName.equals(volName))
			return true;
		
		// Check if the new name of volume is valid
		if (newName.trim().equals("")) {
			errno = INVALID_VOLUME_NAME;
			return false;
		}

		// Check if the volume exists.
		VolDef volume = (VolDef)index.get(volName);
		if (volume == null) {
			errno = VOLUME_DOES_NOT_EXIST;
			return false;
		}
		
		// Check if the new name of volume has no name conflicts.
		if (index.get(newName) != null) {
			errno = VOLUME_EXISTS;
			return false;
		}

		// Update the key hash.
		volume.setName(newName);
		index.remove(volName);
		index.put(newName,volume);
		
		// Fire the rename event (event type 3: volume changed).
		fireVolumeAdminEvent(new VolumeAdminEvent(source,VolumeAdminEvent.VOLUME_CHANGED,volName,newName));
		return true;
	}
	
	/**
	 * Set the description of a volume.
	 */
	public boolean setDescr(Object source,String volName,String volDescr)
	{
		errno = NO_ERROR;
		VolDef volume = (VolDef)index.get(volName);
		if (volume == null) {
			errno = VOLUME_DOES_NOT_EXIST;
			return false;
		}
		// Description, type, user id and password edits fire no events; they count as changes only
		// through VolDef's comparison with its original values.
		volume.setDescr(volDescr);
		return true;
	}
	
	/**
	 * Set the type of a volume.
	 */
	public boolean setType(Object source,String volName,String volTypeDescr)
	{
		errno = NO_ERROR;
		VolDef volume = (VolDef)index.get(volName);
		if (volume == null) {
			errno = VOLUME_DOES_NOT_EXIST;
			return false;
		}
		volume.setType(volTypeDescr);
		return true;
	}
	
	/**
	 * Set the user id of a volume.
	 */
	public boolean setUserID(Object source,String volName,String volUserID)
	{
		errno = NO_ERROR;
		VolDef volume = (VolDef)index.get(volName);
		if (volume == null) {
			errno = VOLUME_DOES_NOT_EXIST;
			return false;
		}
		volume.setUserID(volUserID);
		return true;
	}
	
	/**
	 * Set the password of a volume.
	 */
	public boolean setPassword(Object source,String volName,String volPassword)
	{
		errno = NO_ERROR;
		VolDef volume = (VolDef)index.get(volName);
		if (volume == null) {
			errno = VOLUME_DOES_NOT_EXIST;
			return false;
		}
		volume.setPassword(volPassword);
		return true;
	}

	/**
	 * Return the number of volumes.
	 */
	public int getNumberOfVolumes()
	{
		errno = NO_ERROR;
		return volumes.size();
	}
	
	/**
	 * Return the name of the volume corresponding to the requested
	 * position within the array.
	 */
	public String getName(int index)
	{
		errno = NO_ERROR;
		// Positions follow the order of the volumes list, not name order; an index outside 0 to
		// size-1 throws ArrayIndexOutOfBoundsException.
		VolDef volume = (VolDef)volumes.elementAt(index);
		return (volume != null) ? volume.getName() : "(null)";
	}
	
	/**
	 * Return the index position within the array for the specified
	 * volume.
	 */
	public int getIndexOf(String volName)
	{
		errno = NO_ERROR;
		// An unknown name gives null from the index, and indexOf(null) returns -1 because no null
		// entries are ever stored.
		return volumes.indexOf((VolDef)index.get(volName));
	}

	/**
	 * Return the database key for the provided volume.
	 */
	public int getKey(String volName)
	{
		errno = NO_ERROR;
		VolDef volume = (VolDef)index.get(volName);
		if (volume == null) {
			errno = VOLUME_DOES_NOT_EXIST;			
			// -1 also comes back for a volume created but not yet committed, since its key is
			// still -1; getLastError tells the two apart (VOLUME_DOES_NOT_EXIST versus NO_ERROR).
			return -1;
		}
		return volume.getKey();
	}
	
	/**
	 * Return the description for the provided volume.
	 */
	public String getDescr(String volName)
	{
		errno = NO_ERROR;
		VolDef volume = (VolDef)index.get(volName);
		if (volume == null) {
			errno = VOLUME_DOES_NOT_EXIST;			
			return null;
		}
		return volume.getDescr();
	}
	
	/**
	 * Return the type for the provided volume.
	 */
	public String getTypeDescr(String volName)
	{
		errno = NO_ERROR;
		VolDef volume = (VolDef)index.get(volName);
		if (volume == null) {
			errno = VOLUME_DOES_NOT_EXIST;			
			return null;
		}
		return volume.getTypeDescr();
	}
	
	/**
	 * Return the user id for the provided volume.
	 */
	public String getUserID(String volName)
	{
		errno = NO_ERROR;
		VolDef volume = (VolDef)index.get(volName);
		if (volume == null) {
			errno = VOLUME_DOES_NOT_EXIST;			
			return null;
		}
		return volume.getUserID();
	}
	
	/**
	 * Returns the password for a volume.
	 */
	public String getPassword(String volName)
	{
		errno = NO_ERROR;
		VolDef volume = (VolDef)index.get(volName);
		if (volume == null) {
			errno = VOLUME_DOES_NOT_EXIST;			
			return null;
		}
		return volume.getPassword();
	}

	/**
	 * Delete a volume.
	 */
	public boolean deleteVolume(Object source,String volName)
	{
		errno = NO_ERROR;
		VolDef volume = (VolDef)index.get(volName);
		if (volume == null) {
			errno = VOLUME_DOES_NOT_EXIST;	
			return false;
		}
		
		// Check to see if the volume is in use.
		if (admin.isVolumeInUse(volName)) {
			errno = VOLUME_IS_IN_USE;
			return false;
		}
		volumes.removeElement(volume);
		index.remove(volName);
		// A volume created since the last postcommit has no row yet, so it is just dropped; only
		// loaded volumes are queued for a DELETE.
		if (!volume.isCreated()) {
			volume.setDeleted();
			deleted.add(volume);
		}
		// Event type 2: volume removed.
		fireVolumeAdminEvent(new VolumeAdminEvent(source,VolumeAdminEvent.VOLUME_REMOVED,volName));
		return true;
	}
	
	/**
	 * Builds one child per volume holding name, type, user id and password, ordered by name;
	 * sorting a copy leaves the order of the volumes list unchanged.
	 */
	public RavaRavaDataData dumpVolumes()
	{
		RavaRavaDataData ret = new RavaRavaDataData("Volumes");
		ArrayList<VolDef> al = new ArrayList<>(volumes);
		
		Collections.sort(al,new VolumeComparator());
		
		for (int x = 0; x < al.size(); x++) {
			VolDef vd = al.get(x);
			RavaRavaDataData vol = new RavaRavaDataData(vd.getName());
			vol.add(new RavaStringData("VolumeName",vd.getName()));
			vol.add(new RavaStringData("VolumeType",vd.getTypeDescr()));
			vol.add(new RavaStringData("UserID",vd.getUserID()));
			vol.add(new RavaStringData("Password",vd.getPassword()));
			ret.add(vol);
		}
		
		return ret;
	}
	
	/**
	 * One volume row holding its current values, the values as last loaded or committed (the orig
	 * fields) and a pending action; isModified compares the two sets.
	 */
	private class VolDef {
		public static final int ACTION_NONE		= 0;
		public static final int ACTION_CREATE	= 1;
		public static final int ACTION_DELETE	= 2;
		private int action;
		private int volKey;
		private String volName;
		private String volDescr;
		private String volTypeDescr;
		private String volUserID;
		private String volPassword;
		private String origName;
		private String origDescr;
		private String origTypeDescr;
		private String origUserID;
		private String origPassword;
		
		public VolDef(int action,int volKey,String volName,String volDescr,
			String volTypeDescr,String volUserID,String volPassword)
		{
			this.action = action;
			this.volKey = volKey;
			this.volName = volName;
			this.volDescr = volDescr;
			this.volTypeDescr = volTypeDescr;
			this.volUserID = volUserID;
			this.volPassword = volPassword;
			this.origName = volName;
			this.origDescr = volDescr;
			this.origTypeDescr = volTypeDescr;
			this.origUserID = volUserID;
			this.origPassword = volPassword;
		}
		
		public void setName(String volName)
		{
			this.volName = volName;
		}
		
		public void setDescr(String volDescr)
		{
			this.volDescr = volDescr;
		}
		
		public void setType(String volTypeDescr)
		{
			this.volTypeDescr = volTypeDescr;
		}
		
		public void setUserID(String volUserID)
		{
			this.volUserID = volUserID;
		}
		
		public void setPassword(String volPassword)
		{
			this.volPassword = volPassword;
		}
		
		public int getKey()
		{
			return volKey;
		}
		
		public String getName()
		{
			return volName;
		}
		
		public String getDescr()
		{
			return volDescr;
		}
		
		public String getTypeDescr()
		{
			return volTypeDescr;
		}
		
		public String getUserID()
		{
			return volUserID;
		}
		
		public String getPassword()
		{
			return volPassword;
		}
		
		public boolean isCreated()
		{
			return (action == ACTION_CREATE);
		}
		
		public boolean isDeleted()
		{
			return (action == ACTION_DELETE);
		}
		
		public boolean isModified()
		{
			// Fields may be null (left outer join), so they are compared null-safely.
			return (action != ACTION_NONE ||
				!Objects.equals(volName,origName) ||
				!Objects.equals(volDescr,origDescr) ||
				!Objects.equals(volTypeDescr,origTypeDescr) ||
				!Objects.equals(volUserID,origUserID) ||
				!Objects.equals(volPassword,origPassword));
		}
		
		public boolean create()
		{
			// Sequence 7 provides the next VolDef key.
			volKey = admin.getNextSequenceValue(7);
			// On failure volKey stays -1 and the action stays CREATE, so a later commit tries the
			// insert again.
			if (volKey == -1) {
				VolumeAdmin.this.errno = GET_NEXT_KEY_FAILED;
				return false;
			}
			// Each value passes through SQLStringFilter.getString before it is joined into the
			// statement, and the value getVolumeTypeIndex returns for the type description fills
			// the VTypeKey column.
			String stmt =
				"INSERT INTO VolDef(VolKey,VolName,VolDescr,VTypeKey,VolUserID,VolPasswd) VALUES(" +
				SQLStringFilter.getString(volKey) + "," +
				SQLStringFilter.getString(volName) + "," +
				SQLStringFilter.getString(volDescr) + "," +
				SQLStringFilter.getString(admin.getVolumeTypeIndex(volTypeDescr)) + "," +
				SQLStringFilter.getString(volUserID) + "," +
				SQLStringFilter.getString(volPassword) + ")";
			if (!admin.executeUpdate(stmt)) {
				VolumeAdmin.this.errno = EXECUTE_UPDATE_FAILED;
				return false;
			}
			return true;
		}
		
		public boolean delete()
		{
			String stmt = "DELETE FROM VolDef WHERE VolKey=" + SQLStringFilter.getString(volKey);
			if (!admin.executeUpdate(stmt)) {
				VolumeAdmin.this.errno = EXECUTE_UPDATE_FAILED;
				return false;
			}
			return true;
		}
		
		public boolean modify()
		{
			// All five columns are rewritten even when only one changed; the row is matched by
			// VolKey, so a rename does not change which row is updated.
			String stmt =
				"UPDATE VolDef SET " +
				"VolName=" + SQLStringFilter.getString(volName) + "," +
				"VolDescr=" + SQLStringFilter.getString(volDescr) + "," +
				"VTypeKey=" + SQLStringFilter.getString(admin.getVolumeTypeIndex(volTypeDescr)) + "," +
				"VolUserID=" + SQLStringFilter.getString(volUserID) + "," +
				"VolPasswd=" + SQLStringFilter.getString(volPassword) + " " +
				"WHERE VolKey=" + SQLStringFilter.getString(volKey);
			if (!admin.executeUpdate(stmt)) {
				VolumeAdmin.this.errno = EXECUTE_UPDATE_FAILED;
				return false;
			}	
			return true;
		}
		
		public void postcommit()
		{
			// Makes the current values the new originals and clears the action, so isModified
			// stays false until the next edit.
			action = ACTION_NONE;
			origName = volName;
			origDescr = volDescr;
			origTypeDescr = volTypeDescr;
			origUserID = volUserID;
			origPassword = volPassword;
		}
		
		public void restoreOriginal()
		{
			// Reverse of postcommit: copies the originals back over the current values.
			action = ACTION_NONE;
			volName = origName;
			volDescr = origDescr;
			volTypeDescr = origTypeDescr;
			volUserID = origUserID;
			volPassword = origPassword;
		}

		public void setDeleted()
		{
			action = ACTION_DELETE;
		}
	}

	/**
	 * Returns true if any volumes have been added, changed or deleted,
	 * otherwise false.
	 */
	public boolean isModified()
	{
		errno = NO_ERROR;
		// Any queued delete counts as a change even when no remaining volume was edited.
		if (deleted.size() > 0)
			return true;
		for (int i=0 ; i<volumes.size() ; i++) {
			VolDef volume = (VolDef)volumes.elementAt(i);
			if (volume.isModified())
				return true;
		}
		return false;
	}
	
	/**
	 * Write all pending changes to the database.
	 */
	public boolean commit()
	{
		errno = NO_ERROR;
		if (!isModified())
			return true;
		// Order is the queued DELETEs first, then an INSERT for each created volume and an UPDATE
		// for each changed one; it stops at the first failure with errno set by the VolDef method,
		// and statements already run are not undone here.
		for (int i=0 ; i<deleted.size() ; i++) {
			VolDef volume = (VolDef)deleted.elementAt(i);
			if (!volume.delete())
				return false;
		}
		for (int i=0 ; i<volumes.size() ; i++) {
			VolDef volume = (VolDef)volumes.elementAt(i);
			if (volume.isCreated()) {
				if (!volume.create())
					return false;
			} else if (volume.isModified()) {
				if (!volume.modify())
					return false;
			}
		}
		// Commit resets no state; postcommit must follow a successful commit, or a second commit
		// would issue the same statements again, including repeated INSERTs.
		return true;
	}
	
	/**
	 * Flag all items as the original items.
	 */
	public void postcommit()
	{
		errno = NO_ERROR;
		deleted.removeAllElements();
		for (int i=0 ; i<volumes.size() ; i++) {
			VolDef volume = (VolDef)volumes.elementAt(i);
			volume.postcommit();
		}
	}
	
	/**
	 * Roll back changes made since last commit.
	 */
	public void rollback()
	{
		errno = NO_ERROR;
		for (int i=0 ; i<volumes.size() ; i++) {
			VolDef volume = (VolDef)volumes.elementAt(i);
			// Volumes created since the last postcommit have no row and are dropped; the i-- keeps
			// the loop from skipping the element that shifts into slot i.
			if (volume.isCreated()) {
				volumes.removeElementAt(i);
				index.remove(volume.getName());
				i--;
			} else {
				volume.restoreOriginal();
			}
		}
		// Rebuilt from scratch because restoreOriginal may have changed names, which would leave
		// old keys pointing at renamed entries; for example, a volume renamed A to B is still
		// under key B but now named A.
		index.clear();
		for (int i=0 ; i<volumes.size() ; i++)
			index.put(((VolDef)volumes.elementAt(i)).getName(),volumes.elementAt(i));
		// Queued deletes are restored and appended, so they end up after the other volumes and
		// their getName positions can differ from before the delete; rollback fires no listener
		// events.
		for (int i=0 ; i<deleted.size() ; i++) {
			VolDef volume = (VolDef)deleted.elementAt(i);
			if (volume.isDeleted()) {
				volume.restoreOriginal();
				deleted.remove(volume);
				volumes.add(volume);
				index.put(volume.getName(),volume);
				// deleted.remove shifts later entries down, so the i-- makes the loop look at the
				// same slot again.
				i--;
			}
		}
	}
	
	public void addVolumeAdminListener(VolumeAdminListener listener)
	{
		// Changes the listener vector passed to the constructor, which the caller also holds.
		listeners.add(listener);
	}
	
	public void removeVolumeAdminListener(VolumeAdminListener listener)
	{
		listeners.remove(listener);
	}
	
	private void fireVolumeAdminEvent(VolumeAdminEvent event)
	{
		// Listeners are called in registration order on the calling thread, and an event type
		// outside the three cases reaches no listener method.
		for (int i=0 ; i<listeners.size() ; i++) {
			VolumeAdminListener listener = (VolumeAdminListener)listeners.elementAt(i);
			switch (event.getType()) {
				case VolumeAdminEvent.VOLUME_ADDED:
					listener.volumeAdded(event);
					break;
				case VolumeAdminEvent.VOLUME_REMOVED:
					listener.volumeRemoved(event);
					break;
				case VolumeAdminEvent.VOLUME_CHANGED:
					listener.volumeChanged(event);
					break;
				}
		}
	}
	
	public int getLastError()
	{
		// Returns the code from the most recent call that set it, without clearing it.
		return errno;
	}

	private class VolumeComparator implements Comparator<VolDef> {

		@Override
		public int compare(VolDef t1, VolDef t2) {
			// Nulls sort first, though the volumes list holds none, so in dumpVolumes only the
			// name comparison at the end is reached.
			if (t1 == null && t2 == null)
				return 0;
			else if (t1 == null)
				return -1;
			else if (t2 == null)
				return -2;
			
			return t1.volName.compareTo(t2.volName);
		}
		
	}
	
}
