package com.bratevo.tcandroid.module.intercom.rtsp.client.model;

public class ResponseStatus {
  private String version = null;
  private int code = 0;
  private String result = null;

  /**
   * The line is split into at most three parts, so "RTSP/1.0 200 OK" and "RTSP/1.0 404 Not Found"
   * both parse, the latter keeping "Not Found" as the result.
   */
  public void setLine(String line) {
    String[] splitLine = line.split(" ", 3);
    if(splitLine.length == 3) {
      this.version = splitLine[0];
      this.code = Integer.parseInt(splitLine[1].trim());
      this.result = splitLine[2];
    }
  }
  
  public String getVersion() {
    return version;
  }
  
  public int getCode() {
    return code;
  }
  
  public String getResult() {
    return result;
  }
}
