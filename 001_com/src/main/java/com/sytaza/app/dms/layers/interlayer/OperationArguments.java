/*
 * Mutable, serializable bag of public option flags and values for document operations. Callers set
 * fields directly, and nothing in the class reads or checks them. The copy constructor duplicates
 * most fields by plain assignment, so object-valued fields end up shared with the source. Fields
 * it skips keep their declared defaults. Transient fields are left out when an instance is
 * serialized.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import solrivex.util.Kuitti;
import solrivex.util.Timer;

public class OperationArguments implements Serializable {

	public String name=null;
	public boolean autofilename=false;
	public boolean askFile=false;
	public boolean ignoreFileTriggers=false;
	public boolean ignoreDelayTriggers=false;
	public boolean ignoreNonFileTriggers=false;
    public boolean ignoreNonFileServerTriggers=false;
	public boolean ignoreLockRequirements=false;
	public boolean ignoreOriginCheck=false;
	public boolean ignoreLockErrors=false;
	public boolean coIfNotCo=false;
	public boolean leaveLock=false;
	public boolean longTransaction=false;
	public boolean veryLongTransaction=false;
	public boolean includeFolderChilds=false;
	public boolean useDefaultValues=false;
	public boolean useOldValues=false;
	public boolean waitExternalTrigger=false;
	public boolean runAsExternalTrigger=false;
	public boolean preTrigger=false;
	/**
	 * This field, fileFromLocation, preferredFormat, minBasket and inheritedEvent start at -1
	 * rather than 0.
	 */
	public int templateDocumentKey=-1;
	/**
	 * Boxed Boolean, so it has three states: null (the default), TRUE and FALSE.
	 */
	public Boolean defaultDialogAnswer=null;
	public boolean ignoreRevisionDescriptionRequirements=false;
 	public boolean ignoreTypesAllowDocuments=false;
	public boolean updateFolders=false;
	public boolean updateLock=false;
	public boolean allowEmptyRevisionDescription=false;
	public int fileFromLocation=-1;
	/**
	 * Unlike most flags here, these start true: allowImportFromLocalOrigin, updatePrimaryFormat,
	 * updateChange, ignoreCopyOldRevsError, checkoutWithFile, useObjectFileName,
	 * deleteUserWorkFiles, newRevsInFolder, useServerTmp, copyParentsInCheckIn and allowLazyID.
	 */
	public boolean allowImportFromLocalOrigin=true;
	public boolean ignoreCustomRequirements=false;
	public boolean updatePrimaryFormat=true;
	public boolean updateChange=true;
	public boolean ignoreLinkDeleteError=false;
	public boolean allowLinkDelete=false;
	public boolean allowParentDelete=false;
	public boolean ignoreLockOldRevsError=false;
	public boolean ignoreCopyOldRevsError=true;
	public boolean copyOldRevLinks=false;
	public boolean doNotReplaceLinks=false;
	public boolean deleteCopiedLinks=false;
	public boolean ignoreCustomsOutOfType=false;
	public String useOldValuesStyle=null;
	public boolean isLink=false;
	public boolean doNotChangeLinks=false;
	public String triggerFilter=null;
	public Map linkFallback;
	public boolean requireRevision=false;
	public boolean ignoreMostChecks=false;
	public boolean onlyNewLinks=false;
	/**
	 * Transient fields are not written when serialized. Field initializers do not run when a
	 * Serializable object is read back, so a deserialized copy has linkParent 0 rather than -1 and
	 * useServerTmp false rather than true. Likewise, timer, tsh, trustDir, isLinkOperation and
	 * ignorePermissions get null or false.
	 */
	public transient int linkParent=-1;
	public boolean overwriteExistingFiles=false;

	public boolean externalOrigin=false;
	public boolean ignoreNonFileClassErrors=false;

	public boolean touchFileToArchiveDate=false;
	public boolean checkoutWithFile=true;
	
	public boolean useOriginalFileName=false;
	public boolean useObjectFileName=true;

	public boolean deleteUserWorkFiles=true;
	public boolean newRevsInFolder=true;
	public transient boolean trustDir=false;
	public transient boolean useServerTmp=true;
	public transient Timer timer;
	public boolean sendUpdates=false;
	public boolean noClient=false;
	/**
	 * Each new instance gets its own empty ArrayList, which is not shared until the copy
	 * constructor assigns one.
	 */
	public List filesToAsk=new ArrayList();
	public boolean linksFromHTML=false;
	public Kuitti kuitti=null;
	public boolean desktopPrint=false;
	public int preferredFormat=-1;
	public boolean clearReturnedDD=false;
	public boolean descriptionIncluded=false;	
	public boolean forgetSecondary=false;	
	public boolean keepSecondary=false;	
	public boolean CITinvertFiles=false;	
	public boolean ignoreVirtualData=false;		
	public boolean unfinishedTrigger=false;
	public boolean fillWithDefaults=false;
	/**
	 * No initializer, so fillPossibleValues and throwPossibleValues both start false.
	 */
	public boolean fillPossibleValues; 
	public boolean throwPossibleValues;
	public String filter;
	public boolean copyParentsInCheckIn=true;
	public boolean returnNewValues=false;
	public boolean allowLazyID=true;	
	public String styleSheetName=null;
	public boolean fillParentLinks=false;
	public boolean fillLinks=false;
	public transient boolean isLinkOperation=false;
	public boolean silent=false;
	public String schemaName;
	public int minBasket=-1;
	public boolean ignoreVersionErrors=false;
	public boolean ignoreCustomsNotInList=false;
	public boolean tbName=false;
  public boolean prepareOnly=false;
	
  public transient TriggerStackHandle tsh;
  public transient boolean ignorePermissions=false;
  
  /**
   * No initializer, so event starts at 0.
   */
  public int event;
  public int inheritedEvent=-1;
  
    /**
     * These three arrays start null.
     */
    public String[] stackSemaphoreNamesToLock;
    public String[] stackSemaphoreNamesToWait;
    public String[] stackSemaphoreNamesToUnlock;


	public OperationArguments() {
	}

	/**
	 * Throws NullPointerException if opArgs is null. The copy keeps declared defaults, not the
	 * source's values, for these fields: ignoreNonFileServerTriggers, triggerFilter, linkFallback,
	 * linkParent, deleteUserWorkFiles, trustDir, useServerTmp, timer, fillParentLinks, fillLinks,
	 * ignoreCustomsNotInList, ignorePermissions, event, inheritedEvent and the three semaphore
	 * name arrays. For example, a source with event 5 gives a copy with event 0.
	 */
	public OperationArguments(OperationArguments opArgs) {
		name=opArgs.name;
		autofilename=opArgs.autofilename;
		askFile=opArgs.askFile;
		ignoreFileTriggers=opArgs.ignoreFileTriggers;
		ignoreDelayTriggers=opArgs.ignoreDelayTriggers;
		ignoreNonFileTriggers=opArgs.ignoreNonFileTriggers;
		ignoreLockRequirements=opArgs.ignoreLockRequirements;
		ignoreOriginCheck=opArgs.ignoreOriginCheck;
		ignoreLockErrors=opArgs.ignoreLockErrors;
		coIfNotCo=opArgs.coIfNotCo;
		leaveLock=opArgs.leaveLock;
		longTransaction=opArgs.longTransaction;
		veryLongTransaction=opArgs.veryLongTransaction;
		includeFolderChilds=opArgs.includeFolderChilds;
		useDefaultValues=opArgs.useDefaultValues;
		useOldValues=opArgs.useOldValues;
		waitExternalTrigger=opArgs.waitExternalTrigger;
		runAsExternalTrigger=opArgs.runAsExternalTrigger;
		preTrigger=opArgs.preTrigger;
		templateDocumentKey=opArgs.templateDocumentKey;
		defaultDialogAnswer=opArgs.defaultDialogAnswer;
		ignoreRevisionDescriptionRequirements=opArgs.ignoreRevisionDescriptionRequirements;
		ignoreTypesAllowDocuments=opArgs.ignoreTypesAllowDocuments;
		updateFolders=opArgs.updateFolders;
		updateLock=opArgs.updateLock;
		allowEmptyRevisionDescription=opArgs.allowEmptyRevisionDescription;
		fileFromLocation=opArgs.fileFromLocation;
		allowImportFromLocalOrigin=opArgs.allowImportFromLocalOrigin;
		ignoreCustomRequirements=opArgs.ignoreCustomRequirements;
		updatePrimaryFormat=opArgs.updatePrimaryFormat;
		updateChange=opArgs.updateChange;
		ignoreLinkDeleteError=opArgs.ignoreLinkDeleteError;
		allowLinkDelete=opArgs.allowLinkDelete;
		ignoreLockOldRevsError=opArgs.ignoreLockOldRevsError;
		ignoreCopyOldRevsError=opArgs.ignoreCopyOldRevsError;
		// tsh is copied even though it is transient, so an in-memory copy holds the same tsh
		// object as the source.
		tsh=opArgs.tsh;
		copyOldRevLinks=opArgs.copyOldRevLinks;
		doNotReplaceLinks=opArgs.doNotReplaceLinks;
		deleteCopiedLinks=opArgs.deleteCopiedLinks;
		ignoreCustomsOutOfType=opArgs.ignoreCustomsOutOfType;
		useOldValuesStyle=opArgs.useOldValuesStyle;
		isLink=opArgs.isLink;
		doNotChangeLinks=opArgs.doNotChangeLinks;
		requireRevision=opArgs.requireRevision;
		ignoreMostChecks=opArgs.ignoreMostChecks;
		onlyNewLinks=opArgs.onlyNewLinks; //create links for new objects only
		overwriteExistingFiles=opArgs.overwriteExistingFiles;
		allowParentDelete=opArgs.allowParentDelete;
		externalOrigin=opArgs.externalOrigin;
		ignoreNonFileClassErrors=opArgs.ignoreNonFileClassErrors;
		touchFileToArchiveDate=opArgs.touchFileToArchiveDate;
		checkoutWithFile=opArgs.checkoutWithFile;
		useOriginalFileName=opArgs.useOriginalFileName;
		useObjectFileName=opArgs.useObjectFileName;
		newRevsInFolder=opArgs.newRevsInFolder;
		sendUpdates=opArgs.sendUpdates;
		noClient=opArgs.noClient;
		// filesToAsk, kuitti and defaultDialogAnswer are copied as references. After the copy,
		// both instances use the same list, so adding a file on one shows on the other.
		filesToAsk=opArgs.filesToAsk;
		linksFromHTML=opArgs.linksFromHTML;
		kuitti=opArgs.kuitti;
		desktopPrint=opArgs.desktopPrint;
		preferredFormat=opArgs.preferredFormat;
		clearReturnedDD=opArgs.clearReturnedDD;
		descriptionIncluded=opArgs.descriptionIncluded;
		forgetSecondary=opArgs.forgetSecondary;
		keepSecondary=opArgs.keepSecondary;
		CITinvertFiles=opArgs.CITinvertFiles;
		ignoreVirtualData=opArgs.ignoreVirtualData;
		unfinishedTrigger=opArgs.unfinishedTrigger;
		fillWithDefaults=opArgs.fillWithDefaults;
		fillPossibleValues=opArgs.fillPossibleValues;
		throwPossibleValues=opArgs.throwPossibleValues;
		filter=opArgs.filter;
		copyParentsInCheckIn=opArgs.copyParentsInCheckIn;
		returnNewValues=opArgs.returnNewValues;
		allowLazyID=opArgs.allowLazyID;
		styleSheetName=opArgs.styleSheetName;
		isLinkOperation=opArgs.isLinkOperation;
		silent=opArgs.silent;
		schemaName=opArgs.schemaName;
		minBasket=opArgs.minBasket;
		ignoreVersionErrors=opArgs.ignoreVersionErrors;
		tbName=opArgs.tbName;
		prepareOnly=opArgs.prepareOnly;
	}
}
