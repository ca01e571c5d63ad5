/*
 * A spinner that opens an AlertDialog with a single-choice list instead of its own dropdown,
 * filled from the current adapter items with the selected position pre-checked. Item clicks, the
 * OK button, the back key and dismissal are all passed to the Observer; the spinner does not
 * change its own selection. Each performClick builds a new dialog in mDialog, and onDismiss clears
 * it.
 */
package cz.dorvezo.module.settings.ui.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cz.dorvezo.gui.R;
import cz.dorvezo.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class FormDialogSpinner<I> extends Spinner implements DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener, DialogInterface.OnKeyListener {

    private Observer mObserver;

    private AlertDialog mDialog;

    public interface Observer {

        public void onDialogSpinnerDismissed(FormDialogSpinner<?> spinner);

        public void onDialogSpinnerItemClicked(FormDialogSpinner<?> spinner, int which);

        public void onDialogOkButtonPressed();
    }

    public FormDialogSpinner(Context context) {
        super(context);
    }

    public FormDialogSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormDialogSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setObserver(Observer observer) {
        mObserver = observer;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The first back-key event, not repeats, closes the dialog and is reported as an OK press;
        // returning true consumes the key. This path and the OK button need setObserver called
        // beforehand.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mDialog.dismiss();
            mObserver.onDialogOkButtonPressed();
            return true;
        }
        return false;
    }

    protected AlertDialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(getPrompt());
        // Cancel has no listener of its own; it just dismisses, which still reaches onDismiss.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mObserver.onDialogOkButtonPressed();
            }
        });
        List<I> values = new ArrayList<I>();
        for (int i = 0; i < getAdapter().getCount(); i++) {
            values.add((I) getAdapter().getItem(i));
        }
        ArrayAdapter<I> adapter = new ArrayAdapter(getContext(), R.layout.spinner_item, values);
        builder.setSingleChoiceItems(adapter, getSelectedItemPosition(), this);

        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(this);
        dialog.setOnKeyListener(this);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mObserver != null) {
            mObserver.onDialogSpinnerItemClicked(this, which);
        }
        return;
    }

    @Override
    public boolean performClick() {
        mDialog = createDialog();
        // A subclass whose createDialog returns null gets the normal Spinner click behaviour.
        if (mDialog == null) {
            return super.performClick();
        }
        mDialog.show();

        TextUtil.updateTextSizeButton(mDialog);
        return true;
    }

    @Override
    public void onDismiss(DialogInterface v) {
        if (mObserver != null) {
            mObserver.onDialogSpinnerDismissed(this);
        }
        mDialog = null;
        return;
    }

}
