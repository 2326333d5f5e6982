/*
 * A Swing menu whose label, mnemonic, icon and tooltips are looked up in Messages by a resource
 * key, and which relabels itself on language change as a registered MessagesListener. When a
 * RavaSelect2 is attached, getPopupMenu rebuilds the children on every request from a
 * RavaRavaDataData tree: nested trees become sub-RavaMenus sharing the same RavaSelect2, boolean
 * data become check box items, and string data become items or separators. Clicks on built items
 * are sent back through rs2.notifyRavaActionListener. Each child implementing RavaEnable is then
 * enabled against rs2.getModifier(), using the same prefix rules as this menu's own enable.
 */
package com.sytaza.util.gui;

import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.language.Messages;
import com.sytaza.util.language.MessagesListener;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;

/**
 *  RavaMenu - This is a dynamic menu, based on RavaData input. If you feed it
 *  with Strings, it behaves like JMenu. If you feed it with RavaDataData,
 *  it becomes a submenu with submenuitems (and submenuitems can be again RavaDataData !!)
 */

public class RavaMenu extends JMenu implements MessagesListener, RavaEnable {

    /**
     * Resource key for the label, mnemonic, image and dynamic menu lookup; setName overwrites it.
     */
    String s;
    /**
     * Tooltip key, always with the "ToolTip_" prefix once set; the disabled tooltip key is derived
     * from it.
     */
    String t;
    /**
     * Shared by every RavaMenu: the screen position of the last menu whose popup was requested
     * while it was showing.
     */
    public static  Point lastPoint;
    public static boolean already=false;

  private boolean mouseOver = false;
  private RavaSelect2 rs2;
  /**
   * Patterns compared against a modifier string; only the text before the first "*" is used, as a
   * substring test.
   */
  public String[] modifiersEnable;
  public String[] modifiersDisable;

  private String lastModifier;
  /**
   * When set, the popup is built from this subtree instead of asking rs2 for a menu by key.
   */
  private RavaRavaDataData myRRDD;


   /**
    * RavaMenu with given Action.
    */
  public RavaMenu(Action act, String className) {
      super(act);
      // A RavaAction supplies its key through getString; any other Action uses its NAME value as
      // the key.
      if(RavaAction.class.isAssignableFrom(act.getClass()))
        s = ((RavaAction)act).getString();
      else
        s = (String) act.getValue(act.NAME);

    setToolTip("ToolTip_" + s);
    setMne(s);
    Messages.addMessagesListener(this);
    setOpaque(false);
    // Set before setImage, which falls back to className for the image key.
    this.className = className;
    setImage(s);
    this.setName(s);
    // setName just put the raw key into the label, so the translated text has to be set after it.
    super.setText(Messages.get(s));

    addMouseListener(new MyMouseAdapter());
  }


   /**
    * RavaMenu with given resource key String.
    */
  public RavaMenu(String s) {
    this(s, null, null);
  }

   /**
    * RavaMenu with given resource key String, built dynamically from the given RavaSelect2.
    */
  public RavaMenu(String s, RavaSelect2 rs2) {
    this(s, rs2, null);
  }

   /**
    * RavaMenu with given resource key String and class name used for the image.
    */
  public RavaMenu(String s, RavaSelect2 rs2, String className) {
    this(s, rs2, null, className);
  }


   /**
    * Sub-RavaMenu with given resource key String, built from the given RavaRavaDataData.
    */
  public RavaMenu(String s, RavaSelect2 rs2, RavaRavaDataData myRRDD, String className) {
    super(Messages.get(s));
    this.setName(s);
    this.myRRDD = myRRDD;
    setMne(s);
    this.s = s;
    setToolTip("ToolTip_" + s);
    this.rs2 = rs2;
    Messages.addMessagesListener(this);
    setOpaque(false);
    this.className = className;
    setImage(s);
    // The constructor chain set the translated text first, but setName then replaced it with the
    // raw key, so it is set again here.
    super.setText(Messages.get(s));

    addMouseListener(new MyMouseAdapter());
  }


