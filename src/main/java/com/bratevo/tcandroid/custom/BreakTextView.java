package com.bratevo.tcandroid.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that wraps long names at any character instead of only at spaces, so a long
 * control name is broken over lines rather than cut: a zero-width space is put between the
 * characters of the text it shows.
 */
public class BreakTextView extends TextView {
	private static final char ZERO_WIDTH_SPACE = '\u200B';

	public BreakTextView(Context context) {
		super(context);
	}

	public BreakTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BreakTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text == null) {
			super.setText(text, type);
			return;
		}
		StringBuilder sb = new StringBuilder(text.length() * 2);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			sb.append(c);
			if (i < text.length() - 1 && c != ' ' && c != ZERO_WIDTH_SPACE
					&& text.charAt(i + 1) != ' ' && text.charAt(i + 1) != ZERO_WIDTH_SPACE
					&& !Character.isSurrogatePair(c, text.charAt(i + 1)))
				sb.append(ZERO_WIDTH_SPACE);
		}
		super.setText(sb.toString(), type);
	}
}
