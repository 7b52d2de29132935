/*
 * Runs LoginProcess against a local server while driving the login dialog as a user would: typing,
 * pressing OK or Cancel and dismissing error messages. Each process runs on its own thread and the
 * test waits for windows to appear instead of blocking on them; the process subclass records every
 * Client it opens and can delay session setup so that the wait dialog stays up long enough to be
 * seen. A further test drives LoginDialog on its own through a delegate. waitFor and showing are
 * static so other tests can poll with them too.
 */
package palio.application.session;

import static org.junit.Assert.*;
import static palio.application.ListSelector.find;

import java.awt.*;
import java.awt.event.WindowEvent;
import java.util.*;
import java.util.List;

import javax.swing.*;

import org.junit.Test;

import palio.application.StandInServer;
import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Client;

public class LoginTest {
   /**
    * Every connection the process opened, in order, including those for rejected passwords.
    */
   final List<Client> clients = new ArrayList<>();
   final OmeaEnvironment env = new OmeaEnvironment(StandInServer.metadata(), "t6-login", new StandInServer.Session());
   /**
    * Written by the process thread and read by polling code, hence volatile; done is set by the
    * runnable given to the process, and slow delays session setup by 1.3 s.
    */
   volatile boolean done, slow;

   /**
    * The boolean is the process's monitored flag; the two overrides point the connection and
    * session setup at the local server and env.
    */
   LoginProcess process(boolean monitored) {
      return new LoginProcess(null, true, monitored, () -> done = true) {
         protected Client createConnection(String login, String password) {
            Client c = new Client("localhost", 5465, login, password);
            clients.add(c);
            return c;
         }
         protected void initializeSession(Client client) throws OmeaException {
            // The delay before sign-in keeps the wait dialog showing long enough to be found.
            if (slow) try { Thread.sleep(1300); } catch (InterruptedException e) {}
            client.signIn();
            env.connect(client);
         }
      };
   }

   /**
    * Polls up to 200 times, 25 ms apart (about five seconds), returning the first value that is
    * neither null nor Boolean.FALSE; a boolean condition therefore returns TRUE once met, and a
    * time-out raises AssertionError.
    */
   public static <T> T waitFor(java.util.function.Supplier<T> found) throws Exception {
      for (int i = 0; i < 200; i++) {
         T t = found.get();
         if (t != null && !Boolean.FALSE.equals(t)) return t;
         Thread.sleep(25);
      }
      throw new AssertionError("not seen in time");
   }

