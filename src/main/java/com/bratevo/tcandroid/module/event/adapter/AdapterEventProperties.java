/*
 * Binds a list of property title/value pairs to two-line rows, each sized to a share of the main
 * bar height, and turns touches on each row into selections reported to the owning EventProperties
 * screen. A press starts a 300 ms timer. If the timer fires, a handler message shows the pressed
 * background and sets isDown, while the timer thread reports the selection with a copy of the down
 * event. A move or cancel clears the timer, isDown and the background through releaseDownEvent.
 * Because uiTimer and isDown are shared by every row, only one pending press is tracked at a time.
 */
package com.bratevo.tcandroid.module.event.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.ClassMSGViewInfo;
import com.bratevo.tcandroid.module.event.EventProperties;
import com.bratevo.tcandroid.module.event.data.ClassEventPropertiesInfo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AdapterEventProperties extends ArrayAdapter<ClassEventPropertiesInfo> {
   private Context context = null;
   private ArrayList<ClassEventPropertiesInfo> items = null;
   private Typeface face = null;
   private Typeface boldFace = null;
   
   /**
    * Receives every selection through selectedItem. It also supplies the activity used to run the
    * tap path on the UI thread and the core used for haptic beeps.
    */
   private EventProperties pMain = null;
   
   class ViewHolderItemTypeBasic2
   {
      public LinearLayout llBg = null;
      public TextView tvTitle = null;
      public TextView tvValue = null;
   }
   /**
    * Holders indexed by list position, kept the same length as arrEvent. getView fills it and
    * UpdateViewTask reads it; a recycled row's holder can end up stored under more than one
    * position.
    */
   private ArrayList<ViewHolderItemTypeBasic2> m_arrHolder = new ArrayList<ViewHolderItemTypeBasic2>();
   private boolean bAbleTouch = true;
   /**
    * Per-position state polled by UpdateViewTask: 0 keeps polling, 1 ends with a press and a beep,
    * and any other value ends quietly. getView only adds 0 entries.
    */
   private ArrayList<Integer> arrEvent = new ArrayList<Integer>();
   public int height = 0;
   public LinearLayout.LayoutParams listHeightparam = null;
   /**
    * Pending press timer; it is replaced on each down event and cancelled and cleared by
    * exitUITimer.
    */
   public Timer uiTimer = null;
   /**
    * Set true on the handler's thread once the 300 ms press delay has elapsed, and cleared by
    * releaseDownEvent. ACTION_UP reads it to choose between the quick-tap path and the long-press
    * path.
    */
   public boolean isDown = false;
   
   // View의 Image가 눌린 상태인지 확인할 Handler
   Handler handler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         
         // The press timer posts only what 0. The handler runs on the looper of the thread that
         // built the adapter, so the background change happens there rather than on the timer
         // thread.
         if (msg.what == 0)
         {
            ClassMSGViewInfo myViewInfo = (ClassMSGViewInfo) msg.obj;
            
            isDown = true;
            
            myViewInfo.view.setBackgroundResource(myViewInfo.resId);
         }

      }

   };
   
   /**
    * Keeps the same list the ArrayAdapter was given, and getView reads items from it by position.
    * The fonts are loaded once here and reused for every row.
    */
   public AdapterEventProperties(Context context, int textViewResourceId,
         ArrayList<ClassEventPropertiesInfo> objects, EventProperties main) {
      super(context, textViewResourceId, objects);
      this.context = context;
      this.items = objects;
      this.face = ClassCommon.getFont(this.context);
      this.boldFace = ClassCommon.getBoldFont(this.context);
      this.pMain = main;
   }
   
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
       View v = convertView;

       // Inflate and cache the child views only for a fresh row; a recycled convertView already
       // carries its holder, fonts and title colour in the tag.
       if (v == null) {
          LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          v = vi.inflate(R.layout.event_module_overlay_in_two_line_list_row, null);
          ViewHolderItemTypeBasic2 holder = new ViewHolderItemTypeBasic2();
          holder.llBg = (LinearLayout) v.findViewById(R.id.ll_bg);
          holder.tvTitle = (TextView) v.findViewById(R.id.tv_in_title);
          holder.tvTitle.setTypeface(this.boldFace);
          holder.tvTitle.setTextColor(this.context.getResources().getColor(R.color.yellow));
          holder.tvValue = (TextView) v.findViewById(R.id.tv_in_value);
          holder.tvValue.setTypeface(this.face);
          
          v.setTag(holder);
       }
       
       int tempHeight = 0;
       
       // 화면 방향에 따라 한 줄의 높이를 계산한다.
       int iListCount = TCApp.getMainBarHeight();        
       int iListPopupRow = this.context.getResources().getInteger(R.integer.layout_popup_list_count);
       
       // The bar height is scaled by a fixed ratio per orientation, truncated to int, then
       // integer-divided by the row count. For example, with a bar height of 1200, a
       // REFERENCE_HEIGHT of 1200 and 5 rows, portrait gives 1200*700/1200 = 700, and 700/5 = 140.
       if ( TCApp.isOrientationLandscape() )
          tempHeight = (int)((double)iListCount * (420d/(double)TCApp.REFERENCE_HEIGHT)) / iListPopupRow;
       else
          tempHeight = (int)((double)iListCount * (700d/(double)TCApp.REFERENCE_HEIGHT)) / iListPopupRow;
       
       // The configured padding is converted from dp to pixels and taken off each row's height, so
       // 140 minus 10 px of padding gives a 130 px row.
       float fPadding =  TypedValue.applyDimension(
             TypedValue.COMPLEX_UNIT_DIP, 
             this.context.getResources().getInteger(R.integer.layout_popup_list_padding), this.context.getResources().getDisplayMetrics());
             LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(tempHeight-fPadding)); 
       
       ClassEventPropertiesInfo item = this.items.get(position);
       
       final ViewHolderItemTypeBasic2 holder = (ViewHolderItemTypeBasic2)v.getTag();
       
       // The first visit appends and later visits overwrite; a first visit past the list size
       // pads both lists up to that position.
       while ( position > this.m_arrHolder.size() )
       {
          this.m_arrHolder.add(null);
          this.arrEvent.add(0);
       }
       // The else branch overwrites only the holder, so arrEvent keeps its entry for that
       // position. For example, with holders at 0..2, a first visit to 5 pads 3 and 4 with null
       // and 0, then appends at 5.
       if ( position == this.m_arrHolder.size() )
       {
          this.m_arrHolder.add(holder);
          this.arrEvent.add(0);
       }
       else{
          this.m_arrHolder.set(position, holder);
       }
       
       // For a null item the row keeps whatever text, listener and background the recycled view
       // last had; only the height below is applied.
       if (item != null)
       {
          holder.tvTitle.setText(item.getPropertiesTitle());
          holder.tvValue.setText(item.getPropertiesValue());
          
          // Each bind replaces the previous listener with one that captures this position, item
          // and holder.
          holder.llBg.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {
                
                // Returning true consumes every event, so the row keeps receiving the MOVE, CANCEL
                // and UP that follow its DOWN.
                if ( event.getAction() == MotionEvent.ACTION_DOWN ){
                   
                   btnDownEvent(holder.llBg, event, position, item);
                   
                } else if ( event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE ){
                   
                   // Any move, however small, cancels the pending press and restores the normal
                   // background.
                   releaseDownEvent( holder.llBg );
                   
                } else if ( event.getAction() == MotionEvent.ACTION_UP ){
                   
                   // isDown false means the press handler has not run yet, so the tap path shows
                   // the press and reports. Otherwise the press was already shown and reported
                   // with the down event, and this reports the up.
                   if ( isDown == false )
                      btnUpEvent(holder.llBg, event, position, item);
                   else {
                      pMain.selectedItem(event, item.getPropertiesId());
                      releaseDownEvent( holder.llBg );
                   }
                }
                
                return true;
             }
          });
          
          // Text sizes come from string resources parsed as floats and scaled per device; a
          // non-numeric resource makes Float.valueOf throw.
          holder.tvTitle.setTextSize(ClassCommon.getScaleTextSize(this.context, Float.valueOf(this.context.getString(R.string.common_list_top_line_1_new))));
          holder.tvValue.setTextSize(ClassCommon.getScaleTextSize(this.context, Float.valueOf(this.context.getString(R.string.common_list_second_line_1_new))));
          holder.tvValue.setTextColor(this.context.getResources().getColor(R.color.light_gray));
          // Resetting the background on each bind clears a press image left on a recycled row.
          holder.llBg.setBackgroundResource(R.drawable.list_item_1);
       }
       
       holder.llBg.setLayoutParams(params);
       
       return v;
   }
   
   // 버튼 눌렀을 경우 일정 시간 후에 배경을 변경한다.
   private void btnDownEvent(final View v, final MotionEvent event, final int position, final ClassEventPropertiesInfo viewinfo)
   {
      // Clears any earlier press first, so at most one timer is pending.
      releaseDownEvent(v);
      
      uiTimer = new Timer();
      
      // The framework may recycle the event after onTouch returns, so the delayed task keeps its
      // own copy.
      final MotionEvent eventCopy = MotionEvent.obtain(event);
            
            final TimerTask task = new TimerTask() {               
                 @Override
                 public void run() {
                    ClassMSGViewInfo info = new ClassMSGViewInfo(v, eventCopy, R.drawable.list_item_press, position);
                    // The task runs on the Timer thread, so the background change is posted to the
                    // handler instead of being made here.
                    Message msg = Message.obtain(handler, 0, info);
                    
                    // Handler로 전달
                    handler.sendMessage(msg);
                    
                    // The copy is a DOWN here because only ACTION_DOWN reaches btnDownEvent, so
                    // selectedItem is called on the timer thread.
                    if (eventCopy.getAction() == MotionEvent.ACTION_DOWN){
                       pMain.selectedItem(eventCopy, viewinfo.getPropertiesId());
                    }
                 }
              };
            
            // Fires once after 300 ms unless releaseDownEvent cancels it first.
            uiTimer.schedule(task, 300);
   }
   
   // 버튼을 뗐을 경우 눌림 이미지를 보여준 뒤 UI 쓰레드에서 선택 이벤트를 전달한다.
   private void btnUpEvent(final View v, final MotionEvent event, final int position, final ClassEventPropertiesInfo viewinfo)
   {
      // 누르자마자 빠르게 뗐을 경우 0.3초 기다리지 않고 바로 PRESS 이미지로 변경시켜야한다.
      v.setBackgroundResource(R.drawable.list_item_press);
      
      // The thread only posts to the UI thread, so releaseDownEvent and selectedItem run in a
      // later UI-thread turn, after this touch dispatch returns.
      new Thread(){
         public void run() 
         {
            pMain.getActivity().runOnUiThread( new Runnable(){
               public void run() 
               {
                  // 이미지를 NORMAL로 변경시킨다.   
                  releaseDownEvent(v);  
                  // BUTTON_UP 이벤트 전달한다.
                  event.setAction(MotionEvent.ACTION_UP);
                  // 현재 실행할 버튼의 이벤트 함수를 호출한다.
                  pMain.selectedItem(event, viewinfo.getPropertiesId());
               }
            });
         }
      }.start();
   }
   
   // 타이머 종료
   public void exitUITimer()
   {
      // Timer.cancel stops future runs but does not interrupt a task already running, so a timer
      // that has just fired can still post its message.
      if ( this.uiTimer != null ){
         this.uiTimer.cancel();
         this.uiTimer = null;
      }
   }
   
   /**
    * Called before a new press and on MOVE, CANCEL and both UP paths; it returns the view to the
    * normal background.
    */
   private void releaseDownEvent(View view){
      exitUITimer();
      isDown = false;
      view.setBackgroundResource(R.drawable.list_item_1);
   }
   
   /**
    * An interruption is caught and printed, so the caller simply continues its loop.
    */
   private void sleep(long millis) {
      try {
          Thread.sleep(millis);
      } catch (InterruptedException e) {
          e.printStackTrace();
      }
   }
   
   public void setAbleTouch(boolean bAble)
   {
      this.bAbleTouch = bAble;
   }
   
   /**
    * Polls arrEvent for one position every 100 ms in the background. While the state stays 0 it
    * counts polls, and on the fourth (about 400 ms) it shows the press image and beeps once. State
    * 1 shows the press, beeps unless that already happened, and stops; any other state stops.
    * Progress and completion run on the UI thread, where the holder is looked up by position.
    */
   private class UpdateViewTask extends AsyncTask<Integer, Integer, Integer> {
      @Override
      protected Integer doInBackground(Integer... params) {
         int i = params[0];
         int index = 0;
         boolean bFlag = false;
         boolean bBeep = false;
         
         while( !bFlag )
         {
            // 1/10 초 쉼.
            sleep(100);
            
            int state = arrEvent.get(i);
            
            // 초기 상태. 
            if ( state == 0 )
            {
               if ( index == 3 )
               {
                  // 활성화 이미지 설정
                  publishProgress(i);
                  // 진동
                  pMain.mCore.PlayHapticBeep();
                  bBeep = true;
               }
               
               index++;
            }
            // UP했다고 판단,
            else if ( state == 1 )
            {
               // 진동
               if ( bBeep == false )
                 pMain.mCore.PlayHapticBeep();
               // 활성화 이미지 설정
               publishProgress(i);
               
               bFlag = true;
            }
            // 그 외의 상태면 종료.
            else
            {
               bFlag = true;
            }
         }
         
         return i;
      }
      
      @Override
      protected void onPostExecute(Integer result) {
         // Resets the row to its normal background and asks the list to rebind every row.
         ViewHolderItemTypeBasic2 item = m_arrHolder.get(result);
         item.llBg.setBackgroundResource(R.drawable.list_item_1);
         
         notifyDataSetChanged();
         
         super.onPostExecute(result);
      }
   
      @Override
      protected void onProgressUpdate(Integer... values) {
         int i = values[0];
         
         ViewHolderItemTypeBasic2 item = m_arrHolder.get(i);
         item.llBg.setBackgroundResource(R.drawable.list_item_press);
         
         super.onProgressUpdate(values);
      }
   
   }
}
