/*
 * Lets the user pick a data file, parses it, optionally transforms it through a stylesheet, stores
 * it as a structure, and then shows a URL that carries the trigger arguments and the returned
 * store key. A static block registers one instance with PluginManager when the class loads.
 * doOperation first runs setVariables(pd), then reads the inherited apd, pm, sh, args and name.
 * Any failure after that point is reported through the listener as an interrupted operation.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.text.SpecialRavaDataReader;
import com.sytaza.util.threads.OperationListener;

import java.io.BufferedReader;

public class StructureAgentFromFile extends AuricPlugin
{
  private boolean debug = DMSConstants.debug;

  /**
   * Registration happens once, when the class loads; a PluginException is only printed, so class
   * loading still completes.
   */
  static
  {
    try
    {
      PluginManager.register(new StructureAgentFromFile());
    }
    catch(PluginException pe)
    {
      pe.printStackTrace();
    }
  }

  public StructureAgentFromFile()
  {
    super();
  }

  @Override
  public void doOperation(PluginData pd, OperationListener ol) throws
      PluginException
  {
    if(debug)
      System.out.println("[StructureAgentFromFile] Starting...");
    setVariables(pd);

    try
    {
      // Only the first chosen path is used; an empty selection throws on files[0], and the catch
      // below reports that as an interruption.
      String[] files = apd.messages.askFiles("Turha parametri", false);
      RavaFile file = RavaFileBase.getDirectFile(files[0]);

      SpecialRavaDataReader reader = new SpecialRavaDataReader();
      RavaRavaDataData data;
      // The try-with-resources block closes the reader even when parsing throws.
      try(BufferedReader br = new BufferedReader(file.getReader()))
      {
        data = reader.read(br);
      }

      // With no "stylesheet" parameter, the parsed data is stored unchanged. Otherwise it is first
      // converted to AURIC_DATA, and the result, cast to RavaRavaDataData, replaces it.
      String styleSheet = getParam("stylesheet");
      logi("Stylesheet: " + styleSheet);
      if(styleSheet != null)
      {
        ConversionSource cs = ConversionSource.getRavaDataInstance(data);
        ConversionParameters cp = new ConversionParameters(ConversionParameters.AURIC_DATA);
        cp.setStyleSheetName(styleSheet);
        ConversionDestination cd = pm.getDocumentModule(sh).convert(sh, cs, cp);
        data = (RavaRavaDataData)cd.getData();
      }

      ConversionSource cs = ConversionSource.getRRDDStructureInstance(data);
      ConversionParameters cp = new ConversionParameters(ConversionParameters.STORE);
      // A STORE conversion of the structure returns the storage key as its destination data.
      ConversionDestination cd = pm.getDocumentModule(sh).convert(sh, cs, cp);

      String key = (String)cd.getData();

      // With args "abc" and key "42", this gives
      // "&structureagent_request=abc&structureagent_store=42".
      String urlToOpen =
          "&structureagent_request=" + args + "&structureagent_store=" + key;

      apd.messages.showUrl(urlToOpen);
      ol.operationSucceeded(name + " succeeded", null);
    }
    catch(Exception e)
    {
      if(debug)
        e.printStackTrace();
      ol.operationInterrupted(name + " ERROR: " + e.getMessage(), e);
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
    return "Structure Agent From File Plugin";
  }

  @Override
  public String getName()
  {
    return "Structure Agent From File Plugin";
  }

}
