/*
 * Backs a list of lighting scenes, inflating a fresh row per position that shows the scene name,
 * an error marker and an on/off radio indicator drawn from ScenesInfo state. One touch listener on
 * every row tracks the pressed row and passes touches on editable scenes to the listener given to
 * the constructor. When a touch is released, it either shows a connection or lighting error
 * through the owning fragment or toggles the scene. A toggle of status 0 or 1 pushes the new
 * status to FragmentLightingScenes and restarts a 10-second delayed message 1 on the optional
 * handler. Every toggle also posts message 3 with the scene to the delay handler.
 */
package com.bratevo.tcandroid.module.unified.lightingscenes;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.unified.UnifiedFragmentCommon;
import com.bratevo.tcandroid.module.unified.lighting.DelayRequestHandler;
import com.bratevo.tcandroid.module.unified.lighting.LightingMainAdapter;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.ScenesInfo;

import java.util.ArrayList;

public class ScenesMainAdapter extends BaseAdapter {
	private Context mContext;
	private final UnifiedFragmentCommon mUnifiedFragment;
	private final DelayRequestHandler mDelayRequestHandler;
	private final String TAG = ScenesMainAdapter.class.getSimpleName();
	private LayoutInflater mLayoutInflater = null;
	/**
	 * May be null; getCount then reports zero and getItem returns null.
	 */
	private ArrayList<ScenesInfo> mList;

	/**
	 * Optional; when null, toggling a scene schedules no delayed message 1.
	 */
	private Handler mHandler;

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public ScenesMainAdapter(Context context, UnifiedFragmentCommon unifiedFragment, DelayRequestHandler delayRequestHandler, ArrayList<ScenesInfo> list, View.OnTouchListener onTouchListener) {
		mContext = context;
		mUnifiedFragment = unifiedFragment;
		mDelayRequestHandler = delayRequestHandler;
		mList = list;
		mOnTouchListener = onTouchListener;
	}

	@Override
	public int getCount() {

		return mList != null ? mList.size() : 0;
	}

	@Override
	public ScenesInfo getItem(int index) {

		if (mList == null || index < 0 || index >= mList.size()) {
			return null;
		}
		return mList.get(index);
	}

	public void setList(ArrayList<ScenesInfo> list) {
		mList = list;
	}

	public ArrayList<ScenesInfo> getList() {
		return mList;
	}

	@Override
	public long getItemId(int index) {
		try {
			// The ID comes from the hash of the scene's unified ID; any failure, such as a null ID
			// or an index out of range, falls back to the position itself.
			return mList.get(index).mUnifiedId.hashCode();
		} catch (Exception e) {
			return index;
		}
	}

	/**
	 * Per-row view references plus the row position, stored as the row's tag so the touch listener
	 * can find its scene.
	 */
	class ViewHolder {
		private int mPosition;
		private TextView mTitle = null;
		private View mErrorImg = null;
		private ImageButton mFeedback = null;
		public View mBg;
	}

	/**
	 * Holds only the holder of the most recently built row; the touch listener reads each row's
	 * own holder from its tag instead.
	 */
	private ViewHolder mHolder;

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		mLayoutInflater = (LayoutInflater) mContext.getSystemService("layout_inflater");

		// A new row is inflated on every call and convertView is not used, so each row gets its
		// own holder.
		final View cv = (View) mLayoutInflater.inflate(R.layout.lighting_scenes_main_list_item, parent, false);
		mHolder = new ViewHolder();
		mHolder.mBg =  cv.findViewById(R.id.main_list_item_select_bg);
		Typeface font = ClassCommon.getFont(mContext);
		// name
		mHolder.mTitle = (TextView) cv.findViewById(R.id.lighting_item_title);
		mHolder.mTitle.setTypeface(font);

		// error
		mHolder.mErrorImg = (View) cv.findViewById(R.id.connect_error_img);

