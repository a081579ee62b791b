/*
 * A bottom bar of image buttons (menu, options, done, delete, go back) plus a popup strip of
 * action buttons whose contents are chosen by a layout type. setLayout fills the strip through
 * setLayoutItems and setViews, reattaches touch listeners with registerEvent, and then shows one
 * primary button through setButtonType. Each touch on a bar or strip button swaps its pressed or
 * normal image, closes an open strip on release, and is then passed to the attached SNP2Base.
 * Touching the options button opens or closes the strip; ten seconds after opening, a Timer posts
 * to a Handler that closes it. The open/closed flag is the static isShow, so all instances share
 * it.
 */
package com.bratevo.tcandroid.module.snp2.custom;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.module.snp2.SNP2Base;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own touch listener for the bar and strip buttons, so one onTouch switches on the
 * view id; strip button ids are R.integer values given to each button with setId in setViews, not
 * ids from the layout XML.
 */
public class CustomSNP2OptionBar extends LinearLayout implements View.OnTouchListener{
	private static final Logger log = new Logger("CustomSNP2OptionBar", Logger.Levels.INFO);
	private Context context;
	private SNP2Base mSnp2Base;
	/**
	 * Primary-button kinds stored in mBtnType and read by setButtonType and onTouch;
	 * BTN_SERVICE_TOP shows the same menu button as BTN_MENU but with the music-menu images.
	 */
	public static final int BTN_MENU = 0;
	public static final int BTN_DONE = 1;
	public static final int BTN_DELETE = 2;
	public static final int BTN_GOBACK = 3;
	public static final int BTN_SERVICE_TOP = 4;
	
	/**
	 * -1 means no primary button chosen yet; setButtonType adopts its argument only while the
	 * field is -1, and otherwise the value survives between setLayout calls, so a layout type that
	 * sets no kind keeps the previous one.
	 */
	private int mBtnType = -1;
	/**
	 * Last layout type given to setLayout; setButtonType checks it for OPTIONBAR_NONE before
	 * looking at mBtnType.
	 */
	private int mLayoutType = -1;
	/**
	 * Static switch read by registerEvent, where in landscape it hides the menu button and its
	 * spacer, and by createCtrlBarPopupLand, where it puts the strip to the right of the options
	 * button.
	 */
	public static boolean CTRL_HIDEMENUBUTTON = false;
	/**
	 * Static, so every instance sees one flag; init and closeCtrlBarPopup(boolean) clear it,
	 * openCtrlBarPopup sets it, and onTouch reads it to decide whether an options press opens or
	 * closes the strip.
	 */
	public static boolean isShow = false;
	
	/**
	 * Named layout types start at 100; setLayoutItems also accepts the small integers 0 and 2 to
	 * 10, which sit in a separate range so the two sets never share a value.
	 */
	public static final int OPTIONBAR_NONE = 100;
	public static final int OPTIONBAR_NONE_MENU = 101;
	public static final int OPTIONBAR_NONE_GOBACK = 102;
	public static final int OPTIONBAR_PANDORA = 110;
	public static final int OPTIONBAR_MYMUSIC = 111;
	
	/**
	 * Same primary button as OPTIONBAR_MYMUSIC, but setLayoutItems builds its first three strip
	 * buttons disabled.
	 */
	public static final int OPTIONBAR_MYMUSIC2 = 120;
	public static final int OPTIONBAR_RAHPSODY_1 = 112;
	public static final int OPTIONBAR_RAHPSODY_2 = 113;
	public static final int OPTIONBAR_RAHPSODY_3 = 114;
	public static final int OPTIONBAR_RAHPSODY_4 = 115;
	public static final int OPTIONBAR_RAHPSODY_5 = 116;
	public static final int OPTIONBAR_SIRIUS_XM_FILTER = 117;
	/**
	 * Each _REMOVE_LIB or _REMOVE_ABLE type builds the same strip list as its base type; setLayout
	 * then picks which library button shows or whether remove-track is live. _DISABLE types build
	 * the base ids with disabled images and no listener.
	 */
	public static final int OPTIONBAR_DEEZER_ARTIST = 130;
	public static final int OPTIONBAR_DEEZER_ARTIST_REMOVE_LIB = 131;
	public static final int OPTIONBAR_DEEZER_ALBUMS = 132;
	public static final int OPTIONBAR_DEEZER_ALBUMS_REMOVE_LIB = 133;
	public static final int OPTIONBAR_DEEZER_FAVORITES_TRACK = 134;
	public static final int OPTIONBAR_DEEZER_PLAYLIST = 135;
	public static final int OPTIONBAR_DEEZER_PLAYLIST_TRACK = 136;
	public static final int OPTIONBAR_DEEZER_LIBRARY_ALBUMS = 138;
	public static final int OPTIONBAR_DEEZER_LIBRARY_ARTIST = 139;
	public static final int OPTIONBAR_DEEZER_LIBRARY_RADIO_STATION = 140;
	public static final int OPTIONBAR_DEEZER_FAVORITES_TRACK_DISABLE = 141;
	public static final int OPTIONBAR_DEEZER_PLAYLIST_DISABLE = 142;
	public static final int OPTIONBAR_DEEZER_PLAYLIST_TRACK_REMOVE_ABLE = 143;
	public static final int OPTIONBAR_DEEZER_LIBRARY_ALBUMS_DISABLE = 144;
	public static final int OPTIONBAR_DEEZER_LIBRARY_ARTIST_DISABLE = 145;
	public static final int OPTIONBAR_DEEZER_LIBRARY_RADIO_STATION_DISABLE = 146;
	/**
	 * Whether the options button is live for the current layout; setLayout(int, boolean, boolean)
	 * recomputes it per call and registerEvent reads it, while setLayout(int) leaves the previous
	 * value in place.
	 */
	private boolean mbOptionVisible = true;
	
	/**
	 * Created by the first create call and then reused; later opens only refresh its content, size
	 * and position, so the close methods dismiss the same window that was shown.
	 */
	public PopupWindow pwCtrlBar = null;
	/**
	 * Strip content inflated once in init; setViews rebuilds the children of ll_optionbar inside
	 * it, and the set... helpers reach those children by index.
	 */
	private View vCtrlBar = null;
	
	/**
	 * Screen position for showAtLocation, written by createCtrlBarPopup or createCtrlBarPopupLand
	 * just before openCtrlBarPopup reads it.
	 */
	private int pwYPos = 0;
	private int pwXPos = 0;
	/**
	 * Description of one strip button as setLayoutItems builds it and setViews consumes it.
	 */
	class layoutItem {		
		/**
		 * Becomes the button's view id through setId, which is the value onTouch switches on and
		 * SNP2Base receives.
		 */
		public int itemId = -1;
		public int itemDrawableId = -1;
		/**
		 * Only changes spacer weights in setViews; the button itself is still added visible, and
		 * setArtistListOptions or setAlbumListOptions hide one of the gone-marked buttons
		 * afterwards.
		 */
		public boolean itemGone = false;
		/**
		 * False leaves the button without a touch listener, so it shows whatever disabled image it
		 * was given and presses reach neither onTouch nor SNP2Base.
		 */
		public boolean itemTouchAble = true;
	}
	/**
	 * Auto-close countdown; java.util.Timer runs its tasks on its own thread, so the tasks only
	 * post to mHandler instead of touching views directly.
	 */
	private Timer mTimer = null;
	/**
	 * Created without a Looper, so it runs on the thread that constructed this view; any message
	 * closes the strip and forces the normal options icon. Both timer tasks send what 1, which
	 * closeCtrlBarPopup() removes from the queue.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			closeCtrlBarPopup(true);
		}
	};
	
	
	/**
	 * Both constructors keep the context for later inflation and system-service lookups, then run
	 * init before any button lookup.
	 */
	public CustomSNP2OptionBar(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	/**
	 * Used when the bar is inflated from XML; setup is the same as the one-argument constructor.
	 */
	public CustomSNP2OptionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	/**
	 * Inflates the bar layout directly into this LinearLayout and the strip content separately
	 * with no parent, since the strip is handed to a PopupWindow that sets its size. Every
	 * findViewById in this class depends on this having run.
	 */
	private void init() {
		LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.snp2_module_button_bar, this);
		// Any instance being built resets the shared flag, so a new bar starts with the strip
		// treated as closed.
		isShow = false;
		vCtrlBar = mInflater.inflate(R.layout.snp2_module_ctrl_bar, null);
		
		//Check screen orientation
		if (TCApp.isOrientationLandscape()) {
			ImageButton ibtnOption = (ImageButton) findViewById(R.id.ibtn_options);
			ibtnOption.setImageResource(R.drawable.button_blank_normal_l_p);
			ibtnOption.setVisibility(View.INVISIBLE);
		} else {
			ImageButton ibtnOption = (ImageButton) findViewById(R.id.ibtn_options);
			ibtnOption.setImageResource(R.drawable.sysui_control_blank_normal_l_p);
		}
		
	}
	
