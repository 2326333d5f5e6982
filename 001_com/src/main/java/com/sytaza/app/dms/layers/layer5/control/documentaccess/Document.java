/*
 * Wraps one DocumentData record for the client layer. A constructor either starts a blank record,
 * loads one by key through the layer-4 document module, or adopts a record it is given; the
 * loading and adopting paths pass it through fixStatus. Most methods read or write fields of that
 * shared documentData directly. Status history is held separately in four parallel vectors walked
 * by one shared cursor. It reaches documentData.statusNames, statusBys and statusDates only when
 * syncDocumentDataStatusHistory is called. Feedback and additional data are parallel arrays inside
 * documentData, grown one slot at a time by copying.
 */
package com.sytaza.app.dms.layers.layer5.control.documentaccess;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.DocumentModule;
import com.sytaza.app.dms.layers.interlayer.ClassData;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.simple.RavaDate;
import com.sytaza.util.testing.Debugger;

import java.rmi.RemoteException;
import java.util.NoSuchElementException;
import java.util.Vector;

public class Document {
    /**
     * When this flag is false, exceptions caught in the constructors are dropped without any
     * output.
     */
    private boolean debug = DMSConstants.debug;
    private Application app;
    private SessionInfo ses;
    /**
     * Set only by the loading and adopting constructors; the blank-document constructor leaves it
     * null.
     */
    private DocumentModule documentModule;
    private DocumentData documentData;
    /**
     * emptyDoc is what isNew reports. availableDoc is what isAvailable reports, and fixStatus sets
     * it from the key. clonedDoc is what isCloned reports.
     */
    private boolean emptyDoc = true;
    private boolean availableDoc = false;
    private boolean clonedDoc = false;
    /**
     * Set only by the four-argument adopting constructor and false otherwise.
     */
    public boolean cit = false;
    /**
     * The four history vectors are parallel: index i in each describes the same status entry.
     * Every method that adds or clears entries touches all four, so their sizes stay equal.
     */
    private Vector statusNameHistory;
    private Vector statusLongHistory;
    private Vector statusUserHistory;
    private Vector statusDateHistory;
    /**
     * Cursor shared by the status-history getters and setStatusHistory. It starts at 0 and can end
     * up one past the last entry after nextStatusHistory throws.
     */
    private int statusHistoryInd;

    /**
     * Builds a blank, new document without contacting the document module and without calling
     * fixStatus. The custom arrays start empty rather than null, so callers can read their
     * lengths.
     */
    public Document(Application nApp) {
        app = nApp;
        emptyDoc = true;
        availableDoc = false;
        clonedDoc = false;
        statusNameHistory = new Vector(5, 2);
        statusLongHistory = new Vector(5, 2);
        statusUserHistory = new Vector(5, 2);
        statusDateHistory = new Vector(5, 2);
        statusHistoryInd = 0;
        documentData = new DocumentData();
        documentData.customTBNames = new String[0];
        documentData.customLabels = new String[0];
        documentData.customValues = new String[0];
        // A failure here is swallowed and leaves ses null.
        try
        {
            ses = app.getSessionInformation();
        }
        catch(Exception exception) { }
        Debugger.dump(documentData);
    }

    /**
     * Loads the document with the given key and marks it as not new; isAvailable then depends on
     * the loaded key.
     */
    public Document(Application nApp, int nDocKey, RavaFileBase workDir)
    {
        try
        {
            app = nApp;
            emptyDoc = false;
            availableDoc = false;
            clonedDoc = false;
            documentModule = LocalLayer5.layer4.getDocumentModule();
            documentData = documentModule.getDocumentData(app.session, nDocKey, -1);
            // fixStatus turns a null result into a fresh DocumentData, so useWorkFiles always has
            // an object to work on. It also rebuilds the history vectors and sets availableDoc.
            documentData = fixStatus(documentData);
            documentData.useWorkFiles();
            System.out.println("Document: " + documentData.toDebug());
        }
        catch(RemoteException rex)
        {
            if(debug)
                rex.printStackTrace();
        }
        catch(Exception rex)
        {
            if(debug)
                rex.printStackTrace();
        }
        try
        {
            ses = app.getSessionInformation();
        }
        catch(Exception exception) { }
        Debugger.dump(documentData);
    }