		mHolder.mFeedback = (ImageButton) cv.findViewById(R.id.feedback_status_radio);
		mHolder.mFeedback.setClickable(false);
		cv.setTag(mHolder);
		cv.setOnTouchListener(mListOnTouchListener);
		Log.d(TAG, "getView: position : "+index+", mPressedItemPosition : "+mPressedItemPosition);
		// Restores the pressed highlight on the row recorded by the touch listener; the default -1
		// matches no row.
		mHolder.mBg.setPressed(index == mPressedItemPosition);
		int color = TCApp.getCurrentMainMenuColor();
		// A color of -1 selects the gray panel drawable; any other value is painted as a flat
		// background color.
		if (-1 == color) {
			cv.setBackgroundResource(R.drawable.graypanel85);
		} else {
			cv.setBackgroundColor(color);
		}
		mHolder.mPosition = index;
		final ScenesInfo info = this.getItem(index);

		if (info != null) {
			if (mHolder.mTitle != null && info.mScenesName != null) {
				// Non-breaking spaces stop the TextView from line-breaking between words of the
				// scene name.
				String nonBreakSpace = info.mScenesName.replace(" ", "\u00A0");
				mHolder.mTitle.setText(nonBreakSpace);
			}
			// error
			if (mHolder.mErrorImg != null) {
				// Flags 1 and 3 or a connection error show the marker; the same test hides the
				// radio below, so the two never show together.
				if (info.getErrorFlag() == 1 || info.getErrorFlag() == 3 || info.hasConStatusConnectionError()) {
					mHolder.mErrorImg.setVisibility(View.VISIBLE);
				} else {
					mHolder.mErrorImg.setVisibility(View.GONE);
				}
			}
			// status
			if (mHolder.mFeedback != null) {
				if (info.getErrorFlag()==1 || info.getErrorFlag()==3  || info.hasConStatusConnectionError()) {
					mHolder.mFeedback.setVisibility(View.GONE);
				} else {
					// Status 1 shows radio1 and 0 shows radio0; any other value hides the radio.
					if (info.mFeedbackStatus == 1) {
						{
							mHolder.mFeedback.setVisibility(View.VISIBLE);
							mHolder.mFeedback.setBackgroundResource(R.drawable.radio1);
						}
					} else if (info.mFeedbackStatus == 0) {
						{
							mHolder.mFeedback.setVisibility(View.VISIBLE);
							mHolder.mFeedback.setBackgroundResource(R.drawable.radio0);
						}
					} else {
						mHolder.mFeedback.setVisibility(View.GONE);
					}
				}
			}
			if (mHolder.mFeedback != null && mHolder.mErrorImg != null) {
				// When neither the radio nor the marker is shown, the marker becomes INVISIBLE
				// rather than GONE, so it still takes up its space in the row.
				if (mHolder.mFeedback.getVisibility() == View.GONE && mHolder.mErrorImg.getVisibility() == View.GONE) {
					mHolder.mErrorImg.setVisibility(View.INVISIBLE);
				}
			}
			Log.d(TAG, "[devlog]  position : " + index + ", info.mFeedbackStatus : "+info.mFeedbackStatus );
		}

