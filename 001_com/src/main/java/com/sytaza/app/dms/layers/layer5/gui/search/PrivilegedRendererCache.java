/*
 * Keeps a single process-wide renderer cache backed by GLOBAL_CACHE. It is created by the first
 * setLayer4 call and reused after that. Its search-field lookups go through the search module's
 * no-privilege query. getSearchFields tries to attach the current session handle from
 * ProxyServlet.cb and repeats the query with a null session if anything in the first attempt
 * throws.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.app.auric.proxy.ProxyServlet;
import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.cache.Cache;

import solrivex.util.Log;

public class PrivilegedRendererCache extends RendererCache
{
  public static Cache GLOBAL_CACHE = new Cache("Global Renderer Cache");
  private static PrivilegedRendererCache ME;

  /**
   * Only the first call creates the singleton, so later calls with a different Layer4 are ignored
   * and the instance keeps the first layer it was given.
   */
  public static void setLayer4(Layer4 layer4)
  {
    if (ME == null)
    {
      Log.log("Cache", 10, "Init global privileged cache");
      ME = new PrivilegedRendererCache(layer4, GLOBAL_CACHE, false, true, false);
    }
  }

  private PrivilegedRendererCache(Layer4 layer4, Cache cache, boolean timer, boolean init, boolean qlPerm)
  {
    super(layer4, null, cache, timer, init, qlPerm);
  }

  /**
   * Both attempts pass the same names, typePath and event. An exception from the second attempt
   * propagates to the caller.
   */
  protected SearchField[] getSearchFields(String[] names, String[] typePath)
    throws Exception
  {
    int event = 1;
    try
    {
      SessionHandle shool = ProxyServlet.cb.getSessionHandle(false);
      return this.layer4.getSearchModule().getSearchFieldsNoPrivilege(shool, names, typePath, event);
    }
    catch (Exception e)
    {
      // No session handle available: query without a session
      return this.layer4.getSearchModule().getSearchFieldsNoPrivilege(null, names, typePath, event);
    }
  }
}
