/*
 * Shows a set of choices as a single-choice combo box or, in multi mode, as a read-only list of
 * chosen values, with a "..." button beside it that opens a searchable pop-up frame. The pop-up
 * lists the same objs array through MyListModel, and typing in its text field re-filters that
 * model with applyFilter. applyFilter keeps current selections, matches rendered or raw text
 * without regard to case, and then narrows RavaRavaDataData items by named RavaDataFilter entries.
 * Picking in the pop-up pushes values back through setSelectedItem1, and selection changes end in
 * notifyListeners, which fires the registered ActionListeners unless nonotify is set. With lang
 * on, items are wrapped as RavaString and unwrapped again by original() when read back.
 */
package com.sytaza.util.gui;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaDataFilter;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.language.Messages;
import com.sytaza.util.language.RavaString;
import com.sytaza.util.text.StringList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import solrivex.util.ArrayTools;

/**
 * Combobox or list, depending on whether they can select multiple items or not.
 *
 */
public class RavaMultiComboBox extends JPanel {
    /**
     * Combo box used only in single mode; it stays null when multi is true.
     */
    public JComboBox cb;
    /**
     * Created only in multi mode. It holds the chosen values, starts with a single "*" entry and
     * is disabled, so choices are made through the pop-up.
     */
    public JList jlSelected;
    /**
     * List of the most recently built pop-up, the same object as jl. It stays null until the
     * button is pressed the first time.
     */
    public JList popupJL;
    public RavaButton rb;
    public ActionListener rbal;
    /**
     * All choices, sorted at construction when sort is on. findAndSetByRRDDName can append to it,
     * and combo box indices are taken to line up with its indices.
     */
    Object objs[];
    final String cname;
    boolean multi;
    Vector listeners;
    /**
     * Scratch result shared by applyFilter and applyRRDDFilter: the first clears and fills it, the
     * second removes from it.
     */
    private Vector found;
    /**
     * While true, notifyListeners skips the ActionListeners. setSelection and setSelectedItem
     * raise it around selection changes made by the code.
     */
    private boolean nonotify = false;
    private RavaMultiComboBox.MyDragGestureListener  popupDNDListener;
    private DragSource dragSource;
    private boolean sort, lang;
    private boolean enabled = true;
    /**
     * When true, notifyListeners sizes the selected-values list to its entry count, kept between 3
     * and 7 rows.
     */
    public boolean resize = false;
    private String prefix;
    private boolean compareByRenderedValue;
    private DefaultListCellRenderer renderer;
    /**
     * Chooses the pop-up buttons: Ok and Cancel when true, a single Close button when false.
     */
    public boolean ask = true;
    public RavaTextField tf;
    /**
     * Rendered column used by MyComparator when compareByRenderedValue is on; an out-of-range
     * value makes it compare all columns joined.
     */
    public int sortCol = 0;
    /**
     * When true, applyFilter matches against rendered text only. The constructor sets it whenever
     * the final renderer is a LangRenderer.
     */
    public boolean filterRendered = false;
    /**
     * Optional component placed under the filter field in every pop-up built after it is set.
     */
    public JComponent filterPanel = null;
    /**
     * Created lazily by setRavaDataFilter; while it is null or empty, no data filtering takes
     * place.
     */
    private ArrayList<RavaDataFilter> ravaDataFilters;
    private MyListModel mlm;
    private JList jl;
    /**
     * Snapshot of the pop-up selection, taken right after opening and again on Ok. Cancel and
     * Close reapply it when it is non-empty.
     */
    private Object selectionCache[];

    /**
     * The shorter constructors chain to the full one with these defaults: sort true, lang true, no
     * prefix, combo listener on, raw-value comparison and no renderer.
     */
    public RavaMultiComboBox(String colname, Object objects[], boolean bMulti) {
        this(colname, objects, bMulti, true, true);
    }

    public RavaMultiComboBox(String colname, Object objects[], boolean bMulti, boolean sort) {
        this(colname, objects, bMulti, sort, true);
    }

    public RavaMultiComboBox(String colname, Object objects[], boolean bMulti, boolean sort, boolean lang) {
        this(colname, objects, bMulti, sort, lang, null);
    }

    public RavaMultiComboBox(String colname, Object objects[], boolean bMulti, boolean sort, boolean lang, String prefix) {
        this(colname, objects, bMulti, sort, lang, prefix, true);
    }

    public RavaMultiComboBox(String colname, Object objects[], boolean bMulti, boolean sort, boolean lang, String prefix, boolean isActionListener) {
        this(colname, objects, bMulti, sort, lang, prefix, isActionListener, false);
    }

    public RavaMultiComboBox(String colname, Object objects[], boolean bMulti, boolean sort, boolean lang, String prefix, boolean isActionListener, boolean compareByRenderedValue) {
        this(colname, objects, bMulti, sort, lang, prefix, isActionListener, compareByRenderedValue, null);
    }

