/*
 * Builds a one-day EPG grid, with channels down the side and 48 half-hour columns across, fed by
 * EpgViewModel. The channel observer stores the channel list, and the events observer, which waits
 * for that list, turns each event into an EpgEventShell. Each shell gets pixel offsets clipped to
 * the day and to the previous event of its channel. showGrid hands channels and shells to
 * TimelineAdapter, which flattens them into the item order that TimelineLayoutManager places, and
 * it scrolls once to centre the current time. A channel click opens the player, and an event click
 * stacks a detail screen over the activity.
 */
package eu.obvano.motveu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import eu.obvano.motveu.activities.TvPlayerActivity;
import eu.obvano.motveu.layout.TimelineLayoutManager;
import eu.obvano.motveu.model.Channel;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.EpgEvent;
import eu.obvano.motveu.model.EpgEventShell;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.DateFormats;
import eu.obvano.motveu.utils.ImageUrls;
import eu.obvano.motveu.viewmodel.EpgViewModel;
import eu.obvano.motveu.viewmodel.ViewModelFactory;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The third TV tab: the EPG grid of the TV channels (rows) by time (columns) for today.
 */
public class TimelineFragment extends BaseAnalyticsFragment {

    /**
     * 24 hours of two half-hour columns each, so 48 time cells. showGrid also derives the day's
     * end from it: 48 × 30 min = 24 h.
     */
    private static final int TIME_COLUMN_COUNT = 24 * 2;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyTextView;

