package solrivex.util;

import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * 3-urovnova cache:
 * 
 *  pokud je top plna, stava se z ni middle, z middle bottom a nejstarsi bottom se zahodi.
 *  pokud hit je v top nebo middle, vraci se primo.
 *  pokud hit je v bottom, prepise se i do top.
 * 
 */
public class TripleCache {
	
	private MyHashMap top; // nejnovejsi uroven
	private HashMap middle;
	private HashMap bottom;
	
	int maxCapacity;

    public boolean debug = false;

    /**
     * A quarter of the maximum heap, e.g. a 1024 MB heap gives 256 MB.
     */
    private static final long CACHE_MAX_SIZE = Runtime.getRuntime().maxMemory() / 4;
    private boolean memoryLimit = false;
	
	public TripleCache(int maxCapacity, boolean memoryLimit) {
		this.maxCapacity = maxCapacity;
		this.memoryLimit = memoryLimit;
		top = new MyHashMap(maxCapacity);
		middle = new HashMap(maxCapacity);
		bottom = new HashMap(maxCapacity);
	}
	
	public void put(Object key, Object value) {
        // When top is full by count, or by estimated image bytes with memoryLimit set, the old
        // bottom is dropped and every level shifts down one.
        if (top.size() >= maxCapacity || (memoryLimit && top.getSizeInBytes() > CACHE_MAX_SIZE)) {
			bottom = middle;
			middle = top;
			top = new MyHashMap(maxCapacity);
		}
		top.put(key, value);
	}

	public Object get (Object key) {
		if (top.containsKey(key)) {
			// Top and middle hits are not promoted and age out with their level.
			return top.get(key);
		}
		else if (middle.containsKey(key)) {
			return middle.get(key);
		}
		else if (bottom.containsKey(key)) {
			Object ret = bottom.get(key);
			// May trigger a rotation. The entry stays in bottom until that level is dropped.
			this.put(key, ret); // propadl do nejvrsnejsi urovne
			return ret; 
		}
		else {
			return null;
		}
	}

    public boolean containsKey(Object key) {
        return top.containsKey(key) || middle.containsKey(key) || bottom.containsKey(key);
    }


    private class MyHashMap extends HashMap {
        private long sizeInBytes = 0;
        public MyHashMap(int size) {
            super(size);
        }

        public Object put(Object key, Object value) {
            // Values must not be null, since getClass is called on them. Only ImageIcon values
            // count toward the size.
            if (ImageIcon.class.isAssignableFrom(value.getClass())) {
                ImageIcon tmp = ((ImageIcon)value);
                // 8 bytes per pixel, e.g. 100x100 gives 80,000 bytes.
                sizeInBytes += tmp.getIconHeight() * tmp.getIconWidth() * 8; // odhad velikosti obrazku
            }
            return super.put(key, value);
        }

        public long getSizeInBytes() {
            return sizeInBytes;
        }

        public void resetSizeCounter() {
            sizeInBytes = 0;
        }

    }
}
