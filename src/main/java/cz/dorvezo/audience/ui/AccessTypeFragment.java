/*
 * Shows the dial method setting as a centre page of the main screen, with its own title and
 * tracking tag. The list is built in code rather than inflated. Its checked row is read from
 * DialMethodUtils, and the tapped row is written back to it, with the row position used as the
 * enum index.
 */
package cz.dorvezo.audience.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.dorvezo.audience.CentralFragment;
import cz.dorvezo.audience.util.DialMethodUtils;
import cz.dorvezo.gui.audience.R;

/**
 * Lets the user choose the dial method. Rows follow the order of DialMethodUtils.DialMethod
 * (local, internet); a tap stores the method and notifies the dial method listeners.
 */
public class AccessTypeFragment extends CentralFragment {

    public static final String TAG = AccessTypeFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        // The label order must match DialMethod's declaration order, because row positions and
        // enum ordinals are used interchangeably below.
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice,
                new String[] { getString(R.string.lbl_local_call), getString(R.string.lbl_internet_call) }));
        // Single choice mode lets the list keep the checked row itself, so a tap moves the check
        // without rebinding the adapter.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checks the row whose position equals the ordinal of the stored method.
        list.setItemChecked(DialMethodUtils.getInstance().getCurrentDialMethod().ordinal(), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the tapped row back to the enum by position. For example, tapping the
                // second row stores DialMethod.values()[1].
                DialMethodUtils.getInstance().setDialMethod(DialMethodUtils.DialMethod.values()[position]);
            }
        });
        return list;
    }

    @Override
    public String getTitle() {
        return getString(R.string.access_type);
    }

    @Override
    public String getTrackingTag() {
        return TAG;
    }
}
