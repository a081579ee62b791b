/*
 * Shows a list of announcement events fetched from the HDA network layer and keeps it current from
 * MQTT messages. The same RecyclerView also serves two other screens: a sort-option picker and a
 * picker for powered-off zones to turn on before an event starts. loadData requests the list and
 * subscribes to the announce topic, and each message is merged into announceList by announceid. A
 * one-second timer counts ticks while messages keep arriving; when the count reaches the timeout
 * it sets isLoadData, hides the waiting indicator and draws the list, and later messages redraw it
 * directly. currentMode picks what initViewOptions builds, and title-bar clicks switch modes.
 * Starting an event may first power on chosen zones, then sends a start command and, for ducking
 * or paging events, passes a Bundle to mCore.send2UI.
 */
package com.bratevo.tcandroid.module.hda.announce;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.NotificationHelper;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;
import com.bratevo.tcandroid.module.hda.common.network.HDANetworkUtils;
import com.bratevo.tcandroid.module.hda.common.network.dto.request.HDACMDReqZoneDTO;
import com.bratevo.tcandroid.module.hda.common.network.dto.response.HDAMICStatusDTO;
import com.bratevo.tcandroid.module.hda.common.network.dto.response.HDAZoneStatusDTO;
import com.bratevo.tcandroid.module.hda.status.amplifier.HDAAmpStatusMQTTDTO;
import com.bratevo.tcandroid.module.hda.status.input.HDAInputStatusMQTTDTO;
import com.bratevo.tcandroid.module.hda.volume.HDAVolumeZoneDTO;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HDAAnnounceModule extends EventFragment implements View.OnClickListener {
    /**
     * Layout sizes are scaled from this reference design size. The underscored pair always holds
     * the landscape values, while updateSizes swaps the other pair in portrait. Both pairs are
     * static, so every instance shares them.
     */
    public static int _REFERENCE_WIDTH = 1024, _REFERENCE_HEIGHT = 600;
    public static int REFERENCE_WIDTH = _REFERENCE_WIDTH, REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
    /**
     * Reserved announceid of the extra "End All Ducking Events" row that setEndAllDucking appends.
     * For the name sort, sortList removes this row and appends it again so it stays last.
     */
    public static final int ANNOUNCE_ID_END_ALL = 99999;
    private ConstraintLayout volumeRoot, hda_announce_back, titlebarRoot;
    private Button btnLeft, btnRight1, btnRight2;
    private TextView tvTitle;
    /**
     * The list scrolls only when it has more rows than this; with this many or fewer, vertical
     * scrolling is turned off in showAnnounceList.
     */
    private final int LIST_ITEM_COUNT = 5; // 최대 5줄
    /**
     * Same scroll threshold for the zone picker in showTurnOnZone.
     */
    private final int ZONE_ITEM_COUNT = 6; // 최대 6줄
    private ConstraintLayout listRecyclerLayout;
    public int scrollSize;
    public float normalTitleSize;
    public float normalFontSize;
    public float normalFontSizeSmall;
    public int listItemHeight;
    public int listIDividerHeight;
    public int listViewPadding;
    public int listViewWidthPadding;
    private RecyclerView listRecyclerView;
    /**
     * Values for currentMode; initViewOptions and onClick branch on them.
     */
    private final int MODE_LIST_ANNOUNCE = 1;
    private final int MODE_SELECT_OPTION = 2;
    private final int MODE_SELECT_ZONE = 3;
    private int currentMode = 1;
    private HDAAnnounceListAdapter listAdapter;
    private ArrayList<HDAAnnounceDTO> announceList;
    /**
     * Event the zone picker and start command act on. sendCMDPowerCtrl, startAnnounceByNext and
     * the notification read its body, so it must be non-null before they run. Nothing in this
     * class assigns it.
     */
    public HDAAnnounceDTO playEventInfo;
    private int nActivePage = 0;
    private View rootView;
    private HDAAnnounceSortAdapter sortAdapter;
    private HDAAnnounceSelectZoneAdapter zoneAdapter;
    private int moduleWidth, moduleHeight;
    public static final String PREF_KEY_SORT_OPTION = "sort_option";
    /**
     * Preference-backed sort choice: 0 orders by announceid, 1 by eventname. sortList reloads it
     * and onClick saves it when leaving the options screen.
     */
    int sortIndex = 0;
    /**
     * Main menu colour; white selects the panel drawable and any other value is used as a solid
     * background.
     */
    int color = Color.WHITE;
    /**
     * nConnectedDeviceID and moduleType are not read by any method here.
     */
    int nConnectedDeviceID = -1;
    private int moduleType = 1;
    private String mTopic;
    /**
     * False until the collection timer fires. While false, MQTT messages only merge into the list
     * and restart the countdown; once true, they redraw the list.
     */
    private boolean isLoadData = false;
    /**
     * Set once any merged event has the ducking type; it controls whether the End All row is
     * added. loadData clears it.
     */
    private boolean isExistDuckingEvent = false;
    /**
     * Single-thread scheduler for the collection countdown. Non-null means a countdown is running,
     * so startTimer only updates its timeout.
     */
    private ScheduledExecutorService m_timer = null;
    /**
     * Volatile because it is read in callbacks that run after onDestroyView sets it.
     */
    private volatile boolean isViewDestroyed = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Timeout in seconds (ticks) for the countdown; -1 until startTimer runs.
     */
    public int m_nTimeout = -1;
    /**
     * Ticks counted since the countdown was last (re)started. It is static, so it is shared by
     * every instance.
     */
    public static int m_iCloseCount = 0;

    public static final int MODULE_TYPE_VOLUME = 1;
    public static final int MODULE_TYPE_VOLUME_MIXER = 2;

    /**
     * Passes ViewType.DEFAULT and true to EventFragment.
     */
    public HDAAnnounceModule() {
        super(ViewType.DEFAULT, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sizes must exist before onCreateView, which uses normalFontSize and listIDividerHeight.
        updateSizes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Cleared so callbacks from this view's load are not dropped after an earlier view was
        // destroyed.
        isViewDestroyed = false;
        // The waiting indicator stays up until the countdown fires or a command response arrives.
        ShowWaiting(10);

        // The request runs before the layout is inflated. Its callback only checks
        // isViewDestroyed, and the list is drawn later by the timer on the UI thread.
        loadData();

        rootView = inflater.inflate(R.layout.hda_announce_module_main, null);

        volumeRoot = (ConstraintLayout) rootView.findViewById(R.id.hda_volume_root_view);
        hda_announce_back = rootView.findViewById(R.id.hda_announce_back);
        titlebarRoot = (ConstraintLayout) rootView.findViewById(R.id.hda_common_bottom_titlebar);
        titlebarRoot.setBackground(null);

        color = TCApp.getCurrentMainMenuColor();
        if (Color.WHITE == color) {
            hda_announce_back.setBackgroundResource(R.drawable.graypanel85);
        } else {
            hda_announce_back.setBackgroundColor(color);
        }

        tvTitle = (TextView) rootView.findViewById(R.id.title_name);
        HDACommonUtils.getInstance().setCommonTextView(tvTitle, normalFontSize);
        btnLeft = (Button) rootView.findViewById(R.id.title_left_button);
        btnRight1 = (Button) rootView.findViewById(R.id.title_right_button1);
        btnRight2 = (Button) rootView.findViewById(R.id.title_right_button2);
        listRecyclerLayout = (ConstraintLayout) rootView.findViewById(R.id.hda_volume_select_input_layout);
        listRecyclerView = (RecyclerView) rootView.findViewById(R.id.hda_volume_select_input_list);

        // Gives every row except the last a divider offset, so there is no gap after the final
        // row. With 3 items, positions 0 and 1 get the offset and position 2 gets an empty rect.
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                int position = parent.getChildAdapterPosition(view); //The adapter position of this child view
                int size = state.getItemCount();
                if (position == size - 1) {
                    outRect.setEmpty();
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        };
        // A transparent shape is used only as a spacer: DividerItemDecoration takes its intrinsic
        // height as the gap between rows.
        ShapeDrawable hdivider = new ShapeDrawable();
        hdivider.setIntrinsicWidth(1);
        hdivider.setIntrinsicHeight(listIDividerHeight); //Divider Height

        hdivider.getPaint().setColor(Color.TRANSPARENT);
        decoration.setDrawable(hdivider);
        listRecyclerView.addItemDecoration(decoration);
        // A new view always opens on the announcement list.
        currentMode = MODE_LIST_ANNOUNCE;

        initViewOptions();

        return rootView;
    }

    /**
     * Returns to the list screen from outside; initViewOptions redraws the list only if data is
     * already loaded.
     */
    public void goMain() {
        currentMode = MODE_LIST_ANNOUNCE;
        initViewOptions();
    }

    /**
     * Swaps the spacer drawable only when exactly one decoration is attached, which is the one
     * added in onCreateView. Otherwise it does nothing.
     */
    private void setDividerHeight(int height) {
        ShapeDrawable hdivider = new ShapeDrawable();
        hdivider.setIntrinsicWidth(1);
        hdivider.setIntrinsicHeight(height); //Divider Height

        hdivider.getPaint().setColor(Color.TRANSPARENT);
        if (null != listRecyclerView && 1 == listRecyclerView.getItemDecorationCount()) {
            DividerItemDecoration decoration = (DividerItemDecoration) listRecyclerView.getItemDecorationAt(0);
            decoration.setDrawable(hdivider);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes sizes for the new orientation first, because initViewOptions and
        // showAnnounceList read them.
        updateSizes();
        initViewOptions();
    }

    /**
     * Applies orientation-specific percentages to the window mask, then sets up the title, buttons
     * and list content for currentMode. Every call re-registers this fragment as the button
     * listener.
     */
    private void initViewOptions() {
        TCApp.getStatusBar().setPageInfo(null);
        float fWidth;
        float fHeight;

        ConstraintSet set = new ConstraintSet();
        // Cloning the current constraints means applyTo changes only the winmask size and bias.
        set.clone(volumeRoot);
        log.print("[dijeon] announ currentMode : " + currentMode);
        if (TCApp.isOrientationLandscape()) {
            ((ConstraintLayout.LayoutParams) listRecyclerLayout.getLayoutParams()).matchConstraintPercentHeight = 0.8702461f;
            fWidth = 0.5644531f;
            fHeight = 0.995f;
            set.constrainPercentWidth(R.id.hda_volume_winmask, fWidth);
            set.constrainPercentHeight(R.id.hda_volume_winmask, fHeight);
            set.setVerticalBias(R.id.hda_volume_winmask, 0.35f);
            ((ConstraintLayout.LayoutParams) titlebarRoot.getLayoutParams()).matchConstraintPercentHeight = 0.12975392f;
        } else {
            ((ConstraintLayout.LayoutParams) listRecyclerLayout.getLayoutParams()).matchConstraintPercentHeight = 0.8702461f;
            fWidth = 0.9633333f;
            fHeight = 0.510274f;
            set.constrainPercentWidth(R.id.hda_volume_winmask, fWidth);
            set.constrainPercentHeight(R.id.hda_volume_winmask, fHeight);
            set.setVerticalBias(R.id.hda_volume_winmask, 0.5f);
            ((ConstraintLayout.LayoutParams) titlebarRoot.getLayoutParams()).matchConstraintPercentHeight = 0.12975392f;
        }
        set.applyTo(volumeRoot);

        titlebarRoot.setBackground(null);

        if (currentMode == MODE_LIST_ANNOUNCE) {

            if (Color.WHITE == color) {
                hda_announce_back.setBackgroundResource(R.drawable.graypanel85);
            } else {
                hda_announce_back.setBackgroundColor(color);
            }
            tvTitle.setText("Announcements List");
            btnLeft.setBackgroundResource(R.drawable.selector_btn_close);
            btnLeft.setOnClickListener(this);
            btnRight1.setVisibility(View.INVISIBLE);
            btnRight2.setBackgroundResource(R.drawable.sysui_control_options_normal);
            btnRight2.setVisibility(View.VISIBLE);
            btnRight2.setOnClickListener(this);
            setDividerHeight(listIDividerHeight);
            // Before the countdown fires the list is not drawn here; the timer draws it instead.
            if (isLoadData) {
                showAnnounceList();
            }
        } else if (currentMode == MODE_SELECT_OPTION) {
            hda_announce_back.setBackgroundColor(Color.parseColor("#0A1416"));
            tvTitle.setText("Announcements Sort Options");
            btnLeft.setBackgroundResource(R.drawable.selector_btn_item_back);
            btnLeft.setOnClickListener(this);
            btnRight1.setVisibility(View.INVISIBLE);
            btnRight2.setVisibility(View.INVISIBLE);
            // The sort picker replaces the list adapter, preselected with the current sortIndex.
            showSortOption();
        } else if (currentMode == MODE_SELECT_ZONE) {
            // In zone mode the adapter was already set by showTurnOnZone. Here only the title bar
            // changes, with OK on the right button triggering sendCMDPowerCtrl.
            hda_announce_back.setBackgroundResource(R.drawable.graypanel);
            tvTitle.setText("Turn on Zone for the Event?");
            btnLeft.setBackgroundResource(R.drawable.selector_btn_item_back);
            btnLeft.setOnClickListener(this);
            btnRight1.setVisibility(View.INVISIBLE);
            btnRight2.setVisibility(View.VISIBLE);
            btnRight2.setBackgroundResource(R.drawable.selector_btn_ok);
            btnRight2.setOnClickListener(this);
            setDividerHeight(listIDividerHeight);
        }
    }

    @Override
    public void updateView() {
        // A refresh restarts the whole load, clearing isLoadData and the ducking flag.
        loadData();
    }

    /**
     * Scales pixel sizes from the reference design; in portrait the reference pair is swapped.
     * Example for landscape 1280x800: listItemHeight = 800*70/600 = 93, listIDividerHeight =
     * 3200/600 = 5, listViewPadding = 14080/1024 = 13, listViewWidthPadding = 12, scrollSize =
     * 7680/1024 = 7, moduleWidth = 1280*911/1024 = 1138. moduleWidth is set only in landscape and
     * moduleHeight only in portrait.
     */
    private void updateSizes() {
        int screenWidth;
        int screenHeight;
        if (TCApp.isOrientationLandscape()) {
            screenWidth = TCApp.getDeviceWidth();
            screenHeight = TCApp.getDeviceHeight();
            REFERENCE_WIDTH = _REFERENCE_WIDTH;
            REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
            int originWidth = 911;
            moduleWidth = (int) ((screenWidth * originWidth) / (float) (REFERENCE_WIDTH));
        } else {
            screenWidth = TCApp.getDeviceWidth();
            screenHeight = TCApp.getDeviceHeight();
            REFERENCE_WIDTH = _REFERENCE_HEIGHT;
            REFERENCE_HEIGHT = _REFERENCE_WIDTH;
            int originHeight = 806;
            moduleHeight = (int) ((screenHeight * originHeight) / (float) (REFERENCE_HEIGHT));
        }
        // Integer division truncates, so each size rounds down.
        listItemHeight = (screenHeight * 70) / REFERENCE_HEIGHT;
        listIDividerHeight = (int) ((screenHeight * 4D) / (double) REFERENCE_HEIGHT);
        listViewPadding = (int) ((screenWidth * 11D) / (double) REFERENCE_WIDTH);
        listViewWidthPadding = (int) ((screenWidth * 10D) / (double) REFERENCE_WIDTH);
        scrollSize = (screenWidth * 6) / REFERENCE_WIDTH;

        // Font sizes come from dimension resources rather than the reference scaling.
        normalFontSize = getResources().getDimension(R.dimen.unified_title_text_size);
        normalFontSizeSmall = getResources().getDimension(R.dimen.hda_text_size_23);
    }

    /**
     * Requests the full list, then on the response starts the countdown and subscribes to the
     * announce topic. The flags are reset first so that messages arriving in between accumulate
     * instead of redrawing.
     */
    private void loadData() {
        isLoadData = false;
        isExistDuckingEvent = false;

        HDANetworkUtils.getInstance().sendHDACommonCMD(ITCData.DataMap.URC_HDA_CMD_REQ_ANNOUNCE_LIST, new HDANetworkUtils.OnResponseListener() {
            @Override
            public void onDone(ITCData.Recv_Bs_Data data) {
                // The response can arrive after the view is gone; then nothing is stored or
                // subscribed.
                if (isViewDestroyed) {
                    return;
                }
                announceList = new ArrayList<>();
                announceList = HDANetworkUtils.getInstance().getAnnounceList(data);
                // Cleared so the first draw after the countdown builds a new adapter through
                // showAnnounceList rather than notifying a stale one.
                listAdapter = null;

                startTimer(3); // 3초 타이머 실행 -> 3초지난후부터는 디폴트 방식으로 보여줌.
                // startTimer also resets this count, so this line has no further effect on the
                // countdown.
                m_iCloseCount = 0;

                mTopic = "tcsystem/global/hda/announce/#";
                // The listener is registered before subscribing, so messages sent right after the
                // subscription reach it.
                HDANetworkUtils.getInstance().setMqttMsgListener(getMqttMsgListener());
                HDANetworkUtils.getInstance().subscribe(mTopic);
            }
        });
    }

    private HDANetworkUtils.OnMQTTMsgListener mqttMsgListener;

    /**
     * Builds the listener and keeps it in a field so onDestroyView can clear it. Only announcement
     * messages are handled; mic, input, zone and amp updates are ignored.
     */
    private HDANetworkUtils.OnMQTTMsgListener getMqttMsgListener() {
        mqttMsgListener = new HDANetworkUtils.OnMQTTMsgListener() {
            @Override
            public void onUpdateMicMsg(HDAMICStatusDTO statusDTO) {

            }

            @Override
            public void onUpdateInputMsg(HDAInputStatusMQTTDTO response) {

            }

            @Override
            public void onUpdateAnnounceMsg(final HDAAnnounceDTO announceDTO) {
                // Each message is moved to the main looper, so the list is changed on the UI
                // thread, as in the timer's draw.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewDestroyed) {
                            return;
                        }
                        try {
                            updateAnnounceList(announceDTO);
                            // While still collecting, each message restarts the countdown with
                            // timeout 2 and count 0. A steady stream of messages therefore keeps
                            // postponing the first draw until they stop.
                            if (isLoadData == false) {
                                startTimer(2); // 이미 실행 중인 타이머의 timeout만 2초로 줄임.
                                m_iCloseCount = 0;
                            } else {
                                // Once loaded, an existing adapter is notified of the merged
                                // change; without one, the list is sorted and drawn from scratch.
                                if (null != listAdapter && null != listRecyclerView) {
                                    listRecyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                listAdapter.notifyDataSetChanged();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    showAnnounceList();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onUpdateZoneMsg(HDAZoneStatusDTO response) {

            }

            @Override
            public void onUpdateAmpMsg(HDAAmpStatusMQTTDTO response) {

            }
        };
        return mqttMsgListener;
    }

    /**
     * Merges one message by announceid: a match is replaced in place and keeps the old entry's
     * sortIndex, and an unknown id is appended. For example, with ids [1, 5], a message for 5
     * replaces index 1, while one for 7 becomes a third entry.
     */
    private void updateAnnounceList(HDAAnnounceDTO announceDTO) {
        if (null == announceList) {
            announceList = new ArrayList<>();
        }

        // The ducking flag only turns on here; loadData is the only place that clears it.
        if (false == isExistDuckingEvent &&
                HDAAnnounceDTO.EVENT_TYPE_DUCKING == announceDTO.body.duckingtype) {
            isExistDuckingEvent = true;
        }

        boolean isExist = false;
        // This local shadows the sortIndex field; it only carries the kept value across the
        // replacement.
        int sortIndex = 0;
        for (int i = 0; i < announceList.size(); i++) {
            if (announceList.get(i).body.announceid == announceDTO.body.announceid) {
                sortIndex = announceList.get(i).sortIndex;
                announceList.set(i, announceDTO);
                announceList.get(i).sortIndex = sortIndex;
                isExist = true;
                break;
            }
        }
        if (false == isExist) {
            announceList.add(announceDTO);
        }

    }

    /**
     * Marks the data loaded with an empty list.
     */
    private void createDummyData() {
        isLoadData = true;
        announceList = new ArrayList<HDAAnnounceDTO>();
    }

    /**
     * Sorts announceList in place by the saved preference: 0 by announceid ascending, 1 by
     * eventname. Any other value leaves the order unchanged.
     */
    private void sortList() {
        sortIndex = HDACommonUtils.getPerferenceInt(PREF_KEY_SORT_OPTION);
        if (sortIndex == 0) {
            Collections.sort(announceList, new Comparator<HDAAnnounceDTO>() {
                @Override
                public int compare(HDAAnnounceDTO o1, HDAAnnounceDTO o2) {
                    // Comparing with < and > gives ascending order without subtraction, so large
                    // ids cannot overflow the result.
                    if (o1.body.announceid < o2.body.announceid) {
                        return -1;
                    } else if (o1.body.announceid > o2.body.announceid) {
                        return +1;
                    } else
                        return 0;
                }
            });
        } else if (sortIndex == 1) {
            Collections.sort(announceList, new Comparator<HDAAnnounceDTO>() {
                @Override
                public int compare(HDAAnnounceDTO o1, HDAAnnounceDTO o2) {
                    // String.compareTo is case-sensitive, so names starting with uppercase letters
                    // sort before those starting with lowercase.
                    return o1.body.eventname.compareTo(o2.body.eventname);
                }
            });
            // Sorting by name would move the End All row among the events, so it is removed and
            // appended again to keep it last.
            if (isExistDuckingEvent) {
                for (HDAAnnounceDTO tempObj : announceList) {
                    if (ANNOUNCE_ID_END_ALL == tempObj.body.announceid) {
                        announceList.remove(announceList.indexOf(tempObj));
                        // Breaking right after the removal keeps the for-each iterator from
                        // advancing over the changed list, which would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
                setEndAllDucking();
            }
        }
    }

    /**
     * Sorts, builds a fresh adapter, then on the UI thread attaches it and sets margins, padding
     * and scrolling from the row count. Returns early if there is no list or the fragment has no
     * activity.
     */
    private void showAnnounceList() {
        if (announceList == null) {
            return;
        }
        sortList();

        listAdapter = new HDAAnnounceListAdapter(this, announceList);

        if (null == getActivity()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listRecyclerView.removeAllViews();
                listRecyclerView.setAdapter(listAdapter);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listRecyclerView.getLayoutParams();
                params.topMargin = listViewPadding;
                params.bottomMargin = listViewPadding;

                // This local, taken from a dimension resource, shadows the scrollSize field.
                int scrollSize = (int) getResources().getDimension(R.dimen.thermostat_list_scroll_size);
                // Example with listViewPadding 13 and scrollSize 6: rightMargin = (13-6)/2 = 3 and
                // right padding = 13-6-3 = 4. Margin, padding and scrollbar then total 13,
                // matching the left padding.
                if (null != announceList && announceList.size() > LIST_ITEM_COUNT) {
                    params.rightMargin = (listViewPadding - scrollSize) / 2;
                    listRecyclerView.setLayoutParams(params);
                    listRecyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
                    listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    listRecyclerView.setPadding(listViewPadding, 0, listViewPadding - scrollSize - params.rightMargin, 0);
                } else {
                    params.rightMargin = 0;
                    listRecyclerView.setLayoutParams(params);
                    listRecyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                    // With five rows or fewer all rows fit, so vertical scrolling is disabled.
                    listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    });
                    listRecyclerView.setPadding(listViewPadding, 0, listViewPadding, 0);
                }
            }
        });
    }

    /**
     * Shows the sort picker. It runs directly, without posting, because initViewOptions calls it
     * on the UI thread.
     */
    private void showSortOption() {
        sortAdapter = new HDAAnnounceSortAdapter(this, sortIndex);
        listRecyclerView.removeAllViews();
        listRecyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        listRecyclerView.setAdapter(sortAdapter);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listRecyclerView.getLayoutParams();
        params.rightMargin = 0;
        listRecyclerView.setLayoutParams(params);
        listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        listRecyclerView.setPadding(listViewPadding, 0, listViewPadding, 0);
        listRecyclerView.invalidate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stopping the timer first keeps it from drawing into a view that is being torn down.
        stopTimer();
        isLoadData = false;
        // Callbacks still queued on mainHandler or from the network check this flag and return.
        isViewDestroyed = true;

        listRecyclerView = null;
        listAdapter = null;
        // An empty list rather than null, so a later merge or sort still has a list to work on.
        announceList = new ArrayList<HDAAnnounceDTO>();

        mqttMsgListener = null;
        HDANetworkUtils.getInstance().setMqttMsgListener(null);
        // Unsubscribes the topic saved by loadData; mTopic stays null if no response ever arrived.
        HDANetworkUtils.getInstance().unsubscribe(mTopic);
    }

    /**
     * Empty override: touch events passed here are ignored.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }

    /**
     * Plays the haptic beep, then routes by button and mode. Left closes from the list, saves the
     * sort choice from the options screen, or leaves the zone picker without sending anything.
     * Right 2 opens the options screen or, in zone mode, sends the power command.
     */
    @Override
    public void onClick(View v) {
        mCore.PlayHapticBeep();
        switch (v.getId()) {
            case R.id.title_left_button:
                if (currentMode == MODE_LIST_ANNOUNCE) {
                    quit();
                } else if (currentMode == MODE_SELECT_OPTION) { // sort option
                    currentMode = MODE_LIST_ANNOUNCE;
                    // Saved before initViewOptions so the redraw's sortList reads the new choice;
                    // the list redraws only if data is loaded.
                    sortIndex = sortAdapter.getSelectedIndex();
                    HDACommonUtils.putPreference(PREF_KEY_SORT_OPTION, sortIndex);
                    initViewOptions();
                } else if (currentMode == MODE_SELECT_ZONE) {
                    currentMode = MODE_LIST_ANNOUNCE;
                    initViewOptions();
                }
                break;
            case R.id.title_right_button2:
                if (currentMode == MODE_LIST_ANNOUNCE) {
                    currentMode = MODE_SELECT_OPTION;
                    initViewOptions();
                } else if (currentMode == MODE_SELECT_ZONE) {
                    sendCMDPowerCtrl(zoneAdapter.getZoneList());
                }
                break;
        }
    }

    /**
     * Powers on the zones checked in the picker, then starts the event. If none are checked, it
     * starts anyway when some affected zones are not in the off list; otherwise it only shows a
     * notice. Example: an event affecting 4 zones with 2 listed off starts, since 4 > 2; one
     * affecting 2 zones with both off gets the notice.
     */
    private void sendCMDPowerCtrl(ArrayList<HDAVolumeZoneDTO> offZoneList) {
        // The waiting indicator is hidden by the start-command response or by the notice branch.
        ShowWaiting();
        final ArrayList<HDAVolumeZoneDTO> selectedZoneList = new ArrayList<>();
        for (HDAVolumeZoneDTO volumeZoneDTO : offZoneList) {
            if (volumeZoneDTO.isSelected) {
                selectedZoneList.add(volumeZoneDTO);
            }
        }
        if (selectedZoneList.size() > 0) {
            log.print("[dijeon] hda announ selectedZoneList > 0");
            HDANetworkUtils.getInstance().sendCMDreqSetZonesPower(selectedZoneList, new HDANetworkUtils.OnResponseListener() {
                @Override
                public void onDone(ITCData.Recv_Bs_Data data) {
                    log.print("[dijeon] hda announ data.nCmd : " + ((null == data) ? "data null" : data.nCmd));
                    startAnnounceByNext();
                }
            });
        } else {
            int affectedZoneCnt = 0;
            int offZontCnt = 0;
            // If reading the affected zones throws, both counts stay 0 and the notice branch runs.
            try {
                affectedZoneCnt = playEventInfo.body.affectedzone.size();
                offZontCnt = offZoneList.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (affectedZoneCnt > offZontCnt) {
                log.print("[dijeon] hda announ affectedZoneCnt > offZontCnt. startAnnounceByNext");
                startAnnounceByNext();
            } else {
                HideWaiting();
                // The notice has a single OK button, and its listener does nothing, so it only
                // informs.
                Bundle bundle = new Bundle();
                bundle.putString("title", playEventInfo.body.eventname);
                bundle.putString("content", "All zone(s) affected by this Ducking Event are Off.");
                bundle.putString("btn_ok", "OK");
                bundle.putString("btn_no", null);
                bundle.putInt("nModuleUsing", 41);

                NotificationHelper.OnClickButtonListener listener = new NotificationHelper.OnClickButtonListener() {
                    @Override
                    public void OnClickYes() {
                    }

                    @Override
                    public void OnClickNo() {
                    }
                };
                NotificationHelper.getInstance().ShowNoti2BtnExtend(bundle, 102, listener);
            }
        }
    }

    /**
     * Sends the start command for playEventInfo and hides waiting on the reply. Only a
     * start-announce response moves on: a ducking event calls selectDuckingMic with type 9, a
     * paging event with type 3, and other types stay on this screen.
     */
    private void startAnnounceByNext() {
        HDANetworkUtils.getInstance().sendCMDStartAnnounce(playEventInfo.body.announceid,
                null,
                new HDANetworkUtils.OnResponseListener() {
                    @Override
                    public void onDone(ITCData.Recv_Bs_Data data) {
                        log.d("[dijeon] hda announ data.nCmd : " + ((null == data) ? "data null" : data.nCmd));
                        log.d("[dijeon] hda " + playEventInfo.toString());
                        HideWaiting();
                        if (null != data && data.nCmd == ITCData.DataMap.URC_HDA_CMD_RSP_START_ANNOUNCE) {
                            if (playEventInfo.body.duckingtype == HDAAnnounceDTO.EVENT_TYPE_DUCKING) {
                                selectDuckingMic(playEventInfo, 9);
                            } else if (playEventInfo.body.duckingtype == HDAAnnounceDTO.EVENT_TYPE_PAGING) {
                                selectDuckingMic(playEventInfo, 3);
                            }
                        }

                    }
                });
    }

    /**
     * Ducking Mic 선택하러 이동.
     */
    public void selectDuckingMic(HDAAnnounceDTO eventInfo, int type) {
        // Packs the event for the next screen. Affected zones become
        // "hdadevid|hdazoneindex|roomname" strings; for example device 2, zone 1 in room Kitchen
        // gives "2|1|Kitchen".
        Bundle bundle = new Bundle();
        bundle.putInt("moduleType", type);
        bundle.putString("hdaDeviceName", eventInfo.body.eventname);
        bundle.putString("inputname", eventInfo.body.inputname);
        ArrayList<String> topicList = new ArrayList<>();
        for (HDAAffectedZoneDTO item : eventInfo.body.affectedzone) {
            topicList.add(item.hdadevid + "|" + item.hdazoneindex + "|" + item.roomname);
        }
        bundle.putStringArrayList("affectedTopicList", topicList);

        log.print("[dijeon] hda kk moduleType : " + type + ", selectDuckingMic : " + eventInfo.toString());
        // Mic topics are added only for types 3 and 4, so the paging call includes them and the
        // ducking call (type 9) does not.
        if (type == 3 || type == 4) {
            bundle.putString("duckingMicTopic", "tcsystem/global/hda/mic/" + eventInfo.body.michdaid + "/" + eventInfo.body.micport + "/");
            log.print("[dijeon] hda kk eventInfo.body.michdaid : " + eventInfo.body.michdaid);

            // A second mic topic is added only when mic2hdaid is not -1.
            if (eventInfo.body.mic2hdaid != -1) {
                bundle.putString("duckingMicTopic2", "tcsystem/global/hda/mic/" + eventInfo.body.mic2hdaid + "/" + eventInfo.body.mic2port + "/");
            }
        }
        bundle.putString("announceID", String.valueOf(eventInfo.body.announceid));

        // This screen closes before the bundle goes to mCore.send2UI.
        quit();
        mCore.send2UI(109, 41, bundle);
    }

    /**
     * Shows a yes/no confirmation, and Yes calls setMuteAll. The room lookup is wrapped in try, so
     * a failure there only logs.
     */
    private void showMuteAllConfrimNoti() {
        String houseName = "ALL ZONES";
        try {
            TC_CoreModel.Room roomObj = mCore.mDBParser.getRoomData(mCore.m_nRunRoomID);
            if (null != roomObj) {
                if (null != roomObj.info.obj.name) {
                    houseName = roomObj.info.obj.name;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("title", "Mute All Zones");
        bundle.putString("content", "Are you sure\nyou want to mute all zones?");
        bundle.putString("btn_ok", "Yes");
        bundle.putString("btn_no", "No");
        bundle.putInt("nModuleUsing", 41);

        NotificationHelper.OnClickButtonListener listener = new NotificationHelper.OnClickButtonListener() {
            @Override
            public void OnClickYes() {
                setMuteAll();
            }

            @Override
            public void OnClickNo() {

            }
        };
        NotificationHelper.getInstance().ShowNoti2Btn(bundle, 102, listener);


    }

    /**
     * Sends a zone command with id "all" and ctrl mute=on. testMap.toString() gives "{mute=on}",
     * which Gson's lenient fromJson accepts with = as the name separator, giving a map from mute
     * to on.
     */
    private void setMuteAll() {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        HDACMDReqZoneDTO commandDTO = new HDACMDReqZoneDTO();
        commandDTO.zone.id = "all";
        Map<String, String> testMap = new LinkedHashMap<String, String>();
        testMap.put("mute", "on");
        Gson ctrlGson = new Gson();
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        commandDTO.zone.ctrl = ctrlGson.fromJson(testMap.toString(), type);
        HDANetworkUtils.getInstance().sendCMD(-1, gson.toJson(commandDTO));
    }


    /**
     * Starts or restarts the collection countdown, which ticks every second starting at once.
     * Example with timeout 3: ticks at about 0, 1 and 2 s see counts 0, 1 and 2, and the tick near
     * 3 s sees 3 and draws. Calling it again resets the count, so the draw comes timeout ticks
     * after the last call.
     */
    private void startTimer(int timeoutSecond) {
        m_iCloseCount = 0;
        this.m_nTimeout = timeoutSecond;

        // If a countdown is already running, only the timeout and count change; no second executor
        // is created.
        if (m_timer == null) {
            // A timeout of zero or less never starts a countdown.
            if (m_nTimeout > 0) {
                m_timer = Executors.newScheduledThreadPool(1);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        log.print("[dijeon] timer m_iCloaseCount: " + m_iCloseCount
                                + ", m_nTimeout : " + m_nTimeout);
                        if (m_nTimeout <= m_iCloseCount) {
                            try {
                                // Marks the data as loaded so later messages redraw the list
                                // directly.
                                isLoadData = true;
                                HideWaiting();
                                // If this throws, for example with no activity attached, the catch
                                // stops the timer without drawing.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The End All row is added here, on the UI thread, where
                                        // the list is changed.
                                        setEndAllDucking();
                                        if (null != listAdapter && null != listRecyclerView) {
                                            listRecyclerView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    listAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        } else {
                                            showAnnounceList();
                                        }
                                    }
                                });
                                // Shutting down from inside its own task lets this run finish and
                                // prevents later runs; the return skips the count increment.
                                stopTimer();
                                return;

                            } catch (Exception e) {
                                log.print("[dijeon] timer " + e.getMessage());
                                e.printStackTrace();
                                stopTimer();
                            }
                        }
                        m_iCloseCount++;
                    }
                };
                // Zero initial delay, so the first tick runs immediately with count 0.
                m_timer.scheduleAtFixedRate(runnable, 0, 1000, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Appends the End All row when a ducking event has been seen. It does not check for an
     * existing row; for the name sort, sortList removes one first.
     */
    private void setEndAllDucking() {
        if (isExistDuckingEvent) {
            HDAAnnounceDTO item1 = new HDAAnnounceDTO(ANNOUNCE_ID_END_ALL, ANNOUNCE_ID_END_ALL, "End All Ducking Events");
            announceList.add(item1);
        }
    }

    /**
     * Shuts down and clears the executor, so the next startTimer creates a new one.
     */
    private void stopTimer() {
        try {
            if (null != m_timer) {
                m_timer.shutdown();
                m_timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the zone picker from the event's affected zones, keeping only those whose powerStatus
     * is "off". With at least one, it switches to zone mode and sets up the list; with none,
     * nothing changes here.
     */
    public void showTurnOnZone(ArrayList<HDAAffectedZoneDTO> affectedZoneDTOArrayList) {
        log.print("[dijeon] ann showTurnOnZone");
        ArrayList<HDAVolumeZoneDTO> offZoneList = new ArrayList<>();
        for (HDAAffectedZoneDTO zoneDTO : affectedZoneDTOArrayList) {
            if (null != zoneDTO.powerStatus && "off".equals(zoneDTO.powerStatus)) {
                HDAVolumeZoneDTO volumeZoneDTO = new HDAVolumeZoneDTO();
                volumeZoneDTO.copyFromAffectdZone(zoneDTO);
                offZoneList.add(volumeZoneDTO);
            }
        }
        if (offZoneList.size() >= 1) {
            currentMode = MODE_SELECT_ZONE;
            zoneAdapter = new HDAAnnounceSelectZoneAdapter(this, offZoneList);
            listRecyclerView.setAdapter(zoneAdapter);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listRecyclerView.getLayoutParams();
            params.topMargin = listViewPadding;
            params.bottomMargin = listViewPadding;
            int scrollSize = (int) getResources().getDimension(R.dimen.thermostat_list_scroll_size);

            // More than six zones makes the list scrollable with the same margin split as the
            // announcement list, but the left padding here is listViewWidthPadding, which is 12
            // for a 1280-pixel width.
            if (offZoneList.size() > ZONE_ITEM_COUNT) {
                params.rightMargin = (listViewPadding - scrollSize) / 2;
                listRecyclerView.setLayoutParams(params);
                listRecyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
                listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                listRecyclerView.setPadding(listViewWidthPadding, 0, listViewPadding - scrollSize - params.rightMargin, 0);
            } else {
                params.rightMargin = 0;
                listRecyclerView.setLayoutParams(params);
                listRecyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                listRecyclerView.setPadding(listViewPadding, 0, listViewPadding, 0);
            }
            // Called last, because in zone mode initViewOptions only updates the title bar and
            // divider and keeps the adapter set above.
            initViewOptions();
        }
    }

    /**
     * No-op overrides of the EventFragment hooks; this screen uses neither.
     */
    @Override
    public void handleWorkThread(int nWhat, Object nValue) {

    }

    @Override
    public void handleUIMessage(Message msg) {
    }

}
