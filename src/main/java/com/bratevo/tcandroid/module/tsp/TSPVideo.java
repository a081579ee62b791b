/*
 * Shows and edits five video settings of a connected device as one page of the module held in
 * pMain: mosquito noise reduction (Off/Low/High), PReP (Auto/Off), edge enhancement (0..20),
 * detail enhancement (0..20) and A/V sync (0..20 steps of 10). init builds the page, and
 * refreshPage copies pMain.struTspInfo into a ClassTSPVideoInfo model (m_info, bound to info by
 * getData), which the set* methods draw. A button release or a user drag first updates that model
 * and the widgets locally. Then osTouch or osProgressChanged sends the matching command through
 * pMain.m_Comn off the UI thread. The page and the module share struTspInfo, thTCPCmd and the
 * mTSPVideo back reference, which onDestroyView clears.
 */
package com.bratevo.tcandroid.module.tsp;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomEventWithScrollView;
import com.bratevo.tcandroid.module.tsp.data.ClassTSPVideoInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;

/**
 * Serves as the touch listener for every button and the change listener for every seek bar that
 * registerEvent wires up, so all input on the page goes through onTouch and onProgressChanged.
 */
public class TSPVideo extends DefaultFragment implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener
{
	public static final float _FONT_WEIGHT = 0.9f;
	/**
	 * Holds the container passed to populateViewForOrientation, because inflate with a non-null
	 * root attaches the layout and returns that root; every findViewById on the page searches from
	 * it.
	 */
	public View mRoot;
	
	private TSPMain pMain;
	/**
	 * Model that the set* methods and the handlers read and write; it is null until refreshPage
	 * reaches getData, after which it is the same object as m_info.
	 */
	private ClassTSPVideoInfo info = null;
	private float _LIST_ITEM_COUNT = 5.8f;
	
	public TSPVideo()
	{
	
	}
	
	/**
	 * Use this constructor. init, onDestroyView and the command paths dereference pMain, which the
	 * no-arg constructor leaves null; the system restores the page through that one, and such a
	 * page builds no view.
	 */
	public TSPVideo(TSPMain Main)
	{
		pMain = Main;
	}
	
