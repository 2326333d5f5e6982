package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.IdentifierAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.IdentifierAdminListener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the identifier definitions of the IDDef table in memory and records edits there until
 * commit() writes them back. When a method returns false, -1, 0 or null, getLastError() gives the
 * reason.
 */
public class IdentifierAdmin
{
	//Error messages
    public static final int NO_ERROR=0;
    public static final int IDENTIFIER_EXISTS = 1;
    public static final int IDENTIFIER_DOES_NOT_EXIST = 2;
    public static final int EXECUTE_UPDATE_FAILED = 3;
    public static final int GET_NEXT_KEY_FAILED = 4;
    public static final int INVALID_ACTION_CODE = 5;
	public static final int INVALID_IDENTIFIER_NAME = 6;
	public static final int IDENTIFIER_IS_IN_USE=7;

    private AdminController adminCtl; //main controller
    private Hashtable       hashByName; //identifiers by name
    private Vector          vectIds; //vector of identifiers
    private Vector          vectDeleted; //vector of identifiers that have been deleted
    private Vector          listeners; //list of IdentifierAdminListeners
    /**
     * Set to NO_ERROR at the start of each public operation, so it only describes the most recent
     * call.
     */
    private int             errno;
	//constructor:  Creates a new identifier admin module and populates it with the values
	//	found in the database
    public IdentifierAdmin(AdminController adminCtl, Vector paramVector)
    {
		this.adminCtl = adminCtl;
        hashByName = new Hashtable();
        vectIds = new Vector();
        vectDeleted = new Vector();
        // The caller's vector is stored, not copied, so listeners added here or by the caller end
        // up in the same list.
        listeners = paramVector;
        errno=NO_ERROR;
        //Execute the query and get the set of rows
        DataObject[] records = adminCtl.executeQuery("SELECT IDKey,IDSequence,IDCounter,IDMax,IDFormat FROM IDDef");
        // The column order must match the SELECT list. Each row becomes one def in both the hash
        // and the vector, so the vector keeps load order.
        for(int i = 0; i < records.length; i ++)
        {
			int col=0;
			int idKey = ((Integer) records[i].getCol(col++)).intValue();
            String idSequence = (String) records[i].getCol(col++);
			int idCounter = ((Integer) records[i].getCol(col++)).intValue();
			int idMax = ((Integer) records[i].getCol(col++)).intValue();
			String idFormat = (String) records[i].getCol(col++);
            // Loaded rows start as ACTION_NONE with their values as the baseline, so they count as
            // unmodified until edited.
            IDDef id = new IDDef( IDDef.ACTION_NONE, idKey, idSequence, idCounter, idMax, idFormat );
            hashByName.put(idSequence, id);
            vectIds.add(id);
        }
    }
    //method to create a new identifier
    public boolean createIdentifier(Object paramSource, String IDSequence)
    {
		errno=NO_ERROR;
        // create new ID def
        if(hashByName.get(IDSequence) != null) //disallow duplicate names
        {
			errno=IDENTIFIER_EXISTS;
			return false;
		}
        // A new def gets key -1 and the default counter, maximum and format. Its real key is only
        // assigned by create() during commit.
        IDDef id = new IDDef(IDDef.ACTION_CREATE, IDSequence);
        hashByName.put(IDSequence, id);
        vectIds.add(id);
        // fire events (1 = identifier added)
        fireIdentifierAdminEvent(
            new IdentifierAdminEvent(paramSource, IdentifierAdminEvent.IDENTIFIER_ADDED, IDSequence));
        return true;
    }
    //method to remove an identifier from the database
    public boolean removeIdentifier(Object paramSource, String IDSequence)
    {
		errno=NO_ERROR;
        // get ID
        IDDef id = (IDDef) hashByName.get(IDSequence);

        if(id == null)
        {
			errno=IDENTIFIER_DOES_NOT_EXIST;
			return false;
		}

		//make sure the identifier is not currently in use within an ID Map
		if(adminCtl.isIdentifierInUse(IDSequence))
		{
			errno=IDENTIFIER_IS_IN_USE;
			return false;
		}

        // remove from hash and vector
        hashByName.remove(IDSequence);
        vectIds.remove(id);
		// A def created since the last commit has no row yet, so it is simply dropped. Only loaded
		// defs are queued for a DELETE.
		if(!id.isCreated()) //if the ID already existed, mark it for deletion
	        vectDeleted.add(id);
        // fire events (2 = identifier removed)
        fireIdentifierAdminEvent(
            new IdentifierAdminEvent(paramSource, IdentifierAdminEvent.IDENTIFIER_REMOVED, IDSequence));
        return true;
    }

