package com.sytaza.util.gui;

import com.sytaza.util.filesystem.ZipTools;

import java.awt.Component;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * The RavaImage class is able to load URL images in a simplistic non-synchronized fashion and caches them.
 * On init all images are read from one single zip-file (all.zip) at the image base URL.
 *
 */
public class RavaImage{
	private static String imageBase;
	public static boolean debug=true; /* outputs download time when an image is missing from the cache */
	private static boolean inited=false;
	private static long totalTime=0;
	private static HashMap hash = new HashMap();
	private static HashMap hashNot = new HashMap();
	/**
	 * Runs once; later calls do nothing even if the download failed. imageBase is set first, so
	 * single files can still be fetched.
	 */
	public static void init(String imageURL){
		if(inited) return;
		inited = true;
		imageBase=imageURL;
		ZipInputStream zis = null;
		try{
			// The base is joined by plain concatenation, so it needs its trailing separator.
			URL url = new URL(imageBase+"all.zip");
			URLConnection urlc = url.openConnection();
			zis = new ZipInputStream(new BufferedInputStream(urlc.getInputStream()));
			unzip(zis);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(zis!=null) try{ zis.close(); }catch(Exception e){}
		}
	}
	private static void unzip(ZipInputStream zis) throws Exception{
		ZipEntry ze=null;
		while((ze = zis.getNextEntry()) != null){
			String filename = ze.getName();
			if(!ze.isDirectory()){
				//Use a buffer to read the entry from the zip file.
				byte buffer[]=ZipTools.getCurrentZipEntryBytes(zis,ze);
				ImageIcon  ii=new ImageIcon(buffer);
				// Keyed by the entry's path inside the zip, the same name getImageIcon(String)
				// looks up.
				hash.put(filename,ii);
			}
			zis.closeEntry();
		}
	}

	public static ImageIcon getImageIcon(String filename){
		return getImageIcon(imageBase,filename);
	}
	private static void log(String s){
		if(debug) System.out.println("[RavaImage] (cache miss - download time:"+totalTime+"ms) "+s);
	}
	/**
	 * The cache key is the file name only, not baseURL. Names containing ".image" and names that
	 * failed before give null without a request.
	 */
	private static ImageIcon getImageIcon(String baseURL, String filename){
		ImageIcon ret = (ImageIcon)hash.get(filename);
		if (ret!=null) return ret;

		if(filename==null) return null;
		if(filename.indexOf(".image")>= 0) return null;
		// Logged before the hashNot and baseURL checks, so repeated misses of a failed name are
		// logged every time.
		log("get image "+filename);

		if(hashNot.get(filename)!=null) return null;
		if(baseURL==null) return null;
		try{
			URL url = new URL(baseURL+filename);
			long time=System.currentTimeMillis();
			ret = new ImageIcon(Toolkit.getDefaultToolkit().getImage(url));
			totalTime+=System.currentTimeMillis()-time;
			hash.put(filename,ret);
			return ret;
		} catch(Exception e){
			e.printStackTrace();
			hashNot.put(filename,filename);
			return null;
		}
	}
/**
 * Return an image resource as a Image object, found through the class loader of comp.
 * Returns null if the resource does not exist.
 *
 */
	public static Image getImage(String name, Component comp){
		ClassLoader cl=comp.getClass().getClassLoader();
		  URL imageURL=null;
		  if(cl==null){
			imageURL=ClassLoader.getSystemResource(name);
		  }
		  else{
			imageURL= cl.getResource(name);
		  }
		  if(imageURL!=null)
		  return comp.getToolkit().getImage(imageURL);
		 else
		 return null;
	}
/**
 * Return an image resource as a Image object. Returns null if the resource does not exist.
 *
 */
	public static Image getImage(String name){
		// Label is a platform class, so its class loader is normally null and the lookup goes
		// through the system class loader.
		Component comp=new Label("");
		ClassLoader cl=comp.getClass().getClassLoader();
		  URL imageURL=null;
		  if(cl==null){
			imageURL=ClassLoader.getSystemResource(name);
		  }
		  else{
			imageURL= cl.getResource(name);
		  }
		  if(imageURL!=null)
		  return comp.getToolkit().getImage(imageURL);
		 else
		 return null;
	}
/**
 * Return an image label.
 */
	public static JLabel getJLabel(String name){
		Image img=getImage(name);
		return img!=null ? new JLabel(new ImageIcon(img)) : new JLabel();
	}
/**
 * Return an image button.
 */
	public static JButton getJButton(String name){
		Image img=getImage(name);
		return img!=null ? new JButton(new ImageIcon(img)) : new JButton();
	}
}
