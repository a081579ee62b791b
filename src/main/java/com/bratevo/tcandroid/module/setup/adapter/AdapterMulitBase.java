/*
 * Backs a list of base profiles, one row per ClassBaseInfo, and turns raw touches on a row's
 * background, house button and edit button into delayed messages. Each ACTION_DOWN posts a message
 * to handlerDownEvent and each ACTION_UP posts one to handlerUpEvent, both after DELAY_TIME. The
 * message carries the row's holder, the touched view id in what, the action in arg1 and the row
 * position in arg2. The down handler highlights the row and reports the press to the owning
 * MultiBaseActivity; the up handler clears the highlight and reports the release. The two handlers
 * coordinate only through the m_bItemPressed flag, which all rows share.
 */
package com.bratevo.tcandroid.module.setup.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.setup.MultiBaseActivity;
import com.bratevo.tcandroid.module.setup.data.ClassBaseInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class AdapterMulitBase extends BaseAdapter {
	private static final Logger log = new Logger("AdapterMulitBase",Logger.Levels.DEBUG);

	private Context context = null;
	private ArrayList<ClassBaseInfo> items = null;

	private MultiBaseActivity osActivity = null;
	private Typeface face = null;

	/**
	 * Set by the down handler and cleared by the up handler; there is one flag for the whole list,
	 * so a press on one row changes how a release on any row is handled.
	 */
	private boolean m_bItemPressed = false;	

	/**
	 * Milliseconds each touch message waits before it is handled; the up handler's re-post waits
	 * half of this, so 100 ms.
	 */
	private final int DELAY_TIME = 200;

	/**
	 * Last computed row height, one sixth of the parent's height; it stays -1 until a row is bound
	 * while the parent has a nonzero height.
	 */
	private int iRowHeight = -1;

	public AdapterMulitBase(Context context, int textViewResourceId,
			ArrayList<ClassBaseInfo> objects) {
		this.context = context;
		// The cast makes the constructor throw ClassCastException unless the context is a
		// MultiBaseActivity, which receives every osTouchItem report.
		osActivity = (MultiBaseActivity)context;
		items = objects;

		face = ClassCommon.getFont(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final ViewHolderMultiBaseInfo holder;
		if (v == null) {			
			LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			// inflater 객채 초기화
			v = inflater.inflate(R.layout.multibase_row, null); 

			// row의 각 항목을 객체로 만들고 tag 설정 (각 아이템 속도 개선)
			holder = new ViewHolderMultiBaseInfo(); 
			// rowInfo를 구성했던 레이아웃 요소가 각각 객체로 선언 
			holder.llBg = (LinearLayout)v.findViewById(R.id.ll_bg);
			holder.ivSeparator = (ImageView)v.findViewById(R.id.iv_separator); 
			holder.iBtnHouse = (ImageButton)v.findViewById(R.id.ibtn_house); 
			holder.iBtnEdit = (ImageButton)v.findViewById(R.id.ibtn_edit);
			holder.tvName = (TextView)v.findViewById(R.id.tv_text); 
			// Font, color and scaled size are set only when the row is first inflated; nothing
			// later changes them, so recycled rows keep them.
			holder.tvName.setTypeface(face);
			holder.tvName.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
			holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.valueOf(context.getApplicationContext().getString(R.string.common_list_1))));

			v.setTag(holder);
		} else {
			// 버퍼에 있는 뷰의 재활용을 위해 tag 사용
			holder = (ViewHolderMultiBaseInfo)v.getTag(); 
		}

		log.print("position : " + position);

        // For a non-null item, separator, house icon, text and all three listeners are reset on
        // every bind, so a recycled row shows nothing from its previous position.
        final ClassBaseInfo info = items.get(position);
		if (info != null) {

			// 한 화면에 6개의 행이 들어가도록 높이 설정
			if (parent.getHeight() > 0 ) {
				iRowHeight = parent.getHeight() / 6;
				LayoutParams params = holder.llBg.getLayoutParams();
				params.height = iRowHeight;
				holder.llBg.setLayoutParams(params);
			}

			// Only the first row shows its separator; the INVISIBLE branch hides one left on a
			// view recycled from position 0.
			if (position == 0) {
				holder.ivSeparator.setVisibility(View.VISIBLE);
			} else {
				holder.ivSeparator.setVisibility(View.INVISIBLE);
			}
			// 사용 중인 Base
			if (info.bUsedProfile ) {
				holder.iBtnHouse.setImageResource(R.drawable.houseselected);
			} else {
				holder.iBtnHouse.setImageResource(R.drawable.house);
			}
			
			holder.tvName.setText(info.strBaseName);
			
			// Each listener captures this bind's holder and position, so replacing them on every
			// bind keeps messages pointing at the row's current position.
			holder.iBtnHouse.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Message msg;

					switch(event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							msg = new Message();
							msg.obj = holder;
							msg.what = R.id.ibtn_house;
							msg.arg1 = event.getAction();
							msg.arg2 = position;
							// what holds the view id so that ACTION_CANCEL can remove just this
							// view's pending down message.
							handlerDownEvent.sendMessageDelayed(msg, DELAY_TIME);
							break;
						case MotionEvent.ACTION_CANCEL:
							handlerDownEvent.removeMessages(R.id.ibtn_house);
							// The highlight is dropped at once on cancel, since no up message will
							// come to clear it.
							holder.llBg.setBackgroundColor(Color.TRANSPARENT);

							break;
						case MotionEvent.ACTION_UP:
							handlerDownEvent.removeMessages(0);

							msg = new Message();
							msg.obj = holder;
							msg.what = R.id.ibtn_house;
							msg.arg1 = event.getAction();
							msg.arg2 = position;
							handlerUpEvent.sendMessageDelayed(msg, DELAY_TIME);

							break;
					}
					// Returning false leaves the button's own touch handling in place after this
					// listener runs.
					return false;
				}
			});

			holder.llBg.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Message msg;

					switch(event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							msg = new Message();
							msg.obj = holder;
							msg.what = R.id.ll_bg;
							msg.arg1 = event.getAction();
							msg.arg2 = position;
							handlerDownEvent.sendMessageDelayed(msg, DELAY_TIME);
							break;
						case MotionEvent.ACTION_CANCEL:
							handlerDownEvent.removeMessages(R.id.ll_bg);
							holder.llBg.setBackgroundColor(Color.TRANSPARENT);

							break;
						case MotionEvent.ACTION_UP:
							handlerDownEvent.removeMessages(0);

							msg = new Message();
							msg.obj = holder;
							msg.what = R.id.ll_bg;
							msg.arg1 = event.getAction();
							msg.arg2 = position;
							handlerUpEvent.sendMessageDelayed(msg, DELAY_TIME);

							break;
					}
					// Returning true makes the background consume the gesture, so it keeps
					// receiving the later UP and CANCEL events of the same touch.
					return true;
				}
			});

			holder.iBtnEdit.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Message msg;

					switch(event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							msg = new Message();
							msg.obj = holder;
							msg.what = R.id.ibtn_edit;
							msg.arg1 = event.getAction();
							msg.arg2 = position;
							handlerDownEvent.sendMessageDelayed(msg, DELAY_TIME);
							break;
						// The edit button never highlights the row, so its cancel only drops the
						// pending down message.
						case MotionEvent.ACTION_CANCEL:
							handlerDownEvent.removeMessages(R.id.ibtn_edit);
							break;
						case MotionEvent.ACTION_UP:
							handlerDownEvent.removeMessages(0);

							msg = new Message();
							msg.obj = holder;
							msg.what = R.id.ibtn_edit;
							msg.arg1 = event.getAction();
							msg.arg2 = position;

							handlerUpEvent.sendMessageDelayed(msg, DELAY_TIME);

							break;
					}
					return false;
				}
			});
		}

		return v;
	}	

	/**
	 * Both handlers are created with the adapter and run on the Looper of the thread that builds
	 * it; items.get uses the position captured at touch time, so the list must still hold that
	 * index when the message arrives.
	 */
	Handler handlerDownEvent = new Handler() {		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int iWhich = msg.what;
			int iAction = msg.arg1;
			int iIndex = msg.arg2;
			ClassBaseInfo info = items.get(iIndex);
			ViewHolderMultiBaseInfo holder = (ViewHolderMultiBaseInfo)msg.obj;

			// Only the house button and the background highlight the row; an edit press is
			// reported without a highlight.
			if (iWhich == R.id.ibtn_house || iWhich == R.id.ll_bg) {
				holder.llBg.setBackgroundResource(R.drawable.list_button_press);
			}

			m_bItemPressed = true;

			log.print("handlerDownEvent : " + iIndex);

			osActivity.osTouchItem(iWhich, iAction, info, iIndex);
		}		
	};

	Handler handlerUpEvent =new Handler() {		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			int iWhich = msg.what;
			int iAction = msg.arg1;
			int iIndex = msg.arg2;
			ClassBaseInfo info = items.get(iIndex);
			ViewHolderMultiBaseInfo holder = (ViewHolderMultiBaseInfo)msg.obj;

			// When the down message has not run yet, the release first shows the highlight, sets
			// the flag and re-posts a copy after DELAY_TIME/2. The second pass then finds the flag
			// set, clears the highlight and reports. Message.obtain copies msg because the Looper
			// recycles the delivered instance once handleMessage returns.
			if (!m_bItemPressed) {
				handlerDownEvent.removeMessages(0);
				if (iAction == MotionEvent.ACTION_UP) {
					m_bItemPressed = true;				
					if (iWhich == R.id.ibtn_house || iWhich == R.id.ll_bg) {
						holder.llBg.setBackgroundResource(R.drawable.list_button_press);
					}
					handlerUpEvent.sendMessageDelayed(Message.obtain(msg), DELAY_TIME/2);
					return;
				}
			}

			if (iWhich == R.id.ibtn_house || iWhich == R.id.ll_bg) {
				holder.llBg.setBackgroundColor(Color.TRANSPARENT);
			}

			// Reset so the next touch on any row starts from the unpressed state.
			m_bItemPressed = false;

			if (iAction == MotionEvent.ACTION_UP) {
				osActivity.osTouchItem(iWhich, iAction, info, iIndex);
			}
		}
	};

	/**
	 * item xml 폼에 있는 요소들을 객체로 생성
	 * 각 아이템 속도 개선
	 */
	class ViewHolderMultiBaseInfo {
		LinearLayout llBg = null;
		TextView tvName = null;
		ImageButton iBtnHouse = null;
		ImageView ivSeparator = null;
		ImageButton iBtnEdit = null;
	}	

}
