/*
 * Each getView call builds a new row, fills a ViewHolder with its child views and its list
 * position, and stores it as the row's tag so that the one shared touch listener can find both the
 * views and the LightingInfo. Toggles and levels are written straight into the LightingInfo
 * objects of the list passed in, so the caller's list sees every change. mPickerItem is the state
 * shared between the dimmer-button click and the picker accessors.
 */
package com.bratevo.tcandroid.module.unified.lighting;

import android.content.Context;
import android.graphics.Typeface;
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
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;
import com.bratevo.tcandroid.module.unified.UnifiedFragmentCommon;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingInfo;

import java.util.ArrayList;

/**
 * Rows of the lights of the selected room (or of the scene being edited). Tapping a row turns
 * the light on or off; the dimmer button of a dimmer or RGB dimmer opens the colour picker for
 * that light through PickerOnClickListener. getTitle, isLightOn and getValue describe the light
 * whose picker is open, and setValue stores the picker's level back into it.
 *
 * Outside scene edit, an on/off change goes to DelayRequestHandler as MESSAGE_LIGHT_ON_OFF; in
 * scene edit the change is only stored in the item.
 */
public class LightingMainAdapter extends BaseAdapter {
	private static final String TAG = LightingMainAdapter.class.getSimpleName();

	/**
	 * Receives the light whose dimmer button was tapped. The adapter has already stored it as the
	 * picker item, so the receiver can read it back through getTitle, isLightOn and getValue.
	 */
	public interface PickerOnClickListener {
		void onColorButtonClick(LightingInfo lightingInfo);
	}

	private final Context mContext;
	private final UnifiedFragmentCommon mUnifiedFragment;
	private final DelayRequestHandler mDelayRequestHandler;
	private final PickerOnClickListener mPickerOnClickListener;
	/**
	 * Held by reference, not copied. setList swaps it without refreshing, so the caller has to
	 * call notifyDataSetChanged afterwards.
	 */
	private ArrayList<LightingInfo> mList;
	/**
	 * Null until the first dimmer-button tap, and never cleared in this class.
	 */
	private LightingInfo mPickerItem;

	public LightingMainAdapter(Context context, UnifiedFragmentCommon unifiedFragment, DelayRequestHandler delayRequestHandler,
			ArrayList<LightingInfo> list, PickerOnClickListener pickerOnClickListener) {
		mContext = context;
		mUnifiedFragment = unifiedFragment;
		mDelayRequestHandler = delayRequestHandler;
		mList = list;
		mPickerOnClickListener = pickerOnClickListener;
	}

	/**
	 * Row height for itemCount rows in parent, with the dimension listDividerHeight between rows.
	 */
	public static ViewGroup.LayoutParams getItemViewLayoutParam(Context context, int listDividerHeight, ViewGroup parent, int itemCount) {
		return HDACommonUtils.getItemViewLayoutParam2(context, listDividerHeight, parent, itemCount);
	}

	public void setList(ArrayList<LightingInfo> list) {
		mList = list;
	}

	public ArrayList<LightingInfo> getList() {
		return mList;
	}

	public String getTitle() {
		// Gives an empty string rather than null, both before any dimmer tap and for a light
		// without a name.
		return (mPickerItem == null || mPickerItem.mLightingItemName == null) ? "" : mPickerItem.mLightingItemName;
	}

	public boolean isLightOn() {
		return mPickerItem != null && mPickerItem.mIsLightOn;
	}

	public int getValue() {
		return (mPickerItem == null) ? 0 : mPickerItem.mDimmerLevel;
	}

