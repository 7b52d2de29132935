/*
 * Builds entity editors out of editor modules and wires them to selectors. createFormEditorModule
 * wraps a Form as a module that loads an object from an EditableContext by id, writes form values
 * back on save and reports form edits as content changes. The default editor combines modules with
 * a save/cancel bar: module changes mark it modified and enable both actions, and saving validates
 * and saves every module, then commits the context or cancels its changes on failure. While an
 * item is edited the editor listens to the context, so a committed transaction touching that item
 * reloads it. Further helpers start or stop editing as a selector changes and mirror the selection
 * between two selectors.
 */
package palio.application.editors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import palio.application.gui.SharedBorders;
import palio.application.util.BOLikeContext;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataTransfer;
import palio.application.util.GUICreator;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.gui.ButtonPane;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.SlidePane;
import torn.gui.form.Form;
import torn.gui.form.FormEvent;
import torn.gui.form.FormListener;
import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.EditableContextListener;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.SmartSwingDispatcher;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.util.CollectionUtils;
import torn.util.Disposable;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.ValidationException;
import torn.util.VetoException;

/**
 * Helper methods and classes for Editors
 */
public class Editors {

    /**
     * Same as the four-argument version with no extra component, so the form's pane is the whole
     * module pane.
     */
    public static EditorModule createFormEditorModule(
            final String name,
            final EditableContext context,
            final Form form) {

        return createFormEditorModule(name, context, form, null);
    }

     /**
     * creates editor module consisting of a single form (or form's derivative)
     * and additional straight aligned components specified by the commponent parameter.
     * @param name name of the editor module
     * @param context container of edited data
     * @param form iterface to change edited data
     * @param extraComponent component to add
     * @return created editor module
     */
    public static EditorModule createFormEditorModule(
            final String name,
            final EditableContext context,
            final Form form,
            final Component extraComponent) {

        // The border is set on the form pane whether or not an extra component follows it.
        form.getPane().setBorder(SharedBorders.empty4Pixels);

        final Component pane;

        // With an extra component, the form and the component are stacked vertically with a
        // 2-pixel strut between them.
        if (extraComponent == null)
            pane = form.getPane();
        else {
            JPanel box = GUIUtils.createVerticalPanel();
            box.add(form.getPane());
            box.add(Utils.createRigidVerticalStrut(2));
            box.add(extraComponent);
            pane = box;
        }

        // The local class captures form, context and pane from the enclosing method, so each call
        // yields a module bound to its own form.
        class FormEditorModule extends AbstractEditorModule implements FormListener {

            FormEditorModule(String name) {

                super(name);

                // The form stays disabled until setContent loads an object, and dataChanged from
                // this form listener becomes fireContentChanged.
                form.setEnabled(false);
                form.addFormListener(this);
            }

            public Component getPane() {

                return pane;
            }

            public void clearContent() {

                form.setEnabled(false);
                form.clear();
            }

            /**
             * The object must be an OmeaObjectId, or the casts fail with ClassCastException. The
             * id goes into the "id" field only if the form has one, then the context object's data
             * is copied in; an OmeaException becomes a VetoException without a message.
             */
            public void setContent(Object object) throws VetoException {

                try {
                    form.setEnabled(true);
                    if (form.getFields().contains("id")) {
                        form.setField("id", object);
                    }
                    DataTransfer.importDataFromObject(
                            form, context.get((OmeaObjectId) object)
                    );
                } catch (OmeaException ex) {
                    throw new VetoException();
                }
            }

            public void validate(Object object) throws ValidationException {

                form.validateContents();
            }

            /**
             * Writes into the context's editable object, not the committed one, so nothing
             * persists until the editor commits the context. lastUpdated is stamped with the
             * current time only when the object's pool defines that attribute. Errors are shown
             * here before the veto.
             */
            public void save(Object object) throws VetoException {

                try {
                    OmeaObject omeaObject = context
                            .getEditable((OmeaObjectId) object);
                    if (omeaObject.getPool().isAttribute("lastUpdated")) {
                        omeaObject.setAttribute("lastUpdated", new Date());
                    }
                    DataTransfer.exportDataToObject(omeaObject, form);
                } catch (OmeaException ex) {
                    Messages.showErrorMessage(ex);
                    throw new VetoException();
                }
            }

            /**
             * Adding fields to the form is not treated as a content change.
             */
            public void fieldAdded(FormEvent e) {}

            public void dataChanged(FormEvent e) {

                fireContentChanged();
            }
        }

        return new FormEditorModule(name);
    }

    /**
     * A single module's own pane becomes the editor pane, with no extra actions.
     */
    public static Editor createDefaultEntityEditor(
            final BOLikeContext context,
            final Selector selector,
            final EditorModule module) {

        return createDefaultEntityEditor(
                context, selector, new EditorModule[] { module },
                module.getPane(),
                null
        );
    }

