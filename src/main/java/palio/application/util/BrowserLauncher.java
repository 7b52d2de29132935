package palio.application.util;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JLabel;

import palio.application.Home;
import palio.application.config.CommonPreferences;
import palio.application.gui.SpringUtilities;

/**
 * Klasa ulatwiajaca uruchamianie przegladarki www.
 */
public class BrowserLauncher {

   /**
    * Nazwa zasobu konfiguracyjnego zawierajaceg sciezke do binarki
    * przegladarki.
    */
   private static final String BROWSER_LAUNCH_PATH = "browser.launch-path";

   /**
    * Sprawdza czy sciezka do przegladarki zostala podana w
    * konfiguracji. Metoda zwraca wartosc true o ile sciezka nie jest pusta
    * inaczej zostanie wyswietlone powiadomienie uzytkownikowi i zwrocony bedzie
    * fałsz. Aby uruchomic program nie nalezy go wywolywac bezposrednio ale za
    * pomoca metody <code>openURL(String url)</code>.
    * @param context komponent nadrzedny dla wyswietlanego komunikatu
    */
   public static boolean checkBrowserConfigured(Component context) {
      // A missing key and an empty value both count as not configured.
      String path = Home.getGlobalConfiguration()
      .getString(BROWSER_LAUNCH_PATH, null);
      if (path == null || path.length() == 0) {
         Messages.showWarningMessage(context,
               CommonsLanguage.getText("browser.configure"));
         return false;
      }
      return true;
   }
   /**
    * Otwiera strone pod wskazanym adresem. Sciezka do przegladarki musi byc
    * podana w konfiguracji jako zasob <code>browser.launch-path</code>.
    * @param url adres www, ktory ma byc otwarty w przegladarce.
    */
   public static void openURL(String url) {
      String path = Home.getGlobalConfiguration()
      .getString(BROWSER_LAUNCH_PATH, null);
      if (path != null && path.length() != 0) {
         try {
            // The configured path and the URL go to the process as one argument each.
            Runtime.getRuntime().exec(new String[] { path, url });
         } catch (IOException e) {
            // A launch failure is shown to the user, not thrown to the caller.
            Messages.showErrorMessage
            (CommonsLanguage.getText("browser.cannot-open"), e);
         }
      } else {
         // No parent component is available here, so the warning has none.
         Messages.showWarningMessage(null,
               CommonsLanguage.getText("browser.configure"));
      }
   }

   /**
    * Tworzy standardowy edytor konfiguracji przegladarki domyslnej. Edytor ten
    * umozliwica ustawienie sciezki do przegladarki.
    * @return edytor konfiguracji przegladarki domyslnej.
    */
   public static CommonPreferences.AbstractConfigurationEditor
   createConfigurationEditor() {
      return new CommonPreferences.AbstractConfigurationEditor() {

         public String getName() {
            return CommonsLanguage.getText("browser.title");
         }

         protected Component createPane() {
            // The file chooser edits the same key that openURL and checkBrowserConfigured read.
            return SpringUtilities.makeCompactGrid(1, 2, 8, 8, false, false,
                  new JLabel(CommonsLanguage.getText("browser.launch-path")
                        + ':'),
                        CommonPreferences.fileChoose(BROWSER_LAUNCH_PATH, null, true));
         }
      };
   }
}
