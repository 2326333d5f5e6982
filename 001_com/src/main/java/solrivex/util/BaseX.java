/*
 * Turns bytes into text with one table character per fixed-size group of bits, taking bits most
 * significant first, and turns such text back into bytes. The constructors pick a bit count, table
 * and pad character, and init builds a reverse lookup from character code to table index. decode
 * relies on that lookup both to map characters back to bits and to skip any character that is not
 * in the table, pad included. main times 10000 encode and decode runs for each argument.
 */
package solrivex.util;

/**
 * basic Base X class
 */

public class BaseX
{

	/**
	 * @uml.property  name="baseX_bits"
	 */
	protected int baseX_bits;

	/**
	 * @uml.property  name="baseX_table"
	 */
	protected String baseX_table;

	/**
	 * @uml.property  name="baseX_pad"
	 */
	protected char baseX_pad;

	/**
	 * @uml.property  name="baseX_reverse"
	 */
	protected int[] baseX_reverse;

	public static final int BASE32_BITS = 5;

	public static final String BASE32_TABLE = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"; // similar symbols have been removed

	public static final char BASE32_PAD = '.';
	static final int BASE64_BITS = 6;
	static final String BASE64_TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"; // RFC3548
	static final char BASE64_PAD = '=';

	public BaseX()
	{
		this(BASE64_BITS);
	}

	public BaseX(int bits)
	{
		switch (bits)
		{
			case 1:
				init(bits, "01", BASE32_PAD);
				break;
			case 2:
				init(bits, "0123", BASE32_PAD);
				break;
			case 3:
				init(bits, "01234567", BASE32_PAD);
				break;
			case 4:
				init(bits, "0123456789ABCDEF", BASE32_PAD);
				break;
			case BASE32_BITS:
				init(bits, BASE32_TABLE, BASE32_PAD);
				break;
			default:
				// Any other bit count, such as 0 or 7, falls back to the 6-bit table with its own
				// pad.
				init(BASE64_BITS, BASE64_TABLE, BASE64_PAD);
				break;
		}
	}

	public BaseX(int bits, String table, char pad)
	{
		init(bits, table, pad);
	}

	private void init(int bits, String table, char pad)
	{
		baseX_bits = bits;
		baseX_table = table;
		baseX_pad = pad;
		baseX_reverse = new int[256];
		for (int i = 0; i < baseX_reverse.length; i++)
		{
			// indexOf yields -1 for codes absent from the table, and decode skips those negative
			// entries.
			baseX_reverse[i] = baseX_table.indexOf(i);
		}
	}

	public static void main(String[] arg)
	{
		BaseX bx = new BaseX(Integer.parseInt(arg[0]));
		for (int i = 1; i < arg.length; i++)
		{
			byte[] uncoded = arg[i].getBytes();
			String encoded = "";
			byte[] decoded = new byte[0];

			long time0 = System.currentTimeMillis();
			for (int j = 0; j < 10000; j++) encoded = bx.encode(uncoded);
			long time1 = System.currentTimeMillis();
			for (int j = 0; j < 10000; j++) decoded = bx.decode(encoded);
			long time2 = System.currentTimeMillis();

			System.out.println(arg[i] + " => " + encoded + " => " + new String(decoded));
			System.out.println("- encoded 10000 times in " + (time1 - time0) + "ms");
			System.out.println("- decoded 10000 times in " + (time2 - time1) + "ms");
		}
	}

	public String encode(byte[] src)
	{
		StringBuffer dst = new StringBuffer("");
		// mask walks from 0x80 down to 0x01 across each source byte, while out counts how many
		// bits of the current symbol c are filled.
		int in = 0, out = 0, i0 = 0, i1 = 0, c = 0, mask = 0x80;
		while (i0 < src.length)
		{
			// get the bits, one by one
			out++;
			// MSByte-order
			if ((src[i0] & mask) != 0) c |= 1 << (baseX_bits - out);
			// next output
			if (out == baseX_bits)
			{
				// MSByte-order
				dst.append(baseX_table.charAt(c));
				out = 0;
				c = 0;
			}
			// next input
			in++;
			if (in == 8)
			{
				i0++;
				in = 0;
			}
			// next byte filter
			mask >>= 1;
			if (mask == 0) mask = 0x80;
		}
		// Worked example with 6 bits and one input byte: after 6 bits one symbol is written and
		// out is 2. The partial symbol is then written, and the loop adds two pads as out goes 2,
		// then 4, then 0, giving two symbols and two pads.
		if (out > 0)
		{
			dst.append(baseX_table.charAt(c));
			while (out > 0)
			{
				dst.append(baseX_pad);
				out = (out + 8) % baseX_bits;
			}
		}
		return dst.toString();
	}

	public byte[] decode(String src)
	{
		int len = src.length();
		// While bits is at most 8, each character yields at most one byte, so len is an upper
		// bound for pointer.
		byte[] ba = new byte[len];
		int pointer = 0;
		// Here mask selects bits inside a symbol value, and c gathers 8 of them, most significant
		// first, into one output byte.
		int in = 0, out = 0, i0 = 0, i1 = 0, c = 0, mask = (1 << (baseX_bits - 1));
		while (i0 < len)
		{
			while (i0 < len && baseX_reverse[src.charAt(i0)] < 0) i0++;
			if (i0 >= len) break;
			// get the bits, one by one
			out++;
			// MSByte-order
			if ((baseX_reverse[src.charAt(i0)] & mask) != 0) c |= 1 << (8 - out);
			// next output
			if (out == 8)
			{
				// MSByte-order
				ba[pointer++] = (byte) c;
				out = 0;
				c = 0;
			}
			// next input
			in++;
			if (in == baseX_bits)
			{
				i0++;
				in = 0;
			}
			// next byte filter
			mask >>= 1;
			if (mask == 0) mask = (1 << (baseX_bits - 1));
		}
		// Leftover bits that do not fill a byte are dropped. For example, two 6-bit symbols give
		// 12 bits, which is one byte with 4 bits discarded.
		byte[] ret = new byte[pointer];
		System.arraycopy(ba, 0, ret, 0, pointer);
		return ret;
	}
}
