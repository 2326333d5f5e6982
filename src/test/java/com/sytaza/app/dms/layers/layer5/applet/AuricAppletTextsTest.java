/*
 * Runs AuricApplet inside AppletHost against a copy of the example server, with an empty temporary
 * home and a copied language folder in which one label's text is changed. It then polls the open
 * windows until one shows a label with the changed text, and disposes of that window. The @After
 * method puts user.home back and reloads the stock texts.
 */
package com.sytaza.app.dms.layers.layer5.applet;

import static org.junit.Assert.assertNotNull;

import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.util.language.Messages;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Job "AuricApplet texts": AuricApplet in AppletHost, given lang_url as DMSAppletEditor is, shows
 * its login window with the texts of that folder (here a copy whose login name label reads
 * "Applet login name").
 */
public class AuricAppletTextsTest
{
	/**
	 * Read when the test object is created, before the test changes user.home, so restore can put
	 * the real value back.
	 */
	private String home = System.getProperty("user.home");

	@After
	public void restore() throws Exception
	{
		System.setProperty("user.home", home);
		// Reloads the texts from the stock lang folder, so later code no longer reads the test's
		// altered copy.
		Messages.initMessages(new File("001_com/src/main/resources/lang/").toURI().toURL());
	}

	/** the window holding a showing label that reads text */
	private static Window window(String text)
	{
		for (Window w : Window.getWindows())
			if (w.isShowing() && label(w, text))
				return w;
		return null;
	}

	private static boolean label(Container c, String text)
	{
		for (Component x : c.getComponents())
			if (x instanceof JLabel && text.equals(((JLabel)x).getText()) || x instanceof Container && label((Container)x, text))
				return true;
		return false;
	}

	@Test(timeout = 120000)
	public void loginWindowShowsTexts() throws Exception
	{
		Path dir = Files.createTempDirectory("auricapplet");
		System.setProperty("user.home", Files.createDirectories(dir.resolve("home")).toString()); // no stored login
		String url = "file://" + ExampleServer.copy(dir.resolve("server").toFile());
		Path lang = Files.createDirectories(dir.resolve("lang"));
		for (File f : new File("001_com/src/main/resources/lang/").listFiles())
			Files.write(lang.resolve(f.getName()), new String(Files.readAllBytes(f.toPath()), "UTF-8").replace("GuiLog_LabelLoginName=Login name", "GuiLog_LabelLoginName=Applet login name").getBytes("UTF-8"));
		final AppletHost host = new AppletHost(new AuricApplet(), new String[] { "auricserver=" + url, "lang_url=" + lang.toUri() });
		host.showLater("AuricApplet");
		Window login = null;
		// Polls up to 600 times at 100 ms each, about 60 seconds, well inside the 120-second
		// timeout, and stops at the first match.
		for (int i = 0; i < 600 && login == null; i++, Thread.sleep(100))
			login = window("Applet login name");
		assertNotNull("a login window reading 'Applet login name'", login);
		final Window w = login;
		SwingUtilities.invokeAndWait(w::dispose);
	}
}
