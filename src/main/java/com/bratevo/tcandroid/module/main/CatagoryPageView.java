/*
 * Builds a page that shows category thumbnails either as a ribbon (one row in landscape, one
 * column in portrait) or as a grid (5 by 3 in landscape, 3 by 5 in portrait). Callers construct it
 * with the main module and menu type, then queue entries through addItem. Only entries present
 * when the view is built are shown. onCreateView and onConfigurationChanged both run
 * populateViewForOrientation, which inflates the type's layout, sets orientation and spacers,
 * sizes items in setItemSize and adds one Cartagory view per entry in updateCatagory.
 * initMoveRibbon and getRibbonTop expose a snapshot and screen position of the ribbon, and a saved
 * offset repositions the landscape ribbon.
 */
package com.bratevo.tcandroid.module.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.main.data.CatagoryInfo;
import com.bratevo.tcandroid.module.main.defs.MenuType;
import com.bratevo.tcandroid.module.main.widget.Cartagory;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;

public class CatagoryPageView extends DefaultFragment {
	private int mItemWidth; // 썸네일 이미지 너비
	private int mItemHeight; // 썸네일 이미지 높이
	private int mBgHeight; // 썸네일 배경이미지 높이
	/**
	 * Both spacing fields hold either a pixel size or a LayoutParams constant: mSpaceHeight is
	 * MATCH_PARENT in a landscape ribbon and WRAP_CONTENT in the grid, and mSpaceWidth is
	 * MATCH_PARENT in a portrait ribbon.
	 */
	private int mSpaceWidth; // 썸네일 항목간 여백
	private int mSpaceHeight; // 썸네일 항목간 여백

	private LinearLayout id_main_module_page_item_container; // 카테고리 썸네일과 space들이 담길 컨테이너
	private LinearLayout id_main_module_page_container; // 카테고리 컨테이너
	private View id_main_module_page_item_bg; // 페이지 배경
	
	public View mRoot;
	private MenuType menuType;
	private MainModule pMain;
	
	/**
	 * Filled by addItem and read by updateCatagory on every rebuild; clear() empties only the
	 * container, so the same entries are laid out again after a rotation.
	 */
	private ArrayList<CatagoryInfo> catagoryInfos = new ArrayList<CatagoryInfo>();

	/**
	 * Android needs a public no-argument constructor to recreate fragments. With it, menuType and
	 * pMain stay null, so the page quits without building anything.
	 */
	public CatagoryPageView() {
		
	}
	
	/**
	 * main must be non-null for items to be added, since updateCatagory quits without it; it also
	 * supplies the room id, the resources and the owner passed to each item.
	 */
	public CatagoryPageView(MainModule main, MenuType except) {
		this.pMain = main;
		this.menuType = except;
		catagoryInfos.clear();
	}

