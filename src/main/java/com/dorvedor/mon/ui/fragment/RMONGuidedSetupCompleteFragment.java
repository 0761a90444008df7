package com.dorvedor.mon.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.utils.preferences.AppPreferences;

/**
 * Last page of the guided setup pager, after the guides. Its button ends the setup through the
 * host activity.
 */
public class RMONGuidedSetupCompleteFragment extends Fragment implements View.OnClickListener {

    /**
     * Null outside the onAttach to onDetach span, when clicks are ignored.
     */
    private OnFragmentInteractionListener listener = null;

    public RMONGuidedSetupCompleteFragment() {
        // empty constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // As a page of the pager this is a child fragment, so the activity is the guided setup
        // activity. It must implement the callback interface, or attaching fails with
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
        View view = inflater.inflate(R.layout.fragment_guided_setup_complete, container, false);
        view.findViewById(R.id.guided_setup_complete_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.guided_setup_complete_button) {
            // Read by RMONAuthenticationActivity: after a later authentication the patient goes on
            // to the status screen.
            AppPreferences.getAppInstance().putBoolean("com.dorvedor.mon.app.preferences.has_seen_guided_setup", true);
            listener.onClickSetupComplete();
        }
    }

    public interface OnFragmentInteractionListener {

        void onClickSetupComplete();
    }
}
