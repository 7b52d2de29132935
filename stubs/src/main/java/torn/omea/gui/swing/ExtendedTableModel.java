// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.gui.swing;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/** A table model that can sort its rows and suggests column widths (-1 = none) and renderers (null = none). */
public interface ExtendedTableModel extends TableModel {
    boolean isSortingEnabled();

    void sortTable(int column, boolean ascending);

    TableCellRenderer getColumnPreferredRenderer(int column);

    int getColumnMinWidth(int column);

    int getColumnPreferredWidth(int column);

    int getColumnMaxWidth(int column);
}
