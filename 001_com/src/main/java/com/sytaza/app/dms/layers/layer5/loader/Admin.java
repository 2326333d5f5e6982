package com.sytaza.app.dms.layers.layer5.loader;

import com.sytaza.app.dms.layers.layer5.admin.AdminApplication;
import com.sytaza.app.dms.layers.layer5.admin.gui.AdminFrame;
import com.sytaza.app.dms.layers.layer5.gui.LoginDialog2;
import com.sytaza.util.language.Messages;

/**
 * Admin client entry point: args[0] is the server URL handed to the login dialog.
 */
public class Admin
{
  public static void main(String[] args)
  {
    // first arg is server url
    if (args.length < 1)
    {
      System.out.println("Server url required as the first parameter!");
      System.exit(0);
    }

    AdminApplication app = null;
    UiFunctions uif = null;

    // the tool's texts: the language files shipped with the program
    try
    {
      Messages.initMessages(Admin.class.getResource("/lang/"));
    }
    catch (Exception e)
    {
      System.err.println(e);
    }

    try
    {
      uif = new UiFunctions(null, null, new java.util.Hashtable(java.util.Map.of("server", args[0])));
      app = new AdminApplication(new LoginDialog2(uif), null);
      // the theme images the look and feel draws: the imageurl property (user or client), read as the search client reads it
      uif.setApplication(app);
      uif.readUserProperties();
    }
    catch (Exception e)
    {
      System.err.println(e);
      System.exit(0);
    }

    // Reached only when login succeeded, because every failure above exits, so app is non-null.
    AdminFrame af = new AdminFrame(app);

    app.waitAllDone();

    System.exit(0);
  }
}
