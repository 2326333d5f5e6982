/*
 * Keeps an editable in-memory copy of the revision series stored in the RevDef2 table, with their
 * custom revision strings from RevCust2, and writes the edits back as one batch. The constructor
 * loads every row into Revision objects. The create, delete, rename and set methods change only
 * those objects, record failures in errno and notify the shared listener vector. commit writes
 * pending deletions, then inserts new series, then updates changed ones; postcommit must follow a
 * successful commit so the current values become the new baseline, while rollback instead restores
 * that baseline. New series carry negative temporary keys until commit swaps in a key from the
 * database sequence.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.RevisionAdmin2Event;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.RevisionAdmin2Listener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

public class RevisionAdmin2 {
    /**
     * Error codes kept in errno and read through getLastError; the methods that return false set
     * one of these first, and many successful paths reset it to NO_ERROR.
     */
    public static final int NO_ERROR = 0;
    public static final int REVISION_NAME_EXISTS = 1;
    public static final int INVALID_REVISION_NAME = 2;
    public static final int EXECUTE_UPDATE_FAILED = 3;
    public static final int REVISION_IN_USE = 4;
    public static final int REVISION_DOES_NOT_EXIST = 5;
    public static final int REFERENCE_TO_SELF = 6;
    public static final int REVISION_LOOP = 7;
    public static final int GET_NEXT_KEY_FAILED = 8;
    public static final int FAILED_TO_CREATE_REVISION = 9;
    public static final int REVISION_KEY_UPDATE_FAILED = 10;
    /**
     * Shared by all instances and only ever decremented, so temporary keys go -2, -3, -4 and so
     * on. They never equal -1, which means "no next series", or any key from the sequence, since
     * create rejects negative sequence values.
     */
    private static int TEMP_KEY_SEQUENCE = -2;
    private AdminController admin;
    /**
     * Live series in display order; positions in this vector are the indexes passed to listeners
     * in events.
     */
    private Vector revisions;
    /**
     * Loaded series removed by deleteRevision and waiting for commit to delete their rows; series
     * created in this session never enter it.
     */
    private Vector deleted;
    private Vector listeners;
    /**
     * Result of the last operation, overwritten by most public methods.
     */
    private int errno;
    private TypeRevisionAdmin typeRevisionAdmin;

    public RevisionAdmin2(AdminController admin, Vector listeners) {
        this.admin = admin;
        revisions = new Vector();
        deleted = new Vector();
        this.listeners = listeners;
        errno = NO_ERROR;
        typeRevisionAdmin = admin.getTypeRevisionAdmin();
        // Each row becomes one Revision whose current and original values are equal, so nothing
        // counts as modified straight after loading.
        DataObject[] data = admin.executeQuery("SELECT RevKey,Name,FirstBlank,AllowExternal,IncType,NextRevKey FROM RevDef2");
        for (int x = 0; x < data.length; x++) {
            int col = 0;

            // The casts read columns by position, so this order must match the column list in the
            // SELECT above.
            final int REVISIONKEY = (Integer) data[x].getCol(col++);
            final String REVISIONNAME = (String) data[x].getCol(col++);
            final int FIRSTLETTERBLANK = (Integer) data[x].getCol(col++);
            final int ALLOWEXTERNAL = (Integer) data[x].getCol(col++);
            final int INCTYPE = (Integer) data[x].getCol(col++);
            final int NEXTREVKEY = (Integer) data[x].getCol(col++);

            Vector customRevs = new Vector();
            //increment type 3 uses a custom list of revision strings
            if (INCTYPE == 3) {
                // Custom strings are read in RevOrder, the same 1-based order writeCustoms stores
                // them in; series of other increment types keep an empty list.
                DataObject[] customs = admin.executeQuery("SELECT RevString FROM RevCust2 WHERE RevKey = " + REVISIONKEY + " ORDER BY RevOrder");
                for (int y = 0; customs != null && y < customs.length; y++) {
                    String rev = (String) customs[y].getCol(0);
                    customRevs.add(rev);
                }
            }

            revisions.add(new Revision(Revision.ACTION_NONE, REVISIONKEY, REVISIONNAME, FIRSTLETTERBLANK, ALLOWEXTERNAL, INCTYPE, NEXTREVKEY, customRevs));
        }
    }

    /**
     * Returns true if changes have been made
     * @return boolean true if changes have been made
     */
    public boolean isModified() {
        // A pending deletion alone makes the admin modified, even when no remaining series
        // changed.
        if (deleted.size() > 0) {
            return true;
        }
        //check the revisions
        for (int x = 0; x < revisions.size(); x++) {
            // Relies on Revision.isModified, which compares current fields with the snapshot taken
            // at load or at the last postCommit.
            if (((Revision) revisions.get(x)).isModified()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Commits the changes
     * @return boolean - true if the changes were successfully commited
     */
    public boolean commit() {
        // Returns true without touching the database when isModified finds nothing, and stops at
        // the first step that fails, leaving errno from that step.
        errno = NO_ERROR;
        if (!isModified()) {
            return true;
        }

        // Deletions run first, each removing the RevDef2 row and then its RevCust2 rows.
        for (int x = 0; x < deleted.size(); x++) {
            Revision rev = (Revision) deleted.get(x);
            if (!rev.delete()) {
                return false;
            }
        }

        // Inserts run before updates because each create swaps the temporary key for a sequence
        // key in every in-memory revKey and nextRevKey. Updates written afterwards therefore carry
        // real keys for series that point at new ones.
        for (int x = 0; x < revisions.size(); x++) {
            Revision rev = (Revision) revisions.get(x);
            if (rev.isCreated()) {
                System.out.println("CREATE REVISION: " + rev.revName);
                if (!rev.create()) {
                    return false;
                }
            }
        }

        // Series inserted above are skipped here, since their insert already wrote every field.
        for (int x = 0; x < revisions.size(); x++) {
            Revision rev = (Revision) revisions.get(x);
            if (!rev.isCreated() && rev.isModified()) {
                if (!rev.modify()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Call only after commit succeeds: it drops the deleted series for good and makes every
     * current value the new baseline, so isModified turns false.
     */
    public void postcommit() {
        //destroy the deleted revisions
        deleted.removeAllElements();
        //clear the change flag
        for (int x = 0; x < revisions.size(); x++) {
            ((Revision) revisions.get(x)).postCommit();
        }
    }

    public boolean rollback() {
        errno = NO_ERROR;

        // Every live series is handled: new ones are removed, loaded ones get their original
        // values back.
        for (int x = 0; x < revisions.size(); x++) {
            Revision rev = (Revision) revisions.get(x);
            if (rev.isCreated()) {
                // Removing shifts later entries down by one, so the index is decremented to visit
                // the entry that moved into this slot.
                revisions.remove(x);
                fireRevisionRemovedEvent(new RevisionAdmin2Event(this, RevisionAdmin2Event.REVISION_REMOVED, rev.revName, x));
                x--;
            } else {
                String oldName = rev.revName;
                rev.restoreOriginal();
                // Fired for every loaded series, changed or not, carrying the name before and
                // after the restore.
                fireRevisionChangedEvent(new RevisionAdmin2Event(this, RevisionAdmin2Event.REVISION_CHANGED, oldName, rev.revName, x));
            }
        }

        // Restored deletions go back at the end of the list, not at their old positions, and the
        // added event reports that last index.
        for (int x = 0; x < deleted.size(); x++) {
            Revision rev = (Revision) deleted.elementAt(x);
            if (rev.isDeleted()) {
                rev.restoreOriginal();
                deleted.remove(rev);
                revisions.add(rev);
                fireRevisionAddedEvent(new RevisionAdmin2Event(this, RevisionAdmin2Event.REVISION_ADDED, rev.revName, revisions.size() - 1));
                // deleted.remove shrinks the vector, so the index steps back just as in the first
                // loop.
                x--;
            }
        }

        return true;
    }

    public boolean createRevision(Object source, String name) {
        if (getRevDef2ByName(name) != null) {
            errno = REVISION_NAME_EXISTS;
            return false;
        }

        // Defaults for a new series: firstBlank 0, allowExternal 0, incType 1, no next series (-1)
        // and an empty custom list.
        Revision rd = new Revision(Revision.ACTION_CREATE, TEMP_KEY_SEQUENCE--, name, 0, 0, 1, -1, new Vector());

        revisions.add(rd);
        errno = NO_ERROR;

        // The event index is the new last position, for example 4 when the list grows from 4 to 5
        // entries.
        fireRevisionAddedEvent(new RevisionAdmin2Event(source, RevisionAdmin2Event.REVISION_ADDED, name,revisions.size()-1));

        return true;
    }

    /**
     * Deletes a revision series. A series that another series increments
     * into, or that is applied to a type, cannot be deleted.
     */
    public boolean deleteRevision(Object source, String name) {
        Revision rd = getRevDef2ByName(name);

        if (rd == null) {
            errno = REVISION_DOES_NOT_EXIST;
            return false;
        }

        // A series is in use when any other series names it as its next series; deleting it would
        // leave that reference dangling.
        if (seriesInUse(rd.revKey)) {
            errno = REVISION_IN_USE;
            return false;
        }
        // The type admin is asked by name, using the name currently held for this key.
        if (seriesAppliedToType(rd.revKey)) {
            errno = REVISION_IN_USE;
            return false;
        }
        // The position is read before removal so listeners get the row the series occupied.
        int index = indexOf(rd);

        revisions.remove(rd);
        // A series created in this session has no row yet, so it is simply dropped; only loaded
        // series are queued for a database delete.
        if (!rd.isCreated()) {
            rd.setDeleted();
            deleted.add(rd);
        }

        fireRevisionRemovedEvent(new RevisionAdmin2Event(source, RevisionAdmin2Event.REVISION_REMOVED, name, index));

        return true;
    }

    public int getRevisionCount() {
        return revisions != null ? revisions.size() : 0;
    }

    public Object getRevisionAt(int index) {
        return revisions != null ? ((Revision)revisions.get(index)).revName : null;
    }

//INFO METHODS
    public int getRevKey(String revisionName) {
        // The info getters share one pattern: look the series up by name or key and return a fixed
        // default (-1, false, 0 or null) when none matches.
        Revision rd = getRevDef2ByName(revisionName);

        return rd != null ? rd.revKey : -1;
    }

    public boolean getFirstBlank(String revisionName) {
        Revision rd = getRevDef2ByName(revisionName);

        // The flags are stored as integers, and only the value 1 reads as true.
        return rd != null ? rd.firstBlank == 1 : false;
    }

    public boolean getAllowExternal(String revisionName) {
        Revision rd = getRevDef2ByName(revisionName);

        return rd != null ? rd.allowExternal == 1 : false;
    }

    public int getIncType(String revisionName) {
        Revision rd = getRevDef2ByName(revisionName);

        return rd != null ? rd.incType : 0;
    }

    public int getNextRevisionKey(String revisionName) {
        Revision rd = getRevDef2ByName(revisionName);

        return rd != null ? rd.nextRevKey : -1;
    }

    public String getRevisionName(int revKey) {
        Revision rd = getRevDef2ByKey(revKey);

        return rd != null ? rd.revName : null;
    }

    public Vector getCustomSeries(int revKey) {
        Revision rd = getRevDef2ByKey(revKey);

        // Returns the revision's own vector rather than a copy.
        return rd != null ? rd.customRevs : null;
    }

    public Vector getCustomSeries(String revisionName) {
        Revision rd = getRevDef2ByName(revisionName);

        return rd != null ? rd.customRevs : null;
    }

    /**
     * Names match without regard to case, which is also how duplicate names are detected on create
     * and rename.
     */
    private Revision getRevDef2ByName(String name) {
        for (int x = 0; x < revisions.size(); x++) {
            Revision rd = (Revision) revisions.get(x);

            if (rd.revName.equalsIgnoreCase(name)) {
                return rd;
            }
        }
        return null;
    }

    /**
     * Also finds new series by their negative temporary key until commit assigns the real one.
     */
    private Revision getRevDef2ByKey(int revKey) {
        for (int x = 0; x < revisions.size(); x++) {
            Revision rd = (Revision) revisions.get(x);

            if (rd.revKey == revKey) {
                return rd;
            }
        }
        return null;
    }

    /**
     * used internally by the delete(Object, String) method, which
     * already holds the revision object.
     */
    private int indexOf(Revision rd) {
        return revisions.indexOf(rd);
    }

    public int getLastError() {
        return errno;
    }

//now we want to do the updates
//first the simple ones
    public boolean renameRevision(Object source, String oldName, String newName) {
        // A change of case only, for example "Rev" to "REV", counts as no change and succeeds
        // without renaming.
        if (oldName.equalsIgnoreCase(newName)) {
            errno = NO_ERROR;
            return true;
        }

        if (newName == null || newName.equalsIgnoreCase("")) {
            errno = INVALID_REVISION_NAME;
            return false;
        }

        // Checked before the old name is looked up, so a taken new name is reported even when the
        // old name does not exist.
        if (getRevDef2ByName(newName) != null) {
            errno = REVISION_NAME_EXISTS;
            return false;
        }

        Revision rd = getRevDef2ByName(oldName);
        if (rd == null) {
            errno = REVISION_DOES_NOT_EXIST;
            return false;
        }
        rd.revName = newName;
        errno = NO_ERROR;

        // The event carries both names and the series' current position.
        fireRevisionChangedEvent(new RevisionAdmin2Event(source, RevisionAdmin2Event.REVISION_CHANGED, oldName, newName, indexOf(rd)));

        return true;
    }

    /**
     * Changing the increment type leaves the custom list as it is.
     */
    public boolean setIncType(Object source, String revisionName, int incType) {
        Revision rd = getRevDef2ByName(revisionName);

        if (rd == null) {
            errno = REVISION_DOES_NOT_EXIST;
            return false;
        }

        if (incType == rd.incType) {
            errno = NO_ERROR;
            return true;
        }

        rd.incType = incType;

        return true;
    }

    public boolean setAllowExternalRevisions(Object source, String revisionName, boolean allow) {
        Revision rd = getRevDef2ByName(revisionName);
        // Booleans are stored as 1 or 0 to match the integer columns.
        int allowExt = allow ? 1 : 0;

        if (rd == null) {
            errno = REVISION_DOES_NOT_EXIST;
            return false;
        }

        if (rd.allowExternal == allowExt) {
            errno = NO_ERROR;
            return true;
        }

        rd.allowExternal = allowExt;

        return true;
    }

    public boolean setFirstBlank(Object source, String revisionName, boolean firstBlank) {
        Revision rd = getRevDef2ByName(revisionName);
        // Same 1/0 mapping as setAllowExternalRevisions.
        int first = firstBlank ? 1 : 0;

        if (rd == null) {
            errno = REVISION_DOES_NOT_EXIST;
            return false;
        }

        if (rd.firstBlank == first) {
            errno = NO_ERROR;
            return true;
        }

        rd.firstBlank = first;

        return true;
    }

//now the hard one
//we have to check for loops
    public boolean setNextRevision(Object source, String revisionName, String nextRevision) {
        Revision rd = getRevDef2ByName(revisionName);
        Revision rdNext = getRevDef2ByName(nextRevision);

        if (rd == null) {
            errno = REVISION_DOES_NOT_EXIST;
            return false;
        }

        // A null or empty next name clears the link, which is how the blank first entry from
        // getAllRevisions is handled.
        if (nextRevision == null || nextRevision.equals("")) {
            rd.nextRevKey = -1;
            errno = NO_ERROR;
            return true;
        }

        if (rdNext == null) {
            errno = REVISION_DOES_NOT_EXIST;
            return false;
        }

        // Keys are compared instead of names, so pointing a series at itself is caught even when
        // the two names differ in case.
        if (rd.revKey == rdNext.revKey) {
            errno = REFERENCE_TO_SELF;
            return false;
        }

        // This rejects any loop. For example, pointing A at B fails when B already leads back to
        // A, directly or through other series.
        Revision walk = rdNext;
        // The walk follows nextRevKey from the proposed next series and stops when a key has no
        // series, for example -1. It is capped at revisions.size()+1 steps so an existing cycle
        // that does not pass through this series cannot loop forever.
        for (int steps = 0; walk != null && steps <= revisions.size(); steps++) {
            if (walk.nextRevKey == rd.revKey) {
                errno = REVISION_LOOP;
                return false;
            }
            walk = getRevDef2ByKey(walk.nextRevKey);
        }

        rd.nextRevKey = rdNext.revKey;

        return true;
    }

    public boolean setCustomSeries(Object source, String revisionName, Vector customs) {
        Revision rd = getRevDef2ByName(revisionName);
        // The given vector replaces the current list; the change counts as a modification when it
        // is not equal, element by element, to the original list.
        rd.customRevs = customs;

        return true;
    }

    /**
     * Builds choices for a "next series" list: slot 0 is always blank, followed by every name
     * except the excluded one. For example, with series A, B and C and excludeName "b", the result
     * is ["", "A", "C"].
     */
    public String[] getAllRevisions(String excludeName) {
        Revision rd = getRevDef2ByName(excludeName);
        String[] ret;

        if (rd != null) {
            ret = new String[revisions.size()];
        } else {
            ret = new String[revisions.size() + 1];
        }

        int adds = 1;
        ret[0] = "";
        for (int x = 0; x < revisions.size(); x++) {
            Revision temp = (Revision) revisions.get(x);
            if (rd == null || rd.revKey != temp.revKey) {
                ret[adds] = temp.revName;
                adds++;
            }
        }

        return ret;
    }

    /**
     * Unlike the lookups above, this match is case-sensitive, and it returns 0 when no name
     * matches.
     */
    public int getIndexOf(Object rev) {
        for (int x = 0; x < revisions.size(); x++) {
            if (((Revision) revisions.get(x)).revName.equals(rev)) {
                return x;
            }
        }
        return 0;
    }

    private boolean seriesInUse(int revKey) {
        for (int x = 0; x < revisions.size(); x++) {
            if (((Revision) revisions.get(x)).nextRevKey == revKey) {
                return true;
            }
        }
        return false;
    }

    private boolean seriesAppliedToType(int revKey) {
        return typeRevisionAdmin.isRevisionUsedInType(getRevisionName(revKey));
    }

    /**
     * One series with its current values and a snapshot of the values as loaded or last committed.
     * The snapshot drives isModified, modify and restoreOriginal, and action marks the entry as
     * new, deleted or neither.
     */
    private class Revision {

        public static final int ACTION_NONE = 0;
        public static final int ACTION_CREATE = 1;
        public static final int ACTION_DELETE = 2;
        int action;
        int revKey;
        String revName;
        int incType;
        int firstBlank;
        int allowExternal;
        int nextRevKey;
        Vector customRevs;
        /**
         * Snapshot fields, replaced in postCommit and copied back in restoreOriginal.
         */
        String origRevName;
        int origIncType;
        int origFirstBlank;
        int origallowExternal;
        int origNextRevKey;
        Vector origCustomRevs;

        public Revision(int action, int revKey, String revName, int firstBlank, int allowExternal, int incType, int nextRevKey, Vector customRevs) {
            this.action = action;
            this.revKey = revKey;
            this.revName = revName;
            this.incType = incType;
            this.firstBlank = firstBlank;
            this.allowExternal = allowExternal;
            this.nextRevKey = nextRevKey;
            this.customRevs = customRevs;

            this.origRevName = revName;
            this.origFirstBlank = firstBlank;
            this.origIncType = incType;
            this.origallowExternal = allowExternal;
            this.origNextRevKey = nextRevKey;
            // The snapshot holds the same vector object as customRevs, so changes made inside that
            // vector are not seen as modifications; only assigning a different vector is.
            this.origCustomRevs = customRevs;
        }

        public boolean isModified() {
            // The action is not part of the test, so a newly created series with untouched
            // defaults reports false here.
            return !revName.equals(origRevName) ||
                    incType != origIncType ||
                    firstBlank != origFirstBlank ||
                    allowExternal != origallowExternal ||
                    nextRevKey != origNextRevKey ||
                    !customRevs.equals(origCustomRevs);
        }

        public boolean isCreated() {
            return action == ACTION_CREATE;
        }

        public boolean isDeleted() {
            return action == ACTION_DELETE;
        }

        public void setDeleted() {
            action = ACTION_DELETE;
        }

        public boolean delete() {
            return deleteRevision(revKey);
        }

        /**
         * Takes a real key from the RevDef2 sequence, inserts the row and its custom strings, then
         * rewrites every in-memory reference from the temporary key to the real one.
         */
        public boolean create() {
            errno = NO_ERROR;
            int oldKey = revKey;
            revKey = admin.getNextSequenceValue("RevDef2");

            // A negative sequence value counts as failure, and the temporary key is put back so
            // the series can still be found by it.
            if (revKey < 0) {
                revKey = oldKey;
                errno = GET_NEXT_KEY_FAILED;
                return false;
            }

            // The custom strings are written only after the row insert succeeds, and the key
            // rewrite only after both succeed.
            if (createRevision(revKey, revName, incType, firstBlank, allowExternal, nextRevKey)
                    && writeCustoms(revKey, customRevs)) {
                //now update all references of oldKey to newKey
                if (!updateRevisionKey(oldKey, revKey)) {
                    errno = REVISION_KEY_UPDATE_FAILED;
                    return false;
                }
                return true;
            }
            // Replaces the more specific code set by createRevision or writeCustoms.
            errno = FAILED_TO_CREATE_REVISION;
            return false;
        }

        /**
         * Writes the RevDef2 row and the RevCust2 rows separately, each only when its own part
         * differs from the snapshot.
         */
        public boolean modify() {
            errno = NO_ERROR;

            //don't do anything unless we have to
            if (!(revName.equals(origRevName) &&
                    incType == origIncType &&
                    firstBlank == origFirstBlank &&
                    allowExternal == origallowExternal &&
                    nextRevKey == origNextRevKey)) {
                if (!updateRevision(revKey, revName, incType, firstBlank, allowExternal, nextRevKey)) {
                    errno = EXECUTE_UPDATE_FAILED;
                    return false;
                }
            }

            if (!customRevs.equals(origCustomRevs)) {
                if (!writeCustoms(revKey, customRevs)) {
                    errno = EXECUTE_UPDATE_FAILED;
                    return false;
                }
            }

            return true;
        }

        /**
         * Clears the created or deleted mark and takes the current values as the new baseline.
         */
        public void postCommit() {
            action = ACTION_NONE;

            origRevName = revName;
            origFirstBlank = firstBlank;
            origIncType = incType;
            origallowExternal = allowExternal;
            origNextRevKey = nextRevKey;
            origCustomRevs = customRevs;
        }

        /**
         * The current values go back to the snapshot, and the entry is no longer marked created or
         * deleted.
         */
        public void restoreOriginal() {
            log("Restore original " + revName + " => " + origRevName);
            log("Restore original " + incType + " => " + origIncType);

            action = ACTION_NONE;

            revName = origRevName;
            firstBlank = origFirstBlank;
            incType = origIncType;
            allowExternal = origallowExternal;
            nextRevKey = origNextRevKey;
            customRevs = origCustomRevs;
        }

        public String toString() {
            return revName;
        }
    }

    /**
     * Runs during commit for each series in the deleted list; only a failed RevDef2 delete counts
     * as failure.
     */
    public boolean deleteRevision(int key) {
        String del = "DELETE FROM RevDef2 WHERE RevKey=" + SQLStringFilter.getString(key);

        if (!admin.executeUpdate(del)) {
            errno = EXECUTE_UPDATE_FAILED;
            return false;
        }

        //this may fail - if we're working with a new revision
        //that hasn't been commited *yet*
        del = "DELETE FROM RevCust2 WHERE RevKey=" + SQLStringFilter.getString(key);

        admin.executeUpdate(del, true);

        return true;
    }

    /**
     * Creates a record of the revision
     * @param revKey - the unique revision key
     * @param revName - name of the revision
     * @param incType - revision increment type (3 = custom)
     * @param firstBlank - 1 to indicate first letter to be blank
     * @param allowExternal - 1 to indicate if external revisions are allowed
     * @param nextRevKey - next revision to increment to ... if any (-1 for none)
     * @return boolean true if all went well
     */
    public boolean createRevision(int revKey, String revName, int incType, int firstBlank, int allowExternal, int nextRevKey) {
        // Values are written in the same order as this column list; firstBlank and allowExternal
        // are appended as plain numbers.
        String insert = "INSERT INTO RevDef2(RevKey,Name,FirstBlank,AllowExternal,incType,NextRevKey) VALUES(";
        insert += SQLStringFilter.getString(revKey) + "," +
                SQLStringFilter.getString(revName) + "," +
                firstBlank + "," +
                allowExternal + "," +
                SQLStringFilter.getString(incType) + "," +
                SQLStringFilter.getString(nextRevKey) +
                ")";

        if (!admin.executeUpdate(insert)) {
            errno = EXECUTE_UPDATE_FAILED;
            return false;
        }

        return true;
    }

    /**
     * Writes the custom revision definitions
     * @param revKey the revision key
     * @param customs a list of custom revisions
     * @return boolean - true if everything goes alright.
     */
    public boolean writeCustoms(int revKey, Vector customs) {
        //we don't know if were inserting or modifying ... so if we just
        //delete all references first ... and then create them --- we
        //never have to worry about duplicate key's ...

        String del = "DELETE FROM RevCust2 WHERE RevKey=" + SQLStringFilter.getString(revKey);

        if (!admin.executeUpdate(del, true)) {
            errno = EXECUTE_UPDATE_FAILED;
            return false;
        }

        //don't write anything if there are no revisions ...
        if (customs.size() == 0) {
            return true;
        }

        // RevOrder starts at 1, so the list ["A", "B"] is stored as (key,1,"A") and (key,2,"B"),
        // which the constructor reads back in that order.
        for (int x = 0; x < customs.size(); x++) {
            String insert = "INSERT INTO RevCust2 (RevKey,RevOrder,RevString) VALUES (";
            insert += SQLStringFilter.getString(revKey) + "," +
                    SQLStringFilter.getString(x + 1) + "," +
                    SQLStringFilter.getString(customs.get(x)) + ")";

            if (!admin.executeUpdate(insert)) {
                errno = EXECUTE_UPDATE_FAILED;
                return false;
            }
        }

        return true;
    }

    public boolean updateRevision(int revKey, String revName, int incType, int firstBlank, int allowExternal, int nextRevKey) {
        String update = "UPDATE RevDef2 SET ";
        // The key is set to its own value; the WHERE clause on the same key picks the row.
        update += "RevKey = " + SQLStringFilter.getString(revKey) + ",";
        update += "Name = " + SQLStringFilter.getString(revName) + ",";
        update += "IncType= " + SQLStringFilter.getString(incType) + ",";
        update += "FirstBlank = " + firstBlank + ",";
        update += "AllowExternal = " + allowExternal + ",";
        update += "NextRevKey = " + SQLStringFilter.getString(nextRevKey);
        update += " WHERE RevKey = " + SQLStringFilter.getString(revKey);

        if (!admin.executeUpdate(update)) {
            errno = EXECUTE_UPDATE_FAILED;
            return false;
        }

        return true;
    }

    //updates the revision key - this is specifically used when a
    //<pre>create</pre> is invoked.  It updates all references of oldKey to
    //newKey.
    private boolean updateRevisionKey(int oldKey, int newKey) {
        // Both the series' own key and any next-series link that uses oldKey are rewritten, so
        // links between new series survive the key change. This method returns true in every case.
        for (int x = 0; x < revisions.size(); x++) {
            Revision rev = (Revision) revisions.get(x);

            if (rev.revKey == oldKey) {
                rev.revKey = newKey;
            }

            if (rev.nextRevKey == oldKey) {
                rev.nextRevKey = newKey;
            }
        }

        return true;
    }

    /**
     * Names come out in list order, matching the indexes used in events.
     */
    public String[] getRevisionNameArray() {
        String[] s = new String[revisions.size()];
        for (int x = 0; x < revisions.size(); x++) {
            s[x] = ((Revision) revisions.get(x)).revName;
        }
        return s;
    }

    /**
     * Listeners are called in the order they were added, on the calling thread.
     */
    private void fireRevisionAddedEvent(RevisionAdmin2Event event) {
        for (int i = 0; i < listeners.size(); i++) {
            RevisionAdmin2Listener listener = (RevisionAdmin2Listener) listeners.elementAt(i);
            listener.revisionAdded(event);
        }
    }

    private void fireRevisionRemovedEvent(RevisionAdmin2Event event) {
        for (int i = 0; i < listeners.size(); i++) {
            RevisionAdmin2Listener listener = (RevisionAdmin2Listener) listeners.elementAt(i);
            listener.revisionRemoved(event);
        }
    }

    private void fireRevisionChangedEvent(RevisionAdmin2Event event) {
        for (int i = 0; i < listeners.size(); i++) {
            RevisionAdmin2Listener listener = (RevisionAdmin2Listener) listeners.elementAt(i);
            listener.revisionChanged(event);
        }
    }

    public void fireRevisionSelectedEvent(RevisionAdmin2Event event) {
        for (int i = 0; i < listeners.size(); i++) {
            RevisionAdmin2Listener listener = (RevisionAdmin2Listener) listeners.elementAt(i);
            listener.revisionSelected(event);
        }
    }

    /**
     * The vector is created on first use; it may be the same vector the constructor received from
     * the caller.
     */
    public void addRevisionAdmin2Listener(RevisionAdmin2Listener listener) {
        if (listeners == null) {
            listeners = new Vector();
        }
        listeners.add(listener);
    }

    public void removeRevisionAdmin2Listener(RevisionAdmin2Listener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    private void log(String s) {
        System.out.println("[RevisionAdmin2]" + s);
    }

    /**
     * Builds a tree for export with one node per series, sorted by name, holding its fields and,
     * when present, a nested node of custom strings.
     */
    public RavaRavaDataData getRevisionDump() {
        ArrayList <Revision> al = new ArrayList<Revision>(revisions);
        // Sorts a copy, so the order of the live list and the indexes used in events stay
        // unchanged.
        Collections.sort(al, new RevisionNameComparator());
        RavaRavaDataData ret = new RavaRavaDataData();
        for (int x = 0; x < al.size(); x++) {
            String s = al.get(x).revName;
            RavaRavaDataData rrdd = new RavaRavaDataData(s);
            Revision r = al.get(x);
            rrdd.add(new RavaStringData("RevisionName", r.revName));
            rrdd.add(new RavaIntegerData("RevisionKey", r.revKey));
            rrdd.add(new RavaIntegerData("IncType", r.incType));
            rrdd.add(new RavaIntegerData("FirstBlank", r.firstBlank));
            rrdd.add(new RavaIntegerData("AllowExternal", r.allowExternal));
            rrdd.add(new RavaIntegerData("NextRevKey", r.nextRevKey));
            if (r.customRevs != null && r.customRevs.size() > 0) {
                Enumeration <String>enume = r.customRevs.elements();
                RavaRavaDataData revs = new RavaRavaDataData("CustomRevisions");
                while (enume.hasMoreElements()) {
                    String rev = enume.nextElement();
                    // Each custom string serves as both the entry name and its value.
                    revs.add(new RavaStringData(rev, rev));
                }
                rrdd.add(revs);
            }
            ret.add(rrdd);
        }
        return ret;
    }
    /**
     * Orders by name with case-sensitive String.compareTo and places null entries first.
     */
    private class RevisionNameComparator implements Comparator<Revision> {
        public int compare(Revision t1, Revision t2) {
            if (t1 == null && t2 == null) {
                return 0;
            }
            if (t1 == null)
                return -1;
            if (t2 == null)
                return -2;
            return t1.revName.compareTo(t2.revName);
        }
    }
}
