/*
 * Main entry for the search client. It installs the Evo9 look and feel. It reads key=value options
 * from args[1] onward into a Hashtable and applies side effects for the keys it recognises. It
 * fills server defaults from args[0], then builds UiFunctions, a LoginDialog2 and an Application,
 * runs GDPR verification and loads the status and search modules. A failure is printed, followed
 * by a ten-second pause and an exit unless no_exit was given. Named Timer sections cover each
 * startup phase and are dumped at the end.
 */
package com.sytaza.app.dms.layers.layer5.loader;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.gui.LoginDialog2;
import com.sytaza.app.dms.layers.layer5.gui.images.ImageFactory;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaImage;
import com.sytaza.util.gui.RavaSplash;
import com.sytaza.util.language.Messages;
import com.sytaza.util.threads.Sleeper;

import java.awt.SystemTray;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.UIManager;

import solrivex.util.FreezeDetector;
import solrivex.util.Kuitti;
import solrivex.util.Log;
import solrivex.util.Timer;

/**
 * Starts the client module.
 */

public class Loader
{
  /**
   * The no_exit option clears this; while false, main skips every System.exit call and simply
   * returns.
   */
  public static boolean callSystemExitOnExit = true;
  /**
   * The no_search option clears this; while false, the search module is not loaded.
   */
  public static boolean search = true;

  public static void main(String[] args)
  {
    Timer timer = new Timer("solrivex start");

    Kuitti.init("Receipt_Client");
    Kuitti.setDebugLevel(1);
    Kuitti.enabled = true;

    Application app = null;
    Hashtable ht = new Hashtable();
    boolean splash = true;
    boolean waitAll = true;

    try
    {
      timer.start("look and feel");
      UIManager.installLookAndFeel("Evo9LookAndFeel", "com.sytaza.util.gui.lnf.Evo9LNF");
      UIManager.setLookAndFeel("com.sytaza.util.gui.lnf.Evo9LNF");
      timer.stop("look and feel");
    }
    catch (Exception e)
    {
      System.out.println("[Loader] Look and feel initialization failed");
    }

    // args[0] is the server URL, so options start at args[1]. Only arguments with '=' after at
    // least one character count; keys are trimmed and lowercased, values only trimmed, so ' Splash
    // =false' gives key 'splash' and value 'false'. Keys are checked in order, so sleep and
    // lang_url take effect before later options are read.
    if (args.length > 1)
    {
      try
      {
        for (int i=1; i<args.length; i++)
        {
          int index = args[i].indexOf("=");

          if (index > 0)
          {
            String key = args[i].substring(0, index).trim().toLowerCase();
            String value = args[i].substring(index+1).trim();

            // Seconds are multiplied by 1000, so sleep=5 pauses 5000 ms; a non-numeric value only
            // prints a stack trace.
            if (key.equals("sleep"))
            {
              try
              {
                System.out.println("Sleeping "+value+" seconds");
                Thread.sleep(Integer.parseInt(value) * 1000);
              }
              catch (Exception e) { e.printStackTrace(); }
            }
            
            if (key.equals("lang_url"))
            {
              try
              {
                Messages.initMessages(new URL(value));
              }
              catch (java.lang.Exception e) { e.printStackTrace(); }
            }

            if (key.equals("imageurl"))
            {
              timer.start("load images");
              ImageFactory.setCodebase(value);
              RavaImage.init(value);
              timer.stop("load images");
            }

            if (key.equals("splash"))
            {
              splash = DMSConstants.getBoolean(value, true);
            }

            if (key.equals("copy_dir"))
              DMSConstants.COPY_DIR = value;

            if (key.equals("menu_split_limit"))
            {
              try
              {
                RavaRavaDataData.indexSplitLimit = Double.parseDouble(value);
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
            }

            // The argument 'debug net=true' gives key 'debug net', and substring(6) drops the
            // six-character 'debug ' prefix, so debug mode is set for 'net'.
            if (key.trim().toLowerCase().startsWith("debug "))
            {
              Log.setDebugMode(key.trim().substring(6), DMSConstants.getBoolean(value, false));
            }
            if (key.trim().toLowerCase().equals("debug_level"))
            {
              try
              {
                Log.debugLevel = Integer.parseInt(value);
              }
              catch (Exception e) { e.printStackTrace(); }
            }
            if (key.trim().toLowerCase().equals("debug_path"))
              Log.debugPath = DMSConstants.getBoolean(value, false);

            if (key.trim().toLowerCase().equals("no_exit"))
              callSystemExitOnExit = false;
            if (key.trim().toLowerCase().equals("no_search"))
              search = false;

            // A value that Long.parseLong rejects skips both the detector and the system property.
            if (key.trim().toLowerCase().equals("freeze_detector"))
            {
              try
              {
                FreezeDetector.installFreezeDetector(Long.parseLong(value));
                System.setProperty("sun.awt.nopixfmt", "true");
              }
              catch (Exception e) { e.printStackTrace(); }
            }

            // put the value
            ht.put(key, value);
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    // first arg is server url
    if (args.length < 1)
    {
      // If no_exit is set, execution continues, and reading args[0] below throws inside the try
      // block; the generic handler catches it.
      System.out.println("Server url required as the first parameter!");
      if (callSystemExitOnExit)
        System.exit(0);
    }

    RavaSplash rs = null;
    try
    {
      timer.start("launch application");

      // Options win over these defaults: auricserver and server fall back to args[0], auricweb to
      // args[1] when that is not an option.
      if (ht.get("auricserver") == null)
        ht.put("auricserver", args[0]);

      if (ht.get("server") == null)
        ht.put("server", args[0]);

      // args[1] is the web URL only when it is not a key=value option.
      if (ht.get("auricweb") == null && args.length > 1 && args[1].indexOf("=") <= 0)
        ht.put("auricweb", args[1]);

      // UiFunctions receives the whole option table, including the server and web defaults filled
      // in above.
      UiFunctions uif = new UiFunctions(null, null, ht);


      timer.start("login");
      LoginDialog2 ld2 = new LoginDialog2(uif);
      timer.stop("login");
      timer.start("splash");
      // With splash=false, rs stays null, but the static setProgress call below still runs.
      if (splash)
        rs = new RavaSplash();

      timer.stop("splash");
      RavaSplash.setProgress(0, "GuiLbl_Connecting");


      timer.start("solrivex");
      app = new Application(ld2, uif, timer);
      timer.stop("solrivex");

      app.name = "Auric_Search";

      app.verifyGDPR();

      // The status module is loaded only where AWT reports system tray support.
      if (SystemTray.isSupported())
        app.load("status");

      if (search)
        app.load("search");

      if (splash)
        rs.close();

      timer.stop("launch application");
    }
    catch (ApplicationException e)
    {
      // Both handlers close the splash if it exists, pause 10000 ms, and then exit when allowed.
      System.err.println(e);
      if (rs != null)
        rs.close();
      Sleeper.sleepNoException(10000L);

      if (callSystemExitOnExit)
        System.exit(0);
    }
    catch (Exception e)
    {
      System.err.println(e);
      if (rs != null)
        rs.close();
      Sleeper.sleepNoException(10000L);

      if (callSystemExitOnExit)
        System.exit(0);
    }

    // With no_exit set, this point is also reached after a caught failure; waitAllDone then runs
    // only if the Application was constructed before the failure.
    timer.dump();

    if (app != null)
      app.waitAllDone();

    if (callSystemExitOnExit)
      System.exit(0);
  }
}
