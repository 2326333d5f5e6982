/*
 * Collects rows in a singly linked list in insertion order, with a head and tail node so each add
 * appends at the end in constant time. Iteration walks the nodes from the head, and both toStats
 * and toString are built by iterating the receipt itself.
 */
package solrivex.util;

import java.util.Iterator;

public class Receipt<TRow> implements Iterable<TRow> {
	private String name;
	private MyRow head;
	private MyRow tail;
	public Receipt(String name){
		this.name=name;
	}
	
	public void add(TRow row){
		MyRow mr=new MyRow(row);
		// Head is set only by the first add; after that only the tail moves, and the old tail is
		// linked to the new node.
		if(null==head)
			head=mr;
		if(null!=tail)
			tail.next=mr;
		tail=mr;
	}
	
	@Override
	public Iterator<TRow> iterator() {
		return new MyIterator();
	}

	private class MyRow {
		public TRow row;
		public MyRow next;

		public MyRow(TRow row) {
			this.row = row;
		}
	}

	private class MyIterator implements Iterator<TRow>{

		/**
		 * The cursor takes the head at the moment the iterator is created, so iterating an empty
		 * receipt yields nothing.
		 */
		private MyRow mr = head;
		@Override
		public boolean hasNext() {
			return mr!=null;
		}

		@Override
		public TRow next() {
			MyRow ret = mr;
			if(null!=ret)
				mr = ret.next;
			// Past the end this returns null instead of throwing.
			return null!=ret?ret.row:null;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("unsupported function: remove");
		}
		
	}
	
	/**
	 * The count comes from a full walk of the list, so the cost grows with the number of rows.
	 */
	public String toStats(){
		StringBuilder sb = new StringBuilder();
		int counter=0;
		for(TRow row: this)
			counter++;
		sb.append("rows: "+counter+"\n");
		return sb.toString();
	}
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		for(TRow row: this)
			sb.append(String.valueOf(row)+"\n");
		return sb.toString();
	}
}
