/*
 * Binds announcements to list rows and turns a tap on a row into a dialog chosen by event type. A
 * ducking event first fetches its full record from the base station, then shows its duration, zone
 * power and volume. Microphone and sound-file events quit the module and send a bundle to the UI
 * core for zone selection. The end-all row asks the base station to stop every ducking event. All
 * dialogs go through NotificationHelper with a listener whose OnClickNo runs the btn_no action;
 * OnClickYes is left empty.
 */
package com.bratevo.tcandroid.module.hda.announce;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.NotificationHelper;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;
import com.bratevo.tcandroid.module.hda.common.network.HDANetworkUtils;

import java.util.ArrayList;

public class HDAAnnounceListAdapter extends RecyclerView.Adapter<HDAAnnounceListAdapter.ViewHolder> {
    private ViewGroup parent;
    private ArrayList<HDAAnnounceDTO> announceList = null;
    private View mainView;
    private HDAAnnounceModule main;

    /**
     * Keeps the caller's list reference itself. A null list yields zero rows.
     */
    public HDAAnnounceListAdapter(HDAAnnounceModule _main, ArrayList<HDAAnnounceDTO> _announceList) {
        main = _main;
        announceList = _announceList;
    }

    /**
     * Builds an HTML summary of a fully fetched ducking event and picks the btn_no label in
     * priority order. actionstatus 1 gives "Go To Event". Otherwise, any zone whose power is "off"
     * gives "Next", which leads to showTurnOnZone. If every zone is on, the label is "Play Now".
     */
    private void selectDuckingEvent(HDAAnnounceDTO eventInfo) {
        // Reset first, because the field still holds the result for the previously shown event.
        isExistOffZone = false;
        main.playEventInfo = eventInfo;

        StringBuffer sbContent = new StringBuffer();

        // Zero is the sticky, indefinite case; a duration of 30, for example, renders "Duration:
        // 30 seconds".
        if (eventInfo.body.duration == 0)
            sbContent.append("Duration: Indefinite");
        else {
            sbContent.append("Duration: ");
            sbContent.append(eventInfo.body.duration);
            sbContent.append(" seconds");
        }
        sbContent.append("<br>Affected Zones: ");

        for (int i = 0; i < eventInfo.body.affectedzone.size(); i++) {
            String powerStatus = eventInfo.body.affectedzone.get(i).powerStatus;

            String strZonename = eventInfo.body.affectedzone.get(i).roomname;
            String strPower = "<font color=\"#2CE062\">ON</font>";
            // Breaks go only between zones, so two zones render as "A - ON<br>B - OFF", each
            // status with its colour tag.
            if (i > 0)
                sbContent.append("<br>");

            // A single off zone is enough to change the button to "Next".
            if ("off".equals(powerStatus)) {
                isExistOffZone = true;
                strPower = "<font color=\"#E34040\">OFF</font>";
            }
            Log.d("dijeon", "[dijeon] hda >> " + eventInfo.body.affectedzone.get(i).roomname + " | " + eventInfo.body.affectedzone.get(i).powerStatus + " | " + strPower);
            sbContent.append(strZonename);
            sbContent.append(" - ");
            sbContent.append(strPower);
        }
        sbContent.append("<br>Volume Reduction: ");
        sbContent.append(eventInfo.body.volumereduction);
        sbContent.append("%");
        sbContent.append("<br>Ducking Input: ");
        sbContent.append(eventInfo.body.inputname);

        Bundle extendBundle = new Bundle();
        extendBundle.putString("title", eventInfo.body.eventname);
        extendBundle.putString("content_html", sbContent.toString());
        extendBundle.putString("btn_ok", "Go Back");
        if (eventInfo.body.actionstatus == 1)
            extendBundle.putString("btn_no", "Go To Event");
        else if (isExistOffZone)
            extendBundle.putString("btn_no", "Next");
        else
            extendBundle.putString("btn_no", "Play Now");
        extendBundle.putInt("nModuleUsing", 41);

        // OnClickNo reads isExistOffZone from the field when the button is clicked, so it sees the
        // value left by the most recent selectDuckingEvent call.
        NotificationHelper.OnClickButtonListener listener = new NotificationHelper.OnClickButtonListener() {
            @Override
            public void OnClickYes() {

            }

            @Override
            public void OnClickNo() {
                // Branches in the same order used for the label choice above.
                if (eventInfo.body.actionstatus == 1) {
                    // Go to Event
                    if (eventInfo.body.duckingtype == HDAAnnounceDTO.EVENT_TYPE_DUCKING)
                        main.selectDuckingMic(eventInfo, 9);
                    else if (eventInfo.body.duckingtype == HDAAnnounceDTO.EVENT_TYPE_PAGING)
                        main.selectDuckingMic(eventInfo, 3);
                } else {
                    // Start Event
                    if (isExistOffZone) {
                        main.showTurnOnZone(eventInfo.body.affectedzone);
                    } else {
                        // Starts the announcement by id. Whatever the reply, the same duckingtype
                        // check then calls selectDuckingMic with 9 for ducking or 3 for paging;
                        // any other duckingtype does nothing.
                        HDANetworkUtils.getInstance().sendCMDStartAnnounce(eventInfo.body.announceid, null,
                                new HDANetworkUtils.OnResponseListener() {
                                    @Override
                                    public void onDone(ITCData.Recv_Bs_Data data) {

                                        Log.d("dijeon", "[dijeon] hda announ data.nCmd : " + (data == null ? "data null" : data.nCmd));

                                        if (data != null && data.nCmd == ITCData.DataMap.URC_HDA_CMD_RSP_START_ANNOUNCE) {
                                            if (eventInfo.body.duckingtype == HDAAnnounceDTO.EVENT_TYPE_DUCKING)
                                                main.selectDuckingMic(eventInfo, 9);
                                            else if (eventInfo.body.duckingtype == HDAAnnounceDTO.EVENT_TYPE_PAGING)
                                                main.selectDuckingMic(eventInfo, 3);
                                        } else {
                                            // A null reply or an unexpected command code shows a
                                            // toast, but the flow still goes on to
                                            // selectDuckingMic.
                                            Toast.makeText(main.getActivity(), data == null ? "the response is null from basestation" : "return invalid cmd : " + data.nCmd, Toast.LENGTH_LONG).show();
                                            if (eventInfo.body.duckingtype == HDAAnnounceDTO.EVENT_TYPE_DUCKING)
                                                main.selectDuckingMic(eventInfo, 9);
                                            else if (eventInfo.body.duckingtype == HDAAnnounceDTO.EVENT_TYPE_PAGING)
                                                main.selectDuckingMic(eventInfo, 3);
                                        }
                                    }
                                });
                    }
                }
            }
        };
        // Opening the dialog is the last step; everything after it runs from the listener.
        NotificationHelper.getInstance().ShowNoti2BtnExtend(extendBundle, 103, listener);
    }

