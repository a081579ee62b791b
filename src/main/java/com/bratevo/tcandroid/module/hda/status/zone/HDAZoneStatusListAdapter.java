/*
 * Renders the zone status rows in a RecyclerView from a list of HDAZoneUIDTO items, and each
 * item's uiType chooses one of three layouts: a title row with the name and a colored power state,
 * an input row, or a row of four values. onCreateViewHolder stores the parent before it builds the
 * ViewHolder, because the holder's constructor reads that field for its layout params. Each bind
 * first resets the reused row and then draws the new item. Font sizes, padding and divider height
 * all come from the input status module passed to the constructor.
 */
package com.bratevo.tcandroid.module.hda.status.zone;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;
import com.bratevo.tcandroid.module.hda.status.input.HDAInputStatusModule;

import java.util.ArrayList;

public class HDAZoneStatusListAdapter extends RecyclerView.Adapter<HDAZoneStatusListAdapter.ViewHolder> {

    /**
     * Source of the font sizes, list padding and divider height used to size the rows and their
     * margins.
     */
    private HDAInputStatusModule main;
    private View mainView;
    private ViewGroup parent;

    /**
     * The caller's own list, not copied, so getItemCount always reports its current size.
     */
    private ArrayList<HDAZoneUIDTO> zoneUIList = null;


