/*
 * Holds one document's data and converts it to and from the program's RavaData records and a
 * line-based text datalist. Values come in through the constructors, setField and setRavaData;
 * setField maps each name to an integer key with DMSConstants.getField. Values go out through
 * getFieldFast, getRavaData (a RavaRavaDataData tree) and getOldDatalist/dumpOldDatalist ("NAME
 * value" lines). copyDocumentData merges a second instance into this one, either forcibly or only
 * where the source holds a set value. Custom fields live in the parallel arrays customTBNames,
 * customLabels, customValues and customDefinitions, which are read by the same index, and -1 marks
 * an unset key or count.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.StreamModule;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaBinaryData;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaDateData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.RavaTreeData;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.algorithms.StringArrayTools;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.filesystem.RavaFileGroup.SingleFile;
import com.sytaza.util.simple.RavaDate;
import com.sytaza.util.text.StringList;
import com.sytaza.util.text.StringTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import solrivex.util.Kuitti;
import solrivex.util.Log;

/**
 * Class for holding document data.
 */

public class DocumentData implements java.io.Serializable {

	static final public long FEEDBACKS = 1;

	static final public long ID_REV = 2;

	static final public long FEEDBACKS_ADD = 3;

	static final public long FEEDBACKS_DEL = 4;

	/**
	 * Stays -1 until mark() assigns the next value of the shared counter.
	 */
	public int tmpKey = -1;

	/**
	 * Shared counter for mark(); each call takes its current value and then increments it.
	 */
	public static int tmpKeySeq = 0;

	/**
	 * The inner lock on DocumentData.class is what serializes access to the static counter: the
	 * method-level lock only guards this instance, so two different instances marked at the same
	 * time could otherwise read the same counter value.
	 */
	synchronized public void mark() {
		synchronized (DocumentData.class) {
			tmpKey = tmpKeySeq++;
		}
	}

	/**
	 * Written as SHEET_COUNT in the datalist; an unforced copy takes it only when the source value
	 * is above zero.
	 */
	public int sheetNumber;

	public int sheetCount;

	// this doc key is used even in the case which
	// is not in db
	public int docKey = -1;

	/**
	 * -1 when unset; setField under key 57 parses it from any value's string form.
	 */
	public int fmtKey;

	public String fmtDescr;

	/**
	 * When null, getRavaData fills it with the format descriptions of the non-primary files in
	 * files.
	 */
	public String[] secondaryFiles;

	public int typeKey;

	public boolean autoRev;

	public String typeShort;

	/**
	 * Type path from the root to the leaf: getOldDatalist uses the last element as the type
	 * description and joins all elements with backslashes for DRWTYPE_FULLPATH.
	 */
	public String[] typeName; // tree

	public int statusLevel;

	public String statusName;

	public String statusDescr;

	/**
	 * statusNames, statusLongs, statusBys and statusDates are read by the same index in
	 * getHistoryRavaData, getOldDatalist and toDebug, so entry i of each describes the same status
	 * step.
	 */
	public String[] statusNames;

	public String[] statusLongs;

	public UserInfo[] statusBys;

	public RavaDate[] statusDates;

	public RavaDate statusDate;

	// fields for status promote
	// user in select field in Promote dialog
	// status description for promoting
	public String[] promoteStatusNames;

	public String[] promoteStatusDescr;

	// statues show if check box is clicked or not
	// array[i][0] = true, if promote checkbox is clicked for the component i
	// array[i][1] = true, if sign checkbox is clicked for the component i
	public String promoteStatuses[][];

	// fields for status demote
	// user in select field in Demote dialog
	// status description for demoting
	public String[] demoteStatusNames;

	public String[] demoteStatusDescr;

	// statues show if check box is clicked or not
	public String demoteStatuses[][];

	public UserInfo statusBy;

	/**
	 * Limits how many origStatusNames entries getOldDatalist writes: with a level of 2 and three
	 * names, only the first two are written.
	 */
	public int origStatusLevel;

	public String[] origStatusNames;

	public UserInfo[] origStatusBys;

	public RavaDate[] origStatusDates;

	public EventDef[] events;

	public String docID;

	public String docRev;

	public String description;

	public String origFile;

	public String origin;

	public String reference;

	public String origID;

	public String origRev;

	public String prevRev;

	public RavaDate revDate;

	public String revDesc;

	public UserInfo revBy;

	// -1 = not given
	// positive value is total revision count
	public int totalRevCount = -1;

	// -1 = not given
	// positive value is order number from 1 to N
	public int revOrder = -1;

	// just warning to text
	public String revOrderWarning;

	/**
	 * Written as NOOF_MODS; clearRevisionData and clearTemplate reset it to -1, which getRavaData
	 * then exports as an empty integer.
	 */
	public int revNoChg;

	public RavaDate createdDate;

	public RavaDate changedDate;

	public UserInfo changedBy;

	/**
	 * Tri-state: getOldDatalist writes LATEST_REV as "1" for true, "0" for false and an empty
	 * value for null.
	 */
	public Boolean revLatest;

	public String[] customLabels;

	public String[] customTBNames;

	/**
	 * Values for the custom fields, aligned by index with customTBNames and customLabels.
	 */
	public Object[] customValues;

	/**
	 * May be shorter than the other custom arrays; getCustomSearchField returns null past its end.
	 */
	public CustomSearchField[] customDefinitions;

	/**
	 * feedbackUsers, feedbackDates, feedbackTexts and feedbackKeys are parallel; getOldFeedback
	 * reads dates and users at each text's index.
	 */
	public UserInfo[] feedbackUsers;

	public RavaDate[] feedbackDates;

	public String[] feedbackTexts;

	public int[] feedbackKeys;

	public UserInfo author;

	/**
	 * Paired by index with additionalDataValues and written to the datalist as raw name/value
	 * lines.
	 */
	public String[] additionalDataNames;

	public String[] additionalDataValues;

	/**
	 * Paired by index with privGroupAdd and written as _PRIVGROUPIN1/_PRIVGROUPADD1, and so on,
	 * numbered from 1.
	 */
	public String[] privGroupIn;

	public String[] privGroupAdd;

	public String plotHeight;

	public String plotWidth;

	public String tmpID;

	public UserInfo lockBy;

	public RavaDate lockDate;

	public String workFile;

	/**
	 * The document's files; addFile creates the group on first use, while setServerFile and
	 * setClientFile replace it.
	 */
	public RavaFileGroup files;

	/**
	 * Transient, so it is not serialized and is null in a deserialized copy until setStreamModule
	 * is called again.
	 */
	private transient StreamModule sm;

	public String canDoList;

	public String userGroupList;

	public String privGroupList;

	/**
	 * Line separator that ends every datalist line and every feedback header.
	 */
	public static String fs = System.getProperty("line.separator");

	public int preferredFmt = -1;

	public List preferredFiles;

	public boolean setPreferredFormat = false;

	public Boolean deleteWorkFile;

	public ClassData classData;

	public int state;

	/**
	 * Vector of path strings, created on the first addFileToDelete; copyFilesToDelete shares the
	 * same Vector rather than copying it.
	 */
	public Vector filesToDelete;

	/**
	 * Integer keys added by addKeyToUpdate, with duplicates kept.
	 */
	public Vector keysToUpdate;

	// if true - then ask user interface to confirm file deletion
	public Boolean askFilesToDelete;

	/**
	 * Transient, like secondaryLocations below, so neither survives serialization.
	 */
	public transient String location;

	public transient String[] secondaryLocations;

	public int oldDocKey = -1;

	/**
	 * Set only through setField with the name "event", which maps the value with
	 * DMSConstants.getEvent.
	 */
	public int event;

	public boolean include = false;

	public Map<String, String> operationParameters;

	public String operationChoiceMessage;

	public String operationSuccessMessage;

	public String latestOperationSuccessMessage;

	public String operationFailureMessage;

	public Boolean released;

	public Boolean latestReleased;

	public String[] belongToFoldersDescr;

	public String[] belongToFoldersId;

	public String[] childsDescr;

	public String[] childsId;

	public String anyField;

	public Boolean feedback;

	/**
	 * Filled when setRavaDataValue receives a nested record named "links"; getRavaData appends it
	 * whenever it is set.
	 */
	public RavaRavaDataData temporaryLinksStorage;

	/**
	 * Filled from a nested "Added Childs" record or by setField key 42, which appends one DocKey
	 * row per call.
	 */
	public RavaRavaDataData updatedChilds;

	public RavaRavaDataData removedChilds;

	public RavaRavaDataData updatedParents;

	public RavaRavaDataData removedParents;

	public Boolean hasChildren;

	public Boolean hasParents;

	public int isLinkFrom = -1;

	public int isLinkTo = -1;

	public int originChangeKey = -1;

	public RavaDate originChangeTime = null;

	public int originDocKey = -1;

	/**
	 * Created on the first setTransientVariable; copyDocumentData shares it by reference.
	 */
	private RavaRavaDataData transientVariables;

	// operating environment configuration level fields
	private int fileLocation = RavaFileGroup.FILE_LOCATION;

	public int queueSequence = -1;

	public int thumbnailKey = -1;

	public String thumbnailFile = null;

	public byte[] thumbnailData = null;

	/**
	 * Transient, so a deserialized copy starts with false.
	 */
	public transient boolean linksFilled = false;

	public Kuitti kuitti;

	public boolean leaveFiles = false;

	public String lockedDocRev = null;

	public Boolean isBaseline = false;

	public Boolean favorite = null;

	public Boolean thisRevLocked = false;

	/**
	 * Starts with every key at -1 and autoRev true; custom arrays stay null until addCustom or
	 * setField creates them.
	 */
	public DocumentData(int docKey) {
		super();
		this.docKey = docKey;
		this.fmtKey = -1;
		this.fmtDescr = null;
		this.typeKey = -1;
		this.autoRev = true;
		this.typeName = null;
		this.statusName = null;
		this.docID = null;
		this.description = null;
		this.docRev = null;
		customLabels = null;
		customTBNames = null;
		customValues = null;
	}

	public DocumentData() {
		this(-1);
	}

	/**
	 * Forced copy, so every field copyDocumentData lists is taken from doc, nulls included, and
	 * arrays and collections are shared rather than cloned. Fields it does not list, such as
	 * typeShort, totalRevCount and fileLocation (copyLocation is false here), keep their initial
	 * values.
	 */
	public DocumentData(DocumentData doc) {
		super();
		copyDocumentData(doc);
	}

