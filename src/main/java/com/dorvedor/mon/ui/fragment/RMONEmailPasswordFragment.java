/*
 * Collects an email and password for account creation, checks them as the user types, and enables
 * the create-account button only when every check passes. Each edit, focus change and checkbox
 * toggle writes into the shared RegistrationData from MaskModelRegistry and reruns
 * validateCreateAccount. That method combines terms consent, the password rules, the email format,
 * email/password sameness, repeated characters, and an email-uniqueness flag that only
 * onEmailUniquenessValidated can set. The host activity must implement
 * OnFragmentInteractionListener. It is asked to check the email through onEmailValidation and is
 * told to create the account through onClickCreateAccount. Views and listeners are wired in
 * onCreateView, and onResume rebuilds the rule list and then refills the fields from the saved
 * registration data.
 */
package com.dorvedor.mon.ui.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.model.json.RegistrationData;
import com.dorvedor.mon.model.manager.MaskModelRegistry;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.ui.listener.EditTextWatcher;
import com.dorvedor.mon.ui.tools.UiUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A {@link Fragment} subclass.
 */
public class RMONEmailPasswordFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {
    /**
     * Shared by all instances and filled by the constructor; index i is the rule shown at adapter
     * position i, matching the order of IndexPasswordValidation and of the password_validations
     * string array.
     */
    protected static final Pattern[] passwordRegexes = new Pattern[4];
    private static final int LIST_ANIMATION = 600;
    private final Pattern EMAIL_ADDRESS_PATTERN = Pattern
            .compile("\\s*\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*\\s*");
    /**
     * Matches a whole password only when no character appears four or more times in a row,
     * compared without case: "aaab" passes, "aaaab" and "aAaA" fail. Whitespace is outside the
     * character class, so a password with an inner space also fails.
     */
    Pattern identicalCharactersPattern = Pattern
            .compile("(?:([\\S\\w*?!:;])\\1?\\1?(?!\\1))+$", Pattern.CASE_INSENSITIVE);
    private EditText emailView;
    private TextView emailInvalidWarning;
    private TextView createAccountWarning;
    private ListView validationList;
    private EditText passwordView;
    private TextView hideShowButton;
    private Button createAccountButton;
    private CheckBox checkboxPromotion;
    private CheckBox checkboxConfirmation;
    private OnFragmentInteractionListener listener;
    /**
     * Message id of the last failing rule seen by the validators; later checks overwrite earlier
     * ones, and it is displayed only when errors are requested.
     */
    private int createAccountErrorId;
    private Drawable confirmationCheckboxDrawable;
    /**
     * Set only by onEmailUniquenessValidated and cleared on every email edit; account creation
     * stays blocked until the host confirms the current email.
     */
    private boolean emailUniquenessValidated = false;

    /**
     * Each new instance rewrites the same four patterns into the static table; their indices must
     * stay in line with IndexPasswordValidation.
     */
    public RMONEmailPasswordFragment() {
        passwordRegexes[0] = Pattern.compile("\\A\\S{8,16}\\z"); // 8 to 16 characters
        passwordRegexes[1] = Pattern.compile(".*\\d.*"); // at least one digit
        passwordRegexes[2] = Pattern.compile(".*[a-z].*"); // at least one lower case letter
        passwordRegexes[3] = Pattern.compile(".*[A-Z].*"); // at least one upper case letter
    }

    protected void setListener(OnFragmentInteractionListener listener) {
        this.listener = listener;
    }

    protected void setPasswordView(EditText passwordView) {
        this.passwordView = passwordView;
    }

    protected void setEmailView(EditText emailView) {
        this.emailView = emailView;
    }

    protected void setEmailInvalidWarning(TextView emailInvalidWarning) {
        this.emailInvalidWarning = emailInvalidWarning;
    }

    protected void setCreateAccountWarning(TextView createAccountWarning) {
        this.createAccountWarning = createAccountWarning;
    }

    protected void setCheckboxConfirmation(CheckBox checkboxConfirmation) {
        this.checkboxConfirmation = checkboxConfirmation;
    }

