/*
 * The code reads properties from every file attached to any of the documents and gathers them into
 * one container of string entries. The container goes through the meta_from_office stylesheet to
 * make a DocumentData, which is merged into the first document. main runs the same reading step on
 * paths given on the command line.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.Converter;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.plugins.AuricServerPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.threads.OperationListener;
import com.solrivex.officepropman.ooxml.OOXMLPropertyManagerImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class OfficeReader extends AuricServerPlugin {
    @Override
    public void doOp(PluginData pd, OperationListener ol) throws Exception {
        DocumentData[] dda = this.apd.getDocumentDatas();
        // One container holds the properties of all files of all documents. A name found in two
        // files is added twice, in file order.
        RavaRavaDataData rrddFromOffice = new RavaRavaDataData("container");

        for(int i = 0; i < dda.length; ++i) {
            this.log10("dda[" + i + "] " + dda[i].toDebug());
            if (dda[i].files != null) {
                RavaFileBase base = new RavaFileBase(this.pm.getTmpDir(this.sh, 2));
                Vector v = new Vector();
                dda[i].files.getFiles(v);

                for(int j = 0; j < v.size(); ++j) {
                    String file = base.getFile("" + v.get(j)).getCanonicalPath();

                    try {
                        // A file that cannot be read is logged and skipped, and the loop goes on
                        // to the next file.
                        HashMap props = getProperties(file);

                        RavaStringData rsd;
                        // The update clause adds rsd to the container after each pass of the body.
                        // The values are turned into strings with "" +, so a null value becomes
                        // "null".
                        for(Iterator iter = props.keySet().iterator(); iter.hasNext(); rrddFromOffice.add(rsd)) {
                            String s = (String)iter.next();
                            rsd = new RavaStringData(s, "" + props.get(s));
                            this.log10("Property from office " + rsd.dumpAllToString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.log10("Unable to read properties from file " + file + " " + e);
                    }
                }
            }
        }

        this.log10("Convert " + rrddFromOffice.dumpAllToString());
        ConversionSource cs = ConversionSource.getRavaDataInstance(rrddFromOffice);
        ConversionParameters cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
        String xslFile = this.getParam("meta_from_office_xsl", "triggers/meta_from_office");
        cp.setStyleSheetName(xslFile);
        cp.fillVirtual = false;
        // The conversion is called with a null session.
        ConversionDestination cd = Converter.convert(this.layer2.getLayer4(), null, cs, cp);
        DocumentData dd = ((DocumentData[])cd.getData())[0];
        System.out.println("DD from conversion " + dd.toDebug());
        // Only the first input document gets the merged metadata, although properties were
        // gathered from the files of all documents.
        dda[0].copyDocumentData(dd, false);
        System.out.println("After merge " + dda[0].toDebug());
    }

    private static HashMap<String, Object> getProperties(String file) throws Exception {
        OOXMLPropertyManagerImpl propHandler = new OOXMLPropertyManagerImpl();
        // Copies the manager's result into a new HashMap.
        return new HashMap<String, Object>(propHandler.readProperties(file));
    }

    @Override
    public String getName() {
        return "OfficeReader";
    }

    @Override
    public String getDescription() {
        return "Office Reader Plugin";
    }

    /**
     * Prints the properties of each path argument. A failure on one path is printed, and the loop
     * moves on to the next.
     */
    public static void main(String... args) {
        String[] files = args;
        int count = args.length;

        for(int i = 0; i < count; ++i) {
            String s = files[i];

            try {
                System.out.println(s + " Properties " + getProperties(s));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
