/*
 * Runs one configured trigger for a plugin operation and reports the outcome to the caller's
 * OperationListener. Each run takes its inputs from an AuricPluginData, resolves and creates the
 * work and temp directories, and substitutes them into the trigger command. It then narrows the
 * documents to those that pass the restriction checks, and either skips a trigger that is still
 * restricted or hands it to the executor chosen by the trigger type. The restriction checks are
 * static and are driven by placeholders in the trigger arguments, with lists in the trigger
 * parameters; they cover formats, origins, client profiles and class names, in that order. The
 * plugin module and the two directories live in instance fields that each run overwrites and that
 * the directory substitution and the executors read afterwards.
 */
package com.sytaza.app.dms.layers.modules.trigger;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.FmtDefModule;
import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interfaces.rmi.StreamModule;
import com.sytaza.app.dms.layers.interlayer.ActionTrigger;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ClientInfo;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.EventData;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.layers.interlayer.TriggerResult;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.dms.plugins.AuricPluginData;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.threads.OperationListener;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import solrivex.util.Log;

/**
 * The static block creates and registers a single instance, and the constructor is private, so
 * that registered instance runs the operations and keeps its fields between calls. debug is copied
 * from DMSConstants.debug when the instance is made. fileserver and streamModule are public and
 * are never assigned in this class; the File path and the single-document Executable path pass on
 * whatever value was set from outside.
 */
public class TriggerLauncherPlugin extends AuricPlugin {

    /**
     * Flag for enabling debug output into terminal
     */
    private boolean debug = DMSConstants.debug;

    /**
     * Plugin module
     */
    private PluginModule pm;

    /**
     * Work directory
     */
    private String workDirectory;

    /**
     * Temporary directory
     */
    private String tempDirectory;

    static {
        try {
            // Registration happens when the class is loaded. A PluginException here is only
            // printed, so class loading still completes.
            PluginManager.register( new TriggerLauncherPlugin() );
        } catch (PluginException e) {
            e.printStackTrace();
        }
    }

    /** File server handed to file triggers */
    public String fileserver;

    /** Data stream interface */
    public StreamModule streamModule;

    /**
     * Private so that only the static block can create the instance.
     */
    private  TriggerLauncherPlugin() {
        super();
    }

    @Override
    public String getName() {
        return "Auric Trigger Launcher";
    }

    @Override
    public String getDescription() {
        return "Launches any type of triggers";
    }

    @Override
    public String getAuthor() {
        return "Example Vendor";
    }

    /**
     * Supplies the single document for trigger types that work on exactly one document. A null
     * array, an empty one, or one with two or more entries raises an AuricException. For example,
     * three selected documents passed to an Info trigger fail here, and the run is reported as
     * interrupted.
     */
    private DocumentData onlyOne( DocumentData[] docDatas )
            throws AuricException {
        if ( ( docDatas == null ) || ( docDatas.length != 1 ) ) {
            throw new AuricException( 53055 );
        }
        return docDatas[0];
    }

    /**
     * Entry point without a messages controller, so Plugin, File, Question and Info triggers
     * receive null as their controller.
     */
    @Override
    public void doOperation( PluginData pd, OperationListener ol ) throws PluginException {
        doOperation( pd, ol, null );
    }

    @Override
    public void doOperation( PluginData pd, OperationListener ol, MessagesController mc )
            throws PluginException {
        reallyDoOperation( pd, ol, mc );
    }

