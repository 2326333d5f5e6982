package com.sytaza.util.java;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Follows the "import com.sytaza." statements of Java source files 
 * and lists the class files that belong to them.
 */
public class DependencyResolver implements FileFilter
{
	/**
	 * Static and shared by all command line arguments, so a file reached from several start files
	 * is listed only once per run.
	 */
	static Vector readFiles;
	static FileFilter fileFilter;

	static
	{
		readFiles = new Vector();
		fileFilter = new DependencyResolver();
	}

	/**
	 * For each Java source file named on the command line, prints the 
	 * class file names (including inner class patterns) of that file and 
	 * of all files it imports from com.sytaza, recursively.
	 * @param args: the Java source file names to start from
	 */
	public static void main(String[] args)
	{
		for (int i = 0; i < args.length; i++)
		{
			try
			{
				Vector v = getImportedFileNames(args[i]);
				for (int j = 0; j < v.size(); j++)
					printClassFileNames((String) v.get(j));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * This function recursively finds the file names of the 
	 * files that the given file imports from com.sytaza.  
	 * A name containing "*" stands for all Java files in its directory.  
	 * Files already read are skipped.
	 * @param fileName: the file we're using as a starting point
	 * @return the file itself and all files it imports
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	static Vector getImportedFileNames(String fileName)
	throws FileNotFoundException, IOException
	{
		Vector v = new Vector();
		if (fileName.indexOf('*') >= 0)
		{
			// Every .java file beside the starred name is resolved. listFiles returns null if the
			// directory can't be listed, which the loop guards against.
			File[] fs = (new File(fileName)).getParentFile().listFiles(fileFilter);
			for (int i = 0; fs != null && i < fs.length; i++)
				v.addAll(getImportedFileNames(fs[i].getCanonicalPath()));
			return v;
		}
		// Cutting the path to start at com/sytaza/ lets absolute and relative names of one file
		// match in readFiles. The file is then opened relative to the working directory.
		if (fileName.indexOf("com/sytaza/") >= 0)
			fileName = fileName.substring(fileName.indexOf("com/sytaza/"));
		if (readFiles.contains(fileName))
			return v;	// already found
		readFiles.add(fileName);
		// add our file name to the list:
		v.add(fileName);
		// now read the file for imports:
		BufferedReader br = new BufferedReader(new FileReader(fileName));
		try
		{
		String line;
		while ((line = br.readLine()) != null)
		{
			if (line.trim().startsWith("import com.sytaza."))
			{
				// we have an import statement (or it's a comment, but who 
				// cares?).  Find the refered-to file:
				String importedFileName = line.substring(7, line.indexOf(';'));
				// For example, "import com.sytaza.util.X;" gives "com.sytaza.util.X", which
				// becomes "com/sytaza/util/X.java".
				importedFileName = importedFileName.replace('.', '/') + ".java";

				// merge getImportedFileNames into v:
				v.addAll(getImportedFileNames(importedFileName));
			}
		}
		}
		finally
		{
			br.close();
		}
		return v;
	}

	static void printClassFileNames(String fileName)
	{
		// Drops the five characters of ".java": "a/B.java" prints "a/B.class" and "a/B$*.class".
		String baseFileName = fileName.substring(0, fileName.length() - 5);
		System.out.println(baseFileName + ".class");
		System.out.println(baseFileName + "$*.class");
	}

	/**
	 * FileFilter interface only.  Do not call directly
	 */
	@Override
	public boolean accept(File pathname)
	{
		return pathname.isFile() && pathname.getName().endsWith(".java");
	}
}
