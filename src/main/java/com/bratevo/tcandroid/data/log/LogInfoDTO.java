package com.bratevo.tcandroid.data.log;

import java.util.ArrayList;

public class LogInfoDTO {
  public String DeviceID;
  public int LogMode;
  public int logType = 2;
  public String regDate;

  /**
   * Created empty here, so LogData is never null after construction.
   */
  public ArrayList<LogDataDTO> LogData = new ArrayList<LogDataDTO>();

  public LogInfoDTO() {
  }
}
