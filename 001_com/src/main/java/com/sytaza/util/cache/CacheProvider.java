package com.sytaza.util.cache;

/**
Used to load a new entry in the Cache when a key is not available.
 */

public interface CacheProvider{
  /**
   * A null result is cached; a thrown exception is cached and rethrown until cleared.
   */
  public Object load(Object key) throws Exception;
}
