/*
 * Starts the remote admin client: from the server URL in args[0] it builds a
 * RemoteAdminApplication around a LoginDialog2, opens a RemoteAdminFrame with two null arguments,
 * and exits after app.waitAllDone returns. A missing URL or a construction failure exits at once.
 */
package com.sytaza.app.dms.layers.layer5.loader;

import com.sytaza.app.dms.layers.layer5.admin.RemoteAdminApplication;
import com.sytaza.app.dms.layers.layer5.admin.gui.RemoteAdminFrame;
import com.sytaza.app.dms.layers.layer5.gui.LoginDialog2;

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

    try
    {
      app = new RemoteAdminApplication(new LoginDialog2(args[0]), null);
    }
    catch (Exception e)
    {
      System.err.println(e);
      System.exit(0);
    }

    RemoteAdminFrame raf = new RemoteAdminFrame(app, null, null);

    app.waitAllDone();

    System.exit(0);
  }
}
