package com.sytaza.util.simple;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Sets the fields declared in the object's class to null so that the gc
 * can free the referenced objects.
 */
public class Nullifier
{
	// Puts every reference in this object to null
	public static void nullifyReferences(Object o) throws Exception
	{
		if(o == null)
			return;
			
		Class c = o.getClass();
		
		// Only instance fields declared in the object's own class are covered; inherited and
		// static fields keep their values.
		Field[] fields = c.getDeclaredFields();
		
		int count = 0;
		for(int x = 0; fields != null && x < fields.length; x ++)
		{
			if(Modifier.isStatic(fields[x].getModifiers()))
				continue;
			fields[x].setAccessible(true);
			try
			{
				// Primitive fields reject null; that failure and any failed access are skipped
				// silently.
				fields[x].set(o, null);
				count ++;
			}
			catch(IllegalArgumentException e){}
			catch(IllegalAccessException e){}
		}
	}
	
	// Calls disposeNow for o if it is implementation of Disposable
	public static void callDispose(Object o)
	{
		// Null objects and objects that do not implement Disposable are ignored.
		if(o != null && Disposable.class.isAssignableFrom(o.getClass()))
			((Disposable)o).disposeNow();
	}
	
	// Log for nullifier
	private static void log(String s)
	{
		System.out.println("[Nullifier] " + s);
	}
}