    /**
     * Both doOperation overloads end up here. Apart from what the base class call may throw, every
     * outcome, including validation failures, reaches the caller through ol rather than as an
     * exception.
     */
    private void reallyDoOperation( PluginData pd, OperationListener ol, MessagesController mc )
            throws PluginException {
        // The base class handling runs first and outside the try, so an exception from it
        // propagates to the caller instead of being reported to ol.
        super.doOperation( pd, ol );
        try {
            if ( debug ) System.out.println( "[TriggerLauncherPlugin] resolving trigger arguments..." );

            TriggerResult tr = null;
            // Any PluginData that is not an AuricPluginData makes this cast throw a
            // ClassCastException, which the final catch reports as a failed operation.
            AuricPluginData apd = (AuricPluginData) pd;
            ActionTrigger at = apd.getActionTrigger();
            TriggerData td = apd.getTriggerData();
            DocumentData[] dda = apd.getDocumentDatas();
            EventData ed = apd.getEventData();
            // pm must be set before checkWorkingDirectories runs, because that method asks the
            // field for both directories.
            pm = apd.getPluginModule();
            // sh is read only after the check below has rejected a missing td, so null here is
            // never used.
            SessionHandle sh = ( td != null ) ? td.sh : null;

            // A null document array is not rejected here; the single-document trigger types reject
            // it later through onlyOne.
            if ( ( at == null ) || ( td == null ) || ( ed == null ) ) {
                Exception exception = new Exception( "Illegal client trigger launching operation" );
                throw new AuricException( 53001, exception );
            }

            // trigType selects the executor below. It is checked before any directory is resolved
            // or created.
            if ( at.trigType == null ) {
                Exception exception = new Exception( "Undefined client trigger type" );
                throw new AuricException( 53002, exception );
            }

            // Must run before the command substitution, because applyAuricDirToCommandIfNeeded
            // reads the directory fields that this call sets. A failure here aborts the run
            // through the AuricException catch.
            checkWorkingDirectories( sh, td );
            // A null command skips substitution, since applyAuricDirToCommandIfNeeded calls
            // indexOf on its argument directly.
            if ( td.triggerCommand != null ) {
                // The substituted command is written back into td, so the executor sees real
                // paths. For example, with work directory /data/w, "run $(WORKDIR)/in" becomes
                // "run /data/w/in".
                td.triggerCommand = applyAuricDirToCommandIfNeeded( td.triggerCommand );
            }

            // The trigger gets only the documents that pass the checks.
            dda = unrestrictedDocuments( sh, td, at, dda, pm );
            // Storing the narrowed array back keeps apd and dda in agreement for the executors
            // that receive apd.
            apd.setDocumentDatas( dda );
            // This second pass uses change true, so it removes each placeholder it checks from
            // td.triggerArguments, and each list it parses from td.triggerParameters, before any
            // executor runs. If unrestrictedDocuments kept some documents, only the client profile
            // check, which depends on the session rather than the documents, can still make this
            // true.
            if ( triggerIsRestricted( sh, td, at, dda, pm, true ) ) {
                // restricted triggers are skipped and reported as succeeded
                String message = "TriggerExecutionSucceeded";
                // The listener gets the same success message and result text as a real run, so the
                // message alone does not tell a skipped trigger from one that ran.
                ol.operationSucceeded(message, new TriggerResult( "TriggerExecutionSucceeded"));
            } else {

                // Types are matched case-insensitively, so "plugin" and "PLUGIN" both select this
                // branch. Each branch wraps any failure in an AuricException of its own.
                if ( at.trigType.equalsIgnoreCase( "Plugin" ) ) {
                    try {
                        // Plugin triggers get the messages controller and the whole
                        // AuricPluginData, in addition to the narrowed documents.
                        TriggerLaunch trigger = new TriggerLaunch( pm, sh );
                        trigger.sessionInfo = apd.sessionInfo;
                        trigger.workDir = workDirectory;
                        trigger.tmpDir = tempDirectory;
                        trigger.messages = mc;
                        tr = trigger.execute( apd, at, dda, ed );
                    } catch ( Exception e ) {
                        if ( debug ) e.printStackTrace();
                        throw new AuricException( 53003, e );
                    } // end try
                } else if ( at.trigType.equalsIgnoreCase( "Launchable" ) ) {
                    try {
                        // Launchable triggers use the same executor as Plugin triggers, but
                        // through the overload that takes td instead of apd, and they get no
                        // messages controller.
                        TriggerLaunch trigger = new TriggerLaunch( pm, sh );
                        trigger.sessionInfo = apd.sessionInfo;
                        trigger.workDir = workDirectory;
                        trigger.tmpDir = tempDirectory;
                        tr = trigger.execute( td, dda, ed );
                    } catch ( Exception e ) {
                        if ( debug ) e.printStackTrace();
                        throw new AuricException( 53004, e );
                    } // end try
                } else if ( at.trigType.equalsIgnoreCase( "Executable" ) ) {
                    try {
                        TriggerDump trigger;
                        // Without handleMultipleFiles the executable works on exactly one
                        // document, and onlyOne fails the run otherwise. Only this single-document
                        // path is given streamModule.
                        if ( !at.handleMultipleFiles ) {
                            trigger = new TriggerDump( pm, sh, td, onlyOne( dda ), ed );
                            trigger.workDir = workDirectory;
                            trigger.tmpDir = tempDirectory;
                            trigger.streamModule = streamModule;
                            tr = trigger.execute( td, onlyOne( dda ), ed );
                        } else {
                            trigger = new TriggerDump( pm, sh, td, dda, ed );
                            trigger.workDir = workDirectory;
                            trigger.tmpDir = tempDirectory;
                            tr = trigger.execute( td, dda, ed );
                        }
                    } catch ( Exception e ) {
                        if ( debug ) e.printStackTrace();
                        // A nested AuricException is marked for the user before it is wrapped, so
                        // its message can be shown. Other exception types are wrapped as they are.
                        if ( AuricException.class.isAssignableFrom( e.getClass() ) ) {
                            ( (AuricException) e ).setForUser( true );                      //release these kind of errors
                        }

                        throw new AuricException( 53005, e );
                    } // end try
                } else if ( at.trigType.equalsIgnoreCase( "File" ) ) {
                    try {
                        // File triggers are the only type handed the fileserver field.
                        TriggerFile trigger = new TriggerFile( pm, sh, td, null, false );
                        trigger.messages = mc;
                        trigger.workDir = workDirectory;
                        trigger.tmpDir = tempDirectory;
                        trigger.fileserver = fileserver;
                        tr = trigger.execute( td, dda, ed );
                    } catch ( Exception e ) {
                        if ( debug ) e.printStackTrace();
                        throw new AuricException( 53006, e );
                    } // end try
                } else if ( at.trigType.equalsIgnoreCase( "Question" ) ) {
                    try {
                        // Question triggers need only the messages controller, and they accept the
                        // whole document array.
                        TriggerQuestion trigger = new TriggerQuestion( mc );
                        tr = trigger.execute( td, dda, ed );
                    } catch ( Exception e ) {
                        if ( debug ) e.printStackTrace();
                        throw new AuricException( 53007, e );
                    } // end try
                } else if ( at.trigType.equalsIgnoreCase( "Info" ) ) {
                    try {
                        // Info triggers take exactly one document through onlyOne.
                        TriggerInfo trigger = new TriggerInfo( mc );
                        tr = trigger.execute( td, onlyOne( dda ), ed );
                    } catch ( Exception e ) {
                        if ( debug ) e.printStackTrace();
                        throw new AuricException( 53008, e );
                    } // end try
                } else if ( at.trigType.equalsIgnoreCase( "Java" ) ||
                        at.trigType.equalsIgnoreCase( "Progress" ) ) {
                    try {
                        // "Java" and "Progress" triggers share this executor, which takes a single
                        // document and the two directories.
                        TriggerJava trigger = new TriggerJava( pm, sh );
                        trigger.workDir = workDirectory;
                        trigger.tmpDir = tempDirectory;
                        tr = trigger.execute( td, onlyOne( dda ), ed );
                    } catch ( Exception e ) {
                        if ( debug ) e.printStackTrace();
                        throw new AuricException( 53009, e );
                    } // end try
                } else {
                    // An unknown type does not throw. Its user-visible error is wrapped in a
                    // TriggerResult, so it reaches the listener through the same result handling
                    // below as any other run.
                    if ( debug )
                        System.out.println( "[TriggerLauncherPlugin] Trying to run trigger type:'" + at.trigType + "'" );
                    Exception exception =
                            new Exception( "Trigger configuration error:No trigger type selected. " +
                                    "Contact your administrator." );
                    AuricException auricException = new AuricException( 53000,
                            exception );
                    auricException.setForUser( true );
                    tr = new TriggerResult( "", auricException );
                } // end if

                // A null result from an executor is reported as an interruption with its own
                // error. The method returns early because the checks below would read fields of
                // tr.
                if ( tr == null ) {
                    Exception exception = new Exception( "Error in trigger/operation: Trigger result is null" );
                    AuricException auricException = new AuricException( 53010, exception );
                    ol.operationInterrupted( "OperationFailed", new TriggerResult( "", auricException ) );
                    return;
                } // end if


                // The result's error flag decides between interruption and success, and its
                // errorMessage is quoted in the interruption message.
                if ( tr.error )
                    ol.operationInterrupted( "OperationFailed '" + tr.errorMessage + "'", tr );
                else {
                    String message = "TriggerExecutionSucceeded";
                    ol.operationSucceeded( message, tr );
                }
            }

        } catch ( AuricException ae ) {
            // AuricExceptions from validation, directory setup, the restriction checks and the
            // type branches end here, and each is passed on unchanged inside a result.
            ol.operationInterrupted( "OperationFailed", new TriggerResult( "", ae ) );
        } catch ( Exception e ) {
            // Any other exception, such as a ClassCastException from the cast above, is wrapped in
            // a new AuricException, and its text becomes the listener message.
            AuricException auricException = new AuricException( 53011, e );
            ol.operationInterrupted( "" + e, new TriggerResult( "", auricException ) );
        } // end try
    } // end doOperation

