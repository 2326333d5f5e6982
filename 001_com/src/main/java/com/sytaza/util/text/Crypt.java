package com.sytaza.util.text;

public abstract class Crypt
{
	/**
	 * XORs each byte with the key bytes and a position dependent value;
	 * applying it twice with the same key restores the source.
	 */
	public static byte[] crypt( int key, byte[] src )
	{
		byte[] dst = new byte[src.length];
		byte[] mask = new byte[4];
		int m = 0;
		mask[0] = (byte) ((key & 0xFF000000) >> 24);
		mask[1] = (byte) ((key & 0x00FF0000) >> 16);
		mask[2] = (byte) ((key & 0x0000FF00) >> 8);
		mask[3] = (byte) ((key & 0x000000FF) >> 0);
		for(int i = 0; i < src.length; i++)
		{
		    // Key bytes are used high byte first, repeating every 4 bytes. The position term is
		    // cut to its low byte, e.g. i=1 gives 64^16^4^1 = 85.
		    dst[i] = (byte) (src[i] ^ mask[m] ^ (i << 6 ^ i << 4 ^ i << 2 ^ i));
		    if(++m >= 4) m = 0;	
		}
		return dst;
	}
}