    /**
     * Same as the loading constructor, then records the cloned flag afterwards, so a clone is
     * loaded exactly like an ordinary document.
     */
    public Document(Application nApp, int nDocKey, boolean cloned, RavaFileBase workDir) {
        this(nApp, nDocKey, workDir);
        clonedDoc = cloned;
    }

    /**
     * Adopts an existing record as not new, with cit false.
     */
    public Document(Application nApp, DocumentData documentData1) {
        this(nApp, documentData1, null, false);
    }

    public Document(Application nApp, DocumentData documentData1, Boolean empty, boolean nCit) {
        try {
            app = nApp;
            // A null Boolean counts as not new: null gives false, and Boolean.TRUE gives true.
            emptyDoc = empty == null ? false : empty.booleanValue();
            cit = nCit;
            availableDoc = false;
            clonedDoc = false;
            documentModule = LocalLayer5.layer4.getDocumentModule();
            // The given record is not copied. fixStatus changes it in place and returns the same
            // object, so the caller and this Document share it.
            documentData = fixStatus(documentData1);
        } catch (RemoteException remoteexception) {
            if (debug) {
                remoteexception.printStackTrace();
            }
        } catch (Exception massive) {
            if (debug) {
                massive.printStackTrace();
            }
        }
        try
        {
            ses = app.getSessionInformation();
        }
        catch(Exception exception) { }
        Debugger.dump(documentData);
    }

    /**
     * Rebuilds the history vectors from the status arrays, discarding any history and resetting
     * the cursor to 0. statusNames sets the entry count. statusBys and statusDates, when present,
     * must be at least that long. A shorter or missing statusLongs is padded with "". A missing
     * user or date array leaves null in that slot.
     */
    private DocumentData fixStatus(DocumentData docData)
    {
        // Fresh vectors on every call, so any history collected earlier is thrown away rather than
        // merged.
        statusNameHistory = new Vector(5, 2);
        statusLongHistory = new Vector(5, 2);
        statusUserHistory = new Vector(5, 2);
        statusDateHistory = new Vector(5, 2);
        statusHistoryInd = 0;
        // A null record becomes an empty DocumentData with no history and is never available.
        if(docData == null) {
            availableDoc = false;
            docData = new DocumentData();
        } else if(docData != null) {
            if(docData.statusNames != null)
            {
                for(int i = 0; i < docData.statusNames.length; i++)
                {
                    if(docData.statusNames != null)
                        statusNameHistory.add(docData.statusNames[i]);
                    else
                        statusNameHistory.add("");
                    // Example: three names and a statusLongs array of length 1 give long texts
                    // [statusLongs[0], "", ""].
                    if(docData.statusLongs != null && docData.statusLongs.length > i)
                        statusLongHistory.add(docData.statusLongs[i]);
                    else
                        statusLongHistory.add("");
                    if(docData.statusBys != null)
                        statusUserHistory.add(docData.statusBys[i]);
                    else
                        statusUserHistory.add(null);
                    if(docData.statusDates != null)
                        statusDateHistory.add(docData.statusDates[i]);
                    else
                        statusDateHistory.add(null);
                }
            }
            // A key of 0 or below marks the document as not available.
            availableDoc = docData.docKey > 0;
            // The status level is reset to -1 on every record passed through here, whatever value
            // it arrived with.
            docData.statusLevel = -1;
        }
        return docData;
    }

    public boolean isCloned() {
        return clonedDoc;
    }

    public void setCloned(boolean cloned) {
        clonedDoc = cloned;
    }

    public boolean isNew() {
        return emptyDoc;
    }

    public boolean isAvailable() {
        return availableDoc;
    }

    public String toString() {
        String settings = super.toString();
        // Output is the default Object text followed by key, type key, ID, description, status,
        // author, then the origin line, then the revision line, then the no-change count, each on
        // its own line.
        return settings + "\n" + new Integer(getKey()).toString() + "\n" + new Integer(getTypeKey()).toString() + "\n" + documentData.docID + "\n" + documentData.description + "\n" + documentData.statusName + "\n" + documentData.author + "\n" + documentData.origID + " " + documentData.origRev + " " + documentData.reference + "\n" + documentData.docRev + " " + documentData.revDate + " " + documentData.revDesc + " " + documentData.revBy + "\n" + new Integer(documentData.revNoChg).toString() + "\n";
    }

    public DocumentData getDocumentData() {
        return documentData;
    }

