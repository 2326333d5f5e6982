/*
 * Builds the search window's menu bar and keeps its look in step with the active look and feel.
 * The constructor adds the menus in a fixed order and leaves some out based on its arguments, the
 * session's roles, the debug flag and UI properties. The exit actions clear the session's temp
 * directory, save the bookmarks and then call exitAll. As a registered LNFListener, the bar picks
 * a UI class id from the look-and-feel name and reinstalls its UI whenever the look and feel
 * changes.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.gui.admin.AdministrationControlTool;
import com.sytaza.app.dms.layers.layer5.gui.admin.UserPassword;
import com.sytaza.app.dms.layers.layer5.gui.document.DocumentControllerTool;
import com.sytaza.app.dms.layers.layer5.gui.editor.EditorSQLQuery;
import com.sytaza.app.dms.layers.layer5.gui.editor.EditorSystemInfo;
import com.sytaza.app.dms.layers.layer5.gui.help.HelpUtils;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaMenu;
import com.sytaza.util.gui.lnf.LNFListener;
import com.sytaza.util.gui.lnf.LNFMenu;
import com.sytaza.util.language.LangMenu;
import com.sytaza.util.text.StringList;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Method;

import javax.swing.JMenuBar;
import javax.swing.UIManager;
import javax.swing.plaf.MenuBarUI;

/**
 * The default SearchMenuBar with File Menu, Bookmark Menu and
 * Language Menu.
 */
public class DefaultSearchMenuBar extends JMenuBar implements LNFListener {

  protected Application app = null;
  protected DocumentControllerTool dct = null;
  private boolean debug = DMSConstants.debug;
  protected boolean editor = false;
  protected BookmarksMenu bm = null;

  /**
   * JMenuBar's own constructor calls updateUI before this initializer runs, so after construction
   * the field reads JMenuBar even though a look-and-feel-specific UI was installed; it holds that
   * specific id only after a later updateUI.
   */
  private String uiClassName="JMenuBar";

  public DefaultSearchMenuBar(Application app) {
    this(app, null, null);
    // Runs only after the full constructor has built every menu, so it cannot change which menus
    // appear; any exception leaves editor false.
    try { editor = LocalLayer5.layer4.isEditorSession(app.session); }
    catch (Exception e) {}
  }

