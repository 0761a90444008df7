/*
 * Shows the firmware-upgrade-success screen. One second after each resume the success image scales
 * in from its center and becomes visible. The continue button hands control to the host's
 * continueAuthentication. onPause drops any pending delayed animation, and a host that does not
 * implement OnFragmentInteractionListener makes onAttach throw.
 */
package com.dorvedor.mon.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvedor.airmini.china.R;

/**
 * A {@link Fragment} subclass.
 */
public class RMONFirmwareUpgradeCompleteFragment extends Fragment implements View.OnClickListener {

    private Button continueButton;
    private ImageView successImage;
    /**
     * Created anew on each resume; onPause clears whatever it still holds.
     */
    private Handler handler;
    private OnFragmentInteractionListener listener = null;

    @Override
    public void onClick(View v) {
        // listener is null before attach and after detach, so clicks then do nothing.
        if (listener == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.firmware_upgrade_continue_button:
                listener.continueAuthentication();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnFragmentInteractionListener)) {
            throw new ClassCastException(activity.toString() + " must implement "
                    + getClass().getSimpleName() + ".OnFragmentInteractionListener");
        }
        listener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        handler = new Handler();
        // After 1000 ms the image animates and is shown; if the fragment pauses first, the
        // callback is removed and never runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.scale_from_center);
                successImage.startAnimation(animation);
                successImage.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Passing null removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firmware_upgrade_complete, container, false);
        mapGUI(view);
        setupListener();
        return view;
    }

    private void setupListener() {
        continueButton.setOnClickListener(this);
    }

    private void mapGUI(View view) {
        continueButton = (Button) view.findViewById(R.id.firmware_upgrade_continue_button);
        successImage = (ImageView) view.findViewById(R.id.success_image);
    }

    /**
     * Must be implemented by the host activity; onAttach throws ClassCastException otherwise.
     */
    public interface OnFragmentInteractionListener {

        public void continueAuthentication();
    }

}
