/*
 * Prints JVM heap figures and asks the runtime to collect garbage and run finalizers. Each message
 * is printed with a "[MemoryCleaner]" tag.
 */
package com.sytaza.util.log;

public class MemoryCleaner {
  public static void dumpMem()
  {
    Runtime run = Runtime.getRuntime();

    long free = run.freeMemory();
    long all = run.totalMemory();

    // Used memory is total minus free, divided by 1024 and truncated. Total 2048 KB with 512 KB
    // free prints 1536.
    log("Memory usage "+(int)((all-free)/1024)+" (KB) / "+(int)(all/1024)+" (KB) (Free: "+(int)(free/1024)+" (KB))");
  }

  public static void clean()
  {
    Runtime run = Runtime.getRuntime();
    log("Forcing clean...");
    run.gc();
    log("Running finalizers");
    run.runFinalization();
  }

  private static void log(String message) {
    System.out.println("[MemoryCleaner] "+message);
  }
}
