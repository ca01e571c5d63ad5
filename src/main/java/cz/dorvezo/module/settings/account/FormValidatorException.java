package cz.dorvezo.module.settings.account;

import cz.dorvezo.module.settings.ui.components.FormElementGuiBase;

/**
 * Thrown when validation fails, contains the form element to highlight
 * which caused validation failure.
 * 
 */
public class FormValidatorException extends Exception {

	private static final long serialVersionUID = 3123334491264366980L;

	/**
	 * The element to highlight. The message is kept only in mErrorMessage and is not passed to
	 * Exception, so getMessage() returns null.
	 */
	public FormElementGuiBase mElement;

	public String mErrorMessage;

	/**
	 * Construct new Exception
	 * 
	 * @param element
	 *            The form element that caused validation failure.
	 * @param errorMessage
	 *            The message to be displayed to user
	 */
	public FormValidatorException(FormElementGuiBase element, String errorMessage) {
		mElement = element;
		mErrorMessage = errorMessage;
	}
}
