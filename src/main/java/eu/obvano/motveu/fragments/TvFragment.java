/*
 * Shows a tabbed pager for a portal's TV area. onActivityCreated reads the serialized Portal from
 * the arguments and builds an ordered list of tab type codes: channels, radios only when the
 * portal has a radio section, then timeline. It hands that list and a copy of the arguments to the
 * inner pager adapter, which creates one child fragment per tab and records each live page in a
 * position map. getCurrentFragment reads that map so the page listener can log a screen view for
 * the newly visible tab. The tab strip belongs to the activity rather than this layout, so it is
 * shown in onStart, hidden in onStop and detached in onDestroyView, while the selected index
 * survives recreation through the saved instance state.
 */
package eu.obvano.motveu.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import eu.obvano.motveu.model.Portal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TvFragment extends BaseAnalyticsFragment {

    @BindView(R.id.viewpager)
    ViewPager viewPager;
    private TabLayout tabLayout;
    private TvPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tv, container, false);
        ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // tabLayout is only assigned in onActivityCreated, so this teardown relies on that having
        // run for the current view; detaching the activity-owned strip stops it from driving a
        // pager whose view is gone.
        viewPager.clearOnPageChangeListeners();
        tabLayout.setupWithViewPager(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null)
            throw new IllegalStateException("Arguments Bundle is null.");

        // getSections() is called with no null check, so a missing "portal" entry fails here; for
        // a portal without radio the list becomes [1, 3] and the timeline sits at position 1.
        Portal portal = (Portal) arguments.getSerializable("portal");
        // Tab types: 1 = channels, 2 = radios, 3 = timeline
        List<Integer> types = new ArrayList<>();
        types.add(1);
        if (portal.getSections().hasRadio()) {
            types.add(2);
        }
        types.add(3);

        // The adapter keeps its own copy of the arguments, and getItem copies it again per page so
        // page-specific keys never reach this fragment's bundle.
        pagerAdapter = new TvPagerAdapter(getChildFragmentManager(), types, new Bundle(getArguments()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                logCurrentPageScreenView();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tabs
        tabLayout = getActivity().findViewById(R.id.tab_layout);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(viewPager);

        // Restored after setAdapter so the index refers to the tab list just built; with no saved
        // state the pager stays on position 0, the channels tab.
        if (savedInstanceState != null) {
            int current = savedInstanceState.getInt("current_item", 0);
            viewPager.setCurrentItem(current);

        }
    }

    /**
     * This fragment returns false from isScreenLoggable, so a tab change is reported through the
     * visible page, and only when that page is a BaseAnalyticsFragment.
     */
    private void logCurrentPageScreenView() {
        Fragment current = getCurrentFragment();
        if (current instanceof BaseAnalyticsFragment) {
            ((BaseAnalyticsFragment) current).logScreenView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("current_item", viewPager.getCurrentItem());
    }

    @Override
    protected boolean isScreenLoggable() {
        return false;
    }

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    public void onStart() {
        super.onStart();
        tabLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        tabLayout.setVisibility(View.GONE);
    }

    public Fragment getCurrentFragment() {
        // Returns null before the adapter exists, and also when the current position has no entry
        // yet, such as before the pager instantiates its first page.
        return pagerAdapter != null ? pagerAdapter.fragmentsByPosition.get(viewPager.getCurrentItem()) : null;
    }

    private class TvPagerAdapter extends FragmentPagerAdapter {
        private List<Integer> tabTypes;
        private Bundle arguments;
        /**
         * Filled by getItem and instantiateItem and cleared by destroyItem, so it follows the
         * pages the adapter currently holds.
         */
        private Map<Integer, Fragment> fragmentsByPosition;

        private TvPagerAdapter(FragmentManager fragmentManager, List<Integer> tabTypes, Bundle arguments) {
            super(fragmentManager);
            this.tabTypes = tabTypes;
            this.arguments = arguments;
            this.fragmentsByPosition = new HashMap<>();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragmentsByPosition.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages restored after a recreation do not pass through getItem
            Object fragment = super.instantiateItem(container, position);
            // Overwrites whatever getItem stored with the fragment the pager actually attached at
            // this position.
            fragmentsByPosition.put(position, (Fragment) fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTypes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int type = tabTypes.get(position);

            // The codes must match those built in onActivityCreated; any other code throws.
            switch (type) {
                case 1:
                    return getString(R.string.label_channels);

                case 2:
                    return getString(R.string.label_radios);

                case 3:
                    return getString(R.string.label_timeline);

                default:
                    throw new IllegalArgumentException("Unknown tab index: " + type);
            }
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle(arguments);
            Portal portal = (Portal) args.getSerializable("portal");

            int type = tabTypes.get(position);
            Fragment fragment;

            switch (type) {
                case 1:
                    // A non-empty live section URL swaps the native list for a WebFragment
                    // starting at that URL; a null portal or empty URL falls back to
                    // ChannelsFragment with channel_type "channel".
                    if (portal != null && !TextUtils.isEmpty(portal.getLiveSectionUrl())) {
                        fragment = new WebFragment();
                        args.putString("start_url", portal.getLiveSectionUrl());
                    } else {
                        fragment = new ChannelsFragment();
                        args.putString("channel_type", "channel");
                    }
                    break;

                case 2:
                    // Same choice for radios: a non-empty radio section URL gives a WebFragment,
                    // otherwise ChannelsFragment with channel_type "radio".
                    if (portal != null && !TextUtils.isEmpty(portal.getRadioSectionUrl())) {
                        fragment = new WebFragment();
                        args.putString("start_url", portal.getRadioSectionUrl());
                    } else {
                        fragment = new ChannelsFragment();
                        args.putString("channel_type", "radio");
                    }
                    break;

                // Every other code, including 3, gives the timeline page with the arguments
                // unchanged.
                default:
                    fragment = new TimelineFragment();
                    break;
            }

            fragment.setArguments(args);
            fragmentsByPosition.put(position, fragment);

            return fragment;
        }
    }
}
