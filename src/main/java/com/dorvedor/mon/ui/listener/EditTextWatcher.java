/*
 * Reduces TextWatcher to one abstract callback, onChanged, which receives the whole edited text
 * after each change. The before- and during-change callbacks do nothing.
 */
package com.dorvedor.mon.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class EditTextWatcher implements TextWatcher {
    public abstract void onChanged(CharSequence s);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        onChanged(editable);
    }
}
