/*
 * Shows EQ settings for one audio zone or, in parametric mode, for one band of a microphone EQ,
 * and fills them from status messages received over MQTT. onCreate computes sizes, and
 * onCreateView reads the arguments, subscribes to a topic and builds the views. initViewOptions
 * sets the title, adapter, margins and divider for the chosen mode. Each zone or mic status
 * rebuilds EQList and hands it to HDARoomEQAdapter, which is constructed with this fragment.
 * onDestroyView detaches the listener and unsubscribes the topic that loadData chose.
 */
package com.bratevo.tcandroid.module.hda.roomeq;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.module.hda.announce.HDAAnnounceDTO;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;
import com.bratevo.tcandroid.module.hda.common.network.HDANetworkUtils;
import com.bratevo.tcandroid.module.hda.common.network.dto.response.HDAMICStatusDTO;
import com.bratevo.tcandroid.module.hda.common.network.dto.response.HDAZoneStatusDTO;
import com.bratevo.tcandroid.module.hda.status.amplifier.HDAAmpStatusMQTTDTO;
import com.bratevo.tcandroid.module.hda.status.input.HDAInputStatusMQTTDTO;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;

public class HDARoomEQModule extends EventFragment {
    public static final String MODULE_TYPE_ZONEEQ = "1";
    /**
     * Slot 3 is shared mutable state: loadData resets it to "Custom", setRoomEQData replaces it
     * with the zone's custom name, and HDARoomEQDTO.toCtrlValue compares against it to send
     * "Custom" back.
     */
    public static String[] TONE_OPTION = new String[] { "Music", "Voice", "Gaming", "Custom", "Off" };

    /**
     * Landscape reference size. updateSizes copies these values into
     * REFERENCE_WIDTH/REFERENCE_HEIGHT, swapping them in portrait, and every list size scales from
     * those two statics.
     */
    public static int _REFERENCE_WIDTH = 1024;
    public static int _REFERENCE_HEIGHT = 600;

    public static int REFERENCE_WIDTH = _REFERENCE_WIDTH;
    public static int REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

    /**
     * Both are read from the fragment arguments and are -1 when missing. Both form part of the
     * zone topic path.
     */
    int nConnectedDeviceID = -1;
    int nZoneIdx = -1;

    String moduleType = null;

    String micName = null;
    String zoneName = null;
    /**
     * The topic subscribed in loadData, kept so onDestroyView unsubscribes the same one. It is
     * null when parametric mode has no topic argument.
     */
    String mTopic = "";

    private ConstraintLayout roomEQRoot;
    private ConstraintLayout roomEQInRemote;
    private ConstraintLayout roomEQBody;
    private ConstraintLayout roomEQTitlebar;
    private TextView tvTitle;
    private Button btnTitleLeft;
    private RecyclerView recyclerView;
    private View rootView;

    private DividerItemDecoration verticalDecoration;
    private HDARoomEQAdapter adapter;
    private ArrayList<HDARoomEQDTO> EQList;
    /**
     * Set when any zone or mic status arrives. It lets initViewOptions hide the waiting indicator
     * if data came in before the views were set up.
     */
    private boolean isLoadData = false;

    public int listItemHeight;
    public float normalFontSize;
    public float normalFontSizeSmall;
    public float normalTitleSize;

    public int listViewPadding;
    public int listViewPaddingParametricEQ;


    /**
     * One-based band number. updateParaEQData reads band list entry currentBandIndex - 1, so 1
     * selects the first band.
     */
    public int currentBandIndex = 1;
    /**
     * The last accepted mic status. updateParaEQData reads it from this field instead of taking it
     * as an argument, and it is null until the first mic status arrives.
     */
    public HDAMICStatusDTO micStatusInfo = null;

