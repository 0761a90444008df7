package com.dorvedor.mon.ui.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Help shown for one guided setup step, read from the "Help" member of guided_setup_config.json.
 * A step without help has null here, which hides the help icon.
 */
public class Help implements Serializable {

   /**
    * Names of string resources, as in Guide; RMONGuidedSetupHelpActivity looks them up by name.
    */
   @SerializedName("Title")
   private String title;

   @SerializedName("Description")
   private String description;

   public String getTitle() {
      return title;
   }

   public String getDescription() {
      return description;
   }
}
