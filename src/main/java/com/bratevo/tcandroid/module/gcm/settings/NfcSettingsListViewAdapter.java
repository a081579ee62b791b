package com.bratevo.tcandroid.module.gcm.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratevo.tcandroid.R;

import java.util.ArrayList;

/** 
 * @brief NFC 설정 목록을 보여주는 리스트뷰를 생성하기 위한 어답터
 */
public class NfcSettingsListViewAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	/** 
	 * @brief NFC 설정 항목 리스트
	 */
	private ArrayList<NfcSettingsItem> mNfcSettingsItems = new ArrayList<NfcSettingsItem>();
	
	/** 
	 * @brief 새로 NFC 설정 리스트뷰 어답터를 생성한다.
	 * @param context 생성하려는 Activity 인스턴스의 context
	 */
	public NfcSettingsListViewAdapter(Context context){
		mContext = context;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}	
	
	@Override
	public int getCount() {
		return mNfcSettingsItems.size();
	}

	/** 
	 * @brief 리스트뷰에서 특정 위치에 대한 아이템 측면과 관련된 객체를 반환한다.
	 * @param position 객체를 반환하고자 하는 아이템이 위치한 곳을 가리킨다.
	 */
	@Override
	public Object getItem(int position) {
		return mNfcSettingsItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item ID, so an ID changes whenever items before it change.
		return position;
	}

	/** 
	 * @brief 리스트뷰에서 특정 위치에 대한 뷰를 반환한다.
	 * @param position 뷰를 반환하고자 하는 아이템이 위치한 곳을 가리킨다.
	 * @param convertView NFC 설정 항목을 나타낸다.
	 * @param parent 리스트뷰를 포함하고 있는 Activity 인스턴스가 현재 실행하고 있는 context를 반환한다.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NfcSettingsItem item = (NfcSettingsItem)getItem(position);
		
		ViewHolder holder;
		
		// A recycled row keeps its ViewHolder in its tag, so findViewById runs only once for each
		// inflated row.
		if (convertView == null) {
			// Passing the parent with attachToRoot false applies the row's layout params without
			// adding the row to the ListView, which adds it itself.
			convertView = mInflater.inflate(R.layout.item_nfc_settings, parent, false);
			holder = new ViewHolder();
			holder.titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		String title = item.getTitle();
		
		holder.titleTextView.setText(title);
		
		return convertView;
	}
	
	/** 
	 * @brief NFC 설정 항목들을 포함하고 있는 리스트 item을 추가한다.
	 * @param nfcSettingsItems NFC 설정 항목들을 포함하고 있는 리스트
	 */
	public void addEntryItems(ArrayList<NfcSettingsItem> nfcSettingsItems) {
		// Appends to the current items, so calling this twice duplicates them. The caller must
		// call notifyDataSetChanged afterwards.
		mNfcSettingsItems.addAll(nfcSettingsItems);
	}
	
    private static class ViewHolder {
    	public TextView titleTextView;
    }

}
