package com.sytaza.util.cache;

/**
This interface is only used if the cache value itself needs to be cloned before delivering it to the user. Keys are not
cloned.
 */

public interface CacheCloneable{
    /**
     * Called on every cache hit.
     */
    public Object cacheClone() throws Exception;
}