    /**
     * Set by selectDuckingEvent and read later in its dialog listener. It is true when at least
     * one affected zone reports "off".
     */
    boolean isExistOffZone = false;

    /**
     * Shows the sound file's duration and, on "Select Zones", packs the event name, ids and
     * duration into a bundle for the UI core. The ids are stored as strings while duration stays
     * an int, so the receiver must read each with the matching type.
     */
    private void showSoundFileNoti(HDAAnnounceDTO eventInfo) {
        Bundle extendBundle = new Bundle();
        extendBundle.putString("title", eventInfo.body.eventname);
        extendBundle.putString("content", "Duration: " + eventInfo.body.duration + " seconds");
        extendBundle.putString("btn_ok", "Go Back");
        extendBundle.putString("btn_no", "Select Zones");
        extendBundle.putInt("nModuleUsing", 41);

        NotificationHelper.OnClickButtonListener listener = new NotificationHelper.OnClickButtonListener() {
            @Override
            public void OnClickYes() {

            }

            @Override
            public void OnClickNo() {
                Bundle bundle = new Bundle();
                bundle.putInt("moduleType", 7);
                bundle.putString("hdaDeviceName", eventInfo.body.eventname);
                bundle.putString("announceID", String.valueOf(eventInfo.body.announceid));
                bundle.putString("michdaid", String.valueOf(eventInfo.body.michdaid));
                bundle.putString("soundid", String.valueOf(eventInfo.body.soundid));
                bundle.putInt("duration", eventInfo.body.duration);
                // The module is quit before the bundle is handed to the UI core.
                main.quit();
                main.mCore.send2UI(109, 41, bundle);
            }
        };
        NotificationHelper.getInstance().ShowNoti2BtnExtend(extendBundle, 103, listener);
    }

