/*
 * Holds named jobs in a RavaHashtable and runs each one at most once on the thread that calls
 * waitJob. waitJob calls P on the job's semaphore, runs doIt only if the job is neither finished
 * nor running, and calls off on it in finally. count prunes stale entries and is also called by
 * isJob. getResult always returns null.
 */
package com.sytaza.util.threads;

import com.sytaza.util.RFException;
import com.sytaza.util.RavaHashtable;

import java.util.Vector;

public class JobQueue <T>
{
  public RavaHashtable<Job> jobs;
  public String name;

  public JobQueue(String name)
  {
    this.name=name;
    this.jobs=new RavaHashtable<Job>("JobQueue");
  }

  public boolean isJob(String name)
  {
    Job job=jobs.get(name);
    // Called for its pruning side effect; the job was already looked up above.
    count();
    return job!=null;
  }

  public void addJob(String name,Job job)
  {
    jobs.put(name,job);
  }

  public T getResult(String name)
  {
    return null;
  }

  public void waitJob(String name) throws Exception
  {
    Job job=jobs.get(name);
    if(job!=null)
    {
      job.sem.P();
      if(!job.finished)
      {
        if(!job.running)
        {
          try
          {
            job.running=true;
            job.doIt();
            // endtime and finished are set only when doIt returns normally. If it throws, running
            // stays true, and the entry lasts until the one-hour pruning in count.
            job.endtime=System.currentTimeMillis();
            job.finished=true;
          }
          finally
          {
            job.sem.off();
          }
        }
        else
        {
          // Reached when the job is marked running but not finished; the error carries the queue
          // name, job name and live job count.
          throw new RFException(25004,new String[]{jobs.getName(),name,""+count()});
        }
      }
    }
  }

  /**
   * Returns the key count minus pruned entries. An entry is pruned when it is running and was
   * created over an hour ago, or finished over ten seconds ago. Five keys with one job finished 12
   * seconds ago gives 4.
   */
  private int count()
  {
    Vector keys=jobs.getKeysAsVector();
    int ret=keys.size();
    for(Object o:keys)
    {
      Job job=jobs.get(o);
      if(job!=null&&job.running&&System.currentTimeMillis()-job.time>60*60*1000)
      {
        jobs.remove(o);
        job=null;
        ret--;
      }
      else if(job!=null&&job.finished&&System.currentTimeMillis()-job.endtime>10*1000)
      {
        jobs.remove(o);
        job=null;
        ret--;
      }
    }
    return ret;
  }

  public String toString()
  {
    Vector keys=jobs.getKeysAsVector();
    String ret="JobQueue '"+name+"':";
    for(Object o:keys)
    {
      Job job=jobs.get(o);
      ret+="\n\t"+job;
    }
    return ret;
  }

  public static abstract class Job
  {
    /**
     * Creation time, not the start of doIt; count's one-hour rule measures from here.
     */
    private long time=System.currentTimeMillis();
    private long endtime;
    private boolean running=false;
    private boolean finished=false;
    private Semaphore sem=new Semaphore("JobQueue X job Y");

    public abstract Object doIt() throws Exception;

    public String toString()
    {
      return "Job running:"+running+" finished:"+finished+" start:"+(System.currentTimeMillis()-time)+"ms end:"+(System.currentTimeMillis()-endtime)+"ms sem:"+sem;
    }
  }
}
