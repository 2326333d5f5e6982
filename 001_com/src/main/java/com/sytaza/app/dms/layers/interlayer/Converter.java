/*
 * Converts a source under given parameters, trying a local XML parse first and otherwise asking
 * the server's document module through Layer4.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.xml.RRDDXMLParser;

import java.util.Map;

import solrivex.util.Log;

public class Converter {  

  
  public static ConversionDestination convert(Layer4 layer4,SessionHandle sh, ConversionSource cs, ConversionParameters cp, Map<String, String> optionalParams) throws Exception {
    return null;
  }
  
  public static ConversionDestination convert(Layer4 layer4,SessionHandle sh, ConversionSource cs, ConversionParameters cp) throws Exception {
    ConversionDestination ret=null;
    try {
      // Local conversion is tried only for an XML source with bookmark or auric-data output and no
      // stylesheet; everything else goes straight to the server.
      if (cs.getType()==ConversionParameters.XML && 
        (cp.getOutputType()==ConversionParameters.RAVA_DATA_BOOKMARK||
        cp.getOutputType()==ConversionParameters.AURIC_DATA)) {
        if (cp.getStyleSheetName()==null)
          ret=convertXMLtoAuricData(sh, cs, cp);
      }
    } catch (Exception e) {
      // Any local failure, including the Unsupported thrown for an empty parse, is logged and left
      // to the server fallback below.
      e.printStackTrace();
      log10("Local conversion failed - forwarding request to server");
    }
    
    // ret stays null after a skipped, failed or rejected local attempt, and that null triggers the
    // server call.
    if (ret==null) {
      ret=layer4.getDocumentModule().convert(sh, cs, cp);
    }
    else
      log10("Local conversion ok");
    
    return ret;
  }  
  
  private static void log10(String s) {
    Log.log("Converter", 10, s);
  }

  private static ConversionDestination convertXMLtoAuricData(SessionHandle sh, 
      ConversionSource cs, ConversionParameters cp) throws Exception {
    String s=(String) cs.getSource();
    RavaData rd=RRDDXMLParser.parse(s);
    if (rd==null || 
      (RavaRavaDataData.class.isAssignableFrom(rd.getClass()) && ((RavaRavaDataData) rd).size()==0))
      throw new Exception("Unsupported");
    // The result is always typed AURIC_DATA, whichever of the two outputs was requested; a failed
    // setData yields null so the caller falls back to the server.
    ConversionDestination ret=new ConversionDestination(ConversionParameters.AURIC_DATA);
    if (!ret.setData(rd))
      ret=null;
    return ret;
  }
}
