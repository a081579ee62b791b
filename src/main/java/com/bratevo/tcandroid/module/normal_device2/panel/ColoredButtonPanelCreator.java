/*
 * Builds a panel of four colored buttons inside a ConstraintLayout root and sends their touches
 * toward running a page button. addPanel creates four clickable outline views and places them as a
 * 2x2 grid, a vertical column or a horizontal row. It then fills each outline with a horizontal
 * chain of spacer, button image and spacer, whose weights depend on panelType and orientation.
 * loadButtons maps each page button's idx 0 to 3 onto one outline: it gives the outline an image
 * and a touch handler or, if the button is hidden, makes it unclickable. A touch stores the view's
 * tag in btn_id and passes the event to gestureDetector, and runModule runs the page button whose
 * hbtn_id matches.
 */
package com.bratevo.tcandroid.module.normal_device2.panel;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.module.normal_device2.data.PanelDTO;
import com.bratevo.tcandroid.module.normal_device2.helper.NormalDevice2Utils;

import java.util.Iterator;

public class ColoredButtonPanelCreator extends PanelCreator implements View.OnTouchListener {

	/**
	 * Taken from the module's activity in addPanel; getBaseImageView needs it, so it must be set
	 * before setOutLineCommon runs.
	 */
	private Context context;
	private ViewGroup rootLayout;
	/**
	 * Anchor view whose id the outline constraints attach to at the panel's outer edges.
	 */
	private View background;

	// NEXT OUT LINE(뷰 행렬 변경용)
	private ImageView mLayout1, mLayout2, mLayout3, mLayout4;
	// IMAGE VIEW BUTTON
	private ImageView iv1, iv2, iv3, iv4;
	// OFF SET
	private int margin;


	@Override
	public void addPanel(NormalDeviceMainModule2 p, ViewGroup rootLayout, View background, PanelDTO panelInfo, int panelType) {
		// The base call gets no background, so it is kept here for the outline layouts; panelType,
		// panelInfo and pMain read below are inherited fields.
		super.addPanel(p, rootLayout, panelInfo, panelType);
		context = p.getActivity();

		this.rootLayout = rootLayout;
		this.background = background;
		// panelType 9 uses its own margin dimension; getDimension returns pixels as a float,
		// truncated here to int.
		if (panelType == 9) {
			margin = (int) context.getResources().getDimension(R.dimen.normal_device_2_panel_common_margin_9panel);
		} else {
			margin = (int) context.getResources().getDimension(R.dimen.normal_device_2_panel_common_margin);
		}

		// Must run first: the layout methods and setWeightSettings read mLayout1 to mLayout4 and
		// iv1 to iv4, which stay null until this creates them.
		setOutLineCommon();

		// panelType 3 always gets the 2x2 grid whatever the orientation; otherwise landscape
		// stacks the four slots vertically and portrait lines them up in one row.
		if (panelType == 3) {
			setOutLine2by2();
		} else if (TCApp.isOrientationLandscape()) {
			setOutLine1by4();
		} else {
			setOutLine4by1();
		}

		// setting button layout size with panel type
		setWeightSettings(mLayout1, iv1);
		setWeightSettings(mLayout2, iv2);
		setWeightSettings(mLayout3, iv3);
		setWeightSettings(mLayout4, iv4);

		// Runs last because it sets images and touch handling on views that must already exist in
		// the root.
		loadButtons();
	}

	// 1x4 레이아웃
	private void setOutLine1by4() {
		// Chains the four outlines top to bottom, each spanning the background's width; only the
		// last takes a bottom margin, so each vertical gap is one margin, coming from the lower
		// slot's top margin.
		ConstraintLayout.LayoutParams imageView1Params = (ConstraintLayout.LayoutParams) mLayout1.getLayoutParams();
		imageView1Params.leftToLeft = background.getId();
		imageView1Params.topToTop = background.getId();
		imageView1Params.rightToRight = background.getId();
		imageView1Params.bottomToTop = mLayout2.getId();
		imageView1Params.topMargin = margin;
		imageView1Params.leftMargin = margin;
		imageView1Params.rightMargin = margin;

		ConstraintLayout.LayoutParams imageView2Params = (ConstraintLayout.LayoutParams) mLayout2.getLayoutParams();
		imageView2Params.leftToLeft = background.getId();
		imageView2Params.topToBottom = mLayout1.getId();
		imageView2Params.rightToRight = background.getId();
		imageView2Params.bottomToTop = mLayout3.getId();
		imageView2Params.topMargin = margin;
		imageView2Params.leftMargin = margin;
		imageView2Params.rightMargin = margin;

		ConstraintLayout.LayoutParams imageView3Params = (ConstraintLayout.LayoutParams) mLayout3.getLayoutParams();
		imageView3Params.leftToLeft = background.getId();
		imageView3Params.topToBottom = mLayout2.getId();
		imageView3Params.rightToRight = background.getId();
		imageView3Params.bottomToTop = mLayout4.getId();
		imageView3Params.topMargin = margin;
		imageView3Params.leftMargin = margin;
		imageView3Params.rightMargin = margin;

		ConstraintLayout.LayoutParams imageView4Params = (ConstraintLayout.LayoutParams) mLayout4.getLayoutParams();
		imageView4Params.leftToLeft = background.getId();
		imageView4Params.topToBottom = mLayout3.getId();
		imageView4Params.rightToRight = background.getId();
		imageView4Params.bottomToBottom = background.getId();
		imageView4Params.topMargin = margin;
		imageView4Params.leftMargin = margin;
		imageView4Params.rightMargin = margin;
		imageView4Params.bottomMargin = margin;
	}

