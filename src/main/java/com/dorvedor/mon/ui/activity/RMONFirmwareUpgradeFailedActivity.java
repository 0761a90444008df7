/*
 * Shows the upgrade-failed fragment under a fixed title. The fragment's ohWell callback opens the
 * dashboard as a modal activity. The fragment is added only on a fresh start, so a restored
 * instance keeps the existing one.
 */
package com.dorvedor.mon.ui.activity;

import android.os.Bundle;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.base.BaseBluetoothActivity;
import com.dorvedor.mon.ui.fragment.RMONFirmwareUpgradeFailedFragment;

public class RMONFirmwareUpgradeFailedActivity extends BaseBluetoothActivity implements RMONFirmwareUpgradeFailedFragment.OnFragmentInteractionListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_default);

		if (savedInstanceState == null) {
			this.showFragmentInBaseActivity(new RMONFirmwareUpgradeFailedFragment());
		}
		this.setTitle(R.string.firmware_upgrade_failed_title);
	}

	@Override
	public void ohWell() {
        startModalActivity(RMONDashboardActivity.class);
	}
}
