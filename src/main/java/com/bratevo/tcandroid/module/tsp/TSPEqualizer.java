/*
 * Shows and edits an equalizer page with two parts: an EQ type switch between Variable and Flat,
 * and bass and treble levels that each have minus/plus buttons and a seek bar. refreshPage copies
 * the device state held in pMain.struTspInfo into a ClassTSPEqualizerInfo, and showData,
 * setEQType, setBass and setTreble draw that state and enable or disable the end buttons. A touch
 * or drag first updates this local model and the widgets, then osTouch or osProgressChanged sends
 * the change through pMain.m_Comn. Button commands run on a background thread chained after the
 * previous command. Views are rebuilt from scratch on creation and on each configuration change,
 * and every lookup goes through mRoot.
 */
package com.bratevo.tcandroid.module.tsp;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomEventWithScrollView;
import com.bratevo.tcandroid.module.tsp.data.ClassTSPEqualizerInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;

public class TSPEqualizer extends DefaultFragment implements OnTouchListener, OnSeekBarChangeListener {
	
	/**
	 * Owner page holding the shared device state (struTspInfo), the command link (m_Comn), the
	 * single command-thread slot and the beep; it is null when the fragment was built by the
	 * no-argument constructor.
	 */
	private TSPMain pMain;
	/**
	 * Working model the widgets read and write; getData points it at m_info, so after each refresh
	 * both names refer to the same object.
	 */
	private ClassTSPEqualizerInfo info = null;
	/**
	 * Item count chosen by orientation in init: 6 in portrait, 3 in landscape, and 5 before init
	 * first runs.
	 */
	private float _LIST_ITEM_COUNT = 5f;
	/**
	 * Root for every findViewById; because inflate is given a parent, this is the FrameLayout
	 * itself, not the inflated child.
	 */
	public View mRoot;
	
	public TSPEqualizer() {
	}
	
	/**
	 * Keeps the owner page; every device read and command from this fragment goes through it.
	 */
	public TSPEqualizer(TSPMain pMain) {
		this.pMain = pMain;
	}

