package com.sytaza.app.auric.xml;

import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaDateData;
import com.sytaza.util.RavaDecimalData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaTreeData;
import com.sytaza.util.xml.StyleSheet;
import com.sytaza.util.xml.XMLGenerator;

import java.util.Iterator;
import java.util.Map;

import org.xml.sax.InputSource;

/**
 * Writes a data tree in the typed format that RRDDXMLParser reads: a RavaRavaDataData becomes an
 * object element, integer, date, boolean, decimal, list and tree data their own elements, any
 * other data a string element. Each element holds a name and a value element (an object's link
 * data follows its children as "link.<name>" elements); attributes stay
 * attributes. The document element is "data" (the parser takes its root by position, not by
 * name). The result goes through the style sheet, or comes out as is without one.
 */
public class RavaDataXMLGenerator extends XMLGenerator {
	public static final String ROOT = "data";
	private RavaData rd;

	public RavaDataXMLGenerator(String styleSheetName, boolean xmlDebug, RavaData rd) {
		this(styleSheetName != null ? new StyleSheet(styleSheetName, null) : null, xmlDebug, rd);
	}

	public RavaDataXMLGenerator(StyleSheet styleSheet, boolean xmlDebug, RavaData rd) {
		super(styleSheet, xmlDebug);
		this.rd = rd;
	}

	public void parse(InputSource is) {
		start();
		write(rd, ROOT);
		stop();
	}

	/**
	 * Writes one data node and, for an object, its children.
	 */
	protected void write(RavaData data) {
		if (data != null) write(data, getElementName(data));
	}

	protected void write(RavaData data, String element) {
		open(element, data.getAttributes());
		output("name", data.getName());
		if (RavaRavaDataData.class.isAssignableFrom(data.getClass())) {
			Iterator<RavaData> children = ((RavaRavaDataData) data).iterator();
			while (children.hasNext()) {
				write(children.next());
			}
			// the link data (a relation's values) as "link.<name>", which the parser's add puts back into the link
			RavaRavaDataData link = ((RavaRavaDataData) data).getLink();
			for (int i = 0; link != null && i < link.size(); i++) {
				RavaData ld = link.get(i);
				open(getElementName(ld), ld.getAttributes());
				output("name", "link." + ld.getName());
				output("value", ld.getSearchValue());
				close(getElementName(ld));
			}
		}
		else {
			output("value", data.getSearchValue());
		}
		close(element);
	}

	private static String getElementName(RavaData data) {
		if (data instanceof RavaRavaDataData) return "object";
		if (data instanceof RavaIntegerData) return "integer";
		if (data instanceof RavaDateData) return "date";
		if (data instanceof RavaBooleanData) return "boolean";
		if (data instanceof RavaDecimalData) return "decimal";
		if (data instanceof RavaListData) return "list";
		if (data instanceof RavaTreeData) return "tree";
		return "string";
	}
}
