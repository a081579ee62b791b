package com.bratevo.tcandroid.data.log;

/**
 * app 로그용
 * */

public class LogDataDTO {
  
  public int LogIndex;
  public String LogDetail;
  /**
   * Only the three-argument constructor sets module; the two-argument one leaves it null.
   */
  public String module;

  public LogDataDTO(int logIndex, String LogDetail) {
    this.LogIndex = logIndex;
    this.LogDetail = LogDetail;
  }

  public LogDataDTO(int logIndex, String LogDetail, String module) {
    this.LogIndex = logIndex;
    this.LogDetail = LogDetail;
    this.module = module;
  }
}
