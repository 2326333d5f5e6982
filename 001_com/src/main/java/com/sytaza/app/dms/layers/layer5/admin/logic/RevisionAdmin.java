/*
 * Keeps an editable in-memory copy of the revision level definitions held in the RevDef and
 * RevCust tables. Entries are kept per type name in a Hashtable of Vectors of RevDef, each Vector
 * in level order. Edits only change these objects: each entry carries an action flag and a
 * snapshot of its original values. isModified, commit, postcommit and rollback later compare
 * against those snapshots to write or undo just the changes, and a successful commit must be
 * followed by postcommit to make the new state the baseline. Changes are announced to
 * RevisionAdminListeners, and AdminController type removals and renames are turned into level
 * removals and re-keying; failures return false and leave a code for getLastError.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.RevisionAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.RevisionAdminListener;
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

/**
 * Class that does the logic for revision administration
 */
public class RevisionAdmin {
    // Root defined as empty string
    public static final String ROOT = "";

    /**
     * Error codes stored in errno by the operations below and read back through getLastError; many
     * operations reset errno to NO_ERROR on entry, so the code only describes the most recent
     * call.
     */
    public static final int NO_ERROR = 0;
    public static final int REVISION_EXISTS = 1;
    public static final int REVISION_DOES_NOT_EXIST = 2;
    public static final int EXECUTE_UPDATE_FAILED = 3;
    public static final int INVALID_REVISION = 6;
    public static final int TYPE_IS_IN_USE = 7;

    /** AdminController instance handling this logic */
    private AdminController admin;
    /** Hashtable holding links to RevDef objects */
    private Hashtable index;
    /** Original type names, keyed by the current type name */
    private Hashtable origTypeNames;
    /** Vector holding listeners for events */
    private Vector listeners;
    /** Error Number */
    private int errno;

    /**
     * Constructor
     */
    public RevisionAdmin(AdminController admin, Vector listeners) {
        // The listeners Vector is the one passed in and is not copied, so listeners added here are
        // visible to every other holder of that Vector.
        this.admin = admin;
        this.index = new Hashtable();
        this.origTypeNames = new Hashtable();
        this.listeners = listeners;
        this.errno = NO_ERROR;

        // Get revisions
        DataObject[] data = admin.executeQuery(
                "SELECT TypeKey,RevLevel,FirstBlank,IncType,AutoRev" +
                " FROM RevDef ORDER BY RevDef.TypeKey,RevLevel");
        // Columns are read positionally with col++, so the read order must match the SELECT column
        // list exactly.
        for (int i = 0; i < data.length; i++) {
            int col = 0;
            int typeKey = ((Integer)(data[i].getCol(col++))).intValue();
            // getTypeName may give null for a key; those rows are skipped by the null check below,
            // except key 0, which is forced to the root name first.
            String typeName = admin.getTypeName(typeKey);
            // TODO: Fix data access, dependency on col sequence
            int revLevel = ((Integer)(data[i].getCol(col++))).intValue();
            boolean firstBlank = SQLStringFilter.getBoolean(data[i].getCol(col++));
            int incType = ((Integer)(data[i].getCol(col++))).intValue();
            boolean autoRev = SQLStringFilter.getBoolean(data[i].getCol(col++));
            Vector revCust = new Vector();
            // If root node, then typeName is ""
            if (typeKey == 0) {
                typeName = "";
            }
            if (typeName != null) {
                // Read in Revision levels
                if (incType == 3) {
                    DataObject[] revcustdata = admin.executeQuery(
                            "SELECT RevStr FROM RevCust" +
                            " WHERE TypeKey=" + SQLStringFilter.getString(typeKey) +
                            " AND RevLevel=" + SQLStringFilter.getString(revLevel) +
                            " ORDER BY RevNumber");
                    for (int j = 0; j < revcustdata.length; j++) {
                        revCust.add(revcustdata[j].getCol(0));
                    }
                }
                // Add revision
                RevDef revision = new RevDef(RevDef.ACTION_NONE, typeKey, typeName,
                        revLevel, firstBlank, incType, autoRev, revCust);
                // Add revision to main index
                Vector revisions = (Vector)(index.get(typeName));
                if (revisions == null) {
                    revisions = new Vector();
                    index.put(typeName, revisions);
                }
                revisions.add(revision);
            }
        }

        // Register AdminController listener
        admin.addTypeAdminListener(new TypeAdminListener() {
            public void typeAdded(TypeAdminEvent evt) {
                // nothing here
            }
            public void typeRemoved(TypeAdminEvent evt) {
                removeRevisionLevels(evt.getSource(), evt.getTypeName());
            }
            public void typeChanged(TypeAdminEvent evt) {
                renameType(evt.getSource(), evt.getTypeName(), evt.getNewName());
            }
        });
    }

