/*
 * Builds the Swing label, editor and clear button for the criterion of one search field, and picks
 * the editor widget from the field's search type. getNewEditor chooses a starting value and hands
 * it to an inner editor class. The first source is the shared selectedValues entry, then the
 * field's bookmark, then its search default. Each inner editor reports edits back through
 * setCriteria, which joins arrays for single-value fields, turns null into "*", mirrors changes
 * into selectedValues under the field's UI name, and shows or hides the Cleaner. clear resets the
 * criterion and delegates to the current Clearable editor, and free drops the references
 * afterwards.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.CustomSearchField;
import com.sytaza.app.dms.layers.interlayer.CustomValue;
import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.dms.layers.layer5.gui.images.ImageFactory;
import com.sytaza.app.dms.layers.layer5.gui.search.ColumnSelectionListener;
import com.sytaza.app.dms.layers.layer5.gui.search.QueryColumnSelector;
import com.sytaza.app.dms.layers.layer5.gui.search.QueryColumnSelector2;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaComboBox;
import com.sytaza.util.gui.RavaDateRange;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaMultiSelect;
import com.sytaza.util.gui.RavaPopupMenu;
import com.sytaza.util.gui.RavaRadioButton;
import com.sytaza.util.gui.RavaSelect;
import com.sytaza.util.gui.RavaTableSelect;
import com.sytaza.util.language.Messages;
import com.sytaza.util.model.RavaRowTableModel;
import com.sytaza.util.simple.RavaDate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Label, editor and clear button for the criterion of a single search field.
 */
public class DocumentDataCriteria {
        /**
         * Field being edited. Its UI name is the key into selectedValues and the label text, its
         * search type picks the editor, and it also supplies the bookmark, the default and the
         * value objects.
         */
        public SearchField field;
        
	
	/**
	 * Current criterion: a String, an Object array for multi-value fields, "*" after clear, or
	 * null before any editor has set it. setCriteria, clear and free write it, and getCriteria
	 * reads it.
	 */
	private Object criteria;
        /**
         * Editor built by the last getNewEditor call that assigns it. clear delegates to it, and
         * isEmpty checks whether it is a MyTrueCheckBox. The tree editor and the placeholder
         * labels leave it unset.
         */
        private Clearable comp;
        
        /**
         * Debug and other variables.
         */
	protected boolean debug = false;
        /**
         * Table shared with the caller and keyed by UI name. It is read as the strongest source of
         * a starting value and written whenever the criterion changes. The single-argument
         * constructor leaves it null, and every access here checks for that.
         */
        private Hashtable selectedValues;
        /**
         * Value lists keyed by cache UI name. valuesGet falls back to globalValues when this table
         * has no entry.
         */
        private Hashtable values;
        private Hashtable globalValues;
        /**
         * Single listener set through setActionListener. It is notified by Enter in a single-line
         * text field, by combo selections and by MyJMultiSelect.selectionDone.
         */
        private ActionListener listener;
        /**
         * Compared with 1 in getNewEditor. With 1 the bookmark is kept and the search default
         * discarded; with any other value the bookmark is discarded and the date editor becomes a
         * single date.
         */
        private int event;
        
        /**
         * Source of the uif parameters new_query_list and auto_wrap_custom_datas, and of the URL
         * opener used by the Go button.
         */
        private Application app;
        
        /**
         * Editor cached by getEditor; getNewEditor neither reads nor fills it.
         */
        private JComponent editor;
        /**
         * Cleaner cached by getCleaner. updateCleaner does nothing while it is still null.
         */
        private Cleaner cleaner;
        
