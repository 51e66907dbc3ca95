/*
 * Hands the login response, profile and edge captured at construction to a new
 * ChannelListViewModel when a ViewModelProvider requests one, since that class has no no-argument
 * constructor.
 */
package eu.obvano.motveu.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.responses.LoginResponse;

public class ChannelListViewModelFactory implements ViewModelProvider.Factory {

    private final LoginResponse response;
    private final Profile profile;
    private final Edge edge;

    public ChannelListViewModelFactory(LoginResponse response, Profile profile, Edge edge) {
        this.response = response;
        this.profile = profile;
        this.edge = edge;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom accepts ChannelListViewModel itself or a requested supertype such as
        // ViewModel; any other class is rejected.
        if (modelClass.isAssignableFrom(ChannelListViewModel.class)) {
            return (T) new ChannelListViewModel(response, profile, edge);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
