package com.sytaza.app.dms.layers.layer5.control.documentaccess;

/**
 * A mutable set of public flags that describes how the document dialog should look and behave.
 * Operations such as DocApprove and DocFeedback create one and set flags directly. All
 * constructors chain to the four-argument form, which sets the title, the trigger event and the
 * where-used settings.
 */
public class DocConfig {
    /**
     * The TABSHEET constants are the values STARTUP_TABSHEET takes; DocFeedback uses
     * TABSHEET_FEEDBACK.
     */
    public static final int TABSHEET_BASIC = 0;
    public static final int TABSHEET_OBJECT_INFO = 1;
    public static final int TABSHEET_FEEDBACK = 2;
    public static final int TABSHEET_ARCHIVE_INFO = 3;
    public static final int TABSHEET_RELATION = 4;
    public static final int TABSHEET_WHERE_USED = 5;
    public int STARTUP_TABSHEET = TABSHEET_BASIC;
    public boolean DISABLE_ALL = false;
    public boolean DISABLE_TABSHEET_BASIC = false;
    public boolean DISABLE_TABSHEET_CUSTOM = false;
    public boolean DISABLE_TABSHEET_FEEDBACK = false;
    public boolean DISABLE_TABSHEET_ARCHIVE_INFO = false;
    public boolean DISABLE_TABSHEET_RELATION = false;
    /**
     * Unlike most flags, this one defaults to true, as do DISABLE_AREA_CO, DISABLE_AREA_CLASS and
     * REVISION_TYPE_MATCH.
     */
    public boolean DISABLE_TABSHEET_WHERE_USED = true;
    public boolean DISABLE_AREA_TYPE = false;
    public boolean DISABLE_AREA_NEWFILE = false;
    public boolean DISABLE_AREA_BASIC = false;
    public boolean DISABLE_AREA_REVISIO = false;
    public boolean DISABLE_AREA_STATUS = false;
    public boolean DISABLE_AREA_ADDITIONAL = false;
    public boolean DISABLE_AREA_CO = true;
    public boolean DISABLE_AREA_IDREV = false;
    public boolean DISABLE_AREA_ID = false;
    public boolean DISABLE_AREA_CLASS = true;
    public boolean DISABLE_AREA_AUTHOR = false;
    public boolean ALLOW_ORIGINAL_DISABLING = false;
    public boolean SHOW_LEAVE_LOCK = false;
    public boolean SHOW_CHECKOUT_AFTER = false;
    public boolean SHOW_EDIT_AFTER = false;
    public boolean SHOW_SAVE_AND_CLOSE = false;    
    public boolean STATUS_INIT_FIRST = false;
    public boolean STATUS_INIT_DOCUMENT = false;
    public boolean STATUS_USE_DOCUMENT = false;
    public boolean STATUS_MODIFY_ONLY_CURRENT = false;
    public boolean STATUS_USE_NEWREV = false;
    public boolean REVISION_NEXT= false;
    public boolean REVISION_CURRENT= false;
    public boolean REVISION_KEEP_CURRENT= false;
    public boolean REVISION_INIT_DESC_EMPTY= false;
    public boolean REVISION_DATA_CURRENT= false;
    public boolean REVISION_TYPE_MATCH= true;
    public boolean BUTTON_CLOSE = false;
    public boolean FILENAME_USE_AS_WORKFILE = false;
    public boolean DOCID_CREATE = false;
    public boolean DOC_CHANGED = false;
    public boolean DOC_CREATED = false;
    public boolean useFrame=true;
    public boolean usePanel=false;
    /**
     * A boxed Boolean, so it can be null, which is its default, in addition to true or false.
     */
    public Boolean DELETE_WORKFILE=null; 
    public boolean CUSTOM_ALIVE=false;
    public boolean DOC_DATA_FROM_XSL=false;
    public boolean DOC_DATA_FROM_WORK_COPY=false;
    
    private String title;
    /**
     * Passed through unchanged from the caller: DocApprove gives 6 and DocFeedback gives 1.
     */
    private int triggerEvent;
    private boolean whereUsedEvent;
    /**
     * Public even though the constructor sets it, so callers may change it later.
     */
    public boolean whereUsedReadOnly = false;
    public boolean RELATION_READ_ONLY = false;
    public boolean SELECT_RELATION_CLASS = false;

    public DocConfig(){
    	// The title defaults to "", the event to 0, and both where-used flags to false.
    	this("", 0);
    }
    
    public DocConfig(String title){
    	this(title, 0);
    }
    
    public DocConfig(String title, int event){
    	this(title, event, false, false);
    }
    
    public DocConfig(String title, int event, boolean whereUsedPanel, boolean readOnly) {
    	this.title=title;
    	triggerEvent=event;
    	whereUsedEvent=whereUsedPanel;
    	whereUsedReadOnly=readOnly;
    }
 
    public String getTitle() {
   	 return title;
    }
    
    public int getTriggerEvent(){
    	return triggerEvent;
    }
    
    public boolean isWhereUsedEvent(){
    	return whereUsedEvent;
    }
}
