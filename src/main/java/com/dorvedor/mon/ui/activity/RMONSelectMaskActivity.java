/*
 * Shows mask selection as a modal screen with a footer and a white background. On continue it
 * opens the guided setup activity with a right-to-left slide.
 */
package com.dorvedor.mon.ui.activity;

import android.os.Bundle;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.BaseBluetoothActivity;
import com.dorvedor.mon.ui.fragment.RMONSelectMaskFragment;
import com.dorvedor.mon.ui.navigation.GuidedSetupWorkflow;

public class RMONSelectMaskActivity extends BaseBluetoothActivity implements
        RMONSelectMaskFragment.OnFragmentInteractionListener, GuidedSetupWorkflow {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BaseActivity.NavigationType.MODAL_CLOSE, R.layout.activity_default_footer);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.white));
        setStatusBarLightTheme();
        setFooter(findViewById(R.id.ll_footer));
        setTitle(R.string.guided_mask_title);

        // The fragment reports its continue click through OnFragmentInteractionListener, which
        // lands in onClickMaskContinue.
        showFragmentInBaseActivity(new RMONSelectMaskFragment());

        modalLeftIcon.setImageResource(R.drawable.back_icon);

    }

    @Override
    public void onClickMaskContinue() {
        // This activity is not finished, so back from guided setup returns here.
        startActivity(RMONGuidedSetupActivity.class);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

}
