/*
 * Keeps an in-memory map from each type name to the ordered list of revision names assigned to it.
 * The map is loaded from the TypeRev table at construction and written back in full by commit.
 * Each per-type record also keeps a snapshot of its last loaded or committed list, which
 * isModified compares against, rollback restores and postcommit refreshes. Listeners registered on
 * the admin controller keep the map in step when types or revisions are removed or renamed
 * elsewhere. Revision removals and renames are passed on as events to the listener vector given to
 * the constructor.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.RevisionAdmin2Event;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.RevisionAdmin2Listener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeRevisionAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeRevisionAdminListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class TypeRevisionAdmin {

    /**
     * Stored in errno when remove or reorder names a type that has no record; getLastError returns
     * it.
     */
    public static final int NO_TYPE_FOUND = 0;

    private static final String TYPE_ROOT = "";

    private AdminController admin;
    /**
     * No shown path removes an entry for good: removeTypeRevByType only empties the list, and
     * renameType re-adds the record under the new key.
     */
    private HashMap<String, TypeRevision> typeRevisions;    // maps type name to revisions

    /**
     * Only ever set to NO_TYPE_FOUND and never cleared, so getLastError keeps reporting the last
     * failure after later calls succeed.
     */
    private int errno;
    /**
     * The caller's vector is kept by reference, so listeners it adds later are notified too; every
     * element is cast to TypeRevisionAdminListener when an event fires.
     */
    private Vector listeners;

    public TypeRevisionAdmin(AdminController admin, Vector listeners) {
        this.admin = admin;
        typeRevisions = new HashMap<>();
        this.listeners = listeners;

        // Rows come sorted by priority within each type, so revisions are appended in priority
        // order; commit later turns list position back into priority.
        DataObject[] rows = admin.executeQuery("SELECT TypeKey,RevKey,Priority FROM TypeRev ORDER BY TypeKey,Priority");
        for (int x = 0; x < rows.length; x++) {
            int col = 0;
            // Columns are read in SELECT order, and each cast assumes an integer column.
            int typeKey = (Integer) rows[x].getCol(col++);
            int revKey = (Integer) rows[x].getCol(col++);
            int priority = (Integer) rows[x].getCol(col++);

            String typeName = admin.getTypeName(typeKey);
            // One extra query per row resolves the revision name; if RevDef2 has no such key,
            // revName stays null and null is added to the list.
            DataObject[] nameRows = admin.executeQuery("SELECT name FROM RevDef2 where revkey=" + revKey);
            String revName = null;
            if (nameRows != null && nameRows.length > 0) {
                revName = ((String) nameRows[0].getCol(0)).toString();
            }

            // The first row of a type creates its record, and later rows append to it; passing
            // true also writes the snapshot, so a freshly loaded record is not modified.
            if (typeRevisionExists(typeName)) {
                typeRevisions.get(typeName).addRevision(revName, true);
            } else {
                TypeRevision typeRev = new TypeRevision(TypeRevision.ACTION_NONE, admin.getTypeName(typeKey));
                typeRev.addRevision(revName, true);
                typeRevisions.put(typeName, typeRev);
            }
        }

        // typeAdded is ignored: a new type gets a record only once addRevisionsToType is called
        // for it.
        admin.addTypeAdminListener(new TypeAdminListener() {
            @Override
            public void typeAdded(TypeAdminEvent event) {
               // ignore
            }

            @Override
            public void typeRemoved(TypeAdminEvent event) {
                // The incoming event's source is passed through, so downstream listeners see the
                // original sender.
                removeTypeRevByType(event.getSource(), event.getTypeName());
            }

            @Override
            public void typeChanged(TypeAdminEvent event) {
                renameType(event.getSource(), event.getTypeName(), event.getNewName());
            }
        });

        // Added and selected revisions need no change here; only removals and renames touch
        // existing assignments.
        admin.addRevisionAdmin2Listener(new RevisionAdmin2Listener() {
            @Override
            public void revisionAdded(RevisionAdmin2Event event) {
                // ignore
            }

            @Override
            public void revisionRemoved(RevisionAdmin2Event event) {
                removeTypeRevByRevision(event.getSource(), event.getRevName());
            }

            @Override
            public void revisionChanged(RevisionAdmin2Event event) {
                renameRevision(event.getSource(), event.getRevName(), event.getNewName());
            }

            @Override
            public void revisionSelected(RevisionAdmin2Event event) {
                // ignore
            }
        });
    }

    /**
     * Visits every type record and fires one REV_REMOVED per record, whether or not that type held
     * the revision; with types A and B, two events fire.
     */
    private void removeTypeRevByRevision(Object source, String revName) {
        Set<String> typeNames = typeRevisions.keySet();
        Iterator<String> itr = typeNames.iterator();
        while (itr.hasNext()) {
            String typeName = itr.next();
            TypeRevision typeRev = typeRevisions.get(typeName);
            if (typeRev != null) {
                typeRev.removeRevision(revName);
                fireTypeRevAdminEvent(new TypeRevisionAdminEvent(source, TypeRevisionAdminEvent.REV_REMOVED, typeName, revName));
            }
        }
    }
    /**
     * Renames the revision in every type that holds it. One REV_CHANGED fires per record, carrying
     * the old name rather than newName.
     */
    private void renameRevision(Object source, String revName, String newName) {
        Set<String> typeNames = typeRevisions.keySet();
        Iterator<String> itr = typeNames.iterator();
        while (itr.hasNext()) {
            String typeName = itr.next();
            TypeRevision typeRev = typeRevisions.get(typeName);
            if (typeRev != null) {
                typeRev.renameRevision(revName, newName);
                fireTypeRevAdminEvent(new TypeRevisionAdminEvent(source, TypeRevisionAdminEvent.REV_CHANGED, typeName, revName));
            }
        }
    }    
    
    /**
     * An unknown type returns without firing anything; otherwise one REV_REMOVED fires per list
     * entry, and the record stays in the map with an empty list.
     */
    private void removeTypeRevByType(Object source, String typeName) {
        TypeRevision typeRev = typeRevisions.get(typeName);
        if (typeRev == null) {
            return;
        }

        // iterate over a copy, the revisions are removed while looping
        for (String revName : new Vector<>(typeRev.revisions)) {
            // removeRevision drops only the first equal element, but the copy lists every
            // occurrence, so duplicates are all removed.
            typeRev.removeRevision(revName);
            fireTypeRevAdminEvent(new TypeRevisionAdminEvent(source, TypeRevisionAdminEvent.REV_REMOVED, typeName, revName));
        }
    }

    /**
     * Re-keys the same record object, so its snapshot and list survive the rename. No event is
     * fired, and commit resolves the type key from the new name.
     */
    private void renameType(Object source, String typeName, String newName) {
        if (typeRevisionExists(typeName)) {
            TypeRevision typeRev = typeRevisions.get(typeName);
            typeRevisions.remove(typeName);
            typeRev.typeName = newName;
            typeRevisions.put(newName, typeRev);
        }
    }

    /**
     * Listeners are called one after another in vector order on the caller's thread; an event type
     * not matched below reaches no listener method.
     */
    private void fireTypeRevAdminEvent(TypeRevisionAdminEvent event) {
        TypeRevisionAdminListener listener;
        for (int i = 0; i < listeners.size(); i++) {
            listener = (TypeRevisionAdminListener) listeners.elementAt(i);
            switch (event.getType()) {
                case TypeRevisionAdminEvent.REV_ADDED:
                    listener.revisionAdded(event);
                    break;
                case TypeRevisionAdminEvent.REV_REMOVED:
                    listener.revisionRemoved(event);
                    break;
                case TypeRevisionAdminEvent.REV_CHANGED:
                    listener.revisionChanged(event);
                    break;
                case TypeRevisionAdminEvent.TYPE_CHANGED:
                    listener.typeChanged(event);
                    break;
                case TypeRevisionAdminEvent.REV_SWAPPED:
                    listener.revisionSwapped(event);
                    break;
                default:
                    break;
            }  
        }
    }
        
    /**
     * Use this function to determine if a type has a revision entry
     *
     * @param typeName the name of the type
     */
    public final boolean typeRevisionExists(String typeName) {
        return typeRevisions.containsKey(typeName);
    }

    /**
     * Returns if type has any revisions
     */
    public boolean hasRevisions(String typeName) {
        // An unknown type counts as having no revisions.
        TypeRevision tr = getTypeRevByKey(typeName);
        return tr != null ? tr.revisions.size() > 0 : false;
    }

    /**
     * Get TypeRevision by string key
     */
    private TypeRevision getTypeRevByKey(String typeName) {
        return typeRevisions.get(typeName);
    }

    /**
     * Add revisions to type
     */
    public boolean addRevisionsToType(String typeName, String[] revisionNames) {
        // The record is created on first use with an empty snapshot, so isModified turns true as
        // soon as any revision is added.
        TypeRevision tr = getTypeRevByKey(typeName);

        if (tr == null) {
            tr = new TypeRevision(TypeRevision.ACTION_CREATED, typeName);
            typeRevisions.put(typeName, tr);
        }

        // No duplicate check is made: adding a name already assigned appends a second copy. A null
        // array only ensures the record exists, and the method always returns true.
        for (int x = 0; revisionNames != null && x < revisionNames.length; x++) {
            tr.addRevision(revisionNames[x]);
        }
        return true;
    }

    /**
     * Removes the given revisions from a specified type
     */
    public boolean removeRevisionsFromType(String typeName, String[] revisionNames) {
        // A missing type sets errno and returns false; names not in the list are skipped silently
        // by removeRevision.
        TypeRevision tr = getTypeRevByKey(typeName);
        if (tr == null) {
            errno = NO_TYPE_FOUND;
            return false;
        }

        for (int x = 0; revisionNames != null && x < revisionNames.length; x++) {
            tr.removeRevision(revisionNames[x]);
        }
        return true;
    }

    /**
     * Re-order the revisions for a specified type
     *
     * @param typeName the name of the type
     * @param revisionNames the revisions, ordered
     */
    public boolean reOrderRevisions(String typeName, String[] revisionNames) {
        TypeRevision tr = getTypeRevByKey(typeName);
        if (tr == null) {
            errno = NO_TYPE_FOUND;
            return false;
        }

        // The list is rebuilt from the array, so any names are accepted: this can also add or drop
        // revisions, and a null array leaves the type empty.
        tr.removeAll();
        for (int x = 0; revisionNames != null && x < revisionNames.length; x++) {
            tr.addRevision(revisionNames[x]);
        }

        return true;
    }

    /**
     * Use this method to determine if a given type is assigned a specific
     * revision
     *
     * @param type the name of the type
     * @param rev the name of the revision
     * @return true or false
     */
    public boolean isRevisionAssigned(String type, String rev) {
        TypeRevision tr = getTypeRevByKey(type);
        return tr != null ? tr.hasRevision(rev) : false;
    }

    /**
     * Get the revisions for the specified type
     *
     * @param type the name of the type
     */
    public Vector getRevisionForType(String type) {
        // Returns null for an unknown type but an empty vector for a known type with no revisions.
        // The result is a new vector, so editing it leaves the record unchanged.
        TypeRevision tr = getTypeRevByKey(type);
        if (tr == null) {
            return null;
        }
        Vector ret = new Vector();
        for (int x = 0; x < tr.revisions.size(); x++) {
            ret.add(tr.revisions.get(x));
        }
        return ret;
    }

    public boolean isRevisionUsedInType(String revName) {
        Iterator iter = typeRevisions.keySet().iterator();
        while (iter.hasNext()) {
            // Every value put into the map is a non-null record, so tr is not checked here.
            TypeRevision tr = typeRevisions.get((String) iter.next());
            if (tr.hasRevision(revName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Commit
     */
    public boolean commit() {
        Iterator iter = typeRevisions.keySet().iterator();

        // All TypeRev rows are deleted first, and then every record is inserted again, so the
        // table ends up mirroring the whole map, not just the changes.
        String delete = "DELETE FROM TypeRev";
        if (!admin.executeUpdate(delete, true)) {
            return false;
        }

        while (iter.hasNext()) {
            TypeRevision tr = typeRevisions.get((String) iter.next());
            if (tr.hasRevisions()) {
                for (int x = 0; x < tr.revisions.size(); x++) {
                    // The key is looked up from the record's current name, so a type renamed
                    // through renameType is stored under its new key.
                    int typeKey = admin.getTypeKey(tr.typeName);
                    // Stays -1 when no RevDef2 row has that name, and that value is inserted as
                    // is.
                    int revKey = -1;

                    // quotes in the name are doubled so they stay inside the SQL literal
                    String revName = tr.revisions.get(x);
                    String quotedName = revName == null ? null : revName.replace("'", "''");
                    DataObject[] keyRows = admin.executeQuery("SELECT revkey FROM RevDef2 where name = '" + quotedName + "'");
                    if (keyRows != null && keyRows.length > 0) {
                        revKey = (Integer) keyRows[0].getCol(0);
                    }

                    // Priority is the 1-based list position: the list [Draft, Final] gives Draft
                    // priority 1 and Final priority 2.
                    String insert = "INSERT INTO TypeRev (TypeKey,RevKey,priority) VALUES (" + typeKey + "," + revKey + "," + (x + 1) + ")";
                    // The first failing insert returns false, and the remaining revisions and
                    // types are not written.
                    if (!admin.executeUpdate(insert)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Do any post commit processing
     */
    public boolean postcommit() {
        // Copies each current list into its snapshot, so isModified reports false until the next
        // edit; it should follow a successful commit.
        Iterator iter = typeRevisions.keySet().iterator();
        while (iter.hasNext()) {
            TypeRevision tr = typeRevisions.get((String) iter.next());
            if (!tr.postCommit()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rollback changes
     */
    public boolean rollback() {
        // Restores each list from its snapshot. Records made by addRevisionsToType keep their map
        // entry with an empty list, and a rename made by renameType is not undone.
        Iterator iter = typeRevisions.keySet().iterator();
        while (iter.hasNext()) {
            TypeRevision tr = typeRevisions.get((String) iter.next());
            if (!tr.rollback()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Are TypeRevisions changed
     */
    public boolean isModified() {
        // A reorder alone counts as a change, because the list and snapshot are compared in order.
        Iterator iter = typeRevisions.keySet().iterator();
        while (iter.hasNext()) {
            TypeRevision tr = typeRevisions.get((String) iter.next());
            if (tr.isModified()) {
                return true;
            }
        }
        return false;
    }

    public int getLastError() {
        return errno;
    }

    /**
     * Used only by dump.
     */
    private void log(String s) {
        System.out.println("[TypeRevisionAdmin] " + s);
    }

    /**
     * Per-type holder of the working revision list and the snapshot that the working list is
     * compared against and restored from.
     */
    private class TypeRevision {

        private int action;
        private String typeName;

        private Vector<String> revisions;       // which revisions are assigned to this type?
        /**
         * Snapshot of the list as last loaded from the database or committed; rollback copies it
         * back.
         */
        private Vector<String> origRevisions;

        public static final int ACTION_NONE = 0;
        public static final int ACTION_CREATED = 1;
        public static final int ACTION_DELETED = 2;

        public TypeRevision(int action, String typeName) {
            this.typeName = typeName;
            this.action = action;

            revisions = new Vector<>();
            origRevisions = new Vector<>();
        }

        public void addRevision(String revName) {
            addRevision(revName, false);
        }

        /**
         * Only loading passes true, so revisions added later through the public methods stay out
         * of the snapshot until postCommit.
         */
        public void addRevision(String revName, boolean initial) {
            revisions.add(revName);
            if (initial) {
                origRevisions.add(revName);
            }
        }

        public void removeRevision(String revName) {
            // Vector.remove(Object) removes only the first equal element, and an absent name
            // leaves the list unchanged.
            revisions.remove(revName);
        }

        public void renameRevision(String revName, String newName) {
            // Only the first occurrence is renamed; if the name is absent, nothing changes.
            if (revisions.contains(revName)) {
                int index = revisions.indexOf(revName);
                revisions.setElementAt(newName, index);
            }
        }

        public boolean hasRevision(String revName) {
            return revisions.contains(revName);
        }

        public boolean hasRevisions() {
            return revisions.size() > 0;
        }

        public void removeAll() {
            revisions.removeAllElements();
        }

        public boolean isModified() {
            // Vector.equals compares element by element in order, so the same names in a different
            // order count as modified.
            return !revisions.equals(origRevisions);
        }

        public boolean postCommit() {
            origRevisions.removeAllElements();
            for (int x = 0; x < revisions.size(); x++) {
                origRevisions.add(revisions.get(x));
            }
            return true;
        }

        public boolean rollback() {
            revisions.removeAllElements();
            for (int x = 0; x < origRevisions.size(); x++) {
                revisions.add(origRevisions.get(x));
            }
            return true;
        }

        public void dump() {
            log(typeName + " => " + revisions);
        }
    }
}
