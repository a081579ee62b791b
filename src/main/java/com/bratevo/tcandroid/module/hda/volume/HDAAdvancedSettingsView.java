/*
 * Drives the volume module's advanced-settings screen: a single RecyclerView and title bar are
 * redrawn by updateSettingInfo according to menuType (which section) and position (which row of
 * the root menu). Each branch picks a title, what the left and right title buttons do, the rows
 * and an HDAAdvancedSettingsAdapter, and then isCanScroll decides whether the list may scroll.
 * Choices are kept through HDACommonUtils preferences: removed zones or inputs as "id|id" strings,
 * their order as "id|id|n" strings, and the selected mute and volume options as indices. Moving
 * between screens always goes through main.onClickForSettings. addLayout must run before
 * updateSettingInfo, since it inflates the views that the update looks up.
 */
package com.bratevo.tcandroid.module.hda.volume;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.NotificationHelper;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;
import com.bratevo.tcandroid.module.hda.common.ItemTouchHelperListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * One instance shows one screen, fixed at construction. The screen is then rebuilt in place by
 * updateSettingInfo, and after a save the confirmation dialog sends navigation back to the parent
 * submenu.
 */
public class HDAAdvancedSettingsView extends HDALayoutBuilder {
    
    /**
     * Integer codes for the screens. MENU_TYPE groups a section with its add and order screens in
     * the same block of ten (ZONE 30, ZONE_ADD 31, ZONE_ORDER 32). MENU_INDEX values are passed as
     * position.
     */
    public static class SETTINGS {
        public static class MENU_TYPE {
            public static final int ROOT = 10;
            public static final int ADVANCED = 20;
            public static final int INPUT = 40;
            public static final int INPUT_ADD = 41;
            public static final int INPUT_ORDER = 42;
            public static final int ZONE = 30;
            public static final int ZONE_ADD = 31;
            public static final int ZONE_ORDER = 32;
            public static final int MUTE = 50;
            public static final int VOLUME = 60;
        }
    
        public static class MENU_ITEM {
            public static final int SETTINGS_MAIN = 1;
        
            public static final int ZONE_LIST = 10;
            public static final int ZONE_LIST_ADD = 11;
            public static final int ZONE_LIST_ORDER = 12;
        
            public static final int INPUT_LIST = 20;
            public static final int INPUT_LIST_ADD = 21;
            public static final int INPUT_LIST_ORDER = 22;
        
            public static final int MUTE_ALL = 30;
        
            public static final int VOLUME_DISPLAY = 40;
        }
        
        /**
         * ADVANCED_ROOT and ADVANCED_CLOSE are negative, so they cannot clash with the row indices
         * 0 to 3. ADVANCED_ZONE through ADVANCED_VOLUME follow the row order of settingsMainList.
         */
        public static class MENU_INDEX {
            public static final int ROOT_SELECT_INPUT = 0;
            public static final int ROOT_MUTE_ALL = 1;
            public static final int ROOT_ADVANCED_SETTINGS = 2;
    
            public static final int ADVANCED_ROOT = -1;
            public static final int ADVANCED_CLOSE = -2;
            public static final int ADVANCED_ZONE = 0;
            public static final int ADVANCED_INPUT = 1;
            public static final int ADVANCED_MUTE = 2;
            public static final int ADVANCED_VOLUME = 3;
    
            public static final int ADVANCED_ZONE_ADD_ZONE = 0;
            public static final int ADVANCED_ZONE_SET_ORDER = 1;
            public static final int ADVANCED_INPUT_ADD_INPUT = 0;
            public static final int ADVANCED_INPUT_SET_ORDER = 1;
            
        }
    }
    
    /**
     * Rows of the advanced root menu. Index 0 is Zone List and index 3 is Volume Display, which
     * matches MENU_INDEX.ADVANCED_ZONE through ADVANCED_VOLUME. These lists are static, so every
     * instance shares them.
     */
    public static ArrayList<String> settingsMainList = new ArrayList<>(Arrays.asList("Zone List",
                                                                                    "Input List",
                                                                                    "\"Mute All\" Setup",
                                                                                    "Volume Display"));
    
    public static ArrayList<String> zoneList = new ArrayList<>(Arrays.asList("Add/Remove Zones",
                                                                              "Set Zone List Order"));
    
    
    public static ArrayList<String> inputList = new ArrayList<>(Arrays.asList("Add/Remove Inputs",
                                                                               "Set Input List Order"));
    
    /**
     * The row picked here is stored as its index under "hda_advanced_mute_index", so reordering
     * these strings changes what a saved value means.
     */
    public static ArrayList<String> muteList = new ArrayList<>(Arrays.asList("Mute all zones in system",
                                                                              "Mute zones displayed in list"));
    
