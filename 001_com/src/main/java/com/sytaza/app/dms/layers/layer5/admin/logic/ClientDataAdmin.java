/*
 * Keeps an in-memory copy of the named data values held per client in the ClntData table, lets
 * callers create, rename, revalue and delete them, and writes pending changes back to the
 * database. Each entry is one ClntData object reachable three ways: through index by client name
 * and data name, in the flat clientDatas list, and in its client's list in clientClientDatas.
 * Entries that already had a database row move to deleted and deletedDatas when removed. Mutators
 * set errno, which getLastError reports, and most fire listener events. commit runs DELETEs first
 * and then INSERTs and UPDATEs; postcommit then makes current values the new baseline, while
 * rollback puts the old baseline back.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientDataAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientDataAdminListener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class which encapsulates client datas and their definitions, allowing
 * controlled modifications (add, remove, rename), change tracking, and
 * updates through commit and rollback
 *
 * @see AdminController
 */
public class ClientDataAdmin
{
    /**
     * Rows stored with client key 0 are filed under this name, and create() writes key 0 for
     * entries of this client.
     */
    public static final String ROOT = ""; // name of root client

    // error codes
    public static final int  NO_ERROR               = 0;
    public static final int  DATA_EXISTS            = 1;
    public static final int  DATA_DOES_NOT_EXIST    = 2;
    public static final int  EXECUTE_UPDATE_FAILED  = 3;
    public static final int  GET_NEXT_KEY_FAILED    = 4;
    public static final int  INVALID_ACTION_CODE    = 5;
    public static final int  INVALID_DATA_NAME      = 6;

    private AdminController admin;
    /**
     * Client name to a Hashtable of data name to ClntData; every lookup by name goes through here.
     */
    private Hashtable index;
    /**
     * Client name to a Vector of that client's entries in insertion order; getName and getIndexOf
     * positions refer to this order.
     */
    private Hashtable clientClientDatas;
    /**
     * All live entries across all clients; isModified, commit, postcommit and rollback walk this
     * list.
     */
    private Vector clientDatas;
    /**
     * Client name to a Hashtable of data name to entries removed since the last postcommit that
     * already had a database row; createClientData revives entries from here.
     */
    private Hashtable deleted;
    /**
     * The same removed entries as a flat list, each of which commit turns into a DELETE.
     */
    private Vector deletedDatas;
    /**
     * Vector passed in by the caller and used as is, so adding or removing listeners changes the
     * caller's Vector too.
     */
    private Vector listeners;
    /**
     * Result code of the last call that resets it; ClntData's database methods also set it to
     * EXECUTE_UPDATE_FAILED.
     */
    private int errno;

