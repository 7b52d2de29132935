/*
 * Contract for one part of an entity editor: it loads, clears, validates and saves an object
 * through its pane and reports user edits to change listeners, with VetoException refusing a load
 * or save.
 */
package palio.application.editors;

import java.awt.Component;

import javax.swing.event.ChangeListener;

import torn.util.ValidationException;
import torn.util.VetoException;

public interface EditorModule {

    void clearContent();

    void setContent(Object object) throws VetoException;

    void validate(Object object) throws ValidationException;

    void save(Object object) throws VetoException;

    void addContentChangeListener(ChangeListener l);

    void removeContentChangeListener(ChangeListener l);

    Component getPane();

    String getName();
}
