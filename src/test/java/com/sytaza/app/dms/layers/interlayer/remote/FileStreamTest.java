package com.sytaza.app.dms.layers.interlayer.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sytaza.app.dms.layers.interlayer.StreamHandle;
import com.sytaza.app.fileserver.client.FileManager;
import com.sytaza.app.framework.server.WebHost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.Adler32;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job A4: a file goes up through FileManager to the server's file route and comes back unchanged. */
public class FileStreamTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private WebHost web;
	private String url;

	@Before
	public void start() throws Exception
	{
		int port;
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		web = new WebHost(port);
		web.addServlet("/fileserver/*", new RemoteStreamModule.FileServlet());
		web.start();
		url = "http://localhost:" + port + "/fileserver/";
	}

	@After
	public void stop()
	{
		web.stop();
	}

	@Test
	public void fileComesBackUnchanged() throws Exception
	{
		byte[] data = new byte[300000];
		new Random(5).nextBytes(data);
		File archived = new File(tmp.getRoot(), "archive/12/a.bin");

		StreamHandle up = RemoteStreamModule.open(archived, true, null);
		String sum = new FileManager(url).upload(up, new ByteArrayInputStream(data), 1, data.length);
		Adler32 a = new Adler32();
		a.update(data);
		assertEquals("" + a.getValue(), sum);
		assertArrayEquals(data, Files.readAllBytes(archived.toPath()));

		StreamHandle down = RemoteStreamModule.open(archived, false, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new FileManager(url).download(down, out);
		assertArrayEquals(data, out.toByteArray());
	}
}
