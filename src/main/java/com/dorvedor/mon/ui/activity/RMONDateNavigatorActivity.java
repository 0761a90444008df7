/*
 * Full-screen date picker with no navigation, launched for a result by the dashboard. When its
 * fragment reports a date, the activity returns the epoch milliseconds with RESULT_OK and finishes
 * with a fade-out. Back finishes with a fade-out and no result set.
 */
package com.dorvedor.mon.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.BaseBluetoothActivity;
import com.dorvedor.mon.ui.fragment.RMONDateNavigatorFragment;

import java.util.Date;

public class RMONDateNavigatorActivity extends BaseBluetoothActivity implements RMONDateNavigatorFragment.OnFragmentInteractionListener {

    /**
     * Key of the long extra that the caller reads in onActivityResult.
     */
    public static final String DATE_NAVIGATOR_DATE = "com.dorvedor.mon.utils.date_navigator_date_selected";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BaseActivity.NavigationType.NO_NAVIGATION, R.layout.activity_default);

        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_dashboard_blurred));

        // Adds the picker only on first creation; after recreation the framework restores it.
        if (savedInstanceState == null) {
            RMONDateNavigatorFragment fragment = new RMONDateNavigatorFragment();
            showFragmentInBaseActivity(fragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        }
    }

    // Date Picker Fragment Listener
    @Override
    public void onDateSelected(Date date) {
        Intent result = new Intent();
        // Date.getTime gives epoch milliseconds, which the caller rebuilds into a DateTime.
        result.putExtra(DATE_NAVIGATOR_DATE, date.getTime());
        setResult(Activity.RESULT_OK, result);
        finish();
        // Called after finish to replace the exit animation with a fade-out, matching the fade-in
        // used when the dashboard opens this screen.
        overridePendingTransition(R.anim.no_anim, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_anim, R.anim.fade_out);
    }
}
