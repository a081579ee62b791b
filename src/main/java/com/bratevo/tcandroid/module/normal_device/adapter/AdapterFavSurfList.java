package com.bratevo.tcandroid.module.normal_device.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.normal_device.FavSurfListFragment;
import com.bratevo.tcandroid.module.normal_device.data.ClassListInfo;
import com.bratevo.tcandroid.module.normal_device.data.MainFavorites;

import java.util.ArrayList;

/**
 * RecyclerView adapter that shows each ClassListInfo as a name with a checkbox. The list is held
 * by reference, so toggling bIndicator changes the caller's own list items.
 */
public class AdapterFavSurfList extends RecyclerView.Adapter<AdapterFavSurfList.ViewHolder> {

    private static final String TAG = "AdapterFavSurfList";
    private Context context = null;
    private ArrayList<ClassListInfo> items = null;
    private Typeface face = null;
    private Typeface boldFace = null;
    private FavSurfListFragment osActivity = null;
    private ArrayList<ViewFavSufInfo> m_arrHolder = new ArrayList<ViewFavSufInfo>();
    private MainFavorites m_pMain;
    private boolean bAbleTouch = true;
    private ArrayList<Integer> arrEvent = new ArrayList<Integer>();
    private MotionEvent m_event = null;
    public LinearLayout.LayoutParams listHeightparam = null;
    public int height = 0;

    private final int TYPE_BG_BUTTON = 0;
    private final int TYPE_EDIT_BUTTON = 1;

    private LayoutInflater mLayoutInflater;
    private @LayoutRes int mLayoutRes;

    /**
     * Constructor
     */
    public AdapterFavSurfList(Context c, @LayoutRes int layout, ArrayList<ClassListInfo> list, FavSurfListFragment o) {
        this.context = c;
        this.items = list;
        face = ClassCommon.getFont(c);
        boldFace = ClassCommon.getBoldFont(c);
        this.osActivity = o;
        // Reads pMain from the fragment once, so o must be non-null with pMain already set. A
        // later reassignment on the fragment is not seen here.
        this.m_pMain = osActivity.pMain;

        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mLayoutRes = layout;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * This method gets called when RecyclerView needs a new ViewHolder of the given type to represent an item.
     * This new ViewHolder should be constructed with a new View that can represent the items of the given type.
     * You can either create a new View manually or inflate it from an XML layout file.
     *
     * @param parent added ViewGroup
     * @param viewType type of the View
     * @return the Viewholder
     */
    @Override
    public @NonNull AdapterFavSurfList.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder() viewType : " + viewType);
         // Create a new view.
        View v = LayoutInflater.from(parent.getContext()).inflate(mLayoutRes, parent, false);

        // return view holder
        return new ViewHolder(v);
    }

