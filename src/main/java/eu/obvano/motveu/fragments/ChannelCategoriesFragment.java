/*
 * Shows channel categories as checkable chips, with a separate "all" chip, and reports the chosen
 * category ids to a listener when the filter button is pressed. The id list given to newInstance
 * travels in the arguments. It is read back when the activity is created, together with the
 * session objects that build the view model, and it decides which chips start checked. Category
 * chips are rebuilt from the view model's live data on each successful load. Their check listeners
 * and the "all" chip's listener keep the two groups consistent, and ignoreCheckChange suppresses
 * the echo of changes made from code. The listener receives an empty list whenever the "all" chip
 * is checked.
 */
package eu.obvano.motveu.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import eu.obvano.motveu.viewmodel.ChannelCategoriesViewModel;
import eu.obvano.motveu.viewmodel.ViewModelFactory;
import eu.obvano.motveu.model.ChannelCategory;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.DrawableUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelCategoriesFragment extends BaseNavigationFragment {
    public static final String TAG = ChannelCategoriesFragment.class.getSimpleName();

    /**
     * Ids of the categories to pre-check; an empty list makes the "all" chip start checked.
     * initViewModel replaces it with the copy kept in the arguments.
     */
    private List<Long> selectedCategoryIds;
    private ChannelCategoriesViewModel viewModel;
    private CategoriesFilterListener filterListener;
    // set when the "all" chip is toggled from code, so its listener skips that change
    private boolean ignoreCheckChange;

    @BindView(R.id.chip_group)
    ChipGroup chipGroup;

    @BindView(R.id.chip_group_all)
    ChipGroup chipGroupAll;

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Defined as a field, but it dereferences viewModel only when a swipe happens, which is after
     * initViewModel has assigned it.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = () -> viewModel.refreshChannelCategories();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        openSection(getString(R.string.label_filter_by_categories));
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_categories, container, false);
        // Binding here fills the @BindView fields before onViewCreated and onActivityCreated use
        // them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model must exist before setupCategoryChips observes its categories, so the
        // order of these two calls matters.
        initViewModel();
        setupCategoryChips();
    }

    public static ChannelCategoriesFragment newInstance(List<Long> selectedCategories) {
        ChannelCategoriesFragment fragment = new ChannelCategoriesFragment();
        // A null list becomes an empty one, so later contains and isEmpty calls never see null.
        fragment.selectedCategoryIds = selectedCategories == null ? Collections.emptyList() : selectedCategories;
        Bundle arguments = new Bundle();
        // Copied into an ArrayList so it can be stored as a Serializable; initViewModel reads this
        // copy back, so the ids are still there if the fragment is recreated without newInstance.
        arguments.putSerializable("selected_category_ids", new ArrayList<>(fragment.selectedCategoryIds));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "Player Channel Categories Menu";
    }

    private void initViewModel() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            throw new IllegalStateException("Arguments Bundle is null.");
        }
        // Overwrites the field set by newInstance with the argument copy. newInstance stores only
        // this entry, so the four entries below are read as null unless they are added to the
        // arguments after newInstance.
        selectedCategoryIds = (List<Long>) bundle.getSerializable("selected_category_ids");
        LoginResponse loginResponse = (LoginResponse) bundle.getSerializable("login_response");
        Profile profile = (Profile) bundle.getSerializable("current_profile");
        Edge selectedEdge = (Edge) bundle.getSerializable("selected_edge");
        Vendor vendor = (Vendor) bundle.getSerializable("vendor");
        ViewModelFactory viewModelFactory = new ViewModelFactory(loginResponse, profile, selectedEdge,
                vendor);
        viewModel = new ViewModelProvider(this, viewModelFactory)
                .get(ChannelCategoriesViewModel.class);
    }

    private void setupCategoryChips() {
        Context context = getContext();

        Chip allChip = createCategoryChip(context, getString(R.string.label_all));
        // Checked only when no ids were preselected; for example, newInstance(null) starts with
        // "all" checked and no category chip checked.
        allChip.setChecked(selectedCategoryIds.isEmpty());
        // Checking "all" unchecks every category chip, and unchecking it checks them all. When the
        // toggle came from uncheckAllChip or checkAllIfNoneChecked, setAllChipsChecked only clears
        // the flag instead.
        allChip.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setAllChipsChecked(!isChecked);
        });
        chipGroupAll.addView(allChip);

        viewModel.getChannelCategories().observe(getViewLifecycleOwner(), resource -> {
            if (resource == null) {
                return;
            }

            // ERROR has no break: it stops the refresh spinner and then runs the LOADING case,
            // which empties the chip group.
            switch (resource.status) {
                case ERROR:
                    swipeRefreshLayout.setRefreshing(false);
                case LOADING:
                    chipGroup.removeAllViews();
                    break;

                case SUCCESS:
                    swipeRefreshLayout.setRefreshing(false);

                    Context ctx = getContext();
                    // The context check skips building chips if the fragment is no longer attached
                    // when the result arrives.
                    if (resource.data != null && ctx != null) {
                        // Clearing first keeps a refresh from duplicating chips.
                        chipGroup.removeAllViews();

                        for (ChannelCategory category : resource.data) {
                            Chip chip = createCategoryChip(ctx, category.getName());
                            // setChecked runs before the listener is attached, so restoring the
                            // preselection does not touch the "all" chip.
                            chip.setChecked(selectedCategoryIds.contains(category.getId()));
                            // The tag holds the id that getCheckedCategoryIds reads back as a
                            // Long.
                            chip.setTag(category.getId());
                            chip.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                // Checking a category turns "all" off; unchecking the last checked
                                // category turns it back on.
                                if (isChecked) {
                                    uncheckAllChip();
                                } else {
                                    checkAllIfNoneChecked();
                                }
                            });
                            chipGroup.addView(chip);
                        }
                    }
                    break;
            }
        });
    }

    private Chip createCategoryChip(Context context, String name) {
        // The filter chip style is applied through a themed context, because a Chip created in
        // code takes its default style from the context it is given.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.Widget_MaterialComponents_Chip_Filter);
        Chip chip = new Chip(wrapper);
        chip.setChipBackgroundColorResource(R.color.chip_background_color);
        chip.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.tv_white));
        chip.setCheckedIcon(DrawableUtils.loadTintedDrawable(context, R.drawable.ic_check,
                R.color.tv_white));
        chip.setCheckedIconVisible(true);
        chip.setCheckable(true);
        chip.setText(name);
        return chip;
    }

    @OnClick(R.id.button_filter)
    void onFilterClick() {
        // Relies on the "all" chip being child 0 of chipGroupAll.
        Chip allChip = (Chip) chipGroupAll.getChildAt(0);
        // With "all" checked, an empty list is reported whichever category chips are checked.
        if (allChip.isChecked()) {
            // "all" chip selected
            if (filterListener != null) {
                filterListener.onCategoriesSelected(Collections.emptyList());
            }
        } else {
            if (filterListener != null) {
                filterListener.onCategoriesSelected(getCheckedCategoryIds());
            }
        }
    }

    private void setAllChipsChecked(boolean checked) {
        // The flag is consumed by exactly one listener call: the one triggered by the setChecked
        // from code that set it.
        if (ignoreCheckChange) {
            ignoreCheckChange = false;
            return;
        }
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            View child = chipGroup.getChildAt(i);
            if (child instanceof Chip) {
                ((Chip) child).setChecked(checked);
            }
        }
    }

    /**
     * Called when a category chip is unchecked. For example, unchecking the only checked chip
     * leaves hasChecked false, so "all" is checked with the flag set, and its listener does not
     * then recheck every category.
     */
    private void checkAllIfNoneChecked() {
        boolean hasChecked = false;
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            View child = chipGroup.getChildAt(i);
            if (child instanceof Chip && ((Chip) child).isChecked()) {
                hasChecked = true;
                break;
            }
        }
        if (!hasChecked) {
            Chip allChip = (Chip) chipGroupAll.getChildAt(0);
            if (!allChip.isChecked()) {
                ignoreCheckChange = true;
                allChip.setChecked(true);
            }
        }
    }

    private void uncheckAllChip() {
        Chip allChip = (Chip) chipGroupAll.getChildAt(0);
        if (allChip.isChecked()) {
            // Setting the flag before setChecked stops the "all" listener from unchecking every
            // category, including the one just checked.
            ignoreCheckChange = true;
            allChip.setChecked(false);
        }
    }

    private List<Long> getCheckedCategoryIds() {
        List<Long> categories = new ArrayList<>();
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            View child = chipGroup.getChildAt(i);
            if (child instanceof Chip && ((Chip) child).isChecked()) {
                // Chips without a tag are skipped; every chip built from loaded data carries its
                // category id as its tag.
                Long id = (Long) child.getTag();
                if (id != null) {
                    categories.add(id);
                }
            }
        }
        return categories;
    }

    public void setFilterListener(CategoriesFilterListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Set through setFilterListener; without a listener, pressing the filter button does nothing.
     */
    public interface CategoriesFilterListener {
        void onCategoriesSelected(List<Long> categories);
    }
}
