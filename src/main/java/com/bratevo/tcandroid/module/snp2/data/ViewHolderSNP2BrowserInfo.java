/*
 * Groups the layout, text and image view references of one browser list row as public fields, all
 * null until a caller assigns them.
 */
package com.bratevo.tcandroid.module.snp2.data;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolderSNP2BrowserInfo
{
    public LinearLayout llBg = null;
    public ImageView img = null;
    public TextView tvDevider = null;
    public TextView tvName = null;
    public TextView tvSub1Name = null;
    public ImageView imgOther = null;
    public LinearLayout llContents = null;
    public LinearLayout llDevider = null;

    public ImageView imgPlay = null;
}
