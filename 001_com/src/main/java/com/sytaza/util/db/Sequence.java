package com.sytaza.util.db;

/**
 *	Sequence resource class.
 *
 *<P>	Table descriptions:
 *<BR><B>SeqDef</B>	Sequence definition table.
 *<BR>SeqName		STRING	Name of the sequence.
 *<BR>LastValue		INT		Sequence's last returned value.
 *<BR>MinValue		INT		Sequence's minimum value.
 *<BR>MaxValue		INT		Sequence's maximum value. This is also max allowed.
 *<BR>IncrementBy	INT		Sequence's increment value.
 *
 *<P>	Exceptions:<BR>
 *<BR>com.sytaza.util.db.SequenceException
 *<BR>com.sytaza.util.db.SequenceCreationFailedException
 *<BR>com.sytaza.util.db.SequenceDoesNotExistException
 *<BR>com.sytaza.util.db.SequenceExistsException
 *<BR>com.sytaza.util.db.SequenceInvalidRangeException
 *<BR>com.sytaza.util.db.SequenceOverflowException
 *<BR>com.sytaza.util.db.SequenceUpdateFailedException
**/
public class Sequence
{
	/** Sequence name. **/
	private String seq_name;

	/** Get new instance of Sequence object. **/
	public Sequence(String seq_name) throws SequenceDoesNotExistException
	{
		this.seq_name = seq_name;
		// Fails with SequenceDoesNotExistException unless SeqDef holds exactly one row for this
		// name.
		getSeqData();
	}
	/** Get next value for the sequence. This will increment the counter and update the sequence. **/
	public int getNextValue() throws SequenceDoesNotExistException, SequenceOverflowException, SequenceUpdateFailedException
	{
		// start transaction
		Connection.beginTransaction();

		// read old value
		DataEvent de = Connection.executeQuery("SELECT * FROM SeqDef WHERE SeqName = '"+quote(seq_name)+"'");
		// No row and duplicate rows are both reported as a missing sequence.
		if (de.size() != 1)
		{
			Connection.endTransaction(false);
			throw new SequenceDoesNotExistException("");
		}
		int last_value = de.getInt("LastValue", 0);
		int min_value = de.getInt("MinValue", 0);
		int max_value = de.getInt("MaxValue", 0);
		int increment_by = de.getInt("IncrementBy", 0);

		// determine next value for the sequence
		if (last_value < min_value)
		{
			last_value = min_value;
		}
		else if ((last_value > (Integer.MAX_VALUE - increment_by)) || ((last_value+increment_by) > max_value))
		{
			Connection.endTransaction(false);
			throw new SequenceOverflowException();
		}
		else
		{
			last_value += increment_by;
		}
		
		// update sequence
		try
		{
			setLastValue(last_value);
		}
		catch (SequenceUpdateFailedException e)
		{
			Connection.endTransaction(false);
			throw e;
		}
		
		// end of transaction
		Connection.endTransaction(true);

		// return new value
		return last_value;
	}
	// name
	public String getName() throws SequenceDoesNotExistException
	{
		return getSeqData().getString("SeqName", 0);
	}
	// last value of the sequence
	public int getLastValue() throws SequenceDoesNotExistException
	{
		return getSeqData().getInt("LastValue", 0);
	}
	// min value of the sequence
	public int getMinValue() throws SequenceDoesNotExistException
	{
		return getSeqData().getInt("MinValue", 0);
	}
	// max value of the sequence
	public int getMaxValue() throws SequenceDoesNotExistException
	{
		return getSeqData().getInt("MaxValue", 0);
	}
	// increment value of the sequence
	public int getIncrementBy() throws SequenceDoesNotExistException
	{
		return getSeqData().getInt("IncrementBy", 0);
	}

