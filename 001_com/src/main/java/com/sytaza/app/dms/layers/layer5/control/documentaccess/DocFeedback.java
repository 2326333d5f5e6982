package com.sytaza.app.dms.layers.layer5.control.documentaccess;

import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.language.Messages;

/**
 * Runs the feedback operation. The constructor opens the dialog on the feedback tab with trigger
 * event 1 and disables the basic, custom and relation tabs. On confirmation, ok sends the
 * document's data to triggerInterface.feedback and then fires the event. On failure it stores the
 * exception on the event and returns false, leaving the ok field unchanged.
 */
class DocFeedback
    extends DocOperation
    implements DocEventListener {

    public DocFeedback(Application app, Document doc) {
        super(app, doc);

        docConfig = new DocConfig(Messages.get("DocDat_TitleFeedback") + " " + doc.getUDI(), 1);

        docConfig.STARTUP_TABSHEET = DocConfig.TABSHEET_FEEDBACK;
        docConfig.DISABLE_TABSHEET_BASIC = true;
        docConfig.DISABLE_TABSHEET_CUSTOM = true;
        docConfig.DISABLE_TABSHEET_RELATION = true;
        
        docConfig.STATUS_INIT_DOCUMENT = true;
    }

    public boolean ok(DocEvent e) {
        if (debug) {
            System.out.println("OK by user");
        }

        try {
          triggerInterface.feedback(doc.getDocumentData());   
        
          // Listeners are notified only after the feedback call succeeds.
          fireEvent(e);
        }
        catch (Exception ex) {
            if (debug) {
                ex.printStackTrace();
                System.out.println("Error in updating document feedbacks:" +
                                   Messages.get(ex.toString()));
            }
            e.setException(ex);
            return false;
        }
        ok = true;
        return true;
    }

}