    public int getNumberOfIdentifiers()
    {
        return vectIds.size();
    }

	//method that returns the label text for an identifier
    public String getIdentifierLabel(int index)
	{
		// An index outside 0..size-1 makes Vector.elementAt throw rather than return null.
		return ((IDDef) vectIds.elementAt(index)).getLabel();
	}
    //method that returns an array containing all identifier names
    public String[] getIdentifierNameArray()
    {
		String[] array = new String[vectIds.size()];
		for(int i=0; i < vectIds.size(); i++)
		{
			array[i] = getIdentifierLabel(i);
		}
		return (array);
	}
	//method that returns the index position of the identifier sequence
    public int getIndexOf(String idSequence)
    {
		errno=NO_ERROR;
        IDDef id = (IDDef) hashByName.get(idSequence);
        if(id == null)
        {
			errno=IDENTIFIER_DOES_NOT_EXIST;
			return -1;
		}

        // Positions follow vector order (loaded rows first, then creations), not the sorted order
        // of dumpIdentifiers().
        return vectIds.indexOf(id);
	}
	  //method that returns sequence key for the identifier; it's an integer primary key field
	public int getIdentifierKey(String idSequence)
	{
		errno=NO_ERROR;
        IDDef id = (IDDef) hashByName.get(idSequence);
        if(id == null)
        {
			errno=IDENTIFIER_DOES_NOT_EXIST;
			return -1;
		}
        return( id.getKey() );
	}
   //method that returns the label text of the identifier
    public String getLabel(int index)
    {
		errno=NO_ERROR;
		IDDef id = (IDDef) vectIds.elementAt(index);
		if(id == null)
        {
			errno=IDENTIFIER_DOES_NOT_EXIST;
			return null;
		}
		return (id.getLabel());
	}
    //method that returns the counter field for the identifier
    public int getCounter(String idSequence)
    {
		errno=NO_ERROR;
        IDDef id = (IDDef) hashByName.get(idSequence);
        if(id == null)
        {
			errno=IDENTIFIER_DOES_NOT_EXIST;
			// 0 can also be a valid counter, so callers need getLastError() to tell a missing
			// identifier apart.
			return 0;
		}

        return id.getCounter();
	}
    //method that returns the maximum value of the identifier
    public int getMaximum(String idSequence)
    {
		errno=NO_ERROR;
        IDDef id = (IDDef) hashByName.get(idSequence);
        if(id == null)
        {
			errno=IDENTIFIER_DOES_NOT_EXIST;
			return 0;
		}

        	return id.getMaximum();
	}
    //method that returns the formatting of the identifier
    public String getFormat(String idSequence)
    {
		errno=NO_ERROR;
        IDDef id = (IDDef) hashByName.get(idSequence);
        if(id == null)
        {
			errno=IDENTIFIER_DOES_NOT_EXIST;
			return null;
		}
        return id.getFormat();
    }
   //method that allows the string text of the label to be changed
    public boolean setName(Object paramSource, String oldName, String newName)
    {
		errno=NO_ERROR;
		// Checked before the blank test, so an unchanged name always succeeds and fires no event.
		if(newName.equals(oldName))
			return true;
		// Rejects empty or whitespace-only names. A non-blank name is stored untrimmed. newName
		// must not be null.
		if(newName.trim().equals(""))
		{
			errno=INVALID_IDENTIFIER_NAME;
			return( false );
		}
        // get ID
        IDDef id = (IDDef) hashByName.get(oldName);
        if(id == null)
		{
			errno=IDENTIFIER_DOES_NOT_EXIST;
			return false;
		}
        if(hashByName.get(newName) != null) //disallow duplicate names
        {
			errno=IDENTIFIER_EXISTS;
			return false;
		}
        // modify hash
        id.setLabel(newName);
        hashByName.remove(oldName);
        hashByName.put(newName, id);

        // fire event (3 = identifier changed)
        fireIdentifierAdminEvent(
            new IdentifierAdminEvent(paramSource, IdentifierAdminEvent.IDENTIFIER_CHANGED, oldName, newName));
        return true;
    }
    //method that allows the counter value of the identifier to be changed
	public boolean setCounter(Object paramSource, String idSequence, int counter)
	{
		errno=NO_ERROR;
		IDDef id = (IDDef) hashByName.get(idSequence);
        if(id == null)
		{
			errno=IDENTIFIER_DOES_NOT_EXIST;
			return false;
		}
        // modify hash
        id.setCounter(counter);
        return true;
	}
    //method that allows the maximum value of the identifier to be changed
	public boolean setMaximum(Object paramSource, String idSequence, int maximum)
	{
		errno=NO_ERROR;
		IDDef id = (IDDef) hashByName.get(idSequence);
        if(id == null)
		{
			errno=IDENTIFIER_DOES_NOT_EXIST;
			return false;
		}
        // modify hash
        id.setMaximum(maximum);
        return true;
	}
    //method that allows the format to be changed
	public boolean setFormat(Object paramSource, String idSequence, String format)
	{
		errno=NO_ERROR;
		IDDef id = (IDDef) hashByName.get(idSequence);
        if(id == null)
		{
			errno=IDENTIFIER_DOES_NOT_EXIST;
			return false;
		}
        // modify hash
        id.setFormat(format);
        return true;
	}
	//method that creates a RavaData structure containing each identifier
	//	and its corresponding values, sorted by sequence name
	public RavaRavaDataData dumpIdentifiers()
	{
		RavaRavaDataData ret = new RavaRavaDataData( "Identifiers" );
		ArrayList al = new ArrayList( vectIds );
		// Sorts a copy so that vectIds order, which the index-based getters rely on, is left
		// alone.
		Collections.sort( al, new IDComparator() );
		for( int x = 0; x < al.size(); x += 1 )
		{
			IDDef vd = (IDDef)al.get( x );
			RavaRavaDataData vol = new RavaRavaDataData( vd.idSequence );
			vol.add( new RavaStringData( "IdentifierSequence", vd.idSequence ) );
			// Only name, maximum and format are dumped; the key and counter are left out.
			vol.add( new RavaIntegerData( "Maximum", vd.idMaximum ) );
			vol.add( new RavaStringData( "Format", vd.idFormat ) );
			ret.add( vol );
		}
		return ret;
	}
	//class declaration:  The IDDef class is used to store information about an identifier in
	//	the database
    private class IDDef
    {
		//constants defined to represent different ACTIONs
		public static final int ACTION_NONE = 0;
        public static final int ACTION_CREATE = 1;
        public static final int ACTION_DELETE = 2;

