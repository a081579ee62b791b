/*
 * RecyclerView adapter that renders a flat list of HDAInputUIDTO rows for the input status screen,
 * where uiType decides which of four text views are filled. An audio-sensing row whose text2 is
 * "Enabled" switches layout: the background is cleared, tvInput2 is collapsed to width 0, the side
 * icons are shown, and tvInput3 and tvInput4 are re-anchored to a guideline and left-aligned.
 * Because holders are recycled, each holder saves the inflated layout's original width and anchors
 * when it is created, and setItemData restores them before every bind. As in the amplifier
 * adapter, onCreateViewHolder stores the parent before constructing the holder that reads it.
 */
package com.bratevo.tcandroid.module.hda.status.input;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;

import java.util.ArrayList;

public class HDAInputStatusListAdapter extends RecyclerView.Adapter<HDAInputStatusListAdapter.ViewHolder> {

    private HDAInputStatusModule main;
    private View mainView;
    private ViewGroup parent;
    private ArrayList<HDAInputUIDTO> inputUIList = null;

    public HDAInputStatusListAdapter(HDAInputStatusModule inMain, ArrayList<HDAInputUIDTO> inInputUIList){
        this.main = inMain;
        this.inputUIList = inInputUIList;
    }

    // find view by id in this method.
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final ConstraintLayout rootLayout;
        public final Guideline guidelineLeft2;
        public final ImageView ivLeft, ivRight;
        public final TextView tvTitleName, tvInput1, tvInput2, tvInput3, tvInput4;
        /**
         * Snapshot of the layout values that the Enabled audio-sensing branch overwrites, taken
         * from the freshly inflated XML so setItemData can put them back.
         */
        private final int input2Width, input3LeftToRight, input4LeftToRight;