    public HDARoomEQModule() {
        super(ViewType.DEFAULT, true);
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes must exist before onCreateView, which applies normalFontSize to the title.
        updateSizes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ShowWaiting(10);
        // loadData runs before the layout is inflated and may register the MQTT listener first. A
        // status can therefore arrive while adapter is still null, and the listener covers that
        // case.
        loadData();
        rootView = inflater.inflate(R.layout.hda_roomeq_module_main, null);
        roomEQRoot = rootView.findViewById(R.id.hda_roomeq_root_view);
        roomEQInRemote = rootView.findViewById(R.id.hda_roomeq_inremote);
        roomEQBody = rootView.findViewById(R.id.hda_roomeq_body);
        roomEQTitlebar = rootView.findViewById(R.id.hda_common_bottom_titlebar);
        recyclerView = rootView.findViewById(R.id.hda_roomeq_list);
        btnTitleLeft = rootView.findViewById(R.id.title_left_button);
        tvTitle = rootView.findViewById(R.id.title_name);
        HDACommonUtils.getInstance().setCommonTextView(tvTitle, normalFontSize);

        initViewOptions();
        log.print("[hdadev] 11 recyclerView.getHeight() : " + recyclerView.getHeight() + ", recyclerView.getHeight() : " + recyclerView.getMeasuredHeight());

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After an orientation change, sizes are recomputed for the swapped reference and the
        // whole view setup runs again, including a new adapter over the current EQList.
        updateSizes();
        initViewOptions();
    }

