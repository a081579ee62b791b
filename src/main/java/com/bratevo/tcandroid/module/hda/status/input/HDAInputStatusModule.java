/*
 * Shows one of three live HDA status lists (inputs, zones or amplifiers) inside a fixed panel,
 * chosen by the integer "moduleType" in the fragment's data. Each view creation or updateView call
 * sends one request through HDANetworkUtils. The reply is turned into flat lists of row objects,
 * and the fragment then subscribes to MQTT topics whose messages patch those rows in place. Rows
 * stay hidden until the message stream has been quiet for roughly half a second, timed by a
 * single-thread scheduler; after that isLoadData is set and each later message redraws the
 * RecyclerView. Orientation changes recompute sizes from a 1024x600 reference and force the list
 * to be rebuilt, and onDestroyView sets a volatile flag that late replies check, then drops the
 * listener and topics.
 */
package com.bratevo.tcandroid.module.hda.status.input;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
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

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.hda.announce.HDAAnnounceDTO;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;
import com.bratevo.tcandroid.module.hda.common.network.HDANetworkUtils;
import com.bratevo.tcandroid.module.hda.common.network.dto.response.HDAMICStatusDTO;
import com.bratevo.tcandroid.module.hda.common.network.dto.response.HDAZoneStatusDTO;
import com.bratevo.tcandroid.module.hda.status.amplifier.HDAAmpInfo;
import com.bratevo.tcandroid.module.hda.status.amplifier.HDAAmpStatusMQTTDTO;
import com.bratevo.tcandroid.module.hda.status.amplifier.HDAAmplifierStatusDTO;
import com.bratevo.tcandroid.module.hda.status.amplifier.HDAAmplifierStatusListAdapter;
import com.bratevo.tcandroid.module.hda.status.amplifier.HDAAmplifierUIDTO;
import com.bratevo.tcandroid.module.hda.status.zone.HDAReqZoneInfoDTO;
import com.bratevo.tcandroid.module.hda.status.zone.HDAZoneStatusDummyDTO;
import com.bratevo.tcandroid.module.hda.status.zone.HDAZoneStatusListAdapter;
import com.bratevo.tcandroid.module.hda.status.zone.HDAZoneUIDTO;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements OnClickListener only for the title bar close button, which initViewOptions wires to
 * this fragment.
 */
public class HDAInputStatusModule extends EventFragment implements View.OnClickListener {
    /**
     * Design size of the landscape layout in reference pixels; updateSizes swaps these two into
     * REFERENCE_WIDTH and REFERENCE_HEIGHT for portrait.
     */
    public static int _REFERENCE_HEIGHT = 600;
    public static int _REFERENCE_WIDTH = 1024;
    /**
     * Static and rewritten on every updateSizes call, so they hold the reference for whichever
     * orientation any instance measured last.
     */
    public static int REFERENCE_WIDTH = _REFERENCE_WIDTH;
    public static int REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

    private View rootView;
    private ConstraintLayout volumeRoot, titlebarRoot, hda_announce_back, listRecyclerLayout;
    private TextView tvTitle;
    private Button btnLeft, btnRight1, btnRight2;

    private int moduleWidth;
    private int moduleHeight;
    /**
     * Row count above which the list gets a scrollbar and can scroll; at or below it, vertical
     * scrolling is switched off.
     */
    private final int LIST_ITEM_COUNT = 5;
    public float normalTitleSize, normalFontSize, normalFontSizeSmall;

    private RecyclerView listRecyclerView;
    public int listIDividerHeight;
    public int listViewPadding;
    public int listItemHeight;

    private int nActivePage = 0;
    /**
     * Values stored under "moduleType"; loadData, initViewOptions and showStatusList branch on
     * them, and any other value matches none of the branches.
     */
    public static final int MODULE_TYPE_INPUT_STATUS = 1;
    public static final int MODULE_TYPE_AMPLIFIER_STATUS = 2;
    public static final int MODULE_TYPE_ZONE_STATUS = 3;

    // timer
    private ScheduledExecutorService m_timer = null;
    /**
     * Counts 100 ms timer ticks since the countdown was last reset; it is static, so every
     * instance of this fragment shares it.
     */
    public static int m_iCloseCount = 0;
    /**
     * Tick count at which the timer stops waiting; it stays -1 until startTimer sets it.
     */
    public int m_nTimeout = -1;

    /**
     * Panel background colour from TCApp; -1 selects the graypanel85 drawable, and any other value
     * is used as a solid colour.
     */
    int color = -1;
    int nConnectedDeviceID = -1;

    /**
     * Defaults to input status until loadData reads the fragment data.
     */
    private int moduleType = 1;
    /**
     * False until the settle timer fires or sample data is built; while it is false,
     * showStatusList returns without touching the list.
     */
    private boolean isLoadData = false;
    /**
     * Set by onConfigurationChanged so the next show*List call builds a fresh adapter and layout
     * instead of only notifying the old one.
     */
    private boolean isChangeOrient = false;
    /**
     * Volatile because the request callbacks read it and may run on another thread after
     * onDestroyView has set it.
     */
    private volatile boolean isViewDestroyed = false;

    /**
     * Parsed replies for each module type; the *UIList fields below hold the flat row lists the
     * adapters draw.
     */
    private ArrayList<HDAInputStatusDTO> inputStatusList;
    private ArrayList<HDAReqZoneInfoDTO> reqZoneInfoList;
    private ArrayList<HDAZoneStatusDummyDTO> zoneStatusList;
    private ArrayList<HDAAmplifierStatusDTO> ampStatusList;
    private ArrayList<HDAInputUIDTO> inputUIList;
    private ArrayList<HDAZoneUIDTO> zoneUIList;
    private ArrayList<HDAAmplifierUIDTO> ampUIList;
    private HDAInputStatusListAdapter inputListAdapter;
    private HDAZoneStatusListAdapter zoneListAdapter;
    private HDAAmplifierStatusListAdapter ampListAdapter;

