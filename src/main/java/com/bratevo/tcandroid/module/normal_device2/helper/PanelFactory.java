/*
 * Chooses which panel builder handles a panel, based on the numeric panelType in its PanelDTO. It
 * is a lazily created single shared instance. Each lookup returns a new creator, so every panel
 * gets its own builder with its own view state. A null panel or an unknown type is logged and
 * turned into an empty spacer panel, so callers never receive null.
 */
package com.bratevo.tcandroid.module.normal_device2.helper;

import android.util.Log;

import com.bratevo.tcandroid.module.normal_device2.data.PanelDTO;
import com.bratevo.tcandroid.module.normal_device2.panel.ChannelPanelCreator;
import com.bratevo.tcandroid.module.normal_device2.panel.ColoredButtonPanelCreator;
import com.bratevo.tcandroid.module.normal_device2.panel.CustomPanelCreator;
import com.bratevo.tcandroid.module.normal_device2.panel.DockPanelCreator;
import com.bratevo.tcandroid.module.normal_device2.panel.GuidePanelCreator;
import com.bratevo.tcandroid.module.normal_device2.panel.MotionPanelCreator;
import com.bratevo.tcandroid.module.normal_device2.panel.NavigationPanelCreator;
import com.bratevo.tcandroid.module.normal_device2.panel.NumericPanelCreator;
import com.bratevo.tcandroid.module.normal_device2.panel.OtherCommandPanelCreator;
import com.bratevo.tcandroid.module.normal_device2.panel.PanelCreator;
import com.bratevo.tcandroid.module.normal_device2.panel.SpacerPanelCreator;
import com.bratevo.tcandroid.module.normal_device2.panel.TransportPanelCreator;

public class PanelFactory {

    /*************************************************
       common
    */
    private static PanelFactory instance = null;

    /**
     * Lazy singleton, synchronized so that concurrent first calls share one instance. The factory
     * itself holds no state beyond this.
     */
    public static synchronized PanelFactory getInstance() {
        if (PanelFactory.instance == null) {
            PanelFactory.instance = new PanelFactory();
        }
        return PanelFactory.instance;
    }

    private PanelFactory() {
    }

    /*************************************************
      [Factory Pattern] - 패널 타입별 패널 Creator 생성 class
   */
    public PanelCreator getPanelCreator(PanelDTO panelInfo) {
        // Stays null when panelInfo is null or panelType matches no case; the fallback below then
        // replaces it.
        PanelCreator creator = null;

        if(panelInfo != null) {
            // Types 1 to 11 and 99 are known; the gap from 12 to 98 falls to default. Types 5 and
            // 6 both map to ColoredButtonPanelCreator, which tells the two color pairs apart on
            // its own.
            switch(panelInfo.panelType) {
                case 1:         //numeric
                    // A new creator is made on every call rather than reused. Creators such as
                    // ChannelPanelCreator keep per-panel views in fields, and sharing one would
                    // mix panels together.
                    creator = new NumericPanelCreator();
                    break;
                case 2:         //channel
                    creator = new ChannelPanelCreator();
                    break;
                case 3:         //navigation
                    creator = new NavigationPanelCreator();
                    break;
                case 4:         //guide
                    creator = new GuidePanelCreator();
                    break;
                case 5:         //yellow & blue
                case 6:         //red & green
                    creator = new ColoredButtonPanelCreator();     //하나의 파일에서 다 처리함.
                    break;
                case 7:         //transport
                    creator = new TransportPanelCreator();
                    break;
                case 8:         //other command
                    creator = new OtherCommandPanelCreator();
                    break;
                case 9:         //custom
                    creator = new CustomPanelCreator();
                    break;
                case 10:        //motion
                    creator = new MotionPanelCreator();
                    break;
                case 11:        //spacer
                    creator = new SpacerPanelCreator();
                    break;
                case 99:        //dock
                    creator = new DockPanelCreator();
                    break;
                default:
                    break;
            }
        }

        // For example, panelType 12 or a null panelInfo reaches here: the error is logged and a
        // SpacerPanelCreator is returned, so the page keeps an empty slot instead of failing.
        if(creator == null) {
            Log.e("PanelFactory", "creator is null");
            creator = new SpacerPanelCreator();     //spacer 빈패널로 처리
        }
        return creator;
    }
}
