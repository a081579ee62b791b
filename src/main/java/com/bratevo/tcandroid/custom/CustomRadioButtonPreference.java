/*
 * A Preference whose bound layout contains a two-option RadioGroup. The group is looked up again
 * on every bind, and setChecked selects one option or the other. Before the first bind the group
 * is null, so setChecked does nothing.
 */
package com.bratevo.tcandroid.custom;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.bratevo.tcandroid.R;

public class CustomRadioButtonPreference extends Preference {

	Context mCtx;
	RadioGroup radioGroup;
	
	public CustomRadioButtonPreference(Context context) {
		super(context);
		mCtx = context;
	}
	
	public CustomRadioButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
	}
	
	public CustomRadioButtonPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCtx = context;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// The group is null if the bound layout lacks this ID, and later setChecked calls then
		// return without effect.
		radioGroup = (RadioGroup) view.findViewById(R.id.custom_pref_radiogroup);
	}
	
	public RadioGroup getRadioGorup() {
		return radioGroup;
	}
	
	/**
	 * true checks the "f" radio button and false checks the "c" radio button. The selection is not
	 * stored, so a later rebind does not restore it.
	 */
	public void setChecked(boolean b) {		
		if(radioGroup == null)
			return;
		if (b)
			radioGroup.check(R.id.custom_pref_radio_f);
		else
			radioGroup.check(R.id.custom_pref_radio_c);
	}
}
