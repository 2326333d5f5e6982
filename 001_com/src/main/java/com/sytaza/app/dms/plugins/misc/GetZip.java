/*
 * Writes files for the trigger's documents into a directory the user picks, using XML stylesheet
 * conversions from the document module. The file param names a sheet whose output for each
 * document is taken as a path under that directory, and the document's primary client file is
 * copied there. The single param writes each document's converted output to its own HTML file. The
 * index param converts all documents together into index.html. Param names are matched ignoring
 * case, and the last occurrence of each wins.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.dms.plugins.AuricPluginData;
import com.sytaza.app.fileserver.client.FileManager;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.threads.OperationListener;

import java.io.File;
import java.io.Writer;

public class GetZip extends AuricPlugin
{
    static
    {
        try
        {
            PluginManager.register(new GetZip());
        }
        catch(PluginException pe)
        {
            pe.printStackTrace();
        }
    }

    /**
     * log reads this field, copied from DMSConstants.debug when the instance is built.
     */
    private boolean debug = DMSConstants.debug;
    /**
     * Output directory, set at the start of each doOperation and passed to every copy and write in
     * that run.
     */
    private File dir;

    private void log(String s) {
        if(debug) System.out.println("[GetZip] " + s);
    }

    public void doOperation(PluginData pd, OperationListener ol) throws PluginException
    {
        log("starting");
        AuricPluginData apd = (AuricPluginData)pd;
        SessionHandle sh = apd.getTriggerData().sh;
        TriggerData td = apd.getTriggerData();
        PluginModule pm = apd.getPluginModule();
        DocumentData[] dds = apd.getDocumentDatas();
        String args = apd.getActionTrigger().trigArgs;
        String origparams = apd.getActionTrigger().trigParams;
        int location = apd.getActionTrigger().runAtLocation;
        try {
            File locd = new File(apd.messages.askSaveDir(args, null));
            dir = locd;
            // If the chosen path isn't a directory, for example a file name, its parent directory
            // is used.
            if(!dir.isDirectory()) dir = dir.getParentFile();
            String[][] params = readParams(origparams);
            String single = null;
            String index = null;
            String file = null;
            for(int j=0; j<params[0].length; j++)
            {
                if(params[0][j].equalsIgnoreCase("single")) single = params[1][j];
                else
                if(params[0][j].equalsIgnoreCase("index")) index = params[1][j];
                else
                if(params[0][j].equalsIgnoreCase("file")) file = params[1][j];
            }
            // For each document, the file copy runs before its single sheet; both are optional and
            // independent of each other.
            for(int i=0; i<dds.length; i++) {
                if(file != null) {
                    ConversionSource cs = ConversionSource.getDocumentDataInstance(new DocumentData[] { dds[i] });
                    ConversionParameters cp = new ConversionParameters(ConversionParameters.XML);
                    cp.setStyleSheetName(file);
                    ConversionDestination cd = pm.getDocumentModule(sh).convert(sh, cs, cp);
                    if(cd != null) {
                        String s = "" + cd.getData();
                        // The conversion result, as text, is handed to fixFileFolder as a name
                        // under dir; a null target skips the copy.
                        RavaFile target = FileManager.fixFileFolder(dir, s, true);
                        if(target != null)
                            FileManager.copyFile("" + dds[i].files.getPrimaryClientFile(), target.getAbsolutePath());
                        else
                            log("no file target");
                    }
                    else
                        log("no file sheet");
                }
                if(single != null) {
                    ConversionSource cs = ConversionSource.getDocumentDataInstance(new DocumentData[] { dds[i] });
                    ConversionParameters cp = new ConversionParameters(ConversionParameters.XML);
                    cp.setStyleSheetName(single);
                    ConversionDestination cd = pm.getDocumentModule(sh).convert(sh, cs, cp);
                    if(cd != null) {
                        String s = "" + cd.getData();
                        log("single sheet #" + i + " = " + s);
                        // The file name embeds docKey, for example auric_single_sheet_42.html for
                        // key 42.
                        writeFile(dir, "auric_single_sheet_"+ dds[i].docKey + ".html", s);
                    }
                    else
                        log("no single sheet");
                }
            }
            if(index != null) {
                // Unlike the per-document conversions, this one gets the whole document array and
                // has xmlSingleSheet cleared.
                ConversionSource cs = ConversionSource.getDocumentDataInstance(dds);
                ConversionParameters cp = new ConversionParameters(ConversionParameters.XML);
                cp.setStyleSheetName(index);
                cp.xmlSingleSheet = false;
                ConversionDestination cd = pm.getDocumentModule(sh).convert(sh, cs, cp);
                if(cd != null) {
                    String s = "" + cd.getData();
                    log("index  = " + s);
                    writeFile(dir, "index.html", s);
                }
                else
                    log("no single sheet");
            }
            log("done succesfully");
            // writeFile catches and prints its own errors, so a failed write still ends here with
            // success.
            ol.operationSucceeded(td.at.name, null);
        }
        catch(Exception eeee) {
            log("error");
            if(debug) eeee.printStackTrace();
            ol.operationInterrupted(td.at.name + " ERROR: " + eeee.getMessage(), eeee);
        }
    }

    /**
     * Creates the file through fixFileFolder if needed and writes the whole string; a null file
     * skips writing, and the writer is closed even when the write throws.
     */
    private void writeFile(File dir, String fn, String s) {
        try {
            RavaFile f = FileManager.fixFileFolder(dir, fn, true);
            if(f != null) {
                if(!f.exists()) f.createNewFile();
                Writer fw = f.getWriter();
                try {
                    fw.write(s, 0, s.length());
                }
                finally {
                    fw.close();
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public String getName()
    {
        return "Auric Get Zip Plugin";
    }

    public String getDescription()
    {
        return "Updates other document";
    }

    public String getAuthor()
    {
        return "Example Oy, info@mail.example";
    }

    public static void main(String[] args) {
        try {
            GetZip gz = new GetZip();
            gz.doOperation(null, null);
        } catch(Exception e) {
        }
    }
}
