/*
 * Callbacks a session fires when it starts, finishes, connects, or loses its connection.
 */
package palio.application.session;

public interface SessionListener
{
  public void sessionStarted(CommonSession session);

  public void sessionFinished(CommonSession session);

  public void connectionEstablished(CommonSession session);

  public void connectionLost(CommonSession session, Exception refusalCause);
}
