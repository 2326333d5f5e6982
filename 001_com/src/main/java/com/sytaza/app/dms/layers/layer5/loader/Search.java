package com.sytaza.app.dms.layers.layer5.loader;

/**
 * Standalone search start is no longer supported.
 */

public class Search
{
  /**
   * Always prints "unsupported" and exits with status 0.
   */
  public static void main(String[] args)
  {
    System.out.println("unsupported");
    System.exit(0);
  }
}