   /**
    * Gets called, when menu parent menu is opened, and dynamicly builds menu
    */
  public JPopupMenu getPopupMenu(){
    // getLocationOnScreen throws when the component is not showing, hence the isShowing test.
    if (already==false) {
        if(isShowing()){

              already=true;
              lastPoint=getLocationOnScreen();
                already=false;

            }
            }
    // Without a RavaSelect2 the existing children stay as they are and no enabling pass runs.
    if (rs2!=null) {

      // A null tree leaves the current items untouched.
      RavaRavaDataData rrdd = myRRDD != null ? myRRDD : rs2.getDynamicMenu(s);
      if (rrdd != null) {
        rrdd.makeIndex();
          // Children are cleared so that rebuilding on every open does not duplicate items.
          super.removeAll();
         for (Iterator iter = rrdd.getRavaDataNames();iter.hasNext();) {
            RavaData data  = rrdd.get("" + iter.next());

            // The subtree goes to the submenu as its myRRDD, so its popup is built from that data
            // and not from getDynamicMenu; the "class_name" attribute serves as the image
            // fallback.
            if (RavaRavaDataData.class.isAssignableFrom(data.getClass())) {
              super.add(new RavaMenu(data.getName(), rs2, (RavaRavaDataData)data, data.getAttribute("class_name")));
            } else
            if (RavaBooleanData.class.isAssignableFrom(data.getClass())) {
              final RavaBooleanData rbd = (RavaBooleanData)data;
              final String name = rbd.getName();
              // The check state starts from the data's value; a click sends the "ActionString"
              // attribute with the data if present, else just the name.
              RavaCheckBoxMenuItem rcmi = new RavaCheckBoxMenuItem(name, rbd.getValue().booleanValue()) {
                public void actionPerformed(ActionEvent e) {
                  String action = rbd.getAttribute("ActionString");
                  if (action != null)
                    rs2.notifyRavaActionListener(action,  rbd);
                  else
                    rs2.notifyRavaActionListener(name);
                }

                public String toString() {
                  return name;
                }

              };
              super.add(rcmi);
            } else {
              // Any data that is neither a tree nor boolean is cast to RavaStringData; another
              // type would throw ClassCastException here.
              final RavaStringData rsd  = (RavaStringData)data;
              String name = rsd.getName();

              // A name of "separator", in any case, adds a separator line instead of an item.
              if (name != null && name.equalsIgnoreCase("separator")) {
                super.addSeparator();
                continue;
              }


              String classN = rsd.getAttribute("class_name");

              class RavaMI extends RavaMenuItem {
                public RavaMI(String name, String className) {
                  super(name, className);
                }

                /**
                 * RavaMenuItem listens to itself with an empty actionPerformed, so this override
                 * is what routes the click to rs2.
                 */
                public void actionPerformed(ActionEvent e) {
                  String action = rsd.getAttribute("ActionString");
                  if (action != null)
                    rs2.notifyRavaActionListener(action,  rsd);
                  else
                    rs2.notifyRavaActionListener(name);
                }


                public String toString() {
                  return name;
                }
              }

              RavaMI rmi = new RavaMI(name, classN);
              super.add(rmi);
              }
            }
          }
        }

        // Separators do not implement RavaEnable and are skipped; submenus and items are enabled
        // from the current modifier.
        JPopupMenu pop = super.getPopupMenu();
        for (int x = 0; rs2 != null && pop != null && x < pop.getComponentCount(); x++)
          if (RavaEnable.class.isAssignableFrom(pop.getComponent(x).getClass()))
            ((RavaEnable)pop.getComponent(x)).enable(rs2.getModifier());
        return super.getPopupMenu();
  }



  /**
   * Also sets the visible text to the raw key and rereads the mnemonic, so a translated label must
   * be set after any call.
   */
  public void setName (String s) {
    super.setName(s);
    super.setText(s);
    setMne(s);

    this.s = s;
  }

  /**
   * Label and mnemonic are resolved again from the stored key.
   */
  public void LanguageChanged() {
    setText(Messages.get(s));
    setMne(s);

  }

  /**
   * Unregisters this menu from Messages when the object is finalized.
   */
  public void finalize() throws Throwable {
    Messages.removeMessagesListener(this);
    super.finalize();
  }


  /**
   * Looks up key + ".mnemonic"; a result equal to that lookup key counts as missing. For key
   * "Open" with value "O", the mnemonic becomes 'O'.
   */
  private void setMne(String s) {
    if (s==null) return;
    String smne = s + ".mnemonic";
    String mne = Messages.get(smne);
    if (mne != null && mne.equals(smne) == false) {
      System.out.println("mnemonic for '" + s + "' is '" + mne + "'");
      String langVal = mne;
      if (langVal != null && langVal.length() > 0)
        setMnemonic(langVal.charAt(0));
    }
  }


  /**
   * getItem returns null for a separator, so the first entry must be a menu item.
   */
  public String getFirstName() {
    return "" + getItem(0).getText();
  }

  public String getLastName() {
    return "" + getItem(getItemCount() - 1).getText();
  }

  public void setImage(String s) {
    setImage(s, false);
  }

  private String className;

