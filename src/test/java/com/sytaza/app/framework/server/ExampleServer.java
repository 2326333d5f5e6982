package com.sytaza.app.framework.server;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.stream.Stream;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.LinkType;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineLogin;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.gui.messages.SwingMessagesFactory;
import com.sytaza.app.dms.layers.layer5.gui.search.MainFrame;
import com.sytaza.app.dms.layers.layer5.gui.search.WorkSpace;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.layer5.loader.UiFunctions;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.language.Messages;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/** Test helper: a copy of the example server (server/ without its data) for a test to start. */
public class ExampleServer
{
	/** copies server/ (server.ini, sql/, xml/; not data/) into dir and returns the copy's server.ini */
	public static File copy(File dir) throws IOException
	{
		return copy(dir, 0, 0);
	}

	/** as copy(dir); a port above 0 replaces the ini's "# HTTP_PORT=..." / "# LAN_PORT=..." line by HTTP_PORT=port / LAN_PORT=port */
	public static File copy(File dir, int httpPort, int lanPort) throws IOException
	{
		Path from = new File("server").toPath();
		Path data = from.resolve("data");
		try (Stream<Path> s = Files.walk(from))
		{
			for (Path p : (Iterable<Path>)s::iterator)
			{
				if (p.startsWith(data)) continue;
				Path t = dir.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(t);
				else Files.copy(p, t);
			}
		}
		File ini = new File(dir, "server.ini");
		String text = new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8);
		if (httpPort > 0) text = text.replaceFirst("(?m)^#\\s*HTTP_PORT=.*$", "HTTP_PORT=" + httpPort);
		if (lanPort > 0) text = text.replaceFirst("(?m)^#\\s*LAN_PORT=.*$", "LAN_PORT=" + lanPort);
		Files.write(ini.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return ini;
	}

	/** a port free on this machine now */
	public static int freePort() throws IOException
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/** starts a copy in dir in-process, its file route on a free port, and logs admin in as the Loader does */
	public static Application adminClient(File dir) throws Exception
	{
		int port = freePort();
		return client(copy(dir, port, 0), port, "admin", "admin");
	}

	/** logs the user in on the server of the ini (started in-process), its file route on the HTTP port, as the Loader does */
	public static Application client(File ini, int port, String login, String password) throws Exception
	{
		String url = "file://" + ini.getAbsolutePath();
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("auricserver", url);
		params.put("server", url);
		params.put("fileserver", "http://localhost:" + port + "/fileserver/");
		return new Application(new CommandLineLogin(login, password, url), new UiFunctions(null, null, params), null);
	}

	/** a connection to the database of the copy in dir (its server's H2 file, shared with the server running in-process) */
	public static Connection db(File dir) throws SQLException
	{
		return DriverManager.getConnection("jdbc:h2:" + new File(dir, "data/auric").getAbsolutePath(), "sa", "");
	}

	/** runs the statement on db, the values as its parameters */
	public static void sql(Connection db, String q, Object... v) throws SQLException
	{
		try (PreparedStatement ps = db.prepareStatement(q))
		{
			for (int i = 0; i < v.length; i++)
				ps.setObject(i + 1, v[i]);
			ps.executeUpdate();
		}
	}

