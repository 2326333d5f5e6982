/*
 * Single shared instance, reachable only through get, whose text form is NULL.
 */
package solrivex.util;

public class Null
{
    private static final Null theNull = new Null();

    private Null()
    {
    }

    public static Null get()
    {
        return theNull;
    }

    public String toString() {
        return "NULL";
    }
}
