/*
 * Contract for producing keys, with or without an explicit length.
 */
package com.sytaza.app.dms.layers.modules.replication;

public interface KeyGenerator {

    public static final int DEFAULT_KEY_LENGTH = 128;

    public Object generateKey(int key_len);
    public Object generateKey();
}
