/*
 * Builds the list row views for a device's control panels and turns touches on its buttons into
 * delayed press and release events. In landscape each position shows one entry, and the first and
 * last entries are left as invisible spacers. In portrait each row pairs two entries, so position
 * p shows indices 2p-1 and 2p, and position 0 shows index 0 in both cells. A press runs through a
 * chain of handlers: btnDownEvent queues btnHandler after m_iDur, btnUpEvent queues hUpImage, and
 * hUpImage queues lastUpdateHandler, with each step reporting to pMain.onTouch_toc. Each entry's
 * bBtnDownTouch and m_bBtnProc flags, together with m_iLastButtonId, are the state these handlers
 * share.
 */
package com.bratevo.tcandroid.module.normal_device.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomButtonView;
import com.bratevo.tcandroid.custom.GifView;
import com.bratevo.tcandroid.data.ClassMSGViewInfo;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.normal_device.NormalDevice;
import com.bratevo.tcandroid.module.normal_device.data.ClassTheOtherContorlsInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;
import java.util.Timer;

/**
 * The handlers below are anonymous inner classes that keep a reference to this adapter, which is
 * the lint warning suppressed here.
 */
@SuppressLint("HandlerLeak")
public class AdapterTheOtherControls extends ArrayAdapter<ClassTheOtherContorlsInfo> {

	private Context context;
	/**
	 * Owning screen; it supplies mCore, the adapter count read by getStartX, exitTimer and the
	 * onTouch_toc callback.
	 */
	private NormalDevice pMain;
	private TCCore mCore;
	/**
	 * The same list is passed to the ArrayAdapter constructor, so setItem and getItem act on the
	 * list the base adapter counts.
	 */
	private ArrayList<ClassTheOtherContorlsInfo> items;
	/**
	 * Reference panel size in source coordinates, set by landscape getView and used as the divisor
	 * when button rects are scaled.
	 */
	int panelWidth;
	int panelHeight;

	private int eventId = -1;

	private static final Logger log = new Logger("AdapterTheOtherControls",
			Logger.Levels.DEBUG);

	private int selectedPos = -1;

	private int adpaterSize = -1;
	private boolean m_isFlick = false;

	private Typeface face = null;
	private Typeface iconFace = null;

	private float startX = -1.0f;
	private float endX = -1.0f;

	private float mCheckVal = -1.0f;

	private Timer npTimer = null;
	private Timer npTimerUp = null;

	private MotionEvent m_MotionEvent = null;

	private View m_View = null;

	public int m_iPostion;
	/**
	 * Delay in milliseconds: btnHandler runs this long after a down, and hUpImage waits twice this
	 * long (200 ms) between a synthetic down and its up.
	 */
	private final int m_iDur = 100;

	public AdapterTheOtherControls(Context context, int resource,
			ArrayList<ClassTheOtherContorlsInfo> objects, NormalDevice pMain) {
		super(context, resource, objects);
		this.context = context;
		items = objects;
		m_bOneItem = false;

		log.print("9999 [AdapterTheOtherControls] itemSize before= "
				+ items.size());
		// Appends one false reverse flag per button to every entry, so arrReverseButtonImage index
		// j matches btnData index j for onChangeButtonImage. Flags already in the list are kept,
		// and the list grows by btnData.size().
		if (items.size() != 0) {
			ClassTheOtherContorlsInfo t_TheOtherContolsInfo = objects.get(0);
			for (int i = 0; i < this.items.size(); i++) {
				int m_iBtnCount = this.items.get(i).btnData.size();
				for (int j = 0; j < m_iBtnCount; j++) {
					this.items.get(i).arrReverseButtonImage.add(false);
				}
			}
		}
		log.print("9999 [AdapterTheOtherControls] itemSize after= "
				+ items.size());
		face = ClassCommon.getBoldFont(context);
		iconFace = ClassCommon.getBoldFont(context);

		this.pMain = pMain;
		// Read once here, so pMain.mCore must already be set when the adapter is built.
		mCore = pMain.mCore;
		mCheckVal = 40.0f;
	}

	/**
	 * Returns the entry at group, or null when the index is out of range, because any exception
	 * from get is swallowed; portrait getView relies on this to fetch pairs without bounds checks.
	 */
	public ClassTheOtherContorlsInfo isEmpty(
			ArrayList<ClassTheOtherContorlsInfo> items, int group) {
		ClassTheOtherContorlsInfo temp = null;
		try {
			temp = items.get(group);
		} catch (Exception e) {
		}
		return temp;
	}

