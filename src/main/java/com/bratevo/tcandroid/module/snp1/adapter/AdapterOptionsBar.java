/*
 * Adapter for a bar of image buttons described by an int[][] whose rows hold a normal and a
 * pressed drawable id. The constructor pads the rows with an invisible spacer at each end, so real
 * button i sits at position i + 1. A DOWN shows the pressed image and sets the shared isDown flag;
 * a following UP restores the image and, unless the NowPlaying owner reports progress, passes the
 * padded position to its selectedOptionBtn.
 */
package com.bratevo.tcandroid.module.snp1.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.snp1.NowPlaying;

public class AdapterOptionsBar extends BaseAdapter{

    private Context context = null;
    /**
     * Padded rows, so three buttons give getCount() 5.
     */
    private int[][] items = null;
    private int[][] newItems = null;
    /**
     * Must be a NowPlaying, since the touch listener casts it without a check.
     */
    private Object obj = null;
    private static final int PADDING_DP = 10;
    /**
     * One flag for the whole bar, set by a DOWN on any button and cleared by UP or CANCEL.
     */
    public boolean isDown = false;

    public AdapterOptionsBar(Context context, int[][] items, Object obj){
        this.context = context;
        this.obj = obj;
        // one hidden spacer entry is added at each end
        this.newItems = new int[items.length + 2][items[0].length];
        // Spacers reuse the first and last normal images and take -1 as pressed id, the marker
        // getView checks; the input needs at least one row of two columns.
        newItems[0][0] = items[0][0];
        newItems[0][1] = -1;
        newItems[newItems.length - 1][0] = items[items.length - 1][0];
        newItems[newItems.length - 1][1] = -1;

        for(int i = 0; i < items.length; i++){
            // Rows are the caller's own arrays, not copies, so later changes to them show here.
            newItems[i + 1] = items[i];
            for(int j = 0; j < items[i].length; j++){
                newItems[i + 1][j] = items[i][j];
            }
        }

        this.items = newItems;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int pos, View convertView, final ViewGroup parent) {
        View v = convertView;
        ViewHolderOptionsBtn holder;

        holder = new ViewHolderOptionsBtn();
        LayoutInflater vi = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.snp_1_options_bar_row, parent, false);
        holder.iBtnOptions = (ImageButton)v.findViewById(R.id.ibtn_option);
        v.setTag(holder);

        final int normalBtn = items[pos][0];
        final int pressBtn  = items[pos][1];

        if (items != null) {
            int width = parent.getWidth();
            if (parent.getHeight() > 0) {
                // A quarter of the parent width minus 17 dp, applied once the parent has a height:
                // at 800 px and density 2, 200 - 34 = 166 px.
                int btnWidth = width / 4;
                ViewGroup.LayoutParams layoutParams = holder.iBtnOptions.getLayoutParams();
                layoutParams.width = (int) (btnWidth - 17.0 * context.getResources().getDisplayMetrics().density);
                holder.iBtnOptions.setLayoutParams(layoutParams);
            }

            holder.iBtnOptions.setImageResource(normalBtn);

            // spacer entries have no pressed image and stay invisible
            if(pressBtn < 0) {
                // Spacers shrink to 20 dp (40 px at density 2); INVISIBLE still keeps the gap.
                float imgwidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, context.getResources().getDisplayMetrics());
                holder.iBtnOptions.getLayoutParams().width = (int) imgwidth;
                holder.iBtnOptions.setVisibility(View.INVISIBLE);
            }

            holder.iBtnOptions.setOnTouchListener(new View.OnTouchListener(){
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isDown = true;
                        ((ImageButton)v).setImageResource(pressBtn);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageButton)v).setImageResource(normalBtn);
                        if(isDown) {
                            isDown = false;
                            // While the owner is busy the selection is dropped, though the image
                            // is already restored.
                            if(!((NowPlaying) obj).isProgress) {
                                ((NowPlaying) obj).selectedOptionBtn(v, event, pos);
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        ((ImageButton)v).setImageResource(normalBtn);
                        isDown = false;
                    }
                    // Consuming every event keeps this button receiving the UP or CANCEL after its
                    // DOWN.
                    return true;
                }
            });
        }
        return v;
    }

    class ViewHolderOptionsBtn {
        ImageButton iBtnOptions = null;
        LinearLayout llBg = null;
    }

}
