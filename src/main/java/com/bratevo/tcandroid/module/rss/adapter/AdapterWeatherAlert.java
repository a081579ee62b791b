/*
 * Builds one list row per weather alert group: a heading with the affected city, the number of
 * alerts, and a nested ListView of the alerts themselves. getView binds each row by creating a new
 * AdapterWeatherAlertInfo over the group's alert list and wiring the up and down arrow buttons to
 * that nested list. Arrow state is set twice. setScrollArrowInit runs at bind time using the
 * shared itemMaxCnt, and setScrollArrowStatus runs from the nested list's onScroll with the live
 * first visible index and visible row count. The arrow buttons move the nested list one position
 * per click.
 */
package com.bratevo.tcandroid.module.rss.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.rss.data.ClassWeatherAlertInfo;

import java.util.ArrayList;

public class AdapterWeatherAlert extends ArrayAdapter<ClassWeatherAlertInfo> 
{
	/**
	 * Kept so getView can reach the inflater, resources and strings long after construction.
	 */
	private Context context = null;
	/**
	 * The same list object the superclass was given, so getCount, getView and setItems all see one
	 * shared backing list.
	 */
	private ArrayList<ClassWeatherAlertInfo> items = null;
	/**
	 * Reassigned on every bind, so it only ever holds the inner adapter of the row bound most
	 * recently.
	 */
	private AdapterWeatherAlertInfo adapter = null;
	private Typeface face = null;
	/**
	 * itemMaxCnt is shared by every row of this adapter, not kept per row. The onScroll of
	 * whichever inner list scrolled last overwrites it, so the arrow buttons read their own row's
	 * list instead.
	 */
	private int itemMaxCnt = 0;
	
	/**
	 * Caches the views of one row layout so a recycled row skips findViewById; getView stores it
	 * as the row's tag.
	 */
	class ViewHolderWeatherAlert 
	{
		TextView tvCityAffected = null;
		TextView tvTotalAlerts = null;
		ListView list = null;
		ImageButton iBtnUp = null;
		ImageButton iBtnDown = null;
   	}
	
	public AdapterWeatherAlert(Context context, int textViewResourceId,
			ArrayList<ClassWeatherAlertInfo> objects) 
	{
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
		this.face =  ClassCommon.getFont(context.getApplicationContext());
		// Starts at 1 so the first bind treats any group with two or more alerts as scrollable
		// until an onScroll reports the real visible count.
		itemMaxCnt = 1;
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}
	
