/*
 * Base for the document dialogs. A subclass fills docConfig, then start builds a DocFrameMediator
 * over the document, registers this object as its listener and starts it; start returns false at
 * once when no config was set. The mediator's OK or Cancel reaches ok or cancel, which record the
 * outcome in the ok flag and relay the event to every listener added through addActionListener.
 * doOperation hands document data to the TriggerLauncher along with the mediator's message
 * controller, so start must have run first.
 */
package com.sytaza.app.dms.layers.layer5.control.documentaccess;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.DocumentDataException;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.sessions.SessionException;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.filesystem.RavaFileGroup;

import java.util.Vector;

public class DocOperation implements DocEventListener {

    protected Application app;
    protected boolean ok;
    protected boolean debug;
    protected Document doc;
    protected DocFrameMediator docFrameMediator;
    private Vector listeners = new Vector();
    protected RavaFileGroup files = null;
    protected DocConfig docConfig;
    protected TriggerLauncher triggerInterface;

    protected DocOperation(Application app) {
        this(app, null);
    }

    /**
     * Without a given document a fresh Document for the application is made, so doc is never null
     * afterwards. The ok flag starts false until an OK event arrives.
     */
    protected DocOperation(Application app, Document doc) {
        debug = DMSConstants.debug;
        this.app = app;
        ok = false;
        if (doc == null) {
            this.doc = new Document(this.app);
        } else {
            this.doc = doc;
        }
        triggerInterface = new TriggerLauncher(app);
    }

    public boolean start(boolean usePanel) throws Exception {
        // The cursor is switched off for the setup and restored in the finally block, so an early
        // return or a thrown exception still restores it.
        app.uif.setCursor(false);
        try {
        if (docConfig == null) {
            return false;
        }
        // The two display flags are kept opposite: true shows the dialog in a panel, false in a
        // frame.
        docConfig.useFrame = !usePanel;
        docConfig.usePanel = usePanel;
        // A file group, when a subclass has set one, is passed on to the mediator.
        if (files == null) {
            docFrameMediator = new DocFrameMediator(app, doc, docConfig);
        } else {
            docFrameMediator = new DocFrameMediator(app, doc, docConfig, files);
        }
        docFrameMediator.addActionListener(this);
        docFrameMediator.start();
        } finally {
            app.uif.setCursor(true);
        }
        // Returns the ok flag as it stands after the mediator has started; only an OK event sets
        // it to true.
        return ok;
    }

    public int getDocKey() {
        return doc.getKey();
    }

    @Override
    public boolean ok(DocEvent e) {
        ok = true;
        fireEvent(e);
        return true;
    }

    @Override
    public boolean cancel(DocEvent e) {
        ok = false;
        fireEvent(e);
        return true;
    }
    
    public DocFrameMediator getMediator(){
        return docFrameMediator;
    }
    public void addActionListener(DocEventListener e) {
        listeners.addElement(e);
    }
    
    /**
     * Dispatches by event id. Id 1 goes to each listener's ok, and each answer marks the event
     * failed or successful, so the last listener's answer decides. Id 2 goes to cancel, and any
     * other id is ignored.
     */
    protected void fireEvent(DocEvent e) {
        System.out.println("Doc operation fire event");
        // Iterates a clone so that listeners added while the event is being dispatched are not
        // visited in this round.
        Vector list = (Vector) listeners.clone();
        System.out.println("List " + list);
        for (int i = 0; i < list.size(); i++) {
            DocEventListener l = (DocEventListener) list.elementAt(i);
            switch (e.getId()) {
                case 1: {
                    if (!l.ok(e)) {
                        e.eventFail();
                    } else {
                        e.eventSuccess();
                    }
                    break;
                }
                case 2: {
                    l.cancel(e);
                    break;
                }
                default:
                    break;
            }
        }
    }
    
    /**
     * Builds an editable link record from the stored data of the document whose key the UI record
     * carries, overlaid with the UI values. The key and search-criteria fields are removed, and
     * the key is kept only as an attribute. Returns null for null input or when the lookup yields
     * nothing.
     */
    protected RavaRavaDataData getCopyOfLink(RavaRavaDataData fromUI) throws Exception{
        log("<FROM_UI>\n"+(fromUI != null ? fromUI.dump() : null)+"\n</FROM_UI>");
        if (fromUI != null) {
            RavaIntegerData rid = new RavaIntegerData("DocKey", RavaIntegerData.getInt(fromUI.get("DocKey")));
            RavaRavaDataData fromDB = getRRDD(rid);
            RavaRavaDataData link = fromDB;
            if (link != null) {
                link.append(fromUI);
                link.remove("DocKey");
                link.remove("SeaCri_DocKey");
                link.remove("SeaCri_DocID");
                link.remove("SeaCri_DocRev");
                if (fromUI.get("DocKey") != null) {
                    link.setAttribute("DocKey", fromUI.get("DocKey").getSearchValue());
                }
                log("<COPY_OF_LINK>\n"+link.dump()+"\n</COPY_OF_LINK>");
                return link;
            }
        }
        return null;
    }
    /**
     * A key above zero is converted from the database through layer4's document module as Auric
     * data for the use event, and a null conversion result gives null. A null key, or one of zero
     * or less, gives an empty record named "name", so a UI link with DocKey 0 is copied onto an
     * empty base.
     */
    private RavaRavaDataData getRRDD(RavaIntegerData docKey) throws Exception {
        if (docKey != null && docKey.getIntValue() > 0) {
            ConversionSource cs = ConversionSource.getDataBaseInstance(docKey.getIntValue());
            ConversionParameters cp = new ConversionParameters(ConversionParameters.AURIC_DATA);
            cp.setEvent(DMSConstants.EVENT_USE);
            ConversionDestination cd = LocalLayer5.layer4.getDocumentModule().convert(app.session, cs, cp);
            if (cd == null) {
                return null;
            }
            return (RavaRavaDataData) cd.getData();
        }
        return new RavaRavaDataData("name");
    }
    private void log(String s){
        if(DMSConstants.debug) System.out.println("[DocOperation] "+s);
    }
    
    public DocumentData[] doOperation(SessionHandle sh,DocumentData[]docDatas,int event,OperationArguments opArgs)
                    throws SessionException,DocumentDataException,AuricException{
        log("Do operation called "+event);
    	// The event code is written into the shared arguments before delegation and overwrites any
    	// value the caller set.
    	opArgs.event =event;
    	return triggerInterface.doOperation(sh, docDatas, opArgs, docFrameMediator.getMessageController());
    }
    /**
     * Needs start to have created the mediator.
     */
    public void closeFrame(){
    	docFrameMediator.close();
    }
}
