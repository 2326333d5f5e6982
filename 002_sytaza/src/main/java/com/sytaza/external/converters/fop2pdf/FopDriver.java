/*
 * Turns a RavaRavaDataData value into a PDF file. The data is first written as XML into a
 * temporary file, and an identity transformation then streams that file as SAX events into Apache
 * FOP, which renders to the output path. The setters must run before convert, because convert
 * takes the output path, temp directory, stylesheet name and options from fields. The temporary
 * XML is deleted whether or not rendering succeeds, and transformers are reused per thread through
 * a static cache.
 */
package com.sytaza.external.converters.fop2pdf;

import com.sytaza.app.auric.xml.RavaDataXMLGenerator;
import com.sytaza.app.auric.xml.RavaDataXMLParser;
import com.sytaza.app.converters.ExternalConverter;
import com.sytaza.app.dms.layers.interlayer.FileHandle;
import com.sytaza.util.RavaHashtable;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.filesystem.RavaFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;

/** 
 * Description:
 * This is an implementation class to drive FOP outwards
 **/

public class FopDriver implements ExternalConverter {
	
	String outputPath;
	String stylesheetPath;
	String tempPath;
	Map<String, String> optionalParam;
	/**
	 * Affects only log; convert always runs the XML generator with its own debug flag on.
	 */
	private boolean debug=true;
	
	/**
	 * Rebuilt on every convert call: from the fopconf file for PDF/A, otherwise with the current
	 * directory as its base URI.
	 */
	private FopFactory fopFactory = null;
    public static final TransformerFactory Transformerfactory = TransformerFactory.newInstance();
    
    private static RavaHashtable<Transformer> transformerCache = new RavaHashtable<Transformer>("FOP Driver Transformer cache", 600+48+48, 60);

	/**
	 * Chosen with valueOf on the upper-cased format option, so "pdfa" selects PDFA; the format
	 * strings are not consulted there.
	 */
	enum Formats {
		PDF("pdf"),
		PDFA("pdfa");
		
		private final String format;
		
		Formats(String format) {
			this.format=format;
		}
		
		public String getFormat() {
			return format;
		}
	}

	public void setOutputFilePath(String path) {
		outputPath=path;
	}

	public void setStylesheet(String path, String name) {
		// Only the name is kept; the XML generator receives it as its stylesheet.
		stylesheetPath=name;
	}

	public void setDebug(boolean dbg) {
		this.debug=dbg;
	}

	public void setTempDir(String path) {
		tempPath=path;
	}


	private void getXML(RavaRavaDataData rrdd, File file) {
		try {
			log("Getting XML from RRDD");
			FileWriter out = new FileWriter(file);
			try {
				// Any failure, including opening the writer, is rethrown unchecked, so convert
				// stops before FOP starts.
				RavaDataXMLGenerator RavaDataXMLGen = new RavaDataXMLGenerator(stylesheetPath, false, rrdd);
				RavaDataXMLGen.debug = true;
				RavaDataXMLGen.getXML(out);
				
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	public FileHandle convert(RavaRavaDataData rrdd) throws Exception {
		File xml=null;
		try{
			String targetFormat=null;
			String fopConf=null;
			if (optionalParam!=null) {
				targetFormat=optionalParam.get("format");
				fopConf=optionalParam.get("fopconf");
			}

			if (targetFormat==null) {
				targetFormat="PDF";
			}

			log ("targetFormat: "+targetFormat+" , fopconf path: "+fopConf);

			log("Creating temporary file into "+tempPath);
			xml=File.createTempFile("FopDriver_", ".xml", new File(tempPath));

			File out=new File(outputPath);
			// first get data into XML
			getXML(rrdd, xml);
	
			log("Going into action with: ");
			log("XML: "+xml+" of length: "+xml.length());
	
			// A missing output file counts as writable because FileOutputStream creates it; an
			// existing read-only file ends in an IOException.
			if (out.canWrite() || !out.exists()) {
				// streaming pdf from fop
				OutputStream outStr = new BufferedOutputStream(new FileOutputStream(out));
				
				try {
					Fop fop=null;
					
					// Any format other than pdf or pdfa, in any letter case, throws
					// IllegalArgumentException here, after the output file has been opened.
					switch (Formats.valueOf(targetFormat.toUpperCase())) {
					
						case PDFA:
							System.out.println("********* filepath: "+fopConf);
							fopFactory = FopFactory.newInstance(new File(fopConf));
							
							FOUserAgent fUserAgent = fopFactory.newFOUserAgent();
							fUserAgent.getRendererOptions().put("pdf-a-mode", "PDF/A-1b");
							
							fop = fopFactory.newFop("application/pdf", fUserAgent, outStr);
							break;
							
						case PDF:
							fopFactory = FopFactory.newInstance(new File(".").toURI());
							fop = fopFactory.newFop("application/pdf", outStr);
							break;
					}
					
		    		// Setup JAXP using identity transformer
					Transformer transformer = getTransformer();
					
					// Setup input for XSLT transformation
					Source src = new StreamSource(xml);
			
					// Resulting SAX events (the generated FO) must be piped through to FOP
					Result res = new SAXResult(fop.getDefaultHandler());
			
					// Start XSLT transformation and FOP processing
					transformer.transform(src, res);
					
				} finally {
					// Closed in finally so the stream is released even when FOP fails; a partly
					// written output file stays at outputPath.
					outStr.close();
				}
			} else {
				log ("Cannot either write to "+out.getAbsolutePath());
				throw new IOException("Cannot write to "+out.getAbsolutePath());
			}
		
			FileHandle ret = new FileHandle(out.getAbsolutePath(), 0);
			ret.getFile();
			
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (xml!=null) {
				xml.delete();
			}
		}
	}
	
	public static Transformer getTransformer() throws Exception {
		
		// one cached transformer per thread
	    String name = "FOP Factory: " + Thread.currentThread();
	  
	    Transformer transformer = null;
	    
	    if (transformerCache!=null) {
			transformer = transformerCache.get(name);
	    }
	    if (transformer == null) {
	    	transformer = Transformerfactory.newTransformer();
	    	if (transformerCache!=null) {
	    		transformerCache.put(name, transformer);
	    	}
	    } else {
	    	// reset returns a reused transformer to its original settings, so parameters or output
	    	// properties from an earlier conversion do not carry over.
	    	transformer.reset();
	    }
	    return transformer;
	}
	
	private void log(String message) {
		if (debug) {
			System.out.println("[FopDriver] "+message);
		}
	}

	public static void main(String[] args) {
		// No options are set here, so main always produces plain PDF, using java.io.tmpdir for the
		// temporary XML.
		if (args==null || args.length!=3) {
			System.out.println("[FopDriver] USAGE: FopDriver [input.xml] [converter.xsl] [output.pdf]");
		}
		else {
					
			try {
				FopDriver fd = new FopDriver();
				fd.setOutputFilePath(args[2]);
				fd.setStylesheet("", args[1]);
				fd.setTempDir(System.getProperty("java.io.tmpdir"));
				// The input XML is parsed into data, and convert then generates XML again from
				// that data before rendering.
				String xml = RavaFile.dumpToString(new File(args[0]));
				fd.convert((RavaRavaDataData)RavaDataXMLParser.getRavaData(xml, null));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setOptionalParams(Map<String, String> optionalParam) {
		this.optionalParam=optionalParam;
	}
}
