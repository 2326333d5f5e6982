/*
 * Keeps, for each type name, the ordered list of identifier names attached to that type, loaded
 * from the TypeID table joined to IDDef and edited in memory until commit writes it back. Three
 * tables keyed by type name hold the state: hashByType is the working copy that edits change,
 * origByType is the baseline commit compares against, and readByType is the snapshot rollback
 * restores. The constructor subscribes to the controller's identifier and type events, so removals
 * and renames elsewhere are mirrored into the working lists. Changes are announced to
 * TypeIdentifierAdminListener objects, and callers run commit then postcommit, or rollback;
 * failures are reported through getLastError rather than exceptions.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.IdentifierAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.IdentifierAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeIdentifierAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeIdentifierAdminListener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The <b>TypeIdentifierAdmin</b> handles the admin work on type identifiers,
 * i.e. the ordered list of identifiers attached to each type.
 *
 */
public class TypeIdentifierAdmin {
/*-- CONSTANTS -------------------------------------------------------------*/

    /**
     * Name of the root type
     */
    public static final String ROOT = "";
    /**
     * Indicates that there was no error
     */
    public static final int NO_ERROR = 0;
    /**
     * Indicates that the identifier is already associated to the named type,
     * or that the type already has identifiers
     */
    public static final int IDENTIFIER_EXISTS = 1;
    /**
     * Indicates that the identifier does not exist for the named type
     */
    public static final int IDENTIFIER_DOES_NOT_EXIST = 2;
    /**
     * Indicates that an update of the database failed.
     */
    public static final int EXECUTE_UPDATE_FAILED = 3;
    /**
     * Indicates that the operation to locate the next available unused key
     * failed
     */
    public static final int GET_NEXT_KEY_FAILED = 4;
    /**
     * Indicates that a malformed action code was passed
     */
    public static final int INVALID_ACTION_CODE = 5;
    /**
     * Indicates that the identifier name is not valid
     */
    public static final int INVALID_IDENTIFIER_NAME = 6;
/*-- MEMBER VARIABLES ------------------------------------------------------*/
    private AdminController adminCtl;
    /**
     * Working lists: each value is a Vector of identifier name Strings in display order, and
     * position j is written as IDOrder j+1 on commit.
     */
    private Hashtable hashByType;
    /**
     * Baseline from the last load, postcommit or rollback; commit deletes stored rows only for
     * types that have a non-empty list here, and renameType re-keys it together with hashByType.
     */
    private Hashtable origByType;
    /**
     * Snapshot that rollback rebuilds the other two tables from; it is only replaced by
     * postcommit.
     */
    private Hashtable readByType;
    /**
     * The Vector passed in by the caller, kept by reference, so adding or removing listeners
     * changes that same Vector; every element is cast to TypeIdentifierAdminListener when an event
     * fires.
     */
    private Vector listeners;
    /**
     * Code of the last failure; most public methods reset it to NO_ERROR on entry, so it must be
     * read right after the call it belongs to.
     */
    private int errno;
/*-- MEMBER METHODS --------------------------------------------------------*/

