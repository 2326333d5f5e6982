/*
 * Named string value numbered from a static counter shared by every instance; dump prints that
 * number, then the indented name and value.
 */
package solrivex.util.data;

public class SolrivexData 
{
	private String name, value;
	private SolrivexData args;
	private long counter;
	private static long instances;
	public SolrivexData(String name, String value)
	{
		this.name = name;
		this.value = value;
		counter = ++instances;
	}
	
	public void dump()
	{
		System.out.println("SOLRIVEX DATA #"+counter);
		dump("  ");
	}
	private void dump(String prefix)
	{
		System.out.println(prefix+name+": "+value);
	}

}
