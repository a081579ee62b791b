/*
 * Builds each row of a browser list from a ClassSNP1BrowserInfo and turns raw touches on a row
 * into press highlighting, item clicks and check toggles for the owning BrowserMenu. Touch state
 * lives in pMain (isDown, isNowScroll, isProgress, uiTimer), so the menu and this adapter together
 * decide whether a touch was a tap, a hold or a scroll. A DOWN arms a 300 ms timer whose firing
 * marks the row as held, and the following UP or CANCEL resolves the gesture.
 */
package com.bratevo.tcandroid.module.snp1.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.ClassMSGViewInfo;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.snp1.BrowserMenu;
import com.bratevo.tcandroid.module.snp1.data.ClassSNP1BrowserInfo;
import com.bratevo.tcandroid.module.snp1.data.Util;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AdapterBrowser extends ArrayAdapter<ClassSNP1BrowserInfo> {

    private Context context = null;
    /**
     * The same list given to the superclass, so items.get(pos) reads the entries the ArrayAdapter
     * counts.
     */
    private ArrayList<ClassSNP1BrowserInfo> items = null;
    private Typeface boldFace = null;
    /**
     * Row mode: 0 shows a per-entry icon, 1 only the name, and 2 and 3 a check image that flips on
     * each non-scroll release.
     */
    private int type = 1;
    private int highLightPos = -1;
    /**
     * Owning menu whose flags and timer the touch code reads and writes.
     */
    private BrowserMenu pMain = null;
    private boolean isMove = false;

    public AdapterBrowser(Context context, int textViewResourceId, ArrayList<ClassSNP1BrowserInfo> items, int type, BrowserMenu pMain) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.boldFace = ClassCommon.getBoldFont(context.getApplicationContext());
        this.type = type;
        this.pMain = pMain;
        highLightPos = -1;
    }

    public void setHighLightPos(int pos) {
        highLightPos = pos;
    }

    @Override
    public View getView(final int pos, View convertView, final ViewGroup parent) {
        View v = convertView;
        final ViewHolderSNP1BrowserInfo holder;
        LayoutInflater vi = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.snp_1_browser_list_row, null);

        holder = new ViewHolderSNP1BrowserInfo();
        holder.llBg     = (LinearLayout)v.findViewById(R.id.ll_bg);
        holder.bg       = (ImageView)v.findViewById(R.id.iv_bg);
        holder.img      = (ImageView)v.findViewById(R.id.img);
        holder.imgChk   = (ImageView)v.findViewById(R.id.img_checked);
        holder.tvName   = (TextView)v.findViewById(R.id.tv_name);
        holder.tvName.setTypeface(boldFace);
        holder.tvName.setTextColor(context.getApplicationContext().getResources().getColor(R.color.j_default));
        // The size is a string resource parsed as a float, so a non-numeric value throws
        // NumberFormatException, and ClassCommon then scales it.
        holder.tvName.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.valueOf(context.getString(R.string.j_browser_text))));

        // list type decides which icon column is shown
        switch(type){
            case 0:
                holder.img.setVisibility(View.VISIBLE);
                holder.imgChk.setVisibility(View.GONE);
                break;

            case 1:
                holder.img.setVisibility(View.GONE);
                holder.imgChk.setVisibility(View.GONE);
                break;

            case 2:
            case 3:
                holder.img.setVisibility(View.GONE);
                holder.imgChk.setVisibility(View.VISIBLE);
                break;
        }

        v.setTag(holder);
        final ClassSNP1BrowserInfo info = items.get(pos);

        if(info != null) {
            // Each row takes an equal share of the list height, split by
            // BrowserMenu.BROWSER_LIST_ITEM_CNT_P, with the check icon at half that share; a 120
            // px share gives a 60 px icon. Before layout the height is 0 and the layout defaults
            // stay.
            int height = parent.getHeight();
            if (height > 0) {
                height = height / BrowserMenu.BROWSER_LIST_ITEM_CNT_P;
                ViewGroup.LayoutParams layoutParams = holder.bg.getLayoutParams();
                layoutParams.height = height;
                holder.bg.setLayoutParams(layoutParams);
                layoutParams = holder.img.getLayoutParams();
                layoutParams.height = height;
                holder.img.setLayoutParams(layoutParams);
                layoutParams = holder.tvName.getLayoutParams();
                layoutParams.height = height;
                holder.tvName.setLayoutParams(layoutParams);
                layoutParams = holder.imgChk.getLayoutParams();
                int heightChk = height / 2;
                layoutParams.height = heightChk;
                holder.imgChk.setLayoutParams(layoutParams);
            }

            holder.tvName.setText(info.getStrValue());

            if (type == 0) {
                // Entry types 0 to 5 pick the icon; any other value leaves the layout's image.
                switch (info.getType()) {
                    case 0:
                        holder.img.setImageResource(R.drawable.album_art_pan);
                        break;

                    case 1:
                        holder.img.setImageResource(R.drawable.album_art_rhap);
                        break;

                    case 2:
                        holder.img.setImageResource(R.drawable.album_art_sirius);
                        break;

                    case 3:
                        holder.img.setImageResource(R.drawable.album_art_ir);
                        break;

                    case 4:
                        holder.img.setImageResource(R.drawable.album_art_mymusic);
                        break;

                    case 5:
                        holder.img.setImageResource(R.drawable.album_art_settings);
                        break;
                }
            } else {
                // The image follows the stored flag, so a redrawn row shows the state left by
                // earlier taps.
                if (type == 2 || type == 3) {
                    if(info.isChecked())
                        holder.imgChk.setImageResource(R.drawable.list_checked);
                    else
                        holder.imgChk.setImageResource(R.drawable.list_unchecked);
                }
            }

            holder.bg.setBackgroundColor(Color.TRANSPARENT);

            holder.llBg.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    // While the menu reports progress, every touch on the row is swallowed.
                    if (pMain.isProgress) {
                        return true;
                    }

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        btnDownEvent(holder.bg, event, info);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // A cancelled gesture drops any pending hold and highlight, but the menu
                        // still receives the event.
                        releaseDownEvent(holder.bg);
                        pMain.onTouch(v, event, info);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Resolved in priority order: a scroll only clears the highlight; a
                        // release before the hold timer fired (isDown still false) is a tap, shown
                        // pressed and clicked through btnUpEvent; a release after a hold clicks at
                        // once.
                        boolean isNowScroll = pMain.isNowScroll;
                        if (isNowScroll) {
                            releaseDownEvent(holder.bg);
                        } else if(!pMain.isDown){
                            btnUpEvent(holder.bg, event, info);
                        } else {
                            releaseDownEvent(holder.bg);
                            pMain.onItemClick(info);
                        }

                        // Taps and holds both toggle the check, scrolls do not; the flag is
                        // flipped on the shared info object, so it outlives this view.
                        if(!isNowScroll){
                            if(type == 2 || type == 3){
                                if(info.isChecked()) {
                                    info.setChecked(false);
                                    holder.imgChk.setImageResource(R.drawable.list_unchecked);
                                } else {
                                    info.setChecked(true);
                                    holder.imgChk.setImageResource(R.drawable.list_checked);
                                }
                            }
                        }
                    }
                    // Returning true for every action keeps the row receiving the rest of the
                    // gesture, including UP and CANCEL.
                    return true;
                }
            });
        }

        return v;
    }

    /**
     * Clears any earlier hold, then after 300 ms on the Timer's own thread sends the highlight to
     * the handler and posts the copied DOWN to the menu.
     */
    private void btnDownEvent(final View v, final MotionEvent event, final ClassSNP1BrowserInfo info){
        releaseDownEvent(v);
        // The framework may recycle the original event after dispatch, so a copy is kept for the
        // timer.
        final MotionEvent downEvent = MotionEvent.obtain(event);

        pMain.uiTimer = new Timer();
        pMain.uiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ClassMSGViewInfo msgInfo = new ClassMSGViewInfo(v, downEvent, R.drawable.sys_ui_photo_viewer_list_item_press, info);
                // The timer thread does not touch the view itself; the message carries view,
                // event, pressed drawable and entry to the handler.
                Message message = Message.obtain(handler, 0, msgInfo);
                handler.sendMessage(message);

                Util.Log("btnDownEvent()- onTouch() : " + DBParser.EventName(downEvent.getAction()));
                // A held MOVE is passed on as a DOWN. The action is written into the copied
                // event object.
                if (downEvent.getAction() == MotionEvent.ACTION_DOWN || downEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    downEvent.setAction(MotionEvent.ACTION_DOWN);
                    handler.post(new Runnable() {
                        public void run() {
                            pMain.onTouch(v, downEvent, info);
                        }
                    });
                }
            }
        }, 300);
    }

    /**
     * Ends any hold: asks the menu to stop its UI timer, clears isDown so the next UP counts as a
     * tap, and removes the highlight. Every gesture end calls it at once except the tap path,
     * which calls it from its runnable.
     */
    private void releaseDownEvent(final View view){
        pMain.exitUITimer();
        pMain.isDown = false;
        view.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The pressed drawable shows at once; a short-lived thread then hands
     * pMain.pMain.SetUiRunnable a runnable that clears it and reports the click.
     */
    private void btnUpEvent(final View v, final MotionEvent event, final ClassSNP1BrowserInfo info){
        v.setBackgroundResource(R.drawable.sys_ui_photo_viewer_list_item_press);

        Thread tmp = new Thread() {
            public void run() {
                pMain.pMain.SetUiRunnable(new Runnable() {
                    public void run() {
                        releaseDownEvent(v);
                        pMain.onItemClick(info);
                    }
                });
            }
        };

        tmp.start();
    }

    /**
     * Bound to the Looper of the thread that creates the adapter, so timer messages are handled
     * there; setting isDown here is what later turns an UP into a direct click.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                ClassMSGViewInfo info = (ClassMSGViewInfo) msg.obj;
                pMain.isDown = true;
                info.view.setBackgroundResource(info.resId);
            }
        }
    };

    /**
     * References to one row's child views, stored as its tag and captured by its touch listener.
     */
    class ViewHolderSNP1BrowserInfo {
        LinearLayout llBg = null;
        ImageView bg = null;
        ImageView img = null;
        TextView tvName = null;
        ImageView imgChk = null;
    }

}
