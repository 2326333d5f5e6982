/*
 * SSL socket factory that builds a TLS context whose only trust manager is the inner
 * HttpsTrustManager. It passes each createSocket and cipher-suite call to the resulting factory,
 * printing the host, port and new socket when debug or trace is set. HttpsTrustManager delegates
 * to the platform's default X509 trust manager. When a server chain is rejected, it first checks
 * each certificate's dates, so a date error is reported ahead of the trust error.
 */
package com.sytaza.app.dms.layers.clientproxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsSocketFactory extends SSLSocketFactory {

private SSLSocketFactory socketFactory;
private boolean debug = false;
private boolean trace = false;
private boolean no_check = false;

public HttpsSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
	// The no-argument constructor asks for certificate checking.
	this( true );
}
public HttpsSocketFactory( boolean check_cert ) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
	no_check = !check_cert;
	SSLContext context = SSLContext.getInstance("TLS");
	// Passing null for the key managers and the random source leaves both to the JSSE defaults;
	// only the trust decision is replaced.
	context.init(null, new TrustManager[] {new HttpsTrustManager()}, null);
	// The wrapped factory is fixed here, and every createSocket and cipher-suite method below
	// depends on it being set.
	socketFactory = context.getSocketFactory();
}
public Socket createSocket() throws IOException, UnknownHostException {
	if( debug || trace )
		System.out.println("[HttpsSocketFactory] createSocket");
	Socket s = socketFactory.createSocket();
	if( debug || trace )
		System.out.println("[HttpsSocketFactory] createSocket socket="+s);
	return s;
}
public Socket createSocket(InetAddress host, int port) throws IOException, UnknownHostException {
	if( debug || trace )
		System.out.println("[HttpsSocketFactory] createSocket host="+host+", port="+port);
	Socket s = socketFactory.createSocket(host, port);
	if( debug || trace )
		System.out.println("[HttpsSocketFactory] createSocket socket="+s);
	return s;
}
public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
	if( debug || trace )
		System.out.println("[HttpsSocketFactory] createSocket host="+host+", port="+port);
	Socket s = socketFactory.createSocket(host, port, localAddress, localPort);
	if( debug || trace )
		System.out.println("[HttpsSocketFactory] createSocket socket="+s);
	return s;
}
public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
	if( debug || trace )
		System.out.println("[HttpsSocketFactory] createSocket host="+host+", port="+port);
	Socket s = socketFactory.createSocket(host, port);
	if( debug || trace )
		System.out.println("[HttpsSocketFactory] createSocket socket="+s);
	return s;
}
public Socket createSocket(String host, int port, InetAddress localHost, int localPort ) throws IOException, UnknownHostException {
	if( debug || trace )
		System.out.println("[HttpsSocketFactory] createSocket host="+host+", port="+port);
	Socket s = socketFactory.createSocket(host, port, localHost, localPort);
	if( debug || trace )
		System.out.println("[HttpsSocketFactory] createSocket socket="+s);
	return s;
}
/**
 * This overload layers TLS over an already connected socket; with autoClose true, closing the SSL
 * socket also closes the underlying one.
 */
public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
	if( debug || trace )
		System.out.println("[HttpsSocketFactory] createSocket host="+host+", port="+port);
	Socket s = socketFactory.createSocket(socket, host, port, autoClose);
	if( debug || trace )
		System.out.println("[HttpsSocketFactory] createSocket socket="+s);
	return s;
}
public String[] getDefaultCipherSuites() {
	return socketFactory.getDefaultCipherSuites();
}
public String[] getSupportedCipherSuites() {
	return socketFactory.getSupportedCipherSuites();
}
	
public class HttpsTrustManager implements X509TrustManager {
	private X509TrustManager trustManager;
	/**
	 * An inner rather than static class: it is created in the factory's constructor through its
	 * enclosing instance, which lets checkServerTrusted read the outer debug field.
	 */
	public HttpsTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance("SunX509");
		// Initialising with a null KeyStore makes the factory use the platform's default trust
		// store.
		factory.init( (KeyStore)null );
		// Only the first trust manager is kept; if it is not an X509TrustManager, the cast throws
		// ClassCastException during construction.
		trustManager = (X509TrustManager)factory.getTrustManagers()[0]; 
	}
	/**
	 * Client chains get no extra handling and are checked only by the default trust manager.
	 */
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		trustManager.checkClientTrusted( chain, authType );
	}
	public void checkServerTrusted(X509Certificate chain[], String authType) throws CertificateException {
		if( debug ) {
			if( chain != null && chain.length > 0 ) {
				System.out.println("[HttpsSocketFactory] checkServerCertificate " + authType);		
				System.out.println("-------------------------------------------------------------------------------");
				for( int x=0; (chain != null) && (x<chain.length); x++ ) {
					System.out.println(chain[x]);
					System.out.println("-------------------------------------------------------------------------------");
				}
			}
		}
		try {
			trustManager.checkServerTrusted( chain, authType );
		} catch( CertificateException e ) {
			// checkValidity throws CertificateExpiredException or CertificateNotYetValidException,
			// both subclasses of CertificateException. Example: a chain with an expired leaf from
			// an unknown issuer fails the trust check, then the leaf's checkValidity throws, and
			// that expiry error is printed and thrown in place of the original.
			try {
				for( int x=0; (chain != null) && (x<chain.length); x++ )
					chain[x].checkValidity();
			} catch( CertificateException e2 ) {
				// This print runs whether or not debug is set, unlike the stack trace below it.
				System.out.println(e2);
				if( debug )
					e2.printStackTrace();
				throw e2;
			}
			// an untrusted chain is rejected even when its dates are valid
			throw e;
		}
	}
	public X509Certificate[] getAcceptedIssuers() {
		return trustManager.getAcceptedIssuers();
	}
}

}