    public ClientDataAdmin(AdminController admin, Vector listeners)
    {
        this.admin = admin;
        index = new Hashtable();
        clientClientDatas = new Hashtable();
        clientDatas = new Vector();
        deleted = new Hashtable();
        deletedDatas = new Vector();
        this.listeners = listeners;
        errno = NO_ERROR;

        // The left outer join keeps every ClntData row even when no ClntDef row matches its key;
        // only ClntData columns are read.
        DataObject[] data = admin.executeQuery
            ("SELECT ClntData.ClntKey,DataName,DataValue FROM ClntData " +
             DMSConstants.DB_LEFT_OUTER_JOIN + " ClntDef ON ClntDef.ClntKey=ClntData.ClntKey");

        for (int i=0; i < data.length; i++)
        {
            int dataNo = 0;
            // Columns are read in SELECT order (key, name, value), and the key is expected as an
            // Integer.
            int clntKey = ((Integer)data[i].getCol(dataNo++)).intValue();
            String clntName = admin.getClientName(clntKey);
            String dataName = (String)data[i].getCol(dataNo++);
            String dataValue = (String)data[i].getCol(dataNo++);

            //we set to root client name the ones that don't refer to a real one
            if (clntKey==0)
                clntName = ROOT;

            // A row is skipped when its key (other than 0) yields no client name or its data name
            // is null.
            if (clntName != null && dataName != null)
            {
                // A null database value becomes an empty string, so the baseline value compared by
                // isModified is never null.
                if (dataValue == null)
                    dataValue = "";

                // Loaded entries start as ACTION_NONE with their real key, so only later edits
                // make them count as modified.
                ClntData clientData = new ClntData(ClntData.ACTION_NONE, clntKey, clntName, dataName, dataValue);
                Hashtable index = this.index;
                Hashtable iss = (Hashtable)index.get(clntName);
                if (iss == null)
                {
                    iss = new Hashtable();
                    index.put(clntName, iss);
                }

                // If two rows share client and data name, the later one wins in index while both
                // remain in the two lists.
                iss.put(dataName, clientData);

                this.clientDatas.add(clientData);

                Hashtable clientClientDatas = this.clientClientDatas;
                Vector v = (Vector)clientClientDatas.get(clntName);
                if (v == null)
                {
                    v = new Vector();
                    clientClientDatas.put(clntName, v);
                }
                v.add(clientData);
            }
        }

        // Keeps the maps in step when the AdminController removes or renames a client; adding a
        // client needs no work here.
        admin.addClientAdminListener
        (
            new ClientAdminListener()
            {
                public void clientAdded(ClientAdminEvent event)
                {
                    // do nothing
                }

                public void clientRemoved(ClientAdminEvent event)
                {
                    removeClientDatas(event.getSource(), event.getClientName());
                }

                public void clientChanged(ClientAdminEvent event)
                {
                    renameClient(event.getSource(), event.getClientName(), event.getNewName());
                }
            }
        );
    }

    /**
     * Adds an entry with an empty value; fails with DATA_EXISTS when the client already has a live
     * entry of that name, and otherwise fires DATA_ADDED.
     */
    public boolean createClientData(Object source, String clntName, String dataName)
    {
        errno = NO_ERROR;

        // duplicate names not allowed
        Hashtable index = this.index;
        // An empty map is created for a client with no entries yet, so its first entry can be
        // stored.
        Hashtable iss = (Hashtable)index.get(clntName);
        if (iss == null)
        {
            iss = new Hashtable();
            index.put(clntName, iss);
        }

        ClntData clientData = (ClntData)iss.get(dataName);
        if (clientData != null)
        {
            errno = DATA_EXISTS;
            return false;
        }

        Hashtable deleted = this.deleted;
        Hashtable d = (Hashtable)deleted.get(clntName);
        if (d != null)
        {
            ClntData deletedData = (ClntData)d.get(dataName);
            // A name deleted since the last postcommit is revived instead of being recreated:
            // restoreOriginal sets ACTION_NONE and the baseline name and value, so commit sends
            // neither DELETE nor INSERT, and the old value reappears rather than an empty one.
            if (deletedData != null)
            {
                // special case--recreating a previously deleted clientData
                clientData = deletedData;
                clientData.restoreOriginal();
                d.remove(dataName);
                this.deletedDatas.remove(clientData);
            }
        }

        if (clientData == null)
        {
            // Key -1 is never written; create() looks up the real key at commit time.
            clientData = new ClntData(ClntData.ACTION_CREATE, -1, clntName, dataName, "");
        }

        iss.put(dataName, clientData);

        clientDatas.add(clientData);

        Hashtable clientClientDatas = this.clientClientDatas;
        Vector v = (Vector)clientClientDatas.get(clntName);
        if (v == null)
        {
            v = new Vector();
            clientClientDatas.put(clntName, v);
        }
        v.add(clientData);

        // 1 = client data added
        fireClientDataAdminEvent(new ClientDataAdminEvent(source, ClientDataAdminEvent.DATA_ADDED, clntName, dataName));

        return true;
    }