		// Row size comes from the LightingMainAdapter helper, given the divider dimension and a
		// count of 4.
		cv.setLayoutParams(LightingMainAdapter.getItemViewLayoutParam(mContext, R.dimen.unified_4row_list_divier_height, parent, 4));
		return cv;
	}

	private void updateFeedbackStatus(ScenesInfo info){
		// Only a FragmentLightingScenes owner receives the new status; other owners are skipped.
		if(mUnifiedFragment instanceof FragmentLightingScenes){
			((FragmentLightingScenes) mUnifiedFragment).updateSceneFeedbackStatus(info);
		}
	}

	private void requestScenesList() {
		// clear old request
		if (mHandler != null) {
			// Removing pending message 1 first means repeated toggles leave only one, which fires
			// 10 seconds after the last toggle.
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessageDelayed(1, 10000);
		}
	}

	/**
	 * Position of the row currently held down, or -1 when none; written by the touch listener and
	 * read by getView.
	 */
	private int mPressedItemPosition = -1;
	/**
	 * Outer listener from the constructor; it sees touches on editable scenes before any toggle is
	 * considered.
	 */
	private View.OnTouchListener mOnTouchListener;
	/**
	 * Shared by every row and always returns true, so each touch on a row is consumed here.
	 */
	private View.OnTouchListener mListOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.d("devlog", "[devlog]  mListOnTouchListener!!");
			hideItemLayout();
			ViewHolder holder = (ViewHolder) v.getTag();
			int action = event.getAction();
			// Only DOWN and MOVE keep the row pressed; any other action clears it and resets the
			// pressed position to -1.
			holder.mBg.setPressed((MotionEvent.ACTION_DOWN == action || MotionEvent.ACTION_MOVE==action));
			if (holder.mBg.isPressed()) {
				mPressedItemPosition = holder.mPosition;
			} else {
				mPressedItemPosition = -1;
			}

			final ScenesInfo info = getItem(holder.mPosition);
			if (info != null) {
				// Every touched scene, editable or not, becomes the scene that getEditTargetScene
				// returns.
				mEditTargetScene = info;
				// editable scenes whose touch was consumed by the outer listener are not toggled
				if (info.isEditable() && (info.isEditable() && mOnTouchListener.onTouch(v, event)))
					;
				else if (MotionEvent.ACTION_UP == event.getAction()) {
					ScenesInfo data = getItem(holder.mPosition);
					if (data != null) {
						// Connection errors are checked before lighting errors; an empty
						// connection message falls back to the default lighting text, shown with a
						// duration of 5000.
						if (data.hasConStatusConnectionError()) {
							String des = data.getConError();
							if (TextUtils.isEmpty(des)) {
								des = mContext.getResources().getString(R.string.unalbe_to_connect_title_with_message_lighting);
							}

							((UnifiedFragmentCommon) mUnifiedFragment).showUnableToConnect(des, 5000);
						} else if (data.isLightingError()) {
							showErrorMessage(data);
						} else {
							// toggle scenes

							final int oldFeedbackStatus = info.mFeedbackStatus;
							// Only statuses 0 and 1 flip; any other status leaves the radio alone
							// and sends no update or delayed message 1, but message 3 is still
							// posted.
							if (oldFeedbackStatus == 0) { // off -> on
								info.mFeedbackStatus = 1;
								holder.mFeedback.setBackgroundResource(R.drawable.radio1);
							} else if (oldFeedbackStatus == 1) { // on -> off
								info.mFeedbackStatus = 0;
								holder.mFeedback.setBackgroundResource(R.drawable.radio0);
							}
							if (oldFeedbackStatus == 0 || oldFeedbackStatus == 1) {
								updateFeedbackStatus(info);
								requestScenesList();
							}
							// Dropping any queued message 3 for this same scene before sending
							// keeps at most one pending for it.
							mDelayRequestHandler.removeMessages(3, data);
							mDelayRequestHandler.sendMessage(mDelayRequestHandler.obtainMessage(3, data));
						}
					}
				}
			}
			return true;
		}

	};

	private ScenesInfo mEditTargetScene;

	/**
	 * Any failure, including a cast error when the owner is not FragmentLightingScenes, is printed
	 * and otherwise ignored.
	 */
	private void hideItemLayout() {
		try {
			((FragmentLightingScenes) mUnifiedFragment).hideItemLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the last scene touched, or null before any row has been touched.
	 */
	public ScenesInfo getEditTargetScene() {
		return mEditTargetScene;
	}

	private void showErrorMessage(ScenesInfo data) {
		String mUnableToConnectTitle = data.getErrorTitle();
		// A null or blank title falls back to the default dialog title.
		if (mUnableToConnectTitle == null || mUnableToConnectTitle.trim().length() < 1)
		{
			mUnableToConnectTitle = mContext.getString(R.string.unalbe_to_connect_dialog_title);

		}

		// Flag 3 always uses the default title, overriding any title the scene carries.
		if (data.getErrorFlag() == 3) {
			mUnableToConnectTitle = mContext.getString(R.string.unalbe_to_connect_dialog_title);
		}
		String mUnableToConnectText = data.getErrorMessage();

		if (mUnableToConnectText == null || mUnableToConnectText.trim().length() < 1)
		{
			mUnableToConnectText = mContext.getString(R.string.unalbe_to_connect_title_with_message_lightingscene);
		}

		// Flag 3 likewise forces the default scene text over the scene's own message.
		if (data.getErrorFlag() == 3) {
			mUnableToConnectText = mContext.getString(R.string.unalbe_to_connect_title_with_message_lightingscene);
		}

		((UnifiedFragmentCommon) mUnifiedFragment).showUnableToConnect(mUnableToConnectTitle, mUnableToConnectText, 5000);

	}

}
