/*
 * Shows category rows with a name and a count. Row 0 shows "+". Rows for saved groups count the
 * channel names stored for that group, and every other row counts the category's live channels,
 * both through RealmController. The selected index styles one row's name, and focused remembers
 * the last row that reported focus. The callback gets the model, its position and a flag for a
 * click.
 */
package com.fenvozo.livestore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.R;
import com.fenvozo.livestore.helper.PreferenceHelper;
import com.fenvozo.livestore.helper.RealmController;
import com.fenvozo.livestore.models.CategoryModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Live categories with their channel counts. Focus on a row calls back with false, a click with
 * true. The user's groups follow the five special rows.
 */
public class RecyclerLiveCategoryAdapter extends RecyclerView.Adapter<RecyclerLiveCategoryAdapter.CategoryViewHolder> {
    private final Context context;
    private final PreferenceHelper preferenceHelper;
    private final boolean isM3u;
    private final Function3<CategoryModel, Integer, Boolean, Unit> listener;
    private List<CategoryModel> categoryModels;
    /**
     * Index of the row drawn as selected; set by the constructor and by setCategoryPosition.
     */
    private int selected;
    /**
     * Starts at -1 so that the first focus on any row, row 0 included, calls back.
     */
    private int focused = -1;

    // The fourth argument is not used by the live screen, the one caller, which passes false.
    public RecyclerLiveCategoryAdapter(Context context, List<CategoryModel> categoryModels, boolean isM3u, boolean unused,
                                       int selected, Function3<CategoryModel, Integer, Boolean, Unit> listener) {
        this.context = context;
        this.preferenceHelper = new PreferenceHelper(context);
        this.categoryModels = categoryModels;
        this.isM3u = isM3u;
        this.selected = selected;
        this.listener = listener;
    }

    /**
     * Redraws all rows, since both the old and the new selected row change look.
     */
    public void setCategoryPosition(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public void setCategoryModels(List<CategoryModel> categoryModels) {
        this.categoryModels = categoryModels;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        CategoryModel model = categoryModels.get(position);
        holder.txt_name.setText(model.getName());
        holder.txt_name.setSelected(position == selected);
        // The count is queried again on every bind, so it follows changes to groups and channels
        // as rows scroll back in.
        holder.txt_count.setText(position == 0 ? "+" : String.valueOf(countChannels(model, position)));
        // A row calls back when focus comes to it from another row. The call is posted: focus can
        // land here while the channel list, which the callback reloads, is in layout.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            // For example, moving focus from row 3 to row 4 calls back for 4. If focus then leaves
            // the list and returns to row 4, nothing is called until another row has taken focus.
            if (hasFocus && position != focused) {
                focused = position;
                view.post(() -> listener.invoke(model, position, false));
            }
        });
        holder.itemView.setOnClickListener(view -> listener.invoke(model, position, true));
    }

    /**
     * With two saved groups, positions 5 and 6 read groups.get(0) and groups.get(1), and position
     * 7 falls through to the category query with an empty search text and order 0.
     */
    private int countChannels(CategoryModel model, int position) {
        List<String> groups = preferenceHelper.getSharedPreferenceMyGroupCategory();
        if (position >= 5 && position < 5 + groups.size()) {
            return RealmController.with().getEpgChannelsByNameArray(
                    preferenceHelper.getSharedPreferenceMyGroupChannels(groups.get(position - 5)), "").size();
        }
        return RealmController.with().getLiveChannelsByCategory(model, "", isM3u, 0).size();
    }

    @Override
    public int getItemCount() {
        return categoryModels.size();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final TextView txt_name;
        final TextView txt_count;

        CategoryViewHolder(View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_count = itemView.findViewById(R.id.txt_count);
        }
    }
}