        private int     action; //action of the identifier
        private int     idKey; //primary key
        private String  idSequence; //label
        private int     idCounter; //counter values
        private int     idMaximum; //maximum value
        private String  idFormat; //formatting

        private String  origIDSequence; //original label
        private int     origIDCounter; //original counter values
        private int     origIDMaximum; //original maximum value
        private String  origIDFormat; //original format
        //constructor used to create default identifier values
        public IDDef(int paramAction, String IDSeq)
        {
            // Defaults: key -1, counter 0, maximum 999999, format "######".
            this(paramAction, -1, IDSeq, 0, 999999, "######");
        }
        //constructor used to create an IDDef holding non-default values
        public IDDef(int paramAction, int paramID, String IDSeq, int paramCounter, int paramMaximum, String paramFormat)
        {
            action = paramAction;
            idKey = paramID;
            idSequence = IDSeq;
            idCounter = paramCounter;
            idMaximum = paramMaximum;
            idFormat = paramFormat;

            origIDSequence = IDSeq;
            origIDCounter = paramCounter;
            origIDMaximum = paramMaximum;
            origIDFormat = paramFormat;
        }
        //method that returns the primary key of the IDDef
        public int getKey()
        {
            return idKey;
        }
        //method that returns the IDDef's label
        public String getLabel()
        {
            return idSequence;
        }
        //method that returns the IDDef's counter value
        public int getCounter()
        {
            return idCounter;
        }
        //method that returns the maximum value
        public int getMaximum()
        {
            return idMaximum;
        }
        //method that returns the IDDef's format
        public String getFormat()
        {
            return idFormat;
        }
        //method that allows the IDDef to be renamed
        public void setLabel(String paramID)
        {
            idSequence = paramID;
        }
        //method that allows the IDDef counter value to be set
        public void setCounter(int paramCounter)
        {
            idCounter = paramCounter;
        }
        //method that allows the IDDef maximum value to be set
        public void setMaximum(int paramMaximum)
        {
            idMaximum = paramMaximum;
        }
        //method that allows the IDDef format to be set
        public void setFormat(String paramID)
        {
            idFormat = paramID;
        }
        //method used to determine if the identifier has been created or not
		public boolean isCreated()
		{
			return( action==ACTION_CREATE );
		}
		//method used to determine if the identifier has been marked for deletion
		public boolean isDeleted()
		{
			return( action==ACTION_DELETE );
		}
        //returns whether the IDDef has been modified
        public boolean isModified()
        {
            // A null label or format makes this report false, whatever the action.
            if(idSequence == null || idFormat == null) return false;
            // return change of name or change of sequence OR isCreated()
            return (action != ACTION_NONE) || (!(idSequence.equals(origIDSequence))) ||
                (idCounter != origIDCounter) || (idMaximum != origIDMaximum) ||
                (!(idFormat.equals(origIDFormat)));
        }
        
