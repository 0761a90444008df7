/*
 * Maps an EPR level of 1 to 3 to its display text, with UNKNOWN shown as "-" for any other value.
 */
package com.dorvedor.mon.ui.model;

public enum EprPressure {
   VALUE_1(0x01, "1"),
   VALUE_2(0x02, "2"),
   VALUE_3(0x03, "3"),
   UNKNOWN(Integer.MIN_VALUE, "-");

   private final int value;
   private final String displayedName;

   EprPressure(final int value, final String displayedName) {
      this.value = value;
      this.displayedName = displayedName;
   }

   public final int getValue() {
      return value;
   }

   public final String getDisplayedName() {
      return displayedName;
   }

   public static EprPressure fromIntValue(int epr) {
      // Relies on VALUE_1 to VALUE_3 being the first three constants in order: epr 2 gives
      // values()[1], VALUE_2, while 0 or 4 give UNKNOWN.
      if (epr > 0 && epr <= 3) {
         return EprPressure.values()[epr-1];
      } else {
         return UNKNOWN;
      }
   }

   @Override
   public final String toString() {
      return displayedName;
   }
}
