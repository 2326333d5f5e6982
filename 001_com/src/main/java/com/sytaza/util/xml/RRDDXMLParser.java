/*
 * Reads XML written in a fixed vocabulary back into typed Rava data objects. The document element
 * becomes the root RavaRavaDataData and object elements become nested collections. integer, date,
 * boolean, decimal, list and tree elements become typed values, and any other tag becomes a
 * RavaStringData. name and value elements get no node of their own; when they close, their text
 * sets the name or search value of the enclosing node. startElement pushes a text buffer and a
 * node onto charsList and path, and endElement pops both and attaches the node to the one now on
 * top.
 */
package com.sytaza.util.xml;

import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaDateData;
import com.sytaza.util.RavaDecimalData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.RavaTreeData;
import com.sytaza.util.text.RavaReader;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RRDDXMLParser extends DefaultHandler {
    /**
     * Built for the document element itself, whatever its tag, so the root's tag name is not kept.
     * It is only created while null, so each instance parses once.
     */
    protected RavaRavaDataData rdRoot;
    protected int level = 0;
    protected ArrayList<StringBuffer> charsList;
    protected ArrayList<RavaData> path;
    /**
     * True at an element's end only if a child element closed after the last start, that is, when
     * the element has child elements.
     */
    protected boolean desc; // is this node a description node

//			  a strict parser allow per element either 
//			  	 - only desccription, so '<a>name=test<b>..</b></a>' !!!is not!!! allowed
//				 - or text only 'text..' or even not text content
    protected boolean strict=true; 

    // -------- public static helpers -----------------
    public static RavaRavaDataData parse(File fin) throws Exception {
    	String s=RavaReader.read(fin);
    	RRDDXMLParser p=new RRDDXMLParser();
    	return p.getRRDD(s);
    }

    public static RavaRavaDataData parse(String s) throws Exception {
    	RRDDXMLParser p=new RRDDXMLParser();
    	// There is no blank-input check; an empty string goes to the SAX parser as is.
    	return p.getRRDD(s);
    }

    // ------- INTERNAL FUNKTIONS ---------
    private RRDDXMLParser() {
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
		
		charsList.add(new StringBuffer());
			
		RavaData rd=null;
		try {
	    	// The document element's attributes are copied onto the root node like any other
	    	// element's.
	    	if( rdRoot==null ) {
	    		rdRoot=new RavaRavaDataData();
	    		rd=rdRoot;
	    	}
			else if( eName.equalsIgnoreCase("object") ) rd=new RavaRavaDataData();
	    	else if( eName.equalsIgnoreCase("name") ) {}
	    	else if( eName.equalsIgnoreCase("value") ) {}
	    	else if( eName.equalsIgnoreCase("integer") ) rd=new RavaIntegerData(null);
	    	else if( eName.equalsIgnoreCase("date") ) rd=new RavaDateData(null);
	    	else if( eName.equalsIgnoreCase("boolean") ) rd=new RavaBooleanData(null);
	    	else if( eName.equalsIgnoreCase("decimal") ) rd=new RavaDecimalData(null);
	    	else if( eName.equalsIgnoreCase("list") ) rd=new RavaListData((String)null);
	    	else if( eName.equalsIgnoreCase("tree") ) rd=new RavaTreeData(null);
	    	else rd=new RavaStringData(eName);

			// rd is null only for name and value elements, so their attributes are not kept.
			if( rd!=null ) {
	    		for(int i = 0; attrs != null && i < attrs.getLength(); i++) {
	    			String name=attrs.getQName(i);
	    			String value=attrs.getValue(i);

					// allow_same_name, in any case, takes effect only on object and root nodes,
					// and it is also stored as a plain attribute.
					if( RavaRavaDataData.class.isAssignableFrom(rd.getClass()) &&
						name.equalsIgnoreCase("allow_same_name") ) {
							((RavaRavaDataData)rd).setAcceptSameName(RavaBooleanData.getBoolean(value,false));
					}
	    			rd.setAttribute(name, value);
	    		}
			}
			// Pushed even when null, so that each endElement pops exactly the entry its start
			// pushed.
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
	
	    try {
			if( !desc ) {
			}
			// Example: <integer><name>n</name>5</integer> fails here, because the closed name
			// child set desc; whitespace around children passes.
			if( desc && strict && chars.trim().length()>0 ) {
				throw new Exception("mixed mode elements not allowed");
			}
			// The root is attached to nothing. For name and value, rdParent is the enclosing
			// element's node and receives the untrimmed text, so <name> a </name> keeps its
			// spaces. Text of any other element is not read. Other nodes are attached only to a
			// RavaRavaDataData parent. Example:
			// <integer><name>count</name><value>5</value></integer> inside an object yields an
			// integer node named count, with search value 5, added to that object.
			if( rd==rdRoot ) {}
			else if( eName.equalsIgnoreCase("name") ) {rdParent.setName(chars);}
			else if( eName.equalsIgnoreCase("value") ) {rdParent.setSearchValue(chars);}
			else if( eName.equalsIgnoreCase("object") ) {((RavaRavaDataData)rdParent).add(rd);}
			else if( eName.equalsIgnoreCase("tree") ) {
				// A tree inside a collection is added as an ordinary member and a tree inside a
				// tree becomes its subtree; under a parent of neither type it is not attached.
				if( RavaRavaDataData.class.isAssignableFrom(rdParent.getClass()) ) {
					((RavaRavaDataData)rdParent).add(rd);
				} else if( RavaTreeData.class.isAssignableFrom(rdParent.getClass()) ) {
					((RavaTreeData)rdParent).add((RavaTreeData)rd);
				}
			}
			else if( rdParent!=null && RavaRavaDataData.class.isAssignableFrom(rdParent.getClass()) ) {
				((RavaRavaDataData)rdParent).add(rd);
			}
			
	    }
	
		catch(Exception e) {
			e.printStackTrace();
	    	throw new SAXException("can't set value '" + chars.trim() + "' for element '" + eName + "': " + e); 
		}
		desc=true;
    }
	
    public void characters(char[] buff, int offset, int len) {
		// Appends to the innermost open element's buffer; SAX may split one text run over several
		// calls.
		charsList.get(charsList.size()-1).append(new String(buff, offset, len));
    }
	
    private void log(String s) {
		String pad="";
		for(int i=0;i<level;i++) pad +="  ";
		System.out.println("[RRDDXMLParser]"+(path!=null? path.size():0)+" "+pad+s);
    }
	
	
	// -------- TEST ---------------------
	public static void main(String[] args){
		try {	
			// args[0] is the XML file; the resulting tree is printed through its toString.
			System.out.println(""+RRDDXMLParser.parse(new File(args[0])));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}   			
}
