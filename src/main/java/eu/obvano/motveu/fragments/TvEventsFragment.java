/*
 * Shows one day's programme guide for a channel as a vertical list, with previous, next and today
 * buttons driving EpgDayViewModel. The channel comes from a ChannelIdProvider or the "channel_id"
 * argument, and the player's local broadcasts keep the list in step: a channel change reloads the
 * guide, and an event change rebinds the old and new rows. Tapping an event opens
 * EventDetailFragment over the activity's content. The userScrolled flag lets successful loads
 * scroll to the current event until the user drags, and day changes and channel changes clear it.
 */
package eu.obvano.motveu.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.button.MaterialButton;

import eu.obvano.motveu.activities.TvPlayerActivity;
import eu.obvano.motveu.adapter.PresenterAdapter;
import eu.obvano.motveu.presenters.EventPresenter;
import eu.obvano.motveu.viewmodel.EpgDayViewModel;
import eu.obvano.motveu.viewmodel.ViewModelFactory;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.EpgEvent;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.BottomSpacingDecoration;
import eu.obvano.motveu.utils.ChannelIdProvider;
import eu.obvano.motveu.utils.DateFormats;
import eu.obvano.motveu.utils.GridSpacingDecoration;
import eu.obvano.motveu.utils.EventIdProvider;
import eu.obvano.motveu.utils.RelativeDateFormatter;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TvEventsFragment extends BaseAnalyticsFragment {

    public static final String TAG = TvEventsFragment.class.getSimpleName();
    @BindView(R.id.recyclerview_programs)
    RecyclerView recyclerView;
    @BindView(R.id.textview_date)
    TextView dateTextView;
    @BindView(R.id.button_next)
    MaterialButton nextButton;
    @BindView(R.id.button_previous)
    MaterialButton previousButton;
    /**
     * Null until onActivityCreated; playerReceiver checks this before use.
     */
    private EpgDayViewModel viewModel;
    private PresenterAdapter<EpgEvent> adapter;
    private ChannelIdProvider selectedIdProvider;
    /**
     * Supplies the current event id, both to EventPresenter and to pick the row scrolled to after
     * a load; when null, -1 is used.
     */
    private EventIdProvider eventIdProvider;
    /**
     * Set in onAttach and used by RelativeDateFormatter to render the selected day.
     */
    private DateFormat dateFormat;
    private boolean userScrolled;
    /**
     * On a player channel change, switches the view model to the new channel id (0 when the extra
     * is missing), reloads the guide and allows auto-scroll again.
     */
    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) return;
            if (TextUtils.equals(intent.getAction(), TvPlayerActivity.BROADCAST_CHANNEL_CHANGED)) {
                long channelId = intent.getLongExtra("channel_id", 0);
                if (viewModel == null) return;
                viewModel.setChannel(channelId);
                viewModel.reloadEpg();
                resetScrollFlag();
            }
        }
    };
    /**
     * Rebinds the rows of the previous and new event ids; ids not in the list give -1 and are
     * skipped by the bounds checks.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) return;
            if (TextUtils.equals(intent.getAction(), TvPlayerActivity.BROADCAST_EVENT_CHANGED)) {
                long lastEventId = intent.getLongExtra("last_event_id", 0);
                long currentEventId = intent.getLongExtra("event_id", 0);
                List<EpgEvent> items = adapter.getItems();
                if (items != null) {
                    int lastEventPosition = indexOfEvent(items, lastEventId);
                    if (lastEventPosition >= 0 && lastEventPosition < adapter.getItemCount()) {
                        adapter.notifyItemChanged(lastEventPosition);
                    }
                    int currentEventPosition = indexOfEvent(items, currentEventId);
                    if (currentEventPosition >= 0 && currentEventPosition < adapter.getItemCount()) {
                        adapter.notifyItemChanged(currentEventPosition);
                    }
                }
            }
        }
    };

    /**
     * Lets the next successful load scroll to the current event again.
     */
    private void resetScrollFlag() {
        userScrolled = false;
    }

    /**
     * Returns the first matching position or -1; for example, ids [5, 7, 9] and eventId 9 give 2.
     */
    private int indexOfEvent(List<EpgEvent> items, long eventId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == eventId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The providers are kept in fields, not arguments; initViewModel still requires an arguments
     * bundle.
     */
    public static TvEventsFragment newInstance(ChannelIdProvider channelIdProvider, EventIdProvider eventIdProvider) {
        TvEventsFragment fragment = new TvEventsFragment();
        fragment.selectedIdProvider = channelIdProvider;
        fragment.eventIdProvider = eventIdProvider;
        return fragment;
    }

    /**
     * Unlike the channel list, the presenter needs only the event id provider, so this can run
     * before initViewModel.
     */
    private void setupRecyclerView() {
        // Setup adapter.
        EventPresenter presenter = new EventPresenter(eventIdProvider);
        adapter = new PresenterAdapter<>(presenter);
        adapter.setCallback(event ->
                openEventDetail(event.getId()));
        recyclerView.setAdapter(adapter);

        // Setup layout manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        int spacing = getResources().getDimensionPixelSize(R.dimen.wide_cards_vertical_spacing);
        recyclerView.addItemDecoration(new BottomSpacingDecoration(spacing));
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));
        } else {
            recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, 0));
        }
        // Only a touch drag sets the flag; scrollToPositionWithOffset from the observer does not.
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
     * Builds the view model from the serialized login, profile, edge and vendor arguments, and
     * throws if there is no arguments bundle. The channel comes from the provider when present,
     * otherwise from the "channel_id" argument, which reads 0 if absent.
     */
    private void initViewModel() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new IllegalStateException("Arguments Bundle is null.");
        }
        LoginResponse loginResponse = (LoginResponse) arguments.getSerializable("login_response");
        Profile currentProfile = (Profile) arguments.getSerializable("current_profile");
        Edge selectedEdge = (Edge) arguments.getSerializable("selected_edge");
        Vendor selectedVendor = (Vendor) arguments.getSerializable("vendor");
        ViewModelFactory factory = new ViewModelFactory(
                loginResponse,
                currentProfile,
                selectedEdge,
                selectedVendor
        );
        viewModel = new ViewModelProvider(this, factory).get(EpgDayViewModel.class);
        viewModel.setChannel(selectedIdProvider != null ? selectedIdProvider.getChannelId() : arguments.getLong("channel_id"));
        viewModel.setEventId(eventIdProvider != null ? eventIdProvider.getEventId() : -1);
    }

    /**
     * Registers both receivers locally; onStop removes them, so updates only arrive while started.
     */
    private void registerReceivers() {
        if (getContext() != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            IntentFilter playerFilter = new IntentFilter(TvPlayerActivity.BROADCAST_CHANNEL_CHANGED);
            localBroadcastManager.registerReceiver(playerReceiver, playerFilter);
            IntentFilter eventFilter = new IntentFilter(TvPlayerActivity.BROADCAST_EVENT_CHANGED);
            localBroadcastManager.registerReceiver(eventReceiver, eventFilter);
        }
    }

    /**
     * Copies this fragment's arguments and adds "event_id", then adds the detail screen, wrapped
     * in a NavigationFragment, over android.R.id.content in the activity's manager with a back
     * stack entry, so Back returns here. It does nothing when detached.
     */
    private void openEventDetail(long eventId) {
        if (getActivity() == null) return;
        logContentSelection("TV", eventId, "event_detail");

        Bundle arguments = new Bundle(getArguments());
        arguments.putLong("event_id", eventId);

        EventDetailFragment fragment = new EventDetailFragment();
        fragment.setArguments(arguments);

        NavigationFragment navigationFragment = new NavigationFragment();
        navigationFragment.setPendingFragment(fragment);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.vod_detail_enter, R.anim.vod_detail_exit,
                R.anim.vod_detail_enter, R.anim.vod_detail_exit
        );
        ft.addToBackStack(EventDetailFragment.TAG);
        ft.add(android.R.id.content, navigationFragment, EventDetailFragment.TAG);
        ft.commit();
    }

    private void unregisterReceivers() {
        if (getContext() != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            localBroadcastManager.unregisterReceiver(playerReceiver);
            localBroadcastManager.unregisterReceiver(eventReceiver);
        }
    }

    /**
     * Receivers are registered only while started, so guide reloads triggered by the player only
     * happen while this list is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerReceivers();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceivers();
    }

    /**
     * The date observer shows the selected day relative to today and enables previous and next
     * only where the view model has another day. The result observer clears the list while
     * loading, so the old day's events are not shown during the load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
        initViewModel();
        viewModel.getSelectedDate().observe(getViewLifecycleOwner(), calendar -> {
            if (calendar == null) return;
            Date date = calendar.getTime();
            dateTextView.setText(RelativeDateFormatter.formatRelativeDate(requireContext(), dateFormat, date));
            previousButton.setEnabled(viewModel.hasPreviousDay());
            nextButton.setEnabled(viewModel.hasNextDay());
        });
        viewModel.getEpgResult().observe(getViewLifecycleOwner(), listResource -> {
            if (listResource == null) return;
            switch (listResource.status) {
                case LOADING:
                    adapter.setItems(Collections.emptyList());
                    break;
                // Other statuses, such as an error, are ignored and leave the list as the loading
                // case cleared it.
                case SUCCESS:
                    adapter.setItems(listResource.data);
                    if (!userScrolled) {
                        long eventId = eventIdProvider != null ? eventIdProvider.getEventId() : -1;
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        if (layoutManager != null) {
                            int position = indexOfEvent(listResource.data, eventId);
                            // Puts the current event at the top; when it is not in the day's list,
                            // indexOfEvent gives -1 and the list goes to row 0.
                            layoutManager.scrollToPositionWithOffset(position >= 0 ? position : 0, 0);
                        }

                    }
                    break;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built on attach so the format is ready before the date observer first fires.
        dateFormat = DateFormats.getLocalizedDateFormat();
    }

    /**
     * Each day button moves the view model's date and re-enables auto-scroll, so the new day opens
     * at its current event or at its first row.
     */
    @OnClick(R.id.button_next)
    void onNextClick() {
        viewModel.nextDay();
        resetScrollFlag();
    }

    @OnClick(R.id.button_now)
    void onNowClick() {
        viewModel.today();
        resetScrollFlag();
    }

    @OnClick(R.id.button_previous)
    void onPreviousClick() {
        viewModel.previousDay();
        resetScrollFlag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_events, container, false);
        // Binding also wires the three @OnClick handlers to their buttons.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected String getScreenName() {
        return "Player Events Menu";
    }

    @Override
    protected boolean isScreenLoggable() {
        // Turns off automatic screen logging for this menu in the analytics base class.
        return false;
    }
}
