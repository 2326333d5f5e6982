/*
 * Keeps a static list of JDBC connections with one current entry, and runs SQL on the current one
 * through static methods. Results come back as DataEvent callbacks, as a DataEnumeration filled by
 * a background thread, or as a single DataObject row. getConnection creates the current connection
 * from a default URL on first use, and setConnection switches it and notifies each registered
 * ConnectionChangeListener. When the static NoDatabase switch is set, many methods return an empty
 * or failure value at once. executeUpdates runs a batch in one transaction under the connection's
 * semaphore, and beginTransaction, commit and rollback toggle auto-commit around explicit
 * transactions.
 */
package com.sytaza.util.db;

import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.threads.Semaphore;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * This is used to represent a jdbc connection to
 * a data-source.
 */

public class Connection {
    /**
     * Underlying JDBC connection; it stays null when the constructor's connect attempt fails or
     * when NoDatabase was set at construction.
     */
    private java.sql.Connection conn;
    private String connURL;
    /**
     * Serialises executeUpdates batches on this connection: P acquires it, and each return path
     * after the P calls V before returning.
     */
    private Semaphore sem;
    /**
     * Shared static flag, read and written only through the synchronized continuing method.
     */
    private static boolean continuing;
    private static boolean NoDatabase = false;

    /**
     * Every Connection created by addNewConnection or getConnection; currentConnection indexes
     * into it, and -1 means none has been created yet.
     */
    static private Vector connections = new Vector();
    static private Vector changeListeners = new Vector();
    static private Vector historyListeners = new Vector();
    static private int currentConnection = -1;
        
    /** Create a jdbc database connection to the default URL */

    private Connection() {
	// Default URL, used when getConnection is first called with no current connection.
	this("jdbc:connectionsw://localhost/JDBCAGENT=jdbc/DSN=dsn_dmsdocmgr");
    }
    
    /** Create a jdbc database connection
	@param URL The url to connect to */


    private Connection(String URL) {

	// With NoDatabase set, the object keeps a null URL, semaphore and JDBC connection.
	if (NoDatabase)
	    return;

	connURL = URL;
       	
	sem = new Semaphore("db Connection");
	
	// The body runs once in effect: success sets conn and ends the loop, and failure logs and
	// returns with conn still null.
	while (conn == null) {
	    try {	    		
		conn = DriverManager.getConnection(connURL);	
	    }
	    catch(SQLException e) {
		System.err.println(e);
		if (NoDatabase)
		    return;
		else
		    return;
	    }
	}
    }

    /** Destroy a jdbc database connection */

    public void finalize() throws SQLException {
	// Closes the JDBC connection when the object is finalized; a failed connect leaves nothing to
	// close.
	if (conn != null)
	    conn.close();
    }

    public String toString() {
	return "Database Connetion to URL: " + connURL;
    }

    public static String currentToString() {
	// Creates the default connection first if none is current.
	return getConnection().connURL;
    }

    /** Change the connection URL 

	@param url The new url to use
	*/

    public void setURL(String url)  {
	// Only the stored URL changes; the JDBC connection already open is kept as it is.
	connURL = url;
    }

    private java.sql.Connection getJDBCConnection() {
	return conn;
    }

    /**
     * Used on error paths: a close failure is logged rather than thrown, so the caller's own error
     * handling carries on.
     */
    private static void closeStatement(Statement stmt) {
	if (stmt == null)
	    return;
	try {
	    stmt.close();
	}
	catch (SQLException e) {
	    System.err.println(e);
	}
    }

    public String getConnectionURL() {
	return connURL;
    }

    /**
     * No range check here: once any change listener is registered, connNumber must be a valid
     * index into connections, or sendConnectionChanged fails on elementAt.
     */
    public static void setConnection(int connNumber) {
	currentConnection = connNumber;
	sendConnectionChanged();
    }

    /**
     * The new connection becomes current without notifying change listeners, unlike setConnection.
     */
    public static void addNewConnection(String URL) {
	connections.addElement(new Connection(URL));
	currentConnection = connections.size() - 1;
    }

