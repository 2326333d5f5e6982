/*
 * Starts the folder manager client. It installs the Evo9 look and feel and collects every
 * key=value argument into a Hashtable for UiFunctions, applying lang_url, imageurl and splash
 * along the way. It then builds an Application with a LoginDialog2, loads the status and
 * folder_manager modules, and closes the splash after a three-second pause. Any startup exception
 * is printed and the process exits after ten seconds; otherwise it exits when app.waitAllDone
 * returns.
 */
package com.sytaza.app.dms.layers.layer5.loader;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.gui.LoginDialog2;
import com.sytaza.app.dms.layers.layer5.gui.images.ImageFactory;
import com.sytaza.util.gui.RavaImage;
import com.sytaza.util.gui.RavaSplash;
import com.sytaza.util.language.Messages;
import com.sytaza.util.threads.Sleeper;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.UIManager;

import solrivex.util.Timer;

/**
 * This loads the folder manager program.
 */

public class Loader2
{
  public static void main(String[] args)
  {
    Timer timer = new Timer("loader start");

    Application app = null;
    Hashtable ht = new Hashtable();
    boolean splash = true;

    try
    {
      UIManager.installLookAndFeel("Evo9LookAndFeel", "com.sytaza.util.gui.lnf.Evo9LNF");
      UIManager.setLookAndFeel("com.sytaza.util.gui.lnf.Evo9LNF");
    }
    catch (Exception e)
    {
      System.out.println("[Loader2] Look and feel initialization failed");
    }

    // Unlike Loader, parsing starts at args[0] and runs whenever there is at least one
    // argument.
    if (args.length > 0)
    {
      try
      {
        for (int i=0; i<args.length; i++)
        {
          int index = args[i].indexOf("=");

          // Arguments with no '=' or with '=' first are skipped. Keys are trimmed and lowercased
          // and values trimmed, as in Loader.
          if (index > 0)
          {
            String key = args[i].substring(0, index).trim().toLowerCase();
            String value = args[i].substring(index+1).trim();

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
              ImageFactory.setCodebase(value);
              RavaImage.init(value);
            }

            // Only these three keys have side effects here; every accepted key, these included,
            // still goes into the table.
            if (key.equals("splash"))
              splash = DMSConstants.getBoolean(value, true);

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

    try
    {
      UiFunctions uif = new UiFunctions(null, null, ht);
      RavaSplash rs = null;

      if (splash)
        rs = new RavaSplash();

      RavaSplash.setProgress(0, "GuiLbl_Connecting");

      app = new Application(new LoginDialog2(uif), uif, timer);
      app.name = "Auric_FolderManager";

      // Unlike Loader, status is loaded without a system tray check and without a GDPR
      // verification call.
      app.load("status");
      app.load("folder_manager");

      // The fixed 3000 ms pause runs whether or not a splash window is shown.
      Sleeper.sleepNoException(3000L);

      if (splash)
         rs.close();
    }
    catch (Exception e)
    {
      // rs is scoped to the try block and is not closed here; this path ends with System.exit
      // after the 10000 ms pause.
      System.err.println(e);
      Sleeper.sleepNoException(10000L);
      System.exit(0);
    }

    timer.dump();

    if (app != null)
      app.waitAllDone();

    System.exit(0);
  }
}
