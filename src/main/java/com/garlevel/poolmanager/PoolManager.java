/*
 * Gives pooled connections a fixed number of slots and reclaims ones held too long.
 */
package com.garlevel.poolmanager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public abstract class PoolManager implements Runnable
{
   private Vector pool;
   private int noOfConnection;
   protected int queryTimeout;
   protected int unusedConnection;

   public abstract NConnection createConn (); 
   public PoolManager (int noOfConn, int timeOut)
   {
      // `timeOut` is given in seconds and stored in milliseconds. For example, 30 becomes 30000.
      unusedConnection = noOfConn;
      noOfConnection = noOfConn;
      queryTimeout = timeOut * 1000;
      initializePool ();
   }
   protected void initializePool ()
   {
      pool = new Vector ();
      for (int i = 0; i < noOfConnection; i++)
      {
         pool.addElement( new Entry () );   
      }
      // With a zero timeout no monitor thread starts, and `wait(0)` in `getNConnection` blocks
      // until notified.
      if (queryTimeout != 0)
      {
         Thread thread = new Thread (this);
         thread.start ();
      }
   }
   /**
    * Blocks until a connection can be handed out. `authString` is recorded only so the monitor
    * logs can name the holder.
    */
   public synchronized NConnection getNConnection (String authString )
   {
      while ( true )
      {   
         int i = 0;
         for (i = 0; i < noOfConnection; i++)
         {
            Entry poolEntry = (Entry) pool.elementAt (i);
            if (poolEntry.conn != null && !poolEntry.inUse)
            {
               poolEntry.inUse = true;
               poolEntry.since = (new Date ()).getTime ();
               poolEntry.user = authString;
               return poolEntry.conn;
            }
         }
         // Empty slots exist at start and after `monitorEntries` drops an overdue connection. If
         // `createConn` returns null, the slot stays empty and the scan moves on.
         for (i = 0; i < noOfConnection; i++)
         {
            Entry poolEntry = (Entry) pool.elementAt (i);
            if (poolEntry.conn == null)
            {
               poolEntry.conn = createConn ();
               if ( poolEntry.conn != null )
               {
                  poolEntry.inUse = true;
                  poolEntry.since = (new Date ()).getTime ();
                  poolEntry.user = authString;
            	  return poolEntry.conn;
               }
            }
         }
         try
         {
            // Wakes on a notify from `freeNConnection` or `monitorEntries`, or when the timeout
            // passes, then rescans every slot. An interrupt is ignored and the loop keeps waiting.
            wait (queryTimeout);
         } 
         catch (InterruptedException ex)
         {
         }
      }
   }
   public synchronized void freeNConnection (NConnection conn)
   {
      if (conn == null)
         return;
      int i;
      for (i = 0; i < noOfConnection; i++)
      {
         Entry poolEntry = (Entry) pool.elementAt (i);
         // Slots are matched by connection id through `NConnection.equals`.
         if (poolEntry.conn != null && poolEntry.conn.equals (conn))
         {
            poolEntry.inUse = false;
            poolEntry.since = (new Date ()).getTime ();
            notify ();
            return;
         }
      }
      // A connection found in no slot, such as one `monitorEntries` already dropped for running
      // over time, is logged and closed rather than returned to the pool.
      String strErrorMessage = "Error While freeing :Entry Not Found for Id ="+conn.id+"\r\n";
      File f1;
      RandomAccessFile raf;
      try
      {
         f1 = new File("Poollog.txt");
         raf = new RandomAccessFile(f1,"rw");
         // Seeking to the current length makes every write append to the log.
         raf.seek(raf.length());
         raf.write(strErrorMessage.getBytes());
         raf.close();
      }
      catch(IOException ex1)
      {
      }
      // close connection if not in pool
      conn.close();
   }
   private long getAge (Entry poolEntry)
   {
      long age = (new Date ()).getTime () - poolEntry.since;
      return age;
   }
   public String toString()
   {
      return "Pool";
   }
   /**
    * `since` holds the millisecond time of the last checkout or release. `user` keeps the
    * `authString` of the last borrower.
    */
   public class Entry
   {
      public boolean inUse = false;
      public long since = 0;
      NConnection conn = null;
      public String user = "";
   }
   public void run ()
   {
      while (true)
      {
         try
         {
            monitorEntries ();
            // Checks twice per timeout period. For example, a 30000 ms timeout gives a check every
            // 15000 ms.
            Thread.sleep (queryTimeout / 2);
         } 
         catch (InterruptedException ex)
         {
         }
      }
   }
   public synchronized void monitorEntries ()
   {
      long maxduration = 0;
      int maxdurationentry = -1;
      int conninuse = 0;
      StringBuffer buf = new StringBuffer ();
      int i;
      for (i = 0; i < noOfConnection; i++)
      {
         Entry poolEntry = (Entry) pool.elementAt (i);
         if (poolEntry.inUse == true)
         {
            long age = getAge (poolEntry);
            conninuse++;
            // An entry held longer than the timeout is logged and its connection reference
            // dropped; for example, 31000 ms held against a 30000 ms timeout. The slot keeps
            // `inUse` true, but `getNConnection`'s second scan refills any slot whose connection
            // is null. The notify wakes one waiter to do that.
            if (age > queryTimeout)
            {
               buf.append ("Connection Status for ");
               buf.append (poolEntry.user);
               buf.append ("is:\r\n");
               buf.append ("Time Taken : ");
               buf.append (age);
               buf.append ("\r\n Busy\r\n");
            	// release the connection in pool
            	poolEntry.conn = null;
               notify();
               File f1;
               RandomAccessFile raf;
               try
               {
                  f1 = new File("Poollog.txt");
                  raf = new RandomAccessFile(f1,"rw");
                  raf.seek(raf.length());
                  raf.write(buf.toString().getBytes());
                  raf.close();
               }
               catch(IOException ex1)
               {
               }
            } 
            else if (maxduration < age)
            {
               maxduration = age;
               maxdurationentry = i;
            }
         }
      }
      String poolStatastics ="";
      // If every in-use entry was overdue, `maxdurationentry` stays -1 and the maximum line is
      // left out.
      if (conninuse > 0 && maxdurationentry != -1)
      {
         poolStatastics = "Maximum duration for which any connection was in use:";
         poolStatastics = poolStatastics + maxduration+"\r\n";
         poolStatastics = poolStatastics + "User:"+((Entry) pool.elementAt (maxdurationentry)).user+"\r\n";
      }
      
      GregorianCalendar cal = new GregorianCalendar();
      // The in-use count includes overdue entries, and the snapshot is appended on each monitor
      // pass with the current time.
      poolStatastics = poolStatastics+"Total used connection in the pool:"+conninuse+"\r\n"+cal.getTime();
      poolStatastics = poolStatastics+"\r\n***********************************************\r\n";
   
      File f1;
      RandomAccessFile raf;
      try
      {
         f1 = new File("Poolstate.log");
         raf = new RandomAccessFile(f1,"rw");
         raf.seek(raf.length());
         raf.write(poolStatastics.getBytes());
         raf.close();
      }
      catch(IOException ex1)
      {
      }
   }
   /**
    * Closes and clears every slot that still has a connection before normal finalization.
    */
   public void finalize () throws Throwable
   {
      int i;
      for (i = 0; i < noOfConnection; i++)
      {
         Entry poolEntry = (Entry) pool.elementAt (i);
         if (poolEntry.conn != null)
         {
            poolEntry.conn.close ();
            poolEntry.conn = null;
         }
         poolEntry = null;
      }
      super.finalize();
   }
}
