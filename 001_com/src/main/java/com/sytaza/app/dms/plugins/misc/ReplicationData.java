/*
 * Holds one parsed replication rule: target server, login name and password, a type path, the type
 * and custom-data conditions a document must meet, and an ignore count. Every field is public, and
 * four of them also have setters.
 */
package com.sytaza.app.dms.plugins.misc;

/**
 * ReplicationData
 *
 */


public class ReplicationData
{


    public String[] typepath;
    public String server;
    public String username;
    public String password;
    public int ignore_types;
    public String type[];
    public String custom_data_name;
    public String custom_data_value;


    /**
     * ignore_types is not set here and keeps the int default of 0.
     */
    public ReplicationData()
    {
        server = null;
        typepath = null;
        username = null;
        password = null;
        type = null;
        custom_data_name = null;
        custom_data_value = null;

    }

    /**
     * The parameter order differs from the field order: t goes to typepath and tpe to the type
     * condition, and n comes last.
     */
    public ReplicationData( String s, String t[], String u, String p, String tpe[], String name, String value, int n )
    {
        server = s;
        typepath = t;
        username = u;
        password = p;
        type = tpe;
        custom_data_value = value;
        custom_data_name = name;
        ignore_types = n;

    }

    public String getServer()
    {
        return server;
    }

    public String getUsername()
    {
        return username;
    }

    public String getPassword()
    {
        return password;
    }

    public String[] getTypePath()
    {
        return typepath;
    }

    public String[] getTypeCondition()
    {
        return type;
    }

    public String getCustomDataNameCondition()
    {
        return custom_data_name;
    }

    public String getCustomDataValueCondition()
    {
        return custom_data_value;
    }

    public int getIgnoreTypes()
    {
        return ignore_types;
    }

    public void setServer( String s )
    {
        server = s;
    }

    public void setTypePath( String[] t )
    {
        typepath = t;
    }

    public void setUsername( String s )
    {
        username = s;
    }

    public void setPassword( String s )
    {
        password = s;
    }



}
