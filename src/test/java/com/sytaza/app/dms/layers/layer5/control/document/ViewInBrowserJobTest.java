/*
 * Starts an example server on a free port with CGI_USE on and the ViewInBrowser action added to
 * the ribbon, logs a client in as admin, makes a document, finds it in the search workspace and
 * runs the action on it. The client's browser command is a shell script that writes the address it
 * receives to a file. The test waits for that file, checks the address against the server's
 * download route and the file name, then downloads the document through it. user.home points at a
 * temporary folder during the run and is put back afterwards.
 */
package com.sytaza.app.dms.layers.layer5.control.document;

import static com.sytaza.app.framework.server.ExampleServer.Gui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.layer5.gui.search.MainFrame;
import com.sytaza.app.dms.layers.layer5.gui.search.WorkSpace;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.util.language.Messages;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job "view in browser" (server CGI_USE=true): the selected document's file opens in the browser command from the server's file route. */
public class ViewInBrowserJobTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads the whole file as UTF-8 and replaces every literal occurrence; if `from` is absent,
	 * the file is written back unchanged and the setting is simply not added.
	 */
	private static void replace(File f, String from, String to) throws Exception
	{
		String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		Files.write(f.toPath(), s.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	@Test(timeout = 120000)
	public void viewInBrowserOpensTheDocumentsFile() throws Exception
	{
		// Kept so that the finally block restores it even when an assertion or timeout fails the
		// test.
		String home = System.getProperty("user.home");
		try
		{
			System.setProperty("user.home", tmp.newFolder("home").getPath());
			File dir = tmp.newFolder("server");
			int port = ExampleServer.freePort();
			File ini = ExampleServer.copy(dir, port, 0);
			// Needs the header followed by exactly "\n", so CGI_USE=true lands as the first key of
			// that section.
			replace(ini, "[Auric]\n", "[Auric]\nCGI_USE=true\n");
			replace(new File(dir, "xml/ribbon.xml"), "<GuiAction_View/>", "<GuiAction_View/><GuiAction_ViewInBrowser/>");
			Path urlFile = tmp.getRoot().toPath().resolve("url.txt"), browser = tmp.getRoot().toPath().resolve("browser.sh");
			// The script writes to a .part file and then moves it, so the file only appears once
			// the address is complete.
			Files.write(browser, ("#!/bin/sh\necho \"$1\" > " + urlFile + ".part && mv " + urlFile + ".part " + urlFile + "\n").getBytes(StandardCharsets.UTF_8));
			browser.toFile().setExecutable(true);
			// the client's browser command (ClntData BrowserCommand): a script that keeps the address it is given
			Files.write(new File(dir, "sql/schema.sql").toPath(), ("\nINSERT INTO ClntData (ClntKey, DataName, DataValue) VALUES (1, 'BrowserCommand', '" + browser + "');\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
			Application app = ExampleServer.client(ini, port, "admin", "admin");
			ExampleServer.newDocument(app, tmp.newFile("inbrowser.txt"));
			MainFrame mf = mainFrame(app);
			quiet();

			WorkSpace ws = mf.getWorkSpace(mf.getActiveWorkspaceName());
			type(ws, Messages.get("SeaCri_DocDescr"), "inbrowser.txt");
			click(find(ws, AbstractButton.class, "SeaBtn_Search"));
			JTable table = null;
			// Tries up to 300 times, 100 ms apart (about 30 s), until the results table exists and
			// has a row; the sleep sits in the update clause, so there is no sleep after the last
			// lookup.
			for (int i = 0; i < 300 && (table == null || table.getRowCount() == 0); i++, Thread.sleep(100))
				table = find(ws, JTable.class, null);
			// Clicks 5 px from the left and 2 px below the top of row 0's cell, which selects the
			// first found row.
			click(table, 5, table.getCellRect(0, 0, true).y + 2);
			click(find(window(mf), AbstractButton.class, "Actions"));
			AbstractButton view = await(AbstractButton.class, "GuiAction_ViewInBrowser");
			SwingUtilities.invokeAndWait(view::doClick);

			// If the file never appears within about 30 s, readAllBytes below throws instead of
			// asserting.
			for (int i = 0; i < 300 && !Files.exists(urlFile); i++)
				Thread.sleep(100);
			String opened = new String(Files.readAllBytes(urlFile), StandardCharsets.UTF_8).trim();
			assertTrue(opened, opened.startsWith("http://localhost:" + port + "/fileserver/download/") && opened.endsWith("/inbrowser.txt"));
			try (InputStream is = new URL(opened).openStream())
			{
				assertEquals("inbrowser.txt", new String(is.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		finally
		{
			System.setProperty("user.home", home);
		}
	}
}
