/*
 * Binds EPGChannel rows and routes focus, click and long click to one four-argument callback,
 * which the caller tells apart by the two booleans. The list and the selected index change only
 * through updateData or setSelectedPosition, and each of these redraws every row. A selected value
 * of -1 marks no row, which is how the search dialog uses it.
 */
package com.fenvozo.livestore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.R;
import com.fenvozo.livestore.models.EPGChannel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/**
 * Live channels with number, name, favourite and lock marks; the selected row is the playing one.
 * Calls back (channel, position, selected, long clicked): focus (false, false), click (true,
 * false), long click (false, true).
 */
public class RecyclerLiveChannelAdapter extends RecyclerView.Adapter<RecyclerLiveChannelAdapter.ChannelViewHolder> {
    private final Context context;
    private final Function4<EPGChannel, Integer, Boolean, Boolean, Unit> listener;
    private List<EPGChannel> epgChannels;
    /**
     * Index into epgChannels; any value outside the list, such as -1, highlights nothing.
     */
    private int selected;

    public RecyclerLiveChannelAdapter(Context context, List<EPGChannel> epgChannels, int selected,
                                      Function4<EPGChannel, Integer, Boolean, Boolean, Unit> listener) {
        this.context = context;
        this.epgChannels = epgChannels;
        this.selected = selected;
        this.listener = listener;
    }

    /**
     * Takes the caller's list reference as it is. The list and the index must match, because
     * selected is read as a position in this list.
     */
    public void updateData(List<EPGChannel> epgChannels, int selected) {
        this.epgChannels = epgChannels;
        this.selected = selected;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        EPGChannel channel = epgChannels.get(position);
        holder.txt_num.setText(channel.getNum());
        holder.txt_name.setText(channel.getName());
        holder.txt_name.setSelected(position == selected);
        // GONE takes a mark out of the layout rather than leaving an empty gap.
        holder.image_fav.setVisibility(channel.is_favorite() ? View.VISIBLE : View.GONE);
        holder.image_lock.setVisibility(channel.is_locked() ? View.VISIBLE : View.GONE);
        // Unlike the category adapter, every focus gain calls back, even when the same row takes
        // focus again.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                listener.invoke(channel, position, false, false);
            }
        });
        holder.itemView.setOnClickListener(view -> listener.invoke(channel, position, true, false));
        // Returning true consumes the long press, so the click listener does not also fire for it.
        holder.itemView.setOnLongClickListener(view -> {
            listener.invoke(channel, position, false, true);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return epgChannels.size();
    }

    static class ChannelViewHolder extends RecyclerView.ViewHolder {
        final TextView txt_num;
        final TextView txt_name;
        final ImageView image_fav;
        final ImageView image_lock;

        ChannelViewHolder(View itemView) {
            super(itemView);
            txt_num = itemView.findViewById(R.id.txt_num);
            txt_name = itemView.findViewById(R.id.txt_name);
            image_fav = itemView.findViewById(R.id.image_fav);
            image_lock = itemView.findViewById(R.id.image_lock);
        }
    }
}