        /** JComboBox properties */
        public static boolean allString = true;
        
/**
 * DocumentDataCriteria constructor.
 * @param field com.sytaza.app.dms.layers.interlayer.SearchField
 */
public DocumentDataCriteria(SearchField field,Hashtable selectedValues,Hashtable values,Hashtable globalValues,int event,Application app,boolean allString) {
	// Stores the shared tables after the one-argument constructor has set the field. The allString
	// argument overwrites a static, so the value given to the newest instance decides whether each
	// MyJComboBox built afterwards is editable, including those of other instances.
	this(field);
        this.selectedValues = selectedValues;
        this.values = values;
        this.globalValues = globalValues;
        this.event = event;
        this.app = app;
        DocumentDataCriteria.allString = allString;
}
/**
 * Leaves the tables, app and listener null and event at 0. getNewEditor therefore treats such an
 * instance as an event other than 1, and every selectedValues write is skipped.
 */
public DocumentDataCriteria(SearchField field) {
        this.field = field;
}
/**
 * Looks the key up in values and, only when that yields null, in globalValues. Returns null when
 * neither table holds the key. The value-list cases call it with the field's cache UI name.
 */
private Object valuesGet(Object key) {
        Object ret = values.get(key);
        if (ret == null) {
                ret = globalValues.get(key);
        }
        return ret;
}
/**
 * This function returns the label of the editor
 * @return javax.swing.JComponent
 */
public JComponent getLabel() {
        
        // A missing field or UI name gets a dashed placeholder instead of a translated label.
        if (field == null || field.getUiName() == null) {
                return new JLabel("-----");
        }
        
        Icon icon = ImageFactory.getCachedIcon(1,field.getUiName());
        JLabel ret = null;
        
        String s = field.getUiName();
        
        // Names with the "Custom_" prefix go through Messages. If the result still starts with the
        // prefix, the prefix is cut off, so "Custom_Color" without a message entry is labelled
        // "Color". Other names reach RavaLabel unchanged.
        if (s.startsWith("Custom_")) {
                s = Messages.get(s);
                
                if (s.startsWith("Custom_")) {
                        ret = new RavaLabel(s.substring("Custom_".length()));
                } else {
                        ret = new RavaLabel(s);
                }
        } else {
                ret = new RavaLabel(field.getUiName());
        }

        // Only custom search fields change weight: bold when required, plain otherwise. Core
        // fields keep RavaLabel's default font.
        if (CustomSearchField.class.isAssignableFrom(field.getClass())) {
                if (((CustomSearchField)field).isRequired()) {
                        ret.setFont(ret.getFont().deriveFont(Font.BOLD));
                } else {
                        ret.setFont(ret.getFont().deriveFont(Font.PLAIN));
                }
        }
        
        ret.setIcon(icon);
        return ret;
}
/**
 * Builds the Cleaner on the first call and returns the same panel afterwards. Its visibility is
 * only adjusted by later setCriteria calls, so a Cleaner requested after the editor was built
 * keeps the JPanel default of visible until the next edit.
 */
public JComponent getCleaner() {
        if (cleaner == null) {
                cleaner = getNewCleaner();
        }
        return cleaner;
}
private Cleaner getNewCleaner() {
        return new Cleaner();
}
/**
 * These two functions handle building the editor.
 * @return javax.swing.JComponent
 */
public JComponent getEditor() {
        // Builds the editor once and returns the cached component on later calls. Calling
        // getNewEditor directly builds another widget and replaces comp, but not this cache.
        if (editor == null) {
                editor = getNewEditor();
        }
        return editor;
}
/**
 * These two functions handle building the editor.
 * @return javax.swing.JComponent
 */
public JComponent getNewEditor() {
        // Without a field there is nothing to edit, so comp and the criterion stay unset.
        if (field == null) {
                return new JLabel("Unsupported!");
        }
        
        if (debug) System.out.println("label: "+field.getUiName());
        if (debug) System.out.println("getSearchDefault: "+dumpCriteria(field.getSearchDefault()));
        if (debug) System.out.println("getBookmarked: "+dumpCriteria(field.getBookmarked()));
        
        // Mutates the SearchField itself. The cleared value therefore stays cleared for any later
        // editor built from the same field object.
        if (event != 1) {
        
                field.setBookmarked(null);
        
        } else {
                
                field.setSearchDefault(null);
        }
        
        // Cases 0, 2, 3, 8 and 9 differ only in the text widget; 1 builds a date range, 4 radio
        // buttons, 5 to 7 value lists and 61 a tree. The text, date and radio cases turn the
        // search default into def ("" when null). They start with the selectedValues entry, else
        // the bookmark, else def; for example, selected "abc" and bookmark "xyz" start with "abc".
        switch (field.getSearchType()) {
                case 0: // plain text
                {

                        Object o = field.getSearchDefault();
                        String def = null;
                        
                        if (o == null) {
                                def = "";
                        } else {
                                def = o.toString();
                        }

                        // A non-null selectedValues entry overrides the bookmark, because it holds
                        // the criterion last recorded for this UI name.
                        o = field.getBookmarked();
                        if (selectedValues != null) {
                                Object valO = selectedValues.get(field.getUiName());
                                if (valO != null) {
                                        o = valO;
                                }
                        }
                        
                        String initial = null;
                        // Without a selection or a bookmark the default text is used, so a default
                        // of "x" starts the field with "x".
                        if (o == null) {
                                initial = def;
                        } else {
                                initial = o.toString();
                        }
                        
                        MyJTextField tf = null;
                        // The criterion is recorded before the widget exists, with any leading
                        // star intact; for "SeaCri_Word" only the displayed text loses it. Initial
                        // "*report" shows "report" while the criterion stays "*report" until the
                        // text component reports a change. getCriteria also strips the star on
                        // read.
                        setCriteria(initial);

                                if (field != null && field.getUiName().equals("SeaCri_Word")) {
                                        String checkStars = initial;
                                        // indexOf equal to 0 means the text starts with "*". Only
                                        // one character is removed, so "**a" shows "*a".
                                        if (checkStars != null && checkStars.indexOf("*") == 0) {
                                                String cleaned = checkStars.substring(1, checkStars.length());
                                                tf = new MyJTextField(cleaned,def);
                                        }
                                        else {
                                                tf = new MyJTextField(initial,def);
                                        }
                                }
                                
                                else {
                                        tf = new MyJTextField(initial,def);
                                }
                        
                        // setCriteria only writes selectedValues when the value changed, so this
                        // put also records a starting value that equals the previous criterion.
                        if (selectedValues != null) {
                                selectedValues.put(field.getUiName(),criteria);
                        }
                        
                        comp = tf;
                        return tf;
                }
                
                case 1: // date range
                {

                        Object o = field.getSearchDefault();
                        String def = null;
                        
                        if (o == null) {
                                def = "";
                        } else {
                                def = o.toString();
                        }

                        o = field.getBookmarked();
                        if (selectedValues != null) {
                                Object valO = selectedValues.get(field.getUiName());
                                if (valO != null) {
                                        o = valO;
                                }
                        }
                        
                        String initial = null;
                        if (o == null) {
                                initial = def;
                        } else {
                                initial = o.toString();
                        }
                        
                        // Only event 1 builds a from-to range. Any other event builds a single
                        // date, whose initial text is used whole rather than split at "-".
                        boolean single = false;
                        if (event != 1) {
                                single = true;
                        }

                        // MyDateEditor reads its criterion from the widget and records it itself,
                        // so this case makes no setCriteria call of its own.
                        MyDateEditor rb = new MyDateEditor(initial,def,single);
                        
                        comp = rb;
                        return rb;
                }
                                
                case 2: // text
                {
                        Object o = field.getSearchDefault();
                        String def = null;
                        
                        if (o == null) {
                                def = "";
                        } else {
                                def = o.toString();
                        }

                        o = field.getBookmarked();
                        if (selectedValues != null) {
                                Object valO = selectedValues.get(field.getUiName());
                                if (valO != null) {
                                        o = valO;
                                }
                        }
                        
                        String initial = null;
                        if (o == null) {
                                initial = def;
                        } else {
                                initial = o.toString();
                        }                        

                        // Same steps as case 0, without the "SeaCri_Word" star handling.
                        MyJTextField tf = new MyJTextField(initial,def);
                        setCriteria(initial);
                        
                        if (selectedValues != null) {
                                selectedValues.put(field.getUiName(),criteria);
                        }
                        
                        comp = tf;
                        return tf;
                }
                
                case 3: // text
                {

                        Object o = field.getSearchDefault();
                        String def = null;
                        
                        if (o == null) {
                                def = "";
                        } else {
                                def = o.toString();
                        }

                        o = field.getBookmarked();
                        if (selectedValues != null) {
                                Object valO = selectedValues.get(field.getUiName());
                                if (valO != null) {
                                        o = valO;
                                }
                        }
                        
                        String initial = null;
                        if (o == null) {
                                initial = def;
                        } else {
                                initial = o.toString();
                        }                        

                        // Recording before or after building the widget makes no difference here,
                        // since the MyJTextField constructor does not call setCriteria.
                        setCriteria(initial);
                        MyJTextField tf = new MyJTextField(initial,def);
                        
                        if (selectedValues != null) {
                                selectedValues.put(field.getUiName(),criteria);
                        }
                        
                        comp = tf;
                        return tf;
                }
                
                case 4: // true / false / any radio buttons
                {
                        Object o = field.getSearchDefault();
                        String def = null;
                        
                        if (o == null) {
                                def = "";
                        } else {
                                def = o.toString();
                        }

                        o = field.getBookmarked();
                        if (selectedValues != null) {
                                Object valO = selectedValues.get(field.getUiName());
                                if (valO != null) {
                                        o = valO;
                                }
                        }
                        
                        String initial = null;
                        if (o == null) {
                                initial = def;
                        } else {
                                initial = o.toString();
                        }
                        
                        String text = field.getUiName();
                        JComponent cp = null;
                
                        // The field whose UI name equals DMSConstants.SEARCH_GUI_NAME[5] gets
                        // MyTrueCheckBox, which shows only the true and any buttons. Other fields
                        // get MyCheckBox with true, false and any.
                        if (text != null && text.equals(DMSConstants.SEARCH_GUI_NAME[5])) {
                                // The chained assignment keeps two views of the new editor: comp
                                // as a Clearable for clear and isEmpty, and cp as the component
                                // returned.
                                comp = (MyTrueCheckBox)(cp = new MyTrueCheckBox(text,initial,def));
                        }
                        
                        else {
                                comp = (MyCheckBox)(cp = new MyCheckBox(text,initial,def));
                        }

                        // The raw starting text is recorded, not the button state. Starting text
                        // "no" in a MyTrueCheckBox selects the any button, while the criterion
                        // reads "no" until a button is clicked.
                        setCriteria(initial);

                        return cp;
                }
                
                case 5: // value list
                {
                        // Lists come from values, then globalValues (both through valuesGet under
                        // the cache UI name), then the field's search objects, and finally a
                        // one-element list holding "*". A stored value is cast to Object[].
                        Object oValues = valuesGet(field.getCacheUiName());
                        Object[] objs = null;
                        
                        if (oValues != null) {
                                objs = (Object[])valuesGet(field.getCacheUiName());                                
                        }
                        
                        if (objs == null) {
                                objs = field.getSearchObjects();
                        }

                        if (objs == null) {
                                objs = new String[] {"*"};
                        }
                        
                        MySelector jcb = null;
                        
                        // Multi-value fields get the popup-based MyJMultiSelect, and single-value
                        // fields get MyJComboBox. Both receive the raw search default.
                        if (field.isMultiValue()) {
                                jcb = new MyJMultiSelect(objs,field.getSearchDefault());
                        } else {
                                jcb = new MyJComboBox(objs,field.getSearchDefault());
                        }
                        
                        Object o = field.getBookmarked();
                        if (selectedValues != null) {
                                Object valO = selectedValues.get(field.getUiName());
                                log("cached: "+valO);
                                if (valO != null) {
                                        o = valO;
                                }
                        }

                        
                        if (o != null) {                                
                                /** map a plain string value to the matching list object */
                                if (String.class.isAssignableFrom(o.getClass())) {
                                        // A string is replaced by the first list object whose text
                                        // matches it ignoring case, so the widget receives its own
                                        // object. For example, "pdf" becomes the entry whose
                                        // toString is "PDF". Without a match the string is kept.
                                        for (int i=0; i<objs.length; i++) {
                                                if ((""+objs[i]).equalsIgnoreCase(""+o)) {
                                                        o = objs[i];
                                                        break;
                                                }
                                        }
                                }
                                log("setting: "+o);
                                // Non-empty single values go through the combo's text search.
                                // Multi-value fields and empty text go through setSelectedItem.
                                // The cast holds because a single-value field built a MyJComboBox
                                // above.
                                if (!field.isMultiValue() && o != null && o.toString().length() > 0) {
                                        ((MyJComboBox)jcb).findAndSetSelectedItem(""+o);
                                } else {                                
                                        jcb.setSelectedItem(o);
                                }
                                log("getting: "+jcb.getSelectedItem());
                        }
                        
                        else {
                                // With no selection and no bookmark, the search default is mapped
                                // the same way. With no default either, the list starts at "*".
                                o = field.getSearchDefault();
                                if (o != null) {                                
                                        /** map a plain string value to the matching list object */
                                        if (String.class.isAssignableFrom(o.getClass())) {
                                                for (int i=0; i<objs.length; i++) {
                                                        if ((""+objs[i]).equalsIgnoreCase(""+o)) {
                                                                o = objs[i];
                                                                break;
                                                        }
                                                }
                                        }
                                        jcb.setSelectedItem(o);
                                } else {
                                        jcb.setSelectedItem("*");
                                }
                        }

                        // Reading the selection back makes the criterion match what the widget
                        // accepted, which can differ from the requested value when no entry
                        // matched.
                        setCriteria(jcb.getSelectedItem());
                        
                        if (selectedValues != null) {
                                selectedValues.put(field.getUiName(),criteria);
                        }
                        
                        comp = jcb;
                        return (JComponent)jcb;
                }
                
                case 6: // value list
                {
                        // Same list source and same starting-value precedence as case 5.
                        Object oValues = valuesGet(field.getCacheUiName());
                        Object[] objs = null;
                        
                        if (oValues != null) {
                                objs = (Object[])valuesGet(field.getCacheUiName());                                
                        }
                        
                        if (objs == null) {
                                objs = field.getSearchObjects();
                        }

                        if (objs == null) {
                                objs = new String[] {"*"};
                        }
                        
                        MySelector jcb = null;
                        
                        if (field.isMultiValue()) {
                                jcb = new MyJMultiSelect(objs,field.getSearchDefault());
                        } else {
                                jcb = new MyJComboBox(objs,field.getSearchDefault());
                        }

                        // Unlike case 5, the selection goes through setSelectedItem in every
                        // branch, with no text search.
                        Object o = field.getBookmarked();
                        if (selectedValues != null) {
                                Object valO = selectedValues.get(field.getUiName());
                                if (valO != null) {
                                        o = valO;
                                }
                        }
                        
                        if (o != null) {                                
                                /** map a plain string value to the matching list object */
                                if (String.class.isAssignableFrom(o.getClass())) {
                                        for (int i=0; i<objs.length; i++) {
                                                if ((""+objs[i]).equalsIgnoreCase(""+o)) {
                                                        o = objs[i];
                                                        break;
                                                }
                                        }
                                }

                                jcb.setSelectedItem(o);

                        } else {
                                o = field.getSearchDefault();
                                if (o != null) {                                
                                        /** map a non-array value to the matching list object */
                                        if (!o.getClass().isArray()) {
                                                // A non-array default is matched by its toString,
                                                // ignoring case; an array default is passed on as it
                                                // is.
                                                for (int i=0; i<objs.length; i++) {
                                                        if ((""+objs[i]).equalsIgnoreCase(""+o)) {
                                                                o = objs[i];
                                                                break;
                                                        }
                                                }
                                        }
                                        jcb.setSelectedItem(o);
                                } else {
                                        // The empty fallback hands the wildcard over as a
                                        // one-element array rather than a plain string.
                                        jcb.setSelectedItem(new Object[] {"*"});
                                }
                        }

                        setCriteria(jcb.getSelectedItem());
                        
                        if (selectedValues != null) {
                                selectedValues.put(field.getUiName(),criteria);
                        }
                        
                        comp = jcb;                        
                        return (JComponent)jcb;
                }

                case 7: // custom value list with columns
                {
                        // Same list source as cases 5 and 6.
                        Object oValues = valuesGet(field.getCacheUiName());
                        Object[] objs = null;

                        if (oValues != null) {
                                objs = (Object[])valuesGet(field.getCacheUiName());                                
                        }
                        
                        if (objs == null) {
                                objs = field.getSearchObjects();
                        }

                        if (objs == null) {
                                objs = new String[] {"*"};
                        }

                        MySelector jcb = null;

                                // The older RavaMultiSelect editor is used unless the application
                                // parameter new_query_list reads as true; otherwise a
                                // RavaTableSelect with a row model is built. Both paths cast the
                                // field to CustomSearchField.
                                boolean oldQueryList = !DMSConstants.stringToBoolean(app.uif.getParameter("new_query_list"),false);
                                if (oldQueryList) {
                                        Object[] rows = new Object[objs != null ? objs.length : 0];
                                        HashMap hm = new HashMap();
                                        HashMap hmOrig = new HashMap();
                                        Object[] header = null;
                                        CustomValue cv = null;
                                        // hm maps each key string to the values shown in the
                                        // columns: a CustomValue's more values, or a plain string
                                        // mapped to itself. hmOrig maps the raw value to the
                                        // original object, so MyRavaMultiSelect.setSelectedKeys
                                        // can turn selected keys back into list objects. A null
                                        // key is stored as "" in hm but stays null in hmOrig.
                                        for (int i=0; objs != null && i<objs.length; i++) {
                                                if (CustomValue.class.isAssignableFrom(objs[i].getClass())) {
                                                        cv = (CustomValue)objs[i];
                                                        String key = (String)cv.getValue();
                                                        if (key == null) { key = ""; }
                                                        hm.put(key,cv.getMoreValue());
                                                        hmOrig.put(cv.getValue(),cv);
                                                } else {
                                                        String key = (String)objs[i];
                                                        if (key == null) { key = ""; }                                        
                                                        hm.put(key,objs[i]);
                                                        hmOrig.put(objs[i],objs[i]);
                                                }
                                        }

                                        header = ((CustomSearchField)field).getColumns();
                                        Object def = field.getSearchDefault();
                                        // A missing default becomes the wildcard handed to the
                                        // selector.
                                        if (def == null) {
                                                def = "*";
                                        }

                                        MyRavaMultiSelect mrms = new MyRavaMultiSelect(field.getUiName(),header,def,hm,hmOrig);
                                        jcb = mrms;

                                        /** Create the right-click options */
                                        QueryColumnSelector qcs = new QueryColumnSelector(mrms,app,mrms,((CustomSearchField)field).getColumns());
                                        // colSel has to be assigned before columnsChanged below,
                                        // which reads colSel.getSelectedColumns(). The popup menu
                                        // offers the selector's action on right click.
                                        mrms.colSel = qcs;
                                        RavaSelect rs = new RavaSelect();
                                        rs.add(new RavaSelect(qcs.getRavaAction()));
                                        RavaPopupMenu rpm = rs.getPopupMenuInstance();
                                        mrms.addMouseListener(rpm.getPopupListener());
                                        mrms.columnsChanged();
                                } else {
                                        // One row per value, holding the key, the column values
                                        // and the original object. A plain string becomes a row
                                        // whose single column value is the key itself.
                                        RavaRowTableModel rrtm = new RavaRowTableModel(((CustomSearchField)field).getColumns());
                                        for (int i=0; objs != null && i<objs.length; i++) {
                                                String key = null;
                                                Object[] moreValue = null;
                                                Object orig = null;
                                                if (CustomValue.class.isAssignableFrom(objs[i].getClass())) {
                                                        CustomValue cv = (CustomValue)objs[i];
                                                        key = (String)cv.getValue();
                                                        moreValue = cv.getMoreValue();                                                
                                                        orig = cv;    
                                                } else {
                                                        key = (String)objs[i];
                                                        moreValue = new Object[] { (String)objs[i] };
                                                        orig = objs[i];
                                                }
                                                rrtm.add(key,moreValue,orig); 
                                        }
                                        MyRavaTableSelect mrts = new MyRavaTableSelect(rrtm,field.getUiName());

                                        // The table gets the starting selection here, unmapped,
                                        // and again in the shared block below after strings are
                                        // mapped to list objects.
                                        Object o = field.getBookmarked();
                                        if (selectedValues != null) {
                                                Object valO = selectedValues.get(field.getUiName());
                                                if (valO != null) {
                                                        o = valO;
                                                }
                                        }
                                        
                                        log("SETTING "+o);
                                        mrts.setSelectedItem(o);
                                        
                                        jcb = mrts;

                                        /** Create the right-click options */
                                        QueryColumnSelector2 qcs = new QueryColumnSelector2(mrts,app,mrts,((CustomSearchField)field).getColumns());
                                        // Assigned before columnsChanged for the same reason as in
                                        // the older path.
                                        mrts.colSel = qcs;

                                        RavaSelect rs = new RavaSelect();
                                        rs.add(new RavaSelect(qcs.getRavaAction()));
                                        RavaPopupMenu rpm = rs.getPopupMenuInstance();
                                        mrts.addMouseListener(rpm.getPopupListener());

                                        mrts.columnsChanged();

                                        // Required fields render bold, matching their labels from
                                        // getLabel.
                                        if (((CustomSearchField)field).isRequired()) {
                                                mrts.deriveFont(Font.BOLD);
                                        } else {
                                                mrts.deriveFont(Font.PLAIN);
                                        }
                                }
                        
                        // Shared by both paths: the same precedence and case-insensitive mapping
                        // as case 6.
                        Object o = field.getBookmarked();
                        if (selectedValues != null) {
                                Object valO = selectedValues.get(field.getUiName());
                                if (valO != null) {
                                        o = valO;
                                }
                        }
                        
                        if (debug) System.out.println("[DDC] set to '"+dumpCriteria(o)+"'");
                        
                        if (o != null) {                                
                                /** map a plain string value to the matching list object */
                                if (String.class.isAssignableFrom(o.getClass())) {
                                        for (int i=0; i<objs.length; i++) {
                                                if ((""+objs[i]).equalsIgnoreCase(""+o)) {
                                                        o = objs[i];
                                                        break;
                                                }
                                        }
                                }

                                jcb.setSelectedItem(o);

                        } else {
                                o = field.getSearchDefault();
                                if (o != null) {                                
                                        /** map a non-array value to the matching list object */
                                        if (!o.getClass().isArray()) {
                                                for (int i=0; i<objs.length; i++) {
                                                        if ((""+objs[i]).equalsIgnoreCase(""+o)) {
                                                                o = objs[i];
                                                                break;
                                                        }
                                                }
                                        }
                                        jcb.setSelectedItem(o);
                                } else {
                                        jcb.setSelectedItem(new Object[] {"*"});
                                }
                        }

                        // The criterion is whatever selection the widget reports after the setup
                        // above.
                        setCriteria(jcb.getSelectedItem());
                        
                        if (selectedValues != null) {
                                selectedValues.put(field.getUiName(),criteria);
                        }
                        
                        comp = jcb;                        
                        return (JComponent)jcb;
                }

                case 8: // multi-line text
                {

                        Object o = field.getSearchDefault();
                        String def = null;
                        
                        if (o == null) {
                                def = "";
                        } else {
                                def = o.toString();
                        }

                        o = field.getBookmarked();
                        if (selectedValues != null) {
                                Object valO = selectedValues.get(field.getUiName());
                                if (valO != null) {
                                        o = valO;
                                }
                        }
                        
                        String initial = null;
                        if (o == null) {
                                initial = def;
                        } else {
                                initial = o.toString();
                        }
                        
                        MyJTextField tf = null;
                        // The third argument builds a five-row JTextArea in a scroll pane instead
                        // of a single-line field.
                        tf = new MyJTextField(initial,def,true);
                        setCriteria(initial);
                        
                        if (selectedValues != null) {
                                selectedValues.put(field.getUiName(),criteria);
                        }
                        
                        comp = tf;
                        return tf;
                }

                case 9: // text with a button that opens the entered URL
                {

                        Object o = field.getSearchDefault();
                        String def = null;
                        
                        if (o == null) {
                                def = "";
                        } else {
                                def = o.toString();
                        }

                        o = field.getBookmarked();
                        if (selectedValues != null) {
                                Object valO = selectedValues.get(field.getUiName());
                                if (valO != null) {
                                        o = valO;
                                }
                        }
                        
                        String initial = null;
                        if (o == null) {
                                initial = def;
                        } else {
                                initial = o.toString();
                        }
                        
                        MyJTextField tf = null;
                        // The fourth argument adds a Go button that opens the field's text as a
                        // URL.
                        tf = new MyJTextField(initial,def,false,true);
                        setCriteria(initial);
                        
                        if (selectedValues != null) {
                                selectedValues.put(field.getUiName(),criteria);
                        }
                        
                        comp = tf;
                        return tf;
                }

                case 61: // tree
                {
                        // The tree is built from the field's nested search objects. No comp and no
                        // criterion are set, so clear only resets the stored criterion and leaves
                        // the tree as it is.
                        JTree jt = new JTree(getTree(field));
                        jt.setCellRenderer(new MyTreeCellRenderer());
                        return jt;
                }

                default:
                {
                        // Other type codes get a placeholder label and no comp.
                        return new JLabel("Unsupported!");
                }
        }
}
public void log(String s) {
        // Prints only while debug is on, prefixed with the UI name, so a null name appears as
        // "null".
        if (debug) {
                String name = null;
                if (field.getUiName() != null) {
                        name = field.getUiName();
                }
                
                System.out.println("[DDC] custom-'"+name+"': "+s);
        }
}
/**
 * Stores the criterion; for single-value fields arrays are joined with '|'.
 */
public void setCriteria(Object criteria) {
        // For single-value fields an array is joined in element order, so {"a","b","c"} becomes
        // "a|b|c". An empty array stays an empty array, since the loop never runs.
        log("set criteria: "+criteria);
        if (!field.isMultiValue() && criteria != null && criteria.getClass().isArray()) {
                Object[] oa = (Object[])criteria;
                for (int i=0; i<oa.length; i++) {
                        if (i == 0) {
                                criteria = ""+oa[i];
                        } else {
                                criteria = ""+criteria+"|"+oa[i];
                        }
                }
        }
        // null, for example from a widget with nothing selected, is stored as the wildcard "*".
        if (criteria == null) {
                criteria = "*";
        }
        // equals on arrays compares identity, so a new array with the same contents counts as a
        // change and is written again. An unchanged value skips the selectedValues write.
        if (criteria.equals(this.criteria)) {
                log("Criteria remained untouched '"+dumpCriteria(criteria)+"'");
        } else {
                log("Criteria '"+field.getUiName()+"' changed from '"+dumpCriteria(this.criteria)+"' to '"+dumpCriteria(criteria)+"'");
                this.criteria = criteria;
                if (selectedValues != null) {
                        selectedValues.put(field.getUiName(),criteria);
                }
        }
        // Runs in both branches, so the Cleaner follows the criterion even when the value did not
        // change, for example right after getCleaner created it.
        updateCleaner();
}
/**
 * Formats values for the debug output: null as "(null)", arrays as "[a,b]" from each element's
 * toString, and anything else through toString.
 */
public static String dumpCriteria(Object criteria) {
        String s = null;
        if (criteria == null) { s = "(null)"; }
        else if (criteria.getClass().isArray()) {
                Object[] oa = (Object[])criteria;
                s = "[";
                for (int i=0; i<oa.length; i++) {
                        if (i == 0) {
                                s = s + ""+oa[i];
                        } else {
                                s = s + ","+oa[i];
                        }
                }
                s = s + "]";
        } else {
                s = criteria.toString();
        }
        return s;
}
/**
 * Returns the criterion; a leading wildcard in the 'Word' field is dropped.
 */
public Object getCriteria() {
        // For "SeaCri_Word" with a leading star, each call shows a modal message, writes the
        // stripped text to selectedValues and returns it; "*foo" returns "foo". this.criteria
        // keeps the star, so the next call strips it and shows the message again. Other fields get
        // the stored value unchanged.
        if (field != null && field.getUiName().equals("SeaCri_Word")) {
                String checkStars = criteria.toString();
                if (checkStars != null && checkStars.indexOf("*") == 0) {
                        JOptionPane jop = new JOptionPane();
                        jop.showMessageDialog(null,"Wildcards are ignored\nin the beginning of the 'Word' field");
                        String cleaned = checkStars.substring(1, checkStars.length());
                        if (selectedValues != null) {
                                selectedValues.put(field.getUiName(),cleaned);
                        }
                        return cleaned;
                }
                else {
                        return criteria;
                }
        } else {
                return criteria;
        }
}
/**
 * This function determines, whether editor is empty or not.
 */
public boolean isEmpty(Object o) {
        // Empty means null, an empty array, a one-element array whose element is null or blank, or
        // blank text. Arrays with two or more elements count as set even if each element is "*".
        if (o == null) {
                return true;
        }
        
        String s = null;
        if (o.getClass().isArray()) {
                Object[] oa = (Object[])o;
                if (oa.length == 0) {
                        return true;
                }
                
                if (oa.length > 1) {
                        return false;
                }
                
                if (oa[0] == null) {
                        return true;
                }
                
                s = oa[0].toString();
        } else {
                s = o.toString();
        }
        
        // Trimming makes " * " count the same as "*".
        s = s.trim();
        if (s.length() == 0) {
                return true;
        }

        /**
         * here we have to check for the type of comp too.
         */
        if (comp != null && MyTrueCheckBox.class.isAssignableFrom(comp.getClass())) {
                // For MyTrueCheckBox, "true" is the state its clear sets, so it counts as empty
                // while "*" counts as set. Other editors treat "*" and the cleared range "*-*" as
                // empty, so {"*"} from a combo is empty.
                if (s.equals("true")) {
                        return true;
                }
        } else {
                if (s.equals("*")) {
                        return true;
                }

                if (s.equals("*-*")) {
                        return true;
                }
        }
        return false;
}
/**
 * Shows the clear button only while a criterion is set.
 */
private void updateCleaner() {
        if (cleaner != null) {
                // The Cleaner is visible only while isEmpty reports the criterion as set.
                cleaner.set(!isEmpty(criteria));
        }
}
/**
 * getColumn
 */
public String getColumn() {
        // The UI name, or "" when there is no field.
        if (field == null) {
          return "";
        } else {
             return field.getUiName(); 
        }
}
/**
 * getTree
 */
private DefaultMutableTreeNode getTree(SearchField field) {
        // Recursive: each search object must itself be a SearchField and becomes a child subtree.
        // A field without objects is a leaf. The node's user object is the field, so the renderer
        // shows its toString.
        Object[] sfa = field.getSearchObjects();
        
        DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(field);
        
        if (sfa != null && sfa.length > 0) {
                for (int i=0; i<sfa.length; i++) {
                        dmtn.add(getTree((SearchField)sfa[i]));
                }
        }
        return dmtn;
}
public void clear() {
        // Writes "*" directly, bypassing setCriteria, so the Cleaner is only updated by the
        // editor's own clear. That clear calls setCriteria and may store a different empty form:
        // "" for text, "*-*" for a date range, "true" for MyTrueCheckBox.
        criteria = "*";
        if (selectedValues != null) {
                selectedValues.put(field.getUiName(),criteria);
        }
        
        if (comp != null) {
                comp.clear();
        }
}
public void free() {
        // Expects comp to have been set by getNewEditor. Frees the editor first, then nulls the
        // references; the cached Cleaner is not touched.
        comp.free();
        comp = null;
        field = null;
        criteria = null;
        
        selectedValues = null;
        values = null;
        globalValues = null;
        listener = null;
        app = null;
        editor = null;
}
/**
 * Renders list and combo entries with translated text and an icon keyed by the entry and the field
 * name.
 */
public class MyComboCellRenderer extends DefaultListCellRenderer {
        private String dataname;
        
