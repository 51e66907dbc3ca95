package eu.obvano.motveu.fragments;

import androidx.fragment.app.FragmentManager;

abstract class BaseBackStackFragment extends BaseAnalyticsFragment {

    private final FragmentManager.OnBackStackChangedListener backStackListener = () -> {
        if (F().d0() < 1 && isScreenLoggable()) {
            logScreenView();
        }
    };

    @Override
    protected boolean isScreenLoggable() {
        return F().d0() < 1;
    }

    @Override
    public void K0() {
        super.K0();
        F().N0(backStackListener);
    }

    @Override
    public void J0() {
        super.J0();
        F().e(backStackListener);
    }

}
