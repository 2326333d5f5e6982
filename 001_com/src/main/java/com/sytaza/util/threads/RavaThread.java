/*
 * Thin subclass of solrivex.util.SolrivexThread whose constructors pass their arguments straight
 * to the superclass.
 */
package com.sytaza.util.threads;

public class RavaThread extends solrivex.util.SolrivexThread {

    public RavaThread() {
    }

    public RavaThread(String name) {
        super(name);
    }

    public RavaThread(String name, boolean mustStayAlive) {
        super(name,mustStayAlive);
    }

}
