/*
 * Builds a "more options" overlay page whose layout, button images, labels and touch handling all
 * depend on m_nOptionType, with values 0, 4 and 101 handled. Touching a button or its label gives
 * pressed feedback on every event and acts only on ACTION_UP. Type 0 sends shuffle commands or
 * opens artist/album browse pages, type 4 sends now-playing option commands, and type 101 opens
 * notification pages 206 to 208. Commands run on a worker thread stored in the shared
 * pMain.thTCPCmd, bracketed by ShowWaiting and HideWaiting, and each result is read back from
 * pMain.m_Ret. m_NotiHandler is installed into pMain.NotiHandler when the view is built and on
 * every resume, and it routes notification clicks and timeouts by pMain.nNotiPage.
 */
package com.bratevo.tcandroid.module.snp2;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.snp2.logic.CommandFormat;
import com.bratevo.tcandroid.module.snp2.logic.ReturnArgumentsDefine;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_MYM;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_PAN;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * One instance serves a single option type, fixed in the constructor; all other state it reads or
 * writes lives on the pMain module.
 */
public class MoreOption  extends SNP2Base {
	/**
	 * Chooses the layout in populateViewForOrientation and the branch taken in init,
	 * registerEvent, setText and onTouch. Any value other than 0, 4 or 101 gets the more-option
	 * layout and the add icon, but no item labels and no item listeners.
	 */
	public int m_nOptionType = 0;
	/**
	 * Read only for type 0, during init, so it must be set before the view is created. When false,
	 * every entry except shuffle-all gets a disabled image and a dark gray label, and has no touch
	 * listener.
	 */
	public boolean m_bLoadItem = true;
	public MoreOption(SNP2MainModule p, int nOptionType) {
		super(p);
		m_nOptionType = nOptionType;
	}
	
	/**
	 * View.inflate with a non-null root attaches the layout to that root and returns the root, so
	 * mRoot becomes the host group itself. init then wires everything up against mRoot, which is
	 * why it must run after the inflate.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		// Clearing the group first stops a rebuild after a configuration change from stacking a
		// second copy of the layout.
		viewGroup.removeAllViewsInLayout();

		if (m_nOptionType == 101) {
			mRoot = View.inflate(getActivity(),R.layout.snp2_module_fling, viewGroup);
		} else {
			mRoot = View.inflate(getActivity(),R.layout.snp2_module_more_option, viewGroup);
		}
		
		// start init
		init();
		// Set after init so the handler is live once the rebuilt view exists. pMain.NotiHandler is
		// a single shared slot, and whichever page set it last receives notification events.
		pMain.NotiHandler = m_NotiHandler;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, viewGroup, savedInstanceState);
		// This FrameLayout is the view returned to the host and stays the same across
		// configuration changes; only its children are replaced.
		FrameLayout rootLayout = new FrameLayout(getActivity());
		// Returning true consumes touches on the overlay background, so they do not reach whatever
		// lies beneath it.
		rootLayout .setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mo) {
				return true;
			}
		});
		populateViewForOrientation(inflater, (ViewGroup) rootLayout);
	    
        return rootLayout;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The flag is set before the rebuild; while it is true, onTouch consumes every event and
		// ignores it.
		isConfigurationChanged = true;
		super.onConfigurationChanged(newConfig);
		// getView() returns the FrameLayout built in onCreateView, so the cast holds and the same
		// host is refilled for the new configuration.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
	}

	@Override
	public void onResume() {
		super.onResume();
	    // The handler is reclaimed on each resume because another page may have taken the shared
	    // pMain.NotiHandler slot while this one was paused.
	    pMain.bIsChildResumed = true;
	    pMain.NotiHandler = m_NotiHandler;
	}

	@Override
	public void onPause() {
		super.onPause();
		pMain.bIsChildResumed = false;
	}
	
	/**
	 * Sizes the module container to the main bar's width and height. It does nothing if the
	 * container or its layout params are missing from the inflated layout.
	 */
	public void setLayoutParams() {
		View v = mRoot.findViewById(R.id.id_snp2_module_container);
		if (v != null) {
			log.print("setLayoutParams");
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			if (lp != null) {
				lp.width = TCApp.getMainBarWidth();
				lp.height = TCApp.getMainBarHeight();
			}
		}
	}
	
	@Override
	public void init() {
		log.print("init ++");
		super.init();
		setLayoutParams();
		setText();
		registerEvent();
		ImageView img = (ImageView) mRoot.findViewById(R.id.overlay_icon);
		if (m_nOptionType == 101) {
			img.setImageResource(R.drawable.sysui_icon_fling);
			LinearLayout ll_line1 = (LinearLayout) mRoot.findViewById(R.id.ll_line1);
			// Centering the first row keeps the visible entries grouped when the others are
			// hidden.
			ll_line1.setGravity(Gravity.CENTER_HORIZONTAL);
			
			LinearLayout ll_item1 = (LinearLayout) mRoot.findViewById(R.id.ll_item1);
			LinearLayout ll_item2 = (LinearLayout) mRoot.findViewById(R.id.ll_item2);
			LinearLayout ll_item3 = (LinearLayout) mRoot.findViewById(R.id.ll_item3);
			
			if (!pMain.bIsAddedDeezer) {
				// INVISIBLE rather than GONE keeps the entry's space, so the remaining entries do
				// not shift position.
				ll_item3.setVisibility(LinearLayout.INVISIBLE);
			}
			
			LinearLayout ll_item4 = (LinearLayout) mRoot.findViewById(R.id.ll_item4);
			ll_item4.setVisibility(LinearLayout.INVISIBLE);
		} else {
			img.setImageResource(R.drawable.sysui_icon_add);
		}
		log.print("init --");
	}
	
