/*
 * Command-line loader that fills database tables from text files of space-separated records, one
 * table per file. main reads options and a JDBC URL, collects the files, then reads each file
 * twice: first to find the properties block between two '.' lines (target table, number format,
 * date format), then from the top to turn each record before the first '.' line into an INSERT.
 * The table's column list from JDBC metadata fixes which field goes to which column, and
 * getParameter cuts out and converts that field using the static date and decimal settings stored
 * by the header pass. MyBufferedReader joins physical lines so that a quoted field may span
 * several lines. Any failure during the insert pass rolls back when transactions are on and ends
 * the program.
 */
package com.sytaza.util.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

public class DBLoad
{
	/**
	 * NONE means the header never set the value, and INVALID means it set one that could not be
	 * parsed; main rejects the file in both cases before any insert.
	 */
	private static final int		DATEFMT_INVALID				= -1;
	private static final int		DATEFMT_NONE				= 0;
	private static final int		DATEFMT_DMY					= 1;
	private static final int		DATEFMT_MDY					= 2;
	private static final char		DECSEP_INVALID				= ' ';
	private static final char		DECSEP_NONE					= '\0';
	private static final char		DECSEP_DOT					= '.';
	private static final char		DECSEP_COMMA				= ',';
	/**
	 * Static state written by the header pass in main and read by getParameter; it is not reset
	 * between files, so a file whose header omits a key keeps the value from the file before it.
	 */
	private static String			table						= null;					// table name
	private static int				datefmt						= DATEFMT_NONE;		// date format
	/**
	 * Pivot for two-digit years: a year d3+1900 below this value is moved up a century, so with
	 * 1950 the year 49 becomes 2049 and 87 stays 1987.
	 */
	private static int				dateoffs					= 1950;				// date offset
	private static char				decsep						= DECSEP_NONE;		// decimal separator
	/**
	 * Both passes over a file read through this class, so record boundaries are the same in the
	 * header pass and the data pass.
	 */
	private static class MyBufferedReader
	extends BufferedReader
	{
		public MyBufferedReader(Reader aReader)
		{
			super(aReader);
		}
		// joins physical lines while a double-quoted field is still open
		public String readLine()
		throws IOException
		{
			String line = super.readLine();
			// An empty line is returned at once without joining. For example, `1 "ab` has one
			// quote, so the next line `cd"` is appended to give `1 "ab\ncd"`, whose two quotes
			// stop the loop; at end of file the unbalanced text is returned as it is.
			if(line!=null && line.length()>0)
			{
				String next;
				while(countDoubleQuotes(line)%2!=0 && (next = super.readLine())!=null)
				{
					line += "\n" + next;
				}
			}
			return line;
		}
		private int countDoubleQuotes(final String str)
		{
			int count = 0;
			for(int i = 0; i<str.length(); i++)
				if(str.charAt(i)=='"')
					count++;
			return count;
		}
	}
	/**
	 * One row of DatabaseMetaData.getColumns: the column name, its java.sql.Types code and its
	 * database type name; the type code picks the conversion in getParameter.
	 */
	private static class Column
	{
		private String columnName;
		private int dataType;
		private String typeName;
		public Column(final ResultSet resultset)
		throws SQLException
		{
			columnName = resultset.getString("COLUMN_NAME");
			dataType = resultset.getInt("DATA_TYPE");
			typeName = resultset.getString("TYPE_NAME");
		}
		public String getColumnName()
		{
			return columnName;
		}
		public int getDataType()
		{
			return dataType;
		}
		public String getTypeName()
		{
			return typeName;
		}
	}
	public static void main(String[] args)
	{
		// variables
		java.sql.Connection conn = null;			// database connection
		Statement stmt = null;						// SQL statement
		String user = null;							// database user
		String password = null;						// database password
		String schema = null;						// database schema
		MyBufferedReader in = null;					// for reading from the file
		boolean debug = false;						// enable debug mode
		boolean update = true;						// commit data to database or not
		boolean showcols = false;					// display individual column data read
		boolean transactions = true;				// enable database transactions
		boolean cleartables = true;					// clear tables before insertion
		// arg is shared by option parsing and file collection: parsing stops right after the
		// database URL, leaving arg on the first file argument.
		int arg = 0;
		// parse command line
		for(arg = 0; arg<args.length; arg++)
			if(args[arg].equals("-debug"))
			{
				System.err.println("DBLoad: debug mode on");
				debug = true;
			}
			else if(debug && args[arg].equals("-showcols"))
			{
				// -showcols is recognised only when -debug came earlier on the command line;
				// otherwise it reaches the connection branch and is taken as the URL.
				System.err.println("DBLoad: showcols mode on");
				showcols = true;
			}
			else if(args[arg].equals("-test"))
			{
				System.err.println("DBLoad: test mode on");
				update = false;
			}
			else if(args[arg].equals("-notransactions"))
			{
				System.err.println("DBLoad: transactions off");
				transactions = false;
			}
			else if(args[arg].equals("-dontcleartables"))
			{
				System.err.println("DBLoad: cleartables off");
				cleartables = false;
			}
			else if(args[arg].equals("-login"))
			{
				// Must come before the database argument; the credentials are used for that one
				// connection and cleared after it succeeds.
				user = args[++arg];
				password = args[++arg];
			}
			else if(args[arg].equals("-schema"))
			{
				schema = args[++arg];
			}
			else if(args[arg].equals("-driver"))
			{
				try
				{
					// Loading the class lets a JDBC driver register itself with DriverManager,
					// which getConnection consults below.
					Class cl = Class.forName(args[++arg]);
					System.out.println("Loaded driver " + args[arg]);
					if(debug)
						try
						{
							Driver dr = (Driver) cl.newInstance();
							System.out.println("- Driver version: " + dr.getMajorVersion() + "." + dr.getMinorVersion() + (dr.jdbcCompliant() ? " (JDBC compliant)" : " (non-JDBC compliant)"));
						}
						catch(Exception e)
						{
						}
				}
				catch(ClassNotFoundException e)
				{
					System.err.println("DBLoad: could not find class " + args[arg] + ": " + e);
					if(debug)
						e.printStackTrace();
					System.exit(1);
				}
			}
			else if(conn==null)
			{
				// The first argument that is not an option is taken as the JDBC URL; after
				// connecting, arg moves past it and the loop breaks.
				try
				{
					if(user==null)
						conn = DriverManager.getConnection(args[arg]);
					else
					{
						conn = DriverManager.getConnection(args[arg], user, password);
						user = null;
						password = null;
					}
					System.out.println("Connected to database " + args[arg]);
					if(debug)
						try
						{
							DatabaseMetaData md = conn.getMetaData();
							System.out.println("- Database: " + md.getDatabaseProductName() + " " + md.getDatabaseProductVersion());
							System.out.println("- Driver: " + md.getDriverName() + " " + md.getDriverVersion());
						}
						catch(Exception e)
						{
						}
					stmt = conn.createStatement();
					// A -schema given before the URL is applied right after connecting.
					if(schema!=null)
					{
						System.out.println("Setting database schema to " + schema);
						stmt.executeUpdate("SET SCHEMA '" + schema + "'");
						schema = null;
					}
				}
				catch(SQLException e)
				{
					System.err.println("DBLoad: could not connect to database " + args[arg] + ": " + e);
					if(debug)
						e.printStackTrace();
					System.exit(1);
				}
				arg++;
				break;
			}
		// check command line
		if(conn==null || stmt==null || arg>=args.length)
		{
			// Reached when no URL was given, or when the URL was the last argument so no file
			// remains.
			System.err.println("Syntax: DBLoad [-driver <driver> ...] <database> <file-or-directory> ...");
			System.exit(1);
		}
		// fill the vector with all the files to be processed
		Vector files = new Vector();
		// Directories add their regular files one level deep; paths that name neither a file nor a
		// directory are skipped without a message.
		for(; arg<args.length; arg++)
		{
			File file = new File(args[arg]);
			if(file.isDirectory())
			{
				// append all files in the directory (ignoring sub-directories)
				File[] contents = file.listFiles();
				for(int i = 0; i<contents.length; i++)
					if(contents[i].isFile())
						files.add(contents[i]);
			}
			else if(file.isFile())
			{
				// append individual file
				files.add(file);
			}
		}
		// process all files
		for(int i = 0; i<files.size(); i++)
		{
			File file = (File) files.elementAt(i);
			// open file
			try
			{
				in = new MyBufferedReader(new FileReader(file));
			}
			catch(IOException e)
			{
				System.err.println("DBLoad: unable to open file " + file + ": " + e);
				if(debug)
					e.printStackTrace();
				continue;
			}
			// extract the table name and all the other format info
			try
			{
				// First pass: lines up to and including the first '.' line are skipped, then
				// var=value lines are read up to the next '.' line.
				String line;
				// find header
				do
				{
					line = in.readLine();
				}
				while(line!=null && !line.equals("."));
				// read properties
				while((line = in.readLine())!=null && !line.equals("."))
				{
					// parse line in the format var=value
					StringTokenizer tok = new StringTokenizer(line, "=");
					// Only the text between the first and second '=' of a line becomes the value.
					String var = tok.hasMoreTokens() ? tok.nextToken() : null;
					String val = tok.hasMoreTokens() ? tok.nextToken() : null;
					if(var.equals("filename"))
						table = val;
					if(var.equals("numformat"))
					{
						// parse the number format
						int offs;
						// Skips leading digits and takes the next character as the separator:
						// '12,2' gives ',', while '12x2' gives DECSEP_INVALID.
						for(offs = 0; offs<val.length() && Character.isDigit(val.charAt(offs)); offs++)
						{
						}
						if(val.charAt(offs)==DECSEP_DOT || val.charAt(offs)==DECSEP_COMMA)
							decsep = val.charAt(offs++);
						else
							decsep = DECSEP_INVALID;
					}
					if(var.equals("dateformat"))
					{
						// parse the date format
						tok = new StringTokenizer(val, "-");
						// Expected form is order-offset: 'dmy-1950' sets DMY and a pivot year of
						// 1950, and an offset that is not a number marks the format invalid.
						if(tok.hasMoreTokens())
						{
							String sdfm = tok.nextToken();
							if(sdfm.equals("dmy"))
								datefmt = DATEFMT_DMY;
							else if(sdfm.equals("mdy"))
								datefmt = DATEFMT_MDY;
							else
								datefmt = DATEFMT_INVALID;
						}
						if(tok.hasMoreTokens())
						{
							String sdof = tok.nextToken();
							try
							{
								dateoffs = Integer.parseInt(sdof);
							}
							catch(NumberFormatException e)
							{
								datefmt = DATEFMT_INVALID;
							}
						}
					}
				}
			}
			catch(IOException e)
			{
				System.err.println("DBLoad: error reading file " + file + ": " + e);
				if(debug)
					e.printStackTrace();
				continue;
			}
			// check if we've got everything really
			if(table==null)
				System.err.println("DBLoad: error reading file " + file + ": no table name specified");
			else
			{
				System.out.println("Loading table " + table + " from file " + file.getName());
				// Checks run in the order table, date format, separator; each failure reports the
				// file and moves on to the next one without touching the database.
				if(datefmt==DATEFMT_NONE)
					System.err.println("DBLoad: error reading file " + file + ": no date format specified");
				else if(decsep==DECSEP_NONE)
					System.err.println("DBLoad: error reading file " + file + ": no decimal separator specified");
				else
				{
					if(debug)
					{
						System.out.println("- Date format: " + (datefmt==DATEFMT_DMY ? "DMY" : datefmt==DATEFMT_MDY ? "MDY" : "???") + "-" + dateoffs);
						System.out.println("- Decimal separator: " + (decsep!=DECSEP_INVALID ? "'" + decsep + "'" : "???"));
					}
					if(datefmt==DATEFMT_INVALID)
						System.err.println("DBLoad: error reading file " + file + ": invalid date format");
					else if(decsep==DECSEP_INVALID)
						System.err.println("DBLoad: error reading file " + file + ": invalid decimal separator");
					else
					{
						// process database inserts only if no error occurred so far
						String line = null;
						int lineno = 0, colno = 0;
						// The second pass reopens the file, so reading restarts at the top: data
						// rows are the lines before the first '.' line, which the header search
						// skipped.
						try
						{
							in = new MyBufferedReader(new FileReader(file));
						}
						catch(IOException e)
						{
							System.err.println("DBLoad: unable to open file " + file + ": " + e);
							if(debug)
								e.printStackTrace();
							continue;
						}
						try
						{
							// retrieve description of table columns
							DatabaseMetaData metadata = conn.getMetaData();
							// Columns come back in ordinal order, and the n-th column takes the
							// n-th field of each row; the file itself carries no column names.
							ResultSet metadataColumns = metadata.getColumns(null, null, table, null);
							// define list of columns (and their data type) for the specific file format
							Vector columns = new Vector();
							while(metadataColumns.next())
							{
								colno++;
								Column column = new Column(metadataColumns);
								columns.add(column);
								if(debug)
									System.out.println("- Column #" + colno + ": (" + column.getTypeName() + ") " + table + "." + column.getColumnName());
							}
							// begin transaction
							if(transactions)
							{
								if(debug)
									System.out.println("TRANSACTION");
								// With transactions off, auto-commit stays as the connection has
								// it and the commit or rollback step below is skipped, so -test
								// alone does not undo the delete and inserts.
								conn.setAutoCommit(false);
							}
							// Only the table name is quoted; column names go into the INSERT as
							// the metadata returned them.
							String quotedTable = quoteIdentifier(metadata, table);
							// clear all tables
							if(cleartables)
							{
								if(debug)
									System.out.println("DELETE FROM " + quotedTable);
								// When transactions are on, the delete shares the transaction with
								// the inserts, so a failure or a -test rollback brings the old
								// rows back.
								stmt.executeUpdate("DELETE FROM " + quotedTable);
							}
							// read data
							while((line = in.readLine())!=null && !line.equals("."))
							{
								lineno++;
								// can read multiple physical lines because of embedded '\n', therefore increment lineno
								for(int offs = 0; offs<line.length(); offs++)
									if(line.charAt(offs)=='\n')
										lineno++;
								StringBuffer names = new StringBuffer();
								StringBuffer values = new StringBuffer();
								Vector parameters = new Vector();
								for(colno = 1; colno<=columns.size(); colno++)
								{
									// determine column properties
									Column column = (Column) columns.elementAt(colno-1);
									String columnname = column.getColumnName();
									int datatype = column.getDataType();
									String typename = column.getTypeName();
									// determine column value from line
									Object value = getParameter(lineno, colno, line, datatype, typename, showcols);
									// A null value (a field of '?' or 'null', or a field past the
									// end of the row) leaves the column out of the INSERT; for
									// columns A, B, C with B given as '?', the statement is INSERT
									// INTO t(A,C) VALUES(?,?).
									if(value!=null)
									{
										// append column and value to corresponding list
										if(!names.toString().equals(""))
										{
											names.append(",");
											values.append(",");
										}
										names.append(columnname);
										values.append("?");
										parameters.add(value);
									}
								}
								// insert values into table
								if(debug)
									System.out.println("INSERT INTO " + quotedTable + "(" + names + ") VALUES(" + values + ") " + parameters);
								// A new statement is prepared for each row because the column list
								// changes with the null fields; the finally block closes it even
								// when binding or executing fails.
								PreparedStatement insert = conn.prepareStatement("INSERT INTO " + quotedTable + "(" + names + ") VALUES(" + values + ")");
								try
								{
									for(int p = 0; p<parameters.size(); p++)
										insert.setObject(p+1, parameters.elementAt(p));
									insert.executeUpdate();
								}
								finally
								{
									insert.close();
								}
							}
							// rollback/commit transaction
							if(transactions)
								if(update)
								{
									if(debug)
										System.out.println("COMMIT");
									conn.commit();
								}
								else
								{
									if(debug)
										System.out.println("ROLLBACK");
									conn.rollback();
								}
						}
						catch(Exception e)
						{
							// error occurred, print error message and rollback any changes to the database
							System.err.println("DBLoad: database load failed: " + e + " (" + file + ":" + lineno + "/" + (colno+1) + ")");
							if(debug)
								e.printStackTrace();
							// Any exception in this pass, from a field conversion or from SQL,
							// ends the whole run: files committed earlier stay loaded, and this
							// file's changes are rolled back only when transactions are on.
							if(transactions)
								try
								{
									conn.rollback();
								}
								catch(SQLException e2)
								{
									System.err.println("DBLoad: rollback failed: " + e2);
									if(debug)
										e2.printStackTrace();
								}
							System.exit(1);
						}
					}
				}
			}
		}
		// success
		System.out.println("Done!");
		System.exit(0);
	}
	// quote a table name as an identifier of the connected database
	private static String quoteIdentifier(final DatabaseMetaData metadata, final String name)
	throws SQLException
	{
		// JDBC returns a space from getIdentifierQuoteString when quoting is not supported, so a
		// blank result leaves the name bare; otherwise embedded quote strings are doubled, e.g.
		// with a double quote the name my"t becomes "my""t".
		String quote = metadata.getIdentifierQuoteString();
		if(quote==null || quote.trim().length()==0)
			return name;
		return quote + name.replace(quote, quote + quote) + quote;
	}
	// convert line from EEM format into SQL ready string
	static String getValue(final int lineno, final int colno, final String line, final int datatype, final String typename, final boolean showcols)
	throws Exception
	{
		// Produces the same field as literal SQL text rather than a bound value: text types have
		// each ' and \ doubled and are wrapped in single quotes, dates are wrapped without
		// escaping, and other types use toString, e.g. O'Neil becomes 'O''Neil'; it returns null
		// wherever getParameter does.
		Object parameter = getParameter(lineno, colno, line, datatype, typename, showcols);
		if(parameter==null)
			return null;
		StringBuffer value = new StringBuffer(parameter.toString());
		switch(datatype)
		{
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
			{
				for(int i = 0; i<value.length(); i++)
					switch(value.charAt(i))
					{
						case '\'':
							// i++ after the insert lands on the original character, and the loop's
							// own increment steps past it, so the doubled character is not
							// processed again.
							value.insert(i++, "'");
							break;
						case '\\':
							value.insert(i++, "\\");
							break;
					}
				value.insert(0, "'");
				value.append("'");
			}
			break;
			case Types.DATE:
			case Types.TIMESTAMP:
			{
				value.insert(0, "'");
				value.append("'");
			}
			break;
		}
		// return the value
		return value.toString();
	}
	// convert line from EEM format into a typed statement parameter
	private static Object getParameter(final int lineno, final int colno, final String line, final int datatype, final String typename, final boolean showcols)
	throws Exception
	{
		// EEM column delimiters: 1. it can use double quotes ("), if those are used inside the field then they are doubled (""), 2. fields are separated by a space
		int nextStart = 0;
		int fieldEnd = 0;
		int fieldStart = 0;
		// Walks fields from the start of the line up to the requested 1-based colno and returns
		// null if the line runs out first. Inside a quoted field a doubled quote is stepped over
		// and the first lone quote ends the field, so the slice keeps its surrounding quotes.
		for(int col = 1; col<=colno; col++)
		{
			fieldStart = nextStart;
			if(fieldStart>=line.length())
				return null;
			if(line.charAt(fieldStart)=='"')
			{
				fieldEnd = fieldStart;
				fieldEnd++;		// skip initial '"'
				for(; fieldEnd<line.length(); fieldEnd++)
					if(line.charAt(fieldEnd)=='"')
						if(line.length()>(fieldEnd+1) && line.charAt(fieldEnd+1)=='"')
							fieldEnd++;	// skip internal '"'
						else
							break;		// this one must be the final
				if(fieldEnd<line.length() && line.charAt(fieldEnd)=='"')
					fieldEnd++;		// skip final '"'
				nextStart = fieldEnd;
				if(nextStart<line.length() && line.charAt(nextStart)==' ')
					nextStart++;	// skip delimeter
			}
			else
			{
				for(fieldEnd = fieldStart; fieldEnd<line.length() && line.charAt(fieldEnd)!=' '; fieldEnd++)
					;
				nextStart = fieldEnd;
				if(nextStart<line.length() && line.charAt(nextStart)==' ')
					nextStart++;	// skip delimeter
			}
		}
		StringBuffer value = new StringBuffer(line.substring(fieldStart, fieldEnd));
		// '?' and null, in any letter case, both mean that no value is given.
		if(value.toString().equals("?") || value.toString().equalsIgnoreCase("null"))
		{
			return null;
		}
		// EEM: convert double quotes into just one internal double quotes
		if(value.charAt(0)=='"' && value.charAt(value.length()-1)=='"')
		{
			// Example: the field "say ""hi""" loses its outer quotes and each doubled quote is
			// reduced to one, giving say "hi".
			value.deleteCharAt(value.length()-1);
			value.deleteCharAt(0);
			for(int i = 0; i<value.length()-1; i++)
				if(value.charAt(i)=='"' && value.charAt(i+1)=='"')
					value.deleteCharAt(i);
		}
		if(showcols)
			System.out.println("# lineno=" + lineno + ", colno=" + colno + ", datatype=" + datatype + ", typename=" + typename + ", value=" + value);
		// verify data
		switch(datatype)
		{
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
			{
				return value.toString();
			}
			case Types.INTEGER:
			{
				// Integer columns also accept true or yes as 1 and false or no as 0, ignoring
				// case; anything else must parse as a decimal integer or the load fails.
				if(value.toString().equalsIgnoreCase("true") || value.toString().equalsIgnoreCase("yes"))
				{
					return Integer.valueOf(1);
				}
				else if(value.toString().equalsIgnoreCase("false") || value.toString().equalsIgnoreCase("no"))
				{
					return Integer.valueOf(0);
				}
				else
				{
					return Integer.valueOf(Integer.parseInt(value.toString()));
				}
			}
			case Types.FLOAT:
			case Types.DOUBLE:
			{
				// Each occurrence of the header's separator becomes '.', so with ',' the field 3,5
				// parses as 3.5.
				for(int i = 0; i<value.length(); i++)
					if(value.charAt(i)==decsep)
					{
						value.setCharAt(i, DECSEP_DOT);
					}
				return Double.valueOf(Double.parseDouble(value.toString()));
			}
			case Types.DATE:
			case Types.TIMESTAMP:
			{
				int d1 = -1;
				int d2 = -1;
				int d3 = -1;
				// Expects a/b/yy: DMY reads 05/03/87 as 5 March and MDY reads it as 3 May; the
				// year 87 becomes 1987 and is moved up a century when it is below dateoffs.
				StringTokenizer tok = new StringTokenizer(value.toString(), "/");
				if(tok.hasMoreTokens())
					d1 = Integer.parseInt(tok.nextToken());
				if(tok.hasMoreTokens())
					d2 = Integer.parseInt(tok.nextToken());
				if(tok.hasMoreTokens())
					d3 = Integer.parseInt(tok.nextToken());
				int day = datefmt==DATEFMT_DMY ? d1 : (datefmt==DATEFMT_MDY ? d2 : -1);
				int month = datefmt==DATEFMT_DMY ? d2 : (datefmt==DATEFMT_MDY ? d1 : -1);
				// NOTE: date format error protection is buggy!!!
				if(day>=1 && day<=31 && month>=1 && month<=12 && d3>=0 && d3<=99)
				{
					int year = d3+1900;
					if(year<dateoffs)
						year += 100;
					// Calendar.getInstance starts from the current time; passing the Date through
					// toString and Date.valueOf keeps only the year, month and day.
					Calendar cal = Calendar.getInstance();
					cal.set(year, month-1, day);
					Date date = new Date(cal.getTime().getTime());
					return Date.valueOf(date.toString());
				}
				else
				{
					throw new Exception("invalid date format: " + value);
				}
			}
			// Types other than the text, integer, floating-point and date types above throw here,
			// and main turns that into a failed load.
			default:
			{
				throw new Exception("unsupported data type: " + typename + " (" + datatype + ")");
			}
		}
	}
}
