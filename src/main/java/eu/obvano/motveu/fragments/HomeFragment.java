/*
 * Shows the home screen as a vertical list of recommendation rows, each row holding its own
 * horizontal adapter of items. The view model supplies the row list and then each row's contents;
 * `buildRows` creates one `ListRow` per row and `bindRowData` observes that row's data. When a row
 * list arrives, the observers from the previous one are removed through `observedData` before the
 * new rows replace it. Local broadcasts about recordings and "my list" changes re-bind only the
 * affected rows while the fragment is started, and tapping an item logs the selection and then
 * opens a detail screen or starts playback.
 */
package eu.obvano.motveu.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import eu.obvano.motveu.activities.RecordingsPlayerActivity;
import eu.obvano.motveu.activities.TvPlayerActivity;
import eu.obvano.motveu.activities.VodPlayerActivity;
import eu.obvano.motveu.adapter.PresenterAdapter;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.viewmodel.RecommendationsViewModel;
import eu.obvano.motveu.viewmodel.ViewModelFactory;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Recommendation;
import eu.obvano.motveu.model.RecommendationRow;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.model.ui.ListRow;
import eu.obvano.motveu.presenters.ListRowPresenter;
import eu.obvano.motveu.presenters.RecommendationChannelPresenter;
import eu.obvano.motveu.presenters.RecommendationImagePresenter;
import eu.obvano.motveu.presenters.RecommendationPresenter;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.BottomSpacingDecoration;
import eu.obvano.motveu.utils.ListPaddingDecoration;
import eu.obvano.motveu.utils.ResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeFragment extends BaseBackStackFragment {

    /**
     * Bound by ButterKnife in `onCreateView`, so both views exist before `onActivityCreated` uses
     * them.
     */
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh) SwipeRefreshLayout swipeRefreshLayout;

    private PresenterAdapter<ListRow> adapter;
    private RecommendationPresenter recommendationPresenter;
    private RecommendationChannelPresenter channelPresenter;
    private RecommendationImagePresenter imagePresenter;

    private RecommendationsViewModel viewModel;
    /**
     * Every row `LiveData` currently observed, kept so `unobserveRows` can detach them all when
     * the row list is rebuilt.
     */
    private List<LiveData> observedData;
    /**
     * Only asks the view model to reload; the spinner is stopped later by `observeRecommendations`
     * when a SUCCESS or ERROR result arrives.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            viewModel.refresh();
        }
    };

    /**
     * Kept in the same order as `rows`, so index i in one list matches index i in the other; the
     * receivers rely on this to find a row's `ListRow`.
     */
    private List<RecommendationRow> recommendationRows;
    private List<ListRow> rows;

    /**
     * Re-binds every row of type "my recordings" after a recording is added or removed, so that
     * row reloads without rebuilding the whole list.
     */
    private final BroadcastReceiver recordingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter in `registerReceivers` already limits the actions; this check repeats
            // that limit inside the receiver.
            if (!"notification_recording_added".equals(intent.getAction()) && !"notification_recording_removed".equals(intent.getAction()))
                return;

            for (RecommendationRow row : recommendationRows) {
                if (!"my recordings".equals(row.getType()))
                    continue;

                // Each call appends another entry to `observedData`, which is cleared on the next
                // successful load of the row list.
                bindRowData(row, rows.get(recommendationRows.indexOf(row)));
            }
        }
    };

    /**
     * Same pattern as `recordingsReceiver`, but for rows of type "my list" when an item is added
     * to or removed from the user's list.
     */
    private final BroadcastReceiver myListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"notification_added_to_my_list".equals(intent.getAction()) && !"notification_removed_from_my_list".equals(intent.getAction()))
                return;

            for (RecommendationRow row : recommendationRows) {
                if (!"my list".equals(row.getType()))
                    continue;

                bindRowData(row, rows.get(recommendationRows.indexOf(row)));
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Order matters: the view model and the presenters must exist before
        // `observeRecommendations` can trigger `buildRows`, which uses all of them.
        super.onActivityCreated(savedInstanceState);

        initViewModel();
        setupRecyclerView();
        initPresenters();

        observeRecommendations();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Receivers live only between `onStart` and `onStop`, so broadcasts sent while the
        // fragment is stopped are not seen.
        registerReceivers();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceivers();
    }

    /**
     * Builds the view model from the four serialized objects in the fragment arguments; without
     * arguments it throws at once rather than failing later.
     */
    private void initViewModel() {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Arguments Bundle is null.");
        }

        LoginResponse user = (LoginResponse) args.getSerializable("login_response");
        Profile profile = (Profile) args.getSerializable("current_profile");
        Edge edge = (Edge) args.getSerializable("selected_edge");
        Vendor vendor = (Vendor) args.getSerializable("vendor");

        ViewModelFactory factory = new ViewModelFactory(user, profile, edge, vendor);
        // Scoped to this fragment, so the same view model instance, and any data it already holds,
        // is returned again after a configuration change.
        viewModel = new ViewModelProvider(this, factory).get(RecommendationsViewModel.class);
    }

    /**
     * The outer list is vertical, with one item per `ListRow`; spacing goes below each row, with
     * extra padding at the top and bottom of the list.
     */
    private void setupRecyclerView() {
        ListRowPresenter rowPresenter = new ListRowPresenter();
        adapter = new PresenterAdapter<>(rowPresenter);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        int interRowSpacing = getResources().getDimensionPixelSize(R.dimen.inter_row_spacing);
        recyclerView.addItemDecoration(new BottomSpacingDecoration(interRowSpacing));
        recyclerView.addItemDecoration(ListPaddingDecoration.forTopPadding(getContext()));
        recyclerView.addItemDecoration(ListPaddingDecoration.forBottomPadding(getContext()));
    }

    private void initPresenters() {
        // One Glide request manager tied to this fragment is shared by all three item presenters,
        // so their image loads follow the fragment's lifecycle.
        RequestManager requestManager = Glide.with(this);

        channelPresenter = new RecommendationChannelPresenter(requestManager);
        imagePresenter = new RecommendationImagePresenter(requestManager);
        recommendationPresenter = new RecommendationPresenter(requestManager);
    }

    private void observeRecommendations() {
        // Observing with the view lifecycle owner stops updates once the view is destroyed;
        // LOADING results fall through and leave the current rows on screen.
        viewModel.getRecommendations().observe(getViewLifecycleOwner(), result -> {
            if (result == null) return;

            if (result.status == Resource.Status.SUCCESS && result.data != null) {
                swipeRefreshLayout.setRefreshing(false);
                // Old row observers are removed first, so the `ListRow` objects being discarded
                // stop receiving updates from their `LiveData`.
                unobserveRows();

                rows = buildRows(result.data);
                adapter.setItems(rows);
            } else if (result.status == Resource.Status.ERROR) {
                // On error the spinner stops but the rows already shown are kept.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Reuses `recommendationRows` in place (clear, then refill) so it stays index-aligned with the
     * returned list, which becomes the new `rows`.
     */
    private List<ListRow> buildRows(List<RecommendationRow> data) {
        if (recommendationRows == null) {
            recommendationRows = new ArrayList<>();
        } else {
            recommendationRows.clear();
        }

        if (observedData == null)
            observedData = new ArrayList<>();

        List<ListRow> rows = new ArrayList<>();

        for (RecommendationRow row : data) {
            recommendationRows.add(row);

            // Channel rows and image rows have their own presenters
            PresenterAdapter presenterAdapter;
            // The row type picks the item presenter: both channel row types use the channel
            // presenter, "images" uses the image presenter, and every other type uses the generic
            // one.
            if ("continue watching channels".equals(row.getType())
                    || "favorite channels".equals(row.getType())) {
                presenterAdapter = new PresenterAdapter<Recommendation>(channelPresenter);

            } else if ("images".equals(row.getType())) {
                presenterAdapter = new PresenterAdapter<Recommendation>(imagePresenter);

            } else {
                presenterAdapter = new PresenterAdapter<Recommendation>(recommendationPresenter);
            }

            // Dispatches on the tapped item's type, ignoring case. The lambda captures this loop's
            // `row`, so the row type used for logging and for the continue-watching check belongs
            // to the row that holds the item.
            presenterAdapter.setCallback((ResultCallback<Recommendation>) recommendation -> {
                String type = recommendation.getType().toLowerCase();

                if ("Category".equalsIgnoreCase(type)) {

                    // Arguments are the item type, the item id, a label for where the tap leads,
                    // and the type of the row that holds the item.
                    logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "category_detail", row.getType());

                    showCategoryDetail(recommendation);

                } else if ("Channel".equalsIgnoreCase(type)) {

                    logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "channel_playback", row.getType());

                    playChannel(recommendation);

                } else if ("Image".equalsIgnoreCase(type)) {
                    // An image item with an action type other than "enlarge" or "url" does
                    // nothing, and so does an item of any type not listed here.
                    String actionType = recommendation.getActionType();
                    if ("enlarge".equalsIgnoreCase(actionType)) {

                        logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "image_detail", row.getType());

                        showEnlargedImage(recommendation.getImage());

                    } else if ("url".equalsIgnoreCase(actionType)) {

                        logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "web_detail", row.getType());

                        showAdvertUrl(recommendation.getAction());
                    }
                } else if ("Recording".equalsIgnoreCase(type)) {
                    // Only the row type exactly "continue watching" (any case) starts playback;
                    // for example, a VOD item there logs "vod_playback" and calls `playVod`, while
                    // the same item in any other row logs "vod_detail" and opens `showVodDetail`.
                    if ("continue watching".equalsIgnoreCase(row.getType())) {

                        logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "recording_playback", row.getType());

                        playRecording(recommendation);
                    } else {

                        logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "recording_detail", row.getType());

                        showRecordingDetail(recommendation);
                    }

                } else if ("TV".equalsIgnoreCase(type)) {
                    if ("continue watching".equalsIgnoreCase(row.getType())) {

                        logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "event_playback", row.getType());

                        playTvEvent(recommendation);
                    } else {

                        logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "event_detail", row.getType());

                        showEventDetail(recommendation);
                    }

                } else if ("VOD".equalsIgnoreCase(type)) {
                    if ("continue watching".equalsIgnoreCase(row.getType())) {

                        logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "vod_playback", row.getType());

                        playVod(recommendation);
                    } else {

                        logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "vod_detail", row.getType());

                        showVodDetail(recommendation);
                    }
                }
            });

            // The row id and title come from the `RecommendationRow`; the row's items come later,
            // through `bindRowData`.
            ListRow listRow = new ListRow<Recommendation>(row.getId(), row.getTitle(), presenterAdapter);

            rows.add(listRow);

            // Starts loading this row's items at once, so rows appear first and fill in as each
            // row's data arrives.
            bindRowData(row, listRow);
        }

        return rows;
    }

    /**
     * Observes the view model's data for one row id and pushes its items into that row's own
     * adapter, recording the `LiveData` so it can be detached later.
     */
    private void bindRowData(RecommendationRow row, ListRow<Recommendation> listRow) {
        LiveData<Resource<RecommendationRow>> data = viewModel.getRecommendationRow(row.getId());
        data.observe(getViewLifecycleOwner(), result -> {
            if (result == null)
                return;

            // LOADING empties the row so stale items are not shown while it reloads; ERROR has no
            // case here and leaves the items unchanged, as does SUCCESS with null data.
            switch (result.status) {
                case SUCCESS:
                    if (result.data != null) {
                        listRow.getAdapter().setItems(result.data.getData());
                    }
                    break;
                case LOADING:
                    listRow.getAdapter().setItems(Collections.emptyList());
                    break;
            }
        });

        observedData.add(data);
    }

    /**
     * Detaches only the observers owned by the current view lifecycle and empties the list; it
     * does nothing before the first build.
     */
    private void unobserveRows() {
        if (observedData == null)
            return;

        for (LiveData liveData : observedData) {
            liveData.removeObservers(getViewLifecycleOwner());
        }
        observedData.clear();
    }

    private void showEnlargedImage(String imageUrl) {
        // Copies the fragment arguments so the new screen gets the same login, profile, edge and
        // vendor values plus the image URL.
        Bundle args = new Bundle(getArguments());
        args.putString("image_url", imageUrl);

        Fragment child = new AdvertEnlargeFragment();
        child.setArguments(args);

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.advert_detail_enter, R.anim.advert_detail_exit,
                R.anim.advert_detail_enter, R.anim.advert_detail_exit);
        transaction.addToBackStack(AdvertEnlargeFragment.TAG);
        // `replace` removes the fragments already in the content container; the back-stack entry
        // lets Back bring them back.
        transaction.replace(android.R.id.content, child, AdvertEnlargeFragment.TAG);
        transaction.commit();
    }

    private void showAdvertUrl(String actionUrl) {
        // Same argument copy as in `showEnlargedImage`, with the URL to open added.
        Bundle args = new Bundle(getArguments());
        args.putString("action_url", actionUrl);

        Fragment child = new AdvertUrlFragment();
        child.setArguments(args);

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.advert_detail_enter, R.anim.advert_detail_exit,
                R.anim.advert_detail_enter, R.anim.advert_detail_exit);
        transaction.addToBackStack(AdvertUrlFragment.TAG);
        transaction.replace(android.R.id.content, child, AdvertUrlFragment.TAG);
        transaction.commit();
    }

    /**
     * The detail fragment is not added directly: it is handed to a `NavigationFragment` as its
     * pending fragment, and that wrapper is what goes into the transaction.
     */
    private void showCategoryDetail(Recommendation recommendation) {
        Bundle args = new Bundle(getArguments());
        args.putLong("categories_id", recommendation.getId());

        Fragment child = new CategoryDetailFragment();
        child.setArguments(args);

        NavigationFragment navigationChild = new NavigationFragment();
        navigationChild.setPendingFragment(child);

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit,
                R.anim.vod_detail_enter, R.anim.vod_detail_exit);
        transaction.addToBackStack(CategoryDetailFragment.TAG);
        // `add`, not `replace`, so the home screen stays in the container under the detail screen,
        // and Back pops the entry tagged with the detail fragment's tag.
        transaction.add(android.R.id.content, navigationChild, CategoryDetailFragment.TAG);
        transaction.commit();
    }

    /**
     * Same wrapper pattern as `showCategoryDetail`; the item id goes under "event_id".
     */
    private void showEventDetail(Recommendation recommendation) {
        Bundle args = new Bundle(getArguments());
        args.putLong("event_id", recommendation.getId());

        Fragment child = new EventDetailFragment();
        child.setArguments(args);

        NavigationFragment navigationChild = new NavigationFragment();
        navigationChild.setPendingFragment(child);

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit,
                R.anim.vod_detail_enter, R.anim.vod_detail_exit);
        transaction.addToBackStack(EventDetailFragment.TAG);
        transaction.add(android.R.id.content, navigationChild, EventDetailFragment.TAG);
        transaction.commit();
    }

    /**
     * Recording details also put the item id under "event_id", as event details do.
     */
    private void showRecordingDetail(Recommendation recommendation) {
        Bundle args = new Bundle(getArguments());
        args.putLong("event_id", recommendation.getId());

        Fragment child = new RecordingDetailFragment();
        child.setArguments(args);

        NavigationFragment navigationChild = new NavigationFragment();
        navigationChild.setPendingFragment(child);

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit,
                R.anim.vod_detail_enter, R.anim.vod_detail_exit);
        transaction.addToBackStack(RecordingDetailFragment.TAG);
        transaction.add(android.R.id.content, navigationChild, RecordingDetailFragment.TAG);
        transaction.commit();
    }

    /**
     * Same wrapper pattern as `showCategoryDetail`, with the item id under "vods_id".
     */
    private void showVodDetail(Recommendation recommendation) {
        Bundle args = new Bundle(getArguments());
        args.putLong("vods_id", recommendation.getId());

        Fragment child = new VodDetailFragment();
        child.setArguments(args);

        NavigationFragment navigationChild = new NavigationFragment();
        navigationChild.setPendingFragment(child);

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit,
                R.anim.vod_detail_enter, R.anim.vod_detail_exit);
        transaction.addToBackStack(VodDetailFragment.TAG);
        transaction.add(android.R.id.content, navigationChild, VodDetailFragment.TAG);
        transaction.commit();
    }

    /**
     * The player activity gets a copy of all fragment arguments as extras, plus the item id as
     * "channel_id".
     */
    private void playChannel(Recommendation recommendation) {
        Intent intent = new Intent(getActivity(), TvPlayerActivity.class);

        Bundle extras = new Bundle(getArguments());
        intent.putExtras(extras);
        intent.putExtra("channel_id", recommendation.getId());

        startActivity(intent);
    }

    /**
     * For a TV event the item id is the event id; the channel comes from `getChannelId`, and
     * "timestamp" is the `getTime()` value of the event start.
     */
    private void playTvEvent(Recommendation recommendation) {
        Intent intent = new Intent(getActivity(), TvPlayerActivity.class);

        Bundle extras = new Bundle(getArguments());
        intent.putExtras(extras);
        intent.putExtra("channel_id", recommendation.getChannelId());
        intent.putExtra("event_id", recommendation.getId());
        intent.putExtra("timestamp", recommendation.getStart().getTime());

        startActivity(intent);
    }

    /**
     * The action must be set as well as the class, since the player activity is started with
     * `ACTION_PLAY_VOD` and the VOD id under "vods_id".
     */
    private void playVod(Recommendation recommendation) {
        Intent intent = new Intent(getActivity(), VodPlayerActivity.class);
        intent.setAction(VodPlayerActivity.ACTION_PLAY_VOD);

        Bundle extras = new Bundle(getArguments());
        intent.putExtras(extras);
        intent.putExtra("vods_id", recommendation.getId());

        startActivity(intent);
    }

    /**
     * Mirrors `playVod`, with the recording action and the item id under "event_id".
     */
    private void playRecording(Recommendation recommendation) {
        Intent intent = new Intent(getActivity(), RecordingsPlayerActivity.class);
        intent.setAction(RecordingsPlayerActivity.ACTION_PLAY_RECORDING);

        Bundle extras = new Bundle(getArguments());
        intent.putExtras(extras);
        intent.putExtra("event_id", recommendation.getId());

        startActivity(intent);
    }

    /**
     * Each receiver gets its own filter with just its two actions, registered through the
     * app-local broadcast manager.
     */
    private void registerReceivers() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());

        IntentFilter recordingFilter = new IntentFilter();
        recordingFilter.addAction("notification_recording_added");
        recordingFilter.addAction("notification_recording_removed");
        broadcastManager.registerReceiver(recordingsReceiver, recordingFilter);

        IntentFilter myListFilter = new IntentFilter();
        myListFilter.addAction("notification_added_to_my_list");
        myListFilter.addAction("notification_removed_from_my_list");
        broadcastManager.registerReceiver(myListReceiver, myListFilter);
    }

    /**
     * Must unregister the same two receiver instances registered in `onStart`.
     */
    private void unregisterReceivers() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.unregisterReceiver(recordingsReceiver);
        broadcastManager.unregisterReceiver(myListReceiver);
    }

    @Override
    protected String getScreenName() {
        return "Home";
    }
}