        // create() inserts the def into the database IDDef table
        // returns false if there is an error creating the def
        public boolean create()
        {
			//The JDBC API does not support auto-increment fields, so we need to use a
			   //	sequence to get the next key value for the field
			idKey = adminCtl.getNextSequenceValue(12);
			// On -1 the key field is left at -1 and no INSERT is attempted.
			if(idKey==-1)
			{
				// IDDef is an inner class, so errno here is the enclosing IdentifierAdmin's field.
				errno=GET_NEXT_KEY_FAILED;
				return false;
			}

            // Values must stay in the same order as the column list.
            String stmt = "INSERT INTO IDDef(IDKey,IDSequence,IDCounter,IDMax,IDFormat) VALUES(" +
				//sql query
            SQLStringFilter.getString(idKey) +
            "," +
            SQLStringFilter.getString(idSequence) +
            "," +
            SQLStringFilter.getString(idCounter) +
            "," +
            SQLStringFilter.getString(idMaximum) +
            "," +
            SQLStringFilter.getString(idFormat) +
            ")";
            //execute the query to create the identifier
            if(!(adminCtl.executeUpdate(stmt)))
            {
				errno=EXECUTE_UPDATE_FAILED;
				return false;
			}
            return true;
        }

        // delete() deletes this object's key from the database
        // returns false if there is an error deleting the def
        public boolean delete()
        {
            // Matches the row by key. Only loaded or committed defs are queued for deletion, so
            // the key is never the -1 placeholder.
            String stmt = "DELETE FROM IDDef WHERE IDKey=" +
                SQLStringFilter.getString(idKey);
            if(!(adminCtl.executeUpdate(stmt)))
            {
				errno=EXECUTE_UPDATE_FAILED;
				return false;
			}
            return true;
        }
        //modify() updates the identifier data in the database
        // returns false if there is an error updating the def
        public boolean modify()
        {
            // The row is found by key rather than name, so a rename updates the same row.
            String stmt = "UPDATE IDDef SET " +
				//sql query
                "IDSequence=" +
                SQLStringFilter.getString(idSequence) +
                ",IDCounter=" +
                SQLStringFilter.getString(idCounter) +
                ",IDMax=" +
                SQLStringFilter.getString(idMaximum) +
                ",IDFormat=" +
                SQLStringFilter.getString(idFormat) +
                " WHERE IDKey=" +
				SQLStringFilter.getString(idKey);
            //execute the query to modify the identifier
            if(!(adminCtl.executeUpdate(stmt)))
            {
				errno=EXECUTE_UPDATE_FAILED;
				return false;
			}
			return true;
        }
        // postcommit() performs modifications to the object data after a commit.  It resets the action and updates its 'orig' values
        public void postcommit()
        {
            // Makes the current values the new baseline, so isModified() is false until the next
            // edit.
            action = ACTION_NONE;

            origIDSequence = idSequence;
            origIDCounter = idCounter;
            origIDMaximum = idMaximum;
            origIDFormat = idFormat;
        }
        // restoreOriginal() performs modifications on the object data to return to the orig settings
        public void restoreOriginal()
        {
            // Puts back the values from load or the last postcommit and clears any pending action.
            action = ACTION_NONE;

            idSequence = origIDSequence;
            idCounter = origIDCounter;
            idMaximum = origIDMaximum;
            idFormat = origIDFormat;
        }
    }
	//determines if the identifier admin module has been modified or not
    public boolean isModified()
    {
		errno=NO_ERROR;
        // Pending deletions count as a change even when every remaining def is unmodified.
        if(vectDeleted.size() > 0) return true;
        for(int i = 0; i < vectIds.size(); i++)
        {
            IDDef id = (IDDef) vectIds.elementAt(i);
            if(id.isModified()) return true;
        }
        return false;
    }

