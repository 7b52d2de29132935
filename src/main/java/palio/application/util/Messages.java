package palio.application.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import palio.application.gui.SharedBorders;
import palio.application.log.CommonsLogger;

import torn.debug.BugReport;
import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.util.CollectionUtils;
import torn.util.ResourceManager;
import torn.util.TextUtils;

/**
 *  Useful for displaying info messages and option dialogs,
 *  and for logging errors.
 * 
 *  @see #showOptionDialog(Component, String, int)
 */
public class Messages
{
	/** Dialog texts. */
	private static final ResourceBundle tornBundle = ResourceBundle.getBundle("torn/text/dialogs");

	/** Information dialog icon. */
	private static final ImageIcon iconInformation = ResourceManager.getIcon("cool/information-big.png");

	/** Question dialog icon. */
	private static final ImageIcon iconQuestion = ResourceManager.getIcon("cool/question-big.png");

	/** Warning dialog icon. */
	private static final ImageIcon iconWarning = ResourceManager.getIcon("small/error.png");

	/** Button title, simple OK configuration. */
	private static final String OK = tornBundle.getString("ok");

	/** Button title, OK-CANCEL configuration. */
	private static final String CANCEL = tornBundle.getString("cancel");

	/** Button title, simple YES-NO configuration. */
	private static final String YES = tornBundle.getString("yes");

	/** Button title, simple YES-NO configuration. */
	private static final String NO = tornBundle.getString("no");

	
	
	/** Button titles, simple OK configuration. */
	private static final Object[] ok = { OK };

	/** Button titles, YES-NO configuration. */
	private static final Object[] yesNo = { YES, NO };

	/** Button titles, YES-NO-CANCEL configuration. */
	private static final Object[] yesNoCancel = { YES, NO, CANCEL };
	
	/** Button titles, OK-CANCEL configuration. */
	private static final Object[] okCancel = { OK, CANCEL };
	
	

	/**
	 *  Logs an error with the generic "error-message" text.
	 * 
	 *  @see #showErrorMessage(String, Throwable)
	 */
	public static void showErrorMessage(Throwable ex)
	{
		showErrorMessage("error-message", ex); //NLS
	}

	/**
	 *  Logs an error message.
	 * 
	 *  @see #showErrorMessage(String, Throwable)
	 */
	public static void showErrorMessage(String errorMessage)
	{
		showErrorMessage(errorMessage, null);
	}

	
	/**
	 *  Logs information about an error at <code>SEVERE</code> level,
	 *  along with <code>ex</code> if it is specified.
	 * 
	 *  @param	ex	the optional exception to log
	 *  @param	errorMessage	the message to log
	 *  @see	CommonsLogger#getLogger(String)
	 */
	public static void showErrorMessage(String errorMessage, Throwable ex)
	{
		// Nothing is displayed despite the name; the message only goes to the "palio.application"
		// logger.
		CommonsLogger.getLogger("palio.application").log(Level.SEVERE, errorMessage, ex); //NLS
	}

	
	/**
	 *  Creates a runnable that invokes 
	 *  {@link #showErrorMessage(String, Throwable)}
	 *  when run.
	 */
	public static Runnable runnable_showErrorMessage(final String errorMessage, 
			final Throwable ex)
	{
		return new Runnable()
		{
			public void run()
			{
				showErrorMessage(errorMessage, ex);
			}
		};
	}

	
	/**
	 *  Creates a runnable that invokes 
	 *  {@link #showErrorMessage(Throwable)}
	 *  when run.
	 */
	public static Runnable runnable_showErrorMessage(final Throwable ex)
	{
		return new Runnable()
		{
			public void run()
			{
				showErrorMessage(ex);
			}
		};
	}
	
	
	private static void printStackTrace(Throwable ex)
	{
		if (ex != null) {
			BugReport.getSourceCause(ex).printStackTrace();
		}
	}
	
	

	/** Displays information with "Information" title. */
	public static void showInfoMessage(Component parent, String infoMessage)
	{
		showMessageDialog(parent, infoMessage, tornBundle.getString("information"), iconInformation,
				ok, 0, null);
	}

	

