/*
 * Shows rows of recommendations tied to one item, with each row as a horizontal list, and opens a
 * detail screen when an entry is tapped. onCreateView inflates the layout and binds the rows
 * container. onActivityCreated then builds the view model from the arguments, creates the shared
 * image presenter and starts observing rows, in that order, because observeRows needs viewModel.
 * While the fragment is started, a local broadcast receiver copies recording or VOD ids from the
 * player activities into the view model's itemId. Clicks are routed by recommendation type to one
 * of four openers, each of which stacks a NavigationFragment-wrapped detail screen over the
 * content view.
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
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import eu.obvano.motveu.activities.RecordingsPlayerActivity;
import eu.obvano.motveu.activities.VodPlayerActivity;
import eu.obvano.motveu.adapter.PresenterAdapter;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Recommendation;
import eu.obvano.motveu.model.RecommendationRow;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.presenters.RecommendationPresenter;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.HorizontalPaddingDecoration;
import eu.obvano.motveu.utils.ResultCallback;
import eu.obvano.motveu.utils.RightSpacingDecoration;
import eu.obvano.motveu.viewmodel.EventRecommendationsViewModel;
import eu.obvano.motveu.viewmodel.ViewModelFactory;
import eu.obvano.motveu.views.ListRowView;

import java.util.List;

public class EventRecommendationsFragment extends BaseAnalyticsFragment {

  public static final String TAG = EventRecommendationsFragment.class.getSimpleName();

  /**
   * Created in readArguments, so it is null until onActivityCreated; the receiver only runs after
   * onStart, by which point it is set.
   */
  private EventRecommendationsViewModel viewModel;

  /**
   * Filled by ButterKnife.bind in onCreateView; every rendered row is added here.
   */
  @BindView(R.id.recommendation_rows_container)
  LinearLayout recommendationRowsContainer;

  /**
   * One instance, with one Glide RequestManager tied to this fragment, is shared by the adapters
   * of all rows.
   */
  private RecommendationPresenter presenter;

  /**
   * Uses the view lifecycle owner so the observer stops when the view is destroyed. Each emission
   * rebuilds every row from scratch.
   */
  private void observeRows() {
    viewModel
        .recommendations
        .observe(getViewLifecycleOwner(), recommendationRows -> populateRows(recommendationRowsContainer, recommendationRows));

  }

  private void initPresenter() {
    final RequestManager requestManager = Glide.with(this);
    presenter = new RecommendationPresenter(requestManager);
  }

  /**
   * Clears the container and adds one ListRowView per row. For example, with three rows the first
   * gets no top margin and the second and third each get inter_row_spacing. An empty list leaves
   * the container empty.
   */
  private void populateRows(final LinearLayout container,
                            final List<RecommendationRow> recommendationRows) {

    container.removeAllViews();
    for (RecommendationRow recommendationRow : recommendationRows) {
      final ListRowView rowView = new ListRowView(getContext());
      final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // After removeAllViews the first row sees a child count of 0, so only later rows are pushed
      // down.
      if (container.getChildCount() > 0) {
        layoutParams.topMargin =
            getResources().getDimensionPixelSize(R.dimen.inter_row_spacing);
      }
      rowView.setLayoutParams(layoutParams);
      rowView.getTitle().setText(recommendationRow.getTitle());
      // Stops this horizontal list from passing nested scroll events to its parent.
      rowView.getRecyclerView().setNestedScrollingEnabled(false);
      rowView.getRecyclerView().setLayoutManager(
          new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
      final int itemSpacing = getResources().getDimensionPixelSize(R.dimen.inter_item_spacing);
      // Each row gets a fresh RecyclerView, so these decorations are added once per list and never
      // pile up.
      rowView.getRecyclerView().addItemDecoration(new RightSpacingDecoration(itemSpacing));
      rowView.getRecyclerView().addItemDecoration(HorizontalPaddingDecoration.withStartPadding(getContext()));
      rowView.getRecyclerView().addItemDecoration(HorizontalPaddingDecoration.withEndPadding(getContext()));
      final PresenterAdapter<Recommendation> adapter = new PresenterAdapter<>(presenter);
      // The lambda captures recommendationRow so that click logging can report which row the item
      // came from.
      adapter.setCallback((ResultCallback<Recommendation>) recommendation -> {
        onRecommendationClicked(recommendation, recommendationRow);
      });
      // A row with no data still shows its title above an empty list.
      adapter.setItems(recommendationRow.getData());
      rowView.getRecyclerView().setAdapter(adapter);
      container.addView(rowView);
    }
  }

  /**
   * A missing extra reads as 0, and only positive ids are applied. Only itemId changes, while
   * itemType keeps the value taken from the arguments.
   */
  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent) {

      if (RecordingsPlayerActivity.BROADCAST_RECORDING_CHANGED.equals(intent.getAction())) {
        final long recordingId = intent.getLongExtra("event_id", 0);
        if (recordingId > 0) {
          viewModel.itemId.setValue(recordingId);
        }
      } else if (VodPlayerActivity.BROADCAST_VOD_CHANGED.equals(intent.getAction())) {
        final long vodId = intent.getLongExtra("vods_id", 0);
        if (vodId > 0) {
          viewModel.itemId.setValue(vodId);
        }
      }
    }

  };

  /**
   * Throws IllegalStateException when no arguments Bundle was supplied. The detail openers later
   * copy this same Bundle.
   */
  private void readArguments() {

    final Bundle args = getArguments();

    if (args == null) {
      throw new IllegalStateException("Arguments Bundle is null.");
    }

    final LoginResponse loginResponse = (LoginResponse) args.getSerializable("login_response");
    final Profile currentProfile = (Profile) args.getSerializable("current_profile");
    final Edge selectedEdge = (Edge) args.getSerializable("selected_edge");
    final Vendor vendor = (Vendor) args.getSerializable("vendor");

    // A missing id reads as 0 and a missing type reads as null. Both are passed to the view model
    // unchecked.
    final long recommendationId = args.getLong("recommendation_id");
    final String recommendationType = args.getString("recommendation_type");

    final ViewModelFactory viewModelFactory =
        new ViewModelFactory(loginResponse, currentProfile, selectedEdge, vendor);
    // Scoped to this fragment, so the provider returns the same view model for as long as this
    // fragment's store keeps it.
    final ViewModelProvider viewModelProvider = new ViewModelProvider(this, viewModelFactory);

    viewModel = viewModelProvider.get(EventRecommendationsViewModel.class);
    viewModel.itemId.setValue(recommendationId);
    viewModel.itemType.setValue(recommendationType);
  }

  /**
   * Registration is skipped when the fragment has no context. unregisterReceiver, called from
   * onStop, undoes it.
   */
  private void registerReceiver() {
    final Context context = getContext();
    if (context != null) {
      final IntentFilter filter = new IntentFilter();
      filter.addAction(RecordingsPlayerActivity.BROADCAST_RECORDING_CHANGED);
      filter.addAction(VodPlayerActivity.BROADCAST_VOD_CHANGED);
      LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }
  }

  /**
   * Copies this fragment's arguments so the login, profile, edge and vendor entries carry over,
   * then adds the category id.
   */
  private void openCategoryDetail(final Recommendation recommendation) {
    final Bundle args = new Bundle(getArguments());
    args.putLong("categories_id", recommendation.getId());

    final Fragment detailFragment = new CategoryDetailFragment();
    detailFragment.setArguments(args);

    final NavigationFragment navigationFragment = new NavigationFragment();
    // The detail fragment is not shown directly; it is handed to a NavigationFragment as its
    // pending fragment.
    navigationFragment.setPendingFragment(detailFragment);

    final FragmentTransaction transaction =
        getParentFragmentManager().beginTransaction();
    transaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit,
        R.anim.vod_detail_enter, R.anim.vod_detail_exit);
    // The transaction adds rather than replaces, so this fragment stays underneath. The back-stack
    // entry makes Back remove the detail screen.
    transaction.addToBackStack(CategoryDetailFragment.TAG);
    transaction.add(android.R.id.content, navigationFragment, CategoryDetailFragment.TAG);
    // Commits even after state has been saved; in that case the transaction is not restored with
    // the saved state.
    transaction.commitAllowingStateLoss();
  }

  /**
   * An event detail needs both the channel id and the event id.
   */
  private void openEventDetail(final Recommendation recommendation) {
    final Bundle args = new Bundle(getArguments());
    args.putLong("channel_id", recommendation.getChannelId());
    args.putLong("event_id", recommendation.getId());

    final Fragment detailFragment = new EventDetailFragment();
    detailFragment.setArguments(args);

    final NavigationFragment navigationFragment = new NavigationFragment();
    navigationFragment.setPendingFragment(detailFragment);

    final FragmentTransaction transaction =
        getParentFragmentManager().beginTransaction();
    transaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit,
        R.anim.vod_detail_enter, R.anim.vod_detail_exit);
    transaction.addToBackStack(EventDetailFragment.TAG);
    transaction.add(android.R.id.content, navigationFragment, EventDetailFragment.TAG);
    transaction.commitAllowingStateLoss();
  }

  /**
   * Dispatches on exact, case-sensitive type strings. For example, "VOD" logs "vod_detail" with
   * the row's type and then opens the VOD detail. Any other type does nothing and logs nothing.
   */
  private void onRecommendationClicked(final Recommendation recommendation,
                                       final RecommendationRow recommendationRow) {


    final String type = recommendation.getType();
    if ("Category".equals(type)) {
      logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "category_detail", recommendationRow.getType());
      openCategoryDetail(recommendation);
    } else if ("Recording".equals(type)) {
      logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "recording_detail", recommendationRow.getType());
      openRecordingDetail(recommendation);
    } else if ("TV".equals(type)) {
      logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "event_detail", recommendationRow.getType());
      openEventDetail(recommendation);
    } else if ("VOD".equals(type)) {
      logContentSelectionWithType(recommendation.getType(), recommendation.getId(), "vod_detail", recommendationRow.getType());
      openVodDetail(recommendation);
    }


  }

  /**
   * The recording id is stored under "event_id", the same key the recording broadcast uses.
   */
  private void openRecordingDetail(final Recommendation recommendation) {
    final Bundle args = new Bundle(getArguments());
    args.putLong("event_id", recommendation.getId());

    final Fragment detailFragment = new RecordingDetailFragment();
    detailFragment.setArguments(args);

    final NavigationFragment navigationFragment = new NavigationFragment();
    navigationFragment.setPendingFragment(detailFragment);

    final FragmentTransaction transaction =
        getParentFragmentManager().beginTransaction();
    transaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit,
        R.anim.vod_detail_enter, R.anim.vod_detail_exit);
    transaction.addToBackStack(RecordingDetailFragment.TAG);
    transaction.add(android.R.id.content, navigationFragment, RecordingDetailFragment.TAG);
    transaction.commitAllowingStateLoss();
  }

  /**
   * Stored under "vods_id", the same key read from the VOD broadcast.
   */
  private void openVodDetail(final Recommendation recommendation) {
    final Bundle args = new Bundle(getArguments());
    args.putLong("vods_id", recommendation.getId());

    final Fragment detailFragment = new VodDetailFragment();
    detailFragment.setArguments(args);

    final NavigationFragment navigationFragment = new NavigationFragment();
    navigationFragment.setPendingFragment(detailFragment);

    final FragmentTransaction transaction =
        getParentFragmentManager().beginTransaction();
    transaction.setCustomAnimations(R.anim.vod_detail_enter, R.anim.vod_detail_exit,
        R.anim.vod_detail_enter, R.anim.vod_detail_exit);
    transaction.addToBackStack(VodDetailFragment.TAG);
    transaction.add(android.R.id.content, navigationFragment, VodDetailFragment.TAG);
    transaction.commitAllowingStateLoss();
  }

  private void unregisterReceiver() {
    final Context context = getContext();
    if (context != null) {
      LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
  }

  /**
   * The receiver is only active between onStart and onStop.
   */
  @Override
  public void onStart() {
    super.onStart();
    registerReceiver();
  }

  @Override
  public void onStop() {
    super.onStop();
    unregisterReceiver();
  }

  /**
   * The order matters: readArguments creates viewModel before observeRows uses it, and the
   * presenter must exist before any rows are populated.
   */
  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    readArguments();
    initPresenter();
    observeRows();
  }

  @Override
  public View onCreateView(
      final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    final View view = inflater.inflate(R.layout.fragment_event_recommendations, container, false);
    // Binds recommendationRowsContainer before onActivityCreated first populates it.
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  protected String getScreenName() {
    return "";
  }

  /**
   * Returns false and reports an empty screen name. Item clicks are still logged through
   * logContentSelectionWithType.
   */
  @Override
  protected boolean isScreenLoggable() {
    return false;
  }
}
