/*
 * Maps alphabetic revision strings to integers and back in a bijective base of the allowed
 * characters, so a, ..., z, aa follow as 1, ..., 26, 27. getNext normalises the current value with
 * fix, adds one to its number and converts back; the comparator orders by these numbers.
 */
package solrivex.logic.revision;

import java.util.Comparator;

import solrivex.util.SolrivexException;

public class AlphaVersionSequence extends VersionSequence {
	/**
	 * Allowed characters in output case; its length is the base, and charsLower is kept in step
	 * for case-insensitive lookups.
	 */
	private String chars;
	private String charsLower;

	/**
	 * constructor
	 */
	public AlphaVersionSequence( boolean forceUpper ) {
		if ( forceUpper ) chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		else chars = "abcdefghijklmnopqrstuvwxyz";
		this.charsLower = chars.toLowerCase();
	}

	/**
	 * Prepending "0" makes it the value for 1 and shifts every other number, so it has to run
	 * before any revision is converted: "b" is 2 before and 3 after.
	 */
	public void addStartZero() {
		chars = "0" + chars;
		this.charsLower = chars.toLowerCase();
	}

	public String getNext( String current, int level )
			throws Exception {
		if ( current == null ) return this.getFirst();
		else {
			// With 26 letters, "z" becomes 26, then 27, which getString turns into "aa" before
			// padding.
			String s = this.fix( current );
			int i = this.getInt( s );
			s = this.getString( i+1 );
			return this.pad( s );
		}
	}

	public Comparator getComparator( boolean throwException )
			throws Exception {
		return new VersionSequenceComparator( throwException ) {
			public int compare( Object o1, Object o2 ) {
				try {
					return throwingCompare( o1, o2 );
				} catch ( Exception e ) {
					if ( this.throwException ) throw new ClassCastException( ""+e );
					else return 0;
				}
			}
			private int throwingCompare( Object o1, Object o2 )
			throws Exception {
				if ( ( o1 == null ) && ( o2 == null ) ) return 0;
				else if ( o2 == null ) return 1;
				else if ( o1 == null ) return -1;
				else {
					int i1 = -1;
					try {
						i1 = AlphaVersionSequence.this.getInt(""+o1);
					}
					catch ( Exception e ) {
						// An unparseable value stays at -1 and sorts below every valid revision
						// when external values are allowed; otherwise it counts as 0.
						if (!AlphaVersionSequence.this.ra.allowExternal) i1 = 0;	// first revision
					}
					int i2 = -1;
					try {
						i2 = AlphaVersionSequence.this.getInt(""+o2);
					}
					catch ( Exception e ) {
						if (!AlphaVersionSequence.this.ra.allowExternal) i2 = 0;	// first revision
					}
					return i1-i2;
				}
			}
		};
	}

	/**
	 * makes int from string
	 *
	 * @param	version
	 * @param	fix		boolean flag whether to fix version string before analysis
	 * @returns	int
	 */
	public int getInt( String version, boolean fix )
	throws Exception {
		version = version.trim().toLowerCase();
		if ( version.length() == 0 ) return 0;	// first revision
		// calculate int version
		int multiplier = 1;
		int ret = 0;
		for ( int i = version.length()-1 ; i >= 0 ; i-- ) {
			char c = version.charAt(i);
			int index = charsLower.indexOf(c);
			if ( index < 0 ) throw new SolrivexException( "Revision out of sequence" );
			// Positions above the last are shifted by one because there is no zero digit: "aa"
			// gives 0 plus 1*26, then plus 1, which is 27.
			if ( multiplier > 1 ) index++;
			ret += (index * multiplier);
			multiplier *= chars.length();
			if ( multiplier < 0 ) throw new SolrivexException( "Revision too long" );	// prevent overflow
		}
		return ret+1;
	}

	/**
	 * makes string from int
	 *
	 * @param	int value
	 * @returns	String
	 */
	public String getString( int version )
	throws Exception {
		if ( version < 1 ) return "";
		version--;	// alpha starts from 0
		String ret = "";
		if ( version < chars.length() ) return ""+chars.charAt(version);	// just one character
		else {
			// Works from the last character up: 27 becomes 26 above, 26 % 26 is 0 giving "a", and
			// the rest 1 recurses to "a", so "aa".
			int modi = version % chars.length();
			return this.getString( ( version-modi ) / chars.length() ) + (""+chars.charAt(modi));
		}
	}

	/**
	 * fix revision to best match
	 *
	 * @param	version
	 * @returns	fixed revision, or default revision in case of problems
	 */
	public String fix( String version ) throws Exception {
		if ( version == null ) return this.getFirst();
		else {
			version = version.trim().toLowerCase();
			// An empty string is returned unchanged when a blank first revision is allowed, since
			// the loop below then does nothing.
			if ( version.equals("") && !this.ra.firstRevisionBlank ) return this.getFirst();
			else {
				String ret = "";
				int multiplier = 1;
				for ( int i = 0 ; i < version.length() ; i++ ) {
					char c = version.charAt(i);
					int index = charsLower.indexOf(c);
					if ( index < 0 ) {
						SolrivexException se = new SolrivexException( 30002, new String[] { ""+c }, new Exception( "Revision out of sequence" ) );
						se.setForUser();
						throw se;
					}
					multiplier *= chars.length();
					if ( multiplier < 0 ) throw new SolrivexException( "Revision too long" );	// prevent overflow
					ret = ret + chars.charAt(index);
				}
				return ret;
			}
		}
	}
}
