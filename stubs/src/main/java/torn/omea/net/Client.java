// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import torn.omea.framework.errors.OmeaException;

/**
 * Stands in for the network connection to an OMEA server and the sign-in on it. The accounts come
 * from accounts.properties next to this class. Made with the address and the account;
 * signIn() checks the account, shutdown() closes the connection for good.
 */
public class Client {
   private final String host;
   private final int port;
   private final String login;
   private final String password;
   private boolean signedIn = false;
   private boolean closed = false;

   public Client(String host, int port, String login, String password) {
      this.host = host;
      this.port = port;
      this.login = login;
      this.password = password;
   }

   /** Refuses an account the server does not hold. */
   public synchronized void signIn() throws OmeaException {
      checkNotClosed();
      Properties accounts = new Properties();
      try (InputStream in = Client.class.getResourceAsStream("accounts.properties")) {
         if (in == null)
            throw new OmeaException("The account list of " + this + " is missing");
         accounts.load(in);
      } catch (IOException ex) {
         throw new OmeaException("Cannot read the account list of " + this, ex);
      }
      if (login == null || password == null || !password.equals(accounts.getProperty(login)))
         throw new OmeaException("Unknown account or wrong password");
      signedIn = true;
   }

   /** Fails unless signed in and not shut down; the service clients call it before every use. */
   public synchronized void checkOpen() throws OmeaException {
      checkNotClosed();
      if (!signedIn)
         throw new OmeaException("Not signed in to " + this);
   }

   private void checkNotClosed() throws OmeaException {
      if (closed)
         throw new OmeaException("The connection to " + this + " is closed");
   }

   public synchronized void shutdown() {
      closed = true;
      signedIn = false;
   }

   public String toString() {
      return login + "@" + host + ":" + port;
   }
}