        public MyComboCellRenderer(String dataname) {
                // Only a leading "SeaCri_" is removed, so "SeaCri_Type" becomes "Type" while
                // "Custom_Type" stays whole.
                if (dataname.startsWith("SeaCri_")) {
                        dataname = dataname.substring(7);
                }
                
                this.dataname = dataname;
        }
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                String sValue = ""+value;
                
                // Entries starting with "SeaCri_" or "[" are looked up as message keys; other
                // entries show their own text.
                if (sValue.startsWith("SeaCri_") || sValue.startsWith("[")) {
                        sValue = Messages.get(sValue);
                }

                JLabel ret = (JLabel)super.getListCellRendererComponent(list,sValue,index,isSelected,cellHasFocus);
                // The icon key uses the raw value, not the translated text: value "Letter" for
                // field "SeaCri_Type" gives "Letter_Type".
                ret.setIcon(ImageFactory.getCachedIcon(3,""+value+"_"+dataname));
                
                return ret;
        }
}
/**
 * Wraps a RavaDateRange and keeps the outer criterion in step with it. A single date records
 * getFromCustom, and a range records the from text and the to text joined by "-". Updates come
 * from the widget's action events, from drops and from clear.
 */
public class MyDateEditor extends JPanel implements ActionListener,Clearable,DropTargetListener {
 private String def;
 private String initialFrom;
 private String initialTo;
 
