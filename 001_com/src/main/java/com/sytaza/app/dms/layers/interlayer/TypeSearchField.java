/*
 * Search field for one type criterion. Its key indexes the DMSConstants search-name and data-type
 * tables, and an explicit UI name overrides the table name.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.dms.DMSConstants;

import java.io.Serializable;

public class TypeSearchField extends BasicSearchField implements Serializable
{
  private int criteriaKey;
  private String uiName;
  private boolean explicitPermission = false;
  public boolean is_abstract = false;
  public boolean is_relation = false; // set for relation types
  public boolean event_new = false;
  
  public TypeSearchField(int criteriaKey)
  {
    // Fields are mandatory unless stated otherwise.
    this(criteriaKey, true);
  }
  
  public TypeSearchField(int criteriaKey, boolean mandatory)
  {
    super(criteriaKey, mandatory);
    // Keys outside the SEARCH_GUI_NAME range, such as -5 or the table length, are stored as 0. The
    // superclass still receives the unclamped value.
    if (criteriaKey < 0 || criteriaKey >= DMSConstants.SEARCH_GUI_NAME.length) criteriaKey = 0;
    this.criteriaKey = criteriaKey;
  }

  public int getSearchType()
  {
    // Indexes SEARCH_TYPE_OF_DATA with the clamped key.
    return DMSConstants.SEARCH_TYPE_OF_DATA[criteriaKey];
  }
  
  public void setUiName(String name) {
    this.uiName = name;
  }
  
  /**
   * A name set through setUiName wins; otherwise the table name for the criterion is used.
   * getUiName, getLabel and getTBName return the same result.
   */
  public String getCacheUiName()
  {
    if (uiName != null) return uiName;
    return DMSConstants.SEARCH_GUI_NAME[criteriaKey];
  }
  
  public String getUiName()
  {
    if (uiName != null) return uiName;
    return DMSConstants.SEARCH_GUI_NAME[criteriaKey];
  }

  public void setExplicitPermission(boolean b)
  {
    explicitPermission = b;
  }
  
  public boolean getExplicitPermission()
  {
    return explicitPermission;
  }
  
  public String getLabel() {
    return getUiName();
  }
  
  public String getTBName() {
      return getUiName();
    }

}
