package palio.application.session;

/**
 * A source of details how to connect to the contents of the session.
 */
public abstract class SessionSource
{
/**
 * Name of the source.
 */
  public abstract String getName();
/**
 * Name of the business instance this source is related to.
 */
  public abstract String getInstance();
/**
 * A hostname of the destination server.
 * @see #getPort()
 */
  public abstract String getHost();
/**
 * A port number of the destination server.
 * @see #getHost()
 */
  public abstract int    getPort();
/**
 * A default login used after opening session described by this source.
 * @see #getDefaultPassword()
 */
  public abstract String getDefaultLogin();
/**
 * A default password used after opening session described by this source.
 * @see #getDefaultLogin()
 */
  public abstract String getDefaultPassword();
}