 private RavaDateRange rdr;
 
 private boolean single;

 public MyDateEditor(String initial,String def,boolean single) {
         this.def = def;
         this.single = single;

         if (single) {
                 this.initialFrom = initial;
         } else {
                 // A range start is split at its first "-", so "a-b" gives from "a" and to "b".
                 // Text without a hyphen, such as "", gives "*" for both ends.
                 int index = initial.indexOf("-");

                 if (index < 0) {
                         initialFrom = "*";
                         initialTo = "*";
                 } else {
                         initialFrom = initial.substring(0,index);
                         initialTo = initial.substring(index+1,initial.length());
                 }
         }
         
         if (debug) {
                 System.out.println("[DocDataCriteria] Date from:"+initialFrom+" to:"+initialTo+"");
         }
         
         if (single) {
                 rdr = new RavaDateRange(initialFrom);
         } else {
                 rdr = new RavaDateRange(initialFrom,initialTo);
         }
         
         setLayout(new BorderLayout());
         add(rdr,BorderLayout.CENTER);
         rdr.addActionListener(this);
         
         if (single) {
                 // Recording here makes the starting criterion the text the widget produced from
                 // the parsed input, not the raw initial string.
                 setCriteria(rdr.getFromCustom());
         } else {
                 setCriteria(rdr.getFromText()+"-"+rdr.getToText());
         }
         
         /** Dnd */
         new DropTarget(this,this);
         // Both the panel and the inner widget register this editor as their drop target, so drops
         // on either reach drop.
         new DropTarget(rdr,this);         
 }
 public void dragEnter(DropTargetDragEvent event) {
 }
 public void dragOver(DropTargetDragEvent event) {
 }
 public void dropActionChanged(DropTargetDragEvent event) {
 }
 public void dragExit(DropTargetEvent event) {
 }
 /**
  * Accepts only string drops, read as a DotList whose first row names the columns and whose later
  * rows carry values. The column matching this field is located, its values from the data rows are
  * joined with "," and the result is parsed as one RavaDate. Other columns are ignored.
  */
 public void drop(DropTargetDropEvent event) {
         if (debug) System.out.println("** DND ** drop("+event+")");
         try {
                 String dotlist = null;
                 Transferable transferable = event.getTransferable();
                 if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                         event.acceptDrop(DnDConstants.ACTION_COPY);
                         dotlist = (String) transferable.getTransferData(DataFlavor.stringFlavor);
                         event.getDropTargetContext().dropComplete(true);
                 } else {
                         event.rejectDrop();
                         return;
                 }
                 
                 String[] rows = DotList.listToArray(dotlist);
                 // rows[0] is the header row; its entries are the column names compared below.
                 String[] cols = DotList.listToArray(rows[0]);

                 /** we look for the column with this field's name. */
                 for (int i=0; i<cols.length; i++) {
                         /** we have to decide if the field is custom or core */
                         String fieldName;
                         // Custom fields match by their full UI name. Other fields match by the
                         // name without its first seven characters, the length of "SeaCri_", so
                         // "SeaCri_Word" matches a column "Word" in any letter case.
                         if (field.getUiName().startsWith("Custom_")) {
                                 fieldName = field.getUiName();
                         } else {
                                 fieldName = field.getUiName().substring(7);
                         }
                 
                         if (cols[i].equalsIgnoreCase(fieldName)) {
                                 String s = "";
                                 // j starts at 1 to skip the header row. Values are joined with
                                 // commas, so two data rows give "v1,v2".
                                 for (int j=1; j<rows.length; j++) {
                                         if (debug) 
                                           System.out.println("FIELD("+i+"): '"+fieldName+"' VALUE("+j+"): '"+rows[j]+"'");
                                           
                                         if (debug) System.out.println("** DND ** field="+fieldName+" col="+cols[i]+" row="+DotList.getString(rows[j],i));
                                         if (j>1) { s+=","; }
                                         s += DotList.getString(rows[j],i);
                                 }
                                 
                                 /** Here we try to set daterangewidget. */
                                 if (s.length() > 0) {
                                         // If constructing the RavaDate throws, the stack trace is
                                         // printed and the widget and criterion stay as they were.
                                         try {
                                                 RavaDate tmp = new RavaDate(s);
                                                 if (debug) System.out.println("** DND ** findAndSetSelectedItem("+tmp+")");
                                                 
                                                 /** range from the day before to the day after the dropped date */
                                                 tmp.setTime(tmp.getTime()-86400000);
                                                 // For a dropped day D, the first setFrom gets D
                                                 // minus 86400000 ms, one day. tmp is then advanced
                                                 // by two days from there, so the second call gets D
                                                 // plus one day.
                                                 rdr.setFrom(tmp,true);
                                                 tmp.setTime(tmp.getTime()+86400000+86400000);
                                                 rdr.setFrom(tmp,false);
                                                 
                                                 if (single) {
                                                         // Recomputed as in actionPerformed, so the criterion
                                                         // matches the new widget state.
                                                         setCriteria(rdr.getFromCustom());
                                                 } else {
                                                         setCriteria(rdr.getFromText()+"-"+rdr.getToText());
                                                 }
                                         } catch (Exception e) {
                                                 e.printStackTrace();
                                         }
                                 }
                                 
                                 /** leave */
                                 return;
                         }
                 }
         } catch (Exception e) {
                 // Failures while reading the transfer or locating the column are printed, and the
                 // drop is rejected.
                 e.printStackTrace();
                 event.rejectDrop();
         }
 }
 /**
  * Clearable interface methods
  */
 public void free() {
         def = null;
         initialFrom = null;
         initialTo = null;
         rdr = null;
 }
 /**
  * Both forms empty the widget. A single date stores "*" and a range stores "*-*"; isEmpty counts
  * each as empty, so the Cleaner hides.
  */
 public void clear() {
         if (single) {
                 rdr.set(null,null);
                 setCriteria("*");
         } else {
                 rdr.set(null,null);
                 setCriteria("*-*");
         }
 }
 public void actionPerformed(ActionEvent e) {
         // Each action from the widget rebuilds the criterion from its current text.
         if (single) {
                 setCriteria(rdr.getFromCustom());
         } else {
                 setCriteria(rdr.getFromText()+"-"+rdr.getToText());
         }
 }
 public void setEnabled(boolean enabled) {
         // Only the inner widget is toggled; the panel keeps its own enabled state.
         rdr.setEnabled(enabled);
 }
}
/**
 * Radio editor offering true and any. b1 tracks the true button and b2 the any button, and clicks
 * record "true" or "*".
 */
