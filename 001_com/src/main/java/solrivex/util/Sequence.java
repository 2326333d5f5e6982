/*
 * Counter whose synchronized next returns 0, then 1, 2, and so on.
 */
package solrivex.util;

public class Sequence {
	private int seq=0;
	public Sequence(){}
	public synchronized int next() {
		return seq++;
	}
}
