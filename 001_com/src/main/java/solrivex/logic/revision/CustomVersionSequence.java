/*
 * Revision sequence whose values come from an explicit ordered list, each revision's number being
 * its 1-based place in the list and 0 standing for the first or blank revision. getNext fixes the
 * current value, takes its number, and returns the list entry one further; the comparator orders
 * by the same numbers and falls back to plain string order for values not in the list.
 */
package solrivex.logic.revision;

import java.util.Comparator;
import java.util.Vector;

import solrivex.util.SolrivexException;
import solrivex.util.SolrivexExceptionWrapper;

public class CustomVersionSequence extends VersionSequence {
	/**
	 * Ordered revision values filled by addValue or the demo methods; entries are cast to String
	 * when read.
	 */
	private Vector values = new Vector();

	/**
	 * demo sequence for tests
	 */
	public void demo1() {
		values.add( "0" );
		values.add( "A" );
		values.add( "B" );
		values.add( "C" );
		values.add( "D" );
		values.add( "E" );
		values.add( "F" );
		values.add( "G" );
	}
	public void demo2() {
		values.add( "0" );
		values.add( "a" );
		values.add( "b" );
		values.add( "c" );
		values.add( "d" );
		values.add( "e" );
		values.add( "f" );
		values.add( "g" );
	}
	public void demo() {
		values.add( "a1" );
		values.add( "a2" );
		values.add( "a3" );
		values.add( "b1" );
		values.add( "aa" );
		values.add( "b2" );
		values.add( "c1" );
		values.add( "d1" );
		values.add( "d2" );
		values.add( "d3" );
		values.add( "d4" );
		values.add( "d5" );
		values.add( "d6" );
		values.add( "d7" );
		values.add( "d8" );
		values.add( "d9" );
		values.add( "d10" );
		values.add( "d11" );
		values.add( "d12" );
		values.add( "d13" );
		values.add( "d14" );
		values.add( "d15" );
		values.add( "d16" );
		values.add( "d17" );
	}

	/**
	 * For the demo list, "a3" has number 3 and yields "b1"; after the last entry getString throws
	 * because the number exceeds the list size.
	 */
	public String getNext( String current, int level )
			throws Exception {
		if ( current == null ) return this.getFirst();
		else {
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
					if ( this.throwException ) throw new SolrivexExceptionWrapper( e );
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
						i1 = CustomVersionSequence.this.getInt(""+o1,true);
					}
					catch ( Exception e ) {
						if (!CustomVersionSequence.this.ra.allowExternal) i1 = 0;	// first revision
					}
					int i2 = -1;
					try {
						i2 = CustomVersionSequence.this.getInt(""+o2,true);
					}
					catch ( Exception e ) {
						if (!CustomVersionSequence.this.ra.allowExternal) i2 = 0;	// first revision
					}
					// Unlisted values all get 0, so two of them would tie; comparing their text
					// keeps, for example, "x" before "y".
					if ( ( i1 == i2 ) && ( i1 <= 0 ) ) return (""+o1).compareTo(""+o2);	// allow non-listed values, too
					else return i1-i2;
				}
			}
		};
	}

	public int getInt( String version, boolean fix )
			throws Exception {
		if ( version == null ) {
			if ( fix ) return 0;	// would become first revision
			else throw new SolrivexException( "Revision missing" );
		}
		else {
			version = version.trim().toLowerCase();
			if ( version.equals("") ) return 0;	// first revision
			else {
				// Matching ignores case, and with duplicate entries the first one's position is
				// returned.
				for ( int i = 0 ; i<values.size() ; i++ ) {
					String s = (String)values.elementAt(i);
					if ( version.equalsIgnoreCase(s) ) return i+1;
				}
				// In lenient mode an unknown value maps to 0, which getString turns into the blank
				// or first revision.
				if ( fix ) return 0;	// first revision
				else {
					SolrivexException se = new SolrivexException( 30002, new String[] { ""+version }, new Exception( "Revision out of sequence" ) );
					se.setForUser();
					throw se;
				}
			}
		}
	}

	public String getString( int version )
	throws Exception {
		if ( version < 0 ) throw new SolrivexException( "can't get versions before sequence" );
		else if ( ( version == 0 ) && this.ra.firstRevisionBlank ) return "";
		else if ( version == 0 ) return this.getFirst();
		else if ( version > values.size() ) throw new SolrivexException( "can't get versions after sequence" );
		else return (String)values.elementAt(version-1);
	}

	/**
	 * fix revision to best match
	 *
	 * @param	version
	 * @returns	fixed revision, or default revision in case of problems
	 */
	public String fix( String version ) throws Exception {
		// Lenient lookup is used for null or when external values are allowed, so an unknown value
		// becomes the first revision instead of an error.
		return this.getString( this.getInt( version, this.ra.allowExternal || ( version == null ) ) );
	}

	/**
	 * Appending sets the order; the new value's number is the list size after the add.
	 */
	public void addValue( Object value ) {
		this.values.add( value );
	}
}
