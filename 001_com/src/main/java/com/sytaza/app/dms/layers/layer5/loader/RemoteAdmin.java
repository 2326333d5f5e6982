package com.sytaza.app.dms.layers.layer5.loader;

import com.sytaza.app.dms.layers.layer5.admin.RemoteAdminApplication;
import com.sytaza.app.dms.layers.layer5.admin.gui.RemoteAdminFrame;
import com.sytaza.app.dms.layers.layer5.gui.LoginDialog2;
import com.sytaza.util.language.Messages;

public class RemoteAdmin
{
  public static void main(String[] args)
  {
    // first arg is server url
    if (args.length < 1)
    {
      System.out.println("Server url required as the first parameter!");
      System.exit(0);
    }

    RemoteAdminApplication app = null;
    UiFunctions uif = null;

    // the tool's texts: the language files shipped with the program
    try
    {
      Messages.initMessages(RemoteAdmin.class.getResource("/lang/"));
    }
    catch (Exception e)
    {
      System.err.println(e);
    }

    try
    {
      uif = new UiFunctions(null, null, new java.util.Hashtable(java.util.Map.of("server", args[0])));
      app = new RemoteAdminApplication(new LoginDialog2(uif), null);
      // the theme images the look and feel draws: the imageurl property (user or client), read as the search client reads it
      uif.setApplication(app);
      uif.readUserProperties();
    }
    catch (Exception e)
    {
      System.err.println(e);
      System.exit(0);
    }

    // app is non-null here, because a failed login exits above.
    RemoteAdminFrame raf = new RemoteAdminFrame(app, null, null);

    // The exit waits until waitAllDone returns.
    app.waitAllDone();

    System.exit(0);
  }
}
