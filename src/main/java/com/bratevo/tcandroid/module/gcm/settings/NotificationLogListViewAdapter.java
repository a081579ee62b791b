package com.bratevo.tcandroid.module.gcm.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;

import java.util.ArrayList;

/** 
 * @brief push 로그 메세지의 리스트를 보여주는 리스트뷰를 생성하기 위한 어답터
 */
public class NotificationLogListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	
	/** 
	 * @brief 로그 메세지 리스트를 포함하는 배열
	 */
	private ArrayList<NotificationLogItem> mPushLogItems = new ArrayList<NotificationLogItem>();
	
	/** 
	 * @brief 새로 리스트뷰 어답터를 생성한다.
	 * @param context 생성하려는 Activity 인스턴스의 context
	 */
	public NotificationLogListViewAdapter(Context context){
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mPushLogItems.size();
	}

	@Override
	public NotificationLogItem getItem(int position) {
		return mPushLogItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item ID, and header rows count as positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationLogItem item = getItem(position);
		
		// convertView is ignored and a new row is inflated on every call. Because of this, a
		// recycled header view is never reused for an entry, or the other way round.
		if (item.isSection()) {
			NotificationLogSectionItem notificationLogSectionItem = (NotificationLogSectionItem) item;
			// Inflating with a null root drops the layout params set on the row's root view.
			convertView = mInflater.inflate(R.layout.item_push_log_section, null);
			// setOnClickListener makes the header view clickable even with null. The view then
			// consumes taps, so the ListView's item click never fires for headers.
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			convertView.setLongClickable(false);
			TextView sectionTitleTextView = (TextView)convertView.findViewById(R.id.sectionTitleTextView);
			sectionTitleTextView.setText(notificationLogSectionItem.getSectionTitle());	
		} else {
			NotificationLogEntryItem notificationLogEntryItem = (NotificationLogEntryItem) item;
			convertView = mInflater.inflate(R.layout.item_push_log_entry, null);
			ImageView iconImageView = (ImageView)convertView.findViewById(R.id.iconImageView);
			TextView titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
			TextView dateTextView = (TextView)convertView.findViewById(R.id.dateTextView);
			titleTextView.setText(notificationLogEntryItem.getTitleStr());	
			dateTextView.setText(notificationLogEntryItem.getDateStr());
			iconImageView.setImageResource(notificationLogEntryItem.getIconId());
		}
		
		return convertView;
	}
	
    /** 
     * @brief push 로그 메세지의 부제목을 삽입한다.
     * @param title 삽입하려는 부제목에 대한 문자열
     */
	public void addSectionItem(String title) {
		NotificationLogSectionItem sectionItem = new NotificationLogSectionItem(title);
		mPushLogItems.add(sectionItem);
	}
	
    /** 
     * @brief push 로그 메세지들을 포함하고 있는 리스트 item을 추가한다.
     * @param pushLogItems Push 로그 메세지들을 포함하고 있는 리스트
     */
	public void addEntryItems(ArrayList<NotificationLogEntryItem> pushLogItems) {
		mPushLogItems.addAll(pushLogItems);
	}
	
    /** 
     * @brief 해당 인덱스를 가지고 있는 push 메세지 아이템을 삭제한다.
     * @param index 삭제하려는 아이템의 번호
     */
	public void deleteEntryItemAt(int index) {
		// The index is the adapter position, headers included. Later items shift down by one, and
		// an index out of range throws IndexOutOfBoundsException. The caller must call
		// notifyDataSetChanged.
		mPushLogItems.remove(index);
	}
	
}
