/*
 * Runs every trigger document through one XML conversion with the stylesheet named by the trigger
 * arguments, then trims the text and delivers it. It goes to a user-chosen file when the
 * "destination" parameter is "file", to an info message when it is "frame", and to the system
 * clipboard otherwise. The parameters are parsed with readParamsNoCache before conversion starts.
 * Failures are always printed and reported to the listener with the exception.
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
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.threads.OperationListener;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.Writer;

public class XSLClipBoardPlugin extends AuricPlugin
{
  private boolean debug = DMSConstants.debug;

  static
  {
    try
    {
      PluginManager.register(new XSLClipBoardPlugin());
    }
    catch(PluginException pe)
    {
      pe.printStackTrace();
    }

  }

  public XSLClipBoardPlugin()
  {
    super();
    preferFileParams = true;
  }

  @Override
  public void doOperation(PluginData pd, OperationListener ol) throws
      PluginException
  {
    if(debug)
      System.out.println("[XSLClipBoardPlugin] Starting...");
    AuricPluginData apd = (AuricPluginData)pd;
    SessionHandle sh = apd.getTriggerData().sh;
    TriggerData triggerData = apd.getTriggerData();
    PluginModule pm = apd.getPluginModule();

    DocumentData[] dds = apd.getDocumentDatas();
    DocumentData doc = new DocumentData();
    String args = apd.getActionTrigger().trigArgs; // stylesheet name
    String origparams = apd.getActionTrigger().trigParams; // destination value (
                                                        // frame, file, clipboard => default )
    logi("args: " + args);
    logi("params: " + origparams);
    int location = apd.getActionTrigger().runAtLocation;

    // The comparisons below are exact and case-sensitive after trimming. A value such as "File"
    // therefore still goes to the clipboard, even though the key "destination" is matched ignoring
    // case.
    String destination = "clipboard";

    // Names sit in params[0] and values in params[1] at the same index. If "destination" appears
    // twice, the later value wins.
    String[][] params = readParamsNoCache(origparams);
    if(params != null && params.length == 2 && params[0] != null && params[1] != null)
    {
      for(int c = 0; c < params[0].length; c++)
      {
        if(params[0][c].equalsIgnoreCase("destination"))
        {
          destination = params[1][c].trim(); // => file, frame default => clipboard
          logi("destination: " + destination);
        }
      }
    }

    try
    {
      String result = "";

      // always use all docs
      {
        // All documents go into a single conversion, and xmlSingleSheet is set to false for it.
        ConversionSource cs = ConversionSource.getDocumentDataInstance(dds); // all result to one file
        
        ConversionParameters cp = new ConversionParameters(ConversionParameters.XML);

        cp.xmlSingleSheet = false;

        cp.setStyleSheetName(args);

        ConversionDestination cd = pm.getDocumentModule(sh).convert(sh, cs, cp);
        // Appending "" turns a null destination value into the text "null".
        result = cd.getData() + "";
        result = result.trim();
        logi("destination: " + destination);

        if(debug)
          System.out.println("[XSLClipBoardPlugin] output: " + result);

        if(destination.equals("file"))
        {
          // The file is created when it does not exist yet, before a writer is opened on it.
          RavaFile file = RavaFileBase.getDirectFile(apd.messages.askFile("arg1", true));
          if(!file.exists())
            file.createNewFile();
          Writer writer = file.getWriter();
          // write out text
          try
          {
            // The writer is closed on both paths: before a write failure is rethrown, and after a
            // successful write.
            writer.write(result, 0, result.length());
          }
          catch(Exception e)
          {
            writer.close();
            throw e;
          }
          writer.close();
        }
        else if(destination.equals("frame"))
        {
          apd.messages.showInfoMessage(result);
        }
        else
        {
          StringSelection data = new StringSelection(result);
          // The selection acts as both contents and owner. In a headless JVM, getSystemClipboard
          // throws HeadlessException, which the catch below reports.
          Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, data);
        }
        
      }

      ol.operationSucceeded(triggerData.at.name, null);
    }
    catch(Exception e)
    {
      // Unlike the other plugins here, the stack trace is printed whether or not debug is on.
      e.printStackTrace();
      ol.operationInterrupted(triggerData.at.name + " ERROR: " + e.getMessage(), e);
    }
  }

  @Override
  public String getAuthor()
  {
    return "Sample Vendor Ltd, contact@vendor.example";
  }

  @Override
  public String getDescription()
  {
    return "Copy xsl output to clipboard";
  }

  @Override
  public String getName()
  {
    return "Auric XSLClipBoardPlugin Plugin";
  }


}
