/*
 * One serializable guide step read by Gson, with a description, media reference, nested help and
 * title, exposed only through getters.
 */
package com.dorvedor.mon.ui.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Guide implements Serializable {

   /**
    * The JSON keys are capitalised, so these annotations set the mapping; renaming a Java field
    * does not change the JSON key.
    */
   @SerializedName("Description")
   private String description;

   @SerializedName("Media")
   private String media;

   @SerializedName("Help")
   private Help help;

   @SerializedName("Title")
   private String title;

   public Guide(String description, String media, Help help, String title) {
      this.description = description;
      this.media = media;
      this.help = help;
      this.title = title;
   }

   public String getDescription() {
      return description;
   }

   public String getMedia() {
      return media;
   }

   public Help getHelp() {
      return help;
   }

   public String getTitle() {
      return title;
   }

}
