/*
 * Connects search buttons, actions and menu selects to a SearchController. Listeners call this
 * class's search, clear and stop methods, which forward to the controller. A clearing search calls
 * prepareSearch and clearConsumers before startSearching, and onlyFavorites replaces querying with
 * loading document keys from the favourites property. openInBrowser and publishInBrowser turn the
 * controller's columns and criteria into URL parameters for uif.openUrl. MyRavaPanel groups three
 * buttons and disables them between "search_started" and "search_stopped" notifications.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.search.SearchController;
import com.sytaza.app.dms.layers.layer5.gui.components.ButtonProvider;
import com.sytaza.app.dms.layers.layer5.gui.images.ImageFactory;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaSelect;
import com.sytaza.util.model.Favorites;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URLEncoder;

import javax.swing.JComponent;

public class SearchControllerTool extends ButtonProvider
{
  protected SearchController controller;
  protected SearchFactory sf;
  protected Application application;
  private BookmarksMenu bm;
  /**
   * When true, every search routed through search(int, boolean) shows favourites instead of
   * calling startSearching.
   */
  public boolean onlyFavorites = false;
  /**
   * Passed to Favorites.parse as the limit on parsed favourites.
   */
  public int favLimit = 10;

  /**
   * With clear set, the controller is prepared and its consumers emptied before searching; limit
   * and allowEmptyCriteria pass through unchanged.
   */
  public void search(boolean clear, int limit, boolean allowEmptyCriteria)
  {
    this.application.messages.showLogMessage("search");
    if (clear)
    {
      this.controller.prepareSearch();
      this.controller.clearConsumers();
    }
    search(limit, allowEmptyCriteria);
  }

  public void search(boolean clear)
  {
    search(clear, -1, true);
  }

  /**
   * Does not call prepareSearch or clearConsumers, unlike search(true).
   */
  public void search()
  {
    search(-1, true);
  }

  public void search(int limit, boolean allowEmptyCriteria)
  {
    if (this.onlyFavorites)
      showFav();
    else
      this.controller.startSearching(limit, allowEmptyCriteria);
  }

  public void showFav()
  {
    // Each parsed entry must be an integer; a non-numeric one throws NumberFormatException to the
    // caller. A null result leaves the controller untouched.
    String[] favorites = Favorites.parse(this.application.uif.getLocalProperty("search_frame_used_objects"), this.favLimit);
    if (favorites != null)
    {
      int[] keys = new int[favorites.length];
      for (int x = 0; x < favorites.length; x++) {
        keys[x] = Integer.parseInt(favorites[x]);
      }
      this.controller.updateDocuments(keys);
    }
  }

  public void clearCriteria()
  {
    this.controller.clearProviders();
  }

  public void clearConsumers()
  {
    this.controller.clearConsumers();
  }

  public void clear()
  {
    this.controller.clear();
  }

  public void stop()
  {
    this.controller.stop();
  }

  /**
   * bm must not be null for getSearchMenuAction, whose actions and select entries use it.
   */
  public SearchControllerTool(Application application, SearchController ctrl, BookmarksMenu bm)
  {
    this.controller = ctrl;
    this.application = application;
    this.bm = bm;
  }

  public JComponent getStopButton()
  {
    RavaButton stopButton = null;
    stopButton = new RavaButton("SeaBtn_Stop");
    stopButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        SearchControllerTool.this.stop();
      }
    });
    return stopButton;
  }

  public JComponent getSearchButton() {
    RavaButton searchButton = null;
    searchButton = new RavaButton("SeaBtn_Search");
    searchButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        SearchControllerTool.this.search(true);
      }
    });
    return searchButton;
  }

  /**
   * Starts from the document URL returned by getURL with -1 and appends "&showlist=true" and one
   * UTF-8 encoded "&search+col=val" per criterion. Null, "*" and empty values are skipped, so cols
   * [title, author] with values [report, *] add only "&search+title=report". Any exception is
   * printed and no URL is opened.
   */
  public void openInBrowser()
  {
    try
    {
      LocalLayer5 layer = this.application.layer;
      String toUrl = LocalLayer5.layer4.getDocumentModule().getURL(this.application.session, -1);
      String[] cols = this.controller.getColumns();
      Object[] values = this.controller.getCriterias();
      SearchController controller = this.controller;
      // The arrays returned by getSearchCriterias replace both cols and values, and the loop runs
      // over them.
      String[][] saa = SearchController.getSearchCriterias(cols, values);
      cols = saa[0];
      values = saa[1];
      toUrl = toUrl + "&showlist=true";
      for (int i = 0; i < cols.length; i++)
      {
        if ((values[i] == null) || (values[i].toString().equals("*")))
        {
          continue;
        }
        if (values[i].toString().length() == 0)
          continue;
        System.out.println("openInBrowser var='" + cols[i] + "' val='" + values[i] + "'");
        toUrl = toUrl + "&search+" + URLEncoder.encode(cols[i], "UTF-8") + "=" + URLEncoder.encode(values[i].toString(), "UTF-8");
      }
      this.controller.application.uif.openUrl(toUrl);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Builds only a query string starting with "?", either bare or with the encoded publishing
   * credentials. Without anonymous, a missing username or password makes it return silently.
   * Criteria are appended exactly as in openInBrowser, and the anonymous flag is passed on to
   * openUrl.
   */
  public void publishInBrowser(boolean anonymous)
  {
    try
    {
      String username = this.application.uif.getProperty("publishing_username", null);
      String password = this.application.uif.getProperty("publishing_password", null);
      if ((!anonymous) && (
        (username == null) || (password == null)))
      {
        return;
      }
      String toUrl = anonymous ? "?" : new StringBuilder().append("?publicUsername=").append(URLEncoder.encode(username, "UTF-8")).append("&publicPassword=").append(URLEncoder.encode(password, "UTF-8")).toString();
      String[] cols = this.controller.getColumns();
      Object[] values = this.controller.getCriterias();
      SearchController controller = this.controller;
      String[][] saa = SearchController.getSearchCriterias(cols, values);
      cols = saa[0];
      values = saa[1];
      toUrl = toUrl + "&showlist=true";
      for (int i = 0; i < cols.length; i++)
      {
        if ((values[i] == null) || (values[i].toString().equals("*")))
        {
          continue;
        }
        if (values[i].toString().length() == 0)
          continue;
        System.out.println("openInBrowser var='" + cols[i] + "' val='" + values[i] + "'");
        toUrl = toUrl + "&search+" + URLEncoder.encode(cols[i], "UTF-8") + "=" + URLEncoder.encode(values[i].toString(), "UTF-8");
      }
      this.controller.application.uif.openUrl(toUrl, anonymous);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public JComponent getAddSearchButton()
  {
    RavaButton searchButton = null;
    searchButton = new RavaButton("SeaBtn_AddSearch");
    searchButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        SearchControllerTool.this.search();
      }
    });
    return searchButton;
  }

  public JComponent getClearCriteriaButton()
  {
    RavaButton searchButton = null;
    searchButton = new RavaButton("SeaBtn_ClearCriteria");
    searchButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        SearchControllerTool.this.controller.clearProviders();
      }
    });
    return searchButton;
  }

  public JComponent getClearResultButton()
  {
    RavaButton clearResultButton = new RavaButton("SeaBtn_ClearResult");
    clearResultButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        SearchControllerTool.this.controller.clearConsumers();
      }
    });
    return clearResultButton;
  }

  /**
   * The search names give a select that clears consumers first, the add-search names one that
   * keeps them; any other name yields null.
   */
  public RavaSelect getRavaSelect(String name) {
    if ((name.equals("SeaAct_SearchMenu")) || (name.equals("SeaBtn_Search")))
      return getSearchMenuAction(name, true);
    if ((name.equals("SeaAct_AddSearchMenu")) || (name.equals("SeaBtn_AddSearch")))
      return getSearchMenuAction(name, false);
    return null;
  }

  /**
   * Only the two clear actions are served here; other names yield null.
   */
  public RavaAction getRavaAction(String name) {
    if (name.equals("SeaBtn_ClearCriteria")) {
      return getClearCriteriaAction();
    }
    if (name.equals("SeaBtn_ClearResult")) {
      return getClearResultAction();
    }
    return null;
  }

  public RavaAction getAddSearchAction()
  {
    RavaAction searchButton = null;
    searchButton = new RavaAction("SeaBtn_AddSearch")
    {
      public void actionPerformed(ActionEvent e) {
        SearchControllerTool.this.search();
      }
    };
    ImageFactory.setIcons(searchButton);
    return searchButton;
  }

  public RavaAction getClearCriteriaAction()
  {
    RavaAction searchButton = null;
    searchButton = new RavaAction("SeaBtn_ClearCriteria")
    {
      public void actionPerformed(ActionEvent e) {
        SearchControllerTool.this.controller.clearProviders();
      }
    };
    ImageFactory.setIcons(searchButton);
    return searchButton;
  }

  public RavaAction getClearResultAction()
  {
    RavaAction clearResultButton = new RavaAction("SeaBtn_ClearResult")
    {
      public void actionPerformed(ActionEvent e) {
        SearchControllerTool.this.controller.clearConsumers();
      }
    };
    ImageFactory.setIcons(clearResultButton);
    return clearResultButton;
  }

  public RavaAction getSearchAction()
  {
    RavaAction searchButton = null;
    searchButton = new RavaAction("SeaBtn_Search")
    {
      public void actionPerformed(ActionEvent e) {
        SearchControllerTool.this.search(true);
      }
    };
    ImageFactory.setIcons(searchButton);
    return searchButton;
  }

  /**
   * When fired, the action clears consumers if clear is set, records search history in bm, then
   * calls search() without prepareSearch. The select is also filled by bm.createOpenRS with
   * bookmark entries built from the quick_search_bookmark_criteria property, which defaults to
   * empty.
   */
  public RavaSelect getSearchMenuAction(String name, boolean clear)
  {
    RavaAction searchButton = null;
    boolean fClear = clear;
    searchButton = new RavaAction(name)
    {
      public void actionPerformed(ActionEvent e) {
        if (fClear)
          SearchControllerTool.this.controller.clearConsumers();
        SearchControllerTool.this.bm.addSearchHistory();
        SearchControllerTool.this.search();
      }
    };
    ImageFactory.setIcons(searchButton);
    RavaSelect rs = new RavaSelect(searchButton);

    String url = this.application.uif.getProperty("quick_search_bookmark_criteria", "");
    RavaRavaDataData criteria = RavaRavaDataData.getUrlInstance("criteria", url);
    this.bm.createOpenRS(rs, criteria, false, this.controller, clear);

    return rs;
  }

  public RavaPanel getSearchButtons() {
    return new MyRavaPanel();
  }

  private class MyRavaPanel extends RavaPanel
  {
    /**
     * Field initialisers run before the constructor body, so the buttons exist by the time they
     * are added.
     */
    private JComponent bSearch = SearchControllerTool.this.getSearchButton();
    private JComponent bAddSearch = SearchControllerTool.this.getAddSearchButton();
    private JComponent bClearResult = SearchControllerTool.this.getClearResultButton();

    public MyRavaPanel() {
      super("search button panel");
      setOpaque(false);
      RavaGridLayout rtl1 = new RavaGridLayout(1, 1, 0, 1);
      rtl1.addHeight = false;
      rtl1.heightStretch = false;
      rtl1.widthStretch = false;
      rtl1.center = true;
      setLayout(rtl1);
      add(this.bSearch);
      add(this.bAddSearch);
      add(this.bClearResult);
      super.setQuickAccessToolbar(true);
    }

    /**
     * Any string other than the two known ones, including null, leaves the buttons as they are.
     */
    public void ravaActionPerformed(String s, RavaData rd)
    {
      SearchControllerTool.this.application.messages.showLogMessage(new StringBuilder().append("search action: ").append(s).toString());
      if ((s != null) && (s.equals("search_started")))
      {
        this.bSearch.setEnabled(false);
        this.bAddSearch.setEnabled(false);
        this.bClearResult.setEnabled(false);
      }
      else if ((s != null) && (s.equals("search_stopped")))
      {
        this.bSearch.setEnabled(true);
        this.bAddSearch.setEnabled(true);
        this.bClearResult.setEnabled(true);
      }
    }
  }
}
