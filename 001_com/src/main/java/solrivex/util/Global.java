package solrivex.util;

import java.util.Hashtable;

/**
 * Application-wide table that is read and written directly; it starts as null.
 */
public class Global {
    public static Hashtable globalVariables;
}
