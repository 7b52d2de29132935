/*
 * Builds Swing actions and torn Function objects for the usual create, edit and delete operations
 * on OMEA objects shown in a Selector. Each action* method wraps a Function: actionCreate selects
 * whatever its function returns, actionDelete passes the selected collection, actionEdit passes
 * the single selected id, and enableWhenItemSelected ties the enabled state to the selection.
 * Every change goes through environment.sharedLocalContext(): objects are created or marked
 * transitory, then commitChanges runs, and on OmeaException the pending changes are cancelled and
 * the error is shown. Create and edit forms live in modal frames that WindowPopupManager reuses,
 * one per returned function.
 */
package palio.application.util;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.JViewport;

import palio.application.gui.StandardFormFrame;
import palio.application.gui.WindowPopupManager;
import palio.application.session.OmeaEnvironment;

import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.form.FieldValidationException;
import torn.gui.form.Form;
import torn.gui.frame.WindowPopupProxy;
import torn.gui.input.InputDialog;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.models.sets.ObjectSetListener;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.util.Function;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Utility class for storing definitions of commonly used functions and actions.
 */
public class ActionBuilder
{
  /**
   * When triggered, it calls resetAll on the given set model by reflection through
   * MethodInvocation.
   */
  public static Action defaultRefreshAction(final ObjectSetModel items)
  {
    return new GenericAction(CommonsLanguage.getText("generics.refresh"),
        new Property(Action.SMALL_ICON, ResourceManager.getIcon("cool/refresh.png")),
        new MethodInvocation(items, "resetAll")
        );
  }
  
  /**
   * The function accepts either a collection of ids or a single id. An empty collection does
   * nothing, a single item gets a confirmation that names it, and two or more items get one bulk
   * confirmation followed by a single commit.
   */
  public static Function deleteSelected(final Component c, final OmeaEnvironment environment, final ActionLocale names)
  {
    return new Function(1)
    {
      public Object invoke(Object target)
      {
        if( target instanceof Collection )
        {
          Collection items = (Collection) target;
          switch( items.size() )
          {
            case 0 :
              break;
            case 1 :
              delete(c, environment, (OmeaObjectId) items.iterator().next(), names);
              break;
            default :
              deleteAll(c, environment, items, names);
              break;
          }                        
        }
        else
          delete(c, environment, (OmeaObjectId) target, names);

        return null;
      }
    };
  }

  /**
   * Uses the same dispatch as deleteSelected, but over every object currently in the given set
   * model; for example, a set holding 3 objects takes the bulk path with all 3.
   */
  public static Function deleteAll(final Component c, final OmeaEnvironment environment, final ActionLocale names)
  {
    return new Function(1)
    {
      public Object invoke(Object target)
      {
        OmeaObjectSetModel items = (OmeaObjectSetModel) target;
        switch( items.getObjectCount() )
        {
          case 0 :
            break;
          case 1 :
            delete(c, environment, (OmeaObjectId) items.getObjects().iterator().next(), names);
            break;
          default :
            deleteAll(c, environment, items.getObjects(), names);
            break;
        }

        return null;
      }
    };
  }

  /**
   * Attribute names tried in this order to label an object; the first one the pool defines is
   * used.
   */
  private final static String[] slots = {"name", "code", "login", "systemId"};
  /**
   * If the pool has 'code' but no 'name' attribute, the label is the code value; a null value
   * yields null rather than falling through to the next slot. When none of the slots exist, it
   * falls back to the SimplePool key, or to toString for other id types.
   */
  public static String getGenericRepresentation(OmeaContext context, OmeaObjectId item) throws OmeaException
  {
    for( int i = 0; i < slots.length; i++ )
      if( item.getPool().isAttribute(slots[i]) )
        return Objects.toString(context.get(item).getAttribute(slots[i]), null);

    if( item instanceof SimplePool.Id )
      return ((SimplePool.Id) item).getKey().toString();
    else
      return item.toString();
  }

  private static void delete(Component c, OmeaEnvironment environment, OmeaObjectId item, ActionLocale names)
  {
    try
    {
      // The user is asked first; declining returns before anything is marked, so the shared
      // context is left as it was.
      if( !Messages.confirm(c, names.confirmItemDeletion(getGenericRepresentation(environment.context(), item))) )
        return;

      // Deletion is expressed by making the editable object transitory and then committing. A
      // failure cancels every pending change in the shared context, not only this one.
      environment.sharedLocalContext().getEditable(item).makeTransitory();
      environment.sharedLocalContext().commitChanges();
    }
    catch( OmeaException ex )
    {
      environment.sharedLocalContext().cancelChanges();
      Messages.showErrorMessage(ex);
    }
  }

