/*
 * A GifView that shows an image widget inside an AbsoluteLayout and adds one label per
 * data.arrText entry to the same layout. Geometry is held twice: data.pos in unscaled design
 * units, and m_Rect, width and height in pixels scaled by the TCLMainModule rates. setPosition and
 * setRectSize keep both in step. setValue applies property changes. For visibility, position and
 * size, an id of -1 targets the image itself, and for position and size every label as well; any
 * other id indexes a label. Background names containing a URL load through Glide via GlideManager.
 * GIFs go to setGif, and other names go through tcl_bmap.LoadForStream.
 */
package com.bratevo.tcandroid.module.tcl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.custom.GifView;
import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.module.tcl.Util;
import com.bratevo.tcandroid.module.tcl.data.ImageData;
import com.bratevo.tcandroid.module.tcl.data.Rui;
import com.bratevo.tcandroid.module.tcl.data.TCLMap;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.utils.glide.GlideManager;

import java.util.ArrayList;

public class TCL_Widget_Image extends GifView
{
	private final String TAG = TCL_Widget_Image.class.getSimpleName();

	/**
	 * Loads bitmaps for image names that are not URLs.
	 */
	private TCL_BitmapControl tcl_bmap = null;
	private Context context;

	private ImageData data;
	private ArrayList<TCL_Widget_Label> arrBtnItem = new ArrayList<TCL_Widget_Label>();
	private AbsoluteLayout layout;
	private int width;
	/**
	 * A height of -1 means no size has been taken yet, and setLayout records width and height only
	 * while it holds.
	 */
	private int height			= -1;
	private int dataWidth;
	private int dataHeight 		= -1;
	private TCLMap.RECT m_Rect  = null;
	/**
	 * Holds the bitmap from the most recent UpdateImageTask URL load, which is recycled when a
	 * newer one replaces it.
	 */
	Bitmap bMapHttp = null;
	private double defaultWidth = 0d;
	private double defaultHeight = 0d;

	/**
	 * The name most recently passed to setBackground. A repeat of the same name is skipped, and
	 * this value keys the Glide request that is removed later.
	 */
	private String mBackgroundPath;
	/**
	 * A private copy of the last bitmap Glide loaded, used as the placeholder while the next URL
	 * loads.
	 */
	private Drawable mBackgroundHolder;
	
	private int m_nMinusHeight = 0;

	public TCL_Widget_Image(Context context, ImageData data, AbsoluteLayout layout, TCL_BitmapControl tcl_bmap, int nMinusHeight, double defaultWidth, double defaultHeight)
	{
		super(context);
		this.context 	= context;
		this.tcl_bmap 	= tcl_bmap;
		this.data 		= data;
		this.layout 	= layout;
		
		setEnabled(false);
		this.m_nMinusHeight = nMinusHeight;
		this.defaultWidth = defaultWidth;
		this.defaultHeight = defaultHeight;
		this.layout.addView(this);
		super.setImageBitmap(null);

		showDisplay();
		// The labels are added to the layout after this view, so without elevation they draw above
		// the image.
		showBtnItemDisplay();
	}

	void showDisplay()
	{
		setLayout(data.pos);
		// When the widget is visible, setVisible(-1, true) below loads the background. Either way
		// it is loaded only once here.
		if(!data.bIsVisible) {
			setBackgroundDisplay(data.strBgImg);
		}
		setVisible(-1, data.bIsVisible);
	}
	
	void showBtnItemDisplay() {
		// The label at index i is built from data.arrText.get(i), and setValue relies on the two
		// lists keeping the same order.
		for (int i = 0; i < data.arrText.size(); i++) {
			TCL_Widget_Label btnItemText = new TCL_Widget_Label(context, data.arrText.get(i), data.strPageId, m_nMinusHeight, defaultWidth, defaultHeight);
			if(TCLMainModule.m_bElevation == true){
				ViewCompat.setElevation(btnItemText, TCLMainModule.fElevation);
			}
			arrBtnItem.add(btnItemText);
			layout.addView(btnItemText);
		}
	}

