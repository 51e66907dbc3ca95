/*
 * Lists the channels of the group named by the channel_type argument in a grid and opens the
 * player for a tapped item. The grid's column count depends on device class and orientation. A
 * view model built from the session objects in the arguments supplies the channel list and a
 * separate stream of current events, and the events are pushed to the rows as a change payload.
 * After each start, a main-thread poll asks the view model to reload events every ten seconds and
 * delays itself while the list scrolls. Starts after the first also call reloadIfStale.
 */
package eu.obvano.motveu.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.obvano.motveu.activities.TvPlayerActivity;
import eu.obvano.motveu.adapter.PresenterAdapter;
import eu.obvano.motveu.viewmodel.ChannelListViewModel;
import eu.obvano.motveu.viewmodel.ChannelListViewModelFactory;
import eu.obvano.motveu.model.Channel;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.presenters.ChannelPresenter;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.BottomSpacingDecoration;
import eu.obvano.motveu.utils.RightSpacingDecoration;
import eu.obvano.motveu.utils.GridSpacingDecoration;

import java.util.Collections;

public class ChannelsFragment extends BaseAnalyticsFragment {

    /**
     * Milliseconds between event reloads while the list is idle.
     */
    private static final int POLL_DELAY = 10000; // 10 seconds

    private PresenterAdapter<Channel> channelAdapter;
    private ChannelListViewModel viewModel;
    private Handler handler;
    /**
     * False until the first onStart, so only later starts call reloadIfStale.
     */
    private boolean hasResumed;

    @BindView(R.id.text_view_no_channels)
    TextView noChannels;

    @BindView(R.id.progressbar)
    ProgressBar progressBar;

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    /**
     * Reschedules itself, so one post keeps the loop running until removeCallbacks. While the list
     * scrolls, the reload is skipped and retried after 2 seconds instead of 10.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                // user is scrolling, postpone refresh
                handler.postDelayed(pollRunnable, 2000);
                return;
            }
            viewModel.reloadEvents();
            handler.postDelayed(this, POLL_DELAY);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channels, container, false);
        ButterKnife.bind(this, view);
        // The presenter lambda and the refresh lambda read viewModel only when invoked; it is
        // assigned later, in onActivityCreated.
        setupRecyclerView();
        swipeRefreshLayout.setOnRefreshListener(() -> viewModel.refreshChannels());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            throw new IllegalStateException("Arguments Bundle is null.");
        }
        LoginResponse loginResponse = (LoginResponse) bundle.getSerializable("login_response");
        Profile profile = (Profile) bundle.getSerializable("current_profile");
        Edge selectedEdge = (Edge) bundle.getSerializable("selected_edge");
        // A missing channel_type defaults to "channel", the same default that getScreenName and
        // isScreenLoggable use.
        String channelType = bundle.getString("channel_type", "channel");
        ChannelListViewModelFactory viewModelFactory = new ChannelListViewModelFactory(loginResponse, profile, selectedEdge);
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ChannelListViewModel.class);
        viewModel.setGroup(channelType);
        viewModel.getChannels().observe(getViewLifecycleOwner(), resource -> {
            if (resource == null) {
                return;
            }
            // Any non-null update ends the pull-to-refresh spinner, LOADING included.
            swipeRefreshLayout.setRefreshing(false);
            switch (resource.status) {
                case LOADING:
                case ERROR:
                    // While loading or after an error, the list is emptied and the empty message
                    // hidden, so that message appears only for a successful empty result.
                    channelAdapter.setItems(Collections.emptyList());
                    noChannels.setVisibility(View.GONE);
                    break;

                case SUCCESS:
                    channelAdapter.setItems(resource.data);
                    // For example, a successful null or empty list shows the "no channels" text.
                    noChannels.setVisibility(resource.data != null && !resource.data.isEmpty() ? View.GONE : View.VISIBLE);
                    break;
            }
        });

        viewModel.getCurrentEvents().observe(getViewLifecycleOwner(), resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    // Every row is marked changed with the events as payload, so what each row
                    // updates depends on the adapter's payload handling.
                    channelAdapter.notifyItemRangeChanged(0, channelAdapter.getItemCount(), resource.data);
                    break;
            }
        });

        // Created here, after onCreateView, so it exists before onStart posts the poll to it.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (hasResumed) {
            viewModel.reloadIfStale();
        } else {
            hasResumed = true;
        }
        handler.removeCallbacks(pollRunnable); // one poll loop, however often the page starts
        // The first poll runs 2 seconds after each start, then every POLL_DELAY.
        handler.postDelayed(pollRunnable, 2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending posts ends the self-rescheduling loop.
        handler.removeCallbacks(pollRunnable);
    }

    private RecyclerView.LayoutManager createLayoutManager() {
        boolean tablet = getResources().getBoolean(R.bool.isTablet);
        // Tablets get 2 columns in portrait and 3 in landscape; phones get 1 and 2.
        int numberColumns = tablet
                ? getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3
                : getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;

        return new GridLayoutManager(getContext(), numberColumns);
    }

    private void setupRecyclerView() {
        progressBar.setVisibility(View.GONE);

        ChannelPresenter presenter = new ChannelPresenter(
                com.bumptech.glide.Glide.with(this),
                null,
                id -> viewModel.getCurrentEvent(id),
                false);
        channelAdapter = new PresenterAdapter<>(presenter);
        // Tapping an item opens the player for that channel.
        channelAdapter.setCallback(this::openPlayer);

        recyclerView.setAdapter(channelAdapter);
        recyclerView.setLayoutManager(createLayoutManager());

        int gridSpacing = getResources().getDimensionPixelSize(R.dimen.wide_cards_vertical_spacing);
        // All three decorations use the same spacing dimension.
        recyclerView.addItemDecoration(new GridSpacingDecoration(gridSpacing));
        recyclerView.addItemDecoration(new RightSpacingDecoration(gridSpacing));
        recyclerView.addItemDecoration(new BottomSpacingDecoration(gridSpacing));
    }

    private void openPlayer(Channel channel) {
        logContentSelection("Channel", channel.getId(), "channel_playback");

        Intent intent = new Intent(getActivity(), TvPlayerActivity.class);
        // The new Bundle copies every argument, the session objects included, so the player gets
        // the same context plus the channel id and type.
        intent.putExtras(new Bundle(getArguments()));
        intent.putExtra("channel_id", channel.getId());
        intent.putExtra("channel_type", getArguments().getString("channel_type"));
        startActivity(intent);
    }

    @Override
    protected String getScreenName() {
        String channelType = getArguments().getString("channel_type", "channel");
        // Any type other than "radio", the default "channel" included, is reported as Channels.
        return "radio".equals(channelType) ? "Radios" : "Channels";
    }

    @Override
    protected boolean isScreenLoggable() {
        String channelType = getArguments().getString("channel_type", "channel");
        // Only the "channel" type is logged, so radios and other groups are not.
        return "channel".equals(channelType);
    }
}
