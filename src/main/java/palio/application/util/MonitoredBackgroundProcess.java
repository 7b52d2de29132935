package palio.application.util;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.SwingUtilities;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.omea.utils.BackgroundProcess;
import torn.stdframe.WaitDialog;
import torn.util.Timeout;

/**
 *  Background process that is monitored with a wait dialog.
 *  The dialog is shown if the work takes longer than a given delay
 *  (one second by default).
 */
public abstract class MonitoredBackgroundProcess extends BackgroundProcess
{
	/** Whether the wait dialog is modal. */
	private final boolean modal;
		
	
	/** Parent component, maybe <code>null</code>. */
	private final Component parent;
	
	
	/** The text message to display while showing dialog. */ 
	private final String text;
	
	
	/** Timeout. */
	private final Timeout waitDialogShow;


	/** Creates the process; the wait dialog pops up after one second. */
	protected MonitoredBackgroundProcess(String name, boolean modal, Component parent, String text)
	{
		this(name, modal, parent, text, 1000);
	}
	
	
	
	/** Creates the process; the wait dialog pops up after given delay. */
	protected MonitoredBackgroundProcess(String name, boolean modal, Component parent, String text,
			int milisecondsToPopup)
	{
		super(name);
		this.modal = modal;
		this.parent = parent;
		this.text = text;
		// The show runnable is built once here and fires only if the delay passes before the
		// timeout is stopped.
		waitDialogShow = new Timeout(milisecondsToPopup, showDialog());
	}
	
	
	
	/** Runs and performes a background process. Shows the wait dialog
	 *  after the configured delay of working. */
	public void run()
	{
		// The timeout is started on the event thread. Because this start is queued before
		// makeWindowHidden queues the stop, the stop always runs after it.
		SwingUtilities.invokeLater( Dynamic.runnable( new MethodInvocation(waitDialogShow, "start")));  // non-NLS
		try {
			performProcess();
		} catch (CanceledException ex) { /**/ }
		finally { makeWindowHidden(); }
	}
	
	

	/** Stops the timeout and hides the dialog if it was shown. */
	private void makeWindowHidden()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run() 
			{
				waitDialogShow.stop();
				synchronized (windowHolder) {
					if (windowHolder[0] instanceof Window) {
						((Window) windowHolder[0]).setVisible(false);
						((Window) windowHolder[0]).dispose();
					}
					// The sentinel keeps a timeout that fires late from ever showing the dialog.
					// Calling this twice, from cancel and from run, is harmless.
					windowHolder[0] = DO_NOT_CREATE_WINDOW;
				}
			}
		});
	}

	
		
	/**
	 * This is a unique marker, compared only by identity.
	 */
	private static final Object DO_NOT_CREATE_WINDOW = new Object();
	
	/** Holds <code>null</code> until the window is displayed, then
	 *  the displayed window; once the process has finished it holds
	 *  {@link #DO_NOT_CREATE_WINDOW}. */
	private final Object[] windowHolder = new Object[] { null };
	
	
	/** Creates the runnable that shows the wait dialog unless the
	 *  process has already finished. */
	private Runnable showDialog()
	{
		return new Runnable()
		{
			public void run() 
			{
				synchronized (windowHolder) {
					
					// The process has already finished, so no dialog is shown.
					if (windowHolder[0] == DO_NOT_CREATE_WINDOW) {
						return;
					}
					
					assert windowHolder[0] == null;
					String waitDialogTitle = CommonsLanguage.getText("please-wait.generic-operation"); //NLS
					String stopText = CommonsLanguage.getText("generics.cancel");
					Window window = parent == null ? null : SwingUtilities.windowForComponent(parent);
					WaitDialog dialog; 
					if (window instanceof Frame) {
						dialog = new WaitDialog((Frame) window, waitDialogTitle, modal, 
								text, stopText);
					} else if (window instanceof Dialog) {
						dialog = new WaitDialog((Dialog) window, waitDialogTitle, modal, 
								text, stopText);
					} else {
						dialog = new WaitDialog((Frame) null, waitDialogTitle, modal, 
								text, stopText);
					}
					
					dialog.pack();
					if (parent != null) {
						GUIUtils.centerOn(dialog, parent);
					} else {
						GUIUtils.centerOnScreen(dialog);
					}
					// The dialog's stop button calls cancel on this process, which sets the flag
					// and hides the window.
					dialog.setStopAction(Dynamic.runnable(
							new MethodInvocation(MonitoredBackgroundProcess.this, "cancel")));
					windowHolder[0] = dialog;
					dialog.setVisible(true);
				}
			}
		};
	}		
	
	
	/** Cancels working of the process and hides the dialog. */
	public void cancel()
	{
		super.cancel();
		makeWindowHidden();
	}
}