	/**
	 * Receiver for every touch forwarded from onTouch; while null, touches only change button
	 * images and close the strip.
	 */
	public void setSNP2Base(SNP2Base snp2) {
		this.mSnp2Base = snp2;
	}
	
	
	/**
	 * Short form for layouts that use the menu button: builds the strip list, reattaches
	 * listeners, shows the menu button, and in landscape hides the menu button and its spacer
	 * again. It leaves mbOptionVisible as the last call set it.
	 */
	public void setLayout (int layoutType) {
		log.print("3412 setlayout np mLayoutType = "+layoutType);
		mLayoutType = layoutType;
		
		setLayoutItems(mLayoutType);
		
		//set buttons listeners
		mBtnType = BTN_MENU;
		// If any button lookup throws, the bar keeps its previous primary button and visibility.
		if(!registerEvent()){
			return;
		}
		setButtonType(mBtnType);
		
		// Must come after setButtonType, because that call makes the menu button visible in the
		// BTN_MENU case.
		if(TCApp.isOrientationLandscape()){			
			TextView tvEmptyspace = (TextView) findViewById(R.id.tv_emptyspace);			
			tvEmptyspace.setVisibility(View.GONE);
			ImageButton ibtnMenu = (ImageButton) findViewById(R.id.ibtn_menu);
			ibtnMenu.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Full form: builds the strip list, chooses mbOptionVisible and the primary button from the
	 * layout type, reattaches listeners, and then shows or blanks the options button. isSipService
	 * switches the menu to its music-menu images.
	 */
	public void setLayout (int layoutType,boolean addToFavorite,boolean isSipService){
		mLayoutType = layoutType;
		log.print("3412 setlayout mLayoutType = "+mLayoutType+", "+isSipService);
	
		// Reset on each call so a previous layout's hidden options do not carry over; the switch
		// below clears it again where the type has no options.
		mbOptionVisible = true;
        // Must run before the switch, because the Deezer helpers called there index into the
        // children that setViews builds from this list.
        setLayoutItems(mLayoutType);
		
        
        switch(layoutType){
        
        // OPTIONBAR_NONE hides options but leaves mBtnType unchanged; setButtonType then takes its
        // own OPTIONBAR_NONE path and returns early.
        case OPTIONBAR_NONE:
        	mbOptionVisible = false;
        	break;
        case OPTIONBAR_NONE_MENU:
        	mbOptionVisible = false;
        	mBtnType = BTN_MENU;
        	break;
        case OPTIONBAR_NONE_GOBACK:
        	mBtnType = BTN_GOBACK;
        	break;
        case OPTIONBAR_PANDORA:
        case OPTIONBAR_MYMUSIC:
        case OPTIONBAR_MYMUSIC2:
        case OPTIONBAR_RAHPSODY_1:
        case OPTIONBAR_RAHPSODY_2:
        case OPTIONBAR_RAHPSODY_3:
        case OPTIONBAR_RAHPSODY_4:
        case OPTIONBAR_RAHPSODY_5:
        case OPTIONBAR_SIRIUS_XM_FILTER:
        	mBtnType = BTN_MENU;
        	break;
        // Artist and album strips hold both add and remove library buttons; true shows add and
        // hides remove, false does the reverse.
        case OPTIONBAR_DEEZER_ARTIST:
        	setArtistListOptions(true);
        	mBtnType = BTN_MENU;
        	break;
        case OPTIONBAR_DEEZER_ARTIST_REMOVE_LIB:
        	setArtistListOptions(false);
        	mBtnType = BTN_MENU;
        	break;
        case OPTIONBAR_DEEZER_ALBUMS:
        	setAlbumListOptions(true);
        	mBtnType = BTN_MENU;
        	break;
        case OPTIONBAR_DEEZER_ALBUMS_REMOVE_LIB:
        	setAlbumListOptions(false);
        	mBtnType = BTN_MENU;
        	break;
        case OPTIONBAR_DEEZER_FAVORITES_TRACK:
        case OPTIONBAR_DEEZER_PLAYLIST:
        case OPTIONBAR_DEEZER_LIBRARY_ALBUMS:
        case OPTIONBAR_DEEZER_LIBRARY_ARTIST:
        case OPTIONBAR_DEEZER_LIBRARY_RADIO_STATION:
        	mBtnType = BTN_MENU;
        	break;
        // Same list as the REMOVE_ABLE type; false puts the remove-track button in its disabled
        // state, true enables it.
        case OPTIONBAR_DEEZER_PLAYLIST_TRACK:
            setPlayListTackListOption(false);
            mBtnType = BTN_MENU;
            break;
        case OPTIONBAR_DEEZER_PLAYLIST_TRACK_REMOVE_ABLE:
            setPlayListTackListOption(true);
            mBtnType = BTN_MENU;
            break;
        case OPTIONBAR_DEEZER_FAVORITES_TRACK_DISABLE:
        case OPTIONBAR_DEEZER_LIBRARY_ALBUMS_DISABLE:
        case OPTIONBAR_DEEZER_LIBRARY_ARTIST_DISABLE:
        case OPTIONBAR_DEEZER_LIBRARY_RADIO_STATION_DISABLE:
        case OPTIONBAR_DEEZER_PLAYLIST_DISABLE:
            mBtnType = BTN_MENU;
            break;
        // Unknown types, including the small integer layouts 0 to 10, get no options button,
        // though setLayoutItems above still built their strip.
        default:
        	mbOptionVisible = false;
        }
        // Reattaches all five listeners, restoring the ones removed by onTouch after a menu
        // release and by the blank helpers; it also removes the options listener when
        // mbOptionVisible is false.
        if(!registerEvent()){
			return;
		}
        
        ImageButton btnOption = (ImageButton) findViewById(R.id.ibtn_options);
        
        // Applied after the switch, so it replaces whatever kind the layout type chose.
        if(isSipService){
        	mBtnType = BTN_SERVICE_TOP;
        }
        
        // Example: OPTIONBAR_PANDORA in portrait gets the options icon on a visible button;
        // OPTIONBAR_NONE in landscape gets an invisible blank with its listener removed.
        if(mbOptionVisible){
        	btnOption.setImageResource(R.drawable.sysui_control_options_normal_l_p);
        	btnOption.setVisibility(View.VISIBLE);
        }else if(!mbOptionVisible){
        	if (TCApp.isOrientationLandscape()) {
        		btnOption.setImageResource(R.drawable.button_blank_normal_l_p);
                btnOption.setVisibility(View.INVISIBLE);
        	} else {
        		btnOption.setImageResource(R.drawable.sysui_control_blank_normal_l_p);
        		btnOption.setVisibility(View.VISIBLE);
        	}
        	btnOption.setOnTouchListener(null);
        }

        
        // Reached only when no case set a kind and no earlier call left one, such as a first call
        // with OPTIONBAR_NONE or an unknown type; menu becomes the default and options stays
        // inert.
        if(mBtnType == -1){
        	mBtnType = BTN_MENU;
        	btnOption.setOnTouchListener(null);
        }
		setButtonType(mBtnType);
	}
	
	
	
	/**
	 * Attaches this as touch listener to the five bar buttons and reports success; any exception,
	 * such as an id not found in the inflated layout, is printed and returns false so setLayout
	 * stops before changing buttons.
	 */
	private boolean registerEvent(){
		
		try {
			ImageButton ibtnMenu = (ImageButton) findViewById(R.id.ibtn_menu);
			ibtnMenu.setOnTouchListener(this);
			ImageButton ibtnOptions = (ImageButton) findViewById(R.id.ibtn_options);
			ibtnOptions.setOnTouchListener(this);
			ImageButton ibtnGoBack = (ImageButton) findViewById(R.id.ibtn_go_back);
			ibtnGoBack.setOnTouchListener(this);
			ImageButton ibtnDelete = (ImageButton) findViewById(R.id.ibtn_delete);
			ibtnDelete.setOnTouchListener(this);
			ImageButton ibtnDone = (ImageButton) findViewById(R.id.ibtn_done);
			ibtnDone.setOnTouchListener(this);
			
			// in landscape the menu button and its spacer can be hidden
			if(TCApp.isOrientationLandscape() && CTRL_HIDEMENUBUTTON){
				TextView tvEmptyspace = (TextView) findViewById(R.id.tv_emptyspace);
				if(tvEmptyspace != null){
					tvEmptyspace.setVisibility(View.GONE);
				}
				ibtnMenu.setVisibility(View.GONE);			
				
			}
			
			// The options listener attached above is removed again when the layout has no options,
			// so touches on the blank do nothing.
			if(mbOptionVisible){
				ibtnOptions.setVisibility(View.VISIBLE);
				ibtnOptions.setImageResource(R.drawable.sysui_control_options_normal_l_p);
	        }else{
	        	ibtnOptions.setOnTouchListener(null);
	        }
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// The cast holds because this listener is only attached to ImageButtons, and every branch
		// below relies on it.
		ImageButton bt_on = (ImageButton) v;
		
		switch (v.getId()) {
		// Done, delete and go back use different image sets in landscape and portrait; each shows
		// pressed on ACTION_DOWN and normal on ACTION_UP or ACTION_CANCEL.
		case R.id.ibtn_done:
			if (TCApp.isOrientationLandscape()) {
				if( action == MotionEvent.ACTION_DOWN ){
					bt_on.setImageResource(R.drawable.control_done_press);
				}
				else if( MotionEvent.ACTION_CANCEL == action || 
						 MotionEvent.ACTION_UP == action ){
					bt_on.setImageResource(R.drawable.control_done_normal);
				}
			} else {
				if( action == MotionEvent.ACTION_DOWN ){
					bt_on.setImageResource(R.drawable.button_done_press);
				}
				else if( MotionEvent.ACTION_CANCEL == action || 
						 MotionEvent.ACTION_UP == action ){
					bt_on.setImageResource(R.drawable.button_done_normal);
				}
			}				 
			break;
		case R.id.ibtn_menu:
			if( action == MotionEvent.ACTION_DOWN ){
				// BTN_SERVICE_TOP uses the music-menu images, other kinds the standard menu
				// images, matching what setButtonType set.
				if(mBtnType == BTN_SERVICE_TOP){
					bt_on.setImageResource(R.drawable.sysui_control_musicmenu_press);
				}else{
					bt_on.setImageResource(R.drawable.sysui_control_menu_press_r_p);
				}
			}
			else if( MotionEvent.ACTION_CANCEL == action || 
					 MotionEvent.ACTION_UP == action ){
				if(mBtnType == BTN_SERVICE_TOP){
					bt_on.setImageResource(R.drawable.sysui_control_musicmenu_normal);
				}else{
					bt_on.setImageResource(R.drawable.sysui_control_menu_normal_r_p);
				}
				// The menu button drops its own listener after one release, so later touches reach
				// neither image swaps nor SNP2Base until setLayout runs registerEvent again; this
				// release itself is still forwarded below.
				if(MotionEvent.ACTION_UP == action){
					v.setOnTouchListener(null);
				}
			}
			break;
		case R.id.ibtn_options:
			// Options toggles on press rather than release using the shared isShow; open and close
			// set its icon, so only ACTION_CANCEL resets it here.
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				if(isShow) {
					closeCtrlBarPopup(true);
				} else {
					openCtrlBarPopup(v);
				}
				
			}else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
				bt_on.setImageResource(R.drawable.sysui_control_options_normal_l_p);
			}
			break;
		case R.id.ibtn_delete:
			if (TCApp.isOrientationLandscape()) {
				if( action == MotionEvent.ACTION_DOWN ){
					bt_on.setImageResource(R.drawable.control_delete_press);
				}
				else if( MotionEvent.ACTION_CANCEL == action || 
						 MotionEvent.ACTION_UP == action ){
					bt_on.setImageResource(R.drawable.control_delete_normal);
				}
			} else {
				if( action == MotionEvent.ACTION_DOWN ){
					bt_on.setImageResource(R.drawable.sysui_button_delete_press_r_p);
				}
				else if( MotionEvent.ACTION_CANCEL == action || 
						 MotionEvent.ACTION_UP == action ){
					bt_on.setImageResource(R.drawable.sysui_button_delete_normal_r_p);
				}
			}
			 
			break;
		case R.id.ibtn_go_back:
			if (TCApp.isOrientationLandscape()) {
				if( action == MotionEvent.ACTION_DOWN ){
					bt_on.setImageResource(R.drawable.control_goback_press);
				}
				else if(  MotionEvent.ACTION_CANCEL == action ||
						  MotionEvent.ACTION_UP == action ){
					bt_on.setImageResource(R.drawable.control_goback_normal);
				}
			}else{
				if( action == MotionEvent.ACTION_DOWN ){
					bt_on.setImageResource(R.drawable.sysui_control_goback_press_l_p);
				}
				else if(  MotionEvent.ACTION_CANCEL == action ||
						  MotionEvent.ACTION_UP == action ){
					bt_on.setImageResource(R.drawable.sysui_control_goback_normal_l_p);
				}
			}
			 
			break;
		// Strip buttons: ids are the R.integer values from setLayoutItems. Several ids share one
		// image pair, for example the seven numbered add_to_fav ids, so the same press handling
		// covers whichever id a layout uses.
		case R.integer.img_btn_ctrl_add_artist_to_library:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_addartist_press);
			}
			else if( MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_addartist_normal);
			}
			break;
		case R.integer.img_btn_ctrl_remove_artist_to_library:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_removefromlibrary_press);
			}
			else if( MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_removefromlibrary_normal);
			}
			break;
		
		case R.integer.img_btn_ctrl_siriusxm_fav:
		case R.integer.img_btn_ctrl_siriusxm_fav_1:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_siriusxmfavorites_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_siriusxmfavorites_normal);
			}
			break;
		case R.integer.img_btn_ctrl_channel_info:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_channelinfo_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_channelinfo_normal);
			}
			break;
		case R.integer.img_btn_ctrl_vtuner_fav:
		case R.integer.img_btn_ctrl_vtuner_fav_1:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_vtunerfavorites_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_vtunerfavorites_normal);
			}
			break;
		case R.integer.img_btn_ctrl_similar_stations:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_similarstation_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_similarstation_normal);
			}
			break;
		case R.integer.img_btn_ctrl_station_info:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_stationinfo_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_stationinfo_normal);
			}
			break;
		case R.integer.img_btn_ctrl_create_station:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_createstation_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_createstation_normal);
			}
			break;
		case R.integer.img_btn_ctrl_more_options:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_moreoptions_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_moreoptions_normal);
			}
			break;
		case R.integer.img_btn_ctrl_fling:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_fling_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_fling_normal);
			}
			break;
		case R.integer.img_btn_ctrl_add_to_lib:
		case R.integer.img_btn_ctrl_add_to_lib_1:
		case R.integer.img_btn_ctrl_add_to_lib_2:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_addtolibrary_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_addtolibrary_normal);
			}
			break;
		case R.integer.img_btn_ctrl_add_to_lib_3:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_addtodlibrary_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_addtodlibrary_normal);
			}
			break;
		case R.integer.img_btn_ctrl_add_to_fav_1:
		case R.integer.img_btn_ctrl_add_to_fav_2:
		case R.integer.img_btn_ctrl_add_to_fav_3:
		case R.integer.img_btn_ctrl_add_to_fav_4:
		case R.integer.img_btn_ctrl_add_to_fav_5:
		case R.integer.img_btn_ctrl_add_to_fav_6:
		case R.integer.img_btn_ctrl_add_to_fav_7:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_addfav_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_addfav_normal);
			}
			break;
		case R.integer.img_btn_ctrl_add_to_playlist:
		case R.integer.img_btn_ctrl_add_to_playlist_1:
		case R.integer.img_btn_ctrl_add_to_playlist_2:
		case R.integer.img_btn_ctrl_add_to_playlist_3:
		case R.integer.img_btn_ctrl_add_to_playlist_4:
		case R.integer.img_btn_ctrl_add_to_playlist_5:
		case R.integer.img_btn_ctrl_add_to_playlist_6:
		case R.integer.img_btn_ctrl_add_to_playlist_7:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_addplaylist_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_addplaylist_normal);
			}
			break;
		case R.integer.img_btn_ctrl_create_new_playlist:
		case R.integer.img_btn_ctrl_create_new_playlist_1:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_newplaylist_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_newplaylist_normal);
			}
			break;
		case R.integer.img_btn_ctrl_remove_playlist:
		case R.integer.img_btn_ctrl_remove_playlist_1:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_removeplaylist_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_removeplaylist_normal);
			}
			break;
		case R.integer.img_btn_ctrl_added_to_fav:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_addedfav_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_addedfav_normal);
			}
			break;
		case R.integer.img_btn_ctrl_lib_remove_artist:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_removeartist_dez_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_removeartist_dez_normal);
			}
			break;
		case R.integer.img_btn_ctrl_lib_remove_albums:	
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_removealbum_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_removealbum_normal);
			}
			break;
		case R.integer.img_btn_ctrl_lib_remove_station:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_removestation_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_removestation_normal);
			}
			break;

		case R.integer.img_btn_ctrl_remove_album:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_removealbum_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_removealbum_normal);
			}
			break;

		case R.integer.img_btn_ctrl_remove_artist:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_removeartist_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_removeartist_normal);
			}
			break;
		
		case R.integer.img_btn_ctrl_add_albums_to_lib:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_addalbumtolibrary_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_addalbumtolibrary_normal);
			}
			break;

		case R.integer.img_btn_ctrl_remove_albums_to_lib:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_removefromlibrary_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_removefromlibrary_normal);
			}
			break;
			
		case R.integer.img_btn_ctrl_more_artist:
		case R.integer.img_btn_ctrl_more_artist_1:
		case R.integer.img_btn_ctrl_more_artist_2:
		case R.integer.img_btn_ctrl_more_artist_3:
		case R.integer.img_btn_ctrl_more_artist_4:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_morethisartist_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_morethisartist_normal);
			}
			break;
		
		
		case R.integer.img_btn_ctrl_remove_track:
		case R.integer.img_btn_ctrl_remove_track_1:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_removetrack_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_removetrack_normal);
			}
			break;	
				
		case R.integer.img_btn_ctrl_reorder_list:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.control_bar_reorder_list_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.control_bar_reorder_list_normal);
			}
			break;
			
		case R.integer.img_btn_ctrl_delete_tracks:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_deletetracks_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_deletetracks_normal);
			}
			break;
			
		case R.integer.img_btn_ctrl_rename_playlist:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_renameplaylist_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_renameplaylist_normal);
			}
			break;
			
		
		case R.integer.img_btn_ctrl_filter:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_filter_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_filter_normal);
			}
			break;
			
		case R.integer.img_btn_ctrl_new_station:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_newstation_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_newstation_normal);
			}
			break;
		case R.integer.img_btn_ctrl_artist_page:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_artistpage_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_artistpage_normal);
			}
			break;
		case R.integer.img_btn_ctrl_more_options_1:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_moreoptions_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_moreoptions_normal);
			}
			break;
		case R.integer.img_btn_ctrl_show_info:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_showinfo_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_showinfo_normal);
			}
			break;
		case R.integer.img_btn_ctrl_bookmark:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_bookmark_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_bookmark_normal);
			}
			break;
		case R.integer.img_btn_ctrl_delete_stations:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_deletestations_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_deletestations_normal);
			}
			break;
			
		// Sort buttons reset to normal on cancel and on release in separate branches, with the
		// same effect as the combined check used by the other cases.
		case R.integer.img_btn_ctrl_sort_a_z:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_sortname_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action){
				bt_on.setImageResource(R.drawable.controlbar_sortname_normal);
			}else if(MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_sortname_normal);
			}
			break;
			
		case R.integer.img_btn_ctrl_sort_by_date:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.control_bar_sort_date_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action){
				bt_on.setImageResource(R.drawable.control_bar_sort_date_normal);
			}else if(MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.control_bar_sort_date_normal);
			}
			break;
			
		case R.integer.img_btn_ctrl_add_to_fav:
			if( action == MotionEvent.ACTION_DOWN ){
				bt_on.setImageResource(R.drawable.controlbar_addfav_press);
			}
			else if(MotionEvent.ACTION_CANCEL == action ||
					 MotionEvent.ACTION_UP == action ){
				bt_on.setImageResource(R.drawable.controlbar_addfav_normal);
			}
			break;

		// Ids with no case get no image change; img_btn_ctrl_add_to_fav_invisible is one, and
		// setLayoutItems builds it without a listener.
		default:
			break;
		}//switch
		
		
		// Releasing any button other than options closes an open strip, so picking a strip action
		// also dismisses it; options is excluded because its press already toggled the strip.
		if(bt_on.getId() != R.id.ibtn_options) {
			if(MotionEvent.ACTION_UP == action){
				if(isShow) {
					closeCtrlBarPopup(true);
				}
			}
		}
		// Forwarded after the image swap and the close, so on release SNP2Base runs with the strip
		// already dismissed.
		if(mSnp2Base != null) {
			mSnp2Base.onTouch(bt_on, event);
		}
		return false;
	}

	/**
	 * Shows one primary button among menu, done, delete and go back, chosen by mBtnType, after
	 * hiding all four. The argument is used only while mBtnType is -1; setLayout assigns the field
	 * before calling, so there the two agree.
	 */
	public void setButtonType(int type) {

		ImageButton ibtn_menu = (ImageButton) findViewById(R.id.ibtn_menu);		
		ImageButton ibtn_done = (ImageButton) findViewById(R.id.ibtn_done);
		ImageButton ibtn_delete = (ImageButton) findViewById(R.id.ibtn_delete);
		ImageButton ibtn_goback = (ImageButton) findViewById(R.id.ibtn_go_back);	
		ImageButton ibtn_options = (ImageButton) findViewById(R.id.ibtn_options);
		
		ibtn_menu.setVisibility(View.GONE);
		ibtn_done.setVisibility(View.GONE);
		ibtn_delete.setVisibility(View.GONE);
		ibtn_goback.setVisibility(View.GONE);
		
		// OPTIONBAR_NONE overrides mBtnType: landscape leaves all four hidden, portrait shows
		// options and menu as inert blanks.
		if(mLayoutType == OPTIONBAR_NONE)
		{
			if (TCApp.isOrientationLandscape()) {
				return;
			}
			setBlankBtnFirst();
			setBlankBtnSecend();
			ibtn_options.setVisibility(View.VISIBLE);
			ibtn_menu.setVisibility(View.VISIBLE);						
			return;
		}
		
		if (mBtnType == -1) {
			mBtnType = type;
		}
		boolean isMenuVisible = mbOptionVisible;
		switch (mBtnType) {
		// Matches only when a caller passes OPTIONBAR_NONE while mBtnType is still -1; the menu
		// then keeps its space without being drawn.
		case OPTIONBAR_NONE:
			ibtn_menu.setVisibility(View.INVISIBLE);
			break;
			
		case BTN_MENU:
			ibtn_menu.setVisibility(View.VISIBLE);
			ibtn_menu.setImageResource(R.drawable.sysui_control_menu_normal_r_p);
			break;
			
		case BTN_DELETE:
			ibtn_delete.setVisibility(View.VISIBLE);			
			break;

			
		case BTN_DONE:
			ibtn_done.setVisibility(View.VISIBLE);			
			
			break;
		// Go back shows with the options button removed and the menu slot blanked and inert; in
		// landscape the menu slot stays hidden.
		case BTN_GOBACK:
			ibtn_goback.setVisibility(View.VISIBLE);
			if (!TCApp.isOrientationLandscape()) {
				ibtn_menu.setVisibility(View.VISIBLE);
			}			
			ibtn_options.setVisibility(View.GONE);
			setBlankBtnSecend();
			break;
			
		// Same visibility as BTN_MENU with the music-menu image; onTouch uses the matching pressed
		// image.
		case BTN_SERVICE_TOP:
			ibtn_menu.setVisibility(View.VISIBLE);
			ibtn_menu.setImageResource(R.drawable.sysui_control_musicmenu_normal);
			break;			
		}	
		
	}
	
	
	/**
	 * Sizes and places the portrait strip from the options button's on-screen bounds, then creates
	 * or refreshes pwCtrlBar. The strip sits directly above the button and spans most of the app
	 * width.
	 */
	public void createCtrlBarPopup(int screenHeight){
		
		ImageButton ibtnOptions = (ImageButton)findViewById(R.id.ibtn_options);
		
		if(ibtnOptions == null) {
			return;
		}
		
		int[] location = new int[2];
		// Needs a laid-out button; before layout the size is zero, which gives a zero-height
		// strip.
		ibtnOptions.getLocationOnScreen(location);
		
		Rect rBtn_Options = new Rect();
		rBtn_Options.left = location[0];
		rBtn_Options.top = location[1];
		rBtn_Options.right = location[0] + ibtnOptions.getWidth();
		rBtn_Options.bottom = location[1] + ibtnOptions.getHeight();
		
		// Worked numbers: an 83 px button gives 83*171/83 = 171 px of strip height; with
		// TCApp.getWidth() of 1080, width is 1080*81/85 = 1029 and the left margin below is
		// 1080*2/85 = 25, both by integer division.
		int popupHeight = ibtnOptions.getHeight() * 171 / 83;				
		int popupWidth = TCApp.getWidth() * 81 / 85;		
		
		// The strip's bottom edge meets the button's top: a button at y = 1700 with a 171 px strip
		// gives y = 1529.
		pwYPos = rBtn_Options.top - popupHeight;
		pwXPos = TCApp.getWidth() * 2 / 85;
				
		//create PopupWindow
		if(pwCtrlBar == null){			
			// The content view is the same object each time, so on later calls it is set again
			// rather than reinflated.
			pwCtrlBar = new PopupWindow(vCtrlBar, popupWidth, popupHeight);			
		}else{
			pwCtrlBar.setContentView(vCtrlBar);
			pwCtrlBar.setWidth(popupWidth);
			pwCtrlBar.setHeight(popupHeight);
		}			
		pwCtrlBar.setAnimationStyle(R.style.AnimationOptionsPopup);
		pwCtrlBar.setTouchable(true);
		pwCtrlBar.setBackgroundDrawable(new BitmapDrawable());
		
		// Sees touches before the strip content: outside touches are consumed and do nothing, and
		// each press inside restarts the ten-second countdown, but only while a timer exists.
		pwCtrlBar.setTouchInterceptor(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					return true;
				}
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					if(mTimer != null) {
						
						TimerTask timerTask = new TimerTask() {
														
							@Override
							public void run() {
								mHandler.sendEmptyMessage(1);										
							}
						};
							
						// A cancelled java.util.Timer cannot schedule again, so a fresh one
						// replaces it; the new task posts the same close message.
						mTimer.cancel();
						mTimer = new Timer();
						mTimer.schedule(timerTask, 10000);
						
					}						
				}				
				return false;
			}
		});
	}
	
	/**
	 * Landscape counterpart: strip height is 171/114 of the button height, width comes from
	 * TCApp.getHeight() instead of the width, and no touch interceptor is set here.
	 */
	public void createCtrlBarPopupLand(int screenHeight,int screenWidth){
		
		ImageButton ibtnOptions = (ImageButton)findViewById(R.id.ibtn_options);
		
		if(ibtnOptions == null) {
			return;
		}
		
		int[] location = new int[2];
		ibtnOptions.getLocationOnScreen(location);
		
		Rect rBtn_Options = new Rect();
		rBtn_Options.left = location[0];
		rBtn_Options.top = location[1];
		rBtn_Options.right = location[0] + ibtnOptions.getWidth();
		rBtn_Options.bottom = location[1] + ibtnOptions.getHeight();
		
		// Example: a 114 px button gives a 171 px strip, and the offset below is 171*35/171 = 35,
		// so the strip starts 35 px above the button's top and ends 22 px below its bottom.
		int popupHeight = (ibtnOptions.getHeight() * 171 / 114);
		int popupWidth = (TCApp.getHeight() * 81 / 85);
		
		pwYPos = rBtn_Options.top - (popupHeight * 35 / 171);
		
		// The strip goes left of the button unless the menu is hidden or there is no room;
		// example: left 100 with width 600 gives -500, so it moves to the button's right edge.
		if(CTRL_HIDEMENUBUTTON){
			pwXPos = rBtn_Options.right;
		}else{
			pwXPos = rBtn_Options.left - popupWidth;
			if(pwXPos < 0){
				pwXPos = rBtn_Options.right;
			}
		}
		
				
		//create PopupWindow
		if(pwCtrlBar == null){			
			pwCtrlBar = new PopupWindow(vCtrlBar, popupWidth, popupHeight);			
		}else{
			pwCtrlBar.setContentView(vCtrlBar);
			pwCtrlBar.setWidth(popupWidth);
			pwCtrlBar.setHeight(popupHeight);
		}			
		pwCtrlBar.setAnimationStyle(R.style.AnimationOptionsPopup);
		pwCtrlBar.setTouchable(true);
		pwCtrlBar.setBackgroundDrawable(new BitmapDrawable());
	}

	
	/**
	 * Any focus change, gained or lost, closes the strip before the superclass handles it.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		closeCtrlBarPopup();
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Full close: drops any pending timer message, dismisses, cancels the timer, then runs
	 * closeCtrlBarPopup(false) to clear isShow and reset the icon. Exceptions are printed and
	 * swallowed.
	 */
	public void closeCtrlBarPopup(){
		try {
			mHandler.removeMessages(1);
			if(pwCtrlBar != null) {
				pwCtrlBar.dismiss();
			}
			if(mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			// When pwCtrlBar was still null, this call builds it, so a later open or close finds a
			// window.
			closeCtrlBarPopup(false);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the strip at the position computed for the current orientation and starts the
	 * ten-second auto-close. isShow is set first, so if showing throws, the flag stays set and the
	 * next options press takes the close path.
	 */
	public void openCtrlBarPopup(View anchor){		
		
		isShow = true;
		// Screen metrics are passed to the create methods; the positions themselves come from the
		// options button and TCApp sizes.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		if(TCApp.isOrientationLandscape()){
			createCtrlBarPopupLand(screenHeight,screenWidth);
		}else{
			createCtrlBarPopup(screenHeight);
		}
		
		
		ImageButton ibtnOptions = (ImageButton)findViewById(R.id.ibtn_options);
		// The focus icon marks the open state; closeCtrlBarPopup(boolean) compares against this
		// drawable to undo it.
		ibtnOptions.setImageResource(R.drawable.sysui_control_options_focus_l_p);
		
		try {
			// anchor supplies the window to attach to; with NO_GRAVITY, pwXPos and pwYPos act as
			// screen coordinates.
			pwCtrlBar.showAtLocation(anchor, Gravity.NO_GRAVITY, pwXPos, pwYPos);
			
			TimerTask timerTask = new TimerTask() {
				
				@Override
				public void run() {
					mHandler.sendEmptyMessage(1);
					
				}
			};
			
			// A new Timer is made on each open; its task posts what 1 after 10000 ms, and mHandler
			// then closes the strip.
			mTimer = new Timer();
			mTimer.schedule(timerTask, 10000);
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
							
	}
	
	/**
	 * Clears isShow, builds the strip if none exists yet, resets the options icon, and dismisses
	 * the strip and timer if it is showing. timerCancel true forces the normal icon; false resets
	 * it only while the focus icon is shown.
	 */
	public void closeCtrlBarPopup(boolean timerCancel){
		isShow = false;
		try {			
			// Building here means even a first close, for example from the timer or a focus
			// change, has a window to check.
			if(pwCtrlBar==null){
				DisplayMetrics dm = new DisplayMetrics();
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(dm);
				int screenHeight = dm.heightPixels;
				int screenWidth = dm.widthPixels;
				if(TCApp.isOrientationLandscape()){
					createCtrlBarPopupLand(screenHeight, screenWidth);
				}else{
					createCtrlBarPopup(screenHeight);
				}
			}
			
			
			ImageButton ibtnOptions = (ImageButton)findViewById(R.id.ibtn_options);
			
			Drawable tmpDraw1 = ibtnOptions.getDrawable();
			Drawable tmpDraw2 =context.getResources().getDrawable(R.drawable.sysui_control_options_focus_l_p);
			// Detects the focus icon by comparing the bitmaps of the current and focus drawables;
			// the casts assume both are BitmapDrawables, and if either is not, the exception goes
			// to the catch and the dismissal below is skipped.
			if (((BitmapDrawable)tmpDraw1).getBitmap().equals(((BitmapDrawable)tmpDraw2).getBitmap()) )
			{
				
				ibtnOptions.setImageResource(R.drawable.sysui_control_options_normal_l_p);
			}
			if(timerCancel)
				ibtnOptions.setImageResource(R.drawable.sysui_control_options_normal_l_p);		
			// The timer is cancelled and cleared only when the strip was showing; when it was not,
			// the timer is left as it was.
			if(pwCtrlBar != null && pwCtrlBar.isShowing()) {
				pwCtrlBar.dismiss();
				if(mTimer != null){
					mTimer.cancel();
					mTimer = null;
				}
			}
			
						
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
							
	}
	
	
	/**
	 * Turns the options button into an inert blank: invisible in landscape, a blank image in
	 * portrait, no listener in either; registerEvent can restore the listener.
	 */
	public void setBlankBtnFirst() {

		ImageButton ibtnOptions = (ImageButton) findViewById(R.id.ibtn_options);
		if (TCApp.isOrientationLandscape()) {
			ibtnOptions.setImageResource(R.drawable.button_blank_normal_l_p);
			ibtnOptions.setVisibility(View.INVISIBLE);
		} else {
			ibtnOptions.setImageResource(R.drawable.sysui_control_blank_normal_l_p);
		}
		ibtnOptions.setOnTouchListener(null);
		
		
	}

	/**
	 * Blanks the menu slot: blank image in portrait only, listener removed in both orientations;
	 * registerEvent restores the listener.
	 */
	public void setBlankBtnSecend() {

		ImageButton ibtnMenu = (ImageButton) findViewById(R.id.ibtn_menu);

		if (!TCApp.isOrientationLandscape()){
			ibtnMenu.setImageResource(R.drawable.sysui_control_blank_normal_l_p);
		}
		ibtnMenu.setOnTouchListener(null);

	}
	
	/**
	 * Stops the countdown and closes the strip without forcing the icon; the cancelled timer stays
	 * referenced unless the strip was showing, where closeCtrlBarPopup(false) clears it.
	 */
	public void finishTimer()
	{
		if( mTimer != null ){
			mTimer.cancel();
		}
		closeCtrlBarPopup(false);
	}
	
	/**
	 * Expects the children setViews builds for a two-item list whose first item is gone: spacer,
	 * add button at index 1, remove button at index 2, spacer. true shows add and hides remove,
	 * false the reverse; it only fits right after setLayoutItems built an artist layout.
	 */
	public void setArtistListOptions(boolean visible){
    	LinearLayout ll_optionbar = (LinearLayout) vCtrlBar.findViewById(R.id.ll_optionbar);
		ImageButton ibtnAddLib, ibtnRemoveLib;
    	if(visible){
    		ibtnAddLib = (ImageButton) ll_optionbar.getChildAt(1);
    		ibtnRemoveLib = (ImageButton) ll_optionbar.getChildAt(2);
    	}else{
    		ibtnAddLib = (ImageButton) ll_optionbar.getChildAt(2);
    		ibtnRemoveLib = (ImageButton) ll_optionbar.getChildAt(1);
    	}
    	ibtnAddLib.setVisibility(View.VISIBLE);
    	ibtnRemoveLib.setVisibility(View.GONE);
    }
	
	/**
	 * For the three-item album list with the two library items gone, setViews adds items last to
	 * first and drops the spacer between gone items, giving spacer, add-album at 1, remove at 2,
	 * spacer, add-to-playlist, spacer. true keeps add, false keeps remove.
	 */
	public void setAlbumListOptions(boolean visible){
    	LinearLayout ll_optionbar = (LinearLayout) vCtrlBar.findViewById(R.id.ll_optionbar);
		ImageButton ibtnAddLib, ibtnRemoveLib;
    	if(visible){
    		ibtnAddLib = (ImageButton) ll_optionbar.getChildAt(1);
    		ibtnRemoveLib = (ImageButton) ll_optionbar.getChildAt(2);
    	}else{
    		ibtnAddLib = (ImageButton) ll_optionbar.getChildAt(2);
    		ibtnRemoveLib = (ImageButton) ll_optionbar.getChildAt(1);
    	}
    	ibtnAddLib.setVisibility(View.VISIBLE);
    	ibtnRemoveLib.setVisibility(View.GONE);
    }
	
	/**
	 * In a two-item list whose first item is not gone, the children are spacer, second item,
	 * spacer, first item, spacer, so index 3 is the first item, the remove-track button of the
	 * playlist-track layouts. true enables it with its listener; false shows the disabled image
	 * and removes the listener.
	 */
	public void setPlayListTackListOption(boolean isDisable){
    	LinearLayout ll_optionbar = (LinearLayout) vCtrlBar.findViewById(R.id.ll_optionbar);
		ImageButton ibtnRemovePlayListTrack = (ImageButton) ll_optionbar.getChildAt(3);
    	if(isDisable){
    		ibtnRemovePlayListTrack.setImageResource(R.drawable.controlbar_removetrack_normal);
    		ibtnRemovePlayListTrack.setOnTouchListener(this);
    	}else{
    		ibtnRemovePlayListTrack.setImageResource(R.drawable.controlbar_removetrack_disabled);
    		ibtnRemovePlayListTrack.setOnTouchListener(null);
    	}
    }
	
	/**
	 * Index 1 is the last item of a four-item list because setViews adds items in reverse; in
	 * layouts 9 and 10 that is the favorites button. getChildAt returns null when the strip has
	 * fewer children, which the check covers.
	 */
	public void setDeezerNowPlayingAddFavorites(boolean isEnable){
    	LinearLayout ll_optionbar = (LinearLayout) vCtrlBar.findViewById(R.id.ll_optionbar);
		ImageButton ibtnAddFav = (ImageButton) ll_optionbar.getChildAt(1);
		if(ibtnAddFav == null){
    		return;
    	}
    	if(isEnable){
    		ibtnAddFav.setImageResource(R.drawable.controlbar_addfav_normal);
    		ibtnAddFav.setOnTouchListener(this);
    	}else{
    		ibtnAddFav.setImageResource(R.drawable.controlbar_addfav_disabled);
    		ibtnAddFav.setOnTouchListener(null);
    	}  
    }
	
	/**
	 * Four-item children run spacer, item 4, spacer, item 3, spacer, item 2, spacer, item 1,
	 * spacer, so index 7 is the first item, the artist-page button in layouts 9 and 10.
	 */
	public void setDeezerNowPlayingArtistPage(boolean isEnable){
    	LinearLayout ll_optionbar = (LinearLayout) vCtrlBar.findViewById(R.id.ll_optionbar);
		ImageButton ibtnArtistPage = (ImageButton) ll_optionbar.getChildAt(7);
		if(ibtnArtistPage == null){
    		return;
    	}
    	if(isEnable){
    		ibtnArtistPage.setImageResource(R.drawable.controlbar_artistpage_normal);
    		ibtnArtistPage.setOnTouchListener(this);
    	}else{
    		ibtnArtistPage.setImageResource(R.drawable.controlbar_artistpage_disabled);
    		ibtnArtistPage.setOnTouchListener(null);
    	}
    }
	
	/**
	 * Looks the id up among the bar's own views, not the strip content, and casts to ImageButton;
	 * an id not in this bar gives null and the next line throws.
	 */
	public void setListener(int id) {
		ImageButton btn = (ImageButton) findViewById(id);
		btn.setOnTouchListener(this);
	}
	
	/**
	 * Rebuilds the strip from one to four items as weighted children: each button has weight 10
	 * and spacers share a weight picked from the count. The switch falls through from 4 down to 1,
	 * so items are added last to first and case 1 ends with a trailing spacer; the set... helpers
	 * rely on this order by index.
	 */
	public void setViews(ArrayList<layoutItem> optionsList) {
		LinearLayout ll_optionbar = (LinearLayout) vCtrlBar.findViewById(R.id.ll_optionbar);
		ll_optionbar.removeAllViews();
		int count = optionsList.size();
		float space = 0;
		// Spacer weight by count: 1 gives 27.5, 2 gives 20 (27.5 if the first item is gone), 3
		// gives 10 (20 if the first is gone), 4 gives 5; any other count keeps 0.
		switch(count) {
		case 1:
			space = 27.5f;
			break;
		case 2:
			if (optionsList.get(0).itemGone) {
				space = 27.5f;
			} else {
				space = 20f;
			}
			break;
		case 3:
			if (optionsList.get(0).itemGone) {
				space = 20f;
			} else {
				space = 10f;
			}
			break;
		case 4:
			space = 5f;
			break;
		}
		// Worked total for four items: five spacers of 5 plus four buttons of 10 give 65, so each
		// button takes 10/65 of the width. Two items give 20+10+5+10+20, also 65.
		LinearLayout.LayoutParams spaceParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, space);
		LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 10f);
		// No break until case 1: a count of 4 runs every block below in turn, a count of 2 runs
		// the last two.
		switch (count) {
		case 4:
			View emptyView4 = new View(context);
			emptyView4.setLayoutParams(spaceParam);
			
			ImageButton ibtn4 = new ImageButton(context);
			ibtn4.setLayoutParams(btnParam);
			ibtn4.setImageResource(optionsList.get(3).itemDrawableId);
			// A null background with no padding and FIT_CENTER lets the image fill its weighted
			// slot.
			ibtn4.setBackgroundDrawable(null);
			ibtn4.setPadding(0, 0, 0, 0);
			ibtn4.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ibtn4.setId(optionsList.get(3).itemId);
			if (optionsList.get(3).itemTouchAble) {
				ibtn4.setOnTouchListener(this);
			} else {
				ibtn4.setOnTouchListener(null);
			}
			
			ll_optionbar.addView(emptyView4);
			ll_optionbar.addView(ibtn4);
		case 3:
			View emptyView3 = new View(context);
			emptyView3.setLayoutParams(spaceParam);
			
			ImageButton ibtn3 = new ImageButton(context);
			ibtn3.setLayoutParams(btnParam);
			ibtn3.setImageResource(optionsList.get(2).itemDrawableId);
			ibtn3.setBackgroundDrawable(null);
			ibtn3.setPadding(0, 0, 0, 0);
			ibtn3.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ibtn3.setId(optionsList.get(2).itemId);
			if (optionsList.get(2).itemTouchAble) {
				ibtn3.setOnTouchListener(this);
			} else {
				ibtn3.setOnTouchListener(null);
			}
			
			ll_optionbar.addView(emptyView3);
			ll_optionbar.addView(ibtn3);
		case 2:
			View emptyView2 = new View(context);
			// With three items, the spacer between items 2 and 1 is 7.5 wide unless item 1 or 2 is
			// gone, in which case it is left out below; other counts use the shared weight.
			if (count == 3) {
				if (!(optionsList.get(0).itemGone || optionsList.get(1).itemGone)){
					emptyView2.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 7.5f));
				}
			} else {
				emptyView2.setLayoutParams(spaceParam);
			}
			
			ImageButton ibtn2 = new ImageButton(context);
			ibtn2.setLayoutParams(btnParam);
			ibtn2.setImageResource(optionsList.get(1).itemDrawableId);
			ibtn2.setBackgroundDrawable(null);
			ibtn2.setPadding(0, 0, 0, 0);
			ibtn2.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ibtn2.setId(optionsList.get(1).itemId);
			if (optionsList.get(1).itemTouchAble) {
				ibtn2.setOnTouchListener(this);
			} else {
				ibtn2.setOnTouchListener(null);
			}
			
			// Example: in the album layouts items 2 and 3 are gone, so this spacer is dropped and
			// the two library buttons sit next to each other.
			if (!((count == 3) && (optionsList.get(0).itemGone || optionsList.get(1).itemGone))) {
				ll_optionbar.addView(emptyView2);
			}
			ll_optionbar.addView(ibtn2);
		case 1:
			View emptyView = new View(context);
			View emptyView1 = new View(context);
			// Spacer before the first item: with three items, 5 if the first is gone, else 7.5;
			// with two items, 5 unless the first is gone, when it is left out; one or four items
			// use the shared weight.
			if (count == 3) {
				if (optionsList.get(0).itemGone) {
					emptyView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 5.0f));
				} else {
					emptyView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 7.5f));
				}
			} else if (count == 2) {
				if (!(optionsList.get(0).itemGone)) {
					emptyView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 5f));
				}
			} else {
				emptyView.setLayoutParams(spaceParam);
			}
			
			// The trailing spacer takes the shared weight, matching the leading spacer added
			// first; with four items both are 5.
			emptyView1.setLayoutParams(spaceParam);
			
			ImageButton ibtn1 = new ImageButton(context);
			ibtn1.setLayoutParams(btnParam);
			ibtn1.setImageResource(optionsList.get(0).itemDrawableId);
			ibtn1.setBackgroundDrawable(null);
			ibtn1.setPadding(0, 0, 0, 0);
			ibtn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ibtn1.setId(optionsList.get(0).itemId);
			if (optionsList.get(0).itemTouchAble) {
				ibtn1.setOnTouchListener(this);
			} else {
				ibtn1.setOnTouchListener(null);
			}
			
			// Example: the artist layouts are two items with the first gone, giving spacer 27.5,
			// button, button, spacer 27.5; once one button is hidden the other is centred between
			// equal spacers.
			if (!((count == 2) && optionsList.get(0).itemGone)) {
				ll_optionbar.addView(emptyView);
			}
			ll_optionbar.addView(ibtn1);
			ll_optionbar.addView(emptyView1);
			break;
		}
		
	}
	
	/**
	 * Maps a layout type to its list of strip items and hands it to setViews. The integers 0 and 2
	 * to 10 are handled in the outer switch, named OPTIONBAR types in the nested switch under
	 * default. A type with no case, including 1 and OPTIONBAR_NONE, leaves the list empty, so
	 * setViews is skipped and the strip keeps its previous buttons.
	 */
	public void setLayoutItems(int layoutType) {
		
		ArrayList<layoutItem> options_list = new ArrayList<layoutItem>();
		switch (layoutType) {
		// Each case builds its items in a loop whose index picks the item; the list order is what
		// setViews receives and then adds as children in reverse.
		case 0:
			for (int i = 0; i < 4; i++) {
				layoutItem layout = new layoutItem();
				switch(i) {
				case 0:
					layout.itemId = R.integer.img_btn_ctrl_more_options;
					layout.itemDrawableId = R.drawable.controlbar_moreoptions_normal;
					break;
				case 1:
					layout.itemId = R.integer.img_btn_ctrl_fling;
					layout.itemDrawableId = R.drawable.controlbar_fling_normal;
					break;
				case 2:
					layout.itemId = R.integer.img_btn_ctrl_add_to_playlist;
					layout.itemDrawableId = R.drawable.controlbar_addplaylist_normal;
					break;
				case 3:
					// Layout 0 ends with the added-to-favorites image rather than the
					// add-to-favorites one.
					layout.itemId = R.integer.img_btn_ctrl_added_to_fav;
					layout.itemDrawableId = R.drawable.controlbar_addedfav_normal;
					break;
				}
				
				options_list.add(layout);
			}
			break;
			
		case 2:
			for (int i = 0; i < 3; i++) {
				layoutItem layout = new layoutItem();
				switch(i) {
				case 0:
					layout.itemId = R.integer.img_btn_ctrl_more_artist;
					layout.itemDrawableId = R.drawable.controlbar_morethisartist_normal;
					break;
				case 1:
					layout.itemId = R.integer.img_btn_ctrl_add_to_lib;
					layout.itemDrawableId = R.drawable.controlbar_addtolibrary_normal;
					break;
				case 2:
					layout.itemId = R.integer.img_btn_ctrl_add_to_playlist_1;
					layout.itemDrawableId = R.drawable.controlbar_addplaylist_normal;
					break;
				}
				options_list.add(layout);
			}
			break;
			
		case 3:
			for (int i = 0; i < 4; i++) {
				layoutItem layout = new layoutItem();
				switch(i) {
				case 0:
					layout.itemId = R.integer.img_btn_ctrl_more_artist_1;
					layout.itemDrawableId = R.drawable.controlbar_morethisartist_normal;
					break;
				case 1:
					layout.itemId = R.integer.img_btn_ctrl_add_to_lib_1;
					layout.itemDrawableId = R.drawable.controlbar_addtolibrary_normal;
					break;
				case 2:
					layout.itemId = R.integer.img_btn_ctrl_add_to_playlist_2;
					layout.itemDrawableId = R.drawable.controlbar_addplaylist_normal;
					break;
				case 3:
					layout.itemId = R.integer.img_btn_ctrl_add_to_fav;
					layout.itemDrawableId = R.drawable.controlbar_addfav_normal;
					break;
				}
				options_list.add(layout);
			}
			break;
			
		case 4:
			for (int i = 0; i < 4; i++) {
				layoutItem layout = new layoutItem();
				switch(i) {
				case 0:
					layout.itemId = R.integer.img_btn_ctrl_more_options_1;
					layout.itemDrawableId = R.drawable.controlbar_moreoptions_normal;
					break;
				case 1:
					layout.itemId = R.integer.img_btn_ctrl_bookmark;
					layout.itemDrawableId = R.drawable.controlbar_bookmark_normal;
					break;
				case 2:
					layout.itemId = R.integer.img_btn_ctrl_create_station;
					layout.itemDrawableId = R.drawable.controlbar_createstation_normal;
					break;
				case 3:
					layout.itemId = R.integer.img_btn_ctrl_add_to_fav_5;
					layout.itemDrawableId = R.drawable.controlbar_addfav_normal;
					break;
				}
				options_list.add(layout);
			}
			break;
			
		case 5:
			for (int i = 0; i < 3; i++) {
				layoutItem layout = new layoutItem();
				switch(i) {
				case 0:
					layout.itemId = R.integer.img_btn_ctrl_siriusxm_fav;
					layout.itemDrawableId = R.drawable.controlbar_siriusxmfavorites_normal;
					break;
				case 1:
					layout.itemId = R.integer.img_btn_ctrl_channel_info;
					layout.itemDrawableId = R.drawable.controlbar_channelinfo_normal;
					break;
				case 2:
					layout.itemId = R.integer.img_btn_ctrl_add_to_fav_1;
					layout.itemDrawableId = R.drawable.controlbar_addfav_normal;
					break;
				}
				options_list.add(layout);
			}
			break;
		case 6:
			for (int i = 0; i < 3; i++) {
				layoutItem layout = new layoutItem();
				switch(i) {
				case 0:
					layout.itemId = R.integer.img_btn_ctrl_siriusxm_fav_1;
					layout.itemDrawableId = R.drawable.controlbar_siriusxmfavorites_normal;
					break;
				case 1:
					layout.itemId = R.integer.img_btn_ctrl_show_info;
					layout.itemDrawableId = R.drawable.controlbar_showinfo_normal;
					break;
				case 2:
					// The third item of layout 6 shows disabled and is built without a listener.
					layout.itemId = R.integer.img_btn_ctrl_add_to_fav_invisible;
					layout.itemDrawableId = R.drawable.controlbar_addfav_disabled;
					layout.itemTouchAble = false;
					break;
				}
				options_list.add(layout);
			}
			break;
		case 7:
			for (int i = 0; i < 4; i++) {
				layoutItem layout = new layoutItem();
				switch(i) {
				case 0:
					layout.itemId = R.integer.img_btn_ctrl_vtuner_fav;
					layout.itemDrawableId = R.drawable.controlbar_vtunerfavorites_normal;
					break;
				case 1:
					layout.itemId = R.integer.img_btn_ctrl_similar_stations;
					layout.itemDrawableId = R.drawable.controlbar_similarstation_normal;
					break;
				case 2:
					layout.itemId = R.integer.img_btn_ctrl_station_info;
					layout.itemDrawableId = R.drawable.controlbar_stationinfo_normal;
					break;
				case 3:
					layout.itemId = R.integer.img_btn_ctrl_add_to_fav_2;
					layout.itemDrawableId = R.drawable.controlbar_addfav_normal;
					break;
				}
				options_list.add(layout);
			}
			break;
			
		// Two items with the first not gone: weights 20, 10, 5, 10, 20.
		case 8:
			for (int i = 0; i < 2; i++) {
				layoutItem layout = new layoutItem();
				switch(i) {
				case 0:
					layout.itemId = R.integer.img_btn_ctrl_vtuner_fav_1;
					layout.itemDrawableId = R.drawable.controlbar_vtunerfavorites_normal;
					break;
				case 1:
					layout.itemId = R.integer.img_btn_ctrl_add_to_fav_3;
					layout.itemDrawableId = R.drawable.controlbar_addfav_normal;
					break;
				}
				options_list.add(layout);
			}
			break;
		// Layouts 9 and 10 differ only in the last item: 9 shows favorites disabled and
		// untouchable, 10 enables it; setDeezerNowPlayingAddFavorites and
		// setDeezerNowPlayingArtistPage can change these afterwards by index.
		case 9:
			for (int i = 0; i < 4; i++) {
				layoutItem layout = new layoutItem();
				switch(i) {
				case 0:
					layout.itemId = R.integer.img_btn_ctrl_artist_page;
					layout.itemDrawableId = R.drawable.controlbar_artistpage_normal;
					break;
				case 1:
					layout.itemId = R.integer.img_btn_ctrl_add_to_playlist_6;
					layout.itemDrawableId = R.drawable.controlbar_addplaylist_normal;
					break;
				case 2:
					layout.itemId = R.integer.img_btn_ctrl_add_to_lib_3;
					layout.itemDrawableId = R.drawable.controlbar_addtodlibrary_normal;
					break;
				case 3:
					layout.itemId = R.integer.img_btn_ctrl_add_to_fav_6;
					layout.itemDrawableId = R.drawable.controlbar_addfav_disabled;
					layout.itemTouchAble = false;
					break;
				}
				options_list.add(layout);
			}
			break;
		case 10:
			for (int i = 0; i < 4; i++) {
				layoutItem layout = new layoutItem();
				switch(i) {
				case 0:
					layout.itemId = R.integer.img_btn_ctrl_artist_page;
					layout.itemDrawableId = R.drawable.controlbar_artistpage_normal;
					break;
				case 1:
					layout.itemId = R.integer.img_btn_ctrl_add_to_playlist_6;
					layout.itemDrawableId = R.drawable.controlbar_addplaylist_normal;
					break;
				case 2:
					layout.itemId = R.integer.img_btn_ctrl_add_to_lib_3;
					layout.itemDrawableId = R.drawable.controlbar_addtodlibrary_normal;
					break;
				case 3:
					layout.itemId = R.integer.img_btn_ctrl_add_to_fav_6;
					layout.itemDrawableId = R.drawable.controlbar_addfav_normal;
					break;
				}
				options_list.add(layout);
			}
			break;
		default:
			switch(layoutType) {
			case OPTIONBAR_PANDORA:
				for (int i = 0; i < 4; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_delete_stations;
						layout.itemDrawableId = R.drawable.controlbar_deletestations_normal;
						break;
					case 1:
						layout.itemId = R.integer.img_btn_ctrl_sort_a_z;
						layout.itemDrawableId = R.drawable.controlbar_sortname_normal;
						break;
					case 2:
						layout.itemId = R.integer.img_btn_ctrl_sort_by_date;
						layout.itemDrawableId = R.drawable.control_bar_sort_date_normal;
						break;
					case 3:
						layout.itemId = R.integer.img_btn_ctrl_new_station;
						layout.itemDrawableId = R.drawable.controlbar_newstation_normal;
						break;
					}
					options_list.add(layout);
				}
				break;
				
			case OPTIONBAR_MYMUSIC:
				for (int i = 0; i < 4; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_rename_playlist;
						layout.itemDrawableId = R.drawable.controlbar_renameplaylist_normal;
						break;
					case 1:
						layout.itemId = R.integer.img_btn_ctrl_reorder_list;
						layout.itemDrawableId = R.drawable.control_bar_reorder_list_normal;
						break;
					case 2:
						layout.itemId = R.integer.img_btn_ctrl_delete_tracks;
						layout.itemDrawableId = R.drawable.controlbar_deletetracks_normal;
						break;
					case 3:
						layout.itemId = R.integer.img_btn_ctrl_add_to_fav_4;
						layout.itemDrawableId = R.drawable.controlbar_addfav_normal;
						break;
					}
					options_list.add(layout);
				}
				break;
				
			// Same ids as OPTIONBAR_MYMUSIC with the first three disabled; without listeners those
			// buttons never reach onTouch.
			case OPTIONBAR_MYMUSIC2:
				for (int i = 0; i < 4; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_rename_playlist;
						layout.itemDrawableId = R.drawable.controlbar_renameplaylist_disabled;
						layout.itemTouchAble = false;
						break;
					case 1:
						layout.itemId = R.integer.img_btn_ctrl_reorder_list;
						layout.itemDrawableId = R.drawable.control_bar_reorder_list_disabled;
						layout.itemTouchAble = false;
						break;
					case 2:
						layout.itemId = R.integer.img_btn_ctrl_delete_tracks;
						layout.itemDrawableId = R.drawable.controlbar_deletetracks_disabled;
						layout.itemTouchAble = false;
						break;
					case 3:
						layout.itemId = R.integer.img_btn_ctrl_add_to_fav_4;
						layout.itemDrawableId = R.drawable.controlbar_addfav_normal;
						break;
					}
					options_list.add(layout);
				}
				break;
				
			// One-item lists are centred by spacers of 27.5 on both sides: 27.5+10+27.5.
			case OPTIONBAR_RAHPSODY_1:
				for (int i = 0; i < 1; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_create_new_playlist;
						layout.itemDrawableId = R.drawable.controlbar_newplaylist_normal;
						break;
					}
					options_list.add(layout);
				}
				break;
				
			case OPTIONBAR_RAHPSODY_2:
				for (int i = 0; i < 1; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_remove_playlist;
						layout.itemDrawableId = R.drawable.controlbar_removeplaylist_normal;
						break;
					}
					options_list.add(layout);
				}
				break;
				
			case OPTIONBAR_RAHPSODY_3:
				for (int i = 0; i < 3; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_more_artist_2;
						layout.itemDrawableId = R.drawable.controlbar_morethisartist_normal;
						break;
					case 1:
						layout.itemId = R.integer.img_btn_ctrl_add_to_lib_2;
						layout.itemDrawableId = R.drawable.controlbar_addtolibrary_normal;
						break;
					case 2:
						layout.itemId = R.integer.img_btn_ctrl_add_to_playlist_3;
						layout.itemDrawableId = R.drawable.controlbar_addplaylist_normal;
						break;
					}
					options_list.add(layout);
				}
				break;
				
			case OPTIONBAR_RAHPSODY_4:
				for (int i = 0; i < 3; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_more_artist_3;
						layout.itemDrawableId = R.drawable.controlbar_morethisartist_normal;
						break;
					case 1:
						layout.itemId = R.integer.img_btn_ctrl_remove_artist;
						layout.itemDrawableId = R.drawable.controlbar_removeartist_normal;
						break;
					case 2:
						layout.itemId = R.integer.img_btn_ctrl_add_to_playlist_4;
						layout.itemDrawableId = R.drawable.controlbar_addplaylist_normal;
						break;
					}
					options_list.add(layout);
				}
				break;
				
			case OPTIONBAR_RAHPSODY_5:
				for (int i = 0; i < 3; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_more_artist_4;
						layout.itemDrawableId = R.drawable.controlbar_morethisartist_normal;
						break;
					case 1:
						layout.itemId = R.integer.img_btn_ctrl_remove_album;
						layout.itemDrawableId = R.drawable.controlbar_removealbum_normal;
						break;
					case 2:
						layout.itemId = R.integer.img_btn_ctrl_add_to_playlist_5;
						layout.itemDrawableId = R.drawable.controlbar_addplaylist_normal;
						break;
					}
					options_list.add(layout);
				}
				break;
				
			case OPTIONBAR_SIRIUS_XM_FILTER:
				for (int i = 0; i < 1; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_filter;
						layout.itemDrawableId = R.drawable.controlbar_filter_normal;
						break;
					}
					options_list.add(layout);
				}
				break;
				
			// Both library buttons are marked gone so setViews spaces them as one centred button;
			// setArtistListOptions then hides one. The REMOVE_LIB type builds the identical list.
			case OPTIONBAR_DEEZER_ARTIST:			
				for (int i = 0; i < 2; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_remove_artist_to_library;
						layout.itemDrawableId = R.drawable.controlbar_removefromlibrary_normal;
						layout.itemGone = true;
						break;
					case 1:
						layout.itemId = R.integer.img_btn_ctrl_add_artist_to_library;
						layout.itemDrawableId = R.drawable.controlbar_addartist_normal;
						layout.itemGone = true;
						break;
					}
					options_list.add(layout);
				}
				break;
			
			case OPTIONBAR_DEEZER_ARTIST_REMOVE_LIB:
				for (int i = 0; i < 2; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_remove_artist_to_library;
						layout.itemDrawableId = R.drawable.controlbar_removefromlibrary_normal;
						layout.itemGone = true;
						break;
					case 1:
						layout.itemId = R.integer.img_btn_ctrl_add_artist_to_library;
						layout.itemDrawableId = R.drawable.controlbar_addartist_normal;
						layout.itemGone = true;
						break;
					}
					options_list.add(layout);
				}
				break;
				
			// The first item stays visible; the remove and add library items are marked gone for
			// spacing, and setAlbumListOptions hides one of them.
			case OPTIONBAR_DEEZER_ALBUMS:
				for (int i = 0; i < 3; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_add_to_playlist_7;
						layout.itemDrawableId = R.drawable.controlbar_addplaylist_normal;
						break;
					case 1:
						layout.itemId = R.integer.img_btn_ctrl_remove_albums_to_lib;
						layout.itemDrawableId = R.drawable.controlbar_removefromlibrary_normal;
						layout.itemGone = true;
						break;
					case 2:
						layout.itemId = R.integer.img_btn_ctrl_add_albums_to_lib;
						layout.itemDrawableId = R.drawable.controlbar_addalbumtolibrary_normal;
						layout.itemGone = true;
						break;
					}
					options_list.add(layout);
				}
				break;
				
			case OPTIONBAR_DEEZER_ALBUMS_REMOVE_LIB:
				for (int i = 0; i < 3; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_add_to_playlist_7;
						layout.itemDrawableId = R.drawable.controlbar_addplaylist_normal;
						break;
					case 1:
						layout.itemId = R.integer.img_btn_ctrl_remove_albums_to_lib;
						layout.itemDrawableId = R.drawable.controlbar_removefromlibrary_normal;
						layout.itemGone = true;
						break;
					case 2:
						layout.itemId = R.integer.img_btn_ctrl_add_albums_to_lib;
						layout.itemDrawableId = R.drawable.controlbar_addalbumtolibrary_normal;
						layout.itemGone = true;
						break;
					}
					options_list.add(layout);
				}
				break;
				
			case OPTIONBAR_DEEZER_FAVORITES_TRACK:
				for (int i = 0; i < 1; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_remove_track;
						layout.itemDrawableId = R.drawable.controlbar_removetrack_normal;
						break;
					}
					options_list.add(layout);
				}
				break;
				
			case OPTIONBAR_DEEZER_PLAYLIST:
				for (int i = 0; i < 2; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_remove_playlist_1;
						layout.itemDrawableId = R.drawable.controlbar_removeplaylist_normal;
						break;
					case 1:
						layout.itemId = R.integer.img_btn_ctrl_create_new_playlist_1;
						layout.itemDrawableId = R.drawable.controlbar_newplaylist_normal;
						break;
					}
					options_list.add(layout);
				}
				break;
				
			// Identical to OPTIONBAR_DEEZER_PLAYLIST_TRACK_REMOVE_ABLE; setPlayListTackListOption
			// decides whether remove-track is live.
			case OPTIONBAR_DEEZER_PLAYLIST_TRACK:
				for (int i = 0; i < 2; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_remove_track_1;
						layout.itemDrawableId = R.drawable.controlbar_removetrack_normal;
						break;
					case 1:
						layout.itemId = R.integer.img_btn_ctrl_add_to_fav_7;
						layout.itemDrawableId = R.drawable.controlbar_addfav_normal;
						break;
					}
					options_list.add(layout);
				}
				break;
				
			case OPTIONBAR_DEEZER_LIBRARY_ALBUMS:
				for (int i = 0; i < 1; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_lib_remove_albums;
						layout.itemDrawableId = R.drawable.controlbar_removealbum_normal;
						break;
					}
					options_list.add(layout);
				}
				break;
				
			case OPTIONBAR_DEEZER_LIBRARY_ARTIST:
				for (int i = 0; i < 1; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_lib_remove_artist;
						layout.itemDrawableId = R.drawable.controlbar_removeartist_normal;
						break;
					}
					options_list.add(layout);
				}
				break;
				
			case OPTIONBAR_DEEZER_LIBRARY_RADIO_STATION:
				for (int i = 0; i < 1; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_lib_remove_station;
						layout.itemDrawableId = R.drawable.controlbar_removestation_normal;
						break;
					}
					options_list.add(layout);
				}
				break;
			// The _DISABLE types repeat the ids of their base types with disabled images and no
			// listener.
			case OPTIONBAR_DEEZER_FAVORITES_TRACK_DISABLE:
				for (int i = 0; i < 1; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_remove_track;
						layout.itemDrawableId = R.drawable.controlbar_removetrack_disabled;
						layout.itemTouchAble = false;
						break;
					}
					options_list.add(layout);
				}
				break;
			case OPTIONBAR_DEEZER_PLAYLIST_DISABLE:
				for (int i = 0; i < 2; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_remove_playlist_1;
						layout.itemDrawableId = R.drawable.controlbar_removeplaylist_disabled;
						layout.itemTouchAble = false;
						break;
					case 1:
						layout.itemId = R.integer.img_btn_ctrl_create_new_playlist_1;
						layout.itemDrawableId = R.drawable.controlbar_newplaylist_disabled;
						layout.itemTouchAble = false;
						break;
					}
					options_list.add(layout);
				}
				break;
				
			case OPTIONBAR_DEEZER_PLAYLIST_TRACK_REMOVE_ABLE:
				for (int i = 0; i < 2; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_remove_track_1;
						layout.itemDrawableId = R.drawable.controlbar_removetrack_normal;
						break;
					case 1:
						layout.itemId = R.integer.img_btn_ctrl_add_to_fav_7;
						layout.itemDrawableId = R.drawable.controlbar_addfav_normal;
						break;
					}
					options_list.add(layout);
				}
				break;
			case OPTIONBAR_DEEZER_LIBRARY_ALBUMS_DISABLE:
				for (int i = 0; i < 1; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_lib_remove_albums;
						layout.itemDrawableId = R.drawable.controlbar_removealbum_disabled;
						layout.itemTouchAble = false;
						break;
					}
					options_list.add(layout);
				}
				break;
				
			case OPTIONBAR_DEEZER_LIBRARY_ARTIST_DISABLE:
				for (int i = 0; i < 1; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_lib_remove_artist;
						layout.itemDrawableId = R.drawable.controlbar_removeartist_disabled;
						layout.itemTouchAble = false;
						break;
					}
					options_list.add(layout);
				}
				break;
				
			case OPTIONBAR_DEEZER_LIBRARY_RADIO_STATION_DISABLE:
				for (int i = 0; i < 1; i++) {
					layoutItem layout = new layoutItem();
					switch(i) {
					case 0:
						layout.itemId = R.integer.img_btn_ctrl_lib_remove_station;
						layout.itemDrawableId = R.drawable.controlbar_removestation_disabled;
						layout.itemTouchAble = false;
						break;
					}
					options_list.add(layout);
				}
				break;
			}
			break;
		}
		// Skipping setViews on an empty list keeps the strip from being cleared for types that
		// have no list.
		if(options_list.size() != 0) {
			setViews(options_list);
		}
		
	}

}
