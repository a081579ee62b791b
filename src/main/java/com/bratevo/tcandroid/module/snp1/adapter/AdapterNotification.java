/*
 * ArrayAdapter over a list of strings that stores the context, the list, an alert flag and the
 * regular font from ClassCommon when it is built.
 */
package com.bratevo.tcandroid.module.snp1.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.common.ClassCommon;

import java.util.ArrayList;

public class AdapterNotification extends ArrayAdapter<String> {

    private Context context = null;
    private ArrayList<String> items = null;
    private Typeface face = null;
    private boolean isAlert = false;

    public AdapterNotification(Context context, int textViewResourceId, ArrayList<String> items, boolean isAlert) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.isAlert = isAlert;
        this.face = ClassCommon.getFont(context.getApplicationContext());
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        View v = convertView;

        return v;
    }

    /**
     * Public holder pairing a row's background layout with its title view, both null until
     * assigned.
     */
    public class ViewHolderItemTypeBasic1 {
        public LinearLayout llBg = null;
        public TextView tvTitle = null;
    }

}