  /**
   * Menus appear in the order added: document, options, administration, editor, bookmarks, help.
   * The document menu is left out when dctool is null, the bookmarks menu when rp is null.
   */
  public DefaultSearchMenuBar(Application application,
                              DocumentControllerTool dctool,
                              final BookmarksMenu rp) {

    this.app = application;
    this.dct = dctool;
    this.bm = rp;
    setOpaque(false);
    try {
      if (app.uif.getProperty("EditDocs").equalsIgnoreCase("true")) {
      }
    } catch (Exception tmpEx) {}

    if (dct != null) {
    RavaMenu mDocument = dct.getRavaSelect().getMenuInstance();
    mDocument.addSeparator();
    mDocument.add(UserPassword.getRavaAction(app));
    mDocument.addSeparator();
    mDocument.add(getExitAction());

    try {
      // only offered when the local storage class is available
      java.lang.Class c = Class.forName("com.sytaza.autologin.LocalStorage");
      // getExitAndDeleteLocalStorageAction declares Exception, and the catch below also drops this
      // item if building it fails.
      mDocument.add(getExitAndDeleteLocalStorageAction(c));
    }
    catch (Exception e) {}

    add(mDocument);
    }


    RavaMenu mOptions = new RavaMenu ("SeaMen_Options");
    mOptions.add(new LNFMenu());
    mOptions.add(new LangMenu());
    // Registers this bar so that LNFChanged, and with it updateUI, runs after a look-and-feel
    // switch.
    LNFMenu.addLNFListener(this);

    // If the module or dctool is null, the resulting exception is caught and the view mode submenu
    // is simply left out.
    try {
      if (LocalLayer5.layer4.getPropertyModule().isSetUserPropertyAllowed(application.session, "ViewMode"))
          mOptions.add(dctool.getViewModeSelect().getMenuInstance());
    } catch (Exception e) {}

    // DMSConstants.getBoolean is called with true as its second argument when reading
    // show_tooltip.
    if (DMSConstants.getBoolean(app.uif.getProperty("show_tooltip"), true)) {

      // Applies the stylesheet last saved by a TooltipAction, so the previous tooltip choice is
      // restored before the menu is built.
      app.ttl.setStyle(app.uif.getProperty("ViewMode_ToolTip"));

      RavaMenu mToolTip = new RavaMenu("SeaMen_ToolTip");
      // The None entry passes a null stylesheet, and that null is also what gets stored in
      // ViewMode_ToolTip.
      mToolTip.add(new TooltipAction("SeaMen_ToolTipNone", null));
      mToolTip.add(new TooltipAction("SeaMen_ToolTipDefault", "table_tool_tip"));
      mToolTip.addSeparator();
      String s = app.uif.getProperty("show_tooltip_list");
      // Each entry in show_tooltip_list becomes an action whose label key and stylesheet are the
      // same string; for example "a,b" gives two actions, a and b, if StringList splits on commas;
      // a null array adds nothing.
      String[] sa = StringList.stringToArray(s);
      for (int i=0; sa != null && i<sa.length; i++) {
        mToolTip.add(new TooltipAction(""+sa[i], ""+sa[i]));
      }
      mOptions.add(mToolTip);
    }
    mOptions.addSeparator();
    RavaMenu mClear = new RavaMenu("SeaMen_Clear");
    mClear.add(new RavaAction("SeaMen_ClearCache") {

       public void actionPerformed(java.awt.event.ActionEvent e) {
         app.clearCache();
       }
    });

    mClear.add(new RavaAction("SeaMen_ClearProps") {

       public void actionPerformed(java.awt.event.ActionEvent e) {
         app.clearProps();
       }
    });

    mOptions.add(mClear);

    add(mOptions);

    // The role check is a substring match, so a role such as SysAdmin also qualifies; a null
    // session info or role array throws, is logged, and leaves out the administration menu.
    try {
      SessionInfo si = app.getSessionInformation();
      boolean found = false;
      for (int i=0; !found && i<si.role.length; i++)
        if (si.role[i].indexOf("Admin") >= 0) found = true;

      // add administration menu for admin sessions
      if (LocalLayer5.layer4.verifyAdminSession(application.session, "ANY")) found = true;

      if (found) {
        AdministrationControlTool act = new AdministrationControlTool(app);
        add(act.getRavaSelect().getMenuInstance());
      }

    } catch (Exception e) { System.err.println("MenuBar: "+e+": "+e.getMessage()); }

    // debug is copied from DMSConstants.debug when the bar is created.
    if (debug) {
      RavaMenu mEditor = new RavaMenu("EdtMen_Editor");
      mEditor.add(new RavaAction("EdtMen_CheckSystemPermissions") {

         public void actionPerformed(java.awt.event.ActionEvent e) {

           EditorSystemInfo.getFrame(DefaultSearchMenuBar.this.app);
         }
      });

      mEditor.add(new RavaAction("EdtMen_SQLEditor") {

         public void actionPerformed(java.awt.event.ActionEvent e) {

           EditorSQLQuery.getFrame(DefaultSearchMenuBar.this.app);
         }
      });

      add(mEditor);
    }

    // The bookmarks menu is taken from the BookmarksMenu's own select and is left out when rp is
    // null.
    if (rp != null) {
    RavaMenu mBM = rp.getRS().getMenuInstance();
    add(mBM);
    }

    // The help menu is always added, and always last.
    HelpUtils hu = new HelpUtils(application);
    add(hu.getRavaSelect().getMenuInstance());

  }

