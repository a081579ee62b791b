/*
 * Describes one panel in a layout: the columns it takes, its kind, and either a page of buttons or
 * a quick-bar button list.
 */
package com.bratevo.tcandroid.module.normal_device2.data;

import com.bratevo.tcandroid.data.TC_CoreModel;

import java.util.ArrayList;

public class PanelDTO {
    public int columnCount; //차지하는 컬럼 수로 일단 표시한다.
    public int panelType;
    public boolean isOdd = true;
    public TC_CoreModel.Page page = null;
    public ArrayList<TC_CoreModel.Pages_Buttons> quick_bar = null;
    public PanelDTO() {

    }

    public PanelDTO(int columnCount, int panelType) {
        this.columnCount = columnCount;
        this.panelType = panelType;
    }

    public void setPage(TC_CoreModel.Page page) {
        this.page = page;
    }

    /**
     * Copies the given buttons into this panel's own list, creating that list on first use and
     * clearing it on later calls, so later changes to the argument do not show here; a null
     * argument fails in addAll.
     */
    public void setQuickBar(ArrayList<TC_CoreModel.Pages_Buttons> bar) {
        if (this.quick_bar == null)
            this.quick_bar = new ArrayList<>();
        else
            this.quick_bar.clear();

        this.quick_bar.addAll(bar);
    }

}
