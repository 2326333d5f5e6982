/*
 * InputStream view that reads straight from the connection's socket stream but stops after a fixed
 * byte count, so a reader sees end of stream at the end of one framed payload. avail counts the
 * bytes still owed. The stream registers with its RavaSocketIO when constructed, and close() only
 * unregisters it and leaves the socket open.
 */
package com.sytaza.util.socket;

import java.io.IOException;
import java.io.InputStream;

public class RavaSocketInputStream extends InputStream {
	protected RavaSocketIO socket;
	protected InputStream istream;
	protected int size;
	protected int avail;

	public RavaSocketInputStream(RavaSocketIO socket, int size) {
		this.socket = socket;
		istream = null;
		this.size = size;
		avail = size;
		socket.registerInputStream(this);
	}

	public int read() throws IOException {
		if (istream == null) istream = socket.socket.getInputStream();
		// Once avail is used up this returns -1 without touching the socket.
		if (avail > 0) {
			int b = istream.read();
			avail--;
			return b;
		} else {
			return -1;
		}
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (istream == null) istream = socket.socket.getInputStream();
		if (avail <= 0) return -1;
		if (len > avail) len = avail;
		// The underlying read may return fewer bytes than requested, and avail drops by the count
		// that was actually read.
		len = istream.read(b, off, len);
		avail -= len;
		return len;
	}

	public long skip(long n) throws IOException {
		if (istream == null) istream = socket.socket.getInputStream();
		if (n <= 0L) return 0L;
		if (n > avail) n = avail;
		if (n > 0L) {
			n = istream.skip(n);
			avail -= n;
		}
		return n;
	}

	public int available() throws IOException {
		return avail;
	}

	public void close() throws IOException {
		socket.unregisterInputStream(this);
	}
}
