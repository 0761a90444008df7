/*
 * Hosts guided setup for the mask type taken from the current registration data. The right icon
 * opens help for the fragment's current screen with request code 3, and a RESULT_OK from help
 * closes setup. On completion it goes to the More screen when the guided_setup_via_more preference
 * is set, clearing that flag, and to the dashboard otherwise.
 */
package com.dorvedor.mon.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.model.manager.MaskModelRegistry;
import com.dorvedor.mon.ui.base.BaseBluetoothActivity;
import com.dorvedor.mon.ui.fragment.RMONGuidedSetupCompleteFragment;
import com.dorvedor.mon.ui.fragment.RMONGuidedSetupFragment;
import com.dorvedor.mon.ui.navigation.GuidedSetupWorkflow;
import com.dorvedor.mon.utils.preferences.AppPreferences;

public class RMONGuidedSetupActivity extends BaseBluetoothActivity implements RMONGuidedSetupCompleteFragment
        .OnFragmentInteractionListener, GuidedSetupWorkflow {
    private RMONGuidedSetupFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		this.setContentView(NavigationType.MODAL_CLOSE, R.layout.activity_default_footer);
		this.getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.white));
		this.setStatusBarLightTheme();
        this.setFooter(findViewById(R.id.ll_footer));

        // This instance is the one help and back handling later refer to through the fragment
        // field.
        fragment = RMONGuidedSetupFragment.newInstance(MaskModelRegistry.getInstance().getRegistrationData().getMaskTypeId());
        showFragmentInBaseActivity(fragment);

        modalLeftIcon.setImageResource(R.drawable.back_icon);
        modalRightIcon.setVisibility(View.VISIBLE);
	}

    @Override
    public void onModalRightIconPressed() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.dorvedor.mon.ui.base.guided_setup_help", fragment.getHelpForCurrentScreen());
        startActivityForResult(RMONGuidedSetupHelpActivity.class, 3, bundle, R.anim.slide_up_in, R.anim.no_anim);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is removed and the back stack popped before the default back handling. The
        // slide transition then replaces the default animation.
        fragmentManager.beginTransaction().remove(fragment).commit();
        fragmentManager.popBackStack();

        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onClickSetupComplete() {
        if (AppPreferences.getAppInstance().getBoolean("com.dorvedor.mon.app.preferences.guided_setup_via_more")) {
            startSlideActivity(RMONMoreActivity.class);
            // The flag is one-shot: clearing it after use sends a later completion to the
            // dashboard.
            AppPreferences.getAppInstance().putBoolean("com.dorvedor.mon.app.preferences.guided_setup_via_more", false);
        } else {
        startSlideActivity(RMONDashboardActivity.class);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Only request 3 (help) returning RESULT_OK ends setup; any other result leaves setup
         // open.
         if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
