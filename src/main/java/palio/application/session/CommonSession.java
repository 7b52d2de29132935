/*
 * Base for a session tied to a SessionSource, which supplies the session's name, while subclasses
 * decide how connection state is reported and how the session is closed. It keeps a list of
 * SessionListener objects and offers protected fire methods that subclasses call to notify each
 * listener, in the order added, of session start and finish and of connection gain and loss. The
 * list is copy-on-write, so a listener can be added or removed while an event is being delivered
 * without disturbing that loop.
 */
package palio.application.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CommonSession
{
   protected SessionSource source;

   // =========================================================================
   // Constructor
   // =========================================================================

   protected CommonSession(SessionSource source)
   {
      this.source = source;
   }


   // =========================================================================
   // Basic properties of the session
   // =========================================================================

   public SessionSource getSource()
   {
      return source;
   }

   public void setSource(SessionSource source)
   {
      this.source = source;
   }

   public String getName()
   {
      // Delegates to the source, so a null source makes this throw NullPointerException.
      return source.getName();
   }

   public abstract boolean isConnected();
   public abstract void closeSession();


   // =========================================================================
   // Session Listener support
   // =========================================================================

   private List<SessionListener> listeners =
      new CopyOnWriteArrayList<SessionListener>();

   protected void fireSessionOpened()
   {
      for (SessionListener listener: listeners)
         listener.sessionStarted(this);
   }

   protected void fireSessionClosed()
   {
      for (SessionListener listener: listeners)
         listener.sessionFinished(this);
   }

   protected void fireConnectionEstablished()
   {
      for (SessionListener listener: listeners)
         listener.connectionEstablished(this);
   }

   protected void fireConnectionLost(Exception cause)
   {
      for (SessionListener listener: listeners)
         listener.connectionLost(this, cause);
   }

   public void addSessionListener(SessionListener listener)
   {
      // Duplicates are not rejected, so a listener added twice is notified twice per event; remove
      // drops only one occurrence.
      listeners.add(listener);
   }

   public void removeSessionListener(SessionListener listener)
   {
      listeners.remove(listener);
   }
}
