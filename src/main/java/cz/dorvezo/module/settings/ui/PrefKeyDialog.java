/*
 * Lets the user read or write one setting by key. With no account id it works on the global
 * preferences; with an account id it works on a clone of that account's XML record. Get fills the
 * value field from the chosen store and Set writes the value field back. Account edits build up on
 * the clone and are stored through saveAccount only when the dialog stops.
 */
package cz.dorvezo.module.settings.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import cz.dorvezo.ali.XML;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.Preferences;
import cz.dorvezo.util.KeyValueConvertor;

public class PrefKeyDialog extends Dialog implements View.OnClickListener {

    private final EditText mKey, mValue;
    private final XML mAccount;

    public PrefKeyDialog(Context context, String account) {
        super(context);
        if(account == null)
            mAccount = null;
        else {
            // The clone keeps Set changes local until onStop saves them.
            mAccount = Instance.Registration.findAccount(account).clone();
        }
        setContentView(R.layout.prefkey_dialog);
        setCancelable(true);


        findViewById(R.id.get).setOnClickListener(this);
        findViewById(R.id.set).setOnClickListener(this);

        mKey = (EditText)findViewById(R.id.key);
        mValue = (EditText)findViewById(R.id.value);
        
        if(account == null) {
            setTitle(R.string.prefkey);
        } else {
            setTitle(String.format(context.getString(R.string.prefkey_account), account));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        String key = mKey.getText().toString();
        if (id == R.id.get) {
            if(mAccount == null) {
                // A missing key clears the field instead of showing a default. An existing key is
                // read through a KeyValueConvertor wrapped around an untyped Key.
                if(!Instance.preferences.keyExists(key))
                    mValue.setText(null);
                else {
                    KeyValueConvertor convertor = new KeyValueConvertor(Instance.preferences.new Key<Object>(key));
                    mValue.setText(convertor.load());
                }
            }
            else {
                // For an account, the key names a child of the account XML. It is read from the
                // clone, so unsaved edits show up.
                mValue.setText(mAccount.getChildValue(key));
            }
        } else if (id == R.id.set){
            String value = mValue.getText().toString();
            if(mAccount == null) {
                Preferences.Key prefKey = Instance.preferences.new Key<Object>(key);
                // If saving fails, the stack trace is printed and the field is reset to the value
                // the key currently holds, so the field never shows text that was not stored.
                try {
                    new KeyValueConvertor(prefKey).save(value);
                } catch (Throwable e) {
                    e.printStackTrace();
                    mValue.setText(prefKey.get().toString());
                }
            } else {
                // Only the clone changes here.
                mAccount.setChildValue(key, value);
            }
        }
    }

    @Override
    protected void onStop() {
        // The whole edited account is written back whenever the dialog stops, even if nothing was
        // set.
        if(mAccount != null)
            Instance.Registration.saveAccount(mAccount);
        super.onStop();
    }
}
