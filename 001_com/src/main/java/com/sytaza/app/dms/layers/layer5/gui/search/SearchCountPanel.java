/*
 * Shows search progress as a progress bar with a stop link while a search runs, then swaps both
 * for a text label with the result count. Action names passed to ravaActionPerformed drive it:
 * "search_started" shows an indeterminate bar, "object_max_count_changed" sets a maximum,
 * "object_count_changed" updates the value and text, and "search_stopped" or the stop link ends
 * counting. The counting and searchDone flags, together with count, decide which component
 * occupies the center. The stop link also sends registered listeners a "search_stopped" event with
 * null data.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.app.dms.layers.layer5.control.CountListener;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.gui.RavaActionListener;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaProgressBar;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

public class SearchCountPanel extends RavaPanel implements RavaActionListener, CountListener {
	
    private RavaProgressBar progress;
    private RavaLabel label;
    /**
     * Last count received; stopCounting shows the count message only when this is above zero.
     */
    private int count=0;
    /**
     * True between a start and a stop; while it is false, every setCount call reruns stopCounting
     * so the label follows the latest count.
     */
    private boolean counting=false;
    private RavaButton stopButton;
    private Vector listeners;
    /**
     * Set only by startCounting; it enables the "no results" label for a zero count and keeps
     * setCount from removing the label.
     */
    private boolean searchDone=false;

    public SearchCountPanel() {
    	super.setQuickAccessToolbar(true);
        setLayout(new BorderLayout());
        // The width is fixed at 160, and the height is whatever the preferred height is at this
        // point.
        setPreferredSize(new Dimension(160, getPreferredSize().height));
        progress=new RavaProgressBar();
        progress.setHalfHeight(true);
        progress.setStringPainted(true);
        progress.setString("0");
        label=new RavaLabel("");
        stopButton=new RavaButton("GuiBtn_ButtonStopSearch");
        stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Listeners are told first, then the panel replaces the bar and link with the
				// label.
				notifyListeners("search_stopped");
				stopCounting();
			}
    	});
        stopButton.setVisible(false);
        stopButton.setLink(true);
        add(progress, BorderLayout.CENTER);
        add(stopButton, BorderLayout.EAST);
        // Both components are already added but hidden until "search_started" makes them visible.
        progress.setVisible(false);
    }

    public void ravaActionPerformed(String actionName, RavaData rd) {
        if (actionName.equals("search_started")) {
        	counting=true;
        	// The label and the bar share the CENTER slot, and stopCounting removed the bar and
        	// link, so the label is taken out and both are put back.
        	remove(label);
        	add(progress, BorderLayout.CENTER);
        	add(stopButton, BorderLayout.EAST);
            progress.setValue(0);
            progress.setString("0");
            // Stays indeterminate until a non-negative maximum arrives.
            progress.setIndeterminate(true);
            progress.setVisible(true);
            stopButton.setVisible(true);
            revalidate();
        } else if (actionName.equals("search_stopped")) {
            stopCounting();
            revalidate();
        } else if (actionName.equals("object_count_changed")) {
            // Payloads that are null or not integer data are ignored.
            if (rd!=null && RavaIntegerData.class.isAssignableFrom(rd.getClass())) {
                int value=((RavaIntegerData) rd).getIntValue();
                setCount(value);
                progress.setValue(value);
                // Example: a value of 12 with a maximum of 50 reads "12 / 50"; while indeterminate
                // it reads "12".
                if (progress.isIndeterminate()) {
                    progress.setString(""+value);
                } else {
                    progress.setString(value + " / "+progress.getMaximum());
                }
            }
        } else if (actionName.equals("object_max_count_changed")) {
            if (rd!=null && RavaIntegerData.class.isAssignableFrom(rd.getClass())) {
                int value=((RavaIntegerData) rd).getIntValue();
                // A negative maximum means no known total, so the bar returns to indeterminate and
                // keeps its previous maximum.
                if (value<0) {
                    progress.setIndeterminate(true);
                } else {
                    progress.setIndeterminate(false);
                    progress.setMaximum(value);
                }
            }
        }
    }

    public void setCount(int count) {
        this.count=count;
        if (count<=0) {
        	if (!searchDone) {
        		remove(label);
        	}
        }
        // After a stop, each update rebuilds the label at once: a count of 3 shows the count
        // message, 0 with searchDone shows "no results", and 0 without it adds nothing.
        if (!counting) stopCounting();
    }

    public void startCounting() {
        counting=true;
        searchDone=true;
        add(progress, BorderLayout.CENTER);
    	add(stopButton, BorderLayout.EAST);
        remove(label);
    }

    public void stopCounting() {
        counting=false;
        remove(progress);
    	remove(stopButton);
        if (count>0) {
            label.setText(Messages.get("SeaStt_Count",new String[]{count+""}));
            add(label, BorderLayout.CENTER);
        } else if (searchDone) {
            label.setText(Messages.get("SeaStt_NoResults",new String[]{count+""}));
            add(label, BorderLayout.CENTER);
        }
    }

    /**
     * Sets the count to zero; when not counting, this leads to the "no results" label if
     * searchDone is set.
     */
    public void clear() {
        setCount(0);
    }

	public void addRavaActionListener(RavaActionListener ral) {
		// Created on first registration; duplicates are kept, and each registration is called once
		// per event.
		if (listeners==null) listeners=new Vector();
		listeners.add(ral);
	}

	public void removeRavaActionListener(RavaActionListener ral) {
		if (listeners==null) return;
		listeners.remove(ral);
	}

	private void notifyListeners(String event) {
		if (listeners==null) return;
		for (Enumeration enume=listeners.elements(); enume.hasMoreElements();) {
			((RavaActionListener) enume.nextElement()).ravaActionPerformed(event, null);
		}
	}
    
}
