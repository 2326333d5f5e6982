/*
 * Runs an external trigger program for a document and folds what the program writes back into that
 * document. The trigger's argument string is expanded by replacing $(KEYWORD) references with
 * values, and many of those values are paths of temp files created on demand in tmpDir: parameter,
 * data, feedback, message, return code and data-in files. execute runs the resulting command
 * vector, and checkTriggerReturn judges the outcome from the exit value, or from a return code
 * file when RCFILE appears in the arguments. The data-in file the program wrote is then read back,
 * through a stylesheet when one was named, and returned in the TriggerResult. Temp file paths and
 * the use flags are instance state filled while the command is generated, so command generation
 * must come before result checking, and tmpDir must be set before execute.
 */
package com.sytaza.app.dms.layers.modules.trigger;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interfaces.rmi.StreamModule;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DMSException;
import com.sytaza.app.dms.layers.interlayer.DatalistFile;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.EventData;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.layers.interlayer.TriggerInterface;
import com.sytaza.app.dms.layers.interlayer.TriggerResult;
import com.sytaza.app.dms.layers.layer5.control.server.ClientTrigger;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.fileserver.client.FileManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.text.RavaEncodedString;
import com.sytaza.util.text.RavaReader;
import com.sytaza.util.text.StringList;
import com.sytaza.util.text.StringTools;
import com.sytaza.util.threads.ExecTools;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import solrivex.util.Log;

/**
 * Each instance keeps the temp file paths and flags of one trigger run, so reusing an instance
 * reuses files already created.
 */
public class TriggerDump implements TriggerInterface
{

  /**
   * Copied from DMSConstants at construction; it only switches stack traces and console output on,
   * never the control flow.
   */
  private boolean debug = DMSConstants.debug;

  /**
   * The file prefix used by the temp files for triggers.
   */
  public static final String filePrefix = "auric";

  /** parameter file name ending.
   */
  public static final String paramFileEnding = ".pf";

  /** data file name ending.
   */
  public static final String dataFileEnding = ".df";

  /** feedback file name ending.
   */
  public static final String feedbackFileEnding = ".fb";

  /** DataIn file name ending.
   */
  public static final String dataInFileEnding = ".din";

  /** msgFile file name ending.
   */
  public static final String messageFileEnding = ".out";

   /** return code file name ending.
   */
  public static final String returnCodeFileEnding = ".rcf";

  /**
   * Each path stays null until its keyword is first resolved, and the null checks in getPlainValue
   * make it be created once per instance, so a second $(PARAMFILE) in the same arguments yields
   * the same path.
   */
  File paramFile = null;
  File dataFile = null;
  File feedbackFile = null;
  File dataInFile = null;
  /**
   * Set from the DATAINFILE keyword; a non-null value makes execute read the data-in file through
   * readDD instead of the datalist readers.
   */
  String dataInFileXSL = null;
  File messageFile = null;
  File returnCodeFile = null;
  /**
   * The documents given to the constructor; createDataFile converts a clone of this array with its
   * first entry replaced.
   */
  DocumentData [] dda;
  EventData eventData;
  /**
   * Returned for XFILE and XF; it stays null unless setXFile was called before the command is
   * generated.
   */
  String xFile;

  // file separator
  public static String fs = System.getProperty("file.separator");

  private TriggerData triggerData;
  /**
   * Every failure path overwrites these two fields before it returns or throws, so they hold only
   * the most recent error.
   */
  private AuricException auricException;
  private Exception exception;

  /**
   * Used together with sh for conversions, plugin documents and client properties.
   */
  private PluginModule pm;
  private SessionHandle sh;

  /**
   * The work directory to use
   */
  public String workDir;


  /**
   * The temporary directory to use
   */
  public String tmpDir;


  /**
   * Filled from the message file, by checkTriggerReturn on failure or on a nonzero return code,
   * and by execute on success.
   */
  private String returnMessage;
  /**
   * These flags are set by generateTriggerCommand from a plain text search of the arguments and
   * read afterwards by execute and checkTriggerReturn.
   */
  private boolean usesDataInFile;
  private boolean usesMessageFile;
  private boolean usesRCFile;

  /**
   * Handed to the plugin document resolved for PLUGINFILE keywords; the caller sets it.
   */
  public StreamModule streamModule;

  /**
   * Wraps the single document so both constructors fill dda the same way.
   */
  public TriggerDump(PluginModule pm, SessionHandle sh, TriggerData td, DocumentData dd, EventData ed)
  {
    this(pm, sh, td, new DocumentData[] { dd }, ed);
  }

  /**
   * Only stores the references; no file is created until a keyword is resolved.
   */
  public TriggerDump(PluginModule pm, SessionHandle sh, TriggerData td, DocumentData[] dda, EventData ed)
  {
    this.pm = pm;
    this.sh = sh;
    this.triggerData = td;
    this.dda = dda;
    this.eventData = ed;
  }

  /**
   * Set the main file returned for the XFILE / XF keyword.
   */
  public void setXFile(String xFile)
  {
    this.xFile = xFile;
  }

