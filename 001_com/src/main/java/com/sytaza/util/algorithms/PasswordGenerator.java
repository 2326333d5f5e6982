/*
 * Builds random passwords that meet minimum counts of capitals, digits and special characters, and
 * checks existing passwords against such counts. Each failure is reported as an RFException with a
 * numeric code and found/required values. Generation inserts each required character at a random
 * position of a growing buffer, then pads with lowercase letters. One checker classifies
 * characters against caller-given alphabets and rejects unknown ones; the other classifies with
 * Character methods and treats anything else as special. main prints a hashed, encoded form of
 * "user|password" arguments.
 */
package com.sytaza.util.algorithms;

import com.sytaza.util.RFException;
import com.sytaza.util.text.RavaMD5;

import java.security.SecureRandom;
import java.util.Random;

import solrivex.util.BaseX;

public class PasswordGenerator
{
	/**
	 * These are internal character-class codes shared by the generator and both checkers;
	 * randomizeCharacter treats any other code, such as 0, as keeping the character as given.
	 */
	private static final int MINOR = 1000;
	private static final int CAPITAL = 1001;
	private static final int NUMERIC = 1002;
	private static final int SPECIAL = 1003;
	
	/**
	 * The default letters leave out "o" and the default digits leave out "0", so callers using
	 * them get those narrower sets.
	 */
	public static final String defLetters = "abcdefghijklmnpqrstuwvxyz";
	public static final String defSpecials = "_-!,;.:*#%&+";
	public static final String defNumbers = "123456789";
	