    /**
     *
     * @param sh                        SessionHandle
     * @param td                        TriggerData
     * @param at                        ActionTrigger
     * @param dda                       DocumentData[]
     * @param pm                        PluginModule
     * @param change                    whether to strip the checked arguments and parameters from td and at
     * @return                          boolean
     * @throws AuricException           On exception
     */
    public static boolean triggerIsRestricted( SessionHandle sh, TriggerData td, ActionTrigger at,
                                               DocumentData[] dda, PluginModule pm, boolean change )
            throws AuricException {

        // Applies up to four checks in a fixed order: formats, origins, client profiles, then
        // class names. It returns true as soon as one check leaves no document or rejects the
        // client, and the later checks then do not run. Each check runs only when its placeholder
        // appears in td.triggerArguments, and it takes its list from a key=(a,b) entry in
        // td.triggerParameters. With the placeholder present but no such key, or with no
        // parameters at all, that check passes. The document-filtering checks hand their survivors
        // to the next check through the local dda.
        boolean restricted = false;
        String args = td.triggerArguments;
        String params = td.triggerParameters;

        // With neither arguments nor parameters there is nothing to check, so the trigger is
        // unrestricted and td is left untouched.
        if ( args == null && params == null )
            return false;

        try {
            //FORMATS CHECKINGS
            if ( ( ( args != null ) && ( args.indexOf( "$(FORMATS)" ) > -1 ) ) ) {
                log( "format check..." );

                // Every occurrence of the placeholder is removed, not just the first, so a
                // repeated $(FORMATS) does not survive into the arguments that are written back.
                args = removeArgument( args, "$(FORMATS)" );
                args = args.trim();
                if ( change )
                    td.triggerArguments = args;
                if ( change )
                    at.trigArgs = args;

                if ( ( params != null ) && ( params.length() > 0 ) ) {
                    log( "Found parameters. Checking them through..." );

                    if ( params.indexOf( "formats=" ) > -1 ) {
                        // Parsing example: parameters "a=1 formats=(*.pdf,*.doc) b=2" give the
                        // slice "formats=(*.pdf,*.doc) b=2". The text up to the first ')' is
                        // removed, leaving "a=1  b=2". The list between the first '(' and the
                        // first ')' is "*.pdf,*.doc".
                        String formats = params.substring( params.indexOf( "formats=" ),
                                params.length() );

                        if ( ( formats.indexOf( "(" ) > -1 ) && ( formats.indexOf( ")" ) > -1 ) ) {
                            String paramToRemove = formats.substring( 0, formats.indexOf( ")" ) + 1 );
                            params = removeArgument( params, paramToRemove );
                            params = params.trim();
                            if ( change )
                                td.triggerParameters = params;
                            formats = formats.substring( formats.indexOf( "(" ) + 1, formats.indexOf( ")" ) );
                            // td.formats receives the parsed list on every call, whatever the
                            // value of change.
                            td.formats = formats;
                            try {
                                boolean docRestricted = false;
                                // A null or empty document list skips the filtering and leaves
                                // restricted false.
                                if ( dda != null && dda.length > 0 ) {
                                    DocumentData[] newDda = null;
                                    Vector vect = new Vector();
                                    for ( int i = 0; i < dda.length; i++ ) {
                                        if ( dda[i] != null ) {
                                            // Only documents whose class is a file class are
                                            // format-checked; the others are left out of the
                                            // survivors. The format is taken from the client's
                                            // primary file when at.preTrigger is true, and from
                                            // the format definition otherwise.
                                            if ( dda[i].classData.getFile() ) {
                                                docRestricted = isFormatRestricted( dda[i], formats,
                                                                                    pm.getFmtDefModule( sh ), sh,
                                                                                    at.preTrigger );
                                                if ( !docRestricted )
                                                    vect.addElement( dda[i] );
                                            } else {
                                                docRestricted = true;
                                            }
                                        }
                                    }
                                    if ( vect.size() > 0 ) {
                                        newDda = new DocumentData[vect.size()];
                                        for ( int i = 0; i < vect.size(); i++ )
                                            newDda[i] = (DocumentData) vect.elementAt( i );
                                    }
                                    // newDda is still null when nothing survived, because the
                                    // array is built only for a non-empty vector.
                                    if ( newDda == null || newDda.length == 0 ) {
                                        restricted = true;
                                    } else {
                                        // This reassigns only the local parameter, for the
                                        // later checks in this method; callers take the passing
                                        // documents from unrestrictedDocuments.
                                        dda = newDda;
                                        restricted = false;
                                    }
                                }
                            } catch ( Exception e ) {
                                AuricException auricException = new AuricException( 53011,
                                                                                    e );
                                throw auricException;
                            }
                        } else {
                            // This user-flagged exception is caught by the outer catch of this
                            // method and wrapped again before it reaches the caller.
                            Exception exception = new Exception( "Trigger configuration error. Check trigger " +
                                                                 "parameters." );
                            AuricException auricException = new AuricException( 53012,
                                                                                exception );
                            auricException.setForUser( true );
                            throw auricException;
                        }
                    }
                    log( "Parameters read." );
                }
            }

            // Returning here skips the remaining checks, so their placeholders stay in td even
            // when change is true.
            if ( restricted ) {
                log( "Returning " + restricted );
                return restricted;
            }
            //ORIGINS CHECKINGS
            args = td.triggerArguments;
            // The strings are read again from td. With change true they no longer hold the formats
            // placeholder and list; with change false they are the originals. Either way, the
            // origins check looks only for its own placeholder and key.
            params = td.triggerParameters;

            if ( ( ( args != null ) && ( args.indexOf( "$(ORIGINS)" ) > -1 ) ) ) {
                log( "Checking origins" );
                // Parsing works as in the formats check, with the key origins=. For example,
                // "origins=(scan,mail)" gives the list "scan,mail".
                args = removeArgument( args, "$(ORIGINS)" );
                args = args.trim();
                if ( change )
                    td.triggerArguments = args;
                if ( change )
                    at.trigArgs = args;

                if ( ( params != null ) && ( params.length() > 0 ) ) {
                    if ( params.indexOf( "origins=" ) > -1 ) {
                        String origins = params.substring( params.indexOf( "origins=" ),
                                params.length() );

                        if ( ( origins.indexOf( "(" ) > -1 ) && ( origins.indexOf( ")" ) > -1 ) ) {
                            String paramToRemove = origins.substring( 0, origins.indexOf( ")" ) + 1 );
                            params = removeArgument( params, paramToRemove );
                            params = params.trim();
                            if ( change )
                                td.triggerParameters = params;
                            origins = origins.substring( origins.indexOf( "(" ) + 1, origins.indexOf( ")" ) );

                            try {
                                boolean docRestricted = false;
                                if ( dda != null && dda.length > 0 ) {
                                    DocumentData[] newDda = null;
                                    Vector vect = new Vector();
                                    for ( int i = 0; i < dda.length; i++ ) {
                                        if ( dda[i] != null ) {
                                            // Unlike the format check, no document class is
                                            // required, so every non-null document is tested.
                                            docRestricted = isOriginRestricted( dda[i], origins );
                                            if ( !docRestricted )
                                                vect.addElement( dda[i] );
                                        }
                                    }
                                    if ( vect.size() > 0 ) {
                                        newDda = new DocumentData[vect.size()];
                                        for ( int i = 0; i < vect.size(); i++ )
                                            newDda[i] = (DocumentData) vect.elementAt( i );
                                    }
                                    if ( newDda == null || newDda.length == 0 ) {
                                        restricted = true;
                                    } else {
                                        dda = newDda;
                                        restricted = false;
                                    }
                                }
                            } catch ( Exception e ) {
                                AuricException auricException = new AuricException( 53011,
                                        e );
                                throw auricException;
                            }
                        } else {
                            Exception exception = new Exception( "Trigger configuration error. Check trigger " +
                                                                 "parameters." );
                            AuricException auricException = new AuricException( 53012,
                                                                                exception );
                            auricException.setForUser( true );
                            throw auricException;
                        }
                    }
                }
                log( "Origins check done" );
            }

            if ( restricted )
                return restricted;

            args = td.triggerArguments;
            params = td.triggerParameters;
            //CLIENT PROFILE CHECKINGS

            if ( ( ( args != null ) && ( args.indexOf( "$(CLIENTPROFILES)" ) > -1 ) ) ) {
                // This check and the class check below strip their placeholder from td only; they
                // leave at.trigArgs as the earlier checks set it.
                log( "Checkin client profiles" );
                args = removeArgument( args, "$(CLIENTPROFILES)" );
                args = args.trim();
                if ( change )
                    td.triggerArguments = args;
                if ( ( params != null ) && ( params.length() > 0 ) ) {
                    if ( params.indexOf( "clientprofiles=" ) > -1 ) {
                        String clientprof =
                                params.substring( params.indexOf( "clientprofiles=" ),
                                        params.length() );

                        if ( ( clientprof.indexOf( "(" ) > -1 ) && ( clientprof.indexOf( ")" ) > -1 ) ) {
                            String paramToRemove =
                                    clientprof.substring( 0, clientprof.indexOf( ")" ) + 1 );
                            params = removeArgument( params, paramToRemove );
                            params = params.trim();
                            if ( change )
                                td.triggerParameters = params;
                            clientprof = clientprof.substring( clientprof.indexOf( "(" ) + 1, clientprof.indexOf( ")" ) );

                            try {
                                // The result depends on the session's client, not on the
                                // documents, so this check passes every document or none. For
                                // example, the list "desktop,web" with client description "WEB"
                                // passes, while a client described as "mobile" is restricted.
                                ClientInfo ci = pm.getClientInfo( sh );
                                String usersClientProfile = ci.clientDescription;
                                String triggerClientProfile = null;

                                // Tokens are not trimmed, so "desktop, web" yields the token "
                                // web", which does not equal "web". An empty list gives no tokens
                                // and leaves restricted false.
                                StringTokenizer clntTok = new StringTokenizer( clientprof, "," );

                                while ( clntTok.hasMoreElements() ) {
                                    triggerClientProfile = clntTok.nextToken();

                                    // The first matching entry ends the loop with restricted
                                    // false. Otherwise every entry failed, and restricted ends up
                                    // true.
                                    if ( triggerClientProfile.equalsIgnoreCase( usersClientProfile ) ) {
                                        restricted = false;
                                        break;
                                    } else {
                                        restricted = true;
                                    }

                                } // end while more elements
                            } catch ( Exception e ) {
                                AuricException ae = new AuricException( 53011, e );
                                throw ae;
                            }
                        } else {
                            Exception exception = new Exception( "Trigger configuration error. Check trigger " +
                                                                 "parameters." );
                            AuricException auricException = new AuricException( 53012,
                                                                                exception );
                            auricException.setForUser( true );
                            throw auricException;
                        }
                    }
                }
                log( "Client profiles checking done" );
            }

            if ( restricted ) {
                log( "returning " + restricted );
                return restricted;
            }

            args = td.triggerArguments;
            params = td.triggerParameters;
            //CLASS_NAME CHECKINGS

            if ( ( ( args != null ) && ( args.indexOf( "$(CLASS_NAME)" ) > -1 ) ) ) {
                log( "Checking class names" );
                args = removeArgument( args, "$(CLASS_NAME)" );
                args = args.trim();
                if ( change )
                    td.triggerArguments = args;
                if ( ( params != null ) && ( params.length() > 0 ) ) {
                    if ( params.indexOf( "class_name=" ) > -1 ) {
                        String class_name = params.substring( params.indexOf( "class_name=" ),
                                params.length() );

                        if ( class_name.indexOf( "(" ) > -1 && class_name.indexOf( ")" ) > -1 ) {
                            String paramToRemove =
                                    class_name.substring( 0, class_name.indexOf( ")" ) + 1 );
                            params = removeArgument( params, paramToRemove );
                            params = params.trim();
                            if ( change )
                                td.triggerParameters = params;
                            class_name = class_name.substring( class_name.indexOf( "(" ) + 1, class_name.indexOf( ")" ) );

                            try {
                                // A document passes when its class name equals any listed name,
                                // ignoring case, or when its class name is null and the list holds
                                // at least one name. With an empty list "()", no document passes,
                                // and a non-empty document set makes the trigger restricted.
                                String docClass = "";
                                Vector notRestrictedDocDatas = new Vector();

                                DocumentData[] newDda = null;
                                String triggerParamClass = "";

                                if ( dda != null && dda.length > 0 ) {
                                    for ( int i = 0; i < dda.length; i++ ) {
                                        if ( dda[i] != null ) {
                                            docClass = dda[i].classData.getName();
                                            StringTokenizer classTok = new StringTokenizer( class_name, "," );

                                            // each document is added at most once
                                            while ( classTok.hasMoreElements() ) {
                                                triggerParamClass = classTok.nextToken();

                                                if ( docClass == null ) {
                                                    notRestrictedDocDatas.addElement( dda[i] );
                                                    break;
                                                } else {
                                                    if ( triggerParamClass.equalsIgnoreCase( docClass ) ) {
                                                        notRestrictedDocDatas.addElement( dda[i] );
                                                        break;
                                                    }
                                                }
                                            } // end while more classes
                                        }
                                    }

                                    if ( notRestrictedDocDatas.size() > 0 ) {
                                        newDda = new DocumentData[notRestrictedDocDatas.size()];
                                        for ( int j = 0; j < notRestrictedDocDatas.size(); j++ )
                                            newDda[j] = (DocumentData) notRestrictedDocDatas.elementAt( j );
                                    }
                                    if ( newDda == null || newDda.length == 0 )
                                        restricted = true;
                                    else {
                                        dda = newDda;
                                        restricted = false;
                                    }
                                }
                            } catch ( Exception e ) {
                                AuricException auricException = new AuricException( 53011,
                                        e );
                                throw auricException;
                            }
                        } else {
                            Exception exception = new Exception( "Trigger configuration error. Check trigger " +
                                                                 "parameters." );
                            AuricException auricException = new AuricException( 53012,
                                                                                exception );
                            auricException.setForUser( true );
                            throw auricException;
                        }
                    }
                }
                log( "Class names checking done" );
            }

            // Also reached after the class check, which can itself leave restricted true.
            log( "Returning " + restricted );
            return restricted;

        } catch ( Exception e ) {
            // Any failure, including the user-flagged configuration errors thrown above, is
            // printed with a stack dump to standard output and wrapped in a further
            // AuricException.
            System.out.println( "********* STACK DUMP ***********\n" );
            Thread.dumpStack();
            System.out.println( "\n\n\n" );
            AuricException auricException = new AuricException( 53011, e );
            throw auricException;
        }
    }

