/*
 * Holds one event's settings as plain mutable fields with getters and setters. These cover its id,
 * name and schedule flag, a postpone month and day, a reschedule type, a properties date, start
 * and stop times, day and notification lists, a pair-macro byte and a status. Nothing is checked
 * or derived, and each setter stores its argument as given. The static constants form three groups
 * with non-overlapping values, and each static getter returns one of them.
 */
package com.bratevo.tcandroid.module.event.data;

import java.util.ArrayList;

public class ClassEventInfo {
   
   /**
    * Most int fields start at -1 until a setter is called; occur_min and status start at 0
    * instead.
    */
   private int eventId = -1;
   private String eventName = null;
   private int occur_min = 0;
   private boolean isScheduled = false;
   /**
    * Postpone month and day are independent ints, and nothing here keeps them consistent with each
    * other.
    */
   private int postponeMonth = -1;
   private int postponeDay = -1;
   private int rescheduleType = -1;
   
   private int propertiesId = -1;
   private int propertiesYear = -1;
   private int propertiesMonth = -1;
   private int propertiesDay = -1;
   
   private int startTimeType = -1;
   private int startAtBeforeAfter = -1;
   /**
    * The start time is kept as a separate hour and minute with an isStartPM flag beside them,
    * returned as stored with no range check.
    */
   private int startHour = -1;
   private int startMin = -1;
   private boolean isStartPM = false;
   
   private int stopTimeType = -1;
   private int stopAtBeforeAfter = -1;
   /**
    * The stop time uses the same layout as the start fields, with its own type, before/after value
    * and PM flag.
    */
   private int stopHour = -1;
   private int stopMin = -1;
   private boolean isStopPM = false;
   
   /**
    * All three lists start null, so their getters return null until the matching setter is called.
    */
   private ArrayList<ClassDayInfo> arrDay = null;
   private ArrayList<ClassNotiInfo> arrRemoteNoti = null;
   private ArrayList<ClassNotiInfo> arrEmailNoti = null;
   
   /**
    * Starts at 1 rather than 0, so a new event reports getPairMacro() as 1 until setPairMacro
    * changes it.
    */
   private byte byIsPairMacro = 1;
   private int status = 0;
   
   /**
    * The values 50-52 here, 60-62 and 63-65 below don't overlap, so a single int shows which
    * group's constant it holds.
    */
   public static final int TYPE_PROPERTIES = 50;
   public static final int TYPE_START_TIME = 51;
   public static final int TYPE_STOP_TIME = 52;
   
   public static final int TIME_OPT_SPECIFIC = 60;
   public static final int TIME_OPT_SUNRISE = 61;
   public static final int TIME_OPT_SUNSET = 62;
   
   public static final int TYPE_AT = 63;
   public static final int TYPE_BEFORE = 64;
   public static final int TYPE_AFTER = 65;
   
   public int getOccurMin()
   {
      return this.occur_min;
   }
   
   public void setOccurMin(int min)
   {
      this.occur_min = min;
   }
   
   public byte getPairMacro()
   {
      return this.byIsPairMacro;
   }
   
   public void setPairMacro(byte pair)
   {
      this.byIsPairMacro = pair;
   }
   
   public int getStatus()
   {
      return this.status;
   }
   
   public void setStatus(int status)
   {
      this.status = status;
   }
   
