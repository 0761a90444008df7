/*
 * Shows the page at the intent's data URI in a WebView. Mailto links open an email app, and other
 * links load inside the same view. The WebView state is saved with the activity and restored on
 * recreation.
 */
package com.dorvedor.mon.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvedor.airmini.china.R;

public class RMONWebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Loaded on first creation. After recreation the saved WebView state is restored.
        {
            Intent intent = getIntent();
            String address = intent.getDataString();

            WebView webView = (WebView)findViewById(R.id.webview);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Mailto links are handed to ACTION_SENDTO and reported as handled whether or
                    // not an app took them.
                    if (url.startsWith("mailto:")) {
                        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            // No app handles mailto links; ignore the tap.
                        }
                        return true;
                    } else {
                        view.loadUrl(url);
                    }
                    return false;
                }
            });
            // restoreState returns null when nothing could be restored, and in that case the
            // intent's address is loaded as on first creation.
            if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
                webView.loadUrl(address);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving into the same bundle is what lets onCreate restore the page.
        super.onSaveInstanceState(outState);
        ((WebView)findViewById(R.id.webview)).saveState(outState);
    }
}
