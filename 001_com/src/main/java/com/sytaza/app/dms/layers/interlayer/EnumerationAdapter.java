/*
 * Exposes a remote enumeration as a java.util.Enumeration. A missing remote or a RemoteException
 * becomes a neutral result: false from hasMoreElements, null from nextElement and -1 from getSize,
 * and stop does nothing. A caller therefore cannot tell a remote failure from an exhausted
 * enumeration. A null element is ambiguous in the same way.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.util.threads.RMIEnumerationInterface;

import java.rmi.RemoteException;
import java.util.Enumeration;

public class EnumerationAdapter implements Enumeration
{
  private RMIEnumerationInterface enume=null;

  public EnumerationAdapter(RMIEnumerationInterface inaGroups)
  {
    enume=inaGroups;
  }

  public boolean hasMoreElements()
    {
    if (enume!=null)
    {
      try
      {
        return enume.hasMoreElements();
      }
      catch (RemoteException rme)
      {
        return false;
      }
    }
    else
    {
      return false;
    }
  }

  public Object nextElement()
  {
    if (enume!=null)
    {
      try
      {
        return enume.nextElement();
      }
      catch (RemoteException rme)
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }

  /**
   * -1 covers both the absent remote and a failed call, so it never collides with a real size such
   * as 0.
   */
  public int getSize()
  {
    if (enume!=null)
    {
      try
      {
        return enume.getSize();
      }
      catch (RemoteException rme)
      {
        return -1;
      }
    }
    else
    {
      return -1;
    }
  }

  public void stop()
  {
    if (enume!=null)
    {
      try
      {
        enume.stop();
      }
      catch (RemoteException rme)
      {
      }
    }
  }
}
