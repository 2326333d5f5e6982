/*
 * Opens the document dialog for replacing a document's content while keeping its current revision.
 * The constructor fixes the dialog options, and ok sends the edited data through the trigger
 * launcher with operation code 5, then relays the outcome to the listeners.
 */
package com.sytaza.app.dms.layers.layer5.control.documentaccess;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.language.Messages;

class DocReplace extends DocOperation implements DocEventListener{

    /**
     * showLeaveLock, fromWorkCopy and selectRelationClass pass straight into the config.
     * openRelations makes the dialog open on tab 4, and the document's secondary data is dropped
     * before the dialog shows.
     */
    public DocReplace(Application app, Document doc,boolean showLeaveLock,boolean fromWorkCopy,boolean openRelations,boolean selectRelationClass){
        super(app, doc);
        docConfig = new DocConfig(Messages.get("DocDat_TitleReplace") +" "+ doc.getUDI(),5);
        docConfig.STATUS_INIT_DOCUMENT = true; // Init document status
        docConfig.STATUS_USE_DOCUMENT = true;
        docConfig.REVISION_CURRENT = true;
        docConfig.REVISION_KEEP_CURRENT = true;
        docConfig.ALLOW_ORIGINAL_DISABLING = true;
        docConfig.DISABLE_AREA_IDREV = true;
        
        // The class area stays as DocConfig sets it unless the allow_class_change parameter is
        // true; a missing parameter counts as false.
        if (DMSConstants.getBoolean(app.uif.getParameter("allow_class_change"), false))
            docConfig.DISABLE_AREA_CLASS = false;
        
        docConfig.DOC_CHANGED = true;
        docConfig.SHOW_LEAVE_LOCK = showLeaveLock;
        docConfig.SHOW_SAVE_AND_CLOSE=true;
        docConfig.DOC_DATA_FROM_WORK_COPY = fromWorkCopy;
        docConfig.SELECT_RELATION_CLASS = selectRelationClass;
        if(fromWorkCopy)
            System.out.println("[" + DocReplace.class.getSimpleName() + "] " + doc.getDocumentData().toString());
        if(openRelations) docConfig.STARTUP_TABSHEET = 4;
        doc.removeSecondary();
    }

    @Override
    public boolean ok(DocEvent e) {
        if (debug) System.out.println("OK by user");
        try {
            OperationArguments opArgs = new OperationArguments();
            opArgs.leaveLock = e.leaveLock;
            opArgs.forgetSecondary = e.forgetSecondary;
            
            // When the document data is marked to leave files, dialogs raised during the operation
            // get FALSE as their default answer.
            if(doc.getDocumentData().leaveFiles)
                opArgs.defaultDialogAnswer=Boolean.FALSE;
            
            DocumentData inDD=doc.getDocumentData();            
            // The thumbnail is cleared so it is not sent along with the data.
            inDD.thumbnailData=null;
            DocumentData[] dda=doOperation(null, new DocumentData[] { inDD }, 5, opArgs);
            
            e.setDocumentKey(doc.getKey());
            // Only a non-empty result with a first element replaces the data on the event;
            // otherwise listeners receive the event with just the key.
            if(dda!=null&&dda.length>0&&dda[0]!=null)
                e.setDocumentData(dda[0]);
            fireEvent(e);
        } catch (Exception ex) {
            e.setException(ex);
            return false;
        }
        ok = true;
        return true;
    }

	public TriggerLauncher getTriggeredInterface() {
		return triggerInterface;
	}
}