  /**
   * Builds the argument vector passed to execute: element 0 is the command, followed by the
   * resolved keyword values and the literal argument text. Resolving keywords creates the temp
   * files as a side effect and sets the use flags, which execute later relies on.
   */
  private Vector generateTriggerCommand(TriggerData td, DocumentData dd, EventData ed) throws AuricException
  {
    String args = td.triggerArguments;
    String command = td.triggerCommand;
    // The trigger command may also be given as a vector
    Vector commandVector = td.triggerCommandVector == null ? null : new Vector(td.triggerCommandVector);
    // When td.triggerCommandVector is given, the resolved arguments are appended to a copy of it,
    // so the TriggerData object stays as given for the next call.
    if (commandVector == null) {
      // Without a command vector, the command string alone becomes element 0.
      commandVector = new Vector();
      commandVector.add(td.triggerCommand);
    }
    command += " ";

    // With null or empty arguments the vector holds only the command and no use flag is set.
    if ((args != null) && (args.length() > 0))
    {
      // check arguments for special arguments
      if ( (args.indexOf("DATAINFILE") > -1)
           || (args.indexOf("DFIFILE") > -1) )
      {
        // The search is on plain text, so any occurrence of the word in the arguments sets the
        // flag, even outside a $( ) reference.
        usesDataInFile = true;
      }
      if (args.indexOf("RCFILE") > -1)
      {
        usesRCFile = true;
      }
      if ( (args.indexOf("MSGFILE") > -1)
           || (args.indexOf("MESSAGEFILE") > -1) )
      {
        usesMessageFile = true;
      }

      // Find $NAME patterns in the arguments
      StringTokenizer argTokenizer = new StringTokenizer(args, "$");
      // For "-f $(DATAFILE) -v" the tokens are "-f " and "(DATAFILE) -v"; the first holds no ")"
      // and is added as literal text, while the second yields the keyword DATAFILE and the
      // remainder " -v".
      while (argTokenizer.hasMoreTokens())
      {
        String argument = argTokenizer.nextToken();
        int index = argument.indexOf(")");
        if (index > 0)
        {
          // Starting at index 1 skips the "(" that followed the "$".
          String parsedArgument = argument.substring(1, index);
          argument = argument.substring(index + 1);

          // Replace the keyword with its value
          try {
            // Values that are null or blank are not added to the vector, so keywords resolving to
            // "" (XSLDUMP, SECONDARY, DMSENV, unknown names) add no argument.
            String[] sa = getValue(parsedArgument, dd, td);
            for (int i = 0; i < sa.length; i++) {
              String s = sa[i];
              command += s;
              // Add argument to argument vector
              if (s != null && s.trim().length() > 0) {
                commandVector.add(s);
              }
            }
          }
          catch(AuricException ae) {
            // AuricExceptions from keyword resolution keep their own codes; every other failure is
            // reported as 53013.
            throw ae;
          }
          catch(Exception e) {
            auricException = new AuricException(53013, e);
            auricException.setForUser(true);
            throw auricException;
          }
        }

        // Literal text around references is split into separate arguments by
        // StringTools.commandToVector.
        if (argument.length() > 0)
        {
          command += argument;
          // Add argument to argument vector
          if (argument != null && argument.trim().length() > 0) {
            StringTools.commandToVector(argument, commandVector);
          }
        }
      }
      command = command.trim();

    }

    // Only the vector is returned; the callers see nothing of the command string.
    return commandVector;

  }

  /**
   * Expands $(NAME) references in the trigger parameters text that goes into the parameter file.
   */
  private String parseParameters(String parameters, DocumentData dd, TriggerData td) throws AuricException
  {
    String params = "";

    try {

      // Without any "$(" the text is returned unchanged, spacing included.
      if (parameters.indexOf("$(") == -1)
      {
        return parameters;
      }

      // Splitting on single spaces means a reference is only recognised as a whole token such as
      // "$(DOCKEY)"; "a $(DOCKEY) b" with docKey 7 gives "a 7 b " with a trailing space, and runs
      // of spaces collapse to one.
      StringTokenizer paramTokenizer = new StringTokenizer(parameters, " ");
      String parameter = null;
      String parsedParameter = null;
      while (paramTokenizer.hasMoreTokens())
      {
        parameter = paramTokenizer.nextToken();
        parameter = parameter.trim();
        if (parameter.startsWith("$(") && parameter.endsWith(")"))
        {
          parsedParameter = parameter.substring(2, parameter.length() - 1);
          parsedParameter.trim();
          // Only the first value is used, so FILESECONDARY with several generated files
          // contributes only the first name here.
          params += getValue(parsedParameter, dd, td)[0];
          params += " ";
        }
        else
        {
          params += parameter + " ";
        }
      }
      return params;

    }
    catch(AuricException ae) {
      throw ae;
    }
    catch(Exception e) {
      // Failures other than AuricException are wrapped as 53012.
      exception = new Exception("Error while parsing trigger parameters: " + e);
      auricException = new AuricException(53012, exception);
      auricException.setForUser(true);
      throw auricException;
    }
  }

  /**
   * Writes the expanded trigger parameters to the parameter file.
   */
  public void createParameterFile(DocumentData dd, TriggerData td) throws AuricException
  {
    String dir = tmpDir;
    // tmpDir is joined to the name without a separator, so it must end with one; tmpDir "/tmp/"
    // and docKey 42 give "/tmp/auric42.pf".
    paramFile = new File(dir + filePrefix + dd.docKey + paramFileEnding);
    // deleteOnExit only removes the file when the JVM exits, so temp files stay in place for the
    // whole run.
    paramFile.deleteOnExit();
    try (FileOutputStream out = new FileOutputStream(paramFile)) {
      // The text comes from the triggerData field given to the constructor, not from td, and is
      // encoded with the platform default charset.
      out.write(parseParameters(triggerData.triggerParameters, dd, td).getBytes());
    } catch(Exception e) {
      if (debug)
        e.printStackTrace();
      exception = new Exception("Trigger configuration error: Can't create parameter file: " + e);
      auricException = new AuricException(53016, exception);
      auricException.setForUser(true);
      throw auricException;
    }
  }

  /**
   * Returns the given location as is.
   * @param location The EFile location descriptor.
   * @return The given location.
   */
  public String downloadDocument(String location) throws AuricException
  {
    return location;
  }

  /**
   * Only records the path and stylesheet; the trigger program is expected to write this file, and
   * execute reads it afterwards.
   */
  private void createDataInFile(String xslFile, DocumentData dd, String params, String trigName)
      throws AuricException
  {
    dataInFile = new File(tmpDir + filePrefix + dd.docKey + dataInFileEnding);
    // A null stylesheet here selects the datalist readers in execute.
    dataInFileXSL = xslFile;
    dataInFile.deleteOnExit();
  }

