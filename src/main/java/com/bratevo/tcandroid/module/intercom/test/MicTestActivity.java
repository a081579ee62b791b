/*
 * Records from the microphone and lists an analysis row for each measurement the recorder reports.
 * onCreate builds the list over an empty array and makes sure the test directory exists. It then
 * gives the recorder a handler, starts the recorder's thread and recording, and shows the
 * recorder's file path as the title. Results arrive as messages whose what is 0 and whose obj is
 * an AudioAnalysisData. The handler forwards them to handleMessage, which appends the row and
 * scrolls to it unless the user is scrolling. A wake lock taken in onCreate is released in
 * onDestroy, after the recorder thread is stopped.
 */
package com.bratevo.tcandroid.module.intercom.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.module.intercom.encode.AudioRecorder;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MicTestActivity extends Activity {

    /**
     * Test directory under the app's external folder; it is created in onCreate.
     */
    private final String path = StorageHelper.getExternalTcDir() + "/test/";

    /**
     * Created during construction, so it uses the Looper of the thread building the activity,
     * which is the main thread; its messages can therefore update views.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * Holds the activity only weakly, so messages still queued do not keep a destroyed screen in
     * memory; a message that arrives after the activity is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MicTestActivity> mWeakReference;

        MyHandler(MicTestActivity micTestActivity) {
            mWeakReference = new WeakReference<>(micTestActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            MicTestActivity micTestActivity = mWeakReference.get();
            if (micTestActivity != null) {
                micTestActivity.handleMessage(msg);
            }
        }
    }

    private AnalysisAdapter mAnalysisAdapter;
    private ArrayList<AudioRecorder.AudioAnalysisData> mAudioAnalysisData;
    private AudioRecorder mAudioRecorder;
    private TextView mTextViewTitle;
    private Button mButtonBack;
    private ListView mListViewAnalysis;

    /**
     * Starts idle, so the first results auto-scroll before the user ever touches the list.
     */
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(mButtonBack)) {
                finish();
            }
        }
    };

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            mScrollState = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Empty
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mic_test);
        // Paired with the release in onDestroy using the same module number.
        TCApp.getInstance().getTCCore().mSystemSettings.sendToWakeLock(SystemSettings.ModuleNum.WAKELOCK_INTERCOM_CALLING);

        mTextViewTitle = findViewById(R.id.textView_title);
        mButtonBack = findViewById(R.id.button_back);
        mButtonBack.setOnClickListener(mOnClickListener);

        mListViewAnalysis = findViewById(R.id.listView_analysis);
        mAudioAnalysisData = new ArrayList<>();
        mAnalysisAdapter = new AnalysisAdapter(this, R.layout.listitem_analysis, mAudioAnalysisData);
        mListViewAnalysis.setAdapter(mAnalysisAdapter);
        mListViewAnalysis.setOnScrollListener(mOnScrollListener);

        new File(path).mkdirs();

        mAudioRecorder = new AudioRecorder(null);
        // The test handler is attached before the thread and recording start, so analysis produced
        // from the outset is routed to this screen.
        mAudioRecorder.setTestHandler(mHandler);
        mAudioRecorder.startThread();
        mAudioRecorder.start();

        mTextViewTitle.setText(mAudioRecorder.getFilePath());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the recorder thread started in onCreate; the wake lock is released only after
        // this.
        mAudioRecorder.stopThread();
        TCApp.getInstance().getTCCore().mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_INTERCOM_CALLING);
    }

    private void handleMessage(Message message) {
        // Only what 0 is handled; any other message is ignored.
        if (message.what == 0) {
            AudioRecorder.AudioAnalysisData data = (AudioRecorder.AudioAnalysisData)message.obj;
            mAudioAnalysisData.add(data);
            mAnalysisAdapter.notifyDataSetChanged();
            // Jumps to the newest row, for example index 4 after the fifth result, but only when
            // the list is idle, so a user dragging or flinging is not pulled back to the bottom.
            if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mListViewAnalysis.setSelection(mAudioAnalysisData.size() - 1);
            }
        }
    }

}
