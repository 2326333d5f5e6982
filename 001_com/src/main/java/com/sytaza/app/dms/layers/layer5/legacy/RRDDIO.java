/*
 * Feeds documents from in-memory RavaRavaDataData instead of a file. The constructor converts rrdd
 * with the stylesheet into a DocumentData array, which read hands out one entry at a time. Before
 * returning an entry, read rewrites the docid values in its child and parent rows through idMap.
 * update fills idMap from temporary IDs to the IDs the operation assigned, so later entries can
 * point to documents created earlier in the same run. update also rewrites matching parent DocKey
 * values in the current and later entries. log collects entries when given an output stylesheet,
 * and close prints their XML to standard output.
 */
package com.sytaza.app.dms.layers.layer5.legacy;

import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Vector;

public class RRDDIO implements DocumentDataIO {
	private int currentDocument;
	private DocumentData[] dda;
	private String style;
	private String styleOut;
	private Vector results;
	private RavaRavaDataData rrdd;
	private Layer4 layer4;
	private SessionHandle sh;
	protected OutputStream os;
	protected boolean preferRRDDOut=false;
	/**
	 * Maps the tmpID of each processed document to the docID the operation returned; it is filled
	 * by update and read by fixID.
	 */
	private HashMap<String,String> idMap=new HashMap<String,String>();

	public RRDDIO(RavaRavaDataData rrdd,String filename,String errorFile, 
	String successFile,Layer4 layer4,SessionHandle sh,String style) throws Exception {
		this.style=style;
		this.rrdd=rrdd;
		this.layer4=layer4;
		this.sh=sh;
		readXML();
	}

	/**
	 * The first call moves from -1 to index 0; past the end it returns null without touching any
	 * entry.
	 */
	public DocumentData read() throws Exception {
		currentDocument++;
		if (currentDocument>=dda.length) return null;
		fixID(dda[currentDocument]);
		return dda[currentDocument];
	}

	private void fixID(DocumentData dd) throws Exception {
		if (dd.updatedChilds!=null)
			fixID(dd.updatedChilds);
		if (dd.updatedParents!=null)
			fixID(dd.updatedParents);
	}

	/**
	 * If an earlier document had tmpID "a" and was given docID "b", every row here whose docid
	 * search value is "a" is changed to "b". Rows with no docid, or with an unmapped value, keep
	 * their value.
	 */
	private void fixID(RavaRavaDataData rrdd) throws Exception {
		java.util.List<RavaRavaDataData> rrdds=rrdd.getRRDDs();
		for (RavaRavaDataData row : rrdds) {
			RavaData rd=row.get("docid");
			if (rd!=null) {
				String newID=idMap.get(rd.getSearchValue());
				if (newID!=null) rd.setSearchValue(newID);
			}
		}
	}

	/**
	 * Unlike the file readers, this writes no text; an outcome reaches any output only when a
	 * stylesheet is given.
	 */
	public void log(String message,boolean ok,String styleOut) {
		String text=null;
		try {
			if (ok) dda[currentDocument].operationSuccessMessage=message;
			else dda[currentDocument].operationFailureMessage=message;

			if (styleOut!=null) {
				if (results==null) results=new Vector();
				this.styleOut=styleOut;
				results.add(dda[currentDocument]);
			}
		} catch (Exception e) {
			System.out.print(text);
			e.printStackTrace();
		}
	}

	public void close() throws Exception
	{
		// The XML is printed, not written to os or to a file.
		if (styleOut!=null) {
			DocumentData[] dda=new DocumentData[results.size()];
			for (int i=0;i<results.size();i++)
				dda[i]=(DocumentData)results.elementAt(i);
			
			ConversionSource cs=ConversionSource.
				getDocumentDataInstance(dda);
			ConversionParameters cp=new ConversionParameters(ConversionParameters.XML);
			cp.setStyleSheetName(styleOut);
			ConversionDestination cd=layer4.getDocumentModule().
				convert(sh,cs,cp);
			String text=""+cd.getData();
			System.out.println("RRDDIO OUT: "+text);
		}
	}

	public void readXML() throws Exception {
		ConversionSource cs=ConversionSource.
			getRavaDataInstance(rrdd);
		ConversionParameters cp=new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
		cp.setStyleSheetName(style);
		ConversionDestination cd=layer4.getDocumentModule().
			convert(sh,cs,cp);
		dda=(DocumentData[])cd.getData();

		System.out.println("[RRDDIO] dda: "+(dda==null ? "null" : "length: "+dda.length));
		for (int i=0;i<dda.length;i++)
			System.out.println("[RRDDIO] dd#"+i+": "+dda[i]);

		currentDocument=-1;
	}
	
	public void update(DocumentData ddOld,DocumentData ddNew) {
		System.out.println("[RRDDIO] dockey "+ddOld.docKey+" -> "+ddNew.docKey);
		// Starts at the current entry, so it covers the current document and all later ones. For
		// example, at index 2 of 5, entries 2 to 4 whose parent DocKey equals the old key get the
		// new key.
		for (int i=currentDocument;i<dda.length;i++)
			fixDocKey(dda[i],ddOld.docKey,ddNew.docKey);
		if (ddOld.tmpID!=null)
			idMap.put(ddOld.tmpID,ddNew.docID);
	}

	public void setOS(OutputStream os) {
		this.os=os;
	}

	public void setPreferRRDDOut(boolean preferRRDD) {
		preferRRDDOut=preferRRDD;
	}

	/**
	 * Looks only at the "parent" row of updatedParents and expects its DocKey to be a
	 * RavaIntegerData; the key changes only on an exact match.
	 */
	public static void fixDocKey(DocumentData dd,int keyOld,int keyNew) {
		if (dd.updatedParents!=null) {
			RavaRavaDataData rrdd=(RavaRavaDataData)dd.updatedParents.get("parent");
			if (rrdd!=null){
				RavaIntegerData rid=(RavaIntegerData)rrdd.get("DocKey");
				if (rid!=null && rid.getIntValue()==keyOld) rid.setIntValue(keyNew);
			}
		}
	}
}
