/*
 * Splits a text file into files named out_100000, out_100001 and so on, each holding a little more
 * than the given number of lines. A new file is begun only where the line's prefix differs from
 * the previous line's, so runs of lines sharing a prefix stay in one file. The input's first line
 * is repeated at the top of every later file.
 */
package com.sytaza.util.text;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintWriter;

public class FileSplit
{
	public static void main(String[] args)
	{
		try
		{
			System.out.println("split in_file [lines_in_file_10000 [prefix_len_10] ]"+
								"");
			
			File f = new File(args[0]);
			LineNumberReader lnr = new LineNumberReader(new FileReader(f));
			String line = "joopajjoojoo";
			int lines = 10 * 1000;
			int prefixLen = 10;
			try
			{
				if(args.length > 1)
					lines = Integer.parseInt(args[1]);
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
			try
			{
				if(args.length > 2)
					prefixLen = Math.max(1, Integer.parseInt(args[2]));
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
	
			int fileCounter = 100 * 1000;
			int fileRow = 0;
			PrintWriter of = new PrintWriter(new FileWriter(new File("out_"+fileCounter)));
			String lastPrefix = line.substring(Math.min(prefixLen, line.length()));
			boolean first = true;
			String firstLine = "";
			
			while( line != null)
			{
				line = lnr.readLine();
				if(first)
				{
					first = false;
					firstLine = line;
				}
				if( line == null )
					break;
				int length = prefixLen;
				if( line.length() < prefixLen )
					length  = line.length();
				// The prefix is the first length-1 characters; with prefixLen 10, "ABCDEFGHIJKL"
				// gives "ABCDEFGHI".
				String prefix = line.substring(0,Math.max(length-1, 0));
				// split only where the prefix changes, repeating the header line in each file
				if( fileRow > lines && ! prefix.equals(lastPrefix) )
				{
					fileRow = 0;
					fileCounter++;
					of.close();
					of = new PrintWriter(new FileWriter(new File("out_"+fileCounter)));
					of.println(firstLine);
				}
				fileRow++;
				of.println(line);
				lastPrefix = prefix;
			}
			of.close();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

}
