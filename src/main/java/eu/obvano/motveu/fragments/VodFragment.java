/*
 * Shows a vertical list of recommendation rows, each with its own horizontal adapter that is
 * filled by a separately observed LiveData. onActivityCreated wires the swipe refresh, the
 * recycler, the view model (built from the argument Bundle) and the Glide-backed presenters, then
 * observes the row list. Every row list that arrives rebuilds all rows, and each rebuilt row
 * starts its own data observation, which is tracked in observedRowData. A swipe refresh detaches
 * those row observers before asking the view model to reload. Clicking an item dispatches on its
 * type to a detail screen, which gets a copy of this fragment's arguments plus the item's ids.
 */
package eu.obvano.motveu.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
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
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.model.ui.ListRow;
import eu.obvano.motveu.presenters.ListRowPresenter;
import eu.obvano.motveu.presenters.RecommendationImagePresenter;
import eu.obvano.motveu.presenters.RecommendationPresenter;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.BottomSpacingDecoration;
import eu.obvano.motveu.utils.ListPaddingDecoration;
import eu.obvano.motveu.viewmodel.RecommendationRowsViewModel;
import eu.obvano.motveu.viewmodel.ViewModelFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VodFragment extends BaseBackStackFragment {
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private RecommendationRowsViewModel viewModel;
    private PresenterAdapter<ListRow> rowAdapter;
    private RecommendationImagePresenter imagePresenter;
    private RecommendationPresenter recommendationPresenter;
    /**
     * Every per-row LiveData observed since the last refresh, kept so removeRowObservers can
     * detach them; created lazily on first use, so it stays null until a row is built.
     */
    private List<LiveData> observedRowData;

    @NonNull
    @Override
    protected String getScreenName() {
        return "VOD";
    }

    /**
     * Looks up the row's data by its id, records it for later removal and observes it for the view
     * lifecycle. Only a SUCCESS with non-null data replaces the row's items; LOADING and error
     * results leave whatever the row already shows.
     */
    private void observeRowData(ListRow<Recommendation> row) {
        if (observedRowData == null) {
            observedRowData = new ArrayList<>();
        }
        LiveData<Resource<RecommendationRow>> rowData = viewModel.getRecommendationRow(row.getId());
        observedRowData.add(rowData);
        rowData.observe(getViewLifecycleOwner(), resource -> {
            if (resource == null) {
                return;
            }
            if (resource.status == Resource.Status.SUCCESS && resource.data != null) {
                //noinspection unchecked
                row.getAdapter().setItems(resource.data.getData());
            }
        });
    }

    /**
     * Maps each RecommendationRow, in order, to a ListRow with a fresh adapter and starts that
     * row's observation at once, so its items arrive later and separately. An empty input yields
     * an empty list. Each call adds new entries to observedRowData.
     */
    private List<ListRow> buildRows(List<RecommendationRow> resourceData) {
        List<ListRow> rows = new ArrayList<>();
        for (RecommendationRow recommendationRow : resourceData) {
            PresenterAdapter<Recommendation> adapter;
            // The row with this id is rendered with the image presenter
            if (recommendationRow.getId() == 4294967294L) {
                adapter = new PresenterAdapter<>(imagePresenter);
            } else {
                adapter = new PresenterAdapter<>(recommendationPresenter);
            }
            // The lambda captures the containing row so that a click can log that row's type next
            // to the item's own type.
            adapter.setCallback(item -> onRecommendationClick(item, recommendationRow));
            @SuppressWarnings("unchecked")
            ListRow<Recommendation> recommendationListRow = new ListRow<>(recommendationRow.getId(), recommendationRow.getTitle(), adapter);
            observeRowData(recommendationListRow);
            rows.add(recommendationListRow);
        }
        return rows;
    }

    /**
     * Matches item types exactly and case-sensitively, while action types are matched ignoring
     * case. Types not listed, and Image items whose action is neither enlarge nor url, do nothing.
     * Each branch logs the selection before it navigates. Example: type "Image" with action type
     * "URL" logs web_detail and opens item.getAction().
     */
    private void onRecommendationClick(Recommendation item, RecommendationRow recommendationRow) {
        if ("Category".equals(item.getType())) {
            logContentSelectionWithType(item.getType(), item.getId(), "category_detail", recommendationRow.getType());
            openCategoryDetail(item);
        } else if ("Image".equals(item.getType())) {
            String actionType = item.getActionType();
            if ("enlarge".equalsIgnoreCase(actionType)) {
                logContentSelectionWithType(item.getType(), item.getId(), "image_detail", recommendationRow.getType());
                openAdvertEnlarge(item.getImage());
            } else if ("url".equalsIgnoreCase(actionType)) {
                logContentSelectionWithType(item.getType(), item.getId(), "web_detail", recommendationRow.getType());
                openAdvertUrl(item.getAction());
            }
        } else if ("Recording".equals(item.getType())) {
            logContentSelectionWithType(item.getType(), item.getId(), "recording_detail", recommendationRow.getType());
            openRecordingDetail(item);
        } else if ("TV".equals(item.getType())) {
            logContentSelectionWithType(item.getType(), item.getId(), "event_detail", recommendationRow.getType());
            openEventDetail(item);
        } else if ("VOD".equals(item.getType())) {
            logContentSelectionWithType(item.getType(), item.getId(), "vod_detail", recommendationRow.getType());
            openVodDetail(item);
        }
    }

    /**
     * Copies this fragment's arguments so the session values read in initViewModel reach the
     * detail screen; getArguments is non-null here because initViewModel throws otherwise. The
     * detail fragment is handed to a NavigationFragment, which is added over android.R.id.content
     * in the parent manager rather than replacing it. The tagged back-stack entry lets Back remove
     * it.
     */
    private void openCategoryDetail(Recommendation item) {
        Bundle args = new Bundle(getArguments());
        args.putLong("categories_id", item.getId());
        Fragment f = new CategoryDetailFragment();
        f.setArguments(args);

        NavigationFragment innerNavigation = new NavigationFragment();
        innerNavigation.setPendingFragment(f);

        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit, R.anim.vod_detail_enter, R.anim.vod_detail_exit);
        fragmentTransaction.addToBackStack(CategoryDetailFragment.TAG);
        fragmentTransaction.add(android.R.id.content, innerNavigation, CategoryDetailFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * Same flow as openCategoryDetail, except that an event needs both the channel id and the item
     * id as its event id.
     */
    private void openEventDetail(Recommendation item) {
        Bundle args = new Bundle(getArguments());
        args.putLong("channel_id", item.getChannelId());
        args.putLong("event_id", item.getId());
        Fragment f = new EventDetailFragment();
        f.setArguments(args);

        NavigationFragment innerNavigation = new NavigationFragment();
        innerNavigation.setPendingFragment(f);

        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit, R.anim.vod_detail_enter, R.anim.vod_detail_exit);
        fragmentTransaction.addToBackStack(EventDetailFragment.TAG);
        fragmentTransaction.add(android.R.id.content, innerNavigation, EventDetailFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * Same flow as openCategoryDetail; a recording is identified by the item id passed as
     * event_id.
     */
    private void openRecordingDetail(Recommendation item) {
        Bundle args = new Bundle(getArguments());
        args.putLong("event_id", item.getId());
        Fragment f = new RecordingDetailFragment();
        f.setArguments(args);

        NavigationFragment innerNavigation = new NavigationFragment();
        innerNavigation.setPendingFragment(f);

        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit, R.anim.vod_detail_enter, R.anim.vod_detail_exit);
        fragmentTransaction.addToBackStack(RecordingDetailFragment.TAG);
        fragmentTransaction.add(android.R.id.content, innerNavigation, RecordingDetailFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * Same flow as openCategoryDetail, with the item id passed as vods_id.
     */
    private void openVodDetail(Recommendation item) {
        Bundle args = new Bundle(getArguments());
        args.putLong("vods_id", item.getId());
        Fragment f = new VodDetailFragment();
        f.setArguments(args);

        NavigationFragment innerNavigation = new NavigationFragment();
        innerNavigation.setPendingFragment(f);

        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit, R.anim.vod_detail_enter, R.anim.vod_detail_exit);
        fragmentTransaction.addToBackStack(VodDetailFragment.TAG);
        fragmentTransaction.add(android.R.id.content, innerNavigation, VodDetailFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * Unlike the detail screens, the fragment is not wrapped in a NavigationFragment and replaces
     * the content container instead of being added over it; it also uses the advert animations.
     */
    private void openAdvertEnlarge(String imageUrl) {
        Bundle args = new Bundle(getArguments());
        args.putString("image_url", imageUrl);
        Fragment f = new AdvertEnlargeFragment();
        f.setArguments(args);

        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.advert_detail_enter, R.anim.advert_detail_exit, R.anim.advert_detail_enter, R.anim.advert_detail_exit);
        fragmentTransaction.addToBackStack(AdvertEnlargeFragment.TAG);
        fragmentTransaction.replace(android.R.id.content, f, AdvertEnlargeFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * Same flow as openAdvertEnlarge; the item's action string is passed on as action_url.
     */
    private void openAdvertUrl(String actionUrl) {
        Bundle args = new Bundle(getArguments());
        args.putString("action_url", actionUrl);
        Fragment f = new AdvertUrlFragment();
        f.setArguments(args);

        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.advert_detail_enter, R.anim.advert_detail_exit, R.anim.advert_detail_enter, R.anim.advert_detail_exit);
        fragmentTransaction.addToBackStack(AdvertUrlFragment.TAG);
        fragmentTransaction.replace(android.R.id.content, f, AdvertUrlFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * The ButterKnife-bound views stay null until bind runs here, so every setup method that
     * touches them runs later, in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vod, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters. The view model must exist before observeRecommendations, and the
        // presenters must exist before the first rows are built. setupRefresh can run first
        // because its listener reads viewModel only when a refresh happens.
        setupRefresh();
        setupRecyclerView();
        initViewModel();
        initPresenters();
        observeRecommendations();
    }

    /**
     * Any status other than LOADING stops the refresh spinner. Only a SUCCESS with data rebuilds
     * the rows; every other status, LOADING included, empties the list. Example: a refresh emits
     * LOADING, the list clears while the spinner keeps turning, then SUCCESS stops the spinner and
     * builds the new rows.
     */
    private void observeRecommendations() {
        viewModel.getRecommendationRows().observe(getViewLifecycleOwner(), resource -> {
            if (resource == null) {
                return;
            }
            if (resource.status != Resource.Status.LOADING) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (resource.status == Resource.Status.SUCCESS && resource.data != null) {
                rowAdapter.setItems(buildRows(resource.data));
            } else {
                rowAdapter.setItems(Collections.emptyList());
            }
        });
    }

    /**
     * One RequestManager tied to this fragment's lifecycle is shared by both presenters.
     */
    private void initPresenters() {
        RequestManager glide = Glide.with(this);
        imagePresenter = new RecommendationImagePresenter(glide);
        recommendationPresenter = new RecommendationPresenter(glide);
    }

    /**
     * The outer adapter renders whole rows through ListRowPresenter. The decorations add list top
     * padding, list bottom padding and inter_row_spacing below rows.
     */
    private void setupRecyclerView() {
        rowAdapter = new PresenterAdapter<>(new ListRowPresenter());
        recyclerView.setAdapter(rowAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        Resources resources = getResources();
        int verticalSpacing = resources.getDimensionPixelSize(R.dimen.inter_row_spacing);
        recyclerView.addItemDecoration(ListPaddingDecoration.forTopPadding(getContext()));
        recyclerView.addItemDecoration(ListPaddingDecoration.forBottomPadding(getContext()));
        recyclerView.addItemDecoration(new BottomSpacingDecoration(verticalSpacing));
    }

    private void setupRefresh() {
        // Old rows' observers are detached first so their LiveData stop feeding adapters that the
        // reload is about to replace.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            removeRowObservers();
            viewModel.refreshRecommendationRows();
        });
    }

    /**
     * Throws when no arguments were set. A missing key yields null, which is passed to the factory
     * as is. The provider is scoped to this fragment, so a view model already held for it is
     * reused rather than built again.
     */
    private void initViewModel() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new IllegalStateException("Arguments Bundle is null.");
        }

        LoginResponse user = (LoginResponse) arguments.getSerializable("login_response");
        Profile profile = (Profile) arguments.getSerializable("current_profile");
        Edge edge = (Edge) arguments.getSerializable("selected_edge");
        Vendor vendor = (Vendor) arguments.getSerializable("vendor");

        ViewModelFactory factory = new ViewModelFactory(user, profile, edge, vendor);
        viewModel = new ViewModelProvider(this, factory).get(RecommendationRowsViewModel.class);
    }

    /**
     * Removes every observer tied to the view lifecycle owner from each tracked LiveData, then
     * forgets them all. It does nothing before any row has been observed.
     */
    private void removeRowObservers() {
        if (observedRowData == null) {
            return;
        }
        for (LiveData liveData : observedRowData) {
            liveData.removeObservers(getViewLifecycleOwner());
        }
        observedRowData.clear();
    }
}
