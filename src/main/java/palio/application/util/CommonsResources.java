package palio.application.util;

import javax.swing.Icon;

import torn.util.ResourceManager;
import torn.util.SimpleImageResourcePool;

/**
 * Klasa udostepniajaca rozmaite zasoby wspolne dla GUI.
 */
public class CommonsResources {
   private static boolean initialized = false;
   
   /**
    * Zwraca ikone o podanej nazwie. Pula obrazkow jest rejestrowana przy
    * pierwszym wywolaniu.
    */
   public static Icon getIcon(String name) {
      // The image pool is registered only on the first call. Later names resolve against
      // /palio/application/images.
      if (!initialized) {
         ResourceManager.addResourcePool
         (new SimpleImageResourcePool
               (CommonsResources.class.getClassLoader(),
                     "/palio/application/images"));
         initialized = true;
      }
      return ResourceManager.getIcon(name);
   }
}
