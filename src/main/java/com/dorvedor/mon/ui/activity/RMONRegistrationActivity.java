/*
 * Runs the account registration wizard as a stack of fragments in one container. A connected
 * screen sits at step 0, followed by mask selection, patient profile and email/password at steps 1
 * to 3, looked up through StepFragment. Each forward move increments step and replaces the
 * fragment on the back stack; when asked, it also advances the stepper and records the highest
 * step reached in the registry's registration data. Back pops a fragment and decrements step, and
 * the change-email entry builds the whole back stack at once to land on step 3. Account creation
 * and email uniqueness checks run as AsyncTasks whose results lead to the validate-email screen,
 * an error dialog, the email fragment or a toast.
 */
package com.dorvedor.mon.ui.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.model.json.Register;
import com.dorvedor.mon.model.json.RegistrationData;
import com.dorvedor.mon.model.json.SuccessResponse;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.model.manager.MaskModelRegistry;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.BaseBluetoothActivity;
import com.dorvedor.mon.ui.fragment.RMONConnectedFragment;
import com.dorvedor.mon.ui.fragment.RMONEmailPasswordFragment;
import com.dorvedor.mon.ui.fragment.RMONPatientProfileFragment;
import com.dorvedor.mon.ui.fragment.RMONSelectMaskFragment;
import com.dorvedor.mon.ui.tools.RMONDialogFragmentFactory;
import com.dorvedor.mon.utils.EnumUtil;

import java.util.Map;

