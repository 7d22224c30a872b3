/*
 * Runs the live TV screen: it lists channel categories and channels from the Realm store, plays
 * the chosen stream in an ExoPlayer, and overlays an info bar with EPG, resolution and playback
 * statistics. onCreate restores the saved category and channel positions, fills the two leanback
 * grids through their adapters and plays a channel. After that, adapter callbacks, remote-control
 * keys in dispatchKeyEvent and click handlers all lead to playSelectedChannel, which saves the
 * positions and calls playVideo. The fields category_pos, channel_pos, pre_channel_pos,
 * epgChannels and selectedChannel are shared by these paths, so any code that reloads epgChannels
 * must also reset the positions that index it. Three Handler tickers drive delayed work: the
 * number-key jump, the info-bar hide and the EPG fetch.
 */
package com.fenvozo.livestore.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenvozo.livestore.R;
import com.fenvozo.livestore.adapter.CategoryBatchHelper;
import com.fenvozo.livestore.adapter.EpgRecyclerAdapter;
import com.fenvozo.livestore.adapter.RecyclerLiveCategoryAdapter;
import com.fenvozo.livestore.adapter.RecyclerLiveChannelAdapter;
import com.fenvozo.livestore.apps.Constants;
import com.fenvozo.livestore.apps.FocusStatus;
import com.fenvozo.livestore.apps.LTVApp;
import com.fenvozo.livestore.dlgfragment.LiveSearchDlgFragment;
import com.fenvozo.livestore.dlgfragment.LockDlgFragment;
import com.fenvozo.livestore.helper.GetSharedInfo;
import com.fenvozo.livestore.helper.LiveChannelEditSync;
import com.fenvozo.livestore.helper.LiveResolutionLabelHelper;
import com.fenvozo.livestore.helper.PreferenceHelper;
import com.fenvozo.livestore.helper.RealmController;
import com.fenvozo.livestore.models.CatchUpEpg;
import com.fenvozo.livestore.models.CatchUpEpgResponse;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.fenvozo.livestore.models.WordModels;
import com.fenvozo.livestore.remote.RetroClass;
import com.fenvozo.livestore.utils.DemoUtil;
import com.fenvozo.livestore.utils.Utils;
import com.fenvozo.livestore.view.LiveVerticalGridView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is the focus and click listener for the action icons, top-bar texts and buttons, so
 * onFocusChange and onClick below receive events from all of them and switch on the view ID.
 */
public class LiveActivity extends AppCompatActivity implements View.OnFocusChangeListener, View.OnClickListener {
    /**
     * Main-thread handler shared by the three tickers (moveTicker, hideInfoTicker, epgTicker).
     * Callers remove the current runnable before starting a new chain, so an older countdown stops
     * before its field is replaced.
     */
    public Handler handler = new Handler();
    public ConstraintLayout main_lay, ly_control, ly_buttons, ly_actions, ly_surface;
    public StyledPlayerView playerView;
    public TextView txt_num, txt_home, txt_live, txt_movie, txt_series, txt_group, txt_channel_name;
    public TextView txt_name, txt_left, txt_right, txt_audio, txt_epg, txt_vod, txt_search, txt_bottom_series, txt_fav, txt_subtitle, txt_lock, txt_quality_badge;
    public Button btn_catch_up, btn_fav, btn_search;
    public ImageButton image_epg, image_lock, image_vod, image_series, image_subtitle, image_audio, image_fav, image_search;
    public EditText et_search;
    public LiveVerticalGridView recycler_category, recycler_channel;
    public RealmResults<EPGChannel> epgChannels;
    public List<CategoryModel> categoryModels;
    public RecyclerView recycler_epg;
    public ImageView image_def, channel_image;
    public TextView txt_resolution;
    public SeekBar seekBar;
    public TextView txt_current_time, txt_current_program, txt_next_time, txt_next_program;

    public ExoPlayer player;
    public DefaultTrackSelector trackSelector;
    public TrackSelectionParameters trackSelectionParameters;
    public DataSource.Factory dataSourceFactory;

    /**
     * category_pos and channel_pos point at the playing category and channel, while
     * pre_category_pos and pre_channel_pos track the highlighted rows, which can differ while
     * browsing. epgTime, hide_time and move_time are tick countdowns for the three tickers, and
     * move_pos holds the number typed on the remote.
     */
    public int category_pos = 0, channel_pos = 0, pre_category_pos = 0, pre_channel_pos = 0, epgTime, hide_time, move_pos = 0, move_time;
    /**
     * stream_id and content_url belong to the playing channel. key is the digit string typed so
     * far and is empty when no number entry is open.
     */
    public String stream_id = "", key = "", content_url, channel_name;
    /**
     * True while the video fills the screen and the grids are hidden. setFull reads it to pick the
     * layout, and dispatchKeyEvent reads it to choose between list navigation and zapping.
     */
    public boolean is_full = false;
    public Runnable epgTicker;
    public Runnable hideInfoTicker;
    public Runnable moveTicker;
    public WordModels wordModels;

    public PreferenceHelper preferenceHelper;
    public List<CatchUpEpg> epgEventList;
    public EPGChannel selectedChannel, keySelChannel;

    public RecyclerLiveCategoryAdapter categoryAdapter;
    public EpgRecyclerAdapter epgAdapter;
    public RecyclerLiveChannelAdapter channelAdapter;
    public String categoryName = "";
    /**
     * Counts consecutive playback failures for the current URL. PlayerEventListener retries until
     * the count exceeds 3; playSelectedChannel and the READY state set it back to 0.
     */
    public int error_count = 0;
    public LockDlgFragment lockDlgFragment;
    public LiveSearchDlgFragment searchDlgFragment;
    /**
     * Records which row of the fullscreen info bar has focus. It is reset to second whenever the
     * bar is hidden.
     */
    public FocusStatus focusStatus = FocusStatus.second;
    /**
     * Playback statistics for the info bar. playVideo zeroes them, the analytics listener updates
     * them, and refreshLiveInfoDetails passes them to LiveResolutionLabelHelper. Bandwidth is in
     * bits per second and times are elapsedRealtime milliseconds.
     */
    public long livePlaybackStartedAtMs;
    public long liveBandwidthEstimate;
    public long liveBandwidthLastBytes;
    public long liveBandwidthLastTimeMs;
    public float liveFpsEstimate;
    public long liveFpsSampleTimeMs;
    public Format liveVideoFormat;
    private boolean liveInfoDetailsVisible;

    /**
     * Looks up every view, applies the saved subtitle style, sets the localized labels, installs
     * the highlight listeners on both grids and wires the focus and click listeners. It must run
     * after preferenceHelper and wordModels are set, as onCreate does, because both are read here.
     */
    private void initView() {
        main_lay = findViewById(R.id.fullContainer);
        playerView = findViewById(R.id.player_view);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        // Embedded subtitle styling is turned off so the colours and size saved in preferences
        // take effect. The text size is given in points (COMPLEX_UNIT_PT).
        SubtitleView subtitleView = playerView.getSubtitleView();
        subtitleView.setApplyEmbeddedStyles(false);
        CaptionStyleCompat style = new CaptionStyleCompat(Color.parseColor(preferenceHelper.getSharedPreferenceSubtitleColor()),
                Color.parseColor(preferenceHelper.getSharedPreferenceSubtitleBgColor()),
                Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.TRANSPARENT, null);
        subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_PT, preferenceHelper.getSharedPreferenceSubtitleSize());
        subtitleView.setStyle(style);

        txt_num = findViewById(R.id.txt_num);
        txt_home = findViewById(R.id.txt_home);
        txt_live = findViewById(R.id.txt_live);
        txt_movie = findViewById(R.id.txt_movie);
        txt_series = findViewById(R.id.txt_series);
        txt_name = findViewById(R.id.txt_name);
        et_search = findViewById(R.id.et_search);
        recycler_category = findViewById(R.id.recycler_category);
        recycler_channel = findViewById(R.id.recycler_channel);
        ly_surface = findViewById(R.id.ly_surface);
        recycler_epg = findViewById(R.id.recycler_epg);
        btn_fav = findViewById(R.id.btn_fav);
        btn_catch_up = findViewById(R.id.btn_catch_up);
        btn_search = findViewById(R.id.btn_search);
        txt_left = findViewById(R.id.txt_left);
        txt_right = findViewById(R.id.txt_right);
        txt_audio = findViewById(R.id.txt_audio);
        txt_epg = findViewById(R.id.txt_epg);
        txt_vod = findViewById(R.id.txt_vod);
        txt_search = findViewById(R.id.txt_search);
        txt_bottom_series = findViewById(R.id.txt_bottom_series);
        txt_fav = findViewById(R.id.txt_fav);
        txt_subtitle = findViewById(R.id.txt_subtitle);
        txt_lock = findViewById(R.id.txt_lock);

        txt_left.setText(wordModels.getPrevious_channel());
        txt_right.setText(wordModels.getNext_channel());
        txt_home.setText(wordModels.getHome());
        txt_live.setText(wordModels.getLive_tv());
        txt_movie.setText(wordModels.getMovies());
        txt_series.setText(wordModels.getSeries());
        txt_audio.setText(wordModels.getAudio_track());
        btn_catch_up.setText(wordModels.getCatch_up());
        btn_search.setText(wordModels.getSearch());
        btn_fav.setText(wordModels.getAdd_to_favorite());
        txt_epg.setText(wordModels.getEpg());
        txt_vod.setText(wordModels.getMovies());
        txt_search.setText(wordModels.getSearch());
        txt_bottom_series.setText(wordModels.getSeries());
        txt_fav.setText(wordModels.getFavorite());
        txt_subtitle.setText(wordModels.getSubtitle());
        txt_lock.setText(wordModels.getLock());