    /**
     * The documents of dda that pass the restriction checks, each checked alone as TriggerStack
     * does, with td and at left unchanged. dda itself when all or none pass; with none,
     * triggerIsRestricted then reports the trigger as restricted.
     */
    public static DocumentData[] unrestrictedDocuments( SessionHandle sh, TriggerData td, ActionTrigger at,
                                                        DocumentData[] dda, PluginModule pm )
            throws AuricException {
        // For example, with three documents where only the second has a listed format, the result
        // is a new array holding just the second.
        Vector passed = new Vector();
        for ( int i = 0; dda != null && i < dda.length; i++ ) {
            if ( !triggerIsRestricted( sh, td, at, new DocumentData[] { dda[i] }, pm, false ) )
                passed.addElement( dda[i] );
        }
        // With a null dda the loop does not run, and the first condition returns null before
        // dda.length is read.
        if ( passed.size() == 0 || passed.size() == dda.length )
            return dda;
        DocumentData[] newDda = new DocumentData[passed.size()];
        passed.copyInto( newDda );
        return newDda;
    }

    /**
     * Removes every occurrence of argToRemove from argString.
     *
     * @param argString                 String
     * @param argToRemove               String
     * @return                          String
     * @throws AuricException           On exception
     */
    private static String removeArgument( String argString, String argToRemove ) throws AuricException {
        // Removes one occurrence per call and recurses on the rest. For example, removing "$(X)"
        // from "a $(X) b $(X)" gives "a " plus the result for " b $(X)", which is "a  b ".
        try {
            if ( argString == null || argToRemove == null )
                return argString;
            // An empty target must return here, because indexOf would find it at position 0 on
            // every call and the recursion would never end.
            if ( argString.length() == 0 || argToRemove.length() == 0 )
                return argString;
            int argIndex = argString.indexOf( argToRemove );
            if ( argIndex == -1 )
                return argString;
            else
                return argString.substring( 0, argIndex ) + "" +
                        removeArgument( argString.substring( argIndex + argToRemove.length() ), argToRemove );
        } catch ( Exception e ) {
            AuricException auricException = new AuricException( 53011, e );
            throw auricException;
        }
    }

