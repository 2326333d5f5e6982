/*
 * Puts the application into the system tray. reflectTray looks up java.awt.SystemTray and
 * java.awt.TrayIcon by name and adds an icon titled with the application name. On mouse release
 * the icon shows a popup built from getRRDD, and the chosen item is dispatched by its name. If any
 * step of that throws, the constructor falls back to popFrame, a small frame with an Exit button;
 * either way it then calls app.waitAllDone.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.layers.layer5.gui.user.UserAbout;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.RavaActionListener;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaImage;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaPopupMenu;
import com.sytaza.util.gui.RavaSelect2;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Status Widget
 */

public class StatusWidget {

	private Application app;
	/**
	 * Set only by popFrame; it stays null when the tray icon was created.
	 */
	private RavaFrame frame;

	public StatusWidget(Application app) {
		this.app = app;
		try {
			reflectTray();
		} catch (Exception e) {
			// Any failure ends up here, such as a ClassNotFoundException when the runtime lacks
			// the tray classes, or an InvocationTargetException wrapping an error from one of the
			// tray calls.
			e.printStackTrace();
			popFrame();
		}
		app.waitAllDone();
	}

	private static void log(String s) {
		System.out.println("[StatusWidget] " + s);
	}

	public void popFrame() {
		frame = new RavaFrame("StatusWidget");
		RavaPanel panel = new RavaPanel();
		frame.getContentPane().add(panel);
		panel.setLayout(new BorderLayout());
		panel.add(new RavaLabel("Status Widget"), BorderLayout.CENTER);
		// The Exit button ends the JVM directly with System.exit(0), without going through
		// app.exitAll.
		panel.add(new RavaButton("Exit") {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		}, BorderLayout.SOUTH);

		frame.pack();
		frame.center();
		frame.setVisible(true);
	}

	/**
	 * Builds a fresh two-item menu model on each call. The item names are the keys that
	 * reflectTray's listener matches by prefix.
	 */
	public RavaRavaDataData getRRDD() {
		RavaRavaDataData rrddMenu = new RavaRavaDataData("TrayMenu_Menu");
		rrddMenu.add(new RavaStringData("SeaMen_About2"));
		rrddMenu.add(new RavaStringData("SeaMen_ExitNoSave"));
		return rrddMenu;
	}

	/**
	 * Creates the system tray icon through the
	 * Reflection API (java.awt.SystemTray and
	 * java.awt.TrayIcon are looked up by name).
	 */

	public void reflectTray() throws Exception {
		final Image image = RavaImage.getImageIcon("tray_icon.png").getImage();

		final RavaSelect2 rs2 = new RavaSelect2(getRRDD(), new RavaActionListener() {
			// Names are matched with startsWith, so any name that begins with a listed key selects
			// that action. Exceptions thrown by the actions are printed and not rethrown.
			public void ravaActionPerformed(String name, RavaData rd) {
				try {
					if (name.startsWith("SeaMen_ExitNoSave")) {
						app.exitAll(false);
					} else if (name.startsWith("SeaMen_About2")) {
						UserAbout.showAbout(app);
					} else if (name.startsWith("SeaMen_OpenSearch")) {
						app.load("search");
					} else if (name.startsWith("SeaMen_OpenFolderManager")) {
						app.load("folder_manager");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		class TrayMouseListener implements MouseListener {
			public void mouseClicked(MouseEvent e) {
				log("Tray Icon - Mouse clicked!");
			}

			public void mouseEntered(MouseEvent e) {
				log("Tray Icon - Mouse entered!");
			}

			public void mouseExited(MouseEvent e) {
				log("Tray Icon - Mouse exited!");
			}

			public void mousePressed(MouseEvent e) {
				log("Tray Icon - Mouse pressed!");
			}

			public void mouseReleased(MouseEvent e) {
				log("Tray Icon - Mouse released!");
				// A new popup instance is built from a fresh menu model on each release and placed
				// at the event's x and y.
				RavaPopupMenu rpm = rs2.getPopupMenuInstance(getRRDD());
				rpm.setLocation(e.getX(), e.getY());
				rpm.setInvoker(rpm);
				rpm.setVisible(true);
			}
		};

		MouseListener mouseListener = new TrayMouseListener();

		ActionListener exitListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Exiting...");
				System.exit(0);
			}
		};

		PopupMenu popup = new PopupMenu();

		MenuItem defaultItem = new MenuItem("Exit");
		defaultItem.addActionListener(exitListener);

		popup.add(defaultItem);
		popup = null;

		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) { }
		};

		// getSystemTray is static, so invoke is given a null receiver.
		Class cSystemTray = Class.forName("java.awt.SystemTray");
		Method mGST = cSystemTray.getMethod("getSystemTray");
		Object st = mGST.invoke(null);

		Class cTrayIcon = Class.forName("java.awt.TrayIcon");
		// Matches the constructor TrayIcon(Image, String, PopupMenu), with app.name as the tooltip
		// text.
		Constructor conTrayIcon = cTrayIcon.getConstructor(Image.class, String.class, PopupMenu.class);
		Object ti = conTrayIcon.newInstance(image, app.name, popup);

		Method mAdd = cSystemTray.getMethod("add", cTrayIcon);
		mAdd.invoke(st, ti);

		// setImageAutoSize(true) scales tray_icon.png to the size of the tray's icon slot.
		Method mSIAS = cTrayIcon.getMethod("setImageAutoSize", boolean.class);
		mSIAS.invoke(ti, Boolean.TRUE);

		Method mAAL = cTrayIcon.getMethod("addActionListener", ActionListener.class);
		mAAL.invoke(ti, actionListener);

		// Only this mouse listener opens the application menu; the action listener registered
		// above does nothing.
		Method mAML = cTrayIcon.getMethod("addMouseListener", MouseListener.class);
		mAML.invoke(ti, mouseListener);
	}
}
