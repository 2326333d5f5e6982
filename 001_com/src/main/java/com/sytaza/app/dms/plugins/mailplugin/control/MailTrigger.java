/*
 * Sends a mail built from a trigger's documents, either directly or after the user edits it in a
 * window. doOperation asks PrepareMail to turn the plugin data and documents into a
 * MailInformation. A non-editable mail has its attachment files read into memory and goes straight
 * to PluginModule.sendMail. An editable one opens in a SimpleMailGUI on a new thread, where
 * ButtonListener later cancels it or sends the edited content. Success is reported to the
 * OperationListener on both paths. A direct send failure becomes a PluginException, while a
 * failure in the window is shown to the user.
 */
package com.sytaza.app.dms.plugins.mailplugin.control;

import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.MailInformation;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.dms.plugins.AuricPluginData;
import com.sytaza.app.dms.plugins.mailplugin.gui.SimpleMailGUI;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.threads.OperationListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

/**
 * Class associates document with mail message and 
 * forwards this mail message to appropriate server
 *
 */
public class MailTrigger extends AuricPlugin {

    /** Debug state variable */
    private boolean debug = true;
    /**
     * This field is overwritten by each doOperation call. ButtonListener keeps its own copy, taken
     * when its doOperation call starts the editor.
     */
    private TriggerData triggerdata;
        
    public MailTrigger() {
        preferFileParams = true;
    }
    
    /* (non-Javadoc)
     * @see com.sytaza.app.dms.plugins.AuricPlugin#doOperation(com.sytaza.app.plugins.PluginData, com.sytaza.util.threads.OperationListener)
     */
    public void doOperation(PluginData pd, OperationListener ol) 
        throws PluginException 
    {
        AuricPluginData apd = (AuricPluginData) pd;
        // triggerdata is read again by the direct path and copied into the window path's listener.
        triggerdata = apd.getTriggerData();

        SessionHandle sessionhandle = apd.getTriggerData().sh;
        PluginModule pm = apd.getPluginModule();
        DocumentData[] dds = apd.getDocumentDatas();
        String pdd = apd.getPluginData();
        String pn = apd.getPluginName();
        
        MailInformation mailinfo = null; 
        
        log( triggerdata != null ? triggerdata.toString() : "No trigger data");
        log("Plugin data: " + pdd);
        log("Plugin name: " + pn);
        
        
        // Prepare mailinformation / set parameters
        //-----------------------------------------------------
        try {
            // A ParseException is printed and leaves mailinfo null. One example is a non-editable
            // mail with no To header.
            mailinfo = new PrepareMail(dds, sessionhandle, pm, 
                                       pn, pdd, triggerdata).parseMail();
        } 
        catch (ParseException e) {
            e.printStackTrace();
        }
        // After a parse failure, e.g. without a template document, an empty MailInformation is
        // used; it is editable, so the mail editor opens empty.
        if( mailinfo == null )  mailinfo = new MailInformation();
        
        
        // Using GUI ?
        //-----------------------------------------------------
        if(!mailinfo.isEditable()) {
            // Attachments are loaded first because readAttachments replaces the file paths with
            // names plus byte contents, and sendMail receives that. Any failure, a missing
            // attachment included, is printed and rethrown as PluginException code 13, and the
            // listener is not called on this path.
            try {
                readAttachments(mailinfo);

                // Send message.
                pm.sendMail(sessionhandle, mailinfo);
                
                ol.operationSucceeded(triggerdata.at.name + " succeeded", null);
            } 
            catch( Exception e ) {
                e.printStackTrace();
                throw new PluginException(13);
            }
        } 
        else {
            // These final copies let the anonymous thread capture the values. td pins the trigger
            // data of this call.
            final MailInformation mi = mailinfo;
            final PluginModule plm = apd.getPluginModule();
            final TriggerData td = triggerdata;
            // doOperation returns without reporting anything on this path. The outcome comes later
            // from ButtonListener, when the user presses a button in the window.
            Thread t = new Thread() {
                    public void run() {
                        SimpleMailGUI gui = new SimpleMailGUI();
                        gui.showMail(mi);
                        ButtonListener bl = new ButtonListener(gui, ol, plm, sessionhandle);
                        bl.td = td;
                        gui.addActionListener(bl);
                    }
                };
            t.start();
        }
    }
    
    /**
     * ActionButton listener dedicated for Mail plugin simple GUI
     */
    class ButtonListener implements ActionListener {

        /**
         * Each instance serves one editor window. td is assigned after construction and must be
         * set before a send, which reads td.at.name.
         */
        String event_name = "";
        SimpleMailGUI gui;
        OperationListener ol;
        PluginModule pm;
        SessionHandle sh;
        TriggerData td;
        
