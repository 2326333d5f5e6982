/*
 * For each trigger document, looks up the first stored version of the same document ID, narrowed
 * to a status when the "status" parameter is set. It converts that version through the stylesheet
 * named by the trigger arguments into a DocumentData array, then copies the first result's data
 * into the trigger document in place. If no earlier version is found, or the one found has the
 * same key, the trigger document itself is converted. An exception stops the loop, so the
 * remaining documents are left unchanged.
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
import com.sytaza.util.threads.OperationListener;

public class XSLCopyFirstRevMeta extends AuricPlugin
{
  private boolean debug = DMSConstants.debug;

  static
  {
    try
    {
      PluginManager.register(new XSLCopyFirstRevMeta());
    }
    catch(PluginException pe)
    {
      pe.printStackTrace();
    }

  }

  public XSLCopyFirstRevMeta()
  {
    super();
  }
  
  /**
   * Prints nothing unless debug is on.
   */
  private void log (String str) {
  	if (debug)
  		System.out.println("[XSLCopyFirstRevMeta] " + str);
  }

  @Override
  public void doOperation(PluginData pd, OperationListener ol)
      throws PluginException
  {
    log("starting");
    AuricPluginData apd = (AuricPluginData) pd;
    SessionHandle sh = apd.getTriggerData().sh;
    TriggerData triggerData = apd.getTriggerData();
    PluginModule pm = apd.getPluginModule();

    DocumentData[] dds = apd.getDocumentDatas();
    String args = apd.getActionTrigger().trigArgs; // stylesheet name
    String origparams = apd.getActionTrigger().trigParams;
    int location = apd.getActionTrigger().runAtLocation;
    
    // status is state to search old version
    String status = null;

    // If "status" appears more than once, the last value is used.
    String[][] params = readParams(origparams);
    if (params != null && params.length == 2 && params[0] != null
        && params[1] != null)
    {
      for (int c = 0; c < params[0].length; c++)
      {
        if (params[0][c].equalsIgnoreCase("status"))
        {
          status = params[1][c].trim(); 
        }
      }
    }

    try
    {
      // always use all docs

      for (int i = 0; i < dds.length; i++)
      {
        // search first version from db
        String toSearch = "[FIRST]";
        // With status "3", the search string becomes "[FIRST] STATUS 3".
        if (status != null)
          toSearch += " STATUS " + status;
        
        DocumentData dd = apd.getPluginModule().getDocumentModule(sh).getDocumentData(sh, dds[i].docID, toSearch, -1);
        
        if(dd == null || dd.docKey == dds[i].docKey) { // same
            log("no previous version");
            dd = dds[i];
        }
        
        ConversionSource cs = ConversionSource
        .getDocumentDataInstance(new DocumentData[]
      	{ dd });

        ConversionParameters cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);

        cp.setStyleSheetName(args);

        ConversionDestination cd = pm.getDocumentModule(sh).convert(sh, cs, cp);
        // A null destination is only logged; the getData call below then throws, and the catch
        // reports an interruption.
        if (cd == null) {
            log("no response from conversion");
        }
        
        DocumentData[] results = (DocumentData[]) cd.getData();
        
        // An empty result is only logged too; results[0] then fails and ends the loop through the
        // catch.
        if (results == null || results.length == 0 || results[0] == null) {
            log("no document data from conversion");
        }

        DocumentData FirstREalResultDD = results[0]; 

        // The converted data is copied into the trigger's own DocumentData, not into the earlier
        // version that was looked up.
        dds[i].copyDocumentData(FirstREalResultDD, false);
        log("filtered doc: " + dds[i]);

        // Success is reported once per document, from inside the loop.
        ol.operationSucceeded(triggerData.at.name, null);
      }
      log("done succesfully");
    }
    catch (Exception e)
    {
      log("error");
    	if (debug)
        e.printStackTrace();
      // Documents after the one that failed are not processed.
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
    return "Updates other document";
  }

  @Override
  public String getName()
  {
    return "Auric XSLCopyFirstRevMeta Plugin";
  }

}