    public static Vector getConnections() {
	return connections;
    }

    /**
     * On the first call (currentConnection is -1) the default-URL connection is appended and index
     * 0 becomes current; later calls return the entry at currentConnection.
     */
    private static Connection getConnection() {
	if (currentConnection == -1) {
	    Connection conn = new Connection();
	    if (conn == null) {
		ConnectionAdmin frame = new ConnectionAdmin();
		return (Connection) connections.elementAt(currentConnection);
	    }
	    connections.addElement(conn);
	    currentConnection = 0;
	}
	return (Connection) connections.elementAt(currentConnection);
    }
    
    /** Execute the given query on the connected data-
	source. This doesn't return anything but an
	updated DataEvent which will fire off an event
	when completed.
	
	@param query The query to execute
	@rets DataEvent on which completion events will
	be fired */
    
    public static DataEvent executeQuery(String query) {
	// The two-argument executeQuery is synchronous, so the returned DataEvent has already received
	// all of its row and completion calls.
	DataEvent ret = new DataEvent();
	executeQuery(query, ret);
	return ret;
    }

    /**
     * Any failure, including a null JDBC connection after a failed connect, is reported as
     * read-only.
     */
    public static boolean isReadOnly() {
	try {
	    return getConnection().getJDBCConnection().isReadOnly();
	}
	catch (Exception e) {
	    return true;
	}
    }

    public static void showMetaInfo() {
	if (NoDatabase)
	    return;

	try {
	    java.sql.Connection conn = getConnection().getJDBCConnection();

	    // The catch requires the MetaInfoFrame constructor to be able to throw SQLException,
	    // because getJDBCConnection declares none.
	    MetaInfoFrame mInfo = new MetaInfoFrame(conn);
	}
	catch(SQLException e) {
	    System.err.println(e);
	}
    }

    public static DatabaseMetaData giveMetaInfo() {
	if (NoDatabase)
	    return null;

	try {
	    java.sql.Connection conn = getConnection().getJDBCConnection();

	    return conn.getMetaData();
	}
	catch(SQLException e) {
	    System.err.println(e);
	    return null;
	}
    }

    /**
     * Turns off auto-commit so that later statements on the current connection form one
     * transaction until commit or rollback; it returns true even when that call fails.
     */
    public static boolean beginTransaction() {
	Connection conn = getConnection();

	try {
	    conn.getJDBCConnection().setAutoCommit(false);
	}
	catch (SQLException e) {
	    System.err.println(e);
	}

	return true;
    }

    public static boolean endTransaction(boolean doCommit) {
	if (doCommit) {
	    return commit();
	}

	return rollback();
    }

    /**
     * A commit failure returns false and leaves auto-commit off; only a successful commit turns
     * auto-commit back on.
     */
    public static boolean commit() {
	Connection conn = getConnection();

	try {
	    conn.getJDBCConnection().commit();
	}
	catch (SQLException e) {
	    System.err.println(e);
	    return false;
	}
	
	try {
	    conn.getJDBCConnection().setAutoCommit(true);
	}
	catch (SQLException e) {
	    System.err.println(e);
	}

	return true;
    }

    /**
     * Unlike commit, auto-commit is turned back on even when the rollback fails, and the failure
     * is reported through the return value.
     */
    public static boolean rollback() {
	Connection conn = getConnection();

	boolean ret = true;

	try {
	    conn.getJDBCConnection().rollback();
	}
	catch (SQLException e) {
	    ret = false;
	    System.err.println(e);
	}
	
	try {
	    conn.getJDBCConnection().setAutoCommit(true);
	}
	catch (SQLException e) {
	    System.err.println(e);
	}
	return ret;
    }

