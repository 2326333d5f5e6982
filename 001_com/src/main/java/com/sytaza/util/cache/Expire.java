package com.sytaza.util.cache;

/**
An interface for cache values that might expire.
 */
public interface Expire{
  /**
   * Checked only on the locked load path; true forces a reload.
   */
  public boolean isExpired();
}
