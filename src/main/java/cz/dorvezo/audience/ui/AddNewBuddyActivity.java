/*
 * Saves the contact as soon as the save button is tapped and closes the form right after the call.
 * No field is checked first.
 */
package cz.dorvezo.audience.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cz.dorvezo.audience.util.Utils;
import cz.dorvezo.gui.Activity;
import cz.dorvezo.gui.audience.R;

/**
 * Form adding a phone contact: first name, last name and number, saved through
 * Utils.addNativeContact.
 */
public class AddNewBuddyActivity extends Activity {

    public static final String TAG = AddNewBuddyActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_buddy_activity);
        findViewById(R.id.buddy_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the trimmed text of the three fields and null as the last argument. An
                // empty field is passed as an empty string, not rejected.
                Utils.addNativeContact(AddNewBuddyActivity.this, text(R.id.buddy_first_name),
                        text(R.id.buddy_last_name), text(R.id.buddy_number), null);
                finish();
            }
        });
    }

    /**
     * The view with this id must be an EditText in the layout, or the cast throws.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    @Override
    public String getTrackingTag() {
        return TAG;
    }
}
