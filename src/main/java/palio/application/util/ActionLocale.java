package palio.application.util;

/**
 * Obiekty implementujace ten interfejs udostepniaja slowa i zwroty
 * uzywane przy tworzeniu, edycji i usuwaniu elementow.
 */
public interface ActionLocale {

   /**
    * Zwraca nazwe elementu informujaca o wstawianiu przez niego obiektow.
    * @see #confirmItemDeletion(java.lang.String)
    * @see #confirmItemsDeletion()
    * @return nazwa elementu
    */
   String creation();

   /**
    * Zwraca nazwe elementu informujaca o edycji przez niego obiektow.
    * @see #confirmItemDeletion(java.lang.String)
    * @see #confirmItemsDeletion()
    * @return nazwa elementu
    */
   String edition();

   /**
    * Zwraca nazwe elementu informujaca o usuwaniu przez niego obiektow.
    * @see #confirmItemDeletion(java.lang.String)
    * @see #confirmItemsDeletion()
    * @return nazwa elementu
    */
   String deletion();

   /**
    * Zwraca tekst informujacy o potrzebie potwierdzenia usuniecia elementu o
    * podanej nazwie. Przy budowaniu wartosci zwracanej mozna skorzystac z
    * <code>deletion()</code> i <code>creation()</code>.
    * @param item nazwa elementu, ktorego usuniecie jest potwiredzane
    * @return zwraca tekst potwierdzajacy usuniecie obiektu
    * @see #deletion()
    * @see #creation()
    */
   String confirmItemDeletion(String item);

   /**
    * Zwraca tekst informujacy o potrzebie potwierdzenia usuniecia kilku
    * elementow. Przy budowaniu wartosci zwracanej mozna skorzystac z
    * <code>deletion()</code> i <code>creation()</code>.
    * @return zwraca tekst potwierdzajacy usuniecie obiektu
    * @see #deletion()
    * @see #creation()
    */
   String confirmItemsDeletion();
}
