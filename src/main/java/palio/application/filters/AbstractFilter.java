package palio.application.filters;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the change listeners of a filter; subclasses call fireChangeEvent after each edit.
 */
public abstract class AbstractFilter implements Filter
{
	private final ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
	
	public void addChangeListener(ChangeListener listener)
	{
		listeners.add(listener);
	}
	
	public void removeChangeListener(ChangeListener listener)
	{
		listeners.remove(listener);
	}
	
	/**
	 * Listeners are called in the order they were added; one may remove itself while called.
	 */
	protected void fireChangeEvent(ChangeEvent event)
	{
		for (ChangeListener listener : new ArrayList<ChangeListener>(listeners))
			listener.stateChanged(event);
	}
}