	// 4x1 레이아웃
	private void setOutLine4by1() {
		// Chains the outlines left to right in one row; the first has margins on both sides and
		// the rest only on the right, so every gap and both outer edges measure one margin.
		ConstraintLayout.LayoutParams imageView1Params = (ConstraintLayout.LayoutParams) mLayout1.getLayoutParams();
		imageView1Params.leftToLeft = background.getId();
		imageView1Params.topToTop = background.getId();
		imageView1Params.rightToLeft = mLayout2.getId();
		imageView1Params.bottomToBottom = background.getId();
		imageView1Params.topMargin = margin;
		imageView1Params.leftMargin = margin;
		imageView1Params.rightMargin = margin;
		imageView1Params.bottomMargin = margin;

		ConstraintLayout.LayoutParams imageView2Params = (ConstraintLayout.LayoutParams) mLayout2.getLayoutParams();
		imageView2Params.leftToRight = mLayout1.getId();
		imageView2Params.topToTop = background.getId();
		imageView2Params.rightToLeft = mLayout3.getId();
		imageView2Params.bottomToBottom = background.getId();
		imageView2Params.topMargin = margin;
		imageView2Params.rightMargin = margin;
		imageView2Params.bottomMargin = margin;

		ConstraintLayout.LayoutParams imageView3Params = (ConstraintLayout.LayoutParams) mLayout3.getLayoutParams();
		imageView3Params.leftToRight = mLayout2.getId();
		imageView3Params.topToTop = background.getId();
		imageView3Params.rightToLeft = mLayout4.getId();
		imageView3Params.bottomToBottom = background.getId();
		imageView3Params.topMargin = margin;
		imageView3Params.rightMargin = margin;
		imageView3Params.bottomMargin = margin;

		ConstraintLayout.LayoutParams imageView4Params = (ConstraintLayout.LayoutParams) mLayout4.getLayoutParams();
		imageView4Params.leftToRight = mLayout3.getId();
		imageView4Params.topToTop = background.getId();
		imageView4Params.rightToRight = background.getId();
		imageView4Params.bottomToBottom = background.getId();
		imageView4Params.topMargin = margin;
		imageView4Params.rightMargin = margin;
		imageView4Params.bottomMargin = margin;
	}

	// 2x2 레이아웃
	private void setOutLine2by2() {
		// Slot 1 is top left, 2 top right, 3 bottom left, 4 bottom right; left margins on slots 2
		// and 4 and top margins on slots 3 and 4 make the inner gaps one margin wide.
		ConstraintLayout.LayoutParams imageView1Params = (ConstraintLayout.LayoutParams) mLayout1.getLayoutParams();
		imageView1Params.leftToLeft = background.getId();
		imageView1Params.topToTop = background.getId();
		imageView1Params.rightToLeft = mLayout2.getId();
		imageView1Params.bottomToTop = mLayout3.getId();
		imageView1Params.topMargin = margin;
		imageView1Params.leftMargin = margin;

		ConstraintLayout.LayoutParams imageView2Params = (ConstraintLayout.LayoutParams) mLayout2.getLayoutParams();
		imageView2Params.leftToRight = mLayout1.getId();
		imageView2Params.topToTop = background.getId();
		imageView2Params.rightToRight = background.getId();
		imageView2Params.bottomToTop = mLayout4.getId();
		imageView2Params.topMargin = margin;
		imageView2Params.leftMargin = margin;
		imageView2Params.rightMargin = margin;

		ConstraintLayout.LayoutParams imageView3Params = (ConstraintLayout.LayoutParams) mLayout3.getLayoutParams();
		imageView3Params.leftToLeft = background.getId();
		imageView3Params.topToBottom = mLayout1.getId();
		imageView3Params.rightToLeft = mLayout4.getId();
		imageView3Params.bottomToBottom = background.getId();
		imageView3Params.topMargin = margin;
		imageView3Params.leftMargin = margin;
		imageView3Params.bottomMargin = margin;

		ConstraintLayout.LayoutParams imageView4Params = (ConstraintLayout.LayoutParams) mLayout4.getLayoutParams();
		imageView4Params.leftToRight = mLayout3.getId();
		imageView4Params.topToBottom = mLayout2.getId();
		imageView4Params.rightToRight = background.getId();
		imageView4Params.bottomToBottom = background.getId();
		imageView4Params.topMargin = margin;
		imageView4Params.leftMargin = margin;
		imageView4Params.rightMargin = margin;
		imageView4Params.bottomMargin = margin;
	}

