/*
 * Shows the TV channels as a searchable, filterable grid and opens the player activity when a
 * channel is tapped. onCreate builds the main-thread handler and refresh task, onViewCreated sets
 * up the toolbar menu and system UI listener, and onActivityCreated builds the view model, then
 * the adapter and search view, then observes the channel and current-event data. onStart and
 * onStop register the local broadcast receivers and schedule or cancel the periodic refresh. The
 * filter text and chosen channel ids are read from, and written back to, the two listeners passed
 * to newInstance. The userScrolled flag is shared between the scroll listener and the channel
 * observer.
 */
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
import eu.obvano.motveu.viewmodel.ChannelListViewModelFactory;
import eu.obvano.motveu.viewmodel.ChannelListViewModel;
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

    /**
     * Delay used when the refresh task finds the list moving, so rebinding is retried after 5 s
     * instead of waiting the full 30 s.
     */
    private static final long RETRY_INTERVAL_MS = TimeUnit.SECONDS.toMillis(5);
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.search_view)
    SearchView searchView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Assigned in initViewModel during onActivityCreated; the receivers, search view and menu
     * handler all assume it is already set.
     */
    private ChannelListViewModel viewModel;
    private PresenterAdapter<Channel> adapter;
    /**
     * Passed to ChannelPresenter and read after each successful load to pick the row to scroll to;
     * may be null, giving id -1.
     */
    private ChannelIdProvider selectedIdProvider;
    private SearchQueryListener searchListener;
    private ChannelSelectionListener channelSelectionListener;
    /**
     * Main-looper handler created in onCreate; it runs both refreshRunnable and
     * hideSystemUiRunnable.
     */
    private Handler handler;
    private Runnable refreshRunnable;
    /**
     * Posted 300 ms after the search view loses focus in landscape. It checks again that the
     * fragment is added, still landscape and still has an activity, because any of these can
     * change during the delay.
     */
    private final Runnable hideSystemUiRunnable = () -> {
        if (!isAdded()) return;
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) return;

        if (getActivity() == null) return;
        if (getActivity().getWindow() != null) {
            // Immersive sticky full screen with hidden navigation.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    };
    /**
     * Tells the first onStart apart from later ones, so only a return to the screen calls
     * reloadIfStale.
     */
    private boolean wasStarted;
    /**
     * Set once the user drags the list; after that, successful loads stop jumping to the selected
     * channel. It is never cleared in this class.
     */
    private boolean userScrolled;
    /**
     * When the player switches channel, rebinds the rows for the old and new channel ids so each
     * can redraw. A missing extra reads as 0, and an id not in the list gives -1, which the bounds
     * checks skip.
     */
    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) return;
            if (TvPlayerActivity.BROADCAST_CHANNEL_CHANGED.equals(intent.getAction())) {
                long lastChannel = intent.getLongExtra("last_channel_id", 0);
                long currentChannel = intent.getLongExtra("channel_id", 0);
                List<Channel> items = adapter.getItems();
                if (items != null) {
                    int lastChannelPosition = indexOfChannel(items, lastChannel);
                    if (lastChannelPosition >= 0 && lastChannelPosition < adapter.getItemCount()) {
                        adapter.notifyItemChanged(lastChannelPosition);
                    }
                    int currentChannelPosition = indexOfChannel(items, currentChannel);
                    if (currentChannelPosition >= 0 && currentChannelPosition < adapter.getItemCount()) {
                        adapter.notifyItemChanged(currentChannelPosition);
                    }
                }
            }
        }
    };
    /**
     * Reloads the channel list through the view model whenever the
     * "notification_channels_invalidated" local broadcast arrives.
     */
    private final BroadcastReceiver invalidationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) return;
            if ("notification_channels_invalidated".equals(intent.getAction())) {
                viewModel.refreshChannels();
            }
        }
    };

    /**
     * Called from the system UI visibility listener: adds a 24 dp top inset while the navigation
     * bar is shown in landscape and removes it otherwise. It does nothing before the view exists.
     */
    private void applyTopPadding(boolean hasMargin) {
        View view = getView();
        if (view == null) {
            return;
        }
        if (hasMargin) {
            view.setPaddingRelative(0, getTopInsetPx(), 0, 0);
        } else {
            view.setPaddingRelative(0, 0, 0, 0);
        }
    }

    /**
     * Opens ChannelCategoriesFragment, seeded with the view model's current channel ids and
     * wrapped in a NavigationFragment, inside this fragment's child manager. When a filter is
     * chosen, the screen is popped and the ids go to the view model and the selection listener.
     * The method reports false for every item.
     */
    private boolean onFilterMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            ChannelCategoriesFragment fragment =
                    ChannelCategoriesFragment.newInstance(viewModel.getChannelIds());
            // Copies this fragment's arguments (login, profile, edge, channel type) into the
            // bundle newInstance created; requireArguments throws if that bundle were missing.
            fragment.requireArguments().putAll(getArguments());
            fragment.setFilterListener(channelIds -> {
                // Pops the filter screen first, so it closes before the list is filtered again.
                getChildFragmentManager().popBackStack();
                viewModel.setChannelIds(channelIds);
                if (channelSelectionListener != null) {
                    channelSelectionListener.applySelection(channelIds);
                }
            });
            NavigationFragment navigationFragment = new NavigationFragment();
            navigationFragment.setPendingFragment(fragment);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setCustomAnimations(
                    R.anim.vod_detail_enter, R.anim.vod_detail_exit,
                    R.anim.vod_detail_enter, R.anim.vod_detail_exit
            );
            ft.addToBackStack(ChannelCategoriesFragment.TAG);
            // Uses add rather than replace, so the channel grid stays under the filter overlay and
            // returns when the back stack entry is popped.
            ft.add(R.id.root_view, navigationFragment, ChannelCategoriesFragment.TAG);
            ft.commit();
        }
        return false;
    }

    /**
     * Linear scan returning the first position whose id matches, or -1. For example, ids [10, 20,
     * 30] and channelId 20 give 1; an id of -1 from a missing provider gives -1.
     */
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

    /**
     * Two columns only on a tablet in portrait, one otherwise. For example, a tablet in landscape
     * or a phone in portrait gets spanCount 1.
     */
    private RecyclerView.LayoutManager createLayoutManager() {
        int spanCount = 1;
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        boolean isPortrait = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        if (isTablet && isPortrait) {
            spanCount = 2;
        }
        return new GridLayoutManager(getContext(), spanCount);
    }

    /**
     * The listeners are kept in fields, not in the arguments bundle. The caller must still set
     * arguments, or initViewModel throws.
     */
    public static TvChannelsFragment newInstance(ChannelIdProvider selectedId,
                                                 SearchQueryListener searchListener,
                                                 ChannelSelectionListener channelSelectionListener) {
        TvChannelsFragment fragment = new TvChannelsFragment();
        fragment.selectedIdProvider = selectedId;
        fragment.searchListener = searchListener;
        fragment.channelSelectionListener = channelSelectionListener;
        return fragment;
    }

    /**
     * Launches the player with ACTION_PLAY_CHANNEL and the "channel_id" extra, the same key the
     * player's change broadcasts carry back to this fragment.
     */
    private void openChannel(Channel channel) {
        logContentSelection("Channel", channel.getId(), "channel_playback");
        Intent intent = new Intent(getContext(), TvPlayerActivity.class);
        intent.setAction(TvPlayerActivity.ACTION_PLAY_CHANNEL);
        intent.putExtra("channel_id", channel.getId());
        startActivity(intent);
    }

    /**
     * Must run after initViewModel: the bound reference viewModel::getCurrentEvent is evaluated
     * here and would throw on a null view model. Item decorations are added on each call, so it
     * should run once per view.
     */
    private void setupRecyclerView() {
        ChannelPresenter presenter = new ChannelPresenter(
                com.bumptech.glide.Glide.with(this),
                selectedIdProvider,
                viewModel::getCurrentEvent,
                true
        );
        adapter = new PresenterAdapter<>(presenter);
        adapter.setCallback(this::openChannel);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(createLayoutManager());
        int spacing = getResources().getDimensionPixelSize(R.dimen.wide_cards_vertical_spacing);
        // Right and bottom spacing always apply; only the GridSpacingDecoration arguments depend
        // on orientation.
        recyclerView.addItemDecoration(new RightSpacingDecoration(spacing));
        recyclerView.addItemDecoration(new BottomSpacingDecoration(spacing));
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));
        } else {
            recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, 0));
        }

        // Only SCROLL_STATE_DRAGGING, a touch drag, sets the flag; the observer's own
        // scrollToPosition does not.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolled = true;
                }
            }
        });
    }

    /**
     * Restores the filter held by the view model (possibly taken from searchListener in
     * initViewModel): it expands the search view with that text and clears focus so the keyboard
     * does not open. Each text change and submit goes to both the view model and the listener.
     */
    private void setupSearchView() {
        // update search query to saved state
        String query = viewModel.getFilter();
        if (!TextUtils.isEmpty(query)) {
            searchView.setQuery(query, false);
            searchView.setIconified(false);
            searchView.clearFocus();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                viewModel.setFilter(query);
                if (searchListener != null) {
                    searchListener.setQuery(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                viewModel.setFilter(newText);
                if (searchListener != null) {
                    searchListener.setQuery(newText);
                }
                // Submitting also drops focus, which closes the keyboard and, in landscape, sets
                // off the focus listener below.
                searchView.clearFocus();
                return true;
            }
        });
        // When focus is lost in landscape, full screen is restored 300 ms later through the
        // handler.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus &&
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                handler.postDelayed(hideSystemUiRunnable, 300);
            }
        });
    }

    /**
     * Builds the view model from the serialized login, profile and edge arguments. It throws if
     * the fragment has no arguments bundle. Because the provider is scoped to this fragment, the
     * same instance is returned after a configuration change. Values from the listeners then
     * override the filter and channel ids when present.
     */
    private void initViewModel() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new IllegalStateException("Arguments Bundle is null");
        }
        LoginResponse loginResponse = (LoginResponse) arguments.getSerializable("login_response");
        Profile currentProfile = (Profile) arguments.getSerializable("current_profile");
        Edge selectedEdge = (Edge) arguments.getSerializable("selected_edge");
        String channelType = arguments.getString("channel_type");
        ChannelListViewModelFactory factory = new ChannelListViewModelFactory(
                loginResponse,
                currentProfile,
                selectedEdge
        );
        viewModel = new ViewModelProvider(this, factory).get(ChannelListViewModel.class);
        viewModel.setGroup(channelType);
        // A null query, or no listener, leaves the view model's existing filter unchanged.
        String query = (searchListener != null) ? searchListener.getQuery() : null;
        if (query != null) {
            viewModel.setFilter(query);
        }
        List<Long> channelIds = (channelSelectionListener != null) ?
                channelSelectionListener.getSelectedIds() : null;
        if (channelIds != null) {
            viewModel.setChannelIds(channelIds);
        }
    }

    /**
     * Registers both receivers with LocalBroadcastManager; onStop removes them through
     * unregisterReceivers, so broadcasts only arrive while started.
     */
    private void registerReceivers() {
        if (getContext() != null) {
            IntentFilter intentFilter = new IntentFilter(TvPlayerActivity.BROADCAST_CHANNEL_CHANGED);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            localBroadcastManager.registerReceiver(playerReceiver, intentFilter);
            IntentFilter notificationFilter = new IntentFilter("notification_channels_invalidated");
            localBroadcastManager.registerReceiver(invalidationReceiver, notificationFilter);
        }
    }

    /**
     * Converts 24 dp to pixels by truncating; for example, density 2.75 gives 66 px. It returns 0
     * when detached.
     */
    private int getTopInsetPx() {
        if (getContext() == null) return 0;
        return (int)(24 * getResources().getDisplayMetrics().density);
    }

    private void unregisterReceivers() {
        if (getContext() != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            localBroadcastManager.unregisterReceiver(playerReceiver);
            localBroadcastManager.unregisterReceiver(invalidationReceiver);
        }
    }

    /**
     * Tints the filter icon light gray with SRC_IN, which replaces the icon's colors and keeps its
     * shape.
     */
    private void tintFilterIcon() {
        MenuItem filterMenuItem = toolbar.getMenu().findItem(R.id.action_filter);
        if (filterMenuItem == null || getContext() == null) {
            return;
        }
        int highlightColor = ContextCompat.getColor(getContext(), R.color.colorLightGray);
        filterMenuItem.getIcon().setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Each start posts one refresh task and each stop removes it, so copies never pile up across
     * start and stop cycles.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (wasStarted) {
            viewModel.reloadIfStale();
        } else {
            wasStarted = true;
        }
        registerReceivers();
        // Refresh the list periodically.
        handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceivers();
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Listens on the activity's decor view; in landscape, the top padding follows navigation bar
     * visibility, and other orientations are ignored.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    visibility -> {
                        if (getContext() == null) return;
                        if (getResources().getConfiguration().orientation !=
                                Configuration.ORIENTATION_LANDSCAPE) return;

                        // The hide-navigation bit being clear means the navigation bar is showing,
                        // so padding is added.
                        boolean navigationVisible = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
                        applyTopPadding(navigationVisible);
                    });
        }

        toolbar.inflateMenu(R.menu.toolbar_tv_channels);
        tintFilterIcon();
        toolbar.setOnMenuItemClickListener(item -> onFilterMenuItemClick(item));
    }

    /**
     * Order matters: setupRecyclerView needs the view model, and both observers need the adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewModel();
        setupRecyclerView();
        setupSearchView();

        // Only SUCCESS is handled; loading or error results leave the current items in place.
        viewModel.getChannels().observe(getViewLifecycleOwner(), listResource -> {
            if (listResource == null) return;
            switch (listResource.status) {
                case SUCCESS:
                    adapter.setItems(listResource.data);
                    if (!userScrolled) {
                        long channelId = selectedIdProvider != null ?
                                selectedIdProvider.getChannelId() : -1;
                        // Scrolls to the channel the provider reports, for example, position 3
                        // when that channel is fourth in the loaded list.
                        int position = indexOfChannel(listResource.data, channelId);
                        recyclerView.scrollToPosition(position);
                    }
                    break;
            }
        });
        viewModel.getCurrentEvents().observe(getViewLifecycleOwner(), listResource -> {
            if (listResource == null) return;
            switch (listResource.status) {
                case SUCCESS:
                    // Rebinds every row with the current-events list as payload, so rows can
                    // update in part without reloading channels.
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount(), listResource.data);
                    break;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        // While the list is idle, rebinds every row and reschedules itself in 30 s; while it is
        // scrolling, it skips the rebind and retries in 5 s. It keeps rescheduling until onStop
        // removes it.
        refreshRunnable = () -> {
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
            } else {
                handler.postDelayed(refreshRunnable, RETRY_INTERVAL_MS);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_channels, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected String getScreenName() {
        return "Player Channels Menu";
    }

    /**
     * Turns off automatic screen logging for this menu in the analytics base class.
     */
    @Override
    protected boolean isScreenLoggable() {
        return false;
    }

    /**
     * Implemented by the host to keep the channel filter: getSelectedIds is read in initViewModel,
     * and applySelection receives the ids chosen in the filter screen.
     */
    public interface ChannelSelectionListener {

        List<Long> getSelectedIds();

        void applySelection(List<Long> ids);
    }

    /**
     * Implemented by the host to keep the search text: getQuery seeds the view model, and setQuery
     * receives each change and submit.
     */
    public interface SearchQueryListener {

        String getQuery();

        void setQuery(String query);
    }
}
