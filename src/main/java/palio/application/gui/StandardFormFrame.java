package palio.application.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.gui.ButtonPane;
import torn.gui.form.FieldValidationException;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.util.ResourceManager;

/**
 * <b>Note: </b> When extending <code>StandardFormFrame</code>, subclasses call the <b>setupFrame()</b> method.
 * The problem with incorrect execution of <code>setupFrame()</code> is that while it should be called somewhere in the
 * constructor, it might not be able to do its job properly if the subclass implementation of <code>createForm()</code>
 * uses some variables which are not initialized at the time the <code>setupFrame()</code> is called. It is thus
 * required to call <code>setupFrame()</code> after all initialization is done in the constructor. As a second-best
 * solution, <code>setupFrame()</code> can be called lazily from the <code>canShowFrame()</code>.
 */
public abstract class StandardFormFrame extends CommonFrame implements SwingConstants
{
  /**
   * Bitwise OR of the constants below.
   */
  private int flags;

  public final static int OK_ON_ENTER       = 0x01;
  public final static int CANCEL_ON_ESC     = 0x02;

  public final static int REFRESH_BUTTON    = 0x04;
  public final static int CANCEL_BUTTON     = 0x08;
  public final static int CLEAR_BUTTON      = 0x10;
  public final static int REVERT_BUTTON     = 0x20;

  public final static int CLEAR_ON_SHOW     = 0x40;

  public final static int FORWARD_BUTTON    = 0x80;
  public final static int BACKWARD_BUTTON   = 0x100;

  public final static int READ_ONLY         = 0x200;
  private Form form;

  public Form getForm() {
    return form;
  }

  public StandardFormFrame(String title) {
    this(title, 0);
  }

  public StandardFormFrame(String title, int flags) {
    super(title);
    this.flags = flags;
  }

  protected Form createForm() {
    return new StandardForm();
  }

  public void setupFrame()
  {
    // createFormPane runs first, so the form exists before the buttons and key bindings can act on
    // it.
    JPanel pane = Utils.createVerticalPane(createFormPane(), createButtonPane());
    pane.setBorder(SharedBorders.empty4Pixels);
    if ( (flags & OK_ON_ENTER) != 0 )
      okOnEnter(pane);
    if ( (flags & CANCEL_ON_ESC) != 0 )
      cancelOnEscape(pane);
    setContentPane(pane);
  }

	private void okOnEnter(JComponent pane)
	{
		ActionListener action = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
        ok();
				
			}
		};
		// WHEN_IN_FOCUSED_WINDOW makes Enter fire from whichever component has focus in the
		// window.
		pane.registerKeyboardAction(action, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	private void cancelOnEscape(JComponent pane)
	{
		ActionListener action = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
        cancel();
				
			}
		};
		pane.registerKeyboardAction(action, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

  /**
   * The form is only created here, so ok, close and clear throw NullPointerException until
   * setupFrame has run. The frame disposes the form.
   */
  protected JComponent createFormPane()
  {
    form = createForm();
    addDisposable(form);
    return form.getPane();
  }

  /**
   * OK is always present. The separator appears when CLEAR_BUTTON or REVERT_BUTTON is set. Of the
   * button flags, only CANCEL_BUTTON, CLEAR_BUTTON and REVERT_BUTTON add a button here.
   */
  protected ButtonPane createButtonPane()
  {
    ButtonPane pane = Utils.createMainButtonBar();
    pane.addButton(createOkButton());
    if ( (flags & CANCEL_BUTTON) != 0 )
      pane.addButton(createCancelButton());
    if ( (flags & (CLEAR_BUTTON|REVERT_BUTTON)) != 0 )
      pane.addSeparator();
    if ( (flags & CLEAR_BUTTON) != 0 )
      pane.addButton(createClearButton());
    if ( (flags & REVERT_BUTTON) != 0 )
      pane.addButton(createRevertButton());
    return pane;
  }
  protected JButton createRevertButton() {
    JButton button = createButton(CommonsLanguage.getText("generics.revert"), ResourceManager.getIcon("actions/undo.png"));
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        revert();
      }
    });
    return button;
  }
  /**
   * READ_ONLY closes without validating or calling performAction. Otherwise a validation error
   * shows a message and keeps the frame open, and so does performAction returning false.
   */
  public void ok() {
    if ( (flags & READ_ONLY) != 0 )
    {
      close();
      return;
    }
    try
    {
      form.validateContents();
      if ( !performAction() )
        return;
      close();
    }
    catch (FieldValidationException ex ) {
      Messages.showErrorMessage(ex.getMessage() + '.');
    }
  }

  /**
   * Override to apply the form; return false to keep the frame open.
   */
  protected boolean performAction() { return true; }

  /**
   * Without CLEAR_ON_SHOW, closing drops edits that were not accepted, so the next showing starts
   * from the accepted contents. With it, the form is cleared at the next show instead.
   */
  public void close() {
    super.close();
    if ( (flags & CLEAR_ON_SHOW) == 0 )
      form.resetToAcceptedContents();
  }

  protected void cancel() {
    close();
  }

  protected void clear() {
    form.clear();
  }

  protected void revert() {
    form.resetToAcceptedContents();
  }

  /**
   * With CLEAR_ON_SHOW, every showing starts from a cleared form.
   */
  protected boolean canShowFrame()
  {
    if ( (flags & CLEAR_ON_SHOW) != 0 )
      clear();

    form.focusDefaultField();
    return true;
  }
}
