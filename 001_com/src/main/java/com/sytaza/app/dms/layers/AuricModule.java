/*
 * Starts the server side. The constructor picks the connection pool, session, file-server and
 * archive modules from the framework's module list, builds LocalLayer2 and then LocalLayer4 on top
 * of it, optionally opens a LAN socket server, loads Aspose licenses, clears stale JWTs and
 * two-factor sessions, and finally starts a daemon thread. HTTP POSTs go to a
 * ServerProxyAuricServer over ll4, which is created on first use. ll2, ll4 and air are shared by
 * the servlet, daemon, debug and check methods, so those methods expect the constructor to have
 * completed.
 */
package com.sytaza.app.dms.layers;

import com.sytaza.app.auric.special_objects.AuricObjectListener;
import com.sytaza.app.connectionpool.ConnectionPool;
import com.sytaza.app.dms.AuricIniReader;
import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interlayer.LayerNotFoundException;
import com.sytaza.app.dms.layers.interlayer.remote.RemoteConnectionModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.dms.layers.layer2.tables.TableCustom;
import com.sytaza.app.dms.layers.layer4.LocalLayer4;
import com.sytaza.app.dms.layers.modules.daemon.Daemon;
import com.sytaza.app.dms.layers.modules.daemon.LogSizeDaemon;
import com.sytaza.app.dms.layers.modules.daemon.PrivilegeDaemon;
import com.sytaza.app.dms.layers.serverproxy.ServerProxyAuricServer;
import com.sytaza.app.dms.layers.serverproxy.ServerProxyAuricSocketServer;
import com.sytaza.app.fileserver.FileServerModule;
import com.sytaza.app.fileserver.StreamManager;
import com.sytaza.app.framework.files.ArchiveManager;
import com.sytaza.app.framework.server.InterfaceModule;
import com.sytaza.app.framework.server.ModuleException;
import com.sytaza.app.framework.server.ModuleTools;
import com.sytaza.app.framework.server.SolrivexModule;
import com.sytaza.app.sessions.SessionModule;
import com.sytaza.util.RavaHashtable;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.testing.TestCase;
import com.sytaza.util.text.StringTools;
import com.sytaza.util.threads.RavaThread;
import com.sytaza.util.threads.Sleeper;
import com.solrivex.converters.AsposeLicenseLoader;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import solrivex.util.Kuitti;
import solrivex.util.SolrivexCache;


public class AuricModule extends InterfaceModule {

  private AuricIniReader air;

  LocalLayer2 ll2;
  LocalLayer4 ll4;

  public ConnectionPool connectionPool = null;
  private SessionModule sessionModule = null;
  private FileServerModule fileServerModule = null;
  private ArchiveManager archiveManager = null;

  private ServerProxyAuricServer servlet;


  /**
   * Factory called by the framework: a ModuleException passes through unchanged, and any other
   * failure is wrapped as code 8000 with the module's given name.
   */
  public static SolrivexModule getInstance(ModuleTools modTools) throws ModuleException {
    try {
      return new AuricModule(modTools);
    }
    catch (ModuleException me) {
      throw me;
    }
    catch (Exception e) {
      throw new ModuleException(8000, new String[] { modTools.getGivenName() }, e);
    }
  }


  /**
   * Relies on the constructor having built ll2, since ll2 is dereferenced without a null check.
   */
  public void destroy() {
    mt.log0("received destroy signal");
    ll2.remoteLogModule.refuseUsers();
  }


  public void initServlet(ServletConfig config) throws ServletException {
    // The proxy is created here or in doPost, whichever runs first, and both use ll4, so the
    // constructor must have finished before either is called.
    if (servlet == null) {
      servlet = new ServerProxyAuricServer(ll4);
    }
    servlet.init(config);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    if (servlet == null) {
      servlet = new ServerProxyAuricServer(ll4);
    }
    servlet.doPost(req, res);
  }

	public String getVersionNumber() {
		return DMSConstants.AURIC_VERSION;
	}

	public String getReleaseState() {
		return DMSConstants.AURIC_STATE;
	}

	public String getReleaseDate() {
		return DMSConstants.AURIC_DATE;
	}



