package com.bratevo.tcandroid.module.gcm.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;

/** 
 * @brief push 메세지 정보를 보여주는 대화 상자
 */
public class NotificationLogDialog extends Dialog {
	
	/** 
	 * @brief "delete" 버튼과 함께 사용되는 리스너
	 */
	private View.OnClickListener mDeleteButtonListener;
	/** 
	 * @brief "archive" 버튼과 함께 사용되는 리스너
	 */
	private View.OnClickListener mArchiveButtonListener;
	/** 
	 * @brief "cancel" 버튼과 함께 사용되는 리스너
	 */
	private View.OnClickListener mCancelButtonListener;
	
	/** 
	 * @brief push 관련 정보를 포함하는 객체
	 */
	private NotificationLogEntryItem mPushLogItem;
	/** 
	 * @brief 아이콘 이미지를 보여주기 위한 ImageView
	 */
	private ImageView mIconImageView;
	/** 
	 * @brief push 메세지 내용을 보여주기 위한 TextView
	 */
	private TextView mBodyTextView;
	/** 
	 * @brief push가 서버에서 전송된 날짜 및 시간을 보여주기 위한 TextView
	 */
	private TextView mBsDateTextView;
	
	private TextView mTitelTextView;
	
	/** 
	 * @brief "delete" 버튼
	 */
	private Button mDeleteButton;
	/** 
	 * @brief "archive" 버튼
	 */
	private Button mArchiveButton;
	/** 
	 * @brief "cancel" 버튼
	 */
	private Button mCancelButton;
	
	/** 
	 * @brief 새로운 push 메세지 로그 대화 상자를 생성한다.
	 * @param context 대화 상자를 생성하고 있는 Activity 인스턴스의 context
	 */
    public NotificationLogDialog(Context context) {
        super(context);
    }
    
    /** 
     * @brief 새로운 push 메세지 로그 대화 상자를 생성한다.
	 * @param context 대화 상자를 생성하고 있는 Activity 인스턴스의 context
     * @param pushLogItem 정보를 보여주고자 하는 push 메세지에 해당하는 객체
     * @param deleteButtonListener "delete" 버튼과 함께 사용되는 리스너
     * @param archiveButtonListener "archive" 버튼과 함께 사용되는 리스너
     * @param cancelButtonListener "cancel" 버튼과 함께 사용되는 리스너
     */
    public NotificationLogDialog(Context context, NotificationLogEntryItem pushLogItem,
    		View.OnClickListener deleteButtonListener, View.OnClickListener archiveButtonListener, View.OnClickListener cancelButtonListener) {
    	// The listeners are only stored here. They are attached in onCreate, once the buttons
    	// exist.
    	super(context);
    	
    	mPushLogItem = pushLogItem;
    	mDeleteButtonListener = deleteButtonListener;
        mArchiveButtonListener = archiveButtonListener;
        mCancelButtonListener = cancelButtonListener;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	
		// A fresh LayoutParams replaces the window attributes as a whole. Only the dim flag and a
		// 0.80 dim amount are set.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.80f;
		getWindow().setAttributes(lpWindow);
        
        // This must come before the findViewById calls, or they return null.
        setContentView(R.layout.dialog_push_log);
        
        mIconImageView = (ImageView) findViewById(R.id.iconImageView);
        mBodyTextView = (TextView) findViewById(R.id.bodyTextView);
        mBsDateTextView = (TextView) findViewById(R.id.bsDateTextView);
        mDeleteButton = (Button) findViewById(R.id.deleteButton);
        mArchiveButton = (Button) findViewById(R.id.archiveButton);
        mCancelButton = (Button) findViewById(R.id.cancelButton);
        
        // Only the five-argument constructor sets mPushLogItem, and every line below reads it.
        setTitle(mPushLogItem.getTypeStr());
        mIconImageView.setImageResource(mPushLogItem.getIconId());
        mBodyTextView.setText(mPushLogItem.getBodyStr());
        mBsDateTextView.setText(mPushLogItem.getDateStr());
        
        // A null archive listener hides the button with GONE, so it takes no space. Delete and
        // cancel are always shown.
        if (mArchiveButtonListener == null) {
        	mArchiveButton.setVisibility(View.GONE);
        } else {
        	mArchiveButton.setOnClickListener(mArchiveButtonListener);
        }
        
        mDeleteButton.setOnClickListener(mDeleteButtonListener);
        // None of the listeners closes the dialog by itself. Each one the caller passes must call
        // dismiss.
        mCancelButton.setOnClickListener(mCancelButtonListener);
    }

}
