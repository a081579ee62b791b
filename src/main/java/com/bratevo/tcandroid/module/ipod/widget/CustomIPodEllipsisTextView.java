/*
 * A TextView that cuts its text to fit a line limit and appends a suffix, by default "... :". It
 * keeps its own copies of maxLines and lines, read from the XML attributes and updated by the
 * setters, and lines takes priority when both are set. setEllipsisTexts trims at once, and each
 * onDraw starts an AsyncTask whose onPostExecute repeats the trimming on the shown text once a
 * layout exists.
 */
package com.bratevo.tcandroid.module.ipod.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bratevo.tcandroid.TCApp;

public class CustomIPodEllipsisTextView extends TextView {

	/**
	 * Compared with the names returned by AttributeSet.getAttributeName.
	 */
	private static final String MAX_LINE_ATTR_NAME = "maxLines";
	
	private static final String LINES_ATTR_NAME = "lines";

	/**
	 * -1 means no limit has been set; the trimming is skipped in that case.
	 */
	private int maxLines = -1;
	
	private  int lines = -1;

	private String ellipsisText = "... :";

	public CustomIPodEllipsisTextView(Context context) {
		super(context);
	}

	public CustomIPodEllipsisTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getAttrValue(attrs);
	}

	public CustomIPodEllipsisTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getAttrValue(attrs);
	}
	
	private void getAttrValue(AttributeSet attrs){
		
		for(int i = 0 ; i < attrs.getAttributeCount() ; i++){
			
			if(MAX_LINE_ATTR_NAME.equals(attrs.getAttributeName(i))){
				// getAttributeIntValue yields -1 when the value cannot be read as an int, which
				// keeps the no-limit meaning.
				maxLines = attrs.getAttributeIntValue(i, -1);
			}else if(LINES_ATTR_NAME.equals(attrs.getAttributeName(i))){
				lines = attrs.getAttributeIntValue(i, -1);
			}else{
				continue;
			}
		}
	}

	/**
	 * A null argument keeps the current suffix.
	 */
	public void setEllipsisText(String ellipsisText) {

		if (ellipsisText != null) {
			this.ellipsisText = ellipsisText;
		}

	}

	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		this.maxLines = maxlines;
	}

	/**
	 * Returns the value tracked by this class, so the result is -1 when no limit was set.
	 */
	@Override
	public int getMaxLines() {
		return maxLines;
	}
	
	@Override
	public void setLines(int lines) {
		super.setLines(lines);
		this.lines = lines;
	}
	
	public int getLines() {
		return lines;
	}

	public void setEllipsisTexts(String text) {

		if (text != null) {
			
			// In portrait, newlines are flattened to spaces before trimming.
			if (!TCApp.isOrientationLandscape()) {
				text = text.replace("\n", " ");
			}

			super.setText(text);

			invalidate();

			int currMaxline = getMaxLines();
			int stringLength = text.length();
			
			//lines가 설정되어 있다면
			if(lines != -1){
				currMaxline = lines;
			}
			
			// getLineCount is 0 before the first layout, so early calls skip trimming and leave it
			// to the pass after onDraw.
			if (getLineCount() > currMaxline && currMaxline != -1) {
				Layout layout = getLayout();

				if (layout != null) {
					// lineEnd is the character offset just after the last allowed line. The loop
					// starts at that offset minus the suffix length, but never below 1, and
					// lengthens the prefix one character at a time until prefix plus suffix spills
					// over the limit. It then keeps the previous length. For example, with lineEnd
					// 40 and a 5-character suffix it starts at 35, and if 36 characters spill, 35
					// are kept.
					int lineEnd = layout.getLineEnd(currMaxline - 1);

					for (int i = Math.max(1, lineEnd - ellipsisText.length()); i < stringLength; i++) {
						String ellipsisString = text.substring(0, i).trim();
						super.setText(ellipsisString + ellipsisText);
						if (getLineCount() > currMaxline) {
							ellipsisString = text.substring(0, i - 1).trim();
							super.setText(ellipsisString + ellipsisText);
							break;
						}
					}
				}
			}else{
				super.setText(text);
			}

		}else{
			super.setText(text);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Runs on every draw. A setText in onPostExecute leads to another draw and another pass,
		// and a pass leaves the text unchanged once it fits.
		new CheckLengthAsyncTask().execute(null, null, null);
	}


	private class CheckLengthAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// This is the shown text, which may already end with the suffix from an earlier pass.
			String text = getText().toString();
			
			if (text != null) {

				int currMaxline = getMaxLines();
				int stringLength = text.length();
				
				
				//lines가 설정되어 있다면
				if(lines != -1){
					currMaxline = lines;
				}

				if (getLineCount() > currMaxline && currMaxline != -1) {
					Layout layout = getLayout();

					if (layout != null) {
						int lineEnd = layout.getLineEnd(currMaxline - 1);

						for (int i = Math.max(1, lineEnd - ellipsisText.length()); i < stringLength; i++) {
							String ellipsisString = text.substring(0, i).trim();
							setText(ellipsisString + ellipsisText);
							if (getLineCount() > currMaxline) {
								ellipsisString = text.substring(0, i - 1).trim();
								setText(ellipsisString + ellipsisText);
								break;
							}
						}
					}
				}

			}
		}

	}

}