  /**
   * Order matters: mt is set before dbSync, modules are collected before the required ones are
   * checked, ll2 exists before its archive manager is set and before ll4 is built on it, and the
   * daemon thread starts last so that it sees ll2 and air.
   */
  public AuricModule(ModuleTools mt) throws ModuleException {
    System.out.println("\n"+StringTools.toBanner("SOLRIVEX "+DMSConstants.AURIC_STATE+" "+DMSConstants.AURIC_VERSION));
    System.out.println("SOLRIVEX "+getReleaseState()+" "+getVersionNumber()+" "+getReleaseDate());
    System.out.println("http://www.vendor.example");
    System.out.println("Started "+new Date());
    System.out.println("");

    Kuitti.init("Receipt_Server");
    Kuitti.setDebugLevel(2);

		this.mt = mt;
		dbSync("AuricServer");

    // Pick our works
		SolrivexModule[] mods = mt.getModules();
		// Matching is by assignability, so subclasses count, and null slots are skipped; if
		// several modules match one type, the last one in the array wins.
		for (int i = 0; i < mods.length; i++) {
			if (mods[i] != null) {
        if (ConnectionPool.class.isAssignableFrom(mods[i].getClass()))
  				this.connectionPool = (ConnectionPool)mods[i];
        else if (SessionModule.class.isAssignableFrom(mods[i].getClass())) {
  				this.sessionModule = (SessionModule)mods[i];
  			} else if (FileServerModule.class.isAssignableFrom(mods[i].getClass())) {
  				this.fileServerModule = (FileServerModule)mods[i];
  			} else if (ArchiveManager.class.isAssignableFrom(mods[i].getClass())) {
  				this.archiveManager = (ArchiveManager)mods[i];
  			}
      }
    }
    // The connection pool and the session module are required, and a missing one fails with error
    // 8001 naming its class; the file server and archive manager are optional.
    if (connectionPool == null) {
      throw new ModuleException(8001, new String[] { mt.getGivenName(), ConnectionPool.class + "" });
    }
    if (sessionModule == null) {
      throw new ModuleException(8001, new String[] { mt.getGivenName(), SessionModule.class + "" });
    }


    try {
      air = new AuricIniReader(connectionPool.mt, mt);
      StreamManager sm = null;
      // Without a file server module, LocalLayer2 gets a null StreamManager.
      if (fileServerModule != null) { sm = fileServerModule.getStreamManager(); }
      ll2 = new LocalLayer2(
        new RemoteConnectionModule(connectionPool),
        sessionModule,
        air,
        sm
        );
      // Uses the shared ArchiveManager module when one was found; otherwise layer 2 creates its
      // own.
      if (archiveManager == null) {
        ll2.createAM();
      } else {
        ll2.am = archiveManager;
      }
      ll4 = new LocalLayer4(ll2, air);

      // LAN_PORT is optional; a non-numeric value makes parseInt throw, and the outer catch turns
      // that into ModuleException 8000.
      if (mt.getString("LAN_PORT") != null) {
        int port = Integer.parseInt(mt.getString("LAN_PORT"));
        mt.log0("Setting up LAN server at port "+port);
        ServerProxyAuricSocketServer apass = new ServerProxyAuricSocketServer(port, ll4);
      }

      System.out.println("Loading Aspose licenses.");
      // Catches Throwable, so a missing or failing license, even a linkage error, only prints a
      // message and startup continues.
      try {
      	AsposeLicenseLoader.loadAsposeTotalLicense();
      }
      catch (Throwable t) {
        System.out.println("Loading Aspose licenses has failed.");
      }

      // Remove all stale JWTs
      ll2.remoteSessionModule.removeJWT( null , null , false , false , null , true );

      // Remove stale authenticator sessions
      ll2.remoteSessionModule.removeAllFromTwoFactor();

    }
    catch (Exception ee) {
      // Any failure while building the layers becomes ModuleException 8000, and the daemon thread
      // is then never started.
      throw new ModuleException(8000, new String[] { mt.getGivenName() }, ee);
    }

    new MyThread().start();
  }

  /**
   * Starts the privilege daemon, then the log size daemon when DB logging is on, then idles in
   * one-minute sleeps forever. If either start step throws, the process exits with status 0.
   */
  public class MyThread extends RavaThread {
    public MyThread() {
      super("SOLRIVEX Daemons");
    }
    @Override
    public void run() {
      loopStart();
      try {
        try {
          startPrivilegeDaemon();
        }
        catch (Exception pde) {
          pde.printStackTrace();
          mt.log0("privilege daemon system exit");
          System.exit(0);
        }
        try {
          // When USE_DB_LOG is off, lsDaemon stays null, and ensureThread then reports "no log
          // size daemon".
          if (air.USE_DB_LOG) {
            startLogSizeDaemon();
          }
        }
        catch (Exception lds) {
          lds.printStackTrace();
          mt.log0("log size daemon system exit");
          System.exit(0);
        }

        while (true) {
          Sleeper.sleep(60000);
        }
      }
      catch (Exception e) { // Get anything else
        e.printStackTrace();
      }
    }
  }