    public String getUDI() {
        // Example: docID "A-100" with docRev "B" gives "A-100,B".
        return documentData.docID + "," + documentData.docRev;
    }

    public int getTypeKey() {
        return documentData.typeKey;
    }

    public String[] getTypePath() {
        return documentData.typeName;
    }

    /**
     * This and the other setters store the value without checking it, and each one returns true.
     */
    public boolean setType(int newValue) {
        documentData.typeKey = newValue;
        return true;
    }

    public boolean setTypePath(String typePath[]) {
        documentData.typeName = typePath;
        return true;
    }

    public int getKey() {
        return documentData.docKey;
    }

    public String getId() {
        return documentData.docID;
    }

    public boolean setId(String newValue) {
        documentData.docID = newValue;
        return true;
    }

    public ClassData getClassData() {
        return documentData.classData;
    }

    public boolean setClassData(ClassData data) {
        documentData.classData = data;
        return true;
    }

    public String getDescription() {
        return documentData.description;
    }

    public boolean setDescription(String newValue) {
        documentData.description = newValue;
        return true;
    }

    public String getStatus() {
        return documentData.statusName;
    }

    public boolean setStatus(String newValue) {
        documentData.statusName = newValue;
        return true;
    }

    public boolean setStatusLevel(int newValue) {
    	  documentData.statusLevel = newValue;
          return true;
    }

    /**
     * Moves the cursor back to the first entry and returns its name. It throws if there is no
     * history.
     */
    public String firstStatusHistory() throws NoSuchElementException {
        if (statusNameHistory.size() == 0)
            throw new NoSuchElementException();
        statusHistoryInd = 0;
        return (String)statusNameHistory.get(0);
    }

    public boolean nextStatusHistory() throws NoSuchElementException {
        if (statusNameHistory.size() == 0)
            throw new NoSuchElementException();
        // The cursor is incremented before the bound check. With 2 entries: firstStatusHistory
        // sets it to 0, the next call moves it to 1 and returns true, and the following call moves
        // it to 2 and throws. The cursor then stays at 2.
        if (++statusHistoryInd >= statusNameHistory.size())
            throw new NoSuchElementException();
        else
            return true;
    }

    /**
     * True while the cursor points at an existing entry, not when another entry follows. With 2
     * entries and the cursor at 1 it is still true.
     */
    public boolean hasMoreStatusHistory() {
        return statusHistoryInd < statusNameHistory.size();
    }

    public String getStatusHistoryName() throws NoSuchElementException {
        // Each history getter checks the cursor only against the name vector and relies on the
        // four vectors having equal sizes.
        if (statusHistoryInd >= statusNameHistory.size())
            throw new NoSuchElementException();
        else
            return (String)statusNameHistory.get(statusHistoryInd);
    }

    public String getStatusHistoryLong() throws NoSuchElementException {
        if (statusHistoryInd >= statusNameHistory.size())
            throw new NoSuchElementException();
        else
            return (String)statusLongHistory.get(statusHistoryInd);
    }

    public UserInfo getStatusHistoryUser() throws NoSuchElementException {
        if (statusHistoryInd >= statusNameHistory.size())
            throw new NoSuchElementException();
        else
            return (UserInfo)statusUserHistory.get(statusHistoryInd);
    }

    public RavaDate getStatusHistoryDate() throws NoSuchElementException {
        if (statusHistoryInd >= statusNameHistory.size())
            throw new NoSuchElementException();
        else
            return (RavaDate)statusDateHistory.get(statusHistoryInd);
    }

    /**
     * Overwrites the entry at the cursor, or appends once the cursor is past the end. Appended
     * entries get an empty long text.
     */
    public boolean setStatusHistory(String newValue1, UserInfo newValue2, RavaDate newValue3) {
        // Example with 2 entries and the cursor left at 2: the first call appends entry 2. The
        // cursor stays at 2, which is now in range, so a second call overwrites that same entry
        // instead of appending again. Overwriting keeps the entry's existing long text.
        if (statusHistoryInd >= statusNameHistory.size()) {
            statusNameHistory.add(newValue1);
            statusLongHistory.add("");
            statusUserHistory.add(newValue2);
            statusDateHistory.add(newValue3);
        } else {
            statusNameHistory.set(statusHistoryInd, newValue1);
            statusUserHistory.set(statusHistoryInd, newValue2);
            statusDateHistory.set(statusHistoryInd, newValue3);
        }
        return true;
    }