  private static void deleteAll(Component c, OmeaEnvironment environment, Collection items, ActionLocale names)
  {
    // One confirmation covers the whole collection, and it is asked outside the try so that
    // nothing is marked if the user declines.
    if( !Messages.confirm(c, names.confirmItemsDeletion()) )
      return;

    try
    {
      // All items are marked before a single commit; if marking or committing throws,
      // cancelChanges discards every pending mark together.
      for( Object item: items )
        environment.sharedLocalContext().getEditable((OmeaObjectId) item).makeTransitory();

      environment.sharedLocalContext().commitChanges();
    }
    catch( OmeaException ex )
    {
      environment.sharedLocalContext().cancelChanges();
      Messages.showErrorMessage(ex);
    }
  }
  
  /**
   * A function which pops up a reusable, form-based frame creating a new instance of the type.
   */
  public static Function createForm(final Selector selector,
                                    final OmeaEnvironment environment,
                                    final String          itemType,
                                    final Factory         formFactory,
                                    final OmeaObjectSetup objectSetup,
                                    final FormSetup       formSetup,
                                    final ActionLocale    names)
  {
    // Acts both as the returned Function and as the window factory: reuseOneWindow receives this
    // handler, so the frames it shows come from createObject below.
    class Handler extends Function implements Factory
    {
      final WindowPopupProxy popupProxy;

      public Handler()
      {
        super(0);
        popupProxy = WindowPopupManager.reuseOneWindow(this);
      }

      public Object invoke()
      {
        popupProxy.popupWindow();
        return null;
      }

      public Object createObject()
      {
        // The frame is parented to the selector's pane and receives every setting that was passed
        // to createForm.
        return new GenericCreateItemFrame(selector.getPane(),
                                          environment,
                                          itemType,
                                          selector,
                                          formFactory,
                                          objectSetup,
                                          formSetup,
                                          names);
      }
    }
    return new Handler();
  }

  /**
   * Modal frame that creates a new object of itemType from the form contents on OK; unlike the
   * edit frame, it is given the CLEAR_ON_SHOW flag.
   */
  private static class GenericCreateItemFrame extends StandardFormFrame
  {
    private final String    itemType;
    private final OmeaEnvironment environment;
    private final Selector  selector;
    private final OmeaObjectSetup initializer;
    private final FormSetup formSetup;
    private final Form      form;

    public GenericCreateItemFrame(Component    parent,
                                  OmeaEnvironment environment,
                                  String          itemType,
                                  Selector        selector,
                                  Factory         factory,
                                  OmeaObjectSetup initializer,
                                  FormSetup       formSetup,
                                  ActionLocale    names)
    {
      super(names.creation(), OK_ON_ENTER | CANCEL_ON_ESC | CANCEL_BUTTON | CLEAR_ON_SHOW);

      this.environment  = environment;
      this.itemType     = itemType;
      this.selector     = selector;
      this.initializer  = initializer;
      this.formSetup    = formSetup;
      // The form is created once per frame and handed back by createForm, so it lives as long as
      // the reused frame.
      this.form         = (Form) factory.createObject();

      setModal(true);
      setParentFrameFromComponent(parent);
      setupFrame();
      pack();

      // When the parent sits inside a viewport, centering uses the viewport rather than the
      // possibly larger view it scrolls.
      if( parent.getParent() instanceof JViewport )
        parent = parent.getParent();

      GUIUtils.centerOn(this, parent);
    }

    protected Form createForm()
    {
      return form;
    }

    protected boolean performAction()
    {
      try
      {
        // The steps run in a fixed order: the object is created and made permanent, then the
        // optional initializer runs, then the form values are written. For any attribute set by
        // both, the form's value is the one written last, and a single commit then saves
        // everything.
        OmeaObject newObject = environment.sharedLocalContext().newTransitoryObject(Queries.all(environment.pool(itemType)));
        newObject.makePermanent();
        if( initializer != null )
          initializer.performAction(newObject);
        DataTransfer.exportDataToObject(newObject, getForm());
        environment.sharedLocalContext().commitChanges();

          // The new object is selected only after a successful commit, once the frame has been
          // closed.
          close();
          selector.setSelectedItem(newObject.getId());

          return true;
        }
      catch (OmeaException ex)
      {
        // Pending changes, including the newly created transitory object, are discarded before the
        // error is shown.
        environment.sharedLocalContext().cancelChanges();
        Messages.showErrorMessage(ex);

        return false;
      }
    }

