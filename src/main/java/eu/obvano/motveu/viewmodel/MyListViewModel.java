/*
 * Drives a toggle button that adds one item to the user's list or removes it, built entirely from
 * chained LiveData. The view writes the item id and type, plus the button state at the moment of a
 * press. The id/type pair is looked up once to seed membership, and a press in ADD or REMOVE state
 * starts the matching repository call. Membership, in-flight flags and call outcomes are merged
 * into the exposed button state, enabled flag, completion signals and an error message resource
 * id.
 */
package eu.obvano.motveu.viewmodel;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import br.umtelecom.play.R;

import com.snakydesign.livedataextensions.Lives;

import eu.obvano.motveu.api.RecommendationApi;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.repository.RecommendationRepository;
import eu.obvano.motveu.repository.Resource;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiClient;
import eu.obvano.motveu.utils.Credentials;
import eu.obvano.motveu.utils.ErrorMessages;
import eu.obvano.motveu.utils.MiddlewareErrorMapper;
import eu.obvano.motveu.utils.MiddlewareException;
import eu.obvano.motveu.views.MyListButton;

import java.util.Arrays;

public class MyListViewModel extends ViewModel {
    /**
     * Inputs written by the view; itemId and itemType are paired by combineLatest for the
     * membership lookup and for every add or remove request.
     */
    public final MutableLiveData<Long> itemId;
    public final MutableLiveData<String> itemType;
    /**
     * The button state the view reports when pressed; only ADD and REMOVE values start a request,
     * and any other value is filtered out.
     */
    public final MutableLiveData<MyListButton.ButtonState> listButtonState;

    public final LiveData<MyListButton.ButtonState> buttonState;
    public final LiveData<Boolean> isEnabled;
    public final LiveData<Void> addCompleted;
    public final LiveData<Void> removeCompleted;
    public final LiveData<Integer> errorMessage;