    /**
     * The selected row is stored as its index under "hda_advanced_volume_index", and the volume
     * mixer pages are refreshed after it is saved.
     */
    public static ArrayList<String> volumeList = new ArrayList<>(Arrays.asList("Show numeric percentage",
                                                                                "Do not shown numeric percentage"));
    
    private TextView titleTV = null;
    /**
     * menuType and position together choose the branch in updateSettingInfo. They default to the
     * advanced root list.
     */
    public int menuType = SETTINGS.MENU_TYPE.ADVANCED;
    public int position = SETTINGS.MENU_INDEX.ADVANCED_ROOT;
    /**
     * Number of rows that fit without scrolling. updateSettingInfo resets it to 4 and raises it to
     * 6 for the add and order screens, and isCanScroll compares item counts against it.
     */
    public int rowCount = 4;
    /**
     * Count of zones not marked removed. It is filled only on the ZONE_ORDER screen and read by
     * isCanScroll.
     */
    private int addedZoneCount = 0;
    private int addedInputCount = 0;
    /**
     * Created for the order screens only. Long-press drag is turned off in the callback, so a drag
     * begins only when startDrag is called on this helper.
     */
    public ItemTouchHelper touchHelper = null;
    /**
     * Fresh DTO copies built for the order screens, so saved positions can be written into them
     * without touching main's own lists.
     */
    ArrayList<HDAVolumeZoneDTO> zoneOrderList = null;
    ArrayList<HDAVolumeInputDTO> inputOrderList = null;
    
    private RecyclerView settingMainRecyclerView;
    
    /**
     * Only records which screen to show. Nothing is drawn until addLayout runs.
     */
    public HDAAdvancedSettingsView(int menuType, int position) {
        this.menuType = menuType;
        this.position = position;
    }
    
