/*
 * Runs the approve operation on one document. The constructor builds a DocConfig with trigger
 * event 6 that leaves only the status area editable. It also strips secondary files and saves the
 * current status as additional data. When the user confirms, ok sends the document's data through
 * doOperation with the same code 6. It stores the returned key in the event and forwards the event
 * to listeners.
 */
package com.sytaza.app.dms.layers.layer5.control.documentaccess;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.language.Messages;

class DocApprove
    extends DocOperation
    implements DocEventListener {

    public DocApprove(Application app, Document doc) {
        super(app, doc);

        docConfig = new DocConfig(Messages.get("DocDat_TitleApprove") + " " + doc.getUDI(), 6);

        docConfig.DISABLE_AREA_TYPE = true;
        docConfig.DISABLE_AREA_NEWFILE = true;
        docConfig.DISABLE_AREA_BASIC = true;
        docConfig.DISABLE_AREA_REVISIO = true;
        docConfig.DISABLE_AREA_STATUS = false;
        docConfig.DISABLE_AREA_ADDITIONAL = true;
        docConfig.DISABLE_AREA_CO = true;
        docConfig.DISABLE_TABSHEET_CUSTOM = true;
        docConfig.DISABLE_TABSHEET_RELATION = true;
        
        docConfig.STATUS_INIT_DOCUMENT = true;
        docConfig.STATUS_USE_DOCUMENT = true;
        docConfig.STATUS_MODIFY_ONLY_CURRENT = true;
        docConfig.REVISION_KEEP_CURRENT = true;
        docConfig.DOC_CHANGED = true;

        doc.removeSecondary();
          // The status is saved before the dialog can change it, so the previous value stays
          // available under "STATUS_PREV_SHORT".
          doc.addAdditionalData("STATUS_PREV_SHORT", doc.getStatus());
    }

    public boolean ok(DocEvent e) {
        if (debug) {
            System.out.println("OK by user");
        }

        try {
          DocumentData[] dda= doOperation(app.session , new DocumentData[] { doc.getDocumentData() }, 6, new OperationArguments());
          int key;
          // The key is -1 unless exactly one document comes back, for example when the result is
          // null or holds two entries.
          if (dda!=null && dda.length==1) key= dda[0].docKey;
          else key= -1;
          // setDocumentKey writes into the event's DocumentData, so the event must already carry
          // one.
          e.setDocumentKey(key);
          
          fireEvent(e);
        }
        catch (Exception ex) {
            if (debug) {
                ex.printStackTrace();
                System.out.println("Error in approving document:" +
                                   Messages.get(ex.toString()));
            }
            // On failure the exception travels on the event, the ok field is left unchanged, and
            // no event is fired.
            e.setException(ex);
            return false;
        }
        ok = true;
        return true;
    }

}
