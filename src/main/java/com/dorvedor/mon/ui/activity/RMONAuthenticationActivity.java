/*
 * Runs device authentication by showing either a QR scanner or a manual key-entry fragment, chosen
 * by a two-step enum and by whether clinical mode is on. Scanned or typed keys go out as
 * GET_PAIR_KEY. The command callback only handles the invalid-key error -11005; success arrives
 * through a connection status that is ready with an identifier, via handleStatus. The field
 * currentStep is shared state: showFragment sets it, onClickBack decrements it, it survives
 * recreation through the saved bundle, and the keyboard, analytics and back-handling code read it.
 * If the device disconnects, the user is sent back to the connect activity.
 */
package com.dorvedor.mon.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.handler.KeyExchangeHandler;
import com.dorvedor.mon.model.manager.AnalyticsTracker;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.BaseNewConnectionActivity;
import com.dorvedor.mon.ui.fragment.RMONConnectedFragment;
import com.dorvedor.mon.ui.fragment.RMONDialogFragment;
import com.dorvedor.mon.ui.fragment.RMONScannerFragment;
import com.dorvedor.mon.ui.navigation.AuthenticationWorkflow;
import com.dorvedor.mon.ui.section.hme.RMONHmeCurrentSettingsActivity;
import com.dorvedor.mon.ui.tools.RMONDialogFragmentFactory;
import com.dorvedor.mon.utils.EnumUtil;
import com.dorvedor.mon.utils.analytics.AnalyticsEvent;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.preferences.AppPreferences;

import java.util.HashMap;
import java.util.Map;

