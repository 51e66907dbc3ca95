/*
 * Limits screen-view logging to moments when the parent fragment manager's back stack is empty,
 * meaning this fragment is not covered by a pushed entry. The back-stack listener is added in
 * onStart and removed in onStop, so it fires only while the fragment is started. When the stack
 * drops from 1 entry to 0, the fragment logs a fresh screen view.
 */
package eu.obvano.motveu.fragments;

import androidx.fragment.app.FragmentManager;

abstract class BaseBackStackFragment extends BaseAnalyticsFragment {

    private final FragmentManager.OnBackStackChangedListener backStackListener = () -> {
        if (getParentFragmentManager().getBackStackEntryCount() < 1 && isScreenLoggable()) {
            logScreenView();
        }
    };

    @Override
    protected boolean isScreenLoggable() {
        return getParentFragmentManager().getBackStackEntryCount() < 1;
    }

    @Override
    public void onStop() {
        super.onStop();
        getParentFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        getParentFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

}
