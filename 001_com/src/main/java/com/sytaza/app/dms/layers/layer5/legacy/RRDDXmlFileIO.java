/*
 * Builds its document list in two conversions. All remaining lines from lnr are joined into one
 * XML string, which is converted with the stylesheet into RavaRavaDataData. That structure is then
 * converted, with the same stylesheet, into a DocumentData array. read, log and close work as in
 * the CSV reader: read returns one entry per call, log writes text or collects the entry, and
 * close writes the collected XML to the success writer. update passes changed document keys on to
 * the parent rows of the current and later entries.
 */
package com.sytaza.app.dms.layers.layer5.legacy;

import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;

import java.util.Vector;

public class RRDDXmlFileIO extends StringListFileIO
{
	/**
	 * Starts at -1 after readXML; log and update use it, so they depend on a prior read.
	 */
	private int currentDocument;
	private DocumentData[] dda;
	private String style;
	private String styleOut;
	/**
	 * Stays null until log receives an output stylesheet; close relies on it only in that case.
	 */
	private Vector results;

	public RRDDXmlFileIO(String filename,String errorFile,
	String successFile,Layer4 layer4,SessionHandle sh,
	String style) throws Exception
	{
		super(filename,errorFile,successFile,layer4,sh);
		this.style=style;
		readXML();
	}

	public DocumentData read() throws Exception
	{
		currentDocument++;
		// With an empty array, the first call already returns null.
		if (currentDocument>=dda.length) return null;
		return dda[currentDocument];
	}

	public void log(String message,boolean ok,String styleOut) {
		String text=null;
		try {
			if (ok) dda[currentDocument].operationSuccessMessage=message;
			else dda[currentDocument].operationFailureMessage=message;

			// The last non-null stylesheet passed here is the one close uses.
			if (styleOut!=null) {
				if (results==null) results=new Vector();
				this.styleOut=styleOut;
				results.add(dda[currentDocument]);
			} else {
				text="# Doc '"+dda[currentDocument].docID+"':\n";
				text+="#    "+message+"\n";
				if (ok) {
					fwS.write(text);
					fwS.flush();
				} else {
					fwE.write(text);
					fwE.flush();
				}
			}
		} catch (Exception e) {
			// text is null if the failure happened before the block was built.
			System.out.print(text);
			e.printStackTrace();
		}
	}

	public void close() throws Exception
	{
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
			fwS.write(text);
			fwS.flush();
		}
		super.close();
	}

	public void readHeaders() throws Exception {
	}

	public void readXML() throws Exception {
		StringBuffer sb=new StringBuffer();
		String line;
		while ((line=lnr.readLine())!=null)
			sb.append(line+"\n");
		ConversionSource cs=ConversionSource.
			getXmlInstance(sb.toString());
		ConversionParameters cp=new ConversionParameters(ConversionParameters.AURIC_DATA);
		cp.setStyleSheetName(style);
		ConversionDestination cd=layer4.getDocumentModule().
			convert(sh,cs,cp);
		RavaRavaDataData rrdd=(RavaRavaDataData)cd.getData();
		System.out.println("[RRDDXmlFileIO] rrdd: "+rrdd);

		cs=ConversionSource.getRRDDStructureInstance(rrdd);
		cp=new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
		// The same stylesheet name drives both conversions.
		cp.setStyleSheetName(style);
		cd=layer4.getDocumentModule().convert(sh,cs,cp);
		dda=(DocumentData[])cd.getData();

		System.out.println("[RRDDXmlFileIO] dda: "+dda);
		for (int i=0;i<dda.length;i++)
			System.out.println("[RRDDXmlFileIO] dd#"+i+": "+dda[i]);

		// Resetting to -1 makes the first read return entry 0.
		currentDocument=-1;
	}
	
	/**
	 * Unlike RRDDIO, only document keys are passed on here; no temporary ID is recorded.
	 */
	public void update(DocumentData ddOld,DocumentData ddNew) {
		System.out.println("[RRDDXmlFileIO] dockey "+ddOld.docKey+" -> "+ddNew.docKey);
		for (int i=currentDocument;i<dda.length;i++)
			fixDocKey(dda[i],ddOld.docKey,ddNew.docKey);
	}

	/**
	 * Only the "parent" row of updatedParents is checked; its DocKey changes only when it equals
	 * keyOld, as in RRDDIO.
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