	/**
	 * Returns x unchanged and, as a side effect, stores the last valid index of pMain.adapter in
	 * adpaterSize.
	 */
	public float getStartX(float x) {
		this.adpaterSize = pMain.adapter.getCount() - 1;
		return x;
	}

	public float getEndX(float d) {
		return d;
	}

	/**
	 * The ternary already yields a non-negative difference, so abs does not change it; sumXY(3,
	 * 10) and sumXY(10, 3) both give 7.
	 */
	public float sumXY(float a, float b) {
		return (float) Math.abs(((a > b) ? a - b : b - a));
	}

	public void setsetSelectedPosition(int pos) {
		selectedPos = pos;
	}

	/**
	 * Returns its argument as given and does not read selectedPos.
	 */
	public int getsetSelectedPosition(int pos) {
		return pos;
	}

	@Override
	public ClassTheOtherContorlsInfo getItem(int position) {
		// Reads items directly, so an index out of range throws IndexOutOfBoundsException.
		return items.get(position);
	}

	public void setItem(int position, ClassTheOtherContorlsInfo cTOCIData) {
		items.set(position, cTOCIData);
	}

	/**
	 * A new holder is made on every getView call and never attached to the view.
	 */
	class ViewHolderTheOhterControlsInfo {
		RelativeLayout llBg = null;
		TextView tvTitle = null;
	}

	class ViewHolderTheOhterControlsInfoNext {
		RelativeLayout llBg = null;
		TextView tvTitle = null;

		RelativeLayout llBgNext = null;
		TextView tvTitleNext = null;

	}

