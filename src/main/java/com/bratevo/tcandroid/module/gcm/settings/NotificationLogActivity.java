/*
 * Lists stored push log entries from PushDbAdapter, either the archive or the regular log
 * depending on the "ARCHIVE" intent extra, grouped under date section headers. onCreate opens the
 * database, fills the adapter and handles taps by showing a NotificationLogDialog with delete,
 * archive and cancel actions. The archive action is left out in archive mode. When the database
 * change succeeds, the row is removed from the adapter. The database stays open from onCreate
 * until onDestroy closes it.
 */
package com.bratevo.tcandroid.module.gcm.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.gcm.PushDbAdapter;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

/** 
 * @brief push 로그 메세지 정보를 보여주는 Activity
 */
public class NotificationLogActivity extends Activity {

	private static final Logger log = new Logger("GCM", Logger.Levels.DEBUG);
	
	private Context mContext;
	private NotificationLogListViewAdapter mNotificationLogListViewAdapter;
	private PushDbAdapter mDbAdapter;
	private boolean mFArchive;
	private NotificationLogDialog mNotificationLogDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;		
		
		setContentView(R.layout.activity_notification_log);
		
		// This flag sets the screen title, decides which rows getItems returns, and hides the
		// archive button in the dialog.
		mFArchive = getIntent().getBooleanExtra("ARCHIVE", false);
		
		String title;
		
		if (mFArchive) {
			title = "Archive List";
		} else {
			title = "Notification Log";
		}
		
		setTitle(title);
		
		ListView notificationLogListView = (ListView)findViewById(R.id.notificationLogListView);
		mNotificationLogListViewAdapter = new NotificationLogListViewAdapter(this);
		
		mDbAdapter = new PushDbAdapter(this);
		// Must be opened before loadPushLogDate queries it.
		mDbAdapter.open();
		
		loadPushLogDate();
		
		notificationLogListView.setAdapter(mNotificationLogListViewAdapter);
		
		notificationLogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
					
				final NotificationLogEntryItem notificationLogItem = (NotificationLogEntryItem) mNotificationLogListViewAdapter.getItem(position);
				
				log.d("[GCM][NotificationLogActivity]title = " + notificationLogItem.getTitleStr());
				
				mNotificationLogDialog = new NotificationLogDialog(mContext, notificationLogItem,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							log.d("[GCM][NotificationLogActivity]delete");
							
							// The row is removed only when the database reports success. The
							// captured position indexes the adapter list, which includes the
							// section header rows.
							if (mDbAdapter.deletePush(notificationLogItem.getId())) {
								mNotificationLogListViewAdapter.deleteEntryItemAt(position);
								mNotificationLogListViewAdapter.notifyDataSetChanged();
							}
							
							mNotificationLogDialog.dismiss();
						}
					}, 
					mFArchive ? null : new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							log.d("[GCM][NotificationLogActivity]archive");
							
							if (mDbAdapter.updateArchive(notificationLogItem.getId())) {
								mNotificationLogListViewAdapter.deleteEntryItemAt(position);
								mNotificationLogListViewAdapter.notifyDataSetChanged();
								// Called only after a successful archive update.
								mDbAdapter.checkTotalNum(true);
							}
							
							mNotificationLogDialog.dismiss();
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							log.d("[GCM][NotificationLogActivity]cancel");
							
							mNotificationLogDialog.dismiss();
						}
				});
				
				mNotificationLogDialog.show();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Closes the database that onCreate opened.
		mDbAdapter.close();
		
		super.onDestroy();
	}
	
	/**
	 * Builds the list in a fixed order: today's rows first with no header, then the headers
	 * "Yesterday", "This Week", "This Month" and "Other", each followed by its rows. Headers are
	 * added even when a group is empty. Example: with 2 rows today and 1 yesterday, positions 0-1
	 * are today's rows, 2 is "Yesterday", 3 is yesterday's row and 4 is "This Week".
	 */
	private void loadPushLogDate() {
		ArrayList<NotificationLogEntryItem> pushLogItems;
		
		pushLogItems = mDbAdapter.getItems(mFArchive, PushDbAdapter.PushLogItemListType.TODAY);
		mNotificationLogListViewAdapter.addEntryItems(pushLogItems);
		
		mNotificationLogListViewAdapter.addSectionItem("Yesterday");
		
		pushLogItems = mDbAdapter.getItems(mFArchive, PushDbAdapter.PushLogItemListType.YESERDAY);
		mNotificationLogListViewAdapter.addEntryItems(pushLogItems);
		
		mNotificationLogListViewAdapter.addSectionItem("This Week");
		
		pushLogItems = mDbAdapter.getItems(mFArchive, PushDbAdapter.PushLogItemListType.THIS_WEEK);
		mNotificationLogListViewAdapter.addEntryItems(pushLogItems);
		
		mNotificationLogListViewAdapter.addSectionItem("This Month");
		
		pushLogItems = mDbAdapter.getItems(mFArchive, PushDbAdapter.PushLogItemListType.THIS_MONTH);
		mNotificationLogListViewAdapter.addEntryItems(pushLogItems);
		
		mNotificationLogListViewAdapter.addSectionItem("Other");
		
		pushLogItems = mDbAdapter.getItems(mFArchive, PushDbAdapter.PushLogItemListType.OTHER);
		mNotificationLogListViewAdapter.addEntryItems(pushLogItems);
	}
	
}