public class RMONRegistrationActivity extends BaseBluetoothActivity
        implements RMONConnectedFragment.OnFragmentInteractionListener,
        RMONEmailPasswordFragment.OnFragmentInteractionListener,
        RMONPatientProfileFragment.OnFragmentInteractionListener,
        RMONSelectMaskFragment.OnFragmentInteractionListener{

    /**
     * Number of steps after the connected screen, matching the three StepFragment entries.
     */
    private static final int NUMBER_OF_STEPS = 3;
    private int step;
    /**
     * Tracks the fragment last placed in the container. The email validation result casts it to
     * RMONEmailPasswordFragment.
     */
    private Fragment fragment;
    /**
     * The latest register or email validation task. Back is ignored while it is running.
     */
    private AsyncTask task;

    @Override
    public void onClickDone() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_anim, R.anim.slide_down_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BaseActivity.NavigationType.NAVIGATION_STEPPER, R.layout.activity_default);
        // Restores the stepper's furthest step from the saved registration data, so steps reached
        // before stay marked.
        stepperView.setStepReached(MaskModelRegistry.getInstance().getRegistrationData().getStepReached());
        setStatusBarLightTheme();

        if(savedInstanceState == null) {
            step = 0;
            fragment = new RMONConnectedFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.dorvedor.mon.ui.base.navigation_type", BaseActivity.NavigationType.NAVIGATION_STEPPER);
            bundle.putBoolean("com.dorvedor.mon.ui.base.is_allowed_clinical_mode", false);
            fragment.setArguments(bundle);
            showFragmentInBaseActivity(fragment);
            // With the change_email extra, all three step fragments are pushed without stepper
            // updates. Step therefore runs from 0 to 3, and back walks through each earlier page.
            if(getIntent().getBooleanExtra("com.dorvedor.mon.utils.change_email", false)) {
                addBackStackNavigation();
                step = 3;
            } else {
                // Normal start: record the connected device, then after 250 ms advance to step 1
                // with the stepper updated.
                saveCurrentFgDevice();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNextFragment(true);
                    }
                }, 250);
            }
        } else {
            // After recreation, step comes from saved state and the fragment from the container,
            // so both match the restored back stack.
            step = savedInstanceState.getInt("com.dorvedor.mon.ui.activity.registration_step", 0);
            fragment = getSupportFragmentManager().findFragmentById(R.id.default_activity_container);
            stepperView.setCurrentStep(step, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("com.dorvedor.mon.ui.activity.registration_step", step);
    }

    private void saveCurrentFgDevice() {
        RegistrationData registrationData = MaskModelRegistry.getInstance().getRegistrationData();
        // The serial number comes from the IPC connection status and may be null. The device
        // number is a fixed string, and both are saved together.
        String fgId = IpcManager.getInstance().connectionStatus.fgIdentifier;
        registrationData.setDeviceSerialNumber(fgId);
        registrationData.setDeviceNumber("564");
        MaskModelRegistry.getInstance().saveRegistrationData();
        if (fgId != null) {
            fgId.length();
        }
    }

    private void addBackStackNavigation() {
        for(int i = 0; i < NUMBER_OF_STEPS; i++) {
            showNextFragment(false);
        }
        // Delayed by 250 ms so the stepper is set after the three transactions are queued. The
        // runnable reads step when it runs, and by then step is 3.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stepperView.setCurrentStep(step, false);
            }
        }, 250);
    }

    private void showNextFragment(boolean updateStepper) {
        // Step is raised before the lookup, so a call from step 0 loads step 1. The raised value
        // must lie within 1 to 3, because fromStep returns null for any other value.
        step++;
        try {
            fragment = (Fragment)StepFragment.fromStep(step).fragmentClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            fragment = new RMONEmailPasswordFragment();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
                        R.anim.slide_left_in, R.anim.slide_right_out);
        // Each step is added to the back stack so onBackPressed can pop it with the reverse slide
        // animations.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.default_activity_container, fragment).commit();
        if (updateStepper) {
            stepperView.setCurrentStep(step, true);

            MaskModelRegistry registry = MaskModelRegistry.getInstance();
            // Math.max keeps the furthest step. For example, after reaching 3, going back to 1 and
            // forward to 2 leaves stepReached at 3.
            registry.getRegistrationData().setStepReached(Math.max(step, registry.getRegistrationData().getStepReached()));
            registry.saveRegistrationData();
        }
    }

    /**
     * Maps step numbers 1 to 3 to the fragment classes shown at those steps. byStep is built from
     * each constant's step value, and fromStep returns null for an unmapped number.
     */
    public enum StepFragment {
        MASK_MODEL(1, RMONSelectMaskFragment.class),
        PATIENT_PORTAL(2, RMONPatientProfileFragment.class),
        EMAIL_PASSWORD(3, RMONEmailPasswordFragment.class);

        private static final Map<Integer, StepFragment> byStep =
                EnumUtil.mapByValueMethod(StepFragment.class, "step");

        public final int step;
        public final Class fragmentClass;

        StepFragment(int step, Class fragmentClass) {
            this.step = step;
            this.fragmentClass = fragmentClass;
        }

        public static StepFragment fromStep(int step){
            return byStep.get(step);
        }
    }

    @Override
    public void onClickNext() {
        showNextFragment(true);
    }

    @Override
    public void onClickDOBInfo() {
        RMONDialogFragmentFactory.infoDialog(R.string.dob_info_dialog_title, R.string.dob_info_dialog_message)
            .show(this);
    }

    @Override
    public void onClickStartTherapyInfo() {
        RMONDialogFragmentFactory.infoDialog(R.string.starttherapy_info_dialog_title, R.string.starttherapy_info_dialog_message)
                .show(this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a register or email task runs, so the wizard stays on the page
        // that will receive the result.
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        super.onBackPressed();

        // Step is clamped at 0, and reaching 0 closes the wizard after 600 ms with no animation.
        // For example, back from step 1 pops to the connected screen, sets step to 0 and schedules
        // finish.
        step--;
        if(step < 0) {
           step = 0;
        }
        stepperView.setCurrentStep(step, true);
        if(step == 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                    overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
                }
            }, 600);
        }
    }

    @Override
    public void onClickMaskContinue() {
        showNextFragment(true);
    }

    @Override
    public void onClickCreateAccount() {
        Register register = Register.createFromRegistrationData(MaskModelRegistry.getInstance().getRegistrationData());

        task = new RegisterTask().execute(register);
    }

    private void onRegisterOk() {
        AccountManager.getInstance().setHasToValidateEmail(true);
        startSlideActivity(RMONValidateEmailActivity.class);
    }

    /**
     * The server's error text is shown with the light error dialog style.
     */
    private void onRegisterError(String error) {
        RMONDialogFragmentFactory.errorDialog(R.style.LightDialogErrorStyle, 0, error)
                .show(this);
    }

    @Override
    public void onClickSignInText(String text) {
        Bundle extras = new Bundle();
        extras.putString("com.dorvedor.mon.ui.signin.email", text);
        startSlideActivity(RMONLoginActivity.class, extras);
    }

    @Override
    public void onEmailValidation(String email, boolean fromClickListener) {
        // The task takes String parameters, so the flag travels as "true" or "false" and is parsed
        // back in doInBackground.
        task = new ValidateEmailAddressUniquenessTask().execute(email, String.valueOf(fromClickListener));
    }

    class RegisterTask extends AsyncTask<Register, Void, RmonResponse<SuccessResponse>> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog covers the screen during the network call and is dismissed in
            // onPostExecute before the result is handled.
            progressDialog = ProgressDialog.show(RMONRegistrationActivity.this,
                    getString(R.string.registration_dialog_title),
                    getString(R.string.application_loading));
        }

        @Override
        protected RmonResponse<SuccessResponse> doInBackground(Register... params) {
            Register register = params[0];
            return AccountManager.getInstance().register(register);
        }

        @Override
        protected void onPostExecute(RmonResponse<SuccessResponse> response) {
            super.onPostExecute(response);
            if(progressDialog != null) { progressDialog.dismiss(); }
            // The response is read without a null check, so register must always return a response
            // object.
            if(response.successful) {
                onRegisterOk();
            } else {
                onRegisterError(response.errorMessage);
            }
        }

    }

    class ValidateEmailAddressUniquenessTask extends AsyncTask<String, Void, RmonResponse<SuccessResponse>> {
        boolean fromCreateAccountClickListener;

        @Override
        protected RmonResponse<SuccessResponse> doInBackground(String... params) {
            String email = params[0];
            // Written on the background thread and read in onPostExecute, which AsyncTask runs
            // after doInBackground completes.
            fromCreateAccountClickListener = Boolean.parseBoolean(params[1]);
            return AccountManager.getInstance().validateEmail(email);
        }

        @Override
        protected void onPostExecute(RmonResponse<SuccessResponse> response) {
            super.onPostExecute(response);
            if(response.successful) {
                ((RMONEmailPasswordFragment) fragment).onEmailUniquenessValidated(true, fromCreateAccountClickListener);
            } else {
                // Only the specific email-validation error text means the address is taken, and
                // that case is reported to the fragment as not unique. Any other failure is shown
                // as the server being unreachable.
                if(response.errorMessage.equalsIgnoreCase(getString(R.string.error_response_for_email_validation))) {
                    ((RMONEmailPasswordFragment) fragment).onEmailUniquenessValidated(false, fromCreateAccountClickListener);
                } else {
                    Toast.makeText(RMONRegistrationActivity.this, R.string.error_message_server_not_reachable, Toast.LENGTH_LONG).show();
                }
            }

        }
    }

}
