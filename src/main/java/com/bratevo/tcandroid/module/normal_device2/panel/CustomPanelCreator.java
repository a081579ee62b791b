/*
 * Fills a LinearLayout-style root with a fixed row or column of four equal-share cells, two text
 * labels and two image cells showing colored drawables. Entries prefixed "colored:" become image
 * cells through getImageView, the rest become centered TextViews, and each cell's margins depend
 * on its position. runModule is empty, so these cells start no module action here.
 */
package com.bratevo.tcandroid.module.normal_device2.panel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.module.normal_device2.data.PanelDTO;

public class CustomPanelCreator extends PanelCreator {


	@Override
	public void addPanel(NormalDeviceMainModule2 p, ViewGroup rootLayout, PanelDTO panelInfo, int panelType) {
		super.addPanel(p, rootLayout, panelInfo, panelType);
		// The entries are fixed; a "colored:" prefix marks an image cell and the text after it
		// names the color.
		String[] customTxtArr = {
				"Page+",
				"Page-",
				"colored:red",
				"colored:green"
		};
		int mainTextLength = customTxtArr.length;
		addCustomView(p.getContext(), customTxtArr, rootLayout);
	}

	private void addCustomView(Context context, String[] customTxtArr, ViewGroup rootLayout) {
		LinearLayout.LayoutParams params;
		// Landscape gives each cell full width and an equal share of height, forming a column;
		// portrait gives full height and an equal share of width, forming a row.
		if (TCApp.isOrientationLandscape()) {
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
		} else {
			params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		}

		for (int i = 0; i < customTxtArr.length; i++) {
			View txtView;
			String customText = customTxtArr[i];

			// colored - 빨, 노, 녹, 파 컬러 버튼 추가
			if (customText.indexOf("colored:") == 0) {
				txtView = getImageView(context, customText.substring("colored:".length()));
			} else { // 텍스트 버튼 추가
				txtView = new TextView(context);
				((TextView) txtView).setGravity(Gravity.CENTER);
				txtView.setBackgroundColor(context.getResources().getColor(R.color.circular_seekbar_circle_empty));
				((TextView) txtView).setText(customText);
			}
			// The shared params object is reset on each pass so a wider inner margin from the
			// previous cell doesn't carry over.
			params.topMargin = margin1DP;
			params.leftMargin = margin1DP;
			params.rightMargin = margin1DP;
			params.bottomMargin = margin1DP;

			// Outer edges keep margin1DP and sides facing a neighbour take margin1dot5DP; with
			// four cells in landscape, cell 0 gets a wider bottom, cells 1 and 2 wider top and
			// bottom, cell 3 a wider top. A single cell keeps margin1DP all round.
			if (TCApp.isOrientationLandscape()) {
				if (i == 0 && i != customTxtArr.length - 1) params.bottomMargin = margin1dot5DP;
				if (i > 0 && i < customTxtArr.length - 1) {
					params.topMargin = margin1dot5DP;
					params.bottomMargin = margin1dot5DP;
				}
				if (i > 0 && i == customTxtArr.length - 1) params.topMargin = margin1dot5DP;
			} else {
				if (i == 0 && i != customTxtArr.length - 1) params.rightMargin = margin1dot5DP;

				if (i > 0 && i < customTxtArr.length - 1) {
					params.leftMargin = margin1dot5DP;
					params.rightMargin = margin1dot5DP;
				}

				if (i > 0 && i == customTxtArr.length - 1) params.leftMargin = margin1dot5DP;
			}
			// each view gets its own copy so per-index margins are kept
			txtView.setLayoutParams(new LinearLayout.LayoutParams(params));

			rootLayout.addView(txtView);
		}
	}

	private ImageView getImageView(Context context, String colorName) {
		ImageView buttonImageView;
		buttonImageView = new ImageView(context);
		// Padding is in pixels; a color other than red, green, yellow or blue leaves the cell with
		// only this padding and background and no image.
		buttonImageView.setPadding(10, 10, 10, 10);
		buttonImageView.setBackgroundColor(context.getResources().getColor(R.color.circular_seekbar_circle_empty));

		if ("red".equals(colorName)) {
			buttonImageView.setImageDrawable(context.getDrawable(R.drawable.red_p));
		} else if ("green".equals(colorName)) {
			buttonImageView.setImageDrawable(context.getDrawable(R.drawable.green_p));
		} else if ("yellow".equals(colorName)) {
			buttonImageView.setImageDrawable(context.getDrawable(R.drawable.yellow_p));
		} else if ("blue".equals(colorName)) {
			buttonImageView.setImageDrawable(context.getDrawable(R.drawable.blue_p));
		}
		return buttonImageView;
	}

	/**
	 * Empty, so this panel runs no module.
	 */
	@Override
	void runModule() {
	}
}
