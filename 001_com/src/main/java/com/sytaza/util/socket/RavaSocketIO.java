/*
 * Wraps one TCP connection, opened as a client or accepted from a listening server socket, with a
 * small framing protocol: each block or stream starts with the protocol id bytes and a 4-byte
 * big-endian length. The port-only constructor holds just a ServerSocket, and waitForConnection
 * returns a separate instance that owns the accepted socket; that instance is the one that sends
 * and receives. The stream helpers return length-limited InputStream and OutputStream views that
 * use the raw socket directly and register here so that close() can close them before the sockets.
 * The debug and dump flags send trace text and byte dumps to standard output.
 */
package com.sytaza.util.socket;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Vector;

public class RavaSocketIO {
	/**
	 * Written before every size header and checked by receiveSize, so both peers must use the same
	 * value or receiveSize throws.
	 */
	protected static final String PROTOCOL_ID = "";

	protected String hostname;
	protected int port;

	protected ServerSocket server;
	protected Socket socket;
	/**
	 * Streams handed out by receiveStream and sendStream that have not been closed yet; close()
	 * works through them and then empties both lists.
	 */
	private Vector inputStreams;
	private Vector outputStreams;

	protected boolean debug = false;
	protected boolean dump = false;

	/**
	 * Client mode connects at once, so the constructor blocks until it is connected and throws if
	 * the host cannot be resolved or the connection fails.
	 */
	public RavaSocketIO(String hostname, int port) throws IOException, UnknownHostException {
		this.hostname = hostname;
		this.port = port;
		server = null;
		socket = new Socket(hostname, port);
		inputStreams = new Vector();
		outputStreams = new Vector();
	}

	/**
	 * Server mode binds a listening socket and leaves socket null, so the socket option setters
	 * below do nothing and reads or writes go through the instance from waitForConnection.
	 */
	public RavaSocketIO(int port) throws IOException {
		hostname = "localhost";
		this.port = port;
		server = new ServerSocket(port);
		socket = null;
		inputStreams = new Vector();
		outputStreams = new Vector();
	}

	/**
	 * Wraps an already accepted socket; hostname and port then describe the remote peer.
	 */
	protected RavaSocketIO(Socket socket) {
		hostname = socket.getInetAddress().getHostName();
		port = socket.getPort();
		server = null;
		this.socket = socket;
		inputStreams = new Vector();
		outputStreams = new Vector();
	}

