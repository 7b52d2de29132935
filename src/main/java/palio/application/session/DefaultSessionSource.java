/*
 * Holds fixed connection settings (login, password, host, port and instance) and renders them as
 * text in two forms. getName gives the session name, and toString blanks null parts and leaves out
 * the default port. Every value is set in the constructor and only read afterwards.
 */
package palio.application.session;

public class DefaultSessionSource extends SessionSource
{
   private String login, password;
   private String host, instance;
   private int port;

   public DefaultSessionSource(
      String login, String password, String host, int port, String instance)
   {
      this.login = login;
      this.password = password;
      this.host = host;
      this.port = port;
      this.instance = instance;
   }

   // -------------------------------------------------------------------
   // SessionSource implementation
   // -------------------------------------------------------------------

   public String getName()
   {
      StringBuffer buffer = new StringBuffer(64);
      // The login and its '@' are left out when login is null or empty, e.g. login null, host "h",
      // port 5465, instance "i" gives "h:5465/i".
      if (login != null && login.length() > 0)
         buffer.append(login).append('@');
      buffer.append(host).append(':').append(port).append('/').append(instance);
      return buffer.toString();
   }

   public String getInstance()
   {
      return instance;
   }

   public String getHost()
   {
      return host;
   }

   public int getPort()
   {
      return port;
   }

   public String getDefaultLogin()
   {
      return login;
   }

   public String getDefaultPassword()
   {
      return password;
   }

   public String toString()
   {
      StringBuffer buffer = new StringBuffer(64);
      // Unlike getName, the '@' is always written, and a null login or host becomes an empty
      // string.
      buffer.append(empty(login)).append('@').append(empty(host)).append(':');

      // 5465 is the default port, so it is omitted from the string.
      if (port != 5465) buffer.append(port);

      // A null instance is appended by StringBuffer as the text "null".
      buffer.append('/').append(instance);

      return buffer.toString();
   }

   private static String empty(String text)
   {
      return text == null ? "" : text;
   }
}
