/*
 * Loads the bookmark meta data of one document through a conversion call and shows it in an
 * editable object data panel with OK and Cancel buttons. The result is handed to a waiting caller.
 * OK saves the window bounds, collects the edited values with getDocumentData and passes them to
 * doIt, which stores them and lets the frame close. getDD polls the three volatile fields lastdd,
 * cancel and fail, so it returns only after a button or a failed load sets one of them.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.threads.Sleeper;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.JPanel;

/**
 * Frame for editing the bookmark meta data of a document.
 */
public class UpdateFrame
		extends RavaFrame {

	/**
	 * Last confirmed document data.
	 */
	private volatile DocumentData lastdd = null;
	/**
	 * I was canceled.
	 */
	private volatile boolean cancel = false;

	/**
	 * Set when the conversion returns no bookmark; getDD then throws.
	 */
	private volatile boolean fail = false;
	/**
	 * Event to use
	 */
	private int event;
	/**
	 * Main Application.
	 */
	private Application app;
	/**
	 * Key for position
	 */
	private String name;

	/**
	 * Creates the frame and loads the bookmark data of the document.
	 */
	public UpdateFrame(String name, String bookmark, Application app, int docKey, int event) throws Exception {
		super(name, false);

		this.app = app;
		this.name = name;

		// --- getMeta
		ConversionSource cs = ConversionSource.getDocumentDataInstance(new DocumentData[]{
			new DocumentData(docKey)
		});
		// Fill is requested only for a positive document key, and the bookmark string is passed on
		// as the style sheet name.
		ConversionParameters cp = new ConversionParameters(ConversionParameters.AURIC_DATA);
		cp.setDebug(true);
		cp.sourceFormat = 6;
		cp.setFill(docKey > 0);
		cp.setStyleSheetName(bookmark);
		cp.customAsLabel = true;
		LocalLayer5 layer = app.layer;
		// Reads the meta data through the layer-4 document module, using the application's
		// session.
		ConversionDestination cd = LocalLayer5.layer4.getDocumentModule().convert(app.session, cs, cp);
		//
		// --- show it
		//
		RavaRavaDataData bm = (RavaRavaDataData) cd.getData();
		// Without bookmark data the frame keeps an empty content pane, and getDD will throw.
		if (bm == null) {
			fail = true;
			return;
		}

		JPanel jp = new JPanel();
		jp.setLayout(new BorderLayout());

		final MyObjectDataPanel odc = new MyObjectDataPanel(app, event);
		odc.setBookmark(bm, true);

		// The event field comes from the bookmark's event attribute, not from the constructor
		// argument, which only configures the panel; getDocumentData copies it into the result.
		this.event = DMSConstants.getEvent(bm.getAttribute("event"));
		jp.add(odc, BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		buttons.setLayout(new GridLayout(1, 2));
		RavaButton ok = new RavaButton("GuiBtn_Ok") {
			public void actionPerformed(ActionEvent ae) {
				UpdateFrame.this.saveState();
				// Bounds are saved before doIt, so they persist even if doIt returns false and the
				// frame stays open.
				if (UpdateFrame.this.doIt(UpdateFrame.this.getDocumentData(odc), odc.descriptionIncluded)) {
					UpdateFrame.this.closeMe();
				}
			}
		};
		buttons.add(ok);
		RavaButton cancel = new RavaButton("GuiBtn_Cancel") {
			public void actionPerformed(ActionEvent ae) {
				// Qualified because the local button variable is also named cancel.
				UpdateFrame.this.cancel = true;
				UpdateFrame.this.closeMe();
			}
		};
		buttons.add(cancel);
		jp.add(buttons, BorderLayout.SOUTH);

		getContentPane().add(jp);
		pack();

		setSizeAndWidth();

		ok.requestFocusInWindow();
	}

	private void saveState() {
		// Keys have the form UpdateFrame_<name>_width, so frames with different names keep
		// separate bounds.
		app.uif.setProperty("UpdateFrame_" + name + "_width", "" + getWidth());
		app.uif.setProperty("UpdateFrame_" + name + "_height", "" + getHeight());
		app.uif.setProperty("UpdateFrame_" + name + "_locationx", "" + getLocation().x);
		app.uif.setProperty("UpdateFrame_" + name + "_locationy", "" + getLocation().y);
	}

	/**
	 * Restores the stored size and location.
	 */
	public void setSizeAndWidth() {
		try {
			String strWidth = app.uif.getProperty("UpdateFrame_" + name + "_width");
			String strHeight = app.uif.getProperty("UpdateFrame_" + name + "_height");
			String strLocationx = app.uif.getProperty("UpdateFrame_" + name + "_locationx");
			String strLocationy = app.uif.getProperty("UpdateFrame_" + name + "_locationy");

			int width;
			if (strWidth != null)
				width = Integer.parseInt(strWidth);
			else
				width = 600;

			int height;
			if (strHeight != null)
				height = Integer.parseInt(strHeight);
			else
				height = 600;

			int x;
			if (strLocationx != null)
				x = Integer.parseInt(strLocationx);
			else
				x = 0;
			int y;
			if (strLocationy != null)
				y = Integer.parseInt(strLocationy);
			else
				y = 0;

			// Missing keys fall back to 600 by 600 at 0,0; a non-numeric stored value throws
			// before this call, so the packed size stays.
			setBounds(x, y, width, height);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Collects the edited bookmark data into document data.
	 * @return data not <code>null</code>
	 */
	public DocumentData getDocumentData(ObjectDataPanel odc) {
		DocumentData dd = new DocumentData();
		RavaRavaDataData rrdd = odc.getBookmark();
		// Nested RavaRavaDataData entries are set as whole groups, and all other entries as single
		// values.
		for (Iterator enume = rrdd.getRavaDataNames(); enume.hasNext(); ) {
			RavaData rd = rrdd.get(enume.next().toString());
			if (RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
				dd.setRavaData((RavaRavaDataData) rd);
			else
				dd.setRavaDataValue(rd);
		}
		if (dd == null)
			cancel = true;
		else
			dd.event = event;
		return dd;
	}

	/**
	 * Callback method for the confirmed data.
	 */
	public boolean doIt(DocumentData dd, boolean descriptionIncluded) {
		// Storing lastdd releases a thread waiting in getDD; returning true lets the OK button
		// close the frame, and an override returning false keeps it open.
		lastdd = dd;
		return true;
	}

	/**
	 * Waits until the data is confirmed, cancelled or loading failed.
	 * @return the confirmed data, <code>null</code> if cancelled
	 */
	public DocumentData getDD() throws Exception {
		// Polls every 100 ms because the flags are set from the button handlers or the
		// constructor; fail is checked before cancel, and while lastdd is null and neither flag is
		// set it keeps waiting.
		while (lastdd == null && !cancel && !fail)
			Sleeper.sleep(100);
		if (fail)
			throw new Exception("Bookmark meta update failed.");
		if (cancel)
			return null;
		return lastdd;
	}

	/**
	 * Object data panel remembering whether the description is included.
	 */
	private static class MyObjectDataPanel
			extends ObjectDataPanel {
		boolean descriptionIncluded = true;

		public MyObjectDataPanel(Application app, int event) {
			super(app, event, null);
		}

		// no dropping
		public boolean isDropTarget() {
			// Returns false so the panel accepts no drops.
			return false;
		}

		public void setBookmark(RavaRavaDataData rrdd, boolean fix) {
			super.setBookmark(rrdd, fix);
			// descriptionIncluded is true only when a fuzzy lookup finds a SeaCri_DocDescr entry;
			// the OK button passes it to doIt.
			descriptionIncluded = ((rrdd.fuzzyGet("SeaCri_DocDescr", true) != null));
		}

	}
}
