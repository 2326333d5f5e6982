package solrivex.util.agency;

import java.util.Vector;

import solrivex.util.Randomizer;

/**
 * Zaklad agenta, ktery vykonava praci a hlasi svuj prubeh.
 */

public abstract class Agent {
	private Vector log = new Vector();
	private double progress;
	public Agent parentAgent;
	protected Result res;
	/**
	 * Generated once per agent.
	 */
	private String privateKey = Randomizer.generateKey();
	protected boolean agentAlive = true;
	private String name;
	private long millis;
	private int millisDelta;
	protected Exception e;
	private String shortInfo, longInfo;
	
	
	abstract public Result beginJob2(Args args) throws Exception;

	/**
	 * Spusti praci agenta; pri chybe (krome AgentException) se agent oznaci za mrtveho.
	 */
	final public Result beginJob(Args args) throws Exception {
		// Set only here, so continueJob keeps measuring from the first beginJob.
		millis = System.currentTimeMillis();
		// Throws before any work if this agent or an ancestor is dead.
		live();
		try {
			return beginJob2(args);
		}
		catch(AgentException e) {
			throw e;
		}
		catch(Exception e) {
			// Other failures kill the agent. Storing the exception also ends waitFinish.
			agentAlive = false;
			this.e = e;
			e.printStackTrace();
			throw e;
		}
	}
	
	public abstract Result continueJob2(Args args) throws Exception;

	final public Result continueJob(Args args) throws Exception {
		live();
		try {
			return continueJob2(args);
		}
		catch(AgentException e) {
			throw e;
		}
		catch(Exception e) {
			agentAlive = false;
			this.e = e;
			e.printStackTrace();
			throw e;
		}
	}
	
	
	public abstract void stopJob2() throws Exception;
	
	final public void stopJob() throws Exception {
		// Cleared first, so the agent counts as stopped even if stopJob2 throws.
		agentAlive = false;
		stopJob2();
	}
	

	
	
	
	/**
	 * Vyhodi AgentException, pokud tento agent nebo nektery z rodicu uz nezije.
	 */
	protected void live() throws AgentException {
		// The thrown exception names the first dead agent found, checking from the root down.
		if (parentAgent != null)
			parentAgent.live();	
		if (!agentAlive)
			throw new AgentException(this, false);
	}
	
	public boolean isAlive() {
		return agentAlive;
	}
	
	
	public long getStartTime() {
		return millis;
	}
	
	public int getMillis() {
		if (agentAlive) return (int)(System.currentTimeMillis()-millis);
		// Frozen at the first call after death. If it computes 0, it is recomputed on each call.
		if (millisDelta == 0) millisDelta = (int) (System.currentTimeMillis()-millis);
		return millisDelta;
	}
	
	public Exception getException() {
		return e;
	}
	
	public String getName() {
		return name == null ? ""+this : name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getProgressPercent() {
		// Progress 0..1 becomes a percentage, e.g. 0.375 gives 37.
		return (int)(100d*progress);
	}
	
	public void setProgressShortInfo(String s) {
		// Info is set on this agent and on every ancestor.
		if (parentAgent != null) parentAgent.setProgressShortInfo(s);
		shortInfo = s;
	}
	
	public void setProgressLongInfo(String s) {
		if (parentAgent != null) parentAgent.setProgressLongInfo(s);
		longInfo = s;
	}
	
	public String getProgressShortInfo() {
		return shortInfo;
	}
	
	public String getProgressLongInfo() {
		return longInfo;
	}
	
	final public Vector getProgressDebugInfo() {
		return log;
	}
	
	final public void log(String s) {
			// Stored on this agent and forwarded to the parent.
			log.add(s);
			if (parentAgent != null)
				parentAgent.log(s);
	}
	
	/**
	 * Nastavi progress jako podil current/max promitnuty do intervalu offset1..offset2.
	 * Ma-li agent rodice, progress se predava jemu.
	 */
	final public void setProgress(double current, double max, double offset1, double offset2) {
		// Child agents pass the call up, so only the root's progress changes.
		if (parentAgent != null)
			parentAgent.setProgress(current, max, offset1, offset2);
		else {
			// Clamped to offset1..offset2, e.g. current 30, max 60 and offsets 0.2..0.6 give 0.4.
			if (current <= 0) progress = offset1;
			else if (current >= max) progress = offset2;
			else progress = current/max * (offset2 - offset1) + offset1;
		}
	}
	
	public Result getResult() {
		return res;
	}
	
	public String getKey() {
		return privateKey;
	}
	
	
	/**
	 * Blokuje, dokud agent nema vysledek nebo vyjimku.
	 */
	public void waitFinish() {
		try {
			// Polls once a second until a result or exception is set, or this agent or an ancestor
			// is dead. An interrupt ends the wait silently.
			while (res == null && this.e == null) {
				live();
				log("wait agent...");
				Thread.sleep(1000);
			}
		}
		catch(Exception e) {}
	}
	
	
	public interface Result {}
	public interface Args {}
	
}