	/**
	 * Clears the container and inflates the equalizer layout into it, so the resource for the
	 * current orientation is used; init must follow because the old listeners and row sizes
	 * belonged to the views just removed.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.tsp_module_equalizer, viewGroup);

		this.init();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A page re-created without its module has no device to read.
		if (pMain == null)
			return null;
		// Inflate the layout for this fragment
		FrameLayout frame = new FrameLayout(this.getActivity());
		
		// The frame consumes every touch that reaches it, so taps on empty areas do not pass
		// through to whatever lies below the page.
		frame.setOnTouchListener(new OnTouchListener() {
	        @Override
	        public boolean onTouch(View view, MotionEvent motionEvent) {
	            return true;
	        }
	    });
		this.populateViewForOrientation(inflater, (ViewGroup)frame);
		
		return frame;		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (pMain == null)
			return;
		// getView() is the frame returned by onCreateView, so the page is rebuilt in place with
		// the layout for the new orientation and refilled from struTspInfo rather than from the
		// device.
		this.populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		if (pMain == null)
			return;
		// Drops TSPMain's reference to this page once its views are gone.
		pMain.mTSPEqualizer = null;
	}
	
	/****************************************************************************
	* Description:
	*   Initialize the controls.
	****************************************************************************/
	public void init(){
		// Runs after every inflate. The order matters: refreshPage at the end fills views that
		// setText and registerEvent must already have styled and wired.
		if(!TCApp.isOrientationLandscape()){
			_LIST_ITEM_COUNT = 6f;
		} else {
			_LIST_ITEM_COUNT = 3f;
		}
		
		((CustomEventWithScrollView)mRoot.findViewById(R.id.scroller)).setContainer(mRoot);
		
		setText();
		registerEvent();
		
		// = 설정된 높이보다 줄이기 
		LinearLayout linearLayout = (LinearLayout)mRoot.findViewById(R.id.main_container);
		CustomEventWithScrollView scroll = (CustomEventWithScrollView)mRoot.findViewById(R.id.scroller);

		// Container height scales the main bar height by 420 parts of REFERENCE_HEIGHT in
		// landscape and 630 in portrait; for example, if the bar height equalled REFERENCE_HEIGHT
		// this gives 420 or 630 px.
		int containerHeight = (int) ((double)TCApp.getMainBarHeight() * (420d / (double) TCApp.REFERENCE_HEIGHT));
		if(!TCApp.isOrientationLandscape()){
			containerHeight = (int) ((double)TCApp.getMainBarHeight() * (630d / (double) TCApp.REFERENCE_HEIGHT));
		}
		
		int cntLayout = linearLayout.getChildCount();
		for(int i = 0; i < cntLayout; i++){
			View layout = linearLayout.getChildAt(i);
			// Each row of main_container gets an equal share of that height, less a dp gap
			// converted to pixels. For example, 420 px over a list count of 6 is 70, and a 2.5 px
			// gap leaves (int)67.5 = 67, because the compound subtraction truncates back to int.
			int height = (containerHeight / getResources().getInteger(R.integer.layout_popup_list_count));
			// dp로 간격을 준다. 
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.layout_popup_list_scroll_dms_padding), getResources().getDisplayMetrics());
			height -= px;
			LinearLayout.LayoutParams param = ((LinearLayout.LayoutParams)(layout.getLayoutParams()));
			// The LayoutParams object is changed in place on views not yet laid out, so the new
			// height is used in the first layout pass.
			param.height = height;
		}
		
		scroll.setContainer(mRoot);
		
		// pMain is dereferenced from here on, so init may only run after the null checks in
		// onCreateView and onConfigurationChanged.
		setScreenInfoTitle(pMain.strTitle);
		setPageTitle("Equalizer");
		refreshPage();
	}
	
	/****************************************************************************
	* Description:
	*   Set the custom fonts to the views.
	****************************************************************************/
	private void setText(){
		
		// Titles are bold and yellow, and the EQ type value is normal and light gray. Sizes come
		// from string resources parsed as floats and scaled by ClassCommon; the value text itself
		// is set later by setEQType.
		TextView eqTypeTitle = (TextView)mRoot.findViewById(R.id.tv_eq_type_title);
		TextView eqTypeValue = (TextView)mRoot.findViewById(R.id.tv_eq_type_value);
		TextView bassTitle = (TextView)mRoot.findViewById(R.id.tv_bass_title);
		TextView trebleTitle = (TextView)mRoot.findViewById(R.id.tv_treble_title);
		
		eqTypeTitle.setTypeface(mFontBold);
		eqTypeTitle.setText("EQ Type");
		eqTypeTitle.setTextColor(getResources().getColor(R.color.yellow));
		eqTypeTitle.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.common_list_top_line_1)).floatValue()));
		
		eqTypeValue.setTypeface(mFontNormal);
		eqTypeValue.setTextColor(getResources().getColor(R.color.light_gray));
		eqTypeValue.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.common_list_second_line_1)).floatValue()));
		
		bassTitle.setTypeface(mFontBold);
		bassTitle.setText("Bass");
		bassTitle.setTextColor(getResources().getColor(R.color.yellow));
		bassTitle.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.common_list_second_line_2_new)).floatValue()));
		
		trebleTitle.setTypeface(mFontBold);
		trebleTitle.setText("Treble");
		trebleTitle.setTextColor(getResources().getColor(R.color.yellow));
		trebleTitle.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.common_list_second_line_2_new)).floatValue()));
	}
	
	/****************************************************************************
	* Description:
	*   Register the event to the views.
	****************************************************************************/
	public void registerEvent(){
		// Every button routes to onTouch and both seek bars route to the progress callbacks of
		// this same fragment; the view id decides the action there.
		ImageButton ibtnGoBack = (ImageButton)mRoot.findViewById(R.id.ibtn_go_back);
		ImageButton ibtnEqTypeLeft = (ImageButton)mRoot.findViewById(R.id.ibtn_eq_type_left);
		ImageButton ibtnEqTypeRight = (ImageButton)mRoot.findViewById(R.id.ibtn_eq_type_right);
		ImageButton ibtnBassMinus = (ImageButton)mRoot.findViewById(R.id.ibtn_bass_minus);
		ImageButton ibtnBassPlus = (ImageButton)mRoot.findViewById(R.id.ibtn_bass_plus);
		SeekBar sbBassCtrl = (SeekBar)mRoot.findViewById(R.id.sb_bass_ctrl);
		ImageButton ibtnTrebleMinus = (ImageButton)mRoot.findViewById(R.id.ibtn_treble_minus);
		ImageButton ibtnTrebleStaticPlus = (ImageButton)mRoot.findViewById(R.id.ibtn_treble_plus);
		SeekBar sbTrebleCtrl = (SeekBar)mRoot.findViewById(R.id.sb_treble_ctrl);

		ibtnGoBack.setOnTouchListener(this);
		ibtnEqTypeLeft.setOnTouchListener(this);
        ibtnEqTypeRight.setOnTouchListener(this);
        ibtnBassMinus.setOnTouchListener(this);
        ibtnBassPlus.setOnTouchListener(this);
        sbBassCtrl.setOnSeekBarChangeListener(this);
        ibtnTrebleMinus.setOnTouchListener(this);
        ibtnTrebleStaticPlus.setOnTouchListener(this);
        sbTrebleCtrl.setOnSeekBarChangeListener(this);
	}
	
	/****************************************************************************
	* Description:
	*   Get Equalizer Information
	* Parameters:
	*   void
	* Return: void 
	****************************************************************************/
	public void getData(){
		// setData hands back m_info, which refreshPage has just rebuilt, so info points at the
		// latest snapshot before showData draws it.
		Object data = setData();
		info = (ClassTSPEqualizerInfo)data;
		showData();
	}
	
	/****************************************************************************
	* Description:
	*   Show the Equalizer Information
	* Parameters:
	*   void
	* Return: void 
	****************************************************************************/
	public void showData(){
		SeekBar sbBassCtrl = (SeekBar)mRoot.findViewById(R.id.sb_bass_ctrl);
		SeekBar sbTrebleCtrl = (SeekBar)mRoot.findViewById(R.id.sb_treble_ctrl);

        // Seek bars run from 0 to max minus min, so a level is shown as level minus min; with the
        // 0..14 range set in refreshPage, each bar max is 14.
        sbBassCtrl.setMax(info.getBassMaxNum() + (info.getBassMinNum() * -1));
        sbTrebleCtrl.setMax(info.getTrebleMaxNum() + (info.getTrebleMinNum() * -1));

        setEQType(info.isVariable());
        // These setProgress calls come from code, so onProgressChanged sees fromUser false and
        // nothing is sent to the device while the page is being filled.
        setBass(info.getBassCurrentNum());
        setTreble(info.getTrebleCurrentNum());
		
	}
	
	/****************************************************************************
	* Description:
	*   Set the Equalizer Type
	* Parameters:
	*   boolean isVariable
	* Return: void 
	****************************************************************************/
	private void setEQType(boolean isVariable){
		TextView tvEqTypeValue = (TextView)mRoot.findViewById(R.id.tv_eq_type_value);
        ImageButton ibtnEqTypeLeft = (ImageButton)mRoot.findViewById(R.id.ibtn_eq_type_left);
        ImageButton ibtnEqTypeRight = (ImageButton)mRoot.findViewById(R.id.ibtn_eq_type_right);
        LinearLayout llBass = (LinearLayout)mRoot.findViewById(R.id.ll_bass);
        LinearLayout llTreble = (LinearLayout)mRoot.findViewById(R.id.ll_treble);
        
        // Stores the type first, so the label, the row visibility and the rocker state all follow
        // the same value; Flat hides the bass and treble rows entirely.
        info.setVariable(isVariable);
        
        tvEqTypeValue.setText((info.isVariable()?"Variable":"Flat"));
        
        if(info.isVariable()){
        	llBass.setVisibility(View.VISIBLE);
        	llTreble.setVisibility(View.VISIBLE);
        } else {
        	llBass.setVisibility(View.GONE);
        	llTreble.setVisibility(View.GONE);
        }
        
        // Only the rocker that leads to the other type stays enabled: Variable enables the right
        // one (toward Flat) and Flat enables the left one (toward Variable), matching the
        // true/false that onTouch passes on release.
        if (info.isVariable()) {
        	ibtnEqTypeLeft.setEnabled(false);         
        	ibtnEqTypeLeft.setBackgroundResource(R.drawable.list_rocker_left_disabled);
        	ibtnEqTypeRight.setEnabled(true);
        	ibtnEqTypeRight.setBackgroundResource(R.drawable.list_rocker_right_normal);
        } else {
        	ibtnEqTypeLeft.setEnabled(true);
        	ibtnEqTypeLeft.setBackgroundResource(R.drawable.list_rocker_left_normal);
        	ibtnEqTypeRight.setEnabled(false);
        	ibtnEqTypeRight.setBackgroundResource(R.drawable.list_rocker_right_disabled);
        }
	}
	
	/****************************************************************************
	* Description:
	*   Set the Bass level to SeekBar
	* Parameters:
	*   int nLevel.
	* Return: void 
	****************************************************************************/
	private void setBass(int nLevel){
		// The level is stored as given, with no clamping; disabling the minus or plus button at
		// the ends is what stops a tap from stepping past the range.
		info.setBassCurrentNum(nLevel);
		
		SeekBar sbBassCtrl = (SeekBar)mRoot.findViewById(R.id.sb_bass_ctrl);
		sbBassCtrl.setProgress(info.getBassCurrentNum() + (info.getBassMinNum() * -1));
		ImageButton ibtnBassMinus = (ImageButton)mRoot.findViewById(R.id.ibtn_bass_minus);
		ImageButton ibtnBassPlus = (ImageButton)mRoot.findViewById(R.id.ibtn_bass_plus);
        // An offset of 0 disables minus, and an offset equal to the bar max disables plus. For
        // example, with 0..14, level 0 leaves only plus enabled, level 14 only minus, and level 7
        // both.
        if (info.getBassCurrentNum() + (info.getBassMinNum() * -1) == 0) {
        	ibtnBassMinus.setEnabled(false);
        	ibtnBassPlus.setEnabled(true);
        } else if (info.getBassCurrentNum() + (info.getBassMinNum() * -1) == (info.getBassMaxNum() + (info.getBassMinNum() * -1))){
        	ibtnBassMinus.setEnabled(true);
        	ibtnBassPlus.setEnabled(false);
        } else {
        	ibtnBassMinus.setEnabled(true);
        	ibtnBassPlus.setEnabled(true);
        }
	}
	
	/****************************************************************************
	* Description:
	*   Set the Treble level to SeekBar
	* Parameters:
	*   int nLevel.
	* Return: void 
	****************************************************************************/
	private void setTreble(int nLevel){
		// Same offset and end-button rules as setBass, applied to the treble model and controls.
		info.setTrebleCurrentNum(nLevel);
		
		SeekBar sbTrebleCtrl = (SeekBar)mRoot.findViewById(R.id.sb_treble_ctrl);
		sbTrebleCtrl.setProgress(info.getTrebleCurrentNum() + (info.getTrebleMinNum() * -1));
		ImageButton ibtnTrebleMinus = (ImageButton)mRoot.findViewById(R.id.ibtn_treble_minus);
		ImageButton ibtnTrebleStaticPlus = (ImageButton)mRoot.findViewById(R.id.ibtn_treble_plus);
		if (info.getTrebleCurrentNum() + (info.getTrebleMinNum() * -1) == 0) {
			ibtnTrebleMinus.setEnabled(false);
        	ibtnTrebleStaticPlus.setEnabled(true);
		} else if (info.getTrebleCurrentNum() + (info.getTrebleMinNum() * -1) == (info.getTrebleMaxNum() + (info.getTrebleMinNum() * -1))) {
			ibtnTrebleMinus.setEnabled(true);
        	ibtnTrebleStaticPlus.setEnabled(false);
		} else {
			ibtnTrebleMinus.setEnabled(true);
        	ibtnTrebleStaticPlus.setEnabled(true);
		}
	}
	
	/****************************************************************************
	* Description:
	*   Set the screen info title
	* Parameters:
	*   String title
	* Return: void 
	****************************************************************************/
	public void setScreenInfoTitle(String title){
		// Fills the header with the title that init passes from pMain.strTitle, in the normal font
		// and light gray.
		TextView tvScreenInfoTitle = (TextView)mRoot.findViewById(R.id.tv_screen_info_title);
		tvScreenInfoTitle.setTypeface(mFontNormal);
		tvScreenInfoTitle.setText(title);
		tvScreenInfoTitle.setTextColor(getResources().getColor(R.color.light_gray));
		tvScreenInfoTitle.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.common_sub_title_1)).floatValue()));
	}
	
	/****************************************************************************
	* Description:
	*   Set the page title
	* Parameters:
	*   String title
	* Return: void 
	****************************************************************************/
	public void setPageTitle(String title){
		// Same styling as the screen info title, but sized from common_list_title_1.
		TextView tvPageTitle = (TextView)mRoot.findViewById(R.id.tv_page_title);
		tvPageTitle.setTypeface(mFontNormal);
		tvPageTitle.setText(title);
		tvPageTitle.setTextColor(getResources().getColor(R.color.light_gray));
		tvPageTitle.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.common_list_title_1)).floatValue()));
	}
	

	/****************************************************************************
	* Description:
	*   Update the button images and local values, then pass the event on.
	* Parameters:
	*   view
	*   motionEvent
	* Return: 
	*   true 
	****************************************************************************/
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Each case swaps in the pressed image on ACTION_DOWN and restores it on ACTION_CANCEL or
		// ACTION_UP; only ACTION_UP changes the local model. The go-back button's images depend on
		// orientation.
		switch(view.getId()){
			case R.id.ibtn_go_back:
				if (TCApp.isOrientationLandscape()) {
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageButton) view).setImageResource(R.drawable.button_go_back_press);
					} else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
						((ImageButton) view).setImageResource(R.drawable.button_go_back_normal);
					} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						((ImageButton) view).setImageResource(R.drawable.button_go_back_normal);
					}
				} else {
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageButton) view).setImageResource(R.drawable.button_cancel_press_l_p);
					} else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
						((ImageButton) view).setImageResource(R.drawable.button_cancel_normal_l_p);
					} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						((ImageButton) view).setImageResource(R.drawable.button_cancel_normal_l_p);
					}
				}
				break;
			case R.id.ibtn_eq_type_left:
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.list_rocker_left_press);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
					view.setBackgroundResource(R.drawable.list_rocker_left_normal);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.list_rocker_left_normal);
					// Left selects Variable locally; the device command follows in osTouch after
					// the switch.
					setEQType(true);
				}
				break;
			case R.id.ibtn_eq_type_right:
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.list_rocker_right_press);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
					view.setBackgroundResource(R.drawable.list_rocker_right_normal);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.list_rocker_right_normal);
					setEQType(false);
				}
				break;
			case R.id.ibtn_bass_minus:
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.list_minus_press);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
					view.setBackgroundResource(R.drawable.list_minus_normal);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.list_minus_normal);
					setBass(info.getBassCurrentNum() - 1);
				}
				break;
			case R.id.ibtn_bass_plus:
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.list_plus_press);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
					view.setBackgroundResource(R.drawable.list_plus_normal);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.list_plus_normal);
					setBass(info.getBassCurrentNum() + 1);
				}
				break;
			case R.id.ibtn_treble_minus:
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.list_minus_press);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
					view.setBackgroundResource(R.drawable.list_minus_normal);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.list_minus_normal);
					setTreble(info.getTrebleCurrentNum() - 1);
				}
				break;
			case R.id.ibtn_treble_plus:
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.list_plus_press);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
					view.setBackgroundResource(R.drawable.list_plus_normal);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.list_plus_normal);
					setTreble(info.getTrebleCurrentNum() + 1);
				}
				break;
		}

		// Runs for every event and button after the local update, so the display changes before
		// the command reaches the device; returning true consumes the event.
		osTouch(view, motionEvent); 
		return true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags change the model; setProgress calls from setBass and showData arrive
		// with fromUser false and are ignored here and in osProgressChanged.
		if(fromUser){
			switch(seekBar.getId()){
				case R.id.sb_bass_ctrl:
					// Turns progress back into a level when the bar max exceeds the level max, as
					// with a signed range: with min -7 and max 7 the bar max is 14, and progress
					// 10 gives level 3. With the 0..14 range used here, 14 is not above 14, so
					// progress is taken as the level.
					if (seekBar.getMax() > info.getBassMaxNum()) {
						setBass(progress - info.getBassMaxNum());
					} else {
						setBass(progress);
					}
					break;
				case R.id.sb_treble_ctrl:
					if (seekBar.getMax() > info.getTrebleMaxNum()) {
						setTreble(progress - info.getTrebleMaxNum());
					} else {
						setTreble(progress);
					}
					break;
			}
		}

		osProgressChanged(seekBar, progress, fromUser);
	}
	
	/**
	 * Nothing is needed when a drag starts or stops, because each step is sent from
	 * onProgressChanged as it happens.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Snapshot returned by setData; refreshPage replaces it with a new object on each call.
	 */
	ClassTSPEqualizerInfo m_info = new ClassTSPEqualizerInfo();
	public Object setData() {
		return m_info;
	}
	
	/**
	 * This page has no list data, so it returns null.
	 */
	public ArrayList<?> setArrayData() {
		return null;
	}
	
	public void osTouch(final View view, MotionEvent motionEvent) {
		// 클릭이 아니면 무시 
		if (motionEvent.getAction() != MotionEvent.ACTION_UP && motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
			return;
		}
		
		// 클릭은 뗄때
		if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
			return;
		}
		
		
		if (view.getId() == R.id.ibtn_go_back) {
			// Going back beeps and leaves the page without touching the command thread.
			pMain.playBeep();			
			quit();
		} else {
			// Only one command thread runs at a time. A tap while one is alive is sent once that
			// command has finished.
			final Thread prevCmd = pMain.thTCPCmd;
			if(pMain.isThreadAlive()){
				log.print("this.isThreadAlive() == true then wait!!");
			}
			
			// prevCmd is read before thTCPCmd is replaced, so each new thread waits on the one
			// started just before it, forming a chain in tap order; an interrupt while waiting
			// drops this command.
			pMain.thTCPCmd = new Thread(new Runnable() {
				@Override
				public void run() {
					if(prevCmd != null) {
						try { prevCmd.join(); } catch (InterruptedException e) { return; }
					}
					// Reads the current state from the device into the shared struTspInfo first,
					// so each step starts from the device's value rather than from the local
					// model.
					pMain.m_Comn.getTSPInfo(pMain.struTspInfo);
					switch(view.getId()){
					case R.id.ibtn_bass_minus:
						// Bass steps only within 0..14 on the device; at a limit no beep or
						// command is sent. The new value goes out with command code 17.
						if(pMain.struTspInfo.Bass > 0){
							pMain.playBeep();					
							pMain.struTspInfo.Bass -= 1;
							pMain.m_Comn.conSetAVR((byte)17, pMain.struTspInfo.Bass);
						}
					break;
					case R.id.ibtn_bass_plus:	
						if(pMain.struTspInfo.Bass < 14){
							pMain.playBeep();					
							pMain.struTspInfo.Bass += 1;
							pMain.m_Comn.conSetAVR((byte)17, pMain.struTspInfo.Bass);
						}
					break;
					case R.id.ibtn_eq_type_left:
						pMain.playBeep();
						byte bRet = 0;
						// Both rockers send the opposite of the device's current type: 0 when it
						// reports 1, and 1 otherwise. Since each rocker is enabled in only one
						// state, this matches the button pressed while display and device agree.
						if(pMain.struTspInfo.EQType == 1)//flt->var
							bRet = 0;
						else					//var->flt
							bRet = 1;			
						
						pMain.m_Comn.setEQType(bRet);
					break;
					case R.id.ibtn_eq_type_right:
						pMain.playBeep();
						byte bRet2 = 0;
						if(pMain.struTspInfo.EQType == 1)//flt->var
							bRet2 = 0;
						else					//var->flt
							bRet2 = 1;			
						
						pMain.m_Comn.setEQType(bRet2);
					break;
					case R.id.ibtn_treble_minus:
						// Treble follows the same 0..14 rule as bass, using command code 16.
						if(pMain.struTspInfo.Treble > 0){
							pMain.playBeep();					
							pMain.struTspInfo.Treble -= 1;
							pMain.m_Comn.conSetAVR((byte)16, pMain.struTspInfo.Treble);
						}
					break;
					case R.id.ibtn_treble_plus:
						if(pMain.struTspInfo.Treble < 14){
							pMain.playBeep();					
							pMain.struTspInfo.Treble += 1;
							pMain.m_Comn.conSetAVR((byte)16, pMain.struTspInfo.Treble);
						}
					break;
					}
				}
			});
			// Started at once and not waited on, so the touch handler returns without blocking on
			// the join or the device calls.
			pMain.thTCPCmd.start();
			log.print("*************************************************************");
		}
	}

	public void osProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Drag values are sent as they arrive, one per progress change, on the calling thread
		// rather than through the command thread; progress is cast to byte, which holds 0..14
		// unchanged.
		if(fromUser){
			switch(seekBar.getId()){
			case R.id.sb_bass_ctrl:	
				pMain.playBeep();					
				pMain.struTspInfo.Bass = (byte)progress;
				pMain.m_Comn.conSetAVR((byte)17, (byte)progress);
			break;
			case R.id.sb_treble_ctrl:				
				pMain.playBeep();					
				pMain.struTspInfo.Treble = (byte)progress;
				pMain.m_Comn.conSetAVR((byte)16, (byte)progress);				
			break;
			}
		}
	}
	
	public void refreshPage(){
		log.print("OTSPEqualizerActivity::refreshPage()");
		try{
			m_info = new ClassTSPEqualizerInfo();
			// Device EQType 0 maps to Variable and any other value to Flat; both levels use a
			// fixed 0..14 range.
			m_info.setVariable((pMain.struTspInfo.EQType==0)?true:false);
			m_info.setBassCurrentNum((int)pMain.struTspInfo.Bass);
			m_info.setBassMaxNum(14);
			m_info.setBassMinNum(00);
			m_info.setTrebleCurrentNum((int)pMain.struTspInfo.Treble);
			m_info.setTrebleMaxNum(14);
			m_info.setTrebleMinNum(00);
						
			// getData makes this snapshot the working model and redraws it; any exception along
			// the way is only logged, leaving the widgets as they were.
			getData();
		}catch(Exception e){
			log.print("OTSPEqualizerActivity::refreshPage() - error:"+e);
		}
	}

	/**
	 * Left empty, so a call here does not reload anything; the page's values change only through
	 * refreshPage and the touch and drag handlers.
	 */
	@Override
	public void updateView() {
	}
	
	/**
	 * Empty override, so events passed here are not handled by this page.
	 */
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
	}
}