    /**
     * Appends without moving the cursor. As with setStatusHistory, the long text is left empty.
     */
    public boolean addStatusHistory(String newValue1, UserInfo newValue2, RavaDate newValue3) {
        // Every appended entry gets an empty long text.
        statusNameHistory.add(newValue1);
        statusLongHistory.add("");
        statusUserHistory.add(newValue2);
        statusDateHistory.add(newValue3);
        return true;
    }

    public void removeStatusHistory()
    {
        // Clears only the local history. The status arrays in documentData keep their values until
        // syncDocumentDataStatusHistory rewrites them.
        statusHistoryInd = 0;
        statusNameHistory.clear();
        statusUserHistory.clear();
        statusDateHistory.clear();
        statusLongHistory.clear();
    }

    public void removeStatus()
    {
        // Clears the status fields of documentData but leaves the history vectors intact. A later
        // syncDocumentDataStatusHistory rebuilds statusNames, statusBys and statusDates from them.
        if(documentData != null)
        {
            documentData.statusNames = null;
            documentData.statusLongs = null;
            documentData.statusBys = null;
            documentData.statusDates = null;
            documentData.statusLevel = -1;
            documentData.statusName = null;
            documentData.statusDescr = null;
            documentData.statusBy = null;
        }
    }

    public boolean syncDocumentDataStatusHistory()
    {
        // The vectors are null only when the loading constructor failed before fixStatus ran; in
        // that case nothing is written.
        if (statusNameHistory == null)
            return true;
        // The name, user and date arrays are replaced with new arrays sized from the vectors.
        // statusLongs and the current-status fields are not written here.
        documentData.statusNames = new String[statusNameHistory.size()];
        documentData.statusBys = new UserInfo[statusUserHistory.size()];
        documentData.statusDates = new RavaDate[statusDateHistory.size()];
        for (int i = 0; i < statusNameHistory.size(); i++) {
            documentData.statusNames[i] = (String)statusNameHistory.get(i);
            documentData.statusBys[i] = i < statusUserHistory.size() ? (UserInfo)statusUserHistory.get(i) : new UserInfo(ses.user);
            documentData.statusDates[i] = i < statusDateHistory.size() ? (RavaDate)statusDateHistory.get(i) : new RavaDate();
        }
        return true;
    }

    /**
     * Prints one line per status name and expects statusBys and statusDates to be at least as long
     * as statusNames.
     */
    public void dumpDocumentDataStatusHistory()
    {
        System.out.println("Dumping document data status history");
        if(documentData.statusNames != null)
            for(int i = 0; i < documentData.statusNames.length; i++)
                System.out.println(documentData.statusNames[i] + "," + documentData.statusBys[i] + "," + documentData.statusDates[i]);

        System.out.println("Dumping done");
    }

    public String getOrigin() {
        return documentData.origin;
    }

    public boolean setOrigin(String newValue) {
        documentData.origin = newValue;
        return true;
    }

    public UserInfo getAuthor() {
        return documentData.author;
    }

    public boolean setAuthor(UserInfo newValue) {
        documentData.author = newValue;
        return true;
    }

    public String getOrigId() {
        return documentData.origID;
    }

    public boolean setOrigId(String newValue) {
        documentData.origID = newValue;
        return true;
    }

    public String getOrigRev() {
        return documentData.origRev;
    }

    public boolean setOrigRev(String newValue) {
        documentData.origRev = newValue;
        return true;
    }

    public String getReference() {
        return documentData.reference;
    }

    public boolean setOrigReference(String newValue) {
        documentData.reference = newValue;
        return true;
    }

    public String getRevision() {
        return documentData.docRev;
    }

    public boolean setRevision(String newValue) {
        documentData.docRev = newValue;
        return true;
    }

    public RavaDate getRevDate() {
        return documentData.revDate;
    }

    public boolean setRevDate(RavaDate newValue) {
        documentData.revDate = newValue;
        return true;
    }

    public String getRevDescription() {
        return documentData.revDesc;
    }

    public boolean setRevDescription(String newValue) {
        documentData.revDesc = newValue;
        return true;
    }

    public UserInfo getRevModifier() {
        return documentData.revBy;
    }

    public boolean setRevModifier(UserInfo newValue) {
        documentData.revBy = newValue;
        return true;
    }

