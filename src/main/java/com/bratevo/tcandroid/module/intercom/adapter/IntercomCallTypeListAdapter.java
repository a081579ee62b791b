/*
 * Binds call-type entries to list-view rows, each row showing a name and an icon. The constructor
 * sizes rows from the device height and keeps the caller's click listener. getView attaches that
 * listener when a row is first inflated, and on every bind it stores the row's position as the
 * root's tag. This lets the listener tell which row was tapped.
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
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.intercom.data.IntercomCallTypeListData;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class IntercomCallTypeListAdapter extends BaseAdapter{

	private final String TAG = this.getClass().getSimpleName();
	private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

	/**
	 * Indexed directly by the item's type, so the type must be 0, 1 or 2. Any other value throws
	 * ArrayIndexOutOfBoundsException in getView.
	 */
	private static final int[] arrCallTypeIconResId = {R.drawable.audiocall3, R.drawable.videocall1, R.drawable.monitor_call};

	private ArrayList<IntercomCallTypeListData> itemList = null;
	private Context context = null;
	private LayoutInflater lInflater = null;
	private View.OnClickListener onClickListener = null;

	public Typeface mFontNormal = null;

	private int mRowHeight = 0;
	private int mTextSize = 0;

	public TCApp mApp = null;
	public TCCore mCore = null;


	public IntercomCallTypeListAdapter(Context context, ArrayList<IntercomCallTypeListData> itemList, View.OnClickListener listener) {
		super();
		this.context = context;
		this.itemList = itemList;
		this.onClickListener = listener;
		this.mApp = TCApp.getInstance();
		this.mCore = mApp.getTCCore();

		lInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFontNormal = ClassCommon.getFont(context);

		// Rows here are 100/70 of the size of the other intercom lists. For example, a landscape
		// height of 1200 gives 1200*100/600 = 200 px, with text of (int)(200*0.27) = 54 px.
		if(TCApp.isOrientationLandscape()){
			mRowHeight = (int)(((double)TCApp.getDeviceHeight() * 100) / 600);
			mTextSize = (int)(mRowHeight * 0.27);
		}else{
			mRowHeight = (int)(((double)TCApp.getDeviceHeight() * 100) / 1024);
			mTextSize = (int)(mRowHeight * 0.27);
		}
	}

	@Override
	public int getCount() {
		return itemList.size();		
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){			
			// Inflating with a null parent leaves the row without layout params, so the first bind
			// creates AbsListView params for it below.
			convertView = lInflater.inflate(R.layout.intercom_module_call_type_item, null);

			viewHolder = new ViewHolder();
			viewHolder.root = (LinearLayout)convertView.findViewById(R.id.id_intercom_module_call_root);
			viewHolder.icon = (ImageView)convertView.findViewById(R.id.id_intercom_module_call_item_icon);
			viewHolder.text = (TextView)convertView.findViewById(R.id.id_intercom_module_call_item_name);
			// Attached only when the row is created; recycled rows keep this listener.
			viewHolder.root.setOnClickListener(onClickListener);
			convertView.setTag(viewHolder);		
		}else{							
			viewHolder = (ViewHolder)convertView.getTag();
		}

		AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
		if(params == null) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mRowHeight));
		}else {						
			params.height = mRowHeight;
		}

		IntercomCallTypeListData data = itemList.get(position);
		// Set on every bind, not only at inflation, so a recycled row reports its current position
		// to the click listener.
		viewHolder.root.setTag(position);
		viewHolder.text.setTypeface(mFontNormal);
		viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		viewHolder.text.setText(data.getStrTopLineText());
		viewHolder.icon.setBackgroundResource(arrCallTypeIconResId[data.getiType()]);
		return convertView;		
	}
	static private class ViewHolder {
		LinearLayout root;
		ImageView icon;
		TextView text;
	}
}