    private static boolean isFormatRestricted( DocumentData dd, String parameters, FmtDefModule fmtModule,
                                               SessionHandle sh, boolean useClientFile )
            throws AuricException {
        // Delegates unchanged to isFormatRestricted2.
        return isFormatRestricted2( dd, parameters, fmtModule, sh, useClientFile );
    }

    private static boolean isFormatRestricted2( DocumentData dd, String parameters, FmtDefModule fmtModule,
                                                SessionHandle sh, boolean useClientFile )
            throws AuricException {

        // Returns false when any listed format matches the document's extension, and true when
        // none do. For example, the list "*.pdf,*.doc" and the file report.DOC match on the second
        // token. An empty list returns false because the loop never runs.
        boolean restricted = false;
        StringTokenizer formatTok = new StringTokenizer( parameters, "," );

        try {
            String paramFormat = null;
            if ( dd == null )
                return false;

            while ( formatTok.hasMoreElements() ) {
                // The first character of each token is dropped, so "*.pdf" becomes ".pdf", which
                // matches an extension that keeps its leading dot. Tokens are not otherwise
                // trimmed.
                paramFormat = formatTok.nextToken().substring( 1 );
                String docFmt = null;
                String docFile = null;

                // This test is inside the loop, so a document without files is restricted only
                // when the list has at least one entry.
                if ( dd.files == null ) {
                    return true;
                }
                if ( useClientFile ) {
                    // With no primary client file, or a name without a dot, docFmt stays null and
                    // the document is restricted by the null branch below.
                    docFile = dd.files.getPrimaryClientFile() != null ? "" + dd.files.getPrimaryClientFile() : null;
                    // The extension runs from the last dot, so "plan.v2.pdf" gives ".pdf".
                    docFmt = ( docFile != null && docFile.lastIndexOf( "." ) >= 0 )
                            ? docFile.substring( docFile.lastIndexOf( "." ) ) : null;
                } else {
                    // Otherwise the format comes from the filter of the document's format
                    // definition.
                    docFmt = fmtModule.getFilter( sh, dd.fmtKey );
                }
                if ( docFmt != null ) {
                    // Only the text from the last dot is compared. A value with no dot makes
                    // substring throw, and that leaves this method as an AuricException through
                    // the catch below.
                    if ( docFmt.substring(
                            docFmt.lastIndexOf( "." ), docFmt.length() ).equalsIgnoreCase(
                            paramFormat ) ) {
                        restricted = false;
                        break;
                    } else {
                        restricted = true;
                    }
                } else
                    return true;
            }

            return restricted;

        } catch ( Exception e ) {
            AuricException auricException = new AuricException( 53011, e );
            throw auricException;
        }
    }

