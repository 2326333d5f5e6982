/* Stand-in: server core module (not in the tree), answering the admin calls over the stand-in H2 database.
 * The SQL the admin tool sends runs here unchanged; the named calls run the same statements as the
 * tool's own local admin classes, with their values as parameters. A transaction is one JDBC
 * connection out of auto-commit, named by the "transaction" number of the handle beginTransaction gives.
 */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.connectionpool.RavaQuery;
import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.AdminModule;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.interlayer.SequenceException;
import com.sytaza.app.dms.layers.interlayer.TransactionException;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.dms.layers.layer5.admin.logic.AdminAdapter;
import com.sytaza.app.dms.layers.layer5.admin.logic.PermissionAdmin;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.threads.RMIEnumerationBuffer;
import com.sytaza.util.simple.RavaDate;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

public class RemoteAdminModule implements AdminModule
{
	private final LocalLayer2 ll2;
	/** open transactions: Integer transaction number -> Connection */
	private final Hashtable transactions = new Hashtable();
	private int transactionSeq = 0;

	public RemoteAdminModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	public String getInfo()
	{
		return "";
	}

	//------------------------------------------------------------------------- connections

	private interface Work
	{
		Object run(Connection c) throws Exception;
	}

	private Connection getTransaction(SessionHandle sh) throws TransactionException
	{
		if (sh == null || sh.transaction < 0) return null;
		Connection c = (Connection)transactions.get(Integer.valueOf(sh.transaction));
		if (c == null) throw new TransactionException(TransactionException.TransactionEnded);
		return c;
	}

	/** runs the work on the handle's transaction, or on a pooled auto-commit connection */
	private Object run(SessionHandle sh, Work w) throws TransactionException
	{
		Connection t = getTransaction(sh);
		Connection c = t;
		try
		{
			if (c == null) c = ll2.connectionModule.pool.getConnection();
			if (t != null)
			{
				synchronized (t)
				{
					return w.run(c);
				}
			}
			return w.run(c);
		}
		catch (TransactionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			if (DMSConstants.debug) e.printStackTrace();
			throw new TransactionException(TransactionException.ConnectionException, e);
		}
		finally
		{
			if (t == null && c != null) ll2.connectionModule.pool.releaseConnection(c);
		}
	}

	private static PreparedStatement prepare(Connection c, String sql, Object[] args) throws SQLException
	{
		PreparedStatement ps = c.prepareStatement(sql);
		// a RavaDate goes in as its text, as the project's own SQL writes it
		for (int i = 0; args != null && i < args.length; i++)
			ps.setObject(i + 1, args[i] instanceof RavaDate ? args[i].toString() : args[i]);
		return ps;
	}

