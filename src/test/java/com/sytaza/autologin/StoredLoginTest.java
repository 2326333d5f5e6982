package com.sytaza.autologin;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/** B12: a stored login is written by SessionStorageHandler and read back by LocalStorage. */
public class StoredLoginTest
{
	private String home = System.getProperty("user.home");

	@After
	public void restore()
	{
		System.setProperty("user.home", home);
	}

	@Test
	public void storedSessionReadsBackOnThisMachine() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		SessionStorageHandler.writeFullSessionInfoToLocalStorage("sid", "alice", "secret1", "user", "default", true, "http://localhost:19100/auric/server", "pair-1");

		LocalStorage ls = (LocalStorage) SessionStorageHandler.getInstance("http://localhost:19100/auric/server");
		ls.isPropertyFileValid();
		assertEquals("secret1", ls.getProperty(LocalStorage.PASSWORD));
		assertEquals("user", ls.getProperty(LocalStorage.ROLE));
		assertEquals("pair-1", ls.getProperty(LocalStorage.PAIR_KEY));
		assertEquals("true", ls.getProperty(LocalStorage.BOM));
	}
}
