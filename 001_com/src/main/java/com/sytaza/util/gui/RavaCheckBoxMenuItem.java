/*
 * A checkbox menu item whose label is a message key, translated through Messages when it is built
 * and again on every language change, and whose check mark is drawn as one of two shared icons.
 * setChecked sets the Swing state, a mirrored flag and the icon together, and fireItemStateChanged
 * sends clicks through it so the three stay in step. Optional true and false strings let the state
 * be read and written as text, and a mouse listener keeps a hover flag for isMouseOver.
 */
package com.sytaza.util.gui;

import com.sytaza.util.language.Messages;
import com.sytaza.util.language.MessagesListener;

import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

public class RavaCheckBoxMenuItem extends javax.swing.JCheckBoxMenuItem implements MessagesListener, ActionListener {
    
    /**
     * Untranslated message key, looked up again by LanguageChanged and returned by
     * getOriginalText.
     */
    String s;
    /**
     * Text forms of the two states; when null, setValueWithText matches nothing for that state and
     * getTextValue falls back to "true" or "false".
     */
    String stringValueTrue;
    String stringValueFalse;
    /**
     * Starts true, but every constructor calls setChecked, which overwrites it.
     */
    private boolean booleanValue = true;
    private boolean mouseOver = false;
    private static ImageIcon SELECTED = RavaImage.getImageIcon("experience/basic_foundation/16x16/plain/checkbox.png");
    private static ImageIcon UNSELECTED = RavaImage.getImageIcon("experience/basic_foundation/16x16/plain/checkbox_unchecked.png");
    
    /** Creates a new instance of RavaCheckBoxMenuItem */
    public RavaCheckBoxMenuItem(String label) {
        this(label, null, null);
    }
    
    public RavaCheckBoxMenuItem(String label, String trueValue, String falseValue) {
        super(Messages.get(label));
        this.s = label;
        Messages.addMessagesListener(this);
        setOpaque(false);
        this.stringValueTrue = trueValue;
        this.stringValueFalse = falseValue;
        // Besides clearing the state, this installs the unchecked icon.
        setChecked(false);
        addMouseListener(new MyMouseListener());
    }
    
    public String getOriginalText() {
        return s;
    }
    
    /** Creates a new instance of RavaCheckBoxMenuItem */
    public RavaCheckBoxMenuItem(String label, boolean checked) {
        super(Messages.get(label), checked);
        this.s = label;
        this.booleanValue = checked;
        setChecked(checked);
        Messages.addMessagesListener(this);
        setOpaque(false);
        addMouseListener(new MyMouseListener());
    }
    
    public void LanguageChanged() {
        setText(Messages.get(s));
    }
    
    public void finalize() throws Throwable {
        Messages.removeMessagesListener(this);
        super.finalize();
    }
    
    /**
     * Matching ignores case, and a value matching neither string leaves the state alone; if both
     * strings equal the value, the false test runs last and wins.
     */
    public void setValueWithText(String value) {
        if (value == null) return;
        if (value.equalsIgnoreCase(stringValueTrue))
            this.setChecked(true);
        if (value.equalsIgnoreCase(stringValueFalse))
            this.setChecked(false);
    }
    
    public String getTextValue() {
        // Reads isSelected rather than booleanValue, the two being kept equal by setChecked.
        return this.isSelected() ? (stringValueTrue != null ? stringValueTrue : "true") : (stringValueFalse != null ? stringValueFalse : "false");
    }
    
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
    }
    
    public boolean isMouseOver() {
        return this.mouseOver;
    }
    private class MyMouseListener extends MouseAdapter {
        public MyMouseListener() {}
        public void mouseEntered(MouseEvent e) {
            mouseOver = true;
            repaint();
        }
        public void mouseExited(MouseEvent e) {
            mouseOver = false;
            repaint();
        }
    }
    /**
     * Runs whenever the state changes, also on the item's own click, before the item and action
     * listeners are told, and goes through setChecked so the flag and icon follow the state.
     */
    protected void fireItemStateChanged(ItemEvent event) {
        setChecked(getState());
        super.fireItemStateChanged(event);
    }
    /**
     * setState fires an item event only when the state really changes, so the call from
     * fireItemStateChanged, which passes the current state, does not recurse.
     */
    public void setChecked(boolean checked) {
        this.setState(checked);
        this.booleanValue = checked;
        setIcon(checked ? SELECTED : UNSELECTED);
    }
    public boolean isChecked() {
        return this.booleanValue;
    }
}