	private void setOutLineCommon() {
		// Outlines are built active, so they are clickable and drawn with the selector background;
		// they join the root now so the layout methods can constrain them.
		mLayout1 = getBaseImageView(true);
		mLayout2 = getBaseImageView(true);
		mLayout3 = getBaseImageView(true);
		mLayout4 = getBaseImageView(true);

		rootLayout.addView(mLayout1);
		rootLayout.addView(mLayout2);
		rootLayout.addView(mLayout3);
		rootLayout.addView(mLayout4);

		// image view button
		iv1 = getBaseImageView(false);
		iv2 = getBaseImageView(false);
		iv3 = getBaseImageView(false);
		iv4 = getBaseImageView(false);
	}

	/**
	 * Splits one outline's width into a horizontal chain sub1, main, sub2 of 0-width views sharing
	 * space by weight, with main also pinned to the outline's top and bottom. For example
	 * panelType 6 in portrait gives 1.0, 0.5 and 0.5, so main takes 1.0 / 2.0, half the width, and
	 * each spacer a quarter; panelType 3 gives main 1.1 / 3.0, about 37 percent.
	 */
	private void setWeightSettings(ImageView imageView, ImageView main) {
		ImageView sub1 = getBaseImageView(false);
		ImageView sub2 = getBaseImageView(false);
		float mainWeight, sub1Weight, sub2Weight;
		if (panelType == 3) {

			mainWeight = 1.1f;
			sub1Weight = 0.95f;
			sub2Weight = 0.95f;
		} else if (panelType == 6) {
			if (TCApp.isOrientationLandscape()) {
				mainWeight = 1.0f;
				sub1Weight = 1.0f;
				sub2Weight = 1.0f;
			} else {
				mainWeight = 1.0f;
				sub1Weight = 0.5f;
				sub2Weight = 0.5f;
			}
		} else if (panelType == 9) {
			if (TCApp.isOrientationLandscape()) {
				mainWeight = 1.0f;
				sub1Weight = 0.5f;
				sub2Weight = 0.5f;
			} else {
				// Portrait panelType 9: main gets 1.0 / 1.72, about 58 percent of the outline
				// width.
				mainWeight = 1.0f;
				sub1Weight = 0.36f;
				sub2Weight = 0.36f;
			}
		} else {
			// Any panelType other than 3, 6 or 9 lands here with equal weights, so main gets a
			// third of the width.
			mainWeight = 1.0f;
			sub1Weight = 1.0f;
			sub2Weight = 1.0f;
		}

		// Added before their constraints are set; the params below are read back from each view
		// and edited in place.
		rootLayout.addView(main);
		rootLayout.addView(sub1);
		rootLayout.addView(sub2);

		// weight settings;
		// sub1
		ConstraintLayout.LayoutParams sub1Params = (ConstraintLayout.LayoutParams) sub1.getLayoutParams();
		sub1Params.leftToLeft = imageView.getId();
		sub1Params.rightToLeft = main.getId();
		sub1Params.horizontalWeight = sub1Weight;

		// main
		ConstraintLayout.LayoutParams mainParams = (ConstraintLayout.LayoutParams) main.getLayoutParams();
		mainParams.leftToRight = sub1.getId();
		mainParams.rightToLeft = sub2.getId();
		mainParams.topToTop = imageView.getId();
		mainParams.bottomToBottom = imageView.getId();
		mainParams.horizontalWeight = mainWeight;

		// sub2
		ConstraintLayout.LayoutParams sub2Params = (ConstraintLayout.LayoutParams) sub2.getLayoutParams();
		sub2Params.leftToRight = main.getId();
		sub2Params.rightToRight = imageView.getId();
		sub2Params.horizontalWeight = sub2Weight;
	}