	/**
	 * Each nested RavaRavaDataData under rrdd becomes one DocumentData, read with
	 * readUnknownAsCustom false, and the result keeps the iterator's order.
	 */
	public static DocumentData[] getDocumentDatas(RavaRavaDataData rrdd) {
		Vector v = new Vector();
		Iterator iter = rrdd.getRavaRavaDataDataNames();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			RavaRavaDataData obj = (RavaRavaDataData) rrdd.get(name);
			v.add(new DocumentData(obj));
		}
		DocumentData[] ret = new DocumentData[v.size()];
		for (int i = 0; i < v.size(); i++) {
			ret[i] = (DocumentData) v.elementAt(i);
		}
		return ret;
	}

	public DocumentData(RavaRavaDataData rrdd) {
		this(rrdd, false);
	}

	/**
	 * With readUnknownAsCustom true, names that DMSConstants.getField does not recognize are
	 * stored as custom fields instead of being dropped.
	 */
	public DocumentData(RavaRavaDataData rrdd, boolean readUnknownAsCustom) {
		super();
		setRavaData(rrdd, readUnknownAsCustom);
	}

	public void copyDocumentData(DocumentData doc) {
		copyDocumentData(doc, true);
	}

	/**
	 * Forced fields are written into both this object and doc first, so the comparison below sees
	 * equal values for them. Then every non-empty field of doc.getRavaData() is compared by its
	 * string form with this object's value. A differing field is copied from doc when
	 * fieldsAllowedToChange names it. Otherwise an exception is thrown when fieldsForcedToChange
	 * is given but does not name it. With fieldsAllowedToChange null, no comparison is done.
	 */
	public DocumentData copyDocumentData(DocumentData doc,
			Map<String, String> fieldsAllowedToChange,
			Map<String, String> fieldsForcedToChange) throws Exception {
		if (fieldsForcedToChange != null) {
			for (String name : fieldsForcedToChange.keySet()) {
				// readUnknownAsCustom is true here, so forced names that DMSConstants does not
				// know become custom fields.
				setField(name, fieldsForcedToChange.get(name), true);
				doc.setField(name,
						fieldsForcedToChange.get(name), true);
			}
		}
		Iterator<RavaData> iter;
		if (fieldsAllowedToChange != null
				&& (iter = doc.getRavaData().iterator()) != null) {
			while (iter.hasNext()) {
				RavaData rd = iter.next();
				String s1 = null;
				String s2 = null;
				if (!rd.isEmpty()) {
					s1 = rd.getSearchValue();
					if (s1 != null
							&& RavaIntegerData.class.isAssignableFrom(s1
									.getClass()) && s1.equals("-1")) {
						s1 = null;
					}
					// "" + null gives the text "null": with doc's DocID "A1" and this DocID null,
					// s2 is "null" and the field counts as a mismatch.
					s2 = "" + this.getFieldFast(rd.getName());
					if ((s1 != null && !s1.equals(s2))
							&& (rd.getName() != "Typetree")
							&& (rd.getName() != "ThisRevLocked")
							&& (rd.getName() != "RevNoChg")) {
						if (fieldsAllowedToChange.get(rd.getName()) == null) {
							if (fieldsForcedToChange != null
									&& fieldsForcedToChange.get(rd.getName()) == null) {
								throw new Exception("Mismatch field '"
										+ rd.getName() + "' given value:" + s1
										+ " and old value:" + s2);
							}
						} else {
							// Copies doc's own value, not the string form, through setField
							// without the custom fallback.
							setField(rd.getName(), doc
									.getFieldFast(rd.getName()));
						}
					}
				}
			}
		}

		return this;
	}

	/**
	 * Same as the three-argument form, with fileLocation not copied.
	 */
	public DocumentData copyDocumentData(DocumentData doc, boolean force) {
		return copyDocumentData(doc, force, false);
	}

	/**
	 * With force, every listed field is overwritten, nulls and -1 included. Without force, only
	 * set values are taken: most ints when above zero, origStatusLevel and revNoChg when zero or
	 * more, objects when not null. For example, doc.docKey -1 with force false keeps this docKey.
	 * All values are assigned by reference.
	 */
	public DocumentData copyDocumentData(DocumentData doc, boolean force,
			boolean copyLocation) {
		if (force || doc.sheetNumber > 0) {
			sheetNumber = doc.sheetNumber;
		}
		if (force || doc.docKey > 0) {
			docKey = doc.docKey;
		}
		if (force || doc.oldDocKey > 0) {
			oldDocKey = doc.oldDocKey;
		}
		if (force || doc.fmtKey > 0) {
			fmtKey = doc.fmtKey;
		}
		if (force || doc.fmtDescr != null) {
			fmtDescr = doc.fmtDescr;
		}
		if (force || doc.typeKey > 0) {
			typeKey = doc.typeKey;
		}
		// A primitive boolean has no unset marker, so autoRev is only taken on a forced copy.
		if (force) {
			autoRev = doc.autoRev;
		}
		if (force || (doc.typeName != null && doc.typeName.length > 0)) {
			typeName = doc.typeName;
		}
		if (force || doc.statusLevel > 0) {
			statusLevel = doc.statusLevel;
		}
		if (force || doc.statusName != null) {
			statusName = doc.statusName;
		}
		if (force || doc.statusDescr != null) {
			statusDescr = doc.statusDescr;
		}
		if (force || doc.statusNames != null) {
			statusNames = doc.statusNames;
		}
		if (force || doc.statusLongs != null) {
			statusLongs = doc.statusLongs;
		}
		if (force || doc.statusBys != null) {
			statusBys = doc.statusBys;
		}
		if (force || doc.statusDate != null) {
			statusDate = doc.statusDate;
		}
		if (force || doc.statusDates != null) {
			statusDates = doc.statusDates;
		}
		if (force || doc.statusBy != null) {
			statusBy = doc.statusBy;
		}
		if (force || doc.origStatusLevel >= 0) {
			origStatusLevel = doc.origStatusLevel;
		}
		if (force || doc.origStatusNames != null) {
			origStatusNames = doc.origStatusNames;
		}
		if (force || doc.origStatusBys != null) {
			origStatusBys = doc.origStatusBys;
		}
		if (force || doc.origStatusDates != null) {
			origStatusDates = doc.origStatusDates;
		}
		if (force || doc.docID != null) {
			docID = doc.docID;
		}
		if (force || doc.docRev != null) {
			docRev = doc.docRev;
		}
		if (force || doc.description != null) {
			description = doc.description;
		}
		if (force || doc.origin != null) {
			origin = doc.origin;
		}
		if (force || doc.reference != null) {
			reference = doc.reference;
		}
		if (force || doc.origID != null) {
			origID = doc.origID;
		}
		if (force || doc.origRev != null) {
			origRev = doc.origRev;
		}
		if (force || doc.prevRev != null) {
			prevRev = doc.prevRev;
		}
		if (force || doc.revDate != null) {
			revDate = doc.revDate;
		}
		if (force || doc.revDesc != null) {
			revDesc = doc.revDesc;
		}
		if (force || doc.revBy != null) {
			revBy = doc.revBy;
		}
		if (force || doc.revNoChg >= 0) {
			revNoChg = doc.revNoChg;
		}
		if (force || doc.revLatest != null) {
			revLatest = doc.revLatest;
		}
		if (force || doc.event > 0) {
			event = doc.event;
		}
		if (force || doc.filesToDelete != null) {
			filesToDelete = doc.filesToDelete;
		}
		if (force || doc.askFilesToDelete != null) {
			askFilesToDelete = doc.askFilesToDelete;
		}
		if (force || doc.thumbnailKey > 0) {
			thumbnailKey = doc.thumbnailKey;
		}
		if (force || doc.thumbnailFile != null) {
			thumbnailFile = doc.thumbnailFile;
		}
		if (force || doc.thumbnailData != null) {
			thumbnailData = doc.thumbnailData;
		}
		// The check reads this object's leaveFiles, not doc's: an unforced copy only changes the
		// flag when it is already true here, so it can clear the flag but cannot set it.
		if (force || this.leaveFiles) {
			this.leaveFiles = doc.leaveFiles;
		}

		// Unforced, custom fields are merged entry by entry rather than replaced; see
		// copyCustomData.
		copyCustomData(doc, force);

		if (force || doc.feedbackUsers != null) {
			feedbackUsers = doc.feedbackUsers;
		}
		if (force || doc.feedbackDates != null) {
			feedbackDates = doc.feedbackDates;
		}
		if (force || doc.feedbackTexts != null) {
			feedbackTexts = doc.feedbackTexts;
		}
		if (force || doc.feedbackKeys != null) {
			feedbackKeys = doc.feedbackKeys;
		}
		if (force || doc.author != null) {
			author = doc.author;
		}
		if (force || doc.additionalDataNames != null) {
			additionalDataNames = doc.additionalDataNames;
		}
		if (force || doc.additionalDataValues != null) {
			additionalDataValues = doc.additionalDataValues;
		}
		if (force || doc.privGroupIn != null) {
			privGroupIn = doc.privGroupIn;
		}
		if (force || doc.privGroupAdd != null) {
			privGroupAdd = doc.privGroupAdd;
		}
		if (force || doc.plotHeight != null) {
			plotHeight = doc.plotHeight;
		}
		if (force || doc.plotWidth != null) {
			plotWidth = doc.plotWidth;
		}
		if (force || doc.tmpID != null) {
			tmpID = doc.tmpID;
		}
		if (force || doc.lockBy != null) {
			lockBy = doc.lockBy;
		}
		if (force || doc.lockDate != null) {
			lockDate = doc.lockDate;
		}
		if (force || doc.workFile != null) {
			workFile = doc.workFile;
		}
		if (force || doc.deleteWorkFile != null) {
			deleteWorkFile = doc.deleteWorkFile;
		}
		// Unforced, doc's file group is kept and its empty parts are filled from this object's
		// group, through copyFiles.
		if (force) {
			files = doc.files;
		} else if (doc.files != null) {
			files = copyFiles(files, doc.files);
		}
		if (force || doc.canDoList != null) {
			canDoList = doc.canDoList;
		}
		if (force || doc.userGroupList != null) {
			userGroupList = doc.userGroupList;
		}
		if (force || doc.privGroupList != null) {
			privGroupList = doc.privGroupList;
		}
		if (force || doc.classData != null) {
			classData = doc.classData;
		}
		if (force || doc.origFile != null) {
			origFile = doc.origFile;
		}
		if (force || doc.createdDate != null) {
			createdDate = doc.createdDate;
		}
		if (force || doc.changedDate != null) {
			changedDate = doc.changedDate;
		}
		if (force || doc.changedBy != null) {
			changedBy = doc.changedBy;
		}
		if (force || doc.belongToFoldersId != null) {
			belongToFoldersId = doc.belongToFoldersId;
		}
		copyLinks(doc, force);
		// The location is copied only when copyLocation is requested, and then, unless forced,
		// only when doc's location is not RavaFileGroup.NONE.
		if (copyLocation && (force || doc.fileLocation != RavaFileGroup.NONE)) {
			fileLocation = doc.fileLocation;
		}
		if (force || doc.transientVariables != null) {
			transientVariables = doc.transientVariables;
		}
		if (force || doc.isLinkFrom > 0) {
			isLinkFrom = doc.isLinkFrom;
		}
		if (force || doc.isLinkTo > 0) {
			isLinkTo = doc.isLinkTo;
		}
		if (force || doc.queueSequence > 0) {
			queueSequence = doc.queueSequence;
		}
		if ((force || doc.originChangeKey > 0)) {
			originChangeKey = doc.originChangeKey;
		}
		if ((force || doc.originChangeTime != null)) {
			originChangeTime = doc.originChangeTime;
		}
		if (force || doc.originDocKey > 0) {
			originDocKey = doc.originDocKey;
		}

		if (force || doc.operationParameters != null) {
			operationParameters = doc.operationParameters;
		}
		if (force || doc.released != null) {
			released = doc.released;
		}
		if (force || doc.latestReleased != null) {
			latestReleased = doc.latestReleased;
		}
		if (force || doc.favorite != null) {
			favorite = doc.favorite;
		}

		return this;
	}

	/**
	 * Copies the four child and parent change sets and the temporary links by reference, with the
	 * same force rule as copyDocumentData.
	 */
	public void copyLinks(DocumentData doc, boolean force) {
		if (force || doc.updatedChilds != null) {
			updatedChilds = doc.updatedChilds;
		}
		if (force || doc.removedChilds != null) {
			removedChilds = doc.removedChilds;
		}
		if (force || doc.updatedParents != null) {
			updatedParents = doc.updatedParents;
		}
		if (force || doc.removedParents != null) {
			removedParents = doc.removedParents;
		}
		if (force || doc.temporaryLinksStorage != null) {
			temporaryLinksStorage = doc.temporaryLinksStorage;
		}
	}

	/**
	 * The new group wins: when both exist, rfgNew is filled in place from rfgOld with
	 * fillEmptyUsing and then returned; when either is null, the other is returned unchanged.
	 */
	private static RavaFileGroup copyFiles(RavaFileGroup rfgOld,
			RavaFileGroup rfgNew) {
		if (rfgOld == null) {
			return rfgNew;

		} else if (rfgNew == null) {
			return rfgOld;

		} else {
			rfgNew.fillEmptyUsing(rfgOld);
		}
		return rfgNew;
	}

	/**
	 * Returns true only when no children were removed and the old and new updatedChilds contain
	 * the same set of "DocID.DocRev" keys, compared in both directions. Duplicates are not
	 * counted, so old [A.1, A.1] and new [A.1] match. The reason is printed to standard output.
	 */
	public boolean areLinksMatching(DocumentData ddOld) throws Exception {
		String message = "areLinksMatching? - YES - old and new children are matching";
		boolean ret = true;
		if (ddOld == null) {
			message = "areLinksMatching? - NO - because old dd is null";
			ret = false;

		} else {
			boolean anyOld = ddOld.updatedChilds != null
					&& ddOld.updatedChilds.size() > 0;
			boolean anyNew = updatedChilds != null
					&& updatedChilds.size() > 0;
			boolean anyRemoved = removedChilds != null
					&& removedChilds.size() > 0;
			// A removedChilds whose only content is an empty "CategoryToRemove1" record does not
			// count as a removal.
			if (anyRemoved
					&& removedChilds.getRRDD("CategoryToRemove1") != null
					&& removedChilds.getRRDD("CategoryToRemove1").size() == 0) {
				anyRemoved = false;
			}

			// in case there is any deleted, then no way to match
			if (anyRemoved) {
				message = "areLinksMatching? - NO - because there are removed children";
				ret = false;

				// nothing old or new, then everything ok
			} else if (!anyOld && !anyNew) {
				message = "areLinksMatching? - YES - because there are no old or new children";
				ret = true;

				// nothing old, but anything new, then no way to match
			} else if (!anyOld && anyNew) {
				message = "areLinksMatching? - NO - because there are no old but are some new children";
				ret = false;

				// any old removed
			} else if (anyOld && !anyNew) {
				message = "areLinksMatching? - NO - because the old children were removed";
				ret = false;

				// so then, anyOld && anyNew
			} else {
				// first check that all old ones are included on new
				java.util.List<RavaRavaDataData> rrdds;
				rrdds = ddOld.updatedChilds.getRRDDs();
				Iterator<RavaRavaDataData> iter = rrdds.iterator();
				// The loop condition includes ret, so checking stops at the first old child that
				// is missing. Old [A.1, B.2] against new [A.1] ends with "old child B.2 was
				// removed".
				while (iter.hasNext() && ret) {
					RavaRavaDataData rrddOld = iter.next();
					// A missing ID or revision becomes the text "null", so two children that both
					// lack them produce the same key and match each other.
					String sOld = "" + rrddOld.fuzzyGetSearchValue("DocID")
							+ "." + rrddOld.fuzzyGetSearchValue("DocRev");
					boolean exist = false;
					java.util.List<RavaRavaDataData> rrddsNew;
					rrddsNew = updatedChilds.getRRDDs();
					Iterator<RavaRavaDataData> iterNew = rrddsNew.iterator();
					while (iterNew.hasNext()) {
						RavaRavaDataData rrddNew = iterNew.next();
						String sNew = "" + rrddNew.fuzzyGetSearchValue("DocID")
								+ "." + rrddNew.fuzzyGetSearchValue("DocRev");
						if (sNew.equals(sOld)) {
							exist = true;
						}
					}
					if (!exist) {
						message = "areLinksMatching? - NO - because old child "
								+ sOld + " was removed";
						ret = false;
					}
				}

				// check that all new ones also included in old
				iter = updatedChilds.getRRDDs().iterator();
				while (iter.hasNext() && ret) {
					RavaRavaDataData rrddNew = iter.next();
					String sNew = "" + rrddNew.fuzzyGetSearchValue("DocID")
							+ "." + rrddNew.fuzzyGetSearchValue("DocRev");

					boolean exist = false;
					java.util.List<RavaRavaDataData> rrddsOld;
					rrddsOld = ddOld.updatedChilds.getRRDDs();
					Iterator<RavaRavaDataData> iterOld = rrddsOld.iterator();
					while (iterOld.hasNext()) {
						RavaRavaDataData rrddOld = iterOld.next();
						String sOld = "" + rrddOld.fuzzyGetSearchValue("DocID")
								+ "." + rrddOld.fuzzyGetSearchValue("DocRev");
						if (sNew.equals(sOld)) {
							exist = true;
						}
					}
					if (!exist) {
						message = "areLinksMatching? - NO - because new child "
								+ sNew + " was added";
						ret = false;
					}
				}
			}
		}
		System.out.println("MESSAGE " + message);
		return ret;
	}

	/**
	 * Guards the possibly shorter customDefinitions array by returning null past its end or when
	 * it is null.
	 */
	private static CustomSearchField getCustomSearchField(
			CustomSearchField[] csfa, int i) {
		if (csfa != null && i < csfa.length) {
			return csfa[i];
		}
		return null;
	}

	// drops custom fields whose TB name and label are both empty
	public void removeAllEmptyNameCustomFields() {
		// Works only when both name arrays are non-null, non-empty and of equal length; otherwise
		// nothing changes. An entry is kept if either its TB name or its label is non-empty.
		List<String> cleanCustomTBNames = new ArrayList();
		List<String> cleanCustomLabels = new ArrayList();
		int length = 0;
		if (customTBNames != null && customLabels != null
				&& customTBNames.length > 0 && customLabels.length > 0
				&& customTBNames.length == customLabels.length) {

			length = customTBNames.length;
			for (int i = 0; i < length; i++) {
				if ((customTBNames[i] != null && !customTBNames[i].isEmpty())
						|| (customLabels[i] != null && !customLabels[i]
								.isEmpty())) {
					cleanCustomTBNames.add(customTBNames[i]);
					cleanCustomLabels.add(customLabels[i]);
				}
			}

			customTBNames = cleanCustomTBNames.toArray(new String[cleanCustomTBNames.size()]);
			customLabels = cleanCustomLabels.toArray(new String[cleanCustomLabels.size()]);
		}
	}

	/**
	 * Forced, all four custom arrays are replaced by doc's. Unforced and with doc.customValues
	 * set, the result is every entry of doc followed by each entry of this object that does not
	 * match any doc entry, so doc's value wins on a clash. With doc.customValues null, nothing
	 * changes.
	 */
	public void copyCustomData(DocumentData doc, boolean force) {
		if (force) {
			customLabels = doc.customLabels;
			customTBNames = doc.customTBNames;
			customValues = doc.customValues;
			customDefinitions = doc.customDefinitions;

		} else if (doc.customValues != null) {
			Vector vNew = new Vector();
			Vector v = new Vector();

			// add all from doc, which contains the both
			for (int i = 0; i < doc.customValues.length; i++) {
				// Reads doc.customTBNames and doc.customLabels at each index of doc.customValues,
				// so when they are set they must be at least as long as it.
				Object[] sa = new Object[] {
						doc.customTBNames != null ? doc.customTBNames[i]
								: null,
						doc.customLabels != null ? doc.customLabels[i] : null,
						doc.customValues != null ? doc.customValues[i] : null,
						getCustomSearchField(doc.customDefinitions, i), };
				v.add(sa);
				vNew.add(sa);
			}
			// only add customs from 'this', which isn't earlier added
			for (int i = 0; customValues != null && i < customValues.length; i++) {
				Object[] sa = new Object[] {
						customTBNames != null ? customTBNames[i] : null,
						customLabels != null ? customLabels[i] : null,
						customValues != null ? customValues[i] : null,
						getCustomSearchField(customDefinitions, i), };
				// check that it is not earlier
				boolean found = false;
				// Compares only against doc's entries in vNew. Two entries of this object that
				// match each other both survive.
				for (int j = 0; j < vNew.size(); j++) {
					Object[] saNew = ((Object[]) vNew.elementAt(j));
					String s;
					String saNew0 = null;
					String saNew1 = null;
					// A "custom_" prefix on doc's names is stripped before comparing, whatever its
					// case: doc TB name "Custom_Color" and this TB name "color" match, and this
					// entry is dropped.
					if (saNew[0] != null) {
						s = "" + saNew[0];
						saNew0 = (s.toLowerCase().startsWith("custom_")) ? s
								.substring("custom_".length()) : s;
					}
					if (saNew[1] != null) {
						s = "" + saNew[1];
						saNew1 = (s.toLowerCase().startsWith("custom_")) ? s
								.substring("custom_".length()) : s;
					}
					if (sa[0] != null && saNew[0] != null
							&& ((String) sa[0]).equalsIgnoreCase((String) saNew[0])) {
						found = true;
					}
					if (sa[1] != null && saNew[1] != null
							&& ((String) sa[1]).equalsIgnoreCase((String) saNew[1])) {
						found = true;
					}
					if (saNew0 != null && sa[0] != null
							&& ((String) sa[0]).equalsIgnoreCase(saNew0)) {
						found = true;
					}
					if (saNew1 != null && sa[1] != null
							&& ((String) sa[1]).equalsIgnoreCase(saNew1)) {
						found = true;
					}
					// This object's label is also compared with doc's TB name, so an entry
					// labelled "Weight" clashes with a doc entry whose TB name is "weight".
					if (sa[1] != null && saNew[0] != null
							&& ((String) sa[1]).equalsIgnoreCase((String) saNew[0])) {
						found = true;
					}

				}
				if (!found) {
					v.add(sa);
				}
			}

			// The four arrays are rebuilt at the merged size, and customDefinitions is created
			// even if neither side had definitions.
			customLabels = new String[v.size()];
			customTBNames = new String[v.size()];
			customValues = new Object[v.size()];
			customDefinitions = new CustomSearchField[v.size()];
			for (int i = 0; i < v.size(); i++) {
				Object[] sa = ((Object[]) v.elementAt(i));
				customTBNames[i] = (String) sa[0];
				customLabels[i] = (String) sa[1];
				customValues[i] = sa[2];
				customDefinitions[i] = (CustomSearchField) sa[3];
			}
		}
	}

	/**
	 * Matches name case-insensitively against each label or TB name, looping only up to the
	 * shorter of the two arrays; null entries never match. One hit returns its value unchanged,
	 * several return a String array, and none returns "*", not null.
	 */
	public Object getCustom(String name) {
		Vector ret = new Vector();
		for (int x = 0; customLabels != null && x < customLabels.length
				&& customTBNames != null && x < customTBNames.length; x++) {
			if (name.equalsIgnoreCase(customLabels[x])
					|| name.equalsIgnoreCase(customTBNames[x])) {
				ret.add(customValues[x]);
			}
		}
		if (ret.size() == 1) {
			return ret.get(0);
		}
		if (ret.size() > 1) {
			return StringArrayTools.VectorToStringArray(ret);
		}
		return "*";
	}

	/**
	 * Looks for an existing entry by TB name and then by label, trying both tbName and name
	 * against each. The first hit has only its value replaced, and its names stay. Otherwise all
	 * three arrays grow by one, with the TB name falling back to name when tbName is null.
	 * customDefinitions is not extended.
	 */
	public void addCustom(String tbName, String name, Object value) {
		if (customTBNames == null) {
			customLabels = new String[0];
			customTBNames = new String[0];
			customValues = new Object[0];
		}
		// The code expects customValues to be non-null whenever customTBNames is, since the loop
		// below reads its length.
		if (customLabels == null) {
			customLabels = new String[customTBNames.length];
		}
		// overwrite old one
		int index = -1;
		for (int j = 0; index < 0 && j < customValues.length; j++) {
			if (customTBNames != null && customTBNames[j] != null) {
				if (tbName != null && customTBNames[j].equalsIgnoreCase(tbName)) {
					index = j;
				} else if (name != null
						&& customTBNames[j].equalsIgnoreCase(name)) {
					index = j;
				}
			}
			if (index < 0 && customLabels[j] != null) {
				if (name != null && customLabels[j].equalsIgnoreCase(name)) {
					index = j;
				} else if (tbName != null
						&& customLabels[j].equalsIgnoreCase(tbName)) {
					index = j;
				}
			}
		}

		if (index >= 0) {
			customValues[index] = value;
		} else {
			String[] customNamesTmp = new String[customLabels.length + 1];
			String[] customTBNamesTmp = new String[customTBNames.length + 1];
			Object[] customValuesTmp = new Object[customValues.length + 1];
			System.arraycopy(customLabels, 0, customNamesTmp, 0,
					customLabels.length);
			System.arraycopy(customTBNames, 0, customTBNamesTmp, 0,
					customTBNames.length);
			System.arraycopy(customValues, 0, customValuesTmp, 0,
					customValues.length);
			if (name != null) {
				customNamesTmp[customLabels.length] = name;
			}
			if (tbName != null) {
				customTBNamesTmp[customTBNames.length] = tbName;
			} else {
				customTBNamesTmp[customTBNames.length] = name;
			}
			customValuesTmp[customValues.length] = value;
			customLabels = customNamesTmp;
			customTBNames = customTBNamesTmp;
			customValues = customValuesTmp;
		}
	}

	/**
	 * Starts as a document known only by its ID, with every key at -1 and autoRev true.
	 */
	public DocumentData(String docID) {
		super();
		this.docID = docID;
		this.docKey = -1;
		this.fmtKey = -1;
		this.typeKey = -1;
		this.autoRev = true;
		this.typeName = null;
		this.statusName = null;
		this.description = null;
		this.docRev = null;
		customLabels = null;
		customTBNames = null;
		customValues = null;
	}

	/**
	 * Unlike the other constructors, autoRev keeps the default false and customLabels stays null,
	 * so entries are matched only by TB name until labels are added.
	 */
	public DocumentData(int fmtKey, int typeKey, String description,
			String[] customTBNames, String[] customValues) {
		super();
		this.fmtKey = fmtKey;
		this.typeKey = typeKey;
		this.description = description;
		this.customTBNames = customTBNames;
		this.customValues = customValues;
		this.docKey = -1;
	}

	/**
	 * Returns an empty string.
	 */
	public String getOldDatalistLocation() {
		return "";
	}

	public String getOldDatalist() {
		return getOldDatalist(null);
	}

	/**
	 * Builds "NAME value" lines in this order: fixed fields, optional feedback file, status
	 * history, original status history, custom fields, extra-table columns, additional data and
	 * privilege groups. Names are upper-cased by addToOldDatalist. When feedbackFile is given, the
	 * feedback text is written to it, and failures there are swallowed.
	 */
	public String getOldDatalist(java.io.File feedbackFile) {
		StringBuffer sb = new StringBuffer();

		int sheets = this.sheetNumber;
		String typeDescr = null;
		if (typeName != null && typeName.length > 0) {
			typeDescr = typeName[typeName.length - 1];
		}
		StringBuffer fullTypePath = null;
		// Example: typeName ["A", "B", "C"] gives DRWTYPE_FULLPATH "A\B\C", and both DRWTYPE_SHORT
		// and DRWTYPE_LONG are "C".
		if (typeName != null && typeName.length > 0) {
			fullTypePath = new StringBuffer(typeName[0]);
			for (int i = 1; i < typeName.length; i++) {
				fullTypePath.append("\\" + typeName[i]);
			}
		}

		// ID and revision are each written under two names, DOC_ and DRW_, with the same values.
		addToOldDatalist(sb, "DOC_ID", docID);
		addToOldDatalist(sb, "DOC_REV", docRev);
		addToOldDatalist(sb, "DRW_ID", docID);
		addToOldDatalist(sb, "DRW_REV", docRev);

		addToOldDatalist(sb, "ORIGIN", this.origin);

		if (author != null) {
			addToOldDatalist(sb, "AUTHOR", author.userInitials);
			addToOldDatalist(sb, "AUTHOR_LONG", author.userFullname);
		}

		addToOldDatalist(sb, "DESC", description);
		addToOldDatalist(sb, "SHEET_COUNT", Integer.toString(sheets));
		addToOldDatalist(sb, "FORMAT", fmtDescr);
		addToOldDatalist(sb, "CSTATUS_SHORT", this.statusName);
		addToOldDatalist(sb, "CSTATUS_LONG", this.statusDescr);
		if (statusBy != null) {
			addToOldDatalist(sb, "CSTATUS_BY", statusBy.userInitials);
			addToOldDatalist(sb, "CSTATUS_BY_LONG", statusBy.userFullname);
		}
		// The single statusDate is preferred; without it, the last entry of statusDates is used.
		if (statusDate != null) {
			addToOldDatalist(sb, "CSTATUS_DATE", dateData(statusDate));
		} else if (statusDates != null && statusDates.length > 0) {
			addToOldDatalist(sb, "CSTATUS_DATE",
					dateData(statusDates[statusDates.length - 1]));
		}
		addToOldDatalist(sb, "_DRWSTATUS", statusName);
		addToOldDatalist(sb, "_CABSLEVEL", Integer.toString(this.statusLevel));
		addToOldDatalist(sb, "DRWTYPE_SHORT", typeDescr);
		addToOldDatalist(sb, "DRWTYPE_LONG", typeDescr);

		addToOldDatalist(sb, "DRWTYPE_FULLPATH", (fullTypePath != null ? fullTypePath
				.toString()
				: ""));
		addToOldDatalist(sb, "PROJECT", "");
		addToOldDatalist(sb, "SUBPROJECT", "");

		addToOldDatalist(sb, "REFERENCE", this.reference);
		addToOldDatalist(sb, "ORIGINAL_ID", this.origID);
		addToOldDatalist(sb, "ORIGINAL_REV", this.origRev);
		addToOldDatalist(sb, "REV_DATE", dateData(revDate));
		// Newlines in the description become tabs, so the entry stays on one datalist line.
		addToOldDatalist(sb, "REV_DESC", StringTools.replaceNewLinesWith(
				this.revDesc, "\t"));
		if (this.revBy != null) {
			addToOldDatalist(sb, "MOD_BY", this.revBy.userInitials);
			addToOldDatalist(sb, "MOD_BYLONG", this.revBy.userFullname);
		}
		addToOldDatalist(sb, "CHANGED_DATE", dateData(changedDate));
		addToOldDatalist(sb, "CREATED_DATE", dateData(createdDate));
		if (this.changedBy != null) {
			addToOldDatalist(sb, "CHANGED_BY", this.changedBy.userInitials);
			addToOldDatalist(sb, "CHANGED_BY_LONG", this.changedBy.userFullname);
		}
		addToOldDatalist(sb, "DRW_PREV_REV", this.prevRev);
		addToOldDatalist(sb, "NOOF_MODS", Integer.toString(this.revNoChg));
		String sRevLatest = null;
		if (this.revLatest != null) {
			if (this.revLatest.booleanValue()) {
				sRevLatest = "1";
			} else {
				sRevLatest = "0";
			}
		}
		addToOldDatalist(sb, "LATEST_REV", sRevLatest);
		addToOldDatalist(sb, "_RIGHTS", canDoList);
		addToOldDatalist(sb, "_USERGROUPS", userGroupList);
		addToOldDatalist(sb, "_USERGROUPSPRIV", privGroupList);
		if (lockBy != null) {
			addToOldDatalist(sb, "_OWNER", lockBy.userInitials);
			addToOldDatalist(sb, "_OWNERLONG", lockBy.userFullname);
		}
		// _ALARM is "1" when there is any feedback text and "0" otherwise.
		addToOldDatalist(sb, "_ALARM",
				(feedbackTexts != null && feedbackTexts.length > 0) ? "1" : "0");
		if (files != null) {
			String filename = files.getPrimaryFilename();
			if (filename != null) {
				addToOldDatalist(sb, "FILENAME", filename);
			}
		}
		// "" + origFile writes the text "null" when no original file is set.
		addToOldDatalist(sb, "ORIGINAL_FILENAME", "" + origFile);
		addToOldDatalist(sb, "WORKFILE", workFile);
		addToOldDatalist(sb, "PLOT_HEIGHT", plotHeight);

		if (feedbackFile != null) {
			try {
				java.io.FileOutputStream out = new java.io.FileOutputStream(
						feedbackFile);
				// FEEDBACK_FILE is added only after the write succeeds; getBytes uses the platform
				// default charset.
				try {
					out.write(getOldFeedback().getBytes());
					addToOldDatalist(sb, "FEEDBACK_FILE", feedbackFile
							.toString());
				} catch (java.io.IOException e) {
				}
				try {
					out.close();
				} catch (java.io.IOException e) {
				}
			} catch (Exception e) {

			}
		}
		// For each status name, the BY, BYLONG and BYDATE lines are written. BYLONG sits in a try
		// block because a null statusBys element would throw there. BYDATE needs statusDates, when
		// set, to be at least as long as statusNames.
		for (int i = 0; statusNames != null && i < statusNames.length; i++) {
			addToOldDatalist(sb, "STAT_" + statusNames[i] + "_BY",
					(statusBys != null && i < statusBys.length && statusBys[i] != null ? statusBys[i].userInitials
							: ""));
			try {
				addToOldDatalist(
						sb,
						"STAT_" + statusNames[i] + "_BYLONG",
						(statusBys != null && i < statusBys.length ? statusBys[i].userFullname
								: ""));
			} catch (Exception e) {
				if (DMSConstants.debug) {
					e.printStackTrace();
				}
			}
			addToOldDatalist(sb, "STAT_" + statusNames[i] + "_BYDATE",
					(statusDates != null ? dateData(statusDates[i]) : ""));
		}
		// Bounded both by origStatusLevel and by the length of origStatusNames; a failure on one
		// entry is printed and the loop moves on.
		for (int i = 0; i < origStatusLevel && origStatusNames != null
				&& i < origStatusNames.length; i++) {
			try {
				addToOldDatalist(sb, "ORIGSTAT_" + origStatusNames[i] + "_BY",
						(origStatusBys != null && i < origStatusBys.length ? origStatusBys[i].userInitials
								: ""));
				addToOldDatalist(
						sb,
						"ORIGSTAT_" + origStatusNames[i] + "_BYDATE",
						(origStatusDates != null && i < origStatusDates.length ? dateData(origStatusDates[i])
								: ""));
				addToOldDatalist(
						sb,
						"ORIGSTAT_" + origStatusNames[i] + "_BYLONG",
						(origStatusBys != null && i < origStatusBys.length ? origStatusBys[i].userFullname
								: ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Collects the prepared TB names so that labels naming the same field are not written a
		// second time.
		Vector tmpvec = new Vector();

		if (customTBNames != null) {
			for (int i = 0; i < customTBNames.length; i++) {
				// Each custom field is written twice, prefixed and bare: TB name "CUSTOM_Part No"
				// gives "Part_No", so the lines are "CUSTOM_PART_NO value" and "PART_NO value".
				// customValues must be at least as long as customTBNames.
				String prepared = prepareTBName(customTBNames[i]);
				String customString = "";
				if (customValues[i] != null) {
					customString += customValues[i];
				}
				addToOldDatalist(sb, "Custom_" + prepared, customString);
				addToOldDatalist(sb, prepared, customString);

				tmpvec.add(prepared);
			}
		}
		if (customLabels != null) {
			for (int i = 0; i < customLabels.length; i++) {
				if (customLabels[i] != null) {
					String replaced = "";
					if (customLabels[i].startsWith("CUSTOM_")
							|| customLabels[i].startsWith("Custom_")) {
						// Drops the seven-character "CUSTOM_" or "Custom_" prefix and turns spaces
						// into underscores, as prepareTBName does, so a label and a TB name for
						// the same field compare equal.
						replaced = customLabels[i].replace(' ', '_').substring(
								7);
					} else {
						replaced = customLabels[i].replace(' ', '_');
					}
					boolean found = false;
					for (int ind = 0; ind < tmpvec.size(); ind++) {
						Object oTmp = tmpvec.elementAt(ind);
						if (oTmp != null
								&& ((String) oTmp).equalsIgnoreCase(replaced)) {
							found = true;
						}
					}
					if (!found) {
						if (DMSConstants.debug) {
							System.out.println("[DUMP] insert '" + replaced
									+ "'");
						}
						String customString = "";
						if (customValues[i] != null) {
							customString += customValues[i];
						}
						addToOldDatalist(sb, replaced, customString);
					} else {
						if (DMSConstants.debug) {
							System.out.println("[DUMP] ignore '" + replaced
									+ "'");
						}
					}
				}
			}

		}

		// add custom fields also from extra table
		if (customDefinitions != null) {
			for (int i = 0; i < customDefinitions.length; i++) {
				CustomSearchField csf = customDefinitions[i];
				if (csf != null) {
					String prepared = null;
					if(customTBNames!=null && customTBNames.length>i) {
						prepared = prepareTBName(customTBNames[i]);
					}
					else if(customLabels!=null && customLabels.length>i) {
						prepared = prepareTBName(customLabels[i]);
					}
					// if it is extra table
					if (csf.getSearchType() == 7) {
						Object[] oa;
						// An array value is treated as several selections; any other value counts
						// as a single selection.
						if (customValues[i] != null
								&& customValues[i].getClass().isArray()) {
							oa = (Object[]) customValues[i];
						} else {
							oa = new Object[] { customValues[i] };
						}
						// possibly many
						for (int j = 0; j < oa.length; j++) {
							// iterate definition,
							// if match, then get first selected
							Object[] vals = csf.getSearchObjects();
							for (int k = 0; vals != null && k < vals.length; k++) {
								if (CustomValue.class.isAssignableFrom(vals[k]
										.getClass())) {
									CustomValue cv = (CustomValue) vals[k];
									// A selection matches by case-insensitive comparison of string
									// forms, so Integer 5 matches a CustomValue whose value prints
									// as "5".
									if (cv.getValue().toString()
											.equalsIgnoreCase("" + oa[j])) {
										Object[] cols = csf.getColumns();
										Object[] cval = cv.getMoreValue();
										if (cols != null && cval != null) {
											for (int l = 0; l < cols.length
													&& l < cval.length; l++) {
												String sName = "" + prepared
														+ "_" + cols[l];
												addToOldDatalist(sb, sName, ""
														+ cval[l]);
												tmpvec.add(prepared);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// additionalDataValues and privGroupAdd are read at the same index as their name arrays
		// and must be at least as long as them.
		if (additionalDataNames != null) {
			for (int i = 0; i < additionalDataNames.length; i++) {
				addToOldDatalist(sb, additionalDataNames[i],
						additionalDataValues[i]);
			}
		}
		if (privGroupIn != null) {
			for (int i = 0; i < privGroupIn.length; i++) {
				addToOldDatalist(sb, "_PRIVGROUPIN" + (i + 1), privGroupIn[i]);
				addToOldDatalist(sb, "_PRIVGROUPADD" + (i + 1), privGroupAdd[i]);
			}
		}

		return sb.toString();
	}

	/**
	 * Returns null for a null or empty name or exactly "Custom_" in any case. Otherwise spaces
	 * become underscores and a leading "CUSTOM_" or "Custom_" (only those two spellings) is
	 * removed, so "Custom_Part No" gives "Part_No".
	 */
	private static String prepareTBName(String tbName) {
		try {
			if (tbName == null || tbName.length() <= 0
					|| tbName.equalsIgnoreCase("Custom_")) {
				return null;
			}

			String replaced = tbName.replace(' ', '_');
			if (tbName.startsWith("CUSTOM_") || tbName.startsWith("Custom_")) {
				replaced = replaced.substring(7);
			}
			return replaced;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes nothing when the name is null or empty; otherwise the upper-cased name, one space,
	 * the value or an empty string for null, and the line separator.
	 */
	private static void addToOldDatalist(StringBuffer sb, String name,
			String value) {
		if (name != null && !name.equals("")) {
			sb
					.append(name.toUpperCase() + " "
							+ ((value != null) ? value : "") + fs);
		}
	}

	/**
	 * Each entry is a "--- Date: ... By: ..." header line followed by the text, with no separator
	 * after the text. feedbackDates and feedbackUsers must be at least as long as feedbackTexts.
	 */
	public String getOldFeedback() {
		StringBuffer sb = new StringBuffer();
		if (feedbackTexts != null) {
			for (int i = 0; i < feedbackTexts.length; i++) {
				sb.append("--- Date: " + feedbackDates[i] + " By: "
						+ feedbackUsers[i] + fs + feedbackTexts[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * The instance and single-document overloads wrap the document in a one-element Vector and
	 * delegate to the Vector form.
	 */
	public String dumpOldDatalist(boolean useTB) {
		return dumpOldDatalist(this, null, useTB);
	}

	public String dumpOldDatalist() {
		return dumpOldDatalist(this, null);
	}

	public String dumpOldDatalist(java.io.File feedbackFile) {
		return dumpOldDatalist(this, feedbackFile);
	}

	public static String dumpOldDatalist(DocumentData doc) {
		return dumpOldDatalist(doc, null);
	}

	public static String dumpOldDatalist(DocumentData doc,
			java.io.File feedbackFile) {
		Vector vect = new Vector();
		vect.addElement(doc);
		return dumpOldDatalist(vect, feedbackFile);
	}

	public static String dumpOldDatalist(DocumentData doc,
			java.io.File feedbackFile, boolean useTB) {
		Vector vect = new Vector();
		vect.addElement(doc);
		return dumpOldDatalist(vect, feedbackFile, useTB);
	}

	public static String dumpOldDatalist(Vector docs) {
		return dumpOldDatalist(docs, null);
	}

	public static String dumpOldDatalist(Vector docs,
			java.io.File feedbackFile) {
		return dumpOldDatalist(docs, feedbackFile, false);
	}

	/**
	 * Returns "" for a null or empty Vector. Otherwise the output is a KEYLIST block with one "KEY
	 * 1,1,id,rev,sheet,filename" line per primary file of each document, then one STARTDRW ...
	 * END_DRW block per document holding its getOldDatalist output. Elements that are not
	 * DocumentData are skipped in both passes.
	 */
	public static String dumpOldDatalist(Vector docs,
			java.io.File feedbackFile, boolean useTB) {
		if (docs == null || docs.size() < 1) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		sb.append("KEYLIST" + fs);
		for (int i = 0; i < docs.size(); i++) {
			Object o = docs.elementAt(i);
			if (o != null
					&& DocumentData.class.isAssignableFrom(o.getClass())) {
				DocumentData dd = (DocumentData) o;
				DocumentData tmpDD = dd;
				if (tmpDD.files != null) {
					Vector v = new Vector();
					tmpDD.files.getPrimaryFiles(v);
					for (int j = 0; j < v.size(); j++) {

						RavaFileGroup.SingleFile sf = (RavaFileGroup.SingleFile) v
								.elementAt(j);
						String filename = sf.getName();
						sb.append("KEY 1,1," + dd.docID + "," + dd.docRev + ","
								+ sf.getSheet() + "," + filename + fs);
					}
				}
			}
		}
		sb.append("END_KEYLIST" + fs);
		for (int i = 0; i < docs.size(); i++) {
			Object o = docs.elementAt(i);
			if (o != null
					&& DocumentData.class.isAssignableFrom(o.getClass())) {
				DocumentData dd = (DocumentData) o;
				sb.append("STARTDRW KEY 1,1," + dd.docID + "," + dd.docRev
						+ "," + fs);
				sb.append(((DocumentData) o).getOldDatalist(feedbackFile));
				sb.append("END_DRW" + fs);
			}
		}

		return sb.toString();
	}

	public static DocumentData[] readOldDatalist(String fileName) {
		java.io.File file = new java.io.File(fileName);
		return readOldDatalist(file);
	}

	public static DocumentData[] readOldDatalist(RavaFile file) {
		return readOldDatalist(file.getFile());
	}

	/**
	 * Parsing of the datalist format is done entirely by DatalistFile.readFile.
	 */
	public static DocumentData[] readOldDatalist(java.io.File file) {
		DatalistFile dlf = new DatalistFile();
		return dlf.readFile(file);
	}

	/**
	 * Dates are formatted by SQLStringFilter.getOldCustomString for every datalist date field.
	 */
	private String dateData(RavaDate d) {
		return SQLStringFilter.getOldCustomString(d);
	}

	/**
	 * Only when both objects have a docID and the other's docKey is not -1 are the two compared by
	 * docKey. Otherwise this is identity. hashCode is docKey.
	 */
	public boolean equals(Object o) {
		if (o != null
				&& DocumentData.class.isAssignableFrom(o.getClass())) {
			if (this.docID != null && ((DocumentData) o).docID != null
					&& ((DocumentData) o).docKey != -1) {
				return this.docKey == ((DocumentData) o).docKey;
			}
			return super.equals(o);
		}
		return false;
	}

	/**
	 * Uses docKey alone, which agrees with equals when it compares by docKey; every unsaved
	 * document with key -1 gets the same hash.
	 */
	public int hashCode() {
		return docKey;
	}

	/**
	 * Lays out one to three columns within 78 characters using StringTools.appendCols.
	 */
	private void toDebug(String col1, String col2, String col3,
			StringBuffer out, String newline) {
		StringTools.appendCols(new String[] { col1, col2, col3 }, 78, out,
				newline);
	}

	private void toDebug(String col1, StringBuffer out, String newline) {
		StringTools.appendCols(new String[] { col1 }, 78, out, newline);
	}

	public String toDebug() {
		return toDebug(null);
	}

	/**
	 * Sections are basic data, status history, custom data, relations and files; newline replaces
	 * the system line separator when given.
	 */
	public String toDebug(String newline) {
		StringBuffer ret = new StringBuffer();
		String nl = System.getProperty("line.separator");
		if (newline != null) {
			nl = newline;
		}
		ret.append("BASIC DATA:");
		ret.append(nl);
		toDebug("DocKey: " + docKey, "DocID: " + docID, "DocRev: " + docRev,
				ret, nl);
		ret.append(nl);
		toDebug("Descr: " + description, ret, nl);
		ret.append(nl);
		toDebug("Class: " + classData, ret, nl);
		ret.append(nl);
		ret.append("typeKey: " + typeKey + " ");
		if (typeName != null) {
			ret.append("typeName:");
			for (int i = 0; i < typeName.length; i++) {
				ret.append((i == 0 ? " " : ", ") + typeName[i]);
			}
		}
		ret.append(nl);

		ret.append("STATUS HISTORY:");
		ret.append(nl);
		toDebug("By:", "Name:", "Date:", ret, nl);
		ret.append(nl);
		// The number of history rows follows statusBys; missing dates or names at an index print
		// as blanks.
		for (int i = 0; statusBys != null && i < statusBys.length; i++) {
			ret.append("  ");
			toDebug((statusDates == null || i >= statusDates.length) ? ""
					: "" + statusDates[i], statusNames == null
					|| i >= statusNames.length ? "" : statusNames[i], ""
					+ statusBys[i], ret, nl);
			ret.append(nl);
		}

		ret.append("CUSTOM DATA:");
		ret.append(nl);
		toDebug("Label:", "TBName:", "Value:", ret, nl);
		ret.append(nl);
		// The number of custom rows follows customValues; missing labels or TB names print as
		// blanks.
		for (int i = 0; customValues != null && i < customValues.length; i++) {
			ret.append("  ");

			toDebug(customLabels == null || i >= customLabels.length ? ""
					: customLabels[i], customTBNames == null
					|| i >= customTBNames.length ? "" : customTBNames[i], ""
					+ customValues[i], ret, nl);
			ret.append(nl);
		}

		ret.append("RELATIONS:");
		ret.append(nl);
		if (updatedChilds != null) {
			ret.append("  Childs added: " + updatedChilds.dump());
			ret.append(nl);
		}
		if (removedChilds != null) {
			ret.append("  Childs removed: " + removedChilds.dump());
			ret.append(nl);
		}
		if (updatedParents != null) {
			ret.append("  Parents added: " + updatedParents.dump());
			ret.append(nl);
		}
		if (removedParents != null) {
			ret.append("  Parents removed: " + removedParents.dump());
			ret.append(nl);
		}

		filesToDebug(this, ret);
		return ret.toString();
	}

	/**
	 * Logs only when Log.shouldDebug(10, "ObjectFiles") is true, so building the text is skipped
	 * otherwise.
	 */
	public void dumpFiles() {
		if (Log.shouldDebug(10, "ObjectFiles") == false) {
			return;
		}
		String nl = System.getProperty("line.separator");
		StringBuffer sb = new StringBuffer("");
		if (files != null) {
			sb.append("FileLocation: "
					+ RavaFileGroup.getLocationName(this.fileLocation));
			sb.append(files.toDebug());
		} else {
			sb.append(nl + "no files");
		}
		Log.log("ObjectFiles", 10, "" + sb);

	}

	/**
	 * Appends nothing when the document has no files.
	 */
	private static void filesToDebug(DocumentData dd, StringBuffer ret) {
		String nl = System.getProperty("line.separator");
		if (dd.files != null) {
			ret.append("FileLocation: "
					+ RavaFileGroup.getLocationName(dd.fileLocation));
			ret.append(nl);
			ret.append("FILES: " + dd.files.toDebug());
		}
	}

	/**
	 * Null arrays and collections are left out, while scalar fields print even when null; files
	 * are printed through toDebug with the current fileLocation.
	 */
	public String toString() {
		StringBuffer ret = new StringBuffer();
		String nl = System.getProperty("line.separator");
		if (additionalDataNames != null) {
			ret.append("additionalDataNames:" + nl);
			for (int i = 0; i < additionalDataNames.length; i++) {
				ret.append("  " + additionalDataNames[i] + nl);
			}
		}
		if (additionalDataValues != null) {
			ret.append("additionalDataValues:" + nl);
			for (int i = 0; i < additionalDataValues.length; i++) {
				ret.append("  " + additionalDataValues[i] + nl);
			}
		}
		ret.append("author:         " + author + nl);
		ret.append("autoRev:        " + autoRev + nl);
		ret.append("canDoList       " + canDoList + nl);
		if (customLabels != null) {
			ret.append("customLabels:" + nl);
			for (int i = 0; i < customLabels.length; i++) {
				ret.append("  " + customLabels[i] + nl);
			}
		}
		if (customTBNames != null) {
			ret.append("customTBNames:" + nl);
			for (int i = 0; i < customTBNames.length; i++) {
				ret.append("  " + customTBNames[i] + nl);
			}
		}
		if (customValues != null) {
			ret.append("customValues:" + nl);
			for (int i = 0; i < customValues.length; i++) {
				ret.append("  " + customValues[i] + nl);
			}
		}
		ret.append("description: " + description + nl);
		ret.append("docID: " + docID + nl);
		ret.append("docKey: " + docKey + nl);
		ret.append("docRev: " + docRev + nl);
		if (feedbackDates != null) {
			ret.append("feedbackDates:" + nl);
			for (int i = 0; i < feedbackDates.length; i++) {
				ret.append("  " + feedbackDates[i] + nl);
			}
		}
		if (feedbackKeys != null) {
			ret.append("feedbackKeys:" + nl);
			for (int i = 0; i < feedbackKeys.length; i++) {
				ret.append("  " + feedbackKeys[i] + nl);
			}
		}
		if (feedbackTexts != null) {
			ret.append("feedbackTexts:" + nl);
			for (int i = 0; i < feedbackTexts.length; i++) {
				ret.append("  " + feedbackTexts[i] + nl);
			}
		}
		if (feedbackUsers != null) {
			ret.append("feedbackUsers:" + nl);
			for (int i = 0; i < feedbackUsers.length; i++) {
				ret.append("  " + feedbackUsers[i] + nl);
			}
		}
		if (classData != null) {
			ret.append("className: " + classData.getName() + nl);
			ret.append("classKey: " + classData.getKey() + nl);
		} else {
			ret.append("classData: null" + nl);
		}
		ret.append("fmtDescr: " + fmtDescr + nl);
		ret.append("fmtKey: " + fmtKey + nl);
		ret.append("location: " + location + nl);
		ret.append("lockBy: " + lockBy + nl);
		ret.append("lockDate: " + lockDate + nl);
		ret.append("oldDocKey: " + oldDocKey + nl);
		ret.append("origID: " + origID + nl);
		ret.append("origin: " + origin + nl);
		ret.append("origRev: " + origRev + nl);
		if (origStatusBys != null) {
			ret.append("origStatusBys:" + nl);
			for (int i = 0; i < origStatusBys.length; i++) {
				ret.append("  " + origStatusBys[i] + nl);
			}
		}
		if (origStatusDates != null) {
			ret.append("origStatusDates:" + nl);
			for (int i = 0; i < origStatusDates.length; i++) {
				ret.append("  " + origStatusDates[i] + nl);
			}
		}
		if (origStatusNames != null) {
			ret.append("origStatusNames:" + nl);
			for (int i = 0; i < origStatusNames.length; i++) {
				ret.append("  " + origStatusNames[i] + nl);
			}
		}
		ret.append("origStatusLevel: " + origStatusLevel + nl);
		ret.append("plotHeight: " + plotHeight + nl);
		ret.append("plotWidth: " + plotWidth + nl);
		if (tmpID != null) {
			ret.append("tmpID: " + tmpID + nl);
		}
		ret.append("preferredFmt: " + preferredFmt + nl);
		ret.append("prevRev: " + prevRev + nl);
		if (privGroupAdd != null) {
			ret.append("privGroupAdd:" + nl);
			for (int i = 0; i < privGroupAdd.length; i++) {
				ret.append("  " + privGroupAdd[i] + nl);
			}
		}
		if (privGroupIn != null) {
			ret.append("privGroupIn:" + nl);
			for (int i = 0; i < privGroupIn.length; i++) {
				ret.append("  " + privGroupIn[i] + nl);
			}
		}
		ret.append("privGroupList: " + privGroupList + nl);
		ret.append("reference: " + reference + nl);
		ret.append("revBy: " + revBy + nl);
		ret.append("revDate: " + revDate + nl);
		ret.append("revDesc: "
				+ StringTools.replaceNewLinesWith(revDesc, "\t") + nl);
		ret.append("revLatest: " + revLatest + nl);
		ret.append("revNoChg: " + revNoChg + nl);
		ret.append("totalRevCount: " + totalRevCount + nl);
		ret.append("revOrder: " + revOrder + nl);
		ret.append("revOrderWarning: " + revOrderWarning + nl);
		if (secondaryLocations != null) {
			ret.append("secondaryLocations:" + nl);
			for (int i = 0; i < secondaryLocations.length; i++) {
				ret.append("  " + secondaryLocations[i] + nl);
			}
		}
		ret.append("sheetNumber: " + sheetNumber + nl);
		if (statusBys != null) {
			ret.append("statusBys:" + nl);
			for (int i = 0; i < statusBys.length; i++) {
				ret.append("  " + statusBys[i] + nl);
			}
		}
		if (statusDates != null) {
			ret.append("statusDates:" + nl);
			for (int i = 0; i < statusDates.length; i++) {
				ret.append("  " + statusDates[i] + nl);
			}
		}
		if (statusLongs != null) {
			ret.append("statusLongs:" + nl);
			for (int i = 0; i < statusLongs.length; i++) {
				ret.append("  " + statusLongs[i] + nl);
			}
		}
		if (statusNames != null) {
			ret.append("statusNames:" + nl);
			for (int i = 0; i < statusNames.length; i++) {
				ret.append("  " + statusNames[i] + nl);
			}
		}
		ret.append("statuslevel: " + statusLevel + nl);
		ret.append("statusDescr: " + statusDescr + nl);
		ret.append("statusName: " + statusName + nl);
		ret.append("typeKey: " + typeKey + nl);
		if (typeName != null) {
			ret.append("typeName:" + nl);
			for (int i = 0; i < typeName.length; i++) {
				ret.append("  " + typeName[i] + nl);
			}
		}
		ret.append("typeShort: " + typeShort + nl);
		ret.append("userGroupList: " + userGroupList + nl);
		ret.append("workFile: " + workFile + nl);
		ret.append("deleteWorkFile: " + deleteWorkFile + nl);
		if (filesToDelete != null) {
			ret.append("filesToDelete:" + nl);
			for (int i = 0; i < filesToDelete.size(); i++) {
				ret.append("  file #" + i + ":" + filesToDelete.elementAt(i)
						+ nl);
			}
		}
		if (askFilesToDelete != null) {
			ret.append("askFilesToDelete: " + askFilesToDelete + nl);
		}

		ret.append("sheet #1:" + nl);
		if (files != null) {
			ret.append(files.toDebug(fileLocation));
		} else {
			ret.append("Files: NONE");
		}
		ret.append("Childs added: " + updatedChilds + nl);
		ret.append("Childs removed: " + removedChilds + nl);
		ret.append("Parents added: " + updatedParents + nl);
		ret.append("Parents removed: " + removedParents + nl);

		return ret.toString();
	}

	public void setRavaData(RavaRavaDataData rrdd) {
		setRavaData(rrdd, false);
	}

	/**
	 * A null record is ignored. Each direct child is applied through setRavaDataValue, so later
	 * children with the same meaning overwrite earlier ones.
	 */
	public void setRavaData(RavaRavaDataData rrdd, boolean readUnknownAsCustom) {
		if (rrdd == null) {
			return;
		}
		for (Iterator names = rrdd.getRavaDataNames(); names.hasNext();) {
			RavaData rd = rrdd.get(names.next().toString());
			setRavaDataValue(rd, readUnknownAsCustom);
		}
	}

	public void setRavaDataValue(RavaData rd) {
		setRavaDataValue(rd, false);
	}

	/**
	 * Of the nested records, only "links" and "Added Childs" are kept, matched in any case, and
	 * other nested records are ignored. Plain values go to setField using their search value.
	 */
	public void setRavaDataValue(RavaData rd, boolean readUnknownAsCustom) {
		if (rd == null) {
			return;
		}

		if (RavaRavaDataData.class.isAssignableFrom(rd.getClass())) {
			if (rd.getName().equalsIgnoreCase("links")) {
				temporaryLinksStorage = (RavaRavaDataData) rd;
			} else if (rd.getName().equalsIgnoreCase("Added Childs")) {
				updatedChilds = (RavaRavaDataData) rd;
			}
		} else {
			setField(rd.getName(), rd.getSearchValue(), readUnknownAsCustom);
		}
	}

	/**
	 * Name resolution matches setField. Several keys (19, 26, 27, 28, 36) all return revDate. Key
	 * 33 gives null without classData, and key 48 needs a non-null classData. An unknown name
	 * falls back to getCustom, which gives
	 * "*" when nothing matches.
	 */
	public Object getFieldFast(String name) {
		// The "custom_" prefix is matched in any case and stripped, so "CUSTOM_Color" looks up
		// "Color".
		if (name.toLowerCase().startsWith("custom_")) {
			return getCustom(name.substring("custom_".length()));
		}
		// keys are DMSConstants field indexes
		int dataKey = DMSConstants.getField(name);
		if (dataKey == 0) {
			return docID;
		} else if (dataKey == 1) {
			return description;
		} else if (dataKey == 2) {
			return author;
		} else if (dataKey == 3) {
			return docRev;
		} else if (dataKey == 33) {
			return classData != null ? classData.getName() : null;
		} else if (dataKey == 48) {
			// Key 48 requires classData to be set; key 33 above returns null without it.
			return new Integer(classData.getKey());
		} else if (dataKey == 60) {
			return new Integer(typeKey);
		} else if (dataKey == 4) {
			return released;
		} else if (dataKey == 5) {
			return revLatest;
		} else if (dataKey == 44) {
			// Returns Integer 1 for a true latestReleased and null otherwise, not a Boolean.
			return latestReleased != null && latestReleased ? new Integer(1)
					: null;
		} else if (dataKey == 6) {
			return statusName;
		} else if (dataKey == 7) {
			return statusDescr;
		} else if (dataKey == 8) {
			return statusBy;
		} else if (dataKey == 9) {
			return lockBy;
		} else if (dataKey == 10) {
			return lockDate;
		} else if (dataKey == 11) {
			return workFile;
		} else if (dataKey == 12) {
			return feedback;
		} else if (dataKey == 13) {
			return fmtDescr;
		} else if (dataKey == 57) {
			return this.fmtKey;
		} else if (dataKey == 15) {
			return origID;
		} else if (dataKey == 16) {
			return statusDates;
		} else if (dataKey == 17) {
			return this.typeName;
		} else if (dataKey == 18) {
			return this.revBy;
		} else if (dataKey == 19) {
			return revDate;
		} else if (dataKey == 20) {
			return this.origRev;
		} else if (dataKey == 21) {
			return feedbackTexts;
		} else if (dataKey == 22) {
			return revDesc;
		} else if (dataKey == 23) {
			return origin;
		} else if (dataKey == 24) {
			return new Integer(docKey);
		} else if (dataKey == 25) {
			return belongToFoldersDescr;
		} else if (dataKey == 26) {
			return revDate;
		} else if (dataKey == 27) {
			return revDate;
		} else if (dataKey == 28) {
			return revDate;
		} else if (dataKey == 29) {
			return new Integer(sheetNumber);
		} else if (dataKey == 30) {
			return reference;
		} else if (dataKey == 31) {
			return location;
		} else if (dataKey == 32) {
			return secondaryLocations;
		} else if (dataKey == 34) {
			return plotHeight;
		} else if (dataKey == 35) {
			return plotWidth;
		} else if (dataKey == 89) {
			return tmpID;
		} else if (dataKey == 36) {
			return revDate;
		} else if (dataKey == 37) {
			return belongToFoldersId;
		} else if (dataKey == 38) {
			return anyField;
		} else if (dataKey == 92) {
			return favorite;
		} else {
			// An unrecognized name is looked up as a custom field with the full name, so the
			// result is "*" when nothing matches.
			return getCustom(name);
		}
	}

	public void setField(String name, Object value) {
		setField(name, value, false);
	}

	public void setField(String name, Object value, boolean readUnknownAsCustom) {
		// A "custom_" prefix in any case stores the rest as both TB name and label through
		// addCustom, replacing an existing entry with either name.
		if (name.toLowerCase().startsWith("custom_")) {
			String fieldName = name.substring("custom_".length());
			addCustom(fieldName, fieldName, value);
			return;
		} else if (name.toLowerCase().equals("event")) {
			event = DMSConstants.getEvent(value.toString());
			return;
		}
		// keys are DMSConstants field indexes
		int fieldKey = DMSConstants.getField(name);
		if (fieldKey == 0) {
			docID = (String) value;
		} else if (fieldKey == 1) {
			description = (String) value;
		} else if (fieldKey == 2) {
			author = getUserInfo(value);
		} else if (fieldKey == 3) {
			docRev = (String) value;
		} else if (fieldKey == 6) {
			statusName = (String) value;
		} else if (fieldKey == 7) {
			statusDescr = (String) value;
		} else if (fieldKey == 8) {
			statusBy = getUserInfo(value);
		} else if (fieldKey == 9) {
			lockBy = getUserInfo(value);
		} else if (fieldKey == 11) {
			// A work file is also added to files, by name only, since no format is given.
			if (value != null) {
				workFile = (String) value;
				addFile(workFile, -1, null);
			}
		} else if (fieldKey == 13) {
			fmtDescr = (String) value;
		} else if (fieldKey == 57) {
			if (value != null) {
				try {
					// A value that does not parse is logged and fmtKey keeps its old value.
					fmtKey = Integer.parseInt("" + value);
				} catch (NumberFormatException e) {
					Log.e("ObjectDatas", 10, "Unable to read fmt key", e);
				}
			}
		} else if (fieldKey == 92) {
			if (value != null) {
				// RavaBooleanData.getBoolean falls back to null here when it does not yield a
				// boolean.
				this.favorite = RavaBooleanData.getBoolean(value, null);
			}
		} else if (fieldKey == 15) {
			origID = (String) value;
		} else if (fieldKey == 17) {
			// Four forms are parsed. A value starting with "_" that contains a comma but no ",_"
			// goes to StringList. Any other value starting with "_" goes to DotList. A value
			// containing "/" is split on slashes, so "Drawings/Mechanical" gives ["Drawings",
			// "Mechanical"]. Anything else becomes a single element, and a null value gives an
			// array holding one null.
			if (value != null && ((String) value).startsWith("_")
					&& ((String) value).indexOf(",") > 0
					&& ((String) value).indexOf(",_") < 0) {
				typeName = StringList.stringToArray((String) value);
			} else if (value != null && ((String) value).startsWith("_")) {
				typeName = DotList.listToArray((String) value);
			} else if (value != null && ((String) value).indexOf("/") >= 0) {
				typeName = StringList.stringToArray((String) value, '/');
			} else {
				typeName = new String[] { (String) value };
			}
		} else if (fieldKey == 18) {
			revBy = getUserInfo(value);
		} else if (fieldKey == 20) {
			origRev = (String) value;
		} else if (fieldKey == 22) {
			revDesc = (String) value;
		} else if (fieldKey == 23) {
			origin = (String) value;
		} else if (fieldKey == 24) {
			// Null or blank gives -1; other text goes to Integer.parseInt, which throws
			// NumberFormatException when it is not a number.
			if (value != null && !value.toString().trim().equals("")) {
				docKey = Integer.parseInt(value.toString());
			} else {
				docKey = -1;
			}
		} else if (fieldKey == 30) {
			reference = (String) value;
		} else if (fieldKey == 31) {
			location = (String) value;
		} else if (fieldKey == 33) {
			// A class name without existing classData creates a ClassData with key -1 to hold it.
			if (classData == null) {
				classData = new ClassData(-1);
			}
			classData.setName(value == null ? null : value.toString());
		} else if (fieldKey == 48) {
			// Without classData the value must be a numeric String; with classData, an empty value
			// leaves the key unchanged.
			if (classData == null) {
				classData = new ClassData(Integer.parseInt((String) value));
			} else if (value != null && value.toString().length() > 0) {
				classData.setKey(Integer.parseInt(value.toString()));
			}
		} else if (fieldKey == 34) {
			plotHeight = (String) value;
		} else if (fieldKey == 35) {
			plotWidth = (String) value;
		} else if (fieldKey == 89) {
			tmpID = (String) value;
		} else if (fieldKey == 38) {
			anyField = (String) value;
		} else if (fieldKey == 42) {
			// Each call appends a new row holding only DocKey, so several children can be given
			// one at a time.
			if (updatedChilds == null) {
				updatedChilds = new RavaRavaDataData("updatedChilds");
			}

			RavaRavaDataData row = new RavaRavaDataData();
			row.add(new RavaStringData("DocKey", "" + value));
			updatedChilds.add(row);
		} else if (fieldKey == 43) {
			if (updatedParents == null) {
				updatedParents = new RavaRavaDataData("updatedParents");
			}
			// All parent values share a single "parent" row. A numeric value is stored as DocKey;
			// otherwise the text is split on dots, so "D100.B" gives DocID "D100" and DocRev "B".
			RavaRavaDataData row = updatedParents.getRRDD("parent");
			if (row == null) {
				row = new RavaRavaDataData("parent");
				updatedParents.add(row);
			}
			int key = -1;
			try {
				key = Integer.parseInt("" + value);
				row.add(new RavaStringData("DocKey", "" + value));
			} catch (Exception notAnum) {
				String[] sa = ("" + value).split("\\.");
				if (sa.length > 0) {
					row.add(new RavaStringData("DocID", "" + sa[0]));
				}
				if (sa.length > 1) {
					row.add(new RavaStringData("DocRev", "" + sa[1]));
				}
			}
		} else if (fieldKey == 50) {
			if (updatedParents == null) {
				updatedParents = new RavaRavaDataData("updatedParents");
			}
			RavaRavaDataData row = updatedParents.getRRDD("parent");
			if (row == null) {
				row = new RavaRavaDataData("parent");
				updatedParents.add(row);
			}
			// The class name goes onto the same shared "parent" row as the key or ID set by key
			// 43.
			row.add(new RavaStringData("link.ClassName", "" + value));
		} else if (name != null && name.equalsIgnoreCase("RelKey")) {
			// this is ours
		} else if (fieldKey <= 0 && readUnknownAsCustom) {
			addCustom(name, name, value);
		}
	}

	public RavaRavaDataData getRavaData() {
		return getRavaData(false, false);
	}

	public RavaRavaDataData getRavaData(boolean useLabels) {
		return getRavaData(useLabels, false);
	}

	public RavaRavaDataData getRavaData(boolean useLabels, boolean addRelations) {
		return getRavaData(useLabels, addRelations, false);
	}

	/**
	 * Builds a record named "Object <docKey>" with one entry per field, named by its DMSConstants
	 * index. useLabels selects GUI names instead of DB names, and seacri adds the operation
	 * messages and keeps the full GUI name. The method also writes fmtDescr and secondaryFiles
	 * from files when they are missing.
	 */
	public RavaRavaDataData getRavaData(boolean useLabels,
			boolean addRelations, boolean seacri) {
		RavaRavaDataData rrdd = new RavaRavaDataData("Object " + docKey);
		// seacri==true
		if ((this.operationSuccessMessage != null) && seacri) {
			rrdd.add(new RavaStringData("operation_success_message",
					operationSuccessMessage));
		}
		// The latest success message is added whenever it is set, unlike the other two messages,
		// which need seacri.
		if (this.latestOperationSuccessMessage != null) {
			rrdd.add(new RavaStringData(
					"latest_operation_success_message",
					latestOperationSuccessMessage));
		}

		if ((this.operationFailureMessage != null) && seacri) {
			rrdd.add(new RavaStringData("operation_failure_message",
					operationFailureMessage));
		}
		// ids are DMSConstants field indexes
		rrdd.add(getRavaData(0, this.docID, useLabels, seacri));
		rrdd.add(getRavaData(1, this.description,
				useLabels, seacri));
		rrdd.add(getRavaData(2, this.author, useLabels,
				seacri));
		rrdd.add(getRavaData(3, this.docRev, useLabels,
				seacri));
		rrdd.add(getRavaData(4, this.released, useLabels,
				seacri));
		rrdd.add(getRavaData(5, this.revLatest, useLabels,
				seacri));
		rrdd.add(getRavaData(6, this.statusName,
				useLabels, seacri));
		rrdd.add(getRavaData(7, this.statusDescr,
				useLabels, seacri));
		rrdd.add(getRavaData(8, this.statusBy, useLabels,
				seacri));
		rrdd.add(getRavaData(9, this.lockBy, useLabels,
				seacri));
		rrdd.add(getRavaData(10, this.lockDate, useLabels,
				seacri));
		rrdd.add(getRavaData(11, this.workFile, useLabels,
				seacri));
		rrdd.add(getRavaData(12, this.feedback, useLabels,
				seacri));
		// Without its own format description, the document takes the one from the last primary
		// file in the group and keeps it in fmtDescr.
		if (fmtDescr == null || fmtDescr.isEmpty()) {
			for (int i = 0; files != null && files.size() > i; i++) {
				RavaFileGroup.SingleFile sf = files.elementAt(i);
				if (sf != null && sf.isPrimary()) {
					this.fmtDescr = sf.getFmtDescr();
				}
			}
		}
		rrdd.add(getRavaData(13, this.fmtDescr, useLabels,
				seacri));
		rrdd.add(getRavaData(57, this.fmtKey, useLabels,
				seacri));
		// The array is sized files.size() - 1, leaving room for every file except one primary, and
		// is filled with the format descriptions of the non-primary files.
		if (this.secondaryFiles == null && files != null && files.size() > 1) {
			this.secondaryFiles = new String[files.size() - 1];
			int secIndex = 0;
			for (int i = 0; files.size() > i; i++) {
				RavaFileGroup.SingleFile sf = files.elementAt(i);
				if (sf != null && sf.isPrimary() == false) {
					this.secondaryFiles[secIndex] = sf.getFmtDescr();
					secIndex++;
				}
			}
		}
		rrdd.add(getRavaData(14, this.secondaryFiles,
				useLabels, seacri));
		rrdd.add(getRavaData(15, this.origID, useLabels,
				seacri));
		// Index 16 is written twice, once as the list of status dates and once as the single
		// status date.
		rrdd.add(getRavaData(16, this.statusDates,
				useLabels, seacri));
		rrdd.add(getRavaData(16, this.statusDate,
				useLabels, seacri));
		rrdd.add(getRavaData(60, this.typeKey, useLabels,
				seacri));
		rrdd.add(getRavaTreeData(17, this.typeName, useLabels,
				seacri));
		rrdd
				.add(getRavaData(18, this.revBy, useLabels,
						seacri));
		rrdd.add(getRavaData(19, this.revDate, useLabels,
				seacri));
		rrdd.add(getRavaData(20, this.origRev, useLabels,
				seacri));
		rrdd.add(getRavaData(21, this.feedbackTexts,
				useLabels, seacri));
		rrdd.add(getRavaData(22, this.revDesc, useLabels,
				seacri));
		rrdd.add(getRavaData(23, this.origin, useLabels,
				seacri));
		rrdd.add(getRavaData(24, this.docKey, useLabels,
				seacri));
		rrdd.add(getRavaData(25,
				this.belongToFoldersDescr, useLabels, seacri));
		rrdd.add(getRavaData(29, sheetNumber, useLabels,
				seacri));
		rrdd.add(getRavaData(30, this.reference, useLabels,
				seacri));
		rrdd.add(getRavaData(31, this.location, useLabels,
				seacri));
		rrdd.add(getRavaData(32,
				this.secondaryLocations, useLabels, seacri));
		// Class name and key are written only when classData is set, because key 48 needs
		// classData.getKey().
		if (classData != null) {
			rrdd.add(getRavaData(33,
					classData.getName(), useLabels, seacri));
			rrdd.add(getRavaData(48, classData.getKey(),
					useLabels, seacri));
		}
		rrdd.add(getRavaData(34, plotHeight, useLabels,
				seacri));
		rrdd.add(getRavaData(35, plotWidth, useLabels,
				seacri));
		if (this.tmpID != null) {
			rrdd.add(getRavaData(89, this.tmpID, useLabels,
					seacri));
		}

		rrdd.add(getRavaData(37,
				this.belongToFoldersId, useLabels, seacri));

		rrdd.add(getRavaData(38, this.anyField, useLabels,
				seacri));

		if (changedBy != null) {
			rrdd.add(getRavaData(45, changedBy, useLabels,
					seacri));
		}
		rrdd.add(getRavaData(40, changedDate, useLabels,
				seacri));
		rrdd.add(getRavaData(41, createdDate, useLabels,
				seacri));

		rrdd.add(getRavaData(44, this.latestReleased,
				useLabels, seacri));

		rrdd.add(getRavaData(70, this.originChangeKey,
				useLabels, seacri));
		rrdd.add(getRavaData(71,
				this.originChangeTime, useLabels, seacri));

		rrdd.add(getRavaData(82, this.thumbnailKey,
				useLabels, seacri));
		rrdd.add(getRavaData(83, this.revNoChg, useLabels,
				seacri));
		rrdd.add(getRavaData(87, this.thumbnailData,
				useLabels, seacri));

		rrdd.add(getRavaData(61, this.hasChildren,
				useLabels, seacri));

		rrdd.add(getRavaData(62, this.hasParents,
				useLabels, seacri));

		rrdd.add(getRavaData(90, this.lockedDocRev,
				useLabels, seacri));

		rrdd.add(getRavaData(91, this.thisRevLocked,
				useLabels, seacri));

		rrdd.add(getRavaData(92, this.favorite, useLabels,
				seacri));

		rrdd.add(getRavaData(93, this.isBaseline,
				useLabels, seacri));

		rrdd.setAcceptSameName(true);

		if (customTBNames != null && customValues != null) {
			for (int x = 0; x < customTBNames.length
					&& x < customValues.length; x++) {
				RavaData rd = null;
				// Custom entries are named "Custom_" plus the label or the TB name. customLabels
				// must be non-null and at least as long when useLabels is true.
				if (useLabels) {
					rd = getCustomRavaData(customLabels[x], customValues[x]);
				} else {
					rd = getCustomRavaData(customTBNames[x], customValues[x]);
				}
				rrdd.add(rd);
				if (this.customDefinitions != null) {
					try {
						// For extra-table fields, the getMoreValue entries of each CustomValue in
						// the search objects are joined with ", " and set as the entry's
						// "description" attribute, so the last one processed remains. Errors are
						// printed and the entry is kept.
						CustomSearchField csf = this.customDefinitions[x];
						Object[] oa = csf != null ? csf.getSearchObjects()
								: null;
						for (int j = 0; oa != null && j < oa.length; j++) {
							// if extra table
							if (csf.getSearchType() == 7) {
								if (CustomValue.class.isAssignableFrom(oa[j]
										.getClass())) {
									CustomValue cv = (CustomValue) oa[j];
									Object[] objs = cv.getMoreValue();
									String description = "";
									for (int k = 0; objs != null
											&& k < objs.length; k++) {
										if (k > 0) {
											description += ", ";
										}
										if (objs[k] != null) {
											description += "" + objs[k];
										}
									}
									rd.setAttribute("description", description);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Relation sets are added as nested records only on request, and each missing one is
		// logged.
		if (addRelations) {
			log("Add relations");
			if (updatedChilds != null) {
				rrdd.add(updatedChilds);
			} else {
				log("No updated childs");
			}
			if (removedChilds != null) {
				rrdd.add(removedChilds);
			} else {
				log("No removed childs");
			}

			if (updatedParents != null) {
				rrdd.add(updatedParents);
			} else {
				log("No updated parents");
			}
			if (removedParents != null) {
				rrdd.add(removedParents);
			} else {
				log("No removed parents");
			}
		}

		// Links are appended whenever present, independent of addRelations.
		if (temporaryLinksStorage != null) {
			rrdd.add(temporaryLinksStorage);
		}

		return rrdd;
	}

	/**
	 * One sub-record per status name, adding descr, the user key as by and the date only where the
	 * matching parallel array reaches that index.
	 */
	public RavaRavaDataData getHistoryRavaData() {
		RavaRavaDataData ret = new RavaRavaDataData("status_history");
		for (int i = 0; statusNames != null && i < statusNames.length; i++) {
			RavaRavaDataData rrddStat = new RavaRavaDataData(statusNames[i]);
			if (statusLongs != null && statusLongs.length > i) {
				rrddStat.add(new RavaStringData("descr", statusLongs[i]));
			}
			if (statusBys != null && statusBys.length > i
					&& statusBys[i] != null) {
				rrddStat.add(new RavaIntegerData("by", statusBys[i].userKey));
			}
			if (statusDates != null && statusDates.length > i) {
				rrddStat.add(new RavaDateData("date", statusDates[i]));
			}
			ret.add(rrddStat);
		}
		return ret;
	}

	/**
	 * Falls back to an empty string entry, so every custom field yields an entry even when its
	 * value cannot be converted.
	 */
	public RavaData getCustomRavaData(String name, Object value) {
		RavaData ret = RavaData.objectToRavaData(value, "Custom_" + name);
		if (ret == null) {
			ret = new RavaStringData("Custom_" + name, null);
		}
		return ret;
	}

	/**
	 * When seacri is false and useLabel is true, the first seven characters, the length of
	 * "custom_", are cut from the GUI name. Fields whose data type is 5 are exported as lists.
	 */
	private RavaData getRavaData(int id, String value, boolean useLabel,
			boolean seacri) {
		String name = useLabel ? DMSConstants.SEARCH_GUI_NAME[id]
				: DMSConstants.SEARCH_DB_NAME[id];
		if (!seacri && useLabel) {
			name = name.substring("custom_".length());
		}
		if (DMSConstants.SEARCH_TYPE_OF_DATA[id] == 5) {
			return new RavaListData(name, value);
		}

		return new RavaStringData(name, value);
	}

	private RavaBooleanData getRavaData(int id, Boolean value,
			boolean useLabel, boolean seacri) {
		String name = useLabel ? DMSConstants.SEARCH_GUI_NAME[id]
				: DMSConstants.SEARCH_DB_NAME[id];
		if (!seacri && useLabel) {
			name = name.substring("custom_".length());
		}
		return new RavaBooleanData(name, value);
	}

	/**
	 * Negative values export as null, so a docKey of -1 gives an empty DocKey entry.
	 */
	private RavaIntegerData getRavaData(int id, int value, boolean useLabel,
			boolean seacri) {
		String name = useLabel ? DMSConstants.SEARCH_GUI_NAME[id]
				: DMSConstants.SEARCH_DB_NAME[id];
		if (!seacri && useLabel) {
			name = name.substring("custom_".length());
		}
		Integer iValue = null;
		if (value >= 0) {
			iValue = new Integer(value);
		}
		return new RavaIntegerData(name, iValue);
	}

	private RavaDateData getRavaData(int id, RavaDate value, boolean useLabel,
			boolean seacri) {
		String name = useLabel ? DMSConstants.SEARCH_GUI_NAME[id]
				: DMSConstants.SEARCH_DB_NAME[id];
		if (!seacri && useLabel) {
			name = name.substring("custom_".length());
		}
		return new RavaDateData(name, value);
	}

	/**
	 * Users are exported as their userKey, or null when there is no user.
	 */
	private RavaIntegerData getRavaData(int id, UserInfo value,
			boolean useLabel, boolean seacri) {
		String name = useLabel ? DMSConstants.SEARCH_GUI_NAME[id]
				: DMSConstants.SEARCH_DB_NAME[id];
		if (!seacri && useLabel) {
			name = name.substring("custom_".length());
		}
		Integer iValue = null;
		if (value != null) {
			iValue = new Integer(value.userKey);
		}
		return new RavaIntegerData(name, iValue);
	}

	/**
	 * Each date becomes a list entry named by the date's string form, and a null date gets an
	 * empty name.
	 */
	private RavaListData getRavaData(int id, RavaDate[] value,
			boolean useLabel, boolean seacri) {
		String name = useLabel ? DMSConstants.SEARCH_GUI_NAME[id]
				: DMSConstants.SEARCH_DB_NAME[id];
		if (!seacri && useLabel) {
			name = name.substring("custom_".length());
		}

		RavaListData ret = new RavaListData(name);
		for (int i = 0; value != null && i < value.length; i++) {
			if (value[i] != null) {
				RavaData rld = new RavaDateData("" + value[i], value[i]);
				ret.add(rld);
			} else {
				RavaData rld = new RavaDateData("", value[i]);
				ret.add(rld);
			}
		}
		return ret;
	}

	/**
	 * Each string is used as both the name and the value of its list entry.
	 */
	private RavaListData getRavaData(int id, String[] value, boolean useLabel,
			boolean seacri) {
		String name = useLabel ? DMSConstants.SEARCH_GUI_NAME[id]
				: DMSConstants.SEARCH_DB_NAME[id];
		if (!seacri && useLabel) {
			name = name.substring("custom_".length());
		}

		RavaListData ret = new RavaListData(name);
		for (int i = 0; value != null && i < value.length; i++) {
			RavaData rld = new RavaStringData(value[i], value[i]);
			ret.add(rld);
		}
		return ret;
	}

	/**
	 * Each handle is stored as its string form, as both name and value.
	 */
	private RavaListData getRavaData(int id, FileHandle[] value,
			boolean useLabel, boolean seacri) {
		String name = useLabel ? DMSConstants.SEARCH_GUI_NAME[id]
				: DMSConstants.SEARCH_DB_NAME[id];
		if (!seacri && useLabel) {
			name = name.substring("custom_".length());
		}

		RavaListData ret = new RavaListData(name);
		for (int i = 0; value != null && i < value.length; i++) {
			RavaData rld = new RavaStringData("" + value[i], "" + value[i]);
			ret.add(rld);
		}
		return ret;
	}

	/**
	 * Builds a chain rather than siblings: ["A", "B"] gives the root, then child A, then B under
	 * A, so the type path keeps its depth.
	 */
	private RavaTreeData getRavaTreeData(int id, String[] value,
			boolean useLabel, boolean seacri) {
		String name = useLabel ? DMSConstants.SEARCH_GUI_NAME[id]
				: DMSConstants.SEARCH_DB_NAME[id];
		if (!seacri && useLabel) {
			name = name.substring("custom_".length());
		}
		RavaTreeData ret = new RavaTreeData(name);
		RavaTreeData rtdTmp;
		RavaTreeData rtd = ret;
		for (int i = 0; value != null && i < value.length; i++) {
			rtdTmp = rtd;
			rtd = new RavaTreeData(value[i]);
			rtdTmp.add(rtd);
		}
		return ret;
	}

	private RavaBinaryData getRavaData(int id, byte[] ba, boolean useLabel,
			boolean seacri) {
		String name = useLabel ? DMSConstants.SEARCH_GUI_NAME[id]
				: DMSConstants.SEARCH_DB_NAME[id];
		if (!seacri && useLabel) {
			name = name.substring("custom_".length());
		}
		return new RavaBinaryData(name, ba);
	}

	/**
	 * Returns null without files. Otherwise there is one "file#i" record per file, with its name,
	 * the document's original file, the extension including the dot as filter (or "" when the name
	 * has none), and the format, reference name and size when present; the size is cast to int.
	 */
	public RavaRavaDataData getFilesAsRRDD() {
		RavaRavaDataData ret = null;
		if (files != null) {
			ret = new RavaRavaDataData("files");
			Vector v = new Vector();
			files.getFiles(v);
			for (int i = 0; v != null && i < v.size(); i++) {
				RavaFileGroup.SingleFile f = (RavaFileGroup.SingleFile) v
						.elementAt(i);
				RavaRavaDataData rrdd = new RavaRavaDataData("file#" + i);
				String fname = f.getName();
				rrdd.add(new RavaStringData("id", fname));
				rrdd.add(new RavaStringData("original", origFile));
				int index = -1;
				if (fname != null) {
					index = fname.lastIndexOf(".");
					if (index >= 0) {
						rrdd.add(new RavaStringData("filter", fname
								.substring(index)));
					} else {
						rrdd.add(new RavaStringData("filter", ""));
					}
				}
				if (f.getFmtDescr() != null) {
					rrdd.add(new RavaStringData("description", f.getFmtDescr()));
				}
				if (f.getFmtKey() > 0) {
					rrdd.add(new RavaIntegerData("fmtkey", f.getFmtKey()));
				}
				if (f.getFmtDescr() != null) {
					rrdd.add(new RavaStringData("fmtdescr", f.getFmtDescr()));
				}
				if (f.getRefName() != null) {
					rrdd.add(new RavaStringData("refname", f.getRefName()));
				}
				if (f.getSize() > 0) {
					rrdd
							.add(new RavaIntegerData("size", (int) f.getSize()));
				}
				ret.add(rrdd);
			}
		}
		return ret;
	}

	/**
	 * Keeps type, class, format, description and custom fields for reuse. Identity, files, status,
	 * revision, lock and feedback data are cleared, and docID and docRev become "*".
	 */
	public void clearTemplate() {
		docKey = -1;
		files = null;
		workFile = null;
		docID = "*";
		author = null;
		docRev = "*";
		statusNames = null;
		statusLongs = null;
		statusBys = null;
		statusDates = null;
		statusDate = null;
		statusLevel = -1;
		statusName = null;
		statusDescr = null;
		statusBy = null;
		revDate = null;
		changedDate = null;
		createdDate = null;
		revDesc = null;
		revBy = null;
		revNoChg = -1;
		lockBy = null;
		feedbackTexts = null;
		feedbackKeys = null;
		feedbackDates = null;
		feedbackUsers = null;
	}

	public int getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(int fileLocation) {
		this.fileLocation = fileLocation;
	}

	/**
	 * String form of getFieldFast, so an unset field gives the text "null".
	 */
	public String getField(String name) {
		return "" + getFieldFast(name);
	}

	/**
	 * Trims surrounding whitespace from the main string fields and leaves nulls as null.
	 */
	public void trim() {
		this.docID = trim(this.docID);
		this.description = trim(this.description);
		this.docRev = trim(this.docRev);
		this.statusName = trim(this.statusName);
		this.statusDescr = trim(this.statusDescr);
		this.workFile = trim(this.workFile);
		this.fmtDescr = trim(this.fmtDescr);
		this.origID = trim(this.origID);
		this.origRev = trim(this.origRev);
		this.revDesc = trim(this.revDesc);
		this.origin = trim(this.origin);
		this.reference = trim(this.reference);
		this.location = trim(this.location);
		this.plotHeight = trim(this.plotHeight);
		this.plotWidth = trim(this.plotWidth);
		this.tmpID = trim(this.tmpID);
		this.anyField = trim(this.anyField);
	}

	private String trim(String s) {
		return s != null ? s.trim() : null;
	}

	/**
	 * Only an actual UserInfo passes; any other value, such as a user key given as text, gives
	 * null, so setField then clears that user field.
	 */
	public UserInfo getUserInfo(Object value) {
		if (value == null) {
			return null;
		}
		if (UserInfo.class.isAssignableFrom(value.getClass())) {
			return (UserInfo) value;
		}
		return null;
	}

	/**
	 * On the first call the given array itself is stored; later calls append to a new array and
	 * keep duplicates, and a null argument is ignored.
	 */
	public void addBelongToFoldersId(String[] sa) {
		if (this.belongToFoldersId == null) {
			this.belongToFoldersId = sa;
			return;
		} else if (sa != null) {
			String[] newSA = new String[belongToFoldersId.length + sa.length];
			System.arraycopy(belongToFoldersId, 0, newSA, 0,
					belongToFoldersId.length);
			System.arraycopy(sa, 0, newSA, belongToFoldersId.length, sa.length);
			this.belongToFoldersId = newSA;
		}
	}

	public void removeFolderInfo() {
		this.belongToFoldersId = null;
		this.belongToFoldersDescr = null;
	}

	public void setTransientVariable(RavaData rd) {
		if (transientVariables == null) {
			transientVariables = new RavaRavaDataData("transient_variables");
		}
		transientVariables.add(rd);
	}

	public RavaRavaDataData getTransientVariables() {
		return transientVariables;
	}

	/**
	 * Requires an earlier setTransientVariable, because transientVariables is null until then.
	 */
	public RavaData getTransientVariable(String name) {
		return transientVariables.get(name);
	}

	/**
	 * Resets only the revision-author fields; revision IDs and dates of status steps are kept.
	 */
	public void clearRevisionData() {
		this.revBy = null;
		this.revDate = null;
		this.revDesc = null;
		this.revNoChg = -1;
	}

	public void addKeyToUpdate(int key) {
		if (keysToUpdate == null) {
			keysToUpdate = new Vector();
		}
		keysToUpdate.add(new Integer(key));
	}

	public void setQueueSequence(int queueSequence) {
		this.queueSequence = queueSequence;
	}

	public int getQueueSequence() {
		return this.queueSequence;
	}

	// location 2 = server file
	public void setServerFile(String s) {
		setFile(s, 2);
	}

	// location 1 = client file
	public void setClientFile(String s) {
		setFile(s, 1);
	}

	/**
	 * Replaces the whole file group with one file at the given location, with no format; fmtDescr
	 * is not changed.
	 */
	private void setFile(String s, int location) {
		files = new RavaFileGroup();
		// here we expect we always have single primary file
		this.files.add(s, null, location);
	}

	/**
	 * Adds a file with the server location.
	 */
	public RavaFileGroup.SingleFile addServerFile(String s, String format) {
		return addFile(s, 2, format);
	}

	/**
	 * Adds a file with the client location, without a format.
	 */
	public RavaFileGroup.SingleFile addClientFile(String s) {
		return addClientFile(s, null);
	}

	public RavaFileGroup.SingleFile addClientFile(String s, String format) {
		return addFile(s, 1, format);
	}

	/**
	 * The format is copied into fmtDescr only when the group is created here. Without a format the
	 * file is added by name only, and the location argument is not passed on.
	 */
	private RavaFileGroup.SingleFile addFile(String s, int location,
			String format) {
		if (files == null) {
			files = new RavaFileGroup();
			this.fmtDescr = format;
		}
		if (format == null) {
			return files.addByName(s);
		} else {
			return files.add(s, format, location);
		}
	}

	public void setStreamModule(StreamModule sm) {
		this.sm = sm;
	}

	public StreamModule getStreamModule() {
		return sm;
	}

	/**
	 * With a non-blank work file, a base is built from its path. The primary client file's
	 * reference name defaults to its own name, and when that differs from the work file's name the
	 * file names are regenerated from the work file and the reference name refreshed. The names
	 * are then checked against the base, which is null without a work file.
	 */
	public RavaFileBase useWorkFiles() throws Exception {
		RavaFileBase base = null;
		if (files != null) {
			if (this.workFile != null && this.workFile.trim().length() > 0) {
				base = RavaFileBase.instanceFromFile(workFile);
				String workName = RavaFile.getName(workFile);
				SingleFile sfP = files.getPrimaryClientFile();
				if (sfP != null) {
					if (sfP.getRefName() == null) {
						sfP.setRefName(RavaFile.getName(sfP.getName()));
					}
					if (sfP.getRefName().equals(workName) == false) {
						files.generateFilenames(workFile, false);
						sfP.setRefName(RavaFile.getName(sfP.getName()));
					}
				}
			}
			files.checkFilenames(base);
		}
		return base;
	}

	/**
	 * Logs only when Log.shouldDebug(10, "ObjectLinks") is true, and uses "\n" regardless of
	 * platform.
	 */
	public void dumpLinks() {
		if (Log.shouldDebug(10, "ObjectLinks") == false) {
			return;
		}
		String nl = "\n";
		StringBuffer ret = new StringBuffer("[DocumentData] doc relations:"
				+ nl);
		if (updatedChilds != null) {
			ret.append("  Childs added: " + updatedChilds.dump());
			ret.append(nl);
		}
		if (removedChilds != null) {
			ret.append("  Childs removed: " + removedChilds.dump());
			ret.append(nl);
		}
		if (updatedParents != null) {
			ret.append("  Parents added: " + updatedParents.dump());
			ret.append(nl);
		}
		if (removedParents != null) {
			ret.append("  Parents removed: " + removedParents.dump());
			ret.append(nl);
		}
		Log.log("ObjectLinks", 10, "" + ret);
	}

	/**
	 * Null gives "None", and more than nine entries, or a first entry without docID, give "<n>
	 * Objects". Otherwise "ID.REV" values are comma-separated, with a newline before every third
	 * one and around the whole list when there are more than three: four documents give "\nA.1,
	 * B.1, C.1, \nD.1\n".
	 */
	public static String getNiceString(DocumentData[] tmpDDs) {
		if (tmpDDs == null) {
			return "None";
		}
		if (tmpDDs.length > 9 || (tmpDDs.length > 0 && tmpDDs[0].docID == null)) {
			return tmpDDs.length + " Objects";
		}
		StringBuffer ret = new StringBuffer();
		if (tmpDDs.length > 3) {
			ret.append("\n");
		}
		for (int x = 0; x < tmpDDs.length; x++) {
			if (x > 0) {
				ret.append(", ");
			}
			if (x > 0 && ((x % 3)) == 0) {
				ret.append("\n");
			}
			ret.append(tmpDDs[x].docID + "." + tmpDDs[x].docRev);
		}
		if (tmpDDs.length > 3) {
			ret.append("\n");
		}
		return ret.toString();

	}

	/**
	 * Location path of the primary client file, or null without files or such a file.
	 */
	public String getPrimaryLocation() {
		String ret = null;
		if (files != null) {
			SingleFile sfP = files.getPrimaryClientFile();
			if (sfP != null) {
				ret = sfP.getLocPath();
			}
		}
		return ret;
	}

	/**
	 * With actual true the file is resolved against base and its length measured; otherwise the
	 * stored size is returned. Both give -1 when there is no primary client file with a name.
	 */
	public long getPrimaryFileSize(RavaFileBase base, boolean actual)
			throws Exception {
		RavaFile rf = null;
		if (files != null) {
			SingleFile sfP = files.getPrimaryClientFile();
			if (sfP != null && sfP.getName() != null) {
				if (actual) {
					rf = sfP.checkFilename(base);
					return rf != null ? rf.length() : -1;
				} else {
					return sfP.getSize();
				}
			}
		}
		return -1;
	}

	/**
	 * Same lookup as getPrimaryFileSize, returning a freshly computed or the stored MD5, or null.
	 */
	public String getPrimaryFileMD5(RavaFileBase base, boolean actual)
			throws Exception {
		RavaFile rf = null;
		if (files != null) {
			SingleFile sfP = files.getPrimaryClientFile();
			if (sfP != null && sfP.getName() != null) {
				if (actual) {
					rf = sfP.checkFilename(base);
					return rf != null ? rf.getMD5() : null;
				} else {
					return sfP.getMD5();
				}
			}
		}
		return null;
	}

	/**
	 * Resolves the primary client file against base, giving null without one.
	 */
	public RavaFile getPrimaryFile(RavaFileBase base) throws Exception {
		RavaFile ret = null;
		if (files != null) {
			SingleFile sfP = files.getPrimaryClientFile();
			if (sfP != null && sfP.getName() != null) {
				ret = sfP.checkFilename(base);
			}
		}
		return ret;
	}

	public Vector getFilesToDelete() {
		return filesToDelete;
	}

	/**
	 * Shares the source Vector, so later additions through either document show up in both.
	 */
	public void copyFilesToDelete(DocumentData source) {
		filesToDelete = source.filesToDelete;
	}

	/**
	 * Creates the Vector on first use; the path is logged to standard output before it is added.
	 */
	public void addFileToDelete(String fullPath) {
		if (filesToDelete == null) {
			filesToDelete = new Vector();
		}
		log("add file to delete: '" + fullPath + "'");
		filesToDelete.add(fullPath);
	}

	public void log(String s) {
		System.out.println("[DocumentData] " + s);
	}

	/**
	 * Requires customValues to be non-null; the other arrays print "null" past their end.
	 */
	public String cust() {
		String ret = "";
		for (int i = 0; i < customValues.length; i++) {
			ret += "\nCUSTOM Label:"
					+ (customLabels != null && customLabels.length > i ? customLabels[i]
							: "null");
			ret += "\tTBname:"
					+ (customTBNames != null && customTBNames.length > i ? customTBNames[i]
							: "null");
			ret += "\tValue:"
					+ (customValues != null && customValues.length > i ? customValues[i]
							: "null");
			ret += "\tDefinition:"
					+ (customDefinitions != null
							&& customDefinitions.length > i ? customDefinitions[i]
							: "null");
		}
		return ret;
	}

	/**
	 * True only when at least one custom value slot exists, even if it holds null.
	 */
	public boolean hasCustom() {
		return customValues != null && customValues.length > 0;
	}

}
