/*
 * Defines the contract for search back ends: search and getSearchAnalysis each take a session and
 * an Args and return a Result, an ordered list of RavaRavaDataData rows. Args holds the criteria
 * plus paging and view options, starting at limit 100, offset 0 and minBasket 2.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaRavaDataData;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class SearchEngine {

	public abstract Result search(SessionHandle sh, Args args) throws Exception;

	public abstract Result getSearchAnalysis(SessionHandle sh, Args args) throws Exception;

	public static class Result implements Iterable<RavaRavaDataData> {
		ArrayList<RavaRavaDataData> list = new ArrayList<RavaRavaDataData>();

		@Override
		public Iterator<RavaRavaDataData> iterator() {
			// The iterator reads the live list by index, so rows added while iterating are also
			// returned, and remove leaves the list unchanged.
			return new Iterator<RavaRavaDataData>() {
				private int counter = 0;

				@Override
				public boolean hasNext() {
					return list.size() > counter;
				}

				@Override
				public RavaRavaDataData next() {
					return list.get(counter++);
				}

				@Override
				public void remove() {

				}
			};
		}

		public int size() {
			return list.size();
		}

		public void add(RavaRavaDataData row) {
			list.add(row);
		}

		public RavaRavaDataData getRRDD() {
			return null;
		}
	}

	public static class Args {
		private RavaRavaDataData criteria;

		public Args(RavaRavaDataData criteria) {
			this.criteria = criteria;
		}

		public RavaRavaDataData getCriteria() {
			return criteria;
		}

		public int limit = 100;
		public int offset = 0;
		public int minBasket = 2;
		public String relationView;
		public String schemaName;
		public String[] superBasket;
		public String sortBy;
		public String baseline;
	}
}