    public TypeIdentifierAdmin(AdminController adminCtl, Vector listeners) {
        this.adminCtl = adminCtl;
        hashByType = new Hashtable();
        origByType = new Hashtable();
        readByType = new Hashtable();
        this.listeners = listeners;
        errno = NO_ERROR;
        // load all the type identifers
        final String stmt = "SELECT TypeKey,TypeID.IDKey,IDDef.IDSequence FROM TypeID "
                + DMSConstants.DB_LEFT_OUTER_JOIN + " IDDef ON IDDef.IDKey=TypeID.IDKey ORDER BY IDOrder";
        // execute the query
        DataObject[] records = adminCtl.executeQuery(stmt);
        // transfer data
        for (int i = 0; i < records.length; i++) {
            // The column counter follows the SELECT order: TypeKey, then IDKey, then IDSequence.
            int col = 0;
            int typeKey = ((Integer) records[i].getCol(col++)).intValue();
            // A key that does not resolve to a type name yields null, and such rows are skipped
            // below.
            String typeName = adminCtl.getTypeName(typeKey);
            // the IDKey column is not needed
            ((Integer) records[i].getCol(col++)).intValue();
            String idName = (String) records[i].getCol(col++);
            // With the left outer join, a TypeID row without a matching IDDef row gives a null
            // identifier name, which is skipped as well.
            if (typeName == null || idName == null) {
                continue;
            }
            // Each table gets its own Vector instance, so edits to the working list never alter
            // the baseline or the snapshot.
            Vector vectIDs = (Vector) hashByType.get(typeName);
            if (vectIDs == null) {
                vectIDs = new Vector();
                hashByType.put(typeName, vectIDs);
            }
            Vector origIDs = (Vector) origByType.get(typeName);
            if (origIDs == null) {
                origIDs = new Vector();
                origByType.put(typeName, origIDs);
            }
            Vector readIDs = (Vector) readByType.get(typeName);
            if (readIDs == null) {
                readIDs = new Vector();
                readByType.put(typeName, readIDs);
            }
            // Rows arrive sorted by IDOrder, so appending keeps each type's stored order.
            vectIDs.add(idName);
            origIDs.add(idName);
            readIDs.add(idName);
        }
        // listen for identifier and type changes
        adminCtl.addIdentifierAdminListener(new IdentifierAdminListener() {
            // A newly defined identifier is not attached to any type, so nothing changes here.
            public void identifierAdded(IdentifierAdminEvent e) {
            }

            public void identifierRemoved(IdentifierAdminEvent e) {
                removeTypeIdentifiersByIdentifier(e.getSource(), e.getIdentifierName());
            }

            public void identifierChanged(IdentifierAdminEvent e) {
                renameIdentifier(e.getSource(), e.getIdentifierName(), e.getNewName());
            }
        });
        adminCtl.addTypeAdminListener(new TypeAdminListener() {
            public void typeAdded(TypeAdminEvent e) {
            }

            public void typeRemoved(TypeAdminEvent e) {
                removeTypeIdentifiersByType(e.getSource(), e.getTypeName());
            }

            public void typeChanged(TypeAdminEvent e) {
                renameType(e.getSource(), e.getTypeName(), e.getNewName());
            }
        });
    }

    /**
     * Scans every type and removes the first occurrence of the identifier, firing one
     * IDENTIFIER_REMOVED per affected type; only the working copy changes, and the database
     * follows on the next commit.
     */
    private void removeTypeIdentifiersByIdentifier(Object source, String idName) {
        Enumeration typeNames = hashByType.keys();
        while (typeNames.hasMoreElements()) {
            String typeName = (String) typeNames.nextElement();
            Vector vectIDs = (Vector) hashByType.get(typeName);
            if (vectIDs != null) {
                int index = vectIDs.indexOf(idName);
                if (index != -1) {
                    vectIDs.removeElementAt(index);
                    fireTypeIdentifierAdminEvent(
                            new TypeIdentifierAdminEvent(source, TypeIdentifierAdminEvent.IDENTIFIER_REMOVED,
                                    typeName, idName));
                }
            }
        }
    }

    /**
     * Replaces the name in place, so the identifier keeps its position in each type's order.
     */
    private void renameIdentifier(Object source, String idName, String newName) {
        Enumeration typeNames = hashByType.keys();
        while (typeNames.hasMoreElements()) {
            String typeName = (String) typeNames.nextElement();
            Vector vectIDs = (Vector) hashByType.get(typeName);
            if (vectIDs != null) {
                int index = vectIDs.indexOf(idName);
                if (index != -1) {
                    vectIDs.setElementAt(newName, index);
                    // let listeners know
                    fireTypeIdentifierAdminEvent(
                            new TypeIdentifierAdminEvent(source, TypeIdentifierAdminEvent.IDENTIFIER_CHANGED,
                                    typeName, idName, newName));
                }
            }
        }
    }

