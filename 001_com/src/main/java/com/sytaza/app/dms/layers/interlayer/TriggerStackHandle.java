/*
 * Identifies a trigger stack by a sequence number, which alone decides equality and hashing. The
 * no-argument constructor draws a new 100-int key under a static lock and takes the number from
 * it. The int constructor sets the number directly and has no key.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

public class TriggerStackHandle implements Serializable
{
  protected int[] key;
  protected int mySeq;
  private static int sequence = 0;
  
  public TriggerStackHandle(int seq)
  {
    this.mySeq = seq;
    key = null;
  }
  
  public TriggerStackHandle()
  {
    setKey();
  }
  
  private synchronized void setKey()
  {
    key = getKey();
    // mySeq = key[2] = sequence+1, so generated handles are numbered 2, 3, 4 and so on.
    mySeq = key[2];
  }
  
  private static synchronized int[] getKey()
  {
    sequence++;
    int[] key = new int[100];
    for (int i=0; i<100; i++)
    {
      // In each group of three, the first two positions get random values in 0..255 and the third
      // gets sequence+i-1. For the first handle (sequence 1), key[2] is 2 and key[5] is 5.
      if ((i%3) == 0) key[i] = ((int)(Math.random() * 256)) % 256;
      if ((i%3) == 1) key[i] = ((int)(Math.random() * 256)) % 256;
      if ((i%3) == 2) key[i] = sequence+i-1;
    }
    return key;
  }
  
  public boolean equals(Object o)
  {
    if (o == null) return false;
    if (o.getClass() != TriggerStackHandle.class) return false;
    try
    {
      // Only the sequence numbers are compared, so new TriggerStackHandle(2) equals the first
      // generated handle even though its key is null.
      int x = ((TriggerStackHandle)o).hashCode();
      if (x != hashCode()) return false;
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
  
  public int hashCode()
  {
    return mySeq;
  }
  
  public String toString()
  {
    return "TriggerStackHandle#"+hashCode();
  }
}