    /**
     * A document passes when its origin equals any listed origin, ignoring case. A null origin
     * makes the document restricted when at least one origin is listed. An empty list restricts
     * nothing.
     */
    private static boolean isOriginRestricted( DocumentData dd, String parameters ) throws AuricException {
        boolean restricted = false;
        StringTokenizer originTok = new StringTokenizer( parameters, "," );

        try {
            String paramOrigin = null;
            if ( dd == null )
                return false;

            while ( originTok.hasMoreElements() ) {
                paramOrigin = originTok.nextToken();

                if ( dd.origin != null ) {
                    if ( dd.origin.equalsIgnoreCase( paramOrigin ) ) {
                        restricted = false;
                        break;
                    } else {
                        restricted = true;
                    }
                } else
                    return true;
            }
            return restricted;
        } catch ( Exception e ) {
            AuricException auricException = new AuricException( 53011, e );
            throw auricException;
        }
    }

    /**
     * The directory fields must already be set by checkWorkingDirectories. For example, with temp
     * /t and work /w, "cp $(TMPDIR)/a $(WORKDIR)" first becomes "cp $(TMPDIR)/a /w" and then "cp
     * /t/a /w".
     */
    public String applyAuricDirToCommandIfNeeded( String command ) {
        int ind = 0;
        // replace the first kind of work directory placeholder found, then the first kind of
        // temp directory placeholder found
        if ( ( ind = command.indexOf( "$(WORKDIR)" ) ) >= 0 ) {
            command = applyWorkDir( command, "$(WORKDIR)" );
        } else if ( ( ind = command.indexOf( "$(WRKDIR)" ) ) >= 0 ) {
            command = applyWorkDir( command, "$(WRKDIR)" );
        }
        if ( ( ind = command.indexOf( "$(TEMPDIR)" ) ) >= 0 ) {
            command = applyTmpDir( command, "$(TEMPDIR)" );
        } else if ( ( ind = command.indexOf( "$(TMPDIR)" ) ) >= 0 ) {
            command = applyTmpDir( command, "$(TMPDIR)" );
        }

        return command;
    }