    /**
     * Empties the list from the end, firing one event per identifier in reverse order; for example
     * [A,B,C] fires C, then B, then A. The now empty Vector stays in the table.
     */
    private void removeTypeIdentifiersByType(Object source, String typeName) {
        Vector vectIDs = (Vector) hashByType.get(typeName);
        if (vectIDs == null) {
            return;
        }
        while (vectIDs.size() > 0) {
            String idName = (String) vectIDs.lastElement();
            vectIDs.removeElementAt(vectIDs.size() - 1);
            fireTypeIdentifierAdminEvent(
                    new TypeIdentifierAdminEvent(source, TypeIdentifierAdminEvent.IDENTIFIER_REMOVED,
                            typeName, idName));
        }
    }

    /**
     * A type with no list in the working table is ignored, so no TYPE_CHANGED event is fired for
     * it.
     */
    private void renameType(Object source, String typeName, String newName) {
        Vector vectIDs = (Vector) hashByType.get(typeName);
        if (vectIDs == null) {
            return;
        }
        // The working table and the commit baseline are re-keyed. readByType keeps the old name
        // for rollback.
        hashByType.remove(typeName);
        hashByType.put(newName, vectIDs);
        Vector origIDs = (Vector) origByType.remove(typeName);
        if (origIDs != null) {
            origByType.put(newName, origIDs);
        }
        // let listeners know
        fireTypeIdentifierAdminEvent(
                new TypeIdentifierAdminEvent(source, TypeIdentifierAdminEvent.TYPE_CHANGED,
                        typeName, newName));
    }

    /**
     * Appends at the end of the list and creates a list for an unknown type name; a duplicate is
     * rejected with IDENTIFIER_EXISTS and fires nothing. Whether the identifier is defined in the
     * controller is not checked here.
     */
    public boolean addIdentifierToType(Object source, String typeName, String idName) {
        errno = NO_ERROR;
        Vector vectIDs = (Vector) hashByType.get(typeName);
        if (vectIDs == null) {
            vectIDs = new Vector();
            hashByType.put(typeName, vectIDs);
        } else if (vectIDs.contains(idName)) {
            errno = IDENTIFIER_EXISTS;
            return false;
        }
        vectIDs.add(idName);
        // let listeners know
        fireTypeIdentifierAdminEvent(
                new TypeIdentifierAdminEvent(source, TypeIdentifierAdminEvent.IDENTIFIER_ADDED,
                        typeName, idName));
        return true;
    }

    /**
     * Fails with IDENTIFIER_DOES_NOT_EXIST when the type has no list or the name is absent;
     * otherwise the first occurrence is removed and one event fires.
     */
    public boolean removeIdentifierFromType(Object source, String typeName, String idName) {
        errno = NO_ERROR;
        Vector vectIDs = (Vector) hashByType.get(typeName);
        if (vectIDs == null || !vectIDs.contains(idName)) {
            errno = IDENTIFIER_DOES_NOT_EXIST;
            return false;
        }
        // remove the identifier from the list
        vectIDs.remove(idName);
        // let listeners know
        fireTypeIdentifierAdminEvent(
                new TypeIdentifierAdminEvent(source, TypeIdentifierAdminEvent.IDENTIFIER_REMOVED,
                        typeName, idName));
        return true;
    }

    /**
     * Always returns true; a type without a list simply fires no events.
     */
    public boolean removeTypeIdentifiers(Object source, String typeName) {
        errno = NO_ERROR;
        Vector vectIDs = (Vector) hashByType.get(typeName);
        if (vectIDs != null) {
            removeTypeIdentifiersByType(source, typeName);
        }
        return true;
    }

    /**
     * Passing null makes copyIdentifiers pick the nearest ancestor that has identifiers, found by
     * getIdentifierDefinitionType.
     */
    public boolean copyParentIdentifiers(Object source, String typeName) {
        return copyIdentifiers(source, null, typeName);
    }

