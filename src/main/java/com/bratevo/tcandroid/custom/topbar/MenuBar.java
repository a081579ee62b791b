/*
 * Builds a drop-down strip of image buttons for app actions: weather screen, intercom, photo
 * module, ribbon move and setup. Each click plays a haptic beep, and most handlers then call
 * MenuBarListener.onClose, leaving it to the listener to decide what closing means. init inflates
 * the layout, sizes every button it finds from the screen dimensions and wires the click handlers.
 * It then picks which buttons show from the device model, intercom state, orientation, menu type
 * and kiosk mode. init runs from the constructor and again on every configuration change,
 * rebuilding the views from scratch each time.
 */
package com.bratevo.tcandroid.custom.topbar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.setup.SetupMainActivity;
import com.bratevo.tcandroid.module.setup.SetupMainModule;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

public class MenuBar extends RelativeLayout {

    private static final Logger log = new Logger(MenuBar.class.getSimpleName(), Logger.Levels.DEBUG);
    /**
     * Null until setMenuBarListener is called. Every handler checks it, so a click before then
     * still runs its action but leaves the strip open.
     */
    private MenuBarListener menuBarListener;
    /**
     * Both fields are read from the application singleton when the object is constructed, before
     * init runs, so the singleton and its core must exist before any MenuBar is inflated.
     */
    public TCApp mApp = TCApp.getInstance();
    public TCCore mCore = mApp.getTCCore();
    private TopBarContainer mTopBarContainer;
    private Button idAppleTv;
    private ImageButton id_btn_pop_itemup;
    private ImageButton id_btn_pop_weather;
    private ImageButton id_btn_pop_intercom;
    private ImageButton id_btn_pop_slide;
    private ImageButton id_btn_pop_settings;

    private ImageButton id_btn_pop_ribbon;

    public MenuBar(Context context) {
        this(context, null);
    }

