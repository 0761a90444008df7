/*
 * Describes the entries of two navigation drawers, each entry pairing a position index with a
 * string resource, a drawable resource and an activity class to open. The two static lists are
 * filled once during class initialisation, in the same order as their index enums. That order lets
 * an enum ordinal be used directly as a list position, as RMONHmeSupportActivity does with
 * SUPPORT. Entries with a null activity carry no screen to start.
 */
package com.dorvedor.mon.ui.navigation;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.activity.RMONDashboardActivity;
import com.dorvedor.mon.ui.activity.RMONMoreActivity;
import com.dorvedor.mon.ui.section.hme.RMONHmeDeviceSettingsActivity;
import com.dorvedor.mon.ui.section.hme.RMONHmeSupportActivity;
import com.dorvedor.mon.ui.sleep.RMONSleepActivity;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerSection {

    /**
     * Position of the entry in its drawer, taken from an ordinal of HME_SECTION_INDEX or
     * GLOBAL_SECTION_INDEX.
     */
    public final int indexSection;
    public final int resourceString;
    public final int resourceDrawable;
    /**
     * Raw Class of the screen to open; null for the report-bug and exit entries.
     */
    public final Class activity;

    /**
     * Filled by an instance initialiser of an anonymous ArrayList subclass. Insertion order
     * matches HME_SECTION_INDEX, so get(SETTINGS.ordinal()) returns the settings entry; reordering
     * either the enum or these adds breaks that lookup.
     */
    public static List<NavigationDrawerSection> HME_DRAWER_SECTIONS = new ArrayList<NavigationDrawerSection>() {{
        add(new NavigationDrawerSection(HME_SECTION_INDEX.SETTINGS.ordinal(), R.string.hme_drawer_device_settings, R.drawable.clinical_navdrawer_settings, RMONHmeDeviceSettingsActivity.class));
        add(new NavigationDrawerSection(HME_SECTION_INDEX.SUPPORT.ordinal(), R.string.hme_drawer_support, R.drawable.clinical_navdrawer_support, RMONHmeSupportActivity.class));
        add(new NavigationDrawerSection(HME_SECTION_INDEX.REPORTBUG.ordinal(), R.string.global_nav_drawer_bug_report, R.drawable.navdrawer_sendbug, null));
        add(new NavigationDrawerSection(HME_SECTION_INDEX.EXIT.ordinal(), R.string.hme_drawer_exit, R.drawable.clincal_navdrawer_exitarrow, null));
    }};

    /**
     * Same rule that ordinal equals position as the HME list. GLOBAL_SECTION_INDEX also declares
     * TEST, which has no entry here, so get(TEST.ordinal()), index 4 in this four-element list,
     * throws IndexOutOfBoundsException.
     */
    public static List<NavigationDrawerSection> GLOBAL_DRAWER_SECTIONS = new ArrayList<NavigationDrawerSection>() {{
        add(new NavigationDrawerSection(GLOBAL_SECTION_INDEX.DASHBOARD.ordinal(), R.string.global_nav_drawer_dashboard, R.drawable.nav_ic_dashboard, RMONDashboardActivity.class));
        add(new NavigationDrawerSection(GLOBAL_SECTION_INDEX.SLEEP.ordinal(), R.string.global_nav_drawer_sleep, R.drawable.nav_ic_sleep, RMONSleepActivity.class));
        add(new NavigationDrawerSection(GLOBAL_SECTION_INDEX.MORE.ordinal(), R.string.global_nav_drawer_more, R.drawable.nav_more_icon, RMONMoreActivity.class));
        add(new NavigationDrawerSection(GLOBAL_SECTION_INDEX.REPORTBUG.ordinal(), R.string.global_nav_drawer_bug_report, R.drawable.navdrawer_sendbug, null));
    }};

    /**
     * Declaration order defines the drawer positions: SETTINGS 0, SUPPORT 1, REPORTBUG 2, EXIT 3.
     */
    public enum HME_SECTION_INDEX {
        SETTINGS, SUPPORT, REPORTBUG, EXIT
    }

    public enum GLOBAL_SECTION_INDEX {
       DASHBOARD, SLEEP, MORE, REPORTBUG, TEST
    }

    public NavigationDrawerSection(int indexSection, int resourceString, int resourceDrawable, Class activity) {
        this.indexSection = indexSection;
        this.resourceString = resourceString;
        this.resourceDrawable = resourceDrawable;
        this.activity = activity;
    }

    public int getIndexSection() {
        return indexSection;
    }

    public int getResourceString() {
        return resourceString;
    }

    public int getResourceDrawable() {
        return resourceDrawable;
    }

    public Class getActivity() {
        return activity;
    }
}