    /**
     * Check if type is assigned to documents OR is parent of child with a document belonging to it
     * without its own RevDef's.
     */
    private boolean isTypeInUse(String typeName) {
        // If types(s) have documents, no add/delete/set.
        if (admin.typeHasDocuments(typeName)) {
            return true;
        }
        String[] children = admin.getChildTypeNames(typeName);
        for (int i = 0; i < children.length; i++) {
            if (!hasRevisionDefinition(children[i])) {
                if (isTypeInUse(children[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates an empty level.
     */
    public boolean createRevisionLevel(Object source, String typeName) {
        errno = NO_ERROR;
        Vector revisions =  (Vector)(index.get(typeName));
        if (revisions == null) {
            revisions = new Vector();
            index.put(typeName, revisions);
        }
        // Check if deleted level exists
        int index = 0;
        for (index = 0; index < revisions.size(); index++) {
            RevDef revision = (RevDef)(revisions.elementAt(index));
            if (revision.isDeleted()) {
                // Undelete level if it exists
                break;
            }
        }
        // The loop ended before the end only when it found a deleted entry, so this position is a
        // stored row that will be updated rather than inserted.
        if (index < revisions.size()) {
            RevDef revision = (RevDef)(revisions.elementAt(index));
            revision.setDeleted(false);
            revision.setFirstBlank(false);
            revision.setIncType(0);
            revision.setAutoRev(false);
            revision.setRevCust(new Vector());
        }
        else {
            // Create new level
            RevDef revision = new RevDef(RevDef.ACTION_CREATE, -1, typeName, index + 1,
                    false, 1, false, new Vector());
            revisions.add(revision);
        }
        fireRevisionAdminEvent(new RevisionAdminEvent(source,
                    RevisionAdminEvent.REVISION_ADDED, typeName, index));
        return true;
    }

    /**
     * Delete a revision level
     */
    public boolean deleteRevisionLevel(Object source, String typeName, int index) {
        errno = NO_ERROR;
        Vector revisions = (Vector)(this.index.get(typeName));
        if (revisions == null) {
            errno = REVISION_DOES_NOT_EXIST;
            return false;
        }
        RevDef revision = (RevDef)(revisions.elementAt(index));
        if (revision == null || revision.isDeleted()) {
            errno = REVISION_DOES_NOT_EXIST;
            return false;
        }
        // A type that is in use may only lose levels that were never written to the database.
        if (isTypeInUse(typeName) && !revision.isCreated()) {
            errno = TYPE_IS_IN_USE;
            return false;
        }
        for ( ; index < revisions.size(); index++) {
            revision = (RevDef)(revisions.elementAt(index));
            RevDef nextRev = null;
            // Compared by reference with the last element so elementAt(index + 1) is never read
            // past the end.
            if (revision != (RevDef)revisions.lastElement()) {
                nextRev = (RevDef)(revisions.elementAt(index + 1));
            }
            // A missing or deleted next entry means this is the last live level, which is the one
            // that vanishes after the shift.
            if (nextRev == null || nextRev.isDeleted()) {
                // Delete end level
                if (!revision.isCreated()) {
                    revision.setDeleted(true);
                }
                break;
            }
            // Shift data
            revision.setFirstBlank(nextRev.getFirstBlank());
            revision.setIncType(nextRev.getIncType());
            revision.setAutoRev(nextRev.getAutoRev());
            revision.setRevCust(nextRev.getRevCust());
        }
        // Drop the last level if it was never committed
        RevDef lastRev = (RevDef)(revisions.lastElement());
        if (lastRev.isCreated()) {
            // TODO: use RevisonDef attribute instead
            revisions.removeElement(lastRev);
        }
        fireRevisionAdminEvent(new RevisionAdminEvent(source,
                    RevisionAdminEvent.REVISION_REMOVED, typeName, index));
        return true;
    }

    /**
     * Drop all levels
     */
    public boolean deleteRevisionLevels(Object source, String typeName) {
        // Public entry point that clears errno before the shared removal, which may set
        // TYPE_IS_IN_USE.
        errno = NO_ERROR;
        return removeRevisionLevels(source, typeName);
    }

    /**
     * Copy the level(s) from the real parent
     */
    public boolean copyParentRevisionLevels(Object source, String typeName) {
        // With no parent given, copyRevisionLevels resolves the nearest type with its own entries.
        // If typeName already has entries, that is typeName itself, and the call returns true
        // without copying.
        return copyRevisionLevels(source, typeName, null);
    }

    /**
     * Copy levels from parent to typeName
     */
    public boolean copyRevisionLevels(Object source, String typeName, String parentName) {
        errno = NO_ERROR;
        if (parentName == null) {
            parentName = getRevisionDefinitionType(typeName);
        }
        // The root has nothing to inherit from, and copying a type onto itself would change
        // nothing.
        if (typeName.equals(ROOT) || typeName.equals(parentName)) {
            return true;    // no need to copy
        }
        // Counts only live levels, so a type whose entries are all marked deleted can still
        // receive a copy.
        int n = getNumberOfRevisionLevels(typeName);
        if (n > 0) {
            errno = REVISION_EXISTS;
            return false;
        }
        else {
            Vector revisions = (Vector)(this.index.get(typeName));
            if (revisions == null) {
                revisions = new Vector();
                this.index.put(typeName, revisions);
            }
            Vector parentRevs = (Vector)(this.index.get(parentName));
            // A parent without an entry (including a null parentName resolved from a chain without
            // definitions) copies nothing and still returns true.
            for (int i = 0; parentRevs != null && i < parentRevs.size(); i++) {
                RevDef parentRev = (RevDef)(parentRevs.elementAt(i));
                if (parentRev.isDeleted()) {
                    continue;
                }
                // The search for a deleted slot is repeated for each parent level because the
                // previous pass may have revived one. Deleted slots are reused first, then new
                // ACTION_CREATE entries are appended.
                int index = 0;
                for (index = 0; index < revisions.size(); index++) {
                    RevDef revision = (RevDef)(revisions.elementAt(index));
                    if (revision.isDeleted()) {
                        break;
                    }
                }
                if (index < revisions.size()) {
                    RevDef revision = (RevDef)(revisions.elementAt(index));
                    revision.setDeleted(false);
                    revision.setFirstBlank(parentRev.getFirstBlank());
                    revision.setIncType(parentRev.getIncType());
                    revision.setAutoRev(parentRev.getAutoRev());
                    // setRevCust copies the Vector, so the child never shares the parent's custom
                    // list.
                    revision.setRevCust(parentRev.getRevCust());
                }
                else {
                    RevDef revision = new RevDef(RevDef.ACTION_CREATE, -1,
                            typeName, index + 1, parentRev.getFirstBlank(),
                            parentRev.getIncType(), parentRev.getAutoRev(),
                            parentRev.getRevCust());
                    revisions.add(revision);
                }
                fireRevisionAdminEvent(new RevisionAdminEvent(source,
                            RevisionAdminEvent.REVISION_ADDED, typeName, index));
            }
            return true;
        }
    }

    /**
     * Drop all levels from the children of typeName
     * TODO: Make this more efficient...
     */
    public boolean deleteRevisionLevelsFromChildren(Object source, String typeName) {
        errno = NO_ERROR;
        String[] children = admin.getChildTypeNames(typeName);
        for (int i = 0; i < children.length; i++) {
            removeRevisionLevels(source, children[i]);
            // Call deleteRevisionLevelsFromChildren recursively!
            deleteRevisionLevelsFromChildren(source, children[i]);
        }
        return true;
    }

    /**
     * Set first revision to blank
     */
    public boolean setFirstBlank(Object source, String typeName, int index, boolean firstBlank) {
        Vector revisions =  (Vector)(this.index.get(typeName));
        if (revisions == null) {
            revisions = new Vector();
            this.index.put(typeName, revisions);
        }
        RevDef revision = (RevDef)(revisions.elementAt(index));
        if (revision == null) {
            errno = REVISION_DOES_NOT_EXIST;
            return false;
        }
        revision.setFirstBlank(firstBlank);
        return true;
    }

    /**
     * Sets Increment Type
     */
    public boolean setIncType(Object source, String typeName, int index, int incType) {
        // Same pattern as setFirstBlank. Switching to or from 3 decides whether modify keeps,
        // clears or rewrites the RevCust rows for the level.
        Vector revisions =  (Vector)(this.index.get(typeName));
        if (revisions == null) {
            revisions = new Vector();
            this.index.put(typeName, revisions);
        }
        RevDef revision = (RevDef)(revisions.elementAt(index));
        if (revision == null) {
            errno = REVISION_DOES_NOT_EXIST;
            return false;
        }
        revision.setIncType(incType);
        return true;
    }

    /**
     * Sets Auto Create New Revision On Edit
     */
    public boolean setAutoRev(Object source, String typeName, int index, boolean autoRev) {
        // Same pattern as setFirstBlank, for the auto-revision flag; the change is written by
        // modify at commit.
        Vector revisions =  (Vector)(this.index.get(typeName));
        if (revisions == null) {
            revisions = new Vector();
            this.index.put(typeName, revisions);
        }
        RevDef revision = (RevDef)(revisions.elementAt(index));
        if (revision == null) {
            errno = REVISION_DOES_NOT_EXIST;
            return false;
        }
        revision.setAutoRev(autoRev);
        return true;
    }

    /**
     * Add an element to custom list
     */
    public boolean addRevCust(Object source, String typeName, int index, String revStr) {
        Vector revisions =  (Vector)(this.index.get(typeName));
        if (revisions == null) {
            revisions = new Vector();
            this.index.put(typeName, revisions);
        }
        RevDef revision = (RevDef)(revisions.elementAt(index));
        if (revision == null) {
            errno = REVISION_DOES_NOT_EXIST;
            return false;
        }
        if (revStr.trim().equals("")) {
            errno = INVALID_REVISION;
            return false;
        }
        Vector revCust = revision.getRevCust();
        if (revCust.contains(revStr)) {
            errno = REVISION_EXISTS;
            return false;
        }
        revCust.add(revStr);
        revision.setRevCust(revCust);
        return true;
    }

    /**
     * Remove element from custom list
     */
    public boolean removeRevCust(Object source, String typeName, int index, String revStr) {
        Vector revisions =  (Vector)(this.index.get(typeName));
        if (revisions == null) {
            revisions = new Vector();
            this.index.put(typeName, revisions);
        }
        RevDef revision = (RevDef)(revisions.elementAt(index));
        if (revision == null) {
            errno = REVISION_DOES_NOT_EXIST;
            return false;
        }
        Vector revCust = revision.getRevCust();
        if (!revCust.contains(revStr)) {
            errno = REVISION_DOES_NOT_EXIST;
            return false;
        }
        revCust.remove(revStr);
        revision.setRevCust(revCust);
        return true;
    }

    /**
     * Edit an element in custom list
     */
    public boolean setRevCust(Object source, String typeName, int index, String revStr, String newStr) {
        Vector revisions =  (Vector)(this.index.get(typeName));
        if (revisions == null) {
            revisions = new Vector();
            this.index.put(typeName, revisions);
        }
        RevDef revision = (RevDef)(revisions.elementAt(index));
        if (revision == null) {
            errno = REVISION_DOES_NOT_EXIST;
            return false;
        }
        Vector revCust = revision.getRevCust();
        if (!revCust.contains(revStr)) {
            errno = REVISION_DOES_NOT_EXIST;
            return false;
        }
        if (newStr.trim().equals("")) {
            errno = INVALID_REVISION;
            return false;
        }
        if (newStr.equals(revStr)) {
            // no change
            return true;
        }
        if (revCust.contains(newStr)) {
            errno = REVISION_EXISTS;
            return false;
        }
        revCust.setElementAt(newStr, revCust.indexOf(revStr));
        revision.setRevCust(revCust);
        return true;
    }

    /**
     * Swap elements in custom list
     */
    public boolean swapRevCust(Object source, String typeName, int index, String revStr1, String revStr2) {
        Vector revisions =  (Vector)(this.index.get(typeName));
        if (revisions == null) {
            revisions = new Vector();
            this.index.put(typeName, revisions);
        }
        RevDef revision = (RevDef)(revisions.elementAt(index));
        if (revision == null) {
            errno = REVISION_DOES_NOT_EXIST;
            return false;
        }
        Vector revCust = revision.getRevCust();
        int index1 = revCust.indexOf(revStr1);
        int index2 = revCust.indexOf(revStr2);
        if (index1 < 0 || index2 < 0) {
            errno = REVISION_DOES_NOT_EXIST;
            return false;
        }
        if (index1 == index2) {
            // no change
            return true;
        }
        revCust.setElementAt(revStr1, index2);
        revCust.setElementAt(revStr2, index1);
        revision.setRevCust(revCust);
        return true;
    }

    /**
     * Get the number of levels for type up to the first deleted one
     */
    public int getNumberOfRevisionLevels(String typeName) {
        errno = NO_ERROR;
        Vector revisions = (Vector)(index.get(typeName));
        if (revisions == null) {
            return 0;
        }
        int i;
        for (i = 0; i < revisions.size(); i++) {
            RevDef revision = (RevDef)(revisions.elementAt(i));
            if (revision.isDeleted()) {
                break;
            }
        }
        return i;
    }

    /**
     * Check if type has revision definitions
     */
    public boolean hasRevisionDefinition(String typeName) {
        Vector revisions = (Vector)(index.get(typeName));
        return (revisions != null && revisions.size() > 0);
    }

    /**
     * Get the type to inherit from.
     */
    public String getRevisionDefinitionType(String typeName) {
        while (typeName != null && !typeName.equals(ROOT) && !hasRevisionDefinition(typeName)) {
            typeName = admin.getParentTypeName(typeName);
        }
        return typeName;
    }

    /**
     * Return First Revision
     */
    public boolean getFirstBlank(String typeName, int index) {
        errno = NO_ERROR;
        Vector revisions = (Vector)(this.index.get(typeName));
        if (revisions == null) {
            return false;
        }
        RevDef revision = (RevDef)(revisions.elementAt(index));
        return (revision != null) ? revision.getFirstBlank() : false;
    }
    /**
     * Get increment type for specified level
     */
    public int getIncType(String typeName, int index) {
        // A type without an entry yields 0. Like the other getters, it needs a valid position for
        // elementAt.
        errno = NO_ERROR;
        Vector revisions = (Vector)(this.index.get(typeName));
        if (revisions == null) {
            return 0;
        }
        RevDef revision = (RevDef)(revisions.elementAt(index));
        return (revision != null) ? revision.getIncType() : 0;
    }

    /**
     * Get the auto rev boolean value for specified level
     */
    public boolean getAutoRev(String typeName, int index) {
        // A type without an entry yields false, matching getFirstBlank.
        errno = NO_ERROR;
        Vector revisions = (Vector)(this.index.get(typeName));
        if (revisions == null) {
            return false;
        }
        RevDef revision = (RevDef)(revisions.elementAt(index));
        return (revision != null) ? revision.getAutoRev() : false;
    }

    /**
     * Get the list for type(regardless of modified state)
     * Ordered by revNumber
     *
     * @param typeName Name of type to get levels for.
     */
    public Vector getRevCust(String typeName, int index) {
        errno = NO_ERROR;
        Vector revisions = (Vector)(this.index.get(typeName));
        if (revisions == null) {
            return new Vector();
        }
        RevDef revision = (RevDef)(revisions.elementAt(index));
        return (revision != null) ? revision.getRevCust() : new Vector();
    }

    /**
     * Delete the revisions from this type
     */
    private boolean removeRevisionLevels(Object source, String typeName) {
        if (isTypeInUse(typeName)) {
            errno = TYPE_IS_IN_USE;
            return false;
        }
        Vector revisions =  (Vector)(index.get(typeName));
        if (revisions != null) {
            for (int i = revisions.size() - 1; i >= 0; i--) {
                RevDef revision = (RevDef)(revisions.elementAt(i));
                if (revision.isCreated()) {
                    revisions.removeElementAt(i);
                }
                else {
                    // Do not commit to database until later
                    revision.setDeleted(true);
                }
                fireRevisionAdminEvent(new RevisionAdminEvent(source,
                            RevisionAdminEvent.REVISION_REMOVED, typeName, i));
            }
        }
        return true;
    }

    /**
     * Rename a revision level for changes to input types.
     */
    private void renameType(Object source, String typeName, String newName) {
        Vector revisions =  (Vector)(index.get(typeName));
        if (revisions != null) {
            index.remove(typeName);
            // Change names in all revisions
            for (int i = 0; i < revisions.size(); i++) {
                RevDef revision = (RevDef)(revisions.elementAt(i));
                revision.setTypeName(newName);
            }
            index.put(newName, revisions);
        }
        // Maintain pairing in case of multiple rename events
        if (origTypeNames.get(typeName) != null) {
            origTypeNames.put(newName, origTypeNames.get(typeName));
            origTypeNames.remove(typeName);
        }
        fireRevisionAdminEvent(new RevisionAdminEvent(source,
                    RevisionAdminEvent.TYPE_CHANGED, typeName, newName));
    }

    // add RevDef - used only on paste
    private void addRevisionDefinition(String typeName, RevDef definition) {
        Vector revisions =  (Vector)(index.get(typeName));
        if (revisions == null) {
            revisions =  new Vector();
            index.put(typeName, revisions);
        }
        revisions.add(definition);
        fireRevisionAdminEvent(new RevisionAdminEvent(this,
                    RevisionAdminEvent.REVISION_ADDED, typeName, revisions.size()));
    }

    // copy the revision levels of one type to another
    public void copyRevisionDefinitions(String typeFrom, String typeTo) {
        copyRevisionLevels(this, typeTo, typeFrom);
    }

    // dump the revision definitions held for the type
    public RavaRavaDataData dumpRevisions(String typeName) {
        RavaRavaDataData ret = new RavaRavaDataData("Revisions");
        Vector revisions =  (Vector)(index.get(typeName));
        Enumeration enume = revisions.elements();
        int defs = 0;
        while(enume.hasMoreElements()) {
            RevDef revDef = (RevDef)enume.nextElement();
            RavaRavaDataData def = new RavaRavaDataData("Definition_" + defs);
            def.add(new RavaIntegerData("Action",revDef.action));
            def.add(new RavaIntegerData("TypeKey",revDef.typeKey));
            def.add(new RavaStringData("TypeName",revDef.typeName));
            def.add(new RavaIntegerData("RevLevel",revDef.revLevel));
            def.add(new RavaBooleanData("FirstBlank",revDef.firstBlank));
            def.add(new RavaIntegerData("IncType",revDef.incType));
            def.add(new RavaBooleanData("AutoRev",revDef.autoRev));
            if (revDef.revCust != null && revDef.revCust.size() > 0) {
                RavaRavaDataData revCust = new RavaRavaDataData("CustomRevisions");
                for (int x = 0; x < revDef.revCust.size(); x++) {
                    // Each custom string gets its own node, CustomRevision_0, CustomRevision_1,
                    // and so on, carrying its level number and text; pasteRevisions reads back
                    // only RevName.
                    RavaRavaDataData custom = new RavaRavaDataData("CustomRevision_" + x);
                    custom.add(new RavaIntegerData("RevLevel",revDef.revLevel));
                    custom.add(new RavaStringData("RevName",""+ revDef.revCust.get(x)));
                    revCust.add(custom);
                }
                def.add(revCust);
            }
            ret.add(def);
            defs++;
        }
        return ret;
    }

    // add dumped revision definitions to the type as newly created levels
    public void pasteRevisions(RavaRavaDataData revisions,String typeName,Vector missing){
        Iterator iter = revisions.getRavaDataNames();
        int index = 1;
        int typeKey = admin.getTypeKey(typeName);
        System.out.println("[RevisionAdmin] typeKey " + typeKey);
        while(iter.hasNext()) {
            RavaRavaDataData rev = (RavaRavaDataData)revisions.get((String)iter.next());
            Vector revCust = new Vector();
            RavaRavaDataData rrddRevCust = (RavaRavaDataData)rev.get("CustomRevisions");
            if (rrddRevCust != null) {
                Iterator iterCust = rrddRevCust.getRavaDataNames();
                while (iterCust.hasNext()) {
                    RavaRavaDataData rrddCust = (RavaRavaDataData)rrddRevCust.get((String)iterCust.next());
                    RavaStringData rsd = (RavaStringData)rrddCust.get("RevName");
                    revCust.add(rsd.getSearchValue());
                }
            }
            RevDef revdef = new RevDef(RevDef.ACTION_CREATE, typeKey, typeName,
                ((RavaIntegerData)rev.get("RevLevel")).getIntValue(),
                ((RavaBooleanData)rev.get("FirstBlank")).getValue(false),
                ((RavaIntegerData)rev.get("IncType")).getIntValue(),
                ((RavaBooleanData)rev.get("AutoRev")).getValue(true),
                revCust);
            addRevisionDefinition(typeName,revdef);
        }
    }

    /**
     * Class that holds revision level definition
     */
    private class RevDef {
        // action
        public static final int ACTION_NONE = 0;
        /**
         * ACTION_CREATE marks an entry with no row yet, inserted by create at commit.
         * ACTION_DELETE marks a stored entry to be deleted by delete. ACTION_NONE marks a stored
         * entry that modify updates only when it differs from its originals.
         */
        public static final int ACTION_CREATE = 1;
        public static final int ACTION_DELETE = 2;

        // Data members
        private int action;
        /**
         * For new levels this is -1 until create resolves it from the type name. delete uses the
         * stored value as it stands.
         */
        private int typeKey;
        private String typeName;
        private int revLevel;
        private boolean firstBlank;
        private int incType;
        private boolean autoRev;
        private Vector revCust;

        /** Original data */
        private boolean origFirstBlank;
        /**
         * Snapshot taken at construction and at each postcommit. rollback restores it, isModified
         * compares against it, and modify uses origRevCust to decide whether RevCust rows exist
         * and must be rewritten.
         */
        private int origIncType;
        private boolean origAutoRev;
        private Vector origRevCust;

        /**
         * Constructor
         */
        public RevDef(int action, int typeKey, String typeName, int revLevel,
                boolean firstBlank, int incType, boolean autoRev, Vector revCust) {
            this.action = action;
            this.typeKey = typeKey;
            this.typeName = typeName;
            this.revLevel = revLevel;
            this.firstBlank = firstBlank;
            this.incType = incType;
            this.autoRev = autoRev;
            // The constructor, setRevCust and getRevCust each copy the Vector, so no caller ever
            // holds a reference to the stored list.
            this.revCust = new Vector(revCust);

            this.origFirstBlank = firstBlank;
            this.origIncType = incType;
            this.origAutoRev = autoRev;
            this.origRevCust = new Vector(revCust);
        }

        // Setters
        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }
        public void setRevLevel(int revLevel) {
            this.revLevel = revLevel;
        }
        public void setFirstBlank(boolean firstBlank) {
            this.firstBlank = firstBlank;
        }
        public void setIncType(int incType) {
            this.incType = incType;
        }
        public void setAutoRev(boolean autoRev) {
            this.autoRev = autoRev;
        }
        public void setRevCust(Vector revCust) {
            this.revCust = new Vector(revCust);
        }

        // Getters
        public int getTypeKey() {
            return typeKey;
        }
        public String getTypeName() {
            return typeName;
        }
        public int getRevLevel() {
            return revLevel;
        }
        public boolean getFirstBlank() {
            return firstBlank;
        }
        public int getIncType() {
            return incType;
        }
        public boolean getAutoRev() {
            return autoRev;
        }
        public Vector getRevCust() {
            return new Vector(revCust);
        }

        /**
         * Check if Definitions have been modified
         */
        public boolean isModified() {
            // Any pending action counts as a change, so created and deleted entries are always
            // reported as modified.
            if (revCust == null) {
                return false;
            }
            return (action != ACTION_NONE ||
                    firstBlank != origFirstBlank ||
                    incType != origIncType ||
                    autoRev != origAutoRev ||
                    !revCust.equals(origRevCust));
        }

        /**
         * Check if Definitions are newly created
         */
        public boolean isCreated() {
            return (action == ACTION_CREATE);
        }

        /**
         * Check if Definitions are deleted
         */
        public boolean isDeleted() {
            return (action == ACTION_DELETE);
        }

        /**
         * Mark Definitions as deleted
         */
        public void setDeleted(boolean deleted) {
            // Undeleting gives ACTION_NONE. Only stored entries are ever marked deleted, so a
            // revived slot is written at commit as an UPDATE of its existing row.
            action = deleted ? ACTION_DELETE : ACTION_NONE;
        }

        /**
         * Create definitions in database
         */
        public boolean create() {
            // Root has TypeKey=0
            typeKey = typeName.equals(ROOT) ? 0 : admin.getTypeKey(typeName);
            // Add level
            String stmt = "INSERT INTO RevDef(TypeKey,RevLevel,FirstBlank,IncType,AutoRev) " +
                    "VALUES(" + SQLStringFilter.getString(typeKey) +
                    "," + SQLStringFilter.getString(revLevel) +
                    "," + SQLStringFilter.getString(firstBlank) +
                    "," + SQLStringFilter.getString(incType) +
                    "," + SQLStringFilter.getString(autoRev) + ")";
            // The type key is resolved from the current name just above, so renames made before
            // commit are honoured. A failed INSERT sets EXECUTE_UPDATE_FAILED and stops the
            // commit.
            if (!admin.executeUpdate(stmt)) {
                errno = EXECUTE_UPDATE_FAILED;
                return false;
            }
            // Add custom list
            if (incType == 3) {
                // RevNumber is position + 1, so the list order survives a reload. If an insert
                // fails partway, the earlier rows are already written.
                for (int i = 0; i < revCust.size(); i++) {
                    stmt = "INSERT INTO RevCust(TypeKey,RevLevel,RevNumber,RevStr) " +
                        "VALUES(" + SQLStringFilter.getString(typeKey) +
                        "," + SQLStringFilter.getString(revLevel) +
                        "," + SQLStringFilter.getString(i+1) +
                        "," + SQLStringFilter.getString(revCust.elementAt(i)) + ")";
                    if (!admin.executeUpdate(stmt)) {
                        errno = EXECUTE_UPDATE_FAILED;
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Delete definitions in database
         */
        public boolean delete() {
            // Delete main level
            String stmt = "DELETE FROM RevDef" +
                    " WHERE TypeKey=" + SQLStringFilter.getString(typeKey) +
                    " AND RevLevel=" + SQLStringFilter.getString(revLevel);
            // Matches on the stored typeKey and revLevel without a name lookup, so it targets the
            // row as it was loaded.
            if (!admin.executeUpdate(stmt)) {
                errno = EXECUTE_UPDATE_FAILED;
                return false;
            }
            // Delete custom list
            if (origRevCust.size() > 0) {
                // RevCust rows are only deleted when the original list had entries, since only
                // then can rows exist for this level.
                stmt = "DELETE FROM RevCust" +
                    " WHERE TypeKey=" + SQLStringFilter.getString(typeKey) +
                    " AND RevLevel=" + SQLStringFilter.getString(revLevel);
                if (!admin.executeUpdate(stmt)) {
                    errno = EXECUTE_UPDATE_FAILED;
                    return false;
                }
            }
            return true;
        }

        /**
         * Update definitions in database
         */
        public boolean modify() {
            // Modify main level
            typeKey = typeName.equals(ROOT) ? 0 : admin.getTypeKey(typeName);
            // The row is found by type key and level; the level number itself is never changed by
            // an update.
            String stmt = "UPDATE RevDef SET FirstBlank=" + SQLStringFilter.getString(firstBlank) +
                    ",IncType=" + SQLStringFilter.getString(incType) +
                    ",AutoRev=" + SQLStringFilter.getString(autoRev) +
                    " WHERE TypeKey=" + SQLStringFilter.getString(typeKey) +
                    " AND RevLevel=" + SQLStringFilter.getString(revLevel);
            if (!admin.executeUpdate(stmt)) {
                errno = EXECUTE_UPDATE_FAILED;
                return false;
            }
            // Delete custom levels
            if (origRevCust.size() > 0 &&
                    (incType != 3 || !revCust.equals(origRevCust))) {
                // Existing custom rows are cleared when the level is no longer type 3 or the list
                // changed. Example: type changed from 3 to 1 with the same list means the rows are
                // deleted and nothing is inserted.
                stmt = "DELETE FROM RevCust" +
                    " WHERE TypeKey=" + SQLStringFilter.getString(typeKey) +
                    " AND RevLevel=" + SQLStringFilter.getString(revLevel);
                if (!admin.executeUpdate(stmt)) {
                    errno = EXECUTE_UPDATE_FAILED;
                    return false;
                }
            }
            // Add custom levels
            if (revCust.size() > 0 && incType == 3 && !revCust.equals(origRevCust)) {
                // The list is re-inserted in full only for type 3 with a changed list. Example:
                // original ["A","B"] now ["B","A"] means both rows are deleted, then B is inserted
                // as 1 and A as 2.
                for (int i = 0; i < revCust.size(); i++) {
                    stmt = "INSERT INTO RevCust(TypeKey,RevLevel,RevNumber,RevStr) " +
                        "VALUES(" + SQLStringFilter.getString(typeKey) +
                        "," + SQLStringFilter.getString(revLevel) +
                        "," + SQLStringFilter.getString(i+1) +
                        "," + SQLStringFilter.getString(revCust.elementAt(i)) + ")";
                    if (!admin.executeUpdate(stmt)) {
                        errno = EXECUTE_UPDATE_FAILED;
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Commit changes
         */
        public void postcommit() {
            // Makes the current values the new baseline, so isModified is false and rollback
            // returns here.
            action = ACTION_NONE;
            origFirstBlank = firstBlank;
            origIncType = incType;
            origAutoRev = autoRev;
            origRevCust = new Vector(revCust);
        }

        /**
         * Revert changes
         */
        public void rollback() {
            // Restores the snapshot and clears the action; typeName is not part of the snapshot.
            action = ACTION_NONE;
            firstBlank = origFirstBlank;
            incType = origIncType;
            autoRev = origAutoRev;
            revCust = new Vector(origRevCust);
        }
    }

    /**
     * Check to see if revisions have been modified
     */
    public boolean isModified() {
        // Scans every type's entries and stops at the first changed one.
        errno = NO_ERROR;
        Enumeration types = index.elements();
        while (types.hasMoreElements()) {
            Vector revisions = (Vector)(types.nextElement());
            for (int i = 0; i < revisions.size(); i++) {
                RevDef revision = (RevDef)(revisions.elementAt(i));
                if (revision.isModified()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Commit changes to database
     */
    public boolean commit() {
        // Writes each entry according to its state, in the Hashtable's unspecified type order. It
        // stops at the first failing statement, leaving earlier statements executed and errno at
        // EXECUTE_UPDATE_FAILED. On success, postcommit must follow; otherwise created entries
        // stay ACTION_CREATE and would be inserted again by the next commit.
        errno = NO_ERROR;
        // Commit to database
        Enumeration types = index.elements();
        while (types.hasMoreElements()) {
            Vector revisions = (Vector)(types.nextElement());
            for (int i = 0; i < revisions.size(); i++) {
                RevDef revision = (RevDef)(revisions.elementAt(i));
                if (revision.isDeleted()) {
                    if (!revision.delete()) {
                        return false;
                    }
                }
                else if (revision.isCreated()) {
                    if (!revision.create()) {
                        return false;
                    }
                }
                else if (revision.isModified()) {
                    if (!revision.modify()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Notify that changes have been committed to database
     */
    public void postcommit() {
        errno = NO_ERROR;
        // Clean up deleted and created
        Enumeration types = index.elements();
        while (types.hasMoreElements()) {
            Vector revisions = (Vector)(types.nextElement());
            for (int i = 0; i < revisions.size(); i++) {
                RevDef revision = (RevDef)(revisions.elementAt(i));
                if (revision.isDeleted()) {
                    // RevDef does not override equals, so removeElement drops this exact object.
                    // The i-- revisits the slot that the removal shifted into.
                    revisions.removeElement(revision);
                    i--;
                }
                else {
                    revision.postcommit();
                }
            }
        }
    }

    /**
     * Revert changes
     */
    public void rollback() {
        // Drops entries that were never committed and restores all others, including deleted ones,
        // which return to ACTION_NONE with their original values.
        errno = NO_ERROR;
        Enumeration types = index.elements();
        while (types.hasMoreElements()) {
            Vector revisions = (Vector)(types.nextElement());
            for (int i = 0; i < revisions.size(); i++) {
                RevDef revision = (RevDef)(revisions.elementAt(i));
                if (revision.isCreated()) {
                    // The i-- keeps the loop on the entry that moved into the removed slot.
                    revisions.removeElement(revision);
                    i--;
                }
                else {
                    revision.rollback();
                }
            }
        }
    }

    /**
     * Add AdminEventListener
     */
    public void addRevisionAdminListener(RevisionAdminListener listener) {
        // Adds to the shared Vector given to the constructor.
        listeners.add(listener);
    }

    /**
     * Remove AdminEventListener
     */
    public void removeRevisionAdminListener(RevisionAdminListener listener) {
        listeners.remove(listener);
    }

    /**
     * Fire an AdminEvent
     */
    private void fireRevisionAdminEvent(RevisionAdminEvent evt) {
        // Listeners are called in order on the calling thread, and events of any other type reach
        // no listener.
        for (int i = 0; i < listeners.size(); i++) {
            RevisionAdminListener listener = (RevisionAdminListener)(listeners.elementAt(i));
            switch (evt.getType()) {
                case RevisionAdminEvent.REVISION_ADDED:
                    listener.revisionAdded(evt);
                    break;
                case RevisionAdminEvent.REVISION_REMOVED:
                    listener.revisionRemoved(evt);
                    break;
                case RevisionAdminEvent.TYPE_CHANGED:
                    listener.typeChanged(evt);
                    break;
            }
        }
    }

    /**
     * Reflects the last operation that set errno. Getters reset it to NO_ERROR, so read it
     * directly after the call that failed.
     */
    public int getLastError() {
        return errno;
    }
}
