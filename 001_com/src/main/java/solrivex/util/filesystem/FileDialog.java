/*
 * Manual test: opens a frame and an AWT file dialog, then prints the chosen directory and file
 * name.
 */
package solrivex.util.filesystem;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JFrame;

public class FileDialog 
{
	public static void main(String args[])
	{
		JFrame f = new JFrame("File dialog test");
		f.setVisible(true);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		java.awt.FileDialog fd = new java.awt.FileDialog(f, "valihte vilu");
		fd.setFilenameFilter(new MyFilter());
		fd.setVisible(true);
		System.out.println("Selected "+fd.getDirectory()+" file "+fd.getFile());
	}
	
	private static class MyFilter implements FilenameFilter
	{
		@Override
		public boolean accept(File dir, String name)
		{
			// Tests the containing directory, not the named entry, so every name listed in a
			// directory passes.
			return dir.isDirectory();
		}
	}
}
