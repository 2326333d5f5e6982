package com.sytaza.app.dms.layers.layer5.control.files;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.interlayer.ClientCallback;
import com.sytaza.app.dms.layers.interlayer.ClientResult;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionParameters;
import com.sytaza.util.RavaRavaDataData;

import java.io.File;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Job "folder manager callback": another client of the same user (the server's web application,
 * as FolderManagerCall does) sends call code 9 through LogModule.callMe to the folder manager that
 * Loader2 loads, and gets the listing of its work folder back.
 */
public class FolderManagerCallbackTest
{
	@ClassRule
	public static ExampleServer.AdminClient client = new ExampleServer.AdminClient();

	@Test
	public void listFilesCallbackIsAnswered() throws Exception
	{
		Application app = client.app;
		new File(app.getSessionInformation().workDir).mkdirs(); // else checkConfiguration asks
		new File(app.getSessionInformation().tmpDir).mkdirs();
		Files.write(new File(app.getSessionInformation().workDir, "pump.txt").toPath(), "pump".getBytes());
		app.load("folder_manager");

		SessionParameters sp = new SessionParameters();
		sp.loginName = "admin";
		sp.pw = "admin".toCharArray();
		SessionHandle web = LocalLayer5.layer4.openNewSession(sp);
		ClientResult cr = null;
		for (int i = 0; i < 100; i++, Thread.sleep(100))
		{
			try
			{
				cr = LocalLayer5.layer4.getLogModule().callMe(web, SessionParameters.CLIENT_FOLDER_MANGER, new ClientCallback(ClientCallback.CALL_LIST_FILES), true);
				break;
			}
			catch (Exception e)
			{
				// the folder manager has not asked for its first callback yet
			}
		}
		assertNotNull(cr);
		assertTrue(((RavaRavaDataData)cr.getReturnValue()).dump().contains("pump.txt"));
	}
}
