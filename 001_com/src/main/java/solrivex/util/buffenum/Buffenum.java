/*
 * Circular buffer: add writes at writePointer and hasNext then next read and clear the slot at
 * readPointer, both wrapping to 0 at the array end. Semaphores gate the writer and reader; the
 * array-taking constructor leaves them null, so neither side waits.
 */
package solrivex.util.buffenum;

import com.sytaza.util.threads.Semaphore;

public class Buffenum <T>
{
	private Object[] buff;
	private int readPointer = 0, writePointer = 0;
	private Semaphore semOverflow, semEmpty; 
	private String name;
	
	public Buffenum(String name, T[] buff)
	{
		this.name = name;
		this.buff = buff;
	}

	public Buffenum(String name, int buffSize)
	{
		this.name = name;
		buff = new Object[buffSize];
		semOverflow = new Semaphore("Buffenum overflow"+name, buffSize-1, buffSize-1);
		semEmpty = new Semaphore("Buffenum empty"+name, buffSize+1, 0);
	}
	public void add(T t)
	{
		if(semOverflow != null)
			semOverflow.P();
		buff[writePointer] = t;
		writePointer++;
		if(writePointer >= buff.length)
			writePointer = 0;
		if(semEmpty != null)
			semEmpty.V();
	}
	public boolean hasNext()
	{
		if(semEmpty != null)
			semEmpty.P();
		return buff[readPointer] != null;
	}

	public T next()
	{
		// An empty slot returns null without advancing readPointer or releasing semOverflow.
		T ret = (T)buff[readPointer];
		buff[readPointer] = null;
		if(ret == null)
			return null;
		readPointer++;
		if(readPointer >= buff.length)
			readPointer = 0;
		if(semOverflow != null)
			semOverflow.V();
		return ret;
	}
}