    protected void setCreateAccountErrorId(int createAccountErrorId) {
        this.createAccountErrorId = createAccountErrorId;
    }

    /**
     * Holds 0 until a validator or setCreateAccountErrorId assigns it.
     */
    protected int getCreateAccountErrorId() {
        return createAccountErrorId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mapGUI registers every listener here, so they already fire when onResume refills the
        // fields.
        View view = inflater.inflate(R.layout.fragment_email_password, container, false);
        mapGUI(view);
        return view;
    }

    /**
     * The rule list must be rebuilt before onBindData, because refilling the password fires its
     * watcher, which reaches updatePasswordUi and reads items from that adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        populateValidations();
        onBindData();
    }

    private void onBindData() {
        RegistrationData registrationData = MaskModelRegistry.getInstance().getRegistrationData();
        if (registrationData.getEmail() != null && registrationData.getEmail().length() > 0) {
            // setText fires the email watcher, which clears emailUniquenessValidated and saves;
            // the uniqueness check is requested only afterwards, so that reset comes first.
            emailView.setText(registrationData.getEmail());
            // Re-execute email validation if we already have an email in our model
            listener.onEmailValidation(registrationData.getEmail(), false);
        }
        if (registrationData.getPassword() != null && registrationData.getPassword().length() > 0) {
            passwordView.setText(registrationData.getPassword());
        }

        // When the state changes, setChecked fires onCheckedChanged, which writes the same value
        // back to the model and, for consent, reruns validation.
        checkboxPromotion.setChecked(registrationData.isPromotion());
        checkboxConfirmation.setChecked(registrationData.isTerms());

        // Show the password in plain text initially
        passwordView.setTransformationMethod(null);
    }

    private void mapGUI(View view) {
        hideShowButton = (TextView) view.findViewById(R.id.hide_show_button);
        emailInvalidWarning = (TextView) view.findViewById(R.id.ep_email_error_text);
        createAccountWarning = (TextView) view.findViewById(R.id.ep_create_account_warning);
        validationList = (ListView) view.findViewById(R.id.list_validations);

        passwordView = (EditText) view.findViewById(R.id.ep_textField_password);
        emailView = (EditText) view.findViewById(R.id.ep_textField_email);

        createAccountButton = (Button) view.findViewById(R.id.create_account_button);
        checkboxPromotion = (CheckBox) view.findViewById(R.id.checkbox_promotion_button);
        checkboxConfirmation = (CheckBox) view.findViewById(R.id.checkbox_confirmation_button);

        TextView confirmationText = (TextView) view.findViewById(R.id.confirmation_checkbox_text);
        UiUtils.setTextViewLinkClickable(confirmationText);

        View confirmationBox = view.findViewById(R.id.confirmation_checkbox_layout);
        // Tapping anywhere in the row clicks the checkbox, toggling it and firing onCheckedChanged
        // just like a direct tap.
        confirmationBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkboxConfirmation.performClick();
            }
        });
        View promotionBox = view.findViewById(R.id.promotion_checkbox_layout);
        promotionBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkboxPromotion.performClick();
            }
        });
        setupUI();
        setupListeners();
    }

    public void setupUI() {
        // Index 0 is the left compound drawable, so each checkbox needs one; the wrapped
        // confirmation drawable is kept so validateConsentCheck can retint it later.
        confirmationCheckboxDrawable = DrawableCompat.wrap(checkboxConfirmation.getCompoundDrawables()[0]);
        Drawable promotionCheckboxDrawable = DrawableCompat.wrap(checkboxPromotion.getCompoundDrawables()[0]);

        UiUtils.setTintColor(checkboxConfirmation, false, confirmationCheckboxDrawable);
        UiUtils.setTintColor(checkboxPromotion, false, promotionCheckboxDrawable);

        // The button starts dimmed; from then on validateCreateAccount sets its look.
        UiUtils.setAlphaView(createAccountButton, false);
        UiUtils.changeBackgroundColorFilter(emailView, getResources().getColor(R.color.edit_text_bg));
        UiUtils.changeBackgroundColorFilter(passwordView, getResources().getColor(R.color.edit_text_bg));
    }

    public void setupListeners() {
        checkboxPromotion.setOnCheckedChangeListener(this);
        checkboxConfirmation.setOnCheckedChangeListener(this);
        createAccountButton.setOnClickListener(this);
        hideShowButton.setOnClickListener(this);
        createAccountButton.setOnFocusChangeListener(this);
        passwordView.setOnFocusChangeListener(this);
        emailView.setOnFocusChangeListener(this);
        passwordView.setOnEditorActionListener(this);
        // Every edit invalidates the previous uniqueness answer, rechecks the format and the
        // button without showing errors, and saves the raw text to the model.
        emailView.addTextChangedListener(new EditTextWatcher() {
            @Override
            public void onChanged(CharSequence s) {
                emailUniquenessValidated = false;
                validateEmail(false);
                validateCreateAccount(false);
                MaskModelRegistry.getInstance().getRegistrationData().setEmail(emailView.getText().toString());
                MaskModelRegistry.getInstance().saveRegistrationData();
            }
        });
        passwordView.addTextChangedListener(new EditTextWatcher() {

            @Override
            public void onChanged(CharSequence s) {
                // An empty field is validated and saved too, so a cleared password does not stay
                // in the registration data.
                validateCreateAccount(false);
                MaskModelRegistry.getInstance().getRegistrationData().setPassword(passwordView.getText().toString());
                MaskModelRegistry.getInstance().saveRegistrationData();
            }
        });
    }

    /**
     * Rebuilt on each resume with every rule unchecked. The string array must supply exactly one
     * label per IndexPasswordValidation constant, in the order of passwordRegexes, since result i
     * is written to item i.
     */
    private void populateValidations() {
        Map<IndexPasswordValidation, PasswordValidations> validationsMap = new HashMap<>();

        String[] validations = getResources().getStringArray(R.array.password_validations);
        for (int i = 0; i < validations.length; i++) {
            validationsMap.put(IndexPasswordValidation.values()[i],
                    new PasswordValidations(validations[i], false));
        }

        validationList.setAdapter(new ValidationAdapter(validationsMap));
    }

