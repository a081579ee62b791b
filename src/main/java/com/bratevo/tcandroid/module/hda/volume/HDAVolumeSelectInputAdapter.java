/*
 * Shows inputs as a single-choice radio list. The constructor makes exactly one non-null entry
 * selected: the first one the caller flagged, or else the first entry. A tap on the row or on its
 * radio moves the selection and rebinds all rows. The chosen item is read back through
 * getSelectedInpurtDTO. The list is shared with the caller and its isSelected flags are changed in
 * place.
 */
package com.bratevo.tcandroid.module.hda.volume;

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

import java.util.ArrayList;

public class HDAVolumeSelectInputAdapter extends RecyclerView.Adapter<HDAVolumeSelectInputAdapter.ViewHolder> {

    private ViewGroup parent;
    private ArrayList<HDAVolumeInputDTO> inputList = null;
    private View mainView;
    /**
     * Holds the same object as the selected list entry, not a copy.
     */
    private HDAVolumeInputDTO selectedInpurtDTO = null;
    private HDAVolumeModule main;

    public HDAVolumeSelectInputAdapter(HDAVolumeModule main, ArrayList<HDAVolumeInputDTO> inputList) {
        this.main = main;
        this.inputList = inputList;

        /* 초기화... 기본값을 선택하도록 함 */
        if(inputList != null && inputList.size() > 0) {
            // The remembered reference is the item the caller flagged, or the first item, and the
            // isSelected flags are set to match it.
            selectedInpurtDTO = inputList.get(0);
            // For example, with A, B flagged and C flagged, B is chosen; the next loop then clears
            // C so only B stays selected.
            for(HDAVolumeInputDTO dto : inputList) {
                if(dto != null && dto.isSelected) {
                    selectedInpurtDTO = dto;
                    break;
                }
            }
            for(HDAVolumeInputDTO dto : inputList) {
                if(dto != null) {
                    dto.isSelected = (dto == selectedInpurtDTO);
                }
            }
        }
    }

    private void clickItem(int selectPos) {
        // NO_POSITION is -1, which arrives while a layout is pending; such taps are dropped.
        if(selectPos == RecyclerView.NO_POSITION)
            return;
        /* 클릭 된 놈이 이미 선택 되어 있다면 클릭 무시 */
        if(inputList.get(selectPos).isSelected)
            return;

        /* 그외의 모든 아이템은 체크 해제 */
        for(int n=0; n<inputList.size(); n++) {
            // Clears every flag before setting the new one, so at most one entry stays selected.
            inputList.get(n).isSelected = false;
        }

        /* 클릭 된 놈은 check */
        inputList.get(selectPos).isSelected = true;

        /* 클릭 된 놈을 기억해 둔다 */
        selectedInpurtDTO = inputList.get(selectPos);

        // Rebinds every row so the old radio switches off and the new one switches on.
        notifyDataSetChanged();
    }


    /**
     * Returns the initially selected input until a click changes it, or null for a null or empty list.
     */
    public HDAVolumeInputDTO getSelectedInpurtDTO() {
        return selectedInpurtDTO;
    }


    private void setItemData(ViewHolder holder, HDAVolumeInputDTO data) {
        parent.getResources();

        holder.tvInputName.setText(data.inputName);

        if (data.isSelected) {
            // The selection is shown as the radio button's background drawable.
            holder.ibInputRadio.setBackgroundResource(R.drawable.radio1);
        } else {
            holder.ibInputRadio.setBackgroundResource(R.drawable.radio0);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stored before the holder is built, because the ViewHolder constructor and setItemData
        // both read parent.
        this.parent = parent;
        mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hda_volume_select_input_list_item, parent, false);

        return new ViewHolder(mainView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry is not bound, so a recycled row keeps what it showed before.
        HDAVolumeInputDTO data = inputList.get(position);
        if(data != null) {
            setItemData(holder, data);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        int n = 0;
        if(inputList != null) {
            n =  inputList.size();
        }

        return n;
    }


    /*
     * ViewHolder 클래스 : 커스텀 리스트의 Row 생성
     * Row에 들어가는 내용 : TextView
     * */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvInputName;
        public final ImageButton ibInputRadio;

        public ViewHolder(View view) {
            super(view);

            /* UI 컴포넌트 초기화 */
            tvInputName = view.findViewById(R.id.hda_select_input_name);
            // Uses the font size held by the volume module.
            HDACommonUtils.getInstance().setCommonTextView(tvInputName, main.normalFontSize);

            ibInputRadio = view.findViewById(R.id.hda_select_input_radio);
            // The radio is clickable itself and takes its own taps, so both listeners route to the
            // same clickItem.
            ibInputRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickItem(getAdapterPosition());
                }
            });

            /* 아이템 높이 설정 함 */
            ViewGroup.LayoutParams itemLayoutParams = HDACommonUtils.getItemViewLayoutParam(parent, main.listViewPadding, main.listIDividerHeight, 6);

            // Sized from the parent and the module's padding and divider height, with a fixed
            // count of 6 rather than the current item count.
            view.setLayoutParams(itemLayoutParams);

            /*
             * Option 아이템을 클릭하면 콜백 함수
             * */
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("TAG", "Element " + getAdapterPosition() + " clicked.");

                    clickItem(getAdapterPosition());
                }
            });
        }
    }
}
