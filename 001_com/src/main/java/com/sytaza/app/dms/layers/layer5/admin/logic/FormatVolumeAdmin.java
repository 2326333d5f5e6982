/*
 * Keeps the links between formats and volumes, each with a volume order, as loaded from FmtVol
 * with names joined from FmtDef and VolDef, and stages additions, removals and order changes in
 * memory. Links are matched by format and volume name, and listeners registered with admin in the
 * constructor cascade format and volume removals and renames onto them. Each FmtVol records a
 * pending action and its committed order; commit sends one statement per changed link, postcommit
 * drops deleted links and sets new baselines, and rollback discards created links and restores the
 * rest. Listeners in the shared vector hear of each added, removed or renamed link.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.FormatAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.FormatAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.FormatVolumeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.FormatVolumeAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.VolumeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.VolumeAdminListener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;

import java.util.Vector;

public class FormatVolumeAdmin {
	/**
	 * INVALID_ARGUMENTS is set only by removeFormatVolume when both names are null; all codes go
	 * to errno, read by getLastError.
	 */
	public static final int INVALID_ARGUMENTS			= -1;
	public static final int NO_ERROR				= 0;
	public static final int FORMAT_VOLUME_DOES_NOT_EXIST		= 2;
	public static final int EXECUTE_UPDATE_FAILED			= 3;

	private AdminController		admin;
	/**
	 * Holds loaded links, links added since the last commit and links marked for deletion; deleted
	 * ones stay until postcommit so commit can issue their DELETE.
	 */
	private Vector			formatVolumes;
	private Vector			listeners;
	private int			errno;

	public FormatVolumeAdmin(AdminController admin, Vector listeners) {
		this.admin = admin;
		formatVolumes = new Vector();
		this.listeners = listeners;

		errno = NO_ERROR;

		// Outer joins keep FmtVol rows whose format or volume row is gone, with null names, and
		// the loop below skips those. Ordering by VolOrder sets the list order that
		// getFormatVolumes returns.
		DataObject data[] = admin.executeQuery("SELECT FmtVol.FmtKey,FmtDef.FmtDescr"
			 + ",FmtVol.VolKey,VolDef.VolName,VolOrder FROM FmtVol"
			 + " " + DMSConstants.DB_LEFT_OUTER_JOIN + " FmtDef ON FmtDef.FmtKey=FmtVol.FmtKey"
			 + " " + DMSConstants.DB_LEFT_OUTER_JOIN + " VolDef ON VolDef.VolKey=FmtVol.VolKey"
			 + " ORDER BY VolOrder");
		for (int i = 0; i < data.length; i++) {
			int col = 0;
			int formatKey = ((Integer)data[i].getCol(col++)).intValue();
			String formatName = (String)data[i].getCol(col++);
			int volumeKey = ((Integer)data[i].getCol(col++)).intValue();
			String volumeName = (String)data[i].getCol(col++);
			int volumeOrder = ((Integer)data[i].getCol(col++)).intValue();
			if (formatName != null && volumeName != null) {
				FmtVol fmtVol = new FmtVol(FmtVol.ACTION_NONE, formatKey, formatName, volumeKey, volumeName, volumeOrder);
				formatVolumes.add(fmtVol);
			}
		}

		// Removing a format drops all its links and renaming one rewrites the name held by them,
		// since links are found by name; added formats and volumes need nothing until a link is
		// made.
		admin.addFormatAdminListener(new FormatAdminListener() {
			public void formatAdded(FormatAdminEvent event) {
				// nothing to do
			}
			public void formatRemoved(FormatAdminEvent event) {
				removeFormatVolumes(event.getSource(), event.getFormatName());
			}
			public void formatChanged(FormatAdminEvent event) {
				renameFormat(event.getSource(), event.getFormatName(), event.getNewName());
			}
		});
		admin.addVolumeAdminListener(new VolumeAdminListener() {
			public void volumeAdded(VolumeAdminEvent event) {
				// nothing to do
			}
			public void volumeRemoved(VolumeAdminEvent event) {
				removeVolumeFormats(event.getSource(), event.getVolumeName());
			}
			public void volumeChanged(VolumeAdminEvent event) {
				renameVolume(event.getSource(), event.getVolumeName(), event.getNewName());
			}
		});
	}

	/**
	 * Links marked for deletion are left out. Order is list order, not volumeOrder: setOrder
	 * changes the number without moving the entry, and new links come after loaded ones.
	 */
	public Vector getFormatVolumes(String formatName) {
		errno = NO_ERROR;
		Vector volumes = new Vector();
		for (int i = 0; i < formatVolumes.size(); i++) {
			FmtVol fmtVol = (FmtVol)formatVolumes.elementAt(i);
			if (!fmtVol.isDeleted() && fmtVol.getFormatName().equals(formatName)) {
				volumes.add(fmtVol.getVolumeName());
			}
		}
		return volumes;
	}

	/**
	 * Re-adding an existing link reuses it: a loaded link is first rolled back, which cancels a
	 * pending delete, and then gets the new order. Example: a link loaded with order 2, deleted,
	 * then re-added with order 3 ends with ACTION_NONE and order 3, so commit sends an UPDATE.
	 * ADDED is fired either way, and the method always returns true.
	 */
	public boolean addFormatVolume(Object source, String formatName, String volumeName, int volumeOrder) {
		errno = NO_ERROR;

		for (int i = 0; i < formatVolumes.size(); i++) {
			FmtVol fmtVol = (FmtVol)formatVolumes.elementAt(i);
			if (fmtVol.getFormatName().equals(formatName) && fmtVol.getVolumeName().equals(volumeName)) {
				if (!fmtVol.isCreated()) {
					fmtVol.rollback();
				}
				fmtVol.setOrder(volumeOrder);
				// event type 1: format volume added
				fireFormatVolumeAdminEvent(new FormatVolumeAdminEvent(source
					, FormatVolumeAdminEvent.FORMAT_VOLUME_ADDED
					, formatName, volumeName));
				return true;
			}
		}

		// Keys stay -1 until FmtVol.commit resolves them by name.
		FmtVol fmtVol = new FmtVol(FmtVol.ACTION_CREATE, -1, formatName, -1, volumeName, volumeOrder);
		formatVolumes.add(fmtVol);

		fireFormatVolumeAdminEvent(new FormatVolumeAdminEvent(source
			, FormatVolumeAdminEvent.FORMAT_VOLUME_ADDED
			, formatName, volumeName));

		return true;
	}

	public boolean removeFormatVolume(Object source, String formatName, String volumeName) {
		errno = NO_ERROR;

		// A null name acts as a wildcard, so both null would match every link.
		if (formatName == null && volumeName == null) {
			errno = INVALID_ARGUMENTS;
			return false;
		}

		for (int i = 0; i < formatVolumes.size(); i++) {
			FmtVol fmtVol = (FmtVol)formatVolumes.elementAt(i);
			// Each matching link fires its own REMOVED event carrying the arguments as passed, so
			// a wildcard removal reports null for the unnamed side once per link.
			if ((formatName == null || fmtVol.getFormatName().equals(formatName))
			 && (volumeName == null || fmtVol.getVolumeName().equals(volumeName))) {
				if (fmtVol.isCreated()) {
					formatVolumes.remove(fmtVol);
					// Steps back because remove shifts the following links left; without it the
					// next link would be skipped.
					i--;
				} else {
					fmtVol.setDeleted();
				}
				// event type 2: format volume removed
				fireFormatVolumeAdminEvent(new FormatVolumeAdminEvent(source
					, FormatVolumeAdminEvent.FORMAT_VOLUME_REMOVED
					, formatName, volumeName));
			}
		}
		return true;
	}

	public boolean removeFormatVolumes(Object source, String formatName) {
		return removeFormatVolume(source, formatName, null);
	}

	/**
	 * Takes the volume first but forwards the names in removeFormatVolume's format-then-volume
	 * order.
	 */
	public boolean removeVolumeFormat(Object source, String volumeName, String formatName) {
		return removeFormatVolume(source, formatName, volumeName);
	}

	public boolean removeVolumeFormats(Object source, String volumeName) {
		return removeVolumeFormat(source, volumeName, null);
	}

	/**
	 * Changes only the name held by links; keys, order and action are untouched, so the rename
	 * alone causes no statement at commit. FORMAT_CHANGED fires even when no link matched.
	 */
	public void renameFormat(Object source, String formatName, String newName) {
		for (int i = 0; i < formatVolumes.size(); i++) {
			FmtVol fmtVol = (FmtVol)formatVolumes.elementAt(i);
			if (fmtVol.getFormatName().equals(formatName)) {
				fmtVol.setFormatName(newName);
			}
		}
		// event type 4: format name changed
		fireFormatVolumeAdminEvent(new FormatVolumeAdminEvent(source
			, FormatVolumeAdminEvent.FORMAT_CHANGED
			, formatName, newName));
	}

	public void renameVolume(Object source, String volumeName, String newName) {
		for (int i = 0; i < formatVolumes.size(); i++) {
			FmtVol fmtVol = (FmtVol)formatVolumes.elementAt(i);
			if (fmtVol.getVolumeName().equals(volumeName)) {
				fmtVol.setVolumeName(newName);
			}
		}
		// event type 5: volume name changed
		fireFormatVolumeAdminEvent(new FormatVolumeAdminEvent(source
			, FormatVolumeAdminEvent.VOLUME_CHANGED
			, volumeName, newName));
	}

	/**
	 * Updates only the first link with both names and fires no event; a changed order makes a
	 * loaded link issue an UPDATE at commit.
	 */
	public boolean setOrder(Object source, String formatName, String volumeName, int volumeOrder) {
		errno = NO_ERROR;
		for (int i = 0; i < formatVolumes.size(); i++) {
			FmtVol fmtVol = (FmtVol)formatVolumes.elementAt(i);
			if (fmtVol.getFormatName().equals(formatName) && fmtVol.getVolumeName().equals(volumeName)) {
				fmtVol.setOrder(volumeOrder);
				return true;
			}
		}
		errno = FORMAT_VOLUME_DOES_NOT_EXIST;
		return false;
	}

	/**
	 * One link with its pending action and the order as loaded or last committed; formatKey and
	 * volumeKey are -1 for links added in memory.
	 */
	private class FmtVol {
		public static final int ACTION_NONE	= 0;
		public static final int ACTION_CREATE	= 1;
		public static final int ACTION_DELETE	= 2;

		private int		action;
		private int		formatKey;
		private String		formatName;
		private int		volumeKey;
		private String		volumeName;
		private int		volumeOrder;
		private int		origOrder;

		public FmtVol(int action, int formatKey, String formatName
			, int volumeKey, String volumeName, int volumeOrder) {
			this.action = action;
			this.formatKey = formatKey;
			this.formatName = formatName;
			this.volumeKey = volumeKey;
			this.volumeName = volumeName;
			this.volumeOrder = volumeOrder;
			origOrder = volumeOrder;
		}
		public void setFormatName(String formatName) {
			this.formatName = formatName;
		}
		public void setVolumeName(String volumeName) {
			this.volumeName = volumeName;
		}
		public void setOrder(int volumeOrder) {
			this.volumeOrder = volumeOrder;
		}
		public String getFormatName() {
			return formatName;
		}
		public String getVolumeName() {
			return volumeName;
		}
		public int getVolumeOrder() {
			return volumeOrder;
		}
		public boolean isCreated() {
			return action == ACTION_CREATE;
		}
		public boolean isDeleted() {
			return action == ACTION_DELETE;
		}
		public boolean isModified() {
			return (action != ACTION_NONE) || (volumeOrder != origOrder);
		}
		public boolean commit() {
			if (!isModified()) {
				return true;
			}
			// Keys for new links are resolved by name at write time rather than when the link was
			// added, since the format or volume may itself be new and still keyless then.
			if (formatKey == -1) {
				formatKey = admin.getFormatKey(formatName);
			}
			if (volumeKey == -1) {
				volumeKey = admin.getVolumeKey(volumeName);
			}
			String stmt = null;
			switch (action) {
				case FmtVol.ACTION_CREATE:
					stmt = "INSERT INTO FmtVol(FmtKey,VolKey,VolOrder)"
						 + " VALUES(" + SQLStringFilter.getString(formatKey)
						 + "," + SQLStringFilter.getString(volumeKey)
						 + "," + SQLStringFilter.getString(volumeOrder)
						 + ")";
					break;
				case FmtVol.ACTION_DELETE:
					stmt = "DELETE FROM FmtVol"
						 + " WHERE FmtKey=" + SQLStringFilter.getString(formatKey)
						 + " AND VolKey=" + SQLStringFilter.getString(volumeKey);
					break;
				// Reached for ACTION_NONE with a changed order, the only other case isModified
				// lets through.
				default:
					stmt = "UPDATE FmtVol"
						 + " SET VolOrder=" + SQLStringFilter.getString(volumeOrder)
						 + " WHERE FmtKey=" + SQLStringFilter.getString(formatKey)
						 + " AND VolKey=" + SQLStringFilter.getString(volumeKey);
					break;
			}
			if (!admin.executeUpdate(stmt)) {
				errno = EXECUTE_UPDATE_FAILED;
				return false;
			}
			return true;
		}
		public void postcommit() {
			action = ACTION_NONE;
			origOrder = volumeOrder;
		}
		/**
		 * Clears any pending action and restores the committed order; the names stay as they are.
		 */
		public void rollback() {
			action = ACTION_NONE;
			volumeOrder = origOrder;
		}
		public void setDeleted() {
			action = ACTION_DELETE;
		}
	}

	public boolean isModified() {
		errno = NO_ERROR;

		for (int i = 0; i < formatVolumes.size(); i++) {
			FmtVol fmtVol = (FmtVol)formatVolumes.elementAt(i);
			if (fmtVol.isModified()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stops at the first failed statement with errno EXECUTE_UPDATE_FAILED; statements already
	 * sent stay, and action flags are reset only by postcommit or rollback.
	 */
	public boolean commit() {
		errno = NO_ERROR;
		for (int i = 0; i < formatVolumes.size(); i++) {
			FmtVol fmtVol = (FmtVol)formatVolumes.elementAt(i);
			if (!fmtVol.commit()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Drops links whose DELETE was committed and makes the rest the baseline; i-- keeps the scan
	 * from skipping the entry that moves into the removed slot.
	 */
	public void postcommit() {
		errno = NO_ERROR;
		for (int i = 0; i < formatVolumes.size(); i++) {
			FmtVol fmtVol = (FmtVol)formatVolumes.elementAt(i);
			if (fmtVol.isDeleted()) {
				formatVolumes.remove(fmtVol);
				i--;
			} else {
				fmtVol.postcommit();
			}
		}
	}

	/**
	 * Discards links created since the last commit and returns loaded ones, including those marked
	 * deleted, to ACTION_NONE with their committed order.
	 */
	public void rollback() {
		errno = NO_ERROR;
		for (int i = 0; i < formatVolumes.size(); i++) {
			FmtVol fmtVol = (FmtVol)formatVolumes.elementAt(i);
			if (fmtVol.isCreated()) {
				formatVolumes.remove(fmtVol);
				i--;
			} else {
				fmtVol.rollback();
			}
		}
	}

	public void addFormatVolumeAdminListener(FormatVolumeAdminListener listener) {
		listeners.add(listener);
	}

	public void removeFormatVolumeAdminListener(FormatVolumeAdminListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Dispatches on event type to the matching listener method, in listener order; unknown types
	 * are ignored.
	 */
	private void fireFormatVolumeAdminEvent(FormatVolumeAdminEvent event) {
		for (int i = 0; i < listeners.size(); i++) {
			FormatVolumeAdminListener listener = (FormatVolumeAdminListener)listeners.elementAt(i);
			switch (event.getType()) {
				case FormatVolumeAdminEvent.FORMAT_VOLUME_ADDED:		// format volume added
					listener.formatVolumeAdded(event);
					break;
				case FormatVolumeAdminEvent.FORMAT_VOLUME_REMOVED:		// format volume removed
					listener.formatVolumeRemoved(event);
					break;
				case FormatVolumeAdminEvent.FORMAT_CHANGED:		// format name changed
					listener.formatChanged(event);
					break;
				case FormatVolumeAdminEvent.VOLUME_CHANGED:		// volume name changed
					listener.volumeChanged(event);
					break;
			}
		}
	}

	public int getLastError() {
		return errno;
	}
}