	/**
	 * Level 0 leaves the light off; any other level turns it on at that level.
	 */
	public void setValue(int value) {
		if (mPickerItem != null) {
			mPickerItem.mDimmerLevel = value;
			mPickerItem.mIsLightOn = value > 0;
		}
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public LightingInfo getItem(int index) {
		// A missing list or an out-of-range index gives null, which getView and the touch listener
		// treat as a row with nothing to show or toggle.
		if (mList == null || index < 0 || index >= mList.size()) {
			return null;
		}
		return mList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is the hash of mUnifiedId. A null id or a bad index throws, and the catch falls
		// back to the index itself.
		try {
			return mList.get(index).mUnifiedId.hashCode();
		} catch (Exception e) {
			return index;
		}
	}

	class ViewHolder {
		private int mPosition;
		private TextView mTitle = null;
		private View mErrorImg = null;
		private ImageButton mFeedback = null;
		private ImageButton mDimmerBtn = null;
		private View mBg;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not reused: a fresh row is inflated on each call, so the holder and its
		// listeners always match this index.
		final View cv = inflater.inflate(R.layout.lighting_main_list_item, parent, false);
		final ViewHolder holder = new ViewHolder();
		holder.mBg = cv.findViewById(R.id.main_list_item_select_bg);
		Typeface font = ClassCommon.getFont(mContext);
		holder.mTitle = (TextView) cv.findViewById(R.id.lighting_item_title);
		holder.mTitle.setTypeface(font);
		holder.mErrorImg = cv.findViewById(R.id.connect_error_img);
		holder.mFeedback = (ImageButton) cv.findViewById(R.id.feedback_status_radio);
		holder.mFeedback.setClickable(false);
		holder.mDimmerBtn = (ImageButton) cv.findViewById(R.id.lighting_item_dimmer_btn);
		holder.mPosition = index;
		cv.setTag(holder);
		cv.setOnTouchListener(mListOnTouchListener);

		int color = TCApp.getCurrentMainMenuColor();
		// When getCurrentMainMenuColor returns -1 the drawable panel is used; any other value is
		// applied as a flat background colour.
		if (-1 == color) {
			cv.setBackgroundResource(R.drawable.graypanel85);
		} else {
			cv.setBackgroundColor(color);
		}

		final LightingInfo info = getItem(index);
		if (info != null) {
			if (info.mLightingItemName != null) {
				// Non-breaking spaces stop the TextView from wrapping the name at its spaces.
				holder.mTitle.setText(info.mLightingItemName.replace(" ", "\u00A0"));
			}
			// Either error hides the on/off radio and the dimmer button and shows the error image
			// in their place.
			boolean hasError = info.isLightingError() || info.hasConStatusConnectionError();
			holder.mErrorImg.setVisibility(hasError ? View.VISIBLE : View.INVISIBLE);
			holder.mFeedback.setVisibility(hasError ? View.GONE : View.VISIBLE);
			holder.mFeedback.setBackgroundResource(info.mIsLightOn ? R.drawable.radio1 : R.drawable.radio0);

			if (!hasError && (info.isDimmer() || info.isRGBDimmer())) {
				holder.mDimmerBtn.setVisibility(View.VISIBLE);
				holder.mDimmerBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// mPickerItem is set before the listener runs, so the picker it opens
						// reads this light through the accessors.
						hideItemLayout();
						mPickerItem = info;
						if (mPickerOnClickListener != null) {
							mPickerOnClickListener.onColorButtonClick(info);
						}
					}
				});
			} else {
				holder.mDimmerBtn.setVisibility(View.GONE);
			}
		}

		// The row height is computed for four rows filling parent.
		cv.setLayoutParams(getItemViewLayoutParam(mContext, R.dimen.unified_4row_list_divier_height, parent, 4));
		return cv;
	}

	private View.OnTouchListener mListOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideItemLayout();
			ViewHolder holder = (ViewHolder) v.getTag();
			int action = event.getAction();
			// The background shows pressed only while the finger is down or moving; up or cancel
			// clears it.
			holder.mBg.setPressed(MotionEvent.ACTION_DOWN == action || MotionEvent.ACTION_MOVE == action);

			if (MotionEvent.ACTION_UP == action) {
				LightingInfo info = getItem(holder.mPosition);
				if (info != null) {
					// A connection error blocks the toggle. The message falls back to the string
					// resource when getConError is empty or null.
					if (info.hasConStatusConnectionError()) {
						String des = info.getConError();
						if (TextUtils.isEmpty(des)) {
							des = mContext.getResources().getString(R.string.unalbe_to_connect_title_with_message_lighting);
						}
						mUnifiedFragment.showUnableToConnect(des, 5000);
					} else {
						// The item is flipped in place and only this row's radio is redrawn; the
						// list is not refreshed.
						info.mIsLightOn = !info.mIsLightOn;
						holder.mFeedback.setBackgroundResource(info.mIsLightOn ? R.drawable.radio1 : R.drawable.radio0);
						Log.d(TAG, "onTouch: toggle " + info.mLightingItemName + " -> " + info.mIsLightOn);
						if (!info.isSceneEdit() && mDelayRequestHandler != null) {
							// removeMessages matches the object by identity. Any on/off message
							// still queued for this same light is dropped before the new one is
							// sent, leaving at most one per light.
							mDelayRequestHandler.removeMessages(DelayRequestHandler.MESSAGE_LIGHT_ON_OFF, info);
							mDelayRequestHandler.sendMessage(mDelayRequestHandler.obtainMessage(DelayRequestHandler.MESSAGE_LIGHT_ON_OFF, info));
						}
					}
				}
			}
			// Returning true for every action, ACTION_DOWN included, keeps the rest of the
			// gesture, up included, coming to this listener.
			return true;
		}
	};

	private void hideItemLayout() {
		// Only FragmentLighting has an item layout to hide; any other fragment is left alone.
		if (mUnifiedFragment instanceof FragmentLighting) {
			((FragmentLighting) mUnifiedFragment).hideItemLayout();
		}
	}
}
