package com.sytaza.app.dms.odmaserver;

import static com.sytaza.app.framework.server.ExampleServer.Gui.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.clui.OdmaSendTo;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.util.RFMessages;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * OdmaSendTo against a listener that reads and answers with the ODMA listener's own wire class, as
 * ODMAAction.newDoc does: NEW_DOC must carry the file path, SAVE_AS the id and revision answered
 * and the file's suffix (none for a name without a dot).
 */
public class OdmaSendToTest {

	@Test
	public void sendsPathThenSaveAsForAnsweredDocument() throws Exception {
		final ServerSocket ss;
		try {
			ss = new ServerSocket(9234, 1, InetAddress.getByName("127.0.0.1"));
		} catch (java.io.IOException e) {
			Assume.assumeNoException(e);
			return;
		}
		final List<AuricODMACommunicationData> got = new ArrayList<AuricODMACommunicationData>();
		Thread t = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < 2; i++) {
						Socket s = ss.accept();
						AuricODMACommunicationData in = new AuricODMACommunicationData();
						in.read(s.getInputStream());
						got.add(in);
						AuricODMACommunicationData out = new AuricODMACommunicationData();
						out.docID = "null";
						out.revision = "0";
						out.status = 1;
						out.write(s.getOutputStream());
						s.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
		File f = new File(Files.createTempDirectory("odma").toFile(), "README");
		try {
			OdmaSendTo.main(new String[] { f.getAbsolutePath() });
			t.join(5000);
		} finally {
			ss.close();
			f.getParentFile().delete();
		}
		assertEquals(2, got.size());
		assertEquals(8, got.get(0).action);
		assertEquals(f.getAbsolutePath(), got.get(0).data);
		assertEquals(6, got.get(1).action);
		assertEquals("null", got.get(1).docID);
		assertEquals("0", got.get(1).revision);
		assertEquals("", got.get(1).data);
	}

	/** a thread of the client's ODMAListener waits in accept */
	private static boolean odmaListening() {
		for (StackTraceElement[] st : Thread.getAllStackTraces().values()) {
			boolean listener = false, accepting = false;
			for (StackTraceElement e : st) {
				listener |= e.getClassName().equals(ODMAListener.class.getName());
				accepting |= e.getMethodName().equals("accept");
			}
			if (listener && accepting)
				return true;
		}
		return false;
	}

	/** ODMA "Create" in the new-document window that OdmaSendTo opens in the running client, no type chosen: refused with 43041. */
	@Test(timeout = 120000)
	public void createWithoutTypeIsRefused() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		TemporaryFolder tmp = new TemporaryFolder();
		tmp.create();
		String home = System.getProperty("user.home");
		try {
			System.setProperty("user.home", tmp.newFolder("home").getPath());
			int port = ExampleServer.freePort();
			File ini = ExampleServer.copy(tmp.newFolder("server"), port, 0);
			// the client's ODMA listener (on its default port, the one OdmaSendTo sends to)
			Files.write(new File(ini.getParentFile(), "sql/schema.sql").toPath(),
					"\nINSERT INTO ClntData (ClntKey, DataName, DataValue) VALUES (1, 'OdmaEnabled', 'true');\n".getBytes("UTF-8"), StandardOpenOption.APPEND);
			Application app = ExampleServer.client(ini, port, "admin", "admin");
			new File(app.getSessionInformation().workDir).mkdirs(); // else the client asks
			new File(app.getSessionInformation().tmpDir).mkdirs();
			app.load("search");
			File f = tmp.newFile("odma.txt");
			Files.write(f.toPath(), "odma".getBytes("UTF-8"));
			// the client's listener is started on a thread of its own: OdmaSendTo sends once it waits for connections
			for (int i = 0; i < 600 && !odmaListening(); i++)
				Thread.sleep(100);
			new Thread(() -> OdmaSendTo.main(new String[] { f.getAbsolutePath() })).start();
			AbstractButton create = await(AbstractButton.class, "DocDat_OK_" + DMSConstants.getEvent(2));
			SwingUtilities.invokeAndWait(create::doClick);
			JLabel shown = await(JLabel.class, "GuiDlg_MessageLabel");
			assertTrue(shown.getText(), shown.getText().contains(RFMessages.getMessage(43041)));
		} finally {
			System.setProperty("user.home", home);
			tmp.delete();
		}
	}
}
