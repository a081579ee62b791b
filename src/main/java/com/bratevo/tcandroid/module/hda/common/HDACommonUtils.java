/*
 * Shared helpers for HDA screens: font and pixel-size setters, row-height calculators, text layout
 * using non-breaking spaces, and int and string-set preferences in a private "prefHDA" file. It
 * also sets a scrollbar thumb by reflection, builds a spacer divider, looks up limiter ratios and
 * checks the top running module. Instance methods are reached through a lazily created singleton;
 * static ones are called directly. The row-height helpers read the parent's measured height, so
 * they give usable sizes only after the parent has been measured.
 */
package com.bratevo.tcandroid.module.hda.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.module.hda.volume.HDAVolumeFragment;
import com.bratevo.tcandroid.module.hda.volume.HDAVolumeModule;
import com.bratevo.tcandroid.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Utility for HDA.
 */
public class HDACommonUtils {
    private static final Logger log = new Logger("[HDACommonUtils]", Logger.Levels.DEBUG);
    private static HDACommonUtils instance = null;

    private HDACommonUtils() {
    }

    /**
     * Created on first call. synchronized keeps concurrent first calls from building two
     * instances.
     */
    public static synchronized HDACommonUtils getInstance() {
        if (null == instance) {
            instance = new HDACommonUtils();
        }
        return instance;
    }

