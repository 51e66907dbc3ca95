package eu.obvano.motveu.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.obvano.motveu.activities.TvPlayerActivity;
import eu.obvano.motveu.adapter.PresenterAdapter;
import eu.obvano.motveu.presenters.ChannelPresenter;
import eu.obvano.motveu.viewmodel.ChannelViewModelFactory;
import eu.obvano.motveu.viewmodel.TvChannelsViewModel;
import eu.obvano.motveu.model.Channel;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.BottomSpacingDecoration;
import eu.obvano.motveu.utils.ChannelIdProvider;
import eu.obvano.motveu.utils.GridSpacingDecoration;
import eu.obvano.motveu.utils.RightSpacingDecoration;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TvChannelsFragment extends BaseAnalyticsFragment {

    public static final String TAG = TvChannelsFragment.class.getSimpleName();
    /**
     * Refresh interval.
     */
    private static final long REFRESH_INTERVAL_MS = TimeUnit.SECONDS.toMillis(30);

    private static final long RETRY_INTERVAL_MS = TimeUnit.SECONDS.toMillis(5);
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.search_view)
    SearchView searchView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private TvChannelsViewModel viewModel;
    private PresenterAdapter<Channel> adapter;
    private ChannelIdProvider selectedIdProvider;
    private SearchQueryListener searchListener;
    private ChannelSelectionListener channelSelectionListener;
    private Handler handler;
    private Runnable refreshRunnable;
    private final Runnable hideSystemUiRunnable = () -> {
        if (!V()) return;
        if (H().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) return;

        if (m() == null) return;
        if (m().getWindow() != null) {
            // Immersive sticky full screen with hidden navigation.
            m().getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    };
    private boolean wasStarted;
    private boolean userScrolled;
    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!V()) return;
            if (TvPlayerActivity.ACTION_CHANNEL_CHANGED.equals(intent.getAction())) {
                long lastChannel = intent.getLongExtra("last_channel_id", 0);
                long currentChannel = intent.getLongExtra("channel_id", 0);
                List<Channel> items = adapter.getItems();
                if (items != null) {
                    int lastChannelPosition = indexOfChannel(items, lastChannel);
                    if (lastChannelPosition >= 0 && lastChannelPosition < adapter.c()) {
                        adapter.h(lastChannelPosition);
                    }
                    int currentChannelPosition = indexOfChannel(items, currentChannel);
                    if (currentChannelPosition >= 0 && currentChannelPosition < adapter.c()) {
                        adapter.h(currentChannelPosition);
                    }
                }
            }
        }
    };
    private final BroadcastReceiver invalidationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!V()) return;
            if ("notification_channels_invalidated".equals(intent.getAction())) {
                viewModel.invalidateChannels();
            }
        }
    };

    private void applyTopPadding(boolean hasMargin) {
        View view = Q();
        if (view == null) {
            return;
        }
        if (hasMargin) {
            view.setPaddingRelative(0, getTopInsetPx(), 0, 0);
        } else {
            view.setPaddingRelative(0, 0, 0, 0);
        }
    }

    private boolean onFilterMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            ChannelCategoriesFragment fragment =
                    ChannelCategoriesFragment.newInstance(viewModel.getChannelIds());
            fragment.r1(new Bundle(r()));
            fragment.setFilterListener(channelIds -> {
                s().F0();
                viewModel.setChannelIds(channelIds);
                if (channelSelectionListener != null) {
                    channelSelectionListener.applySelection(channelIds);
                }
            });
            NavigationFragment navigationFragment = new NavigationFragment();
            navigationFragment.setPendingFragment(fragment);
            FragmentTransaction ft = s().j();
            ft.setCustomAnimations(
                    R.anim.vod_detail_enter, R.anim.vod_detail_exit,
                    R.anim.vod_detail_enter, R.anim.vod_detail_exit
            );
            ft.f(ChannelCategoriesFragment.TAG);
            ft.b(R.id.root_view, navigationFragment, ChannelCategoriesFragment.TAG);
            ft.h();
        }
        return false;
    }

    private int indexOfChannel(List<Channel> items, long channelId) {
        int itemPosition = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == channelId) {
                itemPosition = i;
                break;
            }
        }
        return itemPosition;
    }

    private RecyclerView.LayoutManager createLayoutManager() {
        int spanCount = 1;
        boolean isTablet = H().getBoolean(R.bool.isTablet);
        boolean isPortrait = H().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        if (isTablet && isPortrait) {
            spanCount = 2;
        }
        return new GridLayoutManager(t(), spanCount);
    }

    public static TvChannelsFragment newInstance(ChannelIdProvider selectedId,
                                                 SearchQueryListener searchListener,
                                                 ChannelSelectionListener channelSelectionListener) {
        TvChannelsFragment fragment = new TvChannelsFragment();
        fragment.selectedIdProvider = selectedId;
        fragment.searchListener = searchListener;
        fragment.channelSelectionListener = channelSelectionListener;
        return fragment;
    }

    private void openChannel(Channel channel) {
        logContentSelection("Channel", channel.getId(), "channel_playback");
        Intent intent = new Intent(t(), TvPlayerActivity.class);
        intent.setAction(TvPlayerActivity.ACTION_PLAY_CHANNEL);
        intent.putExtra("channel_id", channel.getId());
        B1(intent);
    }

    private void setupRecyclerView() {
        ChannelPresenter presenter = new ChannelPresenter(
                com.bumptech.glide.Glide.with(this),
                selectedIdProvider,
                viewModel::getChannelDetails,
                true
        );
        adapter = new PresenterAdapter<>(presenter);
        adapter.setOnItemClickListener(this::openChannel);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(createLayoutManager());
        int spacing = H().getDimensionPixelSize(R.dimen.wide_cards_vertical_spacing);
        recyclerView.i(new RightSpacingDecoration(spacing));
        recyclerView.i(new BottomSpacingDecoration(spacing));
        if (H().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.i(new GridSpacingDecoration(spacing));
        } else {
            recyclerView.i(new GridSpacingDecoration(spacing, 0));
        }

        recyclerView.l(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolled = true;
                }
            }
        });
    }

    private void setupSearchView() {
        // update search query to saved state
        String query = viewModel.getSearchQuery();
        if (!TextUtils.isEmpty(query)) {
            searchView.setQuery(query, false);
            searchView.setIconified(false);
            searchView.clearFocus();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean a(String query) {
                viewModel.setSearchQuery(query);
                if (searchListener != null) {
                    searchListener.setQuery(query);
                }
                return true;
            }

            @Override
            public boolean b(String newText) {
                viewModel.setSearchQuery(newText);
                if (searchListener != null) {
                    searchListener.setQuery(newText);
                }
                searchView.clearFocus();
                return true;
            }
        });
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus &&
                    H().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                handler.postDelayed(hideSystemUiRunnable, 300);
            }
        });
    }

    private void initViewModel() {
        Bundle arguments = r();
        if (arguments == null) {
            throw new IllegalStateException("Arguments Bundle is null");
        }
        LoginResponse loginResponse = (LoginResponse) arguments.getSerializable("login_response");
        Profile currentProfile = (Profile) arguments.getSerializable("current_profile");
        Edge selectedEdge = (Edge) arguments.getSerializable("selected_edge");
        String channelType = arguments.getString("channel_type");
        ChannelViewModelFactory factory = new ChannelViewModelFactory(
                loginResponse,
                currentProfile,
                selectedEdge
        );
        viewModel = new ViewModelProvider(this, factory).get(TvChannelsViewModel.class);
        viewModel.setChannelType(channelType);
        String query = (searchListener != null) ? searchListener.getQuery() : null;
        if (query != null) {
            viewModel.setSearchQuery(query);
        }
        List<Long> channelIds = (channelSelectionListener != null) ?
                channelSelectionListener.getSelectedIds() : null;
        if (channelIds != null) {
            viewModel.setChannelIds(channelIds);
        }
    }

    private void registerReceivers() {
        if (t() != null) {
            IntentFilter intentFilter = new IntentFilter(TvPlayerActivity.ACTION_CHANNEL_CHANGED);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(t());
            localBroadcastManager.registerReceiver(playerReceiver, intentFilter);
            IntentFilter notificationFilter = new IntentFilter("notification_channels_invalidated");
            localBroadcastManager.registerReceiver(invalidationReceiver, notificationFilter);
        }
    }

    private int getTopInsetPx() {
        if (t() == null) return 0;
        return (int)(24 * H().getDisplayMetrics().density);
    }

    private void unregisterReceivers() {
        if (t() != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(t());
            localBroadcastManager.unregisterReceiver(playerReceiver);
            localBroadcastManager.unregisterReceiver(invalidationReceiver);
        }
    }

    private void tintFilterIcon() {
        MenuItem filterMenuItem = toolbar.getMenu().findItem(R.id.action_filter);
        if (filterMenuItem == null || t() == null) {
            return;
        }
        int highlightColor = ContextCompat.d(t(), R.color.colorLightGray);
        filterMenuItem.getIcon().setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void J0() {
        super.J0();
        if (wasStarted) {
            viewModel.refresh();
        } else {
            wasStarted = true;
        }
        registerReceivers();
        // Refresh the list periodically.
        handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
    }

    @Override
    public void K0() {
        super.K0();
        unregisterReceivers();
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void L0(View view, Bundle savedInstanceState) {
        super.L0(view, savedInstanceState);

        if (m() != null) {
            m().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    visibility -> {
                        if (t() == null) return;
                        if (H().getConfiguration().orientation !=
                                Configuration.ORIENTATION_LANDSCAPE) return;

                        boolean navigationVisible = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
                        applyTopPadding(navigationVisible);
                    });
        }

        toolbar.x(R.menu.toolbar_tv_channels);
        tintFilterIcon();
        toolbar.setOnMenuItemClickListener(item -> onFilterMenuItemClick(item));
    }

    @Override
    public void g0(Bundle savedInstanceState) {
        super.g0(savedInstanceState);
        initViewModel();
        setupRecyclerView();
        setupSearchView();

        viewModel.getChannels().observe(R(), listResource -> {
            if (listResource == null) return;
            switch (listResource.a) {
                case SUCCESS:
                    adapter.setItems(listResource.b);
                    if (!userScrolled) {
                        long channelId = selectedIdProvider != null ?
                                selectedIdProvider.getChannelId() : -1;
                        int position = indexOfChannel(listResource.b, channelId);
                        recyclerView.j1(position);
                    }
                    break;
            }
        });
        viewModel.getChannelUpdates().observe(R(), listResource -> {
            if (listResource == null) return;
            switch (listResource.a) {
                case SUCCESS:
                    adapter.j(0, adapter.c(), listResource.b);
                    break;
            }
        });
    }

    @Override
    public void m0(Bundle savedInstanceState) {
        super.m0(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        refreshRunnable = () -> {
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                adapter.i(0, adapter.c());
                handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
            } else {
                handler.postDelayed(refreshRunnable, RETRY_INTERVAL_MS);
            }
        };
    }

    @Override
    public View q0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_channels, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected String getScreenName() {
        return "Player Channels Menu";
    }

    @Override
    protected boolean shouldLogScreenView() {
        return false;
    }

    public interface ChannelSelectionListener {

        List<Long> getSelectedIds();

        void applySelection(List<Long> ids);
    }

    public interface SearchQueryListener {

        String getQuery();

        void setQuery(String query);
    }
}
