/*
 * Serializable record of one sheet's number and location path, and its volume type, path and
 * credentials.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

public class DocumentSheet implements Serializable
{
  public int sheetNo;
  public String locPath;
  public int volTypeKey;
  public String volPath;
  public String volUserID;
  public String volPassword;
}
