/*
 * Builds the dialog from the routes available when it is created. Each name comes from the route's
 * toString. The checked row is found by searching that same array for the current route.
 */
package cz.dorvezo.audience.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Arrays;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.AudioRoute;

/**
 * Lets the user pick one of the available call audio routes; the current route is checked. The
 * change comes back through Softphone's audio route listener.
 */
public class AudioRouteSelectionDialog extends DialogFragment {

    public static final String TAG = AudioRouteSelectionDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AudioRoute[] routes = Instance.Audio.getAvailableCallAudioRoutes();
        String[] names = new String[routes.length];
        for (int i = 0; i < routes.length; i++) {
            names[i] = routes[i].toString();
        }
        // indexOf compares with equals. When the current route is not among the available ones, it
        // returns -1 and the dialog shows no row checked.
        int checked = Arrays.asList(routes).indexOf(Instance.Audio.getCallAudioRoute());
        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // routes is the array captured at creation, so which indexes it in the
                        // same order as names. The dialog closes after a single pick.
                        Instance.Audio.setCallAudioRoute(routes[which]);
                        dialog.dismiss();
                    }
                }).create();
    }
}