    /**
     * Renames an entry within one client. The same name returns true with no event; a blank name
     * (for example "  ") fails with INVALID_DATA_NAME; an unknown entry fails with
     * DATA_DOES_NOT_EXIST; a taken name fails with DATA_EXISTS. newName must not be null.
     */
    public boolean setName(Object source, String clntName, String dataName, String newName)
    {
        errno = NO_ERROR;

        if (newName.equals(dataName))
            return true;

        if (newName.trim().equals(""))
        {
            errno = INVALID_DATA_NAME;
            return false;
        }

        Hashtable index = this.index;
        Hashtable iss = (Hashtable)index.get(clntName);
        if (iss == null)
        {
            iss = new Hashtable();
            index.put(clntName, iss);
        }

        ClntData clientData = (ClntData)iss.get(dataName);
        if (clientData == null)
        {
            errno = DATA_DOES_NOT_EXIST;
            return false;
        }

        if (iss.get(newName) != null)
        {
            // duplicate names not allowed
            errno = DATA_EXISTS;

            return false;
        }

        // Only the index key moves; the object keeps its place in both lists, and origName still
        // holds the database name so modify() can find the row.
        clientData.setName(newName);
        iss.remove(dataName);
        iss.put(newName, clientData);

        // 3 = client data changed
        fireClientDataAdminEvent(new ClientDataAdminEvent(source, ClientDataAdminEvent.DATA_CHANGED, clntName, dataName, newName));

        return true;
    }
	
	/**
	 * Replaces the value without validation and fires no event; after a null value, isModified
	 * reports false for the entry.
	 */
	public boolean setValue(Object source, String clntName, String dataName, String dataValue)
    {
        errno = NO_ERROR;

        Hashtable index = this.index;
        Hashtable iss = (Hashtable)index.get(clntName);
        if (iss == null)
        {
            // Looking up an unknown client here leaves an empty map for it in index.
            iss = new Hashtable();
            index.put(clntName, iss);
        }

        ClntData clientData = (ClntData)iss.get(dataName);
        if (clientData == null)
        {
            errno = DATA_DOES_NOT_EXIST;
            return false;
        }
		
        clientData.setValue(dataValue);
        return true;
    }
	
    /**
     * Counts the client's list; an unknown client gives 0.
     */
    public int getNumberOfClientDatas(String clntName)
    {
        errno = NO_ERROR;

        Hashtable clientClientDatas = this.clientClientDatas;
        Vector v = (Vector)clientClientDatas.get(clntName);
        if (v == null)
            return 0;
        else
            return v.size();
    }

    /**
     * Positional lookup in the client's insertion order; an unknown client gives the string
     * "(null)", and an index out of range throws from Vector.elementAt.
     */
    public String getName(String clntName, int index)
    {
        errno = NO_ERROR;
        Hashtable clientClientDatas = this.clientClientDatas;
        Vector v = (Vector)clientClientDatas.get(clntName);
        if (v == null)
            return "(null)";

        ClntData clientData = (ClntData)v.elementAt(index);
        return clientData != null ? clientData.getName() : "(null)";
    }

    /**
     * An unknown client gives -1 with DATA_DOES_NOT_EXIST; an unknown data name makes indexOf
     * search for null, which also gives -1 but leaves errno at NO_ERROR.
     */
    public int getIndexOf(String clntName, String dataName)
    {
        errno = NO_ERROR;
        Hashtable clientClientDatas = this.clientClientDatas;
        Vector v = (Vector)clientClientDatas.get(clntName);
        if (v == null)
        {
            errno = DATA_DOES_NOT_EXIST;
            return -1;
        }

        Hashtable index = this.index;
        Hashtable iss = (Hashtable)index.get(clntName);
        if (iss == null)
        {
            errno = DATA_DOES_NOT_EXIST;
            return -1;
        }
        return v.indexOf(iss.get(dataName));
    }
	