	/**
	 * The back button uses a click listener. Every other entry registers this page as its
	 * OnTouchListener on both the image and its label, so onTouch handles both views through the
	 * same id pair.
	 */
	public void registerEvent() {
		ImageButton ibtnGoBack = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
		ibtnGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pMain.playBeep();
				quit();
			}
		});
		
		ImageButton ibtn_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_1);
		ImageButton ibtn_2 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_2);
		ImageButton ibtn_3 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_3);
		ImageButton ibtn_4 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_4);
		ImageButton ibtn_5 = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_1);
		ImageButton ibtn_6 = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_2);
		TextView tv_1 = (TextView) mRoot.findViewById(R.id.tv_item1_1);
		TextView tv_2 = (TextView) mRoot.findViewById(R.id.tv_item1_2);
		TextView tv_3 = (TextView) mRoot.findViewById(R.id.tv_item1_3);
		TextView tv_4 = (TextView) mRoot.findViewById(R.id.tv_item1_4);
		switch(m_nOptionType){
		case 0:
			ibtn_1.setImageResource(R.drawable.selector_shuffle_all_songs);
			ibtn_1.setOnTouchListener(this);
			tv_1.setOnTouchListener(this);
			TextView tv_7 = (TextView) mRoot.findViewById(R.id.tv_item2_1);
			TextView tv_8 = (TextView) mRoot.findViewById(R.id.tv_item2_2);
			// With m_bLoadItem false, only ibtn_1 and tv_1 get listeners, so touches on the
			// disabled entries never reach onTouch.
			if (m_bLoadItem) {
				ibtn_2.setImageResource(R.drawable.selector_shuffle_artist);
				ibtn_3.setImageResource(R.drawable.selector_shuffle_album);
				ibtn_4.setImageResource(R.drawable.selector_shuffle_genre);
				ibtn_5.setImageResource(R.drawable.selector_sysui_view_artist);
				ibtn_6.setImageResource(R.drawable.selector_sysui_view_album);
				
				ibtn_2.setOnTouchListener(this);
				ibtn_3.setOnTouchListener(this);
				ibtn_4.setOnTouchListener(this);
				ibtn_5.setOnTouchListener(this);
				ibtn_6.setOnTouchListener(this);
				
				tv_2.setOnTouchListener(this);
				tv_3.setOnTouchListener(this);
				tv_4.setOnTouchListener(this);
				tv_7.setOnTouchListener(this);
				tv_8.setOnTouchListener(this);
			} else {
				ibtn_2.setImageResource(R.drawable.shuffle_artist_disabled);
				ibtn_3.setImageResource(R.drawable.shuffle_album_disabled);
				ibtn_4.setImageResource(R.drawable.shuffle_genre_disabled);
				ibtn_5.setImageResource(R.drawable.sysui_view_artist_disabled);
				ibtn_6.setImageResource(R.drawable.sysui_view_album_disabled);
			}
			break;
		case 101:
			ibtn_1.setImageResource(R.drawable.fling_pandora);
			ibtn_2.setImageResource(R.drawable.fling_rhapsody);
			ibtn_3.setImageResource(R.drawable.fling_deezer);
			
			ibtn_1.setOnTouchListener(this);
			ibtn_2.setOnTouchListener(this);
			ibtn_3.setOnTouchListener(this);
			tv_1.setOnTouchListener(this);
			tv_2.setOnTouchListener(this);
			tv_3.setOnTouchListener(this);
			
			// Types 101 and 4 offer only three entries, so the fourth image and the whole second
			// row are hidden while keeping their layout space.
			ibtn_4.setVisibility(ImageButton.INVISIBLE);
			ibtn_5.setVisibility(ImageButton.INVISIBLE);
			ibtn_6.setVisibility(ImageButton.INVISIBLE);
			break;
		case 4:
			ibtn_1.setImageResource(R.drawable.selector_sysui_tiredtrack);
			ibtn_2.setImageResource(R.drawable.selector_sysui_whytrack);
			ibtn_3.setImageResource(R.drawable.selector_sysui_deletestation);
			
			ibtn_1.setOnTouchListener(this);
			ibtn_2.setOnTouchListener(this);
			ibtn_3.setOnTouchListener(this);
			tv_1.setOnTouchListener(this);
			tv_2.setOnTouchListener(this);
			tv_3.setOnTouchListener(this);
			
			ibtn_4.setVisibility(ImageButton.INVISIBLE);
			ibtn_5.setVisibility(ImageButton.INVISIBLE);
			ibtn_6.setVisibility(ImageButton.INVISIBLE);
			break;
		}
	}
	
	/**
	 * Sets the title and the per-type labels. Text sizes come from ClassCommon.getScaleTextSize
	 * applied to a float parsed from a string resource, and Float.valueOf throws
	 * NumberFormatException if that resource is not numeric.
	 */
	private void setText(){
		TextView tv_title = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
		tv_title.setText("More Options");
		tv_title.setTypeface(mFontNormal);
		tv_title.setTextColor(this.getResources().getColor(R.color.white));
		
		// The title size is set here. For type 101, the title text is overwritten later in the
		// switch, but this size is kept.
		float fScale = ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1)));
		tv_title.setTextSize(fScale);
		
		TextView tv_1 = (TextView) mRoot.findViewById(R.id.tv_item1_1);
		TextView tv_2 = (TextView) mRoot.findViewById(R.id.tv_item1_2);
		TextView tv_3 = (TextView) mRoot.findViewById(R.id.tv_item1_3);
		TextView tv_4 = (TextView) mRoot.findViewById(R.id.tv_item1_4);
		switch(m_nOptionType){
			case 0:
				// All item labels of one type share a single scaled size, computed once from the
				// jukebox item resource.
				fScale = ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item)));
				tv_1.setTypeface(mFontBold);
				tv_1.setTextColor(this.getResources().getColor(R.color.light_gray));
				tv_1.setTextSize(fScale);
				tv_1.setText("shuffle\nall tracks");
				
				tv_2.setTypeface(mFontBold);
				tv_2.setTextColor(this.getResources().getColor(R.color.light_gray));
				tv_2.setTextSize(fScale);
				tv_2.setText("shuffle\nthis artist");
				
				tv_3.setTypeface(mFontBold);
				tv_3.setTextColor(this.getResources().getColor(R.color.light_gray));
				tv_3.setTextSize(fScale);	
				tv_3.setText("shuffle\nthis album");
				
				tv_4.setTypeface(mFontBold);
				tv_4.setTextColor(this.getResources().getColor(R.color.light_gray));
				tv_4.setTextSize(fScale);
				tv_4.setText("shuffle\nthis genre");
				
				TextView tv_7 = (TextView) mRoot.findViewById(R.id.tv_item2_1);
				tv_7.setTypeface(mFontBold);
				tv_7.setTextColor(this.getResources().getColor(R.color.light_gray));
				tv_7.setTextSize(fScale);	
				tv_7.setText("view\nartist");
				
				TextView tv_8 = (TextView) mRoot.findViewById(R.id.tv_item2_2);
				tv_8.setTypeface(mFontBold);
				tv_8.setTextColor(this.getResources().getColor(R.color.light_gray));
				tv_8.setTextSize(fScale);	
				tv_8.setText("view\nalbum");

				// Light gray is applied first and then overridden to dark gray for the disabled
				// entries, matching the disabled images and the missing listeners in
				// registerEvent.
				if (m_bLoadItem == false ) {
					tv_2.setTextColor(this.getResources().getColor(R.color.dark_gray));
					tv_3.setTextColor(this.getResources().getColor(R.color.dark_gray));
					tv_4.setTextColor(this.getResources().getColor(R.color.dark_gray));
					tv_7.setTextColor(this.getResources().getColor(R.color.dark_gray));
					tv_8.setTextColor(this.getResources().getColor(R.color.dark_gray));
				}
				break;
			case 101:
				tv_title.setText("Fling to Music Service:");
				fScale = ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item)));
				tv_1.setTypeface(mFontBold);
				tv_1.setTextColor(this.getResources().getColor(R.color.light_gray));
				tv_1.setTextSize(fScale);
				tv_1.setText("Pandora");
					
				tv_2.setTypeface(mFontBold);
				tv_2.setTextColor(this.getResources().getColor(R.color.light_gray));
				tv_2.setTextSize(fScale);
				tv_2.setText("Rhapsody");
					
				tv_3.setTypeface(mFontBold);
				tv_3.setTextColor(this.getResources().getColor(R.color.light_gray));
				tv_3.setTextSize(fScale);	
				tv_3.setText("Deezer");
				break;
			case 4:
				fScale = ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item)));
				tv_1.setTypeface(mFontBold);
				tv_1.setTextColor(this.getResources().getColor(R.color.light_gray));
				tv_1.setTextSize(fScale);
				tv_1.setText("I'm tired of\nthis track");
				
				tv_2.setTypeface(mFontBold);
				tv_2.setTextColor(this.getResources().getColor(R.color.light_gray));
				tv_2.setTextSize(fScale);
				tv_2.setText("why is this\ntrack playing");
				
				tv_3.setTypeface(mFontBold);
				tv_3.setTextColor(this.getResources().getColor(R.color.light_gray));
				tv_3.setTextSize(fScale);	
				tv_3.setText("delete\nthis station");
				break;
		}
	}
	
	/**
	 * Works in two phases: visual feedback for every action, then the command on ACTION_UP only.
	 * It returns true so that later events in the gesture, including UP, keep arriving here, and
	 * returns false only when an exception escapes.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try{
			// While a configuration change is being handled, every touch is consumed without
			// feedback or action.
			if( isConfigurationChanged ) {
				return true;
			}
			super.onTouch(v, event);
			LinearLayout ll = null;
			int nId = v.getId();
			int nAction = event.getAction();
			switch(m_nOptionType){
			case 0:
				ImageButton ibtn;
				// The image and its label share a case, so touching the label presses the image
				// button as well.
				switch(nId) {
				case R.id.ibtn_item1_1:
				case R.id.tv_item1_1:
					ibtn = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_1);
					// DOWN presses the button and CANCEL or UP releases it. MOVE leaves the
					// pressed state unchanged.
					if( nAction == MotionEvent.ACTION_DOWN )
						ibtn.setPressed(true);
					else if( nAction == MotionEvent.ACTION_CANCEL || nAction == MotionEvent.ACTION_UP )
						ibtn.setPressed(false);
					break;
				case R.id.ibtn_item1_2:
				case R.id.tv_item1_2:
					ibtn = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_2);
					if( nAction == MotionEvent.ACTION_DOWN )
						ibtn.setPressed(true);
					else if( nAction == MotionEvent.ACTION_CANCEL || nAction == MotionEvent.ACTION_UP )
						ibtn.setPressed(false);
					break;
				case R.id.ibtn_item1_3:
				case R.id.tv_item1_3:
					ibtn = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_3);
					if( nAction == MotionEvent.ACTION_DOWN )
						ibtn.setPressed(true);
					else if( nAction == MotionEvent.ACTION_CANCEL || nAction == MotionEvent.ACTION_UP )
						ibtn.setPressed(false);
					break;
				case R.id.ibtn_item1_4:
				case R.id.tv_item1_4:
					ibtn = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_4);
					if( nAction == MotionEvent.ACTION_DOWN )
						ibtn.setPressed(true);
					else if( nAction == MotionEvent.ACTION_CANCEL || nAction == MotionEvent.ACTION_UP )
						ibtn.setPressed(false);
					break;
				case R.id.ibtn_item2_1:
				case R.id.tv_item2_1:
					ibtn = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_1);
					if( nAction == MotionEvent.ACTION_DOWN )
						ibtn.setPressed(true);
					else if( nAction == MotionEvent.ACTION_CANCEL || nAction == MotionEvent.ACTION_UP )
						ibtn.setPressed(false);
					break;
					
				case R.id.ibtn_item2_2:
				case R.id.tv_item2_2:
					ibtn = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_2);
					if( nAction == MotionEvent.ACTION_DOWN )
						ibtn.setPressed(true);
					else if( nAction == MotionEvent.ACTION_CANCEL || nAction == MotionEvent.ACTION_UP )
						ibtn.setPressed(false);
					break;
				}
				break;
			// Type 101 highlights the whole entry row by swapping its background drawable instead
			// of using the pressed state. Ids with no case leave ll null and skip the highlight.
			case 101:
				ll = null;
				switch(nId) {
					case R.id.ibtn_item1_1:
					case R.id.tv_item1_1:
						ll = (LinearLayout) mRoot.findViewById(R.id.ll_item1);
						break;
					case R.id.ibtn_item1_2:
					case R.id.tv_item1_2:
						ll = (LinearLayout) mRoot.findViewById(R.id.ll_item2);
						break;
					case R.id.ibtn_item1_3:
					case R.id.tv_item1_3:
						ll = (LinearLayout) mRoot.findViewById(R.id.ll_item3);
						break;
				}
				
				if (ll != null) {
					if( nAction == MotionEvent.ACTION_DOWN )
						ll.setBackgroundResource(R.drawable.mymusicselector);
				    else if( MotionEvent.ACTION_CANCEL == nAction || MotionEvent.ACTION_UP == nAction )
				    	ll.setBackgroundColor(Color.TRANSPARENT);
				}
				break;
			case 4:
				switch(nId) {
				case R.id.ibtn_item1_1:
				case R.id.tv_item1_1:
					ibtn = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_1);
					if( nAction == MotionEvent.ACTION_DOWN )
						ibtn.setPressed(true);
					else if( nAction == MotionEvent.ACTION_CANCEL || nAction == MotionEvent.ACTION_UP )
						ibtn.setPressed(false);
					break;
				case R.id.ibtn_item1_2:
				case R.id.tv_item1_2:
					ibtn = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_2);
					if( nAction == MotionEvent.ACTION_DOWN )
						ibtn.setPressed(true);
					else if( nAction == MotionEvent.ACTION_CANCEL || nAction == MotionEvent.ACTION_UP )
						ibtn.setPressed(false);
					break;
				case R.id.ibtn_item1_3:
				case R.id.tv_item1_3:
					ibtn = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_3);
					if( nAction == MotionEvent.ACTION_DOWN )
						ibtn.setPressed(true);
					else if( nAction == MotionEvent.ACTION_CANCEL || nAction == MotionEvent.ACTION_UP )
						ibtn.setPressed(false);
					break;
				}
				break;
			default:
				break;
			}
			
			// Every non-UP action stops here and is consumed. No bounds check is made, so an UP
			// counts even if the finger has slid off the view.
			if (nAction != MotionEvent.ACTION_UP) {
				return true;
			}
			
			if (nId == R.id.ibtn_go_back) {
				pMain.playBeep();
				quit();
				return true;
			} else {
				switch(m_nOptionType){
				case 0:
					// This cast runs for every type-0 UP, including the shuffle entries. If
					// authDatas is another type, the ClassCastException sends onTouch to its catch
					// block, which returns false.
					SNP2_STATUS_INFO_MYM statInfo = (SNP2_STATUS_INFO_MYM) pMain.g_trackInfo.statInfo.authDatas;
					switch(nId){
					case R.id.ibtn_item1_1:
					case R.id.tv_item1_1:
						// Entries 1 to 4 map to command bytes 0 to 3, which SetMyMusicPlayOption
						// turns into a default message and passes to NowPlayingMoreOptionSuffle.
						SetMyMusicPlayOption((byte) 0);
						break;
					case R.id.ibtn_item1_2:
					case R.id.tv_item1_2:
						SetMyMusicPlayOption((byte) 1);
						break;
					case R.id.ibtn_item1_3:
					case R.id.tv_item1_3:
						SetMyMusicPlayOption((byte) 2);
						break;
					case R.id.ibtn_item1_4:
					case R.id.tv_item1_4:
						SetMyMusicPlayOption((byte) 3);
						break;
					case R.id.ibtn_item2_1:
					case R.id.tv_item2_1:
						pMain.playBeep();
						
						// pList is filled only after SetSearchListPointer, because the fields
						// below are written to whatever list pList refers to once that call
						// returns.
						pMain.SetSearchListPointer();
						pMain.pList.btListType = 1;
				        pMain.pList.nSelectType = 0;
				        pMain.pList.strGetItemId = "";
						pMain.pList.strLeftTitle = pMain.g_trackInfo.strArtistName;
						pMain.pList.nCurrentItemIndex = 0;
						pMain.pList.nArtistId = statInfo.nArtistId;
						// The artist browse page is 308 (the album page below is 309). nGoBackPage
						// 4 is the return page used by every browse result opened from this page.
						pMain.pList.nPageDetail = 308;
						pMain.pList.nGoBackPage = 4;
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						break;
					case R.id.ibtn_item2_2:
					case R.id.tv_item2_2:
						pMain.playBeep();
						
						pMain.SetSearchListPointer();
						pMain.pList.btListType = 2;
				        pMain.pList.nSelectType = 0;
				        pMain.pList.strGetItemId = "";
						pMain.pList.strLeftTitle = pMain.g_trackInfo.strAlbumName;
						pMain.pList.nCurrentItemIndex = 0;
						pMain.pList.nAlbumId = statInfo.nAlbumId;
						pMain.pList.nPageDetail = 309;
						pMain.pList.nGoBackPage = 4;
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						break;
					}
					break;
				case 101:
					switch (nId) {
					case R.id.ibtn_item1_1:
					case R.id.tv_item1_1:
						pMain.playBeep();
						
						// Pages 206, 207 and 208 correspond to the three entries. A later button
						// press on the notification reaches m_NotiHandler, which sends those page
						// numbers to menuMyMusicOther.
						pMain.ShowNotiPage(206);
						break;
					case R.id.ibtn_item1_2:
					case R.id.tv_item1_2:
						pMain.playBeep();
						
						pMain.ShowNotiPage(207);
						break;
					case R.id.ibtn_item1_3:
					case R.id.tv_item1_3:
						pMain.playBeep();
						
						pMain.ShowNotiPage(208);
						break;
					}
					
					break;
				case 4:
					switch(nId){
					case R.id.ibtn_item1_1:
					case R.id.tv_item1_1:
						// Bytes 5, 6 and 7 select the branches in SetPandoraPlayOption. Byte 7
						// only asks for confirmation; the command itself is sent from
						// menuPandoraOther.
						SetPandoraPlayOption((byte) 5);
						break;
					case R.id.ibtn_item1_2:
					case R.id.tv_item1_2:
						SetPandoraPlayOption((byte) 6);
						break;
					case R.id.ibtn_item1_3:
					case R.id.tv_item1_3:
						SetPandoraPlayOption((byte) 7);
						break;
					}
					break;
				}
				return true;
			}
		}catch(Exception e)
		{
			// Any failure, such as a missing view or a failed cast, reports the event as not
			// consumed.
			return false;
		}
	}
	
	/**
	 * onNotiClicked pushes its work onto the shared worker thread, while onNotiCloseTimeOut runs
	 * directly on the caller's thread.
	 */
	public NotificationList.OnNotiListener m_NotiHandler = new NotificationList.OnNotiListener() {
		@Override
		public void onNotiClicked(final int nButtonNo) {
			log.print(String.format("onNotiClicked(%d)", nButtonNo));  	
			 try {
				 // While a command thread is alive, the click is dropped without a beep and the
				 // notification is left open.
				 if (MoreOption.this.isThreadAlive()) {
					log.print("this.isThreadAlive() == true then return!!");
					return;
				 } else {
						pMain.playBeep();
						// The notification is closed right away (delay 0) before the waiting
						// indicator appears.
						pMain.closeNotif(0);
						ShowWaiting();
						pMain.thTCPCmd = new Thread(new Runnable() {
						public void run() {
							try {
				        			// pMain.nNotiPage is read when the thread runs, not at the
				        			// moment of the click. Pages not listed here, such as 106, do
				        			// nothing on a click.
				        			switch (pMain.nNotiPage) {
				        			case 104:
				        			case 105:
				        			case 106:
				        			case 110:
				        				menuPandoraOther(nButtonNo);
				        				break;
				        			case 111:
							        case 503:
							        	pMain.SetInactivityTimeout(nButtonNo);
							            break;
				        			case 206:
				        			case 207:
				        			case 208:
				        				menuMyMusicOther(nButtonNo);
				        				// quit() runs on the worker thread, and only if
				        				// menuMyMusicOther returned normally; an exception skips
				        				// it and lands in the catch.
				        				quit();
				        				break;
				        			}
							  } catch (Exception e){
								  log.e("menuMyMusicOther() Error : " + e.getMessage());
								  HideWaiting();
							  } finally {
								  HideWaiting();
							  }
						}
						});
						pMain.thTCPCmd.start();
			        }
			} catch(Exception e){
				log.e("onNotiClicked() error : " + e.getMessage());
			} finally {
				log.print(String.format("OMoreOptionActivity::onNotiClicked(%d) - end", nButtonNo));
			}
	    }

		@Override
		public void onNotiCloseTimeOut() {
			
			log.print("onNotiCloseTimeOut()");  	   
	        try {
	        	switch (pMain.nNotiPage)
	        	{
	        	case 104:
	        		quit();
					break;
	        	case 105:
	        		quit();
					break;
	        	case 106:
	        		pMain.m_list.clear();
	        		pMain.ShowMenuBrowserPage(100);
	        		quit();
					break;
	        	}
			} catch(Exception e){
				log.e("onNotiCloseTimeOut() error : " + e.getMessage());
			} finally{
				// nNotiPage is reset in finally, even after an exception, so a later click or
				// timeout is not routed by a stale page number.
				pMain.nNotiPage = 0;
				log.print("onNotiCloseTimeOut()-end");
			}
		}
		
	};
	/**
	 * Returns at once if a command thread is alive. Otherwise it beeps, shows the waiting
	 * indicator and starts a thread; HideWaiting runs in finally whatever the outcome. The track
	 * token comes from pMain.g_statInfo, not from g_trackInfo.statInfo as in onTouch.
	 */
	private void SetPandoraPlayOption(final byte btCmdId) {
		log.print("OMoreOptionActivity::SetPandoraPlayOption() : " + btCmdId);  
		if (MoreOption.this.isThreadAlive()) {
			log.print("this.isThreadAlive() == true then return!!");
			return;
		}
		pMain.playBeep();
		
		ShowWaiting();
		pMain.thTCPCmd = new Thread(new Runnable() {
	        public void run() {
	        	try {
	        		SNP2_STATUS_INFO_PAN ai = (SNP2_STATUS_INFO_PAN) pMain.g_statInfo.authDatas;
	        		switch (btCmdId)
	        		{
	        		case 5: 
	        			pMain.m_msPandoraComm.NowPlayingOption(btCmdId, ai.strTrackToken, null);
	        			// Success is judged by the shared pMain.m_Ret, which holds the result of
	        			// the last command sent.
	        			if (!pMain.m_Ret.bIsError) {
	        				// nNotiPage 104 is set before the notice appears, so its timeout or OK
	        				// button leads to quit() through the handlers.
	        				pMain.nNotiPage = 104;
	        				
	        				Hashtable<String, Object> param = new Hashtable<String, Object>();
	        				// The value is given in milliseconds, so this notice closes after 3
	        				// seconds. The page also quits immediately after showing it.
	        				param.put("nTimeOut", 3000);
	        				param.put("notiType", 1);
	        				param.put("title", "I'm Tired of This Track");
	        				param.put("content", "This track will not be played for one month.");
	        				param.put("btn1", "OK");
	        				pMain.ShowNotiPage(param);
	        				quit();
	        			} else pMain.ShowNotiTCPRevError();
	    				break;
	        		case 6:
	        			// This command fills the holder with a text reply. Its mReturnString
	        			// becomes the notice body, which stays up for 30000 ms. Under page 105,
	        			// either any button or the timeout quits.
	        			CommandFormat.ReturnString ret = new CommandFormat.ReturnString(null, 0);
	        			pMain.m_msPandoraComm.NowPlayingOption(btCmdId, ai.strTrackToken, ret);
	        			if (!pMain.m_Ret.bIsError) {
	        				pMain.nNotiPage = 105;
	        				
	        				Hashtable<String, Object> param = new Hashtable<String, Object>();
	        				param.put("nTimeOut", 30000);
	        				param.put("notiType", 1);
	        				param.put("title", "Why Is This Track Playing?");
	        				param.put("content", ret.mReturnString);
	        				param.put("btn1", "OK");
	        				pMain.ShowNotiPage(param);
	        			} else pMain.ShowNotiTCPRevError();
	        			break;
	        		case 7:
	        			// Only confirmation page 110 is shown here. On its button 1,
	        			// menuPandoraOther sends command 7 with the station token.
	        			pMain.ShowNotiPage(110);
	    				break;
	        		}
	        		
	        	 } catch (Exception e){
	        		 log.print("SetPandoraPlayOption() Error : " + e.getMessage());
	        	 } finally {
					  HideWaiting();
				 }
	        }
		});
		pMain.thTCPCmd.start();
	}
	
	/**
	 * Builds a default message from the command byte: 0 for all tracks, 1 for the artist, 2 for
	 * the album by the artist, while 3 leaves it empty. A non-empty title from the server replaces
	 * it; for example, a title of "Blue" gives "Now shuffling Blue.". A null title throws inside
	 * the try and is only logged.
	 */
	private void SetMyMusicPlayOption(final byte byCmd) {
		log.print("OMoreOptionActivity::SetMyMusicPlayOption() : " + byCmd);  
		if (MoreOption.this.isThreadAlive()) {
			log.print("this.isThreadAlive() == true then return!!");
			return;
		}
		pMain.playBeep();
			
		ShowWaiting();
		pMain.thTCPCmd = new Thread(new Runnable() {
	        public void run() {
	        	try {
	        		SNP2_STATUS_INFO_MYM ai = (SNP2_STATUS_INFO_MYM) pMain.g_statInfo.authDatas;
	        		String strComment = "";
	        		switch (byCmd) {
	        		case 0:
	        			strComment = "Now shuffling all tracks.";
	        			break;
	        		case 1:
	        			strComment = String.format("Now shuffling %s.", pMain.g_trackInfo.strArtistName);
	        			break;
	        		case 2:
	        			strComment = String.format("Now shuffling %s\nby %s", pMain.g_trackInfo.strAlbumName,pMain.g_trackInfo.strArtistName);
	        			break;
	        		}
	        		
	        		String strTitle = pMain.m_msMyMusicComm.NowPlayingMoreOptionSuffle(byCmd, ai.nTrackId);
	        		if (!pMain.m_Ret.bIsError) {
	        			if (strTitle.length() > 0) strComment = String.format("Now shuffling %s.", strTitle);
	        			pMain.ShowNotiPage(strComment, false);
	        			quit();
	        		} else pMain.ShowNotiTCPRevError();
	        	 } catch (Exception e){
	        		 log.e("SetMyMusicPlayOption() Error : " + e.getMessage());
	        	 } finally {
					  HideWaiting();
				 }
	        }	
		});
		pMain.thTCPCmd.start();
	}
	
	/**
	 * Shows a progress notice, points pList at the shared m_list, clears it and searches by the
	 * current album name for page 401. A search with zero results shows a no-match notice, any
	 * other result opens the browse page, and both success paths close the notice after 1000 ms.
	 */
	private void FlingvTuner() {
		log.print("OMoreOptionActivity::FlingvTuner()");  
		if (MoreOption.this.isThreadAlive()) {
			log.print("this.isThreadAlive() == true then return!!");
			return;
		}
		pMain.playBeep();
		
		ShowWaiting();
		pMain.thTCPCmd = new Thread(new Runnable() {
	        public void run() {
	        	try {
	        		pMain.ShowNotiPage(2, "Flinging to vTuner.");
	        		// pList is pointed at m_list before clear(), so the previous contents of
	        		// m_list are discarded and the search fills that shared list.
	        		pMain.pList = pMain.m_list;
	        		pMain.pList.clear();
	        		pMain.pList.nSelectType = 0;
	        		pMain.pList.strSearchKeyword = pMain.g_trackInfo.strAlbumName;
	        		pMain.pList.btListType = 0;
	        		pMain.pList.strLeftTitle = "Search Results";
	        		pMain.pList.nPageDetail = 401;
	        		pMain.m_msVTunerComm.GetListInfo(pMain.pList);
	        		if (!pMain.m_Ret.bIsError) {
	        			if (pMain.pList.nListTotalCount == 0) {
	        				pMain.ShowNotiPage("A match cannot be found\nbased on what has been entered.", false);
	        			} else {
	        				pMain.pList.nGoBackPage = 4;
	        				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
	        			}
	        			pMain.closeNotif(1000);
	        		} else pMain.ShowNotiTCPRevError(); 
	        	 } catch (Exception e){
	        		 log.print("SetMyMusicPlayOption() Error : " + e.getMessage());
	        	 } finally {
					  HideWaiting();
				 }
	        }	
		});
		pMain.thTCPCmd.start();
	}
	
	/**
	 * On page 104, button 1 quits. On page 105, any button quits. On page 110, button 1 sends
	 * command 7 with the station token and button 2 closes the notice after 1000 ms. Other pages
	 * and buttons do nothing, and errors are logged and rethrown to the thread's catch.
	 */
	private void menuPandoraOther(int nButtonNo) throws Exception{
		log.print(String.format("menuPandoraOther(%d)", nButtonNo));
		try{
			switch(pMain.nNotiPage)
	    	{
	    	case 104:
	    		if(nButtonNo == 1) quit();
	    		break;
	    	case 105:
	    		quit();
	    		break;
	    	case 110:
	    		switch(nButtonNo)
	    		{
	    		case 1:
	    			pMain.closeNotif(0);
	    			SNP2_STATUS_INFO_PAN ai = (SNP2_STATUS_INFO_PAN) pMain.g_statInfo.authDatas;
	    			// The notice is closed immediately (delay 0) before the command is sent, and
	    			// an error notice is shown only if m_Ret reports a failure.
	    			pMain.m_msPandoraComm.NowPlayingOption((byte) 7, ai.strStationToken, null);
	    			if (pMain.m_Ret.bIsError) pMain.ShowNotiTCPRevError();
	    			break;
	    		case 2:
	    			pMain.closeNotif(1000);
	    			break;
	    		}
	    	}
		}catch(Exception e)
		{
			log.e("menuPandoraOther() error : " + e.getMessage());
			throw e;
		}finally{
			log.print(String.format("OMoreOptionActivity::menuPandoraOther(%d) - end", nButtonNo));
		}
	}
	
	/**
	 * Turns a button on notification page 206, 207 or 208 into a search in category 2, 3 or 7,
	 * keyed by the current track name, artist name or album name. It runs on the worker thread,
	 * and exceptions are logged and rethrown so that the caller skips quit().
	 */
	private void menuMyMusicOther(int nButtonNo) throws Exception{
		log.print(String.format("menuMyMusicOther(%d)", nButtonNo));
		try{
			switch(pMain.nNotiPage)
	    	{
	    	case 206:
	    		switch(nButtonNo)
	    		{
	    		case 1:
	    		case 2:
	    			// Page 206 accepts only buttons 1 and 2; any other button leaves the page
	    			// without a search.
	    			pMain.ShowNotiPage(2, "Flinging to Pandora.");
	    			// Blocks the worker thread for half a second after the progress notice and
	    			// before the search starts.
	    			Thread.sleep(500);
		    		
		    		pMain.nSearchCategory = 2;
		    		pMain.SetSearchListPointer();
		    		// Button 1 searches by track name with fling type 1, and button 2 by artist
		    		// name with fling type 0.
		    		if( nButtonNo == 1 ) {
		    			pMain.pList.strSearchKeyword = pMain.g_trackInfo.strTrackName;
		    			pMain.pList.btFlingSearchType = 1;
		    		}
		    		else{
		    			pMain.pList.strSearchKeyword = pMain.g_trackInfo.strArtistName;
		    			pMain.pList.btFlingSearchType = 0;
		    		}
		    		
		    		pMain.m_msPandoraComm.GetFlingFromMyMusicListInfo(pMain.pList);
		    		if (!pMain.m_Ret.bIsError) {
		    			if (pMain.pList.nListTotalCount == 0) {
		    				pMain.ShowNotiPage("A match cannot be found\nbased on what has been entered.", false);
		    			} else {
		    				pMain.pList.nGoBackPage = 4;
		    				// Page 206 always opens browse page 101, while pages 207 and 208 open
		    				// the page stored in pList.nPageDetail.
		    				pMain.ShowMenuBrowserPage(101);
		    				pMain.closeNotif(1000);
		    			}
		    		} else {
		    			// Arrays.equals compares the error-code arrays element by element, so only
		    			// the not-logged-in code produces the activation message; every other
		    			// error gets the generic notice.
		    			if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_NOT_LOGGEDIN, pMain.m_Ret.Code))
		    				pMain.ShowNotiPage("Account has not been activated.", false);
		    			else pMain.ShowNotiTCPRevError();
		    		}
	    			break;
	    		}
	    		break;
	    	case 207:
	    		switch(nButtonNo)
	    		{
	    		case 1:
	    		case 2:
	    		case 3:
		    		pMain.ShowNotiPage(2, "Flinging to Rhapsody.");
		    		Thread.sleep(500);
		    		pMain.nSearchCategory = 3;
		    		pMain.SetSearchListPointer();
		    		pMain.pList.nSelectType = 0;
		    
		    		// Buttons 1, 2 and 3 select track, artist or album, each with its own list
		    		// type, title and detail page (203, 201 and 202 here). Button 3 reaches the
		    		// final else.
		    		if( nButtonNo == 1 )
		    		{
		    			pMain.pList.strSearchKeyword = pMain.g_trackInfo.strTrackName;
		    			pMain.pList.btListType = 2;
		    			pMain.pList.strLeftTitle = "Tracks";
		    			pMain.pList.nPageDetail = 203;
		    		}
		    		else if( nButtonNo == 2 )
		    		{
		    			pMain.pList.strSearchKeyword = pMain.g_trackInfo.strArtistName;
		    			pMain.pList.btListType = 0;
		    			pMain.pList.strLeftTitle = "Artists";
		    			pMain.pList.nPageDetail = 201;
		    		}
		    		else{
		    			pMain.pList.strSearchKeyword = pMain.g_trackInfo.strAlbumName;
		    			pMain.pList.btListType = 1;
		    			pMain.pList.strLeftTitle = "Albums";
		    			pMain.pList.nPageDetail = 202;
		    		}
		    		
		    		pMain.m_msRhapsodyComm.GetSearchListInfo(pMain.pList);
		    		if (!pMain.m_Ret.bIsError) {
		    			if (pMain.pList.nListTotalCount == 0) {
		    				pMain.ShowNotiPage("A match cannot be found\nbased on what has been entered.", false);
		    			} else {
		    				pMain.pList.nGoBackPage = 4;
		    				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
		    				pMain.closeNotif(1000);
		    			}
		    		} else {
		    			if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_NOT_LOGGEDIN, pMain.m_Ret.Code))
		    				pMain.ShowNotiPage("Account has not been activated.", false);
		    			else pMain.ShowNotiTCPRevError();
		    		}
	    			break;
	    		}
	    		
	    		break;
	    	case 208:
	    		switch(nButtonNo)
	    		{
	    		case 1:
	    		case 2:
	    		case 3:
	    			pMain.ShowNotiPage(2, "Flinging to Deezer.");
		    		Thread.sleep(500);
		    		// Same mapping as page 207, but with search category 7 and detail pages 903,
		    		// 901 and 902.
		    		pMain.nSearchCategory = 7;
		    		pMain.SetSearchListPointer();
		    		pMain.pList.nSelectType = 0;
		    
		    		if( nButtonNo == 1 )
		    		{
		    			pMain.pList.strSearchKeyword = pMain.g_trackInfo.strTrackName;
		    			pMain.pList.btListType = 2;
		    			pMain.pList.strLeftTitle = "Search Result\nTracks";
		    			pMain.pList.nPageDetail = 903;
		    		}
		    		else if( nButtonNo == 2 )
		    		{
		    			pMain.pList.strSearchKeyword = pMain.g_trackInfo.strArtistName;
		    			pMain.pList.btListType = 0;
		    			pMain.pList.strLeftTitle = "Search Result\nArtists";
		    			pMain.pList.nPageDetail = 901;
		    		}
		    		else{
		    			pMain.pList.strSearchKeyword = pMain.g_trackInfo.strAlbumName;
		    			pMain.pList.btListType = 1;
		    			pMain.pList.strLeftTitle = "Search Result\nAlbums";
		    			pMain.pList.nPageDetail = 902;
		    		}
		    		
		    		pMain.m_msDeezerComm.GetSearchListInfo(pMain.pList);
		    		if (!pMain.m_Ret.bIsError) {
		    			if (pMain.pList.nListTotalCount == 0) {
		    				pMain.ShowNotiPage("A match cannot be found\nbased on what has been entered.", false);
		    			} else {
		    				pMain.pList.nGoBackPage = 4;
		    				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
		    				pMain.closeNotif(1000);
		    			}
		    		} else {
		    			if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_NOT_LOGGEDIN, pMain.m_Ret.Code))
		    				pMain.ShowNotiPage("Account has not been activated.", false);
		    			else pMain.ShowNotiTCPRevError();
		    		}
	    			break;
	    		}
	    		
	    		break;
	    	}
		}catch(Exception e)
		{
			log.e("menuMyMusicOther() error : " + e.getMessage());
			throw e;
		}finally{
			log.print(String.format("OBrowserMenuImgOneTextActivity::menuMyMusicOther(%d) - end", nButtonNo));
		}
	}

	/**
	 * Left empty, so a call from the module changes nothing on this page.
	 */
	@Override
	public void updateView() {
	}
}
