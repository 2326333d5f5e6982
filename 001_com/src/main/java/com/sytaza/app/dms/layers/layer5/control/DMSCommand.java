package com.sytaza.app.dms.layers.layer5.control;

import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaRavaDataData;

import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is used to extract and hold relevant information from an URL, if the RDMS is start up with an URL
 * as parameter.
 */
public class DMSCommand
{
    /**
     * The name
     */
    private String   name;

    /**
     * The URL
     */
    private String   url;

    /**
     * The user
     */
    private String   user         = null;

    /**
     * The password
     */
    private String   password     = null;

    /**
     * Determines if a search should be started
     */
    private static boolean  startSearch          = false;

    /**
     * Determines if some debuging infos should go out
     */
    private static boolean  debug                = false;

    /**
     * The default filter
     */
    private String   defaults     = "true";

    /**
     * Holds the search collums
     */
    private Vector   searchColList = new Vector();

    /**
     * Holds the search criterias
     */
    private Vector   searchCriList = new Vector();

    /**
     * Holds the columns of custom criterias
     */
    private Vector   customColList = new Vector();

    /**
     * Holds the custom criterias 
     */
    private Vector   customCriList = new Vector();

    /**
     * Creates a DMSCommand object out of the passed parameters
     * @param parameters The parameters containing information for a DMSCommand object
     * @return The created DMSCommand onject. null if no parameters were passed
     */
    public static DMSCommand getInstance(String parameters)
    {
        // A null string gives null rather than an empty command.
        if (debug) System.out.println("[DMSCOMMAND] parameters=" + parameters);

        if (parameters == null) return null;

        return new DMSCommand(parameters);
    }

    /***
     * creates a instance of this class
     * @param url URL pointing to a webpage
     * @return An instance of this class
     */
    public static DMSCommand getInstance(URL url)
    {
        if (debug) System.out.println("[DMSCOMMAND] url=" + url);
        if (url == null) return null;

        String parameters = url.toString();

        // Only the text after the first '?' is parsed; a URL without a query gives null.
        int index = parameters.indexOf('?');
        if (debug) System.out.println("[DMSCOMMAND] index of '?'=" + index);
        if (index < 0) return null;

        return new DMSCommand(parameters.substring(index + 1));
    }

    /***
     * creates a instance of this class
     * @param surl The parameters
     */
    private DMSCommand(String surl)
    {
        if (debug) System.out.println("[DMSCOMMAND] parameters=" + surl);

        // Each '&'-separated token is a name=value pair; unknown names are ignored.
        StringTokenizer st = new StringTokenizer(surl, "&");
        st.countTokens();
        while (st.hasMoreTokens())
        {
            String token = st.nextToken();
            parseToken(token);
        }
        // name and url are separated by ':'
        String[] split = surl.split(":");
        if (split.length > 1)
        {
            name = split[0];
            url = split[1];
        } 
        else url = split[0];

    }

    /**
     * parsing singe url parameters
     * @param token A single URL parameter
     */
    private void parseToken(String token)
    {
        int index = token.indexOf("=");
        // Skips tokens with no '=' and tokens whose name is empty.
        if (index < 1) return;

        String name = token.substring(0, index);
        String value = token.substring(index + 1);

        // The name checks are independent ifs, so a repeated sessionid token is parsed again and
        // the last one wins.
        if (name.toString().equalsIgnoreCase("sessionid"))
        {
            parseLogin(value);
        }

        if (name.toString().equalsIgnoreCase("startsearch"))
        {
            startSearch(value);
        }

        if (name.toString().equalsIgnoreCase("defaults"))
        {
            defaults = value;
        } 
        else
            if (name.length() > 7 && name.substring(0, 6).toString().equalsIgnoreCase("search"))
            {
                parseSearch(name.substring(7, name.length()), value);
            }

    }

    /***
     * Gets the username and the password
     * @param value ascii coded values as hex string (03616263 means abc)
     */
    private void parseLogin(String value)
    {
        // Format: two hex digits give the length, then each character follows as hex. For example
        // "03616263" gives length 3, then "61", "62" and "63" read as a, b and c.
        try
        {
            user = "";
            password = "";

            // determine length of the username
            int charlen;
            int length = Integer.parseInt(value.substring(0, 2), 16);
            value = value.substring(2);
            // The high bit of the length byte selects two-byte characters (four hex digits each);
            // the low seven bits keep the length.
            if ((length & 0x80) > 0)
            {
                length &= 0x7F;
                charlen = 2;
            } 
            else charlen = 1;

            for (int i = 0; i < length; i++)
            {
                int character = Integer.parseInt(value.substring(i * charlen * 2, (i + 1)
                        * charlen * 2), 16);
                user += (char) character;
            }
            // Moves past the user part so the password's length byte comes first.
            value = value.substring(length * charlen * 2);

            // determine length of the password
            length = Integer.parseInt(value.substring(0, 2), 16);
            value = value.substring(2);
            if ((length & 0x80) > 0)
            {
                length &= 0x7F;
                charlen = 2;
            } 
            else charlen = 1;

            for (int i = 0; i < length; i++)
            {
                int character = Integer.parseInt(value.substring(i * charlen * 2, (i + 1)
                        * charlen * 2), 16);
                password += (char) character;
            }
        } 
        catch (Exception e)
        {
            // Any malformed or too-short value leaves both user and password null, never partly
            // filled.
            e.printStackTrace();
            user = null;
            password = null;
        }
    }