	void setLayout(TCLMap.RECT pos)
	{
		try {
			// The scaling is done on a copy so that data.pos stays in design units.
			m_Rect = new TCLMap.RECT();
			m_Rect.left = pos.left;
			m_Rect.right = pos.right;
			m_Rect.top = pos.top;
			m_Rect.bottom = pos.bottom;
			
			Util.Log("3412 ddd " + pos.left + ", " + pos.right + ", " + pos.top + ", " + pos.bottom);
			setRect(m_Rect);
			Util.Log("3412 ddddd " + m_Rect.left + ", " + m_Rect.right + ", " + m_Rect.top + ", " + m_Rect.bottom);

			int	left = (int) m_Rect.left;
			int	top = (int) m_Rect.top;
			// size is only taken from the first layout
			if(height == -1){
				width = (int) (m_Rect.right - m_Rect.left);
				height = (int) (m_Rect.bottom - m_Rect.top);

				// Example: pos left 100, right 300 and a width rate of 1.5 give m_Rect 150 to 450,
				// so width is 300 while dataWidth stays 200. setPosition uses dataWidth to rebuild
				// data.pos.
				dataWidth = (int) (pos.right - pos.left);
				dataHeight = (int) (pos.bottom - pos.top);
			}

			// After the first call, later calls only move the view and keep the earlier size.
			setLayoutParams(new AbsoluteLayout.LayoutParams(width,height, left, top));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void setBackgroundDisplay(String val)
	{
		try{

			// Storing the name means a later setVisible reloads this image and not the old one.
			data.strBgImg = val;
				String path = StorageHelper.getInternalDataDir() +"/" + TCApp.getInstance().getTCCore().m_szMultiPath;
				// A name counts as a GIF if ".gif" appears anywhere in it. Type 0 calls
				// setOnce(true) and type 1 calls setOnce(false) before play. Type 2 always goes to
				// setBackground, and any other type loads nothing.
				switch (data.nImgType) {
					case 0:
						if(data.strBgImg.contains(".gif")){
							setGif(path + ".TCLImages/" + data.strBgImg, (int)m_Rect.left, (int)m_Rect.top);
							setOnce(true);
							play();
						}else{
							setBackground(val);
						}
					break;
					case 1:
						if(data.strBgImg.contains(".gif")) {
							setGif(path + ".TCLImages/" + data.strBgImg, (int)m_Rect.left, (int)m_Rect.top);
							setOnce(false);
							play();
						}else{
							setBackground(val);
						}
						
					break;

					case 2:
						setBackground(val);
					break;

				}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A null name, or the same name as the current one, returns at once, so repeating an image
	 * starts no new load. Otherwise the request for the old path is removed before the new name is
	 * recorded.
	 */
	synchronized void setBackground(String imgName) {
		Log.i(TAG, "setBackground() imgName : " + imgName);
		if (imgName == null || imgName.equals(mBackgroundPath)) {
			Log.i(TAG, "setBackground() imgName : " + imgName + ", mBackgroundPath : " + mBackgroundPath);
			return;
		}
		GlideManager.getInstance().removeRequest(TCL_Widget_Image.this, mBackgroundPath);
		mBackgroundPath = imgName;

		if (imgName.contains("http://") || imgName.contains("https://")) {
			Log.i(TAG, "setBackground() mBackgroundHolder : " + mBackgroundHolder);
			// Disk caching is turned off for these loads. The previous image is shown as the
			// placeholder until the new one arrives.
			RequestBuilder<Drawable> request = Glide.with(TCApp.getInstance())
					.load(imgName)
					.placeholder(mBackgroundHolder)
					.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
					.addListener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							Log.i(TAG, "setBackground().onLoadFailed() e : " + e + ", model : " + model + ", target : " + target + ", isFirstResource : " + isFirstResource);
							// On failure the request is dropped from GlideManager. Returning false
							// lets Glide go on with its normal failure handling for the target.
							GlideManager.getInstance().removeRequest(target, model);
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							Log.i(TAG, "setBackground().onResourceReady() resource : " + resource + ", model : " + model + ", target : " + target + ", dataSource : " + dataSource + ", isFirstResource : " + isFirstResource);
							// keep a copy of the loaded image as placeholder for the next request
							if (resource instanceof BitmapDrawable) {
								Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
								// A mutable copy is taken so the placeholder does not depend on
								// the bitmap Glide itself holds.
								mBackgroundHolder = new BitmapDrawable(bitmap.copy(bitmap.getConfig(), true));
								Log.i(TAG, "setBackground().onResourceReady() mBackgroundHolder : " + mBackgroundHolder);
							}
							return false;
						}
					});
			GlideManager.getInstance().addRequest(imgName, request, this);

		} else {
			// A null result leaves the current image in place.
			Bitmap bMap = tcl_bmap.LoadForStream(imgName);
			if (bMap != null) {
				this.setImageBitmap(bMap);
			}
		}
	}

	/**
	 * A val of -1 follows the visible flag, 0 hides the view, and 1 shows it. Any other value
	 * marks the view hidden without changing its visibility. When hidden, the background turns
	 * transparent; when shown, the background is reloaded and the view made visible. The outcome
	 * is stored in data.bIsVisible.
	 */
	void setVisible(int val, boolean visible)
	{
		try{

			boolean isVisible = true;
			if(val == -1){
				if(visible) {
					setVisibility(View.VISIBLE);
					isVisible = true;
				} else {
					setVisibility(View.INVISIBLE);
					isVisible = false;
				}
			}
			else if(val == 0){
				setVisibility(View.INVISIBLE);
				isVisible = false;
			}
			else if(val == 1){
				isVisible = true;
			}
			else{
				isVisible = false;
			}

			if(!isVisible) {
				setBackgroundColor(Color.TRANSPARENT);
			}else {
				setBackgroundDisplay(data.strBgImg);
				setVisibility(View.VISIBLE);
			}

			data.bIsVisible = isVisible;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * space has the form "x:y" in design units. Example: "120:40" with rates 1.5 and 2 puts the
	 * view at pixel 180, 80. An empty string throws at charAt, and input with no ':' throws at
	 * strSpace[1]. Both are caught, and nothing changes.
	 */
	void setPosition(String space)
	{
		try{
			int lft = 0;
			int tp = 0;
			int left = 0;
			int top = 0;
			if(space.charAt(0) != '\0'){
				String[] strSpace = space.split(":");

				left = Integer.parseInt(strSpace[0]);
				top = Integer.parseInt(strSpace[1]);
				// A coordinate is scaled only when it lies strictly between 0 and 2048. Otherwise
				// its pixel value stays 0, while data.pos takes the parsed value as is.
				if(left > 0 && left < 2048){
					lft = setRect(left, true);
				}
				if(top > 0 && top < 2048){
					tp = setRect(top, false);
				}
			}

			data.pos.left = left;
			data.pos.top = top;
			// The size is kept: data.pos grows by the unscaled dataWidth and dataHeight, and
			// m_Rect by the pixel width and height.
			data.pos.right =data.pos.left + dataWidth;
			data.pos.bottom = data.pos.top + dataHeight;

			m_Rect.left = lft;
			m_Rect.top = tp;
			m_Rect.right = m_Rect.left + this.width;
			m_Rect.bottom = m_Rect.top + this.height;
			setLayoutParams(new AbsoluteLayout.LayoutParams(width,height, lft, tp));

			// A GIF is also given the new pixel origin through GifView's setLayout(int, int), just
			// as setGif was given m_Rect's left and top.
			if((data.nImgType == 0 || data.nImgType == 1) && data.strBgImg.contains(".gif")){
				setLayout(lft, tp);
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * size has the form "w:h" in design units, and the origin does not change. Example: "200:100"
	 * with rates 1.5 and 2 gives 300 by 200 pixels. A value outside 1 to 2047 gives a pixel size
	 * of 0, though dataWidth and dataHeight keep the raw value.
	 */
	void setRectSize(String size)
	{

		try{
			int dw = 0, dh = 0;
			// These locals shadow the fields and are copied into them below.
			int width = 0, height = 0;
			if(size.charAt(0) != '\0'){
				String[] strSize = size.split(":");
				dw = Integer.parseInt(strSize[0]);
				dh = Integer.parseInt(strSize[1]);
				if(dw > 0 && dw < 2048) {
					width = setRect(dw, true);
				}
				if(dh > 0 && dh < 2048) {
					height = setRect(dh, false);
				}
			}

			this.width = width;
			this.height = height;
			dataWidth = dw;
			dataHeight = dh;

			m_Rect.right = (int)m_Rect.left + width;
			m_Rect.bottom = (int)m_Rect.top + height;

			data.pos.right = (int)data.pos.left + dw;
			data.pos.bottom = (int)data.pos.top + dh;

			setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, (int) m_Rect.left, (int) m_Rect.top));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void setValue(int id, Rui.RUI_SET_PROPERTIES firstP, String val, int nProperty)
	{
		// An index out of range or a malformed value throws inside the switch. The exception is
		// caught, and nothing further is applied.
		if (null != firstP){
			try {
				switch (firstP)
				{
					case PTEXT:
						arrBtnItem.get(id).showLabelDisplay(data.arrText.get(id), val);
						break;

					case PVISIBLE:
						if(id == -1){
							for(int i = 0; i < arrBtnItem.size(); i++){
								arrBtnItem.get(i).setLabelVisible(nProperty, false);
							}

							// When nProperty is 1, the background is loaded here, and
							// setVisible(1, ...) loads it again through setBackgroundDisplay.
							if(nProperty==1){
								setBackgroundDisplay(data.strBgImg);
							}
							setVisible(nProperty, false);
						}
						else{
							arrBtnItem.get(id).setLabelVisible(nProperty, false);
						}
						break;

					case PPOSITION:
						if(id == -1){
							setPosition(val);
							for(int i = 0; i < arrBtnItem.size(); i++){
								arrBtnItem.get(i).setLabelPosition(val);
							}
						}
						else{
							arrBtnItem.get(id).setLabelPosition(val);
						}
						break;

					case PIMAGE_NORMAL:
					case PIMAGE:
						Util.Log("recycleBitmapImage setValue start2 " + val);
 						setBackgroundDisplay(val);
						Util.Log("recycleBitmapImage setValue end");
						break;

					case PRECTSIZE:
						if(id == -1){
							setRectSize(val);
							for(int i = 0; i < arrBtnItem.size(); i++){
								arrBtnItem.get(i).setLabelRectSize(val);
							}
						}
						else{
							arrBtnItem.get(id).setLabelRectSize(val);
						}
						break;

					case POFFSET:
						arrBtnItem.get(id).setLabelOffset(val);
						break;

					case PHALIGN:
						arrBtnItem.get(id).setLabelHAlign(nProperty);
						break;

					case PVALIGN:
						arrBtnItem.get(id).setLabelVAlign(nProperty);
						break;

					case PFONT_SIZE:
						arrBtnItem.get(id).setLabelSize(nProperty);
						break;

					case PBOLD:
						arrBtnItem.get(id).setLabelFontBold(nProperty);
						// The label is shown again with its current text so that the new style
						// takes effect.
						arrBtnItem.get(id).showLabelDisplay(data.arrText.get(id), data.arrText.get(id).strText);
						break;

					case PITALICS:
						arrBtnItem.get(id).setLabelFontItalic(nProperty);
						arrBtnItem.get(id).showLabelDisplay(data.arrText.get(id), data.arrText.get(id).strText);
						break;

					case PFONT_COLOR:
						arrBtnItem.get(id).setLabelColor(nProperty);
						break;

					case PDROPSHADOW_ACTIVATE:
						// The shadow is turned on only when nProperty is exactly 1.
						arrBtnItem.get(id).setLabelShadowActive(nProperty == 1);
						break;

					case PDROPSHADOW_COLOR:
						arrBtnItem.get(id).setLabelShadowColor(nProperty);
						break;

				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Scales r in place, so callers pass a copy and not data.pos.
	 */
	private void setRect(TCLMap.RECT r)
	{
		final double wRate = TCLMainModule.m_dTCLWidthRate;
		final double hRate = TCLMainModule.m_dTCLHeightRate;
		r.left 		= (long) (r.left * wRate);
		r.right 		= (long) (r.right * wRate);
		r.top 		= (long) (r.top * hRate);
		r.bottom    = (long) (r.bottom * hRate);
	}

	/**
	 * Scales one coordinate, by the width rate when isX is true and by the height rate otherwise.
	 * The int cast drops the fraction, so 100 at a rate of 1.33 gives 133.
	 */
	private int setRect(int px, boolean isX) {
		double wRate = TCLMainModule.m_dTCLWidthRate;
		double hRate = TCLMainModule.m_dTCLHeightRate;
		int posPx = 0;
		if(isX) {
			posPx = (int) (px * wRate);
		}
		else {
			posPx = (int) (px * hRate);
		}

		return posPx;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.i(TAG, "onDetachedFromWindow()");

		// Clears this view as a Glide target and removes the tracked request, so a load that
		// finishes after detach is not delivered to the view.
		Glide.with(context).clear(this);
		GlideManager.getInstance().removeRequest(this, mBackgroundPath);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true without calling super consumes every touch here. No touch reaches this
		// view's onTouchEvent, and none passes to views beneath it.
		return true;
	}

	/**
	 * Loads a bitmap off the main thread with LoadForStream. For URLs the result is also kept in
	 * bm, so that onPostExecute can recycle the previous bMapHttp and store the new one; results
	 * from local files are not kept.
	 */
	private class UpdateImageTask extends AsyncTask<String, String, Bitmap> {

		Bitmap bm = null;

		@Override
		protected Bitmap doInBackground(String... param) {
			Bitmap b = null;
			String imageName = param[0];
			if (imageName.contains("http://") || imageName.contains("https://")) {
				bm = tcl_bmap.LoadForStream(imageName);
				b = bm;

			} else {
				b = tcl_bmap.LoadForStream(imageName);
			}

			return b;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null)
			{
				setImageBitmap(result);
				if (bMapHttp != null) {
					bMapHttp.recycle();
					bMapHttp = null;
				}
				bMapHttp = bm;
			}
			super.onPostExecute(result);
		}

	}
}