	/**
	 * Returns null with DATA_DOES_NOT_EXIST when either the client or the data name is unknown.
	 */
	public String getValue(String clntName, String dataName)
    {
        errno = NO_ERROR;
        Hashtable index = this.index;
        Hashtable iss = (Hashtable)index.get(clntName);
        if (iss == null)
        {
            errno = DATA_DOES_NOT_EXIST;
            return null;
        }

        ClntData clientData = (ClntData)iss.get(dataName);
        if (clientData == null)
        {
            errno = DATA_DOES_NOT_EXIST;
            return null;
        }
        return clientData.getValue();
    }
	
    /**
     * Removes the entry from all three live structures and fires DATA_REMOVED; all three lookups
     * must succeed or nothing changes.
     */
    public boolean deleteClientData(Object source, String clntName, String dataName)
    {
        errno = NO_ERROR;

        // must select legitimate existing clientData
        Hashtable index = this.index;
        Hashtable iss = (Hashtable)index.get(clntName);
        if (iss == null)
        {
            errno = DATA_DOES_NOT_EXIST;
            return false;
        }

        Hashtable clientClientDatas = this.clientClientDatas;
        Vector v = (Vector)clientClientDatas.get(clntName);
        if (v == null)
        {
            errno = DATA_DOES_NOT_EXIST;
            return false;
        }

        ClntData clientData = (ClntData)iss.get(dataName);
        if (clientData == null)
        {
            errno = DATA_DOES_NOT_EXIST;
            return false;
        }

        v.removeElement(clientData);
        iss.remove(dataName);
        clientDatas.remove(clientData);

        // An entry still marked ACTION_CREATE has no database row, so it is simply dropped; every
        // other entry is queued for a DELETE.
        if (!clientData.isCreated())
        {
            clientData.setDeleted();

            Hashtable deleted = this.deleted;
            Hashtable d = (Hashtable)deleted.get(clntName);
            if (d == null)
            {
                d = new Hashtable();
                deleted.put(clntName, d);
            }

            // Filed under its current name, which is the name createClientData checks when
            // reviving.
            d.put(dataName, clientData);
            deletedDatas.add(clientData);
        }

        // 2 = client data removed
        fireClientDataAdminEvent(new ClientDataAdminEvent(source, ClientDataAdminEvent.DATA_REMOVED, clntName, dataName));

        return true;
    }

    /**
     * Runs when a client is removed: each of its entries is queued or dropped as in
     * deleteClientData and announced, then both of its per-client maps are discarded.
     */
    private void removeClientDatas(Object source, String clntName)
    {
        Hashtable clientClientDatas = this.clientClientDatas;
        Vector v = (Vector)clientClientDatas.get(clntName);
        if (v != null)
        {
            for (int i=0; i < v.size(); i++)
            {
                ClntData clientData = (ClntData)v.elementAt(i);

                if (!clientData.isCreated())
                {
                    clientData.setDeleted();

                    Hashtable deleted = this.deleted;
                    Hashtable d = (Hashtable)deleted.get(clntName);
                    if (d == null)
                    {
                        d = new Hashtable();
                        deleted.put(clntName, d);
                    }

                    d.put(clientData.getName(), clientData);
                    deletedDatas.add(clientData);
                }

                clientDatas.remove(clientData);

                // 2 = client data removed
                fireClientDataAdminEvent(new ClientDataAdminEvent(source, ClientDataAdminEvent.DATA_REMOVED, clntName, clientData.getName()));
            }
        }

        index.remove(clntName);

        clientClientDatas.remove(clntName);
    }

    /**
     * The root client is never renamed. Entries are relabeled and both maps rekeyed, while clntKey
     * stays the same, so commit still targets the same rows; CLIENT_CHANGED is fired afterwards.
     */
    private void renameClient(Object source, String clntName, String newName)
    {
        if (clntName.equals(ROOT) || newName.equals(clntName))
            return;

        for (int i=0; i < clientDatas.size(); i++)
        {
            ClntData clientData = (ClntData)clientDatas.elementAt(i);

            if (clientData.getClientName().equals(clntName))
                clientData.setClientName(newName);
        }

        Hashtable index = this.index;
        Hashtable iss = (Hashtable)index.get(clntName);
        if (iss != null)
        {
            index.remove(clntName);
            index.put(newName, iss);
        }

        Hashtable clientClientDatas = this.clientClientDatas;
        Vector v = (Vector)clientClientDatas.get(clntName);
        if (v != null)
        {
            clientClientDatas.remove(clntName);
            clientClientDatas.put(newName, v);
        }

        // 4 = client changed
        fireClientDataAdminEvent(new ClientDataAdminEvent(source, ClientDataAdminEvent.CLIENT_CHANGED, clntName, newName));
    }

