/*
 * Shows one list of the advanced volume settings, and parentView.menuType decides both what each
 * row does and what type its item must be. Menu 20 is a top menu that either opens submenus or
 * picks one row with a radio button. Menus 31 and 41 are remove lists that toggle each DTO's
 * isRemoved flag, and 32 and 42 are order lists whose handle starts an ItemTouchHelper drag. Any
 * other type is a list of strings whose row click goes to main.onClickForSettings. Click listeners
 * are set once per ViewHolder, and label and images are set on every bind. Moves, swipes and
 * toggles change the caller's list in place.
 */
package com.bratevo.tcandroid.module.hda.volume;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;
import com.bratevo.tcandroid.module.hda.common.ItemTouchHelperListener;

import java.util.ArrayList;
import java.util.Collections;

public class HDAAdvancedSettingsAdapter extends RecyclerView.Adapter<HDAAdvancedSettingsAdapter.ViewHolder> implements ItemTouchHelperListener {

    private HDAVolumeModule main;
    /**
     * Supplies menuType, position, rowCount and touchHelper, which are read when holders are built
     * and bound.
     */
    private HDAAdvancedSettingsView parentView = null;

    /**
     * Elements must match menuType: HDAVolumeZoneDTO for 31 and 32, HDAVolumeInputDTO for 41 and
     * 42, and String otherwise. setItemData casts by this rule, so a mismatch throws
     * ClassCastException.
     */
    private ArrayList<?> settingList = null;

    private View mainView;
    private ViewGroup parent;

    /**
     * The row whose radio2 image shows as selected; it starts at 0, so the first row is marked
     * until a click or setSelectedIdx changes it.
     */
    private int selectedIdx = 0;

    public HDAAdvancedSettingsAdapter(HDAVolumeModule main, HDAAdvancedSettingsView parentView, ArrayList<?> mList)
    {
        this.main = main;
        this.parentView = parentView;
        settingList = mList;
    }

    @Override
    public boolean onItemMove(int from_position, int to_position) {
        Log.d("hdadev","[hdadev] hda onMove >> "+from_position + " |" + to_position);
                Collections.swap(settingList, from_position, to_position);
                notifyItemMoved(from_position, to_position);
        return true;
    }

    @Override
    public void onItemSwipe(int position) {
        // Removes the item from the caller's own list, so the owner sees the shorter list.
        settingList.remove(position);
        notifyItemRemoved(position);
    }
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called from the order handle's touch listener in setItemData.
        parentView.touchHelper.startDrag(viewHolder);
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView settingNameTV;
        public final ImageButton ibInputRadio, ibInputRadio2, ibInputOrder;

        /**
         * All three buttons start hidden, and the branches below reveal only the one the menu type
         * uses. The listeners are attached once while the holder is reused, so each one reads
         * getAdapterPosition at click time rather than a bound position.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            settingNameTV = (TextView) itemView.findViewById(R.id.ring_settings_main_normal_text);
            ibInputRadio = (ImageButton)itemView.findViewById(R.id.ring_settings_radio);
            ibInputRadio2 = (ImageButton)itemView.findViewById(R.id.ring_settings_radio2);
            ibInputOrder = (ImageButton)itemView.findViewById(R.id.ring_settings_order);

            ibInputRadio.setVisibility(View.GONE);
            ibInputRadio2.setVisibility(View.GONE);
            ibInputOrder.setVisibility(View.GONE);

            HDACommonUtils.getInstance().setCommonTextView(settingNameTV,main.normalFontSize);
            itemView.setLayoutParams(HDACommonUtils.getItemViewLayoutParam(parent, HDAVolumeModule.settingsListViewHPadding, HDAVolumeModule.settingsListViewDividerHeight, parentView.rowCount));

            if(parentView.menuType == 20)
            {
                
                //advanced settings select (zone or input)
                if(parentView.position == 0) {
                    // Row 0 opens the zone remove list (31) and row 1 the zone order list (32),
                    // passing -1 as the row index; other rows do nothing.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("TAG", "[hdadev] hda ADVANCED_ZONE clicked >> " + getAdapterPosition() );

                            if(getAdapterPosition() == 0){
                                main.onClickForSettings(31, -1);

                            }else if(1 == getAdapterPosition()) {
                                main.onClickForSettings(32, -1);

                            }
                        }
                    });
                }
                else if(parentView.position == 1) {
                    // Same pattern for inputs: row 0 opens 41 and row 1 opens 42.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("TAG", "[hdadev] hda ADVANCED_INPUT clicked >> " + getAdapterPosition() );

                            if(getAdapterPosition() == 0){
                                main.onClickForSettings(41, -1);

                            }else if(1 == getAdapterPosition()) {
                                main.onClickForSettings(42, -1);

                            }
                        }
                    });
                }
                else if(parentView.position == 2 || parentView.position == 3) {
                    // Single choice: both the radio and the whole row store the tapped position
                    // and redraw every row, so tapping row 2 shows radio1 there and radio0 on the
                    // rest.
                    ibInputRadio2.setVisibility(View.VISIBLE);
                    ibInputRadio2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A click that lands while the row is being removed or moved reports
                            // NO_POSITION, which would match no row.
                            if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            selectedIdx = getAdapterPosition();
                            notifyDataSetChanged();
                        }
                    });

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            selectedIdx = getAdapterPosition();
                            notifyDataSetChanged();
                        }
                    });
                }
                else
                {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("TAG", "Element " + getAdapterPosition() + " clicked.");
                            // The beep plays before the position check, so a click on a row that
                            // is going away still beeps.
                            main.mCore.PlayHapticBeep();
                            if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            main.onClickForSettings(parentView.menuType, getAdapterPosition());
                        }
                    });
                }

            } else if(parentView.menuType == 31) {
                // The radio toggles this zone's isRemoved flag in place, and the redraw swaps its
                // check image.
                ibInputRadio.setVisibility(View.VISIBLE);

                ibInputRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        HDAVolumeZoneDTO dto = (HDAVolumeZoneDTO)settingList.get(getAdapterPosition());

                        Log.d("hdadev","[hdadev] hda zone " + getAdapterPosition()+" "+dto.zoneName+" | "+ dto.isSelected);
                        // Both reads return the same element, so this flips that element's own
                        // flag.
                        HDAVolumeZoneDTO tempDTO =(HDAVolumeZoneDTO)settingList.get(getAdapterPosition());
                        tempDTO.isRemoved = !dto.isRemoved;

                        notifyDataSetChanged();
                    }
                });

            } else if(parentView.menuType == 32) {
                // Only the drag handle shows; its touch listener is attached in setItemData.
                ibInputOrder.setVisibility(View.VISIBLE);

            } else if(parentView.menuType == 41) {
                ibInputRadio.setVisibility(View.VISIBLE);

                ibInputRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        HDAVolumeInputDTO dto = (HDAVolumeInputDTO)settingList.get(getAdapterPosition());

                        Log.d("hdadev","[hdadev] hda input " + getAdapterPosition()+" "+dto.inputName+" | "+ dto.isSelected);
                        HDAVolumeInputDTO tempDTO =(HDAVolumeInputDTO)settingList.get(getAdapterPosition());
                        tempDTO.isRemoved = !dto.isRemoved;
                        notifyDataSetChanged();
                    }
                });

            } else if(parentView.menuType == 42) {
                ibInputOrder.setVisibility(View.VISIBLE);

            }
            else
            {
                // Any other menu type forwards its type and the clicked row to the module.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("TAG", "Element " + getAdapterPosition() + " clicked.");
                        main.mCore.PlayHapticBeep();
                        if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        main.onClickForSettings(parentView.menuType, getAdapterPosition());
                    }
                });
            }


        }
    }
    /**
     * Does not redraw; the caller must notify the adapter for the new selection to show.
     */
    public void setSelectedIdx(int index){
        selectedIdx = index;
    }
    public int getSelectedIdx(){
        return selectedIdx;
    }

