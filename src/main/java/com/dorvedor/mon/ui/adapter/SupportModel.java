/*
 * Describes each row of the support list and carries out what the row offers. The Type enum pairs
 * a label string resource with a row kind, and SupportModel wraps one Type. For value rows,
 * getValue builds the text on demand from app state, the account manager and the stored device
 * record, and isValueAvailable marks which types have a value. For tappable rows, onClick opens
 * the linked document or page, choosing HTML asset, URL or PDF through isHtml and isUrl, and then
 * logs analytics or starts an activity for the type.
 */
package com.dorvedor.mon.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.format.DateUtils;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.model.local.FgDevice;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.model.manager.AnalyticsTracker;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.ui.activity.RMONMoreDetailsActivity;
import com.dorvedor.mon.ui.activity.RMONSelectMaskActivity;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.analytics.AnalyticsEvent;
import com.dorvedor.mon.utils.preferences.AppPreferences;
import com.dorvedor.mon.utils.tools.RMONTools;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.joda.time.field.FieldUtils;
import org.joda.time.format.ISOPeriodFormat;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.Hours;
import org.joda.time.Period;

public class SupportModel {

    /**
     * The single Type decides label, row kind, value and click behaviour, and it is fixed at
     * construction.
     */
    private final Type type;

    public SupportModel(Type type) {
        this.type = type;
    }

    public String getLabel(Context context) {
        return context.getString(type.label);
    }

    public ItemType getItemType() {
        return type.itemType;
    }

    public Type getType() {
        return type;
    }

    /**
     * Returns null for types with no case here; isValueAvailable is true for exactly the five
     * types handled, so callers check it before asking for a value.
     */
    public String getValue() {

        switch (type) {
            case FIRMWARE_VERSION:
                // Read from a static field of RMONMoreDetailsActivity, so the text is whatever
                // that field holds when the row is bound.
                return RMONMoreDetailsActivity.firmwareVersion;
            case APP_VERSION:
                return RMONApplication.getInstance().getAppVersion();
            case PATIENT_HOURS:
            {
                AccountManager accountManager = AccountManager.getInstance();
                // Without a last authenticated device id the hours cannot be looked up, so the
                // unknown-value text is shown instead.
                String serialNumber = accountManager.getLastAuthenticatedFgId();

                if (serialNumber == null) {
                    return RMONApplication.getInstance().getString(R.string.unknown_value);
                }

                FgDevice fgDevice = DatabaseManager.getInstance().findFgDevice(serialNumber);
                // Stays 0 when no device record matches the id, and a record whose address field
                // is null also yields 0.
                int patientHours = 0;
                if (fgDevice != null) {
                    Integer hours;
                    if (fgDevice.address == null) {
                        hours = 0;
                    } else {
                        // the stored period text is parsed and converted to whole hours
                        PeriodFormatter formatter = ISOPeriodFormat.standard();
                        String periodText = fgDevice.address;
                        Period period = formatter.parseMutablePeriod(periodText).toPeriod();
                        // Months and years have no fixed hour count, so a period containing either
                        // throws UnsupportedOperationException out of getValue instead of giving a
                        // number.
                        if (period.getMonths() != 0) {
                            throw new UnsupportedOperationException("Cannot convert to " + "Hours"
                                    + " as this period contains months and months vary in length");
                        }
                        if (period.getYears() != 0) {
                            throw new UnsupportedOperationException("Cannot convert to " + "Hours"
                                    + " as this period contains years and years vary in length");
                        }
                        // The sub-hour parts are summed in milliseconds and divided with
                        // truncation. Hours, days times 24 and weeks times 168 are then added with
                        // Joda's overflow-checked safeAdd and safeToInt, which throw
                        // ArithmeticException rather than wrap. For example, P1DT2H30M gives 0 + 2
                        // + 24 + 0 = 26, because 30 minutes truncates to 0 hours.
                        hours = Hours.hours(FieldUtils.safeToInt(FieldUtils.safeAdd(FieldUtils.safeAdd(FieldUtils.safeAdd((period.getMillis() + period.getSeconds() * 1000L
                                + period.getMinutes() * 60000L) / 3600000L, period.getHours()),
                                period.getDays() * 24L), period.getWeeks() * 168L))).getHours();
                    }
                    if (hours != null) {
                        patientHours = hours;
                    }
                }
                return String.valueOf(patientHours);
            }
            case LAST_SYNC_DATE:
            {
                AccountManager accountManager = AccountManager.getInstance();
                String serialNumber = accountManager.getLastAuthenticatedFgId();
                DatabaseManager manager = DatabaseManager.getInstance();

                Date date = null;
                if (serialNumber != null) {
                    FgDevice fgDevice = manager.findFgDevice(serialNumber);
                    if (fgDevice != null) {
                        // The text for this row is built from the device record's installedDate.
                        date = fgDevice.installedDate;
                    }
                }

                if (date == null) {
                    return RMONApplication.getInstance().getString(R.string.unknown_value);
                }

                long millis = date.getTime();
                long currentTimeMillis = System.currentTimeMillis();
                // Formats the date relative to now with minutes as the finest unit, so differences
                // under a minute are not shown in seconds.
                return DateUtils.getRelativeTimeSpanString(millis, currentTimeMillis, DateUtils.MINUTE_IN_MILLIS).toString();
            }
            case UDI:
                // The UDI row shows this constant string whatever device is connected.
                return "(01)00619498222445(10)0100";
        }
        return null;
    }