    /**
     * Replaces every occurrence, searching again from the start after each substitution. cmdlen is
     * recomputed because each substitution changes the length by the difference between the
     * directory and the placeholder. If workDirectory is null, reading its length throws, the
     * empty catch absorbs it, and the command comes back unchanged.
     */
    private String applyWorkDir( String originalString, String argument ) {
        try {
            int ind = originalString.indexOf( argument );
            int wdirlen = workDirectory.length();
            int cmdlen = originalString.length();
            int arglen = argument.length();

            while ( ind != -1 ) {
                originalString = originalString.substring( 0, ind ) + workDirectory +
                        originalString.substring( ind + arglen, cmdlen );
                ind = originalString.indexOf( argument );
                cmdlen = originalString.length();
            }
        } catch ( Exception e ) {
        }
        return originalString;
    }

    /**
     * Works like applyWorkDir, but inserts tempDirectory.
     */
    private String applyTmpDir( String originalString, String argument ) {
        try {
            int ind = originalString.indexOf( argument );
            int wdirlen = tempDirectory.length();
            int cmdlen = originalString.length();
            int arglen = argument.length();

            while ( ind != -1 ) {
                originalString = originalString.substring( 0, ind ) + tempDirectory +
                        originalString.substring( ind + arglen, cmdlen );
                ind = originalString.indexOf( argument );
                cmdlen = originalString.length();
            }
        } catch ( Exception e ) {
        }
        return originalString;
    }


