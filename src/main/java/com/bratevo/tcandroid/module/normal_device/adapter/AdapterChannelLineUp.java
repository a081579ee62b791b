/*
 * Binds a list of ClassListInfo channels into RecyclerView rows that show a title, a subtitle and
 * a checkbox mirroring each item's bIndicator flag. A tap on a row flips that flag, counts the
 * flagged items across the whole list and passes the count to the owning ChannelLineUpFragment
 * through onCheckItemClick. Row size, fonts and text limits are read from public fields of that
 * fragment, so it must set them before the first row is created. The list is kept by reference, so
 * flag changes made here show in the caller's list.
 */
package com.bratevo.tcandroid.module.normal_device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.AutoResizeTextView;
import com.bratevo.tcandroid.module.normal_device.ChannelLineUpFragment;
import com.bratevo.tcandroid.module.normal_device.data.ClassListInfo;
import com.bratevo.tcandroid.module.normal_device.data.MainFavorites;

import java.util.ArrayList;

public class AdapterChannelLineUp extends RecyclerView.Adapter<AdapterChannelLineUp.ViewHolder> {

    private final String TAG = AdapterChannelLineUp.class.getSimpleName();

    private Context context;
    private ArrayList<ClassListInfo> items;

    /**
     * Cap on flagged items: a tap can set a flag only while fewer than 128 are already set.
     */
    public static final int MAX_CHANNEL_COUNT = 128;

    private MainFavorites m_pMain;

    private LayoutInflater mLayoutInflater;
    private int mLayoutRes;

    public LinearLayout.LayoutParams listHeightparam = null;

    private ChannelLineUpFragment osActivity;

    public AdapterChannelLineUp(Context context, @LayoutRes int resource, ArrayList<ClassListInfo> items, ChannelLineUpFragment f) {
        this.context = context;
        this.items = items;
        this.osActivity = f;
        // The fragment's pMain is read once here, so it must be set before the adapter is built.
        this.m_pMain = osActivity.pMain;
        mLayoutInflater = (LayoutInflater) context.getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        mLayoutRes = resource;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(mLayoutRes, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The row background carries this holder's checkbox and bound position, which the click
        // handler reads back from the tapped view.
        CheckData checkData = new CheckData();
        checkData.setCheckBox(holder.imgChk);
        checkData.setPosition(position);
        holder.llBg.setTag(checkData);

        final ClassListInfo info = items.get(position);

        if (info != null) {
            holder.tvTitle.setText(info.strFirstText);
            holder.tvSubTitle.setText(info.strSecondText);

            checkStatus(holder.imgChk, position);

            holder.llBg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    CheckData checkData = (CheckData) v.getTag();
                    ClassListInfo info = items.get(checkData.getPosition());
                    m_pMain.playBeep();

                    // bIndicator를 기준으로 redraw
                    int nCount = getTotalCnt();

                    // The count is taken before the flag changes. Unchecking lowers it by one.
                    // Checking raises it by one even when the cap blocks the change, so with 128
                    // set, a tap on an unchecked row leaves it off but reports 129.
                    if (info.bIndicator) {
                        info.bIndicator = false;
                        checkStatus(checkData.getCheckBox(), checkData.getPosition());
                        nCount--;
                    } else {
                        if (nCount < MAX_CHANNEL_COUNT) {
                            info.bIndicator = true;
                            checkStatus(checkData.getCheckBox(), checkData.getPosition());
                        }
                        nCount++;
                    }

                    osActivity.onCheckItemClick(nCount);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Used both on bind and after a tap, so the box always shows the item's current flag.
     */
    private void checkStatus(CheckBox checkBox, int position) {

        ClassListInfo info = items.get(position);
        checkBox.setChecked(info.bIndicator);
    }

    /**
     * Scans every entry, not just the visible rows, so the total covers the whole list.
     */
    private int getTotalCnt() {

        int nCount = 0;

        for (int i = 0; i < items.size(); i++) {
            ClassListInfo info = items.get(i);

            if (info.bIndicator) {
                nCount++;
            }
        }

        return nCount;
    }

    /**
     * An inner class so it can read the adapter's context and fragment. Colors, fonts, size
     * limits, row height and checkbox size are set once per created view, while each bind only
     * sets text and check state.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout llBg;
        public AutoResizeTextView tvTitle;
        public AutoResizeTextView tvSubTitle;
        public CheckBox imgChk;

        public ViewHolder(View itemView) {
            super(itemView);

            //item 레이아웃
            llBg = (LinearLayout) itemView.findViewById(R.id.ll_bg);

            //item 내부 텍스트뷰
            tvTitle = (AutoResizeTextView) itemView.findViewById(R.id.tv_title);
            tvSubTitle = (AutoResizeTextView) itemView.findViewById(R.id.tv_subtitle);
            imgChk = (CheckBox) itemView.findViewById(R.id.img_chk);

            tvTitle.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
            tvTitle.setTypeface(osActivity.mFontNormal);
            tvTitle.setMaxTextSize(osActivity.maxTitleItemFontSize);
            tvTitle.setMinTextSize(osActivity.minTitleItemFontSize);

            tvSubTitle.setTextColor(context.getApplicationContext().getResources().getColor(R.color.j_yellow));
            tvSubTitle.setTypeface(osActivity.mFontNormal);
            tvSubTitle.setMaxTextSize(osActivity.maxSubTitleItemFontSize);
            tvSubTitle.setMinTextSize(osActivity.minSubTitleItemFontSize);

            // Both lines start from the common_list_top_line_1 string resource parsed as a float
            // and then scaled.
            tvTitle.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.common_list_top_line_1))));
            tvSubTitle.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.common_list_top_line_1))));

            itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, osActivity.itemHeight));

            // The cast requires the checkbox's parent in the item layout to be a LinearLayout. The
            // box is then made square at the fragment's checkBoxSize.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgChk.getLayoutParams();
            lp.width = osActivity.checkBoxSize;
            lp.height = osActivity.checkBoxSize;

            imgChk.setLayoutParams(lp);
        }
    }

    private class CheckData {

        int position;
        CheckBox checkBox;

        int getPosition() {
            return position;
        }

        void setPosition(int position) {
            this.position = position;
        }

        CheckBox getCheckBox() {
            return checkBox;
        }

        void setCheckBox(CheckBox checkBox) {
            this.checkBox = checkBox;
        }
    }
}
