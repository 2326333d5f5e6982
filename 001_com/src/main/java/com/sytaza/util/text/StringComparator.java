package com.sytaza.util.text;

/**
 * The sign convention matches java.util.Comparator.compare, but the parameters are typed as
 * String.
 */
public interface StringComparator {
	/**
	 * Compares two strings.
	 * 
	 * @param s1
	 *            first String to compare
	 * @param s2
	 *            second String to compare
	 * @return an&nbsp;integer&nbsp;<code>&lt;0</code> if
	 *         <code>&lt;s1&gt;</code> is "less than"
	 *         <code>&lt;s2&gt;</code>, an&nbsp;integer&nbsp;<code>&gt;0</code>
	 *         if <code>&lt;s1&gt;</code> is "greater than"
	 *         <code>&lt;s2&gt;</code>, and
	 *         <code>0</code>&nbsp;if&nbsp;<code>&lt;s1&gt;</code> is "same as"
	 *         <code>&lt;s2&gt;</code>.
	 */
	public int compare(String s1, String s2);
}
