/*
 * Scans SDP lines one at a time and records that an m=video or m=audio line has been seen. From
 * then on it stores control and sprop-parameter-sets values, plus config for audio, under CONTROL,
 * SPROP and CONFIG. The flags never reset, so once both media lines have appeared, each later line
 * goes through both branches and the last matching line wins each key.
 */
package com.bratevo.tcandroid.module.intercom.rtsp.client.model;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class SDPData {
  private String controlString;
  private String spropString;
  private String config;
  
  private Map<String, String> rtspSDP;
  private boolean detectVideoControl = false;
  private boolean detectAudioControl = false;
  
  public SDPData() {
    rtspSDP = new HashMap<String, String>();
  }
  
  public void setLine(String line) {
      /*
         Video control and sprop
          m=video 0 RTP/AVP 96\r\n
          a=control:trackID=1\r\n
          ...
          a=fmtp:96 packetization-mode=1;profile-level-id=4D0029;sprop-parameter-sets=Z00AKY1oFAFum,aO48gA==\r\n

         Audio control, sprop, and config
          m=audio 0 RTP/AVP 97\r\n
          a=control:trackID=0\r\n
          ...
          a=fmtp:97 streamtype=5;profile-level-id=15;mode=AAC-hbr;sizeLength=13;indexLength=3;indexDeltaLength=3;config=121056e500\r\n
      */
      
      if(line.indexOf("m=video") >= 0) {
          // The flag stays set for every later line, including those in a following m=audio
          // section.
          detectVideoControl = true;
      }      
      if(line.indexOf("m=audio") >= 0) {
          detectAudioControl = true;
      }
      
      // Video control
      if(detectVideoControl) {
          if (line.indexOf("a=control:") >= 0) {
              // Takes everything after the first ten characters, so "a=control:trackID=1" stores
              // "trackID=1"; this relies on the attribute starting the line.
              controlString = line.substring("a=control:".length());
              rtspSDP.put("CONTROL", controlString); 
          }    
          
          // Video sprop
          int spropVideoStart = 0;
          if((spropVideoStart = line.indexOf("sprop-parameter-sets=")) >= 0) {
            spropVideoStart = spropVideoStart + "sprop-parameter-sets=".length();
            // The value runs from just after the marker to the end of the line, so any line ending
            // the caller left in is kept.
            spropString = line.substring(spropVideoStart);
            rtspSDP.put("SPROP", spropString);
          }
      }


      // Audio control
      if(detectAudioControl) {
          //a=control:trackID=0\r\n
          if (line.indexOf("a=control:") >= 0) {
              controlString = line.substring("a=control:".length());
              rtspSDP.put("CONTROL", controlString); 
          }
      
          // Audio sprop
          int sprop_audio_start = 0;
          if((sprop_audio_start = line.indexOf("sprop-parameter-sets=")) >= 0) {
            sprop_audio_start = sprop_audio_start + "sprop-parameter-sets=".length();
            spropString = line.substring(sprop_audio_start);
            rtspSDP.put("SPROP", spropString);
          }
          
          // Audio config
          int config_audio_start = 0;
          // "config=" is matched anywhere in the line, so any line seen after an m=audio line, in
          // any section, can set CONFIG.
          if((config_audio_start = line.indexOf("config=")) >= 0){
              config_audio_start = config_audio_start + "config=".length();
              config = line.substring(config_audio_start);
              rtspSDP.put("CONFIG", config);
          }
      }
  }
  
  /**
   * Keys are CONTROL, SPROP and CONFIG; a key never set returns null.
   */
  public String getValue(String key) {
    return rtspSDP.get(key);
  }
}
