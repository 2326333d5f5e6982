/*
 * Supplies display renderings for search-field values and helps build search queries from typed
 * text. Each instance puts itself in the given cache under the key "RendererCache" and in a static
 * registry. It points RavaDataRenderer at that cache region, which holds one MyMapping per field.
 * A MyMapping is built from the search module's SearchField, and its search type decides how it
 * pre-loads a value cache (rrddCache) and how it renders values. The query helpers share two
 * lazily filled structures: searchFields, loaded once by preloadSearchFields, and nameMap, built
 * from it by fillMap. Both need layer4 and sh, which init sets, so init must run before any
 * helper.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interlayer.GroupInfo;
import com.sytaza.app.dms.layers.interlayer.SearchArguments;
import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.dms.layers.interlayer.SearchableField;
import com.sytaza.app.dms.layers.interlayer.TypeSearchField;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.search.SearchAdapter;
import com.sytaza.app.dms.layers.layer5.control.treetable.renderers.ThumbnailRenderer;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaDateData;
import com.sytaza.util.RavaDecimalData;
import com.sytaza.util.RavaHashtable;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.RavaTreeData;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.cache.Cache;
import com.sytaza.util.cache.CacheProvider;
import com.sytaza.util.gui.RavaDataRenderer;
import com.sytaza.util.language.Messages;
import com.sytaza.util.simple.RavaDate;
import com.sytaza.util.text.CSVRavaDataReader;
import com.sytaza.util.text.StringList;
import com.sytaza.util.text.StringTools;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import solrivex.util.FuzzyMap;
import solrivex.util.Log;
import solrivex.util.Timer;

/**
 * Renders the values of one session's search fields through cached MyMapping objects, and turns
 * typed query text into field criteria and suggestions.
 */
public class RendererCache implements CacheProvider {
  private Application app;
  private Cache cache;
  private SessionHandle sh;
  /**
   * Used both as the cache region name and as the source name given to RavaDataRenderer.useCache,
   * so mappings stored by init and returned by load are kept under this key.
   */
  private String provider = "RendererCache";
  protected Layer4 layer4;
  /**
   * Passed negated to searchSingleCallWithEventAndSize in loadQLCache. The application constructor
   * reads it from the CUSTOM_PERMISSIONS_FOR_QL parameter, with true as the default.
   */
  private boolean QL_PERM = false;

