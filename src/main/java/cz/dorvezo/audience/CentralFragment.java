package cz.dorvezo.audience;

import cz.dorvezo.audience.ui.listener.MainFragmentListener;

/**
 * Fragment shown in the centre page of the main screen, under the main title.
 */
public abstract class CentralFragment extends cz.dorvezo.gui.Fragment {

    /**
     * Text of the main title while this fragment is shown.
     */
    public abstract String getTitle();

    /**
     * Shows getTitle() as the main title. The host activity must implement MainFragmentListener.
     */
    protected void setMainTitle() {
        ((MainFragmentListener) getActivity()).setMainTitle(getTitle());
    }
}
