/*
 * An image button that stands for one shortcut slot. It is long-clickable, has a selector
 * background and gets a fixed 168 by 112 reference size scaled to the screen. setInfo binds a
 * CShortcutsInfo and its index, showing an "add" image when the item id is -1 and the item's own
 * icon otherwise. The long flag is a plain value that callers set and read back.
 */
package com.bratevo.tcandroid.module.shortcuts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.module.shortcuts.data.CShortcutsInfo;
import com.bratevo.tcandroid.utils.Logger;

public class Shortcut extends ImageButton {

    private static final Logger log = new Logger("Shortcut", Logger.Levels.ERROR);

    private TCApp mTcApp = TCApp.getInstance();

    private int position;
    private boolean isLong;
    private int mitemWidth;
    private int mitemHeight;

    /**
     * data
     */
    private CShortcutsInfo shortcutsInfo;

    public Shortcut(Context context) {
        this(context, null);
    }

    public Shortcut(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Shortcut(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLongClickable(true);
        setBackgroundResource(R.drawable.selector_btn1);
        setLayoutSize();
    }

    /**
     * The scale factor comes from screen height in landscape and screen width in portrait, so the
     * 3:2 shape stays the same. For example, a height twice REFERENCE_HEIGHT gives 336 by 224; the
     * int cast truncates fractions.
     */
    public void setLayoutSize(){
        if(TCApp.isOrientationLandscape()) {
            mitemWidth = (int)(TCApp.getHeight() * 168.0 / TCApp.REFERENCE_HEIGHT);
            mitemHeight = (int)(TCApp.getHeight() * 112.0 / TCApp.REFERENCE_HEIGHT);
        }else{
            mitemWidth = (int)(TCApp.getWidth() * 168.0 / TCApp.REFERENCE_WIDTH);
            mitemHeight = (int)(TCApp.getWidth() * 112.0 / TCApp.REFERENCE_WIDTH);
        }
        // During construction no params exist yet, so new ones are created. Later calls write the
        // new size into the existing params object.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            setLayoutParams(new ViewGroup.LayoutParams(mitemWidth, mitemHeight));
        } else {
            layoutParams.width = mitemWidth;
            layoutParams.height = mitemHeight;
        }
    }

    public void setInfo(CShortcutsInfo info, int index) {

        shortcutsInfo = info;
        position = index;

        // An item id of -1 marks an empty slot.
        if (shortcutsInfo.getItemId() == -1) {
            setImageResource(R.drawable.addshort);
        } else {
            setImageDrawable(shortcutsInfo.getImgItemIcon());
        }
        // FIT_XY stretches the image to the button's 3:2 bounds without keeping the drawable's
        // aspect ratio.
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public CShortcutsInfo getInfo() {
        return shortcutsInfo;
    }

    public int getPosition() {
        return position;
    }

    public void setLong(boolean ft) {
        isLong = ft;
    }

    public boolean isLong() {
        return isLong;
    }


}
