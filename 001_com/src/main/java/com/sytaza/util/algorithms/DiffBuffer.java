/*
 * Compares two record streams and exposes the paired result through RMIEnumerationInterface.
 * addDiff first marks every left record ADDED, then takes each right record in turn. Each right
 * record is matched to a left candidate by ID, or to the first free one when forceMatch is set,
 * and the right record is attached to it with MATCH or DIFF. A right record with no candidate is
 * wrapped in a new fake left entry marked REMOVED. IDs are compared raw and again after
 * getMeaningful reduces them; the static separator and mode behind that reduction are set for
 * every caller through setSeparator. The constructor runs the whole diff at once, and the
 * enumeration methods replay the stored Vector until stop drops it.
 */
package com.sytaza.util.algorithms;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

  public class DiffBuffer implements RMIEnumerationInterface
  {
    private Vector result;
    private Enumeration enume;
    private RMIEnumerationInterface right;
    /**
     * Negative document keys for fake left entries. The counter is decremented on each use and
     * shared across all diffs, so successive entries get -99, -100 and so on.
     */
    private static int FAKE_KEY_COUNTER = -99;

    private static final String DIFF = "DIFF";
    private static final String MATCH = "MATCH";
    private static final String DIFF_MODE = "DIFF_MODE";
	private static final String ADDED    = "ADDED";
	private static final String REMOVED  = "REMOVED";

    private static Vector colsToIgnore = new Vector ();
	private boolean forceMatch = false;


	public enum Mode { LEFT, RIGHT, LONGER };
	/**
	 * Static, so calling setSeparator changes ID matching for every DiffBuffer in the process.
	 */
	public static Mode mode = Mode.LONGER;

	public static String separator = "-";
    public static void setSeparator ( String s )
	{
		try
		{
			// A leading '*' selects LEFT mode, which keeps the text before the separator; a
			// trailing '*' selects RIGHT mode, which keeps the text after it. Without either,
			// LONGER mode picks the side from where the separator falls. A null argument throws
			// inside and the previous settings stay.
			if ( s.startsWith("*"))
			{
				separator = s.substring(1);
				mode = Mode.LEFT;
			}
			else if ( s.endsWith("*"))
			{
				separator = s.substring(0, s.length()-1);
				mode = Mode.RIGHT;
			}
			else
			{
				separator = s;
				mode = Mode.LONGER;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

    public DiffBuffer( RMIEnumerationInterface left, RMIEnumerationInterface right,
                       String linkIdCol, boolean forceMatch, String rightRelationView  )
    throws Exception
    {

        // Both values are passed to addDiff as null and stored in the column_map and
        // cols_to_include attributes.
        String column_map = null;
        String cols_to_include = null;

        // The full comparison runs here, before the first element is read; exceptions from either
        // stream escape the constructor.
        result = addDiff(left, right, linkIdCol, forceMatch, rightRelationView, column_map, cols_to_include );

        enume = result.elements();
		this.forceMatch = forceMatch;
    }

    public boolean hasMoreElements()
	throws RemoteException
    {
		// After stop, this reports no elements, nextElement returns null and getSize returns -1.
		return enume == null ? false : enume.hasMoreElements();
    }


    public Object nextElement()
	throws RemoteException
    {
		return enume == null ? null: enume.nextElement();
    }

    public void stop()
    throws RemoteException
    {
		enume = null;
        result = null;
    }

	public int getSize()
	throws RemoteException
	{
		return result == null ? -1 : result.size();
	}

    public static Vector addDiff( RMIEnumerationInterface eLeft, RMIEnumerationInterface eRight,
                                  String linkIdCol, boolean forceMatch, String rightRelationView,
                                  String columnMap, String colsToInclude )
                                  throws Exception
    {
        Vector v = new Vector();

		while ( eLeft != null && eLeft.hasMoreElements() )
		{
            RavaRavaDataData rrddLeft = (RavaRavaDataData)eLeft.nextElement();
            // Each left record gets a DIFF placeholder child and a DIFF_MODE of ADDED, set both as
            // a child and as an attribute. ADDED remains only on records that no right record
            // pairs with.
            rrddLeft.add(new RavaRavaDataData( DIFF ) );
            rrddLeft.add(new RavaStringData( DIFF_MODE, ADDED ) );
            rrddLeft.setAttribute(DIFF_MODE, ADDED );
            rrddLeft.setAttribute("no_filters", "true" );
            rrddLeft.setAttribute("column_map", columnMap);
            rrddLeft.setAttribute("cols_to_include", colsToInclude);
            v.add(rrddLeft);
        }

        while ( eRight != null && eRight.hasMoreElements() )
        {
            RavaRavaDataData rrddRight = (RavaRavaDataData)eRight.nextElement();
            rrddRight.setAttribute("no_filters", "true" );
            rrddRight.setAttribute(DIFF_MODE, ADDED );
            rrddRight.setAttribute("relationView", rightRelationView );
            rrddRight.setAttribute("column_map", columnMap);
            rrddRight.setAttribute("cols_to_include", colsToInclude);
            // When no relation view is given, link IDs are read through getLinkData; otherwise
            // they are read from the fields of the linked record.
            addDiff ( v, rrddRight, linkIdCol, forceMatch, rightRelationView == null );
		}
        return v;

    }

    public static void addDiff(Vector v, RavaRavaDataData rrddRight, String linkIdCol, boolean forceMatch, boolean useLinkIdCol)
    throws Exception
    {
        // The right record is renamed DIFF so that it sits under its left partner under that name.
        rrddRight.setName(DIFF);
        RavaRavaDataData rrddLeft = findMatching(v, rrddRight, linkIdCol, forceMatch, useLinkIdCol);
        if (rrddLeft == null)
        {
            // Fake names include the current size of v, so they differ within one diff.
            rrddLeft = new RavaRavaDataData("FakeLeft" + v.size());
            rrddLeft.add(new RavaIntegerData("SeaCri_DocKey", FAKE_KEY_COUNTER--));
            rrddLeft.add(rrddRight.get("SeaCri_DocID"));
            rrddLeft.add(rrddRight.get("SeaCri_LinkFrom"));
            rrddLeft.add(rrddRight.get("SeaCri_HasChildren"));
            rrddLeft.add(rrddRight);
            rrddLeft.add(new RavaStringData(DIFF_MODE, REMOVED ));
            v.add(rrddLeft);
        }
        else
		{
            // The records must match column by column, and then their links must either both be
            // absent or match as well. A link present on only one side gives DIFF.
            boolean match = rrddLeft.matches(rrddRight, false, colsToIgnore);
            if (match)
            {
                RavaRavaDataData linkLeft = rrddLeft.getLink();
                RavaRavaDataData linkRight = rrddRight.getLink();

                if (linkLeft == null && linkRight == null)
                {
                    match = true;
                }
                else if (linkLeft == null ^ linkRight == null)
                {
                    match = false;
                }
                else
				{
                    match = linkLeft.matches(linkRight, false, colsToIgnore);
                }
            }
			rrddLeft.add(new RavaStringData( DIFF_MODE, match ? MATCH : DIFF ));
			rrddLeft.add(rrddRight);
        }
    }



    private static RavaRavaDataData findMatching(Vector v, RavaRavaDataData rrddRight, String linkIdCol, boolean forceMatch, boolean useLinkIdCol)
    {
        // Each right record must carry SeaCri_DocID or DocID; with neither, the following call
        // throws NullPointerException.
        RavaData rightID = rrddRight.get("SeaCri_DocID");
        if (rightID == null)
        {
            rightID = rrddRight.get("DocID");
        }
        rightID.getSearchValue();
        for (int i=0; i < v.size(); i++ )
		{

            RavaRavaDataData rrddLeft = (RavaRavaDataData)v.elementAt(i);

            // only left entries not yet paired with a right entry are candidates
            if ( ( rrddLeft.get(DIFF_MODE) == null ) ||
                ( !( "" + rrddLeft.get( DIFF_MODE ).getSearchValue() ).equals( DIFF ) && !("" + rrddLeft.get( DIFF_MODE ).getSearchValue()).equals( MATCH ) ) )
            {
                // With forceMatch, IDs are ignored: each right record pairs with the first left
                // record whose DIFF_MODE reads neither DIFF nor MATCH, which amounts to pairing by
                // position.
                if ( forceMatch )
                {
                    return rrddLeft;
                }
                if ( checkMatch( rrddLeft, rrddRight, linkIdCol, rrddLeft.getAttribute("column_map"), useLinkIdCol ) )
				{
                    return rrddLeft;
                }
            }
        }
        return null;
    }

    private static boolean checkMatch( RavaRavaDataData rrddLeft, RavaRavaDataData rrddRight, String linkIdCol,
                                   String column_map, boolean useLinkIdCol )
    {
        // Three tries in order, each also requiring isLinkEqual. First the raw IDs are compared
        // ignoring case, then both IDs reduced by getMeaningful, then the left column named by
        // column_map against the reduced right ID.
        String left = rrddLeft.fuzzyGetSearchValue("SeaCri_DocID");
        String right = rrddRight.fuzzyGetSearchValue("SeaCri_DocID");
        if (left != null && left.equalsIgnoreCase(right) && isLinkEqual( rrddLeft, rrddRight, linkIdCol, useLinkIdCol ) )
            return true;
        left = getMeaningful(left, false);
        right = getMeaningful(right, false);
        if (left != null && left.equalsIgnoreCase(right) && isLinkEqual( rrddLeft, rrddRight, linkIdCol, useLinkIdCol ) )
            return true;
        if ( column_map != null )
        {
            // Only the text before the first '.' names the column, so "PartNo.Value" reads PartNo.
            // A map with no dot, or with a dot at position 0, is used whole.
            int index = column_map.indexOf(".");
            left = rrddLeft.fuzzyGetSearchValue( (index > 0 ?column_map.substring(0,index):column_map).trim() );
            if (left != null && left.equalsIgnoreCase(right) && isLinkEqual( rrddLeft, rrddRight, linkIdCol, useLinkIdCol ) )
                return true;
        }
        return false;
    }

    private static boolean isLinkEqual( RavaRavaDataData rrddLeft, RavaRavaDataData rrddRight, String linkIdCol, boolean useLinkIdCol )
    {
        boolean ret = true;
        RavaData left = null;
        RavaData right = null;
        // Without a link column, every pair counts as linked.
        if ( linkIdCol != null )
        {
            if (useLinkIdCol )
            {
                left = rrddLeft.getLinkData( linkIdCol );
                // Empty values count as absent on both sides. An empty link ID and a missing one
                // are therefore equal, while a present one and an absent one are not.
                if ( left != null && left.isEmpty() )
                    left = null;
                right = rrddRight.getLinkData( linkIdCol );
            }
            else
            {
                // look for link id to match
                RavaRavaDataData linkLeft = rrddLeft.getLink();
                left  = linkLeft  == null ? null: linkLeft.fuzzyGet( linkIdCol );
                if ( left != null && left.isEmpty() )
                    left = null;
                RavaRavaDataData linkRight = rrddRight.getLink();
                right = linkRight == null ? null: linkRight.fuzzyGet( linkIdCol );
            }
            if ( right != null && right.isEmpty() )
            {
                right = null;
            }
            if ( left == null && right == null )
            {
                ret = true;
            }
            else if ( left == null ^ right == null )
            {
                ret = false;
            }
            else
            {
                ret = left.equals(right);
            }
        }
        return ret;
    }




    private static void log ( String s )
    {
        System.out.println ( "[DiffBuffer] " + s );
    }

	public static String getMeaningful ( String s, boolean search )
	{
		if (s == null )
			return null;
		int index = s.indexOf(separator);

		// A separator that is missing or at position 0 leaves the string unchanged. Otherwise the
		// split is repeated on the kept part until that part has no separator after its first
		// character.
		if ( index > 0 )
		{
			int half = s.length()/2;
			// In LONGER mode a separator in the first half keeps the tail. With "-", "AB-12345"
			// (index 2, half 4) gives "12345", while "ABCDE-12" (index 5, half 4) gives "ABCDE".
			// RIGHT mode always keeps the tail.
			if ( ( mode == Mode.LONGER && index <= half ) || mode == Mode.RIGHT )
			{
				s = s.substring( index + separator.length() );
				s = getMeaningful( s, false );
				// With search set, a '*' stands in for the dropped side, giving for example
				// "*12345". Inner calls pass false, so only one wildcard is added.
				if ( search )
					return "*" + s;
				else
					return s;
			}
			else
			{
				s = s.substring ( 0, index );
				s = getMeaningful ( s, false );
				if ( search )
					return s + "*";
				else
					return s;
			}
		}
		else
			return s;
	}


  }