  /**
   * Without a stylesheet the data file is the old datalist dump of dd. With one, the documents in
   * dda, the first one as the adjusted copy of dd, are converted with it and written in the
   * result's encoding, or in the platform default when none is given.
   */
  private void createDataFile(String xslFile, DocumentData dd, String params, TriggerData td)
      throws AuricException
  {
    String dir = tmpDir;
    // Same naming scheme as the other temp files, ending in ".df".
    dataFile = new File(dir + filePrefix + dd.docKey + dataFileEnding);
    dataFile.deleteOnExit();

    // The trigger's parameter string is parsed into the key/value table used below for include
    // flags, headers and XSL variables.
    Hashtable htParams = AuricPlugin.readParamsAsHashtable(params, td);

    if (xslFile != null)
    {
      try {
        // Works on a copy so the directory change and cleared link data below do not reach the
        // caller's document.
        dd = new DocumentData(dd);

        // If the triggers configuration does not have the trusted directory properties set,
        // but the datalist being handled now has actual files,
        // force the location of those files to the tmp directory as well.
        boolean inStructureAgent = td.at.opArgs.trustDir;
        if (dd.files != null && !inStructureAgent) {
          // Fix location only if FILE_LOCATION variable points to the trigger side
          if (RavaFileGroup.FILE_LOCATION == RavaFileGroup.SERVER) {
            dd.files.forceDirectory(tmpDir);
          }
        }

        // Clear link data
        dd.updatedChilds = null;
        dd.removedChilds = null;
        dd.updatedParents = null;
        dd.removedParents = null;
        dd.temporaryLinksStorage = null;

        // The adjusted copy takes the place of the document it was made from
        DocumentData[] docs = dda.clone();
        // The original dda array is left untouched; only its clone carries the adjusted document.
        docs[0] = dd;
        ConversionSource cs = ConversionSource.getDocumentDataInstance(docs);

        if (htParams.get("include_parent_data") == null
            && htParams.get("include_child_data") == null) {
          cs = ConversionSource.getDocumentDataInstance(docs);
        }

        ConversionParameters cp = new ConversionParameters(ConversionParameters.XML);
        cp.setStyleSheetName(xslFile);
        // Triggers configured for multiple files get the conversion with xmlSingleSheet off.
        cp.xmlSingleSheet = !triggerData.at.handleMultipleFiles;

        // Only include statuses if no statuses are in the data.
        if (dd.statusNames == null || dd.statusNames.length == 0) {
          // Status history is requested only when the document carries no status names of its own.
          cp.fillStatusHistory = true;
        }

        // Fill-links
        cp.setFillLinks(DMSConstants.getBoolean(htParams.get("include_parent_data"), false),
          DMSConstants.getBoolean(htParams.get("include_child_data"), false));

        // Relation/user-view
        cp.relationView = (String)htParams.get("relation_view");
        // Must fill relation column definitions so that they can be given into the XML conversion
        cp.findCustomDefinitions = true;

        // Extract header columns
        String header = (String)htParams.get("header");
        // The header parameter is split by StringList.stringToArray and each part becomes a string
        // entry of the "header" data passed to the conversion.
        if (header != null) {
          RavaRavaDataData rrdd = new RavaRavaDataData("header");
          String[] hdr = StringList.stringToArray(header);
          for(String s : hdr) {
            rrdd.add(new RavaStringData(s));
          }
          cp.setHeaders(rrdd);
        }

        // All trigger parameters, not only the ones read above, are visible to the stylesheet as
        // variables.
        cp.xslVariables = htParams;

        // The cast assumes the XML conversion returns an encoded string; any exception here, a
        // failed cast included, becomes 53017.
        ConversionDestination cd = pm.convert(sh, cs, cp);
        RavaEncodedString res = (RavaEncodedString)cd.getData();

        // Finally, save to dataFile
        if (debug)
          System.out.println("CREATING DATAFILE TO: " + dir);
        // Write with the result's encoding if one is given
        if (res.getEncoding() != null) {
          // A named encoding that Java does not support makes getBytes throw, which is reported as
          // 53017.
          try (FileOutputStream out = new FileOutputStream(dataFile)) {
            out.write(res.toString().getBytes(res.getEncoding()));
          }
        } else {
          try (FileOutputStream out = new FileOutputStream(dataFile)) {
            out.write(res.toString().getBytes());
          }
        }
      }
      catch(Exception e) {
        if (debug)
          e.printStackTrace();
        auricException = new AuricException(53017, e);
        auricException.setForUser(true);
        throw auricException;
      }
    }
    else
    {
      try {
        if (debug)
          System.out.println("CREATING DATAFILE TO: " + dir);
        try (FileOutputStream out = new FileOutputStream(dataFile)) {
          // Without a stylesheet the old datalist dump of the original document is written in the
          // platform default encoding.
          out.write(dd.dumpOldDatalist().getBytes());
        }
      } catch(Exception e) {
        if (debug)
          e.printStackTrace();
        auricException = new AuricException(53017, e);
        auricException.setForUser(true);
        throw auricException;
      }
    }
  }

  /**
   * Reserves the message file path; the trigger program writes the file itself.
   */
  public void createMessageFile(DocumentData dd, boolean deleteOld) throws DMSException
  {
    String dir = tmpDir;
    messageFile = new File(dir + filePrefix + dd.docKey + messageFileEnding);
    // Deleting an old file first keeps a message left over from an earlier run from being read as
    // this run's output.
    if (deleteOld && messageFile.exists())
    {
      messageFile.delete();
    }
    messageFile.deleteOnExit();
  }

  public void createReturnCodeFile(DocumentData dd) throws DMSException
  {
    String dir = tmpDir;
    // Only the path is set; checkTriggerReturn reports an error if the program does not create it.
    returnCodeFile = new File(dir + filePrefix + dd.docKey + returnCodeFileEnding);
    returnCodeFile.deleteOnExit();
  }

  /**
   * Called in execute only when building the success result fails.
   */
  public void cleanup()
  {
  }

  /**
   * Returns the real value of <code>name</code>.<br>
   * <code>name</code> must be one of reserved keywords.
   *
   * @param name Name of the value.
   * @param dd The document data.
   * @param td The trigger data.
   * @return Real value of keyword.
   */
  private String[] getValue(String name, DocumentData dd, TriggerData td) throws Exception {
    // Each keyword is resolved by getPlainValue, and the array it returns is what the caller
    // receives.
    String[] sa = getPlainValue(name, dd, td);
    for (int i = 0; i < sa.length; i++) {
      String s = sa[i];
      if (s != null) {
        s = s.trim();
      }
      if (name == null || name.startsWith("FILESECONDARY")) {
        // Leave as is
      } else {
        if (s != null && !s.startsWith("\"") && s.indexOf(" ") > 0) {
          s = "\"" + s + "\"";
        }
      }
    }
    return sa;
  }

