/*
 * Appends a version record to one custom field of each trigger document, writing straight into
 * that document's customValues array. The field is the one whose name matches the trigger
 * arguments, ignoring case, after any "Custom_" or "CUSTOM_" prefix is removed. A record has five
 * parts: revision, formatted date, author initials, status name and an information text. Event 6
 * takes the last status date, the status author and "." as information; every other event takes
 * the revision date, the revision author and the revision description. Any exception is reported
 * as an interruption with no exception attached.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.dms.plugins.AuricPluginData;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.simple.RavaDate;
import com.sytaza.util.threads.OperationListener;

public class VersionHistory extends AuricPlugin
{
  private boolean debug = DMSConstants.debug;

  static
  {
    try
    {
      PluginManager.register(new VersionHistory());
    }
    catch(PluginException pe)
    {
      pe.printStackTrace();
    }

  }

  public VersionHistory()
  {
    super();
  }

  @Override
  public void doOperation(PluginData pd, OperationListener ol) throws PluginException
  {
    if(debug)
      System.out.println("[VersionHistory Plugin] Starting to store documents version history.");

    // The cast runs before the try, so a PluginData of another type throws here instead of
    // reaching the listener.
    AuricPluginData apd = (AuricPluginData)pd;
    SessionHandle sessionHandle = apd.getTriggerData().sh;
    TriggerData triggerData = apd.getTriggerData();
    PluginModule pm = apd.getPluginModule();

    DocumentData[] dds = apd.getDocumentDatas();
    DocumentData doc = new DocumentData();

    String dotList = null;
    String args = apd.getActionTrigger().trigArgs;
    int approveEvent= apd.getActionTrigger().event;
    
    String customField = null;  
    String customValue = null;
    String newVersion = null;
    RavaDate versionDate = null;
    String fixedVersionDate = null;
    UserInfo versionAuthor = null;
    String versionStatus = null;
    String versionInformation = null;
    String versionHistory = null;      

    int location = apd.getActionTrigger().runAtLocation;

    try
    {
     // With no documents, the loop is skipped and success is reported at once.
     if(dds != null && dds.length > 0)
     {

      for(int ds = 0; ds < dds.length; ds++)
      {
        doc = dds[ds];
        
        if(doc == null)
          continue;

        customField = args;

        String[] customTBs = doc.customTBNames;
        String[] customLabels = doc.customLabels;

        // Labels stand in when no custom names exist; a document with neither is skipped.
        if(customTBs == null)
          customTBs = customLabels;
        
        if(customTBs == null)
          continue;

        Object[] customValues = doc.customValues;

        newVersion = doc.docRev;
      
        // An empty revision, or an empty information text below, is recorded as ".". A null one
        // throws and ends the whole run through the catch.
        if(newVersion.length() == 0)
           newVersion = ".";

        if (approveEvent==6) {
        
            // For event 6, an empty statusDates array makes the index -1 and throws, which the
            // catch reports.
            int numStatDates = doc.statusDates.length;
            versionDate = doc.statusDates[numStatDates-1];                        
            fixedVersionDate = SQLStringFilter.getOldCustomString(versionDate);
        
        }
        else {
        
            versionDate = doc.revDate; // 'Revision date changed'
            fixedVersionDate = SQLStringFilter.getOldCustomString(versionDate);
        
        }        
   

        if (approveEvent==6)          
          versionAuthor = doc.statusBy; // 'Status changed by'  
        else
          versionAuthor = doc.revBy; // 'Revision changed by'  
        
        
        versionStatus = doc.statusName; // 'Document Status'

        if (approveEvent==6)
          versionInformation = ".";
        else 
          versionInformation = doc.revDesc; // 'Revision description changed'
          
        if (versionInformation.length() == 0)
           versionInformation = ".";   

        for(int i = 0; i < customTBs.length; i++)
        {

          versionHistory = newVersion + "," + fixedVersionDate + "," +
                  versionAuthor.userInitials + "," + versionStatus +
                  "," + versionInformation;

          // A null name falls back to the label at the same index, so customLabels must be at
          // least as long as the names.
          if(customTBs[i] == null)
            customTBs[i] = customLabels[i];

          // The prefix is 7 characters, so "Custom_History" becomes "History" and matches args
          // "history". The shortened name is written back into the array held by the document.
          if(customTBs[i].startsWith("Custom_") || customTBs[i].startsWith("CUSTOM_"))
            customTBs[i] = customTBs[i].substring(7);

          if(customTBs[i].equalsIgnoreCase(customField))
          {

            // A null value is treated as an empty field.
            customValue = customValues[i] == null ? "" : customValues[i] + "";

            dotList = customValue;

            // A new list is seeded with "5" before the five parts are added; an existing list just
            // gets the five parts appended. Each matching field gains one record per run.
            if(dotList.equals(""))
            {
              dotList = DotList.addString("5", newVersion);
              dotList = DotList.addString(dotList, fixedVersionDate);
              dotList = DotList.addString(dotList, versionAuthor.
                  userInitials);
              dotList = DotList.addString(dotList, versionStatus);
              dotList = DotList.addString(dotList, versionInformation);

            }
            else
            {
              dotList = DotList.addString(dotList, newVersion);
              dotList = DotList.addString(dotList, fixedVersionDate);
              dotList = DotList.addString(dotList, versionAuthor.
                  userInitials);
              dotList = DotList.addString(dotList, versionStatus);
              dotList = DotList.addString(dotList, versionInformation);
            }

            customValue = dotList;
            // Writing into the document's own array is the only output; this method makes no store
            // call.
            customValues[i] = dotList;
          }
        }
      } // for ds
     }
      ol.operationSucceeded(triggerData.at.name + " succeeded", null);
    } 
    catch(Exception e)
    {
      if(debug)
        e.printStackTrace();
      ol.operationInterrupted(triggerData.at.name + " ERROR: " + e.getMessage(), null);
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
    return "Document Version History Plugin";
  }

  @Override
  public String getName()
  {
    return "Auric VersionHistory";
  }


}
