/*
 * Fetches recommendation rows, category pages, search results and the profile's saved list from
 * the recommendation API, with no local storage. Each public method wraps one Retrofit call in a
 * NetworkResource or DirectNetworkResource. That class's constructor starts the request at once
 * and emits loading, then success or error. Category, event-row, single-row and search results
 * pass through convert, which strips recommendations whose type is outside a fixed list. The
 * homepage rows, the saved list and the add and remove calls return the response unchanged.
 * isInMyList maps the whole saved list to a yes or no for one item.
 */
package eu.obvano.motveu.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import eu.obvano.motveu.api.RecommendationApi;
import eu.obvano.motveu.model.CategoryEnvelope;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.model.MyListItem;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Recommendation;
import eu.obvano.motveu.model.RecommendationRow;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.responses.CsmsResponse;
import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.utils.RequestHeaders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class RecommendationRepository {

  private final Profile profile;
  private final LoginResponse loginResponse;
  private final RecommendationApi recommendationApi;



  public RecommendationRepository(final LoginResponse loginResponse, final Profile profile, final RecommendationApi recommendationApi) {
    this.loginResponse = loginResponse;
    this.profile = profile;
    this.recommendationApi = recommendationApi;
  }




  /**
   * The Object result is passed through unconverted; the body carries the item's type and id.
   */
  public LiveData<Resource<Object>> addToMyList(final String type, final long id) {
    return new DirectNetworkResource<Object>() {

      @Override
      LiveData<ApiResponse<Object>> fetchFromNetwork() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("type", type);
        parameters.put("id", id);
        MwBody body = new MwBody(parameters);
        Call<CsmsResponse<Object>> call = recommendationApi.addToMyList(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()), body);
        return new CallLiveData<>(call);
      }
    }.getResult();
  }




  /**
   * Removes the recommendations whose type is not supported.
   * @param row that needs to be filtered
   * @return filtered row, the row might also have as much as zero elements
   */
  private RecommendationRow filterRecommendations(RecommendationRow row) {
    // Rows with no data list are returned untouched.
    if (row.getData() != null) {
      // Iterates a copy because items are removed from the row's own list, which would make a
      // for-each over that same list throw ConcurrentModificationException.
      for (Recommendation recommendation : new ArrayList<>(row.getData())) {
        String type = recommendation.getType();
        // Case-insensitive whitelist, so a null type matches none of these and is removed. For
        // example, types vod, Series and TV leave vod and TV.
        if (!"Category".equalsIgnoreCase(type) &&
            !"Channel".equalsIgnoreCase(type) &&
            !"Image".equalsIgnoreCase(type) &&
            !"Recording".equalsIgnoreCase(type) &&
            !"TV".equalsIgnoreCase(type) &&
            !"VOD".equalsIgnoreCase(type)) {
          row.getData().remove(recommendation);
        }
      }
    }
    // The row is changed in place, so the returned object is the one passed in.
    return row;
  }




  /**
   * @see #filterRecommendations(RecommendationRow)
   * @param rows that need to be filtered
   * @return filtered rows
   */
  private List<RecommendationRow> filterRows(List<RecommendationRow> rows) {
    // Each row is filtered in place; rows left with zero recommendations stay in the list.
    for (RecommendationRow row : rows) {
      filterRecommendations(row);
    }
    return rows;
  }




  public LiveData<Resource<CategoryEnvelope>> getCategory(final long id) {
    //noinspection Convert2Diamond
    return new NetworkResource<CategoryEnvelope, CategoryEnvelope>() {

      // Runs only for a successful response with non-null data, so the envelope here is never
      // null.
      @Override
      CategoryEnvelope convert(final CategoryEnvelope envelope) {
        return filterEnvelopeRows(envelope);
      }

      @Override
      LiveData<ApiResponse<CategoryEnvelope>> fetchFromNetwork() {
        Map<String, Object> parameters = new HashMap<>();
        // The category id is sent under the key categoriesId.
        parameters.put("categoriesId", id);
        MwBody body = new MwBody(parameters);
        Call<CsmsResponse<CategoryEnvelope>> call = recommendationApi.getCategory(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()), body);
        return new CallLiveData<>(call);
      }

      CategoryEnvelope filterEnvelopeRows(CategoryEnvelope envelope) {
        List<RecommendationRow> rows = envelope.getRecommendationRows();
        filterRows(rows);
        // Sets back the same list object that was already filtered in place.
        envelope.setRecommendationRows(rows);
        return envelope;
      }
    }.getResult();
  }




  /**
   * Fetches rows related to one item, identified by its type and id.
   */
  public LiveData<Resource<List<RecommendationRow>>> getRecommendationRows(final String type, final long id) {
    //noinspection Convert2Diamond
    return new NetworkResource<List<RecommendationRow>, List<RecommendationRow>>() {

      @Override
      List<RecommendationRow> convert(final List<RecommendationRow> rows) {
        return filterResult(rows);
      }

      @Override
      LiveData<ApiResponse<List<RecommendationRow>>> fetchFromNetwork() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("type", type);
        parameters.put("id", id);
        MwBody body = new MwBody(parameters);
        Call<CsmsResponse<List<RecommendationRow>>> call = recommendationApi.getEventRecommendationRows(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()), body);
        return new CallLiveData<>(call);
      }

      List<RecommendationRow> filterResult(List<RecommendationRow> rows) {
        filterRows(rows);
        return rows;
      }
    }.getResult();
  }




  /**
   * Uses DirectNetworkResource's identity convert, so unlike the other row methods these rows are
   * not filtered.
   */
  public LiveData<Resource<List<RecommendationRow>>> getHomeRows() {
    return new DirectNetworkResource<List<RecommendationRow>>() {

      @Override
      LiveData<ApiResponse<List<RecommendationRow>>> fetchFromNetwork() {
        Call<CsmsResponse<List<RecommendationRow>>> call = recommendationApi.getHomepage(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()));
        return new CallLiveData<>(call);
      }
    }.getResult();
  }




  public LiveData<Resource<RecommendationRow>> getRow(final long id) {
    return new DirectNetworkResource<RecommendationRow>() {

      // Replaces the identity convert so this single row gets the same type filter as the row
      // lists.
      @Override
      RecommendationRow convert(final RecommendationRow row) {
        return filterRecommendationRow(row);
      }

      @Override
      LiveData<ApiResponse<RecommendationRow>> fetchFromNetwork() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", id);
        MwBody body = new MwBody(parameters);
        Call<CsmsResponse<RecommendationRow>> call = recommendationApi.getHomepageRow(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()), body);
        return new CallLiveData<>(call);
      }

      RecommendationRow filterRecommendationRow(RecommendationRow row) {
        filterRecommendations(row);
        return row;
      }
    }.getResult();
  }




  /**
   * Checks if the given item is in the users list.
   * @param type type of the item, "Recording" and "TV" items match each other
   * @return true if the item is in the myList, false if not
   */
  public LiveData<Resource<Boolean>> isInMyList(final String type, final long id) {
    // Starts a fresh request for the entire saved list on every call; nothing is cached between
    // calls.
    final LiveData<Resource<List<MyListItem>>> listSource = new DirectNetworkResource<List<MyListItem>>() {

      @Override
      LiveData<ApiResponse<List<MyListItem>>> fetchFromNetwork() {
        Call<CsmsResponse<List<MyListItem>>> call = recommendationApi.getMyList(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()));
        return new CallLiveData<>(call);
      }
    }.getResult();

    // A Recording or TV query matches items of either type: asking for TV id 7 finds an item saved
    // as Recording id 7. Other types match only themselves, and these comparisons are
    // case-sensitive, unlike the filter above.
    List<String> types = "Recording".equals(type) || "TV".equals(type) ? Arrays.asList("Recording", "TV") : Collections.singletonList(type);

    // Maps each state of the list request: success becomes true or false, loading stays loading,
    // and error keeps the original Throwable.
    return Transformations.map(listSource, resource -> {
      if (resource.status == Resource.Status.SUCCESS) {
        if (resource.data != null) {
          for (MyListItem item : resource.data) {
            // Both id and type must match; the same id under an unrelated type is a different
            // item.
            if (item.getId() == id && types.contains(item.getType())) {
              return Resource.success(true);
            }
          }
        }
        // A success with null data counts as not in the list.
        return Resource.success(false);
      } else if (resource.status == Resource.Status.LOADING) {
        return Resource.loading();
      } else {
        return Resource.error(resource.error);
      }
    });
  }




  /**
   * Mirrors addToMyList with the same body keys, sent to the remove endpoint.
   */
  public LiveData<Resource<Object>> removeFromMyList(final String type, final long id) {
    return new DirectNetworkResource<Object>() {

      @Override
      LiveData<ApiResponse<Object>> fetchFromNetwork() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("type", type);
        parameters.put("id", id);
        MwBody body = new MwBody(parameters);
        Call<CsmsResponse<Object>> call = recommendationApi.removeFromMyList(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()), body);
        return new CallLiveData<>(call);
      }
    }.getResult();
  }




  public LiveData<Resource<List<RecommendationRow>>> searchRows(final String search) {
    // noinspection Convert2Diamond
    return new NetworkResource<List<RecommendationRow>, List<RecommendationRow>>() {

      @Override
      List<RecommendationRow> convert(final List<RecommendationRow> rows) {
        return filterResult(rows);
      }

      @Override
      LiveData<ApiResponse<List<RecommendationRow>>> fetchFromNetwork() {
        Map<String, Object> parameters = new HashMap<>();
        // The search text is sent exactly as given.
        parameters.put("search", search);
        MwBody body = new MwBody(parameters);
        Call<CsmsResponse<List<RecommendationRow>>> request = recommendationApi.search(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()), body);
        return new CallLiveData<>(request);
      }

      /**
       * @param rows that need to be filtered
       * @return filtered rows
       */
      List<RecommendationRow> filterResult(List<RecommendationRow> rows) {
        filterRows(rows);
        return rows;
      }
    }.getResult();
  }

}