	/**
	 * Asks the registered streams to close, drops whatever is still registered, then closes the
	 * socket and server socket. Each failure is printed and the later steps still run, and the
	 * fields are nulled so a second call does nothing more.
	 */
	public void close() {
		if (debug) debug("Closing socket");

		for (int i = 0; i < inputStreams.size(); i++) {
			RavaSocketInputStream stream = (RavaSocketInputStream)inputStreams.get(i);
			if (debug) debug("Closing input stream " + stream);
			try {
				stream.close();
			} catch (IOException e) { e.printStackTrace(); }
		}
		inputStreams.removeAllElements();

		for (int i = 0; i < outputStreams.size(); i++) {
			RavaSocketOutputStream stream = (RavaSocketOutputStream)outputStreams.get(i);
			if (debug) debug("Closing output stream " + stream);
			try {
				stream.close();
			} catch (IOException e) { e.printStackTrace(); }
		}
		outputStreams.removeAllElements();

		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) { e.printStackTrace(); }
			socket = null;
		}
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) { e.printStackTrace(); }
			server = null;
		}
	}

	public String toString() {
		if (server != null) {
			return "RavaSocketIO.Server@" + hostname + ":" + port;
		} else if (socket != null) {
			return "RavaSocketIO.Client2" + hostname + ":" + port;
		} else {
			return "RavaSocketIO.Unknown";
		}
	}

	/**
	 * Read timeout in milliseconds on the connected socket, where 0 means wait forever; on a
	 * listening-only instance the setter is ignored and the getter returns 0.
	 */
	public void setTimeout(int timeout) throws SocketException {
		if (socket != null) socket.setSoTimeout(timeout);
	}

	public int getTimeout() throws SocketException {
		return (socket != null) ? socket.getSoTimeout() : 0;
	}

	public void setKeepAlive(boolean keepalive) throws SocketException {
		if (socket != null) socket.setKeepAlive(keepalive);
	}

	public boolean getKeepAlive() throws SocketException {
		return (socket != null) ? socket.getKeepAlive() : false;
	}

	public void setNoDelay(boolean nodelay) throws SocketException {
		if (socket != null) socket.setTcpNoDelay(nodelay);
	}

	public boolean getNoDelay() throws SocketException {
		return (socket != null) ? socket.getTcpNoDelay() : false;
	}

	/**
	 * Only for a server-mode instance, since server is null otherwise. It blocks until a client
	 * connects and returns a new instance owning that connection, while this instance keeps
	 * listening and can be called again.
	 */
	public RavaSocketIO waitForConnection() throws IOException {
		return new RavaSocketIO(server.accept());
	}

	/**
	 * Writes the whole array straight to the socket stream with no buffering; a write timeout is
	 * logged with a stack trace and then rethrown.
	 */
	public void send(byte[] buf) throws IOException {
		if (dump) {
			debug("Sending " + buf.length + " bytes");
			if (dump) hexDump(buf, buf.length);
		}
		try {
			socket.getOutputStream().write(buf);
		} catch (SocketTimeoutException e) {
			System.out.println("[RavaSocketIO] " + new Date() + ": write timeout");
			e.printStackTrace(System.out);
			throw e;
		}
	}

	/**
	 * Frame header: the protocol id, then the size as 4 bytes with the most significant first. For
	 * example 300 (0x0000012C) goes out as 0, 0, 1, 44.
	 */
	public void sendSize(int size) throws IOException {
		if (dump) debug("Sending size " + size);
		send(PROTOCOL_ID.getBytes());

		byte[] buf = new byte[4];
		buf[0] = (byte)((size >> 24) & 0xff);
		buf[1] = (byte)((size >> 16) & 0xff);
		buf[2] = (byte)((size >>  8) & 0xff);
		buf[3] = (byte)((size >>  0) & 0xff);
		send(buf);
	}

	/**
	 * One framed block, a header carrying the array length followed by the bytes, which
	 * receiveBlock on the peer reads back.
	 */
	public void sendBlock(byte[] buf) throws IOException {
		if (dump) debug("Sending block of " + buf.length + " bytes");
		sendSize(buf.length);
		send(buf);
	}

	/**
	 * Makes one read call into a new len-byte array and returns the whole array; got, the count
	 * that read returned, is used only for the dump.
	 */
	public byte[] receive(int len) throws IOException {
		byte[] buf = new byte[len];
		int got = 0;
		try {
			got = socket.getInputStream().read(buf);
		} catch (SocketTimeoutException e) {
			System.out.println("[RavaSocketIO] " + new Date() + ": read timeout");
			e.printStackTrace(System.out);
			throw e;
		}
		if (dump) {
			debug("Received " + got + "/" + len + " bytes");
			if (dump) hexDump(buf, got);
		}

		return buf;
	}

	/**
	 * Reverses sendSize: it checks the protocol id, reads exactly 4 bytes and rebuilds the int.
	 * Masking with 0xff stops sign extension, so 0, 0, 1, 44 gives 300 and 255, 255, 255, 255
	 * gives -1.
	 */
	public int receiveSize() throws IOException {
		if (!expect(PROTOCOL_ID.getBytes())) {
			throw new IOException("Receive protocol ID failed");
		}

		byte[] buf = receiveFully(4);
		int size = ((buf[0] & 0xff) << 24) + ((buf[1] & 0xff) << 16) +
			((buf[2] & 0xff) << 8) + (buf[3] & 0xff);
		if (dump) debug("Received size " + size);
		return size;
	}

	/**
	 * A negative size is rejected before any allocation; a size of 0 returns an empty array
	 * without reading.
	 */
	public byte[] receiveBlock() throws IOException {
		int size = receiveSize();
		if (size < 0) {
			throw new IOException("Invalid block size " + size);
		}

		byte[] buf = receiveFully(size);
		if (dump) debug("Received block of " + size + " bytes");
		return buf;
	}

	/**
	 * Loops until exactly len bytes have arrived and throws EOFException if the peer closes first.
	 * The buffer starts at no more than 8192 bytes and doubles only when full, so a large
	 * announced size is not allocated up front; for example len 20000 grows 8192, then 16384, then
	 * 20000.
	 */
	private byte[] receiveFully(int len) throws IOException {
		InputStream in = socket.getInputStream();
		byte[] buf = new byte[Math.min(len, 8192)];
		int got = 0;
		while (got < len) {
			if (got == buf.length) {
				// Capped at len, so the last array is exactly len long and can be returned as it
				// is.
				byte[] bigger = new byte[(int)Math.min((long)len, 2L * buf.length)];
				System.arraycopy(buf, 0, bigger, 0, got);
				buf = bigger;
			}
			int n;
			try {
				n = in.read(buf, got, buf.length - got);
			} catch (SocketTimeoutException e) {
				System.out.println("[RavaSocketIO] " + new Date() + ": read timeout");
				e.printStackTrace(System.out);
				throw e;
			}
			if (n < 0) {
				throw new EOFException("Connection closed after " + got + "/" + len + " bytes");
			}
			got += n;
		}
		if (dump) {
			debug("Received " + got + "/" + len + " bytes");
			hexDump(buf, got);
		}
		return buf;
	}

	/**
	 * Reads buf.length bytes through receive and compares them in order, returning false at the
	 * first mismatch.
	 */
	public boolean expect(byte[] buf) throws IOException {
		byte[] buf2 = receive(buf.length);

		for (int i = 0; i < buf.length; i++) {
			if (buf[i] != buf2[i]) {
				if (dump) debug("Did not get the expected " + buf.length + " bytes");
				return false;
			}
		}

		if (dump) debug("Got the expected " + buf.length + " bytes");
		return true;
	}

	/**
	 * Reads a size header, then returns a stream limited to that many bytes. The caller must read
	 * or skip them all before the next header, or the leftover bytes would be taken as that
	 * header.
	 */
	public InputStream receiveStream() throws IOException {
		int size = receiveSize();
		if (dump) debug("Got InputStream size of " + size + " + bytes");
		return receiveStream(size);
	}

	/**
	 * Reads no header here; the caller supplies the size.
	 */
	public InputStream receiveStream(int size) throws IOException {
		InputStream ret = new RavaSocketInputStream(this, size);
		if (debug) debug("New InputStream of " + size + " bytes");
		return ret;
	}

	/**
	 * Sends the header at once so the peer can call receiveStream. The caller must then write
	 * exactly size bytes through the returned stream to keep the framing in step.
	 */
	public OutputStream sendStream(int size) throws IOException {
		if (debug) debug("New OutputStream of " + size + " bytes");
		sendSize(size);
		return new RavaSocketOutputStream(this, size);
	}

	protected void registerInputStream(RavaSocketInputStream stream) {
		if (debug) debug("Registering input stream " + stream);
		inputStreams.add(stream);
	}

	protected void unregisterInputStream(RavaSocketInputStream stream) {
		if (debug) debug("Unregistering input stream " + stream);
		inputStreams.remove(stream);
	}

	protected void registerOutputStream(RavaSocketOutputStream stream) {
		if (debug) debug("Registering output stream " + stream);
		outputStreams.add(stream);
	}

	protected void unregisterOutputStream(RavaSocketOutputStream stream) {
		if (debug) debug("Unegistering output stream " + stream);
		outputStreams.remove(stream);
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setDump(boolean dump) {
		this.dump = dump;
	}

	/**
	 * Prefixes messages with toString(), so log lines show the mode and host:port.
	 */
	private void debug(String message) {
		System.out.println("[" + this + "] " + message);
	}

	/**
	 * Prints rows of up to 16 bytes: the offset, the signed decimal byte values, then the same
	 * bytes cast to chars.
	 */
	private void hexDump(byte[] bytes, int len) {
		for (int i = 0; i < len; i += 16) {
			StringBuffer buf = new StringBuffer();
			buf.append(i + ": ");
			for (int j = 0; j < 16 && (i + j) < len; j++) {
				buf.append(bytes[i + j] + " ");
			}
			for (int j = 0; j < 16 && (i + j) < len; j++) {
				buf.append((char)bytes[i + j]);
			}
			System.out.println(buf);
		}
	}
}
