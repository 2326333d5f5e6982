/*
 * Swing panel that edits the revisioning scheme of one document type through the controller's
 * RevisionAdmin. It has a list of revision levels, a pane for the selected level (auto-revision
 * flag, first-blank flag, increment type and custom revision strings) and an inheritance section.
 * setType loads a type and refresh repaints every control from RevisionAdmin for the selected
 * level. Each user action calls one RevisionAdmin mutator, reports through the status bar and, for
 * structural changes, asks the types panel to redraw its tree. The shared flags inTypeSelect,
 * inSelect and inModify keep updates made by code from being written back as edits.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.RevisionAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.RevisionAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.RevisionAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminListener;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaCheckBox;
import com.sytaza.util.gui.RavaItemPanel;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaRadioButton;
import com.sytaza.util.gui.RavaTitleBorder;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Each mutation is sent to RevisionAdmin with this panel as the source, and the panel's own list
 * models are changed only after that call reports success.
 */
public class TypeRevisioningPanel extends JPanel
    implements TypeSubPanelInterface
{
    /**
     * Placeholder shown first in the preview list when the level's first revision is blank; while
     * it is there, revCustRefresh treats index 0 as not editable.
     */
    private static final String BLANK = "<B>";
    /**
     * Preview entries listed for increment type 1; the trailing "..." only shows that the sequence
     * goes on and is never stored.
     */
    private static final String[] NUMERIC = { "1", "2", "3", "..." };
    /**
     * Preview entries for increment type 2, used the same way as NUMERIC.
     */
    private static final String[] ALPHA = { "A", "B", "C", "..." };

    private AdminController controller;
    private StatusBarInterface statusBar;
    private DocumentTypesPanel documentTypesPanel;
    /**
     * Taken once from the controller in the constructor; every read and write of revision data
     * goes through it.
     */
    private RevisionAdmin revisionAdmin;
    /**
     * Model of the left list; it keeps no copy of the levels and asks RevisionAdmin for the count
     * each time.
     */
    private RevLevelListModel revLevelListModel;
    /**
     * Preview and edit list on the right. revCustUpdate rebuilds it whenever the level, its flags
     * or its increment type change, and the custom add, remove, rename and move handlers patch it
     * in place.
     */
    private DefaultListModel revStrListModel;
    private RavaItemPanel revisionPanel;
    private RavaItemPanel infoPanel;

    /**
     * The four visible increment buttons stand for codes 0 to 3 in the action listeners and in
     * refresh's switch.
     */
    private RavaRadioButton rbNone;
    private RavaRadioButton rbNumber;
    private RavaRadioButton rbLetter;
    private RavaRadioButton rbCustom;
    // hidden button, selected to clear the increment type group
    private JRadioButton rbInvis;

    private RavaCheckBox tglAutoRev;
    private RavaCheckBox tglFirstBlank;

    /**
     * Edits the selected custom revision string; every document change goes straight to
     * RevisionAdmin through setCustomRevision. It is visible only while the custom increment type
     * is selected.
     */
    private JTextField tfCustom;

    private RavaCheckBox tglInherit;

    private RavaButton btnAssimilate;

    /**
     * Name of the type on show; null means no type, which disables nearly every control.
     */
    private String typeName;
    /**
     * Suffix used to build default custom revision names; it is reset to 0 after each successful
     * add, so the next search starts again at R1.
     */
    private int counter;
    /**
     * True only while setType is running.
     */
    private boolean inTypeSelect;
    /**
     * True while a level selection drives refresh, or while revCustRefresh writes the text field;
     * the action and text listeners skip their writes while it is set.
     */
    private boolean inSelect;
    /**
     * True while a text edit is being written back; the level list listener and the flag and
     * increment handlers ignore events raised in that time.
     */
    private boolean inModify;

    /**
     * Without a types panel, the tree refresh after structural changes is skipped.
     */
    public TypeRevisioningPanel( AdminController controller, StatusBarInterface statusBar ) {
        this(controller, statusBar, null);
    }

    /**
     * typesPanel may be null; every use of it checks for that.
     */
    public TypeRevisioningPanel( AdminController controller, StatusBarInterface statusBar, DocumentTypesPanel typesPanel ) {
        this.controller = controller;
        this.statusBar = statusBar;
        documentTypesPanel = typesPanel;

        revisionAdmin = controller.getRevisionAdmin();

        // RevLevelListModel registers a RevisionAdmin listener in its own constructor, so it must
        // be built after revisionAdmin is assigned.
        revLevelListModel = new RevLevelListModel();
        revStrListModel = new DefaultListModel();

        revisionPanel = new RavaItemPanel("AdmTyR_LblRevisionLevels", 0, 289, 100, null, "AdmBtn_");
        infoPanel = new RavaItemPanel("AdmTyR_LblRevisionInformation", 8, 419, 100, null, "AdmBtn_");

        tglAutoRev = new RavaCheckBox("AdmTyR_TglAutomaticRevisioning");
        tglFirstBlank = new RavaCheckBox("AdmTyR_TglFirstRevisionBlank");

        rbNone = new RavaRadioButton("AdmTyR_RadNone", false);
        rbNumber = new RavaRadioButton("AdmTyR_RadNumber", false);
        rbLetter = new RavaRadioButton("AdmTyR_RadLetter", false);
        rbCustom = new RavaRadioButton("AdmTyR_RadCustom", false);
        rbInvis = new JRadioButton();

        tfCustom = new JTextField();

        tglInherit = new RavaCheckBox("AdmTyR_TglUseParentRevisioning");

        btnAssimilate = new RavaButton("AdmTyp_BtnAssimilate");

        // rbInvis is in the group but never added to a panel, so selecting it clears all four
        // visible buttons; refresh does this when no level is selected or the increment code is
        // unknown.
        ButtonGroup bg = new ButtonGroup();
        bg.add(rbNone);
        bg.add(rbNumber);
        bg.add(rbLetter);
        bg.add(rbCustom);
        bg.add(rbInvis);

        infoPanel.add(tglAutoRev);
        infoPanel.add(tglFirstBlank);
        infoPanel.add(new RavaLabel("AdmTyR_LblIncrementType"));
        infoPanel.add(rbNone);
        infoPanel.add(rbNumber);
        infoPanel.add(rbLetter);
        infoPanel.add(rbCustom);
        infoPanel.add(tfCustom);

        JPanel inheritanceSubPanel = new JPanel();
        inheritanceSubPanel.setBorder(new EmptyBorder(0, 5, 5, 5));
        inheritanceSubPanel.setLayout(new BorderLayout());
        inheritanceSubPanel.add(tglInherit, BorderLayout.WEST);
        inheritanceSubPanel.add(btnAssimilate, BorderLayout.EAST);

        JPanel inheritancePanel = new JPanel();
        inheritancePanel.setBorder(new RavaTitleBorder("AdmTyp_LblInheritance"));
        inheritancePanel.setLayout(new GridLayout());
        inheritancePanel.add(inheritanceSubPanel);

        // The info list starts disabled with its buttons hidden; revCustUpdate and revCustRefresh
        // show and enable them only for a selected level with the custom increment type.
        revisionPanel.setListModel(revLevelListModel);
        infoPanel.setListModel(revStrListModel);
        infoPanel.setListEnabled(false);
        infoPanel.setUpDownVisible(false);
        infoPanel.setAddRemoveVisible(false);

        tfCustom.setVisible(false);
        tglInherit.setEnabled(false);
        btnAssimilate.setEnabled(false);

        setBorder(new EmptyBorder(5, 5, 5, 5));
        setLayout(new BorderLayout());
        add(revisionPanel, BorderLayout.WEST);
        add(infoPanel, BorderLayout.CENTER);
        add(inheritancePanel, BorderLayout.SOUTH);

        // Type removals and renames made elsewhere are mirrored here; an added type needs nothing,
        // because the panel shows only the type given to setType.
        controller.addTypeAdminListener(new TypeAdminListener() {
            public void typeAdded( TypeAdminEvent event ) {
            }

            public void typeRemoved( TypeAdminEvent event ) {
                removeType(event.getTypeName());
            }

            public void typeChanged( TypeAdminEvent event ) {
                renameType(event.getTypeName(), event.getNewName());
            }
        });

        // Selecting a level repaints the right pane. This is skipped under inModify, so writing
        // back a text edit does not start a full refresh.
        revisionPanel.addListListener(new ListSelectionListener() {
            public void valueChanged( ListSelectionEvent e ) {
                if (!inModify) {
                    inSelect = true;
                    selectRevision();
                    inSelect = false;
                }
            }
        });

        revisionPanel.addAddListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                addRevisionLevel();
            }
        });

        revisionPanel.addRemoveListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                removeRevisionLevel();
            }
        });

        // The flag and increment handlers save only user clicks: changes made while the pane
        // reloads, or while a text edit is written back, are not sent to RevisionAdmin.
        tglAutoRev.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                if (!inSelect && !inModify)
                    setAutoRev(tglAutoRev.isSelected());
            }
        });

        tglFirstBlank.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                if (!inSelect && !inModify)
                    setFirstBlank(tglFirstBlank.isSelected());
            }
        });

        // Increment codes: 0 none, 1 number, 2 letter, 3 custom.
        rbNone.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                if (!inSelect && !inModify)
                    setIncType(0);
            }
        });

        rbNumber.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                if (!inSelect && !inModify)
                    setIncType(1);
            }
        });

        rbLetter.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                if (!inSelect && !inModify)
                    setIncType(2);
            }
        });

        rbCustom.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                if (!inSelect && !inModify)
                    setIncType(3);
            }
        });

        // Each click calls setInheritance, which reads the new checkbox state itself.
        tglInherit.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                if (!inTypeSelect) {
                }
                setInheritance();
            }
        });

        // Selecting a preview entry only copies it into the text field and updates the buttons;
        // nothing is stored.
        infoPanel.addListListener(new ListSelectionListener() {
            public void valueChanged( ListSelectionEvent e ) {
                revCustRefresh();
            }
        });

        infoPanel.addAddListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                addCustomRevision();
            }
        });

        infoPanel.addRemoveListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                removeCustomRevision();
            }
        });

        // Every insert, removal or change writes through to RevisionAdmin. inSelect is checked so
        // that revCustRefresh's own setText calls, which also fire document events, are not saved.
        tfCustom.getDocument().addDocumentListener(new TextFieldListener() {
            public void update( DocumentEvent e ) {
                if (!inSelect) {
                    inModify = true;
                    setCustomRevision();
                    inModify = false;
                }
            }
        });

        infoPanel.addUpListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                moveRevisionUp();
            }
        });

        infoPanel.addDownListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                moveRevisionDown();
            }
        });

        btnAssimilate.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                doAssimilate();
            }
        });
    }

    /**
     * Going through setType(null) empties the level list and disables the pane when the type on
     * show is deleted.
     */
    private void removeType( String typeName ) {
        if (this.typeName != null && this.typeName.equals(typeName))
            setType(null);
    }

    /**
     * Only the stored name changes here; the level list model follows renames through its own
     * RevisionAdmin listener.
     */
    private void renameType( String typeName, String newName ) {
        if (this.typeName != null && this.typeName.equals(typeName))
            this.typeName = newName;
    }

    /**
     * The level selection is cleared first so refresh sees index -1 and shows the empty pane;
     * inTypeSelect covers the whole reload.
     */
    public void setType( String typeName ) {
        inTypeSelect = true;
        revisionPanel.clearListSelection();
        this.typeName = typeName;
        revLevelListModel.setType(typeName);
        refresh();
        inTypeSelect = false;
    }

    private void selectRevision() {
        refresh();
        statusBar.setStatus();
    }

    /**
     * The new level's index equals the count read before creation: two existing levels give index
     * 2. After the model is reloaded, that row is selected.
     */
    private void addRevisionLevel() {
        int index = revisionAdmin.getNumberOfRevisionLevels(typeName);

        if (typeName == null)
            return;

        if (!revisionAdmin.createRevisionLevel(this, typeName)) {
            statusBar.setStatus(3, "AdmMsg_FailedToAddRevisionLevel");
            return;
        }

        // Reloading through setType fires a full removal and addition of rows, so the list shows
        // the new count.
        revLevelListModel.setType(typeName);
        revisionPanel.setSelectedListIndex(index);
        if (documentTypesPanel != null)
            documentTypesPanel.refreshTree(this, typeName);
        statusBar.setStatus();
    }

    /**
     * The selection is cleared before deleting, so the pane is not left pointing at an index that
     * no longer exists.
     */
    private void removeRevisionLevel() {
        int index = revisionPanel.getSelectedListIndex();

        if (typeName == null || index < 0)
            return;

        revisionPanel.clearListSelection();

        if (!revisionAdmin.deleteRevisionLevel(this, typeName, index)) {
            // A type still in use gets an error dialog as well as a status message; any other
            // failure only sets the status.
            if (revisionAdmin.getLastError() == RevisionAdmin.TYPE_IS_IN_USE) {
                statusBar.setStatus(3, "AdmMsg_DocumentTypeIsInUse");
                JOptionPane.showMessageDialog(this,
                    Messages.get("AdmDlg_TxtERROR") + "\n\n" +
                    Messages.get("AdmDlg_TxtDocumentTypeIsInUse"),
                    Messages.get("AdmDlg_LblDeleteRevisionError"),
                    JOptionPane.ERROR_MESSAGE);
            } else {
                statusBar.setStatus(3, "AdmMsg_FailedToRemoveRevisionLevel");
            }
            return;
        }

        if (documentTypesPanel != null)
            documentTypesPanel.refreshTree(this, typeName);
        statusBar.setStatus();
    }

    /**
     * Checking the box deletes the type's own levels, if it has any. Unchecking deletes any levels
     * the type has and then copies the parent's levels in as its own. Each branch stops at the
     * first failed call and leaves its status message, without refreshing.
     */
    private void setInheritance() {
        if (typeName == null)
            return;

        if (tglInherit.isSelected()) {
            if (!hasData(typeName))
                return;
            if (!revisionAdmin.deleteRevisionLevels(this, typeName)) {
                statusBar.setStatus(3, "AdmMsg_FailedToDeleteRevisionLevels");
                return;
            }
        } else {
            if (hasData(typeName) && !revisionAdmin.deleteRevisionLevels(this, typeName)) {
                statusBar.setStatus(3, "AdmMsg_FailedToDeleteRevisionLevels");
                return;
            }
            if (!revisionAdmin.copyParentRevisionLevels(this, typeName)) {
                statusBar.setStatus(3, "AdmMsg_FailedToCopyParentRevesionLevels");
                return;
            }
        }

        if (documentTypesPanel != null)
            documentTypesPanel.refreshTree(this, typeName);
        refresh();
        statusBar.setStatus();
    }

    /**
     * Only a Yes in the confirmation dialog goes on to delete the revision levels of this type's
     * children; any other answer, or closing the dialog, just clears the status.
     */
    private void doAssimilate() {
        if (typeName == null)
            return;

        if (JOptionPane.showConfirmDialog(this,
            Messages.get("AdmDlg_TxtWARNING") + "\n\n" +
            Messages.get("AdmDlg_TxtDescribeAssimilation") + "\n" +
            Messages.get("AdmDlg_TxtConfirmAssimilation"),
            Messages.get("AdmDlg_LblConfirmAssimilation"),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
        {
            statusBar.setStatus();
            return;
        }

        if (!revisionAdmin.deleteRevisionLevelsFromChildren(this, typeName)) {
            statusBar.setStatus(3, "AdmMsg_FailedToDeleteRevisionLevelsFromChildren");
            return;
        }

        if (documentTypesPanel != null)
            documentTypesPanel.refreshTree(this, typeName);
        statusBar.setStatus();
    }

    /**
     * Writes the flag for the selected level only; the preview list does not depend on it, so
     * nothing is rebuilt.
     */
    private void setAutoRev( boolean autoRev ) {
        int index = revisionPanel.getSelectedListIndex();

        if (typeName == null || index < 0)
            return;

        if (!revisionAdmin.setAutoRev(this, typeName, index, autoRev)) {
            statusBar.setStatus(3, "AdmMsg_FailedToSetRevisionAutoRev");
            return;
        }

        statusBar.setStatus();
    }

    /**
     * The preview is emptied and rebuilt because the blank entry at its head appears or
     * disappears.
     */
    private void setFirstBlank( boolean firstBlank ) {
        int index = revisionPanel.getSelectedListIndex();

        if (typeName == null || index < 0)
            return;

        if (!revisionAdmin.setFirstBlank(this, typeName, index, firstBlank)) {
            statusBar.setStatus(3, "AdmMsg_FailedToSetRevisionFirstBlank");
            return;
        }

        // revCustUpdate only appends, so the list must be emptied first or entries would be
        // doubled.
        revStrListModel.removeAllElements();
        revCustUpdate(index);

        statusBar.setStatus();
    }

    private void setIncType( int incType ) {
        int index = revisionPanel.getSelectedListIndex();

        if (typeName == null || index < 0)
            return;

        if (!revisionAdmin.setIncType(this, typeName, index, incType)) {
            statusBar.setStatus(3, "AdmMsg_FailedToSetRevisionIncType");
            return;
        }

        // Rebuilt because the preview entries depend on the increment type, e.g. switching 1 to 2
        // replaces 1, 2, 3 with A, B, C.
        revStrListModel.removeAllElements();
        revCustUpdate(index);

        statusBar.setStatus();
    }

    /**
     * Adds a custom revision with a default name to the selected level, selects it, and focuses
     * the text field with all text selected so typing replaces the name.
     */
    private void addCustomRevision() {
        int index = revisionPanel.getSelectedListIndex();
        String revStr;

        if (typeName == null || index < 0)
            return;

        // try "R1", "R2", ... until a free name is found
        counter++;
        // Example: with R1 and R2 present, counters 1 and 2 fail with REVISION_EXISTS, 3 succeeds,
        // R3 is added and counter goes back to 0.
        revStr = "R" + counter;

        if (!revisionAdmin.addRevCust(this, typeName, index, revStr)) {
            // On a name clash the method calls itself with the next counter value; any other
            // failure ends the search with a status message.
            if (revisionAdmin.getLastError() == RevisionAdmin.REVISION_EXISTS) {
                addCustomRevision();
                return;
            }
            statusBar.setStatus(3, "AdmMsg_FailedToAddCustomRevision");
            return;
        }

        revStrListModel.addElement(revStr);
        infoPanel.setSelectedListValue(revStr);
        counter = 0;

        statusBar.setStatus();
        tfCustom.requestFocus();
        tfCustom.selectAll();
    }

    /**
     * Needs both a selected level and a selected preview entry; the entry is removed from the list
     * only after RevisionAdmin accepts the removal.
     */
    private void removeCustomRevision() {
        int index = revisionPanel.getSelectedListIndex();
        String revStr = (String) infoPanel.getSelectedListValue();

        if (typeName == null || index < 0 || revStr == null)
            return;

        if (!revisionAdmin.removeRevCust(this, typeName, index, revStr)) {
            statusBar.setStatus(3, "AdmMsg_FailedToDeleteCustomRevision");
            return;
        }

        revStrListModel.removeElement(revStr);

        statusBar.setStatus();
    }

    /**
     * Renames the selected custom revision to the text now in the field, and runs on every
     * document change. On failure, such as a duplicate or invalid string, the stored value and the
     * list entry keep the old name while the field keeps the typed text. The next change then
     * retries against the old name.
     */
    private void setCustomRevision() {
        int index = revisionPanel.getSelectedListIndex();
        String revStr = (String) infoPanel.getSelectedListValue();
        String newStr = tfCustom.getText();

        if (typeName == null || index < 0 || revStr == null)
            return;

        if (!revisionAdmin.setRevCust(this, typeName, index, revStr, newStr)) {
            switch (revisionAdmin.getLastError()) {
                case RevisionAdmin.REVISION_EXISTS:
                    statusBar.setStatus(3, "AdmMsg_RevisionAlreadyExists");
                    break;
                case RevisionAdmin.INVALID_REVISION:
                    statusBar.setStatus(3, "AdmMsg_InvalidRevision");
                    break;
                default:
                    statusBar.setStatus(3, "AdmMsg_FailedToSetCustomRevision");
                    break;
            }
            return;
        }

        // The entry is found by its old string, so the list stays right even if the selection
        // index moved.
        revStrListModel.setElementAt(newStr, revStrListModel.indexOf(revStr));

        statusBar.setStatus();
    }

    /**
     * Swaps the selected custom revision with the one above it, first in RevisionAdmin and then in
     * the list, and keeps the moved entry selected. revCustRefresh enables Up only from index 1,
     * or 2 with a blank head, so the target is a real revision.
     */
    public void moveRevisionUp() {
        int index = revisionPanel.getSelectedListIndex();
        int infoIndex = infoPanel.getSelectedListIndex();
        int targetIndex = infoIndex - 1;

        if (typeName == null || index < 0 || infoIndex < 0)
            return;

        String selectedStr = (String) revStrListModel.elementAt(infoIndex);
        String otherStr = (String) revStrListModel.elementAt(targetIndex);

        if (!revisionAdmin.swapRevCust(this, typeName, index, selectedStr, otherStr)) {
            statusBar.setStatus(3, "AdmMsg_FailedToMoveCustomRevision");
            return;
        }

        revStrListModel.setElementAt(otherStr, infoIndex);
        revStrListModel.setElementAt(selectedStr, targetIndex);

        // Reselected by value because the entry now sits at targetIndex.
        infoPanel.setSelectedListValue(selectedStr);

        statusBar.setStatus();
    }

    /**
     * Mirror of moveRevisionUp; Down is enabled only below the last index, so targetIndex stays
     * inside the list.
     */
    public void moveRevisionDown() {
        int index = revisionPanel.getSelectedListIndex();
        int infoIndex = infoPanel.getSelectedListIndex();
        int targetIndex = infoIndex + 1;

        if (typeName == null || index < 0 || infoIndex < 0)
            return;

        String selectedStr = (String) revStrListModel.elementAt(infoIndex);
        String otherStr = (String) revStrListModel.elementAt(targetIndex);

        if (!revisionAdmin.swapRevCust(this, typeName, index, selectedStr, otherStr)) {
            statusBar.setStatus(3, "AdmMsg_FailedToMoveCustomRevision");
            return;
        }

        revStrListModel.setElementAt(otherStr, infoIndex);
        revStrListModel.setElementAt(selectedStr, targetIndex);

        infoPanel.setSelectedListValue(selectedStr);

        statusBar.setStatus();
    }

    /**
     * Rebuilds every control from RevisionAdmin for the current type and selected level; setType
     * and selectRevision both end here.
     */
    public void refresh() {
        // Inherit is shown checked when the list has levels but the type has no revision
        // definition of its own. It can be toggled only while some levels are listed.
        tglInherit.setSelected(typeName != null && !typeName.equals("") && !revisionAdmin.hasRevisionDefinition(typeName) && revLevelListModel.getSize() > 0);
        tglInherit.setEnabled(typeName != null && !typeName.equals("") && revLevelListModel.getSize() > 0);

        btnAssimilate.setEnabled(typeName != null);

        int index = revisionPanel.getSelectedListIndex();
        // The right pane is editable only when the type has its own revision definition.
        boolean enabled = (typeName != null && revisionAdmin.hasRevisionDefinition(typeName));

        // A level can be added when the type owns its definition or no levels are listed, e.g. a
        // type with 0 levels can start its own.
        revisionPanel.setAddEnabled(typeName != null && (enabled || revLevelListModel.getSize() == 0));
        revisionPanel.setRemoveEnabled(index >= 0 && enabled);

        // The preview is emptied before the early return, so the state with no level shows an
        // empty list.
        infoPanel.clearListSelection();
        revStrListModel.removeAllElements();

        // With no type or no level selected, every level control is cleared, disabled and the
        // custom editor hidden.
        if (typeName == null || index < 0) {
            tglAutoRev.setSelected(false);
            tglFirstBlank.setSelected(false);

            rbInvis.setSelected(true);

            rbNone.setEnabled(false);
            rbNumber.setEnabled(false);
            rbLetter.setEnabled(false);
            rbCustom.setEnabled(false);

            tglAutoRev.setEnabled(false);
            tglFirstBlank.setEnabled(false);

            tfCustom.setEnabled(false);
            tfCustom.setVisible(false);

            infoPanel.setListEnabled(false);
            infoPanel.setUpDownEnabled(false);
            infoPanel.setUpDownVisible(false);
            infoPanel.setAddRemoveEnabled(false);
            infoPanel.setAddRemoveVisible(false);
            return;
        }

        rbNone.setEnabled(enabled);
        rbNumber.setEnabled(enabled);
        rbLetter.setEnabled(enabled);
        rbCustom.setEnabled(enabled);

        tglAutoRev.setEnabled(enabled);
        tglFirstBlank.setEnabled(enabled);

        // Settings are read from this definition type rather than from typeName, so the pane shows
        // the same definition whose levels the list counts.
        String revDefType = revisionAdmin.getRevisionDefinitionType(typeName);
        if (revDefType == null)
            revDefType = "";

        tglAutoRev.setSelected(revisionAdmin.getAutoRev(revDefType, index));
        tglFirstBlank.setSelected(revisionAdmin.getFirstBlank(revDefType, index));    

        // An unknown code selects the hidden button and leaves all four visible ones clear.
        switch (revisionAdmin.getIncType(revDefType, index)) {
            case 0:
                rbNone.setSelected(true);
                break;
            case 1:
                rbNumber.setSelected(true);
                break;
            case 2:
                rbLetter.setSelected(true);
                break;
            case 3:
                rbCustom.setSelected(true);
                break;
            default:
                rbInvis.setSelected(true);
                break;
        }

        revCustUpdate(index, revDefType, enabled);
    }

    /**
     * Used after user changes to the selected level. It reads from typeName itself and passes
     * enabled as true, since those handlers act only while the controls are enabled.
     */
    private void revCustUpdate( int index ) {
        revCustUpdate(index, typeName, true);
    }

    /**
     * Shows the custom editor only for the custom increment type, then appends preview entries to
     * a list the caller must have emptied. Example: first blank with letters gives <B>, A, B, C,
     * ...; increment type 0 gives only <B> or nothing.
     */
    private void revCustUpdate( int index, String revDefType, boolean enabled ) {
        tfCustom.setEnabled(rbCustom.isSelected());
        tfCustom.setVisible(rbCustom.isSelected());
        infoPanel.setUpDownVisible(rbCustom.isSelected());
        infoPanel.setAddRemoveVisible(rbCustom.isSelected());

        if (tglFirstBlank.isSelected())
            revStrListModel.addElement(BLANK);

        switch (revisionAdmin.getIncType(revDefType, index)) {
            case 1:
                for (int i = 0; i < NUMERIC.length; i++)
                    revStrListModel.addElement(NUMERIC[i]);
                break;

            case 2:
                for (int i = 0; i < ALPHA.length; i++)
                    revStrListModel.addElement(ALPHA[i]);
                break;

            case 3:
                Vector revs = revisionAdmin.getRevCust(revDefType, index);
                for (int i = 0; i < revs.size(); i++)
                    revStrListModel.addElement(revs.elementAt(i));
                break;
        }

        revCustRefresh(index, enabled);
    }

    /**
     * Used by the preview list listener; it works out the level index and edit permission itself
     * before delegating.
     */
    private void revCustRefresh() {
        int index = revisionPanel.getSelectedListIndex();
        boolean enabled = (typeName != null && revisionAdmin.hasRevisionDefinition(typeName));
        revCustRefresh(index, enabled);
    }

    private void revCustRefresh( int index, boolean enabled ) {
        // inSelect is saved and restored, not cleared, because this can run inside selectRevision,
        // which has already set it.
        boolean wasInSelect = inSelect;
        inSelect = true;
        if (infoPanel.getSelectedListValue() != null)
            tfCustom.setText((String) infoPanel.getSelectedListValue());
        else
            tfCustom.setText("");
        inSelect = wasInSelect;

        // Example with first blank and list <B>, X, Y: index 0 allows nothing; 1 allows edit,
        // remove and down but not up; 2 allows edit, remove and up but not down.
        int revIndex = infoPanel.getSelectedListIndex();
        // the leading blank entry, if present, is not editable
        boolean revSelected = revIndex >= (tglFirstBlank.isSelected() ? 1 : 0);

        // Custom strings can be edited only for the custom increment type, even on a type that
        // owns its definition.
        enabled = enabled && rbCustom.isSelected();

        infoPanel.setListEnabled(enabled);
        tfCustom.setEnabled(enabled && revSelected);
        infoPanel.setUpEnabled(enabled && revSelected && revIndex >= (tglFirstBlank.isSelected() ? 2 : 1));
        infoPanel.setDownEnabled(enabled && revSelected && revIndex < revStrListModel.size() - 1);
        infoPanel.setAddEnabled(enabled);
        infoPanel.setRemoveEnabled(enabled && revSelected);
    }

    /**
     * Counts the levels stored under this exact name, without resolving the definition type first.
     */
    public boolean hasData( String typeName ) {
        return revisionAdmin.getNumberOfRevisionLevels(typeName) > 0;
    }

    /**
     * List model whose rows are labelled "1", "2", ... for each level of the current definition
     * type. It stores only that type's name and asks RevisionAdmin for the count on each getSize.
     * RevisionAdmin add, remove and rename events are passed on to the list's listeners.
     */
    private class RevLevelListModel
        implements ListModel
    {
        /**
         * Holds the name returned by getRevisionDefinitionType, which need not be the panel's
         * typeName.
         */
        String typeName;
        Vector listeners = new Vector();

        public RevLevelListModel() {
            revisionAdmin.addRevisionAdminListener(new RevisionAdminListener() {
                public void revisionAdded( RevisionAdminEvent event ) {
                    handleRevisionAddedEvent(event);
                }

                public void revisionRemoved( RevisionAdminEvent event ) {
                    handleRevisionRemovedEvent(event);
                }

                public void typeChanged( RevisionAdminEvent event ) {
                    handleTypeChangedEvent(event);
                }
            });
        }

        /**
         * The name is cleared before the removal event, so listeners that query the model see size
         * 0. Then the new definition type is set and its rows are announced. Example: moving from
         * 3 levels to 2 fires removed 0..2, then added 0..1.
         */
        public void setType( String typeName ) {
            if (getSize() > 0) {
                ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, 0, getSize() - 1);
                this.typeName = null;
                fireIntervalRemovedEvent(event);
            }
            if (typeName == null) {
                this.typeName = null;
                return;
            }
            this.typeName = revisionAdmin.getRevisionDefinitionType(typeName);
            if (getSize() > 0) {
                ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, 0, getSize() - 1);
                fireIntervalAddedEvent(event);
            }
        }

        public int getSize() {
            if (typeName == null)
                return 0;
            return revisionAdmin.getNumberOfRevisionLevels(typeName);
        }

        public Object getElementAt( int index ) {
            // Labels are one-based positions; the level data itself is never read here.
            return "" + (index + 1);
        }

        public void addListDataListener( ListDataListener listener ) {
            listeners.add(listener);
        }

        public void removeListDataListener( ListDataListener listener ) {
            listeners.remove(listener);
        }

        /**
         * Each added or removed level becomes a one-row interval at the event's index, with the
         * event's source kept.
         */
        private void handleRevisionAddedEvent( RevisionAdminEvent event ) {
            fireIntervalAddedEvent(new ListDataEvent(event.getSource(), ListDataEvent.INTERVAL_ADDED, event.getIndex(), event.getIndex()));
        }

        private void handleRevisionRemovedEvent( RevisionAdminEvent event ) {
            fireIntervalRemovedEvent(new ListDataEvent(event.getSource(), ListDataEvent.INTERVAL_REMOVED, event.getIndex(), event.getIndex()));
        }

        /**
         * Follows a rename of the definition type so later getSize calls still find its levels.
         */
        private void handleTypeChangedEvent( RevisionAdminEvent event ) {
            if (event.getTypeName().equals(typeName))
                typeName = event.getNewName();
        }

        private void fireIntervalAddedEvent( ListDataEvent event ) {
            for (int i = 0; i < listeners.size(); i++) {
                ListDataListener listener = (ListDataListener) listeners.elementAt(i);
                listener.intervalAdded(event);
            }
        }

        private void fireIntervalRemovedEvent( ListDataEvent event ) {
            for (int i = 0; i < listeners.size(); i++) {
                ListDataListener listener = (ListDataListener) listeners.elementAt(i);
                listener.intervalRemoved(event);
            }
        }
    }

    /**
     * Sends all three DocumentListener callbacks to one update method, so any change to the text,
     * attribute changes included, gets the same handling.
     */
    private abstract class TextFieldListener
        implements DocumentListener
    {
        public abstract void update( DocumentEvent event );

        public void changedUpdate( DocumentEvent e ) {
            update(e);
        }

        public void insertUpdate( DocumentEvent e ) {
            update(e);
        }

        public void removeUpdate( DocumentEvent e ) {
            update(e);
        }
    }
}
