package com.sytaza.app.dms.layers.layer5.control;

import com.sytaza.app.auric.xml.DocumentXMLParser;
import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.xml.StyleSheet;

import solrivex.util.Log;
import solrivex.util.buffenum.Buffenum;

/**
 * This class is used to convert stuff on the client layer.
 */
public class ClientConverterFailsafe
{
    private static void log(String s)
    {
        Log.log("Converter", 10, s);
    }

    /**
     * Converts an XML data source to a document data array, on the client layer.
     */
    protected static ConversionDestination convertXMLtoDDA(Layer4 layer4, SessionHandle sh, ConversionSource cs,
            ConversionParameters cp) throws Exception
    {
        // Returns null, which makes the caller fall back, when the destination rejects the parsed
        // array.
        ConversionDestination cd = null;
        // some local paremeters are needed
        StyleSheet styleSheet = new StyleSheet(cp.getStyleSheetName(), null);
        // The source must be a String; anything else throws ClassCastException, which
        // ClientConverter catches before falling back.
        DocumentData[] dda = DocumentXMLParser.getDocumentDataArray(((String) cs.getSource()), styleSheet,
                cp.useLinkDelta, cp.xslVariables);
        cd = new ConversionDestination(4);
        if (!cd.setData(dda))
        {
            cd = null;
        }
        return cd;
    }

    /**
     * Converts an XML data source to a document data enumeration, on the client layer.
     */
    protected static ConversionDestination convertXMLtoDDE(Layer4 layer4, SessionHandle sh, ConversionSource cs,
            ConversionParameters cp) throws Exception
    {
        // The source is parsed here, so a parse or stylesheet error throws to the caller, which
        // falls back. The buffenum is then handed to the caller while a separate thread fills it,
        // so results can be consumed before all are in the buffer.
        final Buffenum<DocumentData> buffenum = new Buffenum<DocumentData>("Parsed AuricObjects", 10);
        StyleSheet styleSheet = new StyleSheet(cp.getStyleSheetName(), null);
        final DocumentData[] dda = DocumentXMLParser.getDocumentDataArray(((String) cs.getSource()), styleSheet,
                cp.useLinkDelta, cp.xslVariables);
        // we'll need a new thread for the buffenum to work
        new Thread()
        {
            public void run()
            {
                for (int i = 0; i < dda.length; i++)
                {
                    buffenum.add(dda[i]);
                }
                buffenum.add(null);
            }
        }.start();

        // This destination is returned right away, usually before the buffer is filled.
        ConversionDestination cd = new ConversionDestination(13);
        if (!cd.setData(buffenum))
        {
            cd = null;
        }
        return cd;
    }
}
