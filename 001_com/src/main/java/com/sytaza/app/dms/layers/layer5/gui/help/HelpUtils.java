/*
 * Supplies the help-related buttons, actions and menu groups for an application window, and the
 * ButtonProvider overrides look them up by message key. The help actions open a localized help
 * page through the application's UI facade. About, error-list and exit actions come from other
 * classes, while connection-test and memory-clean actions are built fresh on each call. The
 * constructor asks layer 4 whether the session is an editor session, and only the two-argument
 * constructor supplies the search menu bar that the exit lookup reads.
 */
package com.sytaza.app.dms.layers.layer5.gui.help;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.gui.components.ButtonProvider;
import com.sytaza.app.dms.layers.layer5.gui.components.ConnectionTestFrame;
import com.sytaza.app.dms.layers.layer5.gui.error.ErrorReminder;
import com.sytaza.app.dms.layers.layer5.gui.images.ImageFactory;
import com.sytaza.app.dms.layers.layer5.gui.search.DefaultSearchMenuBar;
import com.sytaza.app.dms.layers.layer5.gui.user.UserAbout;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaSelect;
import com.sytaza.util.language.Messages;
import com.sytaza.util.log.MemoryCleaner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class HelpUtils extends ButtonProvider{

  protected Application application =null;
  /**
   * Stays false if the layer 4 query throws, because the exception is only printed.
   */
  protected boolean editor = false;
  protected boolean debug = DMSConstants.debug;

  /**
   * Built once when the class initializes, from the localized index name, so every instance opens
   * the same page.
   */
  protected final static String filename=
    "$helpurl$/help/"+Messages.get("index")+".html";

  protected DefaultSearchMenuBar sm;

  public HelpUtils(Application ap, DefaultSearchMenuBar sm) {
    this.application = ap;
    this.sm = sm;
    try {
      editor = LocalLayer5.layer4.isEditorSession(ap.session);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public HelpUtils(Application ap) {
    this(ap,null);
  }

  public JComponent getHelpButton() {
    RavaButton button = null;
    button = new RavaButton("SeaBtn_BtnHelp");

    // The icon comes from ImageFactory, which returns null when images are switched off, no
    // codebase is set or the URL cannot be formed.
    button.setRolloverIcon(ImageFactory.getImageIcon("images/default/helpbtnA.gif"));

    button.addActionListener(new ActionListener()  { public void actionPerformed(ActionEvent e) {
      try {
        application.uif.openUrl(filename);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }});
    return button;
  }

  public RavaAction getHelpAction() {
    RavaAction button = null;
    ImageIcon icon = null;
    icon = ImageFactory.getImageIcon("images/default/helpbtn.gif");
    button = new RavaAction("SeaBtn_BtnHelp",icon) {
      public void actionPerformed(ActionEvent e) {
        try {
          application.uif.openUrl(filename);
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    };
    // setIcons has an empty body, so the action keeps the icon passed to its constructor.
    ImageFactory.setIcons(button);
    return button;
  }

  @Override
  public RavaSelect getRavaSelect(String name) {
    // Only the help key yields a menu group; every other key gives null.
    if (name.equals("SeaBtn_BtnHelp")) return getRavaSelect();
    return null;
  }

  @Override
  public RavaAction getRavaAction(String name) {
    if (name.equals("SeaBtn_BtnHelp")) return getHelpAction();
    if (name.equals("GuiBtn_ButtonAbout")) return getAboutAction();
    if (name.equals("GuiBtn_Last10Errors")) return getErrorAction();
    if (name.equals("SeaMen_Exit")) return sm.getExitAction();
    return null;
  }

  public RavaAction getAboutAction() {
    return UserAbout.getRavaAction(application);
  }

  public RavaAction getConnectionTestAction() {
    return new RavaAction("SeaBtn_ConnectionTest") {
      public void actionPerformed(ActionEvent e) {
        ConnectionTestFrame  frame = new ConnectionTestFrame("GuiFra_ConnectionTest",true,application);
        frame.setVisible(true);
      }
    };
  }

  public RavaAction getForcedCleanAction() {
    return new RavaAction("SeaBtn_ForceClean") {
      public void actionPerformed(ActionEvent e) {
        MemoryCleaner.dumpMem();
        MemoryCleaner.clean();
      }
    };
  }

  public RavaAction getErrorAction() {
    // Without a message store no error action is offered.
    if (application.messages == null) return null;
    // The returned reminder is discarded; the action itself comes from ErrorReminder's static
    // accessor.
    application.messages.getErrorReminder();
    return ErrorReminder.getRavaAction();
  }

  public RavaSelect getRavaSelect() {
    // The group holds three entries in this order: help, about and the error list.
    RavaSelect ret = new RavaSelect("SeaBtn_BtnHelp");
    ret.add(new RavaSelect(getHelpAction()));

    ret.add(new RavaSelect(getAboutAction()));
    ret.add(new RavaSelect(getErrorAction()));

    return ret;
  }
}
