/*
 * Declares one method for setting a checked state from code.
 */
package com.dorvedor.mon.ui.tools;

public interface ProgrammaticallyCheckable {

    public void setCheckedProgrammatically(boolean checked);
}
