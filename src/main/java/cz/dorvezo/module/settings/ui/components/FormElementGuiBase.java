/*
 * Lets a settings form handle any control alike: get and set its string value, its key, priority
 * and view, and validation that throws on failure.
 */
package cz.dorvezo.module.settings.ui.components;

import android.view.View;

import cz.dorvezo.libsoftphone.data.ModificationProps;
import cz.dorvezo.module.settings.account.FormValidatorException;

/**
 * A form control bound to one settings key.
 */
public interface FormElementGuiBase {
    void validatorError() throws FormValidatorException;

    String getValue();

    void setValue(String value);

    String getKey();

    ModificationProps getPriority();

    View getView();
}
