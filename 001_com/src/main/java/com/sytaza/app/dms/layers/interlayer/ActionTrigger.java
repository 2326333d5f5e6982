/*
 * Serializable description of an action a trigger runs: its type, command, module, procedure,
 * arguments and parameters, plus behaviour flags and client or server locations that decide
 * whether files move and where the action executes. Each specialised constructor fills one kind of
 * trigger (event, launchable, none, file, command, question or info) and leaves the remaining
 * fields at their declared defaults, because field initializers run before any constructor body.
 * getCopy duplicates the fields through a private constructor, updateParameters later rewrites the
 * locations from a chosen run location, and readParam looks up boolean flags inside trigParams.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.filesystem.RavaFileGroup;

import java.io.Serializable;

public class ActionTrigger implements Serializable {
    public SessionHandle sh;
    public String trigType;
    public String trigCommand;
    public String trigModule;
    public String trigProcedure;
    public String trigArgs;
    public String trigParams;
    public boolean preTrigger; // true when this is a pre-trigger, otherwise it's not

    /**
     * Marked transient, so it is not serialized and reads back as null after deserialization;
     * getCopy shares the same reference instead of copying it.
     */
    public transient OperationArguments opArgs;
    /**
     * Starts from DMSConstants.debug for each new instance, and the copy constructor carries the
     * source's value over.
     */
    private boolean debug = DMSConstants.debug;
    // data used in command create
    public boolean as = false;
    public String filePrefix;
    /**
     * Set only by the command-trigger constructor; getCopy shares this array with the original
     * instead of duplicating it.
     */
    public RavaFileGroup.SingleFile[] files;

    @Override
    public String toString() {
        // Builds a one-line summary in which location codes become names through
        // RavaFileGroup.getLocationName. The type tests below are case-sensitive, so a type of
        // "plugin" gets neither the plugin nor the launchable extras.
        String ret= "type='" + trigType + "' at:";
        ret += RavaFileGroup.getLocationName(runAtLocation);
        ret += " to:" + RavaFileGroup.getLocationName(fileToLocation);
        ret += " from:" + RavaFileGroup.getLocationName(fileFromLocation);
        if (needsFiles) {
            ret+=" needs files";
        } else {
            ret+=" doesn't need files";
        }
        ret+=" editMetaData:"+editMetadata;
        ret+=" editFileData:"+editFileData;
        if ("Plugin".equals(trigType)) {
            ret+=" name="+name;
            ret+=" class="+pluginClass;
        } else if ("Launchable".equals(trigType)) {
            ret+=" waitFor="+waitForExecution;
        }
        return ret;
    }
    
    // behaviour flags
    public boolean needsFiles = true;
    public boolean editsFiles = true;
    public boolean editMetadata = true;
    public boolean editFileData = false;
    public boolean runnableOnClient = true;
    public boolean runnableOnServer = true;
    public boolean waitForExecution = true;
    public boolean canCancel = true;
    public boolean handleMultipleFiles = false;
    public boolean requireDocuments = true;

    // which locations
    public int fileToLocation = RavaFileGroup.NONE;
    public int fileFromLocation = RavaFileGroup.NONE;
    public int runAtLocation = RavaFileGroup.CLIENT;

    public boolean inSendToMenu = false;
    public boolean isEventTrigger = false;
    public boolean isUsedAsCommand = false;

    /**
     * Only the full constructor reads these two from trigParams; every other constructor leaves
     * them false.
     */
    public boolean reloadLinks = false;
    public boolean ignoreLinks = false;
        
    /**
     * -1 marks no event; each constructor except the full one stores the event it is given.
     */
    public int event = -1;
    /**
     * Only the copy constructor assigns this, so it stays -1 unless the public field is written
     * directly.
     */
    public int inheritedEvent = -1;

    /**
     * Only the full constructor supplies key, descr and helpURL; name is also set by the
     * two-location file constructor and the command constructor.
     */
    public int key = -1;
    public String name = null;
    public String descr = null;
    public String helpURL = null;
    public String pluginClass = null;

    /**
     * Returns a shallow copy: primitives and string references are copied, while the session
     * handle, opArgs and files point to the same objects as the original, so changes inside them
     * show in both.
     */
    public ActionTrigger getCopy() {
        return new ActionTrigger(this);
    }

    /**
     * A field added to the class must also be copied here, or getCopy will hand back that field at
     * its default value.
     */
    private ActionTrigger(ActionTrigger at) {
        // copy starter data
        this.sh = at.sh;
        this.trigType = at.trigType;
        this.trigCommand = at.trigCommand;
        this.trigModule = at.trigModule;
        this.trigProcedure = at.trigProcedure;
        this.trigArgs = at.trigArgs;
        this.trigParams = at.trigParams;
        this.preTrigger = at.preTrigger;
        this.opArgs = at.opArgs;
        this.debug = at.debug;

        // copy behaviour flags
        this.needsFiles = at.needsFiles;
        this.editsFiles = at.editsFiles;
        this.editMetadata = at.editMetadata;
        this.editFileData = at.editFileData;
        this.runnableOnClient = at.runnableOnClient;
        this.runnableOnServer = at.runnableOnServer;
        this.waitForExecution = at.waitForExecution;
        this.canCancel = at.canCancel;
        this.handleMultipleFiles = at.handleMultipleFiles;
        this.requireDocuments = at.requireDocuments;
        this.fileToLocation = at.fileToLocation;
        this.fileFromLocation = at.fileFromLocation;
        this.runAtLocation = at.runAtLocation;
        this.inSendToMenu = at.inSendToMenu;
        this.isEventTrigger = at.isEventTrigger;
        this.isUsedAsCommand = at.isUsedAsCommand;

        this.event = at.event;
        
        // copy UI bits
        this.key = at.key;
        this.name = at.name;
        this.descr = at.descr;
        this.helpURL = at.helpURL;
        this.pluginClass = at.pluginClass;

        // copy rest of stuff too
        this.as = at.as;
        this.files = at.files;
        this.filePrefix = at.filePrefix;
        this.inheritedEvent = at.inheritedEvent;
        this.reloadLinks = at.reloadLinks;
        this.ignoreLinks = at.ignoreLinks;
    }
    // full constructor
    public ActionTrigger(int key, String name, String descr, String helpURL, 
            boolean needsFiles, boolean editsFiles, 
            boolean editMetadata, boolean runnableOnClient, 
            boolean runnableOnServer, boolean waitForExecution, 
            boolean canCancel, boolean handleMultipleFiles, 
            boolean requireDocuments, boolean inSendToMenu,
            boolean isEventTrigger, boolean isUsedAsCommand, String pluginClass, boolean preTrigger,
            String trigCommand, String trigModule, String trigProcedure, String trigArgs, String trigParams, String trigType) {
        // The location fields, editFileData and event are not parameters, so they keep their
        // declared defaults here.
        this.key = key;
        this.name = name;
        this.descr = descr;
        this.helpURL = helpURL;
        this.trigType = trigType;
        this.needsFiles = needsFiles;
        this.editsFiles = editsFiles;
        this.editMetadata = editMetadata;
        this.runnableOnClient = runnableOnClient;
        this.runnableOnServer = runnableOnServer;
        this.waitForExecution = waitForExecution;
        this.canCancel = canCancel;
        this.handleMultipleFiles = handleMultipleFiles;
        this.requireDocuments = requireDocuments;
        this.inSendToMenu = inSendToMenu;
        this.isEventTrigger = isEventTrigger;
        this.isUsedAsCommand = isUsedAsCommand;
        this.pluginClass = pluginClass;
        this.preTrigger = preTrigger;
        this.trigCommand = trigCommand;
        this.trigModule = trigModule;
        this.trigProcedure = trigProcedure;
        this.trigArgs = trigArgs;
        this.trigParams = trigParams;
        // Must come after trigParams is assigned, because readParam parses this.trigParams; run
        // earlier, both flags would always fall back to false.
        this.reloadLinks = readParam("reloadLinks",false);
        this.ignoreLinks = readParam("ignoreLinks",false);
    }

    /**
     * Parses trigParams afresh through AuricPlugin.readParamsNoCacheS, reading row 0 as names and
     * row 1 as the values at the same index. It returns the first name that matches ignoring case,
     * converted by DMSConstants.getBoolean with defa as the fallback. With trigParams null or no
     * matching name, defa comes back unchanged; for example, readParam("reloadLinks", false) finds
     * an entry named "RELOADLINKS" and returns that entry's value.
     */
    public boolean readParam(String name, boolean defa) {
        boolean ret = defa;
        if (this.trigParams != null) {
            String[][] saa = AuricPlugin.readParamsNoCacheS(trigParams);
            for (int i=0;i<saa[0].length;i++) {
                if (saa[0][i].equalsIgnoreCase(name)) {
                    ret = DMSConstants.getBoolean(saa[1][i],defa);
                    break;
                }
            }
        }
        return ret;
    }
    
    /**
     * Derives both file locations from the run location: with needsFiles true, files go to where
     * the action runs, so runAt SERVER gives fileToLocation SERVER; otherwise no transfer is set.
     * In both cases fileFromLocation ends as NONE.
     */
    public void updateParameters(int runAt) {
        this.runAtLocation = runAt;
        if (this.needsFiles) {
            this.fileToLocation = this.runAtLocation;
            this.fileFromLocation = RavaFileGroup.NONE;
        } else {
            this.fileToLocation = RavaFileGroup.NONE;
            this.fileFromLocation = RavaFileGroup.NONE;
        }
    }
        
    /**
     * A non-null baseDocument replaces trigParams before the locations are recomputed; reloadLinks
     * and ignoreLinks are not re-read from the new value.
     */
    public void updateParameters(int runAt,String baseDocument) {
        if (baseDocument!=null) {
            this.trigParams = baseDocument;
        }
        updateParameters(runAt);
    }

    // constructor for a new trigger on an event
    public ActionTrigger(String trigType, String trigCommand, String trigModule, String trigProcedure, String trigArgs, String trigParams, int event) {
        this.event = event;

        // The type test below ignores case, so "PLUGIN" is rewritten too, while any other type
        // keeps the caller's spelling.
        this.trigType = trigType;
        // trigType must be non-null. A Plugin trigger becomes Launchable with an empty trigCommand
        // instead of the one passed in.
        if (this.trigType.equalsIgnoreCase("Plugin")) {
            this.trigType = "Launchable";
            this.trigCommand = "";
        } else {
            this.trigCommand = trigCommand;
        }
        this.trigProcedure = trigProcedure;
        this.trigModule = trigModule;
        this.trigArgs = trigArgs;
        this.trigParams = trigParams;
        // The match ignores case; any other trigParams value, including null, leaves runAtLocation
        // at its CLIENT default.
        if (trigParams!=null && trigParams.equalsIgnoreCase("server")) {
            this.runAtLocation = RavaFileGroup.SERVER;
        }
        // everything is set to defaults
        this.fileToLocation = this.runAtLocation;
        this.needsFiles = true;
        this.editsFiles = false;
        this.editMetadata = false;
        this.runnableOnClient = true;
        this.runnableOnServer = true;
        this.waitForExecution = true;
        this.canCancel = true;
        this.handleMultipleFiles = true;
        this.requireDocuments = true;
    }

    // constructor for a launchable trigger with a base document
    public ActionTrigger(String trigName, String trigBaseDocument, int event) {
        // The base document goes into trigArgs. trigParams stays null, and every flag and location
        // keeps its declared default, for example runAtLocation CLIENT and needsFiles true.
        this.event = event;
        this.trigType = "Launchable";
        this.trigCommand = trigName;
        this.trigModule = null;
        this.trigProcedure = null;
        this.trigArgs = trigBaseDocument;
    }

    // constructor for a none trigger
    public ActionTrigger(int event,boolean needFiles) {
        // Only needsFiles varies between these triggers; setting editMetadata to true restates its
        // default.
        this.needsFiles = needFiles;
        this.editMetadata = true;
        this.event = event;
        this.trigType = "None";
    }
    
    // constructor for a launchable trigger
    public ActionTrigger(int event) {
        // Event 18 is the only one that clears needsFiles: event 18 gives false, and event 5, for
        // instance, gives true.
        needsFiles = (event != 18);
        this.event = event;
        this.trigType = "Launchable";
    }
    
    // constructor for a file trigger between two locations
    public ActionTrigger(int fileFromLocation, int fileToLocation, int event, boolean as) {
        // The command is DOWNLOAD exactly when the destination equals the run location chosen
        // below, and UPLOAD otherwise. For example, SERVER to CLIENT runs on the client as
        // DOWNLOAD, CLIENT to SERVER runs on the client as UPLOAD, and NONE to SERVER runs on the
        // server as DOWNLOAD.
        this.event = event;
        this.name = "Trigger_FileTrigger";
        this.fileFromLocation = fileFromLocation;
        this.fileToLocation = fileToLocation;
        // If either end is on the client then execute on the client, otherwise execute on the server
        if ((fileToLocation == RavaFileGroup.CLIENT) ||
                (fileFromLocation == RavaFileGroup.CLIENT)) {
            this.runAtLocation = RavaFileGroup.CLIENT;
            // download when the client is the destination, otherwise upload
            if (fileToLocation == RavaFileGroup.CLIENT) {
                trigCommand = "DOWNLOAD";
            } else {
                trigCommand = "UPLOAD";
            }
        } else {
            this.runAtLocation = RavaFileGroup.SERVER;
            // download when the server is the destination, otherwise upload
            if (fileToLocation == RavaFileGroup.SERVER) {
                trigCommand = "DOWNLOAD";
            } else {
                trigCommand = "UPLOAD";
            }
        }
        this.trigType = "File";
        this.trigModule = null;
        this.trigProcedure = null;
        this.trigArgs = null;
        this.needsFiles = false;
        this.editsFiles = true;
        this.editMetadata = false;
        this.editFileData= true;
        this.runnableOnClient = true;
        this.runnableOnServer = true;
        this.waitForExecution = true;
        this.canCancel = true;
        this.handleMultipleFiles = true;
        this.requireDocuments = true;

        this.as = as;
    }

    // constructor for a 'send files to' command trigger
    public ActionTrigger(String[] commandParts,RavaFileGroup.SingleFile[] files, int event) {
        this.name = "Trigger_CommandTrigger";
        this.event = event;
        this.fileToLocation = RavaFileGroup.CLIENT;
        this.trigType = "Launchable";
        this.trigModule = null;
        this.trigProcedure = null;
        // event indexes DMSConstants.NEED_FILE_DOWNLOAD directly, outside the try below, so an
        // event outside that array's range throws before any command part is read.
        this.needsFiles = DMSConstants.NEED_FILE_DOWNLOAD[event];
        // Only event 18 marks the files as edited.
        this.editsFiles = (event == 18);
        this.editMetadata = false;
        this.runnableOnClient = true;
        this.runnableOnServer = false;
        this.waitForExecution = false;
        this.canCancel = true;
        this.handleMultipleFiles = false;
        this.requireDocuments = true;
        // set some additional stuff
        this.files = files;
        // commandParts is read as command, arguments and file prefix at indexes 0 to 2. A null
        // array returns early and leaves trigCommand, trigArgs and filePrefix null. A shorter
        // array fails with ArrayIndexOutOfBoundsException, which is caught and printed, so a
        // one-element array still sets trigCommand.
        try {
            String[] ret = commandParts;
            if (ret==null) {
                return;
            }
            this.trigCommand = ret[0];
            this.trigArgs = ret[1];
            this.trigParams = null;
            this.filePrefix = ret[2];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
 
    // constructor for a file trigger
    public ActionTrigger(int fileToLocation, int event) {
        // Unlike the two-location file trigger, this one runs at NONE instead of the CLIENT
        // default, keeps trigCommand null and sets needsFiles true; fileFromLocation stays NONE.
        this.event = event;
        this.fileToLocation = fileToLocation;
        this.trigType = "File";
        this.trigCommand = null;
        this.trigModule = null;
        this.trigProcedure = null;
        this.trigArgs = null;
        this.needsFiles = true;
        this.editsFiles = true;
        this.editMetadata = false;
        this.runnableOnClient = true;
        this.runnableOnServer = true;
        this.waitForExecution = true;
        this.canCancel = true;
        this.handleMultipleFiles = false;
        this.requireDocuments = true;
        this.runAtLocation = RavaFileGroup.NONE;
    }

    // constructor for a question or info trigger
    public ActionTrigger(String message,boolean isQuestion, int event) {
        // Both branches set the same wait and cancel flags; only the type string tells a question
        // from an info message.
        if (isQuestion) {
            this.trigType = "Question";
            this.waitForExecution = true;
            this.canCancel = true;
        } else {
            this.trigType = "Info";
            this.waitForExecution = true;
            this.canCancel = true;
        }
        this.trigCommand = null;
        this.trigModule = null;
        this.trigProcedure = null;
        // The message travels in trigArgs, and trigParams holds whatever DMSConstants.getEvent
        // returns for the event.
        this.trigArgs = message;
        this.trigParams = DMSConstants.getEvent(event);
        this.event = event;
        this.needsFiles = false;
        this.editsFiles = false;
        this.editMetadata = true;
        this.runnableOnClient = true;
        this.runnableOnServer = true;
        this.handleMultipleFiles = true;
        this.requireDocuments = false;
        this.runAtLocation = RavaFileGroup.CLIENT;
    }

    /**
     * True whenever trigType is set. The event constructor throws on a null type before the object
     * exists, and the others assign literal types, so only the full constructor, a copy of such a
     * trigger, or a later write to the public field can leave it null.
     */
    public boolean isConfigured() {
        if (trigType == null) {
            return false;
        }
        return true;
    }

    // removes every occurrence of argToRemove from argString
    private String removeArgument(String argString, String argToRemove) {
        // A null argString, a null argToRemove or an empty argString comes back unchanged.
        if (argString==null || argToRemove==null) {
            return argString;
        }
        if (argString.length()==0) {
            return argString;
        }
        // Works recursively: the text before the first match is kept, and the rest after the match
        // is processed again. For example, removing "a" from "a,b,a" gives "" + ",b," + "", which
        // is ",b,".
        int argIndex = argString.indexOf(argToRemove);
        if (argIndex == -1) {
            return argString;
        } else {
            return argString.substring(0, argIndex ) + "" +
                removeArgument(argString.substring(argIndex + argToRemove.length()), argToRemove);
        }
    }

    /**
     * Writes to standard output with a fixed prefix, whatever the debug field holds.
     */
    private void log(String message) {
        System.out.println("[ActionTrigger] "+message);
    }
}
