package com.sytaza.util.cache;

/**
Notified when the cache is cleared.
@see Cache#addCacheListener
 */

public interface CacheListener{
 /**
  * Called after all groups are emptied, possibly on a separate thread.
  */
 public void clearCache();
}
