/*
 * Wraps a JComboBox in a panel and, when asked, adds a "..." button that opens a search window
 * over its items. The window's text field filters a shared MyListModel, whose rows are the items'
 * rendered values paired with the original objects; picking a row, pressing Enter or using the
 * previous and next buttons selects an item in the combo. The searches walk the objs array, which
 * must stay in step with the combo's items, so items should be changed through addItem and
 * removeAllItems rather than through cb. The previous, next and find searches start beside the
 * current selection and wrap around the end of the list.
 */
package com.sytaza.util.gui;

import com.sytaza.util.gui.lnf.Evo9LNF;
import com.sytaza.util.gui.lnf.LNFMenu;
import com.sytaza.util.gui.lnf.evo9.Evo9ButtonUI;

import java.util.Vector;

public class RavaComboBox extends javax.swing.JPanel {
    
    public javax.swing.JComboBox cb;
    public RavaButton rb;
    
    /**
     * Mirrors the combo's items in order; every search reads this array rather than cb, and
     * addItem, removeAllItems and free replace it.
     */
    Object[] objs;
    /**
     * Title of the search window and tag in findAndSetSelectedItem's console messages.
     */
    String cname;
    /**
     * Previous and next buttons of the most recently opened search window; each opening replaces
     * them, and the search listeners read these fields at the moment they run.
     */
    RavaButton b1;
    RavaButton b2;
    
    /**
     * Created only when showButton is true; otherwise it stays null, which setSelectedItem1,
     * addItem and removeAllItems check for.
     */
    public MyListModel mlm;
    
