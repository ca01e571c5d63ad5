/*
 * Registers each attached fragment as an event listener on the hosting MainActivity and removes it
 * on detach, so subclasses receive events only while attached.
 */
package cz.dorvezo.audience.ui;

import android.app.Activity;

import cz.dorvezo.audience.CentralFragment;
import cz.dorvezo.audience.ui.listener.EventListener;

public abstract class BaseEventFragment extends CentralFragment implements EventListener {

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		((MainActivity) getActivity()).addEventListener(this);
	}
	
	@Override
	public void onDetach() {
		
		super.onDetach();
		((MainActivity) getActivity()).removeEventListener(this);
	}
}
