/*
 * Checked exception that has no message or carries the given one.
 */
package com.sytaza.util.db;

public class DBException extends Exception
{

    public DBException()
    {
    }

    public DBException(String s)
    {
        super(s);
    }
}