    /**
     * Runs before each showing. A FormSetup prepares the form and can stop the showing by
     * throwing. Without one, a form that has a 'parent' field is prefilled with the current
     * selection, so a new item defaults to sitting under the selected one.
     */
    protected boolean canShowFrame()
    {
      if( !super.canShowFrame() )
        return false;

      if( formSetup != null )
        try
        {
          formSetup.setupForm(form);
        }
        catch( OmeaException ex )
        {
          Messages.showErrorMessage(ex);
          return false;
        }
      else
        if( form.getFields().contains("parent") )
          form.setField("parent", selector.getSelectedItem());

      return true;
    }
  }

  /**
   * Creates and commits an object with no attributes set and returns its id, so actionCreate can
   * select it; on failure it returns null, which actionCreate does not select.
   */
  public static Function createEmpty(final Component c, final OmeaEnvironment environment, final String itemType)
  {
    return new Function(0)
    {
      public Object invoke()
      {
        try
        {
          OmeaObject object = environment.sharedLocalContext().newTransitoryObject(Queries.all(environment.pool(itemType)));
          object.makePermanent();
          environment.sharedLocalContext().commitChanges();
          return object.getId();
        }
        catch( OmeaException ex )
        {
          environment.sharedLocalContext().cancelChanges();
          Messages.showErrorMessage(ex);
          return null;
        }
      }
    };
  }
  
  public static Function createAskForName(final Component c, final OmeaEnvironment environment, final String itemType)
  {
    return new Function(0)
    {
      public Object invoke()
      {
        // A null answer from the dialog returns null, and nothing is created.
        String name = InputDialog.getUserInput(c, CommonsLanguage.getText("input.name"));
        if( name != null )
        {
          try
          {
            OmeaObject object = environment.sharedLocalContext().newTransitoryObject(Queries.all(environment.pool(itemType)));
            object.makePermanent();
            // The name is set before the commit, so the object is saved together with it in one
            // step.
            object.setAttribute("name", name);
            environment.sharedLocalContext().commitChanges();
            return object.getId();
          }
          catch( OmeaException ex )
          {
            environment.sharedLocalContext().cancelChanges();
            Messages.showErrorMessage(ex);
            return null;
          }
        }
        else
          return null;
      }
    };
  }

  /**
   * The returned function loads the given item into a shared modal edit frame; items that are not
   * an OmeaObjectId are ignored by editItem.
   */
  public static Function editForm(final Selector     selector,
                                  final OmeaEnvironment environment,
                                  final Object            itemType,
                                  final Factory           formFactory,
                                  final ActionLocale      names)
  {
    // The edit frame is created by name through the dynamic factory
    Factory factory = Dynamic.factory(
        ActionBuilder.class.getName() + "$GenericEditItemFrame",
        Frame.class,
        new Object[] {selector.getPane(),
                      environment,
                      itemType,
                      selector,
                      formFactory,
                      names});

    // Renaming GenericEditItemFrame or changing its constructor parameters would break the lookup
    // by name above. This proxy holds the frame for this editForm call.
    final WindowPopupProxy popupProxy = WindowPopupManager.reuseOneWindow(factory);
    return new Function(1)
    {
      public Object invoke(Object item)
      {
        // getWindow returns the proxy's frame, so each invoke refills that same frame with the
        // given item.
        GenericEditItemFrame frame = (GenericEditItemFrame) popupProxy.getWindow();
        frame.editItem(item);
        return null;
      }
    };
  }

  /**
   * Edits an existing object: editItem loads it into the form and remembers its id, and
   * performAction writes the form back and commits.
   */
  public static class GenericEditItemFrame extends StandardFormFrame
  {
    final Object            itemType;
    final Selector          selector;
    final OmeaEnvironment   environment;
    final Form              form;
    /**
     * Set by editItem only after the import succeeds, and read by performAction; it stays null
     * until the first successful editItem.
     */
    OmeaObjectId            editedItem;

    public GenericEditItemFrame(Component    parent,
                                OmeaEnvironment environment,
                                Object          itemType,
                                Selector        selector,
                                Factory         formFactory,
                                ActionLocale    names)
    {
      super(names.edition(), OK_ON_ENTER | CANCEL_ON_ESC | CANCEL_BUTTON);

      this.environment = environment;
      this.itemType   = itemType;
      this.selector   = selector;
      this.form       = (Form) formFactory.createObject();

      setModal(true);
      setParentFrameFromComponent(parent);
      setupFrame();
      pack();

      if( parent.getParent() instanceof JViewport )
        parent = parent.getParent();

      GUIUtils.centerOn(this, parent);
    }
    
    protected Form createForm()
    {
      return form;
    }

