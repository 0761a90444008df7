/*
 * Drives the mask-fit screen: a start/stop control, a no-connection notice, and a mask seal panel
 * with a face icon and partly coloured text. The device state, from the arguments or pushed by the
 * host activity, decides which views show and what the button says, and the seal panel is visible
 * only in MASK_FIT. Seal readings arrive through setMaskSealUi and are reduced to a good/adjust
 * flag in maskSealedCorrect, and text and icon are redrawn only when that flag flips. Taps on the
 * button go to the host's presenter, so the host must be a SleepScreenView.
 */
package com.dorvedor.mon.ui.sleep;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.ui.tools.UiUtils;

public class RMONMaskFitFragment extends BaseSleepFragment implements View.OnClickListener {

    protected TextView noConnectionTextView;
    protected TextView maskFitButtonText;
    protected ImageView onOffImage;
    protected View maskSealLayout;
    protected ImageView maskSealImage;
    protected TextView maskSealTextView;
    protected OnFragmentInteractionListener listener;
    /**
     * Starts true, so the first draw in mapGUI shows the good-seal message, and a redraw happens
     * only once a reading falls on the other side of the threshold.
     */
    protected boolean maskSealedCorrect = true;


    /**
     * Only the state is stored; the settings entry of the bundle is left null.
     */
    public static RMONMaskFitFragment newInstance(FlowGenState flowGenState) {
        RMONMaskFitFragment fragment = new RMONMaskFitFragment();
        fragment.setArguments(getBundle(flowGenState, null));
        return fragment;
    }


    protected void restoreValues(Bundle args) {
        if (args == null) {
            return;
        }
        FlowGenState flowGenState = (FlowGenState) args.getSerializable("com.dorvedor.mon.ui.sleep.flowgen_state");
        setCurrentConnectionStatus(flowGenState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_maskfit, container, false);

        mapGUI(view);

        // Arguments are applied only on a first creation, not after a recreation with saved state.
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            restoreValues(getArguments());
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is taken here, after onCreateView, so a tap before this point is dropped by
        // the null check in onClick.
        if (!(getActivity() instanceof SleepScreenView)) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement " + this.getClass().getSimpleName() + ".OnFragmentInteractionListener");
        }
        listener = ((SleepScreenView) getActivity()).getPresenter();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View view) {

        // Covers both the time before onActivityCreated and the time after onDetach.
        if (listener == null) {
            return;
        }

        if (view.getId() == R.id.mask_fit_button_layout) {
            listener.onClickStartStopMaskFit();
        }
    }


    public void setCurrentConnectionStatus(FlowGenState flowGenState) {
        if(!isAlive()){
            return;
        }


        // isReady decides whether the device counts as connected, while the label and its colour
        // depend only on MASK_FIT: a white stop label during mask fit, and a green start label in
        // any other state.
        boolean isConnected = flowGenState.isReady();

        UiUtils.setVisibility(noConnectionTextView, !isConnected);
        UiUtils.setVisibility(onOffImage, isConnected);
        UiUtils.setVisibility(maskFitButtonText, isConnected);
        maskFitButtonText.setTextColor(getResources().getColor(flowGenState == FlowGenState.MASK_FIT ? R.color.white : R.color.green));
        maskFitButtonText.setText(flowGenState == FlowGenState.MASK_FIT ? R.string.mask_fit_stop_button : R.string.mask_fit_start_button);
        UiUtils.setVisibility(maskSealLayout, flowGenState == FlowGenState.MASK_FIT);

    }

    public void setMaskSealUi(float vibrationFrequency) {
        if(!isAlive()){
            return;
        }

        // The reading is multiplied by 60 and compared with 24: for example, 0.3 gives 18 and
        // counts as a good seal, while 0.5 gives 30 and asks for adjustment.
        boolean lowVibration = vibrationFrequency * 60 <= 24.0F;

        // If the flag is unchanged nothing is redrawn, so a stream of similar readings does not
        // reset the text each time.
        if (lowVibration == maskSealedCorrect) {
            return;
        }
        maskSealedCorrect = lowVibration;
        updateMaskSealState();
    }

    /**
     * Finds the emphasis phrase inside the full message and colours only that part, green for a
     * good seal and red otherwise; if the phrase does not occur in the message, the plain text is
     * shown.
     */
    private void updateMaskSealState() {
        String text = getResources().getString(maskSealedCorrect ? R.string.good_mask_seal : R.string.adjust_mask_seal);
        SpannableString spanText = new SpannableString(text);

        String textAppearance = getResources().getString(maskSealedCorrect ? R.string.good_mask_seal_emphasis : R.string.adjust_mask_seal_emphasis);
        int index = text.indexOf(textAppearance);
        int color = getResources().getColor(maskSealedCorrect ? R.color.green : R.color.red);

        if (index != -1) {
            // The span runs from index up to index plus the phrase length, with the end excluded.
            spanText.setSpan(new ForegroundColorSpan(color), index, index + textAppearance.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            maskSealTextView.setText(spanText);
        } else {
            maskSealTextView.setText(text);
        }

        maskSealImage.setImageResource(maskSealedCorrect ? R.drawable.sleep_happy_face : R.drawable.sleep_sad_face);
    }


    private void mapGUI(View view) {
        noConnectionTextView = (TextView) view.findViewById(R.id.mask_fit_no_connection_text_view);
        onOffImage = (ImageView) view.findViewById(R.id.mask_fit_on_off_image);
        maskFitButtonText = (TextView) view.findViewById(R.id.mask_fit_button_text);
        maskSealLayout = view.findViewById(R.id.mask_fit_mask_seal_layout);
        maskSealTextView = (TextView) view.findViewById(R.id.mask_fit_mask_seal_text);
        maskSealImage = (ImageView) view.findViewById(R.id.mask_fit_mask_seal_icon);

        view.findViewById(R.id.mask_fit_button_layout).setOnClickListener(this);

        // Draws the starting seal state so the panel is not blank when it first appears.
        updateMaskSealState();
    }

    /**
     * Implemented by the presenter that SleepScreenView.getPresenter returns.
     */
    public interface OnFragmentInteractionListener {
        void onClickStartStopMaskFit();

    }


}