    /**
     * A client without an index entry yields an empty list. Entries come out sorted by data name.
     */
    public RavaData dumpClientDatas(String clientName)
    {
        // Each entry becomes a node named "client - data", for example "A - x", holding three
        // string children.
        RavaRavaDataData ret = new RavaRavaDataData("ClientDatas");
        Hashtable ind = (Hashtable)index.get(clientName);
        if (ind == null)
            return ret;
        ArrayList<ClntData> al = new ArrayList<ClntData>(ind.values());
        Collections.sort(al, new ClientDataComparator());
        for (int y = 0; y < al.size(); y++)
        {
            ClntData vd = al.get(y);
            RavaRavaDataData vol = new RavaRavaDataData(vd.clntName + " - " + vd.dataName);
            vol.add(new RavaStringData("ClientName", vd.clntName));
            vol.add(new RavaStringData("DataName", vd.dataName));
            vol.add(new RavaStringData("DataValue", vd.dataValue));
            ret.add(vol);
        }
        return ret;
    }
	
    /**
     * Orders entries by String.compareTo on the data name, so uppercase names come before
     * lowercase ones.
     */
    private class ClientDataComparator implements Comparator<ClntData>
    {
        public int compare(ClntData t1, ClntData t2)
        {
            if (t1 == null && t2 == null)
                return 0;
            if (t1 == null)
                return -1;
            if (t2 == null)
                return -2;

            return t1.dataName.compareTo(t2.dataName);
        }
    }

    /**
     * One client data entry with its pending action plus the name and value last loaded or
     * committed (origName, origValue).
     */
    private class ClntData
    {
        public static final int ACTION_NONE = 0;
        public static final int ACTION_CREATE = 1;
        public static final int ACTION_DELETE = 2;

        /**
         * ACTION_NONE, ACTION_CREATE or ACTION_DELETE; renames and value edits leave it alone and
         * show up only through comparison with the baseline.
         */
        private int action;
        private int clntKey;
        private String clntName;
        private String dataName;
        private String dataValue;

        /**
         * Used in the WHERE clauses of delete and modify, so a renamed entry still finds its row.
         */
        private String origName;
        private String origValue;

        public ClntData(int action, int clntKey, String clntName, String dataName, String dataValue)
        {
            this.action = action;
            this.clntKey = clntKey;
            this.clntName = clntName;
            this.dataName = dataName;
            this.dataValue = dataValue;
			
            origName = dataName;
            origValue = dataValue;
        }

        public void setClientName(String clntName)
        {
            this.clntName = clntName;
        }

        public void setName(String dataName)
        {
            this.dataName = dataName;
        }

		public void setValue(String dataValue)
        {
            this.dataValue = dataValue;
        }
		
        public int getClientKey()
        {
            return clntKey;
        }

        public String getClientName()
        {
            return clntName;
        }

        public String getName()
        {
            return dataName;
        }

		public String getValue()
        {
            return dataValue;
        }
		
        public boolean isCreated()
        {
            return action == ACTION_CREATE;
        }

        public boolean isDeleted()
        {
            return action == ACTION_DELETE;
        }

        /**
         * True for any pending action or a changed name or value; for example, renaming "a" to "b"
         * on an ACTION_NONE entry gives true. A null name or value always gives false.
         */
        public boolean isModified()
        {
            if (dataName == null || dataValue == null)
                return false;

            return action != ACTION_NONE || !dataName.equals(origName) || !dataValue.equals(origValue);
        }