    /**
     * Casts each element by menuType to get its label, then sets the radio2 image on every row,
     * even where that button stays hidden.
     */
    private void setItemData(ViewHolder holder, int position)
    {
        if(parentView.menuType == 31) //zone remove
        {
            HDAVolumeZoneDTO dto = (HDAVolumeZoneDTO)settingList.get(position);
            HDACommonUtils.getInstance().setTextCutOffSingleLine(holder.settingNameTV, dto.zoneName);
            // isRemoved true shows the unchecked image, so a checked row is one that stays.
            if(dto.isRemoved){
                holder.ibInputRadio.setImageResource(R.drawable.checkno);
            }else {
                holder.ibInputRadio.setImageResource(R.drawable.check2yes);
            }

        }
        else if(parentView.menuType == 32) //zone order
        {
            HDAVolumeZoneDTO dto = (HDAVolumeZoneDTO)settingList.get(position);
            HDACommonUtils.getInstance().setTextCutOffSingleLine(holder.settingNameTV, dto.zoneName);
            // Set on every bind, replacing the previous listener. A drag starts on the first
            // touch-down with no long press, and returning false leaves the event unconsumed.
            holder.ibInputOrder.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Start dragging your item.
                        onStartDrag(holder);
                    }

                    return false;
                }
            });
        }
        else if(parentView.menuType == 41) //input remove
        {
            HDAVolumeInputDTO dto = (HDAVolumeInputDTO)settingList.get(position);
            HDACommonUtils.getInstance().setTextCutOffSingleLine(holder.settingNameTV, dto.inputName);
            if(dto.isRemoved){
                holder.ibInputRadio.setImageResource(R.drawable.checkno);
            }else
            {
                holder.ibInputRadio.setImageResource(R.drawable.check2yes);
            }
        }
        else if(parentView.menuType == 42) //input order
        {
            HDAVolumeInputDTO dto = (HDAVolumeInputDTO)settingList.get(position);
            HDACommonUtils.getInstance().setTextCutOffSingleLine(holder.settingNameTV, dto.inputName);
            holder.ibInputOrder.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Start dragging your item.
                        onStartDrag(holder);
                    }

                    return false;
                }
            });
        }
        else{
            // Default lists hold plain strings.
            HDACommonUtils.getInstance().setTextCutOffSingleLine(holder.settingNameTV, (String)settingList.get(position));
        }

        if(selectedIdx == position)
        {
            holder.ibInputRadio2.setImageResource(R.drawable.radio1);
        }
        else
        {
            holder.ibInputRadio2.setImageResource(R.drawable.radio0);
        }

    }
    /**
     * Returns the live list, so it reflects every swap, swipe and isRemoved toggle made here.
     */
    public ArrayList getSettingList() {
        return settingList;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stored first because the ViewHolder constructor reads it for the row layout params.
        this.parent  = parent;
        mainView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hda_advanced_settings_main_list_item, parent, false);
        return new ViewHolder(mainView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        setItemData(holder, position);
    }

    @Override
    public int getItemCount() {
        // No list means no rows.
        if(settingList != null)
            return settingList.size();

        return 0;
    }
}
