/*
 * Declares one callback, timeToDie, taking no arguments and returning nothing.
 */
package com.sytaza.util.threads;

public interface Watched {

    public void timeToDie();

}
