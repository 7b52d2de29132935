/*
 * Callbacks for sessions joining or leaving the workspace and for changes of the active session.
 */
package palio.application.session;

public interface WorkspaceListener<SESSION extends CommonSession>
{
  public void sessionAdded(SESSION session);

  public void sessionRemoved(SESSION session);

  public void activeSessionChanged(SESSION previous, SESSION active);
}