        recycler_category.setNumColumns(1);
        recycler_category.setLoop(false);
        recycler_category.setPreserveFocusAfterLayout(true);
        // A one-element array lets the anonymous listener replace the remembered view. The
        // previous row loses its highlight before the new row gets it, so one category row stays
        // highlighted at a time.
        final View[] last_category_select_view = {null};
        recycler_category.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                if (child != null && child.itemView != null) {
                    if (last_category_select_view[0] != null) {
                        last_category_select_view[0].setSelected(false);
                        last_category_select_view[0].setBackgroundColor(Color.TRANSPARENT);
                    }
                    last_category_select_view[0] = child.itemView;
                    child.itemView.setSelected(true);
                    // The highlight is an ARGB literal, and the channel grid below uses the same
                    // value, so change both together.
                    child.itemView.setBackgroundColor(0xFF7A1735);
                }
            }
        });

        // Same single-column, non-looping setup as the category grid, with its own remembered row
        // view.
        recycler_channel.setNumColumns(1);
        recycler_channel.setLoop(false);
        recycler_channel.setPreserveFocusAfterLayout(true);
        final View[] last_channel_select_view = {null};
        recycler_channel.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                if (child != null && child.itemView != null) {
                    if (last_channel_select_view[0] != null) {
                        last_channel_select_view[0].setSelected(false);
                        last_channel_select_view[0].setBackgroundColor(Color.TRANSPARENT);
                    }
                    last_channel_select_view[0] = child.itemView;
                    child.itemView.setSelected(true);
                    child.itemView.setBackgroundColor(0xFF7A1735);
                }
            }
        });

        ly_control = findViewById(R.id.ly_control);
        ly_buttons = findViewById(R.id.ly_buttons);
        ly_actions = findViewById(R.id.ly_actions);
        LinearLayout ly_epg = findViewById(R.id.ly_epg);
        LinearLayout ly_lock = findViewById(R.id.ly_lock);
        LinearLayout ly_vod = findViewById(R.id.ly_vod);
        LinearLayout ly_series = findViewById(R.id.ly_series);
        LinearLayout ly_fav = findViewById(R.id.ly_fav);
        LinearLayout ly_search = findViewById(R.id.ly_search);
        LinearLayout ly_subtitle = findViewById(R.id.ly_subtitle);
        LinearLayout ly_audio = findViewById(R.id.ly_audio);

        image_epg = findViewById(R.id.image_epg);
        image_lock = findViewById(R.id.image_lock);
        image_vod = findViewById(R.id.image_vod);
        image_series = findViewById(R.id.image_series);
        image_subtitle = findViewById(R.id.image_subtitle);
        image_audio = findViewById(R.id.image_audio);
        image_fav = findViewById(R.id.image_fav);
        image_search = findViewById(R.id.image_search);

        seekBar = findViewById(R.id.seekBar);
        txt_current_time = findViewById(R.id.txt_current_time);
        txt_current_program = findViewById(R.id.txt_current_program);
        txt_next_time = findViewById(R.id.txt_next_time);
        txt_next_program = findViewById(R.id.txt_next_program);
        txt_quality_badge = findViewById(R.id.txt_quality_badge);
        txt_group = findViewById(R.id.txt_group);
        txt_channel_name = findViewById(R.id.txt_channel_name);
        txt_resolution = findViewById(R.id.txt_resolution);
        channel_image = findViewById(R.id.channel_image);
        image_def=findViewById(R.id.image_def);

        image_epg.setOnFocusChangeListener(this);
        image_vod.setOnFocusChangeListener(this);
        image_series.setOnFocusChangeListener(this);
        image_fav.setOnFocusChangeListener(this);
        image_search.setOnFocusChangeListener(this);
        image_subtitle.setOnFocusChangeListener(this);
        image_audio.setOnFocusChangeListener(this);
        image_lock.setOnFocusChangeListener(this);

        image_epg.setOnClickListener(this);
        image_vod.setOnClickListener(this);
        image_series.setOnClickListener(this);
        image_fav.setOnClickListener(this);
        image_search.setOnClickListener(this);
        image_subtitle.setOnClickListener(this);
        image_audio.setOnClickListener(this);
        image_lock.setOnClickListener(this);
        txt_live.setOnClickListener(this);
        txt_home.setOnClickListener(this);
        txt_series.setOnClickListener(this);
        txt_movie.setOnClickListener(this);
        btn_fav.setOnClickListener(this);
        btn_catch_up.setOnClickListener(this);
        btn_search.setOnClickListener(this);

        // Each edit re-filters the current category at once, with no delay. Code that clears the
        // text, such as onSearchChannelSelected and onCategoryClicked, therefore triggers a reload
        // with an empty filter.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String search = editable.toString();
                searchChannelsInCategory(search);
            }
        });
    }

    /**
     * Reloads epgChannels for the current category filtered by search, then resets the grid to the
     * top. Positions 0 to 4 of the category list are fixed entries, and positions 5 up to 5 +
     * group count - 1 are the user's own groups, whose channel names come from preferences.
     * Example: with 2 groups, category_pos 6 reads group index 1.
     */
    private void searchChannelsInCategory(String search) {
        if (category_pos > 4 && category_pos < (5 + preferenceHelper.getSharedPreferenceMyGroupCategory().size())) {
            if (preferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0) {
                // group category
                int pos = category_pos - 5;
                String category_name = preferenceHelper.getSharedPreferenceMyGroupCategory().get(pos);
                List<String> lstChannels = preferenceHelper.getSharedPreferenceMyGroupChannels(category_name);
                epgChannels = RealmController.with().getEpgChannelsByNameArray(lstChannels, search);
            }
        } else {
            epgChannels = RealmController.with().getLiveChannelsByCategory(categoryModels.get(category_pos), search, preferenceHelper.getSharedPreferenceISM3U(), preferenceHelper.getSharedPreferenceLiveOrder());
        }

        channelAdapter.updateData(epgChannels, -1);
        recycler_channel.setSelectedPosition(0);
        recycler_channel.scrollToPosition(0);
    }

    /**
     * Empties only the details line. refreshLiveInfoDetails fills it again on the next visible
     * info-bar tick.
     */
    private void clearLiveInfoDetails() {
        if (txt_next_time != null) {
            txt_next_time.setText("");
        }
    }

    /**
     * Fills the info bar for the channel at position in epgChannels: group label, number plus
     * name, and logo. position must be a valid index into the current list. Glide falls back to
     * the app logo when the icon URL is null, empty or fails to load.
     */
    private void changeChannelInfo(int position) {
        txt_group.setText(categoryName);
        txt_channel_name.setText(epgChannels.get(position).getNum() + " " + epgChannels.get(position).getName());

        String url = epgChannels.get(position).getStream_icon();
        if (url == null || url.isEmpty()) {
            Glide.with(this).load(R.drawable.home_logo)
                    .error(R.drawable.home_logo)
                    .into(channel_image);
        } else {
            Glide.with(this).load(url)
                    .error(R.drawable.home_logo)
                    .into(channel_image);
        }
        refreshLiveInfoDetails();
    }

    /**
     * DRM licence requests use the HTTP data source factory from DemoUtil, while media loads use
     * the dataSourceFactory built in onCreate. A new factory is created for each player.
     */
    private MediaSource.Factory createMediaSourceFactory() {
        DefaultDrmSessionManagerProvider drmSessionManagerProvider = new DefaultDrmSessionManagerProvider();
        drmSessionManagerProvider.setDrmHttpDataSourceFactory(DemoUtil.getHttpDataSourceFactory(this));
        return new DefaultMediaSourceFactory(this)
                .setDataSourceFactory(dataSourceFactory)
                .setDrmSessionManagerProvider(drmSessionManagerProvider);
    }

    /**
     * Builds a fresh ExoPlayer for url and starts it. The counters are zeroed first so statistics
     * from the previous stream do not appear under the new one. Any existing player is released,
     * and a new DefaultTrackSelector is created from the stored trackSelectionParameters each
     * time. The player is attached to playerView before setMediaItem, prepare and play.
     */
    private void playVideo(String url) {
        livePlaybackStartedAtMs = SystemClock.elapsedRealtime();
        liveBandwidthEstimate = 0L;
        liveBandwidthLastBytes = 0L;
        liveBandwidthLastTimeMs = 0L;
        liveFpsSampleTimeMs = 0L;
        liveFpsEstimate = 0f;
        liveVideoFormat = null;
        refreshLiveInfoDetails();
        if (player != null) {
            player.release();
        }
        // Hides the placeholder image that onPlayerError shows after too many failed retries.
        if (image_def.getVisibility() == View.VISIBLE) {
            image_def.setVisibility(View.GONE);
        }
        // The content type is inferred from the URL alone, with no extension override. For HLS,
        // DASH or SmoothStreaming the matching adaptive MIME type is set on the item; for other
        // types no MIME type results.
        int type = Util.inferContentType(Uri.parse(url), "");
        String mimeType = Util.getAdaptiveMimeTypeForContentType(type);
        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(Uri.parse(url))
                .setMediaMetadata(new MediaMetadata.Builder().setTitle("title").build())
                .setMimeType(mimeType);
        MediaItem mediaItem = builder.build();
        trackSelector = new DefaultTrackSelector(this);
        trackSelector.setParameters(trackSelectionParameters);
        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(createMediaSourceFactory())
                .setTrackSelector(trackSelector);
        // true asks DemoUtil for a renderers factory that prefers extension renderers.
        setRenderersFactory(
                playerBuilder,
                true);

        player = playerBuilder.build();

        player.setTrackSelectionParameters(trackSelectionParameters);
        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onBandwidthEstimate(
                    @NonNull EventTime eventTime,
                    int totalLoadTimeMs,
                    long totalBytesLoaded,
                    long bitrateEstimate) {
                // The estimate comes from the cumulative bytes and time: bytes times 8000 divided
                // by milliseconds gives bits per second. Example: 2,000,000 bytes in 1,000 ms
                // gives 16,000,000. Samples of 500 ms or less are not measured and results above
                // 80,000,000 are dropped. In those cases the player's own bitrateEstimate is used
                // only when no estimate exists yet.
                long now = SystemClock.elapsedRealtime();
                long measured = 0L;
                if (totalLoadTimeMs > 500L) {
                    measured = (totalBytesLoaded * 8000L) / totalLoadTimeMs;
                }
                if (totalLoadTimeMs > 500L && measured <= 80_000_000L) {
                    liveBandwidthEstimate = measured;
                } else if (liveBandwidthEstimate <= 0L && bitrateEstimate <= 80_000_000L) {
                    liveBandwidthEstimate = bitrateEstimate;
                }
                liveBandwidthLastBytes = totalBytesLoaded;
                liveBandwidthLastTimeMs = now;
                updateLivePlaybackCounters();
                AnalyticsListener.super.onBandwidthEstimate(
                        eventTime,
                        totalLoadTimeMs,
                        totalBytesLoaded,
                        bitrateEstimate);
            }

            @Override
            public void onVideoSizeChanged(@NonNull EventTime eventTime, @NonNull VideoSize videoSize) {
                // The label also uses the last input format seen, which is null until a format
                // arrives.
                txt_resolution.setText(LiveResolutionLabelHelper.format(videoSize.width, videoSize.height,
                        liveVideoFormat));
                updateLivePlaybackCounters();
                AnalyticsListener.super.onVideoSizeChanged(eventTime, videoSize);
            }

            @Override
            public void onVideoInputFormatChanged(
                    @NonNull EventTime eventTime,
                    @NonNull Format format,
                    @Nullable DecoderReuseEvaluation decoderReuseEvaluation) {
                // The listener interface has two overloads of this callback. Both are handled the
                // same way, so the format is captured whichever one the player calls.
                liveVideoFormat = format;
                updateLivePlaybackCounters();
                if (format != null) {
                    txt_resolution.setText(LiveResolutionLabelHelper.format(format.width, format.height,
                            format));
                }
                AnalyticsListener.super.onVideoInputFormatChanged(eventTime, format, decoderReuseEvaluation);
            }

            @Override
            public void onVideoInputFormatChanged(@NonNull EventTime eventTime, @NonNull Format format) {
                liveVideoFormat = format;
                updateLivePlaybackCounters();
                if (format != null) {
                    txt_resolution.setText(LiveResolutionLabelHelper.format(format.width, format.height,
                            format));
                }
                AnalyticsListener.super.onVideoInputFormatChanged(eventTime, format);
            }

            @Override
            public void onVideoFrameProcessingOffset(
                    @NonNull EventTime eventTime,
                    long totalProcessingOffsetUs,
                    int frameCount) {
                // Frame rate is frameCount divided by the time since the previous report. Example:
                // 50 frames reported 2,000 ms after the last callback gives 25 fps. The first
                // report only records the time, because there is no earlier sample to measure
                // from.
                long now = SystemClock.elapsedRealtime();
                if (liveFpsSampleTimeMs > 0L && now > liveFpsSampleTimeMs && frameCount > 0) {
                    long elapsedMs = now - liveFpsSampleTimeMs;
                    liveFpsEstimate = (frameCount * 1000f) / elapsedMs;
                    updateLivePlaybackCounters();
                }
                liveFpsSampleTimeMs = now;
                AnalyticsListener.super.onVideoFrameProcessingOffset(
                        eventTime,
                        totalProcessingOffsetUs,
                        frameCount);
            }

            @Override
            public void onDownstreamFormatChanged(
                    @NonNull EventTime eventTime,
                    @Nullable MediaLoadData mediaLoadData) {
                // Only video track formats update liveVideoFormat; format changes on audio and
                // text tracks are ignored.
                if (mediaLoadData != null
                        && mediaLoadData.trackType == C.TRACK_TYPE_VIDEO
                        && mediaLoadData.trackFormat != null) {
                    liveVideoFormat = mediaLoadData.trackFormat;
                    updateLivePlaybackCounters();
                }
                AnalyticsListener.super.onDownstreamFormatChanged(eventTime, mediaLoadData);
            }
        });

        // PlayerEventListener restarts playback after the stream ends or fails, and EventLogger
        // only logs. The true flag on setAudioAttributes lets the player manage audio focus.
        player.addListener(new PlayerEventListener());
        player.addAnalyticsListener(new EventLogger());
        player.setAudioAttributes(AudioAttributes.DEFAULT, true);
        player.setPlayWhenReady(true);
        playerView.setPlayer(player);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
    }

    /**
     * Single entry point that the analytics callbacks use to redraw statistics. It redraws the
     * resolution, the badges and the details line together.
     */
    public void updateLivePlaybackCounters() {
        refreshLiveInfoDetails();
    }

    /**
     * Stops any running animation on the view, then, only when urgent is true, starts an endless
     * fade between full and 60% opacity, 650 ms each way. Passing false is how callers stop a
     * pulse.
     */
    private void pulseBadge(TextView textView, boolean urgent) {
        if (textView == null) {
            return;
        }
        textView.clearAnimation();
        if (!urgent) {
            return;
        }
        Animation pulse = new AlphaAnimation(1.0f, 0.6f);
        pulse.setDuration(650L);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        textView.startAnimation(pulse);
    }

    /**
     * Splits one label from LiveResolutionLabelHelper across three views: txt_resolution gets the
     * bare dimensions, txt_quality_badge gets a quality tag, and txt_next_program gets an HDR
     * badge. Example: "3840x2160 4K HDR" shows "3840x2160", a pulsing "4K" badge and a pulsing HDR
     * oval.
     */
    private void updateResolutionBadges(String text) {
        if (txt_resolution != null) {
            // Strip quality tags so pixel dimensions stay clean e.g. "1920x1080"
            String stripped = "";
            if (text != null && text.length() > 0) {
                // Longer tags are removed before the shorter ones they contain. HDR goes before HD
                // so no "R" is left behind, and UHD and FHD go before HD, so "1920x1080 FHD"
                // becomes "1920x1080" rather than "1920x1080 F".
                stripped = text
                        .replace(" HDR", "").replace("HDR", "")
                        .replace(" 4K", "").replace("4K", "")
                        .replace(" UHD", "").replace("UHD", "")
                        .replace(" FHD", "").replace("FHD", "")
                        .replace(" HD", "").replace("HD", "")
                        .replace(" SD", "").replace("SD", "")
                        .trim();
            }
            // When nothing but tags remains, or the label is empty, the dimensions view is hidden.
            if (stripped.length() > 0) {
                txt_resolution.setVisibility(View.VISIBLE);
                txt_resolution.setText(stripped);
                txt_resolution.setTextColor(Color.WHITE);
                txt_resolution.setBackgroundColor(0xCC202326); // neutral dark pill
                pulseBadge(txt_resolution, false);
            } else {
                txt_resolution.setText("");
                txt_resolution.setVisibility(View.GONE);
                txt_resolution.clearAnimation();
            }
        }
        if (txt_quality_badge != null) {
            if (text == null || text.length() == 0) {
                txt_quality_badge.setText("");
                txt_quality_badge.setVisibility(View.GONE);
                txt_quality_badge.clearAnimation();
            } else {
                txt_quality_badge.setVisibility(View.VISIBLE);
                txt_quality_badge.setSingleLine(true);
                txt_quality_badge.setGravity(Gravity.CENTER);
                // The checks run from highest to lowest, so a label containing UHD gets 4K even
                // though it also contains HD. Any non-empty label without these tags falls through
                // to SD. Only the 4K badge pulses.
                if (text.contains("4K") || text.contains("UHD")) {
                    txt_quality_badge.setText("4K");
                    txt_quality_badge.setTextColor(Color.WHITE);
                    txt_quality_badge.setBackgroundColor(0xFFFF0000);
                    pulseBadge(txt_quality_badge, true);
                } else if (text.contains("FHD")) {
                    txt_quality_badge.setText("FHD");
                    txt_quality_badge.setTextColor(Color.WHITE);
                    txt_quality_badge.setBackgroundColor(0xFF303030);
                    pulseBadge(txt_quality_badge, false);
                } else if (text.contains("HD")) {
                    txt_quality_badge.setText("HD");
                    txt_quality_badge.setTextColor(Color.WHITE);
                    txt_quality_badge.setBackgroundColor(0xFF008000);
                    pulseBadge(txt_quality_badge, false);
                } else {
                    txt_quality_badge.setText("SD");
                    txt_quality_badge.setTextColor(Color.WHITE);
                    txt_quality_badge.setBackgroundColor(0xFF777777);
                    pulseBadge(txt_quality_badge, false);
                }
            }
        }
        // txt_next_program serves as the HDR badge here, while setCurrentEpgEvent writes the next
        // programme title into the same view, so whichever runs last decides what is shown.
        if (txt_next_program != null) {
            if (text != null && text.contains("HDR")) {
                txt_next_program.setVisibility(View.VISIBLE);
                txt_next_program.setText("HDR");
                txt_next_program.setTextColor(Color.WHITE);
                GradientDrawable badge = new GradientDrawable();
                badge.setShape(GradientDrawable.OVAL);
                badge.setColor(0xFFFF0000);
                txt_next_program.setBackground(badge);
                pulseBadge(txt_next_program, true);
            } else {
                txt_next_program.setText("");
                txt_next_program.setVisibility(View.GONE);
                txt_next_program.clearAnimation();
            }
        }
    }

    /**
     * Redraws the resolution, badges and details line from the current player and counters. It is
     * called on channel changes, from analytics callbacks, and once a second by the hide ticker
     * while the bar is visible. playVideo calls it before building the new player, so at that
     * point it receives the old player or null.
     */
    private void refreshLiveInfoDetails() {
        if (txt_resolution != null) {
            txt_resolution.setSingleLine(true);
            String resolutionLabel = LiveResolutionLabelHelper.formatResolutionForPlayer(player,
                    liveVideoFormat);
            txt_resolution.setText(resolutionLabel);
            updateResolutionBadges(resolutionLabel);
        }
        // txt_next_time is reused as the statistics line. setCurrentEpgEvent also writes the next
        // programme's start time into it.
        if (txt_next_time != null) {
            txt_next_time.setSingleLine(true);
            txt_next_time.setGravity(Gravity.CENTER);
            txt_next_time.setVisibility(View.VISIBLE);
            txt_next_time.setText(LiveResolutionLabelHelper.formatDetails(player, liveVideoFormat,
                    liveBandwidthEstimate, liveFpsEstimate, livePlaybackStartedAtMs));
        }
    }

    private void setRenderersFactory(ExoPlayer.Builder playerBuilder, boolean preferExtensionRenderer) {
        RenderersFactory renderersFactory = DemoUtil.buildRenderersFactory(
                /* context= */ this, preferExtensionRenderer);
        playerBuilder.setRenderersFactory(renderersFactory);
    }

    /**
     * Shows the first event as the current programme and the second as the next one. Titles pass
     * through Utils.decode64String, and the seek bar takes the first event's progress value. A
     * one-event list shows no-information for next; a null or empty list clears everything and
     * shows no-information for both.
     */
    private void setCurrentEpgEvent(List<CatchUpEpg> list) {
        if (list!=null && list.size() > 0) {
            txt_current_program.setText(Utils.decode64String(list.get(0).getTitle()));
            String formatTime = GetSharedInfo.getCurrentTimeFormat(this);
            // EPG start times are parsed as "yyyy-MM-dd HH:mm:ss". LTVApp.SERVER_OFFSET is added
            // before formatting for display.
            Date fromDate = Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", list.get(0).getStart());

            txt_current_time.setText(Utils.getDateFromMillisecond(formatTime, fromDate.getTime() + LTVApp.SERVER_OFFSET));
            seekBar.setProgress(list.get(0).getProgress());
            if (list.size() > 1) {
                txt_next_program.setText(Utils.decode64String(list.get(1).getTitle()));
                Date nextDate = Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", list.get(1).getStart());

                txt_next_time.setText(Utils.getDateFromMillisecond(formatTime, nextDate.getTime() + LTVApp.SERVER_OFFSET));
            } else {
                txt_next_time.setText("");
                txt_next_program.setText(wordModels.getNo_information());
            }
        } else {
            txt_current_time.setText(wordModels.getNo_information());
            txt_current_program.setText("");
            seekBar.setProgress(0);
            txt_next_time.setText("");
            txt_next_program.setText(wordModels.getNo_information());
        }
    }

    /**
     * Requests the short EPG for stream_id using the saved server and account. Retrofit's enqueue
     * delivers the callback on the Android main thread, so the callback can update views. A
     * failure, an empty body, an empty listing or an exception while building the call all show
     * the empty state. epgEventList keeps only the last non-empty result.
     */
    private void getShortEpg(String stream_id) {
        try {
            Call<CatchUpEpgResponse> call = RetroClass.getAPIService(preferenceHelper.getSharedPreferenceServerUrl()).get_short_epg(preferenceHelper.getSharedPreferenceUsername(), preferenceHelper.getSharedPreferencePassword(), stream_id);
            call.enqueue(new Callback<CatchUpEpgResponse>() {
                @Override
                public void onResponse(@NonNull Call<CatchUpEpgResponse> call, @NonNull Response<CatchUpEpgResponse> response) {
                    if (response.body() != null && response.body().getEpg_listings() != null && response.body().getEpg_listings().size() > 0) {
                        showEpgInfo(response.body().getEpg_listings());
                        epgEventList = response.body().getEpg_listings();
                    } else {
                        showEpgInfo(null);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CatchUpEpgResponse> call, @NonNull Throwable t) {
                    showEpgInfo(null);
                }
            });
        } catch (Exception e) {
            showEpgInfo(null);
        }
    }

    /**
     * Central play path: it records the positions in preferences, makes epgChannel the selected
     * channel, refreshes the favourite and lock icons, builds the stream URL and starts playback.
     * Null does nothing. Callers must set channel_pos first, because that is the value saved here.
     */
    private void playSelectedChannel(EPGChannel epgChannel) {
        if (epgChannel != null) {
            // save category and channel position
            preferenceHelper.setSharedPreferenceCategoryPos(category_pos);
            preferenceHelper.setSharedPreferenceChannelPos(channel_pos);


            selectedChannel = epgChannel;
            stream_id = selectedChannel.getStream_id();
            channel_name = selectedChannel.getName();

            showFavImageIcon(selectedChannel.is_favorite());
            showLockImageIcon(epgChannel.is_locked());

            // M3U playlists carry a full URL for each channel. Otherwise the URL is built from the
            // server, account, stream ID and the chosen stream format.
            if (preferenceHelper.getSharedPreferenceISM3U( )) {
                content_url = selectedChannel.getUrl();
            } else {
                content_url = GetSharedInfo.getLiveChannelUrl(preferenceHelper.getSharedPreferenceServerUrl(), preferenceHelper.getSharedPreferenceUsername(), preferenceHelper.getSharedPreferencePassword(), stream_id, preferenceHelper.getSharedPreferenceLiveStreamFormat());
            }

            // Channels in adult categories, matched by the open category's ID or by the adult
            // check, only get the locked icon and are not added to recents. Other channels are
            // recorded, and onChannelPlayed refreshes the lists when that write finishes.
            if (Constants.xxx_live_categories.contains(categoryModels.get(category_pos).getId()) || isAdultChannel(selectedChannel.getCategory_id(), selectedChannel.getCategory_name())) {
                showLockImageIcon(true);
            } else {
                RealmController.with().addToRecentChannels(selectedChannel.getName(), true, b -> onChannelPlayed());
            }

            categoryAdapter.notifyItemChanged(1);
            // The old player is stopped, released and set to null before playVideo builds the new
            // one.
            releaseMediaPlayer();
            // A new channel starts its own count of failed retries.
            error_count = 0;
            playVideo(content_url);
        }
    }

    /**
     * Completion callback after a favourite write. In the favourites category the list itself
     * changes, so it is reloaded and reset to row 0; elsewhere only the affected row is redrawn.
     * The favourite names are then copied into preferences and row 3 of the category list is
     * redrawn.
     */
    private void onFavChanged(int pos) {
        if (categoryModels.get(category_pos).getId().equalsIgnoreCase("fav_id")) {
            epgChannels = RealmController.with().getLiveChannelsByCategory(categoryModels.get(category_pos), "", preferenceHelper.getSharedPreferenceISM3U(), preferenceHelper.getSharedPreferenceLiveOrder());
            channelAdapter.updateData(epgChannels, 0);
        } else {
            channelAdapter.notifyItemChanged(pos);
        }
        preferenceHelper.setSharedPreferenceLiveFavChannels(RealmController.with().getFavChannelNames());
        categoryAdapter.notifyItemChanged(3);
    }

    /**
     * Toggles the channel's favourite flag in Realm, with onFavChanged as the completion callback.
     * It does nothing for null or while an adult category is open.
     */
    private void controlFav(EPGChannel epgChannel, int pos) {
        if (epgChannel != null) {
            if (!Constants.xxx_live_categories.contains(categoryModels.get(category_pos).getId())) {
                RealmController.with().addToFavChannels(epgChannel.getName(), !epgChannel.is_favorite(), b -> onFavChanged(pos));
            }
        }
    }

    /**
     * Stops playback and opens the search screen in live mode. Its result arrives in
     * onActivityResult through the shared launcher.
     */
    private void goToSearchActivity() {
        releaseMediaPlayer();
        Intent intent = new Intent(LiveActivity.this, SearchActivity.class);
        intent.putExtra("is_live", true);
        someActivityResultLauncher.launch(intent);
    }

    /**
     * Handles key-down events only; key-up events go straight to the default dispatch. Back closes
     * panels one step at a time. Every other key goes through the inner branch, which handles the
     * overlay menu, zapping, digits, favourites and colour keys before falling through to the
     * default dispatch. A Back press with no panel open leaves for the home screen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();

            // Back closes the channel or category panel one step at a time, then hides the info
            // bar. Only when none of these is visible does control reach the exit code below the
            // else block.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (recycler_channel.getVisibility() != View.GONE) {
                    hideTiviLiveMenuStep();
                    return true;
                }
                if (recycler_category.getVisibility() != View.GONE) {
                    hideTiviLiveMenuStep();
                    return true;
                }
                if (ly_control != null && ly_control.getVisibility() != View.GONE) {
                    toggleLiveInfoBar();
                    return true;
                }
            } else {
                // Overlay menu mode, in fullscreen with the channel panel shown: left opens or
                // focuses categories, right closes one step, and centre or enter plays the
                // highlighted channel or moves from categories to channels. Other keys go to the
                // default dispatch here, so digits and colour keys are not handled while the menu
                // is open.
                if (is_full && recycler_channel.getVisibility() != View.GONE) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        hideTiviLiveMenuStep();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        showTiviLiveMenu();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        hideTiviLiveMenuStep();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        if (recycler_channel.hasFocus()) {
                            playTiviMenuChannel();
                            return true;
                        }
                        if (recycler_category.hasFocus()) {
                            focusTiviMenuChannels();
                            return true;
                        }
                    }
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (recycler_channel.hasFocus()) {
                            playTiviMenuChannel();
                            return true;
                        }
                        if (recycler_category.hasFocus()) {
                            focusTiviMenuChannels();
                            return true;
                        }
                    }
                    return super.dispatchKeyEvent(event);
                }
                // Fullscreen with no panel open: right toggles the info bar, left opens the
                // channel panel, and up and down zap to the previous and next channel with
                // wraparound.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && is_full) {
                    toggleLiveInfoBar();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && is_full) {
                    showTiviLiveMenu();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && is_full) {
                    playPreviousChannel();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && is_full) {
                    playNextChannel();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (ly_control.getVisibility() == View.VISIBLE) {
                        ly_control.setVisibility(View.GONE);
                        showAndHideActionsButtons(false);
                        focusStatus = FocusStatus.second;
                        return true;
                    } else if (is_full) {
                        is_full = false;
                        setFull();
                        return true;
                    }
                }

                // In windowed mode, rewind and fast forward jump the highlight by 10 rows. Rewind
                // moves only when the position is above 10, so 15 goes to 5 and 10 stays. Fast
                // forward moves only when the position is below size - 11, so with 30 categories
                // 18 goes to 28 and 19 stays.
                if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                    if (!is_full) {
                        if (recycler_category.hasFocus()) {
                            if (pre_category_pos > 10) {
                                pre_category_pos = pre_category_pos - 10;
                                recycler_category.setSelectedPosition(pre_category_pos);
                            }
                        } else if (recycler_channel.hasFocus()) {
                            if (pre_channel_pos > 10) {
                                pre_channel_pos = pre_channel_pos - 10;
                                recycler_channel.setSelectedPosition(pre_channel_pos);
                            }
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                    if (!is_full) {
                        if (recycler_category.hasFocus()) {
                            // The category grid's actual selection is read first so the jump
                            // starts from the visible highlight. A value of -1, meaning no
                            // selection, keeps the stored position.
                            int selectedPosition = recycler_category.getSelectedPosition();
                            if (selectedPosition >= 0)
                                pre_category_pos = selectedPosition;
                            if (pre_category_pos < categoryModels.size() - 11) {
                                pre_category_pos = pre_category_pos + 10;
                                recycler_category.setSelectedPosition(pre_category_pos);
                            }
                        } else if (recycler_channel.hasFocus()) {
                            if (pre_channel_pos < epgChannels.size() - 11) {
                                pre_channel_pos = pre_channel_pos + 10;
                                recycler_channel.setSelectedPosition(pre_channel_pos);
                            }
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_F5 || keyCode == KeyEvent.KEYCODE_PROG_YELLOW) {
                    // The yellow key toggles a favourite: the playing channel in fullscreen,
                    // otherwise the highlighted row at pre_channel_pos. The button label and toast
                    // use is_favorite as read right after controlFav returns.
                    if (is_full) {
                        if (selectedChannel != null) {
                            controlFav(selectedChannel, channel_pos);
                            showFavImageIcon(!selectedChannel.is_favorite());
                            if (selectedChannel.is_favorite())
                                Toast.makeText(LiveActivity.this, wordModels.getChannel_removed_from_fav(), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(LiveActivity.this, wordModels.getChannel_added_to_fav(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        EPGChannel epgChannel = epgChannels.get(pre_channel_pos);
                        if (epgChannel != null) {
                            controlFav(epgChannel, pre_channel_pos);
                            showFavImageIcon(!epgChannel.is_favorite());
                            if (epgChannel.is_favorite())
                                Toast.makeText(LiveActivity.this, wordModels.getChannel_removed_from_fav(), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(LiveActivity.this, wordModels.getChannel_added_to_fav(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_F6 || keyCode == KeyEvent.KEYCODE_PROG_BLUE) {
                    // The blue key opens the in-place search dialog instead of the separate search
                    // screen.
                    showSearchDlgFragment();
                } else if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
                    if (is_full) {
                        playNextChannel();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                    if (is_full) {
                        playPreviousChannel();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_0) {
                    if (txt_num.getVisibility() == View.GONE) {
                        txt_num.setVisibility(View.VISIBLE);
                    }
                    if (!key.isEmpty()) {
                        key += "0";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_1) {
                    if (txt_num.getVisibility() == View.GONE) {
                        txt_num.setVisibility(View.VISIBLE);
                    }
                    key += "1";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                } else if (keyCode == KeyEvent.KEYCODE_2) {
                    if (txt_num.getVisibility() == View.GONE) {
                        txt_num.setVisibility(View.VISIBLE);
                    }
                    key += "2";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                } else if (keyCode == KeyEvent.KEYCODE_3) {
                    if (txt_num.getVisibility() == View.GONE) {
                        txt_num.setVisibility(View.VISIBLE);
                    }
                    key += "3";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                } else if (keyCode == KeyEvent.KEYCODE_4) {
                    if (txt_num.getVisibility() == View.GONE) {
                        txt_num.setVisibility(View.VISIBLE);
                    }
                    key += "4";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                } else if (keyCode == KeyEvent.KEYCODE_5) {
                    if (txt_num.getVisibility() == View.GONE) {
                        txt_num.setVisibility(View.VISIBLE);
                    }
                    key += "5";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                } else if (keyCode == KeyEvent.KEYCODE_6) {
                    if (txt_num.getVisibility() == View.GONE) {
                        txt_num.setVisibility(View.VISIBLE);
                    }
                    key += "6";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                } else if (keyCode == KeyEvent.KEYCODE_7) {
                    if (txt_num.getVisibility() == View.GONE) {
                        txt_num.setVisibility(View.VISIBLE);
                    }
                    key += "7";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                } else if (keyCode == KeyEvent.KEYCODE_8) {
                    if (txt_num.getVisibility() == View.GONE) {
                        txt_num.setVisibility(View.VISIBLE);
                    }
                    key += "8";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                } else if (keyCode == KeyEvent.KEYCODE_9) {
                    if (txt_num.getVisibility() == View.GONE) {
                        txt_num.setVisibility(View.VISIBLE);
                    }
                    key += "9";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (is_full) {
                        switch (focusStatus) {
                            case first:
                            case second:
                                ly_control.setVisibility(View.GONE);
                                return true;
                            case third:
                                focusStatus = FocusStatus.second;
                                showAndHideActionsButtons(false);
                                break;
                        }
                    } else {
                        if (recycler_category.hasFocus()) {
                            int selectedPosition = recycler_category.getSelectedPosition();
                            // When the grid reports no selection (-1), the stored pre_category_pos
                            // is used to decide whether the top row is highlighted.
                            if (selectedPosition >= 0) {
                                pre_category_pos = selectedPosition;
                            } else {
                                selectedPosition = pre_category_pos;
                            }

                            if (selectedPosition == 0) {
                                setFocusTopView(true);
                                txt_home.requestFocus();
                                return true;
                            }
                        }
                        // pre_channel_pos is the last row the channel adapter reported as
                        // highlighted, so 0 means the top row.
                        if (recycler_channel.hasFocus() && pre_channel_pos == 0) {
                            setFocusTopView(true);
                            txt_series.requestFocus();
                            return true;
                        }
                        if (btn_catch_up.hasFocus() || btn_fav.hasFocus() || btn_search.hasFocus()) {
                            return true;
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (is_full) {
                        if (ly_control.getVisibility() == View.GONE) {
                            ly_control.setVisibility(View.VISIBLE);
                            handler.removeCallbacks(hideInfoTicker);
                            infoHideTimer();
                        } else {
                            switch (focusStatus) {
                                case first:
                                    focusStatus = FocusStatus.second;
                                    return true;
                                case second:
                                    focusStatus = FocusStatus.third;
                                    showAndHideActionsButtons(true);
                                    return true;
                                case third:
                                    return true;
                            }
                        }
                    } else {
                        // Windowed down or left from the top bar hands focus back to a grid: home,
                        // live and movie go to categories, and series and the search field go to
                        // channels. The top bar is made unfocusable again so it cannot take focus
                        // back.
                        if (txt_home.hasFocus() || txt_live.hasFocus() || txt_movie.hasFocus()) {
                            setFocusTopView(false);
                            recycler_category.requestFocus();
                            return true;
                        } else if (txt_series.hasFocus() || et_search.hasFocus()) {
                            setFocusTopView(false);
                            recycler_channel.requestFocus();
                            return true;
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (is_full) {
                        if (focusStatus == FocusStatus.second) {
                            return true;
                        }
                        if(image_epg.hasFocus())
                        {
                            return true;
                        }
                    }
                    else
                    {
                        // Right from the catch-up button moves focus to the channel grid and makes
                        // the buttons unfocusable.
                        if(btn_catch_up.hasFocus())
                        {
                            setFocusButtons(false);
                            recycler_channel.requestFocus();
                            return true;
                        }
                    }

                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    // Centre with the info bar hidden leaves fullscreen and shows the lists again.
                    if (is_full && ly_control.getVisibility() == View.GONE) {
                        is_full = false;
                        setFull();
                        return true;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_PROG_RED) {
                    goToVodActivity();
                } else if (keyCode == KeyEvent.KEYCODE_PROG_GREEN) {
                    goToSeriesActivity();
                }
                return super.dispatchKeyEvent(event);
            }

            // Reached only for a Back press with no panel or info bar shown. It stops playback,
            // saves the position if a channel was played, and returns to the home screen, reusing
            // an existing instance through CLEAR_TOP and SINGLE_TOP.
            releaseMediaPlayer();
            if (selectedChannel != null) {
                saveCategoryAndChannelPosition();
            }
            Intent intent = new Intent(LiveActivity.this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Checks the typed number and either shows it or cancels the entry. A valid number restarts
     * the countdown, so each new digit waits the full delay again before the lookup.
     */
    private void findAndShowChannel() {
        // The typed number is compared with the total channel count, not with the current list.
        // For example, with 500 channels, typing 5, 0, 0 and then 1 gives 5001, which clears the
        // entry, while 500 stays.
        if (move_pos > RealmController.with().getAllEpgChannelSize()) {
            txt_num.setText("");
            key = "";
            move_pos = 0;
            handler.removeCallbacks(moveTicker);
        } else {
            txt_num.setText(key);
            handler.removeCallbacks(moveTicker);
            moveTimer();
        }
    }

    /**
     * Number-key channel jump. The first run happens at once, then a tick follows every second.
     * The lookup fires when move_time reaches 0, about two seconds after the last digit, and the
     * ticks stop.
     */
    private void moveTimer() {
        move_time = 2;
        moveTicker = new Runnable() {
            public void run() {
                onMoveTick();
            }
        };
        moveTicker.run();
    }

    /**
     * Each tick removes itself from the queue first, so a tick run directly never leaves a second
     * copy pending.
     */
    private void onMoveTick() {
        handler.removeCallbacks(moveTicker);
        if (move_time == 0) {
            findChannelInfo();
            return;
        }
        moveNextTicker();
    }

    /**
     * Searches the current list, not all channels, for a channel whose number equals move_pos.
     * With duplicate numbers the last match wins and its index becomes channel_pos. With no match,
     * a toast is shown and the playing channel stays. An adult match in the all-channels category
     * needs a PIN (lock dialog type 2). Any other match plays, loads the EPG at once and restarts
     * the info-bar timer.
     */
    private void findChannelInfo() {
        keySelChannel = null;
        for (int i = 0; i < epgChannels.size(); i++) {
            if (Integer.parseInt(epgChannels.get(i).getNum()) == move_pos) {
                keySelChannel = epgChannels.get(i);
                channel_pos = i;
            }
        }

        if (keySelChannel == null) {
            key = "";
            txt_num.setText("");
            txt_num.setVisibility(View.GONE);
            Toast.makeText(LiveActivity.this, wordModels.getNo_channels(), Toast.LENGTH_SHORT).show();
        } else {
            key = "";
            txt_num.setText("");
            txt_num.setVisibility(View.GONE);
            if (categoryModels.get(category_pos).getId().equalsIgnoreCase("all_id") && isAdultChannel(keySelChannel.getCategory_id(), keySelChannel.getCategory_name())) {
                showChannelLockDlgFragment(keySelChannel, channel_pos, 2);
            } else {
                playSelectedChannel(keySelChannel);

                recycler_channel.setSelectedPosition(channel_pos);
                handler.removeCallbacks(epgTicker);
                getShortEpg(stream_id);
                changeChannelInfo(channel_pos);
                if (ly_control.getVisibility() == View.GONE && is_full) {
                    ly_control.setVisibility(View.VISIBLE);
                }
                handler.removeCallbacks(hideInfoTicker);
                infoHideTimer();
            }
        }
    }

    /**
     * Counts down one step and schedules the next tick one second later on the uptime clock.
     */
    private void moveNextTicker() {
        move_time--;
        long uptimeMillis = SystemClock.uptimeMillis();
        handler.postAtTime(moveTicker, uptimeMillis + 1000);
    }

    /**
     * Advances channel_pos with wraparound, so the last entry returns to 0. A PIN is needed
     * (dialog type 1) if the channel is adult while the all-channels category is open, or if it is
     * locked outside the adult and lock categories. Otherwise the channel plays, the EPG is
     * fetched through the delayed epgTimer or cleared for M3U, and the info bar is shown for a
     * fresh hide period.
     */
    private void playNextChannel() {
        if (channel_pos < epgChannels.size() - 1) {
            channel_pos++;
        } else {
            channel_pos = 0;
        }
        if (categoryModels.get(category_pos).getId().equalsIgnoreCase("all_id") && isAdultChannel(epgChannels.get(channel_pos).getCategory_id(), epgChannels.get(channel_pos).getCategory_name())) {
            showChannelLockDlgFragment(epgChannels.get(channel_pos), channel_pos, 1);
        } else if (!Constants.xxx_live_categories.contains(categoryModels.get(category_pos).getId()) && !categoryModels.get(category_pos).getId().equalsIgnoreCase("lock_id") && epgChannels.get(channel_pos).is_locked()) {
            showChannelLockDlgFragment(epgChannels.get(channel_pos), channel_pos, 1);
        } else {
            playSelectedChannel(epgChannels.get(channel_pos));

            if (!preferenceHelper.getSharedPreferenceISM3U()) {
                handler.removeCallbacks(epgTicker);
                epgTimer(stream_id);
            } else {
                showEpgInfo(null);
            }
            changeChannelInfo(channel_pos);
            if (ly_control.getVisibility() == View.GONE) {
                ly_control.setVisibility(View.VISIBLE);
            }
            handler.removeCallbacks(hideInfoTicker);
            infoHideTimer();
            txt_name.setText(channel_name);

            recycler_channel.setSelectedPosition(channel_pos);
        }
    }

    /**
     * Mirror of playNextChannel with the same PIN rules and follow-up steps. From 0 it wraps to
     * size - 1; for example, with 40 channels, position 0 goes to 39.
     */
    private void playPreviousChannel() {
        if (channel_pos > 0) {
            channel_pos--;
        } else {
            channel_pos = epgChannels.size() - 1;
        }

        if (categoryModels.get(category_pos).getId().equalsIgnoreCase("all_id") && isAdultChannel(epgChannels.get(channel_pos).getCategory_id(), epgChannels.get(channel_pos).getCategory_name())) {
            showChannelLockDlgFragment(epgChannels.get(channel_pos), channel_pos, 1);
        } else if (!Constants.xxx_live_categories.contains(categoryModels.get(category_pos).getId()) && !categoryModels.get(category_pos).getId().equalsIgnoreCase("lock_id") && epgChannels.get(channel_pos).is_locked()) {
            showChannelLockDlgFragment(epgChannels.get(channel_pos), channel_pos, 1);
        } else {
            playSelectedChannel(epgChannels.get(channel_pos));

            if (!preferenceHelper.getSharedPreferenceISM3U()) {
                handler.removeCallbacks(epgTicker);
                epgTimer(stream_id);
            } else {
                showEpgInfo(null);
            }
            changeChannelInfo(channel_pos);
            txt_name.setText(channel_name);
            if (ly_control.getVisibility() == View.GONE) {
                ly_control.setVisibility(View.VISIBLE);
            }
            handler.removeCallbacks(hideInfoTicker);
            infoHideTimer();
            recycler_channel.setSelectedPosition(channel_pos);
        }
    }

    /**
     * The top-bar views are focusable only while focus is meant to be there. Turning them off
     * keeps D-pad moves inside the grids.
     */
    private void setFocusTopView(boolean isFocusable) {
        txt_home.setFocusable(isFocusable);
        txt_live.setFocusable(isFocusable);
        txt_movie.setFocusable(isFocusable);
        txt_series.setFocusable(isFocusable);
        et_search.setFocusable(isFocusable);
    }

    private void setFocusButtons(boolean isFocusable) {
        btn_catch_up.setFocusable(isFocusable);
        btn_fav.setFocusable(isFocusable);
        btn_search.setFocusable(isFocusable);
    }

    /**
     * Margins change only when the view's layout params support them; other params are left
     * untouched.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Applies is_full to the layout. Fullscreen hides the buttons and grids and starts the
     * info-bar timer. Windowed shows them, hides the info bar, and marks and focuses the playing
     * channel. Both modes then move four guidelines: fullscreen puts vertical_line1 at -0.23, past
     * the left edge, and the horizontal ones at 0 and 1; windowed uses 0.23 and 0.5, and 0.1 and
     * 0.6.
     */
    private void setFull() {
        if (is_full) {
            btn_catch_up.setVisibility(View.GONE);
            btn_fav.setVisibility(View.GONE);
            btn_search.setVisibility(View.GONE);
            recycler_channel.setVisibility(View.GONE);
            recycler_category.setVisibility(View.GONE);
            setMargins(ly_surface, 0, 0, 0, 0);

            if (ly_control.getVisibility() == View.GONE ) {
                ly_control.setVisibility(View.VISIBLE);
            }
            handler.removeCallbacks(hideInfoTicker);
            infoHideTimer();
        } else {
            setMargins(ly_surface, 0, 0, 0, 0);
            btn_catch_up.setVisibility(View.VISIBLE);
            btn_fav.setVisibility(View.VISIBLE);
            btn_search.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideInfoTicker);
            ly_control.setVisibility(View.GONE);
            showAndHideActionsButtons(false);
            focusStatus = FocusStatus.second;
            recycler_channel.setVisibility(View.VISIBLE);
            recycler_category.setVisibility(View.VISIBLE);
            channelAdapter.setSelectedPosition(channel_pos);
            recycler_channel.requestFocus();
        }
        // The constraint set is cloned from main_lay, so only the guideline positions change.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(main_lay);
        if (is_full) {
            constraintSet.setGuidelinePercent(R.id.vertical_line1, -0.23f);
            constraintSet.setGuidelinePercent(R.id.vertical_line2, 0.0f);

            constraintSet.setGuidelinePercent(R.id.horizontal_line1, 0f);
            constraintSet.setGuidelinePercent(R.id.horizontal_line2, 1f);
        } else {
            constraintSet.setGuidelinePercent(R.id.vertical_line1, 0.23f);
            constraintSet.setGuidelinePercent(R.id.vertical_line2, 0.5f);

            constraintSet.setGuidelinePercent(R.id.horizontal_line1, 0.1f);
            constraintSet.setGuidelinePercent(R.id.horizontal_line2, 0.6f);
        }
        constraintSet.applyTo(main_lay);

    }


    /**
     * Starts a three-second countdown to hide the info bar. Ticks run at about 0, 1 and 2 seconds,
     * and the fourth tick, at about 3 seconds, hides the bar. The details line is cleared first.
     * Callers remove the old hideInfoTicker beforehand because the field is replaced with a new
     * runnable.
     */
    private void infoHideTimer() {
        liveInfoDetailsVisible = false;
        clearLiveInfoDetails();
        showAndHideActionsButtons(false);
        hide_time = 3;
        hideInfoTicker = new Runnable() {
            public void run() {
                onInfoHideTick();
            }
        };
        hideInfoTicker.run();
    }

    private void onInfoHideTick() {
        // When the count reaches 0, the bar is hidden, focus state returns to second and the ticks
        // stop. Until then the details refresh once a second while the bar is visible.
        if (hide_time == 0) {
            if (ly_control != null && ly_control.getVisibility() == View.VISIBLE) {
                ly_control.setVisibility(View.GONE);
                liveInfoDetailsVisible = false;
                clearLiveInfoDetails();
                focusStatus = FocusStatus.second;
                showAndHideActionsButtons(false);
            }
            return;
        } else if (ly_control != null && ly_control.getVisibility() == View.VISIBLE) {
            refreshLiveInfoDetails();
        }
        moveNextHideTicker();
    }


    /**
     * One-second step on the uptime clock, posting the same hideInfoTicker again.
     */
    private void moveNextHideTicker() {
        hide_time--;
        long uptimeMillis = SystemClock.uptimeMillis();
        handler.postAtTime(hideInfoTicker, uptimeMillis + 1000);
    }

    /**
     * Delays the EPG fetch. With epgTime at 1, the first run counts down and reposts after 500 ms,
     * and the second run calls getShortEpg. Callers remove the previous epgTicker first, so quick
     * zapping cancels pending fetches for the channels passed over.
     */
    private void epgTimer(String stream_id) {
        epgTime = 1;
        epgTicker = new Runnable() {
            public void run() {
                onEpgTick(stream_id);
            }
        };
        epgTicker.run();
    }

    /**
     * The stream ID is captured when the timer starts, so the fetch matches the channel it was
     * started for rather than whatever stream_id holds later.
     */
    private void onEpgTick(String stream_id) {
        if (epgTime == 0) {
            getShortEpg(stream_id);

        } else {
            runNextEpgTicker();
        }
    }

    private void runNextEpgTicker() {
        epgTime--;
        long uptimeMillis = SystemClock.uptimeMillis();
        handler.postAtTime(epgTicker, uptimeMillis + 500);
    }

    /**
     * Hides both the buttons row and the actions row when present.
     */
    private void showAndHideActionsButtons(boolean forShow) {
        if (ly_buttons != null) {
            ly_buttons.setVisibility(View.GONE);
        }
        if (ly_actions != null) {
            ly_actions.setVisibility(View.GONE);
        }
    }
    /**
     * Moves from the category panel to the first channel, then tries again 150 ms later through
     * FocusChannelRunnable, for when the grid has not yet laid out the new list.
     */
    private void focusTiviMenuChannels() {
        focusChannelAfterCategoryClick();
        if (recycler_channel != null) {
            recycler_channel.postDelayed(new FocusChannelRunnable(), 150);
        }
    }
    /**
     * Resets the channel highlight to row 0 and focuses that row's view, or the grid itself when
     * row 0 has no view yet.
     */
    public void focusChannelAfterCategoryClick() {
        setFocusTopView(false);
        recycler_category.clearFocus();
        channelAdapter.setSelectedPosition(0);
        recycler_channel.setSelectedPosition(0);
        RecyclerView.ViewHolder vh = recycler_channel.findViewHolderForAdapterPosition(0);
        if (vh != null) {
            vh.itemView.requestFocus();
        } else {
            recycler_channel.requestFocus();
        }
    }

    /**
     * Delayed focus helper: it selects and scrolls to row 0 and focuses its view. If the row still
     * has no view holder, it focuses the grid and tries once more after 120 ms; a failure after
     * that is left alone.
     */
    private class FocusChannelRunnable implements Runnable {
        @Override
        public void run() {
            if (recycler_channel == null) {
                return;
            }
            recycler_channel.setSelectedPosition(0);
            recycler_channel.scrollToPosition(0);
            RecyclerView.ViewHolder vh =
                    recycler_channel.findViewHolderForAdapterPosition(0);
            if (vh != null && vh.itemView != null) {
                vh.itemView.requestFocus();
            } else {
                recycler_channel.requestFocus();
                recycler_channel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerView.ViewHolder retryVh =
                                recycler_channel.findViewHolderForAdapterPosition(0);
                        if (retryVh != null && retryVh.itemView != null) {
                            retryVh.itemView.requestFocus();
                        }
                    }
                }, 120);
            }
        }
    }

    /**
     * Pins ly_surface to all four parent edges with zero width and height, which ConstraintLayout
     * treats as match-constraints, and clears any constraint to a sibling. The video then stays
     * full-size under the overlay panels instead of following the guidelines.
     */
    private void forceLiveSurfaceFullscreen() {
        if (ly_surface == null) {
            return;
        }
        ViewGroup.LayoutParams params = ly_surface.getLayoutParams();
        if (!(params instanceof ConstraintLayout.LayoutParams)) {
            return;
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) params;
        layoutParams.width = 0;
        layoutParams.height = 0;
        layoutParams.leftToRight = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.startToEnd = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        ly_surface.setLayoutParams(layoutParams);
        ly_surface.requestLayout();
    }

    /**
     * Fades a panel to full opacity in 220 ms; callers set its alpha to 0 first. Cancelling first
     * stops an earlier fade on the same panel.
     */
    private void animateTiviPanelIn(View panel) {
        if (panel == null) {
            return;
        }
        panel.animate().cancel();
        panel.animate().alpha(1f).setDuration(220).start();
    }

    /**
     * Closes the overlay menu one layer per call. With categories shown, it hides them and leaves
     * the channels in a strip from 0 to 0.27 of the width. With only channels shown, it hides them
     * and moves the guidelines off-screen as setFull does. The surface is re-pinned full-size each
     * time.
     */
    private void hideTiviLiveMenuStep() {
        if (recycler_category.getVisibility() != View.GONE) {
            recycler_category.setVisibility(View.GONE);
            recycler_channel.requestFocus();
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(main_lay);
            constraintSet.setGuidelinePercent(R.id.vertical_line1, 0.0f);
            constraintSet.setGuidelinePercent(R.id.vertical_line2, 0.27f);
            constraintSet.setGuidelinePercent(R.id.horizontal_line1, 0f);
            constraintSet.setGuidelinePercent(R.id.horizontal_line2, 1f);
            constraintSet.applyTo(main_lay);
            forceLiveSurfaceFullscreen();
            return;
        }
        if (recycler_channel.getVisibility() != View.GONE) {
            recycler_channel.setVisibility(View.GONE);
            recycler_category.setVisibility(View.GONE);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(main_lay);
            constraintSet.setGuidelinePercent(R.id.vertical_line1, -0.23f);
            constraintSet.setGuidelinePercent(R.id.vertical_line2, 0.0f);
            constraintSet.setGuidelinePercent(R.id.horizontal_line1, 0f);
            constraintSet.setGuidelinePercent(R.id.horizontal_line2, 1f);
            constraintSet.applyTo(main_lay);
            forceLiveSurfaceFullscreen();
        }
    }

    /**
     * Returns the index of the first channel in epgChannels whose name matches, ignoring case, or
     * 0 when none matches. Copying into an ArrayList gives a fixed snapshot to loop over.
     */
    private int getRealChannelPosition(EPGChannel channel) {
        List<EPGChannel> realm_channels = new ArrayList<>(epgChannels);
        for (int i = 0; i < realm_channels.size(); i++) {
            if (realm_channels.get(i).getName().equalsIgnoreCase(channel.getName())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Adapter callback for every channel row: is_selected means a click, is_longClicked a long
     * press, and neither means a highlight change. In windowed mode, clicking the playing channel
     * enters fullscreen, and in the resume category channel_pos resets to 0. Clicking another
     * channel either asks for a PIN or plays it. A highlight only previews the EPG, name,
     * favourite label and info bar. Returns null because the Kotlin function type expects Unit.
     */
    private Unit onChannelAction(EPGChannel epgChannel, Integer position, Boolean is_selected, Boolean is_longClicked) {
        // The highlight is recorded first, so keys and buttons act on the row that just reported.
        pre_channel_pos = position;
        if (is_selected) {
            if (!is_full) {
                if (stream_id.equalsIgnoreCase(epgChannel.getStream_id())) {
                    if (categoryModels.get(category_pos).getId().equalsIgnoreCase("resume_id"))
                        channel_pos = 0;

                    is_full = true;
                    setFull();
                } else if (!is_full) {
                    if (categoryModels.get(category_pos).getId().equalsIgnoreCase("all_id") && isAdultChannel(epgChannel.getCategory_id(), epgChannel.getCategory_name())) {
                        showChannelLockDlgFragment(epgChannel, position, 0);
                    } else if (!isAdultChannel(epgChannel.getCategory_id(), epgChannel.getCategory_name()) && !categoryModels.get(category_pos).getId().equalsIgnoreCase("lock_id") && epgChannel.is_locked()) {
                        showChannelLockDlgFragment(epgChannel, position, 0);
                    } else {
                        channel_pos = position;
                        playSelectedChannel(epgChannel);
                    }
                }
            }
        } else if (is_longClicked) {
            showChannelOptions(epgChannel, position);
        } else if (!is_full) {
            if (!preferenceHelper.getSharedPreferenceISM3U()) {
                handler.removeCallbacks(epgTicker);
                epgTimer(epgChannel.getStream_id());
            } else {
                showEpgInfo(null);
            }
            channel_name=epgChannel.getName();
            txt_name.setText(channel_name);
            showFavImageIcon(epgChannel.is_favorite());
            changeChannelInfo(pre_channel_pos);
        }
        return null;
    }

    /**
     * Runs the choice made in the long-press menu. which follows the order of the items built in
     * showChannelOptions: 0 rename, 1 deselect, 2 favourite, 3 move up, 4 move down, 5 lock.
     * Unlocking needs the PIN (dialog type 4); locking does not.
     */
    public void handleChannelOption(EPGChannel epgChannel, int which, int position) {
        if (epgChannel == null) {
            return;
        }
        if (which == 0) {
            LiveChannelEditSync.showRenameDialog(this, epgChannel);
        } else if (which == 1) {
            // Deselect only forgets the selected channel; playback continues.
            selectedChannel = null;
        } else if (which == 2) {
            controlFav(epgChannel, position);
            showFavImageIcon(!epgChannel.is_favorite());
        } else if (which == 3) {
            moveChannel(epgChannel, position, true);
        } else if (which == 4) {
            moveChannel(epgChannel, position, false);
        } else if (which == 5) {
            if (epgChannel.is_locked()) {
                showChannelLockDlgFragment(epgChannel, position, 4);
            } else {
                controlLock(epgChannel, position);
                showLockImageIcon(!epgChannel.is_locked());
            }
        }
    }

    private void showChannelOptions(EPGChannel epgChannel, int position) {
        if (epgChannel == null) {
            return;
        }
        // The labels are bilingual literals, and their order must match the which values handled
        // in handleChannelOption.
        CharSequence[] items = new CharSequence[]{
                "Rename channel - إعادة تسمية القناة",
                "Deselect - إلغاء التحديد",
                epgChannel.is_favorite() ? "Remove from favorite - إزالة من المفضلة" : "Add to favorite - إضافة إلى المفضلة",
                "Move up - نقل للأعلى",
                "Move down - نقل للأسفل",
                epgChannel.is_locked() ? "Unlock channel - إلغاء قفل القناة" : "Lock channel with PIN - قفل القناة برمز PIN"
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // CategoryBatchHelper styles the dialog that show() returns.
        CategoryBatchHelper.styleDialog(builder.setTitle(epgChannel.getName())
                .setItems(items, new ChannelOptionsClick(epgChannel, position))
                .show());
    }

    /**
     * Swaps the channel at index with its neighbour above or below by exchanging their sort ranks.
     * A move past the top or bottom, an empty list or a null neighbour does nothing. Example:
     * moving index 4 down in a list of 5 gives target 5, which returns at once.
     */
    private void moveChannel(EPGChannel epgChannel, int index, boolean moveUp) {
        if (epgChannel == null || epgChannels == null) {
            return;
        }
        int size = epgChannels.size();
        if (size <= 0) {
            return;
        }
        int target;
        if (moveUp) {
            if (index <= 0) {
                return;
            }
            target = index - 1;
        } else {
            target = index + 1;
            if (target >= size) {
                return;
            }
        }
        EPGChannel other = epgChannels.get(target);
        if (other == null) {
            return;
        }

        // The live order is set to 0 and the list below is reloaded with order 0, so both use the
        // same order setting after the swap.
        preferenceHelper.setSharedPreferenceLiveOrder(0);
        Realm realm = RealmController.with().realm;
        // RealmResults are live and re-sort when ranks change, so a copied list keeps index and
        // target pointing at the rows the user saw while the transaction runs.
        List<EPGChannel> realmChannels = new ArrayList<>(epgChannels);
        realm.executeTransaction(new ChannelMoveTransaction(realmChannels, index, target));

        // The moved channel's new row becomes the playing position, the highlighted position and
        // the adapter selection.
        channel_pos = target;
        pre_channel_pos = target;
        selectedChannel = epgChannel;
        if (categoryModels != null) {
            epgChannels = RealmController.with().getLiveChannelsByCategory(
                    categoryModels.get(category_pos), "",
                    preferenceHelper.getSharedPreferenceISM3U(), 0);
        }
        if (channelAdapter != null) {
            channelAdapter.updateData(epgChannels, target);
        }
        if (recycler_channel != null) {
            recycler_channel.setSelectedPosition(target);
            recycler_channel.scrollToPosition(target);
        }
    }

    /**
     * Realm write that swaps the live sort ranks of two list entries. An out-of-range index makes
     * it do nothing.
     */
    private static class ChannelMoveTransaction implements Realm.Transaction {
        private final List<EPGChannel> channels;
        private final int index;
        private final int target;

        private ChannelMoveTransaction(List<EPGChannel> channels, int index, int target) {
            this.channels = channels;
            this.index = index;
            this.target = target;
        }

        @Override
        public void execute(Realm realm) {
            if (isOutOfRange(channels, index) || isOutOfRange(channels, target)) {
                return;
            }
            long indexRank = channels.get(index).getLiveSortRank();
            long targetRank = channels.get(target).getLiveSortRank();
            if (indexRank == targetRank) {
                // equal ranks cannot be swapped, so derive distinct ones from the list positions
                indexRank = (index + 1L) * 10L;
                targetRank = (target + 1L) * 10L;
            }
            // Example with equal ranks: index 2 and target 3 derive 30 and 40, then swap, leaving
            // the moved channel at 40 and its neighbour at 30.
            channels.get(index).setLiveSortRank(targetRank);
            channels.get(target).setLiveSortRank(indexRank);
            // Both objects are written back with copyToRealmOrUpdate, which updates the stored
            // rows by primary key.
            realm.copyToRealmOrUpdate(channels.get(index));
            realm.copyToRealmOrUpdate(channels.get(target));
        }

        private static boolean isOutOfRange(List<EPGChannel> channels, int index) {
            return index < 0 || index >= channels.size();
        }
    }

    /**
     * Keeps the channel and its row for the dialog, because the click only reports which item was
     * picked.
     */
    private class ChannelOptionsClick implements DialogInterface.OnClickListener {
        private final EPGChannel epgChannel;
        private final int position;

        private ChannelOptionsClick(EPGChannel epgChannel, int position) {
            this.epgChannel = epgChannel;
            this.position = position;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            handleChannelOption(epgChannel, which, position);
        }
    }

    /**
     * Toggles the channel's lock flag in Realm, with onLockChanged as the completion callback. It
     * does nothing for null or while an adult category is open.
     */
    private void controlLock(EPGChannel epgChannel, int position) {
        if (epgChannel != null) {
            if (!Constants.xxx_live_categories.contains(categoryModels.get(category_pos).getId())) {
                RealmController.with().addToLockChannels(epgChannel.getName(), !epgChannel.is_locked(), b -> onLockChanged(position));
            }
        }
    }

    /**
     * In the lock category the list is reloaded because the channel may leave it; elsewhere only
     * the affected row is redrawn. The locked names are then copied to preferences and row 4 of
     * the category list is redrawn.
     */
    private void onLockChanged(int pos) {
        if (categoryModels.get(category_pos).getId().equalsIgnoreCase("lock_id")) {
            epgChannels = RealmController.with().getLiveChannelsByCategory(categoryModels.get(category_pos), "", preferenceHelper.getSharedPreferenceISM3U(), preferenceHelper.getSharedPreferenceLiveOrder());
            channelAdapter.updateData(epgChannels, 0);
        } else {
            channelAdapter.notifyItemChanged(pos);
        }
        preferenceHelper.setSharedPreferenceLiveLockChannels(RealmController.with().getLockChannelNames());
        categoryAdapter.notifyItemChanged(4);
    }

    /**
     * Category adapter callback. On the first load, row 0 opens the add-group screen. Clicking a
     * different category clears the search. Adult categories need the PIN, and so does the lock
     * category when it has locked channels. Other categories load their channels and reset to row
     * 0. Example label: row 3 named News gives "4 • Group : News".
     */
    private Unit onCategoryClicked(CategoryModel categoryModel, Integer position, Boolean is_first_load) {
        pre_category_pos = position;
        if (is_first_load && position == 0) {
            goToAddGroupActivity();
        } else if (category_pos != position) {
            et_search.setText("");
            if (Constants.xxx_live_categories.contains(categoryModel.getId()) || categoryModel.getId().equalsIgnoreCase("lock_id")) {
                if (categoryModel.getId().equalsIgnoreCase("lock_id")) {
                    if (preferenceHelper.getSharedPreferenceLiveLockChannels().size() > 0) {
                        showLockDlgFragment(position);
                    } else {
                        // With no locked channels, the position is recorded but the channel list
                        // is not reloaded.
                        category_pos = position;
                        if (is_first_load)
                            Toast.makeText(this, wordModels.getStr_no_lock_channels(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showLockDlgFragment(position);
                }
            } else {
                category_pos = position;
                categoryName = (category_pos + 1) + " • Group : " + categoryModels.get(category_pos).getName();
                if (category_pos > 4 && category_pos < (5 + preferenceHelper.getSharedPreferenceMyGroupCategory().size())) {
                    if (preferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0) {
                        // group category
                        int pos = category_pos - 5;
                        String category_name = preferenceHelper.getSharedPreferenceMyGroupCategory().get(pos);
                        List<String> lstChannels = preferenceHelper.getSharedPreferenceMyGroupChannels(category_name);
                        epgChannels = RealmController.with().getEpgChannelsByNameArray(lstChannels, "");
                        channelAdapter.updateData(epgChannels, 0);
                        channel_pos = 0;
                        pre_channel_pos=channel_pos;
                        recycler_channel.setSelectedPosition(0);
                    }
                } else {
                    epgChannels = RealmController.with().getLiveChannelsByCategory(categoryModel, "", preferenceHelper.getSharedPreferenceISM3U(), preferenceHelper.getSharedPreferenceLiveOrder());
                    channelAdapter.updateData(epgChannels, 0);
                    channel_pos = 0;
                    pre_channel_pos=channel_pos;
                    recycler_channel.setSelectedPosition(0);
                }
            }
        }

        // On the first load with channels, focus moves to row 0 of the channel grid, with the
        // delayed retry for when the row has no view yet.
        if (is_first_load && epgChannels != null && epgChannels.size() > 0) {
            setFocusTopView(false);
            recycler_category.clearFocus();
            recycler_channel.setSelectedPosition(0);
            recycler_channel.requestFocus();
            recycler_channel.postDelayed(new FocusChannelRunnable(), 150);
        }
        return null;
    }

    /**
     * Completion callback for the recents write. While the resume category is open its list may
     * change, so the grid is redrawn and the selection and channel_pos go back to 0. Otherwise row
     * 0 of the category list is redrawn.
     */
    private void onChannelPlayed() {
        if (categoryModels.get(category_pos).getId().equalsIgnoreCase("resume_id")) {
            channelAdapter.notifyDataSetChanged();
            channelAdapter.setSelectedPosition(0);
            recycler_channel.scrollToPosition(0);
            recycler_channel.setSelectedPosition(0);
            channel_pos = 0;
        } else {
            categoryAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Opens ExoPlayer's track dialog for audio, with no disable option. Without mapped track info,
     * which is the case before any tracks are known, a toast reports no audio. Adaptive selections
     * are allowed when the looked-up renderer type is video, or when it is audio and there are no
     * video tracks.
     */
    private void showAudioTrack() {
        if (trackSelector == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            int rendererType = mappedTrackInfo.getRendererType(C.TRACK_TYPE_AUDIO);
            boolean allowAdaptiveSelections =
                    rendererType == C.TRACK_TYPE_VIDEO
                            || (rendererType == C.TRACK_TYPE_AUDIO
                                && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                                == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);

            TrackSelectionDialogBuilder builder = new TrackSelectionDialogBuilder(this, wordModels.getAudio_track(), player, C.TRACK_TYPE_AUDIO);
            builder.setAllowAdaptiveSelections(allowAdaptiveSelections);
            builder.setShowDisableOption(false);
            Dialog dialog = builder.build();
            dialog.show();
        } else {
            Toast.makeText(getApplicationContext(), wordModels.getNo_audio(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as showAudioTrack for text tracks, but the dialog keeps its default disable option.
     * Without track info, a toast reports no subtitles.
     */
    private void showSubtitleTrack() {
        if (trackSelector == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            int rendererType = mappedTrackInfo.getRendererType(C.TRACK_TYPE_TEXT);
            boolean allowAdaptiveSelections =
                    rendererType == C.TRACK_TYPE_VIDEO
                            || (rendererType == C.TRACK_TYPE_TEXT
                                && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                                == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);

            TrackSelectionDialogBuilder builder = new TrackSelectionDialogBuilder(this, wordModels.getSubtitle(), player, C.TRACK_TYPE_TEXT);
            builder.setAllowAdaptiveSelections(allowAdaptiveSelections);
            Dialog dialog = builder.build();
            dialog.show();
        } else {
            Toast.makeText(getApplicationContext(), wordModels.getNo_subtitle(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops playback, starts the movies screen, saves the position only when the resume category
     * is open and a channel was played, then finishes this screen.
     */
    private void goToVodActivity() {
        releaseMediaPlayer();
        startActivity(new Intent(LiveActivity.this, MovieActivity.class));
        if (categoryModels.get(category_pos).getId().equalsIgnoreCase("resume_id"))
            if (selectedChannel != null) saveCategoryAndChannelPosition();
        finish();
    }

    private void goToSeriesActivity() {
        releaseMediaPlayer();
        startActivity(new Intent(LiveActivity.this, SeriesActivity.class));
        if (categoryModels.get(category_pos).getId().equalsIgnoreCase("resume_id"))
            if (selectedChannel != null) saveCategoryAndChannelPosition();
        finish();
    }

    /**
     * The set-up order matters: preferences and words before initView, the data source and track
     * parameters before any playback, and categories before positions. The saved category falls
     * back to 1 when it is out of range or adult. The saved channel falls back to 0 when out of
     * range, or to -1 for an empty list. With channels, the saved channel plays, through the PIN
     * dialog (type 3) if it is locked; without channels, category 2 is tried.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        Utils.FullScreenCall(this);

        preferenceHelper = new PreferenceHelper(this);
        wordModels = GetSharedInfo.getWordModel(this);
        initView();
        dataSourceFactory = DemoUtil.getDataSourceFactory(this);
        // Text tracks are disabled in the stored parameters when subtitles are off in preferences.
        // Each new track selector in playVideo starts from these parameters.
        trackSelectionParameters = new TrackSelectionParameters.Builder(this).setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !preferenceHelper.getSharedPreferenceSubtitleEnable()).build();
        // is_full comes from the launching intent and defaults to false; setFull applies it below.
        is_full = getIntent().getBooleanExtra("is_full", false);
        Constants.getLiveGroupModels(preferenceHelper.getSharedPreferenceInvisibleLiveCategories(), this);

        // The shared filtered category list is read after getLiveGroupModels runs with the hidden
        // categories from preferences.
        categoryModels = LTVApp.live_categories_filter;
        category_pos = preferenceHelper.getSharedPreferenceCategoryPos();
        if (category_pos > categoryModels.size() - 1)
            category_pos = 1;

        if (isAdultChannel(categoryModels.get(category_pos).getId(), categoryModels.get(category_pos).getId())) {
            category_pos = 1;
        }

        // The adapter receives category_pos as its initial selection and onCategoryClicked as its
        // callback.
        categoryAdapter = new RecyclerLiveCategoryAdapter(this, categoryModels, preferenceHelper.getSharedPreferenceISM3U(), false, category_pos, this::onCategoryClicked);
        recycler_category.setAdapter(categoryAdapter);
        recycler_category.setSelectedPosition(category_pos);

        if (category_pos > 4 && category_pos < (5 + preferenceHelper.getSharedPreferenceMyGroupCategory().size())) {
            // group category
            if (preferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0) {
                int pos = category_pos - 5;
                String category_name = preferenceHelper.getSharedPreferenceMyGroupCategory().get(pos);
                List<String> lstChannels = preferenceHelper.getSharedPreferenceMyGroupChannels(category_name);
                epgChannels = RealmController.with().getEpgChannelsByNameArray(lstChannels, "");
            }
        } else {
            epgChannels = RealmController.with().getLiveChannelsByCategory(categoryModels.get(category_pos), "", preferenceHelper.getSharedPreferenceISM3U(), preferenceHelper.getSharedPreferenceLiveOrder());
        }

        channel_pos = preferenceHelper.getSharedPreferenceChannelPos();
        if (epgChannels.size() > 0) {
            if (channel_pos > epgChannels.size() - 1)
                channel_pos = 0;
        } else {
            channel_pos=-1;
        }

        // channel_pos is -1 here when the list is empty.
        channelAdapter = new RecyclerLiveChannelAdapter(this, epgChannels, channel_pos, this::onChannelAction);
        recycler_channel.setAdapter(channelAdapter);
        setFocusTopView(false);
        setFocusButtons(false);
        epgAdapter = new EpgRecyclerAdapter(this, new ArrayList<>());
        recycler_epg.setLayoutManager(new LinearLayoutManager(this));
        recycler_epg.setAdapter(epgAdapter);
        recycler_epg.setFocusable(false);
        if (epgChannels.size() > 0) {
            setFull();
            // An adult saved channel is replaced by row 0.
            if (isAdultChannel(epgChannels.get(channel_pos).getCategory_id(), epgChannels.get(channel_pos).getCategory_name())) {
                channel_pos = 0;
            }
            if (epgChannels.get(channel_pos).is_locked()) {
                showChannelLockDlgFragment(epgChannels.get(channel_pos), channel_pos, 3);
            } else {
                playSelectedChannel(epgChannels.get(channel_pos));

                stream_id = epgChannels.get(channel_pos).getStream_id();
                if (!preferenceHelper.getSharedPreferenceISM3U()) {
                    handler.removeCallbacks(epgTicker);
                    epgTimer(stream_id);
                } else {
                    showEpgInfo(null);
                }
                txt_name.setText(channel_name);
                changeChannelInfo(channel_pos);
                recycler_channel.requestFocus();
                recycler_channel.setSelectedPosition(channel_pos);

                recycler_channel.scrollToPosition(channel_pos);
            }
        } else {
            // Fallback when the saved category has no channels. Category 2 is loaded and its first
            // channel is played unless that list is empty too or the adult check flags it.
            category_pos = 2;
            channel_pos = 0;
            setFull();
            epgChannels = RealmController.with().getLiveChannelsByCategory(categoryModels.get(category_pos), "", preferenceHelper.getSharedPreferenceISM3U(), preferenceHelper.getSharedPreferenceLiveOrder());
            channelAdapter.updateData(epgChannels, 0);

            if (epgChannels.isEmpty() || isAdultChannel(epgChannels.get(channel_pos).getCategory_id(), epgChannels.get(channel_pos).getCategory_name())) {
                recycler_category.requestFocus();
            } else {
                playSelectedChannel(epgChannels.get(channel_pos));
                stream_id = epgChannels.get(channel_pos).getStream_id();
                if (!preferenceHelper.getSharedPreferenceISM3U()) {
                    handler.removeCallbacks(epgTicker);
                    epgTimer(stream_id);
                } else {
                    showEpgInfo(null);
                }
                txt_name.setText(channel_name);
                changeChannelInfo(channel_pos);
                recycler_channel.requestFocus();
                recycler_channel.setSelectedPosition(channel_pos);
                recycler_channel.scrollToPosition(channel_pos);
            }
        }
    }

    /**
     * Fills the EPG list and the current and next fields; null and empty lists both give the empty
     * state.
     */
    private void showEpgInfo(List<CatchUpEpg> epgEventList) {
        if (epgEventList != null && epgEventList.size() != 0) {
            epgAdapter.setEpgList(epgEventList);
            setCurrentEpgEvent(epgEventList);
        } else {
            epgAdapter.setEpgList(new ArrayList<>());
            setCurrentEpgEvent(new ArrayList<>());
        }
    }

    /**
     * Opens the live search dialog for the current category, and the chosen channel goes to
     * onSearchChannelSelected. When a fragment tagged fragment_search already exists, no new
     * dialog is shown.
     */
    private void showSearchDlgFragment() {

        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag("fragment_search");
        if (fragment != null) {
            ft.remove(fragment);
            ft.addToBackStack(null);
            return;
        }
        searchDlgFragment = LiveSearchDlgFragment.newInstance(this, categoryModels.get(category_pos), category_pos, preferenceHelper.getSharedPreferenceISM3U());
        searchDlgFragment.setSelectCurrentChannelListener(this::onSearchChannelSelected);
        searchDlgFragment.show(fm, "fragment_search");
    }

    /**
     * Plays a channel picked in the search dialog. If the search field has text, the category is
     * reloaded unfiltered and the field is cleared. The pick's row is then found by name so that
     * channel_pos matches the list. M3U playlists show an empty EPG and others fetch it at once.
     * Ends with the info bar shown.
     */
    private void onSearchChannelSelected(EPGChannel epgChannel) {
        releaseMediaPlayer();
        if (!et_search.getText().toString().isEmpty()) {
            if (category_pos > 4 && category_pos < (5 + preferenceHelper.getSharedPreferenceMyGroupCategory().size())) {
                if (preferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0) {
                    // group category
                    int pos = category_pos - 5;
                    String category_name = preferenceHelper.getSharedPreferenceMyGroupCategory().get(pos);
                    List<String> lstChannels = preferenceHelper.getSharedPreferenceMyGroupChannels(category_name);
                    epgChannels = RealmController.with().getEpgChannelsByNameArray(lstChannels, "");
                }
            } else {
                epgChannels = RealmController.with().getLiveChannelsByCategory(categoryModels.get(category_pos), "", preferenceHelper.getSharedPreferenceISM3U(), 0);
            }

            et_search.setText("");
        }

        channel_pos = getRealChannelPosition(epgChannel);
        recycler_channel.setSelectedPosition(channel_pos);

        playSelectedChannel(epgChannel);

        if (preferenceHelper.getSharedPreferenceISM3U()) {
            showEpgInfo(null);
        } else {
            getShortEpg(stream_id);
        }

        changeChannelInfo(channel_pos);
        showFavImageIcon(selectedChannel.is_favorite());
        ly_control.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideInfoTicker);
        infoHideTimer();
    }

    /**
     * Shows the info bar with a five-second hide countdown, or hides it and cancels the countdown.
     * Unlike infoHideTimer, showing the bar here fills the details line at once.
     */
    private void toggleLiveInfoBar() {
        if (ly_control == null) {
            return;
        }
        if (ly_control.getVisibility() == View.GONE) {
            liveInfoDetailsVisible = true;
            refreshLiveInfoDetails();
            ly_control.setVisibility(View.VISIBLE);
            showAndHideActionsButtons(false);
            focusStatus = FocusStatus.second;
            if (hideInfoTicker != null) {
                handler.removeCallbacks(hideInfoTicker);
            }
            hide_time = 5;
            hideInfoTicker = new Runnable() {
                public void run() {
                    onInfoHideTick();
                }
            };
            hideInfoTicker.run();
        } else {
            ly_control.setVisibility(View.GONE);
            liveInfoDetailsVisible = false;
            clearLiveInfoDetails();
            hide_time = 0;
            showAndHideActionsButtons(false);
            focusStatus = FocusStatus.second;
            if (hideInfoTicker != null) {
                handler.removeCallbacks(hideInfoTicker);
            }
        }
    }

    /**
     * The button label offers the opposite action: it reads remove when the channel is already a
     * favourite.
     */
    private void showFavImageIcon(boolean isFav) {
        if (isFav) {
            btn_fav.setText(wordModels.getRemove_favorites());
        } else {
            btn_fav.setText(wordModels.getAdd_to_favorite());
        }
    }

    private void showLockImageIcon(boolean isLock) {
        if (isLock) {
            image_lock.setImageResource(R.drawable.ic_locked);
        } else {
            image_lock.setImageResource(R.drawable.ic_lock);
        }
    }

    /**
     * Catch-up needs EPG data, so M3U playlists only get a toast. Otherwise the channel name is
     * passed through LTVApp.channelName, playback stops and the catch-up screen opens for a
     * result. Without a selected channel nothing happens.
     */
    private void goToCatchupActivity() {

        if (preferenceHelper.getSharedPreferenceISM3U()) {
            Toast.makeText(LiveActivity.this, wordModels.getNo_epg_avaliable(), Toast.LENGTH_SHORT).show();
        } else {
            if (selectedChannel != null) {
                releaseMediaPlayer();
                LTVApp.channelName = selectedChannel.getName();
                Intent intent = new Intent(LiveActivity.this, CatchUpActivity.class);
                someActivityResultLauncher.launch(intent);
            }
        }
    }

    /**
     * Opens the overlay menu one layer per call, the reverse of hideTiviLiveMenuStep. With
     * channels shown and categories hidden, the categories appear between 0.23 and 0.5 on the
     * current category. With both shown, it only focuses the categories. With neither shown, the
     * channel strip appears between 0 and 0.27 on the playing channel. The info bar and the other
     * focus targets are turned off first.
     */
    private void showTiviLiveMenu() {
        ly_control.setVisibility(View.GONE);
        showAndHideActionsButtons(false);
        setFocusButtons(false);
        setFocusTopView(false);
        if (recycler_channel.getVisibility() != View.GONE) {
            if (recycler_category.getVisibility() != View.GONE) {
                recycler_category.requestFocus();
                return;
            }
            recycler_category.setAlpha(0f);
            recycler_category.setVisibility(View.VISIBLE);
            recycler_category.setSelectedPosition(category_pos);
            recycler_category.requestFocus();
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(main_lay);
            constraintSet.setGuidelinePercent(R.id.vertical_line1, 0.23f);
            constraintSet.setGuidelinePercent(R.id.vertical_line2, 0.5f);
            constraintSet.setGuidelinePercent(R.id.horizontal_line1, 0f);
            constraintSet.setGuidelinePercent(R.id.horizontal_line2, 1f);
            constraintSet.applyTo(main_lay);
            forceLiveSurfaceFullscreen();
            // bringToFront draws the panels above the full-size surface, and categories go last so
            // they sit on top of the channels.
            recycler_channel.bringToFront();
            recycler_category.bringToFront();
            animateTiviPanelIn(recycler_category);
            return;
        }
        recycler_category.setVisibility(View.GONE);
        recycler_channel.setAlpha(0f);
        recycler_channel.setVisibility(View.VISIBLE);
        if (channelAdapter != null) {
            channelAdapter.setSelectedPosition(channel_pos);
        }
        recycler_channel.setSelectedPosition(channel_pos);
        recycler_channel.requestFocus();
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(main_lay);
        constraintSet.setGuidelinePercent(R.id.vertical_line1, 0f);
        constraintSet.setGuidelinePercent(R.id.vertical_line2, 0.27f);
        constraintSet.setGuidelinePercent(R.id.horizontal_line1, 0f);
        constraintSet.setGuidelinePercent(R.id.horizontal_line2, 1f);
        constraintSet.applyTo(main_lay);
        forceLiveSurfaceFullscreen();
        recycler_channel.bringToFront();
        animateTiviPanelIn(recycler_channel);
    }

    /**
     * Plays the highlighted row from the overlay menu. is_full is cleared around onChannelAction
     * because that method ignores clicks in fullscreen; it is then set back and applied with
     * setFull, which also hides the menu grids.
     */
    private void playTiviMenuChannel() {
        channel_pos = pre_channel_pos;
        EPGChannel epgChannel = epgChannels.get(channel_pos);
        is_full = false;
        onChannelAction(epgChannel, channel_pos, true, false);
        selectedChannel = epgChannel;
        channel_name = epgChannel.getName();
        if (txt_name != null) {
            txt_name.setText(channel_name);
        }
        if (txt_channel_name != null) {
            txt_channel_name.setText(channel_name);
        }
        refreshLiveInfoDetails();
        is_full = true;
        setFull();
    }

    /**
     * Asks for the parental PIN and, when it is correct, finishes the action that needed it. type
     * selects the follow-up: 0 list click, 1 next or previous zap, 2 number entry, 3 start-up
     * channel, 4 unlock toggle. When a dialog with the same tag already exists, none is shown. A
     * wrong or missing PIN only shows a toast.
     */
    private void showChannelLockDlgFragment(EPGChannel epgChannel, int position, int type) {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_channel_lock");
        if (prev != null) {
            fragmentTransaction.remove(prev);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        lockDlgFragment = LockDlgFragment.newInstance(preferenceHelper.getSharedPreferenceParentPassword());
        lockDlgFragment.setOnPinEventListener(new LockDlgFragment.OnPinEventListener() {
            @Override
            public void OnPinCorrect() {
                // Cases 1 to 3 repeat the steps their callers skipped. Case 0 sets channel_pos
                // because the list click had not set it yet.
                switch (type) {
                    case 0:
                        channel_pos = position;
                        playSelectedChannel(epgChannel);
                        break;
                    case 1:
                        playSelectedChannel(epgChannel);
                        if (!preferenceHelper.getSharedPreferenceISM3U()) {
                            handler.removeCallbacks(epgTicker);
                            epgTimer(stream_id);
                        } else {
                            showEpgInfo(null);
                        }
                        changeChannelInfo(channel_pos);
                        if (ly_control.getVisibility() == View.GONE) {
                            ly_control.setVisibility(View.VISIBLE);
                        }
                        handler.removeCallbacks(hideInfoTicker);
                        infoHideTimer();
                        txt_name.setText(channel_name);
                        recycler_channel.setSelectedPosition(channel_pos);
                        break;
                    case 2:
                        playSelectedChannel(epgChannel);
                        recycler_channel.setSelectedPosition(channel_pos);
                        handler.removeCallbacks(epgTicker);
                        getShortEpg(stream_id);
                        changeChannelInfo(channel_pos);
                        if (ly_control.getVisibility() == View.GONE && is_full) {
                            ly_control.setVisibility(View.VISIBLE);
                        }
                        handler.removeCallbacks(hideInfoTicker);
                        infoHideTimer();
                        break;
                    case 3:
                        // Case 3 re-reads the channel at channel_pos rather than using the
                        // argument, matching the position chosen in onCreate.
                        playSelectedChannel(epgChannels.get(channel_pos));
                        stream_id = epgChannels.get(channel_pos).getStream_id();
                        if (!preferenceHelper.getSharedPreferenceISM3U()) {
                            handler.removeCallbacks(epgTicker);
                            epgTimer(stream_id);
                        } else {
                            showEpgInfo(null);
                        }
                        txt_name.setText(channel_name);
                        changeChannelInfo(channel_pos);
                        recycler_channel.requestFocus();
                        recycler_channel.setSelectedPosition(channel_pos);
                        recycler_channel.scrollToPosition(channel_pos);
                        break;
                    // Case 4 reads is_locked right after controlLock returns to choose the icon
                    // and toast.
                    case 4:
                        controlLock(epgChannel, position);
                        showLockImageIcon(!epgChannel.is_locked());
                        if (epgChannel.is_locked())
                            Toast.makeText(LiveActivity.this, wordModels.getChannel_unlocked(), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(LiveActivity.this, wordModels.getChannel_locked(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void OnPinIncorrect() {
                Toast.makeText(LiveActivity.this, wordModels.getPin_incorrect(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnPutPinCode() {
                Toast.makeText(LiveActivity.this, wordModels.getPut_pin_code(), Toast.LENGTH_SHORT).show();
            }
        });
        lockDlgFragment.show(fm, "fragment_channel_lock");
    }

    /**
     * PIN gate for opening an adult category or the lock category. On success it records the
     * position, sets the group label and loads the category without changing the playing channel.
     */
    private void showLockDlgFragment(int position) {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_lock");
        if (prev != null) {
            fragmentTransaction.remove(prev);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        lockDlgFragment = LockDlgFragment.newInstance(preferenceHelper.getSharedPreferenceParentPassword());
        lockDlgFragment.setOnPinEventListener(new LockDlgFragment.OnPinEventListener() {
            @Override
            public void OnPinCorrect() {
                category_pos = position;
                categoryName = (category_pos + 1) + " • Group : " + categoryModels.get(category_pos).getName();

                epgChannels = RealmController.with().getLiveChannelsByCategory(categoryModels.get(position), "", preferenceHelper.getSharedPreferenceISM3U(), preferenceHelper.getSharedPreferenceLiveOrder());
                channelAdapter.updateData(epgChannels, -1);
                recycler_channel.setSelectedPosition(0);
            }

            @Override
            public void OnPinIncorrect() {
                Toast.makeText(LiveActivity.this, wordModels.getPin_incorrect(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnPutPinCode() {
                Toast.makeText(LiveActivity.this, wordModels.getPut_pin_code(), Toast.LENGTH_SHORT).show();
            }
        });
        lockDlgFragment.show(fm, "fragment_lock");
    }

    /**
     * Any action icon gaining focus restarts the info-bar countdown, so the bar stays up while the
     * user moves across the icons.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        if (hasFocus) {
            handler.removeCallbacks(hideInfoTicker);
            infoHideTimer();
        }

    }

    /**
     * Routes clicks from the top-bar texts, action icons and buttons by view ID. Home stops
     * playback and finishes this screen, saving the position only in the resume category.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_home:
                releaseMediaPlayer();
                if (categoryModels.get(category_pos).getId().equalsIgnoreCase("resume_id")) {
                    if (selectedChannel != null) saveCategoryAndChannelPosition();
                }
                finish();
                break;
            case R.id.txt_movie:
            case R.id.image_vod:
                goToVodActivity();
                break;
            case R.id.txt_series:
            case R.id.image_series:
                goToSeriesActivity();
                break;
            case R.id.image_subtitle:
                showSubtitleTrack();
                break;
            case R.id.image_audio:
                showAudioTrack();
                break;
            case R.id.image_epg:
            case R.id.btn_catch_up:
                goToCatchupActivity();
                break;
            case R.id.btn_fav:
                // btn_fav acts on the highlighted row at pre_channel_pos, while image_fav below
                // acts on the playing channel.
                if (epgChannels.size() > 0) {
                    EPGChannel epgChannel = epgChannels.get(pre_channel_pos);
                    if (epgChannel != null) {
                        controlFav(epgChannel, pre_channel_pos);
                        showFavImageIcon(!epgChannel.is_favorite());
                        if (epgChannel.is_favorite())
                            Toast.makeText(LiveActivity.this, wordModels.getChannel_removed_from_fav(), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(LiveActivity.this, wordModels.getChannel_added_to_fav(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_search:
                goToSearchActivity();
                break;
            case R.id.image_fav:
                if (selectedChannel != null) {
                    controlFav(selectedChannel, channel_pos);
                    showFavImageIcon(!selectedChannel.is_favorite());
                    if (selectedChannel.is_favorite())
                        Toast.makeText(LiveActivity.this, wordModels.getChannel_removed_from_fav(), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(LiveActivity.this, wordModels.getChannel_added_to_fav(), Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.image_search:
                ly_control.setVisibility(View.GONE);
                focusStatus = FocusStatus.second;
                showAndHideActionsButtons(false);

                showSearchDlgFragment();
                break;
            // Adult channels cannot be unlocked here and only show a toast. Unlocking a locked
            // channel needs the PIN; locking does not.
            case R.id.image_lock:
                if (selectedChannel != null) {
                    if (isAdultChannel(selectedChannel.getCategory_id(), selectedChannel.getCategory_name())) {
                        Toast.makeText(LiveActivity.this, wordModels.getChannel_locked_default(), Toast.LENGTH_SHORT).show();
                    } else {
                        if (selectedChannel.is_locked()) {
                            showChannelLockDlgFragment(selectedChannel, channel_pos, 4);
                        } else {
                            controlLock(selectedChannel, channel_pos);
                            showLockImageIcon(!selectedChannel.is_locked());
                            if (selectedChannel.is_locked())
                                Toast.makeText(LiveActivity.this, wordModels.getChannel_unlocked(), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(LiveActivity.this, wordModels.getChannel_locked(), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
                break;
        }
    }


    /**
     * Stores the selected channel's own category and row, which can differ from the open list, for
     * example when browsing favourites or resume. M3U matches the category by name and takes the
     * first match; other sources match by ID and take the last match. The row is the first name
     * match in that category's list. Both default to 0. selectedChannel must not be null.
     */
    private void saveCategoryAndChannelPosition() {

        int cat_pos = 0, chnl_pos = 0;
        if (preferenceHelper.getSharedPreferenceISM3U()) {
            String catName = selectedChannel.getCategory_name();
            for (int i = 0; i < categoryModels.size(); i++) {
                if (categoryModels.get(i).getName().equalsIgnoreCase(catName)) {
                    cat_pos = i;
                    break;
                }
            }
        } else {
            String catId = selectedChannel.getCategory_id();
            for (int i = 0; i < categoryModels.size(); i++) {
                if (categoryModels.get(i).getId().equalsIgnoreCase(catId)) {
                    cat_pos = i;
                }
            }
        }

        RealmResults<EPGChannel> epgChannels = RealmController.with().getLiveChannelsByCategory(categoryModels.get(cat_pos), "", preferenceHelper.getSharedPreferenceISM3U(), preferenceHelper.getSharedPreferenceLiveOrder());

        for (int i = 0; i < epgChannels.size(); i++) {
            if (selectedChannel.getName().equalsIgnoreCase(epgChannels.get(i).getName())) {
                chnl_pos = i;
                break;
            }
        }

        preferenceHelper.setSharedPreferenceCategoryPos(cat_pos);
        preferenceHelper.setSharedPreferenceChannelPos(chnl_pos);
    }

    /**
     * Stops, releases and forgets the player and detaches it from the view; does nothing when
     * there is no player. playVideo builds a new one when needed.
     */
    private void releaseMediaPlayer() {
        if (player == null) {
            return;
        }
        player.stop();
        player.release();
        player = null;
        playerView.setPlayer(null);
    }

    /**
     * On API 23 and lower the player is released in onPause, and on newer releases in onStop. This
     * is the usual ExoPlayer split that keeps video running while the screen is visible in
     * multi-window mode.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
        }
    }

    /**
     * Restarts the last stream when the player was released by a pause, stop or screen switch and
     * a URL is known.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (player == null && content_url != null) {
            playVideo(content_url);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
        }
    }

    private void goToSettingActivity() {
        releaseMediaPlayer();
        someActivityResultLauncher.launch(new Intent(LiveActivity.this, SettingActivity.class));
    }

    /**
     * Saves the position when the resume category is open and a channel was played, stops playback
     * and opens the add-group screen for a result.
     */
    private void goToAddGroupActivity() {
        if (categoryModels.get(category_pos).getId().equalsIgnoreCase("resume_id")) {
            if (selectedChannel != null) saveCategoryAndChannelPosition();
        }
        releaseMediaPlayer();
        Intent intent = new Intent(LiveActivity.this, AddGroupActivity.class);
        someActivityResultLauncher.launch(intent);
    }

    /**
     * Registered as a field initializer so that registration happens before the activity starts,
     * as the Activity Result API requires. Every child screen opened for a result reports to
     * onActivityResult.
     */
    public ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onActivityResult);

    /**
     * Acts only on RESULT_OK with data. from_search means the search screen saved new positions in
     * preferences: the screen goes fullscreen, reloads that category and picks the channel, using
     * 0 if the saved row is out of range. add_group reloads the categories. In both cases the
     * selected channel is played afterwards and focus returns to the channel grid.
     */
    private void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                if (data.getStringExtra("is_changed").equalsIgnoreCase("from_search")) {
                    is_full = true;
                    setFull();

                    category_pos = preferenceHelper.getSharedPreferenceCategoryPos();
                    channel_pos = preferenceHelper.getSharedPreferenceChannelPos();

                    epgChannels = RealmController.with().getLiveChannelsByCategory(categoryModels.get(category_pos), "", preferenceHelper.getSharedPreferenceISM3U(), preferenceHelper.getSharedPreferenceLiveOrder());
                    if (channel_pos > epgChannels.size() - 1)
                        channel_pos = 0;
                    channelAdapter.updateData(epgChannels, channel_pos);
                    selectedChannel = epgChannels.get(channel_pos);


                    recycler_category.setSelectedPosition(category_pos);
                    recycler_category.scrollToPosition(category_pos);
                    categoryAdapter.setCategoryPosition(category_pos);
                    if (!preferenceHelper.getSharedPreferenceISM3U()) {
                        handler.removeCallbacks(epgTicker);
                        epgTimer(selectedChannel.getStream_id());
                    } else {
                        showEpgInfo(null);
                    }
                    channel_name = selectedChannel.getName();
                    txt_name.setText(channel_name);
                    showFavImageIcon(selectedChannel.is_favorite());
                    changeChannelInfo(channel_pos);
                } else if (data.getStringExtra("is_changed").equalsIgnoreCase("add_group")) {
                    categoryModels = preferenceHelper.getSharedLiveCategoryModels();
                    categoryAdapter.setCategoryModels(categoryModels);
                    recycler_category.requestFocus();
                }
                playSelectedChannel(selectedChannel);
                setFocusButtons(false);
                recycler_channel.requestFocus();
                recycler_channel.setSelectedPosition(channel_pos);
            }
        }
    }

    /**
     * For M3U, the category name is checked for three lowercase substrings, case-sensitively.
     * Otherwise the category ID is looked up in Constants.xxx_live_categories.
     */
    private boolean isAdultChannel(String category_id, String category_name) {
        boolean xxx = false;
        if (preferenceHelper.getSharedPreferenceISM3U()) {
            if (category_name.contains("adult") || category_name.contains("xxx") || category_name.contains("porn")) {
                xxx = true;
            }
        } else {
            if (Constants.xxx_live_categories.contains(category_id)) {
                xxx = true;
            }
        }
        return xxx;
    }


    /**
     * Keeps playback going by reopening content_url after the stream ends or fails.
     */
    public class PlayerEventListener implements Player.Listener {
        private PlayerEventListener() {}

        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            // A live stream that ends is reopened from the same URL.
            if(playbackState == Player.STATE_ENDED){
                releaseMediaPlayer();
                playVideo(content_url);
            }
            else if(playbackState == Player.STATE_READY){
                // Reaching READY clears the failure count, so later errors get a fresh set of
                // retries.
                error_count=0;
            }
        }

        @Override
        public void onPlayerError(PlaybackException e) {

            // Falling behind the live window is recovered by reopening the stream, and this does
            // not count as a failure.
            if(e.errorCode==PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW){
                releaseMediaPlayer();
                playVideo(content_url);
            }
            else{
                // Other errors retry while error_count is 0 to 3, which gives four retries; the
                // fifth failure in a row releases the player and shows the placeholder. Example:
                // at count 3 a failure raises it to 4 and retries, and the next failure sees 4 > 3
                // and stops.
                if(error_count>3){
                    releaseMediaPlayer();
                    image_def.setVisibility(View.VISIBLE);
                }
                else{
                    error_count++;
                    releaseMediaPlayer();
                    playVideo(content_url);
                }
            }

        }
    }
}
