/*
 * Stores EPG ratings in a Realm database and looks them up by age. replaceAll clears the table and
 * rebuilds it from a list of strings in one asynchronous transaction, reporting the outcome
 * through an optional callback.
 */
package eu.obvano.motveu.repository.realm;

import eu.obvano.motveu.database.EpgRatingRepository;
import eu.obvano.motveu.model.EpgRating;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

public class RealmRatingRepository extends RealmRepository implements EpgRatingRepository {

    public RealmRatingRepository(Realm realm) {
        super(realm);
    }

    @Override
    public EpgRating getRatingByAge(long age) {
        RealmQuery<EpgRating> query = getRealm().where(EpgRating.class);
        query.equalTo("age", age);
        EpgRating manageObject = query.findFirst();
        // Returns an unmanaged copy, or null when no rating has this age.
        return manageObject != null ? getRealm().copyFromRealm(manageObject) : null;
    }

    @Override
    public void replaceAll(final List<String> ratings, final Callback<Boolean> callback) {
        getRealm().executeTransactionAsync(
                realm -> {
                    // Deleting inside the same transaction means a failure leaves the old ratings
                    // in place.
                    realm.where(EpgRating.class).findAll().deleteAllFromRealm();
                    List<EpgRating> ratingList = new ArrayList<>();
                    for (int i = 0; i < ratings.size(); i++) {
                        // Each rating receives its list position as its first constructor value,
                        // so the order of the input list matters.
                        ratingList.add(new EpgRating(i, ratings.get(i)));
                    }

                    realm.copyToRealmOrUpdate(ratingList);
                },
                () -> {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                },
                error -> {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                });
    }
}