    /**
     * This method will be called when the LayoutManager wants to show an item on the screen.
     * It fills the given ViewHolder with the item at the given position.
     *
     * @param holder the ViewHolder
     * @param position position of the item in the list
     */
    @Override
    public void onBindViewHolder(@NonNull  ViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder() position : " + position);

        // remember checkbox and position for the click listener
        CheckData checkData = new CheckData();
        checkData.checkBox = holder.imgChk;
        checkData.position = position;
        holder.llBg.setTag(checkData);

        // set text
        ClassListInfo item = items.get(position);
        // A null entry skips binding, leaving a recycled row with its previous text, check state
        // and listener.
        if (item != null) {
            holder.tvName.setText(item.strFirstText);

            // set indicator
            getCheckStatus(holder.imgChk, item.bIndicator);

            // set selector
            holder.llBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckData data = (CheckData)v.getTag();
                    CheckBox checkBox = data.checkBox;
                    int position = data.position;
                    itemClickEvent(checkBox, position);
                }
            });

        }
    }

    /**
     * ViewHolder class
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout llBg = null;
        public AutoResizeTextView tvName = null;
        public CheckBox imgChk = null;

        public ViewHolder(View v) {
            super(v);

            llBg = (LinearLayout) v.findViewById(R.id.ll_bg);
            tvName = (AutoResizeTextView) v.findViewById(R.id.tv_name);
            imgChk = (CheckBox) v.findViewById(R.id.img_chk);

            // Styling that does not depend on the item is done once per holder instead of on every
            // bind.
            llBg.setBackgroundColor(Color.rgb(48, 57, 72));
            tvName.setTypeface(osActivity.mFontNormal);
            tvName.setMaxTextSize(osActivity.maxTitleItemFontSize);
            tvName.setMinTextSize(osActivity.minTitleItemFontSize);

            // get checkbox layout param
            LinearLayout.LayoutParams cbParams = (LinearLayout.LayoutParams) imgChk.getLayoutParams();
            cbParams.width = osActivity.checkBoxSize;
            cbParams.height = osActivity.checkBoxSize;
            // set checkbox layout param
            imgChk.setLayoutParams(cbParams);

            // set layout param(**check : min height size)
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, osActivity.itemHeight));
        }
    }

    /**
     * This method returns how many items the list has
     * @return the size of the items
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * handle item check state
     * @param checkBox selected item's CheckBox
     * @param position clicked item's position in the list
     */
    public void itemClickEvent(CheckBox checkBox, int position) {
        // play beep
        m_pMain.m_pMain.PlayHapticBeep();

        // toggle value
        items.get(position).bIndicator = !items.get(position).bIndicator;

        // get check status
        if (items.get(position).bIndicator) {
            getCheckStatus(checkBox, true);
        } else {
            getCheckStatus(checkBox, false);
        }
    }

    /**
     * param[0] is the row position and param[1] the check flag. Every 100 ms the task reads
     * arrEvent at that position. While it stays ACTION_DOWN, the fourth poll (nCount 3, about 400
     * ms) publishes progress and, when bChk is 0, beeps once. ACTION_UP beeps unless that already
     * happened, then publishes and stops. Any other event stops without publishing.
     */
    private class UpdateViewTask extends AsyncTask<Integer, Integer, int[]> {
        @Override
        protected int[] doInBackground(Integer... param) {
            int pos = param[0];
            int bChk = param[1];
            int[] ret = {pos, bChk};

            boolean bVibrator = false;
            int nCount = 0;
            while (true) {
                sleep(100);

                if (pos > arrEvent.size()) {
                    continue;
                }
                int nEvent = arrEvent.get(pos);
                Log.d(TAG, "260 [doInBackground] eventAction:" + DBParser.EventName(nEvent));
                if (nEvent == MotionEvent.ACTION_DOWN) {
                    // nCount keeps rising after 3, so the long-hold step runs at most once per
                    // task.
                    if (nCount == 3) {
                        publishProgress(pos, bChk);
                        if (bChk == 0) {
                            m_pMain.m_pMain.PlayHapticBeep();
                            bVibrator = true;
                        }
                    }
                } else if (nEvent == MotionEvent.ACTION_UP) {
                    // bVibrator prevents a second beep on release after the long-hold beep.
                    if (!bVibrator && (bChk == 0)) {
                        m_pMain.m_pMain.PlayHapticBeep();
                    }
                    publishProgress(pos, bChk);
                    sleep(100);
                    break;
                } else {
                    Log.d(TAG, "278 [doInBackground] setBackgroundResource(R.drawable.list_item)");
                    break;
                }
                nCount++;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(int[] ret) {
            int pos = ret[0];
            int bChk = ret[1];

            // Runs on the UI thread. m_arrHolder must have an entry at pos, or get throws
            // IndexOutOfBoundsException.
            if (bChk == 0) {
                ViewFavSufInfo holder = m_arrHolder.get(pos);
                holder.llBg.setBackgroundResource(R.drawable.list_item);
            }
            super.onPostExecute(ret);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int pos = values[0];
            int bChk = values[1];

            super.onProgressUpdate(values);
        }
    }

    /**
     * The interruption is logged and swallowed, so callers carry on as if the full time had
     * passed. The thread's interrupt flag stays cleared.
     */
    private void sleep(long n) {
        try {
            Thread.sleep(n);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setAbleTouch(boolean bAbleTouch) {
        this.bAbleTouch = bAbleTouch;
    }

    private class CheckData {
        CheckBox checkBox;
        int position;
    }

    /**
     * set check state
     * @param imgChk the CheckBox to update
     * @param check If checked, true. else false
     */
    private void getCheckStatus(CheckBox imgChk, boolean check) {

        // Despite the name, this sets the check state rather than reading it.
        imgChk.setChecked(check);
    }
}
