/*
 * PermissionHandler calls this callback when its allow button finds the stored no-rationale flag
 * set.
 */
package com.dorvedor.mon.ui.listener;

public interface RequiresOpenSettings {
    void onOpenSettingsRequired();
}