  /**
   * A non-null className always replaces s as the image key; s only matters when className is
   * null. With s "Open" and className "Doc" the key is "Doc.image", or "Doc.image_rollover" for
   * rollover. A lookup that returns the key itself, or an icon that fails to load, leaves the
   * current icon in place.
   */
  private void setImage(String s, boolean rollover) {
    if (s == null || s.length() == 0) {
      if (className == null)
        return;
      else
        s = className;
    }

    if (className != null) {
      s = className;
    }

    String propertyName = s + ".image";
    if (rollover)
      propertyName += "_rollover";

    String imageName = Messages.get(propertyName, false);
    if (propertyName.equals(imageName) == false) {
      ImageIcon ii = RavaImage.getImageIcon(imageName);
      if (ii != null) {
        if (rollover) {
          setRolloverIcon(ii);
        } else
          setIcon(ii);
      }
    }
  }



  public boolean isMouseOver() {
    return mouseOver;
  }

  /**
   * Tracks hover for isMouseOver and repaints so the look can follow it.
   */
  private class MyMouseAdapter extends MouseAdapter {
    public void mouseEntered(MouseEvent e) {
      mouseOver = true;
      RavaMenu.this.repaint();
    }

    public void mouseExited(MouseEvent e) {
      mouseOver = false;
      RavaMenu.this.repaint();
    }

  }

  /**
   * Starts enabled only when there are no enable patterns; a global disable forces false. Under a
   * global disable only a matching pattern containing "edit_mode" re-enables. Any disable match
   * wins last. With modifiersEnable {"edit*"} and modifier "x_edit", the prefix "edit" is found,
   * so the menu is enabled. A pattern starting with "*" has an empty prefix and matches every
   * modifier.
   */
  public void enable(String modifier) {
    boolean enable = (modifiersEnable == null || modifiersEnable.length == 0);
    boolean global = RavaEnable.GlobalDisable.isGloballyDisabled();
    if (global) enable = false;

    for (int i = 0; modifiersEnable != null && i < modifiersEnable.length; i++) {
      String mod = (modifiersEnable[i].indexOf("*") >= 0 ? modifiersEnable[i].substring(0, modifiersEnable[i].indexOf("*")) : modifiersEnable[i]);
      if (modifier.indexOf(mod) >= 0) {
        if (global)
          enable = mod.contains("edit_mode");
        else
          enable = true;
      }
    }
    for (int i = 0; modifiersDisable != null && i < modifiersDisable.length; i++) {
      String mod = (modifiersDisable[i].indexOf("*") >= 0 ? modifiersDisable[i].substring(0, modifiersDisable[i].indexOf("*")) : modifiersDisable[i]);
      if (modifier.indexOf(mod) >= 0) {
        enable = false;
        break;
      }
    }

    this.lastModifier = modifier;

    setEnabled(enable);
  }

  public String getLastModifier() {
    return lastModifier;
  }


  /**
   * A missing prefix is added, so "Save" and "ToolTip_Save" give the same key. An empty or
   * unresolved text means no tooltip, and the disabled text is then recomputed from the new key.
   */
  public void setToolTip(String t) {
    if (t != null && t.startsWith("ToolTip_") == false)
      t = "ToolTip_" + t;

    this.t = t;
    String tt = t != null ? Messages.get(t) : null;
    if (tt == null || tt.trim().equals("") || tt.equals(t)) {
      tt = null;
    }
    super.setToolTipText(tt);
    setDisabledToolTip();
  }

  private String disabledTooltip;

  /**
   * Looks up "Disabled" + t, for example "DisabledToolTip_Save".
   */
  public void setDisabledToolTip() {
    String tt = t != null ? Messages.get("Disabled" + t) : null;
    if (tt == null || tt.trim().equals("") || tt.equals(t)) {
      tt = null;
    }
    disabledTooltip = tt;
  }

  /**
   * While disabled, the disabled text is appended. The shared ToolTipManager dismiss delay is
   * changed for all components: 100 ms per character, clamped to 2000–10000 ms. 35 characters give
   * 3500 ms, 150 give 10000, and no text gives 1000.
   */
  public String getToolTipText() {
    String ret = super.getToolTipText();
    if (isEnabled() == false && disabledTooltip != null) {
      ret = ret != null ? ret + disabledTooltip : disabledTooltip;
    }

    if (ret != null) {
      int delay = ret.length() * 100;
      delay =((delay < 2000) ? 2000 : (delay > 10000) ? 10000 : delay);
      ToolTipManager.sharedInstance().setDismissDelay(delay);
    } else
      ToolTipManager.sharedInstance().setDismissDelay(1000);

    return ret;
  }

  /**
   * Tooltips are shown with RavaMultiLineToolTip.
   */
  public JToolTip createToolTip() {
    return new RavaMultiLineToolTip();
  }

  /**
   * Logs to output
   * @param s String to log on the output
   */
  public static void logs(String s) {
    System.out.println("[RavaMenu] " + s);
  }

}
