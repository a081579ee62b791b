/*
 * Groups a cell's background layout and two resizing text lines, each null until assigned.
 */
package com.bratevo.tcandroid.module.normal_device.adapter;

import android.widget.LinearLayout;

import com.bratevo.tcandroid.custom.AutoResizeTextView;

class ViewHolderProviderInfo
{
    LinearLayout llBg = null;
    AutoResizeTextView tvFirstLine = null;
    AutoResizeTextView tvSecLine = null;
}
