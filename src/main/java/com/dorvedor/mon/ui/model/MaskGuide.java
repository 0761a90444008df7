/*
 * One mask entry read by Gson, with a name, a mask type id and its ordered array of Guide steps.
 */
package com.dorvedor.mon.ui.model;

import com.google.gson.annotations.SerializedName;

public class MaskGuide {

   @SerializedName("Name")
   private String name;

   /**
    * This key is camel case, unlike the capitalised ones; the boxed Integer stays null when the
    * key is absent.
    */
   @SerializedName("maskTypeId")
   private Integer maskTypeId;

   @SerializedName("Guide")
   private Guide[] guide;

   public MaskGuide(String name, Integer maskTypeId, Guide[] guide) {
      this.name = name;
      this.maskTypeId = maskTypeId;
      this.guide = guide;
   }

   public String getName() {
      return name;
   }

   public Integer getMaskTypeId() {
      return maskTypeId;
   }

   public Guide[] getGuide() {
      return guide;
   }

}
