/*
 * Shows the interrupted-upgrade fragment and handles its two choices. notNow opens the dashboard,
 * and tryAgain opens the device status screen as a modal activity. The fragment is added only on a
 * fresh start, not on restore.
 */
package com.dorvedor.mon.ui.activity;

import android.os.Bundle;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.base.BaseBluetoothActivity;
import com.dorvedor.mon.ui.fragment.RMONFirmwareUpgradeInterruptedFragment;

public class RMONFirmwareUpgradeInterruptedActivity extends BaseBluetoothActivity implements RMONFirmwareUpgradeInterruptedFragment.OnFragmentInteractionListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_default);
		if (savedInstanceState == null) {
			this.showFragmentInBaseActivity(new RMONFirmwareUpgradeInterruptedFragment());
		}
		this.setTitle(R.string.firmware_upgrade_interrupted_title);
	}

	@Override
	public void notNow() {
		this.startActivity(RMONDashboardActivity.class);
	}

	@Override
	public void tryAgain () {
        startModalActivity(RMONFGStatusActivity.class);
	}
}
