/*
 * Shows and edits four audio settings kept in a TSPMain module's struTspInfo: surround mode, image
 * width, dimension and a panorama on/off switch, each as a row with left and right rocker buttons.
 * onCreateView inflates the layout, and init styles the rows, wires the touch listeners, sizes the
 * scroll rows and calls refreshPage. refreshPage copies pMain.struTspInfo into a fresh
 * ClassTSPAudioInfo, decides which rows show, and hands getData to pMain.SetUiRunnable to paint
 * them. A button release first updates the row on screen in onTouch; osTouch then starts a command
 * thread that waits for the previous one, steps the matching struTspInfo field within its range
 * and sends it with m_Comn.conSetAVR, while mode presses send a command and repaint through
 * refreshPage. pMain.thTCPCmd and pMain.struTspInfo are shared with the owning module.
 */
package com.bratevo.tcandroid.module.tsp;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomEventWithScrollView;
import com.bratevo.tcandroid.module.tsp.data.ClassTSPAudioInfo;
import com.bratevo.tcandroid.module.tsp.data.ClassTSPInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;

/**
 * Listens to its own rocker and back buttons through onTouch; a working view is built only when
 * the page is created through the TSPMain constructor.
 */
public class TSPAudioModes extends DefaultFragment implements View.OnTouchListener {
	
	/**
	 * Root of the inflated layout; every findViewById in this class goes through it, so
	 * populateViewForOrientation must set it before init or any row setter runs.
	 */
	public View mRoot;
	
	/**
	 * Row containers that the set* methods hide or show according to the is*Visible flags.
	 */
	private LinearLayout llMode = null;
	private LinearLayout llImage = null;
	private LinearLayout llDimension = null;
	private LinearLayout llPanorama = null;
	
	/**
	 * Becomes the same object as m_info once getData runs, because setData returns m_info itself;
	 * it is null before that, and every row setter reads and writes through it.
	 */
	private ClassTSPAudioInfo 		info 	= null;
	
	/**
	 * Set by refreshPage: mode is always shown, and the other three only for one surround mode.
	 * The row setters read these flags and hide a row whose flag is false.
	 */
	public boolean isModeVisible = false;
	public boolean isImageVisible = false;
	public boolean isDimensionVisible = false;
	public boolean isPanoramaVisible = false;
	
	public int _LIST_ITEM_COUNT = 5;
	
	/**
	 * Replaced by a new object on every refreshPage; getData then adopts it as info.
	 */
	ClassTSPAudioInfo m_info = new ClassTSPAudioInfo();
	
	/**
	 * Replaced with a new list on each getSurroundModes call, so a refresh never adds entries to a
	 * list built earlier.
	 */
	ArrayList<ClassTSPInfo> arrSurroundModes = new ArrayList<ClassTSPInfo>();
	
	/**
	 * Owning module; it supplies struTspInfo, m_Comn, thTCPCmd, playBeep, SetUiRunnable and the
	 * screen title. It is null when the system restores the page, and the lifecycle methods below
	 * check for that.
	 */
	private TSPMain pMain;

	/**
	 * The system restores a page through this one; it then builds no view.
	 */
	public TSPAudioModes() {
	}

	/**
	 * The only constructor that gives a working page; init, refreshPage and osTouch all
	 * dereference pMain.
	 */
	public TSPAudioModes(TSPMain pMain) {
		this.pMain = pMain;
	}
	
	/**
	 * Clears the container before inflating, so a re-inflation after rotation replaces the old
	 * rows instead of stacking a second copy. inflate with a non-null parent attaches the layout
	 * and returns that parent, so mRoot ends up as the container itself.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.tsp_module_audio_modes, viewGroup);
		// init needs mRoot, so it must follow the inflate.
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A page re-created without its module has no device to read.
		if (pMain == null)
			return null;
		// Outer frame whose listener returns true for every touch, consuming any touch a child
		// doesn't take so it can't reach views beneath this page.
		FrameLayout root = new FrameLayout(getActivity());
		root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		
		populateViewForOrientation(inflater, root);
		
		return root;
	}

	/**
	 * Re-inflates into the existing frame so the layout for the new orientation is used; init then
	 * runs again, re-registering listeners and rebuilding the values through refreshPage.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (pMain == null)
			return;

		LayoutInflater inflater = LayoutInflater.from(getActivity());

		// getView returns the frame built in onCreateView, which populateViewForOrientation
		// empties and refills.
		ViewGroup vg = (ViewGroup)getView();
		populateViewForOrientation(inflater, vg);
	}

	/**
	 * Clears the module's reference to this page once its view goes away.
	 */
	public void onDestroyView() {
		super.onDestroyView();
		if (pMain == null)
			return;
		
		pMain.mTSPAudioModes = null;
	}
	