        public boolean create()
        {
            // ROOT maps to key 0; any other client name is resolved through the AdminController at
            // commit time.
            clntKey = clntName.equals(ClientDataAdmin.ROOT) ? 0 : admin.getClientKey(clntName);
            String stmt = "INSERT INTO ClntData(ClntKey,DataName,DataValue) VALUES(" +
                SQLStringFilter.getString(getClientKey()) + "," + SQLStringFilter.getString(dataName) + "," + SQLStringFilter.getString(dataValue) + ")";
            if (!admin.executeUpdate(stmt))
            {
                errno = EXECUTE_UPDATE_FAILED;
                return false;
            }
            return true;
        }

        public boolean delete()
        {
            // Matches the row by key and baseline name, so renames made before deletion do not
            // matter.
            String stmt = "DELETE FROM ClntData WHERE ClntKey=" + SQLStringFilter.getString(getClientKey()) + " AND DataName" +
                DMSConstants.SQL_STRING_EQUALS + SQLStringFilter.getString(origName);
            if (!admin.executeUpdate(stmt))
            {
                errno = EXECUTE_UPDATE_FAILED;
                return false;
            }
            return true;
        }

        public boolean modify()
        {
            // Writes both the new name and the new value in one statement, locating the row by its
            // baseline name.
            String stmt = "UPDATE ClntData SET DataName=" + SQLStringFilter.getString(dataName) + ",DataValue=" + SQLStringFilter.getString(dataValue) + " WHERE ClntKey=" + SQLStringFilter.getString(getClientKey()) +
                " AND DataName" + DMSConstants.SQL_STRING_EQUALS + SQLStringFilter.getString(origName);
            if (!admin.executeUpdate(stmt))
            {
                errno = EXECUTE_UPDATE_FAILED;
                return false;
            }
            return true;
        }

        /**
         * Makes the current state the baseline after a successful write.
         */
        public void postcommit()
        {
            action = ACTION_NONE;
            origName = dataName;
            origValue = dataValue;
        }

        /**
         * Undoes name and value edits and clears the pending action.
         */
        public void restoreOriginal()
        {
            action = ACTION_NONE;
            dataName = origName;
            dataValue = origValue;
        }

        public void setDeleted()
        {
            action = ACTION_DELETE;
        }
    }

    /**
     * Any entry in deletedDatas counts as pending; otherwise the first modified live entry
     * decides.
     */
    public boolean isModified()
    {
        errno = NO_ERROR;
        // Any entry in deletedDatas counts as a pending change.
        if (deletedDatas.size() > 0)
            return true;
        else
        {
            for (int i=0; i < clientDatas.size(); i++)
            {
                ClntData clientData = (ClntData)clientDatas.elementAt(i);

                if (clientData.isModified())
                    return true;
            }
        }

        return false;
    }

    /**
     * Deletes run first, so rows whose names were freed are gone before any INSERT or rename
     * reuses them. The first failure returns false with EXECUTE_UPDATE_FAILED; statements already
     * run are not undone here, and in-memory state stays pending until postcommit is called.
     */
    public boolean commit()
    {
        errno = NO_ERROR;
        if (!isModified())
            return true;

        for (int i=0; i < deletedDatas.size(); i++)
        {
            ClntData clientData = (ClntData)deletedDatas.elementAt(i);
            if (!clientData.delete())
                return false;
        }

        for (int i=0; i < clientDatas.size(); i++)
        {
            ClntData clientData = (ClntData)clientDatas.elementAt(i);
            // Created entries are checked first because they also report isModified as true.
            if (clientData.isCreated())
            {
                if (!clientData.create())
                    return false;
            }
            else if (clientData.isModified())
            {
                if (!clientData.modify())
                    return false;
            }
        }

        return true;
    }

