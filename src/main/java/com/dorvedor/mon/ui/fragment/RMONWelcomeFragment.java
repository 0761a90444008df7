/*
 * Shows the welcome screen with two consent checkboxes whose texts link to asset documents: an
 * optional cookie-usage box, first filled in from the host, and a terms-of-use and privacy box
 * that must be checked. Continue is dimmed until the terms box is checked. A tap on continue while
 * it is unchecked tints that box as an error instead of proceeding. On a valid continue the cookie
 * choice is passed to the host, and then the host is told to continue. setupUI reads the listener
 * without a null check, so the host must implement the interface before the view is created.
 */
package com.dorvedor.mon.ui.fragment;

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
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.tools.LinkManager;
import com.dorvedor.mon.ui.tools.UiUtils;
import com.dorvedor.mon.ui.view.RMONCheckbox;

public class RMONWelcomeFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView cookiesUsageTextView, termsAndConditionsTextView;
    private Button continueButton;
    private RMONCheckbox cookiesUsageCheckboxConfirmation, welcomeCheckboxConfirmation;
    /**
     * Assigned in onAttach, which runs before onCreateView, and cleared on detach. It stays null
     * if the host does not implement the interface.
     */
    private OnFragmentInteractionListener listener;
    private Drawable cookiesUsageConfirmationCheckboxDrawable, welcomeConfirmationCheckboxDrawable;


    public interface OnFragmentInteractionListener {
        void onClickContinue();
        boolean isCookiesAccepted();
        void setCookiesAccepted(boolean accepted);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_welcome, container, false);
        mapGUI(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        welcomeCheckboxConfirmation.recycle();
    }

    private void mapGUI(View v) {
        cookiesUsageTextView = (TextView) v.findViewById(R.id.cookies_confirmation_checkbox_text);
        cookiesUsageCheckboxConfirmation = (RMONCheckbox) v.findViewById(R.id.cookies_confirmation_checkbox_button);

        termsAndConditionsTextView = (TextView) v.findViewById(R.id.welcome_confirmation_checkbox_text);
        welcomeCheckboxConfirmation = (RMONCheckbox) v.findViewById(R.id.welcome_confirmation_checkbox_button);
        continueButton = (Button) v.findViewById(R.id.welcome_continue_button);
        // Tapping anywhere on the terms row clicks the checkbox, which toggles it and fires
        // onCheckedChanged.
        v.findViewById(R.id.welcome_confirmation_checkbox_layout).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    welcomeCheckboxConfirmation.performClick();
                }
            });

        setupUI();
        setupListeners();
    }

    /**
     * Lets the host toggle the terms box from outside. Before the view exists the field is null
     * and nothing happens.
     */
    public void welcomeCheckboxConfirmationAction(){
        if(welcomeCheckboxConfirmation != null)
        welcomeCheckboxConfirmation.performClick();
    }

    private void setupUI() {
        // Index 0 of getCompoundDrawables is the left drawable. It is wrapped so UiUtils can tint
        // it.
        cookiesUsageConfirmationCheckboxDrawable = DrawableCompat.wrap(cookiesUsageCheckboxConfirmation.getCompoundDrawables()[0]);
        // Restored before setupListeners runs, so setting the saved value does not fire
        // onCheckedChanged.
        cookiesUsageCheckboxConfirmation.setChecked(listener.isCookiesAccepted());
        new LinkManager(cookiesUsageTextView)
                .insertAndCreateLinkToAssetFile(R.string.cookies_learn_more, R.string.cookies_learn_more_filename)
                .stripUnderlines();

        welcomeConfirmationCheckboxDrawable = DrawableCompat.wrap(welcomeCheckboxConfirmation.getCompoundDrawables()[0]);
        new LinkManager(termsAndConditionsTextView)
                .insertAndCreateLinkToAssetFile(R.string.terms_of_use, R.string.terms_of_use_filename)
                .insertAndCreateLinkToAssetFile(R.string.privacy_policy, R.string.privacy_policy_filename)
                .stripUnderlines();

        // Both boxes start with the non-error tint, and the true flag is used only for the error
        // highlight in validateConsentCheck.
        UiUtils.setTintColor(cookiesUsageCheckboxConfirmation, false, cookiesUsageConfirmationCheckboxDrawable);
        UiUtils.setTintColor(welcomeCheckboxConfirmation, false, welcomeConfirmationCheckboxDrawable);
        UiUtils.setAlphaView(continueButton, false);
    }

    private void setupListeners() {
        cookiesUsageCheckboxConfirmation.setOnCheckedChangeListener(this);
        welcomeCheckboxConfirmation.setOnCheckedChangeListener(this);
        continueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) return;

        if (v.getId() == R.id.welcome_continue_button){
            if (validateConsentCheck()) {
                // The cookie choice reaches the host only on a successful continue, so toggling
                // the box alone stores nothing.
                listener.setCookiesAccepted(cookiesUsageCheckboxConfirmation.isChecked());
                listener.onClickContinue();
            }
        }
    }

    /**
     * Continue is only dimmed, not disabled, so taps reach this check, and an unchecked terms box
     * is tinted as an error.
     */
    protected boolean validateConsentCheck() {
        boolean isChecked = welcomeCheckboxConfirmation.isChecked();
        if(!isChecked) {
            UiUtils.setTintColor(welcomeCheckboxConfirmation, true, welcomeConfirmationCheckboxDrawable);
        }

        return isChecked;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.welcome_confirmation_checkbox_button:
                // Any change to the terms box clears its error tint, and its new state sets
                // continue's alpha.
                UiUtils.setTintColor(welcomeCheckboxConfirmation, false, welcomeConfirmationCheckboxDrawable);
                UiUtils.setAlphaView(continueButton, isChecked);
                break;
            case R.id.cookies_confirmation_checkbox_button:
                // The cookie box is optional, so its change only clears the tint.
                UiUtils.setTintColor(cookiesUsageCheckboxConfirmation, false, cookiesUsageConfirmationCheckboxDrawable);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