	/**
	 * Inflates a fresh row view on every call. The landscape branch sizes one panel from the
	 * parent width, and the portrait branch sizes a pair of panels from the screen size. Any
	 * exception is caught and the view built so far is returned.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderTheOhterControlsInfo holder = null;

		ViewHolderTheOhterControlsInfoNext holderNext = null;

		View view = convertView;
		ClassTheOtherContorlsInfo item = null;

		log.e("size :" + items.size());

		try {
			if (TCApp.isOrientationLandscape()) {
				item = items.get(position);
				holder = new ViewHolderTheOhterControlsInfo();

				if (item != null) {
					LayoutInflater vi = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = vi.inflate(R.layout.theothercontrols_list_col, null);
				} else {
					// A null entry returns convertView as given, which may be null.
					return view;
				}
			} else {

				// Pairs entries per row: row 0 gives cur 0 and next 0, row 1 gives 1 and 2, and
				// row 2 gives 3 and 4. An index past the end yields null through isEmpty.
				ClassTheOtherContorlsInfo curItem = (position == 0) ? isEmpty(
						items, position) : isEmpty(items, 2 * position - 1);
				ClassTheOtherContorlsInfo nextItem = isEmpty(items,
						2 * position);

				holderNext = new ViewHolderTheOhterControlsInfoNext();
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.theothercontrols_list_col, null);

				int width = TCApp.getWidth();
				int btnBgHeight = TCApp.getHeight();
				// The screen width is divided by 1024 as a fraction before scaling. A width of
				// 2048 gives 2 * 787.29 = 1574, and 1280 gives 984. The height works the same way
				// with 600 and 238.32.
				int panelwidth = (int) (((double) TCApp.getWidth() / 1024)
						* 787.29);
				int panelheight = (int) (((double) TCApp.getHeight() / 600)
						* 238.32);

				LayoutParams parentParams = new LayoutParams(panelwidth,
						panelheight);

				// Centres the panel with half the unused width. For example, a 1200 px screen and
				// parent give a panel width of 922 and a margin of 139; row 0 then gets left 139
				// and right 69, and other rows get 69 on each side.
				int fullwidth = parent.getWidth();
				int leftrightMargin = (int) (fullwidth - panelwidth) / 2;

				if (position == 0) {
					parentParams.leftMargin = leftrightMargin;
					parentParams.rightMargin = leftrightMargin / 2;

				} else {
					parentParams.leftMargin = leftrightMargin / 2;
					parentParams.rightMargin = leftrightMargin / 2;
				}
				holderNext.llBg = (RelativeLayout) view
						.findViewById(R.id.ll_toc_itmes_bg);

				holderNext.llBg.setVisibility(View.VISIBLE);

				holderNext.llBgNext = (RelativeLayout) view
						.findViewById(R.id.ll_toc_itmes_bg02);
				holderNext.llBgNext.setVisibility(View.VISIBLE);

				// Portrait stores the full screen height here, while landscape stores half of it.
				m_iPanelHeight = btnBgHeight;

				if (curItem != null) {
					if (mCore.isCCC()) {
						holderNext.llBg.setBackgroundDrawable(null);
					}

					// Hides the first cell on row 0, where it repeats the leading spacer entry,
					// and when index 2p-1 is the last entry.
					if (items.size() != 0) {
						if (position == 0
								|| 2 * position - 1 == items.size() - 1) {
							holderNext.llBg.setVisibility(View.INVISIBLE);
						}
					}

					holderNext.llBg.setLayoutParams(parentParams);

					holderNext.tvTitle = (TextView) view
							.findViewById(R.id.nd_toc_title);

					holderNext.tvTitle
							.setTextSize(ClassCommon.getScaleTextSize(context,
									Float.valueOf(
											context.getString(R.string.normal_device_button_layout_title))
											.floatValue()));

					// With the first and last entries hidden, three entries leave one visible
					// panel; it is pushed down by a quarter of the parent height and flagged in
					// m_bOneItem.
					if (items.size() == 3) {
						LinearLayout.LayoutParams params = (LayoutParams) holderNext.llBg
								.getLayoutParams();
						params.topMargin = parent.getHeight() / 4;

						m_bOneItem = true;
					}
					cnt = 0;

					// These listeners return true, so every touch on a panel is consumed here and
					// goes no further.
					holderNext.llBg.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});

					holderNext.llBgNext.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});

					if (nextItem != null) {

						holderNext.llBgNext.setLayoutParams(parentParams);

						if (mCore.isCCC()) {
							holderNext.llBgNext.setBackgroundDrawable(null);
						}

						if (items.size() != 0) {
							// 2 * position is 0 only on row 0, so the second cell is cleared for
							// row 0 and when index 2p is the last entry.
							if (2 * position == 0
									|| 2 * position == items.size() - 1) {
								holderNext.llBgNext
										.setBackgroundDrawable(null);
							}

						}

						holderNext.llBgNext
								.setOnTouchListener(new OnTouchListener() {
									@Override
									public boolean onTouch(View v,
											MotionEvent event) {
										return true;
									}
								});

						// Spacer cells return before their title is set up.
						if (2 * position == 0
								|| 2 * position == items.size() - 1) {
							return view;
						}
						holderNext.tvTitleNext = (TextView) view
								.findViewById(R.id.nd_toc_title02);

						holderNext.tvTitleNext.setTextSize(ClassCommon
								.getScaleTextSize(
										context,
										Float.valueOf(
												context.getString(R.string.normal_device_button_layout_title))
												.floatValue()));

						cnt = 0;

					} else {

						holderNext.llBg.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return true;
							}
						});
						holderNext.llBgNext.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return true;
							}
						});
					}

				} else {
					// Past the end of the list: the first cell is hidden and the second loses its
					// background, leaving an empty row.
					holderNext.llBg.setVisibility(View.INVISIBLE);
					holderNext.llBgNext.setBackgroundDrawable(null);

					holderNext.llBgNext.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});

					holderNext.llBg.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
				}

				return view;
			}

			// Landscape panels take 430/994 of the parent width and keep a 444:360 aspect ratio. A
			// 994 px parent gives 430 by 348, since 430 * 360 / 444 = 348.6, truncated.
			int bgWidth = parent.getWidth() * 430 / 994;
			int bgHeight = bgWidth * 360 / 444;

			holder.llBg = (RelativeLayout) view
					.findViewById(R.id.ll_toc_itmes_bg);

			int width = TCApp.getWidth();
			int btnBgHeight = TCApp.getHeight() / 2;

			m_iPanelHeight = btnBgHeight;

			// Recomputes the same width and height, replacing the half-screen height assigned just
			// above.
			bgHeight = btnBgHeight;
			bgWidth = (int) (parent.getWidth() * 430) / 994;
			bgHeight = bgWidth * 360 / 444;

			LayoutParams parentParams = new LayoutParams(bgWidth, bgHeight);

			// Margin is 45/994 of the parent width, so a 994 px parent gives 45 on the left of
			// position 0 and 22 on the other sides.
			int leftrightMargin = (int) (parent.getWidth() * 45) / 994;

			if (position == 0) {
				parentParams.leftMargin = leftrightMargin;
				parentParams.rightMargin = leftrightMargin / 2;

			} else {
				parentParams.leftMargin = leftrightMargin / 2;
				parentParams.rightMargin = leftrightMargin / 2;
			}

			parentParams.gravity = Gravity.CENTER_HORIZONTAL;

			holder.llBg.setLayoutParams(parentParams);

			log.print("133 holder.llBg != null start");

			if (mCore.isCCC()) {
				holder.llBg.setBackgroundDrawable(null);
			}

			// The first and last entries act as invisible spacers.
			if (items.size() != 0) {
				if (position == 0 || position == items.size() - 1) {
					holder.llBg.setVisibility(View.INVISIBLE);
				}
			}

			// With three entries only position 1 is visible, so it is pushed a quarter of the
			// parent width to the right.
			if (items.size() == 3 && position == 1) {
				LayoutParams params = (LayoutParams) holder.llBg
						.getLayoutParams();
				params.leftMargin = parent.getWidth() / 4;
				holder.llBg.setLayoutParams(params);
			}

			// Spacer entries return before the title and buttons are set up.
			if (position == 0 || position == items.size() - 1) {
				return view;
			}

			holder.tvTitle = (TextView) view.findViewById(R.id.nd_toc_title);

			holder.tvTitle.setTextSize(ClassCommon.getScaleTextSize(context,
					Float.valueOf(this.context.getString(R.string.normal_device_button_layout_title)).floatValue()));

			cnt = 0;
			// The reference size comes from the entry's rect, or is fixed at 962 by 658 when isCCC
			// is true.
			if (!mCore.isCCC()) {
				panelWidth = (int) (item.rect.right - item.rect.left);
				panelHeight = (int) (item.rect.bottom - item.rect.top);
			} else {
				panelWidth = 962;
				panelHeight = 658;
			}
			// Scales each button rect from panel coordinates to row pixels. For example, a left of
			// 481 in a 962 wide panel drawn 430 wide gives a left margin of 481 * 430 / 962 = 215.
			for (int i = 0; i < item.btnData.size(); i++) {

				ITCData.CButtonData btnData = item.btnData.get(i);

				ITCData.tagRect rect = new ITCData.tagRect();

				if (i == -1) {
					holder.tvTitle.setTextColor(Color.WHITE);
					continue;
				}

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				params.width = (int) ((rect.right - rect.left)
						* bgWidth / panelWidth);
				params.height = (int) ((rect.bottom - rect.top)
						* bgHeight / panelHeight);
				params.leftMargin = (int) ((rect.left * bgWidth) / panelWidth);
				params.topMargin = (int) ((rect.top * bgHeight) / panelHeight);
			}

			holder.llBg.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					return true;
				}

			});

		} catch (Exception e) {
			// on failure the view built so far is returned
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Counter reset to 0 by getView.
	 */
	int cnt = 0;

