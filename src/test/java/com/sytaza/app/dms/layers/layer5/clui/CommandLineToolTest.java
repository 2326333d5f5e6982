/*
 * Checks CommandLineTool's argument handling without a server: an unknown tool or no arguments
 * exits with 2, and too few arguments for a known tool exits with 3.
 */
package com.sytaza.app.dms.layers.layer5.clui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class CommandLineToolTest {

	@Test
	public void unknownToolAndMissingArguments() {
		assertEquals(2, CommandLineTool.tool(new String[] { "nosuchtool" }));
		assertEquals(2, CommandLineTool.tool(new String[0]));
		assertEquals(3, CommandLineTool.tool(new String[] { "new", "file:///x.ini", "in.txt" }));
		assertEquals(3, CommandLineTool.tool(new String[] { "webimport", "file:///x.ini", "in.txt", "e.txt", "o.txt" }));
	}

	@Test
	public void successFileNameIsNoOption() {
		ImportTool tool = new ImportTool();
		// The success-file position holds "update_ok.txt", which starts like the update option but
		// must be kept as the file name.
		tool.checkArgs(new String[] { "import", "file:///x.ini", "in.txt", "err.txt", "update_ok.txt" });
		assertFalse(tool.opArgs.useOldValues);
		assertEquals("update_ok.txt", tool.successFile);
	}
}
