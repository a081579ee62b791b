/*
 * Collects RTSP response header lines into a map keyed by upper-cased name, alongside a parsed
 * status line. getValue() must be passed upper-case keys, and a repeated header name replaces the
 * earlier value.
 */
package com.bratevo.tcandroid.module.intercom.rtsp.client.model;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class ResponseData {
  private ResponseStatus responseStatus;
  private Map<String, String> rtspResponse;
  
  public ResponseData(){
    rtspResponse = new HashMap<String, String>();
  }
  
  public ResponseStatus getResponseStatus() {
    return responseStatus;
  }
  
  public String getValue(String key) {
    return rtspResponse.get(key);  
  }
  
  public void setResponseStatus(ResponseStatus responseStatus) {
    this.responseStatus = responseStatus;
  }
  
  @SuppressLint("DefaultLocale")
  public void setLine(String line) {
    // A line is stored only if it splits into exactly two parts on ": ", or, failing any ": ", on
    // "="; "Session: 12" gives SESSION=12 and "a=b" gives A=b, while "x: a: b" or "a=b=c" is
    // dropped.
    String[] splitLine = line.split(": ");
    if(splitLine.length == 2){
      splitLine[0] = splitLine[0].toUpperCase();
      rtspResponse.put(splitLine[0], splitLine[1]);
    } else if(splitLine.length == 1){
      splitLine = line.split("=");
      if(splitLine.length == 2){
        splitLine[0] = splitLine[0].toUpperCase();
        rtspResponse.put(splitLine[0], splitLine[1]);
      }
    }
  }
}
