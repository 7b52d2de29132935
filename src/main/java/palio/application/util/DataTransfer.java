/*
 * Copies slot values between an OmeaObject and form-style data holders, using the object's pool to
 * tell attributes from references. exportDataToObject writes fields from a DataSource into an
 * object, importDataFromObject gives a DataTarget an object's slots through an anonymous
 * DataSource, and displayDataInForm keeps a Form filled with the object currently chosen in a
 * Selector.
 */
package palio.application.util;

import java.util.Collection;
import java.util.Iterator;

import torn.gui.form.Form;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.plug.DataSource;
import torn.plug.DataTarget;

/**
 * Klasa dostarczajaca metody do przesylania danych pomiedzy rozmaitymi elementami
 * interfejsu uzytkownika.
 */
public class DataTransfer {

   public static void exportDataToObject(OmeaObject object, DataSource source)
   throws OmeaException
   {
     OmeaPool pool = object.getPool();
     Collection fields = source.getFields();
     for (Iterator iterator = fields.iterator(); iterator.hasNext();) {
        String field = (String)iterator.next();
        // Attributes are tested first, so a name the pool reports as both is written as an
        // attribute; names that are neither are skipped, and reference values must be OmeaObjectId
        // instances for the cast to succeed.
        if (pool.isAttribute(field)) {
           object.setAttribute(field, source.getField(field));
        } else if (pool.isReference(field)) {
           object.setReference(field, (OmeaObjectId)source.getField(field));
        }
     }
   }

   public static void importDataFromObject(DataTarget target, OmeaObject object)
   throws OmeaException
   {
      final OmeaPool pool = object.getPool();
      final OmeaException[] error = new OmeaException[] {null};

      target.importData(new DataSource() {
         public Collection getFields() {
            // Every slot in the pool is offered, and the target decides which ones it reads.
            return pool.getSlotCollection();
         }
         public Object getField(Object fieldId) {
            if (error[0] != null)
               return null;
            String slot = (String)fieldId;
            if (pool.isAttribute(slot))
               return object.getAttribute(slot);
            if (pool.isReference(slot))
               return object.getReference(slot);
            //to w sumie nie powinno sie nigdy zdarzyc, ale wyjatek dodamy
            throw new RuntimeException("what the fuck");
         }
      });
      if (error[0] != null)
         throw error[0];
   }

   public static void displayDataInForm(final OmeaContext context,
                                 final Form form,
                                 final Selector selector,
                                 final boolean acceptContents)
   {
      selector.addObjectSelectionListener(new SelectedObjectListener() {
         public void selectedObjectChanged(Object previous, Object next) {
            fillForm(context, form, selector);
            if (acceptContents)
               form.acceptContents();
         }
      });
      // The form is filled once straight away and its first contents are always accepted;
      // acceptContents only governs refills after later selection changes.
      fillForm(context, form, selector);
      form.acceptContents();
   }

   private static void fillForm(OmeaContext context,
                                Form form,
                                Selector selector) {
      try {
         // The selector's item is expected to be an OmeaObjectId, or null when nothing is
         // selected.
         OmeaObjectId id = (OmeaObjectId)selector.getSelectedItem();
         // With no selection the form is cleared and disabled; a selected id is loaded through the
         // context and enables the form. Load errors are shown to the user instead of being
         // thrown.
         if (id == null) {
            form.clear();
            form.setEnabled(false);
         } else {
            importDataFromObject(form, context.get(id));
            form.setEnabled(true);
         }
      } catch(OmeaException ex) {
         Messages.showErrorMessage(ex);
      }
   }
}
