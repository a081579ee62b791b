/*
 * Holds the panels and dock buttons of one device layout and works out how many pages the panels
 * fill when packed in list order, each page taking at most panelType columns.
 */
package com.bratevo.tcandroid.module.normal_device2.data;

import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class NormalDevice2DTO {

    private static final String TAG = "NormalDevice2";

    private String mDeviceName;
    private String mModelName;
    private int mId;
    private int mDeviceType;
    private int mKeyboardKeyboardID;
    private int mKeyboardConDevID;
    private List<TC_CoreModel.Page> mPages;
    public ArrayList<TC_CoreModel.Pages_Buttons> dockList;
    public ArrayList<PanelDTO> panelList;
    /**
     * Column capacity per page, read by getPageCount; defaults to three.
     */
    public int panelType = NormalDevice2Consts.PANEL_N_TYPE.PANEL_3;

    private List<TC_CoreModel.HardButton> mHardBtns;
    private int mLinkBtnId;
    private Logger log;

    public NormalDevice2DTO(){
        log = new Logger(TAG, Logger.Levels.DEBUG);
        dockList = new ArrayList<>();
        panelList = new ArrayList<>();
    }

    /**
     * Greedy packing in list order: panels join the current page until the next one would overflow
     * it. Example with capacity 3 and column counts 2, 2, 1: 0+2 fits, then 2+2=4 > 3 starts page
     * 2 holding 2, then 2+1=3 fits, giving 2 pages. An empty list gives 0.
     */
    public int getPageCount() {
        log.d("getPageCount()");

        int result = 0;
        if (panelList.size() == 0) {
            return result;
        }

        int nPageCount = 1; // 기본으로 한 페이지는 가지고 있다.
        int nCount = 0;

        for (PanelDTO panelDTO : panelList) {
            if (nCount + panelDTO.columnCount > panelType) {
                nPageCount++;
                nCount = panelDTO.columnCount;
            } else {
                nCount = nCount + panelDTO.columnCount;
            }
        }
        result  = nPageCount;
        log.d("getPageCount() return page : " + result);
        return result;
    }


}