    protected boolean performAction()
    {
      try
      {
        // When the form has a 'parent' field, Utils.checkForCircularity runs with the edited item,
        // the chosen parent and the 'parent' attribute before anything is written, so if it throws
        // the edit stops with nothing pending.
        if( form.getFields().contains("parent") )
          Utils.checkForCircularity(environment.context(),
                                    editedItem,
                                    (OmeaObjectId) getForm().getField("parent"),
                                    "parent");

        // Form values are exported into the editable copy of the object from the shared local
        // context and then committed together.
        DataTransfer.exportDataToObject(environment.sharedLocalContext().getEditable(editedItem), getForm());
        environment.sharedLocalContext().commitChanges();

        close();
        selector.setSelectedItem(editedItem);

        return true;
      }
      catch( FieldValidationException ex )
      {
          environment.sharedLocalContext().cancelChanges();
          Messages.showErrorMessage(ex);
          return false;
      }
      catch( OmeaException ex )
      {
          environment.sharedLocalContext().cancelChanges();
          Messages.showErrorMessage(ex);
          return false;
      }
    }

    /**
     * Items that are not ids are ignored. If loading fails, the error is shown and editedItem and
     * the frame's visibility are left unchanged.
     */
    public void editItem(Object item)
    {
        if( item instanceof OmeaObjectId )
            try
            {
                DataTransfer.importDataFromObject(getForm(), environment.context().get((OmeaObjectId) item));
                editedItem = (OmeaObjectId) item;
                setVisible(true);
            }
            catch (OmeaException ex)
            {
                // Nie wyświetlaj formularza
                Messages.showErrorMessage(ex);
            }
    }
  }

  /**
   * Wraps any frame factory in a no-argument function that pops up one reused window. It returns
   * null, so actionCreate selects nothing afterwards.
   */
  public static Function showFrameFromFactory(final Factory frameFactory)
  {
    class Handler extends Function
    {
      final WindowPopupProxy popupProxy = WindowPopupManager.reuseOneWindow(frameFactory);

      public Handler()
      {
        super(0);
      }

      public Object invoke()
      {
        popupProxy.popupWindow();
        return null;
      }
    };
    return new Handler();
  }

  /**
   * Runs a no-argument function and selects its non-null result, such as the id returned by
   * createEmpty; because of the explicit check, a null selector is tolerated only here.
   */
  public static Action actionCreate(final Selector selector, final Function actionImpl, final ActionLocale names)
  {
    return new ExtendedAction("Dodaj",
            new Property(ExtendedAction.SHORT_DESCRIPTION, names.creation()),
            new Property("MenuItemIcon", ResourceManager.getIcon("cool/plus.png")),
            new Property(ExtendedAction.SMALL_ICON, ResourceManager.getIcon("cool/plus.png"))
            )
    {
      public void actionPerformed(ActionEvent e)
      {
        Object item = actionImpl.invoke();
        if( item != null && selector != null )
          selector.setSelectedItem(item);
      }
    };
  }

  /**
   * Passes the whole selection as a collection, which matches the collection branch of
   * deleteSelected; an empty selection does nothing.
   */
  public static Action actionDelete(final Selector selector, final Function actionImpl, final ActionLocale names)
  {
    Action action = new ExtendedAction("Usuń",
            new Property(ExtendedAction.SHORT_DESCRIPTION, names.deletion()),
            new Property("MenuItemIcon", ResourceManager.getIcon("cool/minus.png")),
            new Property(ExtendedAction.SMALL_ICON, ResourceManager.getIcon("cool/minus.png"))
            )
    {
      public void actionPerformed(ActionEvent e)
      {
        Collection items = selector.getSelectedItems();
        if( !items.isEmpty() )
          actionImpl.invoke(items);
      }
    };

    enableWhenItemSelected(selector, action);
    return action;
  }

  /**
   * Passes on only a selected item that is an OmeaObjectId; any other selection is ignored.
   */
  public static Action actionEdit(final Selector selector, final Function actionImpl, final ActionLocale names)
  {
    Action action = new ExtendedAction("Edytuj",
            new Property(ExtendedAction.SHORT_DESCRIPTION, names.edition()),
            new Property("MenuItemIcon", ResourceManager.getIcon("cool/edit.png")),
            new Property(ExtendedAction.SMALL_ICON, ResourceManager.getIcon("cool/edit.png"))
            )
    {
      public void actionPerformed(ActionEvent e)
      {
        Object item = selector.getSelectedItem();
        if( item instanceof OmeaObjectId)
        {
          actionImpl.invoke(item);
        }
      }
    };

    enableWhenItemSelected(selector, action);
    return action;
  }

