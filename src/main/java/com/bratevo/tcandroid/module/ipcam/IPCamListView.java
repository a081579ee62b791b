/*
 * Shows the camera list page: it inflates the layout, sizes its parts against TCApp's reference
 * screen size, and fills the ListView with a CamAdapter built from camDatas. The sizes are set in
 * onCreateView and again on every configuration change. The adapter is rebuilt on every onResume.
 * The close, cycle and multi buttons play a haptic beep and then call the matching IPCamMainModule
 * method. setItemSize and updataCamdata both need the views that onCreateView creates, and the
 * fragment lifecycle runs onCreateView before onResume.
 */
package com.bratevo.tcandroid.module.ipcam;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.ipcam.adapter.CamAdapter;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;

public class IPCamListView extends DefaultFragment {

	/**
	 * Parent module that gets the button callbacks and is handed to each CamAdapter; it stays null
	 * when the no-argument constructor is used.
	 */
	private IPCamMainModule pMain;

	private View mRoot;
	private TextView id_ipcam_module_ipcam_control_title;
	private ListView id_ipcam_module_ipcam_listview_list;

	/**
	 * Size in pixels of one camera item, recomputed by setItemSize; every other size on the page
	 * is derived from these two values.
	 */
	private int mItemWidth;
	private int mItemHeight;

	/**
	 * The two-argument constructor stores the caller's list itself, so entries the caller adds
	 * show up at the next updataCamdata.
	 */
	private ArrayList<ITCData.CCamData> camDatas = new ArrayList<>();
	private CamAdapter mCamAdapter;

	/**
	 * Leaves pMain null and camDatas empty; a button tap would then fail when it calls into pMain.
	 */
	public IPCamListView() {
	}

	public IPCamListView(IPCamMainModule p, ArrayList<ITCData.CCamData> camData) {
		pMain = p;
		camDatas = camData;
	}

	@Override
	public View onCreateView(LayoutInflater i, ViewGroup vg, Bundle b) {
		super.onCreateView(i, vg, b);

		mRoot = i.inflate(R.layout.ipcam_module_list_page, vg, false);

		id_ipcam_module_ipcam_listview_list = (ListView) mRoot.findViewById(R.id.id_ipcam_module_ipcam_listview_list);
		id_ipcam_module_ipcam_control_title = (TextView) mRoot.findViewById(R.id.id_ipcam_module_ipcam_control_title);

		id_ipcam_module_ipcam_control_title.setTypeface(mFontNormal);
		id_ipcam_module_ipcam_control_title.setText("Cameras");

		// Has to run after inflation because setItemSize looks up every child through mRoot.
		setItemSize();
		return mRoot;
	}

	@Override
	public void updateView() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Re-deriving the sizes keeps the items in step with the screen width and height TCApp
		// reports after a rotation.
		setItemSize();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new adapter is built on every resume, so the list shows the current contents of
		// camDatas.
		updataCamdata();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {

	}

	/**
	 * The item width scales 580 reference pixels to the screen, and the height keeps a 16:9 ratio;
	 * if TCApp.getWidth() equals REFERENCE_WIDTH, the item is 580 by 326 (5220/16 truncated).
	 */
	private void setItemSize() {
		if (TCApp.isOrientationLandscape()) {
			mItemWidth = (TCApp.getWidth() * 580) / TCApp.REFERENCE_WIDTH;
			mItemHeight = (mItemWidth * 9) / 16;
		} else {
			mItemWidth = (TCApp.getWidth() * 580) / TCApp.REFERENCE_WIDTH;
			mItemHeight = (mItemWidth * 9) / 16;
		}

		log.print("mItemWidth :  " + mItemWidth);
		log.print("mItemHeight :  " + mItemHeight);

		// ipcam_module_list_page   id_ipcam_module_ipcam_listview_main
		View vMain = mRoot.findViewById(R.id.id_ipcam_module_ipcam_listview_main);
		if (vMain != null) {
			int tWidth = mItemWidth;
			// The main frame holds the item, a 58-unit control bar and a 4-unit gap, all scaled by
			// height; at reference height that is 326+58+4 = 388.
			int tHeight = mItemHeight
					+ ((TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT)
					+ ((TCApp.getHeight() * 4) / TCApp.REFERENCE_HEIGHT);

			// Unlike the views below, the main frame is resized only when it already has layout
			// params; no new params are created for it.
			ViewGroup.LayoutParams params = vMain.getLayoutParams();
			if (params != null) {
				params.width = tWidth;
				params.height = tHeight;
				vMain.setLayoutParams(params);
			}
		}
		
		// ipcam_module_list_page   id_ipcam_module_ipcam_listview_body
		View vBody = mRoot.findViewById(R.id.id_ipcam_module_ipcam_listview_body);
		if (vBody != null) {
			int tWidth = mItemWidth;
			int tHeight = mItemHeight;

			ViewGroup.LayoutParams params = vBody.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(tWidth, tHeight);
				vBody.setLayoutParams(params);
			} else {
				params.width = tWidth;
				params.height = tHeight;
			}
		}

		// ipcam_module_list_page  id_ipcam_module_ipcam_listview_group
		View vGroup = mRoot.findViewById(R.id.id_ipcam_module_ipcam_listview_group);
		if (vGroup != null) {
			// The inner group takes 95% of the item, truncated to int; for a 580 by 326 item that
			// is 551 by 309.
			double tWidth = ((double) mItemWidth)  * 0.95;
			double tHeight = ((double) mItemHeight) * 0.95;

			ViewGroup.LayoutParams params = vGroup.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams((int)tWidth, (int)tHeight);
				vGroup.setLayoutParams(params);
			} else {
				params.width = (int)tWidth;
				params.height = (int)tHeight;
			}
		}
		