   /**
    * Returns the first showing window of the type, waiting until one appears.
    */
   static Window showing(Class<?> type) throws Exception {
      return waitFor(() -> Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing())
         .findFirst().orElse(null));
   }

   /** Types the account into the showing login dialog and presses OK (on the event thread). */
   static LoginDialog submit(String login, String password) throws Exception {
      LoginDialog d = (LoginDialog) showing(LoginDialog.class);
      // invokeLater rather than invokeAndWait leaves the caller free to answer an error message
      // the click may bring up.
      SwingUtilities.invokeLater(() -> {
         find(d, JTextField.class, null).setText(login);
         find(d, JPasswordField.class, null).setText(password);
         find(d, JButton.class, "OK").doClick();
      });
      return d;
   }

   /** Closes the showing error message and returns its text. */
   static String answerError() throws Exception {
      // Finds a JOptionPane in any showing window; setting its value closes it, and the message is
      // read right away.
      JOptionPane pane = waitFor(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
         .map(w -> find(w, JOptionPane.class, null)).filter(Objects::nonNull).findFirst().orElse(null));
      SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
      return String.valueOf(pane.getMessage());
   }

   Thread start(LoginProcess p) {
      // start runs on its own thread so this thread stays free to drive the dialog while the login
      // is in progress.
      Thread t = new Thread(p::start);
      t.start();
      return t;
   }

   @Test(timeout = 20000)
   public void implicitLoginKeepsDialogOnFailureThenSignsIn() throws Exception {
      LoginProcess p = process(false);
      Thread t = start(p);
      // A wrong password shows an error and keeps the dialog with the login kept and the password
      // cleared; the rejected client is closed and no connection is kept.
      LoginDialog d = submit("demo", "wrong");
      assertEquals("Unknown account or wrong password", answerError());
      waitFor(() -> clients.size() == 1 && find(d, JPasswordField.class, null).getPassword().length == 0);
      assertTrue(d.isShowing());
      assertEquals("demo", find(d, JTextField.class, null).getText());
      assertNull(p.getConnection());
      try { clients.get(0).checkOpen(); fail(); } catch (OmeaException e) { assertTrue(e.getMessage().contains("closed")); }
      // The right password ends the process with the second client as its connection; done stays
      // false after a successful login.
      submit("demo", "demo");
      t.join(5000);
      assertFalse(t.isAlive() || d.isShowing());
      assertSame(clients.get(1), p.getConnection());
      assertTrue(env.isConnected());
      assertFalse(done);
   }

   @Test(timeout = 20000)
   public void monitoredLoginReopensDialogAfterFailureAndCancelRunsDone() throws Exception {
      LoginProcess p = process(true);
      // In monitored mode the slow session setup is covered by a wait dialog, and after a failure
      // the same login dialog comes back.
      slow = true;
      Thread t = start(p);
      LoginDialog d = submit("demo", "wrong");
      assertEquals("Please wait", ((Dialog) showing(torn.stdframe.WaitDialog.class)).getTitle());
      assertEquals("Unknown account or wrong password", answerError());
      assertSame(d, showing(LoginDialog.class));
      assertNull(p.getConnection());
      assertFalse(done);
      // Cancel ends the process with no connection and runs the done runnable.
      SwingUtilities.invokeLater(() -> find(d, JButton.class, "Cancel").doClick());
      waitFor(() -> done && !d.isShowing());
      assertNull(p.getConnection());
      t.join(5000);
   }

   @Test(timeout = 20000)
   public void dialogHandsAccountToDelegate() throws Exception {
      List<String> calls = new ArrayList<>();
      boolean[] accept = { false };
      // Driven without a LoginProcess; the delegate logs each call and accepts only while
      // accept[0] is set.
      LoginDialog d = new LoginDialog(null, "Log in", null);
      d.setDelegate(new LoginDialog.Delegate() {
         public boolean login(LoginDialog c, String login, String password) {
            calls.add(login + "/" + password);
            return accept[0];
         }
         public void cancel(LoginDialog c) { calls.add("cancel"); }
      });
      JTextField login = find(d, JTextField.class, null);
      JPasswordField password = find(d, JPasswordField.class, null);
      SwingUtilities.invokeAndWait(() -> { d.setLogin("demo"); d.setVisible(true); });
      // With a preset login, focus lands on the password field.
      waitFor(() -> d.getMostRecentFocusOwner() == password);
      SwingUtilities.invokeAndWait(() -> {
         // A refused login keeps the dialog and clears the password; closing the window reports
         // cancel; an accepted login hides the dialog and clears the password but keeps the login.
         password.setText("x");
         d.login();
         assertTrue(d.isShowing());
         assertEquals("", new String(password.getPassword()));
         d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
         accept[0] = true;
         password.setText("y");
         d.login();
      });
      assertEquals(Arrays.asList("demo/x", "cancel", "demo/y"), calls);
      assertFalse(d.isShowing());
      assertEquals("demo|", login.getText() + "|" + new String(password.getPassword()));
      SwingUtilities.invokeAndWait(() -> {
         // With no delegate, login leaves the dialog open, and after the window is closed both
         // fields are empty.
         d.setDelegate(null);
         d.setPassword("z");
         d.setVisible(true);
         d.login();
         assertTrue(d.isShowing());
         d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
      });
      assertFalse(d.isShowing());
      assertEquals("|", login.getText() + "|" + new String(password.getPassword()));
   }
}
