/*
 * Wraps each screen that extends it in a shell layout chosen by NavigationType, wires the header,
 * stepper or drawer controls of that shell, and routes back presses and screen launches with
 * matching animations. Two lifecycle flags, isAlive and isAvailableToCommit, are shared across the
 * class: launches are dropped while the activity is not alive, and fragment commits and IPC
 * callbacks are dropped once state may have been saved. The launch helpers all funnel into
 * startActivityForResult(Class, ...), which sets task flags and extras and then goes through the
 * overridden startActivity(Intent). A fixed language tag is applied at attach time, and a launch
 * analytics event is logged on resume.
 */
package com.dorvedor.mon.ui.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.ResponseCallback;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.model.manager.AnalyticsTracker;
import com.dorvedor.mon.ui.activity.RMONDashboardActivity;
import com.dorvedor.mon.ui.activity.RMONFGStatusActivity;
import com.dorvedor.mon.ui.activity.RMONMoreActivity;
import com.dorvedor.mon.ui.activity.RMONWebViewActivity;
import com.dorvedor.mon.ui.decorator.BluetoothIconDecorator;
import com.dorvedor.mon.ui.fragment.RMONDialogFragment;
import com.dorvedor.mon.ui.listener.RequiresOpenSettings;
import com.dorvedor.mon.ui.navigation.NavigationDrawerCallbacks;
import com.dorvedor.mon.ui.navigation.NavigationDrawerFragment;
import com.dorvedor.mon.ui.section.hme.RMONHmeConnectActivity;
import com.dorvedor.mon.ui.section.hme.RMONHmeConnectedActivity;
import com.dorvedor.mon.ui.section.hme.RMONHmeCurrentSettingsActivity;
import com.dorvedor.mon.ui.section.hme.RMONHmeDeviceSettingsActivity;
import com.dorvedor.mon.ui.sleep.RMONSleepActivity;
import com.dorvedor.mon.ui.tools.RMONDialogFragmentFactory;
import com.dorvedor.mon.ui.view.RMONSteperView;
import com.dorvedor.mon.utils.LocaleHelper;
import com.dorvedor.mon.utils.analytics.AnalyticsEvent;
import com.dorvedor.mon.utils.preferences.AppPreferences;
import com.dorvedor.mon.utils.tools.RMONTools;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Abstract base; subclasses supply their screen layout through setContentView and can override the
 * modal icon hooks and the analytics event name.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements RequiresOpenSettings, NavigationDrawerCallbacks {

    /**
     * Fragment-argument key: a fragment whose arguments hold true under this key is committed with
     * this string as its tag in showFragmentInBaseActivity.
     */
    public static final String SHOW_SNACK_BAR = "com.dorvedor.mon.ui.base.show_snack_bar";
    /**
     * Extra key carrying a NavigationType as a Serializable; startActivity(Class, NavigationType)
     * and startModalActivity write it, while this class never reads it back.
     */
    public static final String NAVIGATION_TYPE = "com.dorvedor.mon.ui.base.navigation_type";
    public static final String IS_HELP_CONNECTION = "com.dorvedor.mon.ui.base.help_type";
    public static final String IS_ALLOWED_CLINICAL_MODE =
            "com.dorvedor.mon.ui.base.is_allowed_clinical_mode";
    public static final String GUIDED_SETUP_HELP = "com.dorvedor.mon.ui.base.guided_setup_help";
    public static final String AUTHENTICATION_ERROR =
            "com.dorvedor.mon.ui.base.authentication_error";
    public static final String DEVICE_JUST_DISCONNECTED =
            "com.dorvedor.mon.ui.base.device_just_disconnected";

    public static final String PATIENT_MODE_CONNECT = "com.dorvedor.mon.ui.base.patient_mode_connect";
    public static final String CLEAN_LAUNCH = "com.dorvedor.mon.ui.base.clean_launch";

    /**
     * Boolean extra read in onCreate into isModalActivity; it defaults to false when absent.
     */
    protected static final String IS_MODAL_ACTIVITY = "com.dorvedor.mon.ui.base.is_modal_activity";
    /**
     * True from onCreate and onResume; false after onStop or finish. While false, every
     * startActivity path in this class returns without launching.
     */
    public boolean isAlive;
    /**
     * Sentinel -1: as a request code it means a plain startActivity, and as an animation id it
     * means keep the default transition.
     */
    protected final int USE_DEFAULT = -1;
    protected Toolbar toolbar;
    public RMONSteperView stepperView;
    protected TextView textViewTitle;
    /**
     * False between onSaveInstanceState or onStop and the next onPostResume or onResumeFragments;
     * it gates fragment replacement and BaseActivityResponseCallback.
     */
    public boolean isAvailableToCommit;
    protected BluetoothIconDecorator bluetoothIconDecorator;
    protected ImageView modalLeftIcon;
    protected ViewGroup deviceIconView;
    protected NavigationType navigationType;
    protected boolean isModalActivity;
    public ImageView modalRightIcon;
    /**
     * When false, onResume makes the status bar transparent on Lollipop and later, so set it
     * before the activity resumes.
     */
    private boolean displayStatusBar = true;
    /**
     * Assigned by setupCommonUI, so setStatusBarLightTheme only works after setContentView has
     * run.
     */
    private RelativeLayout contentView;
    /**
     * Assigned only in the drawer and default branches of setContentView; onBackPressed
     * dereferences it when the type is NAVIGATION_DRAWER.
     */
    public NavigationDrawerFragment drawerFragment;

    public void setDisplayStatusBar(boolean displayStatusBar) {
        this.displayStatusBar = displayStatusBar;
    }

    public boolean isAvailableToCommit() {
        return isAvailableToCommit;
    }

    public boolean isAlive() {
        return isAlive;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every subclass gets this fixed tag passed to LocaleHelper.wrap, whatever the system
        // language, before the base context is attached.
        String lang = "zh";
        super.attachBaseContext(LocaleHelper.wrap(newBase, lang));
    }

    @Override
    public void setContentView(int layoutResID) {
        // NAVIGATION_BAR has no case of its own, so it takes the default branch below: the toolbar
        // is set up and the drawer is looked up, but onBackPressed handles it as a plain back.
        setContentView(NavigationType.NAVIGATION_BAR, layoutResID);
    }

    public void setContentView(NavigationType type, int layoutResID) {
        // Recorded first because onBackPressed switches on it to pick the back behaviour and
        // animation.
        navigationType = type;
        switch (type) {
            case MODAL_CLOSE:
                // The shell layout must be set before setupCommonUI, which looks up the shell's
                // content container to insert the subclass layout.
                super.setContentView(type.getContentViewId());
                setupCommonUI(layoutResID);
                modalLeftIcon = (ImageView) findViewById(R.id.header_imageview_close);
                modalRightIcon = (ImageView) findViewById(R.id.header_imageview_help);
                // The modal shell has its own title view; assigning it here lets setTitle work in
                // this mode.
                textViewTitle = (TextView) findViewById(R.id.equipment_setup_title);
                modalLeftIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onModalLeftIconPressed();
                    }
                });
                modalRightIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onModalRightIconPressed();
                    }
                });
                break;
            case NAVIGATION_STEPPER:
                super.setContentView(type.getContentViewId());
                setupCommonUI(layoutResID);
                setupStepperUI();
                break;
            case NO_NAVIGATION:
                // Only the shell and the child layout are set up, so the title, toolbar and icon
                // fields stay unassigned in this mode.
                super.setContentView(type.getContentViewId());
                setupCommonUI(layoutResID);
                break;
            case NAVIGATION_DRAWER:
            default:
                super.setContentView(type.getContentViewId());
                setupCommonUI(layoutResID);
                setupToolbar();
                // The drawer is looked up with the framework fragment manager, not the support one
                // used for dialogs and content fragments.
                drawerFragment = (NavigationDrawerFragment) getFragmentManager()
                        .findFragmentById(R.id.fragment_drawer);
                break;
        }
    }

    /**
     * By default the close icon behaves like the system back key, including the modal slide-down
     * animation.
     */
    protected void onModalLeftIconPressed() {
        onBackPressed();
    }

    protected void onModalRightIconPressed() {
        /** implement in sub-class as needed */
    }

    public void setModalRightIconVisibility(int visibility) {
        // The null check is needed because modalRightIcon is only assigned in MODAL_CLOSE mode.
        if (modalRightIcon != null) {
            modalRightIcon.setVisibility(visibility);
        }
    }

    protected void setStatusBarLightTheme() {
        // The light status-bar flag exists from API 23 on; older devices keep the default bar.
        // contentView must already be set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.transparent));
            contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private void setupStepperUI() {

        stepperView = (RMONSteperView) findViewById(R.id.stepper_indicator_view);
        // Routed through onBackPressed so the NAVIGATION_STEPPER case applies its slide-left and
        // slide-right animation.
        findViewById(R.id.stepper_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View gradientView = findViewById(R.id.ll_footer);
        setFooter(gradientView);
    }

    /**
     * Gives the view a horizontal three-colour gradient background with stops at 0, 0.5 and 1. The
     * factory runs when the drawable is sized and reads view.getMeasuredWidth() instead of its
     * width argument; for a view measured at 1080 px, the colours sit at x = 0, 540 and 1080.
     */
    protected void setFooter(View view) {
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                LinearGradient lg = new LinearGradient(0, 0, view.getMeasuredWidth(), 0,
                        new int[]{
                                getResources().getColor(R.color.footer_first_color),
                                getResources().getColor(R.color.footer_second_color),
                                getResources().getColor(R.color.footer_third_color)
                        },
                        new float[]{
                                0, 0.5f, 1
                        }, Shader.TileMode.REPEAT);
                return lg;
            }
        };

        PaintDrawable paint = new PaintDrawable();
        paint.setShape(new RectShape());

        //setting the shader factory on the drawable
        paint.setShaderFactory(sf);

        //set the drawable as view's background
        view.setBackground(paint);
    }

    private void setupToolbar() {
        textViewTitle = (TextView) findViewById(R.id.header_textview_title);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        deviceIconView = (ViewGroup) findViewById(R.id.header_view_right_icon);
        // The device icon opens a screen that depends on the clinical-mode preference; both
        // outcomes are opened as modal screens.
        deviceIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isHMESelected = AppPreferences.getAppInstance().getBoolean(
                        "com.dorvedor.mon.app.preferences.clinical_mode");
                if (isHMESelected) {
                    Class<? extends BaseBluetoothActivity> connectActivity;
                    // In clinical mode the current flow-generator readiness picks the screen: the
                    // connected screen when ready, the connect screen otherwise.
                    if (isConnectionReady()) {
                        connectActivity = RMONHmeConnectedActivity.class;
                    } else {
                        connectActivity = RMONHmeConnectActivity.class;
                    }

                    startModalActivity(connectActivity);
                } else {
                    startModalActivity(RMONFGStatusActivity.class);
                }
            }
        });
        // The decorator is created with the icon container once the toolbar views exist.
        bluetoothIconDecorator = BluetoothIconDecorator.createInstance(this, deviceIconView);

        modalLeftIcon = (ImageView) findViewById(R.id.header_imageview_close);
        modalLeftIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onModalLeftIconPressed();
            }
        });
        // The toolbar's own title is cleared because titles are shown in textViewTitle through the
        // setTitle overrides.
        toolbar.setTitle("");
    }

    private void setupCommonUI(int layoutResID) {
        contentView = (RelativeLayout) findViewById(R.id.base_relative_layout_content_activity);
        // Inflated with no parent, so the root's layout attributes are not applied; the
        // MATCH_PARENT params below make the child fill the container instead.
        View child = getLayoutInflater().inflate(layoutResID, null);
        contentView.addView(child);
        // Set child's layout params to MATCH_PARENT (to fill the entire screen)
        try {
            child.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAlive = true;
        isAvailableToCommit = true;
        // Read from the launching intent, so a recreated activity gets the same value.
        isModalActivity = getIntent().getBooleanExtra(IS_MODAL_ACTIVITY, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the window background drawable when the activity is destroyed.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Fragment transactions must not be committed once the state has been saved
        isAvailableToCommit = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPostResume() {
        // Commits are re-enabled here and in onResumeFragments, whichever runs first after a
        // resume.
        isAvailableToCommit = true;
        super.onPostResume();

    }

    @Override
    public void onResumeFragments() {
        isAvailableToCommit = true;
        super.onResumeFragments();
    }

    @Override
    public void onStop() {
        // Both flags drop together, so launches and fragment commits made after onStop are ignored
        // until the next resume.
        isAlive = false;
        isAvailableToCommit = false;
        super.onStop();
    }

    @Override
    public void finish() {
        // Clearing isAlive after finish makes any later launch from this activity a no-op.
        super.finish();
        isAlive = false;
    }

    @Override
    public void onResume() {
        // Set before super.onResume so launches made while resuming are not dropped.
        isAlive = true;
        super.onResume();
        // Paired with onActivityPaused in onPause so the application is told about each resume and
        // pause.
        RMONApplication.getInstance().onActivityResumed();
        if (!displayStatusBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(
                        getResources().getColor(R.color.transparent));
            }
        }

        // The sleep screen is the only screen excluded from the launch analytics event.
        if (!(this instanceof RMONSleepActivity)) {
            addFlurryEventForActivity();
        }

    }

    /**
     * Logs the launch event with the local hour rounded down; at 14:35 the LOCAL_TIME parameter is
     * "14:00".
     */
    protected void addFlurryEventForActivity() {
        Map<String, String> params = new HashMap<String, String>();
        DateTime now = new DateTime(System.currentTimeMillis());
        params.put(AnalyticsEvent.AnalyticsParam.LOCAL_TIME.name(), now.getHourOfDay() + ":00");
        AnalyticsTracker.getInstance().logEventWithParams(getFlurryEventNameForScreenLaunch(),
                params);
    }

    @Override
    public void onPause() {
        super.onPause();
        RMONApplication.getInstance().onActivityPaused();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // After recreation, any dialog the fragment manager restored under the shared dialog tag
        // is dismissed instead of shown again.
        RMONDialogFragment currentDialog = (RMONDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("com.dorvedor.mon.ui.fragment.dialog.tag");
        if (currentDialog != null) {
            currentDialog.dismiss();
        }

    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before any branch, so it never lingers over the previous screen.
        // navigationType is set by setContentView, which must have run.
        hideKeyboard();
        switch (navigationType) {
            case NAVIGATION_DRAWER:
                // In drawer mode the first back press only closes an open drawer; a second one
                // leaves the screen.
                if (drawerFragment.isDrawerOpen()) {
                    drawerFragment.closeDrawer();
                } else {
                    super.onBackPressed();
                }
                break;
            case MODAL_CLOSE:
                super.onBackPressed();
                // A modal screen leaves by sliding down while the screen below stays still.
                overridePendingTransition(R.anim.no_anim, R.anim.slide_down_out);
                break;
            case NAVIGATION_STEPPER:
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
            default:
                super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // Returning true consumes the menu key, so it has no effect on these screens.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Titles go to the custom header text view, so one of the modal, drawer or default setups
        // must have assigned it.
        textViewTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        textViewTitle.setText(titleId);
    }

    protected void hideDeviceIcon() {
        // INVISIBLE keeps the icon's space in the header so the layout does not shift.
        deviceIconView.setVisibility(View.INVISIBLE);
    }

    protected void showFragmentInBaseActivity(Fragment fragment) {
        // The replacement is silently skipped rather than committed after state was saved.
        if (!isAvailableToCommit) {
            // see onSaveInstanceState
            return;
        }
        Bundle args = fragment.getArguments();
        // The tag is SHOW_SNACK_BAR only when the argument flag is true; every other fragment gets
        // an empty tag.
        String tag = "";
        if (args != null && args.getBoolean(SHOW_SNACK_BAR)) {
            tag = SHOW_SNACK_BAR;
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.default_activity_container, fragment, tag).commit();
    }

    @Override
    public void startActivity(Intent intent) {
        // While not alive the launch is dropped: the message is built but nothing is started.
        if (!isAlive) {
            StringBuilder sb = new StringBuilder();
            sb.append("Ignoring startActivity ");
            sb.append(intent.getComponent() != null
                    ? intent.getComponent().getShortClassName() : intent.getAction());
            sb.append(" not Resumed");
            return;
        }
        if (isIntentAWebLink(intent)) {
            intent.setClass(this, RMONWebViewActivity.class);
        }
        super.startActivity(intent);
    }

    /**
     * Central launcher behind the class-based helpers. USE_DEFAULT as the request code means a
     * plain startActivity, which also passes through the override above; any other code starts for
     * a result. The animation override applies only when both ids differ from -1, so
     * startModalActivity's slide-up pair is applied while startActivity(Class) keeps the default
     * transition.
     */
    protected void startActivityForResult(Class<? extends BaseActivity> activityClass,
                                          int requestCode, Bundle extras,
                                          int enterAnim, int exitAnim) {
        if (!isAlive) {
            StringBuilder sb = new StringBuilder();
            sb.append("Ignoring startActivity ");
            sb.append(activityClass.getSimpleName());
            sb.append(" not Resumed");
            return;
        }

        Intent intent = new Intent(this, activityClass);
        setFlagsIfNeeded(activityClass, intent);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (requestCode == USE_DEFAULT) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
        if (enterAnim != -1 && exitAnim != -1) {
            overridePendingTransition(enterAnim, exitAnim);
        }

    }

    protected void startActivity(Class<? extends BaseActivity> activityClass, Bundle extras,
                                 int enterAnim, int exitAnim) {
        startActivityForResult(activityClass, USE_DEFAULT, extras, enterAnim, exitAnim);

    }

    protected void startActivity(Class<? extends BaseActivity> activityClass,
                                 int enterAnim, int exitAnim) {
        startActivity(activityClass, null, enterAnim, exitAnim);

    }

    public void startActivity(Class<? extends BaseActivity> activityClass) {
        startActivity(activityClass, null, USE_DEFAULT, USE_DEFAULT);
    }

    /**
     * Packs the navigation type into a fresh bundle under NAVIGATION_TYPE for the target screen.
     */
    public void startActivity(Class<? extends BaseActivity> activityClass,
                              NavigationType navigationType) {
        Bundle extras = new Bundle();
        extras.putSerializable(NAVIGATION_TYPE, navigationType);
        startActivity(activityClass, extras);
    }

    public void startActivity(Class<? extends BaseActivity> activityClass, Bundle extras) {
        startActivity(activityClass, extras, USE_DEFAULT, USE_DEFAULT);
    }

    protected void startModalActivity(Class<? extends BaseBluetoothActivity> activityClass,
                                      Bundle extras) {
        // A null or empty bundle is replaced; a non-empty caller bundle has NAVIGATION_TYPE
        // written into it directly.
        if (extras == null || extras.isEmpty()) {
            extras = new Bundle();
        }
        extras.putSerializable(NAVIGATION_TYPE, NavigationType.MODAL_CLOSE);
        startActivity(activityClass, extras, R.anim.slide_up_in, R.anim.no_anim);
    }

    public void startModalActivity(Class<? extends BaseBluetoothActivity> activityClass) {
        startModalActivity(activityClass, null);
    }

    protected void startSlideActivity(Class<? extends BaseBluetoothActivity> activityClass,
                                      Bundle extras) {
        // Opens the next screen sliding in from the right while this one slides out to the left.
        startActivity(activityClass, extras, R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public void startSlideActivity(Class<? extends BaseBluetoothActivity> activityClass) {
        startSlideActivity(activityClass, null);
    }

    protected void startDashboardActivity() {
        startActivity(RMONDashboardActivity.class);
    }

    private boolean isIntentAWebLink(Intent intent) {
        // An intent without a data string is never treated as a web link.
        return (intent.getDataString() == null) ? false :
                intent.getDataString().startsWith("file:///android_asset");
    }

    /**
     * setFlags replaces any earlier flags rather than adding to them. Each check tests a different
     * class, so at most one applies: the dashboard gets clear-top plus new-task, the status and
     * more screens get clear-top, and the two HME settings screens start a new task that clears
     * the existing one.
     */
    private void setFlagsIfNeeded(Class<? extends BaseActivity> activityClass, Intent intent) {
        if (activityClass == RMONDashboardActivity.class) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (activityClass == RMONFGStatusActivity.class) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        if (activityClass == RMONMoreActivity.class) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        List<Class<? extends Activity>> hmeActivitiesToFinish =
                Arrays.asList(RMONHmeDeviceSettingsActivity.class,
                        RMONHmeCurrentSettingsActivity.class);
        if (hmeActivitiesToFinish.contains(activityClass)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View viewWithFocus = getCurrentFocus();
        if (viewWithFocus == null) {
            // With no focused view, a new unattached view stands in so the call still has a view
            // to take a window token from.
            viewWithFocus = new View(this);
        }
        imm.hideSoftInputFromWindow(viewWithFocus.getWindowToken(), 0);
    }

    /**
     * Strips every "RMON" and "Activity" from the class name and upper-cases the rest;
     * RMONHmeConnectActivity yields LAUNCH_SCREEN_ followed by HMECONNECT. Subclasses may override
     * it.
     */
    public String getFlurryEventNameForScreenLaunch() {
        return AnalyticsEvent.LAUNCH_SCREEN_.name() + this.getClass().getSimpleName()
                .replace("RMON", "").replace("Activity", "").trim().toUpperCase();
    }

    public boolean isConnectionReady() {
        // Reads the flow-generator readiness from the IPC manager's shared connection status.
        return IpcManager.getInstance().connectionStatus.flowGenState.isReady();
    }

    protected void sendBugReport() {
        Intent intent = RMONTools.createBugReportIntent(this);
        try {
            // Request code 0 ties this to onActivityResult, which hides the keyboard after the
            // chooser returns; when no chooser can start, a general error dialog is shown.
            startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.bug_report_chooser)), 0);
        } catch (ActivityNotFoundException ex) {
            RMONDialogFragmentFactory
                    .generalErrorDialog(getString(R.string.error_general))
                    .show(this);
        }
    }

    protected RMONDialogFragment getCurrentDialog() {
        // Uses the same tag that onRestoreInstanceState dismisses after recreation.
        return (RMONDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("com.dorvedor.mon.ui.fragment.dialog.tag");
    }

    protected void dismissDialogFragments() {
        RMONDialogFragment currentDialog = getCurrentDialog();
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    protected void dismissToastsDialogs() {
        RMONDialogFragment currentDialog = getCurrentDialog();
        // Only dialogs of the toast type are dismissed; any other current dialog stays.
        if (currentDialog != null && currentDialog.isToastType()) {
            currentDialog.dismiss();
        }
    }

    /**
     * Maps each screen mode to the shell layout that setContentView installs before the subclass
     * layout.
     */
    public enum NavigationType {
        NAVIGATION_DRAWER(R.layout.activity_base_navigation),
        NAVIGATION_BAR(R.layout.hme_activity_base),
        MODAL_CLOSE(R.layout.hme_activity_base_modal),
        NO_NAVIGATION(R.layout.activity_base),
        NAVIGATION_STEPPER(R.layout.activity_stepper_base);

        private final int contentViewId;


        NavigationType(int contentViewId) {
            this.contentViewId = contentViewId;
        }

        public final int getContentViewId() {
            return contentViewId;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with request code 0 triggers this, including the bug-report chooser; the 300
        // ms delay lets the returning window settle before the keyboard is hidden.
        if (requestCode == 0) {
            // Hide the keyboard shortly after returning from the bug report chooser
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    hideKeyboard();
                }
            }, 300);
        }
    }

    @Override
    public void onOpenSettingsRequired() {
        // Opens the system's details settings page for this app's own package.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Inner class, so it reads the enclosing activity's isAvailableToCommit. Responses that arrive
     * after state was saved or the activity stopped are dropped, so onReceivedResponse only runs
     * while UI changes are still allowed.
     */
    public abstract class BaseActivityResponseCallback implements ResponseCallback<IpcResponse> {

        protected BaseActivityResponseCallback() {
        }

        protected abstract void onReceivedResponse(RmonResponse<IpcResponse> response);

        @Override
        public void onResponse(RmonResponse<IpcResponse> response) {
            if (!isAvailableToCommit) {
                return;
            }
            onReceivedResponse(response);
        }
    }

}
