/*
 * Collects a patient's first name, last name, date of birth, gender and therapy start month, and
 * saves each change at once to the registration data held by MaskModelRegistry. onCreateView finds
 * and wires the views first, then onBindData fills them from the stored data, and onResume fills
 * them again. Each text change or gender check re-validates that field and sets the Continue
 * button's opacity. Names and gender are saved from their own listeners, while the two dates are
 * saved only when the picker dialog reports back through onDateSet. Continue runs a full
 * validation and calls the host's onClickNext only when every field passes; the host activity must
 * implement OnFragmentInteractionListener.
 */
package com.dorvedor.mon.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.model.json.RegistrationData;
import com.dorvedor.mon.model.manager.MaskModelRegistry;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.listener.EditTextWatcher;
import com.dorvedor.mon.ui.tools.RMONSelectorDrawable;
import com.dorvedor.mon.ui.tools.UiUtils;
import com.dorvedor.mon.utils.json.DateUtils;
import com.dorvedor.mon.utils.json.MinimumAgeValidator;
import com.dorvedor.mon.utils.json.TrimmedLengthValidator;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements the picker dialog's listener so that onDateSet receives the chosen date, keyed by the
 * id of the edit text that opened the picker.
 */
public class RMONPatientProfileFragment extends Fragment
        implements View.OnClickListener,
        View.OnFocusChangeListener,
        MonthDayYearPickerDialog.OnFragmentInteractionListener
{

    /**
     * Passed to the DOB picker as minYearDiff, and used to seed an empty DOB picker at 13 years
     * before today.
     */
    private static final int MIN_AGE_IN_YEARS = 13;
    /**
     * Delay between a date field gaining focus and its picker opening.
     */
    private static final int ON_FOCUS_ACTION_DELAY_MILLIS = 350;

    /**
     * Set in onAttach and cleared in onDetach; onClick ignores every tap while it is null.
     */
    private OnFragmentInteractionListener listener;
    /**
     * showError and both date-picker initializers do nothing while this is null.
     */
    private View fragmentView;

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText dobEditText;
    private EditText startTherapyEditText;
    private RadioGroup genderRadioGroup;
    private Button continueButton;

    /**
     * Holds the wrapped left compound drawable of each gender radio button, in child order, so
     * their tint can switch between normal and error.
     */
    private Drawable[] genderRadioButtonDrawable;

    /**
     * These setters let subclasses supply views, but mapGUI overwrites all six in onCreateView,
     * and the date initializers look up the two date fields again from fragmentView.
     */
    protected void setFirstNameEditText(EditText firstNameEditText)
    {
        this.firstNameEditText = firstNameEditText;
    }

    protected void setLastNameEditText(EditText lastNameEditText)
    {
        this.lastNameEditText = lastNameEditText;
    }

    protected void setDobEditText(EditText dobEditText)
    {
        this.dobEditText = dobEditText;
    }

    protected void setStartTherapyEditText(EditText startTherapyEditText)
    {
        this.startTherapyEditText = startTherapyEditText;
    }

    protected void setGenderRadioGroup(RadioGroup genderRadioGroup)
    {
        this.genderRadioGroup = genderRadioGroup;
    }

    protected void setContinueButton(Button continueButton)
    {
        this.continueButton = continueButton;
    }

    /**
     * Throwing here means a non-null listener always has the interface type.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (!(activity instanceof OnFragmentInteractionListener))
        {
            throw new ClassCastException(activity.toString()
                    + " must implement "+getClass().getSimpleName()+".OnFragmentInteractionListener");
        }

        this.listener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.listener = null;
    }

    /**
     * mapGUI must attach the watchers before onBindData runs, because setText on the restored
     * values fires them, so those values are validated and saved again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        fragmentView = inflater.inflate(R.layout.fragment_patient_profile, container, false);
        mapGUI(fragmentView);
        onBindData();

        return fragmentView;
    }

    private void mapGUI(View v)
    {
        firstNameEditText = (EditText) v.findViewById(R.id.patientprofile_firstname_edittext);
        lastNameEditText = (EditText) v.findViewById(R.id.patientprofile_lastname_edittext);
        dobEditText = (EditText) v.findViewById(R.id.patientprofile_dob_edittext);
        startTherapyEditText = (EditText) v.findViewById(R.id.patientprofile_therapy_date_edittext);
        genderRadioGroup = (RadioGroup) v.findViewById(R.id.patientprofile_gender_radio_group);
        continueButton = (Button) v.findViewById(R.id.patientprofile_continue_button);

        // Expects every child of the group to be a RadioButton; index 0 of getCompoundDrawables is
        // the left drawable, and each one starts with the non-error tint.
        genderRadioButtonDrawable = new Drawable[genderRadioGroup.getChildCount()];
        for (int i = 0; i < genderRadioGroup.getChildCount(); i++)
        {
            genderRadioButtonDrawable[i] = DrawableCompat.wrap(((RadioButton)genderRadioGroup.getChildAt(i)).getCompoundDrawables()[0]);
            UiUtils.setTintColor((CompoundButton)genderRadioGroup.getChildAt(i), false, genderRadioButtonDrawable[i]);
        }

        int color = getResources().getColor(R.color.edit_text_bg);

        UiUtils.changeBackgroundColorFilter(firstNameEditText, color);
        UiUtils.changeBackgroundColorFilter(lastNameEditText, color);
        UiUtils.changeBackgroundColorFilter(dobEditText, color);
        UiUtils.changeBackgroundColorFilter(startTherapyEditText, color);

        firstNameEditText.setOnFocusChangeListener(this);
        lastNameEditText.setOnFocusChangeListener(this);
        genderRadioGroup.setOnFocusChangeListener(this);

        // Uses the checked button's child index as an ordinal into
        // RegistrationData.Gender.values(); for example, checking the second child stores
        // values()[1].
        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                validateGenderField();
                validateContinueButton();

                //store the gender
                int gender = radioGroup.indexOfChild(getActivity().findViewById(checkedId));
                // When the selection is cleared, checkedId is -1, so no child is found,
                // indexOfChild returns -1 and nothing is stored.
                if (gender != -1) {
                    MaskModelRegistry.getInstance().getRegistrationData().setGender(RegistrationData.Gender.values()[gender]);
                    MaskModelRegistry.getInstance().saveRegistrationData();
                }
            }
        });

        continueButton.setOnClickListener(this);
        // The button starts at 30% background alpha, (int)(255 * 0.3) = 76, until
        // validateContinueButton finds every field filled.
        setButtonAlpha(0.3f);

        ImageView infoDOB = (ImageView) v.findViewById(R.id.patientprofile_dob_info_icon);
        // Both info icons share this fragment's onClick, which tells them apart by view id.
        infoDOB.setImageDrawable(new RMONSelectorDrawable(getResources().getDrawable(R.drawable.info_icon)));
        infoDOB.setOnClickListener(this);

        ImageView infoStart = (ImageView) v.findViewById(R.id.patientprofile_therapy_date_info_icon);
        infoStart.setImageDrawable(new RMONSelectorDrawable(getResources().getDrawable(R.drawable.info_icon)));
        infoStart.setOnClickListener(this);

        // The date fields' focus handling comes from DatePickerListener, not from this fragment's
        // onFocusChange.
        initializeTextChangeListeners();
        initializeDobDatePicker();
        initializeStartTherapyDatePicker();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes the fields from the stored data each time the fragment resumes, for example
        // after an info screen closes.
        onBindData();
    }

    /**
     * Only non-null stored values overwrite a field; a null value leaves the view as it is. The
     * gender button is chosen by getRgPosition, a missing child is skipped, and checking a button
     * fires onCheckedChanged, which saves the gender again.
     */
    private void onBindData()
    {
        RegistrationData rd = MaskModelRegistry.getInstance().getRegistrationData();
        if(rd.getName() != null)
        {
            firstNameEditText.setText(rd.getName());
        }
        if(rd.getLastName() != null)
        {
            lastNameEditText.setText(rd.getLastName());
        }
        if(rd.getDateOfBirth() != null)
        {
            // The DOB is shown in the full formatDateTime form but the therapy date only as month
            // and year; showDatePicker converts the therapy text back before opening the picker.
            dobEditText.setText(DateUtils.formatDateTime(getActivity(), rd.getDateOfBirth().getTime()));
        }
        if(rd.getDateTherapy() != null)
        {
            startTherapyEditText.setText(DateUtils.formatMonthYear(rd.getDateTherapy().getTime()));
        }
        if(rd.getGender() != null)
        {
            RadioButton rb = (RadioButton)genderRadioGroup.getChildAt(rd.getGender().getRgPosition());

            if(rb != null)
            {
                rb.setChecked(true);
            }
        }
    }

    /**
     * Tints each radio button with the drawable at the same index in genderRadioButtonDrawable.
     */
    private void setRadioGroupTintColor(RadioGroup rg, boolean error) {
        for (int i = 0; i < rg.getChildCount(); i++)
        {
            UiUtils.setTintColor((CompoundButton)genderRadioGroup.getChildAt(i), error, genderRadioButtonDrawable[i]);
        }
    }


    /**
     * The name watchers validate and save the raw, untrimmed text on every change. The date
     * watchers only validate, because onDateSet saves the Date object itself.
     */
    private void initializeTextChangeListeners()
    {
        //firstname edittext
        firstNameEditText.addTextChangedListener(new EditTextWatcher() {
            @Override
            public void onChanged(CharSequence text) {
                validateFirstNameField();
                validateContinueButton();

                MaskModelRegistry.getInstance().getRegistrationData().setName(text.toString());
                MaskModelRegistry.getInstance().saveRegistrationData();
            }
        });

        //lastname edittext
        lastNameEditText.addTextChangedListener(new EditTextWatcher() {
            @Override
            public void onChanged(CharSequence text) {
                validateLastNameField();
                validateContinueButton();

                MaskModelRegistry.getInstance().getRegistrationData().setLastName(text.toString());
                MaskModelRegistry.getInstance().saveRegistrationData();
            }
        });

        //dob edittext
        dobEditText.addTextChangedListener(new EditTextWatcher() {
            @Override
            public void onChanged(CharSequence text) {
                validateDoBField(getActivity());
                validateContinueButton();
            }
        });

        //start therapy edittext
        startTherapyEditText.addTextChangedListener(new EditTextWatcher() {
            @Override
            public void onChanged(CharSequence text) {
                validateStartTherapyDateField();
                validateContinueButton();
            }
        });
    }

    /**
     * Returns early if the root view or the DOB view is missing. setKeyListener(null) blocks
     * typing, so the text can only come from the picker. One listener instance handles both touch
     * and focus.
     */
    private void initializeDobDatePicker()
    {
        if(fragmentView == null)
        {
            return;
        }

        dobEditText = (EditText) fragmentView.findViewById(R.id.patientprofile_dob_edittext);
        if(dobEditText == null)
        {
            return;
        }

        dobEditText.setKeyListener(null);

        DatePickerListener datePickerListener = new DatePickerListener();
        dobEditText.setOnTouchListener(datePickerListener);
        dobEditText.setOnFocusChangeListener(datePickerListener);
    }

    private void initializeStartTherapyDatePicker()
    {
        if(fragmentView == null)
        {
            return;
        }

        startTherapyEditText = (EditText) fragmentView.findViewById(R.id.patientprofile_therapy_date_edittext);
        if(startTherapyEditText == null)
        {
            return;
        }

        startTherapyEditText.setKeyListener(null);

        // The boolean constructor hides the day column and passes -1 as minYearDiff instead of 13.
        DatePickerListener startTherapyDatePickerListener = new DatePickerListener(true);
        startTherapyEditText.setOnTouchListener(startTherapyDatePickerListener);
        startTherapyEditText.setOnFocusChangeListener(startTherapyDatePickerListener);
    }

    /**
     * Three outcomes: text the TrimmedLengthValidator accepts clears the error; an exactly empty
     * string shows the required message; any other rejected text shows the invalid-first-name
     * message.
     */
    protected boolean validateFirstNameField()
    {
        TrimmedLengthValidator validator = new TrimmedLengthValidator();
        if (validator.test(firstNameEditText.getText().toString()))
        {
            showError(R.id.firstname_error_textview, R.string.empty_string, false);
            UiUtils.setEditTextColor(firstNameEditText,false);
            return true;
        }else if (firstNameEditText.getText().toString().equals(""))
        {
            showError(R.id.firstname_error_textview, R.string.patient_profile_required_error, true);
            UiUtils.setEditTextColor(firstNameEditText,true);
            return false;
        }else
        {
            showError(R.id.firstname_error_textview, R.string.patient_profile_invalid_firstname_error, true);
            UiUtils.setEditTextColor(firstNameEditText,true);
            return false;
        }
    }

    protected boolean validateLastNameField()
    {
        TrimmedLengthValidator validator = new TrimmedLengthValidator();
        if(validator.test(lastNameEditText.getText().toString()))
        {
            showError(R.id.lastname_error_textview, R.string.empty_string, false);
            UiUtils.setEditTextColor(lastNameEditText,false);
            return true;
        }else if (lastNameEditText.getText().toString().equals(""))
        {
            showError(R.id.lastname_error_textview, R.string.patient_profile_required_error, true);
            UiUtils.setEditTextColor(lastNameEditText,true);
            return false;
        }else
        {
            showError(R.id.lastname_error_textview, R.string.patient_profile_invalid_lastname_error, true);
            UiUtils.setEditTextColor(lastNameEditText,true);
            return false;
        }
    }

    /**
     * Any text MinimumAgeValidator rejects, including empty text, shows the same required message;
     * there is no separate message for being under age.
     */
    protected boolean validateDoBField(Context context)
    {
        MinimumAgeValidator validator = new MinimumAgeValidator(context);
        if(validator.test(dobEditText.getText().toString()))
        {
            showError(R.id.dob_error_textview, R.string.empty_string, false);
            UiUtils.setEditTextColor(dobEditText,false);
            return true;
        }
        else
        {
            showError(R.id.dob_error_textview, R.string.patient_profile_required_error, true);
            UiUtils.setEditTextColor(dobEditText,true);
            return false;
        }
    }

    protected boolean validateGenderField()
    {
        // -1 means that no button in the group is checked.
        if(genderRadioGroup.getCheckedRadioButtonId() == -1)
        {
            showError(R.id.gender_error_textview, R.string.patient_profile_no_selection_error, true);
            setRadioGroupTintColor(genderRadioGroup, true);
            return false;
        }
        else
        {
            showError(R.id.gender_error_textview, R.string.empty_string, false);
            setRadioGroupTintColor(genderRadioGroup, false);
            return true;
        }
    }

    protected boolean validateStartTherapyDateField()
    {
        // Only an exactly empty string fails; the text can only be set by the picker.
        if(startTherapyEditText.getText().toString().equals(""))
        {
            showError(R.id.therapy_date_error_textview, R.string.patient_profile_required_error, true);
            UiUtils.setEditTextColor(startTherapyEditText, true);
            return false;
        }
        else
        {
            showError(R.id.therapy_date_error_textview, R.string.empty_string, false);
            UiUtils.setEditTextColor(startTherapyEditText, false);
            return true;
        }
    }

    /**
     * The && chain stops at the first invalid field, so later fields keep their earlier error
     * state. For example, with an empty first name the last name is not re-checked. The summary
     * error shows unless all five pass.
     */
    private void validateAllFields()
    {
        boolean isFormValid = validateFirstNameField() &&
                validateLastNameField() &&
                validateDoBField(getActivity()) &&
                validateGenderField() &&
                validateStartTherapyDateField();

        if(isFormValid)
        {
            showError(R.id.empty_fields_error_textview, R.string.empty_string, false);
            // listener is non-null here because onClick returns early when it is null.
            listener.onClickNext();
        }
        else
        {
            showError(R.id.empty_fields_error_textview, R.string.patient_profile_empty_fields_error, true);
        }
    }

    /**
     * Looser than validateAllFields: it needs only non-blank trimmed text and a checked gender. It
     * changes the button's opacity but never disables it, and it clears the summary error once
     * every field is filled.
     */
    protected boolean validateContinueButton()
    {
        if(!firstNameEditText.getText().toString().trim().equals("") &&
            !lastNameEditText.getText().toString().trim().equals("") &&
            !dobEditText.getText().toString().trim().equals("") &&
            (genderRadioGroup.getCheckedRadioButtonId() != -1) &&
            !startTherapyEditText.getText().toString().trim().equals(""))
        {
            showError(R.id.empty_fields_error_textview, R.string.empty_string, false);
            setButtonAlpha(1.0f);
            return true;
        }
        else
        {
            setButtonAlpha(0.3f);
            return false;
        }
    }

    /**
     * Returns when the fragment has no activity. Otherwise it scales alpha to 0–255 (1.0 gives
     * 255) on the button's background drawable.
     */
    private void setButtonAlpha(float alpha)
    {
        if(getActivity() == null)
        {
            return;
        }

        continueButton.getBackground().setAlpha((int)(255 * alpha));
    }

    /**
     * INVISIBLE keeps the error's layout space; the text is always replaced, with empty_string
     * when the error is hidden.
     */
    private void showError(int errorTextViewId, int errorMessageStringId, boolean visible)
    {
        if(fragmentView == null)
        {
            return;
        }

        TextView tv = (TextView) fragmentView.findViewById(errorTextViewId);
        tv.setVisibility(visible? View.VISIBLE : View.INVISIBLE);
        tv.setText(getString(errorMessageStringId));
    }

    @Override
    public void onClick(View v)
    {
        if(listener == null)
        {
            return;
        }

        switch (v.getId())
        {
            case R.id.patientprofile_continue_button:
                validateAllFields();
                break;
            case R.id.patientprofile_dob_info_icon:
                listener.onClickDOBInfo();
                break;
            case R.id.patientprofile_therapy_date_info_icon:
                listener.onClickStartTherapyInfo();
                break;
        }
    }

    /**
     * Only the two name fields are validated here, on losing focus. The gender group is registered
     * too but has no case, so its focus changes have no effect.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.patientprofile_firstname_edittext:
                if(!hasFocus)
                {
                    validateFirstNameField();
                }
                break;
            case R.id.patientprofile_lastname_edittext:
                if(!hasFocus)
                {
                    validateLastNameField();
                }
                break;
        }
    }

    /**
     * id is the request code set in showDatePicker, which is the edit text's id. setText fires
     * that field's watcher, so validation runs before the Date is saved.
     */
    @Override
    public void onDateSet(int id, String date, Date curDate)
    {
        switch (id)
        {
            case R.id.patientprofile_dob_edittext:
                dobEditText.setText(date);

                MaskModelRegistry.getInstance().getRegistrationData().setDateOfBirth(curDate);
                MaskModelRegistry.getInstance().saveRegistrationData();
                break;
            case R.id.patientprofile_therapy_date_edittext:
                startTherapyEditText.setText(date);

                MaskModelRegistry.getInstance().getRegistrationData().setDateTherapy(curDate);
                MaskModelRegistry.getInstance().saveRegistrationData();
                break;
        }
    }

    /**
     * A non-static inner class, so it can call the fragment's validation and picker methods; each
     * date field gets its own instance.
     */
    class DatePickerListener implements View.OnFocusChangeListener, View.OnTouchListener
    {
        /**
         * True for the therapy field, where the picker asks only for month and year.
         */
        private final boolean hideDay;
        /**
         * Passed to the picker: 13 for the DOB field and -1 for the therapy field.
         */
        private final int minYearDiff;

        public DatePickerListener()
        {
            hideDay = false;
            minYearDiff = MIN_AGE_IN_YEARS;
        }

        public DatePickerListener(boolean hideDay)
        {
            this.hideDay = hideDay;
            this.minYearDiff = -1;
        }

        /**
         * Consumes ACTION_UP. A tap on an unfocused field only requests focus, and onFocusChange
         * then opens the picker after the delay; a tap on a field that already has focus opens it
         * at once. Other actions return false so normal handling continues.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if(event.getAction() == MotionEvent.ACTION_UP)
            {
                if (v.hasFocus())
                {
                    showDatePicker((EditText) v);
                }
                else
                {
                    v.requestFocus();
                }
                return true;
            }

            return false;
        }

        /**
         * Losing focus validates the field; gaining focus schedules the picker.
         */
        @Override
        public void onFocusChange(final View v, boolean hasFocus)
        {
            switch (v.getId())
            {
                case R.id.patientprofile_dob_edittext:
                    if(!hasFocus)
                    {
                        validateDoBField(getActivity());
                    }
                    break;
                case R.id.patientprofile_therapy_date_edittext:
                    if(!hasFocus)
                    {
                        validateStartTherapyDateField();
                    }
                    break;
            }

            if(!hasFocus)
            {
                return;
            }

            // The keyboard is hidden before the picker opens, 350 ms after focus arrives, unless the
            // fragment has left its activity by then. The host must be a BaseActivity for this cast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    if (!isAdded())
                    {
                        return;
                    }
                    ((BaseActivity)getActivity()).hideKeyboard();
                    showDatePicker((EditText) v);
                }
            },ON_FOCUS_ACTION_DELAY_MILLIS);
        }

        /**
         * Builds the picker's starting text. An empty field is seeded with today, minus 13 years
         * for the DOB field, so a DOB opened in year Y starts in year Y-13. A stored month-year
         * therapy text is parsed and reformatted to the full date form; non-empty DOB text is
         * already in that form and passes through.
         */
        private void showDatePicker(EditText edittext)
        {
            String dateText = edittext.getText().toString();

            if(dateText.trim().equals(""))
            {
                Calendar c = Calendar.getInstance();

                if(edittext.getId() == R.id.patientprofile_dob_edittext)
                {
                    c.set(Calendar.YEAR, c.get(Calendar.YEAR) - MIN_AGE_IN_YEARS);
                }

                dateText = DateUtils.formatDateTime(getActivity(), c.getTime());
            }
            else if (edittext.getId() == R.id.patientprofile_therapy_date_edittext)
            {
                try
                {
                    Date d = DateUtils.parseMonthYear(dateText);
                    dateText = DateUtils.formatDateTime(getActivity(), d.getTime());
                }
                catch (ParseException e)
                {
                    // unparsable text is passed to the picker unchanged
                    RMONPatientProfileFragment.class.getSimpleName();
                }
            }

            MonthDayYearPickerDialog datePicker = MonthDayYearPickerDialog.newInstance(dateText, hideDay, minYearDiff);
            // The target fragment and request code send the picked date back to onDateSet for the
            // matching field.
            datePicker.setTargetFragment(RMONPatientProfileFragment.this, edittext.getId());

            // The dialog class name serves as the fragment manager tag.
            datePicker.show(getFragmentManager(), MonthDayYearPickerDialog.class.getSimpleName());
        }
    }

    /**
     * onClickNext fires only after every field passes validation; the other two fire when the
     * matching info icon is tapped.
     */
    public interface OnFragmentInteractionListener
    {
        void onClickNext();
        void onClickDOBInfo();
        void onClickStartTherapyInfo();
    }
}
