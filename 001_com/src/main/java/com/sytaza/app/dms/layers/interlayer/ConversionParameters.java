/*
 * Carries the settings for one conversion request: the output type, stylesheet, script and
 * template names, fill switches that decide which parts of a document are included, headers,
 * variables and XSL variables. The type constants shared by ConversionSource and
 * ConversionDestination live here, and verifyType checks that a payload has the Java class each
 * type expects. Converter reads the output type and stylesheet name to decide whether it can
 * convert locally, and otherwise passes the whole object on to the document module.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.language.NonStaticMessages;
import com.sytaza.util.text.RavaEncodedString;

import java.io.Serializable;
import java.util.Hashtable;

import solrivex.util.Kuitti;
import solrivex.util.agency.Agent;
import solrivex.util.buffenum.Buffenum;

public class ConversionParameters implements Serializable {
  /**
   * Type codes for sources and destinations; each one is also an index into DATA_NAMES.
   */
  public final static int NONE=0;
  public final static int SEARCH_CRITERIA          = 1;
  public final static int SEARCH_URL               = 2;
  public final static int XML                      = 3;
  public final static int DOCUMENT_DATA_ARRAY      = 4;
  public final static int DATA_BASE                = 5;
  public final static int AURIC_DATA               = 6;
  public final static int XML_2                    = 7;
  public final static int RAVA_DATA_BOOKMARK       = 8;
  public final static int RRDD_STRUCTURE           = 9;
  public final static int FILE_GENERATOR           =10;
  public final static int STORE                    =11;
  public final static int XML_FILE                 =12;
  public final static int DOCUMENT_DATA_ENUM       =13;

  /**
   * Readable names in type-code order, looked up by getFormatString; the 14 entries must stay
   * aligned with the constants 0 to 13.
   */
  private static final String[] DATA_NAMES = {
    "none", "search criteria", "search url", "xml", "document data array",
    "database", "auric data rrdd", "xml 2", "bookmark rrdd",
    "structure rrdd", "file generator", "temporal memory store", 
      "xml file",
    "document data enumeration"
  };

  /**
   * All null until set; Converter only tries a local conversion when the stylesheet name is null.
   */
  private String 
    styleSheet=null,
    scriptName=null,
    templateName=null;
  private int outputType=NONE;
  private boolean fill=false;
  private boolean fillKeys=false;
  /**
   * Links are filled in both directions by default, while fill and fillKeys start off.
   */
  private boolean fillParentLinks=true, fillChildLinks=true;
  public boolean
    asNew=false; 
  public boolean fillMeta=true,
    fillFolders=true,
    fillLocations=true;
  public boolean fillSessionInfo=true;
  /**
   * Stays -1 until setEvent is called.
   */
  private int event=-1;
  private RavaRavaDataData headers=null;
  private RavaRavaDataData variables=null;
  private String key=null;
  private boolean debug=false;
  
  /**
   * Remove empty XMLFields when converting to xml
   */
  public boolean removeEmptyValues=true;
  public boolean xmlSingleSheet=true;
  public boolean separateSheet=true;
  
  /**
   * Client info source format.
   */
  public int sourceFormat;
  
  public boolean customAsLabel=false;
  
  /**
   * if XMLField not found in rrdd, use defaults from format factory
   */
  public boolean useDefaultsIfNotFound=false;
  
  public boolean useLinkDelta=false;
  
  /**
   * Created lazily by addVariable, so it is null until the first variable is added.
   */
  public Hashtable xslVariables;
  
  /**
   * Transient, so these are not sent along when the parameters are serialized.
   */
  public transient Agent agent;
  public transient NonStaticMessages messages;
  public boolean findCustomDefinitions=false;
  
  /**
   * If extraDD!=null this is a xsl-conversion for just this document data.
   */
  public DocumentData extraDD;
  
  public boolean fillStatusHistory=false;
  public Kuitti kuitti;
  public String relationView=null;
  public boolean fillVirtual=true;
  public boolean oldXml=true; //If true, use old xml-export, false use new conversion.
  
  public boolean staticTranslate=false;
  
  /**
   * Only the output type is set here; every other setting keeps its field default until changed.
   */
  public ConversionParameters(int outputType) {
    super();
    this.outputType = outputType;
  }
  
  /**
   * Matches the payload's class against the type with isAssignableFrom, so subclasses pass.
   * Several types share a class: XML and XML_2 need RavaEncodedString, RAVA_DATA_BOOKMARK and
   * RRDD_STRUCTURE need RavaRavaDataData, and SEARCH_URL, STORE and XML_FILE need String.
   */
  public static boolean verifyType(Object data, int type) {
    // Null data makes getClass throw; the exception is swallowed and the method falls through to
    // report an error and return false.
    try {
      if (type==SEARCH_CRITERIA)
        return String[][].class.isAssignableFrom(data.getClass());
      else if (type==SEARCH_URL)
        return String.class.isAssignableFrom(data.getClass());
      else if (type==XML)
        return RavaEncodedString.class.isAssignableFrom(data.getClass());
      else if (type==DOCUMENT_DATA_ARRAY)
        return DocumentData[].class.isAssignableFrom(data.getClass());
      else if (type==DATA_BASE)
        return Integer.class.isAssignableFrom(data.getClass());
      else if (type==AURIC_DATA)
        return RavaData.class.isAssignableFrom(data.getClass());
      else if (type==XML_2)
        return RavaEncodedString.class.isAssignableFrom(data.getClass());
      else if (type==RAVA_DATA_BOOKMARK)
        return RavaRavaDataData.class.isAssignableFrom(data.getClass());
      else if (type==RRDD_STRUCTURE)
        return RavaRavaDataData.class.isAssignableFrom(data.getClass());
      else if (type==FILE_GENERATOR)
        return FileHandle.class.isAssignableFrom(data.getClass());
      else if (type==STORE)
        return String.class.isAssignableFrom(data.getClass());
      else if (type==XML_FILE)
        return String.class.isAssignableFrom(data.getClass());
      else if (type==DOCUMENT_DATA_ENUM)
        return Buffenum.class.isAssignableFrom(data.getClass());
    } catch (Exception e) {}     
    // Reached for null data, for NONE or for any unknown type code, each of which is rejected
    // after printing the type and class.
    if (data!=null)
      System.out.println("Verify conversion destination error "+type+"!="+data.getClass());
    else
      System.out.println("Verify conversion destination error "+type+"!=null");
    return false;
  }

  public int getOutputType() {
    return outputType;
  }
  
  public void setEvent(int event) {
    this.event=event;
  }
  
  public int getEvent() {
    return event;
  }
  
  public void setStyleSheetName(String styleSheet) {
    this.styleSheet=styleSheet;
  }
  
  public String getStyleSheetName() {
    return styleSheet;
  }

  public void setFill(boolean fill) {
    this.fill=fill;
  }

  public boolean getFill() {
    return fill;
  }

  public void setFillKeys(boolean fillKeys) {
    this.fillKeys=fillKeys;
  }

  public boolean getFillKeys() {
    return fillKeys;
  }

  /**
   * Sets parent and child link filling to the same value.
   */
  public void setFillLinks(boolean fillLinks) {
    this.setFillLinks(fillLinks,fillLinks);
  }

  public void setFillLinks(boolean parents, boolean childs) {
    this.fillParentLinks=parents;
    this.fillChildLinks=childs;
  }

  public boolean getFillParentLinks() {
    return fillParentLinks;
  }

  public boolean getFillChildLinks() {
    return fillChildLinks;
  }

  public void setDebug(boolean debug) {
    this.debug=debug;
  }

  public boolean getDebug() {
    return debug;
  }

  public void setScriptName(String scriptName) {
    this.scriptName = scriptName;
  }
  
  public String getScriptName() {
    return scriptName;
  }

  public void setTemplateName(String templateName) {
    this.templateName = templateName;
  }
  
  public String getTemplateName() {
    return templateName;
  }
  
  public void setHeaders(RavaRavaDataData headers) {
    this.headers = headers;
  }
  
  public RavaRavaDataData getHeaders() {
    return headers;
  }
  
  public void setVariables(RavaRavaDataData variables) {
    this.variables= variables;
  }
  
  public RavaRavaDataData getVariables() {
    return variables;
  }
  
  public void setKey(String key) {
    this.key=key;
  }
  
  public String getKey() {
    return key;
  }
  
  /**
   * Hashtable rejects a null key or value with NullPointerException.
   */
  public void addVariable(String key, String value) {
   if (xslVariables==null) 
     xslVariables=new Hashtable();
   xslVariables.put(key, value);
  }

  /**
   * getFormatString(11) gives "temporal memory store"; negative or past-the-end codes, such as 14,
   * give "unsupported".
   */
  public String getFormatString(int i) {
    if (i < 0 || i >= DATA_NAMES.length) return "unsupported";
    return DATA_NAMES[i];
  }
}
