/*
 * Describes one dashboard list row by its kind, an index and an optional score entry. ScoreType
 * links each score category to icon, colour and label resources and to the most points that
 * category can reach. A ScoreEntry pairs one category with its display text and score.
 */
package com.dorvedor.mon.ui.model;

import com.dorvedor.airmini.china.R;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
public class DashboardRow {

   /**
    * Placeholder for THERAPY_ROW, which has no colour and no maximum score, so both of those
    * values are 0.
    */
   private static final int NOT_USED = 0;
   private static final int MAX_SCORE_USAGE = 70;
   private static final int MAX_SCORE_LEAK = 20;
   private static final int MAX_SCORE_MASK_EVENTS = 5;
   private static final int MAX_SCORE_EVENTS_PER_HOUR = 10;
   private static final int MAX_SCORE_TOTAL = 100;

   private DashboardRowType type;
   private int scoreIndex;
   private ScoreEntry scoreEntry;

   public DashboardRow(DashboardRowType type, int scoreIndex, ScoreEntry scoreEntry) {
      this.type = type;
      this.scoreIndex = scoreIndex;
      this.scoreEntry = scoreEntry;
   }

   public enum DashboardRowType {
      USER_TEXT_ROW,
      SCORE_ROW,
      DIVIDER_ROW,
      THERAPY_ROW
   }

   public enum ScoreType {
      USAGE(R.drawable.usage_icon, R.color.sleep_score_usage_hours, R.string.sleep_usage_hours_label, MAX_SCORE_USAGE),
      MASK_LEAK(R.drawable.mask_seal_icon, R.color.sleep_score_leak, R.string.sleep_leak_label, MAX_SCORE_LEAK),
      EVENTS_PER_HOUR(R.drawable.events_icon, R.color.sleep_score_events_per_hour, R.string.sleep_events_per_hour_label, MAX_SCORE_EVENTS_PER_HOUR),
      MASK_EVENTS(R.drawable.mask_on_off_icon, R.color.sleep_score_mask_events, R.string.sleep_mask_events_label, MAX_SCORE_MASK_EVENTS),
      TOTAL(R.drawable.my_air_score_icon, R.color.sleep_score_your_score, R.string.empty_string, MAX_SCORE_TOTAL),
      THERAPY_ROW(R.drawable.dashboard_avgpressure, NOT_USED, R.string.therapy_average_pressure_label, NOT_USED);

      public final int imageId;
      public final int colorId;
      public final int labelId;
      /**
       * Highest score for the category, e.g. 70 for USAGE or 100 for TOTAL; it is 0 for
       * THERAPY_ROW.
       */
      public final int denominator;

      private ScoreType(int imageId, int colorId, int labelId, int denominator) {
         this.imageId = imageId;
         this.colorId = colorId;
         this.labelId = labelId;
         this.denominator = denominator;
      }
   }

   /**
    * Lombok builds a constructor taking scoreType, value and score in that order.
    */
   @AllArgsConstructor
   public static class ScoreEntry {

      public final ScoreType scoreType;
      public final String value;
      /**
       * Boxed, so an entry may carry no score at all, unlike the enum's int fields.
       */
      public final Integer score;
   }
}