	/**
	 *  Displays warning with "Warning" title and error icon set. 
	 */
	public static void showWarningMessage(Component parent, String warningMessage)
	{
		showMessageDialog(parent, warningMessage, tornBundle.getString("warning"), iconWarning, ok,
				0, null);
	}

	

	/**
	 *  Shows input dialog with question icon set. Prompts the user
	 *  with one out of possible options initially selected.
	 * 
	 *  @param options	the set of possible options the user can choose
	 *  		between.
	 *  @param initialValue	the initial value or <code>null</code> if
	 *  		none initial value is available 
	 *  @return	the user's selection or <code>null</code> in case the
	 *  		user cancelled the dialog. 
	 */
	public static Object showInputDialog(Component parent, String text, String title,
			Object[] options, Object initialValue)
	{
		int option = showMessageDialog(parent, text, title, iconQuestion, options,
				CollectionUtils.indexOf(options, initialValue), null);
		// -1 means Escape; any other value is an index into options.
		if (option == -1) {
			return null;
		}
		return options[option];
	}
	
	
	/** Accepts <code>YES_NO_OPTION</code>, <code>YES_NO_CANCEL_OPTION</code>,
	 *  or <code>OK_CANCEL_OPTION</code>. */
	public static Object[] getOptions(int optionType)
	{
		// The returned arrays are shared by every dialog and must not be modified by callers.
		switch (optionType) {
			case JOptionPane.YES_NO_OPTION :
				return yesNo;
			case JOptionPane.YES_NO_CANCEL_OPTION :
				return yesNoCancel;
			case JOptionPane.OK_CANCEL_OPTION :
				return okCancel;
			default :
				throw new IllegalArgumentException();
		}
	}

	
	
	/**
	 *  Displays a dialog with options that may be either
	 *  {@link JOptionPane#YES_NO_OPTION},
	 *  {@link JOptionPane#YES_NO_CANCEL_OPTION},
	 *  or {@link JOptionPane#OK_CANCEL_OPTION}.
	 *  Has "Warning" dialog title set.
	 * 
	 *  @return	the index of the chosen option; in case the user
	 *  		cancels dialog, the index of the cancel option, or
	 *  		{@link JOptionPane#CANCEL_OPTION} if there is none
	 */
	public static int showOptionDialog(Component parent, String text, int optionType)
	{
		return showOptionDialog(parent, text, tornBundle.getString("warning"), getOptions(optionType)); //NLS
	}

	
	
	/**
	 *  Shows confirmation dialog with "Warning" title.
	 * 
	 *  @param optionType	either of {@link JOptionPane#YES_NO_OPTION}
	 *  		or {@link JOptionPane#YES_NO_CANCEL_OPTION} or
	 *  		{@link JOptionPane#OK_CANCEL_OPTION}
	 *  @param defaultOption	the option that is displayed as default
	 * 
	 *  @return	the actual option choosen
	 *  @throws IllegalArgumentException
	 *  		in case <code>optionType</code> is not any of 
	 *  		{@link JOptionPane#YES_NO_OPTION}, 
	 *  		{@link JOptionPane#OK_CANCEL_OPTION},
	 *  		{@link JOptionPane#YES_NO_CANCEL_OPTION}
	 */
	public static int showOptionDialog(Component parent, String text, int optionType,
			int defaultOption)
	{
		return showOptionDialog(parent, text, tornBundle.getString("warning"), defaultOption, //NLS
				getOptions(optionType));
	}

	
	
	/**
	 *  Shows confirmation dialog with given title. A question icon
	 *  is displayed.
	 * 
	 *  @param	optionType	either of {@link JOptionPane#YES_NO_OPTION}
	 *  		or {@link JOptionPane#YES_NO_CANCEL_OPTION} or
	 *  		{@link JOptionPane#OK_CANCEL_OPTION}
	 *  @return	the index of the chosen option
	 *  @throws IllegalArgumentException
	 *  		in case <code>optionType</code> is not any of
	 * 	{@link JOptionPane#YES_NO_OPTION}
	 *  {@link JOptionPane#OK_CANCEL_OPTION}
	 *  {@link JOptionPane#YES_NO_CANCEL_OPTION}
	 */
	public static int showOptionDialog(Component parent, String text, String title, int optionType)
	{
		return showOptionDialog(parent, text, title, getOptions(optionType));
	}

	
	
