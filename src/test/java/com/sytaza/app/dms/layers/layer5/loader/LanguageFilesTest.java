package com.sytaza.app.dms.layers.layer5.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sytaza.util.language.Messages;

import java.io.File;

import org.junit.Test;

/** B7: the shipped language files load from lang_url and give the Options screen its language. */
public class LanguageFilesTest
{
	@Test
	public void englishLoadsFromLangUrl() throws Exception
	{
		Messages.initMessages(new File("001_com/src/main/resources/lang/").toURI().toURL());

		assertArrayEquals(new String[] {"en"}, Messages.getLanguages());
		assertEquals("English", Messages.getLanguageDescr("en"));
		assertEquals("en", Messages.getLanguage());
		assertEquals("Browse", Messages.get("GuiBtn_Browse"));
	}
}
