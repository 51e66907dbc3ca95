package eu.obvano.motveu.viewmodel;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import eu.obvano.motveu.api.RecommendationApi;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.RecommendationRow;
import eu.obvano.motveu.repository.RecommendationRepository;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiClient;

import java.util.Collections;
import java.util.List;

public class RecommendationViewModel2 extends ViewModel {
    public final MutableLiveData<Long> channelId;
    public final MutableLiveData<String> dateKey;

    public final LiveData<List<RecommendationRow>> recommendations;

    RecommendationViewModel2(LoginResponse response, Profile profile) {
        RecommendationApi api = ApiClient.getInstance()
                .createMwService(RecommendationApi.class);

        RecommendationRepository repository = new RecommendationRepository(
                response, profile, api);

        this.channelId = new MutableLiveData<>();
        this.dateKey = new MutableLiveData<>();

        recommendations = Transformations.switchMap(Transformations.switchMap(
                com.snakydesign.livedataextensions.Lives.combineLatest(channelId, dateKey, Pair::create),
                p -> repository.getRecommendationRows(p.second, p.first)),
                result -> result.status == Resource.Status.SUCCESS ?
                        new MutableLiveData<>(result.data) : new MutableLiveData<>(Collections.emptyList()));
    }
}