    MyListViewModel(LoginResponse loginResponse, Profile profile) {
        RecommendationApi recommendationApi = ApiClient.getInstance().createMwService(RecommendationApi.class);
        RecommendationRepository recommendationRepository = new RecommendationRepository(loginResponse, profile, recommendationApi);

        itemId = new MutableLiveData<>();
        itemType = new MutableLiveData<>();
        listButtonState = new MutableLiveData<>();

        /*
         * Check if item is in list
         */
        LiveData<Pair<Long, String>> currentSource = Lives.combineLatest(itemId, itemType, (itemId, itemType) -> Pair.create(itemId, itemType));
        // A lookup result passes on only when it is SUCCESS with non-null data; loading or failed
        // lookups emit nothing, so membership keeps whatever value it already had.
        LiveData<Boolean> initialState = Transformations.switchMap(currentSource, input ->
                Transformations.switchMap(recommendationRepository.isInMyList(input.second, input.first), resource -> {
                    if (resource.status == Resource.Status.SUCCESS && resource.data != null) {
                        return new MutableLiveData<>(resource.data);
                    } else {
                        return new MutableLiveData<>();
                    }
                }));

        // Each ADD written to listButtonState builds a fresh pair stream, so the current item is
        // requested once per press; distinctUntilChanged drops repeats of the same pair while that
        // press is current, but a changed id or type reaches addToMyList again.
        LiveData<Pair<Long, String>> addSource = Transformations.switchMap(Lives.filter(listButtonState, s -> s == MyListButton.ButtonState.ADD),
                s -> Transformations.distinctUntilChanged(Lives.combineLatest(itemId, itemType, (itemId, itemType) -> Pair.create(itemId, itemType))));
        LiveData<Pair<Long, String>> removeSource = Transformations.switchMap(Lives.filter(listButtonState, s -> s == MyListButton.ButtonState.REMOVE),
                s -> Transformations.distinctUntilChanged(Lives.combineLatest(itemId, itemType, (itemId, itemType) -> Pair.create(itemId, itemType))));

        // switchMap drops the previous call's LiveData when a new pair arrives, so only the latest
        // add request feeds the results below.
        LiveData<Resource<Object>> addResult = Transformations.switchMap(addSource, input -> recommendationRepository.addToMyList(input.second, input.first));
        LiveData<Resource<Object>> removeResult = Transformations.switchMap(removeSource, input -> recommendationRepository.removeFromMyList(input.second, input.first));

        // The latest emission of the three sources wins: add SUCCESS gives true and add ERROR
        // gives false, remove SUCCESS gives false and remove ERROR gives true. LOADING emits
        // nothing.
        LiveData<Boolean> inMyListSource = Lives.merge(Arrays.asList(
                initialState,
                Transformations.switchMap(addResult, r -> {
                    if (r.status == Resource.Status.SUCCESS) {
                        return new MutableLiveData<>(true);
                    } else if (r.status == Resource.Status.ERROR) {
                        return new MutableLiveData<>(false);
                    } else {
                        return new MutableLiveData<>();
                    }
                }),
                Transformations.switchMap(removeResult, r -> {
                    if (r.status == Resource.Status.SUCCESS) {
                        return new MutableLiveData<>(false);
                    } else if (r.status == Resource.Status.ERROR) {
                        return new MutableLiveData<>(true);
                    } else {
                        return new MutableLiveData<>();
                    }
                })
        ));
        // The constant false gives combineLatest a starting value before any add happens. After
        // that the flag is true only while the add resource is LOADING.
        LiveData<Boolean> isAdding = Lives.merge(Arrays.asList(
                new MutableLiveData<>(false),
                Transformations.map(addResult, r -> r.status == Resource.Status.LOADING)
        ));
        LiveData<Boolean> isRemoving = Lives.merge(Arrays.asList(
                new MutableLiveData<>(false),
                Transformations.map(removeResult, r -> r.status == Resource.Status.LOADING)
        ));

        // Adding takes priority over removing, which takes priority over membership; for example,
        // inMyList true with adding false and removing true yields REMOVING.
        buttonState = Lives.combineLatest(inMyListSource, isAdding, isRemoving, (inMyList, adding, removing) -> {
            if (adding) {
                return MyListButton.ButtonState.ADDING;
            } else if (removing) {
                return MyListButton.ButtonState.REMOVING;
            } else {
                return inMyList ? MyListButton.ButtonState.REMOVE : MyListButton.ButtonState.ADD;
            }
        });
        // On each button state emission this is recomputed as the negation of
        // Credentials.hasCredentials(); the constant false source supplies a value before any
        // button state exists.
        isEnabled = Lives.merge(Arrays.asList(
                Transformations.map(buttonState, s -> !Credentials.getInstance().hasCredentials()),
                new MutableLiveData<>(false)
        ));
        // Void signals emit null once per SUCCESS; all other statuses emit nothing.
        addCompleted = Transformations.switchMap(addResult, r -> r.status == Resource.Status.SUCCESS ? new MutableLiveData<>(null) : new MutableLiveData<>());
        removeCompleted = Transformations.switchMap(removeResult, r -> r.status == Resource.Status.SUCCESS ? new MutableLiveData<>(null) : new MutableLiveData<>());
        // Only ERROR results from either operation produce a message. A MiddlewareException maps
        // by its status code, any other throwable goes through ErrorMessages, and a null error
        // falls back to the generic API message.
        errorMessage = Transformations.switchMap(
                Lives.merge(Arrays.asList(addResult, removeResult)),
                r -> {
                    if (r.status == Resource.Status.ERROR) {
                        Throwable error = r.error;
                        int resId;
                        if (error instanceof MiddlewareException) {
                            resId = MiddlewareErrorMapper.toMessageResource(((MiddlewareException) error).getStatusCode());
                        } else if (error != null) {
                            resId = ErrorMessages.getErrorMessageResId(error);
                        } else {
                            resId = R.string.message_generic_api_error;
                        }
                        return new MutableLiveData<>(resId);
                    } else {
                        return new MutableLiveData<>();
                    }
                }
        );
    }
}
