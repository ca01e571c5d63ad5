/*
 * Finds the ringtone picker on the Ringtone settings form and opens its dialog. An item click
 * alone must leave the stored default handle unchanged, while the positive button saves it and
 * updates the shown selection. A second round picks another item and cancels, then reopens and
 * confirms without picking; that must keep the earlier saved choice. find walks the view tree
 * depth-first and returns the first FormDialogSpinner.
 */
package cz.dorvezo.module.settings.preferences.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.module.settings.ui.components.FormDialogSpinner;

/** J41: the Ringtone form lists the app's ringtones; a pick confirmed with OK becomes the default. */
@RunWith(RobolectricTestRunner.class)
public class RingtonesTest {

    @Test
    public void pickedRingtoneIsSavedOnOk() {
        Phone.signIn();
        Phone phone = new Phone();
        Activity main = phone.launch();
        FormDialogSpinner<?> picker = find(phone.settingsRow(main, "Ringtone").getWindow().getDecorView());
        assertEquals("Default", picker.getSelectedItem().toString());

        picker.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The dialog lists 15 ringtones. The loop then locates Cycle by its label rather than by a
        // fixed position.
        assertEquals(15, list.getCount());
        int cycle = 0;
        while (!"Cycle".equals(list.getItemAtPosition(cycle).toString()))
            cycle++;
        Shadows.shadowOf(list).performItemClick(cycle);
        // Before OK the default is still "ringtone_dd", so a click in the list alone saves
        // nothing.
        assertEquals("ringtone_dd", Instance.Ringtones.getDefaultCallHandle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals("ringtone_cy", Instance.Ringtones.getDefaultCallHandle());
        assertEquals("Cycle", picker.getSelectedItem().toString());

        // A pick left with Cancel is not what a later OK saves.
        picker.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks any item other than Cycle: index 1 when Cycle is first, otherwise index 0.
        Shadows.shadowOf(dialog.getListView()).performItemClick(cycle == 0 ? 1 : 0);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.idle();
        picker.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        // The cancelled pick was dropped, so the reopened dialog's OK saves Cycle again.
        assertEquals("ringtone_cy", Instance.Ringtones.getDefaultCallHandle());
    }

    /**
     * Depth-first search that returns null when no spinner lies under the view.
     */
    private static FormDialogSpinner<?> find(View view) {
        if (view instanceof FormDialogSpinner)
            return (FormDialogSpinner<?>) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FormDialogSpinner<?> found = find(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
