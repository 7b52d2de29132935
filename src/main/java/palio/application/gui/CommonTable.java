package palio.application.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import torn.omea.framework.models.DefaultColumnModel;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.StaticFunction;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.StaticListModel;
import torn.omea.gui.swing.ExtendedTableModel;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.JavaUtils;
import torn.util.ResourceManager;

/**
 * Base class for table views.
 *
 */
public class CommonTable extends JTable {
    /**
     * The ExtendedTableModel this table uses or <code>null</code> if this table
     * does not listen to an ExtendedTableModel.
     */
    private ExtendedTableModel extended;

    public CommonTable(TableModel model) {
        super(model);
        // resize only the last column
        setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);
        // only single selection is allowed
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // set to forbid column order modifications
        getTableHeader().setReorderingAllowed(false);

        // install drag and click delegate
        ClickDelegate clickDelegate = new ClickDelegate();
        // The motion listener is needed too: it cancels a pending header click once the mouse
        // leaves the column or a column drag or resize starts.
        getTableHeader().addMouseListener(clickDelegate);
        getTableHeader().addMouseMotionListener(clickDelegate);
    }

    public void setModel(TableModel model) {
        // The extended field has no initializer, so the value set here while the JTable
        // constructor runs survives construction.
        this.extended = model instanceof ExtendedTableModel
                ? (ExtendedTableModel) model : null;
        super.setModel(model);

        // unsort the table after installation of the new model
        // (let the model change its state first)
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Has no effect when sorting is disabled; setSortedColumn returns first.
                setSortedColumn(-1, false);
            }
        });
    }

    /**
     * Checks whether sorting of the table is enabled. When a header is clicked
     * then the table sorts its rows basing on the column values.
     *
     * @return <code>true</code> if and only if sorting is enabled
     */
    public boolean isSortingEnabled() {
        return extended != null && extended.isSortingEnabled();
    }

    /**
     * Overrides the default way of column initialization. Sets the preferred
     * column widths and cell renderers to match them to the contents.
     * When sorting is enabled the column headers get a special renderer.
     */
    public void createDefaultColumnsFromModel() {
        super.createDefaultColumnsFromModel();
        TableColumnModel columnModel = getColumnModel();

        // Header renderers are installed only when the model supports sorting and at least one
        // column exists.
        if (isSortingEnabled() && columnModel.getColumnCount()>0) {
            // install specialized header renderers
            installHeaderRenderers();
        }

        // install cell renderers for columns and the sizes of them
        int n = getColumnCount();
        for (int i=0; i<n; i++) {
            TableColumn column = columnModel.getColumn(i);
            TableCellRenderer preferredRenderer = extended!=null
                    ? extended.getColumnPreferredRenderer(i) : null;
            if (preferredRenderer != null)
                column.setCellRenderer(preferredRenderer);
            if (extended != null) {
                int width;
                width = extended.getColumnMinWidth(i);
                // A width of -1 means the model gives no value, and the column keeps its Swing
                // default. Min is set before preferred because TableColumn clamps the preferred
                // width into the current min/max range.
                if (width != -1)
                    column.setMinWidth(width);
                width = extended.getColumnPreferredWidth(i);
                if (width != -1)
                    column.setPreferredWidth(width);
                width = extended.getColumnMaxWidth(i);
                if (width != -1)
                    column.setMaxWidth(width);
            }
        }
    }

    // falls back to the Object renderer when no renderer is registered
    // for the given class
    public TableCellRenderer getDefaultRenderer(Class<?> columnClass) {
        // super walks the superclass chain, but it returns null for a null class or an interface,
        // whose superclass is null. In those cases the Object renderer is used.
        TableCellRenderer renderer = super.getDefaultRenderer(columnClass);
        if (renderer != null)
            return renderer;
        else
            return super.getDefaultRenderer(Object.class);
    }

    // falls back to the Object editor when no editor is registered
    // for the given class
    public TableCellEditor getDefaultEditor(Class<?> columnClass) {
        // Same fallback as for renderers: interfaces and null classes get the Object editor.
        TableCellEditor editor = super.getDefaultEditor(columnClass);
        if (editor != null)
            return editor;
        else
            return super.getDefaultEditor(Object.class);
    }

    private static final Icon ascendingSortedIcon = ResourceManager.getIcon("sorted-ascending.gif");
    private static final Icon descendingSortedIcon = ResourceManager.getIcon("sorted-descending.gif");
    private static final Icon unsortedIcon = ResourceManager.getIcon("sorted-gray.gif");
    /**
     * The border is read once, when the class loads.
     */
    private static final Border headerBorder = UIManager.getBorder("TableHeader.cellBorder");

    /**
     * Draws a table cell which looks like a header cell. The sorting order
     * symbol is painted on the right of the text.
     */
    private class HeaderCellRenderer extends JComponent implements TableCellRenderer {
        // labels to show in the header
        private JLabel jlText = new JLabel();
        private JLabel jlIcon = new JLabel();

        /**
         * Glue on both sides centres the text and icon together, with a 6-pixel gap between them.
         */
        public HeaderCellRenderer() {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            add(Box.createHorizontalGlue());
            add(jlText);
            add(Box.createHorizontalStrut(6));
            add(jlIcon);
            add(Box.createHorizontalGlue());
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                                                       int column) {
            // get the colors from the table header
            if (table != null) {
                JTableHeader header = table.getTableHeader();
                if (header != null) {
                    jlText.setForeground(header.getForeground());
                    jlText.setBackground(header.getBackground());
                    jlText.setFont(header.getFont());
                }
            }
            // set column header value
            jlText.setText(value==null ? "" : value.toString());
            // set appropriate icon for the column
            int sortedColumn = getSortedColumn();
            boolean sortedAscending = isSortedAscending();
            if (sortedColumn==convertColumnIndexToModel(column)) {
                jlIcon.setIcon(sortedAscending
                        ? ascendingSortedIcon : descendingSortedIcon);
            } else {
                jlIcon.setIcon(unsortedIcon);
            }
            // set the header border
            setBorder(headerBorder);
            return this;
        }

        // override getPreferredSize to remove one pixel on the bottom
        // because of the border overlapping (the border is shared between
        // cells and drawn twice - it makes it bolder at the bottom)
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            return new Dimension(size.width, size.height - 1);
        }
    }

    /**
     * Handles user clicks and drags on the header. Dragging cancels the click,
     * while if the button is released we toggle this column sorting
     * ordering (if column is unsorted - sorting is ascending, if ascending -
     * switch to descending and if descending switch to ascending).
     */
    private class ClickDelegate implements MouseListener, MouseMotionListener {
        /**
         * The last column at which click was stored or <code>-1</code> if
         * no column was clicked. When this variable is not equal to
         * <code>-1</code>, the mouse is dragged within the same header
         * column - we emulate click feature in this case.
         */
        private int pressedColumn = -1;
        /**
         * Returns a model column index, or -1 when the point lies outside the header.
         */
        private int getHeaderColumnAt(Point point) {
            JTableHeader header = getTableHeader();
            if (header.contains(point))
                return convertColumnIndexToModel(header.columnAtPoint(point));
            else
                return -1;
        }
        public void mousePressed(MouseEvent event) {
            // store the column which was pressed
            pressedColumn = getHeaderColumnAt(event.getPoint());
        }
        public void mouseReleased(MouseEvent event) {
            // With no rows there is nothing to sort, so clicks on an empty table are ignored.
            if (!isSortingEnabled() || getRowCount()==0 || pressedColumn==-1) {
                // sorting not enabled for this table, the table has no data
                // or click was not detected (pressed column is -1)
                return;
            }
            int releasedColumn = getHeaderColumnAt(event.getPoint());
            if (releasedColumn==-1 || releasedColumn!=pressedColumn) {
                // there was no click if column is -1 or if the release happened
                // in other column that the press event
                return;
            }
            // toggle sorting
            int sortedColumn = getSortedColumn();
            boolean sortedAscending = isSortedAscending();
            // A different column starts ascending. Clicking the sorted column again flips the
            // order: ascending becomes descending, and descending becomes ascending.
            setSortedColumn(releasedColumn,
                    releasedColumn!=sortedColumn || !sortedAscending);
        }
        public void mouseDragged(MouseEvent e) {
            if (pressedColumn!=-1) {
                JTableHeader header = getTableHeader();
                // The click is cancelled when the pointer moves to another column or the header
                // starts moving or resizing a column.
                if (getHeaderColumnAt(e.getPoint())!=pressedColumn
                        || header.getDraggedColumn()!=null
                        || header.getResizingColumn()!=null)
                    pressedColumn = -1;
            }
        }
        public void mouseEntered(MouseEvent event) {}
        public void mouseExited(MouseEvent event) {}
        public void mouseClicked(MouseEvent event) {}
        public void mouseMoved(MouseEvent e) {}
    }

    /**
     * Checks whether table is sorted by some column.
     *
     * @return <code>true</code> if and only if table is sorted by some column
     */
    protected final boolean isSorted() {
        return getSortedColumn() != -1;
    }

    /**
     * Returns the index of the column with which sorting is performed. When
     * the table is not sorted -1 is returned.
     *
     * @return seq number of the column with which sorting is performed
     */
    protected int getSortedColumn() {
        return sortedColumn;
    }

    /**
     * Checks whether sorting is performed in ascending order leaving the
     * information whether it is performed actually to the isSorted method.
     *
     * @return <code>true</code> if and only if ascending sorting was selected
     */
    protected boolean isSortedAscending() {
        // Without an extended model this is always false, whatever the stored flag says.
        return extended != null && ascending;
    }

    // actual state of the table sorting
    private int sortedColumn = -1;
    private boolean ascending;

    /**
     * Public entry point; ignored when sorting is disabled.
     */
    public void sort(int columnIndex, boolean ascending) {
        setSortedColumn(columnIndex, ascending);
    }

    /**
     * Sorts the table basing on a specified column. The sorting order is
     * determined by the <code>ascending</code> parameter. When the column
     * given is -1 the table is unsorted. The sorting cooperates with the model
     * the table listens to.
     *
     * @param columnIndex the index of the column basing on which we're sorting
     * @param ascending <code>true</code> if we want ascending sorting or
     *                         <code>false</code> otherwise
     */
    protected void setSortedColumn(int columnIndex, boolean ascending) {
        // is sorting enabled for this table?
        if (!isSortingEnabled())
            return;

        // Both the old and the new header cells are repainted so the icons swap. extended is
        // non-null here, because isSortingEnabled returned true.
        JTableHeader header = getTableHeader();

        // repaint the old sorted column header if it was sorted
        int oldSortedColumn = sortedColumn;
        if (oldSortedColumn != -1)
            header.repaint(header.getHeaderRect(oldSortedColumn));

        // repaint the header of a new column which will be sorted
        if (columnIndex != -1)
            header.repaint(header.getHeaderRect(columnIndex));

        // alter the sorted column and sorting order
        sortedColumn = columnIndex;
        // An index of -1 only clears the sort marker; the model is not asked to restore any
        // previous order.
        this.ascending = ascending;

        // sort the model
        if (columnIndex != -1)
            extended.sortTable(columnIndex, ascending);
    }

    /**
     * Special header renderer (see inner HeaderCellRenderer class). Created on first use with no
     * initializer, since the JTable constructor already installs the header renderers.
     */
    private TableCellRenderer headerCellRenderer;

    /**
     * Installs specialized header renderer.
     */
    private void installHeaderRenderers() {
        if (headerCellRenderer == null)
            headerCellRenderer = new HeaderCellRenderer();
        TableColumnModel columns = getColumnModel();
        // One renderer instance is shared by every column; this is safe because it resets text,
        // colours, icon and border on each call.
        int count = columns.getColumnCount();
        for (int column=0; column<count; column++) {
            TableColumn tableColumn = columns.getColumn(column);
            tableColumn.setHeaderRenderer(headerCellRenderer);
        }
    }

    /**
     * This is called when the model data changes. Overriden so that it
     * updates the sorted header when the table is no longer sorted.
     *
     * @param event event describing the change
     */
    public void tableChanged(TableModelEvent event) {
        // The condition can hold only when a subclass overrides getSortedColumn to report
        // something other than the stored field.
        super.tableChanged(event);
        // when the sorted column exists and the table is not marked as sorted,
        // repaint the sorted header and forget the sorted column
        if (!isSorted() && sortedColumn != -1) {
            JTableHeader header = getTableHeader();
            if (header != null)
                header.repaint(header.getHeaderRect(sortedColumn));
            sortedColumn = -1;
        }
    }

    /**
     * Prepares a renderer to render the cell.
     *
     * @param renderer the renderer which should be used to render the cell
     *                 (this employs to use different renderers for different
     *                  column data)
     * @param row table row of the cell
     * @param column table column of the cell
     * @return the component which will render the cell
     */
    public Component prepareRenderer(TableCellRenderer renderer, int row,
                                     int column) {
        // we need to reset the background color for the default renderer
        // to allow use an alternate color scheme for even and odd rows
        if (renderer instanceof DefaultTableCellRenderer)
            ((DefaultTableCellRenderer) renderer).setBackground(null);
        // The stripes use the view row index, so they stay in place after sorting. Only
        // backgrounds equal to the table's or the look-and-feel default are replaced, so other
        // colours, such as the selection colour, are kept.
        Component component = super.prepareRenderer(renderer, row, column);
        if (component == null)
            return null;
        // apply even/odd color scheme if color is the same as the default
        if (JavaUtils.eq(component.getBackground(), getBackground()))
            component.setBackground(getBackgroundColorForRow(row));
        else if (JavaUtils.eq(component.getBackground(),
                UIManager.getColor("Table.background")))
            component.setBackground(getBackgroundColorForRow(row));
        return component;
    }

  /**
   * Background color for even cells.
   */
  public final static Color evenCellBackgroundColor = new Color(255, 255, 255);
  /**
   * Background color for odd cells.
   */
  public final static Color oddCellBackgroundColor = new Color(242, 242, 242);

  /**
   * Returns the background color for the specified row. Default implementation
   * returns white for even rows and gray for odd.
   *
   * @param row row for which the table is queried
   * @return the background color for the specified row
   */
  public Color getBackgroundColorForRow(int row) {
      // The lowest bit picks the stripe: rows 0 and 2 get the even colour, rows 1 and 3 the odd
      // one.
      return (row&1)==0 ? evenCellBackgroundColor : oddCellBackgroundColor;
  }

  /**
   * Standalone demo: five integers shown with one value column and one boolean column.
   */
  public static void main(String[] args) {
      // Swing objects are built on the event thread, where setModel's queued unsorting runs after
      // the constructor.
      SwingUtilities.invokeLater(new Runnable() {
          public void run() {
              showDemo();
          }
      });
  }

  private static void showDemo() {
      StaticListModel<Integer> numbers = new StaticListModel<Integer>(
          Spaces.javaClass(Integer.class));
      numbers.addObject(1);
      numbers.addObject(2);
      numbers.addObject(3);
      numbers.addObject(4);
      numbers.addObject(5);
      DefaultColumnModel<Integer> columns = new DefaultColumnModel<Integer>(
          Spaces.javaClass(Integer.class));
      columns.add("Warto¶ć", Functions.<Integer>same(Integer.class), Integer.class);
      columns.add("Dzieli się przez dwa?", new StaticFunction<Integer, Boolean>(Spaces.javaClass(Integer.class)) {
          public Boolean getResult(Integer object) throws ResultUnavailableException {
              // A null row value counts as not divisible rather than throwing.
              return object!=null && object%2==0;
          }
      }, Boolean.class);
      CommonTable table = new CommonTable(SwingModels.createTable(numbers, columns));

      JFrame frame = new JFrame("Test");
      frame.setContentPane(new JScrollPane(table));
      frame.pack();
      frame.setVisible(true);
  }
}