    private void initViewOptions() {
        btnTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCore.PlayHapticBeep();
                // Parametric mode returns to the mic screen with a bundle holding module type 6
                // and the mic name, sent after quit. Other modes only close.
                if (isParametric()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("moduleType", 6);
                    bundle.putString("hdaDeviceName", micName);
                    quit();
                    mCore.send2UI(109, 41, bundle);
                } else {
                    quit();
                }
            }
        });

        // Parametric mode shows the mic name and zone EQ shows the zone name. Any other mode uses
        // the core's button name, falling back to "Room EQ" when that is null, blank or throws.
        String title = "Room EQ";
        if (isParametric()) {
            title = micName + " Parametric EQ";
            btnTitleLeft.setBackgroundResource(R.drawable.selector_btn_item_back);
        } else if (isZoneEQ()) {
            title = "Zone EQ" + " - " + zoneName;
            btnTitleLeft.setBackgroundResource(R.drawable.selector_btn_item_back);
        } else {
            try {
                title = TCApp.getInstance().getTCCore().m_szButtonName;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (title == null || title.trim().length() < 1) {
                title = "Room EQ";
            }
        }
        HDACommonUtils.getInstance().setTextCutOffSingleLine(tvTitle, title);



        // A new adapter is made on every run and takes whatever EQList holds now, which is null if
        // no status has arrived yet.
        adapter = new HDARoomEQAdapter(this, EQList);
        recyclerView.setAdapter(adapter);

        ConstraintSet cons =  new ConstraintSet();
        cons.clone(roomEQRoot);

        // The window mask keeps a fixed aspect ratio. The w or h prefix picks which side is
        // derived from the other, so it switches with orientation.
        if (TCApp.isOrientationLandscape()) {
            cons.setDimensionRatio(R.id.hda_roomeq_winmask, "w,578:447");
        } else {
            cons.setDimensionRatio(R.id.hda_roomeq_winmask, "h,578:447");
        }

        cons.applyTo(roomEQRoot);


        // The width reserved for the scrollbar, used only by the non-parametric margins below.
        int scrollSize = (int) getResources().getDimension(R.dimen.thermostat_list_scroll_size);
        log.print("[hdadev]] listViewPadding : " + listViewPadding + ", srcollsize : " + scrollSize);
        ViewGroup.MarginLayoutParams llp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        // Parametric rows fit without scrolling, so vertical scrolling is off and the margins are
        // narrower. Other modes make room for the scrollbar: with listViewPadding 22 and
        // scrollSize 4, the right margin becomes 14 and the right padding 2.
        if( isParametric() ) {
            llp.leftMargin = listViewPaddingParametricEQ;
            llp.rightMargin = listViewPaddingParametricEQ;
            recyclerView.setLayoutParams(llp);
            recyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            roomEQInRemote.setBackgroundColor(Color.parseColor("#0A1416"));
            roomEQBody.setBackground(null);
            roomEQTitlebar.setBackgroundColor(Color.parseColor("#0A1416"));
        } else {
            if (isZoneEQ()) {
                roomEQInRemote.setBackgroundColor(Color.parseColor("#0A1416"));
                roomEQBody.setBackground(null);
                roomEQTitlebar.setBackgroundColor(Color.parseColor("#0A1416"));
            }
            llp.leftMargin = listViewPadding;
            llp.rightMargin = listViewPadding - (scrollSize * 2);
            recyclerView.setLayoutParams(llp);
            recyclerView.setPadding(0, 0, scrollSize / 2, 0);
        }

        // This check stops a second divider from being stacked when initViewOptions runs again on
        // a configuration change.
        if( recyclerView.getItemDecorationCount() == 0 ) {
            verticalDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL) {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);
                    if (position == (state.getItemCount() - 1)) {
                        // 마지막 뷰홀더에는 decoration X
                        outRect.setEmpty();
                    } else {
                        super.getItemOffsets(outRect, view, parent, state);
                    }
                }
            };
            Drawable verticalDivider = ContextCompat.getDrawable(getActivity(), R.drawable.hda_line_divider);
            verticalDecoration.setDrawable(verticalDivider);
            recyclerView.addItemDecoration(verticalDecoration);
        }



        // If status arrived before the views existed, the waiting indicator is hidden here;
        // otherwise the listener hides it when data comes.
        if( isLoadData ) {
            HideWaiting();
        }

        TCApp.getStatusBar().setPageInfo(null);
    }

    @Override
    public void updateView() {

    }

    @Override
    public void handleWorkThread(int arg1, Object obj) {

    }

    @Override
    public void handleUIMessage(Message msg) {

    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }

    /**
     * Scales list sizes from the real screen against the reference, swapped in portrait. For
     * landscape 1280x800: item height is 800*90/600 = 120, padding is 1280*18/1024 = 22, and
     * parametric padding is 1280*10/1024 = 12. Casts truncate the values.
     */
    private void updateSizes() {
        int display_width;
        int display_height;
        if (TCApp.isOrientationLandscape()) {
            display_width = TCApp.getDeviceWidth();
            display_height = TCApp.getDeviceHeight();
            REFERENCE_WIDTH = _REFERENCE_WIDTH;
            REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
            log.print("LAND device Height : " + display_height);

        } else {
            display_width = TCApp.getDeviceWidth();
            display_height = TCApp.getDeviceHeight();
            REFERENCE_WIDTH = _REFERENCE_HEIGHT;
            REFERENCE_HEIGHT = _REFERENCE_WIDTH;
            log.print("PORT device Height : " + display_height);
        }

        listItemHeight = (int) ((double) display_height * 90 / REFERENCE_HEIGHT);
        listViewPadding = (int)(((double)display_width) * 18 / REFERENCE_WIDTH);
        listViewPaddingParametricEQ = (int)(((double)display_width) * 10 / REFERENCE_WIDTH);
        normalFontSize = getResources().getDimension(R.dimen.unified_title_text_size);
        normalFontSizeSmall = getResources().getDimension(R.dimen.hda_text_size_23);
    }

    private void loadData() {
        // With -1 the elapsed-time check in the listener is far above 2000 ms, so the first status
        // after opening is never skipped as a command echo.
        HDANetworkUtils.sendCMDTimestamp = -1;
        nConnectedDeviceID = mData.getInt("nConnectedDeviceID", -1);
        nZoneIdx = mData.getInt("nZoneIdx", -1);
        moduleType = mData.getString("moduleType", null);
        micName = mData.getString("micName", null);
        zoneName = mData.getString("zoneName", null);
        // Restores the default preset name before a new zone status can overwrite it with a custom
        // one.
        TONE_OPTION[3] = "Custom";

        if(isParametric()) {
            currentBandIndex = 1;
            micStatusInfo = null;
            mTopic = mData.getString("topicParaEQ", null);
            // Without a topic, loadData returns before setting the listener or subscribing.
            if(mTopic == null)
                return;
        } else {
            // Built from the device id and zone index: device 3, zone 0 gives
            // tcsystem/global/hda/zone/3/0/.
            mTopic = "tcsystem/global/hda/zone/" + nConnectedDeviceID + "/" + nZoneIdx + "/";
        }

        // onDestroyView undoes these two steps by clearing the listener and unsubscribing mTopic.
        HDANetworkUtils.getInstance().setMqttMsgListener(mqttMsgListener);
        HDANetworkUtils.getInstance().subscribe(mTopic);
    }

    /**
     * Only zone and mic status are handled. Zone status fills up to five zone rows, and mic status
     * fills the four parametric rows.
     */
    HDANetworkUtils.OnMQTTMsgListener mqttMsgListener = new HDANetworkUtils.OnMQTTMsgListener() {
        @Override
        public void onUpdateZoneMsg(HDAZoneStatusDTO zoneStatusJSON) {
            log.print("[hdadev] hda mqtt zoneStatusJSON " +  zoneStatusJSON.toString());

            // These two steps come before the echo check, so even a skipped status ends the wait.
            isLoadData = true;
            HideWaiting();

            // Ignore status updates arriving shortly after a command was sent
            if (adapter != null && (System.currentTimeMillis() - HDANetworkUtils.sendCMDTimestamp < 2000)) {
                log.print("[hdadev] hda mqtt gap 11 : " + (System.currentTimeMillis() - HDANetworkUtils.sendCMDTimestamp));
                return;
            }
            // setRoomEQData replaces EQList. The adapter receives the new list and is told to
            // redraw on the UI thread, where both must run.
            setRoomEQData(zoneStatusJSON);

            for( HDARoomEQDTO dto: EQList) {
                log.print("[hdadev] hda mqtt eq " +  dto.eqName + " | " + dto.eqValue + " | " + dto.eqStrValue);
            }
            // A status before initViewOptions: the adapter it makes takes EQList.
            if (adapter == null)
                return;
            // Captures the current list so the posted update shows this one, even if another
            // status replaces EQList before the runnable runs.
            final ArrayList<HDARoomEQDTO> newList = EQList;

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    adapter.setRoomEQList(newList);
                    recyclerView.invalidate();
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onUpdateInputMsg(HDAInputStatusMQTTDTO inputStatusMQTTDTO) {

        }

        @Override
        public void onUpdateAmpMsg(HDAAmpStatusMQTTDTO ampStatusMQTTDTO) {

        }

        @Override
        public void onUpdateMicMsg(HDAMICStatusDTO micStatusInfo_) {
            isLoadData = true;
            HideWaiting();

            // Ignore status updates arriving shortly after a command was sent
            if (adapter != null && (System.currentTimeMillis() - HDANetworkUtils.sendCMDTimestamp < 2000)) {
                log.print("[hdadev] hda mqtt gap 11 : " + (System.currentTimeMillis() - HDANetworkUtils.sendCMDTimestamp));
                return;
            }

            // Stored only after the echo check, so a skipped status keeps the previous mic data.
            micStatusInfo = micStatusInfo_;
            updateParaEQData();
        }

        @Override
        public void onUpdateAnnounceMsg(HDAAnnounceDTO announceDTO) {

        }
    };

    /**
     * Rebuilds the four parametric rows from micStatusInfo for currentBandIndex. Frequency and Q
     * factor become positions in the adapter's option key arrays; a value matching
     * FREQUENCY_OPTION_KEY[2] stores 2. Gain is parsed as an integer. Any exception, such as a
     * null status, an out-of-range band or non-numeric gain, is caught and printed, and EQList has
     * already been replaced with the new list.
     */
    public void updateParaEQData() {
        try {
            EQList = new ArrayList<>();
            HDAMICStatusDTO.Band band = micStatusInfo.body.eq.band.get(currentBandIndex - 1);
            HDARoomEQDTO H1 = new HDARoomEQDTO("Band", HDARoomEQDTO.EQType.Band, currentBandIndex
                    , micStatusInfo.body.hdaid, micStatusInfo.body.micport);
            HDARoomEQDTO H2 = new HDARoomEQDTO("Frequency", HDARoomEQDTO.EQType.Frequency
                    , getFrequencyIndex(band.frequency)
                    , micStatusInfo.body.hdaid, micStatusInfo.body.micport);
            HDARoomEQDTO H3 = new HDARoomEQDTO("Q Factor", HDARoomEQDTO.EQType.QFactor
                    , getQFactorIndex(band.qfactor)
                    , micStatusInfo.body.hdaid, micStatusInfo.body.micport);
            HDARoomEQDTO H4 = new HDARoomEQDTO("Gain", HDARoomEQDTO.EQType.Gain, Integer.parseInt(band.gain)
                    , micStatusInfo.body.hdaid, micStatusInfo.body.micport);

            EQList.add(H1);
            EQList.add(H2);
            EQList.add(H3);
            EQList.add(H4);

            for( HDARoomEQDTO dto: EQList) {
                log.print("[hdadev] hda mqtt eq " +  dto.eqName + " | " + dto.eqValue + " | " + dto.eqStrValue);
            }
            adapter.setRoomEQList(EQList);

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    recyclerView.invalidate();
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds zone rows in display order: Bass, Treble, Tone Shaping, Balance only when the zone is
     * not mono, then Lip Sync. A non-blank custom EQ name goes into TONE_OPTION[3] first. Values
     * arrive as strings and are parsed, and a parse failure keeps the rows added so far; a
     * non-numeric treble leaves only Bass.
     */
    private void setRoomEQData(HDAZoneStatusDTO zoneStatusJSON) {
        EQList = new ArrayList<>();
        try {
            HDAZoneStatusDTO.body zoneinfo = zoneStatusJSON.body;
            if (zoneinfo.eqcustomname != null && zoneinfo.eqcustomname.trim().length() > 0) {
                TONE_OPTION[3] = zoneinfo.eqcustomname;
            }

            HDARoomEQDTO H1 = new HDARoomEQDTO("Bass", HDARoomEQDTO.EQType.Bass, Integer.parseInt(zoneinfo.bass)
                    , zoneinfo.hdaid, zoneinfo.zoneid);
            EQList.add(H1);
            HDARoomEQDTO H2 = new HDARoomEQDTO("Treble", HDARoomEQDTO.EQType.Treble, Integer.parseInt(zoneinfo.treble)
                    , zoneinfo.hdaid, zoneinfo.zoneid);
            EQList.add(H2);
            HDARoomEQDTO H3 = new HDARoomEQDTO("Tone Shaping", HDARoomEQDTO.EQType.ToneShaping, zoneinfo.eq
                    , zoneinfo.hdaid, zoneinfo.zoneid);
            EQList.add(H3);
            if(!"mono".equals(zoneinfo.stereo)) {
                HDARoomEQDTO H4 = new HDARoomEQDTO("Balance", HDARoomEQDTO.EQType.Balance, Integer.parseInt(zoneinfo.balance)
                    , zoneinfo.hdaid, zoneinfo.zoneid);
                EQList.add(H4);
            }
            HDARoomEQDTO H5 = new HDARoomEQDTO("Lip Sync", HDARoomEQDTO.EQType.LipSync, Integer.parseInt(zoneinfo.lipsync)
                    , zoneinfo.hdaid, zoneinfo.zoneid);
            EQList.add(H5);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fixed five-row zone list in setRoomEQData's order. Tone Shaping gets a number, so
     * its text value stays "off".
     */
    private void createDummyData() {
        EQList = new ArrayList<>();
        HDARoomEQDTO H1 = new HDARoomEQDTO("Bass"       , HDARoomEQDTO.EQType.Bass          , -2, "1", "0");
        HDARoomEQDTO H2 = new HDARoomEQDTO("Treble"     , HDARoomEQDTO.EQType.Treble        , -3, "1", "0");
        HDARoomEQDTO H3 = new HDARoomEQDTO("Tone Shaping"   , HDARoomEQDTO.EQType.ToneShaping   , -2, "1", "0");
        HDARoomEQDTO H4 = new HDARoomEQDTO("Balance"      , HDARoomEQDTO.EQType.Balance   , 0, "1", "0");
        HDARoomEQDTO H5 = new HDARoomEQDTO("Lip Sync"     , HDARoomEQDTO.EQType.LipSync   , -2, "1", "0");

        EQList.add(H1);
        EQList.add(H2);
        EQList.add(H3);
        EQList.add(H4);
        EQList.add(H5);
    }

    /**
     * Builds the same list as createDummyData.
     */
    private void createDummyDataZoneEQ() {
        EQList = new ArrayList<>();
        HDARoomEQDTO H1 = new HDARoomEQDTO("Bass"       , HDARoomEQDTO.EQType.Bass          , -2, "1", "0");
        HDARoomEQDTO H2 = new HDARoomEQDTO("Treble"     , HDARoomEQDTO.EQType.Treble        , -3, "1", "0");
        HDARoomEQDTO H3 = new HDARoomEQDTO("Tone Shaping"   , HDARoomEQDTO.EQType.ToneShaping   , -2, "1", "0");
        HDARoomEQDTO H4 = new HDARoomEQDTO("Balance"      , HDARoomEQDTO.EQType.Balance   , 0, "1", "0");
        HDARoomEQDTO H5 = new HDARoomEQDTO("Lip Sync"     , HDARoomEQDTO.EQType.LipSync   , -2, "1", "0");

        EQList.add(H1);
        EQList.add(H2);
        EQList.add(H3);
        EQList.add(H4);
        EQList.add(H5);
    }

    /**
     * Builds a fixed parametric list in updateParaEQData's order: band 1, frequency index 3, Q
     * factor index 2, gain 0.
     */
    private void createDummyDataParametricEQ() {
        EQList = new ArrayList<>();
        HDARoomEQDTO H1 = new HDARoomEQDTO("Band"       , HDARoomEQDTO.EQType.Band          , 1, "1", "0");
        HDARoomEQDTO H2 = new HDARoomEQDTO("Frequency"     , HDARoomEQDTO.EQType.Frequency        , 3, "1", "0");
        HDARoomEQDTO H3 = new HDARoomEQDTO("Q Factor"   , HDARoomEQDTO.EQType.QFactor   , 2, "1", "0");
        HDARoomEQDTO H4 = new HDARoomEQDTO("Gain"      , HDARoomEQDTO.EQType.Gain   , 0, "1", "0");

        EQList.add(H1);
        EQList.add(H2);
        EQList.add(H3);
        EQList.add(H4);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log.print("[hdadev] hda onDestroyView");

        // Resets state so a view recreated on this fragment waits for fresh status. It then
        // releases the listener and topic that loadData set up.
        isLoadData = false;
        EQList = new ArrayList<>();
        HDANetworkUtils.getInstance().clearQueue();
        HDANetworkUtils.getInstance().setMqttMsgListener(null);
        HDANetworkUtils.getInstance().unsubscribe(mTopic);
    }

    /**
     * Linear search that returns the matching position, or 0 for a null or unmatched value, so an
     * unknown frequency shows as the first option.
     */
    private int getFrequencyIndex(String value)
    {
        for (int i = 0; i < HDARoomEQAdapter.FREQUENCY_OPTION_KEY.length; i++) {
            if (HDARoomEQAdapter.FREQUENCY_OPTION_KEY[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup against the Q factor keys, with the same fallback to 0.
     */
    private int getQFactorIndex(String value)
    {
        for (int i = 0; i < HDARoomEQAdapter.QFACTOR_OPTION_KEY.length; i++) {
            if (HDARoomEQAdapter.QFACTOR_OPTION_KEY[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * This exact text selects parametric mode and MODULE_TYPE_ZONEEQ selects zone EQ. Any other
     * value, including null, gives room EQ.
     */
    private boolean isParametric() {
        if("Parametric EQ".equals(moduleType))
            return true;
        else
            return false;
    }

    public boolean isZoneEQ() {
        if(HDARoomEQModule.MODULE_TYPE_ZONEEQ.equals(moduleType))
            return true;
        else
            return false;
    }
}
