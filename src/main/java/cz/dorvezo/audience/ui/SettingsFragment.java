/*
 * Builds the settings screen: onCreateView inflates the layout, fills spinners, seek bars and
 * labels from the shared GuiContext and AudienceGuiContext values, and installs listeners that
 * write each change straight back to those same values. The SIP log row opens SipLogActivity,
 * while the about and access-type rows call methods on the hosting activity, so this fragment must
 * be hosted by a MainActivity. The outgoing-call interception choice is stored at once but is
 * pushed to OutgoingCallReceiver only in onPause, and only after the spinner listener has raised
 * mCatchOutgoingCallChanged.
 */
package cz.dorvezo.audience.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import cz.dorvezo.audience.CentralFragment;
import cz.dorvezo.audience.util.DialMethodUtils;
import cz.dorvezo.content.AudienceGuiContext;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.content.receiver.OutgoingCallReceiver;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.module.settings.ui.SipLogActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing the application settings.
 */
public class SettingsFragment extends CentralFragment {
    public static final String TAG = SettingsFragment.class.getSimpleName();
    private Spinner mWifiSelectionSpinner;
    private Spinner mInterceptCallsSpinner;
    private TextView mButtonSipLog;
    private TextView mButtonAbout;
    private View mSipLogControls;
    private View mButtonAccessType;
    private TextView mAccessTypeValue;
    private SeekBar mSpeakerVolume;
    private SeekBar mMicrophoneVolume;
    /**
     * Raised by the interception spinner listener and never cleared in this class, so once set,
     * every later onPause re-applies the stored value to OutgoingCallReceiver.
     */
    private boolean mCatchOutgoingCallChanged = false;

    @Override
    public String getTitle() {
        return getString(R.string.settings);
    }

    @Override
    public String getTrackingTag() {
        return TAG;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.settings_fragment, container, false);

        mWifiSelectionSpinner = (Spinner) mainView.findViewById(R.id.wifi_selector);
        mInterceptCallsSpinner = (Spinner) mainView.findViewById(R.id.intercept_calls_selector);
        mButtonSipLog = (TextView) mainView.findViewById(R.id.lbl_sip_log);
        mButtonAbout = (TextView) mainView.findViewById(R.id.lbl_about);
        mSipLogControls = mainView.findViewById(R.id.sip_log_controls);
        mSpeakerVolume = (SeekBar) mainView.findViewById(R.id.speakerBoost);
        mMicrophoneVolume = (SeekBar) mainView.findViewById(R.id.microphnoeBoost);
        mButtonAccessType = mainView.findViewById(R.id.accessType_container);
        mAccessTypeValue = (TextView) mainView.findViewById(R.id.value_accessType);

        // The dial method value is shown with its first letter upper-cased, e.g. "abc" becomes
        // "Abc"; charAt(0) needs a non-empty value.
        String dialMethod = DialMethodUtils.getInstance().getCurrentDialMethod().value;
        String valueStr = Character.toUpperCase(dialMethod.charAt(0)) + dialMethod.substring(1);

        mAccessTypeValue.setText(valueStr);

        // WIFI selector
        String[] entries = {getString(R.string.prefer_wifi), getString(R.string.wifi_only)};
        List list = new ArrayList();
        list.add(entries[0]);
        list.add(entries[1]);

        ArrayAdapter spinnerAdapter = new ArrayAdapter(getActivity(),
                R.layout.spinner_item, R.id.spinner_item_text, list);

        mWifiSelectionSpinner.setAdapter(spinnerAdapter);

        // Only the exact stored value "off" selects index 0 (prefer Wi-Fi); any other value, null
        // included, shows index 1 (Wi-Fi only).
        if ("off".equals(GuiContext.instance().networkUse.get())) {
            mWifiSelectionSpinner.setSelection(0);
        } else {
            mWifiSelectionSpinner.setSelection(1);
        }
        mWifiSelectionSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Inverse of the mapping above: index 0 stores "off" and index 1 stores
                        // "on", so any other stored value is replaced by "on" once the listener
                        // fires.
                        if (position == 0) {
                            GuiContext.instance().networkUse.set("off");
                        } else {
                            GuiContext.instance().networkUse.set("on");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // The shown entries are these raw strings, and their order fixes both the position read
        // back through indexOf and the string stored for each position.
        final ArrayList options = new ArrayList();
        String[] optionsArray = new String[] {"never", "ask", "always"};
        for (String option : optionsArray) {
            options.add(option);
        }

        String catchNewNativeOutgoingCall = GuiContext.instance().catchNewNativeOutgoingCall.get();

        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(),
                R.layout.spinner_item, R.id.spinner_item_text, options);

        mInterceptCallsSpinner.setAdapter(arrayAdapter);

        // indexOf gives -1 when the stored value is not one of the three options. The stored value
        // wins over a selection saved with the view, as OutgoingCallDialog may have changed it.
        mInterceptCallsSpinner.setSaveEnabled(false);
        mInterceptCallsSpinner.setSelection(options.indexOf(catchNewNativeOutgoingCall));

        mInterceptCallsSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Guards the lookup so only a position inside the options list is stored
                        // and marks the choice as changed.
                        if (position < options.size()) {
                            mCatchOutgoingCallChanged = true;
                            GuiContext.instance().catchNewNativeOutgoingCall
                                    .set((String) options.get(position));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        mButtonSipLog.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), SipLogActivity.class);
                        getActivity().startActivity(intent);
                    }
                });

        // Both this listener and the access-type one cast the host to MainActivity, so a different
        // host activity throws ClassCastException on click.
        mButtonAbout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).onAboutClicked();
                    }
                });

        mButtonAccessType.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).onAccessTypeClicked();
                    }
                }
        );

        // The access-type row is laid out only when accessTypeSwitchEnabled is true; otherwise
        // GONE removes it from the layout entirely.
        mButtonAccessType.setVisibility(AudienceGuiContext.instance().accessTypeSwitchEnabled.get() ?
                View.VISIBLE : View.GONE);

        //hide showTrafficLogging controls if trafficLogging is disabled
        if (!GuiContext.instance().trafficLogging.get()) {
            mSipLogControls.setVisibility(View.GONE);
        }

        // Progress is set before the listeners are attached, so loading the stored boost values
        // does not write them back.
        mSpeakerVolume.setProgress(GuiContext.instance().volumeBoostPlayback.get());
        mMicrophoneVolume.setProgress(GuiContext.instance().volumeBoostMicrophone.get());

        // The fromUser flag is ignored, so every progress change, including each step of a drag,
        // is stored immediately.
        mSpeakerVolume.setOnSeekBarChangeListener(
                new SeekbarChangeAdapter() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        GuiContext.instance().volumeBoostPlayback.set(progress);
                    }
                });

        mMicrophoneVolume.setOnSeekBarChangeListener(
                new SeekbarChangeAdapter() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        GuiContext.instance().volumeBoostMicrophone.set(progress);
                    }
                });

        return mainView;
    }

    /**
     * No-op base for SeekBar listeners so the boost listeners override only onProgressChanged.
     */
    class SeekbarChangeAdapter implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Applying the receiver status here, rather than on each selection, means repeated spinner
        // changes cause one OutgoingCallReceiver update when the screen is left.
        if (mCatchOutgoingCallChanged) {
            String catchNewNativeOutgoingCall = GuiContext.instance().catchNewNativeOutgoingCall.get();
            OutgoingCallReceiver.setStatus(getContext(), catchNewNativeOutgoingCall);
        }
    }

}
