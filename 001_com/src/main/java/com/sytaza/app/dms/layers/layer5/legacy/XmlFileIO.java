/*
 * Reads an XML input through the parent's line reader, converting the whole input once at
 * construction into a sequence of DocumentData with a stylesheet, either locally through
 * ClientConverter or through layer4's document module. read hands the documents out one at a time
 * and first rewrites "docid" values in their updated child and parent rows using IDs that update
 * recorded for earlier documents. log attaches the message to the last document read and, when an
 * output style is given, collects that document for close, which converts all collected documents
 * to XML and writes them to the output stream or the success writer. The parent's readHeaders is
 * replaced by a no-op, so the parent constructor leaves the input untouched for readXML.
 */
package com.sytaza.app.dms.layers.layer5.legacy;

import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.layer5.control.ClientConverter;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.text.RavaEncodedString;

import java.util.HashMap;
import java.util.Vector;

import solrivex.util.buffenum.Buffenum;

public class XmlFileIO extends StringListFileIO {
	private DocumentData dd;
	/**
	 * Holds the converted documents; read advances it until hasNext is false.
	 */
	private Buffenum<DocumentData> dda = null;
	private String style = null,
				   styleOut = null;
	private Vector results = null;
	private boolean useEnum = true;
	private boolean useLocal = false;
	/**
	 * Maps a document's tmpID to the docID it received, filled by update and applied by fixID, so
	 * a mapping only affects documents read after that update.
	 */
	private HashMap<String, String> idMap = new HashMap<String, String>();
	private boolean debug = false;

	public XmlFileIO(String filename,
					 String errorFile,
					 String successFile,
					 Layer4 layer4,
					 SessionHandle sh,
					 String style,
					 boolean useLocal) throws Exception {

		super(filename, errorFile, successFile, layer4, sh);
		this.style = style;
		this.useLocal = useLocal;
		readXML();
	}
	
	public DocumentData read() throws Exception {
		if (!this.dda.hasNext()) return null;
		this.dd = this.dda.next();
		fixID(this.dd);
		return this.dd;
	}
	
	/**
	 * Only the updated child and parent row sets are rewritten; the document's own fields are left
	 * as they are.
	 */
	private void fixID(DocumentData dd) throws Exception {
		if (dd.updatedChilds != null) fixID(dd.updatedChilds);
		if (dd.updatedParents != null) fixID(dd.updatedParents);
	}

	private void fixID(RavaRavaDataData rrdd) throws Exception {
		for (RavaRavaDataData row : rrdd.getRRDDs()) {
			RavaData rd = row.get("docid");
			if (rd != null) {
				String newID = this.idMap.get(rd.getSearchValue());
				if (newID != null)
					rd.setSearchValue(newID);
			}
		}
	}

	/**
	 * Requires that read has returned a document, since the message is stored on this.dd. With a
	 * style, the last style given is the one close uses.
	 */
	public void log(String message, boolean ok, String styleOut) {

		String text = null;
		try {
			
			if (ok) this.dd.operationSuccessMessage = message;
			else this.dd.operationFailureMessage = message;
			
			if (styleOut != null) {
				if (this.results == null) this.results = new Vector();
				
				this.styleOut = styleOut;
				this.results.add(this.dd);
				
			} else {
				text = "# Doc '" + this.dd.docID + "':\n";
				text += "#    " + message + "\n";

				if (ok) {
					if (this.fwS != null) {
						this.fwS.write(text);
						this.fwS.flush();
					}
				} else {
					this.fwE.write(text);
					this.fwE.flush();
				}
			}
		} catch (Exception e) {
			System.out.print(text);
			e.printStackTrace();
		}

		// Failures are also passed to the parent's log, which reports with its own ID and line
		// fields; this class's read does not set them.
		if (!ok) super.log(message, ok, styleOut);
	}
	
	public void log(String s) {
		if (this.debug)
			System.out.println("[XmlFileIO] " + s);
	}
	
	public void close() throws Exception {

		// Output and flushing happen only after at least one log call carried an output
		// style. The files are closed in any case.
		try {
		if (this.styleOut != null) {			
			DocumentData[] dda = new DocumentData[this.results.size()];

			for (int i = 0; i < this.results.size(); i++) {
				dda[i] = (DocumentData)this.results.elementAt(i);
			}
			
			ConversionSource cs = ConversionSource.getDocumentDataInstance(dda);
			// preferRRDDOut chooses XML_2 over XML as the target format.
			ConversionParameters cp = new ConversionParameters(this.preferRRDDOut ? ConversionParameters.XML_2 : ConversionParameters.XML);
			cp.setStyleSheetName(this.styleOut);
			
			// produce separate xml results for each DocumentData object.
			cp.xmlSingleSheet = false;

			ConversionDestination cd = this.layer4.getDocumentModule().convert(this.sh, cs, cp);
			String text = cd.getData() + "";
			
			log("encoded os: " + this.os);
			// With an output stream set, the converted data is cast to RavaEncodedString and
			// written in its own encoding; otherwise its string form goes to the success writer.
			if (this.os != null) {
				log("try to write oncoded output");
				RavaEncodedString res = (RavaEncodedString)cd.getData();
				log("res.enc: " + (res != null ? res.getEncoding() : "res=null"));
				res.output(this.os);
			} else if (this.fwS != null) this.fwS.write(text);
            if (this.fwS != null) this.fwS.flush();
		}
		} finally {
			if (this.fwS != null) this.fwS.close();
			if (this.fwE != null) this.fwE.close();
			this.lnr.close(); 
		}
	}
	
	public void readHeaders() throws Exception {}

	/**
	 * The whole input is joined with "\n" line endings before conversion.
	 */
	public void readXML() throws Exception {
		StringBuffer sb = new StringBuffer();
		String line = null;

		while ((line = this.lnr.readLine()) != null) sb.append(line + "\n");
		
		ConversionSource cs = ConversionSource.getXmlInstance(sb.toString());

		// Only the local path with useEnum keeps the enumeration from the converter; the other two
		// paths convert to an array and wrap it.
		if (this.useLocal) {
			if (this.useEnum) {
				ConversionParameters cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ENUM);
				cp.setStyleSheetName(this.style);

				ConversionDestination cd = ClientConverter.convert(this.layer4, this.sh, cs, cp);

				this.dda = (Buffenum<DocumentData>)cd.getData();
			} else {
				ConversionParameters cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
				cp.setStyleSheetName(this.style);

				ConversionDestination cd = ClientConverter.convert(this.layer4, this.sh, cs, cp);

				this.dda = new Buffenum<DocumentData>("xml 2 dda", (DocumentData[])cd.getData());
			}
			
		} else {
			ConversionParameters cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
			cp.setStyleSheetName(this.style);

			ConversionDestination cd = this.layer4.getDocumentModule().convert(this.sh, cs, cp);

			this.dda = new Buffenum<DocumentData>("xml 2 dda", (DocumentData[])cd.getData());
		}
	}

	/**
	 * Copies the new document's data into the old one and, when the old one carried a tmpID,
	 * records that it now stands for the new docID.
	 */
	public void update(DocumentData ddOld, DocumentData ddNew) {
		if (ddOld != null && ddNew != null)
			ddOld.copyDocumentData(ddNew, true);
		if (ddOld != null && ddNew != null && ddOld.tmpID != null) {
			this.idMap.put(ddOld.tmpID, ddNew.docID);
		}
	}
}
