package com.sytaza.app.dms.clientimporttool;

import com.sytaza.app.dms.layers.interfaces.rmi.PropertyModule;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import solrivex.util.Log;

public class ClientImportTool {
	
	private Application app;
	private ServerSocket socket;
	
	public ClientImportTool(Application app){
		try{
			this.app = app;
			readSettings();
			initSocket();
			startListening();
		} catch (Exception e){
			System.out.println("[ClientImportTool]"+" Unable to initialize CIT");
			e.printStackTrace();
		}
	}
	
	private void readSettings() throws Exception{
		String s;
		s=readSetting("ClientImportToolPort");
		// Values that fail to parse are ignored, so the defaults in Settings stay in effect.
		if(s!=null){try{Settings.port=Integer.parseInt(s);}catch(Exception e){}}
		s=readSetting("ClientImportToolListenTimeout");
		if(s!=null){try{Settings.listenTimeout=Integer.parseInt(s);}catch(Exception e){}}
		s=readSetting("ClientImportToolDebug");
		if(s!=null){try{Settings.debug=Boolean.parseBoolean(s);}catch(Exception e){}}
		s=readSetting("ClientImportToolStylesheet");
		if(s!=null){Settings.stylesheet=s;}
	}
	
	private void initSocket() throws Exception{
		log10("Initializing socket");
		// Backlog of 1 on the loopback address only; the timeout makes accept return periodically.
		this.socket = new ServerSocket(Settings.port,1,InetAddress.getByName("127.0.0.1"));
		this.socket.setSoTimeout(Settings.listenTimeout);
		log10("Socket bound => " + socket.isBound());
	}
	
	private void startListening(){
		try{
			new Thread(){
				@Override
				public void run(){
					log10("Starting listener");
					// accept times out every listenTimeout milliseconds (500 by default), so the
					// loop rechecks app.isAlive and closes the socket soon after the application
					// stops.
					while(app.isAlive()){
						try{
							log10("calling accept...");
							Socket s=socket.accept();
							s.setKeepAlive(true);
							log10("Handling request...");
							// Each handler runs on its own thread, so the listener can accept the
							// next connection at once.
							new ClientImportHandler(s, app).start();
						} catch (SocketTimeoutException e){
							// no connection within the listen timeout; recheck liveness
						} catch (Exception e){
							e.printStackTrace() ;
						}
					}
					try{
						socket.close();
					} catch (Exception e){
						e.printStackTrace() ;
					}
				}
			}.start();
		} catch (Exception e){
			e.printStackTrace() ;
		}
	}
	
	private String readSetting(String setting){
		String s=null;
		try{
			LocalLayer5 layer = app.layer;
			final PropertyModule props=LocalLayer5.layer4.getPropertyModule();
			// Returns null when the lookup throws, which readSettings treats as keeping the
			// default.
			s=props.getClientProperty(app.session,setting);
		}catch(Exception e){
			e.printStackTrace();
		}
		return s;
	}
	
	private static void log10(String s){
		// Debug mode logs at level 0 instead of 10.
		Log.log("ClientImportTool",Settings.debug?0:10,s);
	}
	
	/**
	 * Static, so the values are shared with every handler, which reads stylesheet from here.
	 */
	protected static class Settings {
		
		static int port=9234;
		static int listenTimeout=500;
		static boolean debug=false;
		static String stylesheet=null;
	}

}
