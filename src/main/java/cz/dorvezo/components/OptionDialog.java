/*
 * Wraps an Android AlertDialog that lets the user pick one option or several from a list of
 * arbitrary objects, each labelled by its toString(). The constructor stores the options and
 * listener and then builds the dialog through the overridable create(), so an override sees those
 * fields already set. In single mode a tap reports that option at once and closes the dialog. In
 * multi mode each checkbox toggle adds or removes the option in a shared selection list, which is
 * reported only when OK is pressed.
 */
package cz.dorvezo.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
* Dialog for choose option(s) from a list. Option is created for any T type.
*
* @param <T> class of option
*
*/
public class OptionDialog<T> {
    /**
     * Listener iface for receive which options are selected.
     *
     * @param <T> class of option
     */
    public static interface OnOptionSelectedListener<T> {
        void onSingleOptionSelected(T option); 
        void onMultiOptionSelected(List<T> options);
    }
    
    protected List<T> mOptions;
    /**
     * Checked options in the order they were ticked; created only in multi-selection mode and left
     * null otherwise.
     */
    protected List<T> mOptionsSelected;
    protected boolean isMultipleSelection;
    protected AlertDialog mDialog;
    protected OnOptionSelectedListener<T> mListener;
    
    public OptionDialog(Context context, boolean isMultipleSelection, String title, List<T> options, OnOptionSelectedListener<T> listener) {
        init(context, isMultipleSelection, title, options, listener);
    }
    
    private void init(Context context, boolean isMultipleSelection, String title, List<T> options, OnOptionSelectedListener<T> listener) {
        this.isMultipleSelection = isMultipleSelection;
        
        // A null options list becomes an empty one, so create() can size its label array without a
        // null check; a non-null list is kept by reference, not copied.
        if (options == null) {
            this.mOptions = new ArrayList<T>();
        } else { 
            this.mOptions = options;
        }
        
        this.mOptionsSelected = (isMultipleSelection) ? new ArrayList<T>() : null; 
        this.mListener = listener;
        
        // create() runs last, after the mode, options and listener are set, because both this
        // class and its subclasses read them while building; the title is applied to the built
        // dialog afterwards.
        this.mDialog = create(context);
        this.mDialog.setTitle(title);
    }
    
    public T getOptions(int index) throws IndexOutOfBoundsException {
        if (mOptions != null) {
            return mOptions.get(index);
        } else {
            return null;
        }
    }
    
    public List<T> getOptions() {
        return mOptions;
    }
    
    protected void select(int index) throws Exception {
        if (index > mOptions.size()) {
            throw new IndexOutOfBoundsException();
        }
        if (mOptions == null) {
            throw new NullPointerException();
        }
        // In single-selection mode nothing is recorded here; the choice goes straight to the
        // listener.
        if (isMultipleSelection) {
            mOptionsSelected.add(mOptions.get(index));
        }
    }
    
    protected void deselect(int index) throws Exception {
        if (index > mOptions.size()) {
            throw new IndexOutOfBoundsException();
        }
        if (mOptions == null) {
            throw new NullPointerException();
        }
        if (isMultipleSelection) {
            // remove(Object) drops the first element equal to the option, so with duplicate
            // options unticking one may remove the entry that the other added.
            mOptionsSelected.remove(mOptions.get(index));
        }
    }
    
    public boolean isShowing() {
        return mDialog.isShowing();
    }
    
    public void setMessage(CharSequence message) {
        mDialog.setMessage(message);
    }
    
    public void dismiss() {
        mDialog.dismiss();
    }
    
    protected AlertDialog create(Context context) {
        
        // Labels are taken once here, so later changes to the options list or its elements do not
        // relabel the items already shown.
        String[] options = new String[mOptions.size()];
        for (int i=0; i < options.length; i++) {
            options[i] = mOptions.get(i).toString();
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (isMultipleSelection) {
            // Passing null as the checked array starts every item unticked, which matches the
            // empty selection list.
            builder.setMultiChoiceItems(options, null, new DialogInterface.OnMultiChoiceClickListener() {
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (isChecked) {
                        try {
                            select(which);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            deselect(which);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                  if (mListener != null) {
                      // The selection list itself is passed, not a copy, so the listener shares it
                      // with this dialog.
                      mListener.onMultiOptionSelected(mOptionsSelected);
                  }
                  dialog.dismiss();
              }
            });
        } else {
            builder.setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.onSingleOptionSelected(mOptions.get(which));
                    }
                    dialog.dismiss();
                }
            });
        }
        return builder.create();
    }
    
    public void show() {
        mDialog.show();
    }
    
}