        public ButtonListener(SimpleMailGUI gui, OperationListener ol, 
                              PluginModule pm, SessionHandle sh) {
            this.gui = gui;
            this.ol = ol;
            this.pm = pm;
            this.sh = sh;
        }
                

        /**
         * The action command is compared, ignoring case, with the texts of RavaButtons created
         * from the keys GuiBtn_Cancel and MailBtn_Send. Any other command is ignored.
         */
        public void actionPerformed(ActionEvent ae) {
            
            event_name = ae.getActionCommand();
            RavaButton b1 = new RavaButton("GuiBtn_Cancel");
            RavaButton b2 = new RavaButton("MailBtn_Send");
            
            if( event_name.equalsIgnoreCase(b1.getText()) ) {
                b1 = null;
                b2 = null;

                // Cancelling closes the window and reports an interruption carrying an
                // AuricException with code 113000, marked as suppressed.
                gui.dispose();
                
                Exception e = new Exception("Plugin MailTrigger cancelled");
                AuricException ae2 = new AuricException(113000, e);
                ae2.setSupressed(true);
                ol.operationInterrupted("MailMsg_MailingCancelled", ae2);                
            }
            else if ( event_name.equalsIgnoreCase(b2.getText())  ) {
                 b1 = null;
                 b2 = null;
 
                 gui.removeActionListener(new ButtonListener(gui, ol, pm, sh));
 
                 try {
                     // The mail is read back from the window, so the user's edits are what gets
                     // sent. Its attachments are loaded into memory first, as on the direct path.
                     MailInformation recmail = gui.getMail();
                     
                        readAttachments(recmail);
                        
                     pm.sendMail(sh, recmail);

                     gui.dispose();
                     
                     ol.operationSucceeded(td.at.name + " succeeded", null);
                 }
                 catch(Exception e) {
                     // On failure the window stays open and is re-enabled with the error in a
                     // banner, so the user can retry. The listener hears nothing until a later
                     // send succeeds or the user cancels.
                     gui.makeInfoBanner(e.getMessage(), "Mail - error\n");
                     gui.enable(true);
                 }
                 
            } 
        }
    }
    
    
    /**
     * Replaces each attachment path in mailinfo with the file's name and loads its bytes into a
     * parallel array at the same index. Null or empty entries are skipped and leave null in both
     * arrays: paths {p, ""} give names {name of p, null} and contents {bytes of p, null}. A null
     * filename array leaves mailinfo unchanged. A read that ends before the file's reported length
     * throws IOException, and the stream is closed either way.
     */
    private void readAttachments(MailInformation mailinfo) 
        throws FileNotFoundException, IOException 
    {
        String files[] = mailinfo.getFilenames();

        // read attachments to memory
        if(files != null) {
            String fname[] = new String[files.length];
            byte fcont[][] = new byte[files.length][];
            
            for(int i = 0; i < files.length; i++) {
                if(files[i] == null || files[i].length() == 0) 
                    continue;
                
                RavaFile file = RavaFileBase.getDirectFile(files[i]);
                byte buf[] = new byte[(int) file.length()];
                BufferedInputStream is = 
                    new BufferedInputStream(file.getInputStream());
                try {
                    for(int j = 0, n; j < file.length(); j += n)
                        if((n = is.read(buf, j, (int) file.length() - j)) < 0)
                            throw new IOException("Unexpected end of file: " + files[i]);
                } finally {
                    is.close();
                }
                fname[i] = file.getName();
                fcont[i] = buf;
            }
            mailinfo.setFilenames(fname);
            mailinfo.setFilecontents(fcont);
        }

    }

    /* (non-Javadoc)
     * @see com.sytaza.app.dms.plugins.AuricPlugin#getAuthor()
     */
    public String getAuthor() {
        return "Plugin Vendor Ltd, vendor@vendor.example";
    }

    /* (non-Javadoc)
     * @see com.sytaza.app.dms.plugins.AuricPlugin#getDescription()
     */
    public String getDescription() {
        return "Mail Trigger";
    }
    
    /* (non-Javadoc)
     * @see com.sytaza.app.dms.plugins.AuricPlugin#getName()
     */
    public String getName() {
        return "Auric Mail";
    }

    static {
        // The constructor runs here, so preferFileParams is already set on the registered
        // instance.
        try
        {
            PluginManager.register(new MailTrigger());
        }
        catch(PluginException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Prints with the [MailTrigger] prefix only while debug is true, which its initializer sets.
     */
    private void log(String s) {
        if (debug) System.out.println("[MailTrigger] " + s);
    }
    
}