    public boolean isValueAvailable() {

        switch (type) {
            case FIRMWARE_VERSION:
            case APP_VERSION:
            case PATIENT_HOURS:
            case LAST_SYNC_DATE:
            case UDI:
                return true;
            default:
                return false;
        }
    }

    /**
     * Maps tappable document types to a string resource holding a link or an asset filename. Other
     * types return null, which makes onClick skip opening anything and go straight to its
     * analytics and navigation step.
     */
    public String getResourceName(Context context) {

        switch (type) {
            case APP_USER_GUIDE:
                return context.getString(R.string.app_user_guide_link);
            case FIRMWARE_USER_GUIDE:
                return context.getString(R.string.monaco_user_guide_link);
            case CLINICAL_GUIDE:
                return context.getString(R.string.clinical_guide_link);
            case TERMS_OF_USE:
                return context.getString(R.string.terms_of_use_filename);
            case PRIVACY_POLICY:
                return context.getString(R.string.privacy_policy_filename);
            case SUPPORT_WEBSITE:
                return context.getString(R.string.airmini_support_website_link);
        }
        return null;
    }

    public boolean isHtml() {
        switch (type) {
            case TERMS_OF_USE:
            case PRIVACY_POLICY:
                return true;
        }
        return false;
    }

    /**
     * Checked after isHtml in onClick, so a type listed in both would open as HTML.
     */
    public boolean isUrl() {
        return type == Type.SUPPORT_WEBSITE || type == Type.CLINICAL_GUIDE ||
                type == Type.APP_USER_GUIDE || type == Type.FIRMWARE_USER_GUIDE;
    }

