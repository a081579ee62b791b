package com.bratevo.tcandroid.module.intercom.session;

/**
 * @attention RTSPInfo의 RTSP_Status값
 * */
public class RTSPStatus {
    /**
     * Plain int codes from 1 to 8, so an unset int field (0) never matches any status.
     */
    public static final int OPTIONS = 1; //현재 클라이언트가 서버에게 제공하는 옵션이 무엇인지 문의
    public static final int DESCRIBE = 2; //서버의 스트림 카탈로그를 얻는다.
    public static final int SETUP = 3; //SDP에서 알게 된 뒤 세션 및 미디어 스트림 파라미터를 협상한다.
    public static final int PLAY = 4; //데이터의 전송을 요청한다.
    public static final int PAUSE = 5;
    public static final int TEARDOWN = 6;
    public static final int GET_PARAMETER = 7;
    public static final int SET_PARAMETER = 8;
}
