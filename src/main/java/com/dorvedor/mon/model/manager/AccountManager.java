package com.dorvedor.mon.model.manager;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.IpcErrors.IpcError;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ipc.rmon.handler.AppSettingsHandler;
import com.dorvedor.mon.model.json.AuthorizationResponse;
import com.dorvedor.mon.model.json.LoginResponse;
import com.dorvedor.mon.model.json.Register;
import com.dorvedor.mon.model.json.SuccessResponse;
import com.dorvedor.mon.model.local.FgDevice;
import com.dorvedor.mon.model.local.SleepRecord;
import com.dorvedor.mon.model.local.UserAccount;
import com.dorvedor.mon.model.local.UserProfile;
import com.dorvedor.mon.network.api.ServerApi;
import com.dorvedor.mon.network.connector.DorveDorConnector;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.json.TimeUtils;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.preferences.AppPreferences;
import com.dorvedor.mon.utils.tools.SharedPrefsNames;

import java.io.IOException;
import java.util.Date;

import org.joda.time.DateTime;

/**
 * <b>Description</b> Account Manager
 *
 * All actions that take place during the first run, login and registration steps.
 */
public final class AccountManager {
    private static AccountManager instance;
    protected ServerApi repository;

    private AccountManager() {
        // Preferences are prepared before the connector is created.
        SharedPrefsNames.prepareForAccounts();
        repository = new DorveDorConnector();
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Stores the current resource version for each document, or 0 when not accepted. For example,
     * a terms version of 3 is stored as 3 when flag is true and 0 otherwise.
     */
    public static void setTermsAndPrivacyAccepted(Resources mResources, boolean flag) {
            // set accepted terms and privacy versions, or 0 when not accepted
            AppPreferences.getAppInstance();
            int termsAcceptedVersion = mResources.getInteger(R.integer.terms_of_use_version);
            int privacyAcceptedVersion = mResources.getInteger(R.integer.privacy_policy_version);
            int versionTerms = flag ? termsAcceptedVersion : 0;
            int versionPrivacy = flag ? privacyAcceptedVersion : 0;
            AppPreferences.putInteger("com.dorvedor.mon.app.preferences.terms_conditions_ver", versionTerms);
            AppPreferences.putInteger("com.dorvedor.mon.app.preferences.privacy_policy_ver", versionPrivacy);

        // The same keys and values are pushed to the service's preferences, so the app and the
        // service agree.
        IpcManager.sendCommandWithBundle(IpcCommand.APP_SETTINGS, AppSettingsHandler
                .createIntSettingsBundle("com.dorvedor.mon.app.preferences.terms_conditions_ver", versionTerms, "com.dorvedor.mon.service.preferences"));
        IpcManager.sendCommandWithBundle(IpcCommand.APP_SETTINGS, AppSettingsHandler
                .createIntSettingsBundle("com.dorvedor.mon.app.preferences.privacy_policy_ver", versionPrivacy, "com.dorvedor.mon.service.preferences"));
    }

    /**
     * Clears the server repository instance
     */
    public final void clearRepository() {
        // getInstance keeps returning this instance afterwards. login, validateEmail, register and
        // authorize must not be called on it after this.
        repository = null;
    }

    /**
     * Attempt login with the server
     *
     * @param username The username to attempt to login with
     * @param password THe password to attempt to login with
     * @return {@link com.dorvedor.mon.callback.RmonResponse} with {@link com.dorvedor.mon.model.json.LoginResponse} as a content
     */
    public final RmonResponse<LoginResponse> login(String username, String password) {
        // log in with server
        Context application = RMONApplication.getInstance();
        WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi IP is sent with the login; when not on Wi-Fi it formats as 0.0.0.0.
        String ipAddress = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
        RmonResponse<LoginResponse> requestResult = repository.login(username, password, ipAddress);
        // Success requires both a server success and a stored user. Any other outcome returns
        // DB_ERROR, even when the server rejected the login.
        if (requestResult.successful) {
            // create and set the user information here;

            DatabaseManager databaseManager = DatabaseManager.getInstance();
            LoginResponse response = requestResult.content;
            UserAccount user = null;

            // make sure the response and entity aren't null
            if (response != null) {
                LoginResponse.Entity entity = response.getEntity();
                if (entity != null) {
                    // verify entity
                    String accountIdentifier = entity.getAccountIdentifier();
                    // A blank or whitespace-only account identifier leaves user null.
                    if (accountIdentifier != null && !accountIdentifier.trim().isEmpty()) {
                        // create user and populate it with info
                        user = new UserAccount(entity.getUniqueIdOut());
                        user.displayName = entity.getUserName();
                        user.email = "";

                        // create and set the user profile
                        UserProfile userProfile = new UserProfile();
                        userProfile.firstName = "";
                        userProfile.lastName = "";
                        // The birth date defaults to now; the response gives no birth date.
                        userProfile.birthDate = new Date();
                        userProfile.address = "";
                        userProfile.lastUpdated = new Date();
                        // These overwrite the empty placeholders set above and may be null if the
                        // entity has none.
                        userProfile.firstName = entity.getFirstName();
                        userProfile.lastName = entity.getLastName();

                        user.setProfile(userProfile);
                    }
                }
            }

            if (databaseManager.setCurrentUser(user)) {
                return requestResult;
            }
        }

        // login failed or the user couldn't be stored
        return new RmonResponse<>(false, IpcError.DB_ERROR.code, "unable to log in", null);
    }

    /**
     * Verify the email is valid and unique
     *
     * @param email The email to validate
     * @return {@link RmonResponse} with {@link SuccessResponse} as a content
     */
    public final RmonResponse<SuccessResponse> validateEmail(String email) {
        RmonResponse<SuccessResponse> requestResult = repository.emailAlreadyExists(email);
        // A null result from the repository is reported as a timeout.
        if (null != requestResult) {
            return requestResult;
        } else {
            IpcError error = IpcError.TIMEOUT;
            return new RmonResponse<>(false, error.code, error.getMessage(), null);
        }

    }

    /**
     * Attempt to register a new user
     *
     * @param registration A registration object containing the users info {@link Register}
     * @return {@link RmonResponse} with {@link SuccessResponse} as a content
     */
    public final RmonResponse<SuccessResponse> register(Register registration) {
        // Requires at least one patient equipment entry; an empty array throws here.
        String serialNumber = registration.getRegistrationInformation().getEquipment().getPatientEquipment()[0].getDeviceSerialNumber();

        // Only an empty serial number is checked; null skips this branch.
        if (serialNumber != null && serialNumber.length() == 0) {
            // invalid serial number
            int errorTextRes = R.string.no_serial_number_error;
            String errorText = RMONApplication.getInstance().getString(errorTextRes);
            new StringBuilder("Registration failure with ").append(errorText);
            return new RmonResponse<>(false, IpcError.DB_ERROR.code, errorText, null);
        }
        return repository.registerUser(registration);
    }

    /**
     * Information to be saved to preferences once a login process has taken place
     */
    public static void setLoggedIn() {
        AppPreferences.getAppInstance();
        AppPreferences.putBoolean("com.dorvedor.mon.app.preferences.logged_in", true);
    }


    /**
     * Gets a authorization from the server
     *
     * @param machineUserId    The machine id we wish to verify
     * @param adminAppFwVersion The firmware currently installed
     * @return Authorization response. {@link com.dorvedor.mon.model.json.AuthorizationResponse}
     * @throws java.io.IOException
     */
    public final RmonResponse<AuthorizationResponse> authorize(String machineUserId, String adminAppFwVersion) throws IOException {
        return repository.getFirmwareAuthorization(machineUserId, adminAppFwVersion);
    }

    /**
     * Enter or leave Clinical mode.
     * @param isClinical   True for clinician mode, false for patient
     */
    public static void setClinicalMode(boolean isClinical) {
        AppPreferences.getAppInstance();
            AppPreferences.putBoolean("com.dorvedor.mon.app.preferences.clinical_mode", isClinical);
            // The mode is written to local preferences first, then sent to the service.
            sendClinicalModeToService(isClinical);
    }

    /**
     * @return True if Clinician mode is active
     */
    public static boolean isClinicalMode() {
        AppPreferences.getAppInstance();
        boolean isClinical = AppPreferences.getBoolean("com.dorvedor.mon.app.preferences.clinical_mode");
            // Reading the mode also sends it to the service every time.
            return sendClinicalModeToService(isClinical);
    }

    /**
     *
     * @param isClinical true for clinician mode, false for patient
     * @return value that was set
     */
    private static boolean sendClinicalModeToService(boolean isClinical) {
        AppLogger.logEvent(AppLogger.LogCategory.IPC, "App mode = " + (isClinical ? "clinical" : "patient") + ". Mode sent to service");
        IpcManager.sendCommandWithBundle(IpcCommand.APP_SETTINGS, AppSettingsHandler
                .createBooleanSettingsBundle("com.dorvedor.mon.app.preferences.clinical_mode", isClinical, "com.dorvedor.mon.service.preferences"));
        return isClinical;
    }


    /**
     * Set whether the user has to validate their email.
     *
     * @param flag Wether the user is required to validate their email.
     */
    public static void setHasToValidateEmail(boolean flag) {
        AppPreferences.getAppInstance();
        AppPreferences.putBoolean("com.dorvedor.mon.app.preferences.has_to_validate_email", flag);
    }

    /**
     * Get the last authenticated fg
     *
     * @return {@link String} last authenticated fg
     */
    public static String getLastAuthenticatedFgId() {
        AppPreferences.getAppInstance();
        String lastAuthenticatedFg = AppPreferences.getString("com.dorvedor.mon.app.preferences.last_authenticated_fg_id");
        return lastAuthenticatedFg;
    }

    /**
     * Set the last authenticated fg
     *
     * @param itemHash the device to include in the stored value.
     */
    public static void setLastAuthenticatedFgId(String itemHash) {
        AppPreferences.getAppInstance();
        AppPreferences.putString("com.dorvedor.mon.app.preferences.last_authenticated_fg_id", itemHash);
    }


    /**
     * Return the last connected fg device hash/identifier
     *
     * @return {@link String} The hash corresponding to the last fg device
     */
    public static String getLastConnectedFgId() {
        AppPreferences.getAppInstance();
        String lastConnectedFgId = AppPreferences.getString("com.dorvedor.mon.app.preferences.last_connected_fg_id");
        return lastConnectedFgId;
    }

    /**
     * Set the last connected fg
     *
     * @param mLastConnectedID the device identifier to store
     */
    public static void setLastConnectedFgId(String mLastConnectedID) {
        AppPreferences.getAppInstance();
        AppPreferences.putString("com.dorvedor.mon.app.preferences.last_connected_fg_id", mLastConnectedID);
    }

    /**
     * Returns the start of the current session.
     *
     * @return The current sleep record's start, or the default sleep window's start
     */
    public static DateTime getSessionDate() {
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        SleepRecord sessionRecord = databaseManager.getCurrentSleepRecord();

        // Used only to compare against the current record's start interval.
        DateTime sessionInterval = new DateTime(TimeUtils.getDefaultDateTimeZone()).withTime(18, 0, 0, 0).minusDays(1);
        if (sessionRecord == null || sessionRecord.startInterval().isBefore(sessionInterval)) {
            // Falls back to the default window's start when there is no current record.
            sessionInterval = SleepRecord.defaultSleepWindow().getStart();
        } else {
            sessionInterval = sessionRecord.startInterval();
        }

        return sessionInterval;
    }

    /**
     * Get the serial number of the last connected fg.
     *
     * @param context {@link android.content.Context} for our resources
     * @return {@link String} representing the last fg serial number or N/A
     */
    public static String getLastConnectedFgSerialNumber(Context context) {
        String deviceInfo;

        String serialNumber = getLastConnectedFgId();

        // A null stored ID returns "not available" without creating or querying the database
        // manager.
        FgDevice lastFg = (serialNumber == null) ? null : DatabaseManager.getInstance().findFgDevice(serialNumber);

        if (lastFg == null) {
            deviceInfo = context.getString(R.string.not_available_value);
        } else {
            deviceInfo = lastFg.firmware;
        }
        return deviceInfo;
    }
}
