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
 *  Background process that is monitored with a progress monitor
 *  that can also display a note.
 */
public abstract class MonitoredBackgroundProcess3 extends BackgroundProcess
{
	/** Parent component, maybe <code>null</code>; returned by
	 *  {@link #getParent()}. */
	private final Component parent;
	
	
	/** The text message to display while showing dialog. */ 
	private final String text;
	
	
	/** The minimum of progress value. */
	private final int min;

	
	/** The maximum of progress value. */
	private int max;
	
	
	/** May be <code>null</code> in case dialog is not displayed yet. */
	private ProgressMonitor monitor = null;
	

	/** Creates the process with given progress range. */
	protected MonitoredBackgroundProcess3(String name, Component parent, String text,
			int min, int max)
	{
		super(name);
		this.parent = parent;
		this.text = text;
		this.min = min;
		this.max = max;
		
		UIManager.getDefaults().put("OptionPane.cancelButtonText", 
				CommonsLanguage.getText("generics.cancel"));  //NLS
	}
	
	
	public Component getParent()
	{
		return parent;
	}
	
	
	/** Creates the progress monitor in EQ, then runs and performes
	 *  a background process. */
	public void run()
	{
		try {
			// invokeAndWait ensures the monitor exists, created on the event thread, before
			// performProcess can report progress.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					monitor = new ProgressMonitor( parent, text, 
								"", min, max);  // note is later rewritten
				}
			});
		} catch (Throwable ex) {
			// A failure here is printed and processing still runs.
			ex.printStackTrace();
		}
		 
		try {
			performProcess();
		} catch (CanceledException ex) { /**/ }
		finally { makeWindowHidden(); }
	}


	/** Closes the progress monitor. */
	private void makeWindowHidden()
	{
		SwingUtilities.invokeLater( Dynamic.runnable( new MethodInvocation(monitor, "close")));  // non-NLS
	}


	/** 
	 *  Sets current progress value. 
	 */
	public void setProgress(int current) 
	{
		SwingUtilities.invokeLater( Dynamic.runnable( new MethodInvocation(monitor, "setProgress"),  // non-NLS
				new Object[] { Integer.valueOf(current) }));
	}


	/**
	 *  Sets new progress values and a note.
	 */
	public void setProgressAndNote(final int current, final String note)
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				// Progress and note are set in one event-thread task, so they change together.
				monitor.setProgress(current);
				monitor.setNote(note);
			}
		});
	}
	
	
	/**
	 *  Sets new upper bound for progress bar (the value that 
	 *  determines 100%-ready state).
	 */ 
	public void setMaximum(int max)
	{
		if (SwingUtilities.isEventDispatchThread()) {
			
			// Sometimes `setMaximum` may be done in EQ, before 
			// the value `monitor` is initialised from this thread
			// in `run` method. 
			
			if (monitor != null) {
				monitor.setMaximum(max);
			} else {
				this.max = max;
			}
			
		} else {
			// Off the event thread the call is queued and repeated there, so the branch above
			// stores it while the monitor is not yet made.
			SwingUtilities.invokeLater( Dynamic.runnable( new MethodInvocation(this, "setMaximum"),   // non-NLS
					new Object[] { Integer.valueOf(max) }));
		}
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
						// The monitor is read on the event thread. If waiting is interrupted or
						// fails, false is returned and only the process flag counts.
						result[0] = monitor.isCanceled();
					}
				});
			} catch (InterruptedException e) {
				CommonsLogger.feedback("Error", e);
			} catch (InvocationTargetException e) {
				CommonsLogger.feedback("Error", e);
			}
			return result[0];
		}
	}
}