    public void onClick(Activity activity) {

        // Only tappable rows act; titles, value rows and the spinner row return without logging or
        // navigating.
        if (getItemType() != ItemType.ITEM_TYPE_WITHOUT_VALUE) {
            return;
        }
        String resourceName = getResourceName(activity);
        if (resourceName != null) {
            try {
                if (isHtml()) {

                    Intent showHtmlFile = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s/%s", "file:///android_asset", resourceName)));
                    activity.startActivity(showHtmlFile);

                } else if (isUrl()) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resourceName));
                    activity.startActivity(intent);

                } else {

                    // Any resource that is neither HTML nor a URL is handled as a PDF asset.
                    startPdfViewer(activity, resourceName);
                }
            } catch (Exception e) {
                // a resource that cannot be opened is ignored
                e.getMessage();
            }
        }

        // Runs after the open attempt whatever its outcome. ABOUT_APP, ABOUT_MONACO and
        // GUIDED_SETUP have no resource name, so for them this switch is the whole action, while
        // SUPPORT_WEBSITE only opens its link and logs nothing.
        switch (getType()) {
            case APP_USER_GUIDE:
                AnalyticsTracker.getInstance().logEvent(AnalyticsEvent.MONTECARLO_USER_GUIDE);
                break;
            case FIRMWARE_USER_GUIDE:
                AnalyticsTracker.getInstance().logEvent(AnalyticsEvent.MONACO_USER_GUIDE);
                break;
            case TERMS_OF_USE:
                AnalyticsTracker.getInstance().logEvent(AnalyticsEvent.ABOUT_APP_TERMS_OF_USE);
                break;
            case PRIVACY_POLICY:
                AnalyticsTracker.getInstance().logEvent(AnalyticsEvent.ABOUT_APP_PRIVACY_POLICY);
                break;
            case CLINICAL_GUIDE:
                AnalyticsTracker.getInstance().logEvent(AnalyticsEvent.CLINICAL_GUIDE);
                break;
            case ABOUT_APP:
            case ABOUT_MONACO:
                Intent intent = new Intent(activity, RMONMoreDetailsActivity.class);
                // The Type travels as a Serializable extra, as every Java enum is, together with
                // the row label used as the screen title.
                intent.putExtra("com.dorvedor.mon.ui.activity.RMONMoreDetailsActivity.FragmentToNavigate", getType());
                intent.putExtra("com.dorvedor.mon.ui.activity.RMONMoreDetailsActivity.TITLE_LABEL", getLabel(activity));
                activity.startActivity(intent);
                break;
            case GUIDED_SETUP:
                Intent guidedSetup = new Intent(activity, RMONSelectMaskActivity.class);
                // The guided_setup_via_more flag is written to preferences before the setup screen
                // is started.
                AppPreferences.getAppInstance().putBoolean("com.dorvedor.mon.app.preferences.guided_setup_via_more", true);
                activity.startActivity(guidedSetup);
                break;
            }
    }

    /**
     * The asset is first copied into a shared folder under the app files directory, because
     * FileProvider serves files, not assets. The file is then exposed under the FileProvider
     * authority, and the read-permission flag lets the receiving viewer open that content URI. An
     * IOException from the copy reaches the catch in onClick.
     */
    private void startPdfViewer(Activity activity, String resourceName) throws IOException {

        File resourcesTmpDir = new File(RMONTools.getAppFilesDirectory(), "shared");
        File tmpFile = RMONTools.copyAssetToDirectory(activity, resourceName, resourcesTmpDir);
        Uri uriResource = FileProvider.getUriForFile(activity, "com.dorvedor.airmini.fileprovider", tmpFile);

        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(uriResource, "application/pdf");
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(pdfIntent);
    }

    /**
     * Ordinals serve as RecyclerView view types through SupportAdapter, and fromType turns such a
     * number back into a constant.
     */
    public enum ItemType {
        ITEM_TYPE_TITLE,
        ITEM_TYPE_WITHOUT_VALUE,
        ITEM_TYPE_WITH_VALUE,
        ITEM_TYPE_WITH_SPINNER;

        public static ItemType fromType(int type) {
            try {
                // An index outside 0..3 throws ArrayIndexOutOfBoundsException, which is caught
                // here to return null.
                return values()[type];
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Each constant fixes a label resource and a row kind; the order of rows on screen comes from
     * the list given to SupportAdapter, not from this declaration order.
     */
    public enum Type {
        BLANK_TITLE( R.string.empty_string, ItemType.ITEM_TYPE_TITLE ),
        PRESSURE_UNITS( R.string.hme_configuration_pressure_units, ItemType.ITEM_TYPE_WITH_SPINNER),
        PREFERENCES_TITLE( R.string.preferences_title, ItemType.ITEM_TYPE_TITLE ),
        SUPPORT_TITLE( R.string.support_title, ItemType.ITEM_TYPE_TITLE ),
        APP_USER_GUIDE( R.string.app_user_guide, ItemType.ITEM_TYPE_WITHOUT_VALUE ),
        FIRMWARE_USER_GUIDE( R.string.firmware_user_guide, ItemType.ITEM_TYPE_WITHOUT_VALUE ),
        SUPPORT_WEBSITE( R.string.airmini_support_website, ItemType.ITEM_TYPE_WITHOUT_VALUE ),
        GUIDED_SETUP( R.string.guided_setup_intro, ItemType.ITEM_TYPE_WITHOUT_VALUE ),
        ABOUT_TITLE( R.string.about_title, ItemType.ITEM_TYPE_TITLE ),
        ABOUT_APP( R.string.about_app, ItemType.ITEM_TYPE_WITHOUT_VALUE ),
        ABOUT_MONACO( R.string.about_monaco, ItemType.ITEM_TYPE_WITHOUT_VALUE ),
        FIRMWARE_VERSION( R.string.support_monaco_version, ItemType.ITEM_TYPE_WITH_VALUE),
        TERMS_OF_USE( R.string.terms_of_use, ItemType.ITEM_TYPE_WITHOUT_VALUE ),
        PRIVACY_POLICY( R.string.privacy_policy, ItemType.ITEM_TYPE_WITHOUT_VALUE ),
        APP_VERSION( R.string.support_monte_carlo_version, ItemType.ITEM_TYPE_WITH_VALUE),
        CLINICAL_GUIDE( R.string.hme_clinical_guide, ItemType.ITEM_TYPE_WITHOUT_VALUE ),
        UDI( R.string.support_udi, ItemType.ITEM_TYPE_WITH_VALUE),
        PATIENT_HOURS( R.string.support_patient_hours, ItemType.ITEM_TYPE_WITH_VALUE),
        LAST_SYNC_DATE( R.string.last_sync_date, ItemType.ITEM_TYPE_WITH_VALUE );

        private final int label;
        private final ItemType itemType;
        Type(int label, ItemType itemType) {
            this.label = label;
            this.itemType = itemType;
        }
    }
}
