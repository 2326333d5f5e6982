/*
 * Lists which items of the model's data differ from a snapshot taken at construction or on reset.
 * Each difference becomes a button named after the item plus a label showing the old and new
 * values. The panel registers with the model, and every model event rebuilds the whole list.
 * Clicking a button sends that item's value back through model.event, which changes the data and,
 * through this listener, redraws the list.
 */
package com.sytaza.util.gui.rrdd;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

public class RRDDDiff extends RavaPanel implements RavaRavaDataDataListener {

	private RavaRavaDataDataModel model;
	private RavaRavaDataData 		original;
	private RavaRavaDataData 		rrdd;
	
	public RRDDDiff(RavaRavaDataDataModel model) throws Exception {
		this.model = model;
		this.rrdd = model.getRRDD();
		// Snapshot that later diffs compare against.
		original = rrdd.totalCopy();
		RavaGridLayout rgl = new RavaGridLayout(2, 1, 4, 3);
		setLayout(rgl);
		rgl.heightStretch = false;
		rgl.addHeight     = true;
		
		this.setPreferredSize(new Dimension(400,400));
		
		diff();

		model.addRRDDListener(this);
	}

	public void diff() {
		// delete all old

		removeAll();
		
		// Loop/add panels
		
		ArrayList<RavaData> al = new ArrayList<RavaData>();
			
		// Collects the current data's nodes into al, the list walked below.
		rrdd.totalNodes(al);
		
		for(RavaData rd : al) {
			
			RavaData rdO = original.findRavaData(rd.getName());

			// An item missing from the snapshot gets a row showing only its current value.
			if(rdO == null) {
				add(getClearButton(rd));
				add(new RavaLabel("-> " + rd.getSearchValue()));
			} else
			// In both
			if(
				rd != null && rdO != null && rd.isEmpty() && rdO.isEmpty()
				||rd.equals(rdO)
			) {
				// NOP
			} else {
				// The button carries the snapshot item, so clicking it pushes the old value back
				// to the model.
				add(getClearButton(rdO));
				add(new RavaLabel(rdO.getSearchValue() + " -> " + rd.getSearchValue()));
			}   
		}
		
		// Relayouts after removeAll and the new rows.
		revalidate();
	}

	public boolean constraint(String name, String value) throws Exception {
		return false;
	}

	/**
	 * Any model event, whatever its name, rebuilds the list.
	 */
	public boolean event(String name, String value) throws Exception {
		diff();
		return false;
	}
	
	private RavaButton getClearButton(RavaData rdO) {
		final RavaData frdO = rdO;
		final RavaRavaDataDataModel fmodel = model;
		final RavaButton ret = new RavaButton(rdO.getName()) {
    		public void actionPerformed(ActionEvent ae) {
    			System.out.println("set: " + frdO);
    			try {
					fmodel.event(frdO.getName(), frdO.getSearchValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    	};
    	return ret;
	}
	
	/**
	 * Takes a new snapshot of the current data, so later diffs are relative to this moment.
	 */
	public void reset() throws Exception {
		this.rrdd = model.getRRDD();
		original = rrdd.totalCopy();
		diff();
	}
}
