/*
 * Writes a two-user dump in ISO-8859-1, then reads it back with UserLoader one user at a time. It
 * checks quoted names, booleans, group lists and where the reader ends.
 */
package com.sytaza.app.dms.layers.layer5.admin.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** UserLoader reads a users dump file (as the admin tool's UserDump writes it) back. */
public class UserLoaderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsDumpWithQuotedNamesAndEndsAtFullLength() throws Exception
	{
		File f = tmp.newFile("users.txt");
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "iso-8859-1");
		// In the file, the full name holds backslash-escaped quotes, which the loader must turn
		// back into plain quotes; the Groups block before Users is not returned as a user.
		w.write("// Total of 2 users\nGroups={ GroupName=\"g\"; };\nUsers={\n"
			+ "  /* 1: */ LoginName=\"jdoe\",FullName=\"John \\\"JD\\\" Doe\",Editor=true,UILocked=false,Enabled=true,BOM=false,Groups={\"Users\",\"Admin\"};\n"
			+ "  /* 2: */ LoginName=\"x\",Enabled=false;\n};\n");
		w.close();
		UserLoader ld = new UserLoader(f);
		assertTrue(ld.nextUser());
		assertEquals("jdoe", ld.get("LoginName"));
		assertEquals("John \"JD\" Doe", ld.get("FullName"));
		assertEquals(Boolean.TRUE, ld.get("Editor"));
		// A braced list of quoted names comes back as a Vector, here with two entries.
		Vector groups = (Vector)ld.get("Groups");
		assertEquals(2, groups.size());
		assertTrue(ld.nextUser());
		assertEquals(Boolean.FALSE, ld.get("Enabled"));
		// The third call returns false because only two users follow "Users={".
		assertFalse(ld.nextUser());
		// at the end of the file the position is the file's length, not one more
		assertEquals(ld.getLength(), ld.getPosition());
	}
}
