package com.bratevo.tcandroid.data.log;

/**
 * device Log upload 용
 * */

public class UploadLogDTO {

  public String logInfo;
  public String macid;
  public String key = "<UPLOAD_KEY>";
  /**
   * Defaults to an empty string rather than null when never set.
   */
  public String Mac_type = "";
}
