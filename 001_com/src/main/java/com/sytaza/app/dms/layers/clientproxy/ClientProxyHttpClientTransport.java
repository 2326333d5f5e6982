/*
 * Sends one remote call over HTTP with commons-httpclient. The call is a SessionVessel that is
 * Java-serialized (gzipped when DMSConstants.CONNECTION_COMPRESSED is set) and posted to the fixed
 * URL, and the reply is a serialized SessionVessel whose result is returned. The constructor
 * gathers settings once: debug flags, browser cookies and user agent read through the applet's
 * JavaScript bridge, an optional proxy, and an https socket factory registered for the whole JVM.
 * Every execute overload ends in the three-argument executeWithException. That method builds a
 * fresh HttpClient on the static connection manager and this instance's HttpState.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.loader.UiFunctions;
import com.sytaza.app.sessions.SessionException;
import com.sytaza.app.sessions.SessionVessel;
import com.sytaza.util.threads.Sleeper;

import java.applet.Applet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import netscape.javascript.JSObject;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.cookie.CookieSpec;
import org.apache.commons.httpclient.cookie.CookieSpecBase;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

public class ClientProxyHttpClientTransport implements ClientProxyTransport  
{
  // for testing
  private boolean debug = false;
  /**
   * Both flags come from the connection_debug and connection_exception_debug properties when a
   * UiFunctions is given. edebug alone prints a returned Exception result and the stack traces of
   * failures.
   */
  private boolean edebug = false;

  // defaults for overriding jakarta-commons/logging
  static 
  {
    // With every flag false, no property is set. This block runs when the class loads, so setting
    // a flag to true routes commons-logging to SimpleLog before httpclient logs anything.
    // contentDebug has effect only together with httpDebug or headerDebug.
    boolean httpDebug = false;
    boolean headerDebug = false;
    boolean contentDebug = false;
    boolean fullDebug = false;
    if(httpDebug || headerDebug || fullDebug)
    {
      System.setProperty("org.apache.commons.logging.Log","org.apache.commons.logging.impl.SimpleLog");
      System.setProperty("org.apache.commons.logging.simplelog.showdatetime","true");
      System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient","debug");
      if(fullDebug)
      {
        System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire","debug");
      }
      else
      {
        if(headerDebug)
        {
          System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire.header","debug");
        }
        if(contentDebug)
        {
          System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire.content","debug");
        }
      }
    }
  }

  /**
   * Shared by every instance and created by the first constructor. Each request's HttpClient draws
   * its connections from it, up to 1000 per host and 1000 in total.
   */
  static MultiThreadedHttpConnectionManager connectionManager;

  URL url;
  String userAgent;
  /**
   * Given to every HttpClient this instance creates, so cookies seeded from the browser and
   * cookies set by responses carry over from call to call.
   */
  HttpState state;
  /**
   * Stays null when no proxy_host is given or when proxy_port is missing or not a number.
   */
  HostConfiguration proxy;
  
  public ClientProxyHttpClientTransport(URL url,UiFunctions ui,HttpsSocketFactory httpsSocketFactory) 
  {
    this.url = url;
    this.state = new HttpState();

    // grab pointers and connection settings from ui
    Cookie cookies[] = null;
    if(ui != null)
    {
      debug = DMSConstants.getBoolean(ui.getProperty("connection_debug"),false);
      edebug = DMSConstants.getBoolean(ui.getProperty("connection_exception_debug"),false);
      if(ui.getApplet() != null)
      {
        cookies = getCookies(ui.getApplet(),url);
        userAgent = getUserAgent(ui.getApplet());
      }
    }
    // log stuff?
    if(cookies != null)
    {
      System.out.println("Cookies: "+Arrays.asList(cookies));
    }
    if(userAgent != null)
    {
      System.out.println("User-Agent: "+userAgent);
    }

    // register https protocol
    if(httpsSocketFactory != null)
    {
      // Protocol.registerProtocol is global, so this replaces the https handler for every
      // HttpClient in the JVM, and the last instance built with a factory wins.
      Protocol protocol = new Protocol("https",new HttpsProtocolSocketFactory(httpsSocketFactory),443);
      Protocol.registerProtocol("https", protocol);
    }
    
    // set connection manager if none exists
    if(connectionManager == null)
    {
      connectionManager = new MultiThreadedHttpConnectionManager();
      connectionManager.setMaxConnectionsPerHost(1000); 
      connectionManager.setMaxTotalConnections(1000);
    }
    
    // determine proxy if any
    String proxy_host = (ui == null ? null : ui.getParameter("proxy_host"));
    if(proxy_host != null)
    {
      try 
      {
        int proxy_port = Integer.parseInt(ui.getParameter("proxy_port"));
        HostConfiguration hc = new HostConfiguration();
        hc.setProxy(proxy_host, proxy_port);
        this.proxy = hc;
      }
      catch(Exception e)
      {
        System.out.println("Can't set proxy: "+e);
      }
    }
    
    // add cookies to httpclient state
    if(cookies != null)
    {
      for(int i=0; i<cookies.length; ++i)
      {
        this.state.addCookie(cookies[i]);
      }
    }

  }

  /**
   * Reads navigator.userAgent from the browser window, calling getWindow reflectively as a static
   * method. Returns null for an empty or "undefined" value and for any failure. When it returns
   * null, no user-agent header is sent.
   */
  private String getUserAgent(Applet applet)
  {
    try
    {
      // use Javascript to get browser info
      JSObject win = (JSObject)JSObject.class.getMethod("getWindow",Applet.class).invoke(null,applet); // gone from the JDK since 16
      JSObject nav = (JSObject)win.getMember("navigator");
      String userAgent = (String)nav.getMember("userAgent");
      
      if (userAgent != null && !userAgent.equals("") && !userAgent.equals("undefined"))
      {
        return userAgent;
      }
      
      return null;
    }
    catch(Exception e)
    {
      System.out.println("Can't get user agent: "+e);
      return null;
    }
  }
  
  private Cookie[] getCookies(Applet applet,URL url)
  {
    try
    {
      // calculate cookie domain if not set (and log)
      String cookieDomain = applet.getParameter("cookieDomain");
      // Derives a default domain from the host: with two or more dots the first label is dropped,
      // and a leading dot is added. E.g. a.b.c gives .b.c, and b.c has one dot, so it keeps its
      // labels and becomes .b.c. A host with no dot stays as it is.
      if(cookieDomain==null || cookieDomain.trim().equals(""))
      {
        cookieDomain = url.getHost();
        if(cookieDomain.indexOf('.') > 0)
        {
          if(cookieDomain.indexOf('.',cookieDomain.indexOf('.')+1) > 0)
          {
            cookieDomain = cookieDomain.substring(cookieDomain.indexOf('.'));
          }
          if(!cookieDomain.startsWith("."))
          {
            cookieDomain = "."+cookieDomain;
          }
        }
      }     
      // calculate cookie path if not set (and log)
      String cookiePath = applet.getParameter("cookiePath");
      if(cookiePath==null || cookiePath.trim().equals(""))
      {
        cookiePath = "/";
      }
      System.out.println("cookieDomain="+cookieDomain+", cookiePath="+cookiePath);
      
      // get cookies from javascript (and parse them into commons-httpclient)
      CookieSpecBase cparser = new CookieSpecBase(); 
      Cookie cookies[] = null;
      JSObject win = (JSObject)JSObject.class.getMethod("getWindow",Applet.class).invoke(null,applet); // gone from the JDK since 16
      JSObject doc = (JSObject) win.getMember("document");
      String cstring = (String) doc.getMember("cookie");
      // document.cookie is one ;-separated list. Each pair is parsed on its own as if set for the
      // computed domain and path, on the URL's port (or its default port), and marked secure for
      // https.
      StringTokenizer t = new StringTokenizer(cstring,";");
      while(t.hasMoreTokens())
      {
        String s = t.nextToken();
        try
        {
          cookies = appendCookies(cookies,((CookieSpec)cparser).parse(
            cookieDomain,
            url.getPort()!=-1 ? url.getPort() : url.getDefaultPort(),
            cookiePath,
            url.getProtocol().equalsIgnoreCase("https"),
            s.trim()
          ));
        }
        catch(Exception e)
        {
          // cookies that can't be parsed for this request are ignored
        }
      }
      return cookies;
    }
    catch(Exception e)
    {
      System.out.println("Can't get cookies: "+e);
      return null;
    }
  }

  /**
   * Returns the other array uncopied when either side is null or empty. Otherwise it returns a new
   * array with the old cookies first, e.g. 2 old and 1 new give 3.
   */
  private Cookie[] appendCookies(Cookie cookies[],Cookie newcookies[])
  {
    if(newcookies == null || newcookies.length == 0)
    {
      return cookies;
    }
    else if(cookies == null || cookies.length == 0)
    {
      return newcookies;
    }
    Cookie oldcookies[] = cookies;
    cookies = new Cookie[oldcookies.length+newcookies.length];
    System.arraycopy(oldcookies,0,cookies,0,oldcookies.length);
    System.arraycopy(newcookies,0,cookies,oldcookies.length,newcookies.length);
    return cookies;
  }

  /**
   * The Exception object itself is returned as the result, so callers must check the type of what
   * they get.
   */
  public Object execute(int function,Object params[]) 
  {
    try
    {
      return executeWithException(function,params);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return e;
    }
  }

  /**
   * Any failure is printed and replaced by a new SessionException(20001), which is returned, not
   * thrown.
   */
  public Object execute(int function,Object params[],String proxy_ip) throws SessionException
  {
    try
    {
      return executeWithException(function,params,proxy_ip);
    }
    catch(Exception e)
    {
      e.printStackTrace();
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
    // The local host's address is looked up on every call that gives no proxy_ip, and is sent in
    // the x-auric-proxy header.
    if(proxy_ip == null)
    {
      proxy_ip = InetAddress.getLocalHost().getHostAddress();
    }
    
    // set up httpclient using common connection manager
    HttpClient client = new HttpClient(connectionManager);
    if(timeout > 0) 
    {
      client.setTimeout(timeout);
    }
    client.setState(state);

    // Proxy configuration
    if(proxy != null)
    {
      client.getHostConfiguration().setProxy(proxy.getProxyHost(), proxy.getProxyPort());
    }

    // create post method
    PostMethod post = new PostMethod(url.toString());
    post.setRequestHeader("x-auric-proxy",proxy_ip);
    boolean compressed = DMSConstants.CONNECTION_COMPRESSED;
    post.setRequestHeader("x-solrivex-compression",""+compressed);
    if(userAgent != null) 
    {
      post.setRequestHeader("user-agent",userAgent);
    }

    try
    {
      // The vessel is serialized into memory before any network use. close() must come first so
      // that the object stream is flushed and the gzip trailer is written.
      ByteArrayOutputStream array  = new ByteArrayOutputStream();
      ObjectOutputStream out;
      if(DMSConstants.CONNECTION_COMPRESSED)
      {
        out = new ObjectOutputStream(new GZIPOutputStream(array));
      }
      else
      {
        out = new ObjectOutputStream(array);
      }
      out.writeObject(sessionVessel);
      out.close();
      post.setRequestBody(new ByteArrayInputStream(array.toByteArray()));
      int conn_counter = 0;
      int conn_millis = ClientProxyHttpTransport.RETRY_WAIT; // 1 second
      // conn_counter counts failures and is set to -1 to leave the loop after a success. Each
      // failure sleeps RETRY_WAIT ms and retries, up to RETRY_COUNT failures. With 1000 ms and 60,
      // a dead server holds the caller about 60 s before the last exception is rethrown.
      while(conn_counter >= 0)
      {
        try
        {
          if(debug) 
          {
            System.out.println("TRANSPORT: next client.executeMethod()");
          }
          int status = client.executeMethod(post);
          if(debug)
          {
            System.out.println("TRAPSPORT: got "+status);
          }
          if(conn_counter>0)
          {
            System.out.println("ClientProxyHttpClientTransport: try #"+(++conn_counter)+": success");
          }
          conn_counter = -1;
        }
        catch(Exception e)
        {
          try
          {
            Thread.dumpStack();
            System.out.println("ClientProxyHttpClientTransport: sleeping "+conn_millis+" ms");
            Sleeper.sleep(conn_millis);
          }
          catch(InterruptedException ie)
          {
            // Restores the interrupt flag and stops without further tries. The outer catch logs
            // the exception and rethrows it.
            Thread.currentThread().interrupt();
            throw ie;
          }
          System.out.println("ClientProxyHttpClientTransport: try #"+(++conn_counter)+": "+e);
          if(conn_counter >= ClientProxyHttpTransport.RETRY_COUNT)
          {
            System.out.println("ClientProxyHttpClientTransport: retry count exceeded");
            throw e;
          }
        }
      }
      // Decompression follows the same setting as the request. The result may itself be an
      // Exception carried in the vessel, and it is returned, not thrown.
      ObjectInputStream in = new ObjectInputStream(DMSConstants.CONNECTION_COMPRESSED ? new GZIPInputStream(post.getResponseBodyAsStream()) : post.getResponseBodyAsStream());
      sessionVessel = (SessionVessel)in.readObject();
      in.close();
      Object ret = sessionVessel.getResult(); 
      if(debug)
      {
        System.out.println("TRANSPORT: return "+(ret != null ? ret.getClass() : null));
      }
      if(edebug && ret != null && Exception.class.isAssignableFrom(ret.getClass()))
      {
        Thread.dumpStack();
        ((Exception)ret).printStackTrace();
      }
      return ret;
    }
    catch(Exception e)
    {
      if(debug)
      {
        System.out.println("TRANSPORT: exception "+e);
      }
      if(debug || edebug)
      {
        Thread.dumpStack();      
        e.printStackTrace();
      }
      throw e;
    }
    finally
    {
      // Runs on success and on failure, so the connection always returns to the shared manager.
      post.releaseConnection();
    }
  }
  
  /**
   * Adapts HttpsSocketFactory to the socket factory interface that commons-httpclient uses for
   * https. Every method forwards to it.
   */
  public class HttpsProtocolSocketFactory implements SecureProtocolSocketFactory
  {
    HttpsSocketFactory socketFactory;

    public HttpsProtocolSocketFactory(HttpsSocketFactory socketFactory) 
    {
      this.socketFactory = socketFactory;
    }

    public Socket createSocket(Socket socket,String host,int port,boolean autoClose) throws IOException, UnknownHostException 
    {
      return socketFactory.createSocket(socket,host,port,autoClose);
    }

    public Socket createSocket(String host,int port) throws IOException,UnknownHostException 
    {
      return socketFactory.createSocket(host,port);
    }

    public Socket createSocket(String host,int port,InetAddress clientHost,int clientPort) throws IOException,UnknownHostException  
    {
      return socketFactory.createSocket(host,port,clientHost,clientPort);
    }

    public Socket createSocket(String host,int port,InetAddress clientHost,int clientPort,HttpConnectionParams params) throws IOException,UnknownHostException
    {
      return createSocket(host,port,clientHost,clientPort);
    }
  }
  
}
