/*
 * Serializable record for fetching one sheet of a document in a given format. The constructor
 * fills the keys, the sheet number and the command type. All reference fields start null and
 * downloaded starts false.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.dms.layers.interfaces.rmi.RMIInputStream;

import java.io.Serializable;

public class DownloadableDocument  implements Serializable
{
  public String filename;
  public RMIInputStream ris;
  public int docKey;
  public int fmtKey;
  public int sheetNumber;
  public int cmdType;
  public String error;
  public boolean downloaded;
  public String command;
  public String filter,format,converter;
  public String clientIP;
  public String[] urls;

  /**
   * Takes the format key before the document key, the reverse of the field order.
   */
  public DownloadableDocument(int fk,int dk,int sn,int ct)
  {
    fmtKey = fk;
    docKey = dk;
    sheetNumber = sn;
    cmdType = ct;
    filename = null;
    ris = null;
    error = null;
    downloaded = false;
    cmdType = ct;
    command= null;
    clientIP=null;
    urls=null;
  }

}