  /**
   * Returns an instance of a RavaAction with
   * name SeaMen_Exit, which is saving Bookmarks
   * and exiting application.
   * You can add this RavaAction to JComponent,
   * like JMenu, JComboBox.
   */
  public RavaAction getExitAction() {

    // Order matters here: the temp files are removed first, then the bookmarks are saved, then the
    // application exits.
    return new RavaAction("SeaMen_Exit") {

       public void actionPerformed(java.awt.event.ActionEvent e) {

         clearTempDir();
         bm.saveState();
         app.exitAll(false);
       }
    };
  }

  /**
   * Class c needs a public constructor taking the server and a public no-argument deleteLocalStorage
   * method. Unlike the plain exit, this action ends with exitAll(true).
   */
  public RavaAction getExitAndDeleteLocalStorageAction(final Class c)
      throws Exception {

    return new RavaAction ("SeaMen_ExitAndDeleteStorage") {

       public void actionPerformed(ActionEvent ae) {

         clearTempDir();
         if (c != null) {
           try {
             // The class is used only through reflection: it is built with the server property,
             // then deleteLocalStorage is called with no arguments, and only if both steps succeed
             // is the cookie_password user property removed.
             Object instance = c.getConstructor(String.class).newInstance(app.uif.getProperty("server"));
             Method getProp = c.getMethod("deleteLocalStorage", null);

             getProp.invoke(instance, null);

             app.layer.layer4.getPropertyModule()
                .removeUserProperty(app.session, "cookie_password");
           }
           catch (Exception e){}
         }
         bm.saveState();
         app.exitAll(true);
       }
    };
  }

  /**
   * Clears application's temp directory.
   */
  public void clearTempDir() {

    clearTempDir(app);
  }

  /**
   * Clears application's temp directory.
   */
  public static void clearTempDir(Application app) {

    // Deletes only the direct entries of the session temp directory and keeps the directory
    // itself; File.delete fails on a non-empty subdirectory, so nested content stays, and each
    // per-file failure is ignored.
    try {
      String usersTmpDir = app.getSessionInformation().tmpDir;

      if (usersTmpDir != null) {
        String usersAuricTmpDir = usersTmpDir;
        File auricTmpDir = new File(usersAuricTmpDir);
        /* If tmpdir exists delete all files in this directory. */
        if (auricTmpDir.exists() && auricTmpDir.isDirectory()) {
          File[] usersTmpFiles = auricTmpDir.listFiles();

          if (usersTmpFiles != null) {
            File tmpFile = null;

            for (int f=0; f<usersTmpFiles.length; f++) {
              tmpFile = usersTmpFiles[f];
              try {tmpFile.delete();} catch (Exception e) {}
            }
          }
        }
      }
    }
    catch (Exception tmpEx2) {tmpEx2.printStackTrace();}
  }

  public void setUI(MenuBarUI ui) {
    super.setUI(ui);
  }

  public void updateUI() {
    // UIManager.getUI looks up the delegate by getUIClassID, so uiClassName must be set before the
    // lookup below.
    if ((UIManager.getLookAndFeel().getName()).equals("AuricEvoLookAndFeel")) {
      uiClassName ="EvoMenuBarUI";
    } else {
      uiClassName ="MenuBarUI";
    }
    setUI((MenuBarUI)UIManager.getUI(this));
  }

  /**
   * Called by LNFMenu for every registered listener after a look-and-feel change.
   */
  public void LNFChanged() {

    updateUI();
  }

  public String getUIClassID() {
    return uiClassName;
  }

    /**
     * A construct used to remember user's tooltip choice.
     */
  public class TooltipAction extends RavaAction {

      private String stylesheet;

      public TooltipAction(String name, String stylesheet) {

          super(name);
          this.stylesheet = stylesheet;
      }

      /**
       * Applies the stylesheet at once and stores it in ViewMode_ToolTip, which the menu bar
       * constructor reads back.
       */
      public void actionPerformed(ActionEvent e) {

          app.ttl.setStyle(stylesheet);
          app.uif.setProperty("ViewMode_ToolTip", stylesheet);
      }
  }
}