    /**
     * Topics currently subscribed. Each req*MQTT method unsubscribes these before adding its own,
     * and onDestroyView unsubscribes them.
     */
    private List<String> mTopicList = new ArrayList<>();


    public HDAInputStatusModule() {
        super(ViewType.DEFAULT, true);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Sizes are computed before onCreateView because the divider drawable built there reads
        // listIDividerHeight.
        updateSizes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Cleared so that replies for this new view are processed even after an earlier
        // onDestroyView set the flag.
        isViewDestroyed = false;
        ShowWaiting(10);
        // The request is sent before inflation. Its reply only fills lists and subscribes, and
        // nothing is drawn until showStatusList passes its isLoadData guard.
        loadData();

        rootView = inflater.inflate(R.layout.hda_inputstatus_module_main, null);

        volumeRoot = (ConstraintLayout)rootView.findViewById(R.id.hda_volume_root_view);
        hda_announce_back = (ConstraintLayout)rootView.findViewById(R.id.hda_announce_back);
        titlebarRoot = (ConstraintLayout)rootView.findViewById(R.id.hda_common_bottom_titlebar);
        titlebarRoot.setBackground(null);

        color = TCApp.getCurrentMainMenuColor();
        if (-1 == color) {
            hda_announce_back.setBackgroundResource(R.drawable.graypanel85);
        } else {
            hda_announce_back.setBackgroundColor(color);
        }

        // title bar
        tvTitle = (TextView)rootView.findViewById(R.id.title_name);
        HDACommonUtils.getInstance().setCommonTextView(tvTitle, normalFontSize);
        btnLeft    = (Button)rootView.findViewById(R.id.title_left_button);
        btnRight1 = (Button)rootView.findViewById(R.id.title_right_button1);
        btnRight2 = (Button)rootView.findViewById(R.id.title_right_button2);

        // recycler view
        listRecyclerLayout = (ConstraintLayout)rootView.findViewById(R.id.hda_volume_select_input_layout);
        listRecyclerView = (RecyclerView) rootView.findViewById(R.id.hda_volume_select_input_list);
        // Suppresses the offset under the last row so that gaps appear only between rows; with 3
        // items, only positions 0 and 1 get the divider height below them.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                    outRect.setEmpty();
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        };

        // In VERTICAL mode the decoration uses the drawable's intrinsic height as the offset, so
        // this transparent shape only sets the gap size.
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setIntrinsicWidth(1);
        shapeDrawable.setIntrinsicHeight(listIDividerHeight);    // 아이템 사이의 간격주기.
        shapeDrawable.getPaint().setColor(Color.TRANSPARENT);
        dividerItemDecoration.setDrawable(shapeDrawable);
        listRecyclerView.addItemDecoration(dividerItemDecoration);

