package com.dorvedor.mon.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.listener.GenericTextWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Manual entry of the device key, one box per character: the boxes are the EditText children of
 * manual_key_input_layout, so the layout sets the key length. Typing moves the focus to the next
 * box and delete goes back. Continue is enabled once every box is filled. Created by reflection
 * from RMONAuthenticationActivity, so it keeps a public no-argument constructor.
 */
public class RMONManuallyInputKeyFragment extends Fragment implements View.OnClickListener, GenericTextWatcher.OnEditTextInteractionListener {

    /**
     * Null outside the onAttach to onDetach span, when clicks are ignored.
     */
    private OnFragmentInteractionListener listener = null;

    private final List<EditText> keyEditTexts = new ArrayList<>();
    private TextView errorLabel;
    private View continueButton;

    public RMONManuallyInputKeyFragment() {
        // empty constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the callback interface, or attaching fails with
        // ClassCastException.
        if (!(activity instanceof OnFragmentInteractionListener)) {
            throw new ClassCastException(activity.toString() + " must implement "
                    + getClass().getSimpleName() + ".OnFragmentInteractionListener");
        }
        listener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_manually_input_key, container, false);
        mapGUI(v);

        // Set by the activity when it switches here after rejected scans: the error shows at once.
        Bundle args = getArguments();
        if (args != null && args.getBoolean(BaseActivity.AUTHENTICATION_ERROR)) {
            showErrorManual(0);
        }
        return v;
    }

    private void mapGUI(View v) {
        keyEditTexts.clear();
        ViewGroup keyLayout = (ViewGroup) v.findViewById(R.id.manual_key_input_layout);
        for (int i = 0; i < keyLayout.getChildCount(); i++) {
            View child = keyLayout.getChildAt(i);
            if (child instanceof EditText) {
                EditText editText = (EditText) child;
                // GenericTextWatcher reports boxes by view id, so each box needs its own.
                if (editText.getId() == View.NO_ID) {
                    editText.setId(View.generateViewId());
                }
                editText.addTextChangedListener(new GenericTextWatcher(editText, this));
                keyEditTexts.add(editText);
            }
        }
        errorLabel = (TextView) v.findViewById(R.id.manual_key_error_label);
        continueButton = v.findViewById(R.id.manual_key_continue_button);
        continueButton.setOnClickListener(this);
        v.findViewById(R.id.manual_key_scan_img).setOnClickListener(this);
        updateContinueButton();
    }

    /**
     * Shows the error for a rejected key: every box is cleared and the focus goes to the box at
     * position. The boxes are cleared first, because each change hides the error.
     */
    public void showErrorManual(int position) {
        for (EditText editText : keyEditTexts) {
            editText.setText("");
        }
        if (position < keyEditTexts.size()) {
            keyEditTexts.get(position).requestFocus();
        }
        errorLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEditTextManuallyInputKey(int pEditTextId) {
        int index = indexOfEditText(pEditTextId);
        if (index < 0) {
            return;
        }
        errorLabel.setVisibility(View.INVISIBLE);
        // A filled box hands the focus to the next one.
        if (keyEditTexts.get(index).length() > 0 && index + 1 < keyEditTexts.size()) {
            keyEditTexts.get(index + 1).requestFocus();
        }
        updateContinueButton();
    }

    @Override
    public void onEditTextManuallyInputKeyBack(int pEditTextId) {
        int index = indexOfEditText(pEditTextId);
        if (index < 0) {
            return;
        }
        // GenericTextWatcher consumes the delete key, so the character is removed here. An empty
        // box clears the previous one and moves the focus back to it.
        EditText editText = keyEditTexts.get(index);
        if (editText.length() > 0) {
            editText.setText("");
        } else if (index > 0) {
            EditText previous = keyEditTexts.get(index - 1);
            previous.setText("");
            previous.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.manual_key_continue_button:
                listener.onClickContinueManuallyInputKey(getKey());
                break;
            case R.id.manual_key_scan_img:
                listener.onClickScanImg();
                break;
        }
    }

    private int indexOfEditText(int id) {
        for (int i = 0; i < keyEditTexts.size(); i++) {
            if (keyEditTexts.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private String getKey() {
        StringBuilder key = new StringBuilder();
        for (EditText editText : keyEditTexts) {
            key.append(editText.getText().toString());
        }
        return key.toString();
    }

    private void updateContinueButton() {
        boolean complete = true;
        for (EditText editText : keyEditTexts) {
            if (editText.length() == 0) {
                complete = false;
                break;
            }
        }
        continueButton.setEnabled(complete);
    }

    public interface OnFragmentInteractionListener {

        void onClickContinueManuallyInputKey(String key);

        void onClickScanImg();
    }
}
