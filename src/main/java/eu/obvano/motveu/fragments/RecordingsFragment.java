/*
 * Shows the recordings screen as a vertical list whose first row holds a single recordings report
 * and whose later rows hold recommendation rows from the view model. onActivityCreated builds the
 * view model from four serialized arguments, then the outer adapter and fixed report row, then the
 * presenter, then the observers. Each time the report or recommendations LiveData emits,
 * refreshAdapter rebuilds the whole outer list. A swipe, or a local broadcast about a recording
 * being added or removed while the fragment is started, sets a fresh value on the view model's
 * trigger. Tapping a recommendation opens a detail screen wrapped in a navigation fragment.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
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

import eu.obvano.motveu.adapter.PresenterAdapter;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Recommendation;
import eu.obvano.motveu.model.RecommendationRow;
import eu.obvano.motveu.model.RecordingsReport;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.model.ui.ListRow;
import eu.obvano.motveu.presenters.ListRowPresenter;
import eu.obvano.motveu.presenters.RecommendationPresenter;
import eu.obvano.motveu.presenters.RecordingsReportPresenter;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.BottomSpacingDecoration;
import eu.obvano.motveu.utils.ListPaddingDecoration;
import eu.obvano.motveu.viewmodel.RecordingsViewModel;
import eu.obvano.motveu.viewmodel.ViewModelFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordingsFragment extends BaseBackStackFragment {

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.text_view_no_recordings)
    TextView noRecordings;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * The lambda reads viewModel only when a swipe fires, so it can be created before viewModel is
     * assigned in onActivityCreated.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = () -> this.viewModel.trigger.setValue(new Object());
    private PresenterAdapter<ListRow> rowAdapter;
    private PresenterAdapter<RecordingsReport> recordingsAdapter;
    /**
     * Built once with id -1 and placed at position 0 on every rebuild, so the report keeps its
     * place above the recommendations.
     */
    private ListRow<RecordingsReport> recordingsRow;
    /**
     * Stays null until the first recommendations emission; refreshAdapter treats null as no extra
     * rows.
     */
    private List<ListRow> rows;
    private RecordingsViewModel viewModel;
    private RecommendationPresenter recommendationPresenter;

    @Override
    protected String getScreenName() {
        return "Recordings";
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recordings, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
    }

    // Sets up the bound views, so it must run after the view has been created
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewModel();
        setupRecyclerView();
        // Must come before observeViewModel, because updateRows passes recommendationPresenter
        // into each row adapter it builds when recommendations arrive.
        setupPresenter();
        observeViewModel();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerRecordingReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterRecordingReceiver();
    }

    private void initViewModel() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            // Every value below comes from the arguments, so a fragment created without them fails
            // here rather than with a null view model later.
            throw new IllegalStateException("Arguments Bundle is null.");
        }

        LoginResponse loginResponse = (LoginResponse) bundle.getSerializable("login_response");
        Profile currentProfile = (Profile) bundle.getSerializable("current_profile");
        Edge selectedEdge = (Edge) bundle.getSerializable("selected_edge");
        Vendor vendor = (Vendor) bundle.getSerializable("vendor");
        ViewModelFactory factory = new ViewModelFactory(loginResponse, currentProfile, selectedEdge, vendor);
        // The provider is scoped to this fragment, so the same view model is returned after a
        // configuration change and the factory's values only matter on first creation.
        viewModel = new ViewModelProvider(this, factory).get(RecordingsViewModel.class);
    }

    private void setupPresenter() {
        RequestManager glide = Glide.with(this);
        recommendationPresenter = new RecommendationPresenter(glide);
    }

    private void setupRecyclerView() {
        rowAdapter = new PresenterAdapter<>(new ListRowPresenter());
        recyclerView.setAdapter(rowAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        int interRowSpacing = getResources().getDimensionPixelSize(R.dimen.inter_row_spacing);
        recyclerView.addItemDecoration(new BottomSpacingDecoration(interRowSpacing));
        recyclerView.addItemDecoration(ListPaddingDecoration.forTopPadding(getContext()));
        recyclerView.addItemDecoration(ListPaddingDecoration.forBottomPadding(getContext()));

        recordingsAdapter = new PresenterAdapter<>(new RecordingsReportPresenter());
        // Fixed row with the recordings report, always shown first
        recordingsRow = new ListRow<>(-1L, recordingsAdapter);
        // Shows the report row alone until data arrives, since rows is still null.
        refreshAdapter();
    }

    private void observeViewModel() {
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed and
        // are not added twice when a new view is created. Each report replaces the report
        // adapter's content with a one-item list.
        viewModel.report.observe(getViewLifecycleOwner(), report -> {
            recordingsAdapter.setItems(Collections.singletonList(report));
            refreshAdapter();
        });
        viewModel.recommendations.observe(getViewLifecycleOwner(), rows -> {
            updateRows(rows);
            refreshAdapter();
        });

        viewModel.isLoading.observe(getViewLifecycleOwner(), isLoading -> {
            // Only a false value is acted on; the swipe gesture itself shows the spinner, so true
            // needs no handling.
            if (!isLoading) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        viewModel.isEmpty.observe(getViewLifecycleOwner(), isEmpty -> noRecordings.setVisibility(isEmpty ? View.VISIBLE : View.GONE));
    }

    private void updateRows(List<RecommendationRow> rows) {
        // The same list object is reused and emptied, then refilled with a new adapter per row.
        // For example, an emission of two rows where the second has null data yields two rows, the
        // second with an empty item list.
        if (this.rows == null) {
            this.rows = new ArrayList<>();
        } else {
            this.rows.clear();
        }

        for (RecommendationRow rowItem : rows) {
            PresenterAdapter<Recommendation> itemAdapter = new PresenterAdapter<>(recommendationPresenter);
            itemAdapter.setCallback(this::openRecommendation);
            // Null data is replaced by an empty list so the item adapter never receives null.
            itemAdapter.setItems(rowItem.getData() != null ? rowItem.getData() : Collections.emptyList());
            ListRow row = new ListRow<>(rowItem.getId(), rowItem.getTitle(), itemAdapter);
            this.rows.add(row);
        }
    }

    private void registerRecordingReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("notification_recording_added");
        filter.addAction("notification_recording_removed");
        // Paired with unregisterRecordingReceiver in onStop, so broadcasts only trigger refreshes
        // while the fragment is started.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(recordingReceiver, filter);
    }

    private void openRecommendation(Recommendation recommendation) {
        logContentSelection(recommendation.getType(), recommendation.getId(), "recording_detail");

        // Copies the current arguments so the detail screen gets the same login, profile, edge and
        // vendor values plus the event id, without changing this fragment's own bundle.
        Bundle bundle = new Bundle(getArguments());
        bundle.putLong("event_id", recommendation.getId());
        Fragment detailFragment = new RecordingDetailFragment();
        detailFragment.setArguments(bundle);
        NavigationFragment navigationFragment = new NavigationFragment();
        navigationFragment.setPendingFragment(detailFragment);
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                R.anim.vod_detail_enter, R.anim.vod_detail_exit,
                R.anim.vod_detail_enter, R.anim.vod_detail_exit
        );
        transaction.addToBackStack(RecordingDetailFragment.TAG);
        // Adds the navigation fragment over the activity's content view instead of replacing this
        // fragment. The back-stack entry lets back remove it again.
        transaction.add(android.R.id.content, navigationFragment, RecordingDetailFragment.TAG);
        transaction.commit();
    }

    private void unregisterRecordingReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(recordingReceiver);
    }

    private void refreshAdapter() {
        // Builds a fresh list each time so the adapter gets a new list; with two recommendation
        // rows it holds three entries, the report row first.
        List<ListRow> rows = new ArrayList<>();
        rows.add(recordingsRow);
        if (this.rows != null) {
            rows.addAll(this.rows);
        }
        rowAdapter.setItems(rows);
    }

    private final BroadcastReceiver recordingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            // Both actions lead to the same refresh, so recordings changed elsewhere are reloaded
            // here.
            if ("notification_recording_added".equals(intent.getAction()) || "notification_recording_removed".equals(intent.getAction())) {
                viewModel.trigger.setValue(new Object());
            }
        }
    };
}
