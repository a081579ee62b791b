package com.bratevo.tcandroid.module.hda.volume;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.NotificationHelper;
import com.bratevo.tcandroid.custom.indicator.LPageIndicator;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.hda.announce.HDAAnnounceDTO;
import com.bratevo.tcandroid.module.hda.commercial.HDAMicSettingsAdapter;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;
import com.bratevo.tcandroid.module.hda.common.network.HDANetworkUtils;
import com.bratevo.tcandroid.module.hda.common.network.dto.request.HDACMDReqMICDTO;
import com.bratevo.tcandroid.module.hda.common.network.dto.request.HDACMDReqZoneDTO;
import com.bratevo.tcandroid.module.hda.common.network.dto.response.HDAMICStatusDTO;
import com.bratevo.tcandroid.module.hda.common.network.dto.response.HDAZoneStatusDTO;
import com.bratevo.tcandroid.module.hda.status.amplifier.HDAAmpStatusMQTTDTO;
import com.bratevo.tcandroid.module.hda.status.input.HDAInputStatusMQTTDTO;
import com.bratevo.tcandroid.module.hda.status.zone.HDAReqZoneInfoDTO;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HDAVolumeModule extends EventFragment implements View.OnClickListener {

    /**
     * Values for moduleType, copied from mData in loadData. Several change while the fragment
     * lives: PARAMETRIC_BACK becomes VOLUME_MIC in onCreateView, the noise and limiter types are
     * entered from mic settings and left back to VOLUME_MIC, and the two select-zone types become
     * VOLUME_MIC or VOLUME_SOUND once sendCMDStartAnnounce writes the new type into mData.
     */
    public static final int MODULE_TYPE_VOLUME = 1;
    public static final int MODULE_TYPE_VOLUME_MIXER = 2;
    public static final int MODULE_TYPE_VOLUME_DUCKING_MIC = 3;
    public static final int MODULE_TYPE_VOLUME_MIC = 4;
    public static final int MODULE_TYPE_VOLUME_MIC_SELECT_ZONE = 5;
    public static final int MODULE_TYPE_VOLUME_PARAMETRIC_BACK = 6;
    public static final int MODULE_TYPE_VOLUME_SOUND_SELECT_ZONE = 7;
    public static final int MODULE_TYPE_VOLUME_ZONEEQ_SELECT_ZONE = 8;
    public static final int MODULE_TYPE_VOLUME_DUCKING_NORMAL = 9;
    public static final int MODULE_TYPE_VOLUME_MIC_SETTING_NOISE = 10;
    public static final int MODULE_TYPE_VOLUME_MIC_SETTING_LIMITER = 11;
    public static final int MODULE_TYPE_VOLUME_SOUND = 12;
    /**
     * Preference keys. The order sets hold strings of the form id|port|order, matched by their
     * id|port| prefix and read back with the third field parsed as an int; the remove sets hold
     * id|port pairs of hidden zones or inputs. The mute index preference switches the mixer's mute
     * action to shown zones only when it equals 1.
     */
    public static final String PREF_KEY_HDA_ADVANCED_INPUT_ORDER = "hda_advanced_input_order";
    public static final String PREF_KEY_HDA_ADVANCED_ZONE_ORDER = "hda_advanced_zone_order";
    public static final String PREF_KEY_HDA_ADVANCED_ZONE_REMOVE = "hda_advanced_zone_remove";
    public static final String PREF_KEY_HDA_ADVANCED_INPUT_REMOVE = "hda_advanced_input_remove";
    public static final String PREF_KEY_HDA_ADVANCED_MUTE_INDEX = "hda_advanced_mute_index";
    public static final String PREF_KEY_HDA_ADVANCED_VOLUME_INDEX = "hda_advanced_volume_index";

    /**
     * Pixel sizes for lists and popups, recomputed by updateSizes from the device size on create
     * and on every configuration change.
     */
    public int listViewOptionShortHeight;
    public int listViewOptionHeight;
    public int listItemHeight;
    public int listIDividerHeight;
    public int listViewPadding = 0;
    public int listViewWidthPadding = 0;
    public int micInfoPadding = 0;

    /**
     * Design size in landscape. updateSizes swaps the two into REFERENCE_WIDTH and
     * REFERENCE_HEIGHT when the screen is portrait, so each scaled size divides by the axis that
     * matches the device.
     */
    public static int _REFERENCE_WIDTH = 1024;
    public static int _REFERENCE_HEIGHT = 600;
    public static int REFERENCE_WIDTH = _REFERENCE_WIDTH;
    public static int REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

    /**
     * Shared statics, overwritten whenever any instance runs updateSizes.
     */
    public static int settingsListViewWPadding;
    public static int settingsListViewHPadding;
    public static int settingsListViewDividerHeight;

    public float normalFontSize;
    public float normalTitleSize;
    public float normalFontSizeSmall;
	public float normalFontSizeSmall12;
    public float normalFontSizeSmall18;
    /**
     * Right padding that leaves room for the scroll bar when a picker list has more than
     * LIST_ITEM_COUNT rows; also sized in updateSizes.
     */
    public int scrollSize;

    /**
     * Row slots per volume page and the row count above which picker lists scroll; countPerPage
     * starts from it and setFixedPanel lowers it by one or two.
     */
    private final int LIST_ITEM_COUNT = 6;
    /**
     * Values of currentMode. initViewOptions shows the volume body for MODE_LIST_VOLUME and the
     * recycler list for each of the other values listed here.
     */
    private final int MODE_LIST_VOLUME = 1;
    private final int MODE_SELECT_INPUT = 2;
    private final int MODE_SELECT_ZONE = 3;
    private final int MODE_MIC_SETTINGS = 5;
    private final int MODE_MIC_SETTINGS_PHANTOM_POWER = 6;
    private final int MODE_SELECT_ZONE_EQ = 8;

    /**
     * Kinds passed to showEndCommonConfirmNoti; each picks the question text, and the ducking kind
     * also relabels the confirming button.
     */
    private final int NOTI_END_DUCKING = 1;
    private final int NOTI_END_MIC = 2;
    private final int NOTI_END_SOUND = 3;

    /**
     * Rows per volume page used by setVolumePageViews; reset to LIST_ITEM_COUNT at the start of
     * every initViewOptions before setFixedPanel may reduce it.
     */
    public int countPerPage = LIST_ITEM_COUNT;

	private ConstraintLayout volumeRoot;
    private ConstraintLayout volumeBody;
    private ConstraintLayout titlebarRoot;
    private ConstraintLayout maskLayout;
    private ConstraintLayout selectInputRecyclerLayout;
    private RecyclerView selectInputRecyclerView;
    public ViewPager volumeViewPager;
    private ConstraintLayout fixedPageLayout;

    private View rootView;
    private LPageIndicator mLPageIndicator;

    private ConstraintLayout optionLayout;
    private ConstraintLayout optionListviewRootLayout;
    private ConstraintLayout optionBottomLayout;

    private TextView tvTitle;

    private Button btnRight1;
    private Button btnRight2;
    private Button btnLeft;

    private HDAVolumeSelectInputAdapter inputAdapter;
    private HDAVolumeSelectZoneAdapter zoneAdapter;
    private HDAMicSettingsAdapter micSettingsAdapter;
    private RecyclerView listRecyclerView;

    private ConstraintLayout advancedSettingLayout;

    /**
     * currentMode selects the layout initViewOptions builds; prevMode keeps the mode that was in
     * force before mic settings opened, so the back buttons and rotation can return to it.
     */
    private int currentMode = MODE_LIST_VOLUME;
    private int prevMode = -1;
    /**
     * Index of the page last shown, written by the indicator's page listener and restored by
     * setPageIndicator after rotation or resume.
     */
    private int nActivePage = 0;
    private int moduleWidth, moduleHeight;
    private int btnWidth;

    /**
     * One fragment per page of volume rows. fixedFragment holds the mic, ducking mic and sound
     * rows shown in the fixed panel beside or above the pager.
     */
    private ArrayList<HDAVolumeFragment> pageViews;
    private HDAVolumeFragment fixedFragment;

    public HDAAnnounceDTO updatedAnnounce;
    /**
     * Inputs for the input picker or, in zone EQ mode, the zones stored as input entries with the
     * zone index in the port field. A new empty list replaces it whenever a load or command starts
     * over.
     */
    public ArrayList<HDAVolumeInputDTO> volumeIputList;

    private HDAVolumePagerAdapter adapter;

    /**
     * Volume rows keyed by room index. setVolumePageViews copies it into a TreeMap, so the key is
     * the display order; mic rows use -10 and -9 and therefore come first.
     */
    private HashMap<Integer, HDAVolumeInfoDTO> volumeInfoMap;
    /**
     * Mixer-only copy of volumeInfoMap rekeyed by the saved order, rebuilt by
     * updateReorderVolumeMap; when it is not empty it replaces volumeInfoMap as the source of the
     * pages.
     */
    private HashMap<Integer, HDAVolumeInfoDTO> reOrderVolumeInfoMap;

    /**
     * Input chosen in the picker, captured by showSelectZone before the list adapter is swapped;
     * sendSetZoneInfo reads its port and id.
     */
    private HDAVolumeInputDTO selectedInputDTO = null;

    /**
     * Latest mic status. The mic settings pages build their rows from it and selectPhantomPower
     * reads its id and port; it starts as an empty DTO, so those readers have an object before any
     * message arrives.
     */
    public HDAMICStatusDTO micStatusInfo = new HDAMICStatusDTO();

    /**
     * Topics this fragment subscribed to, kept so onDestroyView and sendSetZoneInfo can
     * unsubscribe the same set.
     */
    private List<String> mTopicList = new ArrayList<>();

    /**
     * Mic topics from mData, of the form tcsystem/global/hda/mic/<id>/<port>/. micTopic2 is set
     * only when a second mic takes part, and then the fixed panel is twice as large.
     */
    private String micTopic = null;
    public String micTopic2 = null;
    /**
     * Entries of the form id|zoneindex|roomname, built by sendCMDStartAnnounce; loadData turns
     * each into a zone topic and a placeholder row.
     */
    private ArrayList<String> affectedTopicList = null;
    /**
     * Zones offered by the zone picker, filled from a room request or added without duplicates by
     * setZoneData.
     */
    public ArrayList<HDAVolumeZoneDTO> volumeZoneList;

    int nConnectedDeviceID = -1;
    public int moduleType = MODULE_TYPE_VOLUME;

    public String hdaDeviceName = "";
    private String announceID = "";

    /**
     * False until the first batch of rows is ready. While it is false, updateMQTTData only stores
     * rows and initViewOptions leaves the waiting indicator up.
     */
    private boolean isLoadData = false;
    /**
     * Single-thread scheduler running the settle timer; null when no timer runs, so startTimer
     * creates at most one.
     */
    private ScheduledExecutorService m_timer = null;

    /**
     * Number of 100 ms ticks without a new row before the pages are built.
     */
    public int m_nTimeout = -1;
    /**
     * Set once the user confirms ending the announcement, after which onUpdateAnnounceMsg shows no
     * ended notice.
     */
    private boolean isReqEnd = false;
    /**
     * Set in onDestroyView and checked by network callbacks so they return once the views are
     * gone; volatile so the write is seen across threads.
     */
    private volatile boolean isViewDestroyed = false;

    private boolean useDummyData = false;

    /**
     * Time of the last slider change in milliseconds, -1 until set; updateMQTTData compares it
     * against a 2000 ms window.
     */
    public static long seekbarChangedTimestamp = -1;

    /**
     * Fractions applied by initViewOptions: mask width and height, and the shares of the mask
     * height given to the body and to the title bar, which add up to 1 in each orientation.
     */
    float maskPercentWidth = 0, maskPercentHeight = 0, volumeBodyPercentHeight = 0, titlebarPercentHeight = 0;

    public HDAVolumeModule() {
        super(ViewType.DEFAULT, true);
    }

    /**
     * Sizes are computed here because onCreateView needs listIDividerHeight and normalFontSize
     * while it builds the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          updateSizes();
    }

    /**
     * Builds the view for the module type found in mData. loadData has to run before the mode
     * branch below, since that branch reads moduleType, which loadData copies from mData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // The waiting indicator stays up until initViewOptions, the settle timer or a request
        // callback hides it.
        ShowWaiting(10);

        isReqEnd = false;
        isViewDestroyed = false;
        loadData();
        rootView = inflater.inflate(R.layout.hda_volume_module_main, null);

        volumeRoot = rootView.findViewById(R.id.hda_volume_root_view);
        volumeBody = rootView.findViewById(R.id.hda_volume_body);
        maskLayout = rootView.findViewById(R.id.hda_volume_mask);
        volumeViewPager = rootView.findViewById(R.id.hda_volume_viewpager);
        fixedPageLayout = rootView.findViewById(R.id.hda_volume_fixed_panel);
        titlebarRoot = rootView.findViewById(R.id.hda_common_bottom_titlebar);
        advancedSettingLayout = rootView.findViewById(R.id.hda_advanced_settings);

        tvTitle = rootView.findViewById(R.id.title_name);
        HDACommonUtils.getInstance().setCommonTextView(tvTitle, normalFontSize);
        btnLeft = rootView.findViewById(R.id.title_left_button);

        btnRight1 = rootView.findViewById(R.id.title_right_button1);
        btnRight1.setBackgroundResource(R.drawable.selector_input);
        btnRight2 = rootView.findViewById(R.id.title_right_button2);
        btnRight2.setBackgroundResource(R.drawable.selector_endgroup);

        optionLayout = rootView.findViewById(R.id.ring_main_option_popup);
        optionListviewRootLayout = rootView.findViewById(R.id.ring_overlay_control_listview_root);
        optionBottomLayout = rootView.findViewById(R.id.ring_main_option_popup_bottom);
        selectInputRecyclerLayout = rootView.findViewById(R.id.hda_volume_select_input_layout);
        selectInputRecyclerView = rootView.findViewById(R.id.hda_volume_select_input_list);
        selectInputRecyclerLayout.setVisibility(View.INVISIBLE);

        // Transparent divider listIDividerHeight pixels tall, so picker rows are spaced apart
        // without a drawn line.
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        ShapeDrawable evenColorDrawable = new ShapeDrawable();
        evenColorDrawable.setIntrinsicWidth(1);
        evenColorDrawable.setIntrinsicHeight(listIDividerHeight);
        evenColorDrawable.getPaint().setColor(Color.TRANSPARENT);
        divider.setDrawable(evenColorDrawable);
        selectInputRecyclerView.addItemDecoration(divider);

        // Picker module types open straight on their picker layout; every other type starts on the
        // volume list.
        if(moduleType == MODULE_TYPE_VOLUME_MIC_SELECT_ZONE || moduleType == MODULE_TYPE_VOLUME_SOUND_SELECT_ZONE){
            currentMode = MODE_SELECT_ZONE;
        }else if(moduleType == MODULE_TYPE_VOLUME_ZONEEQ_SELECT_ZONE){
            currentMode = MODE_SELECT_ZONE_EQ;
        }else{
            currentMode = MODE_LIST_VOLUME;
        }

        // The parametric EQ return path reopens mic settings as the mic module and skips
        // initViewOptions here, because showMicSettings calls it.
        if(moduleType == MODULE_TYPE_VOLUME_PARAMETRIC_BACK){
            HideWaiting();
            currentMode = MODE_LIST_VOLUME;
            moduleType = MODULE_TYPE_VOLUME_MIC;
            showMicSettings();
        }else{
            initViewOptions();
        }

        try{
            // The mixer hides the default title container while it is shown; onDestroyView makes
            // it visible again.
            if(moduleType == MODULE_TYPE_VOLUME_MIXER) TCApp.getTitleBar().setTitleDefaultContainerVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            if(currentMode == MODE_LIST_VOLUME && moduleType != MODULE_TYPE_VOLUME_MIXER){
                if(moduleType == MODULE_TYPE_VOLUME_DUCKING_MIC || moduleType == MODULE_TYPE_VOLUME_DUCKING_NORMAL){
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setPageIndicator();
    }

    /**
     * Rebuilds the layout for the new orientation from the state kept in fields. The sizes must be
     * recomputed first, since every branch below lays out with them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateSizes();

        log.print("[dijeon] hda onConfigurationChanged!");
        // In list mode the page views are rebuilt, so countPerPage and the fixed panel match the
        // new orientation before setViewPager runs below.
        if(currentMode == MODE_LIST_VOLUME){
            initViewOptions();
            setPageIndicator();
        }else if(currentMode == MODE_SELECT_INPUT){
            showSelectInput();
        }else if(currentMode == MODE_SELECT_ZONE){
            showSelectZone();
        }else if(currentMode == MODE_MIC_SETTINGS){
            // prevMode is restored first because showMicSettings copies currentMode into prevMode;
            // otherwise prevMode would become MODE_MIC_SETTINGS and back would return to mic
            // settings again.
            currentMode = prevMode;
            showMicSettings();
        }else if(currentMode == MODE_SELECT_ZONE_EQ){
            showSelectZoneEQ();
            initViewOptions();
            return;
        }

        // The pages are rebuilt for every mode except zone EQ, including picker modes whose pager
        // is hidden behind the list.
        setViewPager();
        checkAllMute();

        // An open options popup is filled again, so its width and heights follow the new
        // orientation.
        if(optionLayout != null && optionLayout.getVisibility() == View.VISIBLE){
            populateOption();
        }

        // An open advanced settings view is recreated at the same menu and position. goSettings
        // builds a new view only when settingsView is null, which is why it is cleared first.
        if(advancedSettingLayout != null && advancedSettingLayout.getVisibility() == View.VISIBLE && settingsView != null){
            int menuType = settingsView.menuType;
            int position = settingsView.position;
            settingsView = null;
            goSettings(menuType, position);
        }else{
            settingsView = null;
        }
    }

    /**
     * Lays out the screen for currentMode and moduleType: which panel is visible, the mask and
     * title bar fractions, the title text, and the icons and listeners of the three buttons. A
     * ConstraintSet cloned from volumeRoot carries the mask size, while the body and title bar
     * heights are set on their layout params.
     */
    public void initViewOptions(){

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(volumeRoot);
        maskPercentWidth = 0; maskPercentHeight = 0; volumeBodyPercentHeight = 0; titlebarPercentHeight = 0;

        ViewGroup.MarginLayoutParams tvTitleLp = (ViewGroup.MarginLayoutParams) tvTitle.getLayoutParams();
        tvTitleLp.leftMargin = 0; tvTitleLp.rightMargin = 0;
        // Reset on every pass, so an earlier setFixedPanel call does not leave the page size
        // reduced for a module without a fixed panel.
        countPerPage = LIST_ITEM_COUNT;
        // Collapses the fixed panel each time; setFixedPanel below opens it again only for the
        // types that have one.
        initFixedPanel();

        if(currentMode == MODE_LIST_VOLUME){

            // The noise and limiter pages show fixed setting rows built from micStatusInfo in
            // place of zone rows.
            if(moduleType == MODULE_TYPE_VOLUME_MIC_SETTING_NOISE){
                setMICNoisePageViews();
            }else if(moduleType == MODULE_TYPE_VOLUME_MIC_SETTING_LIMITER){
                setMICLimiterPageViews();
            }else{
                setVolumePageViews();
            }

            if(TCApp.isOrientationLandscape()){
                maskPercentWidth = 0.88964844f;
                maskPercentHeight = 0.99f;
                volumeBodyPercentHeight = 0.86907446f;
                titlebarPercentHeight = 0.1309255f;
            }else{
                maskPercentWidth = 0.975f;
                maskPercentHeight = 0.92009133f;
                volumeBodyPercentHeight = 0.9280397f;
                titlebarPercentHeight = 0.0719603f;
            }

            ((ConstraintLayout.LayoutParams)(volumeBody.getLayoutParams())).matchConstraintPercentHeight = volumeBodyPercentHeight;

            titlebarRoot.setBackgroundResource(R.drawable.mask95);
            // The title bar is anchored under the volume body here and under the picker list in
            // the other branch, because only one of the two is visible.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) (titlebarRoot.getLayoutParams());
            layoutParams.topToBottom = volumeBody.getId();

            btnLeft.setOnClickListener(this);
            btnLeft.setBackgroundResource(R.drawable.selector_close);

            // Button roles by type: the left button closes or goes back, and the right buttons
            // carry the input, mute-all, options or end actions that onClick dispatches on
            // moduleType.
            switch (moduleType){
                case MODULE_TYPE_VOLUME:
                    btnRight1.setOnClickListener(null);
                    btnRight1.setVisibility(View.INVISIBLE);
                    btnRight2.setOnClickListener(this);
                    btnRight2.setBackgroundResource(R.drawable.selector_endgroup);
                    btnRight2.setVisibility(View.VISIBLE);
                    HDACommonUtils.getInstance().setTextCutOffSingleLine(tvTitle, "Room Volume");
                    break;
                // The mixer takes its title from the core's button name and falls back to the
                // fixed text when that name is blank or cannot be read.
                case MODULE_TYPE_VOLUME_MIXER:
                    btnRight1.setOnClickListener(this);
                    btnRight1.setVisibility(View.VISIBLE);
                    btnRight2.setOnClickListener(this);
                    btnRight2.setBackgroundResource(R.drawable.selector_op_open);
                    btnRight2.setVisibility(View.VISIBLE);

                    String btnName = "";
                    try{
                        btnName = TCApp.getInstance().getTCCore().m_szButtonName;
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if(btnName.trim().length() < 1){
                        btnName = "Volume Mixer";
                    }
                    HDACommonUtils.getInstance().setTextCutOffSingleLine(tvTitle, btnName);

                    break;
                // Announcement and ducking screens: right1 becomes mute-all and right2 ends the
                // event. The title gets a margin of one button width on each side, so scrolling
                // text does not run under the buttons.
                case MODULE_TYPE_VOLUME_DUCKING_MIC:
                case MODULE_TYPE_VOLUME_DUCKING_NORMAL:
                case MODULE_TYPE_VOLUME_MIC:
                case MODULE_TYPE_VOLUME_ZONEEQ_SELECT_ZONE:
                case MODULE_TYPE_VOLUME_SOUND_SELECT_ZONE:
                case MODULE_TYPE_VOLUME_SOUND:
                    btnLeft.setBackgroundResource(R.drawable.selector_btn_item_back);
                    btnRight1.setOnClickListener(this);
                    btnRight1.setBackgroundResource(R.drawable.selector_endgroup);
                    btnRight1.setVisibility(View.VISIBLE);

                    btnRight2.setOnClickListener(this);
                    btnRight2.setBackgroundResource(R.drawable.selector_btn_end);
                    btnRight2.setVisibility(View.VISIBLE);
                    HDACommonUtils.getInstance().setTextScrollOnce(tvTitle, hdaDeviceName);
                    tvTitleLp.leftMargin = btnWidth; tvTitleLp.rightMargin = btnWidth;
                    // Sizes the fixed panel for mic and sound types and lowers countPerPage, which
                    // setVolumePageViews reads on its next run.
                    setFixedPanel();
                    break;
                // Mic settings pages have no right-hand actions; only the back button remains.
                case MODULE_TYPE_VOLUME_MIC_SETTING_NOISE:
                case MODULE_TYPE_VOLUME_MIC_SETTING_LIMITER:
                    btnLeft.setBackgroundResource(R.drawable.selector_btn_item_back);
                    btnRight1.setVisibility(View.INVISIBLE);
                    btnRight2.setVisibility(View.INVISIBLE);
                    if(moduleType == MODULE_TYPE_VOLUME_MIC_SETTING_LIMITER){
                        HDACommonUtils.getInstance().setTextScrollOnce(tvTitle, hdaDeviceName + " Limiter Settings");
                    }else if(moduleType == MODULE_TYPE_VOLUME_MIC_SETTING_NOISE){
                        HDACommonUtils.getInstance().setTextScrollOnce(tvTitle, hdaDeviceName + " Noise Suppressor Settings");
                    }
                    break;
            }

            // Only one of the two panels shows at a time; this branch hides the picker list.
            selectInputRecyclerLayout.setVisibility(View.INVISIBLE);
            volumeBody.setVisibility(View.VISIBLE);

        }else if(currentMode == MODE_SELECT_INPUT || currentMode == MODE_SELECT_ZONE || currentMode == MODE_MIC_SETTINGS
                || currentMode == MODE_MIC_SETTINGS_PHANTOM_POWER  || currentMode == MODE_SELECT_ZONE_EQ){


            // Picker and settings modes use a narrower mask in landscape and a shorter one in
            // portrait; the split between body and title bar is the same in both orientations.
            if(TCApp.isOrientationLandscape()){
                maskPercentWidth = 0.5644531f;
                maskPercentHeight = 0.999f;
            }else{
                maskPercentWidth = 0.9633333f;
                maskPercentHeight = 0.510274f;
            }
            volumeBodyPercentHeight = 0.8702461f;
            titlebarPercentHeight = 0.12975392f;

            ((ConstraintLayout.LayoutParams)(selectInputRecyclerLayout.getLayoutParams())).matchConstraintPercentHeight = volumeBodyPercentHeight;
            selectInputRecyclerLayout.setVisibility(View.VISIBLE);
            volumeBody.setVisibility(View.INVISIBLE);

            // Mic settings pages use a flat dark background, while the pickers use the gray panel
            // drawable.
            if(currentMode == MODE_MIC_SETTINGS || currentMode == MODE_MIC_SETTINGS_PHANTOM_POWER){
                selectInputRecyclerLayout.setBackgroundColor(Color.parseColor("#0A1416"));
                titlebarRoot.setBackgroundColor(Color.parseColor("#0A1416"));
            }else{
                selectInputRecyclerLayout.setBackgroundResource(R.drawable.graypanel);
                titlebarRoot.setBackgroundResource(R.drawable.graypanel);
            }

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) (titlebarRoot.getLayoutParams());
            layoutParams.topToBottom = selectInputRecyclerLayout.getId();

            // In input selection right2 is the OK button, which onClick turns into a move to the
            // zone picker; its listener stays as set in the list layout.
            if(currentMode == MODE_SELECT_INPUT){
                tvTitle.setText("Select Input");
                btnLeft.setBackgroundResource(R.drawable.selector_btn_item_back);
                btnRight1.setVisibility(View.INVISIBLE);
                btnRight2.setBackgroundResource(R.drawable.selector_btn_ok);
            }else if(currentMode == MODE_SELECT_ZONE){
                if(moduleType == MODULE_TYPE_VOLUME_MIC_SELECT_ZONE){
                    HDACommonUtils.getInstance().setTextCutOffSingleLine(tvTitle, hdaDeviceName + " \u2022 Select Zones");
                    btnLeft.setBackgroundResource(R.drawable.selector_btn_item_back);
                }else if(moduleType == MODULE_TYPE_VOLUME_SOUND_SELECT_ZONE){
                    HDACommonUtils.getInstance().setTextCutOffSingleLine(tvTitle, hdaDeviceName + " - Select Zones");
                    btnLeft.setBackgroundResource(R.drawable.selector_btn_item_back);
                }else{
                    tvTitle.setText("Select Zones");
                }

                btnLeft.setOnClickListener(this);
                btnRight1.setVisibility(View.INVISIBLE);
                btnRight2.setBackgroundResource(R.drawable.selector_btn_ok);
                btnRight2.setVisibility(View.VISIBLE);
                btnRight2.setOnClickListener(this);
            }else if(currentMode == MODE_MIC_SETTINGS){
                HDACommonUtils.getInstance().setTextCutOffSingleLine(tvTitle, hdaDeviceName + " Settings");
                btnLeft.setBackgroundResource(R.drawable.selector_btn_item_back);
                btnRight1.setVisibility(View.INVISIBLE);
                btnRight2.setVisibility(View.INVISIBLE);
                // Mic settings register the MQTT listener, so mic status messages keep the
                // settings rows current.
                HDANetworkUtils.getInstance().setMqttMsgListener(mqttMsgListener);
            }else if(currentMode == MODE_MIC_SETTINGS_PHANTOM_POWER){
                HDACommonUtils.getInstance().setTextCutOffSingleLine(tvTitle, hdaDeviceName + " Phantom Power");
                btnLeft.setBackgroundResource(R.drawable.selector_btn_item_back);
                btnRight1.setVisibility(View.INVISIBLE);
                btnRight2.setVisibility(View.INVISIBLE);
            }else if(currentMode == MODE_SELECT_ZONE_EQ){
                HDACommonUtils.getInstance().setTextCutOffSingleLine(tvTitle, " Zone EQ - Select Zone");
                btnLeft.setBackgroundResource(R.drawable.selector_btn_close);
                btnLeft.setOnClickListener(this);
                btnRight1.setVisibility(View.INVISIBLE);
                btnRight2.setBackgroundResource(R.drawable.selector_btn_ok);
                btnRight2.setVisibility(View.VISIBLE);
                btnRight2.setOnClickListener(this);
            }

            // Pickers hide the page indicator in the status bar, while the mic settings pages keep
            // showing the pager's indicator.
            if(currentMode == MODE_SELECT_ZONE_EQ || currentMode == MODE_SELECT_ZONE || currentMode == MODE_SELECT_INPUT){
                TCApp.getStatusBar().setPageInfo(null);
            }else{
                TCApp.getStatusBar().setPageInfo(mLPageIndicator);
            }
        }

        tvTitle.setLayoutParams(tvTitleLp);
        // The mask size goes through the ConstraintSet and takes effect together with the set's
        // other constraints when applyTo runs.
        constraintSet.constrainPercentWidth(R.id.hda_volume_winmask, maskPercentWidth);
        constraintSet.constrainPercentHeight(R.id.hda_volume_winmask, maskPercentHeight);
        ((ConstraintLayout.LayoutParams)(titlebarRoot.getLayoutParams())).matchConstraintPercentHeight = titlebarPercentHeight;
        constraintSet.applyTo(volumeRoot);

        // While data is still loading the indicator stays up; the timer or a request callback
        // hides it later.
        if(isLoadData) HideWaiting();
    }

    @Override
    public void updateView() {
        loadData();
    }

    /**
     * Gives the whole mask to the pager and none to the fixed panel.
     */
    private void initFixedPanel(){
        ((ConstraintLayout.LayoutParams)(fixedPageLayout.getLayoutParams())).matchConstraintPercentWidth = 0;
        ((ConstraintLayout.LayoutParams)(fixedPageLayout.getLayoutParams())).matchConstraintPercentHeight = 0;

        ((ConstraintLayout.LayoutParams)(volumeViewPager.getLayoutParams())).matchConstraintPercentWidth = 1;
        ((ConstraintLayout.LayoutParams)(volumeViewPager.getLayoutParams())).matchConstraintPercentHeight = 1;

    }

    /**
     * Splits the mask between the fixed panel and the pager for the mic, ducking mic and sound
     * types. With one mic topic the panel takes one sixth and a page shows 5 of the 6 row slots;
     * with a second mic topic it takes one third and a page shows 4. Landscape puts the panel left
     * of the pager and portrait puts it above. A value of -1 clears a constraint
     * (ConstraintLayout's UNSET), so each orientation removes the anchors the other one used.
     */
    private void setFixedPanel(){
        log.print("[dijeon] hda setFixedPanel >> "+moduleType);
        if(moduleType == MODULE_TYPE_VOLUME_MIC || moduleType == MODULE_TYPE_VOLUME_DUCKING_MIC || moduleType == MODULE_TYPE_VOLUME_SOUND){

            if(micTopic2 == null){
                countPerPage = LIST_ITEM_COUNT-1;
            }else{
                countPerPage = LIST_ITEM_COUNT-2;
            }

            ConstraintLayout.LayoutParams fixedLayoutParams = (ConstraintLayout.LayoutParams)(fixedPageLayout.getLayoutParams());
            ConstraintLayout.LayoutParams viewpagerLp = (ConstraintLayout.LayoutParams)(volumeViewPager.getLayoutParams());

            if(TCApp.isOrientationLandscape()){
                fixedLayoutParams.bottomToTop = -1;
                fixedLayoutParams.bottomToBottom = maskLayout.getId();
                fixedLayoutParams.rightToRight = -1;

                viewpagerLp.topToBottom = -1;
                viewpagerLp.topToTop = maskLayout.getId();

                fixedLayoutParams.rightToLeft = volumeViewPager.getId();
                viewpagerLp.leftToLeft = -1;
                viewpagerLp.leftToRight = fixedPageLayout.getId();

                fixedLayoutParams.matchConstraintPercentHeight = 1;
                viewpagerLp.matchConstraintPercentHeight = 1;

                if(micTopic2 == null){
                    fixedLayoutParams.matchConstraintPercentWidth = 0.16666667f;
                    viewpagerLp.matchConstraintPercentWidth = 0.8333333f;
                }else{
                    fixedLayoutParams.matchConstraintPercentWidth = 0.33333334f;
                    viewpagerLp.matchConstraintPercentWidth = 0.6666667f;
                }
            }else{

                fixedLayoutParams.rightToRight = maskLayout.getId();
                fixedLayoutParams.rightToLeft = -1;
                fixedLayoutParams.bottomToBottom = -1;

                viewpagerLp.leftToLeft = maskLayout.getId();
                viewpagerLp.leftToRight = -1;
                viewpagerLp.topToTop = -1;

                fixedLayoutParams.bottomToTop = volumeViewPager.getId();
                viewpagerLp.topToBottom = fixedPageLayout.getId();

                fixedLayoutParams.matchConstraintPercentWidth = 1;
                viewpagerLp.matchConstraintPercentWidth = 1;

                if(micTopic2 == null){
                    fixedLayoutParams.matchConstraintPercentHeight = 0.16666667f;
                    viewpagerLp.matchConstraintPercentHeight = 0.8333333f;
                }else{
                    fixedLayoutParams.matchConstraintPercentHeight = 0.33333334f;
                    viewpagerLp.matchConstraintPercentHeight = 0.6666667f;
                }
            }

            // Setting the params again makes each view request a new layout with the changed
            // constraints.
            fixedPageLayout.setLayoutParams(fixedLayoutParams);
            volumeViewPager.setLayoutParams(viewpagerLp);
        }

    }

    /**
     * Scales every size from the reference design to the device, as device size times design size
     * divided by the reference axis. Landscape sets moduleWidth and portrait sets moduleHeight;
     * each leaves the other unchanged.
     */
    private void updateSizes(){
        if(TCApp.isOrientationLandscape()){
            REFERENCE_WIDTH = _REFERENCE_WIDTH;
            REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

            moduleWidth = (int)(TCApp.getDeviceWidth() * 911.0f / REFERENCE_WIDTH);

            listViewOptionHeight = (int)(((double)TCApp.getDeviceHeight()*(double)190)/ (double)REFERENCE_HEIGHT);
            listViewOptionShortHeight = (int)(((double)TCApp.getDeviceHeight()*(double)130)/ (double)REFERENCE_HEIGHT);

        }else{
            // Portrait swaps the reference, so widths scale by 600 and heights by 1024.
            REFERENCE_WIDTH = _REFERENCE_HEIGHT;
            REFERENCE_HEIGHT = _REFERENCE_WIDTH;

            moduleHeight = (int)(TCApp.getDeviceHeight() * 806.0f / REFERENCE_HEIGHT);

            listViewOptionHeight = (int)(((double)TCApp.getDeviceHeight()*(double)196)/ (double)REFERENCE_HEIGHT);
            listViewOptionShortHeight = (int)(((double)TCApp.getDeviceHeight()*(double)130)/ (double)REFERENCE_HEIGHT);

        }

        // Example: on a 1280 by 800 landscape screen a row is 800*58/600 = 77 pixels, and on an
        // 800 by 1280 portrait screen it is 1280*58/1024 = 72.
        listItemHeight = (int)(((double)TCApp.getDeviceHeight()*(double)58)/ (double)REFERENCE_HEIGHT);
        listIDividerHeight = (int)(((double)TCApp.getDeviceHeight()*(double)4)/ (double)REFERENCE_HEIGHT);
        listViewPadding = (int)(((double)TCApp.getDeviceHeight()*(double)11)/ (double)REFERENCE_HEIGHT);
        listViewWidthPadding = (int)(((double)TCApp.getDeviceWidth()*(double)10)/ (double)REFERENCE_WIDTH);

        settingsListViewWPadding = (int)(((double)TCApp.getDeviceWidth()*(double)9)/ (double)REFERENCE_WIDTH);
        settingsListViewHPadding = (int)(((double)TCApp.getDeviceHeight()*(double)9)/ (double)REFERENCE_HEIGHT);
        settingsListViewDividerHeight = (int)(((double)TCApp.getDeviceHeight()*(double)4)/ (double)REFERENCE_HEIGHT);

        // Plain int arithmetic truncates: a 1280-pixel-wide landscape screen gives btnWidth
        // 1280*58/1024 = 72.
        scrollSize = TCApp.getDeviceWidth() * 6 / REFERENCE_WIDTH;
        btnWidth = TCApp.getDeviceWidth() * 58 / REFERENCE_WIDTH;
        micInfoPadding = TCApp.getDeviceWidth() * 4 / REFERENCE_WIDTH;

        // Font sizes come from resources, so they do not depend on the reference size.
        normalFontSize = getResources().getDimension(R.dimen.unified_title_text_size);
        normalFontSizeSmall = getResources().getDimension(R.dimen.hda_text_size_23);
        normalFontSizeSmall18 = getResources().getDimension(R.dimen.hda_text_size_18);
        normalFontSizeSmall12 = getResources().getDimension(R.dimen.hda_text_size_12);

    }

    /**
     * Pushes a changed zone to every page and to the fixed panel. The row is found by hdaid and
     * zoneindex alone, the DTO passed on is the one setVolumeData has just updated, and the loop
     * stops at the first match.
     */
    private void updateVolumePageView(HDAZoneStatusDTO statusJSON){

        for(int index : volumeInfoMap.keySet()){
            if(!volumeInfoMap.get(index).hdaid.equals(statusJSON.body.hdaid)
                    || !volumeInfoMap.get(index).zoneindex.equals(statusJSON.body.zoneindex)){
                continue;
            }

            for(HDAVolumeFragment targetFragment : pageViews){
                targetFragment.notifyFragmentItem(volumeInfoMap.get(index));
            }

            if(fixedFragment != null) fixedFragment.notifyFragmentItem(volumeInfoMap.get(index));
            break;
        }
    }

    /**
     * Splits the rows into pages of countPerPage and collects the mic, ducking mic and sound rows
     * for the fixed panel. Each call makes a new fragment list, so setViewPager must run
     * afterwards to show it.
     */
    public void setVolumePageViews(){
        pageViews = new ArrayList<>();
        // Runs before the empty check, so the mixer's order map follows the current rows.
        updateReorderVolumeMap();

        if(volumeInfoMap == null || volumeInfoMap.size() <= 0) return;

        TreeMap<Integer, HDAVolumeInfoDTO> sortedVolumeInfoMap;

        // The mixer uses the saved order when at least one row has an entry in it; rows without an
        // entry are then left out of the pages.
        if(moduleType == MODULE_TYPE_VOLUME_MIXER && reOrderVolumeInfoMap != null && reOrderVolumeInfoMap.size() > 0){
            synchronized(reOrderVolumeInfoMap){
                sortedVolumeInfoMap = new TreeMap<>(reOrderVolumeInfoMap);
            }
        }else{
            // Copies under the map's lock, the same lock updateMQTTData holds while it adds rows
            // before the first load.
            synchronized(volumeInfoMap){
                sortedVolumeInfoMap = new TreeMap<>(volumeInfoMap);
            }
        }

        ArrayList<HDAVolumeInfoDTO> volumeInfoList = new ArrayList<>();
        ArrayList<HDAVolumeInfoDTO> fixedInfoList = new ArrayList<>();
        Set<Integer> setVolume = sortedVolumeInfoMap.keySet();
        Iterator<Integer> iteratorVolume = setVolume.iterator();

        // updateCount numbers the regular rows from 1, fixedCount counts the fixed rows seen so
        // far, and passCount counts hidden mixer rows so that page breaks count only shown rows.
        int updateCount = 1;
        int fixedCount = 0;
        int passCount = 0;

        Set<String> storedValuesSet = HDACommonUtils.getPerferenceSet(PREF_KEY_HDA_ADVANCED_ZONE_REMOVE);

        while(iteratorVolume.hasNext()){

            Integer key = iteratorVolume.next();
            // Fixed rows never take a page slot. Because mic rows carry keys -10 and -9 they come
            // first in the sorted map, so fixedCount is final before any regular row reaches the
            // last-row checks.
            if("mic".equals(sortedVolumeInfoMap.get(key).type)
                    || "ducking_mic".equals(sortedVolumeInfoMap.get(key).type)
                    || "sound".equals(sortedVolumeInfoMap.get(key).type)){
                fixedInfoList.add(sortedVolumeInfoMap.get(key));
                ++fixedCount;
                continue;

            }else if(moduleType == MODULE_TYPE_VOLUME_MIXER){
                // A hidden mixer zone is counted but not shown. If it is the last regular row, the
                // page collected so far is still added, so trailing hidden rows do not drop the
                // final page.
                if(storedValuesSet.contains(sortedVolumeInfoMap.get(key).hdaid +"|"+sortedVolumeInfoMap.get(key).zoneid)){
                    ++passCount;
                    if(updateCount == sortedVolumeInfoMap.size() - fixedCount){
                        HDAVolumeFragment volumeFragment = new HDAVolumeFragment(this, volumeInfoList);
                        pageViews.add(volumeFragment);
                        break;
                    }
                    ++updateCount;
                    continue;
                }
            }

            volumeInfoList.add(sortedVolumeInfoMap.get(key));

            // On the last regular row the current partial page is added and the loop ends. Example
            // with countPerPage 5 and 13 regular rows: pages close at rows 5 and 10, and this
            // check adds the last page with 3 rows.
            if(updateCount == sortedVolumeInfoMap.size() - fixedCount){
                HDAVolumeFragment volumeFragment = new HDAVolumeFragment(this, volumeInfoList);
                pageViews.add(volumeFragment);
                break;
            }

            // Page break after every countPerPage shown rows. Example in the mixer with 7 zones,
            // countPerPage 6 and zone 3 hidden: zones 4 to 7 give 3 to 6 shown rows, and zone 7
            // closes the page through the last-row check, leaving one page of 6.
            if((updateCount-passCount)%countPerPage == 0){
                HDAVolumeFragment volumeFragment = new HDAVolumeFragment(this, volumeInfoList);
                pageViews.add(volumeFragment);
                volumeInfoList = new ArrayList<>();
            }
            ++updateCount;
        }

        try{
            // A mixer with fewer rows than a page tells the first page how many it shows; the
            // catch covers an empty pageViews.
            if(moduleType == MODULE_TYPE_VOLUME_MIXER && sortedVolumeInfoMap.size() < countPerPage){
                pageViews.get(0).displayedCount = sortedVolumeInfoMap.size();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // fixedFragment is replaced only when fixed rows exist; otherwise the earlier one is kept.
        if(fixedInfoList.size() > 0){
            fixedFragment = new HDAVolumeFragment(this, fixedInfoList);
            fixedFragment.isFixPanel = true;
        }
    }

    /**
     * Builds one page with three rows from micStatusInfo: the mic level with range -20 to 32, and
     * the suppressor threshold and release time with range 0 to 100. roomindex holds each row's
     * position. Integer.parseInt throws on a missing or non-numeric value, so a full mic status
     * must be present before this runs.
     */
    private void setMICNoisePageViews(){
        log.print("[dijeon] hda setMICNoisePageViews");
        pageViews = new ArrayList<>();
        ArrayList<HDAVolumeInfoDTO> volumeInfoList = new ArrayList<>();

        HDAVolumeInfoDTO volumeInfoDTO_mic = new HDAVolumeInfoDTO();
        volumeInfoDTO_mic.type = "mic";
        volumeInfoDTO_mic.zoneName = "Microphone";
        volumeInfoDTO_mic.hdaid = micStatusInfo.body.hdaid;
        volumeInfoDTO_mic.zoneid = micStatusInfo.body.micport;
        volumeInfoDTO_mic.isMute = "on".equals(micStatusInfo.body.mute);
        volumeInfoDTO_mic.roomindex = "0";
        volumeInfoDTO_mic.volumeLevel = Integer.parseInt(micStatusInfo.body.level);
        volumeInfoDTO_mic.volumeMax = 32;
        volumeInfoDTO_mic.volumeMin = -20;
        volumeInfoDTO_mic.peak = micStatusInfo.body.peak;
        volumeInfoDTO_mic.phantom = micStatusInfo.body.phantom.value;
        volumeInfoList.add(volumeInfoDTO_mic);

        HDAVolumeInfoDTO volumeInfoDTO_threshold = new HDAVolumeInfoDTO();
        volumeInfoDTO_threshold.type = "level";
        volumeInfoDTO_threshold.zoneName = "Threshold";
        volumeInfoDTO_threshold.hdaid = micStatusInfo.body.hdaid;
        volumeInfoDTO_threshold.zoneid = micStatusInfo.body.micport;
        volumeInfoDTO_threshold.isMute = false;
        volumeInfoDTO_threshold.roomindex = "1";
        volumeInfoDTO_threshold.volumeLevel = Integer.parseInt(micStatusInfo.body.supress.level);
        volumeInfoDTO_threshold.volumeMax = 100;
        volumeInfoDTO_threshold.volumeMin = 0;
        volumeInfoList.add(volumeInfoDTO_threshold);

        HDAVolumeInfoDTO volumeInfoDTO_release = new HDAVolumeInfoDTO();
        volumeInfoDTO_release.type = "time";
        volumeInfoDTO_release.zoneName = "Release Time";
        volumeInfoDTO_release.hdaid = micStatusInfo.body.hdaid;
        volumeInfoDTO_release.zoneid = micStatusInfo.body.micport;
        volumeInfoDTO_release.isMute = false;
        volumeInfoDTO_release.roomindex = "2";
        volumeInfoDTO_release.volumeLevel = Integer.parseInt(micStatusInfo.body.supress.time);
        volumeInfoDTO_release.volumeMax = 100;
        volumeInfoDTO_release.volumeMin = 0;
        volumeInfoList.add(volumeInfoDTO_release);

        HDAVolumeFragment volumeFragment = new HDAVolumeFragment(this, volumeInfoList);
        pageViews.add(volumeFragment);
    }

    /**
     * Same pattern for the limiter, with six rows: mic, threshold, attack, release time,
     * compression ratio and limiter level.
     */
    private void setMICLimiterPageViews(){
        log.print("[dijeon] hda setMICLimiterPageViews");
        pageViews = new ArrayList<>();
        ArrayList<HDAVolumeInfoDTO> volumeInfoList = new ArrayList<>();

        HDAVolumeInfoDTO volumeInfoDTO_mic = new HDAVolumeInfoDTO();
        volumeInfoDTO_mic.type = "mic";
        volumeInfoDTO_mic.zoneName = "Microphone";
        volumeInfoDTO_mic.hdaid = micStatusInfo.body.hdaid;
        volumeInfoDTO_mic.zoneid = micStatusInfo.body.micport;
        volumeInfoDTO_mic.isMute = "on".equals(micStatusInfo.body.mute);
        volumeInfoDTO_mic.roomindex = "0";
        volumeInfoDTO_mic.volumeLevel = Integer.parseInt(micStatusInfo.body.level);
        volumeInfoDTO_mic.volumeMax = 32;
        volumeInfoDTO_mic.volumeMin = -20;
        volumeInfoDTO_mic.peak = micStatusInfo.body.peak;
        volumeInfoDTO_mic.phantom = micStatusInfo.body.phantom.value;
        volumeInfoList.add(volumeInfoDTO_mic);

        HDAVolumeInfoDTO volumeInfoDTO_threshold = new HDAVolumeInfoDTO();
        volumeInfoDTO_threshold.type = "threshold";
        volumeInfoDTO_threshold.zoneName = "Threshold";
        volumeInfoDTO_threshold.hdaid = micStatusInfo.body.hdaid;
        volumeInfoDTO_threshold.zoneid = micStatusInfo.body.micport;
        volumeInfoDTO_threshold.isMute = false;
        volumeInfoDTO_threshold.roomindex = "1";
        volumeInfoDTO_threshold.volumeLevel = Integer.parseInt(micStatusInfo.body.eq.limiter.threshold);
        volumeInfoDTO_threshold.volumeMax = 100;
        volumeInfoDTO_threshold.volumeMin = 0;
        volumeInfoList.add(volumeInfoDTO_threshold);

        HDAVolumeInfoDTO volumeInfoDTO_attack = new HDAVolumeInfoDTO();
        volumeInfoDTO_attack.type = "attack";
        volumeInfoDTO_attack.zoneName = "Attack";
        volumeInfoDTO_attack.hdaid = micStatusInfo.body.hdaid;
        volumeInfoDTO_attack.zoneid = micStatusInfo.body.micport;
        volumeInfoDTO_attack.isMute = false;
        volumeInfoDTO_attack.roomindex = "2";
        volumeInfoDTO_attack.volumeLevel = Integer.parseInt(micStatusInfo.body.eq.limiter.attack);
        volumeInfoDTO_attack.volumeMax = 100;
        volumeInfoDTO_attack.volumeMin = 0;
        volumeInfoList.add(volumeInfoDTO_attack);

        HDAVolumeInfoDTO volumeInfoDTO_release = new HDAVolumeInfoDTO();
        volumeInfoDTO_release.type = "time";
        volumeInfoDTO_release.zoneName = "Release Time";
        volumeInfoDTO_release.hdaid = micStatusInfo.body.hdaid;
        volumeInfoDTO_release.zoneid = micStatusInfo.body.micport;
        volumeInfoDTO_release.isMute = false;
        volumeInfoDTO_release.roomindex = "3";
        volumeInfoDTO_release.volumeLevel = Integer.parseInt(micStatusInfo.body.eq.limiter.time);
        volumeInfoDTO_release.volumeMax = 100;
        volumeInfoDTO_release.volumeMin = 0;
        volumeInfoList.add(volumeInfoDTO_release);

        HDAVolumeInfoDTO volumeInfoDTO_ratio = new HDAVolumeInfoDTO();
        volumeInfoDTO_ratio.type = "ratio";
        volumeInfoDTO_ratio.zoneName = "Comp Ratio";
        volumeInfoDTO_ratio.hdaid = micStatusInfo.body.hdaid;
        volumeInfoDTO_ratio.zoneid = micStatusInfo.body.micport;
        volumeInfoDTO_ratio.isMute = false;
        volumeInfoDTO_ratio.roomindex = "4";
        // The ratio is stored as an index into HDAVolumeFragment.COMP_RATIO, converted by
        // HDACommonUtils, so the slider runs from 0 to the last index.
        volumeInfoDTO_ratio.volumeLevel = HDACommonUtils.getLimiterRatioIndex(micStatusInfo.body.eq.limiter.ratio);
        volumeInfoDTO_ratio.volumeMax = HDAVolumeFragment.COMP_RATIO.length-1;
        volumeInfoDTO_ratio.volumeMin = 0;
        volumeInfoList.add(volumeInfoDTO_ratio);

        HDAVolumeInfoDTO volumeInfoDTO_level = new HDAVolumeInfoDTO();
        volumeInfoDTO_level.type = "level";
        volumeInfoDTO_level.zoneName = "Limiter Level";
        volumeInfoDTO_level.hdaid = micStatusInfo.body.hdaid;
        volumeInfoDTO_level.zoneid = micStatusInfo.body.micport;
        volumeInfoDTO_level.isMute = false;
        volumeInfoDTO_level.roomindex = "5";
        volumeInfoDTO_level.volumeLevel = Integer.parseInt(micStatusInfo.body.eq.limiter.level);
        volumeInfoDTO_level.volumeMax = 100;
        volumeInfoDTO_level.volumeMin = 0;
        volumeInfoList.add(volumeInfoDTO_level);

        HDAVolumeFragment volumeFragment = new HDAVolumeFragment(this, volumeInfoList);
        pageViews.add(volumeFragment);

    }

    /**
     * Refreshes the existing noise rows in place from micStatusInfo, matching them by the type set
     * in setMICNoisePageViews, then asks the page to redraw. It expects the noise page at index 0.
     */
    private void updateMICNoisePageViews(){

        HDAVolumeFragment fragment = pageViews.get(0);

        for(HDAVolumeInfoDTO volumeInfoDTO : fragment.volumeInfoList){
            if("mic".equals(volumeInfoDTO.type)){
                volumeInfoDTO.isMute = "on".equals(micStatusInfo.body.mute);
                volumeInfoDTO.volumeLevel = Integer.parseInt(micStatusInfo.body.level);
                volumeInfoDTO.peak = micStatusInfo.body.peak;
                volumeInfoDTO.phantom = micStatusInfo.body.phantom.value;
                continue;
            }

            if("level".equals(volumeInfoDTO.type)){
                volumeInfoDTO.volumeLevel = Integer.parseInt(micStatusInfo.body.supress.level);
                continue;
            }

            if("time".equals(volumeInfoDTO.type)){
               volumeInfoDTO.volumeLevel = Integer.parseInt(micStatusInfo.body.supress.time);
            }
        }

        fragment.notifyAllFragment();

    }

    /**
     * Limiter counterpart: each row type maps to one limiter field, and the ratio is converted
     * back to an index.
     */
    private void updateMICLimiterPageViews(){

        HDAVolumeFragment fragment = pageViews.get(0);

        for(HDAVolumeInfoDTO volumeInfoDTO : fragment.volumeInfoList){
            if("mic".equals(volumeInfoDTO.type)){
                volumeInfoDTO.isMute = "on".equals(micStatusInfo.body.mute);
                volumeInfoDTO.volumeLevel = Integer.parseInt(micStatusInfo.body.level);
                volumeInfoDTO.peak = micStatusInfo.body.peak;
                volumeInfoDTO.phantom = micStatusInfo.body.phantom.value;
                continue;
            }

            if("threshold".equals(volumeInfoDTO.type)){
                volumeInfoDTO.volumeLevel = Integer.parseInt(micStatusInfo.body.eq.limiter.threshold);
                continue;
            }

            if("attack".equals(volumeInfoDTO.type)){
                volumeInfoDTO.volumeLevel = Integer.parseInt(micStatusInfo.body.eq.limiter.attack);
                continue;
            }

            if("time".equals(volumeInfoDTO.type)){
                volumeInfoDTO.volumeLevel = Integer.parseInt(micStatusInfo.body.eq.limiter.time);
                continue;
            }

            if("ratio".equals(volumeInfoDTO.type)){
                volumeInfoDTO.volumeLevel = HDACommonUtils.getLimiterRatioIndex(micStatusInfo.body.eq.limiter.ratio);
                continue;
            }

            if("level".equals(volumeInfoDTO.type)){
                volumeInfoDTO.volumeLevel = Integer.parseInt(micStatusInfo.body.eq.limiter.level);
            }
        }

        fragment.notifyAllFragment();

    }

    /**
     * Redraws every page; any exception is only printed.
     */
    public void updateVolumeMixerPageviews(){

        try{
            for(HDAVolumeFragment fragment : pageViews){
                fragment.notifyAllFragment();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears the rows and the page list, reads the module arguments from mData, then sets up the
     * data source for the type. Announcement and ducking screens get MQTT topics and seeded rows,
     * the zone pickers a room request, zone EQ a zone request, and the volume and mixer screens
     * the zone wildcard topic plus an input request.
     */
    private void loadData(){
        volumeInfoMap = new HashMap<>();

        if (useDummyData) createDummyData();
        volumeZoneList = new ArrayList<>();
        pageViews = new ArrayList<>();

        // Defaults: device id -1, the plain volume module, and the title text used when no name is
        // passed.
        nConnectedDeviceID = mData.getInt("nConnectedDeviceID", -1);
        moduleType = mData.getInt("moduleType", MODULE_TYPE_VOLUME);
        hdaDeviceName = mData.getString("hdaDeviceName", "Announcement");

        // The parametric EQ return path carries no topics. onCreateView turns it into the mic
        // module and opens mic settings, which hear the module's topics again: it and then the EQ
        // page unsubscribed them on leaving.
        if(moduleType == MODULE_TYPE_VOLUME_PARAMETRIC_BACK){
            HDANetworkUtils.getInstance().setMqttMsgListener(mqttMsgListener);
            HDANetworkUtils.getInstance().subscribe(mTopicList);
            return;
        }

        announceID = mData.getString("announceID", "");
        micTopic = mData.getString("duckingMicTopic", null);
        micTopic2 = mData.getString("duckingMicTopic2", null);
        affectedTopicList = mData.getStringArrayList("affectedTopicList");

        // Announcement types drop their old subscriptions first, because loadData runs again on
        // the same fragment after sendCMDStartAnnounce and the topic list would otherwise grow.
        if(moduleType == MODULE_TYPE_VOLUME_DUCKING_MIC || moduleType == MODULE_TYPE_VOLUME_MIC || moduleType == MODULE_TYPE_VOLUME_DUCKING_NORMAL || moduleType == MODULE_TYPE_VOLUME_SOUND ) {

            HDANetworkUtils.getInstance().unsubscribe(mTopicList);
            mTopicList.clear();

            // Splitting tcsystem/global/hda/mic/12/3/ on slashes gives six parts, since Java drops
            // the trailing empty one, so part 4 is the device id and part 5 the mic port. The
            // seeded status puts a mic row in place before the first real message arrives.
            if(micTopic != null){
                mTopicList.add(micTopic);
                String[] tempParams = micTopic.split("\\/");
                HDAMICStatusDTO micStatusDTO = new HDAMICStatusDTO();
                if(tempParams != null && tempParams.length >= 3){
                    micStatusDTO.body.hdaid = tempParams[4];
                    micStatusDTO.body.micport = tempParams[5];
                    mqttMsgListener.onUpdateMicMsg(micStatusDTO);
                }
            }

            if(micTopic2 != null){
                mTopicList.add(micTopic2);
                String[] tempParams = micTopic2.split("\\/");
                HDAMICStatusDTO micStatusDTO = new HDAMICStatusDTO();
                if(tempParams != null && tempParams.length >= 3){
                    micStatusDTO.body.hdaid = tempParams[4];
                    micStatusDTO.body.micport = tempParams[5];
                    mqttMsgListener.onUpdateMicMsg(micStatusDTO);
                }
            }

            // Each affected zone becomes a zone topic and a placeholder row with power off,
            // numbered 1, 2, 3 in list order, so the row exists before its first status message.
            if(affectedTopicList != null && affectedTopicList.size() > 0){
                int roomIndex = 0;

                for(String affectedTopic : affectedTopicList){
                    // split drops trailing empty strings, so an entry with an empty room name,
                    // such as 12|3|, yields two parts and is skipped.
                    String[] tempParams = affectedTopic.split("\\|");

                    if(tempParams != null && tempParams.length >= 3){
                        mTopicList.add("tcsystem/global/hda/zone/" + tempParams[0] + "/" + tempParams[1] + "/");

                        HDAZoneStatusDTO zoneStatusDTO = new HDAZoneStatusDTO();
                        zoneStatusDTO.body.hdaid = tempParams[0];
                        zoneStatusDTO.body.zoneindex = tempParams[1];
                        zoneStatusDTO.body.roomname = tempParams[2];
                        zoneStatusDTO.body.roomindex = String.valueOf(++roomIndex);
                        zoneStatusDTO.body.type = null;
                        zoneStatusDTO.body.power = "off";

                        log.print("[dijeon] hda affected > "+zoneStatusDTO.body.toString());
                        mqttMsgListener.onUpdateZoneMsg(zoneStatusDTO);
                    }

                }

            }

            // The announce topic feeds onUpdateAnnounceMsg, which keeps the details for
            // showMicInfoNoti and reports the end of the event.
            if(announceID != null && announceID.length() > 0) {
                mTopicList.add("tcsystem/global/hda/announce/" + announceID + "/");
            }

            if(!mTopicList.isEmpty()){
                HDANetworkUtils.getInstance().setMqttMsgListener(mqttMsgListener);
                HDANetworkUtils.getInstance().subscribe(mTopicList);
            }

            // Ducking with a normal input shows that input as a row at key -10 named Ducking
            // Input, taking its name from the inputname argument.
            if(moduleType == MODULE_TYPE_VOLUME_DUCKING_NORMAL){
                HDAZoneStatusDTO zoneStatusJSON = new HDAZoneStatusDTO();
                zoneStatusJSON.body.roomindex = "-10";
                zoneStatusJSON.body.type = "normal";
                zoneStatusJSON.body.inputdevname = mData.getString("inputname", "");
                zoneStatusJSON.body.roomname = "Ducking Input";
                mqttMsgListener.onUpdateZoneMsg(zoneStatusJSON);
            }

        }else if(moduleType == MODULE_TYPE_VOLUME_MIC_SELECT_ZONE || moduleType == MODULE_TYPE_VOLUME_SOUND_SELECT_ZONE){
            // Mic and sound zone pickers ask for rooms; each returned room becomes a zone numbered
            // in reply order, and then the picker opens.
            HDANetworkUtils.getInstance().sendHDACommonCMD(ITCData.DataMap.URC_HDA_CMD_REQ_GET_ROOM_NOT_USING_DUCKING_PAGE, new HDANetworkUtils.OnResponseListener() {
                @Override
                public void onDone(ITCData.Recv_Bs_Data data) {

                    ArrayList<HDAReqZoneInfoDTO> arrayZoneList = HDANetworkUtils.getInstance().getZoneInfoList(data);

                    volumeZoneList = new ArrayList<>();

                    int roomIndex = 0;
                    for(HDAReqZoneInfoDTO reqZoneInfoDTO : arrayZoneList){
                        HDAVolumeZoneDTO zoneDTO = new HDAVolumeZoneDTO(String.valueOf(reqZoneInfoDTO.hdaId), String.valueOf(reqZoneInfoDTO.zoneIndex), reqZoneInfoDTO.roomName, roomIndex++);
                        volumeZoneList.add(zoneDTO);
                    }

                    // Loading is marked done first, so the initViewOptions call inside
                    // showSelectZone does not leave the waiting indicator up.
                    isLoadData = true;
                    HideWaiting();
                    showSelectZone();
                }
            });
        }else if(moduleType == MODULE_TYPE_VOLUME_ZONEEQ_SELECT_ZONE){
            // Zone EQ lists zones as input entries and preselects the first; an empty reply shows
            // nothing.
            volumeIputList = new ArrayList<>();
            HDANetworkUtils.getInstance().sendHDACommonCMD(ITCData.DataMap.URC_HDA_CMD_REQ_ZONE_ROOM_INFO, new HDANetworkUtils.OnResponseListener() {
                @Override
                public void onDone(ITCData.Recv_Bs_Data data) {
                    ArrayList<HDAReqZoneInfoDTO> arrayZoneList = HDANetworkUtils.getInstance().getZoneInfoList(data);

                    if(arrayZoneList != null && arrayZoneList.size() > 0){
                        for(int i = 0; i < arrayZoneList.size(); i++){
                            HDAReqZoneInfoDTO reqZoneInfoDTO = arrayZoneList.get(i);
                            HDAVolumeInputDTO volumeInputDTO = new HDAVolumeInputDTO(reqZoneInfoDTO.hdaId, reqZoneInfoDTO.roomName, reqZoneInfoDTO.zoneIndex, false);
                            if(i == 0) volumeInputDTO.isSelected = true;
                            volumeIputList.add(volumeInputDTO);
                        }

                        isLoadData = true;
                        HideWaiting();
                        showSelectZoneEQ();
                    }
                }
            });

        }else{
            // Volume and mixer: inputs are fetched for the options popup and picker, with no
            // action on the result. Rows arrive from the zone wildcard topic, and the settle timer
            // builds the pages.
            reqInputInfo(new IReqInputInfo() {
                @Override
                public void onResSuccess() {
                }

                @Override
                public void onResFail() {
                }
            });

            // The settle timer starts now, so pages are built about half a second later even if no
            // zone message arrives.
            startTimer(5);
            m_iCloseCount = 0;

            // The wildcard is kept in mTopicList only so that onDestroyView unsubscribes it.
            mTopicList.add("tcsystem/global/hda/zone/#");
            HDANetworkUtils.getInstance().setMqttMsgListener(mqttMsgListener);
            HDANetworkUtils.getInstance().subscribe("tcsystem/global/hda/zone/#");
        }
    }

    /**
     * Applies one zone row. Before the first load, rows are collected under the map lock and each
     * message restarts the settle count, so the pages are built once messages stop for about 500
     * ms. After that the work runs on the UI thread: an existing row is updated in place with only
     * its views refreshed, while a new row rebuilds every page.
     */
    private void updateMQTTData(HDAZoneStatusDTO zoneStatusJSON) {

        if(!isLoadData){
            if(volumeInfoMap == null) volumeInfoMap = new HashMap<>();
            synchronized(volumeInfoMap){
                setVolumeData(zoneStatusJSON, false);
            }
            startTimer(5);
            m_iCloseCount = 0;
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For 2000 ms after a slider change only the mute flag is taken, so an incoming
                // level does not move the slider the user is adjusting; adapter being set means
                // the pager exists.
                if(adapter != null && System.currentTimeMillis() - seekbarChangedTimestamp < 2000){
                    log.print("[dijeon] hda mqtt gap 11 : "+(System.currentTimeMillis() - seekbarChangedTimestamp));
                    setVolumeData(zoneStatusJSON, true);
                    updateVolumePageView(zoneStatusJSON);
                }else{
                    if (setVolumeData(zoneStatusJSON, false)){
                        updateVolumePageView(zoneStatusJSON);
                    }else{
                        // A new row can change which page each row lands on, so the whole page set
                        // is rebuilt and set on the pager.
                        setVolumePageViews();
                        setViewPager();
                    }
                }
            }
        });
        // Runs for each message after loading; checkAllMute posts its own UI work.
        checkAllMute();
    }

    /**
     * Shows the current pageViews in the pager. Each call makes a new adapter, and the offscreen
     * limit equals the page count, so every page fragment stays alive and can be notified by
     * updateVolumePageView.
     */
    public void setViewPager(){
        adapter = new HDAVolumePagerAdapter(getChildFragmentManager(), pageViews);
        volumeViewPager.setAdapter(adapter);
        volumeViewPager.setOffscreenPageLimit(pageViews.size());
        volumeViewPager.setCurrentItem(0);

        // A new indicator is built for the new adapter and hooked into the status bar by
        // setPageIndicator.
        mLPageIndicator = makePageIndicator(volumeViewPager, false);
        setPageIndicator();

        if((moduleType == MODULE_TYPE_VOLUME_MIC || moduleType == MODULE_TYPE_VOLUME_DUCKING_MIC || moduleType == MODULE_TYPE_VOLUME_SOUND) && fixedFragment != null){

            // A fixed fragment that is already added is left as it is; commitAllowingStateLoss
            // lets the add go through even after the state has been saved.
            if(fixedFragment.isAdded()) return;
            getChildFragmentManager().beginTransaction().add(R.id.hda_volume_fixed_panel, fixedFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Switches the mute-all button between its two icons from isAllMute: right2 on the plain
     * volume screen, right1 on announcement and ducking screens. The work is posted to the UI
     * thread because message callbacks call this.
     */
    private void checkAllMute(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isAllMute()){
                    if(moduleType == MODULE_TYPE_VOLUME) btnRight2.setBackgroundResource(R.drawable.selector_btn_allmute);
                    else if(moduleType == MODULE_TYPE_VOLUME_DUCKING_MIC || moduleType == MODULE_TYPE_VOLUME_MIC || moduleType == MODULE_TYPE_VOLUME_DUCKING_NORMAL || moduleType == MODULE_TYPE_VOLUME_SOUND) btnRight1.setBackgroundResource(R.drawable.selector_btn_allmute);
                }else{
                    if(moduleType == MODULE_TYPE_VOLUME) btnRight2.setBackgroundResource(R.drawable.selector_endgroup);
                    else if(moduleType == MODULE_TYPE_VOLUME_DUCKING_MIC || moduleType == MODULE_TYPE_VOLUME_MIC || moduleType == MODULE_TYPE_VOLUME_DUCKING_NORMAL || moduleType == MODULE_TYPE_VOLUME_SOUND) btnRight1.setBackgroundResource(R.drawable.selector_endgroup);
                }
            }
        });
    }

    /**
     * Adds a zone to volumeZoneList unless one with the same hdaid and zoneid is already there;
     * existing entries are not updated.
     */
    private void setZoneData(HDAZoneStatusDTO statusJSON) {
        if(volumeZoneList == null) volumeZoneList = new ArrayList<>();

        for(int i = 0; i < volumeZoneList.size(); i++){
            if(volumeZoneList.get(i).hdaid.equals(statusJSON.body.hdaid)
                    && volumeZoneList.get(i).zoneid.equals(statusJSON.body.zoneid)){
                log.print("[dijeon] hda zone Found >> "+statusJSON.body.toString());
                return;
            }
        }

        HDAVolumeZoneDTO zoneDTO = new HDAVolumeZoneDTO();
        setZoneEachData(zoneDTO, statusJSON);
        log.print("[dijeon] hda zone add >> "+zoneDTO.toString());
        volumeZoneList.add(zoneDTO);
    }

    /**
     * Stores one zone status in volumeInfoMap. A row matches when hdaid, zoneindex and type agree;
     * a match is updated in place and true tells callers to refresh only that row. Otherwise a new
     * row is inserted and false tells callers to rebuild the pages.
     */
    private boolean setVolumeData(HDAZoneStatusDTO statusJSON, boolean muteOnly) {

        if(volumeInfoMap == null) volumeInfoMap = new HashMap<>();

        boolean isUpdated = false;
        // parseInt throws on a non-numeric roomindex; on the zone message path onUpdateZoneMsg
        // catches and prints it.
        int roomIndex = Integer.parseInt(statusJSON.body.roomindex);

        for(int index : volumeInfoMap.keySet()){
            if(volumeInfoMap.get(index).hdaid.equals(statusJSON.body.hdaid)
                    && volumeInfoMap.get(index).zoneindex.equals(statusJSON.body.zoneindex)
                    && isEqualType(volumeInfoMap.get(index).type, statusJSON.body.type)){

                setVolumeEachData(volumeInfoMap.get(index), statusJSON, muteOnly);
                isUpdated = true;
                break;
            }
        }

        if(!isUpdated){
            HDAVolumeInfoDTO volumeInfoDTO = new HDAVolumeInfoDTO();
            setVolumeEachData(volumeInfoDTO, statusJSON, false);

            try{
                // In the mixer a saved order overrides the room index. Example: the saved entry
                // 12|3|2 puts zone 12|3 at key 2, while a zone with room index 5 and no saved
                // entry goes to 1005, after all ordered zones.
                if(moduleType == MODULE_TYPE_VOLUME_MIXER){
                    Set<String> dataSet = HDACommonUtils.getPerferenceSet(PREF_KEY_HDA_ADVANCED_ZONE_ORDER);

                    boolean isFound = false;
                    for(String data : dataSet){
                        if(data.indexOf(volumeInfoDTO.hdaid+"|"+volumeInfoDTO.zoneid+"|") != 0) continue;

                        roomIndex = Integer.parseInt(data.split("\\|")[2]);
                        isFound = true;
                        break;
                    }

                    if(!isFound) roomIndex += 1000;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // A duplicate key replaces the row that held it.
            volumeInfoMap.put(roomIndex, volumeInfoDTO);
        }

        return isUpdated;

    }

    /**
     * Type comparison that allows null: two nulls match, and any other pair needs a non-null row
     * type equal to the message type.
     */
    private boolean isEqualType(String infoType, String mqttType){

        if(infoType == null && mqttType == null) return true;
        else if(infoType != null) return infoType.equals(mqttType);
        return false;
    }

    /**
     * Copies a status into a row; with muteOnly set, only the mute flag changes.
     */
    private void setVolumeEachData(HDAVolumeInfoDTO volumeInfoDTO, HDAZoneStatusDTO statusJSON, boolean muteOnly){

        if(!muteOnly){
            volumeInfoDTO.type = statusJSON.body.type;
            volumeInfoDTO.hdaid = statusJSON.body.hdaid;
            volumeInfoDTO.zoneid = statusJSON.body.zoneid;
            volumeInfoDTO.zoneName = statusJSON.body.roomname;
            volumeInfoDTO.inputName = statusJSON.body.inputdevname;
            volumeInfoDTO.zoneindex = statusJSON.body.zoneindex;

            // The room index is filled only while the row still holds the empty string, so the
            // first value seen stays.
            if("".equals(volumeInfoDTO.roomindex)){
                volumeInfoDTO.roomindex = statusJSON.body.roomindex;
            }

            volumeInfoDTO.peak = statusJSON.body.peak;
            volumeInfoDTO.phantom = statusJSON.body.phantom;
            String stringLevel = statusJSON.body.volume.level;
            // A blank or missing level, max or min counts as 0; other non-numeric text makes
            // parseInt throw.
            if(stringLevel == null || stringLevel.trim().length() < 1) stringLevel = "0";
            volumeInfoDTO.volumeLevel = Integer.parseInt(stringLevel);

            String stringMax = statusJSON.body.volume.max;
            if(stringMax == null || stringMax.trim().length() < 1) stringMax = "0";
            volumeInfoDTO.volumeMax = Integer.parseInt(stringMax);

            String stringMin = statusJSON.body.volume.min;
            if(stringMin == null || stringMin.trim().length() < 1) stringMin = "0";
            volumeInfoDTO.volumeMin = Integer.parseInt(stringMin);

            volumeInfoDTO.power = statusJSON.body.power;
            volumeInfoDTO.duration = statusJSON.body.duration;
        }

        // Only the exact text off unmutes; null or any other value counts as muted.
        if("off".equals(statusJSON.body.mute)){
            volumeInfoDTO.isMute = false;
        }else{
            volumeInfoDTO.isMute = true;
        }

    }

    /**
     * Fills a picker zone from a status; a room index that cannot be parsed becomes -1 so the zone
     * is still added.
     */
    private void setZoneEachData(HDAVolumeZoneDTO zoneDTO, HDAZoneStatusDTO statusJSON){

        try{
            zoneDTO.roomindex = Integer.parseInt(statusJSON.body.roomindex);
        }catch (Exception e){
            e.printStackTrace();
            zoneDTO.roomindex = -1;
        }

        zoneDTO.hdaid = statusJSON.body.hdaid;
        zoneDTO.zoneid = statusJSON.body.zoneid;
        zoneDTO.zoneName = statusJSON.body.roomname;
        zoneDTO.isSelected = false;
    }

    /*****************************************dummy data*********************************************/
    private void createDummyDataMIc(){

        // After a 300 ms pause on a background thread, feeds ten generated zone statuses through
        // the zone listener on the UI thread: the first is typed mic, the second ducking_mic, the
        // fourth has power off, and levels step by 5.
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        for(int i = 0; i < 10; i++){
                            HDAZoneStatusDTO zoneStatusDTO = new HDAZoneStatusDTO();

                            if(i == 0){
                                zoneStatusDTO.body.type = "mic";
                            }else if(i == 1){
                                zoneStatusDTO.body.type = "ducking_mic";
                            }

                            zoneStatusDTO.body.hdaid = "27"+i;

                            if(i % 2 == 0){
                                zoneStatusDTO.body.inputdevname = "DirecTV Box No. 15 input "+i;
                                zoneStatusDTO.body.roomname = "2nd Floor Main Hallway";
                            }else{
                                zoneStatusDTO.body.inputdevname = "DirecTV  "+i;
                                zoneStatusDTO.body.roomname = "2nd Floor";
                            }

                            zoneStatusDTO.body.mute = "off";
                            zoneStatusDTO.body.roomid = ""+i;
                            zoneStatusDTO.body.roomindex = ""+i;
                            zoneStatusDTO.body.volume.level = String.valueOf(i*5);
                            zoneStatusDTO.body.volume.max = "100";
                            zoneStatusDTO.body.volume.min = "0";
                            zoneStatusDTO.body.zoneid = "z2lr";

                            if(i == 3){
                                zoneStatusDTO.body.power = "off";
                            }

                            mqttMsgListener.onUpdateZoneMsg(zoneStatusDTO);
                        }

                    }
                });

            }
        }).start();

    }

    /**
     * Same as the mic variant, but the first status is typed sound and input names are blank.
     */
    private void createDummyDataSound(){

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        for(int i = 0; i < 10; i++){
                            HDAZoneStatusDTO zoneStatusDTO = new HDAZoneStatusDTO();

                            if(i == 0){
                                zoneStatusDTO.body.type = "sound";
                            }

                            zoneStatusDTO.body.hdaid = "27"+i;

                            if(i % 2 == 0){
                                zoneStatusDTO.body.inputdevname = "";
                                zoneStatusDTO.body.roomname = "2nd Floor Main Hallway" + i;
                            }else{
                                zoneStatusDTO.body.inputdevname = "";
                                zoneStatusDTO.body.roomname = "2nd Floor" + i;
                            }

                            zoneStatusDTO.body.mute = "off";
                            zoneStatusDTO.body.roomid = "" + i;
                            zoneStatusDTO.body.roomindex = "" + i;
                            zoneStatusDTO.body.volume.level = String.valueOf(i * 5);
                            zoneStatusDTO.body.volume.max = "100";
                            zoneStatusDTO.body.volume.min = "0";
                            zoneStatusDTO.body.zoneid = "z2lr";

                            if(i == 3){
                                zoneStatusDTO.body.power = "off";
                            }

                            mqttMsgListener.onUpdateZoneMsg(zoneStatusDTO);
                        }

                    }
                });

            }
        }).start();

    }

    /**
     * Fills volumeInfoMap with twelve fixed rows under keys 1 to 12; loadData calls it only when
     * useDummyData is set.
     */
    private void createDummyData(){
        volumeInfoMap = new HashMap<>();

        HDAVolumeInfoDTO volumeInfoDTO0= new HDAVolumeInfoDTO("Zone Name0", "Input Name0", 0, false);
        volumeInfoMap.put(1, volumeInfoDTO0);

        HDAVolumeInfoDTO volumeInfoDTO1= new HDAVolumeInfoDTO("Zone Name1", "Input Name1", 0, false);
        volumeInfoMap.put(2, volumeInfoDTO1);

        HDAVolumeInfoDTO volumeInfoDTO2= new HDAVolumeInfoDTO("Maze 8100Z7,8 - 130#2 Z1LR", "Input Name2", 10, true);
        volumeInfoMap.put(3, volumeInfoDTO2);

        HDAVolumeInfoDTO volumeInfoDTO3= new HDAVolumeInfoDTO("Pool 8100Z5", "Maze 8100Z7,8 ADFUADSNFFDJDFUJUFJF", 50, false);
        volumeInfoMap.put(4, volumeInfoDTO3);

        HDAVolumeInfoDTO volumeInfoDTO4= new HDAVolumeInfoDTO("Loft 4100Z3,4LR", "Maze 8100Z7,8 - 130#2 Z1LR", 100, false);
        volumeInfoMap.put(5, volumeInfoDTO4);

        HDAVolumeInfoDTO volumeInfoDTO5= new HDAVolumeInfoDTO("Loft 4100Z3,4LR", "Maze 8100Z7,8 130#2 Z1LR", 100, false);
        volumeInfoMap.put(6, volumeInfoDTO5);

        HDAVolumeInfoDTO volumeInfoDTO6= new HDAVolumeInfoDTO("Maze 8100Z7,8", "Input Name6", 55, false);
        volumeInfoMap.put(7, volumeInfoDTO6);

        HDAVolumeInfoDTO volumeInfoDTO7= new HDAVolumeInfoDTO("Maze 8100Z7,8 - 1302 Z1LR Maze 8100Z7,8 - 130ADFEG2 Z1LR", "Input Name7", 0, false);
        volumeInfoMap.put(8, volumeInfoDTO7);

        HDAVolumeInfoDTO volumeInfoDTO8= new HDAVolumeInfoDTO("Zone Name8", "Maze 8100Z7,8 - 130#2 Z1LR Maze 8100Z7,8 - 130#2 Z1LR", 100, true);
        volumeInfoMap.put(9, volumeInfoDTO8);

        HDAVolumeInfoDTO volumeInfoDTO9= new HDAVolumeInfoDTO("Zone Na#me9", "Maze 8100Z7,8 1302 Z1LR Maze 8100Z7,8 - 1302 Z1LR", 100, true);
        volumeInfoMap.put(10, volumeInfoDTO9);

        HDAVolumeInfoDTO volumeInfoDTO10= new HDAVolumeInfoDTO("Zone N - a0", "Maze 810Z7,8 130#2 Z1LR Ma#ze 810#0Z7,8 130#2 Z1LR", 100, true);
        volumeInfoMap.put(11, volumeInfoDTO10);

        HDAVolumeInfoDTO volumeInfoDTO11= new HDAVolumeInfoDTO("Zone Na", "Maze 817,8 - 130#2 Z - 1LR - Maze 8100Z7,8 - 130#2 Z1LR", 100, true);
        volumeInfoMap.put(12, volumeInfoDTO11);

    }
    /*****************************************dummy data*********************************************/

    HDANetworkUtils.OnMQTTMsgListener mqttMsgListener = new HDANetworkUtils.OnMQTTMsgListener() {
        // A zone message first records the zone for the picker, then updates the volume rows; any
        // failure, such as a non-numeric room index, is printed and the message is dropped.
        @Override
        public void onUpdateZoneMsg(HDAZoneStatusDTO zoneStatusInfo) {
            try{
                setZoneData(zoneStatusInfo);
                updateMQTTData(zoneStatusInfo);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onUpdateInputMsg(HDAInputStatusMQTTDTO updatedInputMQTTDTO) {

        }

        @Override
        public void onUpdateAmpMsg(HDAAmpStatusMQTTDTO updatedAmpMQTTDTO) {

        }

        // Mic status handling. The noise and limiter pages refresh from micStatusInfo and stop
        // here; the phantom power page is refreshed and the status then goes on like any other,
        // turned into a zone row so the mic appears among the volume rows.
        @Override
        public void onUpdateMicMsg(HDAMICStatusDTO updatedMICStatusDTO) {

            // Stored before anything else, so the settings pages and selectPhantomPower read this
            // status.
            micStatusInfo = updatedMICStatusDTO;

            if(currentMode == MODE_MIC_SETTINGS_PHANTOM_POWER && micSettingsAdapter != null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        micSettingsAdapter.notifyDataSetChanged();
                    }
                });
            }else{
                if(moduleType == MODULE_TYPE_VOLUME_MIC_SETTING_NOISE){
                    updateMICNoisePageViews();
                    return;
                }else if(moduleType == MODULE_TYPE_VOLUME_MIC_SETTING_LIMITER){
                    updateMICLimiterPageViews();
                    return;
                }
            }

            HDAZoneStatusDTO zoneStatusDTO = new HDAZoneStatusDTO();

            // The type follows the screen: ducking_mic on ducking, mic on the mic module or in mic
            // settings; in other cases it is not set here.
            if(moduleType == MODULE_TYPE_VOLUME_DUCKING_MIC){
                zoneStatusDTO.body.type = "ducking_mic";
            }else if(moduleType == MODULE_TYPE_VOLUME_MIC || currentMode == MODE_MIC_SETTINGS){
                zoneStatusDTO.body.type = "mic";
            }

            zoneStatusDTO.body.roomname = updatedMICStatusDTO.body.customname;
            zoneStatusDTO.body.hdaid = updatedMICStatusDTO.body.hdaid;
            zoneStatusDTO.body.zoneid = updatedMICStatusDTO.body.micport;
            zoneStatusDTO.body.zoneindex = updatedMICStatusDTO.body.micport;
            zoneStatusDTO.body.mute = updatedMICStatusDTO.body.mute;

            // The second mic goes to key -9 and the first to -10, so both sort ahead of the zones.
            if(micTopic2 != null && isEqualMicInfo(micTopic2, updatedMICStatusDTO.body.hdaid, updatedMICStatusDTO.body.micport)){
                zoneStatusDTO.body.roomindex = "-9";
            }else{
                zoneStatusDTO.body.roomindex = "-10";
            }

            zoneStatusDTO.body.volume.level = updatedMICStatusDTO.body.level;
            // Mic rows span -20 to 32, the same range the settings pages use.
            zoneStatusDTO.body.volume.max = "32";
            zoneStatusDTO.body.volume.min = "-20";

            zoneStatusDTO.body.peak = updatedMICStatusDTO.body.peak;
            zoneStatusDTO.body.phantom = updatedMICStatusDTO.body.phantom.value;
            updateMQTTData(zoneStatusDTO);

        }

        // Keeps the latest announce details for showMicInfoNoti. An actionstatus of 0 on a ducking
        // screen shows the ended notice, unless the user has already asked to end.
        @Override
        public void onUpdateAnnounceMsg(HDAAnnounceDTO updateAnnounceData) {

            if(updateAnnounceData == null || updateAnnounceData.body == null) return;

            updatedAnnounce = updateAnnounceData;
            log.print("[dijeon] hda ann "+ updateAnnounceData.toString() + " | " + moduleType);
            if(updateAnnounceData.body.actionstatus == 0 && !isReqEnd && (moduleType == MODULE_TYPE_VOLUME_DUCKING_MIC || moduleType == MODULE_TYPE_VOLUME_DUCKING_NORMAL)){
                showEndedEventNoti("The Ducking Event has ended.");
            }
        }
    };

    /**
     * Callback for reqInputInfo: success after the input list is parsed, failure when there is no
     * reply or the reply carries another command.
     */
    interface IReqInputInfo{
        void onResSuccess();
        void onResFail();
    }

    /**
     * Restores the saved page on the indicator, records later page changes in nActivePage and
     * shows the indicator in the status bar. Zone EQ has no pager, so it returns at once.
     */
    private void setPageIndicator(){

        if(currentMode == MODE_SELECT_ZONE_EQ) return;

        if(mLPageIndicator != null){
            mLPageIndicator.setCurrentItem(nActivePage);
            mLPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int nPage) {
                    log.print("[dijeon] hda onPageSelected : position >> "+nPage);
                    nActivePage = nPage;
                }
            });

            TCApp.getStatusBar().setPageInfo(mLPageIndicator);

        }else{
            log.print("mLPageIndicator null");
        }
    }

    /**
     * Opens the input picker, first fetching the inputs when none are cached. A missing reply and
     * an unexpected command both fall back to one more request through reqInputInfo, which opens
     * the picker on success and only hides the waiting indicator on failure.
     */
    private void reqSelectInput(){

        if(volumeIputList != null && volumeIputList.size() > 0){
            showSelectInput();
            return;
        }

        ShowWaiting(10);

        HDANetworkUtils.getInstance().sendHDACommonCMD(ITCData.DataMap.URC_HDA_CMD_REQ_INPUT_INFO, new HDANetworkUtils.OnResponseListener() {
            @Override
            public void onDone(ITCData.Recv_Bs_Data data) {
                if(data == null){

                    reqInputInfo(new IReqInputInfo() {
                        @Override
                        public void onResSuccess() {
                            HideWaiting();
                            showSelectInput();
                        }

                        @Override
                        public void onResFail() {
                            HideWaiting();
                        }
                    });

                    return;
                }

                log.print("[dijeon] hda onDone!! data.nCmd : "+data.nCmd);

                if(ITCData.DataMap.URC_HDA_CMD_RSP_INPUT_INFO == data.nCmd){
                    volumeIputList = new ArrayList<>();

                    // Reply layout: a 4-byte count, then 69 bytes per input: 4-byte device id,
                    // 1-byte port and 64-byte name. Three inputs take 4 + 3*69 = 211 bytes. Unlike
                    // reqInputInfo, this parse also stores each input's position in index.
                    byte[] inputSize = new byte[4];
                    System.arraycopy(data.byData, 0, inputSize, 0, 4);
                    int inputNum = DBParser.ByteToInt(inputSize);

                    log.print("[dijeon] hda inputNum : "+inputNum);
                    int position = 4;

                    for(int i = 0; i < inputNum; i++) {
                        log.print("[dijeon] hda i > " + i);

                        byte[] hdaId = new byte[4];
                        System.arraycopy(data.byData, position, hdaId, 0, 4);
                        position += 4;

                        byte inputIndex = data.byData[position];
                        position += 1;

                        byte[] bInputName = new byte[64];
                        System.arraycopy(data.byData, position, bInputName, 0, 64);
                        position += 64;

                        HDAVolumeInputDTO inputDTO = new HDAVolumeInputDTO();
                        inputDTO.hdaId = DBParser.ByteToInt(hdaId);
                        inputDTO.inputPort = inputIndex;
                        inputDTO.inputName = DBParser.ByteToString(bInputName);
                        inputDTO.index = i;
                        log.print("[dijeon] hda >> " + inputDTO.toString());
                        volumeIputList.add(inputDTO);
                    }

                    // The first input starts selected, so a non-empty picker opens with a choice
                    // made.
                    if(volumeIputList != null && volumeIputList.size() > 0) volumeIputList.get(0).isSelected = true;
                    showSelectInput();
                    HideWaiting();

                }else{
                    reqInputInfo(new IReqInputInfo() {
                        @Override
                        public void onResSuccess() {
                            HideWaiting();
                            showSelectInput();
                        }

                        @Override
                        public void onResFail() {
                            HideWaiting();
                        }
                    });
                }

            }
        });
    }

    /**
     * Clears the picker selections when leaving the pickers, so the next visit starts with nothing
     * chosen.
     */
    private void unSelectZoneList(){

        for(HDAVolumeZoneDTO zoneDTO : volumeZoneList){
            zoneDTO.isSelected = false;
        }
    }

    /**
     * Shows the zone picker. The chosen input is read from inputAdapter before that adapter is
     * replaced by the zone adapter, and sendSetZoneInfo relies on it. Zones are sorted by the
     * DTO's natural order.
     */
    private void showSelectZone(){
        currentMode = MODE_SELECT_ZONE;

        if(inputAdapter != null) selectedInputDTO = inputAdapter.getSelectedInpurtDTO();

        Collections.sort(volumeZoneList);
        zoneAdapter = new HDAVolumeSelectZoneAdapter(this, volumeZoneList);
        log.print("[dijeon] hda showSelectZone volumeZoneList "+volumeZoneList.size());
        selectInputRecyclerView.setAdapter(zoneAdapter);

        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)selectInputRecyclerView.getLayoutParams();

        // With more rows than LIST_ITEM_COUNT the list scrolls, and the scroll bar is drawn in the
        // right padding. Up to that count the layout manager refuses vertical scrolling and the
        // padding is equal on both sides.
        if(volumeZoneList != null && volumeZoneList.size() > LIST_ITEM_COUNT) {
            margin.rightMargin = listViewWidthPadding;
            selectInputRecyclerView.setLayoutParams(margin);

            selectInputRecyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            selectInputRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            selectInputRecyclerView.setPadding(listViewWidthPadding, listViewPadding, scrollSize, listViewPadding);
        }else{
            margin.rightMargin = 0;
            selectInputRecyclerView.setLayoutParams(margin);
            selectInputRecyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            selectInputRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            selectInputRecyclerView.setPadding(listViewWidthPadding, listViewPadding, listViewWidthPadding, listViewPadding);
        }

        initViewOptions();
    }

    /**
     * Zone EQ picker built from volumeIputList. Unlike the other pickers it leaves currentMode and
     * initViewOptions to its callers.
     */
    private void showSelectZoneEQ(){
        inputAdapter = new HDAVolumeSelectInputAdapter(this, volumeIputList);
        selectInputRecyclerView.setAdapter(inputAdapter);
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)selectInputRecyclerView.getLayoutParams();

        if(volumeIputList != null && volumeIputList.size() > LIST_ITEM_COUNT) {
            margin.rightMargin = listViewWidthPadding;
            selectInputRecyclerView.setLayoutParams(margin);

            selectInputRecyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            selectInputRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            selectInputRecyclerView.setPadding(listViewWidthPadding, listViewPadding, scrollSize, listViewPadding);
        }else{
            margin.rightMargin = 0;
            selectInputRecyclerView.setLayoutParams(margin);
            selectInputRecyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            selectInputRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            selectInputRecyclerView.setPadding(listViewWidthPadding, listViewPadding, listViewWidthPadding, listViewPadding);
        }
    }

    /**
     * Shows the input picker. In the mixer with a saved order, only inputs that have an entry are
     * listed, each copied with its saved position as index and sorted by it, with the first
     * preselected; without a saved order the cached list is shown as it is.
     */
    private void showSelectInput(){
        currentMode = MODE_SELECT_INPUT;

        if(moduleType == MODULE_TYPE_VOLUME_MIXER){
            Set<String> dataSet = HDACommonUtils.getPerferenceSet(PREF_KEY_HDA_ADVANCED_INPUT_ORDER);
            if(dataSet == null || dataSet.size() == 0){
                inputAdapter = new HDAVolumeSelectInputAdapter(this, volumeIputList);
            }else{
                ArrayList<HDAVolumeInputDTO> sortedInputList = new ArrayList<>();

                for(HDAVolumeInputDTO inputDTO : volumeIputList){
                    for(String data : dataSet){
                        if(data.indexOf(inputDTO.hdaId+"|"+inputDTO.inputPort+"|") != 0) continue;

                        HDAVolumeInputDTO newInputDTO = new HDAVolumeInputDTO(inputDTO.hdaId, inputDTO.inputName, inputDTO.inputPort, false);
                        // The saved position becomes the index the sort uses; new objects are
                        // made, so the cached list keeps its own selection flags.
                        newInputDTO.index = Integer.parseInt(data.split("\\|")[2]);
                        sortedInputList.add(newInputDTO);

                        break;
                    }
                }

                Collections.sort(sortedInputList);
                if(sortedInputList.size() > 0) sortedInputList.get(0).isSelected = true;
                inputAdapter = new HDAVolumeSelectInputAdapter(this, sortedInputList);
            }
        }else{
            inputAdapter = new HDAVolumeSelectInputAdapter(this, volumeIputList);
        }

        selectInputRecyclerView.setAdapter(inputAdapter);

        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)selectInputRecyclerView.getLayoutParams();
        // Same scroll rule as the zone picker, counted on the adapter's rows, which can be fewer
        // than volumeIputList after filtering.
        if(inputAdapter != null && inputAdapter.getItemCount() > LIST_ITEM_COUNT) {
            margin.rightMargin = listViewWidthPadding;
            selectInputRecyclerView.setLayoutParams(margin);

            selectInputRecyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            selectInputRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            selectInputRecyclerView.setPadding(listViewWidthPadding, listViewPadding, scrollSize, listViewPadding);
        }else{
            margin.rightMargin = 0;
            selectInputRecyclerView.setLayoutParams(margin);
            selectInputRecyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            selectInputRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            selectInputRecyclerView.setPadding(listViewWidthPadding, listViewPadding, listViewWidthPadding, listViewPadding);
        }

        initViewOptions();
    }

    /**
     * Clears state tied to the views: the loading flag, the rows and the settings view. It removes
     * the fixed fragment, restores the mixer's title container, then clears the MQTT listener,
     * unsubscribes the topics and stops the timer.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isLoadData = false;
        isViewDestroyed = true;
        volumeIputList = new ArrayList<>();
        volumeInfoMap = null;
        settingsView = null;

        try{
            if(moduleType == MODULE_TYPE_VOLUME_MIXER) TCApp.getTitleBar().setTitleDefaultContainerVisibility(View.VISIBLE);

            log.print("[dijeon] hda fixedFragment remove "+fixedFragment);
            if(fixedFragment != null){
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.remove(fixedFragment);
                fragmentTransaction.commitAllowingStateLoss();
                fixedFragment = null;
            }
            log.print("[dijeon] hda fixedFragment remove fin.");

        }catch (Exception e){
            e.printStackTrace();
        }

        HDANetworkUtils.getInstance().setMqttMsgListener(null);
        HDANetworkUtils.getInstance().unsubscribe(mTopicList);
        stopTimer();
    }

    /**
     * Dispatches the three title buttons by moduleType and then by currentMode. right1 opens the
     * input picker in the mixer or asks to mute all on announcement screens; right2 ends an
     * announcement, opens the mixer options or mutes all, confirms a picker, or opens zone EQ; the
     * left button goes back a step or closes.
     */
    @Override
    public void onClick(View v) {

        mCore.PlayHapticBeep();
        switch(v.getId()){
            case R.id.title_right_button1:
                log.print("[dijeon] asdf moduleType1 : "+moduleType);

                if(moduleType == MODULE_TYPE_VOLUME_MIXER){
                    reqSelectInput();
                }else if(moduleType == MODULE_TYPE_VOLUME_MIC || moduleType == MODULE_TYPE_VOLUME_DUCKING_MIC || moduleType == MODULE_TYPE_VOLUME_DUCKING_NORMAL || moduleType == MODULE_TYPE_VOLUME_SOUND ){
                    showMuteAllConfrimNoti(true);
                }
                break;
            case R.id.title_right_button2:
                if(moduleType == MODULE_TYPE_VOLUME_MIC){
                    showEndCommonConfirmNoti(NOTI_END_MIC);
                }else if(moduleType == MODULE_TYPE_VOLUME_DUCKING_MIC || moduleType == MODULE_TYPE_VOLUME_DUCKING_NORMAL){
                    showEndCommonConfirmNoti(NOTI_END_DUCKING);
                }else if(moduleType == MODULE_TYPE_VOLUME_SOUND ){
                    showEndCommonConfirmNoti(NOTI_END_SOUND);
                }else if(moduleType == MODULE_TYPE_VOLUME || moduleType == MODULE_TYPE_VOLUME_MIXER || moduleType == MODULE_TYPE_VOLUME_MIC_SELECT_ZONE){

                    if(currentMode == MODE_LIST_VOLUME){

                        if(moduleType == MODULE_TYPE_VOLUME_MIXER){
                            // The options popup needs the input list to decide whether Select
                            // Input is offered, so the list is fetched first; on failure an empty
                            // list still lets the popup open.
                            if(volumeIputList == null || volumeIputList.size() == 0){
                                ShowWaiting();
                                reqInputInfo(new IReqInputInfo() {
                                    @Override
                                    public void onResSuccess() {
                                        HideWaiting();
                                        populateOption();
                                    }

                                    @Override
                                    public void onResFail() {
                                        if(volumeIputList == null) volumeIputList = new ArrayList<>();
                                        HideWaiting();
                                        populateOption();

                                    }
                                });
                            }else{
                                populateOption();
                            }
                        }else{
                            showMuteAllConfrimNoti(false);
                        }

                    }else if(currentMode == MODE_SELECT_INPUT){
                        // OK in the input picker moves on to zone selection.
                        showSelectZone();

                    }else if(currentMode == MODE_SELECT_ZONE){

                        // The mic zone picker starts the announcement, while the plain zone picker
                        // sends the input's new zones and needs at least one selected.
                        if(moduleType == MODULE_TYPE_VOLUME_MIC_SELECT_ZONE){
                            ShowWaiting();
                            sendCMDStartAnnounce();
                        }else{
                            ArrayList<HDAVolumeZoneDTO> selectedZoneList = new ArrayList<>();
                            for(HDAVolumeZoneDTO zoneDTO : zoneAdapter.getZoneList()){
                                if(zoneDTO.isSelected) selectedZoneList.add(zoneDTO);
                            }

                            if(selectedZoneList.size() < 1){
                                showSelectZoneNoti();
                            }else{
                                sendSetZoneInfo(selectedZoneList);
                            }
                        }
                    }

                }else if(moduleType == MODULE_TYPE_VOLUME_SOUND_SELECT_ZONE){
                    if(currentMode == MODE_SELECT_ZONE){
                        ShowWaiting();
                        sendCMDStartAnnounce();
                    }
                }else if(moduleType == MODULE_TYPE_VOLUME_ZONEEQ_SELECT_ZONE){
                    goZoneEQModule();
                }

                break;

            case R.id.title_left_button:
                log.print("[dijeon] asdf moduleType : "+moduleType);

                if(moduleType == MODULE_TYPE_VOLUME_MIC || moduleType == MODULE_TYPE_VOLUME_DUCKING_MIC || moduleType == MODULE_TYPE_VOLUME_MIC_SELECT_ZONE
                        || moduleType == MODULE_TYPE_VOLUME_DUCKING_NORMAL || moduleType == MODULE_TYPE_VOLUME_SOUND_SELECT_ZONE || moduleType == MODULE_TYPE_VOLUME_SOUND){
                    goBackAnnouncement();
                }else if(moduleType == MODULE_TYPE_VOLUME_MIC_SETTING_NOISE || moduleType == MODULE_TYPE_VOLUME_MIC_SETTING_LIMITER){
                    // Leaving noise or limiter settings drops the pager's views and returns to mic
                    // settings as the mic module.
                    volumeViewPager.removeAllViews();
                    moduleType = MODULE_TYPE_VOLUME_MIC;
                    showMicSettings();
                }else{
                    // Back steps through the mixer flow: from zones to inputs, from inputs to the
                    // volume list (clearing zone choices and rebuilding the pager), and from the
                    // list it closes the module.
                    if(currentMode == MODE_SELECT_ZONE){
                        showSelectInput();
                    }else if(currentMode == MODE_SELECT_INPUT){
                        currentMode = MODE_LIST_VOLUME;
                        unSelectZoneList();
                        initViewOptions();
                        setViewPager();
                    }else{
                        quit();
                    }
                }
                break;

        }
    }

    /**
     * Starts an announcement on the selected zones, then turns this fragment into the running mic
     * or sound screen. The reply's topics and affected zones are written into mData and loadData
     * runs again, as if the screen had been opened with them. announceID must hold a decimal
     * number here, because parseInt reads it.
     */
    private void sendCMDStartAnnounce(){
        // Cleared first, so the rebuilt screen keeps the waiting indicator up until its rows
        // settle.
        isLoadData = false;
        volumeIputList = new ArrayList<>();

        ArrayList<HDAVolumeZoneDTO> selectedZoneList = new ArrayList<>();
        for(HDAVolumeZoneDTO zoneDTO : zoneAdapter.getZoneList()){
            if(zoneDTO.isSelected) selectedZoneList.add(zoneDTO);
        }

        // With no zone selected, a notice is shown and nothing is sent.
        if(selectedZoneList.size() < 1){
            showNotiEmptySelected();
            return;
        }

        // Switched before sending, so the initViewOptions call made from the reply lays out the
        // volume list.
        currentMode = MODE_LIST_VOLUME;

        HDANetworkUtils.getInstance().sendCMDStartAnnounce(Integer.parseInt(announceID), selectedZoneList, new HDANetworkUtils.OnResponseListener() {
            @Override
            public void onDone(ITCData.Recv_Bs_Data data) {
                // A reply that arrives after the view is destroyed is ignored.
                if(isViewDestroyed) return;
                Log.d("dijeon", "[dijeon] hda announ data.nCmd : "+ (data == null ? "data null" : data.nCmd));

                if(data == null) return;

                if(data.nCmd == ITCData.DataMap.URC_HDA_CMD_RSP_START_ANNOUNCE){

                    // Reply layout: 2-byte announce id; 4-byte sound device id and 1-byte port;
                    // 4-byte ducking input device id and 1-byte port; 2-byte zone count; then 5
                    // bytes per zone (4-byte id, 1-byte port). Two zones take 14 + 2*5 = 24 bytes.
                    byte[] announceIdByte = new byte[2];
                    System.arraycopy(data.byData, 0, announceIdByte, 0, 2);
                    announceID= String.valueOf(DBParser.ByteToShort(announceIdByte));
                    int position = 2;

                    byte[] soundIdByte = new byte[4];
                    System.arraycopy(data.byData, position, soundIdByte, 0, 4);
                    int soundDevID = DBParser.ByteToInt(soundIdByte);
                    position += 4;
                    byte soundPortIndex = data.byData[position];
                    position += 1;

                    byte[] duckingIdByte = new byte[4];
                    System.arraycopy(data.byData, position, duckingIdByte, 0, 4);
                    int duckingInputDevId = DBParser.ByteToInt(duckingIdByte);
                    position += 4;
                    byte duckingInputPortIndex = data.byData[position];
                    position += 1;

                    // Only the mic flow subscribes to mic topics. A ducking input id of -1 adds no
                    // second topic, so the fixed panel keeps one mic.
                    if(moduleType == MODULE_TYPE_VOLUME_MIC_SELECT_ZONE){
                        mData.putString("duckingMicTopic", "tcsystem/global/hda/mic/" + soundDevID + "/" + soundPortIndex + "/");
                        if (duckingInputDevId != -1) {
                            mData.putString("duckingMicTopic2", "tcsystem/global/hda/mic/" + duckingInputDevId + "/" + duckingInputPortIndex + "/");
                        }
                    }

                    byte[] zoneSizeByte = new byte[2];
                    System.arraycopy(data.byData, position, zoneSizeByte, 0, 2);
                    int zoneSize = DBParser.ByteToShort(zoneSizeByte);
                    position += 2;

                    ArrayList<String> affectedTopicList = new ArrayList<>();
                    String affectedTopic;

                    for(int i = 0; i < zoneSize; i++){
                        byte[] affectedZoneIdByte = new byte[4];
                        System.arraycopy(data.byData, position, affectedZoneIdByte, 0, 4);
                        int affectedZoneId = DBParser.ByteToInt(affectedZoneIdByte);
                        position += 4;
                        byte affectedZonePortIndex = data.byData[position];
                        position += 1;
                        // Builds the id|port|name entries that loadData parses, taking each name
                        // from the zones the user picked.
                        affectedTopic = affectedZoneId + "|" + affectedZonePortIndex + "|" + getZoneName(selectedZoneList, affectedZoneId, affectedZonePortIndex);
                        affectedTopicList.add(affectedTopic);
                    }

                    mData.putStringArrayList("affectedTopicList", affectedTopicList);

                    // For sound, a sound row is built from the launch arguments and fed in after
                    // loadData, so it appears in the fixed panel next to the zones.
                    HDAZoneStatusDTO zoneStatusJSON = new HDAZoneStatusDTO();
                    if(moduleType == MODULE_TYPE_VOLUME_MIC_SELECT_ZONE){
                        mData.putInt("moduleType", MODULE_TYPE_VOLUME_MIC);
                    }else if(moduleType == MODULE_TYPE_VOLUME_SOUND_SELECT_ZONE){
                        zoneStatusJSON.body.type = "sound";
                        zoneStatusJSON.body.hdaid = mData.getString("michdaid", "-1");
                        zoneStatusJSON.body.zoneid = mData.getString("soundid", "-1");
                        zoneStatusJSON.body.duration = mData.getInt("duration", 0);
                        zoneStatusJSON.body.roomname = "Transport";
                        mData.putInt("moduleType", MODULE_TYPE_VOLUME_SOUND);
                    }

                    // loadData reads the new moduleType from mData, subscribes the new topics and
                    // seeds the rows; initViewOptions then lays out the list for that type.
                    loadData();
                    initViewOptions();

                    // The sound row is sent only after loadData, because loadData replaces
                    // volumeInfoMap and would drop a row added earlier.
                    if(moduleType == MODULE_TYPE_VOLUME_SOUND && mqttMsgListener != null){
                        mqttMsgListener.onUpdateZoneMsg(zoneStatusJSON);
                    }
                }
            }
        });

    }

    /**
     * Notice for an empty zone choice. It hides the waiting indicator first, since
     * sendCMDStartAnnounce shows it before checking, and it shows nothing for other module types.
     */
    private void showNotiEmptySelected(){
        HideWaiting();

        String msg = "";
        if(MODULE_TYPE_VOLUME_SOUND_SELECT_ZONE == moduleType){
            msg = "Please select at least one zone for this "+"Sound File Announcement.";
        }else if(MODULE_TYPE_VOLUME_MIC_SELECT_ZONE == moduleType){
            msg = "Please select at least one zone for this "+"Microphone Announcement.";
        }else{
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("title", hdaDeviceName);
        bundle.putString("content", msg);
        bundle.putString("btn_ok", "OK");
        bundle.putString("btn_no", null);
        bundle.putInt("nModuleUsing", 41);

        NotificationHelper.OnClickButtonListener listener = new NotificationHelper.OnClickButtonListener() {

            @Override
            public void OnClickNo() {

            }

            @Override
            public void OnClickYes() {

            }
        };

        NotificationHelper.getInstance().ShowNoti2BtnExtend(bundle, 102, listener);
    }

    /**
     * Tells the user that no inputs are enabled; onClickForSettings shows it for menu type 42 when
     * every input is hidden.
     */
    private void showNotiAddInputs(){
        Bundle bundle = new Bundle();
        bundle.putString("title", "Set Input List Order");
        bundle.putString("content", "Go to Add/Remove Inputs and select\nwhich inputs to display.");
        bundle.putString("btn_ok", "OK");
        bundle.putString("btn_no", null);
        bundle.putInt("nModuleUsing", 41);

        NotificationHelper.OnClickButtonListener listener = new NotificationHelper.OnClickButtonListener() {

            @Override
            public void OnClickNo() {

            }

            @Override
            public void OnClickYes() {

            }
        };

        NotificationHelper.getInstance().ShowNoti2Btn(bundle, -1, listener);
    }

    /**
     * Finds the picked zone whose id and port equal the reply's values and returns its name, or
     * the empty string when none matches. A non-numeric id or port ends the search with the empty
     * result.
     */
    private String getZoneName(ArrayList<HDAVolumeZoneDTO> selectedZoneList, int affectedZoneId, int affectedZonePortIndex){

        String affectedZoneName = "";

        if(selectedZoneList == null || selectedZoneList.size() < 1) return affectedZoneName;

        try{
            for(HDAVolumeZoneDTO zoneDTO : selectedZoneList){
                if (Integer.parseInt(zoneDTO.hdaid) == affectedZoneId
                        && Integer.parseInt(zoneDTO.zoneid) == affectedZonePortIndex) {
                    affectedZoneName = zoneDTO.zoneName;
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return affectedZoneName;
    }

    /**
     * Passes the chosen zone to the zone EQ screen through mCore.send2UI: device id, zone index
     * (kept in the input port field) and name. Any failure, such as no selection, is only printed.
     */
    private void goZoneEQModule(){
        try{
            HDAVolumeInputDTO inputDTO = inputAdapter.getSelectedInpurtDTO();
            Bundle bundle = new Bundle();
            bundle.putInt("nConnectedDeviceID", inputDTO.hdaId);
            bundle.putInt("nZoneIdx", inputDTO.inputPort);
            bundle.putString("moduleType", "1");
            bundle.putString("zoneName", inputDTO.inputName);
            mCore.send2UI(109, Integer.valueOf(40), bundle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the chosen input's new set of zones and, on any reply, reloads the volume list from
     * scratch.
     */
    private void sendSetZoneInfo(ArrayList<HDAVolumeZoneDTO> selectedZoneList){
        ITCData.Send_Bs_Data send_Bs_Data = new ITCData.Send_Bs_Data();
        send_Bs_Data.nModuleFlag = 41;
        send_Bs_Data.nCmd = ITCData.DataMap.URC_HDA_CMD_REQ_SET_ZONE_SOURCE;
        send_Bs_Data.nPort = 0;
        send_Bs_Data.bWaitAck = true;
        send_Bs_Data.nWaitTime = 3000;

        // Payload: 4-byte zone count, one byte of the input port, 4-byte input device id, then per
        // zone a 4-byte device id and a 32-byte slot holding the zone id text. Two zones take 9 +
        // 2*36 = 81 bytes.
        int position = 0;
        byte[] listSizeByte = DBParser.IntToByte(selectedZoneList.size());
        System.arraycopy(listSizeByte, 0, send_Bs_Data.byData, position, 4);
        position += 4;

        // Only the first of the four bytes from IntToByte is sent for the port; selectedInputDTO
        // must have been set by showSelectZone.
        byte[] inputIndexByte = DBParser.IntToByte(selectedInputDTO.inputPort);
        System.arraycopy(inputIndexByte, 0, send_Bs_Data.byData, position, 1);
        position += 1;

        byte[] hdaIdByte = DBParser.IntToByte(selectedInputDTO.hdaId);
        System.arraycopy(hdaIdByte, 0, send_Bs_Data.byData, position, 4);
        position += 4;

       log.print("[dijeon] hda zone >> "+selectedZoneList.size() + " |  "+ selectedInputDTO.inputPort + " | "+ selectedInputDTO.hdaId);

        for(HDAVolumeZoneDTO zoneDTO : selectedZoneList){

            hdaIdByte = DBParser.IntToByte(Integer.parseInt(zoneDTO.hdaid));
            System.arraycopy(hdaIdByte, 0, send_Bs_Data.byData, position, 4);
            position += 4;
            // The zone id text is copied at its own length into the 32-byte slot, and the position
            // always moves on by 32.
            System.arraycopy(zoneDTO.zoneid.getBytes(), 0, send_Bs_Data.byData, position, zoneDTO.zoneid.getBytes().length);
            position += 32;
            log.print("[dijeon] hda zone 22 >> "+zoneDTO.hdaid + " | "+ zoneDTO.zoneid);
        }

        send_Bs_Data.nDataLen = position;
        ShowWaiting();

        HDANetworkUtils.getInstance().sendHDACommonCMD(send_Bs_Data, new HDANetworkUtils.OnResponseListener() {
            @Override
            public void onDone(ITCData.Recv_Bs_Data data) {
                if(isViewDestroyed) return;

                if(data == null) return;

                log.print("[dijeon] hda zone "+data.nCmd);

                // Back to the volume list: old topics and the listener are dropped, and
                // initViewOptions runs with isLoadData false, so the waiting indicator stays up
                // until the timer started by loadData builds the pages.
                currentMode = MODE_LIST_VOLUME;
                isLoadData = false;
                volumeIputList = new ArrayList<>();
                HDANetworkUtils.getInstance().setMqttMsgListener(null);
                HDANetworkUtils.getInstance().unsubscribe(mTopicList);
                mTopicList.clear();
                initViewOptions();
                loadData();
            }
        });
    }

    /**
     * Notice that the event ended; its OK returns to the announcement screen.
     */
    private void showEndedEventNoti(String msg){

        Bundle bundle = new Bundle();
        bundle.putString("title", hdaDeviceName);
        bundle.putString("content", msg);
        bundle.putString("btn_ok", "OK");
        bundle.putString("btn_no", null);
        bundle.putInt("nModuleUsing", 41);

        NotificationHelper.OnClickButtonListener listener = new NotificationHelper.OnClickButtonListener() {

            @Override
            public void OnClickYes() {
                goBackAnnouncement();
            }

            @Override
            public void OnClickNo() {

            }
        };

        NotificationHelper.getInstance().ShowNoti2BtnExtend(bundle, 103, listener);
    }

    /**
     * Asks whether to end the running announcement. The stop request is wired to OnClickNo, the
     * button labelled with btnNoText (OK, or Yes for ducking), while the Go Back button does
     * nothing.
     */
    private void showEndCommonConfirmNoti(int type){

        String content = "";
        String okText = "Go Back";
        String btnNoText = "OK";

        if(type == NOTI_END_DUCKING){
            content = "End this Ducking Event?";
            btnNoText = "Yes";
        }else if(type == NOTI_END_MIC){
            content = "End microphone announcement?";
        }else if(type == NOTI_END_SOUND){
            content = "End sound file announcement?";
        }

        Bundle bundle = new Bundle();
        bundle.putString("title", hdaDeviceName);
        bundle.putString("content", content);
        bundle.putString("btn_ok", okText);
        bundle.putString("btn_no", btnNoText);
        bundle.putInt("nModuleUsing", 41);

        NotificationHelper.OnClickButtonListener listener = new NotificationHelper.OnClickButtonListener() {

            @Override
            public void OnClickYes() {
            }

            @Override
            public void OnClickNo() {

                ShowWaiting();

                ITCData.Send_Bs_Data send_Bs_Data = new ITCData.Send_Bs_Data();
                send_Bs_Data.nModuleFlag = 41;
                send_Bs_Data.nCmd = ITCData.DataMap.URC_HDA_CMD_REQ_STOP_ANNOUNCE;
                send_Bs_Data.nPort = 0;
                send_Bs_Data.bWaitAck = true;
                send_Bs_Data.nWaitTime = 3000;

                // Payload: the announce id in the first 2 bytes copied from IntToByte.
                byte[] initiateDeviceIdByte = DBParser.IntToByte(Integer.parseInt(announceID));
                System.arraycopy(initiateDeviceIdByte, 0, send_Bs_Data.byData, 0, 2);
                send_Bs_Data.nDataLen = 2;

                // Set before sending, so onUpdateAnnounceMsg shows no ended notice from now on.
                isReqEnd = true;

                HDANetworkUtils.getInstance().sendHDACommonCMD(send_Bs_Data, new HDANetworkUtils.OnResponseListener() {
                    @Override
                    public void onDone(ITCData.Recv_Bs_Data data) {
                        Log.d("dijeon", "[dijeon] hda announ data.nCmd : "+ (data == null ? "data null" : data.nCmd));

                        HideWaiting();

                        // Returns to announcements on any reply, including none.
                        goBackAnnouncement();
                    }
                });
            }
        };

        NotificationHelper.getInstance().ShowNoti2BtnExtend(bundle, 103, listener);
    }

    /**
     * Confirms muting or unmuting all zones, with the wording chosen by isAllMute when the dialog
     * opens. isSpecial sends the announcement mute command instead of the all-zone one. Nothing
     * shows when there are no rows.
     */
    private void showMuteAllConfrimNoti(boolean isSpecial){

        if(volumeInfoMap == null || volumeInfoMap.size()<1) return;

        boolean isAllMute = isAllMute();

        String title = "Mute All Zones";
        String content = "Are you sure\nyou want to mute all zones?";
        if(isAllMute){
            title = "Un-Mute All Zones";
            content = "Are you sure\nyou want to un-mute all zones?";
        }

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("btn_ok", "Yes");
        bundle.putString("btn_no", "No");
        bundle.putInt("nModuleUsing", 41);

        NotificationHelper.OnClickButtonListener listener = new NotificationHelper.OnClickButtonListener() {

            @Override
            public void OnClickYes() {

                if(isSpecial){
                    setAnnounceMuteAll(isAllMute);
                }else{
                    setMuteAllZone(isAllMute);
                }
            }

            @Override
            public void OnClickNo() {

            }
        };

        NotificationHelper.getInstance().ShowNoti2Btn(bundle, 102, listener);

    }

    /**
     * Same dialog for the mixer's displayed-zones mode; confirming it mutes or unmutes only zones
     * that are not hidden.
     */
    private void showMuteDisplayedZonesConfrimNoti(){

        if(volumeInfoMap == null || volumeInfoMap.size()<1) return;

        boolean isAllMute = isAllMute();

        String title = "Mute All Zones";
        String content = "Are you sure\nyou want to mute all zones?";
        if(isAllMute){
            title = "Un-Mute All Zones";
            content = "Are you sure\nyou want to un-mute all zones?";
        }

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("btn_ok", "Yes");
        bundle.putString("btn_no", "No");
        bundle.putInt("nModuleUsing", 41);

        NotificationHelper.OnClickButtonListener listener = new NotificationHelper.OnClickButtonListener() {

            @Override
            public void OnClickYes() {
                setMuteDisplayedZone(isAllMute);
            }

            @Override
            public void OnClickNo() {

            }
        };

        NotificationHelper.getInstance().ShowNoti2Btn(bundle, 102, listener);

    }

    /**
     * Notice shown when the zone picker is confirmed with nothing selected.
     */
    private void showSelectZoneNoti(){
        Bundle bundle = new Bundle();
        bundle.putString("title", "Select Zone(s)");
        bundle.putString("content", "Please select at least one zone to\nplay the input.");
        bundle.putString("btn_ok", "OK");
        bundle.putString("btn_no", null);
        bundle.putInt("nModuleUsing", 41);

        NotificationHelper.OnClickButtonListener listener = new NotificationHelper.OnClickButtonListener() {

            @Override
            public void OnClickNo() {

            }

            @Override
            public void OnClickYes() {

            }
        };

        NotificationHelper.getInstance().ShowNoti2Btn(bundle, -1, listener);

    }

    /**
     * Shows the latest announce details: input, affected rooms joined with commas, volume
     * reduction percent and duration. Example: rooms Lobby and Hall give Affected Zones: Lobby,
     * Hall. Without an announce message the labels show empty.
     */
    public void showMicInfoNoti(){

        StringBuffer sb = new StringBuffer();

        if(updatedAnnounce != null && updatedAnnounce.body != null){
            sb.append("Ducking Input: ").append(updatedAnnounce.body.inputname);
            sb.append("\nAffected Zones: ");

            for(int i = 0; i < updatedAnnounce.body.affectedzone.size(); i++){
                String name = updatedAnnounce.body.affectedzone.get(i).roomname;
                if(i > 0) sb.append(", ");
                sb.append(name);
            }

            sb.append("\nVolume Reduction: ").append(updatedAnnounce.body.volumereduction).append("%");
            sb.append("\nDuration: ").append(updatedAnnounce.body.duration).append(" seconds");

        }else{
            sb.append("Ducking Input: ");
            sb.append("\nAffected Zones: ");
            sb.append("\nVolume Reduction: ");
            sb.append("\nDuration: ");
        }

        Bundle bundle = new Bundle();
        bundle.putString("title", hdaDeviceName);
        bundle.putString("content", sb.toString());
        bundle.putString("btn_ok", "OK");
        bundle.putString("btn_no", null);
        bundle.putInt("nModuleUsing", 41);

        NotificationHelper.OnClickButtonListener listener = new NotificationHelper.OnClickButtonListener() {

            @Override
            public void OnClickNo() {

            }

            @Override
            public void OnClickYes() {

            }
        };

        NotificationHelper.getInstance().ShowNoti2BtnExtend(bundle, 103, listener);
    }

    /**
     * True when every counted row is muted and at least one row was counted. Rows with power off,
     * rows typed mic, ducking mic, normal or sound, and in the mixer's displayed-zones mode hidden
     * zones are not counted. Example: three rows, one powered off and two muted, give 1 != 3, so
     * true; if all three were off the result is false. volumeInfoMap must not be null.
     */
    private boolean isAllMute(){

        Set<Integer> keySet = volumeInfoMap.keySet();
        Set<String> storedValuesSet = HDACommonUtils.getPerferenceSet(PREF_KEY_HDA_ADVANCED_ZONE_REMOVE);

        int powerOffCount = 0;
        Iterator<Integer> iterator = keySet.iterator();
        while(iterator.hasNext()){

            Integer key = iterator.next();
            if("off".equals(volumeInfoMap.get(key).power)){
                ++powerOffCount;
                continue;

            }else if("mic".equals(volumeInfoMap.get(key).type) || "ducking_mic".equals(volumeInfoMap.get(key).type)
                    || "normal".equals(volumeInfoMap.get(key).type) || "sound".equals(volumeInfoMap.get(key).type)){
                ++powerOffCount;
                continue;

            }else if(moduleType == MODULE_TYPE_VOLUME_MIXER){

                if(HDACommonUtils.getPerferenceInt(PREF_KEY_HDA_ADVANCED_MUTE_INDEX) == 1 && storedValuesSet.contains(volumeInfoMap.get(key).hdaid +"|"+volumeInfoMap.get(key).zoneid)){
                    ++powerOffCount;
                    continue;
                }
            }

            // The first counted row that is not muted ends the scan with false.
            if(!volumeInfoMap.get(key).isMute) return false;
        }

        // all muted only if at least one counted zone was left
        return powerOffCount != volumeInfoMap.size();
    }

    /**
     * Mutes or unmutes the announcement's zones. The payload is the 2-byte announce id and one
     * flag byte, 1 when everything is muted now and 2 otherwise; the reply is only logged.
     */
    private void setAnnounceMuteAll(boolean isAllMute){

        ITCData.Send_Bs_Data send_Bs_Data = new ITCData.Send_Bs_Data();
        send_Bs_Data.nModuleFlag = 41;
        send_Bs_Data.nCmd = ITCData.DataMap.URC_HDA_CMD_REQ_ANNOUNCE_ZONE_MUTE;
        send_Bs_Data.nPort = 0;
        send_Bs_Data.bWaitAck = true;
        send_Bs_Data.nWaitTime = 3000;

        int position = 0;
        byte[] announceIdByte = DBParser.IntToByte(Integer.parseInt(announceID));
        System.arraycopy(announceIdByte, 0, send_Bs_Data.byData, position, 2);
        position += 2;

        byte[] mutStatusByte = DBParser.IntToByte(isAllMute ? 1 : 2);
        System.arraycopy(mutStatusByte, 0, send_Bs_Data.byData, position, 1);
        position += 1;

        send_Bs_Data.nDataLen = position;
        ShowWaiting();

        HDANetworkUtils.getInstance().sendHDACommonCMD(send_Bs_Data, new HDANetworkUtils.OnResponseListener() {
            @Override
            public void onDone(ITCData.Recv_Bs_Data data) {
                HideWaiting();

                if(data == null){
                    log.print("[dijeon] URC_HDA_CMD_REQ_ANNOUNCE_ZONE_MUTE data null");
                    return;
                }

                log.print("[dijeon] hda URC_HDA_CMD_REQ_ANNOUNCE_ZONE_MUTE data.nCmd >> "+data.nCmd);
            }
        });
    }

    private void setMuteAllZone(boolean isAllMute){

        // Sends the wanted state, the inverse of isAllMute: 1 to mute when not everything is
        // muted, 0 to unmute otherwise.
        boolean changedMuteStatus = !isAllMute;
        byte[] mutStatusByte = DBParser.IntToByte(changedMuteStatus ? 1 : 0);
        log.print("[dijeon] hda setMuteAllZone >> isAllMute : "+isAllMute);
        HDANetworkUtils.getInstance().sendHDACommonCMD(ITCData.DataMap.URC_HDA_CMD_REQ_SET_ALL_ZONE_MUTE, mutStatusByte, new HDANetworkUtils.OnResponseListener() {
            @Override
            public void onDone(ITCData.Recv_Bs_Data data) {
                if(data != null){
                    log.print("[dijeon] hda setMuteAllZone onDeon. data.nCmd : "+data.nCmd);
                }else{
                    log.print("[dijeon] hda setMuteAllZone onDeon. but data is null.");
                }
            }
        });

    }

    /**
     * Mutes or unmutes only shown zones, grouped by device id for one multi-zone command.
     * Powered-off and hidden zones and rows typed mic, ducking mic, normal or sound are skipped,
     * and nothing is sent when no zone remains.
     */
    private void setMuteDisplayedZone(boolean isAllMute){

        byte[] mutStatusByte = DBParser.IntToByte(isAllMute ? 0 : 1);

        HashMap<String, ArrayList<HDAVolumeInfoDTO>> infoListMap = new HashMap<>();
        Set<Integer> keySet = volumeInfoMap.keySet();
        Set<String> storedValuesSet = HDACommonUtils.getPerferenceSet(PREF_KEY_HDA_ADVANCED_ZONE_REMOVE);
        Iterator<Integer> iterator = keySet.iterator();
        while(iterator.hasNext()){

            Integer key = iterator.next();
            if("off".equals(volumeInfoMap.get(key).power) || "mic".equals(volumeInfoMap.get(key).type)
                    || "ducking_mic".equals(volumeInfoMap.get(key).type) || "normal".equals(volumeInfoMap.get(key).type)
                    || "sound".equals(volumeInfoMap.get(key).type)
                    || storedValuesSet.contains(volumeInfoMap.get(key).hdaid +"|"+volumeInfoMap.get(key).zoneid)){
                continue;
            }

            HDAVolumeInfoDTO infoDTO = volumeInfoMap.get(key);

            if(infoListMap.containsKey(infoDTO.hdaid)){
                infoListMap.get(infoDTO.hdaid).add(infoDTO);
                continue;
            }

            ArrayList<HDAVolumeInfoDTO> infoList = new ArrayList<>();
            infoList.add(infoDTO);
            infoListMap.put(infoDTO.hdaid, infoList);
        }

        if(infoListMap.size() == 0) return;

        log.print("[dijeon] hda setMuteDisplayedZone >> isAllMute : "+isAllMute);
        HDANetworkUtils.getInstance().sendCMDreqMultiZonesMute(infoListMap, isAllMute, new HDANetworkUtils.OnResponseListener() {
            @Override
            public void onDone(ITCData.Recv_Bs_Data data) {

                if(data != null){
                    log.print("[dijeon] hda setMuteDisplayedZone onDeon. data.nCmd : "+data.nCmd);
                }else{
                    log.print("[dijeon] hda setMuteDisplayedZone onDeon. but data is null.");
                }
            }
        });
    }

    /**
     * JSON form of mute-all: zone id all, with mute off when everything is muted and on otherwise,
     * sent with device id -1.
     */
    @Deprecated
    private void setMuteAll(boolean isAllMute){

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        HDACMDReqZoneDTO zoneDTO = new HDACMDReqZoneDTO();
        zoneDTO.zone.id = "all";
        Map<String, String> mute = new LinkedHashMap<>();

        if(isAllMute){
            mute.put("mute", "off");
        }else{
            mute.put("mute", "on");
        }

        Type typeDeviceOne = new TypeToken<Map<String, String>>() {}.getType();
        // The map is turned into its text form and read back by Gson as the zone's control map.
        zoneDTO.zone.ctrl = gson.fromJson(mute.toString(), typeDeviceOne);

        String cmdString = gson.toJson(zoneDTO);
        HDANetworkUtils.getInstance().sendCMD(-1, cmdString);
    }

    /**
     * Closes this module and asks the core to show the announcement screen.
     */
    private void goBackAnnouncement(){
        quit();
        mCore.send2UI(109, Integer.valueOf(43), null);
    }

    /**
     * Shows the mic settings menu in the list panel and takes over the back button. Back restores
     * prevMode, adds the mic topics again, seeds the mic rows from the topic parts, subscribes
     * those topics and lays out again; with isLoadData reset, the settle timer rebuilds the pages
     * after the seeded rows arrive.
     */
    public void showMicSettings(){

        prevMode = currentMode;
        currentMode = MODE_MIC_SETTINGS;
        micSettingsAdapter = new HDAMicSettingsAdapter(this);

        selectInputRecyclerView.removeAllViews();
        selectInputRecyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        selectInputRecyclerView.setAdapter(micSettingsAdapter);

        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)selectInputRecyclerView.getLayoutParams();
        margin.rightMargin = 0;
        selectInputRecyclerView.setLayoutParams(margin);
        selectInputRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        selectInputRecyclerView.setPadding(listViewPadding, listViewPadding, listViewPadding, listViewPadding);
        selectInputRecyclerView.invalidate();

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                log.print("[dijeon] aaa currentMode : "+currentMode+", prevMode : "+prevMode);
                currentMode = prevMode;
                isLoadData = false;

                ShowWaiting();
                List<String> topicList = new ArrayList<>();

                if(micTopic != null){
                    mTopicList.add(micTopic);
                    topicList.add(micTopic);
                    String[] tempParams = micTopic.split("\\/");
                    HDAMICStatusDTO micStatusDTO = new HDAMICStatusDTO();
                    if(tempParams != null && tempParams.length >= 3){
                        micStatusDTO.body.hdaid = tempParams[4];
                        micStatusDTO.body.micport = tempParams[5];
                        mqttMsgListener.onUpdateMicMsg(micStatusDTO);
                    }
                }

                if(micTopic2 != null){
                    mTopicList.add(micTopic2);
                    topicList.add(micTopic2);
                    String[] tempParams = micTopic2.split("\\/");
                    HDAMICStatusDTO micStatusDTO = new HDAMICStatusDTO();
                    if(tempParams != null && tempParams.length >= 3){
                        micStatusDTO.body.hdaid = tempParams[4];
                        micStatusDTO.body.micport = tempParams[5];
                        mqttMsgListener.onUpdateMicMsg(micStatusDTO);
                    }
                }

                HDANetworkUtils.getInstance().setMqttMsgListener(mqttMsgListener);
                HDANetworkUtils.getInstance().subscribe(topicList);

                initViewOptions();
            }
        });

        initViewOptions();
    }

    /**
     * Shows the phantom power choices in the same list, and back returns to mic settings. prevMode
     * is not changed here, so after back showMicSettings saves the same prevMode again and a later
     * back still reaches the screen that was open before mic settings.
     */
    private void showPhantomPower(){
        currentMode = MODE_MIC_SETTINGS_PHANTOM_POWER;
        micSettingsAdapter = new HDAMicSettingsAdapter(this, 1);

        selectInputRecyclerView.removeAllViews();
        selectInputRecyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        selectInputRecyclerView.setAdapter(micSettingsAdapter);

        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)selectInputRecyclerView.getLayoutParams();
        margin.rightMargin = 0;
        selectInputRecyclerView.setLayoutParams(margin);
        selectInputRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        selectInputRecyclerView.setPadding(listViewPadding, listViewPadding, listViewPadding, listViewPadding);
        selectInputRecyclerView.invalidate();

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.print("[dijeon] aaa currentMode : "+currentMode+", prevMode : "+prevMode);
                currentMode = prevMode;
                showMicSettings();
            }
        });

        initViewOptions();
    }

    /**
     * Sends enabled or disabled phantom power for the current mic as JSON to its device id. The
     * waiting indicator is hidden right after sending, and the page shows the new state only after
     * a mic status message is received through onUpdateMicMsg.
     */
    public void selectPhantomPower(boolean turnsOn){

        ShowWaiting();

        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
        HDACMDReqMICDTO micMessageDTO = new HDACMDReqMICDTO();
        micMessageDTO.mic.id = micStatusInfo.body.micport;

        Map<String, String> phantom = new LinkedHashMap<>();
        String value = turnsOn ? "enabled" : "disabled";
        phantom.put("value", value);

        Type typeMic = new TypeToken<Map<String, String>>() {}.getType();
        micMessageDTO.mic.phantom = gson.fromJson(phantom.toString(), typeMic);

        String payload = gson.toJson(micMessageDTO);
        HDANetworkUtils.getInstance().sendCMD(Integer.parseInt(micStatusInfo.body.hdaid), payload);

        HideWaiting();
    }

    /**
     * Acts on a mic settings row by its title. Limiter and Noise Suppressor switch this fragment
     * to the matching settings page in list mode; Parametric EQ closes the module and opens the EQ
     * screen with the mic's topic; Phantom Power opens its choices. Other titles do nothing.
     */
    public void selectMicSettings(String title){
        log.print("settingName : "+title);

        if("Limiter".equals(title)){
            currentMode = MODE_LIST_VOLUME;
            moduleType = MODULE_TYPE_VOLUME_MIC_SETTING_LIMITER;
            volumeViewPager.removeAllViews();
            initViewOptions();
            setViewPager();

        }else if("Parametric EQ".equals(title)){

            // The EQ screen receives a mic topic of the form tcsystem/global/hda/mic/<id>/<port>/,
            // the same form loadData splits.
            Bundle bundle = new Bundle();
            bundle.putString("moduleType", title);
            bundle.putString("micName", hdaDeviceName);
            bundle.putString("topicParaEQ", "tcsystem/global/hda/mic/" + micStatusInfo.body.hdaid + "/" + micStatusInfo.body.micport + "/");
            quit(); mCore.send2UI(109, Integer.valueOf(40), bundle);
            return;

        }else if("Noise Suppressor".equals(title)){
            currentMode = MODE_LIST_VOLUME;
            moduleType = MODULE_TYPE_VOLUME_MIC_SETTING_NOISE;
            volumeViewPager.removeAllViews();
            initViewOptions();
            setViewPager();

        }else if("Phantom Power".equals(title)){
            showPhantomPower();
        }
    }

    /**
     * Returns the first row typed mic, or null when there is none.
     */
    private HDAVolumeInfoDTO getMicInfoDTO(){

        for(int index : volumeInfoMap.keySet()){
            if("mic".equals(volumeInfoMap.get(index).type)){
                return volumeInfoMap.get(index);
            }
        }

        return null;
    }

    /**
     * Ticks counted by the settle timer. It is static, so all instances share it, and startTimer
     * and its callers reset it.
     */
    public static int m_iCloseCount = 0;

    /**
     * Starts or restarts the settle timer. The count is reset on every call, but a scheduler is
     * created only when none runs, so repeated calls just push the deadline back. The task runs
     * every 100 ms from time 0; with a timeout of 5 it fires on its sixth run, about 500 ms after
     * the last reset.
     */
    private void startTimer(int timeout) {
        m_iCloseCount = 0;
        m_nTimeout = timeout;

        if(m_timer == null && m_nTimeout > 0){
            m_timer = Executors.newScheduledThreadPool(1);

            Runnable task2Run = new Runnable() {
                @Override
                public void run() {

                    log.print("[dijeon] timer m_iCloaseCount: " + m_iCloseCount + ", m_nTimeout : "+m_nTimeout);

                    if(m_nTimeout <= m_iCloseCount)
                    {
                        try {
                            // On firing, loading is marked done, the pages, pager and mute icon
                            // are built on the UI thread, and the timer stops itself.
                            isLoadData = true;

                            HideWaiting();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setVolumePageViews();
                                    setViewPager();
                                    checkAllMute();
                                }
                            });

                            stopTimer();
                            return;
                        }catch (Exception e){
                            log.print("[dijeon] timer " + e.getMessage());
                            e.printStackTrace();
                            stopTimer();
                        }
                    }
                    m_iCloseCount++;
                }
            };

            m_timer.scheduleAtFixedRate(task2Run, 0, 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Shuts the scheduler down and clears the field, so startTimer can create a new one.
     */
    private void stopTimer()
    {
        try{
            if(m_timer != null)
            {
                m_timer.shutdown();
                m_timer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True when the topic's id and port parts match, using parts 4 and 5 as in loadData's split.
     */
    public boolean isEqualMicInfo(String targetTopic, String hdaId, String micIndex){

        if(targetTopic == null) return false;

        String[] tempParams = targetTopic.split("\\/");
        return hdaId.equals(tempParams[4]) && micIndex.equals(tempParams[5]);
    }

    @Override
    public void handleWorkThread(int nCmd, Object obj) {

    }

    @Override
    public void handleUIMessage(Message msg) {

    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
    }

    /**
     * Opens the mixer options popup with Select Input when at least one input is not hidden, a
     * mute or unmute entry chosen by isAllMute, and Advanced Settings. With two entries the list
     * uses the short height, with three the full one.
     */
    private void populateOption(){

        log.print("[dijeon] hda populateOption");

        optionLayout.setVisibility(View.VISIBLE);

        if(TCApp.isOrientationLandscape()) ((ConstraintLayout.LayoutParams)optionLayout.getLayoutParams()).matchConstraintPercentWidth = (float) 0.33;
        else  ((ConstraintLayout.LayoutParams)optionLayout.getLayoutParams()).matchConstraintPercentWidth = (float) 0.52;

        ((ConstraintLayout.LayoutParams)optionBottomLayout.getLayoutParams()).matchConstraintPercentHeight = titlebarPercentHeight;

        Button btnRight = (Button)optionLayout.findViewById(R.id.option_popup_right_button);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCore.PlayHapticBeep();
                optionLayout.setVisibility(View.GONE);
            }
        });

        ArrayList<String> optionStringList = new ArrayList<>();

        // Select Input is left out when every input is hidden or the input list is missing.
        if(volumeIputList != null){
            if(volumeIputList == null || !isEmptyAddedInputs()){
                optionStringList.add("Select Input");
            }
        }

        if(isAllMute()){
            optionStringList.add("Unmute All Zones");
        }else{
            optionStringList.add("Mute All Zones");
        }

        optionStringList.add("Advanced Settings");

        HDAMainOptionListAdapter listAdapter = new HDAMainOptionListAdapter(this, optionStringList);
        RecyclerView listRecyclerView = (RecyclerView)optionLayout.findViewById(R.id.ring_overlay_control_listview);
        ViewGroup.LayoutParams params = optionListviewRootLayout.getLayoutParams();

        if(optionStringList.size() == 2){
            params.height = listViewOptionShortHeight;
        }else{
            params.height = listViewOptionHeight;
        }

        optionListviewRootLayout.setLayoutParams(params);
        listRecyclerView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        listRecyclerView.invalidate();

        log.print("[dijeon] hda populateOption fin");
    }

    /**
     * Created by goSettings on first use and reused after that; onConfigurationChanged and
     * onDestroyView clear it.
     */
    private HDAAdvancedSettingsView settingsView = null;

    /**
     * Routes taps from the options popup and the settings views. Menu type 10 maps positions 0 to
     * 2 to the input picker, mute and advanced settings; menu type 20 with position -2 closes
     * advanced settings and brings back the page indicator; other menus go to goSettings, except
     * that menu type 42 shows a notice when every input is hidden.
     */
    public void onClickForSettings(int menuType, int position){

        log.print("[dijeon] hda onClickForSettings > "+menuType + ", "+position);
        mCore.PlayHapticBeep();
        optionLayout.setVisibility(View.GONE);

        if(menuType == 10){

            switch(position){
                case 0:
                    reqSelectInput();
                    break;
                case 1:
                    // In displayed-zones mode only shown zones are muted.
                    if(HDACommonUtils.getPerferenceInt(PREF_KEY_HDA_ADVANCED_MUTE_INDEX) == 1){
                        showMuteDisplayedZonesConfrimNoti();
                    }else{
                        showMuteAllConfrimNoti(false);
                    }
                    break;
                case 2:
                    TCApp.getStatusBar().setPageInfo(null);
                    goSettings(20, -1);
                    break;
            }

        }else if(menuType == 20){

            switch (position){
                case -2:
                    advancedSettingLayout.setVisibility(View.GONE);
                    TCApp.getStatusBar().setPageInfo(mLPageIndicator);
                    break;
                case -1:
                case 0:
                case 1:
                case 2:
                case 3:
                    goSettings(menuType, position);
                    break;
            }

        }else if(menuType == 41 || menuType == 42){

            if(menuType == 42 && isEmptyAddedInputs()){
                showNotiAddInputs();
                return;
            }

            goSettings(menuType, position);
        }else{
            goSettings(menuType, position);
        }
    }

    /**
     * Requests the inputs and parses the same 4-byte count and 69-byte entries as reqSelectInput,
     * replacing volumeIputList and preselecting the first input. Success or failure goes to the
     * callback, which may be null.
     */
    private void reqInputInfo(IReqInputInfo inputInfo){
        HDANetworkUtils.getInstance().sendHDACommonCMD(ITCData.DataMap.URC_HDA_CMD_REQ_INPUT_INFO, new HDANetworkUtils.OnResponseListener() {
            @Override
            public void onDone(ITCData.Recv_Bs_Data data) {
                if(data == null){
                    if(inputInfo != null) inputInfo.onResFail();
                    return;
                }

                log.print("[dijeon] hda onDone!! data.nCmd : "+data.nCmd);

                if(ITCData.DataMap.URC_HDA_CMD_RSP_INPUT_INFO == data.nCmd){
                    volumeIputList = new ArrayList<>();

                    byte[] inputSize = new byte[4];
                    System.arraycopy(data.byData, 0, inputSize, 0, 4);
                    int inputNum = DBParser.ByteToInt(inputSize);

                    log.print("[dijeon] hda inputNum : "+inputNum);
                    int position = 4;

                    for(int i = 0; i < inputNum; i++) {
                        log.print("[dijeon] hda i > " + i);

                        byte[] hdaId = new byte[4];
                        System.arraycopy(data.byData, position, hdaId, 0, 4);
                        position += 4;

                        byte inputIndex = data.byData[position];
                        position += 1;

                        byte[] bInputName = new byte[64];
                        System.arraycopy(data.byData, position, bInputName, 0, 64);
                        position += 64;

                        HDAVolumeInputDTO inputDTO = new HDAVolumeInputDTO();
                        inputDTO.hdaId = DBParser.ByteToInt(hdaId);
                        inputDTO.inputPort = inputIndex;
                        inputDTO.inputName = DBParser.ByteToString(bInputName);
                        log.print("[dijeon] hda >> " + inputDTO.toString());
                        volumeIputList.add(inputDTO);
                    }

                    if(volumeIputList != null && volumeIputList.size() > 0) volumeIputList.get(0).isSelected = true;
                    if(inputInfo != null) inputInfo.onResSuccess();

                }else{
                    if(inputInfo != null) inputInfo.onResFail();

                }

            }
        });

    }

    /**
     * True when every input is in the hidden set, which includes an empty list; volumeIputList
     * must not be null.
     */
    private boolean isEmptyAddedInputs(){

        Set<String> removeDataSet = HDACommonUtils.getPerferenceSet(PREF_KEY_HDA_ADVANCED_INPUT_REMOVE);

        int count = 0;

        for(HDAVolumeInputDTO inputDTO : volumeIputList){
            if(removeDataSet.contains(inputDTO.hdaId+"|"+inputDTO.inputPort)) ++count;
        }

        if(volumeIputList.size() == count) return true;

        return false;
    }

    /**
     * Shows advanced settings at the given menu and position, building the view once and updating
     * it in place after that.
     */
    private void goSettings(int menuType, int position){

        log.print("[dijeon] hda goSettings >> "+menuType + " | "+position + " | " + settingsView);

        if(settingsView == null) {
            settingsView = new HDAAdvancedSettingsView(menuType, position);
            settingsView.addLayout(this, advancedSettingLayout);
        }else{
            settingsView.menuType = menuType;
            settingsView.position = position;
            settingsView.updateSettingInfo();
        }

        advancedSettingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Mixer only: rebuilds reOrderVolumeInfoMap from the saved zone order. Each saved entry
     * id|zoneid|order takes the first row whose id and zone id match its prefix and stores it
     * under the order value. Rows without an entry are left out, the map stays empty when no order
     * is saved, and a parse failure keeps the entries added up to that point.
     */
    public void updateReorderVolumeMap(){

        try{
            if(moduleType != MODULE_TYPE_VOLUME_MIXER) return;

            reOrderVolumeInfoMap = new HashMap<>();
            Set<String> dataSet = HDACommonUtils.getPerferenceSet(PREF_KEY_HDA_ADVANCED_ZONE_ORDER);

            if(dataSet == null || dataSet.size() == 0) return;
            Set<Integer> keySet = volumeInfoMap.keySet();

            synchronized(volumeInfoMap){
            for(String data : dataSet){
                for(int index : keySet){

                    HDAVolumeInfoDTO infoDTO = volumeInfoMap.get(index);
                    if(data.indexOf(infoDTO.hdaid+"|"+infoDTO.zoneid+"|") != 0) continue;

                    String[] splitString = data.split("\\|");
                    reOrderVolumeInfoMap.put(Integer.parseInt(splitString[2]), volumeInfoMap.get(index));
                    break;
                }
            }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Lets callers check which type this fragment runs now, which can differ from the type it
     * opened with.
     */
    public boolean isRunningModuleType(int moduleType){
        return this.moduleType == moduleType;
    }

    private void showEventInfoNoti(){
    }
}
