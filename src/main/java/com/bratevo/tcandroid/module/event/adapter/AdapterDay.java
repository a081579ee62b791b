/*
 * Lists days as check rows and toggles a day's checked flag in response to touch. getView inflates
 * or reuses a row, caches its holder by position, sizes it from the parent height and the popup
 * list count, and attaches a touch listener that records the latest non-move action for that
 * position in arrEvent. A DOWN starts an UpdateViewTask, which polls arrEvent every 100 ms to
 * highlight the row, beep and toggle the flag, either after a long hold or at release. The task's
 * UI callbacks then restore the row and redraw the list. setAbleTouch blocks new gestures while
 * still recording their actions.
 */
package com.bratevo.tcandroid.module.event.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.event.EventMainModule;
import com.bratevo.tcandroid.module.event.data.ClassDayInfo;

import java.util.ArrayList;

public class AdapterDay extends ArrayAdapter<ClassDayInfo>
{
	/***********************************************************************
	 * Variable
	 ***********************************************************************/
	private Context context = null;
	private ArrayList<ClassDayInfo> items = null;
	private Typeface boldFace = null;
	/**
	 * Indexed by list position, as is arrEvent. getView keeps both lists the same length so each
	 * background task can look up its row's holder and its latest action.
	 */
	private ArrayList<ViewHolderCheckType1> m_arrHolder = new ArrayList<ViewHolderCheckType1>();
	private boolean bAbleTouch = true;
	/**
	 * Shared between the UI thread (touch listener) and the polling task's background thread, so
	 * every read and write locks on the list itself.
	 */
	private ArrayList<Integer> arrEvent = new ArrayList<Integer>();
	
	public int height = 0;
	public LinearLayout.LayoutParams listHeightparam = null;

	private EventMainModule pMain = null;
	
	/***********************************************************************
	 * Constructor
	 ***********************************************************************/
	public AdapterDay(Context context, int viewResourceId, ArrayList<ClassDayInfo> items, EventMainModule pMain)
	{
		super(context, viewResourceId, items);
		this.context = context;
		this.items = items;

		boldFace = ClassCommon.getBoldFont(context);
		
		this.pMain = pMain;
	}

	/***********************************************************************
	 * Override Function
	 ***********************************************************************/
	@Override
	public View getView(final int position, View v, ViewGroup parent)
	{
		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.overlay_check_list_row, null);

			ViewHolderCheckType1 holder = new ViewHolderCheckType1();
			holder.llBg = (LinearLayout)v.findViewById(R.id.ll_bg);
			holder.tvName = (TextView)v.findViewById(R.id.tv_name);
			holder.imgChk = (ImageView)v.findViewById(R.id.img_chk);

