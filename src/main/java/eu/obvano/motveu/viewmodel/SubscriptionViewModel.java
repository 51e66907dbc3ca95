/*
 * Runs the sign-in and setup requests: login by credentials or by token, then fetches of the
 * portal, vendor, startup channel, EPG ratings and a random edge. Each request is enqueued as a
 * Retrofit call whose outcome is posted to a fresh MutableLiveData returned to the caller. Login
 * results are only returned, so the caller must pass them back through setLoginResponse and
 * setProfile before any middleware fetch, because those fetches read the customer token and
 * profile id. Portal, vendor and edge are cached in fields on success, while ratings and the
 * channel are written to Realm-backed stores. The latest call of each kind is kept so that
 * cancelRequests and onCleared can cancel it.
 */
package eu.obvano.motveu.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import eu.obvano.motveu.database.EpgRatingRepository;
import eu.obvano.motveu.repository.realm.RealmChannelRepository;
import eu.obvano.motveu.repository.realm.RealmRatingRepository;
import eu.obvano.motveu.api.AccountApi;
import eu.obvano.motveu.api.EpgRatingApi;
import eu.obvano.motveu.api.VendorApi;
import eu.obvano.motveu.api.ChannelApi;
import eu.obvano.motveu.api.EdgeApi;
import eu.obvano.motveu.database.ChannelRepository;
import eu.obvano.motveu.model.Channel;
import eu.obvano.motveu.model.CsmsBody;
import eu.obvano.motveu.model.Edge;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.model.Portal;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.model.Subscription;
import eu.obvano.motveu.model.Vendor;
import eu.obvano.motveu.responses.CsmsResponse;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.utils.ApiCallback;
import eu.obvano.motveu.utils.RequestHeaders;
import eu.obvano.motveu.utils.CsmsCredentials;
import eu.obvano.motveu.utils.ApiClient;

import io.realm.Realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;

public class SubscriptionViewModel extends ViewModel {

    private final Realm realm;
    private final ChannelRepository channelStore;
    private final EpgRatingRepository ratingStore;
    private Gson gson;
    private AccountApi csmsApi;
    /**
     * Shared by login and loginWithToken, so only the call started last is kept for cancellation.
     */
    private Call<CsmsResponse<Object>> loginCall;
    private VendorApi vendorApi;
    private EpgRatingApi epgRatingApi;
    private EdgeApi edgeApi;
    private ChannelApi channelApi;
    private Call<CsmsResponse<Portal>> portalCall;
    private Call<CsmsResponse<Object>> channelCall;
    private Call<CsmsResponse<List<String>>> epgRatingsCall;
    private Call<CsmsResponse<List<Edge>>> edgesCall;
    private Call<CsmsResponse<Vendor>> vendorCall;
    private Call<CsmsResponse<Subscription>> subscriptionCall;
    private Profile profile;
    private LoginResponse loginResponse;
    private Portal portal;
    private Edge edge;
    private Vendor vendor;
    /**
     * Supplied at construction and sent as vendors_id in the token login, vendor and edge
     * requests.
     */
    private int vendorId;
    /**
     * Sent as motvPortalsId in the portal request.
     */
    private int portalId;

    public SubscriptionViewModel(int vendorId, int portalId) {

        this.vendorId = vendorId;
        this.portalId = portalId;

        realm = Realm.getDefaultInstance();

        // Both stores write through the Realm opened above, which onCleared closes after
        // cancelling requests.
        channelStore = new RealmChannelRepository(realm);
        ratingStore = new RealmRatingRepository(realm);
        gson = new Gson();

        // Login and portal requests go to the CSMS service with app-level auth headers; the other
        // four APIs use the middleware service with per-profile headers.
        csmsApi = ApiClient.getInstance().createCsmsService(AccountApi.class);
        channelApi = ApiClient.getInstance().createMwService(ChannelApi.class);
        edgeApi = ApiClient.getInstance().createMwService(EdgeApi.class);
        epgRatingApi = ApiClient.getInstance().createMwService(EpgRatingApi.class);
        vendorApi = ApiClient.getInstance().createMwService(VendorApi.class);
    }

    public LiveData<ApiResponse<List<String>>> fetchEpgRatings() {

        final MutableLiveData<ApiResponse<List<String>>> result = new MutableLiveData<>();

        // Reads loginResponse and profile, so both setters must have run first; if either is
        // unset, a NullPointerException is thrown here before any request is sent.
        epgRatingsCall = epgRatingApi.getEpgRatings(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()));
        epgRatingsCall.enqueue(new ApiCallback<List<String>>() {
            @Override protected void onError(Throwable error) {

                super.onError(error);

                result.setValue(ApiResponse.withError(error));
            }

            @Override protected void onMiddlewareError(int code, List<String> response) {

                super.onMiddlewareError(code, response);

                result.setValue(ApiResponse.withStatus(code));
            }

            @Override protected void onSuccess(List<String> ratings) {

                super.onSuccess(ratings);

                // Stored ratings are replaced with the received list before success is posted, so
                // observers reading the store see the new set.
                ratingStore.replaceAll(ratings, null);

                result.setValue(ApiResponse.success(ratings));
            }
        });