    /**
     * Returns true for every action, so the editor's default handling never runs. On Done the rule
     * results and error tint are shown and the keyboard is hidden; the host must be a BaseActivity
     * for that cast.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            updatePasswordUi(true);
            // Hide the keyboard once the password entry is done
            ((BaseActivity) getActivity()).hideKeyboard();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.create_account_button:
                // When the form fails, the email is sent for a fresh uniqueness check with the
                // flag true; onEmailUniquenessValidated then revalidates with errors and, if
                // everything passes, calls onClickCreateAccount itself.
                if (validateCreateAccount(true)) {
                    listener.onClickCreateAccount();
                } else {
                    listener.onEmailValidation(this.emailView.getText().toString().trim(), true);
                }
                break;

            case R.id.hide_show_button:
                hideShowPassword();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.ep_textField_password:
                if (hasFocus) {
                    animatePasswordValidations();
                } else {
                    updatePasswordUi(true);
                    validateCreateAccount(false);
                }
                break;
            case R.id.ep_textField_email:
                if (!hasFocus) {
                    if (validateEmail(true)) {
                        listener.onEmailValidation(this.emailView.getText().toString().trim(), false);
                    }
                    validateCreateAccount(false);
                }
                break;
        }
    }

    /**
     * Only the terms checkbox affects validation; the promotion choice is just stored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkbox_confirmation_button:
                validateCreateAccount(false);
                MaskModelRegistry.getInstance().getRegistrationData().setTerms(isChecked);
                MaskModelRegistry.getInstance().saveRegistrationData();
                break;
            case R.id.checkbox_promotion_button:
                MaskModelRegistry.getInstance().getRegistrationData().setPromotion(isChecked);
                MaskModelRegistry.getInstance().saveRegistrationData();
                break;
        }
    }

    /**
     * Empty input gets the required-field message and a malformed one gets the invalid-email
     * message, but the text and the red tint appear only when showErrors is true; with false the
     * warning text is emptied. Any failure also sets the generic all-fields error id.
     */
    protected boolean validateEmail(boolean showErrors) {
        String email = emailView.getText().toString().trim();
        boolean validEmail = false;
        if (email.length() == 0) {
            showErrorMessage(emailInvalidWarning, R.string.required_field_error, showErrors);
        } else {
            if (EMAIL_ADDRESS_PATTERN.matcher(email).matches()) {
                UiUtils.setVisibility(emailInvalidWarning, false);
                UiUtils.changeBackgroundColorFilter(emailView, RMONApplication.getInstance().getResources()
                        .getColor(R.color.edit_text_bg));

                validEmail = true;
            } else {
                showErrorMessage(emailInvalidWarning, R.string.create_account_warning_email_invalid, showErrors);
            }
        }
        if (!validEmail && showErrors) {
            UiUtils.changeBackgroundColorFilter(emailView, RMONApplication.getInstance().getResources()
                    .getColor(R.color.red));
        }
        if (!validEmail) {
            createAccountErrorId = R.string.all_required_fields_error;
        }
        return validEmail;
    }

