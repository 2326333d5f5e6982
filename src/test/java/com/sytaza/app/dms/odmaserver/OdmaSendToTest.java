package com.sytaza.app.dms.odmaserver;

import static org.junit.Assert.assertEquals;

import com.sytaza.app.dms.layers.layer5.clui.OdmaSendTo;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;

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
}
