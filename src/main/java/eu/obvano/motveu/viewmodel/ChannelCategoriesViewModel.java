package eu.obvano.motveu.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import eu.obvano.motveu.api.ChannelCategoryApi;
import eu.obvano.motveu.model.ChannelCategory;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.repository.ChannelCategoryRepository;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.repository.realm.RealmChannelCategoryRepository;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiClient;

import io.realm.Realm;

import java.util.List;

public class ChannelCategoriesViewModel extends ViewModel {
    private       MediatorLiveData<Resource<List<ChannelCategory>>> channelsSource;
    private final Realm                         realm      = Realm.getDefaultInstance();
    private final ChannelCategoryRepository     repository;
    private       LiveData<Resource<List<ChannelCategory>>> channels;

    public ChannelCategoriesViewModel(LoginResponse loginResponse, Profile profile) {
        RealmChannelCategoryRepository realmChannelCategoryRepository = new RealmChannelCategoryRepository(realm);
        ChannelCategoryApi channelCategoryApi = ApiClient.getInstance()
                                                                 .createMwService(
                                                                 ChannelCategoryApi.class);
        repository = new ChannelCategoryRepository(loginResponse, profile,
                realmChannelCategoryRepository, channelCategoryApi);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        realm.close();
    }

    public LiveData<Resource<List<ChannelCategory>>> getChannelCategories() {
        if (channelsSource == null) {
            if (channels == null) {
                channels = repository.getChannelCategories();
            }
            channelsSource = new MediatorLiveData<>();
            channelsSource.addSource(channels, channelsSource::setValue);
        }
        return channelsSource;
    }

    public void refreshChannelCategories() {
        if (channels != null) {
            channelsSource.removeSource(channels);
        }
        channels = repository.loadChannelCategories(true);
        channelsSource.addSource(channels, channelsSource::setValue);
    }
}