    public RavaMultiComboBox(String colname, Object objects[], boolean bMulti, boolean sort, boolean lang, String prefix, boolean isActionListener, boolean compareByRenderedValue, DefaultListCellRenderer renderer) {
        // In single mode the panel takes the preferred size of a 20-column text field, so a long
        // item does not widen the layout.
        if (!bMulti) {
            RavaTextField rtf = new RavaTextField(20);
            this.setPreferredSize(rtf.getPreferredSize());
        }
        this.setOpaque(false);
        this.prefix = prefix;
        multi = bMulti;
        cname = colname;
        this.lang = lang;
        this.sort = sort;
        this.compareByRenderedValue = compareByRenderedValue;
        // A passed renderer is kept only if it is not a LangRenderer, and only in that case (or
        // with no renderer) are the objects wrapped as RavaString when lang is on. A LangRenderer
        // that is passed in is dropped and replaced below without converting the objects.
        if (renderer == null || (DefaultListCellRenderer.class.isAssignableFrom(renderer.getClass()) && !RavaList.LangRenderer.class.isAssignableFrom(renderer.getClass()))) {
            this.renderer = renderer;
            if (lang) {
                RavaString rsa[] = convertArray(objects);
                Object o[] = rsa;
                objects = o;
            }
        }
        if (this.renderer == null) {
            this.renderer = new RavaList.LangRenderer(cname);
        }
        // This also holds in the default case, because a null renderer was just replaced by a
        // LangRenderer.
        if (this.renderer != null && RavaList.LangRenderer.class.isAssignableFrom(this.renderer.getClass())) {
            filterRendered = true;
        }
        this.objs = objects;
        // Without lang conversion, objs is the caller's own array, so this sort reorders that
        // array in place.
        if (sort)
            Arrays.sort(this.objs, new RavaMultiComboBox.MyComparator());
        listeners = new Vector();
        found = new Vector();
        setLayout(new BorderLayout());
        if (multi) {
            jlSelected = new JList(new Object[] { "*" });
            jlSelected.setVisibleRowCount(3);
            jlSelected.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            jlSelected.setEnabled(false);
            jlSelected.setCellRenderer(new RavaList.LangRenderer(cname));
            add(new JScrollPane(jlSelected), BorderLayout.CENTER);
        } else {
            cb = new JComboBox(this.objs);
            cb.setOpaque(false);
            // When isActionListener is false, choosing in the combo does not fire the listeners
            // directly; only the code paths that call notifyListeners do.
            if (isActionListener) cb.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    notifyListeners();
                }
            });
            add(cb, BorderLayout.CENTER);
        }
        rb = new RavaButton("...");
        rb.setName(cname + "_more");
        add(rb, BorderLayout.EAST);
        // Each press builds a new pop-up frame with a new text field, model and list, and stores
        // them in tf, mlm, jl and popupJL. Later filter and selection calls therefore act on the
        // latest pop-up.
        rbal = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                final RavaFrame rf = new RmcbRavaFrame(cname, false);
                JPanel panel = new JPanel();
                panel.setLayout(new BorderLayout());
                tf = new RavaTextField(20);
                tf.setEnabled(enabled);
                mlm = new MyListModel(objs);
                jl = new JList(mlm);
                jl.setName(cname + "_list");
                jl.setEnabled(enabled);
                popupJL = jl;
                // Drag support is attached only if setPopupDragSource was called before this
                // pop-up was built.
                if (popupDNDListener != null) {
                    dragSource = new DragSource();
                    dragSource.createDefaultDragGestureRecognizer(jl, DnDConstants.ACTION_COPY_OR_MOVE, popupDNDListener);
                }
                if (multi)
                    jl.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                else
                    jl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                jl.setCellRenderer(getRenderer());
                // Only settled selection changes are pushed, so a mouse drag over several rows
                // causes one update of the main component and not one per row.
                jl.addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        if (!e.getValueIsAdjusting()) {
                            Object o[] = jl.getSelectedValues();
                            setSelectedItem1(o);
                        }
                    }
                });
                // Each caret move, typing included, re-filters with the current text. The current
                // selection is passed along so selected items stay listed.
                tf.addCaretListener(new CaretListener() {
                    public void caretUpdate(CaretEvent ae) {
                        mlm.setFilter(tf.getText(), getSelectedItem(), jl);
                    }
                });
                // The arrow keys move the pop-up selection through selectItem while focus stays in
                // the filter field.
                tf.registerKeyboardAction(new RavaMultiComboBox.ArrowButtonAction(KeyEvent.VK_DOWN), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);
                tf.registerKeyboardAction(new RavaMultiComboBox.ArrowButtonAction(KeyEvent.VK_UP), KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);
                JPanel center = new JPanel();
                center.setLayout(new BorderLayout());
                JPanel tfp = new JPanel();
                tfp.setLayout(new BorderLayout());
                tfp.add(tf, BorderLayout.CENTER);
                tfp.setBorder(new EmptyBorder(5, 5, 10, 5));
                center.add(tfp, BorderLayout.CENTER);
                if (filterPanel != null) {
                    center.add(filterPanel, BorderLayout.SOUTH);
                }
                panel.add(center, BorderLayout.NORTH);
                JScrollPane jsp = new JScrollPane(jl);
                jsp.setPreferredSize(new Dimension(200, 400));
                panel.add(jsp, BorderLayout.CENTER);
                JPanel bottom = new JPanel();
                if (ask) {
                    JButton okButton = new RavaButton("GuiBtn_Ok");
                    okButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            selectionCache = popupJL.getSelectedValues();
                            rf.closingTime();
                            rf.closeMe();
                        }
                    });
                    JButton cancelButton = new RavaButton("GuiBtn_Cancel");
                    cancelButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // Reverts any choice made while the pop-up was open to the snapshot;
                            // if the snapshot is empty, the current choice stays.
                            if (selectionCache != null && selectionCache.length > 0) setSelectedItem(selectionCache);
                            rf.closeMe();
                        }
                    });
                    bottom.setLayout(new GridLayout(1, 2));
                    bottom.add(okButton);
                    bottom.add(cancelButton);
                } else {
                    JButton cancelButton = new RavaButton("GuiBtn_Close");
                    cancelButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            if (selectionCache != null && selectionCache.length > 0) setSelectedItem(selectionCache);
                            rf.closeMe();
                        }
                    });
                    bottom.add(cancelButton);
                }
                panel.add(bottom, BorderLayout.SOUTH);
                rf.getContentPane().add(panel);
                rf.pack();
                // Runs after pack so the width can override it: the widest rendered item plus 100
                // pixels.
                setFrameWidth(rf, mlm, jl);
                // The frame is centred over the button when the button is on screen, otherwise
                // centred on the screen; for example, a 450x450 frame on a 1920x1080 screen goes
                // to (735, 315).
                if (rb != null && rb.isShowing() && rf != null)
                    setLocationOfFrame(rb, rf);
                else {
                    Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
                    Rectangle frameDim = rf.getBounds();
                    rf.setLocation((screenDim.width - frameDim.width)/2, (screenDim.height - frameDim.height)/2);
                }
                // When data filters already exist, the pop-up opens with the list narrowed by
                // them.
                activateFilter();
                rf.setVisible(true);
                tf.requestFocusInWindow();
                rf.setCloseOnDeactivation(true);
                rf.setMinimumSize(new Dimension(450, 450));
                if (selectionCache != null && selectionCache.length > 0) {
                    popupJL.setSelectedValue(selectionCache, false);
                    mlm.setFilter(tf.getText(), getSelectedItem(), jl);
                }
                // Baseline that Cancel and Close restore, taken after the pop-up is shown and any
                // earlier selection has been reapplied.
                selectionCache = popupJL.getSelectedValues();
            }
        };
        rb.addActionListener(rbal);
        if (this.renderer != null && cb != null) cb.setRenderer(this.renderer);
    }

    public void activateFilter() {
        activateFilter(false);
    }

    /**
     * Does nothing until a pop-up has been built. Without force it runs only when at least one
     * data filter exists; force rebuilds the list after the last filter was removed.
     */
    public void activateFilter(boolean force) {
        if (mlm == null || tf == null || jl == null) return;
        if (ravaDataFilters == null || (ravaDataFilters.isEmpty() && !force)) return;
        mlm.setFilter(tf.getText(), getSelectedItem(), jl);
    }

    /**
     * Centres the frame over the button and then clamps it inside the screen. For example, a
     * button at x=1800 that is 30 wide and a frame 450 wide give 1800-(450-30)/2 = 1590; since
     * 1590+450 exceeds 1920, x becomes 1470.
     */
    private void setLocationOfFrame(RavaButton but, RavaFrame fra) {
        Rectangle frameDim = fra.getBounds();
        Rectangle butDim = but.getBounds();
        int x = but.getLocationOnScreen().x;
        int y = but.getLocationOnScreen().y;
        int fraX = x - (frameDim.width - butDim.width)/2;
        int fraY = y - (frameDim.height - butDim.height)/2;
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        int screenX = screenDim.width;
        int screenY = screenDim.height;
        if (fraX < 0) fraX = 0;
        if (fraY < 0) fraY = 0;
        if (fraX + frameDim.width > screenX) fraX = screenX - frameDim.width;
        if (fraY + frameDim.height > screenY) fraY = screenY - frameDim.height;
        fra.setLocation(fraX, fraY);
    }

    /**
     * Sets the frame width to 100 pixels plus the widest rendered item and keeps the packed
     * height. An empty model leaves the packed size as it is, and items whose width cannot be
     * measured are logged and skipped.
     */
    private void setFrameWidth(RavaFrame frame, final MyListModel model, final JList list) {
        if (frame == null || list == null || model == null) return;
        if (model.getSize() <= 0) return;
        FontMetrics fm = getFontMetrics(list.getFont());
        int max = 0;
        for (int x = 0; x < model.getSize(); x++) {
            try {
                int w = 100 + (int) fm.getStringBounds("" + getRenderedValue(model.getElementAt(x)), list.getGraphics()).getWidth();
                if (w > max) max = w;
            } catch (Exception e) {
                log("Can't determine width of " + model.getElementAt(x));
            }
        }
        frame.setSize(max, frame.getSize().height);
    }

    /**
     * Enables dragging items out of the pop-up list.
     */
    public void setPopupDragSource() {
        // Must be called before showPopup, because the listener is attached only when a pop-up is
        // built.
        popupDNDListener = new MyDragGestureListener(popupJL);
    }

    /**
     * Shows the pop-up dialog.
     */
    public void showPopup() {
        // Runs the button handler directly, so the pop-up opens exactly as it does after a click.
        rbal.actionPerformed(null);
    }

    /**
     * The first pass looks for an exact match: a RavaString whose original string equals the
     * candidate's text, or equal toString values, with null matching null. The partial pass then
     * accepts a candidate whose text is contained in o; for example, "Helsinki" against {"Hel"} is
     * false when exact and true when partial.
     */
    private boolean isIn(Object o, Object oa[], boolean partial) {
        for (int i = 0; i < oa.length; i++) {
            if (o != null && oa[i] != null) {
                if (RavaString.class.isAssignableFrom(o.getClass()) && ((RavaString)o).getOriginalString() != null && ((RavaString)o).getOriginalString().equals(oa[i].toString())) return true;
                if (o.toString().equals(oa[i].toString())) return true;
            } else {
                if (o == null && oa[i] == null) return true;
            }
        }
        if (!partial) return false;
        for (int i = 0; i < oa.length; i++) {
            if (o != null && oa[i] != null) {
                if (o.toString().indexOf(oa[i].toString()) >= 0) return true;
            } else {
                if (o == null && oa[i] == null) return true;
            }
        }
        return false;
    }

    /**
     * Pop-up frame whose minimum width is fixed at 450 whatever the content, and whose closingTime
     * snapshots the pop-up selection.
     */
    private class RmcbRavaFrame extends RavaFrame {
        public RmcbRavaFrame(String name, boolean closeOnDeactivation) {
            super(name, closeOnDeactivation);
        }
        public Dimension getMinimumSize() {
            Dimension d = super.getMinimumSize();
            d.width = 450;
            return d;
        }
        public void closingTime() {
            selectionCache = popupJL.getSelectedValues();
        }
    }

    /**
     * oa is the full set and current is the filtered view, which starts unfiltered. In the
     * constructor both refer to objs, so the initial sort reorders objs itself.
     */
    public class MyListModel implements ListModel {
        private Object oa[] = null;
        private Object current[] = null;
        private Vector listeners;
        public int index = 0;
        public MyListModel(Object oa[]) {
            listeners = new Vector();
            this.oa = oa;
            this.current = oa;
            if (sort) sort();
        }
        /**
         * Rebuilds the view from the full set, reselects the given values, sorts when sort is on
         * and then tells the list that the whole range changed.
         */
        public void setFilter(String filter, Object selection, JList jList) {
            current = applyFilter(oa, forceArray(selection), filter);
            setSelection(current, selection, jList);
            if (sort) sort();
            notifyListeners(listeners, jList, current.length);
        }
        public void addListDataListener(ListDataListener l) {
            listeners.add(l);
        }
        public Object getElementAt(int index) {
            // Indices past the filtered view return "*" instead of failing.
            if (index >= current.length)
                return "*";
            else
                return current[index];
        }
        public int getSize() {
            return current.length;
        }
        public void removeListDataListener(ListDataListener l) {
            listeners.remove(l);
        }
        public final void sort() {
            Arrays.sort(current, new MyComparator());
        }
     }

    /**
     * Null items are dropped and items in the selection are always kept. Other items are kept when
     * their text contains the filter, ignoring case, so an empty filter keeps everything. For
     * example, filter "ki" keeps an item rendered as "Helsinki".
     */
    private Object[] applyFilter(Object oa[], Object selection[], String filter) {
        Object ret[] = null;
        found.clear();
        for (int i = 0; i < oa.length; i++) {
            Object s = oa[i];
            if (s != null) {
                if (isIn(s, selection, false)) {
                    found.add(s);
                } else {
                    Object temp = null;
                    boolean ignoreOriginal = false;
                    // With filterRendered on and a renderer of a known type, only the rendered
                    // text counts, and ignoreOriginal stops the raw toString fallback.
                    if (filterRendered && renderer != null) {
                        if (RavaMultiComboBoxRenderer.class.isAssignableFrom(renderer.getClass())) {
                            temp = ((RavaMultiComboBoxRenderer)renderer).render(s);
                            ignoreOriginal = true;
                        }
                        if (RavaList.LangRenderer.class.isAssignableFrom(renderer.getClass())) {
                            temp = ((RavaList.LangRenderer) renderer).render(s);
                            ignoreOriginal = true;
                        }
                    } else {
                        // Otherwise the pop-up list's renderer gives the text, which is the item's
                        // toString passed through setText and getText.
                        if (DefaultListCellRenderer.class.isAssignableFrom(popupJL.getCellRenderer().getClass())) {
                            ((DefaultListCellRenderer)popupJL.getCellRenderer()).setText(s.toString());
                            temp = ((DefaultListCellRenderer)popupJL.getCellRenderer()).getText();
                        }
                    }
                    if (temp != null && temp.toString().toLowerCase().indexOf(filter.toLowerCase()) >= 0) {
                        found.add(s);
                    } else if (s != null && s.toString().toLowerCase().indexOf(filter.toLowerCase()) >= 0 && !ignoreOriginal) { //ei renderoida kenttiä, viimeinen toLowerCase contains
                        found.add(s);
                    }
                }
            }
        }
        // The named data filters then narrow what the text filter kept.
        applyRRDDFilter(selection);
        ret = found.toArray();
        return ret;
    }

    /**
     * Applies each filter in turn to the kept items. Items in the current selection are exempt, so
     * a chosen value is not filtered out, and only RavaRavaDataData items are tested; all others
     * pass.
     */
    private void applyRRDDFilter(Object[] selection) {
        if (ravaDataFilters == null || ravaDataFilters.isEmpty()) return;
        if (found == null || found.isEmpty()) return;
        Iterator<RavaDataFilter> iter = ravaDataFilters.iterator();
        while (iter.hasNext()) {
            RavaDataFilter rdf = iter.next();
            Iterator foundees = found.iterator();
            while (foundees.hasNext()) {
                Object o = foundees.next();
                if (isIn(o, selection, false)) continue;
                // varmistetaan ettei rrdd filtteröi olemassaolevaa valintaa pois
                if (o != null && RavaRavaDataData.class.isAssignableFrom(o.getClass())) {
                    if (!rdf.matches((RavaRavaDataData)o, true)) {
                        foundees.remove();
                    }
                }
            }
        }
    }

    /**
     * Filter names match without regard to case. A null or empty value removes that filter and
     * forces a refresh, an existing filter takes the new value, and a new filter is added only for
     * a non-empty value. An empty value for an unknown name changes nothing.
     */
    public void setRavaDataFilter(String name, String value) {
        if (ravaDataFilters == null) ravaDataFilters = new ArrayList<RavaDataFilter>();
        Iterator<RavaDataFilter> iter = ravaDataFilters.iterator();
        while (iter.hasNext()) {
            RavaDataFilter rdf = iter.next();
            if (rdf.getName().equalsIgnoreCase(name)) {
                if (value == null || value.length() == 0) {
                    iter.remove();
                    activateFilter(true);
                    return;
                }
                rdf.setFilter(value, true);
                activateFilter();
                return;
            }
        }
        if (value != null && value.length() != 0) {
            ravaDataFilters.add(new RavaDataFilter(name, value, true));
            activateFilter();
        }
    }

    /**
     * Drops every filter whose name has a null value in rrdd, then forces a refresh so the list
     * reflects the remaining filters.
     */
    public void removeObsoleteFilters(RavaRavaDataData rrdd) {
        if (ravaDataFilters == null) return;
        Iterator<RavaDataFilter> iter = ravaDataFilters.iterator();
        while (iter.hasNext()) {
            RavaDataFilter rdf = iter.next();
            if (rrdd.get(rdf.getName()) == null) iter.remove();
        }
        activateFilter(true);
    }

    /**
     * Adjusts the visible row count of the selection list if resizing is on
     * and notifies the action listeners unless notification is suppressed.
     */
    private void notifyListeners() {
        // The row resize happens even while nonotify is set. For example, 10 entries give 7 rows
        // and 1 entry gives 3.
        if (jlSelected != null && resize) {
            ListModel lm = jlSelected.getModel();
            if (lm != null)
                jlSelected.setVisibleRowCount(Math.min(Math.max(lm.getSize(), 3), 7));
        }
        if (nonotify) return;
        for (int i = 0; i < listeners.size(); i++) {
            ActionListener al = (ActionListener) listeners.elementAt(i);
            // Each listener gets a new event with this panel as source, id 0 and command "action".
            al.actionPerformed(new ActionEvent(this, 0, "action"));
        }
    }

    /**
     * Fires CONTENTS_CHANGED over 0..size to the list-model listeners, with the JList as the event
     * source.
     */
    private void notifyListeners(Vector listeners, Object parent, int size) {
        for (int i = 0; i < listeners.size(); i++) {
            ListDataEvent e = new ListDataEvent(parent, ListDataEvent.CONTENTS_CHANGED, 0, size);
            ListDataListener listener = (ListDataListener) listeners.elementAt(i);
            listener.contentsChanged(e);
        }
    }

    /**
     * Selects every item of oa that is in the selection. The first match goes through
     * setSelectedValue, which also scrolls it into view, and later matches are added by index.
     * Selection events raised during the rebuild reach setSelectedItem1 while the listeners are
     * muted, and one notification follows at the end.
     */
    private void setSelection(Object oa[], Object selection, JList jList) {
        Object oaSelection[] = forceArray(selection);
        nonotify = true;
        jList.clearSelection();
        boolean first = true;
        boolean found = false;
        for (int i = 0; i < oa.length; i++) {
            if (isIn(oa[i], oaSelection, false)) {
                found = true;
                if (first) {
                    jList.setSelectedValue(oa[i], true);
                    first = false;
                } else {
                    jList.addSelectionInterval(i, i);
                }
            }
        }
        nonotify = false;
        notifyListeners();
    }

    /**
     * Turns any selection shape into an array: null gives an empty array, an array is returned as
     * is, RavaListData gives its RavaData array, and anything else is wrapped in a one-element
     * array.
     */
    private Object[] forceArray(Object o) {
        if (o == null)  {
            return new Object[0];
        } else{
            if (o.getClass().isArray()) return (Object[]) o;
        }
        if (RavaListData.class.isAssignableFrom(o.getClass())) {
            return ((RavaListData)o).getRDArray();
        }
        return new Object[] { o };
    }

    /**
     * Multi mode replaces the chosen list outright. Single mode takes the first element, or null
     * for none, and when the combo box does not end up holding that same instance, it falls back
     * to a text search. The earlier nonotify value is restored, so a call made inside setSelection
     * stays muted.
     */
    public void setSelectedItem(Object o) {
        Object oa[] = forceArray(o);
        if (multi) {
            jlSelected.setListData(oa);
        } else {
            if (oa.length > 0)
                o = oa[0];
            else
                o = null;
            boolean wasNonotify = nonotify;
            nonotify = true;
            cb.setSelectedItem(o);
            if (cb.getSelectedItem() != o) {
                findAndSetSelectedItem("" + o);
            }
            nonotify = wasNonotify;
        }
        notifyListeners();
    }

    /**
     * In multi mode this selects a row of the chosen list and does not change what it holds.
     */
    public void setSelectedIndex(int i) {
        if (multi) {
            jlSelected.setSelectedIndex(i);
        } else {
            cb.setSelectedIndex(i);
        }
        notifyListeners();
    }

    public void setEditable(boolean b) {
        if (cb != null) cb.setEditable(b);
    }

    /**
     * In multi mode the flag is only stored, and only pop-ups built later apply it, to their
     * filter field and list.
     */
    public void setEnabled(boolean b) {
        if (multi) {
            enabled = b;
        } else {
            cb.setEnabled(b);
            rb.setEnabled(b);
        }
    }

    private RavaString[] convertArray(Object oa[]) {
        if (oa == null) return null;
        RavaString rsa[] = new RavaString[oa.length];
        for (int i = 0; i < oa.length; i++) rsa[i] = convert(oa[i]);
        return rsa;
    }

    /**
     * Unwraps the entries in place; getSelectedItem hands it a fresh copy.
     */
    private Object[] originalArray(Object oa[]) {
        if (!lang) return oa;
        for (int i = 0; i < oa.length; i++) oa[i] = original(oa[i]);
        return oa;
    }

    /**
     * Wraps the value's text together with the value itself, so original() can return the value
     * later.
     */
    private RavaString convert(Object o) {
        if (o == null) return null;
        String s = o.toString();
        RavaString rs = new RavaString(s, o);
        if (prefix != null) rs.setPrefix(prefix);
        return rs;
    }

    /**
     * With lang on, a RavaString gives back its wrapped value and any other value becomes its
     * text; for example, Integer 5 becomes "5".
     */
    private Object original(Object o) {
        if (o == null) return null;
        if (!lang) return o;
        if (RavaString.class.isAssignableFrom(o.getClass()))
            return ((RavaString)o).getOriginal();
        else
            return o.toString();
    }

    /**
     * In multi mode this returns every entry of the chosen list, not its highlighted rows. That is
     * {"*"} until something has been chosen.
     */
    public Object getSelectedItem() {
        if (multi) {
            ListModel lm = jlSelected.getModel();
            Object oa[] = new Object[lm.getSize()];
            for (int i = 0; i < oa.length; i++) oa[i] = lm.getElementAt(i);
            return originalArray(oa);
        }
        return original(cb.getSelectedItem());
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    public void setRenderer(ListCellRenderer renderer) {
        if (multi)
            jlSelected.setCellRenderer(renderer);
        else
            cb.setRenderer(renderer);
    }

    public ListCellRenderer getRenderer() {
        if (multi)
            return jlSelected.getCellRenderer();
        else
            return cb.getRenderer();
    }

    /**
     * Multi mode copies the pop-up selection into the chosen list. Single mode uses "*" for an
     * empty selection and looks for an equal item after the current index, then wraps around to
     * the start. The current index itself is not checked again, so reselecting the current item
     * returns false, though listeners are still notified.
     */
    private boolean setSelectedItem1(Object oa[]) {
        if (multi) {
            jlSelected.setListData(oa);
            notifyListeners();
            return true;
        }
        Object o = null;
        if (oa == null || oa.length == 0)
            o = "*";
        else
            o = oa[0];
        int index = cb.getSelectedIndex();
        for (int i = index+1; i < objs.length; i++) {
            if (objs[i] == null || !objs[i].equals(o)) continue;
            cb.setSelectedIndex(i);
            cb.revalidate();
            cb.repaint();
            notifyListeners();
            return true;
        }
        for (int i = 0; i < index; i++) {
            if (objs[i] == null || !objs[i].equals(o)) continue;
            cb.setSelectedIndex(i);
            cb.revalidate();
            cb.repaint();
            notifyListeners();
            return true;
        }
        notifyListeners();
        return false;
    }

    /**
     * Try to find given string.
     * @return true if found.
     */
    public boolean findAndSetSelectedItem(String txt) {
        boolean b = findAndSetSelectedItem(txt, false);
        if (!b) b = findAndSetSelectedItem(txt, true);
        return b;
    }

    public void findAndSetByRRDDName(Object selection) {
        findAndSetByRRDDName(selection, false);
    }

    /**
     * Matches each selection text, ignoring case, against a RavaData name or an item's toString,
     * with null matching a null item. Unmatched entries stay null unless addNonExistent is set;
     * then the raw value is appended to both objs and the combo box, so their indices stay
     * aligned. Multi mode sets the list data without notifying, while single mode goes through
     * setSelectedItem.
     */
    public void findAndSetByRRDDName(Object selection, boolean addNonExistent) {
        Object oaSelection[] = forceArray(selection);
        Object oa[] = new Object[oaSelection.length];
        for (int i = 0; i < oaSelection.length; i++) {
            oa[i] = null;
            String s = oaSelection[i] == null?null:oaSelection[i].toString();
            for (int j = 0; j < objs.length; j++) {
                if (objs[j] == null) {
                    if (s == null) {
                        oa[i] = objs[j];
                        break;
                    }
                    continue;
                }
                if (s == null) continue;
                if (RavaData.class.isAssignableFrom(objs[j].getClass())) {
                    RavaData rd = (RavaData) objs[j];
                    if (!s.equalsIgnoreCase(rd.getName())) continue;
                } else {
                    if (!s.equalsIgnoreCase(objs[j].toString())) continue;
                }
                oa[i] = objs[j];
                break;
            }
            if (addNonExistent && oa[i] == null) {
                oa[i] = oaSelection[i];
                objs = ArrayTools.addLast(objs, oa[i]);
                if (!multi) cb.addItem(oa[i]);
            }
        }
        if (multi) {
            jlSelected.setListData(oa);
        } else {
            setSelectedItem(oa);
        }
    }

    /**
     * Searches from the current index, or from 0 when nothing is selected, to the end and then
     * wraps around. Unlike setSelectedItem1, the current item is included, so it wins when it
     * already matches.
     */
    private boolean findAndSetSelectedItem(String txt, boolean partial) {
        if (multi) return false;
        int index = cb.getSelectedIndex();
        if (index < 0) index = 0;
        for (int i = index; i < objs.length; i++) {
            if (partial && objs[i] != null && objs[i].toString().toLowerCase().indexOf(txt.toLowerCase()) >= 0 ||
                !partial && objs[i] != null && objs[i].toString().equalsIgnoreCase(txt)) {
                cb.setSelectedIndex(i);
                cb.revalidate();
                cb.repaint();
                return true;
            }
        }
        for (int i = 0; i < index; i++) {
            if (partial && objs[i] != null && objs[i].toString().toLowerCase().indexOf(txt.toLowerCase()) >= 0 ||
                !partial && objs[i] != null && objs[i].toString().equalsIgnoreCase(txt)) {
                cb.setSelectedIndex(i);
                cb.revalidate();
                cb.repaint();
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the selection of the pop-up list, wrapping around at the ends.
     * @param direction offset to move by, e.g. 1 = next, -1 = previous
     */
    public void selectItem(int direction) {
        // Does nothing when no row is selected, and wraps at both ends; for example, with 5 rows,
        // moving +1 from index 4 selects index 0.
        if (popupJL == null) return;
        int selected = popupJL.getSelectedIndex();
        if (selected < 0) return;
        int count = popupJL.getModel().getSize();
        if (selected + direction >= count) {
            popupJL.setSelectedIndex(0);
        } else if (selected + direction < 0) {
            popupJL.setSelectedIndex(count-1);
        } else {
            popupJL.setSelectedIndex(selected + direction);
        }
        java.awt.Point p = popupJL.indexToLocation(popupJL.getSelectedIndex());
        if (popupJL.getSelectedIndex() > selected) {
            p.move(p.x, p.y + 17);
        }
        java.awt.Rectangle r = new java.awt.Rectangle(p);
        popupJL.scrollRectToVisible(r);
    }

    private Object getRenderedValue(Object o) {
        return getRenderedValue(o, -1);
    }

    /**
     * @param o
     * @param sortCol if non-negative, only that rendered column is used
     * @return
     */
    private Object getRenderedValue(Object o, int sortCol) {
        // For RavaRavaDataData the column mapping of cname gives the rendered columns: a valid
        // sortCol picks one column, otherwise all are joined. Other values go through the static
        // LangRenderer. If the mapping throws, the stack trace is printed and null text is
        // rendered; a null renderer or value is returned as is.
        if (renderer == null || o == null) return o;
        String s = null;
        if (RavaRavaDataData.class.isAssignableFrom(o.getClass())) {
            try {
                String sa[] = RavaDataRenderer.getMapping(cname).getRenderedColumns((RavaRavaDataData)o);
                if (sortCol >= 0 && sortCol < sa.length) {
                    s = sa[sortCol];
                } else {
                    s = StringList.arrayToString(sa);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            s = RavaList.LangRenderer.renderStatic(o, cname);
        }
        renderer.setText(s);
        return renderer.getText();
    }

    /**
     * Starts a drag from the pop-up list, carrying the unwrapped item under the pointer as plain
     * text. The cursor shows a move when moving is allowed, otherwise a copy, otherwise no-drop.
     */
    class MyDragGestureListener implements DragGestureListener, DragSourceListener {
        private JList jl;
        public MyDragGestureListener(JList jl) {
            this.jl = jl;
        }
        public void dragGestureRecognized(DragGestureEvent dge) {
            int i = popupJL.locationToIndex(dge.getDragOrigin());
                Transferable t = new StringSelection(original(popupJL.getModel().getElementAt(i)).toString());
                dragSource.startDrag(dge, DragSource.DefaultMoveNoDrop, t, this, null);
        }
        private void cursor(DragSourceDragEvent e) {
          DragSourceContext context = e.getDragSourceContext();
          if ((e.getDropAction() & DnDConstants.ACTION_MOVE) != 0) {
            context.setCursor(DragSource.DefaultMoveDrop);
          } else if ((e.getDropAction() & DnDConstants.ACTION_COPY) != 0) {
            context.setCursor(DragSource.DefaultCopyDrop);
          } else {
            context.setCursor(DragSource.DefaultCopyNoDrop);
          }
        }
        public void dragEnter(DragSourceDragEvent event) {
            cursor(event);
          }
          public void dragOver(DragSourceDragEvent event) {
            cursor(event);
          }
          public void dropActionChanged(DragSourceDragEvent event) {
          }
          public void dragExit(DragSourceEvent event) {
              DragSourceContext context = event.getDragSourceContext();
              context.setCursor(DragSource.DefaultMoveNoDrop);
          }
          public void dragDropEnd(DragSourceDropEvent event) {}
    }

    /**
     * Returns a new instance on each call, so each one reads the message text again.
     */
    public RavaMultiComboBox.MyComparator getComparator() {
        return new RavaMultiComboBox.MyComparator();
    }

    /**
     * Compare two objects.
     */
    public class MyComparator implements Comparator {
        /**
         * Text from Messages.get, read once when the comparator is created.
         */
        String me = Messages.get("SeaCri_UserMe");
        public int compare(Object o1, Object o2) {
            if (compareByRenderedValue) {
                return reallyCompare(getRenderedValue(o1, sortCol), getRenderedValue(o2, sortCol));
            } else {
                return reallyCompare(o1, o2);
            }
        }
        public int reallyCompare(Object o1, Object o2) {
            if (o1 == null && o2 != null) return 1;
            if (o1 != null && o2 == null) return -1;
            if (o1 == null && o2 == null) return 0;
            if (o1.toString().equals(me)) return -1;
            if (o2.toString().equals(me)) return 1;
            String s1 = o1.toString();
            String s2 = o2.toString();
            if (prefix != null) {
                if (s1.startsWith("\"")) s1 = s1.substring(1);
                if (s2.startsWith("\"")) s2 = s2.substring(1);
            }
            return s1.compareToIgnoreCase(s2);
        }
        public boolean equals(Object obj) {
            return false;
        }
    }

    /**
     * Maps the down arrow to the next row and the up arrow to the previous row of the pop-up list.
     */
    public class ArrowButtonAction implements ActionListener {
        private int event;
        public ArrowButtonAction(int event) {
            super();
            this.event = event;
        }

        public void actionPerformed(ActionEvent e) {
            if (event == KeyEvent.VK_DOWN) selectItem(1);
            if (event == KeyEvent.VK_UP) selectItem(-1);
        }
    }

    /**
     * Writes every choice with its index to standard output, which helps check sorting and any
     * items added later.
     */
    public void dump() {
        log("content of '" + cname + "':");
        for (int i = 0; objs != null && i < objs.length; i++) {
            log("#" + i + ": " + objs[i]);
        }
    }

    public static void log(String s) {
        System.out.println("[RavaMultiComboBox] " + s);
    }

    /**
     * When filterRendered is on and the renderer is of this type, applyFilter matches against the
     * text its render method returns.
     */
    public static abstract class RavaMultiComboBoxRenderer extends DefaultListCellRenderer {
        public abstract String render(Object value);
    }

    /**
     * Names the inner components. The pop-up list is renamed only if one has already been built,
     * and the "..." button keeps the name the constructor gave it.
     */
    public void setName(String name) {
        if (jlSelected != null) jlSelected.setName(name + "_selected");
        if (jl != null) jl.setName(name);
        if (cb != null) cb.setName(name);
    }
}
