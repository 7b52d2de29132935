package palio.application.session;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import palio.application.util.CommonsLanguage;
import palio.application.util.GUICreator;

import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.form.StandardForm;
import torn.omea.utils.JavaUtils;
import torn.util.ResourceManager;

/**
 * Login dialog provides a basic user info that is required for
 * login the session or switch login (login as other user). It
 * doesn't and shouldn't do actual login. If a delegate is
 * attached the final work is left up to it. In the other case
 * the dialog serves just as a data collector.
 */
public class LoginDialog extends JDialog
{
   private final StandardForm passwordForm = new StandardForm();

   /**
    * The frame is packed before centering so that getSize() returns the real content size. The
    * dialog is centred on the screen, not on its owner.
    */
   public LoginDialog(Window owner, String title, Image icon)
   {
      super(owner, title);
      setupFrame();
      pack();
      if (icon != null)
         setIconImage(icon);

      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      setLocation((screenSize.width - getSize().width) / 2,
                  (screenSize.height - getSize().height) / 2);

      // The default close operation is DO_NOTHING_ON_CLOSE. This listener is the only path by
      // which the window close button has any effect.
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent event)
         {
            cancel();  // Technically like cancel.
         }
      });
   }

   // =========================================================================
   // Dialog gui setup
   // =========================================================================

   private static final KeyStroke ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

   private JButton okButton, cancelButton;

   private void setupFrame()
   {
      JLabel iconPanel = new JLabel(ResourceManager.getIcon("cool/key-big.png"));
      iconPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

      passwordForm.addStringField(
         "LOGIN", CommonsLanguage.getText("loginDialog.user"), 0);
      passwordForm.setFieldToolTipText(
         "LOGIN", CommonsLanguage.getText("loginDialog.userToolTip"));
      passwordForm.addStringField(
         "PASSWORD", CommonsLanguage.getText("loginDialog.password"), 1);
      passwordForm.setFieldToolTipText(
         "PASSWORD", CommonsLanguage.getText("loginDialog.passwordToolTip"));

      passwordForm.getPane().setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      passwordForm.setDefaultField("LOGIN");

      // Both actions refer to login and cancel by method name. Renaming either method requires
      // changing these strings as well.
      Action loginAction = new GenericAction((String) null, new MethodInvocation(this, "login"));
      Action cancelAction = new GenericAction((String) null, new MethodInvocation(this, "cancel"));

      okButton = GUICreator.createButton(CommonsLanguage.getText("generics.ok"));
      okButton.setToolTipText(CommonsLanguage.getText("loginDialog.okToolTip"));
      
      okButton.addActionListener(loginAction);
      cancelButton = GUICreator.createButton(CommonsLanguage.getText("generics.cancel"));
      cancelButton.setToolTipText(CommonsLanguage.getText("loginDialog.cancelToolTip"));
      
      cancelButton.addActionListener(cancelAction);
      JPanel buttonPane = GUICreator.createButtonPanel(SwingConstants.HORIZONTAL, 0, 2);
      buttonPane.add(okButton);
      buttonPane.add(cancelButton);
      buttonPane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

      JPanel contentPane = new JPanel(new BorderLayout());
      contentPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

      contentPane.add(iconPanel, BorderLayout.WEST);
      contentPane.add(passwordForm.getPane(), BorderLayout.CENTER);
      contentPane.add(buttonPane, BorderLayout.SOUTH);

      setContentPane(contentPane);
      // Binding Enter at window level lets it start login from any field, in addition to the
      // default button.
      GUIUtils.addKeyBinding(contentPane,
         loginAction, ENTER, JComponent.WHEN_IN_FOCUSED_WINDOW);

      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      getRootPane().setDefaultButton(okButton);
   }

   // =========================================================================
   // Implementation of actions
   // =========================================================================

   public void login()
   {
      // Without a delegate, OK does nothing and the dialog stays open. Only cancel closes it in
      // that case.
      if (loginDelegate == null)
         return;

      String user = (String) passwordForm.getField("LOGIN");
      String password = (String) passwordForm.getField("PASSWORD");

      // The password is cleared whatever the outcome, and the login is kept so the user can retry
      // or see it next time.
      if (loginDelegate.login(this, user, password)) {
         clear(false);   // clears just password.
         dispose();
      } else
         clear(false);

      // Note that dialog is not hidden if loginDelegate == null, or
      // loginDelegate.login returns false.
   }

   /**
    * Delegate performing the actual login and cancel handling.
    * Without it the dialog serves just as a data collector.
    */
   private Delegate loginDelegate = null;

   public void setDelegate(Delegate loginDelegate)
   {
      this.loginDelegate = loginDelegate;
   }

   public void cancel()
   {
      // When a delegate is set, it decides whether to dispose the dialog, and the fields are left
      // untouched. Without a delegate, both fields are cleared and the dialog is disposed.
      if (loginDelegate != null)
         loginDelegate.cancel(this);
      else {
         clear(true);
         dispose();
      }
   }

   /**
    * Passing true clears the login too. Passing false clears only the password.
    */
   private void clear(boolean clearAll)
   {
      if (clearAll)
         passwordForm.setField("LOGIN", "");
      passwordForm.setField("PASSWORD", "");
   }

   public void show()
   {
      // The default button is restored on every show, in case it was changed while the dialog was
      // hidden.
      getRootPane().setDefaultButton(okButton);
      // When a login is already filled in, for example through setLogin, focus goes straight to
      // the password field.
      passwordForm.focusField(JavaUtils.isEmpty((String) passwordForm.getField("LOGIN")) ?
                              "LOGIN" : "PASSWORD");
      super.show();
   }

   public void setLogin(String login)
   {
      passwordForm.setField("LOGIN", login);
   }

   public void setPassword(String password)
   {
      passwordForm.setField("PASSWORD", password);
   }

   public static interface Delegate
   {
      /**
       * Attempts to log in with the given credentials. Returns true when
       * the dialog should be closed, false when it should stay open.
       */
      boolean login(LoginDialog context, String login, String password);

      /**
       * Called when the user cancels the dialog (Cancel button or closing
       * the window).
       */
      void cancel(LoginDialog context);
   }
}