    /**
     * The extra actions appear after save, cancel and a separator.
     */
    public static Editor createDefaultEntityEditor(
            final BOLikeContext context,
            final Selector selector,
            final EditorModule module,
            final Action[] extraActions) {

        return createDefaultEntityEditor(context, selector, new EditorModule[] { module }, module.getPane(), extraActions);
    }

    /**
     * Each module gets one tab, titled by getName, in array order; all modules share a single
     * editor.
     */
    public static Editor createDefaultTabbedEntityEditor(
            final BOLikeContext context,
            final Selector selector,
            final EditorModule[] modules) {

        final JTabbedPane pane = new JTabbedPane();

        for (int i = 0; i < modules.length; i++) {
            EditorModule module = modules[i];
            pane.addTab(module.getName(), module.getPane());
        }

        return createDefaultEntityEditor(context, selector, modules, pane, null);
    }

    /**
     * Every public variant ends here; modules and editorPane are supplied by the caller, and the
     * panes are not built here.
     */
    private static Editor createDefaultEntityEditor(
            final BOLikeContext context,
            final Selector selector,
            final EditorModule[] modules,
            final Component editorPane,
            final Action[] extraActions) {

        class DefaultEditor implements Editor, ChangeListener,
                EditableContextListener, ContextListener, Disposable {

            /**
             * Runs validate and then save, with Ctrl+S as its shortcut. A veto from either ends
             * the action quietly; any error message comes from validate, save or the modules.
             */
            final Action saveAction = new ExtendedAction(
                    CommonsLanguage.getText("editors.save"),
                    new Property(
                            Action.SHORT_DESCRIPTION, CommonsLanguage.getText("editors.save-description")),
                    new Property(
                            Action.ACCELERATOR_KEY,
                            KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK)
                            ), new Property(
                            Action.SMALL_ICON,
                            ResourceManager.getIcon("small/save.png"))) {

                public void actionPerformed(ActionEvent e) {
                    try {
                        validate();
                        save();
                    }
                    catch (VetoException ex) {}
                }
            };

            /**
             * Reloads the edited item from the context, discarding unsaved edits.
             */
            final Action cancelAction = new ExtendedAction(
                    CommonsLanguage.getText("editors.cancel"), new Property(
                            Action.SHORT_DESCRIPTION, CommonsLanguage.getText("editors.cancel-description")), new Property(
                            Action.SMALL_ICON,
                            ResourceManager.getIcon("actions/undo.png"))) {

                public void actionPerformed(ActionEvent e) {
                    cancel();
                }
            };

            final JPanel pane = new JPanel(new BorderLayout());

            /**
             * True once a module reports a change while an item is edited. Only setModified
             * changes it, which keeps the enabled state of the save and cancel actions equal to
             * it.
             */
            boolean modified = false;

            /**
             * True while the editor itself loads or clears modules, so the change events those
             * calls cause do not mark the editor modified.
             */
            boolean mutating = false;

            /**
             * Whether updateContextListening has registered this as a context listener; this
             * keeps it from registering or removing twice.
             */
            boolean listening = false;

            /**
             * The id being edited, or null. startEditing compares it by identity.
             */
            OmeaObjectId editedItem = null;

            /**
             * Both actions start disabled until an edit happens. The editor subscribes to every
             * module's changes and to the editable context so that commits clear the modified
             * flag.
             */
            DefaultEditor(Action[] extraActions) {

                saveAction.setEnabled(false);
                cancelAction.setEnabled(false);

                ButtonPane buttonBar = GUICreator.createButtonBar(
                        SwingConstants.HORIZONTAL, 0, true, null,
                        extraActions == null ?
                                new Object[]{saveAction, cancelAction} :
                                CollectionUtils.join(
                                        new Object[]{saveAction, cancelAction, "-"},
                                        extraActions
                                )
                );

                buttonBar.setButtonMargin(new Insets(6, 1, 6, 1));
                buttonBar.setMinimumButtonWidth(70);
                buttonBar.setAllButtonsHaveEqualSize(true);
                buttonBar.setBorder(SharedBorders.empty6Pixels);

                pane.add(new SlidePane(buttonBar), BorderLayout.NORTH);
                pane.add(editorPane, BorderLayout.CENTER);

                for (EditorModule module : modules) {
                    module.addContentChangeListener(this);
                }

                context.addEditableContextListener(this);

            }

            /*
               implementace Editor
            */

            public void startEditing(Object item) {

                // Nothing changes while the context is committing; the current item stays loaded.
                if (context.isCommiting()) {
                    return;
                }

                // Any item that is not an OmeaObjectId, including null, ends editing.
                if (item instanceof OmeaObjectId) {
                    startEditing((OmeaObjectId) item);
                } else {
                    stopEditing();
                }
            }

            void startEditing(final OmeaObjectId item) {

                // Comparison is by reference: passing the same id instance again does nothing,
                // while an equal but distinct id reloads the modules.
                if (editedItem != item) {

                    try {
                        // editedItem must be set before setContent, because setContent hands
                        // editedItem, not its argument, to the modules.
                        editedItem = item;

                        setContent(editedItem);

                        setModified(false);

                        updateContextListening();
                    } catch (VetoException ex) {
                        // editedItem is already non-null here, so stopEditing clears every module
                        // and drops the context listener.
                        stopEditing();
                    }
                }
            }

            public void stopEditing() {

                if (editedItem != null) {

                    // mutating keeps the change events fired by clearContent from setting
                    // modified.
                    mutating = true;

                    editedItem = null;

                    for (int i = 0; i < modules.length; i++) {
                        modules[i].clearContent();
                    }

                    mutating = false;

                    setModified(false);

                    // With editedItem now null, this removes the context listener if one was
                    // registered.
                    updateContextListening();
                }
            }

            /**
             * Refuses while a save is running. When there are unsaved edits and no commit in
             * progress, it asks yes/no/cancel: yes validates and saves, either of which may veto;
             * no keeps the edits without reloading; cancel or closing the dialog vetoes. OK_OPTION
             * and YES_OPTION are both 0 in JOptionPane.
             */
            public void cancelEditing() throws VetoException {

                if (saving) {
                    throw new VetoException();
                }

                if (modified && !context.isCommiting()) {

                    switch (Messages.showOptionDialog(SwingUtilities
                            .windowForComponent(getPane()),
                            CommonsLanguage.getText("editors.save-confirm"),
                            CommonsLanguage.getText("editors.save-confirm-title"),
                            JOptionPane.YES_NO_CANCEL_OPTION)) {

                        case JOptionPane.OK_OPTION:
                            validate();
                            save();
                            break;

                        case JOptionPane.NO_OPTION:
                            break;

                        default:
                            throw new VetoException();
                    }
                }
            }

            public Component getPane() {

                return pane;
            }

            /*
                implementace ChangeListener
            */

            public void stateChanged(ChangeEvent e) {

                // A change counts only if it comes from the user while an item is loaded and no
                // context commit is in progress.
                if (!mutating && !context.isCommiting() && editedItem != null) {
                    setModified(true);
                }
            }

            void setModified(boolean value) {

                // Acting only on transitions avoids redundant setEnabled calls, which keep both
                // actions' enabled state equal to modified.
                if (modified != value) {

                    modified = value;

                    saveAction.setEnabled(value);
                    cancelAction.setEnabled(value);
                }
            }

            /*
                implementace vnitrnich metod pro pouziti v akcich
            */

            void validate() throws VetoException {

                // Stops at the first module that throws. Its message is shown and the failure
                // becomes a veto, so later modules are not validated.
                try {
                    for (EditorModule module : modules) {
                        module.validate(editedItem);
                    }
                } catch (ValidationException ex) {
                    Messages.showErrorMessage(ex);
                    throw new VetoException();
                }
            }

            // set while saving, so that cancelEditing is vetoed in the meantime
            private boolean saving = false;

            void save() throws VetoException {

                // Callers reach save only through actions that are enabled while modified, which
                // needs an edited item.
                assert editedItem != null;

                try {
                    saving = true;

                    // Every module writes into the context's editable objects, and a single
                    // commitChanges then commits them together.
                    for (EditorModule module : modules) {
                        module.save(editedItem);
                    }
                    context.commitChanges();

                    // Deferred to the event queue: the selector is pointed at the item and
                    // modified is cleared afterwards. editedItem is read when the runnable runs,
                    // not when save was called.
                    SwingUtilities.invokeLater(
                            new Runnable() {
                                public void run() {
                                    selector.setSelectedItem(editedItem);
                                    setModified(false);
                                }
                            }
                    );
                } catch (VetoException ex) {
                    // On any veto or OmeaException the context's pending changes are cancelled
                    // before the veto propagates; only the OmeaException is reported here.
                    context.cancelChanges();
                    throw ex;
                } catch (OmeaException e) {
                    Messages.showErrorMessage(e);
                    context.cancelChanges();
                    throw new VetoException();
                } finally {
                    // Resets saving even on failure, so cancelEditing is not vetoed forever.
                    saving = false;
                }
            }

            /*
                implementace EditableContextListener
            */

            public void stateChanged(EditableContext context) {
            }

            public void changesCanceled(EditableContext context) {
            }

            public void objectChanged(EditableContext context,
                    OmeaObjectId id) {
            }

            /**
             * A commit from any source clears modified, including the one made by save.
             */
            public void changesCommited(EditableContext context) {

                setModified(false);
            }

            public void errorOccurred(EditableContext context,
                    OmeaException ex) {
            }

            /*
                implementace vnitrnich metod pro pouziti v akcich
            */

            void cancel() {

                // The cancel action is enabled only while modified, and modified is set only while
                // an item is edited.
                assert editedItem != null;

                try {
                    // A veto while reloading is ignored and leaves modified unchanged, so the user
                    // can retry or save.
                    setContent(editedItem);
                    setModified(false);
                } catch (VetoException ex) { }
            }

            /*
               implementace vnitrnich metod pro naplneni modulu
            */

            void setContent(final Object item) throws VetoException {

                // Loads editedItem into every module in order; a veto from one module stops the
                // rest. The finally block resets mutating even on a veto.
                mutating = true;

                try {
                    for (EditorModule module : modules) {
                        module.setContent(editedItem);
                    }
                } finally {
                    mutating = false;
                }
            }

            /*
               implementace ContextListener
            */


            public void transactionCommited(TransactionNotice notice) {

                // Only transactions that changed the edited item reload it. Unsaved edits in the
                // modules are replaced by the committed state.
                if (editedItem != null &&
                        notice.getChangedObjects().contains(editedItem)) {
                    try {
                        setContent(editedItem);
                        setModified(false);
                    } catch (VetoException ex) { }
                }
            }

            /**
             * Reopening the context reloads the edited item; the modified flag is cleared as well.
             */
            public void contextOpened() {
                if (editedItem != null) {

                    try {
                        setContent(editedItem);
                        setModified(false);
                    } catch (VetoException ex) { }
                }
            }

            public void contextClosed() {
            }

            /**
             * The context listener is registered only while an item is being edited. The listening
             * flag turns repeated calls into a single add or remove.
             */
            void updateContextListening() {

                if (editedItem == null) {
                    if (listening) {
                        context.removeContextListener(this);
                        listening = false;
                    }
                } else {
                    if (!listening) {
                        context.addContextListener(this);
                        listening = true;
                    }
                }
            }

            public void dispose() {
                // Removes the one context-listener registration, made by updateContextListening.
                if (listening) {
                    context.removeContextListener(this);
                    listening = false;
                }
            }
        }

