/*
 * Contract for objects that can store, return and name a bookmark row.
 */
package com.sytaza.app.dms.layers.layer5.control.search;

import com.sytaza.util.RavaRavaDataData;

public interface Bookmarkable {
  void setBookmark( RavaRavaDataData ravaRavaDataData );
  RavaRavaDataData getBookmark();
  String getBookmarkName();

}
