package solrivex.logic.revision;

import java.util.Comparator;

import solrivex.util.SolrivexException;

/**
 * revision sequence with two levels with separate sequences for each level (e.g. 0.1, ... 0.9, 1.1, etc.)
 */
public class DoubleVersionSequence extends VersionSequence {
	/**
	 * A revision is written "v1.v2": v1 comes from vs1 and v2 from vs2.
	 */
	private VersionSequence vs1;
	private VersionSequence vs2;
	private char separator = '.';

	/**
	 * constructor
	 *
	 * @param	vs1		version sequence for first level
	 * @param	vs2		version sequence for second level
	 */
	public DoubleVersionSequence( VersionSequence vs1, VersionSequence vs2 ) {
		// Only the name is derived from vs1. The other arguments are not copied from either
		// sequence.
		this.ra = new RevisionArguments();
		this.ra.name = "Double " + vs1.ra.name;
		this.vs1 = vs1;
		this.vs2 = vs2;
	}

	/**
	 * fix revision number to new level
	 *
	 * @param	current		current revision
	 * @param	newLevel	new level
	 * @returns		new revision
	 */
	public String fix( String current, int newLevel )
			throws Exception {
			if ( current == null ) return this.getNext( null, newLevel );
			else {
			int oldLevel = this.getLevel( current );
			// A revision is only moved up a level, never down. Lowering level 2 to 1 gives "<next
			// v1>.<first v2>".
			if ( oldLevel <= newLevel ) return current;
			else {
				int index = current.indexOf( separator );
				if ( index < 0 ) throw new SolrivexException( "Revision separator missing" );
				else {
					String v1 = current.substring( 0, index );
					String v2 = current.substring( index+1 );
					return this.vs1.getNext( v1, 1 ) + separator + this.vs2.getFirst();
				}
			}
		}
	}

	/**
	 * get revision level
	 *
	 * @param	current		current revision
	 * @returns		level
	 */
	private int getLevel( String current )
			throws Exception {
		if ( current == null ) throw new SolrivexException( "Revision missing" );
		else {
			int index = current.indexOf( separator );
			if ( index < 0 ) throw new SolrivexException( "Revision separator missing" );
			else {
				String v1 = current.substring( 0, index );
				String v2 = current.substring( index+1 );
				// The minor part equal to vs2's first value marks level 1, and any other marks
				// level 2.
				if ( this.vs2.isFirst( v2 ) ) return 1;
				else return 2;
			}
		}
	}

	/**
	 * gets next revision number on given level
	 *
	 * @param	currentRevision
	 * @param	level
	 * @returns		new revision
	 */
	public String getNext( String current, int level )
	throws Exception {
		if ( current == null ) {
			String v1 = this.vs1.getFirst();
			String v2 = this.vs2.getFirst();
			// Level 1 gives "<next v1>.<first v2>", and higher levels give "<first v1>.<next v2>".
			if ( level > 1 ) v2 = this.vs2.getNext( v2, level-1 );
			else v1 = this.vs1.getNext( v1, 1 );
			return v1 + separator + v2;
		}
		else {
			int index = current.indexOf( separator );
			// Input without a separator is ignored and treated like null.
			if ( index < 0 ) {
				String v1 = this.vs1.getFirst();
				String v2 = this.vs2.getFirst();
				if ( level > 1 ) v2 = this.vs2.getNext( v2, level-1 );
				else v1 = this.vs1.getNext( v1, 1 );
				return v1 + separator + v2;
			}
			else {
				String v1 = current.substring( 0, index );
				String v2 = current.substring( index+1 );
				// Level 1 steps the major and resets the minor. Other levels keep the normalized
				// major and step the minor.
				if ( level == 1 ) return this.vs1.getNext( v1, 1 ) + separator + this.vs2.getFirst();
				else return this.vs1.fix( v1 ) + separator + this.vs2.getNext( v2, 1 );
			}
		}
	}

	public Comparator getComparator( boolean throwsException )
			throws Exception {
		return new VersionSequenceComparator( throwsException ) {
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
						// Lenient parsing: null reads as 0 and a separator-free value is read as a
						// minor only.
						i1 = DoubleVersionSequence.this.getInt(""+o1,true);
					}
					catch ( Exception e ) {
						if (!DoubleVersionSequence.this.ra.allowExternal) i1 = 0;	// first revision
					}
					int i2 = -1;
					try {
						i2 = DoubleVersionSequence.this.getInt(""+o2,true);
					}
					catch ( Exception e ) {
						if (!DoubleVersionSequence.this.ra.allowExternal) i2 = 0;	// first revision
					}
					return i1-i2;
				}
			}
		};
	}

	/**
	 * gets revision number for given level (always returns "next" first revision for next level)
	 *
	 * @param	level
	 * @returns		revision
	 */
	public String getString( int version )
	throws Exception {
		// Only 1 is supported. "" has no separator, so the result is "<first v1>.<next v2>".
		if ( version == 1 ) return this.getNext( "", 2 );	// first revision on second level
		else throw new SolrivexException( "can't get double version level " + version );
	}

	/**
	 * make int from string, fix parameter determines strictness
	 *
	 * @param	version
	 * @param	fix		boolean flag whether to fix version string before analysis (e.g. convert "A" into "1" for alpha revisions)
	 * @returns	int
	 */
	public int getInt( String version, boolean fix )
	throws Exception {
		if ( version == null ) {
			if ( fix ) return 0;	// would become first revision
			else throw new SolrivexException( "Revision missing" );
		}
		else {
			int index = version.indexOf( separator );
			if ( index < 0 ) {
				// A separator-free value counts as a minor of major 0.
				if ( fix ) return vs2.getInt( version, true );
				else throw new SolrivexException( "Revision separator missing" );
			}
			else {
				String v1 = version.substring( 0, index );
				String v2 = version.substring( index+1 );
				// Example: major 2 and minor 3 give 2,000,003. Order holds only while minors stay
				// below 1,000,000, and a major of 2148 or more overflows.
				return 1000000 * this.vs1.getInt( v1 ) + this.vs2.getInt( v2 );
			}
		}
	}

	/**
	 * fix revision to best match
	 *
	 * @param	version
	 * @returns	fixed revision, or default revision in case of problems
	 */
	public String fix( String version ) throws Exception {
		if ( version == null ) throw new SolrivexException( "Revision missing" );
		else {
			int index = version.indexOf( separator );
			if ( index < 0 ) throw new SolrivexException( "Revision separator missing" );
			else {
				String v1 = version.substring( 0, index );
				String v2 = version.substring( index+1 );
				// Each half is fixed by its own sequence. Unlike getInt, null or a missing
				// separator always throws here.
				return this.vs1.fix( v1 ) + separator + this.vs2.fix( v2 );
			}
		}
	}
}
