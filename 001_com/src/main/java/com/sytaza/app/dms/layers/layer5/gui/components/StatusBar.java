/*
 * Builds a bottom status panel in a BorderLayout. The centre strip puts each added component in
 * its own lowered-bevel cell. The east strip is created on first use and holds right-hand
 * components, such as two read-only checkboxes that mirror the application's editor and BOM flags.
 * An info strip is added only when one of the three static SHOW flags is set before construction.
 * It shows the components of the registered StatusInfoProviders, and every change to the provider
 * list rebuilds it from scratch.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.layers.layer5.control.search.StatusInfoProvider;
import com.sytaza.app.dms.layers.layer5.gui.messages.SwingMessagesFactory;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.gui.RavaCheckBox;
import com.sytaza.util.gui.RavaGridLayout;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * Sea status bar.
 */

public class StatusBar extends JPanel {

	private Application app;
	private SwingMessagesFactory smf;
	private GridLayout gl;
	private RavaGridLayout glInfo;
	/**
	 * Number of components added to the centre strip. It becomes the column count of gl, so all
	 * cells stay in one row.
	 */
	private int compCount = 0;

	private JPanel panelRight;
	private JPanel panelCenter;
	private JPanel panelInfo;
	private GridLayout glRight;
	private int compCountRight = 0;

	/**
	 * StatusInfoProvider objects in registration order, without duplicates; addInfos renders them
	 * in this order.
	 */
	private Vector infoProviders;

	/**
	 * These flags are read only in the constructor, so changing them affects only status bars
	 * built afterwards.
	 */
	public static boolean SHOW_RELATION_FILTERS = false;
	public static boolean SHOW_LATEST_REV = false;
	public static boolean SHOW_SESSION_INFO = false;

	public StatusBar(Application app) {
		this.app = app;

		infoProviders = new Vector();
		setLayout(new BorderLayout());

		gl = new GridLayout(1, 2);
		glInfo = new RavaGridLayout(1, 1);
		glInfo.addHeight = false;
		glInfo.widthStretch = false;

		panelCenter = new JPanel();
		panelCenter.setLayout(gl);

		panelInfo = new JPanel();
		panelInfo.setLayout(glInfo);

		// If the message factory is not a SwingMessagesFactory, the cast fails, the trace is
		// printed and smf stays null, so no status component is added.
		try {
			smf = (SwingMessagesFactory) app.messages.mf;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (smf != null) {
			add(smf.getStatusComponent());
		}

		// super.add is used because this class's add(JComponent) would wrap the panel into a
		// bevelled cell instead of placing it at the BorderLayout centre.
		super.add(panelCenter, BorderLayout.CENTER);

		// add checkboxes
		try {
			RavaCheckBox rcb = new RavaCheckBox("StaBar_CheckBoxIsEditor");
			// The checkbox is disabled so the user sees the flag but cannot change it.
			rcb.setSelected(app.isEditor());
			rcb.setEnabled(false);
			addRight(rcb);

			RavaCheckBox rcbb = new RavaCheckBox("StaBar_CheckBoxIsBomEditor");
			rcbb.setSelected(app.isBom());
			rcbb.setEnabled(false);
			addRight(rcbb);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (SHOW_LATEST_REV
		|| SHOW_RELATION_FILTERS
		|| SHOW_SESSION_INFO) {
			// panelInfo is a JComponent, so this call goes through add(JComponent) and becomes one
			// more bevelled cell in the centre strip.
			add(panelInfo);
			addInfos();
		}
	}

	/**
	 * Wraps the component in a one-cell bevelled panel and widens gl by one column; for example,
	 * the third call sets gl to 1 row by 3 columns.
	 */
	public void add(JComponent jcomp) {
		compCount++;

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1, 1));
		panel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		panel.add(jcomp);

		gl.setColumns(compCount);
		panelCenter.add(panel);
	}

	/**
	 * The first call creates panelRight and places it at BorderLayout.EAST; later calls only
	 * append to it.
	 */
	public void addRight(JComponent jcomp) {
		compCountRight++;

		if (panelRight == null) {
			panelRight = new JPanel();
			glRight = new GridLayout(1, 1);

			panelRight.setBorder(new BevelBorder(BevelBorder.LOWERED));
			panelRight.setLayout(new GridLayout(1, 1));
			super.add(panelRight, BorderLayout.EAST);
		}

		glRight.setColumns(compCountRight);
		panelRight.add(jcomp);
	}

	/**
	 * Clears and refills panelInfo so that it matches infoProviders after an add or a remove.
	 */
	private void reconstructInfos() {
		panelInfo.removeAll();
		addInfos();
	}

	/**
	 * Does not clear panelInfo first; reconstructInfos does that before calling it.
	 */
	public void addInfos() {
		for (int x = 0; x < infoProviders.size(); x++) {
			panelInfo.add(((StatusInfoProvider) infoProviders.get(x)).getInfoComponent());
		}
	}

	public void addInfoProvider(StatusInfoProvider sip) {
		addInfoProvider(new StatusInfoProvider[] { sip });
	}

	/**
	 * Skips providers that are already registered, as judged by contains, then rebuilds the strip
	 * once for the whole array.
	 */
	public void addInfoProvider(StatusInfoProvider[] sip) {
		for (int x = 0; x < sip.length; x++) {
			if (!infoProviders.contains(sip[x])) {
				infoProviders.add(sip[x]);
			}
		}

		reconstructInfos();
	}

	/**
	 * Removing a provider that was never registered leaves the list unchanged but still rebuilds
	 * the strip.
	 */
	public void removeInfoProvider(StatusInfoProvider sip) {
		infoProviders.remove(sip);
		reconstructInfos();
	}
}
