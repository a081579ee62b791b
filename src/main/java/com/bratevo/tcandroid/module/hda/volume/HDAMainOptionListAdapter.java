/*
 * Shows a list of option labels as RecyclerView rows and forwards a tapped row to the volume
 * module. Each row is sized when its holder is created, from the parent stored in
 * onCreateViewHolder and the item count at that moment. The tapped position goes to
 * main.onClickForSettings with the fixed first argument 10, and is shifted up by one when the list
 * holds exactly two options.
 */
package com.bratevo.tcandroid.module.hda.volume;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;

import java.util.ArrayList;

public class HDAMainOptionListAdapter extends RecyclerView.Adapter<HDAMainOptionListAdapter.ViewHolder> {

    private ViewGroup parent;
    private ArrayList<String> optionList = null;
    private View mainView;
    private HDAVolumeModule main;

    public HDAMainOptionListAdapter(HDAVolumeModule main, ArrayList<String> optionList) {
        this.main = main;
        this.optionList = optionList;
    }

    private void setItemData(ViewHolder holder, String data, int position) {
        // INVISIBLE hides the combined layout but keeps its space, so the plain text keeps the
        // same place in the row.
        holder.combiLayout.setVisibility(View.INVISIBLE);
        holder.tvNormalText.setVisibility(View.VISIBLE);

        holder.tvNormalText.setText(data);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The field must be set before the ViewHolder constructor runs, because that constructor
        // reads parent to size the row.
        this.parent = parent;
        mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hda_main_option_list_item, parent, false);

        return new ViewHolder(mainView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String data = optionList.get(position);
        // A null entry skips binding, so a recycled row keeps the text it showed before.
        if(data != null) {
            setItemData(holder, data, position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than throwing.
        int n = 0;
        if(optionList != null) {
            n =  optionList.size();
        }

        return n;
    }


    /*
     * ViewHolder 클래스 : 커스텀 리스트의 Row 생성
     * Row에 들어가는 내용 : TextView
     * */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout rootLayout;
        public final TextView tvNormalText;
        public final ConstraintLayout combiLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            /* UI 컴포넌트 초기화 */
            rootLayout = itemView.findViewById(R.id.ring_main_option_item_root);
            tvNormalText = itemView.findViewById(R.id.ring_main_option_normal_text);
            combiLayout = itemView.findViewById(R.id.ring_main_option_combi);

            HDACommonUtils.getInstance().setCommonTextView(tvNormalText, main.normalFontSize);

            /* 뷰를 클릭 가능하도록... */
            itemView.setClickable(true);

            /* 뷰의 크기 설정 */
            ViewGroup.LayoutParams itemLayoutParams = HDACommonUtils.getItemViewLayoutParamNoPadding(parent, 0, 0, getItemCount());
            // Sizing happens once per holder using the count at creation time, so a later change
            // in list length does not resize rows that already exist.
            itemView.setLayoutParams(itemLayoutParams);


            /*
             * Option 아이템을 클릭하면 콜백 함수
             * */
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While a layout is pending, getAdapterPosition() may return
                    // RecyclerView.NO_POSITION (-1), and such a click is ignored.
                    int pos = getAdapterPosition();
                    if(pos == RecyclerView.NO_POSITION) {
                        return;
                    }

                    /* 옵션이 2개일 경우는 위치를 1 증가 */
                    if(getItemCount() == 2) {
                        // With two options, row 0 reports 1 and row 1 reports 2; with any other
                        // count the adapter position is passed unchanged.
                        pos +=1;
                    }
                    main.onClickForSettings(10, pos);
                }
            });
        }
    }
}
