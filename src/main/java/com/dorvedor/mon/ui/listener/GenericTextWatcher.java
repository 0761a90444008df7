/*
 * Reports typing and delete presses in one view to its fragment, identified by the view's id. Text
 * changes go to onEditTextManuallyInputKey and delete presses go to
 * onEditTextManuallyInputKeyBack. The constructor installs this object only as the view's key
 * listener, so it must also be added as a text watcher for onTextChanged to run.
 */
package com.dorvedor.mon.ui.listener;

import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

public class GenericTextWatcher implements TextWatcher, View.OnKeyListener {

    private View view;
    private OnEditTextInteractionListener mListener;

    public GenericTextWatcher(View view, Fragment fragment) {
        this.view = view;

        this.view.setOnKeyListener(this);

        // The fragment must implement OnEditTextInteractionListener, or this cast throws
        // ClassCastException.
        mListener = (OnEditTextInteractionListener) fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:
                    // Returning true consumes the delete key-down, so the view's own handling of
                    // that key event does not run.
                    mListener.onEditTextManuallyInputKeyBack(view.getId());
                    return true;
                default:
                    break;
            }
            return false;
        }

        // Events other than key down are consumed only for the delete key
        return keyCode == KeyEvent.KEYCODE_DEL;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This fires for every text change, whatever its size, and passes only the view id, not
        // the text.
        mListener.onEditTextManuallyInputKey(view.getId());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public interface OnEditTextInteractionListener {

        void onEditTextManuallyInputKeyBack(int pEditTextId);

        void onEditTextManuallyInputKey(int pEditTextId);
    }

}
