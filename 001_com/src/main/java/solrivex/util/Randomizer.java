/*
 * Builds each key from 50 bytes: 42 from SecureRandom, followed by the call counter split into
 * eight 4-bit values, one per byte, all passed to bx.encode. Synchronization keeps concurrent
 * calls from taking the same counter value.
 */
package solrivex.util;

import java.security.SecureRandom;

public class Randomizer
{
    private static BaseX bx = new BaseX(5);
    
    private static int sequence = 0;

    private static SecureRandom random = new SecureRandom();

    public static synchronized String generateKey()
    {
        byte[] serial = new byte[50];
        int myNumber;
        // Starts at 0 in each JVM and wraps to a negative value after Integer.MAX_VALUE.
        myNumber = sequence++;     
        
        for (int i = 0; i < 42; ++i)
        {
            serial[i] = (byte) random.nextInt(256);
        }
        
        // the sequence number, one nibble per byte
        serial[42] = (byte) ((myNumber & 0xf0000000) >>> 28);
        serial[43] = (byte) ((myNumber & 0x0f000000) >>> 24);
        serial[44] = (byte) ((myNumber & 0x00f00000) >>> 20);
        serial[45] = (byte) ((myNumber & 0x000f0000) >>> 16);
        serial[46] = (byte) ((myNumber & 0x0000f000) >>> 12);
        serial[47] = (byte) ((myNumber & 0x00000f00) >>> 8);
        serial[48] = (byte) ((myNumber & 0x000000f0) >>> 4);
        serial[49] = (byte) ((myNumber & 0x0000000f));
                
        return bx.encode(serial);
    }
    
}
