/*
 * Starts the admin client: it requires a server URL as args[0], builds an AdminApplication around
 * a LoginDialog2 for that URL, opens an AdminFrame on it, and exits the JVM once app.waitAllDone
 * returns.
 */
package com.sytaza.app.dms.layers.layer5.loader;

import com.sytaza.app.dms.layers.layer5.admin.AdminApplication;
import com.sytaza.app.dms.layers.layer5.admin.gui.AdminFrame;
import com.sytaza.app.dms.layers.layer5.gui.LoginDialog2;

public class Admin
{
  public static void main(String[] args)
  {
    // first arg is server url
    if (args.length < 1)
    {
      System.out.println("Server url required as the first parameter!");
      // Exits before args[0] is read below.
      System.exit(0);
    }

    AdminApplication app = null;

    try
    {
      app = new AdminApplication(new LoginDialog2(args[0]), null);
    }
    catch (Exception e)
    {
      System.err.println(e);
      System.exit(0);
    }

    AdminFrame af = new AdminFrame(app);

    app.waitAllDone();

    System.exit(0);
  }
}