	public static final int defMinLength = 1;
	public static final int defMinCaps = 0;
	public static final int defMinNumeric = 0;
	public static final int defMinSpecial = 0;
	
	
	/** 
	 * Autogenerate a password of a given criteria
	 * 
	 * @param length desired length of the password to be produced
	 * @param minCaps minimum number of capital letters
	 * @param minNumeric minimum number of digits
	 * @param minSpecials minimum number of special characters
	 * @param letters available characters of the alphabet
	 * @param numbers available one digit numbers
	 * @param allowedSpecials available special characters
	 * @return generated password
	 */
	public static String generatePassword(int length, int minCaps, int minNumeric, int minSpecials, String letters, String numbers, String allowedSpecials)
	throws RFException
	{
		try
		{
			// The generator is obtained before validation, so an unavailable algorithm surfaces as
			// code 9008 through the generic catch.
			SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
			
			// Validation order decides which code is reported: length under 4, no letters, any
			// single minimum above length, specials required but none allowed, then the minimums'
			// sum above length.
			if (length < 4) throw new RFException(9001);
			
			if (letters == null || letters.length() == 0) throw new RFException(9002);
			else
			{
				if (minCaps > length) throw new RFException(9003, new String[]{minCaps + "", length + ""});
				
				if (minNumeric > length) throw new RFException(9004, new String[]{minNumeric + "", length + ""});
				
				if (minSpecials > length) throw new RFException(9005, new String[]{minSpecials + "", length + ""});
				
				if (allowedSpecials == null && minSpecials > 0) throw new RFException(9006);
				
				// For example, length 6 with 2 caps, 2 digits and 3 specials sums to 7 and fails
				// with 9007.
				if ((minCaps + minSpecials + minNumeric) > length) throw new RFException(9007, new String[]{minCaps + "", minNumeric+"", minSpecials + "", length + ""});
			}
			
			StringBuffer ret = new StringBuffer();
			
			// Required characters go in first; capitals are letters upper-cased, while specials
			// and digits are taken as given.
			for (int x = 0; x < minCaps; x++)
			{
				ret.insert(nextIndex(rand, ret.length()), randomizeCharacter(rand, letters, CAPITAL));
			}
			
			for (int y = 0; y < minSpecials; y++)
			{
				ret.insert(nextIndex(rand, ret.length()), randomizeCharacter(rand, allowedSpecials, 0));
			}
			
			for (int z = 0; z < minNumeric; z++)
			{
				ret.insert(nextIndex(rand, ret.length()), randomizeCharacter(rand, numbers, 0));
			}
			
			// Padding uses lower-cased letters up to the target length; length 8 with 2 caps, 1
			// special and 1 digit adds 4 lowercase letters.
			while (ret.length() < length)
			{
				ret.insert(nextIndex(rand, ret.length()), randomizeCharacter(rand, letters, MINOR));
			}
			
			return ret.toString();
		}
		catch (RFException rfe)
		{
			// Validation errors are marked for the user before rethrow; any other failure, such as
			// a null numbers string while digits are required, becomes 9008.
			rfe.setForUser(true);
			throw rfe;
		}
		catch (Exception e)
		{
			throw new RFException(9008, e);
		}
	}
	
	
	private static int nextIndex(Random rand, int max)
	{
		if (max <= 0) return 0;
		// nextInt(max+1) covers 0..max inclusive, so a character can also be appended at the end;
		// an empty buffer always inserts at 0.
		return rand.nextInt(max + 1);
	}
	
	
	private static String randomizeCharacter(Random rand, String chars, int type)
	{
		// Empty chars makes nextInt throw IllegalArgumentException.
		int i = rand.nextInt(chars.length());
		String ret = chars.substring(i, i+1);
		
		if (type == CAPITAL) ret = ret.toUpperCase();
		else if (type == MINOR) ret = ret.toLowerCase();
		
		return ret;
	}

	
	/**
	 * Check a password against provided complexity
	 * 
	 * @param password
	 * @param allowedLetters
	 * @param allowedNumbers
	 * @param allowedSpecials
	 * @param minLength
	 * @param minCaps
	 * @param minNumeric
	 * @param minSpecials
	 * @return true = password ok; false = null password
	 * @throws RFException in case password contains unknown characters or does not match complexity
	 */
	public static boolean checkPasswordComplexity(char[] password, String allowedLetters, String allowedNumbers, String allowedSpecials, int minLength, int minCaps, int minNumeric, int minSpecials)
	throws RFException
	{
		if (password == null) return false;
		
		int foundCaps = 0;
		int foundNumerics = 0;
		int foundSpecials = 0;
		int foundMinors = 0;
		String pass = String.valueOf(password);
		
		try
		{
		// Each character is classified against the given alphabets; an unknown one throws 9009
		// from checkCharacterType, so every counted character falls in one of the four classes.
		for (int x = 0; x < pass.length(); x++)
		{
			String letter = pass.substring(x, x+1);
			
			switch (checkCharacterType(letter, allowedLetters, allowedNumbers, allowedSpecials))
			{
				case CAPITAL:
					foundCaps++;
					break;
				case NUMERIC:
					foundNumerics++;
					break;
				case SPECIAL:
					foundSpecials++;
					break;
				case MINOR:
					foundMinors++;
					break;
					
			}
		}
		
		// Count checks run before the length check, each reporting found and required values; 1
		// capital against 2 required gives 9010 with "1","2".
		if (foundCaps < minCaps) throw new RFException(9010, new String[]{foundCaps + "", minCaps+""});
		if (foundNumerics < minNumeric) throw new RFException(9011, new String[]{foundNumerics + "", minNumeric+""});
		if (foundSpecials < minSpecials) throw new RFException(9012, new String[]{foundSpecials + "", minSpecials+""});
		
		// Unknown characters have already thrown, so total equals the password length.
		int total = foundMinors + foundCaps + foundNumerics + foundSpecials;
		if (total < minLength) throw new RFException(9013, new String[]{total + "", minLength+""});
		
		return true;
		}
		catch (RFException rfe)
		{
			rfe.setForUser(true);
			throw rfe;
		}
	}
	
	
	/**
	 * Lower-cased letters are tried before upper-cased, then digits, then specials, so a character
	 * present in several sets takes the first match.
	 */
	private static int checkCharacterType(String strNeedle, String letters, String numbers, String specials)
	throws RFException
	{
		String lcLetter;
		String ucLetter;
		
		for (int x = 0; x < letters.length(); x++)
		{
			lcLetter = getCharAt(letters.toLowerCase(), x);
			
			if (lcLetter.equals(strNeedle)) return MINOR;
		}
		
		for (int x = 0; x < letters.length(); x++)
		{
			ucLetter = getCharAt(letters.toUpperCase(), x);
			
			if (ucLetter.equals(strNeedle)) return CAPITAL;
		}
		
		
		for (int x = 0; x < numbers.length(); x++)
		{
			if (getCharAt(numbers, x).equals(strNeedle)) return NUMERIC;
		}
		
		for (int x = 0; x < specials.length(); x++)
		{
			if (getCharAt(specials, x).equals(strNeedle)) return SPECIAL;
		}
		
		throw new RFException(9009, new String[]{strNeedle});
	}
	
	
	public static boolean checkPasswordComplexity(char[] pass, int length, int caps, int specials, int numeric) throws RFException
	{
		// This variant checks length first, only as a minimum, and never rejects a character.
		if (pass.length < length) throw new RFException(9013, new String[]{pass.length + "", length+""});
		
		int foundCaps = 0;
		int foundSpecials = 0;
		int foundNumerics = 0;
		int foundMinors =  0;
		
		for (int x = 0; x < pass.length; x++)
		{
			int type = checkCharacterType(pass[x]);
			
			switch (type)
			{
				case CAPITAL:
					foundCaps++;
					break;
				case NUMERIC:
					foundNumerics++;
					break;
				case SPECIAL:
					foundSpecials++;
					break;
				case MINOR:
					foundMinors++;
					break;
			}
		}
		
		// The found-versus-required table goes to standard output before the checks, so it appears
		// for passing and failing passwords alike.
		log("Check result");
		log("Criteria\tFound\tRequired");
		log("--------\t-----\t--------");
		log("Length\t" + pass.length + "\t" + length);
		log("Capital\t" + foundCaps + "\t" + caps);
		log("Numeric\t" + foundNumerics + "\t" + numeric);
		log("Special\t" + foundSpecials + "\t" + specials);
		if (foundCaps < caps) throw new RFException(9010, new String[]{foundCaps + "", caps+""});
		if (foundNumerics < numeric) throw new RFException(9011, new String[]{foundNumerics + "", numeric+""});
		if (foundSpecials < specials) throw new RFException(9012, new String[]{foundSpecials + "", specials+""});
		
		return true;
	}
	
	
	/**
	 * Order matters: lowercase, uppercase, then any Unicode digit; everything else, including
	 * spaces and uncased letters, counts as special.
	 */
	public static int checkCharacterType(char c)
	{
		if (Character.isLowerCase(c)) return MINOR;
		if( Character.isUpperCase(c)) return CAPITAL;
		if (Character.isDigit(c)) return 	NUMERIC;
		return SPECIAL;
	}
	
	
	/**
	 * Returns a one-character string so callers can compare it with equals against the needle.
	 */
	private static String getCharAt(String str, int index)
	{
		String ret = null;
		
		if (index >= 0 && index <= str.length()) ret = str.substring(index, index+1);
		
		return ret;
	}
	
	
	public String toString()
	{
		return "PasswordGenerator";
	}
	
	
	
	public static void main(String[] args)
	{
		if (args != null && args.length > 0)
		{
			for (int x = 0; x < args.length; x++)
			{
				hashPass(args[x]);
			}
		}
	}
	
	
	public static void hashPass(String s)
	{
		// Each argument is "user|password"; the pipe is escaped because split takes a regex, and
		// an argument without a pipe throws ArrayIndexOutOfBoundsException.
		String[] arg = s.split("\\|");
		String org = arg[1];
		String user = arg[0];
		// getBytes uses the platform default charset, so for non-ASCII passwords the hash depends
		// on it; the output line is user, pipe, encoded digest.
		byte[] bytes = RavaMD5.hash(org.getBytes());
		BaseX bx = new BaseX();
		String ret = bx.encode(bytes);
		
		System.out.println(user + "|" + ret);
	}
	
	
	private static void log(String s)
	{
		System.out.println("[PasswordGenerator] " + s);
	}
}
