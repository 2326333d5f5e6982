/*
 * Unchecked wrapper that keeps a checked Exception in a public cause field, which
 * SolrivexException inspects when it walks a cause chain. Both show methods always throw.
 */
package solrivex.util;

public class SolrivexExceptionWrapper extends RuntimeException {
    public Exception cause;

    public static void show(Exception e) {
        throw new SolrivexExceptionWrapper(e);
    }

    public static void show(String s) {
        throw new SolrivexExceptionWrapper(new Exception(s));
    }

    public SolrivexExceptionWrapper(Exception e) {
        super(e);
        cause = e;
    }

}
