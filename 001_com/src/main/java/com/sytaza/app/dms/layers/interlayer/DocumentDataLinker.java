/*
 * Records link changes on a DocumentData. appendChildByClass adds a record set to the document's
 * updated-children collection, and appendParentByClass adds one to its updated-parents collection.
 * Each first creates the matching updated and removed collections when they are still null. The
 * Debug variants wrap those calls with console dumps of the record and of the document's links
 * before and after. main builds one document and appends two child records through the debug path.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

public class DocumentDataLinker
{
  public static void appendChildByClassDebug(DocumentData dd, RavaRavaDataData rrdd) {
    log("rrdd: " + rrdd.dump());
    log("dd links before:");
    dd.dumpLinks();
    appendChildByClass(dd, rrdd);
    log("dd links after:");
    dd.dumpLinks();
  }
  
  /**
   * Both collections are created together, so after any call here dd holds non-null updated and
   * removed child collections. A later call on the same document adds to the collection an earlier
   * call created instead of replacing it.
   */
  public static void appendChildByClass(DocumentData dd, RavaRavaDataData rrdd) {
    rrdd.toString("ClassName");
    
    if (dd.updatedChilds == null) {
      dd.updatedChilds = new RavaRavaDataData("Added Childs");
    }
    if (dd.removedChilds == null) {
      dd.removedChilds = new RavaRavaDataData("Removed Childs");
    }
    
    RavaRavaDataData updated = dd.updatedChilds;
    RavaRavaDataData removed = dd.removedChilds;
    

    updated.add(rrdd);
  }
  
  public static void appendParentByClassDebug(DocumentData dd, RavaRavaDataData rrdd) {
    log("rrdd: " + rrdd.dump());
    log("dd links before:");
    dd.dumpLinks();
    appendParentByClass(dd, rrdd);
    log("dd links after:");
    dd.dumpLinks();
  }
  
  /**
   * Mirrors appendChildByClass for the parent collections, which are created lazily in the same
   * way and filled only through updated.
   */
  public static void appendParentByClass(DocumentData dd, RavaRavaDataData rrdd) {
    rrdd.toString("ClassName");
    
    if (dd.updatedParents == null) {
      dd.updatedParents = new RavaRavaDataData("Added Parents");
    }
    if (dd.removedParents == null) {
      dd.removedParents = new RavaRavaDataData("Removed Parents");
    }
    
    RavaRavaDataData updated = dd.updatedParents;
    RavaRavaDataData removed = dd.removedParents;
    

    updated.add(rrdd);
  }
  
  private static void log(String s) {
    System.out.println("[DocumentDataLinker] " + s);
  }
  
  /**
   * Exercises the child path twice on one document. The second call finds the collections already
   * present and adds to them.
   */
  public static void main(String[] args) {
    log("starting main");
    
    DocumentData dd = new DocumentData();
    dd.docID = "ITM004351";
    
    RavaRavaDataData rrdd = new RavaRavaDataData("test data 1");
    rrdd.add(new RavaStringData("docid", "ITM004349"));
    rrdd.add(new RavaStringData("link.classname", "item relation"));
    rrdd.add(new RavaStringData("link.quantity", "1"));
    
    appendChildByClassDebug(dd, rrdd);
    
    rrdd = new RavaRavaDataData("test data 2");
    rrdd.add(new RavaStringData("docid", "ITM004350"));
    rrdd.add(new RavaStringData("link.classname", "item relation"));
    rrdd.add(new RavaStringData("link.quantity", "2"));
    
    // Here the collections built by the first call are reused.
    appendChildByClassDebug(dd, rrdd);
  }
}
