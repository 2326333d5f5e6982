/*
 * Static helpers for JSP pages that reach the server's document layers and the servlet session
 * store. Most helpers start from getLocalLayer2, which finds the module named "Auric" among the
 * server's modules. From that module's layer 2 they go on to layer 4, the remote document module,
 * the custom table or a trigger launcher. The session helpers parse the request, take its session
 * ID and look it up in Verifier.staticVerifier.vld with get(id, false), returning null at the
 * first step that yields nothing.
 */
package com.sytaza.app.dms;

import com.sytaza.app.auric.servlet.RequestParser;
import com.sytaza.app.auric.servlet.Session;
import com.sytaza.app.auric.servlet.Verifier;
import com.sytaza.app.auric.structure_agent.RRDDAgency;
import com.sytaza.app.dms.layers.AuricModule;
import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.modules.document.BasicDocumentData;
import com.sytaza.app.framework.server.Server;
import com.sytaza.app.framework.server.SolrivexModule;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.filesystem.RRDDFolder;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.text.StringTools;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JspTools{
/**
 * Scans every module without stopping at a match, so if more than one module is named "Auric" the
 * last one found is used.
 */
public static LocalLayer2 getLocalLayer2() throws Exception{
	final Server server=Server.getInstance(null);
	final Object[] modules=server.getModules();

	AuricModule auricModule=null;
	for(int i=0;i<modules.length;i++){
		// Each entry is cast to SolrivexModule, so the server's module array must hold only that
		// type.
		String name=((SolrivexModule)modules[i]).getName();
		if(name!=null && name.equals("Auric")){
			auricModule=(AuricModule)modules[i];
		}
	}

	return auricModule.getLayer2();
}
public static Layer4 getLayer4() throws Exception{
	return getLocalLayer2().getLayer4();
}
/**
 * Builds a new parser on each call; nothing is cached between calls.
 */
public static RequestParser getRP(HttpServletRequest req,HttpServletResponse res) throws Exception{
	return new RequestParser(req,res);
}
public static Session login(HttpServletRequest req,HttpServletResponse res,RequestParser rp) throws Exception{
	// Goes through the shared verifier's ensureSession with request, response and parser, unlike
	// the lookups below, which only call get on the session store.
	return Verifier.staticVerifier.ensureSession(req,res,rp);
}
/**
 * Resolves request to session ID, then to the stored Session, then to its handle, returning null
 * when the ID is absent or unknown.
 */
public static SessionHandle getSH(HttpServletRequest req) throws Exception{
	RequestParser rp=getRP(req,null);
	String sessionID=rp.getSession();
	System.out.println("##########");
	// Logs only whether an ID was present; the ID itself is masked as ***.
	System.out.println("# sessionID: "+(sessionID==null?"null":"***"));
	if(sessionID==null)return null;
	Session session=Verifier.staticVerifier.vld.get(sessionID,false);
	System.out.println("# session: "+session);
	if(session==null)return null;
	return session.getSessionHandle();
}
public static SessionInfo getSessionInfo(HttpServletRequest req) throws Exception{
	// Convenience overload that builds its own parser from the request.
	RequestParser rp=getRP(req,null);
	return getSessionInfo(req,rp);
}
public static SessionInfo getSessionInfo(HttpServletRequest req,RequestParser rp) throws Exception{
	String sessionID=rp.getSession();
	System.out.println("##########");
	System.out.println("# sessionID: "+(sessionID==null?"null":"***"));
	// Returns null rather than throwing when the verifier or its session store has not been set
	// up.
	if(Verifier.staticVerifier==null)return null;
	if(Verifier.staticVerifier.vld==null)return null;
	if(sessionID==null)return null;
	Session session=Verifier.staticVerifier.vld.get(sessionID,false);
	if(session==null)return null;
	return session.getSessionInfo();
}
/**
 * Same lookup as getSessionInfo, but returns the Session itself instead of its info.
 */
public static Session getSession(HttpServletRequest req,RequestParser rp) throws Exception{
	String sessionID=rp.getSession();
	System.out.println("##########");
	System.out.println("# sessionID: "+(sessionID==null?"null":"***"));
	if(Verifier.staticVerifier==null)return null;
	if(Verifier.staticVerifier.vld==null)return null;
	if(sessionID==null)return null;
	return Verifier.staticVerifier.vld.get(sessionID,false);
}
public static RavaRavaDataData getFolderAsRRDD(String folder) throws Exception{
	// Wraps the folder path in a RavaFileBase and lets RRDDFolder read it into one data tree.
	RavaFileBase base=new RavaFileBase(folder);
	return RRDDFolder.read(base);
}
/**
 * Converts the data to a string
 * @param stylesheet name of stylesheet on server
 */
public static String convertToString(String stylesheet,RavaRavaDataData rrdd) throws Exception{
	ConversionSource cs=ConversionSource.getRavaDataInstance(rrdd);
	// Asks for XML_2 output rendered with the named stylesheet; the null first argument to convert
	// passes no session.
	ConversionParameters cp=new ConversionParameters(ConversionParameters.XML_2);
	cp.setStyleSheetName(stylesheet);
	LocalLayer2 layer2=getLocalLayer2();
	ConversionDestination cd=layer2.remoteDocumentModule.convert(null,cs,cp);
	// The destination's data object is turned into text with toString.
	return cd.getData().toString();
}
public static String htmlEscape(String s){
	// Replaces angle brackets with entities, so "<b>" becomes "&lt;b&gt;".
	s=StringTools.replaceAll(s,"<","&lt;");
	s=StringTools.replaceAll(s,">","&gt;");
	return s;
}
public static DocumentData getDD(int docKey) throws Exception{
	LocalLayer2 layer2=getLocalLayer2();
	BasicDocumentData.Args args=new BasicDocumentData.Args();
	// Loads the document with permission checks off, folders filled and virtual entries included,
	// then adds links in a second call; no session handle is passed to either call.
	args.ignorePermissions=true;
	args.fillFolders=true;
	args.ignoreVirtual=false;
	DocumentData dd=BasicDocumentData.getBasicDocumentData(null,layer2,docKey,args);
	BasicDocumentData.fillLinks(layer2,null,dd,null,true,true);
	return dd;
}
public static void reloadDatas(SessionHandle sh,DocumentData dd) throws Exception{
	LocalLayer2 layer2=getLocalLayer2();
	// Refills the document's data from the custom table using the caller's session handle.
	layer2.tableCustom.fillDatas(sh,dd,true,1,null,false); // level 1
}
public static RavaRavaDataData runAgent(SessionHandle sh,RavaRavaDataData rrdd) throws Exception{
	// Runs the data tree through a new RRDDAgency bound to layer 4 and returns the agency's
	// result.
	RRDDAgency agency=new RRDDAgency(getLayer4());
	return agency.execute(sh,rrdd);
}
public static DocumentData doOperation(Layer4 layer4,SessionHandle sh,DocumentData dd) throws Exception{
	// The trigger launcher works on arrays, so the single document is wrapped and only the first
	// result is returned; the event to run is taken from dd.event and old values are used.
	DocumentData[] dda=new DocumentData[]{dd};
	int event=dd.event;
	TriggerLauncher tl=new TriggerLauncher(layer4.getPluginModule(),layer4.getDocumentModule(),null);
	OperationArguments opArgs=new OperationArguments();
	opArgs.useOldValues=true;
	opArgs.event=event;
	DocumentData[] ddaRes=tl.doOperation(sh,dda,opArgs);
	return ddaRes[0];
}
}