    public int getRevNoChg() {
        return documentData.revNoChg;
    }

    public boolean setRevNoChg(int newValue) {
        documentData.revNoChg = newValue;
        return true;
    }

    public RavaDate getCreatedDate() {
        return documentData.createdDate;
    }

    public boolean setCreatedDate(RavaDate newValue) {
        documentData.createdDate = newValue;
        return true;
    }

    public RavaDate getChangedDate() {
        return documentData.changedDate;
    }

    public boolean setChangedDate(RavaDate newValue) {
        documentData.changedDate = newValue;
        return true;
    }

    public UserInfo getChangedBy() {
        return documentData.changedBy;
    }

    public boolean setChangedBy(UserInfo newValue) {
        documentData.changedBy = newValue;
        return true;
    }

    /**
     * Clears the lock holder, lock date and work file, so isCo returns false afterwards.
     */
    public void setNotCo() {
        documentData.lockBy = null;
        documentData.lockDate = null;
        documentData.workFile = "";
    }

    public boolean isCo() {
        return documentData.lockBy != null;
    }

    public UserInfo getCoBy() {
        return documentData.lockBy;
    }

    public String getCoByLong() {
        // Returns null when the document is not locked, instead of failing on the missing lock
        // holder.
        return documentData.lockBy == null ? null : documentData.lockBy.userFullname;
    }

    public RavaDate getCoDate() {
        return documentData.lockDate;
    }

    public String getWorkfile()
    {
        return documentData.workFile;
    }

    public RavaFileGroup getAllWorkfiles(String workDir) throws Exception
    {
        new RavaFileBase(workDir);
        return documentData.files;
    }

    /**
     * The caller's arrays are stored as given. customTBNames becomes null, unlike the empty array
     * set by the blank-document constructor.
     */
    public boolean setCustomData(String labels[], Object values[])
    {
        documentData.customLabels = labels;
        documentData.customTBNames = null;
        documentData.customValues = values;
        return true;
    }

    public String[] getCustomDataLabels()
    {
        return documentData.customLabels;
    }

    public Object[] getCustomDataValues()
    {
        return documentData.customValues;
    }

    public DocArchiveInfo getArchiveInformation()
    {
        // Builds a new DocArchiveInfo on every call from the current key, module and record;
        // nothing is cached between calls.
        DocArchiveInfo o = new DocArchiveInfo(documentData.docKey, app, documentModule, documentData);
        return o.getArchiveInfo();
    }

    public String[] getFeedbackMessages()
    {
        return documentData.feedbackTexts;
    }

    public UserInfo[] getFeedbackUsers()
    {
        return documentData.feedbackUsers;
    }

    public RavaDate[] getFeedbackDates()
    {
        return documentData.feedbackDates;
    }

    public int[] getFeedbackKeys()
    {
        return documentData.feedbackKeys;
    }

    public void addFeedback(UserInfo cUser, RavaDate cDate, String cMessage)
    {
        // Key 0 never matches an existing entry, so this overload always appends a new entry.
        addFeedback(0, cUser, cDate, cMessage);
    }