  /**
   * Maps one keyword to its value or values and creates the matching temp file on first use. Exact
   * keywords and most prefixes are matched ignoring case, while XSLDUMP, AURICOBJECT, CLIENTDATA_,
   * SECONDARY and FILESECONDARY prefixes must be upper case; null or unknown names give a single
   * empty string.
   */
  private String[] getPlainValue(String name, DocumentData dd, TriggerData td) throws Exception
  {
    if (name != null)
    {
      // Retrieve different kind of data below
      String params = td.at.trigParams;
      // The trigger name is passed on to createDataInFile together with the trigger parameters.
      String trigName = td.at.name;

      if (name.equalsIgnoreCase("PARAFILE")
           || name.equalsIgnoreCase("PARAMFILE")
           || name.equalsIgnoreCase("PFFILE"))
      {
        try {
          // Created only once; later PARAMFILE references reuse the file already written.
          if (paramFile == null) createParameterFile(dd, td);
        }
        catch(Exception e) {
          exception = new Exception("" + e);
          auricException = new AuricException(53018, exception);
          auricException.setForUser(true);
          throw auricException;
        }
        return new String[] { paramFile.getAbsolutePath() };
      }
      if (name.equalsIgnoreCase("DATAFILE")
           || name.equalsIgnoreCase("DFFILE"))
      {
        try {
          // The exact keywords write the plain datalist dump; stylesheet variants are handled in
          // the next branch.
          if (dataFile == null)
          {
            createDataFile(null, dd, params, td);

          }
        }
        catch(Exception e) {
          auricException = new AuricException(53019, e);
          auricException.setForUser(true);
          throw auricException;
        }
        return new String[] { dataFile.getAbsolutePath() };
      }
      else
      if ( (filenameStartsWith(name.toUpperCase(), "DATAFILE"))
           || (name.toUpperCase().startsWith("DFFILE")) )
      {
        // The whole keyword serves as the stylesheet name, so "$(DATAFILEorders.xsl)" converts
        // with "DATAFILEorders.xsl"; matching after "/" or "\" lets the name carry a directory.
        // Whichever data file keyword comes first creates the file, and later ones return its
        // path.
        try {
          if (dataFile == null) createDataFile(name, dd, params, td);
        }
        catch(Exception e) {
          exception = new Exception("" + e);
          auricException = new AuricException(53019, exception);
          auricException.setForUser(true);
          throw auricException;
        }
        return new String[] { dataFile.getAbsolutePath() };
      }
      else
      if (name.toUpperCase().startsWith("PLUGINFILE"))
      {
        // Get a plugin document and download it to a tmp file
        try {

          // The plugin document is first looked up by trigger name and parameters, then requested
          // again for the configured file location.
          int location = 0;
          DocumentData plugdoc = pm.getPluginDocument(sh, triggerData.at.name, triggerData.at.trigParams, location);
          plugdoc = pm.getPluginDocument(sh, plugdoc, RavaFileGroup.FILE_LOCATION);

          // Support for stream-based file servers
          try {
            // Stream-based file servers need the stream module before files can be downloaded;
            // failure is reported as 53031.
            plugdoc.setStreamModule(streamModule);
          }
          catch(Exception e) {
            e.printStackTrace();
            auricException = new AuricException(53031, e);
            auricException.setForUser(true);
            throw auricException;
          }

          // Downloads go through the static file server of ClientTrigger.
          FileManager fm = new FileManager(ClientTrigger.staticFileServer);

          // Rename the primary client file
          RavaFileGroup.SingleFile sf = plugdoc.files.getPrimaryClientFile();
          // "PLUGINFILE" is 10 characters, so the rest of the keyword becomes the suffix;
          // "PLUGINFILE.xml" with docKey 42 names the file "auric42.xml".
          sf.setName("auric" + dd.docKey + name.substring(10));

          // Download into the tmp directory
          RavaFileBase base = new RavaFileBase(tmpDir);

          // An existing file of that name is replaced, and the absolute path of the downloaded
          // copy becomes the argument.
          return new String[] { fm.downloadToFile(sf, new RavaBooleanData("DeleteOld", true), base).getAbsolutePath() };
        }
        catch (AuricException ae) {
          throw ae;
        }
        catch (Exception e) {
          e.printStackTrace();
          auricException = new AuricException(53019, e);
          auricException.setForUser(true);
          throw auricException;
        }

      }
      if ( (name.equalsIgnoreCase("DATAINFILE"))
           || (name.equalsIgnoreCase("DFIFILE"))
           || (name.toUpperCase().startsWith("DATAINFILE")) )
      {
        try {
          // Empty/null XSL means that no custom XSLT is used
          String xsl = null;
          // "DATAINFILE" is 10 characters, so a stylesheet is recorded only when at least two more
          // follow; "DATAINFILE.x" passes the whole keyword as the stylesheet name, while
          // "DATAINFILE" and "DFIFILE" use none.
          if (name.toUpperCase().startsWith("DATAINFILE") && name.length() > 11) {
            xsl = name;
          }
          // Only the first data-in keyword sets the stylesheet; later ones reuse the recorded
          // path.
          if (dataInFile == null) {
            createDataInFile(xsl, dd, params, trigName);
          }
        }
        catch(Exception e) {
          auricException = new AuricException(53019, e);
          auricException.setForUser(true);
          throw auricException;
        }
        return new String[] { dataInFile.getAbsolutePath() };
      }
      if (name.equalsIgnoreCase("FEEDBACKFILE")
           || name.equalsIgnoreCase("FBFILE"))
      {
        // The document's feedback texts, written when the keyword is first resolved.
        if (feedbackFile == null) {
          // Named with the ".fb" ending in tmpDir; the file is written only on the first
          // reference.
          feedbackFile = new File(tmpDir + filePrefix + dd.docKey + feedbackFileEnding);
          feedbackFile.deleteOnExit();
          try (FileOutputStream out = new FileOutputStream(feedbackFile)) {
            out.write(dd.getOldFeedback().getBytes());
          }
        }
        return new String[] { feedbackFile.getAbsolutePath() };
      }
      else
      if (name.equalsIgnoreCase("MSGFILE")
           || name.equalsIgnoreCase("MESSAGEFILE"))
      {
        try {
          // Passing true deletes any file left from a previous run before the program starts.
          if (messageFile == null) createMessageFile(dd, true);
        }
        catch(Exception e) {
          exception = new Exception("" + e);
          auricException = new AuricException(53020, exception);
          auricException.setForUser(true);
          throw auricException;
        }
        return new String[] { messageFile.getAbsolutePath() };
      }
      else
      if (name.equalsIgnoreCase("RCFILE"))
      {
        try {
          // The path exists before the program runs, which checkTriggerReturn relies on when
          // RCFILE is used.
          if (returnCodeFile == null) createReturnCodeFile(dd);
        }
        catch(Exception e) {
          exception = new Exception("" + e);
          auricException = new AuricException(53021, exception);
          auricException.setForUser(true);
          throw auricException;
        }
        return new String[] { returnCodeFile.getAbsolutePath() };
      }
      else
      if (name.startsWith("XSLDUMP"))
      {
        // Unlike the data file keywords, XSLDUMP has no null check and rewrites the data file on
        // every reference; its empty result adds no argument.
        createDataFile(name, dd, params, td);
        return new String[] { "" };
      }
      else
      if (name.startsWith("AURICOBJECT"))
      {
        // "AURICOBJECT" is 11 characters; the text after it is returned as given by
        // downloadDocument.
        return new String[] { downloadDocument(name.substring(11)) };
      }
      else
      if (name.startsWith("CLIENTDATA_"))
      {
        // "CLIENTDATA_" is 11 characters, so "CLIENTDATA_lang" asks for the client property
        // "lang".
        return new String[] { getClientProperty(name.substring(11)) };
      }
      else
      if (name.startsWith("SECONDARY"))
      {
        // Generate secondary files; no filenames are returned.
        return saveSecondaryFile(name, false, dd);
      }
      else
      if (name.startsWith("FILESECONDARY"))
      {
        // Generate secondary files and return list of filenames.
        return saveSecondaryFile(name, true, dd);
      }

      else
      if (name.equalsIgnoreCase("EVENT"))
      {
        // The event fields come from the EventData given to the constructor, not from the one
        // passed to execute.
        return new String[] { eventData.eventName };
      }
      else
      if (name.equalsIgnoreCase("EVENTKEY"))
      {
        return new String[] { Integer.toString(eventData.eventKey) };
      }
      else
      if (name.equalsIgnoreCase("TEMPDIR")
               || name.equalsIgnoreCase("TMPDIR"))
      {
        return new String[] { tmpDir };
      }
      else
      if (name.equalsIgnoreCase("WORKDIR"))
      {
        return new String[] { workDir };
      }
      else
      if (name.equalsIgnoreCase("DMSUSER")
               || name.equalsIgnoreCase("USERNAME"))
      {
        return new String[] { eventData.userName };
      }
      else
      if (name.equalsIgnoreCase("OSUSER")
               || name.equalsIgnoreCase("LOGINNAME"))
      {
        // This is the operating system account running the JVM, taken from the user.name system
        // property.
        return new String[] { System.getProperty("user.name") };
      }
      else if (name.equalsIgnoreCase("DOCKEY")
               || name.equalsIgnoreCase("KEY"))
      {
        return new String[] { Integer.toString(dd.docKey) };
      }
      else if (name.equalsIgnoreCase("XFILE")
               || name.equalsIgnoreCase("XF"))
      {
        // Null when setXFile was never called; generateTriggerCommand then adds no argument.
        return new String[] { xFile };
      }
      else if (name.equalsIgnoreCase("FILENAME")
               || name.equalsIgnoreCase("FILE"))
      {
        // A document without files yields an empty value, which adds no argument.
        if (dd.files == null)
        {
          return new String[] { "" };
        }
        String file = dd.files.getPrimaryFilename();
        // Resolve against the tmp directory when files are located on the trigger side
        if (RavaFileGroup.FILE_LOCATION == RavaFileGroup.SERVER) {
          // With server-side file location the primary filename is resolved under tmpDir and its
          // canonical path is logged and returned.
          log10("server trigger tmp base: " + tmpDir);
          log10("server trigger filename: " + file);
          RavaFileBase base = new RavaFileBase(tmpDir);
          log10("server trigger $(" + name + "): " + base.getFile(file).getCanonicalPath());
          return new String[] { base.getFile(file).getCanonicalPath() };
        } else {
          return new String[] { file };
        }
      }
      else if (name.equalsIgnoreCase("DMSENV")
               || name.equalsIgnoreCase("EDMSCENV"))
      {
        // Both keywords are accepted and always resolve to an empty value.
        return new String[] { "" };
      }
    }

    // Null names and unrecognised keywords end here with a single empty string.
    return new String[] { "" };
  }


