/*
 * Shows the consent and entry screen for clinical mode, reading and storing everything through the
 * OnFragmentInteractionListener captured in onAttach. setupUI and setupListeners read that
 * listener without a null check, so the host activity must implement it. When the host reports
 * terms already agreed, the terms and cookies rows are hidden and Continue is active at once.
 * Otherwise Continue is dimmed until the terms checkbox is ticked, and a tap while unticked only
 * recolours the checkbox as an error. On a valid Continue, the cookies checkbox state is handed to
 * the host before onClickContinue.
 */
package com.dorvedor.mon.ui.section.hme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.tools.LinkManager;
import com.dorvedor.mon.ui.tools.UiUtils;
import com.dorvedor.mon.ui.view.RMONCheckbox;

public class RMONHmeWelcomeFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView clinicalExitButton;
    private Button continueButton;
    private View cookiesUsage;
    private RMONCheckbox cookiesUsageCheckbox;
    private Drawable cookiesUsageCheckboxDrawable;
    private TextView cookiesUsageTextView;
    private OnFragmentInteractionListener listener;
    private View termsAndConditions;
    private RMONCheckbox termsAndConditionsCheckBox;
    private Drawable termsAndConditionsCheckboxDrawable;
    private TextView termsAndConditionsTextview;

    /**
     * Callbacks the host implements; the fragment keeps no consent state of its own and asks the
     * host each time.
     */
    public interface OnFragmentInteractionListener {
        void onClickContinue();

        void onClickExit();

        void setCookiesAccepted(boolean accepted);

        boolean isCookiesAccepted();

        boolean getTermsAndPolicyAgreed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hme_fragment_welcome, container, false);
        mapGUI(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the terms checkbox is recycled when the view is torn down; a new one is mapped on
        // the next onCreateView.
        termsAndConditionsCheckBox.recycle();
    }

    private void mapGUI(View view) {
        this.cookiesUsage = view.findViewById(R.id.clinical_cookies_confirmation_checkbox_layout);
        this.cookiesUsageTextView = (TextView) view.findViewById(R.id.clinical_cookies_confirmation_checkbox_text);
        this.cookiesUsageCheckbox = (RMONCheckbox) view.findViewById(R.id.clinical_cookies_confirmation_checkbox);
        this.termsAndConditions = view.findViewById(R.id.welcome_clinical_confirmation_checkbox_layout);
        this.termsAndConditionsTextview = (TextView) view.findViewById(R.id.welcome_clinical_confirmation_checkbox_text);
        this.termsAndConditionsCheckBox = (RMONCheckbox) view.findViewById(R.id.welcome_clinical_confirmation_checkbox_button);
        this.continueButton = (Button) view.findViewById(R.id.clinical_welcome_continue);
        this.clinicalExitButton = (TextView) view.findViewById(R.id.clinical_welcome_exit);
        ImageView clinicalWelcomeImageview = (ImageView) view.findViewById(R.id.clinical_welcome_imageview);
        UiUtils.tintMonochromeImage(clinicalWelcomeImageview, R.drawable.airmini_logo_large, R.color.white);
        // setupUI and setupListeners need every field mapped above, so they run after the lookups.
        setupUI();
        setupListeners();
    }

    private void setupUI() {
        // The left compound drawable is wrapped for tinting, and the same wrapped drawable is
        // reused whenever the tint switches between normal and error.
        this.cookiesUsageCheckboxDrawable = DrawableCompat.wrap(this.cookiesUsageCheckbox.getCompoundDrawables()[0]);
        this.cookiesUsageCheckbox.setChecked(this.listener.isCookiesAccepted());
        UiUtils.setTintColor(this.cookiesUsageCheckbox, false, this.cookiesUsageCheckboxDrawable);
        new LinkManager(this.cookiesUsageTextView).insertAndCreateLinkToAssetFile(R.string.cookies_learn_more, R.string.cookies_learn_more_filename).stripUnderlines();
        // Returning early leaves the terms drawable null and Continue at full alpha. This holds
        // because validateConsentCheck returns before using them, and onCheckedChanged is only
        // registered when terms are not yet agreed.
        if (this.listener.getTermsAndPolicyAgreed()) {
            this.termsAndConditions.setVisibility(View.GONE);
            this.cookiesUsage.setVisibility(View.GONE);
            return;
        }
        this.termsAndConditionsCheckboxDrawable = DrawableCompat.wrap(this.termsAndConditionsCheckBox.getCompoundDrawables()[0]);
        new LinkManager(this.termsAndConditionsTextview).insertAndCreateLinkToAssetFile(R.string.terms_of_use, R.string.terms_of_use_filename).insertAndCreateLinkToAssetFile(R.string.privacy_policy, R.string.privacy_policy_filename).stripUnderlines();
        UiUtils.setTintColor(this.termsAndConditionsCheckBox, false, this.termsAndConditionsCheckboxDrawable);
        // The dimming is visual only; the click itself is gated by validateConsentCheck, and
        // onCheckedChanged restores alpha when the box is ticked.
        UiUtils.setAlphaView(this.continueButton, false);
    }

    private void setupListeners() {
        this.continueButton.setOnClickListener(this);
        this.clinicalExitButton.setOnClickListener(this);
        if (!this.listener.getTermsAndPolicyAgreed()) {
            this.termsAndConditionsCheckBox.setOnCheckedChangeListener(this);
            // A tap anywhere on the row is forwarded to the checkbox, so the change still reaches
            // onCheckedChanged.
            this.termsAndConditions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RMONHmeWelcomeFragment.this.termsAndConditionsCheckBox.performClick();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks arriving after onDetach, when the listener has been cleared, are ignored.
        if (this.listener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.clinical_welcome_continue:
                if (validateConsentCheck()) {
                    // The cookies choice is stored only on a successful continue; toggling the box
                    // alone saves nothing, and exit discards it.
                    this.listener.setCookiesAccepted(this.cookiesUsageCheckbox.isChecked());
                    this.listener.onClickContinue();
                    return;
                }
                return;
            case R.id.clinical_welcome_exit:
                this.listener.onClickExit();
                return;
            default:
                return;
        }
    }

    /**
     * Returns true at once when terms are already agreed. Otherwise it returns the terms checkbox
     * state, and if the box is unchecked it switches the tint to the error colour;
     * onCheckedChanged resets it.
     */
    protected boolean validateConsentCheck() {
        if (this.listener.getTermsAndPolicyAgreed()) {
            return true;
        }
        boolean checked = this.termsAndConditionsCheckBox.isChecked();
        if (!checked) {
            UiUtils.setTintColor(this.termsAndConditionsCheckBox, true, this.termsAndConditionsCheckboxDrawable);
        }
        return checked;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The ID check limits this to the terms checkbox. Any change clears the error tint and
        // sets Continue's alpha to match the new checked state.
        if (compoundButton.getId() == R.id.welcome_clinical_confirmation_checkbox_button) {
            UiUtils.setTintColor(this.termsAndConditionsCheckBox, false, this.termsAndConditionsCheckboxDrawable);
            UiUtils.setAlphaView(this.continueButton, checked);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null.
        if (context instanceof OnFragmentInteractionListener) {
            this.listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }
}
