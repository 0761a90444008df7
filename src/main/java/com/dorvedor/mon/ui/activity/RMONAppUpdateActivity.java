/*
 * Shows the app update screen as a modal page with its close icon hidden and the back key
 * disabled, which leaves no usual way out.
 */
package com.dorvedor.mon.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.BaseBluetoothActivity;

public class RMONAppUpdateActivity extends BaseBluetoothActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(BaseActivity.NavigationType.MODAL_CLOSE, R.layout.activity_default_footer);
        findViewById(R.id.header_imageview_close).setVisibility(View.GONE);
        setFooter(findViewById(R.id.ll_footer));

        // Adds the fragment only on first creation, because after recreation the fragment manager
        // has already restored it and a second add would stack another copy.
        if (savedInstanceState == null) {
            showFragmentInBaseActivity(new RMONAppUpdateFragment());
        }

        setStatusBarLightTheme();
    }

    @Override
    public void onBackPressed() {
        // prevent back navigation
    }
}
