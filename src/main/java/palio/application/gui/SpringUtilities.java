package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid layouts built on javax.swing.SpringLayout.
 */
public class SpringUtilities {

  /**
   * Lays the components out row by row in a rows x cols grid, each column as wide as its widest
   * component and each row as tall as its tallest, with xPad/yPad around and between cells.
   * fillWidth/fillHeight: true lets the grid stretch with the space it is given, false keeps it at
   * its preferred width/height in the top left corner (the preference editors pass false).
   */
  public static JPanel makeCompactGrid(int rows, int cols, int xPad, int yPad,
                                       boolean fillWidth, boolean fillHeight,
                                       Component... components) {
    SpringLayout layout = new SpringLayout();
    JPanel grid = new JPanel(layout);
    for (int i = 0; i < rows * cols; i++)
      grid.add(components[i]);

    Spring x = Spring.constant(xPad);
    for (int col = 0; col < cols; col++) {
      Spring width = Spring.constant(0);
      for (int row = 0; row < rows; row++)
        width = Spring.max(width, layout.getConstraints(components[row * cols + col]).getWidth());
      for (int row = 0; row < rows; row++) {
        SpringLayout.Constraints cell = layout.getConstraints(components[row * cols + col]);
        cell.setX(x);
        cell.setWidth(width);
      }
      x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
    }

    Spring y = Spring.constant(yPad);
    for (int row = 0; row < rows; row++) {
      Spring height = Spring.constant(0);
      for (int col = 0; col < cols; col++)
        height = Spring.max(height, layout.getConstraints(components[row * cols + col]).getHeight());
      for (int col = 0; col < cols; col++) {
        SpringLayout.Constraints cell = layout.getConstraints(components[row * cols + col]);
        cell.setY(y);
        cell.setHeight(height);
      }
      y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
    }

    SpringLayout.Constraints gridConstraints = layout.getConstraints(grid);
    gridConstraints.setConstraint(SpringLayout.EAST, x);
    gridConstraints.setConstraint(SpringLayout.SOUTH, y);

    JPanel pane = grid;
    if (!fillWidth) {
      JPanel wrapper = new JPanel(new BorderLayout());
      wrapper.add(pane, BorderLayout.WEST);
      pane = wrapper;
    }
    if (!fillHeight) {
      JPanel wrapper = new JPanel(new BorderLayout());
      wrapper.add(pane, BorderLayout.NORTH);
      pane = wrapper;
    }
    return pane;
  }
}
