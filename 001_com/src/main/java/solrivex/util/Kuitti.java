/*
 * Builds a per-request trace tree that can be printed as a receipt. open pushes a named node onto
 * the path stack as a child of the current top, and add, set and reset attach entries to the top
 * node. close pops back to a named node, timing each node it pops, and never removes the root.
 * dumpToString renders a header, the path saved at the first exception and the whole tree,
 * filtered by the static maximum debug level. init sets the static role and host, and on a receipt
 * server the sequence that numbers each receipt on its first write.
 */
package solrivex.util;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Kuitti implements Serializable {
	private int depth = 0;
	private boolean closed = false;
	private List <Node> path = new ArrayList <Node> ();
	private List <Node> pathE;
	/**
	 * Static fields are not serialized, so after transfer computerRole, ip, maxDebugLevel and seq
	 * come from the receiving JVM, while role, login and each node's at field travel with the
	 * object.
	 */
	private static String computerRole; 
	private String role;
	private static String ip;
	/**
	 * Stays -1 until setDebugLevel is called, and dumpToString returns an empty string while it is
	 * negative.
	 */
	private static int maxDebugLevel = -1;
   private static Sequence seq;
   /**
    * Stays -1 until the first open, add, set, reset or resetParent on a JVM where init created the
    * sequence; close never assigns it.
    */
   private int number = -1;
   private long time;
   public String login;
	public static boolean enabled;

	public static void setDebugLevel(int debugLevel) {
		maxDebugLevel = debugLevel;
	}

	/**
	 * Only the exact role "Receipt_Server" creates a sequence. If the host lookup fails, the trace
	 * is printed and ip keeps its previous value.
	 */
	public static void init(String s) {
		computerRole = s;
		if (s.equals("Receipt_Server"))
		   seq = new Sequence();
		try {
			ip = InetAddress.getLocalHost().getHostName()+"/"+InetAddress.getLocalHost().getHostAddress();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Kuitti() {
		role = computerRole;
      time = System.currentTimeMillis();
	}

	public void open(String s, int debugLevel) {
      if (number < 0 && seq != null)
         number = seq.next();

		Node node = new Node(s, debugLevel);
		// With an empty path the node becomes the root; otherwise it is linked under the current
		// top before being pushed, so the tree and the stack stay in step.
		if (path.size() > 0)
			path.get(path.size()-1).addNode(node);
		
		path.add(node);
	}

	public void add(String s) {
      if (number < 0 && seq != null)
         number = seq.next();

		if (path.size() > 0)
			path.get(path.size()-1).add(s);
	}

	public void set(String name, String value) {
      if (number < 0 && seq != null)
         number = seq.next();
			
		set(name, value, 5);
	}

	public void set(String name, String value, int debugLevel) {
      if (number < 0 && seq != null)
         number = seq.next();

		if (path.size() > 0)
			path.get(path.size()-1).add(name, value, debugLevel);
	}

	/**
	 * Replaces the top node's first child with exactly this name (the match is case-sensitive), or
	 * simply adds the entry if there is none.
	 */
	public void reset(String name, String value, int debugLevel) {
      if (number < 0 && seq != null)
         number = seq.next();

		if (path.size() > 0)
			path.get(path.size()-1).remove(name);
			
		if (path.size() > 0)
			path.get(path.size()-1).add(name, value, debugLevel);
	}

	/**
	 * Works like reset on the node just below the top, so a nested step can update a value of the
	 * step that opened it; it does nothing unless at least two nodes are open.
	 */
	public void resetParent(String name, String value, int debugLevel) {
      if (number < 0 && seq != null)
         number = seq.next();

		if (path.size() > 1)
			path.get(path.size()-2).remove(name);
			
		if (path.size() > 1)
			path.get(path.size()-2).add(name, value, debugLevel);
	}

	/**
	 * With path root, A, B, close("A") times and pops B and A, then adds "closed A" to root. A
	 * name not on the stack pops everything down to the root, which is timed and pushed back. The
	 * name match ignores case.
	 */
	public void close(String s) {
		while (path.size() > 0) {
			Node n = path.remove(path.size()-1);
			n.time();
			if (path.size()==0) {
				path.add(n); // jos ei ole yhtään edellistä
				break;
			}
			if (n.name.equalsIgnoreCase(s))
				break;
		}
		if (path.size() > 0)
			path.get(path.size()-1).add("closed "+s);
	}

	/**
	 * The exception goes on the top node, and the path is copied only the first time, so
	 * forException reports the chain that was open at the first failure even after later closes.
	 */
	public void close(String s, Exception e) {
		if (path.size() > 0)
			path.get(path.size()-1).setException(e);

		if (pathE == null)
			pathE = new ArrayList <Node> (path);
	
		while (path.size() > 0) {
			Node n = path.remove(path.size()-1);
			n.time();
			if (path.size()==0) {
				path.add(n); // jos ei ole yhtään edellistä
				break;
			}
			if (n.name.equalsIgnoreCase(s))
				break;
		}
		if (path.size() > 0)
			path.get(path.size()-1).add("closed "+s);
	}

	public void dump () {
		System.out.println(dumpToString());
	}

	public String dumpToString() {
		String ret = "";

		if (maxDebugLevel < 0) return ret;

		ret += "\n==============================";

		try {
			ret += "\n   " + DateTools.toISO(time);
		}
		catch (Exception ee) {}

		ret += "\n   " + l("Receipt_Receipt") + " #" + number +  " " + l(role);
		ret += "\n   " + login +  "@" + ip;
		ret += "\n==============================";

		String se = forException();
		if (se!=null)
			ret += "\n"+se;
			
		// Only the root is passed in; it renders every nested node recursively.
		if (path.size() > 0)
			ret += "\n" + path.get(0).dump("");

		ret += "\n==============================";

      if (attributes != null) {
         ret += "\nattributes: " + attributes;
         ret += "\n==============================";
      }

		return ret;
	}
	
	public String forException () {
		if (pathE != null && pathE.size() > 0)
			return pathE.get(0).dumpError(pathE);
		return null;
	}

	public String toString() {
		return dumpToString();
	}

	private static String l(String s) {
		return Lang.get(s);
	}

	/**
	 * A node with children is an opened step, one with a value is a set entry, and one with
	 * neither is a plain add message. Each node records the role where it was created and its
	 * creation time.
	 */
	private static class Node implements Serializable {
		private String name;
		private int debugLevel;
		private String value;
		private String at;
		private Exception e;
		private ArrayList <Node> children;
		private long time = -1;
		private long elapsed = -1;
	
		public Node(String name, int debugLevel) {
			this.name = name;
			this.debugLevel = debugLevel;
			at = computerRole;
			time = System.currentTimeMillis();
		}

		public Node(String name, String value, int debugLevel) {
			this(name, debugLevel);
			this.value = value;
		}

		public void add(String name) {
			if (children == null)
				children = new ArrayList <Node> (1);
			// Plain messages get debug level 10, so they print only when the maximum level is 10
			// or more.
			children.add(new Node(name, 10));
		}

		public void add(String name, String value, int debugLevel) {
			if (children == null)
				children = new ArrayList <Node> (1);
			children.add(new Node(name, value, debugLevel));
		}

		public void addNode(Node child) {
			if (children == null)
				children = new ArrayList <Node> (1);
			children.add(child);
		}

		public void setException(Exception e) {
			this.e = e;
		}

		/**
		 * Measures the time elapsed since creation; the root is timed again at each close that
		 * reaches it.
		 */
		public void time() {
			elapsed = System.currentTimeMillis()-time;
		}

		/**
		 * Walks the saved path from the root to the failing step. A node whose entries qualify
		 * prints them as key: value lines at the current prefix, marking every key after the first
		 * with "- ". Otherwise a node at level 0 or lower prints its translated name and deepens
		 * the prefix by "> > ".
		 */
		public String dumpError(List <Node> nodes) {
			String ret = "";
			String prefix = "";

			for (int i = 0; i < nodes.size(); i++) {
				Node n = nodes.get(i);

				Map <String, String> map = n.getSet();
				if (map != null) {
					boolean first = true;
					for (String key : map.keySet()) {
						ret += prefix;
						if (first) {
							first = false;
						}
						else
							ret += "- ";
						ret += key + ": " + map.get(key) + "\n";
					}
				}
				else
					if (n.debugLevel <= 0) {
						ret += "> > " + Kuitti.l(n.name) + "\n";
						prefix += "> > ";
					}
			}
			return ret;
		}

		/**
		 * Keeps only valued children at debug level 0 or lower. Returns null when there are no
		 * children or none qualify. A repeated translated name keeps its first position but takes
		 * the later value.
		 */
		public Map <String, String> getSet() {
			Map <String, String> ret = null;
			if (children == null)
				return null;
			for (Node child : children) {
				if (child.value != null)
					if (child.debugLevel <= 0) {
						if (ret == null)
							ret = new LinkedHashMap <String, String> (); 
						ret.put(Kuitti.l(child.name), Kuitti.l(child.value));
					}
			}
			return ret;
		}

		public Node remove(String name) {
			if (children == null) return null;
			for (Node child : children) {
				if (child.name.equals(name)) {
					// Returning right after the removal ends the loop before the iterator sees the
					// changed list, which would otherwise throw ConcurrentModificationException.
					children.remove(child);
					return child;
				}
			}
			return null;
		}
	
		public String dump(String prefix) {
			String ret = "";
			// A hidden node adds no line and no indentation, but its children are still dumped,
			// each checked against its own level.
			boolean debug = debugLevel<=maxDebugLevel;
			if (children != null) { // on lapsisolmuja
				if (debug)
					ret += "\n" + l(at) + " " + prefix + "- " + l(name) + "";
				
				for (Node child : children) {
					ret += child.dump(prefix + (debug ? "    " : ""));
				}

				if (debug && elapsed >=0)
					ret += "\n" + l(at) + " " + prefix + ": " + elapsed + "ms";
				
				if (debug && e!=null)
					ret += "\n" + l(at) + " " + prefix + "! " + e;
			}
			else if (value!=null) {
				if (debug)
					ret += "\n" + l(at) + " " + prefix + "- " + l(name) + ": " + l(value) + ""; // lehtisolmu
			}
			else {
				if (debug)
					ret += "\n" + l(at) + " " + prefix + "- (" + l(name) + ")"; // yksinkertainen solmu
			}
			return ret;
		}
	}

   /**
    * Free-form map, printed after the tree when it is not null.
    */
   protected Map attributes;

   public synchronized void setAttributes(Map attributes) {
      this.attributes = attributes;
   }

   public synchronized Map getAttributes() {
      return attributes;
   }
}
