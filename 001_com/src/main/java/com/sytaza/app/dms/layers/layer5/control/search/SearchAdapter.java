/*
 * Static helpers that run document searches through the layer4 search module and prepare
 * side-by-side comparisons of two documents. Every search path, public or internal, ends in the
 * full searchRaw, which packs criteria and headers into SearchArguments. Comparison state lives
 * inside the row itself: setDiff attaches "DIFF" child rows fetched from a right-hand document,
 * together with attributes (relationView, baseline_key, column_map, cols_to_include). searchChilds
 * reads those attributes back to run a second, right-side child search and combines both sides via
 * DiffBuffer.addDiff. It only compares children of a row that already carries a DIFF child. merge
 * then flattens a tree of compared rows into one root, turning DIFF_MODE and per-cell differences
 * into "background" attributes.
 */
package com.sytaza.app.dms.layers.layer5.control.search;

import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interlayer.EnumerationAdapter;
import com.sytaza.app.dms.layers.interlayer.SearchArguments;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.algorithms.DiffBuffer;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class SearchAdapter {
  /**
   * Counter that makes merged row names unique across calls; it is incremented only through
   * nextSeq.
   */
  private static long seq = 0;

  /**
   * Synchronized so concurrent merges never reuse a number; it returns the value before
   * incrementing, so the first row is "merge row#0".
   */
  private static synchronized long nextSeq(){
    return seq++;
  }
  /**
   * Direction values index LINK_SEARCH_CRITERIAS: DIRECTION_CHILDREN (0) selects "SeaCri_LinkTo"
   * and DIRECTION_PARENTS (1) selects "SeaCri_LinkFrom".
   */
  public static int DIRECTION_CHILDREN = 0;
  public static int DIRECTION_PARENTS = 1;

  public static String[] LINK_SEARCH_CRITERIAS = {"SeaCri_LinkTo", "SeaCri_LinkFrom"};
  /**
   * Drops the comparison child and its mode marker from a row, the same cleanup setDiff does for a
   * negative right key; afterwards searchChilds returns plain left-side results.
   */
  public static void clearDiff(RavaRavaDataData rrddLeft)throws Exception{
      rrddLeft.remove("DIFF");
      rrddLeft.remove("DIFF_MODE");
  }

  /**
   * @param base_code_col_map  maa ollla tyyliin ProCol_ObjId=ProCol_Id
   *
   */
  public static void setDiff(Application app,int rightKey,RavaRavaDataData rrddLeft,int baselineKey,String rightRelationView, String base_code_col_map,String cols_to_include)throws Exception{
    // A negative right key means no comparison, so any earlier DIFF state is cleared instead of
    // searched.
    if(rightKey < 0){
        rrddLeft.remove("DIFF");
        rrddLeft.remove("DIFF_MODE");
        return;
    }
    if( base_code_col_map != null )
      rrddLeft.setAttribute("column_map",base_code_col_map);

    if( cols_to_include != null )
      rrddLeft.setAttribute("cols_to_include",cols_to_include);

    // Looks up the right-hand document by key alone, asking for the columns the left row carries
    // plus class and document keys, so the DIFF rows line up column for column with the left row.
    RavaRavaDataData sac = new RavaRavaDataData("Criteria");
    sac.add(new RavaIntegerData("SeaCri_DocKey",rightKey) );
    RavaRavaDataData sah = RavaRavaDataData.getCleanSingleLevelCopy("Headers", rrddLeft);
    sah.add(new RavaStringData("SeaCri_ClassKey",null) );
    sah.add(new RavaStringData("SeaCri_DocKey",null) );
    LocalLayer5 layer = app.layer;
    // Runs as a single call against the right relation view and baseline; baselineKey is passed
    // even when it is not positive, though only a positive one is recorded below.
    RMIEnumerationInterface e = searchRaw(LocalLayer5.layer4, app.session, sac, sah,-1,true,rightRelationView,baselineKey);
    Vector v = new Vector();
    while( e.hasMoreElements() ){
      RavaRavaDataData rrdd = (RavaRavaDataData) e.nextElement();
      // Each result is stored under the fixed name "DIFF" with the settings searchChilds later
      // reads back; every returned row is added to the left row under that same name.
      rrdd.setName("DIFF");
      if(rightRelationView != null)
        rrdd.setAttribute("relationView",rightRelationView);

      // Stored as text; searchChilds parses it with Integer.parseInt to drive the right-side child
      // search.
      if( baselineKey > 0  )
        rrdd.setAttribute("baseline_key",""+baselineKey);

      rrddLeft.add(rrdd);
      rrddLeft.setAttribute("diff","DIFF");

      if(base_code_col_map != null )
        rrdd.setAttribute("column_map",base_code_col_map);

      if( cols_to_include != null )
        rrdd.setAttribute("cols_to_include",cols_to_include);

      System.out.println("BASE COL MAP: " + base_code_col_map  );
    }
  }


  /**
   * Shorthand with no relation view, baseline -1 and a fresh criteria row.
   */
  public static Enumeration searchChilds(Application app,int parentKey,RavaRavaDataData rrddParent,int direction,boolean singleCall)throws Exception {
    return searchChilds(app,parentKey,rrddParent,direction,singleCall,null,-1,null);
  }

  public static Enumeration searchChilds(Application app,int parentKey,RavaRavaDataData rrddParent,int direction,boolean singleCall,String relationView,int baselineDockey,RavaRavaDataData sac )throws Exception {
    // Stays -1 unless the DIFF row carries a baseline_key attribute.
    int baselineDockeyRight = -1;
    if( sac == null)
      sac=new RavaRavaDataData("Criteria");

    RavaRavaDataData sah = null;
    // A row marked REMOVED exists only on the right side, so its headers come from its DIFF row;
    // any other row, or one lacking DIFF_MODE or DIFF, supplies its own columns.
    if(rrddParent.get("DIFF_MODE") != null && rrddParent.get("DIFF") != null) {
      if(rrddParent.get("DIFF_MODE").getSearchValue().equals("REMOVED"))
        sah = RavaRavaDataData.getCleanSingleLevelCopy("Headers", (RavaRavaDataData)rrddParent.get("DIFF"));
      else
        sah = RavaRavaDataData.getCleanSingleLevelCopy("Headers", rrddParent);

    }  else {
      sah = RavaRavaDataData.getCleanSingleLevelCopy("Headers", rrddParent);
    }
    sah.add(new RavaStringData("SeaCri_ClassKey",null) );
    // When the criteria already hold an entry matching the SUBTREE_NAME parameter, that entry is
    // requested as a header instead of adding a link criterion; otherwise the direction's link
    // criterion is set to parentKey, e.g. direction 0 adds SeaCri_LinkTo=parentKey to the caller's
    // sac.
    if( sac.fuzzyGet(app.uif.getParameter("SUBTREE_NAME")) ==  null)
      sac.add(new RavaIntegerData(LINK_SEARCH_CRITERIAS[direction],parentKey) );
    else
      sah.add(sac.fuzzyGet(app.uif.getParameter("SUBTREE_NAME")));

    // REQUIRED_COLS is a comma-separated list, and each piece becomes an extra header, e.g. "A,B"
    // adds headers A and B.
    String extraHeaders = app.uif.getParameter("REQUIRED_COLS");
    if(extraHeaders != null){
      String sa[] = extraHeaders.split(",");
      for(int i = 0; i < sa.length; i++) {
        sah.add( new RavaStringData(sa[i]) );
      }
    }
    sah.add(new RavaStringData("SeaCri_DocKey",null) );
    LocalLayer5 layer = app.layer;
    // The left side uses the caller's relation view and baseline.
    RMIEnumerationInterface eLeft = searchRaw( LocalLayer5.layer4, app.session, sac, sah,-1,singleCall,relationView,baselineDockey);
    RavaRavaDataData rrddDiff = (RavaRavaDataData)rrddParent.get("DIFF");
    // Without a DIFF child no comparison is wanted, so the left results are returned directly.
    if( rrddDiff == null){
      return new EnumerationAdapter( eLeft );

    }
    String rightRelationView = rrddDiff.getAttribute("relationView");
    RavaData rd = rrddDiff.fuzzyGet("dockey");
    String column_map = rrddDiff.getAttribute("column_map");
    String cols_to_include = rrddDiff.getAttribute("cols_to_include");
    // With no dockey field in the DIFF row there is no right document to search, so the left
    // results are diffed against nothing.
    if(  rd == null)
      return DiffBuffer.addDiff( eLeft, null , app.uif.getProperty("LINK_ID_COL","Pos"),false,rightRelationView,column_map,cols_to_include).elements();

    String bk = rrddDiff.getAttribute("baseline_key");
    if( bk != null )
      baselineDockeyRight = Integer.parseInt(bk);

    // The right document key is parsed from the DIFF row's dockey field; a non-numeric value
    // throws NumberFormatException.
    String sDocKey = rd.getSearchValue();
    int rightKey = Integer.parseInt(sDocKey);
    // A link criterion for the right key is added to the same criteria row, and the same headers
    // are reused, so both sides fetch the same columns.
    sac.add(new RavaIntegerData(LINK_SEARCH_CRITERIAS[direction],rightKey) );
    LocalLayer5 layer1 = app.layer;
    RMIEnumerationInterface eRight = searchRaw( LocalLayer5.layer4, app.session, sac, sah,-1,singleCall,rightRelationView,baselineDockeyRight);
    // Rows are paired by the LINK_ID_COL property, "Pos" when unset, and the combined result is
    // returned as an enumeration.
    return DiffBuffer.addDiff( eLeft, eRight, app.uif.getProperty("LINK_ID_COL","Pos"),false,rightRelationView,column_map,cols_to_include).elements();
  }

  /**
   * Multi-row search with no size limit, relation view or baseline.
   */
  public static Enumeration search(Application app,RavaRavaDataData sac,RavaRavaDataData sah,boolean singleCall) throws Exception{
    return search(app,sac,sah,-1,singleCall,null,-1);
  }

  /**
   * These direct-layer variants serve callers without an Application: multi-row, no size limit and
   * no baseline.
   */
  public static Enumeration search(Layer4 layer4,SessionHandle sh, RavaRavaDataData sac,RavaRavaDataData sah)throws Exception{
    return new EnumerationAdapter( searchRaw( layer4, sh, sac, sah,-1,false,null,-1));
  }
  public static Enumeration search(Layer4 layer4,SessionHandle sh, RavaRavaDataData sac,RavaRavaDataData sah,String relationView)throws Exception{
    return new EnumerationAdapter( searchRaw( layer4, sh, sac, sah,-1,false,relationView,-1));
  }
  /**
   * Single-call search that forwards an extra event to the search module, with no size limit or
   * baseline and obligatory checks kept.
   */
  public static Enumeration searchSingleCallWithEvent(Layer4 layer4,SessionHandle sh, RavaRavaDataData sac,RavaRavaDataData sah,String relationView,int event) throws Exception{
    return new EnumerationAdapter( searchRaw( layer4, sh, sac, sah,-1,true,relationView,event,-1,false,false) );
  }

  /**
   * Like searchSingleCallWithEvent, but with a row limit and flags that set ignoreOblicatory and
   * ignoreOtherCols on the arguments.
   */
  public static Enumeration searchSingleCallWithEventAndSize(Layer4 layer4,SessionHandle sh, RavaRavaDataData sac,RavaRavaDataData sah,String relationView,int event,int maxSize, boolean nooblicatory, boolean ignoreOther) throws Exception{
    return new EnumerationAdapter( searchRaw( layer4, sh, sac, sah, maxSize ,true,relationView,event, -1,nooblicatory,ignoreOther) );
  }


  /**
    * @return Enumeration of RavaRavaDataData objects
  */
  public static Enumeration search(Application app,RavaRavaDataData sac,RavaRavaDataData sah, int maxSize,boolean singleCall) throws Exception{
    return search( app,sac,sah,maxSize,singleCall,null,-1);
  }

  /**
   * Every Application-based search uses the static layer4 of LocalLayer5 and the application's
   * session.
   */
  public static Enumeration search(Application app,RavaRavaDataData sac,RavaRavaDataData sah, int maxSize,boolean singleCall,String relationView,int baselineDockey) throws Exception{
    LocalLayer5 layer = app.layer;
    return new EnumerationAdapter( searchRaw( LocalLayer5.layer4, app.session, sac, sah,maxSize,singleCall,relationView,baselineDockey));
  }

  private static RMIEnumerationInterface  searchRaw(Application app,RavaRavaDataData sac,RavaRavaDataData sah, int maxSize) throws Exception{
    LocalLayer5 layer = app.layer;
    return searchRaw( LocalLayer5.layer4, app.session, sac, sah,maxSize,false,null,-1);
  }

  /**
   * Chain of defaults: this overload keeps obligatory checks, and the next one passes -1 as the
   * event and no ignoreOtherCols.
   */
  private static RMIEnumerationInterface searchRaw(Layer4 layer4,SessionHandle sh, RavaRavaDataData sac,RavaRavaDataData sah,int maxSize,boolean singleCall,String relationView,int baselineDockey)throws Exception{
    return searchRaw(layer4,sh, sac,sah ,maxSize,singleCall,relationView,baselineDockey,false);
  }
  private static RMIEnumerationInterface searchRaw(Layer4 layer4,SessionHandle sh, RavaRavaDataData sac,RavaRavaDataData sah,int maxSize,boolean singleCall,String relationView,int baselineDockey,boolean noOblicatory)throws Exception{
    return searchRaw(layer4,sh, sac,sah ,maxSize,singleCall,relationView,-1, baselineDockey,noOblicatory,false);
  }
  /**
   * Every search path ends here; groupedColumns is always turned on, and the enumeration comes
   * straight from the search module's doSearch for the given session.
   */
  private static RMIEnumerationInterface searchRaw(Layer4 layer4,SessionHandle sh, RavaRavaDataData sac,RavaRavaDataData sah,int maxSize,boolean singleCall,String relationView,int event, int baselineDockey,boolean noOblicatory,boolean ignoreOtherCols)throws Exception{
    SearchArguments sa = new SearchArguments(sac,sah);
    sa.singleCall = singleCall;
    sa.groupedColumns = true;
    sa.relationView = relationView;
    sa.baselineDockey = baselineDockey ;
    sa.setExtraEvent(event);
    sa.ignoreOblicatory = noOblicatory;
    sa.ignoreOtherCols = ignoreOtherCols;
    return layer4.getSearchModule().doSearch(sh,sa);
  }
  /**
   * Delegates unchanged to DiffBuffer.getMeaningful.
   */
  public static String getMeaningful(String s,boolean search){
    return com.sytaza.util.algorithms.DiffBuffer.getMeaningful(s,search);
  }

  private static void log(String s){
    System.out.println("[SearchAdapter] "+s);
  }

  /**
   * Builds a flat "merge root" from the top-level rows of rrddroot, skipping values that are not
   * rows. Nested rows met inside a row are merged and appended to rrddroot itself, not to the
   * returned root.
   */
  public static RavaRavaDataData merge(RavaRavaDataData rrddroot){
    Iterator i = rrddroot.keys();
    RavaRavaDataData ret = new RavaRavaDataData("merge root");
    while( i.hasNext() ){
      String name = (String)i.next();
      RavaData rd = rrddroot.get(name);

      if( RavaRavaDataData.class.isAssignableFrom(rd.getClass()) ){ // yksi rivi (RavaDataData)
        RavaRavaDataData row = (RavaRavaDataData)rd;
        ret.add(merge(row,rrddroot));
      }
    }
    return ret;
  }

  /**
   * Merges one row with its DIFF child into a new row named "merge row#n" with a unique n, taking
   * each cell from setValue and carrying link data the same way when the row has a link.
   */
  private static RavaRavaDataData merge(RavaRavaDataData rrdd,RavaRavaDataData rrddroot){
    RavaRavaDataData ret = new RavaRavaDataData("merge row#"+nextSeq());
    RavaRavaDataData diff = (RavaRavaDataData)rrdd.get("DIFF");
    RavaRavaDataData link = rrdd.getLink();
    RavaData modeRD = rrdd.get("DIFF_MODE");
    String mode = null;
    if( modeRD != null ){
      mode = modeRD.getSearchValue();
    }
    if( mode != null )
      setRowColor(ret,mode,null);

    Iterator i = rrdd.keys();
    // A REMOVED row has its values only in the DIFF child, so the child's names are walked
    // instead; setValue falls back to the right-side cell when the left one is null.
    if( mode != null && mode.equalsIgnoreCase("REMOVED") ){
      i = diff.keys();
    }
    for( ; i.hasNext() ; ){
      String name = (String)i.next();
      // The comparison child and its marker are control data, not cells.
      if( name.equalsIgnoreCase("DIFF") || name.equalsIgnoreCase("DIFF_MODE")  )
        continue;
      RavaData rd = rrdd.get(name);
      if( rd != null && RavaRavaDataData.class.isAssignableFrom(rd.getClass()) ){ // yksi rivi (RavaDataData)
        RavaRavaDataData row = (RavaRavaDataData)rd;
        rrddroot.add(merge(row,rrddroot));
      } else { // in place value
        RavaData right = null;
        if( diff != null )
          right = diff.get(name);


        // setValue may return the left cell, the right cell or a new placeholder, with its
        // background attribute set.
        rd = setValue(rd,mode,right,diff);
        ret.add(rd);
        // link
        if( link != null ){
          right = null;
          if( diff != null )
            right = diff.getLinkData(name);

          // Link cells are compared the same way, by name in the link data of both sides, and only
          // non-null results are kept.
          rd = rrdd.getLinkData(name);
          rd = setValue(rd,mode,right,diff);
          if( rd != null )
            ret.addLinkData(rd);
        }

      }
    }
    return ret;
  }

  /**
   * Colours the whole row: ADDED gives background "added", REMOVED gives "removed", and any other
   * mode leaves it unchanged.
   */
  private static void setRowColor(RavaData left,String mode,RavaData rdright){
    if( mode  != null ){
      if( mode.equalsIgnoreCase("ADDED") )
        left.setAttribute("background","added");
      else if( mode.equalsIgnoreCase("REMOVED") )
        left.setAttribute("background","removed");
    }
  }
  /**
  * @remark modifies left or right parameter
  */
  private static RavaData setValue(RavaData left,String mode,RavaData right,RavaRavaDataData diff){

    // Picks the cell to show for one column and marks it through the "background" attribute as
    // "added", "removed", "diff", or nothing when both sides are equal; returns null when neither
    // side has the cell.
    if( left == null && right == null)
      return null;

    String name = left != null ? left.getName() : right.getName();

    // Backgrounds from an earlier merge are cleared first, so only this comparison's result shows.
    if( right != null )
      right.setAttribute("background",null);
    if( left != null )
      left.setAttribute("background",null);

    // The placeholder drops a case-insensitive "seacri_" prefix, e.g. "SeaCri_Title" becomes
    // "Title".
    if( name.toLowerCase().startsWith("seacri_") )
      name = name.substring(7);

    // This placeholder is returned for empty cells, for changed values, and when an exception
    // occurs.
    RavaStringData rsd = new RavaStringData(name);

    try {
      if( mode != null ){
        if( mode.equalsIgnoreCase("ADDED") ){
          left.setAttribute("background","added");
          return left ;
        }
        // REMOVED rows show the right cell; if right is null, the normal comparison below runs.
        if( mode.equalsIgnoreCase("REMOVED") &&  right != null ){
          right.setAttribute("background","removed");
          return right;
        }
      }
      // A cell present only on the right is shown as removed.
      if( left == null && right != null  ){
        right.setAttribute("background","removed");
        return right;
      }
      if( right != null ){
        String l = left.getSearchValue();
        String r = right.getSearchValue();
        // Both values null gives the empty placeholder.
        if( l == null && r == null)
          return rsd;

        if( l == null ){
          right.setAttribute("background","removed");
          return right;
        }
        // Text that is equal ignoring case keeps the left cell unmarked.
        if( l.equalsIgnoreCase(r) )
          return left;
        // l != r modified
        rsd.setSearchValue(r+"->"+l);
        // The placeholder now holds "right->left", e.g. right "A" and left "B" give "A->B" with
        // background "diff".
        rsd.setAttribute("background","diff");
        return rsd;
      }
      // not existing
      if( diff != null )
        left.setAttribute("background","added");
      // A left-only cell counts as added only when the row has a DIFF child; without a comparison
      // it is returned unmarked.
      return left;
    } catch( Exception e) { e.printStackTrace(); return rsd; }
  }
}
