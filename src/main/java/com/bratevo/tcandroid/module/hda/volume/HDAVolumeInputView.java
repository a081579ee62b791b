/*
 * Builds a panel holding a ListView of inputs, backed by a private BaseAdapter that reads the
 * outer inputList field directly. setInputList swaps that reference and tells the adapter to
 * redraw. Each row shows the input name and a radio button, and is sized from this panel's own
 * height.
 */
package com.bratevo.tcandroid.module.hda.volume;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;
import com.bratevo.tcandroid.module.unified.lighting.LightingDefaultRoomView;

import java.util.ArrayList;

public class HDAVolumeInputView extends RelativeLayout {
    private static final String TAG = LightingDefaultRoomView.class.getSimpleName();

    /**
     * Set in initView and also used by the inner adapter's getView to inflate rows.
     */
    private LayoutInflater mLayoutInflater = null;
    private ListView inputListView;

    /**
     * Null counts as an empty list for the adapter.
     */
    private ArrayList<HDAVolumeInputDTO> inputList = null;

    public HDAVolumeInputView(Context context) {
        super(context);
        inputListView = null;
        // Each constructor clears the list reference and then builds the child views through
        // initView.
        initView(context);
    }

    public HDAVolumeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputListView = null;
        initView(context);
    }

    public HDAVolumeInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inputListView = null;
        initView(context);
    }

    /**
     * The list is kept by reference, not copied. Setting a list notifies the adapter, but later
     * changes to the same list appear only when the ListView next queries the adapter.
     */
    public void setInputList(ArrayList list){
        // The parameter is a raw ArrayList, so its element type is not checked here; an element
        // that is not an HDAVolumeInputDTO fails with ClassCastException only when its row is
        // drawn.
        inputList = list;
        ((BaseAdapter) inputListView.getAdapter()).notifyDataSetChanged();
    }

    private void initView(Context context) {
        inputListView = null;

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates without attaching so the layout params come from this parent, then adds the
        // view by hand on the next line.
        View view = mLayoutInflater.inflate(R.layout.lighting_list_layout, this, false);
        addView(view);

        setBackgroundResource(R.drawable.blackpanel);
        // findViewById can only find the list after addView, so this order is required.
        inputListView = findViewById(R.id.lighting_list);
        inputListView.setScrollBarStyle(R.style.scrollbar_style_hda_roomeq);
        inputListView.setAdapter(new HDAVolumeInputAdapter(context));
        inputListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
    }


    private class HDAVolumeInputAdapter extends BaseAdapter {
        private Context mContext = null;

        public HDAVolumeInputAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Reports zero rows while no list has been set.
            return (inputList == null) ? 0 : inputList.size();
        }

        @Override
        public HDAVolumeInputDTO getItem(int i) {
            // getView dereferences the result, so it relies on getCount having returned zero
            // whenever the list is null.
            return inputList == null ? null : inputList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply its position.
            return i;
        }

        //onCreateViewHolder + onBindViewHolder...
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HDAVolumeInputDTO storedData = this.getItem(position);
            // Inflates a new row only when there is no recycled view to reuse.
            if(convertView == null){
                convertView = mLayoutInflater.inflate(R.layout.default_room_list_item, parent, false);
            }

            // Set on every bind because a recycled view may come from any row.
            convertView.setBackgroundResource(R.drawable.graypanel85);

            Typeface t = ClassCommon.getFont(mContext);

            final TextView cname = convertView.findViewById(R.id.default_room_name);
            cname.setTypeface(t);
            cname.setText(storedData.inputName);
            // The position is stored as a tag so that listeners can recover the row from the view.
            cname.setTag(position);

            ImageButton ib= convertView.findViewById(R.id.default_room_radio);
            ib.setTag(position);
            ib.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    int pos = (int)view.getTag();

                }
            });


            // 아이템 높이 설정 함
            ViewGroup.LayoutParams itemLayoutParams = HDACommonUtils.getInstance().getItemViewLayoutParam(mContext, R.dimen.hda_volume_list_divier_height, parent, getHeight());
            // Passes this panel's current getHeight(), which is 0 until the panel has been laid
            // out, together with the divider dimension resource.
            convertView.setLayoutParams(itemLayoutParams);

            return convertView;
        }

    }

}
