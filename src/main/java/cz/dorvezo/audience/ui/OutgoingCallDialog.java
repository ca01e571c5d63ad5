/*
 * Asks the user whether to place an outgoing call through the app or as a plain GSM call. It reads
 * the call URI from the intent and takes a country title from Callee's area, cut at the first
 * comma. It resolves a display name by matching a StreamParty against the default account, then
 * fills the prompt with both names. One button places the call through
 * OutgoingCallReceiver.sipCall; the other first asks the receiver to ignore the next call, then
 * dials GSM. A switch stores "always" or "ask" for future calls. The activity finishes on a
 * missing URI, a missing account, any choice, or on pause.
 */
package cz.dorvezo.audience.ui;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.content.receiver.OutgoingCallReceiver;
import cz.dorvezo.gui.Activity;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Callee;
import cz.dorvezo.libsoftphone.event.StreamParty;
import cz.dorvezo.util.GsmCallUtil;

public class OutgoingCallDialog extends cz.dorvezo.gui.Activity {

    private static final Log.Tag TAG = new Log.Tag(OutgoingCallDialog.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("cz.dorvezo.audience.OUTGOING_CALL_URI") == null) {
            // should not happen
            finish();
            return;
        }
        setContentView(R.layout.outgoing_call_dialog);


        final String uri = getIntent().getStringExtra("cz.dorvezo.audience.OUTGOING_CALL_URI");
        Callee callee = new Callee(uri);
        String calling = callee.getArea().title;
        // Keeps the text before the first comma, so "A, B" becomes "A".
        if (calling.contains(",")) {
            calling = calling.split(",")[0];
        }

        String player = Instance.Registration.getDefaultAccount();
        if (player == null) {
            // no account
            finish();
            return;
        }
        StreamParty party = new StreamParty();
        party.currentTransportUri = uri;
        // The display name shown in the prompt comes from matching the party against the default
        // account.
        party.match(player);

        TextView prompt = (TextView)findViewById(R.id.call_prompt);
        prompt.setText(
                getString(
                        R.string.call_question,
                        party.displayName,
                        calling,
                        AndroidUtil.getString(R.string.app_name)
                )
        );

        View use = findViewById(R.id.do_call_button);
        use.setOnClickListener(view -> {
            // Hands the URI to the receiver with the handling action, then closes the dialog.
            OutgoingCallReceiver.sipCall(OutgoingCallDialog.this, uri, "cz.dorvezo.audience.HANDLE_OUTGOING_CALL");
            finish();
        });

        View dontUse = findViewById(R.id.do_gsm_call_button);
        dontUse.setOnClickListener(view -> {
            // let the GSM call placed below pass through without interception
            OutgoingCallReceiver.sendIgnoreNextCallBroadcast();
            GsmCallUtil.dialGsm(uri);
            finish();
        });

        TextView useText = (TextView) findViewById(R.id.use_always_text);
        useText.setText(
                getString(
                        R.string.always_use_app,
                        getString(R.string.app_name)
                )
        );

        SwitchCompat useSwitch = (SwitchCompat)findViewById(R.id.use_always_switch);
        // The switch starts unchecked each time, whatever setting is stored.
        useSwitch.setChecked(false);
        useSwitch.setOnCheckedChangeListener((button, checked) -> {
            // The choice is written both to GuiContext and to the receiver's status, as "always"
            // when checked and "ask" otherwise.
            GuiContext.instance().catchNewNativeOutgoingCall.set(checked ? "always" : "ask");
            OutgoingCallReceiver.setStatus(this, checked ? "always" : "ask");
        });

    }

    @Override
    public String getTrackingTag() {
        return TAG.name;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause closes the dialog as soon as it leaves the foreground, so it never
        // resumes with a stale prompt.
        finish();
    }

}
