package com.dorvedor.mon.ui.navigation;

/**
 * Has no members; it only gives implementing classes this type. BaseBluetoothActivity tests for it
 * so that a guided setup screen is not replaced by the sleep screen when therapy starts.
 */
public interface GuidedSetupWorkflow {
}
