/*
 * A full-screen page shows three seek bars, for bass, treble and balance, and keeps them in step
 * with a BassMainModule. On creation and on every configuration change, the layout is inflated
 * into a FrameLayout that absorbs touches. init() then finds the views, styles the text, wires the
 * listeners and sizes the rows, and finally calls showData(), which starts a background thread.
 * That thread fetches a ClassDMSInfo from the module and posts a UI runnable that sets each bar's
 * max and progress, repeating every 200 ms while the module's m_bHolding flag is true. Button
 * touches swap images here and, on exit, call quit(); touches and seek-bar changes are then passed
 * to the module. The info object, isConfigurationChanged and the bass/treble/balance fields are
 * shared between the UI thread and the polling thread.
 */
package com.bratevo.tcandroid.module.bass;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomEventWithScrollView;
import com.bratevo.tcandroid.module.bass.data.ClassDMSInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

/**
 * The fragment is its own touch and seek-bar listener, so one onTouch and one onProgressChanged
 * serve every button and bar, telling them apart by view id.
 */
public class DMSSetting extends DefaultFragment implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	
	static final int INVALID_POINTER_ID = -1;
	static final int MODE_TOUCH_PUSH    = 0;
	static final int MODE_TOUCH_MOVE    = 1;
	static final int MODE_TOUCH_POP     = 2;
	static final int SIZE_TOUCH_PACKET  = 20;

	private View mRoot;
	private ImageButton iBtnExit = null;
	
	private ImageButton iBtnBassLeft = null;
	private ImageButton iBtnBassRight = null;
	
	private ImageButton iBtnTrebleLeft = null;
	private ImageButton iBtnTrebleRight = null;
	
	private ImageButton iBtnBalanceLeft = null;
	private ImageButton iBtnBalanceRight = null;
	
	
	public TextView overlayTitle = null;
	public TextView overlaySubTitle = null;
	
	public TextView bassTitle = null;
	public TextView trebleTitle = null;
	public TextView balanceTitle = null;
	
	public TextView balanceL = null;
	public TextView balanceR = null;
	
	
	private SeekBar seekBarBass = null;
	private SeekBar seekBarTreble = null;
	private SeekBar seekBarBalance = null;
	
	
	/**
	 * Latest data returned by pMain.getData(). It stays null until the polling thread's first
	 * pass, and onProgressChanged ignores changes until then. It is replaced on each pass and read
	 * by the UI runnable when that runs, not when it was posted.
	 */
	public ClassDMSInfo info = null;
		
	public int dmsId = -1;
	
	private BassMainModule pMain;
	
	public final int DMS_REFRESH = 0x01;
	public boolean isConfigurationChanged = false;
	public boolean isConfigurationChangedScroll = false;
	
	/**
	 * Offsets between a stored value and a seek-bar position: showData writes value plus offset as
	 * progress, and onProgressChanged stores progress minus offset. As private statics they are
	 * shared by every instance of this page. For example, with an offset of 10, a stored balance
	 * of -3 shows as progress 7, and dragging to 12 stores 2.
	 */
	private static int editBass;
	private static int editBalance;
	
	/**
	 * Progress values last computed from info in showData; after a rotation the rebuilt bars are
	 * set from these instead of from fresh data.
	 */
	public int bass = 0;
	public int treble = 0;
	public int balance = 0;
	
	public boolean m_bRotation = false;
	
	/**
	 * Polling thread started by showData. It is null until the first start and is checked through
	 * isThreadAlive, so only one poll runs at a time and new touches are held off while it runs.
	 */
	private Thread thTCPCmd = null;
	
	/**
	 * Leaves pMain null, in which case showData returns at once and touches are not forwarded, so
	 * the page shows no data.
	 */
	public DMSSetting() {
		
	}
	
	public DMSSetting(BassMainModule pMain) {
		this.pMain = pMain;
	}
	
	/**
	 * Clears the container and inflates the layout into it. Because a parent is passed, inflate
	 * attaches the views and returns that container, so mRoot is the container and init() looks
	 * views up beneath it. Calling this again replaces the old layout rather than stacking a
	 * second one.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.bass_module_dms_setting, viewGroup);
		init();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		FrameLayout rootView = new FrameLayout(getActivity());    
		
		// Consumes every touch that reaches the background so it does not fall through to views
		// behind this page.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		populateViewForOrientation(inflater, rootView);
		
		return rootView;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// Raised before the layout is rebuilt. init() inside populateViewForOrientation starts
		// showData, whose UI runnable reads this flag and clears it.
		isConfigurationChanged = true;
		
		super.onConfigurationChanged(newConfig);
		// getView() is the FrameLayout returned from onCreateView, so the layout for the new
		// orientation is inflated into the same container.
		ViewGroup viewGroup = (ViewGroup) getView();
		populateViewForOrientation(LayoutInflater.from(getActivity()), viewGroup); 
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
    }
	
	@Override
	public void updateView() {
		
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		overlayTitle = (TextView)mRoot.findViewById(R.id.overlay_title);
		overlaySubTitle = (TextView)mRoot.findViewById(R.id.overlay_sub_title);
		
		bassTitle = (TextView)mRoot.findViewById(R.id.tv_bass_title);
		trebleTitle = (TextView)mRoot.findViewById(R.id.tv_treble_title);
		balanceTitle = (TextView)mRoot.findViewById(R.id.tv_balance_title);
		
		balanceL = (TextView)mRoot.findViewById(R.id.tv_balance_l);
		balanceR = (TextView)mRoot.findViewById(R.id.tv_balance_r);
		
		// icon
		ImageView ImageView = (ImageView)mRoot.findViewById(R.id.overlay_icon);
		ImageView.setImageResource(R.drawable.icon_settings);
		
		iBtnExit = (ImageButton)mRoot.findViewById(R.id.ibtn_exit);
        
        // setText uses the TextViews found above, so it must follow those lookups. registerEvent
        // then finds the buttons and bars and runs initBtn, which needs them.
        setText();
        registerEvent();
		
		// Size the list rows to fit the scroll area
        LinearLayout container = (LinearLayout)mRoot.findViewById(R.id.main_container);
        	CustomEventWithScrollView inFoScroll = (CustomEventWithScrollView)mRoot.findViewById(R.id.scroller);
        	if(inFoScroll != null) {
        		// Available height is the main bar height scaled by 420 in landscape or 630 in
        		// portrait over TCApp.REFERENCE_HEIGHT. Each child row gets that height divided by
        		// the configured list count, less a padding given in dp and converted to pixels.
        		// For example, 420 px with a count of 6 and 5 dp padding at density 2 gives rows
        		// of 70 - 10 = 60 px.
        		int height = (int)(TCApp.getMainBarHeight() * (420.0/(double)TCApp.REFERENCE_HEIGHT));
        		
        		if(TCApp.isOrientationLandscape() == false) {
        			height = (int)(TCApp.getMainBarHeight() * (630.0/(double)TCApp.REFERENCE_HEIGHT));
        		}
        		
        		int count = container.getChildCount();
        		for(int ii = 0 ; ii < count ; ii++) {
        			View view = container.getChildAt(ii);
        			
        			int defaultHeight = height / getResources().getInteger(R.integer.layout_popup_list_count);
        			
        			float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)getResources().getInteger(R.integer.layout_popup_list_scroll_dms_padding), getResources().getDisplayMetrics());
        			
        			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
        			// The row's existing LayoutParams object is edited in place; only its height
        			// changes.
        			layoutParams.height = (int)(defaultHeight - padding);
        		}
        	}
        
		overlayTitle.setText("DMS Settings");
		overlaySubTitle.setText("Edit Settings");
		
		// Called last so the views and listeners exist before the first UI runnable touches the
		// seek bars.
		showData();
	}
	
    /**
     * Each text size comes from a string resource parsed as a float and scaled through
     * ClassCommon.getScaleTextSize; a resource that is not a number makes Float.valueOf throw
     * NumberFormatException.
     */
    public void setText() {
    	overlayTitle.setTypeface(mFontNormal);
    	overlayTitle.setTextColor(getResources().getColor(R.color.j_default));
    	overlayTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1)).floatValue()));
    	
    	overlaySubTitle.setTypeface(mFontNormal);
    	overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));
    	overlaySubTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1)).floatValue()));

    	bassTitle.setText("Bass");
    	bassTitle.setTypeface(mFontBold);
    	bassTitle.setTextColor(getResources().getColor(R.color.j_yellow));
    	bassTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_2_new)).floatValue()));
    	
    	trebleTitle.setText("Treble");
    	trebleTitle.setTypeface(mFontBold);
    	trebleTitle.setTextColor(getResources().getColor(R.color.j_yellow));
    	trebleTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_2_new)).floatValue()));
    	
    	balanceTitle.setText("Balance");
    	balanceTitle.setTypeface(mFontBold);
    	balanceTitle.setTextColor(getResources().getColor(R.color.j_yellow));
    	balanceTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_2_new)).floatValue()));
    	
    	balanceL.setText("L");
    	balanceL.setTypeface(mFontBold);
    	balanceL.setTextColor(getResources().getColor(R.color.j_default));
    	balanceL.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_2_new)).floatValue()));
    	
    	balanceR.setText("R");
    	balanceR.setTypeface(mFontBold);
    	balanceR.setTextColor(getResources().getColor(R.color.j_default));
    	balanceR.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_2_new)).floatValue()));

    }
	
	/**
	 * 注册事件处理器
	 */
	public void registerEvent() {
		
		iBtnExit.setOnTouchListener(this);
		
		iBtnBassLeft = (ImageButton)mRoot.findViewById(R.id.ibtn_bass_left);
		iBtnBassLeft.setOnTouchListener(this);
		
		iBtnBassRight = (ImageButton)mRoot.findViewById(R.id.ibtn_bass_right);
		iBtnBassRight.setOnTouchListener(this);
		
		iBtnTrebleLeft = (ImageButton)mRoot.findViewById(R.id.ibtn_treble_left);
		iBtnTrebleLeft.setOnTouchListener(this);
		
		iBtnTrebleRight = (ImageButton)mRoot.findViewById(R.id.ibtn_treble_right);
		iBtnTrebleRight.setOnTouchListener(this);
		
		
		iBtnBalanceLeft = (ImageButton)mRoot.findViewById(R.id.ibtn_balance_left);
		iBtnBalanceLeft.setOnTouchListener(this);
		
		iBtnBalanceRight = (ImageButton)mRoot.findViewById(R.id.ibtn_balance_right);
		iBtnBalanceRight.setOnTouchListener(this);
		
		
		seekBarBass = (SeekBar)mRoot.findViewById(R.id.sb_bass_ctrl);
        seekBarBass.setOnSeekBarChangeListener(this);

        seekBarTreble = (SeekBar)mRoot.findViewById(R.id.sb_treble_ctrl);
        seekBarTreble.setOnSeekBarChangeListener(this);

        seekBarBalance = (SeekBar)mRoot.findViewById(R.id.sb_balance_ctrl);
        seekBarBalance.setOnSeekBarChangeListener(this);
        
        initBtn();

	}
	
	/**
	 * All six buttons start enabled. Only the balance pair also gets its normal background here;
	 * bass and treble keep the backgrounds the layout gives them.
	 */
	private void initBtn() {
		
		iBtnBassLeft.setEnabled(true);
		iBtnBassRight.setEnabled(true);
		iBtnTrebleLeft.setEnabled(true);
		iBtnTrebleRight.setEnabled(true);
		
		iBtnBalanceLeft.setBackgroundResource(R.drawable.list_rocker_left_normal);
		iBtnBalanceLeft.setEnabled(true);
		iBtnBalanceRight.setBackgroundResource(R.drawable.list_rocker_right_normal);
		iBtnBalanceRight.setEnabled(true);
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		// Ignore new touches while the data thread is still running
		if(event.getAction() == MotionEvent.ACTION_DOWN && isThreadAlive()) {
			log.print("onTouch, this.isThreadAlive() == true then return!!");
			return true;
		}
		// The switch only swaps pressed and normal images; nothing here changes a value, and the
		// event itself is forwarded below.
		switch(v.getId()) {
		case R.id.ibtn_exit:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageButton)v).setImageResource(R.drawable.button_exit_press);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				((ImageButton)v).setImageResource(R.drawable.button_exit_normal);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageButton)v).setImageResource(R.drawable.button_exit_normal);
				
				// quit() runs on release, not on press, so a CANCEL only restores the exit image.
				quit();
			}
			break;
		case R.id.ibtn_bass_left:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageButton)v).setBackgroundResource(R.drawable.list_minus_press);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				((ImageButton)v).setBackgroundResource(R.drawable.list_minus_normal);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageButton)v).setBackgroundResource(R.drawable.list_minus_normal);
			}
			break;

		case R.id.ibtn_bass_right:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageButton)v).setBackgroundResource(R.drawable.list_plus_press);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				((ImageButton)v).setBackgroundResource(R.drawable.list_plus_normal);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageButton)v).setBackgroundResource(R.drawable.list_plus_normal);
			}
			break;

		case R.id.ibtn_treble_left:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageButton)v).setBackgroundResource(R.drawable.list_minus_press);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				((ImageButton)v).setBackgroundResource(R.drawable.list_minus_normal);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageButton)v).setBackgroundResource(R.drawable.list_minus_normal);
			}
			break;

		case R.id.ibtn_treble_right:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageButton)v).setBackgroundResource(R.drawable.list_plus_press);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				((ImageButton)v).setBackgroundResource(R.drawable.list_plus_normal);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageButton)v).setBackgroundResource(R.drawable.list_plus_normal);
			}
			break;

		case R.id.ibtn_balance_left:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageButton)v).setBackgroundResource(R.drawable.list_rocker_left_press);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				((ImageButton)v).setBackgroundResource(R.drawable.list_rocker_left_normal);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageButton)v).setBackgroundResource(R.drawable.list_rocker_left_normal);
			}
			break;

		case R.id.ibtn_balance_right:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageButton)v).setBackgroundResource(R.drawable.list_rocker_right_press);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				((ImageButton)v).setBackgroundResource(R.drawable.list_rocker_right_normal);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageButton)v).setBackgroundResource(R.drawable.list_rocker_right_normal);
			}
			break;
		}
		
		// Every touch except a dropped ACTION_DOWN reaches pMain, if there is one, after the button
		// image is updated. This includes the exit UP, which is forwarded after quit() has run.
		if(pMain != null) {
			pMain.onTouch(v, event);
		}
		
		// Returning true consumes the event, so the button's own touch handling does not also run.
		return true;
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Before the first poll there is nothing to store a value in. Changes caused by showData's
		// own setProgress calls also arrive here, with fromUser false, and are forwarded to pMain
		// just like user drags.
		if(info == null) {
			return;
		}
		switch(seekBar.getId()) {
		case R.id.sb_bass_ctrl:
			// The bar position is turned back into a stored value by removing the offset that
			// showData added, and pMain receives the value read back from info.
			info.setiCurrentBassValue(progress - editBass);

			pMain.onProgressChanged(seekBar, info.getiCurrentBassValue(), fromUser);
			break;
			
		case R.id.sb_treble_ctrl:
			info.setiCurrentTrebleValue(progress - editBass);

			pMain.onProgressChanged(seekBar, info.getiCurrentTrebleValue(), fromUser);
			break;
			
		case R.id.sb_balance_ctrl:

			info.setiCurrentBalanceValue(progress - editBalance);

			pMain.onProgressChanged(seekBar, info.getiCurrentBalanceValue(), fromUser);

			break;
		default:
			break;
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Only the end of a drag is forwarded; its start is not reported.
		if(pMain != null) {
			pMain.onStopTrackingTouch(seekBar);
		}
	}
	
    /**
     * False when no poll has started yet; otherwise true only until the polling thread's run()
     * returns.
     */
    public boolean isThreadAlive() {
    	if(thTCPCmd == null) {
    		return false;
    	} else {
    		return thTCPCmd.isAlive();
    	}
    }
	
	/**
	 * Polls the data from the main module and refreshes the seek bars
	 * while the module is holding.
	 */
	public void showData() {
        // A page re-created without its module has no data to poll.
        if(pMain == null) {
        	return;
        }
        // A second call while a poll runs is ignored rather than starting a parallel thread. After
        // a rotation the running thread still serves the new layout, because its runnable looks
        // the bars up under mRoot on every run.
        if(isThreadAlive()) {
        	log.print("this.isThreadAlive() == true then return!!");
        	return;
        }
        thTCPCmd = new Thread(new Runnable() {

			@Override
			public void run() {
				// The do-while makes at least one pass, so one refresh happens even when the
				// module is not holding. The loop ends at the first check that finds
				// pMain.m_bHolding false.
				do {
					info = (ClassDMSInfo)pMain.getData();
					
					// Views are changed only inside the runnable handed to pMain.SetUiRunnable,
					// never directly from this background thread.
					pMain.SetUiRunnable(new Runnable() {
						@Override
						public void run() {
							// The bars are looked up again on each run because a rotation replaces
							// mRoot's children with new views.
							seekBarBass = (SeekBar)mRoot.findViewById(R.id.sb_bass_ctrl);
							seekBarTreble = (SeekBar)mRoot.findViewById(R.id.sb_treble_ctrl);
							seekBarBalance = (SeekBar)mRoot.findViewById(R.id.sb_balance_ctrl);
							
							// After a rotation keep the values already shown
							if(isConfigurationChanged == true) {
								seekBarBass.setMax(info.getiMaxBaseValue());
								seekBarBass.setProgress(bass);
								   
								seekBarTreble.setMax(info.getiMaxTrebleValue());
								seekBarTreble.setProgress(treble);
								   
								seekBarBalance.setMax(info.getiMaxBalanceValue());
								seekBarBalance.setProgress(balance);
								
								// Cleared after a single restore, so later polls show fresh values
								// again.
								isConfigurationChanged = false;
							} else {
								// Stored values plus offsets become the bar positions. They are
								// kept in fields so that a later rotation can restore them.
								bass = info.getiCurrentBassValue() + editBass;
								treble = info.getiCurrentTrebleValue() + editBass;
								balance = info.getiCurrentBalanceValue() + editBalance;
								
								// setMax comes before setProgress because a SeekBar clamps
								// progress to its current max; in the other order a value above
								// the old max would be cut down.
								seekBarBass.setMax(info.getiMaxBaseValue());
								seekBarBass.setProgress(bass);
								   
								seekBarTreble.setMax(info.getiMaxTrebleValue());
								seekBarTreble.setProgress(treble);
								   
								seekBarBalance.setMax(info.getiMaxBalanceValue());
								seekBarBalance.setProgress(balance);
							}
						}
					});
					
					try {
						// Waits 200 ms between polls. An interrupt only prints its stack trace,
						// and the loop goes on to the m_bHolding check.
						Thread.sleep(200);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}	
				} while(pMain.m_bHolding);
			}
        });
        thTCPCmd.start(); // 쓰레드 시작!
	}

	@Override
	public void dispatchTouchEvent(MotionEvent event) {
		
	}
}