	// 현재 방향에 맞게 화면을 구성함
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup flayout) {
		// Removing the previous children keeps a rebuild after rotation from stacking a second
		// copy of the layout.
		flayout.removeAllViewsInLayout();
		if (menuType == null) {
			quit();
			return;
		}
		// Because inflate is given a parent, it attaches the layout to flayout and returns that
		// parent, so mRoot is the frame and the lookups below search inside it.
		mRoot = inflater.inflate(menuType.layoutResId, flayout);

		id_main_module_page_item_bg = mRoot.findViewById(R.id.id_main_module_page_item_bg);
		// Cleared on every build so that only the landscape ribbon shows the drawable set below; a
		// rotation back to portrait removes it.
		id_main_module_page_item_bg.setBackgroundColor(Color.TRANSPARENT);

		id_main_module_page_item_container = (LinearLayout) mRoot.findViewById(R.id.id_main_module_page_item_container);
		id_main_module_page_container = (LinearLayout) mRoot.findViewById(R.id.id_main_module_page_container);
		
		if(menuType == MenuType.GRID_VIEW) {
			id_main_module_page_item_container.setOrientation(LinearLayout.VERTICAL);
		}
		else if(menuType == MenuType.RIBBON_VIEW) {
			// 방향별로 리본메뉴 처리
			if(TCApp.isOrientationLandscape()) { // 가로모드
				id_main_module_page_item_bg.setBackgroundResource(R.drawable.well);
				id_main_module_page_item_container.setOrientation(LinearLayout.HORIZONTAL);
			}
			else {
				id_main_module_page_item_container.setOrientation(LinearLayout.VERTICAL);
			}
		}
		
		// 가로 리본 mode 일때만 기기(+DB) 별로 저장된 리본의 위치를 적용함
		if(menuType == MenuType.RIBBON_VIEW && TCApp.isOrientationLandscape()) {
			// The saved offset is keyed per file, model and room, with -999 meaning none stored.
			// For example, a stored 500 with a top bar of 60 and a padding of 20 gives a top
			// margin of 460. The top and bottom spacers are not sized in this branch.
			if(mDBParser!=null) {
				String key = mDBParser.getFileIndicator() + "_" + mDBParser.getModelID() + "_" + pMain.nCurrRoomID;
				SharedPreferences pref = mApp.getSharedPreferences("TAG_MOVE_RIBBON_Y", Context.MODE_PRIVATE);
				int value = pref.getInt(key, -999);
				log.print("[dev1] populateViewForOrientation key | value : " + key + " | " + value);
				if(value!=-999) {
					setRibbonPosition(value - TCApp.getTopBarHeight() + (int)pMain.getResources().getDimension(R.dimen.main_move_ribbon_root_padding));
				}
			}
		}
		else {
			setTopSpace();
			setBottomSpace();
		}
		setItemSize();
		updateCatagory();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		FrameLayout flayout = new FrameLayout(getActivity());
		// Returning true consumes each touch that reaches the frame, so it goes no further than
		// this page.
		flayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});

		populateViewForOrientation(inflater, flayout);
		return flayout;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// getView() is the frame returned by onCreateView, so the page is rebuilt in place for the
		// new orientation.
		populateViewForOrientation(inflater, (ViewGroup) getView());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		clear();
	}

	// 리본 위치 지정
	private void setRibbonPosition(int topmargin) {
		// Dropping the CENTER_IN_PARENT rule lets the top margin set below place the container
		// instead of centering it vertically.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)id_main_module_page_container.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
		id_main_module_page_container.setLayoutParams(params);
		id_main_module_page_container.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		
		((RelativeLayout.LayoutParams)id_main_module_page_container.getLayoutParams()).topMargin = topmargin;
	}

	private void setTopSpace() {
		// Only the ribbon gets a real spacer. Its height scales the main bar height by 106
		// (landscape) or 68 (portrait) over REFERENCE_HEIGHT, so a main bar exactly
		// REFERENCE_HEIGHT tall gives 106 or 68 pixels. Other types get 1 pixel.
		int height = 1;

		if (menuType == MenuType.RIBBON_VIEW) {
			// 방향별로 리본메뉴 처리
			if(TCApp.isOrientationLandscape())
				height = (int) (TCApp.getMainBarHeight() * (106.0 / TCApp.REFERENCE_HEIGHT));
			else
				height = (int) (TCApp.getMainBarHeight() * (68.0 / TCApp.REFERENCE_HEIGHT));
		} else {
			height = 1;
		}

		log.print("setTopSpace() height : " + height);

		View view = mRoot.findViewById(R.id.id_main_module_topspace);
		// A layout without this spacer, or a spacer without params, is left as it is.
		if (view != null) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params != null) {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = height;
				view.setLayoutParams(params);
			}
		}
	}

	private void setBottomSpace() {
		// The bottom spacer uses the same scaling as the top one, with 210 in place of 106 for
		// landscape.
		int height = 1;

		if (menuType == MenuType.RIBBON_VIEW) {
			// 방향별로 리본메뉴 처리
			if(TCApp.isOrientationLandscape())
				height = (int) (TCApp.getMainBarHeight() * (210.0 / TCApp.REFERENCE_HEIGHT));
			else
				height = (int) (TCApp.getMainBarHeight() * (68.0 / TCApp.REFERENCE_HEIGHT));
		} else {
			height = 1;
		}
		log.print("setBottomSpace() height : " + height);

		View view = mRoot.findViewById(R.id.id_main_module_bottomspace);
		if (view != null) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params != null) {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = height;
				view.setLayoutParams(params);
			}
		}
	}

	// 기준 해상도 대비 비율을 유지하면서 가로/세로 방향에 맞춰 항목 크기를 계산한다.
	private int[] fitToWindowOnRatio(int x, int y, int as_row, int as_col, int minspace) {
		// x and y are the reference item size; minspace is the gap between items. In landscape the
		// width scales by device height and shrinks until as_row items and their gaps fit below
		// the main bar width, then the height follows the x:y ratio. In portrait, height and
		// as_col play those roles. Example: scaled width 200, as_row 6, gap 4 and bar width 1200
		// give 1220, then 1202 at 197, then 1196 at 196, so the result is 196 by 158.
		int[] result = new int[2];

		float ratio = (float) x / y;

		if (TCApp.isOrientationLandscape()) { // 가로모드
			result[0] = (int) (x * (float) TCApp.getDeviceHeight() / TCApp.REFERENCE_HEIGHT);
			int ambient = minspace * (as_row - 1);
			while (result[0] * as_row + ambient >= TCApp.getMainBarWidth()) {
				--result[0];
			}
			result[1] = (int) (result[0] / ratio);
		} else { // 세로모드
			result[1] = (int) (y * (float) TCApp.getDeviceWidth() / TCApp.REFERENCE_WIDTH);
			int ambient = minspace * (as_col - 1);
			while (result[1] * as_col + ambient >= TCApp.getMainBarHeight()) {
				--result[1];
			}
			result[0] = (int) (result[1] * ratio);
		}
		return result;
	}

	private void setItemSize() {
		// URC models size items as fixed fractions of the app width or height. Other models fit
		// the items to the main bar through fitToWindowOnRatio and then derive the gaps from the
		// fitted size.
		if(TCCore.MODEL.bIsURCModel) {
			if (menuType == MenuType.RIBBON_VIEW) {
				// 방향별로 리본메뉴 처리
				if(TCApp.isOrientationLandscape()) {
					mItemWidth = (int) (TCApp.getWidth() * 169 / (double) TCApp.REFERENCE_WIDTH);
					mItemHeight = (int) (TCApp.getWidth() * 137 / (double) TCApp.REFERENCE_WIDTH);
					mBgHeight = (int) (TCApp.getWidth() * 139 / (double) TCApp.REFERENCE_WIDTH);
					mSpaceWidth = (int) (TCApp.getWidth() * 16 / (double) TCApp.REFERENCE_WIDTH) / 5;
					if (mSpaceWidth < 2)
						mSpaceWidth = 2;
					mSpaceHeight = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				else {
					mItemWidth = (int) (TCApp.getHeight() * 496 / (double) TCApp.REFERENCE_HEIGHT);
					mItemHeight = (int) (TCApp.getHeight() * 112 / (double) TCApp.REFERENCE_HEIGHT);
					mBgHeight = (int) (TCApp.getWidth() * 114 / (double) TCApp.REFERENCE_WIDTH);
					mSpaceHeight = (int) (TCApp.getHeight() * 742 / (double) TCApp.REFERENCE_HEIGHT);
					// The gap is what remains of a 742-unit column after itemMaxCount items,
					// divided by 5 and floored at 2. For example, 742 pixels with item height 112
					// and six items give (742 - 672) / 5 = 14.
					mSpaceHeight = (mSpaceHeight - mItemHeight * menuType.itemMaxCount) / 5;
					mSpaceWidth = ViewGroup.LayoutParams.MATCH_PARENT;
					if (mSpaceHeight < 2)
						mSpaceHeight = 2;
				}
			} else if (menuType == MenuType.GRID_VIEW) {
				mItemWidth = (int) (TCApp.getWidth() * 168 / (double) TCApp.REFERENCE_WIDTH);
				mItemHeight = (int) (TCApp.getWidth() * 137 / (double) TCApp.REFERENCE_WIDTH);
				mBgHeight = (int) (TCApp.getWidth() * 139 / (double) TCApp.REFERENCE_WIDTH);
				// 방향별로 처리
				if(TCApp.isOrientationLandscape()) {
					// Five items share the width with six gaps (outer edges included). A width of
					// 1000 with item width 168 gives (1000 - 840) / 6 = 26.
					mSpaceWidth = (TCApp.getWidth() - mItemWidth * 5) / 6;
					if (mSpaceWidth < 2)
						mSpaceWidth = 2;
					mSpaceHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				else {
					mSpaceWidth = (TCApp.getWidth() - mItemWidth * 3) / 4;
					if (mSpaceWidth < 2)
						mSpaceWidth = 2;
					mSpaceHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
			}
		}
		else {
			if (menuType == MenuType.RIBBON_VIEW) {
				if (TCApp.isOrientationLandscape()) { // 가로모드
					mBgHeight = (int) (TCApp.getDeviceWidth() * 139 / (double) TCApp.REFERENCE_WIDTH);
					mSpaceWidth = (int) (TCApp.getDeviceWidth() * 16 / (double) TCApp.REFERENCE_WIDTH) / 5;

					if (mSpaceWidth < 2)
						mSpaceWidth = 2;
					mSpaceHeight = ViewGroup.LayoutParams.MATCH_PARENT;

					int result[] = fitToWindowOnRatio(169, 137, 6, 1, mSpaceWidth);
					mItemWidth = result[0];
					mItemHeight = result[1];
					// This replaces the device-width value computed above, so the landscape ribbon
					// background is exactly one item tall.
					mBgHeight = mItemHeight; // bg 높이를 항목 높이에 맞춤
				} else { // 세로모드
					mBgHeight = (int) (TCApp.getDeviceHeight() * 114 / (double) TCApp.REFERENCE_HEIGHT);
					mSpaceHeight = (int) (TCApp.getDeviceHeight() * 40 / (double) TCApp.REFERENCE_HEIGHT);

					// The scaled 40-unit gap is used only for fitting; the real gap is recomputed
					// below from the fitted item height.
					int result[] = fitToWindowOnRatio(496, 112, 1, 6, mSpaceHeight);

					mItemWidth = result[0];
					mItemHeight = result[1];

					mSpaceHeight = (int) (TCApp.getDeviceHeight() * 742 / (double) TCApp.REFERENCE_HEIGHT);
					mSpaceHeight = (mSpaceHeight - mItemHeight * menuType.itemMaxCount) / 5;
					if (mSpaceHeight < 2)
						mSpaceHeight = 2;
					mSpaceWidth = ViewGroup.LayoutParams.MATCH_PARENT;
				}
			} else if (menuType == MenuType.GRID_VIEW) {
				// bg 높이는 가로/세로 모두 같음
				mBgHeight = (int) (TCApp.getDeviceWidth() * 139 / (double) TCApp.REFERENCE_WIDTH);
				if (TCApp.isOrientationLandscape()) { // 가로모드
					mSpaceWidth = (int) (TCApp.getDeviceHeight() * 5 / (double) TCApp.REFERENCE_HEIGHT);
					if (mSpaceWidth < 2) mSpaceWidth = 2;
					mSpaceHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

					int result[] = fitToWindowOnRatio(168, 137, 5, 3, mSpaceWidth);

					mItemWidth = result[0];
					mItemHeight = result[1];

					// The gap is recomputed from the fitted width so the five items and six gaps
					// fill the main bar rather than keeping the minimum used while fitting.
					mSpaceWidth = (TCApp.getMainBarWidth() - mItemWidth * 5) / 6;
					if (mSpaceWidth < 2) mSpaceWidth = 2;
					mSpaceHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else { // 세로모드
					mSpaceWidth = (int) (TCApp.getDeviceWidth() * 5 / (double) TCApp.REFERENCE_WIDTH);
					if (mSpaceWidth < 2) mSpaceWidth = 2;
					mSpaceHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
					
					int result[] = fitToWindowOnRatio(168, 137, 3, 5, mSpaceWidth);
					
					mItemWidth = result[0];
					mItemHeight = result[1];
	
					mSpaceWidth = (TCApp.getMainBarWidth() - mItemWidth * 3) / 4;
					if (mSpaceWidth < 2) mSpaceWidth = 2;
					mSpaceHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
			}
		}

		// Existing params are changed in place; new params are attached only when the view has
		// none.
		if (id_main_module_page_item_bg != null) {
			ViewGroup.LayoutParams params = id_main_module_page_item_bg.getLayoutParams();
			int height = mBgHeight;
			if (params != null) {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = height;
			} else {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
				id_main_module_page_item_bg.setLayoutParams(params);
			}
		}

		log.print("mItemWidth :  " + mItemWidth);
		log.print("mItemHeight :  " + mItemHeight);
	}

	public void clear() {
		if (id_main_module_page_item_container != null) {
			id_main_module_page_item_container.setDrawingCacheEnabled(false);
			id_main_module_page_item_container.destroyDrawingCache();
			id_main_module_page_item_container.removeAllViews();
		}
	}

	public void addItem(CatagoryInfo info) {
		catagoryInfos.add(info);
	}

	/**
	 * Does nothing; the page changes only when populateViewForOrientation runs again.
	 */
	@Override
	public void updateView() {
	}

	private void updateCatagory() {
		if (pMain == null || catagoryInfos == null) {
			quit();
			return;
		}
		// One params object serves every item and one serves every spacer, so all items share the
		// size computed by setItemSize.
		LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(mItemWidth, mItemHeight);
		LinearLayout.LayoutParams itemBackLayoutParams = new LinearLayout.LayoutParams(mSpaceWidth, mSpaceHeight);
		
		// grid view 의 세로 space 처리 때문에...
		LinearLayout[] rowLayout = null;
		int horizonMax = 5;
		int verticalMax = 3;
		int gridSpaceHeight = 0;
		
		// The grid's vertical gap splits the main bar height left after 3 rows (landscape, 4 gaps)
		// or 5 rows (portrait, 6 gaps). It is computed for every type but used only by the grid.
		if(TCApp.isOrientationLandscape()) {
			gridSpaceHeight = (TCApp.getMainBarHeight() - mItemHeight * verticalMax) / (verticalMax + 1);
		}
		else {
			gridSpaceHeight = (TCApp.getMainBarHeight() - mItemHeight * 5) / 6;
			horizonMax = 3;
			verticalMax = 5;
		}
		if (menuType == MenuType.GRID_VIEW) {
			// Each row is as wide as the main bar and as tall as an item. Each row is preceded by
			// a spacer and one more follows the last, so three rows get four spacers.
			rowLayout = new LinearLayout[verticalMax];
			LinearLayout.LayoutParams marginVerticalLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, gridSpaceHeight);
			for(int i=0 ; i<verticalMax ; i++) {
				rowLayout[i] = new LinearLayout(mApp);
				rowLayout[i].setLayoutParams(new ViewGroup.LayoutParams(TCApp.getMainBarWidth(), mItemHeight));
				rowLayout[i].setOrientation(LinearLayout.HORIZONTAL);
				id_main_module_page_item_container.addView(new Space(mApp), marginVerticalLayoutParams);
				id_main_module_page_item_container.addView(rowLayout[i]);
				if(i==verticalMax-1) {
					id_main_module_page_item_container.addView(new Space(mApp), marginVerticalLayoutParams);
				}
			}
		}
		
		int rowCount = 0;
		for (int i = 0; i < catagoryInfos.size(); i++) {
			CatagoryInfo info = catagoryInfos.get(i);
			Cartagory item = new Cartagory(mApp);

			item.setViewType(pMain, menuType);

			item.update(info);
			
			// A ribbon places a spacer between items only, none after the last.
			if(menuType == MenuType.RIBBON_VIEW) {
				id_main_module_page_item_container.addView(item, itemLayoutParams);
				if (i < catagoryInfos.size() - 1) {
					id_main_module_page_item_container.addView(new Space(mApp), itemBackLayoutParams);
				}
			}
			else if(menuType == MenuType.GRID_VIEW) {
				// 한 줄이 다 차면 다음 줄로 넘어감
				if(i%horizonMax==0) {
					if(rowCount>0) {
						rowLayout[rowCount - 1].addView(new Space(mApp), itemBackLayoutParams);
					}
					rowCount++;
				}
				rowLayout[rowCount - 1].addView(new Space(mApp), itemBackLayoutParams);
				rowLayout[rowCount - 1].addView(item, itemLayoutParams);
			}
		}
	}
	
	// RibbonView 드래그를 위한 bitmap 데이터 export
	public Bitmap initMoveRibbon() {
		// The snapshot is copied out of the drawing cache, which clear() later disables and
		// destroys.
		id_main_module_page_item_container.buildDrawingCache();
		return Bitmap.createBitmap(id_main_module_page_item_container.getDrawingCache());
	}
	
	// RibbonView 드래그를 위한 현재 위치 얻기
	public int getRibbonTop() {
		id_main_module_page_item_container.getLayoutParams();
		int[] location = new int[2];
		id_main_module_page_item_container.getLocationOnScreen(location); // 화면상의 절대 위치가 나온다.
		// Only the y coordinate is returned, measured from the screen's top edge rather than from
		// the parent.
		return location[1];
	}

	/**
	 * Touch events passed to this method are ignored.
	 */
	@Override
	public void dispatchTouchEvent(MotionEvent event) {
	}
}
