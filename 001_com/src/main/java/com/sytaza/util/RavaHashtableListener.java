/*
 * Callbacks for an entry: poked on access or tick, removed once when the entry dies.
 */
package com.sytaza.util;

public interface RavaHashtableListener {
  public void poked();
  public void removed();
}
