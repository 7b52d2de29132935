package palio.application.util;

import torn.gui.form.Form;
import torn.omea.framework.errors.OmeaException;

/**
 * Standardowy interfejs do dostrajania formularza.
 */
public interface FormSetup {
   /**
    * Przygotowuje podany formularz.
    * @param form formularz do przygotowania.
    */
   public void setupForm(Form form) throws OmeaException;
}
