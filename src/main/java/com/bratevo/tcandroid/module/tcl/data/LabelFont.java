/*
 * Mutable holder for a font: a Typeface, a path, a font name and an asset flag. Each setter stores
 * its argument as given without checks, and each getter returns it. The asset flag starts false
 * and the other fields start null.
 */
package com.bratevo.tcandroid.module.tcl.data;

import android.graphics.Typeface;

public class LabelFont {
	private Typeface mTypeface;
	private String mPath;
	private String mFontName;
	private boolean mIsAsset = false;
	
	public void setTypeface(Typeface typeface) {
		this.mTypeface = typeface;
	}
	
	public Typeface getTypeface() {
		return this.mTypeface;
	}
	
	public void setPath(String path) {
		this.mPath = path;
	}
	
	public String getPath() {
		return this.mPath;
	}
	
	public void setFontName(String fontName) {
		this.mFontName = fontName;
	}
	
	public String getFontName() {
		return this.mFontName;
	}
	
	public void setIsAsset(boolean isAsset) {
		this.mIsAsset = isAsset;
	}
	
	public boolean getIsAsset() {
		return this.mIsAsset;
	}
}
