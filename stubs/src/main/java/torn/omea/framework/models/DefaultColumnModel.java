// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.models;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellRenderer;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectFunctionModel;

/** Table columns over the objects of a space: title, value function, class, widths (-1 none) and renderer (null none). */
public class DefaultColumnModel<T> {
    private static class Column<T> {
        String title;
        ObjectFunctionModel<T, ?> function;
        TableCellRenderer renderer;
        Class<?> columnClass;
        int minWidth, preferredWidth, maxWidth;
    }

    private final ObjectSpace<T> space;
    private final List<Column<T>> columns = new ArrayList<Column<T>>();

    public DefaultColumnModel(ObjectSpace<T> space) {
        this.space = space;
    }

    public void add(String title, ObjectFunctionModel<T, ?> function, Class<?> columnClass) {
        add(title, -1, -1, -1, function, null, columnClass);
    }

    public void add(String title, ObjectFunctionModel<T, ?> function, TableCellRenderer renderer, Class<?> columnClass) {
        add(title, -1, -1, -1, function, renderer, columnClass);
    }

    public void add(String title, int minWidth, int preferredWidth, int maxWidth,
                    ObjectFunctionModel<T, ?> function, Class<?> columnClass) {
        add(title, minWidth, preferredWidth, maxWidth, function, null, columnClass);
    }

    private void add(String title, int minWidth, int preferredWidth, int maxWidth,
                     ObjectFunctionModel<T, ?> function, TableCellRenderer renderer, Class<?> columnClass) {
        Column<T> c = new Column<T>();
        c.title = title;
        c.function = function;
        c.renderer = renderer;
        c.columnClass = columnClass;
        c.minWidth = minWidth;
        c.preferredWidth = preferredWidth;
        c.maxWidth = maxWidth;
        columns.add(c);
    }

    public int getColumnCount() {
        return columns.size();
    }

    public String getTitle(int column) {
        return columns.get(column).title;
    }

    public ObjectFunctionModel<T, ?> getFunction(int column) {
        return columns.get(column).function;
    }

    public Class<?> getColumnClass(int column) {
        return columns.get(column).columnClass;
    }

    public TableCellRenderer getRenderer(int column) {
        return columns.get(column).renderer;
    }

    public int getMinWidth(int column) {
        return columns.get(column).minWidth;
    }

    public int getPreferredWidth(int column) {
        return columns.get(column).preferredWidth;
    }

    public int getMaxWidth(int column) {
        return columns.get(column).maxWidth;
    }
}
