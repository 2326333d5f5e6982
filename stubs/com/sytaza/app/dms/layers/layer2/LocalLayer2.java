/* Stand-in: the document server's core (layer 2). It holds the server modules
 * (interlayer.remote.Remote<X>Module) and the table helpers over the embedded database, and fills
 * an empty database from the connection pool's JDBC_INITSCRIPT (server/sql/schema.sql). */
package com.sytaza.app.dms.layers.layer2;

import com.sytaza.app.dms.AuricIniReader;
import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interlayer.remote.*;
import com.sytaza.app.dms.layers.layer2.tables.*;
import com.sytaza.app.fileserver.StreamManager;
import com.sytaza.app.framework.files.ArchiveManager;
import com.sytaza.app.sessions.SessionModule;
import com.sytaza.util.cache.Cache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Builds the server core in a fixed order. The constructor first creates the schema when the
 * database has no USERDEF table, then builds the table helpers, then the remote modules and
 * trigger launcher, each given this object, and registers itself with the ini reader last. A
 * module constructor can therefore read only the fields assigned before it; later ones are still
 * null.
 */
public class LocalLayer2
{
	public final AuricIniReader air;
	public final RemoteConnectionModule connectionModule;
	public final SessionModule sessionModule;
	public final StreamManager streamManager;
	public ArchiveManager am;
	public final Cache cache = new Cache("Layer2");
	public final SearchDocuments searchDocuments = new SearchDocuments();
	public final TriggerLauncher triggerLauncher;
	Layer4 layer4;

	public final TableVolDef tableVolDef;
	public final TableLocDef tableLocDef;
	public final TableCustom tableCustom;
	public final TableTypeTrig tableTypeTrig;
	public final TableDocument tableDocument;
	public final TableClassDef tableClassDef;
	public final TableFmtDef tableFmtDef;
	public final TableClntFmtDef tableClntFmtDef;
	public final TableClntCmdDef tableClntCmdDef;
	public final TableEventDef tableEventDef;
	public final TablePluginDef tablePluginDef;
	public final TableTypeDef tableTypeDef;

	public final RemoteSessionModule remoteSessionModule;
	public final RemotePropertyModule remotePropertyModule;
	public final RemoteLogModule remoteLogModule;
	public final RemoteSearchModule remoteSearchModule;
	public final RemoteDocumentModule remoteDocumentModule;
	public final RemoteStreamModule remoteStreamModule;
	public final RemoteTypeDefModule remoteTypeDefModule;
	public final RemoteStatDefModule remoteStatDefModule;
	public final RemoteFmtDefModule remoteFmtDefModule;
	public final RemoteIdDefModule remoteIdDefModule;
	public final RemoteCategoryModule remoteCategoryModule;
	public final RemotePreTriggerModule remotePreTriggerModule;
	public final RemoteServerModule remoteServerModule;
	public final RemoteSQLModule remoteSQLModule;
	public final RemoteTriggerModule remoteTriggerModule;
	public final RemotePluginModule remotePluginModule;
	public final RemoteAdminModule remoteAdminModule;

	public LocalLayer2(RemoteConnectionModule connectionModule, SessionModule sessionModule, AuricIniReader air, StreamManager sm) throws Exception
	{
		this.connectionModule = connectionModule;
		this.sessionModule = sessionModule;
		this.air = air;
		this.streamManager = sm;
		initDatabase();

		tableVolDef = new TableVolDef(this);
		tableLocDef = new TableLocDef(this);
		tableCustom = new TableCustom(this);
		tableTypeTrig = new TableTypeTrig(this);
		tableDocument = new TableDocument(this);
		tableClassDef = new TableClassDef(this);
		tableFmtDef = new TableFmtDef(this);
		tableClntFmtDef = new TableClntFmtDef(this);
		tableClntCmdDef = new TableClntCmdDef(this);
		tableEventDef = new TableEventDef(this);
		tablePluginDef = new TablePluginDef(this);
		tableTypeDef = new TableTypeDef(this);

		remoteSessionModule = new RemoteSessionModule(this);
		remotePropertyModule = new RemotePropertyModule(this);
		remoteLogModule = new RemoteLogModule(this);
		remoteSearchModule = new RemoteSearchModule(this);
		remoteDocumentModule = new RemoteDocumentModule(this);
		remoteStreamModule = new RemoteStreamModule(this);
		remoteTypeDefModule = new RemoteTypeDefModule(this);
		remoteStatDefModule = new RemoteStatDefModule(this);
		remoteFmtDefModule = new RemoteFmtDefModule(this);
		remoteIdDefModule = new RemoteIdDefModule(this);
		remoteCategoryModule = new RemoteCategoryModule(this);
		remotePreTriggerModule = new RemotePreTriggerModule(this);
		remoteServerModule = new RemoteServerModule(this);
		remoteSQLModule = new RemoteSQLModule(this);
		remoteTriggerModule = new RemoteTriggerModule(this);
		remotePluginModule = new RemotePluginModule(this);
		remoteAdminModule = new RemoteAdminModule(this);
		triggerLauncher = new TriggerLauncher(this);

		air.register(this);
	}

