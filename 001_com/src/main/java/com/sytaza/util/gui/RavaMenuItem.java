/*
 * A Swing menu item whose label, icon and tooltips are resolved from Messages by a resource key;
 * it refreshes them on language change and can be started as a drag. It is its own ActionListener
 * with an empty handler, so subclasses such as the items RavaMenu builds supply the click
 * behaviour. Enabling follows enable and disable modifier patterns like RavaMenu, but without the
 * global disable check.
 */
package com.sytaza.util.gui;

import com.sytaza.util.language.Messages;
import com.sytaza.util.language.MessagesListener;

import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;

public class RavaMenuItem extends JMenuItem implements MessagesListener, ActionListener, RavaEnable {



  /**
   * Once setImage is called this stays true, so later setImageText calls also treat their argument
   * as an image name.
   */
  private boolean forceImage=false;
  String s;
  private boolean mouseOver = false;
  /**
   * Tooltip key with the "ToolTip_" prefix, kept so LanguageChanged can resolve it again.
   */
  String t;

  private DragSource dragSource;

  public String[] modifiersEnable;
  public String[] modifiersDisable;
  private String lastModifier;


  private String disabledTooltip = null;

  public RavaMenuItem(String s) {
    this(s, null);
  }


  /**
   * className is passed straight to setImageP because the field is only a fallback for later image
   * calls.
   */
  public RavaMenuItem(String s, String className) {
    super(Messages.get(s));
    setName(s);

    this.s = s;
    setToolTip("ToolTip_"+s);
    Messages.addMessagesListener(this);
    setOpaque(false);
    this.addActionListener(this);

    this.className = className;
    setImageP(s, className);

    addMouseListener(new MyMouseAdapter());
    initDragSource();
  }

  /**
   * Unlike RavaMenu, this also resolves the tooltip again.
   */
  public void LanguageChanged() {
    this.setText(Messages.get(s));
    if (t != null)
      setToolTip(t);
  }

  public void finalize() throws Throwable {
    Messages.removeMessagesListener(this);
    super.finalize();
  }

  /**
   * Empty on purpose for this class; subclasses override it to act on clicks.
   */
  public void actionPerformed(ActionEvent e) {

  }

  public void setImage(String s) {
    forceImage=true;
    setImageP(s,className);
  }

  public void setImageText(String s) {
    setImageP(s,className);
  }

  private String className;
  /**
   * Normally looks up s + ".image". When forced, s is used as the image name itself. If nothing is
   * found, or the icon fails to load, the call is retried once with className, and passing null
   * stops any further recursion. Example: key "Cut" with no "Cut.image" and className "Edit" tries
   * "Edit.image".
   */
  private void setImageP(String s, String className) {
    if (s == null || s.length() == 0) {
      return;
    }
    String imageName = null;

    String propertyName = s + ".image";
    imageName = forceImage ? s : Messages.get(propertyName, false);

    if (!propertyName.equals(imageName) || forceImage) {
      ImageIcon ii = RavaImage.getImageIcon(imageName);
      if (ii != null)
        setIcon(ii);

      if (className != null && ii == null)
        setImageP(className,null);
    } else if (className != null) {
      setImageP(className,null);
    }
  }

  public boolean isMouseOver() {
    return mouseOver;
  }

  /**
   * Registers a RavaDragGestureListener on the default DragSource so the item can start a drag.
   */
  private void initDragSource() {
    dragSource = DragSource.getDefaultDragSource();
    new RavaDragGestureListener(dragSource, this);
  }

  /**
   * Any press, click or release clears the hover flag, so the item does not keep its hover look
   * after being used.
   */
  private class MyMouseAdapter extends MouseAdapter {
    public void mouseEntered(MouseEvent e) {
      mouseOver = true;
      RavaMenuItem.this.repaint();
    }

    public void mouseExited(MouseEvent e) {
      mouseOver = false;
      RavaMenuItem.this.repaint();
    }

    public void mouseClicked(MouseEvent e) {
      mouseOver = false;
      RavaMenuItem.this.repaint();
    }

    public void mousePressed(MouseEvent e) {
      mouseOver = false;
    }


    public void mouseReleased(MouseEvent e) {
      mouseOver = false;
      RavaMenuItem.this.repaint();
    }
  }

  /**
   * Same rules as RavaMenu.enable, except that no global disable is applied: no enable patterns
   * means enabled, an enable prefix found in the modifier enables, and a disable prefix found
   * wins.
   */
  public void enable(String modifier) {
    boolean enable = (modifiersEnable == null || modifiersEnable.length == 0);
    for (int i = 0; modifiersEnable != null && i < modifiersEnable.length; i++) {
      String mod = (modifiersEnable[i].indexOf("*") >= 0 ? modifiersEnable[i].substring(0, modifiersEnable[i].indexOf("*")) : modifiersEnable[i]);
      if (modifier.indexOf(mod) >= 0)
        enable = true;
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
   * An unresolved or blank text clears the tooltip; the disabled variant is recomputed each time.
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

  public void setDisabledToolTip() {
    String tt = t != null ? Messages.get("Disabled" + t) : null;
    if (tt == null || tt.trim().equals("") || tt.equals(t)) {
      tt = null;
    }
    disabledTooltip = tt;
  }

  /**
   * Appends the disabled text while disabled and sets the shared dismiss delay to 100 ms per
   * character, between 2000 and 10000 ms, or 1000 ms when there is no text.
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

  public JToolTip createToolTip() {
    return new RavaMultiLineToolTip();
  }

  public void log(String s) {
    System.out.println("[RavaMenuItem] " + s);
  }

}
