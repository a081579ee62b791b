/*
 * Feeds a list of power-menu entries into list rows and turns touches on a row into calls to
 * PowerMenuMainModule.osTouch. Each row shows the entry name in a bold font and is sized so that a
 * fixed number of rows fills the list. A press is held back for 100 ms by btnHandler before the
 * pressed background and a DOWN are forwarded. A release posts the UP through UpHandler, first
 * sending a synthesized DOWN if the delayed one never ran. The touch listener and both handlers
 * share the flags m_bBtnDown and m_bDownEvent, the selected position and m_Holder, and both
 * handlers use the looper of the thread that constructs the adapter.
 */
package com.bratevo.tcandroid.module.power.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.ClassMSGViewInfo;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.power.PowerMenuMainModule;
import com.bratevo.tcandroid.module.power.data.ClassPowerMenuInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class AdapterPowerMenu extends ArrayAdapter<ClassPowerMenuInfo> {

    private static final Logger log = new Logger("AdapterPowerMenu", Logger.Levels.DEBUG);

    private Context context = null;
    private ArrayList<ClassPowerMenuInfo> items = null;
    private Typeface boldFace = null;
    private PowerMenuMainModule pMain = null;
    private int ilistPadding = 50;

    boolean m_bBtnDown = false; // 버튼이 눌려진 상태인지 확인용
    /**
     * True once btnHandler has delivered the delayed DOWN for the current press; btnUpEvent reads
     * it to decide whether it must synthesize a DOWN before the UP.
     */
    boolean m_bDownEvent = false;

    /**
     * Position of the row that received the last DOWN, or -1 before the first press; btnUpEvent
     * ignores an UP from any other row.
     */
    int SelectedPos = -1;
    /**
     * Set by the first getView and reassigned on every DOWN. The release resets the background of
     * whichever row set it last.
     */
    ViewHolderItemTypeBasic1 m_Holder = null;

    public int height = 0;

    public LinearLayout.LayoutParams listHeightparam = null;

    /**
     * items is the same list handed to ArrayAdapter, and the bold typeface is loaded once here and
     * reused for every row.
     */
    public AdapterPowerMenu(Context context, int layoutResourceId, ArrayList<ClassPowerMenuInfo> items, PowerMenuMainModule pRoomMain) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.items = items;
        boldFace = ClassCommon.getBoldFont(context);
        pMain = pRoomMain;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Only a freshly inflated row gets a new holder; a recycled row already carries its holder
        // in the tag.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.powermenu_module_overlay_in_one_line_list_row, null);

            ViewHolderItemTypeBasic1 holder = new ViewHolderItemTypeBasic1();
            holder.llBg = (LinearLayout) v.findViewById(R.id.ll_bg);

            holder.tvTitle = (TextView) v.findViewById(R.id.tv_in_title);
            holder.tvTitle.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
            v.setTag(holder);
        }

        // Row height is an equal share of the parent, e.g. a 600 px list with a count of 5 gives
        // 120 px per row.
        int itemHeight = parent.getHeight() / context.getResources().getInteger(R.integer.layout_popup_list_count);

        // In landscape the share is taken from 370/REFERENCE_HEIGHT of the main bar height instead
        // of the parent's current height.
        if (TCApp.isOrientationLandscape()) {
            itemHeight = (int) (TCApp.getMainBarHeight() * ((double) 370 / TCApp.REFERENCE_HEIGHT)) / context.getResources().getInteger(R.integer.layout_popup_list_count);
        }

        // The padding resource is an integer in dp, converted to pixels and subtracted from the
        // row height; 120 px rows with 10 px of padding give a 110 px background.
        float paddingHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.layout_popup_list_padding), context.getResources().getDisplayMetrics());

        LinearLayout.LayoutParams llEdtBg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (itemHeight - paddingHeight));

        final ClassPowerMenuInfo info = items.get(position);

        final ViewHolderItemTypeBasic1 holder = (ViewHolderItemTypeBasic1) v.getTag();
        // Gives m_Holder a value from the first bound row on, before any press has replaced it.
        if (m_Holder == null)
            m_Holder = (ViewHolderItemTypeBasic1) v.getTag();

        if (info != null) {

            holder.tvTitle.setText(info.getPowerItemName());
            holder.tvTitle.setTypeface(boldFace);

            // A new listener is set on every bind, so a recycled row's listener refers to the
            // position and info of its current item.
            holder.llBg.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View os, MotionEvent event) {
                    log.print("86 [AdapterPowerMenu:setOnTouchListener] onTouch : " + DBParser.EventName(event.getAction()));
                    // Returning true on DOWN keeps the rest of the gesture coming to this
                    // listener; the DOWN itself is forwarded only after the delay in btnDownEvent.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        m_bBtnDown = true;
                        m_bDownEvent = false;
                        m_Holder = holder;
                        SelectedPos = position;
                        btnDownEvent(os, event, info, position);
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // A cancel clears the press and restores the background, then falls
                        // through to forward the cancel to osTouch; a pending delayed DOWN then
                        // does nothing because btnHandler sees m_bBtnDown false.
                        m_bBtnDown = false;
                        os.setBackgroundResource(R.drawable.list_item);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // An UP with no tracked press, because it was cancelled or already
                        // handled, is consumed and not forwarded.
                        if (m_bBtnDown == false)
                            return true;
                        btnUpEvent(os, event, info, position);
                        return true;
                    }
                    // Moves and other actions go straight to osTouch with no delay.
                    pMain.osTouch(os, event, position);
                    return true;
                }
            });

            // Text size comes from a string resource parsed as a float and scaled by ClassCommon.
            holder.tvTitle.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.common_list_title_1))));
        }


        // Applied on every bind, so a recycled row picks up the current height even when info is
        // null.
        holder.llBg.setLayoutParams(llEdtBg);

        return v;
    }

    /**
     * Delivers the UP to osTouch after btnUpEvent; the m_bBtnDown check makes a second UP for the
     * same press do nothing, and the background reset goes through m_Holder, the holder of the row
     * pressed last.
     */
    Handler UpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                log.print("138 [AdapterPowerMenu:UpHandler] position:" + msg.arg1);
                if (m_bBtnDown == false)
                    return;

                ClassMSGViewInfo info = (ClassMSGViewInfo) msg.obj;
                m_bBtnDown = false;
                m_Holder.llBg.setBackgroundResource(R.drawable.list_item);
                pMain.osTouch(info.view, info.event, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Removing message 0 stops the delayed DOWN when the release comes within 100 ms; m_bDownEvent
     * is then still false, so the event is relabelled DOWN, shown pressed and forwarded, then
     * relabelled UP and posted. A 150 ms hold lets btnHandler send the DOWN first, so only the UP
     * is posted.
     */
    void btnUpEvent(View os, MotionEvent event, ClassPowerMenuInfo info, int position) {
        log.print("118 [AdapterPowerMenu:btnUpEvent] position:" + position);

        if (SelectedPos != position)  //다른 항목이 선택 되었으면 리턴
            return;

        btnHandler.removeMessages(0);

        if (m_bDownEvent == false) {
            log.print("122 [AdapterPowerMenu:btnUpEvent] Process ACTION_DOWN osActivity.onTouch!");
            event.setAction(MotionEvent.ACTION_DOWN);    // ACTION_DOWN 이 안 들어왔으면 ACTION_DOWN 을 먼저 처리하도록 함
            m_Holder.llBg.setBackgroundResource(R.drawable.list_item_press);
            pMain.osTouch(os, event, position);
        }

        event.setAction(MotionEvent.ACTION_UP);
        ClassMSGViewInfo classMSGViewInfo = new ClassMSGViewInfo(os, event, R.drawable.list_item, info);
        Message msg = Message.obtain(UpHandler, 0, classMSGViewInfo);
        msg.arg1 = position;
        UpHandler.sendMessage(msg);
    }

    /**
     * Posts a copy of the event made with MotionEvent.obtain, because the framework may reuse the
     * original event once dispatch returns.
     */
    private void btnDownEvent(View os, MotionEvent event, ClassPowerMenuInfo info, int index) {
        log.print("107 [AdapterPowerMenu:btnDownEvent] ");
        ClassMSGViewInfo classMSGViewInfo = new ClassMSGViewInfo(os, MotionEvent.obtain(event), R.drawable.additional_btn_press, info);
        Message msg = Message.obtain(btnHandler, 0, classMSGViewInfo);
        msg.arg1 = index;
        btnHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * Runs the delayed DOWN only while the press is still held; setting m_bDownEvent tells
     * btnUpEvent not to send a second DOWN.
     */
    Handler btnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (m_bBtnDown == false)
                return;

            ClassMSGViewInfo info = (ClassMSGViewInfo) msg.obj;

            m_bDownEvent = true;
            info.view.setBackgroundResource(R.drawable.list_item_press);
            pMain.osTouch(info.view, info.event, msg.arg1);
        }
    };

    /**
     * Cached views of one row, stored in the row's tag.
     */
    class ViewHolderItemTypeBasic1 {
        public LinearLayout llBg = null;
        public TextView tvTitle = null;
    }
}
