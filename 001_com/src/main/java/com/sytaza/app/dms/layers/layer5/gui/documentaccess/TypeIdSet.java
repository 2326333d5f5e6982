/*
 * Keeps a list of id arrays, each stored under the type key of a TypeDef; getIds searches linearly
 * and returns the first array whose key matches, or null when none does.
 */
package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.layers.layer5.control.documentaccess.TypeDef;

import java.util.Vector;

public class TypeIdSet{
  private Vector tiRecords = new Vector(10,2);

  class TIRecord{
    int typeKey;
    String[] idSet;
  }

  TypeIdSet(){}

  /**
   * Never replaces an earlier entry: a second add for the same type key is appended, and getIds
   * keeps returning the first one. Always returns true.
   */
  boolean add( TypeDef type, String[] idSet ){
    TIRecord tir = new TIRecord();
    tir.idSet = idSet;
    tir.typeKey = type.getTypeKey();
    tiRecords.addElement( tir );
    return true;
  }

  String[] getIds( TypeDef type ){
    for( int i=0; i < tiRecords.size(); i++ ){
      TIRecord tir = (TIRecord)tiRecords.elementAt(i);
      if( tir.typeKey == type.getTypeKey() ){
        return tir.idSet;
      }
    }
    return null;
  }

  public void clear(){
    tiRecords.clear();
  }
}
