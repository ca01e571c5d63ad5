package cz.dorvezo.module.settings.account.data;

/**
 * An option with a selection flag.
 */
public class OptionsItem {

    private boolean mSelected;

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
