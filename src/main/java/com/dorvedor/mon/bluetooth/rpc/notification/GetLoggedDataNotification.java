/*
 * Carries logged data for one log stream. Each Data record has a DataType whose container type
 * says whether the record holds discrete events or an evenly spaced periodic series. Events keep
 * their type in an EventTypeWrapper, so wire names missing from EventType survive a Gson read and
 * write. Both enums convert to and from wire names through EnumUtil and their SerializedName
 * annotations, not through their constant names. Periodic, Event and Data each sort by start time.
 * Sorting Data records also sorts each record's events array in place.
 */
package com.dorvedor.mon.bluetooth.rpc.notification;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.utils.EnumUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.joda.time.DateTimeZone;

public class GetLoggedDataNotification
        implements Serializable {

    /**
     * Identifies the log stream this batch belongs to; code here only stores and returns it.
     */
    private int logStreamId;
    /**
     * The constructor stores the passed array itself and getData returns it, so changes made
     * through either reference are visible to every holder.
     */
    private Data[] data;

    public GetLoggedDataNotification(int logStreamId, Data[] data) {
        this.logStreamId = logStreamId;
        this.data = data;
    }

    public int getLogStreamId() {
        return logStreamId;
    }

    public Data[] getData() {
        return data;
    }

    /**
     * A series of evenly spaced samples that begins at startTime. getEndTime treats interval as
     * seconds, so values[i] lies i intervals after the start.
     */
    public static class Periodic  implements Comparable<Periodic>, Serializable {

        private Float interval;
        private Date startTime;
        private Float[] values;

        public Periodic(Float interval, Date startTime, Float[] values) {
            this.interval = interval;
            this.startTime = startTime;
            this.values = values;
        }

        public Float getInterval() {
            return interval;
        }

        public Date getStartTime() {
            return startTime;
        }

        public Float[] getValues() {
            return values;
        }

        /**
         * Returns the time of the last sample, not one interval beyond it. Example: interval 60.0
         * with 3 values gives (2 * 60.0) * 1000 = 120000 ms, so the end is two minutes after
         * start. The product is rounded to whole milliseconds. An empty or missing series ends
         * where it starts.
         */
        public Date getEndTime() {
            if (values == null || values.length == 0)
                return this.startTime;


            long milliseconds = Math.round(((values.length - 1) * this.interval) * 1000);
            return new Date(startTime.getTime() + milliseconds);
        }

        /**
         * Orders series by start instant, earliest first.
         */
        @Override
        public int compareTo(Periodic another) {
            Long startTimeMillis = (Long) this.startTime.getTime();
            Long anotherStartTimeMillis = (Long) another.startTime.getTime();
            return startTimeMillis.compareTo(anotherStartTimeMillis);
        }
    }

    /**
     * One logged occurrence. Its type is fixed at construction, but time, duration and backdate
     * can change through setters. Data.getStartTime sorts events by time, so changing a time also
     * changes that order.
     */
    public static class Event implements Comparable<Event>, Serializable {

        private final EventTypeWrapper event;
        private Date time;
        private Integer durationSeconds;
        private Integer backdateSeconds;

        public void setBackdateSeconds(Integer backdateSeconds) {
            this.backdateSeconds = backdateSeconds;
        }

        public void setDurationSeconds(Integer durationSeconds) {
            this.durationSeconds = durationSeconds;
        }

        public void setTime(Date time) {
            this.time = time;
        }

        public Event(EventTypeWrapper event, Date time, Integer durationSeconds, Integer backdateSeconds) {
            this.event = event;
            this.time = time;
            this.durationSeconds = durationSeconds;
            this.backdateSeconds = backdateSeconds;
        }

        public EventTypeWrapper getEvent() {
            return event;
        }

        public Date getTime() {
            return time;
        }

        public Integer getDurationSeconds() {
            return durationSeconds;
        }

        public Integer getBackdateSeconds() {
            return this.backdateSeconds;
        }

        /**
         * The Joda constructors keep only the instant and leave duration and backdate null.
         */
        public Event(EventTypeWrapper eventType, org.joda.time.DateTime eventTime) {
            this(eventType, eventTime.toDate(), null, null);
        }

        public Event(EventType eventType, org.joda.time.DateTime eventTime) {
            this(new GetLoggedDataNotification.EventTypeWrapper(eventType), eventTime.toDate(), null, null);
        }

        /**
         * Wraps a known EventType, so every Event carries an EventTypeWrapper no matter which
         * constructor built it.
         */
        public Event(EventType eventType, Date eventTime, Integer durationSeconds, Integer backdateSeconds) {
            this(new GetLoggedDataNotification.EventTypeWrapper(eventType), eventTime, durationSeconds, backdateSeconds);
        }

        /**
         * Returns the same instant as time. Only the zone is set to UTC, which fixes the fields
         * read from it, such as hour of day.
         */
        public org.joda.time.DateTime getDateTime() {
            return new org.joda.time.DateTime(this.time).withZone(DateTimeZone.UTC);
        }

        /**
         * Orders events by time, earliest first. Arrays.sort on objects is stable, so events with
         * the same millisecond keep their relative order.
         */
        @Override
        public int compareTo(Event another) {
            Long timeMillis = (Long) this.time.getTime();
            Long anotherTimeMillis = (Long) another.time.getTime();
            return timeMillis.compareTo(anotherTimeMillis);
        }

    }

    /**
     * The wire names come from the SerializedName annotations and often differ from the constant
     * names; for example, HypopneaEnd maps to HYPOPNEA. Convert with getSerializedName and
     * fromSerializedName, not name() or valueOf.
     */
    public static enum EventType {
        @SerializedName("MaskOn")
        MASK_ON,
        @SerializedName("MaskOff")
        MASK_OFF,
        @SerializedName("PowerOff")
        POWER_OFF,
        @SerializedName("MaskFitStart")
        MASKFIT_START,
        @SerializedName("MaskFitStop")
        MASKFIT_STOP,
        @SerializedName("NoEvent")
        NO_EVENT,
        @SerializedName("HypopneaEnd")
        HYPOPNEA,
        @SerializedName("CentralApneaEnd")
        CENTRAL_APNEA,
        @SerializedName("ObstructiveApneaEnd")
        OBSTRUCTIVE_APNEA,
        @SerializedName("ApneaEnd")
        APNEA,
        @SerializedName("ReraEnd")
        AROUSAL,
        @SerializedName("SpO2DesaturationEnd")
        SPO2_DESATURATION,
        @SerializedName("CsrStart")
        CSR_START,
        @SerializedName("CsrEnd")
        CSR_END,
        @SerializedName("MotorStallHW")
        MOTOR_ERROR_HW_STALL_DETECTION,
        @SerializedName("SlowOverPressure")
        MOTOR_ERROR_SLOW_OVER_PRESSURE,
        @SerializedName("FastOverPressure")
        MOTOR_ERROR_FAST_OVER_PRESSURE,
        @SerializedName("OverTemperature")
        MOTOR_ERROR_OVER_TEMP,
        @SerializedName("OverVoltage")
        MOTOR_ERROR_OVER_VOLTAGE,
        @SerializedName("MotorStallSW")
        MOTOR_ERROR_STALL,
        @SerializedName("MotorHwFault")
        MOTOR_ERROR_HW_OUT_OF_BOUNDS,
        @SerializedName("MotorSticky")
        MOTOR_ERROR_STICKY,
        @SerializedName("MotorFETs")
        MOTOR_ERROR_H_BRIDGE,
        @SerializedName("MotorESD")
        MOTOR_ERROR_ESD,
        @SerializedName("MotorHwMitigationIC")
        MOTOR_ERROR_HW_MITIGATION,
        @SerializedName("NoFlowData")
        NO_FLOW_SENSOR_DATA,
        @SerializedName("SettingsReset")
        EEPROM_DATA_ERROR,
        @SerializedName("CalibrationReset")
        CALIBRATION_DATA_ERROR,
        @SerializedName("PressureStuckHigh")
        PRESSURE_STUCK_HIGH,
        @SerializedName("PressureStuckLow")
        PRESSURE_STUCK_LOW,
        @SerializedName("PressureStuckMid")
        PRESSURE_STUCK_MID,
        @SerializedName("NoActivity")
        NO_ACTIVITY,
        @SerializedName("PressureStart")
        PRESSURE_START,
        @SerializedName("PressureStop")
        PRESSURE_STOP,
        @SerializedName("SmartStopped")
        SMART_STOPPED,
        @SerializedName("SmartStarted")
        SMART_STARTED,
        @SerializedName("ResetStarted")
        RESET_STARTED,
        @SerializedName("StandbyStarted")
        STANDBY_STARTED,
        @SerializedName("SetupStarted")
        SETUP_STARTED,
        @SerializedName("ComplianceResetStarted")
        STARTED_RESET_COMPLIANCE,
        @SerializedName("TherapyStarted")
        STATED_THERAPY,
        @SerializedName("MaskfitStarted")
        MASKFIT_STARTED,
        @SerializedName("CalibrationStarted")
        CALIBRATION_STARTED,
        @SerializedName("SystemErrorStarted")
        SYSTEM_ERROR_STARTED,
        @SerializedName("UpgradeStarted")
        UPGRADE_STARTED,
        @SerializedName("UpgradePrepStarted")
        UPGRADE_PREP_STARTED,
        @SerializedName("PowerDown")
        POWER_DOWN,
        @SerializedName("PowerUp")
        POWER_UP,
        @SerializedName("DataloggingStarted")
        DATALOGGING_STARTED,
        @SerializedName("DataloggingStopped")
        DATALOGGING_STOPPED,
        @SerializedName("ButtonPressStartStop")
        START_STOP_PRESSED,
        @SerializedName("ButtonPressBluetooth")
        BT_BUTTON_PRESSED,
        @SerializedName("ButtonPressFlightMode")
        FLIGT_MODE_BUTTON_PRESSED,
        @SerializedName("FlightModeOn")
        FLIGHT_MODE_ON,
        @SerializedName("FlightModeOff")
        FLIGHT_MODE_OFF,
        @SerializedName("BTClientChanged")
        BT_CLIENT_CHANGED,
        @SerializedName("IosDeviceConnected")
        IOS_DEVICE_CONNECTED,
        @SerializedName("OtherBTDeviceConnected")
        BT_OTHER_CONNECTED,
        @SerializedName("RpcBTDisconnectRequest")
        BT_RPC_DISCONNCT,
        @SerializedName("BTDisconnected")
        BT_DISCONNNECTED,
        @SerializedName("BTPaired")
        BT_PARIED,
        @SerializedName("RpcStartTherapy")
        RPC_START_THERAPY,
        @SerializedName("RpcStopTherapy")
        RPC_STOP_THERAPY,
        @SerializedName("RpcEraseData")
        RPC_ERACE_DATA,
        @SerializedName("DataIntegrityFailure")
        DATA_INTEGRITY_FAILURE,
        @SerializedName("RpcEraseMedia")
        RPC_ERASE_MEDIA,
        @SerializedName("FramFormatted")
        FRAM_FORMATTED,
        @SerializedName("FlashFormatted")
        FLASH_FORMATTED,
        @SerializedName("EraseDataComplete")
        ERASE_DATA_COMPLETE,
        @SerializedName("EraseMediaComplete")
        ERASE_MEDIA_COMPLETE,
        @SerializedName("DateOrTimeChanged")
        DATE_OR_TIME_CHANGED,
        @SerializedName("NoError")
        NO_ERROR,
        @SerializedName("HoseDisconnected")
        HOSE_DISCONNECTED,
        @SerializedName("NoInfo")
        NO_INFO,
        @SerializedName("CauseOfReset")
        CAUSE_OF_REST,
        @SerializedName("11258")
        FG_APP_ERROR;
        /**
         * Built once when the enum class loads, from the annotation values. fromSerializedName
         * only looks names up here, so an unknown name yields null rather than an exception.
         */
        private static final Map<String, EventType> serializedNameMap = EnumUtil.mapByAnnotationValue(EventType.class);

        public final String getSerializedName() {
            return EnumUtil.getAnnotationValue(EventType.class, this);
        }

        public static EventType fromSerializedName(String serializedName) {
            return serializedNameMap.get(serializedName);
        }
    }

    /**
     * Tells whether a DataType's records carry an events array or a periodic series.
     * Data.getStartTime chooses its branch by this value.
     */
    public enum DataContainerType {
        EVENTS,
        PERIODIC
    }

    /**
     * Holds an event type that may be missing from EventType. A recognized wire name is stored as
     * eventType, and any other string is kept in eventTypeString. So after a Gson round trip, an
     * unrecognized event is written back with the same text.
     */
    public static class EventTypeWrapper implements Serializable {

        /**
         * Gson applies these two adapters only where they are registered as type adapters for
         * EventTypeWrapper. The deserializer reads the JSON value as a string and passes it to the
         * String constructor.
         */
        public static final JsonDeserializer<EventTypeWrapper> deserializer = new JsonDeserializer<EventTypeWrapper>() {
            public final EventTypeWrapper deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                return new EventTypeWrapper(json.getAsString());
            }
        };
        public static final JsonSerializer<EventTypeWrapper> serializer = new JsonSerializer<EventTypeWrapper>() {
            public final JsonElement serialize(EventTypeWrapper src, Type typeOfSrc, JsonSerializationContext context) {
                String eventType;

                // Prefers the enum's wire name, then the raw unrecognized string. It writes an
                // empty string when both are null, which happens when the wrapper was built from a
                // null EventType or a null string.
                if (src.eventType != null)
                    eventType = src.getEventType().getSerializedName();
                else if (src.eventTypeString != null)
                    eventType = src.eventTypeString;
                else
                    eventType = "";

                return new JsonPrimitive(eventType);
            }
        };
        private final EventType eventType;
        private final String eventTypeString;


        public EventType getEventType() {
            return this.eventType;
        }

        public String getEventTypeString() {
            return this.eventTypeString;
        }

        /**
         * Sets exactly one of the two fields for a non-null input. Example: "MaskOn" gives
         * eventType MASK_ON with a null string, while "FooEvent" gives a null eventType with
         * eventTypeString "FooEvent".
         */
        public EventTypeWrapper(String eventType) {
            EventType serializedEventType = EventType.fromSerializedName(eventType);
            if (serializedEventType != null) {
                this.eventType = serializedEventType;
                this.eventTypeString = null;
            } else {
                this.eventTypeString = eventType;
                this.eventType = null;
            }
        }

        /**
         * Matches an optional minus sign, one or more digits and an optional fraction that has
         * digits after its dot. So "-12.5" and "7" match, while "1.", ".5", "+3" and "1e3" do not.
         */
        public static boolean isNumeric(String str) {
            return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
        }

        public EventTypeWrapper(EventType eventType) {
            this.eventType = eventType;
            this.eventTypeString = null;
        }
    }

    /**
     * Each constant fixes the container type of its records, which decides whether
     * Data.getStartTime reads the events array or the periodic series.
     */
    public static enum DataType {
        @SerializedName("UsageEvents-TherapyStatusEvent")
        MASK(DataContainerType.EVENTS),
        @SerializedName("TherapyEvents-RespiratoryEvent")
        RESPIRATORY(DataContainerType.EVENTS),
        @SerializedName("TherapyOneMinutePeriodic-InspiratoryPressure")
        IPAP(DataContainerType.PERIODIC),
        @SerializedName("TherapyOneMinutePeriodic-Leak")
        LEAK(DataContainerType.PERIODIC),
        @SerializedName("Diagnostic25HzPeriodic-BlowerFlow")
        FLOW_25Hz(DataContainerType.PERIODIC),
        @SerializedName("Diagnostic25HzPeriodic-BlowerPressure")
        PRESS_25Hz(DataContainerType.PERIODIC),
        @SerializedName("SystemExceptionEvents-SystemError")
        SYSTEM_ERROR(DataContainerType.EVENTS),
        @SerializedName("SystemExceptionEvents-RecoverableError")
        RECOVERABLE_ERROR(DataContainerType.EVENTS),
        @SerializedName("DiagnosticExceptionEvents-AppError")
        APP_ERROR(DataContainerType.EVENTS),
        @SerializedName("DiagnosticExceptionEvents-ResettableError")
        RESETTABLE_ERROR(DataContainerType.EVENTS),
        @SerializedName("DiagnosticExceptionEvents-FatalError")
        FATAL_ERROR(DataContainerType.EVENTS),
        @SerializedName("DiagnosticExceptionEvents-ErrorLogInfo")
        ERROR_LOG_INFO(DataContainerType.EVENTS),
        @SerializedName("SystemActivityEvents-SporadicActivityEvent")
        SPORADIC_ACTIVITY_LOG(DataContainerType.EVENTS),
        @SerializedName("SystemActivityEvents-FrequentActivityEvent")
        FREQUENT_ACTIVITY_LOG(DataContainerType.EVENTS);

        /**
         * Same lookup scheme as in EventType, so unknown names also yield null here.
         */
        private static final Map<String, DataType> serializedNameMap = EnumUtil.mapByAnnotationValue(DataType.class);
        private final DataContainerType containerType;

        private DataType(DataContainerType containerType) {
            this.containerType = containerType;
        }

        public final DataContainerType getContainerType() {
            return this.containerType;
        }

        public final String getSerializedName() {
            return EnumUtil.getAnnotationValue(DataType.class, this);
        }

        /**
         * Returns the wire name, which is what logs and string concatenation show. valueOf cannot
         * parse this text back, so use fromSerializedName instead.
         */
        @Override
        public final String toString() {
            return this.getSerializedName();
        }

        public static DataType fromSerializedName(String serializedName) {
            return serializedNameMap.get(serializedName);
        }
    }

    /**
     * One record in the notification, identified by dataId. Whether events or periodic is read
     * depends on the dataId's container type. complete is only stored and returned.
     */
    public static class Data  implements Comparable<Data>, Serializable {

        private DataType dataId;
        private Event[] events;
        private Periodic periodic;
        private boolean complete;

        public Data(DataType dataId, Event[] events, Periodic periodic, boolean complete) {
            this.dataId = dataId;
            this.events = events;
            this.periodic = periodic;
            this.complete = complete;
        }

        public DataType getDataId() {
            return dataId;
        }

        public Event[] getEvents() {
            return events;
        }

        public Periodic getPeriodic() {
            return periodic;
        }

        public boolean isComplete() {
            return complete;
        }

        /**
         * Uses the first element of events in its current order. That element is the earliest only
         * after getStartTime or compareTo has sorted the array. Without usable events it falls
         * back to the periodic series' end time, not its start, and returns null when there is
         * neither.
         */
        public Date getDate() {
            if (events != null && events.length > 0 && events[0] !=null)
                return events[0].getTime();

            if (periodic != null)
                return periodic.getEndTime();

            return null;
        }

        /**
         * dataId must be set. A record whose container type is EVENTS ignores periodic, and a
         * PERIODIC record ignores events.
         */
        public long getStartTime() {
            if (dataId.getContainerType() == DataContainerType.EVENTS && events != null && events.length > 0) {
                // Sorts the array shared with the caller in place. Example: events at 1000 and 500
                // ms are reordered to 500, 1000, and 500 is returned.
                Arrays.sort(events);
                return events[0].time.getTime();
            }

            if (dataId.getContainerType() == DataContainerType.PERIODIC && periodic != null && periodic.startTime != null)
                return periodic.startTime.getTime();

            // -1 marks a record with nothing to date. Epoch times after 1970 are positive, so such
            // a record sorts before them in compareTo.
            return -1L;
        }

        /**
         * Orders records by getStartTime, earliest first. Each comparison of an events record
         * sorts that record's events array again.
         */
        @Override
        public int compareTo(Data another) {
            Long startTime = this.getStartTime();
            Long anotherStartTime =  another.getStartTime();
            return startTime.compareTo(anotherStartTime);
        }
    }
}
