/*
 * Holds one row of a comfort-settings list: a label, a priority, a control kind chosen by integer
 * id, an arbitrary setting object, display state and value, and a callback that builds a dialog
 * fragment when the row is clicked.
 */
package com.dorvedor.mon.ui.model;

import com.dorvedor.mon.ui.fragment.RMONDialogFragment;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ComfortSettingRow implements Comparable<ComfortSettingRow> {
   private String settingsLabel;
   private int settingsPriority;
   private ControlType controlType;
   private Object settingObj;
   private int resourceId;

   private String settingsInfo;
   private boolean enable;
   private String settingsValue;

   private ClickListener clickListener;

   public interface ClickListener {
      RMONDialogFragment onClick(String caption);
   }

   public enum ControlType {
      ITEM_TYPE_SWITCH(0),
      ITEM_TYPE_SPINNER(1);

      private final int id;

      ControlType(int id) {
         this.id = id;
      }

      /**
       * Linear search over the constants; any id with no match, such as 2, yields null rather than
       * an exception.
       */
      public static ControlType fromType(int id) {
         for (ControlType type : ControlType.values()) {
            if (type.id == id)
               return type;
         }
         return null;
      }
   }


   @Override
   public int compareTo(ComfortSettingRow comp) {
      // Sorts rows by ascending priority: a row with priority 1 comes before one with 3, and equal
      // priorities compare as 0.
      return Integer.valueOf(settingsPriority).compareTo(comp.settingsPriority);
   }
}