    /**
     * Runs every statement in querys as one transaction and returns true only when all of them ran
     * and the commit succeeded.
     */
    public static boolean executeUpdates(String[] querys) {

	// Null or empty input returns false without creating or touching any connection.
	if (querys == null)
	    return false;

	if (querys.length == 0)
	    return false;

	Connection conn = getConnection();

	if (conn.getJDBCConnection() == null)
	    return false;

	// Taken only after the early returns, so those paths have nothing to release.
	conn.sem.P();

	// Remembers the caller's auto-commit mode so it can be restored; when the caller had
	// auto-commit off, the commit or rollback below also covers the caller's earlier uncommitted
	// work on this connection.
	boolean ac = true;
	try {
	    ac = conn.getJDBCConnection().getAutoCommit();
	    conn.getJDBCConnection().setAutoCommit(false);
	}
	catch (SQLException e) {
	    System.err.println(e);
	}

	// Example: with three statements where the second throws, the first is rolled back, the third
	// never runs, auto-commit is restored and false is returned.
	for (int qn = 0; qn < querys.length; qn++) {
	    try {
		// A fresh statement per query, closed in finally even when executeUpdate throws, so the
		// catch below sees the original SQLException.
		Statement stmt = conn.getJDBCConnection().createStatement();
		try {
		    stmt.executeUpdate(querys[qn]);
		}
		finally {
		    stmt.close();
		}
	    }
	    catch(SQLException e) {
		System.err.println(e);
		    
		try {
		    conn.getJDBCConnection().rollback();
		}
		catch(SQLException e2) {
		    System.err.println(e2);
		}
		    
		try {
		    conn.getJDBCConnection().setAutoCommit(ac);
		}
		catch (SQLException e2) {
		    System.err.println(e2);
		}
		    
		conn.sem.V();
		    
		return false;
	    }
	}

	// If the commit fails, the batch is rolled back, the caller's auto-commit setting restored, a
	// dialog is shown and false is returned at once, without waiting for any choice in the dialog.
	try {
	    conn.getJDBCConnection().commit();
	}
	catch(SQLException e) {
	    System.err.println("Commit failed!");

	    try {
		conn.getJDBCConnection().rollback();
	    }
	    catch(SQLException e2) {
		System.err.println(e2);
	    }

	    try {
		conn.getJDBCConnection().setAutoCommit(ac);
	    }
	    catch (SQLException e2) {
		System.err.println(e2);
	    }

	    //dialog
	    RavaFrame commitFrame = new RavaFrame("Commit Dialog", false);
	    // Layout of the failure dialog: the label is centred above a row of three buttons.
	    JPanel panel = new JPanel();
	    panel.setLayout(new BorderLayout());

	    JPanel pText = new JPanel();
	    pText.setLayout(new GridLayout(1, 1));
	    pText.add(new RavaLabel("CommitFailed", SwingConstants.CENTER));
		
	    panel.add(pText, BorderLayout.CENTER);

	    JPanel pButtons = new JPanel();
	    pButtons.setLayout(new GridLayout(1, 3));
	    RavaButton retryButton = new RavaButton("RetryCommit");
	    RavaButton tryRollbackButton = new RavaButton("TryRollback");
	    RavaButton ignoreButton = new RavaButton("IgnoreCommit");
	    pButtons.add(retryButton);
	    pButtons.add(tryRollbackButton);
	    pButtons.add(ignoreButton);
		
	    panel.add(pButtons, BorderLayout.SOUTH);

	    commitFrame.getContentPane().add(panel);
	    commitFrame.pack();
	    commitFrame.setVisible(true);

	    // Released after the dialog is shown, so other batches are not held up waiting on it.
	    conn.sem.V();

	    return false;
	}

	// Success path: the caller's auto-commit mode is restored after the commit.
	try {
	    conn.getJDBCConnection().setAutoCommit(ac);
	}
	catch (SQLException e) {
	    System.err.println(e);
	}

	conn.sem.V();

	return true;
    }

    /**
     * Returns null under NoDatabase or after a failed connect.
     */
    public static java.sql.Connection getCurrentJDBCConnection() {

	if (NoDatabase)
	    return null;

	return getConnection().getJDBCConnection();
    }
    
