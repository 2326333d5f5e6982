/*
 * Standalone launcher that opens a frame with a tree table wrapper and its row header. The main
 * table sits in a scroll pane whose row header viewport holds the wrapper's header table and whose
 * upper-left corner holds that table's header, so both tables scroll vertically together. A zoom
 * combo box above the table repaints it on each selection change. An exception during setup is
 * printed, and the frame stays hidden if it occurs before the final setVisible.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable;

import com.sytaza.app.dms.layers.layer5.control.treetable.models.TreeTableFilterModel;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaImage;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class TreeTableTestFrame {
    public static void main(String[] args) {
        try {
            RavaImage.init("http://localhost:8080/auric/images/");
            RavaImage.debug = true;

            JComboBox zoomLevel = new JComboBox();
            zoomLevel.addItem("10%");
            zoomLevel.addItem("50%");
            zoomLevel.addItem("100%");
            zoomLevel.addItem("150%");

            RavaFrame rf = new RavaFrame("Frame");
            rf.getContentPane().setLayout(new BorderLayout());
            rf.getContentPane().add(zoomLevel, BorderLayout.NORTH);

            RavaRavaDataData rrddBookmark = new RavaRavaDataData("TreeTable");
            rrddBookmark.add(new RavaIntegerData("@locked", 200));
            rrddBookmark.add(new RavaIntegerData("docid", 200));
            rrddBookmark.add(new RavaIntegerData("@older", 200));
            rrddBookmark.add(new RavaIntegerData("@thumbnail", 200));
            rrddBookmark.add(new RavaIntegerData("docrev", 400));
            rrddBookmark.add(new RavaIntegerData("docdescr", 200));
            rrddBookmark.add(new RavaIntegerData("lastrev", 50));
            TreeTableFilterModel.getDemoInstance();

            final JViewport jv = new JViewport();
            final TreeTableWrapper tmw = new TreeTableWrapper(null);

            zoomLevel.addItemListener(new ItemListener() {
                public void itemStateChanged(final ItemEvent e) {
                    // TODO: Change ZOOM LEVEL!!!
                    String item = e.getItem() + "";
                    if (item.equals("10%")) {
                    } else if (item.equals("50%")) {
                    } else if (item.equals("100%")) {
                    } else if (item.equals("150%")) {
                    }

                    // JComboBox fires one event for the deselected and one for the selected item,
                    // so each change repaints twice.
                    tmw.tableComponent.repaint();
                }
            });

            jv.setView(tmw.headerTable);
            // The viewport's preferred size follows the header table's maximum size, which sets
            // how wide the row header column appears.
            jv.setPreferredSize(tmw.headerTable.getMaximumSize());
            tmw.initJVSizeListener(jv);

            final JScrollPane rsp = new JScrollPane(tmw.tableComponent);
            rsp.setRowHeader(jv);
            // Putting the header table's own header in the corner lines it up with the main
            // table's column header.
            rsp.setCorner(JScrollPane.UPPER_LEFT_CORNER, tmw.headerTable.getTableHeader());
            rsp.setVisible(true);

            rf.getContentPane().add(rsp, BorderLayout.CENTER);

            rf.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent e) {
                    super.windowClosed(e);
                    // Closing the frame ends the JVM, since this is the only window the launcher
                    // opens.
                    System.exit(0);
                }


            });

            rf.pack();
            rf.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
