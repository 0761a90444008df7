/*
 * Checks the More and About screens by tapping their list rows and following each started intent
 * into the next activity. It also triggers the bug report and reads back the chooser's e-mail
 * intent and its summary attachment. The tap helper lays a list out at a fixed size, finds the row
 * that shows the label a SupportModel of the wanted type gives, and clicks it. It throws an
 * AssertionError when no row carries that label.
 */
package com.dorvedor.mon.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.adapter.SupportModel;
import com.dorvedor.mon.ui.navigation.NavigationDrawerSection;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The More and About screens' links, the in-app web view of the HTML assets, and the bug report e-mail with its files. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    @Test
    public void termsOpenInTheWebViewAndTheSupportSiteInABrowser() throws Exception {
        RMONMoreActivity more = Robolectric.buildActivity(RMONMoreActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        tap(more, R.id.recycler_view_support, SupportModel.Type.ABOUT_APP);
        // Robolectric only records the intent a click starts. The next screen is therefore built
        // from that intent by hand.
        Intent details = Shadows.shadowOf(more).getNextStartedActivity();
        RMONMoreDetailsActivity about = Robolectric.buildActivity(RMONMoreDetailsActivity.class, details).setup().get();
        ShadowLooper.idleMainLooper();
        tap(about, R.id.recycler_view_about_app, SupportModel.Type.TERMS_OF_USE);
        Intent terms = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(RMONWebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("file:///android_asset/terms_of_use.html", terms.getDataString());
        // Opening the asset throws if the file is not packaged, so this proves the page exists
        // without reading it.
        more.getAssets().open("terms_of_use.html").close(); // the page the web view shows is shipped

        RMONWebViewActivity page = Robolectric.buildActivity(RMONWebViewActivity.class, terms).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The WebView's shadow records the last URL loaded, which shows the activity loads the
        // intent's data unchanged.
        assertEquals(terms.getDataString(), Shadows.shadowOf(web).getLastLoadedUrl());

        tap(more, R.id.recycler_view_support, SupportModel.Type.SUPPORT_WEBSITE);
        Intent site = Shadows.shadowOf(more).getNextStartedActivity();
        // The support site is sent out as an ACTION_VIEW intent instead of going to the in-app web
        // view.
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(more.getString(R.string.airmini_support_website_link), site.getDataString());
    }

    @Test
    public void theBugReportMailsTheSummaryAndLogsThroughTheFileProvider() throws Exception {
        RMONMoreActivity more = Robolectric.buildActivity(RMONMoreActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The drawer callback is called directly with the bug-report entry's ordinal.
        more.onNavigationDrawerItemSelected(NavigationDrawerSection.GLOBAL_SECTION_INDEX.REPORTBUG.ordinal());
        Intent chooser = Shadows.shadowOf(more).getNextStartedActivity();
        // The started intent is a chooser, and the e-mail intent is carried inside it under
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("technical-support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(files.size() >= 2); // the summary, then the app's own log files
        for (Uri file : files) {
            assertEquals("com.dorvedor.airmini.fileprovider", file.getAuthority());
        }
        // The first URI is read through the content resolver, so the provider must resolve it. The
        // summary must contain the bug-report body string.
        try (InputStream summary = more.getContentResolver().openInputStream(files.get(0))) {
            String text = new String(summary.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text, text.contains(more.getString(R.string.bug_report_body)));
        }
    }

    /** Taps the list's row of that type, as a user does. */
    private static void tap(android.app.Activity more, int listId, SupportModel.Type type) {
        RecyclerView list = more.findViewById(listId);
        // Both specs are EXACTLY, so the list takes that size whatever its layout params say.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000); // every row on screen
        // The row is found by its text, not its position, so a change in row order does not break
        // the search.
        String label = new SupportModel(type).getLabel(more);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            // This adds every view under the row whose text contains the label, ignoring case. The
            // first row with a match is the one clicked.
            row.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                assertTrue(row.performClick());
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }
}
