/*
 * Front end for remote calls that picks one of two HTTP paths when it is constructed. It normally
 * builds a ClientProxyHttpClientTransport and hands every call to it. Only if that constructor
 * throws does it post through a plain URLConnection itself. For https URLs it first creates an
 * HttpsSocketFactory, installs it as the JVM-wide default for HttpsURLConnection and passes it to
 * the httpclient path. Both paths send a serialized SessionVessel, gzipped when
 * DMSConstants.CONNECTION_COMPRESSED is set, and return the result of the vessel that comes back.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.loader.UiFunctions;
import com.sytaza.app.sessions.SessionException;
import com.sytaza.app.sessions.SessionVessel;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.threads.Sleeper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

public class ClientProxyHttpTransport implements ClientProxyTransport
{
  /**
   * Also read by ClientProxyHttpClientTransport. Together they allow up to 60 attempts, one second
   * apart, before a send fails.
   */
  public static final int RETRY_COUNT = 60; // max number of tries
  public static final int RETRY_WAIT = 1000; // milliseconds before retry

  // for testing
  private boolean debug = false;
  private boolean useHttpsSocketFactory = true; // instead of default javax.net.ssl.SSLSocketFactory
  private boolean useHttpClient = true; // instead of URLConnection
  /**
   * Local host address cached by getConnection for calls that give no proxy_ip.
   */
  private String sheader;
  private boolean debugBytes = false; // dump serialized size of params
  
  URL url;
  HttpsSocketFactory httpsSocketFactory;
  ClientProxyTransport httpClientTransport;
  
  public ClientProxyHttpTransport(URL url)
  {
    this(url,null);
  }
  
  public ClientProxyHttpTransport(URL url,UiFunctions uiFunctions)
  {
    this(url,uiFunctions,false);
  }
  
  public ClientProxyHttpTransport(URL url,UiFunctions uiFunctions,boolean allDebug)
  {
    this.url = url;
    // A case-insensitive prefix test on the URL text, so http URLs keep the platform SSL factory
    // and pass a null factory on.
    this.useHttpsSocketFactory = (""+url).toLowerCase().startsWith("https");

    if(allDebug)
    {
      // These SessionVessel flags are static, so setting them here affects every vessel in the
      // JVM, not only this transport's.
      SessionVessel.debug = true;
      SessionVessel.debug_method = true;
      this.debugBytes = true;
    }
    else if(uiFunctions != null)
    {
      if(DMSConstants.getBoolean(uiFunctions.getParameter("call_debug"),false)) { SessionVessel.debug = true; }
      if(DMSConstants.getBoolean(uiFunctions.getParameter("call_debug_method"),false)) { SessionVessel.debug_method = true; }
      if(DMSConstants.getBoolean(uiFunctions.getParameter("call_debug_bytes"),false)) { this.debugBytes = true; }
    }
    
    // replace default SSLSocketFactory for URLConnection
    if(useHttpsSocketFactory)
    {
      try
      {
        httpsSocketFactory = new HttpsSocketFactory(false);
        // Sets the default for every HttpsURLConnection in the JVM. If construction fails,
        // httpsSocketFactory stays null and both paths use the platform factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(httpsSocketFactory);
        if(debug) { System.out.println("[ClientProxyHttpTransport] socket factory: "+httpsSocketFactory); }
      }
      catch(Throwable t)
      {
        System.out.println("[ClientProxyHttpTransport] "+t);
        t.printStackTrace();
        if(debug) { System.out.println("[ClientProxyHttpTransport] falling back to default SSLSocketFactory"); }
      }
    }

    if(useHttpClient)
    {
      try
      {
        if(debug)
        {
          httpClientTransport = new ClientProxyTransportDebug(new ClientProxyHttpClientTransport(url,uiFunctions,httpsSocketFactory));
        }
        else
        {
          httpClientTransport = new ClientProxyHttpClientTransport(url,uiFunctions,httpsSocketFactory);
        }
        // logging
        System.out.println("[ClientProxyHttpTransport] transport: "+httpClientTransport);
      }
      catch(Throwable t)
      {
        // Leaving httpClientTransport null here is what switches executeWithException to the
        // URLConnection fallback.
        if(debug) { System.out.println("[ClientProxyHttpTransport] "+t); }
        if(debug) { t.printStackTrace(); }
        if(debug) { System.out.println("[ClientProxyHttpTransport] falling back to URLConnection implementation"); }
      }
    }
  }

  // URLConnection based fallback
  private URLConnection getConnection(String proxy_ip) throws UnknownHostException, IOException
  {
    // The address is looked up once and then reused by every later call without a proxy_ip.
    if(proxy_ip == null)
    {
      if(sheader == null)
      {
        InetAddress lh = InetAddress.getLocalHost();
        sheader = lh.getHostAddress();
      }
      proxy_ip = sheader;
    }
    URLConnection conn = url.openConnection();

    conn.setRequestProperty("x-auric-proxy",proxy_ip);
    boolean compressed = DMSConstants.CONNECTION_COMPRESSED;
    conn.setRequestProperty("x-solrivex-compression",""+compressed);

    conn.setAllowUserInteraction(false);
    conn.setUseCaches(false);
    conn.setDoInput(true);
    // Enabling output makes an HTTP connection send the request as a POST once the body is
    // written.
    conn.setDoOutput(true);
    return conn;
  }
  
  public Object execute(int function,Object params[]) 
  {
    try
    {
      SessionVessel sv = new SessionVessel(null,params,function);
      return executeWithException(sv);
    }
    catch(Exception e) 
    { 
      // The exception is returned as the result, not thrown, so callers must check the returned
      // type.
      return e;
    }
  }

  public Object execute(int function,Object params[],String proxy_ip) throws SessionException 
  {
    try
    {
      return executeWithException(function,params,proxy_ip);
    }
    catch(Exception e) 
    { 
      e.printStackTrace();
      // Failures are printed and a new SessionException(20001) is returned, not thrown.
      return new SessionException(20001);
    }
  }

  public Object executeWithException(int function,Object params[]) throws Exception 
  {
    return executeWithException(function,params,null);
  }
  
  public Object executeWithException(int function,Object params[],String proxy_ip) throws Exception 
  {
    return executeWithException(function,params,proxy_ip,-1);
  }
  
  public Object executeWithException(int function,Object params[],String proxy_ip,int timeout) throws Exception 
  {
    return executeWithException(new SessionVessel(null,params,function),proxy_ip,timeout);
  }

  public Object executeWithException(SessionVessel sessionVessel) throws Exception 
  {
    return executeWithException(sessionVessel,null,-1);
  }

  public Object executeWithException(SessionVessel sessionVessel,String proxy_ip,int timeout) throws Exception 
  {
    // delegate to the httpclient based transport if available
    if(httpClientTransport != null)
    {
      return httpClientTransport.executeWithException(sessionVessel,proxy_ip,timeout);
    }

    // Fallback path with a new connection per call. Only opening the output stream is retried, up
    // to RETRY_COUNT times with RETRY_WAIT ms sleeps on the same connection object. Writing and
    // reading are tried once.
    URLConnection conn = getConnection(proxy_ip);
    
    // send, retrying on any exception
    ObjectOutputStream out = null;
    
    int conn_counter = 0;
    int conn_millis = RETRY_WAIT;
    while(out == null)
    {
      try
      {
        if(debug) 
        { 
          System.out.println("TRANSPORT: next conn.getOutputStream()");
        }
        if(DMSConstants.CONNECTION_COMPRESSED)
        {
          out = new ObjectOutputStream(new GZIPOutputStream(conn.getOutputStream()));
        }
        else
        {
          out = new ObjectOutputStream(conn.getOutputStream());
        }
        if(debug) 
        {
          System.out.println("TRANSPORT: got "+out);
        }
        if(conn_counter>0)
        {
          System.out.println("ClientProxyHttpTransport: try #"+(++conn_counter)+": success");
        }
      }
      catch(Exception e)
      {
        try
        {
          if(debug) 
          {
            System.out.println("ClientProxyHttpTransport: sleeping "+conn_millis+" ms");
          }
          Sleeper.sleep(conn_millis);
        }
        catch(InterruptedException ie)
        {
          Thread.currentThread().interrupt();
          // Restores the interrupt flag and gives up without further tries.
          throw ie;
        }
        ++conn_counter;
        if(debug) 
        {
          System.out.println("ClientProxyHttpTransport: try #"+conn_counter+": "+e);
        }
        if(conn_counter >= RETRY_COUNT)
        {
          System.out.println("ClientProxyHttpTransport: retry count exceeded");
          throw e;
        }
      }
    }
    
    try
    {
      if(debugBytes) { dump("send",sessionVessel); }
      out.writeObject(sessionVessel);
    }
    finally
    {
      // Closing writes the gzip trailer and completes the request body, which must happen before
      // getInputStream reads the reply.
      try { out.close(); } catch(Exception e) { }
    }
    
    // receive
    
    InputStream is = conn.getInputStream();
    ObjectInputStream in = null;
    SessionVessel resultVessel;
    try
    {
      // The reply is read in the same format as the request, gzipped when CONNECTION_COMPRESSED is
      // set.
      if(DMSConstants.CONNECTION_COMPRESSED)
      {
        in = new ObjectInputStream(new GZIPInputStream(is));
        resultVessel = (SessionVessel)in.readObject();
      }
      else
      {
        in = new ObjectInputStream(is);
        resultVessel = (SessionVessel)in.readObject();
      }
    }
    finally
    {
      try { is.close(); } catch(Exception e) { }
    }
    try { in.close(); } catch(Exception e) { }

    if(debugBytes) { dump("receive",resultVessel); }
    
    // The result may be an Exception carried in the vessel, and it is returned like any other
    // value.
    return resultVessel.getResult();
  }
  
  /**
   * Running totals for dump, shared by all instances. bps is in bytes per second and ping in
   * milliseconds per call.
   */
  static long allBytes = 0L;
  static long allCount = 0L;
  static long bps = 100000L;
  static long ping = 100L;
  /**
   * Measures the uncompressed serialized size of a value and prints it with a rough time cost for
   * all bytes and calls so far. E.g. after 2 calls totalling 250000 bytes: 250000/100000 = 2 s
   * plus 2*100/1000 = 0 s, since both are integer divisions.
   */
  private static void dump(String s,Serializable sv) 
  {
    try
    {
      ByteArrayOutputStream array  = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(array);
      out.writeObject(sv);
      out.close();
      byte ba[] = array.toByteArray();
      allBytes += ba.length;
      ++allCount;
      System.out.println(s+" BYTES "+ba.length+" total: "+allBytes+" penalty: "+(allBytes/bps)+"s+"+(allCount*ping/1000)+"s");
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Compares serialized sizes of 10000 entries held as an array, a Vector and a RavaRavaDataData.
   * It covers all nulls, one shared String, equal but separate Strings, and different values. Java
   * serialization writes a back-reference for an object it has already written, so the
   * shared-instance cases come out far smaller.
   */
  public static void main(String s[])
  {
    String sa[] = new String[10000];
    Vector v = new Vector();
    RavaRavaDataData rrdd = new RavaRavaDataData();
    for(int i=0; i<sa.length; ++i)
    {
      sa[i] = null;
      v.add(sa[i]);
      rrdd.add(new RavaStringData(null,sa[i]));
    }
    dump("null",sa);
    dump("null vector",v);
    v.clear();
    dump("null",rrdd);
    rrdd.clear();

    for(int x=0; x<5; ++x)
    {
      // s1 is built once per pass, so every slot holds the same instance.
      String s1 = "sasdasdasd"+sa.length;
      for(int i=0; i<sa.length; ++i)
      {
        sa[i] = s1;
        v.add(sa[i]);
        rrdd.add(new RavaStringData(null,sa[i]));
      }
      dump("same",sa);
      dump("same vector",v);
      v.clear();
      dump("same rrdd",rrdd);
      rrdd.clear();
    }

    for(int i=0; i<sa.length; ++i)
    {
      // Concatenated on every pass, so each slot gets its own String with equal text.
      sa[i] = "sasdasdasd"+sa.length;
      v.add(sa[i]);
      rrdd.add(new RavaStringData(null,sa[i]));
    }
    dump("equal",sa);
    dump("equal vector",v);
    v.clear();
    dump("equal rrdd",rrdd);
    rrdd.pack();
    dump("equal rrdd-pack",rrdd);
    rrdd.unpack();
    dump("equal rrdd-unpack",rrdd);
    rrdd.clear();
    for(int i=0; i<sa.length; ++i)
    {
      v.add(new RavaStringData(null,sa[i]));
    }
    dump("equal rsd-vector",v);
    v.clear();


    for(int i=0; i<sa.length; ++i)
    {
      sa[i] = "sasdasdasd"+(sa.length+i);
      v.add(sa[i]);
      rrdd.add(new RavaStringData(null,sa[i]));
    }
    dump("different",sa);
    dump("different vector",v);
    v.clear();
    dump("different rrdd",rrdd);
    rrdd.clear();
    for(int i=0; i<sa.length; ++i)
    {
      v.add(new RavaStringData(null,sa[i]));
    }
    dump("different rsd-vector",v);
    v.clear();
  }
  
}
