/*
 * Keeps an in-memory, editable copy of the StatDef table, which holds the ordered status
 * definitions of each document type, and writes the edits back as a batch. The constructor loads
 * every row into two parallel maps keyed by type name: one holds each type's statuses in level
 * order, and the other looks them up by name. Every structural mutator updates both maps and fires
 * a StatusAdminEvent to the shared listener Vector. Each status carries an action flag and a
 * snapshot of its committed values, so commit can issue DELETE for queued removals and then INSERT
 * or UPDATE as needed, after which postcommit or rollback settles the session. Type renames and
 * removals reported through the AdminController's type listener are applied to the same maps.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.StatusAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.StatusAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminListener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class StatusAdmin {

    public static final String ROOT = "";  /* defined for the situation where the root
						   * doesn't have a "real" type name */
        /* errors */
    public static final int NO_ERROR = 0;
    /**
     * Error codes reported through getLastError; a method that fails stores one of these in errno
     * before returning false, -1, 0 or null.
     */
    public static final int STATUS_EXISTS = 1;
    public static final int STATUS_DOES_NOT_EXIST = 2;
    public static final int EXECUTE_UPDATE_FAILED = 3;
    public static final int INVALID_STATUS_NAME = 6;
    public static final int TYPE_IS_IN_USE = 7;
    public static final int DELETE_FAILED = 8;
    public static final int STATUS_IS_IN_USE = 9;
    public static final int INVALID_STATUS_DESC = 10;

    /**
     * Supplies queries, updates, type key and name lookups and type-hierarchy navigation, and is
     * also the source of type events.
     */
    private AdminController admin;
    /**
     * Type name to a Vector of StatDef in ascending StatLevel order; every StatDef here is also in
     * statusByNameHash under the same type, and the two maps are changed together.
     */
    private Hashtable statusListHash;
    /**
     * Type name to a Hashtable from status name to the same StatDef objects held in
     * statusListHash, which keeps names unique within a type.
     */
    private Hashtable statusByNameHash;
    private Hashtable origTypeNames;
    /**
     * Statuses loaded from the database and removed in this session, with action set to
     * ACTION_DELETE; commit issues a DELETE for each, and postcommit or rollback empties the
     * queue.
     */
    private Vector deleted;
    /**
     * The Vector supplied by the caller is used as is, so other holders of the same Vector see
     * listeners added here.
     */
    private Vector listeners;

    /**
     * Result of the last operation; most public methods reset it to NO_ERROR first, but the
     * property setters only write it on failure.
     */
    private int errno;

    public StatusAdmin(AdminController admin, Vector listeners) {
        this.admin = admin;
        statusListHash = new Hashtable();
        statusByNameHash = new Hashtable();
        origTypeNames = new Hashtable();
        deleted = new Vector();
        this.listeners = listeners;
        errno = NO_ERROR;

        // Rows come ordered by TypeKey and then StatLevel, so each type's Vector fills in
        // ascending level order, which deleteStatus and the reinsertion in rollback rely on.
        DataObject[] data = admin.executeQuery("SELECT TypeKey,StatLevel,StatName," +
                "StatDescr,NewRevision,OrigRelStat,RevRelStat,LoginOnly,DropLevel " +
                "FROM StatDef ORDER BY TypeKey,StatLevel");
        for (int i = 0; i < data.length; i++) {
            // Columns are read by position with col++, so this sequence must match the SELECT
            // column list exactly.
            int col = 0;
            int typeKey = ((Integer) data[i].getCol(col++)).intValue();
            // A null name means the controller does not know the key, and such rows are skipped
            // below unless the key is 0.
            String typeName = admin.getTypeName(typeKey);
            int statLevel = ((Integer) data[i].getCol(col++)).intValue();
            String statName = (String) data[i].getCol(col++);
            String statDescr = (String) data[i].getCol(col++);
            boolean newRevision = SQLStringFilter.getBoolean(data[i].getCol(col++));
            boolean origRelStat = SQLStringFilter.getBoolean(data[i].getCol(col++));
            boolean revRelStat = SQLStringFilter.getBoolean(data[i].getCol(col++));
            boolean loginOnly = SQLStringFilter.getBoolean(data[i].getCol(col++));
            int dropLevel = ((Integer) data[i].getCol(col++)).intValue();
            // Key 0 is the root type, stored under ROOT because it may have no type name of its
            // own.
            if (typeKey == 0) {
                typeName = ROOT;
            }
            if (typeName != null) {
                // Loaded rows start with ACTION_NONE and a snapshot equal to the row, so
                // isModified stays false until something changes.
                StatDef status = new StatDef(StatDef.ACTION_NONE, typeKey, typeName, statLevel,
                        statName, statDescr, newRevision, origRelStat, revRelStat, loginOnly, dropLevel);

                Vector statuses = (Vector) statusListHash.get(typeName);
                if (statuses == null) {
                    statuses = new Vector();
                    statusListHash.put(typeName, statuses);
                }
                Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
                if (statusesByName == null) {
                    statusesByName = new Hashtable();
                    statusByNameHash.put(typeName, statusesByName);
                }
                // Rows are appended in query order and indexed by name; a repeated name within one
                // type would leave the name map pointing at the later row.
                statuses.add(status);
                statusesByName.put(statName, status);
            }
        }

        /* add listener for type admin events */
        admin.addTypeAdminListener(new TypeAdminListener() {
            public void typeAdded(TypeAdminEvent evt) {
            }

            // A removed type drops its statuses through the same path as deleteStatuses, including
            // the in-use check; the event source is passed on to the status events.
            public void typeRemoved(TypeAdminEvent evt) {
                deleteStatuses(evt.getSource(), evt.getTypeName());
            }

            public void typeChanged(TypeAdminEvent evt) {
                // A rename rekeys both maps and the pending deletes, so later commits resolve the
                // new type name.
                renameType(evt.getSource(), evt.getTypeName(), evt.getNewName());
            }
        });
    }

    /* copy status definitions from the specified type to the destination type */
    public void copyStatuses(String typeFrom, String typeName) {
        // The argument order differs from the three-argument overload: typeFrom becomes
        // parentName, and this object is the event source.
        copyStatuses(this, typeName, typeFrom);
    }

    /**
     * A type counts as in use when it has documents, or when a descendant with no status
     * definitions of its own, which therefore inherits this type's list, is in use; children with
     * their own definitions are not searched.
     */
    private boolean isTypeInUse(String typeName) {
        if (admin.typeHasDocuments(typeName)) {
            return true;
        }
        String[] children = admin.getChildTypeNames(typeName);
        for (int i = 0; i < children.length; i++) {
            if (!hasStatusDefinition(children[i])) {
                if (isTypeInUse(children[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Follows the same walk as isTypeInUse but asks for documents in the given status; for
     * example, if parent P defines Draft and child C defines nothing and holds a Draft document,
     * then Draft on P is in use.
     */
    private boolean isStatusInUse(String typeName, String statName) {
        if (admin.typeHasDocuments(typeName, statName)) {
            return true;
        }
        String[] children = admin.getChildTypeNames(typeName);
        for (int i = 0; i < children.length; i++) {
            if (!hasStatusDefinition(children[i])) {
                if (isStatusInUse(children[i], statName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean createStatus(Object source, String typeName, String statName) {
        errno = NO_ERROR;
        // Creates empty containers for a type with no statuses yet; an empty Vector still counts
        // as having no definition in hasStatusDefinition.
        Vector statuses = (Vector) statusListHash.get(typeName);
        if (statuses == null) {
            statuses = new Vector();
            statusListHash.put(typeName, statuses);
        }
        Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
        if (statusesByName == null) {
            statusesByName = new Hashtable();
            statusByNameHash.put(typeName, statusesByName);
        }
        StatDef status = (StatDef) statusesByName.get(statName);
        if (status != null) {
            errno = STATUS_EXISTS;
            return false;
        }

        // The new level is one above the highest existing level, or 1 for an empty list, so levels
        // 1, 2 and 5 give 6; appending keeps the Vector in level order.
        int statLevel = 1;
        for (int i = 0; i < statuses.size(); i++) {
            status = (StatDef) statuses.elementAt(i);
            if (status.getStatLevel() >= statLevel) {
                statLevel = status.getStatLevel() + 1;
            }
        }
        // New statuses get typeKey -1, resolved from the type name in create; the description
        // starts as the name, newRevision and loginOnly are true, both release flags are false,
        // and dropLevel is 1.
        status = new StatDef(StatDef.ACTION_CREATE, -1, typeName, statLevel, statName,
                statName, true, false, false, true, 1);
        statuses.add(status);
        statusesByName.put(statName, status);
        fireStatusAdminEvent(new StatusAdminEvent(source, StatusAdminEvent.STATUS_ADDED, typeName, statName));
        return true;
    }

    public boolean deleteStatus(Object source, String typeName, String statName) {
        errno = NO_ERROR;
        Vector statuses = (Vector) statusListHash.get(typeName);
        if (statuses == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
        if (statusesByName == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        StatDef status = (StatDef) statusesByName.get(statName);
        if (status == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        // A status in use blocks deletion unless it was created this session and so has no row
        // yet; the code reported here is TYPE_IS_IN_USE.
        if (isStatusInUse(typeName, statName) && !status.isCreated()) {
            errno = TYPE_IS_IN_USE;
            return false;
        }
        // Only the last status in the list may be removed: with [A, B, C], B has index 1, which is
        // below 2, and fails with DELETE_FAILED, while C at index 2 passes.
        if (statuses.indexOf(status) < statuses.size() - 1) {
            errno = DELETE_FAILED;
            return false;
        }

        statuses.removeElement(status);
        statusesByName.remove(statName);
        // An unsaved status simply vanishes; a loaded one is marked and queued, so commit can
        // DELETE its row and rollback can restore it.
        if (!status.isCreated()) {
            status.setDeleted(true);
            deleted.add(status);
        }
        fireStatusAdminEvent(new StatusAdminEvent(source, StatusAdminEvent.STATUS_REMOVED, typeName, statName));
        return true;
    }

    public boolean deleteStatuses(Object source, String typeName) {
        errno = NO_ERROR;
        // removeStatuses sets errno on failure but not on success, which is why it is reset here.
        return removeStatuses(source, typeName);
    }

    public boolean copyParentStatuses(Object source, String typeName) {
        // A null parent makes copyStatuses look up the nearest type, starting at typeName itself,
        // that has definitions.
        return copyStatuses(source, typeName, null);
    }

    public boolean copyStatuses(Object source, String typeName, String parentName) {
        errno = NO_ERROR;
        // This walk starts at typeName itself, so if typeName already has statuses it resolves to
        // typeName, and the next check returns true with nothing copied.
        if (parentName == null) {
            parentName = getStatusDefinitionType(typeName);
        }
        // The root, or a type copying from itself, succeeds without doing any work.
        if (typeName.equals(ROOT) || typeName.equals(parentName)) {
            return true;
        }
        // Copying is allowed only into a type with no statuses, so the target never mixes old and
        // copied entries.
        if (getNumberOfStatuses(typeName) > 0) {
            errno = STATUS_EXISTS;
            return false;
        }
        Vector statuses = (Vector) statusListHash.get(typeName);
        if (statuses == null) {
            statuses = new Vector();
            statusListHash.put(typeName, statuses);
        }
        Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
        if (statusesByName == null) {
            statusesByName = new Hashtable();
            statusByNameHash.put(typeName, statusesByName);
        }

        Vector parentStats = (Vector) statusListHash.get(parentName);
        // parentStats is null when the parent has no entry, which gives an empty copy. Levels are
        // renumbered 1..n by list position, so parent levels 1, 3 and 7 become 1, 2 and 3, and
        // every copy is a new ACTION_CREATE status with the parent's other fields.
        for (int i = 0; parentStats != null && i < parentStats.size(); i++) {
            StatDef parentStat = (StatDef) parentStats.elementAt(i);
            StatDef status = new StatDef(StatDef.ACTION_CREATE, -1, typeName, i + 1,
                    parentStat.getStatName(), parentStat.getStatDescr(),
                    parentStat.getNewRevision(), parentStat.getOrigRelStat(),
                    parentStat.getRevRelStat(), parentStat.getLoginOnly(), parentStat.getDropLevel());
            statuses.add(status);
            statusesByName.put(status.getStatName(), status);
            // One STATUS_ADDED event fires per copied status.
            fireStatusAdminEvent(new StatusAdminEvent(source, StatusAdminEvent.STATUS_ADDED,
                    status.getTypeName(), status.getStatName()));
        }
        return true;
    }

    public boolean deleteStatusesFromChildren(Object source, String typeName) {
        errno = NO_ERROR;
        // Removes the statuses of every descendant, depth first. The result of removeStatuses is
        // ignored and recursion continues below a child that failed, so true is always returned,
        // and a failure shows only as TYPE_IS_IN_USE left in errno.
        String[] children = admin.getChildTypeNames(typeName);
        for (int i = 0; i < children.length; i++) {
            removeStatuses(source, children[i]);
            deleteStatusesFromChildren(source, children[i]);
        }
        return true;
    }

    public boolean setStatName(Object source, String typeName, String statName, String newName) {
        // Renaming to the same name succeeds with no event and leaves errno untouched.
        if (newName.equals(statName)) {
            return true;
        }
        Vector statuses = (Vector) statusListHash.get(typeName);
        if (statuses == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
        if (statusesByName == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        StatDef status = (StatDef) statusesByName.get(statName);
        if (status == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        // A status in use may be renamed only if it was created this session.
        if (isStatusInUse(typeName, statName) && !status.isCreated()) {
            errno = STATUS_IS_IN_USE;
            return false;
        }
        // Blank or whitespace-only names are rejected, while an accepted newName is stored
        // untrimmed.
        if (newName.trim().equals("")) {
            errno = INVALID_STATUS_NAME;
            return false;
        }
        if (statusesByName.get(newName) != null) {
            errno = STATUS_EXISTS;
            return false;
        }

        // The Vector holds the same object, so only the name map needs rekeying; the old name
        // stays in the StatDef snapshot, which modify uses to find the row.
        status.setStatName(newName);
        statusesByName.remove(statName);
        statusesByName.put(newName, status);
        // The event carries both the old and the new status name.
        fireStatusAdminEvent(new StatusAdminEvent(source, StatusAdminEvent.STATUS_CHANGED, typeName, statName, newName));
        return true;
    }

    public boolean setStatDescr(Object source, String typeName, String statName, String statDescr) {
        Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
        if (statusesByName == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        StatDef status = (StatDef) statusesByName.get(statName);
        if (status == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        // A whitespace-only description fails with INVALID_STATUS_DESC and leaves the stored value
        // unchanged.
        if (statDescr.trim().equals("")) {
            errno = INVALID_STATUS_DESC;
            return false;
        }
        status.setStatDescr(statDescr);
        return true;
    }

    public boolean setNewRevision(Object source, String typeName, String statName, boolean newRevision) {
        Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
        if (statusesByName == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        StatDef status = (StatDef) statusesByName.get(statName);
        if (status == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        // This setter makes no check and fires no event; the change surfaces only through
        // isModified at commit.
        status.setNewRevision(newRevision);
        return true;
    }

    public boolean setOrigRelStat(Object source, String typeName, String statName, boolean origRelStat) {
        Vector statuses = (Vector) statusListHash.get(typeName);
        if (statuses == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
        if (statusesByName == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        StatDef status = (StatDef) statusesByName.get(statName);
        if (status == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        // Setting the flag on one status clears it on every other status of the type, so at most
        // one holds it, and passing false leaves none set; the loop skips the target by comparing
        // names.
        status.setOrigRelStat(origRelStat);
        for (int i = 0; i < statuses.size(); i++) {
            status = (StatDef) statuses.elementAt(i);
            if (!status.getStatName().equals(statName)) {
                status.setOrigRelStat(false);
            }
        }
        return true;
    }

    public boolean setRevRelStat(Object source, String typeName, String statName, boolean revRelStat) {
        Vector statuses = (Vector) statusListHash.get(typeName);
        if (statuses == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
        if (statusesByName == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        StatDef status = (StatDef) statusesByName.get(statName);
        if (status == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        // Applies the same one-per-type rule as setOrigRelStat, here to revRelStat.
        status.setRevRelStat(revRelStat);
        for (int i = 0; i < statuses.size(); i++) {
            status = (StatDef) statuses.elementAt(i);
            if (!status.getStatName().equals(statName)) {
                status.setRevRelStat(false);
            }
        }
        return true;
    }

    public boolean setLoginOnly(Object source, String typeName, String statName, boolean loginOnly) {
        Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
        if (statusesByName == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        StatDef status = (StatDef) statusesByName.get(statName);
        if (status == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        // As with the other flag setters, no event fires and no in-use check is made.
        status.setLoginOnly(loginOnly);
        return true;
    }

    public boolean setDropLevel(Object source, String typeName, String statName, int dropLevel) {
        Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
        if (statusesByName == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        StatDef status = (StatDef) statusesByName.get(statName);
        if (status == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        // Any int is accepted; no range is checked here.
        status.setDropLevel(dropLevel);
        return true;
    }

    public int getNumberOfStatuses(String typeName) {
        errno = NO_ERROR;
        // An unknown type counts as having zero statuses, without setting an error.
        Vector statuses = (Vector) statusListHash.get(typeName);
        if (statuses == null) {
            return 0;
        }
        return statuses.size();
    }

    /* returns the status name of the status at index 'index' for the specified
       type */
    public String getStatusName(String typeName, int index) {
        errno = NO_ERROR;
        Vector statuses = (Vector) statusListHash.get(typeName);
        if (statuses == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return null;
        } else if (index >= statuses.size()) {
            System.out.println("Status array size exceeded at index: " + index);
            return null;
        }
        StatDef status = (StatDef) statuses.elementAt(index);
        if (status == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return null;
        }
        return status.getStatName();
    }

    /* returns the status name of the specified status level for the specified
       type */
    public String getStatusNameByLevel(String typeName, int statusLevel) {
        errno = NO_ERROR;
        Vector statuses = (Vector) statusListHash.get(typeName);
        if (statuses == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return null;
        }

        // A linear scan returns the first status with this level; levels need not be contiguous,
        // so a gap yields STATUS_DOES_NOT_EXIST.
        for (int i = 0; i < statuses.size(); i++) {
            StatDef status = (StatDef) statuses.elementAt(i);
            if (status.getStatLevel() == statusLevel) {
                return status.getStatName();
            }
        }
        errno = STATUS_DOES_NOT_EXIST;
        return null;
    }

    /* checks for the existence of any status definition declared for the
       specified type */
    public boolean hasStatusDefinition(String typeName) {
        Vector statuses = (Vector) statusListHash.get(typeName);
        // An entry with an empty Vector, such as the containers created ahead of time by
        // createStatus or copyStatuses, counts as having no definition.
        return statuses != null && statuses.size() > 0;
    }

    /* returns the name of the first parent type or itself on up to the root
    that holds a status definition; this is called to retrieve the status
    definition that would define the specified type if it does not have a
    status definition itself */
    public String getStatusDefinitionType(String typeName) {
        // For example, if C's parent is B, B's parent is A, and only A has statuses, the loop
        // returns A; it stops at ROOT even when ROOT has no statuses, and returns null if the
        // parent chain yields null first.
        while (typeName != null && !typeName.equals(StatusAdmin.ROOT) && !hasStatusDefinition(typeName)) {
            typeName = admin.getParentTypeName(typeName);
        }
        return typeName;
    }

    /* returns the position of the specified status in the type's status list;
       returns -1 if the status does not exist */
    public int getIndexOf(String typeName, String statName) {
        errno = NO_ERROR;
        Vector statuses = (Vector) statusListHash.get(typeName);
        if (statuses == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return -1;
        }
        Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
        if (statusesByName == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return -1;
        }
        StatDef status = (StatDef) statusesByName.get(statName);
        if (status == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return -1;
        }
        // This is the 0-based position in the Vector, which can differ from the level; levels 1
        // and 3 sit at indexes 0 and 1.
        return statuses.indexOf(status);
    }

    public int getStatusLevel(String typeName, String statName) {
        errno = NO_ERROR;
        Vector statuses = (Vector) statusListHash.get(typeName);
        if (statuses == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return -1;
        }
        Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
        if (statusesByName == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return -1;
        }
        StatDef status = (StatDef) statusesByName.get(statName);
        if (status == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return -1;
        }
        return status.getStatLevel();
    }

    public String getStatDescr(String typeName, String statName) {
        errno = NO_ERROR;
        Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
        if (statusesByName == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return null;
        }
        StatDef status = (StatDef) statusesByName.get(statName);
        if (status == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return null;
        }
        return status.getStatDescr();
    }

    public boolean getNewRevision(String typeName, String statName) {
        errno = NO_ERROR;
        // Unlike the list lookups, only the name map is consulted; false comes back both for a
        // missing status and for a false flag, so getLastError tells the two apart.
        Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
        if (statusesByName == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        StatDef status = (StatDef) statusesByName.get(statName);
        if (status == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        return status.getNewRevision();
    }

    public boolean getOrigRelStat(String typeName, String statName) {
        errno = NO_ERROR;
        Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
        if (statusesByName == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        StatDef status = (StatDef) statusesByName.get(statName);
        if (status == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        return status.getOrigRelStat();
    }

    public boolean getRevRelStat(String typeName, String statName) {
        errno = NO_ERROR;
        Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
        if (statusesByName == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        StatDef status = (StatDef) statusesByName.get(statName);
        if (status == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        return status.getRevRelStat();
    }

    public boolean getLoginOnly(String typeName, String statName) {
        errno = NO_ERROR;
        Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
        if (statusesByName == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        StatDef status = (StatDef) statusesByName.get(statName);
        if (status == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return false;
        }
        return status.getLoginOnly();
    }

    public int getDropLevel(String typeName, String statName) {
        errno = NO_ERROR;
        Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
        if (statusesByName == null) {
            errno = STATUS_DOES_NOT_EXIST;
            // 0 doubles as the not-found value, so check getLastError to tell the cases apart.
            return 0;
        }
        StatDef status = (StatDef) statusesByName.get(statName);
        if (status == null) {
            errno = STATUS_DOES_NOT_EXIST;
            return 0;
        }
        return status.getDropLevel();
    }

    private boolean removeStatuses(Object source, String typeName) {
        // The check runs before anything is removed, so a type in use keeps all its statuses.
        if (isTypeInUse(typeName)) {
            errno = TYPE_IS_IN_USE;
            return false;
        }
        Vector statuses = (Vector) statusListHash.get(typeName);
        Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
        if (statuses != null) {
            // Statuses are taken from the front while the Vector shrinks; each removal fires its
            // own STATUS_REMOVED event, and only statuses loaded from the database are queued for
            // a DELETE.
            while (statuses.size() > 0) {
                StatDef status = (StatDef) statuses.elementAt(0);
                statuses.removeElementAt(0);
                statusesByName.remove(status.getStatName());
                if (!status.isCreated()) {
                    status.setDeleted(true);
                    deleted.add(status);
                }
                fireStatusAdminEvent(new StatusAdminEvent(source, StatusAdminEvent.STATUS_REMOVED,
                        typeName, status.getStatName()));
            }
        }
        // The type's entries are dropped even when it had no statuses, so later lookups treat it
        // as unknown.
        statusListHash.remove(typeName);
        statusByNameHash.remove(typeName);
        return true;
    }

    private void renameType(Object source, String typeName, String newName) {
        // The list and the name map both move to the new key unchanged, and the StatDef objects
        // are updated in place.
        Vector statuses = (Vector) statusListHash.get(typeName);
        if (statuses != null) {
            statusListHash.remove(typeName);
            Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
            statusByNameHash.remove(typeName);
            for (int i = 0; i < statuses.size(); i++) {
                StatDef status = (StatDef) statuses.elementAt(i);
                status.setTypeName(newName);
            }
            // Queued deletes are renamed too, so rollback reinserts them under newName; their
            // typeKey is unchanged, so delete still targets the stored key.
            for (int i = 0; i < deleted.size(); i++) {
                StatDef status = (StatDef) deleted.elementAt(i);
                if (status.getTypeName().equals(typeName)) {
                    status.setTypeName(newName);
                }
            }
            statusListHash.put(newName, statuses);
            statusByNameHash.put(newName, statusesByName);
        }
        // origTypeNames follows the rename when it holds an entry for the old name.
        if (origTypeNames.get(typeName) != null) {
            origTypeNames.put(newName, origTypeNames.get(typeName));
            origTypeNames.remove(typeName);
        }
        // The event fires even when the type had no statuses, and it holds the old and new type
        // names.
        fireStatusAdminEvent(new StatusAdminEvent(source, StatusAdminEvent.TYPE_CHANGED, typeName, newName));
    }

    /* ******************** packaging routines ***************************** */

    public RavaRavaDataData dumpStatuses(String typeName) {
        // Each status becomes a child named Status_0, Status_1 and so on in list order, holding
        // its action, key and every current field; the type must have an entry in statusListHash,
        // because elements() is called on it directly.
        RavaRavaDataData ret = new RavaRavaDataData("Statuses");
        Vector statuses = (Vector) statusListHash.get(typeName);

        Enumeration enume = statuses.elements();
        int i = 0;
        while (enume.hasMoreElements()) {
            StatDef status = (StatDef) enume.nextElement();
            RavaRavaDataData stat = new RavaRavaDataData("Status_" + i);
            stat.add(new RavaIntegerData("Action", status.action));
            stat.add(new RavaIntegerData("TypeKey", status.typeKey));
            stat.add(new RavaStringData("TypeName", status.typeName));
            stat.add(new RavaIntegerData("StatLevel", status.statLevel));
            stat.add(new RavaStringData("StatName", status.statName));
            stat.add(new RavaStringData("StatDescr", status.statDescr));
            stat.add(new RavaBooleanData("NewRevision", status.newRevision));
            stat.add(new RavaBooleanData("OrigRelStat", status.origRelStat));
            stat.add(new RavaBooleanData("RevRelStat", status.revRelStat));
            stat.add(new RavaBooleanData("LoginOnly", status.loginOnly));
            stat.add(new RavaIntegerData("DropLevel", status.dropLevel));
            ret.add(stat);
            i++;
        }
        return ret;
    }

    public void pasteStatuses(RavaRavaDataData rrdd, String typeName, Vector missing) {
        // Pasted statuses are appended to whatever the target type already holds.
        Vector statuses = (Vector) statusListHash.get(typeName);
        if (statuses == null) {
            statuses = new Vector();
            statusListHash.put(typeName, statuses);
        }
        Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
        if (statusesByName == null) {
            statusesByName = new Hashtable();
            statusByNameHash.put(typeName, statusesByName);
        }

        // Each child of rrdd becomes a new ACTION_CREATE status for typeName with typeKey -1; the
        // dumped Action, TypeKey and TypeName are not read, while the level and name are kept as
        // dumped.
        for (Iterator iter = rrdd.getRavaDataNames(); iter.hasNext(); ) {
            RavaRavaDataData rrddStat = (RavaRavaDataData) rrdd.get((String) iter.next());
            StatDef status = new StatDef(StatDef.ACTION_CREATE, -1, typeName,
                    ((RavaIntegerData) rrddStat.get("StatLevel")).getIntValue(),
                    ((RavaStringData) rrddStat.get("StatName")).getSearchValue(),
                    ((RavaStringData) rrddStat.get("StatDescr")).getSearchValue(),
                    ((RavaBooleanData) rrddStat.get("NewRevision")).getValue(true),
                    ((RavaBooleanData) rrddStat.get("OrigRelStat")).getValue(false),
                    ((RavaBooleanData) rrddStat.get("RevRelStat")).getValue(true),
                    ((RavaBooleanData) rrddStat.get("LoginOnly")).getValue(false),
                    ((RavaIntegerData) rrddStat.get("DropLevel")).getIntValue());
            statuses.add(status);
            statusesByName.put(status.getStatName(), status);
            // The event source is this object rather than one supplied by the caller.
            fireStatusAdminEvent(new StatusAdminEvent(this, StatusAdminEvent.STATUS_ADDED,
                    status.getTypeName(), status.getStatName()));
        }
    }

    /**
     * One status row, holding its current values, the action pending for it, and a snapshot of the
     * values last loaded or committed; isModified compares against that snapshot, and delete and
     * modify use it to find the row.
     */
    private class StatDef {

        public static final int ACTION_NONE = 0;
        public static final int ACTION_CREATE = 1;
        public static final int ACTION_DELETE = 2;

        /**
         * ACTION_NONE marks loaded or committed rows, ACTION_CREATE marks rows not yet inserted,
         * and ACTION_DELETE marks rows queued in deleted.
         */
        private int action;
        /**
         * Comes from the database for loaded rows, and is -1 for new ones until create or modify
         * resolves it from typeName.
         */
        private int typeKey;
        private String typeName;
        private int statLevel;
        private String statName;
        private String statDescr;
        private boolean newRevision;
        private boolean origRelStat;
        private boolean revRelStat;
        private boolean loginOnly;
        private int dropLevel;

        /**
         * The snapshot is set in the constructor and refreshed by postcommit; origStatName is the
         * key used in the WHERE clause of delete and modify.
         */
        private int origStatLevel;
        private String origStatName;
        private String origStatDescr;
        private boolean origNewRevision;
        private boolean origOrigRelStat;
        private boolean origRevRelStat;
        private boolean origLoginOnly;
        private int origDropLevel;

        public StatDef(int action, int typeKey, String typeName, int statLevel,
                       String statName, String statDescr, boolean newRevision,
                       boolean origRelStat, boolean revRelStat, boolean loginOnly, int dropLevel) {
            this.action = action;
            this.typeKey = typeKey;
            this.typeName = typeName;
            this.statLevel = statLevel;
            this.statName = statName;
            this.statDescr = statDescr;
            this.newRevision = newRevision;
            this.origRelStat = origRelStat;
            this.revRelStat = revRelStat;
            this.loginOnly = loginOnly;
            this.dropLevel = dropLevel;

            // Because the snapshot starts equal to the values, only the action flag can mark a
            // freshly built object as modified.
            origStatLevel = statLevel;
            origStatName = statName;
            origStatDescr = statDescr;
            origNewRevision = newRevision;
            origOrigRelStat = origRelStat;
            origRevRelStat = revRelStat;
            origLoginOnly = loginOnly;
            origDropLevel = dropLevel;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public void setStatLevel(int statLevel) {
            this.statLevel = statLevel;
        }

        public void setStatName(String statName) {
            this.statName = statName;
        }

        public void setStatDescr(String statDescr) {
            this.statDescr = statDescr;
        }

        public void setNewRevision(boolean newRevision) {
            this.newRevision = newRevision;
        }

        public void setOrigRelStat(boolean origRelStat) {
            this.origRelStat = origRelStat;
        }

        public void setRevRelStat(boolean revRelStat) {
            this.revRelStat = revRelStat;
        }

        public void setLoginOnly(boolean loginOnly) {
            this.loginOnly = loginOnly;
        }

        public void setDropLevel(int dropLevel) {
            this.dropLevel = dropLevel;
        }

        public int getTypeKey() {
            return typeKey;
        }

        public String getTypeName() {
            return typeName;
        }

        public int getStatLevel() {
            return statLevel;
        }

        public String getStatName() {
            return statName;
        }

        public String getStatDescr() {
            return statDescr;
        }

        public boolean getNewRevision() {
            return newRevision;
        }

        public boolean getOrigRelStat() {
            return origRelStat;
        }

        public boolean getRevRelStat() {
            return revRelStat;
        }

        public boolean getLoginOnly() {
            return loginOnly;
        }

        public int getDropLevel() {
            return dropLevel;
        }

        public boolean isModified() {
            // With a null name or description the status is never reported as modified, and equals
            // is never called on null.
            if (statName == null || statDescr == null) {
                return false;
            }
            // Any pending action counts as a change, so created statuses always report modified.
            return action != ACTION_NONE ||
                    statLevel != origStatLevel ||
                    !statName.equals(origStatName) ||
                    !statDescr.equals(origStatDescr) ||
                    newRevision != origNewRevision ||
                    origRelStat != origOrigRelStat ||
                    revRelStat != origRevRelStat ||
                    loginOnly != origLoginOnly ||
                    dropLevel != origDropLevel;
        }

        public boolean isCreated() {
            return (action == ACTION_CREATE);
        }

        public boolean isDeleted() {
            return (action == ACTION_DELETE);
        }

        /**
         * Passing false resets the action to ACTION_NONE, not back to ACTION_CREATE.
         */
        public void setDeleted(boolean deleted) {
            action = (deleted) ? ACTION_DELETE : ACTION_NONE;
        }

        public boolean create() {
            // The key is looked up from the current type name, so a rename before commit inserts
            // under the new type; ROOT maps to 0, matching the load.
            typeKey = (typeName.equals(StatusAdmin.ROOT)) ? 0 : admin.getTypeKey(typeName);
            // Every value passes through SQLStringFilter.getString before concatenation, and the
            // column order matches the SELECT in the constructor.
            String stmt = "INSERT INTO StatDef(TypeKey,StatLevel,StatName," +
                    "StatDescr,NewRevision,OrigRelStat,RevRelStat,LoginOnly,DropLevel) " +
                    "VALUES(" +
                    SQLStringFilter.getString(typeKey) + "," +
                    SQLStringFilter.getString(statLevel) + "," +
                    SQLStringFilter.getString(statName) + "," +
                    SQLStringFilter.getString(statDescr) + "," +
                    SQLStringFilter.getString(newRevision) + "," +
                    SQLStringFilter.getString(origRelStat) + "," +
                    SQLStringFilter.getString(revRelStat) + "," +
                    SQLStringFilter.getString(loginOnly) + "," +
                    SQLStringFilter.getString(dropLevel) + ")";
            if (!admin.executeUpdate(stmt)) {
                // errno here is the enclosing StatusAdmin's field, so getLastError reports it.
                errno = EXECUTE_UPDATE_FAILED;
                return false;
            }
            return true;
        }

        public boolean delete() {
            // Uses the stored typeKey and origStatName, so a status renamed in this session is
            // still found by its committed name.
            String stmt = "DELETE FROM StatDef " +
                    "WHERE TypeKey=" + SQLStringFilter.getString(typeKey) +
                    " AND StatName" + DMSConstants.SQL_STRING_EQUALS +
                    SQLStringFilter.getString(origStatName);
            if (!admin.executeUpdate(stmt)) {
                errno = EXECUTE_UPDATE_FAILED;
                return false;
            }
            return true;
        }

        public boolean modify() {
            // The key is recomputed from the type name as in create and then used in the WHERE
            // clause with origStatName, so a renamed status updates the row stored under its old
            // name.
            typeKey = (typeName.equals(StatusAdmin.ROOT)) ? 0 : admin.getTypeKey(typeName);
            String stmt = "UPDATE StatDef SET " +
                    "StatLevel=" + SQLStringFilter.getString(statLevel) + "," +
                    "StatName=" + SQLStringFilter.getString(statName) + "," +
                    "StatDescr=" + SQLStringFilter.getString(statDescr) + "," +
                    "NewRevision=" + SQLStringFilter.getString(newRevision) + "," +
                    "OrigRelStat=" + SQLStringFilter.getString(origRelStat) + "," +
                    "RevRelStat=" + SQLStringFilter.getString(revRelStat) + "," +
                    "LoginOnly=" + SQLStringFilter.getString(loginOnly) + "," +
                    "DropLevel=" + SQLStringFilter.getString(dropLevel) + " " +
                    "WHERE TypeKey=" + SQLStringFilter.getString(typeKey) + " " +
                    "AND StatName" + DMSConstants.SQL_STRING_EQUALS +
                    SQLStringFilter.getString(origStatName);
            if (!admin.executeUpdate(stmt)) {
                errno = EXECUTE_UPDATE_FAILED;
                return false;
            }
            return true;
        }

        public void postcommit() {
            // After a successful write the current values become the new snapshot, so isModified
            // stays false until the next edit.
            action = ACTION_NONE;
            origStatLevel = statLevel;
            origStatName = statName;
            origStatDescr = statDescr;
            origNewRevision = newRevision;
            origOrigRelStat = origRelStat;
            origRevRelStat = revRelStat;
            origLoginOnly = loginOnly;
            origDropLevel = dropLevel;
        }

        public void rollback() {
            // Only the action is cleared; edited values and the snapshot are kept.
            action = ACTION_NONE;
        }

    }

    /* ******************** transactional functionality ******************** */

    public boolean isModified() {
        // Returns true as soon as any status in any type is created or differs from its snapshot;
        // statuses held only in the deleted queue are not examined.
        errno = NO_ERROR;
        for (Enumeration types = statusListHash.elements(); types.hasMoreElements(); ) {
            Vector statuses = (Vector) types.nextElement();
            for (int i = 0; i < statuses.size(); i++) {
                StatDef status = (StatDef) statuses.elementAt(i);
                if (status.isModified()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false at the first failed statement; statuses are not reset here, which is
     * postcommit's job after a success.
     */
    public boolean commit() {
        /* process deletes first */
        errno = NO_ERROR;
        // Deletes run before inserts and updates, so a status removed and re-added under the same
        // name in one session loses its old row before the new one is written. The deleted queue
        // is cleared only by postcommit or rollback, so calling commit again would run these
        // deletes again.
        for (int i = 0; i < deleted.size(); i++) {
            StatDef status = (StatDef) deleted.elementAt(i);
            if (!status.delete()) {
                return false;
            }
        }
        // Hashtable enumeration order is unspecified, so types are written in no fixed order,
        // while statuses within a type go in list order.
        for (Enumeration types = statusListHash.elements(); types.hasMoreElements(); ) {
            Vector statuses = (Vector) types.nextElement();
            for (int i = 0; i < statuses.size(); i++) {
                StatDef status = (StatDef) statuses.elementAt(i);
                // A blank description is replaced by the status name before writing, so the stored
                // description is never blank.
                if (status.getStatDescr().trim().equals("")) {
                    status.setStatDescr(status.getStatName());
                }
                // Created rows also report isModified, and the else branch keeps them from being
                // updated after the insert.
                if (status.isCreated()) {
                    if (!status.create()) {
                        // errno holds EXECUTE_UPDATE_FAILED on this path, and statements already
                        // issued are not reversed here.
                        return false;
                    }
                } else if (status.isModified()) {
                    if (!status.modify()) {
                        return false;
                    }
                }  /* do nothing for unmodified statuses */
            }
        }
        return true;
    }

    public void postcommit() {
        errno = NO_ERROR;
        // Call this after a successful commit: it clears the delete queue, and every remaining
        // status adopts its current values as the committed state.
        deleted.removeAllElements();
        for (Enumeration types = statusListHash.elements(); types.hasMoreElements(); ) {
            Vector statuses = (Vector) types.nextElement();
            for (int i = 0; i < statuses.size(); i++) {
                StatDef status = (StatDef) statuses.elementAt(i);
                status.postcommit();
            }
        }
    }

    /**
     * Undoes the session in memory only; no SQL is issued.
     */
    public void rollback() {
        errno = NO_ERROR;
        // Statuses created this session are dropped, and i-- revisits the index the next element
        // moved into after a removal.
        for (Enumeration types = statusListHash.keys(); types.hasMoreElements(); ) {
            String typeName = (String) types.nextElement();
            Vector statuses = (Vector) statusListHash.get(typeName);
            Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
            for (int i = 0; i < statuses.size(); i++) {
                StatDef status = (StatDef) statuses.elementAt(i);
                if (status.isCreated()) {
                    statuses.removeElement(status);
                    statusesByName.remove(status.getStatName());
                    i--;
                } else {
                    // Loaded statuses only lose their action flag, and their edited values stay.
                    status.rollback();
                }
            }
        }
        // Each queued delete returns to its type, with containers recreated if the type's entries
        // were removed, and its action goes back to ACTION_NONE.
        for (int i = 0; i < deleted.size(); i++) {
            StatDef status = (StatDef) deleted.elementAt(i);
            status.rollback();
            String typeName = status.getTypeName();
            Vector statuses = (Vector) statusListHash.get(typeName);
            if (statuses == null) {
                statuses = new Vector();
                statusListHash.put(typeName, statuses);
            }
            Hashtable statusesByName = (Hashtable) statusByNameHash.get(typeName);
            if (statusesByName == null) {
                statusesByName = new Hashtable();
                statusByNameHash.put(typeName, statusesByName);
            }
            statusesByName.put(status.getStatName(), status);
            /* re-insert the status in order of its level */
            int index;
            // The status is inserted before the first status with a higher level, or appended
            // otherwise; with levels [1, 3], a level-2 status lands at index 1.
            for (index = 0; index < statuses.size(); index++) {
                StatDef status0 = (StatDef) statuses.elementAt(index);
                if (status.getStatLevel() < status0.getStatLevel()) {
                    statuses.insertElementAt(status, index);
                    break;
                }
            }
            if (index >= statuses.size()) {
                statuses.addElement(status);
            }
        }
        // The queue is cleared only after every queued status is back in the maps.
        deleted.removeAllElements();
    }

    /* ******************** service routines ******************** */

    public void addStatusAdminListener(StatusAdminListener listener) {
        // Adds to the shared Vector; duplicates are allowed and receive repeated notifications.
        listeners.add(listener);
    }

    public void removeStatusAdminListener(StatusAdminListener listener) {
        listeners.remove(listener);
    }

    private void fireStatusAdminEvent(StatusAdminEvent event) {
        // Listeners are called synchronously in Vector order; the event type selects the callback,
        // and any other type reaches no callback.
        for (int i = 0; i < listeners.size(); i++) {
            StatusAdminListener listener = (StatusAdminListener) listeners.elementAt(i);
            switch (event.getType()) {
                case StatusAdminEvent.STATUS_ADDED:
                    listener.statusAdded(event);
                    break;
                case StatusAdminEvent.STATUS_REMOVED:
                    listener.statusRemoved(event);
                    break;
                case StatusAdminEvent.STATUS_CHANGED:
                    listener.statusChanged(event);
                    break;
                case StatusAdminEvent.TYPE_CHANGED:
                    listener.typeChanged(event);
                    break;
            }
        }
    }

    public int getLastError() {
        // Holds the code from the last call that wrote it; the errno field notes which calls reset
        // it.
        return errno;
    }
}