	/**
	 *  Shows confirmation dialog with custom options. A question icon is
	 *  displayed.
	 * 
	 *  @return	the number <code>i</code> if <code>options[i]</code>
	 *  		was selected
	 *  @see #showOptionDialog(Component, String, String, int, Object[])
	 */
	public static int showOptionDialog(Component parent, String text, String title, Object[] options)
	{
		return showOptionDialog(parent, text, title, 0, options);
	}

	
	/**
	 *  Shows dialog with options from <code>options</code>.
	 *  A question icon is shown to the user.
	 * 
	 *  @return	the index of choosen option; if the dialog was cancelled,
	 *  		the index of the cancel option or
	 *  		{@link JOptionPane#CANCEL_OPTION} if there is none
	 */
	public static int showOptionDialog(Component parent, String text, String title,
			int defaultOption, Object[] options)
	{
		int option = showMessageDialog(parent, text, title, iconQuestion, options, defaultOption,
				null);
		if (option == -1) {
			// CANCEL is matched by its text, so any option equal to the localized cancel label
			// counts as cancel.
			if (CollectionUtils.contains(options, CANCEL)) {
				return CollectionUtils.indexOf(options, CANCEL);
			}
			// Without a cancel option, Escape yields CANCEL_OPTION (2). With yesNo that is not a
			// valid index, so callers must not read it as YES or NO.
			return JOptionPane.CANCEL_OPTION;
		} else {
			return option;
		}
	}

	
	/**
	 *  Asks a yes/no question with "Warning" title.
	 * 
	 *  @return	<code>true</code> if the user chose yes
	 */
	public static boolean confirm(Component parent, String text)
	{
		// Escape returns -1 and NO returns 1, so both count as a refusal.
		return showMessageDialog(parent, text, tornBundle.getString("warning"), iconQuestion, yesNo, //NLS
				0, null) == 0;
	}

	
	/** Helper method. */
	private static Window createDialogWindow(Component parent, String title, Container contentPane,
			JButton defaultButton)
	{
		JDialog dialog;  
		if (parent == null) {
			// JDialog needs a Frame or Dialog owner; with a null Frame, Swing supplies a hidden
			// shared owner. Every dialog made here is modal.
			dialog = new JDialog((Frame) null, title, true);
		} else {
			Window window = parent instanceof Frame ? (Window) parent : SwingUtilities
					.windowForComponent(parent);
			if (window instanceof Frame) {
				dialog = new JDialog((Frame) window, title, true);
			} else {
				dialog = new JDialog((Dialog) window, title, true);
			}
		}
		dialog.setContentPane(contentPane);
		if (defaultButton != null) {
			dialog.getRootPane().setDefaultButton(defaultButton);
		}
		return dialog;
	}
	

