/*
 * Wraps a remote call's arguments and result with timing data: the constructor stamps the client
 * start, getArgs and setResult bracket the server work and record how far the static DB counters
 * moved, and getResult stamps the client end. getResult then adds the call into static running
 * totals, which are printed when debug is on. Calls with funcId 800 are kept out of the totals.
 * The totals are shared by all instances and are cleared when a new call starts more than 5000 ms
 * after the last one.
 */
package com.sytaza.app.sessions;

import com.sytaza.app.framework.ascopy.Vessel;
import com.sytaza.util.RFException;

public class SessionVessel extends Vessel
{
	private SessionHandle sh;
	public int funcId;
	public static boolean debug = false;
	public static boolean debug_method = false;
    private long clientStart = System.currentTimeMillis();
	private long clientEnd;
	private long serverStart;
	private long serverEnd;
	private transient long startDBUsage;
	private transient long startDBUpdate;
	public static long serverDBUsage;
	public static long serverDBUpdate;
	private long estimatedDBUsage;
	private long estimatedDBUpdate;
	private static long estimatedTotalDBUsage;
	private static long estimatedTotalDBUpdate;

    private static float totalNet;
	private static float totalServer;
    private static long lastRun;
	private static long lastReset;
	private static long count;
	public transient boolean compressed;

    public SessionVessel(SessionHandle sh, Object[] args, int funcId)
    {
        super(args);
		if(funcId!=800)
		{
  	        // Example: lastRun 10000 and clientStart 16000 give a 6000 ms gap, so the totals
  	        // restart; a gap of exactly 5000 keeps them.
  	        if(clientStart-lastRun>5000)
			{
        		totalNet=0;
				totalServer=0;
                estimatedTotalDBUsage=0;
                estimatedTotalDBUpdate=0;
				if(debug) System.out.println("Transport statistic reset");
				lastReset=clientStart;
                count=0;
			}
			lastRun=clientStart;
		}
        this.sh=sh;
		this.funcId=funcId;
    }

    public SessionHandle getSH()
    {
        // Falls back to the first argument when no handle was given and that argument is a
        // SessionHandle; since setResult and setException clear sh, a later call can pick it up
        // again from args.
        if(this.sh==null && this.args !=null && this.args.length>0 && this.args[0] !=null && SessionHandle.class.isAssignableFrom(this.args[0].getClass()))
            this.sh=(SessionHandle) this.args[0];
        return this.sh;
    }

	public Object [] getArgs()
	{
        this.serverStart=System.currentTimeMillis();
        // Snapshots the static counters so setResult can compute how much they grew while the call
        // ran.
        this.startDBUsage = serverDBUsage;
        this.startDBUpdate = serverDBUpdate;
		return super.getArgs();
	}

		public void setResult(Object o)
        {
                super.setResult(o);
    			this.sh=null;
                this.serverEnd=System.currentTimeMillis();
                this.estimatedDBUsage = serverDBUsage - this.startDBUsage;
                this.estimatedDBUpdate = serverDBUpdate - this.startDBUpdate;
        }


		public void setException(Exception e)
		{
            super.setException(e);
			this.sh=null;
            this.serverEnd=System.currentTimeMillis();
		}

        public long getTime()  throws Exception
		{
			return System.currentTimeMillis()-this.clientStart;
		}

		public Object getResult()  throws Exception
		{
            this.clientEnd=System.currentTimeMillis();
			float server = this.serverEnd-this.serverStart;
			float client = this.clientEnd-this.clientStart;
			if(this.funcId!=800)
			{
    			totalServer+=server;
        		totalNet+=client;
		        this.lastRun=this.clientEnd;
                this.estimatedTotalDBUsage += this.estimatedDBUsage;
                this.estimatedTotalDBUpdate += this.estimatedDBUpdate;
			    // Share of net time spent on the server, e.g. 40 ms server over 200 ms total gives
			    // 20.
			    float transport = this.totalServer/this.totalNet*100;
        		long totalClient = (this.clientEnd - this.lastReset);
				if(debug) System.out.println("Transport #"+(++count)+" client+net+server:"+totalClient+"ms net+server:"+totalNet+"ms server:"+totalServer+"ms efficiency:" + transport + " db?:" + this.estimatedTotalDBUsage + "ms dbUpdate:" + this.estimatedTotalDBUpdate + "ms \tfunc#"+this.funcId+" server:"+server+"ms total:"+client+"ms db?:" + this.estimatedDBUsage + "ms dbUpdate:" + this.estimatedDBUpdate + "ms"+(debug_method?" @ "+RFException.getMethods(100,true):""));
            }
            return super.getResult();
		}
}
