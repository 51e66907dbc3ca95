package eu.obvano.motveu.fragments;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentManager;

import br.umtelecom.play.R;

abstract class BaseNavigationFragment extends BaseAnalyticsFragment {

    private String getTopBackStackName(FragmentManager fragmentManager) {
        if (fragmentManager.d0() < 1) {
            return null;
        }
        return fragmentManager.c0(fragmentManager.d0() - 1).getName();
    }

    public void navigateBack() {
        if (!(E() instanceof NavigationFragment)) {
            return;
        }
        E().F().F0();
    }

    public void openSection(final String section) {
        if (!(E() instanceof NavigationFragment)) {
            return;
        }
        ((NavigationFragment) E()).selectSection(section);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;

        if (!(E() instanceof NavigationFragment)) {
            // use expected behavior if parent is not expected fragment.
            return super.onCreateAnimation(transit, enter, nextAnim);
        }

        final int backStackCount = F().d0();

        if (enter) { // new screen entering
            if (backStackCount >= 1) { // only animate if the back stack has at least one entry
                animation = AnimationUtils.loadAnimation(t(), R.anim.navigation_enter);
            }
        }
        else { // previous screen leaving
            final String topBackStackName = getTopBackStackName(F());
            if (E().a0()) {
                if (topBackStackName != null && !topBackStackName.equals(O())) {
                    // back stack still has elements
                } else {
                    animation = AnimationUtils.loadAnimation(t(), R.anim.none);
                }
            } else {
                animation = AnimationUtils.loadAnimation(t(), R.anim.navigation_exit);
            }
        }

        return animation;
    }

}