	/** numbers come as Integer where they fit, as the admin code casts them so */
	private static Object value(Object o) throws SQLException
	{
		if (o instanceof Long || o instanceof Short || o instanceof Byte
			|| (o instanceof BigDecimal && ((BigDecimal)o).scale() <= 0))
		{
			long l = ((Number)o).longValue();
			if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) return Integer.valueOf((int)l);
		}
		if (o instanceof Clob) return ((Clob)o).getSubString(1, (int)((Clob)o).length());
		return o;
	}

	private RMIEnumerationInterface query(SessionHandle sh, final String sql, final Object[] args) throws TransactionException
	{
		Vector rows = (Vector)run(sh, new Work()
		{
			public Object run(Connection c) throws Exception
			{
				PreparedStatement ps = prepare(c, sql, args);
				try
				{
					ResultSet rs = ps.executeQuery();
					ResultSetMetaData md = rs.getMetaData();
					int n = md.getColumnCount();
					DataObject header = new DataObject(n, 0);
					for (int i = 0; i < n; i++)
						header.setCol(i, md.getColumnLabel(i + 1));
					Vector v = new Vector();
					while (rs.next())
					{
						DataObject row = new DataObject(header);
						for (int i = 0; i < n; i++)
							row.setCol(i, value(rs.getObject(i + 1)));
						v.add(row);
					}
					return v;
				}
				finally
				{
					ps.close();
				}
			}
		});
		try
		{
			RMIEnumerationBuffer en = new RMIEnumerationBuffer(rows.elements());
			en.setSize(rows.size());
			return en;
		}
		catch (RemoteException e)
		{
			throw new TransactionException(TransactionException.ConnectionException, e);
		}
	}

	private int update(SessionHandle sh, final String sql, final Object[] args) throws TransactionException
	{
		return ((Integer)run(sh, new Work()
		{
			public Object run(Connection c) throws Exception
			{
				PreparedStatement ps = prepare(c, sql, args);
				try
				{
					return Integer.valueOf(ps.executeUpdate());
				}
				finally
				{
					ps.close();
				}
			}
		})).intValue();
	}

	private static String bool(boolean b)
	{
		return b ? DMSConstants.DB_BOOLEAN_TRUE : DMSConstants.DB_BOOLEAN_FALSE;
	}

	/** the admin code hands user data values as SQL literals ('text' or NULL); this gives the value */
	private static String literal(String s)
	{
		if (s == null) return null;
		String t = s.trim();
		if (t.equalsIgnoreCase("NULL")) return null;
		if (t.length() >= 2 && t.charAt(0) == '\'' && t.charAt(t.length() - 1) == '\'')
			return t.substring(1, t.length() - 1).replace("" + DMSConstants.SQL_STRING_ESCAPE + "'", "'");
		return t;
	}

	//------------------------------------------------------------------------- SQL and transactions

	public RMIEnumerationInterface executeQuery(SessionHandle sh, String query) throws RemoteException, TransactionException
	{
		return query(sh, query, null);
	}

	public int executeUpdate(SessionHandle sh, final RavaQuery query) throws RemoteException, TransactionException
	{
		if (query.isPreparedStatement()) return update(sh, query.getQueryString(), query.getArgs());
		return ((Integer)run(sh, new Work()
		{
			public Object run(Connection c) throws Exception
			{
				Statement st = c.createStatement();
				try
				{
					return Integer.valueOf(st.executeUpdate(query.getQueryString()));
				}
				finally
				{
					st.close();
				}
			}
		})).intValue();
	}

	public int[] executeBatch(SessionHandle sh, final Vector batch) throws RemoteException, TransactionException
	{
		return (int[])run(sh, new Work()
		{
			public Object run(Connection c) throws Exception
			{
				Statement st = c.createStatement();
				try
				{
					for (int i = 0; i < batch.size(); i++)
						st.addBatch((String)batch.get(i));
					return st.executeBatch();
				}
				finally
				{
					st.close();
				}
			}
		});
	}

	public SessionHandle beginTransaction(SessionHandle sh) throws RemoteException, TransactionException
	{
		try
		{
			Connection c = ll2.connectionModule.pool.getConnection();
			c.setAutoCommit(false);
			SessionHandle t = sh.getClone();
			synchronized (this)
			{
				t.transaction = ++transactionSeq;
			}
			transactions.put(Integer.valueOf(t.transaction), c);
			return t;
		}
		catch (SQLException e)
		{
			throw new TransactionException(TransactionException.CantStartTransaction, e);
		}
	}

	private Connection takeTransaction(SessionHandle sh) throws TransactionException
	{
		Connection c = sh == null || sh.transaction < 0 ? null : (Connection)transactions.remove(Integer.valueOf(sh.transaction));
		if (c == null) throw new TransactionException(TransactionException.TransactionAlreadyClosed);
		return c;
	}

	public void endTransaction(SessionHandle sh) throws RemoteException, TransactionException
	{
		Connection c = takeTransaction(sh);
		try
		{
			c.commit();
		}
		catch (SQLException e)
		{
			throw new TransactionException(TransactionException.CantStopTransaction, e);
		}
		finally
		{
			ll2.connectionModule.pool.releaseConnection(c);
		}
	}

	public void cancelTransaction(SessionHandle sh) throws RemoteException, TransactionException
	{
		Connection c = takeTransaction(sh);
		try
		{
			c.rollback();
		}
		catch (SQLException e)
		{
			throw new TransactionException(TransactionException.CantStopTransaction, e);
		}
		finally
		{
			ll2.connectionModule.pool.releaseConnection(c);
		}
	}

	public int getNextSequenceValue(int sequ, SessionHandle sh) throws RemoteException, SequenceException
	{
		if (sequ < 0 || sequ >= DMSConstants.DB_SEQUENCES.length) throw new SequenceException("" + sequ);
		return getNextSequenceValue(DMSConstants.DB_SEQUENCES[sequ], sh);
	}

	/** the server's sequences are rows of SeqDef (as util/db/Sequence keeps them): LastValue grows by IncrementBy up to MaxValue */
	public int getNextSequenceValue(final String sequ, SessionHandle sh) throws RemoteException, SequenceException
	{
		try
		{
			return ((Integer)run(sh, new Work()
			{
				public Object run(Connection c) throws Exception
				{
					PreparedStatement ps = prepare(c, "SELECT LastValue,MinValue,MaxValue,IncrementBy FROM SeqDef WHERE SeqName=? FOR UPDATE", new Object[] { sequ });
					int last, min, max, inc;
					try
					{
						ResultSet rs = ps.executeQuery();
						if (!rs.next()) throw new SQLException("no sequence " + sequ + " in SeqDef");
						last = rs.getInt(1);
						min = rs.getInt(2);
						max = rs.getInt(3);
						inc = rs.getInt(4);
					}
					finally
					{
						ps.close();
					}
					if (last < min) last = min;
					else if (last > Integer.MAX_VALUE - inc || last + inc > max) throw new SQLException("sequence " + sequ + " overflow");
					else last += inc;
					ps = prepare(c, "UPDATE SeqDef SET LastValue=? WHERE SeqName=?", new Object[] { Integer.valueOf(last), sequ });
					try
					{
						ps.executeUpdate();
					}
					finally
					{
						ps.close();
					}
					return Integer.valueOf(last);
				}
			})).intValue();
		}
		catch (TransactionException e)
		{
			System.err.println("getNextSequenceValue " + sequ + ": " + e.rfe);
			throw new SequenceException(sequ);
		}
	}

	private static DataObject[] rows(RMIEnumerationInterface en) throws RemoteException
	{
		Vector v = new Vector();
		while (en.hasMoreElements())
			v.add(en.nextElement());
		return (DataObject[])v.toArray(new DataObject[v.size()]);
	}

	//------------------------------------------------------------------------- datas

	public RMIEnumerationInterface getDataDefs(SessionHandle sh) throws RemoteException, TransactionException
	{
		return query(sh, "SELECT DataKey,DataLabel,DataType,DataFormat,DataValues,DataDefault,TBName,Visible,Required,Searchable,Restricted,ViewGroups,EditGroups,IsPrimary,Multiselect,Sorted FROM DataDef", null);
	}

	public RMIEnumerationInterface getValueDatas(SessionHandle sh) throws RemoteException, TransactionException
	{
		return query(sh, "SELECT d1.DataLabel,DataValue,d2.DataLabel FROM ValueData " + DMSConstants.DB_LEFT_OUTER_JOIN
			+ " DataDef d1 ON d1.DataKey=ValueData.DataKey " + DMSConstants.DB_LEFT_OUTER_JOIN
			+ " DataDef d2 ON d2.DataKey=ValueData.DataAdd", null);
	}

	public boolean createDataDef(SessionHandle sh, int dataKey, String dataLabel, String dataType, String dataFormat, String dataValues, String dataDefault, String tbName, boolean visible, boolean searchable, boolean required, boolean restricted, String viewGroups, String editGroups, boolean primary, boolean multiselect, boolean sorted) throws RemoteException, TransactionException
	{
		return update(sh, "INSERT INTO DataDef(DataKey,DataLabel,DataType,DataFormat,DataValues,DataDefault,TBName,Visible,Searchable,Required,Restricted,ViewGroups,EditGroups,IsPrimary,Multiselect,Sorted) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
			new Object[] { Integer.valueOf(dataKey), dataLabel, dataType, dataFormat, dataValues, dataDefault, tbName, bool(visible), bool(searchable), bool(required), bool(restricted), viewGroups, editGroups, bool(primary), bool(multiselect), bool(sorted) }) > 0;
	}

	public boolean modifyDataDef(SessionHandle sh, int dataKey, String dataLabel, String dataType, String dataFormat, String dataValues, String dataDefault, String tbName, boolean visible, boolean searchable, boolean required, boolean restricted, String viewGroups, String editGroups, boolean primary, boolean multiselect, boolean sorted) throws RemoteException, TransactionException
	{
		return update(sh, "UPDATE DataDef SET DataLabel=?,DataType=?,DataFormat=?,DataValues=?,DataDefault=?,TBName=?,Visible=?,Searchable=?,Required=?,Restricted=?,ViewGroups=?,EditGroups=?,IsPrimary=?,Multiselect=?,Sorted=? WHERE DataKey=?",
			new Object[] { dataLabel, dataType, dataFormat, dataValues, dataDefault, tbName, bool(visible), bool(searchable), bool(required), bool(restricted), viewGroups, editGroups, bool(primary), bool(multiselect), bool(sorted), Integer.valueOf(dataKey) }) > 0;
	}

	public boolean deleteDataDef(SessionHandle sh, int key) throws RemoteException, TransactionException
	{
		if (update(sh, "DELETE FROM DataDef WHERE DataKey=?", new Object[] { Integer.valueOf(key) }) <= 0) return false;
		update(sh, "DELETE FROM ValueData WHERE DataKey=?", new Object[] { Integer.valueOf(key) });
		return true;
	}

	public boolean setDocDatas(SessionHandle sh, int key, String oldValue, String newValue) throws RemoteException, TransactionException
	{
		update(sh, "UPDATE DocCustomString SET StringValue=? WHERE CustomKey=? AND StringValue=?", new Object[] { newValue, Integer.valueOf(key), oldValue });
		return true;
	}

	public boolean deleteValueDatas(SessionHandle sh, int key) throws RemoteException, TransactionException
	{
		return update(sh, "DELETE FROM ValueData WHERE DataKey=?", new Object[] { Integer.valueOf(key) }) > 0;
	}

	public boolean addValueData(SessionHandle sh, int key, String value, int extraKey) throws RemoteException, TransactionException
	{
		return update(sh, "INSERT INTO ValueData(DataKey,DataValue,DataAdd) VALUES(?,?,?)", new Object[] { Integer.valueOf(key), value, Integer.valueOf(extraKey) }) > 0;
	}

	//------------------------------------------------------------------------- groups

	public RMIEnumerationInterface getGroupDefs(SessionHandle sh) throws RemoteException, TransactionException
	{
		return query(sh, "SELECT GroupKey,GroupName,GroupDescr FROM GroupDef", null);
	}

	public String getAdminGroupName(SessionHandle sh) throws RemoteException, TransactionException
	{
		DataObject[] d = rows(query(sh, "SELECT GroupName FROM GroupDef WHERE GroupKey=0", null));
		return d.length > 0 ? (String)d[0].getCol(0) : null;
	}

	public String getAdminGroups(SessionHandle sh) throws RemoteException, TransactionException
	{
		return getAdminGroups(sh, "USER,GROUP,LIST");
	}

	/** adminType: USER, GROUP or LIST, or several of them joined by ',' or '|'; ANY names all */
	public String getAdminGroups(SessionHandle sh, String adminType) throws RemoteException, TransactionException
	{
		if (adminType == null || adminType.equalsIgnoreCase("ANY")) adminType = "USER,GROUP,LIST";
		String ret = "";
		String[] types = adminType.split("[,|]");
		for (int i = 0; i < types.length; i++)
		{
			String t = types[i].trim().toUpperCase();
			String groups = t.equals("USER") ? ll2.air.USER_ADMIN_GROUPS : t.equals("GROUP") ? ll2.air.GROUP_ADMIN_GROUPS : t.equals("LIST") ? ll2.air.LIST_ADMIN_GROUPS : null;
			if (groups != null && groups.trim().length() > 0) ret += (ret.length() > 0 ? "," : "") + groups.trim();
		}
		return ret;
	}

	public String[] getUserGroups(SessionHandle sh, int userKey) throws RemoteException, TransactionException
	{
		DataObject[] d = rows(query(sh, "SELECT GroupDef.GroupName FROM GrpUser INNER JOIN GroupDef ON GroupDef.GroupKey=GrpUser.GroupKey WHERE GrpUser.UserKey=?", new Object[] { Integer.valueOf(userKey) }));
		String[] ret = new String[d.length];
		for (int i = 0; i < d.length; i++)
			ret[i] = (String)d[i].getCol(0);
		return ret;
	}

	public boolean createGroupDef(SessionHandle sh, int groupKey, String groupName, String groupDescr) throws RemoteException, TransactionException
	{
		return update(sh, "INSERT INTO GroupDef(GroupKey,GroupName,GroupDescr) VALUES(?,?,?)", new Object[] { Integer.valueOf(groupKey), groupName, groupDescr }) > 0;
	}

	public boolean modifyGroupDef(SessionHandle sh, int groupKey, String groupName, String groupDescr) throws RemoteException, TransactionException
	{
		return update(sh, "UPDATE GroupDef SET GroupName=?,GroupDescr=? WHERE GroupKey=?", new Object[] { groupName, groupDescr, Integer.valueOf(groupKey) }) > 0;
	}

	public boolean deleteGroupDef(SessionHandle sh, int key) throws RemoteException, TransactionException
	{
		return update(sh, "DELETE FROM GroupDef WHERE GroupKey=?", new Object[] { Integer.valueOf(key) }) > 0;
	}

	public RMIEnumerationInterface getGrpUsers(SessionHandle sh) throws RemoteException, TransactionException
	{
		return query(sh, "SELECT GrpUser.GroupKey,GroupDef.GroupName,GrpUser.UserKey,UserDef.LoginName FROM GrpUser "
			+ DMSConstants.DB_LEFT_OUTER_JOIN + " GroupDef ON GroupDef.GroupKey=GrpUser.GroupKey "
			+ DMSConstants.DB_LEFT_OUTER_JOIN + " UserDef ON UserDef.UserKey=GrpUser.UserKey", null);
	}

	public boolean createGrpUser(SessionHandle sh, int groupKey, int userKey) throws RemoteException, TransactionException
	{
		return update(sh, "INSERT INTO GrpUser(GroupKey,UserKey) VALUES(?,?)", new Object[] { Integer.valueOf(groupKey), Integer.valueOf(userKey) }) > 0;
	}

	public boolean deleteGrpUser(SessionHandle sh, int groupKey, int userKey) throws RemoteException, TransactionException
	{
		return update(sh, "DELETE FROM GrpUser WHERE GroupKey=? AND UserKey=?", new Object[] { Integer.valueOf(groupKey), Integer.valueOf(userKey) }) > 0;
	}

	//------------------------------------------------------------------------- users

	public RMIEnumerationInterface getUserDefs(SessionHandle sh) throws RemoteException, TransactionException
	{
		String[] names = { "EMail", "EditDocs", "UserMayEditOwn", "password", "Info", "AllowBOM" };
		String sql = "SELECT UserDef.UserKey as userkey,UserDef.Enabled as enabled,LoginName as loginname,FullName as fullname,Initials as initials,"
			+ "d1.DataValue as email,d2.DataValue as editdocs,d3.DataValue as usermayeditown,d4.DataValue as password,d5.DataValue as info,d6.DataValue as allowbom FROM UserDef";
		for (int i = 1; i <= names.length; i++)
			sql += " " + DMSConstants.DB_LEFT_OUTER_JOIN + " UserData d" + i + " ON d" + i + ".UserKey=UserDef.UserKey AND d" + i + ".DataName=?";
		return query(sh, sql, names);
	}

	public boolean createUserDef(SessionHandle sh, int userKey, boolean enabled, String loginName, String fullName, String initials) throws RemoteException, TransactionException
	{
		return update(sh, "INSERT INTO UserDef(UserKey,Enabled,LoginName,FullName,Initials) VALUES(?,?,?,?,?)", new Object[] { Integer.valueOf(userKey), bool(enabled), loginName, fullName, initials }) > 0;
	}

	public boolean modifyUserDef(SessionHandle sh, int userKey, boolean enabled, String loginName, String fullName, String initials) throws RemoteException, TransactionException
	{
		return update(sh, "UPDATE UserDef SET Enabled=?,LoginName=?,FullName=?,Initials=? WHERE UserKey=?", new Object[] { bool(enabled), loginName, fullName, initials, Integer.valueOf(userKey) }) > 0;
	}

	public boolean deleteUserDef(SessionHandle sh, int key) throws RemoteException, TransactionException
	{
		if (update(sh, "DELETE FROM UserDef WHERE UserKey=?", new Object[] { Integer.valueOf(key) }) <= 0) return false;
		update(sh, "DELETE FROM UserData WHERE UserKey=?", new Object[] { Integer.valueOf(key) });
		return true;
	}

	public boolean addUserData(SessionHandle sh, int key, String name, String value) throws RemoteException, TransactionException
	{
		return update(sh, "INSERT INTO UserData(UserKey,DataName,DataValue) VALUES(?,?,?)", new Object[] { Integer.valueOf(key), name, literal(value) }) > 0;
	}

	public boolean setUserData(SessionHandle sh, int key, String name, String value) throws RemoteException, TransactionException
	{
		return update(sh, "UPDATE UserData SET DataValue=? WHERE UserKey=? AND DataName=?", new Object[] { literal(value), Integer.valueOf(key), name }) > 0;
	}

	/** the admin tool's own reference checks, run here on the server's data */
	public boolean userHasDocuments(SessionHandle sh, int key) throws RemoteException, TransactionException
	{
		return adapter(sh, null).userHasDocuments(key);
	}

	//------------------------------------------------------------------------- permissions, import, baskets

	/** regenerates the automatic permissions from the permission text stored in Env, inside the transaction */
	public boolean updatePermissions(SessionHandle session, SessionHandle transaction) throws RemoteException, TransactionException
	{
		getTransaction(transaction);
		return new PermissionAdmin(adapter(session, transaction)).updatePermissions();
	}

	/** the stand-in has no outside user directory, so there is nothing to bring in */
	public boolean importUsers(SessionHandle session) throws RemoteException, TransactionException
	{
		return true;
	}

	public String[] getDefaultBasketConfig(SessionHandle session, BASKET_CONFIG basketConfig) throws RemoteException, TransactionException
	{
		switch (basketConfig)
		{
			case NORMAL: return ll2.air.BASKET_NORMAL;
			case HIGH: return ll2.air.BASKET_HIGH;
			case TOP: return ll2.air.BASKET_TOP;
			case KEY: return ll2.air.BASKET_KEY;
			case IGNORE_TYPES: return ll2.air.BASKET_IGNORE_TYPES;
			default: return ll2.air.BASKET_IGNORE;
		}
	}

	/** the admin tool's SQL logic, run here straight on this module */
	private AdminAdapter adapter(final SessionHandle sh, final SessionHandle th) throws TransactionException
	{
		try
		{
			return new AdminAdapter(null, false)
			{
				{
					connection = RemoteAdminModule.this;
					session = sh;
					transaction = th;
				}
			};
		}
		catch (Exception e)
		{
			throw new TransactionException(TransactionException.ConnectionException, e);
		}
	}
}
