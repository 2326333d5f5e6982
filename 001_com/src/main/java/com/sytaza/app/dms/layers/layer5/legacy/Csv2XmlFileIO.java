/*
 * Reads the whole CSV input once, at construction. CSV2XML turns the lines from lnr into XML, and
 * the document module converts that XML into a DocumentData array using the given stylesheet. read
 * then hands out one entry per call. log records each outcome on the current entry: it either
 * writes a short text block to the success or error writer, or, when an output stylesheet is
 * given, collects the entry. close turns the collected entries into XML with that stylesheet and
 * writes it to the success writer. log needs a prior read, since it uses the current index.
 */
package com.sytaza.app.dms.layers.layer5.legacy;

import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.text.RavaEncodedString;
import com.sytaza.util.xml.CSV2XML;

import java.util.Vector;

public class Csv2XmlFileIO extends StringListFileIO
{
	/**
	 * Index of the entry last returned by read; readXML sets it to -1 so the first read lands on
	 * 0, and log uses it.
	 */
	private int currentDocument;
	private DocumentData[] dda;
	private String style;
	private String styleOut;
	/**
	 * Entries logged with an output stylesheet, kept in log order; stays null until the first such
	 * log call.
	 */
	private Vector results;

	public Csv2XmlFileIO(String filename,String errorFile,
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
		// A null return ends the caller's loop; with 3 entries, the fourth call raises the index
		// to 3 and returns null.
		if (currentDocument>=dda.length) return null;
		return dda[currentDocument];
	}

	public void log(String message,boolean ok,String styleOut) {
		String text=null;
		try {
			if (ok) dda[currentDocument].operationSuccessMessage=message;
			else dda[currentDocument].operationFailureMessage=message;

			// The stylesheet given here is kept for close, and the last non-null value wins.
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
			// text is still null if the failure happened before the message block was built.
			System.out.print(text);
			e.printStackTrace();
		}
	}

	public void close() throws Exception
	{
		// Conversion runs only if some log call got a stylesheet, which is also what creates
		// results.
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

	/**
	 * Overridden with no action, because the records come from readXML instead.
	 */
	public void readHeaders() throws Exception {
	}

	public void readXML() throws Exception {
		CSV2XML csv2xml=new CSV2XML(lnr,null);
		RavaEncodedString res=csv2xml.getXML();
		ConversionSource cs=ConversionSource.
			getXmlInstance(res.toString());
		ConversionParameters cp=new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
		cp.setStyleSheetName(style);
		ConversionDestination cd=layer4.getDocumentModule().
			convert(sh,cs,cp);
		dda=(DocumentData[])cd.getData();

		currentDocument=-1;
	}
	
	/**
	 * Merges the operation's result into the stored entry only once an earlier log call has set
	 * styleOut, so the collected output reflects it.
	 */
	public void update(DocumentData ddOld,DocumentData ddNew) {
		if (styleOut!=null && ddOld!=null && ddNew!=null)
			ddOld.copyDocumentData(ddNew,true);
	}
}
