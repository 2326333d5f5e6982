package com.sytaza.app.auric.xml;

import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.xml.StyleSheet;

import org.xml.sax.InputSource;

/**
 * Writes documents in the typed data format: the root holds the session information (when set)
 * and one object per document, built by DocumentData.getRavaData.
 */
public class DocumentXMLGenerator extends RavaDataXMLGenerator {
	private Layer4 layer4;
	private SessionHandle sh;
	private DocumentData[] dds;
	private String name;
	public boolean joinSheets = false;
	/**
	 * Leaves the documents' links out.
	 */
	public boolean ignoreLinks = true;
	/**
	 * Adds the documents' relations (DocumentData.getRavaData addRelations).
	 */
	public boolean loadRelations = false;
	public boolean findCustomDefinitions = false;
	public String relationView;

	public DocumentXMLGenerator(StyleSheet styleSheet, boolean xmlDebug, Layer4 layer4, SessionHandle sh, DocumentData dd, String name) {
		this(styleSheet, xmlDebug, layer4, sh, new DocumentData[] {dd}, name);
	}

	public DocumentXMLGenerator(StyleSheet styleSheet, boolean xmlDebug, Layer4 layer4, SessionHandle sh, DocumentData[] dds, String name) {
		super(styleSheet, xmlDebug, null);
		this.layer4 = layer4;
		this.sh = sh;
		this.dds = dds;
		this.name = (name == null || name.length() == 0) ? "documents" : name;
	}

	public void parse(InputSource is) {
		start();
		open(ROOT);
		output("name", name);
		parseSessionInfo();
		for (int i = 0; dds != null && i < dds.length; i++) {
			if (dds[i] == null) continue;
			RavaRavaDataData rrdd = dds[i].getRavaData(false, loadRelations && !ignoreLinks);
			if (ignoreLinks) rrdd.remove("links");
			write(rrdd);
		}
		close(ROOT);
		stop();
	}
}