    /**
     * Result i is true when rule i fully matches, e.g. "abc" gives [false, false, true, false] and
     * "Abcdef12" gives all true.
     */
    protected boolean[] validatePassword(String password) {
        boolean[] validations = new boolean[passwordRegexes.length];
        for (int i = 0; i < passwordRegexes.length; i++) {
            validations[i] = matchPassword(passwordRegexes[i], password);
        }
        return validations;
    }

    /**
     * Checks the trimmed password against every rule, writes each result into the adapter item at
     * the same position, and refreshes the list. A valid password restores the normal background.
     * An invalid one is tinted and reveals the rule list only when showErrors is true. The error
     * id changes only on failure.
     */
    protected boolean updatePasswordUi(boolean showErrors) {
        String password = passwordView.getText().toString().trim();
        boolean validPassword = true;

        // Update validations list;
        ValidationAdapter adapter = (ValidationAdapter) validationList.getAdapter();
        boolean[] validations = validatePassword(password);
        for (int i = 0; i < passwordRegexes.length; i++) {
            validPassword &= validations[i];
            PasswordValidations item = (PasswordValidations) adapter.getItem(i);
            item.isValidated = validations[i];
        }
        adapter.notifyDataSetChanged();

        if (validPassword) {
            UiUtils.changeBackgroundColorFilter(passwordView, RMONApplication.getInstance().getResources()
                    .getColor(R.color.edit_text_bg));
        } else if (showErrors) {
            animatePasswordValidations();
            UiUtils.setEditTextColor(passwordView, !validPassword);
        }
        createAccountErrorId = !validPassword ? R.string.all_required_fields_error : createAccountErrorId;
        return validPassword;
    }

    /**
     * The consent error and the checkbox error tint are applied only when showErrors is true. The
     * tint is cleared once consent is given.
     */
    protected boolean validateConsentCheck(boolean showErrors) {
        boolean validConsent = checkboxConfirmation.isChecked();
        if (!validConsent && showErrors) {
            createAccountErrorId = R.string.consent_to_proceed_error;
            UiUtils.setTintColor(checkboxConfirmation, true, confirmationCheckboxDrawable);
        } else if (validConsent) {
            UiUtils.setTintColor(checkboxConfirmation, false, confirmationCheckboxDrawable);
        }
        return validConsent;
    }

    protected boolean validatePasswordForIdenticalCharactersAndEmail() {

        String password = passwordView.getText().toString().trim();
        String email = emailView.getText().toString().trim();

        if (password.length() > 0 && email.equalsIgnoreCase(password)) {
            createAccountErrorId = R.string.email_password_same_error;
            return false;

        } else if (password.length() > 0 && !identicalCharactersPattern.matcher(password).matches()) {
            createAccountErrorId = R.string.identical_character_error;
            return false;
        }

        return true;
    }

