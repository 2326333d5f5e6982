/*
 * Checked exception for input that ends before a full frame; it can carry how many units were
 * read, and getReadBytes returns 0 when no count was given.
 */
package com.sytaza.app.dms.odmaserver;

class EndOfStreamException extends Exception {
	private int readBytes = 0;

	public EndOfStreamException() {
		super();
	}

	public EndOfStreamException(String str) {
		super(str);
	}

	public EndOfStreamException(int readBytes) {
		super();
		this.readBytes = readBytes;
	}

	public EndOfStreamException(String str, int readBytes) {
		super(str);
		this.readBytes = readBytes;
	}

	public int getReadBytes() {
		return readBytes;
	}
}
