/*
 * A shortcuts-module tile that inflates a layout holding an icon and a label, sets the app font on
 * the label and a selector background on the icon. setData binds one CAppsInfo along with its page
 * and slot position, and picks what to show. An entry with an empty package name appears as an
 * "add" placeholder with a blank label. The getters return whatever setData stored last, so they
 * give null and zeros until it has been called.
 */
package com.bratevo.tcandroid.module.shortcuts.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.shortcuts.data.CAppsInfo;
import com.bratevo.tcandroid.utils.Logger;

public class App extends FrameLayout {

    private static final Logger log = new Logger("App", Logger.Levels.DEBUG);

    private TCApp mApp = TCApp.getInstance();
    public Typeface mFontNormal;

    private ImageView id_shortcuts_module_shortcut_app_icon;
    private TextView id_shortcuts_module_shortcut_app_name;

    private CAppsInfo info;

    private int page;
    private int position;

    public App(Context context) {
        this(context, null);
    }

    public App(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public App(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initializers run right after super(), so mApp is already set when it is used here
        // for the font and the inflation.
        mFontNormal = ClassCommon.getFont(mApp);
        // Passing this as the root attaches the inflated layout as a child, so root is this view
        // and the lookups below search inside it.
        View root = View.inflate(mApp, R.layout.shortcuts_module_app, this);

        id_shortcuts_module_shortcut_app_icon = (ImageView) root.findViewById(R.id.id_shortcuts_module_shortcut_app_icon);
        id_shortcuts_module_shortcut_app_name = (TextView) root.findViewById(R.id.id_shortcuts_module_shortcut_app_name);
        id_shortcuts_module_shortcut_app_name.setTypeface(mFontNormal);

        id_shortcuts_module_shortcut_app_icon.setBackgroundResource(R.drawable.selector_btn1);

    }

    /**
     * info must not be null because its package name is read at once; page and position are only
     * stored for callers to read back.
     */
    public void setData(CAppsInfo info, int page, int position) {
        this.info = info;
        this.page = page;
        this.position = position;
        // TextUtils.isEmpty treats both null and "" as empty, so either marks the slot as
        // unfilled.
        if (TextUtils.isEmpty(info.getPackageName())) {
            id_shortcuts_module_shortcut_app_icon.setImageResource(R.drawable.addshort);
            id_shortcuts_module_shortcut_app_name.setText("");
        } else {
            id_shortcuts_module_shortcut_app_icon.setImageDrawable(info.getImgItemIcon());
            id_shortcuts_module_shortcut_app_name.setText(info.getItemName());
        }
    }

    public CAppsInfo getData() {
        return info;
    }

    public int getPage() {
        return page;
    }

    public int getPosition() {
        return position;
    }
}
