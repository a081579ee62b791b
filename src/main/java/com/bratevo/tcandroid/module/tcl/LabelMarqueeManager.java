/*
 * Keeps a list of labels and runs a marquee on one label at a time: the first label in list order
 * whose text is wider than its space is started, and labels checked before it are deselected. When
 * refreshMessage is called with a label, a message handled 2 seconds later stops that label, moves
 * it to the end of the list and starts the next overflowing one. Repeated calls therefore rotate
 * the scrolling through the list. The private handler holds the manager weakly and passes each
 * message back to it.
 */
package com.bratevo.tcandroid.module.tcl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.bratevo.tcandroid.module.tcl.widget.TCL_Widget_Label;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LabelMarqueeManager {
	
	private final String TAG = LabelMarqueeManager.class.getSimpleName();
	
	/**
	 * Message code for the delayed rotation step; each removeMessages call uses it to cancel
	 * pending steps.
	 */
	private final int HANDLE_MESSAGE_START_MARQUEE = 0;
	/**
	 * Delay in milliseconds between refreshMessage and the rotation step.
	 */
	private final int MARQUEE_DELAY = 2000;
	
	private Handler mHandler;
	private Context mContext;
	
	private ArrayList<TCL_Widget_Label> mLabels = new ArrayList<>();
	
	/**
	 * Holds the manager through a WeakReference so a queued message does not keep it reachable; a
	 * message handled after the manager is collected is dropped.
	 */
	private static class MyHandler extends Handler {
        
        private final WeakReference<LabelMarqueeManager> mWeakReference;
                
        MyHandler(LabelMarqueeManager in) {
            mWeakReference = new WeakReference<LabelMarqueeManager>(in);
        }
        
        @Override
        public void handleMessage(Message msg) {
            LabelMarqueeManager labelMarqueeManager = mWeakReference.get();
			if (labelMarqueeManager != null) {
				labelMarqueeManager.handleMessage(msg);
			}
        }
    }
	
	
	/**
	 * Handler() binds to the calling thread's Looper, so construct this on a thread that has one;
	 * handleMessage then runs on that thread.
	 */
	LabelMarqueeManager(Context context) {
		mHandler = new MyHandler(this);
		mContext = context;
	}
	
	/**
	 * Cancels every pending step, for any label, before queuing one for this label, so only the
	 * latest call fires, 2 seconds after it.
	 */
	public void refreshMessage(TCL_Widget_Label label) {
		mHandler.removeMessages(HANDLE_MESSAGE_START_MARQUEE);
		
		Message msg = mHandler.obtainMessage(HANDLE_MESSAGE_START_MARQUEE, label);
		mHandler.sendMessageDelayed(msg, MARQUEE_DELAY);
	}
	
	/**
	 * Returns the live list, not a copy, so caller changes alter the rotation order.
	 */
	public ArrayList<TCL_Widget_Label> getLabels() {
		Log.i(TAG, "getLabels()");
		return mLabels;
	}

	public void addLabel(TCL_Widget_Label label) {
		Log.i(TAG, "addLabel() strId : " + label.data.strId);
		mLabels.add(label);
	}
	
	public void removeLabel(TCL_Widget_Label label) {
		Log.i(TAG, "removeLabel() strId : " + label.data.strId);
		mLabels.remove(label);
		// Cancels only pending steps whose message object is this label.
		mHandler.removeMessages(HANDLE_MESSAGE_START_MARQUEE, label);
	}
	
	public void clearLabel() {
		Log.i(TAG, "clearLabel()");
		mHandler.removeMessages(HANDLE_MESSAGE_START_MARQUEE);
		mLabels.clear();
	}
	
	public void finalizeLabel() {
		Log.i(TAG, "finalizeLabel()");
		
		mHandler.removeMessages(HANDLE_MESSAGE_START_MARQUEE);
		
		//stop label selected
		for (int i = 0; i < mLabels.size(); i++) {
			TCL_Widget_Label label = mLabels.get(i);
			label.setSelected(false);
        }
		
		clearLabel();
	}
	
	public void initMarquee() {
		Log.i(TAG, "initMarquee()");
				
		for (int i = 0; i < mLabels.size(); i++) {
            TCL_Widget_Label label = mLabels.get(i);
            if (label == null) {
            	Log.i(TAG, "initMarquee() label is null.");
            	continue;
            }
            
            // Each label reached is deselected first; labels after the one started are not visited
            // because of the break.
            stopMarquee(label);
            		
            if (isMarquee(label)) {
            	startMarquee(label);
            	break;
            } else {
            	Log.i(TAG, "initMarquee() " + "skip. strId : " + label.data.strId);
            }
        }
	}

	private void startMarquee(TCL_Widget_Label label) {
		Log.i(TAG, "startMarquee() strId : " + label.data.strId);
		
		label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// Scrolls the text once per selection instead of repeating.
		label.setMarqueeRepeatLimit(1);	
        label.setSingleLine(true);
        
        // TextView runs a marquee only while the view is selected or focused, so this starts the
        // scroll.
        label.setSelected(true);
	}
	
	private void stopMarquee(TCL_Widget_Label label) {
		Log.i(TAG, "stopMarquee() strId : " + label.data.strId);
		
		label.setSelected(false);
	}
		
	private boolean isMarquee(TCL_Widget_Label label) {
		Log.i(TAG, "isMarquee() strId : " + label.data.strId);
		
		boolean isMarquee = false;
		
		// Any exception while measuring leaves the result false.
		try {
			// A width of 0 or less, such as before layout, counts as not overflowing.
			if (label.width > 0) {
				TextPaint paint = label.getPaint();
				// Example: width 200, paddings 10 and 10, text measuring 190.6 gives need 210
				// after truncation, and 200 - 210 < 0 marks it for a marquee.
				int needWidth = (int) (label.getPaddingLeft() + label.getPaddingRight() + paint.measureText( label.data.text.strText ));;
				Log.i(TAG, "isMarquee() width : " + label.width + ", need : " + needWidth);
				
	            if (label.width - needWidth <0) {
	            	isMarquee = true;
	            }
			}
        } catch(Exception e) {
				e.printStackTrace();
        }
		
		Log.i(TAG, "isMarquee() isMarquee : " + isMarquee );
		return isMarquee;
	}
	
	private void handleMessage(Message msg) {
		Log.i( TAG, "handleMessage() what : " + msg.what );
		
		switch (msg.what) {
		case HANDLE_MESSAGE_START_MARQUEE:
			TCL_Widget_Label curLabel = (TCL_Widget_Label) msg.obj;
			
			Log.i(TAG, "handleMessage() curLabel.strId : " + curLabel.data.strId );
			
			stopMarquee(curLabel);
			// Moving the finished label to the end gives it the lowest priority: with [A, B, C]
			// all overflowing and A done, the list becomes [B, C, A] and B starts; if only A
			// overflows, A starts again.
			mLabels.remove(curLabel);
			mLabels.add(curLabel);
			
			for (int i = 0; i < mLabels.size(); i++) {
	            TCL_Widget_Label label = mLabels.get(i);
	            if (label == null) {
	            	Log.i(TAG, "handleMessage() " + "HANDEL_MESSAGE_START_MARQUEE label is null.");
	            	continue;
	            }
	            		
	            if (isMarquee(label)) {
	            	startMarquee(label);
	            	break;
	            } else {
	            	Log.i(TAG, "handleMessage() " + "HANDEL_MESSAGE_START_MARQUEE skip. strId : " + label.data.strId);
	            }
	        }	
			break;
		}
		
	}
	
}