    /**
     * Example: type B with no identifiers whose parent A holds [x,y] resolves parentName to A,
     * creates B's list, appends x and y and fires two IDENTIFIER_ADDED events. If B already has
     * identifiers and from is null, the lookup returns B itself and the method returns true
     * without change; with an explicit from it fails with IDENTIFIER_EXISTS.
     */
    public boolean copyIdentifiers(Object source, String from, String typeName) {
        errno = NO_ERROR;
        String parentName = from;
        if (parentName == null) {
            parentName = getIdentifierDefinitionType(typeName);
        }
        // Copying into the root, or into the type the identifiers would come from, is treated as
        // success with nothing to do.
        if (typeName.equals(ROOT) || typeName.equals(parentName)) {
            return true;
        }
        if (getNumberOfIdentifiers(typeName) > 0) {
            errno = IDENTIFIER_EXISTS;
            return false;
        }
        Vector typeIDs = (Vector) hashByType.get(typeName);
        if (typeIDs == null) {
            typeIDs = new Vector();
            hashByType.put(typeName, typeIDs);
        }
        // A source with no list, or a null parentName, copies nothing but still leaves an empty
        // list for the target and returns true.
        Vector parentIDs = (Vector) hashByType.get(parentName);
        for (int i = 0; parentIDs != null && i < parentIDs.size(); i++) {
            String idName = (String) parentIDs.elementAt(i);
            typeIDs.add(idName);
            // let listeners know
            fireTypeIdentifierAdminEvent(
                    new TypeIdentifierAdminEvent(source,
                            TypeIdentifierAdminEvent.IDENTIFIER_ADDED,
                            typeName, idName));
        }
        return true;
    }

    /**
     * Works depth first: each child is cleared before its own children are visited, and typeName
     * itself keeps its identifiers. Always returns true.
     */
    public boolean deleteIdentifiersFromChildren(Object source, String typeName) {
        errno = NO_ERROR;
        // remove the identifiers of all descendant types
        String children[] = adminCtl.getChildTypeNames(typeName);
        for (int i = 0; i < children.length; i++) {
            removeTypeIdentifiersByType(source, children[i]);
            deleteIdentifiersFromChildren(source, children[i]);
        }
        return true;
    }

    /**
     * An unknown type counts as zero and, unlike getTypeIdentifiers, no entry is created for it.
     */
    public int getNumberOfIdentifiers(String typeName) {
        errno = NO_ERROR;
        Vector typeIDs = (Vector) hashByType.get(typeName);
        if (typeIDs == null) {
            return 0;
        }
        return typeIDs.size();
    }

    /**
     * Walks up the parent chain until a type with at least one identifier, the root, or null is
     * reached. Example: C under B under A, where only A has identifiers: C has 0, B has 0, A has
     * some, so A is returned. Each step also resets errno through getNumberOfIdentifiers.
     */
    public String getIdentifierDefinitionType(String typeName) {
        while (typeName != null && !typeName.equals(ROOT) && getNumberOfIdentifiers(typeName) <= 0) {
            typeName = adminCtl.getParentTypeName(typeName);
        }
        return typeName;
    }

    /**
     * Both failure cases return -1: an unknown type sets IDENTIFIER_DOES_NOT_EXIST, while a known
     * type lacking the identifier leaves NO_ERROR.
     */
    public int getIndexOf(String typeName, String idName) {
        errno = NO_ERROR;
        Vector typeIDs = (Vector) hashByType.get(typeName);
        if (typeIDs == null) {
            errno = IDENTIFIER_DOES_NOT_EXIST;
            return -1;
        }
        return typeIDs.indexOf(idName);
    }

    public String getIdentifierName(String typeName, int index) {
        errno = NO_ERROR;
        Vector typeIDs = (Vector) hashByType.get(typeName);
        if (typeIDs == null) {
            errno = IDENTIFIER_DOES_NOT_EXIST;
            return null;
        }
        // An index outside the list makes Vector.elementAt throw ArrayIndexOutOfBoundsException.
        return (String) typeIDs.elementAt(index);
    }

    /**
     * Returns the stored Vector itself, so a caller's changes go straight into the working copy
     * without any event; an unknown type gets an empty list inserted.
     */
    public Vector getTypeIdentifiers(String typeName) {
        errno = NO_ERROR;
        Vector typeIDs = (Vector) hashByType.get(typeName);
        if (typeIDs == null) {
            typeIDs = new Vector();
            hashByType.put(typeName, typeIDs);
        }
        return typeIDs;
    }

