/*
 * Builds a form for a data tree from its layout node. Nested groups become nested RRDDPanels,
 * added directly or as tabs, and each plain item becomes a label followed by its editor, all
 * sharing one model. Attributes on each node choose the options. When an attribute is absent, the
 * default depends on whether the node has child groups: a node holding only items defaults to
 * vertical, wrapped, two columns and a scroll pane, while a node with groups defaults to height
 * stretching. The second constructor recurses with each child node and the same model.
 */
package com.sytaza.util.gui.rrdd;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaScrollPane;
import com.sytaza.util.gui.RavaTabs;
import com.sytaza.util.gui.RavaVerticalPanel;

import java.awt.GridLayout;

import javax.swing.JComponent;

/**
 * Just a skeleton. Editing is implemented in RDEditor.
 */
public class RRDDPanel extends RavaPanel {

	private boolean 				vertical, wrapped, labelCol, heightStretch, tabbed, dividers;
	private RavaPanel 				panel;
	private RavaRavaDataData 		layout;
	private RavaRavaDataDataModel 	model; 

	public RRDDPanel(RavaRavaDataDataModel model) throws Exception {
		this(model.getRRDD(), model);
	}
	
	public RRDDPanel(RavaRavaDataData layout, RavaRavaDataDataModel model) throws Exception {
		this.layout = layout;
		this.model = model;

		boolean hasPanels = hasPanels(layout);
		
		// Defaults are the strings "true" or "false" derived from hasPanels. Example: a node
		// without child groups or attributes gives vertical, wrapped and labelCol true, and
		// heightStretch false.
		vertical      = layout.getAttribute("vertical",      "" + ! hasPanels).equals("true");
		wrapped       = layout.getAttribute("wrapped",       "" + ! hasPanels).equals("true");
		labelCol      = layout.getAttribute("label_column",  "" + ! hasPanels).equals("true");
		heightStretch = layout.getAttribute("height_stretch", "" + hasPanels).equals("true");
		tabbed        = layout.getAttribute("tabbed", "false").equals("true");
		dividers      = layout.getAttribute("dividers", "false").equals("true");
		
		panel = new RavaPanel();
		
		JComponent jc;
		if(tabbed) {
			// With tabs, child groups are added as tabs and the grid layout below is not applied.
			panel = new RavaTabs();
			jc = panel;
		} else
		// scroll panel here
		if(hasPanels) {
			jc = panel;
		} else {
			// Item-only nodes scroll; the 1×1 GridLayout makes the inner panel fill the scrolled
			// view.
			RavaVerticalPanel rvp = new RavaVerticalPanel();
			rvp.setLayout(new GridLayout(1, 1));
			rvp.setOpaque(false);
			RavaScrollPane rsp = new RavaScrollPane(rvp);
			rsp.setOpaque(false);
			
			rvp.add(panel);
			jc = rsp;
		}
		if(wrapped) {
			wrap(this, layout.getName(), jc, true, true);
			setGreenBar(true);
		} else {
			noWrap(this, jc);
		}
		
		// Two columns when labels get their own column, which is column 0; each item then fills
		// one row with its label and editor.
		RavaGridLayout rgl = new RavaGridLayout(labelCol ? 2 : 1, 1, 4, 3);
		if(labelCol) rgl.labelCol = 0;

		if(!tabbed) {
			panel.setLayout(rgl);
			panel.setResizeable(dividers);
			rgl.heightStretch 	= heightStretch;
			rgl.addHeight     	= vertical;
			rgl.heightOverflow 	= ! hasPanels;
			rgl.preferredLayoutSize(panel);
			rgl.externalDividers 	= dividers;
		}
		
		// Children are added in iteration order; a group becomes a nested panel, anything else a
		// label and editor pair.
		for(RavaData rd : layout) {
			
			if(RavaRavaDataData.class.isAssignableFrom(rd.getClass())) {
				
				RRDDPanel subPanel = new RRDDPanel((RavaRavaDataData) rd, model);
				
				if(!tabbed)				
					panel.add(subPanel);
				else
					((RavaTabs) panel).addTab(rd.getName(), subPanel);
				
			} else {
				panel.add(new RDLabel(rd));
				panel.add(new RDEditor(model, rd));
			}
		}
	}

	/**
	 * True as soon as any direct child is a group; deeper levels are not examined.
	 */
	private static boolean hasPanels(RavaRavaDataData rrdd) {
		for(RavaData rd : rrdd)
			if(RavaRavaDataData.class.isAssignableFrom(rd.getClass())) return true;
		return false;
	}
	
}
