/*
 * Describes a subscription notification: which data item it reports (dataId), the subscription it
 * belongs to, and a list of timestamped events, each carrying a device state or error value. The
 * enums map to wire names through @SerializedName, and their getSerializedName, and toString where
 * defined, return those names through EnumUtil. ValueType also holds each value's recoverability,
 * message resource and error number, from which getErrorString builds user-facing text out of app
 * resources.
 */
package com.dorvedor.mon.bluetooth.rpc.notification;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.EnumUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class SubscriptionNotification implements Serializable {
  /**
   * CHANGE is the only event type; it travels as "ValueChange", and toString prints that wire name
   * rather than the constant name.
   */
  public enum EventType {
    @SerializedName("ValueChange")
    CHANGE;

    @Override
    public final String toString() {
      return getSerializedName();
    }

    public final String getSerializedName() {
      return EnumUtil.getAnnotationValue(EventType.class, this);
    }
  }

  /**
   * Mutable holder for one event; backdateSeconds is a boxed Integer, so it can be null when no
   * backdating is given.
   */
  public static class Event {
    private EventType event;
    private Date reportTime;
    private Integer backdateSeconds;
    private ValueType value;

    public void setBackdateSeconds(Integer backdateSeconds) {
      this.backdateSeconds = backdateSeconds;
    }

    public void setEvent(EventType event) {
      this.event = event;
    }

    public void setReportTime(Date reportTime) {
      this.reportTime = reportTime;
    }

    public void setValue(ValueType value) {
      this.value = value;
    }

    public Event(EventType event, Date reportTime, Integer backdateSeconds, ValueType value) {
      this.event = event;
      this.reportTime = reportTime;
      this.backdateSeconds = backdateSeconds;
      this.value = value;
    }

    public EventType getEvent() {
      return event;
    }

    public Date getReportTime() {
      return reportTime;
    }

    public Integer getBackdateSeconds() {
      return backdateSeconds;
    }

    public ValueType getValue() {
      return value;
    }
  }

  /**
   * The events array is stored as given, not copied.
   */
  public SubscriptionNotification(DataType dataId, int subscriptionId, Event[] events) {
    this.dataId = dataId;
    this.subscriptionId = subscriptionId;
    this.events = events;
  }

  /**
   * Each constant carries three values: whether the error is recoverable, a string resource id
   * where 0 means no message, and an error number where -1 means nothing to format into the
   * message.
   */
  public enum ValueType {
    //Normal
    @SerializedName("NoError")                   NO_ERROR(false, R.string.no_error, -1),

    @SerializedName("Therapy")                  THERAPY(false, 0, -1),
    @SerializedName("Standby")                  STANDBY(false, 0, -1),

    @SerializedName("MaskFit")                   MASK_FIT(false, 0, -1),
    @SerializedName("Reset")                    RESET(false, 0, -1),
    @SerializedName("Disconnected")             DISCONNECTED(false, 0, -1),
    @SerializedName("Checking Version")         CHECKING_VERSION(false, 0, -1),
    @SerializedName("Firmware Upgrade Required")FIRMWARE_UPGRADE_REQUIRED(false, 0, -1),
    @SerializedName("UpgradePreparation")       UPGRADE_PREPARATION(false, 0, -1),
    @SerializedName("App Upgrade Required")     APP_UPGRADE_REQUIRED(false, 0, -1),
    @SerializedName("Upgrade")                  UPGRADE(false, 0, -1),

    @SerializedName("Not Authenticated")         NOT_AUTHENTICATED(false, 0, -1),
    @SerializedName("Authorizing")              AUTHORIZING(false, 0, -1),
    @SerializedName("ResetCompliance")           RESET_COMPLIANCE(false, 0, -1),
    @SerializedName("TestMode")                  TEST_MODE(false, 0, -1),
    /**
     * This SYSTEM_ERROR is a value; DataType has its own SYSTEM_ERROR with the same wire name
     * "SystemError", but the two enums are separate types.
     */
    @SerializedName("SystemError")               SYSTEM_ERROR(false, 0, -1),
    @SerializedName("Setup")                     SETUP(false, 0, -1),

    //Recoverable Error
    @SerializedName("HoseDisconnected")         HOSE_DISCONNECTED(true,  R.string.hose_disconnected_error, -1),

    //Unrecoverable Errors
    @SerializedName("MotorStallHW")             MOTOR_ERROR_HW_STALL_DETECTION(false, R.string.motor_unrecoverable_error, 1),
    /**
     * These unrecoverable errors share one message resource and differ only by the number, 1 to
     * 17, that getErrorString formats into it.
     */
    @SerializedName("SlowOverPressure")         MOTOR_ERROR_SLOW_OVER_PRESSURE(false, R.string.motor_unrecoverable_error, 2),
    @SerializedName("FastOverPressure")         MOTOR_ERROR_FAST_OVER_PRESSURE(false, R.string.motor_unrecoverable_error, 3),
    @SerializedName("OverTemperature")          MOTOR_ERROR_OVER_TEMP(false, R.string.motor_unrecoverable_error, 4),
    @SerializedName("OverVoltage")              MOTOR_ERROR_OVER_VOLTAGE(false, R.string.motor_unrecoverable_error, 5),
    @SerializedName("MotorStallSW")             MOTOR_ERROR_STALL(false, R.string.motor_unrecoverable_error, 6),
    @SerializedName("MotorHwFault")             MOTOR_ERROR_HW_OUT_OF_BOUNDS(false, R.string.motor_unrecoverable_error, 7),
    @SerializedName("MotorSticky")              MOTOR_ERROR_STICKY(false, R.string.motor_unrecoverable_error, 8),
    @SerializedName("MotorFETs")                MOTOR_ERROR_H_BRIDGE(false, R.string.motor_unrecoverable_error, 9),
    @SerializedName("MotorESD")                 MOTOR_ERROR_ESD(false, R.string.motor_unrecoverable_error, 10),
    @SerializedName("MotorHwMitigationIC")      MOTOR_ERROR_HW_MITIGATION(false, R.string.motor_unrecoverable_error, 11),
    @SerializedName("NoFlowData")               NO_FLOW_SENSOR_DATA(false, R.string.motor_unrecoverable_error, 12),
    @SerializedName("SettingsReset")            EEPROM_DATA_ERROR(false, R.string.motor_unrecoverable_error, 13),
    @SerializedName("CalibrationReset")         CALIBRATION_DATA_ERROR(false, R.string.motor_unrecoverable_error, 14),
    @SerializedName("PressureStuckHigh")        PRESSURE_STUCK_HIGH(false, R.string.motor_unrecoverable_error, 15),
    @SerializedName("PressureStuckLow")         PRESSURE_STUCK_LOW(false, R.string.motor_unrecoverable_error, 16),
    @SerializedName("PressureStuckMid")         PRESSURE_STUCK_MID(false, R.string.motor_unrecoverable_error, 17);

    private final boolean isRecoverable;
    private final int errorMessageId;
    private final int errorNumber;

    ValueType(boolean isRecoverable, int errorMessageId, int errorNumber) {
      this.isRecoverable = isRecoverable;
      this.errorMessageId = errorMessageId;
      this.errorNumber = errorNumber;
    }

    @Override
    public final String toString() {
      return getSerializedName();
    }

    public final String getSerializedName() {
      return EnumUtil.getAnnotationValue(ValueType.class, this);
    }

    /**
     * Returns "" when there is no resource; otherwise formats the error number into the resource
     * text and, for non-recoverable values, prefixes the system-fault resource string and a space.
     * E.g. MOTOR_ERROR_OVER_TEMP formats 4 into the motor message and then gets the system-fault
     * prefix, while HOSE_DISCONNECTED returns its message unchanged.
     */
    public final String getErrorString() {
      if (errorMessageId == 0) return "";

      RMONApplication app = RMONApplication.getInstance();
      String errorString = app.getString(errorMessageId);

      // String.format would ignore an extra argument if the text had no placeholder, but -1 skips
      // formatting altogether.
      if (errorNumber != -1) {
        errorString = String.format(errorString, errorNumber);
      }

      // NO_ERROR appends a space and its constant name, "NO_ERROR".
      if(this == NO_ERROR ) {
        errorString = errorString + " " + this.name();
      }

      return isRecoverable ? errorString :
                             app.getString(R.string.system_fault_error) + " " + errorString;
    }
  }

  /**
   * Names which data item the subscription reports, sent on the wire as "FGState",
   * "RecoverableError" or "SystemError".
   */
  public enum DataType {
    @SerializedName("FGState")         STATE,
    @SerializedName("RecoverableError") RECOVERABLE_ERROR,
    @SerializedName("SystemError")           SYSTEM_ERROR;

    public final String getSerializedName() {
      return EnumUtil.getAnnotationValue(DataType.class, this);
    }

    /**
     * Built once when the enum class loads; fromSerializedName returns null for any name not in
     * it.
     */
    private static final Map<String, DataType> serializedNameMap = EnumUtil.mapByAnnotationValue(DataType.class);

    public static DataType fromSerializedName(String serializedName) {
      return serializedNameMap.get(serializedName);
    }
  }

  private DataType dataId;

  private int subscriptionId;

  private Event[] events;

  public DataType getDataId() {
    return dataId;
  }

  public int getSubscriptionId() {
    return subscriptionId;
  }

  public Event[] getEvents() {
    return events;
  }

  /**
   * Decided by dataId alone, not by any event's value.
   */
  public boolean isRecoverableError() {
    return dataId == DataType.RECOVERABLE_ERROR;
  }
}
