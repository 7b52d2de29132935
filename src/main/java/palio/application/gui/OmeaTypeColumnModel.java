/*
 * A column model over OmeaObjectId rows whose columns read values through one OmeaType. Each add
 * method turns a slot name, or the key, into the type's accessor and registers it with a title and
 * a value class. The one-argument constructor uses the type's own object space.
 */
package palio.application.gui;

import javax.swing.table.TableCellRenderer;

import palio.application.session.OmeaType;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.models.DefaultColumnModel;
import torn.omea.gui.ObjectSpace;

public class OmeaTypeColumnModel extends DefaultColumnModel<OmeaObjectId>
{
  private final OmeaType type;

  public OmeaTypeColumnModel(OmeaType type) {
    this(type, type.space());
  }

  public OmeaTypeColumnModel(OmeaType type, ObjectSpace space) {
    super(space);
    this.type = type;
  }
  public <C> void addAttribute(String title, String slot, Class<C> clazz) {
    add(title, type.attribute(slot, clazz), clazz);
  }

  public void addReference(String title, String slot) {
    // Reference columns always report OmeaObjectId as their value class.
    add(title, type.reference(slot), OmeaObjectId.class);
  }

  public void addReference(String title, String slot, TableCellRenderer renderer) {
    add(title, type.reference(slot), renderer, OmeaObjectId.class);
  }

  public <C> void addKey(String title, Class<C> clazz) {
    add(title, type.key(clazz), clazz);
  }
  public <C> void addKey(String title, int minWidth, int preferredWidth, int maxWidth, Class<C> clazz) {
    add(title, minWidth, preferredWidth, maxWidth, type.key(clazz), clazz);
  }
}
