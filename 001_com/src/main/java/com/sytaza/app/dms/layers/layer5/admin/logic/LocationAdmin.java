/*
 * Keeps an in-memory, editable copy of the location table and holds every create, rename, path,
 * size and delete change until commit writes it back. The constructor loads the table once from
 * the database. Each location is one LocDef object, held at the same time in a global list, a
 * per-volume list and a per-volume name map, so every add or remove must update all three. commit
 * runs the queued DELETEs and then the INSERTs and UPDATEs; postcommit then makes the current
 * values the new baseline, and rollback returns to that baseline. Volume removals and renames
 * arrive through a listener on the AdminController and are applied here, changes are announced to
 * LocationAdminListeners, and errors are reported through getLastError.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.LocationAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.LocationAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.VolumeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.VolumeAdminListener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

public class LocationAdmin {

	/**
	 * These codes are stored in errno and read through getLastError. Most public methods reset
	 * errno to NO_ERROR on entry, and LocDef's database methods set GET_NEXT_KEY_FAILED and
	 * EXECUTE_UPDATE_FAILED.
	 */
	public static final int NO_ERROR = 0;
	public static final int LOCATION_EXISTS = 1;
	public static final int LOCATION_DOES_NOT_EXIST = 2;
	public static final int EXECUTE_UPDATE_FAILED = 3;
	public static final int GET_NEXT_KEY_FAILED = 4;
	public static final int INVALID_ACTION_CODE = 5;
	public static final int INVALID_LOCATION_NAME = 6;
	public static final int LOCATION_IS_IN_USE = 7;

	private AdminController admin;
	/**
	 * Lookups by name go through this two-level map; the inner maps hold the same LocDef objects
	 * as locations and volumeLocations.
	 */
	private Hashtable index;		// volume name => hashtable (location name => loc def)
	/**
	 * Keeps the order of locations within each volume, which getName and getIndexOf expose as
	 * positions.
	 */
	private Hashtable volumeLocations;	// volume name => vector of locations
	private Vector locations;			// list of all locations
	/**
	 * Holds only locations that already existed in the database; a new location deleted before
	 * commit is dropped rather than queued here.
	 */
	private Vector deleted;			// deleted locations (marked for deletion)
	
	/**
	 * The caller's list object is stored by reference, so listeners added here are also in the
	 * list the caller holds.
	 */
	private Vector listeners;
	
	/**
	 * Shared with LocDef, whose database methods write their failure codes here.
	 */
	private int errno;
	
	public LocationAdmin(AdminController admin,Vector listeners) {
		
		// Initialize variables
		this.admin = admin;
		index = new Hashtable();
		volumeLocations  = new Hashtable();
		locations = new Vector();
		deleted = new Vector();

		this.listeners = listeners;
		
		errno = NO_ERROR;
		
		// Read all locations from database
		DataObject data [] = admin.executeQuery("SELECT LocKey,VolDef.VolName,LocName,LocPath,MaxCount,CurCount FROM LocDef "+DMSConstants.DB_LEFT_OUTER_JOIN+" VolDef ON VolDef.VolKey=LocDef.VolKey");
		for (int i=0;i<data.length;i++) {
			// MaxCount becomes the location's size and CurCount its document count.
			int locKey = ((Integer)data[i].getCol(0)).intValue();
			String volName = (String)data[i].getCol(1);
			String locName = (String)data[i].getCol(2);
			String locPath = (String)data[i].getCol(3);
			int locSize = ((Integer)data[i].getCol(4)).intValue();
			int locDocs = ((Integer)data[i].getCol(5)).intValue();
			
			// Only add location if the volume exists
			if (volName != null) {
				// Loaded rows start with ACTION_NONE and an equal baseline, so they count as
				// unmodified until they are edited.
				LocDef location = new LocDef(LocDef.ACTION_NONE,locKey,volName,locName,locPath,locSize,locDocs);
				Hashtable index = (Hashtable)this.index.get(volName);
				if (index == null) {
					index = new Hashtable();
					this.index.put(volName,index);
				}
				index.put(locName, location);
				locations.add(location);
				Vector volumeLocations = (Vector )this.volumeLocations.get(volName);
				if (volumeLocations == null) {
					volumeLocations = new Vector();
					this.volumeLocations.put(volName,volumeLocations);
				}
				volumeLocations.add(location);
			}
		}
		
		// Keeps this copy in step with volume edits made through the same controller: a removed
		// volume drops its locations, and a renamed volume moves them to the new name.
		admin.addVolumeAdminListener(new VolumeAdminListener() {
			public void volumeAdded(VolumeAdminEvent vae) {
			}
			public void volumeRemoved(VolumeAdminEvent vae) {
				removeVolumeLocations(vae.getSource(),vae.getVolumeName());
			}
			public void volumeChanged(VolumeAdminEvent vae) {
				renameVolume(vae.getSource(),vae.getVolumeName(),vae.getNewName());
			}
		});
	}

	/**
	 * Adds a location in memory only; the INSERT happens at commit. It fails only when the name
	 * already exists in that volume, and an unknown volName simply gets new, empty map and list
	 * entries.
	 */
	public boolean createLocation(Object source, String volName, String locName) {
		errno = NO_ERROR;
		
		Hashtable index = (Hashtable)this.index.get(volName);
		if (index == null) {
			index = new Hashtable();
			this.index.put(volName,index);
		}
		
		if (index.get(locName) != null) {
			errno = LOCATION_EXISTS;
			return false;
		}

		// Create a location object
		LocDef location = new LocDef(LocDef.ACTION_CREATE,-1,volName,locName,"",0,0);
		
		// Save the location object for subsequent modifications
		index.put(locName,location);
		
		// Add the location object
		locations.add(location);

		// Add to the volume => locations vector
		// Create a vector if previous one doesnt exist
		Vector volumeLocations = (Vector )this.volumeLocations.get(volName);
		if (volumeLocations == null) {
			volumeLocations = new Vector();
			this.volumeLocations.put(volName,volumeLocations);
		}
		
		// Adds the location to this volume's vector
		volumeLocations.add(location);
		
		// Event type 1: location added
		fireLocationAdminEvent(new LocationAdminEvent(source,LocationAdminEvent.LOCATION_ADDED, volName, locName));
		
		return true;
	}
	
	/**
	 * Renames the entry in the name map only, since the per-volume and global lists hold the same
	 * object. Renaming to the current name succeeds at once, even for an unknown location. A blank
	 * or whitespace-only new name fails, but accepted names are stored untrimmed.
	 */
	public boolean setName(Object source, String volName, String locName, String newName) {
		errno = NO_ERROR;
		
		if (newName.equals(locName)) return true;
		
		if (newName.trim().equals("")) {
			errno = INVALID_LOCATION_NAME;
			return false;
		}
		
		// Like the other setters, this registers an empty map for an unknown volume before it
		// reports LOCATION_DOES_NOT_EXIST.
		Hashtable index = (Hashtable)this.index.get(volName);
		if (index == null) {
			index = new Hashtable();
			this.index.put(volName,index);
		}
		LocDef location = (LocDef)index.get(locName);
		if (location == null) {
	  	errno = LOCATION_DOES_NOT_EXIST;
	  	return false;
	  }

		if (index.get(newName) != null) {
			errno = LOCATION_EXISTS;
			return false;
		}

		// The old key is removed and the new one added. The baseline name stays in LocDef, so
		// rollback can undo the rename.
		location.setName(newName);
		index.remove(locName);
		index.put(newName,location);

		// Event type 3: location changed
		fireLocationAdminEvent(new LocationAdminEvent(source,LocationAdminEvent.LOCATION_CHANGED, volName, locName, newName));

		return true;
	}
	
	/**
	 * Changes the path in memory with no event and no check on the value; commit writes it in an
	 * UPDATE, or in the INSERT for a new location.
	 */
	public boolean setPath(Object source, String volName, String locName, String locPath) {
		errno = NO_ERROR;

		Hashtable index = (Hashtable)this.index.get(volName);
		if (index == null) {
			index = new Hashtable();
			this.index.put(volName,index);
		}
		LocDef location = (LocDef)index.get(locName);
		if (location == null) {
	  	errno = LOCATION_DOES_NOT_EXIST;
	  	return false;
	  }

		location.setPath(locPath);

		return true;
	}

	/**
	 * Values below -1 are clamped, so -5 is stored as -1. Like setPath, this fires no event.
	 */
	public boolean setSize(Object source, String volName, String locName, int locSize) {
		if (locSize < -1) locSize = -1;
		
		errno = NO_ERROR;

		Hashtable index = (Hashtable)this.index.get(volName);
		if (index == null) {
			index = new Hashtable();
			this.index.put(volName,index);
		}
		LocDef location = (LocDef)index.get(locName);
		if (location == null) {
	  	errno = LOCATION_DOES_NOT_EXIST;
	  	return false;
	  }

		location.setSize(locSize);

		return true;
	}
	
	/**
	 * Counts the entries in the volume's list; an unknown volume gives 0 and sets no error.
	 */
	public int getNumberOfLocations(String volName) {
		errno = NO_ERROR;
		
		Vector volumeLocations = (Vector)this.volumeLocations.get(volName);
		
		if (volumeLocations == null) {
			return 0;
		} else {
			return volumeLocations.size();
		}
	}
	
	/**
	 * Returns the name at a position in the volume's list. An unknown volume gives the text
	 * "(null)", while an index outside 0..size-1 makes elementAt throw.
	 */
	public String getName(String volName, int index) {
		errno = NO_ERROR;

		Vector volumeLocations = (Vector)this.volumeLocations.get(volName);
		
		if (volumeLocations == null) {
			return "(null)";
		} else {
			LocDef location = (LocDef)volumeLocations.elementAt(index);
			return (location != null) ? location.getName() : "(null)";
		}
	}
	
	/**
	 * Finds the object in the name map and then its position in the list. An unknown location name
	 * makes indexOf search for null, which returns -1 while errno stays NO_ERROR.
	 */
	public int getIndexOf(String volName, String locName) {
		errno = NO_ERROR;

		Vector volumeLocations = (Vector)this.volumeLocations.get(volName);
	
		if (volumeLocations == null) {
			errno = LOCATION_DOES_NOT_EXIST;
			return -1;
		}
	
		Hashtable index = (Hashtable)this.index.get(volName);
		if (index == null) {
			errno = LOCATION_DOES_NOT_EXIST;
			return -1;
		}
	
		return volumeLocations.indexOf(index.get(locName));
	}
	
	/**
	 * Also returns -1 for a location created since the last commit, because create() assigns the
	 * real key only during commit.
	 */
	public int getKey(String volName, String name) {
		errno = NO_ERROR;

		Hashtable index = (Hashtable)this.index.get(volName);
		if (index == null) {
			errno = LOCATION_DOES_NOT_EXIST;
			return -1;
		}
		LocDef location = (LocDef)index.get(name);
	  if (location == null) {
	  	errno = LOCATION_DOES_NOT_EXIST;
	  	return -1;
	  }
	  return location.getKey();
	}
	
	public String getPath(String volName, String locName) {
		errno = NO_ERROR;

		Hashtable index = (Hashtable)this.index.get(volName);
		if (index == null) {
			errno = LOCATION_DOES_NOT_EXIST;
			return null;
		}
		LocDef location = (LocDef)index.get(locName);
	  if (location == null) {
	  	errno = LOCATION_DOES_NOT_EXIST;
	  	return null;
	  }
	  return location.getPath();
	}

	public int getSize(String volName, String locName) {
		errno = NO_ERROR;

		Hashtable index = (Hashtable)this.index.get(volName);
		if (index == null) {
			errno = LOCATION_DOES_NOT_EXIST;
			return -1;
		}
		LocDef location = (LocDef)index.get(locName);
	  if (location == null) {
	  	errno = LOCATION_DOES_NOT_EXIST;
	  	return -1;
	  }
	  return location.getSize();
	}

	/**
	 * The count is the CurCount read at load time, or 0 for a new location; no code in this class
	 * changes it afterwards.
	 */
	public int getNumberOfDocuments(String volName,String locName) {
		errno = NO_ERROR;

		Hashtable index = (Hashtable)this.index.get(volName);
		if (index == null) {
			errno = LOCATION_DOES_NOT_EXIST;
			return -1;
		}
		LocDef location = (LocDef)index.get(locName);
	  if (location == null) {
	  	errno = LOCATION_DOES_NOT_EXIST;
	  	return -1;
	  }

		return location.getNumberOfDocuments();
	}

	/**
	 * Removes the location from all three structures, but only if it holds no documents. A
	 * location loaded from the database is marked and queued in deleted for a DELETE at commit. A
	 * location created since the last commit is dropped, because nothing was ever written for it.
	 */
	public boolean deleteLocation(Object source, String volName, String locName) {
		errno = NO_ERROR;
		
		Hashtable index = (Hashtable)this.index.get(volName);
		if (index == null) {
			errno = LOCATION_DOES_NOT_EXIST;
			return false;
		}
		
		Vector volumeLocations = (Vector)this.volumeLocations.get(volName);
	
		if (volumeLocations == null) {
			errno = LOCATION_DOES_NOT_EXIST;
			return false;
		}
	
		LocDef location = (LocDef)index.get(locName);
	
		if (location == null) {
	  	errno = LOCATION_DOES_NOT_EXIST;
	  	return false;
	  }
	  
	  // Dont delete location if it has documents
	  if (location.getNumberOfDocuments() > 0) {
	  	errno = LOCATION_IS_IN_USE;
	  	return false;
	  }
	  
	  // Remove from volume's vector
	  volumeLocations.removeElement(location);
	  
	  // Remove this location from the index and the global vector
	  index.remove(locName);
	  locations.remove(location);
	  
	  // If this is a new location, simply discard
	  // (discard by not adding to the deleted vector)
	  if (!location.isCreated()) {
		  location.setDeleted();
		  deleted.add(location);
	  }

		// Event type 2: location removed
		fireLocationAdminEvent(new LocationAdminEvent(source,LocationAdminEvent.LOCATION_REMOVED, volName, locName));
		
		return true;
	}

	// Remove all locations of a volume from global vector (locations created
	// since last commit/rollback are discarded instead of marked deleted)
	private void removeVolumeLocations(Object source, String volName) {
		Vector volumeLocations = (Vector)this.volumeLocations.get(volName);

		if (volumeLocations != null) {
			// Unlike deleteLocation, this does not check document counts: every location of the
			// volume is removed, and one LOCATION_REMOVED event is fired for each.
			for (int i=0;i<volumeLocations.size();i++) {
			  LocDef location = (LocDef)volumeLocations.elementAt(i);
			  locations.remove(location);
			  if (!location.isCreated()) {
			  	location.setDeleted();
			  	deleted.add(location);
			  }
	
			  fireLocationAdminEvent(new LocationAdminEvent(source,LocationAdminEvent.LOCATION_REMOVED, volName, location.getName()));
			}
		}
		// Both per-volume entries are removed even when the volume had no list, so no empty map is
		// left behind.
		index.remove(volName);
		this.volumeLocations.remove(volName);
	}
	
	// Change volume names to reflect change (required when rename volume function
	// used)
	private void renameVolume(Object source, String volName, String newName) {
		// Entries in deleted are renamed too, so a later commit looks up the key of the new volume
		// name, and rollback restores them under that name.
		for (int i=0;i<locations.size();i++) {
			LocDef location = (LocDef)locations.elementAt(i);
			if (location.getVolumeName().equals(volName)) {
				location.setVolumeName(newName);
			}
		}
		for (int i=0;i<deleted.size();i++) {
			LocDef location = (LocDef)deleted.elementAt(i);
			if (location.getVolumeName().equals(volName)) {
				location.setVolumeName(newName);
			}
		}
		
		// Index hashtable
		Hashtable index = (Hashtable)this.index.get(volName);
		if (index!=null) {
			this.index.remove(volName);
			this.index.put(newName,index);
		}
		
		// VolumeLocations hashtable
		Vector volumeLocations  = (Vector)this.volumeLocations.get(volName);
		if (volumeLocations!=null) {
			this.volumeLocations.remove(volName);
			this.volumeLocations.put(newName,volumeLocations);
		}
		
		// Event type 4: volume changed
		fireLocationAdminEvent(new LocationAdminEvent(source,LocationAdminEvent.VOLUME_CHANGED,volName,newName));
	}
	
	/**
	 * Builds a report from a sorted copy of all live locations; queued deletions are left out.
	 * Sorting is by volume name only, and because Collections.sort is stable, locations of one
	 * volume keep their order from locations. The key and the document count are not included.
	 */
	public RavaRavaDataData dumpLocations() {
		RavaRavaDataData ret = new RavaRavaDataData("Locations");
		
		ArrayList al = new ArrayList(locations);
		
		Collections.sort(al,new LocationComparator());
		for (int x=0;x<al.size();x++) {
			LocationAdmin.LocDef vd = (LocationAdmin.LocDef)al.get(x);
			RavaRavaDataData vol = new RavaRavaDataData(vd.getName());
			vol.add(new RavaStringData("VolumeName",vd.volName));
			vol.add(new RavaStringData("LocationName",vd.getName()));
			vol.add(new RavaStringData("Path",vd.locPath));
			vol.add(new RavaIntegerData("Size",vd.locSize));
			ret.add(vol);
		}
		
		return ret;
	}
	
	
	/**
	 * Represents one location, with its pending action and a baseline of name, path and size taken
	 * at load time or at the last postcommit. isModified compares against this baseline and
	 * restoreOriginal returns to it. As an inner class it uses the enclosing admin and errno.
	 */
	private class LocDef {
		public static final int ACTION_NONE = 0;
		public static final int ACTION_CREATE = 1;
		public static final int ACTION_DELETE = 2;

		private int action;
		
		private int locKey;
		private String volName;
		private String locName;
		private String locPath;
		private int locSize;
		private int locDocs;

		private String origName;
		private String origPath;
		private int origSize;
		
		public LocDef(int action,int locKey,String volName,String locName, String locPath,int locSize,int locDocs) {
			this.action = action;
			this.locKey = locKey;
			this.volName = volName;
			this.locName = locName;
			this.locPath = locPath;
			this.locSize = locSize;
			this.locDocs = locDocs;
			origName = locName;
			origPath = locPath;
			origSize = locSize;
		}

		public void setVolumeName(String volName) {
			this.volName = volName;
		}

		public void setName(String locName) {
			this.locName = locName;
		}

		public void setPath(String locPath) {
			this.locPath = locPath;
		}

		public void setSize(int locSize) {
			this.locSize = locSize;
		}
		
		public int getKey() {
			return locKey;
		}
		
		public String getVolumeName() {
			return volName;
		}

		public String getName() {
			return locName;
		}
		
		public String getPath() {
			return locPath;
		}

		public int getSize() {
			return locSize;
		}
		
		public int getNumberOfDocuments() {
			return locDocs;
		}

		public boolean isCreated() {
			return (action == ACTION_CREATE);
		}
		
		public boolean isDeleted() {
			return (action == ACTION_DELETE);
		}

		/**
		 * Any pending action counts as a change, so created and deleted entries report true. A
		 * null current name or path, however, makes the result false before anything else is
		 * checked.
		 */
		public boolean isModified() {
			if (locName == null || locPath == null) return false;
			
			return ((action != ACTION_NONE) 
			|| (!locName.equals(origName))
			|| (!locPath.equals(origPath))
			|| (locSize != origSize));
		}
		
		/**
		 * Takes a new key from the sequence and then inserts the row. The volume key is looked up
		 * by the current volume name.
		 */
		public boolean create() {
			// Sequence 8 supplies the location keys
			locKey = admin.getNextSequenceValue(8);
			if (locKey == -1) {
				errno = GET_NEXT_KEY_FAILED;
				return false;
			}
		
			String stmt = "INSERT INTO LocDef(LocKey,VolKey,LocName,LocPath,MaxCount,CurCount) VALUES("
										+SQLStringFilter.getString(locKey)+","
										+SQLStringFilter.getString(admin.getVolumeKey(volName))+","
										+SQLStringFilter.getString(locName)+","
										+SQLStringFilter.getString(locPath)+","
										+SQLStringFilter.getString(locSize)+","
										+SQLStringFilter.getString(locDocs)+")";
			if (!admin.executeUpdate(stmt)) {
				errno = EXECUTE_UPDATE_FAILED;
				return false;
			}

			return true;
		}
		
		/**
		 * Matches the row by both the volume key and the location key.
		 */
		public boolean delete() {
			String stmt = "DELETE FROM LocDef WHERE VolKey="+SQLStringFilter.getString(admin.getVolumeKey(volName))+" AND LocKey="+SQLStringFilter.getString(locKey);
			if (!admin.executeUpdate(stmt)) {
				errno = EXECUTE_UPDATE_FAILED;
				return false;
			}

			return true;
		}
	
		/**
		 * Writes the name, path and MaxCount; the document count is not part of the update.
		 */
		public boolean modify() {
			String stmt = "UPDATE LocDef SET LocName="+SQLStringFilter.getString(locName)+",LocPath="+SQLStringFilter.getString(locPath)+",MaxCount="+SQLStringFilter.getString(locSize)+" WHERE VolKey="+SQLStringFilter.getString(admin.getVolumeKey(volName))+" AND LocKey="+SQLStringFilter.getString(locKey);
			if (!admin.executeUpdate(stmt)) {
				errno = EXECUTE_UPDATE_FAILED;
				return false;
			}

			return true;
		}

		/**
		 * Makes the current values the new baseline, so isModified returns false until the next
		 * edit.
		 */
		public void postcommit() {
			action = ACTION_NONE;
			origName = locName;
			origPath = locPath;
			origSize = locSize;
		}
		
		/**
		 * Used by rollback. It also clears ACTION_DELETE, which lets rollback re-add deleted
		 * entries as live ones.
		 */
		public void restoreOriginal() {
			action = ACTION_NONE;
			locName = origName;
			locPath = origPath;
			locSize = origSize;
		}
		
		public void setDeleted() {
			action = ACTION_DELETE;
		}
	}
	
	/**
	 * Returns true when any deletion is queued or any live location differs from its baseline; new
	 * locations count because their action is ACTION_CREATE.
	 */
	public boolean isModified() {
		errno = NO_ERROR;
		
		if (deleted.size() > 0) return true;
		
		for (int i=0;i<locations.size();i++) {
			LocDef location = (LocDef)locations.elementAt(i);
			if (location.isModified()) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Writes pending changes in order: queued DELETEs first, then INSERTs for new locations and
	 * UPDATEs for changed ones. It stops at the first failed statement and returns false, with
	 * errno set by LocDef; earlier statements are not undone by this class. It clears no marks, so
	 * postcommit must follow a successful commit, or the next commit would repeat the same
	 * statements and draw new keys for the inserts.
	 */
	public boolean commit() {
		errno = NO_ERROR;
		
		if (!isModified()) return true;

		// Delete locations first
		for (int i=0;i<deleted.size();i++) {
			LocDef location= (LocDef)deleted.elementAt(i);
			if (!location.delete()) return false;
		}
		
		for (int i=0;i<locations.size();i++) {
			LocDef location= (LocDef)locations.elementAt(i);
			if (location.isCreated()) {
				if (!location.create()) return false;
			} else if (location.isModified()) {
				if (!location.modify()) return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Empties deleted and resets the action and baseline of every live location. Call it only
	 * after commit has succeeded, because it discards the queue either way.
	 */
	public void postcommit() {
		errno = NO_ERROR;
		
		deleted.removeAllElements();
		for (int i=0;i<locations.size();i++) {
			LocDef location = (LocDef)locations.elementAt(i);
			location.postcommit();
		}
	}
	
	// Reverts all changes made since the last commit
	public void rollback() {
		errno = NO_ERROR;
		
		// New locations are removed from all three structures; i-- keeps the loop from skipping
		// the element that shifts into slot i.
		for (int i=0;i<locations.size();i++) {
			LocDef location = (LocDef)locations.elementAt(i);
			if (location.isCreated()) {
				Hashtable index = (Hashtable)this.index.get(location.getVolumeName());
				Vector volumeLocations = (Vector)this.volumeLocations.get(location.getVolumeName());

				// Remove from index and both vectors
				index.remove(location.getName());
				volumeLocations.remove(location);
				locations.removeElementAt(i);
				i--;
			} else {
				// Restore values if modified and re-key the index under the original name
				Hashtable index = (Hashtable)this.index.get(location.getVolumeName());
				// Example: a location renamed from A to B sits in the map under B. B is removed,
				// restoreOriginal brings back A, and the object is put under A. The identity check
				// avoids removing a different location that now owns the current name.
				if (index.get(location.getName()) == location) index.remove(location.getName());
				location.restoreOriginal();
				index.put(location.getName(),location);
			}
		}
		// Every entry in deleted was marked by setDeleted, so each one is restored: its name, path
		// and size return to the baseline, and it is appended to the maps and lists, which are
		// recreated if the volume was dropped. Restored entries go to the end of their volume's
		// list, so positions can differ from before the delete; i-- offsets the removal.
		for (int i=0;i<deleted.size();i++) {
			LocDef location = (LocDef)deleted.elementAt(i);
			if (location.isDeleted()) {
				location.restoreOriginal();				
				deleted.remove(location);

				Hashtable index = (Hashtable)this.index.get(location.getVolumeName());
				if (index == null) {
					index = new Hashtable();
					this.index.put(location.getVolumeName(),index);
				}
				Vector volumeLocations  = (Vector)this.volumeLocations.get(location.getVolumeName());
				if (volumeLocations == null) {
					volumeLocations = new Vector();
					this.volumeLocations.put(location.getVolumeName(),volumeLocations);
				}

				index.put(location.getName(),location);
				volumeLocations.add(location);
				locations.add(location);
				i--;
			}
		}
	}

	public void addLocationAdminListener(LocationAdminListener listener) {
		listeners.add(listener);
	}
	
	public void removeLocationAdminListener(LocationAdminListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Calls the listener method that matches the event type on each listener, in list order; any
	 * other type is ignored.
	 */
	private void fireLocationAdminEvent(LocationAdminEvent event) {
		for (int i=0;i<listeners.size();i++) {
			LocationAdminListener listener = (LocationAdminListener)listeners.elementAt(i);
			switch(event.getType()) {
			case LocationAdminEvent.LOCATION_ADDED: // location added
				listener.locationAdded(event);
				break;
			case LocationAdminEvent.LOCATION_REMOVED: // location removed
				listener.locationRemoved(event);
				break;
			case LocationAdminEvent.LOCATION_CHANGED: // location changed
				listener.locationChanged(event);
				break;
			case LocationAdminEvent.VOLUME_CHANGED: // volume changed
				listener.volumeChanged(event);
				break;
			}
		}
	}

	/**
	 * Returns the code left by the most recent call that set it. Most methods reset it to NO_ERROR
	 * on entry, so read it right after the call that failed.
	 */
	public int getLastError() {
		return errno;
	}

	/**
	 * Orders by volume name only, so locations of the same volume compare equal; a null sorts
	 * first.
	 */
	private class LocationComparator implements Comparator<LocDef> {
		public int compare(LocDef t1,LocDef t2) {
			if (t1 == null && t2 == null) {
				return 0;
			} else if (t1 == null) {
				return -1;
			} else if (t2 == null) {
				return -2;
			} else {
				return t1.volName.compareTo(t2.volName);
			}
		}
	}
	
}
