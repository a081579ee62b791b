/*
 * Shows SORT_OPTIONS as a radio list and keeps the checked row in sortIndex. The caller passes the
 * starting index in the constructor, and -1 means no row is checked. Tapping a row stores its
 * position and redraws the whole list. The owner reads the choice later through getSelectedIndex.
 * Nothing is pushed back to main. Each row's height comes from the parent's measured height.
 */
package com.bratevo.tcandroid.module.hda.announce;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;

public class HDAAnnounceSortAdapter extends RecyclerView.Adapter<HDAAnnounceSortAdapter.ViewHolder> {
    public final static String[] SORT_OPTIONS = {"Device Type", "Alphabetical Order"};
    private HDAAnnounceModule main;
    /**
     * Holds an index into SORT_OPTIONS. A row shows the filled radio only when its position equals
     * this value, so -1 leaves every row unchecked.
     */
    private int sortIndex = -1; // -1 is not picked.

    public int getSelectedIndex(){
        return sortIndex;
    }

    public HDAAnnounceSortAdapter(HDAAnnounceModule main, int sortIndex) {
        this.main = main;
        this.sortIndex = sortIndex;
    }

    private void setItemData(ViewHolder viewHolder, int position) {
        viewHolder.tvSortName.setText(SORT_OPTIONS[position]);
        if(sortIndex == position){
            viewHolder.ibSelect.setBackgroundResource(R.drawable.radio1);
        }else{
            viewHolder.ibSelect.setBackgroundResource(R.drawable.radio0);
        }

    }

    @NonNull
    @Override
    public HDAAnnounceSortAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stored before the ViewHolder is built, because its constructor reads parent to size the
        // row.
        this.parent = parent;
        mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hda_announce_sort_item, parent, false);
        return new HDAAnnounceSortAdapter.ViewHolder(mainView);
    }
    private View mainView;
    private ViewGroup parent;
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        setItemData(holder, position);
    }

    @Override
    public int getItemCount() {
        return SORT_OPTIONS != null ? SORT_OPTIONS.length : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvSortName;
        public final ImageButton ibSelect;

        public ViewHolder(View view) {
            super(view);
            tvSortName = (TextView) view.findViewById(R.id.hda_sort_title);
            HDACommonUtils.getInstance().setCommonTextView(tvSortName, main.normalFontSize);
            ibSelect = (ImageButton) view.findViewById(R.id.hda_announce_sort_select);
            // Splits the parent's measured height across 4 rows after padding and dividers. For
            // example, 400 px with padding 10 and divider 4 gives round((400 - 20 - 12) / 4) = 92
            // px per row.
            view.setLayoutParams(HDACommonUtils.getItemViewLayoutParam(parent, main.listViewPadding, main.listIDividerHeight, 4));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    Log.d("TAG", "Element " + adapterPosition + " clicked.");
                    // notifyDataSetChanged rebinds every row, so the old choice loses its filled
                    // radio and the new one gains it.
                    sortIndex = adapterPosition;
                    notifyDataSetChanged();
                }
            });
        }
    }
}