	/**
	 * Clears the container, inflates the page layout into it and rebuilds all widget state with
	 * init. It runs on creation and again on each configuration change, so the layout resource
	 * chosen for the current orientation replaces the old views.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) 
    {
        viewGroup.removeAllViewsInLayout();
        mRoot = inflater.inflate(R.layout.tsp_module_video, viewGroup);

        init();
    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		super.onCreateView(inflater, container, savedInstanceState);
		// A page re-created without its module has no device to read.
		if (pMain == null)
			return null;
		
		FrameLayout layout = new FrameLayout(getActivity());
        // The container's listener returns true, so touches that no child takes stop here instead
        // of passing to whatever lies behind this page.
        layout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			} 
        });
        populateViewForOrientation(inflater, layout);
        return layout;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (pMain == null)
			return;
		// Reuses the FrameLayout built in onCreateView; init then reloads the values from
		// pMain.struTspInfo through refreshPage, so the page is redrawn from that struct.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup)getView());
	}
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (pMain == null)
			return;
		pMain.mTSPVideo = null;
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		
	}
	
	@Override
	public void dispatchTouchEvent(MotionEvent event)
	{
		
	}
	
	/**
	 * Order matters here: styling and listeners come first, then row heights and titles, and
	 * refreshPage runs last, because the set* methods it reaches look up the views already
	 * inflated into mRoot.
	 */
	public void init() 
	{
		if(TCApp.isOrientationLandscape())	_LIST_ITEM_COUNT = 6;
		else 												_LIST_ITEM_COUNT = 6.2f;
		//show data and init GUI objects
		CustomEventWithScrollView scroll = (CustomEventWithScrollView) mRoot.findViewById(R.id.scroller);
		if(scroll != null){
			scroll.setContainer(mRoot);
		}

		setText();
		registerEvent();
		LinearLayout ll = (LinearLayout) mRoot.findViewById(R.id.main_container);
		CustomEventWithScrollView sv = (CustomEventWithScrollView) mRoot.findViewById(R.id.scroller);
		// The available list height is the main bar height scaled by 420 in landscape or 630 in
		// portrait, over TCApp.REFERENCE_HEIGHT.
		int height = (int) (TCApp.getMainBarHeight() * (420.0 / TCApp.REFERENCE_HEIGHT));
		
		if(!TCApp.isOrientationLandscape())
		 	height = (int) (TCApp.getMainBarHeight() * (630.0 / TCApp.REFERENCE_HEIGHT));
		
		// Each row of main_container gets an equal share of that height, less the dp padding
		// converted to pixels. For example, 600 px over a list count of 6 gives 100 px, and a 5 dp
		// padding at density 2 leaves 90 px. The integer division truncates before the padding is
		// subtracted.
		for (int i = 0; i < ll.getChildCount(); i++)
		{
			View view = ll.getChildAt(i);
			
			int lineHeight = height/getResources().getInteger(R.integer.layout_popup_list_count);
			float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)getResources().getInteger(R.integer.layout_popup_list_scroll_dms_padding), getResources().getDisplayMetrics());
			// The cast holds because direct children of a LinearLayout inflated from a layout
			// carry LinearLayout params; the object is changed in place.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
			params.height = (int)(lineHeight-padding);
		}
		ImageButton down = (ImageButton)mRoot.findViewById(R.id.ibtn_down);
		// The down indicator gets its active drawable only when there are more rows than the list
		// count shows at once.
		if(ll.getChildCount() > getResources().getInteger(R.integer.layout_popup_list_count)){
			down.setBackgroundResource(R.drawable.scroll_indicator_down_activity);
		}
		sv.setContainer(mRoot);
		
		
		setScreenInfoTitle(pMain.strTitle);
		setPageTitle("Video");
		refreshPage();
	}
	
	/**
	 * Styles the five row titles and the two value labels; setMosquitoNoise and setPReP fill in
	 * the value texts later.
	 */
	private void setText(){
		TCApp.isOrientationLandscape();
		
		TextView noiseTitle = (TextView) mRoot.findViewById(R.id.tv_mosquito_title);
		TextView noiseValue = (TextView) mRoot.findViewById(R.id.tv_mosquito_value);
		TextView prepTitle = (TextView) mRoot.findViewById(R.id.tv_prep_title);
		TextView prepValue = (TextView) mRoot.findViewById(R.id.tv_prep_value);
		TextView edgeTitle = (TextView) mRoot.findViewById(R.id.tv_edge_title);
		TextView detailTitle = (TextView) mRoot.findViewById(R.id.tv_detail_title);
		TextView avSyncTitle = (TextView) mRoot.findViewById(R.id.tv_av_sync_title);
		
		noiseTitle.setTypeface(mFontBold);
		noiseTitle.setText("Mosquito Noise Reduction");
		noiseTitle.setTextColor(getResources().getColor(R.color.yellow));
		noiseTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new))));
		
		noiseValue.setTypeface(mFontNormal);
		noiseValue.setTextColor(getResources().getColor(R.color.light_gray));
		noiseValue.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new))));

		
		prepTitle.setTypeface(mFontBold);
		prepTitle.setText("PReP");
		prepTitle.setTextColor(getResources().getColor(R.color.yellow));
		prepTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new))));
		
		prepValue.setTypeface(mFontNormal);
		prepValue.setTextColor(getResources().getColor(R.color.light_gray));
		prepValue.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new))));
	
		edgeTitle.setTypeface(mFontBold);
		edgeTitle.setText("Edge Enhancement");
		edgeTitle.setTextColor(getResources().getColor(R.color.yellow));
		edgeTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_2_new))));
		
		detailTitle.setTypeface(mFontBold);
		detailTitle.setText("Detail Enhancement");
		detailTitle.setTextColor(getResources().getColor(R.color.yellow));
		detailTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_2_new))));
		
		avSyncTitle.setTypeface(mFontBold);
		avSyncTitle.setText("A/V Sync");
		avSyncTitle.setTextColor(getResources().getColor(R.color.yellow));
		avSyncTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_2_new))));
		
	}
	/**
	 * onTouch returns true for every event, so the buttons' own touch handling never runs, which
	 * is why onTouch swaps the pressed and normal drawables by hand. A disabled view does not pass
	 * touches to its OnTouchListener, so the enabled flags set by setPReP, setEdge, setDetail and
	 * setAVSync keep presses inside the valid ranges.
	 */
	public void registerEvent()
	{
		ImageButton goBack					= (ImageButton) 	mRoot.findViewById(R.id.ibtn_go_back);
		ImageButton noiseLeft 		= (ImageButton) 	mRoot.findViewById(R.id.ibtn_mosquito_left);
		ImageButton noiseRight 		= (ImageButton) 	mRoot.findViewById(R.id.ibtn_mosquito_right);
		ImageButton prepLeft 			= (ImageButton) 	mRoot.findViewById(R.id.ibtn_prep_left);
		ImageButton prepRight 			= (ImageButton) 	mRoot.findViewById(R.id.ibtn_prep_right);
		ImageButton edgeMinus 		= (ImageButton) 	mRoot.findViewById(R.id.ibtn_edge_minus);
		ImageButton edgePlus 			= (ImageButton) 	mRoot.findViewById(R.id.ibtn_edge_plus);
		SeekBar edgeCtrl 				= (SeekBar) 			mRoot.findViewById(R.id.sb_edge_ctrl);
		ImageButton detailMinus		= (ImageButton) 	mRoot.findViewById(R.id.ibtn_detail_minus);
		ImageButton detailPlus 		= (ImageButton) 	mRoot.findViewById(R.id.ibtn_detail_plus);
		SeekBar detailCtrl				= (SeekBar) 			mRoot.findViewById(R.id.sb_detail_ctrl);
		ImageButton avAyncMinus	= (ImageButton) 	mRoot.findViewById(R.id.ibtn_av_sync_minus);
		ImageButton avAyncPlus 		= (ImageButton) 	mRoot.findViewById(R.id.ibtn_av_sync_plus);
		SeekBar avAyncCtrl 				= (SeekBar) 			mRoot.findViewById(R.id.sb_av_sync_ctrl);
		
		goBack.setOnTouchListener(this);
		noiseLeft.setOnTouchListener(this);
		noiseRight.setOnTouchListener(this);
		prepLeft.setOnTouchListener(this);
		prepRight.setOnTouchListener(this);
		edgeMinus.setOnTouchListener(this);
		edgePlus.setOnTouchListener(this);
		edgeCtrl.setOnSeekBarChangeListener(this);
		detailMinus.setOnTouchListener(this);
		detailPlus.setOnTouchListener(this);
		detailCtrl.setOnSeekBarChangeListener(this);
		avAyncMinus.setOnTouchListener(this);
		avAyncPlus.setOnTouchListener(this);
		avAyncCtrl.setOnSeekBarChangeListener(this);
	}
	
	/**
	 * Binds info to the model that setData returns, which is m_info, then draws it; refreshPage
	 * must fill m_info first.
	 */
	public void getData()
	{		
		info = (ClassTSPVideoInfo) setData();
		showData();
	}
	
	/**
	 * Each bar runs from 0 to max minus min, so a model value v sits at progress v minus min; the
	 * 0..20 ranges from refreshPage give every bar a max of 20. The maxima are set before the
	 * values so that setProgress is not clamped to an older maximum.
	 */
	public void showData() 
	{
		SeekBar edgeCtrl= (SeekBar) mRoot.findViewById(R.id.sb_edge_ctrl);
		SeekBar detailCtrl = (SeekBar) mRoot.findViewById(R.id.sb_detail_ctrl);
		SeekBar avAyncCtrl =(SeekBar) mRoot.findViewById(R.id.sb_av_sync_ctrl);
		
		edgeCtrl.setMax(info.getEdgeEnhancementMaxNum() + (info.getEdgeEnhancementMinNum()*-1));
		detailCtrl.setMax(info.getDetailEnhancementMaxNum() + (info.getDetailEnhancementMinNum()*-1));
		avAyncCtrl.setMax(info.getAvSyncMaxNum() + (info.getAvSyncMinNum()*-1));
		
		setMosquitoNoise(info.getMosquitoNoiseOn());	
		setPReP(info.isPRePAuto());
		setEdge(info.getEdgeEnhancementCurrentNum());
		setDetail(info.getDetailEnhancementCurrentNum());
		setAVSync(info.getAvSyncCurrentNum());

	}

	public void setScreenInfoTitle(String txt) 
	{
		TextView screenInfo = (TextView) mRoot.findViewById(R.id.tv_screen_info_title);
		screenInfo.setTypeface(mFontNormal);
		screenInfo.setText(txt);
		screenInfo.setTextColor(getResources().getColor(R.color.light_gray));
		screenInfo.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
	}
	
	public void setPageTitle(String txt) 
	{
		TextView pageTtl = (TextView) mRoot.findViewById(R.id.tv_page_title);
		pageTtl.setTypeface(mFontNormal);
		pageTtl.setText(txt);
		pageTtl.setTextColor(getResources().getColor(R.color.light_gray));
		pageTtl.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1))));
	}
	
	/**
	 * Stores the level and labels 0 as Off, 1 as Low and 2 as High; any other value is stored but
	 * leaves the label unchanged.
	 */
	private void setMosquitoNoise(int state){
		info.setMosquitoNoiseOn(state);
		TextView noiseValue	= (TextView) mRoot.findViewById(R.id.tv_mosquito_value);
		ImageButton left 		= (ImageButton) 	mRoot.findViewById(R.id.ibtn_mosquito_left);
		ImageButton right 	= (ImageButton) 	mRoot.findViewById(R.id.ibtn_mosquito_right);
		switch(state){
			case 0: noiseValue.setText("Off"); break;
			case 1: noiseValue.setText("Low");break;
			case 2: noiseValue.setText("High");break;
		}
	}
	
	/**
	 * true shows Auto. Only the button that leads to the other state stays enabled: in Auto only
	 * left (which onTouch maps to Off) works, and in Off only right (to Auto), so a repeat press
	 * on the same side never reaches onTouch.
	 */
	private void setPReP(boolean state){
		info.setPRePAuto(state);
		
		TextView prepValue = (TextView)mRoot.findViewById(R.id.tv_prep_value);
		prepValue.setText((info.isPRePAuto() ? "Auto" : "Off"));
		
		ImageButton left 		= (ImageButton) 	mRoot.findViewById(R.id.ibtn_prep_left);
		ImageButton right 	= (ImageButton) 	mRoot.findViewById(R.id.ibtn_prep_right);
		
		if(info.isPRePAuto()){
			left.setEnabled(true); 	left.setBackgroundResource(R.drawable.list_rocker_left_normal);
			right.setEnabled(false); 	right.setBackgroundResource(R.drawable.list_rocker_right_disabled);
		} else {
			left.setEnabled(false);		left.setBackgroundResource(R.drawable.list_rocker_left_disabled);
			right.setEnabled(true);		right.setBackgroundResource(R.drawable.list_rocker_right_normal);
		}
	}
	
	/**
	 * Stores the value, moves the bar to value minus min, and disables minus at the bottom and
	 * plus at the top of the range. With min 0 and max 20, a value of 20 gives offset 20, equal to
	 * the bar's top, so plus is disabled and minus stays enabled.
	 */
	private void setEdge(int num){
		info.setEdgeEnhancementCurrentNum(num);
		SeekBar sb = (SeekBar) mRoot.findViewById(R.id.sb_edge_ctrl);
		sb.setProgress(info.getEdgeEnhancementCurrentNum() + (info.getEdgeEnhancementMinNum()*-1));
		
		ImageButton minus = (ImageButton) mRoot.findViewById(R.id.ibtn_edge_minus);
		ImageButton plus = (ImageButton) mRoot.findViewById(R.id.ibtn_edge_plus);
		
		if(info.getEdgeEnhancementCurrentNum() + (info.getEdgeEnhancementMinNum()*-1) == 0){
			minus.setEnabled(false);
			plus.setEnabled(true);
		} else if(info.getEdgeEnhancementCurrentNum() + (info.getEdgeEnhancementMinNum()*-1) == info.getEdgeEnhancementMaxNum() + (info.getEdgeEnhancementMinNum()*-1)){
			minus.setEnabled(true);
			plus.setEnabled(false);
		} else {
			minus.setEnabled(true);
			plus.setEnabled(true);
		}
	}
	
	/**
	 * Applies the same rules as setEdge to the detail enhancement fields and widgets.
	 */
	private void setDetail(int num){
		info.setDetailEnhancementCurrentNum(num);
		SeekBar sb = (SeekBar) mRoot.findViewById(R.id.sb_detail_ctrl);
		sb.setProgress(info.getDetailEnhancementCurrentNum() + (info.getDetailEnhancementMinNum()*-1));
		
		ImageButton minus  = (ImageButton) mRoot.findViewById(R.id.ibtn_detail_minus);
		ImageButton plus 	= (ImageButton) mRoot.findViewById(R.id.ibtn_detail_plus);
		
		if(info.getDetailEnhancementCurrentNum() + (info.getDetailEnhancementMinNum()*-1) == 0){
			minus.setEnabled(false);
			plus.setEnabled(true);
		} else if(info.getDetailEnhancementCurrentNum() + (info.getDetailEnhancementMinNum()*-1) == info.getDetailEnhancementMaxNum() + (info.getDetailEnhancementMinNum()*-1)){
			minus.setEnabled(true);
			plus.setEnabled(false);
		} else {
			minus.setEnabled(true);
			plus.setEnabled(true);
		}
	}
	
	/**
	 * Applies the same rules as setEdge; here the value counts steps of 10 of LipSync, so offset
	 * 20 corresponds to a LipSync of 200.
	 */
	private void setAVSync(int num){
		info.setAvSyncCurrentNum(num);
		SeekBar sb = (SeekBar) mRoot.findViewById(R.id.sb_av_sync_ctrl);
		sb.setProgress(info.getAvSyncCurrentNum() + (info.getAvSyncMinNum()*-1));
		
		ImageButton minus  = (ImageButton) mRoot.findViewById(R.id.ibtn_av_sync_minus);
		ImageButton plus 	= (ImageButton) mRoot.findViewById(R.id.ibtn_av_sync_plus);
		
		if(info.getAvSyncCurrentNum() + (info.getAvSyncMinNum()*-1) == 0){
			minus.setEnabled(false);
			plus.setEnabled(true);
		} else if(info.getAvSyncCurrentNum() + (info.getAvSyncMinNum()*-1) == info.getAvSyncMaxNum() + (info.getAvSyncMinNum()*-1)){
			minus.setEnabled(true);
			plus.setEnabled(false);
		} else {
			minus.setEnabled(true);
			plus.setEnabled(true);
		}
	}
	
	
	/**
	 * Each control shows its pressed drawable on down and restores it on cancel or up. The value
	 * changes only on ACTION_UP, locally in info and the widgets, and osTouch then sends the
	 * matching command. Returning true takes every event, so no click listener or default pressed
	 * state applies.
	 */
	public boolean onTouch(View v, MotionEvent event) 
	{
		switch(v.getId()){
			case R.id.ibtn_go_back:
				// The back button uses different artwork in each orientation.
				if(TCApp.isOrientationLandscape())
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)		((ImageButton)v).setImageResource(R.drawable.button_go_back_press);
					else if(event.getAction() == MotionEvent.ACTION_CANCEL)		((ImageButton)v).setImageResource(R.drawable.button_go_back_normal);
					else if(event.getAction() == MotionEvent.ACTION_UP)		((ImageButton)v).setImageResource(R.drawable.button_go_back_normal);
				}
				else
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)		((ImageButton)v).setImageResource(R.drawable.button_cancel_press_l_p);
					else if(event.getAction() == MotionEvent.ACTION_CANCEL)		((ImageButton)v).setImageResource(R.drawable.button_cancel_normal_l_p);
					else if(event.getAction() == MotionEvent.ACTION_UP)		((ImageButton)v).setImageResource(R.drawable.button_cancel_normal_l_p);
				}
				break;
			case R.id.ibtn_mosquito_left:
				if(event.getAction() == MotionEvent.ACTION_DOWN)		v.setBackgroundResource(R.drawable.list_rocker_left_press);
				else if(event.getAction() == MotionEvent.ACTION_CANCEL)	v.setBackgroundResource(R.drawable.list_rocker_left_normal);
				else if(event.getAction() == MotionEvent.ACTION_UP)	{
					v.setBackgroundResource(R.drawable.list_rocker_left_normal);
					// Left steps the level down and wraps: 2 goes to 1, 1 goes to 0 and 0 goes to
					// 2.
					if (info.getMosquitoNoiseOn() > 0) {
						setMosquitoNoise(info.getMosquitoNoiseOn()-1);
						} else if (info.getMosquitoNoiseOn() == 0) {
							setMosquitoNoise(2);
						}
				}
				break;
			case R.id.ibtn_mosquito_right:
				if(event.getAction() == MotionEvent.ACTION_DOWN)		v.setBackgroundResource(R.drawable.list_rocker_right_press);
				else if(event.getAction() == MotionEvent.ACTION_CANCEL)	v.setBackgroundResource(R.drawable.list_rocker_right_normal);
				else if(event.getAction() == MotionEvent.ACTION_UP)	{
					v.setBackgroundResource(R.drawable.list_rocker_right_normal);
					// Right steps the level up and wraps: 0 goes to 1, 1 goes to 2 and 2 goes to
					// 0.
					if (info.getMosquitoNoiseOn() < 2) {
						setMosquitoNoise(info.getMosquitoNoiseOn()+1);
					} else if (info.getMosquitoNoiseOn() == 2) {
						setMosquitoNoise(0);
						}
				}	
				break;
			case R.id.ibtn_prep_left:
				if(event.getAction() == MotionEvent.ACTION_DOWN)		v.setBackgroundResource(R.drawable.list_rocker_left_press);
				else if(event.getAction() == MotionEvent.ACTION_CANCEL)	v.setBackgroundResource(R.drawable.list_rocker_left_normal);
				else if(event.getAction() == MotionEvent.ACTION_UP)	{
					v.setBackgroundResource(R.drawable.list_rocker_left_normal);
					// Left always selects Off and right always selects Auto; setPReP then leaves
					// only the other side enabled.
					setPReP(false);
				}
				break;
			case R.id.ibtn_prep_right:
				if(event.getAction() == MotionEvent.ACTION_DOWN)		v.setBackgroundResource(R.drawable.list_rocker_right_press);
				else if(event.getAction() == MotionEvent.ACTION_CANCEL)	v.setBackgroundResource(R.drawable.list_rocker_right_normal);
				else if(event.getAction() == MotionEvent.ACTION_UP)	{
					v.setBackgroundResource(R.drawable.list_rocker_right_normal);
					setPReP(true);
				}
				break;
			// On the minus buttons, a move after the press restores the normal drawable, while the
			// release still applies the step.
			case R.id.ibtn_edge_minus:
				if(event.getAction() == MotionEvent.ACTION_DOWN)		v.setBackgroundResource(R.drawable.list_minus_press);
				else if(event.getAction() == MotionEvent.ACTION_CANCEL)	v.setBackgroundResource(R.drawable.list_minus_normal);
				else if(event.getAction() == MotionEvent.ACTION_MOVE)	v.setBackgroundResource(R.drawable.list_minus_normal);
				else if(event.getAction() == MotionEvent.ACTION_UP)	{
					v.setBackgroundResource(R.drawable.list_minus_normal);
					// Steps by one. setEdge disables minus at 0 and plus at 20, and disabled
					// buttons receive no touches, so no step goes past either end.
					setEdge(info.getEdgeEnhancementCurrentNum()-1);
				}
				break;
			case R.id.ibtn_edge_plus:
				if(event.getAction() == MotionEvent.ACTION_DOWN)		v.setBackgroundResource(R.drawable.list_plus_press);
				else if(event.getAction() == MotionEvent.ACTION_CANCEL)	v.setBackgroundResource(R.drawable.list_plus_normal);
				else if(event.getAction() == MotionEvent.ACTION_UP)	{	
					v.setBackgroundResource(R.drawable.list_plus_normal);
					setEdge(info.getEdgeEnhancementCurrentNum()+1);
				}
				break;
			case R.id.ibtn_detail_minus:
				if(event.getAction() == MotionEvent.ACTION_DOWN)		v.setBackgroundResource(R.drawable.list_minus_press);
				else if(event.getAction() == MotionEvent.ACTION_CANCEL)	v.setBackgroundResource(R.drawable.list_minus_normal);
				else if(event.getAction() == MotionEvent.ACTION_MOVE)	v.setBackgroundResource(R.drawable.list_minus_normal);
				else if(event.getAction() == MotionEvent.ACTION_UP)	{	
					v.setBackgroundResource(R.drawable.list_minus_normal);
					setDetail(info.getDetailEnhancementCurrentNum()-1);
				}
				break;
			case R.id.ibtn_detail_plus:
				if(event.getAction() == MotionEvent.ACTION_DOWN)		v.setBackgroundResource(R.drawable.list_plus_press);
				else if(event.getAction() == MotionEvent.ACTION_CANCEL)	v.setBackgroundResource(R.drawable.list_plus_normal);
				else if(event.getAction() == MotionEvent.ACTION_UP)	{	
					v.setBackgroundResource(R.drawable.list_plus_normal);
					setDetail(info.getDetailEnhancementCurrentNum()+1);
				}	
				break;
			case R.id.ibtn_av_sync_minus:
				if(event.getAction() == MotionEvent.ACTION_DOWN)		v.setBackgroundResource(R.drawable.list_minus_press);
				else if(event.getAction() == MotionEvent.ACTION_CANCEL)	v.setBackgroundResource(R.drawable.list_minus_normal);
				else if(event.getAction() == MotionEvent.ACTION_MOVE)	v.setBackgroundResource(R.drawable.list_minus_normal);
				else if(event.getAction() == MotionEvent.ACTION_UP)	{	
					v.setBackgroundResource(R.drawable.list_minus_normal);
					// One model step here equals 10 units of LipSync on the device side.
					setAVSync(info.getAvSyncCurrentNum()-1);
				}
				break;
			case R.id.ibtn_av_sync_plus:
				if(event.getAction() == MotionEvent.ACTION_DOWN)		v.setBackgroundResource(R.drawable.list_plus_press);
				else if(event.getAction() == MotionEvent.ACTION_CANCEL)	v.setBackgroundResource(R.drawable.list_plus_normal);
				else if(event.getAction() == MotionEvent.ACTION_UP)	{	
					v.setBackgroundResource(R.drawable.list_plus_normal);
					setAVSync(info.getAvSyncCurrentNum()+1);
				}	
				break;	
		};
		// Runs for every event, including ones the switch ignores; osTouch itself acts only on
		// releases.
		osTouch(v, event);
		return true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		// Only user drags change the model. setProgress calls from the set* methods arrive with
		// fromUser false, so they do not loop back into the setters.
		if(fromUser){
			switch(seekBar.getId()){
			case R.id.sb_edge_ctrl:
					// Maps progress back to a value by subtracting max when the bar is longer than
					// the model max. That equals progress plus min only for a range where min is
					// minus max. With the 0..20 ranges the bar max equals 20, so progress is used
					// directly as the value.
					if(seekBar.getMax() > info.getEdgeEnhancementMaxNum()){
						setEdge(progress - info.getEdgeEnhancementMaxNum());
					} else {
						setEdge(progress);
					}
					break;
			case R.id.sb_detail_ctrl:
					if(seekBar.getMax() > info.getDetailEnhancementMaxNum()){
						setDetail( progress - info.getDetailEnhancementMaxNum());
					} else {
						setDetail( progress);
					}
					break;
			case R.id.sb_av_sync_ctrl:
					if(seekBar.getMax() > info.getAvSyncMaxNum()){
						setAVSync(progress - info.getAvSyncMaxNum());
					} else {
						setAVSync(progress);
					}
					break;
			}	
		}
		// Runs for every change; osProgressChanged returns at once when fromUser is false.
		osProgressChanged(seekBar, progress, fromUser);
	}
	
	/**
	 * Model filled by refreshPage and replaced by a new instance on each refresh, so getData must
	 * run afterwards to rebind info.
	 */
	ClassTSPVideoInfo m_info = new ClassTSPVideoInfo();
	
	/**
	 * Hands out the current m_info; getData casts it back to ClassTSPVideoInfo.
	 */
	public Object setData()
	{
		return m_info;
	}
	
	public ArrayList<?> setArrayData() 
	{
		
		return null;
	}
	
	public void updateView()
	{	
	
	}
	
	// On touch release, sends the changed setting to the device on a worker thread
	public void osTouch( final View view, MotionEvent event)
	{
		// Together these two checks let only ACTION_UP through; a press or any other action sends
		// nothing.
		if(event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_DOWN)	return;
		if(event.getAction() != MotionEvent.ACTION_UP)								return;
		
		// Back beeps and leaves the page without starting a command thread.
		if(view.getId() == R.id.ibtn_go_back)
		{
			pMain.playBeep();
			quit();
			return;
		}
				
		// One command thread at a time. A release that arrives while the previous thread is alive
		// starts a thread that waits for the previous one before sending its own command.
		final Thread prevCmd = pMain.thTCPCmd;
		// This check only logs; the actual wait is the join inside the new thread.
		if(pMain.isThreadAlive() == true)	
		{
			log.print("this.isThreadAlive() == true then wait!!");
		}		
		
		pMain.thTCPCmd = new Thread(new Runnable() {
        	public void run() {				
				if(prevCmd != null)
				{
					// An interrupt during the wait drops this command without sending it.
					try { prevCmd.join(); } catch (InterruptedException e) { return; }
				}
				// getTSPInfo is called on struTspInfo before stepping, so each command is computed
				// from that struct and not from info, which onTouch has already stepped
				// separately.
				pMain.m_Comn.getTSPInfo(pMain.struTspInfo);
				
				switch (view.getId())
				{
					case R.id.ibtn_prep_left:
					{
						// PReP 0 is the value refreshPage shows as Auto. Left moves it to 1 and
						// sends it; a press when it is already 1 sends nothing.
						if(pMain.struTspInfo.PReP==0)
						{
							pMain.playBeep();
							pMain.struTspInfo.PReP = 1;
							pMain.m_Comn.conSetAVR((byte)0x5B, pMain.struTspInfo.PReP);
						}
							
					}
					break;
					case R.id.ibtn_prep_right:
					{
						if(pMain.struTspInfo.PReP==1)
						{
							pMain.playBeep();
							pMain.struTspInfo.PReP = 0;
							pMain.m_Comn.conSetAVR((byte)0x5B, pMain.struTspInfo.PReP);
						}
						
					}
					break;
					case R.id.ibtn_mosquito_left:
					{
						// Uses the same wrap as onTouch: 0 goes to 2, any other level goes down by
						// one, and each change is sent.
						if (pMain.struTspInfo.NR > 0) {							
							pMain.playBeep();
							pMain.struTspInfo.NR -= 1;
							pMain.m_Comn.conSetAVR((byte)0x5E, pMain.struTspInfo.NR);
						}
						else if (pMain.struTspInfo.NR == 0){							
							pMain.playBeep();
							pMain.struTspInfo.NR = 2;
							pMain.m_Comn.conSetAVR((byte)0x5E, pMain.struTspInfo.NR);
						}
							
					}
					break;
					case R.id.ibtn_mosquito_right:
					{
						// Steps up by one, and 2 wraps to 0.
						if (pMain.struTspInfo.NR < 2) {							
							pMain.playBeep();
							pMain.struTspInfo.NR += 1;
							pMain.m_Comn.conSetAVR((byte)0x5E, pMain.struTspInfo.NR);
						}
						else if (pMain.struTspInfo.NR == 2){							
							pMain.playBeep();
							pMain.struTspInfo.NR = 0;
							pMain.m_Comn.conSetAVR((byte)0x5E, pMain.struTspInfo.NR);
						}
							
					}
					break;
					case R.id.ibtn_edge_minus:
					{
						// Edge and detail stay within 0..20, the same range refreshPage gives the
						// model; a step at either end sends nothing.
						if(pMain.struTspInfo.EdgeEnhance > 0)						
						{
							pMain.playBeep();
							pMain.struTspInfo.EdgeEnhance -= 1;
							pMain.m_Comn.conSetAVR((byte)0x5D, pMain.struTspInfo.EdgeEnhance);
						}	
					}break;
					case R.id.ibtn_edge_plus:
					{
						if(pMain.struTspInfo.EdgeEnhance < 20)						
						{
							pMain.playBeep();
							pMain.struTspInfo.EdgeEnhance += 1;
							pMain.m_Comn.conSetAVR((byte)0x5D, pMain.struTspInfo.EdgeEnhance);
						}	
					}break;
					case R.id.ibtn_detail_minus:
					{
						if(pMain.struTspInfo.DetailEnhance > 0)
						{
							pMain.playBeep();
							pMain.struTspInfo.DetailEnhance -= 1;
							pMain.m_Comn.conSetAVR((byte)0x5C, pMain.struTspInfo.DetailEnhance);
						}
					}break;
					case R.id.ibtn_detail_plus:
					{
						if(pMain.struTspInfo.DetailEnhance < 20)
						{
							pMain.playBeep();
							pMain.struTspInfo.DetailEnhance += 1;
							pMain.m_Comn.conSetAVR((byte)0x5C, pMain.struTspInfo.DetailEnhance);
						}
					}break;
					case R.id.ibtn_av_sync_minus:
					{
						// LipSync moves in steps of 10 within 0..200. The byte cast keeps the low
						// 8 bits, so every value in that range fits as an unsigned byte.
						if(pMain.struTspInfo.LipSync > 0)
						{
							pMain.playBeep();
							pMain.struTspInfo.LipSync -= 10;
							pMain.m_Comn.conSetAVR((byte)0x16, (byte) pMain.struTspInfo.LipSync);
						}
					}break;
					case R.id.ibtn_av_sync_plus:
					{
						if (pMain.struTspInfo.LipSync < 200) {
							pMain.playBeep();
							pMain.struTspInfo.LipSync += 10;
							pMain.m_Comn.conSetAVR((byte)0x16, (byte) pMain.struTspInfo.LipSync);
						}
							
					}
					break;
				}
			}
		});
		
		// Started from the UI thread; the next release joins this thread before it sends its own
		// command.
		pMain.thTCPCmd.start();
		log.print( "*************************************************************");
	}
	
	/**
	 * Sends the dragged value through the runnable handed to pMain.setThreadRunnable. Progress is
	 * used directly as the device value, which matches the model because each range starts at 0.
	 * Every progress change during a drag produces its own command.
	 */
	public void osProgressChanged( final SeekBar seekBar, final int progress, final boolean fromUser)
	{
		if(!fromUser) return;		
		
		pMain.setThreadRunnable(new Runnable() {
        	public void run() {				
				switch(seekBar.getId())
				{
					case R.id.sb_edge_ctrl:
					{
						pMain.playBeep();
						// Progress of 0..20 fits the byte field unchanged.
						pMain.struTspInfo.EdgeEnhance = (byte) progress;
						pMain.m_Comn.conSetAVR((byte)0x5D, pMain.struTspInfo.EdgeEnhance);
					}
					break;
					case R.id.sb_detail_ctrl:
					{
						pMain.playBeep();
						pMain.struTspInfo.DetailEnhance = (byte) progress;
						pMain.m_Comn.conSetAVR((byte)0x5C, pMain.struTspInfo.DetailEnhance);
					}
					break;
					case R.id.sb_av_sync_ctrl:
					{
						pMain.playBeep();
						// Each bar step is ten units of LipSync; for example, progress 7 sends 70.
						pMain.struTspInfo.LipSync = progress * 10;
						pMain.m_Comn.conSetAVR((byte)0x16, (byte) pMain.struTspInfo.LipSync);
					} 
					break;
				}
			}
		});
	}
	
	/**
	 * Rebuilds the model from the shared struct: PReP 0 becomes Auto, edge and detail copy across,
	 * and LipSync is divided by 10 with truncation, so 135 becomes 13. Every range is fixed at
	 * 0..20, matching the limits osTouch applies on the device side. Any exception is logged and
	 * swallowed, which leaves the widgets as they were.
	 */
	public void refreshPage()
	{
		log.print("OTSPVideoActivity::refreshPage()");
		try
		{
			m_info	= new ClassTSPVideoInfo();
			
			log.print("OTSPVideoActivity::setMosquitoNoiseOn :" + pMain.struTspInfo.NR);
			
			m_info.setMosquitoNoiseOn(pMain.struTspInfo.NR);			
			m_info.setPRePAuto(pMain.struTspInfo.PReP == 0 ? true : false);
			
			m_info.setEdgeEnhancementCurrentNum(pMain.struTspInfo.EdgeEnhance);
			m_info.setEdgeEnhancementMaxNum(20);
			m_info.setEdgeEnhancementMinNum(0);
			
			m_info.setDetailEnhancementCurrentNum(pMain.struTspInfo.DetailEnhance);
			m_info.setDetailEnhancementMaxNum(20);
			m_info.setDetailEnhancementMinNum(0);
			
			m_info.setAvSyncCurrentNum((int)(pMain.struTspInfo.LipSync/10));
			m_info.setAvSyncMaxNum(20);
			m_info.setAvSyncMinNum(0);
			
			getData();
		}
		catch(Exception e){
			log.print("OTSPVideoActivity::refreshPage() - error:"+e);
		}		
	}
}
