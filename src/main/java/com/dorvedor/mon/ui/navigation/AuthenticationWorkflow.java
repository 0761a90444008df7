package com.dorvedor.mon.ui.navigation;

/**
 * Has no members; it only gives implementing classes this type. Marks the screens of the device
 * authentication flow.
 */
public interface AuthenticationWorkflow {
}
