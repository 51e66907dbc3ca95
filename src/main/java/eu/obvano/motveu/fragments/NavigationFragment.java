/*
 * Hosts a stack of child fragments under a toolbar. A root child can be queued with
 * setPendingFragment and is put in place with replace once the view exists. Later children are
 * added on top by pushFragment, each with a back-stack entry. The toolbar's navigation icon pops
 * one child and is shown only while the child back stack is non-empty, and the close menu item
 * pops this fragment from its parent's stack. While started, a back-stack listener keeps the icon
 * in sync and, when a pop uncovers a fragment that supports it, has that fragment log a screen
 * view.
 */
package eu.obvano.motveu.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;

public class NavigationFragment extends Fragment {

    /**
     * Tag of the root child, which getTopFragment looks up when the back stack is empty.
     */
    private static final String childTag = NavigationFragment.class.getSimpleName() + "Child";

    @BindView(R.id.app_bar_layout) AppBarLayout appBarLayout;
    @BindView(R.id.toolbar) Toolbar toolbar;

    private Drawable navigationIcon;
    /**
     * Back-stack size at the last change, compared with the new size to tell a pop from a push.
     */
    private int previousBackStackCount;

    private Fragment pendingFragment;

    private final FragmentManager.OnBackStackChangedListener backStackListener = () -> {
        updateNavigationIcon();

        int backStackCount = getChildFragmentManager().getBackStackEntryCount();

        // The back stack shrank, so the fragment now on top is shown again
        if (previousBackStackCount > backStackCount) {
            Fragment child = getTopFragment();
            if (child instanceof BaseAnalyticsFragment) {
                ((BaseAnalyticsFragment) child).logScreenView();
            }
        }

        previousBackStackCount = backStackCount;
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        attachPendingFragment();

        // The layout's icon is saved before updateNavigationIcon can clear it, so it can be shown
        // again when a child is pushed; onStart runs after this.
        navigationIcon = toolbar.getNavigationIcon();

        // Inflate menu and tint the close icon
        toolbar.inflateMenu(R.menu.toolbar_navigation);
        tintCloseIcon();

        toolbar.setNavigationOnClickListener(v -> getChildFragmentManager().popBackStack());
        toolbar.setOnMenuItemClickListener(this::onToolbarItemClicked);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateNavigationIcon();
        // The listener is registered only between onStart and onStop, so it misses changes made
        // while stopped, and previousBackStackCount is not updated during that time.
        getChildFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setPendingFragment(Fragment fragment) {
        pendingFragment = fragment;

        // Before the fragment is added, the child stays queued and onViewCreated attaches it.
        if (isAdded()) {
            attachPendingFragment();
        }
    }

    public void pushFragment(Fragment child) {
        // The tag is the stack size before this push. For example, the first pushed child gets tag
        // "0", becomes back-stack entry 0, and getTopFragment finds it again through that entry's
        // name.
        String tag = String.valueOf(getChildFragmentManager().getBackStackEntryCount());

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.addToBackStack(tag);
        transaction.add(R.id.fragment_host, child, tag);
        transaction.commit();

        appBarLayout.setExpanded(true);
    }

    private void updateNavigationIcon() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            toolbar.setNavigationIcon(navigationIcon);
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    private void tintCloseIcon() {
        MenuItem closeMenuItem = toolbar.getMenu().findItem(R.id.action_close);
        if (closeMenuItem == null || getContext() == null) {
            return;
        }
        closeMenuItem.getIcon().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorLightGray), PorterDuff.Mode.SRC_IN);
    }

    private boolean onToolbarItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.action_close) {
            getParentFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    private void attachPendingFragment() {
        if (pendingFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_host, pendingFragment, childTag);
            transaction.commit();
            // Cleared so that a later onViewCreated does not attach the same fragment again.
            pendingFragment = null;
        }
    }

    private Fragment getTopFragment() {
        int count = getChildFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            FragmentManager.BackStackEntry entry = getChildFragmentManager().getBackStackEntryAt(count - 1);
            return getChildFragmentManager().findFragmentByTag(entry.getName());
        }
        return getChildFragmentManager().findFragmentByTag(childTag);
    }
}
