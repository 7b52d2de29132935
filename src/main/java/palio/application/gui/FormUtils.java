/*
 * Builds fields on a StandardForm from simple options. Each helper registers the field with a flag
 * word, then adds notNull, maxChars or withinRange validators as asked. A choice field that allows
 * null gets an extra localized "(none)" entry, plus get/set methods that map between that entry
 * and null. The two button factories make "..." buttons. One pops up a SelectionFrame through a
 * decorated WindowPopupProxy and writes the chosen object back with setFieldAsUser. The other
 * opens a shared save-file chooser and writes the chosen path with setField. The same field id
 * links each field to its validators and callbacks.
 */
package palio.application.gui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import palio.application.util.CommonsLanguage;

import torn.delegate.SelectionDelegate;
import torn.gui.AugmentedListModel;
import torn.gui.DataModels;
import torn.gui.GUIUtils;
import torn.gui.form.FieldGetMethod;
import torn.gui.form.FieldSetMethod;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.FormField;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupHandler;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.utils.JavaUtils;
import torn.util.NumberRange;

public class FormUtils {

  /**
   * A convenience method for adding a new {@link ChoiceField} to the form.
   * @param notNull specifies whether the selected value must be not-null.
   * If not, a "(none)" option is automatically added to the popup list.
   */
  public static void addChoiceField(StandardForm form, String fieldId,
                                    String description, boolean notNull,
                                    ListModel listModel, Component choiceButton)
  {
    // A not-null choice uses the list as it is, with flag 2 and no notNull validator. Otherwise
    // the list gains a "(none)" entry that stands for null, and flags 0 are used.
    if ( notNull )
      form.addChoiceField(fieldId, description,
                         DataModels.createComboBoxModel(listModel), choiceButton,
                         2);
    else
      addChoiceFieldWithNullOption(form, fieldId, description, listModel,
                                   '(' + CommonsLanguage.getText("generics.none") + ')',
                                   choiceButton, 0);
  }

  /**
   * @param maxChars 0 means no max.
   */
  public static void addStringField(StandardForm form, String fieldId,
                                    String description, boolean notNull, int maxChars)
  {
    // Flag 2 goes with notNull, and the notNull validator below also checks the value when the
    // form is validated.
    form.addStringField(fieldId, description, notNull ? 2 : 0);
    if ( notNull )
      form.addFieldValidator(fieldId, FieldValidators.notNull());
    // Zero or a negative maxChars adds no length validator; for example, 40 adds maxChars(40).
    if ( maxChars > 0 )
      form.addFieldValidator(fieldId, FieldValidators.maxChars(maxChars));
  }

  public static void addTextAreaField(StandardForm form, String fieldId, String description,
                                      boolean notNull, int maxChars)
  {
    // Follows the same flag pattern as addStringField, with 0x80 and 0x400 always OR-ed in. For
    // example, notNull gives 2 | 0x80 | 0x400 = 0x482, and otherwise the value is 0x480.
    form.addTextAreaField(fieldId, description, 6,
                          (notNull ? 2 : 0)
                          | 0x80 | 0x400);
    if ( notNull )
      form.addFieldValidator(fieldId, FieldValidators.notNull());
    if ( maxChars > 0 )
      form.addFieldValidator(fieldId, FieldValidators.maxChars(maxChars));
  }

  /**
   * Flag 512 is added when calculator is true, so notNull with calculator gives 2 | 512 = 514. A
   * range is both handed to the field and enforced by a withinRange validator.
   */
  public static void addNumerField(StandardForm form, String fieldId,
                                   String description, Class numericClass,
                                   boolean notNull, boolean calculator,
                                   NumberRange range)
  {
    // A null range selects the overload without a range, and no range validator is added later.
    if ( range != null )
      form.addNumericField(fieldId, description, numericClass, range,
                           (notNull ? 2 : 0)
                           | (calculator ? 512 : 0));
    else
      form.addNumericField(fieldId, description, numericClass,
                           (notNull ? 2 : 0)
                           | (calculator ? 512 : 0));
    
    if ( notNull )
      form.addFieldValidator(fieldId, FieldValidators.notNull());
    if ( range != null )
      form.addFieldValidator(fieldId, FieldValidators.withinRange(range));
  }

  public static void addSaveFileField(StandardForm form, String fieldId,
                                      String description, String title,
                                      String defaultName)
  {
    // The field gets a browse button from createSaveFileChooseButton. Flag 34 is 32 | 2, and the
    // notNull validator means a path is always required.
    form.addStringField(fieldId, description, createSaveFileChooseButton(form, fieldId, title, defaultName), 
                        34);
    form.addFieldValidator(fieldId, FieldValidators.notNull());
  }

