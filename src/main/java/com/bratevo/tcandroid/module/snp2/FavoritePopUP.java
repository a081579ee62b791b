/*
 * Shows a popup that is either a list of rows (favorites, start-now items or filter switches) or a
 * block of scrolling text with underlined names, filled by requests made through the main module's
 * communication objects. init, run after each inflate, calls showList, whose worker thread picks a
 * loader by nPageDetail; the loader fetches data off the UI thread and builds rows or strContents,
 * then posts a runnable that swaps in the rows, calls getData to bind the list or the text, and
 * sets the title. Row taps arrive through onTouchListItem and notice buttons through
 * m_NotiHandler; each runs its request on a new worker kept in pMain.thTCPCmd and is refused while
 * isThreadAlive returns true. The isConfigurationChanged flag ties rotation to this path: it makes
 * the loaders reuse arrInfo, strContents and strTitle instead of requesting again, and touch and
 * scroll input is ignored until a loader's runnable clears it.
 */
package com.bratevo.tcandroid.module.snp2;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomScrollView;
import com.bratevo.tcandroid.module.snp2.adpater.AdapterFavoriteList;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2SettingsInfo;
import com.bratevo.tcandroid.module.snp2.logic.ReturnArgumentsDefine;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_SIR;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_VTU;
import com.bratevo.tcandroid.module.snp2.logic.SiriusXMComm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the touch listener for the exit and option buttons, the scroll listener for the list
 * and the click listener for the up and down arrows. mType selects one of the list modes (0 to 2)
 * or text mode (SCROLL_TEXT).
 */