    /**
     * Returns false under NoDatabase, when the connection is missing or closed, or on any
     * SQLException; the statement is closed in finally.
     */
    public static boolean setCursorName(String query) {

	if (NoDatabase)
	    return false;

	try {
	    java.sql.Connection conn = getConnection().getJDBCConnection();
	    
	    if (conn == null)
		return false;
	    
	    if (conn.isClosed())
		return false;
	    
	    Statement stmt = conn.createStatement();
	    
	    try {
		stmt.setCursorName(query);
	    }
	    finally {
		stmt.close();
	    }
	}
	catch (SQLException e) {
	    System.err.println(e);
	    return false;
	}
	
	return true;
    }

    /**
     * -1 stands for NoDatabase, no connection, a closed connection or an error; the JDBC isolation
     * constants are zero or positive, so it cannot be mistaken for a level.
     */
    public static int getTransactionIsolation() {

	if (NoDatabase)
	    return -1;

	int result;

	try {
	    java.sql.Connection conn = getConnection().getJDBCConnection();
	    
	    if (conn == null)
		return -1;
	    
	    if (conn.isClosed())
		return -1;
	    
	    result = conn.getTransactionIsolation();
	}
	catch (SQLException e) {
	    System.err.println(e);
	    return -1;
	}

	return result;
    }
    
    /**
     * level is passed straight to JDBC; false covers NoDatabase, a missing or closed connection,
     * or a driver rejection.
     */
    public static boolean setTransactionIsolation(int level) {

	if (NoDatabase)
	    return false;

	try {
	    java.sql.Connection conn = getConnection().getJDBCConnection();
	    
	    if (conn == null)
		return false;
	    
	    if (conn.isClosed())
		return false;
	    
	    conn.setTransactionIsolation(level);
	}
	catch (SQLException e) {
	    System.err.println(e);
	    return false;
	}

	return true;
    }

    /**
     * true means the statement ran without an exception, whether or not it produced a result set.
     */
    public static boolean execute(String query) {

	if (NoDatabase)
	    return false;

	try {
	    java.sql.Connection conn = getConnection().getJDBCConnection();
	    
	    if (conn == null)
		return false;

	    if (conn.isClosed())
		return false;
	
	    Statement stmt = conn.createStatement();
	    
	    try {
		stmt.execute(query);
	    }
	    finally {
		stmt.close();
	    }
	}
	catch (SQLException e) {
	    System.err.println(e);
	    return false;
	}
	
	return true;
    }

    /**
     * Returns the driver's update count, or -1 under NoDatabase, with no open connection, or on
     * any SQLException.
     */
    public static int executeUpdate(String query) {

	if (NoDatabase)
	    return -1;

	try {
	    java.sql.Connection conn = getConnection().getJDBCConnection();
	    
	    if (conn == null)
		return -1;

	    if (conn.isClosed())
		return -1;
	    
	    Statement stmt = conn.createStatement();
	    
	    int result;
	    try {
		result = stmt.executeUpdate(query);
	    }
	    catch (SQLException e) {
		closeStatement(stmt);
		throw e;
	    }
	    
	    stmt.clearWarnings();
	    
	    stmt.close();
	    stmt = null;

	    return result;
	}
	catch (SQLException e) {
	    System.err.println(e);
	    return -1;
	}
    }
    
    /** Execute the given query on the connected data-
	source. All results are completed before return-
	ing, so this is a potentially heavy call.
	
	@param query The query to execute
	@param ret The DataEvent receiving the results of the 
	query */


