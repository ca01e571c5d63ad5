package cz.dorvezo.audience.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.dorvezo.audience.CentralFragment;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.module.settings.ui.AboutActivity;

/**
 * The content of AboutActivity as a centre page of the main screen.
 */
public class AboutFragment extends CentralFragment {

    public static final String TAG = AboutFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about, container, false);
        AboutActivity.initControls(view);
        // The layout's onClick="onBackPressed" is looked up as onBackPressed(View) on the host
        // activity, which has none; the fragment answers those clicks with the host's back.
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).hasOnClickListeners()) {
                group.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
            }
        }
        return view;
    }

    @Override
    public String getTitle() {
        return getString(R.string.about);
    }

    @Override
    public String getTrackingTag() {
        return TAG;
    }
}