	/**
	 * Creates an ImageView with a fresh generated id and 0 by 0 ConstraintLayout params; in
	 * ConstraintLayout a 0 size means match constraints, so size comes from the constraints and
	 * weights set later.
	 */
	private ImageView getBaseImageView(boolean isActive) {
		ImageView rect = new ImageView(context);
		rect.setId(ViewCompat.generateViewId());

		ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rect.getLayoutParams();
		if (params == null) {
			params = new ConstraintLayout.LayoutParams(0, 0);
		} else {
			params.width = 0;
			params.height = 0;
		}

		rect.setLayoutParams(params);

		// Only outlines pass true; button images get no background and no click handling.
		if (isActive) {
			rect.setEnabled(true);
			rect.setClickable(true);
			rect.setBackgroundResource(R.drawable.selector_btn);
		}

		return rect;
	}

	/**
	 * 4-Colored button panel button disables
	 *
	 * @param buttonInfo button info
	 */
	private void setDisableButton(TC_CoreModel.Pages_Buttons buttonInfo) {
		// Only clickability is turned off; the outline stays visible with its selector background,
		// and an idx outside 0 to 3 changes nothing.
		if (buttonInfo.idx == 0) {
			mLayout1.setClickable(false);
		} else if (1 == buttonInfo.idx) {
			mLayout2.setClickable(false);
		} else if (2 == buttonInfo.idx) {
			mLayout3.setClickable(false);
		} else if (3 == buttonInfo.idx) {
			mLayout4.setClickable(false);
		}
	}

	/**
	 * set colored button image with button id
	 */
	private void loadButtons() {
		// Each button's idx picks its slot, idx 0 using iv1 and mLayout1 up to idx 3 with iv4 and
		// mLayout4; any other idx is skipped.
		for (TC_CoreModel.Pages_Buttons bt : panelInfo.page.buttons) {
			// A nonzero hidden value leaves the slot's image unset and makes its outline
			// unclickable.
			if (bt.hidden != 0) {
				setDisableButton(bt);
				continue;
			}

			if (bt.idx == 0) {
				// set colored button background
				NormalDevice2Utils.getInstance().setColoredButtonBackground(iv1, bt.hbtn_id);
				NormalDevice2Utils.getInstance().setMarginColoredButton(pMain.getContext(), pMain.device2Info.panelType, iv1);
				// The outline, not the image, is activated with hbtn_id and this creator, which
				// implements View.OnTouchListener.
				NormalDevice2Utils.getInstance().setActivateButton(mLayout1, bt.hbtn_id, this);
			} else if (1 == bt.idx) {
				// set colored button background
				NormalDevice2Utils.getInstance().setColoredButtonBackground(iv2, bt.hbtn_id);
				NormalDevice2Utils.getInstance().setMarginColoredButton(pMain.getContext(), pMain.device2Info.panelType, iv2);
				NormalDevice2Utils.getInstance().setActivateButton(mLayout2, bt.hbtn_id, this);
			} else if (2 == bt.idx) {
				// set colored button background
				NormalDevice2Utils.getInstance().setColoredButtonBackground(iv3, bt.hbtn_id);
				NormalDevice2Utils.getInstance().setMarginColoredButton(pMain.getContext(), pMain.device2Info.panelType, iv3);
				NormalDevice2Utils.getInstance().setActivateButton(mLayout3, bt.hbtn_id, this);
			} else if (3 == bt.idx) {
				// set colored button background
				NormalDevice2Utils.getInstance().setColoredButtonBackground(iv4, bt.hbtn_id);
				NormalDevice2Utils.getInstance().setMarginColoredButton(pMain.getContext(), pMain.device2Info.panelType, iv4);
				NormalDevice2Utils.getInstance().setActivateButton(mLayout4, bt.hbtn_id, this);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d("devlog", "[devlog] setActivateButton ACTION_DOWN");
				// The cast unboxes the view's tag, so a touched view must carry an Integer tag; a
				// null or other tag throws. btn_id keeps the value for runModule.
				btn_id = (int) v.getTag();
				break;
		}
		// Every event, not only ACTION_DOWN, goes to gestureDetector, and its result tells the
		// framework whether the touch was consumed.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	void runModule() {
		// -1 means no button recorded; otherwise beep, then run the first page button whose
		// hbtn_id equals btn_id. With no match only the beep happens, and btn_id is not reset
		// here.
		if (btn_id != -1) {
			pMain.mCore.PlayHapticBeep();
			for (TC_CoreModel.Pages_Buttons button : panelInfo.page.buttons) {
				if (button.hbtn_id == btn_id) {
					pMain.RunModule(button);
					break;
				}
			}
		}
	}
}