public class FavoritePopUP extends SNP2Base implements View.OnTouchListener,
		AbsListView.OnScrollListener, View.OnClickListener {

	public static final int LIST_ACTION_SCROLL_NONE = 0;
	public static final int LIST_ACTION_SCROLL_DOWN = 1;
	public static final int LIST_ACTION_SCROLL_UP = -1;
	
	public static final int ROW_COUNT_OF_DISPLAY = 6;
	
	public int firstVisibleItem;
	public int nDirect;
	public int nDirect2;
	
	public static final int GET_LIST_COUNT = 30; 					// 리스트 한 번에 요청 하는 개수
	
	/**
	 * Values for mType. The loaders and onTouchListItem compare mType with the literals 0, 1 and
	 * 2, which equal the first three constants. Only SCROLL_TEXT is compared by name, and it
	 * switches the popup from the list to the text view.
	 */
	public static final int IMG_ONE_TEXT = 0;
	public static final int IMG_MULTI_TEXT = 1;
	public static final int CHK_IMG_TEXT = 2;
	public static final int SCROLL_TEXT = 3;
	
	public FavoritePopUP(SNP2MainModule main, int type) {
		super(main);
		mType = type;
	}
	
	public int mType = 0;
	
	private ListView list = null;
	private AdapterFavoriteList adapter = null;
	/**
	 * Index of the top row (list mode) or top text line (text mode) that the arrow buttons work
	 * from. It stays -1 until the first scroll callback or scroll touch sets it.
	 */
	private int itemPos = -1;
	private int itemMaxCnt = -1; 						// 한 화면에 최대 보여주는 text 개수
	private TextView contents = null;
	/**
	 * Pixel height of one line, read in showData and used as the divisor that turns scrollY into a
	 * line index.
	 */
	private int textHeight = 0; 						// text line height
	private int itemTotalCnt = 0; 						// text line count
	/**
	 * Worker started by updateListItem; its runnable reads this field to check and set its own
	 * interrupt flag.
	 */
	private Thread thread = null;
	
	/**
	 * addHandler sets this back to true after each batch of rows has been merged into the list.
	 */
	public boolean bIsAddUI = true;
	/**
	 * First visible list position, updated by onScroll and shifted by insertItemToList. showData
	 * applies it again whenever the adapter is rebound, which keeps the scroll position across a
	 * rotation.
	 */
	private int mFirstViewItem = 0;
	/**
	 * Rows on screen. The list loaders build a fresh list off the UI thread and swap it in here
	 * from their UI runnable, and the play, delete and filter methods index into it by the tapped
	 * position.
	 */
	public ArrayList<ClassSNP2SettingsInfo> arrInfo = new ArrayList<ClassSNP2SettingsInfo>();
	/**
	 * Batch passed to updateListItem, kept until addHandler merges it on the UI thread.
	 */
	private ArrayList<ClassSNP2SettingsInfo> arrAddInfo = null;
	private CustomScrollView scroll = null;
	/**
	 * Row pressed most recently in favorites mode; after a long press, the notice menu actions
	 * apply to this row.
	 */
	private int seletecdPositon = 0;
	/**
	 * Body text for text mode. A loader may wrap names in the ??? and !!! markers, and
	 * setUnderLineText strips the markers from this field once it has built the spans.
	 */
	public String strContents = "";
	/**
	 * Marker pair around each range to underline; setUnderLineText uses their lengths to map
	 * positions into the stripped text.
	 */
	private String strStartKey = "???";
	private String strEndKey = "!!!";
	
	/**
	 * Total row count from the latest onScroll callback.
	 */
	private int m_nTotalItemCount = 0;
	
	/**
	 * Clears the current views and inflates the layout into the given group, then runs init so
	 * that list, contents and scroll refer to the views of the new layout.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.snp2_module_fav_popup, viewGroup);		
		init();
	}

	/**
	 * Returns a plain FrameLayout as the fragment root and inflates the real layout into it, so
	 * that onConfigurationChanged can later clear and refill that same root, obtained through
	 * getView, for the new orientation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		FrameLayout frameLayout = new FrameLayout(getActivity());
		// consume touches so they do not reach the views behind the popup
		frameLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		populateViewForOrientation(inflater, frameLayout);
		return frameLayout;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Set before the layout is rebuilt. init runs showList again, and each loader checks this
		// flag so it reuses the data it already has instead of sending a new request. Touch and
		// scroll callbacks are ignored until the loader's UI runnable clears the flag.
		isConfigurationChanged = true;
		
		super.onConfigurationChanged(newConfig);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		ViewGroup root = (ViewGroup)getView();
		populateViewForOrientation(inflater, (ViewGroup)root);
	}
	
	/**
	 * Reloads only when the main module has set bIsRefreshList, then clears that flag. Assigning
	 * the handlers makes the main module route notice clicks and keyboard events to this popup.
	 */
	@Override
	public void onResume() {
		super.onResume();	
		pMain.bIsChildResumed = true;
		if(pMain.bIsRefreshList) {
			showList();
			pMain.bIsRefreshList = false;
		}
		pMain.NotiHandler = m_NotiHandler;
		pMain.KeyboardHandler = m_KeyboardHandler;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		pMain.bIsChildResumed = false;
	}
	
	/**
	 * Runs after every inflate, including on rotation, so each view field points at the current
	 * layout and the handlers are installed again. itemMaxCnt comes from a string resource; if it
	 * is 0, the text-mode touch listener computes it from the view size on the first touch.
	 */
	@Override
	public void init() {
		super.init();
		list = (ListView) mRoot.findViewById(R.id.list);
		list.setDivider(null);
		contents = (TextView) mRoot.findViewById(R.id.tv_contents);
		scroll = (CustomScrollView) mRoot.findViewById(R.id.scroll);
		itemMaxCnt = Integer.valueOf(getString(R.string.overlay_max_cnt));
		setText();
		registerEvent();
		showList();
		pMain.NotiHandler = m_NotiHandler;
		pMain.KeyboardHandler = m_KeyboardHandler;

	}
	
	/**
	 * Styles the body text. The size is read as a float from a string resource and scaled by
	 * ClassCommon.getScaleTextSize.
	 */
	private void setText() {
		contents.setTypeface(mFontNormal);
		contents.setTextColor(getResources().getColor(R.color.light_gray));
		
		float size = Float.valueOf(getString(R.string.snp2_channel_info_text));
		contents.setTextSize(ClassCommon.getScaleTextSize(mApp, size));
	}
	
	/**
	 * Number of lines that fit: the scroll view's pixel height divided by the text size in pixels,
	 * truncated, so a height of 600 and a size of 30 give 20. The view must be laid out first,
	 * which is why the caller runs this lazily on touch.
	 */
	private int setTextMaxCnt() {
		return (int) ((float) (scroll.getHeight() / contents.getTextSize()));
	}

	/**
	 * The option button gets a listener only in favorites mode (mType 0) on page detail 700.
	 * Elsewhere it is hidden in landscape or shows a blank image in portrait, with no listener.
	 * Text mode removes the list and lets the scroll view drive the arrows; the list modes remove
	 * the scroll view and listen to the list's scrolling.
	 */
	public void registerEvent() {
		((ImageButton) mRoot.findViewById(R.id.ibtn_exit)).setOnTouchListener(this);
		
		ImageButton option = (ImageButton) mRoot.findViewById(R.id.ibtn_option);
		if(mType == 0 && nPageDetail == 700)
			option.setOnTouchListener(this);
		else {
			if(TCApp.isOrientationLandscape())
				option.setVisibility(View.INVISIBLE);
			else
				option.setImageResource(R.drawable.sysui_control_blank_normal_l_p);
		}
		
		((ImageButton) mRoot.findViewById(R.id.ibtn_up)).setOnClickListener(this);
		((ImageButton) mRoot.findViewById(R.id.ibtn_down)).setOnClickListener(this);

		if (mType == SCROLL_TEXT) {
			list.setVisibility(View.GONE);
			scroll.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (itemMaxCnt == 0) {
						itemMaxCnt = setTextMaxCnt();
					}
					
					if (event.getAction() == MotionEvent.ACTION_UP) {
						scroll.startScrollerTask();
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						itemPos = scroll.getScrollY() / textHeight;
						ClassCommon.setScrollArrowStatusImage(mRoot, itemPos,
								itemTotalCnt, itemMaxCnt);
					}
					return false;
				}
			});

			// Recomputes the top line once the view reports that scrolling has stopped, so the
			// arrows match where a fling came to rest.
			scroll.setOnScrollStoppedListener(new CustomScrollView.OnScrollStoppedListener() {
				@Override
				public void onScrollStopped() {
					itemPos = scroll.getScrollY() / textHeight;
					ClassCommon.setScrollArrowStatusImage(mRoot, itemPos,
							itemTotalCnt, itemMaxCnt);
				}
			});
		} else {
			scroll.setVisibility(View.GONE);
			list.setOnScrollListener(FavoritePopUP.this);
		}
	}
	
	/**
	 * Entry point that the loaders' UI runnables call once their data is ready.
	 */
	public void getData() {
		showData();
	}
	
	public void showData() {
		if(mType == SCROLL_TEXT) {
			setUnderLineText();
			textHeight = contents.getLineHeight();
			itemTotalCnt = contents.getLineCount();
			
			ClassCommon.setScrollArrowStatusImage(mRoot, 0,
					itemTotalCnt, itemMaxCnt);
		}
		else {
			// 화면 회전시 설정된 값이 변경됨.
			if(!isConfigurationChanged) {
				// A new adapter over arrInfo is built only on a normal load; after a rotation the
				// existing adapter is attached to the newly inflated ListView.
				adapter = new AdapterFavoriteList(getActivity(), 0, arrInfo, this, mType);
			}
			list.setAdapter(adapter);
			// Restores the saved first visible row, for example after a rotation or after rows
			// were prepended.
			list.setSelection(mFirstViewItem);
		}
	}
	
	public void setContentsText(String text) {
		strContents = text;
		showData();
	}
	
	/**
	 * Sets, styles and sizes the title view, then lets setText(TextView) color part of it. The
	 * local variable shadows the contents field, so the body view is left as it was.
	 */
	public void setTitleText(String text) {
		TextView contents = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
		contents.setText(text);
		contents.setTypeface(mFontBold);
		contents.setTextColor(getResources().getColor(R.color.white));
		
		float size = Float.valueOf(getString(R.string.snp2_favorites_title_text));
		contents.setTextSize(ClassCommon.getScaleTextSize(mApp, size));
		setText(contents);
	}
	
	/**
	 * Colors part of the title. If a bullet is present, everything after the first bullet gets the
	 * first color: in 'Favorites • User Sorted' the bullet is at index 10, so indices 11 to the
	 * end are colored. Otherwise, if there are two different dashes, the text between them is
	 * colored up to one character before the last dash: 'A - B - C' has dashes at 2 and 6, giving
	 * the span 3 to 5, ' B'. A single dash leaves the text plain.
	 */
	private void setText(TextView tv) {
		try {			
			String str = tv.getText().toString();
			if(str.contains("•")) {
				int index = str.indexOf("•") + 1;
				int len = str.length();
				SpannableStringBuilder sp = new SpannableStringBuilder(str);
				sp.setSpan(new ForegroundColorSpan(0xFFFFA500), index, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(sp);
			} else if(str.contains("-")) {
				int index1 = str.indexOf("-");
				int index2 = str.lastIndexOf("-");
				
				if(index1 == index2)
					return;
				
				int index = index1 + 1;
				int len = index2 - 1;
				
				SpannableStringBuilder sp = new SpannableStringBuilder(str);
				sp.setSpan(new ForegroundColorSpan(0xFFCCCCCC), index, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(sp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reinstalls the main module's handlers on every touch and ignores touches while a rotation
	 * rebuild is pending. It swaps between the pressed and normal images and passes the id and
	 * action to osTouch, which acts on ACTION_UP. Any exception is swallowed, and every path
	 * reports the touch as consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		pMain.NotiHandler = m_NotiHandler;
		pMain.KeyboardHandler = m_KeyboardHandler;
		
		try {
			if(isConfigurationChanged) {
				return true;
			} else {
				super.onTouch(v, event);
			}
			ImageButton btn = null;
			try {
				btn = (ImageButton) v;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			switch (btn.getId()) {
			case R.id.ibtn_exit:
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					btn.setImageResource(R.drawable.button_exit_press);
				}
				else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
					btn.setImageResource(R.drawable.button_exit_normal);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)	
					btn.setImageResource(R.drawable.button_exit_normal);
				break;
				
			case R.id.ibtn_option:
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					btn.setImageResource(R.drawable.sysui_button_options_press);
				} else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
					btn.setImageResource(R.drawable.sysui_button_options_normal);
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					btn.setImageResource(R.drawable.sysui_button_options_normal);
				}
				break;
			}
			
			osTouch(btn.getId(), event.getAction());
		} catch(Exception e) {
			
		}
		return true;
	}
	
	/**
	 * On release, exit beeps and quits. Option records page detail 400 or 500 as nBeforePage when
	 * the main module is on one of those pages, leaves nBeforePage as it was otherwise, and then
	 * opens browser page 701.
	 */
	@Override
	public void osTouch(int resourceId, int btAction) {
		super.osTouch(resourceId, btAction);
		log.print("onTouch()");
		
		switch (resourceId) {
		case R.id.ibtn_exit:
			if(btAction == MotionEvent.ACTION_UP) {
				pMain.playBeep();
				quit();
			}
			break;
			
		case R.id.ibtn_option:
			if(btAction == MotionEvent.ACTION_UP) {
				pMain.playBeep();
				switch (pMain.nPageDetail) {
				case 400:
					pMain.nBeforePage = 400;
					break;
				case 500:
					pMain.nBeforePage = 500;
					break;
				}
					
				pMain.ShowPopupBrowserPage(701);
			}
			break;
		}
	}
	
	/**
	 * Ignored during a rotation rebuild so the new list's callbacks cannot overwrite
	 * mFirstViewItem before showData restores it. Otherwise it saves the first visible position
	 * and the total count, stores the index from ClassCommon.getFirstWholeItem as itemPos for the
	 * arrows, and updates the arrow images.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(isConfigurationChanged)
			return;
		this.mFirstViewItem = firstVisibleItem;
		this.m_nTotalItemCount = totalItemCount;
		itemPos = ClassCommon.getFirstWholeItem(view, firstVisibleItem);
		
		ClassCommon.setScrollArrowStatusImage(mRoot, itemPos,
				totalItemCount, itemMaxCnt);
		osScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
	
	/**
	 * Empty hook called at the end of every onScroll; a subclass can override it.
	 */
	public void osScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		osScrollStateChanged(view, scrollState);
	}
	
	/**
	 * Empty hook called on every scroll state change; a subclass can override it.
	 */
	public void osScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Moves the list one row from itemPos and pins that row to the top. Down stops once itemPos
	 * reaches the row count minus itemMaxCnt, so a full screen stays in view: with 20 rows and
	 * itemMaxCnt 6 the top row goes no further than 14. Up stops at 0.
	 */
	@Override
	public void onClick(View v) {
		ListView list = (ListView) mRoot.findViewById(R.id.list);
		
		switch (v.getId()) {
		case R.id.ibtn_down:
			if(itemPos < list.getCount() - itemMaxCnt) {
				list.setSelectionFromTop(++itemPos, 0);
			}
			
			break;
			
		case R.id.ibtn_up:
			if(itemPos != 0) {
				--itemPos;
				list.setSelectionFromTop(itemPos, 0);				
			}
			
			break;
		}
	}
	
	/**
	 * Stores the position even when the list does not exist yet; in that case showData applies it
	 * later.
	 */
	public void setFirstViewItem(int pos) {
		this.mFirstViewItem = pos;
		
		if(list != null) {
			list.setSelection(mFirstViewItem);
		}
	}

	/**
	 * Stores the batch and passes it to the UI thread through addHandler: what 1 appends it and
	 * what 0 prepends it. The short-lived thread only posts the message and then sets its own
	 * interrupt flag.
	 */
	public void updateListItem(final ArrayList<ClassSNP2SettingsInfo> list, final boolean isNext) {
		arrAddInfo = list;
		thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(!thread.isInterrupted()) {
					addHandler.sendEmptyMessage((isNext) ? 1:0);
					thread.interrupt();
				}
			}
			
		});
		thread.start();
	}
	
	/**
	 * Built with the no-argument Handler constructor, so its messages run on the looper of the
	 * thread that created this object, and both adapter updates happen there.
	 */
	private Handler addHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				insertItemToList();
				break;
				
			case 1:
				addItemToList();
				break;
			}

			bIsAddUI = true;
		};
	};
	
	/**
	 * Inserts the batch from last to first at index 0, so it ends up at the top in its original
	 * order. It then shifts the first visible position by the batch size so the same rows stay on
	 * screen: first visible 3 plus a batch of 30 selects row 33.
	 */
	public void insertItemToList() {
		for (int i = arrAddInfo.size() - 1; i >= 0; i--) {
			adapter.insert(arrAddInfo.get(i), 0);
		}
		
		setFirstViewItem(mFirstViewItem + arrAddInfo.size());
	}
	
	/**
	 * Appends the batch in order at the end; the visible position does not change.
	 */
	public void addItemToList() {
		for (int i = 0; i < arrAddInfo.size(); i++) {
			adapter.add(arrAddInfo.get(i));
		}
	}
	
	/**
	 * Removes the row from arrInfo and asks the adapter to redraw; deleteFavorite posts this to
	 * the UI thread only after the delete succeeded.
	 */
	public void resetFavoritesItem(int Pos) {
		arrInfo.remove(Pos);
		adapter.notifyDataSetChanged();
	}
	

	
	/**
	 * Counts non-overlapping start markers in strContents, with each search resuming at the end of
	 * the previous match: '???Ab!!! ???Cd!!!' gives 2, and '????' counts once.
	 */
	private int getCountPattern() {
		Pattern pattern = Pattern.compile("\\?\\?\\?");
		Matcher matcher = pattern.matcher(strContents);
		
		int pos = 0;
		int cnt = 0;
		while(matcher.find(pos)) {
			++cnt;
			
			pos = matcher.end();
		}
		
		return cnt;
	}
	
	/**
	 * Built once from strContents. Later calls to setUnderLineText, such as after a rotation, show
	 * this cached text again, since the markers have already been stripped.
	 */
	SpannableStringBuilder sp = null;
	
	/**
	 * Records where each marked name will sit once all markers are removed, then strips the
	 * markers and underlines those ranges. For '???Ab!!!:\nxyz ???Cd!!!:\nq', the first pass finds
	 * the start key at 0 and the end key at 5, giving 0 to 2 ('Ab'). The remainder begins ':\nxyz
	 * ', so the second pass gives 6 to 8, and adding the first end of 2 yields 8 to 10 ('Cd') in
	 * the stripped text.
	 */
	private void setUnderLineText() {
		try {
			if(sp != null) {
				contents.setText(sp);
			}
			else if(strContents.length() > 0) {
				int nUnderLineCnt = 0;
				nUnderLineCnt = getCountPattern();
				
				log.print("setUnderLineText nUnderLineCnt = " + nUnderLineCnt);
				
				if(nUnderLineCnt > 0) {
					ArrayList<Integer> arrStart = new ArrayList<Integer>();
					ArrayList<Integer> arrEnd = new ArrayList<Integer>();
					String strOrg = strContents;
					int nKeyTagLen = strStartKey.length() + strEndKey.length();
					
					for (int i = 0; i < nUnderLineCnt; i++) {
						int nOrgStart = strOrg.indexOf(strStartKey);
						// Subtracting the start key's length maps the end key's position into text
						// where this one start key has been removed.
						int nOrgEnd = strOrg.indexOf(strEndKey) - strStartKey.length();
						// Cuts off the processed name and its end key so that the next search
						// finds the next pair.
						strOrg = strOrg.substring(nOrgEnd + nKeyTagLen);
						
						// Only the second pair adds the first pair's end as an offset;
						// setSiriusXMChannelInfo, the only loader here that adds markers, wraps at
						// most two names.
						if(i == 1) {
							nOrgStart = nOrgStart + arrEnd.get(0);
							nOrgEnd = nOrgEnd + arrEnd.get(0);
						}
						
						arrStart.add(nOrgStart);
						arrEnd.add(nOrgEnd);
					}
					
					strContents = strContents.replace(strStartKey, "");
					strContents = strContents.replace(strEndKey, "");
	
					sp = new SpannableStringBuilder(strContents);
					
					for (int i = 0; i < nUnderLineCnt; i++) {
						int start = arrStart.get(i);
						int end = arrEnd.get(i);
						sp.setSpan(new UnderlineSpan(), start, end, 0);
					}
				} else {
					sp = new SpannableStringBuilder(strContents);
				}
				contents.setText(sp);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills arrInfo from the local placeholder table and sets the title for list modes 0, 1 and 2;
	 * any other mType adds nothing. Mode 0 gives icons only to the first four rows, mode 1 gives
	 * every row the same art and a time, and mode 2 adds three labels. Always returns null.
	 */
	public Object setData() {
		// temp
		String[][] arrayListItem = {
				{ "Account Setup", "Setup Music Service Accounts", "3:00 pm" },
				{ "My Music Manager", "Manage Stored Tracks on the Network", "3:00 pm" },
				{ "Hide/Show Services", "Display Music Service on Main Menu", "3:00 pm" },
				{ "Audio Setup", "Set Audio Options", "3:00 pm" },
				{ "Video Setup", "set Video Options", "3:00 pm" },
				{ "Date and Type", "Set Date and Time for Sync Functions", "3:00 pm" },
				{ "Weather Location", "Set Location and Weather Station", "3:00 pm" },
				{ "Network Properties and Setup", "View and Set Network Properties", "3:00 pm" },
				{ "Screen Saver", "Set Screen Saver Options", "3:00 pm" },
				{ "About SNP-2", "View Information about SNP-2", "3:00 pm" } };

		if(mType == 0) {
			setTitleText("Favorites " + "\u2022" + " User Sorted");
			for (int i = 0; i < 10; i++) {
				ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
				switch (i) {
				case 0:
					info.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.snp2_service_mini_mymusic);
					break;
					
				case 1:
					info.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.snp2_service_mini_pandora);
					break;
					
				case 2:
					info.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.snp2_service_mini_napster);
					break;
					
				case 3:
					info.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.snp2_service_mini_siriusxm);
					break;
				}
				
				info.nNo = i;
				info.strValue = arrayListItem[i][0];
				info.strSubValue = arrayListItem[i][1];
				arrInfo.add(info);				
			}	
		} 
		else if(mType == 1) {
			setTitleText("Start Now");
			for (int i = 0; i < 10; i++) {
				ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
				info.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.album_art_sirius);
				info.nNo = i;
				info.strValue = arrayListItem[i][0];
				info.strSubValue = arrayListItem[i][1];
				info.strTime = arrayListItem[i][2];
				arrInfo.add(info);				
			}	
		} 
		else if(mType == 2) {
			setTitleText("Filter");
			for (int i = 0; i < 3; i++) {
				ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
				info.nNo = i;
				info.strValue = arrayListItem[i][0];
				arrInfo.add(info);				
			}	
		} 

		return null;
	}
	
	/**
	 * Shows the waiting indicator, then loads on a worker stored in pMain.thTCPCmd, the same field
	 * onTouchListItem and onNotiClicked reuse after checking isThreadAlive. The loader is chosen
	 * by nPageDetail, and an unlisted value loads nothing. On every path the finally block closes
	 * the notice and hides the indicator.
	 */
	private void showList() {
		// thread process
		ShowWaiting();
		pMain.thTCPCmd = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					switch (nPageDetail) {
					case 700:
						setListFavoTop(0);
						break;
						
					case 400:
						setListFavoTop(5);
						break;
						
					case 10:
						setStartNowListSiriusXM();
						break;
						
					case 500:
						setListFavoTop(4);
						break;
						
					case 402:
						setTextAbleScroll();
						break; 
						
					case 502:
						setSiriusXMChannelInfo();
						break;
						
					case 503:
						setFilterListSiriusXM();
						break;
						
					case 504:
						setTextSiriusXM();
						break;
					}
				} catch (Exception e) {
					log.print("showList() Error : " + e);
				} finally {
					pMain.closeNotif(1000);
					HideWaiting();
				}
			}
		});
		pMain.thTCPCmd.start();
	}
	
	/**
	 * Builds favorite rows from the list returned for listType, which showList passes as 0, 5 or 4
	 * according to the page detail. On an error it shows the notice and returns without posting
	 * anything, so the rows on screen stay as they were.
	 */
	private void setListFavoTop(final int listType) throws Exception {
		log.print("setListFavoTop()");
		
		try {
			// After a rotation the previous arrInfo and title are reused without a new request.
			// The UI runnable clears isConfigurationChanged only after the data has been rebound.
			// the rows are filled here and handed to the list on the UI thread: a second load may run
			// at once (onResume), and the shown list's rows must not change under it
			final ArrayList<ClassSNP2SettingsInfo> arrRows = isConfigurationChanged ? arrInfo : new ArrayList<ClassSNP2SettingsInfo>();
			if(!isConfigurationChanged) {
				SNP2_ITEM_LIST itemList = new SNP2_ITEM_LIST();
				pMain.m_msFavoriteComm.getFavoriteListInfo(itemList, true, listType);
				
				if (pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
					return;
				}
				
				BitmapFactory.Options option = new BitmapFactory.Options();
				// decode bitmap option
				option.inSampleSize = 2;
				
				for (int i = 0; i < itemList.rows.size(); i++) {
					SNP2_ITEM item = itemList.rows.get(i);
					
					ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
					info.strItemId = item.strItemId;
					info.strValue = item.strItemName;
					info.strData = item.strData;
					info.strShowEpisodeId = item.strShowEpisodeId;
					info.strShowEpisodeName = item.strShowEpisodeName;
					info.strShowOnDemandId = item.strShowOnDemandId;
					info.strShowOnDemandName = item.strShowOnDemandName;
					info.strShowName = item.strShowName;
					info.strStationId = item.strStationId;
					info.strTitleLocation = item.strTitleLocation;
					info.strStationName = item.strStationName;
					info.strStreamLogo = item.strStreamLogo;
					// save stream info
					info.strStreamMime = item.strStreamMime;
					info.strStreamQuality = item.strStreamQuality;
					info.strStreamStation = item.strStreamStation;
					info.strStreamURL = item.strStreamURL;
					info.nNowPlayingPlayMode = item.nNowPlayingPlayMode;
					// nNo holds the service type, and playFavorite later picks the play method
					// from it. Types other than 1 to 5 and 7 get no icon.
					info.nNo = item.btServiceType;
					
					switch (item.btServiceType) {
					case 1:
						info.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.snp2_service_mini_mymusic, option);
						break;
						
					case 2:
						info.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.snp2_service_mini_pandora, option);
						break;
						
					case 3:
						info.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.snp2_service_mini_napster, option);
						break;
						
					case 4:
						info.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.snp2_service_mini_siriusxm, option);
						break;
						
					case 5:
						info.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.snp2_service_mini_vtuner, option);
						break;
						
					case 7:
						info.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.snp2_service_mini_deezer, option);
						break;
					}			
					arrRows.add(info);				
				}
				// save title String
				strTitle = itemList.strTopTitle;
			}
			
			pMain.SetUiRunnable(new Runnable() {
				
				@Override
				public void run() {
					arrInfo = arrRows;
					getData();
					setTitleText(strTitle);
					isConfigurationChanged = false;
				}
			});
			
		} catch (Exception e) {
			log.print("setListFavoTop() Error : " + e);
			e.printStackTrace();
			throw e;
		} finally {
			log.print("setListFavoTop() - end");
		}
	}	
	
	/**
	 * Fetches the station description for text mode. With nBeforePage 10 the station comes from
	 * the current playback status; otherwise it comes from pMain.SelectedInfo. On an error the
	 * popup is closed before the notice is shown. The finally block runs hideWaitingProgress on
	 * every path, including the early return.
	 */
	private void setTextAbleScroll() throws Exception {
		log.print("setTextAbleScroll() nBeforePage = " + pMain.nBeforePage);
		
		try {
			if(!isConfigurationChanged) {
				showWatingProgress();
				
				SNP2_ITEM_LIST itemList = new SNP2_ITEM_LIST();
				if(pMain.nBeforePage == 10) {
					SNP2_STATUS_INFO_VTU vtu = (SNP2_STATUS_INFO_VTU) pMain.g_playInfo.statInfo.authDatas;
					itemList.strStationId = vtu.strStationId;
					itemList.strStationName = vtu.strStationName;
					itemList.strStreamStation = vtu.strStationName;
					itemList.strStreamURL = vtu.strStreamURL;
					// vTuner 스테이션 정보 요청
					pMain.m_msVTunerComm.playVTunerHold(itemList, null, 2, 0);
				} else {
					pMain.m_msVTunerComm.playVTunerHold(itemList, pMain.SelectedInfo, 2, 0);
				}
	
				if(pMain.m_Ret.bIsError) {
					pMain.closePopupView();
					pMain.ShowNotiTCPRevError();
					return;
				}
				
				strContents = itemList.strStationInfo;
				// set title text
				strStationName = itemList.strStationName;
			}
			
			pMain.SetUiRunnable(new Runnable() {
				
				@Override
				public void run() {
					getData();
					setTitleText(strStationName);
					isConfigurationChanged = false;
				}
			});
		} catch (Exception e) {
			log.print("setTextAbleScroll() Error : " + e);
			e.printStackTrace();
			throw e;
		} finally {
			hideWaitingProgress();
			log.print("setTextAbleScroll() - end");
		}
	}
	
	/**
	 * Starts the progress display through mCore with code 112; hideWaitingProgress kills 112 and
	 * sends 113. These are separate from ShowWaiting and HideWaiting, which showList also wraps
	 * around this loader.
	 */
	private void showWatingProgress() {
		log.print("~~~~~~~~~~ ShowWaiting() ~~~~~~~~~~~~~ ");
		mCore.kill2UI(112);
		mCore.send2UI(112, 1000);
	}
	
	public void hideWaitingProgress() {	
		log.print("~~~~~~~~~~ HideWaiting() ~~~~~~~~~~~~~ ");
		mCore.kill2UI(112);
		mCore.send2UI(113, 0);
	}
	
	/**
	 * A row is checked when its btDevideType is 1. setFilter later reads rows 0, 1 and 2 as the
	 * three flags, so the order returned here decides which switch each row controls.
	 */
	private void setFilterListSiriusXM() throws Exception {
		log.print("setFilterListSiriusXM()");
		
		try {
			final ArrayList<ClassSNP2SettingsInfo> arrRows = isConfigurationChanged ? arrInfo : new ArrayList<ClassSNP2SettingsInfo>();
			if(!isConfigurationChanged) {
				SNP2_ITEM_LIST itemList = new SNP2_ITEM_LIST();
				pMain.m_msSiriusXMComm.GetFilterList(itemList);
				
				if (pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
					return;
				}
				
				for (int i = 0; i < itemList.rows.size(); i++) {
					SNP2_ITEM item = itemList.rows.get(i);
					
					ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
					info.nNo = item.nNo;
					info.strItemId = item.strItemId;
					info.strValue = item.strItemName;
					info.isChecked = (item.btDevideType == 1);
					arrRows.add(info);				
				}
			}
			
			pMain.SetUiRunnable(new Runnable() {
				
				@Override
				public void run() {
					arrInfo = arrRows;
					getData();
					setTitleText("Filter");
					isConfigurationChanged = false;
				}
			});
		} catch (Exception e) {
			log.print("setFilterListSiriusXM() Error : " + e);
			e.printStackTrace();
			throw e;
		} finally {
			log.print("setFilterListSiriusXM() - end");
		}
	}
	
	/**
	 * Builds text-mode content for the channel from current playback (nBeforePage 10) or from the
	 * selected item. Channel and artist names are wrapped in the underline markers and followed by
	 * ':' and a line break. An empty name or an empty channel description is left out, while the
	 * artist description is always appended.
	 */
	private void setSiriusXMChannelInfo() throws Exception {
		log.print("setSiriusXMChannelInfo()");
		
		try {
			if(!isConfigurationChanged) {
				SiriusXMComm.ChannelInfo channelInfo = pMain.m_msSiriusXMComm.new ChannelInfo();
				if(pMain.nBeforePage == 10) {
					SNP2_STATUS_INFO_SIR siriusXM = (SNP2_STATUS_INFO_SIR) pMain.g_playInfo.statInfo.authDatas;
					pMain.m_msSiriusXMComm.GetChannelInfo(siriusXM.strChannelId, channelInfo);
				} else {
					pMain.m_msSiriusXMComm.GetChannelInfo(pMain.SelectedInfo.strItemId, channelInfo);
				}
				
				if (pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
					return;
				}
				
				StringBuffer sbfContext = new StringBuffer();
				
				if(channelInfo.strChannelName.length() > 0) {
					sbfContext.append(strStartKey);
					sbfContext.append(channelInfo.strChannelName);
					sbfContext.append(strEndKey);
					sbfContext.append(":\n");
				}
				
				if(channelInfo.strChannelDesc.length() > 0) {
					// A description of exactly two lines keeps only the second, so 'Rock\nClassic
					// hits' becomes 'Classic hits'; one line, or three or more, is kept whole.
					String[] arrStr = channelInfo.strChannelDesc.split("\n");
					if(arrStr.length == 2) {
						sbfContext.append(arrStr[1]);
					} else {
						sbfContext.append(channelInfo.strChannelDesc);
					}
					sbfContext.append("\n\n");
				}
				
				if(channelInfo.strArtistName.length() > 0) {
					sbfContext.append(strStartKey);
					sbfContext.append(channelInfo.strArtistName);
					sbfContext.append(strEndKey);
					sbfContext.append(":\n");
				}
				
				sbfContext.append(channelInfo.strArtistDesc);
				
				strContents = sbfContext.toString();
				// set title text
				strTitle = channelInfo.strChannelName;
			}
			pMain.SetUiRunnable(new Runnable() {
				
				@Override
				public void run() {
					getData();
					setTitleText(strTitle);
					isConfigurationChanged = false;
				}
			});
		} catch (Exception e) {
			log.print("setSiriusXMChannelInfo() Error : " + e);
			e.printStackTrace();
			throw e;
		} finally {
			log.print("setSiriusXMChannelInfo() - end");
		}
	}
	
	/**
	 * Formats the start, and the start plus the duration, as clock times in GMT, with the date
	 * only for the start. A duration of 5400000 ms puts the end 1:30 after the start, as in
	 * '12:00AM - 1:30AM'. Because the formatters use GMT, the text shows the stored value's UTC
	 * reading whatever the device zone is.
	 */
	private String getAiringText(SiriusXMComm.UpCommingInfo upCommingInfo) {
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		startCal.setTimeInMillis(upCommingInfo.lAiringStartTime);
		endCal.setTimeInMillis(upCommingInfo.lAiringStartTime + upCommingInfo.lAiringDuration);
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("M/d");
		SimpleDateFormat timeFormat = new SimpleDateFormat("h:mma");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		
		return "Airing: " + dateFormat.format(startCal.getTime()) + " " + 
		timeFormat.format(startCal.getTime()) + " - " +
		timeFormat.format(endCal.getTime()) + ":";
	}
	
	/**
	 * Formats the original airing as 'M/d/yyyy at h:mma' in GMT.
	 */
	private String getOriginallyAiredText(SiriusXMComm.ShowInfo showInfo) {
		Calendar aired = Calendar.getInstance();
		aired.setTimeInMillis(showInfo.lOriginallyAired);
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy");
		SimpleDateFormat timeFormat = new SimpleDateFormat("h:mma");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		
		return dateFormat.format(aired.getTime()) + " at " + 
		timeFormat.format(aired.getTime());		
	}
	
	/**
	 * Splits the milliseconds into days, hours and minutes and leaves out leading zero units:
	 * 5430000 ms is 5430 s, giving '1 Hours and 30 Minutes', and 90000000 ms is 90000 s, giving '1
	 * Days 1 Hours and 0 Minutes'. Seconds are dropped, so anything under a minute prints '0
	 * Minutes'.
	 */
	private String getRunningTimeText(long lRunningTime) {
		int sec = (int)lRunningTime/1000;
		int nDays = sec/(3600 * 24);
		int nHours = (sec - nDays*60*60*24)/3600;
		int nMinutes = (sec - nDays*60*60*24 - nHours*3600)/60;
		int nSeconds = sec %60;
		
		if(nDays > 0) {
			return String.format("%d Days %d Hours and %d Minutes", nDays, nHours, nMinutes);
		}
		else if(nHours > 0) {
			return String.format("%d Hours and %d Minutes", nHours, nMinutes);
		}
		else {
			return String.format("%d Minutes", nMinutes);
		}
	}
	
	/**
	 * Coming from nBeforePage 10 forces btType 1, which writes into the shared pMain.SelectedInfo.
	 * Type 1 fetches show info and lists the description, expiry, running time, original airing
	 * and channel. Type 2 fetches upcoming info and puts the airing line above the description.
	 * Any other btType posts no UI update.
	 */
	private void setTextSiriusXM() throws Exception {
		log.print("setTextSiriusXM()");
		try {
			if(pMain.nBeforePage == 10) {
				pMain.SelectedInfo.btType = 1;
			}
			
			switch (pMain.SelectedInfo.btType) {
			case 1: // song show info
				if(!isConfigurationChanged) {
					SiriusXMComm.ShowInfo showInfo = pMain.m_msSiriusXMComm.new ShowInfo();
						
					if(pMain.nBeforePage == 10) {
						SNP2_STATUS_INFO_SIR siriusXM = (SNP2_STATUS_INFO_SIR) pMain.g_playInfo.statInfo.authDatas;
						pMain.m_msSiriusXMComm.GetShowInfo(siriusXM.strShowId, siriusXM.strAccessControlKey, showInfo);
				    } else {
				    	pMain.m_msSiriusXMComm.GetShowInfo(pMain.SelectedInfo.strItemId, pMain.SelectedInfo.strEtc2, showInfo);
				    }
				    
					if (pMain.m_Ret.bIsError) {
						pMain.ShowNotiTCPRevError();
						return;
					}
					StringBuffer sbfContext = new StringBuffer();
					sbfContext.append(showInfo.strShowDesc);
					sbfContext.append("\n\n");
					sbfContext.append(String.format("Expires: %s\n", showInfo.strExpires));
					sbfContext.append(String.format("Running Time: %s\n", getRunningTimeText(showInfo.lRunningTime)));
					sbfContext.append(String.format("Originally Aired: %s\n", getOriginallyAiredText(showInfo)));
					sbfContext.append(String.format("Channel: %s", showInfo.strChannelName));
					
					strContents = sbfContext.toString();
					// set title text
					strTitle = showInfo.strShowName;
				}
				
				pMain.SetUiRunnable(new Runnable() {
					
					@Override
					public void run() {
						getData();
						setTitleText(strTitle);
						isConfigurationChanged = false;
					}
				});
				
				break;
				
			case 2: // upcomming show info
				if(!isConfigurationChanged) {
					SiriusXMComm.UpCommingInfo upCommingInfo = pMain.m_msSiriusXMComm.new UpCommingInfo();
					pMain.m_msSiriusXMComm.GetUpCommingInfo(pMain.SelectedInfo.strItemId, pMain.SelectedInfo.strEtc1, upCommingInfo);
					if (pMain.m_Ret.bIsError) {
						pMain.ShowNotiTCPRevError();
						return;
					}
					StringBuffer sbfContext = new StringBuffer();
					sbfContext.append(getAiringText(upCommingInfo));
					sbfContext.append("\n\n");
					sbfContext.append(upCommingInfo.strShowDesc);
					
					strContents = sbfContext.toString();
					// set title text
					strTitle = upCommingInfo.strShowName;
				}
				
				pMain.SetUiRunnable(new Runnable() {
					
					@Override
					public void run() {
						getData();
						setTitleText(strTitle);
						isConfigurationChanged = false;
					}
				});
			}
		} catch (Exception e) {
			log.print("setTextSiriusXM() Error : " + e);
			e.printStackTrace();
			throw e;
		} finally {
			log.print("setTextSiriusXM() - end");
		}
	}
	
	/**
	 * Requests the list for the channel now playing, from index 0 with a count of 1000 and list
	 * type 10. The icon depends on btStartNowAvailableType (0, 1 or 2; other values get none). The
	 * displayed time comes from lStartTimeWithTimeZone, while lStartTime is kept unchanged for
	 * startNow.
	 */
	private void setStartNowListSiriusXM() throws Exception {
		log.print("setStartNowListSiriusXM()");
		
		try {
			final ArrayList<ClassSNP2SettingsInfo> arrRows = isConfigurationChanged ? arrInfo : new ArrayList<ClassSNP2SettingsInfo>();
			if(!isConfigurationChanged) {
				SNP2_STATUS_INFO_SIR siriusXM = (SNP2_STATUS_INFO_SIR) pMain.g_playInfo.statInfo.authDatas;
				SNP2_ITEM_LIST itemList = new SNP2_ITEM_LIST();
				
				itemList.nStartIndex = 0;
				itemList.nListGetCount = 1000; // 전체
				itemList.btListType = 10;
				itemList.nSelectType = 0;
				itemList.strGetItemId = siriusXM.strChannelId;
				pMain.m_msSiriusXMComm.GetListInfo(itemList);
				
				if (pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
					return;
				}
				
				for (int i = 0; i < itemList.rows.size(); i++) {
					SNP2_ITEM item = itemList.rows.get(i);
					
					ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
					info.nNo = item.nNo;
					info.strItemId = item.strItemId;
					info.strValue = item.strItemName;
					info.strSubValue = item.strParentItemName;
					info.strTime = getStartTime(item.lStartTimeWithTimeZone);
					info.lStartTime = item.lStartTime;
					
					switch (item.btStartNowAvailableType) {
					case 0:
						info.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.siriusxm_icon_nowplayingshow);
						break;
					case 1:
						info.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.siriusxm_icon_fullshow);
						break;
					case 2:
						info.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.siriusxm_icon_showsection);
						break;
					}			
					arrRows.add(info);				
				}
			}
			
			pMain.SetUiRunnable(new Runnable() {
				
				@Override
				public void run() {
					arrInfo = arrRows;
					getData();
					setTitleText("Start Now");
					isConfigurationChanged = false;
				}
			});
			
		} catch (Exception e) {
			log.print("setStartNowListSiriusXM() Error : " + e);
			e.printStackTrace();
			throw e;
		} finally {
			log.print("setStartNowListSiriusXM() - end");
		}
	}
	
	/**
	 * Formats the time in GMT and lowercases the am/pm marker, giving text such as '3:05 pm'.
	 */
	private String getStartTime(long lStartTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(lStartTime);
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		
		return dateFormat.format(cal.getTime()).toLowerCase();
	}
	
	/**
	 * In favorites mode a press posts message 0 to m_Handler after 2000 ms with the row label, and
	 * any other action cancels it. If the message fires first, bIsBtnHold is set and the release
	 * is ignored, so a long press opens the option notice while a short tap acts. Only ACTION_UP
	 * acts, and only when isThreadAlive returns false; the action then runs on a new worker chosen
	 * by mType.
	 */
	public void onTouchListItem(final int listType, final int action, final int position)  {	
		try{
		
		if(action == MotionEvent.ACTION_DOWN && mType == 0) {
			bIsBtnHold = false;
			Message msg = new Message();
			msg.what = 0;
			msg.obj = arrInfo.get(position).strValue;
			m_Handler.sendMessageDelayed(msg, 2000);
			// 즐겨찾기 메뉴
			// position 저장
			seletecdPositon = position;
		} else {
			m_Handler.removeMessages(0);
		}	
		
		if(action != MotionEvent.ACTION_UP)
			return;
		
		if(bIsBtnHold)
			return;
		
		if(isThreadAlive()) {
			log.print("this.isThreadAlive() == true then return!!");
			return;
		}
		
		pMain.playBeep();
		ShowWaiting();
		pMain.thTCPCmd = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					switch (mType) {
					case 0:
						playFavorite(position);
						break;
						
					case 1:
						startNow(position);
						break;
						
					case 2:
						setFilter(position);
						break;
					}
						
				} catch (Exception e) {
					log.print("onTouchLIstItem() Error : " + e);
				} finally {
					HideWaiting();
				}
			}			
		});
		pMain.thTCPCmd.start();
		} catch(Exception e) {
		    e.printStackTrace();
		}
	}
	///////////////////// 리스트 아이템 클릭 Event //////////////////					
	private void playFavorite(int position) {
		playFavorite(position, (byte) 0);
	}
	
	/**
	 * Dispatches on the service type that setListFavoTop saved in nNo; nPlayType reaches only
	 * playRhapsody. An exception from a play method, such as a non-numeric id in playMyMusic, is
	 * shown as a notice carrying its message.
	 */
	private void playFavorite(int position, byte nPlayType) {
		try {
			int type = arrInfo.get(position).nNo;
			
			switch (type) {
			case 1:
				playMyMusic(position);
				break;
				
			case 2:
				playPandora(position);
				break;
				
			case 3:
				playRhapsody(position, nPlayType);
				break;
				
			case 4:
				playSiriusXM(position, false);
				break;
				
			case 5:
				playVTuner(position);
				break;
				
			case 7:
				playDeezer(position);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			pMain.ShowNotiPage(e.getMessage(), true);
		}
	}
	
	private void playRhapsody(int position) throws Exception {
		playRhapsody(position, (byte) 0);
	}
	
	/**
	 * An invalid playback session shows notice 308, whose first button makes menuFovariteOptions
	 * retry with keep-play type 1. Not logged in shows the inactive-service notice, and any other
	 * error shows the generic one. On success it opens now playing.
	 */
	private void playRhapsody(int position, byte btKeepPlayType) throws Exception {
		ClassSNP2SettingsInfo info = arrInfo.get(position);
		SNP2_ITEM_LIST itemList = new SNP2_ITEM_LIST();
		itemList.btkeepPlayType = btKeepPlayType;
		itemList.btListType = 1;
		itemList.strGetItemId = info.strData;
		itemList.strLeftTitle = info.strValue;
		pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
		pMain.m_msRhapsodyComm.PlayRadioTrack(itemList, pMain.g_trackInfo);
		
		if(pMain.m_Ret.bIsError) {
			if(Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_RHAPSODY_INTERNET_INVALID_PLAYBACK_SESSION_EXCEPTION, pMain.m_Ret.Code)) {
				pMain.ShowRhapsodyNotiPage(308);
			} else if(Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_NOT_LOGGEDIN, pMain.m_Ret.Code)) {
				ShowNotiNotLogined("Rhapsody");
			} else {
				pMain.ShowNotiTCPRevError();
			}
		} else {
			pMain.ShowNowPlayingPage(true);			
		}
	}

	/**
	 * Plays the row's strData. Errors map as in playRhapsody, without the session case.
	 */
	private void playPandora(int position) throws Exception {
		ClassSNP2SettingsInfo info = arrInfo.get(position);
		pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
		pMain.m_msPandoraComm.PlayTrack(info.strData, pMain.g_trackInfo);
		
		if(pMain.m_Ret.bIsError) {
			if(Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_NOT_LOGGEDIN, pMain.m_Ret.Code)) {
				ShowNotiNotLogined("Pandora");
			} else {
				pMain.ShowNotiTCPRevError();
			}
		} else {
			pMain.ShowNowPlayingPage(true);			
		}
	}

	/**
	 * strData must be a decimal playlist id; otherwise Integer.parseInt throws, and playFavorite
	 * reports the exception.
	 */
	private void playMyMusic(int position) throws Exception {
		ClassSNP2SettingsInfo info = arrInfo.get(position);
		pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
		
		final SNP2_ITEM_LIST list = new SNP2_ITEM_LIST();
		list.nPlaylistId = Integer.parseInt(info.strData);
		pMain.m_msMyMusicComm.PlayTrack(list, "0", pMain.g_trackInfo);
		
		if(pMain.m_Ret.bIsError) {
			pMain.ShowNotiTCPRevError();
		} else {
			pMain.ShowNowPlayingPage(true);			
		}
	}
	
	/**
	 * isNewChannel selects PlayToNewChannel, which is used when notice 502's first button retries;
	 * a normal tap uses PlayChannel. On an error the worker sleeps 700 ms before choosing a
	 * notice: fixed text when the session is in use by others, 502 for the paused new-channel
	 * state, and 504 for undecryptable token data (whose close timeout later shows 505).
	 */
	private void playSiriusXM(int position, boolean isNewChannel) throws Exception {
		ClassSNP2SettingsInfo info = arrInfo.get(position);
		pMain.ShowNotiPage(2, String.format("Connecting to\n%s.", info.strValue));
		if(!isNewChannel) {
			pMain.m_msSiriusXMComm.PlayChannel(info.strData, pMain.g_trackInfo);
		}
		else {
			pMain.m_msSiriusXMComm.PlayToNewChannel(info.strData, pMain.g_trackInfo);
		}
		
		if(pMain.m_Ret.bIsError) {
			Thread.sleep(700);
			
			if(Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_BEING_USED_BY_OTHERS, pMain.m_Ret.Code)) {
				pMain.ShowNotiPage("You are logged in elsewhere.", true);
			} else if(Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_SERVICE_NEW_CHANNEL_PAUSED_STATE, pMain.m_Ret.Code)) {
				pMain.ShowSiriusXMNotiPage(502);	
			} else if(Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_UNABLE_TO_DECRYPT_TOKEN_DATA, pMain.m_Ret.Code)) {
				pMain.ShowSiriusXMNotiPage(504);
			} else if(Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_NOT_LOGGEDIN, pMain.m_Ret.Code)) {
				ShowNotiNotLogined("SiriusXM");
			} else {
				pMain.ShowNotiTCPRevError();
			}
		} else {
			pMain.ShowNowPlayingPage(true);			
		}
	}
	
	/**
	 * For a player service error it writes a station-unavailable title and message into m_Ret
	 * before calling ShowNotiTCPRevError; other errors are passed on unchanged.
	 */
	private void playVTuner(int position) throws Exception {
		ClassSNP2SettingsInfo info = arrInfo.get(position);
		pMain.ShowNotiPage(2, String.format("Connecting to\n%s.", info.strValue));
		pMain.m_msVTunerComm.playVTunerHold(null, info, 0, info.nNowPlayingPlayMode, true);
		
		if(pMain.m_Ret.bIsError) {
			if(Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PLAYER_SERVICE_ERROR, pMain.m_Ret.Code)) {
				pMain.m_Ret.strTitle = "Station Unavailable";
				pMain.m_Ret.strMsg = String.format("%s\nis currently unavailable.", info.strValue);
			}
			pMain.ShowNotiTCPRevError();
		} else {
			pMain.ShowNowPlayingPage(true);			
		}
	}
	
	/**
	 * nNowPlayingPlayMode selects the request: 0 plays strData as a radio station, 1 as a
	 * playlist, and 2 as an artist id with list type 0. Other modes send no request.
	 */
	private void playDeezer(int position) throws Exception {
		ClassSNP2SettingsInfo info = arrInfo.get(position);
		
		SNP2_ITEM_LIST itemList = new SNP2_ITEM_LIST();
		switch (info.nNowPlayingPlayMode) {
		case 0:
			itemList.strGetItemId = info.strData;
			itemList.strGetItemName = info.strValue;
			pMain.ShowNotiPage(2, String.format("Connecting to\n%s.", info.strValue));
			pMain.m_msDeezerComm.PlayRadioStation(itemList, pMain.g_trackInfo);
			
			break;
			
		case 1:
			itemList.strGetItemId = info.strData;
			itemList.strGetItemName = info.strValue;
			pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
			pMain.m_msDeezerComm.PlayPlaylist(itemList, pMain.g_trackInfo);
			
			break;
			
		case 2:
			itemList.strArtistId = info.strData;
			itemList.strArtistName = info.strValue;
			itemList.btListType = 0;
			pMain.ShowNotiPage(2, String.format("Connecting to\n%s.", info.strValue));
			pMain.m_msDeezerComm.PlayTrack(itemList, pMain.g_trackInfo);
			
			break;
		}
		
		if(pMain.m_Ret.bIsError) {
			if(Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_NOT_LOGGEDIN, pMain.m_Ret.Code)) {
				ShowNotiNotLogined("Deezer");
			} else {
				pMain.ShowNotiTCPRevError();
			}
		} else {
			pMain.ShowNowPlayingPage(true);			
		}
	}
	
	/**
	 * Runs on the worker started by onNotiClicked and applies to seletecdPositon according to the
	 * notice on screen. For notice 308, button 1 retries with play type 1 and button 2 closes. For
	 * notice 600, button 1 plays and button 2 deletes, and the notice is closed either way. For
	 * notice 502, button 1 retries on a new channel and button 2 shows now playing.
	 */
	private void menuFovariteOptions(int menuIndex) {
		log.print(String.format("menuFovariteOptions(%d)", menuIndex));
	
		try {
			switch (pMain.nNotiPage) {
			case 308:
				switch (menuIndex) {
				case 2:
					pMain.closeNotif(1000);
					break;
					
				case 1:
					playFavorite(seletecdPositon, (byte) 1);
					break;
				}
				break;
				
			case 600:
				switch (menuIndex) {
				case 1:
					playFavorite(seletecdPositon);
					break;
					
				case 2:
					deleteFavorite(seletecdPositon);
					break;
				}
				
				pMain.closeNotif(1000);
				break;
				
			case 502:
				switch (menuIndex) {
				case 1:
					playSiriusXM(seletecdPositon, true);
					break;
					
				case 2:
					pMain.ShowNowPlayingPage(false);
					break;
				}
				break;
			}
		} catch (Exception e) {
			log.print("menuFovariteOptions() error : " + e);
			pMain.ShowNotiPage(e.getMessage(), true);
		} finally {
			log.print(String.format("menuFovariteOptions(%d) - end", menuIndex));
		}
	}
	
	/**
	 * Deletes on the device first and removes the row locally only after that succeeds, on the UI
	 * thread, so the list stays in step with the stored favorites; after an error the row stays.
	 */
	private void deleteFavorite(final int nPos) {
		log.print(String.format("deleteFavorite(%d)", nPos));
	
		try {
			final ClassSNP2SettingsInfo info = arrInfo.get(nPos);
			pMain.m_msFavoriteComm.DeleteFavoritesOption(info.strItemId);
			
			if(pMain.m_Ret.bIsError) {
				pMain.ShowNotiTCPRevError();
				return;
			}
			
			pMain.ShowNotiPage(603, null);
			pMain.SetUiRunnable(new Runnable() {	
				@Override
				public void run() {
					resetFavoritesItem(nPos);
				}
			});
		} catch (Exception e) {
			log.print("deleteFavorite() error : " + e);
			pMain.ShowNotiPage(e.getMessage(), true);
		} finally {
			log.print(String.format("deleteFavorite(%d) - end", nPos));
		}
	}	
	////////////////////////////////////////////////////////
	private void setFilter(int position) {
		try {
			boolean news = arrInfo.get(0).isChecked;
			boolean sports = arrInfo.get(1).isChecked;
			boolean stockmarket = arrInfo.get(2).isChecked;
			
			pMain.m_msSiriusXMComm.SetFilter(news, sports, stockmarket);
			if(pMain.m_Ret.bIsError) {
				pMain.ShowNotiTCPRevError();
			}
		} catch (Exception e) {
			e.printStackTrace();
			pMain.ShowNotiPage(e.getMessage(), true);
		}
	}

	/**
	 * Starts the selected item at its lStartTime. On success it closes the notice and quits the
	 * popup; on an error it shows the notice and stays open.
	 */
	private void startNow(int position) {
		log.print(String.format("startNow(%d)", position));
		
		try {
			ClassSNP2SettingsInfo info = arrInfo.get(position);
			pMain.m_msSiriusXMComm.StartNow(info.strItemId, info.lStartTime);
			if(pMain.m_Ret.bIsError) {
				pMain.ShowNotiTCPRevError();
				return;
			}
			pMain.closeNotif(1000);	
			quit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a one-button notice built from a key-value table with a 5000 timeout and notiType 1.
	 */
	public void ShowNotiNotLogined(String serviceName) {
		Hashtable<String, Object> info = new Hashtable<String, Object>();
		
		info.put("nTimeOut", 5000);
		info.put("notiType", 1);
		info.put("title", "Notification");
		info.put("content", String.format("%s Service is not active.", serviceName));
		info.put("btn1", "OK");
		pMain.ShowNotiPage(info);  
	}
	
	/**
	 * Titles saved by the loaders and reused by their UI runnables, including after a rotation,
	 * when no request is made.
	 */
	String strTitle = "";
	String strStationName = "";
	
	/**
	 * True once the long-press message has fired; it keeps the following ACTION_UP from also
	 * playing the row.
	 */
	boolean bIsBtnHold = false;
	
	/**
	 * Long-press timer target. Only on page detail 700 does it mark the hold, beep and open notice
	 * 600 with the row label.
	 */
	public Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(nPageDetail == 700) {
					bIsBtnHold = true;
					pMain.playBeep();
					pMain.ShowNotiPage(600, msg.obj);	
				}
			}
		}
	};	
	
	/**
	 * Installed into pMain by init, onResume and onTouch. A click is dropped while a worker is
	 * alive; otherwise it runs on a new pMain.thTCPCmd worker chosen by the notice page: 308, 600
	 * and 502 go to menuFovariteOptions, 111 and 503 to SetInactivityTimeout, and any other page
	 * just closes the notice.
	 */
	public NotificationList.OnNotiListener m_NotiHandler = new NotificationList.OnNotiListener () {
		@Override
		public void onNotiClicked(final int buttonNo) {
			log.print(String.format("onNotiClicked(%d)", buttonNo));
			log.print("*--- pMain.nNotiPage = " + pMain.nNotiPage);
			
			if(isThreadAlive()) {
				log.print("this.isThreadAlive() == true then return!!");
				return;
			}
			pMain.playBeep();
		
			// thread process
			ShowWaiting();
			pMain.thTCPCmd = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						switch (pMain.nNotiPage) {
						case 308:
							menuFovariteOptions(buttonNo);
							break;
							
						case 111:
							pMain.SetInactivityTimeout(buttonNo);
							break;
							
						case 600:
							menuFovariteOptions(buttonNo);
							
							break;
							
						case 502:
							menuFovariteOptions(buttonNo);
							
							break;
							
						case 503:
							pMain.SetInactivityTimeout(buttonNo);
							
							break;
						default:
							pMain.closeNotif(1000);
							break;
						}
						
					} catch (Exception e) {
						log.print("onNotiClicked() error : " + e);

					} finally {
						log.print(String.format("onNotiClicked(%d) - end", buttonNo));
						HideWaiting();
					}
				}			
			});
			pMain.thTCPCmd.start();
		}

		@Override
		public void onNotiCloseTimeOut() {
			log.print("onNotiCloseTimeOut()");
			log.print("*--- pMain.nNotiPage = " + pMain.nNotiPage);

			
			if(pMain.nNotiPage == 504) {
				pMain.ShowSiriusXMNotiPage(505);
			}
		}
	};
	
	/**
	 * Only logs the result; the exit-id check returns with nothing after it, so no input is acted
	 * on.
	 */
	public Keyboard.OnKeyboardListener m_KeyboardHandler = new Keyboard.OnKeyboardListener() {
		@Override
		public void onGoKeyClick(String result) {
			log.print(String.format("onGoKeyClick(%s)", result));
			
			if(result.equals("R.id.ibtn_exit")) {
				return;
			}
		}
	};
	
	/**
	 * No-op override; this popup redraws through showData instead.
	 */
	@Override
	public void updateView() {}
}
