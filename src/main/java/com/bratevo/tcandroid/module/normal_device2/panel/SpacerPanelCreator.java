/*
 * Fills a grid slot with nothing to press: after the base setup it only sets the given background
 * view to the mask25 drawable.
 */
package com.bratevo.tcandroid.module.normal_device2.panel;

import android.view.View;
import android.view.ViewGroup;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.module.normal_device2.data.PanelDTO;

public class SpacerPanelCreator extends PanelCreator {

    @Override
    public void addPanel(NormalDeviceMainModule2 Main, ViewGroup container, View background, PanelDTO panelInfo, int panelType) {
        super.addPanel(Main, container, panelInfo, panelType);

        background.setBackgroundResource(R.drawable.mask25);
    }

    /**
     * Nothing to run, since the spacer adds no buttons.
     */
    @Override
    void runModule() {

    }
}