	/**
	 * btnHandler cancels a press when a touch value and its check value differ by more than 1 dp
	 * on either axis.
	 */
	private float m_fDragTouchX = 0, m_fDragCheckTouchX = 0;
	private float m_fDragTouchY = 0, m_fDragCheckTouchY = 0;

	/**
	 * Runs m_iDur after btnDownEvent. If the press is still held and has not drifted, it sends a
	 * down to the button and reports it to pMain.
	 */
	Handler btnHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				ClassMSGViewInfo o = (ClassMSGViewInfo) msg.obj;
				log.print("553 [AdapterTheOtherContols] btnHandler chk pMain.onTouch_toc:"
						+ o.position + " Event:" + DBParser.EventName(o.event.getAction()));

				ClassTheOtherContorlsInfo toc = (ClassTheOtherContorlsInfo) o.info;

				// The press was already released or cancelled, so nothing is sent.
				if (!toc.bBtnDownTouch)
					return;

				float fDistance = Math.abs(m_fDragTouchX - m_fDragCheckTouchX);
				if (fDistance > ClassCommon.dpChangeToPx(1)) {
					log.print("553 [AdapterTheOtherContols] btnHandler chk x return");
					toc.bBtnDownTouch = false;
					return;
				}

				fDistance = Math.abs(m_fDragTouchY - m_fDragCheckTouchY);
				if (fDistance > ClassCommon.dpChangeToPx(1)) {
					log.print("553 [AdapterTheOtherContols] btnHandler chk y return");
					toc.bBtnDownTouch = false;
					return;
				}

