/*
 * Gives each connection a sequential id from a static counter, starting at 1. Equality and hash
 * code use only that id, and `finalize` calls the subclass's `close`.
 */
package com.garlevel.poolmanager;

public abstract class NConnection
{
   private static int count = 0;
   public int id = 0;
   public NConnection ()
   {
      id = ++count;
   }
   public boolean equals (NConnection nconn)
   {
      if (nconn == null )
      {
         return false;
      }
      if (id == nconn.id)
         return true;
      else
         return false;
   }
   public int hashCode ()
   {
      return id;
   }
   public abstract void close ();

   public void finalize () throws Throwable
   {
      close();
      super.finalize();
   }
}
