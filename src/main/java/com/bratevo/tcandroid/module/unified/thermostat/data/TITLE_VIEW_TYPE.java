package com.bratevo.tcandroid.module.unified.thermostat.data;

public enum TITLE_VIEW_TYPE
{
    TITLE_VIEW_TYPE_NONE, // 아무 타이틀뷰 엘레멘트가 없음
    TITLE_VIEW_TYPE_TEMPERATURE, // 온도를 표시하는 타이틀뷰
    TITLE_VIEW_TYPE_FRIENDLY_MODE, // 프렌틀리 모드 메뉴 들어있는 타이틀뷰
    TITLE_VIEW_TYPE_FANMODE, // 팬모드 메뉴 들어있는 타이틀뷰
    TITLE_VIEW_TYPE_SELECT_ROOMLIST, // 룸을 선택하는 리스트가 들어있는 타이틀뷰
    TITLE_VIEW_TYPE_DEFAULT_ROOMLIST, // 기본 roomlist 타이틀뷰
    TITLE_VIEW_TYPE_MOUDLE_SELECTION, // 모듈 선택화면
    TITLE_VIEW_TYPE_AUTHENTICATION_MAIN, // 인증 메인 화면
    TITLE_VIEW_TYPE_WEB_VIEW, // 웹뷰 화면
    TITLE_VIEW_TYPE_EMAIL_INPUT, // 이메일 입력 화면
    TITLE_VIEW_TYPE_PIN_INPUT, // PIN 입력 화면
    TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT, // ID PASS 입력 화면
    TITLE_VIEW_TYPE_METHOD_AUTHENTICATION; // 인증 방법을 선택하는 화면

    /**
     * True only for the module selection and authentication screens. NONE and the temperature,
     * mode and room list title views return false.
     */
    public boolean isAuthenticattionType()
    {
        boolean retVal = false;
        switch(this)
        {
            // Any constant not listed below, including one added later, falls through to false.
            case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
            case TITLE_VIEW_TYPE_AUTHENTICATION_MAIN:
            case TITLE_VIEW_TYPE_WEB_VIEW:
            case TITLE_VIEW_TYPE_EMAIL_INPUT:
            case TITLE_VIEW_TYPE_PIN_INPUT:
            case TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT:
            case TITLE_VIEW_TYPE_METHOD_AUTHENTICATION:
                retVal = true;
                break;
        }
        return retVal;
    }
}