  /**
   * Passes the single selected item, whatever its type, and is enabled only while something is
   * selected.
   */
  public static Action actionGeneric(String name,
                                     String icon,
                                     final Selector selector,
                                     final Function invocation)
  {
    Action action = new ExtendedAction(name,
            new Property("MenuItemIcon", ResourceManager.getIcon(icon)),
            new Property(ExtendedAction.SMALL_ICON, ResourceManager.getIcon(icon)))
    {
      public void actionPerformed(ActionEvent e)
      {
        Object selection = selector.getSelectedItem();
        if( selection != null )
          invocation.invoke(selection);
      }
    };

    enableWhenItemSelected(selector, action);
    return action;
  }

  /**
   * Variant that does not depend on the selection: no enablement binding is installed, so the
   * action's enabled state is not tied to any selector.
   */
  public static Action actionGeneric(String name, String icon, Function invocation)
  {
      return new GenericAction(name,
                               new Property("MenuItemIcon", ResourceManager.getIcon(icon)),
                               new Property(Action.SMALL_ICON, ResourceManager.getIcon(icon)),
                               invocation);
  }


  /**
   * Delete action that confirms per item or in bulk as deleteSelected does, using the selector's
   * pane as the dialog parent.
   */
  public static Action actionDeleteSelected(final Selector selector, final OmeaEnvironment environment, final ActionLocale names)
  {
    return actionDelete(selector, deleteSelected(selector.getPane(), environment, names), names);
  }

  public static Action actionCreateForm(final Selector selector,
                                        final String          itemType,
                                        final OmeaEnvironment environment,
                                        final Factory         formFactory,
                                        final OmeaObjectSetup         objectSetup,
                                        final FormSetup       formSetup,
                                        final ActionLocale    names)
  {
    return actionCreate(selector, createForm(selector, environment, itemType, formFactory, objectSetup, formSetup, names), names);
  }

  /**
   * Passing null for formSetup means the 'parent' field, if present, is prefilled from the
   * selection instead.
   */
  public static Action actionCreateForm(final Selector selector,
                                        final String          itemType,
                                        final OmeaEnvironment environment,
                                        final Factory         formFactory,
                                        final OmeaObjectSetup         initializer,
                                        final ActionLocale    names)
  {
    return actionCreate(selector, createForm(selector, environment, itemType, formFactory, initializer, null, names), names);
  }
  
  /**
   * With both objectSetup and formSetup null, no initializer runs and the 'parent' field, if
   * present, is prefilled from the selection.
   */
  public static Action actionCreateForm(final Selector selector,
                                        final String          itemType,
                                        final OmeaEnvironment environment,
                                        final Factory         formFactory,
                                        final ActionLocale    names)
  {
    return actionCreate(selector, createForm(selector, environment, itemType, formFactory, null, null, names), names);
  }

  //
  // A "create" action which pops up a frame made by the given factory
  //
  public static Action actionCreateFrame(final Selector selector, Factory windowFactory, final ActionLocale names)
  {
    // The window factory's frame does its own creating; nothing is selected afterwards because
    // showFrameFromFactory returns null.
    return actionCreate(selector, showFrameFromFactory(windowFactory), names);
  }

  public static Action actionEditForm(final Selector selector, final String itemType, final OmeaEnvironment environment, final Factory formFactory, final ActionLocale names)
  {
    return actionEdit(selector, editForm(selector, environment, itemType, formFactory, names), names);
  }
  
  /**
   * Sets the enabled state once now and again on every selection change, so the action is enabled
   * exactly while getSelectedItem is non-null.
   */
  public static void enableWhenItemSelected(final Selector selector, final Action action)
  {
    selector.addObjectSelectionListener(new SelectedObjectListener()
    {
      public void selectedObjectChanged(Object previous, Object next)
      {
        action.setEnabled(selector.getSelectedItem() != null);
      }
    });
    action.setEnabled(selector.getSelectedItem() != null);
  }

  public static void enableWhenSetNotEmpty(final ObjectSetModel<?> set, final Action action)
  {
    set.addObjectSetListener(new ObjectSetListener()
    {
      public void contentChanged()
      {
        action.setEnabled(set.getObjectCount() > 0);
      }

      // An insert always leaves the set non-empty, so it enables without recounting; the other
      // events recount via getObjectCount.
      public void objectInserted(Object object)
      {
        action.setEnabled(true);
      }

      public void objectRemoved(Object object)
      {
        action.setEnabled(set.getObjectCount() > 0);
      }
    });
    action.setEnabled(set.getObjectCount() > 0);
  }
}
