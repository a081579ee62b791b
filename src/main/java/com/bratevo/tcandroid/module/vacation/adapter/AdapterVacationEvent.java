/*
 * Binds vacation events to checkable list rows and turns a tap on a row into toggling that event's
 * enabled flag. A press runs through two message handlers. DOWN schedules btnHandler 100 ms later
 * to give haptic and pressed feedback. UP posts to UpHandler, which toggles the item and redraws
 * its check icon. The shared fields m_bBtnDown, m_bDownEvent, SelectedPos and m_Holder carry the
 * state of the single press in progress between the touch listener and both handlers, so a CANCEL
 * or a press on another row makes pending steps return early.
 */
package com.bratevo.tcandroid.module.vacation.adapter;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.ClassMSGViewInfo;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.vacation.VacationEditEvent;
import com.bratevo.tcandroid.module.vacation.data.ClassVacationEventInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class AdapterVacationEvent extends ArrayAdapter<ClassVacationEventInfo> {

    private static final Logger log = new Logger("AdapterVacationEvent", Logger.Levels.DEBUG);
    private Context context = null;
    private ArrayList<ClassVacationEventInfo> items = null;
    private Typeface boldFace = null;

    /**
     * State of the current press. m_bBtnDown is set on DOWN and cleared only by CANCEL.
     * m_bDownEvent tells whether the delayed down feedback has run. SelectedPos is the row last
     * touched. m_nMoveCnt is reset on DOWN.
     */
    boolean m_bBtnDown = false;
    boolean m_bDownEvent = false;
    int SelectedPos = -1;
    int m_nMoveCnt = 0;
    /**
     * Holder of the row last bound in getView or last touched. UpHandler redraws this holder.
     */
    ViewHolderCheckType1 m_Holder = null;

    public int height = 0;
    public LinearLayout.LayoutParams listHeightparam = null;

    private VacationEditEvent pMain = null;

    class ViewHolderCheckType1 {
        public LinearLayout llBg = null;
        public TextView tvName = null;
        public ImageView imgChk = null;

    }

    public AdapterVacationEvent(Context context, int textViewResourceId, ArrayList<ClassVacationEventInfo> items, VacationEditEvent pMain) {
        super(context, textViewResourceId, items);
        this.context = context;
        // items is read by position in the handlers, so it must be the same list the adapter
        // displays. Toggles are written into its elements.
        this.items = items;
        boldFace = ClassCommon.getBoldFont(context);
        this.pMain = pMain;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        View view = v;

        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.overlay_check_list_row, null);

            ViewHolderCheckType1 holder = new ViewHolderCheckType1();
            holder.llBg = (LinearLayout) view.findViewById(R.id.ll_bg);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.imgChk = (ImageView) view.findViewById(R.id.img_chk);
            view.setTag(holder);
        }

        // Row height is a share of the list's current height, minus a padding given in dp and
        // converted to pixels. For example, a 600 px list, a count of 5 and 10 dp padding at
        // density 2 give 600 / 5 = 120, then 120 - 20 = 100 px. The integer division truncates.
        int h = parent.getHeight();
        int c = context.getResources().getInteger(R.integer.layout_popup_list_count);
        int divHeight = h / c;

        float padding = context.getResources().getInteger(R.integer.layout_popup_list_padding);
        float paddingDimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, context.getResources().getDisplayMetrics());
        float itemHeight = divHeight - paddingDimension;

        LinearLayout.LayoutParams paramLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) itemHeight);
        final ClassVacationEventInfo info = items.get(position);
        final ViewHolderCheckType1 holder = (ViewHolderCheckType1) view.getTag();

        // Until a touch sets it, m_Holder points to the row getView returned last.
        m_Holder = (ViewHolderCheckType1) view.getTag();

        if (info != null) {
            holder.tvName.setText(info.getEventName());
            holder.tvName.setTypeface(boldFace);

            getCheckStatus(holder, info.isEnabled());
            // A new listener is set on every bind and replaces the one from the view's previous
            // position, so the captured position and info match the row's current item.
            holder.llBg.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    log.print("89 [AdapterVacationEvent:setOnTouchListener] onTouch : " + DBParser.EventName(event.getAction()));

                    // Records the press and schedules the delayed feedback. Returning true keeps
                    // later MOVE and UP events coming to this view.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        m_bBtnDown = true;
                        m_bDownEvent = false;
                        m_Holder = holder;
                        SelectedPos = position;

                        m_nMoveCnt = 0;
                        btnDownEvent(v, event, info, position);
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        m_bBtnDown = false;
                        v.setBackgroundResource(R.drawable.list_item);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {

                        m_Holder = holder;
                        SelectedPos = position;
                        log.print("118 [AdapterVacationEvent:setOnTouchListener] m_bBtnDown:" + m_bBtnDown);
                        // UP is ignored once m_bBtnDown has been cleared by CANCEL.
                        if (m_bBtnDown == false)
                            return true;
                        btnUpEvent(v, event, info, position);
                        return true;
                    }
                    // MOVE and any other action end here, where itemTouchEvent only resets the
                    // background.
                    itemTouchEvent(holder, v, event, position);
                    return true;
                }
            });
            // Text is 30% of the row height; a 100 px row gives 30 px text.
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (itemHeight * 0.3));
            view.findViewById(R.id.ll_bg).setBackgroundResource(R.drawable.list_item);
        }

        holder.llBg.setLayoutParams(paramLL);

        return view;
    }

    /**
     * Runs the UP step after the touch callback has returned. It returns if the press was
     * cancelled in the meantime. Otherwise it hands the stored view and event copy to
     * itemTouchEvent, using the shared m_Holder and SelectedPos rather than msg.arg1. The handler
     * uses the looper of the thread that creates the adapter.
     */
    Handler UpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                if (m_bBtnDown == false)
                    return;

                log.print("142 [AdapterVacationEvent:" + ("UpHandler") + "] position:" + msg.arg1);

                ClassMSGViewInfo Item = (ClassMSGViewInfo) msg.obj;

                itemTouchEvent(m_Holder, Item.view, Item.event, SelectedPos);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only finishes a press on the row of the last DOWN; any other row returns without toggling.
     * Pending down feedback is dropped. If it had not run yet, as with a tap shorter than 100 ms,
     * the down step runs here instead, so every toggle still gets the beep and the pressed look.
     */
    void btnUpEvent(View v, MotionEvent event, ClassVacationEventInfo info, int position) {
        log.print("143 [AdapterVacationEvent:" + ("btnUpEvent") + "] position:" + position);
        if (SelectedPos != position)
            return;

        btnHandler.removeMessages(0);

        // the delayed down handling has not run yet, so run the down step now
        if (!m_bDownEvent) {
            log.print("122 [AdapterVacationEvent:" + ("btnUpEvent") + "] Process ACTION_DOWN osActivity.onTouch!");

            event.setAction(MotionEvent.ACTION_DOWN);
            itemTouchEvent(m_Holder, v, event, position);
        }
        log.print("147 [AdapterVacationEvent:" + ("btnUpEvent") + "] event.setAction(MotionEvent.ACTION_UP)");

        // The event is set back to UP and a copy is posted, so the toggle runs after this touch
        // callback has returned.
        event.setAction(MotionEvent.ACTION_UP);
        // MotionEvent.obtain makes a copy, so the posted message keeps its own event apart from
        // the one the framework delivered.
        ClassMSGViewInfo msgViewInfo = new ClassMSGViewInfo(v, MotionEvent.obtain(event), R.drawable.list_item, info);
        Message msg = Message.obtain(UpHandler, 0, msgViewInfo);
        msg.arg1 = position;
        UpHandler.sendMessage(msg);
    }

    /**
     * Delayed DOWN step. If the press is still active and on the same row, it marks the down step
     * done, beeps and shows the pressed background. A message left over after a CANCEL, or after a
     * DOWN on another row, is ignored.
     */
    Handler btnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            log.print("178 [AdapterVacationEvent:btnDownEvent] " + "m_bBtnDown:" + m_bBtnDown + " SelectedPos:" + SelectedPos + " msg.arg1:" + msg.arg1);
            super.handleMessage(msg);

            if (m_bBtnDown == false)
                return;

            if (SelectedPos != msg.arg1)
                return;

            ClassMSGViewInfo msgViewInfo = (ClassMSGViewInfo) msg.obj;

            log.print("186 [AdapterVacationEvent:btnDownEvent] event:" + DBParser.EventName(msgViewInfo.event.getAction()));

            m_bDownEvent = true;
            // m_bBtnDown stays set, so the following UP of this press still toggles the event.
            pMain.mCore.PlayHapticBeep();

            msgViewInfo.view.setBackgroundResource(R.drawable.list_button);
        }
    };

    /*** DOWN */
    private void btnDownEvent(View v, MotionEvent event, ClassVacationEventInfo info, int position) {
        log.print("155 [AdapterVacationEvent:btnDownEvent] ");
        ClassMSGViewInfo msgViewInfo = new ClassMSGViewInfo(v, MotionEvent.obtain(event), R.drawable.additional_btn_press, info);
        Message msg = Message.obtain(btnHandler, 0, msgViewInfo);
        msg.arg1 = position;
        btnHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * Shared step for the touch listener and UpHandler. DOWN beeps and shows the pressed look. UP
     * restores the normal look and, for the selected row only, flips the item's enabled flag, then
     * refreshes the icon only while m_bBtnDown is set. MOVE and CANCEL restore the normal look.
     */
    private void itemTouchEvent(ViewHolderCheckType1 holder, View v, MotionEvent event, final int position) {
        log.print("185 [AdapterVacationEvent:itemTouchEvent] event:" + DBParser.EventName(event.getAction()) + " position:" + position);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                pMain.mCore.PlayHapticBeep();
                v.setBackgroundResource(R.drawable.list_button);
                break;
            case MotionEvent.ACTION_UP:
                log.print("197 [AdapterVacationEvent:itemTouchEvent] m_bBtnDown:" + m_bBtnDown);
                v.setBackgroundResource(R.drawable.list_item);

                log.print("223 [AdapterVacationEvent:itemTouchEvent] SelectedPos:" + SelectedPos + " position:" + position);
                if (SelectedPos != position)
                    return;

                log.print("226 [AdapterVacationEvent:getCheckStatus] isEnabled:" + items.get(position).isEnabled());

                // The flag is changed on the list element itself, so a rebind of this row shows
                // the new state.
                if (items.get(position).isEnabled()) {
                    items.get(position).setEnabled(false);
                } else {
                    items.get(position).setEnabled(true);
                }
                if (m_bBtnDown == false)
                    return;

                getCheckStatus(holder, items.get(position).isEnabled());

                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                v.setBackgroundResource(R.drawable.list_item);
                break;
        }
    }

    /**
     * Shows the checked or unchecked icon, then notifies the adapter, which makes the list bind
     * its rows again.
     */
    private void getCheckStatus(ViewHolderCheckType1 holder, boolean isChecked) {
        log.print("247 [AdapterVacationEvent:getCheckStatus] isChecked:" + isChecked);
        if (isChecked) {
            holder.imgChk.setImageResource(R.drawable.list_checked);
        } else {
            holder.imgChk.setImageResource(R.drawable.list_unchecked);
        }
        notifyDataSetChanged();
    }
}