    public RavaComboBox(Object[] objects) {
        this("...", objects);
    }
    public RavaComboBox(String colname, Object[] objects) {
        this(colname, objects, false);
    }
    public RavaComboBox(String colname, Object[] objects, boolean showButton) {
        super();
        if (Evo9ButtonUI.BUTTON_HEIGHT > 0) {
            this.setPreferredSize(new java.awt.Dimension(200, Evo9ButtonUI.BUTTON_HEIGHT));
        } else {
            // This local shadows the field rb and serves only to measure a button with a
            // fifteen-character label; the real button is made below.
            RavaButton rb = new RavaButton("123456789012345");
            this.setPreferredSize(rb.getPreferredSize());
        }
        this.setOpaque(false);
        objs = objects;
        this.setLayout(new java.awt.BorderLayout());
        cb = new javax.swing.JComboBox(objs);
        cb.setOpaque(false);
        // Built even without showButton, so setEnabled can always reach it, but it joins the panel
        // only when showButton is true.
        rb = new RavaButton("...");
        rb.setOpaque(false);
        add(cb, java.awt.BorderLayout.CENTER);
        this.cname = colname;
        
        if (showButton) {
            mlm = new MyListModel(objs);
            add(rb, java.awt.BorderLayout.EAST);
            rb.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent ae){
                    // Each click builds a new frame, list, field and buttons around the same mlm,
                    // and the setFilter call before showing resets that model to the empty search
                    // text.
                    final RavaFrame rf = new RavaFrame(RavaComboBox.this.cname, false);
                    final javax.swing.JPanel panel = new javax.swing.JPanel();
                    final javax.swing.JPanel buttons = new javax.swing.JPanel();
                    final javax.swing.JTextField tf = new javax.swing.JTextField(20);
                    final javax.swing.JList jl = new javax.swing.JList(mlm);
                    // The list is detached from the shared model while its frame is hidden or
                    // closed, and attached again when the frame shows.
                    jl.addHierarchyListener(new java.awt.event.HierarchyListener() {
                        public void hierarchyChanged(java.awt.event.HierarchyEvent he) {
                            if ((he.getChangeFlags() & java.awt.event.HierarchyEvent.SHOWING_CHANGED) == 0) return;
                            if (!jl.isShowing()) jl.setModel(new javax.swing.DefaultListModel());
                            else if (jl.getModel() != mlm) jl.setModel(mlm);
                        }
                    });
                    // Borrowing the combo's renderer makes the rows look like the combo's entries.
                    jl.setCellRenderer(cb.getRenderer());
                    jl.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
                        public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                            if (!e.getValueIsAdjusting()) {
                                // List indices refer to the filtered rows, so the selected row is
                                // mapped back to its original object. With no selected row nothing
                                // changes.
                                int sel = jl.getSelectedIndex();
                                if (sel >= 0) {
                                    Object o = ((MyListModel)jl.getModel()).getOriginalElementAt(sel);
                                    // setSelectedItem1 skips the current position, so when o
                                    // occurs nowhere else it is selected directly.
                                    if (!setSelectedItem1(o)) {
                                        cb.setSelectedItem(o);
                                    }
                                }
                            }
                        }
                    });
                    
                    tf.addCaretListener(new javax.swing.event.CaretListener(){
                        public void caretUpdate(javax.swing.event.CaretEvent ae) {
                            // Caret events come from typing and from plain cursor moves; each
                            // re-enables both buttons, which a failed search may have disabled,
                            // and refilters against the combo's selection. mlm.index is 1-based,
                            // hence the minus one; zero or below means the selected item is
                            // filtered out, so the list selection is cleared. Selecting a row here
                            // also runs the list selection listener above.
                            b1.setEnabled(true);
                            b2.setEnabled(true);
                            mlm.setFilter( tf.getText(), cb.getSelectedIndex() );
                            if (mlm.index > 0) jl.setSelectedIndex(mlm.index-1);
                            else jl.removeSelectionInterval(0, mlm.getSize());
                        }
                    });
                    tf.addActionListener(new java.awt.event.ActionListener(){
                        public void actionPerformed(java.awt.event.ActionEvent ae) {
                            // Enter steps to the next match: it scans from the item after the
                            // selection to the end, then wraps from the first item up to just
                            // before it. Matching is a case-insensitive substring test on
                            // toString, not on the rendered values setFilter uses. Example: items
                            // apple, banana, grape with apple selected and text "ap" select grape;
                            // pressing Enter again wraps to apple.
                            int index = cb.getSelectedIndex();
                            if (index < 0) index = 0;
                            for (int i = index+1; i < objs.length; i++) {
                                String txt = tf.getText();
                                if (objs[i].toString().toLowerCase().indexOf(txt.toLowerCase()) >= 0) {
                                    cb.setSelectedIndex(i);
                                    cb.revalidate();
                                    cb.repaint();
                                    b1.setEnabled(true);
                                    b2.setEnabled(true);
                                    mlm.setFilter( tf.getText(), cb.getSelectedIndex() );
                                    if (mlm.index > 0) jl.setSelectedIndex(mlm.index-1);
                                    else jl.removeSelectionInterval(0, mlm.getSize());
                                    return;
                                }
                            }
                            for (int i = 0; i < index; i++) {
                                String txt = tf.getText();
                                if (objs[i].toString().toLowerCase().indexOf(txt.toLowerCase()) >= 0) {
                                    cb.setSelectedIndex(i);
                                    cb.revalidate();
                                    cb.repaint();
                                    b1.setEnabled(true);
                                    b2.setEnabled(true);
                                    mlm.setFilter( tf.getText(), cb.getSelectedIndex() );
                                    if (mlm.index > 0) jl.setSelectedIndex(mlm.index-1);
                                    else jl.removeSelectionInterval(0, mlm.getSize());
                                    return;
                                }
                            }
                            // No other item matches, so next is disabled until a caret event
                            // enables it again.
                            b2.setEnabled(false);
                        }
                    });
                    b1 = new RavaButton("GuiBtn_ButtonPrev"){
                        public void actionPerformed(java.awt.event.ActionEvent ae){
                            // With nothing selected index is -1, so the first loop is empty and
                            // the second scans the whole array from the last item down.
                            int index = cb.getSelectedIndex();
                            for (int i = index-1; i >= 0; i--) {
                                String txt = tf.getText();
                                if (objs[i].toString().toLowerCase().indexOf(txt.toLowerCase()) >= 0) {
                                    cb.setSelectedIndex(i);
                                    cb.revalidate();
                                    cb.repaint();
                                    b1.setEnabled(true);
                                    b2.setEnabled(true);
                                    mlm.setFilter( tf.getText(), cb.getSelectedIndex() );
                                    if (mlm.index > 0) jl.setSelectedIndex(mlm.index-1);
                                    else jl.removeSelectionInterval(0, mlm.getSize());
                                    return;
                                }
                            }
                            for (int i = objs.length-1; i > index; i--) {
                                String txt = tf.getText();
                                if (objs[i].toString().toLowerCase().indexOf(txt.toLowerCase()) >= 0) {
                                    cb.setSelectedIndex(i);
                                    cb.revalidate();
                                    cb.repaint();
                                    b1.setEnabled(true);
                                    b2.setEnabled(true);
                                    mlm.setFilter( tf.getText(), cb.getSelectedIndex() );
                                    if (mlm.index > 0) jl.setSelectedIndex(mlm.index-1);
                                    else jl.removeSelectionInterval(0, mlm.getSize());
                                    return;
                                }
                            }
                            // No other item matches, so previous is disabled until a caret event
                            // enables it again.
                            b1.setEnabled(false);
                        }
                    };
                    b2 = new RavaButton("GuiBtn_ButtonNext"){
                        public void actionPerformed(java.awt.event.ActionEvent ae) {
                            // Same forward scan with wrap-around as the Enter handler on the text
                            // field.
                            int index = cb.getSelectedIndex();
                            if (index < 0) index = 0;
                            for (int i = index+1; i < objs.length; i++) {
                                String txt = tf.getText();
                                if (objs[i].toString().toLowerCase().indexOf(txt.toLowerCase()) >= 0) {
                                    cb.setSelectedIndex(i);
                                    cb.revalidate();
                                    cb.repaint();
                                    b1.setEnabled(true);
                                    b2.setEnabled(true);
                                    mlm.setFilter( tf.getText(), cb.getSelectedIndex() );
                                    if (mlm.index > 0) jl.setSelectedIndex(mlm.index-1);
                                    else jl.removeSelectionInterval(0, mlm.getSize());
                                    return;
                                }
                            }
                            for (int i = 0; i < index; i++) {
                                String txt = tf.getText();
                                if (objs[i].toString().toLowerCase().indexOf(txt.toLowerCase()) >= 0) {
                                    cb.setSelectedIndex(i);
                                    cb.revalidate();
                                    cb.repaint();
                                    b1.setEnabled(true);
                                    b2.setEnabled(true);
                                    mlm.setFilter( tf.getText(), cb.getSelectedIndex() );
                                    if (mlm.index > 0) jl.setSelectedIndex(mlm.index-1);
                                    else jl.removeSelectionInterval(0, mlm.getSize());
                                    return;
                                }
                            }
                            b2.setEnabled(false);
                        }
                    };
                    // The search field with its label sits on top and the two buttons sit above
                    // the scrolling list.
                    buttons.setLayout(new java.awt.GridLayout(1, 2));
                    buttons.add(b1);
                    buttons.add(b2);
                    panel.setLayout(new java.awt.BorderLayout());
                    javax.swing.JPanel center = new javax.swing.JPanel();
                    javax.swing.JPanel low = new javax.swing.JPanel();
                    low.setLayout(new java.awt.BorderLayout());
                    low.add(buttons, java.awt.BorderLayout.NORTH);
                    center.setLayout(new java.awt.BorderLayout());
                    center.add(tf, java.awt.BorderLayout.CENTER);
                    center.add(new RavaLabel("GuiLbl_LabelSearch"), java.awt.BorderLayout.WEST);
                    panel.add(center, java.awt.BorderLayout.NORTH);
                    javax.swing.JScrollPane jsp = new javax.swing.JScrollPane(jl);
                    jsp.setPreferredSize(new java.awt.Dimension(200,400));
                    low.add(jsp, java.awt.BorderLayout.CENTER);
                    panel.add(low, java.awt.BorderLayout.CENTER);
                    rf.getContentPane().add(panel);
                    rf.pack();
                    // Opens centred over the "..." button while that button is on screen,
                    // otherwise centred on the screen.
                    if ((rb != null) && rb.isShowing() && (rf != null)) setLocationOfFrame(rb, rf);
                    else {
                        java.awt.Dimension screenDim = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
                        java.awt.Rectangle frameDim = rf.getBounds();
                        rf.setLocation((screenDim.width-frameDim.width)/2, (screenDim.height-frameDim.height)/2);
                    }
                    // Filtering before showing makes the list open with the combo's current item
                    // selected when it passes the filter.
                    mlm.setFilter( tf.getText(), cb.getSelectedIndex() );
                    if (mlm.index > 0) jl.setSelectedIndex(mlm.index-1);
                    else jl.removeSelectionInterval(0, mlm.getSize());
                    rf.setVisible(true);
                    rf.show();
                    tf.requestFocus();
                    rf.setCloseOnDeactivation(true);
                }
            });
        }
    }
    /**
     * Centres frame f on button but and keeps it within the screen. Example: a button at x 500 and
     * 40 wide with a frame 200 wide gives 500 - (200 - 40) / 2 = 420, so the frame spans 420 to
     * 620 around the button's 500 to 540.
     */
    private void setLocationOfFrame(com.sytaza.util.gui.RavaButton but, com.sytaza.util.gui.RavaFrame f) {
        java.awt.Rectangle frameDim = f.getBounds();
        java.awt.Rectangle butDim = but.getBounds();
        
        int x = but.getLocationOnScreen().x;
        int y = but.getLocationOnScreen().y;
        
        int fraX = x - (frameDim.width - butDim.width)/2;
        int fraY = y - (frameDim.height - butDim.height)/2;
        
        java.awt.Dimension screenDim = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        int screenX = screenDim.width;
        int screenY = screenDim.height;
        
        if (fraX < 0) fraX = 0;
        if (fraY < 0) fraY = 0;
        // The right and bottom limits apply after the left and top ones, so a frame larger than
        // the screen ends at a negative coordinate with its right or bottom edge on screen.
        if (fraX + frameDim.width > screenX) fraX = screenX - frameDim.width;
        if (fraY + frameDim.height > screenY) fraY = screenY - frameDim.height;
        
        f.setLocation(fraX,fraY);
    }
    /**
     * List model of the search window: oa holds every item, current the displayed values of the
     * rows that pass the filter, and oaFiltered the original objects of those same rows at the
     * same positions. Until the first setFilter, current is oa and oaFiltered is null.
     */
    public class MyListModel implements javax.swing.ListModel {
        private Object[] oa = null;
        private Object[] oaFiltered = null;
        private Object[] current = null;
        private Vector listeners;
        private Vector found;
        private Vector foundOa;
        
        /**
         * Result of the last setFilter, read by the window code to choose the row to select.
         */
        public int index = 0;
        
        public MyListModel(Object[] oa) {
            super();
            listeners = new Vector();
            found = new Vector();
            foundOa = new Vector();
            this.oa = oa;
            current = oa;
        }
        
        /**
         * filter must not be null. Each item is turned into its rendered value when the combo's
         * renderer implements RavaListRendererInterface, and a null value never matches. Example:
         * items a1, b, a2 with filter "a" keep rows a1 and a2; with selection 2 the result is 2,
         * so row 1 gets selected, and with selection 1 the result is -1.
         */
        public void setFilter(String filter, int oaSelectionIndex) {
            int ret = 0; // 0 means element is not found. Positive number is the 1-based position of the selected element in the filtered list, and negative means selected element in original list is not in filtered list
            found.clear();
            foundOa.clear();
            for (int i = 0; i < oa.length; i++) {
                Object s = oa[i];
                javax.swing.ListCellRenderer lcr = RavaComboBox.this.cb.getRenderer();
                if (RavaListRendererInterface.class.isAssignableFrom( lcr.getClass() )) {
                    s = ((RavaListRendererInterface)lcr).getRenderedValue(s);
                }
                if (s != null && s.toString().toLowerCase().indexOf(filter.toLowerCase()) >= 0) {
                    found.add(s); // filtered one
                    foundOa.add(oa[i]); // filtered one with original name - important by method indexOf
                    if (i == oaSelectionIndex) ret = found.size();
                } else {
                    // If the selected item is the first item and fails the filter, -found.size()
                    // is 0, the same as not found.
                    if (i == oaSelectionIndex) ret = -found.size();
                }
            }
            current = found.toArray();
            oaFiltered = foundOa.toArray();
            for (int i = 0; i < listeners.size(); i++) {
                // The event spans 0 to oa.length whatever the filtered size, so listeners reread
                // the size afterwards.
                javax.swing.event.ListDataEvent e = new javax.swing.event.ListDataEvent(this, javax.swing.event.ListDataEvent.CONTENTS_CHANGED, 0, oa.length);
                ((javax.swing.event.ListDataListener)listeners.elementAt(i)).contentsChanged(e);
            }
            index = ret;
        }
        
        public void addListDataListener(javax.swing.event.ListDataListener l) {
            listeners.add(l);
        }
        /**
         * Returns the value of the element at <code>index</code>.
         * @param index the requested index
         * @return the value of the element at <code>index</code>
         */
        public Object getElementAt(int index) {
            // A too-large index returns this placeholder string instead of throwing; a negative
            // index still throws.
            if (index >= current.length) return "OVER INDEX";
            return current[index];
        }
        
        /**
         * Gives the original object behind a displayed row, with the same out-of-range placeholder
         * as getElementAt.
         */
        public Object getOriginalElementAt(int index) {
            if (index >= oaFiltered.length) return "OVER INDEX";
            return oaFiltered[index];
        }
        
        /**
         * Returns the first row whose displayed value or original object equals o, or -1; before
         * the first setFilter only the displayed values are compared.
         */
        public int indexOf(Object o) {
            int ret = -1;
            for (int x = 0; x < current.length; x++) {
                if (current[x].equals(o)) return x;
                if (oaFiltered != null && oaFiltered[x].equals(o)) return x;
            }
            return ret;
        }
        
        /**
         * Returns the length of the list.
         * @return the length of the list
         */
        public int getSize() {
            // After addItem or removeAllItems replaces oa, this still reports the old rows until
            // the next setFilter.
            return current.length;
        }
        /**
         * Removes a listener from the list that's notified each time a change to the data model occurs.
         * @param l the listener
         */
        public void removeListDataListener(javax.swing.event.ListDataListener l) {
            listeners.remove(l);
        }
    }
    
    public void setSelectedItem(Object o) {
        cb.setSelectedItem(o);
    }
    public void setSelectedIndex(int i){
        cb.setSelectedIndex(i);
    }
    public void setEditable (boolean b) {
        cb.setEditable(b);
    }
    /**
     * Replaces JPanel.setEnabled without calling it, so only the combo and button change state,
     * including the button that is never added when showButton is false.
     */
    public void setEnabled (boolean b) {
        cb.setEnabled(b);
        rb.setEnabled(b);
    }
    public Object getSelectedItem() {
        return cb.getSelectedItem();
    }
    public void addActionListener(java.awt.event.ActionListener listener) {
        cb.addActionListener(listener);
    }
    
    public void setRenderer() {
        cb.setRenderer(new RavaList.LangRenderer("SeaCri_Author"));
    }
    public void setRenderer(javax.swing.ListCellRenderer renderer) {
        cb.setRenderer(renderer);
    }
    
    /**
     * Looks for an item equal to o in objs, starting after the current selection and wrapping, but
     * never at the current position itself; returns false when no such item exists. Example: items
     * x, y, x with the first selected and no mlm: for o x the second x is selected.
     */
    public boolean setSelectedItem1(Object o) {
        // check every object until is found. then returns true
        int index = cb.getSelectedIndex();
        if (index < 0) index = 0;
        for (int i = index+1; i < objs.length; i++) {
            if (objs[i].equals(o)) {
                // When o appears among the filtered rows, as displayed value or original, the
                // original object of that row is selected by value instead of by position.
                if (mlm != null && mlm.oaFiltered != null && mlm.indexOf(o) >= 0) {
                    Object current = mlm.getOriginalElementAt(mlm.indexOf(o));
                    cb.setSelectedItem( current );
                } else {
                    cb.setSelectedIndex(i);
                }
                cb.revalidate();
                cb.repaint();
                return true;
            }
        }
        for (int i = 0; i < index; i++) {
            if (objs[i].equals(o)) {
                if (mlm != null && mlm.oaFiltered != null && mlm.indexOf(o) >= 0) {
                    Object current = mlm.getOriginalElementAt(mlm.indexOf(o));
                    cb.setSelectedItem( current );
                } else {
                    cb.setSelectedIndex(i);
                }
                cb.revalidate();
                cb.repaint();
                return true;
            }
        }
        return false;
    }
    
    /**
     * Tries an exact match first and a substring match only if that fails, printing each failure
     * and the outcome to standard output.
     */
    public boolean findAndSetSelectedItem(String txt) {
        if (!findAndSetSelectedItem(txt, false)) {
            System.out.println("findAndSetSelectedItem("+txt+",false) = false "+cname);
            if (findAndSetSelectedItem(txt, true)) {
                System.out.println("findAndSetSelectedItem("+txt+",true) = true "+cname);
                return true;
            } else {
                System.out.println("findAndSetSelectedItem("+txt+",true) = false "+cname);
                return false;
            }
        }
        return true;
    }
    
    /**
     * txt must not be null. Scans from the item after the selection to the end, then from the
     * first item through the current one, so a match found only at the current position reselects
     * it and returns true.
     */
    public boolean findAndSetSelectedItem(String txt, boolean substring) {
        int index = cb.getSelectedIndex();
        if (index < 0) index = 0;
        for (int i = index+1; i < objs.length; i++) {
            if ((substring &&objs[i].toString().toLowerCase().indexOf(txt.toLowerCase()) >= 0) ||
            (!substring && objs[i].toString().equalsIgnoreCase(txt.toLowerCase()))) {
                cb.setSelectedIndex(i);
                cb.revalidate();
                cb.repaint();
                return true;
            }
        }
        for (int i = 0; i <= index && i < objs.length; i++) {
            if ((substring &&objs[i].toString().toLowerCase().indexOf(txt.toLowerCase()) >= 0) ||
            (!substring && objs[i].toString().equalsIgnoreCase(txt.toLowerCase()))) {
                cb.setSelectedIndex(i);
                cb.revalidate();
                cb.repaint();
                return true;
            }
        }
        return false;
    }
    
    /**
     * After this objs is null, so addItem and the searches throw NullPointerException; mlm keeps
     * its old array.
     */
    public void free() {
        cb.removeAllItems();
        objs = null;
        cname = null;
        b1 = null;
        b2 = null;
    }
    
    public void removeAllItems() {
        // The searches read objs and the search window the list model, so both follow the combo.
        cb.removeAllItems();
        objs = new Object[0];
        if (mlm != null) mlm.oa = objs;
    }
    
    public int getItemCount() {
        return cb.getItemCount();
    }
    
    public void addItem(Object o) {
        cb.addItem(o);
        // Grows the mirror by copying it one slot larger on each call, keeping it parallel to the
        // combo's items.
        objs = java.util.Arrays.copyOf(objs, objs.length + 1);
        objs[objs.length - 1] = o;
        if (mlm != null) mlm.oa = objs;
    }
    
    /**
     * Demo window with an enabled and a disabled combo; the image base is set before any component
     * is built.
     */
    public static void main(String[] args) {
        RavaImage.init("http://localhost:8080/auric/images/");
        RavaFrame rf = new RavaFrame();
        RavaPanel rapa = new RavaPanel();
        rapa.add(new RavaLabel("ASD"));
        RavaComboBox rcb = new RavaComboBox(new String[]{"1TTTggg", "2", "3"});
        rcb.setOpaque(false);
        rapa.add(rcb);
        RavaComboBox rcb2 = new RavaComboBox(new String[]{"1TTTggg", "2", "3"});
        rcb2.setEnabled(false);
        rapa.add(rcb2);
        rf.getContentPane().add(rapa);
        LNFMenu.setLNF("com.sytaza.util.gui.lnf.Evo9LNF");
        Evo9LNF.DPI_FACTOR = 75;
        Evo9LNF.sFontSize = 7;
        Evo9LNF.mFontSize = 8;
        Evo9LNF.update();
        rf.pack();
        rf.setVisible(true);
    }
}