    public static void executeQuery(String query, DataEvent ret) {

	// Declared outside the try so the catch can close a statement that was already created.
	Statement stmt = null;

	if (NoDatabase)
	    return;

	try {
	    java.sql.Connection conn = getConnection().getJDBCConnection();
	    
	    if (conn == null)
		return;

	    if (conn.isClosed())
		return;
	    
	    stmt = conn.createStatement();

	    ResultSet result = stmt.executeQuery(query);
	    
	    ResultSetMetaData meta = result.getMetaData();
	    
	    int cols = meta.getColumnCount();
	    
	    // The column count is set before any item is delivered; after an error it is reset to 0.
	    ret.setCols(cols);
	    
	    // JDBC columns are 1-based and DataEvent slots 0-based, so column 1 goes to slot 0, column
	    // 2 to slot 1, and so on.
	    for (int i = 1; i <= cols; i++) {
		ret.setColumnName(i - 1, meta.getColumnName(i));
		ret.setColumnSize(i - 1, meta.getColumnDisplaySize(i));
	    }
	    
	    int lines = 0;

	    while (result.next()) {
	    
		for (int i = 1; i <= cols; i++) {
		
		    // SQL NULL never reaches the DataEvent: VARCHAR and other types become "", DATE
		    // becomes Date(0), and INTEGER and BIT read as 0 and false through getInt and
		    // getBoolean.
		    switch (meta.getColumnType(i)) {
		    case Types.VARCHAR: {
			String tmpS = result.getString(i);
			if (tmpS == null)
			    tmpS = "";
			ret.setItem(i - 1, tmpS);
			break;
		    }
		    case Types.INTEGER: {
			int tmpI = result.getInt(i);
			ret.setItem(i - 1, new Integer(tmpI));
			break;
		    }
		    case Types.DATE: {
			Date tmpD = result.getDate(i);
			if (tmpD == null)
			    tmpD = new Date(0);
			ret.setItem(i - 1, tmpD);
			break;
		    }
		    case Types.BIT: {
			boolean tmpB = result.getBoolean(i);
			ret.setItem(i - 1, new Boolean(tmpB));
			break;
		    }
		    default: {
			Object tmp = result.getObject(i);
			if (tmp == null)
			    tmp = "";
			ret.setItem(i - 1, tmp);
			break;
		    }
		    }
		}

		// lineCompleted follows each row's items, and allCompleted is called once after the last
		// row.
		ret.lineCompleted();
		lines ++;
	    }
	
	    ret.allCompleted();

	    meta = null;
	
	    stmt.close();
	    stmt = null;

	    result = null;
	}
	catch (SQLException e) {
	    System.err.println(e);
	    // An error after some rows leaves those rows already delivered, but allCompleted is never
	    // called; the column count is set to 0 instead.
	    ret.setCols(0);
	    closeStatement(stmt);
	}
    }
    
    /**
     * Returns as soon as the header is built, while a background thread streams one value per row
     * into the enumeration; the thread takes over the statement and closes it.
     */
    public static DataEnumeration executeQuerySingleEnumeration(String query) {

	if (NoDatabase)
	    return null;
	
	try {
	    java.sql.Connection conn = getConnection().getJDBCConnection();
	    
	    if (conn == null)
		return null;

	    if (conn.isClosed())
		return null;
	    
	    Statement stmt = conn.createStatement();
	    
	    ResultSet result = stmt.executeQuery(query);
	    
	    ResultSetMetaData meta = result.getMetaData();
	    
	    int cols = meta.getColumnCount();
	    	    
	    DataObject header = new DataObject(cols, 0);
	    
	    DataEnumeration ret = new DataEnumeration(header);
	    
	    // Column names fill the header before the thread starts, because the thread sizes each row
	    // from header.size().
	    for (int i = 1; i <= cols; i++)
		header.setCol(i - 1, meta.getColumnName(i));
	    
	    Thread searchThread = new MySearchThread("Search", ret, meta, 
						     stmt, result, 
						     header, true) {};
	    
	    searchThread.start();

	    return ret;
	}
	catch (SQLException e) {
	    System.err.println(e);
	    DataEnumeration ret = null;
            return null;
	}
    }

    /**
     * Same as executeQuerySingleEnumeration, except that each row is delivered as a full
     * DataObject copied from the header.
     */
    public static DataEnumeration executeQueryEnumeration(String query) {

	if (NoDatabase)
	    return null;

	try {
	    java.sql.Connection conn = getConnection().getJDBCConnection();
	    
	    if (conn == null)
		return null;

	    if (conn.isClosed())
		return null;
	    
	    Statement stmt = conn.createStatement();
	    
	    ResultSet result = stmt.executeQuery(query);
	    
	    ResultSetMetaData meta = result.getMetaData();
	    
	    int cols = meta.getColumnCount();
	    	    
	    DataObject header = new DataObject(cols, 0);
	    
	    DataEnumeration ret = new DataEnumeration(header);
	    
	    for (int i = 1; i <= cols; i++)
		header.setCol(i - 1, meta.getColumnName(i));
	    
	    Thread searchThread = new MySearchThread("Search", ret, meta, 
						     stmt, result, 
						     header, false) {};
	    
	    searchThread.start();

	    return ret;
	}
	catch (SQLException e) {
	    System.err.println(e);
	    DataEnumeration ret = null;
	    return null;
	}
    }

