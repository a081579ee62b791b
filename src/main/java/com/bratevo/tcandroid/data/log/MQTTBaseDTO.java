package com.bratevo.tcandroid.data.log;

public class MQTTBaseDTO {

  public header header;

  public MQTTBaseDTO() {
    // header is an inner class, so it needs this outer instance to be created.
    header = new header();
  }

  public class header {
    public long time_stamp;
    public long seq;
    public String version;
    public String tree;

    @Override
    public String toString() {
      return "header{" +
              "version='" + version + '\'' +
              ", seq=" + seq +
              ", time_stamp=" + time_stamp +
              '}';
    }
  }
}
