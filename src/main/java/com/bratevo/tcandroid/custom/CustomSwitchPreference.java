/*
 * Switch preference that shows its own widget layout and keeps the on-screen switch and the stored
 * checked value in step. On each bind it first detaches any listener left on a switch in the
 * reused view tree. It then lets the base class bind, sets the pref_switch view to the current
 * value and attaches the shared listener. That listener asks the change listener before saving a
 * toggle.
 */
package com.bratevo.tcandroid.custom;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.bratevo.tcandroid.R;

public class CustomSwitchPreference extends SwitchPreference {
    /**
     * One listener instance is reused for every view this preference is bound to.
     */
    private final Listener mListener = new Listener();

    public CustomSwitchPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSwitchPreference(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The layout must contain a view with id pref_switch; otherwise onBindView leaves the
        // widget unsynced and without a listener.
        setWidgetLayoutResource(R.layout.preference_widget_switch);
    }

    @Override
    public void setWidgetLayoutResource(int widgetLayoutResId) {
        super.setWidgetLayoutResource(widgetLayoutResId);
    }

    @Override
    protected void onBindView(View view) {
        // Runs before super.onBindView so that setting checked state during binding cannot fire a
        // listener left from an earlier bind.
        clearListenerInViewGroup((ViewGroup) view);
        super.onBindView(view);
        View switchView = view.findViewById(R.id.pref_switch);
        if (switchView != null && switchView instanceof Checkable) {
            ((Checkable) switchView).setChecked(isChecked());
            if (switchView instanceof Switch) {
                final Switch switchWidget = (Switch)switchView;
                switchWidget.setOnCheckedChangeListener(mListener);
                switchWidget.setSwitchTextAppearance(getContext(), R.style.SwitchTextAppearance);
            }
        }
    }

    // Detaches the listener of the first switch found in the view tree before rebinding
    private void clearListenerInViewGroup(ViewGroup vg) {
        if (vg == null) {
            return;
        }
        int count = vg.getChildCount();
        // The return ends only the current level, so sibling groups at outer levels are still
        // searched after a deeper switch is found.
        for (int i = 0; i < count; i++) {
            View child = vg.getChildAt(i);
            if (child instanceof Switch) {
                Switch sswitch = (Switch) child;
                sswitch.setOnCheckedChangeListener(null);
                return;
            } else if (child instanceof ViewGroup) {
                clearListenerInViewGroup((ViewGroup) child);
            } else {
                continue;
            }
        }
    }

    private class Listener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            // If changing the state is disallowed, we reverted to the original
            // state.
            if (!callChangeListener(isChecked)) {
                // Reverting fires this listener again with the opposite value, so
                // callChangeListener is consulted once more for the revert.
                buttonView.setChecked(!isChecked);
                return;
            }

            // If we've changed state, perform the necessary action and persist
            // the state.
            CustomSwitchPreference.this.setChecked(isChecked);
        }

    }

}
