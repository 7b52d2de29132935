/*
 * Builds the preferences window: a tree of configuration editors sorted by display name, and a
 * side panel showing the editor selected in the tree. An editor creates its component on first
 * selection and reuses it afterwards. Static helpers create check boxes, text fields and file
 * pickers bound both ways to paths in the global configuration. Edits are stored there, and stored
 * values fill the fields when they are built.
 */
package palio.application.config;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import palio.application.Home;
import palio.application.gui.CommonTree;
import palio.application.gui.Control;
import palio.application.gui.Controls;
import palio.application.gui.SharedBorders;
import palio.application.gui.Swing;
import palio.application.util.BrowserLauncher;
import palio.application.util.LocaleSelection;

import torn.gui.GUIUtils;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.models.trees.StaticTreeModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.TreeSelector;
import torn.util.FormatHandler;
import torn.util.FormatHandlers;

public class CommonPreferences {
  /**
   * Base for entries of the preferences tree; the tree shows getName through toString.
   */
  public static abstract class AbstractConfigurationEditor {
    private Component pane = null;
    public abstract String getName();
    
    /**
     * Cached so that switching back to an editor shows the same component with its current state.
     */
    private Component getPane() {
      if (pane == null) pane = createPane();
      return pane;
    }
    
    protected abstract Component createPane();
    
    public String toString() { return getName(); }
  }

  private final StaticTreeModel model;
  public StaticTreeModel getModel() { return model; }

  public CommonPreferences() {
    model = new StaticTreeModel(Comparators.default_ascending_toString);
    createAllPreferences(model);
  }
  
  public Container createPane() {  
    CommonTree jTree = new CommonTree(model);
    jTree.setBorder(SharedBorders.empty2Pixels);
    jTree.setShowsRootHandles(true);
    jTree.setRootVisible(false);

    TreeSelector selector = new TreeSelector(jTree, new JScrollPane(jTree), model, null);
    selector.setAutoSelectionEnabled(true);
    JPanel container = new JPanel(new BorderLayout());
    // Swaps the right-hand panel content for the selected editor's pane; validate and repaint are
    // needed because the children change after the panel is on screen.
    selector.addObjectSelectionListener(new SelectedObjectListener<Object>() {
      public void selectedObjectChanged(Object previous, Object next) {
        container.removeAll();
        // The selection can become null, which leaves the panel empty.
        if (next != null)
          container.add((((AbstractConfigurationEditor)next).getPane()), BorderLayout.CENTER);
        container.validate();
        container.repaint();  
      }
    });
    
    return Swing.splitHorizontal(selector.getPane(), new JScrollPane(container));
  }

  public static Component checkBox(String path, String title, boolean defaultValue) {
    JCheckBox field = new JCheckBox(title);
    return connectToGlobalPreferences(Controls.asControl(field), path, FormatHandlers.booleanFormatHandler(), defaultValue);
  }
  private static Component textField(String path, String defaultValue) {
    JTextField field = new JTextField();
    Dimension size = field.getPreferredSize();
    // Widens narrow fields to 300 pixels and keeps their height; for example, a field 120 pixels
    // wide becomes 300 pixels wide.
    if (size.width < 300) field.setPreferredSize(new Dimension(300, size.height));
    return connectToGlobalPreferences(Controls.asControl(field), path, FormatHandlers.stringFormatHandler(), defaultValue);
  }
  public static Component fileChoose(String path, String defaultValue, boolean directEdition) {
    // The cast expects the pane returned for a text-field control to be that field itself.
    final JTextField text = (JTextField)textField(path, defaultValue);
    // With direct edition off, the path can be changed only through the chooser button.
    text.setEnabled(directEdition);

    final JButton choiceButton = new JButton("  ...  ");
    choiceButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String path = text.getText();
        JFileChooser chooser = null;
        // Starts the chooser at the nearest existing directory on the typed path, climbing through
        // parents until one exists; it falls back to the user's home when the field is empty or no
        // ancestor exists.
        File currentFile = (path != null && path.length() > 0) ? new File(path) : null;
        while(currentFile != null) {
          if (currentFile.exists() && currentFile.isDirectory()) {
            chooser = new JFileChooser(currentFile);
            break;
          }
          currentFile = currentFile.getParentFile();
        }
        if (chooser == null)
          chooser = new JFileChooser(System.getProperty("user.home"));
        int returnVal = chooser.showOpenDialog(choiceButton);
    
        // Cancelling or closing the dialog leaves the field unchanged.
        if(returnVal != JFileChooser.APPROVE_OPTION) return;
        
        text.setText(chooser.getSelectedFile().getAbsolutePath());
      }
    });

    JPanel pane = GUIUtils.createHorizontalPanel();
    pane.add(text);
    pane.add(choiceButton);

    return pane;
  }

  /**
   * Sets the control from the stored value, or from the default, and keeps the control and the
   * configuration in sync afterwards.
   */
  private static Component connectToGlobalPreferences(Control control, String path, FormatHandler handler, Object defaultValue) {
    Home.getGlobalConfiguration().connect(control, path, handler, defaultValue);
    return control.getPane();
  }

  private static void createAllPreferences(StaticTreeModel model) {
    model.addChild(ObjectTreeModel.ROOT, BrowserLauncher.createConfigurationEditor());
    model.addChild(ObjectTreeModel.ROOT, LocaleSelection.createConfigurationEditor());
  }
}