        // Applies the constraints for the current orientation; onConfigurationChanged calls it
        // again after rotation.
        initViewOptions();
        return rootView;
    }

    /**
     * Swaps in a new transparent drawable of the given height so that a changed listIDividerHeight
     * takes effect after rotation. It replaces the drawable only when exactly one decoration is
     * attached, and then only the one at index 0, which is the one added in onCreateView.
     */
    private void setDividerHeight(int height) {
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setIntrinsicWidth(1);
        shapeDrawable.setIntrinsicHeight(height);    // 아이템 사이의 간격주기.
        shapeDrawable.getPaint().setColor(Color.TRANSPARENT);
        if (listRecyclerView != null) {
            if (listRecyclerView.getItemDecorationCount() == 1) {
                DividerItemDecoration dividerItemDecoration = (DividerItemDecoration) listRecyclerView.getItemDecorationAt(0);
                dividerItemDecoration.setDrawable(shapeDrawable);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Order matters here: sizes first, then constraints and list layout. The flag makes the
        // next show*List call rebuild the adapter with the new padding.
        isChangeOrient = true;
        updateSizes();
        initViewOptions();
    }

    /**
     * Resizes the panel mask for the current orientation and refreshes the title bar and list. In
     * landscape the mask is 56.4% wide and 99.5% high with vertical bias 0.35. In portrait it is
     * 96.3% wide and 51.0% high, centred at bias 0.5.
     */
    private void initViewOptions() {
        TCApp.getStatusBar().setPageInfo(null);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(volumeRoot);

        log.print("[dev] status moduleType : "+moduleType);

        float percentWidth, percentHeight;
        if (TCApp.isOrientationLandscape()) {
            percentWidth = 0.5644531f;
            percentHeight = 0.9950000f;
        } else {
            percentWidth = 0.9633333f;
            percentHeight = 0.5102740f;
        }

        ConstraintLayout.LayoutParams params_listroot = (ConstraintLayout.LayoutParams) listRecyclerLayout.getLayoutParams();
        // The list area takes 0.8702461 and the title bar 0.12975392 of the panel height; together
        // they make about 1.0.
        params_listroot.matchConstraintPercentHeight = 0.8702461f;

        constraintSet.constrainPercentWidth(R.id.hda_volume_winmask, percentWidth);
        constraintSet.constrainPercentHeight(R.id.hda_volume_winmask, percentHeight);
        if (TCApp.isOrientationLandscape()) {
            constraintSet.setVerticalBias(R.id.hda_volume_winmask, 0.35f);
        } else {
            constraintSet.setVerticalBias(R.id.hda_volume_winmask, 0.5f);
        }

        ConstraintLayout.LayoutParams params_root_model = (ConstraintLayout.LayoutParams) titlebarRoot.getLayoutParams();
        params_root_model.matchConstraintPercentHeight = 0.12975392f;

        constraintSet.applyTo(volumeRoot);

        if (-1 == color) {
            hda_announce_back.setBackgroundResource(R.drawable.graypanel85);
        } else {
            hda_announce_back.setBackgroundColor(color);
        }

        // Top TitleBar
        btnLeft.setBackgroundResource(R.drawable.selector_btn_close);
        btnLeft.setOnClickListener(this);

        btnRight1.setVisibility(View.INVISIBLE);
        btnRight2.setVisibility(View.INVISIBLE);

        // Keeps the row gap in step with the listIDividerHeight that updateSizes has just
        // recomputed.
        setDividerHeight(listIDividerHeight);

        if (moduleType == MODULE_TYPE_INPUT_STATUS) {
            tvTitle.setText("Input Status");
        } else if (moduleType == MODULE_TYPE_ZONE_STATUS){
            tvTitle.setText("Zone Status");
        } else if (moduleType == MODULE_TYPE_AMPLIFIER_STATUS){
            tvTitle.setText("Amplifier Status");
        }

        // runOnUiThread runs this at once when already on the UI thread. On first creation
        // isLoadData is still false, so showStatusList returns without drawing.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showStatusList();
            }
        });
    }

    /**
     * The guard keeps the list empty and the waiting indicator up until data is marked loaded;
     * after that, every call hides the indicator and dispatches on moduleType.
     */
    private void showStatusList() {
        if (isLoadData == false)
            return;

        HideWaiting();
        if (moduleType == MODULE_TYPE_INPUT_STATUS) {
            showInputStatusList();
        } else if (moduleType == MODULE_TYPE_ZONE_STATUS) {
            showZoneStatusList();
        } else if (moduleType == MODULE_TYPE_AMPLIFIER_STATUS) {
            showAmpStatusList();
        }
    }


    @Override
    public void handleUIMessage(Message msg) {
    }

    @Override
    public void handleWorkThread(int nCommand, Object obj) {
    }

    /**
     * Requests the data again for the current moduleType. loadData's request methods null the
     * adapter, so the next draw builds a new one.
     */
    @Override
    public void updateView() {
        loadData();
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {

    }

    /**
     * Scales the device size against the reference layout, with the axes swapped in portrait, and
     * truncates each result toward zero. For example, landscape at 1280x800 gives listItemHeight
     * 800*70/600 = 93, listIDividerHeight 5, listViewPadding 1280*11/1024 = 13 and moduleWidth
     * 1138.
     */
    private void updateSizes() {
        int deviceWidth;
        int deviceHeight;
        if (TCApp.isOrientationLandscape()) {
            deviceWidth = TCApp.getDeviceWidth();
            deviceHeight = TCApp.getDeviceHeight();

            REFERENCE_WIDTH = _REFERENCE_WIDTH;
            REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

            // moduleWidth is set only in landscape and moduleHeight only in portrait; the other
            // field keeps its earlier value.
            moduleWidth = (int) (deviceWidth*911.0f/REFERENCE_WIDTH);
        } else {
            deviceWidth = TCApp.getDeviceWidth();
            deviceHeight = TCApp.getDeviceHeight();

            REFERENCE_WIDTH = _REFERENCE_HEIGHT;
            REFERENCE_HEIGHT = _REFERENCE_WIDTH;

            moduleHeight = (int) (deviceHeight*806.0f/REFERENCE_HEIGHT);
        }

        listItemHeight = (int) (deviceHeight*70/REFERENCE_HEIGHT);
        listIDividerHeight = (int) (deviceHeight*4/(double)REFERENCE_HEIGHT);
        listViewPadding = (int) (deviceWidth*11/(double)REFERENCE_WIDTH);

        // Read from resources, so this method needs the fragment to be attached, which holds from
        // onCreate on.
        normalFontSize = getResources().getDimension(R.dimen.unified_title_text_size);
        normalFontSizeSmall = getResources().getDimension(R.dimen.hda_text_size_23);

    }

    /**
     * Reads moduleType from mData, defaulting to input status, and starts the matching request.
     * Other values send no request and leave isLoadData false.
     */
    private void loadData() {
        moduleType = (int)this.mData.getInt("moduleType", MODULE_TYPE_INPUT_STATUS);

        if (moduleType == MODULE_TYPE_INPUT_STATUS) {
            reqInputList();
        } else if (moduleType == MODULE_TYPE_ZONE_STATUS){
            reqZoneList();
        } else if (moduleType == MODULE_TYPE_AMPLIFIER_STATUS){
            reqAmpList();
        }
    }

    /**
     * Fills inputStatusList with two sample entries, the second a microphone, and sets isLoadData
     * so that showStatusList would not wait for the timer.
     */
    private void createInputDummyData() {
        isLoadData = true;
        inputStatusList = new ArrayList<>();
        HDAInputStatusDTO statusDTO = new HDAInputStatusDTO("Lounge Dish STB", "EF:FE:01:C2:BE:FF", "HDA-8100", "Input 6", "Unbalanced Analog RCA", 1);
        statusDTO.inputAudio = 0;
        statusDTO.detectingAudio = true;
        inputStatusList.add(statusDTO);
        HDAInputStatusDTO statusDTO2 = new HDAInputStatusDTO("Bar Microphone", "EF:FE:01:C2:BE:FF", "HDA-1600 70V", "Balanced Input Left", "Microphone", 0);
        statusDTO2.isMic = true;
        inputStatusList.add(statusDTO2);
    }

    /**
     * Resets the input state so that the next draw builds a new adapter, then asks the HDA for
     * detailed input info. The reply is parsed and turned into rows before the input topics are
     * subscribed, so updates find rows to patch.
     */
    private void reqInputList() {
        inputStatusList = new ArrayList<>();
        inputUIList = new ArrayList<>();
        inputListAdapter = null;

        HDANetworkUtils.getInstance().sendHDACommonCMD(ITCData.DataMap.URC_HDA_CMD_REQ_DETAIL_INPUT_INFO, new HDANetworkUtils.OnResponseListener() {
            @Override
            public void onDone(ITCData.Recv_Bs_Data recvBsData) {
                // Stops a reply that arrives after onDestroyView from rebuilding lists or
                // subscribing again.
                if (isViewDestroyed)
                    return;
                inputStatusList = HDANetworkUtils.getInstance().getInputInfoList(recvBsData);
                generateInputUIDTO();
                reqInputListMQTT();
            }
        });
    }

    /**
     * Skips the network call for a null or empty topic list.
     */
    private void unsubscribe(List<String> list) {
        if (list != null && !list.isEmpty()) {
            HDANetworkUtils.getInstance().unsubscribe(list);
        }
    }

    /**
     * The MQTT multi-level wildcard # covers every input subtopic with one subscription. Earlier
     * topics are dropped first so that a reload does not leave them subscribed.
     */
    private void reqInputListMQTT() {
        unsubscribe(mTopicList);
        mTopicList.clear();

        mTopicList.add("tcsystem/global/hda/input/#");
        HDANetworkUtils.getInstance().setMqttMsgListener(zoneMqttMsgListener);
        HDANetworkUtils.getInstance().subscribe(mTopicList);
    }

    /**
     * Same steps as reqInputListMQTT for amplifier status topics. Both install the same listener,
     * and the callback method invoked decides which rows are patched.
     */
    private void reqAmpListMQTT() {
        unsubscribe(mTopicList);
        mTopicList.clear();

        mTopicList.add("tcsystem/global/hda/ampstatus/#");
        HDANetworkUtils.getInstance().setMqttMsgListener(zoneMqttMsgListener);
        HDANetworkUtils.getInstance().subscribe(mTopicList);
    }

    /**
     * Zone rows are not filled from this reply. reqZoneListMQTT creates empty rows for each zone,
     * and their text arrives only with MQTT messages.
     */
    private void reqZoneList() {
        reqZoneInfoList = new ArrayList<>();
        zoneUIList = new ArrayList<>();
        zoneListAdapter = null;

        HDANetworkUtils.getInstance().sendHDACommonCMD(ITCData.DataMap.URC_HDA_CMD_REQ_ZONE_ROOM_INFO, new HDANetworkUtils.OnResponseListener() {
            @Override
            public void onDone(ITCData.Recv_Bs_Data recvBsData) {
                if (isViewDestroyed)
                    return;
                reqZoneInfoList = HDANetworkUtils.getInstance().getZoneInfoList(recvBsData);
                reqZoneListMQTT();
            }
        });
    }

    /**
     * Builds three rows per zone (title, input, bass) and one exact topic per zone; two zones, for
     * example, give six rows and two topics. Each title starts as "on", so all three rows exist
     * before the first message, and isUpdateZoneInfo later removes or restores the lower two when
     * power changes.
     */
    private void reqZoneListMQTT() {
        unsubscribe(mTopicList);
        mTopicList.clear();

        zoneUIList = new ArrayList<>();
        for (HDAReqZoneInfoDTO reqInfo : reqZoneInfoList) {
            HDAZoneUIDTO zoneUI1 = new HDAZoneUIDTO(HDAZoneUIDTO.UI_TYPE_TITLE);
            zoneUI1.hdaid = String.valueOf(reqInfo.hdaId);
            zoneUI1.zoneindex = String.valueOf(reqInfo.zoneIndex);
            zoneUI1.text2 = "on";
            zoneUIList.add(zoneUI1);

            HDAZoneUIDTO zoneUI2 = new HDAZoneUIDTO(HDAZoneUIDTO.UI_TYPE_INPUT);
            zoneUI2.hdaid = String.valueOf(reqInfo.hdaId);
            zoneUI2.zoneindex = String.valueOf(reqInfo.zoneIndex);
            zoneUIList.add(zoneUI2);

            HDAZoneUIDTO zoneUI3 = new HDAZoneUIDTO(HDAZoneUIDTO.UI_TYPE_BASS);
            zoneUI3.hdaid = String.valueOf(reqInfo.hdaId);
            zoneUI3.zoneindex = String.valueOf(reqInfo.zoneIndex);
            zoneUIList.add(zoneUI3);

            // The topic has the form tcsystem/global/hda/zone/<hdaId>/<zoneIndex>/, so a message
            // tree of the same form has the zone index at the split position that getZoneIndex
            // reads.
            mTopicList.add("tcsystem/global/hda/zone/" + reqInfo.hdaId + "/" + reqInfo.zoneIndex + "/");

        }

        HDANetworkUtils.getInstance().setMqttMsgListener(zoneMqttMsgListener);
        HDANetworkUtils.getInstance().subscribe(mTopicList);
    }

    /**
     * Unlike zone rows, amplifier rows are built directly from this reply, so MQTT messages only
     * change their normal flags.
     */
    private void reqAmpList() {
        ampStatusList = new ArrayList<>();
        ampUIList = new ArrayList<>();
        ampListAdapter = null;

        HDANetworkUtils.getInstance().sendHDACommonCMD(ITCData.DataMap.URC_HDA_CMD_REQ_AMP_STATUS_LIST, new HDANetworkUtils.OnResponseListener() {
            @Override
            public void onDone(ITCData.Recv_Bs_Data recvBsData) {
                if (isViewDestroyed)
                    return;
                log.print("[dev] hda reqAmpList data : "+recvBsData);
                ampStatusList = HDANetworkUtils.getInstance().getAmpInfoList(recvBsData);

                generateAmpUIDTO();
                reqAmpListMQTT();
            }
        });
    }

    /**
     * Builds three sample zones into zoneStatusList, the last one powered off with no details, and
     * sets isLoadData.
     */
    private void createZoneDummyData() {
        isLoadData = true;

        zoneStatusList = new ArrayList<>();
        HDAZoneStatusDummyDTO statusDTO = new HDAZoneStatusDummyDTO("Bar Area", true);
        statusDTO.input = "Comcast STB #1";
        statusDTO.treble = "4";
        statusDTO.volume = "68";
        statusDTO.toneShaping = "Music";
        statusDTO.bass = "1";
        statusDTO.balance = "2";
        statusDTO.lipSync = "200";
        statusDTO.duckingInput = "None";

        zoneStatusList.add(statusDTO);

        HDAZoneStatusDummyDTO statusDTO2 = new HDAZoneStatusDummyDTO("Dining Area", true);
        statusDTO2.input = "Music Stream +";
        statusDTO2.treble = "4";
        statusDTO2.volume = "24";
        statusDTO2.toneShaping = "Music";
        statusDTO2.bass = "1";
        statusDTO2.balance = "2";
        statusDTO2.lipSync = "200";
        statusDTO2.duckingInput = "None";

        zoneStatusList.add(statusDTO2);

        HDAZoneStatusDummyDTO statusDTO3 = new HDAZoneStatusDummyDTO("Valet Station", false);

        zoneStatusList.add(statusDTO3);
    }

    /**
     * Builds two sample amplifiers, with two and four channel entries, and sets isLoadData.
     */
    private void createAmplifierDummyData() {
        isLoadData = true;

        ampStatusList = new ArrayList<>();
        HDAAmplifierStatusDTO ampStatusDTO = new HDAAmplifierStatusDTO("HDA-1600 70V", "F1:EF:CE:02:1F:FE");
        HDAAmpInfo info = new HDAAmpInfo("L/1 Channel", true, true);
        HDAAmpInfo info2 = new HDAAmpInfo("R/2 Channel", false, true);

        ampStatusDTO.ampList.add(info);
        ampStatusDTO.ampList.add(info2);
        ampStatusList.add(ampStatusDTO);

        HDAAmplifierStatusDTO ampStatusDTO2 = new HDAAmplifierStatusDTO("HDA-8100", "F1:EF:CE:02:1F:FE");
        HDAAmpInfo info3 = new HDAAmpInfo("Zone 1 Left", true, false);
        HDAAmpInfo info4 = new HDAAmpInfo("Zone 1 Right", false, true);
        HDAAmpInfo info5 = new HDAAmpInfo("Zone 2 Left", true, true);
        HDAAmpInfo info6 = new HDAAmpInfo("Zone 2 Right", false, false);

        ampStatusDTO2.ampList.add(info3);
        ampStatusDTO2.ampList.add(info4);
        ampStatusDTO2.ampList.add(info5);
        ampStatusDTO2.ampList.add(info6);

        ampStatusList.add(ampStatusDTO2);
    }

    /**
     * One listener serves all three module types, because each subscription installs this same
     * object. Each callback updates the matching UI list first, then either arms the settle timer,
     * if nothing has been shown yet, or re-renders on the UI thread. The zone callback does all of
     * this on the UI thread.
     */
    HDANetworkUtils.OnMQTTMsgListener zoneMqttMsgListener = new HDANetworkUtils.OnMQTTMsgListener() {
        // Zone messages can insert or remove rows, so the row update runs in the same UI-thread
        // runnable as the redraw; the DTO is copied into a final local so the runnable can capture
        // it.
        @Override
        public void onUpdateZoneMsg(HDAZoneStatusDTO zoneStatusDTO) {
            final HDAZoneStatusDTO statusDTO = zoneStatusDTO;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isUpdateZoneInfo(statusDTO);
                    if (isLoadData == false) {
                        // Before the first display, each message restarts the countdown because
                        // startTimer resets the tick count, so the list appears only after the
                        // messages pause.
                        startTimer(5);
                        m_iCloseCount = 0;
                    } else {
                        showStatusList();
                    }
                }
            });
        }

        // Announce and microphone messages are ignored on this screen.
        @Override
        public void onUpdateAnnounceMsg(HDAAnnounceDTO announceDTO) {
        }

        @Override
        public void onUpdateInputMsg(HDAInputStatusMQTTDTO inputStatusMQTTDTO) {
            isUpdateInputInfo(inputStatusMQTTDTO);
            if (isLoadData == false) {
                startTimer(5);
                m_iCloseCount = 0;
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showStatusList();
                    }
                });
            }
        }

        @Override
        public void onUpdateMicMsg(HDAMICStatusDTO micStatusDTO) {

        }

        @Override
        public void onUpdateAmpMsg(HDAAmpStatusMQTTDTO ampStatusMQTTDTO) {
            isUpdateAmpInfo(ampStatusMQTTDTO);
            if (isLoadData == false) {
                startTimer(5);
                m_iCloseCount = 0;
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showStatusList();
                    }
                });
            }
        }
    };

    /**
     * Returns the sixth '/'-separated segment. For example, "tcsystem/global/hda/zone/3/2/" splits
     * into tcsystem, global, hda, zone, 3 and 2, which gives "2". A null or shorter tree throws,
     * the exception is caught, and the empty string is returned.
     */
    private String getZoneIndex(String tree) {
        String index = "";
        try {
            String[] str = tree.split("/");
            index = str[5];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Copies one zone message into the rows of the matching zone and adds or removes that zone's
     * detail rows when its power changes. It returns whether any row matched; the caller here
     * ignores the result.
     */
    private boolean isUpdateZoneInfo(HDAZoneStatusDTO zoneStatusDTO) {
        int offPos = -1;  // on -> off 된 위치 저장
        int onPos = -1;   // off -> on 된 위치 저장
        boolean isChange = false;
        for (int i=0; i<zoneUIList.size(); i++) {
            HDAZoneUIDTO zoneUIDTO = zoneUIList.get(i);

            // Rows match on hdaid and on the zone index taken from the message tree, so one
            // message updates every row of its zone.
            if (zoneUIDTO.hdaid.equals(zoneStatusDTO.body.hdaid) && zoneUIDTO.zoneindex.equals(getZoneIndex(zoneStatusDTO.header.tree))) {
                // 해더 정보 뷰에 업데이트
                if (zoneUIDTO.uiType == HDAZoneUIDTO.UI_TYPE_TITLE) {
                    // Only a real transition is recorded (compared case-insensitively): on to off
                    // marks the title for removal of its detail rows, off to on for insertion, and
                    // the same power state twice changes nothing.
                    if ("on".equalsIgnoreCase(zoneUIDTO.text2) && "off".equalsIgnoreCase(zoneStatusDTO.body.power)) {
                        offPos = i;
                    } else if ("off".equalsIgnoreCase(zoneUIDTO.text2) && "on".equalsIgnoreCase(zoneStatusDTO.body.power)) {
                        onPos = i;
                    }
                    zoneUIList.get(i).text1 = zoneStatusDTO.body.roomname;
                    zoneUIList.get(i).text2 = zoneStatusDTO.body.power;
                } else if (zoneUIDTO.uiType == HDAZoneUIDTO.UI_TYPE_INPUT) {
                    // A missing input name is shown as empty text.
                    zoneUIList.get(i).text1 = zoneStatusDTO.body.inputdevname == null ? "" : zoneStatusDTO.body.inputdevname;
                    zoneUIList.get(i).text2 = "Treble: "+zoneStatusDTO.body.treble;
                    // Requires body.volume to be present; ducking is the only nested field checked
                    // for null.
                    zoneUIList.get(i).text3 = "Volume: "+zoneStatusDTO.body.volume.level+"%";
                    zoneUIList.get(i).text4 = "Tone Shaping: "+zoneStatusDTO.body.eq;
                } else if (zoneUIDTO.uiType == HDAZoneUIDTO.UI_TYPE_BASS) {
                    zoneUIList.get(i).text1 = "Bass: "+zoneStatusDTO.body.bass;
                    zoneUIList.get(i).text2 = "Balance: "+zoneStatusDTO.body.balance;
                    zoneUIList.get(i).text3 = "Lip Sync: "+zoneStatusDTO.body.lipsync+" msec";
                    if (zoneStatusDTO.body.ducking != null && zoneStatusDTO.body.ducking.inputname != null) {
                        zoneUIList.get(i).text4 = "Ducking Input: " + zoneStatusDTO.body.ducking.inputname;
                    } else {
                        zoneUIList.get(i).text4 = "Ducking Input: None";
                    }
                }
                isChange = true;
            }
        }

        // 리스트 추가/삭제 업데이트
        if (offPos > -1) {
            zoneUIList.remove(offPos+1);
            zoneUIList.remove(offPos+1);
        } else if (onPos > -1) {
            HDAZoneUIDTO zoneUI2 = new HDAZoneUIDTO(HDAZoneUIDTO.UI_TYPE_INPUT);
            zoneUI2.hdaid = zoneStatusDTO.body.hdaid;
            zoneUI2.zoneindex = getZoneIndex(zoneStatusDTO.header.tree);
            zoneUI2.text1 = zoneStatusDTO.body.inputdevname == null ? "" : zoneStatusDTO.body.inputdevname;
            zoneUI2.text2 = "Treble: "+zoneStatusDTO.body.treble;
            zoneUI2.text3 = "Volume: "+zoneStatusDTO.body.volume.level+"%";
            zoneUI2.text4 = "Tone Shaping: "+zoneStatusDTO.body.eq;
            zoneUIList.add(onPos+1, zoneUI2);

            HDAZoneUIDTO zoneUI3 = new HDAZoneUIDTO(HDAZoneUIDTO.UI_TYPE_BASS);
            zoneUI3.hdaid = zoneStatusDTO.body.hdaid;
            zoneUI3.zoneindex = getZoneIndex(zoneStatusDTO.header.tree);
            zoneUI3.text1 = "Bass: "+zoneStatusDTO.body.bass;
            zoneUI3.text2 = "Balance: "+zoneStatusDTO.body.balance;
            zoneUI3.text3 = "Lip Sync: "+zoneStatusDTO.body.lipsync+" msec";
            zoneUI3.text4 = "Ducking Input: " + ((zoneStatusDTO.body.ducking != null && zoneStatusDTO.body.ducking.inputname != null) ? zoneStatusDTO.body.ducking.inputname : "None");
            zoneUIList.add(onPos+2, zoneUI3);
        }
        return isChange;
    }

    /**
     * Only the audio-sensing row of the matching input changes, and only while sensing reads
     * "Enabled"; a disabled input keeps its text. In these rows zoneindex holds the input port,
     * which is compared with body.inputport, and the loop stops at the first matching sensing row.
     */
    private void isUpdateInputInfo(HDAInputStatusMQTTDTO inputStatusMQTTDTO) {
        for (int i=0; i<inputUIList.size(); i++) {
            HDAInputUIDTO inputUIDTO = inputUIList.get(i);
            if (inputUIDTO.hdaid.equals(inputStatusMQTTDTO.body.hdaid) && inputUIDTO.zoneindex.equals(inputStatusMQTTDTO.body.inputport)) {
                if (inputUIDTO.uiType == HDAInputUIDTO.UI_TYPE_AUDIO_SENSING) {
                    if ("Enabled".equals(inputUIList.get(i).text2)) {
                        inputUIList.get(i).text3 = "Detecting Audio:";
                        // Any audiosense value other than "sensing_audio" shows No.
                        if ("sensing_audio".equals(inputStatusMQTTDTO.body.audiosense)) {
                            inputUIList.get(i).text4 = "Yes";
                        } else {
                            inputUIList.get(i).text4 = "No";
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Matches rows on hdaid and zoneid compared as strings. Unlike the input update, it patches
     * every matching left or right row instead of stopping at the first one.
     */
    private void isUpdateAmpInfo(HDAAmpStatusMQTTDTO ampStatusMQTTDTO) {
        for (int i=0; i<ampUIList.size(); i++) {
            HDAAmplifierUIDTO ampUIDTO = ampUIList.get(i);
            if (String.valueOf(ampUIDTO.hdaid).equals(ampStatusMQTTDTO.body.hdaid) && String.valueOf(ampUIDTO.zoneid).equals(ampStatusMQTTDTO.body.zoneid)) {
                if (ampUIDTO.uiType == HDAAmplifierUIDTO.UI_TYPE_THERMAL_PEAK_L) {
                    ampUIList.get(i).isNormal1 = ampStatusMQTTDTO.body.leftthermal.equals("normal");
                    ampUIList.get(i).isNormal2 = ampStatusMQTTDTO.body.leftpeak.equals("normal");
                } else if (ampUIDTO.uiType == HDAAmplifierUIDTO.UI_TYPE_THERMAL_PEAK_R) {
                    ampUIList.get(i).isNormal1 = ampStatusMQTTDTO.body.rightthermal.equals("normal");
                    ampUIList.get(i).isNormal2 = ampStatusMQTTDTO.body.rightpeak.equals("normal");
                }
            }
        }
    }

    /**
     * Flattens each input into four or five rows that share its hdaid and port: title, connection,
     * input type, input audio (non-microphone inputs only), then audio sensing. One line input and
     * one microphone, for example, give 5 + 4 = 9 rows.
     */
    private void generateInputUIDTO() {
        inputUIList = new ArrayList<>();
        for (HDAInputStatusDTO statusDTO : inputStatusList) {
            HDAInputUIDTO title = new HDAInputUIDTO(HDAInputUIDTO.UI_TYPE_TITLE);
            title.hdaid = String.valueOf(statusDTO.hdaID);
            title.zoneindex = String.valueOf(statusDTO.port);
            title.text1 = statusDTO.inputName;
            inputUIList.add(title);

            HDAInputUIDTO connect = new HDAInputUIDTO(HDAInputUIDTO.UI_TYPE_CONNECT);
            connect.hdaid = String.valueOf(statusDTO.hdaID);
            connect.zoneindex = String.valueOf(statusDTO.port);
            connect.text1 = "Connected to:";
            connect.text2 = statusDTO.macID;
            connect.text3 = statusDTO.deviceName;
            connect.text4 = statusDTO.inputInfo;
            inputUIList.add(connect);

            HDAInputUIDTO type = new HDAInputUIDTO(HDAInputUIDTO.UI_TYPE_INPUT_TYPE);
            type.hdaid = String.valueOf(statusDTO.hdaID);
            type.zoneindex = String.valueOf(statusDTO.port);
            type.text1 = "Input Type:";
            type.text2 = statusDTO.inputType;
            inputUIList.add(type);

            if (!statusDTO.isMic) {
                HDAInputUIDTO audio = new HDAInputUIDTO(HDAInputUIDTO.UI_TYPE_INPUT_AUDIO);
                audio.hdaid = String.valueOf(statusDTO.hdaID);
                audio.zoneindex = String.valueOf(statusDTO.port);
                audio.text1 = "Input Audio:";
                // inputAudio 0 shows mono; any other value shows Stereo.
                audio.text2 = statusDTO.inputAudio == 0 ? "mono" : "Stereo";
                inputUIList.add(audio);
            }

            HDAInputUIDTO sensing = new HDAInputUIDTO(HDAInputUIDTO.UI_TYPE_AUDIO_SENSING);
            sensing.hdaid = String.valueOf(statusDTO.hdaID);
            sensing.zoneindex = String.valueOf(statusDTO.port);
            sensing.text1 = "Audio Sensing:";
            // Only audioSensing == 1 counts as enabled. Otherwise the Detecting Audio fields stay
            // unset, and isUpdateInputInfo leaves them unset as well.
            if (statusDTO.audioSensing == 1) {
                sensing.text2 = "Enabled";
                sensing.text3 = "Detecting Audio:";
                sensing.text4 = statusDTO.detectingAudio ? "Yes": "No";
            } else {
                sensing.text2 = "Disabled";
            }
            inputUIList.add(sensing);

        }
    }

    /**
     * Adds one title row per amplifier, then a left and a right row for each channel entry; an
     * amplifier with two entries, for example, gives 1 + 2*2 = 5 rows. The title row gets no hdaid
     * or zoneid.
     */
    private void generateAmpUIDTO() {
        ampUIList = new ArrayList<>();
        for (HDAAmplifierStatusDTO statusDTO : ampStatusList) {
            HDAAmplifierUIDTO title = new HDAAmplifierUIDTO(HDAAmplifierUIDTO.UI_TYPE_TITLE);
            title.text1 = statusDTO.deviceName + " MAC: " +statusDTO.macId;
            ampUIList.add(title);

            for (HDAAmpInfo info : statusDTO.ampList) {
                HDAAmplifierUIDTO leftChannel = new HDAAmplifierUIDTO(HDAAmplifierUIDTO.UI_TYPE_THERMAL_PEAK_L);
                leftChannel.hdaid = info.body.hdaid;
                leftChannel.zoneid = info.body.zoneid;
                leftChannel.text1 = info.body.lZoneName + " Thermal";
                // Each flag is true only for the exact text "normal".
                leftChannel.isNormal1 = info.body.leftthermal.equals("normal");
                leftChannel.text2 =  info.body.lZoneName + " Peak";
                leftChannel.isNormal2 = info.body.leftpeak.equals("normal");
                ampUIList.add(leftChannel);

                HDAAmplifierUIDTO rightChannel = new HDAAmplifierUIDTO(HDAAmplifierUIDTO.UI_TYPE_THERMAL_PEAK_R);
                rightChannel.hdaid = info.body.hdaid;
                rightChannel.zoneid = info.body.zoneid;
                rightChannel.text1 = info.body.rZoneName + " Thermal";
                rightChannel.isNormal1 = info.body.rightthermal.equals("normal");

                rightChannel.text2 =  info.body.rZoneName + " Peak";
                rightChannel.isNormal2 = info.body.rightpeak.equals("normal");
                ampUIList.add(rightChannel);
            }

        }
    }

    /**
     * Reuses the adapter unless it is missing or a rotation happened. Only the rebuild path
     * recomputes margins, padding and the layout manager from the current listViewPadding.
     */
    private void showInputStatusList() {
        if (!isChangeOrient && inputListAdapter != null) {
            inputListAdapter.notifyDataSetChanged();
        } else {
            isChangeOrient = false;
            inputListAdapter = new HDAInputStatusListAdapter(this, inputUIList);
            listRecyclerView.removeAllViews();
            listRecyclerView.setAdapter(inputListAdapter);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)listRecyclerView.getLayoutParams();

            params.topMargin = listViewPadding;
            params.bottomMargin = listViewPadding;

            int listScroll = (int) getResources().getDimension(R.dimen.thermostat_list_scroll_size);
            // Above five rows the list scrolls, with the scrollbar set outside the content and
            // fitted into the right gutter: the margin is (padding - scroll)/2 and the right
            // padding is padding - scroll - margin. Padding 13 and scroll 3, for example, give
            // margin 5 and right padding 5.
            if (inputUIList !=null && inputUIList.size() > LIST_ITEM_COUNT) {
                params.rightMargin = (listViewPadding-listScroll)/2;
                listRecyclerView.setLayoutParams(params);
                listRecyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
                listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                listRecyclerView.setPadding(listViewPadding, 0, listViewPadding-listScroll-params.rightMargin, 0);
            } else {
                params.rightMargin = 0;
                listRecyclerView.setLayoutParams(params);
                listRecyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                // With five rows or fewer, vertical scrolling is disabled and both side paddings
                // equal listViewPadding.
                listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                listRecyclerView.setPadding(listViewPadding, 0, listViewPadding, 0);
            }
        }
    }

    /**
     * Same layout rules as showInputStatusList, applied to zone rows. The row count changes as
     * zones power on and off, but the scroll mode is chosen again only when the adapter is
     * rebuilt.
     */
    private void showZoneStatusList() {
        if (!isChangeOrient && zoneListAdapter != null) {
            zoneListAdapter.notifyDataSetChanged();
        } else {
            isChangeOrient = false;
            zoneListAdapter = new HDAZoneStatusListAdapter(this, zoneUIList);
            listRecyclerView.removeAllViews();
            listRecyclerView.setAdapter(zoneListAdapter);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)listRecyclerView.getLayoutParams();

            params.topMargin = listViewPadding;
            params.bottomMargin = listViewPadding;

            int listScroll = (int) getResources().getDimension(R.dimen.thermostat_list_scroll_size);
            if (zoneUIList !=null && zoneUIList.size() > LIST_ITEM_COUNT) {
                params.rightMargin = (listViewPadding-listScroll)/2;
                listRecyclerView.setLayoutParams(params);
                listRecyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
                listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                listRecyclerView.setPadding(listViewPadding, 0, listViewPadding-listScroll-params.rightMargin, 0);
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
        }
    }

    /**
     * Same layout rules as the other two lists, applied to amplifier rows.
     */
    private void showAmpStatusList() {
        if (!isChangeOrient && ampListAdapter != null) {
            ampListAdapter.notifyDataSetChanged();
        } else {
            isChangeOrient = false;
            ampListAdapter = new HDAAmplifierStatusListAdapter(this, ampUIList);
            listRecyclerView.removeAllViews();
            listRecyclerView.setAdapter(ampListAdapter);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)listRecyclerView.getLayoutParams();

            params.topMargin = listViewPadding;
            params.bottomMargin = listViewPadding;

            int listScroll = (int) getResources().getDimension(R.dimen.thermostat_list_scroll_size);
            if (ampUIList !=null && ampUIList.size() > LIST_ITEM_COUNT) {
                params.rightMargin = (listViewPadding-listScroll)/2;
                listRecyclerView.setLayoutParams(params);
                listRecyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
                listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                listRecyclerView.setPadding(listViewPadding, 0, listViewPadding-listScroll-params.rightMargin, 0);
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
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer first so that no further ticks post showStatusList for a view that is
        // going away.
        stopTimer();
        isLoadData = false;
        isViewDestroyed = true;

        // Lists are replaced with empty ones rather than set to null, so code that still iterates
        // them sees no rows instead of null.
        inputStatusList = new ArrayList<>();
        inputUIList = new ArrayList<>();
        zoneStatusList = new ArrayList<>();
        zoneUIList = new ArrayList<>();
        ampStatusList = new ArrayList<>();
        ampUIList = new ArrayList<>();

        // Clears the shared listener and unsubscribes this screen's topics; mTopicList itself is
        // kept.
        HDANetworkUtils.getInstance().setMqttMsgListener(null);
        HDANetworkUtils.getInstance().unsubscribe(mTopicList);
    }

    /**
     * Every module type closes the screen the same way, with quit(), and the haptic beep plays for
     * any click.
     */
    @Override
    public void onClick(View v) {
        mCore.PlayHapticBeep();
        switch (v.getId()) {
            case R.id.title_left_button:
                if (moduleType == MODULE_TYPE_INPUT_STATUS) {
                    quit();
                } else if (moduleType == MODULE_TYPE_ZONE_STATUS) {
                    quit();
                } else if (moduleType == MODULE_TYPE_AMPLIFIER_STATUS) {
                    quit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Arms or re-arms a countdown of i ticks of 100 ms. If the timer is already running, only the
     * count and the limit are reset, so repeated calls push the deadline back. A value of 0 or
     * less creates no timer.
     */
    private void startTimer(int i) {
        m_iCloseCount = 0;
        m_nTimeout = i;

        if (m_timer == null) {
            if (m_nTimeout > 0) {
                m_timer = Executors.newScheduledThreadPool(1);
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        log.print("[dev] timer hda m_iCloaseCount: "+m_iCloseCount+", m_nTimeout : " + m_nTimeout);

                        // Fires on the tick where the count reaches the limit. With i = 5 and
                        // ticks at 0, 100, ... ms, counts 0 to 4 are only incremented, and the
                        // tick about 500 ms after the last reset draws the list.
                        if (m_nTimeout <= m_iCloseCount) {
                            try {
                                // isLoadData is set before the post so that showStatusList passes
                                // its guard when it runs on the UI thread.
                                isLoadData = true;
                                HideWaiting();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showStatusList();
                                    }
                                });
                                // stopTimer shuts the executor down from inside its own task; the
                                // running tick still completes, and the return skips the
                                // increment.
                                stopTimer();
                                return;
                            } catch (Exception ie) {
                                log.print("[dev] timer "+ie.getMessage());
                                ie.printStackTrace();
                            }
                        }
                        m_iCloseCount++;
                    }
                };
                m_timer.scheduleAtFixedRate(r, 0, 100, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Shutdown cancels further periodic runs, and nulling the field lets the next startTimer
     * create a fresh executor.
     */
    private void stopTimer() {
        try {
            if (m_timer != null) {
                m_timer.shutdown();
                m_timer = null;
            }
        } catch (Exception ie) {
            ie.printStackTrace();
        }
    }
}
