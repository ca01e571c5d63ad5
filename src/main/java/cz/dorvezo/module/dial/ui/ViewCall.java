/*
 * Holds a call event together with the account id string it is shown with.
 */
package cz.dorvezo.module.dial.ui;

import cz.dorvezo.libsoftphone.event.CallEvent;

public class ViewCall {

	public String accountId;
	public CallEvent call;

}
