/*
 * Sleep helpers; sleepNoException swallows the interruption, so it can return before millis have
 * passed.
 */
package com.sytaza.util.threads;

public class Sleeper {

    /**
     * @param millis - time in ms
     */
    public static void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    public static void sleepNoException(long millis) {
        try {
            sleep(millis);
        } catch (Exception e) {
        }
    }

}
