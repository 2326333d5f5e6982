/*
 * Builds a Swing panel that shows a RavaRavaDataData with a titled border. Plain entries go into a
 * four-column grid as name and value labels, and nested RavaRavaDataData entries become child
 * RavaDataPanels stacked in one column, so the panel nests as deep as the data does. reDo rebuilds
 * the contents for new data.
 */
package com.sytaza.app.framework.gui;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class RavaDataPanel extends JPanel {

    private RavaRavaDataData rrdd;

    public RavaDataPanel(RavaRavaDataData rrdd) {
        doPaint(rrdd);
    }

    /**
     * The panel is not cleared here, so a second call adds a second set of panels; reDo removes
     * the old children first.
     */
    public void doPaint(RavaRavaDataData rrdd) {

        setLayout(new BorderLayout());
        JPanel staticPanel = new JPanel();
        JPanel centerPanel = new JPanel();
        // Four columns hold two name/value pairs per row, e.g. six plain entries fill three rows.
        staticPanel.setLayout(new GridLayout(0, 4));
        centerPanel.setLayout(new GridLayout(0, 1));
        setBorder(new TitledBorder(rrdd.getName()));
        add(staticPanel, "North");
        add(centerPanel, "Center");
        for (int i = 0; i < rrdd.size(); i++) {
            RavaData rd = rrdd.get(i);
            if (RavaRavaDataData.class.isAssignableFrom(rd.getClass())) {
                centerPanel.add(new RavaDataPanel((RavaRavaDataData) rd));
            } else {
                staticPanel.add(new JLabel(rrdd.getName(i)));
                staticPanel.add(new JLabel(rrdd.get(i).toString())); 
            }
        }

    }

    public void reDo(RavaRavaDataData rrdd) {
        // Clearing is needed before doPaint, which only appends, or the old labels would remain
        // beside the new ones.
        this.removeAll();
        doPaint(rrdd);
        SwingUtilities.updateComponentTreeUI(this);
        repaint();
    }

}