  /**
   * Both formats take the Messages locale once, at construction; getString uses df for the date
   * part and tf for an optional time part.
   */
  DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Messages.getLocale());
  DateFormat tf = DateFormat.getTimeInstance(DateFormat.MEDIUM, Messages.getLocale());

  /**
   * Static and shared by every instance; the first init creates it, starts it and hands it the
   * registry below.
   */
  private static RavaHashtable.GroupTicker gt;
  /**
   * Static registry that each instance joins at the end of init, including when pre-loading the
   * fields failed.
   */
  private static RavaHashtable<RendererCache> rendererCaches;

  /**
   * Raw Vector of field name strings (custom-field UI names, column names and their UI names). It
   * stays null until preloadSearchFields runs, and getMatchingMeta and fillMap read it after that
   * call.
   */
  private Vector searchFields;
  
  /**
   * Stays null until first used. searchMetaParse then sets it to {"SeaCri_DocID"} and searchCols
   * to {"DocID"}; whichever of the two runs first fixes the value, because both assign it only
   * while it is null.
   */
  public String[] simpleSearchCols = null;

  /**
   * Built once by fillMap; fuzzyFieldName and fuzzyFieldNames read it.
   */
  public FuzzyMap<String> nameMap;

  /**
   * Takes the layer from the static LocalLayer5.layer4 and the session and cache from the
   * application, then calls init with init=true so every field's mapping is built at once.
   */
  public RendererCache(Application app) {
    this.app = app;
    if (app!=null) this.QL_PERM = DMSConstants.getBoolean(app.uif.getParameter("CUSTOM_PERMISSIONS_FOR_QL"),true);
    init(LocalLayer5.layer4, app.session, app.cache, false,true);
  }

  /**
   * QL_PERM is assigned before init because init(null) may build search-type-7 mappings, whose
   * loadQLCache already reads the flag.
   */
  public RendererCache(Layer4 layer4, SessionHandle sh, Cache cache, boolean timer, boolean init, boolean qlPerm) {
    this.QL_PERM=qlPerm;
    init(layer4, sh, cache, timer, init);
  }
  /**
   * The fields are assigned before the optional pre-load because getSearchFields and the MyMapping
   * constructors use layer4, sh and cache. A failing pre-load is only printed, so the instance is
   * still registered and can still build mappings later through load.
   */
  public void init(Layer4 layer4, SessionHandle sh, Cache cache, boolean timer, boolean init) {
    // The static registry and its ticker are created by the first instance only and are then
    // shared.
    if (rendererCaches==null) {
      rendererCaches = new RavaHashtable<RendererCache>("Renderer caches", 120);
    }
    if (gt==null) {
      gt = new RavaHashtable.GroupTicker(60, "RendererCaches");
      gt.start();
      gt.add(rendererCaches);
    }

    this.cache = cache;
    this.sh = sh;
    this.layer4 = layer4;

    // Stores this object in the cache under the provider key and makes RavaDataRenderer use that
    // key, so later getMapping lookups find the MyMapping objects held in this region.
    cache.put(provider, this, false);
    RavaDataRenderer.useCache(cache, provider);
    try {
      if (init) {
        init(null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    rendererCaches.put(this);
  }

  /**
   * Writes the normalized name back into each slot of the caller's array, then asks the search
   * module for those fields. A null array is passed through as null. Each non-null SearchField
   * becomes a MyMapping stored under the real name of its UI name. Building a search-type-7
   * mapping runs a search, so pre-loading can cost one search per such field.
   */
  public void init(String[] fields) throws Exception {
    Timer timer = new Timer("init RendererCache");
    for (int i=0; fields!=null && i<fields.length; i++) {
      fields[i] = DMSConstants.getRealName(fields[i], true);
    }
    timer.start("load fields");
    SearchField[] sfs = getSearchFields(fields, null);
    timer.stop("load fields");

    for (int i=0; sfs!=null && i<sfs.length; i++) {
      SearchField sf = sfs[i];
      if (sf==null) continue;
      timer.start("cache field");
      // The key comes from the field's own UI name, normalized the same way load normalizes its
      // key, so load and init agree on entry names.
      String fieldName = DMSConstants.getRealName(sf.getUiName(), true);
      MyMapping mm = new MyMapping(fieldName, sf);
      cache.set(provider, fieldName, mm);
      timer.stop("cache field");
    }

    timer.dump();

  }

  @Override
  public Object load(Object key) throws Exception {
    // When normalizing changes the key, the call goes back through cache.get with the normalized
    // name, so an alias and the real name share one mapping. For example, a key whose real name is
    // "X" gets the entry stored under "X". Only a key that is already normalized builds a new
    // MyMapping.
    String fieldName = key+"";
    fieldName = DMSConstants.getRealName(fieldName, true);

    if (!fieldName.equals(key+"")) {
      return cache.get(provider, fieldName);
    }

    // getSearchField also splits off an '@' type path when present.
    SearchField sf = getSearchField(fieldName);

    if (sf==null) return null;

    return new MyMapping(fieldName, sf);
  }

  /**
   * One mapping per field. searchType decides how the constructor fills rrddCache and which branch
   * of getRenderedString renders a value. rrddCache stays null for search types other than 4, 5,
   * 6, 7 and 61. resultCols is set only for type 7 or through setResultCols, and the column
   * methods and the query-cache methods need it.
   */
  private class MyMapping implements RavaDataRenderer.Mapping {
    private String name;
    protected SearchField sf;
    private int searchType;
    private RavaRavaDataData rrddCache;
    private String[] resultCols;

    @Override
    public String toString() {
      String ret = "[RendererCache.MyMapping] name='"+name+"' rrddCache:";
      // For search type 7 the cache contents are left out of the text.
      if (searchType!=7) ret+=" "+rrddCache;
      return ret;
    }

    /**
     * Walks the nested SearchField objects from getSearchObjects depth first. Each becomes a
     * RavaTreeData named by its slash path, carrying a DotList of UI names and a "node" attribute.
     * For a parent A with child B, this adds "A", then "A/B" with the DotList extended by B. The
     * name parameter is passed down unchanged.
     */
    private void getCacheTreeValue(String name, SearchField sf, String prefix, String dotList) throws Exception {
      Object[] oa = sf.getSearchObjects();
      for (int i = 0; oa != null && i < oa.length; i++) {
        if (oa[i] != null && SearchField.class.isAssignableFrom(oa[i].getClass())) {
          SearchField sf2 = (SearchField)oa[i];
          String uiName = sf2.getUiName();
          String pathName = uiName;
          String dotList2 = DotList.addString(dotList, uiName);
          // prefix is null only at the top level, so top entries carry a bare UI name.
          if (prefix!=null) pathName = prefix+"/"+pathName;
          RavaTreeData rtd = new RavaTreeData(pathName, dotList2);
          rtd.setAttribute("node", uiName);

          if (sf2!=null && TypeSearchField.class.isAssignableFrom(sf2.getClass())) {
            TypeSearchField tsf = (TypeSearchField)sf2;
            rtd.setAttribute("relation", ""+tsf.is_relation);
            // A relation node is neither added nor descended into, so its whole subtree is left
            // out of the cache.
            if (tsf.is_relation) continue;
            rtd.setAttribute("abstract", ""+tsf.is_abstract);
            rtd.setAttribute("event_new", ""+tsf.event_new);
          }
          rrddCache.add(rtd);
          // Recursing after the add puts each parent before its children in rrddCache.
          getCacheTreeValue(name, sf2,pathName, dotList2);
        }
      }
    }

    /**
     * Adds the search results for a single key value to rrddCache, using resultCols[0] as the
     * criterion name. An empty value adds nothing.
     */
    @Override
    public void appendQLCache(RavaData rd) throws Exception {
      RavaRavaDataData sac = new RavaRavaDataData("criteria");
      RavaStringData rsd = new RavaStringData(resultCols[0], rd.getSearchValue());
      if (rd.isEmpty()) return;
      sac.add(rsd);
      loadQLCache(sac);
    }

    /**
     * Runs one search with criteria sac and a header of all resultCols, using event EVENT_USE and
     * a size argument of 20000. It does nothing without criteria or without a session.
     */
    private void loadQLCache(RavaRavaDataData sac) throws Exception {
      if (sac.size()==0 || RendererCache.this.sh==null) return;
      RavaRavaDataData sah = new RavaRavaDataData("header");
      for (int i=0; i<resultCols.length; i++) {
        RavaStringData rsd = new RavaStringData(resultCols[i]);
        sah.add(rsd);
      }
      if (sac.size() < 1) throw new Exception("Empty query list definition");
      Enumeration enume = SearchAdapter.searchSingleCallWithEventAndSize(RendererCache.this.layer4, RendererCache.this.sh, sac, sah, null, DMSConstants.EVENT_USE, 20000, !RendererCache.this.QL_PERM,true);
      while (enume.hasMoreElements()) {
        RavaRavaDataData rrdd = (RavaRavaDataData)enume.nextElement();
        // Each row is renamed to the value of its first result column, so rrddCache.get(key) in
        // the rendering methods finds the row by key.
        rrdd.setName(rrdd.get(resultCols[0]).getSearchValue());
        rrddCache.add(rrdd);
      }
    }

    /**
     * Fills rrddCache according to searchType. A search type not listed below gets no cache.
     */
    public MyMapping(String name, SearchField sf) throws Exception {
      this.name = name;
      this.sf = sf;
      searchType = sf.getSearchType();
      // Type 4 gets two fixed entries, each with the same message key as name and value.
      if (searchType == 4) {
        rrddCache = new RavaRavaDataData("Search cache");
        rrddCache.add(new RavaStringData("SeaCri_BooleanTrue", "SeaCri_BooleanTrue"));
        rrddCache.add(new RavaStringData("SeaCri_BooleanFalse", "SeaCri_BooleanFalse"));
      }
      else if (searchType == 61) {
        rrddCache = new RavaRavaDataData("Search cache");
        getCacheTreeValue(name, sf, null, null);
      }
      else if (searchType == 7) {
        System.currentTimeMillis();
        // format: result columns, criteria names, criteria values
        String format = sf.getFormat();
        String[] formatParts = DotList.listToArray(format);
        resultCols = DotList.listToArray(formatParts[0]);
        String[] criteriaNames = DotList.listToArray(formatParts[1]);
        String[] criteriaValues = DotList.listToArray(formatParts[2]);

        rrddCache = new RavaRavaDataData("Search cache");
        RavaRavaDataData sac = new RavaRavaDataData("criteria");
        for (int i = 0; i < criteriaNames.length; i++) {
          RavaStringData rsd = new RavaStringData(criteriaNames[i], criteriaValues[i]);
          sac.add(rsd);
        }
        loadQLCache(sac);
      }
      else if (searchType == 6) {
        Object[] oa = sf.getSearchObjects();
        rrddCache = new RavaRavaDataData("Search cache");
        for (int i = 0; oa != null && i < oa.length; i++) {
          String ret = null;
          try {
            UserInfo ui = null;
            Object o = oa[i];
            if (o != null && UserInfo.class.isAssignableFrom(o.getClass())) {
              ui = (UserInfo)o;
            }
            else if (o != null && Integer.class.isAssignableFrom(o.getClass())) {
              ui = (UserInfo) cache.get("user_info", (Integer) o);
            }
            else {
              String s = "" + o;
              // Either self-word, in any letter case, becomes the SeaCri_UserMe token before the
              // check below.
              if (s.equalsIgnoreCase("me") || s.equalsIgnoreCase("minä")) {
                s = "SeaCri_UserMe";
              }
              if (s.equals("*") || s.equalsIgnoreCase("SeaCri_UserMe") || s.equalsIgnoreCase("SeaCri_UserAnybody")) {
                ret = s;
                rrddCache.add(new RavaStringData(ret, ret));
              }
              else {
                ui = (UserInfo) cache.get("user_info",
                                          new Integer(Integer.parseInt(s)));
              }
            }
            // Entries are added only for a resolved UserInfo; an unresolved value only sets ret.
            if (ui == null && ret==null) {
              ret = "" + o + "";
            }
            else if (ret==null) {
              ret = ui.userInitials + " - " + ui.userFullname;
            }
            if (ui != null) rrddCache.add(new RavaIntegerData(ret, ui.userKey));
          }
          catch (Exception e) {
            // A failure such as a non-numeric string is logged for that element alone, and the
            // loop goes on with the rest.
            log("can't parse user '" + oa[i] + "': " + e);
          }
        }
      }
      else if (searchType == 5) {
        Object[] oa = sf.getSearchObjects();
        rrddCache = new RavaRavaDataData("Search cache");
        for (int i = 0; oa != null && i < oa.length; i++) {
          rrddCache.add(new RavaStringData("" + oa[i]));
        }
      }
    }

    /**
     * Checks run in this order: null or empty input, lists, then one branch per search type, with
     * translation as the default. List elements are rendered one by one and joined by a newline
     * when multiLine is set, otherwise by separator; elements a and b with separator "," give
     * "ra,rb".
     */
    @Override
    public String getRenderedString(RavaData rd, boolean multiLine, boolean moreInfo, String separator) throws Exception {
      // An empty value gives "", except tree and nested-record values, which go on to be rendered.
      if (rd==null || (rd.isEmpty() && !RavaTreeData.class.isAssignableFrom(rd.getClass()) && !RavaRavaDataData.class.isAssignableFrom(rd.getClass()))) return "";
      if (RavaListData.class.isAssignableFrom(rd.getClass())) {
        RavaListData rld = (RavaListData)rd;
        String ret = "";
        for (int i=0; i<rld.size(); i++) {
          if (i>0) ret+= "" + (multiLine ? '\n' : separator) + "";
          ret+=getRenderedString(rld.get(i), multiLine, moreInfo, separator);
        }
        return ret;
      }
      // multiLine puts each selection path element, translated, on its own line; single-line
      // output joins the raw elements with '/'. When the value is not a usable tree, the catch
      // falls back to the search value: "a,b" becomes the translations of a and b joined by ", ".
      if (searchType == 61) {
        try {
          RavaTreeData rtd = (RavaTreeData)rd;
          String[] sa = rtd.findSelectionPath();
          String ret="";
          if (multiLine) {
            for (int i=0; i<sa.length; i++) {
              if (i>0) ret+="\n";
              ret+=Messages.get(sa[i]);
            }
          }
          else ret=StringList.arrayToString(sa, '/');
          return ret;
        }
        catch (Exception e) {
          if (rd.getSearchValue().indexOf(",") < 0) return rd.getSearchValue();
          StringBuilder sb = new StringBuilder();
          String[] sa = rd.getSearchValue().split(",");
          boolean fist = true;
          for (String s : sa) {
            if (!fist) sb.append(", ");
            sb.append(Messages.get(s));
            fist = false;
          }
          return sb.toString();
        }
      }

      // The value is either the row itself or the cached row found by its key. A missing row
      // renders as "*" for an empty value and otherwise as the value between the two question
      // marks. Columns 1 onward are joined with commas: resultCols [id,title,owner] gives "T,O".
      if (searchType == 7) {
        RavaRavaDataData rrdd;
        if (RavaRavaDataData.class.isAssignableFrom(rd.getClass())) {
          rrdd = (RavaRavaDataData)rd;
        } else rrdd = (RavaRavaDataData) rrddCache.get(rd.getSearchValue());
        String ret;
        if (rrdd == null) {
          if (rd.isEmpty()) ret = "*";
          else ret = "\u00BF" + rd.getSearchValue() + "?";
        } else {
          ret = "";
          for (int i = 1; i < resultCols.length; i++) {
            if (i > 1) {
              ret += ',';
            }
            ret += rrdd.fuzzyGet(resultCols[i]);
            // Drops a trailing comma after each column, so an empty column at the end leaves no
            // dangling separator; "T," followed by an empty owner stays "T".
            if (ret.endsWith(",")) ret = ret.substring(0,ret.length()-1);
          }
        }
        return ret;
      }
      // Looks the user up by the value's string form. If no user is found, the search value is
      // translated, which also covers tokens such as SeaCri_UserMe.
      if (searchType == 6) {
        UserInfo ui = (UserInfo)cache.get("user_info", ""+rd);
        String ret;
        if (ui==null) ret = Messages.get(rd.getSearchValue());
        else ret = getRenderedUser(ui);
        return ret;
      }
      // Group keys need the application's GROUP_CACHE; without an application or a cached group,
      // the raw value is returned.
      if (searchType==13) {
        GroupInfo gi = app!=null ? (GroupInfo)app.cache.get(Application.GROUP_CACHE, RavaIntegerData.getInt(rd)) : null;
        if (gi==null) return ""+rd.getSearchValue();
        return getRenderedGroup(gi);
      }
      // Type 1 values are formatted as dates by getString.
      if (searchType == 1) {
        return getString(rd.getSearchValue());
      }
      // When the prefixed key has no translation (Messages returns it unchanged), the raw value is
      // used rather than the prefixed key. For example, with prefix "Status_" and value "3", an
      // untranslated "Status_3" renders as "3". A null search value yields null.
      String s = null;
      if (rd.getSearchValue() != null && needsPrefix()) {
        String prfx = getPrefix();
        String tmp = prfx + rd.getSearchValue();
        String tmp2 = Messages.get(tmp);
        s = tmp.equals(tmp2)? ""+rd.getSearchValue(): tmp2;
      }
      else if (rd.getSearchValue() != null)
        s = Messages.get("" + rd.getSearchValue());

      return s;
    }

    /**
     * Compares the lower-cased field name with the start of SEARCH_GUI_NAME entries 33, 17, 7 and
     * 6, in that order, and finally checks for custom type 5. The first match decides the prefix.
     * A null name gives "".
     */
    @Override
    public String getPrefix() {
      if (name == null) return "";
      String s = name.toLowerCase();
      int type = DMSConstants.getCustomType(getType());

      if (s.startsWith(DMSConstants.SEARCH_GUI_NAME[33].toLowerCase())) {
        return "Class_";
      }
      if (s.startsWith(DMSConstants.SEARCH_GUI_NAME[17].toLowerCase())) {
        return "GuiTree_";
      }
      if (s.startsWith(DMSConstants.SEARCH_GUI_NAME[7].toLowerCase()) ||
          s.startsWith(DMSConstants.SEARCH_GUI_NAME[6].toLowerCase())) {
        return "Status_";
      }

      if (type == 5) {
        return "List_";
      }

      return "";
    }

    /**
     * Checks the same five conditions as getPrefix, so it is true exactly when getPrefix returns a
     * non-empty prefix for a non-null name.
     */
    @Override
    public boolean needsPrefix() {
        String s = name.toLowerCase();
      int type = DMSConstants.getCustomType(getType());
      return s.startsWith(DMSConstants.SEARCH_GUI_NAME[33].toLowerCase()) ||
        s.startsWith(DMSConstants.SEARCH_GUI_NAME[7].toLowerCase()) ||
        s.startsWith(DMSConstants.SEARCH_GUI_NAME[6].toLowerCase()) ||
        s.startsWith(DMSConstants.SEARCH_GUI_NAME[17].toLowerCase()) ||
        type == 5;
    }

    /**
     * getMatchingMeta compares this result with "User" to find user fields.
     */
    @Override
    public String getType() {
      return DMSConstants.getType(searchType);
    }


    /**
     * Chooses the form from the USER_RENDERER parameter, which defaults to "initials". Without an
     * application the setting is "", which matches no case and gives "initials - full name". The
     * email and description forms fall back to initials when null.
     */
    private String getRenderedUser(UserInfo ui) {
      String renderer = RendererCache.this.app!=null ? RendererCache.this.app.uif.getParameter("USER_RENDERER", "initials"): "";
      if (renderer.equalsIgnoreCase("initials")) return ui.userInitials;
      if (renderer.equalsIgnoreCase("login")) return ui.userLogin;
      if (renderer.equalsIgnoreCase("fullname")) return ui.userFullname;
      if (renderer.equalsIgnoreCase("email")) return ui.userEmail!=null ? ui.userEmail: ui.userInitials;
      if (renderer.equalsIgnoreCase("description")) return ui.userDescription!=null ? ui.userDescription: ui.userInitials;
      return ui.userInitials + " - " + ui.userFullname;
    }

    /**
     * The GROUP_RENDERER parameter defaults to "name"; the description form falls back to the name
     * when null.
     */
    private String getRenderedGroup(GroupInfo gi) {
      String renderer = app.uif.getParameter("GROUP_RENDERER", "name");
      if (renderer.equalsIgnoreCase("name")) return gi.getName();
      if (renderer.equalsIgnoreCase("description")) return gi.getDescription()!=null ? gi.getDescription(): gi.getName();
      return gi.getName();
    }

    /**
     * Returns the field itself, not a copy; getMatchingMeta runs find on it directly.
     */
    @Override
    public RavaRavaDataData getRRDDCache() {
      return rrddCache;
    }

    /**
     * Drops the key column resultCols[0] and renders the remaining result columns.
     */
    @Override
    public String[] getRenderedColumns(RavaData rd) {
      String[] cols = new String[resultCols.length-1];
      System.arraycopy(resultCols,1,cols, 0, cols.length);
      return getRenderedColumns(rd, cols);
    }

    /**
     * Each requested column gets the search value of the matching row field, or "" when the row
     * lacks it. With no row, every column gets "*" for an empty value, or the value between the
     * question marks.
     */
    @Override
    public String[] getRenderedColumns(RavaData rd, String[] cols) {
      String[] ret = null;
      RavaRavaDataData rrdd;
      if (RavaRavaDataData.class.isAssignableFrom(rd.getClass())) rrdd = (RavaRavaDataData)rd;
      else rrdd = (RavaRavaDataData) rrddCache.get(rd.getSearchValue());
      if (rrdd == null) {
        ret = new String[cols.length];
        for (int x=0; x<cols.length; x++) {
          if (rd.isEmpty()) ret[x] = "*";
          else ret[x] = "\u00BF" + rd.getSearchValue() + "?";
        }
      }
      else {
        ret = new String[cols.length];
        for (int x=0; x<cols.length; x++) {
          ret[x] = rrdd.fuzzyGet(cols[x]) != null ? rrdd.fuzzyGet(cols[x]).getSearchValue(): "";
        }
      }
      return ret;
    }

    /**
     * The SearchField itself serves as the renderer configuration.
     */
    @Override
    public RavaDataRenderer.Config getConfig() {
      return sf;
    }

    /**
     * The value is parsed as an integer thumbnail key, with a null value becoming -1; non-numeric
     * text throws NumberFormatException.
     */
    @Override
    public ImageIcon getRenderedImage(RavaData rd, int width) throws Exception {
      String s = rd.getSearchValue();
      return ThumbnailRenderer.getImageIcon(Integer.parseInt(s!=null ? s : "-1"), width);
    }

    /**
     * A null value gives no icon, and the component must be a JComponent for the cast.
     */
    @Override
    public ImageIcon requestImage(RavaData rd, Component c, int width) throws Exception {
      String s = rd.getSearchValue();
      if (s==null) return null;
      return ThumbnailRenderer.getIcon(new Integer(s), (JComponent)c, true, false);
    }

    /**
     * Maps each supported searchType to an empty value of matching class named after the field:
     * the user and group types 6 and 13 hold integer keys, and type 61 holds a tree. Any other
     * type throws.
     */
    @Override
    public RavaData getRavaDataInstance() throws Exception {
      if (searchType==0) return new RavaStringData(name);
      if (searchType==1) return new RavaDateData(name);
      if (searchType==2) return new RavaIntegerData(name);
      if (searchType==3) return new RavaDecimalData(name);
      if (searchType==4) return new RavaBooleanData(name);
      if (searchType==5) return new RavaStringData(name);
      if (searchType==6) return new RavaIntegerData(name);
      if (searchType==7) return new RavaStringData(name);
      if (searchType==8) return new RavaStringData(name);
      if (searchType==9) return new RavaStringData(name);
      if (searchType==10) return new RavaStringData(name);
      if (searchType==11) return new RavaStringData(name);
      if (searchType==12) return new RavaStringData(name);
      if (searchType==13) return new RavaIntegerData(name);
      if (searchType==61) return new RavaTreeData(name);

      throw new Exception("unsupported field '"+name+"'");
    }

    /**
     * Replaces the columns used by appendQLCache, loadQLCache and the column rendering.
     */
    @Override
    public void setResultCols(String[] cols) {
      this.resultCols=cols;
    }

  }

  private SearchField getSearchField(String name) throws Exception {
    // a type path may follow '@', as a DotList when it starts with '_', otherwise as a StringList
    String[] typePath = null;
    // iAt must be greater than 0, so a leading '@' is kept as part of the name.
    int iAt = name.indexOf("@");
    if (iAt > 0) {
      String ss = name.substring(iAt + 1);
      if (ss.startsWith("_"))
        typePath = DotList.listToArray(ss);
      else
        typePath = StringList.stringToArray(ss);
      name = name.substring(0, iAt);
    }
    // Loads the field name list first, so later name lookups can use it.
    preloadSearchFields();

    SearchField[] searchFields = getSearchFields(new String[] {name}, typePath);
    if (searchFields == null) return null;

    // Only the first returned field is used; the call asks for a single name.
    return searchFields[0];
  }

  /**
   * Uses a fixed event value of 1. It is protected, so a subclass may supply the fields another
   * way.
   */
  protected SearchField[] getSearchFields(String[] names, String[] typePath) throws Exception {
    int event = 1;
    return layer4.getSearchModule().getSearchFields(sh, names, typePath, event);
  }

  private static void log(String s) {
    Log.log("RendererCache",10,s);
  }

  private static void log0(String s) {
    Log.log("RendererCache",0,s);
  }

  /**
   * Uses the value directly when it is a RavaDate, otherwise parses its text. The date part comes
   * from df, and tf adds the time only when the date has one. Any failure, including text that is
   * not a date, returns the value's plain text.
   */
  public String getString(Object value) {
    if (value==null) return "";
    try {
      RavaDate date = null;
      if (value!=null && RavaDate.class.isAssignableFrom(value.getClass())) date = (RavaDate)value;
      else date = RavaDate.parseDate(""+value);
      return df.format(date.getDate()) + (date.hasTime() ? " "+tf.format(date.getDate()) : "") ;
    } catch (Exception e) {
      // column not date
      return ""+value;
    }
  }

  /**
   * Merge query and selection.
   * Replaces the last word of the query with the selection.
   */
  public String searchMetaFix(String query, String selection) throws Exception {
    // Every word but the last is re-escaped by filterCell and kept; the selection replaces the
    // last word. "type:x foo" with selection "bar" gives "type:x bar" for plain words, and an
    // empty query gives just the selection.
    Vector words = CSVRavaDataReader.parseLine(query,' ');
    String ret = "";
    for (int i=0; i<words.size()-1; i++) {
      ret += CSVRavaDataReader.filterCell((String) words.elementAt(i),' ') + " ";
    }
    selection = CSVRavaDataReader.filterCell(selection,' ');
    ret += selection;
    return ret;
  }

  /**
   * Find first matching field name.
   */
  public String fuzzyFieldName(String name) throws Exception {
    // Shortcut: when the real name equals the fuzzy-trimmed input, it is returned without touching
    // the map. Otherwise the FuzzyMap is filled if needed and asked for its best match, which may
    // be null.
    String r = DMSConstants.getRealName(true, name, true, false);
    if (name != null && StringTools.fuzzyTrim(name).equals(r)) return r;
    fillMap();
    return nameMap!=null ? nameMap.get(name) : null;
  }

  /**
   * Find all matching field names.
   */
  public List<String> fuzzyFieldNames(String name) throws Exception {
    // Returns every match the FuzzyMap holds for the name.
    fillMap();
    return nameMap.getAll(name);
  }

  /**
   * Built once. Short aliases go in with putImportant or put, then every loaded field name is
   * mapped to itself with putLess, so FuzzyMap gets three levels of entries. preloadSearchFields
   * must run first, because the loop reads searchFields.
   */
  private void fillMap() throws Exception {
    preloadSearchFields();
    if (nameMap == null) {
      FuzzyMap<String> fm = new FuzzyMap<String>();
      fm = new FuzzyMap<String>();
      fm.languageSupport(true);

      fm.putImportant("words", "wordsearch");
      fm.putImportant("Custom_WordSearch", "wordsearch");

      fm.putImportant("type", "typedescr");
      fm.putImportant("id", "docid");
      fm.putImportant("descr", "docdescr");
      fm.putImportant("by", "author");
      fm.putImportant("format", "fmtdescr");
      fm.putImportant("class", "classname");
      fm.putImportant("lock", "checkoutby");
      fm.put("locked", "checkoutby");
      fm.putImportant("status", "statusname");
      fm.putImportant("latestreleased", "statlatestrel");
      fm.put("changed", "changeddate");
      fm.put("created", "createddate");
      fm.put("time", "originchangetime");

      for (int j = 0; j < searchFields.size(); j++) {
        String field = (String) searchFields.elementAt(j);
        fm.putLess(field, field);
      }
      nameMap = fm;
    }
  }

  /**
   * Splits the query into words. A name:value or name=value word becomes a string criterion under
   * the fuzzily resolved name. Any other word is treated as a document identifier and, failing
   * that, as word-search terms.
   */
  public RavaRavaDataData searchMetaSeparate(String query) throws Exception {
    preloadSearchFields();
    log("s e p a r a t e");
    log("s e p a r a t e");
    log("s e p a r a t e");
    log("s e p a r a t e");
    log("s e p a r a t e");
    log("query: " + query);
    Vector words = CSVRavaDataReader.parseLine(query,' ');

    RavaRavaDataData ret = new RavaRavaDataData("AnySearchSeparated");
    // Same-name entries are accepted, so repeated criteria for one field are all kept.
    ret.setAcceptSameName(true);

    for (int i=0; i<words.size(); i++) {
      String word = (String)words.elementAt(i);
      log("Separated word: " + word);

      int index = word.indexOf(":");
      if (index < 0) index = word.indexOf("=");

      // A separator at index 0 is not a name separator; such a word goes to the identifier branch.
      if (index >= 1) {
        String name = word.substring(0, index);
        log("Separated name: " + name);

        String fname = fuzzyFieldName(name);
        if (fname != null) name = fname;

        RavaStringData rsd = new RavaStringData(name, word.substring(index + 1).trim());
        log("Separated rsd: " + rsd.dumpAllToString());
        ret.add(rsd);
      }
      else {

        // index is -1 or 0 here, so uid is either the whole word or the word without its leading
        // separator; ":abc" gives "abc".
        String uid = word.substring(index + 1);
        String id = uid;
        String rev = "[LAST]";
        int ind = id.indexOf(".");
        // With a '.', the text after the first dot is the revision; a "dockey" criterion is added
        // only when the lookup returns a positive key, and nothing is added otherwise.
        if (ind > 0) {
          rev = id.substring(ind+1);
          id = id.substring(0, ind);
          int getKey = layer4.getDocumentModule().getDocKey(sh, id+'.'+rev);
          if (getKey > 0) ret.add(new RavaIntegerData("dockey", getKey));
        }
        else {
          // Without a dot, an existing document becomes a "docid" criterion. Otherwise each
          // space-separated part becomes a "wordsearch" term with '*' appended unless it already
          // contains one: "foo" becomes "foo*".
          int getKey = layer4.getDocumentModule().getDocKey(sh, id);
          if (getKey > 0) ret.add(new RavaStringData("docid", id));
          else {
            String[] sa = word.substring(index + 1).split(" ");

            for (String subWord: sa) {

              RavaStringData rsd = new RavaStringData("wordsearch", subWord.indexOf("*") >= 0 ? subWord: subWord+"*");
              ret.add(rsd);
            }
          }
        }
      }
    }

    return ret;
  }

  /**
   * For each field:word criterion, resolves the field name; when it fuzzily equals TypeDescr, the
   * word becomes the type. The last such criterion wins, and a query without one keeps the given
   * type.
   */
  private String refineType(String query, String type) throws Exception {
    String ret = type;
    for (String criteria: CSVRavaDataReader.parseLine(query, ' ')) {
      int i = criteria.indexOf(":");
      if (i>0) {
        String field = criteria.substring(0,i).trim();
        String word = criteria.substring(i+1).trim();
        String ffield = fuzzyFieldName(field);
        if (ffield != null) field = ffield;
        getMatchingMeta(field, word, type, false, true, true);
        if (StringTools.fuzzyEquals("TypeDescr", field)) ret = word;
      }
    }
    return ret;
  }

  /**
   * Builds suggestions for the last word of the query. The result can hold a value-match group,
   * field-name matches and suggested simple-column criteria. Word-index matches go into the value
   * group at the end. The type is refined from the query's TypeDescr criterion first.
   */
  public RavaRavaDataData searchMetaParse(String query, String type, boolean addWildcard, int flimit) throws Exception {
    type = refineType(query, type);

    Timer timer = new Timer("searchMetaParse");

    RavaRavaDataData rrdd = new RavaRavaDataData("AnySearch");
    RavaRavaDataData rrddWords = new RavaRavaDataData("Custom_WordSearch");
    RavaRavaDataData rrddValues = new RavaRavaDataData("SearchSuggestion_MatchingFieldValues");
    rrddValues.primary = true;
    rrddWords.namesAreImportant = false;
    
    boolean fieldMustMatch = false;

    rrdd.setAttribute("query", query);

    Vector words = CSVRavaDataReader.parseLine(query, ' ');
    if (words.size()>0) {
      String word = (String)words.get(words.size()-1);
      String field = null;
      RavaRavaDataData wordSearchResult = null;
      // A last word without ':' is looked up in the word index; with ':' it splits at the first
      // colon into a field name and a value, and the field must then match.
      if (word.indexOf(":") < 0)
        wordSearchResult = layer4.getSearchModule().searchWords(sh, word);
      else {
        field = word.substring(0,word.indexOf(":"));
        fieldMustMatch = true;
        word = word.substring(word.indexOf(":")+1);
      }

      if (wordSearchResult != null)
        for (RavaData rdRow: wordSearchResult) {
          if (RavaRavaDataData.class.isAssignableFrom(rdRow.getClass())) {
            for (RavaData rd: (RavaRavaDataData)rdRow) {
              if (!rd.isEmpty()) {
                RavaStringData rsd = new RavaStringData(null, rd.getSearchValue());
                rrddWords.add(rsd);
              }
            }
          }
        }


      // Value matching needs at least three characters unless a field was named: "ab" alone skips
      // it, "status:ab" does not.
      if (word.length()>=3 || field!=null) {
        rrdd.add(rrddValues);

        timer.start("search mm");
        RavaRavaDataData matchingMetaResult = getMatchingMeta(field, word, type, false, true, true);
        timer.stop("search mm");
        if (matchingMetaResult!=null) {
          for (RavaData rdRow: matchingMetaResult) {
            RavaRavaDataData rrddMeta = new RavaRavaDataData(rdRow.getName());
            rrddMeta.namesAreImportant = false;
            // Basket number and order come from the search module and are -1 when it returns none.
            int ib = basketNumber(type, rrddMeta.getName());
            rrddMeta.setAttribute("basket", ""+ib);
            int io = basketOrder(type, rrddMeta.getName());
            rrddMeta.setAttribute("order", ""+io);
            if (RavaRavaDataData.class.isAssignableFrom(rdRow.getClass())) {
              // When a field has more than one match and addWildcard is set, a "*word*" entry is
              // placed first.
              if (((RavaRavaDataData)rdRow).size()>1 && addWildcard) {
                RavaStringData rsd = new RavaStringData(null, "*"+word+"*");
                rrddMeta.add(rsd);
              }
              for (RavaData rd: rdRow) {
                if (!rd.isEmpty()) {
                  RavaData rsd;
                  if (RavaIntegerData.class.isAssignableFrom(rd.getClass())) {
                    rsd = new RavaIntegerData(null, ((RavaIntegerData)rd).getValue());
                  }
                  else rsd = new RavaStringData(null, rd.getSearchValue());
                  rsd.setAttributes(rd.getAttributes());
                  // The group name must be a name RavaDataRenderer maps to a MyMapping for this
                  // cast.
                  SearchField sf = ((MyMapping)RavaDataRenderer.getMapping(rdRow.getName())).sf;
                  // Tree fields keep the full path in an attribute, show the node name as the
                  // value and use the GuiTree_ translation prefix.
                  if (sf!=null && TypeSearchField.class.isAssignableFrom(sf.getClass())) {
                    TypeSearchField tsf = (TypeSearchField)sf;
                    rsd.setAttribute("path", rd.getName());
                    rsd.setAttribute("translation_prefix", "GuiTree_");
                    rsd.setSearchValue(rd.getAttribute("node"));
                  }
                  else rsd.setAttribute("lang_value", rd.getName());
                  if (sf!=null) rsd.setAttribute("type", DMSConstants.getType(sf.getSearchType()));
                  // When a type of more than one character is given, tree-field values are not
                  // added.
                  if (type!=null && type.length()>1 && sf!=null && TypeSearchField.class.isAssignableFrom(sf.getClass())) ;
                  else rrddMeta.add(rsd);
                }
                // Stops once a group holds more than flimit entries when a field was named, or
                // more than 9 otherwise, so at most limit+1 entries are kept (10 for the default
                // limit).
                if (rrddMeta.size()>(field!=null ? flimit : 9)) break;
              }
            }
            if (rrddMeta.size()>0) rrddValues.add(rrddMeta);
          }
        }
      }
      if (word.length()>=0) {
        // Field-name and simple-column suggestions are only built when no field was named.
        if (field==null) {
          timer.start("search fields");
          RavaRavaDataData matchingFields = new RavaRavaDataData("SearchSuggestion_MatchingFieldNames");
          matchingFields.primary = true;
          List<String> l = fuzzyFieldNames(word);
          for (String s: l) {
            int ib = basketNumber(type, s);
            boolean nobasket = false;
            // Names without a SeaCri_ or Custom_ prefix can still be listed, but without basket
            // attributes.
            if (s==null || (!s.startsWith("SeaCri_") && !s.startsWith("Custom_"))) nobasket = true;
            // A field counts as available when its basket number is above 1; a missing basket
            // gives -1 and excludes it.
            boolean available = ib>1;
            if (available) {
              RavaStringData rsd = new RavaStringData(s, "");
              if (!nobasket) {
                rsd.setAttribute("basket", ""+ib);
                int io = basketOrder(type, s);
                rsd.setAttribute("order", ""+io);
              }
              SearchField sf = ((MyMapping)RavaDataRenderer.getMapping(s)).sf;
              if (sf!=null) rsd.setAttribute("type", DMSConstants.getType(sf.getSearchType()));
              if (DMSConstants.isFieldInHtml(DMSConstants.getField(s))) matchingFields.add(rsd);
            }
          }
          // When no field is available by basket, every fuzzy match that passes isFieldInHtml is
          // listed instead, with no attributes.
          if (matchingFields.size()<1) {
            // allow all matching fields
            for (String s: l) {
              RavaStringData rsd = new RavaStringData(s, "");
              if (DMSConstants.isFieldInHtml(DMSConstants.getField(s))) matchingFields.add(rsd);
            }
          }
          rrdd.add(matchingFields);
          timer.stop("search fields");
          String qw = word;
          // "abc" becomes "*abc*" when wildcards are wanted and the word has no '*'.
          if (qw.indexOf("*") < 0 && addWildcard) qw = "*"+qw+"*";
          if (simpleSearchCols==null) simpleSearchCols = new String[] {"SeaCri_DocID"};
          RavaRavaDataData otherFields = new RavaRavaDataData("SearchSuggestion_SuggestedFields");
          otherFields.primary = true;
          for (int i=0; simpleSearchCols!=null && i<simpleSearchCols.length; i++) {
            RavaStringData rsd = new RavaStringData(simpleSearchCols[i], qw);
            otherFields.add(rsd);
          }
          rrdd.add(otherFields);
        }
      }
    }
    // Word-index matches are appended after the field value groups.
    if (rrddWords.size()>0) rrddValues.add(rrddWords);

    timer.dump();

    return rrdd;
  }

  /**
   * Tests each simple column with the whole query as its value and keeps the columns whose test
   * finds hits. A null query gives an empty result.
   */
  public RavaRavaDataData searchCols(String query, Timer timer) throws Exception {
    RavaRavaDataData ret = new RavaRavaDataData("cols");
    if (query == null) return ret;

    if (simpleSearchCols==null) simpleSearchCols = new String[] {"DocID"};
    for (int i=0; simpleSearchCols!=null && i<simpleSearchCols.length; i++) {
      if (timer!=null) timer.start("search col '"+simpleSearchCols[i]+"'");
      RavaStringData rsd = new RavaStringData(simpleSearchCols[i], query);
      if (test(rsd)) ret.add(rsd);
      if (timer!=null) timer.stop("search col '"+simpleSearchCols[i]+"'");
    }
    return ret;
  }

  public RavaRavaDataData searchMeta(String col, String query, boolean preferBest, boolean userAsKey) throws Exception {
    return getMatchingMeta(col, query, null, preferBest, false, userAsKey);
  }

  public RavaRavaDataData searchMeta(String query) throws Exception {
    RavaRavaDataData ret = new RavaRavaDataData("meta");
    RavaRavaDataData mm = getMatchingMeta(null, query, null, false, false, true);
    ret.add(mm);
    return ret;
  }

  /**
   * For each loaded field name, optionally narrowed to col by fuzzy equality with its UI or real
   * name, fetches the mapping. A user field with userAsKey false gets the comma-separated query
   * parts as criteria without a lookup. Other fields search the mapping's rrddCache through
   * several find attempts, and the first that finds something wins. Matches are grouped under the
   * field's real name and converted by fixSearchField.
   */
  private RavaRavaDataData getMatchingMeta(String col, String query, String typekey, boolean preferBest, boolean prefill, boolean userAsKey) throws Exception {

    String[] typePath = null;

    RavaRavaDataData findResultTmp = new RavaRavaDataData("findResult");
    RavaRavaDataData ret = new RavaRavaDataData("matching meta");
    ret.setAcceptSameName(true);
    preloadSearchFields();

    if (col != null) {
      String fcol = fuzzyFieldName(col);
      if (fcol != null) col = fcol;
    }

    for (int i = 0; i < searchFields.size(); i++) {
      // The same result holder is reused for each field, so it is cleared first.
      findResultTmp.clear();

      String field = (String) searchFields.elementAt(i);
      if (field == null || field.length()==0) continue;
      String fieldReal = DMSConstants.getRealName(field);
      if (col != null) {
        if (fieldReal==null) continue;
        if (!(StringTools.fuzzyEquals(col, fieldReal) || StringTools.fuzzyEquals(field, col))) continue;
      }
      // With a type key the mapping name takes an "@type" suffix, which getSearchField later
      // splits off as a type path.
      RavaDataRenderer.Mapping m = RavaDataRenderer.getMapping(cache, field+(typekey!=null? "@"+typekey: ""));

      if (!userAsKey && m != null && m.getType().equals("User")) {
        String[] sa = query.split(",");
        RavaRavaDataData metaGroup = new RavaRavaDataData(fieldReal);
        metaGroup.setAcceptSameName(true);
        for (String s : sa) {
          metaGroup.add(new RavaStringData(field, s));
        }
        ret.add(metaGroup);
      }
      else {
        if (m != null) {
          String tp = "";
          SearchField sf = ((MyMapping)m).sf;
          tp = m.getPrefix();
          RavaRavaDataData rrddCache = m.getRRDDCache();
          if (rrddCache != null) {
            String lq = query.toLowerCase().trim();
            // The words "me" and "any" first try the matching user tokens in lower case.
            if (lq.equals("me")) {
              rrddCache.find("seacri_userme", findResultTmp, preferBest, false, true, tp);
            }
            else if (lq.equals("any")) {
              rrddCache.find("seacri_userany", findResultTmp, preferBest, false, true, tp);
            }
            // The later attempts run only while nothing is found: the lower-cased query, the
            // commas turned into slashes as a path ("a,b" becomes "a/b"), then "/" plus the query
            // with '*' replaced by spaces, then that same text without the slash.
            if (findResultTmp.size()==0) rrddCache.find(lq, findResultTmp, preferBest, false, true, tp);
            if (findResultTmp.size()==0) rrddCache.find(query.replace(",", "/").trim(), findResultTmp, true, false, true, tp);
            if (findResultTmp.size()==0) rrddCache.find("/"+query.replace("*"," ").trim(), findResultTmp, false, true, true, tp);
            if (findResultTmp.size()==0) rrddCache.find(query.replace("*"," ").trim(), findResultTmp, false, false, true, tp);
          }
          if (findResultTmp.size() > 0) {
            RavaRavaDataData metaGroup = null;
            metaGroup = ret.getRRDD(field);

            if (metaGroup == null) {
              metaGroup = new RavaRavaDataData(fieldReal);
              ret.add(metaGroup);
            }
            for (int j=0; j<findResultTmp.size(); j++) {
              RavaData rd = findResultTmp.get(j);
              metaGroup.add(fixSearchField(m, fieldReal, rd, prefill));
            }
          }
        }
      }
      // When a column was named, the method returns after the first field that passes the name
      // filter.
      if (col != null) {
        if (findResultTmp.size() > 0) return ret;
        return ret;
      }
    }

    return ret;
  }

  /**
   * The display text is the rendered string, or the entry name when nothing renders. Integer
   * entries stay integers under the display text, for example a user with key 42. Tree entries
   * without prefill use the display text as their value, and other entries use the key name.
   * Attributes are copied over.
   */
  private RavaData fixSearchField(RavaDataRenderer.Mapping m, String name, RavaData rd, boolean prefill) throws Exception {
    String keyValue = rd.getName();
    String rendered = m.getRenderedString(rd, false, false, ",");
    String uiValue;
    if (rendered!=null && rendered.length()>0) uiValue = rendered;
    else uiValue = rd.getName();
    RavaData rsd;
    if (RavaIntegerData.class.isAssignableFrom(rd.getClass())) rsd = new RavaIntegerData(uiValue, ((RavaIntegerData)rd).getValue());
    else if (prefill || !RavaTreeData.class.isAssignableFrom(rd.getClass())) rsd = new RavaStringData(uiValue, keyValue);
    else rsd = new RavaStringData(uiValue, uiValue);
    rsd.copyAttributes(rd.getAttributes());
    return rsd;
  }

  /**
   * A word with ':' adds one criterion per name from getMatchingNames (zero or one), and any other
   * word becomes a "wordsearch" criterion. The raw query is kept in the "original" attribute.
   */
  public RavaRavaDataData filterAnySearch(String query) throws Exception {
    Vector words = CSVRavaDataReader.parseLine(query, ' ');
    RavaRavaDataData ret = new RavaRavaDataData("AnySearch");
    ret.setAcceptSameName(true);
    ret.setAttribute("original", query);
    for (Object o: words) {
      if (o==null) continue;
      String s = (String) o;
      s = s.trim();
      if (s.length()==0) continue;
      int i = s.indexOf(":");
      if (i>=0) {
        String name = s.substring(0, i);
        String value = s.substring(i+1);
        Vector<String> names = getMatchingNames(name);
        for (String realName: names) {
          getSearchField(name);
          ret.add(new RavaStringData(name, value));
        }
      }
      else {
        ret.add(new RavaStringData("wordsearch", s));
      }
    }
    return ret;
  }

  /**
   * Returns at most one name: the real name of the trimmed input. It returns none for null, blank
   * or unresolved input.
   */
  private Vector<String> getMatchingNames(String name) {
    Vector<String> ret = new Vector<String>();
    if (name!=null) {
      name = name.trim();
      if (name.length()>0) {
        String realName = DMSConstants.getRealName(name, true);
        if (realName!=null) {
          ret.add(realName);
          return ret;
        }
      }
    }
    return ret;
  }

  /**
   * Synchronized, and it returns early once the list is non-empty; an empty load is retried on the
   * next call. Custom field UI names come first, then column names followed by their UI names,
   * each added only once. This order decides which name getMatchingMeta reaches first.
   */
  private synchronized void preloadSearchFields() throws Exception {
    if (searchFields != null && searchFields.size()>0) return;

    searchFields = new Vector();

    SearchField[] sfa = layer4.getSearchModule().getAllowedSearchableCustomFields(sh);
    for (int i=0; sfa!=null && i<sfa.length; i++) if (!searchFields.contains(sfa[i].getUiName())) searchFields.add(sfa[i].getUiName());

    SearchableField[] fields = layer4.getSearchModule().getSearchableColumns(sh);
    for (int i=0; fields!=null && i<fields.length; i++) {
      String name = fields[i].columnName;
      if (!searchFields.contains(name)) searchFields.add(name);
      name = DMSConstants.getUIName(name);
      if (name != null && !searchFields.contains(name)) searchFields.add(name);
    }
  }


  /**
   * Runs the search module's test with the single criterion; a null result counts as a hit.
   */
  public boolean test(RavaData rd) throws Exception {
    RavaRavaDataData sac = new RavaRavaDataData();
    sac.add(rd);
    SearchArguments sa = new SearchArguments(sac, null);
    RavaRavaDataData result = layer4.getSearchModule().doTest(sh, sa);
    if (result!=null) return result.size() > 0;
    return true;
  }

  public RavaRavaDataData searchColValues(RavaRavaDataData criteria, String col) throws Exception {
    // The header asks for the one column only.
    RavaRavaDataData header = new RavaRavaDataData("header");
    header.add(new RavaStringData(col));

    SearchArguments sa = new SearchArguments(criteria, header);

    return searchColValues(col, sa);
  }

  /**
   * Counts how often each value of the column occurs across the result rows; list values count
   * once per element, and empty values are skipped. Rows "a" and [a,b] give a=2 and b=1.
   */
  public RavaRavaDataData searchColValues(String col, SearchArguments sa) throws Exception {
    RMIEnumerationInterface sr = layer4.getSearchModule().doSearch(sh, sa);
    RavaRavaDataData ret = new RavaRavaDataData("values for "+col);
    while (sr.hasMoreElements()) {
      RavaData row = (RavaRavaDataData)sr.nextElement();
      RavaData rd = ((RavaRavaDataData)row).get(col);
      if (rd==null || rd.isEmpty()) continue;
      String[] sarr;
      if (RavaListData.class.isAssignableFrom(rd.getClass())) sarr = ((RavaListData)rd).getStringArray();
      else sarr = new String[] {rd.getSearchValue()};
      for (String s: sarr) {
        RavaData old = ret.get(s);
        if (old==null) ret.add(new RavaIntegerData(s,1));
        else ((RavaIntegerData)old).setValue(((RavaIntegerData)old).getValue()+1);
      }
    }
    return ret;
  }

  public String[] getTypeBasket(String type, int basket) throws Exception {
    return layer4.getSearchModule().getTypeBasket(sh, type, basket);
  }
  /**
   * Element 0 of the module's basket pair, or -1 when it returns null; each call asks the module
   * again.
   */
  public int basketNumber(String type, String s) throws Exception {
    int[] ia = layer4.getSearchModule().getBasket(sh, type, s);
    return ia!=null ? ia[0] : -1;
  }
  /**
   * Element 1 of the same basket pair, or -1 when the module returns null.
   */
  public int basketOrder(String type, String s) throws Exception {
    int[] ia = layer4.getSearchModule().getBasket(sh, type, s);
    return ia!=null ? ia[1] : -1;

  }

}