        return result;
    }

    public LiveData<ApiResponse<Portal>> fetchPortal() {

        final MutableLiveData<ApiResponse<Portal>> result = new MutableLiveData<>();

        final Map<String, Object> params = new HashMap<>();
        params.put("motvPortalsId", portalId);

        portalCall = csmsApi.getPortal(CsmsCredentials.getInstance().createAuthHeaders(), new CsmsBody(params));
        // Only onResult posts to the LiveData here, so the caller receives whatever response the
        // base callback passes to it. The other fetches instead override onError and
        // onMiddlewareError separately.
        portalCall.enqueue(new ApiCallback<Portal>() {
            @Override protected void onResult(ApiResponse<Portal> response) {

                super.onResult(response);

                result.setValue(response);
            }

            @Override protected void onSuccess(Portal portal) {

                // The portal is cached before the base handler runs, so getPortal already returns
                // it by the time that handler continues.
                SubscriptionViewModel.this.portal = portal;

                super.onSuccess(portal);
            }
        });

        return result;
    }

    public LiveData<ApiResponse<Channel>> fetchChannel() {

        final MutableLiveData<ApiResponse<Channel>> result = new MutableLiveData<>();

        channelCall = channelApi.getStartupChannel(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()), new MwBody(new HashMap<>()));
        channelCall.enqueue(new ApiCallback<Object>() {
            @Override protected void onError(Throwable error) {

                super.onError(error);

                result.setValue(ApiResponse.withError(error));
            }

            @Override protected void onMiddlewareError(int code, Object response) {

                super.onMiddlewareError(code, response);

                result.setValue(ApiResponse.withStatus(code));
            }

            @Override protected void onSuccess(Object response) {

                super.onSuccess(response);

                // A plain true instead of a channel object yields an empty success
                if (response instanceof Boolean && (Boolean) response) {
                    result.setValue(ApiResponse.success(null));
                    return;
                }

                try {

                    // The untyped response is turned into a Channel by a Gson round trip through
                    // JSON. A mismatch raises JsonSyntaxException, which is routed to this
                    // callback's onError, so the caller gets an error response instead of a crash.
                    final String json = gson.toJson(response);
                    final Channel channel = gson.fromJson(json, Channel.class);
                    // The channel is saved before success is posted, so the store already holds it
                    // when observers react.
                    channelStore.save(channel);

                    result.setValue(ApiResponse.success(channel));
                } catch (JsonSyntaxException e) {
                    onError(e);
                }
            }
        });

        return result;
    }

    public LiveData<ApiResponse<Vendor>> fetchVendor() {

        final MutableLiveData<ApiResponse<Vendor>> result = new MutableLiveData<>();

        final Map<String, Object> params = new HashMap<>();
        params.put("vendors_id", vendorId);

        // Like the other middleware fetches, this needs setLoginResponse and setProfile to have
        // been called first.
        vendorCall = vendorApi.getVendorData(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()), new MwBody(params));
        vendorCall.enqueue(new ApiCallback<Vendor>() {
            @Override protected void onResult(ApiResponse<Vendor> response) {

                super.onResult(response);

                result.setValue(response);
            }

            @Override protected void onSuccess(Vendor vendor) {

                // Cached before the base handler runs, as in fetchPortal.
                SubscriptionViewModel.this.vendor = vendor;

                super.onSuccess(vendor);
            }
        });

        return result;
    }

    @Override protected void onCleared() {

        super.onCleared();

        // Requests are cancelled before the Realm is closed, because the rating and channel
        // success handlers write through that Realm.
        cancelRequests();

        realm.close();
    }

    /**
     * Only the latest call of each kind is held in these fields, so an earlier call that a later
     * request of the same kind replaced is not reached here.
     */
    public void cancelRequests() {

        if (loginCall != null) {
            loginCall.cancel();
        }

        if (subscriptionCall != null) {
            subscriptionCall.cancel();
        }

        if (edgesCall != null) {
            edgesCall.cancel();
        }

        if (epgRatingsCall != null) {
            epgRatingsCall.cancel();
        }

        if (channelCall != null) {
            channelCall.cancel();
        }

        if (vendorCall != null) {
            vendorCall.cancel();
        }

        if (portalCall != null) {
            portalCall.cancel();
        }
    }

    /**
     * Null until setProfile is called, because nothing else in this class assigns it.
     */
    public Profile getProfile() {

        return profile;
    }

    /**
     * Null until setLoginResponse is called; the login methods only return their result.
     */
    public LoginResponse getLoginResponse() {

        return loginResponse;
    }

    public Portal getPortal() {

        return portal;
    }

    /**
     * Set either by setEdge or by a successful fetchRandomEdge that found at least one edge.
     */
    public Edge getEdge() {

        return edge;
    }

    public Vendor getVendor() {

        return vendor;
    }

    /**
     * Sends the credentials to the CSMS login endpoint. The converted LoginResponse is posted but
     * not stored, so the caller must hand it to setLoginResponse before using the middleware
     * fetches.
     */
    public LiveData<ApiResponse<LoginResponse>> login(String username, String password) {

        final MutableLiveData<ApiResponse<LoginResponse>> result = new MutableLiveData<>();

        final Map<String, Object> params = new HashMap<>();
        params.put("login", username);
        params.put("password", password);

        loginCall = csmsApi.login(CsmsCredentials.getInstance().createAuthHeaders(), new CsmsBody(params));
        loginCall.enqueue(new ApiCallback<Object>() {
            @Override protected void onError(Throwable error) {

                super.onError(error);

                result.setValue(ApiResponse.withError(error));
            }

            @Override protected void onMiddlewareError(int code, Object response) {

                super.onMiddlewareError(code, response);

                result.setValue(ApiResponse.withStatus(code));
            }

            @Override protected void onSuccess(Object response) {

                super.onSuccess(response);

                // The untyped body is re-read as a LoginResponse through JSON; a shape mismatch is
                // reported through onError, as in fetchChannel.
                final String json = gson.toJson(response);

                try {
                    final LoginResponse loginResponse = gson.fromJson(json, LoginResponse.class);
                    result.setValue(ApiResponse.success(loginResponse));
                } catch (JsonSyntaxException e) {
                    onError(e);
                }
            }
        });

        return result;
    }

    /**
     * Follows the same flow as login but authenticates with a token tied to this vendorId, and it
     * replaces any pending credential login in loginCall.
     */
    public LiveData<ApiResponse<LoginResponse>> loginWithToken(String token) {

        final MutableLiveData<ApiResponse<LoginResponse>> result = new MutableLiveData<>();

        final Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("vendors_id", vendorId);

        loginCall = csmsApi.loginWithToken(CsmsCredentials.getInstance().createAuthHeaders(), new CsmsBody(params));
        loginCall.enqueue(new ApiCallback<Object>() {
            @Override protected void onError(Throwable error) {

                super.onError(error);

                result.setValue(ApiResponse.withError(error));
            }

            @Override protected void onMiddlewareError(int code, Object response) {

                super.onMiddlewareError(code, response);

                result.setValue(ApiResponse.withStatus(code));
            }

            @Override protected void onSuccess(Object response) {

                super.onSuccess(response);

                final String json = gson.toJson(response);

                try {
                    final LoginResponse loginResponse = gson.fromJson(json, LoginResponse.class);
                    result.setValue(ApiResponse.success(loginResponse));
                } catch (JsonSyntaxException e) {
                    onError(e);
                }
            }
        });

        return result;
    }

    public void setProfile(Profile profile) {

        this.profile = profile;
    }

    public void setLoginResponse(LoginResponse loginResponse) {

        this.loginResponse = loginResponse;
    }

    public void setPortal(Portal portal) {

        this.portal = portal;
    }

    public void setEdge(Edge edge) {

        this.edge = edge;
    }

    public void setVendor(Vendor vendor) {

        this.vendor = vendor;
    }

    /**
     * Asks the middleware for the vendor's edges and picks one at random, caching the choice for
     * getEdge.
     */
    public LiveData<ApiResponse<Edge>> fetchRandomEdge() {

        final MutableLiveData<ApiResponse<Edge>> result = new MutableLiveData<>();

        final Map<String, Object> params = new HashMap<>();
        params.put("vendors_id", vendorId);

        edgesCall = edgeApi.getEdges(RequestHeaders.createProfileHeaders(loginResponse.getCustomersToken(), profile.getId()), new MwBody(params));
        edgesCall.enqueue(new ApiCallback<List<Edge>>() {
            @Override protected void onError(Throwable error) {

                super.onError(error);

                result.setValue(ApiResponse.withError(error));
            }

            @Override protected void onMiddlewareError(int code, List<Edge> response) {

                super.onMiddlewareError(code, response);

                result.setValue(ApiResponse.withStatus(code));
            }

            @Override protected void onSuccess(List<Edge> edges) {

                super.onSuccess(edges);

                // a vendor without edges leaves none chosen
                if (edges.isEmpty()) {
                    // The edge field is left untouched, so getEdge still returns any edge chosen
                    // earlier.
                    result.setValue(ApiResponse.success(null));
                    return;
                }

                // nextInt(size) returns an index from zero to size minus one with equal chance;
                // for example, three edges give 0, 1 or 2.
                final Random random = new Random();
                final int randomIndex = random.nextInt(edges.size());
                edge = edges.get(randomIndex);

                result.setValue(ApiResponse.success(edge));
            }
        });

        return result;
    }
}
