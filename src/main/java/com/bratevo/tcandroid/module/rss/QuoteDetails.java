/*
 * Shows one stock quote as a popup. When the view is created it inflates the layout into a
 * FrameLayout that absorbs touches, and init then styles the text views, hooks up the bottom
 * buttons, sets the titles and fills the fields from the ClassStockInfo held in the launcher's
 * m_DetailInfo. A Timer started in onResume counts seconds in m_iCloseCount, and
 * dispatchTouchEvent resets the count; after 20 ticks without a reset the popup quits. onPause and
 * onDestroyView cancel the timer, and a configuration change re-inflates the layout and reruns
 * init through pMain's UI runnable.
 */
package com.bratevo.tcandroid.module.rss;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.rss.data.ClassStockInfo;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class QuoteDetails extends DefaultFragment implements View.OnTouchListener  {

	/**
	 * Owning module; it supplies the launcher that holds the selected stock, the UI runnable used
	 * on a configuration change, and the core used to open the settings list.
	 */
	private RssMainModule pMain;
	/**
	 * Id passed in by the caller; it is only returned by getTopicId and plays no part in what is
	 * displayed.
	 */
	private int topicId = 0;
	private Typeface face  = null;
	private Typeface boldFace = null;
	/**
	 * Stock shown by showData, read from the launcher in getData; it stays null until init runs.
	 */
	private ClassStockInfo info = null;	
	
	/**
	 * A new Timer is created in each onResume because a cancelled Timer cannot schedule tasks
	 * again; it is cancelled in onPause and onDestroyView.
	 */
	Timer m_timer = null;
	TimerTask m_task;
	/**
	 * Ticks since the last touch, guarded by the fragment's monitor; the timer task increments it,
	 * and dispatchTouchEvent and onResume reset it to 0.
	 */
	int m_iCloseCount = 0;
	
	public View mRoot;
	public FrameLayout	mMainView;	
	
	public QuoteDetails(RssMainModule admin, int topicId){
		super(ViewType.POPUP_D_ADD, ActionType.DEFAULT); 
		pMain = admin;
		this.topicId = topicId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		mMainView = new FrameLayout( getActivity() );
		
		// Returning true consumes every touch that reaches the container itself, so the touch is
		// not handled by anything behind the popup.
		mMainView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
			
		});
		
		mRoot = inflater.inflate(R.layout.rss_module_quote_details, null);
		mMainView.addView( mRoot );
		
		// init needs mRoot in place, since every lookup it makes goes through mRoot.findViewById.
		init();
        
		return mMainView;
	}
	
	@Override    
	 public void onConfigurationChanged(Configuration newConfig) {    
		super.onConfigurationChanged(newConfig);    		
		// The old views are dropped at once; the runnable inflates the layout again, and init
		// reapplies fonts, listeners, titles and data because the fresh views start blank.
		mMainView.removeAllViews();
		pMain.SetUiRunnable( new Runnable(){
			@Override
			public void run() {
				// The view may be destroyed before the runnable runs; onDestroyView nulls
				// mMainView, and this check then skips inflating into it.
				if( mMainView == null ) return;
				mRoot = View.inflate(getActivity(), R.layout.rss_module_quote_details, null);
				mMainView.addView( mRoot );
		        init();
			}		
		});				
	}
	
	@Override
	public void dispatchTouchEvent(MotionEvent event)
	{
		// Any touch on the popup restarts the 20-second idle countdown.
		synchronized (QuoteDetails.this) { m_iCloseCount = 0; }
	}
	
	@Override
	public void updateView() {
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		m_timer = new Timer();
		
		// closes the view after 20 seconds without a touch
		m_task = new TimerTask()
		{
			@Override
			public void run()
			{
				// Runs once a second on the Timer's own thread, the first time at once; with no
				// touches the count reaches 20 on the twentieth run and quit is called.
				synchronized (QuoteDetails.this) { m_iCloseCount++; }
				if(m_iCloseCount >= 20)
				{
					quit();
				}
			}
		};
		
		m_timer.schedule(m_task, 0, 1000);
		// Reset after scheduling so that a count left over from before a pause does not shorten
		// the new countdown.
		synchronized (QuoteDetails.this) { m_iCloseCount = 0; }
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// m_timer is null until the first onResume; purge removes the cancelled task from the
		// queue.
		if(m_timer != null)
		{
			m_timer.cancel();
			m_timer.purge();
		}
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		if(m_timer != null)
		{
			m_timer.cancel();
			m_timer.purge();
		}
		
		if( mMainView != null )
		{
			mMainView.removeAllViews();
		}
		// Nulled so that a pending configuration-change runnable sees null and returns without
		// inflating.
		mMainView = null;
	}

	public void init(){
		
		// Fonts are loaded first because setText, setPageTitle and setListTitle all apply face or
		// boldFace.
		face = ClassCommon.getFont(mApp);
		boldFace = ClassCommon.getBoldFont(mApp);
		
		setText();
		registerEvent();
		
		setPageTitle("Stocks");
		setListTitle("Quotes Details");
		
		
		// Runs last so that the text set by showData lands on views that are already styled.
		getData();
	}
	
	private void setText(){
		
		TextView tvSymbol = (TextView)mRoot.findViewById(R.id.tv_quote_symbol);
		TextView tvCurrentTradeValue = (TextView)mRoot.findViewById(R.id.tv_quote_current_trade_value);
		
		TextView tvQuoteName = (TextView)mRoot.findViewById(R.id.tv_content_quote_name);
		TextView tvTradedValue = (TextView)mRoot.findViewById(R.id.tv_content_last_traded_value);
		TextView tvChange = (TextView)mRoot.findViewById(R.id.tv_content_change);
		TextView tvVolume = (TextView)mRoot.findViewById(R.id.tv_content_trade_volume);
		TextView tvInfo = (TextView)mRoot.findViewById(R.id.tv_content_updated_info);
		
		TextView changeName = (TextView)mRoot.findViewById(R.id.tv_quote_name);
		TextView changeTradeValue = (TextView)mRoot.findViewById(R.id.tv_change_trade_value);
		
		tvSymbol.setTypeface(boldFace);
		tvSymbol.setTextColor(getResources().getColor(R.color.white));
		// Sizes come from numeric string resources parsed with Float.valueOf, so a non-numeric
		// value throws NumberFormatException; the parsed size is then scaled by
		// ClassCommon.getScaleTextSize.
		tvSymbol.setTextSize( ClassCommon.getScaleTextSize(mApp, Float.valueOf( getString(R.string.rss_stocks_basic))));
		
		tvCurrentTradeValue.setTypeface(boldFace);
		tvCurrentTradeValue.setTextColor(getResources().getColor(R.color.white));
		tvCurrentTradeValue.setTextSize( ClassCommon.getScaleTextSize(mApp, Float.valueOf( getString(R.string.rss_stocks_basic))));
		
		tvQuoteName.setTypeface(face);
		tvQuoteName.setTextColor(getResources().getColor(R.color.light_gray));
		tvQuoteName.setTextSize( ClassCommon.getScaleTextSize(mApp, Float.valueOf( getString(R.string.rss_stocks_small))));
		
		tvTradedValue.setTypeface(face);
		tvTradedValue.setTextColor(getResources().getColor(R.color.light_gray));
		tvTradedValue.setTextSize( ClassCommon.getScaleTextSize(mApp, Float.valueOf( getString(R.string.rss_stocks_small))));
		
		tvChange.setTypeface(face);
		tvChange.setTextColor(getResources().getColor(R.color.light_gray));
		tvChange.setTextSize( ClassCommon.getScaleTextSize(mApp, Float.valueOf( getString(R.string.rss_stocks_small))));
		
		tvVolume.setTypeface(face);
		tvVolume.setTextColor(getResources().getColor(R.color.light_gray));
		tvVolume.setTextSize( ClassCommon.getScaleTextSize(mApp, Float.valueOf( getString(R.string.rss_stocks_small))));
		
		tvInfo.setTypeface(face);
		tvInfo.setTextColor(getResources().getColor(R.color.light_gray));
		tvInfo.setTextSize( ClassCommon.getScaleTextSize(mApp, Float.valueOf( getString(R.string.rss_stocks_small))));
		
		changeName.setTypeface(face);
		changeName.setTextColor(getResources().getColor(R.color.white));
		changeName.setTextSize( ClassCommon.getScaleTextSize(mApp, Float.valueOf( getString(R.string.rss_stocks_small))));
		
		changeTradeValue.setTypeface(face);
		changeTradeValue.setTextColor(getResources().getColor(R.color.white));
		changeTradeValue.setTextSize( ClassCommon.getScaleTextSize(mApp, Float.valueOf( getString(R.string.rss_stocks_small))));
	}
	public void registerEvent(){
		
		ImageButton exit = (ImageButton)mRoot.findViewById(R.id.ibtn_exit);
		ImageButton setting = (ImageButton)mRoot.findViewById(R.id.ibtn_setting);
		ImageButton quotes = (ImageButton)mRoot.findViewById(R.id.ibtn_quotes);
		
		// All three buttons use this fragment's onTouch, which swaps the pressed images and then
		// passes the event on to osTouch.
		exit.setOnTouchListener(this);
		setting.setOnTouchListener(this);
		quotes.setOnTouchListener(this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Only setting and quotes get pressed and normal images here; exit events go straight to
		// osTouch, and other actions such as moves leave the image unchanged.
		int id = v.getId();
		
		switch(id){
		
		case R.id.ibtn_setting:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.control_bar_settings_press);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL ){			
				v.setBackgroundResource(R.drawable.control_bar_settings_normal);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP ){			
				v.setBackgroundResource(R.drawable.control_bar_settings_normal);
			}
			break;
		case R.id.ibtn_quotes:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.control_bar_quotes_press);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL ){			
				v.setBackgroundResource(R.drawable.control_bar_quotes_normal);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP ){			
				v.setBackgroundResource(R.drawable.control_bar_quotes_normal);
			}
			break;
		}
		
		
		osTouch(v, event);
		// Returning true consumes the event, so the buttons' own click handling never runs and
		// every action happens in osTouch.
		return true;
	}
	public ArrayList<?> setArrayData(){
		return null;
	}
	public Object setData(){
		
		// QuoteList.osClick stores the tapped stock here before it creates this fragment, so the
		// value is already in place when init reads it.
		return pMain.m_pRssLauncher.m_DetailInfo;
	}
	
	public void getData(){		
		// The cast assumes m_DetailInfo holds a ClassStockInfo.
		info = (ClassStockInfo)setData();	
		showData();
	}
	
	public void showData(){
		
		ImageView icon = (ImageView)mRoot.findViewById(R.id.img_thumb_nail);
		
		TextView tvSymbol = (TextView)mRoot.findViewById(R.id.tv_quote_symbol);
		TextView tvCurrentTradeValue = (TextView)mRoot.findViewById(R.id.tv_quote_current_trade_value);
		
		TextView tvQuoteName = (TextView)mRoot.findViewById(R.id.tv_content_quote_name);
		TextView tvTradedValue = (TextView)mRoot.findViewById(R.id.tv_content_last_traded_value);
		TextView tvChange = (TextView)mRoot.findViewById(R.id.tv_content_change);
		TextView tvVolume = (TextView)mRoot.findViewById(R.id.tv_content_trade_volume);
		TextView tvInfo = (TextView)mRoot.findViewById(R.id.tv_content_updated_info);
		
		TextView changeName = (TextView)mRoot.findViewById(R.id.tv_quote_name);
		TextView changeTradeValue = (TextView)mRoot.findViewById(R.id.tv_change_trade_value);
		
		setIcon(icon, info.getIconType());
		
		tvSymbol.setText(info.getQuoteSymbol());
		tvCurrentTradeValue.setText(ClassCommon.numAddComma(info.getCurrentTradeValue()));
		
		// The name is followed by the symbol in brackets: name Foo with symbol FOO shows Foo
		// (FOO).
		tvQuoteName.setText(info.getQuoteName()+" ("+info.getQuoteSymbol()+")");
		tvTradedValue.setText("Last traded for: "+ClassCommon.numAddComma(info.getLastTradedValue()));
		// The sign comes from getMark; for example, change type 1 puts a minus before the
		// comma-formatted change.
		tvChange.setText("Change: "+getMark(info.getChangeType())+ClassCommon.numAddComma(info.getChange()));
		tvVolume.setText("Trade Volume: "+ClassCommon.numAddComma(info.getTradeVolume()));
		tvInfo.setText("Updated: \nThis item was last updated \n"+info.getStockUpdatedInfo());
		
		changeName.setText(info.getQuoteName());
		// The trade change value is shown unformatted after its sign: type 0 with value 1.5 shows
		// +1.5.
		changeTradeValue.setText(getMark(info.getChangeTradeValueType())+info.getChangeTradeValue());
	}
	
	// 0: up, 1: down, 2: unchanged, 3: exchange rate
	private void setIcon(ImageView icon, int iconType){
		
		// Drawables are looked up by name at runtime; any type outside 0 to 3 leaves the icon's
		// background unchanged.
		switch(iconType){
		case 0:
			icon.setBackgroundResource(getResources().getIdentifier("rss_stocks_up", "drawable", mApp.getPackageName()));
			break;
		case 1:
			icon.setBackgroundResource(getResources().getIdentifier("rss_stocks_down", "drawable", mApp.getPackageName()));
			break;
		case 2:
			icon.setBackgroundResource(getResources().getIdentifier("rss_stocks_unchanged", "drawable", mApp.getPackageName()));
			break;
		case 3:
			icon.setBackgroundResource(getResources().getIdentifier("rss_stocks_exchange_rate", "drawable", mApp.getPackageName()));
			break;
		}
	}
	
	public int getTopicId(){
		
		return topicId;
	}
	public void setPageTitle(String title){
		
		// Needs mRoot inflated and boldFace loaded, both of which init provides before calling
		// this.
		TextView tv = (TextView)mRoot.findViewById(R.id.tv_page_title);				
		tv.setText(title);
		tv.setTypeface(boldFace);
		tv.setTextColor(getResources().getColor(R.color.light_gray));
		tv.setTextSize( ClassCommon.getScaleTextSize(mApp, Float.valueOf( getString(R.string.common_sub_title_1))));		
	}
	
	public void setListTitle( String title ){
		
		TextView tv = (TextView)mRoot.findViewById(R.id.tv_list_title);
		tv.setText(title);
		tv.setTypeface(face);
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setTextSize( ClassCommon.getScaleTextSize(mApp, Float.valueOf( getString(R.string.rss_news_basic))));	  
	}	
	
	public void osTouch(View v, MotionEvent event){
		
		int id = v.getId();
		switch(id){
		
		// The exit button has no action in this popup.
		case R.id.ibtn_exit:
			break;
			
		case R.id.ibtn_setting:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				
				// A press gives haptic feedback; the action itself waits for the release.
				mCore.PlayHapticBeep();
			}
			else if (event.getAction() == MotionEvent.ACTION_UP ){
				
				// On release, opens the settings list through the core's send2UI.
				pMain.mCore.send2UI(110, new QuoteSettingsList(pMain));
			}
			break;
			
		case R.id.ibtn_quotes:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				
				mCore.PlayHapticBeep();
			}
			else if (event.getAction() == MotionEvent.ACTION_UP ){
				// Releasing the quotes button closes this popup and leaves the list beneath.
				quit();
			}
			break;
		}
	}

	// 0: plus, 1: minus, 2: unknown
	private String getMark(int changeType){
		
		// Any change type other than 0, 1 or 2 leaves mark null, and null is returned.
		String mark = null;
		
		switch(changeType){
		
		case 0:
			mark = "+";
			break;
		case 1:
			mark = "-";
			break;
		case 2:
			mark = "";
			break;
		}		
		return mark;
	}
}