    /**
     * Calls the base class first, then inflates the settings layout into rootLayout. With a
     * non-null root, inflate attaches the layout and returns rootLayout itself.
     */
    public void addLayout(HDAVolumeModule module, ConstraintLayout rootLayout) {
        super.addLayout(module, rootLayout);
        
        this.rootView = module.getLayoutInflater().inflate(R.layout.hda_advanced_settings_main,
                                                           rootLayout);
        
        // Returning true consumes any touch that no child takes. Such touches stop at this view
        // and do not reach the parent or views behind it.
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                return true;
            }
        });
        
        // Must follow the inflation above, because addComponent looks its views up in rootView.
        addComponent();
    }
    
    /**
     * Runs once per layout. The divider decoration is added here and not in updateSettingInfo, so
     * repeated refreshes do not stack extra dividers.
     */
    private void addComponent() {
        settingMainRecyclerView = this.rootView.findViewById(R.id.ring_settings_main_listview);
        settingMainRecyclerView.addItemDecoration(HDACommonUtils.getVerticalDecoration(
                main.getContext(),
                HDAVolumeModule.settingsListViewDividerHeight
        ));
        
        titleTV = this.rootView.findViewById(R.id.title_name);
        HDACommonUtils.getInstance().setCommonTextView(titleTV,
                                                       main.normalFontSize
        );
        
        updateSettingInfo();
    }
    
    /**
     * The add screens compare the full zone or input list against rowCount. The order screens
     * compare only the entries left after removal. Example: 7 zones on ZONE_ADD with rowCount 6
     * gives true. The ADVANCED screens always return false. The result is valid only after
     * updateSettingInfo has set rowCount and the counts.
     */
    private boolean isCanScroll() {
        if (this.menuType == SETTINGS.MENU_TYPE.ZONE_ADD) {
            if (main.volumeZoneList != null && main.volumeZoneList.size() > rowCount) return true;
        } else if (this.menuType == SETTINGS.MENU_TYPE.ZONE_ORDER) {
            if (this.addedZoneCount > rowCount) return true;
        } else if (this.menuType == SETTINGS.MENU_TYPE.INPUT_ADD) {
            if (main.volumeIputList != null && main.volumeIputList.size() > rowCount) return true;
        } else if (this.menuType == SETTINGS.MENU_TYPE.INPUT_ORDER) {
            if (this.addedInputCount > rowCount) return true;
        }
        return false;
    }
    
    /**
     * Can be called again to redraw. Each branch replaces the adapter and the title-button
     * listeners, and the list layout is rebuilt at the end, so nothing from the previous screen
     * remains.
     */
    public void updateSettingInfo() {
        log.print("[hdadev] hda updateSettingInfo -> menuType : " + menuType + " || " + position);
        
        // Hidden first, so screens that never turn the right button on (the root, zone and input
        // submenus) do not inherit it from a previous screen.
        this.rootView.findViewById(R.id.title_right_button).setVisibility(View.INVISIBLE);
        this.rowCount = 4;
        
        // Inside the ADVANCED section, position picks the submenu: the root list, or one of the
        // four rows of settingsMainList.
        if (this.menuType == SETTINGS.MENU_TYPE.ADVANCED) {
            if (this.position == SETTINGS.MENU_INDEX.ADVANCED_ROOT) {
                titleTV.setText("Advanced Settings");
                // At the root, the back button sends ADVANCED_CLOSE, while every submenu below
                // sends ADVANCED_ROOT to return here.
                this.rootView.findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        main.mCore.PlayHapticBeep();
                        main.onClickForSettings(menuType, SETTINGS.MENU_INDEX.ADVANCED_CLOSE);
                    }
                });
                
                HDAAdvancedSettingsAdapter settingsMainAdapter = new HDAAdvancedSettingsAdapter(main,
                                                                                                this,
                                                                                                settingsMainList);
                settingMainRecyclerView.setAdapter(settingsMainAdapter);
            } else if (this.position == SETTINGS.MENU_INDEX.ADVANCED_ZONE) {
                titleTV.setText("Zone List");
                this.rootView.findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        main.mCore.PlayHapticBeep();
                        main.onClickForSettings(menuType, SETTINGS.MENU_INDEX.ADVANCED_ROOT);
                    }
                });
                
                HDAAdvancedSettingsAdapter settingsMainAdapter = new HDAAdvancedSettingsAdapter(main,
                                                                                                this,
                                                                                                zoneList);
                settingMainRecyclerView.setAdapter(settingsMainAdapter);
            } else if (this.position == SETTINGS.MENU_INDEX.ADVANCED_INPUT) {
                titleTV.setText("Input List");
                this.rootView.findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        main.mCore.PlayHapticBeep();
                        main.onClickForSettings(menuType, SETTINGS.MENU_INDEX.ADVANCED_ROOT);
                    }
                });
                
                HDAAdvancedSettingsAdapter settingsMainAdapter = new HDAAdvancedSettingsAdapter(main,
                                                                                                this,
                                                                                                inputList);
                settingMainRecyclerView.setAdapter(settingsMainAdapter);
            } else if (this.position == SETTINGS.MENU_INDEX.ADVANCED_MUTE) {
                titleTV.setText("\"Mute All\" Setup");
                this.rootView.findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        main.mCore.PlayHapticBeep();
                        main.onClickForSettings(menuType, SETTINGS.MENU_INDEX.ADVANCED_ROOT);
                    }
                });
                
                // The mute screen is a pick-one list. The right button stores the adapter's
                // selected row index and then returns to the root.
                this.rootView.findViewById(R.id.title_right_button).setVisibility(View.VISIBLE);
                this.rootView.findViewById(R.id.title_right_button).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                main.mCore.PlayHapticBeep();
                                HDACommonUtils.putPreference("hda_advanced_mute_index",
                                                             ((HDAAdvancedSettingsAdapter) settingMainRecyclerView.getAdapter()).getSelectedIdx());
                                main.onClickForSettings(menuType, SETTINGS.MENU_INDEX.ADVANCED_ROOT);
                            }
                        });
                
                HDAAdvancedSettingsAdapter settingsMainAdapter = new HDAAdvancedSettingsAdapter(main,
                                                                                                this,
                                                                                                muteList);
                // Preselects the stored choice, so the list opens on the option saved last time.
                settingsMainAdapter.setSelectedIdx(HDACommonUtils.getPerferenceInt("hda_advanced_mute_index"));
                settingMainRecyclerView.setAdapter(settingsMainAdapter);
            } else if (this.position == SETTINGS.MENU_INDEX.ADVANCED_VOLUME) {
                titleTV.setText("Volume Display");
                
                this.rootView.findViewById(R.id.title_right_button).setVisibility(View.VISIBLE);
                this.rootView.findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        main.mCore.PlayHapticBeep();
                        main.onClickForSettings(menuType, SETTINGS.MENU_INDEX.ADVANCED_ROOT);
                    }
                });
                
                this.rootView.findViewById(R.id.title_right_button).setVisibility(View.VISIBLE);
                
                this.rootView.findViewById(R.id.title_right_button).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                main.mCore.PlayHapticBeep();
                                // The selected index is saved first, so updateVolumeMixerPageviews
                                // below reads the new choice when it redraws the mixer pages.
                                HDACommonUtils.putPreference("hda_advanced_volume_index",
                                                             ((HDAAdvancedSettingsAdapter) settingMainRecyclerView.getAdapter()).getSelectedIdx());
                                main.onClickForSettings(menuType, SETTINGS.MENU_INDEX.ADVANCED_ROOT);
                                main.updateVolumeMixerPageviews();
                            }
                        });
                
                HDAAdvancedSettingsAdapter settingsMainAdapter = new HDAAdvancedSettingsAdapter(main,
                                                                                                this,
                                                                                                volumeList);
                settingsMainAdapter.setSelectedIdx(HDACommonUtils.getPerferenceInt("hda_advanced_volume_index"));
                settingMainRecyclerView.setAdapter(settingsMainAdapter);
            }
        } else if (this.menuType == SETTINGS.MENU_TYPE.ZONE_ADD) {
            ////////////////////////////////////////////////////////////////////////////////
            //Settings -> Zone List -> Add/Remove Zones
            ////////////////////////////////////////////////////////////////////////////////
            this.rowCount = 6;
            // The add and remove screens use rowCount 6 (set just above). The back button returns
            // to the Zone List submenu, not to the root.
            titleTV.setText("Add/Remove Zones");
            this.rootView.findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    main.mCore.PlayHapticBeep();
                    main.onClickForSettings(SETTINGS.MENU_TYPE.ADVANCED,
                                            SETTINGS.MENU_INDEX.ADVANCED_ZONE);
                }
            });
            
            this.rootView.findViewById(R.id.title_right_button).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.title_right_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            main.mCore.PlayHapticBeep();
                            
                            // Saving goes through reOrderZones. It can refuse and leave the screen
                            // open when every zone is marked removed.
                            reOrderZones();
                        }
                    });
            
            // Marks each zone in main.volumeZoneList in place, using the stored removal set keyed
            // "hdaid|zoneid". The same objects are then shown, so each row starts in its saved
            // state.
            Set<String> saveRemoveList = HDACommonUtils.getPerferenceSet("hda_advanced_zone_remove");
            boolean existRemoveZone = false;
            for (int i = 0; i < main.volumeZoneList.size(); i++) {
                HDAVolumeZoneDTO item  = main.volumeZoneList.get(i);
                existRemoveZone = saveRemoveList.contains(item.hdaid + "|" + item.zoneid);
                
                main.volumeZoneList.get(i).isRemoved = existRemoveZone;
            }
            // Copying the references into a new list means the sort below rearranges only what is
            // shown, not main.volumeZoneList. Collections.sort uses the DTO's natural ordering.
            ArrayList<HDAVolumeZoneDTO> list = new ArrayList<>();
            list.addAll(main.volumeZoneList);
            Collections.sort(list);
            
            HDAAdvancedSettingsAdapter settingsAdapter = new HDAAdvancedSettingsAdapter(main,
                                                                                                this,
                                                                                                list);
            settingMainRecyclerView.setAdapter(settingsAdapter);
            
        } else if (this.menuType == SETTINGS.MENU_TYPE.ZONE_ORDER) {
            ////////////////////////////////////////////////////////////////////////////////
            //Settings -> Zone List -> Set Zone List Order
            ////////////////////////////////////////////////////////////////////////////////
            this.rowCount = 6;
            titleTV.setText("Zone List Order");
            this.rootView.findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    main.mCore.PlayHapticBeep();
                    main.onClickForSettings(SETTINGS.MENU_TYPE.ADVANCED,
                                            SETTINGS.MENU_INDEX.ADVANCED_ZONE);
                }
            });
            
            this.rootView.findViewById(R.id.title_right_button).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.title_right_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            main.mCore.PlayHapticBeep();
                            
                            // Walks the adapter's rows in their current on-screen order and
                            // numbers the zone rows from 0. Example: rows for zones 1|2 then 1|5
                            // give "1|2|0" and "1|5|1". The position is kept in each string
                            // because a HashSet has no order.
                            ArrayList<Object> list = ((HDAAdvancedSettingsAdapter) settingMainRecyclerView.getAdapter()).getSettingList();
                            Set<String> orderSet = new HashSet<>();
                            int order = 0;
                            for (Object obj : list) {
                                if (obj instanceof HDAVolumeZoneDTO) {
                                    HDAVolumeZoneDTO item = (HDAVolumeZoneDTO) obj;
                                    orderSet.add(item.hdaid + "|" + item.zoneid + "|" + order);
                                    order++;
                                }
                            }
                            
                            HDACommonUtils.putPreference("hda_advanced_zone_order", orderSet);
                            showNotiConfirm();
                        }
                    });
            
            // Only zones not in the removal set are listed. Each one is a new DTO, so the
            // roomindex values overwritten below do not change the entries in main.volumeZoneList.
            Set<String> saveRemoveList = HDACommonUtils.getPerferenceSet("hda_advanced_zone_remove");
            boolean existRemoveZone = false;
            this.addedZoneCount = 0;
            this.zoneOrderList = new ArrayList<>();
            for (int i = 0; i < main.volumeZoneList.size(); i++) {
                HDAVolumeZoneDTO item  = main.volumeZoneList.get(i);
                existRemoveZone = saveRemoveList.contains(item.hdaid + "|" + item.zoneid);
    
                if(!existRemoveZone) {
                    zoneOrderList.add(new HDAVolumeZoneDTO(item.hdaid,
                                                           item.zoneid,
                                                           item.zoneName,
                                                           item.roomindex,
                                                           existRemoveZone));
                    addedZoneCount++;
                }
            }
            
            // For each listed zone, finds the saved entry that starts with "hdaid|zoneid|" and
            // copies its third field into roomindex. The trailing "|" stops zone 1|1 from matching
            // a stored "1|12|3". Zones with no saved entry keep their own roomindex, and a third
            // field that is not a number makes parseInt throw.
            Set<String> orderSet = HDACommonUtils.getPerferenceSet("hda_advanced_zone_order");
            if(orderSet != null && orderSet.size() > 0) {
                for(int i = 0; i < zoneOrderList.size(); i++) {
                    for (String item : orderSet) {
                        if(item.indexOf(zoneOrderList.get(i).hdaid + "|" + zoneOrderList.get(i).zoneid + "|") == 0) {
                            zoneOrderList.get(i).roomindex = Integer.parseInt(item.split("\\|")[2]);
                            break;
                        }
                    }
                }
            }
            
    
            // Sorts with the DTO's natural ordering after the saved positions have been applied,
            // so the list is shown in the order those positions give.
            Collections.sort(zoneOrderList);
    
            HDAAdvancedSettingsAdapter settingsAdapter = new HDAAdvancedSettingsAdapter(main,
                                                                                                this,
                                                                                                zoneOrderList);
            settingMainRecyclerView.setAdapter(settingsAdapter);
            
            // Only the order screens get a touch helper. Drags and swipes reach the adapter
            // through ItemTouchHelperCallback.
            ItemTouchHelper.Callback callback = new
                    ItemTouchHelperCallback(settingsAdapter);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(settingMainRecyclerView);
        } else if (this.menuType == SETTINGS.MENU_TYPE.INPUT_ADD) {
            ////////////////////////////////////////////////////////////////////////////////
            //Settings -> Input List -> Add/Remove Inputs
            ////////////////////////////////////////////////////////////////////////////////
            this.rowCount = 6;
            // This mirrors the zone add screen: rowCount is 6, and the back button returns to the
            // Input List submenu.
            titleTV.setText("Add/Remove Inputs");
            this.rootView.findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    main.mCore.PlayHapticBeep();
                    main.onClickForSettings(SETTINGS.MENU_TYPE.ADVANCED,
                                            SETTINGS.MENU_INDEX.ADVANCED_INPUT);
                }
            });
            
            this.rootView.findViewById(R.id.title_right_button).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.title_right_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            main.mCore.PlayHapticBeep();
                            
                            // reOrderInputs saves the removal flags and rebuilds the stored order,
                            // then shows the confirmation dialog.
                            reOrderInputs();
                        }
                    });
            
            // Sets isRemoved in place on main.volumeIputList's objects from the set keyed
            // "hdaId|inputPort". The sorted copy below holds those same objects.
            Set<String> saveRemoveList = HDACommonUtils.getPerferenceSet("hda_advanced_input_remove");
            boolean existRemoveInput = false;
            for (int i = 0; i < main.volumeIputList.size(); i++) {
                HDAVolumeInputDTO item  = main.volumeIputList.get(i);
                existRemoveInput = saveRemoveList.contains(item.hdaId + "|" + item.inputPort);
                
                main.volumeIputList.get(i).isRemoved = existRemoveInput;
            }
            ArrayList<HDAVolumeInputDTO> list = new ArrayList<>();
            list.addAll(main.volumeIputList);
            Collections.sort(list);
            
            HDAAdvancedSettingsAdapter settingsAdapter = new HDAAdvancedSettingsAdapter(main,
                                                                                        this,
                                                                                        list);
            settingMainRecyclerView.setAdapter(settingsAdapter);
            
        } else if (this.menuType == SETTINGS.MENU_TYPE.INPUT_ORDER) {
            ////////////////////////////////////////////////////////////////////////////////
            //Settings -> Input List -> Set Input List Order
            ////////////////////////////////////////////////////////////////////////////////
            this.rowCount = 6;
            titleTV.setText("Input List Order");
            this.rootView.findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    main.mCore.PlayHapticBeep();
                    main.onClickForSettings(SETTINGS.MENU_TYPE.ADVANCED,
                                            SETTINGS.MENU_INDEX.ADVANCED_INPUT);
                }
            });
            
            this.rootView.findViewById(R.id.title_right_button).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.title_right_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            main.mCore.PlayHapticBeep();
                            
                            // Numbers the input rows from 0 in their on-screen order and saves
                            // them as "hdaId|inputPort|n". Example: ports 3 then 7 on device 1
                            // give "1|3|0" and "1|7|1".
                            ArrayList<Object> list = ((HDAAdvancedSettingsAdapter) settingMainRecyclerView.getAdapter()).getSettingList();
                            Set<String> orderSet = new HashSet<>();
                            int index = 0;
                            for (Object obj : list) {
                                if (obj instanceof HDAVolumeInputDTO) {
                                    HDAVolumeInputDTO item = (HDAVolumeInputDTO) obj;
                                    orderSet.add(item.hdaId + "|" + item.inputPort + "|" + index);
                                    index++;
                                }
                            }
                            
                            HDACommonUtils.putPreference("hda_advanced_input_order", orderSet);
                            showNotiConfirm();
                        }
                    });
    
    
            // Builds fresh copies of the inputs not marked removed, and counts them for
            // isCanScroll.
            Set<String> saveRemoveList = HDACommonUtils.getPerferenceSet("hda_advanced_input_remove");
            boolean existRemoveInput = false;
            this.addedInputCount = 0;
            this.inputOrderList = new ArrayList<>();
            for (int i = 0; i < main.volumeIputList.size(); i++) {
                HDAVolumeInputDTO item = main.volumeIputList.get(i);
                existRemoveInput = saveRemoveList.contains(item.hdaId + "|" + item.inputPort);
        
                if(!existRemoveInput) {
                    inputOrderList.add(new HDAVolumeInputDTO(item.hdaId,
                                                             item.inputName,
                                                             item.inputPort,
                                                             existRemoveInput));
                    addedInputCount++;
                }
            }
    
            // Matches the prefix "hdaId|inputPort|" so port 1 does not pick up a stored port 12.
            // The third field becomes the DTO's index, which stays unchanged for inputs with no
            // saved entry.
            Set<String> orderSet = HDACommonUtils.getPerferenceSet("hda_advanced_input_order");
            if(orderSet != null && orderSet.size() > 0) {
                for(int i = 0; i < inputOrderList.size(); i++) {
                    for (String item : orderSet) {
                        if(item.indexOf(inputOrderList.get(i).hdaId + "|" + inputOrderList.get(i).inputPort + "|") == 0) {
                            inputOrderList.get(i).index = Integer.parseInt(item.split("\\|")[2]);
                            break;
                        }
                    }
                }
            }
    
            Collections.sort(inputOrderList);
    
            HDAAdvancedSettingsAdapter settingsAdapter = new HDAAdvancedSettingsAdapter(main,
                                                                                        this,
                                                                                        inputOrderList);
            settingMainRecyclerView.setAdapter(settingsAdapter);
    
            // Lets the order list be rearranged through the adapter's move and swipe handlers, the
            // same way as the zone order screen.
            ItemTouchHelper.Callback callback = new
                    ItemTouchHelperCallback(settingsAdapter);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(settingMainRecyclerView);
        }
        
        // Runs for every screen after its branch, so the list's margin, padding and layout manager
        // always match the current scroll decision.
        ConstraintLayout.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) settingMainRecyclerView.getLayoutParams();
        if (isCanScroll()) {
            // A list that scrolls gets a right margin, and its scrollbar is drawn outside the
            // padding, with main's scroll size as the right padding.
            params.rightMargin = this.main.listViewWidthPadding;
            settingMainRecyclerView.setLayoutParams(params);
            settingMainRecyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            //현재 설정값은 세로로 배치되도록 지정
            settingMainRecyclerView.setLayoutManager(new LinearLayoutManager(this.main.getContext()));
            settingMainRecyclerView.setPadding(this.main.listViewWidthPadding,
                                               this.main.listViewPadding,
                                               this.main.scrollSize,
                                           this.main.listViewPadding);
        } else {
            params.rightMargin = 0;
            settingMainRecyclerView.setLayoutParams(params);
            settingMainRecyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            
            // A list that does not scroll gets a layout manager that refuses vertical scrolling.
            settingMainRecyclerView.setLayoutManager(new LinearLayoutManager(this.main.getContext()) {
                @Override
                public boolean canScrollVertically() {
                    return false; // main scroll locks.
                }
            });
            
            // Non-scrolling lists use the module's fixed settings padding on all sides instead of
            // main's values.
            settingMainRecyclerView.setPadding(HDAVolumeModule.settingsListViewWPadding,
                                               HDAVolumeModule.settingsListViewHPadding,
                                               HDAVolumeModule.settingsListViewWPadding,
                                               HDAVolumeModule.settingsListViewHPadding);
        }
    }
    
    /**
     * An OK-only notice (btn_no is null), and both handlers do nothing. reOrderZones shows it in
     * place of saving, so the screen stays open for the user to keep a zone.
     */
    private void showNotiOneMore() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Select One Or More Zones");
        bundle.putString("content", "Please select at least one zone to display.");
        bundle.putString("btn_ok", "OK");
        bundle.putString("btn_no", null);
        bundle.putInt("nModuleUsing", 41);
        
        NotificationHelper.OnClickButtonListener btnEvent = new NotificationHelper.OnClickButtonListener() {
            @Override
            public void OnClickYes() {

            }
            
            @Override
            public void OnClickNo() {

            }
        };
        NotificationHelper.getInstance().ShowNoti2Btn(bundle, -1, btnEvent);
    }
    
    /**
     * Shown after every save. Pressing OK returns to the Zone List or Input List submenu,
     * depending on the screen that saved.
     */
    private void showNotiConfirm() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Confirmation");
        bundle.putString("content", "Your changes have been saved.");
        bundle.putString("btn_ok", "OK");
        bundle.putString("btn_no", null);
        bundle.putInt("nModuleUsing", 41);
        
        NotificationHelper.OnClickButtonListener btnEvent = new NotificationHelper.OnClickButtonListener() {
            @Override
            public void OnClickYes() {
                if(menuType == SETTINGS.MENU_TYPE.ZONE_ADD || menuType == SETTINGS.MENU_TYPE.ZONE_ORDER) {
                    main.onClickForSettings(SETTINGS.MENU_TYPE.ADVANCED,
                                            SETTINGS.MENU_INDEX.ADVANCED_ZONE);
                    // Only the zone branches rebuild the volume pages and the pager, because the
                    // set and order of zones decide which pages exist.
                    main.setVolumePageViews();
                    main.setViewPager();
                } else if(menuType == SETTINGS.MENU_TYPE.INPUT_ADD || menuType == SETTINGS.MENU_TYPE.INPUT_ORDER) {
                    main.onClickForSettings(SETTINGS.MENU_TYPE.ADVANCED,
                                            SETTINGS.MENU_INDEX.ADVANCED_INPUT);
                }
            }
            
            @Override
            public void OnClickNo() {
                
            }
        };
        NotificationHelper.getInstance().ShowNoti2Btn(bundle, -1, btnEvent);
    }
    
    /**
     * Saves the Add/Remove Inputs screen. Rows are split into removed and kept keys of the form
     * "hdaId|inputPort", and the removed set is stored. The saved order then loses the removed
     * inputs, is renumbered without gaps, and gains any kept input it lacked. Example: saved
     * 1|3|0, 1|4|1, 1|5|2 with 1|4 removed and 1|6 newly kept becomes 1|3|0, 1|5|1, 1|6|2.
     */
    private void reOrderInputs() {
        ArrayList<Object> list = ((HDAAdvancedSettingsAdapter) settingMainRecyclerView.getAdapter()).getSettingList();
        Set<String> removeSet = new HashSet<>();
        Set<String> orderSet = new HashSet<>();
        for (Object obj : list) {
            if (obj instanceof HDAVolumeInputDTO) {
                HDAVolumeInputDTO item = (HDAVolumeInputDTO) obj;
                if (item.isRemoved) removeSet.add(item.hdaId + "|" + item.inputPort);
                else orderSet.add(item.hdaId + "|" + item.inputPort);
            }
        }
        
        HDACommonUtils.putPreference("hda_advanced_input_remove", removeSet);
        
        boolean existRemoveInput = false;
        TreeMap<Integer, String> orderMap = new TreeMap<>();
        Set<String> savedSet = HDACommonUtils.getPerferenceSet("hda_advanced_input_order");
        // The flag is reset for each saved entry. An entry is dropped when it starts with a
        // removed key plus "|", and the trailing "|" keeps port 1 from matching port 12.
        for (String item : savedSet) {
            existRemoveInput = false;
            for (String inputId : removeSet) {
                if (item.indexOf(inputId + "|") == 0) {
                    existRemoveInput = true;
                    break;
                }
            }
    
            if (existRemoveInput == false) {
                // A TreeMap keyed by the old position returns the entries sorted by that position,
                // ready for renumbering.
                int index = Integer.parseInt(item.split("\\|")[2]);
                orderMap.put(index, item);
                log.print("[hdadev] hda order >> 2 >> " + index + " | " + item);
            }
        }
    
        // Renumbers the surviving entries 0, 1, 2 and so on. Gaps left by removed inputs close,
        // while the relative order stays the same.
        savedSet = new HashSet<>();
        int index = 0;
        for (Integer key : orderMap.keySet()) {
            String[] sArray = orderMap.get(key).split("\\|");
            savedSet.add(sArray[0] + "|" + sArray[1] + "|" + index);
            index++;
        }
    
        // Any kept input that has no entry yet is appended after the renumbered ones. When several
        // are new, their order follows HashSet iteration.
        existRemoveInput = false;
        for (String inputId : orderSet) {
            for (String item : savedSet) {
                existRemoveInput = false;
                if (item.indexOf(inputId + "|") == 0) {
                    existRemoveInput = true;
                    break;
                }
            }
            if (existRemoveInput == false) {
                savedSet.add(inputId + "|" + index);
                index++;
            }
        }
        
        // The order is saved only after the removal set, and the dialog's OK then navigates back.
        HDACommonUtils.putPreference("hda_advanced_input_order", savedSet);
        showNotiConfirm();
    }
    
    /**
     * Does the same for zones as reOrderInputs, keyed "hdaid|zoneid", with one extra guard so that
     * at least one zone stays shown.
     */
    private void reOrderZones() {
        ArrayList<Object> list = ((HDAAdvancedSettingsAdapter) settingMainRecyclerView.getAdapter()).getSettingList();
        Set<String> removeSet = new HashSet<>();
        Set<String> orderSet = new HashSet<>();
        for (Object obj : list) {
            if (obj instanceof HDAVolumeZoneDTO) {
                HDAVolumeZoneDTO item = (HDAVolumeZoneDTO) obj;
                if (item.isRemoved) removeSet.add(item.hdaid + "|" + item.zoneid);
                else orderSet.add(item.hdaid + "|" + item.zoneid);
            }
        }
        
        // When the number of removed keys equals the row count, every zone is marked removed,
        // including the case of an empty list. The method then warns and returns before any
        // preference is written.
        if (list.size() == removeSet.size()) {
            showNotiOneMore();
            return;
        }
        HDACommonUtils.putPreference("hda_advanced_zone_remove", removeSet);
        
        boolean existRemoveZone = false;
        TreeMap<Integer, String> orderMap = new TreeMap<>();
        Set<String> savedSet = HDACommonUtils.getPerferenceSet("hda_advanced_zone_order");
        for (String item : savedSet) {
            existRemoveZone = false;
            for (String zoneId : removeSet) {
                if (item.indexOf(zoneId + "|") == 0) {
                    existRemoveZone = true;
                    break;
                }
            }
            
            if (existRemoveZone == false) {
                // Entries are keyed by their stored position, so iterating the TreeMap below
                // visits them from lowest to highest position.
                orderMap.put(Integer.parseInt(item.split("\\|")[2]), item);
            }
        }
        
        // Renumbers from 0 without gaps. Example: surviving positions 0 and 2 become 0 and 1.
        savedSet = new HashSet<>();
        int index = 0;
        for (Integer key : orderMap.keySet()) {
            String[] sArray = orderMap.get(key).split("\\|");
            savedSet.add(sArray[0] + "|" + sArray[1] + "|" + index);
            index++;
        }
        
        existRemoveZone = false;
        // Zones kept but not yet in the saved order are given the next free positions after the
        // renumbered entries.
        for (String zoneId : orderSet) {
            for (String item : savedSet) {
                existRemoveZone = false;
                if (item.indexOf(zoneId + "|") == 0) {
                    existRemoveZone = true;
                    break;
                }
            }
            if (existRemoveZone == false) {
                savedSet.add(zoneId + "|" + index);
                index++;
            }
        }
        
        // Saved after the removal set. The confirmation dialog then rebuilds the volume pages from
        // both.
        HDACommonUtils.putPreference("hda_advanced_zone_order", savedSet);
        showNotiConfirm();
    }
    
    /**
     * Forwards the gestures handled by ItemTouchHelper to the adapter, which it holds as an
     * ItemTouchHelperListener, so the adapter owns all list changes.
     */
    public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
        
        private ItemTouchHelperListener listener;
        
        public ItemTouchHelperCallback(ItemTouchHelperListener listener) {
            this.listener = listener; // Adapter 객체를 넘겨받습니다.
        }
        
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Up and down moves reorder rows, and start and end swipes go to onSwiped.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN; // 위 아래 드래그를 허용합니다.
            int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END; // 좌 우 스와이프를 허용합니다.
            return makeMovementFlags(dragFlags, swipeFlags);
        }
        
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView,
                              @NonNull RecyclerView.ViewHolder source,
                              @NonNull RecyclerView.ViewHolder target) {
            // Passes the adapter positions of the dragged row and the target row. The listener's
            // return value tells ItemTouchHelper whether the move took place.
            return listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        
        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // Only the adapter position of the swiped row is forwarded. What a swipe does is up to
            // the listener.
            listener.onItemSwipe(viewHolder.getAdapterPosition());
        }
        
        @Override
        public boolean isLongPressDragEnabled() {
            // With long-press dragging off, a drag starts only when startDrag is called on
            // touchHelper.
            return false;
        }
    }
}
