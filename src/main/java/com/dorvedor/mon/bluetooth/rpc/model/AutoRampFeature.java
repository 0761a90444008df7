/*
 * Holds the ramp settings of a device profile, mapped by Gson from the RampTime and RampEnable
 * keys, and turns them into a single comfort-settings row for the UI. The row shows the current
 * ramp time as text. Its click listener opens a list dialog preselected on the value shown, and
 * picking an entry passes the chosen RampSetting to the fragment listener unless the flow
 * generator is in therapy. Equality and hashing compare both fields and treat null values safely.
 */
package com.dorvedor.mon.bluetooth.rpc.model;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.enums.RampEnable;
import com.dorvedor.mon.bluetooth.rpc.enums.RampSetting;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.ui.fragment.RMONDialogFragment;
import com.dorvedor.mon.ui.model.ComfortSettingRow;
import com.dorvedor.mon.ui.sleep.RMONComfortSettingsFragment;
import com.dorvedor.mon.ui.tools.RMONDialogFragmentFactory;

import java.util.Arrays;
import java.util.List;

public class AutoRampFeature implements PatientComfortSettings {

    @SerializedName("RampTime")
    private Integer rampTime;
    @SerializedName("RampEnable")
    private RampEnable rampEnable;

    public AutoRampFeature() {
    }

    public AutoRampFeature(Integer rampTime, RampEnable rampEnable) {
        this.rampTime = rampTime;
        this.rampEnable = rampEnable;
    }

    /**
     * Used by equals, which asks the other object whether it accepts this one; a subclass that
     * overrides canEqual can then refuse comparison with a plain AutoRampFeature, keeping equality
     * symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof AutoRampFeature;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AutoRampFeature)) return false;
        AutoRampFeature other = (AutoRampFeature) o;
        if (!other.canEqual(this)) return false;
        Object this$rampTime = this.getRampTime();
        Object other$rampTime = other.getRampTime();
        if (this$rampTime == null ? other$rampTime != null : !this$rampTime.equals(other$rampTime)) return false;
        Object this$rampEnable = this.getRampEnable();
        Object other$rampEnable = other.getRampEnable();
        return !(this$rampEnable == null ? other$rampEnable != null : !this$rampEnable.equals(other$rampEnable));
    }

    /**
     * Combines the two field hashes with the prime 59, starting from 1 and using 0 for null; with
     * both fields null the result is (1*59+0)*59+0 = 3481.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $rampTime = this.getRampTime();
        result = result * PRIME + ($rampTime == null ? 0 : $rampTime.hashCode());
        Object $rampEnable = this.getRampEnable();
        result = result * PRIME + ($rampEnable == null ? 0 : $rampEnable.hashCode());
        return result;
    }

    public void setRampEnable(RampEnable rampEnable) {
        this.rampEnable = rampEnable;
    }

    public void setRampTime(Integer rampTime) {
        this.rampTime = rampTime;
    }

    public String toString() {
        return "AutoRampFeature(rampTime=" + this.getRampTime() + ", rampEnable=" + this.getRampEnable() + ")";
    }

    public Integer getRampTime() {
        return this.rampTime;
    }

    public RampEnable getRampEnable() {
        return this.rampEnable;
    }

    @Override
    public List<ComfortSettingRow> getComfortSettingsRows(final BaseActivity activity, final RMONComfortSettingsFragment.OnFragmentInteractionListener listener) {
        String rampTimeText = activity.getResources().getString(R.string.hme_ramp_time);
        String rampTimeInfo = activity.getResources().getString(R.string.comfort_settings_ramp_time_info);
        // Shows a dash when either field is null, because RampSetting.getRampTime needs both the
        // enable flag and the time to pick the setting whose display name is shown.
        String rampTimeValue = (rampTime == null || rampEnable == null) ? "-" : RampSetting.getRampTime(rampEnable, rampTime).getDisplayedName(RMONApplication.getInstance());

        // Builds one spinner row with order value 1 that carries this object and the
        // therapy_ramp_time view id. The click listener is created here so that it closes over the
        // activity and the fragment listener.
        return Arrays.asList(new ComfortSettingRow(rampTimeText, 1,
                ComfortSettingRow.ControlType.ITEM_TYPE_SPINNER, this,
                R.id.therapy_ramp_time, rampTimeInfo, true, rampTimeValue, new ComfortSettingRow.ClickListener() {
                        @Override
                        public RMONDialogFragment onClick(String button) {
                            // Returning null means no dialog is produced while the activity
                            // reports it cannot commit.
                            if (!activity.isAvailableToCommit()) {
                                return null;
                            }
                            // The preselected index is the ordinal of the RampSetting whose
                            // displayed name equals the button text, so the dialog's list order
                            // must match RampSetting's declaration order.
                            return RMONDialogFragmentFactory.rampTimeValuesDialog(R.style.DarkDialogListStyle,
                                    RampSetting.fromDisplayedName(activity, button).ordinal(), new RMONDialogFragment.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(int index) {
                                            // Selections made while the flow generator state is
                                            // THERAPY are ignored, so the ramp time is only passed
                                            // on outside therapy.
                                            if (IpcManager.getInstance().connectionStatus.flowGenState != FlowGenState.THERAPY) {
                                                // Maps the chosen list position back to the enum by
                                                // declaration order; for example, index 0 gives the
                                                // first RampSetting constant.
                                                RampSetting rampTime = RampSetting.values()[index];
                                                listener.setRampTime(rampTime);
                                            }
                                        }
                                    }).show(activity);
                        }
                    	}));
            }
}