public class MyTrueCheckBox extends JPanel implements ActionListener,Clearable {
        private String def;
        private RavaRadioButton cb1,cb2,cb3;
        private boolean b1,b2,b3;
        
        public MyTrueCheckBox(String text,String initial,String def) {
                this.def = def;
                
                // Must run before the buttons are created, since their initial selection is
                // derived from b1 and b2.
                computeValues(initial);
                
                // true is selected when b2 is off and b1 on, false when both are off, and any
                // whenever b2 is on.
                cb1 = new RavaRadioButton("SeaCri_RadBtnTrue",(!b2 && b1));
                cb2 = new RavaRadioButton("SeaCri_RadBtnFalse",(!b2 && !b1));
                cb3 = new RavaRadioButton("*",(b2));
                
                ButtonGroup bg = new ButtonGroup();
                bg.add(cb1);
                bg.add(cb2);
                bg.add(cb3);
                
                // Only the true and any buttons are added to the panel; the false button stays in
                // the group without being shown.
                add(cb1);
                add(cb3);

                setValues();

                cb1.addActionListener(this);
                cb2.addActionListener(this);
                cb3.addActionListener(this);
        }
        public void setValues() {
                cb1.setSelected(!b2 && b1);
                cb2.setSelected(!b2 && !b1);
                cb3.setSelected(b2);
        }
        /**
         * "true" or "yes", in any letter case, selects true. Any other text selects any and takes
         * b1 from the default, so "false" with default "yes" gives b1 true and b2 true, and any is
         * selected.
         */
        public void computeValues(String tmp) {
                if (tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("yes")) {
                        b1 = true;
                        b2 = false;
                }
                
                else {
                        if (def.equalsIgnoreCase("true") || def.equalsIgnoreCase("yes")) {
                                b1 = true;
                        } else {
                                b1 = false;
                        }
                        b2 = true;
                }
        }
        /**
         * Clearable interface methods
         */
        public void free() {
                def = null;
                cb1 = null;
                cb2 = null;
                cb3 = null;
        }
        public void clear() {
                // Sets the default and the criterion to "true", which isEmpty treats as empty for
                // this editor, then selects the true button.
                def = "true";
                setCriteria("true");
                computeValues(def);
                setValues();
        }
        public void actionPerformed(ActionEvent e) {
                if (debug) System.out.println("Check box action.");
                // Reads the group back: any records "*", otherwise b1 records "true" or "false".
                // setValues then re-applies the same states.
                b1 = cb1.isSelected();
                b2 = cb3.isSelected();
                if (b2) {
                        setCriteria("*");
                } else {
                        setCriteria(""+b1);
                }
                setValues();
        }
        public void setEnabled(boolean enabled) {
                cb1.setEnabled(enabled);
                cb2.setEnabled(enabled);
                cb3.setEnabled(enabled);
        }
}
/**
 * Radio editor for true, false and any, with the same flag meaning as MyTrueCheckBox.
 */
public class MyCheckBox extends JPanel implements ActionListener,Clearable {
        private String def;
        private RavaRadioButton cb1,cb2,cb3;
        private boolean b1,b2,b3;
        
