/*
 * A page in the scene grid. It collects scene indices through addIdx, and updateScene then
 * rebuilds the page as rows of Scene tiles separated by Space views. init must come first, because
 * every tile receives pMain from it. updateScene picks tile size, gap and grid shape from the
 * model flag and the orientation. For non-URC models, the tile is shrunk until the grid fits the
 * main bar.
 */
package com.bratevo.tcandroid.module.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ScenesPage extends FrameLayout {
	private static final Logger log = new Logger(ScenesPage.class.getSimpleName(), Logger.Levels.DEBUG);
	
	private TCApp mApp = TCApp.getInstance();
	private MainModule pMain;
	
	private LinearLayout scene_group;
	/**
	 * Scene indices in the order they fill the grid, row by row. Entries beyond rowCount ×
	 * colCount are never shown.
	 */
	private List<Integer> idxs = new ArrayList<Integer>();
	private int page;
	
	private int mItemWidth;
	private int mItemHeight;
	private int mSpaceWidth;
	private int mSpaceHeight;

	public ScenesPage(Context context) {
		this(context, null);
	}
	
	public ScenesPage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ScenesPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scene_group = (LinearLayout) View.inflate(mApp, R.layout.main_module_scenes, this).findViewById(R.id.scene_group);
	}
	
	public void init(MainModule pMain, int page) {
		this.pMain = pMain;
		this.page = page;
	}
	
	public void addIdx(int idx) {
		idxs.add(idx);
	}
	
	public void updateScene() {
		int colCount = 5;
		int rowCount = 4;
		int rowWidth = 0;

		// URC models scale from reference units with no fitting: a 188 tile, a 25 label and a 5
		// gap. The grid is 5×2 in landscape and 3×4 in portrait.
		if (TCCore.MODEL.bIsURCModel) {
			if (TCApp.isOrientationLandscape())
			{
				mItemWidth = (int) (TCApp.getWidth() * 188.f / TCApp.REFERENCE_WIDTH);
				mItemHeight = mItemWidth + (int) (TCApp.getWidth() * 25.f / TCApp.REFERENCE_WIDTH);
				mSpaceWidth = (int) (TCApp.getWidth() * 5.0 / TCApp.REFERENCE_WIDTH);
				mSpaceHeight = mSpaceWidth;
				
				colCount = 5;
				rowCount = 2;
				rowWidth = colCount * mItemWidth + (colCount-1) * mSpaceWidth;
			}
			else
			{
				mItemWidth = (int) (TCApp.getHeight() * 188.f / TCApp.REFERENCE_HEIGHT);
				mItemHeight = mItemWidth + (int) (TCApp.getHeight() * 25.f / TCApp.REFERENCE_HEIGHT);
				mSpaceWidth = (int) (TCApp.getHeight() * 5.0 / TCApp.REFERENCE_HEIGHT);
				mSpaceHeight = mSpaceWidth;
				
				colCount = 3;
				rowCount = 4;
				rowWidth = colCount * mItemWidth + (colCount-1) * mSpaceWidth;
			}
		} else if (!TCApp.isOrientationLandscape()) {
			//Portrait
			mItemWidth = (int)(TCApp.getDeviceWidth() * 188.f / TCApp.REFERENCE_WIDTH);
			int mTextHeight = (int)(TCApp.getDeviceWidth() * 25.f / TCApp.REFERENCE_WIDTH);
			int spaceX = (int)(TCApp.getDeviceWidth() * 5.0 / TCApp.REFERENCE_WIDTH);
			
			int totalHeight = mItemWidth + mTextHeight;
			totalHeight = rowCount * totalHeight + (rowCount-1)* spaceX;
			
			// Uses the default rowCount of 4. For example, with tile 188, text 25 and gap 5, the
			// total is 4·213 + 15 = 867. Against a bar height of 800, the loop stops at tile 171,
			// where 4·196 + 15 = 799.
			while (totalHeight >= TCApp.getMainBarHeight()) {
				mItemWidth--;
				totalHeight = mItemWidth + mTextHeight;
				totalHeight = rowCount * totalHeight + (rowCount-1) * spaceX;
			}
			mItemHeight = mItemWidth + mTextHeight;
			mSpaceHeight = mSpaceWidth = spaceX;
			colCount = 3;
			rowCount = 4;
			rowWidth = colCount * mItemWidth + (colCount-1) * mSpaceWidth;
		} else {
			//Landscape
			mItemWidth = (int)(TCApp.getDeviceHeight() * 188.f / TCApp.REFERENCE_HEIGHT);
			int spaceX = (int)(TCApp.getDeviceHeight() * 5.0 / TCApp.REFERENCE_HEIGHT);
			
			int totalWidth = mItemWidth;
			totalWidth = colCount * totalWidth + (colCount-1)* spaceX;
			
			// Uses the default colCount of 5, shrinking the tile 1 px at a time until 5 tiles and
			// 4 gaps are narrower than the main bar width.
			while (totalWidth >= TCApp.getMainBarWidth()) {
				mItemWidth--;
				totalWidth = mItemWidth;
				totalWidth = colCount * totalWidth + (colCount-1) * spaceX;
			}
			
			mItemHeight = mItemWidth + (int)(TCApp.getDeviceHeight() * 25.f / TCApp.REFERENCE_HEIGHT);
			mSpaceWidth = spaceX;
			mSpaceHeight = mSpaceWidth;
			colCount = 5;
			rowCount = 2;
			rowWidth = colCount * mItemWidth + (colCount-1) * mSpaceWidth;
		}

		if(scene_group == null) {
			return;
		}
		
		// Scenes removed here get onDetachedFromWindow if they were attached, which unregisters
		// their listeners and stops their timers.
		scene_group.removeAllViews();
		log.print("idxs.size() : " + idxs.size());
		int sceneIdx = 0;
		
		// All rows are always created, even when there are few indices. For example, 7 indices in
		// a 3×4 grid fill rows of 3, 3 and 1 and leave one row empty.
		for(int row_idx =0; row_idx < rowCount; row_idx++) {
			LinearLayout rows = new LinearLayout(mApp);
			rows.setLayoutParams(new ViewGroup.LayoutParams(rowWidth, mItemHeight));
			rows.setOrientation(LinearLayout.HORIZONTAL);
			scene_group.addView(rows);
			
			if ( row_idx < rowCount-1 ) // ROW간 SPACE
			{
				Space space = new Space(mApp);
				space.setLayoutParams(new ViewGroup.LayoutParams(mSpaceWidth, mSpaceHeight));
				scene_group.addView(space);
			}
			
			for(int col_idx=0; col_idx < colCount && sceneIdx < idxs.size(); col_idx++, sceneIdx++) {
				int idx = idxs.get(sceneIdx);
				log.print("page : " + page + " idx : " + idx);
				Scene scene = new Scene(mApp);
				scene.setData(pMain, idx, mItemWidth, mItemHeight);
				rows.addView(scene);
				// The gap depends on column position, not on remaining tiles, so a short last row
				// ends with a trailing Space.
				if ( col_idx < colCount-1 ) // COL간 SPACE
				{
					Space space = new Space(mApp);
					space.setLayoutParams(new ViewGroup.LayoutParams(mSpaceWidth, mSpaceHeight));
					rows.addView(space);
				}
			}
		}
	}
}