   public int getEventId() {
      return eventId;
   }
   public void setEventId(int eventId) {
      this.eventId = eventId;
   }
   public String getEventName() {
      return eventName;
   }
   public void setEventName(String eventName) {
      this.eventName = eventName;
   }
   public boolean isScheduled() {
      return isScheduled;
   }
   public void setScheduled(boolean isScheduled) {
      this.isScheduled = isScheduled;
   }
   public int getPostponeMonth() {
      return postponeMonth;
   }
   public void setPostponeMonth(int postponeMonth) {
      this.postponeMonth = postponeMonth;
   }
   public int getPostponeDay() {
      return postponeDay;
   }
   public void setPostponeDay(int postponeDay) {
      this.postponeDay = postponeDay;
   }
   public int getRescheduleType() {
      return rescheduleType;
   }
   public void setRescheduleType(int rescheduleType) {
      this.rescheduleType = rescheduleType;
   }
   public int getPropertiesId() {
      return propertiesId;
   }
   public void setPropertiesId(int propertiesId) {
      this.propertiesId = propertiesId;
   }
   public int getPropertiesYear() {
      return propertiesYear;
   }
   public void setPropertiesYear(int propertiesYear) {
      this.propertiesYear = propertiesYear;
   }
   public int getPropertiesMonth() {
      return propertiesMonth;
   }
   public void setPropertiesMonth(int propertiesMonth) {
      this.propertiesMonth = propertiesMonth;
   }
   public int getPropertiesDay() {
      return propertiesDay;
   }
   public void setPropertiesDay(int propertiesDay) {
      this.propertiesDay = propertiesDay;
   }
   public int getStartTimeType() {
      return startTimeType;
   }
   public void setStartTimeType(int startTimeType) {
      this.startTimeType = startTimeType;
   }
   public int getStartAtBeforeAfter() {
      return startAtBeforeAfter;
   }
   public void setStartAtBeforeAfter(int startAtBeforeAfter) {
      this.startAtBeforeAfter = startAtBeforeAfter;
   }
   public int getStartHour() {
      return startHour;
   }
   public void setStartHour(int startHour) {
      this.startHour = startHour;
   }
   public int getStartMin() {
      return startMin;
   }
   public void setStartMin(int startMin) {
      this.startMin = startMin;
   }
   public boolean isStartPM() {
      return isStartPM;
   }
   public void setStartPM(boolean isStartPM) {
      this.isStartPM = isStartPM;
   }
   public int getStopTimeType() {
      return stopTimeType;
   }
   public void setStopTimeType(int stopTimeType) {
      this.stopTimeType = stopTimeType;
   }
   public int getStopAtBeforeAfter() {
      return stopAtBeforeAfter;
   }
   public void setStopAtBeforeAfter(int stopAtBeforeAfter) {
      this.stopAtBeforeAfter = stopAtBeforeAfter;
   }
   public int getStopHour() {
      return stopHour;
   }
   public void setStopHour(int stopHour) {
      this.stopHour = stopHour;
   }
   public int getStopMin() {
      return stopMin;
   }
   public void setStopMin(int stopMin) {
      this.stopMin = stopMin;
   }
   public boolean isStopPM() {
      return isStopPM;
   }
   public void setStopPM(boolean isStopPM) {
      this.isStopPM = isStopPM;
   }
   /**
    * Returns the stored list itself, so changes the caller makes through it are seen by this
    * event. The setters likewise keep the caller's list rather than a copy.
    */
   public ArrayList<ClassDayInfo> getArrDay() {
      return arrDay;
   }
   public void setArrDay(ArrayList<ClassDayInfo> arrDay) {
      this.arrDay = arrDay;
   }
   public ArrayList<ClassNotiInfo> getArrRemoteNoti() {
      return arrRemoteNoti;
   }
   public void setArrRemoteNoti(ArrayList<ClassNotiInfo> arrRemoteNoti) {
      this.arrRemoteNoti = arrRemoteNoti;
   }
   public ArrayList<ClassNotiInfo> getArrEmailNoti() {
      return arrEmailNoti;
   }
   public void setArrEmailNoti(ArrayList<ClassNotiInfo> arrEmailNoti) {
      this.arrEmailNoti = arrEmailNoti;
   }

   /**
    * These static getters return the public constants unchanged; reading the constants directly
    * gives the same values.
    */
   public static int getTypeProperties() {
      return TYPE_PROPERTIES;
   }

   public static int getTypeStartTime() {
      return TYPE_START_TIME;
   }

   public static int getTypeStopTime() {
      return TYPE_STOP_TIME;
   }

   public static int getTimeOptSpecific() {
      return TIME_OPT_SPECIFIC;
   }

   public static int getTimeOptSunrise() {
      return TIME_OPT_SUNRISE;
   }

   public static int getTimeOptSunset() {
      return TIME_OPT_SUNSET;
   }

   public static int getTypeAt() {
      return TYPE_AT;
   }

   public static int getTypeBefore() {
      return TYPE_BEFORE;
   }

   public static int getTypeAfter() {
      return TYPE_AFTER;
   }
}
