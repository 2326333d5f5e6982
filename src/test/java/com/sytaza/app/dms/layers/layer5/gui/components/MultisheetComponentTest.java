/*
 * Builds a MultisheetComponent on a two-file group and checks the listed paths, the primary file,
 * how setFile swaps the list for one absolute path, and how setIncluded(false) empties the list
 * and drops the group.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sytaza.util.filesystem.RavaFileGroup;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/** The file tab of the document card gives the document its files, primary first. */
public class MultisheetComponentTest
{
	@Test
	public void listsTheGroupsFilesAndDropsThemWhenNotIncluded()
	{
		RavaFileGroup group = new RavaFileGroup();
		group.addByName("/tmp/a.txt");
		group.addByName("/tmp/b.pdf");
		MultisheetComponent mc = new MultisheetComponent(null, group, null);

		assertEquals(Arrays.asList("/tmp/a.txt", "/tmp/b.pdf"), mc.getFilelistFiles());
		assertEquals("/tmp/a.txt", mc.getFiles().getPrimaryFilename());

		mc.setFile(new File("/tmp/c.doc"));
		// setFile lists the file by its absolute path, so the expected value is built the same way
		// and holds on any platform's path form.
		assertEquals(Arrays.asList(new File("/tmp/c.doc").getAbsolutePath()), mc.getFilelistFiles());

		mc.setIncluded(false);
		assertEquals(0, mc.getFilelistFiles().size());
		assertNull(mc.getFiles());
	}
}
