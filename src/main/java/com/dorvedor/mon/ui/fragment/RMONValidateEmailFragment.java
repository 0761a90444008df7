/*
 * Shows the email address the account was registered with and passes taps on its change label and
 * continue button to the host activity through OnFragmentInteractionListener. The activity is
 * checked and stored as the listener when the fragment attaches, and cleared when it detaches, so
 * taps after detaching do nothing.
 */
package com.dorvedor.mon.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.model.manager.MaskModelRegistry;

/**
 * Shows the address the account was registered with, a link to change it and a continue button.
 */
public class RMONValidateEmailFragment extends Fragment implements View.OnClickListener {

    /**
     * Null until onAttach and again after onDetach; onClick checks it before any call.
     */
    private OnFragmentInteractionListener listener = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching fails with ClassCastException when the activity lacks the callbacks.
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
        View view = inflater.inflate(R.layout.fragment_validate_email, container, false);
        mapGUI(view);
        return view;
    }

    private void mapGUI(View view) {
        // The address is read only once, when the view is built, so a later change shows only
        // after the view is created again.
        TextView emailText = (TextView) view.findViewById(R.id.validate_email_address);
        // The address comes from the saved registration data.
        emailText.setText(MaskModelRegistry.getInstance().getRegistrationData().getEmail());
        view.findViewById(R.id.validate_email_change_label).setOnClickListener(this);
        view.findViewById(R.id.validate_email_continue_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Clicks from any other view match no case and are ignored.
        switch (v.getId()) {
            case R.id.validate_email_change_label:
                listener.onClickChange();
                break;
            case R.id.validate_email_continue_button:
                listener.onClickContinue();
                break;
        }
    }

    /**
     * Each method matches one of the two clickable views set up in mapGUI.
     */
    public interface OnFragmentInteractionListener {

        void onClickChange();

        void onClickContinue();
    }
}
