/*
 * Edits the trigger definitions held by TriggerAdmin through a list of trigger names, narrowed by
 * the search text, and a form for the selected trigger's fields, flags and the sequences that use
 * it. Selecting a list entry loads that trigger's values from TriggerAdmin into the widgets. Each
 * widget edit is written straight back through a TriggerAdmin setter, and a failure is reported on
 * the status bar. The inSelect and inModify flags keep these two directions apart, so values
 * loaded during a selection or a rename are not written back. TriggerAdmin events keep the list
 * model in step, and the copy and paste methods duplicate triggers either directly or through an
 * XML text form.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.CopyPasteProvider;
import com.sytaza.app.dms.layers.layer5.admin.logic.TriggerAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TriggerAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TriggerAdminListener;
import com.sytaza.util.RavaFilter;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.RavaCheckBox;
import com.sytaza.util.gui.RavaFilteredListModel;
import com.sytaza.util.gui.RavaItemPanel;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaSortedListModel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class TriggersPanel extends RavaItemPanel implements CopyPasteProvider {
    private AdminController adminCtl;
    private StatusBarInterface statusBar;
    /**
     * Source and target of all trigger data; every query and edit below addresses a trigger by its
     * name through this object.
     */
    private TriggerAdmin triggerAdmin;
    /**
     * Filtered view over a TriggerListModel; the constructor wraps it once more in a
     * RavaSortedListModel before handing it to the list.
     */
    private FilteredTriggerListModel triggerListModel;
    private JTextField filTrigName;
    private JTextArea filTrigDescr;
    private JComboBox cmbTrigType;
    private JTextField filTrigCommand;
    private JTextField filTrigArgs;
    private JTextArea edtTrigParam;
    private RavaCheckBox tglEditData;
    private RavaCheckBox tglCanCancel;
    private RavaCheckBox tglMultiDoc;
    private RavaCheckBox tglUseFiles;
    private RavaCheckBox tglExportItem;
    /**
     * Name of the trigger being edited, or null when nothing is selected; null disables every
     * editor widget, and each setter then returns at once.
     */
    private String trigName;
    /**
     * Grows by one for each generated name and is never reset, so generated names keep rising for
     * the life of the panel.
     */
    private int counter;
    /**
     * True while widgets are being filled from TriggerAdmin; the edit listeners check it so that
     * loaded values are not written back as edits.
     */
    private boolean inSelect;
    /**
     * True while a rename runs; the selection listener and the other edit listeners ignore their
     * events meanwhile, because the rename itself changes the list selection.
     */
    private boolean inModify;
    /**
     * One filter instance, reused; only its text is replaced on each change of the search field.
     */
    private TriggerListFilter triggerListFilter;
    
    private JTable tblSequences;
    /**
     * Holds one read-only row per sequence name of the selected trigger, rebuilt on each
     * selection.
     */
    private SequenceTableModel seqTableModel;
    
    /** 
     * Creates a new instance of TriggersPanel
     */
    public TriggersPanel(AdminController adminCtl, StatusBarInterface statusBar) {
        super(null, 
            2,
            559,
            200,
            null, "AdmBtn_");
        this.adminCtl = adminCtl;
        this.statusBar = statusBar;
        this.triggerAdmin = adminCtl.getTriggerAdmin();
                
        RavaLabel lblTriggerName = new RavaLabel("AdmTrg_FilTriggerName");
        RavaLabel lblTriggerDescr = new RavaLabel("AdmTrg_FilDescription");
        RavaLabel lblTriggerType = new RavaLabel("AdmTrg_CmbTriggerType");
        RavaLabel lblCommand = new RavaLabel("AdmTrg_FilCommand");
        RavaLabel lblArguments = new RavaLabel("AdmTrg_FilArguments");
        RavaLabel lblTrgHelp = new RavaLabel("AdmTrg_TrgSequences");
        
        RavaLabel lblParameters = new RavaLabel("AdmTrg_EdtParameters");
        
        filTrigName = new JTextField();
        filTrigDescr = new JTextArea();
        // The combo box gets its items from getTriggerTypeArray, while refresh selects an item by
        // getTriggerTypeIndex, so both must use the same order for a trigger's type to be shown
        // correctly.
        cmbTrigType = new JComboBox(adminCtl.getTriggerTypeArray());
        filTrigCommand = new JTextField();
        filTrigArgs = new JTextField();
        
        tglEditData = new RavaCheckBox("AdmTrg_TglEditData");
        tglCanCancel = new RavaCheckBox("AdmTrg_TglCanCancel");
        tglMultiDoc = new RavaCheckBox("AdmTrg_TglMultiDoc");
        tglUseFiles = new RavaCheckBox("AdmTrg_TglUseFiles");
        tglExportItem = new RavaCheckBox("AdmTrg_TglExportItem");
        
        edtTrigParam = new JTextArea();
        
        triggerListFilter = new TriggerListFilter();
        // The list data flows TriggerListModel, then FilteredTriggerListModel for the search text,
        // then RavaSortedListModel for display.
        triggerListModel = new FilteredTriggerListModel(new TriggerListModel());
        
        //sequences
        seqTableModel = new SequenceTableModel();
        tblSequences = new JTable(seqTableModel);
        
        filTrigDescr.setLineWrap(true);
        filTrigDescr.setWrapStyleWord(true);
        JScrollPane scrollDescr = new JScrollPane(filTrigDescr);
        scrollDescr.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        
        JPanel checkBoxPanel = new JPanel();
        // Three rows of two cells hold the five check boxes, so the last cell stays empty.
        checkBoxPanel.setLayout(new GridLayout(3, 2));
        checkBoxPanel.add(tglEditData);
        checkBoxPanel.add(tglCanCancel);
        checkBoxPanel.add(tglMultiDoc);
        checkBoxPanel.add(tglUseFiles);
        checkBoxPanel.add(tglExportItem);
        
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        // extraPanel comes from RavaItemPanel; each add call below fills one row, label first and
        // component after it, and the shared constraints object carries anchor and weighty into
        // each row.
        extraPanel.setLayout(layout);
        constraints.anchor = GridBagConstraints.EAST;
        add(extraPanel, layout, constraints, lblTriggerName, filTrigName);
        // Only the description, parameters and sequences rows get vertical weight, and the
        // parameters row the most (0.5 against 0.2 and 0.1); weighty goes back to 0.0 so the
        // single-line rows keep their natural height.
        constraints.weighty = 0.2;
        add(extraPanel, layout, constraints, lblTriggerDescr, scrollDescr);
        constraints.weighty = 0.0;
        add(extraPanel, layout, constraints, lblTriggerType, cmbTrigType);
        add(extraPanel, layout, constraints, lblCommand, filTrigCommand);
        add(extraPanel, layout, constraints, lblArguments, filTrigArgs);
        add(extraPanel, layout, constraints, null, checkBoxPanel);
        // NORTHEAST keeps the labels of the tall rows level with the top of their component
        // instead of centred.
        constraints.anchor = GridBagConstraints.NORTHEAST;
        constraints.weighty = 0.5;
        add(extraPanel, layout, constraints, lblParameters, new JScrollPane(edtTrigParam));
        constraints.weighty = 0.1;
        add(extraPanel, layout, constraints, lblTrgHelp, new JScrollPane(tblSequences));
        
        extraPanel.setPreferredSize(new Dimension(10, 1000));
        setListModel(new RavaSortedListModel(triggerListModel));
        // Hands this panel to RavaItemPanel as its copy/paste provider, so the CopyPasteProvider
        // methods below serve this list.
        setCopyPasteProvider(this);
        
        // Ignored during a rename: renameTrigger reselects the renamed entry, and a reload at that
        // point would call setText on the name field while that field's own document listener is
        // still running, which Swing rejects.
        addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                if (!inModify) {
                    // inSelect is held true for the whole reload so that none of the widget
                    // updates made in refresh reach the setters.
                    inSelect = true;
                    selectTrigger();
                    inSelect = false;
                }
            }
        });
        
        addAddListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                addTrigger();
            }
        });
        
        addRemoveListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                removeTrigger();
            }
        });
        
        // The selection is cleared and the editor reloaded before the new filter text is applied,
        // so the editor no longer shows the previously selected trigger once the filter changes.
        addSearchListener(new TextFieldListener() {
            public void documentUpdated(DocumentEvent e) {
                listItems.clearSelection();
                selectTrigger();
                triggerListFilter.setFilter(getSearchString());
                triggerListModel.setFilter(triggerListFilter);
            }
        });
        
        // Every keystroke in the name field is a rename attempt: typing "b" after "a" renames "a"
        // to "ab" at once. A rejected name leaves trigName unchanged, so the next keystroke tries
        // again from the old name.
        filTrigName.getDocument().addDocumentListener(new TextFieldListener() {
            public void documentUpdated(DocumentEvent event) {
                if (!inSelect) {
                    inModify = true;
                    renameTrigger();
                    inModify = false;
                }
            }
        });
        
        // The remaining edit listeners skip both loading and renaming, since in either case the
        // change does not come from the user editing this field.
        filTrigDescr.getDocument().addDocumentListener(new TextFieldListener() {
            public void documentUpdated(DocumentEvent event) {
                if (!inSelect && !inModify) {
                    setTrigDescr();
                }
            }
        });
        
        // JComboBox also fires an action event when refresh calls setSelectedIndex; the inSelect
        // guard stops that from being written back as a type change.
        cmbTrigType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (!inSelect && !inModify) {
                    setTrigType();
                }
            }
        });
        
        filTrigCommand.getDocument().addDocumentListener(new TextFieldListener() {
            public void documentUpdated(DocumentEvent event) {
                if (!inSelect && !inModify) {
                    setTrigCommand();
                }
            }
        });
        
        filTrigArgs.getDocument().addDocumentListener(new TextFieldListener() {
            public void documentUpdated(DocumentEvent event) {
                if (!inSelect && !inModify) {
                    setTrigArgs();
                }
            }
        });
        
        edtTrigParam.getDocument().addDocumentListener(new TextFieldListener() {
            public void documentUpdated(DocumentEvent event) {
                if (!inSelect && !inModify) {
                    setTrigParam();
                }
            }
        });
        
        tglEditData.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (!inSelect && !inModify) {
                    setEditData();
                }
            }
        });
        
        tglCanCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (!inSelect && !inModify) {
                    setCanCancel();
                }
            }
        });
        
        tglMultiDoc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (!inSelect && !inModify) {
                    setMultiDoc();
                }
            }
        });
        
        tglUseFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (!inSelect && !inModify) {
                    setUseFiles();
                }
            }
        });
        
        tglExportItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (!inSelect && !inModify) {
                    setExportItem();
                }
            }
        });
        
        //add action listener to sequence table
        tblSequences.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent me){
                if (me.getClickCount() == 2){
                    triggerAdmin.fireTriggerSelectedEvent(new TriggerAdminEvent(this, 
                            TriggerAdminEvent.TRIGGER_SELECTED, 
                            (String)seqTableModel.getValueAt(tblSequences.getSelectedRow(),0)));
                }
            }
        });
        
        // trigName is still null here, so this puts every editor widget into its cleared and
        // disabled state.
        refresh();
    }
    
    /**
     * Adds one form row. A label goes in the next free column at its natural size, and the
     * component then spans the rest of the row, stretching both ways. A null label puts the
     * component in column 1, under the other components. gridx, gridwidth, weightx and fill are
     * overwritten on each call, while anchor and weighty are left as the caller set them.
     * REMAINDER ends the row, so the next call starts a new one.
     */
    private void add(JPanel panel, GridBagLayout layout, GridBagConstraints constraints,
        JComponent label, JComponent component) {
        if (label != null) {
            constraints.gridx = GridBagConstraints.RELATIVE;
            constraints.gridwidth = 1;
            constraints.weightx = 0.0;
            constraints.fill = GridBagConstraints.NONE;
            layout.setConstraints(label, constraints);
            extraPanel.add(label);
        }else{
            constraints.gridx = 1;
        }
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        layout.setConstraints(component, constraints);
        extraPanel.add(component);
    }
    
    // handle selected trigger
    public void refresh() {
        // With no selection the fields are cleared without the inSelect guard; the resulting edit
        // events still reach the setters, and those return at once because trigName is null.
        if (trigName == null) {
            filTrigName.setText("");
            filTrigDescr.setText("");
            cmbTrigType.setSelectedIndex(0);
            filTrigCommand.setText("");
            filTrigArgs.setText("");
            edtTrigParam.setText("");
            
            filTrigName.setEnabled(false);
            filTrigDescr.setEnabled(false);
            cmbTrigType.setEnabled(false);
            filTrigCommand.setEnabled(false);
            filTrigArgs.setEnabled(false);
            edtTrigParam.setEnabled(false);
            
            tglEditData.setEnabled(false);
            tglCanCancel.setEnabled(false);
            tglMultiDoc.setEnabled(false);
            tglUseFiles.setEnabled(false);
            tglExportItem.setEnabled(false);
            setRemoveEnabled(false);
            return;
        }
        
        filTrigName.setEnabled(true);
        filTrigDescr.setEnabled(true);
        cmbTrigType.setEnabled(true);
        filTrigCommand.setEnabled(true);
        filTrigArgs.setEnabled(true);
        edtTrigParam.setEnabled(true);
        
        tglEditData.setEnabled(true);
        tglCanCancel.setEnabled(true);
        tglMultiDoc.setEnabled(true);
        tglUseFiles.setEnabled(true);
        tglExportItem.setEnabled(true);
        
        // The previous value is restored rather than set to false, because selectTrigger's
        // listener has already set inSelect and clearing it here would end that guard too early.
        boolean oldInSelect = inSelect;
        inSelect = true;
        filTrigName.setText(trigName);
        filTrigDescr.setText(triggerAdmin.getDescr(trigName));
        // The stored type string is mapped to a combo index by adminCtl, which is the reverse of
        // setTrigType writing the selected item's string.
        cmbTrigType.setSelectedIndex(adminCtl.getTriggerTypeIndex(triggerAdmin.getType(trigName)));
        filTrigCommand.setText(triggerAdmin.getCommand(trigName));
        filTrigArgs.setText(triggerAdmin.getArgs(trigName));
        edtTrigParam.setText(triggerAdmin.getParam(trigName));
        
        tglEditData.setSelected(triggerAdmin.getEditData(trigName));
        tglCanCancel.setSelected(triggerAdmin.getCanCancel(trigName));
        tglMultiDoc.setSelected(triggerAdmin.getMultiDoc(trigName));
        tglUseFiles.setSelected(triggerAdmin.getUseFiles(trigName));
        tglExportItem.setSelected(triggerAdmin.getExportItem(trigName));
        inSelect = oldInSelect;
        setRemoveEnabled(true);
    }
    
    /**
     * Reads the selected value of the sorted list and reloads both the form and the sequence table
     * for it. The no-argument setStatus call matches the one made after every successful operation
     * below.
     */
    private void selectTrigger() {
        trigName = (String)getSelectedListValue();
        refresh();
        
        seqTableModel.updateSequences(trigName);
        statusBar.setStatus();
    }
    
    private void addTrigger() {
        addTrigger(null);
    }
    
    /**
     * A null name means a generated "<New Trigger n>" name. Error code 1 is handled as a taken
     * name: the method retries with the next generated name, even when an explicit name was given,
     * and repeats until a name is free. Any other failure is only reported, and null is returned.
     * On success the new trigger is selected and its name text is selected, ready to be typed
     * over, and its name is returned.
     */
    private String addTrigger(String name) {
        String newName;
        if (name == null){
            counter++;
            newName = "<New Trigger " + counter + ">";
        }else{
            newName = name;
        }
        if (!triggerAdmin.createTrigger(this, newName)) {
            // name already taken: retry with the next generated name
            if (triggerAdmin.getLastError() == TriggerAdmin.TRIGGER_EXISTS) {
                return addTrigger(null);
            }else {
                statusBar.setStatus(3,
                    "AdmMsg_FailedToCreateTrigger");
            }
            return null;
        }
        setSelectedListValue(newName);
        selectTrigger();
        filTrigName.requestFocus();
        filTrigName.selectAll();
        return newName;
    }
    
    /**
     * After a successful delete, the selection is cleared and the editor reloaded through
     * selectTrigger.
     */
    private void removeTrigger() {
        if (trigName == null) return;
        if (!triggerAdmin.deleteTrigger(this, trigName)) {
            statusBar.setStatus(3,
                "AdmMsg_FailedToDeleteTrigger");
            return;
        }
        clearListSelection();
        selectTrigger();
        statusBar.setStatus();
    }
    
    /**
     * Writes the field text as the new name. Each known error code gets its own status message,
     * with a generic message for any other code. On success, trigName is updated before the entry
     * is reselected under its new name, so later edits address the renamed trigger.
     */
    private void renameTrigger() {
        if (trigName == null) return;
        String newName = filTrigName.getText();
        if (!triggerAdmin.renameTrigger(this, trigName, newName)) {
            switch (triggerAdmin.getLastError()) {
                case TriggerAdmin.TRIGGER_EXISTS:
                    statusBar.setStatus(3,
                        "AdmMsg_TriggerAlreadyExists");
                    break;
                case TriggerAdmin.INVALID_TRIGGER_NAME:
                    statusBar.setStatus(3,
                        "AdmMsg_InvalidTriggerName");
                    break;
                default:
                    statusBar.setStatus(3,
                        "AdmMsg_FailedToSetTriggerName");
            }
            return;
        }
        trigName = newName;
        listItems.setSelectedValue(newName, true);
        statusBar.setStatus();
    }
    
    /**
     * Every setter below follows one pattern: it does nothing without a selected trigger, and on
     * failure it shows status code 3 with a message key while the widget keeps the rejected value;
     * on success it calls the no-argument setStatus.
     */
    private void setTrigDescr() {
        if (trigName == null) return;
        if (!triggerAdmin.setDescr(this, trigName, filTrigDescr.getText())) {
            statusBar.setStatus(3,
                "AdmMsg_FailedToSetTriggerDescr");
            return;
        }
        statusBar.setStatus();
    }
    
    /**
     * The type is written as the combo box's selected item string, not as its index.
     */
    private void setTrigType() {
        if (trigName == null) return;
        if (!triggerAdmin.setType(this, trigName,
            (String)cmbTrigType.getSelectedItem())) {
            statusBar.setStatus(3,
                "AdmMsg_FailedToSetTriggerType");
            return;
        }
        statusBar.setStatus();
    }
    
    private void setTrigCommand() {
        if (trigName == null) return;
        if (!triggerAdmin.setCommand(this, trigName, filTrigCommand.getText())) {
            statusBar.setStatus(3,
                "AdmMsg_FailedToSetTriggerCommand");
            return;
        }
        statusBar.setStatus();
    }
    
    private void setTrigArgs() {
        if (trigName == null) return;
        if (!triggerAdmin.setArgs(this, trigName, filTrigArgs.getText())) {
            statusBar.setStatus(3,
                "AdmMsg_FailedToSetTriggerArgs");
            return;
        }
        statusBar.setStatus();
    }
    
    private void setTrigParam() {
        if (trigName == null) return;
        if (!triggerAdmin.setParam(this, trigName, edtTrigParam.getText())) {
            statusBar.setStatus(3,
                "AdmMsg_FailedToSetTriggerParam");
            return;
        }
        statusBar.setStatus();
    }
    
    /**
     * The check box setters pass the box's current selected state as the new boolean value.
     */
    private void setEditData() {
        if (trigName == null) return;
        if (!triggerAdmin.setEditData(this, trigName, tglEditData.isSelected())) {
            statusBar.setStatus(3,
                "AdmMsg_FailedToSetTriggerEditData");
            return;
        }
        statusBar.setStatus();
    }
    
    private void setCanCancel() {
        if (trigName == null) return;
        if (!triggerAdmin.setCanCancel(this, trigName, tglCanCancel.isSelected())) {
            statusBar.setStatus(3,
                "AdmMsg_FailedToSetTriggerCanCancel");
            return;
        }
        statusBar.setStatus();
    }
    
    private void setMultiDoc() {
        if (trigName == null) return;
        if (!triggerAdmin.setMultiDoc(this, trigName, tglMultiDoc.isSelected())) {
            statusBar.setStatus(3,
                "AdmMsg_FailedToSetTriggerMultiDoc");
            return;
        }
        statusBar.setStatus();
    }
    
    private void setUseFiles() {
        if (trigName == null) return;
        if (!triggerAdmin.setUseFiles(this, trigName, tglUseFiles.isSelected())) {
            statusBar.setStatus(3,
                "AdmMsg_FailedToSetTriggerUseFiles");
            return;
        }
        statusBar.setStatus();
    }
    
    private void setExportItem() {
        if (trigName == null) return;
        if (!triggerAdmin.setExportItem(this, trigName, tglExportItem.isSelected())) {
            statusBar.setStatus(3,
                    "AdmMsg_FailedToSetTriggerExportItem");
            return;
        }
        statusBar.setStatus();
    }
    
    // Methods of CopyPasteProvider
    public Object copy() {
        // Returns the selected trigger name, or null if none is selected; this object is what
        // paste receives as its data.
        return listItems.getSelectedValue();
    }
    /**
     * Creates "Copy of X" and copies every field of X into it. If that name is taken, addTrigger
     * falls back to a "<New Trigger n>" name, which is why the returned name is used from here on.
     * The description gets the prefix "Copied from ". The results of the setters are not checked.
     */
    public void paste(Object data) {
        String newName = "Copy of " + (String)data;
        String old = (String)data;
        newName = addTrigger(newName);
        if (newName == null) return;
        triggerAdmin.setDescr(this, newName, "Copied from " + triggerAdmin.getDescr(old));
        triggerAdmin.setType(this, newName, triggerAdmin.getType(old));
        triggerAdmin.setCommand(this, newName, triggerAdmin.getCommand(old));
        triggerAdmin.setArgs(this, newName, triggerAdmin.getArgs(old));
        triggerAdmin.setEditData(this, newName, triggerAdmin.getEditData(old));
        triggerAdmin.setCanCancel(this, newName, triggerAdmin.getCanCancel(old));
        triggerAdmin.setMultiDoc(this, newName, triggerAdmin.getMultiDoc(old));
        triggerAdmin.setUseFiles(this, newName, triggerAdmin.getUseFiles(old));
        triggerAdmin.setExportItem(this, newName, triggerAdmin.getExportItem(old));
        triggerAdmin.setParam(this, newName, triggerAdmin.getParam(old));
        // The values above went straight to TriggerAdmin, after addTrigger had already loaded the
        // new, empty trigger into the form, so the form is reloaded to show them.
        refresh();
    }
    
    /**
     * All selected names are dumped into one data tree, which adminCtl renders as XML text for the
     * clipboard.
     */
    public String copyToClipboard(){
        RavaRavaDataData rrdd = triggerAdmin.dumpTriggers(listItems.getSelectedValues());
        return adminCtl.getXML(rrdd, "admin/default_export").toString();
    }
    
    /**
     * Each top-level entry of the parsed data is one trigger, created as "Copy of " plus its
     * stored TriggerName. Unlike paste, a taken name is not retried: the error code is printed and
     * the loop moves on to the next entry. Each success selects its trigger, so the last one
     * created ends up in the editor.
     */
    public void pasteFromClipboard(String data){
        RavaRavaDataData rrdd = adminCtl.getRRDD(data);
        Iterator iter = rrdd.getRavaDataNames();
        while(iter.hasNext()){
            RavaRavaDataData trigger = 
                    (RavaRavaDataData)rrdd.get((String)iter.next());
            String triggerName = 
                    "Copy of " + 
                    ((RavaStringData)trigger.get("TriggerName"))
                    .getSearchValue();
            if (triggerAdmin.createTrigger(this, triggerName)){
                triggerAdmin.pasteTriggers(trigger, triggerName);
                setSelectedListValue(triggerName);
                selectTrigger();
                filTrigName.requestFocus();
                filTrigName.selectAll();
            }else{
                System.out.println("[TriggersPanel] failed to create trigger "
                        + triggerAdmin.getLastError());
            }
        }
    }
    
    
    //case insensitive filter for trigger list
    private class TriggerListFilter implements RavaFilter{
        String filter;
        public boolean accept(Object object){
            if (filter == null || filter.equals("")) return true;
            String s = (String)object;
            if (s.toLowerCase().indexOf(filter) >= 0) return true;
            return false;
        }
        public void setFilter(String filter){
            this.filter = (filter != null) ? filter.toLowerCase() : null;
        }
    }
    
    private class FilteredTriggerListModel extends RavaFilteredListModel{
        public FilteredTriggerListModel(ListModel model){
            super(model);
        }
        
        /**
         * Puts the range in ascending order, then handles each added source element. The element
         * is appended to the end of items, and positions grows by one slot that points at it. For
         * example, with 3 slots and 2 shown items, the new slot 3 holds index 2. A one-row
         * INTERVAL_ADDED event is fired for each element.
         */
        protected void addInterval(ListDataEvent event){
            int i0 = event.getIndex0();
            int i1 = event.getIndex1();
            if (i1 < i0){
                int i = i0; i0 = i1; i1 = i;
            }
            
            for (int i=i0; i<=i1; i++){
                int[] newpositions = new int[positions.length + 1];
                for (int j=0; j<positions.length; j++){
                    newpositions[j] = positions[j];
                }
                items.addElement(listModel.getElementAt(i));
                newpositions[positions.length] = items.size() - 1;
                positions = newpositions;
                fireListDataEvent(ListDataEvent.INTERVAL_ADDED, 
                        items.size() - 1, items.size() - 1);
            }
        }
        
        /**
         * Entries whose position is -1 are hidden by the filter and are skipped. Only shown
         * entries are replaced in items and reported at their shown index, which is how a rename
         * reaches the displayed list.
         */
        protected void changeContents(ListDataEvent event){
            int i0 = event.getIndex0();
            int i1 = event.getIndex1();
            if (i1 < i0){
                int i = i0; i0 = i1; i1 = i;
            }
            
            for (int i=i0; i<=i1; i++){
                if (positions[i] > -1){
                    items.setElementAt(listModel.getElementAt(i), positions[i]);
                    fireListDataEvent(ListDataEvent.CONTENTS_CHANGED, 
                            positions[i], positions[i]);
                }
            }
        }
    }

    /**
     * getSize and getElementAt read TriggerAdmin directly; the triggers vector is used to find the
     * index reported in removal and change events.
     */
    private class TriggerListModel implements ListModel {
        private Vector triggers = new Vector();
        private Vector listeners = new Vector();
        
        public TriggerListModel() {
            // Runs before any data listener is registered, since the filtered model is built
            // around this object afterwards, so these events reach no listener.
            refresh(this);
            triggerAdmin.addTriggerAdminListener(new TriggerAdminListener() {
                public void triggerAdded(TriggerAdminEvent event) {
                    handleTriggerAddedEvent(event);
                }
                public void triggerRemoved(TriggerAdminEvent event) {
                    handleTriggerRemovedEvent(event);
                }
                public void triggerChanged(TriggerAdminEvent event) {
                    handleTriggerChangedEvent(event);
                }
                // Selection events, including those sent by a double click in the sequence table,
                // do not change the list contents.
                public void triggerSelected(TriggerAdminEvent event) {
                    //nothing to do
                }
            });
        }
        
        /**
         * Reports the removal of all old rows as one interval and the new rows as another. For
         * example, 3 old and 5 new names give INTERVAL_REMOVED 0..2 and then INTERVAL_ADDED 0..4,
         * both carrying the given source.
         */
        public void refresh(Object source) {
            if (triggers.size() > 0) {
                int items = triggers.size();
                triggers.removeAllElements();
                fireIntervalRemovedEvent(new ListDataEvent(
                    source, ListDataEvent.INTERVAL_REMOVED, 0, items - 1));
            }
            for (int i = 0; i < triggerAdmin.getNumberOfTriggers(); i++) {
                triggers.add(triggerAdmin.getTriggerName(i));
            }
            if (triggers.size() > 0) {
                int items = triggers.size();
                fireIntervalAddedEvent(new ListDataEvent(
                    source, ListDataEvent.INTERVAL_ADDED, 0, items - 1));
            }
        }
        
        /**
         * The index comes from TriggerAdmin. The name is inserted there if that index lies inside
         * the vector, otherwise appended, and the event reports TriggerAdmin's index either way.
         */
        private void handleTriggerAddedEvent(TriggerAdminEvent event) {
            int index = triggerAdmin.getIndexOf(event.getTrigName());
            if (index < triggers.size()) {
                triggers.insertElementAt(event.getTrigName(), index);
            }else {
                triggers.addElement(event.getTrigName());
            }
            fireIntervalAddedEvent(new ListDataEvent(
                event.getSource(), ListDataEvent.INTERVAL_ADDED, index, index));
        }
        
        private void handleTriggerRemovedEvent(TriggerAdminEvent event) {
            int index = triggers.indexOf(event.getTrigName());
            triggers.removeElementAt(index);
            fireIntervalRemovedEvent(new ListDataEvent(
                event.getSource(), ListDataEvent.INTERVAL_REMOVED, index, index));
        }
        
        /**
         * The event's trigger name is the old name and is looked up in the vector; getNewName
         * replaces it at the same index, and that index is reported as CONTENTS_CHANGED.
         */
        private void handleTriggerChangedEvent(TriggerAdminEvent event) {
            int index = triggers.indexOf(event.getTrigName());
            triggers.setElementAt(event.getNewName(), index);
            fireContentsChangedEvent(new ListDataEvent(
                event.getSource(), ListDataEvent.CONTENTS_CHANGED, index, index));
        }
        public int getSize() {
            return triggerAdmin.getNumberOfTriggers();
        }
        public Object getElementAt(int index) {
            return triggerAdmin.getTriggerName(index);
        }
        public void addListDataListener(ListDataListener listener) {
            listeners.add(listener);
        }
        public void removeListDataListener(ListDataListener listener) {
            listeners.remove(listener);
        }
        /**
         * Listeners are called in the order they were added; the three fire methods differ only in
         * which callback they invoke.
         */
        private void fireIntervalAddedEvent(ListDataEvent event) {
            for (int i = 0; i < listeners.size(); i++) {
                ListDataListener listener = (ListDataListener)listeners.elementAt(i);
                listener.intervalAdded(event);
            }
        }
        private void fireIntervalRemovedEvent(ListDataEvent event) {
            for (int i = 0; i < listeners.size(); i++) {
                ListDataListener listener = (ListDataListener)listeners.elementAt(i);
                listener.intervalRemoved(event);
            }
        }
        private void fireContentsChangedEvent(ListDataEvent event) {
            for (int i = 0; i < listeners.size(); i++) {
                ListDataListener listener = (ListDataListener)listeners.elementAt(i);
                listener.contentsChanged(event);
            }
        }
    }
    
    /**
     * Sends all three DocumentListener callbacks to one method. A setText on filled text can
     * arrive as a removal followed by an insertion, which is one more reason the loads in refresh
     * are guarded by inSelect.
     */
    private abstract class TextFieldListener implements DocumentListener {
        public abstract void documentUpdated(DocumentEvent event);
        public void changedUpdate(DocumentEvent event) {
            documentUpdated(event);
        }
        public void insertUpdate(DocumentEvent event) {
            documentUpdated(event);
        }
        public void removeUpdate(DocumentEvent event) {
            documentUpdated(event);
        }
    }
    
    //defines the table model for sequence list
    private class SequenceTableModel extends DefaultTableModel{
        
        public SequenceTableModel(){
            // One column headed "Sequence" and no rows at the start.
            super(new String[]{"Sequence"},0);
        }
        
        /**
         * Asks adminCtl for the sequence names of the trigger held in the trigName field and
         * rebuilds DefaultTableModel's dataVector as one single-cell row per name. A null array
         * leaves the table empty. The following fireTableDataChanged makes the table redraw all
         * rows.
         */
        public void updateSequences(String triggerName){
            String[] names = adminCtl.getTriggersSequences(trigName);
            dataVector.clear();
            for (int x = 0;(names != null && x < names.length); x++){
                Vector rowData = new Vector();
                rowData.add(names[x]);
                dataVector.add(rowData);
            }
            fireTableDataChanged();
        }
        
        /**
         * With no editable cells, a double click selects a row instead of opening a cell editor,
         * so the mouse listener on the table gets the clicks it needs.
         */
        public boolean isCellEditable(int row, int col){
            return false;
        }
    }
}