    /**
     * Returns only the column names as a header object and reads no rows; closing the statement
     * also closes its result set under JDBC.
     */
    public static DataObject executeQueryObjectHeader(String query) {

	if (NoDatabase)
	    return null;

	try {
	    java.sql.Connection conn = getConnection().getJDBCConnection();
	    
	    if (conn == null)
		return null;

	    if (conn.isClosed())
		return null;
	    
	    Statement stmt = conn.createStatement();
	    
	    ResultSet result = stmt.executeQuery(query);
	    
	    ResultSetMetaData meta = result.getMetaData();
	    
	    int cols = meta.getColumnCount();
	    	    
	    DataObject ret = new DataObject(cols, 0);
	    
	    for (int i = 1; i <= cols; i++)
		ret.setCol(i - 1, meta.getColumnName(i));

	    closeStatement(stmt);
	    
	    return ret;
	}
	catch (SQLException e) {
	    System.err.println(e);
	    DataObject ret = null;
	    return null;
	}
    }
    
    /**
     * Reads only the first row into a copy of header and returns null when there is no row, header
     * is null, or an error occurs.
     */
    public static DataObject executeQueryObject(String query, DataObject header) {

	if (header == null) {
	    return null;
	}
	
	DataObject ret = null;
	Statement stmt = null;

	if (NoDatabase)
	    return null;

	try {
	    java.sql.Connection conn = getConnection().getJDBCConnection();
	    
	    if (conn == null)
		return null;

	    if (conn.isClosed())
		return null;
	    
	    stmt = conn.createStatement();
	    
	    ResultSet result = stmt.executeQuery(query);
	    
	    ResultSetMetaData meta = result.getMetaData();
	    
	    if (result.next()) {
		ret = new DataObject(header);
		// The column count comes from header, not from the result, so header needs no more columns
		// than the query returns, as with a header from executeQueryObjectHeader on the same
		// query.
		int iSize = header.size();
		for (int i = 1; i <= iSize; i++) {		    
		    // Uses the same NULL replacements as executeQuery, so no column is left null.
		    switch (meta.getColumnType(i)) {
		    case Types.VARCHAR: {
			String tmpS = result.getString(i);
			if (tmpS == null)
			    tmpS = "";
			ret.setCol(i - 1, tmpS);
			break;
		    }
		    case Types.INTEGER: {
			int tmpI = result.getInt(i);
			ret.setCol(i - 1, new Integer(tmpI));
			break;
		    }
		    case Types.DATE: {
			java.sql.Date tmpD = result.getDate(i);
			if (tmpD == null)
			    tmpD = new java.sql.Date(0);
			ret.setCol(i - 1, tmpD);
			break;
		    }
		    case Types.BIT: {
			boolean tmpB = result.getBoolean(i);
			ret.setCol(i - 1, new Boolean(tmpB));
			break;
		    }
		    default: {
			Object tmp = result.getObject(i);
			if (tmp == null)
			    tmp = "";
			ret.setCol(i - 1, tmp);
			break;
		    }
		    }
		}
	    }
	    
	    meta = null;
	    
	    stmt.close();
	    stmt = null;
	    
	    result = null;
	}
	catch (SQLException e) {
	    System.err.println(e);
	    ret = null;
	    closeStatement(stmt);
	}
	
	return ret;
    }
    
    /**
     * Background reader for the enumeration methods; single chooses one value per row instead of a
     * full DataObject per row.
     */
    static private class MySearchThread extends Thread {
	protected DataEnumeration ret;
	protected ResultSetMetaData meta;
	protected Statement stmt;
	protected ResultSet result;
	protected DataObject header;
	protected boolean single;

