/*
 * Groups a cell's background layout, resizing name text and check box, each null until assigned.
 */
package com.bratevo.tcandroid.module.normal_device.adapter;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.bratevo.tcandroid.custom.AutoResizeTextView;

class ViewFavSufInfo
{
    LinearLayout llBg = null;
    AutoResizeTextView tvName = null;
    CheckBox imgChk = null;
}