    private EpgViewModel viewModel;
    private TimelineAdapter adapter;
    private List<Channel> channels;
    /**
     * Set once the grid has scrolled to the current time, so later rebuilds of the grid keep the
     * user's position.
     */
    private boolean scrolledToNow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeline, container, false);
        recyclerView = view.findViewById(R.id.recycler_view_timeline);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyTextView = view.findViewById(R.id.text_view_empty);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) {
            // The session objects below are read from these arguments, and the player and detail
            // screens get copies of them.
            throw new IllegalStateException("Arguments Bundle is null.");
        }
        LoginResponse loginResponse = (LoginResponse) arguments.getSerializable("login_response");
        Profile profile = (Profile) arguments.getSerializable("current_profile");
        Edge edge = (Edge) arguments.getSerializable("selected_edge");
        Vendor vendor = (Vendor) arguments.getSerializable("vendor");

        ViewModelFactory factory = new ViewModelFactory(loginResponse, profile, edge, vendor);
        viewModel = new ViewModelProvider(this, factory).get(EpgViewModel.class);

        adapter = new TimelineAdapter(Glide.with(this), DateFormats.getTimeFormat(getContext()), viewModel.getStartDate());
        adapter.setClickListeners(this::openPlayer, this::openEventDetail);
        recyclerView.setAdapter(adapter);

        // Stores a copy of the channel list on success. When channels are present, the events
        // observer draws the grid instead, so an empty list is drawn here directly to show the
        // empty text.
        viewModel.getChannels().observe(getViewLifecycleOwner(), resource -> {
            if (resource == null) return;
            if (resource.status == Resource.Status.SUCCESS) {
                channels = resource.data != null ? new ArrayList<>(resource.data) : Collections.emptyList();
                if (channels.isEmpty()) {
                    showGrid(channels, Collections.emptyList());
                }
            } else if (resource.status == Resource.Status.ERROR) {
                // If loading the channels fails, no grid is drawn, only the empty text.
                progressBar.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
            }
        });
        viewModel.getEvents().observe(getViewLifecycleOwner(), resource -> {
            // Events that arrive before the channel list are ignored, because shells are grouped
            // by the known channels.
            if (resource == null || channels == null) return;
            if (resource.status == Resource.Status.SUCCESS) {
                showGrid(channels, resource.data != null ? resource.data : Collections.emptyList());
            } else if (resource.status == Resource.Status.ERROR) {
                // If loading the events fails, the channel rows still show, just without events.
                showGrid(channels, Collections.emptyList());
            }
        });
    }

    private void showGrid(List<Channel> channels, List<EpgEvent> events) {
        progressBar.setVisibility(View.GONE);
        emptyTextView.setVisibility(channels.isEmpty() ? View.VISIBLE : View.GONE);

        // A time cell is half an hour wide, so one hour spans two cell widths. With a 150 px cell
        // that is 300 px per hour, about 0.083 px per second.
        double pixelsPerSecond = getResources().getDimensionPixelSize(R.dimen.timeline_time_item_width) * 2.0 / 3600;
        Date startDate = viewModel.getStartDate();
        // The grid's right edge: startDate plus 48 × 30 min, which is 86,400,000 ms later.
        long endMillis = startDate.getTime() + TIME_COLUMN_COUNT * 30 * 60 * 1000L;

        // Only channels in the list get a bucket. Events of other channels find none and are
        // dropped below.
        LongSparseArray<List<EpgEventShell>> eventsByChannelId = new LongSparseArray<>();
        for (Channel channel : channels) {
            eventsByChannelId.put(channel.getId(), new ArrayList<>());
        }

        // Sorting by start puts each channel's events in time order, which the overlap check below
        // relies on. Events with no start sort first, and the loop skips them. Sorting a copy
        // leaves the caller's list untouched.
        List<EpgEvent> sorted = new ArrayList<>(events);
        Collections.sort(sorted, (a, b) -> a.getStart() == null || b.getStart() == null
                ? Boolean.compare(a.getStart() != null, b.getStart() != null) : a.getStart().compareTo(b.getStart()));

        DateFormat timeFormat = DateFormats.getTimeFormat(getContext());
        for (EpgEvent event : sorted) {
            List<EpgEventShell> shells = eventsByChannelId.get(event.getChannelId());
            if (shells == null || event.getStart() == null || event.getEnd() == null) {
                continue;
            }
            // Clips the event to the grid window, so an event from 23:30 yesterday to 00:30 today
            // starts at the grid's left edge. If nothing is left inside the window, the event is
            // skipped.
            long start = Math.max(event.getStart().getTime(), startDate.getTime());
            long end = Math.min(event.getEnd().getTime(), endMillis);
            if (end <= start) {
                continue;
            }
            // Pixel offsets from the grid start. At 0.083 px/s, an event from 01:00 to 01:30 maps
            // to 300–450.
            int layoutStart = (int) Math.round(pixelsPerSecond * (start - startDate.getTime()) / 1000);
            int layoutEnd = (int) Math.round(pixelsPerSecond * (end - startDate.getTime()) / 1000);
            // events overlapping the previous one start where it ends
            if (!shells.isEmpty() && layoutStart < shells.get(shells.size() - 1).getLayoutEnd()) {
                layoutStart = shells.get(shells.size() - 1).getLayoutEnd();
                // An event fully covered by the previous one would have no width, so it is left
                // out.
                if (layoutEnd <= layoutStart) {
                    continue;
                }
            }
            // The label uses the event's real times, not the clipped ones, so a clipped event
            // still shows when it starts and ends.
            String timeString = timeFormat.format(event.getStart()) + " - " + timeFormat.format(event.getEnd());
            shells.add(new EpgEventShell(event.getTitle(), event.getStart(), event.getEnd(),
                    layoutStart, layoutEnd, timeString, event.getId()));
        }

        // The adapter and a new layout manager get the same channels and shells, since the manager
        // places the adapter positions in that order.
        adapter.setData(channels, eventsByChannelId);
        TimelineLayoutManager layoutManager = new TimelineLayoutManager(channels, eventsByChannelId, startDate);
        recyclerView.setLayoutManager(layoutManager);

        // The scroll waits for a layout in which the grid can scroll sideways. Until then the
        // listener stays registered and just returns.
        if (!scrolledToNow && !channels.isEmpty()) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (layoutManager.getMaxScrollX() <= 0) {
                        return;
                    }
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scrolledToNow = true;
                    // Centres the now position by scrolling by its x minus half the view width.
                    // For example, now at 3000 px in a 1080 px wide view scrolls by 2460.
                    recyclerView.scrollBy(layoutManager.getNowPosition() - recyclerView.getWidth() / 2, 0);
                }
            });
        }
    }

    private void openPlayer(Channel channel) {
        logContentSelection("Channel", channel.getId(), "channel_playback");

        Intent intent = new Intent(getActivity(), TvPlayerActivity.class);
        // The player gets all of this fragment's arguments plus the chosen channel and its type.
        intent.putExtras(new Bundle(getArguments()));
        intent.putExtra("channel_id", channel.getId());
        intent.putExtra("channel_type", "channel");
        startActivity(intent);
    }

    private void openEventDetail(long eventId) {
        // A click can come after the fragment is detached, and without an activity there is no
        // fragment manager to use.
        if (getActivity() == null) return;
        logContentSelection("TV", eventId, "event_detail");

        Bundle arguments = new Bundle(getArguments());
        arguments.putLong("event_id", eventId);

        EventDetailFragment fragment = new EventDetailFragment();
        fragment.setArguments(arguments);

        // The detail fragment is set as the pending fragment of a NavigationFragment, and that
        // NavigationFragment is what gets added.
        NavigationFragment navigationFragment = new NavigationFragment();
        navigationFragment.setPendingFragment(fragment);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.vod_detail_enter, R.anim.vod_detail_exit,
                R.anim.vod_detail_enter, R.anim.vod_detail_exit
        );
        // Added over the whole content area and put on the back stack, so Back removes the detail
        // screen and shows the grid again.
        ft.addToBackStack(EventDetailFragment.TAG);
        ft.add(android.R.id.content, navigationFragment, EventDetailFragment.TAG);
        ft.commit();
    }

    @Override
    protected String getScreenName() {
        return "Timeline";
    }

    /**
     * Lets the fragment pass method references such as openPlayer and openEventDetail to the
     * adapter.
     */
    interface ChannelClickListener {
        void onChannelClick(Channel channel);
    }

    interface EventClickListener {
        void onEventClick(long eventId);
    }

    /**
     * Items in the order TimelineLayoutManager expects: the "now" marker, the corner cell,
     * the half-hour time cells, then per channel its channel cell followed by its events.
     */
    static class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View types. Positions 0 and 1 are fixed to the now marker and the corner cell, because
         * their items are null.
         */
        private static final int TYPE_NOW = 0;
        private static final int TYPE_CORNER = 1;
        private static final int TYPE_TIME = 2;
        private static final int TYPE_CHANNEL = 3;
        private static final int TYPE_EVENT = 4;

        private final RequestManager requestManager;
        private final DateFormat timeFormat;
        /**
         * Start of the first time cell; the time cells are built from it in 30-minute steps.
         */
        private final Date startDate;

        /**
         * Holds null, null, 48 Dates, and then, for each channel, the Channel followed by its
         * EpgEventShells. The class of each item decides its view type.
         */
        private final List<Object> items = new ArrayList<>();
        private ChannelClickListener channelClickListener;
        private EventClickListener eventClickListener;

        TimelineAdapter(RequestManager requestManager, DateFormat timeFormat, Date startDate) {
            this.requestManager = requestManager;
            this.timeFormat = timeFormat;
            this.startDate = startDate;
        }

        void setClickListeners(ChannelClickListener channelClickListener, EventClickListener eventClickListener) {
            this.channelClickListener = channelClickListener;
            this.eventClickListener = eventClickListener;
        }

        void setData(List<Channel> channels, LongSparseArray<List<EpgEventShell>> eventsByChannelId) {
            items.clear();
            // Placeholders for the now marker and the corner cell; they carry no data and are
            // never bound.
            items.add(null);
            items.add(null);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            // Starting from 00:00, this yields 00:00, 00:30 … 23:30 at positions 2 to 49, so the
            // first channel sits at position 50.
            for (int i = 0; i < TIME_COLUMN_COUNT; i++) {
                items.add(calendar.getTime());
                calendar.add(Calendar.MINUTE, 30);
            }
            for (Channel channel : channels) {
                items.add(channel);
                List<EpgEventShell> shells = eventsByChannelId.get(channel.getId());
                // A channel without a bucket still gets its channel cell, just with no events
                // after it.
                if (shells != null) {
                    items.addAll(shells);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0 and 1 hold null, so they are matched by position instead of by class.
            if (position == 0) return TYPE_NOW;
            if (position == 1) return TYPE_CORNER;
            Object item = items.get(position);
            if (item instanceof Date) return TYPE_TIME;
            if (item instanceof Channel) return TYPE_CHANNEL;
            // Anything else is taken as an event, since setData adds only EpgEventShells besides
            // the items above.
            return TYPE_EVENT;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layout;
            switch (viewType) {
                case TYPE_NOW:
                    layout = R.layout.item_timeline_now;
                    break;
                case TYPE_CORNER:
                    layout = R.layout.item_timeline_corner;
                    break;
                case TYPE_TIME:
                    layout = R.layout.item_timeline_time;
                    break;
                case TYPE_CHANNEL:
                    layout = R.layout.item_timeline_channel;
                    break;
                default:
                    layout = R.layout.item_timeline_event;
                    break;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. Views are
            // looked up again in onBindViewHolder.
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object item = items.get(position);
            View view = holder.itemView;
            // The now and corner items are null, match no branch and stay as inflated.
            if (item instanceof Date) {
                ((TextView) view.findViewById(R.id.text_view_time)).setText(timeFormat.format((Date) item));
            } else if (item instanceof Channel) {
                Channel channel = (Channel) item;
                ((TextView) view.findViewById(R.id.text_view_name)).setText(channel.getName());
                ImageView logo = view.findViewById(R.id.image_view_logo);
                requestManager.load(ImageUrls.size96Url(channel.getLogo())).into(logo);
                // The listener is set on every bind, because a recycled view may have shown
                // another channel before.
                view.setOnClickListener(v -> {
                    if (channelClickListener != null) channelClickListener.onChannelClick(channel);
                });
            } else if (item instanceof EpgEventShell) {
                EpgEventShell shell = (EpgEventShell) item;
                ((TextView) view.findViewById(R.id.text_view_title)).setText(shell.getTitle());
                ((TextView) view.findViewById(R.id.text_view_time)).setText(shell.getTimeString());
                view.setOnClickListener(v -> {
                    // Only the event id leaves the adapter; openEventDetail puts it into the
                    // detail fragment's arguments.
                    if (eventClickListener != null) eventClickListener.onEventClick(shell.getId());
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
