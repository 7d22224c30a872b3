/*
 * Binds each CatchUpEpg to a single TextView row. The row reads the start time in the device's
 * clock pattern, then two spaces, then the base64-decoded title. The whole list is replaced
 * through setEpgList.
 */
package com.fenvozo.livestore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.R;
import com.fenvozo.livestore.apps.LTVApp;
import com.fenvozo.livestore.helper.GetSharedInfo;
import com.fenvozo.livestore.models.CatchUpEpg;
import com.fenvozo.livestore.utils.Utils;

import java.util.Date;
import java.util.List;

// The programmes of the focused channel: start time and title.
public class EpgRecyclerAdapter extends RecyclerView.Adapter<EpgRecyclerAdapter.EpgViewHolder> {
    /**
     * Used only to inflate rows and to read the clock pattern.
     */
    private final Context context;
    private List<CatchUpEpg> epgList;

    public EpgRecyclerAdapter(Context context, List<CatchUpEpg> epgList) {
        this.context = context;
        this.epgList = epgList;
    }

    /**
     * Keeps the caller's list reference and redraws every row, because rows are not matched one by
     * one.
     */
    public void setEpgList(List<CatchUpEpg> epgList) {
        this.epgList = epgList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EpgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of item_epg must itself be a TextView, or this cast fails.
        return new EpgViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.item_epg, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EpgViewHolder holder, int position) {
        CatchUpEpg epg = epgList.get(position);
        // The start is parsed as local date and time text, and LTVApp.SERVER_OFFSET milliseconds
        // are added before formatting. For example, an offset of 3600000 turns 20:00 into 21:00,
        // shown as 21:00 or 09:00 PM depending on the device setting.
        Date start = Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", epg.getStart());
        String time = Utils.getDateFromMillisecond(GetSharedInfo.getCurrentTimeFormat(context), start.getTime() + LTVApp.SERVER_OFFSET);
        holder.txt_epg.setText(time + "  " + Utils.decode64String(epg.getTitle()));
    }

    @Override
    public int getItemCount() {
        return epgList.size();
    }

    static class EpgViewHolder extends RecyclerView.ViewHolder {
        final TextView txt_epg;

        EpgViewHolder(TextView itemView) {
            super(itemView);
            txt_epg = itemView;
        }
    }
}
