/*
 * Builds the rows of a camera list from ITCData.CCamData items, sizing each row and its label from
 * screen dimensions worked out once in the constructor. getView reuses or inflates a row, forces
 * its height, and shows the camera's label name in the module's normal font. Tapping a row plays
 * the core's haptic beep and asks the IPCamMainModule to open the single-camera view for that
 * row's position.
 */
package com.bratevo.tcandroid.module.ipcam.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.ipcam.IPCamMainModule;

import java.util.ArrayList;

public class CamAdapter extends ArrayAdapter<ITCData.CCamData> {

    private int mRowHeight;
    private int mTextSize;

    private LayoutInflater lInflater;

    private IPCamMainModule pMain;


    public CamAdapter(Context context, int resource, ArrayList<ITCData.CCamData> items, IPCamMainModule module) {
        super(context, resource, items);

        lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        pMain = module;

        // Row height scales 73 against the reference width in landscape or the reference height in
        // portrait; when the screen matches the reference, height is 73 px, text is
        // (int)(73*0.27)=19, then (int)(19+1.52)=20 px.
        if (TCApp.isOrientationLandscape()) {
            mRowHeight  = (int)(TCApp.getWidth() * 73d / TCApp.REFERENCE_WIDTH);
            mTextSize   = (int)(mRowHeight * 0.27d);

            mTextSize   = (int)(mTextSize + mTextSize * 0.08);
        }
        else {
            mRowHeight  = (int)(TCApp.getHeight() * 73d / TCApp.REFERENCE_HEIGHT);
            mTextSize   = (int)(mRowHeight * 0.27d);

            mTextSize   = (int)(mTextSize + mTextSize * 0.08);
        }
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.ipcam_module_cam_item, parent, false);
        }

        // set resize parts.
        ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
        // A recycled row keeps its params, so the height is reassigned on every bind; the null
        // branch covers a view that has no params yet.
        if (layoutParam == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mRowHeight));
        } else {
            layoutParam.height = mRowHeight;
        }

        ITCData.CCamData cam = getItem(position);
        if (cam != null) {                                                                          // set camera list item.
            // The listener captures this call's position, so it is rebuilt on each bind to match
            // the row's current item.
            view.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pMain.mCore.PlayHapticBeep();
                    pMain.onSinglePCamView(position);
                }
            });

            TextView tvName = (TextView) view.findViewById(R.id.id_ipcam_module_cam_item_name);
            tvName.setTypeface(pMain.mFontNormal);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tvName.setText(cam.m_strLabelName);
        }
        return view;
    }
}
