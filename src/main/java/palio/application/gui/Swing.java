/*
 * Static helpers for composing Swing layouts. They cover scroll panes with a preferred size,
 * border layouts that skip null regions, split panes with continuous layout, and horizontal or
 * vertical boxes. They also add or remove a border and build a toolbar that cannot float and
 * paints no border.
 */
package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;

import palio.application.util.GUICreator;

import torn.gui.GUIUtils;

public class Swing {

	public static JScrollPane scrollable(Component pane, int preferredWidth, int preferredHeight) {
		JScrollPane scrollable = new JScrollPane(pane);
		scrollable.setPreferredSize(new Dimension(preferredWidth, preferredHeight));
		return scrollable;
	}


	/**
	 * A component with no border gets this one and is returned itself. Otherwise
	 * GUIUtils.borderComponent is used so the existing border stays, and the result may not be the
	 * argument.
	 */
	public static JComponent border(JComponent component,  Border border) {		
		if (component.getBorder() == null) {
			component.setBorder(border);
			return component;
		} else {
			return GUIUtils.borderComponent(component, border);
		}
	}


	public static JPanel borderVertical(int gap, Component top, Component center, Component bottom) {
		// gap is used for both the horizontal and the vertical gap, and a null argument leaves its
		// region empty.
		JPanel pane = new JPanel(new BorderLayout(gap, gap));
		if (top != null) pane.add(top, "North");
		if (center != null) pane.add(center, "Center");
		if (bottom != null) pane.add(bottom, "South");
		return pane;
	}


	public static JPanel borderHorizontal(int gap, Component west, Component center, Component east) {
		JPanel pane = new JPanel(new BorderLayout(gap, gap));
		if (west != null) pane.add(west, "West");
		if (center != null) pane.add(center, "Center");
		if (east != null) pane.add(east, "East");
		return pane;
	}


	public static JSplitPane splitHorizontal(Component west, Component east) {
		// The true argument turns on continuous layout, so both sides are laid out again while the
		// divider is dragged.
		return new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, west, east);
	}


	/**
	 * Replaces any existing border with an empty one; a component whose border is null is left as
	 * is.
	 */
	public static <C extends JComponent> C noBorder(C component) {
		if (component.getBorder() != null) {
			component.setBorder(BorderFactory.createEmptyBorder());
		}
		return component;
	}


	public static JSplitPane splitVertical(Component top, Component bottom) {
		return new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, top, bottom);
	}


	public static JComponent boxHorizontal(Component... components) {
		Box box = Box.createHorizontalBox();
		for (Component component : components) {
			box.add(component);
		}
		return box;
	}


	public static JComponent boxVertical(Component... components) {
		Box box = Box.createVerticalBox();
		for (Component component : components) {
			box.add(component);
		}
		return box;
	}


	/**
	 * The toolbar built by GUICreator then has border painting and floating turned off.
	 */
	public static JToolBar toolBar(boolean alwaysAddText, Object ... toolBarData) {
		JToolBar toolBar = GUICreator.createToolBar(alwaysAddText, toolBarData);
		toolBar.setBorderPainted(false);
		toolBar.setFloatable(false);
		return toolBar;
	}
}
