/*
 * Wraps a RavaRavaDataDataModel and a layout RavaRavaDataData to build RRDDPanel views, pass rules
 * and load values into the model. showFrame keeps one frame and editor per name in weak maps and
 * builds a new pair, with an RRDDDiff beside the panel, only when none is cached or the cached
 * frame is hidden; the frame is packed but not shown. setValues clears the model, replays each
 * field's name and search value as model events, and then resets the diff if one is present.
 */
package com.sytaza.util.gui;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.rrdd.RRDDDiff;
import com.sytaza.util.gui.rrdd.RRDDPanel;
import com.sytaza.util.gui.rrdd.RavaRavaDataDataListener;
import com.sytaza.util.gui.rrdd.RavaRavaDataDataModel;

import java.awt.BorderLayout;
import java.util.WeakHashMap;

import solrivex.util.Log;

public class RRDDEditor2 {

	private RavaRavaDataData layout;
	private RavaRavaDataDataModel model;
	private RRDDDiff diff;

	public RRDDEditor2(RavaRavaDataDataModel model) {
		this(model.getRRDD(), model);
	}

	public RRDDEditor2(RavaRavaDataData layout, RavaRavaDataDataModel model) {
		this.layout = layout;
		this.model = model;
	}

	public RavaPanel getPanel(RavaRavaDataDataListener rrddl) throws Exception {
		return new RRDDPanel(layout, model);
	}

	/**
	 * Passes the given rules to the model.
	 */
	public void setRules(RavaRavaDataData rules) throws Exception {
		model.setRules(rules);
	}

	public void setValues(RavaRavaDataData rrdd) throws Exception {
		model.clear();
		for (RavaData rd : rrdd) {
			model.event(rd.getName(), rd.getSearchValue());
		}
		// Within this class only showFrame sets a diff, so editors made by the constructors skip
		// the reset.
		if (diff != null) {
			diff.reset();
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	// Static entry point
	//////////////////////////////////////////////////////////////////////////
	static private WeakHashMap<String,RavaFrame> rfStatics = new WeakHashMap<String,RavaFrame>();
	/**
	 * The keys are held weakly, so an entry can vanish once nothing else references that name
	 * string, and showFrame then builds a fresh frame and editor.
	 */
	static private WeakHashMap<String,RRDDEditor2> re2Statics = new WeakHashMap<String,RRDDEditor2>();

	public static RRDDEditor2 showFrame(String frameName, RavaRavaDataData rrddLayout) throws Exception {
		Thread.dumpStack();
		log("showFrame "+frameName);		
		RavaFrame rfStatic = rfStatics.get(frameName);
		RRDDEditor2 re2Static = re2Statics.get(frameName);
		if (rfStatic==null || !rfStatic.isVisible()) {
			rfStatic = new RavaFrame();
			RavaPanel p = new RavaPanel();
			p.setLayout(new BorderLayout());
			RavaRavaDataDataModel model = new RavaRavaDataDataModel(rrddLayout);
			re2Static = new RRDDEditor2(model);
			re2Static.diff = new RRDDDiff(model);
			p.add(re2Static.diff,BorderLayout.EAST);
			p.add(re2Static.getPanel(re2Static.diff),BorderLayout.CENTER);
			rfStatic.setContentPane(p);
			rfStatic.pack();
			// Don't show yet
			rfStatics.put(frameName, rfStatic);
			re2Statics.put(frameName,re2Static);
		}
		System.out.println("rfStatic '"+frameName+"' = "+rfStatic);
		return re2Static;
	}
	
	public static void log(String message) {
		Log.log("RRDDEditor",0,message);
	}
	
}
