/*
 * Plays a wave file through the audio renderer inside an AudioRTPUnPacking and lists an analysis
 * row for each measurement the renderer reports. onCreate builds the list over an empty array and
 * makes sure the test directory exists. It then gives the renderer a handler, starts playback of
 * speakertest.wav from that directory, and shows the renderer's file path in the title. Results
 * arrive as messages with what 0 carrying an AudioAnalysisData. The handler relays them to
 * handleMessage, which appends the row and scrolls to it when the list is idle. A wake lock taken
 * in onCreate is released in onDestroy, after the renderer is stopped.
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
import com.bratevo.tcandroid.module.intercom.rtp.client.AudioRTPUnPacking;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SpeakerTestActivity extends Activity {

    /**
     * Test directory under the app's external files folder. mkdirs in onCreate only creates the
     * folder; the wave file is expected to be there already.
     */
    private final String path = StorageHelper.getExternalFilesDir() + "/test/";
    private final String waveFile = "speakertest.wav";

    /**
     * Built during construction on the main thread, so the relayed messages run where views can be
     * updated.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * A weak reference keeps pending messages from holding a destroyed activity; once it is
     * collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SpeakerTestActivity> mWeakReference;

        MyHandler(SpeakerTestActivity speakerTestActivity) {
            mWeakReference = new WeakReference<>(speakerTestActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            SpeakerTestActivity speakerTestActivity = mWeakReference.get();
            if (speakerTestActivity != null) {
                speakerTestActivity.handleMessage(msg);
            }
        }
    }

    private AnalysisAdapter mAnalysisAdapter;
    private ArrayList<AudioRecorder.AudioAnalysisData> mAudioAnalysisData;
    private AudioRTPUnPacking mAudioRTPUnPacking;
    private TextView mTextView;
    private Button mButtonBack;
    private ListView mListViewAnalysis;

    /**
     * Initialised to idle so results auto-scroll until the user starts scrolling.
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

        setContentView(R.layout.activity_speaker_test);
        TCApp.getInstance().getTCCore().mSystemSettings.sendToWakeLock(SystemSettings.ModuleNum.WAKELOCK_INTERCOM_CALLING);

        mTextView = findViewById(R.id.textView_title);
        mButtonBack = findViewById(R.id.button_back);
        mButtonBack.setOnClickListener(mOnClickListener);

        mListViewAnalysis = findViewById(R.id.listView_analysis);
        mAudioAnalysisData = new ArrayList<>();
        mAnalysisAdapter = new AnalysisAdapter(this, R.layout.listitem_analysis, mAudioAnalysisData);
        mListViewAnalysis.setAdapter(mAnalysisAdapter);
        mListViewAnalysis.setOnScrollListener(mOnScrollListener);

        new File(path).mkdirs();

        mAudioRTPUnPacking = new AudioRTPUnPacking();
        // The renderer's test handler is set before playback begins, so measurements taken from
        // the first audio reach this list.
        mAudioRTPUnPacking.audioRenderer.setTestHandler(mHandler);
        mAudioRTPUnPacking.playWaveFile(path + waveFile);

        // The title joins a fixed label with the renderer's file path, for example "Speaker Test -
        // " followed by the path it reports.
        mTextView.setText("Speaker Test - " + mAudioRTPUnPacking.audioRenderer.getFilePath());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the renderer that playWaveFile started, and only then releases the wake lock taken
        // in onCreate.
        mAudioRTPUnPacking.stopAudioRenderer();
        TCApp.getInstance().getTCCore().mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_INTERCOM_CALLING);
    }

    private void handleMessage(Message message) {
        // Messages other than what 0 are ignored; obj must be an AudioAnalysisData, or the cast
        // throws.
        if (message.what == 0) {
            AudioRecorder.AudioAnalysisData data = (AudioRecorder.AudioAnalysisData)message.obj;
            mAudioAnalysisData.add(data);
            mAnalysisAdapter.notifyDataSetChanged();
            // Selects the last index, for example 9 after ten results, only when the list is idle,
            // leaving the user's position alone while they scroll.
            if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mListViewAnalysis.setSelection(mAudioAnalysisData.size() - 1);
            }
        }
    }

}
