/*
 * Serves the channel category list through one MediatorLiveData whose underlying source can be
 * swapped. The first request attaches the repository's getChannelCategories stream. A refresh
 * detaches that stream and attaches the one from loadChannelCategories, so observers keep a single
 * LiveData across reloads. A Realm instance opened with the ViewModel backs the local repository
 * and is closed when the ViewModel is cleared.
 */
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
    private       MediatorLiveData<Resource<List<ChannelCategory>>> categoriesSource;
    private final Realm                         realm      = Realm.getDefaultInstance();
    private final ChannelCategoryRepository     repository;
    private       LiveData<Resource<List<ChannelCategory>>> categories;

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

    /**
     * Lazily creates the mediator on the first call; later calls return the same object without
     * fetching again.
     */
    public LiveData<Resource<List<ChannelCategory>>> getChannelCategories() {
        if (categoriesSource == null) {
            if (categories == null) {
                categories = repository.getChannelCategories();
            }
            categoriesSource = new MediatorLiveData<>();
            categoriesSource.addSource(categories, categoriesSource::setValue);
        }
        return categoriesSource;
    }

    /**
     * Requires getChannelCategories to have been called first, since categoriesSource is
     * dereferenced unconditionally. Removing the old source first stops a late emission from it
     * overwriting the refreshed data.
     */
    public void refreshChannelCategories() {
        if (categories != null) {
            categoriesSource.removeSource(categories);
        }
        categories = repository.loadChannelCategories(true);
        categoriesSource.addSource(categories, categoriesSource::setValue);
    }
}
