/*
 * Turns arbitrary XML into a tree of RavaRavaDataData nodes, one per element, all held under an
 * unnamed wrapper node. Each static parse method builds a new handler and runs a SAX parse over
 * it. The callbacks share two stacks: charsList holds the text of each open element and path holds
 * its node. startElement pushes onto both and endElement pops both in matching order. When an
 * element closes, its trimmed non-blank text becomes a child named "value", and the node is
 * attached to the node now on top of path.
 */
package com.sytaza.util.xml;

import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.text.RavaReader;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AnyXML2RRDDParser extends DefaultHandler {
    /**
     * Created at the first element and pushed on path once, but never popped, so the document
     * element ends up as its child. It is only created while null, so each instance serves a
     * single parse.
     */
    protected RavaRavaDataData rdRoot;
    protected int level = 0;
    protected ArrayList<StringBuffer> charsList;
    protected ArrayList<RavaData> path;
    /**
     * startElement sets it false and endElement sets it true, so at an element's end it is true
     * only when a child element closed after the last start, that is, when the element has child
     * elements.
     */
    protected boolean desc; // is this node a description node

//			  a strict parser allow per element either 
//			  	 - only desccription, so '<a>name=test<b>..</b></a>' !!!is not!!! allowed
//				 - or text only 'text..' or even not text content
    protected boolean strict=true; 

    // -------- public static helpers -----------------
    public static RavaRavaDataData parse(File fin) throws Exception {
    	String s=RavaReader.read(fin);
    	AnyXML2RRDDParser p=new AnyXML2RRDDParser();
    	return p.getRRDD(s);
    }

    public static RavaRavaDataData parse(InputStream is) throws Exception {
    	AnyXML2RRDDParser p=new AnyXML2RRDDParser();
    	return p.getRavaDataFromSource(new InputSource(is));
    }

    public static RavaRavaDataData parse(String s) throws Exception {
    	AnyXML2RRDDParser p=new AnyXML2RRDDParser();
    	// Null or blank input returns null without parsing; the File and InputStream variants have
    	// no such check.
    	if( s==null || s.trim().length()==0 ) return null;
    	return p.getRRDD(s);
    }

    // ------- INTERNAL FUNKTIONS ---------
    private AnyXML2RRDDParser() {
    }

    private RavaRavaDataData getRRDD(String s) throws Exception {
    	StringReader sr=new StringReader(s);
    	return getRavaDataFromSource(new InputSource(sr));
    }
		
    private RavaRavaDataData getRavaDataFromSource(InputSource is) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(is, this);
	    return rdRoot;
    }
 
	// -------- extention from DefaultHandler ----------------
    public void startDocument() throws SAXException {
		charsList = new ArrayList<StringBuffer>();
		path = new ArrayList<RavaData>();
    }
    
    public void endDocument() throws SAXException {
		charsList = null;
    }
	
    public void startElement(String namespaceURI, String sName, String qName, 
                         Attributes attrs) throws SAXException
    {
		String eName = sName != null && sName.length()>0  ? sName : qName;
		
		// One buffer per open element, so text is credited to the innermost element; SAX may split
		// one text run over several characters calls, which all append here.
		charsList.add(new StringBuffer());
			
		RavaData rd=null;
		try {
	    	if( rdRoot==null ) {
	    		rdRoot=new RavaRavaDataData();
	    		rd=rdRoot;
				path.add(rd);
	    	}
			// Every element, the first one included, gets its own node; the wrapper was only
			// pushed in addition to it.
			rd=new RavaRavaDataData(eName);
			log("eName: '"+eName+"'");

			if( rd!=null ) {
	    		for(int i = 0; attrs != null && i < attrs.getLength(); i++) {
	    			String name=attrs.getQName(i);
	    			String value=attrs.getValue(i);

					// allow_same_name, in any case, is read as a boolean with false as the default
					// argument, and it is still stored as a plain attribute below.
					if( RavaRavaDataData.class.isAssignableFrom(rd.getClass()) &&
						name.equalsIgnoreCase("allow_same_name") ) {
							((RavaRavaDataData)rd).setAcceptSameName(RavaBooleanData.getBoolean(value,false));
					}
	    			rd.setAttribute(name, value);
	    		}
			}
			path.add(rd);
		} 
		catch(Exception e) {
		    throw new SAXException("can't parse element '" + eName + "': " + e); 
		}
		level++;
		desc=false;
	}
	
    public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
    	level--;
		String eName = sName != null && sName.length()>0  ? sName : qName;
	
		String chars=charsList.remove(charsList.size()-1).toString();
		RavaData rd=path.remove(path.size()-1);
		RavaData rdParent=path.size()>0 ? path.get(path.size()-1) : null;
	
		log("rd: "+rd);
		log("rdParent: "+rdParent);
		
	    try {
			if( !desc ) {
			}
			// Example: in <a>x<b/></a>, closing b sets desc, so at a's end the text "x" makes the
			// parse fail; whitespace between children passes because of the trim.
			if( desc && strict && chars.trim().length()>0 ) {
				throw new Exception("mixed mode elements not allowed");
			}
			// Example: <a id="1"> hi </a> gives node a with attribute id=1 and a child value="hi".
			if( chars.trim().length()>0 ) {
				((RavaRavaDataData)rd).add(new RavaStringData("value",chars.trim()));
			}
			
			// The wrapper stays at the bottom of path, so even the document element finds a parent
			// here.
			if( rdParent!=null ) ((RavaRavaDataData)rdParent).add(rd);
	    }
	
		catch(Exception e) {
			e.printStackTrace();
	    	throw new SAXException("can't set value '" + chars.trim() + "' for element '" + eName + "': " + e); 
		}
		desc=true;
    }
	
    public void characters(char[] buff, int offset, int len) {
		charsList.get(charsList.size()-1).append(new String(buff, offset, len));
    }
	
    /**
     * Writes to standard output, prefixed with the path depth and indented two spaces per nesting
     * level; each element start and end logs through it.
     */
    private void log(String s) {
		String pad="";
		for(int i=0;i<level;i++) pad +="  ";
		System.out.println("[AnyXML2RRDDParser]"+(path!=null? path.size():0)+" "+pad+s);
    }
	
	
	// -------- TEST ---------------------
	public static void main(String[] args){
		try {	
			// Expects the XML file path in args[0] and prints the tree's dump.
			System.out.println(""+AnyXML2RRDDParser.parse(new File(args[0])).dump());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}   			
}
