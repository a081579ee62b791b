/*
 * Groups one cell's background layout and resizing name text, both null until assigned.
 */
package com.bratevo.tcandroid.module.normal_device.adapter;

import android.widget.LinearLayout;

import com.bratevo.tcandroid.custom.AutoResizeTextView;

class ViewRegionInfo
{
    LinearLayout llBg = null;
    AutoResizeTextView tvName = null;
}
