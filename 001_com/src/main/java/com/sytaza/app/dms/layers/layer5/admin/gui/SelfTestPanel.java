/*
 * Shows a self-test report in an HTML pane, with a button that starts a run and a label holding
 * the date of the last run. Pressing the button disables it and starts a background thread. That
 * thread loads the summary page into the pane on the event thread, reads an error count from the
 * loaded document, and replaces the stored run date and count through the admin controller.
 * Whatever the outcome, it then reads the last-run date back and, on the event thread, re-enables
 * the button and updates the label. Links activated in the page open in the desktop browser.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.connectionpool.RavaQuery;
import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaItemPanel;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.simple.RavaDate;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class SelfTestPanel extends RavaItemPanel {
	private AdminController adminController;

	private StatusBarInterface statusBar;

	private JTextPane editorPane;

	private RavaPanel buttonsPanel;

	private RavaLabel lastRunLabel;

	private RavaButton runButton;

	public SelfTestPanel(AdminController adminController, StatusBarInterface statusBar) {
		super("Self test", 2, 2);

		this.adminController = adminController;
		this.statusBar = statusBar;

		editorPane = new JTextPane();
		editorPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only ACTIVATED events open a link, so hover enter and exit events are ignored; a
				// failure to open the browser is only printed.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					try {
						Desktop.getDesktop().browse(e.getURL().toURI());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});

		buttonsPanel = new RavaPanel();

		runButton = new RavaButton("Run self test") {
			public void actionPerformed(ActionEvent ae) {
				// Disabling the button first keeps another click from starting a second run; it is
				// enabled again only from the finally block of the worker thread.
				setEnabled(false);
				runSelftest();
			}
		};
		buttonsPanel.add(runButton);

		RavaDate lastRun = adminController.getSelfTestLastRun();
		// The label is created once here; later runs change its text with changeText instead of
		// replacing it.
		lastRunLabel = new RavaLabel("Last Run " + ((lastRun != null) ? (lastRun + "") : "NEVER!!"));
		buttonsPanel.add(lastRunLabel);

		setLayout(new BorderLayout());
		add(new JScrollPane(editorPane), BorderLayout.CENTER);
		add(buttonsPanel, BorderLayout.SOUTH);
	}

	public void refresh() {
	}

	/**
	 * Loads the self test summary page into the pane on the event thread and stores the run date and error
	 * count from a background thread.
	 */
	public void runSelftest() {
		try {
			editorPane.setText("Running Self test....");
			new Thread() {
				public void run() {
					try {
						URL url = new URL("http://localhost:8080/auric/servlet/selftest?ONLY_SUMMARY=true&use_style=admin");

						// The pane is changed on the event thread only; this thread waits there.
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								editorPane.setContentType("text/html");
								// With the synchronous kit, setPage returns only after the page is
								// parsed, so the element lookup below sees the whole document.
								editorPane.setEditorKit(new HTMLEditorKitSync());
								editorPane.setEditable(false);

								try {
									editorPane.setPage(url);
								} catch (IOException e) {
									throw new UncheckedIOException(e);
								}
							}
						});

						// This runs after invokeAndWait has returned, so the page is already set
						// when the document is read from the worker thread.
						HTMLDocument HTMLdoc = (HTMLDocument) editorPane.getDocument();
						Element element = HTMLdoc.getElement("error_tests");

						// The attribute object is turned into text by string concatenation, so an
						// error_count of 3 gives "3" and parses to 3; a missing element or a
						// non-numeric value throws, is printed, and skips the database writes.
						int errorCount = Integer.parseInt(element.getAttributes().getAttribute("error_count") + "");

						// This is reached only when the count parsed, so a failed load leaves the
						// stored values unchanged.
						writeDBUpdates(errorCount);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The controller is read on this thread, and only the UI changes are
						// posted with invokeLater.
						RavaDate lastRun = adminController.getSelfTestLastRun();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								runButton.setEnabled(true);
								lastRunLabel.changeText("Last Run " + ((lastRun != null) ? (lastRun + "") : " NEVER!!"));
							}
						});
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the stored date and error count of the last self test.
	 * @param errorCount
	 */
	private void writeDBUpdates(int errorCount) {
		// Each key is deleted before it is inserted, so earlier rows for that key are replaced
		// rather than added to; the four statements run as separate executeUpdate calls.
		RavaQuery rq = new RavaQuery("DELETE FROM Env WHERE var = ?", new Object[] { "Last_SelfTest" });
		adminController.executeUpdate(rq, false, true);

		rq = new RavaQuery("DELETE FROM Env WHERE var = ?", new Object[] { "Last_SelfTest_ErrorCount" });
		adminController.executeUpdate(rq, false, true);

		rq = new RavaQuery("INSERT INTO Env (var,val) VALUES (?,?)", new Object[] { "Last_SelfTest", new RavaDate(true) });
		adminController.executeUpdate(rq, false, true);

		rq = new RavaQuery("INSERT INTO Env (var,val) VALUES (?,?)", new Object[] { "Last_SelfTest_ErrorCount", errorCount });
		adminController.executeUpdate(rq, false, true);
	}

	/**
	 * {@link HTMLEditorKit} whose documents are loaded synchronously.
	 */
	private static class HTMLEditorKitSync extends HTMLEditorKit {
		/** 
		 * Creates default synchronous document
		 */
		public Document createDefaultDocument() {
			HTMLDocument doc;
			doc = (HTMLDocument) super.createDefaultDocument();
			// A negative priority makes the document load on the calling thread, which here is the
			// event thread inside invokeAndWait.
			doc.setAsynchronousLoadPriority(-1);
			return doc;
		}
	};

}
