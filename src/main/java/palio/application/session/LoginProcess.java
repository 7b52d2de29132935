/*
 * Drives a login by showing a LoginDialog whose delegate routes the entered credentials back here.
 * It builds a Client through createConnection, lets the subclass initialize it, and keeps the
 * client only on success. With a login monitor, initialization runs under a ProcessMonitor and a
 * finalization callback handles the outcome: on failure it shuts the client down, reports any
 * error and reopens the dialog. Without a monitor, initialization runs directly and its result
 * tells the dialog whether to close. The loginAttemptStarted and loginAttemptFinished hooks
 * bracket each attempt, and runWhenDone runs only when the dialog is cancelled.
 */
package palio.application.session;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import torn.gui.customize.MessageDialogStyle;
import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Client;
import torn.omea.utils.JavaUtils;
import torn.util.process.ProcessMonitor;

/**
 * LoginProcess is responsible for performing Omea session
 * initialization and reporting any problems connected with it.
 */
public abstract class LoginProcess
{
   private final static ResourceBundle bundle = ResourceBundle.getBundle("torn/text/dialogs");

   private final Window owner;
   private final boolean openLoginDialog;
   private final boolean useLoginMonitor;
   private final Runnable runWhenDone;

   private Client connection;

   protected LoginProcess(
      Window owner, boolean openLoginDialog, boolean useLoginMonitor, Runnable runWhenDone)
   {
      this.owner = owner;
      this.openLoginDialog = openLoginDialog;
      this.useLoginMonitor = useLoginMonitor;
      this.runWhenDone = runWhenDone;
   }

   public void start()
   {
      // When openLoginDialog is false, start does nothing; getLoginDialog is still callable.
      if (openLoginDialog)
         showLoginDialog();
   }

   private void showLoginDialog()
   {
      // The dialog is shown on the event dispatch thread; from another thread invokeAndWait blocks
      // until setVisible returns, which for a modal dialog means until it is hidden.
      if (EventQueue.isDispatchThread())
         getLoginDialog().setVisible(true);
      else try {
         SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
               getLoginDialog().setVisible(true);
            }
         });
      } catch (Exception ex) {}
   }

   private void done()
   {
      if (runWhenDone != null)
         runWhenDone.run();
   }

   private boolean login(final String login, final String password)
   {
      // The monitored path only launches the attempt, so it returns true and the dialog closes at
      // once; a later failure reopens it from the finalization step.
      if (useLoginMonitor) {
         monitoredLogin(login, password);
         return true;
      } else {
         return implicitLogin(login, password);
      }
   }

   private void monitoredLogin(final String login, final String password)
   {
      // One-element arrays let the anonymous runnables below record results that the finalization
      // step reads afterwards.
      final ProcessMonitor loginMonitor[] = { null };
      final boolean success[] = { false };
      final Exception error[] = { null };
      final Client session = createConnection(login, password);

      Runnable loginProcess = new Runnable() {
         public void run() {
            try {
               initializeSession(session);
               success[0] = true;
            } catch (RuntimeException ex) {
               // If JavaUtils.isEmpty rejects the message, the exception propagates; otherwise the
               // failure is silent: success stays false and error stays null, so no message is
               // shown.
               if (!JavaUtils.isEmpty(ex.getMessage()))
                  throw ex;
            } catch (Exception ex) {
               error[0] = ex;
            }
         }
      };

      Runnable loginFinalization = new Runnable() {
         public void run() {
            // Runs when monitoring is done; only a successful client is stored, any other is shut
            // down.
            if (success[0])
               LoginProcess.this.connection = session;
            else {
               session.shutdown();
               if (error[0] != null)
                  showErrorMessage(error[0]);
            }
            loginAttemptFinished();
            // After a failure the dialog is shown again for a retry, but only if this process uses
            // the dialog at all.
            if (!success[0] && openLoginDialog)
               showLoginDialog();
         }
      };

      loginMonitor[0] = createLoginMonitor(loginProcess);
      loginMonitor[0].runWhenMonitoringDone(loginFinalization);
      loginMonitor[0].start();
      // Unlike implicitLogin, the start hook here is called only after the monitor has been
      // started.
      loginAttemptStarted();
   }

   private boolean implicitLogin(String login, String password)
   {
      // The finally block below ensures loginAttemptFinished runs on every exit, including a
      // rethrown exception.
      loginAttemptStarted();
      Client session = createConnection(login, password);
      try {
         initializeSession(session);
         connection = session;
         return true;
      } catch (RuntimeException ex) {
         if (!JavaUtils.isEmpty(ex.getMessage()))
            throw ex;
         // Silent failure: the client is shut down, and returning false keeps the dialog open with
         // only its password cleared.
         session.shutdown();
         return false;
      } catch (Exception ex) {
         session.shutdown();
         showErrorMessage(ex);
         return false;
      } finally {
         loginAttemptFinished();
      }
   }

   private LoginDialog _loginDialog;

   public LoginDialog getLoginDialog()
   {
      // Created once; the same dialog and delegate serve every retry.
      if (_loginDialog == null) {
         LoginDialog loginDialog = createLoginDialog();
         // Document-modal, so while visible it blocks input to the other windows of its owner's
         // document.
         loginDialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
         loginDialog.setDelegate(new LoginDialog.Delegate() {
            public boolean login(LoginDialog dialog, String login, String password)
            {
               return LoginProcess.this.login(login, password);
            }
            public void cancel(LoginDialog dialog)
            {
               // runWhenDone runs only when the user cancels, not after a successful login.
               dialog.dispose();
               LoginProcess.this.done();
            }
         });
         _loginDialog = loginDialog;
      }
      return _loginDialog;
   }

   protected LoginDialog createLoginDialog()
   {
      // Title and icon are read only here, when the dialog is first created, so setters called
      // after the first getLoginDialog have no effect on it.
      return new LoginDialog(owner, loginDialogTitle, loginDialogIcon);
   }

   private String loginDialogTitle = bundle.getString("loginDialog.title");
   private Image loginDialogIcon = null;

   public void setLoginDialogTitle(String text)
   {
      loginDialogTitle = text;
   }

   public String getLoginDialogTitle()
   {
      return loginDialogTitle;
   }

   public void setLoginDialogIcon(Image icon)
   {
      loginDialogIcon = icon;
   }

   protected void loginAttemptStarted()
   {
   }

   protected void loginAttemptFinished()
   {
   }

   protected abstract Client createConnection(String login, String password);

   protected abstract void initializeSession(Client session)
      throws OmeaException;

   protected void showErrorMessage(Exception ex)
   {
      // The parent is null when the dialog was never created.
      MessageDialogStyle.getGlobalInstance().showErrorMessage(_loginDialog, ex.getMessage());
   }

   protected ProcessMonitor createLoginMonitor(Runnable loginProcess)
   {
      ProcessMonitor loginMonitor = new ProcessMonitor(1000, loginProcess);
      loginMonitor.setWaitDialogTitle(bundle.getString("loginWaitDialog.title"));
      loginMonitor.setWaitDialogText(bundle.getString("loginWaitDialog.text"));
      // With no dialog yet created, the wait dialog gets no parent here.
      if (_loginDialog != null)
         loginMonitor.setWaitDialogParent(_loginDialog.getContentPane());
      return loginMonitor;
   }

   public Client getConnection()
   {
      // Null until an attempt succeeds; on the monitored path it is set only in the finalization
      // callback.
      return connection;
   }
}