  /**
   * Wraps the single document so both entry points share one flow.
   */
  @Override
  public TriggerResult execute(TriggerData td, DocumentData dd, EventData ed)
  {
    return execute(td, new DocumentData[] { dd }, ed);
  }

  /**
   * Builds the command, runs it, checks exit value or return code, and reads back the data-in
   * file. Every error is returned as a TriggerResult holding an AuricException rather than thrown;
   * success returns the documents read back, or null when none were read.
   */
  public TriggerResult execute(TriggerData td, DocumentData[] dda, EventData ed)
  {
    DocumentData [] newDocDatas = null;

    TriggerResult triggerResult = null;

    try {
      if (debug)
      {
        System.out.println("[TriggerDump] resolving trigger command...");
      }

      // Handle different types of Triggers
      String trigType = triggerData.triggerType;

      // A missing command is reported as 53022 before any temp file is created.
      if (td.triggerCommand == null || td.triggerCommand.length() == 0) {
        exception = new Exception("No command for trigger");
        auricException = new AuricException(53022, exception);
        auricException.setForUser(true);
        return new TriggerResult("", auricException);
      }

      // Keywords are resolved against the first document only; the others reach the data file
      // conversion through the dda field.
      DocumentData dd = dda[0];

      Vector command2 = null;
      try {
        // AuricExceptions from keyword resolution are returned as they are; anything else becomes
        // 53023.
        command2 = generateTriggerCommand(td, dd, ed);
      }
      catch(AuricException ae) {
        return new TriggerResult("", ae);
      }
      catch(Exception e) {
        exception = new Exception("" + e);
        auricException = new AuricException(53023, exception);
        auricException.setForUser(true);
        return new TriggerResult("", auricException);
      }

      try {
        if (debug)
          System.out.println("[TriggerDump] executing command '" + command2 + "'");
        long startTime = System.currentTimeMillis();

        try {
          // Execute with exit code
          String exeCommand = "" + command2.elementAt(0);
          // The vector ["prog", "-f", "/tmp/auric42.df"] runs "prog" with the two remaining
          // elements as its arguments.
          String[] args = new String[command2.size() - 1];
          for (int i = 0; i < args.length; i++)
          {
            args[i] = "" + command2.elementAt(i + 1);
          }
          // The exit value and the text in result.sbErr are handed on to checkTriggerReturn.
          ExecTools.Result result = ExecTools.execWithResult(exeCommand, args, null, true);

          // result = 0 OK, otherwise error
          triggerResult = checkTriggerReturn(result.i, result.sbErr.toString());
          // A non-null result means the run failed; null means success.
          if (triggerResult != null) {
            return triggerResult;
          }

          // On success a non-blank message file becomes the document's success message.
          if (usesMessageFile && result.i == 0) {
            if (messageFile.exists()) {
              returnMessage = readMessageFile();
              if (returnMessage != null && returnMessage.trim().length() > 0) {
                dd.operationSuccessMessage = returnMessage;
              }
            }
          }
        } catch (InterruptedException e) {
          if (debug) {
            e.printStackTrace();
          }
          exception = new Exception("Trigger execution error: " + e);
          auricException = new AuricException(53011, exception);
          auricException.setForUser(true);
          return new TriggerResult("", auricException);
        }

      } catch (Exception e) {
        if (debug) {
          e.printStackTrace();
        }
        exception = new Exception("Trigger execution error: " + e);
        // The exception message is passed as a parameter of the 53011 error.
        auricException = new AuricException(53011, new String[]{e.getMessage()}, exception);
        auricException.setForUser();
        return new TriggerResult("", auricException);
      }


      // Only triggers of type Executable merge the data-in document through the comparator;
      // trigType comes from the constructor's TriggerData.
      if (trigType.equalsIgnoreCase("Executable"))
      {
        if (usesDataInFile)
        {
          try {
            DatalistFile dataListFile = new DatalistFile();
            DocumentData[] dataInData;
            if (dataInFileXSL != null)
            {
              // The stylesheet recorded from the DATAINFILE keyword decides how the file is read;
              // a failure here is only printed in debug mode and the run still succeeds.
              dataInData = readDD(dataInFile, dataInFileXSL, td);
            }
            else
            {
              dataInData = dataListFile.readFile(dataInFile);

            }
            if (dataInData != null)
            {
              DocumentData dinDD = null;
              if (dataInData.length > 0)
              {
                // When the file holds several documents, the last one is compared against the
                // current document.
                dinDD = dataInData[dataInData.length - 1];
              }

              if (dinDD != null)
              {
                // The comparator's result replaces the local document, so the copy below goes into
                // it rather than into the caller's first document.
                DataInComparator dinc = new DataInComparator(dd, dinDD);
                dd = dinc.compareDocumentData();
              }
            }
          } catch(Exception e) {
            if (debug)
              e.printStackTrace();
          }
        }
      }
      try {

        // The data-in file is read a second time to build the returned documents; a missing or
        // unreadable file leaves newDocDatas null.
        if (usesDataInFile)
        {
          if (dataInFileXSL != null)
          {
            newDocDatas = readDD(dataInFile, dataInFileXSL, td);
          }
          else
          {
            // Compatibility with old files -> Datalist format
            newDocDatas = DocumentData.readOldDatalist(dataInFile);
          }
        }
      } catch (Exception fnfe) {
        // No (dataIn)file at all.
        if (debug)
          fnfe.printStackTrace();
      }

      if (newDocDatas != null && newDocDatas.length > 0)
      {
        // Only the first document read back is copied into dd, with the flag set to false.
        dd.copyDocumentData(newDocDatas[0], false);
      }

      try {
        // Both branches return the same success result, whether or not a message was read.
        try {
          if (usesMessageFile && returnMessage != null) {
            return new TriggerResult(newDocDatas,new String("Trigger succeeded"));
          } else {
            return new TriggerResult(newDocDatas,new String("Trigger succeeded"));
          }
        } catch (Exception e) {
          return new TriggerResult(newDocDatas,new String("Trigger succeeded"));
        }
      }
      catch(Exception e) {
        if (debug)
          e.printStackTrace();

        cleanup();

      }
    } catch(Exception ioe) {
      if (debug)
        ioe.printStackTrace();

      // This outer error is not marked for the user, unlike the other execution errors.
      auricException = new AuricException(53011, ioe);
      return new TriggerResult("", auricException);

    }

    // Reached only when building the success result threw and cleanup ran.
    exception = new Exception("Trigger error.");
    auricException = new AuricException(53011, exception);
    auricException.setForUser(true);
    return new TriggerResult("", auricException);

  }

