/*
 * Lets the user relink the parents that use a document. The dialog opens on the where-used tab
 * with the basic, custom and relation tabs disabled. On OK, each selected parent gets a
 * DocumentData that removes the current document as a child and adds the document dropped on the
 * panel instead, carrying over any link data. All of these go to the trigger launcher in one link
 * operation, and the listeners then receive one summary record listing the updated parents.
 */
package com.sytaza.app.dms.layers.layer5.control.documentaccess;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.language.Messages;

class DocWhereUsed extends DocOperation implements DocEventListener {

    public DocWhereUsed(Application app, Document doc,boolean readOnly) {
        super(app, doc);
        // readOnly is passed straight to DocConfig.
        docConfig = new DocConfig(Messages.get("DocDat_TitleLink") + " " + doc.getUDI(), DMSConstants.EVENT_LINK,true,readOnly);
        docConfig.STARTUP_TABSHEET = 5;
        docConfig.DISABLE_TABSHEET_BASIC = true;
        docConfig.DISABLE_TABSHEET_CUSTOM = true;
        docConfig.DISABLE_TABSHEET_RELATION = true;
        docConfig.STATUS_INIT_DOCUMENT = true; // Init document status
    }

    @Override
    public boolean ok(DocEvent e) {
        if (debug) {
            System.out.println("OK by user");
        }
        try {
            // The event's source must be the DocFrameMediator; any other source makes the cast
            // throw, which the catch turns into a failed OK.
            DocFrameMediator dfm = (DocFrameMediator) e.getSource();
            RavaRavaDataData[] selKeys = dfm.getWhereUsedPanel().getSelectedRRDDs();
            int docKey = doc.getDocumentData().docKey;
            int droppedDocKey = dfm.getWhereUsedPanel().getDroppedKey();
            OperationArguments opArgs = new OperationArguments();
            opArgs.doNotReplaceLinks = true;
            opArgs.deleteCopiedLinks=true;
            
            // Without a selection nothing is sent; the exception ends in the catch and ok returns
            // false.
            if(selKeys==null){
                throw new AuricException(50000);
            }
            DocumentData[] dd=new DocumentData[selKeys.length];
            // Key -1 marks a record used here only to carry the list of updated parents to the
            // listeners.
            DocumentData forUpdate=new DocumentData(-1);
            forUpdate.updatedParents=new RavaRavaDataData("Updated parents");
            
            for(int i=0;i<selKeys.length;i++){
                
                // The removed entry names the current document and the updated entry names the
                // dropped one, so each parent swaps one child for the other.
                RavaRavaDataData rrddRS = new RavaRavaDataData("removed");
                RavaRavaDataData rrddTempRS = new RavaRavaDataData("temp");
                rrddTempRS.add(new RavaIntegerData("DocKey", docKey));  
                rrddRS.add(rrddTempRS);
                
                RavaRavaDataData rrddUS = new RavaRavaDataData("updated");
                RavaRavaDataData rrddTempUS = new RavaRavaDataData("temp");
                rrddTempUS.add(new RavaIntegerData("DocKey", droppedDocKey));   
                rrddUS.add(rrddTempUS);
                
                dd[i]=new DocumentData(selKeys[i]);
                
                RavaRavaDataData fromUI = selKeys[i].getLink();
                
                // A selected parent with a link gets a merged copy of that link on the updated
                // entry.
                if(fromUI!=null){
                    rrddTempUS.setLink(getCopyOfLink(fromUI));
                    // A link without a key names no stored link to keep or remove.
                    if(fromUI.get("DocKey")!=null){
                        rrddTempUS.setAttribute("link.DocKey", fromUI.get("DocKey").getSearchValue());
                        rrddTempRS.addLinkData(fromUI.get("DocKey"));
                    }
                }

                dd[i].removedChilds=rrddRS;
                dd[i].updatedChilds=rrddUS;
                // Prefixes the position, so a third selected parent named Foo is listed as "#2
                // Foo". This also renames the selected record itself.
                selKeys[i].setName("#"+i+" "+selKeys[i].getName());
                forUpdate.updatedParents.add(selKeys[i]);
            }

            // The operation's returned data is not used; listeners get the summary record instead.
            doOperation(null,dd, DMSConstants.EVENT_LINK, opArgs);
            e.setDocumentData(forUpdate);
            fireEvent(e);
        } catch (Exception ex) {
            if(debug){
                ex.printStackTrace();
                System.out.println("Error in updating document feedbacks:"+ Messages.get(ex.toString()));
            }
            e.setException(ex);
            return false;
        }
        ok = true;
        return true;
    }
    private void log(String s) {
        if (DMSConstants.debug) {
            System.out.println("[DocWhereUsed] " + s);
        }
    }
}
