/*
 * Lets the user edit the custom revision series named revName as a list of strings and hands the
 * result to the RevisionsPanel. The list starts from the admin's current series. The text field
 * either adds a new entry after the selection or, while an entry is being edited, rewrites that
 * entry on every key release. Enter in the list or a double click starts editing, Enter in the
 * field ends it, Escape restores the old value, and Delete removes the selected entry. OK passes
 * the list in order to setCustomSeries; Cancel only closes.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.RevisionAdmin2;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class CustomRevisionEditorFrame extends RavaFrame {

  private RevisionAdmin2 admin2;
  private RevisionsPanel rp;
  private String revName;

  private JPanel mainPanel, buttonPanel;
  private JTextField revision;
  private JList revisionList;
  private RavaButton btnOK, btnCancel;
  /**
   * True while the text field rewrites the entry at editIndex. oldValueCache keeps that entry's
   * earlier text so Escape can put it back.
   */
  private boolean editing;
  private int editIndex;
  private String oldValueCache;

  public CustomRevisionEditorFrame(RevisionAdmin2 revisionAdmin,
    RevisionsPanel rp, String revName)
  {
    super("GuiFrm_CustomRevisionEditor", true);
    setTitle(getTitle() + " " + revName);
    this.admin2 = revisionAdmin;
    this.revName = revName;
    this.rp = rp;

    mainPanel = new JPanel(new BorderLayout());
    buttonPanel = new JPanel(new GridLayout(1,2));

    revision = new JTextField();
    revision.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        // Uses key release, so the field's text already includes the typed key. After Enter or
        // Escape, editing is false and the updateList call below does nothing.
        if(e.getKeyCode() == KeyEvent.VK_ENTER) {
          if(editing)
            applyEditing();
          else
            addValue();
        }
        else if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
          cancelEditing();
        }
        // While editing, every other key release copies the field's text into the entry being
        // edited.
        updateList();
      }
    });

    revisionList = new JList(new MyListModel());
    ((MyListModel)revisionList.getModel())
                  .setValues(revisionAdmin.getCustomSeries(revName));
    revisionList.setDragEnabled(true);
    revisionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    revisionList.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // A double click starts editing only when no edit is already active.
        if(!editing && e.getClickCount() == 2) {
          startEditing();
        }
      }
    });

    revisionList.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        if(e.getKeyCode() == KeyEvent.VK_DELETE && !editing) {
          deleteSelected();
          updateList();
        }
        if(e.getKeyCode() == KeyEvent.VK_ENTER && !editing) {
          startEditing();
        }
      }
    });

    btnOK = new RavaButton("GuiBtn_Ok");
    btnCancel = new RavaButton("GuiBtn_Cancel");

    buttonPanel.add(btnOK);
    buttonPanel.add(btnCancel);

    btnOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doOk();
      }
    });

    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doCancel();
      }
    });

    mainPanel.add(revision, BorderLayout.NORTH);
    mainPanel.add(new JScrollPane(revisionList), BorderLayout.CENTER);
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
    add(mainPanel);
    setSize(200, 500);
  }
  
  private void startEditing() {
    editing = true;
    // With nothing selected, editIndex is -1, and updateList and cancelEditing then leave the list
    // alone.
    editIndex = revisionList.getSelectedIndex();
    oldValueCache = "" + revisionList.getSelectedValue();
    revision.setText("" + revisionList.getSelectedValue());
    revision.requestFocus();
    revision.selectAll();
    // Disabling the list keeps the selection, and therefore the entry being edited, fixed until
    // the edit ends.
    revisionList.setEnabled(false);
  }
  
  private void applyEditing() {
    // The entry already holds the text from the last key release, so only the editing state is
    // reset.
    revisionList.setEnabled(true);
    revision.setText("");
    editing = false;
  }
  
  private void cancelEditing() {
    // only restore the old value if an entry is actually being edited
    if(editing && editIndex >= 0)
      ((MyListModel)revisionList.getModel()).setValueAt(editIndex, oldValueCache);
    revisionList.setEnabled(true);
    revision.setText("");
    editing = false;
  }
  
  private void deleteSelected() {
    int sel = revisionList.getSelectedIndex();
    if(sel >= 0)
      ((MyListModel)revisionList.getModel()).deleteValueAt(sel);
    editing = true;
    // Selects the entry that moved into the removed slot, or the first entry if nothing was
    // selected. For example, deleting C from A, B, C asks for index 2, which JList ignores as out
    // of range, so nothing stays selected.
    revisionList.setSelectedIndex(Math.max(sel, 0));
    editing = false;
  }
  
  private void updateList() {
    if(editing && editIndex >= 0)
      ((MyListModel)revisionList.getModel())
                                  .setValueAt(editIndex,revision.getText());
  }

  /**
   * Inserts after the selected entry, or at the front when nothing is selected (-1 + 1 = 0). For
   * example, with A, B, C and B selected, typing D gives A, B, D, C. The selection stays on B, so
   * selecting index + 1 then picks D.
   */
  private void addValue() {
    if(revision.getText().length() == 0)
      return;
    ((MyListModel)revisionList.getModel()).add(
      revisionList.getSelectedIndex()+1,revision.getText());
    revision.setText("");
    editing = true;
    revisionList.setSelectedIndex(revisionList.getSelectedIndex()+1);
    editing = false;
  }
  
  private void doOk() {
    Vector v = new Vector();
    // Copies the entries in list order, so the series keeps the order shown.
    Enumeration enume = ((MyListModel)revisionList.getModel()).elements();
    while(enume.hasMoreElements())
      v.add(enume.nextElement());
    rp.setCustomSeries(v);
    this.setVisible(false);
    this.dispose();
  }

  private void doCancel() {
    this.setVisible(false);
    this.dispose();
  }


  private void log(String s) {
    System.out.println("[CustomRevisionEditorFrame] " + s);
  }

  private class MyListModel extends DefaultListModel {
    public void swapElements(int from, int to) {
      // Removes first, then inserts into the shortened list, so the element moves rather than
      // trading places: on A, B, C, swapElements(0, 2) gives B, C, A.
      add(to, remove(from));
    }
    public void setValues(Vector v) {
      // Appends the vector's items in order; a null vector leaves the list empty.
      for(int x=0; v != null && x < v.size(); x++)
        add(x, v.get(x));
    }
    public boolean setValueAt(int index, String s) {
      // Refuses text that any entry already holds. For example, editing B in A, B to read A leaves
      // B unchanged, and any text typed along the way that matches an entry is simply not written.
      if(indexOf(s) >= 0)
        return false;
      setElementAt(s, index);
      return true;
    }
    public void deleteValueAt(int index) {
      remove(index);
    }
  }
  
}
