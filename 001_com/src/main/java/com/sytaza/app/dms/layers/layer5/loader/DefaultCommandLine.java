/*
 * An Application subclass that only passes its LoginHandler to the Application constructor and
 * prints no application info.
 */
package com.sytaza.app.dms.layers.layer5.loader;

import com.sytaza.app.dms.layers.layer5.control.LoginHandler;
import com.sytaza.app.dms.layers.layer5.gui.search.DefaultSearchFrame;

public class DefaultCommandLine extends Application
{
  private DefaultSearchFrame dsf;

  @Override
  public void printApplicationInfo()
  {
  }

  public DefaultCommandLine(LoginHandler login) throws ApplicationException
  {
    super(login);
  }
}
