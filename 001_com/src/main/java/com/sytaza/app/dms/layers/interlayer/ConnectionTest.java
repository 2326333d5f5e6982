/*
 * Serializable probe for timing a connection: timestamps at each hop, a sequence number, an
 * optional payload and 100-byte text fields stored as zero-terminated ISO-8859-15.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

public class ConnectionTest implements Serializable {
  public byte[] testSeqName=new byte[100];
  
  public long requestedSleepTimeMillis=0,requestSendTimeMillis=0,requestReceiveTimeMillis=0,responseSendTimeMillis=0, responseReceiveTimeMillis=0;
  public int requestSequence=0;
  public byte[] dataLoad,messageFromServer=new byte[100],sessionError=new byte[100];
  public int[] missingRequests=new int[100];
  
  /**
   * Copies at most ba.length bytes; "abc" into 100 bytes ends with ba[3]=0, while 100 or more
   * bytes fill the array with no terminator.
   */
  public static void setString(byte[] ba, String s) throws Exception {
    byte[] baS=s.getBytes("iso-8859-15");
    int len=java.lang.Math.min(ba.length, baS.length);
    System.arraycopy(baS, 0, ba, 0, len);
    if (len<ba.length)
      ba[len]=0;
  }
  
  /**
   * Stops at the first zero byte or the array end, matching the truncation in setString.
   */
  public static String getString(byte[] ba) {
    int len=0;
    while (len<ba.length && ba[len]!=0)
      len++;
    return new String(ba, 0, len, java.nio.charset.Charset.forName("iso-8859-15"));
  }
}