public class RMONAuthenticationActivity extends BaseNewConnectionActivity
		implements RMONManuallyInputKeyFragment.OnFragmentInteractionListener,
		RMONConnectedFragment.OnFragmentInteractionListener,
		RMONScannerFragment.OnFragmentInteractionListener, AuthenticationWorkflow {
	
	/**
	 * Footer container; updateUi makes it visible only for the scanner in patient mode.
	 */
	protected LinearLayout footerLinearLayout;
	private ProgressDialog progressDialog;
	/**
	 * Counts scans sent in this session; onScanSuccessful increments it and
	 * performAllAttemptsFailedAction resets it to 0. At 2 it switches a failing scanner to manual
	 * input and turns back from STEP_2 into a disconnect prompt.
	 */
	protected int scanCount = 0;
	private boolean isClinicalMode;
	/**
	 * Index into AuthenticationSteps.byStep, 0 for STEP_1 or 1 for STEP_2; it must always match a
	 * constant or fromStep returns null.
	 */
	private int currentStep = 0;

	private static final String TAG = RMONAuthenticationActivity.class.getSimpleName();

	/**
	 * Each step maps to a different fragment per mode: patients start on manual input and move to
	 * the scanner, while clinical users start on the scanner and move to manual input.
	 */
	public static enum AuthenticationSteps {
		STEP_1(0, AuthenticationFragments.MANUAL_INPUT, AuthenticationFragments.SCANNER), STEP_2(1, AuthenticationFragments.SCANNER, AuthenticationFragments.MANUAL_INPUT);

		public final int step;
		public final AuthenticationFragments patient;
		public final AuthenticationFragments clinical;

		AuthenticationSteps(int step, AuthenticationFragments patient, AuthenticationFragments clinical) {
			this.step = step;
			this.patient = patient;
			this.clinical = clinical;
		}

		public final int getStep() {
			return this.step;
		}

		/**
		 * Builds a new fragment reflectively through its no-argument constructor; if that fails,
		 * it falls back to a scanner fragment rather than returning null.
		 */
		public final Fragment getFragment(boolean isClinical) {
			try {
				return (Fragment) (isClinical ? this.clinical.getFragmentClass() : this.patient.getFragmentClass()).newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
				return new RMONScannerFragment();
			}
		}

		/**
		 * True for STEP_1 in patient mode and STEP_2 in clinical mode, the steps whose fragment is
		 * manual input.
		 */
		public final boolean isManualValidation(boolean isClinical) {
			if (isClinical)
				return this.clinical == AuthenticationFragments.MANUAL_INPUT;
			else
				return this.patient == AuthenticationFragments.MANUAL_INPUT;
		}

		/**
		 * Reverse lookups used by fromStep and fromAuthenticationFragment; Map.get returns null
		 * for a key with no entry.
		 */
		public static final Map<Integer, AuthenticationSteps> byStep = EnumUtil.mapByValueMethod(AuthenticationSteps.class,
				"step");
		public static final Map<AuthenticationFragments, AuthenticationSteps> byClinicalFragment = EnumUtil.mapByValueMethod(AuthenticationSteps.class,"clinical");
		public static final Map<AuthenticationFragments, AuthenticationSteps> byPatientFragment = EnumUtil.mapByValueMethod(AuthenticationSteps.class,"patient");

		public static AuthenticationSteps fromStep(int step) {
			return byStep.get(step);
		}

		/**
		 * Finds the step that shows a given fragment in the current mode, e.g. MANUAL_INPUT gives
		 * STEP_2 when clinical and STEP_1 for patients.
		 */
		public static AuthenticationSteps fromAuthenticationFragment(boolean isClinical, AuthenticationFragments fragment) {
			return (isClinical ? byClinicalFragment : byPatientFragment).get(fragment);
		}
	}

	public static enum AuthenticationFragments {
		MANUAL_INPUT(RMONManuallyInputKeyFragment.class), SCANNER(RMONScannerFragment.class);

		public final Class fragmentClass;

		AuthenticationFragments(Class fragmentClass) {
			this.fragmentClass = fragmentClass;
		}

		public final Class getFragmentClass() {
			return this.fragmentClass;
		}
	}

	@Override
    public void onPostResume() {
        super.onPostResume();

        // Acts on the IpcManager's current status as soon as the activity is back in the
        // foreground, so a disconnect or a ready device is not missed.
        handleStatus(IpcManager.getInstance().connectionStatus);


        // Forces the soft keyboard open 250 ms later, only when the current step shows manual
        // input.
        new Handler(this.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
				if (AuthenticationSteps.fromStep(currentStep).isManualValidation(isClinicalMode)) {
					InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
            }
        }, 250);
    }

	@Override
	public void onPause() {
		hideKeyboard();
		super.onPause();
	}

	@Override
	public void handleConnectionStatus(DeviceConnectionStatus status) {
		super.handleConnectionStatus(status);

		handleStatus(status);
	}

	/**
	 * A disconnected flow generator ends the attempt and returns to the connect screen; a
	 * connected and ready status authenticates; a connected but not ready status does nothing.
	 */
	private void handleStatus(DeviceConnectionStatus status) {
		if (!status.flowGenState.isConnected()) {
			dismissProgressDialog();
			addFlurryEventForAuthentication(false);
			AppLogger.logEvent(AppLogger.LogCategory.UserAction, "Authentication process error");
			performAllAttemptsFailedAction();
		} else if (status.isReadyWithIdentifier()) {
			onAuthenticated();
		}
	}

	@Override
	public void onClickDone() {
		this.finish();
		this.overridePendingTransition(R.anim.no_anim, R.anim.slide_down_out);
	}

	/**
	 * Requests patient hours, then shows success on the UI thread only while isAlive is set.
	 */
	private void onAuthenticated() {
		addFlurryEventForAuthentication(true);
		AppLogger.logEvent(AppLogger.LogCategory.UserAction, "Authentication process success");

		IpcManager.sendCommand(IpcCommand.GET_PATIENT_HOURS);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isAlive) {
					showSuccess();
				}
			}
		});
	}

	/**
	 * Because scanCount already includes the failing scan, the second failed scan replaces the
	 * scanner with manual input and passes the authentication_error flag; the first failure only
	 * shows the scanner's error. On the manual fragment, each failure shows an error in place.
	 */
	private void performInvalidScanAction() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Fragment currentFragment = getCurrentFragment();
				if (currentFragment instanceof RMONScannerFragment) {
					if (scanCount == 2) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("com.dorvedor.mon.ui.base.authentication_error", true);
						AuthenticationSteps step = AuthenticationSteps.fromAuthenticationFragment(isClinicalMode, AuthenticationFragments.MANUAL_INPUT);
						showFragment(step, bundle, !isClinicalMode);
					} else {
						((RMONScannerFragment)currentFragment).showAuthenticationError();
					}
				} else if (currentFragment instanceof RMONManuallyInputKeyFragment) {
					((RMONManuallyInputKeyFragment) currentFragment).showErrorManual(0);
				}
			}
		});
	}

	/**
	 * Resets the scan count before handing off, so a later session starts counting from zero.
	 */
	protected void performAllAttemptsFailedAction() {
		hideKeyboard();
		this.scanCount = 0;
		startConnectActivityWithDisconnectToast(isClinicalMode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppPreferences.getAppInstance();
		isClinicalMode = AppPreferences.getBoolean("com.dorvedor.mon.app.preferences.clinical_mode");
		// Restores the step after recreation; a fresh start uses step 0.
		currentStep = savedInstanceState == null ? 0 : savedInstanceState.getInt("com.dorvedor.mon.ui.base.authentication_step", 0);

		setupUi();

		// Adds a fragment only on a fresh start, because on recreation the fragment manager
		// restores the existing one; in both cases only the header and footer state is refreshed.
		if (savedInstanceState == null) {
			AuthenticationSteps currentStep = AuthenticationSteps.fromStep(this.currentStep);
			showFragmentInBaseActivity(currentStep.getFragment(isClinicalMode));
			updateUi(currentStep);
		} else {
			updateUi(AuthenticationSteps.fromStep(this.currentStep));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("com.dorvedor.mon.ui.base.authentication_step", currentStep);
	}

	private void setupUi() {
		// A missing navigation_type extra falls back to MODAL_CLOSE.
		BaseActivity.NavigationType type = (BaseActivity.NavigationType) getIntent().getSerializableExtra("com.dorvedor.mon.ui.base.navigation_type");
		if (type == null) {
			type = BaseActivity.NavigationType.MODAL_CLOSE;
		}
		setContentView(type, R.layout.activity_default_footer);

		this.modalLeftIcon.setImageResource(R.drawable.back_icon);
		this.textViewTitle.setText(R.string.start_setup_connect_title);

		this.footerLinearLayout = (LinearLayout) findViewById(R.id.ll_footer);
		setFooter(footerLinearLayout);

		// The footer starts hidden; updateUi shows it later if the step needs it.
		updateFooter(false);

		setStatusBarLightTheme();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Manual input hides the help icon and footer. The scanner shows the help icon, and shows the
	 * footer only in patient mode. Any other value returns early and leaves the footer as it is.
	 */
	protected void updateUi(AuthenticationSteps step) {
		AuthenticationFragments currentFragment = isClinicalMode ? step.clinical : step.patient;
		boolean footerVisible;

			switch (currentFragment) {
				case MANUAL_INPUT:
					updateModalRightIcon(false);
					footerVisible = false;
					break;
				case SCANNER:
					updateModalRightIcon(true);
					footerVisible = !isClinicalMode;
					break;
				default:
					return;
			}

		updateFooter(footerVisible);
	}

	@Override
	public void onClickManualInput() {
		showFragment(AuthenticationSteps.fromAuthenticationFragment(isClinicalMode, AuthenticationFragments.MANUAL_INPUT), null, !isClinicalMode);
	}

	@Override
	public void onModalRightIconPressed() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.dorvedor.mon.ui.base.help_type", false);
        // Opens the help screen with help_type false, which selects the QR instructions; request
        // code 2 is matched in onActivityResult.
        startActivityForResult(RMONConnectionHelpActivity.class, 2, bundle, R.anim.slide_up_in, R.anim.no_anim);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes this screen too when the help screen reports that the device disconnected while
		// it was open.
		if (data != null && requestCode == 2 && data.getBooleanExtra("com.dorvedor.mon.ui.base.device_just_disconnected", false)) {
			this.finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards permission results to whichever fragment currently fills the container.
		Fragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Sets currentStep before building the fragment, so later reads see the new step. Adding to
	 * the back stack lets super.onBackPressed in onClickBack pop back to the previous step.
	 * slideForward picks between two mirrored animation sets.
	 */
	protected void showFragment(AuthenticationSteps step, Bundle bundle, boolean slideForward) {
		currentStep = step.getStep();
		Fragment fragment = step.getFragment(isClinicalMode);
		if (bundle != null) fragment.setArguments(bundle);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (slideForward) {
			transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out, R.anim.slide_right_in, R.anim.slide_left_out);
		} else {
			transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
		}
		transaction.addToBackStack(null);

		transaction.replace(R.id.default_activity_container, fragment).commit();
		updateUi(step);
	}

	/**
	 * On STEP_1, back always asks about disconnecting. On STEP_2 it asks only after two or more
	 * scans; otherwise it pops the back stack, steps back to 0 and refreshes the UI after 250 ms.
	 * The default branch is not reached with two constants.
	 */
	protected void onClickBack() {
		hideKeyboard();
		AuthenticationSteps step = AuthenticationSteps.fromStep(currentStep);
		boolean isClinicalValidation = step.isManualValidation(isClinicalMode);


		switch (step) {
			case STEP_1:
				showQRDisconnectDeviceDialog(isClinicalValidation);
				break;
			case STEP_2:
				if (scanCount >= 2) {
                    showQRDisconnectDeviceDialog(isClinicalValidation);
                    return;
                } else {
                    super.onBackPressed();

                    // Moves 1 back to 0, matching the fragment the back-stack pop returns to.
                    this.currentStep--;
                    new Handler(this.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
							overridePendingTransition(R.anim.no_anim, R.anim.slide_right_out);
							AuthenticationSteps currentStep = AuthenticationSteps.fromStep(RMONAuthenticationActivity.this.currentStep);
							updateUi(currentStep);
                        }
                    }, 250);
                }
				break;
			default:
				super.onBackPressed();
				overridePendingTransition(R.anim.no_anim, R.anim.slide_right_out);
				break;
		}
	}

	/**
	 * Clinical mode goes straight to the current-settings screen. Patients who have seen guided
	 * setup go to the status screen. Others see an authenticated toast, and after 1.5 s it is
	 * dismissed and the activity finishes.
	 */
	private synchronized void showSuccess() {
		if (isClinicalMode) {
			startActivity(RMONHmeCurrentSettingsActivity.class);
			overridePendingTransition(R.anim.no_anim, R.anim.slide_down_out);
			finish();
			return;
		}

		AppPreferences.getAppInstance();
		if (AppPreferences.getBoolean("com.dorvedor.mon.app.preferences.has_seen_guided_setup")) {
			startSlideActivity(RMONFGStatusActivity.class);
			finish();
		} else {
            hideKeyboard();
			final RMONDialogFragment dialogFragment = RMONDialogFragmentFactory.toastDialog(R.string.connection_authenticated, R.drawable.applied_icon);
			dialogFragment.show(this);

            // Execute side-effect after overlay
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// If the base class has an error dialog up, the toast and activity are left
					// open.
					if (currentErrorDialog == null) {
						dialogFragment.dismiss();
						finish();
						overridePendingTransition(R.anim.no_anim, R.anim.slide_down_out);
					}
				}
			}, 1500);
		}
	}

	protected Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.default_activity_container);
	}

	/**
	 * A non-null progressDialog marks a request in flight, so a second key sent while waiting is
	 * ignored. The dialog cannot be cancelled by the user. Any response dismisses it, but only
	 * error -11005 is treated as an invalid key.
	 */
	protected void sendAuthenticationCode(String passkey) {
		if (this.progressDialog != null) return;

		this.progressDialog = ProgressDialog.show(this, null, getString(R.string.application_authenticating), true, false);

        IpcManager.sendCommandWithCallback(IpcCommand.GET_PAIR_KEY, KeyExchangeHandler.bundleWithPasskey(passkey), new BaseActivity.BaseActivityResponseCallback() {
			@Override
			public void onReceivedResponse(RmonResponse<IpcResponse> response) {
				dismissProgressDialog();
				// Error code returned for an invalid authentication code
				if (response.errorCode == -11005) {
					AppLogger.logEvent(AppLogger.LogCategory.UserAction, "Authentication process error");
					addFlurryEventForAuthentication(false);
                    performInvalidScanAction();
				}
			}
		});
		AppLogger.logEvent(AppLogger.LogCategory.UserAction, "Authentication process started");
	}
	
	@Override
	public void onScanSuccessful(String qrCode) {
		// Incremented before sending so performInvalidScanAction sees a count that includes this
		// scan.
		scanCount++;
        sendAuthenticationCode(qrCode);
	}

	@Override
	public void onClickContinueManuallyInputKey(String key) {
		sendAuthenticationCode(key);
	}

    /**
     * After 250 ms shows the scanner step for the current mode, STEP_1 when clinical and STEP_2
     * for patients; both map to the scanner.
     */
    @Override
    public void onClickScanImg() {
        hideKeyboard();

        // Execute side-effect after overlay
        new Handler(this.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
				showFragment(isClinicalMode ? AuthenticationSteps.STEP_1 : AuthenticationSteps.STEP_2, null, isClinicalMode);
            }
        }, 250);
    }

	@Override
	public void onBackPressed() {
		backToPreviousActivity();
	}

	/**
	 * On a manual-input step, the back key is consumed here and routed to the same back handling
	 * as the on-screen button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isManualValidation = AuthenticationSteps.fromStep(this.currentStep).isManualValidation(isClinicalMode);
		if(keyCode == KeyEvent.KEYCODE_BACK && isManualValidation) {
			backToPreviousActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onModalLeftIconPressed() {
		backToPreviousActivity();
	}

	private void backToPreviousActivity() {
		onClickBack();
	}

	/**
	 * Showing is delayed by 100 ms, while hiding is posted to the main looper without delay.
	 */
	protected void updateFooter(boolean visibility) {
		if (visibility) {
			new Handler(this.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					footerLinearLayout.setVisibility(View.VISIBLE);
				}
			}, 100);
		} else {
			new Handler(getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					footerLinearLayout.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Hiding uses INVISIBLE, so the icon keeps its layout space.
	 */
	protected void updateModalRightIcon(boolean visibility) {
		if (visibility) {
			new Handler(this.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					modalRightIcon.setVisibility(View.VISIBLE);
				}
			}, 100);
		} else {
			this.modalRightIcon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Checks for null both before posting and on the UI thread; clearing the field reopens the
	 * guard in sendAuthenticationCode.
	 */
	private void dismissProgressDialog() {
		if (progressDialog == null) return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * The auth type is the manual parameter when the current step is manual input, otherwise the
	 * scan parameter, each picked by mode; success selects the success or error event.
	 */
	private void addFlurryEventForAuthentication(boolean success) {
		AnalyticsEvent.AnalyticsParam scan 	= isClinicalMode ? AnalyticsEvent.AnalyticsParam.CLINICAL_AUTH_SCAN : AnalyticsEvent.AnalyticsParam.PATIENT_AUTH_SCAN;
		AnalyticsEvent.AnalyticsParam type 	= AuthenticationSteps.fromStep(currentStep).isManualValidation(isClinicalMode) ?
														(isClinicalMode ? AnalyticsEvent.AnalyticsParam.CLINICAL_AUTH_MANUAL : AnalyticsEvent.AnalyticsParam.PATIENT_AUTH_MANUAL) :
														scan;

		Map<String, String> params = new HashMap<>();
		params.put(AnalyticsEvent.AnalyticsParam.AUTH_TYPE.name(), type.name());

		AnalyticsTracker.getInstance().logEvent(success ? AnalyticsEvent.FG_AUTHENTICATION_SUCCESS : AnalyticsEvent.FG_AUTHENTICATION_ERROR, params);
	}
}