    /**
     * All parts are combined with non-short-circuit &, so every check runs and updates its UI and
     * error id even after an earlier failure. Each failing check overwrites createAccountErrorId,
     * so the message comes from the last one. With consent missing and the email malformed, a
     * click shows the all-fields error, not the consent one.
     */
    protected boolean validateCreateAccount(boolean showErrors) {
        boolean validEmail;
        boolean validConsent = validateConsentCheck(showErrors);
        boolean validPassword = validConsent & validatePasswordForIdenticalCharactersAndEmail();
        if (showErrors) {
            validEmail = validateEmail(showErrors);
        } else {
            // Without errors the email format is not rechecked; the email counts as valid only
            // while its warning view is INVISIBLE.
            validEmail = emailInvalidWarning.getVisibility() == View.INVISIBLE;
        }

        validPassword = validPassword & validEmail & updatePasswordUi(showErrors) & emailUniquenessValidated;
        // An unconfirmed email replaces any other message with the all-fields error.
        createAccountErrorId = !emailUniquenessValidated ? R.string.all_required_fields_error : createAccountErrorId;
        UiUtils.setAlphaView(createAccountButton, validPassword);
        if (validPassword) {
            // With showError false the id 0 is never looked up; the warning is just emptied.
            showErrorMessage(createAccountWarning, 0, false);
        } else if (showErrors) {
            showErrorMessage(createAccountWarning, this.createAccountErrorId, showErrors);
        }

        return validPassword;
    }

    /**
     * A null transformation means the text is shown in plain form. Each branch switches the mode,
     * sets the button to the opposite action, and puts the cursor back at the end of the text.
     */
    private void hideShowPassword() {
        if (passwordView.getTransformationMethod() == null) {
            hideShowButton.setText(getResources().getString(R.string.create_account_show));
            passwordView.setTransformationMethod(new PasswordTransformationMethod());
            passwordView.setSelection(passwordView.getText().length());
        } else {
            hideShowButton.setText(getResources().getString(R.string.email_password_password_hide_prompt));
            passwordView.setTransformationMethod(null);
            passwordView.setSelection(passwordView.getText().length());
        }
    }

