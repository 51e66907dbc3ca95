/*
 * Runs a live search screen: every text change in the search field is passed to the recommendation
 * view model, and each result is rebuilt into titled rows of recommendation items in a vertical
 * list. Tapping an item routes on its type string. Channels open the TV player activity, and the
 * other types stack a detail fragment over the content view; each target gets a copy of this
 * activity's intent extras. In onCreate the view model is built before the text watcher that calls
 * it, and observeResults runs last, after the presenters that buildRows reads exist. The screen is
 * tracked again when the fragment back stack empties while the activity is started.
 */
package eu.obvano.motveu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.textfield.TextInputEditText;

import eu.obvano.motveu.adapter.PresenterAdapter;
import eu.obvano.motveu.fragments.CategoryDetailFragment;
import eu.obvano.motveu.fragments.EventDetailFragment;
import eu.obvano.motveu.fragments.NavigationFragment;
import eu.obvano.motveu.fragments.RecordingDetailFragment;
import eu.obvano.motveu.fragments.VodDetailFragment;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.viewmodel.RecommendationViewModel;
import eu.obvano.motveu.viewmodel.ViewModelFactory;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Recommendation;
import eu.obvano.motveu.model.RecommendationRow;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.model.ui.ListRow;
import eu.obvano.motveu.presenters.ListRowPresenter;
import eu.obvano.motveu.presenters.RecommendationChannelPresenter;
import eu.obvano.motveu.presenters.RecommendationPresenter;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.BottomSpacingDecoration;
import eu.obvano.motveu.utils.ResultCallback;
import eu.obvano.motveu.utils.ListPaddingDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchActivity extends BaseActivity {
    /**
     * These three views are assigned by ButterKnife.bind in onCreate and are null before that
     * call.
     */
    @BindView(R.id.edit_text_search)
    TextInputEditText searchEditText;
    @BindView(R.id.text_view_no_results)
    TextView noResults;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * The last built row list, replaced as a whole on each handled result; it stays null until the
     * first one, which updateAdapter treats as empty.
     */
    private List<ListRow> rows;
    /**
     * The outer adapter. Each of its ListRow items carries its own inner adapter of
     * recommendations.
     */
    private PresenterAdapter<ListRow> rowAdapter;
    private RecommendationViewModel viewModel;
    private RecommendationPresenter recommendationPresenter;
    private RecommendationChannelPresenter channelPresenter;

    /**
     * When Back pops the last detail fragment the entry count drops to 0, so the search screen
     * counts as shown again and is re-tracked.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = () -> {
        if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
            if (shouldTrackScreen()) {
                trackScreen();
            }
        }
    };

    /**
     * Types are matched exactly and case-sensitively; an item whose type matches none of the five
     * strings ignores the click.
     */
    private final ResultCallback<Recommendation> recommendationClickListener
            = (recommendation) -> {
        String type = recommendation.getType();

        if ("Channel".equals(type)) {
            openChannel(recommendation);
        } else if ("Category".equals(type)) {
            openCategoryDetail(recommendation);
        } else if ("Recording".equals(type)) {
            openRecordingDetail(recommendation);
        } else if ("TV".equals(type)) {
            openEventDetail(recommendation);
        } else if ("VOD".equals(type)) {
            openVodDetail(recommendation);
        }
    };

    /**
     * Needs a focused view for its window token; with nothing focused the keyboard is left as is.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();

        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Rows whose data is null or empty are dropped, so the result can have fewer rows than the
     * input. The presenter is chosen from the first item only: a row holding [Channel, VOD]
     * renders both items with the channel presenter.
     */
    private List<ListRow> buildRows(List<RecommendationRow> recommendationRows) {
        List<ListRow> rows = new ArrayList<>();

        for (RecommendationRow recommendationRow : recommendationRows) {
            if (recommendationRow.getData() == null || recommendationRow.getData().isEmpty()) {
                continue;
            }

            PresenterAdapter<Recommendation> adapter;

            if ("Channel".equals(recommendationRow.getData().get(0).getType())) {
                adapter = new PresenterAdapter<>(channelPresenter);
            } else {
                adapter = new PresenterAdapter<>(recommendationPresenter);
            }

            adapter.setItems(recommendationRow.getData());
            adapter.setCallback(recommendationClickListener);
            rows.add(new ListRow(recommendationRow.getId(), recommendationRow.getTitle(), adapter));
        }

        return rows;
    }

    /**
     * LOADING and ERROR both clear the list and hide the empty message. SUCCESS with null data
     * keeps the previous rows rather than clearing them.
     */
    private void observeResults() {
        viewModel.getRecommendations().observe(this, recommendations -> {
            if (recommendations == null) {
                return;
            }

            switch (recommendations.status) {
                case LOADING:
                case ERROR:
                    noResults.setVisibility(View.GONE);
                    rows = buildRows(Collections.emptyList());
                    break;
                case SUCCESS:
                    if (recommendations.data != null) {
                        rows = buildRows(recommendations.data);
                    }
            }

            updateAdapter();

            if (recommendations.status == Resource.Status.SUCCESS) {
                // The empty message needs all three conditions: success, zero rows and at least 2
                // typed characters. A one-letter query with no results shows a blank list and no
                // message.
                noResults.setVisibility(rowAdapter.getItemCount() < 1 && searchEditText.length() >= 2 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Copies every extra this activity received (login, profile and so on) into the player intent,
     * then adds the chosen channel's id.
     */
    private void openChannel(Recommendation recommendation) {
        Intent intent = new Intent(this, TvPlayerActivity.class);
        intent.putExtras(new Bundle(getIntent().getExtras()));
        intent.putExtra("channel_id", recommendation.getId());
        startActivity(intent);
    }

    private void initPresenters() {
        // Both presenters share one Glide request manager bound to this activity's lifecycle.
        RequestManager glide = Glide.with(this);
        channelPresenter = new RecommendationChannelPresenter(glide);
        recommendationPresenter = new RecommendationPresenter(glide);
    }

    private void setupRecyclerView() {
        rowAdapter = new PresenterAdapter<>(new ListRowPresenter());
        recyclerView.setAdapter(rowAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Applied as a bottom gap under each row; the second decoration adds bottom padding to the
        // list as a whole.
        int rowSpacing = getResources().getDimensionPixelSize(R.dimen.inter_row_spacing);
        recyclerView.addItemDecoration(new BottomSpacingDecoration(rowSpacing));
        recyclerView.addItemDecoration(ListPaddingDecoration.forBottomPadding(this));
    }

    private void setupSearchInput() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing; not used
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Fires on every edit, including deletions down to an empty string, so each
                // keystroke starts a new search.
                viewModel.search(text.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing; not used
            }
        });

        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Only the Done action is consumed; returning false lets the system handle other
            // actions its own way.
            if (actionId != EditorInfo.IME_ACTION_DONE) {
                return false;
            }

            hideKeyboard();
            searchEditText.clearFocus();

            Editable editable = searchEditText.getText();
            // Analytics records the query only when the user confirms with Done, not on each
            // keystroke.
            trackSearch(editable != null ? editable.toString() : null);
            return true;
        });

        // Posted so focus is requested after the view is attached, not during onCreate.
        searchEditText.post(() -> searchEditText.requestFocus());
    }

    private void initViewModel() {
        // The four extras are read by key and cast; a missing extra becomes null and is passed to
        // the factory as is.
        LoginResponse loginResponse = (LoginResponse) getIntent().getSerializableExtra("login_response");
        Profile currentProfile = (Profile) getIntent().getSerializableExtra("current_profile");
        Edge selectedEdge = (Edge) getIntent().getSerializableExtra("selected_edge");
        Vendor vendor = (Vendor) getIntent().getSerializableExtra("vendor");

        ViewModelFactory factory = new ViewModelFactory(
                loginResponse,
                currentProfile,
                selectedEdge,
                vendor
        );
        viewModel = new ViewModelProvider(this, factory).get(RecommendationViewModel.class);
    }

    /**
     * The detail fragment is not shown directly: it is handed to a NavigationFragment as its
     * pending child. That wrapper is added over android.R.id.content rather than replacing
     * anything, so the search list stays underneath. The back-stack entry makes Back pop it, which
     * fires backStackListener.
     */
    private void openCategoryDetail(Recommendation recommendation) {
        Bundle args = new Bundle(getIntent().getExtras());
        args.putLong("categories_id", recommendation.getId());

        Fragment categoryDetailFragment = new CategoryDetailFragment();
        categoryDetailFragment.setArguments(args);

        NavigationFragment rootFragment = new NavigationFragment();
        rootFragment.setPendingFragment(categoryDetailFragment);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit, R.anim.vod_detail_enter, R.anim.vod_detail_exit);
        transaction.addToBackStack(CategoryDetailFragment.TAG);
        transaction.add(android.R.id.content, rootFragment, CategoryDetailFragment.TAG);
        transaction.commit();
    }

    /**
     * Same pattern as openCategoryDetail, passing the id under the event_id key.
     */
    private void openEventDetail(Recommendation recommendation) {
        Bundle args = new Bundle(getIntent().getExtras());
        args.putLong("event_id", recommendation.getId());

        Fragment eventDetailFragment = new EventDetailFragment();
        eventDetailFragment.setArguments(args);

        NavigationFragment rootFragment = new NavigationFragment();
        rootFragment.setPendingFragment(eventDetailFragment);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit, R.anim.vod_detail_enter, R.anim.vod_detail_exit);
        transaction.addToBackStack(EventDetailFragment.TAG);
        transaction.add(android.R.id.content, rootFragment, EventDetailFragment.TAG);
        transaction.commit();
    }

    /**
     * Uses the same event_id key as openEventDetail, so both detail fragments read the id under
     * one name.
     */
    private void openRecordingDetail(Recommendation recommendation) {
        Bundle args = new Bundle(getIntent().getExtras());
        args.putLong("event_id", recommendation.getId());

        Fragment recordingDetailFragment = new RecordingDetailFragment();
        recordingDetailFragment.setArguments(args);

        NavigationFragment rootFragment = new NavigationFragment();
        rootFragment.setPendingFragment(recordingDetailFragment);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit, R.anim.vod_detail_enter, R.anim.vod_detail_exit);
        transaction.addToBackStack(RecordingDetailFragment.TAG);
        transaction.add(android.R.id.content, rootFragment, RecordingDetailFragment.TAG);
        transaction.commit();
    }

    /**
     * Same pattern again, with the id under vods_id.
     */
    private void openVodDetail(Recommendation recommendation) {
        Bundle args = new Bundle(getIntent().getExtras());
        args.putLong("vods_id", recommendation.getId());

        Fragment vodDetailFragment = new VodDetailFragment();
        vodDetailFragment.setArguments(args);

        NavigationFragment rootFragment = new NavigationFragment();
        rootFragment.setPendingFragment(vodDetailFragment);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit, R.anim.vod_detail_enter, R.anim.vod_detail_exit);
        transaction.addToBackStack(VodDetailFragment.TAG);
        transaction.add(android.R.id.content, rootFragment, VodDetailFragment.TAG);
        transaction.commit();
    }

    /**
     * Copies rows into a fresh list so the adapter never shares the list the activity holds; null
     * rows give an empty adapter.
     */
    private void updateAdapter() {
        List<ListRow> adapterItems = new ArrayList<>();

        if (rows != null) {
            adapterItems.addAll(rows);
        }

        rowAdapter.setItems(adapterItems);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        // Clears the title so none is shown over the search field.
        setTitle(null);
        initViewModel();
        setupSearchInput();
        setupRecyclerView();
        initPresenters();
        onSetupComplete();

        observeResults();
    }

    /**
     * Called once in onCreate after the views and presenters are set up; it does nothing here.
     */
    private void onSetupComplete() {
        // No additional setup needed
    }

    @Override
    protected String getScreenName() {
        return "Search";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so back-stack changes only trigger tracking
        // while the activity is started.
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }
}
