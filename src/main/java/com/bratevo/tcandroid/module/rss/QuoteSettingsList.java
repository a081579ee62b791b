/*
 * Runs the settings popup of the RSS quote screen. The layout sits inside a FrameLayout that
 * consumes every touch reaching it. The back button and the four list rows all use this fragment
 * as their touch listener: onTouch swaps the pressed or normal background and then passes the
 * event to osTouch, which acts only when the finger lifts. A timer started in onResume closes the
 * popup after about twenty idle seconds, and any touch seen by dispatchTouchEvent restarts that
 * count. Add New Symbol opens a keyboard; its Go key looks up the typed symbol and answers with an
 * alert or a confirmation that calls into the parent's launcher.
 */
package com.bratevo.tcandroid.module.rss;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.keyboard.TCKeyboard;
import com.bratevo.tcandroid.module.rss.stocks.CQueryStockData;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.notification.NotificationType2;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class QuoteSettingsList extends DefaultFragment implements View.OnTouchListener {
	public View mRoot;
	public FrameLayout mMainView;
	/**
	 * Both fonts are loaded by init() before setText runs; the list rows use boldFace and the
	 * titles use face.
	 */
	private Typeface face = null, boldFace = null;
	/**
	 * The timer, its task and the idle count exist again after every onResume; onPause and
	 * onDestroyView cancel the timer.
	 */
	Timer m_timer = null;
	/**
	 * Written by the UI thread in dispatchTouchEvent and by the timer thread in the task, so both
	 * writes lock on the fragment; the check against 20 reads the count outside the lock.
	 */
	int m_iCloseCount = 0;
	TimerTask m_task;
	/**
	 * The parent module supplies the UI runnable queue, the core used to show notifications, the
	 * view swap done by updateMainView and the launcher that holds the user's symbols.
	 */
	private RssMainModule pMain;

	public QuoteSettingsList(RssMainModule parent) {
		super(ViewType.POPUP_D_ADD, ActionType.DEFAULT);
		pMain = parent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mMainView = new FrameLayout(getActivity());
		// Returning true consumes touches on the popup's empty areas, so they do not reach views
		// beneath it.
		mMainView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
		return true;
			}
		});
		mRoot = inflater.inflate(R.layout.rss_module_quote_setting, null);
		mMainView.addView(mRoot);
		// init() must run after mRoot is set, because every helper it calls finds its views
		// through mRoot.
		init();
		return mMainView;
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// The old views go at once and the new layout is built later in a runnable queued by the
		// parent. Fonts, texts, listeners and background live on the views, so init() has to run
		// again for the new ones.
		mMainView.removeAllViews();
		pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				// onDestroyView may have cleared mMainView before this runnable runs; in that case
				// nothing is rebuilt.
				if( mMainView == null ) return;
	mRoot = View.inflate(getActivity(),
			R.layout.rss_module_quote_setting, null);
	mMainView.addView(mRoot);
				init();//need re-add
			}
		});
	}

	@Override
	public void updateView() {
		
		
	}

	public void getData() {

	}

	// Any touch resets the auto-close countdown
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		
		// Takes the same lock as the timer task's increment, so a reset cannot be lost in the
		// middle of an increment.
		synchronized (QuoteSettingsList.this) { m_iCloseCount = 0; }
	}

	@Override
	public void onResume() {
		super.onResume();
		// Ticks every 1000 ms, starting immediately. With no touches, ticks at 0 s, 1 s … 19 s
		// raise the count to 1 … 20, so quit() runs about 19 s after resume, on the timer's
		// thread. The count starts again at 0 here, so a count left from before a pause is dropped.
		m_timer = new Timer();
		m_iCloseCount = 0;
		m_task = new TimerTask() {
			@Override
			public void run() {
				synchronized (QuoteSettingsList.this) { m_iCloseCount++; }
				// The task keeps ticking after the count reaches 20, so quit() is called again on
				// every later tick until the timer is cancelled.
				if (m_iCloseCount >= 20) {
					quit();
				}
			}
		};
		m_timer.schedule(m_task, 0, 1000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled Timer cannot take new tasks, so onResume always builds a fresh one instead
		// of reusing this one.
		if (m_timer != null) {
			m_timer.cancel();
			m_timer.purge();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cancel is repeated here for the case where the view is torn down without a prior
		// pause; calling Timer.cancel twice is harmless.
		if (m_timer != null) {
			m_timer.cancel();
			m_timer.purge();
		}
		if (mMainView != null) {

			mMainView.removeAllViews();
		}
		// A null mMainView makes a pending configuration-change runnable return early.
		mMainView = null;
	}

	public ArrayList<?> setArrayData() {

		return null;
	}

	public Object setData() {

		return null;
	}

	public void showData() {
		
	}

	/**
	 * Fonts are loaded first because setText needs boldFace. setBackground(2, true) shows ll_bg
	 * and gives the content the grayed_bg_1 color.
	 */
	public void init() {
		face = ClassCommon.getFont(mApp);
		boldFace = ClassCommon.getBoldFont(mApp);
		setText();
		registerEvent();
		setBackground(2, true);
		setListTitle("Settings");
	}

	/**
	 * Gives each of the four rows the bold face, light gray text and a size scaled from the
	 * common_list_1 string. If that string does not parse as a number, Float.valueOf throws
	 * NumberFormatException.
	 */
	private void setText() {
		TextView item_add_new_symbol = (TextView) mRoot
				.findViewById(R.id.item_add_new_symbol);
		TextView item_choose_symbol = (TextView) mRoot
				.findViewById(R.id.item_choose_symbol);
		TextView item_delete_quote = (TextView) mRoot
				.findViewById(R.id.item_delete_quote);
		TextView item_reorder = (TextView) mRoot.findViewById(R.id.item_reorder);

		item_add_new_symbol.setTypeface(boldFace);
		item_add_new_symbol.setText("Add New Symbol");
		item_add_new_symbol.setTextColor(getResources().getColor(
				R.color.light_gray));
		item_add_new_symbol.setTextSize(ClassCommon.getScaleTextSize(mApp,
				Float.valueOf(getString(R.string.common_list_1))));

		item_choose_symbol.setTypeface(boldFace);
		item_choose_symbol.setText("Choose From a List of Common Symbols");
		item_choose_symbol.setTextColor(getResources().getColor(
				R.color.light_gray));
		item_choose_symbol.setTextSize(ClassCommon.getScaleTextSize(mApp,
				Float.valueOf(getString(R.string.common_list_1))));

		item_delete_quote.setTypeface(boldFace);
		item_delete_quote.setText("Delete a Quote");
		item_delete_quote.setTextColor(getResources().getColor(
				R.color.light_gray));
		item_delete_quote.setTextSize(ClassCommon.getScaleTextSize(mApp,
				Float.valueOf(getString(R.string.common_list_1))));

		item_reorder.setTypeface(boldFace);
		item_reorder.setText("Reorder");
		item_reorder
				.setTextColor(getResources().getColor(R.color.light_gray));
		item_reorder.setTextSize(ClassCommon.getScaleTextSize(mApp,
				Float.valueOf(getString(R.string.common_list_1))));
	}

	/**
	 * Routes touches on the back button and all four rows to this fragment's onTouch.
	 */
	public void registerEvent() {
		ImageButton ibtn_go_back = (ImageButton) mRoot
				.findViewById(R.id.ibtn_go_back);
		TextView item_add_new_symbol = (TextView) mRoot
				.findViewById(R.id.item_add_new_symbol);
		TextView item_choose_symbol = (TextView) mRoot
				.findViewById(R.id.item_choose_symbol);
		TextView item_delete_quote = (TextView) mRoot
				.findViewById(R.id.item_delete_quote);
		TextView item_reorder = (TextView) mRoot.findViewById(R.id.item_reorder);

		ibtn_go_back.setOnTouchListener(this);
		item_add_new_symbol.setOnTouchListener(this);
		item_choose_symbol.setOnTouchListener(this);
		item_delete_quote.setOnTouchListener(this);
		item_reorder.setOnTouchListener(this);
	}

	/**
	 * Styles the page title like the list title, but takes its size from common_sub_title_1.
	 */
	public void setPageTitle(String str) {
		TextView tv_page_title = (TextView) mRoot
				.findViewById(R.id.tv_page_title);
		tv_page_title.setText(str);
		tv_page_title.setTypeface(face);
		tv_page_title.setTextColor(getResources().getColor(R.color.light_gray));
		tv_page_title.setTextSize(ClassCommon.getScaleTextSize(mApp,
				Float.valueOf(getString(R.string.common_sub_title_1))));
	}

	public void setListTitle(String str) {
		TextView list_title = (TextView) mRoot
				.findViewById(R.id.overlay_sub_title);
		list_title.setTypeface(face);
		list_title.setText(str);
		list_title.setTextColor(getResources().getColor(R.color.light_gray));
		list_title.setTextSize(ClassCommon.getScaleTextSize(mApp,
				Float.valueOf(getString(R.string.common_list_title_1))));
	}

	/**
	 * s shows or hides ll_bg. num 1 makes the content transparent, num 2 gives it grayed_bg_1, and
	 * any other value leaves the content background as it was.
	 */
	public void setBackground(int num, boolean s) {
		LinearLayout ll_bg = (LinearLayout) mRoot.findViewById(R.id.ll_bg);
		LinearLayout ll_content = (LinearLayout) mRoot
				.findViewById(R.id.ll_content);

		if (s)
			ll_bg.setVisibility(View.VISIBLE);
		else
			ll_bg.setVisibility(View.GONE);

		switch (num) {
		case 1: {
			ll_content.setBackgroundColor(getResources().getColor(
					R.color.transparency));
			break;
		}
		case 2: {
			ll_content.setBackgroundColor(getResources().getColor(
					R.color.grayed_bg_1));
			break;
		}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// DOWN sets the pressed drawable and UP or CANCEL restores the normal one; MOVE changes
		// nothing. Every event then goes to osTouch, and returning true consumes it, so the views'
		// own click handling never runs.
		switch (view.getId()) {

		case R.id.ibtn_go_back:
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				view.setBackgroundResource(R.drawable.button_go_back_press);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				view.setBackgroundResource(R.drawable.button_go_back_normal);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				view.setBackgroundResource(R.drawable.button_go_back_normal);
			}
			break;
		}
		case R.id.item_add_new_symbol: {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				view.setBackgroundResource(R.drawable.list_item_press);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				view.setBackgroundResource(R.drawable.list_item);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				view.setBackgroundResource(R.drawable.list_item);
			}
			break;
		}
		case R.id.item_choose_symbol: {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				view.setBackgroundResource(R.drawable.list_item_press);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				view.setBackgroundResource(R.drawable.list_item);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				view.setBackgroundResource(R.drawable.list_item);
			}
			break;
		}
		case R.id.item_delete_quote: {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				view.setBackgroundResource(R.drawable.list_item_press);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				view.setBackgroundResource(R.drawable.list_item);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				view.setBackgroundResource(R.drawable.list_item);
			}
			break;
		}
		case R.id.item_reorder: {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				view.setBackgroundResource(R.drawable.list_item_press);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				view.setBackgroundResource(R.drawable.list_item);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				view.setBackgroundResource(R.drawable.list_item);
			}
			break;
		}
		}
		osTouch(view, event);

		return true;
	}

	public void osTouch(View view, MotionEvent event) {
		// The haptic beep sounds on DOWN for any of the five views, before the switch picks an
		// action.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
			mCore.PlayHapticBeep();
		
		switch (view.getId()) {
		case R.id.ibtn_go_back:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// With an empty user symbol list the popup stays open and shows a message that has
				// no timeout (-1); its OK only closes the message. Otherwise the module's content
				// is replaced with a new QuoteList and this popup closes.
				if(pMain.m_pRssLauncher.m_userSymbolManager.m_userSysmbolList.size()==0){
					//go to a list -> show message
					Bundle bundle = new Bundle();
				       bundle.putString("title", "Message");
				       bundle.putString("btn", "OK");
				       String noti_content = "No Stocks have been added.\n\nTouch here or press OK to add a stock.";
				       bundle.putString("content", noti_content);
				       bundle.putInt("timeout", -1);
				       
				       final NotificationType1 notificationType1 = new NotificationType1();
				       
				       notificationType1.setBundle(bundle);
				       notificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
						
						@Override
						public void onTimeOut(NotificationFragment fragment) {
							
						}
						
						@Override
						public void onDestroy(NotificationFragment fragment) {
								
							
						}
						
						@Override
						public void onBtnClicked(NotificationFragment fragment, int btn,
								int rtn) {
							notificationType1.quit();							
						}
					});
				       pMain.mCore.send2UI(110, notificationType1);
					
					
				}else{
					// The QuoteList is swapped in before this fragment quits, so the container
					// always has a screen queued to show.
					pMain.updateMainView(new QuoteList(pMain));
					quit();
				}
			}
			break;
		case R.id.item_add_new_symbol:
			if (event.getAction() == MotionEvent.ACTION_UP) 
			{
				// Add New Symbol Keyboard 호출
				showKeyboard();
			}
			break;
		case R.id.item_choose_symbol:
			// Releasing these three rows triggers nothing beyond the beep and the pressed look
			// from onTouch.
			if (event.getAction() == MotionEvent.ACTION_UP) {
			}
			break;
		case R.id.item_delete_quote:
			if (event.getAction() == MotionEvent.ACTION_UP) {
			}
			break;
		case R.id.item_reorder:
			if (event.getAction() == MotionEvent.ACTION_UP) {
			}
			break;
		}
	}

	/**
	 * The keyboard is shown through the core like the notifications. All the work happens in
	 * onGoKeyClick, which receives the text typed by the user.
	 */
	public void showKeyboard() {
		TCKeyboard keyboard = new TCKeyboard();
		keyboard.setOnKeyboardListener(new TCKeyboard.OnKeyboardListener() {
			@Override
			public void onGoKeyClick(final String strSearchText) {
				try 
				{
					String strStockNm = "";
					String strStockDesc = "";
					boolean bCheck = false;
					
					// The lookup returns one CSV line. Field 0 becomes the symbol and field 1 its
					// description, and field 2 parsed as a float decides validity: any nonzero
					// value is a valid symbol, and 0 leads to the invalid alert.
					String strData = CQueryStockData.GetStockData(strSearchText);
					String data[] = CQueryStockData.SplitCsvLine(strData);
					
					// A line with fewer than three fields, or a field 2 that is not a number,
					// throws here. The catch below only logs it, so the user gets no alert.
					Float nCheckData = Float.parseFloat(data[2]);
					if (nCheckData != 0.0f)
					{
						strStockNm = data[0];
						strStockDesc = data[1];
						
						// The pending symbol is stored on the launcher because AddUserSymbol and
						// CancleUserSymbol are later called there without arguments.
						pMain.m_pRssLauncher.m_strAddUserSymbol = strStockNm;
						pMain.m_pRssLauncher.m_strAddUserSymbolDesc = strStockDesc;
						log.print("[K20] quote " + pMain.m_pRssLauncher.m_strAddUserSymbol + " " + pMain.m_pRssLauncher.m_strAddUserSymbolDesc);
						
						bCheck = true;
					}

					if (bCheck)
					{
						// A symbol already in the user's list produces an alert that closes on OK
						// or after its 20-unit timeout, and nothing is saved.
						if(pMain.m_pRssLauncher.m_userSymbolManager.CheckSameSymbol(pMain.m_pRssLauncher.m_strAddUserSymbol))
						{
							// 동일한 심볼이 있다면 경고창 출력
							String text = "";
							text = String.format("There is the same stock symbol - %s\nTouch here or press OK to try again.", strStockNm);
							Bundle bundle = new Bundle();
							bundle.putString("title", "Alert");
							bundle.putString("btn", "OK");
							bundle.putString("content", text);
							bundle.putInt("timeout", 20);
							
							final NotificationType1 notificationType1 = new NotificationType1();
							notificationType1.setBundle(bundle);
							notificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
								
								@Override
								public void onTimeOut(NotificationFragment fragment) {
									
									notificationType1.quit();
									
								}
								
								@Override
								public void onDestroy(NotificationFragment fragment) {
									
								}
								
								@Override
								public void onBtnClicked(NotificationFragment fragment, int btn,
										int rtn) {
									
									notificationType1.quit();
									
								}
							});
							pMain.mCore.send2UI(110, notificationType1);
						}
						else 
						{
							String text = "";
							// The confirmation shows the description first and the symbol on its
							// own line, for example "Save <desc>?" followed by "Symbol:" and the
							// symbol.
							text = String.format("Save %s?\n\nSymbol:\n%s", strStockDesc, strStockNm);
							
							Bundle bundle = new Bundle();
							bundle.putString("title", "Confirmation");
							bundle.putString("btn_yes", "OK");
							bundle.putString("btn_no", "Cancel");
							bundle.putString("content", text);
							bundle.putInt("timeout", 20);
							
							final NotificationType2 notificationType2 = new NotificationType2();
							notificationType2.setBundle(bundle);
							notificationType2.setOnBtnListener(new NotificationFragment.OnBtnListener() {
								
								@Override
								public void onTimeOut(NotificationFragment fragment) {
									
									notificationType2.quit();
									
								}
								
								@Override
								public void onDestroy(NotificationFragment fragment) {
									
								}
								
								@Override
								public void onBtnClicked(NotificationFragment fragment, int btn,
										int rtn) {
									// The dialog is closed before the button is dispatched. A
									// timeout only closes it and calls neither AddUserSymbol nor
									// CancleUserSymbol, so the pending symbol stays set on the
									// launcher.
									notificationType2.quit();
									
									switch (btn) {
									case R.id.ll_noti_no_bg:{
										//[Cancel]
										pMain.m_pRssLauncher.CancleUserSymbol();
										break;
									}
									case R.id.ll_noti_yes_bg:{
										//[OK]
										pMain.m_pRssLauncher.AddUserSymbol();
										break;
									}
									default:
										break;
									}
									
								}
								
							});
							pMain.mCore.send2UI(110, notificationType2);
						}
					}
					else
					{
						String text = "";
						// The alert text has no format arguments, so String.format returns it
						// unchanged.
						text = String.format("The stock symbol is invalid.\nTouch here or press OK to try again.");
						
						Bundle bundle = new Bundle();
						bundle.putString("title", "Alert");
						bundle.putString("btn", "OK");
						bundle.putString("content", text);
						bundle.putInt("timeout", 20);
						
						final NotificationType1 notificationType1 = new NotificationType1();
						notificationType1.setBundle(bundle);
						notificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
							
							@Override
							public void onTimeOut(NotificationFragment fragment) {
								
								notificationType1.quit();
								
							}
							
							@Override
							public void onDestroy(NotificationFragment fragment) {
								
							}
							
							@Override
							public void onBtnClicked(NotificationFragment fragment, int btn,
									int rtn) {
								
								notificationType1.quit();
								
							}
						});
						pMain.mCore.send2UI(110, notificationType1);
					}
				}
				catch (Exception e) {
					log.print("[K20] 1027 onAddKeyClick Exception " + e.getMessage());
				}
			}
			
			@Override
			public void onDestroy() {
				
				
			}

		});
		pMain.mCore.send2UI(110, keyboard);
	}
}
