/*
 * A SearchField for a custom data item, identified by its label name and carrying a table name,
 * data key, column list and a change tag used in cache names. Equality depends on the name alone,
 * and fields whose format starts with VIRTUAL: are reported as virtual and never editable.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

public class CustomSearchField extends SearchField implements Serializable {
  private int typeOfData;
  private String name;
  private String tbName;
  private int dataKey;
  private Object[] columns;
  public boolean fromType=true;
  private String changed="";

  /**
   * Scalar fields and the columns reference are copied, so the clone and the original share one
   * columns array.
   */
  public CustomSearchField getClone() {
    CustomSearchField csf= new CustomSearchField(tbName, typeOfData);
    csf.name=name;
    csf.dataKey=dataKey;
    csf.columns=columns;
    csf.fromType=fromType;
    csf.changed=changed;
    copy(csf);
    return csf;
  }
  
  public String toString() {
    String ret="name='"+name+"'"+
      " key="+dataKey+
      " type="+typeOfData+
      " hidden="+hidden+
      " Default value="+defaultNewValue;
    if (columns!=null) {
      for (int i=0;i<columns.length;i++) {
        ret=ret+" col#"+i+"="+columns[i];
      }
    }
    ret=ret+" next additional";
    
    // The loop guard allows searchObjects to be null; only CustomValue entries add their toDebug
    // text.
    for (int i=0; searchObjects!=null && i<searchObjects.length;i++) {
      ret=ret+" so#"+i;
      if (searchObjects[i]!=null && CustomValue.class.isAssignableFrom(searchObjects[i].getClass())) {
        CustomValue cv = (CustomValue) searchObjects[i];
        if (cv!=null) {
          ret=ret+" cv#"+i+"="+cv.toDebug();
        }
      }
    }
    
    return ret+" add="+additional;
  }
  
  /**
   * Names decide equality; a null name on either side makes the result false, even when comparing
   * an instance with itself.
   */
  public boolean equals(Object o) {
    if (o==null)
      return false;
    if (!CustomSearchField.class.isAssignableFrom(o.getClass()))
      return false;
    CustomSearchField tmp=(CustomSearchField) o;
    if (tmp.name==null||name==null)
      return false;
    if (tmp.name.equals(name))
      return true;
    else
      return false;      
      
  }
  
  /**
   * name starts null and changed empty, so getCacheUiName equals getUiName until setChanged is
   * called.
   */
  public CustomSearchField(String tbname, int typeOfData) {
    this.typeOfData=typeOfData;
    tbName=tbname;
  }

  public int getSearchType() {
    return typeOfData;
  }

  public String getUiName() {
    return "Custom_"+name;
  }
  
  /**
   * With name "Size" and changed "v2" this gives Custom_Size_v2; an empty or null change tag falls
   * back to Custom_Size.
   */
  public String getCacheUiName() {
    if (changed!=null && changed.length()>0)
      return "Custom_"+name+"_"+changed;
    return "Custom_"+name;
  }

  
  public String getLabel() {
    return name;
  }
  
  public void setLabel(String name) {
    this.name=name;
  }

  
  public String getTBName() {
    return tbName;
  }
  
  public void setTBName(String tbName) {
    this.tbName=tbName;
  }
  
  public void setColumns(Object[] obj) {
    columns=obj;
  }
  
  public Object[] getColumns() {
    return columns;
  }
  
  public void setDataKey(int dataKey) {
    this.dataKey=dataKey;
  }
  
  public int getDataKey() {
    return dataKey;
  }

  public void setChanged(String changed) {
    this.changed=changed;
  }
  
  public String toDebug() {
    StringBuffer ret=new StringBuffer();
    ret.append("Type: Custom, ");
    ret.append("Name: "+name+", ");
    ret.append("TBName: "+tbName+", ");
    ret.append("Data key: "+dataKey+", ");
    ret.append("Default values new/search: "+defaultNewValue+"/"+defaultSearchValue+", ");
    return ret.toString();
  }
  
  /**
   * format comes from SearchField; a null format means not virtual.
   */
  public boolean isVirtual() {
    return format!=null && format.startsWith("VIRTUAL:");
  }
  
  public boolean isCustom() {
    return true;
  }
  
  /**
   * A virtual field is never editable, whatever the superclass decides.
   */
  public boolean isEditable() {
    return !isVirtual() && super.isEditable();
  }
  
  public boolean isEditable(int event) {
    return !isVirtual() && super.isEditable(event);
  }
}