  /**
   * The Daemon is created only when getParams returns non-null, with 10000 and 3600000 as its
   * timing arguments. Exceptions are printed here and not rethrown, so the log size daemon step
   * still follows.
   */
  private void startPrivilegeDaemon() {
    try {
      PrivilegeDaemon privilege = new PrivilegeDaemon("PD", ll2);
      String[] tmp = privilege.getParams("foo", "bar");
      if (tmp != null) {
        Daemon privilegeDaemon = new Daemon( "Privilege folder daemon",
                                             privilege,
                                             "execute",
                                             10000,
                                             3600000,
                                             ll2,
                                             "PrivilegeDaemon"
        );
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Set by startLogSizeDaemon and read by ensureThread; it is null when DB logging is off or when
   * construction threw.
   */
  private Daemon lsDaemon;

  /**
   * Follows the same pattern as the privilege daemon, but the daemon is always created, gets
   * 600000 as its second timing argument, and is kept in lsDaemon.
   */
  private void startLogSizeDaemon() {
    try {
      LogSizeDaemon ls = new LogSizeDaemon("LS", ll2);
      lsDaemon = new Daemon( "Log size daemon",
                             ls,
                             "execute",
                             10000,
                             600000,
                             ll2,
                             "LogSizeDaemon"
      );
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


	public Layer4 getLayer4() throws LayerNotFoundException {
		return ll4;
	}


	public LocalLayer2 getLayer2() throws LayerNotFoundException {
		return ll2;
	}


  /**
   * If ll2 has not been built yet, only the hashtable section is returned.
   */
  public String getDebug() {
    if (ll2 != null) {
      return "SCHEMA COUNTER:"+ll2.getSchemaCounter()
        +"\n\nVIRTUAL DATA:"+TableCustom.dumpVirtualTimes()
        +"\n\nCACHE:\n"+ll2.cache.getStats()
        +"\n\n2nd CACHE:\n"+SolrivexCache.getStats()
        +"\n\nHASHTABLES:\n"+RavaHashtable.getDebug()
        ;
    } else {
      return "HASHTABLES:\n"+RavaHashtable.getDebug();
    }
  }

  /**
   * GET is not supported; every call fails with an IOException.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    throw new IOException("no doget");
  }


  /**
   * Returns one line on whether the log size daemon thread is alive, followed by the search thread
   * status from layer 2.
   */
  public String ensureThread() {
    String ret = "";
    if (lsDaemon != null) {
      ret += "log size daemon";
      if (lsDaemon.isAlive()) {
        ret += " is alive";
      } else {
        ret += " is dead";
      }
    } else {
      ret += "no log size daemon";
    }
    ret += "\n"+ll2.searchDocuments.ensureThread();
    return ret;
  }

  public void registerAuricObjectListener(AuricObjectListener aol) {
    ll2.remoteDocumentModule.addAuricObjectListener(aol);
  }



  @Override
  public RavaRavaDataData check() {
    RavaRavaDataData ret = super.check();
    ret.add(TestCase.get("AuricModule running", TestCase.Mode.OK));

    long memMax = Runtime.getRuntime().maxMemory();
    long memTot = Runtime.getRuntime().totalMemory();
    long memFree = Runtime.getRuntime().freeMemory();
    // Free space counts both free heap and heap not yet allocated. For example, with max 4G, total
    // 2G and free 0.5G, the result is (0.5 + 2) / 4 = 0.625, so pers is 62.
    float persF = (float)(memFree + (memMax - memTot)) / (float)memMax;
    int pers = (int)Math.floor(persF * 100);
    // Warns when the max heap is under 1,000,000,000 bytes, and on the next line when less than
    // 10% is free.
    ret.add(TestCase.get("Memory max", (memMax < 1000000000L?TestCase.Mode.WARNING:TestCase.Mode.OK), "max memory "+h(memMax)+((memMax < 1000000000L)?" < 1G":"")));
    ret.add(TestCase.get("Memory use", (pers < 10?TestCase.Mode.WARNING:TestCase.Mode.OK), "free: "+pers+"% ("+h((memFree + (memMax - memTot)))+"/"+h(memMax)+")"));

    RavaRavaDataData rrddC = new RavaRavaDataData("Layer2 Cache");
    ll2.cache.check(rrddC);
    ret.add(rrddC);

    air.STYLE_SHEET_FILE_CACHE.check(ret);

    // For each volume, the result of locDefNext is shown as free locations, and fewer than 10000
    // gives a warning. Any failure is printed, and the document module check still runs.
    try {
      String[] volumes = ll2.tableVolDef.getVolNames(null);
      for(String s: volumes) {
        int volKey = ll2.tableVolDef.getVolKeyByName(null, s);
        int free = ll2.tableLocDef.locDefNext(null, volKey, true);
        ret.add(TestCase.get("Volume '"+s+"'", (free < 10000?TestCase.Mode.WARNING:TestCase.Mode.OK), "free locations: "+free));
      }
    } catch (Exception e) {
         e.printStackTrace();
    }

    ll2.remoteDocumentModule.check(ret);

    return ret;
  }

  /**
   * Formats a byte count with 1024 as the unit step.
   */
  private String h(long l) { return RavaFile.getHumanReadableSize(l, 1024.0); }


  /**
   * Reads the EXPORT setting, defaulting to true.
   *
   * @return a boolean
   */
  public boolean isExported() {
    return mt.getBoolean("EXPORT", true);
  }

  
  
}