	/**
	 *  Shows modal dialog with text message and buttons.
	 * 
	 *  @param	defaultOption	the button index that is default for this panel 
	 *  @param	title	the title to be applied for newly created dialog
	 *  @param	message	the text message to be displayed.
	 *  @param	icon	the icon for dialog to display, maybe <code>null</code>
	 *  @param	options	the options to be displayed
	 *  @return	the index of option choosen or -1 in case dialog is cancelled
	 */
	private static int showMessageDialog(Component parent, String message, String title, Icon icon,
			Object[] options, int defaultOption, Component extraComponent)
	{
		try {
			// Hooks are hidden before the dialog is built, and the finally block restores them
			// even if building or showing fails.
			updateVisibilityHooks(false);

			// A Frame is used as it is. A null parent, or a component not yet in any window, is
			// replaced by an arbitrary application frame, so the dialog always has an owner.
			parent = parent instanceof Frame ? parent : parent == null
					|| SwingUtilities.windowForComponent(parent) == null ? Utils
					.getArbitraryParentFrame() : parent;
			// Constructs panel with text message.
			String[] text = TextUtils.split(message, '\n');
			JPanel textPane = GUIUtils.createVerticalPanel();
			textPane.add(Box.createVerticalGlue());
			for (int i = 0; i < text.length; i++) {
				JLabel label = new JLabel(text[i]);
				label.setForeground(Color.black);
				textPane.add(label);
			}
			if (extraComponent != null) {
				textPane.add(Box.createVerticalStrut(4));
				textPane.add(extraComponent);
				textPane.add(Box.createVerticalStrut(4));
			}
			textPane.add(Box.createVerticalGlue());
			textPane.setBorder(new EmptyBorder(4, 16, 4, 6));

			// Button selected, 0-based index
			final int[] chosenOption = { 0 };

			// Constructs pane with buttons
			ButtonPane buttonPane = new ButtonPane(0, 0);
			buttonPane.setBorder(SharedBorders.empty6Pixels);
			buttonPane.setAllButtonsHaveEqualSize(true);
			JButton defaultButton = null;
			final JButton[] buttons = new JButton[options.length];
			for (int i = 0; i < options.length; i++) {
				JButton button = GUICreator.createButton(options[i].toString());
				buttons[i] = button;
				// A defaultOption outside 0..options.length-1, such as -1 for a missing initial
				// value, leaves no default button.
				if (i == defaultOption) {
					defaultButton = button;
				}
				buttonPane.addButton(button);
			}

			// Constructs composition panel
			JPanel pane = new JPanel(new BorderLayout());
			pane.setBorder(new EmptyBorder(8, 8, 4, 8));
			pane.add(new JLabel(icon), "West"); //NLS constants
			pane.add(textPane, "Center");
			pane.add(buttonPane, "South");

			final Window dialog = createDialogWindow(parent, title, pane, defaultButton);

			ActionListener buttonListener = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					for (int i = 0; i < buttons.length; i++) {
						if (e.getSource() == buttons[i]) {
							chosenOption[0] = i;
						}
						dialog.dispose();
					}
				}
			};
			for (int i = 0; i < options.length; i++) {
				buttons[i].addActionListener(buttonListener);
			}

			// Adds listener that cancels dialog if escape key is pressed
			ActionListener cancelListener = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					chosenOption[0] = -1;
					dialog.dispose();
				}
			};
			// The action is registered for the whole focused window, so Escape cancels with -1
			// whichever component has focus.
			pane.registerKeyboardAction(cancelListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
					0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			dialog.pack();
			if (parent != null) {
				// Inside a scroll pane the dialog is centred on the visible viewport rather than
				// on the whole scrolled view.
				if (parent.getParent() instanceof JViewport) {
					parent = parent.getParent();
				}
				GUIUtils.centerOn(dialog, parent);
			} else {
				GUIUtils.centerOnScreen(dialog);
			}
			if (defaultButton != null) {
				defaultButton.requestFocusInWindow();
			}
			dialog.setVisible(true);
			// setVisible blocks on this modal dialog until a listener disposes it, so the result
			// is read only after the user acts.
			return chosenOption[0];
		} finally {
			// Restoring is queued on the event thread, so hooks reappear only after the events
			// already pending there are handled.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					updateVisibilityHooks(true);
				}
			});
		}
	}

	
	/** Set of visibility hooks. */
	private static ArrayList visibilityHooks = new ArrayList();
	

	/**
	 *  Sets the visibility of all registered hooks; they are hidden
	 *  while a message dialog is shown.
	 */
	private static synchronized void updateVisibilityHooks(boolean value)
	{
		// This is synchronized with register and unregister so the list is not changed
		// mid-iteration; the size is read once.
		for(int i = 0, n = visibilityHooks.size(); i < n; i++)
			((VisibilityHook) visibilityHooks.get(i)).setVisible(value);
	}

	
	/**
	 *  Registers a hook that is made invisible while a message
	 *  dialog is displayed.
	 */
	public synchronized static void registerVisibilityHook(VisibilityHook visibilityHook)
	{
		visibilityHooks.add(visibilityHook);
	}
	
	
	/**
	 *  @see #registerVisibilityHook(VisibilityHook)
	 */
	public synchronized static void unregisterVisibilityHook(VisibilityHook visibilityHook)
	{
		visibilityHooks.remove(visibilityHook);
	}
}
