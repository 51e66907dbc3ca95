/*
 * Gives fragments hosted inside a NavigationFragment back navigation, toolbar title updates and
 * stack-aware transition animations, and falls back to default behaviour when the parent is not a
 * NavigationFragment. Back navigation pops this level's stack, and once that stack is empty it
 * pops the NavigationFragment itself from its own parent manager.
 */
package eu.obvano.motveu.fragments;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentManager;

import br.umtelecom.play.R;

abstract class BaseNavigationFragment extends BaseAnalyticsFragment {

    private String getTopBackStackName(FragmentManager fragmentManager) {
        // Returns null on an empty stack, otherwise the name of the most recent entry.
        if (fragmentManager.getBackStackEntryCount() < 1) {
            return null;
        }
        return fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
    }

    public void navigateBack() {
        if (!(getParentFragment() instanceof NavigationFragment)) {
            return;
        }
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
            return;
        }
        getParentFragment().getParentFragmentManager().popBackStack();
    }

    public void openSection(final String section) {
        if (!(getParentFragment() instanceof NavigationFragment)) {
            return;
        }
        ((NavigationFragment) getParentFragment()).setToolbarTitle(section);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;

        if (!(getParentFragment() instanceof NavigationFragment)) {
            // use expected behavior if parent is not expected fragment.
            return super.onCreateAnimation(transit, enter, nextAnim);
        }

        final int backStackCount = getParentFragmentManager().getBackStackEntryCount();

        if (enter) { // new screen entering
            if (backStackCount >= 1) { // only animate if the back stack has at least one entry
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.navigation_enter);
            }
        }
        else { // previous screen leaving
            final String topBackStackName = getTopBackStackName(getParentFragmentManager());
            // When the NavigationFragment itself is being removed, this screen gets the empty none
            // animation if it is the top entry or the stack is empty. If another entry is on top,
            // the result stays null, which leaves the default animation. When the parent stays,
            // the regular exit animation plays.
            if (getParentFragment().isRemoving()) {
                if (topBackStackName != null && !topBackStackName.equals(getTag())) {
                    // back stack still has elements
                } else {
                    animation = AnimationUtils.loadAnimation(getContext(), R.anim.none);
                }
            } else {
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.navigation_exit);
            }
        }

        return animation;
    }

}