    public MenuBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here, so init runs once at creation whichever
     * form is used.
     */
    public MenuBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }



    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the whole strip so button sizes are recomputed for the new orientation; any
        // exception is caught and ignored.
        try {
            log.print("~~~~ onConfigurationChanged ~~~~ ");
            init();
        } catch (Exception e) {

        }

    }


    public void setTopBarContainer(TopBarContainer container) {
        mTopBarContainer = container;
    }

    /**
     * Called more than once, so removeAllViews must clear the earlier inflation first; otherwise
     * each call would add another copy of menu_bar with duplicate button ids.
     */
    public void init() {
        removeAllViews();
        View root = View.inflate(mApp, R.layout.menu_bar, this);
        // Consuming every touch that reaches the strip itself keeps taps from falling through to
        // views underneath. Buttons still get their clicks because a ViewGroup offers touches to
        // its children before its own listener.
        root.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        final int itemWidth;
        final int itemHeight;
        // Button size scales from a reference design. Landscape uses screen width over
        // REFERENCE_WIDTH and portrait uses height over REFERENCE_HEIGHT, with a base size of
        // 100×58 units, or 90×50 in landscape when isOverRatio2X is true. For example, a landscape
        // width of 1.25 × REFERENCE_WIDTH gives 125 × 72.5, truncated by the int cast to 125×72
        // pixels.
        if (TCApp.isOrientationLandscape()) {
            if (TCApp.isOverRatio2X()) {
                itemWidth = (int) (((double) TCApp.getWidth()) * 90 / TCApp.REFERENCE_WIDTH);
                itemHeight = (int) (((double) TCApp.getWidth()) * 50 / TCApp.REFERENCE_WIDTH);
            } else {
                itemWidth = (int) (((double) TCApp.getWidth()) * 100 / TCApp.REFERENCE_WIDTH);
                itemHeight = (int) (((double) TCApp.getWidth()) * 58 / TCApp.REFERENCE_WIDTH);
            }
        } else {

            itemWidth = (int) (((double) TCApp.getHeight()) * 100 / TCApp.REFERENCE_HEIGHT);
            itemHeight = (int) (((double) TCApp.getHeight()) * 58 / TCApp.REFERENCE_HEIGHT);

        }

        // Each lookup is null-checked so a layout without this button is skipped. Every button
        // found gets the same computed size, applied only when it already has layout params.
        id_btn_pop_itemup = root.findViewById(R.id.id_btn_pop_itemup);
        if (id_btn_pop_itemup != null) {
            ViewGroup.LayoutParams params = id_btn_pop_itemup.getLayoutParams();
            if (params != null) {
                params.width = itemWidth;
                params.height = itemHeight;
                id_btn_pop_itemup.setLayoutParams(params);
            }
            id_btn_pop_itemup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCore.PlayHapticBeep();
                    if (menuBarListener != null) {
                        menuBarListener.onClose();
                    }
                }
            });
        }

        id_btn_pop_weather = root.findViewById(R.id.id_btn_pop_weather);
        if (id_btn_pop_weather != null) {
            ViewGroup.LayoutParams params = id_btn_pop_weather.getLayoutParams();
            if (params != null) {
                params.width = itemWidth;
                params.height = itemHeight;
                id_btn_pop_weather.setLayoutParams(params);
            }
            id_btn_pop_weather.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any open intercom is closed before the weather request is sent to the UI
                    // with a RunType of 0 in its extras.
                    mApp.getModuleManager().closeIntercomModule();
                    mCore.PlayHapticBeep();
                    Bundle extras = new Bundle();
                    extras.putInt("RunType", 0);
                    mCore.send2UI(109, 21, extras);
                    if (menuBarListener != null) {
                        menuBarListener.onClose();
                    }
                }
            });
        }

        id_btn_pop_intercom = root.findViewById(R.id.id_btn_pop_intercom);
        if (id_btn_pop_intercom != null) {
            ViewGroup.LayoutParams params = id_btn_pop_intercom.getLayoutParams();
            if (params != null) {
                params.width = itemWidth;
                params.height = itemHeight;
                id_btn_pop_intercom.setLayoutParams(params);
            }
            id_btn_pop_intercom.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCore.PlayHapticBeep();

                    SystemSettings settings = TCApp.getInstance().getTCCore().mSystemSettings;
                    // At a battery level of 5 or less the intercom is refused: a notice is shown,
                    // the strip stays open, and the intercom module is neither closed nor started.
                    if (settings.getBatteryLevel() <= 5) {
                        showBatteryPopup();
                        return;
                    }
                    // The module is fetched and held before the intercom is closed, so its
                    // visibility can be checked again after the close has had time to take effect.
                    final DefaultFragment fragment = (DefaultFragment) mApp.getModuleManager().getModule(23);
                    log.print("[ModuleManager] fragment.isVisible() : " + fragment.isVisible());
                    mApp.getModuleManager().closeIntercomModule();
                    // The start waits 300 ms on a Handler bound to the click thread's looper. It
                    // runs only if the fragment is no longer visible by then; otherwise the tap
                    // does nothing and the strip stays open.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!fragment.isVisible()) {
                                mCore.RunIntercomModule();
                                if (menuBarListener != null) {
                                    menuBarListener.onClose();
                                }
                            }
                        }
                    }, 300);
                }
            });
        }


        id_btn_pop_slide = root.findViewById(R.id.id_btn_pop_slide);
        if (id_btn_pop_slide != null) {
            ViewGroup.LayoutParams params = id_btn_pop_slide.getLayoutParams();
            if (params != null) {
                params.width = itemWidth;
                params.height = itemHeight;
                id_btn_pop_slide.setLayoutParams(params);
            }
            id_btn_pop_slide.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCore.PlayHapticBeep();
                    // The end of init hides this button on every model, so this handler runs only
                    // if the button is made visible after init.
                    mCore.RunPhotoModule(false);
                    if (menuBarListener != null) {
                        menuBarListener.onClose();
                    }
                }
            });
        }

        id_btn_pop_ribbon = root.findViewById(R.id.id_btn_pop_ribbon);
        if (id_btn_pop_ribbon != null) {
            ViewGroup.LayoutParams params = id_btn_pop_ribbon.getLayoutParams();
            if (params != null) {
                params.width = itemWidth;
                params.height = itemHeight;
                id_btn_pop_ribbon.setLayoutParams(params);
            }
            id_btn_pop_ribbon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mApp.getModuleManager().closeIntercomModule();
                    mCore.PlayHapticBeep();
                    // A failure in setMoveRibbon is printed and swallowed so the strip still
                    // closes.
                    try {
                        TCApp.getInstance().getModuleManager().setMoveRibbon();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (menuBarListener != null) {
                        menuBarListener.onClose();
                    }

                }
            });
        }

        id_btn_pop_settings = root.findViewById(R.id.id_btn_pop_settings);
        if (id_btn_pop_settings != null) {
            ViewGroup.LayoutParams params = id_btn_pop_settings.getLayoutParams();
            if (params != null) {
                params.width = itemWidth;
                params.height = itemHeight;
                id_btn_pop_settings.setLayoutParams(params);
            }
            id_btn_pop_settings.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mApp.getModuleManager().closeIntercomModule();
                    mCore.PlayHapticBeep();
                    // The strip is closed before setup is launched, so the listener runs even if
                    // starting setup throws.
                    if (menuBarListener != null) {
                        menuBarListener.onClose();
                    }
                    showRCSetup();
                }
            });
        }

        // Model ids choose the visible buttons. This id hides intercom whatever its enabled state,
        // while the next three ids share the same logic, showing intercom only when
        // isEnabledIntercom is true. Any other model hides weather, intercom and slide unless it
        // is a URC model, in which case the layout's own visibility is kept.
        if (TCCore.MODEL.mID == 36872) {
            id_btn_pop_weather.setVisibility(VISIBLE);
            id_btn_pop_intercom.setVisibility(GONE);
            id_btn_pop_slide.setVisibility(VISIBLE);
        } else if (TCCore.MODEL.mID == 49672) {
            id_btn_pop_weather.setVisibility(VISIBLE);
            if (mApp.getIntercomManager().isEnabledIntercom()) {
                id_btn_pop_intercom.setVisibility(VISIBLE);
            } else {
                id_btn_pop_intercom.setVisibility(GONE);
            }
            id_btn_pop_slide.setVisibility(VISIBLE);
        } else if (TCCore.MODEL.mID == 36873) {
            id_btn_pop_weather.setVisibility(VISIBLE);
            if (mApp.getIntercomManager().isEnabledIntercom()) {
                id_btn_pop_intercom.setVisibility(VISIBLE);
            } else {
                id_btn_pop_intercom.setVisibility(GONE);
            }
            id_btn_pop_slide.setVisibility(VISIBLE);
        } else if (TCCore.MODEL.mID == 36875) {
            id_btn_pop_weather.setVisibility(VISIBLE);
            if (mApp.getIntercomManager().isEnabledIntercom()) {
                id_btn_pop_intercom.setVisibility(VISIBLE);
            } else {
                id_btn_pop_intercom.setVisibility(GONE);
            }
            id_btn_pop_slide.setVisibility(VISIBLE);
        } else {
            if (!TCCore.MODEL.bIsURCModel) {
                id_btn_pop_weather.setVisibility(GONE);
                id_btn_pop_intercom.setVisibility(GONE);
                id_btn_pop_slide.setVisibility(GONE);
            }
        }
        //슬라이스 버튼 안보이게 하기.
        id_btn_pop_slide.setVisibility(GONE);

        // 가로 모드이고 menu_type 이 1이 아닐 때만 ribbon_btn 이 보여진다.
        if (TCApp.isOrientationLandscape() && mCore.mDBParser.get_menu_type() != 1) {
            id_btn_pop_ribbon.setVisibility(View.VISIBLE);
        } else {
            id_btn_pop_ribbon.setVisibility(View.GONE);
        }

        // iKiosk
        if (KioskHelper.getInstance().isKiosk()) {
            // Kiosk mode is applied last so it overrides the model and orientation rules above for
            // ribbon and intercom.
            id_btn_pop_ribbon.setVisibility(GONE);
            id_btn_pop_intercom.setVisibility(GONE);
        }
    }

    /**
     * Non-URC models with at most one configuration (zero included) and remote access off open
     * SetupMainActivity in a new task; CLEAR_TOP finishes any activities above an existing
     * instance. Other non-URC cases create the in-app setup module and hand it to the UI, and a
     * tap while mCore.mSetupMainModule is non-null does nothing. URC models launch a separate
     * package's setup activity by its explicit component name.
     */
    private void showRCSetup() {
        if (!TCCore.MODEL.bIsURCModel) {

            if (mCore.m_pArrMultiCFG.size() <= 1 && !mCore.mSystemSettings.getUseRemoteAccess()) {
                Intent intent = new Intent(mApp, SetupMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mApp.startActivity(intent);
            } else {
                if (mCore.mSetupMainModule == null) {
                    mCore.mSetupMainModule = new SetupMainModule();
                    mCore.send2UI(110, mCore.mSetupMainModule, null);
                }
            }
        } else {
            log.print("start setup ");
            // If no installed activity matches this component, startActivity throws
            // ActivityNotFoundException into the settings click handler.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName("com.bratevo.tcandroid.rcsetup", "com.bratevo.tcandroid.rcsetup.SetupMainActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mApp.startActivity(intent);
        }
    }

    public void setMenuBarListener(MenuBarListener menuBarListener) {
        this.menuBarListener = menuBarListener;
    }

    /**
     * Kiosk mode keeps the intercom button hidden, as init does; hiding needs no such check.
     * Either change lasts only until the next init recomputes visibility.
     */
    public void showIntercomMenuBtn() {
        if (KioskHelper.getInstance().isKiosk()) {
            return;
        }
        if (id_btn_pop_intercom != null) {
            id_btn_pop_intercom.setVisibility(View.VISIBLE);
        }
    }

    public void hideIntercomMenuBtn() {
        if (id_btn_pop_intercom != null) {
            id_btn_pop_intercom.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a one-button, non-alerting notice with an nTimeout of 5 and hands it to ShowNoti1.
     */
    private void showBatteryPopup() {

        ITCData.Noti1_Info info = new ITCData.Noti1_Info();
        info.strTitle = "Battery Level Low";
        info.strText = "The battery level is too low to open the intercom. The device needs to be charged.";
        info.btn = "OK";
        info.bAlert = false;
        info.nTimeout = 5;
        info.bShowCore = false;
        mCore.ShowNoti1(info);
    }

    /**
     * TopBarContainer implements this by hiding the strip.
     */
    public interface MenuBarListener {
        void onClose();
    }


}
