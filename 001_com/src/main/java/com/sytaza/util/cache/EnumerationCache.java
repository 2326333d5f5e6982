/*
 * Snapshots an enumeration's elements at construction, so getEnumeration can replay them any
 * number of times.
 */
package com.sytaza.util.cache;

import java.util.Enumeration;
import java.util.Vector;

public class EnumerationCache{
  private Vector  v = new Vector();
  public EnumerationCache(Enumeration e){
      while(e.hasMoreElements()){
	  v.add(e.nextElement());
      }
  }
  public Enumeration getEnumeration(){
      return v.elements();
  }
}
