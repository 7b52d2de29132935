/*
 * Filters pool objects by a Date attribute between optional inclusive start and end bounds, each
 * switched on by its own checkbox. The constructor builds the two checkbox and date-field pairs
 * side by side and seeds them, either with fixed defaults or from the session configuration. Only
 * after that does it register itself as a listener, so the seeding raises no events. Later edits
 * to a checkbox or date field are passed on through fireChangeEvent, and getQuery reads the
 * widgets again on every call.
 */
package palio.application.filters;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import palio.application.Home;
import palio.application.gui.Swing;
import palio.application.util.CommonsLanguage;

import torn.gui.DateField;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;
import torn.omea.utils.JavaUtils;
import torn.util.DateUtils;

public class DateFilter extends AbstractFilter implements ChangeListener, ItemListener
{
	private final OmeaPool      pool;
	private final String        slot;
	private final String        title;
	private final JCheckBox     startEnabled;
	private final DateField     startDate;
	private final JCheckBox     endEnabled;
	private final DateField     endDate;
	private final JComponent    pane;
	
	
	public OmeaPool getPool()
	{
		return (pool);
	}
	
	public DateFilter(OmeaPool pool, String slot, String configuration, String title)
	{
		this.pool = pool;
		this.slot = slot;
		this.title = title;
		
		// The slot must hold Date values; this is checked only when assertions are enabled.
		assert(pool.getAttributeClass(slot) == Date.class);
		
		startEnabled = new JCheckBox(CommonsLanguage.getText("filters.date.start-date"));
		startDate = new DateField();
		endEnabled = new JCheckBox(CommonsLanguage.getText("filters.date.end-date"));
		endDate = new DateField();
		pane = Swing.boxHorizontal(Swing.boxVertical(startEnabled,startDate), Swing.boxVertical(endEnabled,endDate));
		
		// The default start is seven days before now, while the default end is null, so an end
		// bound has no effect until a date is entered.
		Date weekEarlier = DateUtils.addDays(new Date(), -7);
		if (JavaUtils.isEmpty(configuration)) {
			startEnabled.setSelected(false);
			startDate.setValue(weekEarlier);
			endEnabled.setSelected(false);
			endDate.setValue(null);
		} else {
			// Each widget is bound to a session key built from the configuration prefix; for
			// example, the prefix "orders" gives "orders.start-date".
			Home.getSessionConfiguration().connect(startEnabled, configuration+".start-enabled", false);
			Home.getSessionConfiguration().connect(startDate, configuration+".start-date", weekEarlier);
			Home.getSessionConfiguration().connect(endEnabled, configuration+".end-enabled", false);
			Home.getSessionConfiguration().connect(endDate, configuration+".end-date", null);
		}
		
		startEnabled.addItemListener(this);
		startDate.addChangeListener(this);
		endEnabled.addItemListener(this);
		endDate.addChangeListener(this);
	}
	
	public Query getQuery()
	{
		boolean startEnabled = this.startEnabled.isSelected();
		boolean endEnabled = this.endEnabled.isSelected();
		// With neither bound checked the filter imposes no restriction.
		if (!startEnabled && !endEnabled) return (Queries.all(pool));
		Date startDate = this.startDate.getValue();
		Date endDate = this.endDate.getValue();
		// Both bounds are inclusive, and a checked bound whose date is null counts as off.
		Query startQuery = startEnabled && startDate != null ? Queries.isAfterOrEqual(OmeaFunctions.attribute(pool, slot), startDate) : null;
		Query endQuery = endEnabled && endDate != null ? Queries.isBeforeOrEqual(OmeaFunctions.attribute(pool, slot), endDate) : null;
		// Example: start checked with an empty date and end unchecked gives no bound, so every
		// object matches.
		if (startQuery == null && endQuery == null) return (Queries.all(pool));
		// One bound gives its own query; two bounds are joined with and.
		return (startQuery == null ? endQuery : endQuery== null ? startQuery : Queries.and(startQuery, endQuery));
	}
	
	public String getTitle()
	{
		return (title);
	}
	
	public Component getPane()
	{
		return (pane);
	}
	
	public void stateChanged(ChangeEvent e)
	{
		fireChangeEvent(e);
	}
	
	public void itemStateChanged(ItemEvent e)
	{
		fireChangeEvent(new ChangeEvent(e.getSource()));
	}

	/**
	 * Only the checkboxes are reset; the chosen dates stay for the next time a bound is enabled.
	 */
	public void clear()
	{
		startEnabled.setSelected(false);
		endEnabled.setSelected(false);
	}
	
}
