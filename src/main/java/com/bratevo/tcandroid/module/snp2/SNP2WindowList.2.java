package com.bratevo.tcandroid.module.snp2;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.dslv.DragSortController;
import com.bratevo.tcandroid.custom.dslv.DragSortListView;
import com.bratevo.tcandroid.module.snp2.adpater.AdapterSNP2WindowList;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2SettingsInfo;

import java.util.ArrayList;

/**
 * Window list screen with three modes: 0 shows an edit button, 1 delete, 2 reorder. Each mode sets
 * the list's drag controller, the option buttons and the number column.
 */
public class SNP2WindowList extends SNP2Base implements
		View.OnTouchListener,
		AbsListView.OnScrollListener,
		DragSortListView.DropListener, DragSortListView.KeyDownGrabberListener,
		View.OnClickListener
{
	private DragSortController mReOrder;
	private DragSortController mRemove;

	private DragSortListView list = null;
	public AdapterSNP2WindowList adapter = null;

	// 1: delete mode, 2: reorder mode
	public int mType = -1;
	/**
	 * When true, option 2 becomes a Done button in every mode and orientation.
	 */
	public boolean haveDone = false;

	private boolean bsetImageResource = false;
	/**
	 * First visible list position, restored by showData.
	 */
	private int mFirstViewItem = 0;

	public ArrayList<ClassSNP2SettingsInfo> arrInfo = new ArrayList<ClassSNP2SettingsInfo>();

	/**
	 * Height of one number row. It stays 0 until setAddNumberArea first builds the column.
	 */
	int iRowHeight = 0;

	public void setData(int dataType, int title, String text, boolean haveDone)
	{
		try
		{
			this.mType = dataType;

			if (!TCApp.isOrientationLandscape())
			{
				FrameLayout layout_button = null;
				LinearLayout ll_settings_btn_area = (LinearLayout)mRoot.findViewById(R.id.snp2_settings_btn_area);
				ll_settings_btn_area.removeAllViews();

				switch (mType) {
					case 1:
					case 2:
						layout_button = (FrameLayout) View.inflate(getActivity(), R.layout.snp2_module_settings_btn_3ea, null);
						break;

					default:
						layout_button = (FrameLayout) View.inflate(getActivity(), R.layout.snp2_module_settings_btn_2ea, null);
						break;
				}
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT
				);
				layout_button.setLayoutParams(param);
				ll_settings_btn_area.addView(layout_button);
			}

			final ImageButton ibtn_option_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_option_1);
			final ImageButton ibtn_option_2 = (ImageButton) mRoot.findViewById(R.id.ibtn_option_2);

			TextView tv_option 				= (TextView) mRoot.findViewById(R.id.tv_option);
			tv_option.setVisibility(View.GONE);
			tv_option.setIncludeFontPadding(false);
	        tv_option.setTypeface(mFontNormal);

			ImageView overlay_sub_icon 		= (ImageView) mRoot.findViewById(R.id.overlay_sub_icon);
			overlay_sub_icon.setVisibility(View.INVISIBLE);

			this.haveDone = haveDone;

			ScrollView hsv  = (ScrollView)mRoot.findViewById(R.id.sv_favorites_number);

			// Clear the drag controller and list touch listener first, so a delete or reorder
			// controller from an earlier call doesn't stay active when the new mode is 0 or
			// unknown.
			list.setFloatViewManager(null);
			list.setOnTouchListener(null);
			log.print("list.setFloatViewManager(null)");

			if (!TCApp.isOrientationLandscape())
			{
				TextView tv_option_1 	= (TextView) mRoot.findViewById(R.id.tv_option_1);
				tv_option_1.setVisibility(View.GONE);
				switch (mType)
				{
					case 0:
						ibtn_option_2.setImageResource(R.drawable.button_done_normal);
						setAddNumberArea(false);
						break;

					case 1:
						setAddNumberArea(true);
						list.setFloatViewManager(mRemove);
						list.setOnTouchListener(mRemove);
						log.print("list.setFloatViewManager(mRemove)");
						tv_option.setVisibility(View.VISIBLE);
						tv_option.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(10F).floatValue()));
						tv_option.setText("delete   ");
						if (hsv != null) {
							hsv.setVisibility(View.INVISIBLE);
							// The number column stays invisible when this message is posted;
							// setScrollHandler receives it 100 ms later.
							setScrollHandler.sendEmptyMessageDelayed(0, 100L);
						}
						registerEvent();
						break;

					case 2:
						setAddNumberArea(true);
						list.setFloatViewManager(mReOrder);
						list.setOnTouchListener(mReOrder);
						log.print("list.setFloatViewManager(mReOrder)");
						tv_option_1.setIncludeFontPadding(false);
						tv_option_1.setPadding(0, -3, 0, 0);
						tv_option_1.setTypeface(mFontNormal);
						tv_option_1.setVisibility(View.VISIBLE);
						tv_option_1.setText("Drag to reposition   ");
						tv_option_1.setTextColor(getResources().getColor(R.color.yellow));
						tv_option_1.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(10F).floatValue()));
						overlay_sub_icon.setVisibility(View.VISIBLE);

						if (hsv != null)
						{
							hsv.setVisibility(View.INVISIBLE);
							setScrollHandler.sendEmptyMessageDelayed(0, 100L);
						}
						registerEvent();
						break;

					default:
						setAddNumberArea(false);
						break;
				}

				// This runs after registerEvent(), so for nPageDetail from 800 to 833 inclusive
				// the blank image replaces the delete/reorder images just set, and both buttons
				// are forced visible in every mode.
				if (nPageDetail >= 800 &&
					nPageDetail <= 833)
    			{
					if (ibtn_option_1 != null)
					{
						ibtn_option_1.setVisibility(View.VISIBLE);
						ibtn_option_1.setImageResource(R.drawable.sysui_control_blank_normal_l_p);
					}
					if (ibtn_option_2 != null)
					{
						ibtn_option_2.setVisibility(View.VISIBLE);
						ibtn_option_2.setImageResource(R.drawable.sysui_control_blank_normal_l_p);
					}
    			}
			}
			else
			{
				ibtn_option_1.setVisibility(ImageButton.INVISIBLE);
				ibtn_option_2.setVisibility(ImageButton.INVISIBLE);
				overlay_sub_icon.setVisibility(View.GONE);
				switch (mType)
				{
					case 0:
						ibtn_option_2.setVisibility(ImageButton.VISIBLE);
						setAddNumberArea(false);
						break;

					case 1:
						list.setFloatViewManager(mRemove);
						list.setOnTouchListener(mRemove);
						log.print("list.setFloatViewManager(mRemove)");
						ibtn_option_1.setVisibility(View.VISIBLE);
						ibtn_option_2.setVisibility(View.VISIBLE);
						setAddNumberArea(true);
						tv_option.setVisibility(View.VISIBLE);
						tv_option.setTextColor(getResources().getColor(R.color.light_gray));
						tv_option.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(10F).floatValue()));
						tv_option.setText("delete");
						if (hsv != null) {
							hsv.setVisibility(View.INVISIBLE);
							setScrollHandler.sendEmptyMessageDelayed(0, 100L);
						}
                        registerEvent();
						break;

					case 2:
						list.setFloatViewManager(mReOrder);
						list.setOnTouchListener(mReOrder);
						log.print("list.setFloatViewManager(mReOrder)");
						ibtn_option_1.setVisibility(View.VISIBLE);
						ibtn_option_2.setVisibility(View.VISIBLE);
						setAddNumberArea(true);
						overlay_sub_icon.setVisibility(ImageView.VISIBLE);
						tv_option.setVisibility(View.VISIBLE);
						tv_option.setText("Drag an item to reposition it.");
						tv_option.setTextColor(getResources().getColor(R.color.yellow));
						tv_option.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(10F).floatValue()));
						overlay_sub_icon.setVisibility(View.VISIBLE);

						if (hsv != null) {
							hsv.setVisibility(View.INVISIBLE);
							setScrollHandler.sendEmptyMessageDelayed(0, 100L);
						}
						registerEvent();
						break;

					default:
						setAddNumberArea(false);
						break;
				}
			}

			// This comes after the orientation switch, so Done overrides the INVISIBLE set for
			// option 2 in landscape, whatever the mode.
			if (haveDone && ibtn_option_2 != null)
			{
				ibtn_option_2.setVisibility(ImageButton.VISIBLE);
			}

			// A title of -1 means no icon. It also skips the subtitle text and its colouring.
			if (title == -1)
				return;

			// view icon, text
			ImageView overlay_icon = (ImageView) mRoot.findViewById(R.id.overlay_icon);
			overlay_icon.setImageResource(title);

			TextView overlay_sub_title = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
			overlay_sub_title.setText(text);
			overlay_sub_title.setTextColor(Color.WHITE);
			overlay_sub_title.setTypeface(mFontNormal);

			setText(overlay_sub_title);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * This can run several times per screen (from setData in modes 1 and 2, and from showData on
	 * every path). Each call replaces the listeners, so repeats don't stack handlers.
	 */
	public void registerEvent()
	{
		ImageButton ibtn_go_back = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
		ibtn_go_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pMain.playBeep();
				goBack();
			}
        });

		final ImageButton ibtn_option_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_option_1);
		final ImageButton ibtn_option_2 = (ImageButton) mRoot.findViewById(R.id.ibtn_option_2);
		switch (mType)
		{
			case 0:
				if (TCApp.isOrientationLandscape())
				{
					ibtn_option_2.setImageResource(R.drawable.button_edit_normal);
				} else
				{
	    			ibtn_option_2.setImageResource( R.drawable.sysui_button_edit_normal_r_p );
				}
				ibtn_option_2.setOnTouchListener(this);
				break;

			case 1:
				bsetImageResource = false;
				if (TCApp.isOrientationLandscape())
	    		{
					ibtn_option_1.setImageResource(R.drawable.selector_sysui_button_delete);
					ibtn_option_2.setImageResource(R.drawable.selector_button_reorder);
	    		} else
	    		{
	    			ibtn_option_1.setImageResource(R.drawable.selector_sysui_button_delete3_p);
	        		ibtn_option_2.setImageResource(R.drawable.selector_sysui_button_reorder3_p);
	    		}

				ibtn_option_1.setOnClickListener(this);
				ibtn_option_2.setOnClickListener(this);
				ibtn_option_2.setOnTouchListener(null);

				// The pressed state marks the current mode's button. onTouch keeps it pressed on
				// up and cancel, so it doesn't follow the finger.
				ibtn_option_1.setPressed(true);
				ibtn_option_2.setPressed(false);
				break;

			case 2:
				bsetImageResource = false;
				if (TCApp.isOrientationLandscape())
				{
					ibtn_option_1.setImageResource(R.drawable.selector_sysui_button_delete);
					ibtn_option_2.setImageResource(R.drawable.selector_button_reorder);
				} else
				{
	    			ibtn_option_1.setImageResource(R.drawable.selector_sysui_button_delete3_p);
	        		ibtn_option_2.setImageResource(R.drawable.selector_sysui_button_reorder3_p);
	    		}

				ibtn_option_1.setOnClickListener(this);
				ibtn_option_2.setOnClickListener(this);
				// Clear the touch listener a mode-0 call may have left, so taps reach onClick. The
				// haveDone block below puts it back when a Done button is wanted.
				ibtn_option_2.setOnTouchListener(null);

				ibtn_option_1.setPressed(false);
				ibtn_option_2.setPressed(true);

				list.setDropListener(this);
				list.setKeyDownGrabberListener(this);

				break;

			default:
				break;
		}
		// This comes after the mode switch, so Done replaces the delete/reorder image on option 2
		// and routes its touches to onTouch again.
		if (haveDone)
		{
			ibtn_option_2.setImageResource(R.drawable.button_done_normal);
			ibtn_option_2.setOnTouchListener(this);
		}

		ImageButton ibtn_up = (ImageButton) mRoot.findViewById(R.id.ibtn_up);
		ibtn_up.setOnClickListener(this);

		ImageButton ibtn_down = (ImageButton) mRoot.findViewById(R.id.ibtn_down);
		ibtn_down.setOnClickListener(this);

		list.setOnScrollListener(this);

		ScrollView hsv  = (ScrollView)mRoot.findViewById(R.id.sv_favorites_number);
		if (hsv == null)
			return;

		// the number column must not be scrolled by the user
		hsv.setOnTouchListener(new View.OnTouchListener()
		{
        	@Override
        	public boolean onTouch(View ve, MotionEvent event)
        	{
        		// Consume every touch so the number column never scrolls under the user's finger.
        		return true;
        	}
    	});
	}

	public void getData()
	{
		showData();
	}

	public void showData()
	{
		try
		{
            isConfigurationChanged = false;

            // An empty arrInfo leaves any earlier adapter on the list.
            if (arrInfo.size()!=0)
            {
            	if (isConfigurationChanged == false)
            		adapter = new AdapterSNP2WindowList(getActivity(), 0, arrInfo, mType, this);

            	list.setAdapter(adapter);
            	// Restores the saved first visible position after the adapter is replaced.
            	list.setSelection(mFirstViewItem);
            }
            else {
            	log.print("***--- arrInfo.size() == 0");
            	registerEvent();
            }
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			// registerEvent runs on every path, including after an exception, so the buttons are
			// always wired.
			registerEvent();
		}
	}

	/**
	 * Colours everything after the first '-' to the end. For "12-Living", indexOf gives 2, so the
	 * span covers 3 to 9 ("Living"). With a trailing '-' the span is empty.
	 */
	private void setText(TextView tv)
	{
		String text = "";

		try
		{
			text = tv.getText().toString();
			switch (mType)
			{
				case 0:
				case 1:
				case 2:
					// colour the part after the first '-'
					if (text.contains("-"))
					{
						int bValue = text.indexOf("-") + 1;
						int lengthText = text.length();

						Spannable wordtoSpan = new SpannableStringBuilder(text);

						wordtoSpan.setSpan(new ForegroundColorSpan(0xFFFFA500), bValue, lengthText, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv.setText(wordtoSpan);
					}

					break;

				default:
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setAddNumberArea(boolean isShow)
	{
	    ScrollView hsv  = (ScrollView)mRoot.findViewById(R.id.sv_favorites_number);
        if (hsv == null)
            return;

        if (isShow)
        {
            hsv.setVisibility(View.VISIBLE);

            LinearLayout childLayout = (LinearLayout) mRoot.findViewById(R.id.ll_favorites_number);
			// The 120 rows are built only once; later calls just show the column again and never
			// add duplicates.
			if (childLayout.getChildCount() > 0)
				return;

			// Row height is the main bar height scaled to 410 (landscape) or 700 (portrait)
			// reference units, divided by overlay_max_cnt. For example, with a bar height equal to
			// REFERENCE_HEIGHT, portrait and a count of 7, each row is 700 / 7 = 100 px.
			int mainHeight = (int)((double)TCApp.getMainBarHeight() * (410.0 / (double)TCApp.REFERENCE_HEIGHT));
			if (!TCApp.isOrientationLandscape()) {
				mainHeight = (int)((double)TCApp.getMainBarHeight() * (700.0 / (double)TCApp.REFERENCE_HEIGHT));
			}
			// A non-numeric or zero overlay_max_cnt throws here, and nothing in this method
			// catches it.
			iRowHeight = mainHeight/Integer.parseInt(getString(R.string.overlay_max_cnt));
			int padding = (int) ClassCommon.getScaleTextSize(mApp, 5.0F);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iRowHeight);
            for(int i = 1; i <= 120; i++)
            {
            	TextView tV = new TextView(getActivity());
            	tV.setLayoutParams(params);
            	tV.setGravity(Gravity.CENTER);
            	tV.setIncludeFontPadding(false);
            	tV.setTextColor(mApp.getResources().getColor(R.color.orange));
            	tV.setTextSize(ClassCommon.getScaleTextSize(mApp,
            			Float.valueOf(mApp.getString(R.string.common_list_second_line_1)).floatValue()));
            	tV.setPadding(0, padding, 0, 0);
            	tV.setTypeface(mFontNormal);
            	// Labels are zero-padded to three digits: 1 becomes "001" and 120 becomes "120".
            	tV.setText(String.format("%03d", i));

            	childLayout.addView(tV);
            }
            log.print("3412 setAddNumberArea ");
        }
        else
        {
            hsv.setVisibility(View.GONE);
        }
    }

	/**
	 * All touches are consumed while a configuration change is pending. Any exception makes the
	 * event unconsumed (false).
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		try {

			if(isConfigurationChanged)
				return true;

			ImageButton ib = null;

			// The base handler sees every event before the images here are updated.
			super.onTouch(view, event);

			try {
				ib = (ImageButton)view;
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (view.getId() == R.id.ibtn_go_back)
			{
	    		if(TCApp.isOrientationLandscape())
	    		{
		    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    			ib.setImageResource(R.drawable.button_go_back_press);
		    		} else if (event.getAction() == MotionEvent.ACTION_CANCEL ) {
		    			ib.setImageResource(R.drawable.button_go_back_normal);
		    		} else if (event.getAction() == MotionEvent.ACTION_UP ) {
		    			ib.setImageResource(R.drawable.button_go_back_normal);

		    			ImageButton ibtn_go_back = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
		    			// After the first release in landscape, the go-back touch listener is
		    			// removed, so later touches no longer swap its press image.
		    			ibtn_go_back.setOnTouchListener(null);
		        	}
	    		} else
	    		{
	    			switch (mType)
	    			{
						case 1:
						case 2:
		    				if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    	    			ib.setImageResource(R.drawable.sysui_button_goback3_perss_l_p);
		    	    		} else if (event.getAction() == MotionEvent.ACTION_CANCEL ) {
		    	    			ib.setImageResource(R.drawable.sysui_button_goback3_normal_l_p);
		    	    		} else if (event.getAction() == MotionEvent.ACTION_UP ) {
		    	    			ib.setImageResource(R.drawable.sysui_button_goback3_normal_l_p);
		    	        	}
							break;

	    				default:
	    					if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    		    			ib.setImageResource(R.drawable.button_go_back_press);
	    		    		} else if (event.getAction() == MotionEvent.ACTION_CANCEL ) {
	    		    			ib.setImageResource(R.drawable.button_go_back_normal);
	    		    		} else if (event.getAction() == MotionEvent.ACTION_UP ) {
	    		    			ib.setImageResource(R.drawable.button_go_back_normal);
	    		        	}
	    					break;
	    			}
	    		}
			}

			switch (mType)
			{
				case 0:
					if (ib.getId() == R.id.ibtn_option_2)
		    		{
		    			if(TCApp.isOrientationLandscape())
		    			{
			    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
			    				ib.setImageResource(R.drawable.button_edit_press);
			    			} else if (event.getAction() == MotionEvent.ACTION_CANCEL ) {
			    				ib.setImageResource(R.drawable.button_edit_normal);
			    			} else if (event.getAction() == MotionEvent.ACTION_UP ) {
			    				ib.setImageResource(R.drawable.button_edit_normal);
			        		}
			    		} else
			    		{
			    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
			    				ib.setImageResource(R.drawable.sysui_button_edit_press_r_p);
			    			} else if (event.getAction() == MotionEvent.ACTION_CANCEL ) {
			    				ib.setImageResource( R.drawable.sysui_button_edit_normal_r_p );
			    			} else if (event.getAction() == MotionEvent.ACTION_UP ) {
			    				ib.setImageResource( R.drawable.sysui_button_edit_normal_r_p );
			        		}
			    		}
			    	}
					break;

				case 1:
				case 2:
					switch (view.getId())
					{
						case R.id.ibtn_option_1:
							// In modes 1 and 2 every down, up or cancel re-asserts pressed, so
							// releasing the button never clears the active-mode highlight.
							if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_DOWN)
							{
								ib.setPressed(true);
							}

							break;

						case R.id.ibtn_option_2:
							if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_DOWN)
							{
								ib.setPressed(true);
							}
							break;

						default:
							break;
					}

					break;

					// When no mode applies, only a Done button swaps between press and normal
					// images.
					default:
					if (haveDone)
					{
						if (ib.getId() == R.id.ibtn_option_2)
						{
							if (event.getAction() == MotionEvent.ACTION_DOWN)
							{
								ib.setImageResource(R.drawable.button_done_press);
							}
							else if (event.getAction() == MotionEvent.ACTION_CANCEL)
							{
								ib.setImageResource(R.drawable.button_done_normal);
							}
							else if (event.getAction() == MotionEvent.ACTION_UP)
							{
								ib.setImageResource(R.drawable.button_done_normal);
							}
						}
					}

					break;
			}
			// osTouch receives every event that gets this far, after the button images have been
			// updated.
			osTouch(view.getId(), event.getAction());
		} catch (Exception e) {
			return false;
		}

		return true;
	}

}