    /**
     * Resolves the work and temp directories and creates them if missing.
     *
     * @param sh                        SessionHandle
     * @param td                        TriggerData
     * @throws AuricException           On exception
     */
    public void checkWorkingDirectories( SessionHandle sh, TriggerData td ) throws AuricException {
        try {
            // The work directory is looked up through the plugin module for the trigger's
            // location.
            String workDir = pm.getWorkDir( sh, td.location );

            if ( workDir != null && workDir.length() > 0 ) {
                File workCheck = new File( workDir );

                // mkdirs also creates any missing parent directories. The field is assigned only
                // after this step.
                if ( !workCheck.exists() )
                    workCheck.mkdirs();
                workDirectory = workDir;
            } else {
                Exception exception = new Exception( "Work directory not defined." );
                AuricException auricException = new AuricException( 53014, exception );
                auricException.setForUser( true );
                // Although flagged for the user, this exception is caught by the catch just below
                // and wrapped in another AuricException.
                throw auricException;
            }
        } catch ( Exception e ) {
            if ( debug ) e.printStackTrace();
            AuricException auricException = new AuricException( 53011, e );
            throw auricException;
        }

        try {
            // Reached only after the work directory step succeeded, since a failure there has
            // already thrown.
            String tmpDir = pm.getTmpDir( sh, td.location );

            if ( tmpDir != null && tmpDir.length() > 0 ) {
                File tmpCheck = new File( tmpDir );
                if ( !tmpCheck.exists() )
                    tmpCheck.mkdirs();
                tempDirectory = tmpDir;
            } else {
                Exception exception = new Exception( "Temp directory not defined." );
                AuricException auricException = new AuricException( 53015, exception );
                auricException.setForUser( true );
                throw auricException;
            }
        } catch ( Exception e ) {
            AuricException auricException = new AuricException( 53011, e );
            throw auricException;
        }
    }

    /**
     * Returns the value from the last checkWorkingDirectories call, or null before the first one.
     */
    public String getWorkDir() {
        return workDirectory;
    }

    /**
     * Returns the value from the last checkWorkingDirectories call, or null before the first one.
     */
    public String getTmpDir() {
        return tempDirectory;
    }

    private static void log( String s ) {
        // All restriction-check messages go to the "Triggers" log category at level 10.
        Log.log( "Triggers", 10, s );
    }
}
