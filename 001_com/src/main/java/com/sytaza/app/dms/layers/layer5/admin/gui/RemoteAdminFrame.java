/*
 * Builds the menu bar for the remote admin window: an Administration menu whose two radio items,
 * kept in one button group so at most one is selected, switch the main panel between the
 * users-and-groups view and the data view, followed by a Close action, and an Options menu for
 * language and look-and-feel. Each radio item is added only when the layer-4 admin check for the
 * current session returns true.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.admin.AdminApplication;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaMenu;
import com.sytaza.util.gui.RavaRadioButtonMenuItem;
import com.sytaza.util.gui.RavaSelect2;
import com.sytaza.util.gui.lnf.LNFMenu;
import com.sytaza.util.language.LangMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenuBar;

public class RemoteAdminFrame extends AdminFrame{

  public RemoteAdminFrame(AdminApplication app, String initialCard, RavaSelect2 menu) {
    super(app, initialCard, menu);
  }


  @Override
  protected JMenuBar createMenuBar(){
    RavaRadioButtonMenuItem mUsrGrp = new RavaRadioButtonMenuItem("AdmMenu_UsersAndGroups");
    RavaRadioButtonMenuItem mDatAdm = new RavaRadioButtonMenuItem("AdmMenu_Datas");

    ButtonGroup group = new ButtonGroup();
    group.add(mUsrGrp);
    group.add(mDatAdm);

    RavaMenu mAdmin = new RavaMenu("AdmMenu_Administration");
    // a menu item is only offered if the session holds the matching admin right
    try{
      // An exception from the check is swallowed, so a failing check simply leaves the item out of
      // the menu.
      if (LocalLayer5.layer4.verifyAdminSession(application.session,"GROUP|USER"))
      mAdmin.add(mUsrGrp);
    }catch(Exception e){
    }

    try{
      if (LocalLayer5.layer4.verifyAdminSession(application.session,"LIST"))
      mAdmin.add(mDatAdm);
    }catch(Exception e){
    }
    // The separator and Close are added regardless, so with neither right granted the menu holds
    // just a separator and Close.
    mAdmin.addSeparator();
    mAdmin.add(new RavaAction("AdmMenu_Close"){
      @Override
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });

    RavaMenu mOptions = new RavaMenu("AdmMenu_Options");
    mOptions.add(new LangMenu());
    mOptions.add(new LNFMenu());

    // Listeners are attached even to items that were never added to the menu.
    mUsrGrp.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        mainPanel.showUsrGrpPanel();
      }
    });

    mDatAdm.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        mainPanel.showDatAdmPanel();
      }
    });


    JMenuBar menuBar = new JMenuBar();

    menuBar.add(mAdmin);
    menuBar.add(mOptions);
    return menuBar;
  }

}
