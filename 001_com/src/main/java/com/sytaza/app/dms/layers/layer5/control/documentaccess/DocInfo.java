/*
 * Builds an information view of one document: a DocConfig titled with the localized info title and
 * the document's UDI, mode 1, with the all-disable, status-init and current-revision flags set.
 */
package com.sytaza.app.dms.layers.layer5.control.documentaccess;

import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.language.Messages;

/** DocInfo: Operatation for viewing document information
*/

class DocInfo	extends	DocOperation
                implements    DocEventListener
{
    /** DocInfo: constructor */
    public  DocInfo(Application app, Document doc)
    {
        super(app, doc);
        docConfig = new DocConfig( Messages.get("DocDat_TitleInfo") + " " + doc.getUDI(), 1);
        docConfig.DISABLE_ALL=true;
        docConfig.STATUS_INIT_DOCUMENT = true;
        docConfig.REVISION_CURRENT=true;
    }
}