	/**
	 * Replaces one entry of the shared list in place; nothing here asks the list view to redraw.
	 */
	public void setItems(int iPos, ClassWeatherAlertInfo sItem) {
		this.items.set(iPos, sItem);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;

		// 널 일경우 레이아웃을 붙여주면서 객체를 생성한다.
		if (v == null) 
		{
			LayoutInflater vi = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.rss_module_weather_alert_list, null);
			ViewHolderWeatherAlert viewHolder = new ViewHolderWeatherAlert();

			/* 뷰객체를 붙여준다. */
			viewHolder.tvCityAffected = (TextView)v.findViewById(R.id.tv_city_affected);
			viewHolder.tvTotalAlerts = (TextView)v.findViewById(R.id.tv_total_alerts);
			viewHolder.list = (ListView)v.findViewById(R.id.list);
			viewHolder.iBtnUp = (ImageButton)v.findViewById(R.id.ibtn_up);
			viewHolder.iBtnDown = (ImageButton)v.findViewById(R.id.ibtn_down);
			
			viewHolder.tvCityAffected.setTypeface(face);
			// The base size is read from a string resource and parsed with Float.valueOf, which
			// throws NumberFormatException if that resource is not a number.
			viewHolder.tvCityAffected.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_weathe_basic)).floatValue()));
			viewHolder.tvTotalAlerts.setTextColor(context.getApplicationContext().getResources().getColor(R.color.white));
			viewHolder.tvTotalAlerts.setTypeface(face);
			viewHolder.tvTotalAlerts.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_weathe_basic)).floatValue()));
			// Both arrows start with the disabled look before any data is bound.
			viewHolder.iBtnUp.setBackgroundResource(R.drawable.scroll_indicator_up_disable);
			viewHolder.iBtnDown.setBackgroundResource(R.drawable.scroll_indicator_down_disable);
			
			/* view에 뷰홀더를 setTag를 이용해서 붙여준다. */
			v.setTag(viewHolder);
		}

		// A list entry may be null; that case is handled by the else branch below.
		final ClassWeatherAlertInfo sInfo = items.get(position);
		final ViewHolderWeatherAlert holder = (ViewHolderWeatherAlert) v.getTag();
		
		if (sInfo != null)
		{
			SpannableString ssAlerts = new SpannableString("Alert ??");
			int iWhiteColor = 0xFFFFFFFF;
			// The span runs from 0 to 8, which covers all eight characters of the literal.
			ssAlerts.setSpan(new ForegroundColorSpan(iWhiteColor), 0, 8, 0);

			SpannableString ssCityAffected = new SpannableString(sInfo.getStrCityAffected() + ":");
			int iLightGrayColor = context.getResources().getColor(R.color.light_gray);
			// The end is the city length plus one so the appended colon is coloured too; a
			// five-letter city gives a span of 0 to 6.
			ssCityAffected.setSpan(new ForegroundColorSpan(iLightGrayColor), 0, sInfo.getStrCityAffected().length() + 1, 0);
			
			// Cleared first because append would otherwise add to text left in a recycled row.
			holder.tvCityAffected.setText("");
			holder.tvCityAffected.append(ssAlerts);
			holder.tvCityAffected.append(ssCityAffected);
				
			holder.tvTotalAlerts.setText(String.valueOf(sInfo.getArr().size()));
			
			// Each bind builds a new inner adapter, so a recycled row never shows the previous
			// group's alerts.
			adapter = new AdapterWeatherAlertInfo(context, R.layout.rss_module_weather_alert_list_row, sInfo.getArr());
			holder.list.setAdapter(adapter);
			
			// scroll 적용
			setScrollArrowInit(holder, (sInfo.getArr() != null ? sInfo.getArr().size() : 0), itemMaxCnt);
			
	    	// setOnScrollListener keeps a single listener, so this replaces whatever a previous
	    	// bind of this view set.
	    	holder.list.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

		    	@Override
		    	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		    		// visibleItemCount includes partly shown rows, and it becomes the new shared
		    		// value used by later binds of every row.
		    		itemMaxCnt = visibleItemCount;
		    		setScrollArrowStatus(holder, firstVisibleItem, totalItemCount, itemMaxCnt);
		    	}
	    	});
			
			// scroll 적용
			holder.iBtnUp.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					// Reads this row's own list. Stops at the first alert.
					int iPos = holder.list.getFirstVisiblePosition();
					if(iPos != 0)
					{
						holder.list.setSelectionFromTop(iPos - 1, 0);
					}
				}
			});
			// scroll 적용
			holder.iBtnDown.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					// Pages down only while alerts remain below this row's visible window: with 5
					// alerts and 3 visible, the first position can reach 2 at most.
					int iPos = holder.list.getFirstVisiblePosition();
					if(iPos < holder.list.getCount()-holder.list.getChildCount())
					{
						holder.list.setSelectionFromTop(iPos + 1, 0);
					}
				}
			});
		}
		else
		{
			holder.tvCityAffected.setText(" ");
			holder.tvTotalAlerts.setText(" ");
			holder.list.setAdapter(null);
		}

		return v;
	}
	
	/*
	 * For scroll
	 */
	public static void setScrollArrowInit(ViewHolderWeatherAlert holder, int iItemCnt, int iMaxCnt)
	{
		//스크롤 할 컨텐츠가 존재 한다면 ... 
		if(iItemCnt > 0 && iItemCnt > iMaxCnt)
		{
			//처음 리스트에 컨텐츠가 올라왔을 때 Up은 비활성을 유지하며 아래 스크롤을 알리기 위하여 Down 을 활성화 함 
			//Up
			holder.iBtnUp.setVisibility(View.VISIBLE);
			// Up stays disabled because a freshly bound list starts at its top; only Down is
			// offered when there are more alerts than iMaxCnt. With 4 alerts and iMaxCnt 1, Down
			// is enabled.
			holder.iBtnUp.setEnabled(false);
			holder.iBtnUp.setBackgroundResource(R.drawable.scroll_indicator_up_disable);
			//Down
			holder.iBtnDown.setVisibility(View.VISIBLE);
			holder.iBtnDown.setEnabled(true);
			holder.iBtnDown.setBackgroundResource(R.drawable.scroll_indicator_down_activity);
		}
		else
		{
			// With zero alerts or no more than iMaxCnt, both arrows stay visible but are disabled.
			holder.iBtnUp.setVisibility(View.VISIBLE);
			holder.iBtnDown.setVisibility(View.VISIBLE);

			holder.iBtnUp.setEnabled(false);
			holder.iBtnDown.setEnabled(false);

			holder.iBtnUp.setBackgroundResource(R.drawable.scroll_indicator_up_disable);
			holder.iBtnDown.setBackgroundResource(R.drawable.scroll_indicator_down_disable);
		}
	}
	
	/**
	 * With 5 alerts and 3 visible, a first index of 0 enables only Down, 1 enables both, and 2
	 * reaches 5 - 3 and enables only Up. When the count does not exceed the visible count, both
	 * arrows are disabled but stay visible.
	 */
	public static void setScrollArrowStatus(ViewHolderWeatherAlert holder, int firstIdx, int iItemCnt, int iMaxCnt){
		
		// 스크롤 할 컨텐츠가 있고 ,, 
		if(iItemCnt > iMaxCnt)
		{
			holder.iBtnUp.setVisibility(View.VISIBLE);
			holder.iBtnDown.setVisibility(View.VISIBLE);

			// 최초 상태 
			if(firstIdx == 0)
			{
				//Up Arrow Disable
				holder.iBtnUp.setEnabled(false);
				holder.iBtnUp.setBackgroundResource(R.drawable.scroll_indicator_up_disable);

				// Down Arrow Enable 
				holder.iBtnDown.setEnabled(true);
				holder.iBtnDown.setBackgroundResource(R.drawable.scroll_indicator_down_activity);

			}
			else
			{
				// Up Arrow Enable
				holder.iBtnUp.setEnabled(true);
				holder.iBtnUp.setBackgroundResource(R.drawable.scroll_indicator_up_activity);


				// 최하 단 
				if(firstIdx >= iItemCnt-iMaxCnt){
					//Down Arrow Disable
					holder.iBtnDown.setEnabled(false);
					holder.iBtnDown.setBackgroundResource(R.drawable.scroll_indicator_down_disable);
				}
				else{
					//Down Arrow Enable
					holder.iBtnDown.setEnabled(true);
					holder.iBtnDown.setBackgroundResource(R.drawable.scroll_indicator_down_activity);
				}
			}
		}
		// 스크롤 할 컨텐츠가 없는 경우 ,, 위 아래 화살표를 비활성 이미지로 표시 
		else
		{
			holder.iBtnUp.setVisibility(View.VISIBLE);
			holder.iBtnDown.setVisibility(View.VISIBLE);

			holder.iBtnUp.setEnabled(false);
			holder.iBtnDown.setEnabled(false);

			holder.iBtnUp.setBackgroundResource(R.drawable.scroll_indicator_up_disable);
			holder.iBtnDown.setBackgroundResource(R.drawable.scroll_indicator_down_disable);

		}
	}
	

}