        public ViewHolder(View view)
        {
            super(view);
            Log.d("hdadev", "[hdadev] ViewHolder " + "getAdapterPosition : " + getAdapterPosition());
            rootLayout = (ConstraintLayout) view.findViewById(R.id.hda_input_root);
            guidelineLeft2 = (Guideline) view.findViewById(R.id.guideline_list_item_name_left2);
            ivLeft = (ImageView) view.findViewById(R.id.iv_list_item_left);
            ivRight = (ImageView) view.findViewById(R.id.iv_list_item_right);
            tvTitleName = (TextView) view.findViewById(R.id.hda_input_title);
            tvInput1 = (TextView) view.findViewById(R.id.hda_input_text1);
            tvInput2 = (TextView) view.findViewById(R.id.hda_input_text2);
            tvInput3 = (TextView) view.findViewById(R.id.hda_input_text3);
            tvInput4 = (TextView) view.findViewById(R.id.hda_input_text4);
            // Captured before any bind has touched these params, so the saved values are the
            // layout file's own.
            input2Width = tvInput2.getLayoutParams().width;
            input3LeftToRight = ((ConstraintLayout.LayoutParams) tvInput3.getLayoutParams()).leftToRight;
            input4LeftToRight = ((ConstraintLayout.LayoutParams) tvInput4.getLayoutParams()).leftToRight;
            HDACommonUtils.getInstance().setCommonTextView(tvTitleName, main.normalFontSize);
            HDACommonUtils.getInstance().setCommonTextView(tvInput1, main.normalFontSizeSmall);
            HDACommonUtils.getInstance().setCommonTextView(tvInput2, main.normalFontSizeSmall);
            HDACommonUtils.getInstance().setCommonTextView(tvInput3, main.normalFontSizeSmall);
            HDACommonUtils.getInstance().setCommonTextView(tvInput4, main.normalFontSizeSmall);
            // Uses the parent field that onCreateViewHolder sets just before this constructor
            // runs.
            view.setLayoutParams(HDACommonUtils.getItemViewLayoutParamNoPadding(parent, main.listViewPadding, main.listIDividerHeight, 5));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("TAG", "Element " + getAdapterPosition() + " clicked.");
                }
            });
        }
    }

    /**
     * Returns the row to its base state before filling it: texts emptied, tvInput4 white, tvInput3
     * and tvInput4 right-aligned on their saved anchors, tvInput2 at its saved width, side icons
     * hidden and the button_n background. Without this, a holder last bound as an Enabled row
     * would keep its collapsed width, guideline anchors and green or red text.
     */
    private void setItemData(ViewHolder holder, HDAInputUIDTO inUIDTO){
        holder.tvTitleName.setVisibility(View.INVISIBLE);
        holder.tvInput1.setText("");
        holder.tvInput2.setText("");
        holder.tvInput3.setText("");
        holder.tvInput4.setText("");
        holder.tvInput4.setTextColor(main.getResources().getColor(R.color.white));

        holder.tvInput3.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        holder.tvInput4.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        holder.tvInput2.getLayoutParams().width = holder.input2Width;
        ((ConstraintLayout.LayoutParams)holder.tvInput3.getLayoutParams()).leftToRight = holder.input3LeftToRight;
        ((ConstraintLayout.LayoutParams)holder.tvInput4.getLayoutParams()).leftToRight = holder.input4LeftToRight;
        holder.ivLeft.setVisibility(View.INVISIBLE);
        holder.ivRight.setVisibility(View.INVISIBLE);
        // Restores the background that the Enabled branch clears with setBackground(null).
        holder.rootLayout.setBackgroundResource(R.drawable.button_n);

        // Each branch fills only the views it needs. Any other uiType leaves the reset row empty.
        if(inUIDTO.uiType == HDAInputUIDTO.UI_TYPE_TITLE){
            holder.tvTitleName.setVisibility(View.VISIBLE);
            // Title rows prefix text1, so text1 "3" shows "Input: 3".
            holder.tvTitleName.setText("Input: " + inUIDTO.text1);
        } else if (inUIDTO.uiType == HDAInputUIDTO.UI_TYPE_CONNECT){
            holder.tvInput1.setText(inUIDTO.text1);
            // Adds the "MAC: " label itself, so text2 is expected to hold only the address.
            holder.tvInput2.setText("MAC: " + inUIDTO.text2);
            holder.tvInput3.setText(inUIDTO.text3);
            holder.tvInput4.setText(inUIDTO.text4);
        } else if (inUIDTO.uiType == HDAInputUIDTO.UI_TYPE_INPUT_TYPE){
            // Input-type rows and input-audio rows fill the same two views in the same way.
            holder.tvInput1.setText(inUIDTO.text1);
            holder.tvInput2.setText(inUIDTO.text2);
        } else if (inUIDTO.uiType == HDAInputUIDTO.UI_TYPE_INPUT_AUDIO){
            holder.tvInput1.setText(inUIDTO.text1);
            holder.tvInput2.setText(inUIDTO.text2);
        } else if (inUIDTO.uiType == HDAInputUIDTO.UI_TYPE_AUDIO_SENSING){
            holder.tvInput1.setText(inUIDTO.text1);
            holder.tvInput2.setText(inUIDTO.text2);
            // Only the exact, case-sensitive string "Enabled" triggers the alternate layout. Any
            // other text2 keeps the plain two-column row.
            if("Enabled".equals(inUIDTO.text2)){
                holder.rootLayout.setBackground(null);
                // In a ConstraintLayout, width 0 means match constraints, so tvInput2 is sized by
                // its constraints instead of its saved width.
                holder.tvInput2.getLayoutParams().width = 0;
                holder.ivLeft.setVisibility(View.VISIBLE);
                // Each icon gets half the divider height as spacing on its inner side, using
                // integer division: a divider of 7 px gives 3 px. tvInput3 and tvInput4 are then
                // anchored to guidelineLeft2 instead of their saved anchors.
                holder.ivRight.setVisibility(View.VISIBLE);
                ((ConstraintLayout.LayoutParams)holder.ivLeft.getLayoutParams()).setMargins(0,0, main.listIDividerHeight / 2, 0);
                ((ConstraintLayout.LayoutParams)holder.ivRight.getLayoutParams()).setMargins(main.listIDividerHeight / 2,0, 0, 0);
                ((ConstraintLayout.LayoutParams)holder.tvInput3.getLayoutParams()).leftToRight = holder.guidelineLeft2.getId();
                ((ConstraintLayout.LayoutParams)holder.tvInput4.getLayoutParams()).leftToRight = holder.guidelineLeft2.getId();
                holder.tvInput3.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                holder.tvInput4.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                holder.tvInput3.setText(inUIDTO.text3);
                holder.tvInput4.setText(inUIDTO.text4);
                // text4 "Yes" turns green and "No" turns red. Any other value keeps the white set
                // during the reset.
                if( "Yes".equals(inUIDTO.text4))
                {
                    holder.tvInput4.setTextColor( Color.parseColor("#2CE062") );                }
                else if( "No".equals(inUIDTO.text4) )
                {
                    holder.tvInput4.setTextColor( Color.parseColor("#E34040") );
                }
            }
        }
    }

    @NonNull
    @Override
    public HDAInputStatusListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Kept so the ViewHolder constructor, called two lines below, can build its layout params
        // against this parent.
        this.parent = parent;
        mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hda_input_list_item, parent, false);
        return new ViewHolder(mainView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        Log.d("adsf", "[hdadev] ann position : " + position);
        // A null entry skips setItemData, so the recycled row keeps its previous content.
        HDAInputUIDTO uiDTO = inputUIList.get(position);
        if(uiDTO != null){
            setItemData(holder, uiDTO);
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list yields zero rows instead of failing.
        if(inputUIList != null){
            return inputUIList.size();
        } else {
            return 0;
        }
    }
}
