/*
 * Shows an overlay list of the items that can still be added as a shortcut at one slot position,
 * and writes the chosen item into the current room's shortcut data. onCreateView inflates and
 * sizes the layout, then init() fills arrInfo in a runnable handed to pMain and attaches the
 * adapter in a second runnable once the list is complete. The public saveData() reads the selected
 * entries, updates the room device at this position, saves through pMain and closes the overlay.
 * Every way of closing goes through startAnimationFadeOut, and its flag keeps quit() from being
 * started twice for one shown view.
 */
package com.bratevo.tcandroid.module.shortcuts;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.shortcuts.adapter.ShortcutsAdapter;
import com.bratevo.tcandroid.module.shortcuts.data.CShortcutsInfo;
import com.bratevo.tcandroid.module.shortcuts.json.ShortcutDevice;
import com.bratevo.tcandroid.module.shortcuts.json.ShortcutRoom;
import com.bratevo.tcandroid.utils.BitmapUtil;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;
import java.util.Collections;

public class ShortcutList extends DefaultFragment {

    private View            mRoot;

    private View            id_shortcuts_module_list_border;
    private View            id_shortcuts_module_list_group;

    private ListView        id_shortcuts_module_shortcut_list;
    private ShortcutsAdapter shortcutsAdapter;
    private ImageButton     id_shortcuts_module_shortcut_list_close;

    private TextView        id_shortcuts_module_shortcut_list_name;

    /**
     * Candidate entries given to the adapter in onCreateView; init() clears and refills this same
     * list instance instead of replacing it.
     */
    private ArrayList<CShortcutsInfo> arrInfo = new ArrayList<CShortcutsInfo>();

    /**
     * Slot index compared with ShortcutDevice.position when the selection is saved.
     */
    private int             position;
    /**
     * Set when a fade-out begins, so repeated taps on the background or the close button start
     * only one fade-out and one quit().
     */
    private boolean         bAnimationFadeOut = false;

    private ShortcutsMainModule pMain;

    public ShortcutList() {

    }