    /**
     * Follows the sound-file flow, but with moduleType 5 and only the name and announcement id in
     * the bundle. The title is fixed and the event name becomes the body text.
     */
    private void showMicrophoneNoti(HDAAnnounceDTO eventInfo) {
        Bundle extendBundle = new Bundle();
        extendBundle.putString("title", "Microphone");
        extendBundle.putString("content", eventInfo.body.eventname);
        extendBundle.putString("btn_ok", "Go Back");
        extendBundle.putString("btn_no", "Select Zones");
        extendBundle.putInt("nModuleUsing", 41);

        NotificationHelper.OnClickButtonListener listener = new NotificationHelper.OnClickButtonListener() {
            @Override
            public void OnClickYes() {

            }

            @Override
            public void OnClickNo() {
                Bundle bundle = new Bundle();
                bundle.putInt("moduleType", 5);
                bundle.putString("hdaDeviceName", eventInfo.body.eventname);
                bundle.putString("announceID", String.valueOf(eventInfo.body.announceid));
                main.quit();
                main.mCore.send2UI(109, 41, bundle);
            }
        };
        NotificationHelper.getInstance().ShowNoti2BtnExtend(extendBundle, 103, listener);
    }

    /**
     * Asks for confirmation, then sends the stop-all command with the integer 1 packed by
     * DBParser.IntToByte.
     */
    private void showEndAllDucking() {
        Bundle extendBundle = new Bundle();
        extendBundle.putString("title", "Ducking Events");
        extendBundle.putString("content", "End all Ducking Events playing in the system?");
        extendBundle.putString("btn_ok", "Go Back");
        extendBundle.putString("btn_no", "Yes");
        extendBundle.putInt("nModuleUsing", 41);

        NotificationHelper.OnClickButtonListener listener = new NotificationHelper.OnClickButtonListener() {
            @Override
            public void OnClickYes() {

            }

            @Override
            public void OnClickNo() {
                // 選Yes才要打開Waiting Status
                main.ShowWaiting();
                // 選Yes才要結束所有Ducking策略
                byte[] databuff = DBParser.IntToByte(1);     // allducking = 1 所有Ducking都結束
                HDANetworkUtils.getInstance().sendHDACommonCMD(ITCData.DataMap.URC_HDA_CMD_REQ_SET_EVENT_ALL_STOP, databuff, new HDANetworkUtils.OnResponseListener() {
                    @Override
                    public void onDone(ITCData.Recv_Bs_Data data) {

                        Log.d("dijeon", "[dijeon] hda announ data.nCmd : " + (data == null ? "data null" : data.nCmd));

                        // The waiting indicator is hidden for every reply, null included, before
                        // the result is checked.
                        main.HideWaiting();
                        // Only an ACK shows the confirmation. Any other reply, or null, ends
                        // silently.
                        if (data != null && data.nCmd == ITCData.DataMap.URC_HDA_CMD_ACK) {
                            Bundle extendBundle = new Bundle();
                            extendBundle.putString("title", "Ducking Events");
                            extendBundle.putString("content", "All Ducking Events playing in the system have ended.");
                            extendBundle.putString("btn_ok", "OK");
                            // The confirmation gives only the OK label, with btn_no set to null
                            // and no listener passed.
                            extendBundle.putString("btn_no", null);
                            extendBundle.putInt("nModuleUsing", 41);

                            NotificationHelper.getInstance().ShowNoti2BtnExtend(extendBundle, 103, null);
                        }
                    }
                });
            }
        };
        NotificationHelper.getInstance().ShowNoti2BtnExtend(extendBundle, 103, listener);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvTitleName;
        public final TextView tvTypeName;
        public final ImageButton ibSpeaker;

        /**
         * Runs once per created row and reads the adapter's parent field, so onCreateViewHolder
         * must set parent first.
         */
        public ViewHolder(View view) {
            super(view);
            Log.d("dijeon", "[dijeon] ViewHolder getAdapterPosition : " + getAdapterPosition());
            tvTitleName = view.findViewById(R.id.hda_announce_title);
            tvTypeName = view.findViewById(R.id.hda_announce_type);
            HDACommonUtils.getInstance().setCommonTextView(tvTitleName, main.normalFontSize);
            HDACommonUtils.getInstance().setCommonTextView(tvTypeName, main.normalFontSizeSmall);
            ibSpeaker = view.findViewById(R.id.hda_announce_speaker);

            // Sizes the row from the parent and the module's padding and divider values.
            view.setLayoutParams(HDACommonUtils.getItemViewLayoutParamNoPadding(parent, main.listViewPadding, main.listIDividerHeight, 5));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d("TAG", "Element " + getAdapterPosition() + " clicked.");

                    // getAdapterPosition returns NO_POSITION when the holder is not bound to a
                    // current item, for example while the list is changing; the tap is then
                    // ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    HDAAnnounceDTO eventInfo = announceList.get(getAdapterPosition());
                    if (eventInfo == null) {
                        return;
                    }

                    // A ducking row requests the full record by announceid, and the dialog uses
                    // the parsed reply rather than the row's own object. The other types use the
                    // row object directly.
                    if (HDAAnnounceDTO.EVENT_TYPE_DUCKING == eventInfo.body.eventtype) {
                        // fetch the full ducking event info before showing it
                        main.ShowWaiting();
                        byte[] databuff = DBParser.IntToByte(eventInfo.body.announceid);
                        HDANetworkUtils.getInstance().sendHDACommonCMD(ITCData.DataMap.URC_HDA_CMD_REQ_GET_ANNOUNCE_INFO, databuff, new HDANetworkUtils.OnResponseListener() {
                            @Override
                            public void onDone(ITCData.Recv_Bs_Data data) {
                                main.HideWaiting();
                                // Shadows the tapped item. If parsing yields null, no dialog
                                // opens, although the waiting indicator has already been hidden.
                                HDAAnnounceDTO eventInfo = HDANetworkUtils.getInstance().getAnnounceInfo(data);
                                if (eventInfo != null) {
                                    selectDuckingEvent(eventInfo);
                                }
                            }
                        });
                    } else if (HDAAnnounceDTO.EVENT_TYPE_MICROPHONE == eventInfo.body.eventtype) {
                        showMicrophoneNoti(eventInfo);
                    } else if (HDAAnnounceDTO.EVENT_TYPE_SOUNDFILE == eventInfo.body.eventtype) {
                        showSoundFileNoti(eventInfo);
                    } else if (HDAAnnounceDTO.EVENT_TYPE_END_ALL_DUCKING == eventInfo.body.eventtype) {
                        // Rows with type 0 or 2 have no branch, so tapping them does nothing.
                        showEndAllDucking();
                    }
                }
            });
        }
    }

    private void setItemData(ViewHolder holder, HDAAnnounceDTO eventInfo) {
        parent.getResources();
        holder.tvTitleName.setText(eventInfo.body.eventname);

        // type
        String txtType = "";
        // Codes below the table length index the labels directly, so 4 gives "Sound File". The
        // code 99999 gets its own text, and any other larger code leaves the label empty.
        if (eventInfo.body.eventtype < HDAAnnounceDTO.EVENT_TYPE.length) {
            txtType = HDAAnnounceDTO.EVENT_TYPE[eventInfo.body.eventtype];
        } else {
            if (HDAAnnounceDTO.EVENT_TYPE_END_ALL_DUCKING == eventInfo.body.eventtype)
                txtType = "End All Ducking Events Playing in the System";
        }
        holder.tvTypeName.setText(txtType);

        // speaker
        if (eventInfo.body.eventtype == HDAAnnounceDTO.EVENT_TYPE_DUCKING && eventInfo.body.actionstatus == 1) {
            // The speaker icon appears only for a ducking event that is already running
            // (actionstatus 1). Every branch sets the visibility because a recycled holder keeps
            // whatever the previous item set.
            holder.ibSpeaker.setVisibility(View.VISIBLE);
            holder.ibSpeaker.setImageResource(R.drawable.vol_n);
        } else if (HDAAnnounceDTO.EVENT_TYPE_END_ALL_DUCKING == eventInfo.body.eventtype) {
            // GONE removes the icon's space on the end-all row, while INVISIBLE below hides the
            // icon but keeps its space.
            holder.ibSpeaker.setVisibility(View.GONE);
        } else {
            holder.ibSpeaker.setVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Saved before the ViewHolder is built, because its constructor and setItemData both read
        // parent.
        this.parent = parent;
        mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hda_announce_list_item, parent, false);
        return new ViewHolder(mainView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry is skipped, so the recycled holder keeps showing its previous content.
        HDAAnnounceDTO announceDTO = announceList.get(position);
        if (announceDTO != null) {
            setItemData(holder, announceDTO);
        }
    }

    @Override
    public int getItemCount() {
        if (announceList != null)
            return announceList.size();

        return 0;
    }
}