    public HDAZoneStatusListAdapter(HDAInputStatusModule inputModule, ArrayList<HDAZoneUIDTO> uiList)
    {
        main = inputModule;
        zoneUIList = uiList;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout rootLayout;
        public final ImageView ivLeft, ivRight;
        public final TextView tvTitleName, tvTitlePower, tvZone1, tvZone2, tvZone3, tvZone4, tvZone10, tvZone11;

        public ViewHolder(View itemView) {
            super(itemView);
            // The holder is not bound yet, so getAdapterPosition here logs -1
            // (RecyclerView.NO_POSITION).
            Log.d("hdadev","[hdadev] ViewHolder getAdapterPosition : "+getAdapterPosition());

            rootLayout = itemView.findViewById(R.id.hda_zone_root);

            ivLeft = itemView.findViewById(R.id.iv_list_item_left);
            ivRight = itemView.findViewById(R.id.iv_list_item_right);

            tvTitleName = itemView.findViewById(R.id.hda_zone_title);
            tvTitlePower = itemView.findViewById(R.id.hda_zone_power);

            tvZone1 = itemView.findViewById(R.id.hda_zone_text1);
            tvZone10 = itemView.findViewById(R.id.hda_zone_text10);
            tvZone11 = itemView.findViewById(R.id.hda_zone_text11);
            tvZone2 = itemView.findViewById(R.id.hda_zone_text2);
            tvZone3 = itemView.findViewById(R.id.hda_zone_text3);
            tvZone4 = itemView.findViewById(R.id.hda_zone_text4);

            HDACommonUtils.getInstance().setCommonTextView(tvTitleName,main.normalFontSize);

            HDACommonUtils.getInstance().setCommonTextView(tvZone1,main.normalFontSizeSmall);
            HDACommonUtils.getInstance().setCommonTextView(tvZone10,main.normalFontSizeSmall);
            HDACommonUtils.getInstance().setCommonTextView(tvZone11,main.normalFontSizeSmall);
            HDACommonUtils.getInstance().setCommonTextView(tvZone2,main.normalFontSizeSmall);
            HDACommonUtils.getInstance().setCommonTextView(tvZone3,main.normalFontSizeSmall);
            HDACommonUtils.getInstance().setCommonTextView(tvZone4,main.normalFontSizeSmall);


            // parent is the adapter field that onCreateViewHolder sets just before this
            // constructor runs.
            itemView.setLayoutParams(HDACommonUtils.getItemViewLayoutParamNoPadding(parent, main.listViewPadding, main.listIDividerHeight, 5));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("TAG", "Element " + getAdapterPosition() + " clicked.");

                }
            });

        }
    }
    /**
     * Puts the row into a neutral state first, because RecyclerView reuses holders and a row last
     * drawn as another type would otherwise keep its background, images, text or bold typeface. It
     * then fills the row by uiType, and an unknown uiType leaves the row cleared with the title
     * and side images hidden.
     */
    private void setItemData(ViewHolder holder, HDAZoneUIDTO dto){
        holder.tvTitleName.setVisibility(View.INVISIBLE);
        holder.tvTitlePower.setVisibility(View.INVISIBLE);
        holder.ivLeft.setVisibility(View.INVISIBLE);
        holder.ivRight.setVisibility(View.INVISIBLE);

        holder.rootLayout.setBackgroundResource(R.drawable.button_n);

        holder.tvZone1.setText("");
        HDACommonUtils.getInstance().setTextCutOffSingleLine(holder.tvZone11,""); //input value
        holder.tvZone2.setText("");
        holder.tvZone3.setText("");
        holder.tvZone4.setText("");

        // Undoes the bold that a four-value row sets on this view.
        holder.tvZone4.setTypeface(Typeface.create(holder.tvZone4.getTypeface(), Typeface.NORMAL));

        if(dto.uiType == HDAZoneUIDTO.UI_TYPE_TITLE){
            holder.tvZone1.setVisibility(View.INVISIBLE);
            holder.tvZone10.setVisibility(View.INVISIBLE);
            holder.tvZone11.setVisibility(View.INVISIBLE);

            holder.tvTitleName.setVisibility(View.VISIBLE);
            holder.tvTitlePower.setVisibility(View.VISIBLE);

            holder.tvTitleName.setText(dto.text1);

            // Guarded because text2 is public and can be null, while equalsIgnoreCase below
            // already accepts null.
            if(dto.text2 != null){
                holder.tvTitlePower.setText(dto.text2.toUpperCase());
            }

            // Example: text2 "on" shows as ON in green and "Off" as OFF in red; any other value
            // keeps whatever color the reused view had before.
            if("ON".equalsIgnoreCase(dto.text2)){
                holder.tvTitlePower.setTextColor(Color.parseColor("#2CE062"));
            }else if("OFF".equalsIgnoreCase(dto.text2)){
                holder.tvTitlePower.setTextColor(Color.parseColor("#E34040"));
            }
        }else if(dto.uiType == HDAZoneUIDTO.UI_TYPE_INPUT){
            // Input and four-value rows drop the button background that title rows use.
            holder.rootLayout.setBackground(null);

            holder.ivLeft.setVisibility(View.VISIBLE);
            holder.ivRight.setVisibility(View.VISIBLE);

            // Each side image gets half the divider height as its inner margin, so together they
            // leave one divider's width between them; a divider of 10 gives 5 on each side.
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)holder.ivLeft.getLayoutParams();
            lp.setMargins(0,0,main.listIDividerHeight/2,0);
            lp = (ConstraintLayout.LayoutParams)holder.ivRight.getLayoutParams();
            lp.setMargins(main.listIDividerHeight/2,0,0,0);

            holder.tvZone1.setVisibility(View.INVISIBLE);
            holder.tvZone10.setVisibility(View.VISIBLE);
            holder.tvZone11.setVisibility(View.VISIBLE);

            // tvZone10 holds the fixed label and tvZone11 scrolls the input name, while text2 to
            // text4 fill the same slots the four-value row uses.
            HDACommonUtils.getInstance().setTextCutOffSingleLine(holder.tvZone10,"Input: ");
            HDACommonUtils.getInstance().setTextScrollOnce(holder.tvZone11,dto.text1); //scroll text
            HDACommonUtils.getInstance().setTextCutOffSingleLine(holder.tvZone2,dto.text2);
            HDACommonUtils.getInstance().setTextCutOffSingleLine(holder.tvZone3,dto.text3);
            HDACommonUtils.getInstance().setTextCutOffSingleLine(holder.tvZone4,dto.text4);



        }else if(dto.uiType == HDAZoneUIDTO.UI_TYPE_BASS){
            holder.rootLayout.setBackground(null);

            holder.ivLeft.setVisibility(View.VISIBLE);
            holder.ivRight.setVisibility(View.VISIBLE);

            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)holder.ivLeft.getLayoutParams();
            lp.setMargins(0,0,main.listIDividerHeight/2,0);
            lp = (ConstraintLayout.LayoutParams)holder.ivRight.getLayoutParams();
            lp.setMargins(main.listIDividerHeight/2,0,0,0);

            // This row shows text1 in tvZone1 in place of the input label pair.
            holder.tvZone1.setVisibility(View.VISIBLE);
            holder.tvZone10.setVisibility(View.INVISIBLE);
            holder.tvZone11.setVisibility(View.INVISIBLE);

            HDACommonUtils.getInstance().setTextCutOffSingleLine(holder.tvZone1,dto.text1);
            HDACommonUtils.getInstance().setTextCutOffSingleLine(holder.tvZone2,dto.text2);
            HDACommonUtils.getInstance().setTextCutOffSingleLine(holder.tvZone3,dto.text3);
            // Only this row type makes the fourth value bold, and the reset at the top of
            // setItemData undoes it.
            holder.tvZone4.setTypeface(holder.tvZone4.getTypeface(), Typeface.BOLD);
            HDACommonUtils.getInstance().setTextCutOffSingleLine(holder.tvZone4,dto.text4);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stored before the holder is built, because the ViewHolder constructor reads this field
        // for its layout params.
        this.parent  = parent;

        mainView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hda_zone_list_item, parent, false);
        return new ViewHolder(mainView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.d("adsf","[hdadev] zone position : "+position);
        // A null entry is skipped, so the reused holder keeps showing whatever it drew before.
        HDAZoneUIDTO dto = zoneUIList.get(position);
        if(dto != null){
            setItemData(holder,dto);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view instead of a crash.
        if(zoneUIList != null){
            return  zoneUIList.size();
        }
        return 0;
    }
}