	/** the first column of the query's first row on db (null: no row), the values as its parameters */
	public static Object value(Connection db, String q, Object... v) throws SQLException
	{
		try (PreparedStatement ps = db.prepareStatement(q))
		{
			for (int i = 0; i < v.length; i++)
				ps.setObject(i + 1, v[i]);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	/** the answer of the server's page to a GET, or to a POST of the form body, as a browser sends them */
	public static String http(String url, String body) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
		c.setReadTimeout(60000);
		if (body != null)
		{
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream os = c.getOutputStream())
			{
				os.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		Assert.assertEquals(200, c.getResponseCode());
		try (InputStream is = c.getInputStream())
		{
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** a new document described by the file's name, with the file (holding its name), made as the client's New does; its key */
	public static int newDocument(Application app, File f) throws Exception
	{
		Files.write(f.toPath(), f.getName().getBytes(StandardCharsets.UTF_8));
		DocumentData in = new DocumentData();
		in.description = f.getName();
		in.files = new RavaFileGroup();
		in.files.addByName(f.getAbsolutePath());
		OperationArguments opArgs = new OperationArguments();
		opArgs.event = 2;
		opArgs.deleteUserWorkFiles = false;
		return new TriggerLauncher(app).doOperation(app.session, new DocumentData[] { in }, opArgs)[0].docKey;
	}

	/** links child under parent as the client's link event does, with the first relation class the server offers for the pair */
	public static void link(Application app, DocumentData parent, DocumentData child) throws Exception
	{
		LinkType[] lt = app.layer.layer4.getDocumentModule().getPossibleLinkTypes(app.session, parent.classData.getKey(), child.classData.getKey());
		DocumentData in = new DocumentData(parent.docKey);
		in.updatedChilds = new RavaRavaDataData("Added Childs");
		RavaRavaDataData row = new RavaRavaDataData("row 0");
		row.add(new RavaStringData("DocKey", "" + child.docKey));
		row.addLinkData(new RavaIntegerData("ClassKey", lt[0].getKey()));
		in.updatedChilds.add(row);
		OperationArguments opArgs = new OperationArguments();
		opArgs.event = DMSConstants.EVENT_LINK;
		new TriggerLauncher(app).doOperation(app.session, new DocumentData[] { in }, opArgs);
	}

	/** a test class's rule: admin logged in on its own copy (adminClient), user.home in the class's temporary folder and set back after it */
	public static class AdminClient extends ExternalResource
	{
		public final TemporaryFolder tmp = new TemporaryFolder();
		public File server;
		public Application app;
		private String home;

		protected void before() throws Throwable
		{
			tmp.create();
			home = System.getProperty("user.home");
			System.setProperty("user.home", tmp.newFolder("home").getPath());
			server = tmp.newFolder("server");
			app = adminClient(server);
		}

		protected void after()
		{
			System.setProperty("user.home", home);
			tmp.delete();
		}

		/** newDocument with a new file of this name in the temporary folder */
		public int newDocument(String name) throws Exception
		{
			return ExampleServer.newDocument(app, tmp.newFile(name));
		}
	}

	/** driving the search client's main window as a user does: mouse clicks, typing into criteria fields */
	public static class Gui
	{
		/** the main window, made as DefaultSearch makes it */
		public static MainFrame mainFrame(Application app) throws Exception
		{
			app.messages = new MessagesController(app, new SwingMessagesFactory(app));
			new java.io.File(app.getSessionInformation().workDir).mkdirs(); // else checkConfiguration asks
			new java.io.File(app.getSessionInformation().tmpDir).mkdirs();
			app.checkConfiguration();
			try
			{
				// the bundles of all languages, which the criteria panels read, loaded now: each load notifies the
				// listeners on a thread of its own, which would redraw the frame beside the event thread
				Messages.getAll("SeaCri_DocID");
			}
			catch (Exception e)
			{
			}
			quiet();
			return new MainFrame(app, false, null, null);
		}

		/** waits for the threads of Messages.notifyLanguageChange, which redraw the criteria panels outside the event thread */
		public static void quiet() throws InterruptedException
		{
			for (boolean busy = true; busy;)
			{
				Thread.sleep(300);
				busy = false;
				for (Thread t : Thread.getAllStackTraces().keySet())
					for (StackTraceElement e : t.getStackTrace())
						if (e.getClassName().startsWith(Messages.class.getName() + "$"))
						{
							t.join(30000);
							busy = true;
						}
			}
		}

		/** the first showing component under c of class k whose name or text is s (null: any) */
		public static <T extends Component> T find(Container c, Class<T> k, String s)
		{
			for (Component x : c.getComponents())
			{
				if (k.isInstance(x) && x.isShowing() && (s == null || s.equalsIgnoreCase(x.getName()) || x instanceof AbstractButton && s.equals(((AbstractButton)x).getText())))
					return k.cast(x);
				if (x instanceof Container && find((Container)x, k, s) != null)
					return find((Container)x, k, s);
			}
			return null;
		}

		/** waits (up to a minute) for a showing component in any window */
		public static <T extends Component> T await(Class<T> k, String s) throws Exception
		{
			for (int i = 0; i < 600; i++, Thread.sleep(100))
				for (Window w : Window.getWindows())
				{
					T t = w.isShowing() ? find(w, k, s) : null;
					if (t != null)
						return t;
				}
			throw new AssertionError("not shown: " + s);
		}

		/** the main window */
		public static Window window(MainFrame mf)
		{
			return SwingUtilities.getWindowAncestor(mf.getWorkSpace(mf.getActiveWorkspaceName()));
		}

		/** in the main window's workspace the user types the description into the criteria, searches and, once the search has ended, clicks the first row found */
		public static void selectFound(MainFrame mf, String description) throws Exception
		{
			quiet();
			WorkSpace ws = mf.getWorkSpace(mf.getActiveWorkspaceName());
			type(ws, Messages.get("SeaCri_DocDescr"), description);
			click(find(ws, AbstractButton.class, "SeaBtn_Search"));
			// rows arriving after the click would clear its selection: the search is let end first
			Thread.sleep(200);
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getClass().getName().endsWith("SearchController$ReaderThread"))
					t.join(60000);
			JTable table = null;
			for (int i = 0; i < 300 && (table == null || table.getRowCount() == 0); i++, Thread.sleep(100))
				table = find(ws, JTable.class, null);
			click(table, 5, table.getCellRect(0, 0, true).y + 2);
		}

		/** a result table outside a main window, as WorkSpace.initTreeTableWrapper makes it: the header table in its own viewport, no active workspace */
		public static TreeTableWrapper resultTable(Application app)
		{
			TreeTableWrapper w = new TreeTableWrapper(app)
			{
				@Override
				public WorkSpace getActiveWorkspace()
				{
					return null;
				}
			};
			JViewport jv = new JViewport();
			jv.setView(w.getHeaderTableComponent());
			w.initJVSizeListener(jv);
			new JScrollPane(w.getTableComponent()).setRowHeader(jv);
			return w;
		}

		/** a mouse click in the middle of c, as the user gives it */
		public static void click(JComponent c) throws Exception
		{
			click(c, -1, -1);
		}

		/** a mouse click on c at x, y (-1: the middle), as the user gives it */
		public static void click(JComponent c, int px, int py) throws Exception
		{
			SwingUtilities.invokeAndWait(() ->
			{
				int x = px < 0 ? c.getWidth() / 2 : px, y = py < 0 ? c.getHeight() / 2 : py;
				long t = System.currentTimeMillis();
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_ENTERED, t, 0, x, y, 0, false, MouseEvent.NOBUTTON));
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, t, 0, x, y, 0, false, MouseEvent.NOBUTTON));
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
			});
		}

