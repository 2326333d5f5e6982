/*
 * Builds random alphanumeric string keys from one SecureRandom shared by all instances.
 */
package com.sytaza.app.dms.layers.modules.replication;

import java.security.SecureRandom;

public class StandardStringKeyGenerator implements KeyGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    public StandardStringKeyGenerator() {
    }

    /**
     * Generates standard key
     */
    public Object generateKey() {
        return generateKey(DEFAULT_KEY_LENGTH);
    }

    /**
     * Produces key_len / 2 characters, rounding down: the default 128 gives a 64-character string
     * and 5 gives 2.
     */
    public Object generateKey(int key_len) {
        // Get the size to allocate
        char[] key_arr = new char[key_len / 2];

        for (int i = 0; i < (key_len / 2); i++) {
            key_arr[i] = getRandomChar();
        }

        return new String(key_arr);
    }

    /**
     * nextInt(93) plus 33 spans character codes 33 to 125; anything not a letter or digit is drawn
     * again, leaving only 0-9, A-Z and a-z.
     */
    private char getRandomChar() {
        int ret = 0;
        do {
            ret = RANDOM.nextInt(93);

            ret += 33;
        } while (!Character.isLetter((char) ret) && !Character.isDigit((char) ret));

        return (char) ret;
    }

}
