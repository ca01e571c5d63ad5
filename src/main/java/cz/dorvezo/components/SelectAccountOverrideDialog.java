/*
 * Shows the first two options as the dialog's positive and negative buttons and, once shown,
 * counts down four seconds before choosing the first option on its own. Options past the second
 * get no button, and the multi-selection flag has no effect because this create() builds no list.
 * The countdown writes the remaining seconds into the message and stops if the dialog has already
 * closed.
 */
package cz.dorvezo.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.CountDownTimer;

import cz.dorvezo.gui.R;

import java.util.List;

public class SelectAccountOverrideDialog<T> extends OptionDialog<T> {

    public SelectAccountOverrideDialog(Context context,
            boolean isMultipleSelection, String title, List<T> options,
            OnOptionSelectedListener<T> listener) {
        super(context, isMultipleSelection, title, options, listener);
    }

    @Override
    protected AlertDialog create(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // An empty message at build time gives the countdown text in show() something to replace.
        builder.setMessage("");
        int size = mOptions.size();
        if (size > 0) {
            builder.setPositiveButton(mOptions.get(0).toString(), new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.onSingleOptionSelected(mOptions.get(0));
                    }
                    dialog.dismiss();
                }
            });
        }
        
        if (size > 1) {
            builder.setNegativeButton(mOptions.get(1).toString(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.onSingleOptionSelected(mOptions.get(1));
                    }
                    dialog.dismiss();
                }
            });
        }
        
        return builder.create();
    }

    @Override
    public void show() {
        super.show();
        
        // Ticks every 1000 ms over 4000 ms; the message shows whole seconds left, so 3999 ms reads
        // as 3.
        new CountDownTimer( 4000, 1000 ) {
            @Override
            public void onTick( long millisUntilFinished ) {
                if( mDialog.isShowing() ) {
                    mDialog.setMessage( getMessage( millisUntilFinished ) );
                }
                else {
                    // Stopping the timer here keeps a dialog closed by a button or by dismiss()
                    // from also being chosen by onFinish.
                    cancel();
                }
            }

            private String getMessage( long millisUntilFinished ) {
                Resources resources =  mDialog.getContext().getResources();
                // Needs at least one option, since get(0) throws on an empty list.
                return String.format(
                    resources.getString( R.string.will_dial_with ) + " \"%s\" "
                    + resources.getString( R.string.in ) + " %s " + resources.getString( R.string.seconds ),
                    mOptions.get(0).toString(),
                    String.valueOf( millisUntilFinished / 1000 ) );
            }

            @Override
            public void onFinish() {
                // Checked again because the dialog can close between the last tick and the finish.
                if( mDialog.isShowing() ) {
                    mDialog.setMessage( getMessage( 0 ) );
                    if( mListener != null ) {
                        mListener.onSingleOptionSelected( mOptions.get( 0 ) );
                    }
                    mDialog.dismiss();
                }
            }
        }.start();
    }

}
