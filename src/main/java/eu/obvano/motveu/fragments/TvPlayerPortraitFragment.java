/*
 * Hosts a two-page pager for portrait playback, with a channels list at position 0 and an events
 * list at position 1. newInstance stores the channel and event id providers and the two listeners
 * in plain fields, and the inner adapter's getItem passes them on to the child fragments' own
 * factories. Each child also gets a copy of this fragment's arguments through setArguments. The
 * adapter is created in onActivityCreated, after ButterKnife has bound the pager in onCreateView.
 */
package eu.obvano.motveu.fragments;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.obvano.motveu.utils.ChannelIdProvider;
import eu.obvano.motveu.utils.EventIdProvider;

public class TvPlayerPortraitFragment extends Fragment {

    public static final String TAG = TvPlayerPortraitFragment.class.getName();

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    private ChannelIdProvider channelIdProvider;
    private EventIdProvider eventIdProvider;
    private TvChannelsFragment.SearchQueryListener searchListener;
    private TvChannelsFragment.ChannelSelectionListener channelSelectionListener;

    /**
     * The providers and listeners are kept only in these fields; none of them is written into the
     * arguments Bundle.
     */
    public static TvPlayerPortraitFragment newInstance(ChannelIdProvider channelIdProvider, EventIdProvider eventIdProvider, TvChannelsFragment.SearchQueryListener searchListener, TvChannelsFragment.ChannelSelectionListener channelSelectionListener) {
        TvPlayerPortraitFragment fragment = new TvPlayerPortraitFragment();
        fragment.channelIdProvider = channelIdProvider;
        fragment.eventIdProvider = eventIdProvider;
        fragment.searchListener = searchListener;
        fragment.channelSelectionListener = channelSelectionListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tv_portrait, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        PlayerPagerAdapter adapter = new PlayerPagerAdapter(getChildFragmentManager(), getArguments());
        viewPager.setAdapter(adapter);
        // With exactly two pages, a limit of 2 keeps both pages attached while the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(2);
    }

    private class PlayerPagerAdapter extends FragmentPagerAdapter {

        /**
         * Resolved once, when the adapter is built, through the outer fragment's getString, so the
         * fragment must be attached then; getCount comes from this array's length, and the order
         * must match the positions handled in getItem.
         */
        private final String[] titles = {
                getString(R.string.label_channels),
                getString(R.string.label_events)
        };

        private final Bundle arguments;
        private final SparseArray<Fragment> fragmentsByPosition;

        private PlayerPagerAdapter(androidx.fragment.app.FragmentManager fragmentManager, Bundle arguments) {
            super(fragmentManager);
            this.arguments = arguments;
            this.fragmentsByPosition = new SparseArray<>();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragmentsByPosition.remove(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh copy per page, so the two children never share one Bundle.
            Bundle args = new Bundle(arguments);
            Fragment fragment;

            switch (position) {
                case 0:
                    // Channels
                    fragment = TvChannelsFragment.newInstance(channelIdProvider, searchListener, channelSelectionListener);
                    break;
                case 1:
                    // Events
                    fragment = TvEventsFragment.newInstance(channelIdProvider, eventIdProvider);
                    break;
                default:
                    // Only positions 0 and 1 exist, matching the two titles; anything else throws.
                    throw new IndexOutOfBoundsException();
            }

            fragment.setArguments(args);
            fragmentsByPosition.put(position, fragment);

            return fragment;
        }
    }
}