    //method that commits any changed data
	public boolean commit()
	{
		errno=NO_ERROR;
		if(!(isModified())) return(true);
        // Deletes run before inserts and updates, so removed rows are gone before new or renamed
        // defs are written.
        for(int i = 0; i < vectDeleted.size(); i++)
        {
            IDDef id = (IDDef) vectDeleted.elementAt(i);
		    // Stops at the first failure and leaves statements that already ran in place. Pending
		    // state is kept because postcommit() is not reached.
		    if(!(id.delete())) return(false);
        }
        for(int i = 0; i < vectIds.size(); i++)
        {
            IDDef id = (IDDef) vectIds.elementAt(i);
            // Tested before isModified(), because new defs also report modified and must be
            // inserted, not updated.
            if(id.isCreated())
            {
				if(!(id.create())) return(false);
			}else if(id.isModified())
            {
				if(!(id.modify())) return(false);
			}
        }
        return(true);
    }

    /**
     * Call only after a successful commit. It clears queued deletions and makes every def's
     * current values its baseline.
     */
    public void postcommit()
    {
        errno=NO_ERROR;
        vectDeleted.removeAllElements();
        for(int i = 0; i < vectIds.size(); i++)
        {
            IDDef id = (IDDef) vectIds.elementAt(i);
            id.postcommit();
        }
    }

    public void rollback()
    {
		errno=NO_ERROR;
    }

	//methods that register/deregister a listener to the list of listeners
    public void addIdentifierAdminListener(IdentifierAdminListener paramListener)
    {
        listeners.add(paramListener);
    }

    public void removeIdentifierAdminListener(IdentifierAdminListener paramListener)
    {
        listeners.remove(paramListener);
    }

	//notify listeners that an event has taken place (1 = added, 2 = removed, 3 = changed)
    private void fireIdentifierAdminEvent(IdentifierAdminEvent paramEvent)
    {
        // Type 1 calls identifierAdded, 2 identifierRemoved and 3 identifierChanged. Any other
        // type reaches no listener.
        for(int i = 0; i < listeners.size(); i ++)
        {
            IdentifierAdminListener listener = (IdentifierAdminListener) listeners.elementAt(i);
            switch(paramEvent.getType())
            {
                case IdentifierAdminEvent.IDENTIFIER_ADDED:
                    listener.identifierAdded(paramEvent);
                    break;
                case IdentifierAdminEvent.IDENTIFIER_REMOVED:
                    listener.identifierRemoved(paramEvent);
                    break;
                case IdentifierAdminEvent.IDENTIFIER_CHANGED:
                    listener.identifierChanged(paramEvent);
                    break;
            }
        }
    }

	public int getLastError()
	{
		return( errno );
	}

    /**
     * Orders defs by name using String.compareTo, which is case-sensitive. A def with a null name
     * would throw here.
     */
    private class IDComparator implements java.util.Comparator
    {

        public int compare(Object o1, Object o2)
        {
            if (o1==null && o2==null) return 0;
            if (o1==null) return -1;
            if (o2==null) return -2;
            IDDef id1 = (IDDef)o1;
            IDDef id2 = (IDDef)o2;
            return id1.idSequence.compareTo( id2.idSequence );
        }

    }

}
