/*
 * Side panel, on the right of a horizontal split, that shows a document's fields grouped like the
 * panels of the bookmark's "BasicSearch" group. set queues a document key and change key. A
 * background thread loads the document through the main frame, rebuilds the viewer on the event
 * thread, then pauses. setBookmark must run before documents are shown, because initPanel reads
 * the bookmark layout. The viewer's preferred panel sizes carry over across rebuilds and can be
 * saved and restored with getSizes and setSizes.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.RRDDEditor;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaSplitPane;
import com.sytaza.util.threads.Queue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class SideView extends RavaSplitPane {

	private RavaRavaDataData rrddBookmark;
	private RRDDEditor rrddPanel;
	private MainFrame mf;
	private Queue queue;
	private RavaPanel rp;
	private int lastDocKey, lastChangeKey;
	
	public SideView(MainFrame mainFrame) {
		mf=mainFrame;
		rp=new RavaPanel();
		rp.setLayout(new GridLayout(1,1));
		rp.setPreferredSize(new Dimension(150, 150));
		setOrientation(HORIZONTAL_SPLIT);
		// Shared hand-off between set, which puts entries, and the worker thread, which takes
		// them.
		queue=new Queue();
		setOneTouchExpandable(true);
		setContinuousLayout(true);
		// rebuilds the panel for the most recently queued document
		Thread t=new Thread() {
			public void run() {
				while (true) {
					try {
						int[] keys=(int[]) queue.getSkipping();
						// Each entry holds the document key at index 0 and the change key at index
						// 1.
						int docKey=keys[0];
						int changeKey=keys[1];
						final RavaRavaDataData rrdd=mf.getRRDD(docKey);
						// the panel is rebuilt on the event thread, which also resizes and reads it
						SwingUtilities.invokeAndWait(() -> initPanel(rrdd));
						// A pause of 500 ms between rebuilds limits how often the viewer is
						// replaced while documents change quickly.
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		t.start();
	}

	public RavaSplitPane attachEast(JComponent jc) {
		// The given component goes left and the viewer right; a resize weight of 1.0 gives all
		// extra width to the left side.
		setTopComponent(jc);
		setBottomComponent(rp);
		setResizeWeight(1.0);
		return this;
	}

	/**
	 * Custom fields get their lowercased name as label; for "seacri_custom_" names the 7-character
	 * "seacri_" prefix is cut, so "SeaCri_Custom_Color" is labelled "custom_color".
	 */
	private void addField(RavaRavaDataData rrdd, RavaData rd) {
	    String name=rd.getName().toLowerCase();
	    if (name.startsWith("custom_")) rd.setAttribute("label", name);
	    else if (name.startsWith("seacri_custom_")) rd.setAttribute("label", name.substring(7));
	    rrdd.add(rd);
	}
	
	/**
	 * A null document shows the bookmark layout itself; otherwise the document's values are placed
	 * into that layout.
	 */
	private void initPanel(RavaRavaDataData rrdd) {
	    if (rrdd!=null) {
	        RavaRavaDataData rrddToBe=new RavaRavaDataData("SideView");
	        RavaRavaDataData rrddToBeCustomPanel=null;
			// Only nested groups of the bookmark become panels; plain top-level entries are
			// skipped.
			for (int i=0; i<rrddBookmark.size(); i++) {
			    RavaData rd=rrddBookmark.get(i);
			    if (RavaRavaDataData.class.isAssignableFrom(rd.getClass())) {
			        RavaRavaDataData bookmarkPanel=(RavaRavaDataData) rd;
					RavaRavaDataData rrddToBePanel=new RavaRavaDataData(bookmarkPanel.getName());
					for (int j=0; j<bookmarkPanel.size(); j++) {
					    RavaData rdTmp=bookmarkPanel.get(j);
					    String name=rdTmp.getName();
					    String name2=name;
					    // A bookmark entry "SeaCri_Title" is looked up in the document as "Title",
					    // and a match is renamed to "SeaCri_Title".
					    if (name.startsWith("SeaCri_")) name2=name.substring(7);
					    RavaData rdTmp2=rrdd.findRavaData(name2);
					    if (rdTmp2!=null) {
					        // move the document's value into the bookmark panel under the bookmark name
					        rrdd.remove(rdTmp2);
					        rdTmp2.setName(name);
					        addField(rrddToBePanel, rdTmp2);
					    } else {
					    	// If the document lacks the field, the bookmark's own entry is shown
					    	// instead.
					    	addField(rrddToBePanel, rdTmp);
					    }
					}
					// If several groups are marked custom, the last one receives the leftover
					// custom fields.
					if (RavaBooleanData.getBoolean(bookmarkPanel.getAttribute("custom"), false)) {
					    rrddToBeCustomPanel=rrddToBePanel;
					}
					rrddToBe.add(rrddToBePanel);
				}
			}
			// Custom fields not named in the bookmark go to the custom panel; i-- offsets the
			// removal so the next element is not skipped.
			for (int i=0; rrddToBeCustomPanel!=null && i<rrdd.size(); i++) {
				RavaData rdTmp=rrdd.get(i);
				String name=rdTmp.getName().toLowerCase();				
				if (name.startsWith("custom_") || name.startsWith("seacri_custom")) {
				    rrdd.remove(i--);
				    addField(rrddToBeCustomPanel, rdTmp);
				}
			}
			// Sizes are read from the old viewer before it is replaced, so the user's panel sizes
			// survive each rebuild.
			String sizes=(rrddPanel!=null) ? rrddPanel.getPreferredSizes() : null;
	        rrddPanel=RRDDEditor.getViewerMultiPanel(rrddToBe, mf, true);
	        if (sizes!=null) rrddPanel.setPreferredSizes(sizes);
	    } else {
	        rrddPanel=RRDDEditor.getViewerMultiPanel(rrddBookmark, mf, true);
	    }
        // The panel has a 1x1 grid, so the new viewer fills it.
        rp.removeAll();
        rp.add(rrddPanel);
        rp.revalidate();
        rp.repaint();
	}
	
	public void setBookmark(RavaRavaDataData rrddBookmark) {
		// Only the "BasicSearch" group is kept, and it is shown without document values.
		this.rrddBookmark=rrddBookmark.findRavaRavaDataData("BasicSearch");
		initPanel(null);
	}

	/**
	 * The document is read later on the background thread and the panel rebuilt on the event
	 * thread, not during this call.
	 */
	public void set(int dockey, int changekey) {
	    lastDocKey=dockey;
	    lastChangeKey=changekey;
		queue.put(new int[] {dockey, changekey});
	}
	
	private void log(String s) {
		System.out.println("[SideView] "+s);
	}
	
	/**
	 * Needs a viewer, so setBookmark must have run.
	 */
	public RavaRavaDataData getSizes() {
	    RavaRavaDataData ret=new RavaRavaDataData("SideViewSizes");
		RavaStringData rsd=new RavaStringData("PanelSizes", rrddPanel.getPreferredSizes());
		ret.add(rsd);
		ret.add(new RavaIntegerData("DividerLocation", getDividerLocation()));
		return ret;
	}
	
	public void setSizes(RavaRavaDataData rrddSizes) {
	    try {
			// Missing or mistyped entries throw and are printed; a missing divider entry gives -1,
			// meaning the computed location.
			RavaStringData rsd=(RavaStringData) rrddSizes.get("PanelSizes");
			rrddPanel.setPreferredSizes(rsd.getValue());
		    RavaIntegerData rid=(RavaIntegerData) rrddSizes.get("DividerLocation");
		    optimizeDivider(rid!=null ? rid.getIntValue() : -1);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	public void orientationChanged(boolean sideSearch, boolean rightCriteria) {
		// Both flags are ignored; the divider is just recomputed.
		optimizeDivider(-1);
	}
	
	/**
	 * A non-negative location is applied as is. Otherwise it is the smaller preferred dimension of
	 * the left component plus 4, e.g. 300x200 gives 204.
	 */
	public void optimizeDivider(int location) {
	    Component top=getTopComponent();
	    if (top==null || location>=0) {
	        setDividerLocation(location);
	    } else {
			setDividerLocation(Math.min(top.getPreferredSize().height, top.getPreferredSize().width)+4);
	    }
	}

}
