package com.dorvedor.mon.ui.model;

import com.c.a.a.c;

public class MaskGuide {

   @c(a = "Name")
   private String name;

   @c(a = "maskTypeId")
   private Integer maskTypeId;

   @c(a = "Guide")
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

   /**
    * Returns the stored array itself, so changes made by callers show up in this object.
    */
   public Guide[] getGuide() {
      return guide;
   }

}
