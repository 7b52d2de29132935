package palio.application.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import palio.application.Home;
import palio.application.config.CommonPreferences;
import palio.application.gui.Controls;
import palio.application.gui.SpringUtilities;

import torn.gui.DataModels;
import torn.omea.utils.JavaUtils;
import torn.util.FormatHandler;

/**
 *  Lets the user select a locale out of proposed set. This selection
 *  is saved along with those global preferences. The locale is stored
 *  in format ll[_CC[_VV]] (ie. en_US); the country and variant parts
 *  are optional.
 */
public class LocaleSelection
{
	/** The name of configuration property storing selected locale. */
	private static final String SELECTED_LOCALE = "application.locale.value"; //NLS

	
	
	/**
	 *  Creates the renderer that has:<ul><li>
	 *  The locale's display name is rendered
	 *  <li> an icon that is called languages/{iso-language-code}.gif
	 *  </ul>
	 */
	private static ListCellRenderer createRenderer()
	{
		return new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index,
						boolean isSelected, boolean cellHasFocus)
			{
				// A null value (no selection) is rendered plainly, without an icon.
				if (value == null) {
					return super.getListCellRendererComponent(list, value, index, isSelected,
							cellHasFocus);
				}
				// Each locale is shown by its own display name, so Locale("pl") appears in Polish
				// and Locale("en") in English, whatever the current default is.
				Locale locale = (Locale) value;
				JLabel label = (JLabel) super.getListCellRendererComponent(list,
						locale.getDisplayName(locale), index, isSelected, cellHasFocus);
				// The icon is named after the bare language code, e.g. "languages/pl.gif"; country
				// and variant are ignored.
				label.setIcon(CommonsResources.getIcon("languages/" + locale.getLanguage() +
						".gif"));
				return label;
			}
		};
	}

	
	
	/**
	 *  Creates the model with a number of locales proposed.
	 */
	private static ComboBoxModel createModel()
	{
		return DataModels.createComboBoxModel(new Object[] { new Locale("pl"), //NLS, non NLS for locale name
				new Locale("en") //NLS
				});
	}

	
	
	/**
	 *  Is invoked at the very beginning of the application starting.
	 *  Performs the action of selecting a locale as a default:<ul><li>
	 *  if there is selected localed in preferences -- uses it
	 *  <li>otherwise uses <code>Locale.getDefault</code>
	 *  </ul>
	 */
	public static void selectLocaleAtStartup()
	{
		String localeDef = Home.getGlobalConfiguration().getString(SELECTED_LOCALE, null);
		// A missing or empty preference keeps the JVM default; otherwise the stored name is
		// parsed, e.g. "en_US" becomes language "en" and country "US".
		Locale locale = JavaUtils.isEmpty(localeDef) ? Locale.getDefault() : getLocaleByName(
				localeDef);
		// This must run before any bundle is loaded, because later ResourceBundle lookups take
		// their language from this default.
		Locale.setDefault(locale);
	}

	
	
	/**
	 *  Creates the configuration editor for CommonsPreferences. 
	 * 
	 *  @see palio.application.config.CommonPreferences
	 */
	public static CommonPreferences.AbstractConfigurationEditor createConfigurationEditor()
	{
		return new CommonPreferences.AbstractConfigurationEditor()
		{
			public String getName()
			{
				return CommonsLanguage.getText("locale.language");
			}

			protected java.awt.Component createPane()
			{
				final JComboBox selectLanguage = new JComboBox(createModel());
				selectLanguage.setRenderer(createRenderer());
				// getNameForLocale writes the stored string and getLocaleByName reads it back, so
				// the two formats must stay inverse.
				Home.getGlobalConfiguration().connect(Controls.asControl(selectLanguage),
						SELECTED_LOCALE, new FormatHandler()
						{
							public String format(Object object)
							{
								return getNameForLocale((Locale) object);
							}
		
							public Object parse(String value)
							{
								return getLocaleByName(value);
							}
						}, new Locale(Locale.getDefault().getLanguage()));
				selectLanguage.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						Locale locale = (Locale) selectLanguage.getSelectedItem();
						if (locale == null) {
							return;
						}
						// Reselecting the locale already in effect does not ask for a restart.
						if (locale.equals(Locale.getDefault())) {
							return;
						}
						Locale.setDefault(locale);
						// The bundle is loaded after setDefault, so the restart notice appears in
						// the newly chosen language.
						Messages.showInfoMessage(selectLanguage, ResourceBundle.getBundle(
								"palio/application/text/commons")
								.getString("locale.must-restart")); //NLS
					}
				});
				return SpringUtilities.makeCompactGrid(1, 2, 8, 8, false, false, new JLabel(
								CommonsLanguage.getText("locale.select-language") + ':'),
						selectLanguage);
			}
		};
	}

	
	/** Parses a locale stored as language[_country[_variant]]. */
	private static Locale getLocaleByName(String name) 
	{
		int firstSeparator;  
		if ((firstSeparator = name.indexOf('_')) == -1) {
			return new Locale(name); // non-NLS locale name
		}
		
		String language = name.substring(0, firstSeparator);
		int secondSeparator;
		// Only the first two separators split the name; any further ones stay in the variant, e.g.
		// "a_b_c_d" gives variant "c_d". "en_" yields an empty country.
		if ((secondSeparator = name.indexOf('_', firstSeparator + 1)) == -1) {
			return new Locale(language, name.substring(firstSeparator + 1));
		}
		String country = name.substring(firstSeparator + 1, secondSeparator);
		return new Locale(language, country, name.substring(secondSeparator + 1));
	}
	
	
	/** Formats a locale as language[_country[_variant]]. */
	private static String getNameForLocale(Locale locale) 
	{
		String language = locale.getLanguage();
		String country = locale.getCountry();
		// A locale without a country is stored as its language alone, and a variant without a
		// country is not written.
		if (JavaUtils.isEmpty(country)) {
			return language;
		}
		// 11 is only the initial capacity; the buffer grows for longer names.
		StringBuffer buffer = new StringBuffer(11);
		buffer.append(language).append('_').append(country);
		String variant = locale.getVariant();
		if (!JavaUtils.isEmpty(variant)) {
			buffer.append('_').append(variant);
		}
		return buffer.toString();
	}
}