  /**
   * Returns DocumentData array that is created from transforming dataInFile with
   * dataInFileXSL.
   * @param dataInFile The file to read.
   * @param dataInFileXSL The stylesheet used for the conversion.
   * @param td The trigger data.
   * @return The converted document data.
   */

  public DocumentData[] readDD(File dataInFile, String dataInFileXSL, TriggerData td) throws Exception {

    // The trigger parameters become XSL variables just as they do for the data file conversion.
    String params = td.at.trigParams;
    // The whole file is read as text and converted from XML into a document array using the given
    // stylesheet.
    String s = RavaReader.read(dataInFile);
    ConversionSource cs = ConversionSource.getXmlInstance(s);

    ConversionParameters cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
    cp.setStyleSheetName(dataInFileXSL);
    cp.xslVariables = AuricPlugin.readParamsAsHashtable(params, td);

    ConversionDestination cd = pm.convert(sh, cs, cp);
    return (DocumentData[])cd.getData();

  }

    /**
   * This method reads the content of auric return code file
   *
   * @return The content of the auric return code file
   */
  public String readReturnCodeFile()
  {
    // Returns the last line of the return code file, trimmed; "" when the file does not exist and
    // null on a read error, a null returnCodeFile included.
    FileInputStream fis = null;
    DataInputStream dis = null;
    String returnCode = "";

    try
    {
      if (returnCodeFile.exists())
      {
        fis = new FileInputStream(returnCodeFile);
        dis = new DataInputStream(fis);

        // Each line overwrites the previous one, so a file holding "warn" and then "3" yields "3".
        while (dis.available() != 0)
        {
          returnCode = dis.readLine().trim();
        }

        fis.close();
        dis.close();
      }

      return returnCode;
    } catch (Exception e)
      {
        if (debug)
          e.printStackTrace();
      }
    return null;
  }

