/*
 * Carries one row's id, title and value for the properties list; the adapter shows the title and
 * value and passes the id to selectedItem when the row is chosen.
 */
package com.bratevo.tcandroid.module.event.data;

public class ClassEventPropertiesInfo {
   /**
    * The id is -1 until set, and both strings start null.
    */
   private int propertiesId = -1;
   private String propertiesTitle = null;
   private String propertiesValue = null;
   
   public int getPropertiesId() {
      return propertiesId;
   }
   public void setPropertiesId(int propertiesId) {
      this.propertiesId = propertiesId;
   }
   public String getPropertiesTitle() {
      return propertiesTitle;
   }
   public void setPropertiesTitle(String propertiesTitle) {
      this.propertiesTitle = propertiesTitle;
   }
   public String getPropertiesValue() {
      return propertiesValue;
   }
   public void setPropertiesValue(String propertiesValue) {
      this.propertiesValue = propertiesValue;
   }
}
