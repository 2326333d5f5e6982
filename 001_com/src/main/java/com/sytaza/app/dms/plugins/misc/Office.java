/*
 * The code writes document metadata as properties into the Office files attached to documents.
 * First, all documents are converted to XML with the meta_for_office stylesheet, and that XML is
 * turned into a list of property entries. Then every attached file whose name ends with an
 * extension listed in td.formats is opened with OOXMLPropertyHandlerImpl. Each entry is written as
 * a core or custom property, and the file is committed. A failure on any file becomes a
 * user-facing RFException, which stops the whole operation.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.Converter;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.plugins.AuricServerPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.util.RFException;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.text.RavaEncodedString;
import com.sytaza.util.threads.OperationListener;
import com.solrivex.officepropman.ooxml.OOXMLPropertyHandlerImpl;

import java.util.Iterator;
import java.util.Vector;

public class Office extends AuricServerPlugin {
    @Override
    public void doOp(PluginData pd, OperationListener ol) throws Exception {
        ConversionSource cs = null;
        ConversionParameters cp = null;
        ConversionDestination cd = null;
        DocumentData[] dda = this.apd.getDocumentDatas();
        // All documents go through a single conversion, so the same property list is written into
        // every supported file of every document.
        cs = ConversionSource.getDocumentDataInstance(dda);
        cp = new ConversionParameters(ConversionParameters.XML);
        boolean includeParentData = this.getBooleanParam("include_parent_data", false);
        cp.setFillLinks(includeParentData);
        cp.fillLocations = false;
        String xslFile = this.getParam("meta_for_office_xsl", "triggers/meta_for_office");
        cp.setStyleSheetName(xslFile);
        cp.relationView = this.getParam("relation_view");
        cp.fillVirtual = false;
        // There are two conversions: the first gives an XML string, and the second parses that XML
        // into AURIC_DATA property entries.
        cd = Converter.convert(this.layer2.getLayer4(), this.sh, cs, cp);
        RavaEncodedString resXML = (RavaEncodedString)cd.getData();
        cs = ConversionSource.getXmlInstance(resXML.toString());
        cp = new ConversionParameters(ConversionParameters.AURIC_DATA);
        cd = Converter.convert(this.layer2.getLayer4(), this.sh, cs, cp);
        RavaRavaDataData rrddArgs = (RavaRavaDataData)cd.getData();

        for(int i = 0; i < dda.length; ++i) {
            if (dda[i].files != null) {
                // File names from the document are resolved under the temp directory.
                RavaFileBase base = new RavaFileBase(this.pm.getTmpDir(this.sh, 2));
                Vector v = new Vector();
                dda[i].files.getFiles(v);
                // td.formats is a comma-separated list. When it is null the array is empty, so no
                // file matches and nothing is written.
                String[] supportedFormats = this.td.formats != null ? this.td.formats.split(",") : new String[0];
                this.log10("Supported metadata writer file formats: " + this.td.formats + " , length: " + supportedFormats.length);

                for(int j = 0; j < v.size(); ++j) {
                    String file = base.getFile("" + v.get(j)).getCanonicalPath();
                    boolean supportedFormat = false;
                    String[] formats = supportedFormats;
                    int formatCount = supportedFormats.length;

                    for(int k = 0; k < formatCount; ++k) {
                        String format = formats[k];
                        this.log10("supported format: " + format.substring(format.lastIndexOf(46) + 1).toLowerCase() + " , current file: " + file);
                        // Each format entry is cut to the text after its last '.' (char 46) and
                        // checked case-insensitively as a suffix of the canonical path. Example:
                        // the entry "*.docx" becomes "docx", which matches "report.DOCX". An entry
                        // with no dot is used whole.
                        if (file.toLowerCase().endsWith(format.substring(format.lastIndexOf(46) + 1).toLowerCase())) {
                            supportedFormat = true;
                            break;
                        }
                    }

                    if (supportedFormat) {
                        String propertyName = null;
                        String propertyValue = null;
                        try {
                            OOXMLPropertyHandlerImpl propHandler = OOXMLPropertyHandlerImpl.forReadWrite(file);
                            this.log10("OOXMLPropertyHandlerImpl.forReadWrite " + file);

                            boolean evaluateInvalidFormulaCells;
                            Iterator<RavaData> iter = rrddArgs.iterator();
                            while (iter.hasNext()) {
                                RavaData rd = iter.next();
                                this.log10("Write property " + rd.getName() + " => " + rd.getOValue() + " => attribute, mode: " + rd.getAttribute("mode"));
                                // A mode of "core", in any case, writes a core property. Any other
                                // mode, or none at all, writes a custom property.
                                String mode = rd.getAttribute("mode");
                                propertyName = rd.getName();
                                // A value that is not a String throws ClassCastException here,
                                // which the Throwable catch turns into RFException.
                                propertyValue = (String)rd.getOValue();
                                if (mode != null && mode.toLowerCase().equals("core")) {
                                    this.log10("Write CORE property " + rd.getName() + " => " + propertyName);
                                    propHandler.writeCoreProperty(propertyName, propertyValue);
                                    continue;
                                }
                                propHandler.writeCustomProperty(propertyName, propertyValue);
                            }

                            // Defaults to false and is passed to commitAndUpdate.
                            evaluateInvalidFormulaCells = this.getBooleanParam("evaluate_invalid_formula_cells", false);
                            propHandler.commitAndUpdate(evaluateInvalidFormulaCells);
                        } catch (Throwable e) {
                            this.log10("Unable to write properties to file " + file + " " + e);
                            RFException rfe = new RFException(53060, new String[]{e.getMessage()});
                            rfe.setForUser();
                            throw rfe;
                        }
                    }
                }
            }
        }

    }

    @Override
    public String getName() {
        return "Office";
    }

    @Override
    public String getDescription() {
        return "Office";
    }
}