        public MyCheckBox(String text,String initial,String def) {
                this.def = def;
                
                computeValues(initial);
                
                cb1 = new RavaRadioButton("SeaCri_RadBtnTrue",(!b2 && b1));
                cb2 = new RavaRadioButton("SeaCri_RadBtnFalse",(!b2 && !b1));
                cb3 = new RavaRadioButton("*",(b2));
                
                ButtonGroup bg = new ButtonGroup();
                bg.add(cb1);
                bg.add(cb2);
                bg.add(cb3);
                
                // All three buttons are shown here.
                add(cb1);
                add(cb2);
                add(cb3);

                setValues();
                
                cb1.addActionListener(this);
                cb2.addActionListener(this);
                cb3.addActionListener(this);
        }
        public void setValues() {
                cb1.setSelected(!b2 && b1);
                cb2.setSelected(!b2 && !b1);
                cb3.setSelected(b2);
        }
        public void computeValues(String tmp) {
                // Adds a "false"/"no" branch, so "No" gives b1 false and b2 false and selects
                // false instead of any.
                if (tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("yes")) {
                        b1 = true;
                        b2 = false;
                } else if (tmp.equalsIgnoreCase("false") || tmp.equalsIgnoreCase("no")) {
                        b1 = false;
                        b2 = false;
                } else {
                        if (def.equalsIgnoreCase("true") || def.equalsIgnoreCase("yes")) {
                                b1 = true;
                        } else {
                                b1 = false;
                        }
                        b2 = true;
                }
        }
        /**
         * Clearable interface methods
         */
        public void free() {
                def = null;
                cb1 = null;
                cb2 = null;
                cb3 = null;
        }
        public void clear() {
                // Sets the default and the criterion to "*". computeValues("*") then selects any
                // with b1 false, because "*" is neither "true" nor "yes".
                def = "*";
                setCriteria("*");
                computeValues(def);
                setValues();
        }
        public void actionPerformed(ActionEvent e) {
                if (debug) System.out.println("Check box action.");
                // Same read-back as MyTrueCheckBox: any records "*", otherwise "true" or "false".
                b1 = cb1.isSelected();
                b2 = cb3.isSelected();
                if (b2) {
                        setCriteria("*");
                } else {
                        setCriteria(""+b1);
                }
                setValues();
        }
        public void setEnabled(boolean enabled) {
                cb1.setEnabled(enabled);
                cb2.setEnabled(enabled);
                cb3.setEnabled(enabled);
        }
} // class end
public class MyTreeCellRenderer extends DefaultTreeCellRenderer {
        public Component getTreeCellRendererComponent(JTree tree,Object value,boolean selected,boolean expanded,boolean leaf,int row,boolean hasFocus) {
                // "Typetree" is replaced by its translated label before the icon lookup. That
                // node's icon is therefore looked up by the translated text, and other nodes by
                // their own text.
                String sValue = ""+value;
                
                if (sValue.equals("Typetree")) {
                        value = Messages.get("SeaTre_TreeLabelTypetree");
                }
                
                JLabel ret = (JLabel)super.getTreeCellRendererComponent(tree,value,selected,expanded,leaf,row,hasFocus);
                ret.setIcon(ImageFactory.getCachedIcon(0,""+value));
                
                return ret;
        }
}
/**
 * Text editor panel whose text is copied into the criterion on each caret update, on focus loss
 * and on Enter. It also accepts DotList drops that fill its text.
 */
public class MyJTextField extends JPanel implements Clearable,DropTargetListener {
        private String def;
        private JTextComponent jtc;
        
        public MyJTextField(String s,String def) {
                this(s,def,false);
        }
        public MyJTextField(String s,String def,boolean multiLine) {
                this(s,def,multiLine,false);
        }
        public MyJTextField(String s,String def,boolean multiLine, boolean action) {
                if (multiLine) {
                        // Multi-line mode uses a five-row JTextArea. Line wrap is on only when the
                        // parameter auto_wrap_custom_datas equals "true".
                        JTextArea jta = new JTextArea(s);
                        
                        /** Added customization. */
                        if (app.uif.getParameter("auto_wrap_custom_datas") != null && app.uif.getParameter("auto_wrap_custom_datas").equals("true")) {
                                jta.setLineWrap(true);
                        }
                        
                        new DropTarget(jta,this);
                        jta.setRows(5);
                        jtc = jta;
                } else {
                        // Single-line mode uses a 40-column JTextField. Enter records the text and
                        // also notifies the listener.
                        JTextField jtf = new JTextField(s);
                        new DropTarget(jtf,this);
                        jtf.setColumns(40);
                        jtf.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                        setCriteria(jtf.getText());
                                        // The listener receives null instead of an ActionEvent, so
                                        // it must not read the event.
                                        if (listener != null) {
                                                /** listeners get a null event here */
                                                listener.actionPerformed(null);
                                        }
                                }
                        });
                        jtc = jtf;
                }
                this.def = def;
                
                jtc.addFocusListener(new FocusListener() {
                        public void focusGained(FocusEvent e) {
                        }
                        public void focusLost(FocusEvent e) {
                                // The null check covers focus events arriving after free has
                                // cleared jtc.
                                if (jtc != null) {
                                        setCriteria(jtc.getText());
                                }
                        }
                });
                
                jtc.addCaretListener(new CaretListener() {
                        // Caret updates fire on typing and on caret moves, so the criterion
                        // follows the text keystroke by keystroke.
                        public void caretUpdate(CaretEvent e) {
                                setCriteria(jtc.getText());
                        }
                });
                
                setLayout(new BorderLayout());
                if (multiLine) {
                        add(BorderLayout.CENTER,new JScrollPane(jtc));
                } else {
                        add(BorderLayout.CENTER,jtc);
                }
                
                // The Go button parses the text as a URL. Text that cannot be parsed throws inside
                // the try and only prints the stack trace.
                if (action) {
                	add(BorderLayout.EAST, new RavaButton("GuiBtn_Go") {
                        public void actionPerformed(ActionEvent e) {
				try {
                                	DocumentDataCriteria.this.app.uif.openUrl(new URL(MyJTextField.this.jtc.getText()), null, null);
				} catch (Exception exc) {
					exc.printStackTrace();
				}
                        }
                    });
                }
        }
        public void setEnabled(boolean b) {
                // Only the text component is toggled; the Go button keeps its state.
                jtc.setEnabled(b);
        }
        /**
         * Clearable interface methods
         */
        public void free() {
                def = null;
                jtc = null;
        }
        public void clear() {
                // Empties the text, sets 40 columns for either component type and records "",
                // which isEmpty treats as empty.
                def = "";
                if (jtc instanceof JTextField) {
                        ((JTextField)jtc).setText("");
                        ((JTextField)jtc).setColumns(40);
                } else if (jtc instanceof JTextArea) {
                        ((JTextArea)jtc).setText("");
                        ((JTextArea)jtc).setColumns(40);
                }
                setCriteria("");
        }
        public void dragEnter(DropTargetDragEvent event) {
        }
        public void dragOver(DropTargetDragEvent event) {
        }
        public void dropActionChanged(DropTargetDragEvent event) {
        }
        public void dragExit(DropTargetEvent event) {
        }
        /**
         * Uses the same DotList header lookup as MyDateEditor. The joined values of the matching
         * column become the text, so two dropped rows give "v1,v2".
         */
        public void drop(DropTargetDropEvent event) {
                if (debug) System.out.println("** DND ** drop("+event+") ");
                try {
                        String dotlist = null;
                        Transferable transferable = event.getTransferable();
                        if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                                // Copy, move and reference drops are all accepted.
                                event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE|DnDConstants.ACTION_REFERENCE);
                                dotlist = (String) transferable.getTransferData(DataFlavor.stringFlavor);
                                event.getDropTargetContext().dropComplete(true);
                        } else {
                                event.rejectDrop();
                                return;
                        }
                        
                        String[] rows = DotList.listToArray(dotlist);
                        String[] cols = DotList.listToArray(rows[0]);

                        /** we look for the column with this field's name. */
                        for (int i=0; i<cols.length; i++) {
                                /** we have to decide if the field is custom or core */
                                String fieldName;
                                if (field.getUiName().startsWith("Custom_")) {
                                        fieldName = field.getUiName();
                                } else {
                                        fieldName = field.getUiName().substring(7);
                                }
                        
                                if (debug) System.out.println("** DND ** drop '"+cols[i]+"' to '"+fieldName+"'?");
                                if (cols[i].equalsIgnoreCase(fieldName)) {
                                        /** Join the values of the dropped rows */
                                        String s = "";
                                        for (int j=1; j<rows.length; j++) {
                                                if (j>1) { s+=","; }
                                                s += DotList.getString(rows[j],i);
                                        }
                                        
                                        /** Here we try to set the JTextComponent */
                                        if (jtc instanceof JTextField) {
                                                ((JTextField)jtc).setText(s);
                                        } else if (jtc instanceof JTextArea) {
                                                ((JTextArea)jtc).setText(s);
                                        }
                                        // The criterion is read from the component after the text
                                        // was set.
                                        setCriteria(jtc.getText());
                                        
                                        /** leave */
                                        return;
                                }
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                        event.rejectDrop();
                }
        }
}
/**
 * Frame for picking several values of a MyJMultiSelect.
 */
private class MyJMultiSelectOpener {
        /**
         * Frame with a multi-selection list of all values and a search box. Each settled selection
         * is pushed to the owning MyJMultiSelect. The frame is built on the first open and reused
         * afterwards.
         */
        private MyJMultiSelect mjms;
        private Object[] values;
        private Object[] columns;
        
        private RavaFrame rf;
        private JList list;
        