    /***
     * Retrives any preselected search fields
     */
    public void preSelected(Application app)
    {

        try
        {
            LocalLayer5 layer = app.layer;
            SearchField[] sFields = LocalLayer5.layer4.getSearchModule().getSelectedSearchableBasicFields(app.session, "BasicSearch", null);
            if (debug) System.out.println("[DMSCOMMAND] Preselected (" + sFields + ")");
            if (sFields == null) return;
            // Preselection happens only when defaults is "true" or "yes" in any case; the field
            // starts as "true", so the URL must set another value to turn it off.
            if (defaults == null) return;
            if (defaults.equalsIgnoreCase("true") || defaults.equalsIgnoreCase("yes"))
            {
                if (debug) System.out.println("[DMSCOMMAND] Preselected yes");
                for (int i = 0; i < sFields.length; i++)
                {
                    if (debug) System.out.println("[DMSCOMMAND] Adding " + sFields[i].getUiName());
                    //Check if it isn't added yet.
                    if (!searchColList.contains(sFields[i].getUiName()))
                    {
                        searchColList.addElement(sFields[i].getUiName());
                        searchCriList.addElement(sFields[i].getSearchDefault());
                    }
                }
            }
        } 
        catch (Exception e)
        {
            if (debug) System.out.println("[DMSCOMMAND] Error: " + e);
        }

    }

    /***
     * parsing a search parameter
     * @param col Field
     * @param cri filter
     */
    private void parseSearch(String col, String cri)
    {
        try
        {
            // Both list pairs must stay parallel: every add or remove on a column list has a
            // matching one on its criteria list.
            if (!col.startsWith("Custom"))
            {
                // Plain columns are stored with the "SeaCri_" prefix, so "Title" and
                // "SeaCri_Title" refer to the same entry.
                if (!col.startsWith("SeaCri_"))
                {
                    col = "SeaCri_" + col;
                }

                int index;
                // A repeated column replaces the earlier criterion and moves to the end of the
                // list.
                if ((index = searchColList.indexOf(col)) >= 0)
                {
                    searchColList.removeElementAt(index);
                    searchCriList.removeElementAt(index);
                }

                searchColList.addElement(col);
                searchCriList.addElement(cri);
            } 
            else
            {
                int index = -1;
                while ((index = col.indexOf("%20")) > 0)
                {
                    col = col.substring(0, index) + " " + col.substring(index + 3);
                }
                // substring(7) drops "Custom" plus one separator character. For example
                // "Custom_My%20Field" becomes "Custom_My Field".
                customColList.addElement("Custom_" + col.substring(7));
                if (debug) System.out.println("[DMSCommand] SeaCri_Custom_" + col.substring(7));
                customCriList.addElement(cri);
            }
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Gets the search criterias
     * @return the search criterias
     */
    public RavaRavaDataData getSearchCriteriaRRDD()
    {
        return new RavaRavaDataData("DMSQuery", getArray(searchColList), getArray(searchCriList));
    }

    /**
     * gets the searchCriteriaName 
     * @return the searchCriteriaName
     */
    public String getSearchCriteriaName(Application app)
    {
        // Conditions are stored under the fixed name "UrlSearch", so each call overwrites the
        // previous URL search.
        String name = "UrlSearch";
        try
        {
            LocalLayer5 layer = app.layer;
            LocalLayer5.layer4.getSearchModule().storeSearchConditions(app.session, name, getArray(searchColList),
                    getArray(searchCriList));
            return name;
        } 
        catch (Exception e)
        {
            // Returns an empty string instead of a name when storing fails.
            app.layer.logError(e.getMessage());
            return "";
        }

    }

    /**
     * Converts the vector to a string array, null elements become "*"
     */
    private String[] getArray(Vector vec)
    {
        // Null criteria, such as a missing search default, become the wildcard "*"; everything
        // else is converted with string concatenation.
        String[] ret = new String[vec.size()];
        for (int i = 0; i < ret.length; i++)
        {
            Object o = vec.elementAt(i);

            if (o == null)
            {
                ret[i] = "*";
            } 
            else ret[i] = "" + vec.elementAt(i);
        }
        return ret;
    }

    /**
     * Start a search automatically
     * @param value true or false
     */
    private void startSearch(String value)
    {
        // Any value other than "true" in any case turns the search off. The flag is static, so the
        // last DMSCommand parsed decides for all instances.
        if (value.equalsIgnoreCase("true")) startSearch = true;
        else startSearch = false;
    }

    /**
     * Determine if a search should be started right after software is started
     * @return true, if a search should be started right after software is started
     */
    public boolean shouldStartSearch()
    {
        return startSearch;
    }

    /**
     * Gets the password
     * @return password
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * gets the loginname
     * @return loginname
     */
    public String getLoginname()
    {
        return user;
    }

    /**
     * gets the URL
     * @return the URL
     */
    public String getURL()
    {
        return url;
    }

    /**
     * gets the defines name
     * @return the name
     */
    public String getName()
    {
        if (name == null) return null;

        return name;
    }
}