  /**
   * This method reads the content of auric message file
   *
   * @return The content of the auric message file
   */
  public String readMessageFile()
  {
    // Returns the message file's lines joined, or "" when there is no file; on a read error it
    // returns what was read so far.
    FileInputStream fis = null;
    DataInputStream dis = null;
    String rm = "";

    try
    {
      if (messageFile != null && messageFile.exists())
      {
        fis = new FileInputStream(messageFile);
        dis = new DataInputStream(fis);

        while (dis.available() != 0)
        {
          // Lines are trimmed and joined without a separator, so "Disk " and "full" become
          // "Diskfull".
          rm += dis.readLine().trim();
        }

        fis.close();
        dis.close();
      }

      return rm;
    } catch (Exception e)
      {
        if (debug)
          e.printStackTrace();
      }
    return rm;
  }

  private TriggerResult checkTriggerReturn(Process proc)
  {
    try {
      // exitValue throws while the process is still running, which is reported as 53011.
      return checkTriggerReturn(proc.exitValue());
    } catch(Exception e) {
      exception = new Exception("Trigger execution error: " + e);
      auricException = new AuricException(53011, exception);
      return new TriggerResult("", auricException);
    }
  }

  private TriggerResult checkTriggerReturn(int exitValue)
  {
    // No exit message is passed, so a nonzero exit without a message file gives 53028.
    return checkTriggerReturn(exitValue, null);
  }

  /**
   * Returns null when the run counts as successful and otherwise a TriggerResult carrying the
   * error. Without a return code file the exit value decides, with the message file or the exit
   * message as error text; with one, only the code read from the file counts.
   */
  private TriggerResult checkTriggerReturn(int exitValue, String exitMessage)
  {
    try {
      String returnCode = null;

      // The exit value is only consulted when no return code file is in use.
      if (!usesRCFile)
      {
        if (usesMessageFile) {
          if (exitValue != 0) {
            // A failed run with a message file gives 53045 carrying the file's text; if the
            // program wrote no file, 53028.
            if (messageFile.exists()) {
              returnMessage = readMessageFile();

              // Trigger failed: return the message from the message file
              exception = new Exception("Trigger execution error: " + exitValue + " '" + returnMessage + "'");
              auricException = new AuricException(53045, new String[] { returnMessage }, exception);
              auricException.setForUser(true);
              return new TriggerResult("", auricException);
            } else {
              exception = new Exception("Trigger execution error: " + exitValue);
              auricException = new AuricException(53028, exception);
              auricException.setForUser(true);
              return new TriggerResult("", auricException);
            }
          } else {
            return null;
          }
        } else {
          // The exit message, when given, is carried by 53062; without one the plain 53028 is
          // used.
          if (exitValue != 0) {
            // 53062: error with execution info
            exception = new Exception("Trigger execution error: " + exitValue + " '" + (exitMessage != null ? exitMessage : "") + "'");
            if (exitMessage != null) {
              auricException = new AuricException(53062, new String[] { exitMessage }, exception);
            } else {
              auricException = new AuricException(53028, exception);
            }
            auricException.setForUser(true);
            return new TriggerResult("", auricException);
          } else {
            return null;
          }
        }
      }

      // When the return code file is used, we will use return code instead of
      // exit value.

      if (returnCodeFile == null)
      {
        // usesRCFile is set by the text search, so RCFILE in the arguments without a resolved
        // $(RCFILE) reference leaves the path null and ends here.
        exception = new Exception("Trigger configuration error: check return code argument!");
        auricException = new AuricException(53021, exception);
        auricException.setForUser(true);
        return new TriggerResult("", auricException);
      }

      // A program that never wrote the return code file fails with code 5327.
      if (!returnCodeFile.exists())
      {
        exception = new Exception("Trigger execution error: Return code file not found!");
        auricException = new AuricException(5327, exception);
        auricException.setForUser(true);
        return new TriggerResult("", auricException);
      }

      Integer rcode = null;

      returnCode = readReturnCodeFile();


      // An empty file, or a read error that gives null, is reported as 53026.
      if (returnCode == null || returnCode.length() <= 0)
      {
        exception = new Exception("Trigger execution error: No return code found.");
        auricException = new AuricException(53026, exception);
        auricException.setForUser(true);
        return new TriggerResult("", auricException);
      }
      else
      {
        try
        {
          // "3" makes a 53024 error carrying the code and the message file text, while "OK" fails
          // to parse and gives 53025.
          rcode = new Integer(returnCode);

          // The message is read before the code is tested, so it is also available to execute when
          // the code is 0.
          if (usesMessageFile && messageFile.exists())
          {
            returnMessage = readMessageFile();
          }

          if(rcode.intValue() == 0) {
            return null;
          }

          auricException = new AuricException(53024,
                                              new String[] {
                                                "" + rcode.intValue(), returnMessage});
          auricException.setForUser(true);
          return new TriggerResult("", auricException);
        } catch(Exception re) {
          exception = new Exception("Trigger execution error: Illegal return code '" + returnCode + "'");
          auricException = new AuricException(53025, exception);
          auricException.setForUser(true);
          return new TriggerResult("", auricException);
        }
      }
    } catch(Exception e) {
      exception = new Exception("Trigger execution error: " + e);
      auricException = new AuricException(53011, exception);
      return new TriggerResult("", auricException);
    }
  }

