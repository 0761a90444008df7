/*
 * Pairs a Setting with a Serializable value and gives the pair value equality, hashing and an
 * ordering. compareTo sorts first by Setting through Setting.SettingComparator. Within one
 * setting, it sorts by the values' toString text.
 */
package com.dorvedor.mon.bluetooth.rpc;

import com.dorvedor.mon.bluetooth.rpc.enums.Setting;

import java.io.Serializable;

public class SettingValue implements Serializable, Comparable<SettingValue> {

    final Setting setting;
    final Serializable value;

    @Override
    public int compareTo(SettingValue o) {

        // Values of the same setting compare as text, so numbers sort lexically: 10 against 9
        // compares "10" with "9" and comes first.
        if (this.setting == o.setting) {
            String thisValue = this.value.toString();
            String oValue = o.value.toString();
            return thisValue.compareTo(oValue);
        } else {
            // Pairs for different settings are ordered by the setting alone, and their values are
            // ignored.
            Setting.SettingComparator comparator = new Setting.SettingComparator();
            return comparator.compare(this.setting, o.setting);
        }
    }

    public SettingValue(Setting setting, Serializable value) {
        this.setting = setting;
        this.value = value;
    }

    protected boolean canEqual(Object other) {
        return other instanceof SettingValue;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SettingValue)) return false;
        SettingValue other = (SettingValue) o;
        // Both sides must accept each other, so a subclass that narrows canEqual never equals a
        // plain SettingValue.
        if (!other.canEqual(this)) return false;
        Setting this$setting = getSetting();
        Setting other$setting = other.getSetting();
        if (this$setting == null ? other$setting != null : !this$setting.equals(other$setting)) return false;
        Serializable this$value = getValue();
        Serializable other$value = other.getValue();
        return !(this$value == null ? other$value != null : !this$value.equals(other$value));
    }

    @Override
    public int hashCode() {
        // Combines both fields with multiplier 59, counting a null field as 0, so objects equal
        // under equals() hash alike.
        final int PRIME = 59;
        int result = 1;
        Setting $setting = getSetting();
        result = result * PRIME + ($setting == null ? 0 : $setting.hashCode());
        Serializable $value = getValue();
        result = result * PRIME + ($value == null ? 0 : $value.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "SettingValue(setting=" + getSetting() + ", value=" + getValue() + ")";
    }

    public Setting getSetting() {
        return this.setting;
    }

    public Serializable getValue() {
        return this.value;
    }
}