	/**
	 * Order matters: lookups and styling, then listeners, then row sizing, then titles, and
	 * refreshPage last, which schedules the first paint of values. initScrollVeiw runs before
	 * showData hides any row, so its visible-row count reflects the layout as inflated.
	 */
	public void init() {
		CustomEventWithScrollView scroll = (CustomEventWithScrollView)mRoot.findViewById(R.id.scroller);
		scroll.setContainer(mRoot);
		
		llMode = (LinearLayout)mRoot.findViewById(R.id.ll_mode);
		llImage = (LinearLayout)mRoot.findViewById(R.id.ll_image);
		llDimension = (LinearLayout)mRoot.findViewById(R.id.ll_dimension);
		llPanorama = (LinearLayout)mRoot.findViewById(R.id.ll_panorama);
		
		setText();
		registerEvent();

		initScrollVeiw();
		
		setScreenInfoTitle(pMain.strTitle);
		setPageTitle("Audio Modes");
		refreshPage();
	}
	
	/**
	 * Titles get the bold font in yellow and value lines the normal font in light gray. Sizes come
	 * from string resources parsed with Float.valueOf, which throws NumberFormatException on a
	 * non-numeric string, and are passed through ClassCommon.getScaleTextSize.
	 */
	private void setText() {
		TextView tvModeTitle = (TextView)mRoot.findViewById(R.id.tv_mode_title);
		TextView tvModeValue = (TextView)mRoot.findViewById(R.id.tv_mode_value);
		TextView tvImageTitle = (TextView)mRoot.findViewById(R.id.tv_image_title);
		TextView tvImageValue = (TextView)mRoot.findViewById(R.id.tv_image_value);
		TextView tvDimensionTitle = (TextView)mRoot.findViewById(R.id.tv_dimension_title);
		TextView tvDimensionValue = (TextView)mRoot.findViewById(R.id.tv_dimension_value);
		TextView tvPanoramaTitle = (TextView)mRoot.findViewById(R.id.tv_panorama_title);
		TextView tvPanoramaValue = (TextView)mRoot.findViewById(R.id.tv_panorama_value);
		
		tvModeTitle.setTypeface(mFontBold);
		tvModeTitle.setText("Mode");
		tvModeTitle.setTextColor(getResources().getColor(R.color.yellow));
		tvModeTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1))));
		tvModeValue.setTypeface(mFontNormal);
		tvModeValue.setTextColor(getResources().getColor(R.color.light_gray));
		tvModeValue.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1))));
		
		tvImageTitle.setTypeface(mFontBold);
		tvImageTitle.setText("Image");
		tvImageTitle.setTextColor(getResources().getColor(R.color.yellow));
		tvImageTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1))));
		tvImageValue.setTypeface(mFontNormal);
		tvImageValue.setTextColor(getResources().getColor(R.color.light_gray));
		tvImageValue.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1))));
		
		tvDimensionTitle.setTypeface(mFontBold);
		tvDimensionTitle.setText("Dimension");
		tvDimensionTitle.setTextColor(getResources().getColor(R.color.yellow));
		tvDimensionTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1))));
		tvDimensionValue.setTypeface(mFontNormal);
		tvDimensionValue.setTextColor(getResources().getColor(R.color.light_gray));
		tvDimensionValue.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1))));
		
		tvPanoramaTitle.setTypeface(mFontBold);
		tvPanoramaTitle.setText("Panorama");
		tvPanoramaTitle.setTextColor(getResources().getColor(R.color.yellow));
		tvPanoramaTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1))));
		tvPanoramaValue.setTypeface(mFontNormal);
		tvPanoramaValue.setTextColor(getResources().getColor(R.color.light_gray));
		tvPanoramaValue.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1))));
	}
	
	/**
	 * Routes the eight rocker buttons and the back button to onTouch.
	 */
	public void registerEvent() {
		ImageButton btnGoBack = (ImageButton)mRoot.findViewById(R.id.ibtn_go_back);
		ImageButton btnMenu = (ImageButton)mRoot.findViewById(R.id.ibtn_menu);
		ImageButton btnModeLeft = (ImageButton)mRoot.findViewById(R.id.ibtn_mode_left);
		ImageButton btnModeRight = (ImageButton)mRoot.findViewById(R.id.ibtn_mode_right);
		ImageButton btnImageLeft = (ImageButton)mRoot.findViewById(R.id.ibtn_image_left);
		ImageButton btnImageRight = (ImageButton)mRoot.findViewById(R.id.ibtn_image_right);
		ImageButton btnDimensionLeft = (ImageButton)mRoot.findViewById(R.id.ibtn_dimension_left);
		ImageButton btnDimensionRight = (ImageButton)mRoot.findViewById(R.id.ibtn_dimension_right);
		ImageButton btnPanoramaLeft = (ImageButton)mRoot.findViewById(R.id.ibtn_panorama_left);
		ImageButton btnPanoramaRight = (ImageButton)mRoot.findViewById(R.id.ibtn_panorama_right);
		
		btnGoBack.setOnTouchListener(this);
		btnModeLeft.setOnTouchListener(this);
		btnModeRight.setOnTouchListener(this);
		btnImageLeft.setOnTouchListener(this);
		btnImageRight.setOnTouchListener(this);
		btnDimensionLeft.setOnTouchListener(this);
		btnDimensionRight.setOnTouchListener(this);
		btnPanoramaLeft.setOnTouchListener(this);
		btnPanoramaRight.setOnTouchListener(this);
	}
	
	/**
	 * Runs through pMain.SetUiRunnable from refreshPage; it adopts the m_info just built and
	 * paints all four rows from it.
	 */
	public void getData() {
		info = 	(ClassTSPAudioInfo)setData();
		
		showData();
	}
	
	/**
	 * Each setter stores its value back into info before painting, so passing the current values
	 * repaints without changing anything.
	 */
	public void showData() {
		setMode(info.getIndexMode());
		setImage(info.getImageCurrentNum());
		setDimension(info.getDimensionCurrentNum());
		setPanorama(info.isOn());
	}
	
	/**
	 * A hidden row returns before storing the index. Otherwise left is disabled at index 0 and
	 * right at the last index; getSurroundModes yields 73 entries, so index 72 disables right, and
	 * 14 leaves both enabled.
	 */
	private void setMode(int indexMode) {
		if (isModeVisible == false) {
			llMode.setVisibility(View.GONE);
			return;
		}
		
		info.setIndexMode(indexMode);
		
		llMode.setVisibility(View.VISIBLE);
		
		TextView tvModeValue = (TextView)mRoot.findViewById(R.id.tv_mode_value);
		// Shows the text of the entry at that position in the mode list; an index at or beyond the
		// list size throws IndexOutOfBoundsException here.
		tvModeValue.setText(""+info.getArrMode().get(info.getIndexMode()).getStr());
		ImageButton btnModeLeft = (ImageButton)mRoot.findViewById(R.id.ibtn_mode_left);
		ImageButton btnModeRight = (ImageButton)mRoot.findViewById(R.id.ibtn_mode_right);
		
		if (info.getIndexMode() == 0) {
			btnModeLeft.setEnabled(false);
			btnModeLeft.setBackgroundResource(R.drawable.list_rocker_left_disabled);
			btnModeRight.setEnabled(true);
			btnModeRight.setBackgroundResource(R.drawable.list_rocker_right_normal);
		} else if (info.getIndexMode() == info.getArrMode().size()-1) {
			btnModeLeft.setEnabled(true);
			btnModeLeft.setBackgroundResource(R.drawable.list_rocker_left_normal);
			btnModeRight.setEnabled(false);
			btnModeRight.setBackgroundResource(R.drawable.list_rocker_right_disabled);
		} else {
			btnModeLeft.setEnabled(true);
			btnModeLeft.setBackgroundResource(R.drawable.list_rocker_left_normal);
			btnModeRight.setEnabled(true);
			btnModeRight.setBackgroundResource(R.drawable.list_rocker_right_normal);
		}
	}
	
	/**
	 * Shows the width as a plain number. Its ends are info's min and max, 0 and 7 as set by
	 * refreshPage: 0 disables left, 7 disables right, and 3 enables both.
	 */
	private void setImage(int imageNum) {
		if (isImageVisible == false) {
			llImage.setVisibility(View.GONE);
			return;
		}
		
		info.setImageCurrentNum(imageNum);
		
		llImage.setVisibility(View.VISIBLE);
		
		TextView tvImageValue = (TextView)mRoot.findViewById(R.id.tv_image_value);
		tvImageValue.setText("" + String.valueOf(info.getImageCurrentNum()));
		
		ImageButton btnImageLeft = (ImageButton)mRoot.findViewById(R.id.ibtn_image_left);
		ImageButton btnImageRight = (ImageButton)mRoot.findViewById(R.id.ibtn_image_right);
		
		// Android calls an OnTouchListener only while its view is enabled, so disabling the button
		// at an end keeps the plus or minus one step in onTouch from going past that end.
		if (info.getImageCurrentNum() == info.getImageMinNum()) {
			btnImageLeft.setEnabled(false);
			btnImageLeft.setBackgroundResource(R.drawable.list_rocker_left_disabled);
			btnImageRight.setEnabled(true);
			btnImageRight.setBackgroundResource(R.drawable.list_rocker_right_normal);
		} else if (info.getImageCurrentNum() == info.getImageMaxNum()) {
			btnImageLeft.setEnabled(true);
			btnImageLeft.setBackgroundResource(R.drawable.list_rocker_left_normal);
			btnImageRight.setEnabled(false);
			btnImageRight.setBackgroundResource(R.drawable.list_rocker_right_disabled);
		} else {
			btnImageLeft.setEnabled(true);
			btnImageLeft.setBackgroundResource(R.drawable.list_rocker_left_normal);
			btnImageRight.setEnabled(true);
			btnImageRight.setBackgroundResource(R.drawable.list_rocker_right_normal);
		}
	}
	
	/**
	 * The range is -3 to 3 as set by refreshPage. Positive values get a leading plus sign: 2 shows
	 * as +2, 0 as 0, and -1 keeps its own minus sign.
	 */
	private void setDimension(int dimensionNum) {
		if (isDimensionVisible == false) {
			llDimension.setVisibility(View.GONE);
			return;
		}
		
		info.setDimensionCurrentNum(dimensionNum);
		
		llDimension.setVisibility(View.VISIBLE);
		
		TextView tvDimensionValue = (TextView)mRoot.findViewById(R.id.tv_dimension_value);
		tvDimensionValue.setText("" + (info.getDimensionCurrentNum() > 0 ? "+" : "") + String.valueOf(info.getDimensionCurrentNum()) + "");
		
		ImageButton btnDimensionLeft = (ImageButton)mRoot.findViewById(R.id.ibtn_dimension_left);
		ImageButton btnDimensionRight = (ImageButton)mRoot.findViewById(R.id.ibtn_dimension_right);
		
		if (info.getDimensionCurrentNum() == info.getDimensionMinNum()) {
			btnDimensionLeft.setEnabled(false);
			btnDimensionLeft.setBackgroundResource(R.drawable.list_rocker_left_disabled);
			btnDimensionRight.setEnabled(true);
			btnDimensionRight.setBackgroundResource(R.drawable.list_rocker_right_normal);
		} else if (info.getDimensionCurrentNum() == info.getDimensionMaxNum()) {
			btnDimensionLeft.setEnabled(true);
			btnDimensionLeft.setBackgroundResource(R.drawable.list_rocker_left_normal);
			btnDimensionRight.setEnabled(false);
			btnDimensionRight.setBackgroundResource(R.drawable.list_rocker_right_disabled);
		} else {
			btnDimensionLeft.setEnabled(true);
			btnDimensionLeft.setBackgroundResource(R.drawable.list_rocker_left_normal);
			btnDimensionRight.setEnabled(true);
			btnDimensionRight.setBackgroundResource(R.drawable.list_rocker_right_normal);
		}
	}
	
	/**
	 * Two-state row: Off disables left and enables right, and On does the reverse, so each button
	 * can only move the row to the other state.
	 */
	private void setPanorama(boolean ison) {
		if (isPanoramaVisible == false) {
			llPanorama.setVisibility(View.GONE);
			return;
		}
		
		info.setOn(ison);
		
		llPanorama.setVisibility(View.VISIBLE);
		
		TextView tvPanoramaValue = (TextView)mRoot.findViewById(R.id.tv_panorama_value);
		tvPanoramaValue.setText((info.isOn() == true) ? "On" : "Off");
		
		ImageButton btnPanoramaLeft = (ImageButton)mRoot.findViewById(R.id.ibtn_panorama_left);
		ImageButton btnPanoramaRight = (ImageButton)mRoot.findViewById(R.id.ibtn_panorama_right);
		
		if (info.isOn() == false) {
			btnPanoramaLeft.setEnabled(false);
			btnPanoramaLeft.setBackgroundResource(R.drawable.list_rocker_left_disabled);
			btnPanoramaRight.setEnabled(true);
			btnPanoramaRight.setBackgroundResource(R.drawable.list_rocker_right_normal);
		} else {
			btnPanoramaLeft.setEnabled(true);
			btnPanoramaLeft.setBackgroundResource(R.drawable.list_rocker_left_normal);
			btnPanoramaRight.setEnabled(false);
			btnPanoramaRight.setBackgroundResource(R.drawable.list_rocker_right_disabled);
		}
	}
	
	/**
	 * Styles and fills the top title; init passes the module's strTitle.
	 */
	public void setScreenInfoTitle(String text) {
		TextView tvTitle = (TextView)mRoot.findViewById(R.id.tv_screen_info_title);
		tvTitle.setTypeface(mFontNormal);
		tvTitle.setText(text);
		tvTitle.setTextColor(getResources().getColor(R.color.light_gray));
		tvTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
	}
	
	/**
	 * Styles and fills the page title line under the screen title.
	 */
	public void setPageTitle(String text) {
		TextView tvTitle = (TextView)mRoot.findViewById(R.id.tv_page_title);
		tvTitle.setTypeface(mFontNormal);
		tvTitle.setText(text);
		tvTitle.setTextColor(getResources().getColor(R.color.light_gray));
		tvTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1))));
	}
	
	/**
	 * Handles the look of a press and the value on screen. Action 0 (ACTION_DOWN) shows the
	 * pressed image, and ACTION_CANCEL or 1 (ACTION_UP) restores the normal one. For image,
	 * dimension and panorama, the release also moves the row on screen at once; the mode row
	 * changes only through refreshPage. Returning true consumes the event, so the buttons raise no
	 * click.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		switch(view.getId()) {
			case R.id.ibtn_go_back :
				// The back button uses different pressed and normal images in landscape and in
				// portrait.
				if (TCApp.isOrientationLandscape()) {
					if (event.getAction() == 0) {
						((ImageButton)view).setImageResource(R.drawable.button_go_back_press);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						((ImageButton)view).setImageResource(R.drawable.button_go_back_normal);
					} else if (event.getAction() == 1) {
						((ImageButton)view).setImageResource(R.drawable.button_go_back_normal);
					}
				} else {
					if (event.getAction() == 0) {
						((ImageButton)view).setImageResource(R.drawable.button_cancel_press_l_p);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						((ImageButton)view).setImageResource(R.drawable.button_cancel_normal_l_p);
					} else if (event.getAction() == 1) {
						((ImageButton)view).setImageResource(R.drawable.button_cancel_normal_l_p);
					}
				}
				break;
	        case R.id.ibtn_menu :
	        	if (TCApp.isOrientationLandscape()) {
					if (event.getAction() == 0) {
						((ImageButton)view).setImageResource(R.drawable.button_blank_press_l_p);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						((ImageButton)view).setImageResource(R.drawable.button_blank_normal_l_p);
					} else if (event.getAction() == 1) {
						((ImageButton)view).setImageResource(R.drawable.button_blank_normal_l_p);
					}
				} else {
					((ImageButton)view).setImageResource(R.drawable.sysui_control_blank_normal_l_p);
				}
	        	break;
			case R.id.ibtn_mode_left :
				if (event.getAction() == 0) {
					view.setBackgroundResource(R.drawable.list_rocker_left_press);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					view.setBackgroundResource(R.drawable.list_rocker_left_normal);
				} else if (event.getAction() == 1) {
					view.setBackgroundResource(R.drawable.list_rocker_left_normal);
				}
				break;
	        case R.id.ibtn_mode_right :
	        	if (event.getAction() == 0) {
					view.setBackgroundResource(R.drawable.list_rocker_right_press);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					view.setBackgroundResource(R.drawable.list_rocker_right_normal);
				} else if (event.getAction() == 1) {
					view.setBackgroundResource(R.drawable.list_rocker_right_normal);
				}
	        	break;
	        case R.id.ibtn_image_left :
	        	if (event.getAction() == 0) {
					view.setBackgroundResource(R.drawable.list_rocker_left_press);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					view.setBackgroundResource(R.drawable.list_rocker_left_normal);
				} else if (event.getAction() == 1) {
					view.setBackgroundResource(R.drawable.list_rocker_left_normal);
					// The screen moves one step before the command thread moves struTspInfo the
					// same way. Example: with CWidth 3 the row shows 3; a right release shows 4,
					// and the thread sends 4.
					setImage(info.getImageCurrentNum() - 1);
				}
				break;
	        case R.id.ibtn_image_right :
	        	if (event.getAction() == 0) {
					view.setBackgroundResource(R.drawable.list_rocker_right_press);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					view.setBackgroundResource(R.drawable.list_rocker_right_normal);
				} else if (event.getAction() == 1) {
					view.setBackgroundResource(R.drawable.list_rocker_right_normal);
					setImage(info.getImageCurrentNum() + 1);
				}
	        	break;
	        case R.id.ibtn_dimension_left :
	        	if (event.getAction() == 0) {
					view.setBackgroundResource(R.drawable.list_rocker_left_press);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					view.setBackgroundResource(R.drawable.list_rocker_left_normal);
				} else if (event.getAction() == 1) {
					view.setBackgroundResource(R.drawable.list_rocker_left_normal);
					// The dimension on screen is struTspInfo.Dimension minus 3. Example: a left
					// release from +1 (Dimension 4) shows 0, and the thread sends 3.
					setDimension(info.getDimensionCurrentNum() - 1);
				}
				break;
	        case R.id.ibtn_dimension_right :
	        	if (event.getAction() == 0) {
					view.setBackgroundResource(R.drawable.list_rocker_right_press);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					view.setBackgroundResource(R.drawable.list_rocker_right_normal);
				} else if (event.getAction() == 1) {
					view.setBackgroundResource(R.drawable.list_rocker_right_normal);
					setDimension(info.getDimensionCurrentNum() + 1);
				}
	        	break;
	        case R.id.ibtn_panorama_left :
	        	if (event.getAction() == 0) {
					view.setBackgroundResource(R.drawable.list_rocker_left_press);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					view.setBackgroundResource(R.drawable.list_rocker_left_normal);
				} else if (event.getAction() == 1) {
					view.setBackgroundResource(R.drawable.list_rocker_left_normal);
					// Left always means off and right always means on, whatever the current state;
					// setPanorama repaints the buttons to match.
					setPanorama(false);
				}
				break;
	        case R.id.ibtn_panorama_right :
	        	if (event.getAction() == 0) {
					view.setBackgroundResource(R.drawable.list_rocker_right_press);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					view.setBackgroundResource(R.drawable.list_rocker_right_normal);
				} else if (event.getAction() == 1) {
					view.setBackgroundResource(R.drawable.list_rocker_right_normal);
					setPanorama(true);
				}
	        	break;
		}
		
		// Every event for every listened view reaches osTouch, which itself keeps only releases.
		osTouch(view, event);
		
		return true;
	}
	
	/**
	 * Sizes each row of main_container from the main bar height: 420 units of REFERENCE_HEIGHT in
	 * landscape or 630 in portrait. That height is split into layout_popup_list_count slots, less
	 * a dip padding converted to pixels. Example: bar height 600 with REFERENCE_HEIGHT 1200 in
	 * landscape gives 210, and a count of 5 gives 42 pixels per slot before the padding is
	 * subtracted.
	 */
	public void initScrollVeiw() { 
		LinearLayout listWrapper = (LinearLayout)mRoot.findViewById(R.id.main_container);
		CustomEventWithScrollView customScroller = (CustomEventWithScrollView)mRoot.findViewById(R.id.scroller);
		
		int height = (int)(((double)TCApp.getMainBarHeight()) * ((double)420 / (double)TCApp.REFERENCE_HEIGHT));
		
		if (TCApp.isOrientationLandscape() == false) {
			height = (int)(((double)TCApp.getMainBarHeight()) * ((double)630 / (double)TCApp.REFERENCE_HEIGHT));
		}
		
		int usefulChildCount = 0;
		
		for (int i = 0; i < listWrapper.getChildCount(); i++) {
			View view = listWrapper.getChildAt(i);
			
			if (view.getVisibility() == View.VISIBLE) {
				++usefulChildCount;
			}
			
			// Every child gets the slot height, hidden or not; only visible children count toward
			// the scroll indicator.
			int itemHeight = height/getResources().getInteger(R.integer.layout_popup_list_count);
			float scrollItemMarginLeftRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.layout_popup_list_scroll_dms_padding), getResources().getDisplayMetrics());
			
			LinearLayout.LayoutParams mLayout = (LinearLayout.LayoutParams)view.getLayoutParams();
			mLayout.height = (int)(itemHeight - scrollItemMarginLeftRight);
		}
		
		ImageButton btn_down = (ImageButton)mRoot.findViewById(R.id.ibtn_down);
		
		// The down indicator is active only when there are more visible rows than slots; equal
		// counts leave it disabled.
		if(usefulChildCount > getResources().getInteger(R.integer.layout_popup_list_count)) {
			btn_down.setBackgroundResource(R.drawable.scroll_indicator_down_activity);
		} else {
			btn_down.setBackgroundResource(R.drawable.scroll_indicator_down_disable);
		}
	}
	
	/**
	 * Returns m_info itself rather than a copy, which is why info and m_info share changes after
	 * getData.
	 */
	public Object setData() {
		return m_info;
	}

	/**
	 * Overrides the DefaultFragment hook with a body that does nothing.
	 */
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
	}
	
	/**
	 * Acts only on ACTION_UP: the first test drops everything but up and down, and the second
	 * drops down. Back plays a beep and leaves through quit() without sending anything. Any other
	 * release starts a new pMain.thTCPCmd, stored before it starts, so the next press joins it and
	 * commands run one after another in press order.
	 */
	public void osTouch(final View view, MotionEvent event) {
		if (event.getAction()!=MotionEvent.ACTION_UP&& event.getAction()!=MotionEvent.ACTION_DOWN){
			return;
		}
		
		if (event.getAction()!=MotionEvent.ACTION_UP) {
			return;
		}
		
		if(view.getId() == R.id.ibtn_go_back) {
			pMain.playBeep();
			quit();
			return;
		}
		
		// Only one command thread runs at a time. A press that arrives while isThreadAlive reports
		// true is sent once that command has finished.
		final Thread prevCmd = pMain.thTCPCmd;
		if(pMain.isThreadAlive()){
			log.print("this.isThreadAlive() == true then wait!!");
		}
		
		pMain.thTCPCmd = new Thread(new Runnable() {
			@Override
			public void run() {
				// If this thread is interrupted while waiting, it returns without reading or
				// sending anything.
				if(prevCmd != null) {
					try { prevCmd.join(); } catch (InterruptedException e) { return; }
				}
				// getTSPInfo is called with the shared struTspInfo before any case runs, and the
				// checks below then read and change that struct's fields.
				pMain.m_Comn.getTSPInfo(pMain.struTspInfo);
				
				switch (view.getId()) {
					// Dimension moves one step within 0 to 6 (shown as -3 to 3) and is sent with
					// command byte 58. At either end nothing is sent and no beep plays.
					case R.id.ibtn_dimension_left :
						if(pMain.struTspInfo.Dimension>0){
							pMain.playBeep();
							pMain.struTspInfo.Dimension--;
							pMain.m_Comn.conSetAVR((byte)58, pMain.struTspInfo.Dimension);
						}
						break;
					case R.id.ibtn_dimension_right :
						if(pMain.struTspInfo.Dimension<6){
							pMain.playBeep();
							pMain.struTspInfo.Dimension++;
							pMain.m_Comn.conSetAVR((byte)58, pMain.struTspInfo.Dimension);
						}
						break;
					// CWidth moves within 0 to 7, matching the eight entries of imageNums in
					// refreshPage, and is sent with command byte 57.
					case R.id.ibtn_image_left :
						if(pMain.struTspInfo.CWidth>0){
							pMain.playBeep();
							pMain.struTspInfo.CWidth--;
							pMain.m_Comn.conSetAVR((byte)57, pMain.struTspInfo.CWidth);
						}
						break;
					case R.id.ibtn_image_right :
						if(pMain.struTspInfo.CWidth<7){
							pMain.playBeep();
							pMain.struTspInfo.CWidth++;
							pMain.m_Comn.conSetAVR((byte)57, pMain.struTspInfo.CWidth);
						}
						break;
					// The mode buttons keep no local index. They send byte 90 (left) or 89 (right)
					// with a zero argument; if getTSPInfo then returns true, refreshPage runs on
					// this thread and rebuilds m_info and the row visibility from the new
					// SurroundMode.
					case R.id.ibtn_mode_left :
						pMain.playBeep();
						pMain.m_Comn.conSetAVR((byte)90, (byte)0);
						
						if(pMain.m_Comn.getTSPInfo(pMain.struTspInfo)){
			    			refreshPage();
		    			}
						
						break;
					case R.id.ibtn_mode_right :
						pMain.playBeep();
		    			pMain.m_Comn.conSetAVR((byte)89, (byte)0);
		    			
		    			if(pMain.m_Comn.getTSPInfo(pMain.struTspInfo)){
			    			refreshPage();
		    			}
		    			
						break;
					// Panorama is sent with byte 56 only when it actually changes between 0 and 1;
					// a press that would leave it unchanged sends nothing and plays no beep.
					case R.id.ibtn_panorama_left :
						if(pMain.struTspInfo.Panorama ==1) {
							pMain.playBeep();
							pMain.struTspInfo.Panorama = 0;
							pMain.m_Comn.conSetAVR((byte)56, pMain.struTspInfo.Panorama);
						}
						break;
					case R.id.ibtn_panorama_right :
						if(pMain.struTspInfo.Panorama ==0) {
							pMain.playBeep();
							pMain.struTspInfo.Panorama =1;
							pMain.m_Comn.conSetAVR((byte)56, pMain.struTspInfo.Panorama);
						}
						break;
					default:
						break;
				}
				
			}
		});

		// The thread is started after being stored in pMain.thTCPCmd, so a press that arrives now
		// already sees it as the thread to join.
		pMain.thTCPCmd.start();
		log.print("*************************************************************");
	}
	
    /**
     * This page supplies no array data; callers get null.
     */
    public ArrayList<?> setArrayData() {
    	return null;
    }
    
    /**
     * Builds the mode list in which each ClassTSPInfo's id equals its position (73 entries, 0 to
     * 72), so struTspInfo.SurroundMode indexes it directly.
     */
    public ArrayList<ClassTSPInfo> getSurroundModes() {
    	String Surround[] = {"", "PURE AUDIO", "2CH DOWNMIX", "STEREO", "MULTI PCM", 
				"MULTI PCM + DOLBY EX", "MULTI PCM + PLIIx MOVIE", "MULTI PCM + PLIIx MUSIC", "MULTI PCM + PLIIz", "MULTI PCM DIRECT", 
				"DOLBY PLII MOVIE", "DOLBY PLII MUSIC", "DOLBY PLII GAME", "DOLBY PLIIx MOVIE", "DOLBY PLIIx MUSIC", 
				"DOLBY PLIIx GAME", "DOLBY PLIIz HEIGHT", "DOLBY DIGITAL", "DOLBY DIGITAL EX", "DOLBY D + PLIIx MOVIE", 
				"DOLBY D + PLIIx MUSIC", "DOLBY D + PLIIz", "DOLBY DIGITAL +", "DOLBY D + EX", "DOLBY D + PLIIx MOVIE", 
				"DOLBY D + PLIIx MUSIC", "DOLBY D + PLIIz", "DOLBY TrueHD", "DOLBY HD + EX", "DOLBY HD + PLIIx MOVIE", 
				"DOLBY HD + PLIIx MUSIC", "DOLBY HD + PLIIz", "NEO:6 CINEMA", "NEO:6 MUSIC", "DTS SURROUND", 
				"DTS + NEO:6", "DTS + PLIIx MOVIE", "DTS + PLIIx MUSIC", "DTS + PLIIz", "DTS-ES Matrix", 
				"DTS-ES Discrete", "DTS 96/24", "DTS 96/24 ES Matrix", "DTS-HD Master Audio", "DTS-HD High Resolution", 
				"DTS-HD + NEO:6", "DTS-HD + PLIIx MOVIE", "DTS-HD + PLIIx MUSIC", "DTS-HD + PLIIz", "DTS Express", 
				"DTS-HD LBR", "Reserved1", "Reserved2", "Reserved3", "Reserved4", 
				"Reserved5", "Reserved6", "Reserved7", "Reserved8", "Reserved9", 
				"Reserved10", "Reserved11", "THEATER", "MOVIE", "HALL", 
				"GAME", "STADIUM", "MCH STEREO", "F.S.S", "A.L.C", 
				"Reserved12", "Reserved13", "DSD"};

    	// start from a fresh list so repeated refreshes don't append duplicates
    	arrSurroundModes = new ArrayList<ClassTSPInfo>();

    	for(int i=0;i<Surround.length;i++){
 			ClassTSPInfo temp = new ClassTSPInfo();
 			temp.setId(i);
 			temp.setStr(Surround[i]);
 			arrSurroundModes.add(temp);
		}
    	
    	return arrSurroundModes;
    }

	@Override
	public void updateView() {
	}
	
	/**
	 * Called from the UI thread through init and from the command thread after a mode press. It
	 * fills a new m_info instead of editing the one on screen, then leaves painting to getData.
	 * Any exception, such as an index outside imageNums or dimensionNums, is logged and skips the
	 * remaining steps, including the visibility flags and the getData hand-off.
	 */
	public void refreshPage(){
		log.print("OTSPAudioModesActivity::refreshPage()");
        try{
	    	m_info = new ClassTSPAudioInfo();
	    	
	    	m_info.setArrMode(getSurroundModes());
	    	m_info.setIndexMode(pMain.struTspInfo.SurroundMode);
	    	
	    	int[] imageNums = {0, 1, 2, 3, 4, 5, 6, 7};
	    	// CWidth 0 to 7 maps one-to-one onto the width shown; min 0 and max 7 are taken from
	    	// the ends of the array.
	    	m_info.setImageCurrentNum(imageNums[pMain.struTspInfo.CWidth]);
	    	m_info.setImageMaxNum(imageNums[imageNums.length - 1]);
	    	m_info.setImageMinNum(imageNums[0]);

	    	int[] dimensionNums = {-3, -2, -1, 0, 1, 2, 3};
	    	// Dimension 0 to 6 maps to -3 to 3: Dimension 0 shows -3, 3 shows 0, and 6 shows +3.
	    	m_info.setDimensionCurrentNum(dimensionNums[pMain.struTspInfo.Dimension]);
	    	m_info.setDimensionMaxNum(dimensionNums[dimensionNums.length - 1]);
	    	m_info.setDimensionMinNum(dimensionNums[0]);
	    	
	    	// Any nonzero Panorama counts as on.
	    	m_info.setOn((pMain.struTspInfo.Panorama == 0) ? false : true);
            
            isModeVisible = true;
            
            // Only SurroundMode 14, the entry labelled DOLBY PLIIx MUSIC in getSurroundModes,
            // shows the image, dimension and panorama rows; every other mode hides all three.
            if(pMain.struTspInfo.SurroundMode == 14) {
            	isImageVisible = true;
            	isDimensionVisible = true;
            	isPanoramaVisible = true;
            	
            } else {
            	isImageVisible = false;
            	isDimensionVisible = false;
            	isPanoramaVisible = false;
            	
            }
	    	
	    	// refreshPage can run on the command thread, so the views are touched only inside the
	    	// Runnable given to pMain.SetUiRunnable.
	    	pMain.SetUiRunnable(new Runnable(){
				@Override
				public void run() {
					getData();
				}
	    	});
  		}catch(Exception e){
  			log.print("OTSPAudioModesActivity::refreshPage() - error:"+e);
  		}
	}

}
