/*
 * Defines one event through its name, description, script, inheritance names, key, order,
 * behaviour flags and optional maps of fields allowed or forced to change. The short constructor
 * derives most flags from DMSConstants tables indexed by the key and passes them to the full
 * constructor, which assigns every field as given. getInheritedEventId and isFileTemp resolve the
 * inherited event by name and fall back to the event's own key. canUpdate treats a missing or
 * empty allowed map as no restriction.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.dms.DMSConstants;

import java.io.Serializable;
import java.util.Map;

public class EventDef implements Serializable{
	private String name;
	private String description;
	private String script;
	private String inheritedEvent;
	private int key;
	private int order;
	private boolean requiresObjects;
	private boolean fromArchive;
	private boolean askConfirmation;
	private boolean needsDownload;
	private boolean needsUpload;
	private boolean showSuccessMessage;
	private boolean restApiSupported;
	private boolean deleteUserWorkFile;
	private boolean useObjectFileName;
	private String inheritPermissionFromEvent;
	private String inheritTriggersFromEvent;
	private boolean isUserDefinedFunction;
	private boolean checkRequiredFields;
	/**
	 * Only whether a field maps to a non-null value matters, through canUpdate.
	 */
	private Map<String, String> fieldsAllowedToChange;
	private Map<String, String> fieldsForcedToChange;
	private boolean changeEvent;

	/**
	 * Fixes requiresObjects, deleteUserWorkFile and useObjectFileName to true and
	 * isUserDefinedFunction to false. The inheritance names, script and both field maps are left
	 * null. A key outside the bounds of the DMSConstants arrays throws
	 * ArrayIndexOutOfBoundsException before any field is set.
	 */
	public EventDef(String name, int key, int order) {
		this(name,DMSConstants.EVENT_DESCRIPTION[key],null,null,null,null,key,order
			,true
			,DMSConstants.FILE_FROM_FILESERVER[key]
			,DMSConstants.ASK_CONFIRMATION[key]
			,DMSConstants.NEED_FILE_DOWNLOAD[key]
			,DMSConstants.NEED_FILE_UPLOAD[key]
			,DMSConstants.INFO_IF_SUCCEEDED[key]
			,DMSConstants.isEventRestApiSupported(key)
			,true
			,true
			,false
			// required fields are checked for every event except keys 1 and 3
			,key != 1 && key != 3
			,null
			,null
			,DMSConstants.isChangeEvent(key)
		);
	}

	/**
	 * Stores the map arguments by reference, not as copies, so later changes a caller makes to
	 * those maps show through canUpdate and the getters.
	 */
	public EventDef(String name, String description, String inheritedEvent
			, String inheritPermissionFromEvent
			, String inheritTriggersFromEvent
			, String script, int key, int order
			, boolean requiresObjects, boolean fromArchive
			, boolean askConfirmation, boolean needsDownload
			, boolean needsUpload, boolean showSuccessMessage
			, boolean restApiSupported
			, boolean deleteUserWorkFile, boolean useObjectFileName
			, boolean isUserDefinedFunction, boolean checkRequiredFields
			, Map<String, String> fieldsAllowedToChange, Map<String, String> fieldsForcedToChange
			, boolean changeEvent
			) {
		this.name = name;
		this.description = description;
		this.inheritedEvent = inheritedEvent;
		this.inheritPermissionFromEvent = inheritPermissionFromEvent;
		this.inheritTriggersFromEvent = inheritTriggersFromEvent;
		this.script = script;
		this.key = key;
		this.order = order;
		this.requiresObjects = requiresObjects;
		this.fromArchive = fromArchive;
		this.askConfirmation = askConfirmation;
		this.needsDownload = needsDownload;
		this.needsUpload = needsUpload;
		this.showSuccessMessage = showSuccessMessage;
		this.restApiSupported = restApiSupported;
		this.deleteUserWorkFile = deleteUserWorkFile;
		this.useObjectFileName = useObjectFileName;
		// The setter only assigns, so this has the same effect as a direct assignment.
		this.setUserDefinedFunction(isUserDefinedFunction);
		this.checkRequiredFields = checkRequiredFields;
		this.fieldsAllowedToChange = fieldsAllowedToChange;
		this.fieldsForcedToChange = fieldsForcedToChange;
		this.changeEvent = changeEvent;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getScript() {
		return script;
	}

	public int getKey() {
		return key;
	}

	public int getOrder() {
		return order;
	}

	public boolean requiresObjects() {
		return requiresObjects;
	}

	public boolean fromArchive() {
		return fromArchive;
	}

	public boolean askConfirmation() {
		return askConfirmation;
	}

	public boolean needsDownload() {
		return needsDownload;
	}

	public boolean needsUpload() {
		return needsUpload;
	}

	public boolean showSuccessMessage() {
		return showSuccessMessage;
	}

	public boolean isRestApiSupported() {
		return restApiSupported;
	}

	public boolean isDeleteUserWorkFile() {
		return deleteUserWorkFile;
	}

	/**
	 * The only setters are for the work-file flag, the object-file-name flag, the three
	 * inheritance names and the user-defined flag. All other fields keep their constructed values.
	 */
	public void setDeleteUserWorkFile(boolean deleteUserWorkFile) {
		this.deleteUserWorkFile = deleteUserWorkFile;
	}

	public boolean isUseObjectFileName() {
		return useObjectFileName;
	}

	public void setUseObjectFileName(boolean useObjectFileName) {
		this.useObjectFileName = useObjectFileName;
	}

	public String getInheritPermissionFromEvent() {
		return inheritPermissionFromEvent;
	}

	public void setInheritPermissionFromEvent(String inheritPermissionFromEvent) {
		this.inheritPermissionFromEvent = inheritPermissionFromEvent;
	}

	public String getInheritTriggersFromEvent() {
		return inheritTriggersFromEvent;
	}

	public void setInheritTriggersFromEvent(String inheritTriggersFromEvent) {
		this.inheritTriggersFromEvent = inheritTriggersFromEvent;
	}

	public String getInheritedEvent() {
		return inheritedEvent;
	}

	/**
	 * Changing this name also changes what getInheritedEventId and isFileTemp return.
	 */
	public void setInheritedEvent(String inheritedEvent) {
		this.inheritedEvent = inheritedEvent;
	}

	/**
	 * Maps the inherited name to an event id through DMSConstants. isFileTemp treats the result -1
	 * as no inherited event.
	 */
	public int getInheritedEventId() {
		return DMSConstants.getEvent(inheritedEvent);
	}

	/**
	 * Uses the inherited id when it resolves and this event's key otherwise. For example, an
	 * inherited name that maps to -1 makes the check use key. The lookup runs twice, once for the
	 * test and once for the value.
	 */
	public boolean isFileTemp() {
		return DMSConstants.isTempEvent((getInheritedEventId() != -1) ? getInheritedEventId() : key);
	}

	public boolean isUserDefinedFunction() {
		return isUserDefinedFunction;
	}

	public void setUserDefinedFunction(boolean isUserDefinedFunction) {
		this.isUserDefinedFunction = isUserDefinedFunction;
	}

	public boolean isCheckRequiredFieldsNeeded() {
		return checkRequiredFields;
	}

	/**
	 * Returns the stored map itself, so edits through it change this definition.
	 */
	public Map<String, String> getFieldsAllowedToChange() {
		return fieldsAllowedToChange;
	}

    public Map<String, String> getFieldsForcedToChange() {
		return fieldsForcedToChange;
	}

    /**
     * For example, with the map {title=x}, canUpdate("title") is true and canUpdate("status") is
     * false. A field mapped to null also counts as not allowed. Null or empty maps allow every
     * field.
     */
    public boolean canUpdate(String field) {
		return fieldsAllowedToChange == null || fieldsAllowedToChange.size() == 0 || fieldsAllowedToChange.get(field) != null;
	}

	public boolean isChangeEvent() {
		return changeEvent;
	}
}