  /**
   * Each press calls popupWindow on a proxy wrapping windowSource. Before the window shows, the
   * handler installs the delegate, preselects the field's current value, sets the parent frame and
   * centers the window on the button. windowSource must yield a SelectionFrame, or the cast throws
   * ClassCastException.
   */
  public static Component createChoiceButton(final StandardForm form, final String fieldId,
                                             WindowPopupProxy windowSource)
  {
    final JButton choiceButton = new JButton("  ...  ");
    // Clicking the button does not take focus from the field being edited.
    choiceButton.setRequestFocusEnabled(false);
    SelectionDelegate selection = new SelectionDelegate() {
      public void objectSelected(Object object) {
        form.setFieldAsUser(fieldId, object);
      }
    };
    // DecoratedProxy calls the handler on every getWindow. A reused window is therefore re-bound
    // to this field and its current value each time it opens.
    final WindowPopupProxy proxy = WindowPopupManager.decorateProxy(windowSource, new WindowPopupHandler()
      {
        public void prepareWindow(Window window) {
          SelectionFrame frame = (SelectionFrame)window;
          frame.setSelectionDelegate(selection);
          frame.setSelectedObject(form.getField(fieldId));
          frame.setParentFrameFromComponent(choiceButton);
          GUIUtils.centerOn(frame, choiceButton);
        }
      }
    );
    choiceButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
          proxy.popupWindow();					
				}
			});
    return choiceButton;
  }

  /**
   * One chooser is shared by every button made in createSaveFileChooseButton. It is created lazily
   * on the first press, and its title and selected file are reset on each press.
   */
  private static JFileChooser fileDialog;

  public static Component createSaveFileChooseButton(final StandardForm form,
                                                     final String fieldId,
                                                     final String title, final String defaultName)
  {
    final JButton choiceButton = new JButton(" ... ");
    choiceButton.setRequestFocusEnabled(false);
    choiceButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
				  if ( fileDialog == null )
            fileDialog = new JFileChooser();
          fileDialog.setDialogTitle(title);
          // A non-empty field value is preselected as the file; an empty one falls back to
          // defaultName.
          String currentFilePath = (String)form.getField(fieldId);
          if ( !JavaUtils.isEmpty(currentFilePath) )
            fileDialog.setSelectedFile(new File(currentFilePath));
          else
            fileDialog.setSelectedFile(new File(defaultName)); 
          // Any result other than APPROVE_OPTION leaves the field unchanged.
          if (JFileChooser.APPROVE_OPTION != fileDialog.showSaveDialog(SwingUtilities.windowForComponent(form.getPane())))
            return;
	        File selectedFile = fileDialog.getSelectedFile();
	        if ( selectedFile == null )
	          return;
	        // Writes getPath() of the chosen file; a null selection leaves the field unchanged.
	        form.setField(fieldId, selectedFile.getPath());
				}
			});
    return choiceButton;
  }

  /**
   * Installs set/get methods that show nullValue when the field is set to null and return null
   * when nullValue is read. For example, setting null displays "(none)", and reading "(none)"
   * gives null. nullValue must not be null, because the getter calls nullValue.equals.
   */
  private static void setValueForNull(Form form, Object fieldId, final Object nullValue)
	{
		FieldSetMethod setMethod = new FieldSetMethod() {
			public void set(FormField field, Object value) {
        field.setContentsImpl(value == null ? nullValue : value);
      }
		};
		form.setFieldSetMethod(fieldId, setMethod);			

		FieldGetMethod getMethod = new FieldGetMethod() {
			public Object get(FormField field) {
				Object value = field.getContentsImpl();
				return nullValue.equals(value) ? null : value;
			}
		};
		form.setFieldGetMethod(fieldId, getMethod);
	}

	/**
	 * Wraps options in an AugmentedListModel that adds nullValue as one extra entry. It then
	 * registers the field and the null mapping under the same id.
	 */
	private static void addChoiceFieldWithNullOption(StandardForm form,
                                                   Object fieldId,
                                                   String description,
                                                   ListModel options,
                                                   Object nullValue,
                                                   Component extra,
                                                   int flags)
	{
		ListModel nullOptions = new AugmentedListModel(options, new Object[] {nullValue}); 
		ComboBoxModel items = DataModels.createComboBoxModel(nullOptions);
		form.addChoiceField(fieldId, description, items, extra, flags);
		setValueForNull(form, fieldId, nullValue);
	}
}
