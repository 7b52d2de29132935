/*
 * Keeps a static, process-wide list of open sessions plus one active session, and notifies
 * WorkspaceListeners whenever either changes. addSession and removeSession update the list and
 * fire events; removeSession first clears the active session if it was the one removed, so
 * listeners see the active change before the removal. registerOnFirstLogin is a SessionListener
 * that adds a session to the list the first time it starts and then detaches itself. closeSession
 * and closeAllSessions close each session before unregistering it.
 */
package palio.application.session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WorkspaceManager
{
  /**
   * It removes itself before adding, so only the first sessionStarted registers the session; the
   * ArrayList accepts duplicates, so staying attached would add the same session again on each
   * start.
   */
  public static final SessionListener registerOnFirstLogin = new SessionListener()
  {
    public void sessionStarted(CommonSession project)
    {
      project.removeSessionListener(this);
      WorkspaceManager.addSession(project);
    }

    public void sessionFinished(CommonSession project)
    {
    }

    public void connectionEstablished(CommonSession project)
    {
    }

    public void connectionLost(CommonSession project, Exception cause)
    {
    }
  };

  private static CommonSession activeContext = null;

  public static CommonSession getActiveSession()
  {
    return activeContext;
  }

  /**
   * Re-entry guard: a listener that calls setActiveContext while the change event is being fired
   * is ignored, and the flag is reset in finally even if a listener throws.
   */
  private static boolean ignoreActiveContextChanges = false;

  public static void setActiveContext(CommonSession newContext)
  {
    if( ignoreActiveContextChanges )
      return;

    // Setting the session that is already active fires nothing; this also covers null replacing
    // null.
    if( activeContext == newContext )
      return;

    CommonSession oldContext = activeContext;
    activeContext = newContext;

    ignoreActiveContextChanges = true;
    try
    {
      fireActiveSessionChanged(oldContext, newContext);
    }
    finally
    {
      ignoreActiveContextChanges = false;
    }
  }

  public static int getAvailableContextCount()
  {
    return availableContexts.size();
  }

  /**
   * Kept in insertion order with duplicates allowed; getDefaultProject depends on its size and
   * closeAllSessions on its first element.
   */
  private static final ArrayList<CommonSession> availableContexts = new ArrayList(2);

  public static void addSession(CommonSession context)
  {
    availableContexts.add(context);
    fireSessionAdded(context);
  }

  public static void removeSession(CommonSession context)
  {
    availableContexts.remove(context);
    if( activeContext == context )
      setActiveContext(null);
    fireSessionRemoved(context);
  }

  /**
   * Copy-on-write, so a listener may add or remove listeners while an event is being fired without
   * disturbing the iteration in progress.
   */
  private static final List<WorkspaceListener> workspaceListeners = new CopyOnWriteArrayList();

  public static void addWorkspaceListener(WorkspaceListener l)
  {
    workspaceListeners.add(l);
  }

  public static void removeWorkspaceListener(WorkspaceListener l)
  {
    workspaceListeners.remove(l);
  }

  private static void fireSessionAdded(CommonSession context)
  {
    Iterator i = workspaceListeners.iterator();
    while( i.hasNext() )
      ((WorkspaceListener) i.next()).sessionAdded(context);
  }

  private static void fireSessionRemoved(CommonSession context)
  {
    Iterator i = workspaceListeners.iterator();
    while( i.hasNext() )
      ((WorkspaceListener) i.next()).sessionRemoved(context);
  }

  private static void fireActiveSessionChanged(CommonSession oldContext, CommonSession newContext)
  {
    Iterator i = workspaceListeners.iterator();
    while( i.hasNext() )
      ((WorkspaceListener) i.next()).activeSessionChanged(oldContext, newContext);
  }

  public static void closeSession(CommonSession session)
  {
    session.closeSession();
    removeSession(session);
  }

  public static boolean closeAllSessions()
  {
    // Always takes index 0 and loops until the list is empty, because removeSession shrinks the
    // list on each pass.
    while( !availableContexts.isEmpty() )
    {
      CommonSession project = availableContexts.get(0);
      project.closeSession();
      removeSession(project);
    }

    return true;
  }

  public static CommonSession getDefaultProject()
  {
    // Returns the only session when exactly one is open; with zero or two or more open sessions
    // the result is null.
    return availableContexts.size() == 1 ? availableContexts.get(0) : null;
  }
}
