package com.sytaza.app.dms.layers.layer5.control.document;

import static com.sytaza.app.framework.server.ExampleServer.Gui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.layer5.clui.CommandLineLogin;
import com.sytaza.app.dms.layers.layer5.gui.search.MainFrame;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.layer5.loader.UiFunctions;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.app.framework.server.Server;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job "import data file": the ribbon's Import datafile reads a datalist file, ShowUrl's page lists its documents, and the checked one is made from the selected template. */
public class ImportDatafileJobTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 120000)
	public void importDatafileMakesTheCheckedDocument() throws Exception
	{
		String home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		File dir = tmp.newFolder("server");
		int port = ExampleServer.freePort(), lan = ExampleServer.freePort();
		// the server alone, the client over lan:// (each call's arguments go over the socket as they are then)
		Server server = Server.getInstance(ExampleServer.copy(dir, port, lan).getAbsolutePath());
		try
		{
			// the browser the client opens the page with: it writes down the URL
			Path urlFile = tmp.getRoot().toPath().resolve("url.txt"), browser = tmp.getRoot().toPath().resolve("browser.sh");
			Files.write(browser, ("#!/bin/sh\necho \"$1\" > " + urlFile + ".part && mv " + urlFile + ".part " + urlFile + "\n").getBytes());
			browser.toFile().setExecutable(true);
			String url = "lan://localhost:" + lan;
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("auricserver", url);
			params.put("server", url);
			params.put("fileserver", "http://localhost:" + port + "/fileserver/");
			params.put("auricsearch", "http://localhost:" + port + "/auric/search");
			params.put("browsercommand", browser.toString());
			Application app = new Application(new CommandLineLogin("admin", "admin", url), new UiFunctions(null, null, params), null);
			ExampleServer.newDocument(app, tmp.newFile("template.txt"));
			File pump = tmp.newFile("pump.txt"), df = tmp.newFile("pump.df");
			Files.write(pump.toPath(), "pump".getBytes());
			Files.write(df.toPath(), ("STARTDRW 0,1,DFDOC-1,A,1,\nDESC Main pump\nKEY 0,1,DFDOC-1,A,1," + pump + "\nEND_DRW\n").getBytes());
			MainFrame mf = mainFrame(app);

			// the template selected, Actions > Import datafile, the data file chosen
			selectFound(mf, "template.txt");
			click(find(window(mf), AbstractButton.class, "Actions"));
			AbstractButton item = await(AbstractButton.class, "GuiAction_ImportDatafile");
			SwingUtilities.invokeLater(item::doClick);
			JFileChooser jfc = await(JFileChooser.class, null);
			SwingUtilities.invokeAndWait(() ->
			{
				jfc.setSelectedFiles(new File[] { df });
				jfc.approveSelection();
			});

			// the page lists the document; its submit answers when the documents are done; the user answers the client's "operation succeeded"
			for (int i = 0; i < 300 && !Files.exists(urlFile); i++)
				Thread.sleep(100);
			String page = new String(Files.readAllBytes(urlFile)).trim();
			assertTrue(ExampleServer.http(page, null).contains("DFDOC-1"));
			CompletableFuture<String> result = CompletableFuture.supplyAsync(() ->
			{
				try
				{
					return ExampleServer.http(page, "include=0");
				}
				catch (Exception e)
				{
					return "" + e;
				}
			});
			for (int i = 0; i < 600 && !result.isDone(); i++, Thread.sleep(100))
				for (Window w : Window.getWindows())
				{
					AbstractButton ok = w instanceof Dialog && w.isShowing() && "TriDia_Info".equals(((Dialog)w).getTitle()) ? find(w, AbstractButton.class, "OK") : null;
					if (ok != null)
						SwingUtilities.invokeLater(ok::doClick);
				}
			assertTrue(result.get(), result.get().contains("DFDOC-1") && result.get().contains("OperationSucceeded"));
			try (Connection c = ExampleServer.db(dir))
			{
				assertEquals("Main pump", ExampleServer.value(c, "SELECT DocDescr FROM Document WHERE DocID=?", "DFDOC-1"));
			}
		}
		finally
		{
			server.stop();
			System.setProperty("user.home", home);
		}
	}
}
