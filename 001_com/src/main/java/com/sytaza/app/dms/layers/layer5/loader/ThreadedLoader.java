/*
 * Runs Loader.main with the same arguments on a new thread and returns immediately.
 */
package com.sytaza.app.dms.layers.layer5.loader;

public class ThreadedLoader
{
  public static void main(final String[] args)
  {
    new Thread() { public void run() { Loader.main(args); } }.start();
  }
}
