/*
 * Inflates the interrupted-upgrade layout, makes this fragment the click listener of both labels,
 * and turns a tap on either into one call on the host activity's listener. The activity is bound
 * as that listener in onAttach and released in onDetach, so the host hears only taps made while
 * the fragment is attached.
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

/**
 * Shown after an interrupted upgrade, with two labels acting as buttons: not now and try again.
 */
public class RMONFirmwareUpgradeInterruptedFragment extends Fragment implements View.OnClickListener {

    /**
     * Null outside the onAttach to onDetach span, when clicks are ignored.
     */
    private OnFragmentInteractionListener listener = null;

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        // Any other view id falls through with no call, so only the two labels wired in mapGUI
        // reach the host.
        switch (v.getId()) {
            case R.id.firmware_upgrade_interrupted_not_now_label:
                listener.notNow();
                break;
            case R.id.firmware_upgrade_interrupted_try_again_label:
                listener.tryAgain();
                break;
        }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_firmware_upgrade_interrupted, container, false);
        mapGUI(view);
        return view;
    }

    private void mapGUI(View view) {
        // Both labels are looked up in the view just inflated, by the same ids that onClick
        // switches on, so a changed id must be changed in both places.
        TextView notNowText = (TextView) view.findViewById(R.id.firmware_upgrade_interrupted_not_now_label);
        notNowText.setOnClickListener(this);
        TextView tryAgainText = (TextView) view.findViewById(R.id.firmware_upgrade_interrupted_try_again_label);
        tryAgainText.setOnClickListener(this);
    }

    /**
     * Implemented by the host activity; each method matches one label and is called at most once
     * per tap.
     */
    public interface OnFragmentInteractionListener {

        public void notNow();

        public void tryAgain();
    }

}
