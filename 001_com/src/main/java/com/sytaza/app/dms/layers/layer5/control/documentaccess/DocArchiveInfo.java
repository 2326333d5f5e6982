/*
 * Flattens one document's file group into parallel vectors, so that index i in every vector
 * describes the same file. The constructor uses the given DocumentData, or fetches it from the
 * document module with revision argument -1 when none is given. It then fills the vectors.
 * getArchiveInfo returns this object only when the data was present, had files, and was copied
 * without an exception.
 */
package com.sytaza.app.dms.layers.layer5.control.documentaccess;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.DocumentModule;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.DocumentFormats;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.filesystem.RavaFileGroup;

import java.util.Vector;

public class DocArchiveInfo {
    private DocumentModule documentModule;
    private DocumentData documentData;
    private DocumentFormats documentFormats;
    private Application app;
    private int docKey;
    /**
     * Set only by createArchiveInfo; it is true only after every file was copied.
     */
    private boolean isReturnable = false;
    private boolean debug = DMSConstants.debug;
    public String docID;
    public String docRev;
    public String fmtDescr;
    public String plotHeight;
    public String plotWidth;
    public String secondary;
    public int sheetCount;
    public String docLocation;
    public String volumeName;
    public String volumeType;
    public Vector docIDVector;
    public Vector docRevVector;
    public Vector fmtDescrVector;
    public Vector plotHeightVector;
    public Vector plotWidthVector;
    public Vector secondaryVector;
    public Vector sheetNoVector;
    public Vector docLocationVector;
    public Vector volumeNameVector;
    public Vector volumeTypeVector;
    public Vector vName;
    public Vector vSize;
    public Vector vMD5;
    public Vector vCreated;

    public DocArchiveInfo(int docKey, Application app, DocumentModule docModule,
                          DocumentData dd) {
        this.docKey = docKey;
        this.app = app;
        this.documentModule = docModule;
        this.documentData = dd;

        docIDVector = new Vector();
        docRevVector = new Vector();
        fmtDescrVector = new Vector();
        plotHeightVector = new Vector();
        plotWidthVector = new Vector();
        secondaryVector = new Vector();
        sheetNoVector = new Vector();
        docLocationVector = new Vector();
        volumeNameVector = new Vector();
        volumeTypeVector = new Vector();
        vName = new Vector();
        vSize = new Vector();
        vMD5 = new Vector();
        vCreated = new Vector();

        try {
            if (dd == null) {
                // If this fetch throws, documentData stays null, so createArchiveInfo marks the
                // object as not returnable.
                this.documentData = documentModule.getDocumentData(app.
                    session, docKey, -1);
            }
            else {
                this.documentData = dd;
            }
        }
        catch (Exception e) {
            if (this.debug) {
                e.printStackTrace();
            }
        }
        createArchiveInfo();
    }

    private void createArchiveInfo() {
        try {
            if (documentData != null) {
                // A document with no file group leaves every vector empty and makes getArchiveInfo
                // return null.
                if (documentData.files != null) {
                	DocumentData tmpDD = documentData;
                    docID = tmpDD.docID;
                    docRev = tmpDD.docRev;
                    fmtDescr = tmpDD.fmtDescr;
                    Vector v = new Vector();
                    // A document with two files yields two entries in each vector. Document-level
                    // values such as docID, revision and plot size repeat on each entry.
                    documentData.files.getFiles(v);
                    for (int i = 0; i < v.size(); i++) {
                        RavaFileGroup.SingleFile sf = (RavaFileGroup.SingleFile) v.elementAt(i);
                        docIDVector.addElement(docID);
                        docRevVector.addElement(docRev);
                        fmtDescrVector.addElement(sf.getFmtDescr());
                        plotHeightVector.addElement(tmpDD.plotHeight);
                        plotWidthVector.addElement(tmpDD.plotWidth);
                        sheetNoVector.addElement(new Integer(sf.getSheet()));
                        docLocationVector.addElement(sf.getLocPath());
                        volumeNameVector.addElement(sf.getVolume());
                        // The volume type is the constant "FileServer" for every file.
                        volumeTypeVector.addElement("FileServer");
                        // The secondary flag is the inverse of isPrimary, and the size is stored
                        // as a string.
                        secondaryVector.addElement(new Boolean(!sf.isPrimary()));
                        vName.addElement(sf.getRefName());
                        vSize.addElement(""+sf.getSize());
                        vMD5.addElement(sf.getMD5());
                        vCreated.addElement(sf.getDate());
                    }
                    this.isReturnable = true;
                }
                else
                    this.isReturnable = false;
            }
            else
                this.isReturnable = false;
        }
        catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
            // An exception partway through leaves the vectors partly filled, but getArchiveInfo
            // then returns null.
            this.isReturnable = false;
        }
    }

    public void log(String s) {
        System.out.println("[DocArchiveInfo] " + s);
    }

    public DocArchiveInfo getArchiveInfo() {
        if (isReturnable)
            return this;
        else
            return null;
    }
}
