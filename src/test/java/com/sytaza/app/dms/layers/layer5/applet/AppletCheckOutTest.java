package com.sytaza.app.dms.layers.layer5.applet;

import static com.sytaza.app.framework.server.ExampleServer.Gui.await;
import static com.sytaza.app.framework.server.ExampleServer.Gui.find;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineTool;
import com.sytaza.app.dms.layers.layer5.control.server.ClientTrigger;
import com.sytaza.app.dms.layers.layer5.gui.search.SimpleSearchCriteriaPanel;
import com.sytaza.app.dms.layers.layer5.loader.UiFunctions;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionParameters;
import com.sytaza.autologin.SessionStorageHandler;
import com.sytaza.util.gui.RavaTextField;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Job "applet check out": DMSAppletEditor in AppletHost (stored login, so no login frame), the
 * simple search tab's "Draft" typed, the row chosen and Actions > Check out picked: the document's
 * file is written (to its recorded work file, or else into the work folder).
 */
public class AppletCheckOutTest
{
	private String home = System.getProperty("user.home");

	@After
	public void restore()
	{
		System.setProperty("user.home", home);
		ClientTrigger.staticFileServer = null;
	}

	/** a click of the mouse button at p on c, as the user gives it */
	private static void click(Component c, java.awt.Point p, int button) throws Exception
	{
		int mask = button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
		SwingUtilities.invokeAndWait(() ->
		{
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? mask : 0, p.x + 5, p.y + 5, 1, false, button));
		});
	}

	@Test(timeout = 180000)
	public void checkOutFromTheRibbon() throws Exception
	{
		Path dir = Files.createTempDirectory("applet");
		int port = ExampleServer.freePort();
		String url = "file://" + ExampleServer.copy(dir.resolve("server").toFile(), port, 0);
		String fileserver = "http://localhost:" + port + "/fileserver/";
		System.setProperty("user.home", Files.createDirectories(dir.resolve("home")).toString());

		// a document with a file, made by the command-line tool
		Files.write(dir.resolve("pump.txt"), "pump".getBytes("UTF-8"));
		Files.write(dir.resolve("list.txt"), ("DocID|DocRev|DocDescr|TypeDescr|ClassName|WorkFile\nAPPLET-1|A|Pump|Documents|Document|" + dir.resolve("pump.txt") + "\n").getBytes("UTF-8"));
		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream("admin\nadmin\n".getBytes()));
		CommandLineTool.tool(new String[] { "import", url, dir.resolve("list.txt").toString(), dir.resolve("err.txt").toString(), dir.resolve("ok.txt").toString(), "fileserverhttp://localhost:" + port + "/fileserver" });
		System.setIn(in);
		ClientTrigger.staticFileServer = null;
		// the import deletes its job file (and the stand-in records it as the document's work file)

		// a login stored on this machine, as the login frame's "store" leaves it
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("server", url);
		ht.put("auricserver", url);
		new LocalLayer5(url, new UiFunctions(null, null, ht));
		SessionParameters sp = new SessionParameters();
		sp.loginName = "admin";
		sp.pw = "admin".toCharArray();
		SessionHandle first = LocalLayer5.layer4.openNewSession(sp);
		SessionStorageHandler.writeFullSessionInfoToLocalStorage(first.getSerialized(), "admin", LocalLayer5.layer4.generateOrReuseCookiePassword(first), null, null, false, url, "pair-1");

		final AppletHost host = new AppletHost(new DMSAppletEditor(), new String[] { "auricserver=" + url, "server=" + url, "fileserver=" + fileserver,
			"lang_url=" + new File("001_com/src/main/resources/lang/").toURI() });
		host.showLater("applet");

		// simple search tab, "Draft" typed and Enter
		AbstractButton simple = await(AbstractButton.class, "DmsWSSimple");
		SwingUtilities.invokeAndWait(simple::doClick);
		Thread.sleep(1000);
		RavaTextField field = find(await(SimpleSearchCriteriaPanel.class, null), RavaTextField.class, null);
		SwingUtilities.invokeAndWait(() ->
		{
			field.setText("Draft");
			field.postActionEvent();
		});
		JTable table = null;
		for (int i = 0; i < 300; i++, Thread.sleep(100))
		{
			table = await(JTable.class, null);
			if (table.getRowCount() > 0)
				break;
		}
		click(table, table.getCellRect(0, 0, true).getLocation(), MouseEvent.BUTTON1);
		Thread.sleep(500);

		// Actions (its menu, opened with the right button) > Check out
		AbstractButton actions = await(AbstractButton.class, "Actions");
		click(actions, new java.awt.Point(actions.getWidth() / 2, actions.getHeight() / 2), MouseEvent.BUTTON3);
		AbstractButton checkOut = await(AbstractButton.class, "GuiAction_CheckOut");
		SwingUtilities.invokeAndWait(checkOut::doClick);

		File work = dir.resolve("pump.txt").toFile(), folder = dir.resolve("home/auric/work/admin/pump.txt").toFile();
		for (int i = 0; i < 300 && !work.exists() && !folder.exists(); i++)
			Thread.sleep(100);
		assertTrue("checked out to the work file or the work folder", work.exists() || folder.exists());
	}
}