 /**
     * This method cleans the customTBNames before returning the documentData just after
     * the trigger is executed.
     *
     * @param docdata The original document data.
     * @param tmpDD The document data to clean.
     * @return The cleaned document data.
     */
    public DocumentData[] cleanCustomTBNames(DocumentData docdata, DocumentData[] tmpDD) {

      try {

        // Without table names the document's labels serve as its names; a null label array raises
        // an exception that is caught below and leaves tmpDD unchanged.
        if(docdata.customTBNames == null) {
          docdata.customTBNames = new String[docdata.customLabels.length];
          for(int k = 0; k < docdata.customTBNames.length; k++) {
            docdata.customTBNames[k] = docdata.customLabels[k];
          }
        }

        if(tmpDD != null) {
          for(int i = 0; i < tmpDD.length; i++) {
            // Only documents that carry table names but no labels are filled; labels with no
            // matching name stay null.
            if(tmpDD[i].customLabels == null && tmpDD[i].customTBNames != null) {
              tmpDD[i].customLabels = new String[tmpDD[i].customTBNames.length];
              for(int j = 0; j < tmpDD[i].customTBNames.length; j++) {
                for(int k = 0; k < docdata.customTBNames.length; k++) {
                  // Compare the names without a "CUSTOM_" prefix
                  String tmpName = tmpDD[i].customTBNames[j];
                  // Checking for more than six characters keeps substring(0,7) in range;
                  // "CUSTOM_Price" compares as "Price", and comparison ignores case.
                  if((tmpName.length() > 6) ? (tmpName.substring(0,7).equalsIgnoreCase("CUSTOM_")) : false ) {
                    tmpName = tmpName.substring(7);
                  }
                  String docName = docdata.customTBNames[k];
                  if((docName.length() > 6) ? (docName.substring(0,7).equalsIgnoreCase("CUSTOM_")) : false) {
                    docName = docName.substring(7);
                  }
                  if(tmpName.equalsIgnoreCase(docName)) {
                    tmpDD[i].customLabels[j] = docdata.customLabels[k];
                    // A matched label is stored without its "CUSTOM_" prefix and becomes the table
                    // name as well, so "CUSTOM_Cost" gives "Cost" for both.
                    if((docdata.customLabels[k].length() > 6) ? (docdata.customLabels[k].substring(0,7).equalsIgnoreCase("CUSTOM_")) : false) {
                      tmpDD[i].customLabels[j] = docdata.customLabels[k].substring(7);
                    }
                    tmpDD[i].customTBNames[j] = tmpDD[i].customLabels[j];
                  }
                }
              }
            }
          }
        }
        // The same array is returned, filled in place; on error it comes back partly filled.
        return tmpDD;

      }
      catch(Exception e) {
        if (debug) {
          e.printStackTrace();
        }
      }
      return tmpDD;
    }

    /**
     * Returns the text after the last dot, or the whole name when there is none; "SECONDARY.pdf"
     * gives "pdf".
     */
    private static String getFormat(String fileName)
    {
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }


    /**
     * On failure the exception message is returned and becomes the argument value in place of the
     * property.
     */
    private String getClientProperty(String name) {
      try {
        return (pm.getPropertyModule(sh).getClientProperty(sh, name));
      }
      catch(Exception e) {
        e.printStackTrace();
        return e.getMessage();
      }
    }

    /**
     * Regenerates the document's secondary files in the format named after the keyword's last dot.
     * Only when generateFilename is set does it return their names, resolved under tmpDir for
     * server-side files; otherwise it returns a single empty string.
     */
    private String[] saveSecondaryFile(String name, boolean generateFilename, DocumentData dd) throws Exception
    {
        DocumentData tmpDD = null;

        String filename = "";
        String[] sa = new String[1];
        // For a document class without files, the one-element array keeps its null entry, which
        // generateTriggerCommand does not add to the vector.
        if (dd.classData.getFile())
        {
            String newFormat = getFormat(name);
            Vector v = new Vector();
            // Existing files of the format are removed first so that each format is generated only
            // once.
            dd.files.removeFiles(newFormat);
            dd.files.generateSecondaryFiles(v, newFormat);

            if (generateFilename) {
              sa = new String[v.size()];
              for(int i = 0; i < v.size(); i++) {
                RavaFileGroup.SingleFile sf = (RavaFileGroup.SingleFile)(v.elementAt(i));
                String s = sf.getName();
                if (RavaFileGroup.FILE_LOCATION == RavaFileGroup.SERVER) {
                  RavaFileBase base = new RavaFileBase(tmpDir);
                  s = base.getFile(s).getCanonicalPath();
                }
                // Names with spaces are quoted only in the text printed in debug mode; the
                // returned array holds them unquoted.
                if (s.indexOf(" ") > 0) {
                  filename += " " + "\"" + s + "\"";
                } else {
                  filename += " " + s;
                }
                sa[i] = s;
              }
            }
        }
        if (debug)
        {
            System.out.println("SECONDARY: '" + filename + "'");
        }

        if (generateFilename) return sa;
        else return new String[] { "" };
    }


  /**
   * Logs to level 10.
   */
  private void log10(String text) {
    // Written to the "Triggers" log at level 10 with a "TriggerDump: " prefix.
    Log.log("Triggers",10,"TriggerDump: "+text);
  }



  /**
   * Checks whether given filename starts with the given prefix (also checks for
   * the same string if directories are given)
   */
  private boolean filenameStartsWith(String filename, String prefix) {
    if (filename == null || prefix == null) {
      return false;
    } else {
      // The prefix may also follow a directory separator, so "XSL/DATAFILE.XSL" matches
      // "DATAFILE"; callers pass the name in upper case.
      return filename.startsWith(prefix) || (filename.indexOf("/" + prefix) > 0) || (filename.indexOf("\\" + prefix) > 0);
    }
  }

}
