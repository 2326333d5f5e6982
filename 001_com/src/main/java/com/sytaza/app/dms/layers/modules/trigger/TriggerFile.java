/*
 * Carries out file triggers: execute reads the trigger command and passes each document's file
 * list to a download, upload, delete or cancel routine, each of which returns a TriggerResult
 * holding either a success text or an AuricException. Downloads gather the chosen files of all
 * documents, pick a local base directory from the session, client or server settings, and fetch
 * them through a FileManager; uploads send each file's output stream through a FileManager. Every
 * instance shares a static list of server-side file names and one background DeleteDaemon, created
 * once under a static semaphore, which keeps deleting those files every ten seconds until they are
 * gone.
 */
package com.sytaza.app.dms.layers.modules.trigger;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.EventData;
import com.sytaza.app.dms.layers.interlayer.StreamHandle;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.layers.interlayer.TriggerInterface;
import com.sytaza.app.dms.layers.interlayer.TriggerResult;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.server.ClientTrigger;
import com.sytaza.app.fileserver.client.FileManager;
import com.sytaza.app.sessions.SessionEntity;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RFException;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.threads.Semaphore;

import java.io.File;
import java.util.Vector;

import solrivex.util.Log;

public class TriggerFile implements TriggerInterface {
		
	private PluginModule pm;
	private SessionHandle sh;
  /**
   * Trigger data given at construction; cancelDocument, deleteDocument, downloadFiles' callers
   * aside, uploadFile read this field rather than the td passed to execute, so their target
   * location and options come from the constructor.
   */
  TriggerData td;

  /**
   * Set by the caller; downloads use it for the file and directory dialogs, so it must be set
   * before a download that asks the user.
   */
  public MessagesController messages;
  public String tmpDir;
  public String workDir;
  /**
   * When null, downloadFiles fills it from ClientTrigger.staticFileServer before creating its
   * FileManager.
   */
  public String fileserver;

  /**
   * Hold the last error built by any routine and are overwritten on each failure.
   */
  private AuricException ae;
  private Exception exception;
  /**
   * Server-side file names shared by all instances; uploadFile adds to it and the DeleteDaemon
   * removes names whose files no longer exist.
   */
  private static Vector fd;
  private String forceDirs;
  /**
   * Directory last chosen in a save dialog, shared by all instances and offered as the starting
   * directory next time.
   */
  private static RavaFileBase savedBase;
  private static DeleteDaemon deleteDaemon;
  private static Semaphore sem = new Semaphore("TriggerFile delete daemon static");
  /**
   * When false and the session has a file volume, the session's own work or temp directory is used
   * as the base for transfers.
   */
  private boolean runAsServerTrigger;

