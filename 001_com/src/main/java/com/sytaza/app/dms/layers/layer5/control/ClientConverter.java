/*
 * Converts a conversion source on the client, first trying a local XML conversion to a document
 * data array or enumeration and falling back to the general Converter when that attempt gives null
 * or throws. Messages go to the "Converter" log at level 10.
 */
package com.sytaza.app.dms.layers.layer5.control;

import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.Converter;
import com.sytaza.app.sessions.SessionHandle;

import solrivex.util.Log;

/**
 * This class is used to convert stuff on the client layer.
 */
public class ClientConverter
{
    public static ConversionDestination convert(Layer4 layer4, SessionHandle sh, ConversionSource cs, ConversionParameters cp)
            throws Exception
    {
        //Check if the parameters are set for a special conversion:
        ConversionDestination ret = null;

        try
        {
            // Only XML sources with one of these two output types are handled locally. Anything
            // else leaves ret null and goes straight to the fallback.
            if (cs.getType() == ConversionParameters.XML)
            {
                if (cp.getOutputType() == ConversionParameters.DOCUMENT_DATA_ARRAY)
                {
                    log("client convert XML -> DOCUMENT_DATA_ARRAY");
                    ret = ClientConverterFailsafe.convertXMLtoDDA(layer4, sh, cs, cp);
                }
                if (cp.getOutputType() == ConversionParameters.DOCUMENT_DATA_ENUM)
                {
                    log("client convert XML -> DOCUMENT_DATA_EMUM");
                    ret = ClientConverterFailsafe.convertXMLtoDDE(layer4, sh, cs, cp);
                }
            }
        }
        catch (Exception e)
        {
            // A local failure is printed and logged but not rethrown, so ret stays null and the
            // fallback below still runs.
            e.printStackTrace();
            log("Local conversion failed");
        }

        log("after conversions return: " + ret);
        if (ret == null)
        {
            log("null -> try harder");
            ret = Converter.convert(layer4, sh, cs, cp);
        }
        return ret;
    }

    private static void log(String s)
    {
        Log.log("Converter", 10, s);
    }
}
