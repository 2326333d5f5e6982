package solrivex.util;

/**
 * Tells which operating system the program runs on.
 */
public class OSValidator
{
    public static boolean isWindows()
    {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }
}
