/*
 * Renders each audio analysis record as one list row, filling six text views with its timestamp
 * and formatted level figures. getView reuses a recycled row when the list offers one. It looks up
 * the row's views only once, when the row is inflated, and caches them in a ViewHolder stored as
 * the row's tag. The backing list is shared with the screens below, which append to it and call
 * notifyDataSetChanged so that new rows appear.
 */
package com.bratevo.tcandroid.module.intercom.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.intercom.encode.AudioRecorder;

import java.util.ArrayList;

public class AnalysisAdapter extends ArrayAdapter<AudioRecorder.AudioAnalysisData> {
    /**
     * Layout inflated for each new row; it must contain all six text view ids looked up in
     * getView, or the holder fields stay null and setText fails.
     */
    private int mLayoutResourceId;
    private ArrayList<AudioRecorder.AudioAnalysisData> mItems;

    public AnalysisAdapter(Context context, int resource, ArrayList<AudioRecorder.AudioAnalysisData> items) {
        super(context, resource, items);
        mLayoutResourceId = resource;
        mItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder;

        // A null convertView means the list has no recycled row to hand back, so a fresh one is
        // inflated and its views are cached once here.
        if(v == null) {
            viewHolder = new ViewHolder();
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(mLayoutResourceId, parent, false);

            viewHolder.timestamp = v.findViewById(R.id.textView_timestamp);
            viewHolder.rms = v.findViewById(R.id.textView_rms);
            viewHolder.db = v.findViewById(R.id.textView_db);
            viewHolder.avg = v.findViewById(R.id.textView_avg);
            viewHolder.absAvg = v.findViewById(R.id.textView_absAvg);
            viewHolder.peakAbsAvg = v.findViewById(R.id.textView_peakAbsAvg);

            v.setTag(viewHolder);
        } else {
            // Rows passed back for reuse were created by this method, so their tag is the
            // ViewHolder set above.
            viewHolder = (ViewHolder) v.getTag();
        }

        AudioRecorder.AudioAnalysisData item = getItem(position);

        // Formatting follows the default locale, so an rms of 0.12345 shows as "0.123" (or "0,123"
        // where a comma is the decimal mark), and a db of -23.46 rounds to "-23.5".
        String rms = String.format("%.3f", item.rms);
        String db = String.format("%.1f", item.db);
        String avg = String.format("%.3f", item.avg);
        String absAvg = String.format("%.3f", item.absAvg);
        String peakAbsAvg = String.format("%.3f", item.peakAbsAvg);

        viewHolder.timestamp.setText(item.timestamp);
        viewHolder.rms.setText(rms);
        viewHolder.db.setText(db);
        viewHolder.avg.setText(avg);
        viewHolder.absAvg.setText(absAvg);
        viewHolder.peakAbsAvg.setText(peakAbsAvg);

        return v;
    }

    private static class ViewHolder {
        TextView timestamp;
        TextView rms;
        TextView db;
        TextView avg;
        TextView absAvg;
        TextView peakAbsAvg;
    }

}
