/*
 * Collects an email and password for sign-in and enables the Sign In button only when both pass
 * their validators. It forwards the button tap and the back icon to the host activity, which must
 * implement OnFragmentInteractionListener. Every text change re-runs the button check. The
 * per-field error labels and red tint appear only when a field loses focus, and they are cleared
 * when it regains focus. The Go key on the password field submits when the button is enabled. The
 * host reports the outcome back through showSignInError or showNetworkError.
 */
package com.dorvedor.mon.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.listener.EditTextWatcher;
import com.dorvedor.mon.ui.tools.RMONSelectorDrawable;
import com.dorvedor.mon.ui.tools.UiUtils;
import com.dorvedor.mon.utils.json.CompositePredicate;
import com.dorvedor.mon.utils.json.EmailValidator;
import com.dorvedor.mon.utils.json.PasswordLengthValidator;
import com.dorvedor.mon.utils.json.PasswordStrengthValidator;

import java.util.function.Predicate;

public class RMONLoginFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    /**
     * Non-null only between onAttach and onDetach. onClick ignores all taps while it is null.
     */
    private OnFragmentInteractionListener listener = null;

    private EditText emailEditText, passwordEditText;
    private Button signIn;
    private TextView emailErrorLabel, passwordErrorLabel, signInErrorLabel;

    public interface OnFragmentInteractionListener {
        void onClickSignIn(String email, String password);
        void onClickBackIcon();
    }

    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.login_button_sign_in:
                // Passes the raw, untrimmed text of both fields. Trimming happens only inside the
                // email validation.
                listener.onClickSignIn(emailEditText.getText().toString(), passwordEditText.getText().toString());
                return;
            case R.id.login_textview_hide_password:
                TextView textPassword = (TextView) v;
                String passwordLabel = getString(R.string.login_password_show);
                // The toggle's own label records the state. While it reads the show text (compared
                // ignoring case), the password is currently masked and is about to be revealed.
                if (textPassword.getText().toString().equalsIgnoreCase(passwordLabel)) {
                    textPassword.setText(getString(R.string.login_password_hide));
                    // A null transformation method displays the password as plain text.
                    passwordEditText.setTransformationMethod(null);
                } else {
                    textPassword.setText(passwordLabel);
                    passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
                }
                // Moves the caret to the trimmed text length. That is the end of the field unless
                // the password ends in whitespace.
                passwordEditText.setSelection(passwordEditText.getText().toString().trim().length());
                return;
            case R.id.login_back_icon:
                listener.onClickBackIcon();
                return;
            default:
                return;
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
            return;
        }
        // Thrown when the host activity does not implement the listener, so the fragment cannot
        // run without one.
        throw new ClassCastException(context.toString() + " must implement " + getClass().getName() + ".OnFragmentInteractionListener");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_login, container, false);
        mapGUI(parentView);
        return parentView;
    }

    private void mapGUI(View parentView) {
        emailEditText = (EditText) parentView.findViewById(R.id.login_textfield_email);
        passwordEditText = (EditText) parentView.findViewById(R.id.login_textfield_password);
        signIn = (Button) parentView.findViewById(R.id.login_button_sign_in);
        emailErrorLabel = (TextView) parentView.findViewById(R.id.login_email_error_label);
        passwordErrorLabel = (TextView) parentView.findViewById(R.id.login_textview_password_error_label);
        signInErrorLabel = (TextView) parentView.findViewById(R.id.login_button_sign_in_error_label);
        // Prefills the email from the arguments when they exist. Without arguments the field
        // starts empty.
        String email = getArguments() == null ? "" : getArguments().getString("com.dorvedor.mon.ui.signin.email");
        emailEditText.setText(email);
        emailEditText.setSelection(email.length());
        signIn.setOnClickListener(this);
        // The button starts disabled and dimmed. validateSignInButton enables it once both fields
        // are valid.
        signIn.setEnabled(false);
        UiUtils.setAlphaView(signIn, false);
        ImageView backIcon = (ImageView) parentView.findViewById(R.id.login_back_icon);
        backIcon.setOnClickListener(this);

        backIcon.setImageDrawable(new RMONSelectorDrawable(getResources().getDrawable(R.drawable.stepper_back_icon)));

        TextView forgotPassword = (TextView) parentView.findViewById(R.id.login_textview_forgot_password);
        UiUtils.stripUnderlines(forgotPassword);
        forgotPassword.setMovementMethod(LinkMovementMethod.getInstance());

        UiUtils.changeBackgroundColorFilter(emailEditText, getResources().getColor(R.color.edit_text_bg));
        UiUtils.changeBackgroundColorFilter(passwordEditText, getResources().getColor(R.color.edit_text_bg));
        emailEditText.setOnFocusChangeListener(this);
        passwordEditText.setOnFocusChangeListener(this);
        passwordEditText.setOnEditorActionListener(this);
        EditTextWatcher watcher = new EditTextWatcher() {
            @Override
            public void onChanged(CharSequence text) {
                RMONLoginFragment.this.validateSignInButton();
            }
        };
        emailEditText.addTextChangedListener(watcher);
        passwordEditText.addTextChangedListener(watcher);

        // The sign-in button receives this listener a second time, and the show/hide password
        // toggle receives it here for the first time. onClick tells them apart by view id.
        for (int viewId : new int[]{R.id.login_button_sign_in, R.id.login_textview_hide_password}) {
            parentView.findViewById(viewId).setOnClickListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void emailFieldError(int messageId) {
        setErrorMessage(emailErrorLabel, messageId);
        UiUtils.changeBackgroundColorFilter(emailEditText, getResources().getColor(R.color.red));
    }

    private void passwordFieldError(int messageId) {
        setErrorMessage(passwordErrorLabel, messageId);
        UiUtils.changeBackgroundColorFilter(passwordEditText, getResources().getColor(R.color.red));
    }

    private void validateSignInButton() {
        Predicate<String> createAccountLogin = new EmailValidator();
        String email = emailEditText.getText().toString().trim();
        Predicate<String> passwordFormat = new CompositePredicate<>(new PasswordStrengthValidator(), new PasswordLengthValidator());
        String password = passwordEditText.getText().toString();
        // The non-short-circuit & runs both validators every time. The result is true only when
        // both pass.
        boolean validLogin = createAccountLogin.test(email) & passwordFormat.test(password);
        signIn.setEnabled(validLogin);
        // A valid form hides every error label, including the sign-in error left from an earlier
        // failed attempt.
        if (validLogin) {
            UiUtils.setVisibility(emailErrorLabel, false);
            UiUtils.setVisibility(passwordErrorLabel, false);
            UiUtils.setAlphaView(signIn, true);
            UiUtils.setVisibility(signInErrorLabel, false);
            return;
        }
        UiUtils.setAlphaView(signIn, false);
    }

    private void validateForEmailErrorMessage() {
        Predicate<String> createAccountLogin = new EmailValidator();
        String email = emailEditText.getText().toString().trim();
        // Empty input gets the generic field error message. Only non-empty input is checked for
        // format.
        if (email.length() == 0) {
            emailFieldError(R.string.login_edit_field_error);
        } else if (!createAccountLogin.test(email)) {
            emailFieldError(R.string.create_account_warning_email_invalid);
        } else {
            UiUtils.setVisibility(emailErrorLabel, false);
            UiUtils.changeBackgroundColorFilter(emailEditText, getResources().getColor(R.color.edit_text_bg));
        }
        // Re-runs the button check so the button state matches the field that was just validated.
        validateSignInButton();
    }

    private void validateForPasswordErrorMessage() {
        // The password must pass both the strength validator and the length validator, which
        // CompositePredicate combines.
        Predicate<String> passwordFormat = new CompositePredicate<>(new PasswordStrengthValidator(), new PasswordLengthValidator());
        String password = passwordEditText.getText().toString();
        if (password.length() == 0) {
            passwordFieldError(R.string.login_edit_field_error);
        } else if (!passwordFormat.test(password)) {
            passwordFieldError(R.string.create_account_warning_password_invalid);
        } else {
            UiUtils.setVisibility(passwordErrorLabel, false);
            UiUtils.changeBackgroundColorFilter(passwordEditText, getResources().getColor(R.color.edit_text_bg));
        }
        validateSignInButton();
    }

    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.login_textfield_email:
                // Gaining focus clears the field's error label and red tint. Losing focus
                // validates the field and may show the error.
                if (hasFocus) {
                    UiUtils.setVisibility(emailErrorLabel, false);
                    UiUtils.changeBackgroundColorFilter(emailEditText, getResources().getColor(R.color.edit_text_bg));
                    return;
                }
                validateForEmailErrorMessage();
                return;
            case R.id.login_textfield_password:
                if (hasFocus) {
                    UiUtils.setVisibility(passwordErrorLabel, false);
                    UiUtils.changeBackgroundColorFilter(passwordEditText, getResources().getColor(R.color.edit_text_bg));
                    return;
                }
                validateForPasswordErrorMessage();
                return;
            default:
                return;
        }
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Go action is handled; other actions return false and are left to default
        // handling.
        if (actionId != EditorInfo.IME_ACTION_GO) {
            return false;
        }
        if (signIn.isEnabled()) {
            signIn.performClick();
            return true;
        }
        // When the form is not valid, Go shows the password error and returns false, leaving the
        // action to default handling.
        validateForPasswordErrorMessage();
        return false;
    }

    private void setErrorMessage(TextView label, int messageId) {
        UiUtils.setVisibility(label, true);
        label.setText(getResources().getString(messageId));
    }

    public void showSignInError() {
        // Clears the password and moves focus to it. Both fields are then tinted red, and the
        // password field also shows the field error message.
        passwordEditText.setText(R.string.empty_string);
        passwordEditText.requestFocus();
        setErrorMessage(signInErrorLabel, R.string.login_incorrect);
        setErrorMessage(passwordErrorLabel, R.string.login_edit_field_error);
        UiUtils.changeBackgroundColorFilter(emailEditText, getResources().getColor(R.color.red));
        UiUtils.changeBackgroundColorFilter(passwordEditText, getResources().getColor(R.color.red));
    }

    public void showNetworkError() {
        // Only the sign-in error label changes. The fields and their tints stay as they are.
        setErrorMessage(signInErrorLabel, R.string.not_connected_message);
    }
}
