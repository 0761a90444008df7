/*
 * Models the result of the machine metrics RPC as a two-level Gson binding. The outer object holds
 * one MachineMetrics under the JSON key "MachineMetrics". That object holds an Attributes object
 * with the report time, plus six date and meter values kept as raw strings. No value is parsed or
 * checked: whatever text arrives is stored and compared as is. All three classes are Serializable,
 * so the outer class can be passed as the result class to ResponseRpc.getResult. Each class
 * compares, hashes and prints itself field by field, and null equals only another null.
 */
package com.dorvedor.mon.bluetooth.rpc.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Outer wrapper whose only state is the nested metrics object, so its equality and hashing reduce
 * to those of MachineMetrics.
 */
public class MachineMetricsResponse implements Serializable {

    /**
     * Gson fills this from the "MachineMetrics" member; when the member is absent the field stays
     * null and getMachineMetrics returns null rather than failing.
     */
    @SerializedName("MachineMetrics")
    private MachineMetrics machineMetrics;

    /**
     * Lets equals refuse a match when the other object belongs to a subclass that narrows
     * canEqual, which keeps equals symmetric across a class hierarchy.
     */
    protected boolean canEqual(Object obj) {
        return obj instanceof MachineMetricsResponse;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MachineMetricsResponse)) {
            return false;
        }
        MachineMetricsResponse machineMetricsResponse = (MachineMetricsResponse) obj;
        // The check runs on the other object with this as the argument. If a subclass overrides
        // canEqual to reject plain MachineMetricsResponse instances, both a.equals(b) and
        // b.equals(a) are false.
        if (!machineMetricsResponse.canEqual(this)) {
            return false;
        }
        MachineMetrics machineMetrics = getMachineMetrics();
        MachineMetrics otherMachineMetrics = machineMetricsResponse.getMachineMetrics();
        // Two wrappers with null metrics are equal; otherwise the decision goes to
        // MachineMetrics.equals, which compares all seven of its fields.
        if (machineMetrics == null) {
            if (otherMachineMetrics != null) {
                return false;
            }
            return true;
        } else if (machineMetrics.equals(otherMachineMetrics)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        MachineMetrics machineMetrics = getMachineMetrics();
        // Adds the constant 59 to the metrics hash, so a wrapper with null metrics hashes to 59;
        // equal wrappers give equal hashes because equal metrics do.
        return (machineMetrics == null ? 0 : machineMetrics.hashCode()) + 59;
    }

    /**
     * Stores the passed reference, so later changes to that instance show through this wrapper and
     * change its hash code.
     */
    public void setMachineMetrics(MachineMetrics machineMetrics) {
        this.machineMetrics = machineMetrics;
    }

    @Override
    public String toString() {
        return "MachineMetricsResponse(machineMetrics=" + getMachineMetrics() + ")";
    }

    /**
     * The only constructor; a null argument gives an empty wrapper that still compares and hashes
     * consistently.
     */
    public MachineMetricsResponse(MachineMetrics machineMetrics) {
        this.machineMetrics = machineMetrics;
    }

    public MachineMetrics getMachineMetrics() {
        return this.machineMetrics;
    }

    /**
     * Holds the device-reported values; every field but attributes is a string, so a date or meter
     * reading is compared by its exact text, not by the moment or number it denotes.
     */
    public static class MachineMetrics implements Serializable {

        /**
         * Bound to the JSON key "Attributes"; it is null when the payload lacks that key, and
         * equals and hashCode treat null as a distinct value.
         */
        @SerializedName("Attributes")
        private Attributes attributes;
        /**
         * Date and time values arrive as text and are not parsed here, so two spellings of the
         * same instant are unequal.
         */
        @SerializedName("LastTherapyUseDateTime")
        private String lastTherapyUseDateTime;
        @SerializedName("LastEraseDataDateTime")
        private String lastEraseDataDateTime;
        /**
         * Meter readings are also kept as strings, so any arithmetic on them needs the caller to
         * convert them first.
         */
        @SerializedName("TherapyRunMeter")
        private String therapyRunMeter;
        @SerializedName("MotorRunMeter")
        private String motorRunMeter;
        @SerializedName("MotorRunSinceLastServiceMeter")
        private String motorRunSinceLastServiceMeter;
        @SerializedName("MachineRunMeter")
        private String machineRunMeter;

        /**
         * Same role as the outer canEqual: the other side's canEqual(this) must also accept before
         * any field is compared.
         */
        protected boolean canEqual(Object obj) {
            return obj instanceof MachineMetrics;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof MachineMetrics)) {
                return false;
            }
            MachineMetrics machineMetrics = (MachineMetrics) obj;
            if (!machineMetrics.canEqual(this)) {
                return false;
            }
            // Fields are compared in declaration order and the first mismatch returns false; a
            // pair matches when both values are null or when the first one's equals accepts the
            // second.
            Attributes attributes = getAttributes();
            Attributes otherAttributes = machineMetrics.getAttributes();
            if (attributes == null) {
                if (otherAttributes != null) {
                    return false;
                }
            } else if (!attributes.equals(otherAttributes)) {
                return false;
            }
            String lastTherapyUseDateTime = getLastTherapyUseDateTime();
            String otherLastTherapyUseDateTime = machineMetrics.getLastTherapyUseDateTime();
            if (lastTherapyUseDateTime == null) {
                if (otherLastTherapyUseDateTime != null) {
                    return false;
                }
            } else if (!lastTherapyUseDateTime.equals(otherLastTherapyUseDateTime)) {
                return false;
            }
            String lastEraseDataDateTime = getLastEraseDataDateTime();
            String otherLastEraseDataDateTime = machineMetrics.getLastEraseDataDateTime();
            if (lastEraseDataDateTime == null) {
                if (otherLastEraseDataDateTime != null) {
                    return false;
                }
            } else if (!lastEraseDataDateTime.equals(otherLastEraseDataDateTime)) {
                return false;
            }
            String therapyRunMeter = getTherapyRunMeter();
            String otherTherapyRunMeter = machineMetrics.getTherapyRunMeter();
            if (therapyRunMeter == null) {
                if (otherTherapyRunMeter != null) {
                    return false;
                }
            } else if (!therapyRunMeter.equals(otherTherapyRunMeter)) {
                return false;
            }
            String motorRunMeter = getMotorRunMeter();
            String otherMotorRunMeter = machineMetrics.getMotorRunMeter();
            if (motorRunMeter == null) {
                if (otherMotorRunMeter != null) {
                    return false;
                }
            } else if (!motorRunMeter.equals(otherMotorRunMeter)) {
                return false;
            }
            String motorRunSinceLastServiceMeter = getMotorRunSinceLastServiceMeter();
            String otherMotorRunSinceLastServiceMeter = machineMetrics.getMotorRunSinceLastServiceMeter();
            if (motorRunSinceLastServiceMeter == null) {
                if (otherMotorRunSinceLastServiceMeter != null) {
                    return false;
                }
            } else if (!motorRunSinceLastServiceMeter.equals(otherMotorRunSinceLastServiceMeter)) {
                return false;
            }
            String machineRunMeter = getMachineRunMeter();
            String otherMachineRunMeter = machineMetrics.getMachineRunMeter();
            if (machineRunMeter == null) {
                if (otherMachineRunMeter != null) {
                    return false;
                }
            } else if (!machineRunMeter.equals(otherMachineRunMeter)) {
                return false;
            }
            // Reached only when all seven pairs matched.
            return true;
        }

        @Override
        public int hashCode() {
            Attributes attributes = getAttributes();
            // The hash starts at 59 plus the attributes hash. Each string then folds in as result
            // * 59 plus its hash, with null counting as 0, in the same order as equals. With every
            // field null the value runs 59, 3481, 205379, 12117361, 714924299. The fifth
            // multiplication passes Integer.MAX_VALUE and wraps silently, as int arithmetic does.
            int result = (attributes == null ? 0 : attributes.hashCode()) + 59;
            String lastTherapyUseDateTime = getLastTherapyUseDateTime();
            result = (result * 59) + (lastTherapyUseDateTime == null ? 0 : lastTherapyUseDateTime.hashCode());
            String lastEraseDataDateTime = getLastEraseDataDateTime();
            result = (result * 59) + (lastEraseDataDateTime == null ? 0 : lastEraseDataDateTime.hashCode());
            String therapyRunMeter = getTherapyRunMeter();
            result = (result * 59) + (therapyRunMeter == null ? 0 : therapyRunMeter.hashCode());
            String motorRunMeter = getMotorRunMeter();
            result = (result * 59) + (motorRunMeter == null ? 0 : motorRunMeter.hashCode());
            String motorRunSinceLastServiceMeter = getMotorRunSinceLastServiceMeter();
            result = (result * 59) + (motorRunSinceLastServiceMeter == null ? 0 : motorRunSinceLastServiceMeter.hashCode());
            String machineRunMeter = getMachineRunMeter();
            // The last field tests null the other way round but follows the same rule: a null
            // machineRunMeter adds 0.
            return (result * 59) + (machineRunMeter != null ? machineRunMeter.hashCode() : 0);
        }

        /**
         * Setters mutate in place. Changing a field of an instance held in a HashSet, or used as a
         * HashMap key, changes its hash, and the collection can no longer find it.
         */
        public void setAttributes(Attributes attributes) {
            this.attributes = attributes;
        }

        public void setLastEraseDataDateTime(String lastEraseDataDateTime) {
            this.lastEraseDataDateTime = lastEraseDataDateTime;
        }

        public void setLastTherapyUseDateTime(String lastTherapyUseDateTime) {
            this.lastTherapyUseDateTime = lastTherapyUseDateTime;
        }

        public void setMachineRunMeter(String machineRunMeter) {
            this.machineRunMeter = machineRunMeter;
        }

        public void setMotorRunMeter(String motorRunMeter) {
            this.motorRunMeter = motorRunMeter;
        }

        public void setMotorRunSinceLastServiceMeter(String motorRunSinceLastServiceMeter) {
            this.motorRunSinceLastServiceMeter = motorRunSinceLastServiceMeter;
        }

        public void setTherapyRunMeter(String therapyRunMeter) {
            this.therapyRunMeter = therapyRunMeter;
        }

        @Override
        public String toString() {
            // Prints every field through its getter, showing null as the word null; attributes
            // prints through Attributes.toString.
            return "MachineMetricsResponse.MachineMetrics(attributes=" + getAttributes() + ", lastTherapyUseDateTime=" + getLastTherapyUseDateTime() + ", lastEraseDataDateTime=" + getLastEraseDataDateTime() + ", therapyRunMeter=" + getTherapyRunMeter() + ", motorRunMeter=" + getMotorRunMeter() + ", motorRunSinceLastServiceMeter=" + getMotorRunSinceLastServiceMeter() + ", machineRunMeter=" + getMachineRunMeter() + ")";
        }

        /**
         * Arguments must follow the field order shown here. Every argument after the first is a
         * String, so swapped date or meter arguments still compile.
         */
        public MachineMetrics(Attributes attributes, String lastTherapyUseDateTime, String lastEraseDataDateTime, String therapyRunMeter, String motorRunMeter, String motorRunSinceLastServiceMeter, String machineRunMeter) {
            this.attributes = attributes;
            this.lastTherapyUseDateTime = lastTherapyUseDateTime;
            this.lastEraseDataDateTime = lastEraseDataDateTime;
            this.therapyRunMeter = therapyRunMeter;
            this.motorRunMeter = motorRunMeter;
            this.motorRunSinceLastServiceMeter = motorRunSinceLastServiceMeter;
            this.machineRunMeter = machineRunMeter;
        }

        public Attributes getAttributes() {
            return this.attributes;
        }

        public String getLastTherapyUseDateTime() {
            return this.lastTherapyUseDateTime;
        }

        public String getLastEraseDataDateTime() {
            return this.lastEraseDataDateTime;
        }

        public String getTherapyRunMeter() {
            return this.therapyRunMeter;
        }

        public String getMotorRunMeter() {
            return this.motorRunMeter;
        }

        public String getMotorRunSinceLastServiceMeter() {
            return this.motorRunSinceLastServiceMeter;
        }

        public String getMachineRunMeter() {
            return this.machineRunMeter;
        }
    }

    /**
     * Carries only the report time, under the JSON key "ReportDateTime", again as unparsed text.
     */
    public static class Attributes implements Serializable {
        @SerializedName("ReportDateTime")
        private String reportDateTime;

        protected boolean canEqual(Object obj) {
            return obj instanceof Attributes;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Attributes)) {
                return false;
            }
            Attributes attributes = (Attributes) obj;
            // Same symmetric check as the other classes, done before the single field comparison.
            if (!attributes.canEqual(this)) {
                return false;
            }
            // Equal when both report times are null or when the strings match exactly.
            String reportDateTime = getReportDateTime();
            String otherReportDateTime = attributes.getReportDateTime();
            if (reportDateTime == null) {
                if (otherReportDateTime != null) {
                    return false;
                }
                return true;
            } else if (reportDateTime.equals(otherReportDateTime)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            String reportDateTime = getReportDateTime();
            // A null report time hashes to 59; otherwise the result is the string hash plus 59.
            return (reportDateTime == null ? 0 : reportDateTime.hashCode()) + 59;
        }

        public void setReportDateTime(String reportDateTime) {
            this.reportDateTime = reportDateTime;
        }

        @Override
        public String toString() {
            return "MachineMetricsResponse.Attributes(reportDateTime=" + getReportDateTime() + ")";
        }

        /**
         * The only constructor; it accepts null.
         */
        public Attributes(String reportDateTime) {
            this.reportDateTime = reportDateTime;
        }

        public String getReportDateTime() {
            return this.reportDateTime;
        }
    }
}
