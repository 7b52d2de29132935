/*
 * Follows sessions through the static WorkspaceManager: listeners write every event as text into
 * heard, and the test compares the whole sequence. Session is a minimal CommonSession that is
 * always connected and whose closeSession records the closing and fires the session-closed event.
 * Because the manager is static, the order of additions and closings in the single test decides
 * what it holds at each step.
 */
package palio.application.session;

import static org.junit.Assert.*;

import java.util.*;
import java.util.List;

import org.junit.Test;

public class SessionsTest {
   final List<String> heard = new ArrayList<>();

   class Session extends CommonSession {
      /**
       * Names take the form login@host:port/instance, here for ann with port 5465 and instance
       * prod.
       */
      Session(String login) { super(new DefaultSessionSource(login, "pw", "db.example", 5465, "prod")); }
      public boolean isConnected() { return true; }
      public void closeSession() { heard.add("closed " + getName()); fireSessionClosed(); }
   }

   SessionListener recorder = new SessionListener() {
      public void sessionStarted(CommonSession s) { heard.add("started " + s.getName()); }
      public void sessionFinished(CommonSession s) { heard.add("finished " + s.getName()); }
      public void connectionEstablished(CommonSession s) { heard.add("connected " + s.getName()); }
      public void connectionLost(CommonSession s, Exception e) { heard.add("lost " + e.getMessage()); }
   };

   WorkspaceListener<CommonSession> workspace = new WorkspaceListener<CommonSession>() {
      public void sessionAdded(CommonSession s) { heard.add("added " + s.getName()); }
      public void sessionRemoved(CommonSession s) { heard.add("removed " + s.getName()); }
      public void activeSessionChanged(CommonSession previous, CommonSession active) {
         heard.add("active " + (active == null ? null : active.getName()));
         WorkspaceManager.setActiveContext(previous);
      }
   };

   @Test
   public void sessionsAndWorkspace() {
      Session a = new Session("ann"), b = new Session("bob");
      // registerOnFirstLogin adds a to the workspace on its first opening, before the recorder
      // hears the start; the second opening only records another start.
      a.addSessionListener(WorkspaceManager.registerOnFirstLogin);
      a.addSessionListener(recorder);
      // Removes itself on the first addition, so a listener may unregister while being notified.
      WorkspaceManager.addWorkspaceListener(new WorkspaceListener<CommonSession>() { // one-shot
         public void sessionAdded(CommonSession s) { WorkspaceManager.removeWorkspaceListener(this); }
         public void sessionRemoved(CommonSession s) {}
         public void activeSessionChanged(CommonSession previous, CommonSession active) {}
      });
      WorkspaceManager.addWorkspaceListener(workspace);
      a.fireSessionOpened();
      a.fireConnectionEstablished();
      a.fireConnectionLost(new Exception("gone"));
      a.fireSessionOpened();
      assertEquals(Arrays.asList("added ann@db.example:5465/prod", "started ann@db.example:5465/prod",
         "connected ann@db.example:5465/prod", "lost gone", "started ann@db.example:5465/prod"), heard);
      // With a single session, that session is the default project.
      assertSame(a, WorkspaceManager.getDefaultProject());

      heard.clear();
      WorkspaceManager.addSession(b);
      // Two sessions leave no default project; closing a makes b the default again.
      assertNull(WorkspaceManager.getDefaultProject());
      WorkspaceManager.setActiveContext(b);
      assertSame(b, WorkspaceManager.getActiveSession());
      // Closing runs the session's closeSession, so finished and removed follow closed for a.
      WorkspaceManager.closeSession(a);
      assertSame(b, WorkspaceManager.getDefaultProject());
      a.removeSessionListener(recorder);
      // Afterwards no session, default project or active session is left; b has no recorder, so
      // its closing shows only as the active session turning null and its removal.
      assertTrue(WorkspaceManager.closeAllSessions());
      assertEquals(0, WorkspaceManager.getAvailableContextCount());
      assertNull(WorkspaceManager.getDefaultProject());
      assertNull(WorkspaceManager.getActiveSession());
      assertEquals(Arrays.asList("added bob@db.example:5465/prod", "active bob@db.example:5465/prod",
         "closed ann@db.example:5465/prod", "finished ann@db.example:5465/prod", "removed ann@db.example:5465/prod",
         "closed bob@db.example:5465/prod", "active null", "removed bob@db.example:5465/prod"), heard);
   }

   @Test
   public void sourceNames() {
      // getName leaves out the user and its @ when the login is null; toString leaves out the port
      // when it is 5465 and keeps the @ for an empty login.
      assertEquals("u@h:5465/i", new DefaultSessionSource("u", "p", "h", 5465, "i").getName());
      assertEquals("h:7000/i", new DefaultSessionSource(null, null, "h", 7000, "i").getName());
      assertEquals("u@h:/i", new DefaultSessionSource("u", "p", "h", 5465, "i").toString());
      assertEquals("@h:7000/i", new DefaultSessionSource("", null, "h", 7000, "i").toString());
   }
}
