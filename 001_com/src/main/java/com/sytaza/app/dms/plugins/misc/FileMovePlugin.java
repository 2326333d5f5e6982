/*
 * Moves files for an action trigger, driven by name/value params: either one file or every plain
 * file of a directory goes into an output directory. doOperation parses the params, may take two
 * lock files by exclusive creation, calls moveFile for each source and reports the outcome to the
 * OperationListener. moveFile either renames the file or reads it as records through readLine and
 * writes them into new files, deleting the source afterwards. The separator and fileInFile fields
 * are shared with readLine and moveFile, and they keep their values on this instance across later
 * calls that don't set them.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.dms.plugins.AuricPluginData;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.threads.OperationListener;
import com.sytaza.util.threads.Sleeper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileMovePlugin extends AuricPlugin
{
    /**
     * Registers one instance with PluginManager when the class loads; a registration failure is
     * only printed.
     */
    static
    {
        try
        {
            PluginManager.register(new FileMovePlugin());
        }
        catch(PluginException pe)
        {
            pe.printStackTrace();
        }
    }

    /**
     * Null means each record is one non-blank line; otherwise a line equal to this after trimming
     * ends a record.
     */
    private String separator = null;
    /**
     * True means the input alternates a target-name record with a content record; false means all
     * records go into one temp file.
     */
    private boolean fileInFile = true;

    public void doOperation(PluginData pd, OperationListener ol) throws PluginException
    {
        if(debug) System.out.println("[FileMovePlugin] Starting...");
        AuricPluginData apd = (AuricPluginData)pd;
        SessionHandle sessionhandle = apd.getTriggerData().sh;
        TriggerData td = apd.getTriggerData();
        PluginModule pm = apd.getPluginModule();
        DocumentData[] dds = apd.getDocumentDatas();
        DocumentData dd = new DocumentData();
        String args = apd.getActionTrigger().trigArgs;
        String origparams = apd.getActionTrigger().trigParams;
        int location = apd.getActionTrigger().runAtLocation;
        // params[0] holds the names and params[1] the values at the same index. For infile,
        // inlock, outfile and outlock the first occurrence wins; for separator and fileInFile the
        // last one does; use_rename needs no value.
        String[][] params = readParams(origparams);
        File inFile = null;
        File outFile = null;
        File lockInFile = null;
        File lockOutFile = null;
        boolean lockInFileCreated = false;
        boolean lockOutFileCreated = false;
        boolean moveUsingRename = false;

        if(params != null && params.length == 2 && params[0] != null && params[1] != null)
        {
            for(int i=0; i<params[0].length; i++)
            {
                if(inFile == null && params[0][i].equalsIgnoreCase("infile"))
                {
                    inFile = new File(params[1][i]);
                }
                else
                if(lockInFile == null && params[0][i].equalsIgnoreCase("inlock"))
                {
                    lockInFile = new File(params[1][i]);
                    // When inlock names a directory, a unique temp file is created there and
                    // deleted at once, so only its fresh name is kept as the lock path; if that
                    // fails, the directory path stays.
                    try { if(lockInFile.isDirectory()) { lockInFile = File.createTempFile("auric", ".out", lockInFile); lockInFile.delete(); } }
                    catch(Exception ee) { }
                }
                else
                if(outFile == null && params[0][i].equalsIgnoreCase("outfile"))
                {
                    outFile = new File(params[1][i]);
                }
                else
                if(params[0][i].equalsIgnoreCase("use_rename"))
                {
                    moveUsingRename = true;
                }
                else
                if(lockOutFile == null && params[0][i].equalsIgnoreCase("outlock"))
                {
                    lockOutFile = new File(params[1][i]);
                    try { if(lockOutFile.isDirectory()) { lockOutFile = File.createTempFile("auric", ".out", lockOutFile); lockOutFile.delete(); } }
                    catch(Exception ee) { }
                }
                else
                if(params[0][i].equalsIgnoreCase("separator"))
                    separator = params[1][i];
                else
                if(params[0][i].equalsIgnoreCase("fileInFile"))
                    fileInFile = DMSConstants.stringToBoolean(params[1][i]);
            }
        }

        if(debug) System.out.println("[FileMovePlugin] doing...");
        try
        {
            try
            {
                // Locks are taken by exclusive creation: createNewFile returns false while another
                // holder's file exists. The out lock is taken before the in lock, and deleteOnExit
                // is registered first so a held lock goes away if the JVM exits.
                if(lockOutFile != null) {
                    lockOutFile.deleteOnExit();
                    int count=0;
                    while(lockOutFile.createNewFile() == false) {
                        Sleeper.sleep(500);
                        // The throw comes on the 102nd failed try, after its sleep: about 51
                        // seconds here, and about 10 seconds for the in lock at 100 ms.
                        if(count > 100) throw new Exception("FileMovePlugin outlock timeout");
                        count++;
                    }
                    lockOutFileCreated = true;
                    if(debug) System.out.println("[FileMovePlugin] locked out file '" + lockOutFile + "'...");
                }
                if(lockInFile != null) {
                    lockInFile.deleteOnExit();
                    int count=0;
                    while(lockInFile.createNewFile() == false) {
                        Sleeper.sleep(100);
                        if(count > 100) throw new Exception("FileMovePlugin inlock timeout");
                        count++;
                    }
                    lockInFileCreated = true;
                    if(debug) System.out.println("[FileMovePlugin] locked in file '" + lockInFile + "'...");
                }
                try
                {
                    // A missing outfile or infile param leaves that field null. The resulting
                    // exception is caught below and reported as an interruption.
                    if(!outFile.isDirectory())
                    {
                        // Fails without moving anything and frees only the locks this call
                        // created; no success is reported on this path.
                        ol.operationInterrupted(td.at.name + " ERROR: OutFile must be directory", null);
                        if(lockInFileCreated) lockInFile.delete();
                        if(lockOutFileCreated) lockOutFile.delete();
                        return;
                    }
                    if(inFile.isDirectory())
                    {
                        if(debug) System.out.println("[FileMovePlugin] move all files...");
                        File[] inFiles = inFile.listFiles();
                        // The in lock is freed right after the listing is taken, and the flag is
                        // cleared so the later releases skip it.
                        if(lockInFileCreated) { lockInFile.delete(); lockInFileCreated = false; }
                        // Subdirectories are skipped, and so is the lock file itself when it lies
                        // inside the input directory.
                        for(int i=0; i<inFiles.length; i++)
                            if(!inFiles[i].isDirectory() && (lockInFile == null || !inFiles[i].equals(lockInFile)))
                                moveFile(inFiles[i], outFile, moveUsingRename);
                    } else
                    {
                        if(debug) System.out.println("[FileMovePlugin] file...");
                        moveFile(inFile, outFile, moveUsingRename);
                    }
                }
                catch(Exception ee)
                {
                    ee.printStackTrace();
                    // Rethrown so the outer handler frees the locks and the listener hears of the
                    // failure.
                    throw ee;
                }
                if(lockInFileCreated) lockInFile.delete();
                if(lockOutFileCreated) lockOutFile.delete();
            }
            catch(InterruptedException ie)
            {
                ie.printStackTrace();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                if(lockInFileCreated) lockInFile.delete();
                if(lockOutFileCreated) lockOutFile.delete();
                throw e;
            }
            // Reached only when no exception was rethrown above; rethrown exceptions reach
            // operationInterrupted.
            ol.operationSucceeded(td.at.name, null);
        }
        catch(Exception eee)
        {
            if(debug) eee.printStackTrace();
            ol.operationInterrupted(td.at.name + " ERROR: " + eee.getMessage(), eee);
        }
        return;
    }

    /**
     * Returns the next record, or null at end of input. Without a separator it returns the next
     * non-blank line, trimmed. With one, lines gather until a separator line follows some text:
     * the first line is trimmed and later lines are joined raw with newlines, and separator lines
     * before any text are skipped. A record with no separator after it is dropped at end of input,
     * so with separator "---" the lines "a", "---", "b" yield "a" and then null.
     */
    private String readLine(BufferedReader br) throws Exception
    {
        String l;
        String lines = "";

        System.out.println("[FileMovePlugin] reading lines...");
        while((l = br.readLine()) != null)
        {
            if(separator == null || l.trim().equals(separator))
            {
                if(separator == null)
                    lines += l.trim();
                System.out.println("[FileMovePlugin] line: '" + lines + "'");
                if(lines.length() > 0) break;
            }
            else if(lines.length() == 0)
                lines += l.trim();
            else
                lines += "\n" + l;
        }
        return (l != null) ? lines : null;
    }

    /**
     * In rename mode the target keeps the source name inside a directory, and a failed rename
     * throws, leaving the source in place. In copy mode the source is deleted only after all
     * its records are written.
     */
    private void moveFile(File fIn, File fOut, boolean moveUsingRename) throws Exception
    {
        if(moveUsingRename)
        {
            if(fOut.isDirectory())
                fOut = new File(fOut, fIn.getName());
            System.out.println("[FileMovePlugin] rename: '" + fIn + "' to '" + fOut + "'");
            if(!fIn.renameTo(fOut))
                throw new Exception("FileMovePlugin rename error from " + fIn + " to " + fOut);
        }
        else
        {
            FileReader fr = new FileReader(fIn);
            BufferedReader br = new BufferedReader(fr);
            try
            {
            String fileName = null;
            String line = null;
            // With fileInFile true, each pass reads a name record and then a content record, and
            // stops when either is missing, so a trailing name without content is dropped. With it
            // false, fileName stays null and one content record is read. Example with no
            // separator: the lines "a.txt", "hi", "b.txt", "yo" write "hi" into a.txt and "yo"
            // into b.txt.
            while((!fileInFile || (fileName = readLine(br)) != null) && (line = readLine(br)) != null)
            {
                if(debug) System.out.println("[FileMovePlugin] from:" + fIn + " fileName: '" + fileName + "'");
                if(debug) System.out.println("[FileMovePlugin] from:" + fIn + " line: '" + line + "'");
                File fOutTmp = null;
                if(fileName == null)
                {
                    // With no name, a uniquely named temp file in the output directory receives
                    // the data.
                    fOutTmp = File.createTempFile("auric", ".tmp", fOut);
                } else
                {
                    fOutTmp = new File(fOut, fileName);
                    // Rejects names whose canonical path leaves the output directory, such as
                    // "../x"; the throw skips the delete below, so the source is kept.
                    if(!isInside(fOut, fOutTmp))
                    {
                        br.close();
                        throw new Exception("FileMovePlugin invalid file name '" + fileName + "'");
                    }
                }

                if(debug) System.out.println("[FileMovePlugin] from:" + fIn + " to:" + fOutTmp + "");
                if(!fOutTmp.exists())
                    fOutTmp.createNewFile();
                // FileWriter truncates, so an existing target with the same name is overwritten.
                FileWriter fw = new FileWriter(fOutTmp);
                BufferedWriter bw = new BufferedWriter(fw);
                try
                {
                bw.write(line);
                bw.newLine();
                // Without names, the rest of the input is copied here too, so the whole source
                // ends up in this one temp file and the outer loop then finds no more records.
                while(!fileInFile && (line = readLine(br)) != null)
                {
                    bw.write(line);
                    bw.newLine();
                }
                }
                finally
                {
                    bw.close();
                }
            }
            }
            finally
            {
                br.close();
            }
            fIn.delete();
        }
    }

    /**
     * Adding a trailing separator to the base makes "/out" reject "/outer/x"; the directory itself
     * also fails, since its own path lacks that separator.
     */
    private static boolean isInside(File dir, File f) throws IOException
    {
        String base = dir.getCanonicalPath();
        if(!base.endsWith(File.separator))
            base += File.separator;
        return f.getCanonicalPath().startsWith(base);
    }

    public String getName()
    {
        return "Auric FileMovePlugin Plugin";
    }

    public String getDescription()
    {
        return "Opens URL link in browser";
    }

    public String getAuthor()
    {
        return "Example Oy, info@mail.example";
    }
}
