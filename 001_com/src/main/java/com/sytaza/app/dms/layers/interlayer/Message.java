/*
 * Unchangeable text message with an optional target user and a type. The shorter constructors
 * default the target to null and the type to INFO, and wait is always false because only the
 * constructor sets it.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

public class Message implements Serializable {

    public enum Type {
        DEBUG, INFO, WARNING, ERROR, COMMAND
    };
    
    private String targetUser, s;
    private Type t;
    private boolean wait;

    public Message(String s) {
        this(null, s);
    }

    public Message(String targetUser, String s) {
        this(targetUser, s, Type.INFO);
    }

    public Message(String targetUser, String s, Type t) {
        this.targetUser = targetUser;
        this.s = s;
        this.t = t;
        this.wait = false;
    }

    public String getMessage() {
        return s;
    }

    public Type getType() {
        return t;
    }

    public boolean getWait() {
        return wait;
    }

}
