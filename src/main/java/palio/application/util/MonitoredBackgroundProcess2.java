package palio.application.util;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import palio.application.log.CommonsLogger;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.omea.utils.BackgroundProcess;

/**
 *  Background process that is monitored with a progress monitor.
 */
public abstract class MonitoredBackgroundProcess2 extends BackgroundProcess
{
	/** Parent component, maybe <code>null</code>. */
	private final Component parent;
	
	
	/** The text message to display while showing dialog. */ 
	private final String text;
	
	
	/** The minimum of progress value. */
	private final int min;

	
	/** The maximum of progress value. */
	private final int max;
	
	
	/** May be <code>null</code> in case dialog is not displayed yet. */
	private ProgressMonitor monitor = null;
	

	/** Creates the process with given progress range. */
	protected MonitoredBackgroundProcess2(String name, Component parent, String text, int min, int max)
	{
		super(name);
		this.parent = parent;
		this.text = text;
		this.min = min;
		this.max = max;
		
		// This changes a global Swing default, so every option pane and progress monitor in the
		// application gets this Cancel label.
		UIManager.getDefaults().put("OptionPane.cancelButtonText", 
				CommonsLanguage.getText("generics.cancel"));  //NLS
	}
	
	
	
	/** Runs and performes a background process while a progress
	 *  monitor is shown. */
	public void run()
	{
		// ProgressMonitor pops up on its own only when the task looks long enough, so short runs
		// may never show it.
		monitor = new ProgressMonitor( parent, text, null, min, max);
		try {
			performProcess();
		} catch (CanceledException ex) { /**/ }
		finally { makeWindowHidden(); }
	}


	/** Closes the progress monitor. */
	private void makeWindowHidden()
	{
		// The monitor reference is captured when this is queued, and close runs on the event
		// thread.
		SwingUtilities.invokeLater( Dynamic.runnable( new MethodInvocation(monitor, "close")));  // non-NLS
	}


	/** 
	 *  Sets a new progress value. 
	 */
	public void setProgress(int current) 
	{
		// Progress updates are queued to the event thread, where the monitor is used.
		SwingUtilities.invokeLater( Dynamic.runnable( new MethodInvocation(monitor, "setProgress"),  // non-NLS
				new Object[] { Integer.valueOf(current) }));
	}

	
	/**
	 *  Sets new upper bound for progress bar (the value that 
	 *  determines 100%-ready state).
	 */
	public void setMaximum(int max)
	{
		SwingUtilities.invokeLater( Dynamic.runnable( new MethodInvocation(monitor, "setMaximum"),   // non-NLS
				new Object[] { Integer.valueOf(max) }));
	}

	/** Cancels working of the process and closes the monitor. */
	public void cancel()
	{
		super.cancel();
		makeWindowHidden();
	}


	/** Checks the process flag and the progress monitor's cancel state. */
	public boolean isCanceled()
	{
		if (super.isCanceled()) {
			return true;
		}
		if (SwingUtilities.isEventDispatchThread()) {
			return monitor.isCanceled();
		} else {
			final boolean[] result = { false };
			try {
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						result[0] = monitor.isCanceled();
					}
				});
			} catch (InterruptedException e) {
				CommonsLogger.feedback("Error", e);
			} catch (InvocationTargetException e) {
				CommonsLogger.feedback("Error", e);
			}
			// If waiting is interrupted or fails, the result stays false and only the process flag
			// counts.
			return result[0];
		}
	}
}