    /**
     * Size is in raw pixels, not sp. Any exception is printed and swallowed, so callers never see
     * a failure.
     */
    public void setCommonTextView(TextView textView, float fontSize) {
        try {
            Typeface font = ClassCommon.getFont(TCApp.getInstance());
            textView.setTypeface(font, Typeface.NORMAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as setCommonTextView but with the bold face, applied without an extra style
     * flag.
     */
    public void setTextBold(TextView textView, float fontSize) {
        try {
            Typeface font = ClassCommon.getBoldFont(TCApp.getInstance());
            textView.setTypeface(font);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTextArial(TextView textView, float fontSize) {
        try {
            Typeface font = ClassCommon.getArialFont(TCApp.getInstance());
            textView.setTypeface(font);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isSmallDevice() {
        boolean isSmallDevice = false;
        // True only for the three listed model IDs; every other model counts as regular size.
        if (TCCore.MODEL.mID == 57861 || TCCore.MODEL.mID == 36872 || TCCore.MODEL.mID == 36875) {
            isSmallDevice = true;
        }
        return isSmallDevice;
    }

    public ViewGroup.LayoutParams getItemViewLayoutParam(Context context, int padding, ViewGroup parent, int itemCount) {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemCount);
    }

    /**
     * listDividerHeight is a dimension resource id, not pixels. For example, parent 400 px, top
     * and bottom padding 10, divider 4 and 4 rows gives round((380 - 12) / 4) = 92.
     */
    public static ViewGroup.LayoutParams getItemViewLayoutParam2(Context context, int listDividerHeight, ViewGroup parent, int itemCount) {
        int dividerHeight = (int) context.getResources().getDimension(listDividerHeight);
        int parentHeight = parent.getMeasuredHeight();
        int totalDividerHeight = dividerHeight * (itemCount -1);

        int paddingTop = parent.getPaddingTop();
        int paddingBottom = parent.getPaddingBottom();
        int spaceHeight = parentHeight - paddingTop - paddingBottom;
        int imgHeight = Math.round((float)(spaceHeight - totalDividerHeight) / itemCount);
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, imgHeight);
    }

    /**
     * Subtracts padding on both ends and itemCount - 1 gaps before dividing. For example, 400 px,
     * padding 10, gap 4 and 4 rows gives round(368 / 4) = 92.
     */
    public static ViewGroup.LayoutParams getItemViewLayoutParam(ViewGroup parent, int padding, int height, int itemCount) {
        int parentHeight = parent.getMeasuredHeight();
        int totalMargin = padding*2 + height * (itemCount -1);
        int iconHeight = Math.round((float)(parentHeight - totalMargin) / itemCount);

        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, iconHeight);
    }

    /**
     * Subtracts only the gaps between rows. For example, 400 px, gap 4 and 4 rows gives round(388
     * / 4) = 97.
     */
    public static ViewGroup.LayoutParams getItemViewLayoutParamNoPadding(ViewGroup parent, int padding, int height, int itemCount) {
        int parentHeight = parent.getMeasuredHeight();
        int totalMargin = height * (itemCount -1);
        int iconHeight = Math.round((float)(parentHeight - totalMargin) / itemCount);

        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, iconHeight);
    }

    /**
     * Set text on the text view to be single line without ellipsize.
     */
    public void setTextCutOffSingleLine(TextView textView, String s) {
        textView.setEllipsize(null);
        textView.setMaxLines(1);
        // Non-breaking spaces stop the line breaker from splitting at word gaps, so overflow is
        // clipped on the single line.
        String tmp = s.replace(" ", "\u00A0");
        textView.setText(tmp);
    }

    /**
     * TextView scrolls the full text once as a marquee.
     */
    public void setTextScrollOnce(TextView textView, String s){
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(1);
        textView.setSingleLine(true);
        String tmp = s.replace(" ", "\u00A0");
        textView.setText(tmp);

        // Posted so it runs after layout, when getWidth and getHeight hold real sizes. Pinning
        // them keeps the marquee from resizing the view.
        textView.post(new Runnable() {
            @Override
            public void run() {
                // The cast requires a ConstraintLayout parent; with any other parent this throws
                // inside the posted runnable.
                ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
                param.width = textView.getWidth();
                param.height = textView.getHeight();
                textView.setLayoutParams(param);
                // A marquee only runs while the view is selected, so this starts the single
                // scroll.
                textView.setSelected(true);
            }
        });
    }

    public static boolean isUnSupportTextViewJustify() {
        boolean unSupport = true;
        // Justification needs API 26 (O) or newer, so earlier versions report unsupported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            unSupport = false;
        }
        return unSupport;
    }

    public void setTextCutOffSingleLineJustify(TextView textView, String s) {
        textView.setEllipsize(null);
        textView.setMaxLines(1);
        if (s.indexOf("-") > -1) { // hyphenated text keeps its normal spaces
            textView.setText(s);
        } else {
            String tmp = s.replace(" ", "\u00A0");
            textView.setText(tmp);
        }
    }

    /**
     * Two-line variant. Non-breaking spaces keep the text from wrapping at word gaps.
     */
    public void setTextCutOff2Lines(TextView textView, String s) {
        textView.setEllipsize(null);
        textView.setMaxLines(2);
        String tmp = s.replace(" ", "\u00A0");
        textView.setText(tmp);
    }

    private static final String PREF_NAME_HDA = "prefHDA";
    public static void putPreference(String key, int value) {
        SharedPreferences pref = TCApp.getInstance().getSharedPreferences(PREF_NAME_HDA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        // commit writes synchronously and returns only after the write finishes.
        editor.commit();
    }

    public static int getPerferenceInt(String key) {
        SharedPreferences pref = TCApp.getInstance().getSharedPreferences(PREF_NAME_HDA, Context.MODE_PRIVATE);
        // A missing key returns 0, so a stored 0 and an absent key look the same.
        int hdaId = pref.getInt(key, 0);
        return hdaId;
    }

    public static void putPreference(String key, Set<String> valueSet) {
        SharedPreferences pref = TCApp.getInstance().getSharedPreferences(PREF_NAME_HDA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putStringSet(key, valueSet);
        editor.commit();
    }
    public static Set<String> getPerferenceSet(String key) {
        SharedPreferences pref = TCApp.getInstance().getSharedPreferences(PREF_NAME_HDA, Context.MODE_PRIVATE);
        // A missing key yields a new empty set rather than null.
        Set<String> hdaIds = pref.getStringSet(key, new HashSet<>());
        return hdaIds;
    }

    public static void setVerticalThumbDrawable(Context context, RecyclerView recyclerView, int resId ){
        try
        {
            // Reaches View's private scroll cache and scrollbar by reflection to swap the vertical
            // thumb. If a field or method is absent, or the cache is null, the exception is
            // printed and the thumb stays as it was.
            Field f = View.class.getDeclaredField("mScrollCache");
            f.setAccessible(true);
            Object scrollabilityCache = f.get(recyclerView);

            Field fScrollBar = scrollabilityCache.getClass().getDeclaredField("scrollBar");
            fScrollBar.setAccessible(true);
            Object scrollBar = fScrollBar.get(scrollabilityCache);

            Method mSetVerticalThumbDrawable = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", new Class[] {Drawable.class});
            mSetVerticalThumbDrawable.setAccessible(true);
            Drawable thumbDrawable = context.getResources().getDrawable(resId);
            mSetVerticalThumbDrawable.invoke(scrollBar, thumbDrawable);
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * Matches ratio by string equality against HDAVolumeFragment.COMP_RATIO. No match and a null
     * ratio both return 0, the same as a match on the first entry.
     */
    public static int getLimiterRatioIndex(String ratio){
        int index = 0;
        for(int i = 0; i < HDAVolumeFragment.COMP_RATIO.length; i++){
            if(HDAVolumeFragment.COMP_RATIO[i].equals(ratio)){
                return i;
            }
        }
        return index;
    }

    /**
     * Create a decorator for recycler view with vertical decorator.
     *
     * @param height   : height of decorator line
     */
    public static DividerItemDecoration getVerticalDecoration(Context context, int height){
        DividerItemDecoration itemDecorator = new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL);

        // A transparent 1-px-wide shape of the given height turns the divider into pure spacing
        // between rows.
        ShapeDrawable dummyDrawable = new ShapeDrawable();
        dummyDrawable.setIntrinsicWidth(1);
        dummyDrawable.setIntrinsicHeight(height);
        int transColor = Color.TRANSPARENT;
        dummyDrawable.getPaint().setColor(transColor);

        itemDecorator.setDrawable(dummyDrawable);
        return itemDecorator;
    }

    /**
     * True only when the top running module is an HDAVolumeModule that reports the given type. Any
     * other module, or any exception, gives false.
     */
    public static boolean isRunningModuleType(int moduleType){
        try {
            ModuleManager moduleManager = TCApp.getInstance().getModuleManager();
            Object m = moduleManager.getModule(moduleManager.getTopRunning());
            if (m instanceof HDAVolumeModule) {
                HDAVolumeModule hda = (HDAVolumeModule) m;
                if(hda.isRunningModuleType(moduleType)){
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