		/** types text into the criteria field labelled label, under c */
		public static void type(Container c, String label, String text) throws Exception
		{
			// typed again while a language change redraws the panel and drops what was typed
			for (int n = 0; n < 10 && !text.equals(text(c, label)); n++)
			{
				final JTextField[] f = new JTextField[1];
				for (int i = 0; i < 300 && f[0] == null; i++, Thread.sleep(100))
					SwingUtilities.invokeAndWait(() -> f[0] = field(c, label));
				Assert.assertNotNull(label, f[0]);
				SwingUtilities.invokeAndWait(() ->
				{
					f[0].requestFocusInWindow();
					f[0].setText("");
					for (char ch : text.toCharArray())
						f[0].replaceSelection("" + ch);
				});
				quiet();
			}
		}

		/** the text shown in the criteria field labelled label, under c */
		public static String text(Container c, String label) throws Exception
		{
			final String[] s = new String[1];
			SwingUtilities.invokeAndWait(() -> s[0] = field(c, label) == null ? null : field(c, label).getText());
			return s[0];
		}

		/** whether k is a criteria label: a row's label panel holding a label reading text */
		private static boolean labelled(Component k, String text)
		{
			if (k instanceof Container)
				for (Component x : ((Container)k).getComponents())
					if (x instanceof JLabel && text.equals(("" + ((JLabel)x).getText()).replaceAll("<[^>]*>", "")))
						return true;
			return false;
		}

		/** the text field in the row of the label reading label (the criteria panel: label, editor) */
		private static JTextField field(Container c, String label)
		{
			Component[] k = c.getComponents();
			for (int i = 0; i + 1 < k.length; i++)
				if (k[i].isShowing() && labelled(k[i], label) && k[i + 1] instanceof Container)
					return k[i + 1] instanceof JTextField ? (JTextField)k[i + 1] : find((Container)k[i + 1], JTextField.class, null);
			for (Component x : k)
				if (x instanceof Container && field((Container)x, label) != null)
					return field((Container)x, label);
			return null;
		}
	}
}