	/** runs the init script when the database has no UserDef table yet */
	private void initDatabase() throws Exception
	{
		Connection c = connectionModule.pool.getConnection();
		try
		{
			ResultSet rs = c.getMetaData().getTables(null, null, "USERDEF", null);
			boolean empty = !rs.next();
			rs.close();
			if (!empty) return;
			String script = connectionModule.pool.mt.getString("JDBC_INITSCRIPT");
			if (script == null) throw new SQLException("empty database and no JDBC_INITSCRIPT in the connection pool's ini");
			System.out.println("[LocalLayer2] creating the database from " + script);
			// Whole-line comments starting with -- are blanked before splitting, so a semicolon
			// inside such a comment never ends a statement.
			String sql = new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8).replaceAll("(?m)^\\s*--.*$", "");
			Statement st = c.createStatement();
			try
			{
				// Splits only at a semicolon followed by a line end or the end of the script, so a
				// semicolon with more text after it on the same line stays inside its statement.
				for (String s : sql.split(";\\s*(\\r?\\n|$)"))
				{
					if (s.trim().length() > 0) st.execute(s);
				}
			}
			finally
			{
				st.close();
			}
		}
		finally
		{
			connectionModule.pool.releaseConnection(c);
		}
	}

	public void createAM()
	{
		am = new ArchiveManager(getServerDir("archive"));
	}

	/** a directory of the server (ini SERVER_DIR of the Auric module, default java.io.tmpdir/auric-server) */
	public File getServerDir(String what)
	{
		File f = new File(air.get("SERVER_DIR", new File(System.getProperty("java.io.tmpdir"), "auric-server").getPath()), what);
		f.mkdirs();
		return f;
	}

	/** the database's name as clients see it (ini DATABASE_ID of the Auric module, else the JDBC URL) */
	public String getDatabaseID()
	{
		return air.get("DATABASE_ID", connectionModule.pool.mt.getString("JDBC_DRIVER_URL"));
	}

	/** raised whenever the configuration is read again, so clients reload their schema */
	public int getSchemaCounter()
	{
		try
		{
			return connectionModule.queryInt(null, 0, "SELECT Val FROM Env WHERE Var='SchemaCounter'");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	public void writeConfToDB()
	{
		try
		{
			int n = getSchemaCounter() + 1;
			// An update that changes zero rows means there is no SchemaCounter row yet, so one is
			// inserted with the new value.
			if (connectionModule.exec(null, "UPDATE Env SET Val=? WHERE Var='SchemaCounter'", "" + n) == 0)
			{
				connectionModule.exec(null, "INSERT INTO Env (Var, Val) VALUES ('SchemaCounter', ?)", "" + n);
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	public void setLayer4(Layer4 l4)
	{
		layer4 = l4;
	}

	public Layer4 getLayer4()
	{
		return layer4;
	}

	public RemoteLogModule getLogModule()
	{
		return remoteLogModule;
	}

	public RemotePluginModule getPluginModule()
	{
		return remotePluginModule;
	}

	public RemoteDocumentModule getDocumentModule()
	{
		return remoteDocumentModule;
	}
}
