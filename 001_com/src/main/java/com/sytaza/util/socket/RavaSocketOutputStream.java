/*
 * OutputStream view that writes straight to the connection's socket stream while counting down the
 * size announced by sendStream. The stream registers with its RavaSocketIO when constructed, and
 * close() only unregisters it and leaves the socket open.
 */
package com.sytaza.util.socket;

import java.io.IOException;
import java.io.OutputStream;

public class RavaSocketOutputStream extends OutputStream {
	protected RavaSocketIO socket;
	protected int size;
	protected int avail;

	public RavaSocketOutputStream(RavaSocketIO socket, int size) {
		this.socket = socket;
		this.size = size;
		avail = size;
		socket.registerOutputStream(this);
	}

	private void log(String s) {
		System.out.println("[RavaSocketOutputStream] " + s);
	}

	public void write(int b) throws IOException {
		// Writes only while avail is positive; single bytes past the announced size are not sent.
		if (avail > 0) {
			socket.socket.getOutputStream().write(b);
			avail--;
		}
	}

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	/**
	 * A write longer than the remaining count throws before anything is sent, and other runtime
	 * errors are rethrown as IOException carrying their message.
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		try {
			if (len > avail) throw new IOException("File size changed during operation");
			socket.socket.getOutputStream().write(b, off, len);
			avail -= len;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	public void flush() throws IOException {
		socket.socket.getOutputStream().flush();
	}

	public void close() throws IOException {
		socket.unregisterOutputStream(this);
	}
}
