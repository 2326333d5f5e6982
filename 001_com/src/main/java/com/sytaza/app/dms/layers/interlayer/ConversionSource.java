/*
 * Typed input for a conversion: static factories pair a payload with a ConversionParameters type
 * code, and the private constructor keeps instances from being built any other way. An optional
 * template source can be attached. Converter reads getType and getSource to choose between local
 * and server conversion.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;

import java.io.Serializable;

public class ConversionSource implements Serializable {
  private Object data=null;
  private int type=0;
  private ConversionSource template=null;
  
  /**
   * Each factory stores its argument as given; the array is not copied, so later changes to it
   * show through.
   */
  public static ConversionSource getSearchCriteriaInstance(String[][] searchCriteria) {
    ConversionSource cs=new ConversionSource();
    cs.type=ConversionParameters.SEARCH_CRITERIA;
    cs.data=searchCriteria;
    return cs;
  }
  
  public static ConversionSource getSearchUrlInstance(String searchUrl) {
    ConversionSource cs=new ConversionSource();
    cs.type=ConversionParameters.SEARCH_URL;
    cs.data=searchUrl;
    return cs;
  }
  
  public static ConversionSource getXmlInstance(String xml) {
    ConversionSource cs=new ConversionSource();
    cs.type=ConversionParameters.XML;
    cs.data=xml;
    return cs;
  }
  
  public static ConversionSource getDocumentDataInstance(DocumentData[] dda) {
    ConversionSource cs=new ConversionSource();
    cs.type=ConversionParameters.DOCUMENT_DATA_ARRAY;
    cs.data=dda;
    return cs;
  }
  
 /**
  * Both DATA_BASE factories share one type code but store different classes: a String here and an
  * Integer in the int overload.
  */
 public static ConversionSource getDataBaseInstance(String docID) {
    ConversionSource cs=new ConversionSource();
    cs.type=ConversionParameters.DATA_BASE;
    cs.data=docID;
    return cs;
  }

 public static ConversionSource getDataBaseInstance(int docKey) {
    ConversionSource cs=new ConversionSource();
    cs.type=ConversionParameters.DATA_BASE;
    // Boxed so the int fits the Object data field.
    cs.data=new Integer(docKey);
    return cs;
  }

 public static ConversionSource getRavaDataInstance(RavaData ad) {
    ConversionSource cs=new ConversionSource();
    cs.type=ConversionParameters.AURIC_DATA;
    cs.data=ad;
    return cs;
  }

 public static ConversionSource getXml2Instance(String xml2) {
    ConversionSource cs=new ConversionSource();
    cs.type=ConversionParameters.XML_2;
    cs.data=xml2;
    return cs;
  }

 public static ConversionSource getRRDDStructureInstance(RavaRavaDataData rrdd) {
   ConversionSource cs=new ConversionSource();
   cs.type=ConversionParameters.RRDD_STRUCTURE;
   cs.data=rrdd;
   return cs;
 }

 public static ConversionSource getStoreInstance(String key) {
   ConversionSource cs=new ConversionSource();
   cs.type=ConversionParameters.STORE;
   cs.data=key;
   return cs;
 }

 /**
  * File names are tagged XML_FILE, the code that verifyType ties to String.
  */
 public static ConversionSource getFileInstance(String filename) {
   ConversionSource cs=new ConversionSource();
   cs.type=ConversionParameters.XML_FILE;
   cs.data=filename;
   return cs;
 }

  
  /**
   * Private, so type sits at 0 (NONE) only until a factory sets it.
   */
  private ConversionSource() { }
  
  public Object getSource() {
    return data;
  }

  /**
   * The template is another source and can itself carry a template.
   */
  public void setTemplate(ConversionSource template) {
    this.template=template;
  }
  
  public ConversionSource getTemplate() {
    return template;
  }
  
  public int getType() {
    return type;
  }
}
