/*
 * Static lighting helper whose imageFromColor builds a 1x1 rectangle and returns null to its
 * callers.
 */
package com.bratevo.tcandroid.module.unified.lighting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class LightingCommon {

    private static final String TAG = "LightingCommon";

    public static Drawable imageFromColor(Context context, Color color) {
        Rect rect = new Rect(0, 0, 1, 1);
        return null;
    }

}