	/** Create sequence with given values. **/
	public static Sequence createSequence(String seq_name, int min_value, int max_value, int increment_by) throws SequenceExistsException, SequenceInvalidRangeException, SequenceCreationFailedException
	{
		// Requires MinValue and IncrementBy of at least 1 and MaxValue not below MinValue.
		if ((min_value<1) || (increment_by<1) || (max_value<min_value))
		{
			throw new SequenceInvalidRangeException();
		}
		
		try
		{
			// Construction succeeds only if the row exists, so reaching the next line means the
			// name is taken.
			new Sequence(seq_name);
			throw new SequenceExistsException();
		}
		catch (SequenceDoesNotExistException e)
		{
			Connection.beginTransaction();
			int rows;
			// Column order is SeqName, LastValue, MinValue, MaxValue, IncrementBy; LastValue
			// starts at 0.
			rows = Connection.executeUpdate("INSERT INTO SeqDef VALUES ('"+quote(seq_name)+"', "+0+", "+min_value+", "+max_value+", "+increment_by+")");
			if (rows != 1)
			{
				Connection.endTransaction(false);
				throw new SequenceCreationFailedException();
			}
			Connection.endTransaction(true);
			try
			{
				return new Sequence(seq_name);
			}
			catch (SequenceDoesNotExistException ee)
			{
			}
		}
		// should never get here
		return null;
	}
	/** Create sequence with default values. **/
	public static Sequence createSequence(String seq_name) throws SequenceExistsException, SequenceCreationFailedException
	{
		try
		{
			// The defaults 1, Integer.MAX_VALUE, 1 pass the range check, so this catch is not
			// reached.
			return createSequence(seq_name, 1, Integer.MAX_VALUE, 1);
		}
		catch (SequenceInvalidRangeException e)
		{
			return null;
		}
	}
	
	
	/*-------- START OF PRIVATE METHODS --------*/
	/** Escape single quotes for use inside an SQL string literal. **/
	private static String quote(String s)
	{
		// Doubles each quote, e.g. a'b becomes a''b; null stays null.
		return (s == null) ? null : s.replace("'", "''");
	}
	/** Get DataEvent containing sequence data from DB. **/
	private DataEvent getSeqData() throws SequenceDoesNotExistException
	{
		DataEvent de = Connection.executeQuery("SELECT * FROM SeqDef WHERE SeqDef.SeqName = "+"'"+quote(seq_name)+"'");
		if (de.size() != 1)
		{
			throw new SequenceDoesNotExistException();
		}
		return de;
	}
	/**	Update last value for the sequence. This method does not start a transaction,
	 *	rolls the transaction back if the update fails,
	 *	and does not care if value has a sane value.
	**/
	private void setLastValue(int last_value) throws SequenceUpdateFailedException
	{
		// Runs inside the caller's transaction and writes the value without checking its range.
		int rows = Connection.executeUpdate("UPDATE SeqDef SET LastValue = "+last_value+" WHERE SeqName = '"+quote(seq_name)+"'");
		if (rows != 1)
		{
			Connection.endTransaction(false);
			throw new SequenceUpdateFailedException("update cursor");
		}
	}
	
	
	/** Check if sequence is ok and fix if needed.
	    This method can be used with existing databases,
	    when first using the sequence. **/
	public void fixSequenceValue(String tableName, String fieldName) throws SequenceCreationFailedException, SequenceUpdateFailedException
	{
		System.out.println("Info: Fixing sequence "+seq_name);

		// sequence. last value
		int last_value;
		try
		{
			last_value = getLastValue();
		}
		catch (SequenceDoesNotExistException e)
		{
			System.out.println("Info: Creating sequence "+seq_name);
			try
			{
				Sequence.createSequence(seq_name);
			}
			catch (SequenceExistsException ee)
			{
				System.out.println(ee);
				System.exit(1);
			}
			catch (SequenceCreationFailedException eee)
			{
				throw eee;
			}
			// A newly created sequence stores LastValue 0.
			last_value = 0;
		}
		
		// Raises LastValue to the largest value already in the column and never lowers it, e.g.
		// LastValue 5 with rows 3 and 8 gives 8.
		DataEvent de = Connection.executeQuery("SELECT "+fieldName+" FROM "+tableName);
		boolean update = false;
		for (int i=0; i<de.size(); i++)
		{
			int value = de.getInt(fieldName, i);
			if (value > last_value)
			{
				System.out.println("Info: "+tableName+"."+fieldName+" = "+value);
				last_value = value;
				update = true;
			}
		}
		if (update)
		{
			System.out.println("Info: Updating "+seq_name+".LastValue = "+last_value);
			try
			{
				// No transaction is begun here before the update.
				setLastValue(last_value);
			}
			catch (SequenceUpdateFailedException e)
			{
				throw e;
			}
		}
		System.out.println("Info: Sequence "+seq_name+" ok");
	}
	
}