				log.print("553 [AdapterTheOtherContols] btnHandler pMain.onTouch_toc:"
						+ o.position + " Event:" + DBParser.EventName(o.event.getAction()));

				// m_bBtnProc allows one down per press, because hUpImage checks the same flag
				// before sending its own.
				if (!toc.m_bBtnProc) {
					toc.m_bBtnProc = true;
					CustomButtonView btn = (CustomButtonView) o.view;
					// Reuses the original event with its action rewritten to ACTION_DOWN.
					o.event.setAction(MotionEvent.ACTION_DOWN);
					btn.onTouchEvent(btn, o.event);
					
					ClassTheOtherContorlsInfo toc_info = (ClassTheOtherContorlsInfo) o.info;
					m_iLastButtonId = btn.getButtonId();
					
					pMain.onTouch_toc(o.view, MotionEvent.ACTION_DOWN, o.position, "", true,
							btn.getButtonId());
				}
			}
		}
	};

	/**
	 * Id of the button last reported to pMain by any of the handlers.
	 */
	public int m_iLastButtonId = -1;

	/**
	 * Plays the GifView carried in msg.obj on the handler's thread.
	 */
	Handler gifHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GifView gif = (GifView) msg.obj;
			gif.play();
		}
	};

	public int m_iPanelHeight = 0;

	/**
	 * Handles a release. If no down was sent yet, as on a tap shorter than m_iDur, it sends one
	 * now, then queues lastUpdateHandler to send the up.
	 */
	Handler hUpImage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				int delayMillis = 0;

				ClassMSGViewInfo o = (ClassMSGViewInfo) msg.obj;
				ClassTheOtherContorlsInfo toc = (ClassTheOtherContorlsInfo) o.info;

				// A release with no held press is ignored.
				if (!toc.bBtnDownTouch) {
					toc.bBtnDownTouch = false;
					return;
				}

				log.print("725 [AdapterTheOtherContols:hUpImage] hUpImage pMain.onTouch_toc:"
						+ o.position + " Position:"  + msg.arg1);

				CustomButtonView btn = (CustomButtonView) o.view;

				if (!toc.m_bBtnProc) {
					toc.m_bBtnProc = true;

					MotionEvent me = MotionEvent.obtain(SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
							0, 0, 0);
					btn.onTouchEvent(btn, me);
					
					m_iLastButtonId = btn.getButtonId();
					pMain.onTouch_toc(o.view, MotionEvent.ACTION_DOWN, o.position, "", true,
							btn.getButtonId());

					// After a fresh synthetic down, the up is held back 200 ms; otherwise it
					// follows with no delay.
					delayMillis = m_iDur * 2;
				}

				// Carries no event, because lastUpdateHandler builds its own ACTION_UP.
				ClassMSGViewInfo vInfo = new ClassMSGViewInfo(btn, null,
						-1, o.position, toc);

				Message m = new Message();
				m.obj = vInfo;

				lastUpdateHandler.sendMessageDelayed(m, delayMillis);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reports ACTION_UP to pMain, sends a synthetic up to the button, then clears bBtnDownTouch so
	 * a still-queued btnHandler message returns early.
	 */
	Handler lastUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);

				ClassMSGViewInfo o = (ClassMSGViewInfo) msg.obj;
				ClassTheOtherContorlsInfo toc = (ClassTheOtherContorlsInfo) o.info;

				CustomButtonView btn = null;
				btn = (CustomButtonView) o.view;
				
				m_iLastButtonId = btn.getButtonId();
				
				pMain.onTouch_toc(o.view, MotionEvent.ACTION_UP, o.position, "", false,
						btn.getButtonId());

				MotionEvent me = MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0,
						0);
				btn.onTouchEvent(btn, me);

				toc.bBtnDownTouch = false;
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	};

	boolean m_bBtn1Down = false;
	boolean m_bBtn2Down = false;
	boolean m_bBtn3Down = false;
	boolean m_bBtn4Down = false;
	boolean m_bBtn5Down = false;
	boolean m_bBtn6Down = false;

	boolean m_bBtn1Proc = false;
	boolean m_bBtn2Proc = false;
	boolean m_bBtn3Proc = false;
	boolean m_bBtn4Proc = false;
	boolean m_bBtn5Proc = false;
	boolean m_bBtn6Proc = false;
	int m_nProcPos = -1;

	/**
	 * Set by portrait getView when the list holds exactly three entries.
	 */
	boolean m_bOneItem = false;

	/**
	 * Stops pMain's timer, clears the flick state and queues btnHandler after m_iDur; the delay
	 * gives btnHandler time to detect a drag before the down is sent.
	 */
	private void btnDownEvent(View v, MotionEvent event,
			ClassTheOtherContorlsInfo toc, int iPosition) {
		log.print("539 [AdapterTheOtherContols:btnDownEvent] Group Position:" + iPosition);
		releaseDownEvent(v);
		ClassMSGViewInfo info = new ClassMSGViewInfo(v, event, -1,
				iPosition, toc);
		Message m = Message.obtain(btnHandler, 0, info);
		btnHandler.sendMessageDelayed(m, m_iDur);
	}

	/**
	 * Posts the button up event to hUpImage.
	 * 
	 * @param v
	 * @param event
	 * @param toc
	 *            : ClassTheOtherControlsInfo
	 * @param iPosition
	 *            : int
	 * @param position
	 *            : int, passed as the message's arg1
	 * */
	private void btnUpEvent(View v, MotionEvent event,
			ClassTheOtherContorlsInfo toc, int iPosition, int position) {

		log.print("641 [AdapterTheOtherContols:btnUpEvent] Group:" + iPosition + " Position:" + position);
		
		ClassMSGViewInfo info = new ClassMSGViewInfo(v, event,
				R.drawable.additional_button_normal, iPosition, toc);
		// Unlike the down path, the up message is sent with no delay.
		Message m = Message.obtain(hUpImage, 0, info);
		m.arg1 = position;
		hUpImage.sendMessage(m);
	}

	public boolean getButtonPressed() {
		return pMain.m_bOtherControlsBtnPressed;
	}

	private void releaseDownEvent(View v) {
		pMain.exitTimer();
		m_isFlick = false;
	}

	/**
	 * Resets the core's button state to 0.
	 */
	void StopProcess() {
		mCore.SetButtonState(0);
	}

	/**
	 * Updates the reverse-image flag of the button with the given id.
	 * 
	 * @param nButtonID
	 * @param nButtonState
	 * @return true if a flag was changed
	 */
	public boolean onChangeButtonImage(int nButtonID, int nButtonState) {
		// A state of 0 clears the button's reverse flag and any other state sets it. The method
		// returns true at the first matching button whose flag changed; a matching button already
		// in the requested state does not stop the search. For example, id 7 with state 1 and a
		// false flag becomes true, and true is returned; a second identical call changes nothing
		// and returns false unless another entry holds id 7 with a false flag.
		boolean bExistID = false;

		log.print("201503241 onChangeButtonImage " + nButtonID
				+ ", " + nButtonState);

		// the first and last entries are skipped
		int itemSize = items.size();

		boolean bReverse = false;
		if (nButtonState == 0)
			bReverse = true;

		// Indices 1 to size-2 skip the spacer entries, so with fewer than three entries nothing is
		// checked and false is returned.
		for (int i = 1; i < itemSize - 1; i++) {
			int btnSize = items.get(i).btnData.size();
			for (int j = 0; j < btnSize; j++) {

				if (items.get(i).btnData.get(j).m_nButtonID == nButtonID) {
					new ITCData.CPicObj();
					ITCData.CPicObj objTemp = new ITCData.CPicObj();
					ITCData.CGraphicData graphicTemp = new ITCData.CGraphicData();
					ITCData.CGraphicData graphicTemp2 = new ITCData.CGraphicData();

					if (!items.get(i).arrReverseButtonImage
							.get(j) && !bReverse) {
						items.get(i).arrReverseButtonImage
						.set(j, true);
						bExistID = true;
					} else if ((items.get(i).arrReverseButtonImage
							.get(j)) && bReverse) {
						items.get(i).arrReverseButtonImage
						.set(j, false);
						bExistID = true;
					}

				}

				// Checked after each button, so the search stops as soon as one flag has changed.
				if (bExistID) {
					return true;
				}
			}
		}

		return false;
	}

}
