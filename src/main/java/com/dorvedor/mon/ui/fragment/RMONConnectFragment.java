/*
 * Shows the connect screen: an instruction line with an icon drawn inside the text, and a continue
 * button. Tapping continue asks for fine location through PermissionHandler. Once it is granted,
 * the button is removed and the host's onClickConnect starts the connection, while the
 * ConnectionWorkflowListener callbacks hide and restore the button during a connection. The host
 * activity must implement OnFragmentInteractionListener (checked in onAttach) and
 * RequiresOpenSettings (cast in onCreateView), or a ClassCastException is thrown.
 */
package com.dorvedor.mon.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.base.BaseNewConnectionActivity;
import com.dorvedor.mon.ui.handler.PermissionHandler;
import com.dorvedor.mon.ui.listener.RequiresOpenSettings;
import com.dorvedor.mon.utils.json.ImageTextSpan;

public class RMONConnectFragment extends Fragment implements View.OnClickListener, BaseNewConnectionActivity.ConnectionWorkflowListener, PermissionHandler.RequestPermissionsListener {
    private Button                   continueSetupButton;
    private OnFragmentInteractionListener listener;
    private PermissionHandler        permissionHandler;

    private ImageView                navigationHeader;

    private View                     marginTop;
    private View                     marginBottom;

    /**
     * Holds the instruction text, its icon bitmap and the context. onDestroyView recycles the
     * bitmap and nulls everything, so it is valid only between onCreateView and onDestroyView.
     */
    private ImageTextSpan            spannableString;

    @Override
    public void onConnectionStarted() {
        // INVISIBLE keeps the button's space in the layout, so the screen does not shift while
        // connecting.
        continueSetupButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onConnectionFinished() {
        continueSetupButton.setVisibility(View.VISIBLE);
    }

    public interface OnFragmentInteractionListener {
        void onClickConnect();
    }

    public RMONConnectFragment() {
        // empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_connect, container, false);
        Bundle bundle = getArguments();

        mapGUI(v);

        // A host activity without RequiresOpenSettings fails here with a ClassCastException.
        permissionHandler = new PermissionHandler(this, this, (RequiresOpenSettings)getActivity());

        // Without arguments the header keeps the visibility set in the layout; with arguments it
        // shows only when the patient-mode flag is true.
        if(bundle != null)
            navigationHeader.setVisibility(getArguments().getBoolean("com.dorvedor.mon.ui.base.patient_mode_connect") ? View.VISIBLE : View.INVISIBLE);

        return v;
    }

    private void mapGUI(View v){
        final Resources res = getResources();
        final TextView wakeupInstructions = (TextView) v.findViewById(R.id.connect_button_instructions_one);
        continueSetupButton = (Button) v.findViewById(R.id.connect_button_continue);
        navigationHeader = (ImageView) v.findViewById(R.id.connect_branding_logo);

        marginTop = v.findViewById(R.id.connect_margin_top_view);
        marginBottom = v.findViewById(R.id.connect_margin_bottom_view);

        continueSetupButton.setOnClickListener(this);
        final Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.bluetooth_icon);

        final String[] instructionText = res.getStringArray(R.array.start_setup_instructions_1);
        // The array is passed as the varargs, so its first two elements fill the two %s, and it
        // must hold at least two or format throws. E.g. parts "Press" and "Hold" give "Press",
        // three non-breaking spaces, then "Hold"; with that 5-character first part the icon span
        // runs from index 6 to 7, the middle one of the three spaces.
        final String finalInstructionText = String.format("%s\u00a0\u00a0\u00a0%s", instructionText);

        // the icon is placed on the first non-breaking space after the first instruction part
        spannableString = new ImageTextSpan(getActivity(), finalInstructionText, icon,
                instructionText[0].length() + 1,
                instructionText[0].length() + 2);

        // The SPANNABLE buffer type keeps the image span attached to the text once it is set.
        wakeupInstructions.setText(spannableString.text, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.connect_button_continue) {
            // ask permission for gps
            permissionHandler.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, 2,
                    "com.dorvedor.mon.app.preferences.loc_permission_never_ask", R.string.location_permission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result goes to PermissionHandler, which was created with this fragment as its
        // RequestPermissionsListener.
        permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(String permission) {
        startConnect();
    }

    @Override
    public void onPermissionDenied(String permission) {
    }

    private void startConnect() {
        // GONE drops the button from the layout, unlike the INVISIBLE in onConnectionStarted;
        // onConnectionFinished makes it visible again.
        continueSetupButton.setVisibility(View.GONE);

        // listener is null after onDetach, so a grant arriving then starts nothing.
        if (listener != null) {
            listener.onClickConnect();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement " + getClass().getSimpleName() + ".OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear spans
        spannableString.context = null;
        // A recycled bitmap can no longer be drawn, so this text must not be shown again; mapGUI
        // decodes a fresh one on the next onCreateView.
        spannableString.bitmap.recycle();
        spannableString.bitmap = null;
        spannableString.text.setSpan(null, 0, 1, 24);
        spannableString.text.clear();
        spannableString.text = null;
        spannableString = null;
    }

    /**
     * Uses views bound in mapGUI, so it must only be called after onCreateView.
     */
    public void showMargins() {
        marginTop.setVisibility(View.VISIBLE);
        marginBottom.setVisibility(View.VISIBLE);
    }
}
