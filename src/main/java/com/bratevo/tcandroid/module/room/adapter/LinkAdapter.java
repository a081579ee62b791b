/*
 * Binds each room link to a row that shows its name and a check icon, sizes the row from the
 * screen and paints it in the owning popup's room colour. Sizes are computed once in the
 * constructor for the orientation at that moment; RoomsLinkList builds a new adapter whenever its
 * init runs again. Tapping a row toggles the item's checked flag in the shared list and resets the
 * popup's idle count, which keeps the timer from closing it.
 */
package com.bratevo.tcandroid.module.room.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.room.RoomsLinkList;
import com.bratevo.tcandroid.module.room.data.RoomLinkInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class LinkAdapter extends ArrayAdapter<RoomLinkInfo> {

    private final static Logger log = new Logger("LinkAdapter", Logger.Levels.INFO);

    private LayoutInflater lInflater;
    /**
     * Popup that owns this adapter; it supplies the room colour, the haptic beep and the idle
     * counter.
     */
    private RoomsLinkList pMain;
    private Typeface mFontNormal = null;

    private int mRowHeight;
    private int mTextSize;
    private int mIconSize;

    public LinkAdapter(Context context, int resource, ArrayList<RoomLinkInfo> roomLinkInfos, RoomsLinkList pMain) {
        super(context, resource, roomLinkInfos);
        this.pMain = pMain;
        lInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mFontNormal = ClassCommon.getFont(context);
        // Row height is 73 reference units and the icon 34, measured on the width in landscape and
        // the height in portrait. Text is 36% of the row height, so a 73 px row gets 26 px text.
        if (TCApp.isOrientationLandscape()) {
            mIconSize = (int) ((double) TCApp.getWidth() * 34 / TCApp.REFERENCE_WIDTH);
            mRowHeight = (int) ((double) TCApp.getWidth() * 73 / TCApp.REFERENCE_WIDTH);
            mTextSize = (int) (mRowHeight * 0.36);
        } else {
            mIconSize = (int) ((double) TCApp.getHeight() * 34 / TCApp.REFERENCE_HEIGHT);
            mRowHeight = (int) ((double) TCApp.getHeight() * 73 / TCApp.REFERENCE_HEIGHT);
            mTextSize = (int) (mRowHeight * 0.36);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate the layout
        if (convertView == null)
            convertView = lInflater.inflate(R.layout.rooms_module_room_item, parent, false);

        // The height is applied on every call, recycled rows included.
        ViewGroup.LayoutParams p = convertView.getLayoutParams();
        if (p == null) {
            convertView.setLayoutParams(new ViewGroup.LayoutParams(-1, mRowHeight));
        } else {
            p.height = mRowHeight;
        }

        convertView.setBackgroundColor(pMain.getRoomInfo().getColor());

        convertView.setClickable(true);

        final RoomLinkInfo info = getItem(position);
        if (info != null) {
            TextView Name = convertView.findViewById(R.id.id_rooms_module_room_item_name);
            if (Name != null) {
                Name.setTypeface(mFontNormal);
                Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                Name.setText(info.getName());
            }

            final ImageView id_rooms_module_room_item_check = convertView.findViewById(R.id.id_rooms_module_room_item_check);
            if (id_rooms_module_room_item_check != null) {
                p = id_rooms_module_room_item_check.getLayoutParams();
                if (p != null) {
                    p.width = mIconSize;
                    p.height = mIconSize;
                    id_rooms_module_room_item_check.setLayoutParams(p);
                }

                // The tag mirrors the icon state, and the click handler reads the tag rather than
                // info, so the two must always be set together.
                if (info.isChecked()) {
                    id_rooms_module_room_item_check.setImageResource(R.drawable.checkyes);
                    id_rooms_module_room_item_check.setTag(true);
                } else {
                    id_rooms_module_room_item_check.setImageResource(R.drawable.checkno);
                    id_rooms_module_room_item_check.setTag(false);
                }

                // The listener is set again on every bind, so a recycled row acts on its current
                // item and icon.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        pMain.mCore.PlayHapticBeep();
                        // Resetting the count under pMain's lock restarts the countdown that the
                        // popup's timer runs.
                        synchronized (pMain) { pMain.m_iCloseCount = 0; }

                        // An unchecked row always becomes checked. A checked row unchecks only
                        // when info.isEnable() is true, so a checked row that is not enabled stays
                        // checked.
                        if (!((boolean)id_rooms_module_room_item_check.getTag())) {
                            id_rooms_module_room_item_check.setImageResource(R.drawable.checkyes);
                            id_rooms_module_room_item_check.setTag(true);
                            info.setChecked(true);
                        } else {
                            if (info.isEnable()) {
                                id_rooms_module_room_item_check.setImageResource(R.drawable.checkno);
                                id_rooms_module_room_item_check.setTag(false);
                                info.setChecked(false);
                            }
                        }
                    }
                });
            }
        }

        return convertView;
    }

}
