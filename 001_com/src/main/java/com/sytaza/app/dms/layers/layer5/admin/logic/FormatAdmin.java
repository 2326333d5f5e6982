/*
 * Keeps an in-memory list of format definitions loaded from the FmtDef table, edits them without
 * touching the database, and writes the pending changes when commit is called. Each FmtDef records
 * a pending action plus its loaded description and filter, so commit can choose between INSERT,
 * UPDATE and DELETE and rollback can restore the loaded values. The formats vector keeps list
 * order for index-based lookups, and the index table maps descriptions to the same objects; every
 * edit updates both. Callers run commit, then postcommit on success or rollback otherwise, and
 * registered listeners are told of adds, renames and removals as they happen.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.FormatAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.FormatAdminListener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FormatAdmin {
	/**
	 * Error codes stored in errno and read through getLastError; most public methods reset errno
	 * to NO_ERROR on entry, so the code describes only the latest call.
	 */
	public static final int NO_ERROR			= 0;
	public static final int FORMAT_EXISTS			= 1;
	public static final int FORMAT_DOES_NOT_EXIST		= 2;
	public static final int EXECUTE_UPDATE_FAILED		= 3;
	public static final int GET_NEXT_KEY_FAILED		= 4;
	public static final int INVALID_ACTION_CODE		= 5;
	public static final int INVALID_FORMAT_DESCR		= 6;
	public static final int FORMAT_IS_IN_USE		= 7;
	public static final int FILTER_EXISTS			= 8;

	private AdminController		admin;
	private VolumeAdmin		volumeAdmin;
	/**
	 * Holds the same FmtDef objects as formats; renames and rollback re-key entries so each
	 * description maps to one format.
	 */
	private Hashtable		index;		// "description" -> "definition"
	private Vector			formats;
	/**
	 * Loaded formats deleted since the last postcommit; each still needs a DELETE at commit, and
	 * rollback moves them back into formats.
	 */
	private Vector			deleted;
	/**
	 * The caller's Vector, kept by reference, so listeners added here or by the caller are seen by
	 * both.
	 */
	private Vector			listeners;

	private int			errno;

	public FormatAdmin(AdminController admin, VolumeAdmin volumeAdmin, Vector listeners) {
		this.admin = admin;
		this.volumeAdmin = volumeAdmin;
		index = new Hashtable();
		formats = new Vector();
		deleted = new Vector();
		this.listeners = listeners;

		errno = NO_ERROR;

		// Every loaded row starts with ACTION_NONE, so it counts as modified only after an edit.
		DataObject data[] = admin.executeQuery("SELECT FmtKey,FmtDescr,Filter FROM FmtDef");
		for (int i = 0; i < data.length; i++) {
			int fmtKey = ((Integer)data[i].getCol(0)).intValue();
			String fmtDescr = (String)data[i].getCol(1);
			String fmtFilter = (String)data[i].getCol(2);
			FmtDef format = new FmtDef(FmtDef.ACTION_NONE, fmtKey, fmtDescr, fmtFilter);
			formats.add(format);
			index.put(fmtDescr, format);
		}
	}

	/**
	 * A new format gets key -1 and an empty filter and lives only in memory until commit asks
	 * FmtDef.create to take a key and insert the row; a description already in the index fails
	 * with FORMAT_EXISTS.
	 */
	public boolean createFormat(Object source, String fmtDescr) {
		errno = NO_ERROR;

		if (index.get(fmtDescr) != null) {
			errno = FORMAT_EXISTS;
			return false;
		}
		FmtDef format = new FmtDef(FmtDef.ACTION_CREATE, -1, fmtDescr, "");
		formats.add(format);
		index.put(fmtDescr, format);

		// event type 1: format added
		fireFormatAdminEvent(new FormatAdminEvent(source, FormatAdminEvent.FORMAT_ADDED, fmtDescr));
		return true;
	}

	public boolean setDescr(Object source, String fmtDescr, String newDescr) {
		errno = NO_ERROR;

		if (newDescr.equals(fmtDescr))		// no change
			return true;

		// Blank names are rejected only after the no-change test, so passing the same blank name
		// as both arguments returns true.
		if (newDescr.trim().equals("")) {
			errno = INVALID_FORMAT_DESCR;
			return false;
		}

		FmtDef format = (FmtDef)index.get(fmtDescr);
		if (format == null) {
			errno = FORMAT_DOES_NOT_EXIST;
			return false;
		}
		if (index.get(newDescr) != null) {
			errno = FORMAT_EXISTS;
			return false;
		}
		format.setDescr(newDescr);
		index.remove(fmtDescr);
		index.put(newDescr, format);

		// event type 3: format changed
		fireFormatAdminEvent(new FormatAdminEvent(source, FormatAdminEvent.FORMAT_CHANGED, fmtDescr, newDescr));
		return true;
	}

	/**
	 * The uniqueness scan covers every indexed format, the target included, so setting a format's
	 * current filter again returns FILTER_EXISTS, and any format still holding the empty filter
	 * from createFormat makes an empty filter fail too; no event is fired.
	 */
	public boolean setFilter(Object source, String fmtDescr, String fmtFilter) {
		errno = NO_ERROR;

		Enumeration enume = index.elements();
		while(enume.hasMoreElements()) {
			FmtDef f = (FmtDef) enume.nextElement();
			if(f.getFilter().equals(fmtFilter)) {
				errno = FILTER_EXISTS;
				return false;
			}			
		}

		FmtDef format = (FmtDef)index.get(fmtDescr);
		if (format == null) {
			errno = FORMAT_DOES_NOT_EXIST;
			return false;
		}
		format.setFilter(fmtFilter);
		return true;
	}

	public int getNumberOfFormats() {
		errno = NO_ERROR;
		return formats.size();
	}

	public String getDescr(int index) {
		errno = NO_ERROR;
		FmtDef format = (FmtDef)formats.elementAt(index);
		return (format != null) ? format.getDescr() : "(null)";
	}

	/**
	 * An unknown description gives a null lookup, and since formats holds no nulls, indexOf then
	 * returns -1.
	 */
	public int getIndexOf(String fmtDescr) {
		errno = NO_ERROR;
		return formats.indexOf((FmtDef)index.get(fmtDescr));
	}

	/**
	 * Formats created since the last commit return -1 here, the same value as a missing one; only
	 * errno tells them apart.
	 */
	public int getKey(String fmtDescr) {
		errno = NO_ERROR;

		FmtDef format = (FmtDef)index.get(fmtDescr);
		if (format == null) {
			errno = FORMAT_DOES_NOT_EXIST;
			return -1;
		}
		return format.getKey();
	}

	public String getFilter(String fmtDescr) {
		errno = NO_ERROR;
		FmtDef format = (FmtDef)index.get(fmtDescr);
		if (format == null) {
			errno = FORMAT_DOES_NOT_EXIST;
			return null;
		}
		return format.getFilter();
	}

	/**
	 * A format created in this session is simply dropped, since no row exists for it; a loaded one
	 * is marked ACTION_DELETE and parked in deleted until commit. admin.isFormatInUse is asked
	 * before anything changes, so a refused delete leaves both collections intact.
	 */
	public boolean deleteFormat(Object source, String fmtDescr) {
		errno = NO_ERROR;

		FmtDef format = (FmtDef)index.get(fmtDescr);
		if (format == null) {
			errno = FORMAT_DOES_NOT_EXIST;
			return false;
		}
		if (admin.isFormatInUse(fmtDescr)) {
			errno = FORMAT_IS_IN_USE;
			return false;
		}
		formats.removeElement(format);
		index.remove(fmtDescr);

		if (!format.isCreated()) {
			format.setDeleted();
			deleted.add(format);
		}
		// event type 2: format removed
		fireFormatAdminEvent(new FormatAdminEvent(source, FormatAdminEvent.FORMAT_REMOVED, fmtDescr));
		return true;
	}
	
	/**
	 * Orders by description with null entries first; used only by dumpFormats.
	 */
	private class FormatComparator implements Comparator<FmtDef> {

		public int compare(FmtDef first, FmtDef second) {
			if (first == null && second == null) {
				return 0;
			}
			if (first == null) {
				return -1;
			}
			if (second == null) {
				return -2;
			}
			
			return first.fmtDescr.compareTo(second.fmtDescr);
		}
		
	}

	/**
	 * Sorts a copy, so the formats vector and the positions from getIndexOf keep their order.
	 * Example: formats B, A give a tree named Formats with children A then B, each holding a
	 * FormatDescription and a Filter entry.
	 */
	public RavaRavaDataData dumpFormats() {
		RavaRavaDataData ret=new RavaRavaDataData("Formats");
		ArrayList<FmtDef> al=new ArrayList<FmtDef>(formats);
		Collections.sort(al, new FormatComparator());
			for(int x=0; x < al.size(); x++) {
			FmtDef vd=al.get(x);
			RavaRavaDataData vol=new RavaRavaDataData(vd.getDescr());
			vol.add(new RavaStringData("FormatDescription", vd.getDescr()));
			vol.add(new RavaStringData("Filter", vd.getFilter()));
			ret.add(vol);
		}
		return ret;
	}
	
	/**
	 * One format definition with its pending action and the description and filter as loaded or
	 * last committed, which isModified compares against and restoreOriginal copies back.
	 */
	private class FmtDef {
		public static final int ACTION_NONE	= 0;
		public static final int ACTION_CREATE	= 1;
		public static final int ACTION_DELETE	= 2;

		private int		action;
		private int		fmtKey;
		private String		fmtDescr;
		private String		fmtFilter;
		private String		origDescr;
		private String		origFilter;

		public FmtDef(int action, int fmtKey, String fmtDescr, String fmtFilter) {
			this.action = action;
			this.fmtKey = fmtKey;
			this.fmtDescr = fmtDescr;
			this.fmtFilter = fmtFilter;
			origDescr = fmtDescr;
			origFilter = fmtFilter;
		}
		public void setDescr(String fmtDescr) {
			this.fmtDescr = fmtDescr;
		}
		public void setFilter(String fmtFilter) {
			this.fmtFilter = fmtFilter;
		}
		public int getKey() {
			return fmtKey;
		}
		public String getDescr() {
			return fmtDescr;
		}
		public String getFilter() {
			return fmtFilter;
		}
		public boolean isCreated() {
			return action == ACTION_CREATE;
		}
		public boolean isDeleted() {
			return action == ACTION_DELETE;
		}
		/**
		 * A null description or filter, as a NULL Filter column would give, makes the format
		 * report unmodified whatever its action.
		 */
		public boolean isModified() {
			if (fmtDescr == null || fmtFilter == null)
				return false;
			return (action != FmtDef.ACTION_NONE)
			   || (!fmtDescr.equals(origDescr))
			   || (!fmtFilter.equals(origFilter));
		}

		/**
		 * The key is taken only here; if the INSERT then fails, the new key stays in fmtKey and
		 * the action stays ACTION_CREATE.
		 */
		public boolean create() {
			errno = NO_ERROR;

			// sequence 5 supplies the format keys
			fmtKey = admin.getNextSequenceValue(5);
			if (fmtKey == -1) {
				errno = GET_NEXT_KEY_FAILED;
				return false;
			}
			StringBuffer stmt = new StringBuffer();
			stmt.append("INSERT INTO FmtDef(FmtKey,FmtDescr,Filter)"
				 + " VALUES(" + SQLStringFilter.getString(fmtKey)
				 + "," + SQLStringFilter.getString(fmtDescr)
				 + "," + SQLStringFilter.getString(fmtFilter) + ")");
			if (!admin.executeUpdate(stmt.toString())) {
				errno = EXECUTE_UPDATE_FAILED;
				return false;
			}
			return true;
		}

		public boolean delete() {
			StringBuffer stmt = new StringBuffer();
			stmt.append("DELETE FROM FmtDef"
				 + " WHERE FmtKey=" + SQLStringFilter.getString(fmtKey));
			if (!admin.executeUpdate(stmt.toString())) {
				errno = EXECUTE_UPDATE_FAILED;
				return false;
			}
			return true;
		}

		/**
		 * Writes both columns by key, so a rename and a filter change go out in one UPDATE.
		 */
		public boolean modify() {
			StringBuffer stmt = new StringBuffer();
			stmt.append("UPDATE FmtDef"
				 + " SET FmtDescr=" + SQLStringFilter.getString(fmtDescr)
				 + ",Filter=" + SQLStringFilter.getString(fmtFilter)
				 + " WHERE FmtKey=" + SQLStringFilter.getString(fmtKey));
			if (!admin.executeUpdate(stmt.toString())) {
				errno = EXECUTE_UPDATE_FAILED;
				return false;
			}
			return true;
		}

		/**
		 * Makes the current values the new baseline so the format reports unmodified; meant to run
		 * only after a successful commit.
		 */
		public void postcommit() {
			action = ACTION_NONE;
			origDescr = fmtDescr;
			origFilter = fmtFilter;
		}
		public void restoreOriginal() {
			action = ACTION_NONE;
			fmtDescr = origDescr;
			fmtFilter = origFilter;
		}
		public void setDeleted() {
			action = ACTION_DELETE;
		}
	}

	/**
	 * Any pending delete counts as a change even when nothing in formats differs.
	 */
	public boolean isModified() {
		errno = NO_ERROR;

		if (deleted.size() > 0)
			return true;

		for (int i = 0; i < formats.size(); i++) {
			FmtDef format = (FmtDef)formats.elementAt(i);
			if (format.isModified())
				return true;
		}
		return false;
	}

	/**
	 * Deletes run before creates and updates, so a description removed and re-created in one
	 * session is deleted from FmtDef before it is inserted again. Returns at the first failure
	 * with errno set by that FmtDef; earlier statements are not undone here, and no action flag is
	 * reset until postcommit.
	 */
	public boolean commit() {
		errno = NO_ERROR;

		if (!isModified())
			return true;

		for (int i = 0; i < deleted.size(); i++) {
			FmtDef format = (FmtDef)deleted.elementAt(i);
			if (!format.delete())
				return false;
		}
		for (int i = 0; i < formats.size(); i++) {
			FmtDef format = (FmtDef)formats.elementAt(i);
			if (format.isCreated()) {
				if (!format.create())
					return false;
			} else if (format.isModified()) {
				if (!format.modify())
					return false;
			}
		}
		return true;
	}

	public void postcommit() {
		deleted.removeAllElements();
		for (int i = 0; i < formats.size(); i++) {
			FmtDef format = (FmtDef)formats.elementAt(i);
			format.postcommit();
		}
	}

	/**
	 * Steps i back after each removal because removeElementAt shifts later entries left.
	 */
	public void rollback() {
		errno = NO_ERROR;

		for (int i = 0; i < formats.size(); i++) {
			FmtDef format = (FmtDef)formats.elementAt(i);
			if (format.isCreated()) {
				formats.removeElementAt(i);
				index.remove(format.getDescr());
				i--;
			} else {
				// Removes the current key only if it still points to this format, then re-keys
				// under the restored description; after renaming A to B, entry B is dropped and A
				// is put back.
				if (index.get(format.getDescr()) == format)
					index.remove(format.getDescr());
				format.restoreOriginal();
				index.put(format.getDescr(), format);
			}
		}
		// Restored formats are appended at the end of formats, so their getIndexOf positions may
		// differ from before the delete.
		for (int i = 0; i < deleted.size(); i++) {
			FmtDef format = (FmtDef)deleted.elementAt(i);
			if (format.isDeleted()) {
				format.restoreOriginal();
				deleted.remove(format);
				formats.add(format);
				index.put(format.getDescr(), format);
				i--;
			}
		}
	}

	public void addFormatAdminListener(FormatAdminListener listener) {
		listeners.add(listener);
	}

	public void removeFormatAdminListener(FormatAdminListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Calls the listener method matching the event type on each listener in vector order; other
	 * event types are ignored.
	 */
	private void fireFormatAdminEvent(FormatAdminEvent event) {
		for (int i = 0; i < listeners.size(); i++) {
			FormatAdminListener listener = (FormatAdminListener)listeners.elementAt(i);
			switch (event.getType()) {
				case FormatAdminEvent.FORMAT_ADDED:		// added
					listener.formatAdded(event);
					break;
				case FormatAdminEvent.FORMAT_REMOVED:		// removed
					listener.formatRemoved(event);
					break;
				case FormatAdminEvent.FORMAT_CHANGED:		// changed
					listener.formatChanged(event);
					break;
			}
		}
	}

	public int getLastError() {
		return errno;
	}
}
