package com.sytaza.util.text;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class containing methods for manipulating MD5 hashes.
 */

public class RavaMD5 {
	/**
	 * Hash salt given to MD5 hash calculation by the static methods when
	 * salting is requested.
	 */
	private final static String salt = "SALT_PLACEHOLDER";

	private String mySalt;

	/**
	 * Public constructor.
	 */
	public RavaMD5(String salt) {
		mySalt = salt;
	}

	/**
	 * Returns MD5 hash of given String, using salt given by constructor.
	 * 
	 * @return MD5 hash as a hexadecimal String
	 */
	public String generateMD5String(String str) {
		// A missing MD5 provider is printed and the input comes back unhashed, so callers cannot
		// tell a hash from the raw text by type alone.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			if (mySalt != null) {
				// The salt goes in before the text, so the digest is MD5(salt + str); swapping the
				// order changes every stored hash. getBytes uses the platform charset, so
				// non-ASCII input hashes differently across platforms.
				md.update(mySalt.getBytes());
			}

			md.update(str.getBytes());
			byte[] b = md.digest();

			return bytes2String(b);
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}

		return str;
	}

	/**
	 * Returns MD5 hash of given String, with or without optional salt.
	 * 
	 * @return MD5 hash as a hexadecimal String
	 */
	public static String getMD5String(String str, boolean salt) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			if (salt) {
				md.update(RavaMD5.salt.getBytes());
			}

			md.update(str.getBytes());
			byte[] b = md.digest();

			return bytes2String(b);
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}

		return str;
	}

	/**
	 * Returns MD5 hash of given byte array, with or without optional salt.
	 */
	public static byte[] hash(byte[] bytes, boolean salt) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			if (salt) {
				md.update(RavaMD5.salt.getBytes());
			}
			// Without an MD5 provider the input array itself is returned, not a copy.
			return md.digest(bytes);
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Returns MD5 hash of given byte array, with added salt.
	 */
	public static byte[] hash(byte[] bytes) {
		return hash(bytes, true);
	}

	/**
	 * Returns MD5 hash of given String, with added salt.
	 * 
	 * @return MD5 hash as a hexadecimal String
	 */
	public static String getMD5String(String str) {
		return getMD5String(str, true);
	}

	/**
	 * Returns MD5 hash of data on disk.
	 * 
	 * @return MD5 hash as a hexadecimal String
	 */
	public static String getMD5File(File f) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");

		FileInputStream fis = new FileInputStream(f);
		try {
		byte[] data = new byte[1024];
		int size;
		// Every read is hashed until end of file.
		while ((size = fis.read(data)) >= 0) {
			md.update(data, 0, size);
		}
		} finally {
			fis.close();
		}

		byte[] b = md.digest();

		return bytes2String(b);
	}

	/**
	 * Returns hexadecimal representation of given byte array
	 * 
	 * @return byte array as a hexadecimal String
	 */
	private static String bytes2String(byte[] b) {
		StringBuffer ret = new StringBuffer();

		for (int x = 0; x < b.length; x++) {
			// Masking with 0xFF stops negative bytes from sign-extending to eight hex digits;
			// one-digit results are padded, so 0x0A becomes "0a" and a 16-byte digest always gives
			// 32 characters.
			String s = Integer.toHexString(b[x] & 0xFF);
			if (s.length() == 1)
				s = "0" + s;
			ret.append(s);
		}

		return ret.toString();
	}

	/**
	 * Log a message to System.out.
	 */
	public static void log(String s) {
		System.out.println("[RavaMD5] " + s);
	}

	/**
	 * Entry point
	 */
	public static void main(String argv[]) throws Exception {
		if (argv != null && argv.length > 0) {
			for (int x = 0; x < argv.length; x++) {
				System.out.println("MD5sum for " + argv[x] + ":"
						+ RavaMD5.getMD5File(new File(argv[x])));
			}
		}
	}
}
