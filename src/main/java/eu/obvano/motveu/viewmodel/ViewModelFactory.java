/*
 * Creates ViewModels for ViewModelProvider and passes each constructor the part of the stored
 * login response, profile, edge and vendor it takes. create walks a fixed chain of class checks
 * and builds the first match. A class outside the chain raises IllegalArgumentException.
 */
package eu.obvano.motveu.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.responses.LoginResponse;

/**
 * Holds one session's values, fixed at construction, so a different login or profile needs a new
 * factory.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {
    private final LoginResponse loginResponse;
    private final Profile       profile;
    private final Edge          edge;
    private final Vendor        vendor;

    /**
     * Nothing is checked for null here. Constructors that read vendor, such as VodDetailViewModel
     * calling vendor.isSocialShareEnabled(), need a non-null vendor.
     */
    public ViewModelFactory(LoginResponse loginResponse, Profile profile, Edge edge, Vendor vendor) {
        this.loginResponse = loginResponse;
        this.profile = profile;
        this.edge = edge;
        this.vendor = vendor;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(VodStreamViewModel.class)) {
            // edge goes only to VodStreamViewModel, RecordingPlayerViewModel and ChannelViewModel.
            return (T) new VodStreamViewModel(this.loginResponse, this.profile, this.edge);
        } else if (modelClass.isAssignableFrom(RecordingPlayerViewModel.class)) {
            return (T) new RecordingPlayerViewModel(this.loginResponse, this.profile, this.edge);
        } else if (modelClass.isAssignableFrom(RecommendationRowsViewModel.class)) {
            return (T) new RecommendationRowsViewModel(this.loginResponse, this.profile);
        } else if (modelClass.isAssignableFrom(EpgViewModel.class)) {
            return (T) new EpgViewModel(this.loginResponse, this.profile);
        } else if (modelClass.isAssignableFrom(EpgDayViewModel.class)) {
            return (T) new EpgDayViewModel(this.loginResponse, this.profile);
        } else if (modelClass.isAssignableFrom(RecommendationsViewModel.class)) {
            return (T) new RecommendationsViewModel(this.loginResponse, this.profile);
        } else if (modelClass.isAssignableFrom(RecordingsViewModel.class)) {
            return (T) new RecordingsViewModel(this.loginResponse, this.profile);
        } else if (modelClass.isAssignableFrom(ChannelCategoriesViewModel.class)) {
            return (T) new ChannelCategoriesViewModel(this.loginResponse, this.profile);
        } else if (modelClass.isAssignableFrom(RecommendationViewModel.class)) {
            return (T) new RecommendationViewModel(this.loginResponse, this.profile);
        } else if (modelClass.isAssignableFrom(ChannelViewModel.class)) {
            // vendor goes only to ChannelViewModel, EventDetailViewModel, RecordingViewModel and
            // VodDetailViewModel; the other branches pass just the login response and profile.
            return (T) new ChannelViewModel(this.loginResponse, this.profile, this.edge, this.vendor);
        } else if (modelClass.isAssignableFrom(RedeemCodeViewModel.class)) {
            return (T) new RedeemCodeViewModel(this.loginResponse, this.profile);
        } else if (modelClass.isAssignableFrom(CategoryViewModel.class)) {
            return (T) new CategoryViewModel(this.loginResponse, this.profile);
        } else if (modelClass.isAssignableFrom(MyListViewModel.class)) {
            return (T) new MyListViewModel(this.loginResponse, this.profile);
        } else if (modelClass.isAssignableFrom(EventDetailViewModel.class)) {
            return (T) new EventDetailViewModel(this.loginResponse, this.profile, this.vendor);
        } else if (modelClass.isAssignableFrom(RecordingViewModel.class)) {
            return (T) new RecordingViewModel(this.loginResponse, this.profile, this.vendor);
        } else if (modelClass.isAssignableFrom(VodDetailViewModel.class)) {
            return (T) new VodDetailViewModel(this.loginResponse, this.profile, this.vendor);
        } else if(modelClass.isAssignableFrom(EventRecommendationsViewModel.class)){
            return (T) new EventRecommendationsViewModel(this.loginResponse, this.profile);
        }else {
            // Reached for any class not matched above; the exception surfaces through
            // ViewModelProvider.get.
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
