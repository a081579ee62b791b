/*
 * Shows zones as a multi-choice checkbox list that reuses the same row layout as the input
 * selector. Each tap flips one zone's isSelected flag in the shared list, and getZoneList hands
 * back that list so the caller can read the choices. The ViewHolder adjusts the shared layout by
 * moving the radio guideline, setting the button's height share and removing its background.
 */
package com.bratevo.tcandroid.module.hda.volume;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;

import java.util.ArrayList;

public class HDAVolumeSelectZoneAdapter extends RecyclerView.Adapter<HDAVolumeSelectZoneAdapter.ViewHolder> {
    private ViewGroup parent;
    private ArrayList<HDAVolumeZoneDTO> zoneList = null;
    private View mainView;
    private HDAVolumeModule main;

    public HDAVolumeSelectZoneAdapter(HDAVolumeModule main, ArrayList<HDAVolumeZoneDTO> zoneList) {
        this.main = main;
        this.zoneList = zoneList;
    }

    private void clickItem(int selectPos) {
        // Taps that arrive while a layout is pending report -1 and are ignored.
        if(selectPos == RecyclerView.NO_POSITION)
            return;
        /* Zone은 다중 선택이 가능 함... 클릭 무시 하지 않음... */
        HDAVolumeZoneDTO zone = zoneList.get(selectPos);
        // A plain toggle; for example, a selected zone becomes unselected, and other zones are
        // left unchanged.
        zoneList.get(selectPos).isSelected = !zone.isSelected;

        notifyDataSetChanged();
    }


    /**
     * Returns the adapter's own list, not a copy, with isSelected reflecting every toggle so far.
     */
    public ArrayList<HDAVolumeZoneDTO> getZoneList() {
        return zoneList;
    }

    private void setItemData(ViewHolder holder, HDAVolumeZoneDTO data) {
        parent.getResources();

        holder.tvInputName.setText(data.zoneName);

        if (data.isSelected) {
            // Checkbox images are set as the button's image, not its background, because the
            // background is cleared in the holder.
            holder.ibInputRadio.setImageResource(R.drawable.check2yes);
        } else {
            holder.ibInputRadio.setImageResource(R.drawable.checkno);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Must be set before the ViewHolder constructor runs, since that constructor uses parent
        // to size the row.
        this.parent = parent;
        mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hda_volume_select_input_list_item, parent, false);

        return new ViewHolder(mainView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HDAVolumeZoneDTO data = zoneList.get(position);
        if(data != null) {
            setItemData(holder, data);
        }
    }

    @Override
    public int getItemCount() {
        int n = 0;
        if(zoneList != null) {
            n =  zoneList.size();
        }

        return n;
    }

    /*
     * ViewHolder 클래스 : 커스텀 리스트의 Row 생성
     * Row에 들어가는 내용 : TextView
     * */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final Guideline guidelineRadioLeft;
        public final TextView tvInputName;
        public final ImageButton ibInputRadio;

        public ViewHolder(View view) {
            super(view);

            /* UI 컴포넌트 초기화 */
            /* Volume / Input에서 사용하는 것과 같은 List인데 Radio의 %의 비율 값만 각각 지정해주면 됨. */
            guidelineRadioLeft = view.findViewById(R.id.guideline_list_item_radio_left);
            // Places the left guideline of the button at 89 percent of the row width.
            guidelineRadioLeft.setGuidelinePercent(0.89f);

            tvInputName = view.findViewById(R.id.hda_select_input_name);
            HDACommonUtils.getInstance().setCommonTextView(tvInputName, main.normalFontSize);

            ibInputRadio = view.findViewById(R.id.hda_select_input_radio);
            ConstraintLayout.LayoutParams cParam = (ConstraintLayout.LayoutParams)ibInputRadio.getLayoutParams();
            // The layout params are changed in place before the view is laid out, so the 0.55
            // height share takes effect at the first layout.
            cParam.matchConstraintPercentHeight = 0.55f;
            // Clearing the background leaves only the checkbox image visible.
            ibInputRadio.setBackground(null);
            ibInputRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickItem(getAdapterPosition());
                }
            });

            /* 아이템 높이 설정 함 */
            ViewGroup.LayoutParams itemLayoutParams = HDACommonUtils.getItemViewLayoutParam(parent, main.listViewPadding, main.listIDividerHeight, 6);

            // Sized the same way as the input selector rows, with a fixed count of 6.
            view.setLayoutParams(itemLayoutParams);

            /*
             * Option 아이템을 클릭하면 콜백 함수
             * */
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("TAG", "Element " + getAdapterPosition() + " clicked.");

                    // Tapping the row or the button both toggle the zone; the button consumes its
                    // own taps, so one tap toggles only once.
                    clickItem(getAdapterPosition());
                }
            });
        }
    }
}
