/*
 * newInstance puts the category, its position and the M3U flag into fields, and onCreateView
 * builds a channel list that is refilled after every edit of the search box. search chooses the
 * source from the position: a saved group's stored channel names, or the category's live channels
 * in the saved live order. A click on a result closes the dialog and then hands the channel to the
 * listener, which must be set before the user can click.
 */
package com.fenvozo.livestore.dlgfragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.R;
import com.fenvozo.livestore.adapter.RecyclerLiveChannelAdapter;
import com.fenvozo.livestore.helper.PreferenceHelper;
import com.fenvozo.livestore.helper.RealmController;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the channels of one category by name and hands the picked channel back. Positions 5
 * and on, up to the group count, are the user's groups.
 */
public class LiveSearchDlgFragment extends DialogFragment {
    private CategoryModel categoryModel;
    private int categoryPos;
    private boolean isM3u;
    private SelectCurrentChannelListener listener;
    private RecyclerLiveChannelAdapter adapter;

    public interface SelectCurrentChannelListener {
        void onSelectCurrentChannel(EPGChannel epgChannel);
    }

    public static LiveSearchDlgFragment newInstance(Context context, CategoryModel categoryModel, int categoryPos, boolean isM3u) {
        LiveSearchDlgFragment fragment = new LiveSearchDlgFragment();
        fragment.categoryModel = categoryModel;
        fragment.categoryPos = categoryPos;
        fragment.isM3u = isM3u;
        return fragment;
    }

    public void setSelectCurrentChannelListener(SelectCurrentChannelListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_live_search, container, false);
        RecyclerView recycler = view.findViewById(R.id.recycler_search);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Passing -1 highlights no row. Focus and long click also reach this callback, but only a
        // click, where selected is true, acts.
        adapter = new RecyclerLiveChannelAdapter(getContext(), new ArrayList<>(), -1, (channel, position, selected, longClicked) -> {
            if (selected) {
                // dismiss runs before the listener, so the listener sees the dialog already
                // closing.
                dismiss();
                listener.onSelectCurrentChannel(channel);
            }
            // The Kotlin Unit return is met from Java by returning null.
            return null;
        });
        recycler.setAdapter(adapter);
        EditText et_search = view.findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Searches again on every change, including deletions down to an empty box.
                search(editable.toString());
            }
        });
        return view;
    }

    private void search(String text) {
        List<EPGChannel> channels = new ArrayList<>();
        // Empty text skips both queries and shows an empty list.
        if (!text.isEmpty()) {
            PreferenceHelper preferenceHelper = new PreferenceHelper(requireContext());
            List<String> groups = preferenceHelper.getSharedPreferenceMyGroupCategory();
            // With three saved groups, positions 5 to 7 read groups.get(0) to groups.get(2), and
            // position 8 falls back to the category query. Positions 0 to 4 always use the
            // category query.
            if (categoryPos > 4 && categoryPos < 5 + groups.size()) {
                channels = RealmController.with().getEpgChannelsByNameArray(
                        preferenceHelper.getSharedPreferenceMyGroupChannels(groups.get(categoryPos - 5)), text);
            } else {
                channels = RealmController.with().getLiveChannelsByCategory(categoryModel, text, isM3u,
                        preferenceHelper.getSharedPreferenceLiveOrder());
            }
        }
        // Replaces all results and leaves no row highlighted.
        adapter.updateData(channels, -1);
    }
}
