/*
 * An empty interface: implementers gain only this type, no methods.
 */
package com.dorvedor.mon.ui.navigation;

public interface UpgradeWorkflow {
}