    /**
     * matches() needs the whole string to fit, which is why the rule patterns are wrapped in .*.
     */
    protected boolean matchPassword(Pattern pattern, String password) {
        if (!pattern.matcher(password).matches()) {
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails at attach time rather than at the
        // first callback.
        if (!(activity instanceof OnFragmentInteractionListener)) {
            throw new ClassCastException(activity.toString() + " must implement "
                    + getClass().getSimpleName() + ".OnFragmentInteractionListener");
        }
        listener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, onClick returns early because listener is null.
        listener = null;
    }

    /**
     * Does nothing while the list is already visible. The ValueAnimator's values are unused; its
     * per-frame callback makes the list visible while the fade_in view animation plays on it for
     * LIST_ANIMATION (600) ms.
     */
    private void animatePasswordValidations() {
        if (validationList.getVisibility() == View.VISIBLE) {
            return;
        }

        ValueAnimator alphaAnimation = ValueAnimator.ofFloat(0, 1);
        Animation translateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation.setDuration(LIST_ANIMATION);
        alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                validationList.setVisibility(View.VISIBLE);
            }
        });
        alphaAnimation.start();
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setDuration(LIST_ANIMATION);
        validationList.startAnimation(translateAnimation);

    }

    /**
     * Constant order equals the rule index and the adapter position.
     */
    public enum IndexPasswordValidation {
        LENGTH_EIGHT_TO_SIXTEEN, ONE_DIGIT, ONE_LOWER_CASE, ONE_UPPER_CASE
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {

        public void onClickCreateAccount();

        /**
         * Receives the trimmed email when the link in the email-exists message is tapped.
         */
        public void onClickSignInText(String emailString);

        /**
         * The email is sent trimmed; the flag is true only when sent from the create-account
         * click, and false when sent from focus loss or onResume.
         */
        public void onEmailValidation(String email, boolean isParametersAfterValidation);
    }

    /**
     * Shows one row per rule: a label plus an icon whose selected state marks a pass.
     */
    class ValidationAdapter extends BaseAdapter {

        private final Map<IndexPasswordValidation, PasswordValidations> items;

        public ValidationAdapter(Map<IndexPasswordValidation, PasswordValidations> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Looks items up by enum constant, so row order follows IndexPasswordValidation rather
            // than HashMap iteration; a position with no entry yields null.
            return items.get(IndexPasswordValidation.values()[position]);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is offered and inflates a new one only otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_login_validations, parent, false);
            }
            PasswordValidations item = (PasswordValidations) getItem(position);
            ((ImageView) convertView.findViewById(R.id.validation_icon)).setSelected(item.isValidated);
            ((TextView) convertView.findViewById(R.id.ep_password_validation_label)).setText(item.validationText);
            return convertView;
        }
    }

    /**
     * isValidated is changed in place by updatePasswordUi and read by getView.
     */
    static class PasswordValidations {

        private String validationText;
        private boolean isValidated;

        public PasswordValidations(String validationText, boolean isValidated) {
            this.validationText = validationText;
            this.isValidated = isValidated;
        }

    }

    /**
     * Returns before touching resources when the fragment is not attached. With showError false
     * the id is not looked up, so 0 is allowed; the text is emptied.
     */
    private void showErrorMessage(TextView textView, int resourceId, boolean showError) {
        if (!isAdded()) {
            return;
        }

        String errorMessage = showError ? getResources().getString(resourceId) : "";
        showErrorMessage(textView, errorMessage, showError);
    }

    private void showErrorMessage(TextView textView, String message, boolean showError) {
        textView.setText(message);
        UiUtils.setVisibility(textView, showError);
    }

    /**
     * Called with the host's verdict. A rejected email sets the all-fields error, refreshes the
     * warning text without changing whether it is visible, and shows the email-exists message. An
     * accepted one revalidates, showing errors only for a click-triggered check, and creates the
     * account if that check now passes.
     */
    public void onEmailUniquenessValidated(boolean emailUniquenessValidated, boolean isParametersAfterValidationClick) {
        this.emailUniquenessValidated = emailUniquenessValidated;

        if (!emailUniquenessValidated) {
            this.createAccountErrorId = R.string.all_required_fields_error;
            showErrorMessage(createAccountWarning, this.createAccountErrorId,
                    this.createAccountWarning.getVisibility() == View.VISIBLE);
            showEmailAlreadyExistError();
        } else {
            boolean validateCreateAccount = validateCreateAccount(isParametersAfterValidationClick);
            if (isParametersAfterValidationClick && validateCreateAccount) {
                listener.onClickCreateAccount();
            }
        }
    }

    private void showEmailAlreadyExistError() {
        if (!isAdded()) {
            return;
        }

        String[] arrayString = getResources().getStringArray(R.array.registration_email_validation_error_msg);
        // Needs at least two strings, and only the first two are joined, e.g. "Taken. " and "Sign
        // in" give "Taken. Sign in".
        String errorMsg = String.format("%s%s", (Object[]) arrayString);

        // LinkMovementMethod makes the ClickableSpan respond to taps.
        this.emailInvalidWarning.setMovementMethod(LinkMovementMethod.getInstance());
        final SpannableStringBuilder spannableString = new SpannableStringBuilder(errorMsg);
        // The span covers everything after the first string, drawn blue without an underline;
        // tapping it passes the trimmed email to onClickSignInText.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.blue));
            }

            @Override
            public void onClick(View widget) {
                listener.onClickSignInText(emailView.getText().toString().trim());
            }
        }, arrayString[0].length(), errorMsg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        this.emailInvalidWarning.setText(spannableString, TextView.BufferType.SPANNABLE);
        UiUtils.setVisibility(this.emailInvalidWarning, true);
        UiUtils.setEditTextColor(emailView, true);
        // Rechecks without errors so the button dims while the warning shows.
        validateCreateAccount(false);
    }

}
