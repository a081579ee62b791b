/*
 * Binds a list of audio-broadcast targets to list-view rows, each row showing a name, a status
 * line and a check mark. The constructor works out row and text sizes once from the device height.
 * getView then inflates or reuses a row, applies that height, and fills it from the item at the
 * position. A client item gets its status text from getClientDescription, which looks the client
 * up by id in the intercom manager's table. A group item shows only its name, and each item's
 * isSelected flag picks the check image.
 */
package com.bratevo.tcandroid.module.intercom.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.intercom.data.IntercomAudioBroadcastData;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.signal.multicast.IntercomInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.util.List;

public class IntercomAudioBroadcastAdapter extends BaseAdapter  {

	private final String TAG = this.getClass().getSimpleName();
	private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

	private Context context = null;
	private LayoutInflater  inflater = null;
	/**
	 * Held by reference, not copied, so changes made by the caller show after the list view is
	 * refreshed.
	 */
	private List<IntercomAudioBroadcastData> mItems;

	public Typeface mFontNormal = null; 

	private int mRowHeight = 0;
	private int mTextSize = 0;
	private int mTextSizeTitle = 0;
	private int mTextSizeSub = 0;

	/**
	 * Kept as a field and reassigned on every getView call, so it always points at the holder of
	 * the row being bound at that moment.
	 */
	private ViewHolder viewHolder;


	public IntercomAudioBroadcastAdapter(Context context, List<IntercomAudioBroadcastData> items)  {	    	
		super();

		this.context =  context;
		this.mItems  =  items;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFontNormal = ClassCommon.getFont(this.context);

		// Row height is a fixed share of the device height, with 600 as the base in landscape and
		// 1024 in portrait. For example, a landscape height of 1200 gives 1200*70/600 = 140 px,
		// and a portrait height of 2048 also gives 140 px.
		if(TCApp.isOrientationLandscape()){
			mRowHeight = (int)(((float)TCApp.getDeviceHeight() * 70) / 600);
		}else{
			mRowHeight = (int)(((float)TCApp.getDeviceHeight() * 70) / 1024);
		}

		// With a 140 px row, the casts truncate the text sizes to 37, 56 and 42 px.
		mTextSize = (int)(mRowHeight * 0.27f);
		mTextSizeTitle = (int)(mRowHeight * 0.4f);
		mTextSizeSub = (int)(mRowHeight * 0.3f);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;		

		if (convertView == null) {

			// Inflating with the parent but without attaching lets the parent supply AbsListView
			// layout params, which the cast further down relies on.
			view = inflater.inflate(R.layout.intercom_module_audio_broadcast_item, parent, false);		

			viewHolder = new ViewHolder();

			viewHolder.root = (LinearLayout)view.findViewById(R.id.id_intercom_audio_item_root);

			viewHolder.tvTopLineText = (TextView)view.findViewById(R.id.tv_top_line_text);
			viewHolder.tvTopLineText.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
			viewHolder.tvTopLineText.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.parseFloat(context.getApplicationContext().getString(R.string.common_list_1))));
			viewHolder.tvTopLineText.setTypeface(mFontNormal);
			// This pixel size replaces the scaled size set two lines above, so the title follows
			// mRowHeight.
			viewHolder.tvTopLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeTitle);

			viewHolder.tvBottomLineText = (TextView)view.findViewById(R.id.tv_bottom_line_text);
			viewHolder.tvBottomLineText.setTextColor(context.getApplicationContext().getResources().getColor(R.color.yellow));
			viewHolder.tvBottomLineText.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.parseFloat(context.getApplicationContext().getString(R.string.common_list_1))));
			viewHolder.tvBottomLineText.setTypeface(mFontNormal);
			viewHolder.tvBottomLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

			viewHolder.llCheckBoxArea = (LinearLayout)view.findViewById(R.id.ll_check_box_area);
			viewHolder.llCheckBoxArea.setVisibility(View.VISIBLE);

			viewHolder.imgChk = (ImageView)view.findViewById(R.id.iv_checked);

			viewHolder.root.setTag(position);
			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder)view.getTag();
		}

		// Recycled rows keep their params object, so only its height is updated; a row with no
		// params gets new ones at full width.
		AbsListView.LayoutParams params = (AbsListView.LayoutParams)view.getLayoutParams();

		if (params == null) {
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mRowHeight));
		}else {
			params.height = mRowHeight;
		}

		IntercomAudioBroadcastData data = mItems.get(position);

		// A client entry takes precedence over a group entry. When both are null, neither text is
		// set, so a reused row keeps whatever it showed before.
		if(data.info != null){
			viewHolder.tvTopLineText.setText(data.info.name);
			viewHolder.tvBottomLineText.setText(getClientDescription(String.valueOf(data.info.id)));
		}else if(data.group != null){
			viewHolder.tvTopLineText.setText(data.group.name);
			viewHolder.tvBottomLineText.setText("");
		}

		if(data.isSelected){
			viewHolder.imgChk.setBackgroundResource(R.drawable.check2yes);
		}else{
			viewHolder.imgChk.setBackgroundResource(R.drawable.checkno);
		}

		return view;
	}

	/**
	 * strTarget is the client id as a string and is used as the key into the manager's intercom
	 * table. A missing client, or one in mode 0, reads "Disabled". Otherwise the status code picks
	 * the label: for example, mode 1 with status 2 gives "Busy", and any code other than 0 to 3
	 * falls back to "Disabled".
	 */
	private String getClientDescription(String strTarget) {
		String strDescription ="";
		int nIntercomStatus = -1;
		int nIntercomMode = -1;

		IntercomInfo mIntercomInfo = (IntercomInfo)IntercomManager.getInstance().getAllIntercomInfo().get(strTarget);				
		if(mIntercomInfo != null) {
			nIntercomStatus = mIntercomInfo.getIntercomStatus();
			nIntercomMode = mIntercomInfo.getIntercomMode();
		}else {
			return "Disabled";
		}

		// mode 0: intercom disabled
		if(nIntercomMode == 0) {
			strDescription =  "Disabled";
			return strDescription;
		}
		//OnLineStatus : "Available", "Busy", "Do Not Disturb", "Not Available", "Disabled"
		if( nIntercomStatus == 1) {
			strDescription =  "Available";
		}else if( nIntercomStatus == 2) {
			strDescription =  "Busy";
		}else if( nIntercomStatus == 0) {
			strDescription =  "Do Not Disturb";
		}else if( nIntercomStatus == 3) {
			strDescription = "Not Available";
		}else {
			strDescription =  "Disabled";
		}		
		return strDescription;
	}



	public static class ViewHolder {
		public LinearLayout root = null;
		public TextView tvTopLineText = null;
		public TextView tvBottomLineText = null;
		public LinearLayout llCheckBoxArea = null;
		public ImageView imgChk = null;
	}
}