		// ipcam_module_list_page   id_ipcam_module_ipcam_control_group
		View vGroup2 = mRoot.findViewById(R.id.id_ipcam_module_ipcam_control_group);
		if (vGroup2 != null) {
			int tWidth = mItemWidth;
			// Same scaled 58-unit height that the main frame reserves for the control bar.
			int tHeight = (TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT;

			ViewGroup.LayoutParams params = vGroup2.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(tWidth, tHeight);
				vGroup2.setLayoutParams(params);
			} else {
				params.width = tWidth;
				params.height = tHeight;
			}
		}
		
		// ipcam_module_list_page   id_ipcam_module_ipcam_control_close
		View vClose = mRoot.findViewById(R.id.id_ipcam_module_ipcam_control_close);
		if (vClose != null) {
			int tWidth = (TCApp.getWidth() * 58) / TCApp.REFERENCE_WIDTH;
			int tHeight = (TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT;

			// The button is a square whose side is the larger of the two scaled 58-unit values;
			// when TCApp.isOverRatio2X() is true, the height-based value is used instead.
			int margin = tWidth >= tHeight ? tWidth : tHeight;
			if (TCApp.isOverRatio2X()) margin = tHeight;

			ViewGroup.LayoutParams params = vClose.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(margin, margin);
				vClose.setLayoutParams(params);
			} else {
				params.width = margin;
				params.height = margin;
			}

			// Tapping close returns the module to its current camera view through pMain.
			vClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCore.PlayHapticBeep();
					pMain.onCurrentIPCamView();
				}
			});
		}

		// cameras title
		{
			// The title gets 70% of the control bar height; at reference height that is 58*0.7 =
			// 40.6, truncated to 40.
			int tHeight = (TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT;
			ViewGroup.LayoutParams params0 = id_ipcam_module_ipcam_control_title.getLayoutParams();
			if (params0 != null)
				params0.height = (int) (((double) tHeight) * 0.7);
		}

		// ipcam_module_list_page   id_ipcam_module_ipcam_listview_cycle
		View vCycle = mRoot.findViewById(R.id.id_ipcam_module_ipcam_listview_cycle);
		// Uses the same square sizing rule as the close button.
		if (vCycle != null) {
			int tWidth = (TCApp.getWidth() * 58) / TCApp.REFERENCE_WIDTH;
			int tHeight = (TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT;
			int margin = tWidth >= tHeight ? tWidth : tHeight;
			if (TCApp.isOverRatio2X()) margin = tHeight;

			ViewGroup.LayoutParams params = vCycle.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(margin, margin);
				vCycle.setLayoutParams(params);
			} else {
				params.width = margin;
				params.height = margin;
			}

			vCycle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log.print("onClick onCycleIPCamView()");
					mCore.PlayHapticBeep();
					pMain.onCycleIPCamView();
				}
			});
		}
		
		// ipcam_module_list_page   id_ipcam_module_ipcam_listview_multi
		View vMulti = mRoot.findViewById(R.id.id_ipcam_module_ipcam_listview_multi);
		// Uses the same square sizing rule as the close and cycle buttons.
		if (vMulti != null) {
			int tWidth = (TCApp.getWidth() * 58) / TCApp.REFERENCE_WIDTH;
			int tHeight = (TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT;
			int margin = tWidth >= tHeight ? tWidth : tHeight;
			if (TCApp.isOverRatio2X()) margin = tHeight;

			ViewGroup.LayoutParams params = vMulti.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(margin, margin);
				vMulti.setLayoutParams(params);
			} else {
				params.width = margin;
				params.height = margin;
			}

			vMulti.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log.print("onClick onMultiIPCamView()");
					mCore.PlayHapticBeep();
					pMain.onMultiIPCamView();
				}
			});
		}
	}

	/**
	 * Replaces any earlier adapter with a new one over camDatas; it has to be called after
	 * onCreateView has set the list view.
	 */
	public void updataCamdata() {
		mCamAdapter = new CamAdapter(mApp, 0, camDatas, pMain);
		id_ipcam_module_ipcam_listview_list.setAdapter(mCamAdapter);
	}
}