    /**
     * init() and saveData() read pMain and position, and only this constructor sets them.
     */
    public ShortcutList(ShortcutsMainModule main, int pos) {
        pMain = main;
        position = pos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRoot = inflater.inflate(R.layout.shortcuts_module_shortcut_list, container, false);

        // Any finger release on the overlay background starts the fade-out. Returning true for
        // every event, including ACTION_DOWN, is what lets the later ACTION_UP reach this
        // listener.
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    startAnimationFadeOut();
                }
                return true;
            }
        });

        // Cleared here as well as in onDestroyView, so a newly built view can always be dismissed
        // even if an earlier fade-out set the flag.
        bAnimationFadeOut = false;

        id_shortcuts_module_list_border = mRoot.findViewById(R.id.id_shortcuts_module_list_border);
        id_shortcuts_module_list_group = mRoot.findViewById(R.id.id_shortcuts_module_list_group);
        id_shortcuts_module_list_group.setBackgroundColor(Color.parseColor("#E61B3051"));

        // Built before the list has any entries; init() puts it on the ListView only after arrInfo
        // has been filled.
        shortcutsAdapter = new ShortcutsAdapter(getContext(), 0, arrInfo, this);

        id_shortcuts_module_shortcut_list = (ListView) mRoot.findViewById(R.id.id_shortcuts_module_shortcut_list);
        id_shortcuts_module_shortcut_list.setDivider(null);

        id_shortcuts_module_shortcut_list_close = (ImageButton) mRoot.findViewById(R.id.id_shortcuts_module_shortcut_list_close);
        id_shortcuts_module_shortcut_list_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCore.PlayHapticBeep();
                startAnimationFadeOut();
            }
        });

        id_shortcuts_module_shortcut_list_name = (TextView) mRoot.findViewById(R.id.id_shortcuts_module_shortcut_list_name);
        id_shortcuts_module_shortcut_list_name.setTypeface(mFontNormal);
        id_shortcuts_module_shortcut_list_name.setText("Add a Shortcut");
        // The empty listener makes the title clickable, so taps on it are consumed there and do
        // not reach the root's dismiss listener.
        id_shortcuts_module_shortcut_list_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        // Must run after the findViewById calls above, because setLayoutSize reads the fields they
        // assign.
        setLayoutSize(mRoot);

        init();

        startAnimationFadeIn();
        return mRoot;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation and screen size can differ after a configuration change, so every size is
        // computed again.
        setLayoutSize(mRoot);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bAnimationFadeOut = false;
    }

    /**
     * Scales sizes from reference units to pixels: in landscape by the screen width over
     * REFERENCE_WIDTH, in portrait by the height over REFERENCE_HEIGHT. For example, with a scale
     * of 1 the border is 304 px wide and the title bar 58 px high. The close button becomes a 58
     * px square.
     */
    private void setLayoutSize(View root) {
        if(id_shortcuts_module_list_border != null) {
            ViewGroup.LayoutParams lp = id_shortcuts_module_list_border.getLayoutParams();
            if (lp != null) {
                if(TCApp.isOrientationLandscape())
                    lp.width = (int)((double)TCApp.getWidth() * 304 / TCApp.REFERENCE_WIDTH);
                else
                    lp.width = (int)((double)TCApp.getHeight() * 304 / TCApp.REFERENCE_HEIGHT);

                // The border always fills the parent's full height; only its width depends on the
                // screen.
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                id_shortcuts_module_list_border.setLayoutParams(lp);
            }
        }

        View title_group = root.findViewById(R.id.id_shortcuts_module_shortcut_list_title_group);
        if(title_group != null) {
            ViewGroup.LayoutParams lp = title_group.getLayoutParams();
            if (lp != null) {
                int height;
                if(TCApp.isOrientationLandscape())
                    height = (int)((double)TCApp.getWidth() * 58 / TCApp.REFERENCE_WIDTH);
                else
                    height = (int)((double)TCApp.getHeight() * 58 / TCApp.REFERENCE_HEIGHT);

                log.print("id_shortcuts_module_shortcut_list_title_group height : " + height);
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = height;
                title_group.setLayoutParams(lp);
            }
        }

        if(id_shortcuts_module_shortcut_list_close != null) {
            ViewGroup.LayoutParams lp = id_shortcuts_module_shortcut_list_close.getLayoutParams();
            if (lp != null) {
                int height;
                if(TCApp.isOrientationLandscape())
                    height = (int)((double)TCApp.getWidth() * 58 / TCApp.REFERENCE_WIDTH);
                else
                    height = (int)((double)TCApp.getHeight() * 58 / TCApp.REFERENCE_HEIGHT);

                log.print("id_main_device_list_close height : " + height);
                lp.width = height;
                lp.height = height;
                id_shortcuts_module_shortcut_list_close.setLayoutParams(lp);
            }
        }

        // The same 58-unit height is computed again for the title text, which uses half of it;
        // with a 58 px bar the text is 29 px.
        int height = 0;
        if(TCApp.isOrientationLandscape())
            height = (int)((double)TCApp.getWidth() * 58 / TCApp.REFERENCE_WIDTH);
        else
            height = (int)((double)TCApp.getHeight() * 58 / TCApp.REFERENCE_HEIGHT);

        // COMPLEX_UNIT_PX sets raw pixels, so the text size follows the computed bar height and is
        // not changed by the user's font scale.
        id_shortcuts_module_shortcut_list_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)((double)height * 0.50));
    }

    @Override
    public void updateView() {
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
    }

    // Collects the built-in modules and menu buttons that are not yet assigned as shortcuts
    private void init() {
        // Cleared before the runnable is handed over, so a re-created view starts from an empty
        // list rather than adding to the old entries.
        arrInfo.clear();
        // The list is built in the runnable passed to pMain.setThreadRunnable, and the adapter is
        // attached in a separate runnable passed to SetUiRunnable only after every entry has been
        // added.
        pMain.setThreadRunnable(new Runnable() {
            @Override
            public void run() {
                // The Intercom entry is offered only for URC models with intercom enabled.
                // Otherwise it is left out even when no shortcut uses its id.
                if(TCCore.MODEL.bIsURCModel && mApp.getIntercomManager().isEnabledIntercom()) {
                    boolean bHas = false;
                    for (CShortcutsInfo info : pMain.shortcutsInfos) {
                        if (info.getItemId() == 50000) {
                            bHas = true;
                            break;
                        }
                    }

                    if(!bHas) {
                        CShortcutsInfo info = new CShortcutsInfo();
                        info.setImageName("");
                        info.setItemId(50000);
                        info.setItemName("Intercom");
                        info.setImgItemIcon(new BitmapDrawable(BitmapUtil.getDecodeFromRes(R.drawable.intercom_1e1128)));
                        info.setArrMacro(null);
                        arrInfo.add(info);
                    }
                }

                // Each fixed entry follows the same pattern: scan pMain.shortcutsInfos for its id
                // and add it only if no existing shortcut uses that id. Fixed entries have an
                // empty image name and a null macro list, and take their icon from a bundled
                // drawable.
                boolean bHas = false;
                for (CShortcutsInfo info : pMain.shortcutsInfos) {
                    if (info.getItemId() == 88888) {
                        bHas = true;
                        break;
                    }
                }

                if(!bHas) {
                    CShortcutsInfo info = new CShortcutsInfo();
                    info.setImageName("");
                    info.setItemId(88888);
                    info.setItemName("Power Menu");
                    info.setImgItemIcon(new BitmapDrawable(BitmapUtil.getDecodeFromRes(R.drawable.power_menu_0b6028)));
                    info.setArrMacro(null);
                    arrInfo.add(info);
                }

                bHas = false;
                for (CShortcutsInfo info : pMain.shortcutsInfos) {
                    if (info.getItemId() == 99999) {
                        bHas = true;
                        break;
                    }
                }

                if(!bHas) {
                    CShortcutsInfo info = new CShortcutsInfo();
                    info.setImageName("");
                    info.setItemId(99999);
                    info.setItemName("Sleep Timer");
                    info.setImgItemIcon(new BitmapDrawable(BitmapUtil.getDecodeFromRes(R.drawable.sleep_timer_284e6c)));
                    info.setArrMacro(null);
                    arrInfo.add(info);
                }

                bHas = false;
                for (CShortcutsInfo info : pMain.shortcutsInfos) {
                    if (info.getItemId() == 50100) {
                        bHas = true;
                        break;
                    }
                }

                if(!bHas) {
                    CShortcutsInfo info = new CShortcutsInfo();
                    info.setImageName("");
                    info.setItemId(50100);
                    info.setItemName("Event Timer");
                    info.setImgItemIcon(new BitmapDrawable(BitmapUtil.getDecodeFromRes(R.drawable.event_timer_561901)));
                    info.setArrMacro(null);
                    arrInfo.add(info);
                }

                bHas = false;
                for (CShortcutsInfo info : pMain.shortcutsInfos) {
                    if (info.getItemId() == 50200) {
                        bHas = true;
                        break;
                    }
                }

                if(!bHas) {
                    CShortcutsInfo info = new CShortcutsInfo();
                    info.setImageName("");
                    info.setItemId(50200);
                    info.setItemName("Alarm Clock Timer");
                    info.setImgItemIcon(new BitmapDrawable(BitmapUtil.getDecodeFromRes(R.drawable.alarm_clock_630e12)));
                    info.setArrMacro(null);
                    arrInfo.add(info);
                }

                bHas = false;
                for (CShortcutsInfo info : pMain.shortcutsInfos) {
                    if (info.getItemId() == 77777) {
                        bHas = true;
                        break;
                    }
                }

                if(!bHas) {
                    CShortcutsInfo info = new CShortcutsInfo();
                    info.setImageName("");
                    info.setItemId(77777);
                    info.setItemName("Room Scenes");
                    info.setImgItemIcon(new BitmapDrawable(BitmapUtil.getDecodeFromRes(R.drawable.scenes_2a6202)));
                    info.setArrMacro(null);
                    arrInfo.add(info);
                }

                // The sort works on a copy, so pMain.pArrMenuBtn keeps its own order. Menu buttons
                // are listed by MenuButtonNameComparator, and all of them come after the fixed
                // entries added above.
                ArrayList<TC_CoreModel.MenuButton> arrBtn = new ArrayList<>();
                arrBtn.addAll(pMain.pArrMenuBtn);
                Collections.sort(arrBtn, new MenuButtonNameComparator());

                for(TC_CoreModel.MenuButton btn : arrBtn) {
                    bHas = false;
                    for (CShortcutsInfo info : pMain.shortcutsInfos) {
                        if (info.getItemId() == btn.id) {
                            bHas = true;
                            break;
                        }
                    }

                    // Menu-button entries carry the button's image name and macro and no icon
                    // drawable, unlike the fixed entries.
                    if(!bHas) {
                        CShortcutsInfo info = new CShortcutsInfo();
                        info.setImageName(btn.image);
                        info.setItemId(btn.id);
                        info.setItemName(btn.name);
                        info.setArrMacro(btn.macro);
                        arrInfo.add(info);
                    }
                }

                pMain.SetUiRunnable(new Runnable() {
                    @Override
                    public void run() {
                        id_shortcuts_module_shortcut_list.setAdapter(shortcutsAdapter);
                    }
                });
            }
        });
    }

    /**
     * Only the first six-device room whose id is m_nRunRoomID is changed. In it, each device at this list's
     * position gets the id of the first selected entry. If no room matches, nothing changes, but
     * saveShortcut() still runs.
     */
    private void saveData(ArrayList<CShortcutsInfo> arrInfo) {
        int roomID = mCore.m_nRunRoomID;
        for(ShortcutRoom shortcutRoom : mCore.mShortcutJson.rooms) {
            if(shortcutRoom.id != roomID || shortcutRoom.devices == null || shortcutRoom.devices.size() != 6) {
                continue;
            }

            // Devices at other positions skip every entry. For the device at this position, only
            // the first selected entry in arrInfo is used.
            for(ShortcutDevice shortcutDevice : shortcutRoom.devices) {
                for(CShortcutsInfo newInfo : arrInfo) {
                    log.print("1 shortcutDevice.position : " + shortcutDevice.position);
                    if(shortcutDevice.position != position)
                        continue;

                    if(!newInfo.isSelected())
                        continue;

                    // The six fixed ids are written directly. Any other id is written only if it
                    // still matches a button in pMain.pArrMenuBtn; otherwise the device keeps its
                    // previous id.
                    if(newInfo.getItemId() == 50000 ||
                       newInfo.getItemId() == 88888 ||
                       newInfo.getItemId() == 99999 ||
                       newInfo.getItemId() == 50100 ||
                       newInfo.getItemId() == 50200 ||
                       newInfo.getItemId() == 77777) {
                        shortcutDevice.id = newInfo.getItemId();
                        break;
                    }

                    for(TC_CoreModel.MenuButton btn : pMain.pArrMenuBtn) {
                        if (newInfo.getItemId() == btn.id) {
                            shortcutDevice.id = btn.id;
                            break;
                        }
                    }

                    // Leaves the entry loop after the first selected entry whether or not a menu
                    // button matched, so later selected entries are never looked at.
                    break;
                }
            }

            break;
        }
        pMain.saveShortcut();
    }

    /**
     * Writes and persists the selection first, then refreshes pMain's view, then closes. If a
     * fade-out has already started, the close does nothing but the save still happens.
     */
    public void saveData() {
        log.print("saveData()");
        saveData(arrInfo);
        pMain.updateView();
        startAnimationFadeOut();
    }

    /**
     * Fades from transparent to opaque over 400 ms. The root is set INVISIBLE when the animation
     * starts and VISIBLE when it ends.
     */
    private void startAnimationFadeIn() {
        AlphaAnimation animation=new AlphaAnimation(0,1);
        animation.setDuration(400);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mRoot.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRoot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                log.print("onAnimationRepeat()");
            }
        });

        mRoot.setAnimation(animation);
        mRoot.startAnimation(animation);
    }

    /**
     * quit() is called from onAnimationEnd, so the fragment leaves only after the 400 ms fade has
     * finished. The flag is checked first, so a second call while the fade is running returns at
     * once.
     */
    private void startAnimationFadeOut() {
        if(bAnimationFadeOut)
            return;

        bAnimationFadeOut = true;

        AlphaAnimation animation=new AlphaAnimation(1,0);
        animation.setDuration(400);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mRoot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRoot.setVisibility(View.INVISIBLE);
                quit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                log.print("onAnimationRepeat()");
            }
        });

        mRoot.setAnimation(animation);
        mRoot.startAnimation(animation);
    }
}
