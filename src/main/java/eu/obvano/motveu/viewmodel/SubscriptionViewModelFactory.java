/*
 * Builds a SubscriptionViewModel from a vendorId and portalId fixed when the factory is
 * constructed, and throws for any other requested class.
 */
package eu.obvano.motveu.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class SubscriptionViewModelFactory implements ViewModelProvider.Factory {

    private final int vendorId;
    private final int portalId;

    public SubscriptionViewModelFactory(int vendorId, int portalId) {

        this.vendorId = vendorId;
        this.portalId = portalId;
    }

    @Override public <T extends ViewModel> T create(Class<T> modelClass) {

        // isAssignableFrom also matches supertypes, so asking for ViewModel itself still yields a
        // SubscriptionViewModel.
        if (modelClass.isAssignableFrom(SubscriptionViewModel.class)) {
            return (T) new SubscriptionViewModel(vendorId, portalId);
        }

        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