        public MyJMultiSelectOpener(MyJMultiSelect mjms,Object[] values) {
                this.mjms = mjms;
                this.values = values;
        }
        public MyJMultiSelectOpener(MyJMultiSelect mjms,Object[] values,Object[] columns) {
                this.mjms = mjms;
                this.values = values;
                this.columns = columns;
        }
        public void free() {
                mjms = null;
                values = null;
                columns = null;
                
                rf = null;
                list = null;
        }
        public void open(Object[] objs) {
                if (debug) System.out.println("A L L = "+objs);
                
                // The frame and its list are created once. Later calls go straight to showing the
                // frame and reapplying objs.
                if (rf == null) {
                        rf = new RavaFrame("GuiFra_MultiSelector",false);
                        
                        JPanel panel = new JPanel();

                        list = new JList(values);
                        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                        MyComboCellRenderer mcbcb = new MyComboCellRenderer(field.getUiName()); 
                        list.setCellRenderer(mcbcb);

                        panel.setLayout(new BorderLayout());
                        panel.add(BorderLayout.CENTER,new JScrollPane(list));

                        JPanel panelB = new JPanel();
                        panelB.setLayout(new GridLayout(2,1));
                        panel.add(BorderLayout.SOUTH,panelB);

                        /** search start */
                        JPanel search = new JPanel();
                        search.setLayout(new BorderLayout());
                        RavaLabel rl = new RavaLabel("SeaLbl_SearchString");
                        JTextField jtf = new JTextField();
                        // Enter in the search box runs toggle over the full value list.
                        jtf.addActionListener(new ActionListener() {
                                private int scrolled = 0;                            
                                public void actionPerformed(ActionEvent e) {
                                        toggle(jtf,list,values,mjms);                               
                                }
                        });
                        search.add(BorderLayout.WEST,rl);
                        search.add(BorderLayout.CENTER,jtf);
                        panelB.add(search);
                        /** end */
                        
                        /** start */
                        JPanel buttons = new JPanel();
                        buttons.setLayout(new GridLayout(1,2));
                        buttons.add(new RavaButton("GuiBtn_Clear") {
                                public void actionPerformed(ActionEvent e) {
                                        // Selecting the first entry and then removing it leaves
                                        // nothing selected. The list listener then pushes that
                                        // empty selection to the owner.
                                        MyJMultiSelectOpener.this.list.setSelectedIndex(0);
                                        MyJMultiSelectOpener.this.list.removeSelectionInterval(0,0);
                                }
                        });
                        buttons.add(new RavaButton("GuiBtn_Close") {
                                public void actionPerformed(ActionEvent e) {
                                        // rf stays set after dispose, so the next open shows the
                                        // same frame again.
                                        MyJMultiSelectOpener.this.rf.dispose();
                                }
                        });
                        panelB.add(buttons);
                        /** end */
                        
                        rf.getContentPane().add(panel);
                        rf.pack();
                        // Fixed at 300x400 after pack. The frame is then centred, so on a
                        // 1920x1080 screen it is placed at (810,340).
                        rf.setSize(new Dimension(300,400));
                        
                        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
                        Rectangle frameDim = rf.getBounds();
                        rf.setLocation((screenDim.width-frameDim.width)/2,(screenDim.height-frameDim.height)/2);
                        rf.setVisible(true);
                        
                        jtf.requestFocus();

                        rf.setCloseOnDeactivation(true);
                        
                        list.addListSelectionListener(new ListSelectionListener() {
                                public void valueChanged(ListSelectionEvent e) {
                                        // Events while the list is adjusting are skipped, so batch
                                        // changes in open and toggle push once, after adjusting
                                        // ends.
                                        if (list.getValueIsAdjusting()) {
                                                return;
                                        }
                                        
                                        if (mjms != null) {
                                                mjms.setSelectedItem(list.getSelectedValues());
                                        }

                                        if (mjms != null) {
                                                mjms.selectionDone();
                                        }
                                }
                        });
                }
                
                rf.show();
                rf.requestFocus();
                
                /** select criteria values */
                int len = list.getModel().getSize();
                // Each requested value selects the first entry whose lower-cased text equals its
                // own, so "PDF" selects "pdf"; values without a match are skipped. Selections are
                // added to whatever the list already had.
                list.setValueIsAdjusting(true);
                for (int j=0; j<objs.length; j++) {
                        String s = (""+objs[j]).toLowerCase();
                        for (int i=0; i<len; i++) {
                                if ((""+list.getModel().getElementAt(i)).toLowerCase().equals(s)) {
                                        list.addSelectionInterval(i,i);
                                        break;
                                }
                        }
                }
                list.setValueIsAdjusting(false);
                
                /** ensure consistency */
                if (mjms != null) {
                        // Pushes explicitly, so the owner matches the list even if no selection
                        // event reached the listener.
                        mjms.setSelectedItem(list.getSelectedValues());
                }
                if (mjms != null) {
                        mjms.selectionDone();
                }
        }
}
/**
 * Toggles the selection of all values containing the search text.
 */
private void toggle(JTextField jtf,JList list,Object[] values,MyJMultiSelect mjms) {
        // Flips the selection of entries from the second one onward whose text contains the search
        // text, ignoring case; empty text matches all of them. The first entry is deselected
        // beforehand and never toggled. With {"*","alpha","beta"} and text "ph", only "alpha"
        // becomes selected, and a second Enter deselects it.
        String s = jtf.getText();
        list.setValueIsAdjusting(true);
        list.removeSelectionInterval(0,0);

        for (int i=1; i<values.length; i++) {
                if (("" + values[i]).toLowerCase().indexOf(s.toLowerCase()) >= 0 || s.length() == 0) {
                        if (list.isSelectedIndex(i)) {
                                list.removeSelectionInterval(i,i);
                                // Each toggled entry is scrolled into view, so the last one ends
                                // up visible.
                                list.scrollRectToVisible(list.getCellBounds(i,i));
                        } else {
                                list.addSelectionInterval(i,i);
                                list.scrollRectToVisible(list.getCellBounds(i,i));
                        }
                }
        }
        list.setValueIsAdjusting(false);

        /** ensure consistency */
        mjms.setSelectedItem(list.getSelectedValues());
        // The final selection goes to the owner in one step after adjusting ends.
        mjms.selectionDone();
}
/**
 * Table-based value-list editor used when new_query_list is set. Its action listener records the
 * selected keys as the criterion.
 */
public class MyRavaTableSelect extends RavaTableSelect implements Clearable, MySelector, ColumnSelectionListener  {
        public QueryColumnSelector2 colSel;
        private String name;
        
        public MyRavaTableSelect(RavaRowTableModel rtm,String name) {
                super(rtm);
                
                this.name = name;
                
                setActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                                DocumentDataCriteria.this.setCriteria(MyRavaTableSelect.this.getSelectedKeys());
                        }
                });
        }

        public void free() {
                super.free();
        }
        public String getName() {
                return name;
        }
        public void clear() {
                // Selects the wildcard row and records "*".
                setSelectedItem("*");
                DocumentDataCriteria.this.setCriteria("*");
        }
        public void columnsChanged() {
                // Requires colSel, which getNewEditor assigns right after construction.
                super.columnsChanged(colSel.getSelectedColumns());
        }
        /**
         * No-op listener methods.
         */
        public void storeFields(String[] names,String[] values) {}
        /**
         * ColumnSelectionListener methods that have no effect here.
         */
        public void setBookmarkName(String name) {}
        public void storeConditions(String name) {}
}
/**
 * Older column value-list editor. hmOrig turns selected keys back into the original list objects.
 */
public class MyRavaMultiSelect extends RavaMultiSelect implements Clearable, MySelector, ColumnSelectionListener {
        private HashMap hmOrig;
        private String name;
        
        public QueryColumnSelector colSel;
        
        public MyRavaMultiSelect(String name,Object[] objs,Object def,HashMap hm,HashMap hmOrig) {
                super(objs,hm);
                
                this.hmOrig = hmOrig;
                this.name = name;
        }
        
        public void setSelectedKeys(Object[] oa) {
                // After the superclass selects the keys, each selected key is replaced by its
                // hmOrig entry, looked up by string form. The criterion thus receives the original
                // objects, for example a CustomValue instead of its key; keys without an entry
                // become null.
                super.setSelectedKeys(oa);
                
                oa = getSelectedKeys();
                for (int i=0; i<oa.length; i++) {
                        if (hmOrig != null) {
                                if (DocumentDataCriteria.this.debug) System.out.print("[DDC] Setting '"+oa[i]+"' ->");
                                oa[i] = hmOrig.get(""+oa[i]);
                                if (DocumentDataCriteria.this.debug) System.out.println(" '"+oa[i]+"'");
                        }
                }

                // Later actions from the widget record the raw selected keys, unmapped, through
                // this replacement listener, which is installed again each time keys are set.
                actionListener = new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                                DocumentDataCriteria.this.setCriteria(MyRavaMultiSelect.this.getSelectedKeys());
                        }
                };
                DocumentDataCriteria.this.setCriteria(oa);
        }
        public void free() {
                hmOrig = null;
                name = null;
                
                // Requires colSel to be set, as getNewEditor does.
                colSel.free();
                
                super.free();
        }
        public void clear() {
                // Selects the wildcard and records "*".
                setSelectedItem("*");
                DocumentDataCriteria.this.setCriteria("*");
        }
        public void columnsChanged() {
                super.columnsChanged(colSel.getSelectedColumns());
        }
        public String getName() {
                return name;
        }
        /**
         * No-op listener methods.
         */
        public void storeFields(String[] names,String[] values) {}
        /**
         * ColumnSelectionListener methods that have no effect here.
         */
        public void setBookmarkName(String name) {}
        public void storeConditions(String name) {}
}
/**
 * Compact list showing the current selection, plus a "..." button that opens MyJMultiSelectOpener
 * over all values. data holds the selection and is what getSelectedItem returns.
 */
public class MyJMultiSelect extends JPanel implements Clearable, MySelector {
        private Object def;
        private JList list;
        private RavaButton b;
        private MyJMultiSelectOpener mjmso;
        private Object[] allobjs;
        /**
         * Starts empty, so a "..." press before any setSelectedItem opens the frame with nothing
         * preselected.
         */
        private Object[] data =  new Object[0];
        private Object[] columns;
        
