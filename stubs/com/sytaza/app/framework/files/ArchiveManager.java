/* Stand-in: host archive manager module; it writes incoming files under its directory
 * (ini ARCHIVE_DIR, default java.io.tmpdir/auric-archive). */
package com.sytaza.app.framework.files;

import com.sytaza.app.dms.layers.interlayer.OutputStreamAdapter2;
import com.sytaza.app.framework.server.ModuleTools;
import com.sytaza.app.framework.server.SolrivexModule;
import com.sytaza.util.filesystem.RavaFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ArchiveManager extends SolrivexModule
{
	private final File dir;

	public ArchiveManager(ModuleTools mt)
	{
		this.mt = mt;
		this.dir = new File(mt.getString("ARCHIVE_DIR", new File(System.getProperty("java.io.tmpdir"), "auric-archive").getPath()));
	}

	public ArchiveManager(File dir)
	{
		this.dir = dir;
	}

	public File getDirectory()
	{
		return dir;
	}

	/** opens name (relative to the archive directory) for writing size bytes */
	public OutputStream putFile(String name, long size, boolean cache, OutputStreamAdapter2 osa) throws IOException
	{
		File f = new File(dir, name);
		if (f.getParentFile() != null) f.getParentFile().mkdirs();
		return new FileOutputStream(f);
	}

	public void follow(Object stream)
	{
	}

	public void unfollow(Object stream)
	{
	}

	/** a finished file; the stand-in keeps no copies, so nothing is left to do */
	public void stop(RavaFile rf)
	{
	}
}