	public TriggerFile (PluginModule pm, SessionHandle sh, TriggerData td, String forceDirs, boolean runAsServerTrigger) {
		this.pm = pm;
		this.sh = sh;
    this.td = td;
    this.forceDirs = forceDirs;
    this.runAsServerTrigger = runAsServerTrigger;

    // Holding the semaphore while checking for null ensures only one daemon thread and one list
    // are created even when constructors run at the same time; V comes after the catch so it is
    // released even if creation fails.
    sem.P();
    try {
      if (deleteDaemon == null) {
        deleteDaemon = new DeleteDaemon();
        deleteDaemon.start();
      }
      if (fd == null) {
        fd = new Vector();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    sem.V();
	}
	
	public TriggerResult execute(TriggerData td, DocumentData dd, EventData ed) {

    // Wraps the single document in a one-element array so both overloads share one path.
    return execute(td, new DocumentData[] {dd}, ed);
	}
	
  public TriggerResult execute(TriggerData td, DocumentData[] dda, EventData ed) {
 
    // The type must be "File" and the command one of DOWNLOAD, UPLOAD, DELETE or CANCEL, compared
    // without case; for example type "file" with command "upload" reaches uploadDocument.
    if (td.triggerType != null) {
      TriggerResult tr = null;
      if (td.triggerType.equalsIgnoreCase("File")) {
      
        String command = td.triggerCommand;
        
        if (command != null) {

          if (command.equalsIgnoreCase("DOWNLOAD")) {
            tr = downloadDocument(td, dda);
          }
          else if (command.equalsIgnoreCase("UPLOAD")) {

            // The event data is passed on so uploadFile can choose the session temp directory for
            // event key 6.
            tr = uploadDocument(td, dda, ed);

          }
          else if (command.equalsIgnoreCase("DELETE")) {
            tr = deleteDocument(dda);
          }
          else if (command.equalsIgnoreCase("CANCEL")) {
            tr = cancelDocument(dda);
          }
          else {
            // Error code 53029 marks an unknown command, 53030 below a missing one.
            exception = new Exception("Unknown file trigger command: " + command);
            ae = new AuricException(53029, exception);
            return new TriggerResult("", ae);
          }

          return tr;
        }
        else {
      
          exception = new Exception("No command on file trigger");
          ae = new AuricException(53030, exception);
          return new TriggerResult("", ae);
        }
      }

    }
    // Reached when the type is null or not "File", giving code 53031.
    exception = new Exception("Trigger configuration error");
    ae = new AuricException(53031, exception);
    return new TriggerResult("", ae);

  }

  /**
   * True only when td, td.at and td.at.opArgs all exist and updatePrimaryFormat is false; any
   * missing link gives false, so primary files are then processed.
   */
  private boolean notUpdatePrimary(TriggerData td) {
    
    log("td=" + td + " frun at " + (td != null ? td.at : "?"));
    if ((td != null) && (td.at != null) && (td.at.opArgs != null) && !td.at.opArgs.updatePrimaryFormat) {
        return true;
    }
    return false;
  }  

  private TriggerResult downloadDocument(TriggerData td, DocumentData[] dda) {

    try {

      Vector vFiles = new Vector();
      for (int j = 0; j < dda.length; j++) {
        DocumentData dd = dda[j];
        // Only documents whose class has files are handled; the rest are logged and skipped.
        if (dd.classData.getFile()) {

          Vector v = new Vector();

          dd.files.getFiles(v);
          // The target location is written onto the document before its files are examined.
          dd.setFileLocation(td.targetLocation);

          for (int i = 0; i < v.size(); i++) {

            RavaFileGroup.SingleFile sf = (RavaFileGroup.SingleFile)v.elementAt(i);
              if (sf.isPrimary() && notUpdatePrimary(td)) {
                System.out.println("INFO: Not updating files of primary format: " + sf);
                // Removing and then decrementing i keeps the index on the element that shifted
                // into this slot; removing at i=1 makes i 0, and the loop's increment revisits
                // slot 1.
                v.remove(sf);
                i--;
                continue;
              }

            // A negative preferredFmt means no format filter; otherwise only files with that
            // format key stay.
            if ((dd.preferredFmt >= 0)  && (dd.preferredFmt != sf.getFmtKey())) {
              v.remove(sf);
              i--;
              continue;
            }
            // With a non-empty preferredFiles list, files named in it neither by name nor by ref
            // name are skipped but left in v, so they still count in the index used for renaming.
            if ((dd.preferredFiles != null) && (dd.preferredFiles.size() != 0) && (!dd.preferredFiles.contains(sf.getName()) && (!dd.preferredFiles.contains(sf.getRefName())))) {
              continue;
            }
            try {
               // Except for events 9 and 16, a name in opArgs renames the files: the first takes
               // it as is, later ones get _n before the extension, n being i+1; at i=2
               // "report.pdf" becomes "report_3.pdf" and "report" becomes "report_3".
               if (td.at.event!=9 && td.at.event!=16 && td.at.opArgs.name!=null) {
      
                String name = td.at.opArgs.name;
   
                System.out.println("file no. " + i + " , file name: " + name);
                if (i > 0) {
                  int index = name.lastIndexOf(".");
                  // index > 0 treats a leading dot as no extension, so ".cfg" at i=2 becomes
                  // ".cfg_3".
                  if (index > 0) {
                    sf.setName(name.substring(0, index)+"_"+(i+1)+"."+name.substring(index+1));
                  } else {
                    sf.setName(name+"_"+(i+1));
                  }
                } else {
                  sf.setName(name);
                }
              }
            } catch (Exception e) {
              // A failed rename is printed and the file is still queued.
              e.printStackTrace();
            }
            vFiles.add(sf);
          }
        }
        else {
          log("Skipping nonfile object " + dd.docID);
		}

      }
      TriggerResult returned;

      // downloadFiles returns null on success, otherwise the error result to pass back.
      returned = downloadFiles(td,vFiles);
      if (returned != null) {
        return returned;
      }
    }  
    catch(Exception e) {
    	if(DMSConstants.debug) {
          e.printStackTrace();
    	}
        ae = new AuricException(53031,e);
        return new TriggerResult("",ae);
    }
    return new TriggerResult("Download succeeded");

  }

  private TriggerResult uploadDocument(TriggerData td, DocumentData[] dda) {
    return uploadDocument(td, dda, null);

  }

  private TriggerResult uploadDocument(TriggerData td,DocumentData[] dda, EventData eventData) {
    try {
    	if(DMSConstants.debug) 
      	System.out.println("[TriggerFile] UPLOADING...");

	    for (int j = 0; j < dda.length; j++) {
        DocumentData dd = dda[j];
		    byte[] buffer = new byte[DMSConstants.RMI_STREAM_BLOCK_SIZE];
		    String fileName = "NONE";
        // The location is read before setFileLocation overwrites it, so the file's source location
        // decides how its path is built.
        int fileLocation = dd.getFileLocation();

		    if (dd.classData.getFile()) {

          Vector v = new Vector();

          dd.files.getFiles(v);
		      dd.setFileLocation(td.targetLocation);

		      for (int i=0;i<v.size();i++) {
          TriggerResult returned;
          RavaFileGroup.SingleFile sf = (RavaFileGroup.SingleFile)v.elementAt(i);

          // Primary files are skipped unless updatePrimaryFormat allows them.
          if (sf.isPrimary() && notUpdatePrimary(td)) {
            System.out.println("INFO: Not updating files of primary format");
            continue;
          }


          // A file without an output stream ends the whole upload with a message result; files
          // already sent stay uploaded.
          if (sf.getOS()==null) {
            return new TriggerResult("","FileInputStreamNotConfigured.");
      	  }

    		  // Server-side files are resolved to a canonical path inside the server temp
    		  // directory; other files use their own name.
    		  if (fileLocation == RavaFileGroup.SERVER) {
           String sTmp = pm.getTmpDir(sh,2);
          RavaFileBase fileBase = new RavaFileBase(sTmp);
          fileName = fileBase.getFile(sf.getServerName()).getCanonicalPath(); 

        } else {
				  fileName = sf.getName();
			  }

          // The first non-null result stops the loop and is returned.
          returned = uploadFile(dd, buffer,fileName,sf, eventData);
          if (returned != null)
            return returned;
          // The document's work file is marked for deletion once, when the uploaded name matches
          // workFile ignoring case and no flag was set yet.
          if ((dd.deleteWorkFile == null) && fileName.equalsIgnoreCase(dd.workFile)) {
            dd.deleteWorkFile = new Boolean("true");
          }
          dd.setFileLocation(td.targetLocation);
        }
      }
    }

		return new TriggerResult("Upload succeeded");

    }
    catch (Exception e) {
      ae = new AuricException(53031,e);
      return new TriggerResult("", ae);
    }

  }

  /**
   * Stops the output and input stream handles of every file through each document's stream module;
   * the first exception ends the loop with code 53031.
   */
  private TriggerResult cancelDocument(DocumentData[] dda) {
	
    try {
	  for (int j=0;j<dda.length;j++) {
	    DocumentData dd = dda[j];

        if(DMSConstants.debug) {
          System.out.println("[TriggerFile] CANCEL...");
          }
          if (dd.classData.getFile()) {

            Vector v = new Vector();
            dd.files.getFiles(v);
            dd.setFileLocation(td.targetLocation);
            for (int i = 0; i < v.size(); i++) {
			  RavaFileGroup.SingleFile sf = (RavaFileGroup.SingleFile)v.elementAt(i);

			  if (sf.getOS()!=null)
                dd.getStreamModule().stop(sh,(StreamHandle)sf.getOS());
              if (sf.getIS()!=null)
                dd.getStreamModule().stop(sh,(StreamHandle)sf.getIS());
            }
          }
        }

	  return new TriggerResult("Streams cancelled ok.");

    }  
    catch(Exception e) {
      if(DMSConstants.debug) 
        e.printStackTrace();
	    ae = new AuricException(53031,e);
      return new TriggerResult("",ae);
    }
  }

  /**
   * Deletes each file by its name on the local file system; the first missing file returns code
   * 53032 with its name, leaving files deleted before it gone.
   */
  private TriggerResult deleteDocument(DocumentData[] dda) {
	
    try {
	    for (int j = 0; j < dda.length; j++) {
        DocumentData dd = dda[j];

        if(DMSConstants.debug)
          System.out.println("[TriggerFile] DELETING...");
        if (dd.classData.getFile()) {

          Vector v = new Vector();
          dd.files.getFiles(v);
          dd.setFileLocation(td.targetLocation);

          int i = 0;
          while (i < v.size()) {

            RavaFileGroup.SingleFile sf = (RavaFileGroup.SingleFile)v.elementAt(i);

            File f;
            String separator = "\\";
            String fileName = sf.getName();
            if (fileName.indexOf("/") >= 0) {
              separator = "/";
            }
		  
            try {
  		      f = new File(sf.getName());
  		      if (f.exists())  {  
                Log.log("[ObjectFiles]",10,"DeleteDaemon: delete "+f);
                f.delete();
                // i advances only after a file is found, since a missing one returns at once.
                i++;
              } else {
				  exception = new Exception("FileNotFound.("+fileName+")");
				  ae = new AuricException(53032, new String[] {fileName});
				  return new TriggerResult("",ae);
              }
            }
            catch (Exception e) {
              if (DMSConstants.debug)
                e.printStackTrace();
              ae = new AuricException(53031,e);
              return new TriggerResult("",ae);
            }
          }
        }
      }

      return new TriggerResult("Delete done.");

    }	  
    catch(Exception e) {
      if(DMSConstants.debug)
        e.printStackTrace();
	    ae = new AuricException(53031,e);
      return new TriggerResult("",ae);
    }
  }

  /**
   * Chooses a base directory for the downloads and fetches each file into it; returns null when
   * every file was handled.
   */
  private TriggerResult downloadFiles(TriggerData td, Vector v) {

    try { 
 
      RavaFileBase base = null;
    
      SessionEntity  se = SessionEntity.get(sh);
      log("Run as server trigger: " + runAsServerTrigger);
      // A client-run trigger with a session file volume uses that volume: its work directory for
      // inherited event 3 when that event is not temporary, else its temp directory.
      if (!runAsServerTrigger && se != null && se.getFileVolume() != null) {
        if (runAsServerTrigger)
          log("Set up user server side work files: " + base);
        if (!DMSConstants.isTempEvent(td.at.inheritedEvent) && td.at.inheritedEvent==3) {
          base = new RavaFileBase(se.getFileVolume().getWorkName());
        }
        else {
          base = new RavaFileBase(se.getFileVolume().getTempName());
        }
      }
	  else {
	    // For client-located files with td.at.as set, the user is asked where to save; the base
	    // defaults to COPY_DIR or the home directory only when opArgs is null or its event is 9,
	    // otherwise it stays null.
	    if (td.at.as && RavaFileGroup.FILE_LOCATION == RavaFileGroup.CLIENT) {
          log("base: " + base);
          if (RavaFileGroup.FILE_LOCATION == RavaFileGroup.CLIENT) {
            if (td.at.opArgs == null || td.at.opArgs.event ==9) {
              if (DMSConstants.COPY_DIR != null) {
                base = new RavaFileBase(DMSConstants.COPY_DIR,true,true);
              } else {
                base = new RavaFileBase(System.getProperty("user.home"),true,true);
              }
            }
            log("base now: " + base);
          }
          // One file: the user picks its full name, which replaces the file's name and becomes
          // savedBase; a null answer throws a suppressed 53031 error, returned by the catch below.
          if (v != null && v.size() == 1) {
            RavaFileGroup.SingleFile sf = (RavaFileGroup.SingleFile)v.elementAt(0);
            String filename = ""+(sf.checkFilename(base));
            String[] filenames = new String[] {filename};
            filename = messages.askFile(td.triggerParameters, true,filenames);

            if (filename == null) {
              AuricException ae = new AuricException(53031);
              ae.setSupressed(true);
              throw ae;
            }
            sf.setName(filename);
            savedBase = new RavaFileBase(filename);
          } else {
            // Save all objects to a single directory
            if (savedBase == null)
              savedBase = base;
            // Several files: the user picks one directory, starting from savedBase, and each
            // file's name is checked against it.
            String dir = messages.askSaveDir(td.triggerParameters, savedBase);
            savedBase = new RavaFileBase(dir);
            String[] filenames = new String[v.size()];
            for (int i=0; (v != null && (i < v.size())); i++) {
              RavaFileGroup.SingleFile sf = (RavaFileGroup.SingleFile)v.elementAt(i);
              filenames[i] = ""+(sf.checkFilename(savedBase));
            }
          }
          // Base is reset to null after the dialogs, so downloadToFile gets no base in this case.
          base = null;
        } else if (RavaFileGroup.FILE_LOCATION == RavaFileGroup.CLIENT) {
          // Other client-located downloads use workDir for event 3 when not temporary; otherwise
          // tmpDir, unless an event 9 name holds a path separator after its first character, which
          // leaves base null.
          if (!DMSConstants.FILE_TEMPORARY[td.at.event] && td.at.event==3) {
            base = new RavaFileBase(workDir);
          } else {
            boolean fullPath = (td.at.opArgs.name!=null && (td.at.opArgs.name.indexOf("\\")>0 || td.at.opArgs.name.indexOf("/")>0));
            if (td.at.opArgs == null || td.at.opArgs.event !=9 || !fullPath) {
              base = new RavaFileBase(tmpDir,true,true);
              log("BasE:"+base+" tmpDir:"+tmpDir);
            }
          }
        } else {

	         // Server-located downloads use the server temp directory unless trustDir is set,
	         // which leaves base null.
	         String sTmp = pm.getTmpDir(sh,2);
		       if (!td.at.opArgs.trustDir) {
			       base = new RavaFileBase(sTmp);
		       }
        }
			}

      // When neither td.location nor FILE_LOCATION is SERVER, the flag takes the dialog default
      // answer, which may be null; a temporary inherited event or no session volume gives true;
      // anything else gives false.
      Boolean deleteOld = null;

      if ((td.location != RavaFileGroup.SERVER && RavaFileGroup.FILE_LOCATION!=RavaFileGroup.SERVER) || DMSConstants.FILE_TEMPORARY[td.at.inheritedEvent] || se == null || se.getFileVolume() == null) {
        if (td.location != RavaFileGroup.SERVER && RavaFileGroup.FILE_LOCATION!=RavaFileGroup.SERVER) {
          log("Overwrite previous files flag is 'true'");
          try {
          deleteOld = td.at.opArgs.defaultDialogAnswer;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        else {
          deleteOld = new Boolean(true);
        }
      }
      else {
        deleteOld = new Boolean(false);
      }
      // A still unset flag becomes true when overwriteExistingFiles is set.
      if (deleteOld == null && td.at.opArgs.overwriteExistingFiles) {
        log("Overwrite previous files flag is 'true'");
        deleteOld = new Boolean(true);
      }
      RavaBooleanData delOld = new RavaBooleanData("DeleteOld", deleteOld);

      for (int i=0; (v != null && (i < v.size())); i++) {
        RavaFileGroup.SingleFile sf = (RavaFileGroup.SingleFile)v.elementAt(i);
        File file = null;
        StreamHandle strh = (StreamHandle)sf.getIS(); 
        // Event 9 files without an input stream are skipped.
        if (td.at.opArgs != null && td.at.opArgs.event ==9 && strh == null) {
          log("skipping "+sf);
          continue;
        }
        // A handle without the stream flag throws, ending the remaining downloads with code 53031.
        if (strh.stream) {

          if (fileserver == null)
            fileserver = ClientTrigger.staticFileServer;
		      FileManager fm = new FileManager(fileserver,pm,sh);
          fm.messages = messages;
          log("Delete old flag " + deleteOld);
          log("BASE: "+base);
				  file = fm.downloadToFile(sf, delOld, base).getFile();
          // Temporary client downloads are made read-only except for events 9 and 6; server-side
          // targets are removed when the JVM exits.
          if (td.targetLocation==RavaFileGroup.CLIENT && td.temporary && td.at.event != 9 && td.at.event != 6) {
				file.setReadOnly();
		} else if (td.targetLocation == RavaFileGroup.SERVER) {
          file.deleteOnExit();
        }
        // The file's modification time is set to its archive date; a failure is printed and the
        // loop continues.
        if (td.at.opArgs.touchFileToArchiveDate) {
          try {
            file.setLastModified(sf.getDate().getTime());
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        } else {
          throw new Exception("Fileservlet not configured");
        }
      }
      return null;
	  }
    catch(AuricException ae) {
      if(DMSConstants.debug)
        ae.printStackTrace();
      return new TriggerResult("",ae);
     } 
    catch(Exception e) {
      if(DMSConstants.debug)
        e.printStackTrace();
      ae = new AuricException(53031,e);
      return new TriggerResult("",ae);
    }

  }	

  /**
   * Sends one file's output stream to the file server between the chosen base directories; returns
   * null on success.
   */
  private TriggerResult uploadFile(DocumentData dd, byte[] buffer, String fileName, RavaFileGroup.SingleFile sf, EventData eventData) {
    if(DMSConstants.debug) {
      System.out.println("[TriggerFile] Starting to upload file '"+fileName+"'");
    }
 
    try {

    StreamHandle strh = (StreamHandle)sf.getOS();

    if (strh.stream) { 
      FileManager fm = new FileManager(fileserver,pm,sh);
      fm.messages = messages;
      RavaFileBase base = null;
      RavaFileBase base2 = null;
      String serverTmpFileToDelete = null;
      SessionEntity se = SessionEntity.get(sh);
      // A client-run trigger with a session file volume uploads from the volume's temp directory
      // for event key 6, else from its work directory.
      if (!runAsServerTrigger && se != null && se.getFileVolume() != null) {
          if (eventData != null && eventData.eventKey == 6) {
              base = new RavaFileBase(se.getFileVolume().getTempName());
          } else {
              base = new RavaFileBase(se.getFileVolume().getWorkName());
          }
      } else {
        if (RavaFileGroup.FILE_LOCATION==RavaFileGroup.SERVER)  {
          String sTmp = pm.getTmpDir(sh,2);
          String sWork = pm.getWorkDir(sh,2);
          // With useServerTmp the temp directory is the base and the work directory the second
          // base; otherwise they swap.
          if (td.at.opArgs.useServerTmp){
            base = new RavaFileBase(sTmp);
            base2 = new RavaFileBase(sWork);
          } else {
            base2 = new RavaFileBase(sTmp);
            base = new RavaFileBase(sWork);
          }

          // Without trustDir the name is resolved inside the base to a canonical path.
          if (!td.at.opArgs.trustDir) {
            fileName = base.getFile(fileName).getCanonicalPath(); 
          }
          boolean uploadOnly = td.at.opArgs.fillPossibleValues;
          // The server temp copy is marked for deletion unless fillPossibleValues is set without
          // useServerTmp.
          if (!uploadOnly || td.at.opArgs.useServerTmp) {
            serverTmpFileToDelete = fileName;
          }
        }
        // forceDirs rewrites the path through FileManager.forceDirectory and, without trustDir,
        // becomes the second base.
        if (forceDirs != null) {
          if (!td.at.opArgs.trustDir) {
            base2 = new RavaFileBase(forceDirs);
          }
          fileName =  FileManager.forceDirectory(fileName, forceDirs);
        }
      }
      sf.setName(fileName);
      // trustDir clears both bases, so the upload uses the file name as given.
      if (td.at.opArgs.trustDir) {
        base = null;
      }
	    if (td.at.opArgs.trustDir)
        base2 = null;

      // With a session file volume, the final name is added to the document's filesToDelete,
      // created on first use.
      if (se != null && se.getFileVolume() != null) {
	      if (dd.filesToDelete == null)
          dd.filesToDelete = new Vector();
        dd.filesToDelete.add(sf.getName());
	    }
	    fm.upload1(sf, base, base2, null,null);
	    // The server temp copy is deleted only after the upload returns.
	    if (RavaFileGroup.FILE_LOCATION==RavaFileGroup.SERVER && serverTmpFileToDelete != null) {
        fm.deleteTriggerFile(serverTmpFileToDelete);
	    }
      // Server side files are removed later by the delete daemon
      if (td.location == RavaFileGroup.SERVER)  {
        try {
          fd.add(sf.getName());
        }
        catch (Exception e) {
          if (DMSConstants.debug)
            e.printStackTrace();  
            }
          }
                
			}  
      else {
        exception = new Exception("Fileservlet not configured");
        throw exception;
        }

      return null;
	
    }
    catch(AuricException ae) {
      if(DMSConstants.debug) 
        ae.printStackTrace();
	    return new TriggerResult("",ae);
    }
    catch(Exception e) {
      if(DMSConstants.debug) 
        e.printStackTrace();
      // An RFException is marked as meant for the user before being wrapped in code 53031.
      if (RFException.class.isAssignableFrom(e.getClass())) {
      	((RFException)e).setForUserIfNotAlreadySet();
      }
      ae = new AuricException(53031,e);
      return new TriggerResult("",ae);
     }
  }

  // Periodically deletes the recorded files and forgets those already gone
  private class DeleteDaemon extends Thread {
  
    public void run () {

      while (true) {
      
        try {
          sleep(10 * 1000);

          // A name stays listed while its file exists and is dropped only on a later pass that
          // finds it gone, so each name lasts at least two passes, about twenty seconds.
          for (int i = 0; i < fd.size(); i++) {
            String fn = (String)fd.elementAt(i);
            File f = new File(fn);
            if (f.exists()) {
              f.delete();
            }
            else {
              // Removing shifts later names down, so i is decremented to read the next one at the
              // same index; any exception is swallowed and the loop runs again.
              fd.remove(fn);
              i--;
            }
          }
        }
        catch (Exception e) {
          if (DMSConstants.debug)
            e.printStackTrace();
        }
      }

    }
    
  }
  /**
   * Writes s to the "Triggers" log at level 10.
   */
  private static void log(String s) {
    Log.log("Triggers", 10, s);
  }
}