        public MyJMultiSelect(Object[] objs,Object def) {
                this(objs,def,null);
        }
        public MyJMultiSelect(Object[] objs,Object def,Object[] columns) {
                allobjs = objs;
                this.columns = columns;

                // With columns, one sub-panel per column is stacked in a grid; without them, a
                // single pass fills this panel. The list, button and opener fields keep the
                // widgets of the last pass.
                if (columns != null) {
                        setLayout(new GridLayout(columns.length,1));
                }

                for (int i=0; (columns == null && i == 0) || (columns != null && i < columns.length); i++) {
                        /**
                         * one sub panel per column, or this panel when there are no columns
                         */
                        JPanel panel;
                        if (columns != null) {
                                panel = new JPanel();
                                add(panel);
                        } else {
                                panel = (JPanel)this;
                        }
                        panel.setLayout(new BorderLayout());

                        /**
                         * Start: JList
                         */    
                        list = new JList(new Object[] {"*"});
                        // Notifies the listener of the list's current selection. The listener may
                        // still be null at this point.
                        selectionDone();

                        // Starts with one visible row; setSelectedItem grows it to at most five.
                        list.setVisibleRowCount(1);
                        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                        panel.add(BorderLayout.CENTER,new JScrollPane(list));

                        mjmso = new MyJMultiSelectOpener(this,allobjs);

                        /** list selection listener */
                        list.addListSelectionListener(new ListSelectionListener() {
                                public void valueChanged(ListSelectionEvent e) {
                                }
                        });

                        MyComboCellRenderer mcbcb = new MyComboCellRenderer(field.getUiName());
                        list.setCellRenderer(mcbcb);

                        // The list is for display only; selections change through the opener.
                        list.setEnabled(false);
                        /**
                         * End: JList
                         */
                        b = new RavaButton("...");
                        panel.add(BorderLayout.EAST,b);
                        b.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                        // Passes the current data so the opener preselects it.
                                        mjmso.open(data);
                                }
                        });
                }
        }
        public void selectionDone() {
                if (listener != null) {
                        // The event source is the list's selected values array, and the command is
                        // the field's UI name.
                        listener.actionPerformed(new ActionEvent(list.getSelectedValues(),0,field.getUiName()));
                }
        }
        public void setEnabled(boolean enabled) {
                // Only the button is toggled; the list stays disabled.
                b.setEnabled(enabled);
        }
        /**
         * MySelector methods
         */
        public void setSelectedItem(Object obj) {
                // Null or empty text becomes the wildcard, and a single object is wrapped as a
                // one-element array.
                if (obj == null || (""+obj).length() == 0) {
                        obj = "*";
                }
                list.setValueIsAdjusting(true);
                list.clearSelection();

                Object[] o;
                if (obj.getClass().isArray()) {
                        o = (Object[])obj;
                } else {
                        o = new Object[] {obj};
                }

                // When the first element is not itself an array, each requested value is swapped
                // for the allobjs entry with the same text, ignoring case. Values without a match
                // become null, including "*" when the list lacks it. For example, {"pdf","xyz"}
                // against {"*","PDF"} gives {"PDF",null}.
                if (o.length > 0 && o[0] != null && !o[0].getClass().isArray()) {
                        Object[] old = o;
                        o = new Object[old.length];
                        for (int i=0; i<o.length; i++) {
                                for (int j=0; j<allobjs.length; j++) {
                                        if (allobjs[j] != null && old[i] != null && allobjs[j].toString().equalsIgnoreCase(old[i].toString())) {
                                                o[i] = allobjs[j];
                                                break;
                                        }
                                }
                        }
                }
                data = o;
                list.setListData(o);

                /** grow the list up to five visible rows */
                if (data.length > list.getVisibleRowCount() && list.getVisibleRowCount() < 5) {
                        // Three values with one visible row grow it to three, and eight values to
                        // five; the count never shrinks.
                        list.setVisibleRowCount(Math.min(data.length,5));
                }

                // This editor is built only for multi-value fields, so setCriteria keeps the array
                // instead of joining it.
                setCriteria(o);
                list.invalidate();
                list.repaint();
                list.setValueIsAdjusting(false);
                selectionDone();
                invalidate();
                repaint();
        }
        public Object getSelectedItem() {
                // Returns the data array itself, not a copy.
                return data;
        }
        /**
         * Clearable interface methods
         */
        public void free() {
                def = null;
                list = null;
                b = null;
                mjmso.free();
                mjmso = null;
                allobjs = null;
                data = null;
                columns = null;
        }
        public void clear() {
                // Selects the wildcard, then records "*", replacing the mapped array with the
                // plain string.
                setSelectedItem("*");
                setCriteria("*");
        }
}
/**
 * MyJComboBox
 */
public class MyJComboBox extends RavaComboBox implements Clearable, MySelector, DropTargetListener {
        /**
         * Single-value editor based on RavaComboBox and constructed with the field's UI name. Each
         * selection change is recorded and forwarded to the listener, and DotList drops select an
         * entry by text.
         */
        private Object def;
        private RavaComboBox jcb;

        public MyJComboBox(Object[] objs,Object def) {
                super(DocumentDataCriteria.this.field.getUiName(),objs);
                this.def = def;
                jcb = this;

                // def is kept only when one of the objects equals it; otherwise it becomes "*".
                // equals is case-sensitive, so a default "A" with objects {"a","b"} is not found.
                boolean found = false;
                if (objs != null) {
                        for (int i=0; i<objs.length; i++) {
                                if (def != null && objs[i] != null && def.equals(objs[i])) {
                                        found = true;
                                }
                        }
                }
                
                if (!found) {
                        this.def = "*";
                }

                // The listener's event carries the newly selected item as source and the UI name
                // as command.
                jcb.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        DocumentDataCriteria.this.log("COMBO: "+jcb.getSelectedItem());
                        DocumentDataCriteria.this.setCriteria(jcb.getSelectedItem());
                        if (DocumentDataCriteria.this.listener != null) {
                                DocumentDataCriteria.this.listener.actionPerformed(new ActionEvent(jcb.getSelectedItem(),0,DocumentDataCriteria.this.field.getUiName()));
                        }
                }
                });

                MyComboCellRenderer mcbcb = new MyComboCellRenderer(DocumentDataCriteria.this.field.getUiName());
                jcb.setRenderer(mcbcb);            

                // Registers this editor as the drop handler on itself, on the inherited cb and rb,
                // and on the renderer, so drops over any of them arrive in drop.
                new DropTarget(this,this);
                new DropTarget(cb,this);
                new DropTarget(rb,this);
                new DropTarget(mcbcb,this);
                
                // Editability follows the static allString, which the newest full constructor
                // sets.
                setEditable(DocumentDataCriteria.allString);
        }
        /**
         * Clearable interface methods
         */
        public void free() {
                def = null;
                jcb = null;
        }
        public void clear() {
                // Selects the first entry and records "*", whatever that first entry is.
                setSelectedIndex(0);
                DocumentDataCriteria.this.setCriteria("*");
        }
        public void dragEnter(DropTargetDragEvent event) {
        }
        public void dragOver(DropTargetDragEvent event) {
        }
        public void dropActionChanged(DropTargetDragEvent event) {
        }
        public void dragExit(DropTargetEvent event) {
        }
        /**
         * Uses the same DotList header lookup as the other editors. The joined values are handed
         * to findAndSetSelectedItem, and the criterion is read back from whatever the combo then
         * selects.
         */
        public void drop(DropTargetDropEvent event) {
                if (DocumentDataCriteria.this.debug) System.out.println("** DND ** drop("+event+")");
                try {
                        String dotlist = null;
                        Transferable transferable = event.getTransferable();
                        if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                                event.acceptDrop(DnDConstants.ACTION_COPY);
                                dotlist = (String) transferable.getTransferData(DataFlavor.stringFlavor);
                                event.getDropTargetContext().dropComplete(true);
                        } else {
                                event.rejectDrop();
                                return;
                        }
                        
                        String[] rows = DotList.listToArray(dotlist);
                        String[] cols = DotList.listToArray(rows[0]);

                        /** we look for the column with this field's name. */
                        for (int i=0; i<cols.length; i++) {
                                /** we have to decide if the field is custom or core */
                                String fieldName;
                                if (DocumentDataCriteria.this.field.getUiName().startsWith("Custom_")) {
                                        fieldName = DocumentDataCriteria.this.field.getUiName();
                                } else {
                                        fieldName = DocumentDataCriteria.this.field.getUiName().substring(7);
                                }
                        
                                if (cols[i].equalsIgnoreCase(fieldName)) {
                                        /** Join the values of the dropped rows */
                                        String s = "";
                                        for (int j=1; j<rows.length; j++) {
                                                if (DocumentDataCriteria.this.debug) System.out.println("** DND ** field="+fieldName+" col="+cols[i]+" row="+DotList.getString(rows[j],i));
                                                if (j>1) { s+=","; }
                                                s += DotList.getString(rows[j],i);
                                        }
                                        
                                        /** findAndSetSelectedItem (JComboBox) */
                                        if (s.length() > 0) {
                                                boolean b = jcb.findAndSetSelectedItem(s);
                                                if (DocumentDataCriteria.this.debug) System.out.println("** DND ** findAndSetSelectedItem("+b+")");
                                                DocumentDataCriteria.this.setCriteria(jcb.getSelectedItem());
                                        }
                                        
                                        /** leave */
                                        return;
                                }
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                        event.rejectDrop();
                }
        }
}
/**
 * Action Listener support.
 */
public void setActionListener(ActionListener listener) {
        // One listener per instance: a second call replaces the first, and null stops the
        // notifications.
        this.listener = listener;
}
/**
 * Small red button that clears the criterion.
 */
private class Cleaner extends JPanel {
        /**
         * Panel around a 10x10 red button whose click runs the outer clear. updateCleaner drives
         * its visibility through set.
         */
        private RavaButton rb;

        public Cleaner() {
                rb = new RavaButton("") {
                        public void actionPerformed(ActionEvent ae) {
                                DocumentDataCriteria.this.clear();
                        }
                };
                rb.setBackground(Color.RED);
                rb.setMaximumSize(new Dimension(10,10));                                                
                rb.setMinimumSize(new Dimension(10,10));
                rb.setPreferredSize(new Dimension(10,10));                                                
                add(rb);
        }
        public void set(boolean b) {
                // b is true while the criterion is set, which shows the button, and false when it
                // is empty, which hides it.
                log("SET: "+b);

                setVisible(b);
        }
}
public interface Clearable {
        /**
         * free releases an editor's references; clear resets its widget and records that editor's
         * empty criterion.
         */
        public void free();
        public void clear();
} // interface end
/**
 * MySelector
 */
public interface MySelector extends Clearable {
        /**
         * Selection access shared by the value-list editors. It lets getNewEditor set the starting
         * selection and read the criterion back without knowing which widget it built.
         */
        public void setSelectedItem(Object obj);
        public Object getSelectedItem();
} // interface end
} // class end
