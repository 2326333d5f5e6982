/*
 * Attaches the search UI to a shared Application. The constructor registers itself as app.search.
 * On a cancelled login it runs legacy ODMA unless the import tool is enabled, then throws.
 * Otherwise it creates the messages controller, checks configuration, builds the MainFrame and
 * starts the client import tool and legacy ODMA. After that, minimize, restore and
 * newDefaultSearchFrame work on the frames held in app.uif and app.mainFrame.
 */
package com.sytaza.app.dms.layers.layer5.loader;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.clientimporttool.ClientImportTool;
import com.sytaza.app.dms.layers.interfaces.rmi.PropertyModule;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.gui.messages.SwingMessagesFactory;
import com.sytaza.app.dms.layers.layer5.gui.search.MainFrame;
import com.sytaza.app.dms.odmaserver.AuricODMACommunication;
import com.sytaza.app.dms.odmaserver.ODMAAction;

import javax.swing.JFrame;

public class DefaultSearch
{
  private Application app;

  public MainFrame getDefaultSearchFrame()
  {
    return app.mainFrame;
  }

  public void minimize()
  {
    // Does nothing when uif currently has no frame.
    if (app.uif.getFrame() != null)
      app.uif.getFrame().setState(JFrame.ICONIFIED);
  }

  public void restore()
  {
    if (app.uif.getFrame() != null)
    {
      app.uif.getFrame().setState(JFrame.NORMAL);
      app.uif.getFrame().toFront();
    }
  }

  /**
   * If the MainFrame constructor throws, app.mainFrame keeps its old value; a failure in
   * updateContainer leaves the new frame already assigned. Errors are only printed.
   */
  public void newDefaultSearchFrame(boolean odmaButtons, ODMAAction odmaAction)
  {
    try
    {
      app.mainFrame = new MainFrame(app, odmaButtons, odmaAction, app.uif.getPanel(null, true));
      app.mainFrame.updateContainer();
      if (app.mainFrame.getFrame() != null)
        app.mainFrame.getFrame().toFront();
    }
    catch (Exception exp)
    {
      exp.printStackTrace();
    }
  }

  public DefaultSearch(Application app) throws ApplicationException
  {
    this.app = app;
    // This is set before the login check, so app.search stays set even when the constructor then
    // throws.
    app.search = this;

    if (!app.loginOk)
    {
      // Legacy ODMA runs for a cancelled login only when the import tool is off; the exception is
      // thrown in both cases.
      if (!isClientImportToolEnabled())
      {
        new AuricODMACommunication(app);
        app.waitAllDone();
      }
      throw new ApplicationException("User login cancelled");
    }

    try
    {
      app.messages = new MessagesController(app, new SwingMessagesFactory(app));

      // check and do all configuration related stuff
      app.checkConfiguration();
      // This runs after checkConfiguration, and the import tool check below runs after the frame
      // exists.
      app.mainFrame = new MainFrame(app, false, null, null);

      // check the client import tool settings after everything else is loaded
      if (isClientImportToolEnabled())
      {
        System.out.println("Start client import tool");
        new ClientImportTool(app);
      }

      // handle imports using old format
      System.out.println("Start legacy ODMA");
      new AuricODMACommunication(app);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new ApplicationException(e.toString());
    }
  }

  /**
   * Reads the ClientImportToolEnabled client property through layer4's PropertyModule. It returns
   * false when the property is missing or the lookup throws.
   */
  private boolean isClientImportToolEnabled()
  {
    try
    {
      LocalLayer5 layer = app.layer;
      PropertyModule props = LocalLayer5.layer4.getPropertyModule();
      String s = props.getClientProperty(app.session, "ClientImportToolEnabled");
      return s != null ? DMSConstants.getBoolean(s) : false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
  }

}