    public void addFeedback(int fbKey, UserInfo cUser, RavaDate cDate, String cMessage)
    {
        // With no feedback yet, all four arrays are created with one entry whose key is 0,
        // whatever fbKey was passed. The else branch expects all four arrays to be present and
        // equally long whenever feedbackTexts is set.
        if(documentData.feedbackTexts == null)
        {
            documentData.feedbackUsers = (new UserInfo[] {
                cUser
            });
            documentData.feedbackDates = (new RavaDate[] {
                cDate
            });
            documentData.feedbackTexts = (new String[] {
                cMessage
            });
            documentData.feedbackKeys = new int[] {
                0
            };
        } else
        {
            int sub = 0;
            // sub counts the entries with key 0 seen so far, so fbKey n (from 1 up) overwrites the
            // n-th key-0 entry. Example: keys [5, 0, 7, 0] with fbKey 2 give sub 0, 1, 1, 2 and
            // overwrite index 3. If fbKey is larger than the count of key-0 entries, the loop
            // falls through and the entry is appended instead.
            for(int i = 0; i < documentData.feedbackKeys.length; i++)
            {
                if(documentData.feedbackKeys[i] == 0)
                    sub++;
                if(sub > 0 && sub == fbKey)
                {
                    documentData.feedbackUsers[i] = cUser;
                    documentData.feedbackDates[i] = cDate;
                    documentData.feedbackTexts[i] = cMessage;
                    return;
                }
            }

            // When no entry matches, each of the four arrays grows by one slot by copying. The new
            // last slot gets the values passed in and key 0.
            UserInfo au[] = new UserInfo[documentData.feedbackUsers.length + 1];
            RavaDate ad[] = new RavaDate[documentData.feedbackDates.length + 1];
            String am[] = new String[documentData.feedbackTexts.length + 1];
            int ak[] = new int[documentData.feedbackKeys.length + 1];
            System.arraycopy(documentData.feedbackUsers, 0, au, 0, documentData.feedbackUsers.length);
            System.arraycopy(documentData.feedbackDates, 0, ad, 0, documentData.feedbackDates.length);
            System.arraycopy(documentData.feedbackTexts, 0, am, 0, documentData.feedbackTexts.length);
            System.arraycopy(documentData.feedbackKeys, 0, ak, 0, documentData.feedbackKeys.length);
            System.arraycopy(new UserInfo[] {
                cUser
            }, 0, au, au.length - 1, 1);
            System.arraycopy(new RavaDate[] {
                cDate
            }, 0, ad, ad.length - 1, 1);
            System.arraycopy(new String[] {
                cMessage
            }, 0, am, am.length - 1, 1);
            System.arraycopy(new int[] {
                0
            }, 0, ak, ak.length - 1, 1);
            documentData.feedbackUsers = au;
            documentData.feedbackDates = ad;
            documentData.feedbackTexts = am;
            documentData.feedbackKeys = ak;
        }
    }

    public void deleteFeedback(int fbKey)
    {
        deleteFeedback(fbKey, true);
    }

    // Flips the sign of the matching feedback key: positive to negative when deleting, negative back otherwise.
    public void deleteFeedback(int fbKey, boolean del)
    {
        // Only the first entry whose key equals fbKey is touched. Example: deleting key 7 stores
        // -7. Restoring it needs deleteFeedback(-7, false), which stores 7 again.
        for(int i = 0; i < documentData.feedbackKeys.length; i++)
            if(documentData.feedbackKeys[i] == fbKey)
            {
                if(del)
                {
                    if(documentData.feedbackKeys[i] > 0)
                        documentData.feedbackKeys[i] = -1 * fbKey;
                    break;
                }
                if(documentData.feedbackKeys[i] < 0)
                    documentData.feedbackKeys[i] = -1 * fbKey;
                break;
            }

    }

    public void removeFeedbacks()
    {
        // Drops all feedback. A later addFeedback then starts again from one-entry arrays.
        documentData.feedbackTexts = null;
        documentData.feedbackKeys = null;
        documentData.feedbackDates = null;
        documentData.feedbackUsers = null;
    }

    public String getOriginalDatabaseID()
    {
        // Reads and writes the same origin field as getOrigin and setOrigin.
        return documentData.origin;
    }

    public void setOriginalDatabaseID(String dbID)
    {
        documentData.origin = dbID;
    }

    public void addAdditionalData(String label, String value)
    {
        // Appends a label and value pair without checking for an existing label, so a duplicate
        // label is kept as another entry. The values array is expected to be present whenever the
        // names array is.
        if(documentData.additionalDataNames == null)
        {
            documentData.additionalDataNames = (new String[] {
                label
            });
            documentData.additionalDataValues = (new String[] {
                value
            });
        } else
        {
            String lbl[] = new String[documentData.additionalDataNames.length + 1];
            String val[] = new String[documentData.additionalDataValues.length + 1];
            System.arraycopy(documentData.additionalDataNames, 0, lbl, 0, documentData.additionalDataNames.length);
            System.arraycopy(documentData.additionalDataValues, 0, val, 0, documentData.additionalDataValues.length);
            System.arraycopy(new String[] {
                label
            }, 0, lbl, lbl.length - 1, 1);
            System.arraycopy(new String[] {
                value
            }, 0, val, val.length - 1, 1);
            documentData.additionalDataNames = lbl;
            documentData.additionalDataValues = val;
        }
    }

    public void removeSecondary()
    {
        // Does nothing when the record has no file group.
        if(documentData.files != null)
            documentData.files.removeSecondaryFiles();
    }

}