    /**
     * Call after a successful commit: it empties the delete queues and rebases every live entry.
     */
    public void postcommit()
    {
        errno = NO_ERROR;
        deleted.clear();
        deletedDatas.removeAllElements();

        for (int i=0; i < clientDatas.size(); i++)
        {
            ClntData clientData = (ClntData)clientDatas.elementAt(i);

            clientData.postcommit();
        }
    }

    /**
     * Drops entries created since the last postcommit, reverts the others to their baseline, and
     * brings deleted entries back into all three live structures.
     */
    public void rollback()
    {
        errno = NO_ERROR;

        for (int i=0; i < clientDatas.size(); i++)
        {
            ClntData clientData = (ClntData)clientDatas.elementAt(i);

            if (clientData.isCreated())
            {
                Hashtable index = (Hashtable)this.index.get(clientData.getClientName());
                Vector clientClientDatas = (Vector)this.clientClientDatas.get(clientData.getClientName());

                // The slot is cleared only if it still points to this object, since another entry
                // may have taken that name since.
                if (index.get(clientData.getName()) == clientData)
                    index.remove(clientData.getName());
                clientClientDatas.remove(clientData);
                // Decrementing i keeps the loop on the element that moved into the freed position.
                clientDatas.removeElementAt(i--);
            }
            else
            {
                Hashtable index = (Hashtable)this.index.get(clientData.getClientName());
                if (index.get(clientData.getName()) == clientData)
                    index.remove(clientData.getName());
                clientData.restoreOriginal();
                index.put(clientData.getName(), clientData);
            }
        }

        for (int i=0; i < deletedDatas.size(); i++)
        {
            ClntData clientData = (ClntData)deletedDatas.elementAt(i);

            if (clientData.isDeleted())
            {
                clientData.restoreOriginal();

                Hashtable deleted = (Hashtable)this.deleted.get(clientData.getClientName());
                // Removed by value, because the key it was filed under may differ from its
                // restored name.
                if (deleted != null)
                    deleted.values().remove(clientData);

                deletedDatas.remove(clientData);

                Hashtable index = (Hashtable)this.index.get(clientData.getClientName());
                // The client's maps may have been discarded by removeClientDatas, so they are
                // recreated before the entry is put back.
                if (index == null)
                {
                    index = new Hashtable();
                    this.index.put(clientData.getClientName(), index);
                }
                Vector clientClientDatas = (Vector)this.clientClientDatas.get(clientData.getClientName());
                if (clientClientDatas == null)
                {
                    clientClientDatas = new Vector();
                    this.clientClientDatas.put(clientData.getClientName(), clientClientDatas);
                }

                index.put(clientData.getName(), clientData);
                clientClientDatas.add(clientData);
                clientDatas.add(clientData);
                // The entry was just removed from deletedDatas, so i is decremented to stay on the
                // next element.
                i--;
            }
        }
    }

    public void addClientDataAdminListener(ClientDataAdminListener listener)
    {
        listeners.add(listener);
    }

    public void removeClientDataAdminListener(ClientDataAdminListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Each listener is called in Vector order with the method matching the event type; other types
     * are ignored.
     */
    private void fireClientDataAdminEvent(ClientDataAdminEvent event)
    {
        for (int i=0; i < listeners.size(); i++)
        {
            ClientDataAdminListener listener = (ClientDataAdminListener)listeners.elementAt(i);

            switch (event.getType())
            {
                case ClientDataAdminEvent.DATA_ADDED: // client data added
                    listener.clientDataAdded(event);
                    break;
                case ClientDataAdminEvent.DATA_REMOVED: // client data removed
                    listener.clientDataRemoved(event);
                    break;
                case ClientDataAdminEvent.DATA_CHANGED: // client data changed
                    listener.clientDataChanged(event);
                    break;
                case ClientDataAdminEvent.CLIENT_CHANGED: // client changed
                    listener.clientChanged(event);
                    break;
            }
        }
    }

    /**
     * Reports the code left by the most recent call that sets errno.
     */
    public int getLastError()
    {
        return errno;
    }
}