	public MySearchThread(String name, DataEnumeration ret, 
			      ResultSetMetaData meta, Statement stmt, 
			      ResultSet result, DataObject header,
			      boolean single) {
	    super(name);
	    this.ret = ret;
	    this.meta = meta;
	    this.stmt = stmt;
	    this.result = result;
	    this.header = header;
	    this.single = single;
	}

	/**
	 * Reads rows until the result set is exhausted, converting each column with the same NULL
	 * replacements as executeQuery.
	 */
	public void run() {
	    try {
		while (result.next()) {
		    DataObject data=null;
		    Object o=null;
		    if (!single) {
			data = new DataObject(header);
		    }
		    int iSize = header.size();
		    for (int i = 1; i <= iSize; i++) {		    
			switch (meta.getColumnType(i)) {
			case Types.VARCHAR: {
			    String tmpS = result.getString(i);
			    if (tmpS == null)
				tmpS = "";
			    o = tmpS;
			    break;
			}
			case Types.INTEGER: {
			    int tmpI = result.getInt(i);
			    o = new Integer(tmpI);
			    break;
			}
			case Types.DATE: {
			    java.sql.Date tmpD = result.getDate(i);
			    if (tmpD == null)
				tmpD = new java.sql.Date(0);
			    o = tmpD;
			    break;
			}
			case Types.BIT: {
			    boolean tmpB = result.getBoolean(i);
			    o = new Boolean(tmpB);
			    break;
			}
			default: {
			    Object tmp = result.getObject(i);
			    if (tmp == null)
				tmp = "";
			    o = tmp;
			    break;
			}
		    }
			if (!single)
			    data.setCol(i - 1, o);
		    }
		    // in single mode only the last column value of each row is added
		    if (!single)
			ret.addData(data);
		    else
			ret.addData(o);
		}
	
		// A null entry marks the end of the data; the error path adds one too, so a consumer
		// waiting for it ends in either case.
		ret.addData(null);

		meta = null;
	
		stmt.close();
		stmt = null;

		result = null;
	    }
	    catch (SQLException e) {
		System.err.println(e);
		ret.addData(null);
		closeStatement(stmt);
		// Drops the enumeration reference after the end marker is sent on the error path.
		ret = null;
	    }
	}
    }



    /* Static functions for handling multi-threading */

    public static synchronized boolean continuing(boolean getOnly, boolean value) {
	if (getOnly) 
	    return continuing;
	continuing = value;
	return continuing;
    }
    
    
    public static void addConnectionChangeListener(ConnectionChangeListener listener) {
	changeListeners.addElement(listener);
    }

    public static void removeConnectionChangeListener(ConnectionChangeListener listener) {
	changeListeners.removeElement(listener);
    }

    /**
     * Each listener receives the current connection, so currentConnection must be a valid index
     * whenever a listener is registered.
     */
    private static void sendConnectionChanged() {
	for (int i = 0; i < changeListeners.size(); i++)
	    ((ConnectionChangeListener) changeListeners.elementAt(i)).
		connectionChanged((Connection) connections.elementAt(currentConnection));
    }

    public static void addConnectionHistoryListener(ConnectionHistoryListener listener) {
	historyListeners.addElement(listener);
    }

    public static void removeConnectionHistoryListener(ConnectionHistoryListener listener) {
	historyListeners.removeElement(listener);
    }

    /**
     * Passes adding unchanged to every registered history listener, in registration order.
     */
    private static void sendHistoryChanged(int adding) {
	for (int i = 0; i < historyListeners.size(); i++)
	    ((ConnectionHistoryListener) historyListeners.elementAt(i)).
		historyChanged(adding);
    }
    
    /**
     * Static and global: it affects every Connection and every later static call.
     */
    public static void setNoDatabase(boolean noDatabase) {
	NoDatabase = noDatabase;
    }

    public static boolean getNoDatabase() {
	return NoDatabase;
    }
}
