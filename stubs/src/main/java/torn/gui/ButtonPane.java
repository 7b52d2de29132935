// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A row (HORIZONTAL) or column (VERTICAL) of buttons, placed at the start (LEFT/TOP), end
 * (RIGHT/BOTTOM) or centre (0) of the pane.
 */
public class ButtonPane extends JPanel {
    private static final int BUTTON_GAP = 5;
    private static final int SEPARATOR_SIZE = 10;

    private final boolean horizontal;
    private final int align;
    private Insets buttonMargin;
    private int minimumButtonWidth;
    private boolean equalSize;

    public ButtonPane(int orientation, int align) {
        this.horizontal = orientation == SwingConstants.HORIZONTAL;
        this.align = align;
        setLayout(new ButtonLayout());
    }

    public void addButton(AbstractButton button) {
        if (buttonMargin != null)
            button.setMargin(buttonMargin);
        add(button);
        refresh();
    }

    public void addSeparator() {
        add(Box.createRigidArea(new Dimension(SEPARATOR_SIZE, SEPARATOR_SIZE)));
        refresh();
    }

    /** Margin of every button in the pane, and of those added later. */
    public void setButtonMargin(Insets margin) {
        buttonMargin = margin;
        for (Component c : getComponents())
            if (c instanceof AbstractButton)
                ((AbstractButton)c).setMargin(margin);
        refresh();
    }

    public void setMinimumButtonWidth(int width) {
        minimumButtonWidth = width;
        refresh();
    }

    /** With true, every button gets the width and height of the largest one. */
    public void setAllButtonsHaveEqualSize(boolean equal) {
        equalSize = equal;
        refresh();
    }

    private void refresh() {
        childSizes();
        revalidate();
    }

    /**
     * Sizes of the children in the pane; buttons are widened to the minimum width and, with
     * equal size on, to the largest button's size, which also becomes their preferred size.
     */
    private Dimension[] childSizes() {
        Component[] children = getComponents();
        Dimension[] sizes = new Dimension[children.length];
        boolean sized = equalSize || minimumButtonWidth > 0;
        int maxWidth = 0, maxHeight = 0;
        for (int i = 0; i < children.length; i++) {
            sizes[i] = new Dimension(sized && children[i] instanceof AbstractButton
                    ? naturalSize((AbstractButton)children[i]) : children[i].getPreferredSize());
            if (children[i] instanceof AbstractButton) {
                sizes[i].width = Math.max(sizes[i].width, minimumButtonWidth);
                maxWidth = Math.max(maxWidth, sizes[i].width);
                maxHeight = Math.max(maxHeight, sizes[i].height);
            }
        }
        for (int i = 0; i < children.length; i++)
            if (sized && children[i] instanceof AbstractButton) {
                if (equalSize)
                    sizes[i].setSize(maxWidth, maxHeight);
                if (!sizes[i].equals(children[i].getPreferredSize()))
                    children[i].setPreferredSize(new Dimension(sizes[i]));
            }
        return sizes;
    }

    /** The size the button's look and feel asks for, whatever preferred size was set on it. */
    private static Dimension naturalSize(AbstractButton button) {
        Dimension size = button.getUI() == null ? null : button.getUI().getPreferredSize(button);
        return size != null ? size : button.getPreferredSize();
    }

    private class ButtonLayout implements LayoutManager {
        public void addLayoutComponent(String name, Component c) { }

        public void removeLayoutComponent(Component c) { }

        public Dimension preferredLayoutSize(Container parent) {
            Dimension[] sizes = childSizes();
            int length = 0, thickness = 0;
            for (int i = 0; i < sizes.length; i++) {
                length += (horizontal ? sizes[i].width : sizes[i].height) + (i > 0 ? BUTTON_GAP : 0);
                thickness = Math.max(thickness, horizontal ? sizes[i].height : sizes[i].width);
            }
            Insets in = getInsets();
            return horizontal ? new Dimension(length + in.left + in.right, thickness + in.top + in.bottom)
                              : new Dimension(thickness + in.left + in.right, length + in.top + in.bottom);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            Component[] children = getComponents();
            Dimension[] sizes = childSizes();
            Insets in = getInsets();
            int space = horizontal ? getWidth() - in.left - in.right : getHeight() - in.top - in.bottom;
            int thickness = horizontal ? getHeight() - in.top - in.bottom : getWidth() - in.left - in.right;
            int length = 0;
            for (int i = 0; i < sizes.length; i++)
                length += (horizontal ? sizes[i].width : sizes[i].height) + (i > 0 ? BUTTON_GAP : 0);
            int pos;
            if (align == SwingConstants.LEFT || align == SwingConstants.TOP)
                pos = 0;
            else if (align == SwingConstants.RIGHT || align == SwingConstants.BOTTOM)
                pos = space - length;
            else
                pos = (space - length) / 2;
            for (int i = 0; i < children.length; i++) {
                int along = horizontal ? sizes[i].width : sizes[i].height;
                int across = Math.min(horizontal ? sizes[i].height : sizes[i].width, thickness);
                int offset = (thickness - across) / 2;
                if (horizontal)
                    children[i].setBounds(in.left + pos, in.top + offset, along, across);
                else
                    children[i].setBounds(in.left + offset, in.top + pos, across, along);
                pos += along + BUTTON_GAP;
            }
        }
    }
}
