package com.sytaza.app.sessions;

import com.sytaza.util.algorithms.StringArrayTools;
import com.sytaza.util.log.LogPath;

import java.io.Serializable;
import java.security.SecureRandom;

import solrivex.util.BaseX;
import solrivex.util.Kuitti;

/**
 * This is the Session handle.
 * Its object is a session identifier that will be sent from client
 * to server on every request.
 * 
 * Class is not final, so if needed, this token can be extended
 * in the future, for example with new fields.
 * 
 *
 */
public class SessionHandle implements Serializable, Cloneable, LogPath
{
	/**
	 * Seed is 100 numbers long.
	 */
	public int[] serial;
	
	/**
	 * Transaction that is to be returned
	 */
	public int transaction;

	/**
	 * Transactions opened
	 */
	public int transactionCounter;
	
	/**
	 * Sequence number for the serial
	 */
	public static int sequence = 0;

	/**
	 * Database where we are connected to
	 */
	public String databaseID = null;

	//random source for the serial
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Each session handle corresponds to a singular login.
	 * ClientBase uses these SessionHandle objects to send requests.
	 * Sessions uses the SessionHandle objects to identify the calling process.
	 */
	public SessionHandle()
	{
		this(true);
	}
	
	/**
	 * Each session handle corresponds to a singular login.
	 * ClientBase uses these SessionHandle objects to send requests.
	 * Sessions uses the SessionHandle objects to identify the calling process.
	 */
	public SessionHandle(boolean init)
	{
		// With init false, serial stays null until setSerial, and hashCode and toString throw
		// until then.
		if (init)
		{
			this.serial = init();
		}
		this.transaction = -1;
		this.transactionCounter = 0;
	}

	
	public static SessionHandle createInstance(String serial)
	{
		SessionHandle ret = new SessionHandle(false);
		ret.setSerial(serial);
		return ret;
	}
	
	/**
	 * Creates 100 pseudorandom numbers, every third of them derived
	 * from the sequence number.
	 */
	private synchronized static int[] init()
	{
		// Synchronized so concurrent handles never share a sequence value.
		int[] serial = new int[100];
		int i;
		// Incremented first, so the first handle in a JVM uses sequence 1.
		++sequence;
		for (i = 0; i < 100; i++)
		{
			// Slots 0 and 1 of each group of three get random values 0..255. Slot 2 gets sequence
			// + i - 1; for example, sequence 1 gives serial[2] = 2 and serial[5] = 5.
			if ((i % 3) == 0)
			{
				serial[i] = RANDOM.nextInt(256);
			}
			if ((i % 3) == 1)
			{
				serial[i] = RANDOM.nextInt(256);
			}
			if ((i % 3) == 2)
			{
				serial[i] = sequence + i - 1;
			}
		}
		return serial;
	}

	
	/**
	 * Compares only one of the numbers that are in the seed.
	 */
	public boolean equalsUnsafe(Object obj)
	{
		if ((obj != null) && (obj.getClass() == SessionHandle.class))
		{
			try
			{
				SessionHandle osh = (SessionHandle)obj;
				// Handles built by init differ in serial[2] whenever their sequence differs.
				return (osh.serial[2] == serial[2]);
			}
			catch (Exception e)
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	
	/**
	 * Overload equals function to compare all numbers that are in the seed.
	 */
	public boolean equals(Object obj)
	{
		// Exact class match, so a subclass instance is never equal.
		if ((obj != null) && (obj.getClass() == SessionHandle.class))
		{
			try
			{
				SessionHandle osh = (SessionHandle)obj;
				// Both serials must hold at least 100 entries. A shorter one, as setSerial can
				// produce, throws inside and compares unequal.
				for (int i = 0; i < 100; i++)
				{
					if (osh.serial[i] != serial[i])
					{
						return false;
					}
				}
				return true;		
			}
			catch (Exception e)
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Get hashcode for the Session Handle
	 */
	public int hashCode()
	{
		// Agrees with equals, since equal handles share serial[2].
		return serial[2];
	}
	
	private boolean isTmp = false;

	
	/**
	 * Get a clone that is already notified by 'isTmp' check
	 */
	public SessionHandle getTmpClone()
	{
		SessionHandle ret = getClone();
		ret.isTmp = true;
		return ret;
	}
	

	/**
	 * Get a clone of the SessionHandle
	 */
	public SessionHandle getClone()
	{
		try 
		{
			// Object.clone is shallow, so the clone shares the serial array with this handle.
			return (SessionHandle)(this.clone());
		} 
		catch (CloneNotSupportedException e) 
		{
			return null;
		}
	}
	
	
	/**
	 * Returns true if session is temporary
	 */
	public boolean isTmp()
	{
		return isTmp;
	}


	/**
	 * Toggle the temporary session status
	 * 
	 * @param isTmp	If the session should be marked as temporary
	 */
	public void setTmp(boolean isTmp)
	{
		this.isTmp = isTmp;
	}

	/**
	 * Operation id used by session tracing
	 */
	public transient long operationId = -1;

	/**
	 * The name of the logged-on user.
	 */
	public transient String login;
	
	/**
	 * Security. This parameter is transient and is never serialized.
	 */
	public transient Kuitti kuitti;

	public transient String singleAccess;

	/**
	 * Application type can be either Java, servlet client or import module.
	 */
	public String appType;
	
	public String toString()
	{
		return "SH" + toStatus();
	}
	
	
	public String toStatus()
	{
		StringBuffer sb = new StringBuffer("S");
		
		sb.append(hashCode());
		sb.append(" ");
		
		// One '-T- ' per open transaction: hash 42 with counter 2 gives 'S42 -T- -T- ', and
		// toString then gives 'SHS42 -T- -T- '.
		for (int i = 0; i < transactionCounter; i++)
		{
			sb.append("-T- ");
		}
		
		return sb.toString();
	}
	
	
	public String getLogPathName()
	{
		return "Session" + hashCode();
	}

	public String getLogPathPrefix()
	{
		return toStatus();
	}


	/**
	 * Sets the serial from its encoded form.
	 */
	public void setSerial(String base64)
	{
		// The decoded bytes, read in the platform charset, must be comma-separated integers, or
		// parseInt throws. The array length follows the list, not 100.
		BaseX bx = new BaseX();
		byte[] tmp = bx.decode(base64);
		String dotList = new String(tmp);
		String[] cereals = dotList.split(",");
		serial = new int[cereals.length];
		for (int x = 0; x < cereals.length; x++)
		{
			serial[x] = Integer.parseInt(cereals[x]);
		}
	}

	/**
	 * This methods allows generating a public encoded form of the serial number.
	 * The encoded serial can be given to createInstance to get
	 * the SessionHandle back.
	 */
	public String getSerialized()
	{
		// Inverse of setSerial, also using the platform charset, so both ends need the same
		// default.
		String s = StringArrayTools.arrayToCommaSeparated(serial);
		byte[] bytes = s.getBytes();
		BaseX bx = new BaseX();
		return bx.encode(bytes);
	}

}
