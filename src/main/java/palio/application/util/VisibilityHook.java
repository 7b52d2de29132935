package palio.application.util;

/**
 *  Something hidden while a message dialog is shown.
 *
 *  @see Messages#registerVisibilityHook(VisibilityHook)
 */
public interface VisibilityHook
{
	/**
	 *  Hides (false) or shows again (true).
	 */
	public void setVisible(boolean visible);
}
