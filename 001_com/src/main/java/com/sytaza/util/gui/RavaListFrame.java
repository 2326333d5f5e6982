/*
 * Opens, from its constructor, a searchable list window that stays in step with a table's
 * selection. Typing in the search field refilters the RavaFilterListModel and selects the list row
 * matching the table's selected row; choosing a list entry converts its index back to a table row
 * and selects that in the table through RavaTableSelect. A negative result from convert is taken
 * as no matching row and changes nothing.
 */
package com.sytaza.util.gui;

import com.sytaza.util.model.RavaFilterListModel;
import com.sytaza.util.model.RavaTableListModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RavaListFrame
{

   public RavaListFrame(RavaTableListModel rtlm, String title, RavaTableSelect rtSelect) {
      // A plain table list model is wrapped in a filter model first.
      this(new RavaFilterListModel(rtlm), title, rtSelect);
   }

   public RavaListFrame(final RavaFilterListModel rflm, String title, RavaTableSelect rtSelect) {

      RavaFrame rf = new RavaFrame(title, false);
      JPanel panel = new JPanel();
      JTextField tf = new JTextField(20);
      final RavaFilterListModel frflm = rflm;
      final JList jl = new JList(frflm);
      final RavaTableSelect rts = rtSelect;
      tf.addCaretListener(new CaretListener() {
         // Runs on every caret move, including each typed or deleted character, so the filter
         // keeps matching the field text.
         public void caretUpdate(CaretEvent ae) {
            frflm.setFilter(tf.getText(), 1);
            int listRow = frflm.convert( rts.getSelectedRow(), false);
            if (listRow >= 0) {
               jl.setSelectedIndex(listRow);
            }
         }
      });
      jl.addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
               jl.getSelectedValue();
               int origRow = frflm.convert(jl.getSelectedIndex(), true);
               if(origRow >= 0)
                  rts.setTableSelectedIndex(origRow);
            }
         }
      });
      panel.setLayout(new BorderLayout());
      JPanel sumpari = new JPanel();
      JPanel low = new JPanel();
      low.setLayout(new BorderLayout());
      sumpari.setLayout(new BorderLayout());
      sumpari.add(tf, BorderLayout.CENTER);
      sumpari.add(new RavaLabel("GuiLbl_LabelSearch"), BorderLayout.WEST);
      panel.add(sumpari, BorderLayout.NORTH);
      JScrollPane jsp = new JScrollPane(jl);
      jsp.setPreferredSize(new Dimension(200,400));
      low.add(jsp, BorderLayout.CENTER);
      panel.add(low, BorderLayout.CENTER);

      rf.getContentPane().add(panel);
      rf.pack();
      Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
      Rectangle frameDim = rf.getBounds();
      // Centres the frame on screen: on a 1920 by 1080 screen a 220 by 440 frame goes to (850,
      // 320).
      rf.setLocation((screenDim.width - frameDim.width) / 2, (screenDim.height - frameDim.height) / 2);
      // The filter is applied once before showing, so the table's current row is already selected
      // when the window opens.
      frflm.setFilter(tf.getText(), 1);
      int listRow = frflm.convert( rts.getSelectedRow(), false);
      if (listRow >= 0) {
         jl.setSelectedIndex(listRow);
      }
      rf.setVisible(true);
      rf.show();
      tf.requestFocus();
      rf.setCloseOnDeactivation(true);
   }

   private String name = "List";

}
