/*
 * Shows each camera of the main module as one page of a swipeable pager and, while playing, moves
 * to the next camera on a timer. onCreateView inflates the layout and has init size the container,
 * the pager and the control bar from the screen. It then builds one IPCamSingleView per camera and
 * starts the timer. The timer thread counts seconds up to pMain.cycle_time, then posts a page
 * change to the UI thread; a swipe instead asks the main module to act on the new index. The
 * current page is shared through pMain.mIndex, and onDestroyView removes the child pages and stops
 * the timer.
 */
package com.bratevo.tcandroid.module.ipcam;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.MyPagerAdapter;
import com.bratevo.tcandroid.custom.indicator.LPageIndicator;
import com.bratevo.tcandroid.module.ipcam.widget.IPCamSingleView;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 
 *Cycle page view for IPCam
 */
public class IPCamCyclePageView  extends DefaultFragment{		
	/**
	 * Owning module, which supplies the camera count, the cycle time, the shared current index and
	 * the UI posting calls; onCreateView dereferences it, so this fragment needs the one-argument
	 * constructor.
	 */
	private IPCamMainModule pMain;
	
	private View mRoot;
	
	private int  mItemWidth;	//IPCamView size
	private int  mItemHeight;	//IPCamView size
	
	/**
	 * Play state for the auto cycle: onCreateView sets it true, the play/pause button flips it,
	 * and init picks the button icon from it.
	 */
	private boolean isPlaying = false;	
	
	private ImageButton id_ipcam_module_ipcam_control_list;
	private TextView id_ipcam_module_ipcam_control_title;
	
	private ViewPager mViewPager;
	private LPageIndicator mLPageIndicator;     	
	
	private ScheduledExecutorService m_timer = null;
	/**
	 * Seconds counted by the timer thread since the last page change or restart; volatile so the
	 * unsynchronized reads in the timer task see writes made on the UI thread.
	 */
	private volatile int	m_CycleTimeCount = 0;		
	private final Object m_CycleLock = new Object();	//guards m_CycleTimeCount writes
	/**
	 * Set just before a timer-driven setCurrentItem so onPageSelected can tell it from a swipe and
	 * skip the camera request; onPageSelected clears it again.
	 */
	private boolean m_bCycleAutoChangeView = false;		//when cycle time then auto change view 
	
	/**
	 * Leaves pMain null.
	 */
	public IPCamCyclePageView(){}		
	
	public IPCamCyclePageView(IPCamMainModule pMain) {
		this.pMain = pMain;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);		
		// Set before init so the play/pause icon and the timer both start in the playing state.
		isPlaying = true;

		mRoot = inflater.inflate(R.layout.ipcam_module_cycle_page, container,false);	
		
		// init must run before the pager is used below, because init is what looks up mViewPager
		// from mRoot; it also starts the timer through onCycleViewControl.
		init();
		
		ArrayList<Fragment> mFragments = new ArrayList<Fragment>();		
		// One page per camera, each given its camera index; with a count of 0 the adapter is
		// empty.
		for( int i = 0; i < pMain.m_nCamTotCount; i++){
			mFragments.add(new IPCamSingleView(pMain,i));
		}
		
	    mViewPager.setVisibility(View.VISIBLE);	   
	    
		MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(), mFragments);
		mViewPager.setAdapter(adapter);
		
		mLPageIndicator = makePageIndicator(mViewPager, false);   
		mLPageIndicator.setOnPageChangeListener(pageChangeListener);		
		mLPageIndicator.setCurrentItem(0);
		// Page 0 and the shared index start in agreement; later changes to the index come from
		// onPageSelected.
		pMain.mIndex = 0;	//first view 0 
		
		TCApp.getStatusBar().setPageInfo(mLPageIndicator);  
		
		// Second start call: the timer that init created already exists, so this only resets the
		// second count to 0.
		onCycleViewControl(isPlaying);
		
		return mRoot;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
		// Resizes everything from the new screen size and looks up the pager again; because init
		// ends with onCycleViewControl, a rotation while playing restarts the cycle countdown.
		init();
	}
	
	@Override
	public void updateView() {
		TCApp.getStatusBar().setPageInfo(mLPageIndicator); 
	}
	
	@Override
	public void dispatchTouchEvent(MotionEvent event) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();		
		
		// Child pages are removed first, then the timer is shut down.
		clearAll();	
		
		stopTimer();  					
	} 
		
	/**
	 * Removes every page fragment from the child fragment manager and detaches the adapter; does
	 * nothing if init never found a pager.
	 */
	public void clearAll(){

       if(mViewPager != null){
    	   
    	   MyPagerAdapter adapter = (MyPagerAdapter)mViewPager.getAdapter();
    	   
    		if( adapter != null ){
    			for (int i = 0; i < adapter.getCount(); i++) {          		
    				
    				Fragment fragmetn = adapter.getItem(i);

    				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    				transaction.remove(fragmetn);
    				// Each removal is its own transaction; commitAllowingStateLoss keeps it from
    				// throwing when the state has already been saved, as can happen during
    				// teardown.
    				transaction.commitAllowingStateLoss();
    			} 
    		}

			mViewPager.setAdapter(null);
       }
	}
	
	//size btn for PageViewer
	private void init(){	
        
        if(TCApp.isOrientationLandscape())
        {
        	// Width is 580 reference units scaled to the screen width, and height is 9/16 of that
        	// width, the same in both orientations; e.g. a screen twice the reference width gives
        	// 1160 by 1160*9/16 = 652 after integer division.
        	mItemWidth = (TCApp.getWidth() * 580 / TCApp.REFERENCE_WIDTH); 
        	mItemHeight = mItemWidth * 9 / 16; 
        }else{   
        	mItemWidth = (TCApp.getWidth() * 580 / TCApp.REFERENCE_WIDTH); 
        	mItemHeight = mItemWidth * 9 / 16;         	
        }     
        
        log.print("mItemWidth :  "+mItemWidth);
        log.print("mItemHeight :  "+mItemHeight);   
        
        //set IPCam page container size 
        View id_ipcam_module_ipcam_container = (View) mRoot.findViewById(R.id.id_ipcam_module_ipcam_container);
        if(id_ipcam_module_ipcam_container != null) {  
        	int mWidth = mItemWidth;
        	// Container height stacks the 58-unit control bar, the pager height and a 4-unit gap,
        	// with the units scaled by screen height, so the bar and the pager both fit.
        	int mHeight = TCApp.getHeight() * 58 / TCApp.REFERENCE_HEIGHT + mItemHeight + TCApp.getHeight() * 4 / TCApp.REFERENCE_HEIGHT; 

            ViewGroup.LayoutParams mParams = id_ipcam_module_ipcam_container.getLayoutParams();
            if(mParams != null) {
            	mParams.width = mWidth;
            	mParams.height = mHeight;            
            	id_ipcam_module_ipcam_container.setLayoutParams(mParams);        	
            }
        }
        
        mViewPager = (ViewPager) mRoot.findViewById(R.id.ipcam_viewpager);     
        if(mViewPager != null) {
            ViewGroup.LayoutParams mParams = mViewPager.getLayoutParams();
            if(mParams != null) {
            	mParams.width = mItemWidth;
            	mParams.height = mItemHeight;
            	mViewPager.setLayoutParams(mParams);        	
            }
        }
                   
        //ipcam control group
        View id_ipcam_module_ipcam_control_group = (View) mRoot.findViewById(R.id.id_ipcam_module_ipcam_control_group);
        if(id_ipcam_module_ipcam_control_group != null) {
        	int mWidth = mItemWidth;
        	int mHeight = TCApp.getHeight() * 58 / TCApp.REFERENCE_HEIGHT;          	        	

            ViewGroup.LayoutParams mParams = id_ipcam_module_ipcam_control_group.getLayoutParams();
            if(mParams != null) {
            	mParams.width = mWidth;
            	mParams.height = mHeight;            
            	id_ipcam_module_ipcam_control_group.setLayoutParams(mParams);        	
            }
                        
            View id_ipcam_module_ipcam_control_close = (View) id_ipcam_module_ipcam_control_group.findViewById(R.id.id_ipcam_module_ipcam_control_close);        
            if(id_ipcam_module_ipcam_control_close != null) {

            	int mW = TCApp.getWidth() * 58 / TCApp.REFERENCE_WIDTH;
            	int mH = TCApp.getHeight() * 58 / TCApp.REFERENCE_HEIGHT;            	        	

                ViewGroup.LayoutParams mP = id_ipcam_module_ipcam_control_close.getLayoutParams();
                if(mP != null) {
                    // The close button is a square whose side is the larger of the width-scaled
                    // and the height-scaled 58 units, or the height-scaled one whenever
                    // isOverRatio2X holds; e.g. 60 and 70 give a 70 by 70 button.
                    if(mW < mH || TCApp.isOverRatio2X()){
                   	 mW = mH;
                	}
                	
                	mP.width = mW;
                	mP.height = mW;   //square         
                	id_ipcam_module_ipcam_control_close.setLayoutParams(mP);        	
                }     

                id_ipcam_module_ipcam_control_close.setOnClickListener(new View.OnClickListener() {	
    				@Override
    				public void onClick(View v) {        
                		mCore.PlayHapticBeep();		//haptic beep         		
        				pMain.quit();
    				}
    			});  
            }  
            
            final ImageButton id_ipcam_module_ipcam_control_playpause = (ImageButton) mRoot.findViewById(R.id.id_ipcam_module_ipcam_control_playpause);        
            if(id_ipcam_module_ipcam_control_playpause != null) {
            	
            	int mW = TCApp.getWidth() * 58 / TCApp.REFERENCE_WIDTH;
            	int mH = TCApp.getHeight() * 58 / TCApp.REFERENCE_HEIGHT;            	        	

                ViewGroup.LayoutParams mP = id_ipcam_module_ipcam_control_playpause.getLayoutParams();
                if(mP != null) {
                	// Unlike the close and list buttons, play/pause keeps separate width and
                	// height and is not forced square.
                	mP.width = mW;
                	mP.height = mH;            
                	id_ipcam_module_ipcam_control_playpause.setLayoutParams(mP);        	
                }             
                
                if (isPlaying) {
                	id_ipcam_module_ipcam_control_playpause.setBackgroundResource(R.drawable.selector_cpause);
                } else {
                	id_ipcam_module_ipcam_control_playpause.setBackgroundResource(R.drawable.selector_cplay);
                }	
                
                id_ipcam_module_ipcam_control_playpause.setOnClickListener(new View.OnClickListener() {	
    				@Override
    				public void onClick(View v) {        
    	                // Toggles the play state, shows the pause icon while playing and the play
    	                // icon while paused, then starts or stops the timer to match.
    	                isPlaying = !isPlaying;
    	                if (isPlaying) {	
    	                	id_ipcam_module_ipcam_control_playpause.setBackgroundResource(R.drawable.selector_cpause);
    	                } else {
    	                	id_ipcam_module_ipcam_control_playpause.setBackgroundResource(R.drawable.selector_cplay);
    	                }
                		mCore.PlayHapticBeep();		//haptic beep          				
                		
                		onCycleViewControl(isPlaying);
    				}
    			});  
            }     
            
            id_ipcam_module_ipcam_control_list = (ImageButton) mRoot.findViewById(R.id.id_ipcam_module_ipcam_control_list);        
            if(id_ipcam_module_ipcam_control_list != null) {

            	int mW = TCApp.getWidth() * 58 / TCApp.REFERENCE_WIDTH;
            	int mH = TCApp.getHeight() * 58 / TCApp.REFERENCE_HEIGHT;
            	
                ViewGroup.LayoutParams mP = id_ipcam_module_ipcam_control_list.getLayoutParams();
                if(mP != null) {
                    if(mW < mH || TCApp.isOverRatio2X()){
                	 mW = mH;
                	}
                	
                	mP.width = mW;
                	mP.height = mW;   //square          	        	
                	 
                	id_ipcam_module_ipcam_control_list.setLayoutParams(mP);        	
                }                
                
                //when IPCamCount over one below. visible false.
                if(pMain.m_nCamTotCount <= 1){  
                	// 4 is View.INVISIBLE, so with one camera or none the list button is hidden
                	// but still takes its space in the bar.
                	id_ipcam_module_ipcam_control_list.setVisibility(4);
                }

                id_ipcam_module_ipcam_control_list.setOnClickListener(new View.OnClickListener() {	
    				@Override
    				public void onClick(View v) {        
                		mCore.PlayHapticBeep();		//haptic beep    
                		// Hands the list-view code to the main module's SetUiTimer with 10 and no
                		// extra data; the switch itself happens in the module.
                		pMain.SetUiTimer(IPCamInterface.MSG_LIST_VIEW, 10, null);
    				}
    			});  
            }  
            
            id_ipcam_module_ipcam_control_title = (TextView) mRoot.findViewById(R.id.id_ipcam_module_ipcam_control_title);        
            if(id_ipcam_module_ipcam_control_title != null) {

            	int mH = TCApp.getHeight() * 58 / TCApp.REFERENCE_HEIGHT;
            	
                ViewGroup.LayoutParams mP = id_ipcam_module_ipcam_control_title.getLayoutParams();
                if(mP != null) {   
                	// Only the height is set, to 70% of the scaled bar height; e.g. 58 gives (int)
                	// 40.6 = 40.
                	mP.height = (int) (mH * 0.7);        	
                }                
                
				id_ipcam_module_ipcam_control_title.setTypeface(mFontNormal);
				id_ipcam_module_ipcam_control_title.setText("Cycle-View");
            }                        
        }     
        
        // Applies the current play state to the timer again after every resize.
        onCycleViewControl(isPlaying);
	}
	
	//Auto cycle view Control.
	public void onCycleViewControl(boolean onAuto){
		
		// true starts the timer, or only resets the count if one is already running; false shuts
		// it down.
		if(onAuto){
			//start cycle time
			startTimer();								
		}else{
			//stop timer
			stopTimer();			
		}		
	}
	
	//Auto cycle view Timer Start
	public void startTimer(){
		
		// The reset happens even when a timer already runs, which restarts the countdown without a
		// second executor.
		synchronized (m_CycleLock) { m_CycleTimeCount = 0; }
		 
		// At most one timer exists at a time, and none is created when cycle_time is 0 or
		// negative, which turns auto cycling off.
		if(m_timer == null && pMain.cycle_time > 0)
		{
			m_timer = Executors.newScheduledThreadPool(1);			
			Runnable task = new Runnable(){
				public void run(){					

					// With cycle_time 5, the ticks at 0 to 4 s raise the count to 5, so the tick
					// at 5 s posts a change; the count then restarts and the next change fires at
					// 11 s, one page every 6 s after the first.
					if(pMain.cycle_time <= m_CycleTimeCount){
						
						try
						{
							pMain.SetUiRunnable(new Runnable() {
								@Override
								public void run() {
                             		
									// The next index wraps to 0 past the last camera; e.g. with 3
									// cameras, index 2 gives 3 and then 0.
									int next_page = pMain.mIndex + 1;
	
									if( next_page < 0){
										next_page = 0;
									}else if(next_page >= pMain.m_nCamTotCount){
										next_page = 0;	
									}
									
									// Must be set before setCurrentItem, whose onPageSelected
									// callback reads it.
									m_bCycleAutoChangeView = true;	//when cycle time then auto change view		
									 
									mLPageIndicator.setCurrentItem(next_page);	
									
									// Restarts the countdown from the automatic page change.
									synchronized (m_CycleLock) { m_CycleTimeCount = 0; }
								}
							});
							// Skips the increment and restarts the count, so one change is posted
							// per cycle.
							synchronized (m_CycleLock) { m_CycleTimeCount = 0; }
							return;
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}						
					}
					
					log.print("MSG_CYCLE_TIMEOUT  cycle_time : " + pMain.cycle_time + "  m_CycleTimeCount : "+m_CycleTimeCount);	 														
					synchronized (m_CycleLock) { m_CycleTimeCount++; }
				}
			};
			
			// Runs at a fixed rate every 1000 ms with no initial delay, on the executor's single
			// thread.
			m_timer.scheduleAtFixedRate(task, 0, 1000, TimeUnit.MILLISECONDS);
		}		
	}
	
	//Auto cycle view Timer Stop
	public void stopTimer(){
		
		try
		{
			if (m_timer != null) {
				// Under the executor's default policy, shutdown stops further periodic runs;
				// nulling the field lets startTimer create a fresh executor.
				m_timer.shutdown();			
				m_timer = null;
			} 	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
    /**
     * Keeps pMain.mIndex in step with the visible page and tells user swipes apart from timer
     * changes.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			log.print("PageChange onPageScrolled position : "+position);
		} 

		@Override
		public void onPageSelected(int mIndex) {				
			log.print("PageChange onPageSelected position : "+mIndex);

			// Updated for swipes and timer changes alike, so the timer's next page always follows
			// the one on screen.
			pMain.mIndex = mIndex;							

			// Only a change not made by the timer passes 800 and 500 to SetUiTimer with the new
			// index; 800 is the value of MSG_SINGLE_VIEW in IPCamInterface.
			if(m_bCycleAutoChangeView == false){
				//Camera position change add mIndex			
				pMain.SetUiTimer(800, 500, pMain.mIndex);  
			}					
			
			m_bCycleAutoChangeView = false;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
				log.print("PageChange onPageScrollStateChanged state : "+state);		
				
			  // 0, 1 and 2 are ViewPager's SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING and
			  // SCROLL_STATE_SETTLING; the switch only logs them.
			  switch(state)
			  {
			    case 0:
			    		log.print("PageChange ViewPager.SCROLL_STATE_IDLE");
			      break;
			    case 1:
			    		log.print("PageChange ViewPager.SCROLL_STATE_DRAGGING");
			      break;
			    case 2:
			    		log.print("PageChange ViewPager.SCROLL_STATE_SETTLING");
			      break;
			  }
		}
    };

}