			v.setTag(holder);
		}
		
		// Row height follows the configured popup list count
		int nHeight = parent.getHeight() / context.getResources().getInteger(R.integer.layout_popup_list_count);
		float fPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.layout_popup_list_padding), context.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(nHeight - fPadding));

		final ClassDayInfo info = items.get(position);

		ViewHolderCheckType1 holder = (ViewHolderCheckType1)v.getTag();


		// Holders and touch slots are indexed by position and grow only by appending. A first
		// request beyond the end pads both lists up to that position.
		while( position > m_arrHolder.size() )
		{
			m_arrHolder.add(null);
			synchronized (arrEvent) { arrEvent.add(0); }
		}
		if( position == m_arrHolder.size() )
		{
			m_arrHolder.add(holder);
			synchronized (arrEvent) { arrEvent.add(0); }
		}
		else
		{
			m_arrHolder.set(position, holder);
		}

		if(info != null)
		{
			holder.tvName.setText(ClassCommon.getDayName(info.getDayId(), true));
			holder.tvName.setTypeface(boldFace);

			getCheckStatus(holder, info.isChecked());

			holder.llBg.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{					
					// MOVE is not recorded, so a finger drifting during a hold still reads as DOWN
					// to the polling task and the long press can complete.
					if (event.getAction() != MotionEvent.ACTION_MOVE)
					{
						synchronized (arrEvent) { arrEvent.set(position, event.getAction()); }
					}
					
					// The action is stored before this gate; returning false when touch is
					// disabled refuses the gesture, so this listener receives no further events
					// for it.
					if(!bAbleTouch)
						return false;
					
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						// The task receives the row position, which it uses to read arrEvent and
						// to find the holder and item to update.
						new UpdateViewTask().execute(position);
					}
					
					return true;
				}
			});

			// Set the Text size
			holder.tvName.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.common_list_top_line_1))));
			// Set the Text Color
			holder.tvName.setTextColor(context.getResources().getColor(R.color.light_gray));
			// Set the background
			holder.llBg.setBackgroundResource(R.drawable.list_item);

		}
		
		holder.llBg.setLayoutParams(lp);

		return v;
	}

	// Polls the touch state of a row: a long press toggles after about one second, a release toggles at once
	private class UpdateViewTask extends AsyncTask<Integer, Integer, Integer>
	{
		@Override
		protected Integer doInBackground(Integer... params) {

			boolean bExit = false;
			int cnt = 0;
			boolean bPlayed = false;
			int nIndex = params[0]; 
			
			// The loop sleeps 100 ms before each read and increments cnt after it. A held DOWN
			// highlights the row and beeps when cnt is 3 (about 400 ms), then toggles and stops
			// when cnt is 10 (about 1.1 s). UP toggles at once, beeping only if the hold beep has
			// not played. Any other recorded action, such as CANCEL, stops without a toggle.
			while(!bExit)
			{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				int iEvent;
				synchronized (arrEvent) { iEvent = arrEvent.get(nIndex); }
				
				if(iEvent == MotionEvent.ACTION_DOWN)
				{
					if(cnt == 3)
					{
						publishProgress(nIndex);
						pMain.mCore.PlayHapticBeep();
						bPlayed = true;
					}
					
					if(cnt == 10)
					{
						publishProgress(nIndex, 1);
						
						bExit = true;
					}
				}
				else if (iEvent == MotionEvent.ACTION_UP)
				{
					if(!bPlayed)
						pMain.mCore.PlayHapticBeep();

					bExit = true;
					publishProgress(nIndex, 1);
				}
				else
				{
					bExit = true;
				}
				
				cnt++;
			}

			return nIndex;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			
			// Runs on the UI thread after polling ends, restoring the normal background, syncing
			// the check icon with the item's flag and rebinding the list.
			m_arrHolder.get(result).llBg.setBackgroundResource(R.drawable.list_item);
			getCheckStatus(m_arrHolder.get(result), items.get(result).isChecked());
			
			notifyDataSetChanged();
			super.onPostExecute(result);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			
			// One value only highlights the row; a second value also toggles the item's checked
			// flag.
			m_arrHolder.get(values[0]).llBg.setBackgroundResource(R.drawable.list_button);
			// A second value toggles the check here, on the UI thread.
			if(values.length > 1)
				items.get(values[0]).setChecked(!items.get(values[0]).isChecked());
			super.onProgressUpdate(values);
		}
		
	}
	/***********************************************************************
	 * Inner Class
	 ***********************************************************************/
	class ViewHolderCheckType1
	{
		public LinearLayout llBg = null;
		public TextView tvName = null;
		public ImageView imgChk = null;
	}

	/***********************************************************************
	 * Implement Function
	 ***********************************************************************/
	// Set the check status 
	private void getCheckStatus(ViewHolderCheckType1 holder, boolean isChecked)
	{
		if (isChecked)
		{
			holder.imgChk.setImageResource(R.drawable.list_checked);
		}
		else
		{
			holder.imgChk.setImageResource(R.drawable.list_unchecked);
		}
	}
	
	private void sleep(long ms)
	{
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void setAbleTouch(boolean bAbleTouch)
	{
		this.bAbleTouch = bAbleTouch;
	}
}