    /**
     * Returns true if the hashByType  has been modified, w/respect
     * to the origByType  table
     */
    public boolean isModified() {
        errno = NO_ERROR;
        if (origByType == null) {
            return false;
        }
        // The root entry is dropped from the working table before comparing. Hashtable.equals
        // compares keys and Vector contents in order, so a reordering counts as a change, and so
        // does an empty list left for a type absent from the baseline.
        hashByType.remove(ROOT);
        return !origByType.equals(hashByType);
    }

    /**
     * Synchronizes the internal hash table with the database.
     */
    public boolean commit() {
        errno = NO_ERROR;
        if (!isModified()) {
            return true;
        }
        // The union of baseline and working type names is visited, so types present on only one
        // side are still compared.
        Vector typeNames = new Vector(origByType.keySet());
        Enumeration newTypes = hashByType.keys();
        while (newTypes.hasMoreElements()) {
            String typeName = (String) newTypes.nextElement();
            if (!typeNames.contains(typeName)) {
                typeNames.add(typeName);
            }
        }
        // now go through the type names, and ensure the database is synced up
        for (int i = 0; i < typeNames.size(); i++) {
            String typeName = (String) typeNames.elementAt(i);
            Vector vectIDs = (Vector) hashByType.get(typeName);
            Vector origIDs = (Vector) origByType.get(typeName);
            // A missing list on either side is treated as empty, so the comparison below still
            // works.
            if (vectIDs == null) {
                vectIDs = new Vector();
            }
            if (origIDs == null) {
                origIDs = new Vector();
            }
            if (!vectIDs.equals(origIDs)) {
                int typeKey = adminCtl.getTypeKey(typeName);
                // A type name that no longer resolves to a key is skipped.
                if (typeKey == -1) {
                    continue;
                }
                // delete the existing records
                if (origIDs.size() > 0) {
                    // The type's stored rows are deleted and rewritten as a whole rather than
                    // diffed; the delete runs only when the baseline had entries for the type.
                    String stmt = "DELETE FROM TypeID WHERE TypeKey=" + SQLStringFilter.getString(typeKey);
                    if (!adminCtl.executeUpdate(stmt)) {
                        // Returns at once; statements already issued in this method are not undone
                        // here.
                        errno = EXECUTE_UPDATE_FAILED;
                        return false;
                    }
                }
                // now add all the identifiers
                for (int j = 0; j < vectIDs.size(); j++) {
                    String idName = (String) vectIDs.elementAt(j);
                    // Identifiers whose key cannot be found are skipped, but j still advances, so
                    // IDOrder may have gaps: [x, unknown, z] writes x as 1 and z as 3. Loading
                    // sorts by IDOrder, so the order survives.
                    int idKey = adminCtl.getIdentifierKey(idName);
                    if (idKey == -1) {
                        continue;
                    }
                    String stmt = "INSERT INTO TypeID(TypeKey,IDKey,IDOrder) VALUES("
                            + SQLStringFilter.getString(typeKey) + "," + SQLStringFilter.getString(idKey) + ","
                            + SQLStringFilter.getString(j + 1) + ")";
                    if (!adminCtl.executeUpdate(stmt)) {
                        errno = EXECUTE_UPDATE_FAILED;
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Intended after a successful commit: the working lists become the new baseline and snapshot.
     * Fresh copies are stored so later edits do not leak into them, and empty lists are left out.
     */
    public void postcommit() {
        errno = NO_ERROR;
        // get rid of the previous hash table
        origByType.clear();
        readByType.clear();
        // now create a new one using the one we have
        Enumeration typeNames = hashByType.keys();
        while (typeNames.hasMoreElements()) {
            String typeName = (String) typeNames.nextElement();
            Vector vectIDs = (Vector) hashByType.get(typeName);
            if (vectIDs == null || vectIDs.size() <= 0) {
                continue;
            }
            origByType.put(typeName, new Vector(vectIDs));
            readByType.put(typeName, new Vector(vectIDs));
        }
    }

    /**
     * Rolls back any uncommited changes.
     */
    public void rollback() {
        // Rebuilds the working copy and the baseline from copies of the snapshot, dropping empty
        // lists; types renamed since the snapshot come back under the names the snapshot holds.
        errno = NO_ERROR;
        // get rid of the current hash table
        hashByType.clear();
        origByType.clear();
        // now create a new one using the one we have
        Enumeration typeNames = readByType.keys();
        while (typeNames.hasMoreElements()) {
            String typeName = (String) typeNames.nextElement();
            Vector vectIDs = (Vector) readByType.get(typeName);
            if (vectIDs == null || vectIDs.size() <= 0) {
                continue;
            }
            hashByType.put(typeName, new Vector(vectIDs));
            origByType.put(typeName, new Vector(vectIDs));
        }
    }

    public void addTypeIdentifierAdminListener(TypeIdentifierAdminListener l) {
        listeners.add(l);
    }

    public void removeTypeIdentifierAdminListener(TypeIdentifierAdminListener l) {
        listeners.remove(l);
    }

    /**
     * Calls every listener in Vector order on the calling thread, choosing the callback from the
     * event type; a type outside the five handled cases calls nothing.
     */
    private void fireTypeIdentifierAdminEvent(TypeIdentifierAdminEvent e) {
        for (int i = 0; i < listeners.size(); i++) {
            TypeIdentifierAdminListener l = (TypeIdentifierAdminListener) listeners.elementAt(i);
            switch (e.getType()) {
                case TypeIdentifierAdminEvent.IDENTIFIER_ADDED:
                    l.identifierAdded(e);
                    break;
                case TypeIdentifierAdminEvent.IDENTIFIER_REMOVED:
                    l.identifierRemoved(e);
                    break;
                case TypeIdentifierAdminEvent.IDENTIFIER_CHANGED:
                    l.identifierChanged(e);
                    break;
                case TypeIdentifierAdminEvent.TYPE_CHANGED:
                    l.typeChanged(e);
                    break;
                case TypeIdentifierAdminEvent.IDENTIFIERS_SWAPPED:
                    l.identifiersSwapped(e);
                    break;
            }
        }
    }

    /**
     * Holds the code set by the most recent call that touched errno.
     */
    public int getLastError() {
        return errno;
    }

    /**
     * Unlike getNumberOfIdentifiers, this leaves errno untouched and never creates an entry.
     */
    public boolean hasIdentifierDefinition(String typeName) {
        Vector ids = (Vector) hashByType.get(typeName);
        return ((ids != null) && (ids.size() > 0));
    }

    /**
     * Builds a RavaRavaDataData named "Identifiers" holding one RavaStringData per identifier in
     * list order, with the name passed as both of its arguments.
     */
    public RavaRavaDataData dumpIdentifiers(String typeName) {
        final RavaRavaDataData ret = new RavaRavaDataData("Identifiers");
        final Vector typeIdentifiers = (Vector) hashByType.get(typeName);
        final Enumeration enume = typeIdentifiers.elements();
        while (enume.hasMoreElements()) {
            String idName = (String) enume.nextElement();
            ret.add(new RavaStringData(idName, idName));
        }
        return ret;
    }

    /**
     * Attaches each named identifier that the controller can resolve to a key (key >= 0), with
     * this object as the event source; others are appended to missing with an "Identifier: "
     * prefix. Names already attached are rejected by addIdentifierToType, whose result is not
     * checked here.
     */
    public void pasteIdentifiers(RavaRavaDataData identifiers, String typeName, Vector missing) {
        Iterator iter = identifiers.getRavaDataNames();
        while (iter.hasNext()) {
            // Each entry is looked up by name and its search value is taken as the identifier
            // name.
            String idName = ((RavaStringData) identifiers.get((String) iter.next())).getSearchValue();
            if (adminCtl.getIdentifierKey(idName) >= 0) {
                addIdentifierToType(this, typeName, idName);
            } else {
                missing.add("Identifier: " + idName);
            }
        }
    }

}