        return new DefaultEditor(extraActions);
    }

    /**
     * Each selection change schedules dispatchEvent through invokeLater. dispatchEvent reads the
     * selector's selection when it runs, not the item passed with the event. A non-null selection
     * starts editing and null stops it; the returned Disposable only removes the selection
     * listener.
     */
    public static Disposable connectSelectorToEditor(final Editor editor, final Selector selector) {

        class SelectionHandler extends SmartSwingDispatcher
                implements SelectedObjectListener, Disposable {

            protected void dispatchEvent() {
                Object item = selector.getSelectedItem();
                if (item != null) editor.startEditing(item);
                else editor.stopEditing();
            }

            public void selectedObjectChanged(Object previous, Object item) {
                invokeLater();
            }

            public void dispose() {
                selector.removeObjectSelectionListener(this);
            }
        }

        SelectionHandler selectionHandler = new SelectionHandler();
        selector.addObjectSelectionListener(selectionHandler);
        return selectionHandler;
    }


    /**
     * Mirrors the selection both ways. lockedSelector holds the selector whose change is being
     * copied. For example, selecting X in left locks left and sets X on right; right's listener
     * then sees left locked, not itself, and returns, so nothing echoes back to left.
     */
    public static Disposable synchronizeSelector(
            final Selector left, final Selector right) {

        final AtomicReference<Selector> lockedSelector =
                new AtomicReference<Selector>();

        class SelectorSynchronizer implements SelectedObjectListener {

            private final Selector me;

            SelectorSynchronizer(final Selector owner) {
                this.me = owner;
            }

            public void selectedObjectChanged(Object previous, Object next) {

                if (lockedSelector.get() != null &&
                    lockedSelector.get() != me)
                {
                    return;
                }

                // The lock is released in finally, so an exception from setSelectedItem does not
                // block later synchronization.
                lockedSelector.set(me);

                try {
                    ((me != left) ? left : right).setSelectedItem(next);
                } finally {
                    lockedSelector.set(null);
                }
            }
        };

        final SelectorSynchronizer selectorListener1 = new SelectorSynchronizer(left);
        final SelectorSynchronizer selectorListener2 = new SelectorSynchronizer(right);

        left.addObjectSelectionListener(selectorListener1);
        right.addObjectSelectionListener(selectorListener2);

        // The returned Disposable removes both listeners, and the selectors stop mirroring each
        // other.
        return new Disposable() {
            public void dispose() {
                left.removeObjectSelectionListener(selectorListener1);
                right.removeObjectSelectionListener(selectorListener2);
            }
        };
    }
}
